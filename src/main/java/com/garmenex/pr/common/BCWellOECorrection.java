/*
 * Re-labels the operational-event code stored under "BC_WELL_OE" in a stream of timestamped
 * entries, using the rotary RPM and total flow-in averages of each entry and of the entry before
 * it. It also drops entries that repeat a timestamp or a "yhtime" value. Each entry's event picks
 * a handler. The handler either emits the entry or holds it in delayedPayloads until a later entry
 * settles its label, then rewrites the held codes in place and emits them in arrival order.
 * prevPayload, delayedPayloads, correctionPrevEvent and prevTimeStampPayload carry state from call
 * to call, so entries must be passed in stream order.
 */
package com.garmenex.pr.common;

import com.hazelcast.jet.datamodel.Tuple3;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.processor.oes.AbnormalConnectionDetectionP;
import com.garmenex.pr.processor.oes.UnknownEventCorrectionP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class BCWellOECorrection {	
	
	/**
	 * Slide-drilling ceiling: a rotary or slide-assist entry whose RPM average is at or below this
	 * is relabelled slide drilling at once, together with every held entry.
	 */
	private double slideDrillingRPM = 5.0;
	/**
	 * Margin subtracted from measuredRotaryDrillingRPM to get the slide threshold. It is also the
	 * level an RPM average must exceed before the measured value is refreshed.
	 */
	private double rotaryDrillingRPM = 5.0;
	/**
	 * errorRotaryRPM and errorFlowIn split low from high in the eight trip handlers. A value
	 * exactly equal to one counts as both low and high, so the order of the tests decides which
	 * label wins at the boundary.
	 */
	private double errorRotaryRPM = 5.0;
	private double errorFlowIn = 5.0;
	/**
	 * Running RPM reference for rotary drilling, replaced by the mean of the current and previous
	 * RPM when the refresh branch runs. With the start value the slide threshold is 50 - 5 = 45.
	 */
	private double measuredRotaryDrillingRPM = 50.0;
	
	/**
	 * Event the trip handlers settled on last. It starts as BC_Undefined, so the first trip entry
	 * is compared against that code.
	 */
	private OperationalEvents correctionPrevEvent = OperationalEvents.BC_Undefined;
	
	private BCWellOETimestampCorrectionNew timestampCorrect = null;
	private BCSmallOECorrectionNew smallOECorrect = null;
	private AbnormalConnectionDetectionP abnormalConnections = null;
	private UnknownEventCorrectionP unknownEventCorrectionP = null;
	
	/**
	 * Last entry that carried a BC_WELL_OE value; its averages are the previous values for the
	 * next entry. Entries without that value do not replace it.
	 */
	private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> prevPayload = null;
	/**
	 * Entries held until a later entry settles their label. Each flush appends them to the output
	 * in arrival order and then clears the list, and entries may sit here across many calls.
	 */
	private List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> delayedPayloads = new ArrayList<>();
	/**
	 * Entry held back by handleDuplicateTimeStamp. It is emitted only once a later entry shows it
	 * is not a duplicate, so the last entry of each batch waits for the next call.
	 */
	private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> prevTimeStampPayload = null;
	
	/**
	 * Builds the four helper objects from the given settings. The two interval values go only to
	 * the timestamp helper and eventsCorrectionConfigs only to the small-event helper. The RPM and
	 * flow thresholds in the fields are not taken from any of these arguments.
	 */
	public BCWellOECorrection(Double freq, long ignoreStationaryTimeInterval, long noDataAvailableGapInterval, Map<String, Double> errorValues, 
											Map<String, Object> inputDataStreamsConfig, Map<String, Object> eventsCorrectionConfigs,
											JobConfiguration jobConfiguration) {
		
		smallOECorrect = new BCSmallOECorrectionNew(freq, errorValues, inputDataStreamsConfig, eventsCorrectionConfigs, jobConfiguration);
		timestampCorrect = new BCWellOETimestampCorrectionNew(freq, ignoreStationaryTimeInterval, noDataAvailableGapInterval, errorValues, inputDataStreamsConfig, jobConfiguration);
		unknownEventCorrectionP = new UnknownEventCorrectionP(jobConfiguration);
		abnormalConnections = new AbnormalConnectionDetectionP();
	}
	
	/**
	 * Returns the entries ready to emit after this one arrives: none, one, or several released
	 * from delayedPayloads. A null payload gives an empty list. An entry without BC_WELL_OE passes
	 * straight through without touching the buffer or prevPayload, so it can be emitted ahead of
	 * entries held earlier.
	 */
	private List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> correctOperationalEvents(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload){
		
		ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload = new ArrayList<>();
		
		if(payload != null) {
		
			// f2 holds the processed outputs, including the event code; f0 holds the input
			// averages read below.
			DataPayload processedPayload = payload.getValue().f2().get("BC_WELL_OE");
		
			if(processedPayload != null) {
		
				// The event code is stored as text; Integer.valueOf throws NumberFormatException
				// when it is not a whole number.
				OperationalEvents curEvent = OperationalEvents.canContainState(Integer.valueOf(processedPayload.getVal()));
				
				//Get rotaryRPM avg and TotalFlowIn avg from the current payload
				double rpmAvg = 0.0;
				// A missing average counts as 0.0, which is at or below every 5.0 threshold, so
				// absent data reads as low RPM or low flow.
				if(payload.getValue().f0().containsKey("rotaryRPM_avg")) {
					rpmAvg = payload.getValue().f0().get("rotaryRPM_avg").getValue();
				}
				
				double flowInAvg = 0.0;
				if(payload.getValue().f0().containsKey("totalFlowIn_avg")) {
					flowInAvg = payload.getValue().f0().get("totalFlowIn_avg").getValue();
				}
				
				//Get previous payload's rotaryRPM avg and TotalFlowIn
				double prevRPMAvg = 0.0;
				// With no earlier entry the previous averages are 0.0, so any current value above
				// 1.0 counts as a rise of more than 1.
				if(prevPayload != null) {
					if(prevPayload.getValue().f0().containsKey("rotaryRPM_avg")) {
						prevRPMAvg = prevPayload.getValue().f0().get("rotaryRPM_avg").getValue();
					}
				}
				
				double prevflowInAvg = 0.0;
				if(prevPayload != null) {
					if(prevPayload.getValue().f0().containsKey("totalFlowIn_avg")) {
						prevflowInAvg = prevPayload.getValue().f0().get("totalFlowIn_avg").getValue();
					}
				}
				
				// Only the nine events below are corrected; each handler may add to resultPayload
				// and to delayedPayloads.
				if(curEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState() || curEvent.getState() == OperationalEvents.BC_SlideAssist.getState()) {
					//slide and rotary drilling event calculation done on basis of current rpm and previous rotaryRPM
					handleRotaryDrilling(rpmAvg, prevRPMAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_BackReaming.getState()) {
					//event calculation based on current and previous FlowIn, state change and rotaryRPM
					handleBackReaming(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_RotatingOut.getState()){
					handleRotatingOut(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_PumpOut.getState()) {
					handlePumpOut(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_TripOut.getState()) {
					handleTripOut(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_Reaming.getState()) {
					handleReaming(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_RotatingIn.getState()) {
					handleRotatingIn(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_PumpIn.getState()) {
					handlePumpIn(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else if(curEvent.getState() == OperationalEvents.BC_TripIn.getState()) {
					handleTripIn(rpmAvg, prevRPMAvg, flowInAvg, prevflowInAvg, curEvent, payload, resultPayload);
				}else {				
					resultPayload.addAll(delayedPayloads);
					resultPayload.add(payload);								
					delayedPayloads.clear();
				}
				
				// Set after the handler runs, so handlers always compare against the entry before
				// this one.
				prevPayload = payload;
				
			} else {
				resultPayload.add(payload);
			}
		
		}
		return resultPayload;
	}
	
	/**
	 * Splits rotary and slide-assist entries into slide drilling or unchanged rotary by RPM. At or
	 * below slideDrillingRPM, the entry and all held entries become slide drilling. Above it, the
	 * entry is emitted unchanged when its RPM is at least measuredRotaryDrillingRPM minus
	 * rotaryDrillingRPM; otherwise it and the held entries become slide drilling. This handler
	 * neither reads nor sets correctionPrevEvent.
	 */
	public void handleRotaryDrilling(double rpmAvg, double prevRPMAvg, OperationalEvents curEvent, 
													TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload,
													ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		//event calculation based on current rpm not above slideDrillingRPM
		//if current rpm is below slideDrillingRPM, then event state will be slide drilling
		if(rpmAvg <= slideDrillingRPM) {
			// Added before the loop so the current entry is relabelled and emitted with the held
			// ones, last in order.
			delayedPayloads.add(payload);
			for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
				//Changing the state of BC_WELL_OE
				if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
					DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
					// setVal changes the DataPayload object itself, and the put stores that same
					// object again under the key.
					data.setVal(String.valueOf(OperationalEvents.BC_SlideDrilling.getState()));
					resPayload.getValue().f2().put("BC_WELL_OE", data);
				}
				resultPayload.add(resPayload);
			}
			
			curEvent = OperationalEvents.BC_SlideDrilling;
			delayedPayloads.clear();
			
		}else {
			// Records that the entry is already in delayedPayloads, so the check below does not
			// add it twice.
			boolean isCorrection = false;
			// Matches a drop of more than 1 RPM to below the slide threshold, using the reference
			// as it stood before this entry. Example: prev 100, current 20, start threshold 45; 20
			// < 45, so the entry is held and then relabelled by the check below in the same call.
			if(rpmAvg - prevRPMAvg < -1.0 && (measuredRotaryDrillingRPM - rotaryDrillingRPM) > rpmAvg) {
				delayedPayloads.add(payload);
				isCorrection = true;
			}else if(rpmAvg > rotaryDrillingRPM){
				// Refreshes the reference from this entry and the previous one, then releases held
				// entries unchanged. Example: prev 60, current 30, old reference 20 (threshold
				// 15). The drop branch fails since 15 < 30, the reference becomes 45 and the
				// threshold 40, so 30 is not emitted here but relabelled below.
				measuredRotaryDrillingRPM = (rpmAvg + prevRPMAvg)/2;
				resultPayload.addAll(delayedPayloads);
				delayedPayloads.clear();
				
				// The sample is emitted as rotary only when it is at or above the updated threshold;
				// the check at the next step handles the other case.
				if((measuredRotaryDrillingRPM - rotaryDrillingRPM) <= rpmAvg) {
					resultPayload.add(payload);
				}
				
			}
			
			// Uses the refreshed threshold when the branch above ran. An entry below it is
			// appended, and every held entry, including this one, is relabelled slide drilling.
			if((measuredRotaryDrillingRPM - rotaryDrillingRPM) > rpmAvg) {
				if(!isCorrection) {
					delayedPayloads.add(payload);
				}
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						//Changing the state of BC_WELL_OE
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(OperationalEvents.BC_SlideDrilling.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
					curEvent = OperationalEvents.BC_SlideDrilling;
					delayedPayloads.clear();
				}
			}			
			
		}
	}
	
	/**
	 * Corrects a back-reaming entry into pump-out, rotating-out or trip-out. An entry is held when
	 * its event differs from correctionPrevEvent, or on a repeat when flow or RPM fell by more
	 * than 1. A held entry with low RPM or low flow picks a new label and releases the whole
	 * buffer relabelled; with both high it stays held. A repeat with no drop and both averages
	 * above their thresholds confirms back-reaming and releases the buffer plus this entry.
	 */
	public void handleBackReaming(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
												TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
												ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		
		boolean isCorrection = false;
		
		//Backreaming event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()){
			// On a repeat, a fall of more than 1 in either average is what triggers a recheck of
			// the label.
			if(flowInAvg - prevflowInAvg < -1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			}else if(rpmAvg - prevRPMAvg < -1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			// A change of event is always rechecked, and it becomes the reference event for the
			// next entry.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// Low means at or below 5.0. When both averages are above their thresholds no label is
			// chosen, and the entry stays in delayedPayloads.
			if(rpmAvg <= errorRotaryRPM || flowInAvg <= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Tests run in order, so with both averages exactly 5.0 pump-out wins. Example:
				// correctionPrevEvent BC_Undefined, rpm 3, flow 20, prev flow 18; the entry is
				// held as a change of event, flow has not fallen, so it and the buffer become
				// pump-out.
				if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0)) {
					curEvent = OperationalEvents.BC_PumpOut;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)) {
					curEvent = OperationalEvents.BC_RotatingOut;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg >  1.0) && !(flowInAvg - prevflowInAvg > 1.0)) {
					curEvent = OperationalEvents.BC_TripOut;
					isChanged = true;
				}
				
				// Records the chosen label, or back-reaming if none matched. When a new label was
				// picked, the next back-reaming entry therefore counts as a change of event.
				correctionPrevEvent = curEvent;
				// Without a match, the buffer, including this entry, keeps waiting for a later
				// decision.
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if((rpmAvg > errorRotaryRPM && flowInAvg > errorFlowIn)  ) {
				// Reached only on a repeat with no drop. The strict > sends values equal to a
				// threshold to the else branch, where they are held.
				curEvent = OperationalEvents.BC_BackReaming;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			
			// A repeat with no drop but a low average is held without a decision.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			
		}
		
	}
	
	/**
	 * Same scheme as handleBackReaming, applied to rotating-out entries with different cues. On a
	 * repeat, flow rising by more than 1 or RPM falling by more than 1 triggers a recheck, which
	 * may relabel to back-reaming, pump-out or trip-out.
	 */
	public void handleRotatingOut(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
												TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
												ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		
		boolean isCorrection = false;
		
		//Rotating Out event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg > 1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg < -1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// The recheck runs only when RPM is low or flow is high; an entry with high RPM and
			// low flow keeps waiting.
			if(rpmAvg <= errorRotaryRPM || flowInAvg >= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Back-reaming needs both averages at or above the thresholds with neither falling
				// by more than 1. The pump-out and trip-out tests match those in
				// handleBackReaming.
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					curEvent = OperationalEvents.BC_BackReaming;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0) ) {
					curEvent = OperationalEvents.BC_PumpOut;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg > 1.0) && !(flowInAvg - prevflowInAvg > 1.0)){
					curEvent = OperationalEvents.BC_TripOut;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg > errorRotaryRPM && flowInAvg < errorFlowIn) {
				//Put rotating Out Event;
				curEvent = OperationalEvents.BC_RotatingOut;
				// Confirms rotating-out only for RPM strictly above and flow strictly below the
				// thresholds; the held entries and this one are released with that code.
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			// Held undecided, for example on a repeat with both averages above the thresholds.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
		
	}

	/**
	 * Pump-out variant: a repeat is rechecked when flow falls or RPM rises by more than 1. The
	 * recheck may relabel to back-reaming, rotating-out or trip-out.
	 */
	public void handlePumpOut(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
												TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
												ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		
		boolean isCorrection = false;
		
		//Pump Out event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg < -1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg > 1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// The recheck runs when RPM is high or flow is low; an entry with low RPM and high
			// flow stays held.
			if(rpmAvg >= errorRotaryRPM || flowInAvg <= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Worked case: rpm 12 (prev 4) and flow 30 (prev 30). RPM rose by 8, so the entry
				// is held; both values are at or above 5.0 and neither fell, so it and the buffer
				// become back-reaming.
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					curEvent = OperationalEvents.BC_BackReaming;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)) {
					curEvent = OperationalEvents.BC_RotatingOut;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg > 1.0) && !(flowInAvg - prevflowInAvg > 1.0)){
					curEvent = OperationalEvents.BC_TripOut;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg < errorRotaryRPM && flowInAvg > errorFlowIn) {
				// Confirms pump-out only for RPM strictly below and flow strictly above the
				// thresholds.
				curEvent = OperationalEvents.BC_PumpOut;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			// Held undecided until a later entry settles the label.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
		
	}
	
	/**
	 * Trip-out variant: a repeat is rechecked when flow or RPM rises by more than 1. The recheck
	 * may relabel to back-reaming, pump-out or rotating-out.
	 */
	public void handleTripOut(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
			ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {

		boolean isCorrection = false;
		
		//Trip Out event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg > 1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg > 1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// The recheck runs when either average is at or above its threshold; with both
			// strictly below, the entry stays held.
			if(rpmAvg >= errorRotaryRPM || flowInAvg >= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Trip-out is not among the labels here, and order matters at the boundary. For
				// example, rpm 5.0 and flow 8.0 with neither falling matches back-reaming before
				// pump-out is tested.
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					curEvent = OperationalEvents.BC_BackReaming;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0) ) {
					curEvent = OperationalEvents.BC_PumpOut;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)){
					curEvent = OperationalEvents.BC_RotatingOut;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg < errorRotaryRPM && flowInAvg < errorFlowIn) {
				// Confirms trip-out only when both averages are strictly below the thresholds.
				curEvent = OperationalEvents.BC_TripOut;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			// Held undecided, for example on a steady repeat with an average at or above a
			// threshold.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
	}
	
	/**
	 * In-direction counterpart of handleBackReaming, with the same cues and gates. The
	 * alternatives are pump-in, rotating-in and trip-in, and a confirmed steady repeat is coded
	 * reaming.
	 */
	public void handleReaming(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
												TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
												ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		boolean isCorrection = false;
		
		//Reaming event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg < -1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg < -1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// A rechecked entry with both averages above the thresholds stays held.
			if(rpmAvg <= errorRotaryRPM || flowInAvg <= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Example: a reaming repeat with rpm 2 (prev 40) and flow 15 (prev 15). RPM fell
				// by 38, so the entry is held; flow did not fall, so it and the buffer become
				// pump-in.
				if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0) ) {
					curEvent = OperationalEvents.BC_PumpIn;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)) {
					curEvent = OperationalEvents.BC_RotatingIn;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg > 1.0) && !(flowInAvg - prevflowInAvg > 1.0)){
					curEvent = OperationalEvents.BC_TripIn;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg > errorRotaryRPM && flowInAvg > errorFlowIn) {
				// Confirms reaming on a steady repeat with both averages strictly above the
				// thresholds.
				curEvent = OperationalEvents.BC_Reaming;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			// Held undecided until a later entry settles the label.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
	}
	
	/**
	 * In-direction counterpart of handleRotatingOut, with the same cues and gates, relabelling to
	 * reaming, pump-in or trip-in.
	 */
	public void handleRotatingIn(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
			ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {

		boolean isCorrection = false;
		
		//Rotating In event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg > 1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg < -1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// The recheck runs only when RPM is low or flow is high; high RPM with low flow keeps
			// the entry held.
			if(rpmAvg <= errorRotaryRPM || flowInAvg >= errorFlowIn) {
				
				boolean isChanged = false;
				
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					// Reaming needs both averages at or above 5.0, with neither falling by more
					// than 1.
					curEvent = OperationalEvents.BC_Reaming;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0) ) {
					curEvent = OperationalEvents.BC_PumpIn;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg > 1.0)&& !(flowInAvg - prevflowInAvg > 1.0)){
					curEvent = OperationalEvents.BC_TripIn;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg > errorRotaryRPM && flowInAvg < errorFlowIn) {
				// Confirms rotating-in only for RPM strictly above and flow strictly below the
				// thresholds.
				curEvent = OperationalEvents.BC_RotatingIn;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
	}
	
	/**
	 * In-direction counterpart of handlePumpOut, with the same cues and gates, relabelling to
	 * reaming, rotating-in or trip-in.
	 */
	public void handlePumpIn(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
			ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		
		boolean isCorrection = false;
		
		//Pump In event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg < -1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg > 1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			if(rpmAvg >= errorRotaryRPM || flowInAvg <= errorFlowIn) {
				
				boolean isChanged = false;
				
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					// Example: a pump-in repeat with rpm 8 (prev 8) and flow 3 (prev 20). Flow
					// fell by 17, so the entry is held; reaming fails on flow, and rotating-in
					// matches because RPM did not fall.
					curEvent = OperationalEvents.BC_Reaming;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)) {
					curEvent = OperationalEvents.BC_RotatingIn;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg > 1.0) && !(flowInAvg - prevflowInAvg > 1.0)){
					curEvent = OperationalEvents.BC_TripIn;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg < errorRotaryRPM && flowInAvg > errorFlowIn) {
				// Confirms pump-in only for RPM strictly below and flow strictly above the
				// thresholds.
				curEvent = OperationalEvents.BC_PumpIn;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
		
	}
	
	/**
	 * In-direction counterpart of handleTripOut, relabelling to reaming, pump-in or rotating-in.
	 * Trip-in itself is written only by the steady-repeat branch.
	 */
	public void handleTripIn(double rpmAvg, double prevRPMAvg, double flowInAvg, double prevflowInAvg, OperationalEvents curEvent, 
			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload, 
			ArrayList<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayload) {
		
		boolean isCorrection = false;
		
		//Trip In event - Current state is same as previous state
		if(curEvent.getState() == correctionPrevEvent.getState()) {
			if(flowInAvg - prevflowInAvg > 1.0) {
				delayedPayloads.add(payload);
				isCorrection = true;
			} else if(rpmAvg - prevRPMAvg > 1.0){
				delayedPayloads.add(payload);
				isCorrection = true;
			}
		}else {
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
			isCorrection = true;
		}
		
		if(isCorrection) {
			
			// The recheck runs when either average is at or above its threshold; both strictly
			// below keeps the entry held.
			if(rpmAvg >= errorRotaryRPM || flowInAvg >= errorFlowIn) {
				
				boolean isChanged = false;
				
				// Tests run in order, so an entry matching reaming is never tested for pump-in or
				// rotating-in.
				if(rpmAvg >= errorRotaryRPM && flowInAvg >= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0) && !(flowInAvg - prevflowInAvg < -1.0)) {
					curEvent = OperationalEvents.BC_Reaming;
					isChanged = true;
				}else if(rpmAvg <= errorRotaryRPM && flowInAvg >= errorFlowIn && !(flowInAvg - prevflowInAvg < -1.0) ) {
					curEvent = OperationalEvents.BC_PumpIn;
					isChanged = true;
				}else if(rpmAvg >= errorRotaryRPM && flowInAvg <= errorFlowIn && !(rpmAvg - prevRPMAvg < -1.0)){
					curEvent = OperationalEvents.BC_RotatingIn;
					isChanged = true;
				}
				
				correctionPrevEvent = curEvent;
				if(isChanged) {
					if(!delayedPayloads.isEmpty()) {
						for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
							if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
								DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
								data.setVal(String.valueOf(curEvent.getState()));
								resPayload.getValue().f2().put("BC_WELL_OE", data);
							}
							resultPayload.add(resPayload);
						}
						
						delayedPayloads.clear();
					}
				}
			}
			
		}else if(rpmAvg < errorRotaryRPM && flowInAvg < errorFlowIn) {
				// Confirms trip-in only when both averages are strictly below the thresholds.
				curEvent = OperationalEvents.BC_TripIn;
				delayedPayloads.add(payload);
				correctionPrevEvent = curEvent;
				
				if(!delayedPayloads.isEmpty()) {
					for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload: delayedPayloads) {
						if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
							DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
							data.setVal(String.valueOf(curEvent.getState()));
							resPayload.getValue().f2().put("BC_WELL_OE", data);
						}
						resultPayload.add(resPayload);
					}
				}
				
				delayedPayloads.clear();
			
		}else {
			// Held undecided, for example on a steady repeat with an average at or above a
			// threshold.
			delayedPayloads.add(payload);
			correctionPrevEvent = curEvent;
		}
	}
	
	/**
	 * Drops entries that share a timestamp, or a non-null yhtime value, with the entry after them,
	 * keeping the later one. The held entry is emitted only when the next entry differs in both,
	 * so output trails input by one entry. Example: A(t1), B(t1), C(t2) with different yhtime
	 * values. B replaces A, then B is emitted and C is held until a later call.
	 */
	public List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> handleDuplicateTimeStamp(List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> processedPayloads){
		
		List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> removedDuplicatePayloads = new ArrayList<TimestampedEntry<String,Tuple3<Map<String,DataPayload>,Map<String,List<DataPayload>>,Map<String,DataPayload>>>>();
		
		for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> timestampedEntryPayload : processedPayloads) {
			
			// The first entry this instance ever sees is only held, never compared.
			if(prevTimeStampPayload == null) {
				prevTimeStampPayload = timestampedEntryPayload;
				continue;
			}
			
			// Equal timestamp: the held entry is discarded in favour of this one.
			if(timestampedEntryPayload.getTimestamp() == prevTimeStampPayload.getTimestamp()) {
				prevTimeStampPayload = timestampedEntryPayload;
				continue;
			}
			
			boolean isMatchFound = false;
			
			String prevYhTime = null;
			String curYhTime = null;
			
			// yhtime is read as text from f0; if either entry lacks it, no match is found.
			if(prevTimeStampPayload.getValue().f0().containsKey("yhtime")) {
				prevYhTime = prevTimeStampPayload.getValue().f0().get("yhtime").getVal();
			}
			
			if(timestampedEntryPayload.getValue().f0().containsKey("yhtime")) {
				curYhTime = timestampedEntryPayload.getValue().f0().get("yhtime").getVal();
			}
			
			// equals compares the text exactly, so values that differ only in formatting count as
			// different.
			if(prevYhTime != null && curYhTime != null && prevYhTime.equals(curYhTime)) {
				isMatchFound = true;
			}
				
			// No match: the held entry is emitted before the current one takes its place.
			if(!isMatchFound) {
				removedDuplicatePayloads.add(prevTimeStampPayload);
				prevTimeStampPayload = timestampedEntryPayload;
			}else {
				// Match: the held entry is discarded, just as for an equal timestamp.
				prevTimeStampPayload = timestampedEntryPayload;
			}
		}
		
		// May be empty, for instance on the first call with a single entry or when every entry
		// matched the one after it.
		return removedDuplicatePayloads;
		
	}

	
}
