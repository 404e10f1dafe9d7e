/*
 * Gives callers static entry points to the sink and source connection registries. Each public
 * method fixes a string type code and forwards it, with its arguments, to getSocketSource or
 * getSocketSink. Those two switch on the code, fetch the matching singleton through its get method
 * and call the one method the code names, returning that method's result or null. Codes that match
 * no case throw IllegalArgumentException with an empty message. The sink path declares
 * InterruptedException because SinkWebSocket.getConnection sleeps while connecting.
 */
package com.garmenex.bc.websocketFactory;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.yh.sink.WSocketClientSink;
import com.garmenex.pr.yh.source.WSocketClientSource;

import java.util.List;
import java.util.Map;

public class SocketFactory {

    /**
     * Asks the source registry to set up a connection for the rig and always returns null.
     */
    public static Object initSource(Map<String, Object> paramMap_,
                                    Map<String, Map<String, Object>> inputDataStreams,
                                    List<String> inputMnemonics,
                                    JobConfiguration jobConfiguration,
                                    YhChannelConfig yhChannelConfig,
                                    String rigID) {
        return getSocketSource("source", paramMap_, inputDataStreams, inputMnemonics, jobConfiguration, yhChannelConfig, rigID);
    }

    /**
     * Passes any type code straight through with only the rig ID; it is the only public route to
     * source-destroy and source-forceDestroy, and the other arguments reach the registry as null.
     */
    public static Object sourceSocket(String type, String rigID) {
        return getSocketSource(type, null, null, null, null, null, rigID);
    }

    /**
     * Reconnect needs only the parameter map and the rig ID; the rest are passed as null.
     */
    public static Object sourceSocketReconnect(Map<String, Object> paramMap_, String rigID) {
        return getSocketSource("source-reconnect", paramMap_, null, null, null, null, rigID);
    }

    public static WSocketClientSource getSubscriber(String rigID) {
        return (WSocketClientSource) getSocketSource("source-subscribe", null, null, null, null, null, rigID);
    }

    /**
     * Always returns null, since the source-removeSubscriber case returns nothing after its call.
     */
    public static WSocketClientSource removeSubscriber(String rigID) {
        return (WSocketClientSource) getSocketSource("source-removeSubscriber", null, null, null, null, null, rigID);
    }

    public static boolean checkJobExist(String rigID) {
        // The cast unboxes whatever the registry's checkJobExist returns into a primitive boolean.
        return (boolean) getSocketSource("source-checkJobExist", null, null, null, null, null, rigID);
    }

    /**
     * Declares InterruptedException although the source path never throws it, so callers such as
     * SinkWebSocket.reconnect must catch or declare it.
     */
    public static WSocketClientSource getSourceObject(String rigID) throws InterruptedException {
        return (WSocketClientSource) getSocketSource("source-getObject", null, null, null, null, null, rigID);
    }

    /**
     * Creates and registers the rig's sink on first use through SinkWebSocket.getConnection; later
     * calls for the same rig only log, and the result is always null.
     */
    public static Object initSink(String destUri, long timeout, String assetId, String username, String password, int maxMessageSize,
                                  boolean keepDataHistory, String deviceKey, String payloadType,
                                  String dataType, int dataFlowMode, String certPassword, Boolean isBackfill,
                                  String deviceContext, JobConfiguration jobConfiguration, Map<String, Object> paramMap_,
                                  String rigID) throws InterruptedException {
        return getSocketSink("sink", destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey, payloadType,
                dataType, dataFlowMode, certPassword, isBackfill, deviceContext, jobConfiguration, paramMap_, rigID);
    }

    /**
     * Forwards any sink type code with the connection arguments blanked to zeros and nulls; the
     * rig-ID-only cases ignore those, and this is a public route to sink-destroy and
     * sink-forceDestroy.
     */
    public static Object sinkSocket(String type, String rigID) throws InterruptedException {
        return getSocketSink(type, null, 0, null, null, null, 0, false, null, null, null,
                0, null, null, null, null, null, rigID);
    }

    public static Object sinkSocketReconnect(String destUri, long timeout, String assetId, String username,
                                             String password, int maxMessageSize, boolean keepDataHistory,
                                             String deviceKey, String payloadType, String dataType, int dataFlowMode,
                                             String certPassword, Boolean isBackfill, String rigID) throws InterruptedException {
        // Blocks for as long as SinkWebSocket.reconnect waits on the source and retries the sink.
        return getSocketSink("sink-reconnect", destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory,
                deviceKey, payloadType, dataType, dataFlowMode, certPassword, isBackfill, null, null, null, rigID);
    }

    /**
     * Increments the rig's sink subscriber count and returns the sink, or returns null for an
     * unregistered rig without counting.
     */
    public static WSocketClientSink getSubscriberSink(String rigID) throws InterruptedException {
        return (WSocketClientSink) getSocketSink("sink-subscribe", null, 0, null, null, null, 0,
                false, null, null, null, 0, null, null, null, null, null, rigID);
    }

