/*
 * Reduces a keyed batch of timestamped payload lists to per-stream lists of numbers. Each payload
 * whose name appears in inputDataStreams is filed under its mapped stream, with its value parsed
 * as a Double. Payloads whose value is listed in that name's configured nullValues are dropped.
 * tryProcess unpacks the incoming entry, getOutputDataStreams does the grouping with
 * isValueNotNull as the filter, and a non-empty result is re-emitted under the incoming key and
 * timestamp.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class FilterStreamsP extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;

	private Map<String, String> inputDataStreams;

	private Map<String, Map<String, Object>> inputDataStreamsConfig;

	private final static Logger _log=Logger.getLogger(FilterStreamsP.class);

	public FilterStreamsP(@Nonnull Map<String, String> inputDataStreams, @Nonnull Map<String, Map<String, Object>> inputDataStreamsConfig) {

		this.inputDataStreams=inputDataStreams;

		this.inputDataStreamsConfig=inputDataStreamsConfig;
	}

	@Override
	protected void init(Processor.Context context) throws Exception {

		super.init(context);

	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		try {

			// The cast assumes the upstream stage sends exactly this shape; any other item throws
			// ClassCastException, which the catch below logs before the item is consumed.
			TimestampedEntry<String, List<TimestampedEntry<Long,List<DataPayload>>>> dtPayloadTimeentry=(TimestampedEntry<String, List<TimestampedEntry<Long,List<DataPayload>>>>)item;
			
			List<TimestampedEntry<Long,List<DataPayload>>> payloads=dtPayloadTimeentry.getValue();

			if(_log.isDebugEnabled()){_log.debug("FilterStreamsP::::Input Data-->"+payloads);}
			
			Map<String, List<Double>> dtPayloads=getOutputDataStreams(payloads);

			if(_log.isDebugEnabled() ){_log.debug("FilterStreamsP::::Output Data-->"+dtPayloads);}

			// An empty result emits nothing and still returns true, so the item is dropped; a
			// false from tryEmit makes Jet offer the same item again.
			if(!dtPayloads.isEmpty()) {
				return tryEmit(new TimestampedEntry<>(dtPayloadTimeentry.getTimestamp(),dtPayloadTimeentry.getKey(), dtPayloads));
			}

		} catch(Exception e) {
			if(_log.isDebugEnabled()) {
				_log.error("FilterStreamsP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(),e);
			}else {
				_log.error("FilterStreamsP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
			}
		}

		return true;
	}

	private Map<String,List<Double>> getOutputDataStreams(List<TimestampedEntry<Long,List<DataPayload>>> payloads) {

		Map<String, List<Double>> dtPayloads=new HashMap<>();
		
		if(payloads!=null && !payloads.isEmpty()) {
			for(TimestampedEntry<Long,List<DataPayload>> payload:payloads) {
				List<DataPayload> datas=payload.getValue();
				
				if(datas!=null && datas.size()>0)
					for(DataPayload data:datas) {
						try {
							if(!(isValueNotNull(data))) {
								continue;
							}

							// Several source names may map to one stream; their values are
							// appended to the same list in arrival order, so names a and b both
							// mapped to X give X = [value of a, value of b].
							if( inputDataStreams.containsKey(data.getNm()) ) {
								String inputDataStream=inputDataStreams.get(data.getNm());

								if(!dtPayloads.containsKey(inputDataStream)){
									dtPayloads.put(inputDataStream,new ArrayList<>());
								}

								// A value that does not parse as a number throws
								// NumberFormatException, caught below, so only that payload is
								// skipped and the rest of the batch continues.
								dtPayloads.get(inputDataStream).add(Double.valueOf(data.getValue()));;
							}
						}catch(Exception e) {
							//not printing any logs
						}
					}
			}

		}

		return dtPayloads;
	}

	@SuppressWarnings("unchecked")
	private boolean isValueNotNull(DataPayload payload) {

		String name=payload.getNm();

		Map<String, Object> dataStreamConfig=new HashMap<>();

		// A name without configuration falls back to an empty map, which yields no null markers,
		// so every value of that name passes.
		if(inputDataStreamsConfig!=null && inputDataStreamsConfig.containsKey(name)){
			dataStreamConfig=inputDataStreamsConfig.get(name);
		}

		List<String> nullValues=new ArrayList<>();

		if(dataStreamConfig.containsKey("nullValues") && dataStreamConfig.get("nullValues")!=null) {
			// The setting is split on commas with no trimming, so "x,y" gives the markers "x" and
			// "y", while "x, y" gives "x" and " y" with a leading space.
			nullValues=Arrays.asList(dataStreamConfig.get("nullValues").toString().split(","));
		}

		// Matching is exact and case-sensitive, through List.contains.
		return !nullValues.contains(payload.getVal());
	}

	@Override
	public void close() throws IOException {	  	  
		//not implemented
	}

}
