/*
 * Holds three sets of drill-string readings captured at different moments (back reaming, forward
 * reaming and a rotary reference). It derives pickup and slackoff differences from them. It also
 * converts everything to and from a map of DataPayload entries keyed by
 * BCFrictionTestRotaryVariables names. Readings arrive through the three grouped setters, through
 * update methods that copy a group from another instance, or through parse, which reloads a map
 * that process produced earlier. process first recomputes the twelve differences from the stored
 * readings, then merges three per-group maps into one result. All state lives in the instance
 * fields, and each call to process builds fresh maps.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCFrictionTestRotaryVariables;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fields are boxed Doubles so that null can mean "not captured". Every difference and every
 * emitted entry is skipped for a null field. The long timestamps and stand counts use 0 as their
 * unset value instead.
 */
public class CorrectRotaryOffBottomValue {
	/**
	 * Back reaming readings: nine measurements plus a timestamp and a stand count. They are filled
	 * together by setBackReaming or updateBackReaming, or one key at a time by
	 * parsePickupRotaryVariable.
	 */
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
	 * Emitted as the BR_Timestamp entry only when positive, so the default 0 never appears in
	 * process output.
	 */
	private long back_Reaming_Timestamp = 0;
	/**
	 * Read and written only through its own getter and setter. The grouped setters, the update
	 * methods, process and parse never touch any of the stand counts.
	 */
	private long back_Reaming_StandCount = 0;

	/**
	 * Forward reaming readings, laid out like the back reaming group. They feed the slackoff
	 * differences and are emitted and parsed together with them.
	 */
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
	 * Emitted under FR_Timestamp with the same positive-only rule as the back reaming timestamp.
	 */
	private long forward_Reaming_Timestamp = 0;
	private long forward_Reaming_StandCount = 0;

	/**
	 * Rotary reference readings, filled by setStationary. They are the common baseline that both
	 * the pickup and the slackoff differences are measured against.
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
	/**
	 * Emitted under Rotary_Reference_Timestamp, again only when positive.
	 */
	private long rotaryReferenceValue_Timestamp = 0;
	private long rotaryReferenceValue_StandCount = 0;

	/**
	 * Pickup results: absolute differences between the rotary reference and the back reaming
	 * readings. process recomputes them when both inputs are present, and parse can load them
	 * directly.
	 */
	private Double pickup_Rotary_Drag_Hookload = null;
	private Double pickup_Rotary_Drag_Tension = null;
	private Double pickup_Rotary_Drag_Tension_surface_sub = null;
	private Double pickup_Rotary_Torque_surface_sub = null;
	private Double pickup_Rotary_Torque = null;
	private Double pickup_Rotary_DeltaP = null;

	/**
	 * Slackoff results: the same six differences as the pickup group, but taken against the
	 * forward reaming readings.
	 */
	private Double slackoff_Rotary_Drag_Hookload = null;
	private Double slackoff_Rotary_Drag_Tension = null;
	private Double slackoff_Rotary_Drag_Tension_surface_sub = null;
	private Double slackoff_Rotary_Torque_surface_sub = null;
	private Double slackoff_Rotary_Torque = null;
	private Double slackoff_Rotary_DeltaP = null;

	/**
	 * Starts with every reading and result null and every timestamp and stand count 0. process on
	 * such an instance returns an empty map, because no entry passes its null check and the
	 * timestamp entries need a non-empty map.
	 */
	public CorrectRotaryOffBottomValue() {
	}

	/**
	 * Replaces the whole back reaming group at once, including nulls, so passing null for a
	 * measurement clears the stored one. The stand count is not part of the call and keeps its
	 * value.
	 */
	public void setBackReaming(Double back_Reaming_HoleDepth, Double back_Reaming_BitDepth, Double back_Reaming_Hookload,
			Double back_Reaming_Tension, Double back_Reaming_Tension_surface_sub, Double back_Reaming_Torque_surface_sub,
			Double back_Reaming_Torque, Double back_Reaming_Pressure, Double back_Reaming_RPM, long back_Reaming_Timestamp) {
		this.back_Reaming_HoleDepth = back_Reaming_HoleDepth;
		this.back_Reaming_BitDepth = back_Reaming_BitDepth;
		this.back_Reaming_Hookload = back_Reaming_Hookload;

		this.back_Reaming_Tension = back_Reaming_Tension;
		this.back_Reaming_Tension_surface_sub = back_Reaming_Tension_surface_sub;

		this.back_Reaming_Torque_surface_sub = back_Reaming_Torque_surface_sub;
		this.back_Reaming_Torque = back_Reaming_Torque;
		this.back_Reaming_Pressure = back_Reaming_Pressure;
		this.back_Reaming_RPM = back_Reaming_RPM;
		this.back_Reaming_Timestamp = back_Reaming_Timestamp;
	}

