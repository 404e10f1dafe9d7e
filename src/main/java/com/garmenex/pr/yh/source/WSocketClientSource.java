/*
 * Jetty calls onWebSocketConnect, onWebSocketBinary, onWebSocketText and onWebSocketClose on this
 * listener, and every frame, text or binary, ends in processMessage, while the owner calls
 * connect, reconnect, startStreming and terminate. The volatile wClientState, session and
 * discovery are read and written by both sides. A close resets the exchange to state 0 and, unless
 * terminate ran first, asks SocketFactory to reconnect the source registered under
 * "<rigId>_<operatorNameGlobal>". The first data timestamp is written once into the shared job
 * information, and the queued raw messages are left for the consumer to parse.
 */
package com.garmenex.pr.yh.source;

import com.google.gson.Gson;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.utils.SSLCertificateHandler;
import com.garmenex.pr.yh.json.YhRequest;
import com.garmenex.pr.yh.json.connect.ConnectResponse;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Subscribing websocket client for one rig, the source-side twin of WSocketClientSink. It
 * connects to ws[s]://<yhHost>:<yhPort>/subscribe and walks a three-step exchange keyed on
 * wClientState:
 * <ol>
 * <li>0: the first server message is the connect reply {"STATUS":"200","DATA":{"SESSIONID":..}};
 * the client answers with {"ACTION":"DISCOVERY","MSGID":..,"PARAMS":{"ASSETID":..,"ASSETSUBID":..}}.</li>
 * <li>1: the discovery reply {"STATUS":"200","DATA":{"ASSET":[..]}} fills the YhChannelConfig; the
 * client answers with {"ACTION":"SUBSCRIBE","MSGID":..,"PARAMS":{"ASSETID":..,"ASSETSUBID":..,
 * "SUBSCRIPTIONTYPE":"0"|"1","CHANNELS":{"URI":[..],"ID":"<id>,<id>"}}}, plus TIMESLOTS,
 * DESIREDFREQUENCY, SPEEDUPFACTOR and LOOPINGENABLE when yhconfig holds them.</li>
 * <li>2: every message without a STATUS field is data (csvsparse text "<chId>:=<value>,..,<epochMs>"
 * or data JSON) and is queued for startStreming(); replies carrying STATUS are only logged.</li>
 * </ol>
 * Like the sink, every request is sent as a binary frame of UTF-8 JSON.
 */
public class WSocketClientSource implements WebSocketListener {

	/**
	 * Header names for the upgrade request; TYPE_SUBSCRIBE is the value sent as
	 * iot-connection-type.
	 */
	private static final String CLIENT_ID = "client-id";
	private static final String CLIENT_KEY = "api-key";
	private static final String IOT_REQ_ENCODING = "iot-reqencoding";
	private static final String IOT_RES_ENCODING = "iot-resencoding";
	private static final String IOT_SESSION = "iot-session";
	private static final String CONNECTION_TYPE = "iot-connection-type";
	private static final String PAYLOAD_TYPE = "payload-type";
	private static final String KEEP_ALIVE_ENABLE = "keep-alive-enable";
	private static final String KEEP_ALIVE_INTERVAL = "keep-alive-interval";
	private static final String TYPE_SUBSCRIBE = "1";
	private static final String SUBSCRIBE_PATH = "/subscribe";

	private static final Logger _log = Logger.getLogger(WSocketClientSource.class);

	/**
	 * SESSIONID of the last connect reply, sent back as iot-session on reconnect.
	 */
	public String sessionId;

	/**
	 * yhconfig map, read on each connect for host, port, security, timeouts, credentials, payload
	 * type and the replay options of the subscribe request.
	 */
	private Map<String, Object> paramMap;
	/**
	 * Stream configs keyed by mnemonic; only their "logid" entries are used, by inputChannelLogId.
	 */
	private Map<String, Map<String, Object>> inputDataStreams;
	private List<String> inputMnemonics;
	private JobConfiguration jobConfiguration;
	/**
	 * Filled by the discovery handler; its channelIdUriMap then supplies the channels of the
	 * subscribe request.
	 */
	private YhChannelConfig yhChannelConfig;
	private String jobName = "";
	private String rigId;

