/*
 * Turns timestamped samples of configured channels into a rate of change per second. The
 * constructor reads each channel's backupWindowTime and timeDifference, in milliseconds, into
 * windowTimeMap and timeDiffMap. process buffers samples per channel in a timestamp-ordered
 * TreeMap that persists across calls, and trims the oldest samples through shiftWindowPayloads.
 * Once any channel's window is full, it emits the value change over time, scaled to seconds, for
 * every buffered channel with two or more samples, plus a heartbeat payload. Calls in which no
 * window is full return an empty map.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class VelocityPayloadManager {

    private double freq = 1.0;
    private Map<String, Long> windowTimeMap = new ConcurrentHashMap<String, Long>();
    private Map<String, Long> timeDiffMap = new ConcurrentHashMap<String, Long>();
    /**
     * Per-channel sample buffers keyed by timestamp; they keep samples between process calls and
     * are trimmed only by shiftWindowPayloads.
     */
    private Map<String, TreeMap<Long, DataPayload>> dataPayload = new ConcurrentHashMap<String, TreeMap<Long, DataPayload>>();

    /**
     * The channel keys here decide which incoming channels process handles, and a channel's
     * optional mnemonic names its output. With a null config the map stays empty and process
     * returns nothing.
     */
    private Map<String, Map<String, Object>> velocityConfig = new ConcurrentHashMap<String, Map<String, Object>>();

    private static final Logger _log = Logger.getLogger(VelocityPayloadManager.class);


    public VelocityPayloadManager(double freq,Map<String, Map<String,Object>> operationConfig) {
        this.freq = freq;
        if(operationConfig != null) {
            // Keeps the caller's map itself, not a copy.
            this.velocityConfig = operationConfig;
            for (Map.Entry<String, Map<String,Object>> channelVelocityConfig : operationConfig.entrySet()) {

                long windowTime = 45000;//ms
                long timeDiff = 1000;//ms
                /* Backup window time configuration check */
                if (channelVelocityConfig.getValue().containsKey("backupWindowTime") && channelVelocityConfig.getValue().get("backupWindowTime") != null
                        && !channelVelocityConfig.getValue().get("backupWindowTime").toString().isEmpty()) {
                    try {
                        // The value is parsed through Double and truncated, so "30000.9" gives
                        // 30000; text such as "abc" throws, is logged and leaves the default in
                        // place.
                        windowTime = Double.valueOf(channelVelocityConfig.getValue().get("backupWindowTime").toString()).longValue();
                        windowTimeMap.put(channelVelocityConfig.getKey(), windowTime);
                    } catch (Exception e) {
                        if (_log.isDebugEnabled()) {
                            _log.error("VelocityPayloadManager -() -Message: Unable to parse backupWindowTime parameter value. -Error: " + e.getMessage(), e);
                        } else {
                            _log.error("VelocityPayloadManager -() -Message: Unable to parse backupWindowTime parameter value. -Error: " + e.getMessage());
                        }
                    }
                }
                /* Time difference configuration check */
                if (channelVelocityConfig.getValue().containsKey("timeDifference") && channelVelocityConfig.getValue().get("timeDifference") != null
                        && !channelVelocityConfig.getValue().get("timeDifference").toString().isEmpty()) {
                    try {
                        timeDiff = Double.valueOf(channelVelocityConfig.getValue().get("timeDifference").toString()).longValue();
                        timeDiffMap.put(channelVelocityConfig.getKey(), timeDiff);
                    } catch (Exception e) {
                        if (_log.isDebugEnabled()) {
                            _log.error("VelocityPayloadManager -() -Message: Unable to parse timeDifference parameter value. -Error: " + e.getMessage(), e);
                        } else {
                            _log.error("VelocityPayloadManager -() -Message: Unable to parse timeDifference parameter value. -Error: " + e.getMessage());
                        }
                    }
                }
                /* Fall back to the defaults when a value is missing or invalid */
                windowTimeMap.putIfAbsent(channelVelocityConfig.getKey(), windowTime);
                // Every configured channel ends up with both entries, which process relies on for
                // its map lookups.
                timeDiffMap.putIfAbsent(channelVelocityConfig.getKey(), timeDiff);

            }
        }

    }

    /**
     * Payloads for channels absent from the configuration are ignored. isWindowFull is shared
     * across channels: each payload's shift result and the span check can only set it to true.
     */
    public Map<String, DataPayload> process(Map<String, List<DataPayload>> rawPayloads) {
        // Set to true when any channel's window fills; output is then built for all buffered
        // channels, not only the full one.
        boolean isWindowFull = false;
        Map<String, DataPayload> processPayload = new HashMap<String, DataPayload>();
        for (Map.Entry<String, List<DataPayload>> payloadEntry : rawPayloads.entrySet()) {
            if (velocityConfig.containsKey(payloadEntry.getKey())) {
                double windowTime = windowTimeMap.get(payloadEntry.getKey()).longValue();
                double timeDiff = timeDiffMap.get(payloadEntry.getKey()).longValue();
                if (!dataPayload.containsKey(payloadEntry.getKey())) {
                    dataPayload.put(payloadEntry.getKey(), new TreeMap<Long, DataPayload>());
                }
                for (DataPayload payload : payloadEntry.getValue()) {
                    // Trimming runs before the sample is stored, so the oldest entries are
                    // measured against the incoming timestamp.
                    isWindowFull |= shiftWindowPayloads(payloadEntry.getKey(), payload.getTs(), timeDiff, windowTime);
                    // A repeated timestamp keeps the sample that was stored first.
                    if (!dataPayload.get(payloadEntry.getKey()).containsKey(payload.getTs())) {
                        dataPayload.get(payloadEntry.getKey()).put(payload.getTs(), payload);
                    }
                }
                if (!dataPayload.get(payloadEntry.getKey()).isEmpty()) {
                    Long firstTime = dataPayload.get(payloadEntry.getKey()).firstKey();
                    Long lastTime = dataPayload.get(payloadEntry.getKey()).lastKey();
                    // For example, a first time of 0 and a last time of 45000 with windowTime
                    // 45000 count as full, even when no trimming happened.
                    if ((lastTime - firstTime) >= windowTime) {
                        isWindowFull = true;
                    }
                }
            }

        }
        if (isWindowFull) {
            if (!dataPayload.isEmpty()) {
                for (Map.Entry<String, TreeMap<Long, DataPayload>> restorePayload : dataPayload.entrySet()) {
                    if (!restorePayload.getValue().isEmpty() && restorePayload.getValue().size() >= 2) {
                        // The output name is the configured mnemonic, trimmed, or the channel key
                        // when the mnemonic is absent or blank.
                        String mnemonic = (velocityConfig.containsKey(restorePayload.getKey()) && velocityConfig.get(restorePayload.getKey()).get("mnemonic") != null && !String.valueOf(velocityConfig.get(restorePayload.getKey()).get("mnemonic")).trim().isEmpty()) ? String.valueOf(velocityConfig.get(restorePayload.getKey()).get("mnemonic")).trim() : restorePayload.getKey();
                        double timeDiff = timeDiffMap.get(restorePayload.getKey()).longValue();
                        Long firstTime = null;
                        Long prevTime = null;
                        Long lastTime = dataPayload.get(restorePayload.getKey()).lastKey();
                        // Keys ascend and none exceeds lastTime, so each difference is zero or
                        // negative. With keys 1000, 2000, 3000 and timeDiff 1000, the first entry
                        // gives -2000, which is below timeDiff, so firstTime becomes 1000, the
                        // earliest buffered time.
                        for (Map.Entry<Long, DataPayload> payload : restorePayload.getValue().entrySet()) {
                            if ((payload.getKey() - lastTime) > timeDiff) {
                                prevTime = payload.getKey();
                                continue;
                            } else if ((payload.getKey() - lastTime) == 0) {
                                firstTime = prevTime;
                                break;
                            } else if ((payload.getKey() - lastTime) < timeDiff) {
                                firstTime = payload.getKey();
                                break;
                            }
                        }
                        // Covers a scan that ends without a break by using the last key it
                        // skipped.
                        if (prevTime != null && firstTime == null) {
                            firstTime = prevTime;
                        }
                        if (firstTime != null) {
                            Long diffTime = lastTime - firstTime;
                            double lastValue = dataPayload.get(restorePayload.getKey()).get(lastTime).getValue();
                            double diffValue = lastValue - restorePayload.getValue().get(firstTime).getValue();
                            double value = 0;
                            if (diffValue != 0) {
                                // The change per millisecond is scaled to per second: a first time
                                // of 1000 at value 10 and a last time of 3000 at value 16 give 6 /
                                // 2000 * 1000 = 3.0. An unchanged value yields 0 without dividing.
                                value = (diffValue / diffTime) * 1000;
                            }
                            processPayload.put(mnemonic, new DataPayload(lastTime, mnemonic, String.valueOf(value), "A", "UNITLESS", freq, true, true));
                            // The heartbeat key is the same for every channel, so the map keeps
                            // the one put last, which carries the lastTime of whichever channel
                            // the iteration reaches last.
                            processPayload.put("VA_HEARTBEAT_BLUECARDINAL", new DataPayload(lastTime, "VA_HEARTBEAT_BLUECARDINAL", "1", "A", "UNITLESS", freq, true, true));
                        }
                    }
                }
            }
        }
        return processPayload;
    }


    /**
     * Drops the oldest samples while the incoming ts is at least windowTime after the first one,
     * but never below two entries, and reports whether that condition held even once. A buffer of
     * 0, 1000, ..., 45000 with ts 46000 and windowTime 45000 loses 0 and 1000, then stops at 2000,
     * since 44000 falls short of the window. A windowTime of zero or less instead removes the
     * oldest entry on each call and returns false.
     */
    private boolean shiftWindowPayloads(String key, long ts, double timeDiff, double windowTime) {
        boolean isWindowFull = false;
        if (!dataPayload.get(key).isEmpty()) {
            if (windowTime > 0) {
                Long firstTime = dataPayload.get(key).firstKey();
                // A ts earlier than the buffer's first key makes the difference negative, so
                // nothing is removed.
                while ((ts - firstTime) >= windowTime) {
                    isWindowFull = true;
                    // The loop already needs ts - firstTime >= windowTime, so the timeDiff check
                    // only matters when timeDiff is at least windowTime.
                    if (dataPayload.get(key).size() > 2 && (ts - firstTime) > timeDiff) {
                        dataPayload.get(key).remove(firstTime);
                    } else {
                        break;
                    }
                    firstTime = dataPayload.get(key).firstKey();
                }
            } else {
                Long firstTime = dataPayload.get(key).firstKey();
                dataPayload.get(key).remove(firstTime);
            }
        }
        return isWindowFull;
    }

}
