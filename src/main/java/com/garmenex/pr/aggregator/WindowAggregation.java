/*
 * Groups the data payloads of a Jet window into per-input-stream lists and emits them under the
 * stream names. The constructor derives the payload-name-to-stream map from the config once.
 * accumulateFn adds each payload whose name is a key of that map to its stream's list, and
 * combineFn merges a second accumulator while skipping payloads whose timestamp the target list
 * already holds. deductFn removes payloads by timestamp, and finishFn builds a fresh map of the
 * payloads that pass the config check, each renamed to its stream. Accumulators are
 * ConcurrentHashMap instances holding Vector lists.
 */
package com.garmenex.pr.aggregator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class WindowAggregation implements AggregateOperation1<TimestampedEntry<Long, List<DataPayload>>, Map<String, List<DataPayload>>, 
                                            Map<String, List<DataPayload>>>, Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Maps a payload name to the input data stream it belongs to; accumulateFn reads it for every
     * payload, and names that are not keys are never accumulated.
     */
    private Map<String, String> dataStreams;
    /**
     * Kept so finishFn can test each payload against the config with CommonUtils.isValueNotNull.
     */
    private Map<String, Object> inputDataStreamsConfig;

    public WindowAggregation(@Nonnull Map<String, Object> inputDataStreamsConfig) {
        
        this.inputDataStreamsConfig = inputDataStreamsConfig;
        this.dataStreams = CommonUtils.parseDataStreams(inputDataStreamsConfig);

    }

    @Override
    public SupplierEx<Map<String, List<DataPayload>>> createFn() {
        // The intersection cast makes the lambda serializable so the supplier can travel with the
        // job; each call yields a new empty accumulator.
        return (SupplierEx<Map<String, List<DataPayload>>> & Serializable)ConcurrentHashMap::new;
    }


    @Override
    public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super TimestampedEntry<Long, List<DataPayload>>> accumulateFn() {
        return (BiConsumerEx<? super Map<String, List<DataPayload>>, ? super TimestampedEntry<Long, List<DataPayload>>> & Serializable) (accumulator, entry) -> {

            // group payloads by the input data stream their name maps to
            for (DataPayload dtPayload  : entry.getValue()) {
                // Payloads whose name is not a key are dropped here, so they never reach combine,
                // deduct or finish.
                if(dataStreams.containsKey(dtPayload.getNm())){

                    String inputDataStream = dataStreams.get(dtPayload.getNm());
                    // The list is created on first use, so a stream appears in the accumulator
                    // only once it has at least one payload.
                    if(!accumulator.containsKey(inputDataStream)){
                        accumulator.put(inputDataStream, new Vector<>());
                    }
                    accumulator.get(inputDataStream).add(dtPayload);
                }
            }
        };

    }
    

    @Override
    public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> combineFn() {
        return (BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> & Serializable) (target, source) -> {
            
            for (Map.Entry<String, List<DataPayload>> entry : source.entrySet()) {

                // Example: the target list for S holds timestamps 1 and 2 and the source holds 2
                // and 3; the source payload at 2 is skipped, the one at 3 is added, and the
                // target's own payload at 2 stays. Because the list grows inside the loop, two
                // source payloads sharing a timestamp also end up as one.
                if(target.containsKey(entry.getKey())){
                    // add only payloads whose timestamp is not already present
                    for (DataPayload payload : entry.getValue()) {

                        // Linear scan of the target list for each source payload, so merging costs
                        // the product of the two list sizes.
                        DataPayload data = target.get(entry.getKey())
                                                .stream()
                                                .filter(dt -> dt.getTs() == payload.getTs())
                                                .findFirst()
                                                .orElse(null);

                        if(data == null){
                            target.get(entry.getKey()).add(payload);
                        }
                    }
                }
                else{
                    // A copy, so later adds to this stream leave the list held by source alone.
                    target.put(entry.getKey(), new Vector<>(entry.getValue()));
                }
            }

        };

    }

    
    @Override
    public BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> deductFn() {
        return (BiConsumerEx<? super Map<String, List<DataPayload>>, ? super Map<String, List<DataPayload>>> & Serializable) (target, source) -> {
            
            for (Map.Entry<String, List<DataPayload>> entry : source.entrySet()) {

                // Streams absent from target are ignored, and a list emptied by the removal stays
                // in the map as an empty list.
                if(target.containsKey(entry.getKey())){

                    // Matches are collected first and removed after the loop, so the target list
                    // is not changed while it is being streamed.
                    List<DataPayload> payloads = new Vector<>();

                    // collect target payloads matching the source timestamps
                    for (DataPayload payload : entry.getValue()) {

                        // Example: target S has timestamps 1, 2 and 3 and source S has 2 and 5;
                        // only the target payload at 2 is collected, leaving 1 and 3. Only the
                        // first target payload per timestamp is taken.
                        DataPayload data = target.get(entry.getKey())
                                                .stream()
                                                .filter(dt -> dt.getTs() == payload.getTs())
                                                .findFirst()
                                                .orElse(null);

                        if(data != null){
                            payloads.add(data);
                        }
                    }

                    target.get(entry.getKey()).removeAll(payloads);
                }
            }

        };

    }
    

    @Override
    public FunctionEx<? super Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> finishFn() {
        return (FunctionEx<? super Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> & Serializable) grouped -> {

            // A new map is returned, but the payload objects in it are the same ones the
            // accumulator holds.
            Map<String, List<DataPayload>> targetPayloads = new ConcurrentHashMap<>();

            for (Map.Entry<String, List<DataPayload>> entry : grouped.entrySet()) {
                List<DataPayload> payloads = new Vector<>();
                for (DataPayload payload : entry.getValue()) {
                    // Payloads failing the check are left out; a stream whose payloads all fail
                    // still appears with an empty list.
                    if (CommonUtils.isValueNotNull(inputDataStreamsConfig, payload.getKey(), payload)) {
                        // Renames the payload in place to its stream: a payload accumulated under
                        // stream S gets nm S, which also changes the object still held in the
                        // accumulator.
                        payload.setNm(entry.getKey());
                        payloads.add(payload);
                    }
                }
                
                targetPayloads.put(entry.getKey(), payloads);   
            }
            return targetPayloads;
        };
    }
    
    @Override
    public <T> BiConsumerEx<? super Map<String, List<DataPayload>>, ? super T> accumulateFn(int index) {
        return null;
    }


    @Override
    public int arity() {
        return 0;
    }

    @Override
    public AggregateOperation<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> withAccumulateFns(
            BiConsumerEx... accumulateFns) {
        return null;
    }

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
