/*
 * Holds the last known nine numeric setpoints plus a setpoint timestamp, and converts them to and
 * from maps of payloads keyed by names from the rotary variable enum. process turns each non-null
 * field into a payload stamped with the caller's timestamp and frequency. parse reads such a map
 * back into the fields, and updateSlackoff copies every field from another instance. Absent keys
 * leave current values untouched in parse, and null fields are skipped in process, so neither step
 * invents values for unset setpoints.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestRotaryVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RotaryDrillingSlackoffValue {
  /**
   * Null means not yet set, and process emits no payload for a null field.
   */
  private Double rd_WOB_Set_Point_HoleDepth = null;
  private Double rd_WOB_Set_Point_BitDepth = null;
  private Double rd_WOB_Set_Point_Hookload = null;
  private Double rd_WOB_Set_Point_Tension = null;
  private Double rd_WOB_Set_Point_Tension_surface_sub = null;

  private Double rd_Torque_surface_sub_Point = null;
  private Double rd_Torque_Set_Point = null;

  private Double rd_Pressure_Set_Point = null;

  private Double rd_RPM_Set_Point = null;

  /**
   * Zero means unset. process adds the timestamp payload only when this is positive and at least
   * one other value was emitted.
   */
  private long rd_Set_Point_Timestamp = 0;

  /**
   * Overwrites all ten fields, nulls included, so passing null for one value clears it rather than
   * keeping the old one.
   */
  public void setSlackoff(Double rd_WOB_Set_Point_HoleDepth, Double rd_WOB_Set_Point_BitDepth,
      Double rd_WOB_Set_Point_Hookload, Double rd_WOB_Set_Point_Tension,
      Double rd_WOB_Set_Point_Tension_surface_sub,
      Double rd_Torque_surface_sub_Point, Double rd_Torque_Set_Point, Double rd_Pressure_Set_Point,
      Double rd_RPM_Set_Point, long rd_Set_Point_Timestamp) {
    this.rd_WOB_Set_Point_HoleDepth = rd_WOB_Set_Point_HoleDepth;
    this.rd_WOB_Set_Point_BitDepth = rd_WOB_Set_Point_BitDepth;
    this.rd_WOB_Set_Point_Hookload = rd_WOB_Set_Point_Hookload;
    this.rd_WOB_Set_Point_Tension = rd_WOB_Set_Point_Tension;
    this.rd_WOB_Set_Point_Tension_surface_sub = rd_WOB_Set_Point_Tension_surface_sub;
    this.rd_Torque_surface_sub_Point = rd_Torque_surface_sub_Point;
    this.rd_Torque_Set_Point = rd_Torque_Set_Point;
    this.rd_Pressure_Set_Point = rd_Pressure_Set_Point;
    this.rd_RPM_Set_Point = rd_RPM_Set_Point;
    this.rd_Set_Point_Timestamp = rd_Set_Point_Timestamp;
  }

  public long getRd_Set_Point_Timestamp() {
    return rd_Set_Point_Timestamp;
  }

  public void setRd_Set_Point_Timestamp(long rd_Set_Point_Timestamp) {
    this.rd_Set_Point_Timestamp = rd_Set_Point_Timestamp;
  }

  /**
   * Copies every field of the other instance, nulls included, so it replaces rather than merges. A
   * null argument leaves this instance unchanged.
   */
  public void updateSlackoff(RotaryDrillingSlackoffValue payloads) {
    if (payloads != null) {
      setSlackoff(payloads.rd_WOB_Set_Point_HoleDepth, payloads.rd_WOB_Set_Point_BitDepth,
          payloads.rd_WOB_Set_Point_Hookload, payloads.rd_WOB_Set_Point_Tension,
          payloads.rd_WOB_Set_Point_Tension_surface_sub, payloads.rd_Torque_surface_sub_Point,
          payloads.rd_Torque_Set_Point, payloads.rd_Pressure_Set_Point,
          payloads.rd_RPM_Set_Point, payloads.rd_Set_Point_Timestamp);
    }
  }

  /**
   * Returns a new map on each call, filled from the private builder below, so callers may modify
   * it without touching this instance's fields.
   */
  public Map<String, DataPayload> process(long timestamp, double freq) {

    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
    dataPayloads.putAll(processSlackoffRotaryVariable(timestamp, freq));
    return dataPayloads;

  }

  /**
   * Each non-null field becomes one payload keyed and named by its enum constant, with the value
   * as its String.valueOf form and the same fixed type, unit and flag arguments. For example, with
   * only hookload 120.5 and RPM 60.0 set and a setpoint timestamp of 1000, the map has three
   * entries: "120.5", "60.0" and "1000". All three are stamped with the timestamp argument, not
   * the stored one.
   */
  private Map<String, DataPayload> processSlackoffRotaryVariable(long timestamp, double freq) {
    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

    if (rd_WOB_Set_Point_Hookload != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.HL_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.HL_FR_OnB.getName(),
              String.valueOf(rd_WOB_Set_Point_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (rd_WOB_Set_Point_Tension != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.Tn_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.Tn_FR_OnB.getName(),
              String.valueOf(rd_WOB_Set_Point_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (rd_WOB_Set_Point_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.TnSS_FR_OnB.getName(),
              String.valueOf(rd_WOB_Set_Point_Tension_surface_sub), "A", "UNITLESS", freq, true,
              true));
    }

    if (rd_Torque_surface_sub_Point != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.TqSS_FR_OnB.getName(),
              String.valueOf(rd_Torque_surface_sub_Point), "A", "UNITLESS", freq, true, true));
    }

    if (rd_Torque_Set_Point != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.Tq_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.Tq_FR_OnB.getName(),
              String.valueOf(rd_Torque_Set_Point), "A", "UNITLESS", freq, true, true));
    }
    if (rd_Pressure_Set_Point != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.SPP_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.SPP_FR_OnB.getName(),
              String.valueOf(rd_Pressure_Set_Point), "A", "UNITLESS", freq, true, true));
    }
    // Hole depth maps to the DVER constant and bit depth to DBTM. parse uses the same pairing, so
    // the two must change together.
    if (rd_WOB_Set_Point_HoleDepth != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.DVER_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.DVER_FR_OnB.getName(),
              String.valueOf(rd_WOB_Set_Point_HoleDepth), "A", "UNITLESS", freq, true, true));
    }

    if (rd_WOB_Set_Point_BitDepth != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.DBTM_FR_OnB.getName(),
              String.valueOf(rd_WOB_Set_Point_BitDepth), "A", "UNITLESS", freq, true, true));
    }

    if (rd_RPM_Set_Point != null) {
      dataPayloads.put(BCFrictionTestRotaryVariables.RPM_FR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.RPM_FR_OnB.getName(),
              String.valueOf(rd_RPM_Set_Point), "A", "UNITLESS", freq, true, true));
    }

    // Checked after all values, so a lone timestamp never produces a payload. An instance with no
    // set values yields an empty map even when the timestamp is positive.
    if (!dataPayloads.isEmpty() && rd_Set_Point_Timestamp > 0) {
      dataPayloads.put(BCFrictionTestRotaryVariables.RD_Timestamp.getName(),
          new DataPayload(timestamp, BCFrictionTestRotaryVariables.RD_Timestamp.getName(),
              String.valueOf(rd_Set_Point_Timestamp), "A", "UNITLESS", freq, true, true));
    }

    return dataPayloads;
  }

  /**
   * Updates only the fields whose keys are present and leaves the others as they are, so a partial
   * map merges into the current state. Null or empty input changes nothing. A key mapped to a null
   * payload would throw NullPointerException on the getValue call.
   */
  public void parse(Map<String, DataPayload> payloads) {

    if (payloads != null) {
      if (!payloads.isEmpty()) {
        if (payloads.containsKey(BCFrictionTestRotaryVariables.HL_FR_OnB.getName())) {
          rd_WOB_Set_Point_Hookload =
              payloads.get(BCFrictionTestRotaryVariables.HL_FR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestRotaryVariables.Tn_FR_OnB.getName())) {
          rd_WOB_Set_Point_Tension =
              payloads.get(BCFrictionTestRotaryVariables.Tn_FR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestRotaryVariables.TnSS_FR_OnB.getName())) {
          rd_WOB_Set_Point_Tension_surface_sub =
              payloads.get(BCFrictionTestRotaryVariables.TnSS_FR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestRotaryVariables.TqSS_FR_OnB.getName())) {
          rd_Torque_surface_sub_Point =
              payloads.get(BCFrictionTestRotaryVariables.TqSS_FR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestRotaryVariables.Tq_FR_OnB.getName())) {
          rd_Torque_Set_Point =
              payloads.get(BCFrictionTestRotaryVariables.Tq_FR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestRotaryVariables.SPP_FR_OnB.getName())) {
          rd_Pressure_Set_Point =
              payloads.get(BCFrictionTestRotaryVariables.SPP_FR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestRotaryVariables.DVER_FR_OnB.getName())) {
          rd_WOB_Set_Point_HoleDepth =
              payloads.get(BCFrictionTestRotaryVariables.DVER_FR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestRotaryVariables.DBTM_FR_OnB.getName())) {
          rd_WOB_Set_Point_BitDepth =
              payloads.get(BCFrictionTestRotaryVariables.DBTM_FR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestRotaryVariables.RPM_FR_OnB.getName())) {
          rd_RPM_Set_Point =
              payloads.get(BCFrictionTestRotaryVariables.RPM_FR_OnB.getName()).getValue();
        }

        // The timestamp is read through getVal and converted with Long.valueOf, unlike the
        // setpoints, whose getValue results are assigned straight to the Double fields.
        if (payloads.containsKey(BCFrictionTestRotaryVariables.RD_Timestamp.getName())) {
          rd_Set_Point_Timestamp = Long
              .valueOf(payloads.get(BCFrictionTestRotaryVariables.RD_Timestamp.getName()).getVal());
        }
      }
    }
  }

}
