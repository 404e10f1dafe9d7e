/*
 * Classifies each time step of drilling sensor readings into one operational event code and
 * returns it as the "BC_WELL_OE" payload, together with per-channel trend flags and block load
 * figures. getOperationalEvents reads averages and slopes from a map keyed by channel name, turns
 * slopes into -1/0/1 trends and pump/rotary flags through the public state methods, and then tries
 * drilling, in-slips and a pump/rotary/direction matrix in that order. The instance keeps values
 * between calls (previous event, previous depths, block load running average), so each instance
 * must be fed one stream of samples in time order.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.ComplexEventState;
import com.garmenex.pr.beans.DataPayload;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds classification state across calls, so one instance tracks one data stream; sharing it
 * between streams would mix previous depths and block load averages.
 */
public class BCWellOperationalEventsUtils implements Serializable{
    
    private static final long serialVersionUID = 1L;

    /**
     * Frequency copied into every DataPayload this class emits.
     */
    private double freq=1.0;
    
    /**
     * Thresholds keyed by BCComplexEventStateVariables names; a missing or NaN entry makes each
     * state method fall back to its own default.
     */
    private Map<String, Double> errorValues = new HashMap<String, Double>();
    
    private static final Logger _log = Logger.getLogger(BCWellOperationalEventsUtils.class);
    /**
     * Number of hook load samples summed into blockLoadTotal since the event last entered
     * BC_Inslips; reset to 0 on each entry.
     */
    private long count = 0;
    /**
     * Event chosen on the last call, starting at BC_Unknown; drives the rotary drilling hold and
     * the in-slips entry and exit handling.
     */
    private OperationalEvents previousEvent = OperationalEvents.BC_Unknown;
    /**
     * Running mean blockLoadTotal / count, rounded to 4 decimals HALF_UP, and emitted as
     * "BlockLoad" on every data call.
     */
    private double blockLoadAvg = 0.0;
    private BigDecimal blockLoadTotal = BigDecimal.ZERO;
    /**
     * Reference block load: a hook load below this times hkldThrslMultiplier with the bit depth
     * steady counts as in slips; seeded by the constructor and replaced on leaving in slips when
     * auto block load is enabled.
     */
    private double prevBlockLoadAvg=0.0;
    /**
     * Hole depth from the previous data call; a jump of more than 90 from it blocks a drilling
     * event.
     */
    private double prevHoleDepthAvg = 0.0;
    /**
     * Bit depth baseline for the on-bottom drilling test; re-taken when unset or when bit depth
     * moved more than 30 since the previous call.
     */
    private double initialBitDepthAvg = 0.0;
    private double preBitDepthAvg = 0.0;
    private String caller = "";
    /**
     * Bit depth at the first drilling event seen; -1.0 means not yet recorded, and it is set only
     * while it is at most 0.
     */
    private double prevDrillingStartDepth = -1.0;
    /**
     * Bit depth at the first inward trip-type event seen, recorded under the same at-most-0 rule
     * as prevDrillingStartDepth.
     */
    private double prevTripInStartDepth = -1.0;
    /**
     * Recomputed on every call that reaches the in-slips test: 1.3 for bit depth below 1000, else
     * 1.5.
     */
    private double hkldThrslMultiplier = 1.5;
    private boolean isAutoBlockLoadEnabled = true;
    /**
     * Hole depth middle value from the previous call; a rise above it is one condition for
     * drilling.
     */
    private double preHoleDepthMiddle = 0.0;
    
    /**
     * freq is unboxed into the primitive field, so it must not be null.
     */
    public BCWellOperationalEventsUtils (Double freq, Map<String, Double> errorValues, double prevBlockLoadAvg, boolean isAutoBlockLoadEnabled, String caller) {
        this.isAutoBlockLoadEnabled = isAutoBlockLoadEnabled;
        this.prevBlockLoadAvg = prevBlockLoadAvg;
    	this.freq=freq;
        this.errorValues = errorValues;
        this.caller = caller;
    }
    
