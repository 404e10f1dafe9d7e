/*
 * Submits a Jet DAG that reads payloads from a map-based source, filters them and assigns
 * watermarks with fixedLag as the allowed lag. It then groups everything under one key into
 * tumbling windows of windowLength and sends each window's result to the websocket sink. The
 * window step uses _channelAggregateOperation, which keeps the newest payload per key and exports
 * the survivors keyed by name. The constructor parses the two timing settings, keeps only enabled
 * output streams and names the job information after the rig and asset. It then wires the five
 * vertices in a line and submits the DAG. main runs it with a sample configuration on one local
 * member.
 */
package com.garmenex.pr.operator;

import com.hazelcast.config.Config;
import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.Vertex;
import com.hazelcast.jet.impl.aggregate.AggregateOperation1Impl;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class YhSinkOperator implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(YhSinkOperator.class);

	/**
	 * fixedLag is captured by the combine step below. A value of 0 leaves the frequency unset.
	 */
	static AggregateOperation1<DataPayload, Map<String, DataPayload>,
	Map<String, DataPayload>> _channelAggregateOperation(int fixedLag) {
		// collect to map, keeping the latest payload per key; a window's result is its map
		return new AggregateOperation1Impl<DataPayload, Map<String, DataPayload>, Map<String, DataPayload>>(
				(SupplierEx<Map<String, DataPayload>> & Serializable) ConcurrentHashMap::new,
				(BiConsumerEx<Map<String, DataPayload>, DataPayload> & Serializable) (acc, cur) -> {
					// Accumulate replaces the stored payload only with a strictly newer ts: for a
					// key held at ts 100, another payload at 100 is dropped and one at 101
					// replaces it.
					String key = cur.getKey();
					long ts = cur.getTs();
					if (!acc.containsKey(key) || acc.containsKey(key) && acc.get(key).getTs() < ts) {
						acc.put(key, cur);
					}
				},
				(BiConsumerEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) (acc, cur) -> {
					// Combine merges a partial map by the same newest-wins rule.
					for (Map.Entry<String, DataPayload> e : (Set<Map.Entry<String, DataPayload>>) cur.entrySet()) {
						String key = e.getKey();
						DataPayload payload = e.getValue();
						// When fixedLag is non-zero, every incoming payload gets the frequency stamped
						// on it, including ones that lose the timestamp comparison. For example,
						// fixedLag 1000 gives 1.
						if (fixedLag != 0) {
							payload.setFreq(1000.0 / fixedLag);
						}
						if (!acc.containsKey(key) || acc.containsKey(key) && acc.get(key).getTs() < payload.getTs()) {
							acc.put(key, payload);
						}
					}
				},
				(BiConsumerEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) (acc, sub) -> {
					// Deduct drops every key present in the other map, whichever payload is newer.
					for (Map.Entry<String, DataPayload> e : (Set<Map.Entry<String, DataPayload>>) sub.entrySet()) {
						acc.remove(e.getKey());
					}
				},
				(FunctionEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) (acc) -> {
					// Export builds a new map keyed by getNm, so the accumulator itself is not
					// handed out. The null check also matters because ConcurrentHashMap rejects
					// null keys. Two keys whose payloads share a name leave only one, chosen by
					// iteration order.
					Map<String, DataPayload> outputDataStreams = new ConcurrentHashMap<String, DataPayload>();
					try {
						// Payloads without a name are skipped. If copying throws, the entries
						// copied so far are returned.
						if (acc.size() > 0) {
							for (DataPayload values : (Collection<DataPayload>) acc.values()) {
								if (values.getNm() != null) {
									outputDataStreams.put(values.getNm(), values);
								}
							}
						}
					} catch (Exception ex) {
					}
					return outputDataStreams;
				}, FunctionEx.identity());
	}

	public YhSinkOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		if (LicenseKeyValidator.validate()) {
			int windowLength = 10000;
			int fixedLag = 1000;

			if (operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null
					&& !operatorConfig.get("windowLength").toString().isEmpty()) {
				// Integer.valueOf takes whole numbers only, so a JSON-style "100.0" throws
				// NumberFormatException here, unlike in TimeAccumulateOperator.
				windowLength = Integer.valueOf(operatorConfig.get("windowLength").toString());
			}
			if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null
					&& !operatorConfig.get("fixedLag").toString().isEmpty()) {
				fixedLag = Integer.valueOf(operatorConfig.get("fixedLag").toString());
			}

			Map<String, Object> yhconfig = new HashMap<String, Object>();

			if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
				yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
			}

			// filter output datastreams
			Map<String, Map<String, Object>> outputDataStreams = parseOutputDataStreams(operatorConfig);

			// The sink's job information, named as MSEOperator names it: rig and job name from the yhconfig.
			JobConfiguration jobConfiguration = new JobConfiguration();
			// Without rigId both the rig and the job name use _RIG: assetId YH-HB gives
			// _RIG_YH-HB_YhSink.
			String preFix = yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : "_RIG";
			jobConfiguration.getJobInfo().setJobName(preFix + "_" + (yhconfig.containsKey("assetId") ? yhconfig.get("assetId").toString() : "") + "_YhSink");
			jobConfiguration.getJobInfo().setRigId(preFix);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

			DAG dag = new DAG();
			// Window size and slide both equal windowLength, so each payload falls in exactly one
			// window; the default gives one result per 10 seconds of event time.
			SlidingWindowPolicy windowPolicy = SlidingWindowPolicy.tumblingWinPolicy(windowLength);
			// aggregate operation 'combine all'
			AggregateOperation1 aggrOper=  _channelAggregateOperation(fixedLag);
			// Every vertex runs one instance per member, so payloads pass through a single chain
			// on each member.
			Vertex map = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
            Vertex filter = dag.newVertex("filterChannels", BCSources._FilterEnableDataPushPayload()).localParallelism(1);
			Vertex watermarks = dag.newVertex("watermarks", BCSources._PayloadWatermarksP(fixedLag)).localParallelism(1);
			// The key function maps every payload to ALL, so each window yields a single map
			// across all channels.
			Vertex window = dag.newVertex("window", BCSources._PayloadWindowP(p -> "ALL", windowPolicy, aggrOper))
					.localParallelism(1);
			Vertex yhSink = dag.newVertex("yhSink", BCSinks._YhWSocketSinkP(yhconfig, outputDataStreams,
					BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(), new YhChannelConfig()))
					.localParallelism(1);
			// The isolated edge ties each source instance to one filter instance; the other edges
			// use the default local round-robin routing.
			dag.edge(Edge.between(map, filter).isolated()).edge(Edge.between(filter, watermarks))
					.edge(Edge.between(watermarks, window)).edge(Edge.between(window, yhSink));
			// Submitted without a JobConfig, so the Jet job itself gets no name; the name set
			// above lives only in the JobConfiguration passed to the sink.
			instance.newJob(dag);
		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}

	}

	/**
	 * Keeps each map-valued entry whose status reads enable in any case after trimming, keyed by
	 * the trimmed name; unlike the time-accumulate version, any stream name is accepted. A
	 * missing, null or non-map section is logged and thrown.
	 */
	public static Map<String, Map<String, Object>> parseOutputDataStreams(Map<String, Object> operatorConfig) {
		Map<String, Map<String, Object>> _outputdatastreams;
		if (operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null
				&& (operatorConfig.get("outputDataStreams") instanceof Map)) {
			Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
			_outputdatastreams = new ConcurrentHashMap<String, Map<String, Object>>();
			for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
				if (dataStream.getValue() instanceof Map) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					if (config.containsKey("status") && config.get("status") != null && "enable"
							.equalsIgnoreCase(String.valueOf(config.get("status")).trim())) {
						if (!_outputdatastreams.containsKey(dataStream.getKey().trim()))
							_outputdatastreams.put(dataStream.getKey().trim(), config);
					}
				}
			}
		} else {
			_log.error("YhSinkOperator -parseOutputDataStreams() -Message: "
					+ "outputDataStreams".toUpperCase() + " configuration not found within YhSink operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()
					+ " configuration not found within YhSink operator configuration.");
		}
		return _outputdatastreams;
	}

	/**
	 * Sample run on one local member with remote cache settings and a single enabled output
	 * stream, BC_Circulate. No windowLength or fixedLag is set, so the defaults 10000 and 1000
	 * apply.
	 */
	public static void main(String[] args) throws Exception{

		Map<String, Object> yhConfig = new HashMap<>();
		yhConfig.put("assetId", "YH-HB");
		yhConfig.put("subAssetId", "");
		yhConfig.put("yhHost", "127.0.0.1");
		yhConfig.put("yhPort", "8095");
		yhConfig.put("clientid", "YOUR_CLIENT_ID");
		yhConfig.put("apikey", "YOUR_API_KEY");
		yhConfig.put("deviceName", "3PS_VALIDATE107");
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
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("groupPassword", "");

		operatorConfig.put("sourcename", "process-data");
		operatorConfig.put("remoteCacheEnable", "true");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");

		operatorConfig.put("yhconfig", yhConfig);
		operatorConfig.put("outputDataStreams", Map.of("BC_Circulate", Map.of("status", "Enable")));

		JetConfig config = new JetConfig();
		Config jetconfig     = new Config();
	    jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
	    config.setHazelcastConfig(jetconfig);
	    config.getInstanceConfig().setCooperativeThreadCount(1);
	    // With multicast disabled this member does not look for others and runs the job alone.
	    config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
	    
	   JetInstance instance = Jet.newJetInstance(config);
	    for (int i = 0; i < 0; i++) {
	        Jet.newJetInstance();
	    }
		new YhSinkOperator(instance,operatorConfig);
	}

}
