package com.garmenex.bc.mse;

import com.garmenex.bc.operator.Payload;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The payloads the MSE pipeline gathered, grouped by their timestamp. The timestamp of the whole
 * object is the latest timestamp among the groups.
 */
public class MSEAggreatePayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Timestamp to the payloads carrying it. */
	private Map<Long, List<Payload>> payloads;
	/** The latest key of payloads, or 0 when it is empty. */
	private long timestamp;

	/**
	 * Instantiates a new MSE aggregate payload.
	 *
	 * @param payloads timestamp to the payloads carrying it
	 */
	public MSEAggreatePayload(Map<Long, List<Payload>> payloads) {
		super();
		this.payloads = payloads;
		for (Long key : payloads.keySet()) {
			if (key > this.timestamp) {
				this.timestamp = key;
			}
		}
	}

	/**
	 * Gets the instance, for use as a method reference in a mapping aggregation.
	 *
	 * @return this
	 */
	public MSEAggreatePayload getInstance() {
		return this;
	}

	/**
	 * Gets the latest timestamp among the groups.
	 *
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the payloads by timestamp.
	 *
	 * @return timestamp to the payloads carrying it
	 */
	public Map<Long, List<Payload>> getPayloads() {
		return payloads;
	}

	@Override
	public String toString() {
		return "MSEAggreatePayload [timestamp=" + timestamp + ", payloads=" + payloads + "]";
	}
}