    /**
     * Builds a fresh payload map per call; on the data branch it holds BlockLoad,
     * PreviousBlockLoad, the complex event state flags and BC_WELL_OE.
     */
    public Map<String, DataPayload> getOperationalEvents(long timestamp, Map<String, DataPayload> sourcePayloads, String assetId) {
        Map<String, DataPayload> targetPayloads = new HashMap<String, DataPayload>();
        try {
            double bitDepthAvg = 0.0;
            double holeDepthAvg = 0.0;
            double blockHeight = 0.0;
            double rotaryRpm = 0.0;
            double holeDepthMiddle = 0.0;
            // Each missing channel leaves its value at 0.0, which the later tests then treat as a
            // real reading.
            if (sourcePayloads.containsKey("bitDepth_raw")) {
                bitDepthAvg = sourcePayloads.get("bitDepth_raw").getValue();
            }
            if (sourcePayloads.containsKey("holeDepth_raw")) {
            	holeDepthAvg = sourcePayloads.get("holeDepth_raw").getValue();
            }
            if (sourcePayloads.containsKey("blockHeight_avg")) {
            	blockHeight = sourcePayloads.get("blockHeight_avg").getValue();
            }
            if (sourcePayloads.containsKey("rotaryRPM_slope")) {
                rotaryRpm = sourcePayloads.get("rotaryRPM_slope").getValue();
            }
            double hookLoad = 0.0;
            if (sourcePayloads.containsKey("hookLoad_avg")) {
                hookLoad = sourcePayloads.get("hookLoad_avg").getValue();
            }
            
            if (sourcePayloads.containsKey("holeDepth_middle")) {
                holeDepthMiddle = sourcePayloads.get("holeDepth_middle").getValue();
            }
            
            // A hook load equal to BCConstants._LAS is treated as zero rather than ending the step
            // as no data.
            if (hookLoad == BCConstants._LAS) {
                hookLoad=0.0;
            }
            
            // Only BC_WELL_OE is emitted in this branch; previous depths and block load totals
            // stay as they were, so the next data call compares against the last good sample.
            if (bitDepthAvg == BCConstants._LAS || holeDepthAvg == BCConstants._LAS || blockHeight == BCConstants._LAS) {
            	targetPayloads.put("BC_WELL_OE", new DataPayload(timestamp, "BC_WELL_OE", String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()), "A", "UNITLESS", freq, true,true));
                previousEvent = OperationalEvents.BC_NoDataAvailable;
            } else {
            	
            	boolean isOffBottom = false; 
            	boolean isOutOffHoleState = false;
            	boolean isPumpOn = pumpOnState(sourcePayloads);
            	// errorValues.get can return null here, which the state method replaces with its
            	// default threshold.
            	boolean isRotaryOn = rotaryOnState(sourcePayloads, errorValues.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()));
            	int bitDepthState = bitDepthState(sourcePayloads, errorValues.get(BCComplexEventStateVariables.BC_BitDepthState.getName()));
                int holeDepthState = holeDepthState(sourcePayloads, errorValues.get(BCComplexEventStateVariables.BC_HoleDepthState.getName()));
                int blockState = blockHeightState(sourcePayloads, errorValues.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()));
                int hookLoadState = hookLoadState(sourcePayloads, errorValues.get(BCComplexEventStateVariables.BC_HookLoadState.getName()));
                boolean isSlideAssistOn = false;
                
                // The off-bottom threshold defaults to 0.0 and the out-of-hole threshold to 1.0;
                // configured values are used as absolute values.
                double offBottomErrorValue = errorValues.get(BCComplexEventStateVariables.BC_OffBottomState.getName())!=null &&
                		!Double.isNaN(errorValues.get(BCComplexEventStateVariables.BC_OffBottomState.getName()).doubleValue()) ? Math.abs(errorValues.get(BCComplexEventStateVariables.BC_OffBottomState.getName()).doubleValue()) : 0.0;
                double outOffHoleErrorValue = errorValues.get(BCComplexEventStateVariables.BC_OutOffHoleState.getName())!=null &&
                		!Double.isNaN(errorValues.get(BCComplexEventStateVariables.BC_OutOffHoleState.getName()).doubleValue()) ? Math.abs(errorValues.get(BCComplexEventStateVariables.BC_OutOffHoleState.getName()).doubleValue()) : 1.0;     
               
                // Example: hole 1000, bit 995, threshold 2 gives a gap of 5 >= 2 with the bit
                // shallower, so off bottom; the BigDecimal subtraction keeps the gap free of
                // binary rounding before the comparison.
                isOffBottom = Math.abs(BigDecimal.valueOf(holeDepthAvg).subtract(BigDecimal.valueOf(bitDepthAvg)).doubleValue()) >= offBottomErrorValue &&
                		bitDepthAvg < holeDepthAvg;
                // Out of hole needs the bit at or above the threshold depth, both depths steady,
                // and hole depth exactly equal to bit depth.
                isOutOffHoleState = bitDepthAvg <= outOffHoleErrorValue && bitDepthState==0 && holeDepthState==0 && holeDepthAvg == bitDepthAvg;
            	
