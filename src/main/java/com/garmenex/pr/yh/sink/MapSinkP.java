package com.garmenex.pr.yh.sink;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Jet sink that filters each item's payloads down to the configured output streams, an empty
 * stream map keeping all payloads, and writes them to the map named SINK_MAP.
 */
public class MapSinkP<T> extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private Map<String, Object> context;
	private FunctionEx<T, List<DataPayload>> toDataPayloadF;
	private String SINK_MAP;
	private Map<String, Map<String, Object>> outputDataStreams;

	public MapSinkP(@Nonnull String SINK_MAP, @Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF) {
		this.SINK_MAP = SINK_MAP;
		this.context = context;
		this.toDataPayloadF = toDataPayloadF;
		this.outputDataStreams = outputDataStreams;
	}

	@Override
	protected void init(@Nonnull Context ctx) throws Exception {
		super.init(ctx);
	}

	@Override
	public boolean complete() {
		// Never reports completion, so the processor runs for as long as the job does.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		List<DataPayload> dataPayload = toDataPayloadF.apply((T) item);
		List<DataPayload> outputDataPayload = new ArrayList<>();
		if (!outputDataStreams.isEmpty()) {
			// Keep only payloads selected as output streams
			for (DataPayload payload : dataPayload) {
				if (outputDataStreams.containsKey(payload.getKey())) {
					Main.JET_CONTAINER.getMap(SINK_MAP);
					outputDataPayload.add(payload);
				}
			}
		} else {
			outputDataPayload.addAll(dataPayload);
		}
		// Each payload is stored in the sink map under its stream name.
		for (DataPayload payload : outputDataPayload) {
			Main.JET_CONTAINER.<String, DataPayload>getMap(SINK_MAP).set(payload.getKey(), payload);
		}

		// Always returns true, so every item is consumed and none is offered again.
		return true;
	}

	@Override
	public boolean isCooperative() {
		// Not cooperative, so Jet gives it a dedicated thread.
		return false;
	}

	@Override
	public void close() throws IOException {
	}
}
