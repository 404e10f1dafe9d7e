package com.garmenex.pr.common;

import com.hazelcast.jet.datamodel.Tuple3;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class BCWellOETimestampCorrection implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Gap threshold in milliseconds; the constructor replaces the 30 s default. When the first new
	 * sample lies at least this far after the last held one, the gap is reported as
	 * BC_NoDataAvailable. For example, with 30000, held samples ending at 1000 and new ones
	 * starting at 40000 give 39000 and take the no-data path, while a start at 5000 gives 4000 and
	 * the samples are pooled.
	 */
	private long noDataAvailableGapInterval = 1000 * 30; 
	/**
	 * Static hole-depth or block-height runs whose first-to-last span does not exceed this many
	 * milliseconds (3000 by default, replaced by the constructor) are folded into a touching
	 * moving run where one exists, rather than kept as a window of their own.
	 */
	private long ignoreStationaryTimeInterval = 1000 * 3;
	/**
	 * Lower bound for the samples that process pools: raw samples older than this are left out of
	 * both tables. It moves forward whenever held samples are emitted, and it is reset to 0,
	 * meaning no bound, when the first event-bearing entry arrives.
	 */
	private long lastProcessedTimestamp = 0l;
	/**
	 * Sample frequency handed to wellOEUtils and stamped on any BC_WELL_OE payload that process
	 * has to create itself.
	 */
	private double freq = 1;
	/**
	 * On/off thresholds for rotaryRPM and totalFlowIn runs in getOnOffDataPayload: a run is on
	 * only when its last value is strictly above the threshold. Both keep these defaults of 5; the
	 * constructor's errorValues go only to wellOEUtils.
	 */
	private double errorRotaryRPM = 5;
	private double errorFlowIn = 5;
	/**
	 * Classifier that turns an aggregate map into an event map holding BC_WELL_OE and the
	 * state-variable entries that updateEventVariables rewrites; it is built once in the
	 * constructor.
	 */
	private BCWellOperationalEventsUtils wellOEUtils = null;
	/**
	 * Event of the held entry. It is null only before the first event-bearing entry, and process
	 * uses that to tell the first case apart.
	 */
	private OperationalEvents lastOperationalEvent = null;
	/**
	 * Entry held back from the previous event-bearing input. It is emitted, whole or split and
	 * retimed, only once the next event-bearing entry shows what followed it.
	 */
	private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> lastPayload = null;
	/**
	 * Channel names that get an _avg member here, or a _slope member in the next field.
	 * getAggregatePayloads looks the names up among the map values, not among the keys.
	 */
	private Map<String, String> avgDataStreams = new ConcurrentHashMap<>();
	private Map<String, String> slopeDataStreams = new ConcurrentHashMap<>();
	/**
	 * Per-channel configuration that CommonUtils.isValueNotNull consults to decide which samples
	 * count as valid when aggregating.
	 */
	private Map<String, Object> inputDataStreamsConfig = new ConcurrentHashMap<>();
	/**
	 * Key given to every entry this class builds itself; entries that are passed through or held
	 * keep their own keys.
	 */
	private final String CONSTANT_KEY = "ALL";
	
	
	private static final Logger _log = Logger.getLogger(BCWellOETimestampCorrection.class);

	
	/**
	 * Reads two operator settings from the job configuration before building the classifier.
	 * intialBlockLoad is cast to String, so a non-String value there throws ClassCastException; it
	 * defaults to "0". isAutoBlockLoadEnabled goes through String.valueOf, so any type is
	 * accepted, and Boolean.parseBoolean makes anything except a case-insensitive "true" count as
	 * false. A null freq throws when it is unboxed into the double field.
	 */
	public BCWellOETimestampCorrection(Double freq, long ignoreStationaryTimeInterval,
									   long noDataAvailableGapInterval, Map<String, Double> errorValues,
									   Map<String, Object> inputDataStreamsConfig, JobConfiguration jobConfiguration) {
		double initalBloackLoad = Double.parseDouble((String)(jobConfiguration.getJobInfo().getOperatorConfig()).getOrDefault("intialBlockLoad", "0"));
		boolean isAutoBlockLoadEnabled = Boolean.parseBoolean(String.valueOf(jobConfiguration.getJobInfo().getOperatorConfig()
		.getOrDefault("isAutoBlockLoadEnabled", "true")));
		this.freq = freq;
		this.wellOEUtils = new BCWellOperationalEventsUtils(freq, errorValues, initalBloackLoad, isAutoBlockLoadEnabled, "BCWellOETimestampCorrection");
		this.inputDataStreamsConfig = inputDataStreamsConfig;
		this.ignoreStationaryTimeInterval=ignoreStationaryTimeInterval;
		this.noDataAvailableGapInterval=noDataAvailableGapInterval;
		// The avg and slope channel sets are derived once, from the same configuration that
		// getAggregatePayloads later passes to isValueNotNull.
		this.avgDataStreams = CommonUtils.parseDataStreams("avg", inputDataStreamsConfig);
		this.slopeDataStreams = CommonUtils.parseDataStreams("slope", inputDataStreamsConfig);
	}
	/**
	 * Runs each input entry through the correction state machine and returns what can be emitted
	 * now. Entries without BC_WELL_OE in their event map go straight to the result, in input
	 * order. Event-bearing entries are never emitted on arrival: each one replaces the held entry,
	 * and the previous held entry or its windows are emitted in its place. The result can
	 * therefore contain samples from an earlier call and lacks the newest event-bearing entry.
	 */
	public List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>> process(
			List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>> processedPayloads){
		
		List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>> resultPayloads = new ArrayList<>();
		// Inputs are handled one at a time; the held entry, the held event and the bound that one
		// iteration leaves behind feed the next, also across calls.
		for(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> 
		 resPayload : processedPayloads){
			boolean requiredAdd = true;
			if(resPayload.getValue().f2().containsKey("BC_WELL_OE")) {
				DataPayload data = resPayload.getValue().f2().get("BC_WELL_OE");
				// The event code is the integer in the BC_WELL_OE value; a non-numeric value
				// throws NumberFormatException.
				OperationalEvents curOperationalEvent =  OperationalEvents.canContainState(Integer.valueOf(data.getVal()));
				if(this.lastOperationalEvent != null) {
					Map<String, List<DataPayload>> lastPayloads = lastPayload.getValue().f1();
					Map<String, List<DataPayload>> currentPayloads = resPayload.getValue().f1();
					// Both tables map timestamp to channel to sample, so samples of different
					// channels taken at the same instant form one row; TreeMap keeps the rows in
					// time order for firstKey and lastKey.
					TreeMap<Long, Map<String, DataPayload>> curTargetPayloads = new TreeMap<Long, Map<String, DataPayload>>();
					TreeMap<Long, Map<String, DataPayload>> lastTargetPayloads = new TreeMap<Long, Map<String, DataPayload>>();
					
					for(Map.Entry<String, List<DataPayload>> dtPayload : currentPayloads.entrySet()) {
						if(dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
							for(DataPayload payload : dtPayload.getValue()) {
								// Samples before lastProcessedTimestamp went out in an earlier
								// emitted entry and are skipped.
								if(payload.getTs() >= lastProcessedTimestamp) {
									if(!curTargetPayloads.containsKey(payload.getTs())) {
										curTargetPayloads.put(payload.getTs(), new ConcurrentHashMap<>());
									}
									curTargetPayloads.get(payload.getTs()).put(dtPayload.getKey(),payload);
								}
							}
						}
					}
					
					for(Map.Entry<String, List<DataPayload>> dtPayload : lastPayloads.entrySet()) {
						if(dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
							for(DataPayload payload : dtPayload.getValue()) {
								// A held sample is dropped when the new entry has a row at the
								// same timestamp. Overlapping rows therefore come from the new
								// entry, and the two tables never share a key.
								if(payload.getTs() >= lastProcessedTimestamp && !curTargetPayloads.containsKey(payload.getTs())) {
									if(!lastTargetPayloads.containsKey(payload.getTs())) {
										lastTargetPayloads.put(payload.getTs(), new ConcurrentHashMap<>());
									}
									lastTargetPayloads.get(payload.getTs()).put(dtPayload.getKey(), payload);
								}
							}
						}
					}
					// A value of 0 stands for an empty table in the tests that follow.
					Long lastTime = 0l;
					Long firstTime = 0l;
					if(!lastTargetPayloads.isEmpty()) {
						lastTime=lastTargetPayloads.lastKey();
					}

					if(!curTargetPayloads.isEmpty()) {
						firstTime=curTargetPayloads.firstKey();
					}
					
					// The event changed between the held entry and the new one, so the change time
					// is searched for inside the samples. With the same event on both sides, the
					// final else emits the held samples as one entry.
					if(lastOperationalEvent.getState() != curOperationalEvent.getState()) {
						// Pooling is chosen when only one side has samples, or when both do and
						// the new ones start less than noDataAvailableGapInterval after the held
						// ones end. With the 30000 default, lastTime 1000 and firstTime 5000 give
						// 4000 and pool; firstTime 40000 gives 39000 and falls to the no-data
						// branch. When neither side has samples and the interval is positive, no
						// branch runs: the held entry and event stay, and the new entry is
						// dropped.
						if((lastTime == 0 && firstTime != 0) ||
						   (lastTime != 0 && firstTime == 0) || 
						   (lastTime > 0 && firstTime > 0 && ((noDataAvailableGapInterval) > 
						   				  (firstTime - lastTime)))){
							
							// The two key sets are disjoint by construction, so the merge loses no
							// rows.
							TreeMap<Long, Map<String, DataPayload>> targetPayloads=new TreeMap<>();
							targetPayloads.putAll(lastTargetPayloads);
							targetPayloads.putAll(curTargetPayloads);
							
							if(!targetPayloads.isEmpty()) {
								// Windows keyed by start time, each already aggregated and
								// classified. The map is empty when holeDepth, blockHeight,
								// rotaryRPM or totalFlowIn gives no runs.
								TreeMap<Long, TimestampedEntry<String, 
									Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>>
										outputpayloads = processPayloads(targetPayloads,lastOperationalEvent,curOperationalEvent);
								
								// A single window after a held BC_Unknown means no split was
								// found. The held samples are emitted as one entry whose event
								// stays as the classifier computed it, with neither forcing nor
								// updateEventVariables.
								if(outputpayloads.size() == 1 && lastOperationalEvent.getState() == OperationalEvents.BC_Unknown.getState()) {
									TreeMap<Long, Map<String, DataPayload>> curRawTargetPayloads = new TreeMap<Long, Map<String, DataPayload>>();
									TreeMap<Long, Map<String, DataPayload>> lastRawTargetPayloads = new TreeMap<Long, Map<String, DataPayload>>();
									for(Map.Entry<String, List<DataPayload>> dtPayload : lastPayloads.entrySet()) {
										if(dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
											for(DataPayload payload : dtPayload.getValue()) {
												if(!lastRawTargetPayloads.containsKey(payload.getTs())) {
													lastRawTargetPayloads.put(payload.getTs(), new HashMap<>());
												}
												lastRawTargetPayloads.get(payload.getTs()).put(dtPayload.getKey(), payload);
											}
										}
									}
									for(Map.Entry<String, List<DataPayload>> dtPayload : currentPayloads.entrySet()) {
										if(dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
											for(DataPayload payload : dtPayload.getValue()) {
												if(!curRawTargetPayloads.containsKey(payload.getTs())) {
													curRawTargetPayloads.put(payload.getTs(), new HashMap<>());
												}
												curRawTargetPayloads.get(payload.getTs()).put(dtPayload.getKey(), payload);
											}
										}
									}
									for(Map.Entry<Long, Map<String, DataPayload>> curPayload :  
										curRawTargetPayloads.entrySet()) {
										if(lastRawTargetPayloads.containsKey(curPayload.getKey())) {
											lastRawTargetPayloads.remove(curPayload.getKey());
										}
									}
									// Only the held samples are emitted, and the new entry becomes
									// the held one. Here lastProcessedTimestamp is set to the
									// first held timestamp, not to the last one as in the other
									// branches.
									if(!lastTargetPayloads.isEmpty()) {
										Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(lastTargetPayloads);
										Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
										Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(lastTargetPayloads.firstKey(), aggregateResult,null);
										Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
										TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(lastTargetPayloads.firstKey(),CONSTANT_KEY,dataTuple);
										resultPayloads.add(outputCorrectedPayload);
										lastProcessedTimestamp = outputCorrectedPayload.getTimestamp();
										lastPayload = resPayload;
										lastOperationalEvent = curOperationalEvent;
									}else {
										lastPayload = resPayload;
										lastOperationalEvent = curOperationalEvent;
									}
								}else if(!outputpayloads.isEmpty()){
									long resTime = 0;
									for(Map.Entry<Long, TimestampedEntry<String, 
											Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
												correctedEntry : outputpayloads.entrySet()){
										if(resTime == 0) {
											resTime = correctedEntry.getValue().getTimestamp();
										}else if(correctedEntry.getValue().getTimestamp() < resTime) {
											break;
										}
									}
									
									// No split is made when there is a single window or when
									// either event is BC_Inslips. The held samples are emitted as
									// one entry labelled with the held event.
									if(outputpayloads.size() == 1 || 
										curOperationalEvent.getState() == OperationalEvents.BC_Inslips.getState() ||
										lastOperationalEvent.getState() == OperationalEvents.BC_Inslips.getState()) {
										
										if(!lastTargetPayloads.isEmpty()) {
											Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(lastTargetPayloads);
											Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
											
											Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(lastTargetPayloads.firstKey(), aggregateResult,null);
											// The state variables are rewritten for the held event
											// before the event value itself is overwritten, so the
											// flags and the label describe the same event.
											updateEventVariables(lastOperationalEvent, outputWellOE);
											Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
											TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(lastTargetPayloads.firstKey(),CONSTANT_KEY,dataTuple);
											// The classifier may leave BC_WELL_OE out. In that
											// case one is created at the first held timestamp with
											// the held event code; otherwise its value is
											// replaced. Either way the emitted label is the held
											// event, not the recomputed one.
											DataPayload eventPayload = outputWellOE.get("BC_WELL_OE");
											if(eventPayload == null) {
												eventPayload = new DataPayload(lastTargetPayloads.firstKey(), 
														"BC_WELL_OE", String.valueOf(lastOperationalEvent.getState()), "A", "UNITLESS", freq, true, true);
												outputWellOE.put("BC_WELL_OE", eventPayload);
											}else {
												eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
											}
											eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
											
											resultPayloads.add(outputCorrectedPayload);
											// The bound moves past every held sample just emitted.
											lastProcessedTimestamp = lastTargetPayloads.lastKey();
										}
										lastPayload = resPayload;
										lastOperationalEvent = curOperationalEvent;
									}else {
										// Split case: every window except the latest is emitted.
										// The latest becomes the held entry and its classified
										// event becomes the held event, so it is compared again
										// with the next input. That window's event map must
										// contain BC_WELL_OE, because its value is read without a
										// null check.
										long lastKey = outputpayloads.lastKey();
										for(Map.Entry<Long, TimestampedEntry<String, 
												Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
													correctedEntry : outputpayloads.entrySet()){
											
											if(correctedEntry.getKey() == lastKey) {
												DataPayload eventPayload = correctedEntry.getValue().getValue().f2().get("BC_WELL_OE");
												lastPayload = correctedEntry.getValue();
												lastOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(eventPayload.getVal()));
											}else {
												resultPayloads.add(correctedEntry.getValue());
												lastProcessedTimestamp = correctedEntry.getValue().getTimestamp();
											}
										}
									}
								}else {
									
									// No windows came out, for example because there were no
									// holeDepth samples. The held samples are emitted as one entry
									// labelled with the held event, as in the single-window case.
									if(!lastTargetPayloads.isEmpty()) {
										Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(lastTargetPayloads);
										Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
										
										Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(lastTargetPayloads.firstKey(), aggregateResult,null);
										updateEventVariables(lastOperationalEvent, outputWellOE);
										Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
										TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(lastTargetPayloads.firstKey(),CONSTANT_KEY,dataTuple);
										DataPayload eventPayload = outputWellOE.get("BC_WELL_OE");
										if(eventPayload == null) {
											eventPayload = new DataPayload(lastTargetPayloads.firstKey(), 
													"BC_WELL_OE", String.valueOf(lastOperationalEvent.getState()), "A", "UNITLESS", freq, true, true);
											outputWellOE.put("BC_WELL_OE", eventPayload);
										}else {
											eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
										}
										eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
										
										resultPayloads.add(outputCorrectedPayload);
										lastProcessedTimestamp = lastTargetPayloads.lastKey();
									}
									lastPayload = resPayload;
									lastOperationalEvent = curOperationalEvent;
								}
							}else {
								// Nothing was pooled, so the held entry is emitted as it stood.
								resultPayloads.add(lastPayload);
								lastPayload = resPayload;
								lastOperationalEvent = curOperationalEvent;
							}
						}else if(noDataAvailableGapInterval <= (firstTime - lastTime)){
							if(!lastTargetPayloads.isEmpty()) {
								// The held samples are split on their own, with BC_NoDataAvailable
								// as the following event, and every resulting window is emitted,
								// the latest included.
								TreeMap<Long, TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
									outputpayloads = processPayloads(lastTargetPayloads,lastOperationalEvent,OperationalEvents.BC_NoDataAvailable);
								if(!outputpayloads.isEmpty()) {
									for(Map.Entry<Long, TimestampedEntry<String, 
											Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
												correctedEntry : outputpayloads.entrySet()){
										resultPayloads.add(correctedEntry.getValue());
										// After the loop the bound equals the start of the latest
										// emitted window.
										lastProcessedTimestamp = correctedEntry.getKey();
									}
								}else {
									
									// Without windows, the held samples go out as one entry
									// labelled with the held event.
									Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(lastTargetPayloads);
									Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
									
									Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(lastTargetPayloads.firstKey(), aggregateResult,null);
									updateEventVariables(lastOperationalEvent, outputWellOE);
									Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
									TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(lastTargetPayloads.firstKey(),CONSTANT_KEY,dataTuple);
									DataPayload eventPayload = outputWellOE.get("BC_WELL_OE");
									if(eventPayload == null) {
										eventPayload = new DataPayload(lastTargetPayloads.firstKey(), 
												"BC_WELL_OE", String.valueOf(lastOperationalEvent.getState()), "A", "UNITLESS", freq, true, true);
										outputWellOE.put("BC_WELL_OE", eventPayload);
									}else {
										eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
									}
									eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
									
									resultPayloads.add(outputCorrectedPayload);
									lastProcessedTimestamp = lastTargetPayloads.lastKey();
								}
								
								// Bridging entry stamped at the last held timestamp. It is
								// aggregated from just the two rows on either side of the gap, and
								// its event is forced to BC_NoDataAvailable. It does not move
								// lastProcessedTimestamp.
								Long timestamp = lastTime;
								TreeMap<Long, Map<String, DataPayload>> newNoDataPayload=new TreeMap<>();
								newNoDataPayload.put(lastTime, lastTargetPayloads.get(lastTime));
								newNoDataPayload.put(firstTime, curTargetPayloads.get(firstTime));
								Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(newNoDataPayload);
								Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
								Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(timestamp, aggregateResult,null);
								DataPayload finalEventPayload = outputWellOE.get("BC_WELL_OE");
								if(finalEventPayload!=null) {
									finalEventPayload.setVal(String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()));
								}
								Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
								TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(timestamp,CONSTANT_KEY,dataTuple);
								resultPayloads.add(outputCorrectedPayload);
							}
							// The new samples are split with BC_NoDataAvailable as the preceding
							// event. All windows but the latest are emitted and the latest is
							// held, as in the pooled split case.
							TreeMap<Long, TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
								curOutputpayloads = processPayloads(curTargetPayloads,OperationalEvents.BC_NoDataAvailable,curOperationalEvent);
							if(!curOutputpayloads.isEmpty()) {
								long lastKey = curOutputpayloads.lastKey();
								for(Map.Entry<Long, TimestampedEntry<String, 
										Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
											correctedEntry : curOutputpayloads.entrySet()){
									if(correctedEntry.getKey() == lastKey) {
										DataPayload eventPayload = correctedEntry.getValue().getValue().f2().get("BC_WELL_OE");
										lastPayload = correctedEntry.getValue();
										lastOperationalEvent = OperationalEvents.canContainState(Integer.valueOf(eventPayload.getVal()));
									}else {
										resultPayloads.add(correctedEntry.getValue());
										lastProcessedTimestamp = correctedEntry.getValue().getTimestamp();
									}
								}
							}else {
								// No windows, so the new entry is held whole.
								lastPayload = resPayload;
								lastOperationalEvent = curOperationalEvent;
							}
						}
					}else {
						// Same event on both sides: the held samples are classified once more as a
						// single block.
						if(!lastTargetPayloads.isEmpty()) {
							Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(lastTargetPayloads);
							Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
							
							Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(lastTargetPayloads.firstKey(), aggregateResult,null);
							DataPayload currentWellOE = outputWellOE.get("BC_WELL_OE");
							Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
							
							// If the classifier now reads the held samples as BC_NoDataAvailable
							// while the held event is something else, only a bridging no-data
							// entry at lastTime is emitted, built from the last held row and the
							// first new row. The held samples themselves are not emitted, and
							// lastProcessedTimestamp stays. A missing BC_WELL_OE in the classifier
							// output throws here.
							if(!currentWellOE.getVal().equals(String.valueOf(lastOperationalEvent.getState())) && 
							    currentWellOE.getVal().equals(String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()))) {
								
								Long timestamp = lastTime;
								TreeMap<Long, Map<String, DataPayload>> newNoDataPayload=new TreeMap<>();
								newNoDataPayload.put(lastTime, lastTargetPayloads.get(lastTime));
								newNoDataPayload.put(firstTime, curTargetPayloads.get(firstTime));
								rawDataUpdatedResult = prepareResultPayloads(newNoDataPayload);
								aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
								outputWellOE = wellOEUtils.getOperationalEvents(timestamp, aggregateResult,null);
								DataPayload finalEventPayload = outputWellOE.get("BC_WELL_OE");
								if(finalEventPayload!=null) {
									finalEventPayload.setVal(String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()));
								}
								dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
								TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(timestamp,CONSTANT_KEY,dataTuple);
								resultPayloads.add(outputCorrectedPayload);
							}else {
								// Otherwise the held samples are emitted labelled with the held
								// event, and a bridging entry follows when the gap reaches
								// noDataAvailableGapInterval.
								updateEventVariables(lastOperationalEvent, outputWellOE);
								TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>> outputCorrectedPayload = new TimestampedEntry<>(lastTargetPayloads.firstKey(),CONSTANT_KEY,dataTuple);
								DataPayload eventPayload = outputWellOE.get("BC_WELL_OE");
								if(eventPayload == null) {
									eventPayload = new DataPayload(lastTargetPayloads.firstKey(), 
											"BC_WELL_OE", String.valueOf(lastOperationalEvent.getState()), "A", "UNITLESS", freq, true, true);
									outputWellOE.put("BC_WELL_OE", eventPayload);
								}else {
									eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
								}
								eventPayload.setVal(String.valueOf(lastOperationalEvent.getState()));
								
								resultPayloads.add(outputCorrectedPayload);
								lastProcessedTimestamp = lastTargetPayloads.lastKey();
								
								// With no new samples firstTime is 0, the difference is negative,
								// and no bridge is added.
								if(noDataAvailableGapInterval <=(firstTime - lastTime)){
									Long timestamp = lastTime;
									TreeMap<Long, Map<String, DataPayload>> newNoDataPayload=new TreeMap<>();
									newNoDataPayload.put(lastTime, lastTargetPayloads.get(lastTime));
									newNoDataPayload.put(firstTime, curTargetPayloads.get(firstTime));
									rawDataUpdatedResult = prepareResultPayloads(newNoDataPayload);
									aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
									outputWellOE = wellOEUtils.getOperationalEvents(timestamp, aggregateResult,null);
									DataPayload finalEventPayload = outputWellOE.get("BC_WELL_OE");
									if(finalEventPayload!=null) {
										finalEventPayload.setVal(String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()));
									}
									dataTuple = Tuple3.tuple3(aggregateResult, rawDataUpdatedResult, outputWellOE);
									outputCorrectedPayload = new TimestampedEntry<>(timestamp,CONSTANT_KEY,dataTuple);
									resultPayloads.add(outputCorrectedPayload);
								}
							}
						}
					
						// The new entry replaces the held one, whichever inner path ran.
						lastPayload = resPayload;
						lastOperationalEvent = curOperationalEvent;
					}
				}else {
					// First event-bearing entry: it is only held, and the bound is cleared so that
					// all of its samples are eligible later.
					lastPayload = resPayload;
					lastOperationalEvent = curOperationalEvent;
					lastProcessedTimestamp = 0l;
				}
				// Event-bearing entries are consumed by the state machine rather than passed
				// through.
				requiredAdd = false;
				
			}
			if(requiredAdd) {
				resultPayloads.add(resPayload);
			}
		}
		return resultPayloads;
	}

	
	/**
	 * Cuts a timestamp-to-row table into windows in which hole depth, block height, rotary RPM and
	 * flow in each stay in one state, then aggregates and classifies each window. The windows come
	 * from intersecting runs stage by stage: hole-depth runs, then block-height runs, then RPM
	 * on/off, then pump on/off. Each stage keeps only overlaps of at least two rows, so an empty
	 * stage empties everything after it.
	 */
	private TreeMap<Long, TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
	processPayloads(TreeMap<Long, Map<String, DataPayload>> targetPayloads,OperationalEvents prevOperationalEvent, OperationalEvents curOperationalEvent){
		// Channel-to-samples view in time order, used only to find the runs of each channel.
		Map<String, List<DataPayload>> firstOEResult = prepareResultPayloads(targetPayloads);
		Map<String, TreeMap<Long, List<DataPayload>>> pumpResult = new HashMap<>();
		Map<String, TreeMap<Long, List<DataPayload>>> rpmResult = new HashMap<>();
		Map<String, TreeMap<Long, List<DataPayload>>> holeDepthResult = new HashMap<>();
		Map<String, TreeMap<Long, List<DataPayload>>> blockHeightResult = new HashMap<>();
		
	
		
		// A channel absent from the rows yields a null list and therefore no runs, which empties
		// every later stage.
		holeDepthResult = getStaticNonStaticResultDataPayload(firstOEResult.get("holeDepth"));
		blockHeightResult = getResultDataPayload(firstOEResult.get("blockHeight"));
		pumpResult = getOnOffDataPayload(firstOEResult.get("totalFlowIn"),errorFlowIn);
		rpmResult = getOnOffDataPayload(firstOEResult.get("rotaryRPM"),errorRotaryRPM);
		
		// First stage: each hole-depth run, static or moving, becomes a window made of the full
		// rows at its sample times, keyed by the run's start.
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalHoleDepthBasedResult = new TreeMap<>();
		if(holeDepthResult!=null && holeDepthResult.containsKey("nonstatic") && !holeDepthResult.get("nonstatic").isEmpty()) {
			for(Map.Entry<Long, List<DataPayload>> entryPayload : holeDepthResult.get("nonstatic").entrySet()) {
				TreeMap<Long, Map<String, DataPayload>> holeDepthBasedResult=new TreeMap<>();
				for(DataPayload payload : entryPayload.getValue()) {
					holeDepthBasedResult.put(payload.getTime(), targetPayloads.get(payload.getTime()));
				}
				finalHoleDepthBasedResult.put(entryPayload.getKey(), holeDepthBasedResult);
			}
		}
		
		if(holeDepthResult!=null && holeDepthResult.containsKey("static") && !holeDepthResult.get("static").isEmpty()) {
			for(Map.Entry<Long, List<DataPayload>> entryPayload : holeDepthResult.get("static").entrySet()) {
				TreeMap<Long, Map<String, DataPayload>> holeDepthBasedResult=new TreeMap<>();
				for(DataPayload payload : entryPayload.getValue()) {
					holeDepthBasedResult.put(payload.getTime(), targetPayloads.get(payload.getTime()));
				}
				finalHoleDepthBasedResult.put(entryPayload.getKey(), holeDepthBasedResult);
			}
		}
		
		
		// Each block-height state is intersected with the hole-depth windows. Because putAll runs
		// in this order, a later state replaces an earlier one that has the same start key.
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalBlockHightBasedResult = new TreeMap<>();
		finalBlockHightBasedResult.putAll(getDataPayloadsBasedState(finalHoleDepthBasedResult, blockHeightResult, "decreasing"));
		finalBlockHightBasedResult.putAll(getDataPayloadsBasedState(finalHoleDepthBasedResult, blockHeightResult, "increasing"));
		finalBlockHightBasedResult.putAll(getDataPayloadsBasedState(finalHoleDepthBasedResult, blockHeightResult, "static"));
		
		// Two chains start here. This one keeps rows as measured, while the ValueUpdate chain
		// copies the rows with rotaryRPM, and later totalFlowIn, set to 0 in off runs.
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalRPMBasedResult = new TreeMap<>();
		finalRPMBasedResult.putAll(getDataPayloadsBasedState(finalBlockHightBasedResult, rpmResult, "on"));
		finalRPMBasedResult.putAll(getDataPayloadsBasedState(finalBlockHightBasedResult, rpmResult, "off"));
		
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalRPMValueUpdateBasedResult = new TreeMap<>();
		finalRPMValueUpdateBasedResult.putAll(getDataPayloadsBasedStateWithChannelValueUpdate(finalBlockHightBasedResult, rpmResult, "rotaryRPM", "on"));
		finalRPMValueUpdateBasedResult.putAll(getDataPayloadsBasedStateWithChannelValueUpdate(finalBlockHightBasedResult, rpmResult, "rotaryRPM", "off"));
		
		// Pump stage on the measured chain; its windows supply the raw lists of the output.
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalPumpBasedResult = new TreeMap<>();
		finalPumpBasedResult.putAll(getDataPayloadsBasedState(finalRPMBasedResult, pumpResult, "on"));
		finalPumpBasedResult.putAll(getDataPayloadsBasedState(finalRPMBasedResult, pumpResult, "off"));
		
		// Pump stage on the value-updated chain; its windows decide which outputs exist and what
		// the classifier sees.
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalPumpValueUpdateBasedResult = new TreeMap<>();
		finalPumpValueUpdateBasedResult.putAll(getDataPayloadsBasedStateWithChannelValueUpdate(finalRPMValueUpdateBasedResult, pumpResult, "totalFlowIn", "on"));
		finalPumpValueUpdateBasedResult.putAll(getDataPayloadsBasedStateWithChannelValueUpdate(finalRPMValueUpdateBasedResult, pumpResult, "totalFlowIn", "off"));
		
		TreeMap<Long, TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>>
			outputCorrectedPayloads = new TreeMap<>();
		
		// Each final window is aggregated and classified from the value-updated rows, so off
		// periods read as zero RPM or flow. The tuple's raw lists come from the measured window
		// with the same start key.
		for(Map.Entry<Long, TreeMap<Long, Map<String, DataPayload>>> payloads : finalPumpValueUpdateBasedResult.entrySet()) {
			Long timestamp=payloads.getKey();
			Map<String, List<DataPayload>> rawDataResult = prepareResultPayloads(finalPumpBasedResult.get(payloads.getKey()));
			Map<String, List<DataPayload>> rawDataUpdatedResult = prepareResultPayloads(payloads.getValue());
			Map<String, DataPayload> aggregateResult = getAggregatePayloads(rawDataUpdatedResult);
			Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(timestamp, aggregateResult,null);
			DataPayload finalEventPayload = outputWellOE.get("BC_WELL_OE");
			if(finalEventPayload!=null) {
				OperationalEvents.canContainState(Integer.valueOf(finalEventPayload.getVal()));
			}
			
			// The tuple order matches the input entries: aggregates, per-channel raw samples,
			// event map.
			Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>> dataTuple = Tuple3.tuple3(aggregateResult, rawDataResult,outputWellOE);
			TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>,Map<String, DataPayload>>>
				 outpurCorrectedPayload = new TimestampedEntry<>(timestamp,CONSTANT_KEY,dataTuple);
			// Outputs are keyed by window start, so iteration follows time order.
			outputCorrectedPayloads.put(timestamp, outpurCorrectedPayload);
		}
		return outputCorrectedPayloads;
	}

	/**
	 * Intersects each outer window with each run of the given state from a segmentation map,
	 * giving the rows of the window at the run's sample times. Despite the parameter names, it
	 * serves every stage. Intersections with fewer than two rows are dropped, and equal keys
	 * overwrite, so the last outer window and run win.
	 */
	private TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> getDataPayloadsBasedState(TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalBlockHightBasedResult, 
			Map<String, TreeMap<Long, List<DataPayload>>> rpmResult, String state){

		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalRPMBasedResult = new TreeMap<>();
		
		for(Map.Entry<Long, TreeMap<Long, Map<String, DataPayload>>> blockBasedEntryPayload : finalBlockHightBasedResult.entrySet()){
			// A missing or empty state yields nothing for any outer window, so the whole stage
			// comes back empty.
			if(rpmResult.containsKey(state) && !rpmResult.get(state).isEmpty()) {
				for(Map.Entry<Long, List<DataPayload>> rpmOnMap : rpmResult.get(state).entrySet()) {
					DataPayload firstRpmOn = rpmOnMap.getValue().get(0);
					DataPayload lastRpmOn = rpmOnMap.getValue().get(rpmOnMap.getValue().size()-1);
					// The run starts inside the window and lasts at least to its end, so the
					// result keeps the run's own key. For example, window rows 100..200 every 10
					// and an on-run 150..260 give rows 150..200 under key 150. A run starting
					// after the window also lands here and gives no rows.
					if(firstRpmOn.getTs() >= blockBasedEntryPayload.getValue().firstKey() && 
							blockBasedEntryPayload.getValue().lastKey() <= lastRpmOn.getTs()) {
						
						TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
						for(DataPayload payload : rpmOnMap.getValue()) {
							if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
								blockHightBasedResult.put(payload.getTime(), blockBasedEntryPayload.getValue().get(payload.getTime()));
							}
						}
						if(blockHightBasedResult.size() > 1) {
							finalRPMBasedResult.put(rpmOnMap.getKey(),blockHightBasedResult);
						}
					}else if(firstRpmOn.getTs() < blockBasedEntryPayload.getValue().firstKey() && 
							blockBasedEntryPayload.getValue().lastKey() > lastRpmOn.getTs()) {
						
						if(firstRpmOn.getTs() < blockBasedEntryPayload.getValue().firstKey() && 
								blockBasedEntryPayload.getValue().lastKey() < lastRpmOn.getTs()) {
							
							if(firstRpmOn.getTs() > blockBasedEntryPayload.getValue().firstKey() && 
									blockBasedEntryPayload.getValue().lastKey() > lastRpmOn.getTs()) {
								
								if(firstRpmOn.getTs() > blockBasedEntryPayload.getValue().firstKey() && 
										blockBasedEntryPayload.getValue().lastKey() < lastRpmOn.getTs()) {
									
								}else {
									TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
									for(DataPayload payload : rpmOnMap.getValue()) {
										if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
											blockHightBasedResult.put(payload.getTime(), blockBasedEntryPayload.getValue().get(payload.getTime()));
										}
									}
									if(blockHightBasedResult.size() > 1) {
										finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
									}
								}
							
							}else {
								TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
								for(DataPayload payload : rpmOnMap.getValue()) {
									if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
										blockHightBasedResult.put(payload.getTime(), blockBasedEntryPayload.getValue().get(payload.getTime()));
									}
								}
								if(blockHightBasedResult.size() > 1) {
									finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
								}
							}
							
						}else {
							TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
							for(DataPayload payload : rpmOnMap.getValue()) {
								if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
									blockHightBasedResult.put(payload.getTime(), blockBasedEntryPayload.getValue().get(payload.getTime()));
								}
							}
							if(blockHightBasedResult.size() > 1) {
								finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
							}
						}
						
					}else {
						// Window and run in any other placement: the same intersection, keyed by
						// its first row.
						TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
						for(DataPayload payload : rpmOnMap.getValue()) {
							if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
								blockHightBasedResult.put(payload.getTime(), blockBasedEntryPayload.getValue().get(payload.getTime()));
							}
						}
						if(blockHightBasedResult.size() > 1) {
							finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
						}
					}
				}
			}
		}
		return finalRPMBasedResult;
	}
	
	/**
	 * Builds the same intersection as getDataPayloadsBasedState, but every kept row is a fresh map
	 * in which the channelName sample is replaced by a copy. The copy's value is "0" for the off
	 * state and unchanged for on, and the input rows and their samples are not modified. Unlike
	 * the other method, the first placement case keys by the intersection's first row rather than
	 * by the run's key.
	 */
	private TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> getDataPayloadsBasedStateWithChannelValueUpdate(TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalBlockHightBasedResult, 
			Map<String, TreeMap<Long, List<DataPayload>>> rpmResult, String channelName, String state){
		TreeMap<Long, TreeMap<Long, Map<String, DataPayload>>> finalRPMBasedResult = new TreeMap<>();
		
		for(Map.Entry<Long, TreeMap<Long, Map<String, DataPayload>>> blockBasedEntryPayload : finalBlockHightBasedResult.entrySet()){
			if(rpmResult.containsKey(state) && !rpmResult.get(state).isEmpty()) {
				for(Map.Entry<Long, List<DataPayload>> rpmOnMap : rpmResult.get(state).entrySet()) {
					DataPayload firstRpmOn = rpmOnMap.getValue().get(0);
					DataPayload lastRpmOn = rpmOnMap.getValue().get(rpmOnMap.getValue().size()-1);
					if(firstRpmOn.getTs() >= blockBasedEntryPayload.getValue().firstKey() && 
							blockBasedEntryPayload.getValue().lastKey() <= lastRpmOn.getTs()) {
						
						TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
						for(DataPayload payload : rpmOnMap.getValue()) {
							if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
								Map<String, DataPayload> actualPayloads = blockBasedEntryPayload.getValue().get(payload.getTime());
								Map<String, DataPayload> updatedPayloads = new HashMap<>();
								for(Map.Entry<String, DataPayload> payloadEntry : actualPayloads.entrySet()) {
									if(payloadEntry.getKey().equals(channelName)) {
										DataPayload oldPayload = payloadEntry.getValue();
										// The copy keeps timestamp, name, type, unit, frequency
										// and flags; only the value may change.
										DataPayload newPayload = new DataPayload(oldPayload.getTs(), oldPayload.getNm(), 
												"off".equals(state) ? "0" : oldPayload.getVal(), oldPayload.getTyp(), oldPayload.getUom(), 
												oldPayload.getFreq(), oldPayload.isDatapushEnable(), oldPayload.isEvent());
										
										updatedPayloads.put(payloadEntry.getKey(), newPayload);
									}else {
										// Other channels share the original sample objects.
										updatedPayloads.put(payloadEntry.getKey(), payloadEntry.getValue());
									}
								}
								blockHightBasedResult.put(payload.getTime(), updatedPayloads);
							}
						}
						if(blockHightBasedResult.size() > 1) {
							finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
						}
					}else if(firstRpmOn.getTs() < blockBasedEntryPayload.getValue().firstKey() && 
							blockBasedEntryPayload.getValue().lastKey() > lastRpmOn.getTs()) {
						
						if(firstRpmOn.getTs() < blockBasedEntryPayload.getValue().firstKey() && 
								blockBasedEntryPayload.getValue().lastKey() < lastRpmOn.getTs()) {
							
							if(firstRpmOn.getTs() > blockBasedEntryPayload.getValue().firstKey() && 
									blockBasedEntryPayload.getValue().lastKey() > lastRpmOn.getTs()) {
								
								if(firstRpmOn.getTs() > blockBasedEntryPayload.getValue().firstKey() && 
										blockBasedEntryPayload.getValue().lastKey() < lastRpmOn.getTs()) {
									
								}else {
									TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
									for(DataPayload payload : rpmOnMap.getValue()) {
										if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
											Map<String, DataPayload> actualPayloads = blockBasedEntryPayload.getValue().get(payload.getTime());
											Map<String, DataPayload> updatedPayloads = new HashMap<>();
											for(Map.Entry<String, DataPayload> payloadEntry : actualPayloads.entrySet()) {
												if(payloadEntry.getKey().equals(channelName)) {
													DataPayload oldPayload = payloadEntry.getValue();
													DataPayload newPayload = new DataPayload(oldPayload.getTs(), oldPayload.getNm(), 
															"off".equals(state) ? "0" : oldPayload.getVal(), oldPayload.getTyp(), oldPayload.getUom(), 
															oldPayload.getFreq(), oldPayload.isDatapushEnable(), oldPayload.isEvent());
													
													updatedPayloads.put(payloadEntry.getKey(), newPayload);
												}else {
													updatedPayloads.put(payloadEntry.getKey(), payloadEntry.getValue());
												}
											}
											blockHightBasedResult.put(payload.getTime(), updatedPayloads);
										}
									}
									if(blockHightBasedResult.size() > 1) {
										finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
									}
								}
							
							}else {
								TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
								for(DataPayload payload : rpmOnMap.getValue()) {
									if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
										Map<String, DataPayload> actualPayloads = blockBasedEntryPayload.getValue().get(payload.getTime());
										Map<String, DataPayload> updatedPayloads = new HashMap<>();
										for(Map.Entry<String, DataPayload> payloadEntry : actualPayloads.entrySet()) {
											if(payloadEntry.getKey().equals(channelName)) {
												DataPayload oldPayload = payloadEntry.getValue();
												DataPayload newPayload = new DataPayload(oldPayload.getTs(), oldPayload.getNm(), 
														"off".equals(state) ? "0" : oldPayload.getVal(), oldPayload.getTyp(), oldPayload.getUom(), 
														oldPayload.getFreq(), oldPayload.isDatapushEnable(), oldPayload.isEvent());
												
												updatedPayloads.put(payloadEntry.getKey(), newPayload);
											}else {
												updatedPayloads.put(payloadEntry.getKey(), payloadEntry.getValue());
											}
										}
										blockHightBasedResult.put(payload.getTime(), updatedPayloads);
									}
								}
								if(blockHightBasedResult.size() > 1) {
									finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
								}
							}
							
						}else {
							TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
							for(DataPayload payload : rpmOnMap.getValue()) {
								if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
									Map<String, DataPayload> actualPayloads = blockBasedEntryPayload.getValue().get(payload.getTime());
									Map<String, DataPayload> updatedPayloads = new HashMap<>();
									for(Map.Entry<String, DataPayload> payloadEntry : actualPayloads.entrySet()) {
										if(payloadEntry.getKey().equals(channelName)) {
											DataPayload oldPayload = payloadEntry.getValue();
											DataPayload newPayload = new DataPayload(oldPayload.getTs(), oldPayload.getNm(), 
													"off".equals(state) ? "0" : oldPayload.getVal(), oldPayload.getTyp(), oldPayload.getUom(), 
													oldPayload.getFreq(), oldPayload.isDatapushEnable(), oldPayload.isEvent());
											
											updatedPayloads.put(payloadEntry.getKey(), newPayload);
										}else {
											updatedPayloads.put(payloadEntry.getKey(), payloadEntry.getValue());
										}
									}
									blockHightBasedResult.put(payload.getTime(), updatedPayloads);
								}
							}
							if(blockHightBasedResult.size() > 1) {
								finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
							}
						}
						
					}else {
						TreeMap<Long, Map<String, DataPayload>> blockHightBasedResult = new TreeMap<>();
						for(DataPayload payload : rpmOnMap.getValue()) {
							if(blockBasedEntryPayload.getValue().containsKey(payload.getTime())) {
								Map<String, DataPayload> actualPayloads = blockBasedEntryPayload.getValue().get(payload.getTime());
								Map<String, DataPayload> updatedPayloads = new HashMap<>();
								for(Map.Entry<String, DataPayload> payloadEntry : actualPayloads.entrySet()) {
									if(payloadEntry.getKey().equals(channelName)) {
										DataPayload oldPayload = payloadEntry.getValue();
										DataPayload newPayload = new DataPayload(oldPayload.getTs(), oldPayload.getNm(), 
												"off".equals(state) ? "0" : oldPayload.getVal(), oldPayload.getTyp(), oldPayload.getUom(), 
												oldPayload.getFreq(), oldPayload.isDatapushEnable(), oldPayload.isEvent());
										
										updatedPayloads.put(payloadEntry.getKey(), newPayload);
									}else {
										updatedPayloads.put(payloadEntry.getKey(), payloadEntry.getValue());
									}
								}
								blockHightBasedResult.put(payload.getTime(), updatedPayloads);
							}
						}
						if(blockHightBasedResult.size() > 1) {
							finalRPMBasedResult.put(blockHightBasedResult.firstKey(),blockHightBasedResult);
						}
					}
				}
			}
		}
		return finalRPMBasedResult;
	}
	
	
	/**
	 * Splits hole-depth samples into runs of unchanged value (static) and changing value
	 * (nonstatic). Neighbouring runs share their boundary sample, and each run is keyed by its
	 * first sample's time. For example, values 5,5,6,7 at t0..t3 give static {t0:[5,5]} and
	 * nonstatic {t1:[5,6,7]}. Null or empty input returns an empty map with neither key.
	 */
	private Map<String, TreeMap<Long, List<DataPayload>>> getStaticNonStaticResultDataPayload(List<DataPayload> payloads){
		
		Map<String, TreeMap<Long, List<DataPayload>>> statePayloads = new HashMap<>();
		
		if(payloads!=null && !payloads.isEmpty()) {
			Long time = null;
			String channelState = null;
			DataPayload payload = null;
			DataPayload prevPayload = null;
			TreeMap<Long, List<DataPayload>> timeData =null;
			
			TreeMap<Long, List<DataPayload>> nonStaticBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> staticBucket = new TreeMap<>();
			
			for(int i=0;i < payloads.size(); i++) {
				payload = payloads.get(i);
				if(time == null) {
					time = payload.getTime();
				}
					
				if(timeData == null) {
					timeData = new TreeMap<>();
				}
				
				if(!timeData.containsKey(time)) {
					timeData.put(time, new ArrayList<>());
				}
				
				if(prevPayload!=null) {
					// Compares each sample with the previous one to decide the state of the step
					// that ends at the current sample.
					if(payload.getValue() != prevPayload.getValue()) {
						// Leaving a static run: the previous sample closes it, the run moves to
						// the static bucket, and a new run starts at that same sample.
						if(channelState!=null && !channelState.equals("nonstatic")) {
							timeData.get(time).add(prevPayload);
							
							if(channelState.equals("static")) {
								staticBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="nonstatic";
					}else {
						// Leaving a moving run mirrors this, closing the run into the nonstatic
						// bucket.
						if(channelState!=null && !channelState.equals("static")) {
							timeData.get(time).add(prevPayload);
							
							if(channelState.equals("nonstatic")) {
								nonStaticBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="static";
					}
					// The previous sample joins the current run at every step; after a switch,
					// this is the shared boundary sample.
					timeData.get(time).add(prevPayload);
				}
				prevPayload = payload;
				
			}
			// The last sample closes the final run; a single-sample input never gets a state and
			// is filed as static.
			if(prevPayload!=null) {
				timeData.get(time).add(prevPayload);
				if("nonstatic".equals(channelState)) {
					nonStaticBucket.putAll(timeData);
					timeData.clear();
				}else {
					staticBucket.putAll(timeData);
					timeData.clear();
				}
			}
			
			TreeMap<Long, List<DataPayload>> staticState = new TreeMap<>();
			for(Map.Entry<Long, List<DataPayload>> entryPayload : staticBucket.entrySet()) {
				DataPayload firstVal = entryPayload.getValue().get(0);
				DataPayload lastVal = entryPayload.getValue().get(entryPayload.getValue().size()-1);
				// A static run spanning more than ignoreStationaryTimeInterval stays static. With
				// 3000, a run over 1000..5000 stays, while one over 1000..3500 counts as short.
				if(ignoreStationaryTimeInterval < (lastVal.getTime() - firstVal.getTime())) {
					staticState.put(entryPayload.getKey(), entryPayload.getValue());
				}else{
					boolean isFound = false;
					long first = 0;
					long second = 0;
					boolean isAdd = false;
					// A short static run is absorbed into a touching nonstatic run. Runs are
					// visited in key order, and first and second hold the keys of the runs to
					// join, with 0 meaning none yet.
					for(Map.Entry<Long, List<DataPayload>> nonStaticEntryPayload : nonStaticBucket.entrySet()) {
						DataPayload firstNonStaticVal = nonStaticEntryPayload.getValue().get(0);
						DataPayload lastNonStaticVal = nonStaticEntryPayload.getValue().get(nonStaticEntryPayload.getValue().size()-1);
						// Once the static run has been appended to a preceding run, only the next
						// run is checked, and it is joined if it starts where the static run ends.
						if(first > 0) {
							if(lastVal.getTime() == firstNonStaticVal.getTime()){
								second = nonStaticEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastNonStaticVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								nonStaticEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = nonStaticEntryPayload.getKey();
							isFound = true;
						}else if(lastVal.getTime() == firstNonStaticVal.getTime()){
							first = firstVal.getTime();
							second = firstNonStaticVal.getTime();
							isAdd = true;
							isFound = true;
							break;
						}
					}
					if(isFound) {
						if(isAdd) {
							nonStaticBucket.put(entryPayload.getKey(), entryPayload.getValue());
						}
						
						// Joining keeps the first run's key and skips the second run's shared
						// first sample. For example, runs A (5000..10000) and B (12000..) around a
						// short static run 10000..12000 become one run under key 5000.
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = nonStaticBucket.get(first);
							List<DataPayload> secondPayloads = nonStaticBucket.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							nonStaticBucket.remove(first);
							nonStaticBucket.remove(second);
							nonStaticBucket.put(first, mergePayloads);
						}
					}else {
						// A short static run that touches no moving run stays static.
						staticState.put(entryPayload.getKey(), entryPayload.getValue());
					}
				}
			}
			statePayloads.put("nonstatic",nonStaticBucket);
			statePayloads.put("static",staticState);
		}
		return statePayloads;
	}
	
	/**
	 * Splits block-height samples into increasing, decreasing and static runs by strict comparison
	 * of neighbours, with the same shared boundary samples and start-time keys as the hole-depth
	 * split. Null input returns an empty map; an empty list returns the three keys, each with an
	 * empty map.
	 */
	private Map<String, TreeMap<Long, List<DataPayload>>> getResultDataPayload(List<DataPayload> payloads){
		
		Map<String, TreeMap<Long, List<DataPayload>>> statePayloads = new HashMap<>();
		if(payloads!=null){
			Long time = null;
			String channelState = null;
			DataPayload payload = null;
			DataPayload prevPayload = null;
			TreeMap<Long, List<DataPayload>> timeData =null;
			
			TreeMap<Long, List<DataPayload>> increaseBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> decreaseBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> staticBucket = new TreeMap<>();
			
			for(int i=0;i < payloads.size(); i++) {
				payload = payloads.get(i);
				if(time == null) {
					time = payload.getTime();
				}
					
				if(timeData == null) {
					timeData = new TreeMap<>();
				}
				
				if(!timeData.containsKey(time)) {
					timeData.put(time, new ArrayList<>());
				}
				
				if(prevPayload!=null) {
					if(payload.getValue() > prevPayload.getValue()) {
						if(channelState!=null && !channelState.equals("increasing")) {
							timeData.get(time).add(prevPayload);
							if(channelState.equals("decreasing")) {
								decreaseBucket.putAll(timeData);
								timeData.clear();
							}else {
								staticBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="increasing";
					}else if(payload.getValue() < prevPayload.getValue()) {
						if(channelState!=null && !channelState.equals("decreasing")) {
							timeData.get(time).add(prevPayload);
							
							if(channelState.equals("increasing")) {
								increaseBucket.putAll(timeData);
								timeData.clear();
							}else {
								staticBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="decreasing";
					}else {
						// Equal neighbours close a run that was increasing or decreasing; this
						// else catches the increasing case.
						if(channelState!=null && !channelState.equals("static")) {
							timeData.get(time).add(prevPayload);
							
							if(channelState.equals("decreasing")) {
								decreaseBucket.putAll(timeData);
								timeData.clear();
							}else {
								increaseBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="static";
					}
					timeData.get(time).add(prevPayload);
				}
				prevPayload = payload;
				
			}
			if(prevPayload!=null) {
				timeData.get(time).add(prevPayload);
				// A single sample, or a list of equal values, ends as static.
				if("decreasing".equals(channelState)) {
					decreaseBucket.putAll(timeData);
					timeData.clear();
				}else if("increasing".equals(channelState)) {
					increaseBucket.putAll(timeData);
					timeData.clear();
				}else {
					staticBucket.putAll(timeData);
					timeData.clear();
				}
			}
			
			TreeMap<Long, List<DataPayload>> staticState = new TreeMap<>();
			for(Map.Entry<Long, List<DataPayload>> entryPayload : staticBucket.entrySet()) {
				DataPayload firstVal = entryPayload.getValue().get(0);
				DataPayload lastVal = entryPayload.getValue().get(entryPayload.getValue().size()-1);
				if(ignoreStationaryTimeInterval < (lastVal.getTime() - firstVal.getTime())) {
					staticState.put(entryPayload.getKey(), entryPayload.getValue());
				}else{
					boolean isFound = false;
					long first = 0;
					long second = 0;
					// A short static run is absorbed only into an increasing run it directly
					// follows, possibly joining the next increasing run as well; failing that, the
					// same is tried with decreasing runs. Unlike the hole-depth split, a static
					// run that only precedes a moving run is not absorbed.
					for(Map.Entry<Long, List<DataPayload>> increaseEntryPayload : increaseBucket.entrySet()) {
						DataPayload firstIncVal = increaseEntryPayload.getValue().get(0);
						DataPayload lastIncVal = increaseEntryPayload.getValue().get(increaseEntryPayload.getValue().size()-1);
						if(first > 0) {
							if(lastVal.getTime() == firstIncVal.getTime()){
								second = increaseEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastIncVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								increaseEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = increaseEntryPayload.getKey();
							isFound = true;
						}
					}
					if(isFound) {
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = increaseBucket.get(first);
							List<DataPayload> secondPayloads = increaseBucket.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							increaseBucket.remove(first);
							increaseBucket.remove(second);
							increaseBucket.put(first, mergePayloads);
						}
					}else {
						
						for(Map.Entry<Long, List<DataPayload>> decreaseEntryPayload : decreaseBucket.entrySet()) {
							DataPayload firstDecVal = decreaseEntryPayload.getValue().get(0);
							DataPayload lastDecVal = decreaseEntryPayload.getValue().get(decreaseEntryPayload.getValue().size()-1);
							if(first > 0) {
								if(lastVal.getTime() == firstDecVal.getTime()){
									second = decreaseEntryPayload.getKey();
								}
								break;
							}else if(firstVal.getTime() == lastDecVal.getTime()) {
								for(int i=1; i < entryPayload.getValue().size(); i++) {
									decreaseEntryPayload.getValue().add(entryPayload.getValue().get(i));
								}
								first = decreaseEntryPayload.getKey();
								isFound = true;
							}
						}
						if(isFound) {
							if(first > 0 && second > 0) {
								List<DataPayload> mergePayloads = new ArrayList<>();
								List<DataPayload> firstPayloads = decreaseBucket.get(first);
								List<DataPayload> secondPayloads = decreaseBucket.get(second);
								mergePayloads.addAll(firstPayloads);
								for(int i=1; i < secondPayloads.size(); i++) {
									mergePayloads.add(secondPayloads.get(i));
								}
								decreaseBucket.remove(first);
								decreaseBucket.remove(second);
								decreaseBucket.put(first, mergePayloads);
							}
						}else {
							staticState.put(entryPayload.getKey(), entryPayload.getValue());
						}
					}
				}
			}
			statePayloads.put("increasing",increaseBucket);
			statePayloads.put("decreasing",decreaseBucket);
			statePayloads.put("static",staticState);
			
		}
		return statePayloads;
	}
	
	
	/**
	 * Splits a channel into on and off runs. Samples first form non-decreasing and decreasing
	 * runs; each run is then on when its last value is strictly above errorValue and off
	 * otherwise, and touching runs of the same class are joined. For example, RPM
	 * 0,0,60,60,80,40,2,0 with errorValue 5 gives an on-run [0,0,60,60,80] and an off-run
	 * [80,40,2,0] that share the 80 sample. Null input returns an empty map.
	 */
	private Map<String, TreeMap<Long, List<DataPayload>>> getOnOffDataPayload(List<DataPayload> payloads,double errorValue){

		Map<String, TreeMap<Long, List<DataPayload>>> statePayloads = new HashMap<>();
		if(payloads!=null){
			Long time = null;
			String channelState = null;
			DataPayload payload = null;
			DataPayload prevPayload = null;
			TreeMap<Long, List<DataPayload>> timeData =null;
			
			TreeMap<Long, List<DataPayload>> increaseBucket = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> decreaseBucket = new TreeMap<>();
			
			for(int i=0;i < payloads.size(); i++) {
				payload = payloads.get(i);
				if(time == null) {
					time = payload.getTime();
				}
					
				if(timeData == null) {
					timeData = new TreeMap<>();
				}
				
				if(!timeData.containsKey(time)) {
					timeData.put(time, new ArrayList<>());
				}
				
				if(prevPayload!=null) {
					// Equal neighbours extend a rising run, so flat stretches count as increasing.
					if(payload.getValue() >= prevPayload.getValue()) {
						if(channelState!=null && !channelState.equals("increasing")) {
							timeData.get(time).add(prevPayload);
							if(channelState.equals("decreasing")) {
								decreaseBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="increasing";
					}else if(payload.getValue() <= prevPayload.getValue()) {
						if(channelState!=null && !channelState.equals("decreasing")) {
							timeData.get(time).add(prevPayload);
							
							if(channelState.equals("increasing")) {
								increaseBucket.putAll(timeData);
								timeData.clear();
							}
							time = prevPayload.getTime();
							timeData.put(time, new ArrayList<>());
						}
						channelState="decreasing";
					}
					timeData.get(time).add(prevPayload);
				}
				prevPayload = payload;
				
			}
			// A single sample never gets a state and ends up in no bucket.
			if(prevPayload!=null) {
				timeData.get(time).add(prevPayload);
				if("decreasing".equals(channelState)) {
					decreaseBucket.putAll(timeData);
					timeData.clear();
				}else if("increasing".equals(channelState)) {
					increaseBucket.putAll(timeData);
					timeData.clear();
				}
			}
			
			TreeMap<Long, List<DataPayload>> onState = new TreeMap<>();
			TreeMap<Long, List<DataPayload>> offState = new TreeMap<>();
			
			// Increasing runs are classified in start order. A run that starts where an existing
			// run of the same class ends is appended to it, without the shared sample.
			for(Map.Entry<Long, List<DataPayload>> entryPayload : increaseBucket.entrySet()) {
				DataPayload firstVal = entryPayload.getValue().get(0);
				DataPayload lastVal = entryPayload.getValue().get(entryPayload.getValue().size()-1);
				if(errorValue < lastVal.getValue()) {
					
					boolean isFound = false;
					long first = 0;
					long second = 0;
					// first and second hold the keys of runs to join, with 0 meaning none yet;
					// after an append, only the next run is checked for a join.
					for(Map.Entry<Long, List<DataPayload>> onStateEntryPayload : onState.entrySet()) {
						DataPayload firstOnVal = onStateEntryPayload.getValue().get(0);
						DataPayload lastOnVal = onStateEntryPayload.getValue().get(onStateEntryPayload.getValue().size()-1);
						if(first > 0) {
							if(lastVal.getTime() == firstOnVal.getTime()){
								second = onStateEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastOnVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								onStateEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = onStateEntryPayload.getKey();
							isFound = true;
						}
					}
					if(isFound) {
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = onState.get(first);
							List<DataPayload> secondPayloads = onState.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							onState.remove(first);
							onState.remove(second);
							onState.put(first, mergePayloads);
						}
					}else {
						onState.put(entryPayload.getKey(), entryPayload.getValue());
					}
				}else {
					
					boolean isFound = false;
					long first = 0;
					long second = 0;
					for(Map.Entry<Long, List<DataPayload>> offStateEntryPayload : offState.entrySet()) {
						DataPayload firstOffVal = offStateEntryPayload.getValue().get(0);
						DataPayload lastOffVal = offStateEntryPayload.getValue().get(offStateEntryPayload.getValue().size()-1);
						if(first > 0) {
							if(lastVal.getTime() == firstOffVal.getTime()){
								second = offStateEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastOffVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								offStateEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = offStateEntryPayload.getKey();
							isFound = true;
						}
					}
					if(isFound) {
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = offState.get(first);
							List<DataPayload> secondPayloads = offState.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							offState.remove(first);
							offState.remove(second);
							offState.put(first, mergePayloads);
						}
					}else {
						offState.put(entryPayload.getKey(), entryPayload.getValue());
					}
				}
			}
			
			// Decreasing runs are then classified the same way. They can also be joined to a
			// same-class run they directly precede, by inserting them under their own start key
			// and merging that run in.
			for(Map.Entry<Long, List<DataPayload>> entryPayload : decreaseBucket.entrySet()) {
				DataPayload firstVal = entryPayload.getValue().get(0);
				DataPayload lastVal = entryPayload.getValue().get(entryPayload.getValue().size()-1);
				if(errorValue < lastVal.getValue()) {
					
					boolean isFound = false;
					long first = 0;
					long second = 0;
					boolean isAdd = false;
					for(Map.Entry<Long, List<DataPayload>> onStateEntryPayload : onState.entrySet()) {
						DataPayload firstOnVal = onStateEntryPayload.getValue().get(0);
						DataPayload lastOnVal = onStateEntryPayload.getValue().get(onStateEntryPayload.getValue().size()-1);
						if(first > 0) {
							if(lastVal.getTime() == firstOnVal.getTime()){
								second = onStateEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastOnVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								onStateEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = onStateEntryPayload.getKey();
							isFound = true;
						}else if(lastVal.getTime() == firstOnVal.getTime()){
							first = firstVal.getTime();
							second = firstOnVal.getTime();
							isAdd = true;
							isFound = true;
							break;
						}
					}
					if(isFound) {
						if(isAdd) {
							onState.put(entryPayload.getKey(), entryPayload.getValue());
						}
						
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = onState.get(first);
							List<DataPayload> secondPayloads = onState.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							onState.remove(first);
							onState.remove(second);
							onState.put(first, mergePayloads);
						}
					}else {
						onState.put(entryPayload.getKey(), entryPayload.getValue());
					}
				}else {
					
					boolean isFound = false;
					long first = 0;
					long second = 0;
					boolean isAdd = false;
					for(Map.Entry<Long, List<DataPayload>> offStateEntryPayload : offState.entrySet()) {
						DataPayload firstOffVal = offStateEntryPayload.getValue().get(0);
						DataPayload lastOffVal = offStateEntryPayload.getValue().get(offStateEntryPayload.getValue().size()-1);
						if(first > 0) {
							if(lastVal.getTime() == firstOffVal.getTime()){
								second = offStateEntryPayload.getKey();
							}
							break;
						}else if(firstVal.getTime() == lastOffVal.getTime()) {
							for(int i=1; i < entryPayload.getValue().size(); i++) {
								offStateEntryPayload.getValue().add(entryPayload.getValue().get(i));
							}
							first = offStateEntryPayload.getKey();
							isFound = true;
						}else if(lastVal.getTime() == firstOffVal.getTime()){
							first = firstVal.getTime();
							second = firstOffVal.getTime();
							isAdd = true;
							isFound = true;
							break;
						}
					}
					if(isFound) {
						if(isAdd) {
							offState.put(entryPayload.getKey(), entryPayload.getValue());
						}
						if(first > 0 && second > 0) {
							List<DataPayload> mergePayloads = new ArrayList<>();
							List<DataPayload> firstPayloads = offState.get(first);
							List<DataPayload> secondPayloads = offState.get(second);
							mergePayloads.addAll(firstPayloads);
							for(int i=1; i < secondPayloads.size(); i++) {
								mergePayloads.add(secondPayloads.get(i));
							}
							offState.remove(first);
							offState.remove(second);
							offState.put(first, mergePayloads);
						}
					}else {
						offState.put(entryPayload.getKey(), entryPayload.getValue());
					}
				}
			}
			
			// Both keys are present for any non-null input, though either map may be empty.
			statePayloads.put("on",onState);
			statePayloads.put("off",offState);
		}
		
		return statePayloads;
	}

	/**
	 * Rewrites the state-variable flags in an event map to the values that follow from the given
	 * event. Every flag it touches must be present whenever the map is non-empty, since setVal is
	 * called on the lookup result. BC_Undefined, BC_Unknown and BC_NoDataAvailable leave the map
	 * unchanged.
	 */
	private void updateEventVariables(OperationalEvents event, Map<String, DataPayload> resultPayload){
		if(resultPayload!=null && !resultPayload.isEmpty()) {
			// Drilling events: on bottom, in hole, pumps on, and bit depth and block height
			// flagged 1; rotary RPM is on except for slide drilling.
			if ((OperationalEvents.BC_RotaryDrilling.getState() == event.getState() ||
					OperationalEvents.BC_SlideDrilling.getState() == event.getState() ||
					OperationalEvents.BC_SlideAssist.getState() == event.getState() )) {
				
				resultPayload.get(BCComplexEventStateVariables.BC_OffBottomState.getName()).setVal("0");
				resultPayload.get(BCComplexEventStateVariables.BC_OutOffHoleState.getName()).setVal("0");
				resultPayload.get(BCComplexEventStateVariables.BC_HoleDepthState.getName()).setVal("1");
				resultPayload.get(BCComplexEventStateVariables.BC_PumpOnState.getName()).setVal("1");
				if (OperationalEvents.BC_SlideDrilling.getState() == event.getState()) {
					resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("0");
				} else {
					resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("1");
				}
				resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("1");
				resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");

			} else if (!(OperationalEvents.BC_Undefined.getState() == event.getState() ||
					OperationalEvents.BC_Unknown.getState() == event.getState() ||
					OperationalEvents.BC_NoDataAvailable.getState() == event.getState() )) {

				// Any other known event is flagged off bottom; BC_OutOffHoleState is left as it
				// was.
				resultPayload.get(BCComplexEventStateVariables.BC_OffBottomState.getName()).setVal("1");
				resultPayload.get(BCComplexEventStateVariables.BC_HoleDepthState.getName()).setVal("0");

				// Events outside the pumping group are flagged pumps off.
				if (!(OperationalEvents.BC_Reaming.getState() == event.getState() ||
						OperationalEvents.BC_BackReaming.getState() == event.getState() ||
						OperationalEvents.BC_RotateAndCirculate.getState() == event.getState() ||
						OperationalEvents.BC_PumpIn.getState() == event.getState() ||
						OperationalEvents.BC_PumpOut.getState() == event.getState() ||
						OperationalEvents.BC_Circulate.getState() == event.getState()  )) {
					
					resultPayload.get(BCComplexEventStateVariables.BC_PumpOnState.getName()).setVal("0");

					// Rotating without pumps: Rotating holds both depth flags at 0, RotatingIn
					// sets bit depth 1 and block height -1, and any other event reaching here gets
					// the reverse.
					if (!(OperationalEvents.BC_TripIn.getState() == event.getState() ||
							OperationalEvents.BC_TripOut.getState() == event.getState() ||
							OperationalEvents.BC_Stationary.getState() == event.getState() ||
							OperationalEvents.BC_Inslips.getState() == event.getState() )) {
						
						resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("1");					
						
						if (OperationalEvents.BC_Rotating.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("0");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("0");
						} else if (OperationalEvents.BC_RotatingIn.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("-1");
						} else {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("-1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");
						}
					} else {
						// No rotation and no pumps: Stationary gives 0/0, Inslips sets bit depth
						// 0, TripIn gives 1/-1, and the remaining TripOut gives -1/1.
						resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("0");
						if (OperationalEvents.BC_Stationary.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("0");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("0");
						} else if (OperationalEvents.BC_Inslips.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("0");
							// In slips, a block-height flag already at "0" is kept, and any other
							// value becomes "1".
							if(!"0".equals(resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).getVal())) {
								resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");
							}
						} else if (OperationalEvents.BC_TripIn.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("-1");
						} else {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("-1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");
						}
					}
				} else {

					// Pumping group: pumps on. Reaming, BackReaming and RotateAndCirculate also
					// rotate (RotateAndCirculate 0/0, Reaming 1/-1, BackReaming -1/1), while
					// PumpIn, PumpOut and Circulate do not (Circulate 0/0, PumpIn 1/-1, PumpOut
					// -1/1).
					resultPayload.get(BCComplexEventStateVariables.BC_PumpOnState.getName()).setVal("1");

					if (!(OperationalEvents.BC_PumpIn.getState() == event.getState() ||
							OperationalEvents.BC_PumpOut.getState() == event.getState() ||
							OperationalEvents.BC_Circulate.getState() == event.getState() )) {
						resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("1");

						if (OperationalEvents.BC_RotateAndCirculate.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("0");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("0");
						} else if (OperationalEvents.BC_Reaming.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("-1");
						} else {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("-1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");
						}
					} else {
						resultPayload.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName()).setVal("0");
						if (OperationalEvents.BC_Circulate.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("0");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("0");
						} else if (OperationalEvents.BC_PumpIn.getState() == event.getState()) {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("-1");
						} else {
							resultPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).setVal("-1");
							resultPayload.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).setVal("1");
						}
					}
				}
			}
		}

	}

	
	/**
	 * Turns a timestamp-to-row table into channel-to-samples lists, and iterating the TreeMap
	 * keeps each list in ascending time. A channel missing from some rows simply has fewer
	 * samples. Each row map must be non-null.
	 */
	private Map<String, List<DataPayload>> prepareResultPayloads(TreeMap<Long, Map<String, DataPayload>> payloads){
		
		Map<String, List<DataPayload>> resultPayloads = new ConcurrentHashMap<>();
		
		for(Map.Entry<Long, Map<String, DataPayload>> timePayloads : payloads.entrySet()) {
			for(Map.Entry<String, DataPayload> payload : timePayloads.getValue().entrySet()) {
				
				if(!resultPayloads.containsKey(payload.getKey())) {
					resultPayloads.put(payload.getKey(), new Vector<>());
				}
				resultPayloads.get(payload.getKey()).add(payload.getValue());
			}
		}
		return resultPayloads;
	}
	
	/**
	 * Summarises channel lists into one aggregate map. Each channel except yhtime gets an optional
	 * _avg and _slope plus _first and _last samples, computed over the samples that
	 * CommonUtils.isValueNotNull accepts; yhtime yields its first sample and a datacount. Any
	 * exception is logged, and the aggregates built so far are returned.
	 */
	private Map<String, DataPayload> getAggregatePayloads(Map<String, List<DataPayload>> resultPayloads){
		Map<String, DataPayload> aggreagteOperation= new HashMap<>();
		String yhtimeKey = null;
		List<DataPayload> dataPayloads = null;
		try {
			if(resultPayloads!=null) {
				for(Map.Entry<String, List<DataPayload>> dtPayload : resultPayloads.entrySet()) {
					if(dtPayload.getValue() != null && !dtPayload.getValue().isEmpty()) {
						if(!"yhtime".equalsIgnoreCase(dtPayload.getKey())) {
							
							List<DataPayload> payloads = new ArrayList<>();
							for(DataPayload payload : dtPayload.getValue()) {
								// Validity is judged per sample against the channel's
								// configuration.
								if(CommonUtils.isValueNotNull(inputDataStreamsConfig, dtPayload.getKey(), payload)) {
									payloads.add(payload);
								}
							}
							
							if(!payloads.isEmpty()) {
								// An _avg member is made only for channels listed in
								// avgDataStreams.
								if(avgDataStreams.containsValue(dtPayload.getKey())) {
									String typeOfAggregation = "avg";
									String name = dtPayload.getKey()+"_avg";
									aggreagteOperation.put(name
											,BCAggregations.aggregateByTypeWithName(typeOfAggregation,name,payloads));
								}
								
								//first data payload
								String firstNm = dtPayload.getKey()+"_first";
								// _first and _last come from the first and last valid samples, not
								// from the first and last raw ones. The copies are marked for push
								// and not as events.
								DataPayload firstPayload = payloads.get(0);
								DataPayload firstNullPayload = new DataPayload(firstPayload.getTime(), firstNm, 
										firstPayload.getVal(), firstPayload.getTyp(), firstPayload.getUom(), firstPayload.getFreq(), true, false);
								aggreagteOperation.put(firstNm, firstNullPayload);
								
								//last data payload
								String lastNm = dtPayload.getKey()+"_last";
								DataPayload lastPayload = payloads.get(payloads.size()-1);
								DataPayload lastNullPayload = new DataPayload(lastPayload.getTime(), lastNm, 
										lastPayload.getVal(), lastPayload.getTyp(), lastPayload.getUom(), lastPayload.getFreq(), true, false);
								aggreagteOperation.put(lastNm, lastNullPayload);
							}else {
								//avg data payload
								if(avgDataStreams.containsValue(dtPayload.getKey())) {
									String name = dtPayload.getKey()+"_avg";
									// With no valid samples, _avg is stamped at the middle
									// sample's time, at index size/2 (2 of 5, 2 of 4), and _avg,
									// _first and _last all carry BCConstants._LAS instead of a
									// measured value.
									DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size()/2);
									DataPayload nullPayload = new DataPayload(payload.getTime(), name, 
											String.valueOf(BCConstants._LAS), payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);
									aggreagteOperation.put(name, nullPayload);
								}
								//first data payload
								String firstNm = dtPayload.getKey()+"_first";
								DataPayload firstPayload = dtPayload.getValue().get(0);
								DataPayload firstNullPayload = new DataPayload(firstPayload.getTime(), firstNm, 
										String.valueOf(BCConstants._LAS), firstPayload.getTyp(), firstPayload.getUom(), firstPayload.getFreq(), true, false);
								aggreagteOperation.put(firstNm, firstNullPayload);
								
								//last data payload
								String lastNm = dtPayload.getKey()+"_last";
								DataPayload lastPayload = dtPayload.getValue().get(dtPayload.getValue().size()-1);
								DataPayload lastNullPayload = new DataPayload(lastPayload.getTime(), lastNm, 
										String.valueOf(BCConstants._LAS), lastPayload.getTyp(), lastPayload.getUom(), lastPayload.getFreq(), true, false);
								aggreagteOperation.put(lastNm, lastNullPayload);
							}
							
							// A _slope member needs a listing in slopeDataStreams; with no valid
							// samples, it is written as "-1" at the middle sample's time.
							if(slopeDataStreams.containsValue(dtPayload.getKey())) {
								//slope data payload
								if(!payloads.isEmpty()) {
									String typeOfAggregation = "slope";
									aggreagteOperation.put(dtPayload.getKey()+"_slope"
											,BCAggregations.aggregateByTypeWithName(typeOfAggregation,dtPayload.getKey()+"_slope",payloads));
								}else {
									String name = dtPayload.getKey()+"_slope";
									DataPayload payload = dtPayload.getValue().get(dtPayload.getValue().size()/2);
									DataPayload nullPayload = new DataPayload(payload.getTime(), name, 
											"-1", payload.getTyp(), payload.getUom(), payload.getFreq(), true, false);
									aggreagteOperation.put(name, nullPayload);
								}
							}
						}else {
							// yhtime is set aside and summarised after the loop. If another key
							// also matches it case-insensitively, the later one replaces the
							// earlier.
							yhtimeKey = dtPayload.getKey();
							dataPayloads = dtPayload.getValue();
						}
					}
				}
			}
		}catch(Exception e) {
			// Both paths log at error level; the stack trace is included only when debug is
			// enabled.
			if(_log.isDebugEnabled()) {
				_log.error("BCWellOETimestampCorrection -getAggregatePayloads() -Message: Unable to process aggregation operation. -Error:"+e.getMessage(),e);
			}else {
				_log.error("BCWellOETimestampCorrection -getAggregatePayloads() -Message: Unable to process aggregation operation. -Error:"+e.getMessage());
			}
		}
		
		// yhtime members are added only when some other aggregate exists. datacount is the number
		// of yhtime samples, so 10 samples give "10", and it is stamped with the first sample's
		// timestamp.
		if(!aggreagteOperation.isEmpty() && yhtimeKey != null && dataPayloads != null && !dataPayloads.isEmpty()) {
			String typeOfAggregation = "first";
		
			//put yhTime data payload
			aggreagteOperation.put(yhtimeKey,BCAggregations.aggregateByTypeWithName(typeOfAggregation,yhtimeKey,dataPayloads));
			
			// put datacount data payload
			aggreagteOperation.put("datacount",new DataPayload(dataPayloads.get(0).getTs(), "datacount", 
					String.valueOf(dataPayloads.size()), "A", "UNITLESS", 1d, true, false));
		}
		return aggreagteOperation;
	}
}
