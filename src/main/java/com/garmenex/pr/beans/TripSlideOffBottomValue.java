/*
 * Turns three snapshots of rig readings into named output values: a trip-out snapshot, a trip-in
 * snapshot and a stationary slide reference. Callers fill the snapshots through setTripOut,
 * setTripIn and setStationary, then call process. process first derives absolute differences
 * between the reference and each trip snapshot into instance fields. It then merges three maps of
 * DataPayload objects keyed by names from BCFrictionTestTripSlideVariables. Every value is carried
 * in instance fields shared by all methods, so the setters must run before process for their
 * readings to count, and a null reading simply leaves its entries out of the result.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestTripSlideVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one reference snapshot and two trip snapshots plus the values derived from them; nothing
 * here is synchronized, so callers that share an instance across threads must order setter and
 * process calls themselves.
 */
public class TripSlideOffBottomValue {
		
		/**
		 * Trip-out snapshot, written only by setTripOut; null means no reading was supplied, and a
		 * timestamp of 0 means unset, which suppresses the trip-out timestamp entry in
		 * processPickupSlideVariable.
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
		private long trip_Out_Timestamp = 0;
		
		/**
		 * Trip-in snapshot, written only by setTripIn, with the same null and zero conventions as
		 * the trip-out block; processSlackoffSlideVariable reads it.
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
		private long trip_In_Timestamp = 0;
		
		/**
		 * Stationary reference snapshot, written only by setStationary; process compares it
		 * against both trip snapshots, so a null reading here blocks the matching derived value on
		 * both the pickup and the slackoff side.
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
		private long slideReferenceValue_Timestamp = 0;

		/**
		 * Pickup values derived in process from the reference and trip-out snapshots; only
		 * hookload, tension, torque and pressure have derived values, because depth and RPM
		 * readings are reported but never differenced. Nothing resets these fields, so once
		 * computed a value stays and is re-emitted even after a later setter nulls one of its
		 * inputs.
		 */
		private Double pickup_Slide_Drag_Hookload = null;
		private Double pickup_Slide_Drag_Tension = null;
		private Double pickup_Slide_Drag_Tension_surface_sub = null;
		private Double pickup_Slide_Torque_surface_sub = null;
		private Double pickup_Slide_Torque = null;
		private Double pickup_Slide_DeltaP = null;
		
		/**
		 * Slackoff values derived in process from the reference and trip-in snapshots, kept under
		 * the same rule as the pickup block: only a fresh computation overwrites them.
		 */
		private Double slackoff_Slide_Drag_Hookload = null;
		private Double slackoff_Slide_Drag_Tension = null;
		private Double slackoff_Slide_Drag_Tension_surface_sub = null;
		private Double slackoff_Slide_Torque_surface_sub = null;
		private Double slackoff_Slide_Torque = null;
		private Double slackoff_Slide_DeltaP = null;
		
