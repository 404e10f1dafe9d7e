/*
 * Turns windowed aggregation results into timestamped `DataPayload` maps for downstream stages.
 * Each input is a `JetEvent` wrapping a `WindowResult` whose result maps keys to sets of
 * `AggregatedChannel`. For each entry it takes the first channel and emits either a timestamp
 * payload for the `yhtime` channel or avg/min/max payloads, each wrapped in a `TimestampedEntry`
 * keyed `ALL` inside a `JetEvent` stamped with the window. `emittedCount` records how many entries
 * of the current item are done, so a retry after a refused emit resumes where it stopped.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;

public class MovingAverage extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;

	private JobConfiguration jobConfiguration = null;

	private transient Map<String, String> inputDataStreams;
	private transient Map<String, Map<String, Object>> inputStreamConfig;
	/**
	 * Every emitted entry uses this same key, so all channels group together downstream.
	 */
	private final String CONSTANT_KEY = "ALL";
	private final static transient Logger _log = Logger.getLogger(MovingAverage.class);
	private ScheduledExecutorService augmentDataExecutorService = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Entries already handled for the item in progress. For example, if an item has 3 entries and
	 * the second emit is refused, the count is 1 and `tryProcess` returns false. Jet resubmits the
	 * same item, entry 0 is skipped, and processing resumes at entry 1.
	 */
	private transient int emittedCount;

	public MovingAverage(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, @Nonnull String operatorName,
			Map<String, String> inputDataStreams, Map<String, Map<String, Object>> inputStreamConfig) {
		super();
		this.jobConfiguration = jobConfiguration;
		this.inputDataStreams = inputDataStreams;
		this.inputStreamConfig = inputStreamConfig;
	}

	@Override
    protected void init(Context context) throws Exception {
        super.init(context);
    }
	
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		try{
			WindowResult windowResult = (WindowResult) ((JetEvent) item).payload();
			
			HashMap<String, Set<AggregatedChannel>> windowAggregateInfo = (HashMap<String, Set<AggregatedChannel>>) windowResult.result();
			Iterator<Entry<String, Set<AggregatedChannel>>> windowAggregatePayloads = windowAggregateInfo.entrySet().iterator();
			// Built fresh on each call. Every `yhtime` emission carries all `yhtime` payloads
			// collected so far in this call.
			Map<String, DataPayload> streamingPayload = new HashMap<String, DataPayload>();
			int idx = 0;
			while(windowAggregatePayloads.hasNext()){
				Set<AggregatedChannel> aggChannelList = windowAggregatePayloads.next().getValue();
				if (idx++ < emittedCount) {
					continue;
				}
				// Only the first element of each set is used; an empty set throws, and the catch
				// below then ends the item.
				AggregatedChannel aggChannel = aggChannelList.iterator().next();
				long payloadTimeStamp = aggChannel.getWindow();
				if (aggChannel.getChannel().equals("yhtime")) {
					streamingPayload.put(aggChannel.getChannel(), new DataPayload(payloadTimeStamp, aggChannel.getChannel(), String.valueOf(aggChannel.getWindow()), "", "", 0.1, true, false));
					TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(payloadTimeStamp, CONSTANT_KEY, streamingPayload);
					// The count is not advanced on refusal, so the same entry is retried when the
					// item comes back.
					if (!tryEmit(JetEvent.jetEvent(payloadTimeStamp, targetTimeEntry))) {
						return false;
					}
				} else {
					Double min = aggChannel.getMin();
					Double max = aggChannel.getMax();
					Double avg = aggChannel.getAverage();
					// If any value fails this check against `BCConstants._LAS`, nothing is emitted
					// for the entry, but it still counts as handled below.
					if (min != BCConstants._LAS && max != BCConstants._LAS && avg != BCConstants._LAS) {
						Map<String, DataPayload> dataPayload = new HashMap<String, DataPayload>();
						// Keys are suffixed per statistic; channel "temp" gives `temp_avg`,
						// `temp_min` and `temp_max`.
						dataPayload.put(aggChannel.getChannel()+"_avg", new DataPayload(payloadTimeStamp, aggChannel.getChannel()+"_avg", String.valueOf(avg), "", "", 0.1, true, false));
						dataPayload.put(aggChannel.getChannel()+"_min", new DataPayload(payloadTimeStamp, aggChannel.getChannel()+"_min", String.valueOf(min), "", "", 0.1, true, false));
						dataPayload.put(aggChannel.getChannel()+"_max", new DataPayload(payloadTimeStamp, aggChannel.getChannel()+"_max", String.valueOf(max), "", "", 0.1, true, false));
						TimestampedEntry<String, Map<String, DataPayload>> targetPayload = new TimestampedEntry<>(payloadTimeStamp, CONSTANT_KEY, dataPayload);
						if (!tryEmit(JetEvent.jetEvent(payloadTimeStamp, targetPayload))) {
							return false;
						}
					}
				}
				// Counted only after its emit succeeded or it was skipped.
				emittedCount++;
			}
		}catch(Exception e){
			// Any exception is logged and the item is treated as finished, so its remaining
			// entries are dropped.
			_log.error("MovingAverage -tryProcess() -Message"+e.getMessage());
		}
		
		// Reset so the next item starts at index 0.
		emittedCount = 0;
		return true;
	}

	@Override
	public void close() throws IOException {

		// Releases the executor thread created with the instance.
		if (augmentDataExecutorService != null) {
			augmentDataExecutorService.shutdown();
		}
	}
}
