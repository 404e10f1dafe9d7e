/*
 * Classifies each batch of drilling readings as back reaming or not from four boolean checks in
 * the aggregator operations, emitting flat maps with ts, uom, typ, nm, val and datapushEnable.
 * When emitDecisions is set, each check is also emitted under its configured channel name before
 * the combined result. emittedCount and pendingTs let a call that hit a full outbox resume on
 * Jet's retry of the same item without re-sending records or changing their timestamp.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthDecreasingOperation;
import com.garmenex.pr.aggregator.BitLessThanHoleDepthOperation;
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

public class BackReamingP  extends AbstractProcessor  implements Closeable,Serializable  {

    private static final long serialVersionUID = 1L;
	private String pumpOnCName;
    private String rotaryRPMCName;
    private String bitDepthDecName;
    private String bitLessThanHoleDepthCName;
    private String outputDataStreamName;
    private boolean emitDecisions;
    private boolean datapushEnable=true;
    private transient int emittedCount;
    private transient long pendingTs;
    private Processor.Context ctx;
    private static final Logger _log = Logger.getLogger(BackReamingP.class);

    public BackReamingP(String pumpOnCName,
                        String rotaryRPMCName,
                        String bitDepthDecName,
                        String bitLessThanHoleDepthCName,
                        String outputDataStreamName,
                        boolean emitDecisions,boolean datapushEnable) {
        this.pumpOnCName = pumpOnCName;
        this.rotaryRPMCName = rotaryRPMCName;
        this.bitDepthDecName = bitDepthDecName;
        this.bitLessThanHoleDepthCName = bitLessThanHoleDepthCName;
        this.outputDataStreamName = outputDataStreamName;
        this.emitDecisions = emitDecisions;
        this.datapushEnable=datapushEnable;
    }

    @Override
    protected void init(@Nonnull Processor.Context ctx) throws Exception {
        super.init(ctx);
        this.ctx = ctx;
    }

    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
        assert ordinal == 0;
        // A fresh clock time is taken only when nothing of this item has been emitted yet; a retry
        // after a partial emit reuses pendingTs so every record of one item shares ts.
        long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
        pendingTs = ts;
        List<DataPayload> payloads = (List<DataPayload>)item;
        boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
        boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
        boolean bitDepthDec = BitDepthDecreasingOperation.isBitDepthDecreasing(payloads);
        boolean bitLessThanHoleDepth = BitLessThanHoleDepthOperation.isDepthDown(payloads);

        // Rebuilt identically on each attempt, so iteration order matches the earlier attempt and
        // the index skip stays aligned; equal configured names collapse into one entry, the later
        // check winning.
        Map<String,Boolean> aggregateResult = new HashMap<>();
        aggregateResult.put(pumpOnCName, pumpOn);
        aggregateResult.put(rotaryRPMCName, rotaryRPM);
        aggregateResult.put(bitDepthDecName, bitDepthDec);
        aggregateResult.put(bitLessThanHoleDepthCName, bitLessThanHoleDepth);
        _log.info("pumpOn::"+pumpOn+" rotaryRPM::"+rotaryRPM+" bitDepthDec::"+bitDepthDec+" bitLessThanHoleDepth::"+bitLessThanHoleDepth);
        int idx = 0;
        for (Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
            if (emitDecisions) {
                // Skips the decisions already sent before the outbox filled.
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
        // Back reaming requires all four checks to be true: pump on, rotary turning, bit depth
        // decreasing and bit below hole depth.
        boolean isBakreaming = pumpOn && rotaryRPM && bitDepthDec && bitLessThanHoleDepth;
        String uom = YhChannelConfig.mnemonicUoMMap.get(this.outputDataStreamName);
        Map<String, Object> result = new HashMap<>();
        result.put("ts", String.valueOf(ts));
        result.put("uom", uom);
        result.put("typ", "A");
        result.put("nm", this.outputDataStreamName);
        result.put("val", isBakreaming ? "1" : "0");
        result.put("datapushEnable", this.datapushEnable);
        // On failure emittedCount still counts every decision, so the retry skips them all and
        // resends only this record.
        if (!tryEmit(result)) {
            return false;
        }
        // Reset so the next item takes a new timestamp.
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