	/**
	 * Same replace-all behaviour as setBackReaming, applied to the forward reaming group.
	 */
	public void setForwardReaming(Double forward_Reaming_HoleDepth, Double forward_Reaming_BitDepth,
			Double forward_Reaming_Hookload, Double forward_Reaming_Tension, Double forward_Reaming_Tension_surface_sub,
			Double forward_Reaming_Torque_surface_sub, Double forward_Reaming_Torque, Double forward_Reaming_Pressure,
			Double forward_Reaming_RPM, long forward_Reaming_Timestamp) {
		this.forward_Reaming_HoleDepth = forward_Reaming_HoleDepth;
		this.forward_Reaming_BitDepth = forward_Reaming_BitDepth;
		this.forward_Reaming_Hookload = forward_Reaming_Hookload;

		this.forward_Reaming_Tension = forward_Reaming_Tension;
		this.forward_Reaming_Tension_surface_sub = forward_Reaming_Tension_surface_sub;

		this.forward_Reaming_Torque_surface_sub = forward_Reaming_Torque_surface_sub;
		this.forward_Reaming_Torque = forward_Reaming_Torque;
		this.forward_Reaming_Pressure = forward_Reaming_Pressure;
		this.forward_Reaming_RPM = forward_Reaming_RPM;
		this.forward_Reaming_Timestamp = forward_Reaming_Timestamp;
	}

	/**
	 * Same replace-all behaviour, applied to the rotary reference group that both difference sets
	 * use as their baseline.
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
		this.rotaryReferenceValue_Timestamp = rotaryReferenceValue_Timestamp;
	}

	/**
	 * The stand count accessors below are plain field access; no other method in the class reads
	 * these values.
	 */
	public long getBack_Reaming_StandCount() {
		return back_Reaming_StandCount;
	}

	public void setBack_Reaming_StandCount(long back_Reaming_StandCount) {
		this.back_Reaming_StandCount = back_Reaming_StandCount;
	}

	public long getForward_Reaming_StandCount() {
		return forward_Reaming_StandCount;
	}

	public void setForward_Reaming_StandCount(long forward_Reaming_StandCount) {
		this.forward_Reaming_StandCount = forward_Reaming_StandCount;
	}

	public long getRotaryReferenceValue_StandCount() {
		return rotaryReferenceValue_StandCount;
	}

	public void setRotaryReferenceValue_StandCount(long rotaryReferenceValue_StandCount) {
		this.rotaryReferenceValue_StandCount = rotaryReferenceValue_StandCount;
	}

	/**
	 * The timestamp setters change only the value emitted as the group's timestamp entry. Whether
	 * the measurements themselves are emitted does not depend on them.
	 */
	public long getBack_Reaming_Timestamp() {
		return back_Reaming_Timestamp;
	}

	public void setBack_Reaming_Timestamp(long back_Reaming_Timestamp) {
		this.back_Reaming_Timestamp = back_Reaming_Timestamp;
	}

	public long getForward_Reaming_Timestamp() {
		return forward_Reaming_Timestamp;
	}

	public void setForward_Reaming_Timestamp(long forward_Reaming_Timestamp) {
		this.forward_Reaming_Timestamp = forward_Reaming_Timestamp;
	}

	public long getRotaryReferenceValue_Timestamp() {
		return rotaryReferenceValue_Timestamp;
	}

	public void setRotaryReferenceValue_Timestamp(long rotaryReferenceValue_Timestamp) {
		this.rotaryReferenceValue_Timestamp = rotaryReferenceValue_Timestamp;
	}

	/**
	 * The single-field hookload setters bypass the grouped setters, so they change one reading
	 * without clearing the others in its group.
	 */
	public Double getBack_Reaming_Hookload() {
		return back_Reaming_Hookload;
	}

	public void setBack_Reaming_Hookload(Double back_Reaming_Hookload) {
		this.back_Reaming_Hookload = back_Reaming_Hookload;
	}