                // Flags are written as "1"/"0" and trends as "-1", "0" or "1"; the slide assist
                // entry is "0" on every call because isSlideAssistOn stays false.
                Map<String, String> eventStatePayloads = new HashMap<String, String>();
                eventStatePayloads.put(BCComplexEventStateVariables.BC_PumpOnState.getName(), isPumpOn ? "1" : "0");
                eventStatePayloads.put(BCComplexEventStateVariables.BC_RotaryRpmState.getName(), isRotaryOn ? "1" : "0");
                eventStatePayloads.put(BCComplexEventStateVariables.BC_OffBottomState.getName(), isOffBottom? "1" : "0");
                eventStatePayloads.put(BCComplexEventStateVariables.BC_OutOffHoleState.getName(), isOutOffHoleState? "1" : "0");
                eventStatePayloads.put(BCComplexEventStateVariables.BC_BitDepthState.getName(), String.valueOf(bitDepthState));
                eventStatePayloads.put(BCComplexEventStateVariables.BC_HoleDepthState.getName(), String.valueOf(holeDepthState));
                eventStatePayloads.put(BCComplexEventStateVariables.BC_BlockHeightState.getName(), String.valueOf(blockState));
                eventStatePayloads.put(BCComplexEventStateVariables.BC_HookLoadState.getName(), String.valueOf(hookLoadState));
                eventStatePayloads.put(BCComplexEventStateVariables.BC_SlideAssistState.getName(), isSlideAssistOn? "1" : "0");
                
                
                // Example: previous bit depth 500, current 540 gives a change of 40 > 30, so the
                // baseline becomes 540 and the on-bottom test below cannot pass on this call.
                if (bitDepthAvg > 0.0 && (initialBitDepthAvg == 0.0 || Math.abs(preBitDepthAvg - bitDepthAvg) > 30.0)) {
	                initialBitDepthAvg = bitDepthAvg;
                }
            	
                OperationalEvents event = OperationalEvents.BC_Unknown;
                
                // Drilling is taken when hole and bit both deepen and the hole middle rose, or
                // when on bottom with the bit below its baseline; prevHoleDepthAvg starts at 0, so
                // a first call with hole depth over 90 cannot be drilling.
                if ((holeDepthState > 0 && bitDepthState > 0 && holeDepthMiddle > preHoleDepthMiddle) || (!isOffBottom && bitDepthAvg > initialBitDepthAvg)) {
                	// found drilling event.
                	if (!(Math.abs(prevHoleDepthAvg - holeDepthAvg) > 90.0)) {
                		if (isRotaryOn) {
                			if (isSlideAssistOn){
                				event = OperationalEvents.BC_SlideAssist;
                			} else {
                				event = OperationalEvents.BC_RotaryDrilling;
                			}
                		} else { // rotary off: stay in rotary drilling while the RPM slope is still non-zero
                			if (previousEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState() && rotaryRpm != 0.0){
                				event = OperationalEvents.BC_RotaryDrilling;
                			} else{
                				event = OperationalEvents.BC_SlideDrilling;
                			}
                		}
                	}
                }
                
                // In-slips is tried only when no drilling event was found.
                if (OperationalEvents.BC_Unknown.equals(event)) {
                	hkldThrslMultiplier = 1.5;
                	if (bitDepthAvg < 1000.0) {
                		hkldThrslMultiplier = 1.3;
                	}
                	
                	// A steady bit with a moving block means the block moves without the string,
                	// so the step is in slips.
                	if (bitDepthState==0 && blockState!=0) {
                    	event = OperationalEvents.BC_Inslips;
                	} else if (prevBlockLoadAvg > 0.0 && 
                			(prevBlockLoadAvg)*hkldThrslMultiplier > hookLoad && bitDepthState==0) {
                        event = OperationalEvents.BC_Inslips;
                	} 
                }
                
