/*
 * Builds a Hazelcast Jet job that runs records from a map source through a channel filter and the
 * processor from BCSources._StationaryP, then writes them to a map sink, and submits it. The
 * constructor does everything: it checks the license, reads two boolean flags from the config map,
 * wires four single-instance vertices in a straight line and submits the DAG. getChannels supplies
 * the fixed channel list for the filter vertex. main starts one local Jet member with sample
 * settings and hands it to the constructor, so constructing the object is the same as submitting
 * the job.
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

public class StationaryOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(StationaryOperator.class);

    /**
     * The job is submitted as a side effect and no reference to it is kept. If license validation
     * fails, the constructor only prints to standard error and still returns normally, so the
     * caller cannot tell the two outcomes apart.
     */
    public StationaryOperator(JetInstance instance, Map<String, Object> operatorConfig) {
    	if(LicenseKeyValidator.validate()){
    		boolean emitDecisions  = false;
    		  boolean datapushEnable = false;
	        	// A flag is read only when its key is present with a non-null, non-empty value.
	        	// Boolean.valueOf then gives true just for "true" in any letter case, so "yes" or
	        	// "1" leave the flag false, the same as a missing key.
	        	if (operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions") != null && ! operatorConfig.get("emitDecisions").toString().isEmpty()) {
	        		emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
	         	}
	        	 if (operatorConfig.containsKey("datapushEnable") && operatorConfig.get("datapushEnable") != null && ! operatorConfig.get("datapushEnable").toString().isEmpty()) {
	        		 datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
	         	}

	        List<String> channels = getChannels();
	        // Build DAG: source map -> channel filter -> detector -> sink map
	        DAG dag = new DAG();
	        // Every vertex is pinned to one processor per member, so each member runs exactly one
	        // instance of each stage.
	        Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
	        Vertex mapSource = dag.newVertex("stream-map",  BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
	        // FunctionEx is serializable, so this map-to-DataPayload conversion can be shipped
	        // with the sink processor to whichever member runs it.
	        FunctionEx<Map<String,Object>,DataPayload> toDataPayloadF = map -> {
		        	return DataPayload.parse(map);
	        };
	        // The four names and two flags are passed by position, so their order must match the
	        // parameter order of _StationaryP.
	        Vertex stationaryDetector = dag.newVertex("stationaryDetector", BCSources._StationaryP("BC_PumpOn", "BC_RotaryRpm", "BC_BitDepthStationary", "BC_Stationary", emitDecisions, datapushEnable)).localParallelism(1);
	        Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig,toDataPayloadF)).localParallelism(1);
	        // An isolated edge ties each source processor to exactly one filter processor, and Jet
	        // requires equal local parallelism on both ends. The 1 on each side satisfies this;
	        // raising only one side would make the DAG invalid.
	        dag.edge(Edge.between(mapSource, filterChannels).isolated())
			.edge(Edge.between(filterChannels,stationaryDetector))
	                .edge(Edge.between(stationaryDetector,mapSink));

	        // The returned Job handle is discarded, so this call neither waits for nor reports the
	        // job's completion or failure.
	        instance.newJob(dag);
    	} else {
    		System.err.println("Operator job submit failed. Invalid License Key!");
    	}
    }

    /**
     * Builds a new list on each call, holding seven channel names in insertion order.
     */
    private static List<String> getChannels() {
        List<String> channels = new Vector<>();
        channels.add("totalFlowIn");
        channels.add("totalSPM");
        channels.add("pumpSpm1");
        channels.add("pumpSpm2");
        channels.add("pumpSpm3");
        channels.add("rotaryRPM");
        channels.add("bitDepth");
        return channels;
    }

    public static void main(String[] args) throws Exception  {

    	// Sample settings for a local run. Every value is a String, which the flag parsing in the
    	// constructor accepts through toString().
    	Map<String, Object> operatorConfig = new HashMap<>();
    	operatorConfig.put("groupname","bluecardinal-dev");
    	operatorConfig.put("groupPassword","");
    	operatorConfig.put("sourcename", "raw-data");
    	operatorConfig.put("sinkname", "process-data");
    	operatorConfig.put("remoteCacheEnable", "true");
    	operatorConfig.put("remoteCacheHost","localhost");
    	operatorConfig.put("remoteCachePort","5701");
    	operatorConfig.put("emitDecisions", "false");
    	 operatorConfig.put("datapushEnable", "false");

    	JetConfig config = new JetConfig();
		Config jetconfig = new Config();
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);

		//Set Cooperative Thread to minimum
		config.getInstanceConfig().setCooperativeThreadCount(1);
		// Multicast join is switched off after its port is set, so this member starts on its own
		// unless another join method is configured.
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
	    // Starts an embedded Jet member in this JVM; the constructor call below submits the job to
	    // it.
	    JetInstance instance = Jet.newJetInstance(config);
		for (int i = 0; i < 0; i++) {
			Jet.newJetInstance();
		}
        new StationaryOperator(instance, operatorConfig);
    }
}
