package com.garmenex.pr.yh.sink;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Publishes one device's payloads through the rig's WSocketClientSink, registered in SocketFactory
 * under "<rigId>_<operatorNameGlobal>". The sink connects to ws[s]://<yhHost>:<yhPort>/publish.
 * setup reads the yhconfig, handshake registers the sink and waits for its CONFIG exchange, start
 * subscribes to it, and stream turns payloads into csvsparse lines "<channelid>:=<value>,..,<epochMs>".
 */
public class PayloadManager {

	private static final String PUBLISH_PATH = "/publish";
	private static final Logger _log = Logger.getLogger(PayloadManager.class);

	private String jobName = "";
	private JobConfiguration jobConfiguration;
	private String sinkKey;
	private WSocketClientSink sink;
	// Lines streamed before start, sent by start in their order.
	private final List<String> pending = new ArrayList<>();

	private String destUri;
	private long timeout = 0;
	private String assetId = null;
	private String username = null;
	private String password = null;
	private int maxMessageSize = 0;
	private boolean keepDataHistory = false;
	private String payloadType = null;
	private String dataType = null;
	private int dataFlowMode = 0;
	private String certPassword = null;
	private Boolean isBackfill = false;

	/**
	 * Reads the connection settings from the yhconfig (plus deviceName). Returns false when a
	 * required setting is missing or malformed.
	 */
	public boolean setup(Map<String, Object> paramMap, String jobName, JobConfiguration jobConfiguration) {
		try {
			this.jobName = jobName;
			this.jobConfiguration = jobConfiguration;
			boolean secure = Boolean.valueOf(String.valueOf(paramMap.get("secureConnection")));
			this.destUri = (secure ? "wss" : "ws") + "://" + paramMap.get("yhHost").toString() + ":"
					+ Integer.parseInt(paramMap.get("yhPort").toString()) + PUBLISH_PATH;
			this.timeout = Long.parseLong(paramMap.get("timeout").toString());
			this.maxMessageSize = Integer.parseInt(paramMap.get("maxMessageSize").toString());
			this.username = paramMap.containsKey("clientid") ? paramMap.get("clientid").toString() : null;
			this.password = paramMap.containsKey("apikey") ? paramMap.get("apikey").toString() : null;
			this.assetId = paramMap.containsKey("assetId") ? paramMap.get("assetId").toString() : null;
			this.keepDataHistory = Boolean.valueOf(String.valueOf(paramMap.get("keepDataHistory")));
			this.payloadType = paramMap.containsKey("payloadType") ? paramMap.get("payloadType").toString() : "csvsparse";
			this.dataType = paramMap.containsKey("dataType") ? paramMap.get("dataType").toString() : null;
			if (paramMap.containsKey("dataFlowMode")) {
				this.dataFlowMode = Integer.parseInt(paramMap.get("dataFlowMode").toString());
			}
			this.certPassword = paramMap.containsKey("certPassword") ? paramMap.get("certPassword").toString() : null;
			this.isBackfill = Boolean.valueOf(String.valueOf(paramMap.get("isBackfillData")));
			String operatorName = (String) jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
			this.sinkKey = jobConfiguration.getJobInfo().getRigId() + "_" + operatorName;
			return true;
		} catch (Exception e) {
			_log.error("PayloadManager -setup() -JobName: " + jobName
					+ " -Message: Invalid YellowHammer sink configuration. -Error: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Registers the sink with the device context and makes sure it sends CONFIG: an open session in
	 * state 1 gets configDevice, a closed one gets connectAsync, whose loop connects and sends CONFIG
	 * itself. Waits up to the configured timeout and returns whether the sink is configured.
	 */
	public boolean handshake(String deviceContextJson, Map<String, Object> paramMap) throws InterruptedException {
		SocketFactory.initSink(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, null,
				payloadType, dataType, dataFlowMode, certPassword, isBackfill, deviceContextJson, jobConfiguration,
				paramMap, sinkKey);
		WSocketClientSink registered = SocketFactory.getSinkObject(sinkKey);
		if (registered == null) {
			return false;
		}
		if (!registered.isConfigured()) {
			registered.setDeviceContext(deviceContextJson);
		}
		boolean configSent = false;
		long deadline = System.currentTimeMillis() + timeout;
		while (!registered.isConfigured() && System.currentTimeMillis() < deadline) {
			if (!registered.isOpen()) {
				registered.connectAsync(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory,
						registered.getDeviceKey(), payloadType, dataType, dataFlowMode, certPassword, isBackfill);
				configSent = true;
			} else if (!configSent && registered.getwClientState() == 1) {
				configSent = registered.configDevice();
			}
			Thread.sleep(1000);
		}
		_log.info("PayloadManager -handshake() -JobName: " + jobName + " -Message: Device configured: "
				+ registered.isConfigured() + " -DeviceKey: " + registered.getDeviceKey());
		return registered.isConfigured();
	}

	/**
	 * Subscribes to the registered sink and sends it the lines stream kept before this.
	 */
	public synchronized void start() throws InterruptedException {
		this.sink = SocketFactory.getSubscriberSink(sinkKey);
		for (String line : pending) {
			sink.handleMessage(line);
		}
		pending.clear();
	}

	/**
	 * Sends one csvsparse line per distinct payload timestamp, oldest first; before start the lines
	 * are kept for it. Payloads whose name has no channel id are left out.
	 */
	public synchronized void stream(Map<String, String> channels, List<DataPayload> dataPayloads) {
		Map<Long, StringBuilder> lines = new TreeMap<>();
		for (DataPayload payload : dataPayloads) {
			String channelId = channels.get(payload.getNm());
			if (channelId == null || payload.getVal() == null) {
				continue;
			}
			StringBuilder line = lines.get(payload.getTs());
			if (line == null) {
				line = new StringBuilder();
				lines.put(payload.getTs(), line);
			}
			line.append(channelId).append(":=").append(payload.getVal()).append(',');
		}
		for (Map.Entry<Long, StringBuilder> line : lines.entrySet()) {
			String text = line.getValue().append(line.getKey()).toString();
			if (sink == null) {
				pending.add(text);
			} else {
				sink.handleMessage(text);
			}
		}
	}

	/**
	 * Sends a CHANNEL_CONFIG with the new device context; the sink sends it only once configured.
	 */
	public void configChannel(String channelJson, String deviceContext) {
		if (sink == null || !sink.configChannel(channelJson, deviceContext)) {
			_log.warn("PayloadManager -configChannel() -JobName: " + jobName
					+ " -Message: Channel configuration not sent. -Channel: " + channelJson);
		}
	}

	/**
	 * Releases this subscription and terminates the sink, which closes it once no subscriber is
	 * left; force closes it whatever the count.
	 */
	public void close(boolean force) throws InterruptedException {
		if (sinkKey == null) {
			return;
		}
		if (sink != null) {
			SocketFactory.removeSubscriberSink(sinkKey);
		}
		if (force) {
			SocketFactory.sinkSocket("sink-forceDestroy", sinkKey);
		}
		WSocketClientSink registered = (sink != null) ? sink : SocketFactory.getSinkObject(sinkKey);
		if (registered != null) {
			registered.terminate();
		}
		sink = null;
	}
}
