/*
 * Scores the data quality of one device from its stream of timestamped values. init stores the
 * configuration, and deviceQualityProcess must then be called in timestamp order. Each call folds
 * the channel ASWI scores from the channel monitors into the device score, seeds counts from
 * stored channel statistics on the first point, and tracks stream and dead time. Once at least
 * aswiDuration has passed since the previous report, it writes a CSV row and rebuilds the three
 * summary maps from DeviceStatistics.getCalculatedQualityIndex(). It then resets the per-window
 * counters.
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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Monitors quality of a device data, and generates the aspect scores (data
 * count, data gap, data frequency, channels ASWI) based on its current and
 * historical channels data that contains configurations (expected data
 * frequency) and statistics
 */

public class DeviceQualityMonitor implements Serializable
{

	private static final long serialVersionUID = -7751567775288894895L;

	/**
	 * Supplies the stored per-channel statistics (mongoStats) and the mnemonic-to-channel mappings
	 * used for backfilling. Set by init or setChannelQualityP.
	 */
	private ChannelQualityP channelQualityP = null;

	// <timestamp , aspect scores String>
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aswiSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();

	// <timestamp , Aspect scores String>
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> aspectSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();
	
	/**
	 * Holds only the latest report's statistics, keyed by report timestamp and then by logName
	 * plus aspect suffix, like aspectSummary. It is cleared and refilled at every report.
	 */
	public final ConcurrentMap<Long, ConcurrentMap<String, String>> statisticsSummary = new ConcurrentHashMap<Long, ConcurrentMap<String, String>>();

	public DeviceStatistics deviceStatistics = new DeviceStatistics();

	/**
	 * Timestamp of the last accepted point. Any later point at or before it is dropped, and 0
	 * means no point has been seen yet. Being transient, it returns to 0 after deserialization.
	 */
	public transient long lastActualTS = 0;

	public transient long lastAswiTS = 0;

	public transient String lastDataValue = "";

	public transient boolean isDeviceActive = true;

	public transient boolean badQualityDetected = false;

	public transient boolean deadDeviceDetected = false;

	public transient Map<String, String> configuration = new HashMap<String, String>();

	/**
	 * Running score. The first report sets it to that report's deviceAswi, and each later report
	 * halves the sum, so older reports weigh less. For example, 0.9 and a new 0.7 give 0.8.
	 */
	public double accumulatedAswi = 0; // average of AWSI monitored per device

	/**
	 * Longest gap between consecutive points, in milliseconds, before the gap counts as dead time.
	 * init sets it to the expected frequency × 1000.
	 */
	private long dataGapThreashold = 15000;

	/**
	 * Data count across all windows, including counts taken from stored channel statistics. Unlike
	 * deviceStatistics' count, it is never reset at a report.
	 */
	private long accumulatedTotaDataCount = 0;

	/**
	 * Stream time of the current window in milliseconds, including backfilled spans. It is reset
	 * to 0 after each report.
	 */
	public long totalStreamTime = 0;

	public long accumulatedTotalDeviceDeadTime = 0;
	
	private long accumulatedTotalDeviceStreamTime = 0;

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Highest average frequency seen among this device's channels in the current window. It is
	 * reset to 0 at each report.
	 */
	private transient double deviceFrequency = 0.0;

	/**
	 * Minimum milliseconds between reports, measured on data timestamps, not wall time. A value of
	 * 0 or less disables reporting.
	 */
	private double aswiDuration = 0; // ASWI Duration

	private double permissibleGapPercent = 20.0;

	private String logName = "";

	private String rootDir = null;

	private JobConfiguration jobConfiguration = null;

	private final static Logger _log = Logger
			.getLogger(DeviceQualityMonitor.class);

	/**
	 * Every channel monitor is scanned, but only those whose logName equals this device's logName
	 * contribute. Must be set by init before processing.
	 */
	public Map<String, ChannelQualityMonitor> channelsMonitor = null;

	private transient boolean initSuccess = false;

	private transient boolean isIntialBackfilled = false;

	private transient boolean firstRun = true;
	
	/**
	 * Maps aspect names to the suffix appended to logName in summary keys. When an aspect has no
	 * entry, its own name is used.
	 */
	private transient Map<String,String> aspectPostFixMap = null;
	
