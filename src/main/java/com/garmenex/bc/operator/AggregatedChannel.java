package com.garmenex.bc.operator;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * The aggregates of one channel over one window: the window start, the channel name, the
 * average, either the slope or the min and max, and the payloads the window held. Instances are
 * collected into sets, so equality covers every field.
 */
public class AggregatedChannel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The window start. */
	private long window;
	/** The channel name. */
	private String channel;
	/** The average of the channel values in the window. */
	private Double average;
	/** The regression slope; null when the instance was built with min and max. */
	private Double slope;
	/** The minimum; null when the instance was built with the slope. */
	private Double min;
	/** The maximum; null when the instance was built with the slope. */
	private Double max;
	/** The payloads of the window, in the order the window collected them. */
	private List<Payload> payloads;

	/**
	 * Instantiates an aggregated channel carrying the average and the slope.
	 *
	 * @param windowStart the window start
	 * @param channel     the channel name
	 * @param average     the average
	 * @param slope       the slope
	 * @param payloads    the payloads of the window
	 */
	public AggregatedChannel(long windowStart, String channel, Double average, Double slope, List<Payload> payloads) {
		super();
		this.window = windowStart;
		this.channel = channel;
		this.average = average;
		this.slope = slope;
		this.payloads = payloads;
	}

	/**
	 * Instantiates an aggregated channel carrying the average, the min and the max. Callers pass
	 * -999.25 for a missing min or max.
	 *
	 * @param windowStart the window start
	 * @param channel     the channel name
	 * @param average     the average
	 * @param min         the min
	 * @param max         the max
	 * @param payloads    the payloads of the window
	 */
	public AggregatedChannel(long windowStart, String channel, Double average, double min, double max,
			List<Payload> payloads) {
		super();
		this.window = windowStart;
		this.channel = channel;
		this.average = average;
		this.min = min;
		this.max = max;
		this.payloads = payloads;
	}

	/**
	 * Gets the instance, for use as a method reference in a mapping aggregation.
	 *
	 * @return this
	 */
	public AggregatedChannel getInstance() {
		return this;
	}

	public long getWindow() {
		return window;
	}

	public String getChannel() {
		return channel;
	}

	public Double getAverage() {
		return average;
	}

	public Double getSlope() {
		return slope;
	}

	public Double getMin() {
		return min;
	}

	public Double getMax() {
		return max;
	}

	public List<Payload> getPayloads() {
		return payloads;
	}

	/**
	 * Gets the value of the first payload in the list, or null when the list is null or empty.
	 *
	 * @return the first value
	 */
	public Double getFirstValue() {
		if (payloads == null || payloads.isEmpty()) {
			return null;
		}
		return payloads.get(0).getValue();
	}

	/**
	 * Gets the value of the last payload in the list, or null when the list is null or empty.
	 *
	 * @return the last value
	 */
	public Double getLastValue() {
		if (payloads == null || payloads.isEmpty()) {
			return null;
		}
		return payloads.get(payloads.size() - 1).getValue();
	}

	/**
	 * Gets the value of the payload at index size/2, or null when the list is null or empty. For
	 * an even count this is the later of the two middle payloads, e.g. index 2 of 4.
	 *
	 * @return the middle value
	 */
	public Double getMiddleValue() {
		if (payloads == null || payloads.isEmpty()) {
			return null;
		}
		return payloads.get(payloads.size() / 2).getValue();
	}

	@Override
	public int hashCode() {
		// Payload does not override equals or hashCode, so the list compares its elements by
		// identity.
		return Objects.hash(window, channel, average, slope, min, max, payloads);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AggregatedChannel)) {
			return false;
		}
		AggregatedChannel other = (AggregatedChannel) obj;
		return window == other.window && Objects.equals(channel, other.channel)
				&& Objects.equals(average, other.average) && Objects.equals(slope, other.slope)
				&& Objects.equals(min, other.min) && Objects.equals(max, other.max)
				&& Objects.equals(payloads, other.payloads);
	}

	@Override
	public String toString() {
		return "AggregatedChannel [window=" + window + ", channel=" + channel + ", average=" + average + ", slope="
				+ slope + ", min=" + min + ", max=" + max + ", payloads=" + payloads + "]";
	}
}
