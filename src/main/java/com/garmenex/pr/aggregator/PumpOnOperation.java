/*
 * Collects double readings per channel into a map keyed by channel name, keeping only the five
 * names given to the constructor, and turns the batch into one on/off flag for the pump. createFn
 * starts an empty map, accumulateFn appends each matching payload's value, combineFn merges
 * partial maps by appending lists, and deductFn takes values back out. finishFn averages the
 * flow-in channel and the three pump channels, reports true when the flow-in average or the sum of
 * the pump averages is above zero, and wraps the flag with the output channel name and the current
 * time. The static isPumpOn computes the same kind of flag straight from a list of payloads,
 * matching fixed literal names instead of the configured ones.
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
 * PumpOn Operation aggregates all datapoints as a batch and
 * then diff operation will find out whether pump is on
 */
public class PumpOnOperation implements AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {

	private static final long serialVersionUID = 1L;

	/**
	 * Names that accumulateFn accepts; matching is exact, through List.contains, and a repeated
	 * name only adds a duplicate entry that changes nothing.
	 */
	private List<String> channelFilter = new ArrayList<String>();

	private String outputChannleName;

	private String totalFlowIn;
	private String pumpSpm1;
	private String pumpSpm2;
	private String pumpSpm3;
	private String totalSPM;

	private final static Logger _log = Logger.getLogger(PumpOnOperation.class);

	/**
	 * Initialize required channel details
	 * 
	 * @param totalFlowIn
	 * @param totalSPM
	 * @param pumpSpm1
	 * @param pumpSpm2
	 * @param pumpSpm3
	 * @param outputChannleName
	 */
	public PumpOnOperation(String totalFlowIn, String totalSPM, String pumpSpm1, String pumpSpm2, String pumpSpm3,
			String outputChannleName) {
		// The total SPM name is accepted into the accumulator too, but finishFn reads only the
		// flow-in channel and the three pump channels.
		channelFilter.add(totalFlowIn);
		channelFilter.add(totalSPM);
		channelFilter.add(pumpSpm1);
		channelFilter.add(pumpSpm2);
		channelFilter.add(pumpSpm3);

		this.totalFlowIn = totalFlowIn;
		this.totalSPM = totalSPM;
		this.pumpSpm1 = pumpSpm1;
		this.pumpSpm2 = pumpSpm2;
		this.pumpSpm3 = pumpSpm3;
		this.outputChannleName = outputChannleName;

	}

	@Nonnull
	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		// A key enters the map only when its first value arrives in accumulateFn, so lists built
		// that way are never empty, which the averages in finishFn rely on.
		return HashMap<String, List<Double>>::new;
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, DataPayload> accumulateFn() {
		// Example: key equal to totalFlowIn with values 3.0 then 5.0 gives {totalFlowIn=[3.0,
		// 5.0]}; a key outside the filter leaves the map unchanged.
		return (accumulator, item) -> {
			DataPayload payload = (DataPayload) item;

			if (channelFilter.contains(payload.getKey())) {
				if (accumulator.containsKey(payload.getKey())) {
					accumulator.get(payload.getKey()).add(payload.getValue());
				} else {
					accumulator.put(payload.getKey(), new ArrayList<Double>());
					accumulator.get(payload.getKey()).add(payload.getValue());
				}
			}

		};
	}

	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> combineFn() {
		return (target, other) -> {
			// For a channel present in both maps, the other map's values are appended to the
			// target's list.
			for (Map.Entry<String, List<Double>> entry : other.entrySet()) {
				target.computeIfAbsent(entry.getKey(), k -> new ArrayList<Double>()).addAll(entry.getValue());
			}
		};
	}

