package com.garmenex.bc.accumulator;

import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accumulator that keeps only payloads whose value is not one of their stream's null values, and
 * exports the latest kept payload. The stream configuration is set once per JVM through
 * {@link #initConfig(Map, Map)}; until then no stream has null values and every payload is kept.
 */
public class FilterAccumulator implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(FilterAccumulator.class);

	/**
	 * Stream name to stream config, shared by every instance. The statics are not serialized, so
	 * another cluster member keeps its own settings.
	 */
	private static Map<String, Object> inputDataStreamsConfig = new HashMap<String, Object>();
	/** Payload name to input stream name, shared by every instance. */
	private static Map<String, String> outputChannels = new HashMap<String, String>();

	/** The payloads kept so far, in arrival order. */
	private List<Payload> payloads = new ArrayList<Payload>();

	public FilterAccumulator() {
		super();
	}

	/**
	 * Sets the stream configuration every accumulator filters with.
	 *
	 * @param inputDataStreamsConfig stream name to stream config (a map that may hold
	 *                               "nullValues", a comma-separated list)
	 * @param outputChannels         payload name to input stream name
	 */
	public static void initConfig(Map<String, Object> inputDataStreamsConfig, Map<String, String> outputChannels) {
		FilterAccumulator.inputDataStreamsConfig = inputDataStreamsConfig;
		FilterAccumulator.outputChannels = outputChannels;
		_log.info("FilterAccumulator -initConfig() -Message: Filter configured for channels " + outputChannels);
	}

	/**
	 * Keeps the payload unless its value is a null value of its stream.
	 *
	 * @param payload the payload
	 */
	public void accumulate(Payload payload) {
		if (isValueNotNull(payload)) {
			payloads.add(payload);
		}
	}

	/**
	 * Adds the payloads kept by another accumulator.
	 *
	 * @param that the accumulator to add
	 * @return this
	 */
	public FilterAccumulator combine(FilterAccumulator that) {
		payloads.addAll(that.payloads);
		return this;
	}

	/**
	 * Removes the payloads of another accumulator that were earlier combined into this one, one
	 * occurrence each. Payload has no equals of its own, so the instances themselves are removed.
	 *
	 * @param that the accumulator to remove
	 * @return this
	 */
	public FilterAccumulator deduct(FilterAccumulator that) {
		for (Payload payload : that.payloads) {
			payloads.remove(payload);
		}
		return this;
	}

	/**
	 * Returns the kept payload with the largest timestamp; among equal timestamps the one kept last.
	 * Null when nothing was kept.
	 *
	 * @return the latest payload, or null
	 */
	public Payload export() {
		Payload latest = null;
		for (Payload payload : payloads) {
			if (latest == null || payload.getTimestamp() >= latest.getTimestamp()) {
				latest = payload;
			}
		}
		return latest;
	}

	/**
	 * False when the raw value exactly matches an entry of the stream's comma-separated
	 * "nullValues". The stream is the one outputChannels maps the payload name to, or the payload
	 * name itself when it has no mapping.
	 */
	@SuppressWarnings("unchecked")
	private static boolean isValueNotNull(Payload payload) {
		String streamName = outputChannels.get(payload.getChannelId());
		if (streamName == null) {
			streamName = payload.getChannelId();
		}
		Object streamConfig = inputDataStreamsConfig.get(streamName);
		if (!(streamConfig instanceof Map)) {
			return true;
		}
		Map<String, Object> config = (Map<String, Object>) streamConfig;
		if (config.containsKey("nullValues") && config.get("nullValues") != null) {
			List<String> nullValues = Arrays.asList(config.get("nullValues").toString().split(","));
			return !nullValues.contains(payload.getValueString());
		}
		return true;
	}

	@Override
	public String toString() {
		return "FilterAccumulator [payloads=" + payloads + "]";
	}
}
