/*
 * Submits a Hazelcast Jet job that reads payloads from a source map, keeps only the ten raw
 * channels listed in getChannels, runs them through a pump-out detector and writes what it emits
 * to a sink map. The constructor reads two optional boolean flags, and the unchanged operator
 * config goes to both the source and the sink. The job is laid out as a three-edge chain: source,
 * filter, detector, sink. parseChannels separately checks that a "channels" map in the config
 * names all ten of those channels. main starts a local member and submits the job with a sample
 * config.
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

public class PumpOutOperator implements Serializable {
    
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(PumpOutOperator.class);
    
    /**
     * The license check guards the whole build; when it fails, only a standard-error message is
     * produced and no job starts.
     */
    public PumpOutOperator(JetInstance instance, Map<String, Object> operatorConfig) {
            if (LicenseKeyValidator.validate()) {
                    boolean emitDecisions = false;
                    boolean datapushEnable = true;

                    // A missing, null or empty value keeps the default; otherwise only "true" in
                    // any case yields true, so text such as "1" turns the flag off.
                    if(operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions")!=null && !operatorConfig.get("emitDecisions").toString().isEmpty()) {
                            emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
                    }
                    if(operatorConfig.containsKey("datapushEnable") && operatorConfig.get("datapushEnable")!=null && !operatorConfig.get("datapushEnable").toString().isEmpty()) {
                            datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
                    }

                    // get channels configuration
                    List<String> channels = getChannels();

                    // DAG: stream-map source -> channel filter -> pump-out detector -> map sink
                    DAG dag = new DAG();
                    // Creation order of the vertices does not matter; the edge calls further down
                    // define how data moves.
                    Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
                    Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
                    // converts the detector output maps to DataPayload objects for the sink
                    FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = DataPayload::parse;
                    // Takes the same pump and rotary inputs as the pump-in detector but watches
                    // BC_BitDepthDecreasing instead of BC_BitDepthIncreasing, and emits under
                    // BC_PumpOut. Each vertex runs as one processor per member.
                    Vertex pumpOutDetector = dag.newVertex("pumpOutDetector",BCSources._PumpOutP("BC_PumpOn","BC_RotaryRpm","BC_BitDepthDecreasing","BC_OffBottom","BC_PumpOut", emitDecisions, datapushEnable)).localParallelism(1);
                    Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF)).localParallelism(1);
                    // Each source processor is tied to one filter processor by the isolated edge;
                    // the detector and sink edges use default routing.
                    dag.edge(
                    Edge.between(mapSource, filterChannels)
                        .isolated()
                    )
                    .edge(Edge.between(filterChannels, pumpOutDetector))
                    .edge(Edge.between(pumpOutDetector, mapSink));
                    instance.newJob(dag);

            } else {
                    System.err.println("Operator job submit failed. Invalid License Key!");
            }
    }
    
   /**
    * Ten channel names, two more than the pump-in and reaming lists: blockHeight and hookLoad. A
    * fresh list is returned on every call.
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
            channels.add("blockHeight");
            channels.add("holeDepth");
            channels.add("hookLoad");
            return channels;
    }
    
    /**
     * Returns the config's "channels" map itself, not a copy, but only when it contains all ten
     * keys of getChannels. Only key presence is checked, so a key mapped to null still passes. A
     * missing or non-map "channels" value and a map lacking any one of the keys each throw
     * RuntimeException after logging, with different messages.
     */
    public static  Map<String, Object> parseChannels(Map<String, Object> operatorConfig) {
            if(operatorConfig.containsKey("channels") && operatorConfig.get("channels")!=null && operatorConfig.get("channels") instanceof Map) {

                    Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("channels");

                    if(channels.containsKey("totalFlowIn") && channels.containsKey("totalSPM") &&
                                    channels.containsKey("pumpSpm1") && channels.containsKey("pumpSpm2") && channels.containsKey("pumpSpm3") &&
                                    channels.containsKey("rotaryRPM") && channels.containsKey("bitDepth") &&
                                    channels.containsKey("blockHeight") && channels.containsKey("holeDepth") &&
                                    channels.containsKey("hookLoad")) {
                            return channels;

                    }

                    _log.error("PumpOutOperator -parseChannels() -Message: Required channels mapping not available within PumpOut operator configuration.");
                    throw new RuntimeException("Required channels mapping not available within PumpOut operator configuration.");
            }

            _log.error("PumpOutOperator -parseChannels() -Message: Channels configuration not found within PumpOut operator configuration.");
            throw new RuntimeException("Channels configuration not found within PumpOut operator configuration.");
    }

    /**
     * Starts a local Jet member with one cooperative thread and multicast discovery disabled, then
     * submits the job with emitDecisions and datapushEnable both false.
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
            new PumpOutOperator(instance,operatorConfig);
    }

}
