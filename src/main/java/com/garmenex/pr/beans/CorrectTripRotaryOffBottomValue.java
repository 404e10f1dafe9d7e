/*
 * Keeps three sets of rig readings (rotating-out, rotating-in and a stationary rotary reference)
 * and turns them into keyed DataPayload maps and back again. The three bulk setters or update()
 * fill the sets. process() then derives pickup differences (reference against rotating-out) and
 * slackoff differences (reference against rotating-in) as absolute values, and gathers readings
 * and differences into one map keyed by BCFrictionTestTripRotaryVariables names. parse() goes the
 * other way, reading the same keys back into the fields, including differences that were already
 * derived. All methods share the instance fields without locking, and derived values change only
 * in process() or parse().
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestTripRotaryVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance serves two roles. It is the accumulated state that process() reports, and it can be
 * the carrier that update() and its three per-set variants copy from, reading the carrier's
 * private fields directly.
 */
public class CorrectTripRotaryOffBottomValue {
	/**
	 * Rotating-out reading set, filled by setRotatingOut, updateRotatingOut or parse and emitted
	 * under the _BR names. Null means not known yet; it suppresses both the field's own output
	 * entry and any pickup difference that needs it.
	 */
	private Double rotating_Out_HoleDepth = null;
	private Double rotating_Out_BitDepth = null;
	private Double rotating_Out_Hookload = null;
	private Double rotating_Out_Tension = null;
	private Double rotating_Out_Tension_surface_sub = null;
	private Double rotating_Out_Torque_surface_sub = null;
	private Double rotating_Out_Torque = null;
	private Double rotating_Out_Pressure = null;
	private Double rotating_Out_RPM = null;
	/**
	 * Zero counts as unset: the TRIP_BR_Timestamp entry is emitted only when this value is above
	 * zero.
	 */
	private long rotating_Out_Timestamp = 0;
	/**
	 * This and the other two stand counts are reached only through their own getter and setter. No
	 * bulk setter, update, process or parse touches them, so they never appear in the payload
	 * maps.
	 */
	private long rotating_Out_StandCount = 0;

	/**
	 * Rotating-in set, a mirror of the rotating-out set. It feeds the slackoff differences and is
	 * emitted under the _FR names.
	 */
	private Double rotating_In_HoleDepth = null;
	private Double rotating_In_BitDepth = null;
	private Double rotating_In_Hookload = null;
	private Double rotating_In_Tension = null;
	private Double rotating_In_Tension_surface_sub = null;
	private Double rotating_In_Torque_surface_sub = null;
	private Double rotating_In_Torque = null;
	private Double rotating_In_Pressure = null;
	private Double rotating_In_RPM = null;
	private long rotating_In_Timestamp = 0;
	private long rotating_In_StandCount = 0;

	/**
	 * Stationary reference set. Every pickup and slackoff difference is taken against these
	 * values, and they are emitted under the _SwR names.
	 */
	private Double rotaryReferenceValue_HoleDepth = null;
	private Double rotaryReferenceValue_BitDepth = null;
	private Double rotaryReferenceValue_Hookload = null;
	private Double rotaryReferenceValue_Tension = null;
	private Double rotaryReferenceValue_Tension_surface_sub = null;
	private Double rotaryReferenceValue_Torque_surface_sub = null;
	private Double rotaryReferenceValue_Torque = null;
	private Double rotaryReferenceValue_Pressure = null;
	private Double rotaryReferenceValue_RPM = null;
	private long rotaryReferenceValue_Timestamp = 0;
	private long rotaryReferenceValue_StandCount = 0;

	/**
	 * Pickup differences: the absolute gap between a reference value and the matching rotating-out
	 * value, written by process() or parse(). Once set, a value stays until it is overwritten, so
	 * it survives a later process() in which one of its inputs is null.
	 */
	private Double pickup_Rotary_Drag_Hookload = null;
	private Double pickup_Rotary_Drag_Tension = null;
	private Double pickup_Rotary_Drag_Tension_surface_sub = null;
	private Double pickup_Rotary_Torque_surface_sub = null;
	private Double pickup_Rotary_Torque = null;
	private Double pickup_Rotary_DeltaP = null;

