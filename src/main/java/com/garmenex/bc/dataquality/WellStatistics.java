/*
 * Holds per-well counters and the time range, and turns the channel-based and device-based ASWI
 * scores into one well score. It records whether that score meets the wellAswiGood threshold.
 * WellQualityMonitor updates totalCount and the times directly and reads dataQualityGood after
 * each getCalculatedQualityIndex call.
 */
package com.garmenex.bc.dataquality;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WellStatistics implements Serializable {
	
	private static final long serialVersionUID = -14707372067344967L;

	public String well;
	
	/**
	 * Set by each getCalculatedQualityIndex call. It is transient, and Gson skips transient
	 * fields, so it is missing from toJSON output.
	 */
	public transient boolean dataQualityGood=true;
	
	public long totalCount = 0;
	
	public static final double ASP_BASE_SCORE = 10.0;
	
	private final static transient Logger _log = Logger
			.getLogger(WellStatistics.class);
	
	private long startTime;
	
	private long endTime;	
	
	/**
	 * Threshold for dataQualityGood; it is 75 unless setWellAswiGood changes it.
	 */
	private double wellAswiGood=75;
	
	
	/**
	 * Combines the channel-based and device-based scores. Each is clamped to 1..100 before the
	 * geometric mean; for example, 64 and 100 give 80. With deviceCount 0 the device score is NaN
	 * (0/0) or infinite. NaN is treated like zero and ends up as 1.
	 * If anything throws, the returned map is empty.
	 */
	public Map<String, String> getCalculatedQualityIndex(double totalAswiScore, double deviceCount, double deviceAswiSum) {

		Map<String, String> calculatedQualityIndex = new HashMap<String, String>();
		
		try {
			
			double devicesAswiScore = (deviceAswiSum / deviceCount);
			double wellAswi = 0.0;
			
			// A NaN totalAswiScore passes both this check and the clamps, since every comparison
			// with NaN is false, so wellAswi then becomes NaN.
			totalAswiScore = totalAswiScore != 0 ? totalAswiScore : 1.0;
			devicesAswiScore = devicesAswiScore != 0 && !Double.isNaN(devicesAswiScore) ? devicesAswiScore : 1.0;
			
			
			if(totalAswiScore > 100d) { 
				totalAswiScore = 100d;
			} else if(totalAswiScore < 1d) {
				totalAswiScore = 1d;
			}
			
			if(devicesAswiScore > 100d) {
				devicesAswiScore = 100d;
			} else if(devicesAswiScore < 1d) {
				devicesAswiScore = 1d;
			}
			
			//geometric mean
			wellAswi = geometricMean(totalAswiScore, devicesAswiScore);
		
			// A score strictly below the threshold is bad: with 75, a score of 74.9 sets false and
			// 75 sets true. NaN compares false here and so counts as good.
			if(wellAswi < wellAswiGood) {
				dataQualityGood = false;
			} else {
				dataQualityGood = true;
			}
									
			// After clamping, the plain String.valueOf branch is reached only for NaN.
			calculatedQualityIndex.put("totalAswiScore", totalAswiScore > 0 ? CommonUtils.decimalFormat.format(totalAswiScore) : String.valueOf(totalAswiScore));
			calculatedQualityIndex.put("devicesAswiScore", devicesAswiScore > 0 ? CommonUtils.decimalFormat.format(devicesAswiScore) : String.valueOf(devicesAswiScore));
			calculatedQualityIndex.put("wellAswi", wellAswi > 0 ? CommonUtils.decimalFormat.format(wellAswi) : String.valueOf(wellAswi));
			
		} catch(Exception e) {		
			
			if(_log.isDebugEnabled()){
				_log.error("WellStatistics -getCalculatedQualityIndex() ERROR :: "+e.getMessage(),e);
			}else{
				_log.error("WellStatistics -getCalculatedQualityIndex() ERROR :: "+e.getMessage());
			}
		}
								
		return calculatedQualityIndex;
	}
	
	//perform geometric mean
	public double geometricMean(double totalAswiScore, double devicesAswiScore) {
		
		// Square root of the product: 25 and 100 give 50.
		double wellAswi = 0.0;
		
		try {
			
			double mul = 1.0;
			
			mul *= totalAswiScore;
			mul *= devicesAswiScore;
			
			wellAswi = Math.pow(mul, 0.5);
			
		} catch(Exception ex) {
			if(_log.isDebugEnabled()){
				_log.error("WellStatistics -geometricMean() ERROR :: "+ex.getMessage(),ex);
			}else{
				_log.error("WellStatistics -geometricMean() ERROR :: "+ex.getMessage());
			}
		}
		
		return wellAswi;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	/**
	 * Pretty-printed JSON of the non-transient, non-static fields.
	 */
	public String toJSON() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public String getWell() {
		return well;
	}

	public void setWell(String well) {
		this.well = well;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	
	public boolean isDataQualityGood() {
		return dataQualityGood;
	}

	public void setDataQualityGood(boolean dataQualityGood) {
		this.dataQualityGood = dataQualityGood;
	}
	
	public void setWellAswiGood(double wellAswiGood) {
		this.wellAswiGood = wellAswiGood;
	}
	
}
