/*
 * Decides for each list of payloads whether the rig is in slips by combining four boolean checks
 * from the aggregator operations, true only when the rotary RPM check is false and the other three
 * are true. Each result goes out as a map with ts, uom, typ, nm, val and datapushEnable. When
 * emitDecisions is set, the four individual check results go out first under their configured
 * names. emittedCount and pendingTs let a call that hits a full outbox resume on retry without
 * resending maps or changing the timestamp.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthIncreasingOperation;
import com.garmenex.pr.aggregator.BitLessThanHoleDepthOperation;
import com.garmenex.pr.aggregator.HookLoadStationaryOperation;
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

public class InSlipsP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private String hookloadStaCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Counts the decision maps already emitted for the current item; it returns to 0 only after
	 * the final map goes out.
	 */
	private transient int emittedCount;
	private transient long pendingTs;
	private String rotaryRPMCName;
	private String bitDepthIncCName;
	private String bitLessThanHoleDepthCName;
	private static final Logger _log = Logger.getLogger(InSlipsP.class);
	
	public InSlipsP(
			String rotaryRPMCName,
			String bitDepthIncCName, 
			String bitLessThanHoleDepthCName,
			String hookloadStaCName, 
			String outputDataStreamName, 
			boolean emitDecisions,
			boolean datapushEnable) {
		
		this.bitDepthIncCName = bitDepthIncCName;
		this.bitLessThanHoleDepthCName = bitLessThanHoleDepthCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.hookloadStaCName = hookloadStaCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
	}
	
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// Only one inbound edge is expected; this check runs only when assertions are enabled.
		assert ordinal == 0;
		
		// A retry reuses the first attempt's timestamp so all maps for one item share ts; with
		// emitDecisions off, emittedCount stays 0 and each retry reads the clock again.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;
		List<DataPayload> payloads = (List<DataPayload>) item;
		
		//Check rotaryRPM
		boolean rotaryRPM= RotaryRPMOperation.isRotaryRPM(payloads);
		
		//Check BitDepth Incremental
		boolean bitDepthInc= BitDepthIncreasingOperation.isBitDepthIncreasing(payloads);
		
		//Check BitDepth lowerthan holeDepth
		boolean bitLessThanHoleDepth= BitLessThanHoleDepthOperation.isDepthDown(payloads);
		
		//Check hookloadStationary
		boolean hookloadSta = HookLoadStationaryOperation.isHookLoadStationary(payloads);

		// intermediate updates
		Map<String, Boolean> aggregateResult = new HashMap<>();
		// Configured names that are equal collapse into one entry holding the last value, so fewer
		// decision maps go out; because the same keys are inserted in the same order, a retry
		// iterates in the same order, which the idx skip relies on.
		aggregateResult.put(this.rotaryRPMCName, rotaryRPM);
		aggregateResult.put(this.bitDepthIncCName, bitDepthInc);
		aggregateResult.put(this.bitLessThanHoleDepthCName,bitLessThanHoleDepth);
		aggregateResult.put(this.hookloadStaCName, hookloadSta);

		_log.info("rotaryRPM::"+rotaryRPM
				+ " bitDepthInc::"+bitDepthInc
				+ " bitLessThanHoleDepth::"+bitLessThanHoleDepth
				+ " hookloadStationary::"+hookloadSta);
		
		// publish decisions for debug
		int idx = 0;
		for (Map.Entry<String, Boolean> entry : aggregateResult.entrySet()) {
			if (this.emitDecisions){
				// Example: if the third map was refused, emittedCount is 2, so the retry skips the
				// first two entries and resumes at the third.
				if (idx++ < emittedCount){
					continue;
				}
				// A name missing from mnemonicUoMMap yields a null uom, which is put into the map
				// as null.
				String uom = YhChannelConfig.mnemonicUoMMap.get(entry.getKey());
				Map<String, Object> result = new HashMap<>();
				result.put("ts", String.valueOf(ts));
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", entry.getKey());
				result.put("val", entry.getValue() ? "1" :"0");
				result.put("datapushEnable", this.datapushEnable);
				if (!tryEmit(result)){
					return false;
				}
				emittedCount++;
			}
		}

		// Final output: NOT rotaryRPM AND bitDepthInc AND bitLessThanHoleDepth AND hookloadStationary
		boolean isInSlips = !rotaryRPM && bitDepthInc && bitLessThanHoleDepth && hookloadSta;
		String uom = YhChannelConfig.mnemonicUoMMap.get(this.outputDataStreamName);
		Map<String, Object> result = new HashMap<>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", this.outputDataStreamName);
		result.put("val", isInSlips ? "1" : "0");
		result.put("datapushEnable", this.datapushEnable);
		if (!tryEmit(result)){
			return false;
		}
		emittedCount = 0;
		return true;
	}
	
	public boolean complete() {
		// Always false, so the processor never reports itself done.
		return false;
	}

	/**
	 * Closes resources used by the processor
	 *
	 * @throws IOException if one occurs when closing resources by this processor
	 */
	@Override
	public void close() throws IOException {
	}
}
