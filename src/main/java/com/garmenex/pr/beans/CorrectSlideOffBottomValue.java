/*
 * Holds three sets of rig readings (pump-out, pump-in and slide reference) plus twelve derived
 * values, six pickup and six slackoff. Each derived value is the absolute difference between a
 * pump reading and the matching reference reading. Readings arrive through the bulk setters,
 * through update copying from another instance, or through parse reading a map of DataPayload
 * keyed by BCFrictionTestSlideVariables names. process recomputes the derived values from whatever
 * readings are present and turns every non-null field into an entry of such a map, so feeding that
 * map to parse on another instance restores the readings and derived values it emitted. Null marks
 * a reading not yet captured, and a timestamp of zero or less marks an unset time; both suppress
 * the matching output entry.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestSlideVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every Double field starts null and every long starts at zero, so on a fresh instance process
 * returns an empty map; all fields are plain instance state shared by the setters, update, parse
 * and process.
 */
public class CorrectSlideOffBottomValue {
	/**
	 * Pump-out readings. Hookload, tension, the two surface-sub values, torque and pressure are
	 * differenced against the reference set, while hole depth, bit depth and RPM are only emitted
	 * as stored.
	 */
	private Double pump_Out_Hookload = null;
	private Double pump_Out_Tension = null;
	private Double pump_Out_Tension_surface_sub = null;
	private Double pump_Out_Torque_surface_sub = null;
	private Double pump_Out_Torque = null;
	private Double pump_Out_Pressure = null;
	private Double pump_Out_HoleDepth = null;
	private Double pump_Out_BitDepth = null;
	private Double pump_Out_RPM = null;
	/**
	 * Zero doubles as unset: process emits a set's timestamp entry only when it is above zero, and
	 * never when it would be the sole entry of that set.
	 */
	private long pump_Out_Timestamp = 0;
	/**
	 * Stand counts are reached only through their own getter and setter; process, parse and update
	 * neither emit, read nor copy them.
	 */
	private long pump_Out_StandCount = 0;
	/**
	 * Pump-in readings, mirroring the pump-out set field for field; process compares them with the
	 * reference set to produce the slackoff values.
	 */
	private Double pump_In_Hookload = null;
	private Double pump_In_Tension = null;
	private Double pump_In_Tension_surface_sub = null;
	private Double pump_In_Torque_surface_sub = null;
	private Double pump_In_Torque = null;
	private Double pump_In_Pressure = null;
	private Double pump_In_HoleDepth = null;
	private Double pump_In_BitDepth = null;
	private Double pump_In_RPM = null;
	private long pump_In_Timestamp = 0;
	private long pump_In_StandCount = 0;
	/**
	 * Slide reference readings, the shared baseline. A pickup or slackoff value is computed only
	 * when both this field and the matching pump field are non-null.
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
	private long slideReferenceValue_StandCount = 0;
	/**
	 * Derived pickup values. process overwrites one only when both of its inputs are non-null;
	 * otherwise it keeps whatever an earlier process call or parse left in it.
	 */
	private Double pickup_Slide_Drag_Hookload = null;
	private Double pickup_Slide_Drag_Tension = null;
	private Double pickup_Slide_Drag_Tension_surface_sub = null;
	private Double pickup_Slide_Torque_surface_sub = null;
	private Double pickup_Slide_Torque = null;
	private Double pickup_Slide_DeltaP = null;
	/**
	 * Derived slackoff values, under the same rules as the pickup set but measured against the
	 * pump-in readings.
	 */
	private Double slackoff_Slide_Drag_Hookload = null;
	private Double slackoff_Slide_Drag_Tension = null;
	private Double slackoff_Slide_Drag_Tension_surface_sub = null;
	private Double slackoff_Slide_Torque_surface_sub = null;
	private Double slackoff_Slide_Torque = null;
	private Double slackoff_Slide_DeltaP = null;
	
