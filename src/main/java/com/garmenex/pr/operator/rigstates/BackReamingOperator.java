/*
 * Builds and submits a four-stage Hazelcast Jet job, but only after LicenseKeyValidator.validate()
 * returns true. Records from the map source pass through a channel filter built from
 * getChannels(), then into a back-reaming detector processor, and the sink converts the detector's
 * output maps into DataPayload objects. The same operatorConfig map goes to both the source and
 * sink factories, while this class itself reads only the emitDecisions and datapushEnable keys.
 * main starts one local Jet member with a sample configuration and runs the constructor once.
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

public class BackReamingOperator implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(BackReamingOperator.class);
	
	/**
	 * Submitting the job happens as a side effect of construction. On a failed license check
	 * nothing is submitted, the message goes only to stderr and the constructor still returns
	 * normally, so the caller gets an object either way.
	 */
	public BackReamingOperator(JetInstance instance, Map<String, Object>  operatorConfig) {
		if (LicenseKeyValidator.validate()) {
			//Default set
			boolean emitDecisions = false;
			boolean datapushEnable = true;
			//Configuration set
			if ((operatorConfig.containsKey("emitDecisions")) && (operatorConfig.get("emitDecisions") != null) && (operatorConfig.get("emitDecisions").toString().isEmpty() == false)) {
				// A value overrides the default only when present, non-null and non-empty;
				// Boolean.valueOf gives true only for "true" in any letter case, so "TRUE" yields
				// true but "yes" or "1" yields false.
				emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
			}
			if ((operatorConfig.containsKey("datapushEnable")) && (operatorConfig.get("datapushEnable") != null) && (operatorConfig.get("datapushEnable").toString().isEmpty() == false)) {
				// Same rule as emitDecisions, except that the default kept when the key is missing
				// is true.
				datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
			}
			List<String> channels = getChannels();
			DAG dag = new DAG();
	
			// Each vertex runs one processor per member, so every stage handles the stream on a
			// single processor.
			Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
			Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
			// The five names and two flags are passed positionally, so their order must match the
			// factory's parameters.
			Vertex backReamingDetector = dag.newVertex("backReamingDetector", BCSources._BackReamingP("BC_PumpOn",
					"BC_RotaryRpm", "BC_BitDepthDecreasing", "BC_OffBottom", "BC_BackReaming", emitDecisions, datapushEnable))
					.localParallelism(1);
			// FunctionEx is serializable, which lets Jet ship this conversion to the sink with the
			// job.
			FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = e -> DataPayload.parse(e);
			Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF)).localParallelism(1);
	
			// The isolated edge ties each source processor to exactly one filter processor on the
			// same member, keeping source order; with parallelism 1 on both ends it is a
			// one-to-one pipe.
			dag.edge(Edge.between(mapSource, filterChannels).isolated()).edge(Edge.between(filterChannels, backReamingDetector))
					.edge(Edge.between(backReamingDetector, mapSink));
			// The returned Job handle is dropped, so this class neither waits for the job nor can
			// cancel it.
			instance.newJob(dag);
		}
		else {
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}
	//Channels required
	public static List<String> getChannels() {
		// A new list is built on each call, so a caller may change it without affecting any other
		// caller.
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
		// Sample settings for a standalone run; the whole map reaches the source and sink
		// factories unchanged.
		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("groupname","bluecardinal-dev");
		operatorConfig.put("groupPassword","");
		operatorConfig.put("sourcename","raw-data");
		operatorConfig.put("sinkname","process-data");
		operatorConfig.put("remoteCacheEnable","true");
		operatorConfig.put("remoteCacheHost","localhost");
		operatorConfig.put("remoteCachePort","5701");
		operatorConfig.put("emitDecisions","false");
		operatorConfig.put("datapushEnable","false");

		JetConfig config = new JetConfig();
		Config jetconfig = new Config();
       /* Change the Hazelcast Auto discovery port */
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		// One cooperative thread runs all cooperative processors on this member.
		config.getInstanceConfig().setCooperativeThreadCount(1);
		
		/* Disable Auto Discovery using Multicast */
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		// Starts an embedded member in this JVM; the job is submitted to it.
		JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
		// The object itself is discarded; the submitted job keeps running on the member.
		new BackReamingOperator(instance, operatorConfig);
	}
	
}
