package com.garmenex.bc.operator;

import java.io.Serializable;
import java.util.Objects;

/**
 * The aggregates of one channel over one window for the stick-slip indicator: the window start,
 * the channel name, the average, and the payloads holding the window's maximum and minimum.
 * Instances are collected into sets, so equality covers every field.
 */
public class AggregatedSSChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The window start. */
	private long window;
	/** The channel name. */
	private String channel;
	/** The average of the channel values in the window. */
	private double average;
	/** The payload with the largest value in the window. */
	private Payload maxPayloads;
	/** The payload with the smallest value in the window. */
	private Payload minPayloads;

	/**
	 * Instantiates a new aggregated stick-slip channel.
	 *
	 * @param windowStart the window start
	 * @param channel     the channel name
	 * @param average     the average
	 * @param maxPayloads the payload with the largest value
	 * @param minPayloads the payload with the smallest value
	 */
	public AggregatedSSChannel(long windowStart, String channel, double average, Payload maxPayloads,
			Payload minPayloads) {
		super();
		this.window = windowStart;
		this.channel = channel;
		this.average = average;
		this.maxPayloads = maxPayloads;
		this.minPayloads = minPayloads;
	}

	/**
	 * Gets the instance, for use as a method reference in a mapping aggregation.
	 *
	 * @return this
	 */
	public AggregatedSSChannel getInstance() {
		return this;
	}

	public long getWindow() {
		return window;
	}

	public String getChannel() {
		return channel;
	}

	public double getAverage() {
		return average;
	}

	public Payload getmaxPayloads() {
		return maxPayloads;
	}

	public Payload getminPayloads() {
		return minPayloads;
	}

	@Override
	public int hashCode() {
		// Payload does not override equals or hashCode, so the payloads compare by identity.
		return Objects.hash(window, channel, average, maxPayloads, minPayloads);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AggregatedSSChannel)) {
			return false;
		}
		AggregatedSSChannel other = (AggregatedSSChannel) obj;
		return window == other.window && Objects.equals(channel, other.channel)
				&& Double.compare(average, other.average) == 0 && Objects.equals(maxPayloads, other.maxPayloads)
				&& Objects.equals(minPayloads, other.minPayloads);
	}

	@Override
	public String toString() {
		return "AggregatedSSChannel [window=" + window + ", channel=" + channel + ", average=" + average
				+ ", maxPayloads=" + maxPayloads + ", minPayloads=" + minPayloads + "]";
	}
}