	public Double getForward_Reaming_Hookload() {
		return forward_Reaming_Hookload;
	}

	public void setForward_Reaming_Hookload(Double forward_Reaming_Hookload) {
		this.forward_Reaming_Hookload = forward_Reaming_Hookload;
	}

	public Double getRotaryReferenceValue_Hookload() {
		return rotaryReferenceValue_Hookload;
	}

	public void setRotaryReferenceValue_Hookload(Double rotaryReferenceValue_Hookload) {
		this.rotaryReferenceValue_Hookload = rotaryReferenceValue_Hookload;
	}

	/**
	 * Hole depth has getters only. It is set through the grouped setters, the update methods or
	 * parse.
	 */
	public Double getBack_Reaming_HoleDepth() {
		return back_Reaming_HoleDepth;
	}

	public Double getForward_Reaming_HoleDepth() {
		return forward_Reaming_HoleDepth;
	}

	public Double getRotaryReferenceValue_HoleDepth() {
		return rotaryReferenceValue_HoleDepth;
	}

	/**
	 * Recomputes the difference fields from the current readings, then builds the output map. The
	 * timestamp and freq arguments are stamped on every DataPayload created. The stored group
	 * timestamps travel only as the values of their own entries. Example: a reference hookload of
	 * 150.0 and a back reaming hookload of 162.5 give a pickup drag hookload of 12.5, emitted as
	 * the string "12.5".
	 */
	public Map<String, DataPayload> process(long timestamp, double freq) {
		// Each difference is guarded by a null check on both inputs. When either input is missing,
		// the result field is not cleared and keeps its previous value, which may have been loaded
		// by parse or computed in an earlier call.
		if (this.rotaryReferenceValue_Hookload != null && this.back_Reaming_Hookload != null) {
			pickup_Rotary_Drag_Hookload = Math.abs(this.rotaryReferenceValue_Hookload - this.back_Reaming_Hookload);
		}

		if (this.rotaryReferenceValue_Tension != null && this.back_Reaming_Tension != null) {
			pickup_Rotary_Drag_Tension = Math.abs(this.rotaryReferenceValue_Tension - this.back_Reaming_Tension);
		}

		if (this.rotaryReferenceValue_Tension_surface_sub != null && this.back_Reaming_Tension_surface_sub != null) {
			pickup_Rotary_Drag_Tension_surface_sub = Math
					.abs(this.rotaryReferenceValue_Tension_surface_sub - this.back_Reaming_Tension_surface_sub);
		}

		// Torque and pressure subtract in the opposite order from hookload and tension, but
		// Math.abs makes the order irrelevant: |8.0 - 11.0| and |11.0 - 8.0| are both 3.0.
		if (this.rotaryReferenceValue_Torque_surface_sub != null && this.back_Reaming_Torque_surface_sub != null) {
			pickup_Rotary_Torque_surface_sub = Math
					.abs(this.back_Reaming_Torque_surface_sub - this.rotaryReferenceValue_Torque_surface_sub);
		}

		if (this.rotaryReferenceValue_Torque != null && this.back_Reaming_Torque != null) {
			pickup_Rotary_Torque = Math.abs(this.back_Reaming_Torque - this.rotaryReferenceValue_Torque);
		}

		if (this.rotaryReferenceValue_Pressure != null && this.back_Reaming_Pressure != null) {
			pickup_Rotary_DeltaP = Math.abs(this.back_Reaming_Pressure - this.rotaryReferenceValue_Pressure);
		}

		// The slackoff differences repeat the pickup rules, with forward reaming in place of back
		// reaming.
		if (this.rotaryReferenceValue_Hookload != null && this.forward_Reaming_Hookload != null) {
			slackoff_Rotary_Drag_Hookload = Math.abs(this.rotaryReferenceValue_Hookload - this.forward_Reaming_Hookload);
		}

		if (this.rotaryReferenceValue_Tension != null && this.forward_Reaming_Tension != null) {
			slackoff_Rotary_Drag_Tension = Math.abs(this.rotaryReferenceValue_Tension - this.forward_Reaming_Tension);
		}

		if (this.rotaryReferenceValue_Tension_surface_sub != null && this.forward_Reaming_Tension_surface_sub != null) {
			slackoff_Rotary_Drag_Tension_surface_sub = Math
					.abs(this.rotaryReferenceValue_Tension_surface_sub - this.forward_Reaming_Tension_surface_sub);
		}

		if (this.rotaryReferenceValue_Torque_surface_sub != null && this.forward_Reaming_Torque_surface_sub != null) {
			slackoff_Rotary_Torque_surface_sub = Math
					.abs(this.forward_Reaming_Torque_surface_sub - this.rotaryReferenceValue_Torque_surface_sub);
		}

		if (this.rotaryReferenceValue_Torque != null && this.forward_Reaming_Torque != null) {
			slackoff_Rotary_Torque = Math.abs(this.forward_Reaming_Torque - this.rotaryReferenceValue_Torque);
		}

		if (this.rotaryReferenceValue_Pressure != null && this.forward_Reaming_Pressure != null) {
			slackoff_Rotary_DeltaP = Math.abs(this.forward_Reaming_Pressure - this.rotaryReferenceValue_Pressure);
		}

		// The differences must already be computed at this point, since the per-group builders
		// only read fields. Because the maps are merged with putAll in this order, a key repeated
		// by a later builder replaces the earlier entry.
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
		dataPayloads.putAll(processRotaryReferenceVariable(timestamp, freq));
		dataPayloads.putAll(processPickupRotaryVariable(timestamp, freq));
		dataPayloads.putAll(processSlackoffRotaryVariable(timestamp, freq));

		return dataPayloads;
	}

