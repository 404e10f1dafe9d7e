/*
 * Holds three snapshots of rig readings (rotating out, rotating in and reference) and turns them
 * into named DataPayload entries. Callers fill the snapshots through setRotatingOut, setRotatingIn
 * and setStationary, then call process. process derives pickup differences (reference against
 * rotating out) and slackoff differences (reference against rotating in), then merges the maps
 * built by three private helper methods. The derived values are recomputed on every process call,
 * so readings stored after a call only show up on the next one. A null reading drops its own
 * payload and any difference that needs it, and a timestamp of zero or less drops the timestamp
 * payload.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestTripRotaryVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The snapshot readings are Double so that null can mark a reading as absent, while each timestamp
 * is a primitive long that stays 0 until its setter runs; that 0 keeps the timestamp payload out
 * of the output. The twelve pickup and slackoff fields are written only inside process and hold
 * the results of its latest call.
 */
public class TripRotaryOffBottomValue {

	// ROTATING OUT
	
	/**
	 * Trip : Rotating Out : Hole Depth
	 */
	private Double rotating_Out_HoleDepth = null;

	/**
	 * Trip : Rotating Out : Bit Position
	 */
	private Double rotating_Out_BitDepth = null;

	/**
	 * Trip : Rotating Out : Hookload
	 */
	private Double rotating_Out_Hookload = null;

	/**
	 * Trip : Rotating Out : Tension
	 */
	private Double rotating_Out_Tension = null;

	/**
	 * Trip : Rotating Out : Tension_surface_sub
	 */
	private Double rotating_Out_Tension_surface_sub = null;

	/**
	 * Trip : Rotating Out : Torque_surface_sub
	 */
	private Double rotating_Out_Torque_surface_sub = null;

	/**
	 * Trip : Rotating Out : Torque
	 */
	private Double rotating_Out_Torque = null;

	/**
	 * Trip : Rotating Out : Pressure
	 */
	private Double rotating_Out_Pressure = null;

	/**
	 * Trip : Rotating Out : RPM
	 */
	private Double rotating_Out_RPM = null;

	/**
	 * Trip : Rotating Out : Rotating Out Timestamp
	 */
	private long rotating_Out_Timestamp;

	// ROTATING IN

	/**
	 * Trip : Rotating In : Hole Depth
	 */
	private Double rotating_In_HoleDepth = null;

	/**
	 * Trip : Rotating In : Bit Position
	 */
	private Double rotating_In_BitDepth = null;

	/**
	 * Trip : Rotating In : Hookload
	 */
	private Double rotating_In_Hookload = null;

	/**
	 * Trip : Rotating In : Tension
	 */
	private Double rotating_In_Tension = null;

	/**
	 * Trip : Rotating In : Tension_surface_sub
	 */
	private Double rotating_In_Tension_surface_sub = null;

	/**
	 * Trip : Rotating In : Torque_surface_sub
	 */
	private Double rotating_In_Torque_surface_sub = null;

	/**
	 * Trip : Rotating In : Torque
	 */
	private Double rotating_In_Torque = null;

	/**
	 * Trip : Rotating In : Pressure
	 */
	private Double rotating_In_Pressure = null;

	/**
	 * Trip : Rotating In :RPM
	 */
	private Double rotating_In_RPM = null;

	/**
	 * Trip : Rotating In : Rotating In Timestamp
	 */
	private long rotating_In_Timestamp;

	// ROTATING REFERENCE VALUES
	
	/**
	 * Trip : Rotating Reference Values : Hole Depth
	 */
	private Double rotaryReferenceValue_HoleDepth = null;

	/**
	 * Trip : Rotating Reference Values : Bit Position
	 */
	private Double rotaryReferenceValue_BitDepth = null;

	/**
	 * Trip : Rotating Reference Values : Hookload
	 */
	private Double rotaryReferenceValue_Hookload = null;

	/**
	 * Trip : Rotating Reference Values : Tension
	 */
	private Double rotaryReferenceValue_Tension = null;

	/**
	 * Trip : Rotating Reference Values : Tension_surface_sub
	 */
	private Double rotaryReferenceValue_Tension_surface_sub = null;

	/**
	 * Trip : Rotating Reference Values : Torque_surface_sub
	 */
	private Double rotaryReferenceValue_Torque_surface_sub = null;

