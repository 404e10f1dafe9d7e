package com.garmenex.bc.accumulator;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Accumulator for the minimum and maximum value. It keeps every accumulated value with its number
 * of occurrences, so deduct can take a value out again and the remaining min and max stay exact in
 * a sliding window.
 */
public class MutableMinMaxAccumulator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Accumulated values, ordered, with the number of times each occurred. */
	private TreeMap<Double, Long> valueCounts = new TreeMap<Double, Long>();

	public MutableMinMaxAccumulator() {
		super();
	}

	/**
	 * Adds one value. A null label (the callers pass null for the yhtime channel) adds nothing, so
	 * that channel exports no min or max. The timestamp does not take part in min or max.
	 *
	 * @param label     the channel label, or null
	 * @param timestamp the timestamp of the value
	 * @param value     the value
	 */
	public void accumulate(String label, long timestamp, double value) {
		if (label == null) {
			return;
		}
		add(value, 1L);
	}

	/**
	 * Adds the values of another accumulator.
	 *
	 * @param that the accumulator to add
	 * @return this
	 */
	public MutableMinMaxAccumulator combine(MutableMinMaxAccumulator that) {
		for (Map.Entry<Double, Long> entry : that.valueCounts.entrySet()) {
			add(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Removes the values of another accumulator that were earlier combined into this one. A value
	 * whose count reaches zero leaves the accumulator.
	 *
	 * @param that the accumulator to remove
	 * @return this
	 */
	public MutableMinMaxAccumulator deduct(MutableMinMaxAccumulator that) {
		for (Map.Entry<Double, Long> entry : that.valueCounts.entrySet()) {
			add(entry.getKey(), -entry.getValue());
		}
		return this;
	}

	/**
	 * Returns [min, max]. Both slots are null when nothing was accumulated.
	 *
	 * @return the min at index 0 and the max at index 1
	 */
	public Double[] export() {
		if (valueCounts.isEmpty()) {
			return new Double[] { null, null };
		}
		return new Double[] { valueCounts.firstKey(), valueCounts.lastKey() };
	}

	private void add(Double value, long count) {
		long newCount = valueCounts.getOrDefault(value, 0L) + count;
		if (newCount == 0) {
			valueCounts.remove(value);
		} else {
			valueCounts.put(value, newCount);
		}
	}

	@Override
	public String toString() {
		Double[] minMax = export();
		return "MutableMinMaxAccumulator [min=" + minMax[0] + ", max=" + minMax[1] + "]";
	}
}
