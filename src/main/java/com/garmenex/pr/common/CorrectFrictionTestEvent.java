package com.garmenex.pr.common;

import com.garmenex.pr.beans.CorrectRotaryOffBottomValue;
import com.garmenex.pr.beans.CorrectSlideOffBottomValue;
import com.garmenex.pr.beans.CorrectTripRotaryOffBottomValue;
import com.garmenex.pr.beans.CorrectTripSlideOffBottomValue;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.RotaryDrillingSlackoffValue;
import com.garmenex.pr.beans.SlideDrillingSlackoffValue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class calculates and prepares the friction test variables event wise
 *
 */
public class CorrectFrictionTestEvent{

	/**
	 * Last accepted values kept across calls. They stay null until the first batch without a
	 * drilling event arrives, and the drilling event branch skips them while null.
	 */
	private SlideDrillingSlackoffValue slideDrillingSlackoffValue = null;
	private RotaryDrillingSlackoffValue rotaryDrillingSlackoffValue = null;
	private CorrectRotaryOffBottomValue rotaryOffBottomValue = null;
	private CorrectSlideOffBottomValue slideOffBottomValue = null;
	private CorrectTripRotaryOffBottomValue tripRotaryOffBottomValue = null;
	private CorrectTripSlideOffBottomValue tripSlideOffBottomValue = null;
	private FTEvents ftEvent = FTEvents.FT_NOTEST;
	private long ftEventTimestamp = 0;
	private OperationalEvents drillingEvent = OperationalEvents.BC_SlideDrilling;
	private double hookLoadAcceptedDelta = 25;

	/**
	 * Reference hook load changes whose absolute size reaches this limit are not carried over to
	 * the stored values. It replaces the default of 25.
	 */
	public CorrectFrictionTestEvent(double hookLoadAcceptedDelta) {
		//setting the accept hook load delta value
		this.hookLoadAcceptedDelta = hookLoadAcceptedDelta;
	}