	/**
	 * Trip : Rotating Reference Values : Torque
	 */
	private Double rotaryReferenceValue_Torque = null;

	/**
	 * Trip : Rotating Reference Values : Pressure
	 */
	private Double rotaryReferenceValue_Pressure = null;

	/**
	 * Trip : Rotating Reference Values : RPM
	 */
	private Double rotaryReferenceValue_RPM = null;

	/**
	 * Trip : Rotating Reference Values : Rotating Reference OffBottomy
	 * Timestamp
	 */
	private long rotaryReferenceValue_Timestamp;

	// PICKUP - ROTATING
	
	/**
	 * TripOffBottom Pickup - Rotating Hookload Drag
	 */
	private Double pickup_Rotary_Drag_Hookload = null;

	/**
	 * TripOffBottom Pickup - Rotating Tension Drag
	 */
	private Double pickup_Rotary_Drag_Tension = null;

	/**
	 * TripOffBottom Pickup - Rotating Tension_surface_sub Drag
	 */
	private Double pickup_Rotary_Drag_Tension_surface_sub = null;

	/**
	 * TripOffBottom Pickup - Rotating Torque_surface_sub Drag
	 */
	private Double pickup_Rotary_Torque_surface_sub = null;

	/**
	 * TripOffBottom Pickup - Rotating Torque Drag
	 */
	private Double pickup_Rotary_Torque = null;

	/**
	 * TripOffBottom Pickup - Rotating DeltaP
	 */
	private Double pickup_Rotary_DeltaP = null;

	// SLACKOFF - Rotating
	
	/**
	 * TripOffBottom SlackOff - Rotating Hookload Drag
	 */
	private Double slackoff_Rotary_Drag_Hookload = null;

	/**
	 * TripOffBottom SlackOff - Rotating Tension Drag
	 */
	private Double slackoff_Rotary_Drag_Tension = null;

	/**
	 * TripOffBottom SlackOff - Rotating Tension_surface_sub Drag
	 */
	private Double slackoff_Rotary_Drag_Tension_surface_sub = null;

	/**
	 * TripOffBottom SlackOff - Rotating Torque_surface_sub Drag
	 */
	private Double slackoff_Rotary_Torque_surface_sub = null;

	/**
	 * TripOffBottom SlackOff - Rotating Torque Drag
	 */
	private Double slackoff_Rotary_Torque = null;

	/**
	 * TripOffBottom SlackOff - Rotating DeltaP
	 */
	private Double slackoff_Rotary_DeltaP = null;

	/**
	 * Replaces all ten rotating-out values at once, null included, so passing null for one reading
	 * clears whatever an earlier call stored for it. These values feed the pickup differences and
	 * the raw entries built by processPickupRotaryVariable.
	 */
	public void setRotatingOut(Double rotating_Out_HoleDepth, Double rotating_Out_BitDepth,
			Double rotating_Out_Hookload, Double rotating_Out_Tension, Double rotating_Out_Tension_surface_sub,
			Double rotating_Out_Torque_surface_sub, Double rotating_Out_Torque, Double rotating_Out_Pressure,
			Double rotating_Out_RPM, long rotating_Out_Timestamp) {

		this.rotating_Out_HoleDepth = rotating_Out_HoleDepth;
		this.rotating_Out_BitDepth = rotating_Out_BitDepth;
		this.rotating_Out_Hookload = rotating_Out_Hookload;
		this.rotating_Out_Tension = rotating_Out_Tension;
		this.rotating_Out_Tension_surface_sub = rotating_Out_Tension_surface_sub;
		this.rotating_Out_Torque_surface_sub = rotating_Out_Torque_surface_sub;
		this.rotating_Out_Torque = rotating_Out_Torque;
		this.rotating_Out_Pressure = rotating_Out_Pressure;
		this.rotating_Out_RPM = rotating_Out_RPM;
		// Stored as given; only a value above 0 is later emitted as TRIP_BR_Timestamp, and only
		// when the pickup map already holds another entry.
		this.rotating_Out_Timestamp = rotating_Out_Timestamp;
	}

