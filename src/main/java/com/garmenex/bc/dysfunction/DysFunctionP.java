/*
 * Jet processor that turns windowed channel aggregates into dysfunction readings. tryProcess takes
 * each window result and keeps a running minimum and maximum per channel across windows. It
 * computes a value from those and the window average, and queues one timestamped entry per channel
 * under a shared key; emitPending then drains that queue to the outbox in order. When info logging
 * is enabled, init opens a CSV file in append mode with a sorted header, writeCSV adds one row per
 * window, and close closes the file.
 */
package com.garmenex.bc.dysfunction;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class DysFunctionP extends AbstractProcessor implements Closeable, Serializable {

	/**
	 *  Class for calculating the dysfunction.
	 *  
	 */
	private static final long serialVersionUID = 1L;
	private String operatorName;
	private String outputPath;
	
	/**
	 * Sorted column names, each channel with a _dysfunction suffix except yhtime; init writes them
	 * as the header and writeCSV walks the same map, so each row's values line up with the header
	 * columns.
	 */
	private TreeMap<String, String> logValues = new TreeMap<String, String>();
	private BufferedWriter brw = null;
	/**
	 * Per-channel extremes under the keys "min" and "max", kept for the life of the processor, so
	 * a dysfunction value uses the widest range seen so far, not just the current window's.
	 */
	private Map<String, Map<String, Double>> channelMinMaxInformation = new HashMap<String, Map<String, Double>>();
	
	//Constant key shared by all emitted entries
	private final String CONSTANT_KEY = "ALL";
	/**
	 * Only the values are read here: the distinct channel names become the CSV columns.
	 */
	private Map<String, String> inputChannels = new HashMap<String, String>();
	private JobConfiguration jobConfiguration = null;
	/**
	 * Entries built from the current item that the outbox has not yet taken; the head is removed
	 * only after it is accepted.
	 */
	private transient List<Object> pending = new ArrayList<Object>();
	
	//////////////////////////////////////////////////////////////////
	//  LOGGER
    ///////////////////////////////////////////////////////////////////
	private static final Logger _log = Logger.getLogger(DysFunctionP.class);
	
	/**
	 * Constructor
	 * @param operatorName
	 * @param output
	 * @param inputChannels
	 * @param jobConfiguration
	 */
	public DysFunctionP(String operatorName, String output, Map<String, String> inputChannels, JobConfiguration jobConfiguration) {

		this.operatorName = operatorName;
		this.outputPath = output;
		this.inputChannels = inputChannels;
		this.jobConfiguration = jobConfiguration;
	}

	/**
	 *  Create the write for CSV file.
	 */
	@Override
	protected void init(Processor.Context context) throws Exception {
		
		_log.info("Initilize DysFunctionP processor.");
		
		// The writer is created only under info logging; writeCSV and close check the same flag
		// before touching brw.
		if (_log.isInfoEnabled()) {

			// create header while activating the first time.
			Set<String> channels = new HashSet<String>(inputChannels.values());
			for (String channel : channels) {
				if (!channel.equals("yhtime")) {
					logValues.put(channel + "_dysfunction", "");
				} else {
					logValues.put(channel, "");
				}
			}
			StringBuilder builder = new StringBuilder();
			// Every column name is followed by a comma, the last one included, matching the
			// trailing comma writeCSV puts on each row.
			for (Map.Entry<String, String> channel : logValues.entrySet()) {
				builder.append(channel.getKey() + ",");
			}

			// With asset id "A1" and operator "op" the file becomes op_A1_dysfunction.csv; an
			// empty id gives op_dysfunction.csv.
			String fileName = jobConfiguration.getJobInfo().getAssetId();

			if (!fileName.isEmpty()) {
				fileName = fileName + "_";
			}
			fileName = fileName + "dysfunction.csv";

			// creating the output files
			File outputFile = new File(outputPath + File.separator + operatorName + "_" + fileName);
			// Append mode keeps rows written by an earlier run of the processor.
			brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile, true)));
			
			//log header only if the file is empty.
			if (outputFile.length() <= 0) {
				// The stream above has already created the file, so a new file reports length 0
				// and gets the header, while a reopened one does not.
				brw.write(builder.toString() + "\n");
			}
			brw.flush();
		}
	}
		
	/**
	 * Function for calculating the dysfunction
	 */
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// Entries are queued and sent in order. While the outbox refuses one, the item is offered
		// again and only the rest of the queue is sent, so the item is not processed twice.
		if (!pending.isEmpty()) {
			return emitPending();
		}

		// get the window result
		WindowResult windowResult = (WindowResult) ((JetEvent<?>) item).payload();
		
		// aggregated channels of the window
		HashMap<String,Set<AggregatedChannel>> windowAggregateInfo = (HashMap<String,Set<AggregatedChannel>>) windowResult.result();
		Iterator<Map.Entry<String, Set<AggregatedChannel>>> windowAggregatePayloads = windowAggregateInfo.entrySet().iterator();
		long payloadTimeStamp = 0l;
		Map<String, DataPayload> streamingPayload = new HashMap<String, DataPayload>();
		
		//Loop all the aggregated values.
		while(windowAggregatePayloads.hasNext()) {
			
			HashSet<AggregatedChannel> aggChannelList = (HashSet<AggregatedChannel>) windowAggregatePayloads.next().getValue();
			// Only one element of each set is read; if a set holds several, which one is read
			// depends on HashSet order.
			AggregatedChannel aggChannel = aggChannelList.iterator().next();
			// Overwritten on each pass, so the CSV row gets the window of the last entry iterated.
			payloadTimeStamp = aggChannel.getWindow();
			
			// The yhtime channel carries no measurement: its payload holds the window time as text
			// with quality 0.1, and it skips the min/max tracking.
			if (aggChannel.getChannel().equals("yhtime")) {
				streamingPayload.put(aggChannel.getChannel(), new DataPayload(aggChannel.getWindow(), aggChannel.getChannel(),
						String.valueOf(aggChannel.getWindow()), "", "", 0.1, true, false));
				
				// Each queued entry copies streamingPayload as it stands, so later entries also
				// carry the readings added before them, in HashMap iteration order.
				TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
						aggChannel.getWindow(), CONSTANT_KEY, new HashMap<String, DataPayload>(streamingPayload));
				
				pending.add(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));	
				
				continue;
			}
			
			//ignore the records with no data
			Double min = aggChannel.getMin();
			Double max = aggChannel.getMax();
			
			if (min == BCConstants._LAS || max == BCConstants._LAS) {
				continue;
			}
			
			// The first sighting of a channel seeds its range from this window.
			if (!channelMinMaxInformation.containsKey(aggChannel.getChannel())) {
				
				HashMap<String, Double> minMax = new HashMap<String, Double>();
				minMax.put("min", aggChannel.getMin());
				minMax.put("max", aggChannel.getMax());
				channelMinMaxInformation.put(aggChannel.getChannel(), minMax);

			} else {
				
				Map<String, Double> minMax = channelMinMaxInformation.get(aggChannel.getChannel());
				Double prevMin = minMax.get("min");
				Double prevMax = minMax.get("max");
				
				// The stored range is widened when this window goes beyond it; otherwise the
				// stored bound replaces the window's. Example: stored 2..8 and window 3..9 give
				// min 2 and max 9, and 9 is stored.
				if (prevMin > min) {
					
					prevMin = min;
					minMax.put("min", min);
					channelMinMaxInformation.put(aggChannel.getChannel(), minMax);
				}
				else {
					min = prevMin;
				}

				if (prevMax < max) {
					
					prevMax = max;
					minMax.put("max", max);
					channelMinMaxInformation.put(aggChannel.getChannel(), minMax);
				}else {
					max = prevMax;	
				}
			}
			
			//checking the values null or not.
			if (min != null && max != null) {
				
				// Computed as max minus (min / 2 times average); with min 2, max 9 and average 4
				// this is 9 - 1 * 4 = 5.
				double dysfun = max - (min / 2.0) * aggChannel.getAverage();
				streamingPayload.put(aggChannel.getChannel() + "_dysfunction", new DataPayload(aggChannel.getWindow(),
						aggChannel.getChannel() + "_dysfunction", String.valueOf(dysfun), "A", "UNITLESS", 1.0, true, true));

				// emit the emit map if the reading is not null;
				TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
						aggChannel.getWindow(), CONSTANT_KEY, new HashMap<String, DataPayload>(streamingPayload));
				
				pending.add(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
			}
		}
		
		// Skipped when every channel was dropped for lack of data and no yhtime arrived.
		if(!streamingPayload.isEmpty()) {
			writeCSV(payloadTimeStamp, streamingPayload);
		}
		
		// Returns false while the outbox is full; the remaining entries go out when the item is
		// offered again.
		return emitPending();
	}

	/**
	 * Sends the queued entries in order; false while the outbox refuses one.
	 */
	private boolean emitPending() {
		while (!pending.isEmpty()) {
			// Peeking before removing keeps a refused entry at the head, so order holds across
			// retries.
			if (!tryEmit(pending.get(0))) {
				return false;
			}
			pending.remove(0);
		}
		return true;
	}

	/**
	 * Close the log file while close the job execution.
	 */
	@Override
	public void close() throws IOException {

		if (_log.isInfoEnabled()) {
			// Uses the same condition under which init opened brw.
			brw.close();	
		}
	}

	/**
	 * Write into CSV file.
	 * 
	 * @param timestamp
	 * @param resultPayloads
	 */
	public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) {

		if (_log.isInfoEnabled()) {
			try {
				
				// reset the value reading
				for (Map.Entry<String, String> data : logValues.entrySet()) {
					data.setValue("");
				}
		
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> data : logValues.entrySet()) {
					if ("yhtime".equalsIgnoreCase(data.getKey())) {
						// The yhtime column is printed as a UTC date with milliseconds, taken from
						// that payload's time; other columns print the payload value, or nothing
						// when the channel is absent from this window.
						builder.append(DateFormatUtils.formatUTC(resultPayloads.get(data.getKey()).getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					} else {
						String value = resultPayloads.get(data.getKey()) != null ? resultPayloads.get(data.getKey()).getVal() : "";
						builder.append(value + ",");
					}
				}
				brw.write(builder.toString() + "\n");
	
				brw.flush();
				
			} catch (Exception e) {
				
				// A failed write is logged and the row is dropped so processing continues; the
				// stack trace is added only under debug logging.
				if(_log.isDebugEnabled()) {
					_log.error("-JobName: " + jobConfiguration.getJobInfo().getJobName() + " There is some problem while log dysfunction into csv file : " + e.getMessage(), e);
				}else {
					_log.error("-JobName: " + jobConfiguration.getJobInfo().getJobName() + " There is some problem while log dysfunction into csv file : " + e.getMessage());
				}
				
			}
		}
	}	
}