	/**
	 * Parameters run hole depth, bit depth, hookload, tension, tension surface sub, torque surface
	 * sub, torque, pressure, RPM, timestamp, which differs from the field order. Since nine of
	 * them share the Double type, a swapped argument still compiles. Every field is assigned, so a
	 * null argument clears the stored reading; the stand count is left alone.
	 */
	public void setPumpOut(Double pump_Out_HoleDepth, Double pump_Out_BitDepth, Double pump_Out_Hookload, Double pump_Out_Tension, Double pump_Out_Tension_surface_sub, Double pump_Out_Torque_surface_sub, Double pump_Out_Torque, Double pump_Out_Pressure, Double pump_Out_RPM, long pump_Out_Timestamp) {
		this.pump_Out_HoleDepth = pump_Out_HoleDepth;
		this.pump_Out_BitDepth = pump_Out_BitDepth;
		this.pump_Out_Hookload = pump_Out_Hookload;
		this.pump_Out_Tension = pump_Out_Tension;
		this.pump_Out_Tension_surface_sub = pump_Out_Tension_surface_sub;
		this.pump_Out_Torque_surface_sub = pump_Out_Torque_surface_sub;
		this.pump_Out_Torque = pump_Out_Torque;
		this.pump_Out_Pressure = pump_Out_Pressure;
		this.pump_Out_RPM = pump_Out_RPM;
		this.pump_Out_Timestamp = pump_Out_Timestamp;
	}
	
	/**
	 * Same parameter order and overwrite-with-null behaviour as setPumpOut, applied to the pump-in
	 * set.
	 */
	public void setPumpIn(Double pump_In_HoleDepth, Double pump_In_BitDepth, Double pump_In_Hookload, Double pump_In_Tension, Double pump_In_Tension_surface_sub, Double pump_In_Torque_surface_sub, Double pump_In_Torque, Double pump_In_Pressure, Double pump_In_RPM, long pump_In_Timestamp) {
		this.pump_In_HoleDepth = pump_In_HoleDepth;
		this.pump_In_BitDepth = pump_In_BitDepth;
		this.pump_In_Hookload = pump_In_Hookload;
		this.pump_In_Tension = pump_In_Tension;
		this.pump_In_Tension_surface_sub = pump_In_Tension_surface_sub;
		this.pump_In_Torque_surface_sub = pump_In_Torque_surface_sub;
		this.pump_In_Torque = pump_In_Torque;
		this.pump_In_Pressure = pump_In_Pressure;
		this.pump_In_RPM = pump_In_RPM;
		this.pump_In_Timestamp = pump_In_Timestamp;
	}
	
