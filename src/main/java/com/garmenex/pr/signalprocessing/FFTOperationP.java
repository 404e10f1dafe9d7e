/*
 * Turns each collected batch of channel samples into FFT magnitudes and republishes them per
 * timestamp. tryProcess reads the channel map from the incoming event and runs applyFFT on each
 * configured channel's values. It gathers the resulting DataPayloads in a TreeMap keyed by sample
 * timestamp, and that map becomes a list of events held in a traverser. The traverser survives
 * refused emits, so a retried item is not transformed again.
 */
package com.garmenex.pr.signalprocessing;

import com.hazelcast.jet.Traverser;
import com.hazelcast.jet.Traversers;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FFTOperationP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private final String CONSTANT_KEY = "ALL";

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

	private Map<String, EmitQueue<Entry<Long, Double>>> mapChVQueue = new HashMap<>();
	private Map<String, List<Entry<Long, Double[]>>> mapChVfftResult = new HashMap<>();

	private JobConfiguration jobConfiguration = null;
	private Map<String, Object> operatorConfig = null;
	private String rootDir = null;
	private String operatorName = null;
	/**
	 * Keys are the values of the constructor's inputDataStreams; a channel is transformed only if
	 * its name is one of them.
	 */
	private Map<String, String> inputDataStreamsInvert = null;
	/**
	 * Transient and null between items; it is set only while a built list of events has not all
	 * been emitted.
	 */
	private transient Traverser<Object> pendingEvents = null;

	private static final Logger _log = Logger.getLogger(FFTOperationP.class);

	public FFTOperationP(JobConfiguration jobConfiguration, Map<String, Object> operatorConfig,
			@Nonnull String operatorName, String rootDir, Map<String, String> inputDataStreams) {
		this.jobConfiguration = jobConfiguration;
		this.operatorConfig = operatorConfig;
		this.rootDir = rootDir;
		this.operatorName = operatorName;
		// toMap throws IllegalStateException if two streams share a value.
		this.inputDataStreamsInvert = inputDataStreams.entrySet().stream()
				.collect(Collectors.toMap(Entry::getValue, Entry::getKey));
	}

	@Override
	protected void init(@Nonnull Processor.Context context) throws Exception {
		super.init(context);

	}

	/**
	 * Items arrive from FFTCollectOperationP as JetEvent<TimestampedEntry<"FFTCollect", Map<channel,
	 * List<(timestamp, value)>>>>. Each configured channel's batch goes through applyFFT, and the
	 * i-th magnitude is published as "<channel>_FFT" at the i-th sample's timestamp. One
	 * TimestampedEntry keyed "ALL" is emitted per timestamp, holding every channel's magnitude for
	 * it, in time order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// A non-null traverser means this call repeats a refused item, so the transform is
		// skipped.
		if (pendingEvents == null) {
			// Built before the try, so whatever was filled before an exception is still emitted; a
			// failure partway through an item gives a partial set of channels.
			TreeMap<Long, Map<String, DataPayload>> fftPayloads = new TreeMap<Long, Map<String, DataPayload>>();
			try {
				TimestampedEntry<String, Map<String, List<Entry<Long, Double>>>> collected = (TimestampedEntry<String, Map<String, List<Entry<Long, Double>>>>) ((JetEvent<?>) item)
						.payload();
				for (Entry<String, List<Entry<Long, Double>>> channelData : collected.getValue().entrySet()) {
					if (!inputDataStreamsInvert.containsKey(channelData.getKey()))
						continue;
					List<Entry<Long, Double>> samples = channelData.getValue();
					// Only the values are transformed; the timestamps are read back by index
					// below.
					double[] input = new double[samples.size()];
					for (int i = 0; i < input.length; i++) {
						input[i] = samples.get(i).getValue();
					}
					double[] magnitudes = applyFFT(input);
					String outputName = channelData.getKey() + YhChannelConfig.postfix_FFT;
					// The loop runs over the magnitudes, not the samples, so a batch of 20 samples
					// gives 16 payloads and samples 17 to 20 get none.
					for (int i = 0; i < magnitudes.length; i++) {
						long ts = samples.get(i).getKey();
						// If two samples of one channel share a timestamp, the later bin's payload
						// replaces the earlier one in that timestamp's map.
						if (!fftPayloads.containsKey(ts))
							fftPayloads.put(ts, new HashMap<String, DataPayload>());
						// The magnitude is stored as its decimal string form.
						fftPayloads.get(ts).put(outputName, new DataPayload(ts, outputName, String.valueOf(magnitudes[i]), "A", "UNITLESS", 1.0, true, false));
					}
				}
			} catch (Exception e) {
				// After an exception, the method still moves on to emission with whatever
				// fftPayloads holds. The stack trace is logged only with debug logging on.
				if (_log.isDebugEnabled())
					_log.error("FFTOperationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
				else
					_log.error("FFTOperationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
			List<Object> events = new ArrayList<Object>();
			for (Entry<Long, Map<String, DataPayload>> tsPayloads : fftPayloads.entrySet()) {
				TimestampedEntry<String, Map<String, DataPayload>> targetEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
						tsPayloads.getKey(), CONSTANT_KEY, tsPayloads.getValue());
				events.add(JetEvent.jetEvent(targetEntry.getTimestamp(), targetEntry));
			}
			// An empty TreeMap gives an empty traverser, which emits nothing and lets the item
			// complete at once.
			pendingEvents = Traversers.traverseIterable(events);
		}
		// Entries the outbox refused stay in the traverser and go first on the next call.
		if (!emitFromTraverser(pendingEvents))
			return false;
		// Cleared only after the last event is accepted, so the next item is transformed fresh.
		pendingEvents = null;
		return true;
	}

	/**
	 * Computes the magnitude spectrum of the input, truncated to the largest
	 * power of two not exceeding its length.
	 * 
	 * @param input
	 *            the samples as a double array
	 * @return the FFT magnitudes as doubles
	 */
	private double[] applyFFT(double[] input) {
		int length = input.length;
		int fftLength = 0;
		// Walks powers of two from 1 upward. With 16 samples the loop stops at 16 exactly; with 20
		// it overshoots at 32 and takes 16. With no samples the first step overshoots and (int)
		// Math.pow(2, -1) is 0.
		for (int i = 0;; i++) {
			int powOfTwo = (int) Math.pow(2, i);
			if (powOfTwo == length) {
				fftLength = powOfTwo;
				break;
			} else if (powOfTwo > length) {
				fftLength = (int) Math.pow(2, i - 1);
				break;
			}
		}

		// Keeps the first fftLength samples and drops the rest.
		double[] tempInput = Arrays.copyOf(input, fftLength);

		// STANDARD leaves the forward transform unscaled, so 16 samples of 1.0 give 16.0 at index
		// 0 and 0 elsewhere.
		FastFourierTransformer fft = new FastFourierTransformer(DftNormalization.STANDARD);

		Complex[] complexTransInput = fft.transform(tempInput, TransformType.FORWARD);

		// The magnitudes overwrite the copied samples in place, since both arrays have fftLength
		// entries.
		for (int i = 0; i < complexTransInput.length; i++) {
			double real = complexTransInput[i].getReal();
			double img = complexTransInput[i].getImaginary();
			tempInput[i] = Math.sqrt(real * real + img * img);
		}
		return tempInput;
	}

	@Override
	public void close() throws IOException {

	}
}
