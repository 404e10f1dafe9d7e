/*
 * Decides for each list of payloads whether the pipe is being tripped in, and publishes that
 * decision as a 0/1 record. Four static aggregator checks run over the list: pump on, rotary RPM,
 * bit depth increasing, and the isDepthDown check stored as bitLessThanHoleDepth. Each result is
 * keyed by its configured channel name and optionally emitted alone, followed by the combined
 * record named outputDataStreamName. emittedCount and pendingTs keep a retried item on one
 * timestamp and skip records already accepted.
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

/**
 * Trip in processor
 * 
 *
 */
public class TripInP extends AbstractProcessor implements Closeable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthIncCName;
	private String bitLessThanHoleDepthCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Count of indicator records of the current item already taken by the outbox; zero means a new
	 * item.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp saved for the item being retried, so all its records share one ts.
	 */
	private transient long pendingTs;

	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(TripInP.class);

	/**
	 * Constructor
	 * 
	 * @param pumpOnCName
	 * @param rotaryRPMCName
	 * @param bitDepthIncCName
	 * @param bitLessThanHoleDepthCName
	 * @param outputDataStreamName
	 * @param emitDecisions
	 * @param datapushEnable
	 */
	public TripInP(String pumpOnCName, String rotaryRPMCName, String bitDepthIncCName, String bitLessThanHoleDepthCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthIncCName = bitDepthIncCName;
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
		// Example: three of the four indicator records go out before a refusal, leaving
		// emittedCount at 3; the retry reuses pendingTs and sends only the fourth plus the
		// combined record. With emitDecisions off, a refused combined record is retried with a new
		// time.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;

		// Unchecked cast; any other item type throws ClassCastException.
		List<DataPayload> payloads = (List<DataPayload>) item;

		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		boolean bitDepthInc = BitDepthIncreasingOperation.isBitDepthIncreasing(payloads);
		boolean bitLessThanHoleDepth = BitLessThanHoleDepthOperation.isDepthDown(payloads);

		// Equal channel names overwrite each other, reducing the number of indicator records. The
		// iteration order the index skip depends on repeats on retry because the same keys fill a
		// new HashMap.
		Map<String, Boolean> aggregateResult = new HashMap<String, Boolean>();
		aggregateResult.put(pumpOnCName, pumpOn);
		aggregateResult.put(rotaryRPMCName, rotaryRPM);
		aggregateResult.put(bitDepthIncCName, bitDepthInc);
		aggregateResult.put(bitLessThanHoleDepthCName, bitLessThanHoleDepth);
		
		_log.info("pumpOn::" + pumpOn + " rotaryRPM::" + rotaryRPM + " bitDepthInc::" + bitDepthInc
				+ " bitLessThanHoleDepth::" + bitLessThanHoleDepth);

		int idx = 0;
		for (Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
			if (emitDecisions) {
				// idx advances for every entry, so the first emittedCount entries, already sent,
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

		// Trip in requires pumps off, no rotary RPM, bit depth increasing and the isDepthDown
		// result true. For example, false, false, true, true gives "1"; pumps on makes it "0".
		boolean isTripIn = (!pumpOn && !rotaryRPM && bitDepthInc && bitLessThanHoleDepth);

		String uom = YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName);
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", outputDataStreamName);
		result.put("val", isTripIn ? "1" : "0");
		result.put("datapushEnable", datapushEnable);
		if (!tryEmit(result)) {
			return false;
		}
		// Reset only once the combined record is accepted, so the next item draws a new timestamp
		// and starts at the first indicator.
		emittedCount = 0;
		return true;
	}

	@Override
	public boolean complete() {
		// Never reports completion, so the processor stays live for the whole job.
		return false;
	}

	@Override
	public void close() throws IOException {

	}

}
