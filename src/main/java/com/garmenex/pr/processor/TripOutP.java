/*
 * Decides for each list of payloads whether the pipe is being tripped out, and publishes that
 * decision as a 0/1 record. Four static aggregator checks run over the list: pump on, rotary RPM,
 * bit depth decreasing, and isDepthDown stored as bitLessThanHoleDepth. Each result is keyed by
 * its configured channel name and may be emitted alone, followed by the combined record named
 * outputDataStreamName. emittedCount and pendingTs let a retried item resume after the records
 * already accepted while keeping the first timestamp.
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

/**
 * Trip out processor 
 * 
 *
 */
public class TripOutP extends AbstractProcessor implements Closeable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthDecCName;
	private String bitLessThanHoleDepthCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Indicator records of the current item the outbox has accepted so far; zero means the next
	 * call starts a new item.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp kept for an item in retry, so its later records match those already sent.
	 */
	private transient long pendingTs;

	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(TripOutP.class);

	
	/**
	 * Constructor 
	 * 
	 * @param pumpOnCName
	 * @param rotaryRPMCName
	 * @param bitDepthDecCName
	 * @param bitLessThanHoleDepthCName
	 * @param outputDataStreamName
	 * @param emitDecisions
	 * @param datapushEnable
	 */
	public TripOutP(String pumpOnCName, String rotaryRPMCName, String bitDepthDecCName, String bitLessThanHoleDepthCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthDecCName = bitDepthDecCName;
		this.bitLessThanHoleDepthCName = bitLessThanHoleDepthCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
	}

	/**
	 * Each item is one list of payloads. When emitDecisions is set, every indicator is published
	 * as its own record, then one combined record follows. Returns false while the outbox refuses a
	 * record, so the item is offered again and only the records not yet emitted are sent.
	 */
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		assert ordinal == 0;
		// Example: the first indicator record is refused, so emittedCount stays 0 and the retry
		// takes a new time. If instead the second is refused, emittedCount is 1 and pendingTs is
		// reused.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;

		// Unchecked cast; a non-list item throws ClassCastException.
		List<DataPayload> payloads = (List<DataPayload>) item;

		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		boolean bitDepthDec = BitDepthDecreasingOperation.isBitDepthDecreasing(payloads);
		boolean bitLessThanHoleDepth = BitLessThanHoleDepthOperation.isDepthDown(payloads);

		// Channel names that coincide collapse into one entry. A retry sees the same iteration
		// order because the same keys are put into a new HashMap.
		Map<String, Boolean> aggregateResult = new HashMap<String, Boolean>();
		aggregateResult.put(pumpOnCName, pumpOn);
		aggregateResult.put(rotaryRPMCName, rotaryRPM);
		aggregateResult.put(bitDepthDecCName, bitDepthDec);
		aggregateResult.put(bitLessThanHoleDepthCName, bitLessThanHoleDepth);

		_log.info("pumpOn::" + pumpOn + " rotaryRPM::" + rotaryRPM + " bitDepthDec::" + bitDepthDec
				+ " bitLessThanHoleDepth::" + bitLessThanHoleDepth);

		int idx = 0;
		for (Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
			if (emitDecisions) {
				// Entries whose position is below emittedCount were sent before the refusal and
				// are skipped.
				if (idx++ < emittedCount) {
					continue;
				}
				String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("ts", String.valueOf(ts));
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", te.getKey());
				result.put("val", te.getValue() ? "1" : "0");
				result.put("datapushEnable", datapushEnable);
				if (!tryEmit(result)) {
					return false;
				}
				emittedCount++;
			}
		}

		// Trip out requires pumps off, no rotary RPM, bit depth decreasing and isDepthDown true.
		// For example, false, false, true, true gives "1"; bit depth not decreasing gives "0".
		boolean isTripOut = (!pumpOn && !rotaryRPM && bitDepthDec && bitLessThanHoleDepth);

		String uom = YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", outputDataStreamName);
		result.put("val", isTripOut ? "1" : "0");
		result.put("datapushEnable", datapushEnable);
		if (!tryEmit(result)) {
			return false;
		}
		// Cleared only after the combined record is accepted, so a refusal of that record alone
		// keeps the indicator records from being sent again.
		emittedCount = 0;
		return true;
	}

	@Override
	public boolean complete() {

		// Always false, so the processor never declares itself done and keeps being called after
		// input ends.
		return false;
	}

	@Override
	public void close() throws IOException {

	}

}