	/**
	 * Slackoff differences follow the same scheme as the pickup ones, but against the rotating-in
	 * set.
	 */
	private Double slackoff_Rotary_Drag_Hookload = null;
	private Double slackoff_Rotary_Drag_Tension = null;
	private Double slackoff_Rotary_Drag_Tension_surface_sub = null;
	private Double slackoff_Rotary_Torque_surface_sub = null;
	private Double slackoff_Rotary_Torque = null;
	private Double slackoff_Rotary_DeltaP = null;

	/**
	 * Replaces the whole rotating-out set in one call, nulls included, so a null argument clears a
	 * reading that was known before. The stand count is left as it is, and no difference is
	 * recomputed until process() runs.
	 */
	public void setRotatingOut(Double holeDepth, Double bitDepth, Double hookload, Double tension,
			Double tensionSurfaceSub, Double torqueSurfaceSub, Double torque, Double pressure, Double rpm,
			long timestamp) {
		this.rotating_Out_HoleDepth = holeDepth;
		this.rotating_Out_BitDepth = bitDepth;
		this.rotating_Out_Hookload = hookload;
		this.rotating_Out_Tension = tension;
		this.rotating_Out_Tension_surface_sub = tensionSurfaceSub;
		this.rotating_Out_Torque_surface_sub = torqueSurfaceSub;
		this.rotating_Out_Torque = torque;
		this.rotating_Out_Pressure = pressure;
		this.rotating_Out_RPM = rpm;
		this.rotating_Out_Timestamp = timestamp;
	}

	/**
	 * Same as setRotatingOut, but for the rotating-in set that feeds the slackoff differences.
	 */
	public void setRotatingIn(Double holeDepth, Double bitDepth, Double hookload, Double tension,
			Double tensionSurfaceSub, Double torqueSurfaceSub, Double torque, Double pressure, Double rpm,
			long timestamp) {
		this.rotating_In_HoleDepth = holeDepth;
		this.rotating_In_BitDepth = bitDepth;
		this.rotating_In_Hookload = hookload;
		this.rotating_In_Tension = tension;
		this.rotating_In_Tension_surface_sub = tensionSurfaceSub;
		this.rotating_In_Torque_surface_sub = torqueSurfaceSub;
		this.rotating_In_Torque = torque;
		this.rotating_In_Pressure = pressure;
		this.rotating_In_RPM = rpm;
		this.rotating_In_Timestamp = timestamp;
	}

	/**
	 * Fills the reference set. Every pickup and slackoff difference subtracts from these values,
	 * so a null here stops both groups from refreshing that quantity on the next process().
	 */
	public void setStationary(Double holeDepth, Double bitDepth, Double hookload, Double tension,
			Double tensionSurfaceSub, Double torqueSurfaceSub, Double torque, Double pressure, Double rpm,
			long timestamp) {
		this.rotaryReferenceValue_HoleDepth = holeDepth;
		this.rotaryReferenceValue_BitDepth = bitDepth;
		this.rotaryReferenceValue_Hookload = hookload;
		this.rotaryReferenceValue_Tension = tension;
		this.rotaryReferenceValue_Tension_surface_sub = tensionSurfaceSub;
		this.rotaryReferenceValue_Torque_surface_sub = torqueSurfaceSub;
		this.rotaryReferenceValue_Torque = torque;
		this.rotaryReferenceValue_Pressure = pressure;
		this.rotaryReferenceValue_RPM = rpm;
		this.rotaryReferenceValue_Timestamp = timestamp;
	}

	public long getRotating_Out_Timestamp() {
		return rotating_Out_Timestamp;
	}

	public void setRotating_Out_Timestamp(long rotating_Out_Timestamp) {
		this.rotating_Out_Timestamp = rotating_Out_Timestamp;
	}

