/*
 * Carries the settings for well-event aggregation as one serializable object: trip thresholds,
 * decision timing, an unknown-time duration, a bit-depth cut-off, change-event and slide-assist
 * switches, and a job configuration. The single constructor assigns every field from its
 * arguments, so the field initializers are replaced on construction. The getters and setters read
 * and write those fields, and setJobConfiguration lets the job configuration be swapped after
 * construction.
 */
package com.garmenex.pr.beans;

import com.garmenex.bc.jobs.JobConfiguration;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class WellEventAggregateParams implements Serializable{

	private static final long serialVersionUID = 1L;
	private String operatorName = "";
	private Double tripInFt = 10.0;
	private Double tripOutFt = 10.0;
	private Boolean isDelayedDecision = false;
	private Long decisionTime = 900000L;
	private Long unknownTimeDuration = 0L;
	private JobConfiguration jobConfiguration = null;
	private Double bitDepthCutOffLevel = 500.0;
	private boolean isCapturedChangeEvent = true;
	private boolean isSlideAssistDetect = false;
	private int slideAssistOscillationCount = 2;
	private Long slideAssistWindowTime = 120000L;
	
	public WellEventAggregateParams( 
			@Nonnull String operatorName,
			@Nonnull Long decisionTime,
			@Nonnull Double tripOutFt,
			@Nonnull Double tripInFt,
			@Nonnull Long unknownTimeDuration,
			@Nonnull Boolean isDelayedDecision,
			Double tripInTagBottomDelta, Double vadarInitiateDepth,
			@Nonnull  JobConfiguration jobConfiguration,
			Double BitDepthCutOffLevel, 
			boolean isCapturedChangeEvent,
			boolean isSlideAssistDetect,
			@Nonnull  int slideAssistOscillationCount,
			@Nonnull  Long slideAssistWindowTime) {
		
		this.operatorName = operatorName;
		this.decisionTime = decisionTime; 
		this.tripOutFt = tripOutFt;
		this.tripInFt = tripInFt;
		this.unknownTimeDuration = unknownTimeDuration;
		
		this.isDelayedDecision = isDelayedDecision;
		this.jobConfiguration = jobConfiguration;
		this.bitDepthCutOffLevel = BitDepthCutOffLevel;
		this.isCapturedChangeEvent = isCapturedChangeEvent;
		this.isSlideAssistDetect = isSlideAssistDetect;
		this.slideAssistOscillationCount = slideAssistOscillationCount;
		this.slideAssistWindowTime = slideAssistWindowTime;
	}


	public void setJobConfiguration(JobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public Long getDecisionTime() {
		return decisionTime;
	}

	public void setDecisionTime(Long decisionTime) {
		this.decisionTime = decisionTime;
	}

	public Double getTripOutFt() {
		return tripOutFt;
	}

	public void setTripOutFt(Double tripOutFt) {
		this.tripOutFt = tripOutFt;
	}


	public Double getTripInFt() {
		return tripInFt;
	}

	public void setTripInFt(Double tripInFt) {
		this.tripInFt = tripInFt;
	}


	public Long getUnknownTimeDuration() {
		return unknownTimeDuration;
	}


	public void setUnknownTimeDuration(Long unknownTimeDuration) {
		this.unknownTimeDuration = unknownTimeDuration;
	}
	
	
	public Boolean getIsDelayedDecision() {
		return isDelayedDecision;
	}


	public void setIsDelayedDecision(Boolean isDelayedDecision) {
		this.isDelayedDecision = isDelayedDecision;
	}
	

	public JobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}


	public Double getBitDepthCutOffLevel() {
		return bitDepthCutOffLevel;
	}


	public void setBitDepthCutOffLevel(Double bitDepthCutOffLevel) {
		this.bitDepthCutOffLevel = bitDepthCutOffLevel;
	}


	/**
	 * Getter and setter pair as the bean property capturedChangeEvent; the primitive boolean
	 * cannot be null.
	 */
	public boolean isCapturedChangeEvent() {
		return isCapturedChangeEvent;
	}


	public void setCapturedChangeEvent(boolean isCapturedChangeEvent) {
		this.isCapturedChangeEvent = isCapturedChangeEvent;
	}


	public boolean isSlideAssistDetect() {
		return isSlideAssistDetect;
	}


	public void setSlideAssistDetect(boolean isSlideAssistDetect) {
		this.isSlideAssistDetect = isSlideAssistDetect;
	}


	/**
	 * Primitive int, unlike the boxed window time next to it, so it reads 0 rather than null when
	 * unset.
	 */
	public int getSlideAssistOscillationCount() {
		return slideAssistOscillationCount;
	}


	public void setSlideAssistOscillationCount(int slideAssistOscillationCount) {
		this.slideAssistOscillationCount = slideAssistOscillationCount;
	}


	public Long getSlideAssistWindowTime() {
		return slideAssistWindowTime;
	}


	public void setSlideAssistWindowTime(Long slideAssistWindowTime) {
		this.slideAssistWindowTime = slideAssistWindowTime;
	}


}
