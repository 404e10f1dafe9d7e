/*
 * Collects values of one configured rotary RPM channel into a single-key map and reports whether
 * their average is above zero. accumulateFn matches payload keys case-insensitively and stores
 * everything under the configured name, combineFn appends lists, and deductFn removes values one
 * by one. finishFn averages the stored list and returns the flag wrapped with the output channel
 * name and the current time. The static isRotaryRPM gives a flag from a plain payload list using
 * the literal name "rotaryRPM".
 */
package com.garmenex.pr.aggregator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * RotaryRPMOperation aggregates all rotary RPM datapoints as a batch
 * and then finds out whether the average rotary RPM is above zero
 */

public class RotaryRPMOperation implements AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Configured channel name; it must be non-null because accumulateFn calls equalsIgnoreCase on
	 * it for every payload.
	 */
	private String rotaryRPM;

	private String outputChannleName;

	private final static Logger _log = Logger.getLogger(RotaryRPMOperation.class);

	/**
	 * This is initialize required channel details
	 * 
	 * @param rotaryRPM
	 * @param outputChannleName
	 */
	public RotaryRPMOperation(String rotaryRPM, String outputChannleName) {
		// No filter list is built here; the single name is compared directly in accumulateFn.
		this.rotaryRPM = rotaryRPM;
		this.outputChannleName = outputChannleName;

	}

	@Nonnull
	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		// The map only ever gains the configured name as a key, and only once a matching value
		// arrives.
		return HashMap<String, List<Double>>::new;
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, DataPayload> accumulateFn() {
		return (accumulator, item) -> {
			DataPayload payload = (DataPayload) item;

			// The match ignores case, and the value is stored under the configured name.
			if (rotaryRPM.equalsIgnoreCase(payload.getKey())) {
				// Payloads keyed "RotaryRPM" and "rotaryrpm" with a configured "rotaryRPM" both
				// land in one list, e.g. values 10.0 and 20.0 give {rotaryRPM=[10.0, 20.0]}.
				if (accumulator.containsKey(rotaryRPM)) {
					accumulator.get(rotaryRPM).add(payload.getValue());
				} else {
					accumulator.put(rotaryRPM, new ArrayList<>());
					accumulator.get(rotaryRPM).add(payload.getValue());
				}
			}

		};
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> combineFn() {
		return (target, other) -> {
			// For a key present in both maps, the other map's values are appended to the target's
			// list.
			for (Map.Entry<String, List<Double>> entry : other.entrySet()) {
				// Keys from another accumulator are copied as they are; they match the configured
				// name because accumulateFn stores only that name.
				target.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
			}
		};
	}

	@Nullable
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> deductFn() {
		return (target, other) -> {
			for (Map.Entry<String, List<Double>> entry : other.entrySet()) {
				// This removes individual values, and the key once its list is empty.
				List<Double> values = target.get(entry.getKey());
				if (values != null) {
					for (Double value : entry.getValue()) {
						// Removal is by Double equality, dropping the first equal element per
						// deducted value, so duplicates are removed one at a time.
						values.remove(value);
					}
					if (values.isEmpty()) {
						target.remove(entry.getKey());
					}
				}
			}
		};
	}

	@Nonnull
	@Override
	public FunctionEx<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> finishFn() {
		return (input)->{

			_log.info("RotaryRPMOperation::::Input Data-->" + input);

			boolean isAvgRotary = false;
			// An empty map yields false; a map holding the key always has a non-empty list when
			// built by accumulateFn, which getAsDouble needs.
			if (input.size() > 0) {
				double avgRotaryRPM = 0;
				if(input.containsKey(rotaryRPM)) {
					// Example: [0, 30, -10] averages to about 6.67, so the flag is true; [0, 0]
					// gives false.
					avgRotaryRPM = input.get(rotaryRPM).stream().mapToDouble(s -> s).average().getAsDouble();
				}
				isAvgRotary = avgRotaryRPM > 0;
			}

			_log.info("RotaryRPMOperation::::Output Data-->" + isAvgRotary);

			// The timestamp comes from the clock at finish time, not from the payloads.
			return new TimestampedEntry<String, Boolean>(System.currentTimeMillis(), outputChannleName, isAvgRotary);

		};
	}

	public BiConsumerEx<? super Map<String, List<Double>>, ? super DataPayload> accumulateFn(int idx) {
		return null;
	}

	/**
	 * DIFF operation which finds whether the rotary RPM is above zero
	 */
	public static boolean isRotaryRPM(List<DataPayload> vals) {

		_log.info("RotaryRPMOperation::::Input Data-->" + vals);

		boolean isAvgRotary = false;
		double avgRotaryRPM = 0;

		for (DataPayload dataPayload : vals) {
			// Matching compares getNm to the literal "rotaryRPM" with exact case, unlike
			// accumulateFn.
			if ("rotaryRPM".equals(dataPayload.getNm())) {
				// Assignment, so only the last matching payload counts: values 12 then 0 give 0
				// and false.
				avgRotaryRPM = dataPayload.getValue();
			}

		}

		isAvgRotary = avgRotaryRPM > 0;
		_log.info("RotaryRPMOperation::::Output Data-->" + isAvgRotary);

		return isAvgRotary;
	}

	@Override
	public int arity() {
		// Reports arity 0 to any caller that asks.
		return 0;
	}

	@Override
	public AggregateOperation<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFn(
			BiConsumerEx<? super Map<String, List<Double>>, ? super NEW_T> otherAccumulateFn) {
		return null;
	}

	@Override
	public FunctionEx<? super Map<String, List<Double>>, ? extends TimestampedEntry<String, Boolean>> exportFn() {
		return null;
	}

	@Override
	public AggregateOperation1<DataPayload, Map<String, List<Double>>, Map<String, List<Double>>> withIdentityFinish() {
		return null;
	}

	@Override
	public <R_NEW> AggregateOperation1<DataPayload, Map<String, List<Double>>, R_NEW> andThen(
			FunctionEx<? super TimestampedEntry<String, Boolean>, ? extends R_NEW> thenFn) {
		return null;
	}

}