	private YhChannelConfig yhChannelConfig;

	/**
	 * deviceQualityProcess depends on init having set channelsMonitor, channelQualityP,
	 * aspectPostFixMap and rootDir. freqRange must hold at least one element.
	 */
	public void init(ChannelQualityP channelQualityP, String rootDir,
		String logName, List<Double> freqRange, double aswiDuration,
		double permissibleGapPercent, int totalChannel,
		Map<String, ChannelQualityMonitor> channelsMonitor, double deviceAswiGood,
		JobConfiguration jobConfiguration, Map<String,String> aspectPostFixMap,YhChannelConfig yhChannelConfig)
	{
		this.jobConfiguration = jobConfiguration;
		this.channelQualityP = channelQualityP;
		this.rootDir = rootDir;
		this.logName = logName;
		this.aswiDuration = aswiDuration;
		this.permissibleGapPercent = permissibleGapPercent;

		this.deviceStatistics.setFreqRange(freqRange);
		// The first freqRange element serves as the expected frequency and also drives the
		// required flow constant and the gap threshold.
		this.deviceStatistics.setExpectedFrequency(freqRange.get(0));
		this.deviceStatistics.setRequiredDataFlowConst(freqRange.get(0)
				* (double)(1.0 - permissibleGapPercent));
		this.deviceStatistics.setTotalChannelCount(totalChannel);
		this.deviceStatistics.setDeviceAswiGood(deviceAswiGood);

		this.channelsMonitor = channelsMonitor;
		// For example, an expected frequency of 15 gives a threshold of 15000 ms.
		this.dataGapThreashold = (long) (this.deviceStatistics
				.getExpectedFrequency() * (double) 1000);
		this.initSuccess = true;
		
		this.aspectPostFixMap = aspectPostFixMap;
		this.yhChannelConfig = yhChannelConfig;
		_log.debug("DeviceQualityMonitor init");
	}

