/*
 * Reclassifies rig operational-event entries that arrive while hook load stays below a threshold
 * derived from the previous block load, relabelling held entries as in-slips. Jet calls tryProcess
 * for each item. When the state changes to one outside the stationary, circulating, rotating and
 * reaming group and hook load is low, the entry is held in prevPayloads. A later change to a state
 * in that group, or one with enough load, relabels the held entries, queues them in pendingEmits
 * and emits them before the current item. correctAbnormalConnections applies a wider batch rule
 * over a list, keeping entries in its own lists across calls. It releases them on a depth jump, a
 * drilling or tripping state, or a 30-minute timeout. Both paths share prevEvent and
 * hkldThrslMultiplier, so calling both on one instance changes how each detects a state change.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * All state lives in instance fields and changes on every call, so results depend on the order in
 * which entries reach this instance.
 */
public class AbnormalConnectionDetectionP extends AbstractProcessor implements Closeable ,Serializable  {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as BC_Undefined, so the first entry whose state differs counts as a change and is
	 * classified.
	 */
	private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
	/**
	 * Entries queued by correctAbnormalConnections after a hold has begun but whose hook load is
	 * no longer under the threshold; they are flushed after delayedInslipPayloads and never
	 * relabelled.
	 */
	private List<TimestampedEntry<String,Map<String,DataPayload>>> delayedPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
	/**
	 * Candidate in-slips entries held by correctAbnormalConnections while hook load stays under
	 * the threshold; they are relabelled to BC_Inslips only when a depth jump releases them.
	 */
	private List<TimestampedEntry<String,Map<String,DataPayload>>> delayedInslipPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
	/**
	 * Recomputed before each use: 1.5, or 1.3 when bit depth is under 1000. For example, a
	 * previous block load of 100 at depth 500 gives a threshold of 130.
	 */
	private double hkldThrslMultiplier = 1.5;
	/**
	 * Entries held back by tryProcess, not yet emitted, until a later state change releases them.
	 */
	private List<TimestampedEntry<String,Map<String,DataPayload>>> prevPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
	/**
	 * Bit depth of the last entry with a state seen by correctAbnormalConnections, compared with
	 * the current depth in the release test.
	 */
	private double prevBitdepth = 0.0;
	/**
	 * Depth when the current hold window opened; 0 means no window is open, so a zero depth leaves
	 * it unset and the next entry reopens it.
	 */
	private double maxBitdepth = 0.0;
	/**
	 * Depth of the first entry added to delayedPayloads in the window; 0 means unset.
	 */
	private double minBitdepth = 0.0;
	/**
	 * Timestamp in ms when the window opened; each later entry is compared against it for the
	 * 30-minute release.
	 */
	private long delayedStartTime = 0L;
	/**
	 * JetEvents released by tryProcess but not yet accepted by the outbox, kept in FIFO order so a
	 * refused emit is retried in order on the next call.
	 */
	private final ArrayDeque<Object> pendingEmits = new ArrayDeque<Object>();

	
	private static final Logger _log = Logger.getLogger(AbnormalConnectionDetectionP.class);
	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			// A failed cast or a missing value ends in the catch below, which logs and returns
			// true, so the item is dropped rather than retried.
			TimestampedEntry<String,Map<String,DataPayload>> payloads = ((JetEvent<TimestampedEntry<String,Map<String,DataPayload>>>) item).payload();
			Map<String,DataPayload> currentPayload = payloads.getValue();
			// Missing keys leave these at 0.0; a block load of 0 never causes a hold.
			double bitDepthAvg = 0.0;
			double prevBlockload = 0.0;
			double hookLoad = 0.0;

