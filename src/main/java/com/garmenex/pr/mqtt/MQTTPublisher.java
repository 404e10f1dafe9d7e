package com.garmenex.pr.mqtt;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.nio.charset.StandardCharsets;

/**
 * Publishes DataPayloads over one MQTT connection made by MqttConnectionManager. Each payload goes
 * as its JSON form to "<topicPrefix>/<payload name>".
 */
public class MQTTPublisher {

	private final MqttClient client;
	private final String topicPrefix;
	private final int qos;
	private final boolean retained;
	private static final Logger _log = Logger.getLogger(MQTTPublisher.class);

	MQTTPublisher(MqttClient client, String topicPrefix, int qos, boolean retained) {
		this.client = client;
		this.topicPrefix = topicPrefix;
		this.qos = qos;
		this.retained = retained;
	}

	/**
	 * Blocks until the broker has acknowledged the message as the qos requires.
	 */
	public void publishMessage(DataPayload payload) throws MqttException {
		String topic = topicPrefix.isEmpty() ? payload.getNm() : topicPrefix + "/" + payload.getNm();
		client.publish(topic, payload.toJson().getBytes(StandardCharsets.UTF_8), qos, retained);
	}

	/**
	 * Disconnects and releases the connection; failures are only logged.
	 */
	public void stop() {
		try {
			if (client.isConnected()) {
				client.disconnect();
			}
			client.close();
		} catch (MqttException e) {
			_log.error("MQTTPublisher -stop() -Message: Unable to close MQTT connection. -Error: " + e.getMessage());
		}
	}
}