	public void deviceQualityProcess(final long ts, final String value)
	{
		try
		{
			_log.debug("DeviceQualityMonitor deviceQualityProcess");
			// Points that are out of order or repeated are ignored, so a point at ts 1000 after
			// one at 1000 changes nothing.
			if (ts <= this.lastActualTS)
			{
				return;
			}
			// Get values from the channels using asset Configuration or
			// InputDataStream
			double avgChannelsAswi = 0;
			int chCounts = 0;
			// A value of negative infinity marks a point that is not real data. It moves
			// lastActualTS and stream time, but it is not counted, does not set start or end time,
			// and does not trigger the initial backfill.
			boolean augmentedStreamValue = Double.valueOf(value).equals(
					Double.NEGATIVE_INFINITY);
			for (Map.Entry<String, ChannelQualityMonitor> channelEntry : this.channelsMonitor
					.entrySet())
			{
				for (Map.Entry<Long, ConcurrentMap<String, String>> aswiEntry : channelEntry
						.getValue().aswiSummary.entrySet())
				{
					for (Map.Entry<String, String> valueEntry : aswiEntry
							.getValue().entrySet())
					{
						if (this.logName.equals(channelEntry.getValue().logName))
						{
							// chCounts keeps growing across all channels and summary entries, so
							// the device score is updated after each entry once enough channel
							// scores have been gathered, not once per channel.
							chCounts++;
							avgChannelsAswi += Double.valueOf(valueEntry
									.getValue());
							if (this.deviceFrequency < channelEntry.getValue().channelStats.averageFrequency)
							{
								this.deviceFrequency = channelEntry.getValue().channelStats.averageFrequency;
								this.deviceStatistics.setAverageFrequency(this.deviceFrequency);
							}
						}
					}
					// The first full set sets the device channel score to the mean. Each later set
					// averages that mean with the previous score: for example, a previous 0.8 and
					// a new mean of 0.6 give 0.7. The reset to 0 at each report starts the next
					// window fresh.
					if(chCounts >= this.deviceStatistics.getTotalChannelCount())
					{
						if(this.deviceStatistics.getChannelsAswiScore() == 0.0)
						{
							this.deviceStatistics.setChannelsAswiScore(Double.parseDouble(CommonUtils.decimalFormat.format(avgChannelsAswi/chCounts)));
						}
						else
						{
							this.deviceStatistics.setChannelsAswiScore(Double.parseDouble(CommonUtils.decimalFormat.format((this.deviceStatistics.getChannelsAswiScore() + avgChannelsAswi/chCounts)/2)));
						}
					}
				}
			}
			// Runs on the first real point only. It seeds counts from the stored channel
			// statistics, using the channel with the largest stored count and that channel's start
			// time.
			if ( this.deviceStatistics.getStartTime() == 0 && !augmentedStreamValue)
			{
				this.deviceStatistics.setStartTime(ts);
				if(this.channelQualityP.mpMnemonicChId != null)
				{
					this.isIntialBackfilled = true;
					long count = 0;
					long startTime = 0;
					for (Map.Entry<String, String> mnemonicEntry : this.channelQualityP.inputDataStreamsInvert.entrySet())
					{
						for (java.util.Iterator iterator = this.channelQualityP.mongoStats.iterator(); iterator.hasNext();)
						{
							java.util.Map mongoStat = (java.util.Map)iterator.next();
		                    String channelId = String.valueOf(this.channelQualityP.mpMnemonicChId.get(mnemonicEntry.getValue()));
		                    java.util.Map<String,Object> chnlState = (java.util.Map<String,Object>)mongoStat.get(channelId);
		                    if(chnlState != null)
		                    {
			                    // The stored "count" and "startTime" values must be Long objects.
			                    // Any other type throws a ClassCastException, which the outer
			                    // catch logs while leaving earlier updates in place.
			                    long channelCount = (long)chnlState.get("count");
			                    if( count <  channelCount )
			                    {
			                    	count = channelCount;
			                    	startTime = (long)chnlState.get("startTime");
			                    }
		                    }
						}	
					}
						// Stored counts replace the running count only when they are larger, so a
						// later data point never lowers it.
						if( this.accumulatedTotaDataCount <  count )
						{
							_log.info("DeviceQualityMonitor INITIAL GAP :: BEFORE BACKFILL :: accumulatedTotaDataCount "+ this.accumulatedTotaDataCount +" , totalStreamTime " + this.totalStreamTime + " ,actualFrequency"+this.deviceStatistics.getAverageFrequency());
							long  backfillTime= 0;
							this.accumulatedTotaDataCount = count;
							// currentTS - startTS((epoch))
							if(ts > 0 && startTime > 0)
							{
								backfillTime = (ts -  startTime);
								// Clamped to 0 when the stored start is after the current point.
								// The unchanged count is still adopted.
								if(backfillTime < 0)
								{
									backfillTime = 0;
									_log.error("DeviceQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel end TS "+startTime);
								}
							}
							else
							{
								_log.error("DeviceQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel start TS "+startTime);
							}
							//first gap was between first ever read channel data and last initial stream data only, updating for initialization
							double avgBackfillFreq = (double)count/(backfillTime/(double)1000);
							this.totalStreamTime += backfillTime;
							if (backfillTime > 0)
							{
								this.deviceStatistics.setAverageFrequency(avgBackfillFreq);
							}
							_log.info("DeviceQualityMonitor AFTER GAP :: BEFORE BACKFILL :: accumulatedTotaDataCount "+ this.accumulatedTotaDataCount +" , totalStreamTime " + this.totalStreamTime + " ,actualFrequency"+this.deviceStatistics.getAverageFrequency());
						}
					}
			}

			// From the second accepted point on, each interval adds to both stream times. An
			// interval longer than the threshold also adds to dead time: with a 15000 ms
			// threshold, a 20000 ms interval adds 20000 ms.
			if (this.lastActualTS != 0)
			{
				long dataPointDiff = ts - this.lastActualTS;
				this.totalStreamTime += dataPointDiff;
				accumulatedTotalDeviceStreamTime += dataPointDiff;
				if (dataPointDiff > this.dataGapThreashold)
				{
					this.deadDeviceDetected = true;
				}
				if (this.deadDeviceDetected)
				{
					this.accumulatedTotalDeviceDeadTime += ts - this.lastActualTS;
					this.deadDeviceDetected = false;
				}
			}
			else if( !this.isIntialBackfilled && this.channelQualityP.mpMnemonicChId != null)
			{
				this.isIntialBackfilled = true;
				long count = 0;
				for (Map.Entry<String, String> mnemonicEntry : this.channelQualityP.inputDataStreamsInvert.entrySet())
				{
					for (java.util.Iterator iterator = this.channelQualityP.mongoStats.iterator(); iterator.hasNext();)
					{
						java.util.Map mongoStat = (java.util.Map)iterator.next();
	                    String channelId = String.valueOf(this.channelQualityP.mpMnemonicChId.get(mnemonicEntry.getValue()));
						java.util.Map<String,Object> chnlState = (java.util.Map<String,Object>)mongoStat.get(channelId);
	                    if(chnlState != null)
	                    {
		                    long channelCount = (long)chnlState.get("count");
		                    if( count <  channelCount   )
		                    {
		                    	count = channelCount;
		                    }
	                    }
	                }
				}
					if( this.accumulatedTotaDataCount <  count )
					{
						_log.info("DeviceQualityMonitor INBETWEEN GAP :: BEFORE BACKFILL :: accumulatedTotaDataCount "+ this.accumulatedTotaDataCount +" , totalStreamTime " + this.totalStreamTime + " ,actualFrequency"+this.deviceStatistics.getAverageFrequency());
						long  backfillTime= 0;
						if(ts > 0  && this.deviceStatistics.getEndTime() > 0)
						{
							backfillTime = (ts - this.deviceStatistics.getEndTime()) ;
							if(backfillTime < 0)
							{
								backfillTime = 0;
								_log.error("DeviceQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel end TS "+this.deviceStatistics.getEndTime());
							}
						}
						else
						{
							_log.error("DeviceQualityMonitor INBETWEEN GAP ISSUE OCCURED :: BEFORE BACKFILL :: current TS = " + ts + ", channel start TS "+this.deviceStatistics.getEndTime());
						}
						// Frequency of the newly stored records, averaged with the current
						// average. For example, 1200 stored against 600 counted over 60000 ms
						// gives 10 per second, and an earlier 8 becomes 9.
						double avgBackfillFreq = (double)(count - this.accumulatedTotaDataCount)/(backfillTime/(double)1000);
						this.totalStreamTime += backfillTime ;
						this.accumulatedTotaDataCount = count;
						double avgFreqtemp = (this.deviceStatistics.getAverageFrequency() + avgBackfillFreq)/(double)2.0;
						this.deviceStatistics.setAverageFrequency(avgFreqtemp);
						_log.info("DeviceQualityMonitor INBETWEEN GAP :: AFTER BACKFILL :: accumulatedTotaDataCount "+ this.accumulatedTotaDataCount +" , totalStreamTime " + this.totalStreamTime + " ,actualFrequency"+this.deviceStatistics.getAverageFrequency());
					}
			}

			// Only real points advance the counts and the end time, which the in-between backfill
			// later measures from.
			if (!augmentedStreamValue)
			{
				this.accumulatedTotaDataCount += 1;
				this.deviceStatistics.incrementTotalDataCount();
				this.deviceStatistics.setEndTime(ts);
			}

			this.lastActualTS = ts;

			// AWSI aggregated calculation time check and Output File
			// capture
			if (this.aswiDuration > 0)
			{
				// The first point after start or deserialization opens the first window, so no
				// report can fire on it.
				if (this.lastAswiTS == 0)
				{
					this.lastAswiTS = this.lastActualTS;
				}
				long timeDiff = (this.lastActualTS - this.lastAswiTS) ;
				if (timeDiff >= this.aswiDuration)
				{
					_log.debug("DeviceQualityMonitor deviceQualityProcess tik");
					this.deviceStatistics.setTotalStreamTime(this.totalStreamTime);
					File destFile = null;
					// The CSV goes under rootDir, named by asset ID and upper-cased logName. It is
					// written only when info logging is enabled and rootDir is not empty, and the
					// header is added only when the file is first created.
					if (_log.isInfoEnabled() && !this.rootDir.isEmpty())
					{
						destFile = new File(this.rootDir
								+ File.separator
								+ this.jobConfiguration.getJobInfo().getAssetId() + "_"
								+ this.logName.toUpperCase() + "_ASWI.csv");
						if (!destFile.exists())
						{
							Files.createDirectories(destFile.getParentFile().toPath());
							destFile.createNewFile();
							FileWriter pw = new FileWriter(destFile, false);
							StringBuilder header = new StringBuilder(
									"time,"
											+ "dataCountScore,"
											+ "dataGapScore,"
											+ "dataFreqScore,"
											+ "channelsAswiScore,"
											+ "ASWI");
							header.append("\n");
							pw.write(header.toString());
							pw.flush();
							pw.close();
							_log.info("DeviceQualityMonitor new Output file :: "
									+ destFile);
						}
					}
					this.lastAswiTS = this.lastActualTS;
					Map<String, String> entry = this.deviceStatistics
							.getCalculatedQualityIndex();
					try
					{
						// The same condition as above decides the write, so destFile is never used
						// while still null.
						if (_log.isInfoEnabled() && !this.rootDir.isEmpty())
						{
							try (FileWriter pw = new FileWriter(destFile, true))
							{
							StringBuilder sb = new StringBuilder(this.sdf
									.format(new java.util.Date(this.lastActualTS)));
							sb.append(",").append( entry.get("dataCountScore"));
							sb.append(",").append( entry.get("dataGapScore"));
							sb.append(",").append(entry.get("dataFreqScore"));
							sb.append(",").append(entry.get("channelsAswiScore"));
							sb.append(",").append(entry.get("deviceAswi"));
							sb.append("\n");
							pw.write(sb.toString());
							pw.flush();
							pw.close();
							}
						}
					}
					catch (IOException e)
					{
						if (_log.isDebugEnabled())
							_log.error("DeviceQualityMonitor :: ERROR :: "
									+ e.getMessage(), e);
						else
							_log.error("DeviceQualityMonitor :: ERROR :: "
									+ e.getMessage());
					}
					if(this.firstRun)
					{
						this.accumulatedAswi += Double.valueOf(entry.get("deviceAswi"));
						this.firstRun = false;
					}
					else
					{
						this.accumulatedAswi += Double.valueOf(entry.get("deviceAswi"));
						this.accumulatedAswi /= (double) 2.0;
					}
					// The summaries are cleared so each map holds only this report's values, all
					// keyed by the same lastActualTS.
					this.aswiSummary.clear();
					this.aspectSummary.clear();
					this.statisticsSummary.clear();
					addAswiSummary(this.logName, this.lastActualTS,
							entry.get("deviceAswi"));
					addAspectSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_SCORE.toString(), BCDataQualityAspect._DATA_COUNT_SCORE.toString()),
							this.lastActualTS, entry.get("dataCountScore"));
					addAspectSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_GAP_SCORE.toString(), BCDataQualityAspect._DATA_GAP_SCORE.toString()),
							this.lastActualTS, entry.get("dataGapScore"));
					addAspectSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_FREQ_SCORE.toString(), BCDataQualityAspect._DATA_FREQ_SCORE.toString()),
							this.lastActualTS, entry.get("dataFreqScore"));
					addAspectSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._CHANNELS_ASWI_SCORE.toString(), BCDataQualityAspect._CHANNELS_ASWI_SCORE.toString()),
							this.lastActualTS, entry.get("channelsAswiScore"));
					addStatisticsSummary(this.logName	+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACTUAL_DEVICE_FREQUENCY.toString(), BCDataQualityAspect._ACTUAL_DEVICE_FREQUENCY.toString()),
							this.lastActualTS, String.valueOf(deviceFrequency));
					addStatisticsSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_DEVICE_QUALITY_GOOD.toString(), BCDataQualityAspect._IS_DEVICE_QUALITY_GOOD.toString()),
							this.lastActualTS, String.valueOf(this.deviceStatistics.isDataQualityGood()?1:0));
					// Reports deadDeviceDetected as it stands after the gap handling above, as 1
					// or 0.
					addStatisticsSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._IS_DEVICE_DEAD.toString(), BCDataQualityAspect._IS_DEVICE_DEAD.toString()),
							this.lastActualTS, String.valueOf(deadDeviceDetected?1:0));
					// The accumulated times are kept in milliseconds and passed to the formatter
					// in seconds.
					addStatisticsSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_TOTAL_DEVICE_STREAM_TIME.toString(), BCDataQualityAspect._ACCUM_TOTAL_DEVICE_STREAM_TIME.toString()),
							this.lastActualTS, CommonUtils.getFormattedDurationByDay(this.accumulatedTotalDeviceStreamTime/1000));			
					addStatisticsSummary(this.logName	+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_TOTAL_DEVICE_DEAD_TIME.toString(), BCDataQualityAspect._ACCUM_TOTAL_DEVICE_DEAD_TIME.toString()),
							this.lastActualTS, CommonUtils.getFormattedDurationByDay(this.accumulatedTotalDeviceDeadTime/1000));	
					addStatisticsSummary(this.logName+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._ACCUM_DEVICE_ASWI.toString(), BCDataQualityAspect._ACCUM_DEVICE_ASWI.toString()),
							this.lastActualTS, CommonUtils.decimalFormat.format(this.accumulatedAswi));
					addStatisticsSummary(this.logName	+this.aspectPostFixMap.getOrDefault(BCDataQualityAspect._TOTAL_DEVICE_DATACOUNT.toString(), BCDataQualityAspect._TOTAL_DEVICE_DATACOUNT.toString()),
							this.lastActualTS, String.valueOf(this.accumulatedTotaDataCount));
					// Starts a new window. The accumulated totals, dead time and running ASWI
					// carry over.
					this.totalStreamTime = 0;
					this.deviceFrequency = 0;
					this.deviceStatistics.setTotalDataCount(0);
					this.deviceStatistics.setAverageFrequency(0);
					this.deviceStatistics.setChannelsAswiScore(0);
					_log.debug("DeviceQualityMonitor deviceQualityProcess tik over");
				}
			}// ASWI report gen ends here
		}
		catch (Exception e)
		{
			if (_log.isDebugEnabled())
				_log.error("DeviceQualityMonitor :: ERROR :: " + e.getMessage(),
						e);
			else
				_log.error("DeviceQualityMonitor :: ERROR :: " + e.getMessage());
		}
	}

	
	public void setChannelQualityP(ChannelQualityP channelQualityP)
	{
		this.channelQualityP = channelQualityP;
	}

	/**
	 * Stores the span endTs − startTs as the bad-quality time, replacing any earlier value rather
	 * than adding to it.
	 */
	public void raiseBadQualityDetectedEvent(final long startTs,
			final long endTs, final String value)
	{
		this.deviceStatistics.setTotalTimeBadQualityData(endTs - startTs);
	}

	public DeviceStatistics getDeviceStats()
	{
		return this.deviceStatistics;
	}

	public void setDeviceStats(DeviceStatistics deviceStats)
	{
		this.deviceStatistics = deviceStats;
	}

	public boolean isDeviceActive()
	{
		return this.isDeviceActive;
	}

	public void setDeviceActive(boolean isDeviceActive)
	{
		this.isDeviceActive = isDeviceActive;
	}

	/**
	 * Adds one name/value pair under a timestamp, creating that timestamp's inner map if it is
	 * absent. A repeated name at the same time overwrites the earlier value.
	 */
	private void addAswiSummary(final String logName, final long time,
			final String value)
	{
		if (!this.aswiSummary.containsKey(time))
		{
			this.aswiSummary.put(time, new ConcurrentHashMap<String, String>());
		}
		this.aswiSummary.get(time).put(logName, value);
	}

	/**
	 * Same pattern as addAswiSummary, for the per-aspect scores.
	 */
	private void addAspectSummary(final String logName, final long time,
			final String value)
	{
		if (!this.aspectSummary.containsKey(time))
		{
			this.aspectSummary.put(time, new ConcurrentHashMap<String, String>());
		}
		this.aspectSummary.get(time).put(logName, value);
	}
	
	/**
	 * Same pattern as addAswiSummary, for the device statistics.
	 */
	private void addStatisticsSummary(final String channelName, final long time,
			final String value)
	{
		if (!this.statisticsSummary.containsKey(time))
		{
			this.statisticsSummary.put(time, new ConcurrentHashMap<String, String>());
		}
		this.statisticsSummary.get(time).put(channelName, value);
	}

	/**
	 * True once init has run in this instance. Being transient, it reads false again after
	 * deserialization until init is called.
	 */
	public boolean isInitSuccess()
	{
		return this.initSuccess;
	}

}
