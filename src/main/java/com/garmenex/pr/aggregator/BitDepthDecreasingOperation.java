/*
 * Decides whether a bit-depth channel is trending downward. accumulateFn collects the values of
 * payloads whose key matches bitDepthChannelName, ignoring case. finishFn fits a least-squares
 * line of value against arrival order with commons-math SimpleRegression and reports whether its
 * slope is negative, as a TimestampedEntry named outputChannleName. The static
 * isBitDepthDecreasing instead tests the sign of an already computed "bitDepth" value found in a
 * payload list.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class BitDepthDecreasingOperation implements
	AggregateOperation1<DataPayload, Map<String, List<Double>>, TimestampedEntry<String, Boolean>> {

	private static final long serialVersionUID = 1L;
	/**
	 * The channel whose values are collected and regressed.
	 */
	private String bitDepthChannelName;
	/**
	 * The name carried by the boolean result entry.
	 */
	private String outputChannleName;
	
	private static final Logger _log = Logger.getLogger(BitDepthDecreasingOperation.class);
	
	public BitDepthDecreasingOperation(String bitDepthChannelName,String outputChannleName) {
		this.bitDepthChannelName=bitDepthChannelName;
		this.outputChannleName=outputChannleName;
		
	}

	@Nonnull
	@Override
	public SupplierEx<Map<String, List<Double>>> createFn() {
		return (SupplierEx & Serializable)HashMap<String, List<Double>>::new;
	}
	
	@SuppressWarnings("unchecked")
	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, DataPayload> accumulateFn() {
			return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<Double>> valuesByName = (Map<String, List<Double>>)given0;
			DataPayload payload = (DataPayload)given1;
			if(this.bitDepthChannelName.equalsIgnoreCase(payload.getKey())){
				if(!valuesByName.containsKey(payload.getKey()))
					valuesByName.put(payload.getKey(), new ArrayList<Double>());
				// Values are kept in arrival order, and that order becomes the regression's x
				// axis: 0, 1, 2 and so on.
				valuesByName.get(payload.getKey()).add(Double.valueOf(payload.getValue()));
			}
			
		};
	}

	@SuppressWarnings("unchecked")
	@Nonnull
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> combineFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<Double>> target = (Map<String, List<Double>>)given0;
    		Map<String, List<Double>> source = (Map<String, List<Double>>)given1;
    		// For a key present in both maps, the source's list replaces the target's rather than
    		// being appended to it.
    		target.putAll(source);
		};
	}

	@SuppressWarnings("unchecked")
	@Nullable
	@Override
	public BiConsumerEx<Map<String, List<Double>>, Map<String, List<Double>>> deductFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<Double>> target = (Map<String, List<Double>>)given0;
    		Map<String, List<Double>> source = (Map<String, List<Double>>)given1;
    		// Removal drops whole channels by key, not individual values.
    		for(Entry<String, List<Double>> entry: source.entrySet())
    				target.remove(entry.getKey());
		};
	}

	@SuppressWarnings("unchecked")
	@Nonnull
	@Override
	public FunctionEx<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> finishFn() {
		return (FunctionEx & Serializable)(given0) -> {
			Map<String, List<Double>> values = (Map<String, List<Double>>)given0;
			boolean isBitDepthDecreasing = false;
			_log.info("BitDepthDecreasingOperation::::Input Data-->"+values);
			
			// An empty accumulator skips the regression and yields false.
			if(values.size()>0) {
			SimpleRegression regression = new SimpleRegression();
			double i = 0.0;
			if(values.containsKey(bitDepthChannelName)) {
				for(Double entry:values.get(bitDepthChannelName))
					regression.addData(i++, entry);
			}
			
			// SimpleRegression returns NaN for the slope with fewer than two points, and NaN < 0
			// is false. Values [8, 7, 5] at x 0, 1, 2 give a slope of -1.5 and therefore true.
			isBitDepthDecreasing= (regression.getSlope()<0?true:false);
			}
			
			_log.info("BitDepthDecreasingOperation::::Output Data-->"+isBitDepthDecreasing);
			// The entry is stamped with the wall-clock time of finishing, not with any payload
			// time.
			return new TimestampedEntry<>(System.currentTimeMillis(),outputChannleName,isBitDepthDecreasing);
		};
	}
	
	@Override
	public BiConsumerEx<? super Map<String, List<Double>>, ? super DataPayload> accumulateFn(int index) {
		return null;
	}

	
	/**
	 * Reads a precomputed slope instead of running a regression. If several payloads are named
	 * "bitDepth", the last one wins, so values 3 then -0.2 give true. If none is present, the
	 * slope stays 0 and the result is false.
	 */
	public static boolean isBitDepthDecreasing(List<DataPayload> payloads) {
		_log.info("BitDepthDecreasingOperation::::Input Data-->"+payloads);
		
		double bitDepthSlope = 0;
		boolean isBitDepthDecreasing = false;
		for(DataPayload payload: payloads) {
			if("bitDepth".equals(payload.getNm())) {
				bitDepthSlope=payload.getValue();
			}
		}
		
		isBitDepthDecreasing= (bitDepthSlope<0?true:false);
		
		_log.info("BitDepthDecreasingOperation::::Output Data-->"+isBitDepthDecreasing);
		return isBitDepthDecreasing;
	}
	
	@Override
	public int arity() {
		return 0;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	@Override
	public AggregateOperation<Map<String, List<Double>>, TimestampedEntry<String, Boolean>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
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
