/*
 * Tracks the data quality of a single output channel as timestamped values arrive. Each
 * channelQualityProcess call checks the value against per-event bounds and precision, then adds to
 * per-window and running counts and stream time. On a channel's first value it tops up the running
 * totals from stored per-channel statistics held by ChannelQualityP. When the time since the
 * window start reaches aswiDuration, it closes the window: it scores it in ChannelStatastics, may
 * append a CSV row, fills three timestamp-keyed summary maps and copies them into backup maps that
 * callers read and then clear. init must run before processing, and transient fields are skipped
 * by Java serialization.
 */
package com.garmenex.bc.dataquality;

import com.garmenex.bc.dataquality.beans.StaleValueConfig;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCDataQualityAspect;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.ChannelQualityP;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ChannelQualityMonitor implements Serializable {

	private static final long serialVersionUID = -3516421761558797753L;

	/**
	 * Supplies mpMnemonicChId, inputDataStreamsInvert and mongoStats, which are read only for the
	 * backfill steps.
	 */
	private transient ChannelQualityP channelQualityP = null;

	/**
	 * Per-event bounds; an event missing from a table falls back to minValue or maxValue, and when
	 * both resolved bounds are 0 the range check is skipped.
	 */
	private transient Map<OperationalEvents, Double> minLookupTable, maxLookupTable;

	/**
	 * Flags such as "dataCountEnable" decide which aspect scores are published; because they are
	 * tested with Boolean.TRUE.equals, a missing key counts as disabled.
	 */
	public transient Map<String,Boolean> aspectStatus;

	// Summary Buffer for OutputToStream
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aswiSummary = new ConcurrentHashMap<>();	
	/**
	 * Each live summary is cleared and refilled at every window close, keyed by the window's
	 * closing timestamp and then by the channel name plus an aspect suffix.
	 */
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aspectSummary = new ConcurrentHashMap<>();	
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> statisticsSummary = new ConcurrentHashMap<>();

	// Backup summary buffers
	private ConcurrentMap<Long, ConcurrentMap<String, String>> copyAswiSummary = new ConcurrentHashMap<>();
	/**
	 * The backups take putAll of the live maps after each close and are not cleared by processing,
	 * so they gather several windows until cleanCopySummary runs.
	 */
	private ConcurrentMap<Long, ConcurrentMap<String, String>> copyAspectSummary = new ConcurrentHashMap<>();
	private ConcurrentMap<Long, ConcurrentMap<String, String>> copyStatisticsSummary = new ConcurrentHashMap<>();
	
	public final ChannelStatastics channelStats = new ChannelStatastics();
	
	private RuleEngine ruleEngine;
	private StaleValueConfig svconf;
	private boolean staleEnable; 

	/**
	 * Zero means "not set yet"; lastAswiTS anchors the current ASWI window and lastStaleTS anchors
	 * the separate stale-value window.
	 */
	public transient long lastActualTS = 0, lastAswiTS = 0, lastStaleTS = 0;

	public transient String lastDataValue = "";

	public transient boolean isDeviceActive = true;

	public transient boolean badQualityDetected = false;

	/**
	 * Starts true and is cleared by any non-augmented value that follows an earlier value; it is
	 * set true again at each window close, so a window with no such value is treated as dead.
	 */
	public transient boolean deadChannleDetected = true;

	public String logName;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * aswiDuration is compared directly with timestamp differences, so it is in the same unit as
	 * the timestamps.
	 */
	private transient double maxValue = 0.0, minValue = 0.0, aswiDuration = 0.0;

	/**
	 * Per-window counters, zeroed at each window close.
	 */
	private transient int countBelowMinValue = 0, countAboveMaxValue = 0, satisfiedCount = 0;

	private transient short precision;

	/**
	 * Per-window count of non-augmented values; it is raised on entry and lowered again for
	 * augmented values.
	 */
	private transient long actualStreamingCount = 0;

	private double actualFrequency = 0.0;

	/**
	 * Running totals that are not transient and are not reset when a window closes.
	 */
	private long accumulatedTotaDataCount = 0, accumulatedSatisfiedCount = 0, accumulatedTotalStreamTime = 0L, accumulatedTotalDeadChannelTime = 0L;

	/**
	 * Set to the first window's score, then averaged with each new one: 80, then 60 gives 70, then
	 * 90 gives 80.
	 */
	private double accumulatedAswi = 0.0;

	private transient boolean initSuccess = false;

	/**
	 * Set by the first-run backfill so the in-between backfill is not applied as well.
	 */
	private transient boolean isIntialBackfilled = false;

	private transient boolean firstRun = true;

	private transient String outputName = "";

	private transient String rootDir = null;

	private transient JobConfiguration jobConfiguration = null;

	/**
	 * Maps an aspect name to the suffix used in published keys; when a name is absent, the
	 * aspect's own string is the suffix.
	 */
	private transient Map<String, String> aspectPostFixMap = null;

	public void init(ChannelQualityP channelQualityP, String rootDir, String outputName, String logName,
			double maxValue ,double minValue, Map<OperationalEvents, Double> maxLookupTable, Map<OperationalEvents, Double> minLookupTable,
			List<Double> freqRange, double aswiDuration, double permissibleGapPercent,
			Map<String,Boolean> aspectStatus, short precision, RuleEngine ruleEngine, StaleValueConfig svconf, double staleDataScoreGood, double precisionGood,
			JobConfiguration jobConfiguration, Map<String,String> aspectPostFixMap) {

		// Expected frequency is the first element of freqRange and the required flow scales it by
		// the allowed gap, e.g. 10 with 0.2 gives 8. svconf must not be null, and staleEnable is
		// true only when its status equals "enable", ignoring case.
		this.jobConfiguration = jobConfiguration;
		this.channelQualityP = channelQualityP;
		this.rootDir = rootDir;
		this.outputName = outputName;
		this.logName = logName;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.minLookupTable = minLookupTable;
		this.maxLookupTable = maxLookupTable;
		this.aswiDuration = aswiDuration;
		this.aspectStatus = aspectStatus;
		this.precision = precision;
		this.channelStats.freqRange = freqRange;
		this.channelStats.setExpectedFrequency(freqRange.get(0));
		this.channelStats.setRequiredDataFlowConst(freqRange.get(0) * (1.0 - permissibleGapPercent));
		this.channelStats.setAspectStatus(aspectStatus);
		this.channelStats.setPrecisionGood(precisionGood);
		this.channelStats.setStaleDataScoreGood(staleDataScoreGood);
		this.staleEnable = svconf.getStatus().equalsIgnoreCase("enable");
		this.ruleEngine = ruleEngine;
		this.svconf = svconf;
		this.initSuccess = true;
		this.aspectPostFixMap = aspectPostFixMap;
	}

	/**
	 * To find out quality of the data stream specified.
	 * @param ts                   Timestamp of the data point
	 * @param dataPayload          Stream data
	 * @param inputPayloads 	   All input stream data
	 * @param bcEvents 			   bcEvents
	 * @param yhChannelConfig      Config information of channels
	 */
	public void channelQualityProcess(long ts, DataPayload dataPayload, Map<Long, List<DataPayload>> inputPayloads,
			OperationalEvents bcEvents, YhChannelConfig yhChannelConfig) {

		// Counted before parsing; the augmented branch below subtracts it again.
		actualStreamingCount++;

		try {
			
			String value = dataPayload.getVal();			
			// Negative infinity marks an augmented filler value. A non-numeric value throws here,
			// and the outer catch logs it, so no later step runs for that call.
			boolean augmentedStreamValue = Double.valueOf(value).equals(Double.NEGATIVE_INFINITY);
			
			// When both bounds for this event are 0, the range check is skipped and every
			// non-augmented value counts as satisfied.
			if(!augmentedStreamValue && minLookupTable.getOrDefault(bcEvents, minValue) == 0 && maxLookupTable.getOrDefault(bcEvents, maxValue) == 0) {
				testPrecision(value);				
				satisfiedCount++;
				accumulatedSatisfiedCount++;
				
			}else if(!value.isEmpty()) {
				
				// An augmented value takes back the gap and the data count that later steps add,
				// so in net it leaves stream time and counts unchanged.
				if(augmentedStreamValue) {
					if(this.lastActualTS != 0)
						accumulatedTotalStreamTime -= (ts-this.lastActualTS);
					
					channelStats.decrementTotalDataCount();
					accumulatedTotaDataCount--;			
					actualStreamingCount--;
					
				}else 
					if (Double.valueOf(value) < minLookupTable.getOrDefault(bcEvents, minValue)) {
					
					countBelowMinValue++;
					testPrecision(value);
					
				}else if (Double.valueOf(value) > maxLookupTable.getOrDefault(bcEvents, maxValue)) {
					
					countAboveMaxValue++;
					testPrecision(value);
					
				}else {
					testPrecision(value);				
					satisfiedCount++;
					accumulatedSatisfiedCount++;
				}
			}

			// FIRST RUN
			// Channel start time when channel was not added previously (first time)
			// INITIAL GAP (BELOW BLOCK TAKES CARE)
			if(channelStats.getStartTime() == 0 && !augmentedStreamValue) {
				// Only a real value sets the start time, so leading augmented values do not move
				// it.
				channelStats.setStartTime(ts);

				// FIRST RUN
				// Channel was previously available and was not added (backfilla.k.a. catchup)
				// HIGH IMPACT : INITIAL GAP COMPENSATION
				if(channelQualityP.mpMnemonicChId != null) {
					this.isIntialBackfilled = true;
					// The entry whose key equals outputName gives the mnemonic used to look up the
					// channel id; if none matches, get() throws NoSuchElementException and the
					// outer catch logs it.
					Optional<Map.Entry<String, String>> channelEntry = channelQualityP.inputDataStreamsInvert.entrySet().parallelStream().filter(e -> e.getKey().equals(outputName)).findFirst();

					for(Object channelsStat : channelQualityP.mongoStats) {

						String channelId = String.valueOf(channelQualityP.mpMnemonicChId.get(channelEntry.get().getValue())); 

						Map<String, Object> chnlState = (Map) ((Map) channelsStat).get(channelId);
						if (chnlState != null) {
							long count = (Long) chnlState.get("count");
							long startTime = (Long) chnlState.get("startTime");

							if(accumulatedTotaDataCount < count) {

								_log.info("ChannelQualityMonitor INITIAL GAP :: BEFORE BACKFILL :: accumulatedSatisfiedCount = " + accumulatedSatisfiedCount + ", accumulatedTotaDataCount " + accumulatedTotaDataCount + " , accumulatedTotalStreamTime " + accumulatedTotalStreamTime + " ,actualFrequency" + actualFrequency);

								// The stored count minus our total is credited as satisfied, e.g.
								// a total of 5 against a stored 105 adds 100 satisfied and sets
								// the total to 105.
								accumulatedSatisfiedCount += (count - accumulatedTotaDataCount);
								accumulatedTotaDataCount = count;

								long backfillTime = 0;
								// The backfill span runs from the stored start time to now; a
								// negative span is clamped to 0, and so is a span with either time
								// missing.
								if(ts > 0 && startTime > 0) {
									backfillTime = ts - startTime;
									if(backfillTime < 0) {
										backfillTime = 0;
										_log.error("ChannelQualityMonitor INITIAL GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel end TS " + channelStats.getEndTime());
									}
								}else {
									_log.error("ChannelQualityMonitor INITIAL GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel start TS " + startTime);
								}

								accumulatedTotalStreamTime += backfillTime;
								// Counts per second over the span, e.g. 600 values over 60000 ms
								// gives 10; it is used only when the span is positive.
								double avgBackfillFreq = count / (backfillTime / 1000.0);
								if(backfillTime > 0)
									actualFrequency = avgBackfillFreq;
								_log.info("ChannelQualityMonitor INITIAL GAP :: AFTER BACKFILL :: accumulatedSatisfiedCount = " + accumulatedSatisfiedCount + ", accumulatedTotaDataCount " + accumulatedTotaDataCount + " , accumulatedTotalStreamTime " + accumulatedTotalStreamTime + " ,actualFrequency" + actualFrequency);
							}
						}
					}
				}
			}

			if(lastActualTS != 0) {

				// Every gap between consecutive calls adds to stream time, including gaps ending
				// in an augmented value, which that branch has already subtracted.
				long dataPointDiff = ts - lastActualTS;	

				accumulatedTotalStreamTime += dataPointDiff;

				if(!augmentedStreamValue)
					deadChannleDetected = false;

			}else if(!isIntialBackfilled && channelQualityP.mpMnemonicChId != null) {

				// HIGH IMPACT : INBETWEEN BACKFILL
				// SCENARIO : backfill and stream start
				Optional<Map.Entry<String, String>> channelEntry = channelQualityP.inputDataStreamsInvert.entrySet().parallelStream().filter(e -> e.getKey().equals(outputName)).findFirst();				

				// This path runs when no earlier timestamp exists in this instance, as happens
				// after deserialization, and no initial backfill ran. It measures the gap from the
				// channel's stored end time and credits only the missing count.
				for(Object channelsStat : channelQualityP.mongoStats) {

					String channelId = String.valueOf(channelQualityP.mpMnemonicChId.get(channelEntry.get().getValue()));

					Map<String, Object> chnlState = (Map) ((Map) channelsStat).get(channelId);
					if (chnlState != null) {
						long count = (Long) chnlState.get("count");

						if(accumulatedTotaDataCount < count) {

							_log.info("ChannelQualityMonitor INBETWEEN GAP :: BEFORE BACKFILL :: accumulatedSatisfiedCount = " + accumulatedSatisfiedCount + ", accumulatedTotaDataCount " + accumulatedTotaDataCount + " , accumulatedTotalStreamTime " + accumulatedTotalStreamTime + " ,actualFrequency" + actualFrequency);

							accumulatedSatisfiedCount += (count - accumulatedTotaDataCount);

							long backfillTime = 0;
							if(ts > 0 && channelStats.getEndTime() > 0) {
								backfillTime = ts - channelStats.getEndTime();
								if(backfillTime < 0) {
									backfillTime = 0;
									_log.error("ChannelQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel end TS " + channelStats.getEndTime());
								}
							}else {
								_log.error("ChannelQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel end TS " + channelStats.getEndTime());
							}

							// Example: a total of 200 against a stored 260 over 30000 ms gives 2
							// per second, and with a previous frequency of 4 the new value is 3.
							double avgBackfillFreq = (count - accumulatedTotaDataCount) / (backfillTime / 1000.0);

							accumulatedTotalStreamTime += backfillTime;
							accumulatedTotaDataCount = count;
							actualFrequency = (actualFrequency + avgBackfillFreq)/2.0D;
							_log.info("ChannelQualityMonitor INBETWEEN GAP :: AFTER BACKFILL :: accumulatedSatisfiedCount = " + accumulatedSatisfiedCount + ", accumulatedTotaDataCount " + accumulatedTotaDataCount + " , accumulatedTotalStreamTime " + accumulatedTotalStreamTime + " ,actualFrequency" + actualFrequency);
						}
					}
				}

			}

			// Every call counts here; augmented values were already lowered by one above, so they
			// add nothing in net.
			channelStats.incrementTotalDataCount();
			accumulatedTotaDataCount++;

			// Updated for augmented values too, so the next gap is measured from this call.
			this.lastActualTS = ts;
			this.lastDataValue = value;

			// Channel end time follows the last non-augmented value.
			if (!augmentedStreamValue) {
				channelStats.setEndTime(ts);
			}
			if (aswiDuration > 0) {

				// The first call after startup anchors both windows at its own timestamp.
				if (lastAswiTS == 0) {
					lastAswiTS = this.lastActualTS;
				}

				long timeDiff = this.lastActualTS - lastAswiTS;
				
				if (lastStaleTS == 0) {
					lastStaleTS = this.lastActualTS;
				}

				long timeDiffStale = this.lastActualTS - lastStaleTS;

				if(staleEnable) {
				// The rule engine decides per call whether the inputs pass the stale check. The
				// stale score is computed whenever the stale window length has elapsed,
				// independently of the ASWI window.
				if (ruleEngine.staleValueProcessor(inputPayloads, bcEvents))
					channelStats.incrementSatisfiedStaleCount();
				
				if (timeDiffStale >= svconf.getWindowLength().intValue()) {

					lastStaleTS = this.lastActualTS;
					channelStats.calculateStaleScore();
				}
				
			}
			// Example: with aswiDuration 60000 and a window start of 1000, a value at 61000 gives
			// a difference of 60000 and closes the window.
			if (timeDiff >= aswiDuration) {

				// A dead window's span goes to the dead-channel total; otherwise it becomes the
				// window's stream time.
				if(deadChannleDetected)
					accumulatedTotalDeadChannelTime += timeDiff;
				else 
					channelStats.setTotalStreamTime(timeDiff);

				File destFile = null;
				// The CSV file is kept only when info logging is on and rootDir is non-empty; it
				// is named from the asset id and upper-cased output name, and the header is
				// written only when the file is first created.
				if (_log.isInfoEnabled() && !rootDir.isEmpty()) {
					destFile = new File(rootDir + File.separator + jobConfiguration.getJobInfo().getAssetId() + "_" + outputName.toUpperCase() + "_ASWI.csv");

					if (!destFile.exists()) {
						Files.createDirectories(destFile.getParentFile().toPath());
						destFile.createNewFile();
						FileWriter pw = new FileWriter(destFile, false);
						StringBuilder header = new StringBuilder("time,dataCountScore,dataGapScore,dataFreqScore,maxValueBoundScore,minValueBoundScore,precisionScore,staleDataScore,ASWI");
						header.append("\n");
						pw.write(header.toString());
						pw.flush();
						pw.close();
						_log.info("ChannelQuality Monitor new File output file :: " + destFile);
					}
				}

				// The next window starts at this call; timeDiff has already been taken from the
				// old start.
				lastAswiTS = this.lastActualTS;
				setChannelStatistics(countAboveMaxValue, countBelowMinValue, satisfiedCount, timeDiff);

				Map<String, String> entry = channelStats.getCalculatedQualityIndex();
				try {
					if (_log.isInfoEnabled() && !rootDir.isEmpty()) {
						// destFile was set under the same condition above, so it is not null here.
						try (FileWriter pw = new FileWriter(destFile, true)) {
						StringBuilder buffer = new StringBuilder(sdf.format(new Date(this.lastActualTS)));
						buffer.append(",").append(entry.get("dataCountScore"));
						buffer.append(",").append(entry.get("dataGapScore"));
						buffer.append(",").append(entry.get("dataFreqScore"));
						buffer.append(",").append(entry.get("maxValueBoundScore"));
						buffer.append(",").append(entry.get("minValueBoundScore"));
						buffer.append(",").append(entry.get("precisionScore"));
						buffer.append(",").append(entry.get("staleDataScore"));
						buffer.append(",").append(entry.get("channelAswi"));
						buffer.append("\n");
						pw.write(buffer.toString());
						pw.flush();
						pw.close();
						}
					}

				} catch (IOException e) {
					if (_log.isDebugEnabled()) {
						_log.error("channelQualityProcess :: ERROR :: " + e.getMessage(), e);
					} else {
						_log.error("channelQualityProcess :: ERROR :: " + e.getMessage());
					}
				}

				if(firstRun) {
					// See accumulatedAswi: the first window's score is taken as is, and later
					// scores are averaged in.
					accumulatedAswi = getAccumulatedAswi() + Double.valueOf(entry.get("channelAswi"));
					firstRun = false;
				}else {
					accumulatedAswi = getAccumulatedAswi() + Double.valueOf(entry.get("channelAswi"));
					accumulatedAswi = getAccumulatedAswi()/2;
				}

				// The live maps hold only the window just closed; earlier windows survive only in
				// the backups.
				aswiSummary.clear();
				aspectSummary.clear();
				statisticsSummary.clear();

				addAswiSummary(outputName, lastActualTS, entry.get("channelAswi"));

				// Each aspect score is published only when its flag is TRUE, under outputName plus
				// the suffix from aspectPostFixMap.
				if(Boolean.TRUE.equals(aspectStatus.get("dataCountEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_SCORE.toString(),BCDataQualityAspect._DATA_COUNT_SCORE.toString()), lastActualTS, entry.get("dataCountScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("precisionEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._PRECISION_SCORE.toString(), BCDataQualityAspect._PRECISION_SCORE.toString()), lastActualTS, entry.get("precisionScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("staleValueMonitorEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._STALE_DATA_SCORE.toString(), BCDataQualityAspect._STALE_DATA_SCORE.toString()), lastActualTS, entry.get("staleDataScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("dataGapEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_GAP_SCORE.toString(), BCDataQualityAspect._DATA_GAP_SCORE.toString()), lastActualTS, entry.get("dataGapScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("frequencyEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_FREQ_SCORE.toString(), BCDataQualityAspect._DATA_FREQ_SCORE.toString()), lastActualTS, entry.get("dataFreqScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("maxEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MAX_VALUE_BOUND_SCORE.toString(),BCDataQualityAspect._MAX_VALUE_BOUND_SCORE.toString()), lastActualTS, entry.get("maxValueBoundScore"));

				if(Boolean.TRUE.equals(aspectStatus.get("minEnable")))
					addAspectSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MIN_VALUE_BOUND_SCORE.toString(), BCDataQualityAspect._MIN_VALUE_BOUND_SCORE.toString()), lastActualTS, entry.get("minValueBoundScore"));

				// The statistics entries are published at every close, whatever the aspect flags
				// say.
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACTUAL_DATA_COUNT.toString(), BCDataQualityAspect._ACTUAL_DATA_COUNT.toString()), lastActualTS, String.valueOf(actualStreamingCount));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACTUAL_FREQUENCY.toString(), BCDataQualityAspect._ACTUAL_FREQUENCY.toString()), lastActualTS, String.valueOf(CommonUtils.decimalFormat.format(actualFrequency)));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACTUAL_SATISFIED_COUNT.toString(), BCDataQualityAspect._ACTUAL_SATISFIED_COUNT.toString()), lastActualTS, String.valueOf(accumulatedSatisfiedCount));

				// Durations are turned from milliseconds to whole seconds before formatting.
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_TOTAL_STREAM_TIME.toString(), BCDataQualityAspect._ACCUM_TOTAL_STREAM_TIME.toString()), lastActualTS, CommonUtils.getFormattedDurationByDay(accumulatedTotalStreamTime/1000));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_TOTAL_DEAD_CHANNEL_TIME.toString(), BCDataQualityAspect._ACCUM_TOTAL_DEAD_CHANNEL_TIME.toString()), lastActualTS, CommonUtils.getFormattedDurationByDay(accumulatedTotalDeadChannelTime/1000));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._TOTAL_DATA_COUNT.toString(), BCDataQualityAspect._TOTAL_DATA_COUNT.toString()), lastActualTS, String.valueOf(accumulatedTotaDataCount));

				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_DATA_QUALITY_GOOD.toString(), BCDataQualityAspect._IS_DATA_QUALITY_GOOD.toString()), lastActualTS, String.valueOf(channelStats.isDataQualityGood() ? 1:0));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_CHANNEL_DEAD.toString(), BCDataQualityAspect._IS_CHANNEL_DEAD.toString()), lastActualTS, String.valueOf(deadChannleDetected ? 1:0));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._BAD_FREQUENCY_DURATION.toString(), BCDataQualityAspect._BAD_FREQUENCY_DURATION.toString()), lastActualTS, CommonUtils.getFormattedDurationByDay(channelStats.calculateBadFrequencyDuration(timeDiff)/1000));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_FREQUENCY_GOOD.toString(), BCDataQualityAspect._IS_FREQUENCY_GOOD.toString()), lastActualTS, String.valueOf(channelStats.isFrequencyGood() ? 1:0));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_STALE_DATA_SCORE_GOOD.toString(), BCDataQualityAspect._IS_STALE_DATA_SCORE_GOOD.toString()), lastActualTS, String.valueOf(channelStats.isStaleScoreGood() ? 1:0));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_PRICISION_SCORE_GOOD.toString(), BCDataQualityAspect._IS_PRICISION_SCORE_GOOD.toString()), lastActualTS, String.valueOf(channelStats.isPrecisionGood() ? 1:0));
				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_COUNT_GOOD.toString(), BCDataQualityAspect._IS_COUNT_GOOD.toString()), lastActualTS, String.valueOf(channelStats.isCountGood() ? 1:0));

				addStatisticsSummary(outputName + aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_ASWI.toString(), BCDataQualityAspect._ACCUM_ASWI.toString()), lastActualTS, CommonUtils.decimalFormat.format(getAccumulatedAswi()));

				// reset stats
				countBelowMinValue = 0;
				countAboveMaxValue = 0;
				satisfiedCount = 0;
				channelStats.setTotalDataCount(0);
				channelStats.setSatisfiedPrecisionCount(0);
				channelStats.setSatisfiedStaleCount(0);
				actualStreamingCount = 0;

				// Re-armed so the next window must see a real value again to count as alive.
				deadChannleDetected = true;

				// Copied after all entries are written, so the backups hold the complete window.
				copyAswiSummary.putAll(aswiSummary);
				copyAspectSummary.putAll(aspectSummary);
				copyStatisticsSummary.putAll(statisticsSummary);

			}
		}

	} catch(Exception e) {
		// Counters and timestamps changed before the exception keep their new values.
		if(_log.isDebugEnabled())
			_log.error("channelQualityProcess :: ERROR :: {}" + e.getMessage(), e);
		else
			_log.error("channelQualityProcess :: ERROR :: {}" + e.getMessage());
	}
}

	// Counts the value as precise when its fractional part has at least the configured number of digits
	private void testPrecision(String x) {
		// The greedy regex removes everything up to the last dot, so "12.345" leaves "345" (3
		// digits) and "1234", which has no dot, counts all 4 characters; with precision 3 both are
		// counted.
		if(x.replaceAll(".*\\.", "").length() >= precision)
			channelStats.incrementSatisfiedPrecisionCount();

	}

	/**
	 * Updates the channel statistics for the finished ASWI window.
	 */
	private void setChannelStatistics(int countAboveMaxValue, int countBelowMinValue, int satisfiedCount, long timeDiff) {
		// The window's end time is set to the closing call's timestamp, which may be an augmented
		// one.
		channelStats.setEndTime(this.lastActualTS);
		channelStats.setCountBelowMinLimit(countBelowMinValue);
		channelStats.setCountAboveMaxLimit(countAboveMaxValue);
		int totalBadCount = countBelowMinValue + countAboveMaxValue;
		// Quality is good when satisfied values are at least as many as out-of-range ones and the
		// window is not dead, e.g. 8 satisfied against 2 below and 1 above.
		boolean goodQlt = ((satisfiedCount >= totalBadCount) && !deadChannleDetected);
		channelStats.setDataQualityGood(goodQlt);

		//Actual frequency
		actualFrequency = (actualStreamingCount / (timeDiff/1000.0));
		// Rounded through the shared decimal format, then parsed back to a double.
		channelStats.averageFrequency = Double.parseDouble(CommonUtils.decimalFormat.format(actualFrequency));
	}

	/**
	 * @return the statistics for the channel per ASWI 
	 */
	public ChannelStatastics getChannelStats() {
		return channelStats;
	}

	public boolean isDeviceActive() {
		return isDeviceActive;
	}

	public void setDeviceActive(boolean isDeviceActive) {
		this.isDeviceActive = isDeviceActive;
	}

	public double getActualFrequency() {
		return actualFrequency;
	}

	/**
	 * Returns the per-window count, which is zeroed at each close.
	 */
	public double getActualStreamingCount() {
		return actualStreamingCount;
	}

	public String getOutputName() {
		return outputName;
	}

	private void addAswiSummary(String channelName, long time, String value) {
		// The inner map for a timestamp is created on first use, and later names for the same
		// timestamp go into the same map.
		if(!aswiSummary.containsKey(time)) {
			aswiSummary.put(time, new ConcurrentHashMap<>());
		}
		aswiSummary.get(time).put(channelName, value);
	}

	private void addAspectSummary(String channelName, long time, String value) {
		if(!aspectSummary.containsKey(time)) {
			aspectSummary.put(time, new ConcurrentHashMap<>());
		}
		aspectSummary.get(time).put(channelName, value);
	}

	private void addStatisticsSummary(String channelName, long time, String value) {
		if(!statisticsSummary.containsKey(time)) {
			statisticsSummary.put(time, new ConcurrentHashMap<>());
		}
		statisticsSummary.get(time).put(channelName, value);
	}

	public double getAccumulatedAswi() {
		return accumulatedAswi;
	}

	public void setChannelQualityP(ChannelQualityP channelQualityP) {
		this.channelQualityP = channelQualityP;
	}

	public boolean isInitSuccess() {
		return initSuccess;
	}

	/**
	 * Returns the backup map itself, so a caller sees later additions and its own changes affect
	 * this object.
	 */
	public ConcurrentMap<Long, ConcurrentMap<String, String>> getCopyAswiSummary() {
		return copyAswiSummary;
	}

	public ConcurrentMap<Long, ConcurrentMap<String, String>> getCopyAspectSummary() {
		return copyAspectSummary;
	}

	public ConcurrentMap<Long, ConcurrentMap<String, String>> getCopyStatisticsSummary() {
		return copyStatisticsSummary;
	}

	/**
	 * Callers should run this after reading the backups, since processing only adds to them.
	 */
	public void cleanCopySummary() {
		copyAspectSummary.clear();
		copyAswiSummary.clear();
		copyStatisticsSummary.clear();
	}

	private final static Logger _log = Logger.getLogger(ChannelQualityMonitor.class);
}