	private WebSocketClient client;
	private volatile Session session;
	/**
	 * 0 waits for the connect reply, 1 for the discovery reply, 2 treats messages as data;
	 * connect, reconnect and onWebSocketClose set it back to 0.
	 */
	private volatile int wClientState = 0;
	/**
	 * Volatile because SourceWebSocket busy-waits on isConnected() and isDiscovery().
	 */
	private volatile boolean discovery = false;
	private volatile boolean isTerminated = false;
	/**
	 * Never reset, so reconnects do not record a timestamp again; only the first data message of
	 * this instance does.
	 */
	private boolean firstTimestampSet = false;
	/**
	 * Pre-incremented, so the first DISCOVERY carries MSGID "1" and its SUBSCRIBE "2"; the count
	 * keeps rising across reconnects.
	 */
	private long nextMessageID = 0;
	/**
	 * Unbounded, so add in processMessage never blocks the websocket callback thread.
	 */
	private BlockingQueue<String> dataQueue = new LinkedBlockingQueue<>();

	public WSocketClientSource(Map<String, Object> paramMap_, Map<String, Map<String, Object>> inputDataStreams,
			List<String> inputMnemonics, JobConfiguration jobConfiguration, YhChannelConfig yhChannelConfig) {
		this.paramMap = paramMap_;
		this.inputDataStreams = inputDataStreams;
		this.inputMnemonics = inputMnemonics;
		this.jobConfiguration = jobConfiguration;
		this.yhChannelConfig = yhChannelConfig;
		this.jobName = jobConfiguration.getJobInfo().getJobName();
		// String.valueOf turns a missing rigId into the text "null", which is then the key
		// activeWell looks up.
		this.rigId = String.valueOf(paramMap_.get("rigId"));
	}

