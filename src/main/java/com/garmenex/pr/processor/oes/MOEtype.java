/*
 * Lists the operational event kinds, each pairing a display name with a fixed numeric code, from 0
 * for UNKNOWN to 6 for ConditioningEvt.
 */
package com.garmenex.pr.processor.oes;

enum MOEtype {
	UNKNOWN("UNKNOWN", 0), DrillingEVT("DrillingEVT", 1), StationaryEvt(
			"StationaryEvt", 2), TrippingEvt("TrippingEvt", 3), TrippingInEvt(
			"TrippingInEvt", 4), TrippingOutEvt("TrippingOutEvt", 5)
			, ConditioningEvt("ConditioningEvt", 6);

	private final String evt;
	private final int code;

	public String getEvt() {
		return evt;
	}

	public int getCode() {
		return code;
	}

	MOEtype(String evt, int code) {
		this.evt = evt;
		this.code = code;
	}

}
