/*
 * Computes four boolean checks over each list of payloads and emits them as maps, then emits a
 * combined pump-out flag. The flag is true when the pump is on, rotary RPM is off, bit depth is
 * decreasing and the depth-down check holds. Each output map carries ts, uom, typ "A", nm, val "1"
 * or "0", and datapushEnable. emittedCount and pendingTs let a call cut short by a full outbox
 * resume on retry without repeating outputs or changing the timestamp.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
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

public class PumpOutP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	
	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthDecCName;
	private String bitLessThanHoleDepthCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Decision maps already emitted for the current item. It is non-zero only between a failed
	 * tryEmit and the retry that completes the item.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp of the current item, kept so that a retried call stamps its remaining outputs with
	 * the same ts.
	 */
	private transient long pendingTs;
	
	private static final Logger _log   = Logger.getLogger(PumpOutP.class);
	
	public PumpOutP(String pumpOnCName,
			String rotaryRPMCName,
			String bitDepthDecCName,			
			String bitLessThanHoleDepthCName,			
			String outputDataStreamName,
			boolean emitDecisions,
			boolean datapushEnable) {
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthDecCName = bitDepthDecCName;
		this.bitLessThanHoleDepthCName = bitLessThanHoleDepthCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		assert ordinal == 0;
		// A new time is read only when no decision of this item has gone out yet. Example: three
		// decisions sent before the outbox fills leaves emittedCount at 3, so the retry reuses
		// pendingTs.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;
		List<DataPayload> payloads = (List<DataPayload>) item;
		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		boolean bitDepthDec = BitDepthDecreasingOperation.isBitDepthDecreasing(payloads);
		boolean bitLessThanHoleDepth = BitLessThanHoleDepthOperation.isDepthDown(payloads);
		// Keyed by the configured names. Equal names collapse into one entry holding the later
		// value.
		Map<String, Boolean> aggregateResult = new HashMap<>();
		aggregateResult.put(pumpOnCName, pumpOn);
		aggregateResult.put(rotaryRPMCName, rotaryRPM);
		aggregateResult.put(bitDepthDecCName, bitDepthDec);
		aggregateResult.put(bitLessThanHoleDepthCName, bitLessThanHoleDepth);
		_log.info("pumpOn::"+pumpOn
				+" rotaryRPM::"+rotaryRPM
				+" bitDepthDec::"+bitDepthDec
				+" bitLessThanHoleDepth::"+bitLessThanHoleDepth);
		

		// Emit run-time aggregate decisions
		int idx = 0;
		// Refilling a new HashMap with the same keys in the same order gives the same iteration
		// order, which is what makes skipping by emittedCount resume at the right decision.
		for(Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
			if(emitDecisions) {
				if(idx++ < emittedCount) {
					continue;
				}
				// There is no UNITLESS fallback; a name missing from the unit map gets whatever
				// the lookup returns.
				String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("ts", String.valueOf(ts));
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", te.getKey());
				result.put("val", te.getValue()? "1": "0");
				
				result.put("datapushEnable", datapushEnable);
				if(!tryEmit(result)) {
					return false;
				}
				emittedCount++;
			}
		}
		boolean isPumpOut = pumpOn && !rotaryRPM && bitDepthDec && bitLessThanHoleDepth;
		String uom = YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", outputDataStreamName);
		result.put("val", isPumpOut?"1":"0");
		result.put("datapushEnable", datapushEnable);
		// If only this last emit fails, emittedCount already counts every decision, so the retry
		// sends just this map. With emitDecisions off, emittedCount is 0 and the retry reads a new
		// time.
		if(!tryEmit(result)) {
			return false;
		}
		emittedCount = 0;

		return true;
	}
	
	/**
	 * Returning false keeps the processor from being marked complete, so Jet keeps calling
	 * complete().
	 */
	public boolean complete() {
		return false;
	}

	@Override
	public void close() throws IOException {
		// Nothing to release
	}
}
