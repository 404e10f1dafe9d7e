/*
 * Groups payloads from timestamped batches into lists keyed by stream name and turns each list
 * into a slope result. The constructor derives a name-to-stream map from the configuration,
 * accumulateFn routes each payload through it, combineFn merges lists while skipping payloads
 * whose timestamp is already present, and deductFn removes payloads by timestamp. finishFn sends
 * each stream with at least one non-null value to BCAggregations as "slope", puts a placeholder
 * payload for streams whose values are all null, and sets the "yhtime" stream aside. When any
 * stream produced output, it also adds the "middle" aggregation of yhtime and a "datacount" entry
 * holding the number of yhtime payloads.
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
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * Aggregation Class for SLOPE using Hazelcast Jet
 *
 */

public class SlopeAggregation
		implements AggregateOperation1<TimestampedEntry<Long, List<DataPayload>>, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>>, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps an incoming payload name (getNm) to the accumulator key it belongs under; several names
	 * may share one key.
	 */
	private Map<String, String> dataStreams;
	/**
	 * Kept for finishFn, where CommonUtils.isValueNotNull checks each payload against it.
	 */
	private Map<String, Object> inputDataStreamsConfig;

	private final static Logger _log = Logger.getLogger(SlopeAggregation.class);
	
	public SlopeAggregation(@Nonnull Map<String, Object> inputDataStreamsConfig) {
		this.inputDataStreamsConfig = inputDataStreamsConfig;
		// The config is parsed with "slope" as the first argument; dataStreams is fixed for the
		// life of this object.
		this.dataStreams = CommonUtils.parseDataStreams("slope", inputDataStreamsConfig);
	}

	@Override
	public SupplierEx<Map<String, List<DataPayload>>> createFn() {
		// ConcurrentHashMap rejects null keys and values, so a null stream name from dataStreams
		// makes the put in accumulateFn throw.
		return ConcurrentHashMap<String, List<DataPayload>>::new;
	}

	@Override
	public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super TimestampedEntry<Long, List<DataPayload>>> accumulateFn() {
		return (accumulator, item) -> {
			TimestampedEntry<Long, List<DataPayload>> timestamped = (TimestampedEntry<Long, List<DataPayload>>) item;

			for (DataPayload dtPayload : timestamped.getValue()) {
				// Payloads whose name is not in dataStreams are dropped; names mapping to the same
				// stream share one Vector, e.g. "a" and "b" both mapped to "s" give {s=[payload a,
				// payload b]}.
				if (dataStreams.containsKey(dtPayload.getNm())) {
					String inputDataStream = this.dataStreams.get(dtPayload.getNm());
					if (!accumulator.containsKey(inputDataStream)) {
						accumulator.put(inputDataStream, new Vector<>());
					}
					accumulator.get(inputDataStream).add(dtPayload);
				}
			}

		};
	}

	@Override
	public <T> BiConsumerEx<? super Map<String, List<DataPayload>>, ? super T> accumulateFn(int idx) {
		return null;
	}

	@Override
	public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> combineFn() {
		return (target, other) -> {
			for (Map.Entry<String, List<DataPayload>> entry : other.entrySet()) {
				if (target.containsKey(entry.getKey())) {
					for (DataPayload payload : entry.getValue()) {
						// Each payload from the other map is checked by scanning the whole target
						// list, so the work grows with the product of the two list sizes.
						DataPayload data = target.get(entry.getKey()).stream().filter(dt -> dt.getTs() == payload.getTs())
								.findFirst().orElse(null);
						if (data == null) {
							// A payload added here joins the scanned list, so a later payload from
							// other with the same timestamp is skipped too; only the first per
							// timestamp survives.
							target.get(entry.getKey()).add(payload);
						}
					}
				} else {
					// A copy of the other map's list is placed in target, not the list object itself.
					target.put(entry.getKey(), new Vector<>(entry.getValue()));
				}
			}
		};
	}

	@Override
	public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> deductFn() {
		return (target, other) -> {
			for (Map.Entry<String, List<DataPayload>> entry : other.entrySet()) {
				if (target.containsKey(entry.getKey())) {
					// Matches are gathered first and removed together after the scan, so the
					// search always runs over the unchanged target list.
					List<DataPayload> payloads = new Vector<>();
					for (DataPayload payload : entry.getValue()) {
						DataPayload data = target.get(entry.getKey()).stream().filter(dt -> dt.getTs() == payload.getTs())
								.findFirst().orElse(null);
						if (data != null) {
							payloads.add(data);
						}
					}
					// removeAll removes the collected objects by equals, and only the first target
					// payload found for each timestamp is collected.
					target.get(entry.getKey()).removeAll(payloads);
				}
			}
		};
	}

	@Override
	public FunctionEx<? super Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> finishFn() {
		return input -> {			
			String yhtimeKey = null;
			List<DataPayload> dataPayloads = null;
			// Results go into a fresh map; the input accumulator is only read.
			Map<String, List<DataPayload>> targetPayloads = new ConcurrentHashMap<>();
			for (Map.Entry<String, List<DataPayload>> dtPayloads : input.entrySet()) {
				// Streams with a null or empty list are left out of the result entirely.
				if (dtPayloads.getValue() != null && !dtPayloads.getValue().isEmpty()) {
					try {
					if(!"yhtime".equalsIgnoreCase(dtPayloads.getKey())) {
						List<DataPayload>  payloads = new ArrayList<>();
						for(DataPayload payload : dtPayloads.getValue()) {
							// The filtered list only decides which branch runs; aggregateByType
							// below receives the full unfiltered list.
							if(CommonUtils.isValueNotNull(inputDataStreamsConfig, dtPayloads.getKey(), payload)) {
								payloads.add(payload);
							}
						}
						
						if(!payloads.isEmpty()) {
							String typeOfAggregation = "slope";
							targetPayloads.put(dtPayloads.getKey(), BCAggregations.aggregateByType(typeOfAggregation, dtPayloads.getKey(), dtPayloads.getValue()));
						}else {
							// execute default aggregation - replace all null values
							String name = dtPayloads.getKey()+"_slope";
							// The placeholder copies time, type, unit and frequency from the
							// middle payload: index 2 for a list of 5, and also index 2 for a list
							// of 4.
							DataPayload payload = dtPayloads.getValue().get(dtPayloads.getValue().size()/2); 
							DataPayload nullPayload = new DataPayload(payload.getTime(), name, "-1", payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);									
							payloads.add(nullPayload);
							targetPayloads.put(dtPayloads.getKey(), payloads);
						}
					}else {
						// If several keys equal "yhtime" ignoring case, the last one iterated
						// wins, and map iteration order is not defined.
						yhtimeKey = dtPayloads.getKey();
						dataPayloads = dtPayloads.getValue();
					}
					
					}catch(Exception e) {
						// The exception is logged and the loop moves on, so the failing stream is
						// missing from the result; the stack trace is logged only when debug is
						// enabled.
						if(_log.isDebugEnabled()) {
							_log.error("SlopeAggregation -finishFn() -Message: Unable to process aggregation operation. -Error:" + e.getMessage(), e);
						}else {
							_log.error("SlopeAggregation -finishFn() -Message: Unable to process aggregation operation. -Error:" + e.getMessage());
						}
					}
				}
			}
			// yhtime and datacount are added only when at least one other stream produced output
			// and the yhtime list was non-empty.
			if(!targetPayloads.isEmpty() && yhtimeKey != null && dataPayloads != null && !dataPayloads.isEmpty()) {
				String typeOfAggregation = "middle";
				targetPayloads.put(yhtimeKey, BCAggregations.aggregateByType(typeOfAggregation, yhtimeKey, dataPayloads));
				List<DataPayload> datacounts = new ArrayList<DataPayload>();	
				// Example: 60 yhtime payloads give a datacount payload with value "60",
				// timestamped with the first yhtime payload's timestamp.
				datacounts.add(new DataPayload(dataPayloads.get(0).getTs(), "datacount", String.valueOf(dataPayloads.size()), "A", "UNITLESS", 1, true, false));
				targetPayloads.put("datacount", datacounts);
			}
			return targetPayloads;
		};
	}

	@Override
	public int arity() {
		// Reports arity 0 to any caller that asks.
		return 0;
	}

	@Override
	public AggregateOperation<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withAccumulateFns(
			BiConsumerEx... accumulateFns) {
		return null;
	}

	@Override
	public <NEW_T> AggregateOperation1<NEW_T, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withAccumulateFn(
			BiConsumerEx<? super Map<String, List<DataPayload>>, ? super NEW_T> otherAccumulateFn) {
		return null;
	}

	@Override
	public FunctionEx<? super Map<String, List<DataPayload>>, ? extends Map<String, List<DataPayload>>> exportFn() {
		// Returns null; finishFn is the function in this class that builds the result map.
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
