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

/**
 * Decides whether the bit is above the bottom of the hole, i.e. the latest bit depth is less than
 * the latest hole depth. Collects the two named channels per window like the sibling operations.
 */
public class BitLessThanHoleDepthOperation implements
	AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {

	private static final long serialVersionUID = 1L;
	private String bitDepthChannelName;
	private String holeDepthChannelName;
	private String outputChannleName;

	private static final Logger _log = Logger.getLogger(BitLessThanHoleDepthOperation.class);

	public BitLessThanHoleDepthOperation(String bitDepthChannelName, String holeDepthChannelName,
			String outputChannleName) {
		this.bitDepthChannelName = bitDepthChannelName;
		this.holeDepthChannelName = holeDepthChannelName;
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
			if (bitDepthChannelName.equalsIgnoreCase(payload.getKey())
					|| holeDepthChannelName.equalsIgnoreCase(payload.getKey())) {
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
			boolean isDepthDown = false;
			_log.info("BitLessThanHoleDepthOperation::::Input Data-->" + values);

			// Both channels must hold a value; the last value of each is compared. For example,
			// bit depth 950 and hole depth 1000 give true.
			List<Double> bitDepths = values.get(bitDepthChannelName);
			List<Double> holeDepths = values.get(holeDepthChannelName);
			if (bitDepths != null && !bitDepths.isEmpty() && holeDepths != null && !holeDepths.isEmpty()) {
				isDepthDown = bitDepths.get(bitDepths.size() - 1) < holeDepths.get(holeDepths.size() - 1);
			}

			_log.info("BitLessThanHoleDepthOperation::::Output Data-->" + isDepthDown);
			// The timestamp is the wall clock at finish time, not a timestamp taken from the data.
			return new TimestampedEntry<>(System.currentTimeMillis(), outputChannleName, isDepthDown);
		};
	}

	@Override
	public FunctionEx<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> exportFn() {
		// finishFn leaves the accumulator unchanged, so it also serves as the export.
		return finishFn();
	}

	/**
	 * Compares the payloads named exactly "bitDepth" and "holeDepth" as depths. If several of a name
	 * are present the last one wins. True when both are present and the bit depth is less than the
	 * hole depth; false when either is missing.
	 */
	public static boolean isDepthDown(List<DataPayload> payloads) {
		_log.info("BitLessThanHoleDepthOperation::::Input Data-->" + payloads);

		Double bitDepth = null;
		Double holeDepth = null;
		boolean isDepthDown = false;
		for (DataPayload payload : payloads) {
			if ("bitDepth".equals(payload.getNm())) {
				bitDepth = payload.getValue();
			}
			if ("holeDepth".equals(payload.getNm())) {
				holeDepth = payload.getValue();
			}
		}

		isDepthDown = bitDepth != null && holeDepth != null && bitDepth < holeDepth;

		_log.info("BitLessThanHoleDepthOperation::::Output Data-->" + isDepthDown);
		return isDepthDown;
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
