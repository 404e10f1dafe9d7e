/*
 * Connects to a websocket server as a push client, forwards comma-separated data lines over it,
 * and buffers lines in a cache and in Cassandra while it cannot send. connectAsync retries
 * connectSync, which performs the handshake with the request headers, and then runs configDevice
 * when no device key is known. Server replies pass through processMessage, which moves
 * wClientState from 0 (awaiting the connect reply) to 1 (awaiting the config reply) to 2
 * (configured). handleMessage sends lines directly only in state 2 and otherwise caches them in
 * dcmDataCache, keyed by each line's trailing timestamp. pushSync and pushAsync drain that cache
 * ahead of each new payload, and onWebSocketClose records statistics and asks SocketFactory to
 * reconnect using the stored connection parameters.
 */
package com.garmenex.pr.yh.sink;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.hazelcast.jet.Job;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.utils.AppProperties;
import com.garmenex.pr.utils.SSLCertificateHandler;
import com.garmenex.pr.yh.json.Data;
import com.garmenex.pr.yh.json.DataResponse;
import com.garmenex.pr.yh.json.config.ConfigurationResponse;
import com.garmenex.pr.yh.json.connect.ConnectResponse;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.RemoteEndpoint;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;

/**
 * Jetty calls the onWebSocket* methods below on its own threads, so the fields they change are
 * shared with the connect thread and with callers of handleMessage.
 */
public class WSocketClientSink implements WebSocketListener {

    /**
     * Header names and values that connectSync writes into the upgrade request; TYPE_PUSH is the
     * value sent for the connection-type header.
     */
    private static final String TYPE_PUSH = "0";
    private static final String LAST_MESSAGE_ID = "lastMessageId";
    private static final String CLIENT_ID = "client-id";
    private static final String ASSET_ID = "assetid";
    private static final String CLIENT_KEY = "api-key";
    private static final String DEVICE_KEY = "iot-device-key";
    private static final String IOT_REQ_ENCODING = "iot-reqencoding";
    private static final String IOT_RES_ENCODING = "iot-resencoding";
    private static final String IOT_SESSION = "iot-session";
    private static final String CONNECTION_TYPE = "iot-connection-type";
    private static final String KEEP_DATA_HISTORY = "keep-data-history";
    private static final String PAYLOAD_TYPE = "payload-type";

    /**
     * Public header names, also set on every upgrade request by connectSync.
     */
    public static final String DATA_TYPE_KEY = "data-type";
    public static final String DATA_FLOW_MODE = "data-flow-mode";
    public static final String IS_BACKFILL = "isBackfillData";
    public static final String KEEP_ALIVE_ENABLE = "keep-alive-enable";
    public static final String KEEP_ALIVE_INTERVAL = "keep-alive-interval";

    private static final Logger _log = Logger.getLogger(WSocketClientSink.class);

    /**
     * Random per-instance id used only as the ConnectionStats session id; it is unrelated to the
     * server-issued sessionId field.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Protocol state: 0 until a connect reply is parsed, 1 while configuration is pending, 2 once
     * configured. close() resets it to 0, and a 406 reply in state 2 drops it back to 1.
     */
    private int wClientState = 0;
    /**
     * Pre-incremented for each config message, so the first MSGID sent is "1". It is also sent as
     * lastMessageId when reconnecting with a known sessionId.
     */
    private long nextMessageID = 0;
    private boolean upsertData = false;
    /**
     * When null, connection setup runs configDevice. A 200 config reply fills it in, while errors,
     * closes and configChannel clear it.
     */
    private String deviceKey;
    private String FEEDID;
    /**
     * Volatile because terminate sets it from one thread while the connect thread and the
     * websocket callbacks read it.
     */
    private volatile boolean isTerminated = false;

    /**
     * Counts every handleMessage call, whether the line was sent or cached; it is copied into
     * connectionStats when the socket closes.
     */
    private int totalIncomingPkts = 0;
    private Session session;
    private String sessionId;
    private ConnectionStats connectionStats = new ConnectionStats(uuid);

    /**
     * Milliseconds to wait between connect and config attempts; the constructor replaces
     * non-positive configured values with 60000.
     */
    private int reconnectInterval = 60000;
    private WebSocketClient client;
    private JobConfiguration jobConfiguration = null;
    /**
     * Set to 1 while a connectAsync attempt is in progress, and back to 0 when the attempt ends or
     * a connect/config reply is handled; only 0 lets connectAsync start a new thread.
     */
    private int connectionState = 0;
    private String deviceContext;
    private String destUri = null;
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
    private String rigID = null;
    /**
     * Cassandra session, obtained only when useCassandra is true; emitDataInCassandra fetches it
     * lazily if it is still null.
     */
    private com.datastax.driver.core.Session con = null;
    /**
     * Epoch-millisecond timestamp of the last line sent, or the value loaded from general_data;
     * configDevice replays only rows newer than this.
     */
    private long lastEmittedTime = 0;
    /**
     * Incremented for each line cached while unsent and for each 406 reply, decremented for each
     * cached line replayed, and reset to the cache size when configDevice reloads rows.
     */
    private int dataLossCount;

    public String getDeviceContext() {
        return deviceContext;
    }

