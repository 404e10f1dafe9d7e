/*
 * Collects the values of three connection phases (breaking down, picking up and making up) from
 * one timestamped map of named payloads, and reports each phase boundary it finds to a
 * ConnectionDetectorP. process runs the three parse steps in that order. Each step reads start and
 * end markers, whose val holds a time as integer text, plus depth payloads under fixed keys. It
 * stores a phase's group in the fields only when every member is present, and otherwise leaves the
 * earlier group in place. The copy methods merge groups from another instance while keeping the
 * phases in time order, and clear later phases when an earlier one is replaced.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.ConnectionEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.processor.oes.ConnectionDetectorP;

import java.io.Serializable;
import java.util.Map;

public class ConnectionSubEventValues implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each phase keeps its values as one group that the parse and copy methods set together, and
	 * null means the phase has not been recorded. Start and end payloads carry their time in val,
	 * not in ts.
	 */
	private DataPayload breakingDownTorque = null;
	private DataPayload breakingDownStartHoleDepth = null;
	private DataPayload breakingDownStartBitDepth = null;
	private DataPayload breakingDownStartPayload = null;
	private DataPayload breakingDownEndHoleDepth = null;
	private DataPayload breakingDownEndBitDepth = null;
	private DataPayload breakingDownEndPayload = null;

	private DataPayload pickingUpStartHoleDepth = null;
	private DataPayload pickingUpStartBitDepth = null;
	private DataPayload pickingUpStartPayload = null;
	private DataPayload pickingUpEndHoleDepth = null;
	private DataPayload pickingUpEndBitDepth = null;
	private DataPayload pickingUpEndPayload = null;

	/**
	 * The making-up group is the only group besides breaking down that holds a torque payload.
	 */
	private DataPayload makingUpTorque = null;
	private DataPayload makingUpStartHoleDepth = null;
	private DataPayload makingUpStartBitDepth = null;
	private DataPayload makingUpStartPayload = null;
	private DataPayload makingUpEndHoleDepth = null;
	private DataPayload makingUpEndBitDepth = null;
	private DataPayload makingUpEndPayload = null;

	/**
	 * Sets the whole breaking-down group at once, and is called only from parseBreakingDown after
	 * all of its null checks pass.
	 */
	private void setBreakingDown(DataPayload breakingDownTorque, DataPayload breakingDownStartHoleDepth, 
			DataPayload breakingDownStartBitDepth, DataPayload breakingDownStartPayload, DataPayload breakingDownEndHoleDepth,
			DataPayload breakingDownEndBitDepth, DataPayload breakingDownEndPayload) {
		this.breakingDownTorque = breakingDownTorque;
		this.breakingDownStartHoleDepth = breakingDownStartHoleDepth;
		this.breakingDownStartBitDepth = breakingDownStartBitDepth;
		this.breakingDownStartPayload = breakingDownStartPayload;
		this.breakingDownEndHoleDepth = breakingDownEndHoleDepth;
		this.breakingDownEndBitDepth = breakingDownEndBitDepth;
		this.breakingDownEndPayload = breakingDownEndPayload;
	}

	private void setPickingUp(DataPayload pickingUpStartHoleDepth, DataPayload pickingUpStartBitDepth, 
			DataPayload pickingUpStartPayload, DataPayload pickingUpEndHoleDepth,
			DataPayload pickingUpEndBitDepth, DataPayload pickingUpEndPayload) {
		this.pickingUpStartHoleDepth = pickingUpStartHoleDepth;
		this.pickingUpStartBitDepth = pickingUpStartBitDepth;
		this.pickingUpStartPayload = pickingUpStartPayload;
		this.pickingUpEndHoleDepth = pickingUpEndHoleDepth;
		this.pickingUpEndBitDepth = pickingUpEndBitDepth;
		this.pickingUpEndPayload = pickingUpEndPayload;
	}

	private void setMakingUp(DataPayload makingUpTorque, DataPayload makingUpStartHoleDepth, 
			DataPayload makingUpStartBitDepth, DataPayload makingUpStartPayload, DataPayload makingUpEndHoleDepth,
			DataPayload makingUpEndBitDepth, DataPayload makingUpEndPayload) {
		this.makingUpTorque = makingUpTorque;
		this.makingUpStartHoleDepth = makingUpStartHoleDepth;
		this.makingUpStartBitDepth = makingUpStartBitDepth;
		this.makingUpStartPayload = makingUpStartPayload;
		this.makingUpEndHoleDepth = makingUpEndHoleDepth;
		this.makingUpEndBitDepth = makingUpEndBitDepth;
		this.makingUpEndPayload = makingUpEndPayload;
	}

	/**
	 * Each step reads the same map on its own and none reads the fields another sets, so the order
	 * only fixes the order of the writeSubEvent calls.
	 */
	public void process(TimestampedEntry<String, Map<String, DataPayload>> payloads, ConnectionDetectorP connectionDetect){	
		
		parseBreakingDown(payloads, connectionDetect);
		parsePickingUp(payloads, connectionDetect);
		parseMakingUp(payloads, connectionDetect);
	}

	/**
	 * Reports each marker found even when the group is incomplete, but changes the fields only
	 * when all seven values were found in this one map. For example, a map with only
	 * BreakingDownStart reports the start and leaves any earlier stored group untouched.
	 */
	private void parseBreakingDown(TimestampedEntry<String, Map<String, DataPayload>> payloads, ConnectionDetectorP connectionDetect) {

		DataPayload breakingDownTorque = null;
		DataPayload breakingDownStartHoleDepth = null;
		DataPayload breakingDownStartBitDepth = null;
		DataPayload breakingDownStartPayload = null;
		DataPayload breakingDownEndHoleDepth = null;
		DataPayload breakingDownEndBitDepth = null;
		DataPayload breakingDownEndPayload = null;

		// A marker key must map to a non-null payload whose val is integer text, otherwise the
		// getTs or Long.valueOf call below throws.
		if (payloads.getValue().containsKey(ConnectionEvents.BreakingDownStart.getName())) {
			breakingDownStartHoleDepth = payloads.getValue().get("BreakingDownStartHoleDepth");
			breakingDownStartBitDepth = payloads.getValue().get("BreakingDownStartBitDepth");
			breakingDownStartPayload = payloads.getValue().get(ConnectionEvents.BreakingDownStart.getName());
			// Passes the payload's ts and its val parsed as a long, which is the marker time;
			// Long.valueOf throws NumberFormatException on text such as "1.7E12".
			connectionDetect.writeSubEvent("", "", ConnectionEvents.BreakingDownStart, breakingDownStartPayload.getTs(), Long.valueOf(breakingDownStartPayload.getVal()));
		}
		if (payloads.getValue().containsKey(ConnectionEvents.BreakingDownEnd.getName())) {
			breakingDownEndHoleDepth = payloads.getValue().get("BreakingDownEndHoleDepth");
			breakingDownEndBitDepth = payloads.getValue().get("BreakingDownEndBitDepth");
			breakingDownEndPayload = payloads.getValue().get(ConnectionEvents.BreakingDownEnd.getName());
			connectionDetect.writeSubEvent("", "", ConnectionEvents.BreakingDownEnd, breakingDownEndPayload.getTs(), Long.valueOf(breakingDownEndPayload.getVal()));
			// Torque is read only when the end marker is present, because its time comes from that
			// marker.
			if (payloads.getValue().containsKey("BreakingDownTorque")) {
				breakingDownTorque = payloads.getValue().get("BreakingDownTorque");
				// Overwrites the torque payload's ts in place with the end marker's time, so the
				// object held in the caller's map changes too, and getTime below returns that
				// time. For example, an end val of "1700000000000" gives the torque ts
				// 1700000000000.
				breakingDownTorque.setTs(Long.valueOf(breakingDownEndPayload.getVal()));
				// The breaking-down torque value goes in the first argument, while parseMakingUp
				// puts its torque in the second; the event is null and the timestamp argument is
				// 0L.
				connectionDetect.writeSubEvent(breakingDownTorque.getVal(), "", null, 0L, breakingDownTorque.getTime());
			}
		} 
		// All seven values must be non-null, so a torque without both depth pairs, or a start
		// without an end, leaves the stored group as it was.
		if (breakingDownTorque != null && breakingDownStartHoleDepth != null && breakingDownStartBitDepth != null && breakingDownStartPayload != null 
				&& breakingDownEndHoleDepth != null && breakingDownEndBitDepth != null && breakingDownEndPayload != null) {
			this.setBreakingDown(breakingDownTorque, breakingDownStartHoleDepth, breakingDownStartBitDepth, breakingDownStartPayload, 
					breakingDownEndHoleDepth, breakingDownEndBitDepth, breakingDownEndPayload);
		}	
	}

	/**
	 * Follows the same pattern as parseBreakingDown but with six values and no torque.
	 */
	private void parsePickingUp(TimestampedEntry<String, Map<String, DataPayload>> payloads, ConnectionDetectorP connectionDetect) {

		DataPayload pickingUpStartHoleDepth = null; 
		DataPayload pickingUpStartBitDepth = null; 
		DataPayload pickingUpStartPayload = null; 
		DataPayload pickingUpEndHoleDepth = null; 
		DataPayload pickingUpEndBitDepth = null; 
		DataPayload pickingUpEndPayload = null;

		if (payloads.getValue().containsKey(ConnectionEvents.PickingUpStandStart.getName())) {
			pickingUpStartHoleDepth = payloads.getValue().get("PickingUpStartHoleDepth");
			pickingUpStartBitDepth = payloads.getValue().get("PickingUpStartBitDepth");
			pickingUpStartPayload = payloads.getValue().get(ConnectionEvents.PickingUpStandStart.getName());
			connectionDetect.writeSubEvent("", "", ConnectionEvents.PickingUpStandStart, pickingUpStartPayload.getTs(), Long.valueOf(pickingUpStartPayload.getVal()));
		}

		if (payloads.getValue().containsKey(ConnectionEvents.PickingUpStandEnd.getName())) {
			pickingUpEndHoleDepth = payloads.getValue().get("PickingUpEndHoleDepth");
			pickingUpEndBitDepth = payloads.getValue().get("PickingUpEndBitDepth");
			pickingUpEndPayload = payloads.getValue().get(ConnectionEvents.PickingUpStandEnd.getName());
			connectionDetect.writeSubEvent("", "", ConnectionEvents.PickingUpStandEnd, pickingUpEndPayload.getTs(), Long.valueOf(pickingUpEndPayload.getVal()));
		}

		// Both markers must come in the same map, so a start and an end arriving in separate calls
		// never fill these fields.
		if (pickingUpStartHoleDepth != null && pickingUpStartBitDepth != null && pickingUpStartPayload != null &&
				pickingUpEndHoleDepth != null && pickingUpEndBitDepth != null && pickingUpEndPayload != null) {
			this.setPickingUp(pickingUpStartHoleDepth, pickingUpStartBitDepth, pickingUpStartPayload, pickingUpEndHoleDepth, 
					pickingUpEndBitDepth, pickingUpEndPayload);
		}

	}

	/**
	 * Follows the same pattern as parseBreakingDown for the making-up markers, including rewriting
	 * the torque timestamp from the end marker's val.
	 */
	private void parseMakingUp(TimestampedEntry<String, Map<String, DataPayload>> payloads, ConnectionDetectorP connectionDetect) {

		DataPayload makingUpTorque = null; 
		DataPayload makingUpStartHoleDepth = null; 
		DataPayload makingUpStartBitDepth = null; 
		DataPayload makingUpStartPayload = null; 
		DataPayload makingUpEndHoleDepth = null; 
		DataPayload makingUpEndBitDepth = null; 
		DataPayload makingUpEndPayload = null;

		if (payloads.getValue().containsKey(ConnectionEvents.MakingUpStart.getName())) {
			makingUpStartHoleDepth = payloads.getValue().get("MakingUpStartHoleDepth");
			makingUpStartBitDepth = payloads.getValue().get("MakingUpStartBitDepth");
			makingUpStartPayload = payloads.getValue().get(ConnectionEvents.MakingUpStart.getName());
			connectionDetect.writeSubEvent("", "", ConnectionEvents.MakingUpStart, 
					makingUpStartPayload.getTs(), Long.valueOf(makingUpStartPayload.getVal()));
		}

		if (payloads.getValue().containsKey(ConnectionEvents.MakingUpEnd.getName())) {
			makingUpEndHoleDepth = payloads.getValue().get("MakingUpEndHoleDepth");
			makingUpEndBitDepth = payloads.getValue().get("MakingUpEndBitDepth");
			makingUpEndPayload = payloads.getValue().get(ConnectionEvents.MakingUpEnd.getName());
			connectionDetect.writeSubEvent("", "", ConnectionEvents.MakingUpEnd, 
					makingUpEndPayload.getTs(), Long.valueOf(makingUpEndPayload.getVal()));
			if (payloads.getValue().containsKey("MakingUpTorque")) {
				makingUpTorque = payloads.getValue().get("MakingUpTorque");
				makingUpTorque.setTs(Long.valueOf(makingUpEndPayload.getVal()));
				// Here the torque value is the second argument of writeSubEvent, the slot the
				// breaking-down call leaves as "".
				connectionDetect.writeSubEvent("", makingUpTorque.getVal(), null, 0L, makingUpTorque.getTime());
			}
		}

		if (makingUpTorque != null && makingUpStartHoleDepth != null && makingUpStartBitDepth != null && makingUpStartPayload != null &&
				makingUpEndHoleDepth != null && makingUpEndBitDepth != null && makingUpEndPayload != null) {
			this.setMakingUp(makingUpTorque, makingUpStartHoleDepth, makingUpStartBitDepth, makingUpStartPayload, 
					makingUpEndHoleDepth, makingUpEndBitDepth, makingUpEndPayload);
		}
	}
	
	/**
	 * Each of the six time getters parses val again on every call and returns 0 when no marker
	 * payload is stored. The copy methods compare these results, so 0 acts as "not recorded".
	 */
	public long getBreakingDownStartTime() {
		if (breakingDownStartPayload != null) {
			return Long.valueOf(breakingDownStartPayload.getVal());
		}
		return 0L;
	}
	
	public long getBreakingDownEndTime() {
		if (breakingDownEndPayload != null) {
			return Long.valueOf(breakingDownEndPayload.getVal());
		}
		return 0L;
	}
	
	public long getPickingUpStartTime() {
		if (pickingUpStartPayload != null) {
			return Long.valueOf(pickingUpStartPayload.getVal());
		}
		return 0L;
	}
	
	public long getPickingUpEndTime() {
		if (pickingUpEndPayload != null) {
			return Long.valueOf(pickingUpEndPayload.getVal());
		}
		return 0L;
	}

	public long getMakingUpStartTime() {
		if (makingUpStartPayload != null) {
			return Long.valueOf(makingUpStartPayload.getVal());
		}
		return 0L;
	}
	
	public long getMakingUpEndTime() {
		if (makingUpEndPayload != null) {
			return Long.valueOf(makingUpEndPayload.getVal());
		}
		return 0L;
	}
	
	/**
	 * Replaces this instance's breaking-down group with the other's, sharing the same DataPayload
	 * objects, then clears both later phases, so they must be copied in again. An empty group in
	 * the argument empties this instance; a null argument changes nothing.
	 */
	public void copyBreakingDownFrom(ConnectionSubEventValues connectionSubEvents) {
		if (connectionSubEvents != null) {
			this.breakingDownTorque = connectionSubEvents.breakingDownTorque;
			this.breakingDownStartHoleDepth = connectionSubEvents.breakingDownStartHoleDepth;
			this.breakingDownStartBitDepth = connectionSubEvents.breakingDownStartBitDepth;
			this.breakingDownStartPayload = connectionSubEvents.breakingDownStartPayload;
			this.breakingDownEndHoleDepth = connectionSubEvents.breakingDownEndHoleDepth;
			this.breakingDownEndBitDepth = connectionSubEvents.breakingDownEndBitDepth;
			this.breakingDownEndPayload = connectionSubEvents.breakingDownEndPayload;
			this.cleanMakingUp();
			this.cleanPickUp();
		}
	}
	
	/**
	 * Takes the other's picking-up group only if it starts no earlier than this instance's
	 * breaking-down end. For example, an end of 1000 with a start of 1200 copies and clears making
	 * up, while a start of 900 changes nothing. If the other has no picking-up start, its time
	 * reads 0, so the copy is skipped whenever a breaking-down end is recorded.
	 */
	public void copyPickingUpFrom(ConnectionSubEventValues connectionSubEvents) {
		if (connectionSubEvents != null) {
			if (this.getBreakingDownEndTime() > 0) {
				if (this.getBreakingDownEndTime() <= connectionSubEvents.getPickingUpStartTime()) {
					this.pickingUpStartHoleDepth = connectionSubEvents.pickingUpStartHoleDepth;
					this.pickingUpStartBitDepth = connectionSubEvents.pickingUpStartBitDepth;
					this.pickingUpStartPayload = connectionSubEvents.pickingUpStartPayload;
					this.pickingUpEndHoleDepth = connectionSubEvents.pickingUpEndHoleDepth;
					this.pickingUpEndBitDepth = connectionSubEvents.pickingUpEndBitDepth;
					this.pickingUpEndPayload = connectionSubEvents.pickingUpEndPayload;
					this.cleanMakingUp();
				}
			} else {
				this.pickingUpStartHoleDepth = connectionSubEvents.pickingUpStartHoleDepth;
				this.pickingUpStartBitDepth = connectionSubEvents.pickingUpStartBitDepth;
				this.pickingUpStartPayload = connectionSubEvents.pickingUpStartPayload;
				this.pickingUpEndHoleDepth = connectionSubEvents.pickingUpEndHoleDepth;
				this.pickingUpEndBitDepth = connectionSubEvents.pickingUpEndBitDepth;
				this.pickingUpEndPayload = connectionSubEvents.pickingUpEndPayload;
				this.cleanMakingUp();
			}
		}
	}
	
	/**
	 * Takes the other's making-up group only when this instance has a picking-up end and the
	 * other's making-up start is at or after it; for example, an end of 2000 with a start of 2500
	 * copies, but a start of 1900 does not. Unlike copyPickingUpFrom, nothing is copied when the
	 * earlier phase is missing.
	 */
	public void copyMakingUpFrom(ConnectionSubEventValues connectionSubEvents) {
		if (connectionSubEvents != null) {
			if (this.getPickingUpEndTime() > 0) {
				if (this.getPickingUpEndTime() <= connectionSubEvents.getMakingUpStartTime()) {
					this.makingUpTorque = connectionSubEvents.makingUpTorque;
					this.makingUpStartHoleDepth = connectionSubEvents.makingUpStartHoleDepth;
					this.makingUpStartBitDepth = connectionSubEvents.makingUpStartBitDepth;
					this.makingUpStartPayload = connectionSubEvents.makingUpStartPayload;
					this.makingUpEndHoleDepth = connectionSubEvents.makingUpEndHoleDepth;
					this.makingUpEndBitDepth = connectionSubEvents.makingUpEndBitDepth;
					this.makingUpEndPayload = connectionSubEvents.makingUpEndPayload;
				}
			}
		}
	}
	
	public DataPayload getBreakingDownTorque() {
		return breakingDownTorque;
	}

	public DataPayload getBreakingDownStartHoleDepth() {
		return breakingDownStartHoleDepth;
	}

	public DataPayload getBreakingDownStartBitDepth() {
		return breakingDownStartBitDepth;
	}

	public DataPayload getBreakingDownEndHoleDepth() {
		return breakingDownEndHoleDepth;
	}

	public DataPayload getBreakingDownEndBitDepth() {
		return breakingDownEndBitDepth;
	}

	public DataPayload getPickingUpStartHoleDepth() {
		return pickingUpStartHoleDepth;
	}

	public DataPayload getPickingUpStartBitDepth() {
		return pickingUpStartBitDepth;
	}

	public DataPayload getPickingUpEndHoleDepth() {
		return pickingUpEndHoleDepth;
	}

	public DataPayload getPickingUpEndBitDepth() {
		return pickingUpEndBitDepth;
	}

	public DataPayload getMakingUpTorque() {
		return makingUpTorque;
	}

	public DataPayload getMakingUpStartHoleDepth() {
		return makingUpStartHoleDepth;
	}

	public DataPayload getMakingUpStartBitDepth() {
		return makingUpStartBitDepth;
	}

	public DataPayload getMakingUpEndHoleDepth() {
		return makingUpEndHoleDepth;
	}

	public DataPayload getMakingUpEndBitDepth() {
		return makingUpEndBitDepth;
	}
	
	/**
	 * Resets the making-up group, so its time getters read 0 afterwards.
	 */
	private void cleanMakingUp() {
		this.makingUpTorque = null;
		this.makingUpStartHoleDepth = null;
		this.makingUpStartBitDepth = null;
		this.makingUpStartPayload = null;
		this.makingUpEndHoleDepth = null;
		this.makingUpEndBitDepth = null;
		this.makingUpEndPayload = null;
	}
	
	/**
	 * Resets the picking-up group, so its end time reads 0, which blocks copyMakingUpFrom until a
	 * picking-up group is copied in again.
	 */
	private void cleanPickUp() {
		this.pickingUpStartHoleDepth = null;
		this.pickingUpStartBitDepth = null;
		this.pickingUpStartPayload = null;
		this.pickingUpEndHoleDepth = null;
		this.pickingUpEndBitDepth = null;
		this.pickingUpEndPayload = null;
	}
}
