/*
 * Computes four boolean checks over each list of payloads and emits them as maps, then emits a
 * combined reaming flag. The flag is true when the pump is on, rotary RPM is on, bit depth is
 * increasing and the depth-down check holds. Each output map carries ts, uom, typ "A", nm, val "1"
 * or "0", and datapushEnable. emittedCount and pendingTs let a call cut short by a full outbox
 * resume on retry without repeating outputs or changing the timestamp.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthIncreasingOperation;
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

public class ReamingP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	
	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthIncCName;
	private String bitLessThanHoleDepthCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Decision maps already emitted for the current item. It stays non-zero only while a retry is
	 * pending.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp of the current item, reused on retry so that every output of one item shares the
	 * same ts.
	 */
	private transient long pendingTs;

	private static final Logger _log   = Logger.getLogger(ReamingP.class);

	public ReamingP(String pumpOnCName,
			String rotaryRPMCName,
			String bitDepthIncCName,			
			String bitLessThanHoleDepthCName,			
			String outputDataStreamName,
			boolean emitDecisions,
			boolean datapushEnable) {
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthIncCName = bitDepthIncCName;
		this.bitLessThanHoleDepthCName = bitLessThanHoleDepthCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions= emitDecisions;
		this.datapushEnable = datapushEnable;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		assert ordinal == 0;
		// A fresh time is taken only at the start of an item. Example: one decision emitted, then
		// a full outbox, leaves emittedCount at 1 and the retry keeps pendingTs.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;
		List<DataPayload> payloads = (List<DataPayload>) item;
		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		boolean bitDepthInc = BitDepthIncreasingOperation.isBitDepthIncreasing(payloads);
		boolean bitLessThanHoleDepth = BitLessThanHoleDepthOperation.isDepthDown(payloads);
		// Keyed by the configured names. If two names match, the later put wins and fewer
		// decisions are emitted.
		Map<String, Boolean> aggregateResult = new HashMap<>();
		aggregateResult.put(pumpOnCName, pumpOn);
		aggregateResult.put(rotaryRPMCName, rotaryRPM);
		aggregateResult.put(bitDepthIncCName, bitDepthInc);
		aggregateResult.put(bitLessThanHoleDepthCName, bitLessThanHoleDepth);
		_log.info("pumpOn::"+pumpOn
				+" rotaryRPM::"+rotaryRPM
				+" bitDepthInc::"+bitDepthInc
				+" bitLessThanHoleDepth::"+bitLessThanHoleDepth);

		int idx = 0;
		// A new HashMap given the same keys in the same order iterates identically, so skipping
		// the first emittedCount entries resumes at the first unsent decision.
		for(Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
			if(emitDecisions) {
				if(idx++ < emittedCount) {
					continue;
				}
				// Unlike OEDetectorP, there is no UNITLESS fallback; uom is the raw lookup result.
				String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("ts", String.valueOf(ts));
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", te.getKey());
				result.put("val", te.getValue()?"1":"0");
				
				result.put("datapushEnable", datapushEnable);
				if(!tryEmit(result)) {
					return false;
				}
				emittedCount++;
			}
		}
		
		boolean isReaming = pumpOn && rotaryRPM && bitDepthInc && bitLessThanHoleDepth;
		String uom = YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", outputDataStreamName);
		result.put("val", isReaming?"1":"0");
		result.put("datapushEnable", datapushEnable);
		// When only this final emit fails, the retry skips every decision already counted and
		// sends just this map. With emitDecisions off, the retry takes a new timestamp.
		if(!tryEmit(result)) {
			return false;
		}
		emittedCount = 0;

		return true;
	}

	/**
	 * Returning false tells Jet the processor is never done, so it is not marked complete and
	 * complete() keeps being called.
	 */
	public boolean complete() {
		return false;
	}

	@Override
	public void close() throws IOException {
		// Nothing to release
	}
}
