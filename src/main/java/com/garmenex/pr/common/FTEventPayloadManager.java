/*
 * Buffers timestamped payloads per channel key in a sliding time window for one operational event
 * and, once the window is full, reduces each key to one aggregated payload. updatePayload is the
 * entry point: it keeps the manager while the event's state value is unchanged and builds a new
 * one, dropping all buffers, when it changes. process trims each buffer through
 * shiftWindowPayloads before inserting, then calls getLastAggregateProcessPayload when any key
 * fills the window. Buffers are not cleared after aggregation, so later calls aggregate
 * overlapping data.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class FTEventPayloadManager {
	
	/**
	 * Default settings stay in use when the constructor receives no configuration.
	 */
	private FTEventConfig eventConfig = new FTEventConfig();
	private OperationalEvents preservedEvent = OperationalEvents.BC_Undefined; 
	/**
	 * Per-key buffers sorted by timestamp, so firstKey and lastKey give each window's bounds.
	 */
	private Map<String, TreeMap<Long, DataPayload>> dataPayload = new HashMap<String, TreeMap<Long,DataPayload>>(); 
	
	private static final Logger _log = Logger.getLogger(FTEventPayloadManager.class);
	
	private FTEventPayloadManager(OperationalEvents event, FTEventConfig eventConfig) {
		preservedEvent = event;
		if(eventConfig != null)
    {
			this.eventConfig = eventConfig;
    }
		else
    {
			if(_log.isDebugEnabled()) {
				_log.error("FTEventPayloadManager -() -Message: No configuration found for the friction test. Event:" + event.getName());
			}		
    }
	}
	
	public static FTEventPayloadManager updatePayload (FTEventPayloadManager eventManager, OperationalEvents event, FTEventConfig eventConfig) {
	  // A null manager or a different state value starts fresh buffers; the same state keeps
	  // accumulating into the existing ones.
	  if(eventManager == null || eventManager.isEventChange(event)) {
	    return new FTEventPayloadManager(event, eventConfig);
	  } 
	  return eventManager;
	}	

	public OperationalEvents getPreservedEvent() {
		return preservedEvent;
	}
	
	public boolean isEventChange(OperationalEvents event) {
		return preservedEvent.getState() != event.getState();
	}
	
	/**
	 * Returns an empty map until some key's window is full.
	 */
	public Map<String, DataPayload> process(Map<String, List<DataPayload>> rawPayloads) {
	  boolean isWindowFull = false;
	  Map<String,DataPayload> processPayload = new HashMap<String, DataPayload>();
	  for(Entry<String, List<DataPayload>> payloadEntry:  rawPayloads.entrySet()) {
	    if(!dataPayload.containsKey(payloadEntry.getKey())) {
	      dataPayload.put(payloadEntry.getKey(), new TreeMap<Long, DataPayload>());
	    }
	    for(DataPayload payload: payloadEntry.getValue()){
	      // Trimming runs before insertion, so it measures from the incoming timestamp back to the
	      // current oldest entry.
	      isWindowFull |= shiftWindowPayloads(payloadEntry.getKey(), payload.getTs());
	      // On a duplicate timestamp the first payload stays and the later one is ignored.
	      if(!dataPayload.get(payloadEntry.getKey()).containsKey(payload.getTs())) {
	        dataPayload.get(payloadEntry.getKey()).put(payload.getTs(), payload);
	      }
	    }
	    if(!dataPayload.get(payloadEntry.getKey()).isEmpty()) {
	      Long firstTime = dataPayload.get(payloadEntry.getKey()).firstKey();
	      Long lastTime = dataPayload.get(payloadEntry.getKey()).lastKey();
	      // With window time 0 any non-empty buffer meets this test.
	      if(((lastTime - firstTime) >= eventConfig.getWindowTime())) {
	        isWindowFull = true;
	      }
	    }
	  }
	  if(isWindowFull) {
	    processPayload = getLastAggregateProcessPayload();
	  }
	  return processPayload;
	}
	
	public Map<String, DataPayload> getLastAggregateProcessPayload() {
	  Map<String,DataPayload> processPayload = new HashMap<String, DataPayload>();
    if(!dataPayload.isEmpty()) {
      if(eventConfig.isHookloadBased()) {
        // Hookload mode uses the hookLoad buffer as the reference; if that key is absent or empty
        // the result is empty.
        TreeMap<Long, DataPayload> payloads = dataPayload.get("hookLoad");
        if(payloads != null && !payloads.isEmpty()) {
          DataPayload oldestHookloadPayload = payloads.firstEntry().getValue();
          // Finds the first sample differing from the oldest by more than the tolerance; with
          // oldest 100 and tolerance 0.1, samples 100.05 and 99.95 pass, while 100.2 is found and
          // the result stays empty.
          DataPayload resPayload = payloads.values().stream().filter(candidate-> Math.abs(oldestHookloadPayload.getValue() - candidate.getValue()) > eventConfig.getStaleHookloadValDiff()).findFirst().orElse(null);
          // Aggregation happens only when hookload stayed within tolerance and at least two
          // samples exist.
          if(resPayload == null && payloads.size() > 1) {
            if(eventConfig.isFTHookLoadStateEnable()) {
              processPayload.put("FTHookLoadState", BCAggregations.aggregateByTypeWithName(BCAggregations.slope.getAggregateType(), "FTHookLoadState", new ArrayList<DataPayload>(payloads.values()))); 
            }
            Long firstTime = payloads.firstKey();
            Long lastTime = payloads.lastKey();
            for(Entry<String, TreeMap<Long, DataPayload>> restorePayload: dataPayload.entrySet()) {
              if(!restorePayload.getValue().isEmpty()) {
                List<DataPayload> items = new ArrayList<DataPayload>();
                for(Entry<Long, DataPayload> payload: restorePayload.getValue().entrySet()) {
                  // Other keys are restricted to the hookLoad time span, both ends inclusive.
                  if(payload.getKey() >= firstTime && payload.getKey() <= lastTime) {
                    items.add(payload.getValue());
                  }
                }
                if(!items.isEmpty()) {                  
                  processPayload.put(restorePayload.getKey(), BCAggregations.aggregateByTypeWithName(eventConfig.getAggregation().name(), restorePayload.getKey(), items));
                }
              }
            }
          }
        }
      } else {
        for(Entry<String, TreeMap<Long, DataPayload>> restorePayload: dataPayload.entrySet()) {
          if(!restorePayload.getValue().isEmpty()) {
            List<DataPayload> items = new ArrayList<DataPayload>();
            for(Entry<Long, DataPayload> payload: restorePayload.getValue().entrySet()) {
               items.add(payload.getValue());
            }
            if(!items.isEmpty()) {
              processPayload.put(restorePayload.getKey(), BCAggregations.aggregateByTypeWithName(eventConfig.getAggregation().name(), restorePayload.getKey(), items));
            }
          }
        }
      }
    }
    return processPayload;
	}
	
	
	/**
	 * Returns whether the incoming timestamp reaches a full window from the oldest entry, dropping
	 * oldest entries but never going below two; with window 10, buffer 0, 5, 8 and ts 12, entry 0
	 * is removed, 5 stays since 12−5=7, and true is returned. With window 0 or less it removes the
	 * oldest entry on each call, so one payload remains after insertion.
	 */
	private boolean shiftWindowPayloads(String key, long ts) {
	  boolean isWindowFull = false;
	  if(!dataPayload.get(key).isEmpty()) {
	    if(eventConfig.getWindowTime() > 0) {
	      Long firstTime = dataPayload.get(key).firstKey();
	      while((ts - firstTime) >= eventConfig.getWindowTime()) {
	        isWindowFull = true;
	        if(dataPayload.get(key).size() > 2) {
	          dataPayload.get(key).remove(firstTime);
	        } else {
	          return isWindowFull;
	        }
	        firstTime = dataPayload.get(key).firstKey();
	      }	    
	    } else {
	      Long firstTime = dataPayload.get(key).firstKey();
	      dataPayload.get(key).remove(firstTime);
	    }
	  }
	  return isWindowFull;
	}
		
}