    public void setDeviceContext(String deviceContext) {
        this.deviceContext = deviceContext;
    }

    /**
     * Lines cached since the last recovery attempt; handleMessage resets it when it crosses
     * maxSinkCacheSize.
     */
    private int dataQueueCount = 0;
    public String jobName = "";

    /**
     * Daemon timers, so they do not keep the JVM alive; terminate cancels both, and a cancelled
     * Timer cannot schedule tasks again.
     */
    private Timer backfillDeployTimer = new Timer(true);
    private Timer lastTSUpdater = new Timer(true);
    /**
     * Serialises pushSync calls; pushAsync does not take this lock.
     */
    private final Object pushLock = new Object();
    /**
     * Options map; the keys read here are upsertData, reconnectInterval and pushSyncData.
     */
    private Map<String, Object> paramMap = new HashMap<>();
    /**
     * Read as strings and parsed with Integer.valueOf when the field is initialised, so a
     * non-numeric property makes construction throw NumberFormatException.
     */
    private String maxCacheSize = AppProperties.getInstance().getConfig()
            .getProperty("iot.subscription.cache.maxsize", "2048");
    private String cacheExpireAge = AppProperties.getInstance().getConfig()
            .getProperty("iot.subscription.cache.expire.age", "3600");
    /**
     * Unsent lines keyed by their timestamp string, so two lines with the same timestamp keep only
     * the later one. With the defaults, at most 2048 entries are held and each expires 3600 s
     * after being written; evicted lines are never replayed.
     */
    protected Cache<String, String> dcmDataCache = CacheBuilder.newBuilder()
            .maximumSize(Integer.valueOf(maxCacheSize)).expireAfterWrite(Integer.valueOf(cacheExpireAge), TimeUnit.SECONDS)
            .build();
    /**
     * Threshold of cached lines (default 100) beyond which handleMessage tries configDevice or a
     * reconnect.
     */
    private Double maxSinkCacheSize = Double.valueOf(AppProperties.getInstance().getConfig()
            .getProperty("iot.application.bluecardinal.maxSinkCacheSize", "100"));
    private boolean useCassandra = Boolean.valueOf(AppProperties.getInstance().getConfig()
            .getProperty("iot.application.bluecardinal.cassandra.start", "true"));

    /**
     * Requires non-null jobConfiguration and paramMap_, since both are dereferenced here. For
     * example, a reconnectInterval of "0" or "-5" falls back to 60000 ms, and an upsertData of
     * "yes" parses as false.
     */
    public WSocketClientSink(String deviceContext, String deviceKey, JobConfiguration jobConfiguration,
                             Map<String, Object> paramMap_) {
        this.deviceKey = deviceKey;
        this.deviceContext = deviceContext;
        this.jobConfiguration = jobConfiguration;
        this.jobName = jobConfiguration.getJobInfo().getJobName();
        this.paramMap = paramMap_;
        this.rigID = jobConfiguration.getJobInfo().getRigId();
        if (useCassandra) {
            this.con = CassandraDBManager.getConnection();
        }

        if (paramMap_.containsKey("upsertData")) {
            upsertData = Boolean.valueOf(paramMap_.get("upsertData").toString());
        }
        if (paramMap_.containsKey("reconnectInterval")) {
            this.reconnectInterval = Integer.valueOf(paramMap_.get("reconnectInterval").toString());
            if (reconnectInterval <= 0) {
                reconnectInterval = 60000;
            }
        }
    }

    /**
     * Returns at once and connects on a new thread. The thread loops until it is connected (and
     * configured, when no key was passed) or until terminate has been called, sleeping
     * reconnectInterval between failed tries. Exceptions are logged with the attempt count and the
     * loop continues.
     */
    public void connectAsync(String destUri, long timeout, String assetId, String username, String password,
                             int maxMessageSize, boolean keepDataHistory, String deviceKey, String payloadType, String dataType,
                             int dataFlowMode, String certPassword, Boolean isBackfill) {
        if (this.connectionState != 0 || isOpen()) {
            return;
        }
        // Set before the thread starts, so a second call made in the meantime returns at the guard
        // above.
        this.connectionState = 1;
        new Thread(() -> {
            boolean connected = false;
            int i = 0;
            while (true) {
                try {
                    i++;
                    if (!isOpen()) {
                        if (connectSync(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey,
                                payloadType, dataType, dataFlowMode, certPassword, isBackfill)) {
                            // This is the deviceKey parameter captured by the lambda, not the
                            // field. A key learned from a config reply therefore does not change
                            // this check within the same call.
                            if (deviceKey == null) {
                                boolean configInit = false;
                                // configDevice returns false until processMessage has handled the
                                // connect reply and moved wClientState to at least 1. This loop
                                // therefore polls every reconnectInterval until that reply arrives
                                // or the session closes.
                                while (isOpen()) {
                                    if (configDevice()) {
                                        configInit = true;
                                        break;
                                    }
                                    Thread.sleep(reconnectInterval);
                                }
                                // The session closed before a config request went out, so the
                                // whole connect is retried.
                                if (!configInit) {
                                    continue;
                                }
                            }
                            connected = true;
                            break;
                        } else {
                            Thread.sleep(reconnectInterval);
                        }
                    } else if (deviceKey == null && !configDevice()) {
                        Thread.sleep(reconnectInterval);
                    } else {
                        connected = true;
                        break;
                    }
                    // Runs only on iterations that neither succeeded nor jumped back to the top
                    // through the continue above.
                    if (this.isTerminated) {
                        close();
                        this.connectionState = 0;
                        break;
                    }
                } catch (Exception e) {
                    _log.error("WSocketClientSink -connectAsync() -JobName: " + jobName
                            + " -Message: Failed to establish websocket connection with the YellowHammer server -Error: "
                            + e.getMessage() + " -Reconnect Try Count:" + i, e);
                }
            }
            // On success, connected is true, so a live session is left open here.
            if (this.isTerminated || !connected) {
                close();
                this.connectionState = 0;
            }

        }).start();

    }

