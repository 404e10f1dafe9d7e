/*
 * Stores the latest readings from three rotary phases (a stationary reference, back reaming and
 * forward reaming) and turns them into DataPayload maps keyed by variable name. Each setter
 * overwrites one phase's nine readings and its timestamp. process then rebuilds six pickup deltas
 * (reference against back reaming) and six slackoff deltas (reference against forward reaming) as
 * absolute differences. It merges the maps from three helpers, one per phase; each holds that
 * phase's raw readings, any deltas and a timestamp entry. Readings persist across process calls,
 * so calling it again without a setter re-emits the same values under whatever endTimestamp is
 * passed.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestRotaryVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fields form five groups. Only the three phase groups come from callers. The pickup and
 * slackoff groups are derived and are rewritten by every process call.
 */
public class RotaryOffBottomValue {
	/** Back reaming variables **/
	private Double back_Reaming_HoleDepth = null;
	private Double back_Reaming_BitDepth = null;
	private Double back_Reaming_Hookload = null;
	private Double back_Reaming_Tension = null;
	private Double back_Reaming_Tension_surface_sub = null;
	private Double back_Reaming_Torque_surface_sub = null;
	private Double back_Reaming_Torque = null;
	private Double back_Reaming_Pressure = null;
	private Double back_Reaming_RPM = null;
	/**
	 * This is a primitive long, so it stays 0 until setBackReaming runs.
	 * processPickupRotaryVariable emits it only when it is greater than 0, so an unset, zero or
	 * negative timestamp is never sent.
	 */
	private long back_Reaming_Timestamp;

	/** Forward reaming variables **/
	private Double forward_Reaming_HoleDepth = null;
	private Double forward_Reaming_BitDepth = null;
	private Double forward_Reaming_Hookload = null;
	private Double forward_Reaming_Tension = null;
	private Double forward_Reaming_Tension_surface_sub = null;
	private Double forward_Reaming_Torque_surface_sub = null;
	private Double forward_Reaming_Torque = null;
	private Double forward_Reaming_Pressure = null;
	private Double forward_Reaming_RPM = null;
	/**
	 * Follows the same 0 default and greater-than-0 rule as the back reaming timestamp; the check
	 * runs in processSlackoffRotaryVariable.
	 */
	private long forward_Reaming_Timestamp;

	
	/** Rotary reference variables **/
	private Double rotaryReferenceValue_HoleDepth = null;
	private Double rotaryReferenceValue_BitDepth = null;
	private Double rotaryReferenceValue_Hookload = null;
	private Double rotaryReferenceValue_Tension = null;
	private Double rotaryReferenceValue_Tension_surface_sub = null;
	private Double rotaryReferenceValue_Torque_surface_sub = null;
	private Double rotaryReferenceValue_Torque = null;
	private Double rotaryReferenceValue_Pressure = null;
	private Double rotaryReferenceValue_RPM = null;
	/**
	 * Starts at 0. processRotaryReferenceVariable emits it only when it is positive and at least
	 * one reference reading is present.
	 */
	private long rotaryReferenceValue_Timestamp;
	
	/** Rotary pickup variables **/
	private Double pickup_Rotary_Drag_Hookload = null;
	/**
	 * Only process writes these. Each call first sets them to null, then computes each one whose
	 * two readings are both non-null.
	 */
	private Double pickup_Rotary_Drag_Tension = null;
	private Double pickup_Rotary_Drag_Tension_surface_sub = null;
	private Double pickup_Rotary_Torque_surface_sub = null;
	private Double pickup_Rotary_Torque = null;
	private Double pickup_Rotary_DeltaP = null;
	
