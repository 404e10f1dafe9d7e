/*
 * Regroups windowed per-channel samples into 16-sample batches per channel for a Jet job. init
 * builds one EmitQueue per value of the constructor's stream map, and each queue's listener parks
 * its full batch in mapChPowerTwoData. tryProcess feeds samples into the queues, then copies that
 * map into one event and clears it. An event the outbox refuses waits in pendingEvent and is
 * retried on the next call before any new collection, so init must run before tryProcess.
 */
package com.garmenex.pr.signalprocessing;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class FFTCollectOperationP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private final String CONSTANT_KEY = "FFTCollect";

	/**
	 * Flushes like the package-level EmitQueue, but its BiConsumer listener is also handed
	 * sourceChannel, so it learns which channel filled, and it returns nothing.
	 */
	class EmitQueue<E> extends LinkedList<E> {
		private static final long serialVersionUID = 1L;
		private int limit;
		private String sourceChannel;
		private BiConsumer<String, List<E>> queueListener;

		public EmitQueue(int emitSize, String sourceChannel, BiConsumer<String, List<E>> listener) {
			this.limit = emitSize;
			this.queueListener = listener;
			this.sourceChannel = sourceChannel;
		}

		@Override
		public boolean add(E o) {
			boolean added = super.add(o);
			if (size() > limit - 1) {
				List<E> dataSet = new ArrayList<>();
				while (size() > 0) {
					dataSet.add(super.remove());
				}
				queueListener.accept(sourceChannel, dataSet);
			}
			return added;
		}
	}

	// <SignalChannel,QueueInstance>
	private Map<String, EmitQueue<Entry<Long, Double>>> mapChVQueue = new HashMap<>();

	// <SignalChannel, FFTCollectionObject>
	private Map<String, List<Entry<Long, Double>>> mapChPowerTwoData = new HashMap<>();

	private JobConfiguration jobConfiguration = null;
	private Map<String, Object> operatorConfig = null;
	private String rootDir = null;
	private String operatorName = null;
	/**
	 * Keys are the values of the constructor's inputDataStreams and values its keys; only these
	 * keys get a queue.
	 */
	private Map<String, String> inputDataStreamsInvert=null;
	/**
	 * Transient, so a deserialized instance starts with no pending batch.
	 */
	private transient Object pendingEvent = null;

	private static final Logger _log = Logger.getLogger(FFTCollectOperationP.class);

	public FFTCollectOperationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig,
			@Nonnull String operatorName, String rootDir,Map<String,String> inputDataStreams) {
		this.jobConfiguration = jobConfiguration;
		this.operatorConfig = operatorConfig;
		this.rootDir = rootDir;
		this.operatorName = operatorName;
		// Collectors.toMap throws IllegalStateException if two entries share a value, so stream
		// values must be distinct.
		this.inputDataStreamsInvert=inputDataStreams.entrySet().stream().collect( Collectors.toMap(Entry::getValue, Entry::getKey));
	}

	@Override
	protected void init(@Nonnull Processor.Context context) throws Exception {
		super.init(context);
		inputDataStreamsInvert.forEach((x, y) -> {
			BiConsumer<String, List<Entry<Long, Double>>> dataListener = (source, dataEntery) -> {
				try {
					// A second full batch for a channel before the next emit replaces the first.
					// For example, 40 samples of one channel in one item fill the queue at 16 and
					// at 32, keep samples 17 to 32, and leave 8 queued.
					mapChPowerTwoData.put(source, dataEntery);
				} catch (Exception ex) {
				}
			};
			// A limit of 16 is a power of two, so FFTOperationP's transform uses every sample of a
			// batch.
			mapChVQueue.put(x, new EmitQueue<Entry<Long, Double>>(16, x, dataListener));
		});

	}

	/**
	 * Items arrive as JetEvent<WindowResult<Map<channel, List<DataPayload>>>>. Every sample of a
	 * queued channel (yhtime excepted) goes into its queue as (timestamp, value). When at least one
	 * queue has filled up during this item, the latest batch of each such channel is emitted as one
	 * TimestampedEntry keyed "FFTCollect", holding channel to its 16 samples in arrival order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		if (pendingEvent == null) {
			try {
				JetEvent<?> event = (JetEvent<?>) item;
				Map<String, List<DataPayload>> windowPayloads = ((WindowResult<Map<String, List<DataPayload>>>) event.payload()).result();
				for (Entry<String, List<DataPayload>> channelPayloads : windowPayloads.entrySet()) {
					// The queue lookup matches the channel name exactly, while the yhtime check
					// ignores letter case.
					EmitQueue<Entry<Long, Double>> queue = mapChVQueue.get(channelPayloads.getKey());
					if (queue == null || "yhtime".equalsIgnoreCase(channelPayloads.getKey()))
						continue;
					for (DataPayload payload : channelPayloads.getValue()) {
						queue.add(new AbstractMap.SimpleImmutableEntry<Long, Double>(payload.getTs(), payload.getValue()));
					}
				}
				// Empty means no queue reached 16 during this item, so nothing is emitted and the
				// item counts as processed.
				if (!mapChPowerTwoData.isEmpty()) {
					// A copy is emitted because the next line clears the live map, which would
					// otherwise empty the batch downstream. The event carries the incoming window
					// event's timestamp, not any sample's.
					TimestampedEntry<String, Map<String, List<Entry<Long, Double>>>> targetEntry = new TimestampedEntry<String, Map<String, List<Entry<Long, Double>>>>(
							event.timestamp(), CONSTANT_KEY, new HashMap<String, List<Entry<Long, Double>>>(mapChPowerTwoData));
					mapChPowerTwoData.clear();
					pendingEvent = JetEvent.jetEvent(targetEntry.getTimestamp(), targetEntry);
				}
			} catch (Exception e) {
				// On an exception the item is dropped, yet samples already added stay queued, and
				// any batch already parked goes out with a later item. The stack trace is logged
				// only when debug logging is on.
				if (_log.isDebugEnabled())
					_log.error("FFTCollectOperationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
				else
					_log.error("FFTCollectOperationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}
		// A batch the outbox refused is offered again with the same item, without collecting it twice.
		if (pendingEvent != null) {
			// Returning false makes Jet offer the same item again, and on that call only this
			// retry runs.
			if (!tryEmit(pendingEvent))
				return false;
			pendingEvent = null;
		}
		return true;
	}

	
	@Override
	public void close() throws IOException {
		
	}
}
