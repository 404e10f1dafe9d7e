/*
 * Builds and submits a Hazelcast Jet job that groups rig-state and helper channel payloads into
 * fixed tumbling windows, keeps the newest payload for each key in a window, and hands that set to
 * an operational-events detector whose output is written to a sink map. The constructor reads
 * optional settings from the operator config map, falling back to built-in defaults. It then wires
 * a straight chain of six vertices: map source, channel filter, watermark generator, window,
 * detector and sink. The two static channel lists feed both the filter and the detector, and
 * parseOutputDataStreams supplies the event name passed to the window and the detector.
 */
package com.garmenex.pr.operator.rigstates;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.Vertex;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds no instance state: constructing it submits the job as a side effect, and the static
 * helpers can be called without an instance.
 */
public class OperationalEventsOperator implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(OperationalEventsOperator.class);
	
	// keeps the most recent payload per key
	private static AggregateOperation1<DataPayload, Map<String, DataPayload>, Map<String, DataPayload>>
        _oeAggregateOperation(String outputDataStreamName, int fixedLag, boolean emitDecisions, boolean datapushEnable) {

            // The accumulator maps each payload key to the payload with the greatest timestamp
            // seen so far. A stored payload is replaced only by a strictly greater ts, so on equal
            // timestamps the earlier arrival stays. Example: for key k1, items with ts 5, 3 and 9
            // leave k1 mapped to the ts 9 payload, because 3 < 5 is not a replacement. The
            // intersection casts with Serializable let Jet ship these lambdas to the members
            // running the job.
            return AggregateOperation
                .withCreate((SupplierEx<Map<String, DataPayload>> & Serializable) ConcurrentHashMap<String, DataPayload>::new)
                .<DataPayload>andAccumulate((BiConsumerEx<Map<String, DataPayload>, DataPayload> & Serializable) (accumulator, item) -> {
                    String key = item.getKey();
                    long ts = item.getTs();
                    // A key not yet present is always stored; an existing key changes only when
                    // the new ts is larger.
                    if (!accumulator.containsKey(key) || (accumulator.containsKey(key) && accumulator.get(key).getTs() < ts)) {
                            accumulator.put(key, item);
                    }
                })
                .andCombine((BiConsumerEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) (accumulator, otherAccumulator) -> {
                    // Merging partial accumulators uses the same newest-wins rule, so the result
                    // does not depend on which partial accumulator saw which item.
                    for (Map.Entry<String, DataPayload> entry : otherAccumulator.entrySet()) {
                            String key = entry.getKey();
                            DataPayload newItem = entry.getValue();
                            if (!accumulator.containsKey(key) || (accumulator.containsKey(key) && accumulator.get(key).getTs() < newItem.getTs())) {
                                accumulator.put(key, newItem);
                            }
                    }
                })
                .andDeduct((BiConsumerEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) (accumulator, otherAccumulator) -> {
                    // Deduction removes every key found in the other accumulator outright; it does
                    // not restore an older payload for that key.
                    for (Map.Entry<String, DataPayload> entry : otherAccumulator.entrySet()) {
                        accumulator.remove(entry.getKey());
                    }
                })
                .andExport((FunctionEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) accumulator -> {
                    // Export and finish both return the accumulator map object itself, not a copy.
                    return accumulator;
                })
                .andFinish((FunctionEx<Map<String, DataPayload>, Map<String, DataPayload>> & Serializable) accumulator -> {
                    return accumulator;
                });
            }
	
	
    /**
     * Nothing is built unless license validation passes; otherwise a line goes to standard error
     * and no job is submitted. Config values are read through toString, so numbers and flags may
     * be given as text. A non-numeric windowLength or fixedLag makes Integer.valueOf throw
     * NumberFormatException, and so does surrounding whitespace, because those values are not
     * trimmed.
     */
    public OperationalEventsOperator(JetInstance instance, Map<String, Object> operatorConfig) {
            if (LicenseKeyValidator.validate()) {
                    int windowLength = 10 * 1000; // 10 seconds
                    int fixedLag = 1000; // 1 second
                    boolean emitDecisions = false;
                    boolean datapushEnable = true;
                    String sourceName1 = "process-data";
                    String sourceName2 = "raw-data";
                    Map<String, Object> yhconfig = new HashMap<String,Object>();

                    // The cast is unchecked, so a yhconfig value that is not a Map fails with
                    // ClassCastException here.
                    if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig")!=null) {
                            yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
                    }

                    if(operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength")!=null && !operatorConfig.get("windowLength").toString().isEmpty()) {
                            windowLength = Integer.valueOf(operatorConfig.get("windowLength").toString());
                    }

                    if(operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag")!=null && !operatorConfig.get("fixedLag").toString().isEmpty()) {
                            fixedLag = Integer.valueOf(operatorConfig.get("fixedLag").toString());
                    }
                    if(operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions")!=null && !operatorConfig.get("emitDecisions").toString().isEmpty()) {
                            // Boolean.valueOf returns true only for "true" in any letter case; any
                            // other non-empty text, such as "yes", gives false.
                            emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
                    }
                    if(operatorConfig.containsKey("datapushEnable") && operatorConfig.get("datapushEnable")!=null && !operatorConfig.get("datapushEnable").toString().isEmpty()) {
                            datapushEnable = Boolean.valueOf(operatorConfig.get("datapushEnable").toString());
                    }
                    if(operatorConfig.containsKey("sourcename1") && operatorConfig.get("sourcename1")!=null && !operatorConfig.get("sourcename1").toString().trim().isEmpty()) {
                            // Source names are trimmed, and a value that is only whitespace counts
                            // as absent, so the default name is kept.
                            sourceName1 = operatorConfig.get("sourcename1").toString().trim();
                    }
                    if(operatorConfig.containsKey("sourcename2") && operatorConfig.get("sourcename2")!=null && !operatorConfig.get("sourcename2").toString().trim().isEmpty()) {
                            sourceName2 = operatorConfig.get("sourcename2").toString().trim();
                    }
                    // get channels configuration
                    List<String> dataStreams = OperationalEventsOperator.getChannels();
                    List<String> extraDataStreams = OperationalEventsOperator.getExtraChannels();
                    List<String> channels = new Vector<String>();
                    channels.addAll(dataStreams);
                    // The filter passes the union of both lists in their listed order, while the
                    // detector receives the two lists separately.
                    channels.addAll(extraDataStreams);
                    // get output data streams configuration; the first enabled one names the event
                    Map<String, Map<String, Object>> outputStreams = parseOutputDataStreams(operatorConfig);
                    // parseOutputDataStreams already throws when the key is missing; this check
                    // covers a config that is present but has no entry with status "enable".
                    if (outputStreams.isEmpty()) {
                            _log.error("OperationalEventsOperator -Message: No enabled output data stream found within operational events operator configuration.");
                            throw new RuntimeException("No enabled output data stream found within operational events operator configuration.");
                    }
                    // The result is a LinkedHashMap, so "first" means the first enabled entry in
                    // the configured map's own iteration order. If that map is a HashMap, this is
                    // not necessarily the order in which the entries were written.
                    String outputDataStreamName = outputStreams.keySet().iterator().next();

                    DAG dag = new DAG();
                    // define the tumbling window
                    SlidingWindowPolicy wDef = SlidingWindowPolicy.tumblingWinPolicy(windowLength);
                    // The rig states come from sourceName1; the detector listens on sourceName2.
                    Map<String, Object> sourceConfig = new HashMap<String, Object>(operatorConfig);
                    sourceConfig.put("sourcename", sourceName1);
                    Map<String, Object> detectorConfig = new HashMap<String, Object>(operatorConfig);
                    detectorConfig.put("sourcename", sourceName2);
                    // Every vertex runs as one processor per member.
                    Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(sourceConfig)).localParallelism(1);
                    Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels)).localParallelism(1);
                    Vertex watermarks = dag.newVertex("watermarks", BCSources._PayloadWatermarksP(fixedLag)).localParallelism(1);
                    // The key function sends every payload to the single group "ALL". Each window
                    // therefore yields one map holding the newest payload for every key seen in
                    // that window.
                    Vertex oeWindow = dag.newVertex("oeWindow", BCSources._PayloadWindowP(p -> "ALL", wDef,
                                    _oeAggregateOperation(outputDataStreamName, fixedLag, emitDecisions, datapushEnable))).localParallelism(1);
                    Vertex oeDetector = dag.newVertex("oeDetector", BCSources._OEDetectorP(detectorConfig, emitDecisions, datapushEnable,
                                    false, outputDataStreamName, dataStreams, extraDataStreams)).localParallelism(1);
                    Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkPayloadsP(operatorConfig,
                                    BCSources.getTimeStampEntryParseF())).localParallelism(1);
                    // The isolated edge connects each source processor to exactly one filter
                    // processor. The other edges use Jet's default routing, and the chain follows
                    // the data flow from source to sink.
                    dag.edge(Edge.between(mapSource, filterChannels).isolated()).edge(Edge.between(filterChannels, watermarks))
                                    .edge(Edge.between(watermarks, oeWindow)).edge(Edge.between(oeWindow, oeDetector))
                                    .edge(Edge.between(oeDetector, mapSink));
                    // newJob submits the DAG and returns without waiting, so the constructor
                    // finishes once the job is submitted.
                    instance.newJob(dag);
            } else {
                    System.err.println("Operator job submit failed. Invalid License Key!");
            }
    }
	
	/**
	 * Returns only entries whose value is a Map with a status equal to "enable" after trimming,
	 * compared case-insensitively, keyed by the trimmed stream name. If two names trim to the same
	 * text, the first one encountered wins. Example: {" BC_OE ": {status: "Enable"}, "X": {status:
	 * "off"}} gives {"BC_OE": that config}. Throws RuntimeException when the key is missing, null
	 * or not a Map.
	 */
	public static Map<String, Map<String, Object>> parseOutputDataStreams(Map<String, Object> operatorConfig) {
		
		if(operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams")!=null && operatorConfig.get("outputDataStreams") instanceof Map) {
			
			Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
			Map<String, Map<String, Object>> outputStreams = new LinkedHashMap<String, Map<String, Object>>();
			for(Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {

				// Entries whose value is not a Map are skipped silently rather than rejected.
				if(dataStream.getValue() instanceof Map) {
					
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					if(config.containsKey("status") && config.get("status")!=null && "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim()) && !outputStreams.containsKey(dataStream.getKey().trim())) {
						outputStreams.put(dataStream.getKey().trim(), config);
					}
				}
			}
			return outputStreams;
		}
		
		_log.error("OperationalEventsOperator -parseChannels() -Message: OutputDataStreams configuration not found within operational events operator configuration.");
		throw new RuntimeException("OutputDataStreams configuration not found within operational events operator configuration.");
	}
	
	/**
	 * Builds a new mutable list on every call, so callers may add to it without affecting later
	 * calls. It holds 18 rig-state and activity channel names.
	 */
	public static List<String> getChannels() {
		List<String> outputChannels = new Vector<String>();
        outputChannels.add("BC_RotaryDrilling");
        outputChannels.add("BC_SlideDrilling");
        outputChannels.add("BC_Inslips");
        outputChannels.add("BC_Reaming");
        outputChannels.add("BC_PumpIn");
        outputChannels.add("BC_RotatingIn");
        outputChannels.add("BC_TripIn");
        outputChannels.add("BC_BackReaming");
        outputChannels.add("BC_PumpOut");
        outputChannels.add("BC_RotatingOut");
        outputChannels.add("BC_TripOut");
        outputChannels.add("BC_RotateAndCirculate");
        outputChannels.add("BC_Circulate");
        outputChannels.add("BC_Rotating");
        outputChannels.add("BC_Stationary");
        outputChannels.add("BC_HB_RigState");
        outputChannels.add("BC_DEEP_RigState");
        outputChannels.add("BC_Rig_Activity");
        return outputChannels;
	}
	/**
	 * Builds a new list of eight helper channel names, which the constructor appends after
	 * getChannels.
	 */
	public static List<String> getExtraChannels() {
		List<String> outputChannels = new Vector<String>();
        outputChannels.add("BC_PumpOn");
        outputChannels.add("BC_RotaryRpm");
        outputChannels.add("BC_BitDepthDecreasing");
        outputChannels.add("BC_BitDepthIncreasing");
        outputChannels.add("BC_OffBottom");
        outputChannels.add("BC_BitDepthStationary");
        outputChannels.add("BC_HoleDepthIncreasing");
        outputChannels.add("BC_HookLoadStationary");
        return outputChannels;
	}

	/**
	 * Starts a local Jet member with one cooperative thread and multicast discovery turned off,
	 * then submits the job. The sample config enables one output stream, "BC_OE", whose "Enable"
	 * status matches because the comparison ignores case.
	 */
	public static void main(String[] args) throws Exception {
		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("sourcename1", "process-data");
		operatorConfig.put("sourcename2", "raw-data");
		operatorConfig.put("sinkname", "process-data");
		operatorConfig.put("remoteCacheEnable", "true");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");
		operatorConfig.put("outputDataStreams", Collections.singletonMap("BC_OE", Collections.singletonMap("status", "Enable")));

		JetConfig config = new JetConfig();
		config.getInstanceConfig().setCooperativeThreadCount(1);
		/* Disable Auto Discovery using Multicast */
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		new OperationalEventsOperator(Jet.newJetInstance(config), operatorConfig);
	}
}
