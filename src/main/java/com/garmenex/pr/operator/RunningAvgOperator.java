/*
 * Builds and submits a Hazelcast Jet core DAG that computes a running average of payload values
 * over sliding event-time windows, one result per key and window. Work starts only if license
 * validation passes. The constructor reads the window length, slide step and allowed lag from the
 * config map, falling back to 100, 10 and 10. It requires at least one channel from parseChannels
 * and then wires five vertices into a chain: map source, channel filter, watermark insertion,
 * windowed averaging and map sink. main starts a local Jet member and submits the job with a
 * sample configuration.
 */
package com.garmenex.pr.operator;

import com.hazelcast.config.Config;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.accumulator.LongDoubleAccumulator;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.Vertex;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

public class RunningAvgOperator implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger _log = Logger.getLogger(RunningAvgOperator.class);


	public RunningAvgOperator(JetInstance instance,Map<String,Object> operatorConfig) {
		if(LicenseKeyValidator.validate()){
			boolean emitDecisions=false;
			boolean datapushEnable=true; 
			//DAG Configuration
			int windowLength=100;
			int slideBy=10;
			int fixedLag=10; 

			// A setting counts only when it is present, non-null and non-blank as a string. Its
			// text must be a plain integer: Integer.valueOf("10000") gives 10000, while "10000.0"
			// throws NumberFormatException and no job is submitted.
			if(operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength")!=null && !operatorConfig.get("windowLength").toString().isEmpty()){
				windowLength=Integer.valueOf(operatorConfig.get("windowLength").toString());
			}
			if(operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy")!=null && !operatorConfig.get("slideBy").toString().isEmpty()){
				slideBy=Integer.valueOf(operatorConfig.get("slideBy").toString());
			}
			if(operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag")!=null && !operatorConfig.get("fixedLag").toString().isEmpty()){
				fixedLag=Integer.valueOf(operatorConfig.get("fixedLag").toString());
			}

			// This runs before the DAG exists, so a missing or all-blank channel list throws out
			// of the constructor and nothing reaches the cluster.
			List<String> channels=parseChannels(operatorConfig);

			DAG dag = new DAG(); 
			
			// Jet requires windowLength to be a multiple of slideBy. With 10000 and 1000, each
			// event falls into 10 overlapping windows. The averaging operation below converts each
			// payload's value with Double.valueOf and keeps a count and a sum per window.
			SlidingWindowPolicy slidingWinPolicy = SlidingWindowPolicy.slidingWinPolicy(windowLength, slideBy);
			//Aggregate Operation
			AggregateOperation1<? super  DataPayload, LongDoubleAccumulator, ?> OPERATION =
					AggregateOperations.averagingDouble((ToDoubleFunctionEx<Object> & Serializable)payload -> Double.valueOf(((DataPayload) payload).getValue()));
			Vertex streamMap = dag.newVertex( "stream-map", BCSources._JetMapSourceP(operatorConfig) )
					.localParallelism(1);
			Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
			// Watermarks trail the highest timestamp seen by fixedLag. Events older than that may
			// be dropped as late by the windowing vertex.
			Vertex watermarks = dag.newVertex("watermarks", BCSources._PayloadWatermarksP(fixedLag)).localParallelism(1);
			// One running average per channel and window, written to the sink map under the channel
			// name.
			Vertex runningAvg = dag.newVertex("runningAvg", BCSources._PayloadWindowP(DataPayload::getKey,
					slidingWinPolicy, OPERATION)).localParallelism(1);
			Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, DataPayload::fromTimestampedEntry))
					.localParallelism(1);
			// The isolated edge pins each source processor to one filter processor. The remaining
			// edges run in a fixed order: filter, watermarks, window, sink. Windowing needs
			// watermarks upstream of it to close any window.
			dag.edge(Edge.between(streamMap, filterChannels).isolated()).edge(Edge.between(filterChannels, watermarks))
					.edge(Edge.between(watermarks, runningAvg)).edge(Edge.between(runningAvg, mapSink));
			// newJob submits asynchronously, so the constructor returns while the job runs on the
			// cluster.
			instance.newJob(dag);

		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}
	
	/**
	 * Only the values of the "channels" map are used; its keys are ignored. Values are trimmed,
	 * and null or blank ones are skipped. Duplicates are kept, since a Vector allows them. For
	 * example {a:" X ", b:"", c:null} yields ["X"]. The method throws if "channels" is absent, is
	 * not a Map, or leaves no value after skipping.
	 */
	public static List<String> parseChannels(Map<String, Object> operatorConfig) {

		if(operatorConfig.containsKey("channels") && operatorConfig.get("channels")!=null && operatorConfig.get("channels") instanceof Map) {
			
			Map<String, Object> channelMapping = (Map<String, Object>) operatorConfig.get("channels");
			
			List<String> channels = new Vector<>();
			for(Entry<String, Object> channel : channelMapping.entrySet()) {
				if(channel.getValue()==null||channel.getValue().toString().trim().isEmpty()) {
					// skip
				} else {
					channels.add(channel.getValue().toString().trim());
				}
			}
			
			if(channels.isEmpty()) {
				_log.error("RunningAvgOperator -parseChannels() -Message: No valid channels available within RunningAvg operator configuration.");
				throw new RuntimeException("No valid channels available within RunningAvg operator configuration.");
			} else {
				return channels;
			}
			
		} else {
			_log.error("RunningAvgOperator -parseChannels() -Message: Channels configuration not found within RunningAvg operator configuration.");
			throw new RuntimeException("Channels configuration not found within RunningAvg operator configuration.");
		}
	}

	/**
	 * Starts one local Jet member with multicast join disabled and a single cooperative thread,
	 * then submits the operator against it.
	 */
	public static void main(String[] args) throws Exception {
		Map<String,Object> channels=new HashMap<>();
		channels.put("ROP", "01_Global.Pason_Surface.ROP");
		channels.put("ROTATIONAL_VELOCITYRPM", "01_Global.NOV_StringSense.ROTATIONAL_VELOCITY(RPM)");
		channels.put("bitWeight", "01_Global.Pason_Surface.bitWeight");
		channels.put("rotaryTorque", "01_Global.Pason_Surface.rotaryTorque");

		Map<String,Object> operatorConfig=new HashMap<>();
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("groupPassword", "");
		operatorConfig.put("sourcename", "raw-data");
		operatorConfig.put("sinkname", "process-data");
		operatorConfig.put("remoteCacheEnable", "true");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");
		operatorConfig.put("windowLength", "10000");
		operatorConfig.put("slideBy", "1000");
		operatorConfig.put("fixedLag", "1000");
		operatorConfig.put("emitDecisions", "false");
		operatorConfig.put("channels",channels);
		JetConfig config = new JetConfig();
        Config jetconfig = new Config();
        jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		config.getInstanceConfig().setCooperativeThreadCount(1);
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}	
		RunningAvgOperator operator=new RunningAvgOperator(instance, operatorConfig);
	}

}
