/*
 * Returns, for a change of operational event, the timestamp of the last entry in a list of raw
 * payloads that still passes a test chosen from the previous and current events. The constructor
 * reads per-channel accuracy thresholds from an eventAccuracyValue map. handleEarlyDetection
 * resets its scratch fields, picks one scan from the event pair and walks the list in order. Each
 * scan records the timestamp of every entry that passes its test, and all but the last scan stop
 * at the first entry that fails it. The scratch fields are instance state overwritten on every
 * call, and close does nothing.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class BCTimeCorrection implements Closeable {
  private static Logger _log = Logger.getLogger(BCTimeCorrection.class);
 
  /**
   * -999.99 is the "not yet seen" marker. Every scan accepts an entry while its previous-depth
   * field still holds it, so the first entry always passes and a completed scan over a non-empty
   * list returns at least the first timestamp.
   */
  private double preBitDepth = -999.99;
  private double bitDepth = -999.99;
  private double holeDepth = -999.99;
  private double preHoleDepth = -999.99;
  private double rotaryRPM = -999.99;
  private double flowIn = -999.99;
  private double hookLoad = -999.99;
  private double prevBlockLoadAvg = -999.99;
  /**
   * Accuracy thresholds are set only by the constructor and are never touched by reset. A key
   * missing from the config leaves -999.99 as the threshold, so a test such as Math.abs(rotaryRPM)
   * > deltaRotaryRPM then holds for every reading.
   */
  private double deltaBitDepth = -999.99;
  private double deltaRotaryRPM = -999.99;
  private double deltaFlowIn = -999.99;
  /**
   * Timestamp of the last entry accepted by the current scan, or 0 when none was accepted.
   */
  private long resultTime = 0;

  /**
   * Values are parsed from their toString form, so both 2.5 and "2.5" give 2.5; a non-numeric
   * value makes the constructor throw NumberFormatException.
   */
  public BCTimeCorrection(Map<String, Object> eventsCorrectionConfigs) {
    if (eventsCorrectionConfigs != null && eventsCorrectionConfigs.containsKey("eventAccuracyValue")) {
      Map<String, Object> eventAccuracyValue = (Map<String, Object>) eventsCorrectionConfigs.get("eventAccuracyValue");
      if(eventAccuracyValue.containsKey("BC_BitDepth")) {
          deltaBitDepth = Double.parseDouble(eventAccuracyValue.get("BC_BitDepth").toString());
      }
      if(eventAccuracyValue.containsKey("BC_RotaryRPM")) {
        deltaRotaryRPM = Double.parseDouble(eventAccuracyValue.get("BC_RotaryRPM").toString());
      }
      if(eventAccuracyValue.containsKey("BC_FlowIn")){
        deltaFlowIn = Double.parseDouble(eventAccuracyValue.get("BC_FlowIn").toString());
      }
    }
  }

  
  
  /**
   * Returns 0 when prevEvent is null or BC_Undefined, when the list is empty, when no branch
   * matches the event pair, or when the scan throws, in which case the exception is logged. Branch
   * order matters: a drilling current event is tested first whatever prevEvent is, then a
   * stationary-type previous event, then moving-in, moving-out and stationary-type current events.
   */
  public long handleEarlyDetection(List<TimestampedEntry<String, Map<String, DataPayload>>> processedPayloads, OperationalEvents prevEvent, OperationalEvents curEvent) {
        // Clears the scan state left by the previous call; the delta thresholds are kept.
        reset();
        
        try {
          
          if(prevEvent == null || prevEvent == OperationalEvents.BC_Undefined) {
            return 0;
          }
          
          // Drilling: entries are accepted while hole depth stays flat, falls, or jumps by more
          // than 90, and the scan stops at the first gain of at most 90. Example: hole depths 100,
          // 100, 100.5 accept the first two, stop at the third and return the second timestamp.
          if(OperationalEvents.BC_SlideDrilling.getState() == curEvent.getState() || OperationalEvents.BC_RotaryDrilling.getState() == curEvent.getState()
              || OperationalEvents.BC_SlideAssist.getState() == curEvent.getState()) {
            
            for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
              holeDepth = x.getValue().get("holeDepth_raw").getValue();
              if(preHoleDepth == -999.99 || holeDepth<=preHoleDepth || Math.abs(holeDepth-preHoleDepth)>90) {
                resultTime = x.getTimestamp();
                preHoleDepth = holeDepth;
              }else {
                break;
              }
              
            }
            return resultTime;
            
          }else if(prevEvent.getState()== OperationalEvents.BC_Stationary.getState() || prevEvent.getState()== OperationalEvents.BC_Rotating.getState() 
              || prevEvent.getState()== OperationalEvents.BC_Circulate.getState() || prevEvent.getState()== OperationalEvents.BC_RotateAndCirculate.getState()
              || prevEvent.getState()== OperationalEvents.BC_Inslips.getState()) {
            // The previous event was stationary, rotating, circulating, rotating and circulating,
            // or in slips; each sub-branch stops at the first entry where every part of its test
            // fails.
            if(OperationalEvents.BC_Stationary.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                hookLoad = x.getValue().get("hookLoad_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                prevBlockLoadAvg  = x.getValue().get("PreviousBlockLoad").getValue();
                // The hook-load threshold is the previous block load times 1.5, or times 1.3 when
                // bit depth is below 1000. For example, bit depth 800 and previous block load 40
                // give 52.
                double hkldThrslMultiplier = 1.5;
                if (bitDepth < 1000) {
                  hkldThrslMultiplier = 1.3;
                }
                
                // Stops at the first entry whose bit depth moved by at most deltaBitDepth, whose
                // hook load is above the threshold, whose |RPM| is at most deltaRotaryRPM and
                // whose flow in is at most deltaFlowIn.
                if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth || prevBlockLoadAvg * hkldThrslMultiplier >= hookLoad || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
              
            }else if(OperationalEvents.BC_Rotating.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops once depth is within deltaBitDepth, |RPM| exceeds deltaRotaryRPM and flow
                // in is at most deltaFlowIn.
                if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth || Math.abs(rotaryRPM)<=deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
              
            }else if(OperationalEvents.BC_Circulate.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops once depth is within deltaBitDepth, |RPM| is at most deltaRotaryRPM and
                // flow in exceeds deltaFlowIn.
                if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn<=deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
              
            }else if(OperationalEvents.BC_RotateAndCirculate.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops once depth is within deltaBitDepth and both |RPM| and flow in exceed their
                // thresholds.
                if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth || Math.abs(rotaryRPM)<=deltaRotaryRPM || flowIn<=deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_Inslips.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                hookLoad = x.getValue().get("hookLoad_raw").getValue();
                prevBlockLoadAvg  = x.getValue().get("PreviousBlockLoad").getValue();
                // Same threshold rule as in the stationary sub-branch, 1.3 below depth 1000 and
                // 1.5 otherwise.
                double hkldThrslMultiplier = 1.5;
                if (bitDepth < 1000) {
                  hkldThrslMultiplier = 1.3;
                }
                // Stops at the first entry whose depth is within deltaBitDepth and whose hook load
                // is below the threshold.
                if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth || prevBlockLoadAvg * hkldThrslMultiplier <= hookLoad) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_TripIn.getState() == curEvent.getState() || OperationalEvents.BC_PumpIn.getState() == curEvent.getState()
                || OperationalEvents.BC_RotatingIn.getState() == curEvent.getState() || OperationalEvents.BC_Reaming.getState() == curEvent.getState()) {
              // Moving in: stop once the bit depth increases beyond the accuracy value
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                // With deltaBitDepth 1, depths 500, 500.5, 502 accept the first two (a gain of
                // 0.5), stop at the third (a gain of 1.5) and return the second timestamp.
                if(preBitDepth == -999.99 || bitDepth - preBitDepth <= deltaBitDepth) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_TripOut.getState() == curEvent.getState() || OperationalEvents.BC_PumpOut.getState() == curEvent.getState()
                || OperationalEvents.BC_RotatingOut.getState() == curEvent.getState() || OperationalEvents.BC_BackReaming.getState() == curEvent.getState()) {
              // Moving out: stop once the bit depth decreases beyond the accuracy value
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                // Mirror of the moving-in test. With deltaBitDepth 1, depths 500, 499.5, 498
                // return the second timestamp.
                if(preBitDepth == -999.99 || preBitDepth - bitDepth <= deltaBitDepth) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }
          }else if(OperationalEvents.BC_TripIn.getState() == curEvent.getState() || OperationalEvents.BC_PumpIn.getState() == curEvent.getState()
              || OperationalEvents.BC_RotatingIn.getState() == curEvent.getState() || OperationalEvents.BC_Reaming.getState() == curEvent.getState()) {
            
            // The previous event was not stationary-type. Each moving-in sub-branch stops at the
            // first entry whose bit depth rose by more than deltaBitDepth while its RPM and flow
            // tests also fail.
            if(OperationalEvents.BC_TripIn.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Trip in stops when, besides the depth gain, |RPM| and flow in are both at or
                // under their thresholds.
                if(preBitDepth == -999.99 || bitDepth - preBitDepth <= deltaBitDepth || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_PumpIn.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Pump in stops when, besides the depth gain, |RPM| is at most deltaRotaryRPM and
                // flow in exceeds deltaFlowIn.
                if(preBitDepth == -999.99 || bitDepth - preBitDepth <= deltaBitDepth || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn<=deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_RotatingIn.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Rotating in stops when, besides the depth gain, |RPM| exceeds deltaRotaryRPM and
                // flow in is at most deltaFlowIn.
                if(preBitDepth == -999.99 || bitDepth - preBitDepth <= deltaBitDepth || Math.abs(rotaryRPM)<=deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_Reaming.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Reaming stops when, besides the depth gain, both |RPM| and flow in exceed their
                // thresholds.
                if(preBitDepth == -999.99 || bitDepth - preBitDepth <= deltaBitDepth || Math.abs(rotaryRPM)<=deltaRotaryRPM || flowIn <= deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }
          }else if(OperationalEvents.BC_TripOut.getState() == curEvent.getState() || OperationalEvents.BC_PumpOut.getState() == curEvent.getState()
              || OperationalEvents.BC_RotatingOut.getState() == curEvent.getState() || OperationalEvents.BC_BackReaming.getState() == curEvent.getState() ) {
            
            // Moving out uses preBitDepth - bitDepth, so only a drop larger than deltaBitDepth can
            // end the scan; the RPM and flow tests pair up as in the moving-in sub-branches.
            if(OperationalEvents.BC_TripOut.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops on the depth drop with |RPM| and flow in both at or under their
                // thresholds.
                if(preBitDepth == -999.99 || preBitDepth - bitDepth <= deltaBitDepth || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_PumpOut.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops on the depth drop with |RPM| at most deltaRotaryRPM and flow in above
                // deltaFlowIn.
                if(preBitDepth == -999.99 || preBitDepth - bitDepth <= deltaBitDepth || Math.abs(rotaryRPM)>deltaRotaryRPM || flowIn <=deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_RotatingOut.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops on the depth drop with |RPM| above deltaRotaryRPM and flow in at most
                // deltaFlowIn.
                if(preBitDepth == -999.99 || preBitDepth - bitDepth <= deltaBitDepth || Math.abs(rotaryRPM)<=deltaRotaryRPM || flowIn>deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }else if(OperationalEvents.BC_BackReaming.getState() == curEvent.getState()) {
              for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
                bitDepth = x.getValue().get("bitDepth_raw").getValue();
                rotaryRPM = x.getValue().get("rotaryRPM_raw").getValue();
                flowIn = x.getValue().get("totalFlowIn_raw").getValue();
                
                // Stops on the depth drop with both |RPM| and flow in above their thresholds.
                if(preBitDepth == -999.99 || preBitDepth - bitDepth <= deltaBitDepth || Math.abs(rotaryRPM) <= deltaRotaryRPM || flowIn <= deltaFlowIn ) {
                  resultTime = x.getTimestamp();
                  preBitDepth = bitDepth;
                }else {
                  break;
                }
              
              }
              return resultTime;
            }
          }else if(OperationalEvents.BC_Inslips.getState() == curEvent.getState() || OperationalEvents.BC_Stationary.getState() == curEvent.getState()
              || OperationalEvents.BC_Rotating.getState() == curEvent.getState() || OperationalEvents.BC_Circulate.getState() == curEvent.getState()
              || OperationalEvents.BC_RotateAndCirculate.getState() == curEvent.getState() ) {
            
            // A stationary-type current event after a non-stationary one: with no break, the whole
            // list is scanned and the last depth move larger than deltaBitDepth wins. With delta
            // 1, depths 500, 500.2, 503, 503.1 accept the first and third entries and return the
            // third timestamp.
            for(TimestampedEntry<String, Map<String, com.garmenex.pr.beans.DataPayload>> x : processedPayloads) {
              bitDepth = x.getValue().get("bitDepth_raw").getValue();
              if(preBitDepth == -999.99 || Math.abs(bitDepth-preBitDepth)>deltaBitDepth ) {
                resultTime = x.getTimestamp();
                preBitDepth = bitDepth;
              }
            
            }
            return resultTime;
          }
      } catch (Exception e) {
        // Both paths log at error level. With debug enabled the exception's toString, which holds
        // the class name and message, is logged; otherwise only the message is logged.
        if (_log.isDebugEnabled()) {
          _log.error(new StringBuilder("BCTimeCorrection -handleEarlyDetection() -Message:").append(e).toString());
        } else {
          _log.error(new StringBuilder("BCTimeCorrection -handleEarlyDetection() -Message:").append(e.getMessage()).toString());
        }
        
      } 
      // Reached after a caught exception, or when the event pair matched no scan, including an
      // unlisted current event after a stationary-type previous one.
      return 0;
  }

  /**
   * The delta thresholds are left alone so that configuration survives across calls.
   */
  private void reset() {
    
    preBitDepth = -999.99;
    bitDepth = -999.99;
    holeDepth = -999.99;
    preHoleDepth = -999.99;
    rotaryRPM = -999.99;
    flowIn = -999.99;
    hookLoad = -999.99;
    prevBlockLoadAvg = -999.99;
    resultTime = 0;
  }

  /**
   * Holds no resources, so closing has no effect and the instance stays usable.
   */
  @Override
  public void close() throws IOException {
     
  }

}