	public long getRotating_Out_StandCount() {
		return rotating_Out_StandCount;
	}

	public void setRotating_Out_StandCount(long rotating_Out_StandCount) {
		this.rotating_Out_StandCount = rotating_Out_StandCount;
	}

	public long getRotating_In_Timestamp() {
		return rotating_In_Timestamp;
	}

	public void setRotating_In_Timestamp(long rotating_In_Timestamp) {
		this.rotating_In_Timestamp = rotating_In_Timestamp;
	}

	public long getRotating_In_StandCount() {
		return rotating_In_StandCount;
	}

	public void setRotating_In_StandCount(long rotating_In_StandCount) {
		this.rotating_In_StandCount = rotating_In_StandCount;
	}

	public long getRotaryReferenceValue_Timestamp() {
		return rotaryReferenceValue_Timestamp;
	}

	public void setRotaryReferenceValue_Timestamp(long rotaryReferenceValue_Timestamp) {
		this.rotaryReferenceValue_Timestamp = rotaryReferenceValue_Timestamp;
	}

	public long getRotaryReferenceValue_StandCount() {
		return rotaryReferenceValue_StandCount;
	}

	public void setRotaryReferenceValue_StandCount(long rotaryReferenceValue_StandCount) {
		this.rotaryReferenceValue_StandCount = rotaryReferenceValue_StandCount;
	}

	/**
	 * Among the Double readings, only hole depth and hookload have getters; the rest are read out
	 * through the map that process() returns.
	 */
	public Double getRotating_Out_HoleDepth() {
		return rotating_Out_HoleDepth;
	}

	public Double getRotating_In_HoleDepth() {
		return rotating_In_HoleDepth;
	}

	public Double getRotaryReferenceValue_HoleDepth() {
		return rotaryReferenceValue_HoleDepth;
	}

	public Double getRotating_Out_Hookload() {
		return rotating_Out_Hookload;
	}

	public Double getRotating_In_Hookload() {
		return rotating_In_Hookload;
	}

	public Double getRotaryReferenceValue_Hookload() {
		return rotaryReferenceValue_Hookload;
	}

	/**
	 * Changing a single hookload here affects only the stored reading. The pickup or slackoff
	 * hookload difference keeps its old value until process() recomputes it.
	 */
	public void setRotating_Out_Hookload(Double rotating_Out_Hookload) {
		this.rotating_Out_Hookload = rotating_Out_Hookload;
	}

	public void setRotating_In_Hookload(Double rotating_In_Hookload) {
		this.rotating_In_Hookload = rotating_In_Hookload;
	}

	public void setRotaryReferenceValue_Hookload(Double rotaryReferenceValue_Hookload) {
		this.rotaryReferenceValue_Hookload = rotaryReferenceValue_Hookload;
	}

