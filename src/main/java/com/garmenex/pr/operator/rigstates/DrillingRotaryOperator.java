/*
 * Submits a four-stage Hazelcast Jet job for rotary drilling detection, but only when
 * LicenseKeyValidator.validate() returns true. Source records are narrowed by a channel filter
 * built from getChannels(), passed to the drilling-rotary detector, and written out by a sink that
 * converts each map to DataPayload. The source and sink factories both receive the full
 * operatorConfig map, while this class reads only emitDecisions and datapushEnable from it. main
 * starts a single local Jet member with sample settings and constructs the operator once.
 */
package com.garmenex.pr.operator.rigstates;

import com.hazelcast.config.Config;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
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
import java.util.Vector;

public class DrillingRotaryOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(DrillingRotaryOperator.class);

	/**
	 * Constructing the object is what submits the job; if the license check fails, only a stderr
	 * message is written and no exception is thrown.
	 */
	public DrillingRotaryOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		if (LicenseKeyValidator.validate()) {
			// Default set
			boolean emitDecisions = false;
			boolean datapushEnable = true;
			// Configuration set
			if ((operatorConfig.containsKey("emitDecisions")) && (operatorConfig.get("emitDecisions") != null)
					&& (operatorConfig.get("emitDecisions").toString().isEmpty() == false)) {
				// Overrides the default only for a present, non-null, non-empty value;
				// Boolean.valueOf makes "True" true and any other text, such as "on", false.
				emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
			}
			if ((operatorConfig.containsKey("datapushEnable")) && (operatorConfig.get("datapushEnable") != null)
					&& (operatorConfig.get("datapushEnable").toString().isEmpty() == false)) {
				// Same parsing as emitDecisions, but with true as the fallback when the key is
				// missing.
				datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
			}
			List<String> channels = getChannels();
			DAG dag = new DAG();

			// Vertex creation order is irrelevant; the edges below fix the flow, and parallelism 1
			// gives one processor per member.
			Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels))
					.localParallelism(1);
			Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig))
					.localParallelism(1);
			FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = e -> DataPayload.parse(e);
			// Four input names, the output name and the two flags are passed positionally to the
			// detector factory.
			Vertex drillingRotaryDetector = dag
					.newVertex("drillingRotaryDetector",
							BCSources._DrillingRotaryP("BC_PumpOn", "BC_RotaryRpm", "BC_BitDepthIncreasing",
									"BC_HoleDepthIncreasing", "BC_RotaryDrilling", emitDecisions, datapushEnable))
					.localParallelism(1);
			Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF))
					.localParallelism(1);

			// The isolated first edge pairs each source processor with exactly one filter
			// processor on the same member, keeping the records in source order.
			dag.edge(Edge.between(mapSource, filterChannels).isolated())
					.edge(Edge.between(filterChannels, drillingRotaryDetector))
					.edge(Edge.between(drillingRotaryDetector, mapSink));
			// The returned Job handle is dropped, so the job runs on without being awaited.
			instance.newJob(dag);
		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	// Channels required
	private static List<String> getChannels() {
		// A new list on every call lets a caller modify its copy freely.
		List<String> channels = new Vector<String>();
		channels.add("totalFlowIn");
		channels.add("totalSPM");
		channels.add("pumpSpm1");
		channels.add("pumpSpm2");
		channels.add("pumpSpm3");
		channels.add("rotaryRPM");
		channels.add("bitDepth");
		channels.add("holeDepth");
		return channels;
	}

	public static void main(String[] args) throws Exception {
		// Sample settings for a local run; the map is handed unchanged to the source and sink
		// factories.
		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("groupPassword", "");
		operatorConfig.put("sourcename", "raw-data");
		operatorConfig.put("sinkname", "process-data");
		operatorConfig.put("remoteCacheEnable", "true");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");
		operatorConfig.put("emitDecisions", "false");
		operatorConfig.put("datapushEnable", "false");

		JetConfig config = new JetConfig();
		Config jetconfig = new Config();
		/* Change the Hazelcast Auto discovery port */
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		// A single cooperative thread serves all cooperative processors on this member.
		config.getInstanceConfig().setCooperativeThreadCount(1);

		/* Disable Auto Discovery using Multicast */
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		// Starts an embedded member in this JVM to host the job.
		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
		// The operator object is not kept; the job keeps running on the member.
		new DrillingRotaryOperator(instance, operatorConfig);
	}

}
