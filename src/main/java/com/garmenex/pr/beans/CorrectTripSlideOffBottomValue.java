/*
 * Keeps three snapshots of rig readings (trip out, trip in and a stationary slide reference) and
 * derives the absolute difference between each trip snapshot and the reference for hookload,
 * tension, torque and pressure. It also converts all of it to and from a map of DataPayload
 * entries keyed by BCFrictionTestTripSlideVariables names. Snapshots arrive through setTripOut,
 * setTripIn and setStationary, through the update methods that copy them from another instance, or
 * through parse, which reads a map of the kind process builds. process recomputes the differences
 * from whichever snapshot fields are non-null, then builds one map from three helpers covering
 * reference, trip-out and trip-in data. All state lives in the instance fields, which these paths
 * share and overwrite in place.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestTripSlideVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are mutable and every field starts empty: Double readings as null, timestamps and
 * stand counts as 0. process therefore returns an empty map until at least one reading has been
 * filled in.
 */
public class CorrectTripSlideOffBottomValue {

  /**
   * Trip-out snapshot, filled by setTripOut, updateTripOut or parse; process compares it against
   * the reference snapshot to derive the pickup fields, and it also emits each non-null value
   * under a PO key.
   */
  private Double trip_Out_Hookload = null;
  private Double trip_Out_Tension = null;
  private Double trip_Out_Tension_surface_sub = null;
  private Double trip_Out_Torque_surface_sub = null;
  private Double trip_Out_Torque = null;
  private Double trip_Out_Pressure = null;
  private Double trip_Out_HoleDepth = null;
  private Double trip_Out_BitDepth = null;
  private Double trip_Out_RPM = null;
  /**
   * Trip-out time; 0 means unset and keeps the TRIP_PO_Timestamp entry out of the map, because
   * processPickupSlideVariable writes that entry only when the value is above 0.
   */
  private long trip_Out_Timestamp = 0L;
  /**
   * Changed only through its own setter; the set, update, process and parse paths neither read nor
   * write it, so it is not carried in the payload map.
   */
  private long trip_Out_StandCount = 0L;

  /**
   * Trip-in snapshot, mirroring the trip-out one; process compares it against the reference to
   * derive the slackoff fields, and it emits each non-null value under a PI key.
   */
  private Double trip_In_Hookload = null;
  private Double trip_In_Tension = null;
  private Double trip_In_Tension_surface_sub = null;
  private Double trip_In_Torque_surface_sub = null;
  private Double trip_In_Torque = null;
  private Double trip_In_Pressure = null;
  private Double trip_In_HoleDepth = null;
  private Double trip_In_BitDepth = null;
  private Double trip_In_RPM = null;
  /**
   * As with the trip-out time, 0 or a negative value keeps TRIP_PI_Timestamp out of the map.
   */
  private long trip_In_Timestamp = 0L;
  /**
   * Like the trip-out stand count, set and read only through its own accessors and absent from
   * process and parse.
   */
  private long trip_In_StandCount = 0L;

  /**
   * Stationary reference snapshot that both trip snapshots are measured against; its BitDepth,
   * HoleDepth and RPM values are emitted but take no part in any difference.
   */
  private Double slideReferenceValue_Hookload = null;
  private Double slideReferenceValue_Tension = null;
  private Double slideReferenceValue_Tension_surface_sub = null;
  private Double slideReferenceValue_Torque_surface_sub = null;
  private Double slideReferenceValue_Torque = null;
  private Double slideReferenceValue_Pressure = null;
  private Double slideReferenceValue_HoleDepth = null;
  private Double slideReferenceValue_BitDepth = null;
  private Double slideReferenceValue_RPM = null;
  /**
   * Reference time; it is written out only when above 0 and only alongside at least one reference
   * reading.
   */
  private long slideReferenceValue_Timestamp = 0L;
  /**
   * Not filled by setStationary, updateStationary or parse; only its own setter changes it.
   */
  private long slideReferenceValue_StandCount = 0L;

  /**
   * Pickup results: absolute differences between the reference and trip-out readings. Each stays
   * null until both inputs are present and keeps its last value when a later process call finds
   * either input null. parse may also set them directly from a map.
   */
  private Double pickup_Slide_Drag_Hookload = null;
  private Double pickup_Slide_Drag_Tension = null;
  private Double pickup_Slide_Drag_Tension_surface_sub = null;
  private Double pickup_Slide_Torque_surface_sub = null;
  private Double pickup_Slide_Torque = null;
  private Double pickup_Slide_DeltaP = null;

