package com.garmenex.pr.mqtt;

import com.garmenex.logger.log4j.Logger;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.Map;

/**
 * Opens MQTT 3.1.1 connections from an "mqttconfig" context and hands out publishers bound to
 * them. Every setup call gets its own connection, closed by the publisher's stop().
 */
public class MqttConnectionManager {

	private static final MqttConnectionManager instance = new MqttConnectionManager();
	private static final Logger _log = Logger.getLogger(MqttConnectionManager.class);

	private MqttConnectionManager() {
	}

	public static MqttConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Connects to tcp://mqttBrokerHost:mqttBrokerPort and returns a publisher for the context's
	 * assetId/subassetId, qos and msgRetained. connectionTimeout and reconnectInterval are in
	 * milliseconds, as in the sample configs; Paho takes the timeout in seconds. Numbers may be
	 * strings or numbers.
	 */
	public MQTTPublisher setup(Map<String, Object> context) throws MqttException {
		String serverURI = "tcp://" + value(context, "mqttBrokerHost", "localhost") + ":"
				+ Double.valueOf(value(context, "mqttBrokerPort", "1883")).intValue();

		MqttConnectOptions options = new MqttConnectOptions();
		options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
		options.setCleanSession(Boolean.valueOf(value(context, "cleanSession", "true")));
		options.setAutomaticReconnect(Boolean.valueOf(value(context, "autoReconnect", "true")));
		if (context.containsKey("maxInflight")) {
			options.setMaxInflight(Double.valueOf(value(context, "maxInflight", "")).intValue());
		}
		if (context.containsKey("connectionTimeout")) {
			options.setConnectionTimeout((int) (Double.valueOf(value(context, "connectionTimeout", "")).longValue() / 1000));
		}
		if (context.containsKey("reconnectInterval")) {
			options.setMaxReconnectDelay(Double.valueOf(value(context, "reconnectInterval", "")).intValue());
		}

		MqttClient client = new MqttClient(serverURI, MqttClient.generateClientId(), new MemoryPersistence());
		try {
			client.connect(options);
		} catch (MqttException e) {
			try {
				client.close();
			} catch (MqttException closeFailure) {
				e.addSuppressed(closeFailure);
			}
			throw e;
		}
		_log.info("MqttConnectionManager -Message: Connected to " + value(context, "brokerType", "mqtt") + " broker " + serverURI);

		// Topics are "<assetId>/<subassetId>/<payload name>", or "<assetId>/<payload name>" when
		// there is no sub-asset.
		String topicPrefix = value(context, "assetId", "");
		String subassetId = value(context, "subassetId", "");
		if (!subassetId.isEmpty()) {
			topicPrefix = topicPrefix + "/" + subassetId;
		}
		return new MQTTPublisher(client, topicPrefix, Double.valueOf(value(context, "qos", "1")).intValue(),
				Boolean.valueOf(value(context, "msgRetained", "false")));
	}

	private static String value(Map<String, Object> context, String key, String defaultValue) {
		Object value = context.get(key);
		return value != null ? value.toString().trim() : defaultValue;
	}
}
