/*
 * Builds and submits a Hazelcast Jet job that reads entries from a stream map, expands them into
 * individual items, converts each to a DataPayload and publishes it to an MQTT broker. The
 * constructor does all the work: it checks the license, builds a three-vertex DAG and submits it
 * on the given instance. main starts one local Jet member with sample settings and then runs the
 * constructor.
 */
package com.garmenex.pr.operator;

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
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MQTTSinkOperator implements Serializable {


	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(MQTTSinkOperator.class);
	
	public MQTTSinkOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		if (LicenseKeyValidator.validate()) {

			// Handed to the publisher vertex for converting entries to DataPayload; FunctionEx is
			// serializable, so it can travel with the job.
			FunctionEx<TimestampedEntry<String, Object>,DataPayload> toDataPayloadF = DataPayload::fromTimestampedEntry;
			Map<String, Object> mqttconfig = new HashMap<String, Object>();
			// A missing or null "mqttconfig" leaves an empty map, so the publisher never receives
			// null; a non-Map value would throw ClassCastException at the cast.
			if (operatorConfig.containsKey("mqttconfig") && operatorConfig.get("mqttconfig") != null) {
				mqttconfig = (Map<String, Object>) operatorConfig.get("mqttconfig");
			}

			DAG dag = new DAG();

			// One source processor per member.
			Vertex mapSource = dag
					.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig))
					.localParallelism(1);

			Vertex listIterator = dag.newVertex("listIterator", BCSources._StreamMapPayloadP())
					.localParallelism(1);
			
			Vertex mqttPublisher = dag.newVertex("mqttPublisher",
					BCSinks._MQTTPublisherP(mqttconfig,toDataPayloadF));

			// With both upstream vertices at parallelism 1, the isolated edge pairs the single
			// source processor with the single listIterator processor on each member.
			dag.edge(Edge.between(mapSource, listIterator).isolated())
			   .edge(Edge.between(listIterator, mqttPublisher));

			// submit the job
			instance.newJob(dag);

		    
		}else{
			// license key validation failure
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	
	
	public static void main(String[] args) throws Exception {

		Map<String, Object> mqttConfig = new HashMap<String, Object>();
		mqttConfig.put("mqttBrokerHost", "127.0.0.1");
		mqttConfig.put("mqttBrokerPort", "1883");
		mqttConfig.put("msgRetained", "false");
		mqttConfig.put("qos", "1");
		mqttConfig.put("brokerType", "mosquitto");
		mqttConfig.put("cleanSession", "true");
		mqttConfig.put("maxInflight", "65000");
		mqttConfig.put("connectionTimeout", "60000");
		mqttConfig.put("autoReconnect", "true");
		mqttConfig.put("reconnectInterval", "60000");
		mqttConfig.put("assetId", "SS_WELL");
		mqttConfig.put("subassetId", "");

		Map<String, Object> operatorConfig = new HashMap<String, Object>();
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("groupPassword", "");
		operatorConfig.put("sourcename", "process-data");
		operatorConfig.put("remoteCacheEnable", "false");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");
		operatorConfig.put("mqttconfig", mqttConfig);
				
		
		JetConfig config = new JetConfig();
		Config jetconfig = new Config();
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		// A single cooperative thread runs all cooperative tasklets on this member.
		config.getInstanceConfig().setCooperativeThreadCount(1);
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		JetInstance instance = Jet.newJetInstance(config);

		// At zero the loop starts no extra members; a positive count starts that many members with
		// default configuration.
		int noOfLocalNodes = 0;
		for (int i = 0; i < noOfLocalNodes; i++) {
			Jet.newJetInstance();
		}
		new MQTTSinkOperator(instance, operatorConfig);

	}
}