	@Nullable
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> deductFn() {
		return (target, other) -> {
			for (Map.Entry<String, List<Double>> entry : other.entrySet()) {
				// This removes the individual values, and the channel once its list is empty.
				List<Double> values = target.get(entry.getKey());
				if (values != null) {
					for (Double value : entry.getValue()) {
						// Because value is a Double object, List.remove(Object) drops the first
						// equal element rather than an index, so [2.0, 2.0, 3.0] minus [2.0]
						// leaves [2.0, 3.0].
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

			_log.info("PumpOnOperation::::Input Data-->" + input);

			boolean isPumpOn = false;
			// An empty map yields false without computing any averages.
			if (input.size() > 0) {
				double avgTotalFlowIn = 0;
				if(input.containsKey(totalFlowIn)) {
					// OptionalDouble.getAsDouble throws on an empty list, so a present key must
					// hold at least one value.
					avgTotalFlowIn = input.get(totalFlowIn).stream().mapToDouble(s -> s).average().getAsDouble();
				}
				
				double sumIndPumpSPMs = 0;
				
				if(input.containsKey(pumpSpm1)) {
					// Plain assignment here is equivalent to adding, since the sum starts at 0.
					sumIndPumpSPMs = input.get(pumpSpm1).stream().mapToDouble(s -> s).average().getAsDouble();
				}
				if(input.containsKey(pumpSpm2)) {
					sumIndPumpSPMs += input.get(pumpSpm2).stream().mapToDouble(s -> s).average().getAsDouble();
				}
				if(input.containsKey(pumpSpm3)) {
					sumIndPumpSPMs += input.get(pumpSpm3).stream().mapToDouble(s -> s).average().getAsDouble();
				}
				
				// The pump is on with flow in or with pump strokes, as isPumpOn below.
				isPumpOn = avgTotalFlowIn > 0 || sumIndPumpSPMs > 0;
			}

			_log.info("PumpOnOperation::::Output Data-->" + isPumpOn);

			// The timestamp is the wall-clock time when finishFn runs, not the time of any input
			// reading.
			return new TimestampedEntry<String, Boolean>(System.currentTimeMillis(), outputChannleName, isPumpOn);

		};
	}

	/**
	 * DIFF operation To find out wheather pump is on for the given input batch.
	 * 
	 * @param vals datapoints
	 * @return true or false based on available values
	 */
	public static boolean isPumpOn(List<DataPayload> vals) {
		
		_log.info("PumpOnOperation::::Input Data-->" + vals);
		double avgTotalFlowIn = 0;
		double sumIndPumpSPMs = 0;
		boolean isPumpOn = false;
		// Each payload is tested against every literal name; getNm is compared, not the key used
		// by accumulateFn.
		for (DataPayload dataPayload : vals) {
			if("totalFlowIn".equals(dataPayload.getNm())) {
				// Assignment, so with several flow-in payloads only the last one counts; pump
				// values instead add up across all matching payloads.
				avgTotalFlowIn = dataPayload.getValue();
			}
			
			if("pumpSpm1".equals(dataPayload.getNm())) {
				sumIndPumpSPMs += dataPayload.getValue();
			}
			if("pumpSpm2".equals(dataPayload.getNm())) {
				sumIndPumpSPMs += dataPayload.getValue();
			}
			if("pumpSpm3".equals(dataPayload.getNm())) {
				sumIndPumpSPMs += dataPayload.getValue();
			}
		}
		// Example: flow-in payloads 4 then 0 leave avgTotalFlowIn at 0, and pumpSpm1 values 3 and
		// 2 give a sum of 5, so the result is true.
		isPumpOn = avgTotalFlowIn > 0 || sumIndPumpSPMs > 0;
		_log.info("PumpOnOperation::::Output Data-->" + isPumpOn);
		// return flow in or spms
		return isPumpOn;
	}

	public BiConsumerEx<? super Map<String, List<Double>>, ? super DataPayload> accumulateFn(int index) {
		return null;
	}

	@Override
	public int arity() {
		// Callers that read arity get 0; the functions above are what the aggregation itself uses.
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
		// Returns null; finishFn is the function in this class that produces the result entry.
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
