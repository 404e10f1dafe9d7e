/*
 * Builds a windowed aggregation that reports whether one configured depth channel is rising.
 * accumulateFn collects that channel's values into lists inside a HashMap, and combineFn and
 * deductFn merge or drop whole keys. finishFn then fits a least-squares line through the collected
 * values against their arrival index. It emits a TimestampedEntry under the output channel name
 * that is true only when the slope is positive. A static helper makes a similar decision directly
 * from a list of payloads.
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

public class HoleDepthIncreasingOperation implements AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Channel whose payloads are accumulated; each payload key is compared with it ignoring case.
	 */
	private String holeDepthChannleName;
	/**
	 * Key placed on the result entry that finishFn produces.
	 */
	private String outputChannleName;
	private static final Logger _log = Logger.getLogger(HoleDepthIncreasingOperation.class);
	public HoleDepthIncreasingOperation(String holeDepthChannleName,String outputChannleName) {
		super();
		this.holeDepthChannleName = holeDepthChannleName;
		this.outputChannleName = outputChannleName;
	}

	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		return HashMap::new;
	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super DataPayload> accumulateFn() {
		
		return (target, source) -> {
			// Payloads for other channels are dropped, so the accumulator only holds keys that
			// match this name ignoring case, each stored with the spelling it arrived with.
			if (holeDepthChannleName.equalsIgnoreCase(source.getKey())) {
				// Creates the list the first time a key is seen; values are then appended in
				// arrival order, and that order becomes the regression index.
				if (!target.containsKey(source.getKey())) {
					target.put(source.getKey(), new ArrayList<>());
				}
				target.get(source.getKey()).add(source.getValue());
			}

		};
	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super Map<String, List<Double>>> combineFn() {
		// putAll replaces target's list for a shared key with source's list; the two lists are not
		// appended together.
		return (target, source) -> {
			target.putAll(source);
		};

	}

	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super Map<String, List<Double>>> deductFn() {
		// Every key present in source is removed together with its entire list, rather than
		// subtracting individual values.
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
			
			_log.info("HoleDepthIncreasingOperation::::Input Data-->"+windowDataSet);
			boolean isDepthIncrease=false;
			// An empty accumulator skips the regression and yields false.
			if(windowDataSet.size()>0) {
			SimpleRegression slopeCalculator=new SimpleRegression();
			// The x coordinate is the position in the list: the first value is at 0, the next at
			// 1, and so on.
			double i=0;
			// The lookup uses the configured name exactly, so a list stored under a differently
			// cased key is not read and the regression stays empty.
			if(windowDataSet.containsKey(this.holeDepthChannleName))
			{
			for(Double entry:windowDataSet.get(this.holeDepthChannleName))
			{
				slopeCalculator.addData(i++, entry);
			}
			
			}
			// SimpleRegression returns NaN with fewer than two points, and NaN > 0.0 is false, so
			// zero or one sample gives false. Example: values 100, 101, 103 give slope 1.5, hence
			// true; a flat series gives slope 0 and false.
			if(slopeCalculator.getSlope()>0.0)
			{
				isDepthIncrease=true;
			}
			else
			{
				isDepthIncrease=false;
			}}
			_log.info("HoleDepthIncreasingOperation::::Output Data-->"+isDepthIncrease);
            // The timestamp is the wall clock at the moment finishFn runs, not any payload's time.
            return new TimestampedEntry<>(System.currentTimeMillis(),
            		outputChannleName, isDepthIncrease);
		
		};
	}

	@Override
	public <T> BiConsumerEx<? super Map<String, List<Double>>, ? super T> accumulateFn(int index) {
		return null;
	}
	
	/**
	 * Static check over raw payloads that does no regression. Each payload named bitDepth sets
	 * holeDepthSlope to its value, and the flag is recomputed after every payload. The result
	 * therefore reflects whether the last bitDepth value seen is above zero. An empty list, or one
	 * with no bitDepth payload, returns false.
	 */
	public static boolean isHoleDepthIncreasing(List<DataPayload> windowDataSet) {
		_log.info("HoleDepthIncreasingOperation::::Input Data-->"+windowDataSet);
		double holeDepthSlope=0.0;
		boolean isHoleDepthIncreasing= false;
		for(DataPayload holeDepthSlopeDetectionPayload:windowDataSet)
		{
			
		if("bitDepth".equals(holeDepthSlopeDetectionPayload.getNm()))
			holeDepthSlope=Double.valueOf(holeDepthSlopeDetectionPayload.getValue());
		
		isHoleDepthIncreasing=(holeDepthSlope>0.0)?true:false;}
		_log.info("HoleDepthIncreasingOperation::::Output Data-->"+isHoleDepthIncreasing);
		return isHoleDepthIncreasing;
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