	/**
	 * Same replace-all rule as setRotatingOut, applied to the rotating-in group, which feeds the
	 * slackoff differences and processSlackoffRotaryVariable.
	 */
	public void setRotatingIn(Double rotating_In_HoleDepth, Double rotating_In_BitDepth, Double rotating_In_Hookload,
			Double rotating_In_Tension, Double rotating_In_Tension_surface_sub, Double rotating_In_Torque_surface_sub,
			Double rotating_In_Torque, Double rotating_In_Pressure, Double rotating_In_RPM,
			long rotating_In_Timestamp) {
		// No call order is needed among the three setters, because nothing is derived until
		// process runs.
		this.rotating_In_HoleDepth = rotating_In_HoleDepth;
		this.rotating_In_BitDepth = rotating_In_BitDepth;
		this.rotating_In_Hookload = rotating_In_Hookload;
		this.rotating_In_Tension = rotating_In_Tension;
		this.rotating_In_Tension_surface_sub = rotating_In_Tension_surface_sub;
		this.rotating_In_Torque_surface_sub = rotating_In_Torque_surface_sub;
		this.rotating_In_Torque = rotating_In_Torque;
		this.rotating_In_Pressure = rotating_In_Pressure;
		this.rotating_In_RPM = rotating_In_RPM;
		// A value of 0 or less here means no TRIP_FR_Timestamp payload is produced.
		this.rotating_In_Timestamp = rotating_In_Timestamp;
	}

	/**
	 * Fills the reference group, which is the baseline for both the pickup and the slackoff
	 * differences. A null reference reading therefore removes the matching difference from both
	 * groups, not just from one. Despite the method name, the values go into the
	 * rotaryReferenceValue fields.
	 */
	public void setStationary(Double rotaryReferenceValue_HoleDepth, Double rotaryReferenceValue_BitDepth,
			Double rotaryReferenceValue_Hookload, Double rotaryReferenceValue_Tension,
			Double rotaryReferenceValue_Tension_surface_sub, Double rotaryReferenceValue_Torque_surface_sub,
			Double rotaryReferenceValue_Torque, Double rotaryReferenceValue_Pressure, Double rotaryReferenceValue_RPM,
			long rotaryReferenceValue_Timestamp) {
		this.rotaryReferenceValue_HoleDepth = rotaryReferenceValue_HoleDepth;
		this.rotaryReferenceValue_BitDepth = rotaryReferenceValue_BitDepth;
		this.rotaryReferenceValue_Hookload = rotaryReferenceValue_Hookload;
		this.rotaryReferenceValue_Tension = rotaryReferenceValue_Tension;
		this.rotaryReferenceValue_Tension_surface_sub = rotaryReferenceValue_Tension_surface_sub;
		this.rotaryReferenceValue_Torque_surface_sub = rotaryReferenceValue_Torque_surface_sub;
		this.rotaryReferenceValue_Torque = rotaryReferenceValue_Torque;
		this.rotaryReferenceValue_Pressure = rotaryReferenceValue_Pressure;
		this.rotaryReferenceValue_RPM = rotaryReferenceValue_RPM;
		// Emitted as TRIP_Rotary_Reference_Timestamp only when positive and when at least one
		// reference reading is non-null.
		this.rotaryReferenceValue_Timestamp = rotaryReferenceValue_Timestamp;

	}

