/*
 * Turns each windowed batch of payloads into per-channel range-check statuses. tryProcess unwraps
 * the JetEvent's window result and keeps only payloads whose channel id is a key of the
 * "inputDataStreams" operator config. It groups them by channel and counts, for each channel, the
 * values outside that channel's configured min and max. Each channel yields a status of "0" or "1"
 * under "<channel>_range_check_status", and all statuses are emitted together in one timestamped
 * entry keyed "ALL". writeCSV and close use a buffered writer and a sorted column map held in
 * fields, and both act only when info logging is enabled.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class DataAnalyserP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private BufferedWriter brw = null;
	/**
	 * Sorted by key, so CSV columns come out in key order; writeCSV only updates keys already
	 * present here.
	 */
	private TreeMap<String, String> outputValues = new TreeMap<String, String>();
	private final String CONSTANT_KEY = "ALL";
	private JobConfiguration jobConfiguration = null;
	/**
	 * Read once in the constructor; tryProcess expects "inputDataStreams" to map channel ids to
	 * maps holding "min", "max" and "threshold".
	 */
	private Map<String, Object> operatorConfig = new HashMap<String, Object>();
	private static final Logger _log = Logger.getLogger(DataAnalyserP.class);

	public DataAnalyserP(JobConfiguration jobConfiguration)
	{
		this.jobConfiguration = jobConfiguration;
		operatorConfig = jobConfiguration.getJobInfo().getOperatorConfig();
	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {

			// The cast assumes the window result holds a list of Payload inside a JetEvent; any
			// other item throws ClassCastException, which the catch below logs before dropping the
			// item.
			WindowResult<List<Payload>> dataTuplePayload=(WindowResult<List<Payload>>) ((JetEvent<?>)item).payload();
			List<Payload> map = dataTuplePayload.result();
			
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
			
			Map<String, List<Payload>> channelsData = new HashMap<String, List<Payload>>();
			for (Payload payload : map) {
				if (!channels.containsKey(payload.getChannelId())) // Not interested channel
					continue;
				if (!channelsData.containsKey(payload.getChannelId()))
					channelsData.put(payload.getChannelId(), new ArrayList<Payload>());
				channelsData.get(payload.getChannelId()).add(payload);
			}
			
			Map<String, DataPayload> statePayloads = new HashMap<String, DataPayload>();
			// Kept only when no payload matched a configured channel, in which case an empty
			// status map is emitted with the current time.
			long timestamp=System.currentTimeMillis();
			for (Map.Entry<String, List<Payload>> channelPayload : channelsData.entrySet()) {
				Map<String, Object> dataStream = (Map<String, Object>) channels.get(channelPayload.getKey());
				String mnemonic = channelPayload.getKey()+"_range_check_status";
				double min = Double.parseDouble(dataStream.get("min").toString());
				double max = Double.parseDouble(dataStream.get("max").toString());
				// Config values are parsed from their string form; a missing key or unparsable
				// value throws, and the whole window is dropped through the catch.
				double threshold = Double.parseDouble(dataStream.get("threshold").toString());
				
				List<Payload> DataPayloads = channelPayload.getValue();
				
				int dataCount = DataPayloads.size();
				int errorCount = 0;
			    int middleCount = dataCount/2;
				// Uses the middle sample's timestamp, index 2 for both 5 and 4 samples; every
				// grouped list has at least one payload, so the index is in range. Since one
				// variable is overwritten, the emitted entry carries the timestamp of whichever
				// channel the HashMap iterates last.
				timestamp=DataPayloads.get(middleCount).getTimestamp();
				for (Payload payload : DataPayloads) {
					Double val = payload.getValue();
					if (val < min || val > max)
						errorCount++;
				}
				if (errorCount > 0) {
					// 1 error in 3 samples gives 33.33. The status is "0" only when this is
					// strictly above threshold.
					double percantage = (errorCount*100.0)/dataCount;
					// For example, 2 out-of-range values among 5 give 40.0, so threshold 40 yields
					// "1" and threshold 30 yields "0".
					if (percantage > threshold)
						statePayloads.put(mnemonic, new DataPayload(timestamp, mnemonic, "0", "A", "UNITLESS", 1.0, true, true));
				}
				// Any channel not marked "0" above gets "1", so each matched channel has exactly
				// one status entry.
				if (statePayloads.isEmpty() || !statePayloads.containsKey(mnemonic))
					statePayloads.put(mnemonic, new DataPayload(timestamp, mnemonic, "1", "A", "UNITLESS", 1.0, true, true));
				
			}

			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
					timestamp, CONSTANT_KEY, statePayloads);

			// A false return means the outbox is full, and Jet calls tryProcess again with the
			// same item, recomputing the statuses.
			return this.tryEmit(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("DataAnalyzerP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			else
				_log.error("DataAnalyzerP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to process data payload. -Error:" + e.getMessage());
		}
		// Reports the item as consumed after a logged failure.
		return true;

	}

	/**
	 * Writes one comma-terminated row per call: every column is first blanked and then filled from
	 * resultPayloads by matching key, so columns with no result stay empty.
	 */
	public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) {
		if(_log.isInfoEnabled()){
			try{
				for (Map.Entry<String, String> data : outputValues.entrySet()) 
						data.setValue("");
				for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {
					if(outputValues.containsKey(resultPayload.getKey()))
						outputValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
				}
				
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> data : outputValues.entrySet()) {
					// A non-empty "yhtime" column is written as the timestamp argument formatted
					// in UTC to milliseconds instead of its payload value.
					if("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue()!=null && !data.getValue().isEmpty())
						builder.append(DateFormatUtils.formatUTC(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					else
						builder.append(data.getValue() + ",");
				}
				brw.write(builder.toString() + "\n");
				brw.flush();
			} catch (Exception e) {
				if (_log.isDebugEnabled())
					_log.error("DataAnalyzerP -writeCSV() -Message: Failed to write Operational event data into CSV. -Error: " + e.getMessage(), e);
				else
					_log.error("DataAnalyzerP -writeCSV() -Message: Failed to write Operational event data into CSV. -Error: " + e.getMessage());
			}
		}
	}

	@Override
	public void close() throws IOException {
		// Uses the same guard as writeCSV, so the writer is closed only when info logging is
		// enabled and a writer exists.
		if(_log.isInfoEnabled() && brw != null){
			brw.close();
		}
	}
	
}