                // Pump and rotary choose the family, and bit and block trends choose the
                // direction: bit deepening with block falling is inward, bit rising with block
                // rising is outward, both steady is the stationary variant. Any other trend pair
                // leaves BC_Unknown.
                if (OperationalEvents.BC_Unknown.equals(event)) {
                    OperationalEvents possibleEvent =  OperationalEvents.BC_Unknown;
	                if(isPumpOn) {
	                    if(isRotaryOn) {    
			                if (bitDepthState > 0 && blockState < 0) {
			                    possibleEvent =  OperationalEvents.BC_Reaming;
			                } else if (bitDepthState < 0 && blockState > 0) {
			                    possibleEvent =  OperationalEvents.BC_BackReaming;
			                } else if (bitDepthState == 0 && blockState == 0) {
			                    possibleEvent =  OperationalEvents.BC_RotateAndCirculate;
			                }
		                } else {
			                 if (bitDepthState > 0 && blockState < 0) {
			                    possibleEvent =  OperationalEvents.BC_PumpIn;
			                } else if (bitDepthState < 0 && blockState > 0) {
			                    possibleEvent =  OperationalEvents.BC_PumpOut;
			                } else if (bitDepthState == 0 && blockState == 0) {
			                    possibleEvent =  OperationalEvents.BC_Circulate;
			                }					                 
		                }
	                } else {
		                if(isRotaryOn) {    
			                if (bitDepthState > 0 && blockState < 0) {
			                    possibleEvent = OperationalEvents.BC_RotatingIn;
			                } else if (bitDepthState < 0 && blockState > 0) {
			                    possibleEvent = OperationalEvents.BC_RotatingOut;
			                } else if (bitDepthState == 0 && blockState == 0) {
			                    possibleEvent = OperationalEvents.BC_Rotating;
			                }
		                } else {
			                if (bitDepthState > 0 && blockState < 0) {
			                    possibleEvent = OperationalEvents.BC_TripIn;
			                } else if (bitDepthState < 0 && blockState > 0) {	                                
			                    possibleEvent = OperationalEvents.BC_TripOut;
			                } else if (bitDepthState == 0 && blockState == 0) {
			                    possibleEvent = OperationalEvents.BC_Stationary;
			                }
			
		                }
	                }
	                event = possibleEvent;
                }
                // Stored before the in-slips transition handling, and only on data calls, so a
                // no-data step does not overwrite them.
                prevHoleDepthAvg = holeDepthAvg;
                preHoleDepthMiddle = holeDepthMiddle;
                preBitDepthAvg = bitDepthAvg;
                // Entering in slips restarts the block load accumulation from an empty sum.
                if (OperationalEvents.BC_Inslips.equals(event) && !OperationalEvents.BC_Inslips.equals(previousEvent)) {
                	count = 0;
                	blockLoadTotal = BigDecimal.ZERO;
                } else if (!OperationalEvents.BC_Inslips.equals(event) && OperationalEvents.BC_Inslips.equals(previousEvent)) {
                	if (isAutoBlockLoadEnabled) {
	                	if (prevBlockLoadAvg == 0.0) {
	                		prevBlockLoadAvg = blockLoadAvg;
		                	if (OperationalEvents.BC_Stationary.equals(event)) {
		                		event = OperationalEvents.BC_Inslips;
		                	}
	                	}
	                	// Accepts the new average only when below 110% of the reference, above 5
	                	// and built from more than 10 samples; example: reference 40, average 42 <
	                	// 44 and count 12 makes the reference 42.
	                	if (blockLoadAvg < (prevBlockLoadAvg*1.1) && blockLoadAvg > 5 && count > 10) {
	                		prevBlockLoadAvg = blockLoadAvg;
	                	}
                	}
                }
                
                // Samples are summed only in slips, and only when the hook load is positive and
                // above 80% of the reference or no reference exists yet; example: reference 40
                // accepts 35 (over 32) and rejects 30.
                if (OperationalEvents.BC_Inslips.equals(event) && ((hookLoad > 0.0 && hookLoad > prevBlockLoadAvg*0.8) || prevBlockLoadAvg == 0.0)) {
                	blockLoadTotal = blockLoadTotal.add(BigDecimal.valueOf(hookLoad));
                	count ++;
                	if (count > 0) {
                		blockLoadAvg = blockLoadTotal.divide(new BigDecimal(count), 4, RoundingMode.HALF_UP).doubleValue();
                	}
                }
                
                // Emitted on every data call, so the last average stays visible after leaving in
                // slips.
                targetPayloads.put("BlockLoad", new DataPayload(timestamp, "BlockLoad", String.valueOf(blockLoadAvg), "A", "UNITLESS", freq, true,true));
                targetPayloads.put("PreviousBlockLoad", new DataPayload(timestamp, "PreviousBlockLoad", String.valueOf(prevBlockLoadAvg), "A", "UNITLESS", freq, true,true));
                targetPayloads.putAll(ComplexEventState.fromComplexEventMap(eventStatePayloads, "A", freq, "UNITLESS", timestamp));
               