    public static WSocketClientSink removeSubscriberSink(String rigID) throws InterruptedException {
        // Always returns null; the decrement happens only for a rig that already has a count.
        return (WSocketClientSink) getSocketSink("sink-removeSubscriber", null, 0, null, null, null, 0,
                false, null, null, null, 0, null, null, null, null, null, rigID);
    }

    public static WSocketClientSink getSinkObject(String rigID) throws InterruptedException {
        // Returns the registered sink or null, without changing the subscriber count.
        return (WSocketClientSink) getSocketSink("sink-getObject", null, 0, null, null, null, 0,
                false, null, null, null, 0, null, null, null, null, null, rigID);
    }


    private static Object getSocketSource(String type, Map<String, Object> paramMap_,
                                          Map<String, Map<String, Object>> inputDataStreams,
                                          List<String> inputMnemonics,
                                          JobConfiguration jobConfiguration,
                                          YhChannelConfig yhChannelConfig,
                                          String rigID) {
        // Switching on a String means a null type throws NullPointerException before any case is
        // checked.
        switch (type) {
            case "source":
                SourceWebSocket sourceSocket = SourceWebSocket.get();
                sourceSocket.getconnection(paramMap_, inputDataStreams, inputMnemonics, jobConfiguration, yhChannelConfig, rigID);
                return null;
            case "source-reconnect":
                sourceSocket = SourceWebSocket.get();
                sourceSocket.reconnect(paramMap_, rigID);
                return null;
            // Only source-subscribe, source-checkJobExist and source-getObject return the
            // registry's result; the other cases return null after their call.
            case "source-subscribe":
                sourceSocket = SourceWebSocket.get();
                return sourceSocket.subscribeSource(rigID);
            case "source-removeSubscriber":
                sourceSocket = SourceWebSocket.get();
                sourceSocket.removeSubscriber(rigID);
                return null;
            case "source-checkJobExist":
                sourceSocket = SourceWebSocket.get();
                return sourceSocket.checkJobExist(rigID);
            case "source-destroy":
                sourceSocket = SourceWebSocket.get();
                sourceSocket.destroy(rigID);
                return null;
            case "source-getObject":
                sourceSocket = SourceWebSocket.get();
                return sourceSocket.getObject(rigID);
            case "source-forceDestroy":
                sourceSocket = SourceWebSocket.get();
                sourceSocket.destroyForcefully(rigID);
                return null;
            default:
                // Reached by any unrecognized code from sourceSocket; the exception carries an
                // empty message.
                throw new IllegalArgumentException("");
        }
    }

    /**
     * Public, unlike getSocketSource, so code outside this class can dispatch any sink code
     * directly with the full argument list.
     */
    public static Object getSocketSink(String type, String destUri, long timeout, String assetId, String username, String password, int maxMessageSize, boolean keepDataHistory,
                                       String deviceKey, String payloadType, String dataType, int dataFlowMode, String certPassword, Boolean isBackfill,
                                       String deviceContext, JobConfiguration jobConfiguration, Map<String, Object> paramMap_,
                                       String rigID) throws InterruptedException {
        switch (type) {
            case "sink":
                SinkWebSocket sinkSocket = SinkWebSocket.get();
                // getConnection reads jobConfiguration for its log lines on both branches, so this
                // case needs a real configuration rather than the blanks that sinkSocket passes.
                sinkSocket.getConnection(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory, deviceKey, payloadType,
                        dataType, dataFlowMode, certPassword, isBackfill, deviceContext, jobConfiguration, paramMap_, rigID);
                return null;
            case "sink-reconnect":
                sinkSocket = SinkWebSocket.get();
                sinkSocket.reconnect(destUri, timeout, assetId, username, password, maxMessageSize, keepDataHistory,
                        deviceKey, payloadType, dataType, dataFlowMode, certPassword, isBackfill, rigID);
                return null;
            // Only sink-subscribe and sink-getObject return a value; every other case returns
            // null.
            case "sink-subscribe":
                sinkSocket = SinkWebSocket.get();
                return sinkSocket.subscribeSink(rigID);
            case "sink-removeSubscriber":
                sinkSocket = SinkWebSocket.get();
                sinkSocket.removeSubscriber(rigID);
                return null;
            case "sink-destroy":
                sinkSocket = SinkWebSocket.get();
                sinkSocket.destroy(rigID);
                return null;
            case "sink-getObject":
                sinkSocket = SinkWebSocket.get();
                return sinkSocket.getObject(rigID);
            case "sink-forceDestroy":
                sinkSocket = SinkWebSocket.get();
                sinkSocket.destroyForcefully(rigID);
                return null;
            default:
                // The same empty-message IllegalArgumentException as the source dispatcher, thrown
                // for an unrecognized code.
                throw new IllegalArgumentException("");
        }
    }
}
