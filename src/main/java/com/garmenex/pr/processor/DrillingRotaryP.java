/*
 * Turns each incoming list of DataPayload records into on/off records. Four aggregator checks run
 * over the list, and their results can be emitted under the configured channel names, one record
 * each. One more record then goes out for the AND of all four results. Every record is a map with
 * ts, uom, typ, nm, val and datapushEnable, where val is "1" or "0" and uom comes from
 * YhChannelConfig.mnemonicUoMMap. emittedCount and pendingTs carry progress across a refused emit,
 * so Jet's retry of the same item resumes where it stopped.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthIncreasingOperation;
import com.garmenex.pr.aggregator.HoleDepthIncreasingOperation;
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

public class DrillingRotaryP  extends AbstractProcessor implements Closeable, Serializable
{

	private static final long serialVersionUID = 1L;
	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthIncCName;
	private String HoleDepthIncCName;
	private String  outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Number of decision records of the current item that the outbox has already accepted; it goes
	 * back to 0 only after the final record is accepted.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp held over from a refused attempt, so the records of one item can share one ts.
	 */
	private transient long pendingTs;
	
	private static final Logger _log = Logger.getLogger(DrillingRotaryP.class);

	public DrillingRotaryP(String pumpOnCName, String rotaryRPMCName,
			String bitDepthIncCName, String HoleDepthIncCName,
			String outputDataStreamName, boolean emitDecisions, boolean datapushEnable) {
		super();
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthIncCName = bitDepthIncCName;
		this.HoleDepthIncCName = HoleDepthIncCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception
	{
		assert ordinal == 0;
		
		// The clock is read only when no decision record is pending, so a retry after a partial
		// emit reuses the earlier ts. When emitDecisions is false the count stays 0, and a retry
		// reads the clock again.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;
				
		List<DataPayload> payloads = (List<DataPayload>) item;
		
		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		boolean bitDepthInc = BitDepthIncreasingOperation.isBitDepthIncreasing(payloads);
		boolean HoleDepthInc = HoleDepthIncreasingOperation.isHoleDepthIncreasing(payloads);

		// If two configured names are equal, the later put wins and fewer than four decision
		// records come out.
		Map<String, Boolean> aggregateResult = new HashMap<>();
		aggregateResult.put(pumpOnCName,pumpOn);
		aggregateResult.put(rotaryRPMCName,rotaryRPM);
		aggregateResult.put(bitDepthIncCName,bitDepthInc);
		aggregateResult.put(HoleDepthIncCName,HoleDepthInc);
		
		_log.info("pumpOn::"+pumpOn +" rotaryRPM::"+rotaryRPM +" bitDepthInc::"+bitDepthInc +" HoleDepthInc::"+HoleDepthInc);
		
		int idx = 0;
		for (Map.Entry<String, Boolean> te : aggregateResult.entrySet())
		{
			if (this.emitDecisions)
			{
				// Skips entries already accepted in an earlier attempt; this relies on the map
				// yielding its entries in the same order on each attempt.
				if (idx++ < emittedCount)
				{
					continue;
				}
				String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
				Map<String, Object> result = new HashMap<>();
				result.put("ts", String.valueOf(ts));
				result.put("uom", uom);
				result.put("typ", "A");
				result.put("nm", te.getKey());
				result.put("val", te.getValue()?"1":"0");
				result.put("datapushEnable", datapushEnable);
				if (!tryEmit(result))
				{
					return false;
				}
				emittedCount++;
			}
		}
		
		boolean isDrillingRotary = pumpOn && rotaryRPM  && bitDepthInc && HoleDepthInc;
		
		String uom = YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName);
		Map<String, Object> result = new HashMap<>();
		result.put("ts", String.valueOf(ts));
		result.put("uom", uom);
		result.put("typ", "A");
		result.put("nm", outputDataStreamName);
		result.put("val", isDrillingRotary?"1":"0");
		result.put("datapushEnable", datapushEnable);
		if (!tryEmit(result))
		{
			return false;
		}
		// Reached only once the final record is accepted. If that record is refused, emittedCount
		// keeps its value, so the retry skips every decision and sends just the final record.
		emittedCount = 0;

		
		// The item is reported as consumed only once all its records are emitted.
		return true;
	}

	/**
	 * Returning false tells Jet this processor is never
	 * done processing its input.
	 */
	@Override
	public boolean complete() {
		return false;
	}
	
	@Override
	public void close() throws IOException
	{
		
	}

}
