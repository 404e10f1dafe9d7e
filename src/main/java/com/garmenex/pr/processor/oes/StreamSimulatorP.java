/*
 * Jet processor that flattens one window result, a map of channel to payload list, into a single
 * map keyed by payload name. It emits that map as a JetEvent wrapping a TimestampedEntry under key
 * "ALL", and along the way truncates state channels to whole numbers.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class StreamSimulatorP extends AbstractProcessor implements Closeable, Serializable
{
	private static final long serialVersionUID = 1L;
	private  String operatorName ="";
	private  JobConfiguration jobConfiguration=null;
	private static final Logger _log = Logger.getLogger(StreamSimulatorP.class);
	
	public StreamSimulatorP(@Nonnull String operatorName, JobConfiguration jobConfiguration){
		this.operatorName=operatorName;
		this.jobConfiguration=jobConfiguration;

	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean  tryProcess(final int  ordinal, @Nonnull final Object  item)  throws Exception {

		try {


			WindowResult  dtPayloadTimeentry  =  (WindowResult)((JetEvent<WindowResult<Map<String,  List<DataPayload>>>>)item).payload();
			Map<String, List<DataPayload>> upStreamPayloads=(Map<String, List<DataPayload>>)dtPayloadTimeentry.result();

			long timestamp=0l;
			String key = "ALL";
			
			Map<String, DataPayload> value = new HashMap<String, DataPayload>();


			for(Map.Entry<String, List<DataPayload>> upStreamPayload:upStreamPayloads.entrySet()) {

				for(DataPayload  dtPayload : upStreamPayload.getValue()) {
					
					// The emitted timestamp is that of the last payload visited; with no payloads
					// it stays 0.
					timestamp=dtPayload.getTs();
				// state channels carry whole numbers; drop the decimal part
				if(dtPayload.getNm().endsWith("State") || dtPayload.getNm().equalsIgnoreCase("BC_WELL_OE")) {
					String str = dtPayload.getVal();
					double  val = Double.valueOf(str);
					// The cast truncates toward zero, so "3.7" becomes "3" and "-2.7" becomes
					// "-2". A non-numeric value throws and drops the whole item. setVal changes
					// the upstream payload object itself.
					int intVal = (int)val;
					dtPayload.setVal(""+intVal);
				}
				// A later payload with the same name replaces an earlier one, so each name keeps
				// only the last value met in iteration order.
				value.put(dtPayload.getNm(), dtPayload);
				
				}
			}
			
			TimestampedEntry<String, Map<String, DataPayload>>  payloads  = new TimestampedEntry<String, Map<String, DataPayload>>(timestamp, key,  value);
			// When the outbox is full this returns false and Jet re-offers the item; the loop then
			// runs again on payloads already truncated, which parse back to the same whole
			// numbers.
			return tryEmit(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
		}catch (Exception e) 
		{

			if(_log.isInfoEnabled())
				_log.error("StreamSimulatorP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(), e);
			else
				_log.error("StreamSimulatorP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
		}

		// True after a failure, so a failed item is not retried.
		return  true;
	}

	@Override
	public  void close()  throws  IOException {

	}
}