		/**
		 * Replaces all ten trip-out values in one call, so a reading passed as null is dropped
		 * from later output rather than kept from an earlier call. The parameter order starts with
		 * hole depth and bit depth, unlike the field order, so positional callers must follow the
		 * signature.
		 */
		public void setTripOut(
				Double trip_Out_HoleDepth, Double trip_Out_BitDepth, Double trip_Out_Hookload,
				Double trip_Out_Tension, Double trip_Out_Tension_surface_sub,
				Double trip_Out_Torque_surface_sub, Double trip_Out_Torque,
				Double trip_Out_Pressure, Double trip_Out_RPM, long trip_Out_Timestamp
				) {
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
		 * Mirror of setTripOut for the trip-in snapshot, with the same whole-snapshot replacement
		 * and the same depth-first parameter order.
		 */
		public void setTripIn(
			Double trip_In_HoleDepth, Double trip_In_BitDepth, Double trip_In_Hookload,
			Double trip_In_Tension, Double trip_In_Tension_surface_sub,
			Double trip_In_Torque_surface_sub, Double trip_In_Torque,
			Double trip_In_Pressure, Double trip_In_RPM, long trip_In_Timestamp
			) {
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
		 * Stores the stationary reference snapshot that both derived families subtract from;
		 * replacing it changes the pickup and slackoff results on the next process call.
		 */
		public void setStationary(
				Double slideReferenceValue_HoleDepth, Double slideReferenceValue_BitDepth, Double slideReferenceValue_Hookload,
				Double slideReferenceValue_Tension, Double slideReferenceValue_Tension_surface_sub,
				Double slideReferenceValue_Torque_surface_sub, Double slideReferenceValue_Torque,
				Double slideReferenceValue_Pressure, Double slideReferenceValue_RPM, long slideReferenceValue_Timestamp
				) {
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

		
		/**
		 * Recomputes each derived value whose two inputs are both non-null, then builds the result
		 * from the three helper maps. For example, a reference hookload of 150.0 with a trip-out
		 * hookload of 162.5 gives a pickup drag of 12.5, and a trip-in hookload of 141.0 gives a
		 * slackoff drag of 9.0. Because Math.abs is applied, the two subtraction orders written in
		 * the comments yield the same number. The timestamp and freq arguments are passed
		 * unchanged to every payload.
		 */
		public Map<String, DataPayload> process(long timestamp, double freq) {
			//Pickup_Slide_Drag_XX = abs(SlideReferenceValue_XX - TRIP_XX_PO)
			if(slideReferenceValue_Hookload != null && trip_Out_Hookload != null) pickup_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - trip_Out_Hookload);
			if(slideReferenceValue_Tension != null && trip_Out_Tension != null) pickup_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - trip_Out_Tension); 
			if(slideReferenceValue_Tension_surface_sub != null && trip_Out_Tension_surface_sub != null) pickup_Slide_Drag_Tension_surface_sub  = Math.abs(slideReferenceValue_Tension_surface_sub - trip_Out_Tension_surface_sub); 
			//Pickup_Slide_DeltaXX = abs(TRIP_XX_PO - SlideReferenceValue_XX)
			if(slideReferenceValue_Torque_surface_sub != null && trip_Out_Torque_surface_sub != null) pickup_Slide_Torque_surface_sub= Math.abs(trip_Out_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
			if(slideReferenceValue_Torque != null && trip_Out_Torque != null) pickup_Slide_Torque = Math.abs(trip_Out_Torque - slideReferenceValue_Torque);
			if(slideReferenceValue_Pressure != null && trip_Out_Pressure != null) pickup_Slide_DeltaP = Math.abs(trip_Out_Pressure - slideReferenceValue_Pressure);
			//Slackoff_Slide_Drag_XX = abs(SlideReferenceValue_XX - TRIP_XX_PI)
			if(slideReferenceValue_Hookload != null && trip_In_Hookload != null) slackoff_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - trip_In_Hookload);
			if(slideReferenceValue_Tension != null && trip_In_Tension != null) slackoff_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - trip_In_Tension); 
			if(slideReferenceValue_Tension_surface_sub != null && trip_In_Tension_surface_sub != null) slackoff_Slide_Drag_Tension_surface_sub = Math.abs(slideReferenceValue_Tension_surface_sub - trip_In_Tension_surface_sub);
			//Slackoff_Slide_DeltaXX = abs(TRIP_XX_PI - SlideReferenceValue_XX)
			if(slideReferenceValue_Torque_surface_sub != null && trip_In_Torque_surface_sub != null) slackoff_Slide_Torque_surface_sub = Math.abs(trip_In_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
			if(slideReferenceValue_Torque != null && trip_In_Torque != null) slackoff_Slide_Torque = Math.abs(trip_In_Torque - slideReferenceValue_Torque);
			if(slideReferenceValue_Pressure != null && trip_In_Pressure != null) slackoff_Slide_DeltaP = Math.abs(trip_In_Pressure - slideReferenceValue_Pressure);

			// The three maps are merged in a fixed order, so if two variable constants ever
			// returned the same name, the entry from the later map would replace the earlier one.
			Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
			dataPayloads.putAll(processSlideReferenceVariable(timestamp, freq));
			dataPayloads.putAll(processPickupSlideVariable(timestamp, freq));
			dataPayloads.putAll(processSlackoffSlideVariable(timestamp, freq));

			return dataPayloads;	
		}

	/**
	 * Emits one payload for each non-null reference reading, keyed by the constant's name, with
	 * the caller's timestamp and freq. The value is turned into text with String.valueOf, so 150.0
	 * becomes "150.0". The remaining constructor arguments are the same literals for every payload
	 * in this class.
	 */
	private Map<String, DataPayload> processSlideReferenceVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
		
		// Each line pairs one reference field with its own constant, and that constant's name is
		// used both as the map key and as the payload's name, so adding a reading means adding a
		// field, a setter parameter and a line of this form.
		if(slideReferenceValue_Hookload != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_SwoR.getName(), String.valueOf(slideReferenceValue_Hookload), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_Tension != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_SwoR.getName(), String.valueOf(slideReferenceValue_Tension), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_Tension_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_SwoR.getName(), String.valueOf(slideReferenceValue_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_Torque_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_SwoR.getName(), String.valueOf(slideReferenceValue_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_Torque != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_SwoR.getName(), String.valueOf(slideReferenceValue_Torque), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_Pressure != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_SwoR.getName(), String.valueOf(slideReferenceValue_Pressure), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_HoleDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_SwoR.getName(), String.valueOf(slideReferenceValue_HoleDepth), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_BitDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_SwoR.getName(), String.valueOf(slideReferenceValue_BitDepth), "A", "UNITLESS", freq, true, true));
		if(slideReferenceValue_RPM != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_SwoR.getName(), String.valueOf(slideReferenceValue_RPM), "A", "UNITLESS", freq, true, true));
		// The reference timestamp is emitted only when at least one reading was emitted above and
		// the stored timestamp is positive. A snapshot left at the default 0 therefore adds no
		// timestamp entry, and neither does a snapshot whose readings are all null. The payload's
		// own timestamp is still the process argument; the snapshot time travels only in the value
		// string.
		if(!dataPayloads.isEmpty() && slideReferenceValue_Timestamp > 0) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Slide_Reference_Timestamp.getName(), String.valueOf(slideReferenceValue_Timestamp), "A", "UNITLESS", freq, true, true));
		
		return dataPayloads;
	}
	
	/**
	 * Builds the pickup side: derived pickup values first, then the raw trip-out readings, each
	 * added only when non-null, in the same payload form as the reference map.
	 */
	private Map<String, DataPayload> processPickupSlideVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// Derived entries come from fields that process has just recomputed, or that were kept
		// from an earlier call when an input is now null.
		if(pickup_Slide_Drag_Hookload != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrHL.getName(), String.valueOf(pickup_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
		if(pickup_Slide_Drag_Tension != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrTn.getName(), String.valueOf(pickup_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
		if(pickup_Slide_Drag_Tension_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDrTnSS.getName(), String.valueOf(pickup_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		if(pickup_Slide_Torque_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTqSS.getName(), String.valueOf(pickup_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		if(pickup_Slide_Torque != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaTq.getName(), String.valueOf(pickup_Slide_Torque), "A", "UNITLESS", freq, true, true));
		if(pickup_Slide_DeltaP != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PUSDeltaP.getName(), String.valueOf(pickup_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
		// Raw trip-out readings are reported regardless of the reference snapshot, so a trip-out
		// reading with no matching reference still appears, only without its derived drag or
		// delta.
		if(trip_Out_Hookload != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_PO.getName(), String.valueOf(trip_Out_Hookload), "A", "UNITLESS", freq, true, true));
		if(trip_Out_Tension != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_PO.getName(), String.valueOf(trip_Out_Tension), "A", "UNITLESS", freq, true, true));
		if(trip_Out_Tension_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_PO.getName(), String.valueOf(trip_Out_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		if(trip_Out_Torque_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_PO.getName(), String.valueOf(trip_Out_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		if(trip_Out_Torque != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_PO.getName(), String.valueOf(trip_Out_Torque), "A", "UNITLESS", freq, true, true));
		if(trip_Out_Pressure != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_PO.getName(), String.valueOf(trip_Out_Pressure), "A", "UNITLESS", freq, true, true));
		if(trip_Out_HoleDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_PO.getName(), String.valueOf(trip_Out_HoleDepth), "A", "UNITLESS", freq, true, true));
		if(trip_Out_BitDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_PO.getName(), String.valueOf(trip_Out_BitDepth), "A", "UNITLESS", freq, true, true));
		if(trip_Out_RPM != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_PO.getName(), String.valueOf(trip_Out_RPM), "A", "UNITLESS", freq, true, true));
		// The isEmpty check counts derived entries too, so a trip-out timestamp can be emitted
		// when only kept derived values remain; a timestamp of 0 never produces an entry.
		if(!dataPayloads.isEmpty() && trip_Out_Timestamp > 0) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PO_Timestamp.getName(), String.valueOf(trip_Out_Timestamp), "A", "UNITLESS", freq, true, true));		
		
		return dataPayloads;
	}
	
	/**
	 * Mirror of processPickupSlideVariable for the trip-in snapshot, using the slackoff constants
	 * and the slackoff derived fields.
	 */
	private Map<String, DataPayload> processSlackoffSlideVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// As on the pickup side, these derived fields may hold values from an earlier process call
		// when one of their inputs has since been set to null.
		if(slackoff_Slide_Drag_Hookload != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrHL.getName(), String.valueOf(slackoff_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
		if(slackoff_Slide_Drag_Tension != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrTn.getName(), String.valueOf(slackoff_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
		if(slackoff_Slide_Drag_Tension_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDrTnSS.getName(), String.valueOf(slackoff_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		if(slackoff_Slide_Torque_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTqSS.getName(), String.valueOf(slackoff_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		if(slackoff_Slide_Torque != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaTq.getName(), String.valueOf(slackoff_Slide_Torque), "A", "UNITLESS", freq, true, true));
		if(slackoff_Slide_DeltaP != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SOSDeltaP.getName(), String.valueOf(slackoff_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
		// Raw trip-in readings are emitted independently of the reference snapshot, so they appear
		// even when no slackoff value could be derived.
		if(trip_In_Hookload != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_HL_PI.getName(), String.valueOf(trip_In_Hookload), "A", "UNITLESS", freq, true, true));
		if(trip_In_Tension != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tn_PI.getName(), String.valueOf(trip_In_Tension), "A", "UNITLESS", freq, true, true));
		if(trip_In_Tension_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TnSS_PI.getName(), String.valueOf(trip_In_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		if(trip_In_Torque_surface_sub != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_TqSS_PI.getName(), String.valueOf(trip_In_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		if(trip_In_Torque != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_Tq_PI.getName(), String.valueOf(trip_In_Torque), "A", "UNITLESS", freq, true, true));
		if(trip_In_Pressure != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_SPP_PI.getName(), String.valueOf(trip_In_Pressure), "A", "UNITLESS", freq, true, true));
		if(trip_In_HoleDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DVER_PI.getName(), String.valueOf(trip_In_HoleDepth), "A", "UNITLESS", freq, true, true));
		if(trip_In_BitDepth != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_DBTM_PI.getName(), String.valueOf(trip_In_BitDepth), "A", "UNITLESS", freq, true, true));
		if(trip_In_RPM != null) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_RPM_PI.getName(), String.valueOf(trip_In_RPM), "A", "UNITLESS", freq, true, true));
		// The trip-in timestamp follows the same rule as the other two timestamps: it needs a
		// non-empty map and a positive stored value, and it carries the snapshot time as text.
		if(!dataPayloads.isEmpty() && trip_In_Timestamp > 0) dataPayloads.put(BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestTripSlideVariables.TRIP_PI_Timestamp.getName(), String.valueOf(trip_In_Timestamp), "A", "UNITLESS", freq, true, true));	
		
		return dataPayloads;
	}

}
