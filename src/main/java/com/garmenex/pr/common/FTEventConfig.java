/*
 * Holds friction-test event settings with defaults and overwrites them from a loosely typed map in
 * processConfig. Each key is applied only when present and non-null, so missing keys keep the
 * current value, and a second processConfig call layers its map over the first. Parse failures are
 * logged and leave the prior value. The getters feed FTEventPayloadManager's window trimming,
 * hookload checks and aggregation choice.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;

import java.util.Map;

public class FTEventConfig {
  
  /**
   * Window span in the same units as payload timestamps; 0 (the default) makes
   * FTEventPayloadManager keep only the latest payload per key and aggregate on every call.
   */
  private long windowTime = 0;
  /**
   * Largest difference from the oldest buffered hookload sample that still counts as unchanged.
   */
  private double staleHookloadValDiff = 0.1;
  private boolean isHookloadBased = false;
  private boolean isFTHookLoadStateEnable = false;
  private BCAggregations aggregation = BCAggregations.first;
  private static final Logger _log = Logger.getLogger(FTEventConfig.class);
  
  public long getWindowTime() {
    return windowTime;
  }
  public double getStaleHookloadValDiff() {
    return staleHookloadValDiff;
  }
  public boolean isHookloadBased() {
    return isHookloadBased;
  }
  public boolean isFTHookLoadStateEnable() {
    return isFTHookLoadStateEnable;
  }
  public BCAggregations getAggregation() {
    return aggregation;
  }
  
  public void processConfig(Map<String, Object> eventConfig) {
    if(eventConfig != null) {
      if(eventConfig.containsKey("typeOfAggregation") && eventConfig.get("typeOfAggregation") != null) {
        String typeOfAggregation = String.valueOf(eventConfig.get("typeOfAggregation"));
        // The name is lower-cased and trimmed before lookup; an unknown name returns null and
        // keeps the previous aggregation instead of clearing it.
        BCAggregations element = BCAggregations.findAggregationByName(typeOfAggregation.toLowerCase().trim());
        aggregation = element != null ? element : aggregation;
      }
      if(eventConfig.containsKey("backupWindowTime") && eventConfig.get("backupWindowTime") != null && !eventConfig.get("backupWindowTime").toString().isEmpty()) {
        try {
          // Parsed as a double, then truncated toward zero, so "12.9" gives 12 and "-3.5" gives
          // -3.
          windowTime = Double.valueOf(eventConfig.get("backupWindowTime").toString()).longValue();
        } catch (Exception e) {
          // The stack trace is attached only when debug logging is on; otherwise just the message
          // is logged.
          if(_log.isDebugEnabled()) {            
            _log.error("FTEventPayloadManager -() -Message: Unable to parse backupWindowTime parameter value. -Error: " + e.getMessage(), e);
          } else {
            _log.error("FTEventPayloadManager -() -Message: Unable to parse backupWindowTime parameter value. -Error: " + e.getMessage());
          }
        }
      }
      
      
      if(eventConfig.containsKey("staleHookloadValueDiff") && eventConfig.get("staleHookloadValueDiff") != null && !eventConfig.get("staleHookloadValueDiff").toString().isEmpty()) {
        try {
          staleHookloadValDiff = Double.valueOf(eventConfig.get("staleHookloadValueDiff").toString());
        } catch (Exception e) {
          if(_log.isDebugEnabled()) {            
            _log.error("FTEventPayloadManager -() -Message: Unable to parse staleHookloadValueDiff parameter value. -Error: " + e.getMessage(), e);
          } else {
            _log.error("FTEventPayloadManager -() -Message: Unable to parse staleHookloadValueDiff parameter value. -Error: " + e.getMessage());
          }
        }
      }
      if(eventConfig.containsKey("hookloadDependent") && eventConfig.get("hookloadDependent") != null) {
        // Only the text "true" in any case gives true; any other value, such as "yes" or "1", sets
        // false.
        isHookloadBased = Boolean.valueOf(eventConfig.get("hookloadDependent").toString().toLowerCase());
      }
      if(eventConfig.containsKey("hookLoadStateFTEnable") && eventConfig.get("hookLoadStateFTEnable") != null) {
        isFTHookLoadStateEnable = Boolean.valueOf(eventConfig.get("hookLoadStateFTEnable").toString().toLowerCase());
      }
    }
    
  }
  
}
