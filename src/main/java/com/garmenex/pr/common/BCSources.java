/*
 * Provides factories for Hazelcast Jet processors and stream sources built around DataPayload and
 * related beans. Most factories capture their arguments in a lambda cast to SupplierEx<Processor>
 * & Serializable, so the arguments are serialized with the supplier and each call to it constructs
 * a fresh processor from the same captured values. _PayloadWatermarksP and _PayloadWindowP form an
 * event-time chain keyed on DataPayload.getTs: the first inserts watermarks, the second groups
 * payloads by key into windows and emits TimestampedEntry(window end, key, result). When that
 * result is a String-keyed map of DataPayload, getTimeStampEntryParseF turns each entry back into
 * a flat list of payloads stamped with the window end. The three SourceBuilder methods instead
 * return finished StreamSources whose per-processor state comes from a context function and is
 * drained by a bound reader method.
 */
package com.garmenex.pr.common;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.PredicateEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.function.ToLongFunctionEx;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.core.EventTimePolicy;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.TimestampKind;
import com.hazelcast.jet.core.WatermarkPolicy;
import com.hazelcast.jet.core.function.KeyedWindowResultFunction;
import com.hazelcast.jet.core.processor.Processors;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.hazelcast.jet.pipeline.StreamSource;
import com.garmenex.bc.dysfunction.DysFunctionP;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.mse.MSEProc;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.beans.WellEventAggregateParams;
import com.garmenex.pr.processor.AggregateP;
import com.garmenex.pr.processor.BackReamingP;
import com.garmenex.pr.processor.ChannelQualityP;
import com.garmenex.pr.processor.CirculateP;
import com.garmenex.pr.processor.DataStreamOperationP;
import com.garmenex.pr.processor.DeviceQualityP;
import com.garmenex.pr.processor.DrillingRotaryP;
import com.garmenex.pr.processor.ExpectedDataQualityP;
import com.garmenex.pr.processor.FilterChannelP;
import com.garmenex.pr.processor.FrictionTestDetectorP;
import com.garmenex.pr.processor.InSlipsP;
import com.garmenex.pr.processor.JetMapReaderP;
import com.garmenex.pr.processor.MovingAverage;
import com.garmenex.pr.processor.OEDetectorP;
import com.garmenex.pr.processor.PumpInP;
import com.garmenex.pr.processor.PumpOutP;
import com.garmenex.pr.processor.ReamingP;
import com.garmenex.pr.processor.RotateAndCirculateP;
import com.garmenex.pr.processor.RotatingInP;
import com.garmenex.pr.processor.RotatingOutP;
import com.garmenex.pr.processor.RotatingP;
import com.garmenex.pr.processor.SSIndicatorP;
import com.garmenex.pr.processor.SignalStreamPayloadListP;
import com.garmenex.pr.processor.SlideDrillingP;
import com.garmenex.pr.processor.StationaryP;
import com.garmenex.pr.processor.StreamAugmentationP;
import com.garmenex.pr.processor.StreamFilterPayloadP;
import com.garmenex.pr.processor.StreamMapPayloadP;
import com.garmenex.pr.processor.TripInP;
import com.garmenex.pr.processor.TripOutP;
import com.garmenex.pr.processor.WellQualityP;
import com.garmenex.pr.processor.YhJetMapReaderP;
import com.garmenex.pr.processor._3psStreamSocketP;
import com.garmenex.pr.processor.oes.BasicEventP;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.processor.oes.CSVDQBatchDataReaderP;
import com.garmenex.pr.processor.oes.CSVDataReaderP;
import com.garmenex.pr.processor.oes.CSVDataWriterP;
import com.garmenex.pr.processor.oes.ComplexEventP;
import com.garmenex.pr.processor.oes.ConnectionDetectorP;
import com.garmenex.pr.processor.oes.DataAnalyserP;
import com.garmenex.pr.processor.oes.DataSlopeP;
import com.garmenex.pr.processor.oes.DelayedDecisionP;
import com.garmenex.pr.processor.oes.EventCleanerP;
import com.garmenex.pr.processor.oes.FilterStreamsP;
import com.garmenex.pr.processor.oes.MLEventP;
import com.garmenex.pr.processor.oes.OnOffBottomDetectorP;
import com.garmenex.pr.processor.oes.RunningAvgP;
import com.garmenex.pr.processor.oes.StandCalculationP;
import com.garmenex.pr.processor.oes.StreamSimulatorP;
import com.garmenex.pr.processor.oes.TLACalculationP;
import com.garmenex.pr.processor.oes.TripDetectorP;
import com.garmenex.pr.processor.oes.WellEventAggregationP;
import com.garmenex.pr.signalprocessing.FFTCollectOperationP;
import com.garmenex.pr.signalprocessing.FFTOperationP;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Every method is static and the class has no instance fields, so each factory's result depends
 * only on its arguments.
 */
