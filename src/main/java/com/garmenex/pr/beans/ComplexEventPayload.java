/*
 * Turns a timestamped map of data payloads, plus a map of event names to values, into one
 * timestamped payload map in which each event appears as an extra DataPayload.
 */
package com.garmenex.pr.beans;

import com.hazelcast.function.FunctionEx;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class ComplexEventPayload {
	
	private Map<String, String> events;
	private TimestampedEntry<String, Map<String, DataPayload>> payload;

	private ComplexEventPayload() {
		
	}
	
	public ComplexEventPayload(@Nonnull Map<String, String> events, @Nonnull TimestampedEntry<String, Map<String, DataPayload>> payload) {
		this.events = events;
		this.payload = payload;
	}

	public Map<String, String> getEvents() {
		return events;
	}

	public void setEvents(Map<String, String> events) {
		this.events = events;
	}
	
	public TimestampedEntry<String, Map<String, DataPayload>> getPayload() {
		return payload;
	}

	public void setPayload(TimestampedEntry<String, Map<String, DataPayload>> payload) {
		this.payload = payload;
	}


	/**
	 * Returns null when the event or its payload is null. Otherwise the result carries the input's
	 * timestamp and key and the very same value map, so the events are also written into the
	 * input's map.
	 */
	public static TimestampedEntry<String, Map<String, DataPayload>> process(ComplexEventPayload complexEvent) {
		
		if(complexEvent == null || complexEvent.getPayload() == null)
			return null;
		
		long ts = complexEvent.getPayload().getTimestamp();
		String key = complexEvent.getPayload().getKey();
		
		TimestampedEntry<String, Map<String, DataPayload>> outputPayload = new TimestampedEntry<String, Map<String, DataPayload>>(ts, key, complexEvent.getPayload().getValue());
		
		if(complexEvent.getEvents() != null) {
			
			// each event becomes a data payload added to the output map
			FunctionEx<Map<String, Object>, DataPayload> getParseF = DataPayload::parse;
			for (Map.Entry<String, String> event : complexEvent.getEvents().entrySet()) {
				
				// A name missing from mnemonicUoMMap gives a null unit.
				String uom = YhChannelConfig.mnemonicUoMMap.get(event.getKey());
				Map<String, Object> result = new HashMap<>();
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", event.getKey());
				result.put("val", event.getValue());
				// Every field goes into the map as a string, the timestamp included, before
				// DataPayload.parse builds the payload.
				result.put("ts", String.valueOf(ts));
				result.put("datapushEnable", "true");
				
				DataPayload payload = getParseF.apply(result);
				// An event whose payload key equals an existing entry replaces that entry.
				outputPayload.getValue().put(payload.getKey(), payload);
			}
			
		}

		return outputPayload;
	
	}

}
