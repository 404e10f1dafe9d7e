/*
 * Publishes each payload's operational state to a shared Hazelcast map. When change capture is on,
 * it removes the BC_WELL_OE channel from payloads whose state matches the last forwarded one, so
 * only transitions carry the channel downstream. Payloads are forwarded in arrival order, and one
 * that cannot be emitted is held and retried before the next item is read.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;

public class EventCleanerP extends AbstractProcessor implements Closeable,Serializable
{

	private static final long serialVersionUID = 1L;
	/**
	 * State of the last payload forwarded with BC_WELL_OE kept. It starts as BC_Undefined, so the
	 * first state that differs from it passes.
	 */
	private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
	private JobConfiguration jobConfiguration = null;
	private boolean isCapturedChangeEvent=true;
	private boolean isStreamEventWithoutChange=false;
	/**
	 * Output that tryEmit refused, kept so the same item is not processed twice.
	 */
	private transient Object pendingEvent = null;
	private final static Logger  _log=Logger.getLogger(EventCleanerP.class);
	
	public EventCleanerP(@Nonnull ConfigBean configBean)
	{
		this.jobConfiguration =configBean.getJobConfiguration();
		this.isCapturedChangeEvent = configBean.isCapturedChangeEvent();
		this.isStreamEventWithoutChange = configBean.isStreamEventWithoutChange();
	}
	
	
	@Override
	protected void init(Processor.Context context) throws Exception
	{
		super.init(context);
		
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception
	{
		// Jet offers the refused item again, and its output is already built. Emitting that output
		// and returning true consumes the item without repeating the map update or the prevEvent
		// change, which would otherwise strip BC_WELL_OE from a real transition.
		if(this.pendingEvent!=null)
		{
			if(!tryEmit(this.pendingEvent))
				return false;
			this.pendingEvent=null;
			return true;
		}
		try 
		{
			TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent<?>) item).payload();
			Map<String, DataPayload> currentPayload = payloads.getValue();

			if(_log.isDebugEnabled())
				_log.debug(this.jobConfiguration.getJobInfo().getJobName()+" - EventCleanerP Input Data-->::: " +payloads);
			
			if(currentPayload.containsKey("BC_WELL_OE"))
			{
				OperationalEvents currentEvent  = OperationalEvents.canContainState(Integer.valueOf(currentPayload.get("BC_WELL_OE").getVal()));
				// The settled state of the well, read by TLACalculationP, ChannelQualityP and
				// ExpectedDataQualityP from IMap <assetId>BC_WELL_OE.
				if(currentEvent!=null)
					Main.JET_CONTAINER.getMap(this.jobConfiguration.getJobInfo().getAssetId()+"BC_WELL_OE").put("BC_Current_WELL_OE", currentEvent);
							 
				// drop the event channel when the state has not changed
				if(currentEvent!=null && this.isCapturedChangeEvent){
					// On a change, prevEvent moves forward; a repeat loses BC_WELL_OE, but the
					// payload is still forwarded.
					if(this.prevEvent.getState()!= currentEvent.getState())
						this.prevEvent=currentEvent;
					else
						payloads.getValue().remove("BC_WELL_OE");
				}
			} 
			if(_log.isDebugEnabled())
				_log.debug(this.jobConfiguration.getJobInfo().getJobName()+" - EventCleanerP Output Data-->::: " +payloads);

			Object outEvent = JetEvent.jetEvent(payloads.getTimestamp(), payloads);
			if(!tryEmit(outEvent))
			{
				this.pendingEvent=outEvent;
				return false;
			}
		}
		catch(Exception e)
		{
			// Errors are logged and the method falls through to return true, so the item is
			// consumed.
			if(_log.isDebugEnabled())
				_log.error("EventCleanerP -tryProcess() -JobName: "
						+ "-Message: Unable to process data payload. -Error:" + e.getMessage(),e);
			else
				_log.error("EventCleanerP -tryProcess() -JobName: "
						+ "-Message: Unable to process data payload. -Error:" + e.getMessage());	
		}
		return true;
		
	}
	
	@Override
	public void close() throws IOException 
	{

		
	}
}