	/**
	 * Fills the slide reference set using the parameter order of setPumpOut. No derived value is
	 * recomputed here; that waits for the next process call.
	 */
	public void setStationary(Double slideReferenceValue_HoleDepth, Double slideReferenceValue_BitDepth, Double slideReferenceValue_Hookload, Double slideReferenceValue_Tension, Double slideReferenceValue_Tension_surface_sub, Double slideReferenceValue_Torque_surface_sub, Double slideReferenceValue_Torque, Double slideReferenceValue_Pressure, Double slideReferenceValue_RPM, long slideReferenceValue_Timestamp) {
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

	public long getPump_Out_StandCount() {
		return pump_Out_StandCount;
	}

	public void setPump_Out_StandCount(long pump_Out_StandCount) {
		this.pump_Out_StandCount = pump_Out_StandCount;
	}

	public long getPump_In_StandCount() {
		return pump_In_StandCount;
	}

	public void setPump_In_StandCount(long pump_In_StandCount) {
		this.pump_In_StandCount = pump_In_StandCount;
	}

	public long getSlideReferenceValue_StandCount() {
		return slideReferenceValue_StandCount;
	}

	public void setSlideReferenceValue_StandCount(long slideReferenceValue_StandCount) {
		this.slideReferenceValue_StandCount = slideReferenceValue_StandCount;
	}

	/**
	 * Timestamp accessors write only the timestamp; the readings of the same set keep their
	 * current values.
	 */
	public long getPump_Out_Timestamp() {
		return pump_Out_Timestamp;
	}

	public void setPump_Out_Timestamp(long pump_Out_Timestamp) {
		this.pump_Out_Timestamp = pump_Out_Timestamp;
	}

	public long getPump_In_Timestamp() {
		return pump_In_Timestamp;
	}

	public void setPump_In_Timestamp(long pump_In_Timestamp) {
		this.pump_In_Timestamp = pump_In_Timestamp;
	}

	public long getSlideReferenceValue_Timestamp() {
		return slideReferenceValue_Timestamp;
	}

	public void setSlideReferenceValue_Timestamp(long slideReferenceValue_Timestamp) {
		this.slideReferenceValue_Timestamp = slideReferenceValue_Timestamp;
	}

	/**
	 * Of the Double readings, only hookload has both a getter and a setter, and hole depth has
	 * only a getter; the other readings change only through the bulk setters, update or parse.
	 */
	public Double getPump_Out_Hookload() {
		return pump_Out_Hookload;
	}

	public void setPump_Out_Hookload(Double pump_Out_Hookload) {
		this.pump_Out_Hookload = pump_Out_Hookload;
	}

	public Double getPump_In_Hookload() {
		return pump_In_Hookload;
	}

	public void setPump_In_Hookload(Double pump_In_Hookload) {
		this.pump_In_Hookload = pump_In_Hookload;
	}

	public Double getSlideReferenceValue_Hookload() {
		return slideReferenceValue_Hookload;
	}

	public void setSlideReferenceValue_Hookload(Double slideReferenceValue_Hookload) {
		this.slideReferenceValue_Hookload = slideReferenceValue_Hookload;
	}

	public Double getPump_Out_HoleDepth() {
		return pump_Out_HoleDepth;
	}

	public Double getPump_In_HoleDepth() {
		return pump_In_HoleDepth;
	}

	public Double getSlideReferenceValue_HoleDepth() {
		return slideReferenceValue_HoleDepth;
	}

	/**
	 * Works in two stages. First it refreshes the twelve derived values from the current readings,
	 * which mutates this instance. Then it builds three maps from the fields and merges them into
	 * one. The timestamp and freq arguments are stamped onto every emitted DataPayload; they are
	 * never compared with the stored reading timestamps.
	 */
	public Map<String, DataPayload> process(long timestamp, double freq){
		// Drag and delta values of pump-out (pickup) and pump-in (slackoff) against the slide reference readings
		if(slideReferenceValue_Hookload != null && pump_Out_Hookload != null) {
			// Hookload and tension subtract pump from reference, while torque and pressure
			// subtract reference from pump; Math.abs makes the order irrelevant. A reference
			// hookload of 120 and a pump-out hookload of 135 give 15, as would the reverse.
			pickup_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - pump_Out_Hookload);
		}
		
		if(slideReferenceValue_Tension != null && pump_Out_Tension != null) {
			pickup_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - pump_Out_Tension);
		}
		
		if(slideReferenceValue_Tension_surface_sub != null && pump_Out_Tension_surface_sub != null) {
			pickup_Slide_Drag_Tension_surface_sub = Math.abs(slideReferenceValue_Tension_surface_sub - pump_Out_Tension_surface_sub);
		}
		
