/*
 * Builds and submits a four-stage Hazelcast Jet job for circulation detection, provided
 * LicenseKeyValidator.validate() returns true. Data flows from the map source through a filter
 * limited to the ten channels from getChannels(), into the circulate detector, and out through a
 * sink that turns each map into a DataPayload. operatorConfig is shared by the source and sink
 * factories, and only its emitDecisions and datapushEnable keys are read here. parseChannels is a
 * separate static check that an app configuration maps every one of those same ten channels,
 * failing with a RuntimeException otherwise.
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

public class CirculateOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(CirculateOperator.class);

	/**
	 * The job is submitted inside the constructor; when the license check fails, no job is
	 * submitted and the constructor returns normally after writing to stderr.
	 */
	public CirculateOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		if (LicenseKeyValidator.validate()) {
			// Default set
			boolean emitDecisions = false;
			boolean datapushEnable = true;
			// Configuration set
			if ((operatorConfig.containsKey("emitDecisions")) && (operatorConfig.get("emitDecisions") != null)
					&& (operatorConfig.get("emitDecisions").toString().isEmpty() == false)) {
				// Only a present, non-null, non-empty value overrides the default; Boolean.valueOf
				// then returns true just for "true" ignoring case, so "false", "no" or "1" all
				// give false.
				emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
			}
			if ((operatorConfig.containsKey("datapushEnable")) && (operatorConfig.get("datapushEnable") != null)
					&& (operatorConfig.get("datapushEnable").toString().isEmpty() == false)) {
				// Same rule as above, but datapushEnable stays true when the key is missing or
				// blank.
				datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
			}
			List<String> channels = getChannels();
			DAG dag = new DAG();

			// The order in which vertices are created does not matter; the edges added below
			// decide the flow.
			Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels))
					.localParallelism(1);
			Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig))
					.localParallelism(1);
			FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = e -> DataPayload.parse(e);
			// The detector receives four names and the two flags in fixed positions that must
			// match the factory's parameters.
			Vertex circulateDetector = dag.newVertex("circulateDetector", BCSources._CirculateP("BC_PumpOn",
					"BC_RotaryRpm", "BC_BitDepthStationary", "BC_Circulate", emitDecisions, datapushEnable))
					.localParallelism(1);
			Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF))
					.localParallelism(1);

			// Source to filter is an isolated edge, so each source processor feeds exactly one
			// filter processor on its own member; both sides run at parallelism 1.
			dag.edge(Edge.between(mapSource, filterChannels).isolated()).edge(Edge.between(filterChannels, circulateDetector))
					.edge(Edge.between(circulateDetector, mapSink));
			// The Job handle is not kept, so nothing here waits on or cancels the job.
			instance.newJob(dag);
		} else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	// Channels required
	private static List<String> getChannels() {
		// Returns a fresh list on each call; the ten names here are the same ten that
		// parseChannels demands.
		List<String> channels = new Vector<String>();
		channels.add("totalFlowIn");
		channels.add("totalSPM");
		channels.add("pumpSpm1");
		channels.add("pumpSpm2");
		channels.add("pumpSpm3");
		channels.add("rotaryRPM");
		channels.add("bitDepth");
		channels.add("blockHeight");
		channels.add("hookLoad");
		channels.add("holeDepth");
		return channels;
	}

	/*
	 * Parse channels from app configuration to be mapped If any channel mapping is
	 * missing throw an error
	 */
	public static Map<String, Object> parseChannels(Map<String, Object> acfg) {
		// Stays null only on the failure path, which always throws, so a normal return is never
		// null.
		Map<String, Object> mcfg = null;
		// Check all the required channels to be provided inside the app-range-channel
		// mapping
		if ((acfg.containsKey("channels")) && (acfg.get("channels") != null) && (acfg.get("channels") instanceof Map)) {
			// The cast is unchecked: only the outer Map type is verified, not the types of its
			// keys or values.
			mcfg = (Map<String, Object>) acfg.get("channels");
			// Only key presence is checked, so a key mapped to null still passes; if any one of
			// the ten keys is missing, the whole call fails.
			if ((mcfg.containsKey("totalFlowIn") == false) || (mcfg.containsKey("totalSPM") == false)
					|| (mcfg.containsKey("pumpSpm1") == false) || (mcfg.containsKey("pumpSpm2") == false)
					|| (mcfg.containsKey("pumpSpm3") == false) || (mcfg.containsKey("rotaryRPM") == false)
					|| (mcfg.containsKey("bitDepth") == false) || (mcfg.containsKey("blockHeight") == false)
					|| (mcfg.containsKey("holeDepth") == false) || (mcfg.containsKey("hookLoad") == false)) {
				// The error is logged before throwing so the cause is recorded even if the caller
				// swallows the exception.
				_log.error(
						"CirculateOperator -parseChannels() -Message: Required channels mapping not available within circulate operator configuration.");
				throw new RuntimeException(
						"Required channels mapping not available within circulate operator configuration.");
			}
		} else {
			_log.error(
					"CirculateOperator -parseChannels() -Message: Channels configuration not found within circulate operator configuration.");
			throw new RuntimeException(
					"Channels configuration not found within circulate operator configuration.");
		}
		// Returns the very map held under "channels", so changes to it are visible in acfg.
		return mcfg;
	}

	public static void main(String[] args) throws Exception {
		// Sample settings for a local run; the entire map reaches the source and sink factories.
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
		// All cooperative processors on this member share a single thread.
		config.getInstanceConfig().setCooperativeThreadCount(1);

		/* Disable Auto Discovery using Multicast */
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		// Starts an embedded member in this JVM; the job below is submitted to it.
		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
		// The instance is discarded; the job keeps running on the member after main returns.
		new CirculateOperator(instance, operatorConfig);
	}

}
