/*
 * Keeps the latest nine slide setpoint values and a setpoint timestamp, and maps them to and from
 * payload maps whose keys are the names in the slide variable enum. process emits a payload for
 * each non-null value, parse pulls values back in from a map, and updateSlackoff overwrites this
 * instance from another one. parse skips missing keys and process skips null fields, so unset
 * setpoints stay unset on both paths.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestSlideVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SlideDrillingSlackoffValue {
  /**
   * A null setpoint is treated as unset and produces no payload in process.
   */
  private Double sd_WOB_Set_Point_HoleDepth = null;
  private Double sd_WOB_Set_Point_BitDepth = null;
  private Double sd_WOB_Set_Point_Hookload = null;
  private Double sd_WOB_Set_Point_Tension = null;
  private Double sd_WOB_Set_Point_Tension_surface_sub = null;

  private Double sd_Torque_surface_sub_Point = null;
  private Double sd_Torque_Set_Point = null;

  private Double sd_Pressure_Set_Point = null;

  private Double sd_RPM_Set_Point = null;

  /**
   * Stays zero until set. It is emitted only when positive, and only alongside at least one
   * setpoint payload.
   */
  private long sd_Set_Point_Timestamp = 0;

  /**
   * Assigns all ten fields unconditionally, so a null argument clears that setpoint instead of
   * keeping the previous value.
   */
  public void setSlackoff(Double sd_WOB_Set_Point_HoleDepth, Double sd_WOB_Set_Point_BitDepth,
      Double sd_WOB_Set_Point_Hookload, Double sd_WOB_Set_Point_Tension,
      Double sd_WOB_Set_Point_Tension_surface_sub,
      Double sd_Torque_surface_sub_Point, Double sd_Torque_Set_Point, Double sd_Pressure_Set_Point,
      Double sd_RPM_Set_Point, long sd_Set_Point_Timestamp) {
    this.sd_WOB_Set_Point_HoleDepth = sd_WOB_Set_Point_HoleDepth;
    this.sd_WOB_Set_Point_BitDepth = sd_WOB_Set_Point_BitDepth;
    this.sd_WOB_Set_Point_Hookload = sd_WOB_Set_Point_Hookload;
    this.sd_WOB_Set_Point_Tension = sd_WOB_Set_Point_Tension;
    this.sd_WOB_Set_Point_Tension_surface_sub = sd_WOB_Set_Point_Tension_surface_sub;
    this.sd_Torque_surface_sub_Point = sd_Torque_surface_sub_Point;
    this.sd_Torque_Set_Point = sd_Torque_Set_Point;
    this.sd_Pressure_Set_Point = sd_Pressure_Set_Point;
    this.sd_RPM_Set_Point = sd_RPM_Set_Point;
    this.sd_Set_Point_Timestamp = sd_Set_Point_Timestamp;
  }

  public long getSd_Set_Point_Timestamp() {
    return sd_Set_Point_Timestamp;
  }

  public void setSd_Set_Point_Timestamp(long sd_Set_Point_Timestamp) {
    this.sd_Set_Point_Timestamp = sd_Set_Point_Timestamp;
  }

  /**
   * Performs a full overwrite from another instance through setSlackoff, nulls included, and does
   * nothing when passed null. It reads the other instance's private fields directly, which Java
   * allows within the same class.
   */
  public void updateSlackoff(SlideDrillingSlackoffValue payloads) {
    if (payloads != null) {
      setSlackoff(payloads.sd_WOB_Set_Point_HoleDepth, payloads.sd_WOB_Set_Point_BitDepth,
          payloads.sd_WOB_Set_Point_Hookload, payloads.sd_WOB_Set_Point_Tension,
          payloads.sd_WOB_Set_Point_Tension_surface_sub, payloads.sd_Torque_surface_sub_Point,
          payloads.sd_Torque_Set_Point, payloads.sd_Pressure_Set_Point,
          payloads.sd_RPM_Set_Point, payloads.sd_Set_Point_Timestamp);
    }
  }

  /**
   * Copies the builder's result into another new map, so the returned map is separate from this
   * instance's state.
   */
  public Map<String, DataPayload> process(long timestamp, double freq) {

    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
    dataPayloads.putAll(processSlackoffSlideVariable(timestamp, freq));
    return dataPayloads;

  }

  /**
   * Builds payloads in a fixed order, one per non-null field. Each uses the enum constant's name
   * as both the map key and the payload name, and the stored value's String.valueOf form as its
   * value. For example, tension 35.0 alone with a setpoint timestamp of 0 yields one entry valued
   * "35.0", and the timestamp entry is skipped because 0 is not positive. Every payload carries
   * the timestamp argument, not the stored setpoint timestamp.
   */
  private Map<String, DataPayload> processSlackoffSlideVariable(long timestamp, double freq) {
    Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

    if (sd_WOB_Set_Point_Hookload != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.HL_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_SOwoR_OnB.getName(),
              String.valueOf(sd_WOB_Set_Point_Hookload), "A", "UNITLESS", freq, true, true));
    }

    if (sd_WOB_Set_Point_Tension != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.Tn_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_SOwoR_OnB.getName(),
              String.valueOf(sd_WOB_Set_Point_Tension), "A", "UNITLESS", freq, true, true));
    }

    if (sd_WOB_Set_Point_Tension_surface_sub != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.TnSS_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_SOwoR_OnB.getName(),
              String.valueOf(sd_WOB_Set_Point_Tension_surface_sub), "A", "UNITLESS", freq, true,
              true));
    }

    if (sd_Torque_surface_sub_Point != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.TqSS_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_SOwoR_OnB.getName(),
              String.valueOf(sd_Torque_surface_sub_Point), "A", "UNITLESS", freq, true, true));
    }

    if (sd_Torque_Set_Point != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.Tq_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_SOwoR_OnB.getName(),
              String.valueOf(sd_Torque_Set_Point), "A", "UNITLESS", freq, true, true));
    }
    if (sd_Pressure_Set_Point != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.SPP_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_SOwoR_OnB.getName(),
              String.valueOf(sd_Pressure_Set_Point), "A", "UNITLESS", freq, true, true));
    }
    // Hole depth goes to the DVER constant and bit depth to DBTM. parse uses the same pairing, so
    // both must change together.
    if (sd_WOB_Set_Point_HoleDepth != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.DVER_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_SOwoR_OnB.getName(),
              String.valueOf(sd_WOB_Set_Point_HoleDepth), "A", "UNITLESS", freq, true, true));
    }

    if (sd_WOB_Set_Point_BitDepth != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.DBTM_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_SOwoR_OnB.getName(),
              String.valueOf(sd_WOB_Set_Point_BitDepth), "A", "UNITLESS", freq, true, true));
    }

    if (sd_RPM_Set_Point != null) {
      dataPayloads.put(BCFrictionTestSlideVariables.RPM_SOwoR_OnB.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_SOwoR_OnB.getName(),
              String.valueOf(sd_RPM_Set_Point), "A", "UNITLESS", freq, true, true));
    }

    // If every setpoint is null, the map stays empty and the timestamp is dropped too, even when
    // it is positive.
    if (!dataPayloads.isEmpty() && sd_Set_Point_Timestamp > 0) {
      dataPayloads.put(BCFrictionTestSlideVariables.SD_Timestamp.getName(),
          new DataPayload(timestamp, BCFrictionTestSlideVariables.SD_Timestamp.getName(),
              String.valueOf(sd_Set_Point_Timestamp), "A", "UNITLESS", freq, true, true));
    }

    return dataPayloads;
  }

  /**
   * Merges a payload map into this instance: each present key replaces its field, and absent keys
   * keep the current value. Null or empty maps are ignored. A key mapped to null would throw
   * NullPointerException on getValue.
   */
  public void parse(Map<String, DataPayload> payloads) {

    if (payloads != null) {
      if (!payloads.isEmpty()) {
        if (payloads.containsKey(BCFrictionTestSlideVariables.HL_SOwoR_OnB.getName())) {
          sd_WOB_Set_Point_Hookload =
              payloads.get(BCFrictionTestSlideVariables.HL_SOwoR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestSlideVariables.Tn_SOwoR_OnB.getName())) {
          sd_WOB_Set_Point_Tension =
              payloads.get(BCFrictionTestSlideVariables.Tn_SOwoR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestSlideVariables.TnSS_SOwoR_OnB.getName())) {
          sd_WOB_Set_Point_Tension_surface_sub =
              payloads.get(BCFrictionTestSlideVariables.TnSS_SOwoR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestSlideVariables.TqSS_SOwoR_OnB.getName())) {
          sd_Torque_surface_sub_Point =
              payloads.get(BCFrictionTestSlideVariables.TqSS_SOwoR_OnB.getName()).getValue();
        }
        if (payloads.containsKey(BCFrictionTestSlideVariables.Tq_SOwoR_OnB.getName())) {
          sd_Torque_Set_Point =
              payloads.get(BCFrictionTestSlideVariables.Tq_SOwoR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestSlideVariables.SPP_SOwoR_OnB.getName())) {
          sd_Pressure_Set_Point =
              payloads.get(BCFrictionTestSlideVariables.SPP_SOwoR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestSlideVariables.DVER_SOwoR_OnB.getName())) {
          sd_WOB_Set_Point_HoleDepth =
              payloads.get(BCFrictionTestSlideVariables.DVER_SOwoR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestSlideVariables.DBTM_SOwoR_OnB.getName())) {
          sd_WOB_Set_Point_BitDepth =
              payloads.get(BCFrictionTestSlideVariables.DBTM_SOwoR_OnB.getName()).getValue();
        }

        if (payloads.containsKey(BCFrictionTestSlideVariables.RPM_SOwoR_OnB.getName())) {
          sd_RPM_Set_Point =
              payloads.get(BCFrictionTestSlideVariables.RPM_SOwoR_OnB.getName()).getValue();
        }

        // The timestamp comes from getVal through Long.valueOf, whereas the setpoints take
        // getValue directly into their Double fields.
        if (payloads.containsKey(BCFrictionTestSlideVariables.SD_Timestamp.getName())) {
          sd_Set_Point_Timestamp = Long
              .valueOf(payloads.get(BCFrictionTestSlideVariables.SD_Timestamp.getName()).getVal());
        }
      }
    }
  }

}
