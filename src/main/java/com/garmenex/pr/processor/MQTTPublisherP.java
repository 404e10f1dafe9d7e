/*
 * Converts each incoming item to a `DataPayload` and publishes it over MQTT through a publisher
 * obtained in `init` from `MqttConnectionManager`, configured by the context map; `close` stops
 * that publisher.
 */
package com.garmenex.pr.processor;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.mqtt.MQTTPublisher;
import com.garmenex.pr.mqtt.MqttConnectionManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

public class MQTTPublisherP<T> extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	protected Map<String, Object> context;
	private MQTTPublisher mqttPublisher;
	private FunctionEx<T, DataPayload> toDataPayloadF;

	public MQTTPublisherP(Map<String, Object> context, FunctionEx<T, DataPayload> toDataPayloadF) {
		this.context = context;
		this.toDataPayloadF = toDataPayloadF;
	}

	@Override
	protected void init(@Nonnull Context ctx) throws Exception {

		super.init(ctx);
		// The publisher must exist before `tryProcess` runs; if setup throws, `init` fails.
		mqttPublisher = MqttConnectionManager.getInstance().setup(context);
	}

	@Override
	public boolean complete() {
		// Returning true lets the processor finish once its input is exhausted.
		return true;
	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		// Publishes synchronously and always reports the item as consumed.
		mqttPublisher.publishMessage(toDataPayloadF.apply((T) item));
		return true;
	}

	@Override
	public boolean isCooperative() {
		return false;
	}

	@Override
	public void close() throws IOException {
		if (mqttPublisher != null) {
			mqttPublisher.stop();
		}
	}
}