	/**
	 * Copies only the back reaming group from another instance through setBackReaming, reading its
	 * private fields directly. Null fields in the source overwrite the stored values, while a null
	 * source leaves everything unchanged.
	 */
	public void updateBackReaming(CorrectRotaryOffBottomValue payload) {
		if (payload != null) {
			this.setBackReaming(payload.back_Reaming_HoleDepth, payload.back_Reaming_BitDepth, payload.back_Reaming_Hookload,
					payload.back_Reaming_Tension, payload.back_Reaming_Tension_surface_sub,
					payload.back_Reaming_Torque_surface_sub, payload.back_Reaming_Torque, payload.back_Reaming_Pressure,
					payload.back_Reaming_RPM, payload.back_Reaming_Timestamp);
		}
	}

	/**
	 * Same as updateBackReaming, for the forward reaming group only.
	 */
	public void updateForwardReaming(CorrectRotaryOffBottomValue payload) {
		if (payload != null) {
			this.setForwardReaming(payload.forward_Reaming_HoleDepth, payload.forward_Reaming_BitDepth,
					payload.forward_Reaming_Hookload, payload.forward_Reaming_Tension,
					payload.forward_Reaming_Tension_surface_sub, payload.forward_Reaming_Torque_surface_sub,
					payload.forward_Reaming_Torque, payload.forward_Reaming_Pressure, payload.forward_Reaming_RPM,
					payload.forward_Reaming_Timestamp);
		}
	}

	/**
	 * Same as updateBackReaming, for the rotary reference group only.
	 */
	public void updateStationary(CorrectRotaryOffBottomValue payload) {
		if (payload != null) {
			this.setStationary(payload.rotaryReferenceValue_HoleDepth, payload.rotaryReferenceValue_BitDepth,
					payload.rotaryReferenceValue_Hookload, payload.rotaryReferenceValue_Tension,
					payload.rotaryReferenceValue_Tension_surface_sub, payload.rotaryReferenceValue_Torque_surface_sub,
					payload.rotaryReferenceValue_Torque, payload.rotaryReferenceValue_Pressure, payload.rotaryReferenceValue_RPM,
					payload.rotaryReferenceValue_Timestamp);
		}
	}

	/**
	 * Copies all three reading groups, but none of the pickup or slackoff results and none of the
	 * stand counts. process must run afterwards to bring the results in line with the copied
	 * readings.
	 */
	public void update(CorrectRotaryOffBottomValue payload) {
		if (payload != null) {
			updateBackReaming(payload);
			updateForwardReaming(payload);
			updateStationary(payload);
		}
	}

