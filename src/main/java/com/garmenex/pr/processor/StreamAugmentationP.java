/*
 * Passes windowed input downstream while filling in streams that sent nothing. Each incoming
 * JetEvent of a WindowResult gets a one-entry placeholder list for every configured stream (the
 * values of inputDataStreams, except "yhtime") that has no key in the window. A single-thread
 * scheduler started in init flips two volatile flags every 60 s. When a full period passes with no
 * window, the background tryProcess() emits a whole placeholder window. close shuts the scheduler
 * down.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class StreamAugmentationP extends AbstractProcessor implements Closeable, Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	private JobConfiguration jobConfiguration = null;
	/**
	 * Map from key to stream name; only its values are used as window keys. Supplied through the
	 * constructor and, being transient, not serialized with the processor.
	 */
	private transient Map<String, String> inputDataStreams;
	/**
	 * Per-stream settings read once in init; each non-empty entry must hold a "freq" map with
	 * "status" and "value", or init throws.
	 */
	private transient Map<String, Map<String, Object>> inputStreamConfig;

	/** The Constant _log. */
	private static final transient Logger _log = Logger.getLogger(StreamAugmentationP.class);

	/**
	 * One scheduler thread per processor instance, created at construction and stopped in close().
	 */
	private ScheduledExecutorService augmentDataExecutorService = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Set by the timer, cleared whenever a real window is emitted. Finding it still set on the
	 * next tick means no window arrived during the whole period.
	 */
	private volatile boolean augmentData = false;
	/**
	 * Request from the timer thread for a placeholder window; cleared by the processor thread only
	 * once that window is accepted.
	 */
	private volatile boolean placeholderDue = false;

	public StreamAugmentationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig,
			@Nonnull String operatorName, String rootDir, Map<String, String> inputDataStreams,
			Map<String, Map<String, Object>> inputStreamConfig) {

		this.jobConfiguration = jobConfiguration;
		this.inputDataStreams = inputDataStreams;
		this.inputStreamConfig = inputStreamConfig;
	}

	@Override
	protected void init(Processor.Context context) throws Exception {

		Double minimunFreq = null;
		// Finds the smallest value across all enabled "freq" lists. Sorting each list in place
		// puts its minimum at index 0; for example, [5.0, 1.0] becomes [1.0, 5.0] and 1.0 is taken
		// if lower than the current minimum. An empty list throws IndexOutOfBoundsException.
		for (Map.Entry<String, Map<String, Object>> c : inputStreamConfig.entrySet()) {
			Map<String, Object> conf = c.getValue();
			if (conf != null && !conf.isEmpty()) {
				boolean frqEnable = ((Map<String, Object>) conf.get("freq")).get("status").toString()
						.equalsIgnoreCase("enable");
				if (frqEnable) {
					@SuppressWarnings("unchecked")
					List<Double> frq = (List<Double>) ((Map<String, Object>) conf.get("freq")).get("value");
					Collections.sort(frq);
					if (minimunFreq == null || (minimunFreq > frq.get(0))) {
						minimunFreq = frq.get(0);
					}
				}
			}
		}

		// The first run only arms the flag; later runs request placeholder data when no window arrived in between
		long augment = (long) 60 * 1000;
		// Timeline example: the tick at 60 s sets augmentData, and a window at 70 s clears it. The
		// tick at 120 s sets it again, and with no window by 180 s that tick sets placeholderDue.
		augmentDataExecutorService.scheduleAtFixedRate(() -> {
			if (augmentData) {
				// The processor thread emits the placeholder window in tryProcess().
				placeholderDue = true;
			} else {
				augmentData = true;
			}
		}, 60 * 1000, augment, TimeUnit.MILLISECONDS);

		super.init(context);
	}

	@Override
	public boolean tryProcess() {
		// Background-work hook that Jet calls between items. If the placeholder is refused,
		// placeholderDue stays set and the next call tries again.
		if (placeholderDue) {
			try {
				// The empty string routes to the String branch of the two-argument tryProcess,
				// which builds the placeholder window.
				if (!tryProcess(0, "")) {
					return true;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			placeholderDue = false;
		}
		return true;
	}

	@Override
	protected boolean tryProcess(int ordinal, final @Nonnull Object item) throws Exception {
		// String items only come from timer requests. The window gets the current time and bounds 0 and
		// 0.
		if (item instanceof String) {
			// Unlike the real-window path, this fills every configured stream, including "yhtime",
			// and uses window bounds 0 and 0.
			long timestamp = System.currentTimeMillis();
			Map<String, List<DataPayload>> inputDataPayload = new HashMap<String, List<DataPayload>>();
			inputDataStreams.forEach((k, v) -> {
				List<DataPayload> list = inputDataPayload.put(v, getFakePayloadList(timestamp, v));
			});
			if (!tryEmit(JetEvent.jetEvent(timestamp, new WindowResult<>(0L, 0L, inputDataPayload)))) {
				return false;
			}
		} else {
			WindowResult<Map<String, List<DataPayload>>> tumblingWindow = ((JetEvent<WindowResult<Map<String, List<DataPayload>>>>) item)
					.payload();
			Map<String, List<DataPayload>> tumblingWindowResult = tumblingWindow.result();

			Optional<Map.Entry<String, List<DataPayload>>> m = tumblingWindowResult.entrySet().stream().findFirst();
			// An empty window passes through unchanged. Otherwise the fill timestamp is taken from
			// the first payload of whichever entry the map yields first.
			if (m.isPresent()) {
				inputDataStreams.entrySet().stream().filter(e -> !tumblingWindowResult.containsKey(e.getValue()))
						.filter(e -> !"yhtime".equals(e.getValue())).forEach(e -> {
							List<DataPayload> list = tumblingWindowResult.put(e.getValue(), getFakePayloadList(
									m.get().getValue().get(0).getTs(), e.getValue()));
						});
			}
			// Re-emits the same result map, now mutated with the filled streams, under the
			// incoming event's own timestamp and window bounds.
			if (!tryEmit(JetEvent.jetEvent(((JetEvent<WindowResult<Map<String, List<DataPayload>>>>) item).timestamp(),
					new WindowResult<>(tumblingWindow.start(), tumblingWindow.end(), tumblingWindowResult)))) {
				return false;
			}
			// Clearing here means the next tick only re-arms the flag instead of requesting a
			// placeholder.
			augmentData = false;
		}
		return true;
	}
	
	/**
	 * Builds a one-element list whose value is the string "-Infinity" (String.valueOf of
	 * Double.NEGATIVE_INFINITY), with type "A" and unit "UNITLESS", marking the stream as absent
	 * for this window.
	 */
	private List<DataPayload> getFakePayloadList(long ts, String mn) {
		List<DataPayload> l = new ArrayList<>();
		l.add(new DataPayload(ts, mn, String.valueOf(Double.NEGATIVE_INFINITY),
				"A", "UNITLESS", 1.0, true,
				false));
		return l;
	}

	@Override
	public void close() throws IOException {
		if (augmentDataExecutorService != null) {
			// shutdown stops future timer runs but lets a tick already running finish.
			augmentDataExecutorService.shutdown();
		}
	}

}