	/**
	 * Handles one batch in one of two modes. If the batch carries the drilling event, only the
	 * stored values are relabelled for that event and returned. Otherwise newly parsed values are
	 * merged into the stored state and the full stored set is returned. State persists between
	 * calls.
	 */
	public Map<String, DataPayload> process(long timestamp, double freq, long standcount, Map<String, DataPayload> payloads) {

		// In this branch the friction test values in the batch are never parsed; they are read
		// only when this key is absent.
		if(payloads.containsKey(BCFrictionTestEvents.BC_FT_Drilling_Event.getName())) {

			//get the drilling event state
			drillingEvent = OperationalEvents.canContainName(payloads.get(BCFrictionTestEvents.BC_FT_Drilling_Event.getName()).getVal());

			//setting the stand count on the existing values
			if(rotaryOffBottomValue != null) {

				//set the stand count for each event that already has a time stamp
				if(rotaryOffBottomValue.getBack_Reaming_Timestamp() > 0) {
					// Stamping the current stand count on already timestamped values blocks the
					// reference shift in the other branch for them until the stand count changes.
					rotaryOffBottomValue.setBack_Reaming_StandCount(standcount);
				}
				if(rotaryOffBottomValue.getForward_Reaming_Timestamp() > 0) {
					rotaryOffBottomValue.setForward_Reaming_StandCount(standcount);
				}
				if(rotaryOffBottomValue.getRotaryReferenceValue_Timestamp() > 0) {
					rotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
				}
			}

			if(slideOffBottomValue != null) {

				//set the stand count for each event that already has a time stamp
				if(slideOffBottomValue.getPump_Out_Timestamp() > 0) {
					slideOffBottomValue.setPump_Out_StandCount(standcount);
				}
				if(slideOffBottomValue.getPump_In_Timestamp() > 0) {
					slideOffBottomValue.setPump_In_StandCount(standcount);
				}
				if(slideOffBottomValue.getSlideReferenceValue_Timestamp() > 0) {
					slideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
				}
			}

			if(tripRotaryOffBottomValue != null) {

				//set the stand count for each event that already has a time stamp
				if(tripRotaryOffBottomValue.getRotating_Out_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotating_Out_StandCount(standcount);
				}
				if(tripRotaryOffBottomValue.getRotating_In_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotating_In_StandCount(standcount);
				}
				if(tripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
				}
			}

			if(tripSlideOffBottomValue != null) {

				//set the stand count for each event that already has a time stamp
				if(tripSlideOffBottomValue.getTrip_Out_Timestamp() > 0) {
					tripSlideOffBottomValue.setTrip_Out_StandCount(standcount);
				}
				if(tripSlideOffBottomValue.getTrip_In_Timestamp() > 0) {
					tripSlideOffBottomValue.setTrip_In_StandCount(standcount);
				}
				if(tripSlideOffBottomValue.getSlideReferenceValue_Timestamp() > 0) {
					tripSlideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
				}
			}
			
			// Built only from the stored state; nothing in this batch is merged first.
			Map<String, DataPayload> frictionPayloads = getLastFTCalculatedValues(timestamp, freq);
			Map<String, DataPayload> eventBasedFTPayloads = new HashMap<String, DataPayload>();

			// This loop variable shadows the ftEvent field; inside the loop it is the mapping
			// entry, not the stored friction test event.
			for (BCFrictionTestCommonMappingVariables ftEvent : BCFrictionTestCommonMappingVariables.values()) {

				// Only the slide drilling state selects the slide names; every other state selects
				// the rotary names.
				if(drillingEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
					if(frictionPayloads.containsKey(ftEvent.getSlideName().getName())) {
						DataPayload ftPayload = frictionPayloads.get(ftEvent.getSlideName().getName());
						// The copy is renamed to the common name but keeps the source payload's
						// own time rather than this call's timestamp.
						eventBasedFTPayloads.put(ftEvent.getCommonName().getName(), new DataPayload(ftPayload.getTime(), ftEvent.getCommonName().getName(), ftPayload.getVal(), ftPayload.getTyp(), ftPayload.getUom(), ftPayload.getFreq(), ftPayload.isDatapushEnable(), ftPayload.isEvent()));
					}
				}else {
					if(frictionPayloads.containsKey(ftEvent.getRotaryName().getName())) {
						DataPayload ftPayload = frictionPayloads.get(ftEvent.getRotaryName().getName());
						eventBasedFTPayloads.put(ftEvent.getCommonName().getName(), new DataPayload(ftPayload.getTime(), ftEvent.getCommonName().getName(), ftPayload.getVal(), ftPayload.getTyp(), ftPayload.getUom(), ftPayload.getFreq(), ftPayload.isDatapushEnable(), ftPayload.isEvent()));
					}
				}
			}
			
			// If nothing was mapped the result is empty and carries no drilling event entries
			// either.
			if(!eventBasedFTPayloads.isEmpty()) {
				eventBasedFTPayloads.put(BCFrictionTestEvents.BC_FT_Drilling_Event.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Drilling_Event.getName(), String.valueOf(drillingEvent.getName()), "A", "UNITLESS", freq, true, true));
				eventBasedFTPayloads.put(BCFrictionTestEvents.BC_FT_Drilling_Event_Code.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Drilling_Event_Code.getName(), String.valueOf(drillingEvent.getState()), "A", "UNITLESS", freq, true, true));			
			}
			