	/**
	 * Emits one entry per non-null rotary reference reading, with the key and the payload name
	 * both taken from BCFrictionTestRotaryVariables. Every entry carries the caller's timestamp
	 * and freq and the same fixed "A", "UNITLESS", true, true arguments.
	 */
	private Map<String, DataPayload> processRotaryReferenceVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
		// Null readings are simply left out, so the map size varies with how much of the group has
		// been captured.
		if (rotaryReferenceValue_Hookload != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.HL_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.HL_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Hookload), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Tension != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tn_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tn_SwR.getName(), String.valueOf(rotaryReferenceValue_Tension),
					"A", "UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TnSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TqSS_SwR.getName(),
							String.valueOf(rotaryReferenceValue_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));

		}

		if (rotaryReferenceValue_Torque != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tq_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tq_SwR.getName(), String.valueOf(rotaryReferenceValue_Torque),
					"A", "UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_Pressure != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SPP_SwR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.SPP_SwR.getName(), String.valueOf(rotaryReferenceValue_Pressure),
					"A", "UNITLESS", freq, true, true));
		}

		// Hole depth, bit depth and RPM are not used in any difference, but they are still emitted
		// so that parse can restore the whole group.
		if (rotaryReferenceValue_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DVER_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DVER_SwR.getName(),
							String.valueOf(rotaryReferenceValue_HoleDepth), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_BitDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DBTM_SwR.getName(),
							String.valueOf(rotaryReferenceValue_BitDepth), "A",
							"UNITLESS", freq, true, true));
		}

		if (rotaryReferenceValue_RPM != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.RPM_SwR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.RPM_SwR.getName(),
							String.valueOf(rotaryReferenceValue_RPM), "A", "UNITLESS",
							freq, true, true));
		}

		// Added last, and only when at least one reading was emitted and the stored timestamp is
		// positive. A group with readings but a timestamp of 0 is sent without this entry, and a
		// timestamp alone never produces an entry.
		if (!dataPayloads.isEmpty() && rotaryReferenceValue_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName(),
							String.valueOf(rotaryReferenceValue_Timestamp), "A", "UNITLESS",
							freq, true, true));
		}

		return dataPayloads;
	}

	/**
	 * Emits the six pickup results followed by the raw back reaming readings, so one map carries
	 * both the derived values and the inputs they came from.
	 */
	private Map<String, DataPayload> processPickupRotaryVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
		if (pickup_Rotary_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.PURDrHL.getName(),
							String.valueOf(pickup_Rotary_Drag_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (pickup_Rotary_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrTn.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.PURDrTn.getName(), String.valueOf(pickup_Rotary_Drag_Tension),
					"A", "UNITLESS", freq, true, true));
		}

		if (pickup_Rotary_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.PURDrTnSS.getName(),
							String.valueOf(pickup_Rotary_Drag_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (pickup_Rotary_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.PURDeltaTqSS.getName(),
							String.valueOf(pickup_Rotary_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (pickup_Rotary_Torque != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.PURDeltaTq.getName(),
							String.valueOf(pickup_Rotary_Torque), "A", "UNITLESS", freq,
							true, true));
		}

		if (pickup_Rotary_DeltaP != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.PURDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.PURDeltaP.getName(),
							String.valueOf(pickup_Rotary_DeltaP), "A", "UNITLESS", freq,
							true, true));
		}

		// The raw back reaming readings are emitted even when no reference reading exists and no
		// difference could be computed.
		if (back_Reaming_Hookload != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.HL_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.HL_BR.getName(),
							String.valueOf(back_Reaming_Hookload), "A", "UNITLESS", freq,
							true, true));
		}

		if (back_Reaming_Tension != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tn_BR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tn_BR.getName(), String.valueOf(back_Reaming_Tension),
					"A", "UNITLESS", freq, true, true));
		}

		if (back_Reaming_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TnSS_BR.getName(),
							String.valueOf(back_Reaming_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (back_Reaming_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TqSS_BR.getName(),
							String.valueOf(back_Reaming_Torque_surface_sub), "A", "UNITLESS",
							freq, true, true));
		}

		if (back_Reaming_Torque != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tq_BR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tq_BR.getName(), String.valueOf(back_Reaming_Torque),
					"A", "UNITLESS", freq, true, true));
		}

		if (back_Reaming_Pressure != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SPP_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SPP_BR.getName(),
							String.valueOf(back_Reaming_Pressure), "A", "UNITLESS", freq,
							true, true));
		}

		if (back_Reaming_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DVER_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DVER_BR.getName(),
							String.valueOf(back_Reaming_HoleDepth), "A", "UNITLESS", freq,
							true, true));
		}

		if (back_Reaming_BitDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DBTM_BR.getName(),
							String.valueOf(back_Reaming_BitDepth), "A", "UNITLESS", freq,
							true, true));
		}

		if (back_Reaming_RPM != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.RPM_BR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.RPM_BR.getName(),
							String.valueOf(back_Reaming_RPM), "A", "UNITLESS", freq, true,
							true));
		}

		// The emptiness check also counts the pickup results. A stored back reaming timestamp is
		// therefore emitted when only pickup results are present, for example results restored by
		// parse while every back reaming reading is null.
		if (!dataPayloads.isEmpty() && back_Reaming_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.BR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.BR_Timestamp.getName(),
							String.valueOf(back_Reaming_Timestamp), "A", "UNITLESS", freq,
							true, true));
		}

		return dataPayloads;
	}

	/**
	 * Mirror of processPickupRotaryVariable for the slackoff results and the forward reaming
	 * readings, using the FR keys.
	 */
	private Map<String, DataPayload> processSlackoffRotaryVariable(long timestamp, double freq) {
		Map<String, DataPayload> dataPayloads = new ConcurrentHashMap<>();
		if (slackoff_Rotary_Drag_Hookload != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrHL.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SORDrHL.getName(),
							String.valueOf(slackoff_Rotary_Drag_Hookload), "A", "UNITLESS",
							freq, true, true));
		}

		if (slackoff_Rotary_Drag_Tension != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrTn.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.SORDrTn.getName(), String.valueOf(slackoff_Rotary_Drag_Tension),
					"A", "UNITLESS", freq, true, true));
		}

		if (slackoff_Rotary_Drag_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDrTnSS.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SORDrTnSS.getName(),
							String.valueOf(slackoff_Rotary_Drag_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (slackoff_Rotary_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaTqSS.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SORDeltaTqSS.getName(),
							String.valueOf(slackoff_Rotary_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (slackoff_Rotary_Torque != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaTq.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SORDeltaTq.getName(),
							String.valueOf(slackoff_Rotary_Torque), "A", "UNITLESS", freq,
							true, true));
		}

		if (slackoff_Rotary_DeltaP != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SORDeltaP.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SORDeltaP.getName(),
							String.valueOf(slackoff_Rotary_DeltaP), "A", "UNITLESS", freq,
							true, true));
		}

		// The forward reaming readings are emitted whether or not any slackoff result exists.
		if (forward_Reaming_Hookload != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.HL_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.HL_FR.getName(),
							String.valueOf(forward_Reaming_Hookload), "A", "UNITLESS", freq,
							true, true));
		}

		if (forward_Reaming_Tension != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tn_FR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tn_FR.getName(), String.valueOf(forward_Reaming_Tension),
					"A", "UNITLESS", freq, true, true));
		}

		if (forward_Reaming_Tension_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TnSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TnSS_FR.getName(),
							String.valueOf(forward_Reaming_Tension_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (forward_Reaming_Torque_surface_sub != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.TqSS_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.TqSS_FR.getName(),
							String.valueOf(forward_Reaming_Torque_surface_sub), "A",
							"UNITLESS", freq, true, true));
		}

		if (forward_Reaming_Torque != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.Tq_FR.getName(), new DataPayload(timestamp,
					BCFrictionTestRotaryVariables.Tq_FR.getName(), String.valueOf(forward_Reaming_Torque),
					"A", "UNITLESS", freq, true, true));
		}

		if (forward_Reaming_Pressure != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.SPP_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.SPP_FR.getName(),
							String.valueOf(forward_Reaming_Pressure), "A", "UNITLESS", freq,
							true, true));
		}

		if (forward_Reaming_HoleDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DVER_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DVER_FR.getName(),
							String.valueOf(forward_Reaming_HoleDepth), "A", "UNITLESS", freq,
							true, true));
		}

		if (forward_Reaming_BitDepth != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.DBTM_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.DBTM_FR.getName(),
							String.valueOf(forward_Reaming_BitDepth), "A", "UNITLESS", freq,
							true, true));
		}

		if (forward_Reaming_RPM != null) {
			dataPayloads.put(BCFrictionTestRotaryVariables.RPM_FR.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.RPM_FR.getName(),
							String.valueOf(forward_Reaming_RPM), "A", "UNITLESS", freq, true,
							true));
		}

		// Same condition as the back reaming timestamp: it must be positive, and at least one
		// slackoff or forward reaming entry must already be in the map.
		if (!dataPayloads.isEmpty() && forward_Reaming_Timestamp > 0) {
			dataPayloads.put(BCFrictionTestRotaryVariables.FR_Timestamp.getName(),
					new DataPayload(timestamp, BCFrictionTestRotaryVariables.FR_Timestamp.getName(),
							String.valueOf(forward_Reaming_Timestamp), "A", "UNITLESS", freq,
							true, true));
		}

		return dataPayloads;
	}

	/**
	 * Reverses process by reading each known key back into its field, so a map returned by process
	 * restores the readings, the results and the three timestamps. Absent keys leave their fields
	 * as they were, and a null or empty map changes nothing. Stand counts are never restored.
	 */
	public void parse(Map<String, DataPayload> payloads) {
		if (payloads != null && !payloads.isEmpty()) {
			parseRotaryReferenceVariable(payloads);
			parsePickupRotaryVariable(payloads);
			parseSlackoffRotaryVariable(payloads);
		}
	}

	/**
	 * Each assignment first checks containsKey, so only keys present in the map overwrite fields.
	 * The values come from DataPayload.getValue.
	 */
	private void parseRotaryReferenceVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestRotaryVariables.HL_SwR.getName())) {
			rotaryReferenceValue_Hookload = payloads.get(BCFrictionTestRotaryVariables.HL_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tn_SwR.getName())) {
			rotaryReferenceValue_Tension = payloads.get(BCFrictionTestRotaryVariables.Tn_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TnSS_SwR.getName())) {
			rotaryReferenceValue_Tension_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TnSS_SwR.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TqSS_SwR.getName())) {
			rotaryReferenceValue_Torque_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TqSS_SwR.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tq_SwR.getName())) {
			rotaryReferenceValue_Torque = payloads.get(BCFrictionTestRotaryVariables.Tq_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SPP_SwR.getName())) {
			rotaryReferenceValue_Pressure = payloads.get(BCFrictionTestRotaryVariables.SPP_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DVER_SwR.getName())) {
			rotaryReferenceValue_HoleDepth = payloads.get(BCFrictionTestRotaryVariables.DVER_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DBTM_SwR.getName())) {
			rotaryReferenceValue_BitDepth = payloads.get(BCFrictionTestRotaryVariables.DBTM_SwR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.RPM_SwR.getName())) {
			rotaryReferenceValue_RPM = payloads.get(BCFrictionTestRotaryVariables.RPM_SwR.getName()).getValue();
		}

		// The timestamp is read through getVal instead of getValue and converted with
		// Long.valueOf, matching process, which wrote it with String.valueOf of the long.
		if (payloads.containsKey(BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName())) {
			rotaryReferenceValue_Timestamp = Long.valueOf(payloads
					.get(BCFrictionTestRotaryVariables.Rotary_Reference_Timestamp.getName()).getVal());
		}
	}

	/**
	 * Reads the pickup results and the raw back reaming readings, the same key set that
	 * processPickupRotaryVariable writes.
	 */
	private void parsePickupRotaryVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDrHL.getName())) {
			pickup_Rotary_Drag_Hookload = payloads.get(BCFrictionTestRotaryVariables.PURDrHL.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDrTn.getName())) {
			pickup_Rotary_Drag_Tension = payloads.get(BCFrictionTestRotaryVariables.PURDrTn.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDrTnSS.getName())) {
			pickup_Rotary_Drag_Tension_surface_sub = payloads.get(BCFrictionTestRotaryVariables.PURDrTnSS.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDeltaTqSS.getName())) {
			pickup_Rotary_Torque_surface_sub = payloads.get(BCFrictionTestRotaryVariables.PURDeltaTqSS.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDeltaTq.getName())) {
			pickup_Rotary_Torque = payloads.get(BCFrictionTestRotaryVariables.PURDeltaTq.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.PURDeltaP.getName())) {
			pickup_Rotary_DeltaP = payloads.get(BCFrictionTestRotaryVariables.PURDeltaP.getName()).getValue();
		}

		// The back reaming readings loaded here are stored as they are; the pickup results above
		// are not recomputed until process runs.
		if (payloads.containsKey(BCFrictionTestRotaryVariables.HL_BR.getName())) {
			back_Reaming_Hookload = payloads.get(BCFrictionTestRotaryVariables.HL_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tn_BR.getName())) {
			back_Reaming_Tension = payloads.get(BCFrictionTestRotaryVariables.Tn_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TnSS_BR.getName())) {
			back_Reaming_Tension_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TnSS_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TqSS_BR.getName())) {
			back_Reaming_Torque_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TqSS_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tq_BR.getName())) {
			back_Reaming_Torque = payloads.get(BCFrictionTestRotaryVariables.Tq_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SPP_BR.getName())) {
			back_Reaming_Pressure = payloads.get(BCFrictionTestRotaryVariables.SPP_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DVER_BR.getName())) {
			back_Reaming_HoleDepth = payloads.get(BCFrictionTestRotaryVariables.DVER_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DBTM_BR.getName())) {
			back_Reaming_BitDepth = payloads.get(BCFrictionTestRotaryVariables.DBTM_BR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.RPM_BR.getName())) {
			back_Reaming_RPM = payloads.get(BCFrictionTestRotaryVariables.RPM_BR.getName()).getValue();
		}

		// Restores the back reaming timestamp written under BR_Timestamp.
		if (payloads.containsKey(BCFrictionTestRotaryVariables.BR_Timestamp.getName())) {
			back_Reaming_Timestamp = Long
					.valueOf(payloads.get(BCFrictionTestRotaryVariables.BR_Timestamp.getName()).getVal());
		}
	}

	/**
	 * Reads the slackoff results and the forward reaming readings written by
	 * processSlackoffRotaryVariable.
	 */
	private void parseSlackoffRotaryVariable(Map<String, DataPayload> payloads) {
		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDrHL.getName())) {
			slackoff_Rotary_Drag_Hookload = payloads.get(BCFrictionTestRotaryVariables.SORDrHL.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDrTn.getName())) {
			slackoff_Rotary_Drag_Tension = payloads.get(BCFrictionTestRotaryVariables.SORDrTn.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDrTnSS.getName())) {
			slackoff_Rotary_Drag_Tension_surface_sub = payloads.get(BCFrictionTestRotaryVariables.SORDrTnSS.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDeltaTqSS.getName())) {
			slackoff_Rotary_Torque_surface_sub = payloads.get(BCFrictionTestRotaryVariables.SORDeltaTqSS.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDeltaTq.getName())) {
			slackoff_Rotary_Torque = payloads.get(BCFrictionTestRotaryVariables.SORDeltaTq.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SORDeltaP.getName())) {
			slackoff_Rotary_DeltaP = payloads.get(BCFrictionTestRotaryVariables.SORDeltaP.getName()).getValue();
		}

		// The forward reaming readings loaded here feed the slackoff differences on the next
		// process call. Each difference is replaced only when the reference reading for the same
		// quantity is also present.
		if (payloads.containsKey(BCFrictionTestRotaryVariables.HL_FR.getName())) {
			forward_Reaming_Hookload = payloads.get(BCFrictionTestRotaryVariables.HL_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tn_FR.getName())) {
			forward_Reaming_Tension = payloads.get(BCFrictionTestRotaryVariables.Tn_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TnSS_FR.getName())) {
			forward_Reaming_Tension_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TnSS_FR.getName())
					.getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.TqSS_FR.getName())) {
			forward_Reaming_Torque_surface_sub = payloads.get(BCFrictionTestRotaryVariables.TqSS_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.Tq_FR.getName())) {
			forward_Reaming_Torque = payloads.get(BCFrictionTestRotaryVariables.Tq_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.SPP_FR.getName())) {
			forward_Reaming_Pressure = payloads.get(BCFrictionTestRotaryVariables.SPP_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DVER_FR.getName())) {
			forward_Reaming_HoleDepth = payloads.get(BCFrictionTestRotaryVariables.DVER_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.DBTM_FR.getName())) {
			forward_Reaming_BitDepth = payloads.get(BCFrictionTestRotaryVariables.DBTM_FR.getName()).getValue();
		}

		if (payloads.containsKey(BCFrictionTestRotaryVariables.RPM_FR.getName())) {
			forward_Reaming_RPM = payloads.get(BCFrictionTestRotaryVariables.RPM_FR.getName()).getValue();
		}

		// Restores the forward reaming timestamp written under FR_Timestamp.
		if (payloads.containsKey(BCFrictionTestRotaryVariables.FR_Timestamp.getName())) {
			forward_Reaming_Timestamp = Long
					.valueOf(payloads.get(BCFrictionTestRotaryVariables.FR_Timestamp.getName()).getVal());
		}
	}
}