	/**
	 * Recomputes the differences from the current readings and returns a new map of every emitted
	 * entry. The timestamp argument stamps every DataPayload built in this call, and freq is
	 * passed through unchanged. The stored reading timestamps travel only as the values of the
	 * three timestamp entries. Because the map is new on each call, a caller can keep or change it
	 * without touching this object.
	 */
	public Map<String, DataPayload> process(long timestamp, double freq) {

		// PICKUP_ROTARY_DRAG_HL PICKUP_ROTARY_DRAG_TN PICKUP_ROTARY_DRAG_TORQUE
		// PICKUP_ROTARY_DELTA_P
		if (rotaryReferenceValue_Hookload != null && rotating_Out_Hookload != null) {
			// Example: a reference hookload of 150.0 and a rotating-out hookload of 162.5 give a
			// pickup hookload difference of 12.5.
			pickup_Rotary_Drag_Hookload = Math.abs(rotaryReferenceValue_Hookload - rotating_Out_Hookload);
		}

		// Each difference is assigned only when both inputs are present. Otherwise the field keeps
		// whatever process() or parse() last put there, and that older value is still emitted
		// below.
		if (rotaryReferenceValue_Tension != null && rotating_Out_Tension != null) {
			pickup_Rotary_Drag_Tension = Math.abs(rotaryReferenceValue_Tension - rotating_Out_Tension);
		}

		// Surface-sub tension and torque have their own reference and rotating fields and are
		// compared only with each other, never with plain tension or torque.
		if (rotaryReferenceValue_Tension_surface_sub != null && rotating_Out_Tension_surface_sub != null) {
			pickup_Rotary_Drag_Tension_surface_sub = Math
					.abs(rotaryReferenceValue_Tension_surface_sub - rotating_Out_Tension_surface_sub);
		}

		// Torque and pressure put the rotating value first, and hookload and tension put the
		// reference first. Math.abs makes the order irrelevant: rotating 9.2 and reference 8.0
		// give 1.2 either way.
		if (rotaryReferenceValue_Torque_surface_sub != null && rotating_Out_Torque_surface_sub != null) {
			pickup_Rotary_Torque_surface_sub = Math
					.abs(rotating_Out_Torque_surface_sub - rotaryReferenceValue_Torque_surface_sub);
		}

		if (rotaryReferenceValue_Torque != null && rotating_Out_Torque != null) {
			pickup_Rotary_Torque = Math.abs(rotating_Out_Torque - rotaryReferenceValue_Torque);
		}

		// A pressure difference of 0.0 is still a value and is emitted; only a missing input
		// suppresses it.
		if (rotaryReferenceValue_Pressure != null && rotating_Out_Pressure != null) {
			pickup_Rotary_DeltaP = Math.abs(rotating_Out_Pressure - rotaryReferenceValue_Pressure);
		}

		// SLACKOFF_ROTARY_DRAG_HL SLACKOFF_ROTARY_DRAG_TN SLACKOFF_ROTARY_DRAG_TORQUE
		// SLACKOFF_ROTARY_DELTA_P
		if (rotaryReferenceValue_Hookload != null && rotating_In_Hookload != null) {
			// The slackoff block repeats the pickup block against the rotating-in set, with the
			// same rule that both inputs must be non-null.
			slackoff_Rotary_Drag_Hookload = Math.abs(rotaryReferenceValue_Hookload - rotating_In_Hookload);
		}

		if (rotaryReferenceValue_Tension != null && rotating_In_Tension != null) {
			slackoff_Rotary_Drag_Tension = Math.abs(rotaryReferenceValue_Tension - rotating_In_Tension);
		}

		if (rotaryReferenceValue_Tension_surface_sub != null && rotating_In_Tension_surface_sub != null) {
			slackoff_Rotary_Drag_Tension_surface_sub = Math
					.abs(rotaryReferenceValue_Tension_surface_sub - rotating_In_Tension_surface_sub);
		}

		if (rotaryReferenceValue_Torque_surface_sub != null && rotating_In_Torque_surface_sub != null) {
			slackoff_Rotary_Torque_surface_sub = Math
					.abs(rotating_In_Torque_surface_sub - rotaryReferenceValue_Torque_surface_sub);
		}

		if (rotaryReferenceValue_Torque != null && rotating_In_Torque != null) {
			// Example: a reference torque of 8.0 and a rotating-in torque of 6.5 give a slackoff
			// torque of 1.5.
			slackoff_Rotary_Torque = Math.abs(rotating_In_Torque - rotaryReferenceValue_Torque);
		}

		if (rotaryReferenceValue_Pressure != null && rotating_In_Pressure != null) {
			slackoff_Rotary_DeltaP = Math.abs(rotating_In_Pressure - rotaryReferenceValue_Pressure);
		}

		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// Groups are merged in the order reference, pickup, slackoff. putAll overwrites on equal
		// keys, so if two groups produced the same name, the later group's entry would be kept.
		dataPayloads.putAll(processRotaryReferenceVariable(timestamp, freq));
		dataPayloads.putAll(processPickupRotaryVariable(timestamp, freq));
		dataPayloads.putAll(processSlackoffRotaryVariable(timestamp, freq));

		return dataPayloads;

	}