	/** Rotary slackoff variables **/
	private Double slackoff_Rotary_Drag_Hookload = null;
	/**
	 * Follows the same lifecycle as the pickup deltas but is built from the forward reaming
	 * readings. Neither group has a delta for hole depth, bit depth or RPM.
	 */
	private Double slackoff_Rotary_Drag_Tension = null;
	private Double slackoff_Rotary_Drag_Tension_surface_sub = null;
	private Double slackoff_Rotary_Torque_surface_sub = null;
	private Double slackoff_Rotary_Torque = null;
	private Double slackoff_Rotary_DeltaP = null;
	
	
	/**
	 * Replaces all nine back reaming readings at once, nulls included. A null reading drops its
	 * own payload, and it drops the matching pickup delta at the next process call.
	 */
	public void setBackReaming(Double back_Reaming_HoleDepth,Double back_Reaming_BitDepth,
			Double back_Reaming_Hookload, Double back_Reaming_Tension,
			Double back_Reaming_Tension_surface_sub, Double back_Reaming_Torque_surface_sub,
			Double back_Reaming_Torque, Double back_Reaming_Pressure, Double back_Reaming_RPM, long timestamp) {
		this.back_Reaming_HoleDepth = back_Reaming_HoleDepth;
		this.back_Reaming_BitDepth = back_Reaming_BitDepth;
		this.back_Reaming_Hookload = back_Reaming_Hookload;
		this.back_Reaming_Tension = back_Reaming_Tension;
		this.back_Reaming_Tension_surface_sub = back_Reaming_Tension_surface_sub;
		this.back_Reaming_Torque_surface_sub = back_Reaming_Torque_surface_sub;
		this.back_Reaming_Torque = back_Reaming_Torque;
		this.back_Reaming_Pressure = back_Reaming_Pressure;
		this.back_Reaming_RPM = back_Reaming_RPM;
		this.back_Reaming_Timestamp = timestamp;
	}
	
	
	/**
	 * Works like setBackReaming: every forward reaming field and the timestamp are overwritten,
	 * nulls included. A null reading removes its raw payload and its slackoff delta at the next
	 * process call.
	 */
	public void setForwardReaming(Double forward_Reaming_HoleDepth,Double forward_Reaming_BitDepth,
			Double forward_Reaming_Hookload, Double forward_Reaming_Tension,
			Double forward_Reaming_Tension_surface_sub, Double forward_Reaming_Torque_surface_sub,
			Double forward_Reaming_Torque, Double forward_Reaming_Pressure, Double forward_Reaming_RPM, long timestamp) {
		this.forward_Reaming_HoleDepth = forward_Reaming_HoleDepth;
		this.forward_Reaming_BitDepth = forward_Reaming_BitDepth;
		this.forward_Reaming_Hookload = forward_Reaming_Hookload;
		this.forward_Reaming_Tension = forward_Reaming_Tension;
		this.forward_Reaming_Tension_surface_sub = forward_Reaming_Tension_surface_sub;
		this.forward_Reaming_Torque_surface_sub = forward_Reaming_Torque_surface_sub;
		this.forward_Reaming_Torque = forward_Reaming_Torque;
		this.forward_Reaming_Pressure = forward_Reaming_Pressure;
		this.forward_Reaming_RPM = forward_Reaming_RPM;
		this.forward_Reaming_Timestamp = timestamp;
	}
	
	
	/**
	 * Replaces the reference baseline in one call. Both delta groups depend on it, so the next
	 * process call yields different pickup and slackoff results even if no reaming setter has run.
	 */
	public void setStationary(Double rotaryReferenceValue_HoleDepth,Double rotaryReferenceValue_BitDepth,
			Double rotaryReferenceValue_Hookload, Double rotaryReferenceValue_Tension,
			Double rotaryReferenceValue_Tension_surface_sub, Double rotaryReferenceValue_Torque_surface_sub,
			Double rotaryReferenceValue_Torque, Double rotaryReferenceValue_Pressure, Double rotary_Reference_RPM, long timestamp) {
		this.rotaryReferenceValue_HoleDepth = rotaryReferenceValue_HoleDepth;
		this.rotaryReferenceValue_BitDepth = rotaryReferenceValue_BitDepth;
		this.rotaryReferenceValue_Hookload = rotaryReferenceValue_Hookload;
		this.rotaryReferenceValue_Tension = rotaryReferenceValue_Tension;
		this.rotaryReferenceValue_Tension_surface_sub = rotaryReferenceValue_Tension_surface_sub;
		this.rotaryReferenceValue_Torque_surface_sub = rotaryReferenceValue_Torque_surface_sub;
		this.rotaryReferenceValue_Torque = rotaryReferenceValue_Torque;
		this.rotaryReferenceValue_Pressure = rotaryReferenceValue_Pressure;
		this.rotaryReferenceValue_RPM = rotary_Reference_RPM;
		this.rotaryReferenceValue_Timestamp = timestamp;
	}
	
