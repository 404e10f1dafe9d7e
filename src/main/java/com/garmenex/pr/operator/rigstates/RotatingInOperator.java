/*
 * Submits a Hazelcast Jet job that reads records from a map source, passes them through a channel
 * filter built from getChannels, runs a rotating-in detector on them and writes the output to a
 * map sink. The config map is shared: the source and the sink read it, and the constructor takes
 * the emitDecisions and datapushEnable flags from it. main runs the same steps on a local Jet
 * member with sample values.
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

public class RotatingInOperator implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger _log = Logger.getLogger(RotatingInOperator.class);

    /**
     * The constructor returns normally in both branches. The object keeps no reference to the DAG
     * or the job, so it has no further use after construction.
     */
    public RotatingInOperator(final JetInstance instance,final Map<String,Object> operatorConfig)  {

        if(LicenseKeyValidator.validate()) {

            boolean emitDecisions = false;
            boolean datapushEnable = false;
            // A missing key, a null value or an empty string leaves the flag at false. Any other
            // value is turned into a string and parsed by Boolean.valueOf, so Boolean.TRUE or
            // "True" give true and "on" gives false.
            if(operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions") != null &&
                    !operatorConfig.get("emitDecisions").toString().isEmpty()) {
                emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
            }

            if(operatorConfig.containsKey("datapushEnable") && operatorConfig.get("datapushEnable") != null &&
                    !operatorConfig.get("datapushEnable").toString().isEmpty()) {
                datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
            }

            List<String> channels = getChannels();
            DAG dag = new DAG();
            // Local parallelism 1 on every vertex means one processor per stage on each member.
            Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels))
                    .localParallelism(1);
            Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(operatorConfig)).localParallelism(1);
            FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = DataPayload::parse;
            // Five names and two flags are passed by position. Swapping any two of them changes
            // which value the processor gets in that slot.
            Vertex rotatingInDetector = dag.newVertex("rotatingInDetector", BCSources._RotatingInP(
                    "BC_PumpOn", "BC_RotaryRpm", "BC_BitDepthIncreasing", "BC_OffBottom","BC_RotatingIn",emitDecisions,datapushEnable))
                    .localParallelism(1);
            // DataPayload::parse is handed to the sink as its conversion from a record map to a
            // DataPayload.
            Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(operatorConfig, toDataPayloadF))
                    .localParallelism(1);

            // Only the first edge is isolated, which ties each source processor to a single filter
            // processor so items arrive in the order they were emitted. The remaining edges use
            // default routing.
            dag.edge(Edge.between(mapSource, filterChannels).isolated())
                    .edge(Edge.between(filterChannels, rotatingInDetector))
                    .edge(Edge.between(rotatingInDetector, mapSink));

            // The job is submitted only after every vertex and edge is in place; the returned Job
            // handle is dropped.
            instance.newJob(dag);
        }else{
            System.err.println("Operator job submit failed. Invalid License Key!");
        }
    }



    // add the list of channels to be filtered
    private static List<String> getChannels()
    {
        // Eight channel names go to the filter, including holeDepth, which the
        // rotate-and-circulate list lacks.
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
        Map<String, Object> operatorConfig = new HashMap<String,Object>();
        operatorConfig.put("groupname", "bluecardinal-dev");
        operatorConfig.put("groupPassword", "");
        operatorConfig.put("sourcename","raw-data");
        operatorConfig.put("sinkname","process-data");
        operatorConfig.put("remoteCacheEnable","true");
        operatorConfig.put("remoteCacheHost","localhost");
        operatorConfig.put("remoteCachePort","5701");
        operatorConfig.put("emitDecisions","false");
        operatorConfig.put("datapushEnable","false");

        JetConfig config = new JetConfig();
        Config jetconfig = new Config();
        jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
        config.setHazelcastConfig(jetconfig);
        // One cooperative thread runs all cooperative processors on this member.
        config.getInstanceConfig().setCooperativeThreadCount(1);
        config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
        JetInstance instance = Jet.newJetInstance(config);
        int peer = 0;
        for(int i=0;i<peer;i++)
        {
            JetInstance inst = Jet.newJetInstance();

        }

        RotatingInOperator rotatingInOperator = new RotatingInOperator(instance, operatorConfig);

    }
}
