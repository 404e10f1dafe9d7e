package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.dataquality.WellQualityMonitor;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

/**
 * The Class WellQualityP. Third stage of the data quality chain, after ChannelQualityP and
 * DeviceQualityP.
 */
public class WellQualityP extends AbstractProcessor implements Closeable, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The job configuration. */
	private JobConfiguration jobConfiguration = null;

	/** Entry the outbox refused, offered again before the next item is read. */
	private transient Object pendingEvent = null;

	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(WellQualityP.class);

	/**
	 * Instantiates a new well quality P.
	 *
	 * @param jobConfiguration the job configuration
	 * @param operatorConfig the operator config
	 * @param operatorName the operator name
	 * @param rootDir the root dir
	 * @param inputDataStreams the input data streams
	 * @param channels the channels
	 * @param aspectPostFixMap the aspect post fix map
	 */
	public WellQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig,
			@Nonnull String operatorName, String rootDir, Map<String, String> inputDataStreams,
			Map<String, Map<String, Object>> channels, Map<String, String> aspectPostFixMap) {
		// As in DeviceQualityP, only the job configuration is kept; the well monitor itself is
		// created and fed by ChannelQualityP and arrives here inside the items.
		this.jobConfiguration = jobConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.hazelcast.jet.core.AbstractProcessor#tryProcess(int, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		if (pendingEvent == null) {
			try {
				TimestampedEntry<String, Object> payloads = (TimestampedEntry<String, Object>) ((JetEvent<?>) item).payload();
				if (payloads.getKey().equals("wellQualityMonitor")) {
					// The well ASWI window the monitor closed last is turned into one payload map,
					// stamped with the entry's timestamp and keyed by the window time, as
					// DeviceQualityP does for devices. Buckets are removed once read, so a window
					// is sent once although the monitor arrives with every monitored payload.
					WellQualityMonitor wellQualityMonitor = (WellQualityMonitor) payloads.getValue();
					Map<String, DataPayload> statePayloads = new HashMap<>();
					long ts = collectSummary(wellQualityMonitor.aspectSummary, payloads.getTimestamp(), statePayloads, 0);
					ts = collectSummary(wellQualityMonitor.statisticsSummary, payloads.getTimestamp(), statePayloads, ts);
					ts = collectSummary(wellQualityMonitor.aswiSummary, payloads.getTimestamp(), statePayloads, ts);

					if (!statePayloads.isEmpty()) {
						TimestampedEntry<String, Map<String, DataPayload>> targetPayload = new TimestampedEntry<String, Map<String, DataPayload>>(
								payloads.getTimestamp(), String.valueOf(ts), statePayloads);
						pendingEvent = JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload);
						if (_log.isDebugEnabled()) {
							_log.debug("WellQualityP -tryProcess() Well payload " + targetPayload);
						}
					}
				} else if (payloads.getKey().equals("deviceQualityMonitor")) {
					// DeviceQualityP has already turned the device monitors into payloads; the
					// monitor map itself must not reach the sink.
					_log.debug("WellQualityP -tryProcess() Device Event dropped");
				} else {
					// Stream data and the channel and device payload maps pass through unchanged.
					pendingEvent = JetEvent.jetEvent(payloads.getTimestamp(), payloads);
				}
			} catch (Exception e) {
				if (_log.isDebugEnabled()) {
					_log.error("WellQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
				} else {
					_log.error("WellQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to process data payload. -Error:" + e.getMessage());
				}
			}
		}
		if (pendingEvent != null) {
			if (!tryEmit(pendingEvent)) {
				return false;
			}
			pendingEvent = null;
		}
		return true;
	}

	/**
	 * Moves every name and value of the summary into statePayloads and removes the buckets read.
	 * Returns the last bucket time seen, or lastTs when the summary is empty.
	 */
	private long collectSummary(ConcurrentMap<Long, ConcurrentMap<String, String>> summary, long entryTs,
			Map<String, DataPayload> statePayloads, long lastTs) {
		long ts = lastTs;
		for (Map.Entry<Long, ConcurrentMap<String, String>> etry : summary.entrySet()) {
			ts = etry.getKey();
			for (Map.Entry<String, String> wellMap : etry.getValue().entrySet()) {
				String nm = wellMap.getKey();
				statePayloads.put(nm, new DataPayload(entryTs, nm, String.valueOf(wellMap.getValue()), "A", "UNITLESS", 1.0, true, false));
			}
			// Removes the bucket only if the monitor has not replaced it meanwhile.
			summary.remove(etry.getKey(), etry.getValue());
		}
		return ts;
	}

	/* (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException {
	}

}
