/*
 * Collects timestamped payload batches into lists grouped by input stream name and then reduces
 * each group to an average through BCAggregations. The constructor derives the name-to-stream
 * mapping from the configuration. accumulateFn appends matching payloads to their stream's list.
 * combineFn and deductFn add or remove payloads matched by timestamp within a stream. finishFn
 * averages each group that has values passing CommonUtils.isValueNotNull, emits a placeholder
 * payload for groups with none, and reduces the "yhtime" group with "middle", adding a "datacount"
 * entry.
 */
package com.garmenex.pr.aggregator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCAggregations;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class AveragingAggregation implements
	AggregateOperation1<TimestampedEntry<Long,List<DataPayload>>,  Map<String, List<DataPayload>>, Map<String, List<DataPayload>>>, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Keys are payload names and values are the stream names that become group keys; the map is
	 * built once in the constructor.
	 */
	private Map<String,String> dataStreams;
	private Map<String,Object> inputDataStreamsConfig;
	
	
	private static final Logger _log = Logger.getLogger(AveragingAggregation.class);
	
	public AveragingAggregation(@Nonnull Map<String,Object> inputDataStreamsConfig) {
		this.inputDataStreamsConfig=inputDataStreamsConfig;
		// The mapping is parsed for the "avg" aggregation type from the same configuration that
		// finishFn later passes to isValueNotNull.
		dataStreams = CommonUtils.parseDataStreams("avg", inputDataStreamsConfig);
	}

	@Override
	public SupplierEx<Map<String, List<DataPayload>>> createFn() {
		return (SupplierEx & Serializable)ConcurrentHashMap<String, List<DataPayload>>::new;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public BiConsumerEx<Map<String, List<DataPayload>>, TimestampedEntry<Long,List<DataPayload>>> accumulateFn() {
			return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<DataPayload>> values = (Map<String, List<DataPayload>>)given0;
			TimestampedEntry<Long,List<DataPayload>> entry = (TimestampedEntry<Long,List<DataPayload>>)given1;
			// No deduplication happens here, and several payload names can map to one stream. With
			// dataStreams {p1: temp, p2: temp}, payloads from both names are appended under
			// "temp".
			for (DataPayload dtPayload : entry.getValue()) {
				if(dataStreams.containsKey(dtPayload.getNm())) {
					String inputDataStream = dataStreams.get(dtPayload.getNm());
					if(!values.containsKey(inputDataStream))
						values.put(inputDataStream, new Vector<DataPayload>());
					values.get(inputDataStream).add(dtPayload);
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> combineFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<DataPayload>> target = (Map<String, List<DataPayload>>)given0;
    		Map<String, List<DataPayload>> source = (Map<String, List<DataPayload>>)given1;
    		for(Entry<String, List<DataPayload>> entry: source.entrySet()) {
    			// When the stream is missing from target, the else branch stores the source's list
    			// object itself.
    			if(target.containsKey(entry.getKey())) {
    				for(DataPayload payload: entry.getValue()) {
    					// Within a stream, a payload is added only if no payload with the same
    					// timestamp is already present.
    					DataPayload data =target.get(entry.getKey()).stream().filter(dt -> dt.getTs() == payload.getTs()).findFirst().orElse(null);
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
	public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> deductFn() {
		return (BiConsumerEx & Serializable)(given0,given1) -> {
			Map<String, List<DataPayload>> target = (Map<String, List<DataPayload>>)given0;
    		Map<String, List<DataPayload>> source = (Map<String, List<DataPayload>>)given1;
    		for(Entry<String, List<DataPayload>> entry: source.entrySet()) {
    			if(target.containsKey(entry.getKey())) {
    				List<DataPayload> payloads = new Vector<>();
    				for(DataPayload payload: entry.getValue()) {
    					// Matches are collected before removeAll so the list is not altered while
    					// it is being streamed; streams absent from target are skipped.
    					DataPayload data =target.get(entry.getKey()).stream().filter(dt -> dt.getTs() == payload.getTs()).findFirst().orElse(null);
    					if(data!=null) payloads.add(data);
    				}
    				target.get(entry.getKey()).removeAll(payloads);
    				
    			}
    		}
			
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public FunctionEx<? super Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> finishFn() {
		return (FunctionEx & Serializable)(given0) -> {
			Map<String, List<DataPayload>> groups = (Map<String, List<DataPayload>>)given0;
			// The yhtime group is held back and handled after the loop, so it is emitted only if
			// at least one other group produced output.
			String yhtimeKey = null;
			List<DataPayload> dataPayloads = null;
			Map<String, List<DataPayload>> targetPayloads = new ConcurrentHashMap<>();
			for(Entry<String, List<DataPayload>> dtPayload: groups.entrySet()) {
				// Null or empty groups yield no output key at all.
				if(dtPayload.getValue()==null || dtPayload.getValue().isEmpty()) continue;
				try {
					// The match ignores case, but the original key is kept so the output uses the
					// same spelling.
					if("yhtime".equalsIgnoreCase(dtPayload.getKey())) {
						yhtimeKey=dtPayload.getKey();
						dataPayloads=dtPayload.getValue();
						continue;
					}else {
						List<DataPayload> payloads = new ArrayList<>();
						for(DataPayload payload: dtPayload.getValue()) {
							if(CommonUtils.isValueNotNull(inputDataStreamsConfig, dtPayload.getKey(), payload))
								payloads.add(payload);
						}
						// Only payloads that passed the check are averaged, under the stream name
						// as key.
						if(!payloads.isEmpty()) {
							String typeOfAggregation = "avg";
							targetPayloads.put(dtPayload.getKey(), BCAggregations.aggregateByType(typeOfAggregation,dtPayload.getKey(), payloads));
						}
						else {
							// When no payload passed, a single placeholder named "<stream>_avg"
							// with value BCConstants._LAS is emitted. It takes its time, type,
							// unit and frequency from the middle element, so size 5 gives index 2
							// and size 4 gives index 2.
							String name = dtPayload.getKey()+"_avg";
							DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size()/2);
							DataPayload nullPayload = new DataPayload(payload.getTime(), name, String.valueOf(BCConstants._LAS), payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);
							payloads.add(nullPayload);
							targetPayloads.put(dtPayload.getKey(), payloads);
						}
						
					}
				} catch (Exception e) {
					if(_log.isDebugEnabled()) {
						_log
								.error("AveragingAggregation -finishFn() -Message: Unable to process aggregation operation. -Error:"
										+ e.getMessage(), e);
					}else {
						_log
								.error("AveragingAggregation -finishFn() -Message: Unable to process aggregation operation. -Error:"
										+ e.getMessage());
					}
				}
			}
			// The count is the number of raw yhtime payloads before any filtering, stamped with
			// the first one's timestamp. Twelve yhtime payloads give a datacount value of "12".
			if(!targetPayloads.isEmpty() && yhtimeKey!=null && dataPayloads!=null && !dataPayloads.isEmpty()) {
				String typeOfAggregation = "middle";
				targetPayloads.put(yhtimeKey, BCAggregations.aggregateByType(typeOfAggregation, yhtimeKey, dataPayloads));
				List<DataPayload> datacounts = new ArrayList<>();
				datacounts.add(new DataPayload(dataPayloads.get(0).getTs(), "datacount", String.valueOf(dataPayloads.size()), "A", "UNITLESS", 1.0, true, false));
				targetPayloads.put("datacount", datacounts);
			}
			return targetPayloads;
		};
	}
	
	@SuppressWarnings("hiding")
	@Override
	public <T> BiConsumerEx<? super Map<String, List<DataPayload>>, ? super T> accumulateFn(int index) {
		return null;
	}

	@Override
	public int arity() {
		return 0;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	@Override
	public AggregateOperation<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@SuppressWarnings({ "hiding", "unchecked" })
	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withAccumulateFn(
			BiConsumerEx<? super Map<String, List<DataPayload>>, ? super NEW_T> accumulateFn) {
		return null;
	}

	@Override
	public FunctionEx<? super Map<String, List<DataPayload>>, ? extends Map<String, List<DataPayload>>> exportFn() {
		return null;
	}

	@Override
	public AggregateOperation1<TimestampedEntry<Long, List<DataPayload>>, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withIdentityFinish() {
		return null;
	}

	@Override
	public <R_NEW> AggregateOperation1<TimestampedEntry<Long, List<DataPayload>>, Map<String, List<DataPayload>>, R_NEW> andThen(
			FunctionEx<? super Map<String, List<DataPayload>>, ? extends R_NEW> thenFn) {
		return null;
	}


}
