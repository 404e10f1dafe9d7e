package com.garmenex.pr.aggregator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.impl.aggregate.AggregateOperation1Impl;
import com.hazelcast.jet.impl.aggregate.AggregateOperationImpl;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * Decides whether the named channel is standing still. It fits a straight line to the channel's
 * values in arrival order and tests for a zero slope, so exactly one of increasing, decreasing and
 * stationary holds for a window with at least two values.
 */
public class BitDepthStationaryOperation implements
	AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {

	private static final long serialVersionUID = 1L;
	private String bitDepthChannelName;
	private String outputChannleName;

	private static final Logger _log = Logger.getLogger(BitDepthStationaryOperation.class);

	public BitDepthStationaryOperation(String bitDepthChannelName, String outputChannleName) {
		this.bitDepthChannelName = bitDepthChannelName;
		this.outputChannleName = outputChannleName;
	}

	@Nonnull
	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		return HashMap::new;
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, DataPayload> accumulateFn() {
		return (valuesByName, payload) -> {
			// The name match ignores case, but values are stored under the payload's own key.
			if (bitDepthChannelName.equalsIgnoreCase(payload.getKey())) {
				if (!valuesByName.containsKey(payload.getKey()))
					valuesByName.put(payload.getKey(), new ArrayList<Double>());
				valuesByName.get(payload.getKey()).add(Double.valueOf(payload.getValue()));
			}
		};
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> combineFn() {
		return (target, source) -> {
			// As in the sibling operations, a key present in both maps keeps the source's list;
			// the two lists are not concatenated.
			target.putAll(source);
		};
	}

	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> deductFn() {
		return (target, source) -> {
			// This removes whole channels, not single values.
			for (Entry<String, List<Double>> entry : source.entrySet())
				target.remove(entry.getKey());
		};
	}

	@Nonnull
	@Override
	public FunctionEx<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> finishFn() {
		return values -> {
			boolean isBitDepthStationary = false;
			_log.info("BitDepthStationaryOperation::::Input Data-->" + values);

			// An empty accumulator yields false without any fitting.
			if (values.size() > 0) {
				SimpleRegression regression = new SimpleRegression();
				double i = 0.0;
				if (values.containsKey(bitDepthChannelName)) {
					// x is the position 0, 1, 2, and so on, so time spacing is ignored. For
					// example, values 10, 10, 10 give slope 0 and a result of true.
					for (Double entry : values.get(bitDepthChannelName))
						regression.addData(i++, entry);
				}
				// With fewer than two points the slope is NaN, and NaN == 0 is false.
				isBitDepthStationary = regression.getSlope() == 0;
			}

			_log.info("BitDepthStationaryOperation::::Output Data-->" + isBitDepthStationary);
			// The timestamp is the wall clock at finish time, not a timestamp taken from the data.
			return new TimestampedEntry<>(System.currentTimeMillis(), outputChannleName, isBitDepthStationary);
		};
	}

	@Override
	public FunctionEx<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> exportFn() {
		// finishFn leaves the accumulator unchanged, so it also serves as the export.
		return finishFn();
	}

	/**
	 * Reads an already computed slope from a payload named exactly "bitDepth". If several are
	 * present the last one wins. The result is true only when such a payload is present and its
	 * slope is 0; without one the result is false, as for the increasing and decreasing tests.
	 */
	public static boolean isBitDepthStationary(List<DataPayload> payloads) {
		_log.info("BitDepthStationaryOperation::::Input Data-->" + payloads);

		Double bitDepthSlope = null;
		boolean isBitDepthStationary = false;
		for (DataPayload payload : payloads) {
			if ("bitDepth".equals(payload.getNm())) {
				bitDepthSlope = payload.getValue();
			}
		}

		isBitDepthStationary = bitDepthSlope != null && bitDepthSlope == 0;

		_log.info("BitDepthStationaryOperation::::Output Data-->" + isBitDepthStationary);
		return isBitDepthStationary;
	}

	@Override
	public int arity() {
		return 1;
	}

	@SuppressWarnings({ "unchecked", "hiding" })
	@Override
	public <T> BiConsumerEx<? super Map<String, List<Double>>, ? super T> accumulateFn(int index) {
		if (index != 0) {
			throw new IllegalArgumentException("This aggregate operation has arity 1, but the index is " + index);
		}
		return (BiConsumerEx<? super Map<String, List<Double>>, ? super T>) (BiConsumerEx) accumulateFn();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public AggregateOperation<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return new AggregateOperationImpl<>(createFn(), accumulateFns, combineFn(), deductFn(), exportFn(),
				finishFn());
	}

	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFn(
			BiConsumerEx<? super Map<String, List<Double>>, ? super NEW_T> accumulateFn) {
		return new AggregateOperation1Impl<>(createFn(), accumulateFn, combineFn(), deductFn(), exportFn(),
				finishFn());
	}

	@Override
	public AggregateOperation1<DataPayload, Map<String, List<Double>>, Map<String, List<Double>>> withIdentityFinish() {
		return new AggregateOperation1Impl<>(createFn(), accumulateFn(), combineFn(), deductFn(), exportFn(),
				finishFn()).withIdentityFinish();
	}

	@Override
	public <R_NEW> AggregateOperation1<DataPayload, Map<String, List<Double>>, R_NEW> andThen(
			FunctionEx<? super TimestampedEntry<String, Boolean>, ? extends R_NEW> thenFn) {
		return new AggregateOperation1Impl<>(createFn(), accumulateFn(), combineFn(), deductFn(), exportFn(),
				finishFn()).andThen(thenFn);
	}
}
