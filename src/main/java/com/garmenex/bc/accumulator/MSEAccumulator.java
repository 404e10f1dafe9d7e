package com.garmenex.bc.accumulator;

import com.garmenex.bc.mse.MSEAggreatePayload;
import com.garmenex.bc.operator.Payload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Accumulator that merges MSE aggregate payloads into one timestamp-to-payloads map. Deduct takes
 * out exactly the payload instances an earlier combine put in, so a sliding window stays exact.
 */
public class MSEAccumulator implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Timestamp to the payloads carrying it, ordered by timestamp. */
	private TreeMap<Long, List<Payload>> payloads = new TreeMap<Long, List<Payload>>();

	public MSEAccumulator() {
		super();
	}

	/**
	 * Adds the payload groups of one item.
	 *
	 * @param item the item
	 */
	public void accumulate(MSEAggreatePayload item) {
		add(item.getPayloads());
	}

	/**
	 * Adds the payload groups of another accumulator.
	 *
	 * @param that the accumulator to add
	 * @return this
	 */
	public MSEAccumulator combine(MSEAccumulator that) {
		add(that.payloads);
		return this;
	}

	/**
	 * Removes the payloads of another accumulator that were earlier combined into this one, one
	 * occurrence each. Payload has no equals of its own, so the instances themselves are removed. A
	 * timestamp left without payloads leaves the map.
	 *
	 * @param that the accumulator to remove
	 * @return this
	 */
	public MSEAccumulator deduct(MSEAccumulator that) {
		for (Map.Entry<Long, List<Payload>> entry : that.payloads.entrySet()) {
			List<Payload> target = payloads.get(entry.getKey());
			if (target == null) {
				continue;
			}
			for (Payload payload : entry.getValue()) {
				target.remove(payload);
			}
			if (target.isEmpty()) {
				payloads.remove(entry.getKey());
			}
		}
		return this;
	}

	/**
	 * Returns a new aggregate payload holding copies of the merged groups, so later changes to the
	 * accumulator do not reach it.
	 *
	 * @return the merged aggregate payload
	 */
	public MSEAggreatePayload export() {
		TreeMap<Long, List<Payload>> copy = new TreeMap<Long, List<Payload>>();
		for (Map.Entry<Long, List<Payload>> entry : payloads.entrySet()) {
			copy.put(entry.getKey(), new ArrayList<Payload>(entry.getValue()));
		}
		return new MSEAggreatePayload(copy);
	}

	/**
	 * Appends each group's payloads to the group of the same timestamp. Empty groups are skipped,
	 * so deduct, which drops a group once it is empty, undoes this exactly.
	 */
	private void add(Map<Long, List<Payload>> groups) {
		for (Map.Entry<Long, List<Payload>> entry : groups.entrySet()) {
			if (entry.getValue().isEmpty()) {
				continue;
			}
			List<Payload> target = payloads.get(entry.getKey());
			if (target == null) {
				target = new ArrayList<Payload>();
				payloads.put(entry.getKey(), target);
			}
			target.addAll(entry.getValue());
		}
	}

	@Override
	public String toString() {
		return "MSEAccumulator [payloads=" + payloads + "]";
	}
}