	/**
	 * Opens the websocket and returns once the upgrade is done; discovery and subscription follow
	 * from the server's replies.
	 */
	public void connect() throws Exception {
		// A missing key becomes "null" and so false; only the text "true", in any case, selects
		// wss.
		boolean secure = Boolean.valueOf(String.valueOf(paramMap.get("secureConnection")));
		URI uri = new URI((secure ? "wss" : "ws") + "://" + paramMap.get("yhHost") + ":" + paramMap.get("yhPort")
				+ SUBSCRIBE_PATH);
		// The client is built once; terminate sets it back to null.
		if (this.client == null) {
			if (secure) {
				SslContextFactory sslContextFactory = new SslContextFactory.Client();
				// With validate false the handler keeps whatever chain the server presents during
				// its own probe handshake, and that chain becomes the trust store of the
				// websocket's TLS connection.
				SSLCertificateHandler certHandler = new SSLCertificateHandler(uri.getHost(), uri.getPort(),
						paramMap.containsKey("certPassword") ? String.valueOf(paramMap.get("certPassword")) : null,
						false);
				sslContextFactory.setTrustStore(certHandler.getKeyStore());
				this.client = new WebSocketClient(sslContextFactory);
			} else {
				this.client = new WebSocketClient();
			}
			// Same settings as the sink: idle timeout one millisecond over the write timeout.
			if (paramMap.containsKey("timeout")) {
				// For example, a timeout of 30000 gives an idle timeout of 30001 ms on both the
				// policy and the client and an async write timeout of 30000 ms.
				long timeout = Long.parseLong(String.valueOf(paramMap.get("timeout")));
				this.client.getPolicy().setIdleTimeout(timeout + 1);
				this.client.setMaxIdleTimeout(timeout + 1);
				this.client.setAsyncWriteTimeout(timeout);
			}
			if (paramMap.containsKey("maxMessageSize")) {
				// The same limit covers binary and text frames, since processMessage accepts both.
				int maxMessageSize = Integer.parseInt(String.valueOf(paramMap.get("maxMessageSize")));
				this.client.getPolicy().setMaxBinaryMessageSize(maxMessageSize);
				this.client.getPolicy().setMaxTextMessageSize(maxMessageSize);
			}
			// Runs only for a newly built client; a later connect reuses the started client and
			// only opens a new session.
			this.client.start();
		}
		String clientId = paramMap.containsKey("clientid") ? String.valueOf(paramMap.get("clientid")) : "";
		String apikey = paramMap.containsKey("apikey") ? String.valueOf(paramMap.get("apikey")) : "";
		ClientUpgradeRequest request = new ClientUpgradeRequest();
		// The credentials go out only as a pair: if either clientid or apikey is missing or empty,
		// neither header is sent.
		if (!clientId.isEmpty() && !apikey.isEmpty()) {
			request.setHeader(CLIENT_ID, clientId);
			request.setHeader(CLIENT_KEY, apikey);
		}
		request.setHeader(CONNECTION_TYPE, TYPE_SUBSCRIBE);
		request.setHeader(IOT_REQ_ENCODING, "json");
		request.setHeader(IOT_RES_ENCODING, "json");
		request.setHeader(PAYLOAD_TYPE, paramMap.containsKey("payloadType")
				? String.valueOf(paramMap.get("payloadType")) : "csvsparse");
		request.setHeader(KEEP_ALIVE_ENABLE, "true");
		request.setHeader(KEEP_ALIVE_INTERVAL, "30000");
		// Set only after a connect reply carried a SESSIONID, so a first connect never sends
		// iot-session.
		if (sessionId != null && !sessionId.isEmpty()) {
			request.setHeader(IOT_SESSION, sessionId);
		}
		// Reset before connecting so the first reply on the new session is parsed as a connect
		// reply even if the old one had reached state 2.
		this.wClientState = 0;
		_log.info("WSocketClientSource -connect() -JobName: " + jobName + " -Message: Connecting to " + uri);
		Future<Session> fut = this.client.connect(this, uri, request);
		// Blocks until the upgrade completes and throws if it fails; the session stored here is
		// the one the future yields.
		this.session = fut.get();
	}

	/**
	 * True while the source is not terminated, i.e. SourceWebSocket may connect it again. The
	 * exchange restarts from the connect reply.
	 */
	public boolean reconnect() {
		if (isTerminated) {
			return false;
		}
		// Only the state is reset; the client and session are left as they are for the next
		// connect.
		this.wClientState = 0;
		return true;
	}

	public boolean isConnected() {
		return (session != null && session.isOpen());
	}

	/**
	 * True once a discovery reply has filled the channel maps.
	 */
	public boolean isDiscovery() {
		return discovery;
	}

