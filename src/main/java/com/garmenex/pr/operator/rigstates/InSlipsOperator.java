/*
 * Builds and submits a four-stage Hazelcast Jet job for in-slips detection, provided
 * LicenseKeyValidator.validate() returns true. Records flow from the map source through a filter
 * restricted to the four channels from getChannels(), then to the in-slips detector, and finally
 * to a sink that turns each map into a DataPayload. The same operatorConfig map configures the
 * source and sink, and only emitDecisions and datapushEnable are read here. main starts one local
 * Jet member with sample settings and runs the constructor.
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

public class InSlipsOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(InSlipsOperator.class);

	/**
	 * The job is submitted during construction; a failed license check only prints to stderr, so
	 * the object is created either way.
	 */
	public InSlipsOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		if (LicenseKeyValidator.validate()) {
			// Default set
			boolean emitDecisions = false;
			boolean datapushEnable = true;
			// Configuration set
			if ((operatorConfig.containsKey("emitDecisions")) && (operatorConfig.get("emitDecisions") != null)
					&& (operatorConfig.get("emitDecisions").toString().isEmpty() == false)) {
				// Only a present, non-null, non-empty value replaces the default; Boolean.valueOf
				// returns true just for "true" in any case, so "y" gives false.
				emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
			}
			if ((operatorConfig.containsKey("datapushEnable")) && (operatorConfig.get("datapushEnable") != null)
					&& (operatorConfig.get("datapushEnable").toString().isEmpty() == false)) {
				// Same rule, with true kept when the key is absent or blank.
				datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
			}
			List<String> channels = getChannels();
			DAG dag = new DAG();

			Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels))
					.localParallelism(1);
			Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig))
					.localParallelism(1);
			FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = e -> DataPayload.parse(e);
			// Unlike the other detectors built with these factories, this one gets no pump-on
			// input name; the four inputs, the output name and the flags are passed positionally.
			Vertex inSlipsDetector = dag.newVertex("inSlipsDetector", BCSources._InSlipsP("BC_RotaryRpm",
					"BC_BitDepthIncreasing", "BC_OffBottom", "BC_HookLoadStationary", "BC_Inslips", emitDecisions, datapushEnable))
					.localParallelism(1);
			Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF))
					.localParallelism(1);

			// The isolated edge gives each source processor exactly one filter processor on the
			// same member, keeping order; every stage runs at parallelism 1.
			dag.edge(Edge.between(mapSource, filterChannels).isolated())
			.edge(Edge.between(filterChannels, inSlipsDetector))
			.edge(Edge.between(inSlipsDetector, mapSink));
			// The Job handle is discarded, so nothing here waits on the job.
			instance.newJob(dag);
		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	// Channels required
	private static List<String> getChannels() {
		// A fresh four-entry list per call; it has no pump channels, matching the detector's
		// inputs.
		List<String> channels = new Vector<String>();
		channels.add("rotaryRPM");
		channels.add("bitDepth");
		channels.add("holeDepth");
		channels.add("hookLoad");
		return channels;
	}

	public static void main(String[] args) throws Exception {
		// Sample settings for a local run, passed whole to the source and sink factories.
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
		// All cooperative processors on this member share one thread.
		config.getInstanceConfig().setCooperativeThreadCount(1);

		/* Disable Auto Discovery using Multicast */
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		// Starts an embedded member in this JVM to run the job.
		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
		// The instance is not kept; the job keeps running on the member.
		new InSlipsOperator(instance, operatorConfig);
	}

}
