/*
 * Jet processor that turns each incoming timestamped map of channel name to payload list into one
 * flat list of aggregated payloads, and emits it under the same timestamp and key. Every channel
 * except "yhtime" goes to BCAggregations with type "avg", while "yhtime" uses "last". A channel
 * whose aggregation throws is logged and skipped, so the remaining channels still go out.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCAggregations;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class RunningAvgP  extends  AbstractProcessor  implements  Closeable,  Serializable{

	private static final long serialVersionUID = 1L;

	private static final Logger _log = Logger.getLogger(RunningAvgP.class);

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);

	}


	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int  ordinal,  @Nonnull Object item)throws Exception {

		try {

			// A wrong item type raises ClassCastException here; the outer catch logs it and the
			// item is dropped.
			TimestampedEntry<String, Map<String, List<DataPayload>>> payloads  =  (TimestampedEntry<String, Map<String, List<DataPayload>>>)item;

			if(_log.isDebugEnabled())
				_log.debug("RunningAvgP::::Input Data-->"+payloads);

			List<DataPayload>  targetPayloads  =  new ArrayList<>();

			// A null or empty map still leads to an emit, with an empty list.
			if(payloads.getValue()!=null && (!payloads.getValue().isEmpty())) {

				Map<String, List<DataPayload>> datas = payloads.getValue();
				if (datas!=null && datas.size()>0) {
					for (Map.Entry<String, List<DataPayload>> data : datas.entrySet()) {
						try {
							if (!"yhtime".equalsIgnoreCase(data.getKey())) {

								String  typeOfAggregation  =  "avg";

								// Empty lists are skipped for averaged channels, whereas the
								// "yhtime" branch passes its list on whatever its size.
								if (data.getValue().size()>0)
									targetPayloads.addAll(BCAggregations.aggregateByType(typeOfAggregation, payloads.getKey(), data.getValue()));
							}else {
								targetPayloads.addAll(BCAggregations.aggregateByType("last", payloads.getKey(), data.getValue()));
							}

						}catch(Exception e){
							if(_log.isDebugEnabled())
								_log.error("RunningAvgP -tryProcess() -Message: Unable to aggregate channel "+data.getKey()+". -Error:"+e.getMessage(), e);
							else
								_log.error("RunningAvgP -tryProcess() -Message: Unable to aggregate channel "+data.getKey()+". -Error:"+e.getMessage());
						}
					}
				}



			}


			if(_log.isDebugEnabled())
				_log.debug("RunningAvgP::::Output Data-->"+targetPayloads);

			// Returning false makes Jet offer the same item again later, which reruns all the
			// aggregation for it.
			if (!tryEmit(new TimestampedEntry<>(payloads.getTimestamp(), payloads.getKey(), targetPayloads)))
				return false;

		}
		catch (Exception e) {

			if(_log.isDebugEnabled())
				_log.error("RunningAvgP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(), e);
			else
				_log.error("RunningAvgP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
		}

		// True unless the outbox was full, so an item is not offered again after an exception.
		return  true;
	}

	@Override
	public  void close()  throws  IOException {
	}	
}
