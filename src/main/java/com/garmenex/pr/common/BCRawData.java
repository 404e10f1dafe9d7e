/*
 * Holds one timestamped sample of hookload, rpm, torque, bit depth and flow-in readings as a
 * mutable bean. Samples are ordered by timestamp through compareTo, so sorting a collection of
 * them puts the smallest timestamp first.
 */
package com.garmenex.pr.common;

public class BCRawData implements Comparable<BCRawData> {

	/**
	 * Readings start at 0.0, so a reading that is never set reads as zero rather than null; the
	 * setters still accept null.
	 */
	private Double hookload = 0.0;
	private Double rpm = 0.0;
	private Double torque = 0.0;
	private Double bitdepth = 0.0;
	private Double flowIn = 0.0;
	private Long timestamp;
	
	/**
	 * The parameter is a primitive long, so a newly built sample never has a null timestamp.
	 */
	public BCRawData(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public Double getHookload() {
		return hookload;
	}
	
	public void setHookload(Double hookload) {
		this.hookload = hookload;
	}
	
	public Double getRpm() {
		return rpm;
	}
	
	public void setRpm(Double rpm) {
		this.rpm = rpm;
	}
	
	public Double getTorque() {
		return torque;
	}
	
	public void setTorque(Double torque) {
		this.torque = torque;
	}
	
	public Double getBitdepth() {
		return bitdepth;
	}
	
	public void setBitdepth(Double bitdepth) {
		this.bitdepth = bitdepth;
	}
	
	public Long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	public Double getFlowIn() {
		return flowIn;
	}

	public void setFlowIn(Double flowIn) {
		this.flowIn = flowIn;
	}

	/**
	 * Orders by ascending timestamp. Both timestamps must be non-null or Long.compareTo throws
	 * NullPointerException, and two samples with equal timestamps compare as 0 even if their
	 * readings differ.
	 */
	@Override
	public int compareTo(BCRawData o) {
		return this.getTimestamp().compareTo(o.getTimestamp());
	}

	@Override
	public String toString() {
		return "BCRawData [hookload=" + hookload + ", rpm=" + rpm + ", torque=" + torque + ", bitdepth=" + bitdepth
				+ ", flowIn=" + flowIn + ", timestamp=" + timestamp + "]";
	}

}
