/*
 * Describes one complex-event state reading and turns a map of event names to values into
 * DataPayload objects keyed by payload key. fromComplexEventMap resolves each name through
 * BCComplexEventStateVariables.canContain. It then wraps the trimmed value in a ComplexEventState
 * with the shared type, frequency, unit and timestamp, and converts that with
 * fromComplexEventState.
 */
package com.garmenex.pr.beans;

import com.garmenex.pr.common.BCComplexEventStateVariables;

import java.util.HashMap;
import java.util.Map;

public class ComplexEventState {
    
	/**
	 * The defaults of unknown state, frequency 1 and unit UNITLESS apply only to objects made by
	 * the no-arg constructor.
	 */
	private BCComplexEventStateVariables stateVariable = BCComplexEventStateVariables.BC_UnknownState;
	private String val;
	private String type;
	private double freq = 1;
	private String uom = "UNITLESS";
	private long timestamp;

	ComplexEventState() {
		
	}

	public ComplexEventState(BCComplexEventStateVariables stateVariable, String val, String type, double freq,
			String uom, long timestamp) {

		this.stateVariable = stateVariable;
		this.val = val;
		this.type = type;
		this.freq = freq;
		this.uom = uom;
		this.timestamp = timestamp;
	}

	public BCComplexEventStateVariables getStateVariable() {
		return stateVariable;
	}

	public void setStateVariable(BCComplexEventStateVariables stateVariable) {
		this.stateVariable = stateVariable;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getFreq() {
		return freq;
	}

	public void setFreq(double freq) {
		this.freq = freq;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public static Map<String, DataPayload> fromComplexEventMap(Map<String, String> eventStates, String type, double freq,
			String uom, long timestamp) {
		Map<String, DataPayload> eventStatesMap = new HashMap<>();
		
		// A null map yields an empty map, not null.
		if(eventStates != null) {
			
			for (Map.Entry<String, String> eventState : eventStates.entrySet()) {
				
				// skip events that do not map to a known state variable
				BCComplexEventStateVariables eventStateName = BCComplexEventStateVariables.canContain(eventState.getKey());
				// Names that resolve to BC_UnknownState are skipped, compared by name rather than
				// by identity.
				if(!eventStateName.getName().equals(BCComplexEventStateVariables.BC_UnknownState.getName())) {
					
					DataPayload payload = fromComplexEventState(new ComplexEventState(eventStateName, eventState.getValue().trim(), type, freq, uom, timestamp));
					// When two events produce the same payload key, only the one the input map
					// iterates last survives.
					eventStatesMap.put(payload.getKey(), payload);
					
				}
				
			}
			
		}
		return eventStatesMap;
	}
	
	public static DataPayload fromComplexEventState(ComplexEventState eventState) {
		
		// The resolved state variable's name, not the raw event name, is passed as the payload's
		// name.
		return new DataPayload(eventState.getTimestamp(), eventState.getStateVariable().getName(), eventState.getVal(), eventState.getType(), eventState.getUom(), eventState.getFreq(), true, true);
	}

}