  /**
   * Slackoff results, built the same way as the pickup ones but from the trip-in readings.
   */
  private Double slackoff_Slide_Drag_Hookload = null;
  private Double slackoff_Slide_Drag_Tension = null;
  private Double slackoff_Slide_Drag_Tension_surface_sub = null;
  private Double slackoff_Slide_Torque_surface_sub = null;
  private Double slackoff_Slide_Torque = null;
  private Double slackoff_Slide_DeltaP = null;

  /**
   * Replaces the whole trip-out snapshot in one call. The arguments start with hole depth and bit
   * depth, not with hookload as the fields are declared, so callers must follow the parameter
   * order. Passing null clears that reading. The stand count is left as it is, and the derived
   * pickup fields do not change until process runs.
   */
  public void setTripOut(Double trip_Out_HoleDepth, Double trip_Out_BitDepth, Double trip_Out_Hookload,
      Double trip_Out_Tension,
      Double trip_Out_Tension_surface_sub, Double trip_Out_Torque_surface_sub, Double trip_Out_Torque,
      Double trip_Out_Pressure, Double trip_Out_RPM, long trip_Out_Timestamp) {
    this.trip_Out_HoleDepth = trip_Out_HoleDepth;
    this.trip_Out_BitDepth = trip_Out_BitDepth;
    this.trip_Out_Hookload = trip_Out_Hookload;
    this.trip_Out_Tension = trip_Out_Tension;
    this.trip_Out_Tension_surface_sub = trip_Out_Tension_surface_sub;
    this.trip_Out_Torque_surface_sub = trip_Out_Torque_surface_sub;
    this.trip_Out_Torque = trip_Out_Torque;
    this.trip_Out_Pressure = trip_Out_Pressure;
    this.trip_Out_RPM = trip_Out_RPM;
    this.trip_Out_Timestamp = trip_Out_Timestamp;

  }

  /**
   * Replaces the trip-in snapshot with the same parameter order and null handling as setTripOut,
   * leaving the trip-in stand count and the slackoff fields unchanged.
   */
  public void setTripIn(Double trip_In_HoleDepth, Double trip_In_BitDepth, Double trip_In_Hookload,
      Double trip_In_Tension,
      Double trip_In_Tension_surface_sub, Double trip_In_Torque_surface_sub, Double trip_In_Torque,
      Double trip_In_Pressure, Double trip_In_RPM, long trip_In_Timestamp) {
    this.trip_In_HoleDepth = trip_In_HoleDepth;
    this.trip_In_BitDepth = trip_In_BitDepth;
    this.trip_In_Hookload = trip_In_Hookload;
    this.trip_In_Tension = trip_In_Tension;
    this.trip_In_Tension_surface_sub = trip_In_Tension_surface_sub;
    this.trip_In_Torque_surface_sub = trip_In_Torque_surface_sub;
    this.trip_In_Torque = trip_In_Torque;
    this.trip_In_Pressure = trip_In_Pressure;
    this.trip_In_RPM = trip_In_RPM;
    this.trip_In_Timestamp = trip_In_Timestamp;

  }

  /**
   * Replaces the reference snapshot with the same parameter order as setTripOut. Both the pickup
   * and the slackoff differences read these fields, so changing them affects both result groups at
   * the next process call.
   */
  public void setStationary(Double slideReferenceValue_HoleDepth, Double slideReferenceValue_BitDepth,
      Double slideReferenceValue_Hookload,
      Double slideReferenceValue_Tension, Double slideReferenceValue_Tension_surface_sub,
      Double slideReferenceValue_Torque_surface_sub, Double slideReferenceValue_Torque,
      Double slideReferenceValue_Pressure, Double slideReferenceValue_RPM, long slideReferenceValue_Timestamp) {
    this.slideReferenceValue_HoleDepth = slideReferenceValue_HoleDepth;
    this.slideReferenceValue_BitDepth = slideReferenceValue_BitDepth;
    this.slideReferenceValue_Hookload = slideReferenceValue_Hookload;
    this.slideReferenceValue_Tension = slideReferenceValue_Tension;
    this.slideReferenceValue_Tension_surface_sub = slideReferenceValue_Tension_surface_sub;
    this.slideReferenceValue_Torque_surface_sub = slideReferenceValue_Torque_surface_sub;
    this.slideReferenceValue_Torque = slideReferenceValue_Torque;
    this.slideReferenceValue_Pressure = slideReferenceValue_Pressure;
    this.slideReferenceValue_RPM = slideReferenceValue_RPM;
    this.slideReferenceValue_Timestamp = slideReferenceValue_Timestamp;

  }

