/*
 * Decides for each batch of readings whether the rig is circulating, using the aggregator
 * operations for pump, rotary and bit-depth checks. It emits flat maps with ts, uom, typ, nm, val
 * and datapushEnable, preceded by one map per check when emitDecisions is set. emittedCount and
 * pendingTs let an item whose emission stopped at a full outbox resume on retry without duplicates
 * and with the same ts.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthStationaryOperation;
import com.garmenex.pr.aggregator.PumpOnOperation;
import com.garmenex.pr.aggregator.RotaryRPMOperation;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class CirculateP extends AbstractProcessor implements Closeable, Serializable {

    private static final long serialVersionUID = 1L;
    private String pumpOnCName;
    private String rotaryRPMCName;
    private String bitDepthStationaryCName;
    private String outputDataStreamName;
    private boolean emitDecisions;
    private boolean datapushEnable=true;
    private transient int emittedCount;
    private transient long pendingTs;
    private static final Logger _log = Logger.getLogger(CirculateP.class);

    public CirculateP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName, String outputDataStreamName, boolean emitDecisions,boolean datapushEnable) {
        this.pumpOnCName = pumpOnCName;
        this.rotaryRPMCName = rotaryRPMCName;
        this.bitDepthStationaryCName = bitDepthStationaryCName;
        this.outputDataStreamName = outputDataStreamName;
        this.emitDecisions = emitDecisions;
        this.datapushEnable=datapushEnable;
    }

    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
        assert ordinal == 0;
        // A new clock time is taken only at the start of an item; a retry after a partial emit
        // reuses pendingTs.
        long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
        pendingTs = ts;
        List<DataPayload> payloads = (List<DataPayload>) item;
        boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
        boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
        boolean bitDepthStationary = BitDepthStationaryOperation.isBitDepthStationary(payloads);

        // Same keys in the same order on each attempt keep the index skip aligned; equal
        // configured names collapse into one entry.
        Map<String, Boolean> aggregateResult = new HashMap<>();
        aggregateResult.put(pumpOnCName, pumpOn);
        aggregateResult.put(rotaryRPMCName, rotaryRPM);
        aggregateResult.put(bitDepthStationaryCName, bitDepthStationary);
        _log.info("pumpOn::"+pumpOn+" rotaryRPM::"+rotaryRPM+" bitDepthStationary::"+bitDepthStationary);
        int idx = 0;
        for (Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {

            if (emitDecisions) {
                // Skips decisions already emitted by an earlier attempt on this item.
                if (idx++ < emittedCount) {
                    continue;
                }
                String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
                Map<String, Object> result = new HashMap<>();
                result.put("ts", String.valueOf(ts));
                result.put("uom", uom);
                result.put("typ", "A");
                result.put("nm", te.getKey());
                result.put("val", te.getValue() ? "1" : "0");
                result.put("datapushEnable", this.datapushEnable);
                if (!tryEmit(result)) {
                    return false;
                }
                emittedCount++;
            }
        }
        // The rotary check is inverted here: circulating means pumps running while not rotating
        // and with the bit stationary.
        boolean isCirculate = pumpOn && !rotaryRPM && bitDepthStationary;
        String uom = YhChannelConfig.mnemonicUoMMap.get(this.outputDataStreamName);
        Map<String, Object> result = new HashMap<>();
        result.put("ts", String.valueOf(ts));
        result.put("uom", uom);
        result.put("typ", "A");
        result.put("nm", this.outputDataStreamName);
        result.put("val", isCirculate ? "1" : "0");
        result.put("datapushEnable", this.datapushEnable);
        // If this fails, emittedCount keeps its value, so the retry sends only this record.
        if (!tryEmit(result)) {
            return false;
        }
        emittedCount = 0;
        return true;
    }

    /**
     * Returning false means the processor never reports itself finished.
     */
    @Override
    public boolean complete() {
        return false;
    }

    @Override
    public void close() throws IOException {

    }
}
