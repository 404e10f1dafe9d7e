/*
 * Passes each timestamped payload through unchanged and, when the time since the previous payload
 * is too long, also emits a relabelled copy of that previous payload. process looks for the
 * BC_WELL_OE channel in the third tuple element. If that channel is present, a previous payload
 * exists and the gap exceeds noDataAvailableGapInterval, the copy keeps the previous timestamp and
 * key but its BC_WELL_OE value becomes the BC_NoDataAvailable state. The current payload is then
 * appended and kept as lastPayload, so the gap test always compares consecutive calls on the same
 * instance.
 */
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
import java.util.concurrent.ConcurrentHashMap;

public class BCWellOETimestampCorrectionNew implements Serializable {

  private static final long serialVersionUID = 1L;	  
  
  /**
   * These defaults of 30 000 and 3 000 are overwritten by the constructor arguments.
   */
  private long noDataAvailableGapInterval = 30*1000;
  private long ignoreStationaryTimeInterval = 3*1000;
  private long lastProcessedTimestamp = 0L;
  private double freq = 1.0;
  private double errorRotaryRPM = 5.0;
  private double errorFlowIn = 5;
  private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
  /**
   * Payload from the previous call, or null before the first call. It is updated on every call,
   * including calls whose payload has no BC_WELL_OE value.
   */
  private TimestampedEntry<String, Tuple3<Map<String, DataPayload>,Map<String, List<DataPayload>>,Map<String, DataPayload>>> lastPayload = null; 
  
  private  Map<String, String> avgDataStreams = new ConcurrentHashMap<>();
  private Map<String, String> slopeDataStreams = new ConcurrentHashMap<>();
  private Map<String, Object> inputDataStreamsConfig = new ConcurrentHashMap<>();
  
  private final String CONSTANT_KEY = "ALL";
  private Map<String, DataPayload> prevPayload = new HashMap<>();
  
  
  private static final Logger _log = Logger.getLogger(BCWellOETimestampCorrectionNew.class);
  
  /**
   * freq is unboxed from Double, so a null argument throws NullPointerException. The avg and slope
   * stream maps are derived from inputDataStreamsConfig through CommonUtils.parseDataStreams.
   */
  public BCWellOETimestampCorrectionNew(Double freq, long ignoreStationaryTimeInterval, long noDataAvailableGapInterval,
      Map<String, Double> errorValues, Map<String, Object> inputDataStreamsConfig, JobConfiguration jobConfiguration) {
    this.freq = freq;
    
    this.inputDataStreamsConfig = inputDataStreamsConfig;
    this.ignoreStationaryTimeInterval = ignoreStationaryTimeInterval;
    this.noDataAvailableGapInterval = noDataAvailableGapInterval;
    this.avgDataStreams = CommonUtils.parseDataStreams("avg", inputDataStreamsConfig);
    this.slopeDataStreams = CommonUtils.parseDataStreams("slope", inputDataStreamsConfig);

  }

  public List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>,Map<String, List<DataPayload>>,Map<String, DataPayload>>>> process(TimestampedEntry<String, Tuple3<Map<String, DataPayload>,Map<String, List<DataPayload>>,Map<String, DataPayload>>>  resPayload) {

    List<TimestampedEntry<String, Tuple3<Map<String, DataPayload>,Map<String, List<DataPayload>>,Map<String, DataPayload>>>> resultPayloads = new ArrayList<>();
    
    
    double bitDepthAvg = 0.0;
    double prevBlockload = 0.0;
    double hookLoad = 0.0;
    String currentBitDepthState = "0";
    // Every channel lookup below reads the third tuple element, f2.
    Map<String, DataPayload> currentPayload = resPayload.getValue().f2();
    
    if(currentPayload.containsKey("bitDepth_avg")){
      bitDepthAvg = currentPayload.get("bitDepth_avg").getValue();
    }
    if(currentPayload.containsKey("PreviousBlockLoad")){
      prevBlockload = currentPayload.get("PreviousBlockLoad").getValue();
    }
    if(currentPayload.containsKey("hookLoad_avg")){
      hookLoad = currentPayload.get("hookLoad_avg").getValue();
    }
    if(currentPayload.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())){
      currentBitDepthState = currentPayload.get(BCComplexEventStateVariables.BC_BitDepthState.getName()).getVal();
    }
    
    if(currentPayload.containsKey("BC_WELL_OE")) {
      DataPayload data =  currentPayload.get("BC_WELL_OE");
      OperationalEvents.canContainState(Integer.valueOf(data.getVal()));
	  
    	if(lastPayload != null) {
    		long lastTime = lastPayload.getTimestamp();
    	    long currentTime = resPayload.getTimestamp();
    	    // A gap longer than the interval marks the previous payload as having no data
    	    if(currentTime - lastTime > noDataAvailableGapInterval) {
    	    	// The previous call already returned lastPayload, so the relabelled one is a copy.
    	    	Map<String, DataPayload> previousPayload = new HashMap<>(lastPayload.getValue().f2());
    	    	DataPayload lastdata = previousPayload.get("BC_WELL_OE");
    	    	// The new DataPayload copies every field of the old one except the value, which
    	    	// becomes the BC_NoDataAvailable state as a string. If the previous map has no
    	    	// BC_WELL_OE entry, the copy is emitted unchanged.
    	    	if(lastdata!=null) {
    	    		previousPayload.put("BC_WELL_OE", new DataPayload(lastdata.getTs(), lastdata.getNm(),
    	    				String.valueOf(OperationalEvents.BC_NoDataAvailable.getState()), lastdata.getTyp(), lastdata.getUom(),
    	    				lastdata.getFreq(), lastdata.isDatapushEnable(), lastdata.isEvent()));
    	    	}
    	    	// The copy is added before the current payload, so the output stays in timestamp
    	    	// order. With a 30 000 interval, a last payload at 1 000 and a current one at 32
    	    	// 000 give a gap of 31 000 and two entries, while a current one at 31 000 gives
    	    	// exactly 30 000 and one entry.
    	    	resultPayloads.add(new TimestampedEntry<>(lastPayload.getTimestamp(), lastPayload.getKey(),
    	    			Tuple3.tuple3(lastPayload.getValue().f0(), lastPayload.getValue().f1(), previousPayload)));
    	    }
    	}
    }
    	
	// Always appended, so the returned list holds one or two entries.
	resultPayloads.add(resPayload);
    lastPayload = resPayload;
    
    return resultPayloads;
  }
  
  
  

}