	/**
	 * Returns a fresh map of every available payload, and endTimestamp and resampleFrequency go
	 * unchanged into each DataPayload. Calling it before any setter yields an empty map, because
	 * all readings start null and a timestamp is only emitted alongside a reading.
	 */
	public Map<String,DataPayload> process(long endTimestamp,double resampleFrequency) {
		// Clearing first stops a delta from an earlier call surviving after one of its inputs has
		// been set to null.
		this.pickup_Rotary_Drag_Hookload = null;
		this.pickup_Rotary_Drag_Tension = null;
		this.pickup_Rotary_Drag_Tension_surface_sub = null;
		this.pickup_Rotary_Torque_surface_sub = null;
		this.pickup_Rotary_Torque = null;
		this.pickup_Rotary_DeltaP = null;
		this.slackoff_Rotary_Drag_Hookload = null;
		this.slackoff_Rotary_Drag_Tension = null;
		this.slackoff_Rotary_Drag_Tension_surface_sub = null;
		this.slackoff_Rotary_Torque_surface_sub = null;
		this.slackoff_Rotary_Torque = null;
		this.slackoff_Rotary_DeltaP = null;
		
		// Example: a reference hookload of 120.0 and a back reaming hookload of 135.5 give a
		// pickup delta of 15.5. Swapping the two inputs also gives 15.5, because Math.abs drops
		// the sign.
		if(this.rotaryReferenceValue_Hookload != null && this.back_Reaming_Hookload != null ) {
			this.pickup_Rotary_Drag_Hookload = Math.abs(this.rotaryReferenceValue_Hookload - this.back_Reaming_Hookload);
		}
		
		if(this.rotaryReferenceValue_Tension != null && this.back_Reaming_Tension != null ) {
			this.pickup_Rotary_Drag_Tension = Math.abs(this.rotaryReferenceValue_Tension - this.back_Reaming_Tension);
		}
		if(this.rotaryReferenceValue_Tension_surface_sub != null && this.back_Reaming_Tension_surface_sub != null ) {
			this.pickup_Rotary_Drag_Tension_surface_sub = Math.abs(this.rotaryReferenceValue_Tension_surface_sub - this.back_Reaming_Tension_surface_sub);
		}
		if(this.rotaryReferenceValue_Torque_surface_sub != null && this.back_Reaming_Torque_surface_sub != null ) {
			// Torque and pressure subtract in the opposite order from hookload and tension, which
			// changes nothing because of Math.abs. A NaN reading is non-null, so it passes this
			// check and yields a NaN delta, which is sent as "NaN".
			this.pickup_Rotary_Torque_surface_sub = Math.abs(this.back_Reaming_Torque_surface_sub - this.rotaryReferenceValue_Torque_surface_sub);
		}
		if(this.rotaryReferenceValue_Torque != null && this.back_Reaming_Torque != null ) {
			this.pickup_Rotary_Torque = Math.abs(this.back_Reaming_Torque - this.rotaryReferenceValue_Torque);
		}		
		if(this.rotaryReferenceValue_Pressure != null && this.back_Reaming_Pressure != null ) {
			this.pickup_Rotary_DeltaP = Math.abs(this.back_Reaming_Pressure - this.rotaryReferenceValue_Pressure);
		}
		
		// Slackoff mirrors pickup, with forward reaming as the second input. For example, a
		// reference of 120.0 and a forward reaming value of 110.0 give 10.0.
		if(this.rotaryReferenceValue_Hookload != null && this.forward_Reaming_Hookload != null ) {
			this.slackoff_Rotary_Drag_Hookload = Math.abs(this.rotaryReferenceValue_Hookload - this.forward_Reaming_Hookload);
		}
		
		if(this.rotaryReferenceValue_Tension != null && this.forward_Reaming_Tension != null ) {
			this.slackoff_Rotary_Drag_Tension = Math.abs(this.rotaryReferenceValue_Tension - this.forward_Reaming_Tension);
		}
		if(this.rotaryReferenceValue_Tension_surface_sub != null && this.forward_Reaming_Tension_surface_sub != null ) {
			this.slackoff_Rotary_Drag_Tension_surface_sub = Math.abs(this.rotaryReferenceValue_Tension_surface_sub - this.forward_Reaming_Tension_surface_sub);
		}
		if(this.rotaryReferenceValue_Torque_surface_sub != null && this.forward_Reaming_Torque_surface_sub != null ) {
			this.slackoff_Rotary_Torque_surface_sub = Math.abs(this.forward_Reaming_Torque_surface_sub - this.rotaryReferenceValue_Torque_surface_sub);
		}
		if(this.rotaryReferenceValue_Torque != null && this.forward_Reaming_Torque != null ) {
			this.slackoff_Rotary_Torque = Math.abs(this.forward_Reaming_Torque - this.rotaryReferenceValue_Torque);
		}
		if(this.rotaryReferenceValue_Pressure != null && this.forward_Reaming_Pressure != null ) {
			this.slackoff_Rotary_DeltaP = Math.abs(this.forward_Reaming_Pressure - this.rotaryReferenceValue_Pressure);
		}
		
		// The deltas above must exist before these helpers run, because the pickup and slackoff
		// helpers read the delta fields directly and do no computing of their own.
		Map<String,DataPayload> dataPayloads = new ConcurrentHashMap<>();
		// putAll keeps the later entry when keys match, so a name shared between helpers would end
		// up holding the pickup or slackoff payload. ConcurrentHashMap also gives the merged map
		// no iteration order.
		dataPayloads.putAll(processRotaryReferenceVariable(endTimestamp, resampleFrequency));
		dataPayloads.putAll(processPickupRotaryVariable(endTimestamp, resampleFrequency));
		dataPayloads.putAll(processSlackoffRotaryVariable(endTimestamp, resampleFrequency));
		
		return dataPayloads;
	}