	public JobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}

	/**
	 * Queue of raw data messages, one message per item.
	 */
	public BlockingQueue<String> startStreming() {
		return dataQueue;
	}

	public void terminate() {
		// Set first, so frames still arriving are dropped by processMessage and the close this
		// causes does not ask for a reconnect.
		this.isTerminated = true;
		try {
			if (session != null) {
				session.close();
			}
		} catch (Exception e) {
			_log.error("WSocketClientSource -terminate() -JobName: " + jobName
					+ " -Message: Failed to close websocket session. -Error: " + e.getMessage());
		}
		if (this.client != null) {
			try {
				this.client.stop();
				// Cleared only when stop succeeds; if stop throws, the old client reference is
				// kept.
				this.client = null;
			} catch (Exception e) {
				_log.info("WSocketClientSource -terminate() -JobName: " + jobName + " -Message: " + e.getMessage());
			}
		}
		// Data still unread by the consumer is discarded.
		dataQueue.clear();
	}

	@Override
	public void onWebSocketConnect(Session session) {
		this.session = session;
	}

	@Override
	public void onWebSocketBinary(byte[] payload, int offset, int len) {
		// Binary frames are decoded as UTF-8 and handled exactly like text frames.
		processMessage(new String(payload, offset, len, StandardCharsets.UTF_8));
	}

	@Override
	public void onWebSocketText(String message) {
		processMessage(message);
	}

	@Override
	public void onWebSocketError(Throwable cause) {
		_log.error("WSocketClientSource -onWebSocketError() -JobName: " + jobName
				+ " -Message: WebSocketClient raised exception. -Error: " + cause.getMessage(), cause);
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason) {
		// The next session starts again at the connect reply.
		wClientState = 0;
		_log.error("WSocketClientSource -onWebSocketClose() -JobName: " + jobName + " -Message: Connection [ "
				+ sessionId + " ] closed. -CloseReason: " + reason + " -StatusCode: " + statusCode);
		if (!isTerminated) {
			// Registered under the same key SourceWebSocket uses.
			String operatorName = (String) jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
			SocketFactory.sourceSocketReconnect(paramMap, jobConfiguration.getJobInfo().getRigId() + "_" + operatorName);
		}
	}

	@SuppressWarnings("unchecked")
	private void processMessage(String message) {
		if (this.isTerminated) {
			return;
		}
		try {
			// A new Gson per message; the state chosen below decides which shape the message is
			// parsed into.
			Gson gson = new Gson();
			if (wClientState == 0) {
				ConnectResponse response = gson.fromJson(message, ConnectResponse.class);
				if ("200".equals(response.getSTATUS())) {
					sessionId = response.getDATA() != null ? response.getDATA().getSESSIONID() : null;
					// The state moves to 1 before DISCOVERY is sent, so a reply arriving at once
					// is already parsed as the discovery reply; a reply without DATA leaves
					// sessionId null.
					wClientState = 1;
					send(discoveryRequest());
				} else {
					_log.warn("WSocketClientSource -processMessage() -JobName: " + jobName
							+ " -Message: Unable to establish connection with the YellowHammer server. -Response: " + message);
					// Closing leads to onWebSocketClose, which resets the state and, while not
					// terminated, asks SocketFactory for a reconnect.
					session.close();
				}
			} else if (wClientState == 1) {
				Map<String, Object> response = gson.fromJson(message, Map.class);
				if ("200".equals(String.valueOf(response.get("STATUS")))) {
					// Uses the mnemonics and the mnemonic-to-logid map to fill yhChannelConfig
					// before subscribing.
					new DiscoveryMessageHandlar().discoveryResponse(message, inputMnemonics, inputChannelLogId(),
							yhChannelConfig);
					discovery = true;
					// State 2 is set before SUBSCRIBE goes out, so data that follows the subscribe
					// reply is queued.
					wClientState = 2;
					send(subscribeRequest());
				} else {
					_log.error("WSocketClientSource -processMessage() -JobName: " + jobName
							+ " -Message: Discovery failed on the YellowHammer server. -Response: " + message);
					session.close();
				}
			} else {
				// Only messages starting with "{" are parsed; csvsparse text leaves response null
				// and counts as data.
				Map<String, Object> response = message.trim().startsWith("{") ? gson.fromJson(message, Map.class) : null;
				if (response != null && response.containsKey("STATUS")) {
					_log.info("WSocketClientSource -processMessage() -JobName: " + jobName + " -Response: " + message);
					return;
				}
				// Queued before the timestamp is read, so a timestamp that fails to parse is
				// logged below but the message is still delivered.
				dataQueue.add(message);
				if (!firstTimestampSet) {
					if (response == null) {
						String[] values = message.split(",");
						// The last comma field is the epoch time; for "12:=1.5,13:=7,1000" it is
						// 1000.
						setFirstTimestamp(Long.parseLong(values[values.length - 1].trim()));
					} else if (response.get("DATA") instanceof Map
							&& ((Map<String, Object>) response.get("DATA")).get("TIMESTAMP") != null) {
						// Gson reads a JSON number in a Map as a Double, hence the detour; 1.5E3
						// becomes 1500 and fractions are truncated.
						setFirstTimestamp(Double.valueOf(String.valueOf(
								((Map<String, Object>) response.get("DATA")).get("TIMESTAMP"))).longValue());
					}
				}
			}
		} catch (Exception e) {
			// The state is left unchanged, so a failed reply in state 1 waits for the next message
			// in the same state.
			_log.error("WSocketClientSource -processMessage() -JobName: " + jobName
					+ " -Message: Unable to process message. -Error: " + e.getMessage() + " -Payload: " + message, e);
		}
	}

	/**
	 * The first data timestamp is stored once in the job information, where back processing reads it
	 * as the end of the range to fill.
	 */
	private void setFirstTimestamp(long timestamp) {
		firstTimestampSet = true;
		jobConfiguration.getJobInfo().setYhFirstTimestamp(timestamp);
		// Writes the updated job information back through IMapManger, where other readers find it.
		IMapManger.setJobInfo(jobConfiguration.getJobInfo());
	}

	private String discoveryRequest() {
		YhRequest request = new YhRequest("DISCOVERY");
		request.setMessageId(String.valueOf(++nextMessageID));
		addAsset(request);
		return request.toJSON();
	}

	private String subscribeRequest() {
		YhRequest request = new YhRequest("SUBSCRIBE");
		request.setMessageId(String.valueOf(++nextMessageID));
		addAsset(request);
		// Defaults to "0" when yhconfig has no subscriptionType.
		request.addParam("SUBSCRIPTIONTYPE", paramMap.containsKey("subscriptionType")
				? String.valueOf(paramMap.get("subscriptionType")) : "0");
		List<String> uris = new ArrayList<>();
		StringBuilder ids = new StringBuilder();
		for (Map.Entry<String, String> channel : yhChannelConfig.channelIdUriMap.entrySet()) {
			uris.add(channel.getValue());
			// IDs and URIs are taken in the same map iteration, so the n-th ID matches the n-th
			// URI; IDs 12 and 13 give "12,13".
			ids.append(ids.length() > 0 ? "," : "").append(channel.getKey());
		}
		// The third argument places URI and ID under the CHANNELS object.
		request.addParam("URI", uris, "CHANNELS");
		request.addParam("ID", ids.toString(), "CHANNELS");
		for (String replayOption : new String[] { "timeslots", "desiredfrequency", "speedupfactor", "loopingenable" }) {
			if (paramMap.containsKey(replayOption) && paramMap.get(replayOption) != null) {
				// Present, non-null options are passed under their yhconfig names with their
				// values as stored.
				request.addParam(replayOption, paramMap.get(replayOption));
			}
		}
		return request.toJSON();
	}

	/**
	 * ASSETID and ASSETSUBID come from the active well SourceWebSocket stored for the rig.
	 */
	private void addAsset(YhRequest request) {
		Map<String, String> wellConfig = activeWell();
		// With no active well stored for the rig, neither ASSETID nor ASSETSUBID is added.
		if (wellConfig != null) {
			request.addParam("ASSETID", wellConfig.get("assetId"));
			request.addParam("ASSETSUBID", wellConfig.get("subassetId"));
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> activeWell() {
		return (Map<String, String>) IMapManger.getJobConfiguration().get(rigId);
	}

	/**
	 * Mnemonic to log id, for streams whose config pins a "logid".
	 */
	private Map<String, Object> inputChannelLogId() {
		Map<String, Object> logIds = new HashMap<>();
		for (Map.Entry<String, Map<String, Object>> stream : inputDataStreams.entrySet()) {
			// Stream entries with a null config or no logid are skipped.
			if (stream.getValue() != null && stream.getValue().get("logid") != null) {
				logIds.put(stream.getKey(), stream.getValue().get("logid"));
			}
		}
		return logIds;
	}

	private void send(String message) throws Exception {
		_log.info("WSocketClientSource -send() -JobName: " + jobName + " -Request: " + message);
		// A blocking send of one binary frame holding the UTF-8 bytes of the JSON.
		session.getRemote().sendBytes(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
	}
}
