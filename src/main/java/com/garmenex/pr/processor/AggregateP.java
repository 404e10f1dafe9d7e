/*
 * Turns time-keyed batches of drilling channel readings into running totals and emits them as one
 * named snapshot per input item. Each batch entry is de-duplicated by channel name into
 * dataInputstreams, renamed through dataStreams and checked against configured null markers. The
 * newest yhtime, depth and pump readings are then compared with those kept in lastKnownPayloads
 * from earlier entries. The elapsed yhtime between consecutive readings is added to the depth,
 * pump and threshold counters, which persist for the processor's lifetime. The resulting channels
 * are filtered by outputDataStreams and wrapped in a JetEvent, which pendingEvent holds when the
 * outbox is full.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class AggregateP extends AbstractProcessor implements Closeable, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Maps incoming channel names to the canonical names the logic below matches on; readings
     * whose name is not a key take no part in the accumulation.
     */
    private Map<String, String> dataStreams;
    private List<String> outputDataStreams;
    /**
     * Per-timestamp staging of readings, at most one per incoming channel name; each key is
     * removed once its entry has been processed.
     */
    private Map<Long, List<DataPayload>> dataInputstreams = new ConcurrentHashMap<>();
    /**
     * Per-channel settings keyed by canonical name; the keys read here are threasholdValue and
     * nullValues.
     */
    private Map<String, Map<String, Object>> dataStreamsConfig;
    /**
     * Sums of yhtime deltas while bit depth was not below hole depth (increase) or was below it
     * (decrease).
     */
    private BigInteger depthIncrease = BigInteger.ZERO;
    private BigInteger depthDecrease = BigInteger.ZERO;
    /**
     * Sums of yhtime deltas for readings whose pump strokes value was above zero.
     */
    private BigInteger pump1On = BigInteger.ZERO;
    private BigInteger pump2On = BigInteger.ZERO;
    private Long wellSpudDateTime = 0L;
    private double freq = 100;
    /**
     * Per channel name, the sum of yhtime deltas for readings above that channel's threshold;
     * filled by updateThreasholdResults.
     */
    private Map<String, BigInteger> threasholdResults = new ConcurrentHashMap<>();
    /**
     * Most recent yhtime, depth and pump readings, carried across entries and items to compute
     * deltas and statuses.
     */
    private Map<String, DataPayload> lastKnownPayloads = new ConcurrentHashMap<String, DataPayload>();
    private final String CONSTANT_KEY = "ALL";
    private static final Logger _log = Logger.getLogger(AggregateP.class);
    /**
     * Output event that could not be placed in the outbox; transient, so it is not part of the
     * serialized form.
     */
    private transient Object pendingEvent;

    public AggregateP(Long wellSpudDateTime, @Nonnull Double freq, @Nonnull Map<String, String> dataStreams,
            @Nonnull List<String> outputDataStreams, @Nonnull Map<String, Map<String, Object>> origDataStreamConfigs) {
        this.freq = freq;
        this.wellSpudDateTime = wellSpudDateTime;
        this.dataStreams = dataStreams;
        this.outputDataStreams = outputDataStreams;
        this.dataStreamsConfig = origDataStreamConfigs;
    }

    @Override
    protected void init(Processor.Context context) throws Exception {
        super.init(context);
    }

    /**
     * Expects a JetEvent whose payload is a TimestampedEntry holding Map<timestamp, payloads>. Any
     * failure is logged and the item is still consumed. False is returned only while the output
     * event cannot be placed in the outbox; it is then held and emitted on the next call.
     */
    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
        // Jet calls tryProcess again with the same item after a false return, so emitting the held
        // event and returning true consumes that item without rerunning the accumulation.
        if (pendingEvent != null) {
            if (!tryEmit(pendingEvent)) {
                return false;
            }
            pendingEvent = null;
            return true;
        }
        try {

            // Any other item shape fails the cast with ClassCastException; the outer catch logs it
            // and the item is consumed.
            TimestampedEntry dtPayloadTimeentry = (TimestampedEntry) ((JetEvent) item).payload();
            Map<Long, List<DataPayload>> inputpayloads = (Map<Long, List<DataPayload>>) dtPayloadTimeentry.getValue();
            if (_log.isDebugEnabled()) {
                _log.debug("AggregateP::::Input Data-->" + inputpayloads);
            }
            long time = 0;
            List<DataPayload> dtPayloads = new ArrayList<DataPayload>();
            for (Map.Entry<Long, List<DataPayload>> dataPayload : inputpayloads.entrySet()) {
                // Entry keys are distinct, so time follows each key; a key of 0 equals the initial
                // value and skips creating a staging list.
                if (time != dataPayload.getKey()) {
                    time = dataPayload.getKey();
                    if (!dataInputstreams.containsKey(time)) {
                        dataInputstreams.put(time, new ArrayList<DataPayload>());
                    }
                }
                for (DataPayload dtPayload : dataPayload.getValue()) {
                    // Duplicates are judged by name before renaming: a reading is staged only if
                    // no staged reading has the same name, so the first one kept wins.
                    DataPayload data = dataInputstreams.get(time).stream()
                            .filter(dt -> dt.getNm().equals(dtPayload.getNm())).findFirst().orElse(null);
                    if (data == null) {
                        dataInputstreams.get(time).add(dtPayload);
                    }
                }
                // Previous values are re-read from lastKnownPayloads for every entry, so each
                // entry measures its deltas from the last entry that stored them.
                DataPayload lastYhTime = lastKnownPayloads.get("yhtime");
                DataPayload lastBitDepth = lastKnownPayloads.get("bitDepth");
                DataPayload lastHoleDepth = lastKnownPayloads.get("holeDepth");
                DataPayload lastPumpSpm1 = lastKnownPayloads.get("pumpSpm1");
                DataPayload lastPumpSpm2 = lastKnownPayloads.get("pumpSpm2");
                List<DataPayload> payloads = dataInputstreams.get(time);

                if (payloads != null && !payloads.isEmpty()) {
                    try {
                        DataPayload yhtime = null;
                        DataPayload rotaryTorque = null;
                        DataPayload pumpPressure = null;
                        DataPayload pumpSpm1 = null;
                        DataPayload pumpSpm2 = null;
                        DataPayload bitDepth = null;
                        DataPayload holeDepth = null;
                        for (DataPayload data : payloads) {
                            if (dataStreams.containsKey(data.getNm())) {
                                // Renames the payload object in place, so the config lookup in
                                // isValueNotNull and every later check use the canonical name.
                                data.setNm(dataStreams.get(data.getNm()));
                                // Readings whose raw value is a configured null marker are skipped
                                // and their local stays null; if two readings map to the same
                                // name, the last valid one wins.
                                if (isValueNotNull(data)) {
                                    if ("pumpSpm1".equals(data.getNm())) {
                                        pumpSpm1 = data;
                                    }
                                    if ("pumpSpm2".equals(data.getNm())) {
                                        pumpSpm2 = data;
                                    }
                                    if ("yhtime".equals(data.getNm())) {
                                        yhtime = data;
                                    }
                                    if ("bitDepth".equals(data.getNm())) {
                                        bitDepth = data;
                                    }
                                    if ("holeDepth".equals(data.getNm())) {
                                        holeDepth = data;
                                    }
                                    if ("rotaryTorque".equals(data.getNm())) {
                                        rotaryTorque = data;
                                    }
                                    if ("pumpPressure".equals(data.getNm())) {
                                        pumpPressure = data;
                                    }
                                }
                            }
                        }

                        // Without a yhtime reading nothing is accumulated and the remembered
                        // values stay unchanged.
                        if (yhtime != null) {
                            // A non-numeric yhtime throws NumberFormatException here before any
                            // counter changes, and the catch below skips the whole accumulation.
                            Long.valueOf(yhtime.getVal());
                            if (rotaryTorque != null) {
                                // With no earlier yhtime the previous time equals the current one,
                                // so the first reading adds a delta of 0.
                                updateThreasholdResults(Long.valueOf(yhtime.getVal()),
                                        lastYhTime != null ? Long.valueOf(lastYhTime.getVal())
                                                : Long.valueOf(yhtime.getVal()),
                                        rotaryTorque);
                            }
                            if (pumpPressure != null) {
                                updateThreasholdResults(Long.valueOf(yhtime.getVal()),
                                        lastYhTime != null ? Long.valueOf(lastYhTime.getVal())
                                                : Long.valueOf(yhtime.getVal()),
                                        pumpPressure);
                            }
                            try {
                                // Example: last yhtime 1000, current 1500, bitDepth 90 and
                                // holeDepth 100 give 90 < 100, so depthDecrease grows by 500; a
                                // missing side counts as 0, and both at 0 add nothing.
                                if (bitDepth != null || holeDepth != null) {
                                    double bitDepthValue = bitDepth != null ? bitDepth.getValue() : 0d;
                                    double holdDepthValue = holeDepth != null ? holeDepth.getValue() : 0d;
                                    if (bitDepthValue == 0 && holdDepthValue == 0) {
                                        // no usable depth values, nothing to accumulate
                                    } else if (bitDepthValue < holdDepthValue) {
                                        depthDecrease = depthDecrease.add(BigInteger.valueOf(lastYhTime != null
                                                ? Long.valueOf(yhtime.getVal()) - Long.valueOf(lastYhTime.getVal())
                                                : 0));
                                    } else {
                                        depthIncrease = depthIncrease.add(BigInteger.valueOf(lastYhTime != null
                                                ? Long.valueOf(yhtime.getVal()) - Long.valueOf(lastYhTime.getVal())
                                                : 0));
                                    }
                                }
                            } catch (Exception e) {

                            }
                            try {
                                // Each pump with strokes above zero gets the elapsed yhtime added;
                                // for example, a previous yhtime of 1000 and a current one of 1250
                                // add 250 to pump1On.
                                if (pumpSpm1 != null && pumpSpm1.getValue() > 0) {
                                    pump1On = pump1On.add(BigInteger.valueOf(lastYhTime != null
                                            ? Long.valueOf(yhtime.getVal()) - Long.valueOf(lastYhTime.getVal())
                                            : 0));
                                }
                                if (pumpSpm2 != null && pumpSpm2.getValue() > 0) {
                                    pump2On = pump2On.add(BigInteger.valueOf(lastYhTime != null
                                            ? Long.valueOf(yhtime.getVal()) - Long.valueOf(lastYhTime.getVal())
                                            : 0));
                                }
                            } catch (Exception e) {

                            }
                            // The locals now hold the newest readings; they are stored below and
                            // also drive this entry's timestamp and status values.
                            lastYhTime = (yhtime != null ? yhtime : lastYhTime);
                            lastBitDepth = (bitDepth != null ? bitDepth : lastBitDepth);
                            lastHoleDepth = (holeDepth != null ? holeDepth : lastHoleDepth);
                            lastPumpSpm1 = (pumpSpm1 != null ? pumpSpm1 : lastPumpSpm1);
                            lastPumpSpm2 = (pumpSpm2 != null ? pumpSpm2 : lastPumpSpm2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only non-null values are stored, so a channel absent from this entry keeps
                    // its earlier reading.
                    if (lastYhTime != null) {
                        lastKnownPayloads.put("yhtime", lastYhTime);
                    }
                    if (lastBitDepth != null) {
                        lastKnownPayloads.put("bitDepth", lastBitDepth);
                    }
                    if (lastHoleDepth != null) {
                        lastKnownPayloads.put("holeDepth", lastHoleDepth);
                    }
                    if (lastPumpSpm1 != null) {
                        lastKnownPayloads.put("pumpSpm1", lastPumpSpm1);
                    }
                    if (lastPumpSpm2 != null) {
                        lastKnownPayloads.put("pumpSpm2", lastPumpSpm2);
                    }
                }
                String typ = "A";
                String uom = "UNITLESS";
                // Channels never passed to updateThreasholdResults report 0.
                long sumTorque = (threasholdResults.containsKey("rotaryTorque")
                        ? threasholdResults.get("rotaryTorque").longValue()
                        : 0);
                long sumPumpPressure = (threasholdResults.containsKey("pumpPressure")
                        ? threasholdResults.get("pumpPressure").longValue()
                        : 0);

                // The output timestamp is the latest yhtime value, or the batch key when no yhtime
                // has been seen yet.
                long timestamp = (lastYhTime != null ? (long) Long.valueOf(lastYhTime.getVal())
                        : (long) dataPayload.getKey());
                // longValue() keeps only the low 64 bits of each BigInteger total.
                dtPayloads.add(new DataPayload(timestamp, "BC_Bit_Depth_Decrease_Accm_Time",
                        String.valueOf(depthDecrease.longValue()), typ, uom, freq, true, false));
                dtPayloads.add(new DataPayload(timestamp, "BC_Bit_Depth_Increase_Accm_Time",
                        String.valueOf(depthIncrease.longValue()), typ, uom, freq, true, false));
                dtPayloads.add(new DataPayload(timestamp, "BC_Pump1_On_Accm_Time",
                        String.valueOf(this.pump1On.longValue()), typ, uom, freq, true, false));
                dtPayloads.add(new DataPayload(timestamp, "BC_Pump2_On_Accm_Time",
                        String.valueOf(this.pump2On.longValue()), typ, uom, freq, true, false));
                // Status is 1 when the last known strokes value is above zero and 0 otherwise; it
                // is left out until a pump reading has been stored.
                if (lastPumpSpm1 != null) {
                    dtPayloads.add(new DataPayload(timestamp, "BC_Pump1_Status",
                            String.valueOf(lastPumpSpm1.getValue() > 0 ? "1" : "0"), typ, uom, freq, true, false));
                }
                if (lastPumpSpm2 != null) {
                    dtPayloads.add(new DataPayload(timestamp, "BC_Pump2_Status",
                            String.valueOf(lastPumpSpm2.getValue() > 0 ? "1" : "0"), typ, uom, freq, true, false));
                }

                dtPayloads.add(new DataPayload(timestamp, "BC_Rotary_Torque_Accm", String.valueOf(sumTorque), typ, uom,
                        freq, true, false));
                dtPayloads.add(new DataPayload(timestamp, "BC_Pump_Pressure_Accm", String.valueOf(sumPumpPressure), typ,
                        uom, freq, true, false));

                dtPayloads.add(new DataPayload(timestamp, "BC_Timestamp", String.valueOf(timestamp), typ, uom, freq,
                        true, false));
                // Percentage of time since wellSpudDateTime not spent with the bit below hole
                // depth: timestamp 10000, spud 0 and decrease 2000 give (8000*100)/10000 = 80.
                // Division is on longs, so the fraction is dropped before the float cast, and a
                // timestamp equal to wellSpudDateTime throws ArithmeticException, which the outer
                // catch handles.
                float eff = (float) (((timestamp - this.wellSpudDateTime - depthDecrease.longValue()) * 100)
                        / (timestamp - this.wellSpudDateTime));
                dtPayloads.add(new DataPayload(timestamp, "BC_Well_Drilling_Eff", String.valueOf(eff), typ, uom, freq,
                        true, false));
                // Drops the staged readings for this key so the staging map does not keep
                // processed timestamps.
                dataInputstreams.remove(time);

            }
            if (_log.isDebugEnabled()) {
                _log.debug("AggregateP::::Output Data-->" + inputpayloads);
            }

            // Keyed by channel name, so when several entries were processed, values from the last
            // entry replace earlier ones.
            Map<String, DataPayload> targetPayloads = new ConcurrentHashMap<String, DataPayload>();
            for (DataPayload payload : dtPayloads) {
                if (outputDataStreams.contains(payload.getNm())) {
                    targetPayloads.put(payload.getNm(), payload);
                }
            }
            // Nothing is emitted when none of the produced names appear in outputDataStreams; the
            // item is still consumed.
            if (!targetPayloads.isEmpty()) {
                DataPayload lastYhTime = lastKnownPayloads.get("yhtime");
                // The event time is the stored yhtime when one exists, otherwise the input entry's
                // own timestamp; the key is always CONSTANT_KEY.
                TimestampedEntry<String, Map<String, DataPayload>> targetPayload = new TimestampedEntry<String, Map<String, DataPayload>>(
                        (lastYhTime != null ? (long) Long.valueOf(lastYhTime.getVal()) : dtPayloadTimeentry.getTimestamp()),
                        this.CONSTANT_KEY, targetPayloads);
                Object event = JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload);
                if (!tryEmit(event)) {
                    // Keeps the event and returns false so Jet retries this item; the check at the
                    // top emits it before anything else runs.
                    pendingEvent = event;
                    return false;
                }
            }

        } catch (Exception e) {
            // Only debug logging includes the stack trace; either way true is returned and the
            // item is dropped.
            if (_log.isDebugEnabled()) {
                _log.error(
                        "AggregateP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(),
                        e);
            } else {
                _log.error(
                        "AggregateP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage());
            }
        }

        return true;
    }

    /**
     * Adds the elapsed yhtime to the channel's total when its value exceeds the configured
     * threasholdValue, which defaults to 100. Example: threshold 100, value 150, yhtime 1500 and
     * last 1000 add 500; a value of exactly 100 adds 0. A non-numeric threshold throws
     * NumberFormatException to the caller.
     */
    private void updateThreasholdResults(long yhtime, long lastyhtime, DataPayload payload) {

        String name = payload.getNm();
        Map<String, Object> dataStreamConfig = new HashMap<>();
        if (dataStreamsConfig.containsKey(name)) {
            dataStreamConfig = dataStreamsConfig.get(name);
        }

        double threasholdValue = 100;
        if (dataStreamConfig.containsKey("threasholdValue") && dataStreamConfig.get("threasholdValue") != null) {
            threasholdValue = Double.valueOf(String.valueOf(dataStreamConfig.get("threasholdValue")).trim());
        }
        if (!threasholdResults.containsKey(name)) {
            threasholdResults.put(name, BigInteger.ZERO);
        }
        threasholdResults.put(name, threasholdResults.get(name)
                .add(BigInteger.valueOf(payload.getValue() > threasholdValue ? (yhtime - lastyhtime) : 0)));
    }

    /**
     * Returns false when the raw value string appears in the channel's comma-separated nullValues
     * setting; the split keeps surrounding spaces, so entries must match exactly. With no setting,
     * every value counts as present.
     */
    private boolean isValueNotNull(DataPayload payload) {
        String name = payload.getNm();
        Map<String, Object> dataStreamConfig = new HashMap<>();
        if (this.dataStreamsConfig != null && dataStreamsConfig.containsKey(name)) {
            dataStreamConfig = dataStreamsConfig.get(name);
        }
        List<String> nullValues = new ArrayList<>();
        if (dataStreamConfig.containsKey("nullValues") && dataStreamConfig.get("nullValues") != null) {
            nullValues = Arrays.asList(dataStreamConfig.get("nullValues").toString().split(","));
        }
        return !nullValues.contains(payload.getVal());
    }

    @Override
    public void close() throws IOException {

    }
}
