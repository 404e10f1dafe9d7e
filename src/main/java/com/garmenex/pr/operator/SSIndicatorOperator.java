/*
 * Builds and submits a Hazelcast Jet pipeline job. The job reads channel payloads through a CSV
 * batch reader and computes, per channel, the average, maximum and minimum of each sliding window.
 * It regroups those per slide step and passes them to a custom processor. It then writes results
 * to a websocket sink or discards them. The constructor reads window settings, derives a job name
 * from yhconfig and parses channel and stream maps from the config. It submits the job only when
 * no job of that name exists. parseInputChannels and parseOutputChannels fill the static
 * origDataStreamConfigs map, which the custom processor supplier receives, so both must run before
 * the stage is built.
 */
package com.garmenex.pr.operator;

import com.hazelcast.function.ComparatorEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedSSChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class SSIndicatorOperator implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The map is static, so entries from every instance in the JVM pile up here under the trimmed
	 * stream key. A later parse with the same key replaces the earlier config.
	 */
	private static Map<String, Map<String, Object>> origDataStreamConfigs = new ConcurrentHashMap<>();
	
	/**
	 * One JobConfiguration per operator instance. It holds the status and job name set below and
	 * is shared by the CSV reader, the custom processor and the websocket sink.
	 */
	private JobConfiguration jobConfiguration = new JobConfiguration();
	private String rootDir = "";
	private static final Logger _log = Logger.getLogger(SSIndicatorOperator.class);
	
	public SSIndicatorOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		if(LicenseKeyValidator.validate()){
			jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
			//DAG Configuration
			int windowLength=10000;
			int fixedLag=1000; 
			int slideBy=1000;
			String operatorName="";
			Map<String, Object> yhconfig = new HashMap <String, Object>();
			
			if(operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName")!=null && !operatorConfig.get("operatorName").toString().isEmpty()){
				operatorName=operatorConfig.get("operatorName").toString();
			}
			// The cast is unchecked; a non-Map value fails with ClassCastException at the first
			// use as a Map.
			if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") !=null){
				yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
			}
			// These values are parsed as doubles and truncated, so "10000.0" gives 10000 and
			// "1500.9" gives 1500. This differs from the plain integer parsing used by
			// RunningAvgOperator.
			if(operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength")!=null && !operatorConfig.get("windowLength").toString().isEmpty()){
				windowLength=Double.valueOf(operatorConfig.get("windowLength").toString()).intValue();
			}
			if(operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag")!=null && !operatorConfig.get("fixedLag").toString().isEmpty()){
				fixedLag=Double.valueOf(operatorConfig.get("fixedLag").toString()).intValue();
			}
			if(operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy")!=null && !operatorConfig.get("slideBy").toString().isEmpty()){
				slideBy=Double.valueOf(operatorConfig.get("slideBy").toString()).intValue();
			}
			String rigId= "_RIG";
			// The job name is built from rigId and assetId. With rigId "R1" and assetId "A7" it
			// becomes "R1_A7_SSIndicator". With neither key present it becomes
			// "_RIG__SSIndicator". The name is also the duplicate-job check key further down.
			String preFix = (yhconfig.get("rigId") !=null)? yhconfig.get("rigId").toString(): rigId;
			String assetId = "";
			if(yhconfig.containsKey("assetId")){
				assetId = yhconfig.get("assetId").toString();
			}
			String jobName=preFix+"_"+assetId+"_SSIndicator";
			
			jobConfiguration.getJobInfo().setJobName(jobName);
			// These parses must precede the _SSIndicatorP call, because the two channel parses
			// populate origDataStreamConfigs, which that supplier receives.
			Map<String, String> inputChannels = SSIndicatorOperator.parseInputChannels(operatorConfig);
			Map<String, String> outputChannels = SSIndicatorOperator.parseOutputChannels(operatorConfig);
			Map<String, Map<String, Object>> inputStreamconfig = SSIndicatorOperator.parseInputDataStreams(operatorConfig);
		    Map<String, Map<String, Object>> outputStreamconfig = SSIndicatorOperator.parseOutputDataStreams(operatorConfig);
			
			Pipeline pipeline = Pipeline.create();
			YhChannelConfig realTimeChannels = new YhChannelConfig();
			// Read like the sibling operators: CSVDataSourceConfig.filePath (one file), yhconfig for
			// the date pattern. SSIndicatorP finds its two streams by stream key in
			// origDataStreamConfigs.
			Map<String, Object> CSVDataSourceConfig = operatorConfig.get("CSVDataSourceConfig") != null
					? (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig") : new HashMap<String, Object>();
			DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
			CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels, new HashMap<String, Double>(), jobConfiguration);
			// Each processor context gets its own FileReader, but all of them wrap the single
			// csvDataReader built above.
			FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader);
			StreamStage<Object> stage = ssIndicatorStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)), windowLength, slideBy, fixedLag,
					inputChannels, BCSources._SSIndicatorP(operatorConfig, inputChannels, origDataStreamConfigs, jobConfiguration));
			// String.valueOf turns a missing sinkType into "null", so only an explicit "websocket"
			// (any case) reaches the websocket sink. Every other value discards the output.
			if ("websocket".equalsIgnoreCase(String.valueOf(operatorConfig.get("sinkType")))) {
				stage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputStreamconfig, BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(), realTimeChannels))));
			} else {
				stage.writeTo(Sinks.noop());
			}
			// The check is by job name, so two configs with the same rigId and assetId cannot both
			// run. The second is only logged.
			if(!jobConfiguration.isJobExist(jobName)) {
				JobConfig jobconfig = new JobConfig().setName(jobName);
				Job job = Main.JET_CONTAINER.newJob(pipeline,jobconfig);
			}else {
				_log.info("Job already exist with this name :"+jobName);
			}

		} else {

			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}
	
	/**
	 * The DysfunctionOperator shape: per channel, the average, maximum and minimum payload of each
	 * sliding window, regrouped every slideBy into one map of mnemonic to AggregatedSSChannel,
	 * since SSIndicatorP tells the channels apart by mnemonic while the sources name payloads by
	 * stream key (inputChannels maps mnemonic to stream key).
	 */
	public static StreamStage<Object> ssIndicatorStage(StreamSourceStage<Payload> source, long windowLength, long slideBy, long fixedLag,
			Map<String, String> inputChannels, SupplierEx<Processor> ssIndicatorP) {
		// Inverts inputChannels to map stream key to mnemonic, because windows are keyed by
		// channel id while the processor expects mnemonics. If two mnemonics share one stream key,
		// the one visited last wins. A key with no mnemonic yields a null channel in
		// AggregatedSSChannel.
		Map<String, String> mnemonics = new HashMap<>();
		inputChannels.forEach((mnemonic, key) -> mnemonics.put(key, mnemonic));
		// Worked example with windowLength 10000 and slideBy 1000. Each payload joins 10 sliding
		// windows of its channel. Each closed window becomes one AggregatedSSChannel holding the
		// window start, average, max and min. A 1000-wide tumbling window then collects every
		// channel's window results emitted in that step into a map of mnemonic to set of
		// instances. The custom processor then sees one such map per step.
		return source.withTimestamps(Payload::getTimestamp, fixedLag)
				.groupingKey(Payload::getChannelId)
				.window(WindowDefinition.sliding(windowLength, slideBy))
				.aggregate(AggregateOperations.allOf(AggregateOperations.averagingDouble(Payload::getValue),
						AggregateOperations.maxBy(ComparatorEx.comparingDouble(Payload::getValue)),
						AggregateOperations.minBy(ComparatorEx.comparingDouble(Payload::getValue))))
				.map(window -> new AggregatedSSChannel(window.start(), mnemonics.get(window.getKey()), window.getValue().f0(),
						window.getValue().f1(), window.getValue().f2()))
				.window(WindowDefinition.tumbling(slideBy))
				.aggregate(AggregateOperations.groupingBy(AggregatedSSChannel::getChannel,
						AggregateOperations.mapping(AggregatedSSChannel::getInstance, AggregateOperations.toSet())))
				.<Object>customTransform("ss-indicator", ssIndicatorP)
				.setLocalParallelism(1);
	}

	/**
	 * Returns a map of trimmed mnemonic to stream key, seeded with a "yhtime" placeholder. Stream
	 * values that are not Maps or lack "mnemonic" are skipped, and the first stream with a given
	 * mnemonic wins in the source map's iteration order. A stream keyed "yhtime" replaces the
	 * placeholder, while a stream whose mnemonic is "yhtime" under another key is skipped. If only
	 * the placeholder remains, it is removed and an empty map is returned rather than an
	 * exception. Each accepted stream's config is also stored in origDataStreamConfigs.
	 */
	public static Map<String, String> parseInputChannels(Map<String, Object> operatorConfig) {

		if(operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams")!=null && operatorConfig.get("inputDataStreams") instanceof Map) {
			
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
			
			Map<String,String> inputChannels = new ConcurrentHashMap<>();
			inputChannels.put("yhtime","yhtime");
			for(Entry<String, Object> dataStream : channels.entrySet()) {
				
				if(dataStream.getValue() instanceof Map){
					Map<String, Object> config =(Map<String, Object>)dataStream.getValue();
					if(config.containsKey("mnemonic") && !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						if(dataStream.getKey().equals("yhtime") && inputChannels.containsKey("yhtime"))
							inputChannels.remove("yhtime");
						inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						origDataStreamConfigs.put(dataStream.getKey().trim(), config);	
					}
				}
				
			}
			if(inputChannels.size() == 1 && inputChannels.containsKey("yhtime"))
				inputChannels.remove("yhtime");
			return inputChannels;

		} else{
			_log.error("DataQualityOperator -parseInputChannels() -Message: "+"inputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
		}
	}
	/**
	 * Applies the same rules as parseInputChannels to "outputDataStreams". Since it runs after
	 * that method in the constructor, an output stream with the same trimmed key replaces the
	 * input stream's entry in origDataStreamConfigs.
	 */
	public static Map<String, String> parseOutputChannels(Map<String, Object> operatorConfig) {

		if(operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams")!=null && operatorConfig.get("outputDataStreams") instanceof Map) {
			
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("outputDataStreams");
			
			Map<String,String> outputChannels = new ConcurrentHashMap<>();
			outputChannels.put("yhtime","yhtime");
			for(Entry<String, Object> dataStream : channels.entrySet()) {
				
				if(dataStream.getValue() instanceof Map){
					Map<String, Object> config =(Map<String, Object>)dataStream.getValue();
					if(config.containsKey("mnemonic") && !outputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						if(dataStream.getKey().equals("yhtime") && outputChannels.containsKey("yhtime"))
							outputChannels.remove("yhtime");
						outputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						origDataStreamConfigs.put(dataStream.getKey().trim(), config);
					}
				}
				
			}
			if(outputChannels.size() == 1 && outputChannels.containsKey("yhtime"))
				outputChannels.remove("yhtime");
			return outputChannels;

		} else{
			_log.error("DataQualityOperator -parseOutputChannels() -Message: "+"outputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
		}
	}
	
	/**
	 * Returns a map of trimmed mnemonic to that stream's full config, where the first stream per
	 * mnemonic wins. There is no "yhtime" placeholder, and an empty result is returned as is. Only
	 * a missing or non-Map "inputDataStreams" throws.
	 */
	public static Map<String, Map<String, Object>> parseInputDataStreams(Map<String, Object> operatorConfig) {

		if(operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams")!=null && operatorConfig.get("inputDataStreams") instanceof Map) {
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
			Map<String,Map<String, Object>> outputStreams = new ConcurrentHashMap<>();
			for(Entry<String, Object> dataStream : channels.entrySet()) {

				if(dataStream.getValue() instanceof Map && dataStream.getValue() instanceof Map){
					Map<String, Object> config =(Map<String, Object>)dataStream.getValue();
					if(config.containsKey("mnemonic") && !outputStreams.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						outputStreams.put(String.valueOf(config.get("mnemonic")).trim(), config);
					}
				}
				
			}
			return outputStreams;

		} else{
			_log.error("DataQualityOperator -parseInputDataStreams() -Message: "+"inputDataStreams".toUpperCase()+" configuration not found within data quality operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()+" configuration not found within data quality operator configuration.");
		}
	}
	
	/**
	 * Returns a map of trimmed stream key to config, keeping only streams whose "status" trims to
	 * "enable" in any case. For example {s1:{status:" ENABLE "}, s2:{status:"off"}} yields only
	 * s1. This is the stream map passed to the websocket sink.
	 */
	public static Map<String, Map<String,Object>> parseOutputDataStreams(Map<String, Object> operatorConfig) {

		if(operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams")!=null && operatorConfig.get("outputDataStreams") instanceof Map) {
			Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
			Map<String,Map<String, Object>> outputStreams = new ConcurrentHashMap<>();
			for(Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
				if(dataStream.getValue() instanceof Map){
					Map<String, Object> config =(Map<String, Object>)dataStream.getValue();
					if (config.containsKey("status") && config.get("status") != null && "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())) {
						if (!outputStreams.containsKey(dataStream.getKey().trim())) {
							outputStreams.put(dataStream.getKey().trim(), config);
						}
					}
					
				}
				
			}
			return outputStreams;

		} else{
			_log.error("DataQualityOperator -parseOutputDataStreams() -Message: "+"outputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()+" configuration not found within DataQuality Operator configuration.");
		}
	}

}
