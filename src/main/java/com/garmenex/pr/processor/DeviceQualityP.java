package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.dataquality.DeviceQualityMonitor;
import com.garmenex.bc.dataquality.WellQualityMonitor;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

/**
 * The Class DeviceQualityP.
 */
public class DeviceQualityP extends AbstractProcessor implements Closeable, Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant DEVICE_STATISTICS_SMMARY. */
	private static final int DEVICE_STATISTICS_SMMARY = 7;

	/** The Constant DEVICE_ASPECTS. */
	private static final int DEVICE_ASPECTS = 4;

	/** The m device aswi summary. */
	private transient ConcurrentMap<Long, List<ConcurrentMap<String, String>>> mDeviceAswiSummary = new ConcurrentHashMap<Long, List<ConcurrentMap<String, String>>>();

	/** The m device statistics summary values. */
	private transient ConcurrentMap<String, String> mDeviceStatisticsSummaryValues = new ConcurrentHashMap<String, String>();

	/** The m device summary values. */
	private transient ConcurrentMap<String, String> mDeviceSummaryValues = new ConcurrentHashMap<String, String>();

	/** The m device statistics summary. */
	private transient ConcurrentMap<Long, List<ConcurrentMap<String, String>>> mDeviceStatisticsSummary = new ConcurrentHashMap<Long, List<ConcurrentMap<String, String>>>();

	/** The m device aspect summary values. */
	private transient ConcurrentMap<String, String> mDeviceAspectSummaryValues = new ConcurrentHashMap<String, String>();

	/** The m device aspect summary. */
	private transient ConcurrentMap<Long, List<ConcurrentMap<String, String>>> mDeviceAspectSummary = new ConcurrentHashMap<Long, List<ConcurrentMap<String, String>>>();

	/** The job configuration. */
	private JobConfiguration jobConfiguration = null;

	/** The aspect post fix map. */
	private transient Map<String, String> aspectPostFixMap = null;

	/** Records built from the current item that the outbox has not taken yet. */
	private transient List<Object> pending = new ArrayList<Object>();

	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(DeviceQualityP.class);

	/**
	 * Instantiates a new device quality P.
	 *
	 * @param jobConfiguration the job configuration
	 * @param operatorConfig the operator config
	 * @param operatorName the operator name
	 * @param rootDir the root dir
	 * @param inputDataStreams the input data streams
	 * @param channels the channels
	 * @param aspectPostFixMap the aspect post fix map
	 */
	public DeviceQualityP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig,
			@Nonnull String operatorName, String rootDir, Map<String, String> inputDataStreams,
			Map<String, Map<String, Object>> channels, Map<String, String> aspectPostFixMap) {
		// Only the job configuration is kept; it supplies the job name for error logs. The other
		// arguments are not stored.
		this.jobConfiguration = jobConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.hazelcast.jet.core.AbstractProcessor#tryProcess(int, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// Records are queued and sent in order. While the outbox refuses one, the item is offered
		// again and only the rest of the queue is sent, so the item is not processed twice.
		if (!pending.isEmpty()) {
			return emitPending();
		}
		try {
			// Every item must be a JetEvent wrapping a TimestampedEntry, and the entry key selects
			// the handling. Any other shape throws, is logged, and the item is dropped.
			if (((TimestampedEntry<String, Object>) ((JetEvent<?>) item).payload()).getKey()
					.equals("wellQualityMonitor")) {
				TimestampedEntry<String, WellQualityMonitor> payloads = (TimestampedEntry<String, WellQualityMonitor>) (((JetEvent<?>) item)
						.payload());
				// Well-quality events pass through unchanged, re-wrapped with the entry's own
				// timestamp.
				pending.add(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
			} else if (((TimestampedEntry<String, Object>) ((JetEvent<?>) item).payload()).getKey()
					.equals("deviceQualityMonitor")) {
				_log.debug("DeviceQualityP -tryProcess() Device Event");
				
				TimestampedEntry<String, Map<String, DeviceQualityMonitor>> payloads = (TimestampedEntry<String, Map<String, DeviceQualityMonitor>>) (((JetEvent<?>) item)
						.payload());
				// Device events are forwarded before their summaries are merged. Downstream
				// receives the raw monitors first and then the per-name payloads built below.
				pending.add(JetEvent.jetEvent(payloads.getTimestamp(), payloads));

				Map<String, DeviceQualityMonitor> devicesMonitor = payloads.getValue();
				Map<String, DataPayload> statePayloads = new HashMap<>();
				long ts = 0;
				int deviceCount = 0;
				double deviceAswiSum = 0;

				ConcurrentMap<Long, ConcurrentMap<String, String>> deviceSummary = null;
				ConcurrentMap<Long, ConcurrentMap<String, String>> deviceAspectSummary = null;
				ConcurrentMap<Long, ConcurrentMap<String, String>> deviceStatisticsSummary = null;

				// The m... buffers are instance fields, so partial sets survive across calls. One
				// time bucket can therefore be completed by several events.
				for (Map.Entry<String, DeviceQualityMonitor> devices : devicesMonitor.entrySet()) {
					deviceSummary = devices.getValue().aswiSummary;
					for (Map.Entry<Long, ConcurrentMap<String, String>> etry : deviceSummary.entrySet()) {
						long time = etry.getKey();
						for (Map.Entry<String, String> etry1 : etry.getValue().entrySet()) {
							mDeviceSummaryValues.put(etry1.getKey(), etry1.getValue());
						}

						// A buffer is moved into its per-time map only when it holds one value per
						// device, and a fresh buffer then starts the next set. With 3 devices,
						// that means 3 ASWI values, 3 × 4 = 12 aspect values and 3 × 7 = 21
						// statistics values.
						if (mDeviceSummaryValues.size() == devicesMonitor.size()) {
							mDeviceAswiSummary.put(time, new ArrayList<ConcurrentMap<String, String>>());
							mDeviceAswiSummary.get(time).add(mDeviceSummaryValues);
							mDeviceSummaryValues = new ConcurrentHashMap<String, String>();
						}
					}

					deviceAspectSummary = devices.getValue().aspectSummary;
					for (Map.Entry<Long, ConcurrentMap<String, String>> etry : deviceAspectSummary.entrySet()) {
						long time = etry.getKey();
						for (Map.Entry<String, String> etry1 : etry.getValue().entrySet()) {
							mDeviceAspectSummaryValues.put(etry1.getKey(), etry1.getValue());
						}

						if (mDeviceAspectSummaryValues.size() == devicesMonitor.size() * DEVICE_ASPECTS) {
							mDeviceAspectSummary.put(time, new ArrayList<ConcurrentMap<String, String>>());
							mDeviceAspectSummary.get(time).add(mDeviceAspectSummaryValues);
							mDeviceAspectSummaryValues = new ConcurrentHashMap<String, String>();
						}
					}

					deviceStatisticsSummary = devices.getValue().statisticsSummary;
					for (Map.Entry<Long, ConcurrentMap<String, String>> etry : deviceStatisticsSummary.entrySet()) {
						long time = etry.getKey();
						for (Map.Entry<String, String> etry1 : etry.getValue().entrySet()) {
							mDeviceStatisticsSummaryValues.put(etry1.getKey(), etry1.getValue());
						}

						if (mDeviceStatisticsSummaryValues.size() == devicesMonitor.size()
								* DEVICE_STATISTICS_SMMARY) {
							mDeviceStatisticsSummary.put(time, new ArrayList<ConcurrentMap<String, String>>());
							mDeviceStatisticsSummary.get(time).add(mDeviceStatisticsSummaryValues);
							mDeviceStatisticsSummaryValues = new ConcurrentHashMap<String, String>();
						}
					}

				}

				for (Map.Entry<Long, List<ConcurrentMap<String, String>>> etry : mDeviceAspectSummary.entrySet()) {
					String nm = "";
					List<ConcurrentMap<String, String>> values = etry.getValue();
					// ts comes from the first bucket seen while no ASWI value has been counted.
					// deviceCount grows only in the ASWI loop below.
					if (deviceCount == 0) {
						ts = etry.getKey();
					}

					for (ConcurrentMap<String, String> device : values) {
						for (Map.Entry<String, String> deviceMap : device.entrySet()) {
							nm = deviceMap.getKey();
							String value = deviceMap.getValue();

							// Aspect, statistics and ASWI values share statePayloads keyed by
							// name. A later value for the same name replaces an earlier one.
							statePayloads.put(nm, new DataPayload(payloads.getTimestamp(), nm, String.valueOf(value),
									"A", "UNITLESS", 1.0, true, false));
						}
					}

					// Removing from a ConcurrentHashMap while iterating it does not throw, because
					// its iterator is weakly consistent.
					mDeviceAspectSummary.remove(ts);
				}

				for (Map.Entry<Long, List<ConcurrentMap<String, String>>> etry : mDeviceStatisticsSummary.entrySet()) {
					String nm = "";
					List<ConcurrentMap<String, String>> values = etry.getValue();
					if (deviceCount == 0) {
						ts = etry.getKey();
					}

					for (ConcurrentMap<String, String> device : values) {
						for (Map.Entry<String, String> deviceMap : device.entrySet()) {
							nm = deviceMap.getKey();
							String value = deviceMap.getValue();

							statePayloads.put(nm, new DataPayload(payloads.getTimestamp(), nm, String.valueOf(value),
									"A", "UNITLESS", 1.0, true, false));
						}
					}

					mDeviceStatisticsSummary.remove(ts);
				}

				for (Map.Entry<Long, List<ConcurrentMap<String, String>>> etry : mDeviceAswiSummary.entrySet()) {
					List<ConcurrentMap<String, String>> values = etry.getValue();
					// Each ASWI bucket is keyed and removed under its own time.
					ts = etry.getKey();

					for (ConcurrentMap<String, String> device : values) {
						for (Map.Entry<String, String> deviceMap : device.entrySet()) {
							String nm = deviceMap.getKey();
							String value = deviceMap.getValue();
							deviceCount++;
							// Each ASWI value must parse as a double. Otherwise a
							// NumberFormatException ends processing of this event in the catch
							// below.
							deviceAswiSum += Double.valueOf(value);

							statePayloads.put(nm, new DataPayload(payloads.getTimestamp(), nm, String.valueOf(value),
									"A", "UNITLESS", 1.0, true, false));
							// ASWI keys must be device names present in devicesMonitor; otherwise
							// get returns null and the event stops with a NullPointerException.
							// The processed time is removed from all three summaries of that
							// monitor.
							devicesMonitor.get(nm).aswiSummary.remove(ts);
							devicesMonitor.get(nm).aspectSummary.remove(ts);
							devicesMonitor.get(nm).statisticsSummary.remove(ts);
						}

						_log.debug("DeviceQualityP -tryProcess() Device Try validate statePayload");
						// statePayloads is assigned once and never null, so this only skips
						// emitting when nothing was collected. The emission uses the bucket time
						// as key and occurs once per device map in the bucket, each time carrying
						// everything collected so far.
						if (statePayloads != null && !statePayloads.isEmpty()) {
							TimestampedEntry<String, Map<String, DataPayload>> targetPayload = new TimestampedEntry<String, Map<String, DataPayload>>(
									payloads.getTimestamp(), String.valueOf(ts), new HashMap<>(statePayloads));
							pending.add(JetEvent.jetEvent(targetPayload.getTimestamp(), targetPayload));
	
							if (_log.isDebugEnabled()) {
								_log.debug("DeviceQualityP -tryProcess() Device After TryEmmit" + targetPayload);
							}
						}
					}

					mDeviceAswiSummary.remove(ts);
				}
				// Aspect and statistics values that complete while no ASWI bucket does go out on
				// their own, keyed by their bucket time, since the loops above took them out of
				// the buffers.
				if (deviceCount == 0 && !statePayloads.isEmpty()) {
					pending.add(JetEvent.jetEvent(payloads.getTimestamp(), new TimestampedEntry<String, Map<String, DataPayload>>(
							payloads.getTimestamp(), String.valueOf(ts), new HashMap<>(statePayloads))));
				}
			} else {
				// input Data Stream will flow through
				TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) (((JetEvent<?>) item)
						.payload());
				// Any other key is ordinary stream data and passes through unchanged.
				pending.add(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("DeviceQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
						+ " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			} else {
				_log.error("DeviceQualityP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
						+ " -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}
		// A failed item is consumed rather than offered again; the records built before the
		// failure are still sent.
		return emitPending();
	}

	/**
	 * Sends the queued records in order; false while the outbox refuses one.
	 */
	private boolean emitPending() {
		while (!pending.isEmpty()) {
			if (!tryEmit(pending.get(0))) {
				return false;
			}
			pending.remove(0);
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.io.Closeable#close()
	 */
	@Override
	public void close() throws IOException {
	}

}