			return eventBasedFTPayloads;
			
		} else {
			
			//declaring the current friction test events.
			SlideDrillingSlackoffValue curSlideDrillingSlackoffValue = new SlideDrillingSlackoffValue();
			RotaryDrillingSlackoffValue curRotaryDrillingSlackoffValue = new RotaryDrillingSlackoffValue();
			CorrectRotaryOffBottomValue curRotaryOffBottomValue = new CorrectRotaryOffBottomValue();
			CorrectSlideOffBottomValue curSlideOffBottomValue = new CorrectSlideOffBottomValue();
			CorrectTripRotaryOffBottomValue curTripRotaryOffBottomValue = new CorrectTripRotaryOffBottomValue();
			CorrectTripSlideOffBottomValue curTripSlideOffBottomValue = new CorrectTripSlideOffBottomValue();

			curSlideDrillingSlackoffValue.parse(payloads);
			curRotaryDrillingSlackoffValue.parse(payloads);
			curRotaryOffBottomValue.parse(payloads);
			curSlideOffBottomValue.parse(payloads);
			curTripRotaryOffBottomValue.parse(payloads);
			curTripSlideOffBottomValue.parse(payloads);

			//getting the current friction test event and its timestamp
			if(payloads.containsKey(BCFrictionTestEvents.BC_FT_Event.getName())) {
				// The event and its timestamp persist until a later batch carries them again; a
				// batch without these keys keeps the previous ones.
				ftEvent = FTEvents.canContain(payloads.get(BCFrictionTestEvents.BC_FT_Event.getName()).getVal());
			}
			if(payloads.containsKey(BCFrictionTestEvents.BC_FT_Timestamp.getName())) {
				// Long.valueOf throws NumberFormatException on a non numeric value, ending the
				// call after the event above was already replaced.
				ftEventTimestamp = Long.valueOf(payloads.get(BCFrictionTestEvents.BC_FT_Timestamp.getName()).getVal());
			}


			//in first pass it will set the current value to last value
			if(slideDrillingSlackoffValue == null) {
				// On the first pass the parsed instance itself becomes the stored state, so the
				// timestamp comparisons below compare equal values and change nothing.
				slideDrillingSlackoffValue = curSlideDrillingSlackoffValue;
			}

			//in first pass it will set the current value to last value
			if(rotaryDrillingSlackoffValue == null) {
				rotaryDrillingSlackoffValue = curRotaryDrillingSlackoffValue;
			}

			//in first pass it will set the current value to last value
			if(rotaryOffBottomValue == null) {
				// Stamping the stand count here keeps values present at start from being shifted
				// by a reference change within the starting stand.
				rotaryOffBottomValue = curRotaryOffBottomValue;

				//set the stand count for each event that already has a time stamp
				if(rotaryOffBottomValue.getBack_Reaming_Timestamp() > 0) {
					rotaryOffBottomValue.setBack_Reaming_StandCount(standcount);
				}
				if(rotaryOffBottomValue.getForward_Reaming_Timestamp() > 0) {
					rotaryOffBottomValue.setForward_Reaming_StandCount(standcount);
				}
				if(rotaryOffBottomValue.getRotaryReferenceValue_Timestamp() > 0) {
					rotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
				}
			}

			//in first pass it will set the current value to last value
			if(slideOffBottomValue == null) {
				slideOffBottomValue = curSlideOffBottomValue;

				//set the stand count for each event that already has a time stamp
				if(slideOffBottomValue.getPump_Out_Timestamp() > 0) {
					slideOffBottomValue.setPump_Out_StandCount(standcount);
				}
				if(slideOffBottomValue.getPump_In_Timestamp() > 0) {
					slideOffBottomValue.setPump_In_StandCount(standcount);
				}
				if(slideOffBottomValue.getSlideReferenceValue_Timestamp() > 0) {
					slideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
				}
			}

			//in first pass it will set the current value to last value
			if(tripRotaryOffBottomValue == null) {
				tripRotaryOffBottomValue = curTripRotaryOffBottomValue;

				//set the stand count for each event that already has a time stamp
				if(tripRotaryOffBottomValue.getRotating_Out_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotating_Out_StandCount(standcount);
				}
				if(tripRotaryOffBottomValue.getRotating_In_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotating_In_StandCount(standcount);
				}
				if(tripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp() > 0) {
					tripRotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
				}
			}

			//in first pass it will set the current value to last value
			if(tripSlideOffBottomValue == null) {
				tripSlideOffBottomValue = curTripSlideOffBottomValue;

				//set the stand count for each event that already has a time stamp
				if(tripSlideOffBottomValue.getTrip_Out_Timestamp() > 0) {
					tripSlideOffBottomValue.setTrip_Out_StandCount(standcount);
				}
				if(tripSlideOffBottomValue.getTrip_In_Timestamp() > 0) {
					tripSlideOffBottomValue.setTrip_In_StandCount(standcount);
				}
				if(tripSlideOffBottomValue.getSlideReferenceValue_Timestamp() > 0) {
					tripSlideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
				}
			}

			//updating current value to last value if new slack off event occurs
			if((slideDrillingSlackoffValue.getSd_Set_Point_Timestamp() != curSlideDrillingSlackoffValue.getSd_Set_Point_Timestamp()) && slideDrillingSlackoffValue.getSd_Set_Point_Timestamp() < curSlideDrillingSlackoffValue.getSd_Set_Point_Timestamp()) {
				// Only a strictly newer timestamp replaces the stored value; an equal or older one
				// is ignored, so a replayed or out of order batch cannot roll it back.
				slideDrillingSlackoffValue.updateSlackoff(curSlideDrillingSlackoffValue);
			}

			//updating current value to last value if new slack off event occurs
			if((rotaryDrillingSlackoffValue.getRd_Set_Point_Timestamp() != curRotaryDrillingSlackoffValue.getRd_Set_Point_Timestamp()) && rotaryDrillingSlackoffValue.getRd_Set_Point_Timestamp() < curRotaryDrillingSlackoffValue.getRd_Set_Point_Timestamp()) {
				rotaryDrillingSlackoffValue.updateSlackoff(curRotaryDrillingSlackoffValue);
			}

			//updating current value to last value if new back reaming value occurs
			if((rotaryOffBottomValue.getBack_Reaming_Timestamp() != curRotaryOffBottomValue.getBack_Reaming_Timestamp()) && rotaryOffBottomValue.getBack_Reaming_Timestamp() < curRotaryOffBottomValue.getBack_Reaming_Timestamp()) {
				// The event updates run before the reference shifts and stamp the current stand
				// count, so a value measured in this stand is not shifted again by a reference
				// change in the same stand.
				rotaryOffBottomValue.updateBackReaming(curRotaryOffBottomValue);
				rotaryOffBottomValue.setBack_Reaming_StandCount(standcount);
			}

			//updating current value to last value if new forward reaming value occurs
			if((rotaryOffBottomValue.getForward_Reaming_Timestamp() != curRotaryOffBottomValue.getForward_Reaming_Timestamp()) && rotaryOffBottomValue.getForward_Reaming_Timestamp() < curRotaryOffBottomValue.getForward_Reaming_Timestamp()) {
				rotaryOffBottomValue.updateForwardReaming(curRotaryOffBottomValue);
				rotaryOffBottomValue.setForward_Reaming_StandCount(standcount);
			}

			//updating current value to last value if new pump out value occurs
			if((slideOffBottomValue.getPump_Out_Timestamp() != curSlideOffBottomValue.getPump_Out_Timestamp()) && slideOffBottomValue.getPump_Out_Timestamp() < curSlideOffBottomValue.getPump_Out_Timestamp()) {
				slideOffBottomValue.updatePumpOut(curSlideOffBottomValue);
				slideOffBottomValue.setPump_Out_StandCount(standcount);
			}

			//updating current value to last value if new pump in value occurs
			if((slideOffBottomValue.getPump_In_Timestamp() != curSlideOffBottomValue.getPump_In_Timestamp()) && slideOffBottomValue.getPump_In_Timestamp() < curSlideOffBottomValue.getPump_In_Timestamp()) {
				slideOffBottomValue.updatePumpIn(curSlideOffBottomValue);
				slideOffBottomValue.setPump_In_StandCount(standcount);
			}

			//updating current value to last value if new rotating out value occurs
			if((tripRotaryOffBottomValue.getRotating_Out_Timestamp() != curTripRotaryOffBottomValue.getRotating_Out_Timestamp()) && tripRotaryOffBottomValue.getRotating_Out_Timestamp() < curTripRotaryOffBottomValue.getRotating_Out_Timestamp()) {
				tripRotaryOffBottomValue.updateRotatingOut(curTripRotaryOffBottomValue);
				tripRotaryOffBottomValue.setRotating_Out_StandCount(standcount);
			}

			//updating current value to last value if new rotating in value occurs
			if((tripRotaryOffBottomValue.getRotating_In_Timestamp() != curTripRotaryOffBottomValue.getRotating_In_Timestamp()) && tripRotaryOffBottomValue.getRotating_In_Timestamp() < curTripRotaryOffBottomValue.getRotating_In_Timestamp()) {
				tripRotaryOffBottomValue.updateRotatingIn(curTripRotaryOffBottomValue);
				tripRotaryOffBottomValue.setRotating_In_StandCount(standcount);
			}

			//updating current value to last value if new trip out value occurs
			if((tripSlideOffBottomValue.getTrip_Out_Timestamp() != curTripSlideOffBottomValue.getTrip_Out_Timestamp()) && tripSlideOffBottomValue.getTrip_Out_Timestamp() < curTripSlideOffBottomValue.getTrip_Out_Timestamp()) {
				tripSlideOffBottomValue.updateTripOut(curTripSlideOffBottomValue);
				tripSlideOffBottomValue.setTrip_Out_StandCount(standcount);
			}

			//updating current value to last value if new trip in value occurs
			if((tripSlideOffBottomValue.getTrip_In_Timestamp() != curTripSlideOffBottomValue.getTrip_In_Timestamp()) && tripSlideOffBottomValue.getTrip_In_Timestamp() < curTripSlideOffBottomValue.getTrip_In_Timestamp()) {
				tripSlideOffBottomValue.updateTripIn(curTripSlideOffBottomValue);
				tripSlideOffBottomValue.setTrip_In_StandCount(standcount);
			}


			//updating rotary reference value
			if(rotaryOffBottomValue.getRotaryReferenceValue_Timestamp() != curRotaryOffBottomValue.getRotaryReferenceValue_Timestamp()) {

				// Unlike the event updates, any change of reference timestamp counts here, older
				// as well as newer. The previous reference and values are read before
				// updateStationary overwrites them.
				Double prevHookLoad = rotaryOffBottomValue.getRotaryReferenceValue_Hookload();
				Double prevPOHookLoad = rotaryOffBottomValue.getBack_Reaming_Hookload();
				Double prevSOHookLoad = rotaryOffBottomValue.getForward_Reaming_Hookload();

				//shift the back reaming hook load by the reference delta
				if(prevHookLoad != null && prevPOHookLoad != null && rotaryOffBottomValue.getBack_Reaming_StandCount() != standcount) {
					// Example: reference 200 moving to 210 gives a delta of 10, accepted under the
					// default limit of 25, so a back reaming hook load of 230 becomes 240. The
					// bound is strict, so a delta of exactly 25 or minus 25 is rejected.
					Double hookloadDelta = curRotaryOffBottomValue.getRotaryReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						rotaryOffBottomValue.setBack_Reaming_Hookload(prevPOHookLoad + hookloadDelta);
						// After a shift the stand count is set, so each value is shifted at most
						// once per stand. A rejected delta leaves the stand count, but the
						// reference still moves below, so that jump is never applied to the value.
						rotaryOffBottomValue.setBack_Reaming_StandCount(standcount);
						// The value takes the reference time, so a later event replaces it only if
						// its own timestamp is newer than this.
						rotaryOffBottomValue.setBack_Reaming_Timestamp(curRotaryOffBottomValue.getRotaryReferenceValue_Timestamp());
					}
				}

				//shift the forward reaming hook load by the reference delta
				if(prevHookLoad != null && prevSOHookLoad != null && rotaryOffBottomValue.getForward_Reaming_StandCount() != standcount) {
					Double hookloadDelta = curRotaryOffBottomValue.getRotaryReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						rotaryOffBottomValue.setForward_Reaming_Hookload(prevSOHookLoad + hookloadDelta);
						rotaryOffBottomValue.setForward_Reaming_StandCount(standcount);
						rotaryOffBottomValue.setForward_Reaming_Timestamp(curRotaryOffBottomValue.getRotaryReferenceValue_Timestamp());
					}
				}

				//storing the new reference value
				rotaryOffBottomValue.updateStationary(curRotaryOffBottomValue);
				rotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
			}

			//updating slide reference value
			if(slideOffBottomValue.getSlideReferenceValue_Timestamp() != curSlideOffBottomValue.getSlideReferenceValue_Timestamp()) {

				// Same shift rule and limit as the rotary reference block, applied to pump out and
				// pump in.
				Double prevHookLoad = slideOffBottomValue.getSlideReferenceValue_Hookload();
				Double prevPOHookLoad = slideOffBottomValue.getPump_Out_Hookload();
				Double prevSOHookLoad = slideOffBottomValue.getPump_In_Hookload();

				//shift the pump out hook load by the reference delta
				if(prevHookLoad != null && prevPOHookLoad != null && slideOffBottomValue.getPump_Out_StandCount() != standcount) {
					Double hookloadDelta = curSlideOffBottomValue.getSlideReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						slideOffBottomValue.setPump_Out_Hookload(prevPOHookLoad + hookloadDelta);
						slideOffBottomValue.setPump_Out_StandCount(standcount);
						slideOffBottomValue.setPump_Out_Timestamp(curSlideOffBottomValue.getSlideReferenceValue_Timestamp());
					}
				}

				//shift the pump in hook load by the reference delta
				if(prevHookLoad != null && prevSOHookLoad != null && slideOffBottomValue.getPump_In_StandCount() != standcount) {
					Double hookloadDelta = curSlideOffBottomValue.getSlideReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						slideOffBottomValue.setPump_In_Hookload(prevSOHookLoad + hookloadDelta);
						slideOffBottomValue.setPump_In_StandCount(standcount);
						slideOffBottomValue.setPump_In_Timestamp(curSlideOffBottomValue.getSlideReferenceValue_Timestamp());
					}
				}

				//storing the new reference value
				slideOffBottomValue.updateStationary(curSlideOffBottomValue);
				slideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
			}

			//updating rotating trip reference value
			if(tripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp() != curTripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp()) {

				// Same shift rule and limit as the rotary reference block, applied to rotating out
				// and rotating in.
				Double prevHookLoad = tripRotaryOffBottomValue.getRotaryReferenceValue_Hookload();
				Double prevPOHookLoad = tripRotaryOffBottomValue.getRotating_Out_Hookload();
				Double prevSOHookLoad = tripRotaryOffBottomValue.getRotating_In_Hookload();

				//shift the rotating out hook load by the reference delta
				if(prevHookLoad != null && prevPOHookLoad != null && tripRotaryOffBottomValue.getRotating_Out_StandCount() != standcount) {
					Double hookloadDelta = curTripRotaryOffBottomValue.getRotaryReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						tripRotaryOffBottomValue.setRotating_Out_Hookload(prevPOHookLoad + hookloadDelta);
						tripRotaryOffBottomValue.setRotating_Out_StandCount(standcount);
						tripRotaryOffBottomValue.setRotating_Out_Timestamp(curTripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp());
					}
				}

				//shift the rotating in hook load by the reference delta
				if(prevHookLoad != null && prevSOHookLoad != null && tripRotaryOffBottomValue.getRotating_In_StandCount() != standcount) {
					Double hookloadDelta = curTripRotaryOffBottomValue.getRotaryReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						tripRotaryOffBottomValue.setRotating_In_Hookload(prevSOHookLoad + hookloadDelta);
						tripRotaryOffBottomValue.setRotating_In_StandCount(standcount);
						tripRotaryOffBottomValue.setRotating_In_Timestamp(curTripRotaryOffBottomValue.getRotaryReferenceValue_Timestamp());
					}
				}

				//storing the new reference value
				tripRotaryOffBottomValue.updateStationary(curTripRotaryOffBottomValue);
				tripRotaryOffBottomValue.setRotaryReferenceValue_StandCount(standcount);
			}

			//updating trip slide reference value
			if(tripSlideOffBottomValue.getSlideReferenceValue_Timestamp() != curTripSlideOffBottomValue.getSlideReferenceValue_Timestamp()) {

				// Same shift rule and limit as the rotary reference block, applied to trip out and
				// trip in.
				Double prevHookLoad = tripSlideOffBottomValue.getSlideReferenceValue_Hookload();
				Double prevPOHookLoad = tripSlideOffBottomValue.getTrip_Out_Hookload();
				Double prevSOHookLoad = tripSlideOffBottomValue.getTrip_In_Hookload();

				//shift the trip out hook load by the reference delta
				if(prevHookLoad != null && prevPOHookLoad != null && tripSlideOffBottomValue.getTrip_Out_StandCount() != standcount) {
					Double hookloadDelta = curTripSlideOffBottomValue.getSlideReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						tripSlideOffBottomValue.setTrip_Out_Hookload(prevPOHookLoad + hookloadDelta);
						tripSlideOffBottomValue.setTrip_Out_StandCount(standcount);
						tripSlideOffBottomValue.setTrip_Out_Timestamp(curTripSlideOffBottomValue.getSlideReferenceValue_Timestamp());
					}
				}

				//shift the trip in hook load by the reference delta
				if(prevHookLoad != null && prevSOHookLoad != null && tripSlideOffBottomValue.getTrip_In_StandCount() != standcount) {
					Double hookloadDelta = curTripSlideOffBottomValue.getSlideReferenceValue_Hookload() - prevHookLoad;

					//accepting only a small delta
					if(Math.abs(hookloadDelta) < hookLoadAcceptedDelta) {
						tripSlideOffBottomValue.setTrip_In_Hookload(prevSOHookLoad + hookloadDelta);
						tripSlideOffBottomValue.setTrip_In_StandCount(standcount);
						tripSlideOffBottomValue.setTrip_In_Timestamp(curTripSlideOffBottomValue.getSlideReferenceValue_Timestamp());
					}
				}

				//storing the new reference value
				tripSlideOffBottomValue.updateStationary(curTripSlideOffBottomValue);
				tripSlideOffBottomValue.setSlideReferenceValue_StandCount(standcount);
			}
			
			// Every call returns the whole stored set, not only what changed in this batch.
			return getLastFTCalculatedValues(timestamp, freq);
		}
	}

	/**
	 * Builds a snapshot of all stored values at the given timestamp. Where keys coincide, later
	 * putAll calls overwrite earlier ones. ConcurrentHashMap rejects null keys and values, so a
	 * null in any bean's output throws NullPointerException.
	 */
	public Map<String, DataPayload> getLastFTCalculatedValues(long timestamp, Double freq) {

		Map<String, DataPayload> frictionTestPayloads = new ConcurrentHashMap<String, DataPayload>();

		//putting the rotary off bottom values
		if(rotaryOffBottomValue != null) {
			frictionTestPayloads.putAll(rotaryOffBottomValue.process(timestamp, freq));
		}

		//putting the slide off bottom values
		if(slideOffBottomValue != null) {
			frictionTestPayloads.putAll(slideOffBottomValue.process(timestamp, freq));
		}
		
		if(slideDrillingSlackoffValue != null) {
			frictionTestPayloads.putAll(slideDrillingSlackoffValue.process(timestamp, freq));
		}
		
		if(rotaryDrillingSlackoffValue != null) {
			frictionTestPayloads.putAll(rotaryDrillingSlackoffValue.process(timestamp, freq));
		}

		//putting the trip rotary off bottom value
		if(tripRotaryOffBottomValue != null) {
			frictionTestPayloads.putAll(tripRotaryOffBottomValue.process(timestamp, freq));
		}

		//putting the trip slide off bottom value
		if(tripSlideOffBottomValue != null) {
			frictionTestPayloads.putAll(tripSlideOffBottomValue.process(timestamp, freq));
		}

		// Event entries appear only after a positive friction test timestamp has been received.
		// They carry this call's timestamp, while the event's own time goes in the timestamp entry
		// as its value.
		if(ftEventTimestamp > 0) {
			frictionTestPayloads.put(BCFrictionTestEvents.BC_FT_Event.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event.getName(), String.valueOf(ftEvent.getName()), "A", "UNITLESS", freq, true, true));
			frictionTestPayloads.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event_Code.getName(), String.valueOf(ftEvent.getCode()), "A", "UNITLESS", freq, true, true));
			frictionTestPayloads.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Timestamp.getName(), String.valueOf(ftEventTimestamp), "A", "UNITLESS", freq, true, true));
		}

		return frictionTestPayloads;
	}

}