		if(slideReferenceValue_Torque_surface_sub != null && pump_Out_Torque_surface_sub != null) {
			pickup_Slide_Torque_surface_sub = Math.abs(pump_Out_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
		}
		
		if(slideReferenceValue_Torque != null && pump_Out_Torque != null) {
			pickup_Slide_Torque = Math.abs(pump_Out_Torque - slideReferenceValue_Torque);
		}
		
		// The pressure difference is stored as the DeltaP value: a pump-out pressure of 2450
		// against a reference of 2300 gives 150.
		if(slideReferenceValue_Pressure != null && pump_Out_Pressure != null) {
			pickup_Slide_DeltaP = Math.abs(pump_Out_Pressure - slideReferenceValue_Pressure);
		}
		
		// The slackoff block repeats the six comparisons with the pump-in readings. A pump-in set
		// without a reference leaves every slackoff value as it was.
		if(slideReferenceValue_Hookload != null && pump_In_Hookload != null) {
			slackoff_Slide_Drag_Hookload = Math.abs(slideReferenceValue_Hookload - pump_In_Hookload);
		}
		
		if(slideReferenceValue_Tension != null && pump_In_Tension != null) {
			slackoff_Slide_Drag_Tension = Math.abs(slideReferenceValue_Tension - pump_In_Tension);
		}
		
		if(slideReferenceValue_Tension_surface_sub != null && pump_In_Tension_surface_sub != null) {
			slackoff_Slide_Drag_Tension_surface_sub = Math.abs(slideReferenceValue_Tension_surface_sub - pump_In_Tension_surface_sub);
		}
		
		if(slideReferenceValue_Torque_surface_sub != null && pump_In_Torque_surface_sub != null) {
			slackoff_Slide_Torque_surface_sub = Math.abs(pump_In_Torque_surface_sub - slideReferenceValue_Torque_surface_sub);
		}
		
		if(slideReferenceValue_Torque != null && pump_In_Torque != null) {
			slackoff_Slide_Torque = Math.abs(pump_In_Torque - slideReferenceValue_Torque);
		}
		
		if(slideReferenceValue_Pressure != null && pump_In_Pressure != null) {
			slackoff_Slide_DeltaP = Math.abs(pump_In_Pressure - slideReferenceValue_Pressure);
		}
		// A new map is built on each call. The helper maps are merged in the order reference,
		// pickup, slackoff; if any two variable names were equal, the later map's entry would
		// replace the earlier one.
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<String, DataPayload>();
		dataPayloads.putAll(processSlideReferenceVariable(timestamp, freq));
		dataPayloads.putAll(processPickupSlideVariable(timestamp, freq));
		dataPayloads.putAll(processSlackoffSlideVariable(timestamp, freq));
		return dataPayloads;
	}
	/**
	 * Copies the ten pump-out values from another instance, nulls included, so a payload whose
	 * pump-out set was never filled wipes this one. A null payload is ignored.
	 */
	public void updatePumpOut(CorrectSlideOffBottomValue payload) {
		if(payload!=null) {
			this.setPumpOut(payload.pump_Out_HoleDepth, payload.pump_Out_BitDepth, payload.pump_Out_Hookload, payload.pump_Out_Tension, payload.pump_Out_Tension_surface_sub, payload.pump_Out_Torque_surface_sub, payload.pump_Out_Torque, payload.pump_Out_Pressure, payload.pump_Out_RPM, payload.pump_Out_Timestamp);
		}
	}

	/**
	 * Pump-in counterpart of updatePumpOut, with the same null-overwrite behaviour.
	 */
	public void updatePumpIn(CorrectSlideOffBottomValue payload) {
		if(payload!=null) {
			this.setPumpIn(payload.pump_In_HoleDepth, payload.pump_In_BitDepth, payload.pump_In_Hookload, payload.pump_In_Tension, payload.pump_In_Tension_surface_sub, payload.pump_In_Torque_surface_sub, payload.pump_In_Torque, payload.pump_In_Pressure, payload.pump_In_RPM, payload.pump_In_Timestamp);
		}
	}

	/**
	 * Copies the reference set, nulls included. Derived values are not refreshed until process
	 * runs.
	 */
	public void updateStationary(CorrectSlideOffBottomValue payload) {
		if(payload!=null) {
			this.setStationary(payload.slideReferenceValue_HoleDepth, payload.slideReferenceValue_BitDepth, payload.slideReferenceValue_Hookload, payload.slideReferenceValue_Tension, payload.slideReferenceValue_Tension_surface_sub, payload.slideReferenceValue_Torque_surface_sub, payload.slideReferenceValue_Torque, payload.slideReferenceValue_Pressure, payload.slideReferenceValue_RPM, payload.slideReferenceValue_Timestamp);
		}
	}

