/*
 * Turns each incoming DataPayload list into on/off channel records from three conditions: the
 * PumpOn, RotaryRPM and BitDepthStationary operations. When emitDecisions is set, each condition
 * is emitted as its own record. A combined record follows whose value is "1" only when the pump is
 * off while rotation and stationary bit depth are both true. Records are maps with ts, uom, typ,
 * nm, val and datapushEnable, with uom from YhChannelConfig.mnemonicUoMMap. The transient
 * emittedCount and pendingTs let a call stopped by a full outbox resume where it left off.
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

/**
 * The {@code RotatingP} Processor class
 *
 */
public class RotatingP extends AbstractProcessor implements Closeable, Serializable {

	
	private static final long serialVersionUID = 1L;
	private String pumpOnCName;
	private String rotaryRPMCName;
	private String bitDepthStationaryCName;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable = true;
	/**
	 * Decision records of the current item already emitted; it is reset to 0 after the combined
	 * record goes out.
	 */
	private transient int emittedCount;
	/**
	 * Timestamp kept for the current item so that records sent on a retry match those sent
	 * earlier.
	 */
	private transient long pendingTs;
	
	private static final Logger _log = Logger.getLogger(RotatingP.class);
	/**
	 * RotatingP Constructor
	 * 
	 * @param pumpOnCName
	 * @param rotaryRPMCName
	 * @param bitDepthStationaryCName
	 * @param outputDataStreamName
	 * @param emitDecisions
	 * @param datapushEnable
	 */
	public RotatingP(String pumpOnCName, String rotaryRPMCName, String bitDepthStationaryCName, String outputDataStreamName, boolean emitDecisions,boolean datapushEnable) {
		this.pumpOnCName = pumpOnCName;
		this.rotaryRPMCName = rotaryRPMCName;
		this.bitDepthStationaryCName = bitDepthStationaryCName;
		this.outputDataStreamName = outputDataStreamName;
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;	
	}
	
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		assert ordinal == 0;
		// The clock is read only when emittedCount is 0, so a partially emitted item keeps its
		// first timestamp.
		long ts = emittedCount == 0 ? System.currentTimeMillis() : pendingTs;
		pendingTs = ts;
		@SuppressWarnings("unchecked")
		List<DataPayload> payloads = (List<DataPayload>) item;
		//Pump On Channel Calculcation
		boolean pumpOn = PumpOnOperation.isPumpOn(payloads);
		
		//Rotary RPM Channel Calculcation
		boolean rotaryRPM = RotaryRPMOperation.isRotaryRPM(payloads);
		
		//Bit Depth Stationary Channel Calculcation
		boolean bitDepthStationary = BitDepthStationaryOperation.isBitDepthStationary(payloads);
		
		// Three entries keyed by channel name; if names coincide, one entry overwrites another and
		// fewer records are emitted.
		Map<String, Boolean> aggregateResult = new HashMap<>();
		aggregateResult.put(pumpOnCName, pumpOn);
		aggregateResult.put(rotaryRPMCName, rotaryRPM);
		aggregateResult.put(bitDepthStationaryCName, bitDepthStationary);
		
	     _log.info("pumpOn::" + pumpOn + " rotaryRPM::" + rotaryRPM + " bitDepthStationary::" + bitDepthStationary);
		
		int idx = 0;
		for (Map.Entry<String, Boolean> te : aggregateResult.entrySet()) {
			if(this.emitDecisions){
				// Entries at an index below emittedCount were already sent; with emittedCount 2
				// only the third is emitted, which depends on the map iterating in the same order
				// each call.
				if(idx++ < emittedCount){
					continue;
				}
				String uom = YhChannelConfig.mnemonicUoMMap.get(te.getKey());
				Map<String, Object> result = new HashMap<>();
	            result.put("ts", String.valueOf(ts));
	            result.put("uom", uom);
	            result.put("typ", "A");
	            result.put("nm", te.getKey());
	            result.put("val", (te.getValue()?"1":"0"));
	            result.put("datapushEnable", datapushEnable);
	            // A false return makes Jet retry this item, and emittedCount marks how many
	            // records to skip.
	            if(!tryEmit(result)){
	                return false;
	            }
	            emittedCount++;
			}
            
		}
		// Same inputs as RotateAndCirculateP but with the pump required off.
		boolean isRotating = (!pumpOn && rotaryRPM && bitDepthStationary);
		String uom = YhChannelConfig.mnemonicUoMMap.get(this.outputDataStreamName);
		Map<String, Object> result = new HashMap<>();
        result.put("ts", String.valueOf(ts));
        result.put("uom", uom);
        result.put("typ", "A");
        result.put("nm", this.outputDataStreamName);
        result.put("val", (isRotating?"1":"0"));
        result.put("datapushEnable", datapushEnable);
        if(!tryEmit(result)){
            return false;
        }
        // If the combined emit fails, emittedCount equals the entry count when emitDecisions is
        // set, so only the combined record is retried.
        emittedCount = 0;
		return true;
	}

	@Override
	public boolean complete() {
		// Returning false means the processor never completes, so Jet keeps invoking complete.
		return false;
	}
	
	@Override
	public void close() throws IOException {

	}
}