    /**
     * Stores every argument (used later by onWebSocketClose and handleMessage to reconnect),
     * builds the upgrade request and waits for the handshake. Returns true only if the handshake
     * finished within 5 s and produced a session; any Throwable, including a failed handshake
     * surfacing from fut.get, returns false.
     */
    public boolean connectSync(String destUri, long timeout, String assetId, String username, String password,
                               int maxMessageSize, boolean keepDataHistory, String deviceKey, String payloadType, String dataType,
                               int dataFlowMode, String certPassword, Boolean isBackfill) {

        try {
            // Reset so the first message on the new socket is parsed as a connect reply.
            this.wClientState = 0;
            // Parsed before any field is stored, so a malformed URI leaves the previous parameters
            // in place and returns false.
            URI echoUri = new URI(destUri);
            this.destUri = destUri;
            this.timeout = timeout;
            this.assetId = assetId;
            this.username = username;
            this.password = password;
            this.maxMessageSize = maxMessageSize;
            this.keepDataHistory = keepDataHistory;
            this.payloadType = payloadType;
            this.dataType = dataType;
            this.certPassword = certPassword;
            this.isBackfill = isBackfill;
            // A "wss" URI builds a TLS client whose keystore comes from SSLCertificateHandler for
            // the URI's host and port. The client is created only once, so later calls reuse its
            // timeouts and size limits even if they pass different values.
            if (destUri.startsWith("wss")) {
                if (this.client == null) {
                    SslContextFactory sslContextFactory = new SslContextFactory();
                    SSLCertificateHandler certHandler = new SSLCertificateHandler(echoUri.getHost(), echoUri.getPort(),
                            certPassword, false);
                    sslContextFactory.setKeyStore(certHandler.getKeyStore());
                    this.client = new WebSocketClient(sslContextFactory);
                    // Both branches set the idle timeout to timeout + 1 ms; for example, a timeout
                    // of 30000 gives 30001.
                    if (timeout >= 1000 * 60 * 60) {
                        this.client.getPolicy().setIdleTimeout(timeout + 1);
                        this.client.setMaxIdleTimeout(timeout + 1);
                    } else {
                        this.client.getPolicy().setIdleTimeout(timeout + 1);
                        this.client.setMaxIdleTimeout(timeout + 1);
                    }
                    this.client.setAsyncWriteTimeout(timeout);
                    this.client.getPolicy().setMaxBinaryMessageSize(maxMessageSize);
                    this.client.getPolicy().setMaxTextMessageSize(maxMessageSize);
                    // The client must be started before connect is called on it.
                    this.client.start();
                }
            } else {
                if (this.client == null) {
                    this.client = new WebSocketClient();
                    if (timeout >= 1000 * 60 * 60) {
                        this.client.getPolicy().setIdleTimeout(timeout + 1);
                        this.client.setMaxIdleTimeout(timeout + 1);
                    } else {
                        this.client.getPolicy().setIdleTimeout(timeout + 1);
                        this.client.setMaxIdleTimeout(timeout + 1);
                    }
                    this.client.setAsyncWriteTimeout(timeout);
                    this.client.getPolicy().setMaxBinaryMessageSize(maxMessageSize);
                    this.client.getPolicy().setMaxTextMessageSize(maxMessageSize);
                    this.client.start();
                }
            }
            ClientUpgradeRequest request = new ClientUpgradeRequest();
            // Credentials go out only when both the username and the password are non-empty.
            if (username != null && password != null && !username.isEmpty() && !password.isEmpty()) {
                request.setHeader(CLIENT_ID, username);
                request.setHeader(CLIENT_KEY, password);
            }
            if (deviceKey != null && !deviceKey.isEmpty()) {
                request.setHeader(DEVICE_KEY, deviceKey);
            }
            request.setHeader(CONNECTION_TYPE, TYPE_PUSH);
            request.setHeader(IOT_REQ_ENCODING, "json");
            request.setHeader(IOT_RES_ENCODING, "json");
            request.setHeader(KEEP_DATA_HISTORY, String.valueOf(keepDataHistory));
            request.setHeader(DATA_TYPE_KEY, dataType);
            request.setHeader(DATA_FLOW_MODE, String.valueOf(dataFlowMode));
            request.setHeader(PAYLOAD_TYPE, payloadType);
            request.setHeader(IS_BACKFILL, String.valueOf(isBackfill));
            request.setHeader(KEEP_ALIVE_ENABLE, "true");
            request.setHeader(KEEP_ALIVE_INTERVAL, "30000");
            request.setHeader("upsert-data", String.valueOf(upsertData));
            // Asks the server to resume the earlier session. For example, after three config
            // messages the request carries lastMessageId "3".
            if (sessionId != null && !sessionId.isEmpty()) {
                request.setHeader(IOT_SESSION, sessionId);
                request.setHeader(LAST_MESSAGE_ID, String.valueOf(nextMessageID));
            }
            if (assetId != null) {
                request.setHeader(ASSET_ID, assetId);
            }
            _log.info("WSocketClientSink -connectSync() -JobName: " + jobName
                    + " -Message: Websocket connection created.");
            // Registers this object as the listener, so onWebSocketConnect and the other callbacks
            // fire for this socket.
            Future<Session> fut = this.client.connect(this, echoUri, request);

            // Give the handshake a fixed window before checking for a session
            Thread.sleep(5000);
            // A handshake still pending after 5 s is cancelled, and the caller sleeps
            // reconnectInterval before trying again.
            if (!fut.isDone()) {
                fut.cancel(true);
                return false;
            }
            session = fut.get();
            return true;
        } catch (Throwable t) {
            _log.error("WSocketClientSink -connectToServer() -JobName: " + jobName
                    + " -Message: Failed to establish websocket connection with the YellowHammer server -Error: "
                    + t.getMessage(), t);
            return false;
        }
    }