	/**
	 * Derives each difference as the absolute gap between a reference value and the matching
	 * rotating value, then gathers the payloads of all three groups. Every derived field is first
	 * reset to null, then written only when both of its inputs are non-null. A value computed on
	 * an earlier call is therefore not emitted again once one of its inputs is null.
	 * timestamp and freq are copied unchanged into every payload.
	 */
	public Map<String, DataPayload> process(long timestamp, double freq) {

		// The helper methods below test only these derived fields for null, so without these two
		// reset lines they would emit differences left over from an earlier call.
		pickup_Rotary_Drag_Hookload = pickup_Rotary_Drag_Tension = pickup_Rotary_Drag_Tension_surface_sub = pickup_Rotary_Torque_surface_sub = pickup_Rotary_Torque = pickup_Rotary_DeltaP = null;
		slackoff_Rotary_Drag_Hookload = slackoff_Rotary_Drag_Tension = slackoff_Rotary_Drag_Tension_surface_sub = slackoff_Rotary_Torque_surface_sub = slackoff_Rotary_Torque = slackoff_Rotary_DeltaP = null;

		// Hookload pickup drag. For example, a reference of 200.0 and a rotating-out hookload of
		// 215.5 give |200.0 - 215.5| = 15.5. The sign is dropped, so a rotating-out value of 184.5
		// also gives 15.5.
		if (rotaryReferenceValue_Hookload != null && rotating_Out_Hookload != null) {

			// doubleValue unboxes explicitly; the null checks in the condition keep it from
			// throwing NullPointerException.
			pickup_Rotary_Drag_Hookload = Math
					.abs(rotaryReferenceValue_Hookload.doubleValue() - rotating_Out_Hookload.doubleValue());
		}

		if (rotaryReferenceValue_Tension != null && rotating_Out_Tension != null) {
			// Tension follows the same rule: a reference of 50.0 and a rotating-out tension of
			// 47.0 give 3.0.
			pickup_Rotary_Drag_Tension = Math
					.abs(rotaryReferenceValue_Tension.doubleValue() - rotating_Out_Tension.doubleValue());
		}

		if (rotaryReferenceValue_Tension_surface_sub != null && rotating_Out_Tension_surface_sub != null) {
			pickup_Rotary_Drag_Tension_surface_sub = Math.abs(
					rotaryReferenceValue_Tension_surface_sub.doubleValue() - rotating_Out_Tension_surface_sub.doubleValue());
		}

		// Here, and for torque and pressure below, the operands are written in the opposite order
		// (rotating minus reference), but Math.abs makes the result identical to reference minus
		// rotating.
		if (rotaryReferenceValue_Torque_surface_sub != null && rotating_Out_Torque_surface_sub != null) {
			pickup_Rotary_Torque_surface_sub =  Math.abs(
					rotating_Out_Torque_surface_sub.doubleValue()- rotaryReferenceValue_Torque_surface_sub.doubleValue());
		}
				
		// Torque example: a reference of 12.0 and a rotating-out torque of 14.5 give 2.5.
		if (rotaryReferenceValue_Torque != null && rotating_Out_Torque != null) {
			pickup_Rotary_Torque = Math
					.abs(rotating_Out_Torque.doubleValue()- rotaryReferenceValue_Torque.doubleValue());

		}

		// Pressure difference: a rotating-out value of 3050.0 against a reference of 3000.0 gives
		// 50.0. If either input is NaN the result is NaN, which is non-null, so it is still
		// emitted as the string "NaN".
		if (rotaryReferenceValue_Pressure != null && rotating_Out_Pressure != null) {
			pickup_Rotary_DeltaP = Math.abs(rotating_Out_Pressure.doubleValue()
					- rotaryReferenceValue_Pressure.doubleValue());
		}

		// SlackOff - Rotating Drag P.E
		if (rotaryReferenceValue_Hookload != null && rotating_In_Hookload != null) {
			// Same derivation as the pickup block but against the rotating-in snapshot: a
			// reference hookload of 200.0 and a rotating-in hookload of 188.0 give 12.0.
			slackoff_Rotary_Drag_Hookload = Math
					.abs(rotaryReferenceValue_Hookload.doubleValue() - rotating_In_Hookload.doubleValue());
		}

		if (rotaryReferenceValue_Tension != null && rotating_In_Tension != null) {
			slackoff_Rotary_Drag_Tension = Math
					.abs(rotaryReferenceValue_Tension.doubleValue() - rotating_In_Tension.doubleValue());
		}

		// Each slackoff field depends only on the reference and the rotating-in value, so a
		// missing rotating-out reading never affects it.
		if (rotaryReferenceValue_Tension_surface_sub != null && rotating_In_Tension_surface_sub != null) {
			slackoff_Rotary_Drag_Tension_surface_sub = Math.abs(
					rotaryReferenceValue_Tension_surface_sub.doubleValue() - rotating_In_Tension_surface_sub.doubleValue());
		}

		// As in the pickup torque and pressure blocks, the rotating-minus-reference order has no
		// effect once Math.abs is applied.
		if (rotaryReferenceValue_Torque_surface_sub != null && rotating_In_Torque_surface_sub != null) {
			slackoff_Rotary_Torque_surface_sub =  Math.abs(
					 rotating_In_Torque_surface_sub.doubleValue()- rotaryReferenceValue_Torque_surface_sub.doubleValue());
		}
				
		if (rotaryReferenceValue_Torque != null && rotating_In_Torque != null) {
			slackoff_Rotary_Torque = Math
					.abs(rotating_In_Torque.doubleValue()- rotaryReferenceValue_Torque.doubleValue());

		}

		if (rotaryReferenceValue_Pressure != null && rotating_In_Pressure != null) {
			slackoff_Rotary_DeltaP = Math.abs(rotating_In_Pressure.doubleValue()
					- rotaryReferenceValue_Pressure.doubleValue());
		}

		// A new map is built on each call, so the caller gets its own map and later process calls
		// do not alter it. ConcurrentHashMap rejects null keys and values, so every getName() used
		// by the helpers must return a non-null name.
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// The three maps are merged in this order. If two groups ever produced the same key, the
		// later putAll would overwrite the earlier entry, so slackoff wins over pickup and pickup
		// wins over reference.
		dataPayloads.putAll(processRotaryReferenceVariable(timestamp, freq));
		dataPayloads.putAll(processPickupRotaryVariable(timestamp, freq));
		dataPayloads.putAll(processSlackoffRotaryVariable(timestamp, freq));

		// When every reading is null, an empty map is returned, not null; the timestamp entries
		// cannot appear on their own because each requires a non-empty group map.
		return dataPayloads;

	}
	
