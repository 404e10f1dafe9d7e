package com.garmenex.pr.aggregate.operation;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.impl.aggregate.AggregateOperation1Impl;
import com.hazelcast.jet.impl.aggregate.AggregateOperationImpl;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class CombineAggregateOperation implements AggregateOperation1<TimestampedEntry<String,List<DataPayload>>, Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>>, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys are the payload names accepted by accumulateFn; values are the input stream names that
	 * finishFn uses for the config lookup.
	 */
	private Map<String,String> dataStreams;
	/**
	 * Passed unchanged to CommonUtils.isValueNotNull in finishFn.
	 */
	private Map<String,Object> inputDataStreamsConfig;
	
	
	private static final Logger _log = Logger.getLogger(CombineAggregateOperation.class);
	
	public CombineAggregateOperation(@Nonnull Map<String,Object> inputDataStreamsConfig, Map<String,String> dataStreams) {
		this.inputDataStreamsConfig=inputDataStreamsConfig;
		this.dataStreams = dataStreams;
	}

	@Override
	public SupplierEx<Map<Long, List<DataPayload>>> createFn() {
		return (SupplierEx & Serializable) ConcurrentHashMap<Long, List<DataPayload>>::new;
	}

	@SuppressWarnings("unchecked")
	@Override
	public BiConsumerEx<Map<Long, List<DataPayload>>, TimestampedEntry<String,List<DataPayload>>> accumulateFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<Long, List<DataPayload>> values = (Map<Long, List<DataPayload>>)given0;
			TimestampedEntry<String,List<DataPayload>> entry = (TimestampedEntry<String,List<DataPayload>>)given1;
			// The first payload seen for a name at a timestamp wins. With entry ts 1000 holding
			// [a=1, a=2, b=3] and dataStreams keys {a}, the map becomes {1000: [a=1]}.
			for (DataPayload dtPayload : entry.getValue()) {
				if(dataStreams.containsKey(dtPayload.getNm())) {
					if(!values.containsKey(entry.getTimestamp()))
						values.put(entry.getTimestamp(), new Vector<DataPayload>());
					List<DataPayload> payloads = values.get(entry.getTimestamp());
					boolean isExist=false;
					for(DataPayload payload:payloads) {
						if(dtPayload.getNm().equals(payload.getNm())) {
							isExist=true;
							break;
						}
					}
					if(!isExist)
						payloads.add(dtPayload);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public BiConsumerEx<Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> combineFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<Long, List<DataPayload>> target = (Map<Long, List<DataPayload>>)given0;
    		Map<Long, List<DataPayload>> source = (Map<Long, List<DataPayload>>)given1;
    		for(Entry<Long, List<DataPayload>> entry: source.entrySet()) {
    			// When target lacks the timestamp, the else branch stores the source's own list
    			// object, so both maps then refer to the same list.
    			if(target.containsKey(entry.getKey())) {
    				for(DataPayload payload: entry.getValue()) {
    					// A linear search by name gives the same one-payload-per-name rule as
    					// accumulateFn.
    					DataPayload data =target.get(entry.getKey()).stream().filter(dt -> dt.getNm().equals(payload.getNm())).findFirst().orElse(null);
    					if(data==null) 
    						target.get(entry.getKey()).add(payload);
    				}
    				
    			}else
    				target.put(entry.getKey(), entry.getValue());
    		}
			
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public BiConsumerEx<Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> deductFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<Long, List<DataPayload>> target = (Map<Long, List<DataPayload>>)given0;
    		Map<Long, List<DataPayload>> source = (Map<Long, List<DataPayload>>)given1;
    		for(Entry<Long, List<DataPayload>> entry: source.entrySet()) {
    			if(target.containsKey(entry.getKey())) {
    				// Matching target elements are gathered first and removed afterwards with
    				// removeAll, so the list is not modified while it is being streamed.
    				// Timestamps absent from target are ignored, and emptied lists stay in the
    				// map.
    				List<DataPayload> payloads = new Vector<>();
    				for(DataPayload payload: entry.getValue()) {
    					DataPayload data =target.get(entry.getKey()).stream().filter(dt -> dt.getNm().equals(payload.getNm())).findFirst().orElse(null);
    					if(data!=null) payloads.add(data);
    				}
    				target.get(entry.getKey()).removeAll(payloads);
    				
    			}
    		}
			
		};
	}

	@Override
	public FunctionEx<Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> finishFn() {
		return (FunctionEx & Serializable)(given0) -> {
			Map<Long, List<DataPayload>> groups = (Map<Long, List<DataPayload>>)given0;
			Map<Long, List<DataPayload>> targetPayloads = new ConcurrentHashMap<>();
			for(Entry<Long, List<DataPayload>> entry: groups.entrySet()) {
				List<DataPayload> payloads = new Vector<>();
				for(DataPayload payload: entry.getValue()) {
					// The config lookup uses the mapped stream name when there is one. A payload
					// "x" with dataStreams {x: inX} is checked under "inX", while an unmapped "y"
					// is checked under "y".
					String inputDataStream = dataStreams.get(payload.getNm());
					if(inputDataStream==null)
						inputDataStream=payload.getNm();
					if(CommonUtils.isValueNotNull(inputDataStreamsConfig, inputDataStream, payload))
						payloads.add(payload);
				}
				// Every timestamp is kept, even when all its payloads fail the check and its list
				// is empty.
				targetPayloads.put(entry.getKey(), payloads);
			}
			return targetPayloads;
		};
	}

	@Override
	public int arity() {
		return 0;
	}

	@SuppressWarnings({ "unchecked", "hiding" })
	@Override
	public <T> BiConsumerEx<? super Map<Long, List<DataPayload>>, ? super T> accumulateFn(int index) {
        // The index is ignored and the single accumulator is returned, cast through the raw type.
        return (BiConsumerEx<? super Map<Long, List<DataPayload>>, ? super T>) (BiConsumerEx) accumulateFn();
	}

	@Override
	public FunctionEx<? super Map<Long, List<DataPayload>>, ? extends Map<Long, List<DataPayload>>> exportFn() {
		return null;
	}

	@Override
	public AggregateOperation1<TimestampedEntry<String,List<DataPayload>>, Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> withIdentityFinish() {
		// The current create, accumulate, combine, deduct, export and finish functions are wrapped
		// in a Jet implementation, which then produces the identity-finish variant.
		return new AggregateOperation1Impl<>(createFn(), accumulateFn(), combineFn(),
                deductFn(), exportFn(), finishFn()).withIdentityFinish();
	}

	@Override
	public <R_NEW> AggregateOperation1<TimestampedEntry<String,List<DataPayload>>, Map<Long, List<DataPayload>>, R_NEW> andThen(
			FunctionEx<? super Map<Long, List<DataPayload>>, ? extends R_NEW> thenFn) {
		return new AggregateOperation1Impl<TimestampedEntry<String,List<DataPayload>>, Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>>(createFn(), accumulateFn(), combineFn(),
                deductFn(), exportFn(), finishFn()).andThen(thenFn);
	}

	@Override
	public AggregateOperation<Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		 // Only the accumulators are replaced; the other functions come from this class.
		 return (AggregateOperation) new AggregateOperationImpl<>(
	                createFn(), accumulateFns, combineFn(), deductFn(), exportFn(), finishFn());
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<Long, List<DataPayload>>, Map<Long, List<DataPayload>>> withAccumulateFn(
			BiConsumerEx<? super Map<Long, List<DataPayload>>, ? super NEW_T> accumulateFn) {
        return (AggregateOperation1) new AggregateOperation1Impl<>(createFn(), accumulateFn, combineFn(), deductFn(),
                exportFn(), finishFn());
	}


}
