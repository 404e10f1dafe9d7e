/*
 * Keeps one shared registry of outbound websocket sink clients keyed by rig ID, together with a
 * per-rig count of subscribers. getConnection builds and connects a sink the first time a rig asks
 * for one, and subscribeSink and removeSubscriber move the count up and down. destroy closes the
 * sink only once that count is back at exactly zero, while destroyForcefully closes it regardless.
 * reconnect blocks until the rig's source client is connected, retries the sink connection, then
 * restarts the Jet job named in the source's configuration. Most mutators synchronize on the
 * singleton returned by get, so they run one at a time.
 */
package com.garmenex.bc.websocketFactory;

import com.hazelcast.jet.Job;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.utils.AppProperties;
import com.garmenex.pr.yh.sink.WSocketClientSink;
import com.garmenex.pr.yh.source.WSocketClientSource;

import java.util.HashMap;
import java.util.Map;

public class SinkWebSocket implements Socket {

    /**
     * Sink client per rig ID; getConnection adds an entry even when its connect attempt failed,
     * because create reports nothing back.
     */
    public Map<String, WSocketClientSink> sinkSocketInfo = new HashMap<String, WSocketClientSink>();
    /**
     * Subscriber count per rig ID, set to 1 by the first subscribeSink; destroy acts only when the
     * entry exists and is exactly 0.
     */
    public Map<String, Integer> sinkCount = new HashMap<String, Integer>();
    public static SinkWebSocket sinkWebSocket = null;
    private static Logger _log = Logger.getLogger(SinkWebSocket.class);
    /**
     * Retry delay in milliseconds, read once at class load with a default of 60000; a non-numeric
     * property value makes Long.valueOf throw during class initialization.
     */
    private static long reconnectInterval = Long.valueOf(String.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.reconnectInterval", "60000")));

    /**
     * Connects the given sink synchronously; any exception is logged and swallowed, so callers
     * learn the outcome only through the sink's own state.
     */
    public void create(WSocketClientSink sink, String destUri, long timeout, String assetId, String username,
                       String password, int maxMessageSize, boolean keepDataHistory,
                       String deviceKey, String payloadType, String dataType, int dataFlowMode,
                       String certPassword, Boolean isBackfill) {
        try {
            sink.connectSync(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey, payloadType,
                    dataType, dataFlowMode, certPassword, isBackfill);
        } catch (Exception e) {
            _log.error("SinkWebSocket -create() assetId : " + assetId + " -Message: Unable to connect");
        }
    }

    public synchronized void destroy(String rigID) {
        // A rig that has no count entry, because it was never subscribed, is not closed here; only
        // destroyForcefully covers that case.
        if (sinkSocketInfo.containsKey(rigID) && sinkCount.containsKey(rigID) && sinkCount.get(rigID) == 0) {
            sinkSocketInfo.get(rigID).close();
            sinkSocketInfo.remove(rigID);
            sinkCount.remove(rigID);
            _log.info("SinkWebSocket -destroy() RigID : " + rigID + " -Message: Successfully destroy websocket connection.");
        } else {
            _log.info("SinkWebSocket -destroy() RigID : " + rigID + " -Message: Unable to destroy due to exist subscription.");
        }
    }

    /**
     * Not synchronized, so its sleeps do not hold the registry monitor; it does nothing for a rig
     * that has no registered sink.
     */
    public void reconnect(String destUri, long timeout, String assetId, String username,
                          String password, int maxMessageSize, boolean keepDataHistory,
                          String deviceKey, String payloadType, String dataType, int dataFlowMode,
                          String certPassword, Boolean isBackfill, String rigID) {
        try {
            if (sinkSocketInfo.containsKey(rigID)) {
                WSocketClientSource source = SocketFactory.getSourceObject(rigID);
                WSocketClientSink sink = sinkSocketInfo.get(rigID);
                if (source != null) {
                    // Polls at twice the retry delay, for example every 120000 ms with the
                    // default, and puts no upper bound on the wait.
                    while (!source.isConnected()) {
                        Thread.sleep(reconnectInterval * 2);
                        _log.info("SinkWebSocket -reconnect() RigID : " + rigID + " -Message: Waiting for source connection.");
                    }
                    // The loop ends as soon as the sink reports either connected or configured;
                    // each attempt is followed by a full retry delay.
                    while (!sink.isConnected() && !sink.isConfigured()) {
                        _log.info("SinkWebSocket -reconnect() RigID : " + rigID + " -Message: try reconnect sink-websocket connection");
                        create(sink, destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey, payloadType,
                                dataType, dataFlowMode, certPassword, isBackfill);
                        Thread.sleep(reconnectInterval);
                    }
                    // Restarts the Jet job whose name comes from the source's job configuration,
                    // then drops one source subscriber through the factory.
                    Job job = Main.JET_CONTAINER.getJob(source.getJobConfiguration().getJobInfo().getJobName());
                    job.restart();
                    SocketFactory.removeSubscriber(rigID);
                    _log.info("SinkWebSocket -reconnect() RigID : " + rigID + " -Message: Successfully reconnect sink websocket connection");
                } else {
                    _log.info("SinkWebSocket -reconnect() RigID : " + rigID + " -Message: Sink connection was closed due to source connection was terminated.");
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code above this call can still see the
            // interruption.
            Thread.currentThread().interrupt();
            _log.error("SinkWebSocket -reconnect() -Message" + e.getMessage());
        }
    }

    /**
     * Lazy singleton; its creation is synchronized.
     */
    public static synchronized SinkWebSocket get() {
        if (sinkWebSocket == null) {
            sinkWebSocket = new SinkWebSocket();
        }
        _log.info("SinkWebSocket -get() -Message: Successfully send SinkWebSocket object");
        return sinkWebSocket;
    }

    /**
     * Runs under the singleton monitor for the whole connect attempt plus the 500 ms pause, so
     * other synchronized calls wait until it finishes.
     */
    public synchronized void getConnection(String destUri, long timeout, String assetId, String username, String password, int maxMessageSize, boolean keepDataHistory,
                              String deviceKey, String payloadType, String dataType, int dataFlowMode, String certPassword, Boolean isBackfill,
                              String deviceContext, JobConfiguration jobConfiguration, Map<String, Object> paramMap_,
                              String rigID) throws InterruptedException {
        if (!sinkSocketInfo.containsKey(rigID)) {
            WSocketClientSink sink = new WSocketClientSink(deviceContext, deviceKey, jobConfiguration, paramMap_);
            create(sink, destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey, payloadType,
                    dataType, dataFlowMode, certPassword, isBackfill);
            // Pauses before registering; the sink is stored afterwards whether or not create
            // connected it.
            Thread.sleep(500);
            sinkSocketInfo.put(rigID, sink);
            _log.info("SinkWebSocket -getconnection() -JobName: " + jobConfiguration.getJobInfo().getRigId() + " -Message: Websocket connection created.");
        } else {
            _log.info("SinkWebSocket -getConnection() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Websocketsink connection already exists.");
        }
    }

    public synchronized WSocketClientSink subscribeSink(String rigID) {
        if (sinkSocketInfo.containsKey(rigID) && sinkSocketInfo.get(rigID) != null) {
            // A missing count starts from 0, so a first subscription stores 1.
            sinkCount.put(rigID, sinkCount.getOrDefault(rigID, 0) + 1);
            _log.info("SinkWebSocket -subscribeSink() -rigId : " + rigID + " -Message: Successfully subscribe with sink web-socket. Sink connection : " + sinkCount);
            return sinkSocketInfo.get(rigID);
        }
        return null;
    }

    public synchronized void removeSubscriber(String rigID) {
        if (sinkCount.containsKey(rigID)) {
            // Decrements without a floor; a rig with no count entry is left untouched.
            sinkCount.put(rigID, sinkCount.get(rigID) - 1);
            _log.info("SinkWebSocket -removeSubscriber() -rigId : " + rigID + " -Message: Successfully remove sink subscribe. Sink connection : " + sinkCount);
        }
    }

    /**
     * Unsynchronized read of the registry; returns null for an unknown rig.
     */
    public WSocketClientSink getObject(String rigID) {
        if (sinkSocketInfo.containsKey(rigID) && sinkSocketInfo.get(rigID) != null) {
            _log.info("SinkWebSocket -getSinkObject() -rigId : " + rigID + " -Message: Successfully send WSocketClientSink object");
            return sinkSocketInfo.get(rigID);
        }
        return null;
    }

    public synchronized void destroyForcefully(String rigID) {
        try {
            if (sinkSocketInfo.containsKey(rigID)) {
                // If close throws, the catch below skips both removals and the entry stays
                // registered.
                sinkSocketInfo.get(rigID).close();
                sinkSocketInfo.remove(rigID);
                if (sinkCount.containsKey(rigID)) {
                    sinkCount.remove(rigID);
                }
                _log.info("SinkWebSocket -destroy() RigID : " + rigID + " -Message: Successfully destroy websocket connection.");
            } else {
                _log.info("SinkWebSocket -destroy() RigID : " + rigID + " -Message: Unable to destroy due to exist subscription.");
            }
        } catch (Exception e) {
            _log.info("SinkWebSocket -forceDestroy() RigID : " + rigID + " -Message: Unable to destroy.");
        }
    }
}