	/**
	 * Builds payloads from raw reference readings only. There are no reference deltas, so before
	 * the timestamp step this map is empty exactly when all nine reference readings are null.
	 */
	private Map<String, DataPayload> processRotaryReferenceVariable(long endTimestamp, double resampleFrequency) {
		Map<String,DataPayload> dataPayloads = new ConcurrentHashMap<>();

		// String.valueOf on a Double renders 120 as "120.0". Each block below follows the same
		// pattern with its own enum name as both the key and the payload's name.
		if(rotaryReferenceValue_Hookload != null ) {
     	dataPayloads.put(BCFrictionTestRotaryVariables.HL_SwR.getName(),
				 new DataPayload(endTimestamp, 
						 BCFrictionTestRotaryVariables.HL_SwR.getName(), 
						 String.valueOf(rotaryReferenceValue_Hookload), 
						 "A", 
						 "UNITLESS", 
						 resampleFrequency, true, true));
		}
        if(rotaryReferenceValue_Tension != null ) {
     	dataPayloads.put(BCFrictionTestRotaryVariables.Tn_SwR.getName(),
				 new DataPayload(endTimestamp, 
						 BCFrictionTestRotaryVariables.Tn_SwR.getName(), 
						 String.valueOf(rotaryReferenceValue_Tension), 
						 "A", 
						 "UNITLESS", 
						 resampleFrequency, true, true));
		}
		if(rotaryReferenceValue_Tension_surface_sub != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.TnSS_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_Tension_surface_sub), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));
		}
		if(rotaryReferenceValue_Torque_surface_sub != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.TqSS_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_Torque_surface_sub), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));
		}
		if(rotaryReferenceValue_Torque != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.Tq_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.Tq_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_Torque), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));
		}		
        if(rotaryReferenceValue_Pressure != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.SPP_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.SPP_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_Pressure), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));
		}
        // Hole depth, bit depth and RPM are emitted only as raw values; no pickup or slackoff
        // delta uses them.
        if(rotaryReferenceValue_HoleDepth != null ) {
       dataPayloads.put(BCFrictionTestRotaryVariables.DVER_SwR.getName(),
				 new DataPayload(endTimestamp, 
						 BCFrictionTestRotaryVariables.DVER_SwR.getName(), 
						 String.valueOf(rotaryReferenceValue_HoleDepth), 
						 "A", 
						 "UNITLESS", 
						 resampleFrequency, true, true));
		}
		if(rotaryReferenceValue_BitDepth != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.DBTM_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_BitDepth), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));
		}
		// This is the last raw reading checked, so once it runs the map holds every non-null
		// reference reading, and the check below can decide whether the timestamp follows.
		if(rotaryReferenceValue_RPM != null ) {
      dataPayloads.put(BCFrictionTestRotaryVariables.RPM_SwR.getName(),
    		  new DataPayload(endTimestamp, 
					 BCFrictionTestRotaryVariables.RPM_SwR.getName(), 
					 String.valueOf(rotaryReferenceValue_RPM), 
					 "A", 
					 "UNITLESS", 
					 resampleFrequency, true, true));		
		}
		// The entry's value is the timestamp passed to setStationary, while its DataPayload still
		// receives endTimestamp. Because of the emptiness check, a timestamp is never sent on its
		// own.
		if(! dataPayloads.isEmpty() && this.rotaryReferenceValue_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName(),
					new DataPayload(endTimestamp, 
							BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName(), 
							String.valueOf(rotaryReferenceValue_Timestamp), 
							"A", 
							"UNITLESS", 
							resampleFrequency, true, true));
		}		
		// A new map is returned on each call, so entries from earlier calls cannot carry over.
		return dataPayloads;
		
	}

	
	
	/**
	 * Puts the pickup deltas and the raw back reaming readings into one map. A consumer therefore
	 * receives each derived value alongside the readings it came from, under a single back reaming
	 * timestamp.
	 */
	private Map<String, DataPayload> processPickupRotaryVariable(long endTimestamp, double resampleFrequency) {
		Map<String,DataPayload> dataPayloads = new ConcurrentHashMap<>();
		
		// Each delta is non-null here only if process computed it during this call, because
		// process clears every delta first.
		if(pickup_Rotary_Drag_Hookload != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrHL.getName(),
			    		  new DataPayload(endTimestamp, 
									 BCFrictionTestRotaryVariables.PURDrHL.getName(), 
									 String.valueOf(pickup_Rotary_Drag_Hookload), 
									 "A", 
									 "UNITLESS", 
									 resampleFrequency, true, true));
		}
		// Hookload drag and tension drag come from separate readings, so either one can appear
		// without the other.
		if(pickup_Rotary_Drag_Tension != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrTn.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.PURDrTn.getName(), 
										 String.valueOf(pickup_Rotary_Drag_Tension), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(pickup_Rotary_Drag_Tension_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrTnSS.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.PURDrTnSS.getName(), 
										 String.valueOf(pickup_Rotary_Drag_Tension_surface_sub), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(pickup_Rotary_Torque_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaTqSS.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.PURDeltaTqSS.getName(), 
										 String.valueOf(pickup_Rotary_Torque_surface_sub), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(pickup_Rotary_Torque != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaTq.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.PURDeltaTq.getName(), 
										 String.valueOf(pickup_Rotary_Torque), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(pickup_Rotary_DeltaP != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaP.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.PURDeltaP.getName(), 
										 String.valueOf(pickup_Rotary_DeltaP), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		
		
		// Raw back reaming readings are emitted whether or not a reference reading exists. They
		// can therefore appear without their matching pickup delta.
		if(back_Reaming_Hookload != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.HL_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.HL_BR.getName(), 
							 String.valueOf(back_Reaming_Hookload), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));
		}
		if(back_Reaming_Tension != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tn_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.Tn_BR.getName(), 
							 String.valueOf(back_Reaming_Tension), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));			
		}
		if(back_Reaming_Tension_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.TnSS_BR.getName(), 
							 String.valueOf(back_Reaming_Tension_surface_sub), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));	
		}
		if(back_Reaming_Torque_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.TqSS_BR.getName(), 
							 String.valueOf(back_Reaming_Torque_surface_sub), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		if(back_Reaming_Torque != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tq_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.Tq_BR.getName(), 
							 String.valueOf(back_Reaming_Torque), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		if(back_Reaming_Pressure != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SPP_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.SPP_BR.getName(), 
							 String.valueOf(back_Reaming_Pressure), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		if(back_Reaming_HoleDepth != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DVER_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.DVER_BR.getName(), 
							 String.valueOf(back_Reaming_HoleDepth), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));	
		}
		if(back_Reaming_BitDepth != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.DBTM_BR.getName(), 
							 String.valueOf(back_Reaming_BitDepth), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}	
		// RPM has no pickup delta, so a non-null RPM alone is enough to make the map non-empty and
		// let the timestamp be sent.
		if(back_Reaming_RPM != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.RPM_BR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.RPM_BR.getName(), 
							 String.valueOf(back_Reaming_RPM), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}	
		
		// The emptiness check also counts the pickup deltas, each of which needs its back
		// reaming reading to be non-null.
		if(! dataPayloads.isEmpty() && this.back_Reaming_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.BR_Timestamp.getName(),
					new DataPayload(endTimestamp, 
							BCFrictionTestRotaryVariables.BR_Timestamp.getName(), 
							String.valueOf(back_Reaming_Timestamp), 
							"A", 
							"UNITLESS", 
							resampleFrequency, true, true));
		}	
		return dataPayloads;
	}

	/**
	 * Has the same structure as the pickup helper, using slackoff deltas and forward reaming
	 * readings. Its timestamp rule looks only at this map, so pickup output does not affect it.
	 */
	private Map<String, DataPayload> processSlackoffRotaryVariable(long endTimestamp, double resampleFrequency) {
		Map<String,DataPayload> dataPayloads = new ConcurrentHashMap<>();
		
		// For example, a slackoff hookload delta of 10.0 is sent as "10.0" under the SORDrHL name.
		if(slackoff_Rotary_Drag_Hookload != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrHL.getName(),
			    		  new DataPayload(endTimestamp, 
									 BCFrictionTestRotaryVariables.SORDrHL.getName(), 
									 String.valueOf(slackoff_Rotary_Drag_Hookload), 
									 "A", 
									 "UNITLESS", 
									 resampleFrequency, true, true));
		}
		if(slackoff_Rotary_Drag_Tension != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrTn.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.SORDrTn.getName(), 
										 String.valueOf(slackoff_Rotary_Drag_Tension), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(slackoff_Rotary_Drag_Tension_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrTnSS.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.SORDrTnSS.getName(), 
										 String.valueOf(slackoff_Rotary_Drag_Tension_surface_sub), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(slackoff_Rotary_Torque_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaTqSS.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.SORDeltaTqSS.getName(), 
										 String.valueOf(slackoff_Rotary_Torque_surface_sub), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(slackoff_Rotary_Torque != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaTq.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.SORDeltaTq.getName(), 
										 String.valueOf(slackoff_Rotary_Torque), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		if(slackoff_Rotary_DeltaP != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaP.getName(),
				    		  new DataPayload(endTimestamp, 
										 BCFrictionTestRotaryVariables.SORDeltaP.getName(), 
										 String.valueOf(slackoff_Rotary_DeltaP), 
										 "A", 
										 "UNITLESS", 
										 resampleFrequency, true, true));
		}
		
		
		// Forward reaming readings appear even when the matching reference reading is null. In
		// that case this group sends only raw values and, if positive, the timestamp.
		if(forward_Reaming_Hookload != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.HL_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.HL_FR.getName(), 
							 String.valueOf(forward_Reaming_Hookload), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));
		}
		if(forward_Reaming_Tension != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tn_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.Tn_FR.getName(), 
							 String.valueOf(forward_Reaming_Tension), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));			
		}
		if(forward_Reaming_Tension_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.TnSS_FR.getName(), 
							 String.valueOf(forward_Reaming_Tension_surface_sub), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));	
		}
		if(forward_Reaming_Torque_surface_sub != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.TqSS_FR.getName(), 
							 String.valueOf(forward_Reaming_Torque_surface_sub), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		// A torque reading here feeds both this raw payload and, through process, the SORDeltaTq
		// delta checked above.
		if(forward_Reaming_Torque != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tq_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.Tq_FR.getName(), 
							 String.valueOf(forward_Reaming_Torque), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		if(forward_Reaming_Pressure != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SPP_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.SPP_FR.getName(), 
							 String.valueOf(forward_Reaming_Pressure), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}
		if(forward_Reaming_HoleDepth != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DVER_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.DVER_FR.getName(), 
							 String.valueOf(forward_Reaming_HoleDepth), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));	
		}
		if(forward_Reaming_BitDepth != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.DBTM_FR.getName(), 
							 String.valueOf(forward_Reaming_BitDepth), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}	
		if(forward_Reaming_RPM != null ) {
			dataPayloads.put(BCFrictionTestRotaryVariables.RPM_FR.getName(),
					 new DataPayload(endTimestamp, 
							 BCFrictionTestRotaryVariables.RPM_FR.getName(), 
							 String.valueOf(forward_Reaming_RPM), 
							 "A", 
							 "UNITLESS", 
							 resampleFrequency, true, true));		
		}	
		
		// Every slackoff delta needs its forward reaming reading, so this map is non-empty exactly
		// when at least one forward reaming reading is non-null. The timestamp entry therefore
		// depends on that condition plus the greater-than-0 check.
		if(! dataPayloads.isEmpty() && this.forward_Reaming_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.FR_Timestamp.getName(),
					new DataPayload(endTimestamp, 
							BCFrictionTestRotaryVariables.FR_Timestamp.getName(), 
							String.valueOf(forward_Reaming_Timestamp), 
							"A", 
							"UNITLESS", 
							resampleFrequency, true, true));
		}
		// The map is new on each call, so a caller can change it without affecting later process
		// results.
		return dataPayloads;

	}	
	
	
	
	
}
