/*
 * Smooths a stream of well operational-event payloads by folding short-lived events back into the
 * event that came before them, and offers helpers that group and aggregate data-stream payloads.
 * The constructor builds a table of per-event maximum durations from the correction config.
 * process walks each batch in order and keeps the last accepted event payload as pending. It
 * buffers payloads whose event has a configured duration and differs from the pending one, and
 * releases the buffer when a later payload resolves it: buffered payloads inside the duration are
 * relabeled with the pending event's state, and the rest pass unchanged. Pending payload,
 * confirmed event and buffers persist across calls, so batches should arrive in time order and
 * released payloads appear in a later call's output.
 */
package com.garmenex.pr.common;

import com.hazelcast.jet.datamodel.Tuple3;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BCSmallOECorrection 
{
	/**
	 * Data stream names marked for averaging and for slope, parsed from the input stream config;
	 * getAggregatePayloads tests membership against the map values, not the keys.
	 */
	private Map<String,String> avgDataStreams = new java.util.concurrent.ConcurrentHashMap<>();
	private Map<String,String> slopeDataStreams = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Kept so getAggregatePayloads can ask CommonUtils whether a payload's value counts as present
	 * for its stream.
	 */
	private Map<String, Object> inputDataStreamsConfig = new java.util.concurrent.ConcurrentHashMap<>();
	private BCWellOperationalEventsUtils wellOEUtils = null;
	/**
	 * Last accepted event payload; buffered payloads are relabeled with its event state, and it
	 * stays null until the first event payload reaches the pass-through path.
	 */
	private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> penddingPayload = null;
	private long confirmEventTime = 0;
	/**
	 * Event of the previous event payload seen; while it is BC_Undefined no payload is buffered.
	 */
	private OperationalEvents confirmEvent =   OperationalEvents.BC_Undefined;
	/**
	 * Payloads currently held back; element zero is the reference timestamp for every duration
	 * check.
	 */
	private List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> delayedPayloads =  new ArrayList();
	/**
	 * Event name to buffered payloads; values are the delayedPayloads list itself, not copies, so
	 * adding to or clearing delayedPayloads is seen through every entry.
	 */
	private ConcurrentHashMap<String,List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> eventsDelayPayloads =  new ConcurrentHashMap();
	/**
	 * Event name to maximum duration in the payload timestamp unit; only events listed here can be
	 * buffered and relabeled.
	 */
	private Map<String,Long> smallEventConfigDuration = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Logger _log = Logger.getLogger(BCSmallOECorrection.class);
	
	public BCSmallOECorrection(Double freq, Map<String, Double> errorValues
			, Map<String, Object> inputDataStreamsConfig ,Map<String,Object> eventsCorrectionConfigs,JobConfiguration jobConfiguration) {
		// The operator config value is cast to String before parsing, so a missing key yields 0.0;
		// auto block load defaults to true.
		double initalBloackLoad = Double.parseDouble((String)jobConfiguration.getJobInfo().getOperatorConfig().getOrDefault("intialBlockLoad", "0")) ;
		boolean isAutoBlockLoadEnabled =Boolean.parseBoolean(String.valueOf(jobConfiguration.getJobInfo().getOperatorConfig().getOrDefault("isAutoBlockLoadEnabled", "true")));
		this.inputDataStreamsConfig = inputDataStreamsConfig;
		avgDataStreams = CommonUtils.parseDataStreams("avg",inputDataStreamsConfig);
        slopeDataStreams = CommonUtils.parseDataStreams("slope",inputDataStreamsConfig);
		wellOEUtils = new BCWellOperationalEventsUtils(freq, errorValues,initalBloackLoad,isAutoBlockLoadEnabled,"BCSmallOECorrection");
		// Each top-level config value that is itself a map is read as event name to duration;
		// other values are ignored, and a later map overwrites an earlier duration for the same
		// event.
		if (eventsCorrectionConfigs != null) {
			 for (Map.Entry<String, Object> eventCorrectionConfig : eventsCorrectionConfigs.entrySet()) 
			 {
				 if( eventCorrectionConfig.getValue() instanceof  Map)
				 {
					 Map<String,Object> eventConfigs =	 (Map)eventCorrectionConfig.getValue();
					 for (Map.Entry<String, Object> eventConfig : eventConfigs.entrySet()) 
			         {
						 long timeDuration=0;
						 try
						 {
							 if(OperationalEvents.isContainName(eventConfig.getKey())) 
							 {
								 OperationalEvents event = OperationalEvents.canContainName(eventConfig.getKey());
								 timeDuration = Long.valueOf(eventConfig.getValue().toString());
								 // Negative durations are clamped to zero, so an event of 0 only
								 // folds payloads sharing the first buffered payload's timestamp.
								 smallEventConfigDuration.put(event.getName(), timeDuration > 0 ? timeDuration : 0);
							 }
							 else
							 {
								// Unknown event names are logged and skipped; a value that does
								// not parse as a long lands in the catch below, and the rest of
								// the config is still read.
								_log.error("BCSmallOECorrection -() -Message: Given event name not found."
										+ " Name: "+eventConfig.getKey()
										+ " TimeDuration: "+timeDuration)
								;
							 }
						 }
						catch(Exception e)
						{
							// The stack trace is logged only when debug logging is on; either way
							// the entry is dropped and construction continues.
							if(_log.isDebugEnabled())
								_log.error("BCSmallOECorrection -() -Message: Unable to parse smallEventCorrectionConfigs parameter value."
										+ " -Error: " + e.getMessage(),e);
							else
								_log.error("BCSmallOECorrection -() -Message: Unable to parse smallEventCorrectionConfigs parameter value."
										+ " -Error: " + e.getMessage());
						}
				         
			         }
				 }
			 }
		}
	}

	/**
	 * Returns the payloads to emit for this batch, possibly including payloads buffered in earlier
	 * calls, placed before the payload that released them; the input list is not modified, but
	 * relabeled payloads are changed in place.
	 */
	public List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> process(
			List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> eventPayload) {
		List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> resultPayloads = new ArrayList();
		for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> resPayload : eventPayload) 
		{
			// Only payloads carrying the BC_WELL_OE key in their third tuple map take part in
			// correction.
			if (resPayload.getValue().f2().containsKey("BC_WELL_OE")) 
			{
				DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
				// The event is decoded from the numeric state string, so a non-numeric value
				// throws NumberFormatException out of process.
				OperationalEvents curOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(data.getVal()));
				// Buffering needs a configured duration and a previously seen event; the first
				// event payload ever always takes the else path below and becomes pending.
				if(smallEventConfigDuration.containsKey(curOperationalEvent.getName()) && confirmEvent.getState() !=  OperationalEvents.BC_Undefined.getState())
				{
					long timeDuration = smallEventConfigDuration.get(curOperationalEvent.getName());
					if (penddingPayload != null) 
					{
						DataPayload pendingData = penddingPayload.getValue().f2().get("BC_WELL_OE");
						OperationalEvents lastOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(pendingData.getVal()));
						// confirmEvent is set to the current event before the test below, so its
						// second clause always holds and buffering depends only on whether the
						// event differs from the pending one.
						confirmEvent = curOperationalEvent;
						if (lastOperationalEvent.getState() != curOperationalEvent.getState()  && (confirmEvent.getState() ==  OperationalEvents.BC_Undefined.getState() 
								|| confirmEvent.getState() ==  curOperationalEvent.getState())) 
						{	
							// Buffered payloads do not replace pending, so a run of the same short
							// event keeps being buffered against the last accepted event.
							delayedPayloads.add(resPayload);							
						}
						else
						{
							// Same event as pending: emitted at once, and pending is left as it
							// was.
							resultPayloads.add(resPayload);
						}
						
						// A current event without its own entry means a buffer for another short
						// event may exist and must be resolved now.
						if(!eventsDelayPayloads.containsKey(curOperationalEvent.getName())) 
							 {
									if(!eventsDelayPayloads.isEmpty())
									 {
										 for (java.util.Map.Entry<String, List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> entry : eventsDelayPayloads.entrySet())
								        {
											 ConcurrentHashMap<String,List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> tempCurrentEventsDelayPayloads =  new ConcurrentHashMap();

											 List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> tempDelayPayloads =  new ArrayList();
											 // Iterates a copy because delayedPayloads, which this
											 // entry aliases, is cleared and reseeded inside the
											 // loop.
											 List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> iterdelayPayloads =  new ArrayList<>(entry.getValue());
										 	 for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> tmpdelayPayload : iterdelayPayloads)
										 	    {
										 		  TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>  delayPayload = tmpdelayPayload;
												  DataPayload delaydata = delayPayload.getValue().f2().get("BC_WELL_OE");
												  OperationalEvents delayOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(delaydata.getVal()));
												  
												    // Payloads of the entry's own event are regrouped
												    // under the current event's name; any other event,
												    // including the current payload if it was just
												    // buffered, triggers resolution.
												    if(entry.getKey().equals(delayOperationalEvent.getName()))
												    {
												    	tempDelayPayloads.add(delayPayload);
												    	tempCurrentEventsDelayPayloads.put(curOperationalEvent.getName(), tempDelayPayloads);					
												    }
												    else
												    {
												    	LinkedHashMap<String,List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> tempeventsDelayPayloads = new LinkedHashMap<>(tempCurrentEventsDelayPayloads);
														 for (java.util.Map.Entry<String, List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> entry1 : tempeventsDelayPayloads.entrySet()) 
														 {
															 List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> existingTempDelayPayloads = entry1.getValue();
															 if(existingTempDelayPayloads != null && !existingTempDelayPayloads.isEmpty())
															 {
																 List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> tempResultPayloads = new ArrayList<>();
																 for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> existingDelayPayload : existingTempDelayPayloads)
																	{
																		  DataPayload delaydata1 =	existingDelayPayload.getValue().f2().get("BC_WELL_OE");
																		  OperationalEvents delayOperationalEvent1 = OperationalEvents.canContainState(Integer.valueOf(delaydata1.getVal()));															 
																		  
																		  if(!smallEventConfigDuration.containsKey(delayOperationalEvent1.getName()))
																				continue;											
																			
																			timeDuration = smallEventConfigDuration.get(delayOperationalEvent1.getName());
																			// Timing is always measured from the first element
																			// of delayedPayloads, not from the first payload of
																			// the list being checked.
																			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> firstDelayPayload  = delayedPayloads.get(0);
																			long timeDiff = (existingDelayPayload.getTimestamp() - firstDelayPayload.getTimestamp());
																			// Example: duration 60, first buffered at 10;
																			// payloads at 10 and 40 are collected, but one at 80
																			// gives 70 > 60, so the whole list is emitted
																			// unchanged and nothing is relabeled.
																			if (timeDiff < 0 || timeDiff > timeDuration) 
																			{
																				tempResultPayloads.clear();
																				resultPayloads.addAll(existingTempDelayPayloads);
																				break;
																			}
																			tempResultPayloads.add(existingDelayPayload);															 
																	}
																 
																 // All checked payloads fit the window, so they are
																 // rewritten to the pending event's state, folding
																 // the short event into the one before it.
																 if(tempResultPayloads != null && !tempResultPayloads.isEmpty())
																 {
																	 DataPayload pendingData1 = penddingPayload.getValue().f2().get("BC_WELL_OE");
																	 OperationalEvents lastOperationalEvent1 = OperationalEvents.canContainState(Integer.valueOf(pendingData1.getVal()));
																	 
																	 for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> delayPayload1 : tempResultPayloads) 
																	  {
																		  DataPayload delaydata1 = delayPayload1.getValue().f2().get("BC_WELL_OE");
																		  OperationalEvents.canContainState(Integer.valueOf(delaydata1.getVal()));
																		  
																		  if (delayPayload1.getValue().f2().containsKey("BC_WELL_OE")) 
													  						{
													  							DataPayload finalEventPayload = delayPayload1.getValue().f2().get("BC_WELL_OE");
													  							if (finalEventPayload != null)
													  								delaydata1.setVal(String.valueOf(lastOperationalEvent1.getState()));

													  						}
																		  resultPayloads.add(delayPayload1);
																	  }
																	 // The first buffered payload becomes the new pending
																	 // baseline before the buffers are cleared below.
																	 penddingPayload  = delayedPayloads.get(0);
																 }
																 eventsDelayPayloads.clear();
																 delayedPayloads.clear();
															 }
														 }
														 // restart the delay buffer from the payload of the other event
														 delayedPayloads.clear();
														 // The payload of the other event becomes element
														 // zero, the new reference timestamp for later
														 // checks.
														 delayedPayloads.add(delayPayload);
												    }
												   
										 	    }
										 }
									 }
									 else
									 {
										 // Starts tracking this event with the live
										 // delayedPayloads list, so the entry grows as more
										 // payloads are buffered.
										 eventsDelayPayloads.put(curOperationalEvent.getName(), delayedPayloads);
									 }
								}
							 else
							 {
								 eventsDelayPayloads.put(curOperationalEvent.getName(), delayedPayloads);
							 }
					 }
					else
					{
						// No baseline yet: this payload becomes pending and is emitted unchanged.
						penddingPayload = resPayload;
						resultPayloads.add(resPayload);
					}
    		 }//event has no small-event duration or no event is confirmed yet
			 else 
			 {	
				 // A payload whose event has no configured duration, or one arriving before any
				 // event is confirmed, resolves every buffer; iterating a snapshot lets the live
				 // map be cleared in the loop.
				 LinkedHashMap<String, List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> tempeventsDelayPayloads = new LinkedHashMap<>(eventsDelayPayloads);
				//LOOP INSIDE EVENTS
				for (java.util.Map.Entry<String, List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>> entry : tempeventsDelayPayloads.entrySet())
		        {
					List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> tempDelayPayloads = entry.getValue();

					if(tempDelayPayloads != null && !tempDelayPayloads.isEmpty())
					 {
							List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>> tempResultPayloads = new ArrayList<>();
							for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> delayPayload : tempDelayPayloads) 
							{
								 DataPayload delaydata = delayPayload.getValue().f2().get("BC_WELL_OE");
								 OperationalEvents delayOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(delaydata.getVal()));															 
								  
								if(!smallEventConfigDuration.containsKey(delayOperationalEvent.getName()))
									continue;											
								
								long timeDuration = smallEventConfigDuration.get(delayOperationalEvent.getName());
								// Example: duration 60, first buffered at 10, payloads at 10 and
								// 40 are collected and relabeled; if one sits at 80 the diff is
								// 70, so the list is flushed unchanged.
								TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> firstDelayPayload  = delayedPayloads.get(0);
								long timeDiff = (delayPayload.getTimestamp() - firstDelayPayload.getTimestamp());
								if (timeDiff < 0 || timeDiff > timeDuration) 
								{
									tempResultPayloads.clear();
									resultPayloads.addAll(tempDelayPayloads);
									break;
								}
								tempResultPayloads.add(delayPayload);							
							}
							// Buffers are cleared whether the payloads were relabeled or flushed;
							// flushed ones were already added to the results.
							eventsDelayPayloads.clear();
							delayedPayloads.clear();
						
							if(tempResultPayloads != null && !tempResultPayloads.isEmpty())
							 {
								 // Each collected payload's event value is overwritten with the
								 // pending event's state, in place, before emission.
								 DataPayload pendingData = penddingPayload.getValue().f2().get("BC_WELL_OE");
								 OperationalEvents lastOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(pendingData.getVal()));
								 
								 for (TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> delayPayload : tempResultPayloads) 
								  {
									  DataPayload delaydata =	 delayPayload.getValue().f2().get("BC_WELL_OE");
									  OperationalEvents.canContainState(Integer.valueOf(delaydata.getVal()));
									  
									  if (delayPayload.getValue().f2().containsKey("BC_WELL_OE")) 
		  						      {
		  							    	DataPayload finalEventPayload = delayPayload.getValue().f2().get("BC_WELL_OE");
		  							      	if (finalEventPayload != null)
		  							      		delaydata.setVal(String.valueOf(lastOperationalEvent.getState()));
		  							  }
									 resultPayloads.add(delayPayload); 
								  }
							  }
					 }			
		        }//END LOOP EVENTS
				 // The resolving payload becomes the new baseline and is emitted after any
				 // released payloads, keeping their order ahead of it.
				 penddingPayload = resPayload;
				 resultPayloads.add(resPayload);
			 }
				// Set for every event payload on either path, so the next payload sees this event
				// as confirmed.
				confirmEvent = curOperationalEvent;
			 }
		     else
			   {
				   // Payloads without an event value pass through untouched and leave all state
				   // unchanged.
				   resultPayloads.add(resPayload);
			   }
			}
		return resultPayloads;
	}
	/**
	 * Regroups timestamp-keyed payload maps into one list per stream; TreeMap iteration is
	 * ascending, so each list is in time order, and a stream absent at some timestamps simply gets
	 * fewer elements.
	 */
	private Map<String, List<DataPayload>> prepareResultPayloads(TreeMap<Long, Map<String, DataPayload>> payloads) {
		Map<String, List<DataPayload>> resultPayloads = new java.util.concurrent.ConcurrentHashMap<>();
		for (Map.Entry<Long, Map<String, DataPayload>> timePayloads : payloads.entrySet()) {
			for (Map.Entry<String, DataPayload> payload : timePayloads.getValue().entrySet()) {
				if (!resultPayloads.containsKey(payload.getKey())) {
					resultPayloads.put(payload.getKey(), new Vector<>());
				}
				resultPayloads.get(payload.getKey()).add(payload.getValue());
			}
		}
		return resultPayloads;
	}

	/**
	 * Builds derived payloads per stream (_avg, _slope, _first, _last) plus yhtime and datacount;
	 * an exception stops the loop but keeps what was built so far.
	 */
	private Map<String, DataPayload> getAggregatePayloads(Map<String, List<DataPayload>> resultPayloads) {

		Map<String, DataPayload> aggreagteOperation = new HashMap<String, DataPayload>();
		String yhtimeKey = null;
		List<DataPayload> dataPayloads = null;
		try {
			for (Map.Entry<String, List<DataPayload>> dtPayload : resultPayloads.entrySet()) {
				if (dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
					// yhtime is matched case-insensitively and held back; if several keys match,
					// the last one seen wins.
					if (!"yhtime".equalsIgnoreCase(dtPayload.getKey())) {
						List<DataPayload> payloads = new ArrayList<>();
						for (DataPayload payload : dtPayload.getValue()) {
							// Only payloads whose values CommonUtils reports as present feed the
							// aggregates; the placeholder branches still index the unfiltered
							// list.
							if (CommonUtils.isValueNotNull(this.inputDataStreamsConfig, dtPayload.getKey(), payload)) {
								payloads.add(payload);
							}
						}
						if (avgDataStreams.containsValue(dtPayload.getKey())) {
							if (!payloads.isEmpty()) {
								String typeOfAggregation = "avg";
								aggreagteOperation.put(dtPayload.getKey() + "_avg",
										BCAggregations.aggregateByTypeWithName(typeOfAggregation,
												dtPayload.getKey() + "_avg", payloads));

								// This _first entry is replaced two statements below by a copy of
								// the first filtered payload.
								aggreagteOperation.put(dtPayload.getKey() + "_first",
										BCAggregations.aggregateByTypeWithName(typeOfAggregation,
												dtPayload.getKey() + "_avg", payloads));
								DataPayload firstPayload = payloads.get(0);
								DataPayload lastPayload = payloads.get(payloads.size() - 1);
								aggreagteOperation.put(dtPayload.getKey() + "_first",
										new DataPayload(firstPayload.getTs(), dtPayload.getKey() + "_first",
												String.valueOf(firstPayload.getValue()), firstPayload.getTyp(),
												firstPayload.getUom(), firstPayload.getFreq(), true, false));
								aggreagteOperation.put(dtPayload.getKey() + "_last",
										new DataPayload(lastPayload.getTs(), dtPayload.getKey() + "_last",
												String.valueOf(lastPayload.getValue()), lastPayload.getTyp(),
												lastPayload.getUom(), lastPayload.getFreq(), true, false));
							} else {
								String name = dtPayload.getKey() + "_avg";
								// With no usable values, the placeholder takes the time of the
								// middle raw payload: for five payloads, index 5 / 2 = 2.
								DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size() / 2);
								DataPayload nullPayload = new DataPayload(payload.getTime(), name,
										String.valueOf(BCConstants._LAS), payload.getTyp(), payload.getUom(), payload.getFreq(),
										true, false);
								aggreagteOperation.put(name, nullPayload);
							}
						}

						// A stream in both the avg and slope sets gets its _first and _last
						// entries rewritten here with the same payloads.
						if (slopeDataStreams.containsValue(dtPayload.getKey())) {
							if (!payloads.isEmpty()) {
								String typeOfAggregation = "slope";
								aggreagteOperation.put(dtPayload.getKey() + "_slope",
										BCAggregations.aggregateByTypeWithName(typeOfAggregation,
												dtPayload.getKey() + "_slope", payloads));
								DataPayload firstPayload = payloads.get(0);
								DataPayload lastPayload = payloads.get(payloads.size() - 1);
								aggreagteOperation.put(dtPayload.getKey() + "_first",
										new DataPayload(firstPayload.getTs(), dtPayload.getKey() + "_first",
												String.valueOf(firstPayload.getValue()), firstPayload.getTyp(),
												firstPayload.getUom(), firstPayload.getFreq(), true, false));
								aggreagteOperation.put(dtPayload.getKey() + "_last",
										new DataPayload(lastPayload.getTs(), dtPayload.getKey() + "_last",
												String.valueOf(lastPayload.getValue()), lastPayload.getTyp(),
												lastPayload.getUom(), lastPayload.getFreq(), true, false));
							} else {
								String name = dtPayload.getKey() + "_slope";
								DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size() / 2);
								// Slope placeholder value is the literal "-1", unlike the _LAS
								// constant used for averages.
								DataPayload nullPayload = new DataPayload(payload.getTime(), name, String.valueOf("-1"),
										payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);
								aggreagteOperation.put(name, nullPayload);
							} 
						}

					} else {
						yhtimeKey = dtPayload.getKey();
						dataPayloads = dtPayload.getValue();
					}
				}
			}

		} catch (Exception ex) {
			if (_log.isDebugEnabled())
				_log.error("BCWellOETimestampCorrection -getAggregatePayloads() -Message: Unable to process aggregation operation."
						+ " -Error:" + ex.getMessage(), ex);
			else
				_log.error(
						"BCWellOETimestampCorrection -getAggregatePayloads() -Message: Unable to process aggregation operation."
								+ " -Error:" + ex.getMessage());
		}
		// yhtime and datacount are added only when at least one other aggregate exists, so a batch
		// holding only yhtime yields an empty map.
		if (!aggreagteOperation.isEmpty() && yhtimeKey != null && dataPayloads != null && !dataPayloads.isEmpty()) {
			String typeOfAggregation = "first";
			aggreagteOperation.put(yhtimeKey,
					BCAggregations.aggregateByTypeWithName(typeOfAggregation, yhtimeKey, dataPayloads));

			// datacount is the number of raw yhtime payloads, stamped with the first one's
			// timestamp.
			aggreagteOperation.put("datacount", new DataPayload(dataPayloads.get(0).getTs(), "datacount",
					String.valueOf(dataPayloads.size()), "A", "UNITLESS", 1d, true, false));
		}
		return aggreagteOperation;
	}
}