	// rotating variable
	public void updateRotatingOut(CorrectTripRotaryOffBottomValue payload) {
		// Copies the rotating-out set from another instance, including its nulls and timestamp. A
		// null payload is ignored and leaves this set untouched.
		if (payload != null) {
			// Update variable rotating out
			setRotatingOut(payload.rotating_Out_HoleDepth, payload.rotating_Out_BitDepth, payload.rotating_Out_Hookload,
					payload.rotating_Out_Tension, payload.rotating_Out_Tension_surface_sub,
					payload.rotating_Out_Torque_surface_sub, payload.rotating_Out_Torque,
					payload.rotating_Out_Pressure, payload.rotating_Out_RPM, payload.rotating_Out_Timestamp);
		}
	}

	/**
	 * Copies the rotating-in set from payload in the same way, and also ignores a null payload.
	 */
	public void updateRotatingIn(CorrectTripRotaryOffBottomValue payload) {
		if (payload != null) {
			// Update variable rotating in
			setRotatingIn(payload.rotating_In_HoleDepth, payload.rotating_In_BitDepth, payload.rotating_In_Hookload,
					payload.rotating_In_Tension, payload.rotating_In_Tension_surface_sub,
					payload.rotating_In_Torque_surface_sub, payload.rotating_In_Torque, payload.rotating_In_Pressure,
					payload.rotating_In_RPM, payload.rotating_In_Timestamp);
		}
	}

	/**
	 * Copies the reference set from payload. The copy includes nulls, so a payload with no
	 * reference readings erases this instance's reference values.
	 */
	public void updateStationary(CorrectTripRotaryOffBottomValue payload) {
		if (payload != null) {
			// Update stationary variable
			setStationary(payload.rotaryReferenceValue_HoleDepth, payload.rotaryReferenceValue_BitDepth,
					payload.rotaryReferenceValue_Hookload, payload.rotaryReferenceValue_Tension,
					payload.rotaryReferenceValue_Tension_surface_sub, payload.rotaryReferenceValue_Torque_surface_sub,
					payload.rotaryReferenceValue_Torque, payload.rotaryReferenceValue_Pressure,
					payload.rotaryReferenceValue_RPM, payload.rotaryReferenceValue_Timestamp);
		}
	}

	/**
	 * Copies all three reading sets in one call. Derived differences and stand counts are not
	 * copied, so process() must run afterwards to bring the differences in line with the copied
	 * readings.
	 */
	public void update(CorrectTripRotaryOffBottomValue payload) {

		if (payload != null) {
			updateRotatingOut(payload);
			updateRotatingIn(payload);
			updateStationary(payload);
		}
	}