                targetPayloads.put("BC_WELL_OE", new DataPayload(timestamp, "BC_WELL_OE", String.valueOf(event.getState()), "A", "UNITLESS", freq, true,true));
                
                // Records where the first drilling event started; later drilling keeps the first
                // value because the field is then positive.
                if((OperationalEvents.BC_RotaryDrilling.equals(event) || OperationalEvents.BC_SlideDrilling.equals(event)|| OperationalEvents.BC_SlideAssist.equals(event)) && prevDrillingStartDepth <= 0.0) {
            		prevDrillingStartDepth = bitDepthAvg;
            	}
            	
            	// Same first-value rule as the drilling start, for the inward trip, pump, rotating
            	// and reaming events.
            	if ((OperationalEvents.BC_TripIn.equals(event) || OperationalEvents.BC_PumpIn.equals(event) || OperationalEvents.BC_RotatingIn.equals(event) || OperationalEvents.BC_Reaming.equals(event)) && prevTripInStartDepth <= 0.0){
            		prevTripInStartDepth = bitDepthAvg;
            	}

                // Set only on the data branch; the no-data branch sets previousEvent itself.
                previousEvent = event;
            }
        } catch(Exception e) {
            // Only the message is logged, and the map returned below may hold just the payloads
            // put before the exception.
            _log.error("BCWellOECorrectionNew -addDelayedPLtoResult() -Message:" + e.getMessage());
        }
        return targetPayloads;
    }

	/**
	 * Compares the bit depth slope with plus or minus the threshold; with the default 0.0 any
	 * nonzero slope counts. Example, threshold 0.5: slope 0.7 gives 1, -0.2 gives 0, -0.6 gives
	 * -1.
	 */
	public int bitDepthState(Map<String, DataPayload> sourcePayloads, Double delta) {
        int state = 0;
        double bitDepthSlope = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 0.0;
        if (sourcePayloads.containsKey("bitDepth_slope")) {
            bitDepthSlope = sourcePayloads.get("bitDepth_slope").getValue();
        }
        state = bitDepthSlope > errorValue ? 1 : (bitDepthSlope < (-errorValue)) ? -1 : 0;
        if (_log.isDebugEnabled()) {
            _log.debug("bitDepthState::::Output Data-->" + state);
        }
        return state;
    }
    
    /**
     * Same three-way slope test as bitDepthState on the block height slope; its sign, paired with
     * the bit trend, gives the trip direction in the event matrix.
     */
    public int blockHeightState(Map<String, DataPayload> sourcePayloads, Double delta) {
        int state = 0;
        double blockHeightSlope = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 0.0;
        if (sourcePayloads.containsKey("blockHeight_slope")) {
            blockHeightSlope = sourcePayloads.get("blockHeight_slope").getValue();
        }
        state = blockHeightSlope > errorValue ? 1 :  (blockHeightSlope < (-errorValue)) ? -1 : 0;
        if (_log.isDebugEnabled()) {
            _log.debug("blockHeightState::::Output Data-->" + state);
        }
        return state;
    }
    
    /**
     * Same three-way slope test on the hole depth slope; a positive result is one condition for
     * drilling.
     */
    public int holeDepthState(Map<String, DataPayload> sourcePayloads, Double delta) {
        int state = 0;
        double holeDepthSlope = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 0.0;
        if (sourcePayloads.containsKey("holeDepth_slope")) {
        	holeDepthSlope = sourcePayloads.get("holeDepth_slope").getValue();
        }
        state = holeDepthSlope > errorValue ? 1 : (holeDepthSlope < (-errorValue)) ? -1 : 0;
        if (_log.isDebugEnabled()) {
            _log.debug("holeDepthState::::Output Data-->" + state);
        }
        return state;
    }
    
    /**
     * Same three-way slope test on the hook load slope; getOperationalEvents only reports the
     * result as a state flag and does not use it in choosing the event.
     */
    public int hookLoadState(Map<String, DataPayload> sourcePayloads, Double delta) {
        int state = 0;
        double hookLoadSlope = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 0.0;
        if (sourcePayloads.containsKey("hookLoad_slope")) {
            hookLoadSlope = sourcePayloads.get("hookLoad_slope").getValue();
        }
        state = hookLoadSlope > errorValue ? 1 : (hookLoadSlope < (-(errorValue))) ? -1 : 0;
        if (_log.isDebugEnabled()) {
            _log.debug("isHookLoadStationary::::Output Data-->" + state);
        }
        return state;
    }
    
    /**
     * Pump counts as on when the total flow-in slope is nonzero, the average flow-in is positive
     * or the summed pump strokes are positive; no threshold applies, so tiny readings also count.
     */
    public boolean pumpOnState(Map<String, DataPayload> sourcePayloads) {
        boolean isPumpOn = false;
    	double avgTotalFlowIn = 0.0;
        double slopeTotalFlowIn = 0.0;
        double sumIndPumpSPMs = 0.0;
        if (sourcePayloads.containsKey("pumpSpm1_avg")) {
            sumIndPumpSPMs += sourcePayloads.get("pumpSpm1_avg").getValue();
        }
        
        if (sourcePayloads.containsKey("pumpSpm2_avg")) {
            sumIndPumpSPMs += sourcePayloads.get("pumpSpm2_avg").getValue();
        }
        if (sourcePayloads.containsKey("pumpSpm3_avg")) {
            sumIndPumpSPMs += sourcePayloads.get("pumpSpm3_avg").getValue();
        }
        
        if (sourcePayloads.containsKey("totalFlowIn_avg")) {
            avgTotalFlowIn = sourcePayloads.get("totalFlowIn_avg").getValue();
        }
        if (sourcePayloads.containsKey("totalFlowIn_slope")) {
       	 	slopeTotalFlowIn = sourcePayloads.get("totalFlowIn_slope").getValue();
        }
        isPumpOn = (Math.abs(slopeTotalFlowIn) > 0.0 || avgTotalFlowIn > 0.0 || sumIndPumpSPMs > 0.0);
        if (_log.isDebugEnabled()) {
            _log.debug("isPumpOn::::Output Data-->" + isPumpOn);
        }
        return isPumpOn;
    }
    
    /**
     * Compares the absolute average RPM with the threshold, default 1.0, so direction does not
     * matter; example: 0.8 is off and -3 is on.
     */
    public boolean rotaryOnState(Map<String, DataPayload> sourcePayloads, Double delta) {
        boolean isRotaryOn = false;
        double rotaryRPMAvg = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 1.0;
        if (sourcePayloads.containsKey("rotaryRPM_avg")) {
            rotaryRPMAvg = sourcePayloads.get("rotaryRPM_avg").getValue();
        }
        isRotaryOn = Math.abs(rotaryRPMAvg) >= errorValue ? true : false;
        if (_log.isDebugEnabled()) {
            _log.debug("rotaryState::::Output Data-->" + isRotaryOn);
        }
        return isRotaryOn;
    }
    
    /**
     * True only when the signed average RPM lies between the threshold and 5 inclusive, so
     * negative RPM never counts, unlike in rotaryOnState.
     */
    private boolean slideAssistOnState(Map<String, DataPayload> sourcePayloads, Double delta) {
        boolean isSlideAssistOn = false;
        double rotaryRPMAvg = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 1.0;
        if (sourcePayloads.containsKey("rotaryRPM_avg")) {
            rotaryRPMAvg = sourcePayloads.get("rotaryRPM_avg").getValue();
        }
        isSlideAssistOn = (rotaryRPMAvg >= errorValue && rotaryRPMAvg <= 5);
        if (_log.isDebugEnabled()) {
            _log.debug("isSlideAssistOn::::Output Data-->" + isSlideAssistOn);
        }
        return isSlideAssistOn;
    }
    
    /**
     * Same three-way slope test on the rotary torque slope, but with a default threshold of 0.01
     * instead of 0.0.
     */
    public int rotaryTorqueState(Map<String, DataPayload> sourcePayloads, Double delta) {
        int state = 0;
        double rotaryTorqueSlope = 0.0;
        double errorValue = (delta!=null && !Double.isNaN(delta.doubleValue())) ? Math.abs(delta.doubleValue()) : 0.01;
        if (sourcePayloads.containsKey("rotaryTorque_slope")) {
            rotaryTorqueSlope = sourcePayloads.get("rotaryTorque_slope").getValue();
        }
        state = rotaryTorqueSlope > errorValue ? 1 : rotaryTorqueSlope < (-errorValue) ? -1 : 0;
        if (_log.isDebugEnabled()) {
            _log.debug("rotaryTorqueState::::Output Data-->" + state);
        }
        return state;
    }
    
}
