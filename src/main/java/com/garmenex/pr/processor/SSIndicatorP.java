/*
 * Computes one SS_Indicator value per window result. Each item is a JetEvent wrapping a
 * WindowResult whose result maps keys to sets of AggregatedSSChannel. The channels matching the
 * mnemonics configured for VA_DHO_BIT_SPEED and VA_SPEED_MEASURED supply the bit-speed max and min
 * and the measured-speed mean. The indicator is (bit-speed max minus min) over twice the absolute
 * mean speed, formatted to at most one decimal. It is emitted as a DataPayload in a
 * TimestampedEntry keyed "ALL", wrapped in a JetEvent at the window timestamp. Any exception is
 * logged with the job name and the item is consumed without output.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedSSChannel;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The {@code SSIndicatorP} Processor class
 *
 */
public class SSIndicatorP extends AbstractProcessor implements Closeable, Serializable {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Key given to every emitted TimestampedEntry, so all indicator values share a single key.
	 */
	private final String CONSTANT_KEY = "ALL";
	private Map<String, String> inputDataStreams;
	/**
	 * Channel configuration by data stream name; only the "mnemonic" value of the two streams read
	 * in tryProcess is used.
	 */
	private Map<String, Map<String, Object>> dataStreamsConfig = new HashMap<>();
	private Map<String, Object> operatorConfig = null;
	private static final Logger _log = Logger.getLogger(SSIndicatorP.class);
	private JobConfiguration jobConfiguration = null; 
	/**
	 * SSIndicatorP Constructor
	 * @param operatorConfig
	 * @param inputDataStreams
	 * @param channels
	 * @param jobConfiguration
	 */
	public SSIndicatorP(Map<String, Object> operatorConfig, Map<String, String> inputDataStreams, Map<String, Map<String, Object>> channels, JobConfiguration jobConfiguration){
    	this.operatorConfig = operatorConfig;
        this.inputDataStreams = inputDataStreams;
        this.dataStreamsConfig = channels;
        this.jobConfiguration = jobConfiguration;
	}
	
	@Override
    protected void init(Processor.Context context) throws Exception {
        super.init(context);
    }
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item)throws Exception {
			try {
			    WindowResult<?> dtPayloadTimeentry = (WindowResult<?>) ((JetEvent<?>) item).payload();
			    HashMap<String, Set<AggregatedSSChannel>> map = (HashMap<String, Set<AggregatedSSChannel>>) dtPayloadTimeentry.result();
			    Iterator<Map.Entry<String, Set<AggregatedSSChannel>>> iter = map.entrySet().iterator();
				// Zero defaults mean a channel absent from the window contributes 0; for example,
				// no bit-speed channel gives an indicator of 0.
				double bsMax = 0.0;
				double bsMin = 0.0;
				double ssMax = 0.0;
				double ssMin = 0.0;
				double ssMean = 0.0;
				long timestamp = 0;
			    
				// A missing config here makes the mnemonic lookup inside the loop throw, and the
				// catch then drops the item.
				Map<String, Object> bitPayload = dataStreamsConfig.get("VA_DHO_BIT_SPEED");
				Map<String, Object> speedPayload = dataStreamsConfig.get("VA_SPEED_MEASURED");
				
				while (iter.hasNext()) {
					Set<AggregatedSSChannel> agchannelList = iter.next().getValue();
					// Only the first channel in each set is read; an empty set throws
					// NoSuchElementException, and the item is dropped.
					AggregatedSSChannel aggChannel = agchannelList.iterator().next();
					String channelName = aggChannel.getChannel();
					if (channelName.equalsIgnoreCase(bitPayload.get("mnemonic").toString())) {
						bsMax = aggChannel.getmaxPayloads().getValue();
						bsMin = aggChannel.getminPayloads().getValue();
					} else if (channelName.equalsIgnoreCase(speedPayload.get("mnemonic").toString())) {
						ssMax = aggChannel.getmaxPayloads().getValue();
						ssMin = aggChannel.getminPayloads().getValue();
						ssMean = aggChannel.getAverage();

					}
					// Overwritten on every pass, so the emitted timestamp is the window of the
					// last entry iterated; an empty map leaves it 0.
					timestamp = aggChannel.getWindow();
				}
				// The small constant keeps the divisor above zero when the mean speed is 0. For
				// example, bsMax 12, bsMin 4 and ssMean -2 give 8 / 4.000001, about 1.9999995.
				double ssi = (bsMax - bsMin) / ((2 * Math.abs(ssMean)) + 0.000001);
				// "#.#" rounds half-even to at most one decimal and drops a zero fraction, so
				// 1.9999995 becomes "2" and 1.26 becomes "1.3".
				DecimalFormat df = new DecimalFormat("#.#");
				// create a map of the calculated SS indicator channel key and its formatted value
				Map<String, DataPayload> statePayloads = new HashMap<>();
				statePayloads.put("SS_Indicator", new DataPayload(timestamp, "SS_Indicator", String.valueOf(df.format(ssi)),"A", "UNITLESS", 1.0, true, false));
                TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String,DataPayload>>(timestamp, CONSTANT_KEY, statePayloads);
				// When tryEmit returns false, Jet retries the item and the whole calculation is
				// redone.
				return tryEmit(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
			}catch (Exception e) {
								// The stack trace is logged only when debug logging is on; either
								// way the method then returns true, so the failed item is not
								// retried.
								if(_log.isDebugEnabled())
					_log.error("SSIndicatorP -tryProcess() -JobName: "+ jobConfiguration.getJobInfo().getJobName()+ " "+"-Message: Unable to process data payload. -Error:" + e.getMessage(), e);
				else
					_log.error("SSIndicatorP -tryProcess() -JobName: "+ jobConfiguration.getJobInfo().getJobName()+ " "+"-Message: Unable to process data payload. -Error:" + e.getMessage());
		
			}
			return true;
	}
	
	
	@Override
	public void close() throws IOException {

	}

}