	/**
	 * Builds the reference-group entries, one per non-null reading, each holding the stored
	 * reading as its String.valueOf text with the same fixed extra arguments. The timestamp entry
	 * is added last so that the isEmpty test sees only the reading entries. With every reading
	 * null, the method returns an empty map even when a timestamp is stored.
	 */
	private Map<String, DataPayload> processRotaryReferenceVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// Every entry is keyed and named with the same getName() result, so the map key and the
		// payload's name are built from the same name.
		if (rotaryReferenceValue_Hookload != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName(), String.valueOf(rotaryReferenceValue_Hookload),
					"A", "UNITLESS", freq, true, true));

		if (rotaryReferenceValue_Tension != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Tension), "A", "UNITLESS", freq, true, true));

		if (rotaryReferenceValue_Tension_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Tension_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotaryReferenceValue_Torque_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Torque_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotaryReferenceValue_Torque != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Torque), "A", "UNITLESS", freq, true, true));

		if (rotaryReferenceValue_Pressure != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Pressure), "A", "UNITLESS", freq, true, true));

		// Hole depth, bit depth and RPM have no derived difference in either group; they are
		// reported only as raw values.
		if (rotaryReferenceValue_HoleDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName(), String.valueOf(rotaryReferenceValue_HoleDepth),
					"A", "UNITLESS", freq, true, true));
		

		if (rotaryReferenceValue_BitDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName(), String.valueOf(rotaryReferenceValue_BitDepth),
					"A", "UNITLESS", freq, true, true));
		

		if (rotaryReferenceValue_RPM != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName(),
							String.valueOf(rotaryReferenceValue_RPM), "A", "UNITLESS", freq, true, true));

		// Example: with only a hookload of 150.0 set and a stored reference timestamp of 0, the
		// map holds just TRIP_HL_SwR. With a stored timestamp of 1000, it also gets
		// TRIP_Rotary_Reference_Timestamp holding "1000".
		if (!dataPayloads.isEmpty() && rotaryReferenceValue_Timestamp > 0)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName(),
							String.valueOf(rotaryReferenceValue_Timestamp), "A", "UNITLESS", freq, true, true));
		

		return dataPayloads;
	}

	/**
	 * Builds the pickup-group entries: first the six pickup differences, then the raw rotating-out
	 * readings under the _BR names. Any single difference is enough to make the map non-empty and
	 * so allow the TRIP_BR_Timestamp entry, even when every rotating-out reading is null.
	 */
	private Map<String, DataPayload> processPickupRotaryVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		if (pickup_Rotary_Drag_Hookload != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName(),
							String.valueOf(pickup_Rotary_Drag_Hookload), "A", "UNITLESS", freq, true, true));

		if (pickup_Rotary_Drag_Tension != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName(),
							String.valueOf(pickup_Rotary_Drag_Tension), "A", "UNITLESS", freq, true, true));

		if (pickup_Rotary_Drag_Tension_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName(),
							String.valueOf(pickup_Rotary_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));

		if (pickup_Rotary_Torque_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName(),
							String.valueOf(pickup_Rotary_Torque_surface_sub), "A", "UNITLESS", freq, true, true));

		if (pickup_Rotary_Torque != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName(),
							String.valueOf(pickup_Rotary_Torque), "A", "UNITLESS", freq, true, true));

		if (pickup_Rotary_DeltaP != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName(),
							String.valueOf(pickup_Rotary_DeltaP), "A", "UNITLESS", freq, true, true));

		// Raw rotating-out readings are emitted whenever present, even when the matching reference
		// value is missing and no difference could be computed.
		if (rotating_Out_Hookload != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName(), String.valueOf(rotating_Out_Hookload), "A",
					"UNITLESS", freq, true, true));

		if (rotating_Out_Tension != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName(),
							String.valueOf(rotating_Out_Tension), "A", "UNITLESS", freq, true, true));

		if (rotating_Out_Tension_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName(),
							String.valueOf(rotating_Out_Tension_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotating_Out_Torque_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName(),
							String.valueOf(rotating_Out_Torque_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotating_Out_Torque != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName(),
							String.valueOf(rotating_Out_Torque), "A", "UNITLESS", freq, true, true));

		if (rotating_Out_Pressure != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName(),
							String.valueOf(rotating_Out_Pressure), "A", "UNITLESS", freq, true, true));

		if (rotating_Out_HoleDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName(), String.valueOf(rotating_Out_HoleDepth), "A",
					"UNITLESS", freq, true, true));
		

		if (rotating_Out_BitDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName(), String.valueOf(rotating_Out_BitDepth), "A",
					"UNITLESS", freq, true, true));
		

		if (rotating_Out_RPM != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName(),
							String.valueOf(rotating_Out_RPM), "A", "UNITLESS", freq, true, true));

		// The value is the stored rotating-out timestamp, while the DataPayload's own timestamp is
		// the process() argument. parse() reads this value back into rotating_Out_Timestamp.
		if (!dataPayloads.isEmpty() && rotating_Out_Timestamp > 0)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName(),
							String.valueOf(rotating_Out_Timestamp), "A", "UNITLESS", freq, true, true));
		

		return dataPayloads;
	}

	/**
	 * Builds the slackoff-group entries in the same way: the six slackoff differences, then the
	 * rotating-in readings under the _FR names. The TRIP_FR_Timestamp entry is added only if
	 * something else was added and the stored timestamp is above zero.
	 */
	private Map<String, DataPayload> processSlackoffRotaryVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		if (slackoff_Rotary_Drag_Hookload != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName(),
							String.valueOf(slackoff_Rotary_Drag_Hookload), "A", "UNITLESS", freq, true, true));

		if (slackoff_Rotary_Drag_Tension != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName(),
							String.valueOf(slackoff_Rotary_Drag_Tension), "A", "UNITLESS", freq, true, true));

		if (slackoff_Rotary_Drag_Tension_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName(),
							String.valueOf(slackoff_Rotary_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));

		if (slackoff_Rotary_Torque_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName(),
							String.valueOf(slackoff_Rotary_Torque_surface_sub), "A", "UNITLESS", freq, true, true));

		if (slackoff_Rotary_Torque != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName(),
							String.valueOf(slackoff_Rotary_Torque), "A", "UNITLESS", freq, true, true));

		if (slackoff_Rotary_DeltaP != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName(),
							String.valueOf(slackoff_Rotary_DeltaP), "A", "UNITLESS", freq, true, true));

		// Rotating-in readings are emitted independently of the slackoff differences, so a reading
		// can appear without its difference and the other way round.
		if (rotating_In_Hookload != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName(), String.valueOf(rotating_In_Hookload), "A",
					"UNITLESS", freq, true, true));

		if (rotating_In_Tension != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName(),
							String.valueOf(rotating_In_Tension), "A", "UNITLESS", freq, true, true));

		if (rotating_In_Tension_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName(),
							String.valueOf(rotating_In_Tension_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotating_In_Torque_surface_sub != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName(),
							String.valueOf(rotating_In_Torque_surface_sub), "A", "UNITLESS", freq, true, true));

		if (rotating_In_Torque != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName(),
							String.valueOf(rotating_In_Torque), "A", "UNITLESS", freq, true, true));

		if (rotating_In_Pressure != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName(),
							String.valueOf(rotating_In_Pressure), "A", "UNITLESS", freq, true, true));

		if (rotating_In_HoleDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName(), String.valueOf(rotating_In_HoleDepth), "A",
					"UNITLESS", freq, true, true));
		

		if (rotating_In_BitDepth != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName(), new DataPayload(timestamp,
					BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName(), String.valueOf(rotating_In_BitDepth), "A",
					"UNITLESS", freq, true, true));
		

		if (rotating_In_RPM != null)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName(),
							String.valueOf(rotating_In_RPM), "A", "UNITLESS", freq, true, true));

		// As in the other groups, a stored timestamp of zero or below is never emitted. After a
		// parse() of this map, the receiving field therefore keeps its prior value.
		if (!dataPayloads.isEmpty() && rotating_In_Timestamp > 0)
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName(),
							String.valueOf(rotating_In_Timestamp), "A", "UNITLESS", freq, true, true));
		

		return dataPayloads;
	}

	/**
	 * Loads fields from a map shaped like the output of process(). Only keys that are present are
	 * read, so an absent key keeps the current field value rather than clearing it, and a null or
	 * empty map changes nothing. Differences are loaded as stored, not recomputed.
	 */
	public void parse(Map<String, DataPayload> payloads) {

		if (payloads != null && !payloads.isEmpty()) {

			// The three groups write disjoint sets of fields, so their order does not change the
			// result.
			parseRotaryReferenceVariable(payloads);
			parsePickupRotaryVariable(payloads);
			parseSlackoffRotaryVariable(payloads);
		}
	}

	/**
	 * Reads the reference set by the _SwR names. The Double readings come from getValue(), while
	 * the timestamp goes through getVal() and Long.valueOf to fill the long field.
	 */
	private void parseRotaryReferenceVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName())) {
			// Each key here must match the name that processRotaryReferenceVariable uses for the
			// same field, or a process()/parse() round trip drops that value.
			rotaryReferenceValue_Hookload = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName())) {
			rotaryReferenceValue_Tension = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName())) {
			rotaryReferenceValue_Tension_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName())) {
			rotaryReferenceValue_Torque_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName())) {
			rotaryReferenceValue_Torque = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName())) {
			rotaryReferenceValue_Pressure = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName())) {
			rotaryReferenceValue_HoleDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName())) {
			rotaryReferenceValue_BitDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName())) {
			rotaryReferenceValue_RPM = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName()).getValue();
		}
		// The timestamp is held as a long, unlike the readings, so it is converted rather than
		// assigned straight from getValue().
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName())) {
			rotaryReferenceValue_Timestamp = Long.valueOf(payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName()).getVal());
		}
	}

	/**
	 * Reads the pickup differences and the rotating-out set, which are the keys that
	 * processPickupRotaryVariable writes.
	 */
	private void parsePickupRotaryVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName())) {
			pickup_Rotary_Drag_Hookload = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName())) {
			pickup_Rotary_Drag_Tension = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName())) {
			pickup_Rotary_Drag_Tension_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName())) {
			pickup_Rotary_Torque_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName())) {
			pickup_Rotary_Torque = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName())) {
			pickup_Rotary_DeltaP = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName()).getValue();
		}
		// The _BR readings fill the same rotating-out fields that setRotatingOut writes, so a
		// parsed map can supply the inputs a later process() uses to recompute pickup differences.
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName())) {
			rotating_Out_Hookload = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName())) {
			rotating_Out_Tension = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName())) {
			rotating_Out_Tension_surface_sub = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName())) {
			rotating_Out_Torque_surface_sub = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName())) {
			rotating_Out_Torque = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName())) {
			rotating_Out_Pressure = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName())) {
			rotating_Out_HoleDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName())) {
			rotating_Out_BitDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName())) {
			rotating_Out_RPM = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName())) {
			rotating_Out_Timestamp = Long.valueOf(payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName()).getVal());
		}
	}

	/**
	 * Reads the slackoff differences and the rotating-in set, which are the keys that
	 * processSlackoffRotaryVariable writes.
	 */
	private void parseSlackoffRotaryVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName())) {
			slackoff_Rotary_Drag_Hookload = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName())) {
			slackoff_Rotary_Drag_Tension = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName())) {
			slackoff_Rotary_Drag_Tension_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName())) {
			slackoff_Rotary_Torque_surface_sub = payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName())) {
			slackoff_Rotary_Torque = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName())) {
			slackoff_Rotary_DeltaP = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName()).getValue();
		}
		// The _FR readings go into the rotating-in fields, so a later process() can recompute the
		// slackoff differences from the parsed values.
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName())) {
			rotating_In_Hookload = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName())) {
			rotating_In_Tension = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName())) {
			rotating_In_Tension_surface_sub = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName())) {
			rotating_In_Torque_surface_sub = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName())
					.getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName())) {
			rotating_In_Torque = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName())) {
			rotating_In_Pressure = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName())) {
			rotating_In_HoleDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName())) {
			rotating_In_BitDepth = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName())) {
			rotating_In_RPM = payloads.get(BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName()).getValue();
		}
		if (payloads.containsKey(BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName())) {
			// Loading this timestamp lets the next process() emit TRIP_FR_Timestamp again, as long
			// as the value is above zero and the group has at least one other entry.
			rotating_In_Timestamp = Long.valueOf(payloads
					.get(BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName()).getVal());
		}
	}
}
