/*
 * Submits a Hazelcast Jet job that reads payloads from a source map, keeps the eight raw channels
 * from getChannels, runs them through a reaming detector and writes what it emits to a sink map.
 * The constructor reads two optional boolean flags, and the unchanged operator config goes to both
 * the source and the sink. main starts a local member and submits the job with a sample config.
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

public class ReamingOperator implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private static final Logger _log = Logger.getLogger(ReamingOperator.class);
    
    /**
     * The job is built and submitted only after license validation passes; otherwise a message
     * goes to standard error.
     */
    public ReamingOperator(JetInstance instance, Map<String, Object> operatorConfig) {
        if (LicenseKeyValidator.validate()) {
            boolean emitDecisions = false;
            boolean datapushEnable = true;

            // Both flags keep their defaults when absent, null or empty; any text other than
            // "true", ignoring case, gives false.
            if(operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions")!=null && !operatorConfig.get("emitDecisions").toString().isEmpty()) {
                    emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
            }
            if(operatorConfig.containsKey("datapushEnable") && operatorConfig.get("datapushEnable")!=null && !operatorConfig.get("datapushEnable").toString().isEmpty()) {
                    datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
            }

            // get channels configuration
            List<String> channels = getChannels();

            // DAG: stream-map source -> channel filter -> reaming detector -> map sink
            DAG dag = new DAG();
            Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
            Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
            // converts the detector output maps to DataPayload objects for the sink
            FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = DataPayload::parse;
            // Takes the same four input names as the pump-in detector, BC_BitDepthIncreasing
            // included, but emits under BC_Reaming. All vertices run one processor per member.
            Vertex reamingDetector = dag.newVertex("reamingDetector",BCSources._ReamingP("BC_PumpOn","BC_RotaryRpm","BC_BitDepthIncreasing","BC_OffBottom","BC_Reaming", emitDecisions, datapushEnable)).localParallelism(1);
            Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF)).localParallelism(1);
            // A single chain: isolated source-to-filter edge, then default-routed edges to the
            // detector and the sink.
            dag.edge(Edge.between(mapSource, filterChannels).isolated()).edge(Edge.between(filterChannels, reamingDetector)).edge(Edge.between(reamingDetector, mapSink));
            instance.newJob(dag);

        } else {
            System.err.println("Operator job submit failed. Invalid License Key!");
        }
    }
    
   /**
    * Returns a new list of the same eight channel names used by the pump-in operator.
    */
   private static List<String> getChannels() {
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

    /**
     * Launches one local Jet member with a single cooperative thread and multicast discovery
     * switched off, then submits the job with both flags false.
     */
    public static void main(String[] args) throws Exception {
            
            Map<String, Object> operatorConfig = new HashMap<String, Object>();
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
            jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
            config.setHazelcastConfig(jetconfig);
            config.getInstanceConfig().setCooperativeThreadCount(1);
            config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
            
           
            JetInstance instance = Jet.newJetInstance(config);
            for (int i = 0; i < 0; i++) {
                Jet.newJetInstance();
            }
            new ReamingOperator(instance,operatorConfig);
    }

}
