/*
 * Pairs a map of named event strings with a timestamped map of measurement payloads, and the
 * static process method merges both into one new timestamped map that keeps the input's timestamp
 * and key. Each event becomes a payload parsed from a field map with fixed flags, the timestamp as
 * a string and a unit looked up by the event name.
 */
package com.garmenex.pr.beans;

import com.hazelcast.function.FunctionEx;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class EventPayload { 
  private Map<String,String> events;
  private TimestampedEntry<String, Map<String,DataPayload>> payload;
  
  public EventPayload(@Nonnull Map<String,String> events, @Nonnull TimestampedEntry<String, Map<String,DataPayload>> payload) {
    this.events = events;
    this.payload = payload;    
  }
  
  public Map<String,String> getEvents() {
    return events;
  }
  public void setEvents(Map<String,String> events) {
    this.events = events;
  } 
  public TimestampedEntry<String, Map<String,DataPayload>> getPayload() {
    return payload;
  }
  
  public void setPayload( TimestampedEntry<String, Map<String,DataPayload>> payload) {
    this.payload = payload;
  }
  
  /**
   * Returns null when the wrapper or its entry is null. With events {"X":"5"} and measurements
   * keyed "Y", the result holds both X and Y, while a null event map yields only the measurements.
   */
  public static TimestampedEntry<String, Map<String,DataPayload>> process(EventPayload payload){
    
    if(payload == null || payload.getPayload() == null) {
      return null;
    }
    
    long ts = payload.getPayload().getTimestamp();
    String key = payload.getPayload().getKey();
    
    Map<String,DataPayload> value = new ConcurrentHashMap<>();
    TimestampedEntry<String, Map<String,DataPayload>> outputPayload = new TimestampedEntry<String, Map<String,DataPayload>>(ts,key,value);
    
    if(payload.getEvents() != null) {
      FunctionEx<Map<String,Object>,DataPayload> getParseF = DataPayload::parse;
      
      for(Map.Entry<String,String> event: payload.getEvents().entrySet()) {
        // A name missing from the unit map gives a null unit, which the HashMap below stores as
        // is.
        String uom = YhChannelConfig.mnemonicUoMMap.get(event.getKey());
        Map<String,Object> result = new HashMap<>();
        result.put("uom", uom);
        result.put("typ", "A");
        result.put("datapushEnable", "true");
        result.put("event", "true");
        result.put("nm", event.getKey());
        result.put("val", event.getValue());
        result.put("ts", String.valueOf(ts));
        DataPayload eventPayload = getParseF.apply(result);
        outputPayload.getValue().put(eventPayload.getKey(), eventPayload);
      }      
    }
  
    //measurements replace events stored under the same key
    value.putAll(payload.getPayload().getValue());
  
    return outputPayload;
    
    
  }

}