	/**
	 * Emits each non-null reference reading under its TRIP_..._SwR name, with the value formatted
	 * by String.valueOf. For example, 200.0 becomes "200.0", and very large or very small values
	 * use exponent form such as "1.0E7". The timestamp argument is each payload's own time, while
	 * the stored reference timestamp is sent as a separate value at the end.
	 */
	private Map<String, DataPayload> processRotaryReferenceVariable(long timestamp, double freq) {

		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// Each block here follows one pattern: skip on null, otherwise use the same constant's
		// getName() as both map key and payload name. The last five constructor arguments are the
		// same for every payload in this class.
		if (rotaryReferenceValue_Hookload != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_HL_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotaryReferenceValue_Tension != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Tension), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotaryReferenceValue_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Torque != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Torque), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotaryReferenceValue_Pressure != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Pressure), "A", "UNITLESS",
							freq, true, true));
		}

		// Hole depth, bit depth and RPM take part in no difference; they are only passed through
		// as raw values.
		if (rotaryReferenceValue_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DVER_SwR.getName(),
							String.valueOf(rotaryReferenceValue_HoleDepth), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotaryReferenceValue_BitDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DBTM_SwR.getName(),
							String.valueOf(rotaryReferenceValue_BitDepth), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotaryReferenceValue_RPM != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_SwR.getName(),
							String.valueOf(rotaryReferenceValue_RPM), "A", "UNITLESS",
							freq, true, true));
		}
		
		// This check must stay after all the puts above. isEmpty ties the timestamp to at least
		// one reference reading being present, and the > 0 test skips the default 0 left when
		// setStationary was never called or was given 0 or less.
		if(!dataPayloads.isEmpty() && rotaryReferenceValue_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Rotary_Reference_Timestamp.getName(),
							String.valueOf(rotaryReferenceValue_Timestamp), "A", "UNITLESS",
							freq, true, true));
		}
		

		return dataPayloads;
	}

	/**
	 * Builds the pickup group: first the six derived differences under the TRIP_PURD names, then
	 * the raw rotating-out readings under the TRIP_..._BR names. Each difference needs its
	 * rotating-out reading, so within one process call a non-null difference always comes with its
	 * raw value in the same map.
	 */
	private Map<String, DataPayload> processPickupRotaryVariable(long timestamp, double freq) {

		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// Reads the derived fields that process set just before calling this method; it is
		// private, so process is its only caller here.
		if (pickup_Rotary_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrHL.getName(),
							String.valueOf(pickup_Rotary_Drag_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (pickup_Rotary_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrTn.getName(),
							String.valueOf(pickup_Rotary_Drag_Tension), "A", "UNITLESS",
							freq, true, true));
		}

		if (pickup_Rotary_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDrTnSS.getName(),
							String.valueOf(pickup_Rotary_Drag_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (pickup_Rotary_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTqSS.getName(),
							String.valueOf(pickup_Rotary_Torque_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (pickup_Rotary_Torque != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaTq.getName(),
							String.valueOf(pickup_Rotary_Torque), "A", "UNITLESS",
							freq, true, true));
		}

		if (pickup_Rotary_DeltaP != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_PURDeltaP.getName(),
							String.valueOf(pickup_Rotary_DeltaP), "A", "UNITLESS",
							freq, true, true));
		}

		// From here the raw rotating-out values are emitted whether or not a reference exists. A
		// snapshot with no reference still produces these entries and the timestamp.
		if (rotating_Out_Hookload != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_HL_BR.getName(),
							String.valueOf(rotating_Out_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_Tension != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_BR.getName(),
							String.valueOf(rotating_Out_Tension), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_BR.getName(),
							String.valueOf(rotating_Out_Tension_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_BR.getName(),
							String.valueOf(rotating_Out_Torque_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_Torque != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_BR.getName(),
							String.valueOf(rotating_Out_Torque), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotating_Out_Pressure != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_BR.getName(),
							String.valueOf(rotating_Out_Pressure), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DVER_BR.getName(),
							String.valueOf(rotating_Out_HoleDepth), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_Out_BitDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DBTM_BR.getName(),
							String.valueOf(rotating_Out_BitDepth), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotating_Out_RPM != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_BR.getName(),
							String.valueOf(rotating_Out_RPM), "A", "UNITLESS",
							freq, true, true));
		}
		// This test runs after every put, so the map is non-empty whenever any rotating-out
		// reading or pickup difference is present. The timestamp still needs a positive value
		// stored through setRotatingOut.
		if(!dataPayloads.isEmpty() && rotating_Out_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_BR_Timestamp.getName(),
							String.valueOf(rotating_Out_Timestamp), "A", "UNITLESS",
							freq, true, true));
		}

		return dataPayloads;
	}

	/**
	 * Mirror of processPickupRotaryVariable for the slackoff group: derived differences under the
	 * TRIP_SORD names, then the rotating-in readings under the TRIP_..._FR names, and the
	 * TRIP_FR_Timestamp entry last.
	 */
	private Map<String, DataPayload> processSlackoffRotaryVariable(long timestamp, double freq) {

		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// A difference of exactly 0.0, when both inputs are equal, is still emitted as "0.0"; only
		// null suppresses an entry.
		if (slackoff_Rotary_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrHL.getName(),
							String.valueOf(slackoff_Rotary_Drag_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (slackoff_Rotary_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrTn.getName(),
							String.valueOf(slackoff_Rotary_Drag_Tension), "A", "UNITLESS",
							freq, true, true));
		}

		if (slackoff_Rotary_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDrTnSS.getName(),
							String.valueOf(slackoff_Rotary_Drag_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (slackoff_Rotary_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTqSS.getName(),
							String.valueOf(slackoff_Rotary_Torque_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (slackoff_Rotary_Torque != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaTq.getName(),
							String.valueOf(slackoff_Rotary_Torque), "A", "UNITLESS",
							freq, true, true));
		}

		if (slackoff_Rotary_DeltaP != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SORDeltaP.getName(),
							String.valueOf(slackoff_Rotary_DeltaP), "A", "UNITLESS",
							freq, true, true));
		}

		// Rotating-in readings are emitted regardless of whether a reference exists, as in the
		// pickup group.
		if (rotating_In_Hookload != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_HL_FR.getName(),
							String.valueOf(rotating_In_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_Tension != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tn_FR.getName(),
							String.valueOf(rotating_In_Tension), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TnSS_FR.getName(),
							String.valueOf(rotating_In_Tension_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_TqSS_FR.getName(),
							String.valueOf(rotating_In_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotating_In_Torque != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_Tq_FR.getName(),
							String.valueOf(rotating_In_Torque), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotating_In_Pressure != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_SPP_FR.getName(),
							String.valueOf(rotating_In_Pressure), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DVER_FR.getName(),
							String.valueOf(rotating_In_HoleDepth), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_BitDepth != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_DBTM_FR.getName(),
							String.valueOf(rotating_In_BitDepth), "A", "UNITLESS",
							freq, true, true));
		}

		if (rotating_In_RPM != null) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_RPM_FR.getName(),
							String.valueOf(rotating_In_RPM), "A", "UNITLESS",
							freq, true, true));
		}
		
		// Applies the same positive-and-non-empty rule as the other two groups to the timestamp
		// passed to setRotatingIn.
		if(!dataPayloads.isEmpty() && rotating_In_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestTripRotaryVariables.TRIP_FR_Timestamp.getName(),
							String.valueOf(rotating_In_Timestamp), "A", "UNITLESS",
							freq, true, true));
		}

		// Merged into the result last in process, so its keys take precedence on any collision.
		return dataPayloads;
	}

}
