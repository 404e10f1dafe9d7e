/*
 * Corrects operational events marked unknown in a stream of timestamped payload maps, by replacing
 * the "BC_WELL_OE" value of each unknown stretch with an event from one side of it. tryProcess
 * does this inside a Jet pipeline: it holds the unknown payloads in memory and releases them once
 * a known event arrives. correctUnknownEvent does the same for a batch the caller passes in, and
 * reloads the unknown stretch through PayloadDAO instead. Both use shared fields holding the
 * previous event, the event before the current unknown run, and their bit-depth states. close
 * serializes the whole processor into PreState_Data, and the first correctUnknownEvent call reads
 * it back through InitPreviosState.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class UnknownEventCorrectionP extends AbstractProcessor implements Closeable,Serializable {
	private static final long serialVersionUID = 1L;
	private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
	private OperationalEvents prevToPrevEvent = OperationalEvents.BC_Undefined;
	/**
	 * Unknown-event payloads that tryProcess holds back until a known event decides what replaces
	 * them; they stay in arrival order so they are emitted oldest first.
	 */
	private List<TimestampedEntry<String, Map<String,DataPayload>>> prevPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
	/**
	 * Bit-depth state seen with the unknown run; it is compared with the states on either side of
	 * the run to choose the replacement event.
	 */
	private String unknownEventBitDepthState = "";
	private String prevBitDepthState = "";
	private String prevToPrevBitDepthState = "";
	/**
	 * Payloads of the unknown stretch that correctUnknownEvent reloads; the list is replaced on
	 * each correction and cleared once copied into the result.
	 */
	private List<TimestampedEntry<String, Map<String,DataPayload>>> delayedPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
	private transient PayloadDAO payloadDao = null;
	/**
	 * Set when correctUnknownEvent sees an unknown event; while it is false the replacement chosen
	 * there stays BC_Unknown.
	 */
	private Boolean isDelayedPayloads = false;
	private String rigID = null;
	/**
	 * Start of the time range reloaded for a correction: the timestamp of the last payload handed
	 * back, or of the first event payload while it is still zero.
	 */
	private long lastUnknownEventEmittedTime = 0L;
	
	private String SQl_FOR_INSERT_STATE = "INSERT INTO PreState_Data (rig_name, key, yhtime, value)";
	private transient Session con = null;
	/**
	 * Prior state deserialized from PreState_Data; it is read only to copy its fields into this
	 * instance.
	 */
	private transient UnknownEventCorrectionP preUnknownEventCorre = null;
	
	private boolean initPreviosState = false;
	private static final Logger _log = Logger.getLogger(UnknownEventCorrectionP.class);

	/**
	 * The DAO and the session are transient, so they are not part of the state that close writes.
	 */
	public UnknownEventCorrectionP(JobConfiguration jobConfiguration) {
		this.rigID = jobConfiguration.getJobInfo().getRigId();
		this.payloadDao = new PayloadDAO();
		this.con = CassandraDBManager.getConnection();
	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
	}
	
	/**
	 * Copies from the stored object only the event and bit-depth history, the delay flag and the
	 * last emitted time; the buffered payloads and unknownEventBitDepthState start empty. Any
	 * failure is logged and the field defaults stay in place.
	 */
	private void InitPreviosState() {
		try {
			this.preUnknownEventCorre = (UnknownEventCorrectionP)new PayloadDAO().getPreStateobject(this.rigID, "UnknownEventCorrectionP",true);
			if(preUnknownEventCorre !=null) {
				this.prevEvent = this.preUnknownEventCorre.prevEvent;
				this.prevToPrevEvent = this.preUnknownEventCorre.prevToPrevEvent;
				this.prevBitDepthState = this.preUnknownEventCorre.prevBitDepthState;
				this.prevToPrevBitDepthState = this.preUnknownEventCorre.prevToPrevBitDepthState;
				this.isDelayedPayloads = this.preUnknownEventCorre.isDelayedPayloads;
				this.lastUnknownEventEmittedTime = this.preUnknownEventCorre.lastUnknownEventEmittedTime;
			}
		} catch (Exception e) {
			_log.error("UnknownEventCorrectionP -InitPreviosState() -Message: Facing issues in initilize UnknownEventCorrectionP  -Error: " +e.getMessage());
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			TimestampedEntry<String,  Map<String,DataPayload>> payloads = ((JetEvent<TimestampedEntry<String, Map<String,DataPayload>>>) item).payload();
			Map<String,DataPayload> currentPayload = payloads.getValue();
			String currentBitDepthState = "0";
			// A payload without "BC_WELL_OE" counts as BC_Undefined, skips the state tracking
			// below and reaches only the final emit check.
			OperationalEvents currentEvent = currentPayload.containsKey("BC_WELL_OE") ? OperationalEvents.canContainState(Integer.valueOf(currentPayload.get("BC_WELL_OE").getVal())) : OperationalEvents.BC_Undefined;
			if(currentPayload.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
				currentBitDepthState = currentPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).getVal();
			}
			
			if(currentPayload.containsKey("BC_WELL_OE")) {
				// An unknown payload is buffered, not emitted. On the first unknown after a
				// non-unknown event, that previous event and its bit-depth state become the
				// reference for what came before the run.
				if(currentEvent.getState() == OperationalEvents.BC_Unknown.getState()) {
					this.prevPayloads.add(payloads);
					this.unknownEventBitDepthState = currentBitDepthState;
					if(this.prevEvent.getState() != OperationalEvents.BC_Unknown.getState()) {
						this.prevToPrevEvent = this.prevEvent;// update current prev into previous to prev event
						this.prevToPrevBitDepthState = this.prevBitDepthState;
					}
				} else if(this.prevEvent.getState() == OperationalEvents.BC_Unknown.getState() && currentEvent.getState() != OperationalEvents.BC_Unknown.getState()) {
					OperationalEvents Events = OperationalEvents.BC_Unknown; 
					if(this.prevPayloads != null && this.prevPayloads.size()>0 ) {
						
						if(this.prevToPrevBitDepthState.equals(this.unknownEventBitDepthState)) {
							Events = this.prevToPrevEvent;
						} else if(currentBitDepthState.equals(this.unknownEventBitDepthState)) {
							Events = currentEvent;
						}
							
					} 
					// Each buffered payload is removed only after it is emitted. If the outbox is
					// full and false is returned, the item is retried with the state unchanged, so
					// only the remaining payloads go out again, with the same replacement.
					while(!this.prevPayloads.isEmpty()) {
						TimestampedEntry<String,Map<String,DataPayload>> TimestampedEntryEventPayload = this.prevPayloads.get(0);
						TimestampedEntryEventPayload.getValue().get("BC_WELL_OE").setVal(String.valueOf(Events.getState()));
						if(!tryEmit(JetEvent.jetEvent(TimestampedEntryEventPayload.getTimestamp(), TimestampedEntryEventPayload))) {
							return false;
						}
						this.prevPayloads.remove(0);
					}	
					this.prevPayloads.clear();
				}
				// This runs for every payload carrying "BC_WELL_OE", so prevEvent stays Unknown
				// through the whole run and the release branch fires only on the first known event
				// after it.
				this.prevEvent = currentEvent;
				this.prevBitDepthState = currentBitDepthState;
			}
			// Known events are emitted after any released buffer, so the output keeps arrival
			// order.
			if(currentEvent.getState() != OperationalEvents.BC_Unknown.getState() && !tryEmit(JetEvent.jetEvent(payloads.getTimestamp(), payloads))) {
				return false;
			}
		} catch (Exception e) {
			if(_log.isDebugEnabled()) {
				_log.error("UnknownEventCorrectionP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(),e);
			} else {
				_log.error("UnknownEventCorrectionP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage());
			}
		}
		// The item counts as consumed unless the outbox was full. An item that throws is logged
		// and dropped, not retried.
		return true;
	}

	/**
	 * Returns the batch with unknown stretches rewritten. Payloads without "BC_WELL_OE", or with
	 * BC_NoDataAvailable, pass through; unknown payloads are left out. On the first known event
	 * after them, the stretch since lastUnknownEventEmittedTime is reloaded, relabelled and placed
	 * before that event. On an exception the partial result is returned.
	 */
	public List<TimestampedEntry<String, Map<String,DataPayload>>> correctUnknownEvent(List<TimestampedEntry<String, Map<String,DataPayload>>> eventPayload){
		List<TimestampedEntry<String, Map<String,DataPayload>>> resultPayloads = new ArrayList<TimestampedEntry<String, Map<String,DataPayload>>>();
		try {
			//call function to initilze state
			if(!initPreviosState) {
				this.InitPreviosState();
				initPreviosState = true;
			}
			
			if(_log.isDebugEnabled()) {
				_log.debug("Unknown::::: "+eventPayload);
			}
			for(TimestampedEntry<String,Map<String,DataPayload>> curPayload : eventPayload) {     
				if(curPayload.getValue().containsKey("BC_WELL_OE")) {
					if(this.lastUnknownEventEmittedTime ==0) {
						this.lastUnknownEventEmittedTime = curPayload.getTimestamp();
					}
					DataPayload data = curPayload.getValue().get("BC_WELL_OE");
					OperationalEvents currentEvent = OperationalEvents.canContainState(Integer.valueOf(data.getVal())); 
					// BC_NoDataAvailable payloads pass through without changing prevEvent, so a
					// gap of them does not end an unknown run.
					if(currentEvent.getState() != OperationalEvents.BC_NoDataAvailable.getState()) {
						String currentBitDepthState="0";	
						if(curPayload.getValue().containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
							currentBitDepthState = curPayload.getValue().get(BCComplexEventStateVariables.BC_BitDepthState.getName()).getVal();
						}
						if(currentEvent.getState() == OperationalEvents.BC_Unknown.getState()) {
							this.isDelayedPayloads = true;
							if(this.prevEvent.getState() != OperationalEvents.BC_Unknown.getState()) {
								this.unknownEventBitDepthState = currentBitDepthState;
								this.prevToPrevEvent = this.prevEvent;// update current prev into previous to prev event
								this.prevToPrevBitDepthState = this.prevBitDepthState;
							}
						} else if(this.prevEvent.getState() == OperationalEvents.BC_Unknown.getState() && currentEvent.getState() != OperationalEvents.BC_Unknown.getState()) {
							OperationalEvents Events = OperationalEvents.BC_Unknown; 
							if(this.isDelayedPayloads) {
								// This rule comes before the bit-depth checks used in tryProcess:
								// when the event before the run equals the one after it, that
								// event fills the gap whatever the bit depth.
								if(this.prevToPrevEvent.getState() == currentEvent.getState()) {
									Events = currentEvent;
								}else if(this.prevToPrevBitDepthState.equals(this.unknownEventBitDepthState)) {
									Events = this.prevToPrevEvent;
								} else if(currentBitDepthState.equals(this.unknownEventBitDepthState)) {
									Events = currentEvent;
								}
							}
							// Reloads the payloads between the last returned timestamp and the
							// current one; the unknown payloads left out above come back through
							// this call.
							this.delayedPayloads = this.payloadDao.createPayload(this.rigID,this.lastUnknownEventEmittedTime, curPayload.getTimestamp(),true,false,false);
							for(TimestampedEntry<String,Map<String,DataPayload>> delayPayload : this.delayedPayloads) {
								if(delayPayload.getValue().containsKey("BC_WELL_OE")) {
									double hookLoad =0;
									double hkldThrslMultiplier = 1.5;
									double bitDepthAvg = 0;
									double prevBlockload = 0;
									if(delayPayload.getValue().containsKey("bitDepth_avg")) {
										bitDepthAvg = delayPayload.getValue().get("bitDepth_avg").getValue();
									}
									// Inslips is rejected when the hook load exceeds the previous
									// block load times the multiplier. The multiplier is 1.3 below
									// bit depth 1000, or when bitDepth_avg is missing and defaults
									// to 0, and 1.5 otherwise. Example: block load 100, bit depth
									// 800 and hook load 140 exceeds 130, so the event becomes
									// BC_Unknown; at bit depth 1500 the limit is 150 and Inslips
									// stays.
									if (bitDepthAvg < 1000) {
										hkldThrslMultiplier = 1.3;
									}
									
									if(delayPayload.getValue().containsKey("hookLoad_avg")) {
										hookLoad = delayPayload.getValue().get("hookLoad_avg").getValue();
									}
									// A hook load equal to BCConstants._LAS counts as zero.
									if(hookLoad == BCConstants._LAS) {
										hookLoad =0;
									}
									if(delayPayload.getValue().containsKey("PreviousBlockLoad")) {
										prevBlockload = delayPayload.getValue().get("PreviousBlockLoad").getValue();
									}
									// This reassigns Events itself, so once one payload fails the
									// check, every later payload in the stretch is also labelled
									// BC_Unknown.
									if(Events.getState() == OperationalEvents.BC_Inslips.getState() && prevBlockload * hkldThrslMultiplier < hookLoad ) {
										Events = OperationalEvents.BC_Unknown;
									}
									DataPayload delaydata =  delayPayload.getValue().get("BC_WELL_OE");
									if(delaydata != null) {
										delaydata.setVal(String.valueOf(Events.getState()));
									}
								}
								resultPayloads.add(delayPayload);
							}
							this.delayedPayloads.clear();
							resultPayloads.add(curPayload);
							// Moves the range start forward so the next reload begins after this
							// event.
							this.lastUnknownEventEmittedTime = curPayload.getTimestamp();
						}else { 
							resultPayloads.add(curPayload);
							this.lastUnknownEventEmittedTime = curPayload.getTimestamp();
						}
						this.prevEvent =  currentEvent;
						this.prevBitDepthState = currentBitDepthState;
					} else {
						resultPayloads.add(curPayload);
					}
				}else {
					resultPayloads.add(curPayload);
				}
			}
			// The last timestamp of the result, pass-through payloads included, becomes the start
			// of the next reload range.
			if(!resultPayloads.isEmpty()) {
				this.lastUnknownEventEmittedTime = resultPayloads.get(resultPayloads.size() - 1).getTimestamp();
			}
			
		} catch(Exception e) {
			_log.error("UnknownEventCorrectionP -correctUnknownEvent() -Error: " + e.getMessage());
		}
		return resultPayloads;
	}

	@Override
	public void close() throws IOException {
		if(this != null) {
			try {
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos))
				{
				    // Java serialization writes every non-transient field, including both payload
				    // lists; the DAO, the session and the restored object are left out.
				    oos.writeObject(this);
				    String serializedObject = Base64.getEncoder().encodeToString(bos.toByteArray());
				    // The row is keyed by rig id and class name, with the current epoch
				    // milliseconds as yhtime.
				    StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);
				    // quotes in the rig id are doubled so the CQL literal stays intact
					SQL.append(" VALUES(").append("'").append(String.valueOf(rigID).replace("'", "''")).append("'").append(", ").append("'").append("UnknownEventCorrectionP").append("'").append(", ").append(System.currentTimeMillis()).append(", ").append("'").append(serializedObject).append("'").append(")");
					con.execute((SQL.toString()));
				}
			} catch (Exception e) {
				_log.error("UnknownEventCorrectionP -close() -Message:",e.getMessage());
			}
		}
	}

}
