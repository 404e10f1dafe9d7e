/*
 * Builds a windowed aggregation that reports whether one configured hook-load channel is close to
 * stationary. accumulateFn gathers that channel's values into lists keyed by payload key, and
 * combineFn and deductFn merge or remove whole keys. finishFn regresses the gathered values
 * against their arrival index. It emits a TimestampedEntry under the output channel name that is
 * true when the slope is below a fixed threshold of 10. A static helper applies the same threshold
 * to a value read from a payload list.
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

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class HookLoadStationaryOperation implements AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Channel whose payloads are gathered; each payload key is matched against it ignoring case.
	 */
	private String HookLoadChannleName;
	/**
	 * Key carried by the result entry from finishFn.
	 */
	private String outputChannleName;
	private static final Logger _log = Logger.getLogger(HookLoadStationaryOperation.class);
	
	public HookLoadStationaryOperation(String HookLoadChannleName,String outputChannleName) {
		super();
		this.HookLoadChannleName = HookLoadChannleName;
		this.outputChannleName = outputChannleName;
	}

	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		return HashMap::new;
	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super DataPayload> accumulateFn() {
		
		return (target, source) -> {
			// Other channels are ignored, so the map only holds keys equal to this name ignoring
			// case, stored as spelled on arrival.
			if (HookLoadChannleName.equalsIgnoreCase(source.getKey())) {
				// The list is created on first use, and later values are appended so list position
				// equals arrival order.
				if (!target.containsKey(source.getKey())) {
					target.put(source.getKey(), new ArrayList<>());
				}
				target.get(source.getKey()).add(source.getValue());
			}

		};
	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super Map<String, List<Double>>> combineFn() {
		// For a key present in both maps, source's list replaces target's list outright.
		return (target, source) -> {
			target.putAll(source);
		};

	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super Map<String, List<Double>>> deductFn() {
		// Removes every key found in source along with all of its values.
		return (target, source) -> {
			for (Map.Entry<String, List<Double>> entry : source.entrySet()) {
				// Reduces the excessively accumulated entries
				target.remove(entry.getKey());
			}
		};
	}

	@Override
	public FunctionEx<? super Map<String, List<Double>>, TimestampedEntry<String, Boolean>> finishFn() {
		return windowDataSet->{
			
			_log.info("HookLoadStationaryOperation::::Output Data-->"+windowDataSet);
			boolean isHookLoadStationary=false;
			// With an empty accumulator the result stays false.
			if(windowDataSet.size()>0) {
			SimpleRegression slopeCalculator=new SimpleRegression();
			// Regression x values run 0, 1, 2 over the list in order.
			double i=0;
			// Only the slope is compared with this threshold, in value units per sample, so a
			// falling series with any negative slope also counts as stationary.
			double epsilon = 10.0;
			// The exact configured name is looked up, so a list stored under a different casing
			// leaves the regression empty.
			if(windowDataSet.containsKey(this.HookLoadChannleName))
			{
			for(Double entry:windowDataSet.get(this.HookLoadChannleName))
			{
				slopeCalculator.addData(i++, entry);
			}
			
			}
			// With fewer than two points the slope is NaN and NaN < 10.0 is false, giving false.
			// Example: 500, 505, 512 give slope 6, hence true; 500, 520, 540 give slope 20, hence
			// false.
			if(slopeCalculator.getSlope()<epsilon)
			{
				isHookLoadStationary=true;
			}
			else
			{
				isHookLoadStationary=false;
			}}
			_log.info("HookLoadStationaryOperation::::Output Data-->"+isHookLoadStationary);
            // Stamped with the current wall-clock time when finishFn runs.
            return new TimestampedEntry<>(System.currentTimeMillis(),
            		outputChannleName, isHookLoadStationary);
		
		};
	}

	@Override
	public <T> BiConsumerEx<? super Map<String, List<Double>>, ? super T> accumulateFn(int index) {
		return null;
	}
	
	/**
	 * Static check that reads values directly instead of regressing. Each payload named hookLoad
	 * sets hookLoadSlope to its value, and the flag is recomputed after every payload, so the last
	 * hookLoad value decides. That value is compared with 10; an empty list leaves the slope at
	 * 0.0, and 0.0 < 10 returns true.
	 */
	public static boolean isHookLoadStationary(List<DataPayload> windowDataSet) {
		_log.info("HookLoadStationaryOperation::::Input Data-->"+windowDataSet);
		double epsilon = 10.0;
		double hookLoadSlope=0.0;
		boolean isHookLoadStationary= false;
		for(DataPayload pickupVelocityPayload:windowDataSet)
		{
			
		if("hookLoad".equals(pickupVelocityPayload.getNm()))
			hookLoadSlope=Double.valueOf(pickupVelocityPayload.getValue());
		
		isHookLoadStationary=(hookLoadSlope<epsilon)?true:false;}
		_log.info("HookLoadStationaryOperation::::Output Data-->"+isHookLoadStationary);
		return isHookLoadStationary;
	}

	@Override
	public int arity() {
		return 0;
	}

	@Override
	public AggregateOperation<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFn(
			BiConsumerEx<? super Map<String, List<Double>>, ? super NEW_T> accumulateFn) {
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