			if(currentPayload.containsKey("BC_WELL_OE")){
				DataPayload data = currentPayload.get("BC_WELL_OE");
				// Integer.valueOf throws on a non-numeric value, which ends processing of this
				// item through the catch.
				OperationalEvents currentEvent = OperationalEvents.canContainState(Integer.valueOf(data.getVal()));

				if(currentPayload.containsKey("bitDepth_avg")){
					bitDepthAvg = currentPayload.get("bitDepth_avg").getValue();
				}
				
				if(currentPayload.containsKey("PreviousBlockLoad")){
					prevBlockload = currentPayload.get("PreviousBlockLoad").getValue();
				}
				
				if(currentPayload.containsKey("hookLoad_avg")){
					hookLoad = currentPayload.get("hookLoad_avg").getValue();
				}
				
				// Only transitions are classified. A repeated state leaves held entries waiting
				// and sends the item straight out. The same happens when Jet re-offers a refused
				// item, because prevEvent has already been updated.
				if(currentEvent.getState() != prevEvent.getState()){
					hkldThrslMultiplier = 1.5;
					if(bitDepthAvg < 1000){
						hkldThrslMultiplier = 1.3;
					}

					// Entering one of these five states ends a hold and queues everything held.
					if(currentEvent.getState() == OperationalEvents.BC_Stationary.getState()
							|| currentEvent.getState() == OperationalEvents.BC_Circulate.getState()
							|| currentEvent.getState() == OperationalEvents.BC_Rotating.getState()
							|| currentEvent.getState() == OperationalEvents.BC_RotateAndCirculate.getState()
							|| currentEvent.getState() == OperationalEvents.BC_Reaming.getState()){

						if(prevPayloads != null && prevPayloads.size() > 0){
							for (TimestampedEntry<String, Map<String,DataPayload>> TimestampedEntryEventPayload : prevPayloads) {
								// Held entries are relabelled in place on their own maps, then
								// emitted with their original timestamps.
								TimestampedEntryEventPayload.getValue().get("BC_WELL_OE").setVal(String.valueOf(OperationalEvents.BC_Inslips.getState()));
								pendingEmits.add(JetEvent.jetEvent(TimestampedEntryEventPayload.getTimestamp(),TimestampedEntryEventPayload));
							}
							prevPayloads.clear();
						}
					}else{
						// Hook load below the scaled previous block load holds the entry. For
						// example, block load 100 at depth 500 with hook load 120 is below 130, so
						// the entry is held; a hook load of 140 would release the held entries
						// instead.
						if(prevBlockload > 0 && ((prevBlockload * hkldThrslMultiplier) > hookLoad)){
							prevPayloads.add(payloads);
						}else{
							if(prevPayloads != null && prevPayloads.size() > 0){
								for (TimestampedEntry<String, Map<String,DataPayload>> TimestampedEntryEventPayload : prevPayloads) {
									TimestampedEntryEventPayload.getValue().get("BC_WELL_OE").setVal(String.valueOf(OperationalEvents.BC_Inslips.getState()));
									pendingEmits.add(JetEvent.jetEvent(TimestampedEntryEventPayload.getTimestamp(),TimestampedEntryEventPayload));
								}
								prevPayloads.clear();
							}
						}
					}
					prevEvent = currentEvent;
				}
			}
			// Every item not held in prevPayloads above is emitted here, after the held entries
			// released for it; a held one goes out once, when released. A refused item is offered
			// again.
			return emitPending() && (prevPayloads.stream().anyMatch(held -> held == payloads) || this.tryEmit(JetEvent.jetEvent(payloads.getTimestamp(),payloads)));
		} catch (Exception e) {
			// Both branches log at error level; the stack trace is added only when debug logging
			// is on.
			if(_log.isDebugEnabled()){
				_log.error("AbnormalConnectionDetectionP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(), e);
			}else{
				_log.error("AbnormalConnectionDetectionP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
			}
		}
		// Returning true marks the failed item as consumed.
		return true;
	}
	
	/**
	 * Processes a batch in order and returns the entries that can be released now, which may
	 * include entries held from earlier calls. The rest stay in delayedInslipPayloads and
	 * delayedPayloads for later calls. The returned list holds the same entry objects as the
	 * input, some relabelled.
	 */
	public List<TimestampedEntry<String,Map<String,DataPayload>>> correctAbnormalConnections
	(List<TimestampedEntry<String,Map<String,DataPayload>>> eventPayload){
		List<TimestampedEntry<String,Map<String,DataPayload>>> resultPayloads = new ArrayList<TimestampedEntry<String,Map<String,DataPayload>>>();
		// Declared outside the loop, so an entry missing one of these keys reuses the previous
		// entry's value.
		double bitDepthAvg = 0.0;
		double prevBlockload = 0.0;
		double hookLoad = 0.0;
		
		if(_log.isDebugEnabled()){
			_log.debug("AbnormalConnection::::: "+ eventPayload);
		}
		for (TimestampedEntry<String, Map<String,DataPayload>> curPayload : eventPayload) {

			if(curPayload.getValue().containsKey("BC_WELL_OE")){
				DataPayload data = curPayload.getValue().get("BC_WELL_OE");
				OperationalEvents currentEvent = OperationalEvents.canContainState(Integer.valueOf(data.getVal()));
				if(curPayload.getValue().containsKey("bitDepth_avg")){
					bitDepthAvg = curPayload.getValue().get("bitDepth_avg").getValue();
				}
				if(curPayload.getValue().containsKey("PreviousBlockLoad")){
					prevBlockload = curPayload.getValue().get("PreviousBlockLoad").getValue();
				}

				if(curPayload.getValue().containsKey("hookLoad_avg")){
					hookLoad = curPayload.getValue().get("hookLoad_avg").getValue();
				}

				// An unchanged state with nothing held passes through; while a hold is open, every
				// entry goes through the release rules.
				if(currentEvent.getState() == prevEvent.getState() && delayedInslipPayloads.size() <= 0){
					resultPayloads.add(curPayload);
					continue;
				}else{
					
					hkldThrslMultiplier = 1.5;
					if(bitDepthAvg < 1000){
						hkldThrslMultiplier = 1.3;
					}
					// For a state outside the stationary, circulating, rotating, out-of-hole and
					// unknown group, a low-load entry opens or extends a hold.
					if(currentEvent.getState() != OperationalEvents.BC_Stationary.getState()
							&& currentEvent.getState() != OperationalEvents.BC_Circulate.getState()
							&& currentEvent.getState() != OperationalEvents.BC_Rotating.getState()
							&& currentEvent.getState() != OperationalEvents.BC_RotateAndCirculate.getState()
							&& currentEvent.getState() != OperationalEvents.BC_OutOfHole.getState()
							&& currentEvent.getState() != OperationalEvents.BC_Unknown.getState()){
						
						if(prevBlockload > 0 && ((prevBlockload * hkldThrslMultiplier) > hookLoad)){
							
							// Both lists being non-empty means the hold already saw a higher-load
							// entry. It is flushed without relabelling, and a new window starts
							// with this entry.
							if(!delayedInslipPayloads.isEmpty() && !delayedPayloads.isEmpty()){
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedInslipTimestampedEntry : delayedInslipPayloads) {
									resultPayloads.add(delayedInslipTimestampedEntry);
								}
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
									resultPayloads.add(delayedTimestampedEntry);
								}
								minBitdepth = 0.0;
								maxBitdepth = 0.0;
								delayedStartTime = 0L;
								delayedPayloads.clear();
								delayedInslipPayloads.clear();
							}
							
							// A maxBitdepth of 0 marks that no window is open, so this entry opens
							// one.
							if(maxBitdepth == 0){
								delayedStartTime = curPayload.getTimestamp();
								maxBitdepth = bitDepthAvg;
							}
							
							// 30 minutes in ms, timed from the window's first entry; abs makes
							// out-of-order timestamps count too. On timeout everything goes out
							// without relabelling, with the current entry last.
							if(Math.abs(delayedStartTime - curPayload.getTimestamp()) > 30*60*1000){ //1800000
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedInslipTimestampedEntry : delayedInslipPayloads) {
									resultPayloads.add(delayedInslipTimestampedEntry);
								}
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
									resultPayloads.add(delayedTimestampedEntry);
								}
								minBitdepth = 0.0;
								maxBitdepth = 0.0;
								delayedStartTime = 0L;
								delayedPayloads.clear();
								delayedInslipPayloads.clear();
								resultPayloads.add(curPayload);
							}else{
								delayedInslipPayloads.add(curPayload);
							}
						}else if(delayedInslipPayloads != null && delayedInslipPayloads.size() > 0){
							if(minBitdepth == 0){
								minBitdepth = bitDepthAvg;
							}
							delayedPayloads.add(curPayload);
							// Releases as in-slips when the depth change since the previous entry
							// exceeds |(max - min) - 5| but stays under 100. For example, max 2000
							// and min 1990 give 5, so a move from 1990 to 1998 (8) releases.
							if(Math.abs(bitDepthAvg - prevBitdepth) > Math.abs((maxBitdepth - minBitdepth) - 5)
									&& 100 > Math.abs(bitDepthAvg - prevBitdepth)
									){
								for (TimestampedEntry<String,Map<String,DataPayload>> delayPayload : delayedInslipPayloads) {
									
									if (delayPayload.getValue().containsKey("BC_WELL_OE")){
										DataPayload delaydata = delayPayload.getValue().get("BC_WELL_OE");
										
										if(delaydata != null){
											delaydata.setVal(String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}	
			   						}
									resultPayloads.add(delayPayload);
								}
								
								for (TimestampedEntry<String,Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
									resultPayloads.add(delayedTimestampedEntry);
								}
								minBitdepth = 0.0;
								maxBitdepth = 0.0;
								delayedStartTime = 0L;
								delayedPayloads.clear();
								delayedInslipPayloads.clear();
							}else if(currentEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()
									|| currentEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState()
									|| currentEvent.getState() == OperationalEvents.BC_TripIn.getState()
									|| currentEvent.getState() == OperationalEvents.BC_TripOut.getState()
									|| currentEvent.getState() == OperationalEvents.BC_RotatingIn.getState()
									|| currentEvent.getState() == OperationalEvents.BC_RotatingOut.getState()
									|| currentEvent.getState() == OperationalEvents.BC_Reaming.getState()
									|| currentEvent.getState() == OperationalEvents.BC_BackReaming.getState()
									|| currentEvent.getState() == OperationalEvents.BC_PumpIn.getState()
									|| currentEvent.getState() == OperationalEvents.BC_PumpOut.getState()){
								
								// In a drilling, tripping, reaming or pumping state the hold is
								// dropped, and both lists go out with their labels unchanged.
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedInslipTimestampedEntry : delayedInslipPayloads) {
									resultPayloads.add(delayedInslipTimestampedEntry);
								}
								for (TimestampedEntry<String, Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
									resultPayloads.add(delayedTimestampedEntry);
								}
								
								minBitdepth = 0.0;
								maxBitdepth = 0.0;
								delayedStartTime = 0L;
								delayedPayloads.clear();
								delayedInslipPayloads.clear();
							}
						}else{
							resultPayloads.add(curPayload);
						}
					}else{
						// In the excluded group, entries pass through unless a hold is open; if
						// one is open, the same load and timeout rules apply.
						if(delayedInslipPayloads != null && delayedInslipPayloads.size() > 0){
							if(prevBlockload > 0 && ((prevBlockload * hkldThrslMultiplier) > hookLoad)){
								
								if(!delayedInslipPayloads.isEmpty() && !delayedPayloads.isEmpty()){
									for (TimestampedEntry<String,Map<String,DataPayload>> delayedInslipTimestampedEntry : delayedInslipPayloads) {
										resultPayloads.add(delayedInslipTimestampedEntry);
									}
									for (TimestampedEntry<String,Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
										resultPayloads.add(delayedTimestampedEntry);
									}
									minBitdepth = 0.0;
									maxBitdepth = 0.0;
									delayedStartTime = 0L;
									delayedPayloads.clear();
									delayedInslipPayloads.clear();
								}
								
								if(maxBitdepth == 0){
									delayedStartTime = curPayload.getTimestamp();
									maxBitdepth = bitDepthAvg;
								}
								
								if(Math.abs(delayedStartTime - curPayload.getTimestamp()) > 30*60*1000){ //1800000
									for (TimestampedEntry<String, Map<String,DataPayload>> delayedInslipTimestampedEntry : delayedInslipPayloads) {
										resultPayloads.add(delayedInslipTimestampedEntry);
									}
									for (TimestampedEntry<String, Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
										resultPayloads.add(delayedTimestampedEntry);
									}
									minBitdepth = 0.0;
									maxBitdepth = 0.0;
									delayedStartTime = 0L;
									delayedPayloads.clear();
									delayedInslipPayloads.clear();
									resultPayloads.add(curPayload);
								}else{
									delayedInslipPayloads.add(curPayload);
								}
							}else{
								if(minBitdepth == 0){
									minBitdepth = bitDepthAvg;
								}
								delayedPayloads.add(curPayload);
							}
							
							// Runs after the entry has been placed, so the depth test can release
							// the entry just held or queued together with the rest.
							if(Math.abs(bitDepthAvg - prevBitdepth) > Math.abs((maxBitdepth - minBitdepth) - 5)
									&& 100 > Math.abs(bitDepthAvg - prevBitdepth)
									){
								for (TimestampedEntry<String,Map<String,DataPayload>> delayPayload : delayedInslipPayloads) {
									
									if (delayPayload.getValue().containsKey("BC_WELL_OE")){
										DataPayload delaydata = delayPayload.getValue().get("BC_WELL_OE");
										
										if(delaydata != null){
											delaydata.setVal(String.valueOf(OperationalEvents.BC_Inslips.getState()));
										}	
			   						}
									resultPayloads.add(delayPayload);
								}
								
								for (TimestampedEntry<String,Map<String,DataPayload>> delayedTimestampedEntry : delayedPayloads) {
									resultPayloads.add(delayedTimestampedEntry);
								}
								minBitdepth = 0.0;
								maxBitdepth = 0.0;
								delayedStartTime = 0L;
								delayedPayloads.clear();
								delayedInslipPayloads.clear();
							}
						}else{
							resultPayloads.add(curPayload);
						}
					}
				}

				// Updated for every entry that has a state, including passed-through ones, so the
				// next comparison is against the previous entry that had a state.
				prevEvent = currentEvent;	
				prevBitdepth = bitDepthAvg;

			}else{
				// Entries with no state are returned at once, so they can come out ahead of
				// earlier held entries.
				resultPayloads.add(curPayload);
			}
		}
		return resultPayloads;
	}
	
	/**
	 * Drains pendingEmits front to back, removing each event only after the outbox accepts it. A
	 * result of false means some events remain and the caller must not emit the current item yet.
	 */
	private boolean emitPending() {
		while (!pendingEmits.isEmpty()) {
			if (!this.tryEmit(pendingEmits.peek())) {
				return false;
			}
			pendingEmits.poll();
		}
		return true;
	}
	
	/**
	 * Holds no resources; held entries are left as they are.
	 */
	@Override
	public void close() throws IOException {
	}

}