public class BCSources implements Serializable{
	/**
	 * Fixed so that Java serialization does not derive the class's UID from its current member
	 * layout.
	 */
	private static final long serialVersionUID = 5942805419505505517L;

	// Flattens a timestamped map of payloads into a list, stamping each payload with the entry's timestamp
	@Nonnull
	public static <T> FunctionEx<T, List<DataPayload>> getTimeStampEntryParseF() {
        // The item is cast to TimestampedEntry<String, Map<String, DataPayload>>, so any other
        // item type throws ClassCastException here, and a non-map value fails when entrySet is
        // called. Example: timestamp 3000 with {a: p1, b: p2} yields [p1, p2], both with ts 3000,
        // in the map's iteration order; an empty map yields an empty list.
        return (FunctionEx<T, List<DataPayload>> & Serializable) timeStampedEntry ->{
        	TimestampedEntry<String, Map<String,DataPayload>> tSEntry = (TimestampedEntry<String, Map<String, DataPayload>>) timeStampedEntry;
        	ArrayList<DataPayload> payloads = new ArrayList<DataPayload>();
        	for(Map.Entry<String, DataPayload> payload:tSEntry.getValue().entrySet()) {
        		// The payload object inside the map is mutated rather than copied, so its previous
        		// ts, e.g. its original event time, is lost and anything else holding the same
        		// object sees the new value.
        		payload.getValue().setTs(tSEntry.getTimestamp());
        		payloads.add(payload.getValue());
        	}
        		return payloads;
        };
    }
	@Nonnull
	public static SupplierEx<Processor> _FilterEnableDataPushPayload() {
	    // The predicate casts each item to DataPayload, so a non-DataPayload item throws
	    // ClassCastException; items whose isDatapushEnable() is false are dropped and the rest
	    // pass through unchanged. filterP already returns a SupplierEx, which is Serializable, so
	    // no extra lambda wrapper is needed here.
	    return Processors.filterP((PredicateEx & Serializable) log -> ((DataPayload)log).isDatapushEnable());
	
	}
	@Nonnull
	public static SupplierEx<Processor> _3psStreamSocketPSupplier(Map<String,Object> operatorConfig, @Nonnull Charset charset) {
	    // Only the charset name is captured because java.nio.charset.Charset does not implement
	    // Serializable, so capturing the Charset itself would make the supplier fail to serialize.
	    // Each processor rebuilds it with Charset.forName, e.g. the name "UTF-8" becomes the UTF-8
	    // charset again wherever the supplier runs.
	    String charsetName = charset.name();
	    return (SupplierEx<Processor> & Serializable) () -> new _3psStreamSocketP(operatorConfig,(Charset.forName(charsetName)));
	}
	@Nonnull
	public static SupplierEx<Processor> _TimeAccumulateP(Long wellSpudDateTime,@Nonnull Double freq,@Nonnull Map<String, String> dataStreams,@Nonnull List<String> origDataStreams,@Nonnull Map<String,Map<String,Object>> origDataStreamConfigs) {
	    // wellSpudDateTime is the only argument not marked @Nonnull and is passed on as is, null
	    // included. The maps and list are captured by reference, so processors built from one
	    // supplier instance share the same collection objects.
	    return (SupplierEx<Processor> & Serializable) () -> new AggregateP(wellSpudDateTime,freq,dataStreams,origDataStreams,origDataStreamConfigs);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _ExpectedDataQualityP(double expectedAswiDuration, Map<String, Object> operatorConfig, @Nonnull String operatorName, String rootDir, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels,JobConfiguration jobConfiguration,Map<String,String> aspectPostFixMap) {
	    // The constructor takes rootDir before operatorName, the reverse of this method's
	    // parameter order; the next four factories swap the same two arguments, so keep both
	    // orders in mind when adding or reordering parameters.
	    return (SupplierEx<Processor> & Serializable) () -> new ExpectedDataQualityP(expectedAswiDuration, operatorConfig, rootDir, operatorName, inputDataStreams, channels, jobConfiguration, aspectPostFixMap);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _StreamAugmentationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName, String rootDir, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels) {
	    return (SupplierEx<Processor> & Serializable) () -> new StreamAugmentationP(jobConfiguration, operatorConfig, rootDir, operatorName, inputDataStreams, channels);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _ChannelQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName, String rootDir, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels, Map<String,String> aspectPostFixMap, YhChannelConfig yhChannelConfig) {
	    // Differs from _DeviceQualityP and _WellQualityP only by also forwarding yhChannelConfig
	    // after aspectPostFixMap.
	    return (SupplierEx<Processor> & Serializable) () -> new ChannelQualityP(jobConfiguration, operatorConfig, rootDir, operatorName, inputDataStreams, channels, aspectPostFixMap, yhChannelConfig);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _DeviceQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName, String rootDir, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels, Map<String,String> aspectPostFixMap) {
	    return (SupplierEx<Processor> & Serializable) () -> new DeviceQualityP(jobConfiguration, operatorConfig, rootDir, operatorName, inputDataStreams, channels, aspectPostFixMap);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _WellQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName, String rootDir, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels, Map<String,String> aspectPostFixMap) {
	    return (SupplierEx<Processor> & Serializable) () -> new WellQualityP(jobConfiguration, operatorConfig, rootDir, operatorName, inputDataStreams, channels, aspectPostFixMap);
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _SSIndicatorP(Map<String, Object> operatorConfig, Map<String,String> inputDataStreams, Map<String,Map<String,Object>> channels, JobConfiguration jobConfiguration) {
	    // Takes no operator name or root directory, and passes jobConfiguration last, whereas the
	    // neighbouring quality factories pass it first.
	    return (SupplierEx<Processor> & Serializable) () -> new SSIndicatorP(operatorConfig, inputDataStreams, channels, jobConfiguration);
	}
	@Nonnull
	public static SupplierEx<Processor> _WellEventAggregationP(@Nonnull WellEventAggregateParams aggregateParams) {
		// The whole params bean is captured, so it is serialized together with the supplier rather
		// than read again when processors are built.
		return (SupplierEx<Processor> & Serializable) () -> new WellEventAggregationP(aggregateParams);
	}
	@Nonnull
	public static SupplierEx<Processor> _DelayedDecisionP(@Nonnull ConfigBean configBean) {
		return (SupplierEx<Processor> & Serializable) () -> new DelayedDecisionP(configBean);
	}
	@Nonnull
	public static SupplierEx<Processor> _ComplexEventP(@Nonnull String operatorName,
			@Nonnull Double freq,
			@Nonnull Long ignoreStationaryTimeInterval,
			@Nonnull  Long noDataAvailableGapInterval,
			@Nonnull Long preservedValueInterval,
			@Nonnull Map<String, Map<String, Object>> frictionTestConfig,
			@Nonnull Map<String, Map<String, Object>> velocityConfig,
			@Nonnull Map<String, Double> inputErrorValues,
			@Nonnull Map<String, Object> inputDataStreamsConfig,
			@Nonnull Map<String, Object> eventsCorrectionConfigs,
			@Nonnull Long torqueSubEventThresold,
			@Nonnull Long blockPositionSubEventThresold,
			@Nonnull JobConfiguration jobConfiguration,
			@Nonnull Map<String, Object> smallEventsCorrectionConfigs,
			@Nonnull boolean detectOnBottomConnection
			) {
		// All fifteen values are forwarded in declaration order, so a new parameter must be added
		// in the same position in both lists.
		return (SupplierEx<Processor> & Serializable) () -> new ComplexEventP(operatorName,
				freq, 
				ignoreStationaryTimeInterval, 
				noDataAvailableGapInterval, 
				preservedValueInterval, 
				frictionTestConfig, 
				velocityConfig,
				inputErrorValues, 
				inputDataStreamsConfig, 
				eventsCorrectionConfigs, 
				torqueSubEventThresold, 
				blockPositionSubEventThresold, 
				jobConfiguration,
				smallEventsCorrectionConfigs,
				detectOnBottomConnection
				);
	}

	@Nonnull
	public static SupplierEx<Processor> _StreamSimulatorP(@Nonnull String operatorName, @Nonnull JobConfiguration jobConfiguration) {
		// Built from only an operator name and the job configuration; every processor created by
		// this supplier receives the same two objects.
		return (SupplierEx<Processor> & Serializable) () -> new StreamSimulatorP(operatorName,jobConfiguration);
	}

	@Nonnull
	public static SupplierEx<Processor> TripDetectorP(@Nonnull ConfigBean configBean) {
		// Unlike its neighbours this factory's name has no leading underscore; like
		// _DelayedDecisionP, _ConnectionDetectorP, _EventCleaner and _StandCalculationP it takes a
		// single ConfigBean.
		return (SupplierEx<Processor> & Serializable) () -> new TripDetectorP(configBean);
	}


	@Nonnull
	public static SupplierEx<Processor> _ConnectionDetectorP(@Nonnull ConfigBean configBean) {
		return (SupplierEx<Processor> & Serializable) () -> new ConnectionDetectorP(configBean);
	}

	@Nonnull
	public static SupplierEx<Processor> _EventCleaner(@Nonnull ConfigBean configBean) {
		return (SupplierEx<Processor> & Serializable) () -> new EventCleanerP(configBean);
	}
	@Nonnull
	public static SupplierEx<Processor> _StandCalculationP(@Nonnull ConfigBean configBean) {
		return (SupplierEx<Processor> & Serializable) () -> new StandCalculationP(configBean);
	}
	
	@Nonnull
	public static SupplierEx<Processor> _FrictionTestDetectorP(Map<String,Object> inputDataStreamsConfig) {
		// This detector takes a Map<String, Object> configuration, while _OnOffBottomDetectorP
		// below takes a Map<String, String>.
		return (SupplierEx<Processor> & Serializable) () -> new FrictionTestDetectorP(inputDataStreamsConfig);
	}
	
	@Nonnull
	public static SupplierEx<Processor> _OnOffBottomDetectorP(@Nonnull Map<String,String> inputDataStreamsConfig) {
		return (SupplierEx<Processor> & Serializable) () -> new OnOffBottomDetectorP(inputDataStreamsConfig);
	}
		
	@Nonnull
	public static SupplierEx<Processor> _FilterStreamsP(@Nonnull Map<String,String> inputDataStreams,
			@Nonnull Map<String, Map<String, Object>> inputDataStreamsConfig){
		// Unlike _OnOffBottomDetectorP, this factory passes both the stream-name map and the
		// per-stream configuration map.
		return (SupplierEx<Processor> & Serializable) () -> new FilterStreamsP(inputDataStreams, inputDataStreamsConfig);
				
	}
	@Nonnull
	public static SupplierEx<Processor> _FilterChannelP(@Nonnull List<String> channels) {
	    // The channel list is captured by reference; every processor from this supplier uses that
	    // same list.
	    return (SupplierEx<Processor> & Serializable) () -> new FilterChannelP(channels);
	}
	//MAP FILTER_STREAM_CHANNELS_P WITH PAYLOAD_P
	@Nonnull
	public static SupplierEx<Processor> _StreamFilterPayloadP(@Nonnull List<String> channels) {
	    return (SupplierEx<Processor> & Serializable) () -> new StreamFilterPayloadP(channels);
	}
	@Nonnull
	public static SupplierEx<Processor> _SignalStreamPayloadListP() {
	    // Captures nothing, so every processor this supplier builds is constructed identically
	    // with no arguments; the same holds for the next three factories.
	    return (SupplierEx<Processor> & Serializable) () -> new SignalStreamPayloadListP();
	}
	@Nonnull
	public static SupplierEx<Processor> _StreamMapPayloadP() {
	    return (SupplierEx<Processor> & Serializable) () -> new StreamMapPayloadP();
	}
	@Nonnull
	public static SupplierEx<Processor> _RunningAvgP() {
	    return (SupplierEx<Processor> & Serializable) () -> new RunningAvgP();
	}
	@Nonnull
	public static SupplierEx<Processor> _DataSlopeP() {
	    return (SupplierEx<Processor> & Serializable) () -> new DataSlopeP();
	}
	@Nonnull
	public static <T> SupplierEx<? extends Processor> _DataStreamOperationP(Map<String,String> lastKnownValues, Map<String,String> origDataStreams, Map<String,Map<String,Object>> origDataStreamConfigs, Map<String, Object> operatorConfig, List<String> channelFilter, double freq, boolean datapushEnable) {
		// Declared to return SupplierEx<? extends Processor>, unlike the other factories; freq and
		// datapushEnable are primitives and are captured by value.
		return (SupplierEx<Processor> & Serializable) () -> new DataStreamOperationP(lastKnownValues, origDataStreams, origDataStreamConfigs, operatorConfig, channelFilter, freq, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _CSVDataReaderP(@Nonnull Map<String,Object> contextConfig, Map<String,Map<String,Object>> inputChannelsConfig, List<UnitOfMeasurement> uoms) {
		// contextConfig is marked @Nonnull, but the channel configuration and the
		// unit-of-measurement list are passed on without that annotation.
		return (SupplierEx<Processor> & Serializable) () -> new CSVDataReaderP(contextConfig, inputChannelsConfig, uoms);
	}
	@Nonnull
	public static SupplierEx<Processor> _CSVDataWriterP(@Nonnull Map<String,String> outputChannels) {
		return (SupplierEx<Processor> & Serializable) () -> new CSVDataWriterP(outputChannels);
	}
	@Nonnull
	public static SupplierEx<Processor> _YhJetMapSourceP(@Nonnull Map<String,Object> configParams) {
		// Same shape as _JetMapSourceP below, but builds a YhJetMapReaderP from the configuration
		// map.
		return (SupplierEx<Processor> & Serializable) () -> new YhJetMapReaderP(configParams);
	}
	@Nonnull
	public static SupplierEx<Processor> _OEDetectorP(@Nonnull Map<String,Object> configParams, @Nonnull boolean emitDecisions, @Nonnull boolean datapushEnable, @Nonnull boolean event, @Nonnull String outputDataStreamName, @Nonnull List<String> dataStreams, @Nonnull List<String> extraDataStreams) {
		// OEDetectorP is generic and the diamond infers its type argument; the seven arguments are
		// forwarded in parameter order.
		return (SupplierEx<Processor> & Serializable) () -> new OEDetectorP<>(configParams, emitDecisions, datapushEnable, event, outputDataStreamName, dataStreams, extraDataStreams);
	}
	@Nonnull
	public static SupplierEx<Processor> _BackReamingP(String pumpOnCName, String rotaryRPMCName, String bitDepthDecName,
			String bitLessThanHoleDepthCName, String outputDataStreamName, boolean emitDecisions,
			boolean datapushEnable) {
		// Each activity factory from here to _TripOutP forwards plain channel-name strings, the
		// output stream name and the two flags in parameter order; nothing here checks that a name
		// refers to an existing channel.
		return (SupplierEx<Processor> & Serializable) () -> new BackReamingP(pumpOnCName, rotaryRPMCName,  bitDepthDecName,
				bitLessThanHoleDepthCName,  outputDataStreamName, emitDecisions,
				 datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _CirculateP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new CirculateP(pumpOnCName, rotaryRPMCName, bitDepthStationaryCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _DrillingRotaryP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName,
			String HoleDepthIncCName, String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new DrillingRotaryP(pumpOnCName, rotaryRPMCName, bitDepthIncCName,
				HoleDepthIncCName, outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _InSlipsP(String rotaryRPMCName, String bitDepthIncCName, String bitLessThanHoleDepthCName, String hookloadStaCName, String outputDataStreamName,
			boolean emitDecisions, boolean datapushEnable) {
		// Unlike the other activity factories, this one takes no pump channel and adds a hookload
		// channel name.
		return (SupplierEx<Processor> & Serializable) () -> new InSlipsP(rotaryRPMCName, bitDepthIncCName, bitLessThanHoleDepthCName, hookloadStaCName, outputDataStreamName,
				emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _PumpInP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName, String bitLessThanHoleDepthCName, 
			String outputDataStreamName,boolean emitDecisions,boolean datapushEnable){
		
		return (SupplierEx<Processor> & Serializable) () -> new PumpInP(pumpOnCName, rotaryRPMCName, bitDepthIncCName, bitLessThanHoleDepthCName,outputDataStreamName,
				emitDecisions,datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _PumpOutP(String pumpOnCName, String rotaryRPMCName,String bitDepthDecCName,
			String bitLessThanHoleDepthCName, String outputDataStreamName,boolean emitDecisions,boolean datapushEnable){
		
		return (SupplierEx<Processor> & Serializable) () -> new PumpOutP(pumpOnCName, rotaryRPMCName,bitDepthDecCName, 
				bitLessThanHoleDepthCName, outputDataStreamName,emitDecisions,datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _ReamingP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName, String bitLessThanHoleDepthCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new ReamingP(pumpOnCName, rotaryRPMCName, bitDepthIncCName, bitLessThanHoleDepthCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _RotateAndCirculateP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new RotateAndCirculateP(pumpOnCName, rotaryRPMCName, bitDepthStationaryCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _RotatingInP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName, String bitLessThanHoleDepthCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new RotatingInP(pumpOnCName, rotaryRPMCName, bitDepthIncCName, bitLessThanHoleDepthCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _RotatingOutP(String pumpOnCName, String rotaryRPMCName, String bitDepthDecCName,
			String bitLessThanHoleDepthCName, String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new RotatingOutP(pumpOnCName, rotaryRPMCName, bitDepthDecCName, bitLessThanHoleDepthCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _RotatingP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new RotatingP(pumpOnCName, rotaryRPMCName, bitDepthStationaryCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _SlideDrillingP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName,
			String HoleDepthIncCName, String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new SlideDrillingP(pumpOnCName, rotaryRPMCName, bitDepthIncCName,
				HoleDepthIncCName, outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _StationaryP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new StationaryP(pumpOnCName, rotaryRPMCName, bitDepthStationaryCName,
				outputDataStreamName, emitDecisions, datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _TripInP(String pumpOnCName, String rotaryRPMCName
            , String bitDepthIncCName, String bitLessThanHoleDepthCName,String outputDataStreamName,boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new TripInP(pumpOnCName,rotaryRPMCName,
				bitDepthIncCName,bitLessThanHoleDepthCName,outputDataStreamName,
				emitDecisions,datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _TripOutP(String pumpOnCName, String rotaryRPMCName
            , String bitDepthDecCName, String bitLessThanHoleDepthCName,String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		return (SupplierEx<Processor> & Serializable) () -> new TripOutP(pumpOnCName,rotaryRPMCName,
				bitDepthDecCName,bitLessThanHoleDepthCName,outputDataStreamName,
				emitDecisions,datapushEnable);
	}
	@Nonnull
	public static SupplierEx<Processor> _JetMapSourceP(@Nonnull Map<String,Object> contextConfig) {
		return (SupplierEx<Processor> & Serializable) () -> new JetMapReaderP(contextConfig);
	}
	/**
	 * Watermarks on DataPayload ts for the windows below; a payload may come fixedLag ms late.
	 */
	@Nonnull
	public static SupplierEx<Processor> _PayloadWatermarksP(long fixedLag) {
		// limitingLag keeps each watermark at the highest ts seen so far minus fixedLag: with
		// fixedLag 500 and a top ts of 10_000 the watermark is 9_500, so a payload with ts 9_400
		// arriving afterwards is late for the windows downstream. A throttling frame size of 1
		// with offset 0 lets the watermark advance by each millisecond, and DEFAULT_IDLE_TIMEOUT
		// lets an input that goes silent be marked idle so it does not hold the watermark back.
		return Processors.insertWatermarksP(EventTimePolicy.eventTimePolicy((ToLongFunctionEx<DataPayload>) DataPayload::getTs,
				WatermarkPolicy.limitingLag(fixedLag), 1, 0, EventTimePolicy.DEFAULT_IDLE_TIMEOUT));
	}
	/**
	 * Aggregates DataPayloads per key in event-time windows and emits each result as
	 * TimestampedEntry(window end, key, result).
	 */
	@Nonnull
	public static <K, R> SupplierEx<Processor> _PayloadWindowP(@Nonnull FunctionEx<DataPayload, K> keyFn,
			@Nonnull SlidingWindowPolicy winPolicy, @Nonnull AggregateOperation1<? super DataPayload, ?, ? extends R> aggrOp) {
		// The single key and timestamp functions mean the processor expects exactly one input
		// edge, and it needs watermarks from upstream, such as those from _PayloadWatermarksP,
		// before any window can close. An earlyResultsPeriod of 0 disables early results, so each
		// window emits once; start and isEarly are ignored. Example: with a tumbling 1000 ms
		// policy, a payload with ts 2350 falls in [2000, 3000) and its key's result is emitted
		// with timestamp 3000.
		return Processors.aggregateToSlidingWindowP(Collections.singletonList(keyFn),
				Collections.singletonList((ToLongFunctionEx<DataPayload>) DataPayload::getTs), TimestampKind.EVENT, winPolicy, 0L, aggrOp,
				(KeyedWindowResultFunction<K, R, TimestampedEntry<K, R>>) (start, end, key, result, isEarly) -> new TimestampedEntry<>(end, key, result));
	}
	public static StreamSource<Payload> _CSVBatchDataReaderP(CSVBatchDataReaderP csvDataReader, FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader>  csvContext) {
		// Without a distributed call, SourceBuilder runs the source as a single processor in the
		// cluster; csvContext builds that processor's FileReader once, then readCSV is called
		// repeatedly with it and a timestamped buffer. The bound csvDataReader is captured in the
		// fill function and serialized with the source.
		return SourceBuilder.timestampedStream("csv",csvContext)
		.fillBufferFn(csvDataReader::readCSV).build();
	}
	public static StreamSource<DataPayload> _CSVDQBatchDataReaderP(CSVDQBatchDataReaderP csvDataReader, FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader>  csvContext) {
		// Same shape as _CSVBatchDataReaderP, but emits DataPayload items through
		// CSVDQBatchDataReaderP and reuses the source name "csv".
		return SourceBuilder.timestampedStream("csv",csvContext)
		.fillBufferFn(csvDataReader::readCSV).build();
	}
	
	public static <T> StreamSource<Payload> _SocketStreamDataReaderPUpdated(SocketSubscribe socketClientSource, FunctionEx<Processor.Context, SocketSubscribe.SocketReader>  socketContext) {
		// Built the same way as the CSV sources under the name "stream-source": socketContext
		// creates the SocketReader once and readSocket fills the buffer on each call.
		return SourceBuilder.timestampedStream("stream-source",socketContext)
		.fillBufferFn(socketClientSource::readSocket).build();
	}
	
	//Basic Event Processor
		public static SupplierEx<Processor> _BasicEventP(@Nonnull ConfigBean configBean) {
			// Takes a single ConfigBean, like the other event processors built from one
			// configuration bean earlier in this class.
			return (SupplierEx<Processor> & Serializable) () -> new BasicEventP(configBean);
		}
	//Spectrogram Processors
		public static SupplierEx<Processor> _FFTCollectOperationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, String rootDir, String operatorName, Map<String,String> inputChannels) {
			// FFTCollectOperationP takes operatorName before rootDir, the reverse of this method's
			// parameter order and the opposite of the swap made by the quality factories above.
			return (SupplierEx<Processor> & Serializable) () -> new FFTCollectOperationP(jobConfiguration, operatorConfig, operatorName, rootDir, inputChannels);
		}
		public static SupplierEx<Processor> _FFTOperationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, String rootDir, String operatorName, Map<String,String> inputChannels) {
			// Same argument handling and swap as _FFTCollectOperationP.
			return (SupplierEx<Processor> & Serializable) () -> new FFTOperationP(jobConfiguration, operatorConfig, operatorName, rootDir, inputChannels);
		}
	//DataAnalyser Processor
		public static SupplierEx<Processor> _DataAnalyzerP(@Nonnull JobConfiguration jobConfiguration) {
			// Needs only the job configuration; every processor from this supplier receives the
			// same object.
			return (SupplierEx<Processor> & Serializable) () -> new DataAnalyserP(jobConfiguration);
		}
		
		public static SupplierEx<Processor> _MSEP(@Nonnull String operatorName, @Nonnull String output, JobConfiguration jobConfiguration){
			// MSEProc receives the output name as its second argument; jobConfiguration is not
			// marked @Nonnull here and is passed on as is.
			return (SupplierEx<Processor> & Serializable) () -> new MSEProc(operatorName,output,jobConfiguration);
		}
		
		public static SupplierEx<Processor> _DysFunctionP(@Nonnull String operatorName, @Nonnull String output,Map<String, String> inputChannels ,JobConfiguration jobConfiguration){
			// Forwards the input-channel map between the output name and the job configuration,
			// unlike _MSEP, which takes no channel map.
			return (SupplierEx<Processor> & Serializable) () -> new DysFunctionP(operatorName,output,inputChannels,jobConfiguration);
		}
	//ML Event Processor
		public static SupplierEx _MLEventP(JobConfiguration jobConfiguration, int intialBlockLoad, String mLconfigFilePath, String mLmoduleFilePath) {
			// Declared with the raw SupplierEx type, so a caller assigning it to
			// SupplierEx<Processor> gets an unchecked conversion instead of a typed result.
			return (SupplierEx<Processor> & Serializable) () -> new MLEventP(jobConfiguration, intialBlockLoad, mLconfigFilePath, mLmoduleFilePath);
		}
		public static SupplierEx<Processor> _TLAP(@Nonnull JobConfiguration jobConfiguration) {
			// Like _DataAnalyzerP, builds its processor from the job configuration alone.
			return (SupplierEx<Processor> & Serializable) () -> new TLACalculationP(jobConfiguration);
		}
		@Nonnull
		public static <T> SupplierEx<Processor> _StreamMovingAverageAugmentationP(JobConfiguration jobConfiguration,
				Map<String, Object> operatorConfig, @Nonnull String operatorName,
				Map<String, String> inputDataStreams, Map<String, Map<String, Object>> channels) {
			// Unlike _StreamAugmentationP it takes no rootDir, and MovingAverage receives
			// operatorName directly after operatorConfig, matching this method's parameter order.
			return (SupplierEx<Processor> & Serializable) () -> new MovingAverage(jobConfiguration, operatorConfig, operatorName, inputDataStreams, channels);


		}
	}
