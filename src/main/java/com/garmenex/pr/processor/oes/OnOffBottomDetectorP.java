/*
 * Turns batches of rig payloads into an on-bottom or off-bottom signal. Incoming names are mapped
 * through dataStreams to logical streams, the rigState value is looked up in OperationalEvents,
 * and slide drilling, rotary drilling or slide assist means on bottom. A BC_WELL_OE_Variable
 * entry, with its timestamp as a second payload, is emitted under key ALL only when that signal
 * changes. emitEvents parks a refused entry in pendingEntry, which both tryProcess overloads and
 * complete flush before anything else. Under debug logging, each emitted change is also written to
 * a CSV file.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class OnOffBottomDetectorP extends AbstractProcessor implements Closeable,Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps source payload names to logical stream names; only mapped payloads take part, and the
	 * logical name rigState drives the decision.
	 */
	private Map<String, String> dataStreams;
	/**
	 * Last emitted signal; it is null until the first emission, which forces that first emission.
	 */
	private String prevBottom = null;
	/**
	 * Starts at BC_Undefined, so the first rigState with any other state counts as a change.
	 */
	private OperationalEvents prevOperationalEvent = OperationalEvents.BC_Undefined;
	private BufferedWriter brw = null;
	private TreeMap<String,String> outputValues = new TreeMap<>();
	private final String CONSTANT_KEY = "ALL";
	/**
	 * Holds at most one entry the outbox refused; transient, so it is not serialized with the
	 * processor.
	 */
	private transient Object pendingEntry = null;
	
	private final static Logger _log=Logger.getLogger(OnOffBottomDetectorP.class);

    public OnOffBottomDetectorP(@Nonnull Map<String, String> inputDataStreamsConfig) {
    	dataStreams = inputDataStreamsConfig;
    }

	@Override
	protected void init(Processor.Context context) throws Exception {

		if(_log.isDebugEnabled()) {
			outputValues.put("BC_WELL_OE_Variable", "");
			outputValues.put("BC_WELL_OE_Variable_Timestamp", "");
			outputValues.put("yhtime", "");
		
			StringBuilder frictionTestBuilder=new StringBuilder();
			for (Map.Entry<String, String> channel : outputValues.entrySet()) {
				frictionTestBuilder.append(channel.getKey() + ",");
			}
		
			// The relative path puts the file in the process's working directory, and it is opened
			// without append, so each init replaces the earlier contents.
			File eventsFile = new File("onoff_bottom_events.csv");
			brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(eventsFile)));
			brw.write(frictionTestBuilder.toString()+"\n");
			brw.flush();
		}

		super.init(context);
	}

    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

    	// Flushes a parked entry first; false makes Jet offer this item again, so the signal state
    	// is not advanced twice.
    	if(!tryProcess()) {
    		return false;
    	}

    	try {
    		TimestampedEntry<Long,List<DataPayload>> payloads = (TimestampedEntry<Long,List<DataPayload>>)item;

    		Map<String,DataPayload> sourcePayloads = new HashMap<>();

    		// If two source names map to the same logical stream, the later payload in the batch
    		// wins.
    		for(DataPayload dtPayload:payloads.getValue()) {

    			if(dataStreams.containsKey(dtPayload.getNm())) {
    				String inputDataStream=dataStreams.get(dtPayload.getNm());
    				sourcePayloads.put(inputDataStream, dtPayload);
    			}
    		}

    		if(!sourcePayloads.isEmpty()) {
    			
    			// A batch with mapped streams but no rigState defaults to off bottom, so it can
    			// switch an on-bottom signal off.
    			String bottom = "BC_OFFBOTTOM";

    			if(sourcePayloads.containsKey("rigState")) {
    				// The value is parsed as a double and truncated, so "3.0" and "3.7" both look
    				// up state 3; a non-numeric value throws and is logged.
    				OperationalEvents event = OperationalEvents.canContainState(Double.valueOf(sourcePayloads.get("rigState").getVal()).intValue());
    				
    				// States are compared by number, so only a change of rig state recomputes the
    				// signal; a repeated state keeps the previous signal, or off bottom if none
    				// was emitted yet.
    				if(prevOperationalEvent.getState() != event.getState()) {
    					if (event.getState() == OperationalEvents.BC_SlideDrilling.getState() || 
    							event.getState() == OperationalEvents.BC_RotaryDrilling.getState() || 
    							event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
    						bottom = "BC_ONBOTTOM";
    					}
    					prevOperationalEvent = event;
    				}else {
    					bottom = prevBottom;
    					bottom = (bottom == null)? "BC_OFFBOTTOM" : bottom;
    				}
    			}
    			// The comparison ignores case; signals ON, ON, OFF give emissions on the first and
    			// third batches.
    			if(prevBottom == null || !bottom.equalsIgnoreCase(prevBottom)) {
					emitEvents(payloads.getTimestamp(),bottom);
					prevBottom = bottom;
    			}
    		}

    	}catch(Exception e) {
			if(_log.isDebugEnabled()) {
				_log.error("OnOffBottomDetectorP -tryProcess() -Message: Unable to process data payload. -Error:"
			+e.getMessage(),e);
			}else {
				_log.error("OnOffBottomDetectorP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
			}
    	}
    	
    	return true;
    }

	/**
	 * Stamps both payloads with the same time, writes the debug row, then tries to emit; a refused
	 * entry stays in pendingEntry for the next tryProcess or complete call.
	 */
	public void emitEvents(long yhtime, String bcOEVariable) {
		Map<String, DataPayload> statePayloads = new HashMap<String, DataPayload>();
		
		/*
		 * create a common payload for output
		 * prepare output payloads. can publish many
		 * at once
		 */
		statePayloads.put("BC_WELL_OE_Variable", new DataPayload(yhtime, "BC_WELL_OE_Variable", bcOEVariable, "A", "UNITLESS", 1., true, true));
		statePayloads.put("BC_WELL_OE_Variable_Timestamp", new DataPayload(yhtime, "BC_WELL_OE_Variable_Timestamp", String.valueOf(yhtime), "A", "UNITLESS", 1., true, true));
		
		// A failed CSV write is swallowed so the entry below is still emitted.
		try {
			if(_log.isDebugEnabled()) {
				// Values are cleared first, so a key not updated this time writes an empty column.
				for (Map.Entry<String,String> data : outputValues.entrySet()) {
					data.setValue("");
				}

				if(outputValues.containsKey("BC_WELL_OE_Variable")) {
					outputValues.put("BC_WELL_OE_Variable", bcOEVariable);
				}
				
				if(outputValues.containsKey("BC_WELL_OE_Variable_Timestamp")) {
					outputValues.put("BC_WELL_OE_Variable_Timestamp", String.valueOf(yhtime));
				}
				
				StringBuilder builder=new StringBuilder();
				// TreeMap sorts the keys, so both BC_ keys come before yhtime, and the time
				// appended last lines up with the header's yhtime column.
				for (Map.Entry<String,String> data : outputValues.entrySet()) {
					if(!"yhtime".equalsIgnoreCase(data.getKey())) {
						builder.append(data.getValue() + ",");
					}
				}
				
				builder.append(DateFormatUtils.formatUTC(yhtime,  "yyyy-MM-dd HH:mm:ss"));
				
				brw.write(builder.toString()+"\n");
				brw.flush();
			}
		}catch(Exception e) {}
		
		pendingEntry = new TimestampedEntry<>(yhtime,CONSTANT_KEY,statePayloads);
		if(tryEmit(pendingEntry)) {
			pendingEntry = null;
		}
	}

	@Override
	public boolean tryProcess() {
		// Returns true once nothing is parked, letting Jet move on to new input.
		if(pendingEntry != null && !tryEmit(pendingEntry)) {
			return false;
		}
		pendingEntry = null;
		return true;
	}

	@Override
	public boolean complete() {
		return tryProcess();
	}

	@Override
	public void close() throws IOException {
		// The writer is closed only under debug logging, the same check init used to open it.
		if(_log.isDebugEnabled()) {
			if(brw != null)
				brw.close();
		}
	}
}
