/*
 * Tracks data quality for one well as timestamped points arrive: it counts points, adds up stream
 * time and gap time, and each time aswiDuration of stream time has passed it computes a well ASWI
 * score through WellStatistics. init must run before either wellQualityProcess overload, since
 * both read the output settings, job configuration and device monitors it stores. The string
 * overload derives the score from the device and channel monitors and backfills counts from
 * channelQualityP statistics on first start or restart; the numeric overload takes precomputed
 * scores. Each scored window can append a CSV row and replaces the contents of the three summary
 * maps with the latest values.
 */
package com.garmenex.bc.dataquality;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.BCDataQualityAspect;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.ChannelQualityP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WellQualityMonitor implements Serializable  {
	
	private static final long serialVersionUID = -6749794847477166055L;
	
	//need to get deta from yh-channel-quality-p
	private ChannelQualityP channelQualityP = null;
	
	//All summury data maps
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aswiSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();
	/**
	 * Like aswiSummary and statisticsSummary, this map is keyed by window timestamp and then by
	 * output name. All three are cleared before each scored window is added, so they hold only the
	 * latest window.
	 */
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aspectSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> statisticsSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();
	
	//well level statistics
	public WellStatistics wellStatistics = new WellStatistics();
	
	/**
	 * Timestamp of the last accepted point, including -Infinity points. It is transient, so it is
	 * 0 after deserialization, and wellQualityProcess uses that to recognise a restart.
	 */
	public transient long lastActualTS = 0;
	/**
	 * Start of the current scoring window; the first point sets it.
	 */
	public transient  long lastAswiTS = 0;
	
	/**
	 * Points counted across restarts, since this field is not transient. A backfill raises it to
	 * the largest stored channel count when that count is higher.
	 */
	private long accumulatedTotaDataCount = 0;
	
	public transient String lastDataValue = "";
	
	public transient Map<String, String> configuration = new HashMap<String, String>();
	
	/**
	 * Device monitors whose channel and device accumulatedAswi values feed the string overload's
	 * score.
	 */
	public Map<String, DeviceQualityMonitor> devicesMonitor = null;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Window length in the same unit as ts (milliseconds, since ts is also formatted as a Date). A
	 * value of 0 or less turns scoring off.
	 */
	private double aswiDuration = 0;
	
	private String outputName = "";
	
	/**
	 * CSV output directory; an empty string turns the file output off.
	 */
	private String rootDir = null;
	
	private final static Logger _log = Logger.getLogger(WellQualityMonitor.class);
	
	public transient long totalStreamTime = 0;
	
	public transient long totalDeadWellTime = 0;
	
	public transient long accumulatedTotalWellDeadTime = 0;
	
	/**
	 * Milliseconds of stream time, including backfilled gaps; it is divided by 1000 before
	 * formatting.
	 */
	private long accumulatedTotalWellStreamTime = 0;
	
	/**
	 * Running ASWI: the first window's value, then each new window averaged with the previous
	 * result.
	 */
	private double accumulatedAswi = 0;
	
	/**
	 * Transient, so it is true again after deserialization.
	 */
	private transient boolean firstRun = true;
	
	public transient boolean deadWellDetected = false;
	
	/**
	 * Makes the backfill scan run at most once per instance lifetime. Whichever branch runs first
	 * sets it, so the restart branch is skipped after a first-start backfill.
	 */
	private transient boolean isIntialBackfilled = false;
	
	private JobConfiguration jobConfiguration = null;
	
	private transient boolean initSuccess = false;
	
	/**
	 * Maps aspect names to output suffixes for the numeric overload; a missing key falls back to
	 * the aspect name itself.
	 */
	private transient Map<String,String> aspectPostFixMap = null;
	
	private YhChannelConfig yhChannelConfig;
	
	
	/**
	 * Stores collaborators and settings and marks the monitor ready. wellAswiGood becomes the
	 * threshold WellStatistics uses for isDataQualityGood.
	 */
	public void init(final ChannelQualityP channelQualityP,
			String rootDir,
			String outputName,
			double aswiDuration,
			Map<String, DeviceQualityMonitor> devicesMonitor,
			double wellAswiGood, 
			JobConfiguration jobConfiguration, 
			Map<String, String> aspectPostFixMap,
			YhChannelConfig yhChannelConfig ) {
		
		this.jobConfiguration = jobConfiguration;
		
		this.channelQualityP = channelQualityP;
		this.rootDir = rootDir;
		this.outputName = outputName;
		this.aswiDuration = aswiDuration;
		this.devicesMonitor = devicesMonitor;
		this.wellStatistics.setWellAswiGood(wellAswiGood);
		
		this.initSuccess = true;
		this.aspectPostFixMap=aspectPostFixMap;
		this.yhChannelConfig = yhChannelConfig;
	}

	/**
	 * Processes one raw point. value must parse as a double; otherwise the NumberFormatException
	 * is only logged by the outer catch. A value of -Infinity advances the clock but is not
	 * counted and does not move the end time.
	 */
	public void wellQualityProcess(long ts , String value) {	
		try {
			//ignore if same timestamps coming in this case, it should not impact on aswi scenario
			if(ts <= lastActualTS ){
				// Points at or before the last accepted timestamp are dropped, so duplicates and
				// out-of-order points change nothing.
				return;
			}
			
			
			boolean augmentedStreamValue = Double.valueOf(value).equals(Double.NEGATIVE_INFINITY) ? true : false;
			//first timestamp and on wards
			if(!(wellStatistics.getStartTime() != 0) && !augmentedStreamValue) {
				// Reached only for the first counted point of a new well, because startTime is
				// kept across serialization.
				wellStatistics.setStartTime(ts);
				
				if(channelQualityP.mpMnemonicChId != null){			
					isIntialBackfilled = true;
					long count = 0;
					long startTime =0;
					// Checks every input stream against every stored stats entry and keeps the
					// count and startTime of the channel with the highest count. For example,
					// counts 500 and 800 give count 800 and that channel's startTime.
					for(Entry<String,String> e : channelQualityP.inputDataStreamsInvert.entrySet()){
						for(Object channelsStat : channelQualityP.mongoStats) {
							
							String channelId = String.valueOf(channelQualityP.mpMnemonicChId.get(e.getValue()));
							Map<String,Object> chnlState = (Map<String,Object>)((Map<String,Object>) channelsStat).get(channelId);
							if(chnlState != null){
								long c = (long)chnlState.get("count");
								if(count < c){
									count = c;
									startTime  = (long)chnlState.get("startTime");
								}
							}
						}
					}
					//INITIAL BACKFILL
					if(accumulatedTotaDataCount < count){
						
						_log.info("WellQualityMonitor INITIAL GAP :: BEFORE BACKFILL :: accumulatedTotaDataCount "+accumulatedTotaDataCount+ ", totalStreamTime " +totalStreamTime);  
						
						
						accumulatedTotaDataCount = count;
						
						long backfillTime = 0;
						
						// The backfilled time is ts minus the channel's start: with startTime 1000
						// and ts 61000, 60000 ms is added. A negative result is clamped to 0, and
						// a missing time adds nothing.
						if(ts > 0 && startTime > 0){
							backfillTime = ts - startTime;
							if(backfillTime  <0){
								backfillTime = 0;
								
								_log.error("WellQualityMonitor INITIAL GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = "+ts+", channel end TS "+ startTime);
							}
						}else{
							_log.error("WellQualityMonitor INITIAL GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = "+ts+", channel start TS "+ startTime);  
						}
						
						accumulatedTotalWellStreamTime +=backfillTime;
						
						_log.info("WellQualityMonitor AFTER GAP :: AFTER BACKFILL :: accumulatedTotaDataCount "+accumulatedTotaDataCount+ ", totalStreamTime " +accumulatedTotalWellStreamTime); 
					}
				}
				
			}
			
			// Normal path: the gap since the previous point is added to stream time. Any positive
			// gap sets deadWellDetected, so the same gap is also added to both dead-time counters.
			// For example, points at 1000 and 4000 add 3000 to each.
			if(lastActualTS != 0) {
				
				long dataPointDiff = ts - lastActualTS; 
				
				accumulatedTotalWellStreamTime += dataPointDiff; 
				
				if(dataPointDiff > 0){
					this.deadWellDetected = true;
				}
								
				if(deadWellDetected) {
					totalDeadWellTime = totalDeadWellTime + (ts - lastActualTS);
					accumulatedTotalWellDeadTime = accumulatedTotalWellDeadTime + (ts - lastActualTS);
					this.deadWellDetected = false;
				}
			} else if(!isIntialBackfilled && channelQualityP.mpMnemonicChId != null){			
				//At a time of service restart or recovery.
				isIntialBackfilled = true;
				// Restart path: lastActualTS is 0 after deserialization while startTime is not, so
				// this branch runs. It finds the highest stored channel count as on first start,
				// but ignores channel start times.
				long count = 0;
				for(Entry<String,String> e : channelQualityP.inputDataStreamsInvert.entrySet()){
					for(Object channelsStat : channelQualityP.mongoStats) {
						
						String channelId = String.valueOf(channelQualityP.mpMnemonicChId.get(e.getValue()));
						Map<String,Object> chnlState = (Map<String,Object>)((Map<String,Object>) channelsStat).get(channelId);
						if(chnlState != null){
							long c = (long)chnlState.get("count");
							if(count < c){
								count = c;
							}
						}
					}
				}
				//INBETWEEN BACKFILL
				if(accumulatedTotaDataCount < count){
					_log.info("WellQualityMonitor INBETWEEN GAP :: BEFORE BACKFILL :: accumulatedTotaDataCount "+accumulatedTotaDataCount+ " , totalStreamTime " +accumulatedTotalWellStreamTime);
					
					long backfillTime = 0L;
					
					// Here the gap is measured from the well's saved end time: an end time of
					// 50000 and ts 80000 add 30000 ms. Negative results are clamped to 0.
					if(ts > 0L && wellStatistics.getEndTime() > 0L){
						backfillTime = ts - wellStatistics.getEndTime();
						if(backfillTime  <0L){
							backfillTime = 0L;
							_log.error("WellQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = "+ts+", channel end TS "+ wellStatistics.getEndTime());
						}
					}else{
						_log.error("WellQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = "+ts+", channel start TS "+ wellStatistics.getEndTime());  
					}
					
					accumulatedTotalWellStreamTime += backfillTime ;
					
					accumulatedTotaDataCount = count;
					
					_log.info("WellQualityMonitor INBETWEEN GAP :: AFTER BACKFILL :: accumulatedTotaDataCount "+accumulatedTotaDataCount+ " , totalStreamTime " +accumulatedTotalWellStreamTime);
				}
			}
			
			//ignore if we are getting Infinity Data. This can be from reprocessor
			if(!augmentedStreamValue) {
				// Only real values are counted; augmented -Infinity points still move lastActualTS
				// below.
				wellStatistics.totalCount++;
				accumulatedTotaDataCount++;
				wellStatistics.setEndTime(ts);
			}
			// Updated for every accepted point, so the next call's gap and duplicate check use it.
			lastActualTS = ts;			
			
			
			if(aswiDuration > 0) {
				// The first point opens the first window, so a score is produced only once stream
				// time since then reaches aswiDuration. For example, with duration 60000 and
				// window start 1000, a point at 61000 triggers it.
				if(lastAswiTS == 0) {
					lastAswiTS = lastActualTS;
				}
				
				long timeDiff = lastActualTS - lastAswiTS;
				if(timeDiff >= aswiDuration) {
					
			        File destFile = null;
					
					// The CSV file is written only when info logging is on and rootDir is
					// non-empty. Its path is rootDir/assetId_outputName.csv, and the header is
					// written once, when the file is first created.
					if(_log.isInfoEnabled() && !rootDir.isEmpty()){
			        	destFile = new File(rootDir+File.separator+jobConfiguration.getJobInfo().getAssetId()+"_"+outputName+".csv");
			        	
			        	if(!destFile.exists()){
			        		Files.createDirectories(destFile.getParentFile().toPath());
				        	destFile.createNewFile();
				        	
				        	//write header for well file
							FileWriter pw = new FileWriter(destFile,false);
							StringBuilder header = new StringBuilder();
							
							header.append("time");
							header.append(",");				
							header.append("ASWI");
							
							header.append("\n");
							
							pw.write(header.toString());
							pw.flush();
							pw.close();
			        	}
					}									
					
					// The window start is reset before scoring, so the next window is measured
					// from this point.
					lastAswiTS = lastActualTS;
					double totalAswiScore = 0;
					double deviceCount = 0;
					double deviceAswiSum = 0;
					
					// A device with no channels adds 0 to the score but still counts in
					// deviceCount. For example, one device with channels 80 and 60 and one with
					// none give (70 + 0) / 2 = 35.
					int chCount = 0;
										
					//Now iterate on channelsMonitor
					for(Entry<String, DeviceQualityMonitor> devices : devicesMonitor.entrySet()) {
						chCount = 0;
						double channelAswiSum = 0;
						
						//iterate on channels
						for(Entry<String, ChannelQualityMonitor> etry : devices.getValue().channelsMonitor.entrySet()) {
							chCount++;
							
							ChannelQualityMonitor chMonitor = etry.getValue();										
							channelAswiSum += chMonitor.getAccumulatedAswi();

						}										
						// Each device adds the average of its own channels; the well takes the
						// mean of these device averages.
						if(chCount != 0)
							totalAswiScore +=  channelAswiSum / chCount;
						
						deviceCount++;
						// deviceAswiSum uses each device's own accumulatedAswi, which
						// WellStatistics averages into the devices score.
						deviceAswiSum += devices.getValue().accumulatedAswi;
						
						
					}												
					if(deviceCount != 0)
						totalAswiScore = totalAswiScore / deviceCount;
					// Returns formatted scores. If the map is empty after a failure,
					// Double.valueOf below parses "null" and throws; the outer catch logs it, and
					// the summary maps keep the previous window.
					Map<String, String> entry = wellStatistics.getCalculatedQualityIndex(totalAswiScore, deviceCount, deviceAswiSum);									
					
					try{
						// destFile is non-null here because this guard matches the one that
						// created it.
						if(_log.isInfoEnabled() && !rootDir.isEmpty()){
							   //log ASWI entry here
				        	  
				        	  try (FileWriter pw = new FileWriter(destFile,true)) {
								StringBuilder buffer = new StringBuilder(sdf.format(new Date(lastActualTS)));
								
								buffer.append(",").append(String.valueOf(entry.get("wellAswi")));
								buffer.append("\n");
								pw.write(buffer.toString());
								pw.flush();
								pw.close();
				        	  }
				        }
					}catch(IOException e){		
						if(_log.isDebugEnabled()){
							_log.error("-WellQualityMonitor -wellQualityProcess() -Message: Exception occurred."+e.getMessage(),e);
						}else{
							_log.error("-WellQualityMonitor -wellQualityProcess() -Message: Exception occurred."+e.getMessage());
						}											
					}
					
					// The running average moves halfway toward each new score: 80 then 60 gives
					// 70, then 90 gives 80.
					if(firstRun){
						accumulatedAswi = accumulatedAswi + Double.valueOf(String.valueOf(entry.get("wellAswi")));
						firstRun = false;
					}else{
						accumulatedAswi = accumulatedAswi + Double.valueOf(String.valueOf(entry.get("wellAswi")));
						accumulatedAswi = accumulatedAswi / 2;	
					}
					
					//Add into summary maps
					aswiSummary.clear();
					aspectSummary.clear();
					statisticsSummary.clear();
					
					addAswiSummary(outputName, lastActualTS, entry.get("wellAswi"));	
					addAspectSummary(outputName + "_totalAswiScore", lastActualTS, entry.get("totalAswiScore"));
					addAspectSummary(outputName + "_devicesAswiScore", lastActualTS, entry.get("devicesAswiScore"));
					addStatisticsSummary(outputName + "_isWellQualityGood", lastActualTS, (String.valueOf(wellStatistics.isDataQualityGood() ? 1 : 0)));
					// Stream time is passed in seconds.
					addStatisticsSummary(outputName + "_accumTotalWellStreamTime", lastActualTS, CommonUtils.getFormattedDurationByDay(accumulatedTotalWellStreamTime/1000));
					addStatisticsSummary(outputName + "_accumWellAswi", lastActualTS, CommonUtils.decimalFormat.format(accumulatedAswi));
					addStatisticsSummary(outputName + "_totalWellDataCount", lastActualTS, String.valueOf(accumulatedTotaDataCount));
							
				}
			}
							
		  }
			catch (Exception e) {
				if(_log.isDebugEnabled()){
					_log.error("-WellQualityMonitor -run() -Message: Exception occurred."+e.getMessage(),e);
				}else{
					_log.error("-WellQualityMonitor -run() -Message: Exception occurred."+e.getMessage());
				}	
			}
	}
	
	
	/**
	 * Variant for callers that have already computed the channel and device scores. It has no
	 * timestamp filter, no -Infinity handling, no backfill and does not set the end time, so a
	 * repeated ts adds a zero gap and an earlier ts adds a negative difference.
	 */
	public void wellQualityProcess(long ts , double totalAswiScore, double deviceCount, double deviceAswiSum) {	
		try {
			WellQualityMonitor wQualityMonitor = this;		  	
						
			//first timestamp and on wards
			if(wQualityMonitor.wellStatistics.totalCount == 0) {
				// The start time comes from the first counted point; the gap is measured only from
				// the second point on.
				wQualityMonitor.wellStatistics.setStartTime(ts);
			} 
			else if(wQualityMonitor.lastActualTS != 0) {
				long dataPointDiff = ts - wQualityMonitor.lastActualTS; 
				
				wQualityMonitor.accumulatedTotalWellStreamTime += dataPointDiff; 
				
				if(dataPointDiff > 0){
					this.deadWellDetected = true;
				}
				
				if(deadWellDetected)
				{
					wQualityMonitor.totalDeadWellTime = wQualityMonitor.totalDeadWellTime + (ts - wQualityMonitor.lastActualTS);
					wQualityMonitor.accumulatedTotalWellDeadTime = wQualityMonitor.accumulatedTotalWellDeadTime + (ts - wQualityMonitor.lastActualTS);
					
					wQualityMonitor.deadWellDetected = false;
				}
			}
														
			wQualityMonitor.wellStatistics.totalCount++;
			wQualityMonitor.accumulatedTotaDataCount++;
			wQualityMonitor.lastActualTS = ts;			
			
			
			if(aswiDuration > 0) {
				
				if(wQualityMonitor.lastAswiTS == 0) {
					wQualityMonitor.lastAswiTS = wQualityMonitor.lastActualTS;
				}
				
				long timeDiff = wQualityMonitor.lastActualTS - wQualityMonitor.lastAswiTS;
				if(timeDiff >= aswiDuration) {
					
			        File destFile = null;
					
					if(_log.isInfoEnabled() && !rootDir.isEmpty()){
			        	destFile = new File(rootDir+File.separator+jobConfiguration.getJobInfo().getAssetId()+"_"+outputName+".csv");
			        	
			        	if(!destFile.exists()){
			        		Files.createDirectories(destFile.getParentFile().toPath());
				        	destFile.createNewFile();
				        	
				        	//write header for well file
							FileWriter pw = new FileWriter(destFile,false);
							StringBuilder header = new StringBuilder();
							
							header.append("time");
							header.append(",");				
							header.append("ASWI");
							
							header.append("\n");
							
							pw.write(header.toString());
							pw.flush();
							pw.close();
							
							_log.info("WellQualityMonitor new Output file :: "+destFile);
			        	}
					}									
					
					wQualityMonitor.lastAswiTS = wQualityMonitor.lastActualTS;
					
					Map<String, String> entry = wQualityMonitor.wellStatistics.getCalculatedQualityIndex(totalAswiScore, deviceCount, deviceAswiSum);									
					
					try{
						if(_log.isInfoEnabled() && !rootDir.isEmpty()){
							   //log ASWI entry here
				        	  
				        	  try (FileWriter pw = new FileWriter(destFile,true)) {
				        	  StringBuilder buffer = new StringBuilder(sdf.format(new Date(wQualityMonitor.lastActualTS)));
				        	  
				        	  buffer.append(",").append(String.valueOf(entry.get("wellAswi")));
				        	  buffer.append("\n");
				        	  pw.write(buffer.toString());
				        	  pw.flush();
				        	  pw.close();
				        	  }
				        }
					}catch(IOException e){		
						if(_log.isDebugEnabled()){
							_log.debug("WellQualityMonitor :: ERROR :: "+e.getMessage(),e);
						}else{
							_log.error("WellQualityMonitor :: ERROR :: "+e.getMessage());
						}											
					}
					
					if(firstRun){
						accumulatedAswi = accumulatedAswi + Double.valueOf(String.valueOf(entry.get("wellAswi")));
						firstRun = false;
					}else{
						accumulatedAswi = accumulatedAswi + Double.valueOf(String.valueOf(entry.get("wellAswi")));
						accumulatedAswi = accumulatedAswi / 2;	
					}
					
					//Add into summary maps
					aswiSummary.clear();
					aspectSummary.clear();
					statisticsSummary.clear();
					
					addAswiSummary(outputName, wQualityMonitor.lastActualTS, entry.get("wellAswi"));	
					// Output names are outputName plus the suffix mapped for each aspect, or plus
					// the aspect name when the map has no entry; aspectPostFixMap comes from init.
					addAspectSummary(((outputName) + aspectPostFixMap.getOrDefault(BCDataQualityAspect._TOTAL_ASWI_SCORE.toString(),BCDataQualityAspect._TOTAL_ASWI_SCORE.toString())), wQualityMonitor.lastActualTS, entry.get("totalAswiScore"));
					addAspectSummary(((outputName) + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DEVICES_ASWI_SCORE.toString(),BCDataQualityAspect._DEVICES_ASWI_SCORE.toString())), wQualityMonitor.lastActualTS, entry.get("devicesAswiScore"));
					addStatisticsSummary(((outputName) +aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_WELL_QUALITY_GOOD.toString(),BCDataQualityAspect._IS_WELL_QUALITY_GOOD.toString())), wQualityMonitor.lastActualTS, (String.valueOf(wQualityMonitor.wellStatistics.isDataQualityGood() ? 1 : 0)));
					addStatisticsSummary(((outputName) + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_TOTAL_WELL_STREAM_TIME.toString(),
							BCDataQualityAspect._ACCUM_TOTAL_WELL_STREAM_TIME.toString())), wQualityMonitor.lastActualTS, CommonUtils.getFormattedDurationByDay(accumulatedTotalWellStreamTime/1000));
					// Unlike the string overload, this overload writes the running ASWI
					// unformatted.
					addStatisticsSummary(((outputName) + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_WELL_ASWI.toString(),BCDataQualityAspect._ACCUM_WELL_ASWI.toString())), wQualityMonitor.lastActualTS, String.valueOf(accumulatedAswi));
					addStatisticsSummary(((outputName) + aspectPostFixMap.getOrDefault(BCDataQualityAspect._TOTAL_DATA_COUNT.toString(),BCDataQualityAspect._TOTAL_DATA_COUNT.toString())), wQualityMonitor.lastActualTS, String.valueOf(accumulatedTotaDataCount));
							
				}
			}
							
		  }
			catch (Exception e) {
				if(_log.isDebugEnabled()){
					_log.error("WellQualityMonitor :: ERROR :: "+e.getMessage(),e);
				}else{
					_log.error("WellQualityMonitor :: ERROR :: "+e.getMessage());
				}	
			}
	}
	
	public WellStatistics getWellStats() {
		return wellStatistics;
	}

	public void setWellStats(WellStatistics wellStats) {
		this.wellStatistics = wellStats;
	}

	public void setChannelQualityP(ChannelQualityP channelQualityP) {
		this.channelQualityP = channelQualityP;
	}
	
	/**
	 * Creates the inner map for a new timestamp and puts the value under the given name; a
	 * repeated name at the same time overwrites the earlier value.
	 */
	public void addAswiSummary(String wellName, long time, String value){
		if(!aswiSummary.containsKey(time))
			aswiSummary.put(time, new ConcurrentHashMap<String, String>());
		aswiSummary.get(time).put(wellName, value);
	}
	
	public void addAspectSummary(String wellName, long time, String value){
		if(!aspectSummary.containsKey(time))
			aspectSummary.put(time, new ConcurrentHashMap<String, String>());
		aspectSummary.get(time).put(wellName, value);
	}
	
	public void addStatisticsSummary(String channelName, long time, String value){
		if(!statisticsSummary.containsKey(time))
			statisticsSummary.put(time, new ConcurrentHashMap<String, String>());
		statisticsSummary.get(time).put(channelName, value);
	}


	/**
	 * True once init has run. The field is transient, so it is false again after deserialization
	 * until init is called.
	 */
	public boolean isInitSuccess() {
		return initSuccess;
	}

		
}
