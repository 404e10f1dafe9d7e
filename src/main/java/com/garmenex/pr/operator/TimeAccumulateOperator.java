/*
 * Reads a CSV batch, groups its samples into tumbling event-time windows and feeds each window to
 * one time-accumulating processor, whose results go to a websocket sink or are dropped. The
 * constructor parses the timing settings and validates the operator configuration through the
 * three static parse helpers. It then builds the Jet pipeline and submits it under a name derived
 * from yhconfig. parseInputChannels and parseOutputDataStreams also record each accepted stream's
 * config in the static origDataStreamConfigs map, which is handed to the accumulation processor,
 * so they run before the pipeline is built. main assembles a sample configuration and runs it on
 * one local Jet member.
 */
package com.garmenex.pr.operator;

import com.hazelcast.config.Config;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.accumulator.FilterAccumulator;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregate.operation.CombineAggregateOperation;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TimeAccumulateOperator implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance in the JVM and keyed by stream name: input stream keys from
	 * parseInputChannels and output stream names from parseOutputDataStreams. Nothing in this
	 * class removes entries, so a later call with the same key replaces the earlier config, and
	 * other keys stay from earlier configurations.
	 */
	private static Map<String, Map<String, Object>> origDataStreamConfigs = new ConcurrentHashMap<String, Map<String, Object>>();
	private static final Logger _log = Logger.getLogger(TimeAccumulateOperator.class);

	public TimeAccumulateOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		// When validation fails the else branch only prints to standard error; no job is submitted
		// and no exception is thrown.
		if (LicenseKeyValidator.validate()) {
			long wellSpudDateTime = 0L;
			int windowLength = 30000;
			int fixedLag = 1000;
			// slideBy is used as the tumbling window size in timeAccumulateStage, so the default
			// emits one batch per 10 seconds of event time.
			int slideBy = 10000;
			Map<String, Object> yhconfig = new HashMap<String, Object>();

			if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
				yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
			}

			// An empty value keeps the default. Numbers may come as "100" or as the "100.0" of a
			// JSON number; "abc" throws NumberFormatException.
			if (operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null
					&& !operatorConfig.get("windowLength").toString().isEmpty()) {
				// intValue truncates toward zero, so "2.9" gives 2 and "-0.5" gives 0.
				windowLength = Double.valueOf(operatorConfig.get("windowLength").toString()).intValue();
			}

			if (operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null
					&& !operatorConfig.get("slideBy").toString().isEmpty()) {
				slideBy = Double.valueOf(operatorConfig.get("slideBy").toString()).intValue();
			}

			if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null
					&& !operatorConfig.get("fixedLag").toString().isEmpty()) {
				// fixedLag has two roles: it is the allowed watermark lag in milliseconds in
				// timeAccumulateStage, and it is the divisor behind _freq below.
				fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).intValue();// 1000/fixedLag=freq
			}

			if (operatorConfig.containsKey("wellStartDateTime") && operatorConfig.get("wellStartDateTime") != null
					&& !operatorConfig.get("wellStartDateTime").toString().isEmpty()) {
				// Unlike the window settings this is parsed as a whole number only, so
				// "1512086400000.0" throws NumberFormatException; surrounding spaces are trimmed
				// first.
				wellSpudDateTime = Long.valueOf(operatorConfig.get("wellStartDateTime").toString().trim());
			}

			// validate the configuration; each call throws when a section is missing
			Map<String, String> inputChannels = parseInputChannels(operatorConfig);

			parseInputDataStreams(operatorConfig);

			// Only enabled entries among the ten names parseOutputDataStreams recognises survive;
			// their keys become the output stream list given to the accumulation processor.
			Map<String, Map<String, Object>> outputDataStreams = parseOutputDataStreams(operatorConfig);

			Map<String, Object> inputDataStreamsConfig = (Map<String, Object>) operatorConfig.get("dataStreams");
			Map<String, String> outputChannels = CommonUtils.parseDataStreams(inputDataStreamsConfig);
			// outputChannels is passed to both CombineAggregateOperation and
			// FilterAccumulator.initConfig below, so adding yhtime here makes both see it.
			if (!outputChannels.containsKey("yhtime")) {
				outputChannels.put("yhtime", "yhtime");
			}

			// aggregate operation
			new CombineAggregateOperation(inputDataStreamsConfig, outputChannels);

			// Floating-point division. For example, fixedLag 10 gives 100.0 and
			// fixedLag 3 gives about 333.33. A fixedLag of 0 gives infinity.
			double _freq = 1000.0 / fixedLag;

			// filter accumulator
			FilterAccumulator.initConfig(inputDataStreamsConfig, outputChannels);

			YhChannelConfig yhc = new YhChannelConfig();
			Pipeline pipeline = Pipeline.create();
			// Read like the sibling operators: CSVDataSourceConfig.filePath (one file), yhconfig
			// for the date pattern, job name <rigId|_RIG>_<assetId>_TimeAccumulate.
			Map<String, Object> CSVDataSourceConfig = operatorConfig.get("CSVDataSourceConfig") != null
					? (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig") : new HashMap<String, Object>();
			// With no rigId and assetId well_12 this gives _RIG_well_12_TimeAccumulate; the same
			// name goes on the JobConfiguration and on the Jet job.
			String jobName = (yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : "_RIG") + "_"
					+ (yhconfig.containsKey("assetId") ? yhconfig.get("assetId").toString() : "") + "_TimeAccumulate";
			JobConfiguration jobConfiguration = new JobConfiguration();
			jobConfiguration.getJobInfo().setJobName(jobName);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
			// csvJobInfo completes the job information from the CSV source config; the same
			// JobConfiguration instance then goes to the reader and to the websocket sink.
			DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
			// The CSV reader names each payload by its stream key, so AggregateP gets every key
			// mapped to itself.
			Map<String, String> streams = new HashMap<String, String>();
			inputChannels.values().forEach(key -> streams.put(key, key));
			// The reader receives inputChannels, which maps mnemonic to stream key, and a new
			// empty map of doubles.
			CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels, new HashMap<String, Double>(), jobConfiguration);
			// Each processor instance gets its own FileReader, created from its Processor.Context,
			// and each of them wraps the one csvDataReader built above.
			FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader);
			// fixedLag becomes the allowed lag and slideBy the window size; the processor gets the
			// spud time, the frequency, the stream map, the enabled output names and the shared
			// origDataStreamConfigs.
			StreamStage<Object> stage = timeAccumulateStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)), fixedLag, slideBy,
					BCSources._TimeAccumulateP(wellSpudDateTime, _freq, streams, new ArrayList<String>(outputDataStreams.keySet()), origDataStreamConfigs));
			// String.valueOf turns a missing sinkType into "null", which falls through to the noop
			// sink; the match ignores case, so "WebSocket" also selects the websocket sink.
			if ("websocket".equalsIgnoreCase(String.valueOf(operatorConfig.get("sinkType")))) {
				stage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputDataStreams, BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(), yhc))));
			} else {
				// Without a websocket sink the results are discarded, but the job still runs the
				// source and the accumulation.
				stage.writeTo(Sinks.noop());
			}
			// newJob returns once the job is submitted, so the constructor does not wait for the
			// CSV to be processed.
			instance.newJob(pipeline, new JobConfig().setName(jobName));
		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Joins the source to AggregateP: the payloads of each tumbling window of slideBy, grouped by
	 * timestamp in time order, as one TimestampedEntry. AggregateP adds the time since the sample
	 * before to its running totals, so every sample must reach it once and in order: the window
	 * does not slide, and windowLength has no part in it.
	 */
	public static StreamStage<Object> timeAccumulateStage(StreamSourceStage<Payload> source, long fixedLag, long slideBy, SupplierEx<Processor> aggregateP) {
		// fixedLag is the allowed lag in milliseconds: the watermark trails the highest timestamp
		// seen by that much, and Jet drops items that arrive behind the watermark. The TreeMap
		// keeps timestamps ascending, and payloads sharing a timestamp land in one list. Each
		// entry is stamped with the window end, so with slideBy 10000 the window covering 0 to
		// 9999 is stamped 10000.
		return source.withTimestamps(Payload::getTimestamp, fixedLag)
				.window(WindowDefinition.tumbling(slideBy))
				.aggregate(AggregateOperations.groupingBy(Payload::getTimestamp, TreeMap<Long, List<DataPayload>>::new,
						AggregateOperations.mapping((Payload payload) -> new DataPayload(payload.getTimestamp(), payload.getChannelId(),
								// AggregateP reads yhtime as a whole number of milliseconds
								"yhtime".equals(payload.getChannelId()) ? String.valueOf(payload.getTimestamp()) : payload.getValueString(),
								"A", "UNITLESS", 1.0, true, false), AggregateOperations.toList())))
				.map(window -> new TimestampedEntry<String, Map<Long, List<DataPayload>>>(window.end(), "ALL", window.result()))
				.<Object>customTransform("time-accumulate", aggregateP)
				.setLocalParallelism(1);
	}

	/**
	 * filter output streams and parse stream which is enabled
	 * 
	 * @param operatorConfig
	 * @return Map<String, Map<String, Object>>
	 */
	public static Map<String, Map<String, Object>> parseOutputDataStreams(Map<String, Object> operatorConfig) {
		Map<String, Map<String, Object>> _outputdatastreams;
		if (operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null
				&& (operatorConfig.get("outputDataStreams") instanceof Map)) {
			Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
			_outputdatastreams = new ConcurrentHashMap<String, Map<String, Object>>();
			for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
				// Only these ten names are accepted, matched exactly and case-sensitively on the
				// untrimmed key; other keys and non-map values are skipped without a message.
				if (((dataStream.getKey().equals("BC_Bit_Depth_Decrease_Accm_Time")
						|| dataStream.getKey().equals("BC_Bit_Depth_Increase_Accm_Time")
						|| dataStream.getKey().equals("BC_Rotary_Torque_Accm")
						|| dataStream.getKey().equals("BC_Pump_Pressure_Accm")
						|| dataStream.getKey().equals("BC_Pump1_On_Accm_Time")
						|| dataStream.getKey().equals("BC_Pump2_On_Accm_Time")
						|| dataStream.getKey().equals("BC_Pump1_Status")) || dataStream.getKey().equals("BC_Pump2_Status")
						|| dataStream.getKey().equals("BC_Timestamp")
						|| dataStream.getKey().equals("BC_Well_Drilling_Eff"))
						&& (dataStream.getValue() instanceof Map)) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					// status must read enable in any case after trimming, so "Enable" and " ENABLE
					// " pass; a missing or different status leaves the stream out.
					if (config.containsKey("status") && config.get("status") != null && "enable"
							.equalsIgnoreCase(String.valueOf(config.get("status")).trim())) {
						if (!_outputdatastreams.containsKey(dataStream.getKey().trim())) {
							_outputdatastreams.put(dataStream.getKey().trim(), config);
							// Once accepted, the config is also recorded in origDataStreamConfigs
							// under the same name, overwriting any entry a previous configuration
							// left there.
							origDataStreamConfigs.put(dataStream.getKey().trim(), config);
						}
					}
				}
			}
		} else {
			// A missing, null or non-map outputDataStreams section is fatal: it is logged, and the
			// RuntimeException stops the constructor before any pipeline is built.
			_log.error(
					"TimeAccumulateOperator -parseChannels() -Message: DutputDataStreams configuration not found within Time accumulate operator configuration.");
			throw new RuntimeException(
					"DutputDataStreams configuration not found within Time accumulate operator configuration.");
		}
		// May be empty when no recognised stream is enabled; that is not treated as an error here.
		return _outputdatastreams;
	}

	/**
	 * convert input datastreams to input channels
	 * 
	 * @param operatorConfig
	 * @return Map<String, String>
	 */
	public static Map<String, String> parseInputChannels(Map<String, Object> operatorConfig) {
		Map<String, String> _channels;
		if (operatorConfig.containsKey("dataStreams") && operatorConfig.get("dataStreams") != null
				&& (operatorConfig.get("dataStreams") instanceof Map)) {
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("dataStreams");
			_channels = new ConcurrentHashMap<String, String>();
			// The placeholder maps yhtime to itself until a configured yhtime stream with a
			// mnemonic replaces it.
			_channels.put("yhtime", "yhtime");
			for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
				// Seven stream keys are recognised and any other key is ignored, although
				// parseInputDataStreams accepts any key.
				if (((dataStream.getKey().equals("bitDepth") || dataStream.getKey().equals("holeDepth")
						|| dataStream.getKey().equals("rotaryTorque") || dataStream.getKey().equals("pumpPressure")
						|| dataStream.getKey().equals("pumpSpm1") || dataStream.getKey().equals("pumpSpm2"))
						|| dataStream.getKey().equals("yhtime")) && (dataStream.getValue() instanceof Map)) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					// The first stream seen with a given trimmed mnemonic wins, and the
					// configuration map's iteration order decides which stream is first. A null
					// mnemonic becomes the text "null".
					if (config.containsKey("mnemonic")
							&& !_channels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						// A configured yhtime stream replaces the placeholder, so time is read
						// under its own mnemonic: yhtime with mnemonic TIME yields TIME mapped to
						// yhtime and no yhtime key.
						if (dataStream.getKey().equals("yhtime")) {
							if (_channels.containsKey("yhtime")) {
								_channels.remove("yhtime");
							}
						}
						// The key is the trimmed mnemonic and the value the stream key as given;
						// the config is recorded under the trimmed stream key.
						_channels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						origDataStreamConfigs.put(dataStream.getKey().trim(), config);
					}
				}
			}

			// If nothing besides the placeholder was added, the result is emptied, so a
			// dataStreams map holding only unknown keys returns an empty map. A lone yhtime stream
			// under its own mnemonic is kept, since its key is the mnemonic.
			if (_channels.size() == 1) {
				if (_channels.containsKey("yhtime")) {
					_channels.remove("yhtime");
				}
			}

		} else {
			_log.error(
					"TimeAccumulateOperator -parseInputChannels() -Message: dataStreams configuration not found within Time accumulate operator configuration.");
			throw new RuntimeException(
					"dataStreams configuration not found within Time accumulate operator configuration.");
		}
		return _channels;
	}

	/**
	 * filter input datastreams (as input columns) from the operator configuration
	 * 
	 * @param operatorConfig
	 * @return Map<String, Map<String, Object>>
	 */
	public static Map<String, Map<String, Object>> parseInputDataStreams(Map<String, Object> operatorConfig) {

		Map<String, Object> channels;
		if (operatorConfig.containsKey("dataStreams") && operatorConfig.get("dataStreams") != null
				&& (operatorConfig.get("dataStreams") instanceof Map)) {
			channels = (Map<String, Object>) operatorConfig.get("dataStreams");
			Map<String, Map<String, Object>> _inputdatastreams = new ConcurrentHashMap<String, Map<String, Object>>();
			for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
				// Unlike parseInputChannels, this takes any map-valued stream with a mnemonic,
				// whatever its key.
				if ((dataStream.getValue() instanceof Map) && (dataStream.getValue() instanceof Map)) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					// The first stream with a given trimmed mnemonic wins; the result maps each
					// mnemonic to that stream's full config.
					if (config.containsKey("mnemonic")
							&& !_inputdatastreams.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						_inputdatastreams.put(String.valueOf(config.get("mnemonic")).trim(), config);
					}
				}
			}
			return _inputdatastreams;
		} else {
			// The section is checked as in parseInputChannels, so a missing or non-map dataStreams
			// is logged and thrown here too.
			_log.error("TimeAccumulateOperator -parseInputDataStreams() -Message: "
					+ "dataStreams".toUpperCase() + " configuration not found within time accumulate operator configuration.");
			throw new RuntimeException("dataStreams".toUpperCase()
					+ " configuration not found within time accumulate operator configuration.");
		}
	}

	/**
	 * Runs the operator on one embedded Jet member with six input streams, eight enabled outputs,
	 * fixedLag 10 (so _freq 100.0 and a 10 ms lag) and the default slideBy. Without a yhtime
	 * stream the placeholder stays, giving seven input channels. No sinkType or
	 * CSVDataSourceConfig is set, so results go to the noop sink and the reader gets an empty
	 * source config.
	 */
	public static void main(String[] args) throws Exception {

		Map<String, Object> dataStreams = new HashMap<>();

		Map<String, Object> rotaryTorque = new HashMap<>();
		rotaryTorque.put("mnemonic", "Top Drive Torque");
		rotaryTorque.put("threasholdValue", "100");
		dataStreams.put("rotaryTorque", rotaryTorque);

		Map<String, Object> holeDepth = new HashMap<>();
		holeDepth.put("mnemonic", "Hole Depth");
		dataStreams.put("holeDepth", holeDepth);

		Map<String, Object> bitDepth = new HashMap<>();
		bitDepth.put("mnemonic", "Bit Position");
		dataStreams.put("bitDepth", bitDepth);

		Map<String, Object> pump1 = new HashMap<>();
		pump1.put("mnemonic", "Strks - Pump 1");
		pump1.put("nullValues", "-999.25");
		dataStreams.put("pumpSpm1", pump1);

		Map<String, Object> pump2 = new HashMap<>();
		pump2.put("mnemonic", "Strks - Pump 2");
		pump2.put("nullValues", "-999.25");
		dataStreams.put("pumpSpm2", pump2);

		Map<String, Object> pumpPressure = new HashMap<>();
		pumpPressure.put("mnemonic", "Pump Pressure");
		pumpPressure.put("threasholdValue", "10");

		pumpPressure.put("nullValues", "-999.25");

		dataStreams.put("pumpPressure", pumpPressure);

		Map<String, Object> outputDataStreams = new HashMap<>();

		Map<String, Object> rotaryTorqueThreashold = new HashMap<>();
		rotaryTorqueThreashold.put("status", "Enable");
		outputDataStreams.put("BC_Rotary_Torque_Accm", rotaryTorqueThreashold);

		Map<String, Object> bitDepthDec = new HashMap<>();
		bitDepthDec.put("status", "Enable");
		outputDataStreams.put("BC_Bit_Depth_Increase_Accm_Time", bitDepthDec);

		Map<String, Object> bitDepthInc = new HashMap<>();
		bitDepthInc.put("status", "Enable");
		outputDataStreams.put("BC_Bit_Depth_Decrease_Accm_Time", bitDepthInc);

		Map<String, Object> bctimestamp = new HashMap<>();
		bctimestamp.put("status", "Enable");
		outputDataStreams.put("BC_Timestamp", bctimestamp);
		
		Map<String, Object> pump1acc = new HashMap<>();
		pump1acc.put("status", "Enable");
		outputDataStreams.put("BC_Pump1_On_Accm_Time", pump1acc);
		
		Map<String, Object> pump2acc = new HashMap<>();
		pump2acc.put("status", "Enable");
		outputDataStreams.put("BC_Pump2_On_Accm_Time", pump2acc);
		
		Map<String, Object> pumpPress = new HashMap<>();
		pumpPress.put("status", "Enable");
		outputDataStreams.put("BC_Pump_Pressure_Accm", pumpPress);

		Map<String, Object> bc_Well_Drilling_Eff = new HashMap<>();
		bc_Well_Drilling_Eff.put("status", "Enable");
		outputDataStreams.put("BC_Well_Drilling_Eff", bc_Well_Drilling_Eff);

		Map<String, Object> yhConfig = new HashMap<>();
		yhConfig.put("assetId", "well_12");
		yhConfig.put("subAssetId", "wellbore");
		yhConfig.put("yhHost", "localhost");
		yhConfig.put("yhPort", "8095");
		yhConfig.put("clientid", "YOUR_CLIENT_ID");
		yhConfig.put("apikey", "YOUR_API_KEY");
		yhConfig.put("deviceName", "BLUECARDINAL_TA");
		yhConfig.put("dataType", "RAW");
		yhConfig.put("dataFlowMode", "0");
		yhConfig.put("maxMessageSize", "1048576");
		yhConfig.put("timeout", "60000");
		yhConfig.put("secureConnection", "false");
		yhConfig.put("keystorepath", "");
		yhConfig.put("autoReconnect", "true");
		yhConfig.put("reconnectInterval", "60000");
		yhConfig.put("payloadType", "csvsparse");
		yhConfig.put("keepDataHistory", "false");

		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("yhconfig", yhConfig);
		operatorConfig.put("dataStreams", dataStreams);
		operatorConfig.put("outputDataStreams", outputDataStreams);
		operatorConfig.put("windowLength", "100");
		operatorConfig.put("fixedLag", "10");
		operatorConfig.put("wellStartDateTime", "1512086400000");

		JetConfig config = new JetConfig();
		Config jetconfig = new Config();
		// Multicast discovery is disabled, so this member forms a cluster of its own; one
		// cooperative thread runs all cooperative processors.
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		config.getInstanceConfig().setCooperativeThreadCount(1);
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);

		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
		new TimeAccumulateOperator(instance, operatorConfig);
	}

}
