/*
 * Builds Hazelcast Jet processor suppliers for the job's output processors and for a payload-list
 * parser. Each method returns a SupplierEx lambda that captures its arguments and constructs a new
 * processor every time Jet calls it, so all processors from one supplier share the same context,
 * stream-map and configuration objects. The conversion function turns each item into a single
 * DataPayload or a list of them, depending on what the chosen processor expects.
 */
package com.garmenex.pr.common;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.core.Processor;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.processor.JetMapWriterP;
import com.garmenex.pr.processor.MQTTPublisherP;
import com.garmenex.pr.processor.PayloadListParserP;
import com.garmenex.pr.processor.YhWSocketSinkP;
import com.garmenex.pr.yh.sink.CsvSinkProcess;
import com.garmenex.pr.yh.sink.MapSinkP;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class BCSinks {
	
	/**
	 * Takes the same argument list as _CSVSinkP and differs only in the processor class it builds.
	 */
	@Nonnull
	public static <T> SupplierEx<Processor> _YhWSocketSinkP(@Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF,
			@Nonnull JobConfiguration jobConfiguration,
			@Nonnull  List<Object> outputDevicesConfig,
			YhChannelConfig yhChannelConfig) {
		return () -> {
			return new YhWSocketSinkP<>(
					context,
					outputDataStreams,
					toDataPayloadF,
					jobConfiguration,
					outputDevicesConfig,
					yhChannelConfig
			);
		};
	}
	@Nonnull
	public static <T> SupplierEx<Processor> _MapSinkP(
			@Nonnull String SINK_MAP,
			@Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF){
		
		return () -> {					
			return new MapSinkP<>(
					SINK_MAP,
					context,
					outputDataStreams,
					toDataPayloadF
					);
		};
	}
	
	/**
	 * Converts each item to a single DataPayload, unlike the list-returning functions passed to
	 * _MapSinkP, _YhWSocketSinkP and _CSVSinkP.
	 */
	@Nonnull
	public static <T> SupplierEx<Processor> _MQTTPublisherP(Map<String,Object> context, FunctionEx<T, DataPayload> toDataPayloadF) {
		return () -> {
			return new MQTTPublisherP<>(
				context,
				toDataPayloadF
			);
		};
	}	

	/**
	 * Each supplier call builds a fresh JetMapWriterP from configParams and returns its inner
	 * JetMapPayloadWriter, so processors never share an outer writer instance.
	 */
	public static <T> SupplierEx<Processor> _JetMapSinkP(
			@Nonnull Map<String, Object> configParams,
			@Nonnull FunctionEx<T, DataPayload> toDataPayloadF) {
		return () -> {
			 return new JetMapWriterP(configParams).new JetMapPayloadWriter<>(toDataPayloadF);
		};
	}

	/**
	 * Works like _JetMapSinkP, except the function yields a list of payloads per item and the
	 * inner JetMapPayloadsWriter is created instead.
	 */
	public static <T> SupplierEx<Processor> _JetMapSinkPayloadsP(
			@Nonnull Map<String, Object> configParams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF) {
		return () -> {
			return new JetMapWriterP(configParams).new JetMapPayloadsWriter<>(toDataPayloadF);
		};
	}

	/**
	 * Takes no arguments; the constructor reference creates a new PayloadListParserP on each
	 * supplier call.
	 */
	public static SupplierEx<Processor> _PayloadListParserP() {
		return PayloadListParserP::new;
	}
	
	@Nonnull
	public static <T> SupplierEx<Processor> _CSVSinkP(@Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF,
			@Nonnull JobConfiguration jobConfiguration,
			@Nonnull  List<Object> outputDevicesConfig,
			YhChannelConfig yhChannelConfig) {
		return () -> {
			return new CsvSinkProcess<>(
					context,
					outputDataStreams,
					toDataPayloadF,
					jobConfiguration,
					outputDevicesConfig,
					yhChannelConfig
			);
		};
	}

}
