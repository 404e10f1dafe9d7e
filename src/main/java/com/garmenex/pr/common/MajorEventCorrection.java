/*
 * Serializable holder for an event correction: event time, tripping event code, bit depth and a
 * correction flag. The constructor sets only the first three, so the flag stays null until
 * setIsCorrection is called, and callers unboxing getIsCorrection must handle null.
 */
package com.garmenex.pr.common;

import java.io.Serializable;

public class MajorEventCorrection implements Serializable 
{
	private static final long serialVersionUID = 1061396305736017230L;
		
	private Long eventTime; 
	private TrippingEvents eventCode;
	private Double bitdepth;
	private Boolean isCorrection;
	
	public MajorEventCorrection(Long e_time, TrippingEvents e_code, Double depth)
	{
		this.eventTime = e_time;
		this.eventCode = e_code;
		this.bitdepth = depth;
	}

	public Double getBitdepth() {
		return bitdepth;
	}

	public void setBitdepth(Double bitdepth) {
		this.bitdepth = bitdepth;
	}

	public Long getEventTime() {
		return eventTime;
	}

	public void setEventTime(Long eventTime) {
		this.eventTime = eventTime;
	}


	public TrippingEvents getEventCode() {
		return eventCode;
	}

	public void setEventCode(TrippingEvents eventCode) {
		this.eventCode = eventCode;
	}

	public Boolean getIsCorrection() {
		return isCorrection;
	}

	public void setIsCorrection(Boolean isCorrection) {
		this.isCorrection = isCorrection;
	}

	
}