		/**
		 * Copies all three reading sets at once. Neither the derived pickup and slackoff values
		 * nor the stand counts are copied, so the derived fields keep their old contents until
		 * process is called again.
		 */
		public void update(CorrectSlideOffBottomValue payload) {
		if(payload!=null) {
			this.updatePumpOut(payload);
			this.updatePumpIn(payload);
			this.updateStationary(payload);
		}
	}
	
	/**
	 * Emits one entry per non-null reference reading, keyed by the matching
	 * BCFrictionTestSlideVariables name.
	 */
	private Map<String, DataPayload> processSlideReferenceVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<String, DataPayload>();
		if(slideReferenceValue_Hookload != null) {
			// Each value travels as the String.valueOf text of the Double; for example 120.0
			// becomes "120.0". Every entry carries the caller's timestamp and freq, with the same
			// fixed remaining arguments.
			dataPayloads.put(BCFrictionTestSlideVariables.HL_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_SwoR.getName(), String.valueOf(slideReferenceValue_Hookload), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_Tension != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tn_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_SwoR.getName(), String.valueOf(slideReferenceValue_Tension), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TnSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_SwoR.getName(), String.valueOf(slideReferenceValue_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TqSS_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_SwoR.getName(), String.valueOf(slideReferenceValue_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_Torque != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tq_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_SwoR.getName(), String.valueOf(slideReferenceValue_Torque), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_Pressure != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SPP_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_SwoR.getName(), String.valueOf(slideReferenceValue_Pressure), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DVER_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_SwoR.getName(), String.valueOf(slideReferenceValue_HoleDepth), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_BitDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DBTM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_SwoR.getName(), String.valueOf(slideReferenceValue_BitDepth), "A", "UNITLESS", freq, true, true));
		}
		if(slideReferenceValue_RPM != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.RPM_SwoR.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_SwoR.getName(), String.valueOf(slideReferenceValue_RPM), "A", "UNITLESS", freq, true, true));
		}
		// The timestamp entry is added last, and only if the map already holds a reading. A
		// reference set with a timestamp but no readings therefore produces an empty map. With one
		// reading present and a timestamp of 5000, the map ends with two entries.
		if(!dataPayloads.isEmpty() && slideReferenceValue_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName(), String.valueOf(slideReferenceValue_Timestamp), "A", "UNITLESS", freq, true, true));
		}
		return dataPayloads;
	}
	
	/**
	 * Puts the six derived pickup values and the raw pump-out readings in one map. The pump-out
	 * set is therefore emitted even when no reference exists and no pickup value could be
	 * computed.
	 */
	private Map<String, DataPayload> processPickupSlideVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<String, DataPayload>();
		// A pickup value loaded by parse is emitted here even if the readings it came from are now
		// null, because process leaves it unchanged in that case.
		if(pickup_Slide_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrHL.getName(), String.valueOf(pickup_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
		}
		if(pickup_Slide_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrTn.getName(), String.valueOf(pickup_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
		}
		if(pickup_Slide_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDrTnSS.getName(), String.valueOf(pickup_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pickup_Slide_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaTqSS.getName(), String.valueOf(pickup_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pickup_Slide_Torque != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaTq.getName(), String.valueOf(pickup_Slide_Torque), "A", "UNITLESS", freq, true, true));
		}
		if(pickup_Slide_DeltaP != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.PUSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PUSDeltaP.getName(), String.valueOf(pickup_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Hookload != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.HL_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_PO.getName(), String.valueOf(pump_Out_Hookload), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Tension != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tn_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_PO.getName(), String.valueOf(pump_Out_Tension), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TnSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_PO.getName(), String.valueOf(pump_Out_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TqSS_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_PO.getName(), String.valueOf(pump_Out_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Torque != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tq_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_PO.getName(), String.valueOf(pump_Out_Torque), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_Pressure != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SPP_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_PO.getName(), String.valueOf(pump_Out_Pressure), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DVER_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_PO.getName(), String.valueOf(pump_Out_HoleDepth), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_BitDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DBTM_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_PO.getName(), String.valueOf(pump_Out_BitDepth), "A", "UNITLESS", freq, true, true));
		}
		if(pump_Out_RPM != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.RPM_PO.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_PO.getName(), String.valueOf(pump_Out_RPM), "A", "UNITLESS", freq, true, true));
		}
		// The emptiness test comes after both groups. A lone pickup value is therefore enough to
		// let the pump-out timestamp through, even when every pump-out reading is null.
		if(!dataPayloads.isEmpty() && pump_Out_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestSlideVariables.PO_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PO_Timestamp.getName(), String.valueOf(pump_Out_Timestamp), "A", "UNITLESS", freq, true, true));
		}
		return dataPayloads;
	}
	
	/**
	 * Pump-in counterpart of processPickupSlideVariable, pairing the slackoff values with the raw
	 * pump-in readings.
	 */
	private Map<String, DataPayload> processSlackoffSlideVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<String, DataPayload>();
		if(slackoff_Slide_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDrHL.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrHL.getName(), String.valueOf(slackoff_Slide_Drag_Hookload), "A", "UNITLESS", freq, true, true));
		}
		if(slackoff_Slide_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDrTn.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrTn.getName(), String.valueOf(slackoff_Slide_Drag_Tension), "A", "UNITLESS", freq, true, true));
		}
		if(slackoff_Slide_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDrTnSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDrTnSS.getName(), String.valueOf(slackoff_Slide_Drag_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(slackoff_Slide_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaTqSS.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaTqSS.getName(), String.valueOf(slackoff_Slide_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(slackoff_Slide_Torque != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaTq.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaTq.getName(), String.valueOf(slackoff_Slide_Torque), "A", "UNITLESS", freq, true, true));
		}
		if(slackoff_Slide_DeltaP != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SOSDeltaP.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SOSDeltaP.getName(), String.valueOf(slackoff_Slide_DeltaP), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Hookload != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.HL_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.HL_PI.getName(), String.valueOf(pump_In_Hookload), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Tension != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tn_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tn_PI.getName(), String.valueOf(pump_In_Tension), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TnSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TnSS_PI.getName(), String.valueOf(pump_In_Tension_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.TqSS_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.TqSS_PI.getName(), String.valueOf(pump_In_Torque_surface_sub), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Torque != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.Tq_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.Tq_PI.getName(), String.valueOf(pump_In_Torque), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_Pressure != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.SPP_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.SPP_PI.getName(), String.valueOf(pump_In_Pressure), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DVER_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DVER_PI.getName(), String.valueOf(pump_In_HoleDepth), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_BitDepth != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.DBTM_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.DBTM_PI.getName(), String.valueOf(pump_In_BitDepth), "A", "UNITLESS", freq, true, true));
		}
		if(pump_In_RPM != null) {
			dataPayloads.put(BCFrictionTestSlideVariables.RPM_PI.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.RPM_PI.getName(), String.valueOf(pump_In_RPM), "A", "UNITLESS", freq, true, true));
		}
		// Same guard as the other two sets: entries first, then the timestamp, only if the map is
		// non-empty and the pump-in timestamp is positive.
		if(!dataPayloads.isEmpty() && pump_In_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestSlideVariables.PI_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestSlideVariables.PI_Timestamp.getName(), String.valueOf(pump_In_Timestamp), "A", "UNITLESS", freq, true, true));
		}
		return dataPayloads;
	}

	/**
	 * Reverses process. A null or empty map returns at once; otherwise each of the three helpers
	 * overwrites only the fields whose keys are present and leaves every other field untouched.
	 * parse does not call process, so loaded derived values stay exactly as loaded until process
	 * recomputes them.
	 */
	public void parse(Map<String, DataPayload> payloads) {
		if(payloads!=null && !payloads.isEmpty()) {
			parseSlideReferenceVariable(payloads);
			parsePickupSlideVariable(payloads);
			parseSlackoffSlideVariable(payloads);
		}
	}

	/**
	 * Readings come back through DataPayload.getValue and are assigned to the Double fields; a key
	 * that is absent keeps the current field value.
	 */
	private void parseSlideReferenceVariable(Map<String, DataPayload> payloads) {
		if(payloads.containsKey(BCFrictionTestSlideVariables.HL_SwoR.getName())) {
			slideReferenceValue_Hookload = payloads.get(BCFrictionTestSlideVariables.HL_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tn_SwoR.getName())) {
			slideReferenceValue_Tension = payloads.get(BCFrictionTestSlideVariables.Tn_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TnSS_SwoR.getName())) {
			slideReferenceValue_Tension_surface_sub = payloads.get(BCFrictionTestSlideVariables.TnSS_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TqSS_SwoR.getName())) {
			slideReferenceValue_Torque_surface_sub = payloads.get(BCFrictionTestSlideVariables.TqSS_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tq_SwoR.getName())) {
			slideReferenceValue_Torque = payloads.get(BCFrictionTestSlideVariables.Tq_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SPP_SwoR.getName())) {
			slideReferenceValue_Pressure = payloads.get(BCFrictionTestSlideVariables.SPP_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DVER_SwoR.getName())) {
			slideReferenceValue_HoleDepth = payloads.get(BCFrictionTestSlideVariables.DVER_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DBTM_SwoR.getName())) {
			slideReferenceValue_BitDepth = payloads.get(BCFrictionTestSlideVariables.DBTM_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.RPM_SwoR.getName())) {
			slideReferenceValue_RPM = payloads.get(BCFrictionTestSlideVariables.RPM_SwoR.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName())) {
			// Timestamps are read with getVal and parsed by Long.valueOf. Text written by process
			// from a long, such as "5000", parses back. A decimal such as "5000.0" throws
			// NumberFormatException out of parse, after the fields earlier in the call have
			// already been set.
			slideReferenceValue_Timestamp = Long.valueOf(payloads.get(BCFrictionTestSlideVariables.Slide_Reference_Timestamp.getName()).getVal());
		}
	}
	
	/**
	 * Loads the derived pickup values as well as the raw pump-out readings. A later process call
	 * replaces each loaded pickup value only where both of its inputs are non-null.
	 */
	private void parsePickupSlideVariable(Map<String, DataPayload> payloads) {
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDrHL.getName())) {
			pickup_Slide_Drag_Hookload = payloads.get(BCFrictionTestSlideVariables.PUSDrHL.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDrTn.getName())) {
			pickup_Slide_Drag_Tension = payloads.get(BCFrictionTestSlideVariables.PUSDrTn.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDrTnSS.getName())) {
			pickup_Slide_Drag_Tension_surface_sub = payloads.get(BCFrictionTestSlideVariables.PUSDrTnSS.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDeltaTqSS.getName())) {
			pickup_Slide_Torque_surface_sub = payloads.get(BCFrictionTestSlideVariables.PUSDeltaTqSS.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDeltaTq.getName())) {
			pickup_Slide_Torque = payloads.get(BCFrictionTestSlideVariables.PUSDeltaTq.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PUSDeltaP.getName())) {
			pickup_Slide_DeltaP = payloads.get(BCFrictionTestSlideVariables.PUSDeltaP.getName()).getValue();
		}
		// Pump-out readings are restored from the same keys processPickupSlideVariable writes, so
		// the pump-out set round-trips through this pair of methods.
		if(payloads.containsKey(BCFrictionTestSlideVariables.HL_PO.getName())) {
			pump_Out_Hookload = payloads.get(BCFrictionTestSlideVariables.HL_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tn_PO.getName())) {
			pump_Out_Tension = payloads.get(BCFrictionTestSlideVariables.Tn_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TnSS_PO.getName())) {
			pump_Out_Tension_surface_sub = payloads.get(BCFrictionTestSlideVariables.TnSS_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TqSS_PO.getName())) {
			pump_Out_Torque_surface_sub = payloads.get(BCFrictionTestSlideVariables.TqSS_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tq_PO.getName())) {
			pump_Out_Torque = payloads.get(BCFrictionTestSlideVariables.Tq_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SPP_PO.getName())) {
			pump_Out_Pressure = payloads.get(BCFrictionTestSlideVariables.SPP_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DVER_PO.getName())) {
			pump_Out_HoleDepth = payloads.get(BCFrictionTestSlideVariables.DVER_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DBTM_PO.getName())) {
			pump_Out_BitDepth = payloads.get(BCFrictionTestSlideVariables.DBTM_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.RPM_PO.getName())) {
			pump_Out_RPM = payloads.get(BCFrictionTestSlideVariables.RPM_PO.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PO_Timestamp.getName())) {
			pump_Out_Timestamp = Long.valueOf(payloads.get(BCFrictionTestSlideVariables.PO_Timestamp.getName()).getVal());
		}
	}
	
	/**
	 * Pump-in counterpart of parsePickupSlideVariable, filling the slackoff values and the pump-in
	 * readings.
	 */
	private void parseSlackoffSlideVariable(Map<String, DataPayload> payloads) {
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDrHL.getName())) {
			slackoff_Slide_Drag_Hookload = payloads.get(BCFrictionTestSlideVariables.SOSDrHL.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDrTn.getName())) {
			slackoff_Slide_Drag_Tension = payloads.get(BCFrictionTestSlideVariables.SOSDrTn.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDrTnSS.getName())) {
			slackoff_Slide_Drag_Tension_surface_sub = payloads.get(BCFrictionTestSlideVariables.SOSDrTnSS.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDeltaTqSS.getName())) {
			slackoff_Slide_Torque_surface_sub = payloads.get(BCFrictionTestSlideVariables.SOSDeltaTqSS.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDeltaTq.getName())) {
			slackoff_Slide_Torque = payloads.get(BCFrictionTestSlideVariables.SOSDeltaTq.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SOSDeltaP.getName())) {
			slackoff_Slide_DeltaP = payloads.get(BCFrictionTestSlideVariables.SOSDeltaP.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.HL_PI.getName())) {
			pump_In_Hookload = payloads.get(BCFrictionTestSlideVariables.HL_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tn_PI.getName())) {
			pump_In_Tension = payloads.get(BCFrictionTestSlideVariables.Tn_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TnSS_PI.getName())) {
			pump_In_Tension_surface_sub = payloads.get(BCFrictionTestSlideVariables.TnSS_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.TqSS_PI.getName())) {
			pump_In_Torque_surface_sub = payloads.get(BCFrictionTestSlideVariables.TqSS_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.Tq_PI.getName())) {
			pump_In_Torque = payloads.get(BCFrictionTestSlideVariables.Tq_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.SPP_PI.getName())) {
			pump_In_Pressure = payloads.get(BCFrictionTestSlideVariables.SPP_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DVER_PI.getName())) {
			pump_In_HoleDepth = payloads.get(BCFrictionTestSlideVariables.DVER_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.DBTM_PI.getName())) {
			pump_In_BitDepth = payloads.get(BCFrictionTestSlideVariables.DBTM_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.RPM_PI.getName())) {
			pump_In_RPM = payloads.get(BCFrictionTestSlideVariables.RPM_PI.getName()).getValue();
		}
		if(payloads.containsKey(BCFrictionTestSlideVariables.PI_Timestamp.getName())) {
			// This runs last in parse, so a malformed pump-in timestamp throws only after the
			// reference and pump-out sets have been loaded.
			pump_In_Timestamp = Long.valueOf(payloads.get(BCFrictionTestSlideVariables.PI_Timestamp.getName()).getVal());
		}
	}
}