  public long getTrip_Out_Timestamp() {
    return trip_Out_Timestamp;
  }

  public void setTrip_Out_Timestamp(long trip_Out_Timestamp) {
    this.trip_Out_Timestamp = trip_Out_Timestamp;
  }

  public long getTrip_Out_StandCount() {
    return trip_Out_StandCount;
  }

  public void setTrip_Out_StandCount(long trip_Out_StandCount) {
    this.trip_Out_StandCount = trip_Out_StandCount;
  }

  public long getTrip_In_Timestamp() {
    return trip_In_Timestamp;
  }

  public void setTrip_In_Timestamp(long trip_In_Timestamp) {
    this.trip_In_Timestamp = trip_In_Timestamp;
  }

  public long getTrip_In_StandCount() {
    return trip_In_StandCount;
  }

  public void setTrip_In_StandCount(long trip_In_StandCount) {
    this.trip_In_StandCount = trip_In_StandCount;
  }

  /**
   * Lets callers change the reference time alone without rewriting the readings; the new time is
   * emitted by the next process call if at least one reference reading is present.
   */
  public long getSlideReferenceValue_Timestamp() {
    return slideReferenceValue_Timestamp;
  }

  public void setSlideReferenceValue_Timestamp(long slideReferenceValue_Timestamp) {
    this.slideReferenceValue_Timestamp = slideReferenceValue_Timestamp;
  }

  public long getSlideReferenceValue_StandCount() {
    return slideReferenceValue_StandCount;
  }

  public void setSlideReferenceValue_StandCount(long slideReferenceValue_StandCount) {
    this.slideReferenceValue_StandCount = slideReferenceValue_StandCount;
  }

  /**
   * Setting a single hookload here does not refresh the matching pickup or slackoff difference;
   * that happens only when process runs.
   */
  public Double getTrip_Out_Hookload() {
    return trip_Out_Hookload;
  }

  public void setTrip_Out_Hookload(Double trip_Out_Hookload) {
    this.trip_Out_Hookload = trip_Out_Hookload;
  }

  public Double getTrip_In_Hookload() {
    return trip_In_Hookload;
  }

  public void setTrip_In_Hookload(Double trip_In_Hookload) {
    this.trip_In_Hookload = trip_In_Hookload;
  }

  public Double getSlideReferenceValue_Hookload() {
    return slideReferenceValue_Hookload;
  }

  public void setSlideReferenceValue_Hookload(Double slideReferenceValue_Hookload) {
    this.slideReferenceValue_Hookload = slideReferenceValue_Hookload;
  }

  /**
   * The hole depths have getters but no single-field setters; they change only through setTripOut,
   * setTripIn, setStationary, the update methods or parse.
   */
  public Double getTrip_Out_HoleDepth() {
    return trip_Out_HoleDepth;
  }

  public Double getTrip_In_HoleDepth() {
    return trip_In_HoleDepth;
  }

  public Double getSlideReferenceValue_HoleDepth() {
    return slideReferenceValue_HoleDepth;
  }

