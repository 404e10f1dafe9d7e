/*
 * Publishes the expected data-quality values of each configured channel as DataPayload records:
 * max and min bounds, frequency, data gap, data count and precision. init reads each channel's
 * configuration once into per-mnemonic tables of enable flags, expected values and bound overrides
 * tied to operational events. tryProcess takes a Jet WindowResult of payload lists and looks up
 * the current operational event in a cluster map. It emits one timestamped map of expected-value
 * records per timestamp group, and only when the throttle lets the window through. emittedCount
 * and retrying let a refused emit resume on Jet's retry without re-sending records or failing the
 * throttle.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.map.IMap;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCDataQualityAspect;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class ExpectedDataQualityP extends AbstractProcessor implements Closeable, Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Per mnemonic, the enable flag for each aspect, under names such as minEnable; only a flag
	 * equal to true leads to a record.
	 */
	private final Map<String, Map<String, Boolean>> mChannelStatus = new HashMap<>();
	/**
	 * Per mnemonic, the configured expected values under max, min, freq, precision, dataGap (set
	 * to 0) and duration.
	 */
	private final Map<String, Map<String, Object>> mChannelExpected = new HashMap<>();
	/**
	 * Per mnemonic, min bounds that replace the configured one while the matching operational
	 * event is current; mMaxLookupTable does the same for max.
	 */
	private final Map<String, EnumMap<OperationalEvents, Double>> mMinLookupTable = new HashMap<>();
	private final Map<String, EnumMap<OperationalEvents, Double>> mMaxLookupTable = new HashMap<>();
	/**
	 * Maps each mnemonic back to its stream key; its key set decides which channels init
	 * configures and which records tryProcess uses.
	 */
	private Map<String, String> inputDataStreamsInvert;
	private Map<String, Map<String, Object>> mInputStreamConfig = null;
	private double expectedAswiDuration = Double.MAX_VALUE;
	/**
	 * Upstream time of the last window that passed the throttle. It starts at 0, so the first
	 * window passes once its time exceeds expectedAswiDuration.
	 */
	private long longTimeAgo = 0;
	/**
	 * Number of timestamp groups of the current item already accepted by the outbox.
	 */
	private transient int emittedCount;
	/**
	 * Set when an emit is refused; longTimeAgo has already moved forward by then, so without this
	 * flag the retried item would fail the throttle.
	 */
	private transient boolean retrying;

	private static final Logger _log = Logger.getLogger(ExpectedDataQualityP.class);
	private JobConfiguration jobConfiguration = null;
	private Map<String, String> aspectPostFixMap = null;

	public ExpectedDataQualityP(double expectedAswiDuration,
			Map<String, Object> operatorConfig,
			@Nonnull String operatorName,
			String rootDir, 
			Map<String, String> inputDataStreams,
			Map<String, Map<String, Object>> channels,
			JobConfiguration jobConfiguration,
			Map<String, String> aspectPostFixMap)
	{
		this.expectedAswiDuration = expectedAswiDuration;
		this.jobConfiguration = jobConfiguration;

		// Collectors.toMap throws IllegalStateException when two streams share one mnemonic, so
		// the mnemonics must be distinct.
		this.inputDataStreamsInvert = inputDataStreams
				.entrySet()
				.stream()
				.collect(
						Collectors.toMap(Map.Entry::getValue,
								Map.Entry::getKey));

		this.mInputStreamConfig = channels;
		this.aspectPostFixMap = aspectPostFixMap;
	}

	@Override
	protected void init(Processor.Context context) throws Exception
	{
		// A channel with no config or an empty one gets no table entries and is ignored later. A
		// channel with config must supply aswiDuration, max, min, freq, precision, dataGapStatus,
		// dataCountStatus and staleValueMonitoring, with their nested value, status and rules
		// entries; a missing key ends in NullPointerException.
		inputDataStreamsInvert.entrySet().forEach(input -> {
			
		String mnemonic = input.getKey();
		
		Map<String, Object> chConf = this.mInputStreamConfig.get(mnemonic);
		if (chConf != null && !chConf.isEmpty())
		{
			double aswiDuration = Double.parseDouble(chConf.get("aswiDuration").toString());
			
			double maxValue = Double.parseDouble(((Map)chConf.get("max")).get("value").toString());
			// A status counts as on only when it equals enable, ignoring case; any other text
			// turns the aspect off.
			boolean maxEnable =  "enable".equalsIgnoreCase(((Map)chConf.get("max")).get("status").toString());

			double minValue = Double.parseDouble(((Map)chConf.get("min")).get("value").toString());
			boolean minEnable = ((Map)chConf.get("min")).get("status").toString().equalsIgnoreCase("enable");

			EnumMap<OperationalEvents, Double> maxLookupTable = new EnumMap<>(OperationalEvents.class);
			EnumMap<OperationalEvents, Double> minLookupTable = new EnumMap<>(OperationalEvents.class);

			boolean minRulesStatusEnable = "enable".equalsIgnoreCase(((Map) (((Map) chConf.get("min")).get("rules"))).get("rulesStatus").toString());
			boolean maxRulesStatusEnable = "enable".equalsIgnoreCase(((Map) (((Map) chConf.get("max")).get("rules"))).get("rulesStatus").toString());

			List<Map<String, Object>> minContextualRules = (List<Map<String, Object>>) (((Map) (((Map) chConf.get("min")).get("rules"))).get("contextual"));
			List<Map<String, Object>> maxContextualRules = (List<Map<String, Object>>) (((Map) (((Map) chConf.get("max")).get("rules"))).get("contextual"));

			// Each contextual rule's value is parsed as a number, truncated to int and passed to
			// OperationalEvents.canContainState, and its newValue becomes the bound for the
			// returned event. For example, value "3.0" with newValue "12.5" stores 12.5 under the
			// event returned for 3.
			if (minRulesStatusEnable)
			{
				minContextualRules.parallelStream().forEach(m -> {
					OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
					double v = Double.parseDouble(String.valueOf(m.get("newValue")));
					minLookupTable.put(oe, v);
				});
			}
			if (maxRulesStatusEnable)
			{
				maxContextualRules.parallelStream().forEach(m -> {
					OperationalEvents oe = OperationalEvents.canContainState(Double.valueOf(String.valueOf(m.get("value"))).intValue());
					double v = Double.parseDouble(String.valueOf(m.get("newValue")));
					maxLookupTable.put(oe, v);
				});
			}

			List<Double> freqRange = (List<Double>) (((Map) chConf.get("freq")).get("value"));
			// Sorting puts the lowest frequency first, and that one becomes the expected
			// frequency: [10.0, 1.0, 5.0] yields 1.0. The sort reorders the list inside the
			// channel config itself.
			Collections.sort(freqRange);

			boolean frequencyEnable = ((Map) chConf.get("freq")).get("status").toString().equalsIgnoreCase("enable");

			// Precision is read as a double and cut to a short, so 2.9 becomes 2.
			short precision = Double.valueOf(((Map) chConf.get("precision")).get("value").toString()).shortValue();
			boolean precisionEnable = ((Map) chConf.get("precision")).get("status").toString().equalsIgnoreCase("enable");

			boolean dataGapEnable = chConf.get("dataGapStatus").toString().equalsIgnoreCase("enable");
			boolean dataCountEnable = chConf.get("dataCountStatus").toString().equalsIgnoreCase("enable");
			
			boolean staleValueMonitorEnable = ((String) ( (Map) chConf.get("staleValueMonitoring")).get("status")).equalsIgnoreCase("enable");

			Map<String, Boolean> aspectStatus = new HashMap<>();
			aspectStatus.put("minEnable", minEnable);
			aspectStatus.put("maxEnable", maxEnable);
			aspectStatus.put("frequencyEnable", frequencyEnable);
			aspectStatus.put("precisionEnable", precisionEnable);
			aspectStatus.put("dataGapEnable", dataGapEnable);
			aspectStatus.put("dataCountEnable", dataCountEnable);
			aspectStatus.put("staleValueMonitorEnable",staleValueMonitorEnable);

			

			Map<String, Object> aspectExpected = new HashMap<>();
			aspectExpected.put("max", maxValue);
			aspectExpected.put("min", minValue);
			aspectExpected.put("freq", freqRange.get(0));
			aspectExpected.put("precision", precision);
			aspectExpected.put("dataGap", 0);
			aspectExpected.put("duration", aswiDuration);


			mChannelStatus.put(mnemonic, aspectStatus);
			mChannelExpected.put(mnemonic, aspectExpected);

			mMinLookupTable.put(mnemonic, minLookupTable);
			mMaxLookupTable.put(mnemonic, maxLookupTable);

		}
});
		

		
		super.init(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception
	{
		try
		{
			double maxValue;
			double minValue;
			double aswiDuration;
			double channelFrequency;
			double dataCountExpected;
			int dataGapExpected;
			short precision;
			OperationalEvents bcEvents = OperationalEvents.BC_Unknown;

			// The current operational event is read on every call from the cluster map named by
			// asset id plus BC_WELL_OE. Without an entry it stays BC_Unknown, and the bounds keep
			// their configured values unless a lookup entry exists for BC_Unknown.
			IMap<String, OperationalEvents> currentOperationEvent = Main.JET_CONTAINER
					.getMap(jobConfiguration.getJobInfo().getAssetId() + "BC_WELL_OE");
			if (currentOperationEvent.get("BC_Current_WELL_OE") != null) 
			{
				bcEvents = currentOperationEvent.get("BC_Current_WELL_OE");
			}

			// The item must be a JetEvent whose payload is a WindowResult holding a map from
			// stream name to payload list. Anything else throws ClassCastException, which the
			// catch below logs.
			WindowResult dtPayloadTimeentry = (WindowResult) ((JetEvent<?>) item).payload();

			Map<String, List<DataPayload>> upStreamPayloads = (Map<String, List<DataPayload>>) dtPayloadTimeentry.result();

			Map<Long, List<DataPayload>> inputDataPayloads = new ConcurrentHashMap<>();
			Map<String, DataPayload> statePayloads = new HashMap<>();
			List<DataPayload> payloadList = new ArrayList<>();

			long upStreamTime = 0;
			// Each upstream list is keyed by the ts of its last payload, and upStreamTime ends as
			// the last ts of the last list visited; that value drives the throttle. Every key
			// points to the same payloadList, which holds all payloads of the window. Lists that
			// end at the same ts share one key.
			for (Map.Entry<String, List<DataPayload>> upStreamPayload : upStreamPayloads.entrySet())
			{
				for (DataPayload dtPayload : upStreamPayload.getValue())
				{
					upStreamTime = dtPayload.getTs();
					payloadList.add(dtPayload);

				}
				inputDataPayloads.put(upStreamTime, payloadList);

			}

			// Throttle: a window is handled only if more than expectedAswiDuration has passed
			// since the last handled one. For example, with 60000 and last 1000, a window at 61000
			// is skipped and one at 61001 passes. An item offered again after a refused record has
			// already passed.
			if (retrying || (upStreamTime - longTimeAgo) > expectedAswiDuration)
			{
				longTimeAgo = upStreamTime;
				int idx = 0;
				for (Map.Entry<Long, List<DataPayload>> inputDataPayload : inputDataPayloads.entrySet())
				{
					for (DataPayload dataPayload : inputDataPayload.getValue())
					{

						// Only records whose name is a configured mnemonic produce expected
						// values.
						if (inputDataStreamsInvert.containsKey(dataPayload.getNm()))
						{

							if (!"yhtime".equalsIgnoreCase(dataPayload.getNm()))
							{
								String mnemonic = dataPayload.getNm();
								Map<String, Object> chConf = this.mInputStreamConfig.get(mnemonic);

								if (chConf != null && !chConf.isEmpty())
								{

									maxValue =  (double) mChannelExpected.get(mnemonic).get("max");
									minValue = (double) mChannelExpected.get(mnemonic).get("min");

									// A bound set for the current operational event takes the
									// place of the configured value; without one, the configured
									// value stays.
									maxValue = mMaxLookupTable.get(mnemonic).getOrDefault(bcEvents,maxValue);
									minValue = mMinLookupTable.get(mnemonic).getOrDefault(bcEvents,minValue);

									channelFrequency = (double) mChannelExpected.get(mnemonic).get("freq");
									aswiDuration =(double) mChannelExpected.get(mnemonic).get("duration");
									precision = (short) mChannelExpected.get(mnemonic).get("precision");

									// The expected count is the duration divided by 1000 times the
									// frequency: 60000 and 2.0 give 120.0.
									dataCountExpected = ((aswiDuration / 1000.0) * channelFrequency);
									dataGapExpected = (int) mChannelExpected.get(mnemonic).get("dataGap");

									// A duration of zero or less turns off all expected-value
									// records for the channel.
									if (aswiDuration > 0.0)
									{
										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("maxEnable")))
										{
											// Each record is named mnemonic plus the postfix
											// mapped for its aspect, falling back to the aspect's
											// own string, and carries the group's timestamp. A
											// same-named record from a later payload replaces the
											// earlier one in statePayloads.
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MAX_VALUE_BOUND_EXPECTED.toString(),BCDataQualityAspect._MAX_VALUE_BOUND_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MAX_VALUE_BOUND_EXPECTED.toString(),BCDataQualityAspect._MAX_VALUE_BOUND_EXPECTED.toString()),
															String.valueOf(maxValue), "A", "UNITLESS", 1.0, true, false));
										}

										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("minEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MIN_VALUE_BOUND_EXPECTED.toString(),BCDataQualityAspect._MIN_VALUE_BOUND_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._MIN_VALUE_BOUND_EXPECTED.toString(),BCDataQualityAspect._MIN_VALUE_BOUND_EXPECTED.toString()),
															String.valueOf(minValue), "A", "UNITLESS", 1.0, true, false));
										}

										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("frequencyEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_FREQ_EXPECTED.toString(),BCDataQualityAspect._DATA_FREQ_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_FREQ_EXPECTED.toString(),BCDataQualityAspect._DATA_FREQ_EXPECTED.toString()),
															String.valueOf(channelFrequency), "A", "UNITLESS", 1.0, true, false));
										}

										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("dataGapEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_GAP_EXPECTED.toString(),BCDataQualityAspect._DATA_GAP_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_GAP_EXPECTED.toString(),BCDataQualityAspect._DATA_GAP_EXPECTED.toString()),
															String.valueOf(dataGapExpected), "A", "UNITLESS", 1.0, true, false));
										}

										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("dataCountEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_EXPECTED.toString(),BCDataQualityAspect._DATA_COUNT_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_EXPECTED.toString(),BCDataQualityAspect._DATA_COUNT_EXPECTED.toString()),
															String.valueOf(dataCountExpected), "A", "UNITLESS", 1.0, true, false));
										}
										
										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("dataCountEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_EXPECTED.toString(),BCDataQualityAspect._DATA_COUNT_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._DATA_COUNT_EXPECTED.toString(),BCDataQualityAspect._DATA_COUNT_EXPECTED.toString()),
															String.valueOf(dataCountExpected), "A", "UNITLESS", 1.0, true, false));
										}

										
										if (Boolean.TRUE.equals(mChannelStatus.get(mnemonic).get("precisionEnable")))
										{
											statePayloads.put(mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._PRECISION_EXPECTED.toString(),BCDataQualityAspect._PRECISION_EXPECTED.toString()),
													new DataPayload(inputDataPayload.getKey(), mnemonic + aspectPostFixMap.getOrDefault(BCDataQualityAspect._PRECISION_EXPECTED.toString(),BCDataQualityAspect._PRECISION_EXPECTED.toString()),
															String.valueOf(precision), "A", "UNITLESS", 1.0, true, false));
										}

									}

								}

							}

						}

					}
					// The skip comes after the inner loop, so a replayed key still adds its
					// records to statePayloads, and later keys get the same map they had on the
					// first attempt.
					if (idx++ < emittedCount)
					{
						continue;
					}
					long ts = inputDataPayload.getKey();
					
					// A copy, since statePayloads is filled again for the next key.
					TimestampedEntry<String, Map<String, DataPayload>> targetPayload = new  TimestampedEntry<>(inputDataPayload.getKey(),String.valueOf(ts),new HashMap<>(statePayloads));
					
					// The event timestamp is the group key. On a refusal, emittedCount and
					// longTimeAgo keep their values, so the retry re-enters the loop and resumes
					// at the first unsent key.
					if (!tryEmit(JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload)))
					{
						retrying = true;
						return false;
					}
					emittedCount++;
				}

			}

		}
		catch (Exception e)
		{
			// Any exception drops the whole item. It is logged, with the stack trace only when
			// debug logging is on, and the item is still reported as consumed.
			if (_log.isDebugEnabled())
			{
				_log.error("ExpectedDataQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() +  " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			}
			else
			{
				_log.error("ExpectedDataQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() +  " -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}

		// Both fields are reset after a full pass, a throttled skip or an exception, so the next
		// item starts from zero.
		emittedCount = 0;
		retrying = false;
		return true;
	}

	@Override
	public void close() throws IOException
	{

	}

}
