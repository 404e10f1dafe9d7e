/*
 * Holds one device's counters and settings, filled in through setters: stream time, message count,
 * expected and average frequency, a frequency band, a flow threshold and a channel score.
 * getCalculatedQualityIndex turns them into a device index of 1 or of more than 10 up to 100. It
 * derives four sub-scores, clamps each to 1–10, combines them with geometricMean, sets
 * dataQualityGood against deviceAswiGood and writes formatted strings into calculatedQualityIndex.
 * freqRange needs at least two values before scoring; otherwise the lookup throws, is logged, and
 * the map and flag come back without this call's results. toJSON serializes only the non-transient
 * fields, so the time-range lists and the bad-data counters are left out.
 */
package com.garmenex.bc.dataquality;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStatistics implements Serializable
{

	private static final long serialVersionUID = 3773141526687419915L;
	/**
	 * Top of every sub-score scale, and also the divisor that brings channelsAswiScore onto the
	 * 1–10 range.
	 */
	public static final double ASP_BASE_SCORE = 10;
	private long startTime;
	private long endTime;
	/**
	 * Channel-level score supplied by the caller; scoring divides it by ASP_BASE_SCORE, so 80
	 * becomes a sub-score of 8 and anything at or above 100 saturates at 10.
	 */
	private double channelsAswiScore=0;
	private int totalChannelCount = 0;
	private long totalDataCount = 0;
	/**
	 * Milliseconds; only whole seconds are used when the expected message count is derived.
	 */
	private long totalStreamTime = 0;
	private double expectedFrequency;
	private double averageFrequency;
	/**
	 * An average frequency at or above this earns the full gap score; while left at its initial 0,
	 * every positive average earns 10.
	 */
	private double requiredDataFlowConst=0;
	private boolean dataQualityGood = true;
	/**
	 * Index 0 is the lower and index 1 the upper bound of the accepted frequency band, and both
	 * bounds are exclusive.
	 */
	private List<Double> freqRange=new ArrayList<>();

	/**
	 * Time intervals where bad quality data was detected
	 */
	private transient List<String> badQualityDetectedTimeRange = new ArrayList<String>();

	/**
	 * Time intervals where not even one message was detected
	 */
	private transient List<String> deadDeviceDetectedTimeRange = new ArrayList<String>();

	private transient List<String> freqIssueTimeRange = new ArrayList<String>();
	private transient long totalTimeBadQualityData = 0;
	/**
	 * Reused across calls: each full scoring pass overwrites the same five keys and returns this
	 * same map.
	 */
	private Map<String, String> calculatedQualityIndex =new HashMap<String, String>();
	private transient long minOfBadFreq = 0;
	/**
	 * Threshold on the device index, not on a sub-score; 75 means the geometric mean of the four
	 * sub-scores must reach 7.5.
	 */
	private double deviceAswiGood=75;
	
	transient static private final Logger _log = Logger.getLogger( DeviceStatistics.class );

	/**
	 * 
	 * Calculate the quality Indices from intermittent observation
	 */
	public Map<String, String> getCalculatedQualityIndex()
	{
		_log.debug("DeviceStatistics getCalculatedQualityIndex start");
		double dataCountScore = ASP_BASE_SCORE;
		double dataFreqScore = ASP_BASE_SCORE;
		double dataGapScore = ASP_BASE_SCORE;
		double deviceAswi = 0;
		try
		{
			// Note: totalStreamTime is in ms that's why divided by 1000 to
			// convert in seconds
			double expectedDataCount = (totalStreamTime / 1000) * expectedFrequency;
			
			// The seconds division is on longs, so 2500 ms counts as 2 s; 60000 ms at 5 Hz expects
			// 300, and 240 messages give 10 - 10*60/300 = 8. A zero expected count keeps the full
			// score of 10.
			if(expectedDataCount > 0){	
				dataCountScore = (ASP_BASE_SCORE - ((ASP_BASE_SCORE * (expectedDataCount - totalDataCount)) / expectedDataCount));
			}
			
			// A non-positive average gets the floor of 1; below the required constant the score
			// scales linearly (3 against 4 gives 7.5); otherwise it stays 10.
			if(averageFrequency <= 0){
				dataGapScore = 1;
			}else{
				if(averageFrequency < requiredDataFlowConst){						
					dataGapScore = (ASP_BASE_SCORE * averageFrequency)/requiredDataFlowConst;
				}
			}			
			
			// Inside the open band the score is 10, and at or above the upper bound it is 1. At or
			// below the lower bound it is 10*average/expected: band [4,6], expected 5 and average
			// 2 give 4.
			if(averageFrequency > freqRange.get(0)){
				
				if(averageFrequency < freqRange.get(1))
					dataFreqScore = ASP_BASE_SCORE;
				else
					dataFreqScore = 1;
				
			}else {				
				dataFreqScore = (ASP_BASE_SCORE - (ASP_BASE_SCORE * (expectedFrequency - averageFrequency)/expectedFrequency)); 
			}

			// The scaled value is kept in a local, so the stored field is left as it was set.
			double channelsAswiScore=(this.channelsAswiScore)/ASP_BASE_SCORE;
		
			// Each sub-score is clamped to 1–10, so over-delivery cannot raise the mean and a
			// shortfall cannot zero the product.
			if(dataCountScore > 10.0)
			    dataCountScore = 10.0;
			else if(dataCountScore < 1.0)
				dataCountScore = 1.0;
				
			if(dataGapScore > 10.0)
			   dataGapScore = 10.0;
			else if(dataGapScore < 1.0)
				dataGapScore = 1.0;
			
			if(dataFreqScore > 10.0)
			   dataFreqScore = 10.0;
			else if(dataFreqScore < 1.0)
				dataFreqScore = 1.0;
			
			if(channelsAswiScore > 10.0)
			   channelsAswiScore = 10.0;
			else if(channelsAswiScore < 1.0)
				  channelsAswiScore = 1.0;
			
		
			 // If data count score is 0 then geometric mean of scores will return zero. We don't want that, 
			// If count score is zero didn't mean channel is dead or distorted skewed. So for this case we replace them with 1
			List<Double> score=new ArrayList<>();
			dataCountScore = dataCountScore != 0 ? dataCountScore : 1;
			dataGapScore = dataGapScore != 0 ? dataGapScore : 1;
			dataFreqScore =  dataFreqScore != 0 ? dataFreqScore : 1;
			channelsAswiScore = channelsAswiScore != 0 ? channelsAswiScore : 1;
			score.add(dataCountScore);
			score.add(dataGapScore);
			score.add(dataFreqScore);
			score.add(channelsAswiScore);
			// With four inputs the index is ten times the fourth root of their product: 8, 10, 10
			// and 8 multiply to 6400, whose root is 8.94, giving 89.4.
			deviceAswi=geometricMean(score);
		
			// Reached only when every step above succeeded; an earlier exception leaves the
			// previous flag in place.
			if(deviceAswi < deviceAswiGood){
				this.dataQualityGood = false;
			}else{
				dataQualityGood = true;
			}			
			
			// Positive values go through the formatter from CommonUtils; zero, negative or NaN
			// values fall back to String.valueOf.
			calculatedQualityIndex.put("dataCountScore",dataCountScore>0?CommonUtils.decimalFormat.format(dataCountScore):String.valueOf(dataCountScore));
			calculatedQualityIndex.put("dataGapScore",dataGapScore>0?CommonUtils.decimalFormat.format(dataGapScore):String.valueOf(dataGapScore));
			calculatedQualityIndex.put("dataFreqScore",dataFreqScore>0?CommonUtils.decimalFormat.format(dataFreqScore):String.valueOf(dataFreqScore));
 			calculatedQualityIndex.put("channelsAswiScore",channelsAswiScore>0?CommonUtils.decimalFormat.format(channelsAswiScore):String.valueOf(channelsAswiScore));
			calculatedQualityIndex.put("deviceAswi",deviceAswi>0?CommonUtils.decimalFormat.format(deviceAswi):String.valueOf(deviceAswi));
						
		}
		catch(Exception e){
			// The stack trace is logged only with debug enabled; either way the method still
			// returns the map as it stands.
			if( _log.isDebugEnabled() ) 
				_log.error( "DeviceStatistics :: ERROR :: " + e.getMessage(), e );
			else
				_log.error( "DeviceStatistics :: ERROR :: " + e.getMessage());			
		}
		
		_log.debug("DeviceStatistics getCalculatedQualityIndex end");			
		
		return calculatedQualityIndex;
	}

	public double geometricMean(List<Double> score){
		double deviceAswi= 0;
		try {
			// The product is seeded with 1; a null element fails on unboxing, lands in the catch
			// and makes the method return 0.
			double mul = score.stream().reduce((double) 1, (x, y) -> x * y);
			double d = Math.pow(mul, (double) 1 / score.size());
								
			// With the 1–10 inputs from getCalculatedQualityIndex, a root of exactly 1 (all scores
			// 1) is returned as 1 rather than 10. Any other root is scaled by 10, giving more than
			// 10 and up to 100.
			deviceAswi=d == 1 ? 1 : d * 10;
			
		} catch (Exception ex) {
			if( _log.isDebugEnabled() ) 
				_log.error( "DeviceStatistics ::geometricMean() ERROR :: " + ex.getMessage(), ex );
			else
				_log.error( "DeviceStatistics ::geometricMean() ERROR :: " + ex.getMessage());			
		}
		return deviceAswi;
	}
	

	public String toJSON()
	{
		// Gson skips transient and static fields, so the output holds the counters, settings and
		// calculatedQualityIndex but not the time-range lists.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson( this );
	}

	public long getStartTime()
	{
		return this.startTime;
	}

	public void setStartTime( long startTime )
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return this.endTime;
	}

	public void setEndTime( long endTime )
	{
		this.endTime = endTime;
	}

	public boolean isDataQualityGood()
	{
		return this.dataQualityGood;
	}

	public void setDataQualityGood( boolean dataQualityGood )
	{

		this.dataQualityGood = dataQualityGood;
	}

	public long getTotalDataCount()
	{
		return this.totalDataCount;
	}

	public void incrementTotalDataCount()
	{
		this.totalDataCount += 1;
	}

	/**
	 * There is no lower bound; going below zero only pushes dataCountScore to its floor of 1.
	 */
	public void decrementTotalDataCount()
	{
		this.totalDataCount -= 1;
	}

	public void setTotalDataCount( long totalDataCount )
	{
		this.totalDataCount = totalDataCount;
	}

	public long getTotalStreamTime()
	{
		return this.totalStreamTime;
	}

	public void setTotalStreamTime( long totalStreamTime )
	{
		this.totalStreamTime = totalStreamTime;
	}

	public void setExpectedFrequency( double expectedFrequency )
	{
		this.expectedFrequency = expectedFrequency;
	}

	public double getExpectedFrequency()
	{
		return this.expectedFrequency;
	}

	public double getAverageFrequency()
	{
		return this.averageFrequency;
	}

	public void setAverageFrequency( double averageFrequency )
	{
		this.averageFrequency = averageFrequency;
	}

	public List<String> getBadQualityDetectedTimeRange()
	{
		return this.badQualityDetectedTimeRange;
	}

	public void setBadQualityDetectedTimeRange( List<String> badQualityDetectedTimeRange )
	{
		this.badQualityDetectedTimeRange = badQualityDetectedTimeRange;
	}

	public List<String> getDeadDeviceDetectedTimeRange()
	{
		return this.deadDeviceDetectedTimeRange;
	}

	public void setDeadDeviceDetectedTimeRange( List<String> deadDeviceDetectedTimeRange )
	{
		this.deadDeviceDetectedTimeRange = deadDeviceDetectedTimeRange;
	}

	public List<String> getFreqIssueTimeRange()
	{
		return this.freqIssueTimeRange;
	}

	public void setFreqIssueTimeRange( List<String> freqIssueTimeRange )
	{
		this.freqIssueTimeRange = freqIssueTimeRange;
	}

	public long getTotalTimeBadQualityData()
	{
		return this.totalTimeBadQualityData;
	}

	public void setTotalTimeBadQualityData( long totalTimeBadQualityData )
	{
		this.totalTimeBadQualityData = totalTimeBadQualityData;
	}

	public long getMinOfBadFreq()
	{
		return this.minOfBadFreq;
	}

	public void setMinOfBadFreq( long minOfBadFreq )
	{
		this.minOfBadFreq = minOfBadFreq;
	}

	public void setCalculatedQualityIndex( Map<String, String> calculatedQualityIndex )
	{
		// Scoring writes into and returns whatever map is set here, so the caller's map receives
		// the next results.
		this.calculatedQualityIndex = calculatedQualityIndex;
	}
	
	public int getTotalChannelCount()
	{
		return this.totalChannelCount;
	}

	public void setTotalChannelCount( int channelCount )
	{
		this.totalChannelCount = channelCount;
	}
	
	public double getChannelsAswiScore()
	{
		return this.channelsAswiScore;
	}

	public void setChannelsAswiScore( double channelsAswiScore )
	{
		this.channelsAswiScore = channelsAswiScore;
	}

	/**
	 * Compared against the device index, whose scale is 10 to 100, not the 1–10 sub-score scale.
	 */
	public  void setDeviceAswiGood(double deviceAswiGood)
	{
		this.deviceAswiGood = deviceAswiGood;
	}
		
	public void setFreqRange(List<Double> freqRange)
	{
		this.freqRange = freqRange;
	}

	public void setRequiredDataFlowConst( double requiredDataFlowConst )
	{
		// Zero is stored as 1, so the gap-score ratio never divides by zero through this setter.
		this.requiredDataFlowConst = requiredDataFlowConst == 0.0 ? 1.0 : requiredDataFlowConst ;
	}
}