  /**
   * Recomputes the twelve difference fields, then returns the merged output of the three emit
   * helpers. The timestamp argument becomes the time of every entry and freq is passed through to
   * each DataPayload unchanged; neither affects the values. Each call returns a new map, so
   * callers may keep or change it without touching this instance.
   */
  public Map<String, DataPayload> process(long timestamp, double freq)
  {

    // Both sides are checked for null before subtracting, since unboxing a null Double throws
    // NullPointerException. With reference 120.0 and trip-out 135.5 the result is |120.0 - 135.5|
    // = 15.5. If either side is null, the field keeps whatever an earlier call or parse left in
    // it.
    if(slideReferenceValue_Hookload != null && trip_Out_Hookload != null)
    {
      pickup_Slide_Drag_Hookload =  Math.abs(slideReferenceValue_Hookload - trip_Out_Hookload);
    }

    if(slideReferenceValue_Tension != null && trip_Out_Tension != null)
    {
      pickup_Slide_Drag_Tension =  Math.abs(slideReferenceValue_Tension - trip_Out_Tension);
    }

    if(slideReferenceValue_Tension_surface_sub != null && trip_Out_Tension_surface_sub  != null)
    {
      pickup_Slide_Drag_Tension_surface_sub =  Math.abs(slideReferenceValue_Tension_surface_sub - trip_Out_Tension_surface_sub);
    }

    if(slideReferenceValue_Torque_surface_sub != null && trip_Out_Torque_surface_sub  != null)
    {
      // Torque and pressure subtract in the opposite order to hookload and tension, but Math.abs
      // makes the order irrelevant: |30.0 - 42.0| and |42.0 - 30.0| both give 12.0.
      pickup_Slide_Torque_surface_sub =  Math.abs(trip_Out_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
    }

    if(slideReferenceValue_Torque != null && trip_Out_Torque  != null)
    {
      pickup_Slide_Torque =  Math.abs(trip_Out_Torque - slideReferenceValue_Torque);
    }

    if(slideReferenceValue_Pressure != null && trip_Out_Pressure  != null)
    {
      pickup_Slide_DeltaP =  Math.abs(trip_Out_Pressure - slideReferenceValue_Pressure);
    }

    // The slackoff block repeats the pickup block against the trip-in snapshot, still using the
    // same reference values, so one reference serves both directions.
    if(slideReferenceValue_Hookload != null && trip_In_Hookload != null)
    {
      slackoff_Slide_Drag_Hookload =  Math.abs(slideReferenceValue_Hookload - trip_In_Hookload);
    }

    if(slideReferenceValue_Tension != null && trip_In_Tension != null)
    {
      slackoff_Slide_Drag_Tension =  Math.abs(slideReferenceValue_Tension - trip_In_Tension);
    }

    if(slideReferenceValue_Tension_surface_sub != null && trip_In_Tension_surface_sub  != null)
    {
      slackoff_Slide_Drag_Tension_surface_sub =  Math.abs(slideReferenceValue_Tension_surface_sub - trip_In_Tension_surface_sub);
    }

    if(slideReferenceValue_Torque_surface_sub != null && trip_In_Torque_surface_sub  != null)
    {
      slackoff_Slide_Torque_surface_sub =  Math.abs(trip_In_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
    }

    if(slideReferenceValue_Torque != null && trip_In_Torque  != null)
    {
      slackoff_Slide_Torque =  Math.abs(trip_In_Torque - slideReferenceValue_Torque);
    }

    if(slideReferenceValue_Pressure != null && trip_In_Pressure  != null)
    {
      slackoff_Slide_DeltaP =  Math.abs(trip_In_Pressure - slideReferenceValue_Pressure);
    }


    // putAll applies the three helper maps in this order, so if two of the enum constants ever
    // shared a name, the later helper's entry would replace the earlier one. ConcurrentHashMap
    // rejects null keys, so every getName() used by the helpers must return non-null.
    Map<String,DataPayload> dataPayloads=new ConcurrentHashMap<>();
    dataPayloads.putAll(processSlideReferenceVariable( timestamp,freq));
    dataPayloads.putAll(processPickupSlideVariable( timestamp,freq));
    dataPayloads.putAll(processSlackoffSlideVariable( timestamp,freq));

    return dataPayloads;
  }
  /**
   * Copies all ten trip-out fields from another instance, nulls included, so a reading missing
   * there clears the one here. A null payload is ignored. The stand count and the derived fields
   * are not copied.
   */
  public void updateTripOut(CorrectTripSlideOffBottomValue payload) {
    if (payload != null) {
      setTripOut(payload.trip_Out_HoleDepth, payload.trip_Out_BitDepth,
          payload.trip_Out_Hookload, payload.trip_Out_Tension, payload.trip_Out_Tension_surface_sub,
          payload.trip_Out_Torque_surface_sub, payload.trip_Out_Torque, payload.trip_Out_Pressure,
          payload.trip_Out_RPM, payload.trip_Out_Timestamp);
    }
  }

  /**
   * Same copy for the trip-in snapshot; nulls again overwrite, and the stand count is left alone.
   */
  public void updateTripIn(CorrectTripSlideOffBottomValue payload) {
    if (payload != null) {
      setTripIn(payload.trip_In_HoleDepth, payload.trip_In_BitDepth,
          payload.trip_In_Hookload, payload.trip_In_Tension, payload.trip_In_Tension_surface_sub,
          payload.trip_In_Torque_surface_sub, payload.trip_In_Torque, payload.trip_In_Pressure,
          payload.trip_In_RPM, payload.trip_In_Timestamp);
    }
  }

  /**
   * Copies the reference snapshot the same way; differences are not recomputed until the next
   * process call.
   */
  public void updateStationary(CorrectTripSlideOffBottomValue payload) {
    if (payload != null) {
      setStationary(payload.slideReferenceValue_HoleDepth, payload.slideReferenceValue_BitDepth,
          payload.slideReferenceValue_Hookload, payload.slideReferenceValue_Tension,
          payload.slideReferenceValue_Tension_surface_sub, payload.slideReferenceValue_Torque_surface_sub,
          payload.slideReferenceValue_Torque, payload.slideReferenceValue_Pressure,
          payload.slideReferenceValue_RPM, payload.slideReferenceValue_Timestamp);
    }
  }

  /**
   * Copies all three snapshots from the payload. The payload's pickup and slackoff results are not
   * taken, so process must be called here to get differences that match the new snapshots.
   */
  public void update(CorrectTripSlideOffBottomValue payload) {
    if(payload != null)
    {
      updateTripOut(payload);
      updateTripIn(payload);
      updateStationary(payload);
    }
  }

  /**
   * Emits each non-null reference reading under its SwoR key as the text from String.valueOf; for
   * example, 120.0 becomes "120.0". A null reading produces no entry rather than an empty one.
   */
  private Map<String,DataPayload> processSlideReferenceVariable(long timestamp,double freq){
    Map<String,DataPayload> dataPayloads=new ConcurrentHashMap<>();


    if (slideReferenceValue_Hookload != null) {

      // Every entry in this class passes "A", "UNITLESS" and two true flags to DataPayload
      // unchanged; only the key, the value text, the timestamp and freq vary between entries.
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName(),
              String.valueOf(slideReferenceValue_Hookload),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_Tension != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName(),
              String.valueOf(slideReferenceValue_Tension),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName(),
              String.valueOf(slideReferenceValue_Tension_surface_sub),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_Torque_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName(),
              String.valueOf(slideReferenceValue_Torque_surface_sub),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_Torque != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName(),
              String.valueOf(slideReferenceValue_Torque),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_Pressure != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName(),
              String.valueOf(slideReferenceValue_Pressure),"A","UNITLESS"
              ,freq, true, true));
    }

    // The reference hole depth, bit depth and RPM are only written out; no calculation in this
    // class uses them.
    if (slideReferenceValue_HoleDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName(),
              String.valueOf(slideReferenceValue_HoleDepth),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_BitDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName(),
              String.valueOf(slideReferenceValue_BitDepth),"A","UNITLESS"
              ,freq, true, true));
    }

    if (slideReferenceValue_RPM != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName(),
          new DataPayload( timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName(),
              String.valueOf(slideReferenceValue_RPM),"A","UNITLESS"
              ,freq, true, true));
    }

    // The timestamp entry is added only after at least one reading went in and only when the time
    // is above 0. A reference with a time but no readings therefore yields an empty map, and
    // readings with time 0 yield no time entry. Because this check comes last, isEmpty reflects
    // only the readings.
    if (!dataPayloads.isEmpty() && slideReferenceValue_Timestamp > 0L) {
      dataPayloads.put(
          BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName(),
          new DataPayload( timestamp,
              BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName(),
              String.valueOf(slideReferenceValue_Timestamp),"A","UNITLESS", freq, true, true));
    }

    return dataPayloads;
  }

  /**
   * Emits the pickup differences followed by the raw trip-out readings, all with the same
   * timestamp and freq. The differences and the readings are checked separately, so the PO
   * readings appear even when no difference could be computed.
   */
  private Map<String, DataPayload> processPickupSlideVariable(long timestamp,double freq) {
    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

    if (pickup_Slide_Drag_Hookload != null) {

      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName(),
              String.valueOf(pickup_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (pickup_Slide_Drag_Tension != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName(),
              String.valueOf(pickup_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (pickup_Slide_Drag_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName(),
              String.valueOf(pickup_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (pickup_Slide_Torque_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName(),
              String.valueOf(pickup_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (pickup_Slide_Torque != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName(),
              String.valueOf(pickup_Slide_Torque), "A", "UNITLESS", freq, true, true));
    }

    if (pickup_Slide_DeltaP != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName(),
              String.valueOf(pickup_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
    }

    // Raw readings are tested for null only, so a reading of 0.0 is still emitted, as "0.0".
    if (trip_Out_Hookload != null) {

      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName(),
              String.valueOf(trip_Out_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_Tension != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName(),
              String.valueOf(trip_Out_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName(),
              String.valueOf(trip_Out_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_Torque_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName(),
              String.valueOf(trip_Out_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_Torque != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName(),
              String.valueOf(trip_Out_Torque), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_Pressure != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName(),
              String.valueOf(trip_Out_Pressure), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_HoleDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName(),
              String.valueOf(trip_Out_HoleDepth), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_BitDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName(),
              String.valueOf(trip_Out_BitDepth), "A", "UNITLESS", freq, true, true));
    }

    if (trip_Out_RPM != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName(),
              String.valueOf(trip_Out_RPM), "A", "UNITLESS", freq, true, true));
    }

    // Here isEmpty also counts the difference entries. The trip-out time can therefore be emitted
    // when every trip-out reading is null but an earlier difference is still held.
    if (!dataPayloads.isEmpty() && trip_Out_Timestamp > 0L) {
      dataPayloads.put(
          BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName(),
          new DataPayload(timestamp,
              BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName(),
              String.valueOf(trip_Out_Timestamp), "A", "UNITLESS", freq, true, true));
    }

    return dataPayloads;
  }

  /**
   * Mirror of the pickup helper for the slackoff differences and the trip-in readings, using SOS
   * and PI keys.
   */
  private Map<String, DataPayload> processSlackoffSlideVariable(long timestamp,double freq) {
    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

    if (slackoff_Slide_Drag_Hookload != null) {

      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName(),
              String.valueOf(slackoff_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (slackoff_Slide_Drag_Tension != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName(),
              String.valueOf(slackoff_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (slackoff_Slide_Drag_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName(),
              String.valueOf(slackoff_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (slackoff_Slide_Torque_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName(),
              String.valueOf(slackoff_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (slackoff_Slide_Torque != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName(),
              String.valueOf(slackoff_Slide_Torque), "A", "UNITLESS", freq, true, true));
    }

    if (slackoff_Slide_DeltaP != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName(),
              String.valueOf(slackoff_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Hookload != null) {

      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName(),
              String.valueOf(trip_In_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Tension != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName(),
              String.valueOf(trip_In_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName(),
              String.valueOf(trip_In_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Torque_surface_sub != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName(),
              String.valueOf(trip_In_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Torque != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName(),
              String.valueOf(trip_In_Torque), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_Pressure != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName(),
              String.valueOf(trip_In_Pressure), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_HoleDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName(),
              String.valueOf(trip_In_HoleDepth), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_BitDepth != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName(),
              String.valueOf(trip_In_BitDepth), "A", "UNITLESS", freq, true, true));
    }

    if (trip_In_RPM != null) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName(),
              String.valueOf(trip_In_RPM), "A", "UNITLESS", freq, true, true));
    }

    // As with trip out, the time entry needs some slackoff or trip-in entry already in the map and
    // a time above 0.
    if (!dataPayloads.isEmpty() && trip_In_Timestamp > 0L) {
      dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName(),
          new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName(),
              String.valueOf(trip_In_Timestamp), "A", "UNITLESS", freq, true, true));
    }

    return dataPayloads;
  }

  /**
   * Restores fields from a map such as one produced by process; a null or empty map changes
   * nothing. Only keys present in the map overwrite fields, and the others keep their current
   * values, so parse merges rather than resets. The three parts touch separate fields, so their
   * order does not change the result.
   */
  public void parse(Map<String, DataPayload> payloads) {

    if (payloads != null && !payloads.isEmpty()) {
      parseSlideReferenceVariable(payloads);
      parsePickupSlideVariable(payloads);
      parseSlackoffSlideVariable(payloads);
    }
  }

  /**
   * Each key found must map to a non-null DataPayload, because getValue is called on the result of
   * get without a check. The values go into the Double fields as returned, and nothing is
   * recomputed here.
   */
  private void parseSlideReferenceVariable(Map<String, DataPayload> payloads) {

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName())) {
      this.slideReferenceValue_Hookload = payloads.get(BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName()).getValue();

    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName())) {
      this.slideReferenceValue_Tension = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName())) {
      this.slideReferenceValue_Tension_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName())) {
      this.slideReferenceValue_Torque_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName())) {
      this.slideReferenceValue_Torque = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName())) {
      this.slideReferenceValue_Pressure = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName())) {
      this.slideReferenceValue_HoleDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName())) {
      this.slideReferenceValue_BitDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName())) {
      this.slideReferenceValue_RPM = payloads.get(BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName()).getValue();
    }

    // Timestamps are read through getVal and Long.valueOf instead of getValue and stored as a
    // long. If the key is absent, the current time stays; when that is still 0, the next process
    // call leaves the entry out again.
    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName())) {
      this.slideReferenceValue_Timestamp = Long.valueOf(
          payloads.get(BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName()).getVal());
    }

  }

  /**
   * Reads both the stored pickup differences and the raw trip-out readings. The differences are
   * taken as given, so after parse they can disagree with the readings until process recomputes
   * them, which it does only for pairs whose sides are both non-null.
   */
  private void parsePickupSlideVariable(Map<String, DataPayload> payloads) {
    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName())) {
      this.pickup_Slide_Drag_Hookload = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName())
          .getValue();

    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName())) {
      this.pickup_Slide_Drag_Tension = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName())) {
      this.pickup_Slide_Drag_Tension_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName())) {
      this.pickup_Slide_Torque_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName())) {
      this.pickup_Slide_Torque = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName())) {
      this.pickup_Slide_DeltaP = payloads.get(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName())) {
      this.trip_Out_Hookload = payloads.get(BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName())
          .getValue();

    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName())) {
      this.trip_Out_Tension = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName())) {
      this.trip_Out_Tension_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName())) {
      this.trip_Out_Torque_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName())) {
      this.trip_Out_Torque = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName())) {
      this.trip_Out_Pressure = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName())) {
      this.trip_Out_HoleDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName())) {
      this.trip_Out_BitDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName())) {
      this.trip_Out_RPM = payloads.get(BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName()).getValue();
    }

    // Same timestamp handling as the reference time, applied to the trip-out snapshot.
    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName())) {
      this.trip_Out_Timestamp = Long.valueOf(
          payloads.get(BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName()).getVal());
    }

  }

  /**
   * Mirror of parsePickupSlideVariable for the slackoff differences and the trip-in readings; the
   * same non-null DataPayload requirement applies to every key found.
   */
  private void parseSlackoffSlideVariable(Map<String, DataPayload> payloads) {

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName())) {
      this.slackoff_Slide_Drag_Hookload = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName())
          .getValue();

    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName())) {
      this.slackoff_Slide_Drag_Tension = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName())) {
      this.slackoff_Slide_Drag_Tension_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName())) {
      this.slackoff_Slide_Torque_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName())) {
      this.slackoff_Slide_Torque = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName())) {
      this.slackoff_Slide_DeltaP = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName())) {
      this.trip_In_Hookload = payloads.get(BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName())
          .getValue();

    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName())) {
      this.trip_In_Tension = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName())) {
      this.trip_In_Tension_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName())) {
      this.trip_In_Torque_surface_sub = payloads.get(BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName())) {
      this.trip_In_Torque = payloads.get(BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName())) {
      this.trip_In_Pressure = payloads.get(BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName()).getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName())) {
      this.trip_In_HoleDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName())) {
      this.trip_In_BitDepth = payloads.get(BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName())
          .getValue();
    }

    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName())) {
      this.trip_In_RPM = payloads.get(BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName()).getValue();
    }

    // The trip-in time is now whatever the map held; if that is 0, the next process call again
    // leaves TRIP_PI_Timestamp out.
    if (payloads.containsKey(BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName())) {
      this.trip_In_Timestamp = Long.valueOf(
          payloads.get(BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName()).getVal());
    }

  }

}