    /**
     * A read timeout also asks SocketFactory to destroy the sink socket registered as
     * rigId_operatorName. Putting the literal first in equals keeps a null cause message from
     * throwing.
     */
    @Override
    public void onWebSocketError(Throwable cause) {
        if ("Timeout on Read".equals(cause.getMessage())) {
            try {
                String operatorName = (String) this.jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
                SocketFactory.sinkSocket("sink-destroy",
                        this.jobConfiguration.getJobInfo().getRigId() + "_" + operatorName);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clearing the key makes the next connection run configuration again.
        this.deviceKey = null;
        _log.error("WSocketClientSink -onWebSocketError() -JobName: " + jobName
                + " -Message: WebSocketClient raised exception. -Error: " + cause.getMessage(), cause);
    }

    /**
     * Closes and resets the local state, logs the final statistics, then asks SocketFactory to
     * reconnect with the parameters stored by connectSync. Any exception in this path is logged
     * only at debug level.
     */
    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        try {
            if (session != null) {
                session.close();
            }
            wClientState = 0;
            // Cleared before the reconnect call below, so that call always passes a null
            // deviceKey.
            this.deviceKey = null;
            _log.error("WSocketClientSink -onWebSocketClose() -JobName: " + jobName
                    + " -Message: Successfully closed WSocketClientSink[ " + sessionId + " ] Connection. -CloseReason: "
                    + reason + " -StatusCode: " + statusCode);
            this.connectionStats.setEndTime(new Date());
            this.connectionStats.setTotalPktsRecieved(totalIncomingPkts);
            this.connectionStats.setDataloss(this.dataLossCount);
            this.close();
            _log.error("WSocketClientSink -onWebSocketClose() -JobName: " + jobName + " -Last connection Stats:"
                    + this.connectionStats.toString());
            // The socket key joins the rig id and the operator name with "_", for example "R1" and
            // "op" give "R1_op".
            String operatorName = (String) this.jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
            SocketFactory.sinkSocketReconnect(destUri, timeout, assetId, username, password, maxMessageSize,
                    keepDataHistory, deviceKey, payloadType, dataType, dataFlowMode, certPassword, isBackfill,
                    this.jobConfiguration.getJobInfo().getRigId() + "_" + operatorName);

        } catch (Exception e) {
            _log.debug("WSocketClientSink -onWebSocketClose() -JobName: " + jobName
                    + " -Message: Unable to handle WebSocketClient connection close. -CloseReason: " + reason
                    + " -StatusCode: " + statusCode + " -Error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onWebSocketConnect(Session session) {
        // May run before connectSync assigns the same session from the future.
        this.session = session;
    }

    @Override
    public void onWebSocketBinary(byte[] payload, int offset, int len) {
        // The whole payload array is decoded with the platform default charset and handled like a
        // text frame.
        String msgPayload = new String(payload);
        processMessage(msgPayload);
    }

    @Override
    public void onWebSocketText(String msgPayload) {
        processMessage(msgPayload);
    }

    /**
     * Set to true once a 406 reply has led to a config request (or if one was already pending), so
     * repeated 406 replies do not trigger repeated config requests. Any handled config reply
     * clears it.
     */
    boolean configSent = false;

    /**
     * Dispatches each server reply according to wClientState. After terminate, every incoming
     * message closes the session instead of being parsed.
     */
    private void processMessage(String msgPayload) {
        _log.info("WSocketClientSink -processMessage() -JobName: " + jobName + " -Response: " + msgPayload);
        if (this.isTerminated) {
            this.close();
            return;
        }
        try {
            Gson gson = new Gson();
            if (wClientState == 0) {
                ConnectResponse response = gson.fromJson(msgPayload, ConnectResponse.class);
                // A 200 connect reply moves to state 1, or straight to state 2 when a device key
                // is already known, and records the SESSIONID used by later resume headers. Any
                // other status clears the key and closes the session.
                if ("200".equals(response.getSTATUS())) {
                    wClientState = 1;
                    if (deviceKey != null && !deviceKey.isEmpty()) {
                        connectionState = 0;
                        wClientState = 2;
                    }
                    sessionId = response.getDATA().getSESSIONID();
                } else {
                    this.deviceKey = null;
                    this.connectionState = 0;
                    this.close();
                    _log.warn("WSocketClientSink -processMessage() -JobName: " + jobName
                            + " -Message:Unable to establish connection with the YellowHammer server");
                }
                configSent = false;
            } else if (wClientState == 1) {
                try {
                    DataResponse response = gson.fromJson(msgPayload, DataResponse.class);
                    // Any reply carrying both STATUS and MSG ends configuration and moves to state
                    // 2. Only a 200 reply is parsed again as a ConfigurationResponse to replace
                    // deviceKey and FEEDID.
                    if (response.getSTATUS() != null && response.getMSG() != null) {
                        if ("200".equals(response.getSTATUS())) {
                            ConfigurationResponse configResponse = gson.fromJson(msgPayload,
                                    ConfigurationResponse.class);
                            this.deviceKey = configResponse.getDATA().getDEVICEKEY();
                            this.FEEDID = configResponse.getDATA().getFEEDID();
                        }
                        connectionState = 0;
                        this.wClientState = 2;
                        configSent = false;
                    } else {
                        // A reply lacking those fields closes the session unless a config request
                        // is already pending from a 406.
                        if (!configSent) {
                            deviceKey = null;
                            configSent = false;
                            connectionState = 0;
                            close();
                        }
                        _log.error("WSocketClientSink -processMessage() -JobName: " + jobName
                                + " -Message:Failed to configure device in the YellowHammer server");
                    }
                } catch (Exception e) {
                    _log.error("WSocketClientSink -processMessage() -JobName: " + jobName
                            + " -Message: Failed to parse configuration response received from YellowHammer server."
                            + e.getMessage());
                }

            } else if (wClientState == 2) {
                // In state 2, only a 406 reply is acted on. It counts as a loss and returns to
                // state 1, so handleMessage caches lines until configuration completes again.
                DataResponse response = gson.fromJson(msgPayload, DataResponse.class);
                if (response.getSTATUS() != null && response.getMSG() != null) {
                    if ("406".equals(response.getSTATUS())) {
                        this.dataLossCount++;
                        wClientState = 1;
                        if (!configSent && !configDevice()) {
                            configSent = false;
                        } else {
                            configSent = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            _log.error("WSocketClientSink -processMessage() -JobName: " + jobName
                    + " -Message: Unable to process json message response payload. -Error: " + e.getMessage(), e);
        }
    }

    /**
     * Needs an open session and wClientState of at least 1. With Cassandra enabled, it reads the
     * rig's last-sent time from general_data and loads every later output_data row into
     * dcmDataCache. pushData then sends the cached lines first and the CONFIG message last. It
     * returns true whenever no exception occurs before the push, because pushData catches its own
     * send errors.
     */
    public boolean configDevice() {

        if (!isOpen() || this.wClientState < 1) {
            return false;
        }
        try {
            Gson gsonRequest = new Gson();
            Data data = new Data();
            data.setCONTEXT(this.deviceContext);
            // The request uses the same ConfigurationResponse type that parses replies, holding
            // the device context and the next message id.
            ConfigurationResponse configRequest = new ConfigurationResponse("200", "CONFIG");
            configRequest.setMSGID(String.valueOf(++nextMessageID));
            configRequest.setDATA(data);
            Row rawData = null;
            String payload = gsonRequest.toJson(configRequest);
            if (this.useCassandra) {
                String SELECT_GENERAL_DATA = "SELECT yhtime" + " FROM general_data" + " WHERE rig_name = ?"
                        + " AND key ='IsSentToYh';";
                rawData = this.con.execute(this.con.prepare(SELECT_GENERAL_DATA).bind(rigID)).one();
                if (rawData != null && !rawData.isNull("yhtime")) {
                    lastEmittedTime = rawData.getTimestamp("yhtime").getTime();
                }
                // lastEmittedTime may already be set by handleMessage, so the replay can run even
                // when the query above returns no row.
                if (lastEmittedTime != 0) {
                    String SELECT_OUTPUT_DATA = "SELECT yhtime, data_line" + " FROM output_data" + " WHERE yhtime > ?"
                            + " AND rig_name = ?" + " ORDER BY yhtime;";
                    ResultSet rs = this.con.execute(
                            this.con.prepare(SELECT_OUTPUT_DATA).bind(new Date(lastEmittedTime), rigID));
                    for (Row row : rs) {
                        if (row != null) {
                            // Rows share the timestamp-string keys that handleMessage uses, so a
                            // row overwrites an already-cached line with the same time.
                            dcmDataCache.put(String.valueOf(row.getTimestamp("yhtime").getTime()),
                                    row.getString("data_line"));
                        }
                    }
                    // The loss count is reset to the cache size, which may include lines cached
                    // before the reload.
                    this.dataLossCount = (int) dcmDataCache.size();
                }
            }
            _log.info("WSocketClientSink -configDevice() -payload " + payload);
            this.pushData(payload);
            return true;

        } catch (Exception e) {
            _log.error("WSocketClientSink -configDevice() -JobName: " + jobName
                    + " -Message: Unable to handle config request. -Error:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Updates deviceContext and clears deviceKey even when it then returns false. Sending requires
     * the configured state (2), and the channel config does not change wClientState.
     */
    public boolean configChannel(String channelContext, String deviceContext) {
        this.deviceContext = deviceContext;
        this.deviceKey = null;
        if (!isOpen() || this.wClientState < 2) {
            return false;
        }
        try {
            Gson gsonRequest = new Gson();
            Data data = new Data();
            data.setCHANNEL_CONFIG(channelContext);
            ConfigurationResponse configRequest = new ConfigurationResponse("200", "CONFIG");
            configRequest.setDATA(data);
            configRequest.setMSGID(String.valueOf(++nextMessageID));
            String payload = gsonRequest.toJson(configRequest);
            this.pushData(payload);
            return true;

        } catch (Exception e) {
            _log.error("WSocketClientSink -configChannel() -JobName: " + jobName
                    + " -Message: Unable to handle channel config request. -Error:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Treats the last comma-separated field of dataLine as an epoch-millisecond timestamp; for
     * example, "a,b,12345" gives 12345. A non-numeric last field throws and is only logged, so in
     * the unsent branch that line is neither cached nor stored.
     */
    public void handleMessage(String dataLine) {
        try {
            totalIncomingPkts++;
            if (isOpen() && this.wClientState == 2) {
                // pushData itself caches the line if the session closed after the check above.
                pushData(dataLine);
                String[] data = dataLine.split(",");
                lastEmittedTime = Long.parseLong(data[data.length - 1]);
                // Marks the line as sent in Cassandra, which moves the replay starting point used
                // by configDevice.
                emitDataInCassandra(dataLine, lastEmittedTime, true);
            } else {
                String[] data = dataLine.split(",");
                long yhTime = Long.parseLong(data[data.length - 1]);
                this.dcmDataCache.put(String.valueOf(yhTime), dataLine);
                this.dataLossCount++;
                emitDataInCassandra(dataLine, yhTime, false);
                // With the default of 100, recovery starts when the count reaches 101 and the
                // cache also holds more than 100 entries. The counter resets only when both
                // conditions hold, so the check repeats on every later line until they do.
                if (++this.dataQueueCount > this.maxSinkCacheSize && dcmDataCache.size() > this.maxSinkCacheSize) {
                    this.dataQueueCount = 0;
                    // An open socket past the connect reply is reconfigured, which also replays
                    // the cache; otherwise a fresh reconnect is requested.
                    if (isOpen() && wClientState >= 1) {
                        this.configDevice();
                    } else {
                        String operatorName = (String) this.jobConfiguration.getJobInfo().getOperatorConfig()
                                .get("operatorNameGlobal");
                        SocketFactory.sinkSocketReconnect(destUri, timeout, assetId, username, password, maxMessageSize,
                                keepDataHistory, deviceKey, payloadType, dataType, dataFlowMode, certPassword, isBackfill,
                                this.jobConfiguration.getJobInfo().getRigId() + "_" + operatorName);
                    }
                }
                _log.warn("WSocketClientSink -handleMessage() -JobName: " + jobName
                        + " -Message:The YellowHammer server is not running.Unable to send data to the YellowHammer server. -ClientState:"
                        + wClientState + " SocketState:" + connectionState + " -Payload:" + dataLine);
            }
        } catch (Exception e) {
            _log.error("WSocketClientSink -handleMessage() -Message" + e.getMessage());
        }
    }

    /**
     * Sent lines write their output_data row and the rig's IsSentToYh marker with the same time in
     * one batch, so configDevice later replays only rows strictly after that time. Unsent lines
     * write only the output_data row. Failures are logged and not rethrown.
     */
    private void emitDataInCassandra(String dataLine, long time, boolean isSent) {
        if (useCassandra) {
            if (con == null) {
                this.con = CassandraDBManager.getConnection();
            }
            try {
                if (isSent) {
                    String outputDataInsertQuery = "INSERT INTO output_data (rig_name, yhtime, data_line) VALUES (?, ?, ?)";
                    String generalDataInsertQuery = "INSERT INTO general_data (rig_name, key, yhtime) VALUES (?, ?, ?)";
                    BatchStatement batch = new BatchStatement();
                    batch.add(con.prepare(outputDataInsertQuery).bind(rigID, new Date(time), dataLine));
                    batch.add(con.prepare(generalDataInsertQuery).bind(rigID, "IsSentToYh", new Date(time)));
                    con.execute(batch);
                } else {
                    String outputDataInsertQuery = "INSERT INTO output_data (rig_name,yhtime,data_line) VALUES (?, ?, ?);";
                    con.execute(con.prepare(outputDataInsertQuery).bind(rigID, new Date(time), dataLine));
                }
            } catch (Exception e) {
                _log.error("WSocketClientSink -emitDataInCassandra() -JobName: " + jobName
                        + " -Message: Unable to insert in Cassandra table. -Error:" + e.getMessage());
            }
        }
    }

    public boolean isConfigured() {
        return (isOpen() && wClientState == 2);
    }

    /**
     * Gives the same result as isOpen.
     */
    public boolean isConnected() {
        return (session != null && session.isOpen());
    }

    public int getwClientState() {
        return wClientState;
    }

    /**
     * The flag makes the connect loop and processMessage close the session. The timers are
     * cancelled for good, SocketFactory is asked to destroy this sink's socket, and the client is
     * stopped and nulled, so a later connectSync would build a new one.
     */
    public void terminate() throws InterruptedException {
        this.isTerminated = true;
        backfillDeployTimer.cancel();
        lastTSUpdater.cancel();
        String operatorName = (String) this.jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
        SocketFactory.sinkSocket("sink-destroy",
                this.jobConfiguration.getJobInfo().getRigId() + "_" + operatorName);
        if (this.client != null) {
            try {
                this.client.stop();
                this.client = null;
            } catch (Exception e) {
                _log.info("WSocketClientSink -terminate() -JobName: "
                        + this.jobConfiguration.getJobInfo().getJobName() + " -Message: " + e.getMessage());
            }
        }
    }

    /**
     * The pushSyncData option is read on every call; when it is missing, sends are asynchronous.
     */
    public void pushData(String payloadMsg) {
        boolean callSync = (paramMap.containsKey("pushSyncData"))
                ? Boolean.parseBoolean(paramMap.get("pushSyncData").toString())
                : false;
        if (callSync) {
            pushSync(payloadMsg);
        } else {
            pushAsync(payloadMsg);
        }
    }

    /**
     * Runs under pushLock. When the socket is open, it drains the cache with non-blocking sends
     * and then sends the payload with the blocking sendBytes. When it is closed, it caches the
     * payload by its trailing timestamp; a payload without a numeric last field, such as a JSON
     * config message, throws and is only logged.
     */
    public void pushSync(String payloadMsg) {
        synchronized (pushLock) {
            try {
                if (isOpen()) {
                    RemoteEndpoint remote = session.getRemote();
                    if (dcmDataCache.size() > 0) {
                        synchronized (dcmDataCache) {
                            // convert cache data to a Map
                            Map<String, String> cache = dcmDataCache.asMap();
                            cache.entrySet().stream().forEach(en -> {
                                String x = en.getValue();
                                try {
                                    remote.sendBytesByFuture(ByteBuffer.wrap(x.getBytes()));
                                    connectionStats.addDataSize(x.length());
                                    this.dataLossCount--;
                                } catch (Exception e1) {
                                    _log.error(
                                            "WSocketClientSink -pushAsync() -JobName: " + jobName
                                                    + " -Message: Unable to send DCM message payload. -msgMayload: " + x
                                                    + " -Error: " + e1.getMessage());
                                }
                                cache.remove(en.getKey(), x);
                            });
                            // Flush cache
                            dcmDataCache.cleanUp();
                        }
                    }
                    // A null payload only drains the cache.
                    if (payloadMsg != null) {
                        remote.sendBytes(ByteBuffer.wrap(payloadMsg.getBytes()));
                        connectionStats.addDataSize(payloadMsg.length());
                    }
                } else {
                    String[] data = payloadMsg.split(",");
                    long lastEmitTime = Long.parseLong(data[data.length - 1]);
                    this.dcmDataCache.put(String.valueOf(lastEmitTime), payloadMsg);
                    this.dataLossCount++;
                    _log.error("WSocketClientSink -pushSync() -JobName: " + jobName
                            + " -Message: Failed to push data to YellowHammer server. Payload: " + payloadMsg);
                }
            } catch (Exception e) {
                _log.error("WSocketClientSink -pushSync() -JobName: " + jobName
                        + " -Message: Unable to send message payload. -msgMayload: " + payloadMsg + " -Error: "
                        + e.getMessage());
            }
        }
    }

    /**
     * Works like pushSync, but without pushLock and with every send non-blocking. A decrement of
     * dataLossCount therefore counts a queued send, not a confirmed one, and the cache is drained
     * only when payloadMsg is non-null.
     */
    public void pushAsync(String payloadMsg) {

        try {

            if (isOpen()) {
                if (payloadMsg != null) {
                    RemoteEndpoint remote = session.getRemote();
                    if (dcmDataCache.size() > 0) {
                        // Locking the cache object keeps drains from pushSync and pushAsync from
                        // running at the same time.
                        synchronized (dcmDataCache) {
                            // convert cache data to a Map
                            Map<String, String> cache = dcmDataCache.asMap();
                            cache.entrySet().stream().forEach(en -> {
                                String x = en.getValue();
                                try {
                                    remote.sendBytesByFuture(ByteBuffer.wrap(x.getBytes()));
                                    connectionStats.addDataSize(x.length());
                                    this.dataLossCount--;
                                } catch (Exception e1) {
                                    _log.error(
                                            "WSocketClientSink -pushAsync() -JobName: " + jobName
                                                    + " -Message: Unable to send DCM message payload. -msgMayload: " + x
                                                    + " -Error: " + e1.getMessage());
                                }
                                cache.remove(en.getKey(), x);
                            });
                            // Flush cache
                            dcmDataCache.cleanUp();
                        }
                    }
                    remote.sendBytesByFuture(ByteBuffer.wrap(payloadMsg.getBytes()));
                    connectionStats.addDataSize(payloadMsg.length());
                }
            } else {
                // A null payload on a closed socket throws at split and is only logged.
                String[] data = payloadMsg.split(",");
                long lastEmitTime = Long.parseLong(data[data.length - 1]);
                this.dcmDataCache.put(String.valueOf(lastEmitTime), payloadMsg);
                this.dataLossCount++;
            }
        } catch (Exception e) {
            _log.error("WSocketClientSink -pushAsync() -JobName: " + jobName
                    + " -Message: Unable to send message payload. -msgMayload: " + payloadMsg + " -Error: "
                    + e.getMessage());
        }
    }

    public boolean isOpen() {
        return (session != null) ? session.isOpen() : false;
    }

    /**
     * Flushes and closes the websocket session.
     */
    public void close() {
        // Flushes queued asynchronous sends before closing. A flush failure is logged, and the
        // close is still attempted.
        try {
            if (session != null && session.isOpen()) {
                session.getRemote().flush();
            }
        } catch (Exception e) {
            _log.error("WSocketClientSink -close() -JobName: " + jobName
                    + " -Message: Failed to close websocket session. -Error: " + e.getMessage(), e);
        }
        try {
            if (this.connectionStats != null)
                this.connectionStats.setDataloss(this.dataLossCount);
            if (session != null)
                session.close();
        } catch (Exception e) {
            _log.error("WSocketClientSink -close() -JobName: " + jobName
                            + " -close() -Message: Failed to close socket connection. -Error: " + e.getMessage(),
                    e);
        }
        // Ensures the next message is parsed as a connect reply; connectionState and deviceKey are
        // left for callers to reset.
        wClientState = 0;
    }

    public class Backfill extends TimerTask {
        public void run() {
        }

    }

    /**
     * Looks up the Jet job named jobName in Main.JET_CONTAINER and stores its id and status name
     * through JobListDAO. A missing job throws inside the try, which logs the full exception at
     * debug level and only the message otherwise.
     */
    public class LastTsUpdater extends TimerTask {
        public void run() {
            try {
                JobListDAO jobListDAO = new JobListDAO();
                JobListVO jobListVO = new JobListVO();
                Job job = Main.JET_CONTAINER.getJob(jobName);
                jobListVO.setJobId(job.getId());
                jobListVO.setStatus(job.getStatus().name());
                jobListDAO.updateJob(jobListVO);
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.debug("Unable to LastTsUpdater Erro{}", e);
                } else {
                    _log.error("Unable to LastTsUpdater Error{}", e.getMessage());
                }
            }
        }
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    /**
     * A non-empty key set before connecting makes the connect reply move straight to state 2,
     * skipping configuration.
     */
    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    /**
     * Per-connection counters identified by the instance uuid; their reflective toString is what
     * onWebSocketClose logs.
     */
    public class ConnectionStats {
        private Date startTime = new Date();
        private Date endTime;
        private long totalPktsSent;
        private long totalPktsRecieved;
        private double dataSizeMb;
        private String sessionId;
        private long dataloss;


        public ConnectionStats(String id) {
            this.setSessionId(id);
        }

        /**
         * Counts one sent packet and adds length*2/1024/1000; for example, a length of 512 adds
         * 1024/1024/1000 = 0.001.
         */
        public void addDataSize(double length) {

            totalPktsSent++;
            dataSizeMb += ((length * 2) / (double) 1024) / 1000;
        }

        public Date getStartTime() {
            return startTime;
        }

        public void setStartTime(Date startTime) {
            this.startTime = startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        public void setEndTime(Date endTime) {
            this.endTime = endTime;
        }

        public long getTotalPktsSent() {
            return totalPktsSent;
        }

        /**
         * Adds to the running total rather than replacing it; for example, a total of 5 followed
         * by a call with 3 gives 8.
         */
        public void setTotalPktsSent(long pktsRun) {
            this.totalPktsSent += pktsRun;
        }

        /**
         * Reflection covers every field, including the counters that keep changing, so equality
         * and the hash code change as the statistics update.
         */
        @Override
        public boolean equals(Object obj) {
            return EqualsBuilder.reflectionEquals(this, obj);
        }

        @Override
        public int hashCode() {
            return HashCodeBuilder.reflectionHashCode(this);
        }

        @Override
        public String toString() {
            return ToStringBuilder.reflectionToString(this);
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public double getDataSizeMb() {
            return dataSizeMb;
        }

        public void setDataSizeMb(double dataSizeMb) {
            this.dataSizeMb = dataSizeMb;
        }

        public long getDataloss() {
            return this.dataloss;
        }

        public void setDataloss(long dataloss) {
            this.dataloss = dataloss;
        }

        public long getTotalPktsRecieved() {
            return totalPktsRecieved;
        }

        public void setTotalPktsRecieved(long totalPktsRecieved) {
            this.totalPktsRecieved = totalPktsRecieved;
        }

    }
}
