/*
 * Classifies a rig's stream of timestamped sensor frames into major operational events as a
 * Hazelcast Jet processor: out of hole, depth adjustment, drilling, conditioning, cementing,
 * stationary, trip in, trip out, casing, liner and tubing. Each frame's payloads are flattened to
 * strings, and the BC_WELL_OE code and the averaged depths are read from them. When the code
 * changes, the detector methods are tried in a fixed priority order, and a detector that confirms
 * an event leaves the TripDataWriter entry in targetTimeEntry for tryProcess to emit. Candidates
 * wait in probableEventStack, confirmed events become currentMOE and some also enter
 * confirmEventStack, and events confirmed during a depth correction wait in
 * delayConfirmEventStack. These stacks and the in-slips stand counters are mirrored per rig in the
 * Cassandra table PreState_Data and reloaded on the first frame, while OpenHoleDataWriter supplies
 * open and cased hole markers and the input frame is forwarded after any event entries.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.MajorOperationalEventState;
import com.garmenex.pr.common.MarkerEvents;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.StateType;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.TrippingEvents;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

/**
 * One instance holds all detection state for one stream: the event stacks, the current and
 * previous major event, the stand counters and the values seen at the last event change. Jet calls
 * a processor's methods from one thread, and every method below reads or mutates these fields
 * directly.
 */
public class TripDetectorP extends AbstractProcessor implements Closeable, Serializable{

	private static final long serialVersionUID = 1L;
	
	private String operatorName = "";
	private String assetId = "";
	/**
	 * Raw bit depth below this level counts as near the surface. isAtSurfaceEvent needs it to
	 * confirm out of hole, and trip-in and drilling confirmations emit an OutOfHole record for a
	 * preceding stationary event shallower than it. The constructor replaces the 500.0 default
	 * with the ConfigBean value.
	 */
	private double bitDepthCutOffLevel = 500.0;
	/**
	 * Event code at the last change. tryProcess runs the detectors only when a new code differs
	 * from it, so a run of identical frames is classified once, and isConditioningEvent reads it
	 * to judge the reaming step that just ended.
	 */
	private OperationalEvents previousEvent = OperationalEvents.BC_Undefined;
	/**
	 * The confirmed major event in force, and a clone of the one it replaced. Detectors compare
	 * them with equals against the static templates of MajorOperationalEventState, such as
	 * drillingEvent or casingEvent, to decide whether a candidate is already current.
	 */
	private MajorOperationalEventState previousMOE =null;
	private MajorOperationalEventState currentMOE = null;
	/**
	 * Counters built from successive in-slips bit depths: single joints, casing joints, trip-in
	 * stands and the accumulated string lengths. They are persisted under the key StandStateInfo
	 * and cleared by standInfoReset, by depth adjustment and by the end of a run.
	 */
	private StandStateInfo stand = new StandStateInfo();
	/**
	 * Forward and backward ream counts with the depth of the last counted ream, used only by
	 * isConditioningEvent. Every confirmation of another major event resets them, so counts never
	 * carry across events.
	 */
	private Conditioning conditioningMOE = new Conditioning();
	/**
	 * Time, hole depth and bit depth that tryProcess records only when the event code changes,
	 * after the detectors have run. Inside a detector they therefore describe the previous event
	 * change, not the previous frame.
	 */
	private long previousEventTime=0;
	private double previousHoleDepth=0.0;
	private double previousBitDepth = 0.0;
	/**
	 * Set by a cementing confirmation, by a cementing emitted when a depth correction starts, or
	 * by a trip-in reaching within 500 of bottom during a single casing or liner run. While it is
	 * true, isTripEvent watches for the bit depth drop that ends the run and for a trip-out that
	 * reruns it.
	 */
	private boolean isTripInFinish=false;
	/**
	 * Bit depth at which the liner trip-in became current. isDepthAdjustment compares it with the
	 * raw size of a correction to decide whether the liner run must be re-marked.
	 */
	private double tripInStartDepth =0.0;
	
	private HashMap<TrippingEvents,MajorOperationalEventState> possibleEventMap = new HashMap<>();
	/**
	 * Confirmed trip-in, casing, liner and cementing events that span several major events.
	 * Membership is tested with contains and indexOf against the static templates, and each change
	 * is mirrored in PreState_Data under confirmEventStack.
	 */
	private Stack<MajorOperationalEventState> confirmEventStack = new Stack<>();
	/**
	 * Candidate events awaiting confirmation. Each detector pushes its candidate only when no
	 * equal entry exists, so a template appears at most once. Any confirmation clears the whole
	 * stack together with its persisted rows.
	 */
	private Stack<MajorOperationalEventState> probableEventStack = new Stack<>();
	/**
	 * Events confirmed while a depth correction was pending with candidates still open.
	 * isDepthAdjustment releases them in order once the candidates are gone or newer, and
	 * handleCementingAccurancy drops them.
	 */
	private Stack<MajorOperationalEventState> delayConfirmEventStack = new Stack<>();
	
	private JobConfiguration jobConfiguration = null;
	private TripDataWriter tripDataWriter = null;
	/**
	 * Last entry built by tripDataWriter; tryProcess emits it after a detector returns true. No
	 * shown code sets it back to null, so the null checks in tryProcess matter only until the
	 * first write.
	 */
	private TimestampedEntry<String,Map<String, DataPayload>> targetTimeEntry = null;
	
	private static final int _30_PIPE = 30;
	private static final int _45_PIPE = 45;
	private static final int _90_PIPE = 90;
	private static final int _120_PIPE  = 120;
	
	//need to override for configuration
	private long DRILLING_CONFIRM_TIME = Duration.ofMinutes(10).toMillis();
	/**
	 * One hour, the same as the config default of 3600000 ms. Both stationary confirmation paths
	 * in isStationaryEvent measure against it.
	 */
	private long STATIONARY_CONFIRM_TIME =Duration.ofHours(1).toMillis();
	/**
	 * Five hours here, but when the macroEventThreshold block exists without cementingConfirmTime,
	 * parseConfig sets 600000 ms. The elapsed time is measured from the cementing candidate's
	 * start.
	 */
	private long CEMENTING_CONFIRM_TIME =Duration.ofHours(5).toMillis();
	private int DRILLING_CONFIRM_DEPTH =26;
	
	/**
	 * Minimum bit travel counted as a stand run. With the default of two stands of 90 it is 180,
	 * and parseConfig replaces it with nStand times 90, so nStand 3 gives 270. It gates trip-in
	 * and trip-out confirmation, stand resets and the large-jump test in isTripEvent.
	 */
	private int N_STAND = 2*_90_PIPE;
	/**
	 * Distances by which the bit may move against a candidate before validateEventProbablity drops
	 * it. For example, a TripInStart candidate at 1000 is dropped once the bit is at 954 or
	 * shallower outside a trip-in event, since 46 exceeds 45.
	 */
	private int TRIP_IN_DEPTH_DELTA =45;
	private int TRIP_OUT_DEPTH_DELTA =45;
	private int STATIONARY_DEPTH_DELTA =10; 
	private int DRILLING_DEPTH_DELTA =30;
	/**
	 * Trip-in stands needed after a confirmed casing run before isTripEvent declares a liner run.
	 */
	private int LINER_CONFIRM_COUNT = 20;
	/**
	 * Casing joints needed to confirm casing. standStateCalculate rechecks the count in a window
	 * that starts at 22 * 85 / 100, which integer division makes 18, and ends at 21; trip-in
	 * stands are counted only from 21 joints on.
	 */
	private int CASING_CONFIRM_COUNT = 22;
	/**
	 * ACCEPTABLE_ACCURACY scales the accumulated casing string for the end-of-run drop and
	 * trip-out tests. ACCEPTABLE_TUBING_ACCURACY is the share of hole depth that casing plus the
	 * previous liner must cover for tubing.
	 */
	private double ACCEPTABLE_ACCURACY = 0.85;
	private double ACCEPTABLE_TUBING_ACCURACY = 0.90;
	/**
	 * Both the forward and the backward ream count must reach this before conditioning is
	 * confirmed. CONDITIONONG_DEPTH_DELTA is how far the bit may move from a conditioning
	 * candidate before the candidate is dropped.
	 */
	private int N_BACKWARD_FORWARD_REAMING = 3;
	private int CONDITIONONG_DEPTH_DELTA = 120;
	
	//open hole event
	private boolean inOpenHole = true;
	/**
	 * Bit and hole depth captured when cementing of a casing run is confirmed. While casedbitDepth
	 * is 0 the cased-hole test in tryProcess cannot fire, and the open-hole depth test passes for
	 * any positive bit depth.
	 */
	private double casedbitDepth =0, casedHoleDepth =0;
	private OpenHoleDataWriter openHoleDataWriter = new OpenHoleDataWriter();
	/**
	 * True until the first trip-in or drilling event sets the initial marker. After that, only
	 * depth crossings and drilling events switch inOpenHole.
	 */
	private boolean openHoleStartOE = true;
	/**
	 * Time of the last marker. Each marker from the depth tests requires a strictly later frame,
	 * so those tests never emit two markers for one timestamp.
	 */
	private long previousopenHoleTime =0;
	/**
	 * Latest raw depths. They are kept from earlier frames when a frame lacks them, and the
	 * surface test and the depth-correction arithmetic use them instead of the averaged values.
	 */
	private double bitDepthRaw = 0.0;
	private double holeDepthRaw = 0.0;

	/**
	 * Partition value for every persisted row and every DAO query. It comes from the job info, not
	 * from ConfigBean.
	 */
	public String rigID = null;
	
	/**
	 * Cassandra session obtained in the constructor. The persist and remove methods fetch a new
	 * one from CassandraDBManager whenever it is null.
	 */
	private Session con = null;
	private PayloadDAO payloadDao = null;
	private boolean initPreviosState = false;
	/**
	 * Raw depths captured when a depth correction starts. When the correction ends, their
	 * difference from the current raw depths is the shift applied to candidate depths.
	 */
	private double lastBitDepthAdjustment = 0.0;
	private double lastHoleDepthAdjustment = 0.0;
	
	/**
	 * The delete prefix ends inside an open quote, so every caller appends the rig id and then
	 * closes the quote before adding the key clause.
	 */
	private String SQl_FOR_INSERT_STATE = "INSERT INTO PreState_Data (rig_name, key, yhtime, value)",
			       SQL_FOR_REMOVE_PERSIST_DATA = "DELETE FROM PreState_Data WHERE rig_name = '";
	
	private static final Logger _log = Logger.getLogger(TripDetectorP.class);
	
	/**
	 * Reads operator, asset, cutoff and rig id from the configuration and opens resources at
	 * construction time. The trip writer built here is initialised again in init, and the open
	 * hole writer only there.
	 */
	public TripDetectorP(@Nonnull ConfigBean configBean) {
		
		operatorName = configBean.getOperatorName();
		jobConfiguration = configBean.getJobConfiguration();
		assetId = configBean.getAssetId();
		this.bitDepthCutOffLevel = configBean.getBitDepthCutOffLevel();
		this.rigID = this.jobConfiguration.getJobInfo().getRigId();
		
		con = CassandraDBManager.getConnection();
		payloadDao = new PayloadDAO();
		this.tripDataWriter = new TripDataWriter(jobConfiguration);
	}

	/**
	 * Jet calls this before any item. super.init runs first, then both writers are initialised and
	 * parseConfig overrides the thresholds, so all detection uses the configured values from the
	 * first frame.
	 */
	@Override
	protected void init(@Nonnull final Processor.Context context) throws Exception {
		super.init(context);
		this.tripDataWriter.init(this.jobConfiguration);
		this.openHoleDataWriter.init(jobConfiguration);
		
		Map<String, Object> operatorConfig = this.jobConfiguration.getJobInfo().getOperatorConfig();
		parseConfig(operatorConfig);
	}	
	
	/**
	 * Rebuilds the three stacks and the stand counters from PreState_Data for this rig. Rows
	 * missing any of eventTime, tripingEvent, bitDepth or holeDepth are skipped. Probable rows
	 * come back as PROBABLE, and both confirmed and delayed rows come back as CONFIRM regardless
	 * of their stored state. Entries are appended in the iteration order of the map the DAO
	 * returns. One try covers all four reads, so a failure stops the remaining restores and is
	 * only logged; an eventTime that is not a Long, for example, fails the cast.
	 */
	private void getPreStateData() {
		Map<Long, Map<String,Object>> tripState = new HashMap<>();
		try {
			tripState = payloadDao.getPreStateData(rigID, "probableEventStack",false);
			
			tripState.values()
			.stream()
			.filter(x -> x.containsKey("eventTime") && x.containsKey("tripingEvent") 
					   && x.containsKey("bitDepth") && x.containsKey("holeDepth"))
			.collect(Collectors.toList())
			.forEach(x -> {
				// TrippingEvents.valueOf throws for a stored name that is not in the enum, which
				// ends the whole restore through the outer catch.
				MajorOperationalEventState tripEvent = new MajorOperationalEventState((long)x.get("eventTime"), StateType.PROBABLE, 
						TrippingEvents.valueOf(x.get("tripingEvent").toString()), Double.parseDouble(x.get("bitDepth").toString()),
						Double.parseDouble(x.get("holeDepth").toString()));
				this.probableEventStack.add(tripEvent);
			});
			
			tripState = payloadDao.getPreStateData(rigID, "confirmEventStack",false);
			tripState.values()
			.stream()
			.filter(x -> x.containsKey("eventTime") && x.containsKey("tripingEvent") 
					   && x.containsKey("bitDepth") && x.containsKey("holeDepth"))
			.collect(Collectors.toList())
			.forEach(x -> {
				MajorOperationalEventState tripEvent = new MajorOperationalEventState((long)x.get("eventTime"), StateType.CONFIRM, 
						TrippingEvents.valueOf(x.get("tripingEvent").toString()), Double.parseDouble(x.get("bitDepth").toString()),
						Double.parseDouble(x.get("holeDepth").toString()));
				this.confirmEventStack.add(tripEvent);
			});
			
			tripState = payloadDao.getPreStateData(rigID, "delayConfirmEventStack",false);
			tripState.values()
			.stream()
			.filter(x -> x.containsKey("eventTime") && x.containsKey("tripingEvent") 
					   && x.containsKey("bitDepth") && x.containsKey("holeDepth"))
			.collect(Collectors.toList())
			.forEach(x -> {
				MajorOperationalEventState tripEvent = new MajorOperationalEventState((long)x.get("eventTime"), StateType.CONFIRM, 
						TrippingEvents.valueOf(x.get("tripingEvent").toString()), Double.parseDouble(x.get("bitDepth").toString()),
						Double.parseDouble(x.get("holeDepth").toString()));
				this.delayConfirmEventStack.add(tripEvent);
			});
			
			// Stand rows are read with the flag set to true. Each row sets only the first field it
			// holds, in the order accumulated string, casing count, trip-in count, so a row
			// carrying several of them restores just the first.
			tripState = payloadDao.getPreStateData(rigID, "StandStateInfo",true);
			tripState.values()
			.stream()
			.forEach(x -> {
				if(x.containsKey("accumulatedCasingString")) {
					stand.accumulatedCasingString = Double.parseDouble(x.get("accumulatedCasingString").toString());
				}
				else if(x.containsKey("casingStandCount")) {
					stand.casingStandCount = Integer.parseInt(x.get("casingStandCount").toString());
				}
				else if(x.containsKey("tripInStandCount")) {
					stand.tripInStandCount = Integer.parseInt(x.get("tripInStandCount").toString());
				}
			});
			
		} catch (Exception e) {
			// The error is only logged. Any stacks already filled keep their entries, and the flag
			// in tryProcess still prevents a retry.
			_log.error("TripDetectorP -getPreStateData() -Message:" + e.getMessage());
		}
	}
	
	/**
	 * Reads three optional nested blocks. A missing block keeps the field initialisers, while a
	 * present block applies the getOrDefault defaults to every key it lacks. Values pass through
	 * String.valueOf before parsing, so numbers and numeric strings both work. A non-numeric value
	 * throws NumberFormatException and fails init, and a block that is not a Map fails its cast.
	 */
	@SuppressWarnings("unchecked")
	private void parseConfig(Map<String, Object> operatorConfig) {
	
		if(operatorConfig.containsKey("tripDetectorPconfig")) {
			Map<String, Object> tripDetectorConfig = (Map<String, Object>)operatorConfig.get("tripDetectorPconfig");
			
			if(tripDetectorConfig.containsKey("standConfig")) {
				Map<String, Object> standConfigs = (Map<String, Object>)tripDetectorConfig.get("standConfig");
				
				// With these defaults, the in-slips increment between connections is classified as
				// casing from 37 inclusive to 55 exclusive, as a single joint from 24 to 37
				// inclusive, and as a trip-in stand above 75.
				this.stand.casingThresholdTo = Integer.parseInt(String.valueOf(standConfigs.getOrDefault("casingThresholdTo","55")));
				this.stand.casingThresholdFrom = Integer.parseInt(String.valueOf(standConfigs.getOrDefault("casingThresholdFrom","37")));
				this.stand._30ftTripInThresholdTo = Integer.parseInt(String.valueOf(standConfigs.getOrDefault("_30ftTripInThresholdTo","37")));
				this.stand._30ftTripInThresholdFrom = Integer.parseInt(String.valueOf(standConfigs.getOrDefault("_30ftTripInThresholdFrom","24")));
				this.stand._90ftTripInThresholdFrom = Integer.parseInt(String.valueOf(standConfigs.getOrDefault("_90ftTripInThresholdFrom","75")));
			}
			
			if(tripDetectorConfig.containsKey("macroEventThreshold")) {
				Map<String, Object> macroEventThreshold = (Map<String, Object>)tripDetectorConfig.get("macroEventThreshold");
				
				// Conditioning thresholds are held per processor instance.
				this.N_BACKWARD_FORWARD_REAMING = Integer.parseInt(String.valueOf(macroEventThreshold.getOrDefault("nBackwardForwardReaming","3")));
				this.CEMENTING_CONFIRM_TIME =  Long.parseLong(String.valueOf(macroEventThreshold.getOrDefault("cementingConfirmTime","600000")));
				this.STATIONARY_CONFIRM_TIME =  Long.parseLong(String.valueOf(macroEventThreshold.getOrDefault("stationaryConfirmTime","3600000")));
				this.DRILLING_CONFIRM_TIME =  Long.parseLong(String.valueOf(macroEventThreshold.getOrDefault("drillingConfirmTime","18000000")));
				
				this.DRILLING_CONFIRM_DEPTH = Integer.parseInt(String.valueOf(macroEventThreshold.getOrDefault("drillingConfirmDepth","26")));
				this.N_STAND = Integer.parseInt(String.valueOf(macroEventThreshold.getOrDefault("nStand","2")))* _90_PIPE;
				this.LINER_CONFIRM_COUNT = Integer.parseInt(String.valueOf(macroEventThreshold.getOrDefault("linerConfirmCount","20")));
				this.CASING_CONFIRM_COUNT = Integer.parseInt(String.valueOf(macroEventThreshold.getOrDefault("casingConfirmCount","22")));
				
				this.ACCEPTABLE_ACCURACY =Double.parseDouble(String.valueOf(macroEventThreshold.getOrDefault("acceptableAccuracy","0.85")));
				this.ACCEPTABLE_TUBING_ACCURACY =Double.parseDouble(String.valueOf(macroEventThreshold.getOrDefault("acceptableTubingAccuracy","0.90")));
			}
			
			if(tripDetectorConfig.containsKey("macroEventVoidDelta")) {
				Map<String, Object>macroEventVoidDelta = (Map<String, Object>)tripDetectorConfig.get("macroEventVoidDelta");
						
				this.CONDITIONONG_DEPTH_DELTA = Integer.parseInt(String.valueOf(macroEventVoidDelta.getOrDefault("conditioningDepthDelta","120")));
				this.TRIP_IN_DEPTH_DELTA = Integer.parseInt(String.valueOf(macroEventVoidDelta.getOrDefault("tripInDepthDelta","45")));
				this.TRIP_OUT_DEPTH_DELTA = Integer.parseInt(String.valueOf(macroEventVoidDelta.getOrDefault("tripOutDepthDelta","45")));
				this.STATIONARY_DEPTH_DELTA = Integer.parseInt(String.valueOf(macroEventVoidDelta.getOrDefault("stationaryDepthDelta","10")));
				this.DRILLING_DEPTH_DELTA = Integer.parseInt(String.valueOf(macroEventVoidDelta.getOrDefault("drillingDepthDelta","30")));
			}
		}
	}
	
		/**
		 * Consumes one frame. It restores persisted state on the first call, extracts the event
		 * code and depths, runs the detectors when the code changes, drops stale candidates,
		 * updates the open and cased hole markers and forwards the frame. It returns true for
		 * every item, including those that fail or are skipped, so Jet never offers an item twice.
		 */
		@Override
	    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
			
			try {
				
				// Restoring here rather than in init means the DAO reads happen on the first
				// frame, before any detector uses the stacks.
				if(!this.initPreviosState) {
					getPreStateData();
					this.initPreviosState = true;
				}
				
				// The item must be a JetEvent holding a TimestampedEntry of named payloads.
				// Anything else fails the cast, lands in the outer catch and is consumed without
				// output.
				@SuppressWarnings("unchecked")
				TimestampedEntry<String,Map<String, DataPayload>> payloads = ((JetEvent<TimestampedEntry<String,Map<String, DataPayload>>>)item).payload();
		        
				//TODO: Comment it after getting data from all calculators
		        if(_log.isDebugEnabled()) {			    	
		        	_log.debug(jobConfiguration.getJobInfo().getJobName() + " - TripDetectionP::::Input Data-->" + payloads);
		        }
		        
		        OperationalEvents event = OperationalEvents.BC_Undefined;
		        Map<String, String> outputResult = new HashMap<>();
		        
		        if(!this.initPreviosState) {
					getPreStateData();
					this.initPreviosState = true;
				}
		        
		        // Flattens every payload to its string value. instanceof is false only for null,
		        // so null payloads are left out of outputResult.
		        for(Map.Entry<String, DataPayload>  payload : payloads.getValue().entrySet()) {
		        	if(payload.getValue() instanceof DataPayload) {
		        		outputResult.put(payload.getKey(), payload.getValue().getVal());
		        	}
		        }
		        
		        // Frames without BC_WELL_OE keep BC_Undefined, which blocks both classification
		        // and candidate validation below. A non-numeric code throws, and the frame is lost
		        // to the outer catch.
		        if(payloads.getValue().containsKey("BC_WELL_OE")) {
		        	event = OperationalEvents.canContainState(Integer.valueOf(outputResult.get("BC_WELL_OE")));
		        }
		        			       
		        // The entry timestamp is the default event time. A yhtime field overrides it,
		        // parsed as a double and truncated, so 1700.9 becomes 1700.
		        long yhTime = payloads.getTimestamp();
			    String holeDepthAvg="";
			    String bitDepthAvg="";
			    
			    double holeDepth=0.0, bitDepth = 0.0;
			    	    
			    if(outputResult.containsKey("holeDepth_avg")) {
			    	holeDepthAvg =(String)outputResult.get("holeDepth_avg");	    	
			    }
			    
			    if(outputResult.containsKey("bitDepth_avg")) {
			    	bitDepthAvg = (String) outputResult.get("bitDepth_avg");
			    }
			    // Raw depths are parsed without a guard, so a malformed value aborts the frame
			    // through the outer catch. The averaged depths below instead fall back to 0.0.
			    if(outputResult.containsKey("bitDepth_raw")) {
			    	this.bitDepthRaw = Double.parseDouble(outputResult.get("bitDepth_raw"));	    	
			    }

			    if(outputResult.containsKey("holeDepth_raw")) {
			    	this.holeDepthRaw = Double.parseDouble(outputResult.get("holeDepth_raw"));
			    }
			    			    
			    if(outputResult.containsKey("yhtime")) {
			    	yhTime = Double.valueOf(outputResult.get("yhtime")).longValue();	    	
			    }
	
		        if(_log.isDebugEnabled()) {
		        	String datestr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(yhTime));
		        	_log.debug("TripDetectorP -tryProcess() :: Current Date Time  :: " + datestr + ", " + yhTime);
		     	    _log.debug("TripDetectorP -tryProcess() :: bit Depth:: " + bitDepthAvg);
		     	    _log.debug("TripDetectorP -tryProcess() :: casing count:: " + stand.casingStandCount + ", " + stand.accumulatedCasingString);
		        }
		    	// A malformed or missing average leaves the depth at 0.0, and processing continues
		    	// with that value.
		    	try {
		    		if(!holeDepthAvg.isEmpty())
		    		    holeDepth = Double.parseDouble(holeDepthAvg);
			    }
			    catch(Exception e) {
			    	if(_log.isDebugEnabled()) {
			    		_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
			    	}
			    	else {
			    		_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
			    	}
			    }
			    try {
			    	if(!bitDepthAvg.isEmpty())
		    		    bitDepth = Double.parseDouble(bitDepthAvg);
			    }
			    catch(Exception e) {
			    	if(_log.isDebugEnabled()) {
			    		_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
			    	}
			    	else {
			    		_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
			    	}
			    }
	
			    int bitDepthState = 0;//default not supportde
			    
				if(outputResult.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
					bitDepthState = Integer.valueOf(outputResult.get(BCComplexEventStateVariables.BC_BitDepthState.getName()));
				}
				
			    int holeDepthState = 0;
			    
				if(outputResult.containsKey(BCComplexEventStateVariables.BC_HoleDepthState.getName())) {
					holeDepthState = Integer.valueOf(outputResult.get(BCComplexEventStateVariables.BC_HoleDepthState.getName()));
				}
				
				// Frames with either averaged depth below -300 are consumed with no output at all,
				// not even the forwarded frame. Every field except the raw depths is left
				// untouched.
				if(holeDepth < -300.0 || bitDepth < -300.0 ) {
					return true;
				}
				
				// Detection runs only on a change to a known event code. Time-based confirmations
				// are therefore checked at the next change after the time has passed, not on each
				// frame.
				if(payloads.getValue().containsKey("BC_WELL_OE") && 
				   !isUnKnownOrUnDefine(event) && !event.equals(this.previousEvent)) {
					
					// Entering slips feeds the stand counters; any other event may clear them once
					// the bit is within N_STAND of zero.
					if(event.getState() == OperationalEvents.BC_Inslips.getState()) {
						standStateCalculate(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState);
					}
					else {
						standInfoReset(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState);
					}
					
					// The detectors run in priority order, and the first confirmation wins. Each
					// call happens before the null check, so a detector that returns true while
					// targetTimeEntry is still null lets the next detector run too. Detectors also
					// push candidates as a side effect, so reordering them changes results.
					if(isAtSurfaceEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {				
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::AtSurface-->" + payloads);
						}
						
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					//check for depth adjustment before all event validation
					else if(isDepthAdjustment(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::TripEvent-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					else if(isDrillingEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
					
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Drilling-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					else if(isConditioningEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Conditioning-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					else if(isCementingEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Cementing-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					else if(isStationaryEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Stationary-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					else if(isTripEvent(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState) && this.targetTimeEntry != null) {
							
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::TripEvent-->" + payloads);
						}
						tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
					}
					
					// These are recorded only after the detectors, so the detectors saw the values
					// of the previous change; the jump and reaming tests depend on this order.
					this.previousEvent = event;
					this.previousBitDepth = bitDepth;
					this.previousHoleDepth = holeDepth;
					this.previousEventTime = yhTime;
				}
					
				// Candidate validation runs on every frame with a known code, not only on changes,
				// so a candidate can be dropped in the middle of an unchanged event.
				if( !probableEventStack.isEmpty() && payloads.getValue().containsKey("BC_WELL_OE") && 
					!isUnKnownOrUnDefine(event) ) {
							validateEventProbablity(event,yhTime,bitDepth,holeDepth,bitDepthState,holeDepthState);
				}
				
				// The first trip-in marks cased hole, and the first drilling event marks open
				// hole. Until one of them arrives, no marker is written for the stream.
				if(this.openHoleStartOE) {
					//start		
					if(event.getState() == OperationalEvents.BC_TripIn.getState() ) {
						this.openHoleStartOE = false;
						this.inOpenHole = false;
						this.previousopenHoleTime = yhTime;
						
						TimestampedEntry<String,Map<String, DataPayload>> openHoleTimeEntry = this.openHoleDataWriter.write(
								this.casedbitDepth, this.casedHoleDepth, yhTime, MarkerEvents.BC_CasedHole, bitDepth, holeDepth);
						tryEmit(JetEvent.jetEvent(openHoleTimeEntry.getTimestamp(), openHoleTimeEntry));
					}
					else if(event.getState() == OperationalEvents.BC_RotaryDrilling.getState() ||
							event.getState() == OperationalEvents.BC_SlideDrilling.getState() ||
							event.getState() == OperationalEvents.BC_SlideAssist.getState() ) {
						this.openHoleStartOE = false;
						this.inOpenHole = true;
						this.previousopenHoleTime = yhTime;
						
						TimestampedEntry<String,Map<String, DataPayload>> openHoleTimeEntry = this.openHoleDataWriter.write(
								this.casedbitDepth, this.casedHoleDepth, yhTime, MarkerEvents.BC_OpenHole, bitDepth, holeDepth);
						tryEmit(JetEvent.jetEvent(openHoleTimeEntry.getTimestamp(), openHoleTimeEntry));
					}
				}
				
				//Log OpenHole Cased Hole Event
				if(this.inOpenHole) {
					// Cased hole is entered when the bit rises above the captured casing depth,
					// for example casing at 3000 and bit at 2500. Both depths must be non-zero,
					// and the frame must be newer than the last marker.
					if(this.casedbitDepth !=0 && bitDepth !=0 && this.casedbitDepth > bitDepth &&
							this.previousopenHoleTime < yhTime) {
					this.inOpenHole = false;
					this.previousopenHoleTime = yhTime;
					
					TimestampedEntry<String,Map<String, DataPayload>> openHoleTimeEntry = this.openHoleDataWriter.write(
							this.casedbitDepth, this.casedHoleDepth, yhTime, MarkerEvents.BC_CasedHole, bitDepth, holeDepth);
					tryEmit(JetEvent.jetEvent(openHoleTimeEntry.getTimestamp(), openHoleTimeEntry));
					}
				}
				else {
					// Open hole is entered when the bit goes deeper than the casing depth at a
					// newer time, or on any drilling event regardless of depth or time.
					if( (this.casedbitDepth <  bitDepth && bitDepth !=0 && this.previousopenHoleTime < yhTime) ||
							(event.getState() == OperationalEvents.BC_RotaryDrilling.getState() ||
							 event.getState() == OperationalEvents.BC_SlideDrilling.getState() ||
							 event.getState() == OperationalEvents.BC_SlideAssist.getState()) ) {
						this.inOpenHole = true;
						this.previousopenHoleTime = yhTime;
						TimestampedEntry<String,Map<String, DataPayload>>  openHoleTimeEntry = this.openHoleDataWriter.write(
								this.casedbitDepth, this.casedHoleDepth, yhTime, MarkerEvents.BC_OpenHole, bitDepth, holeDepth);
						tryEmit(JetEvent.jetEvent(openHoleTimeEntry.getTimestamp(), openHoleTimeEntry));
					}
				}
				
				// The input frame goes out last with its own timestamp, after any event or marker
				// entries emitted for it.
				tryEmit(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
				
			}
			catch(Exception e) {
				if(_log.isDebugEnabled()) {
					_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
				}
				else {
					_log.error("TripDetectorP -tryProcess() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
				}
			}
	        return true;
	    }
		
		//Doubles single quotes so the value stays inside a CQL string literal
		private static String escapeCql(String value) {
			return value == null ? null : value.replace("'", "''");
		}
		
		/**
		 * Writes one row of PreState_Data for the given key. A major event is serialised to JSON
		 * with Jackson and stamped with its event time, while stand counters use
		 * StandStateInfo.toString and its yhTime. Any other object, or a time of 0, writes
		 * nothing. The rig id, key and text are escaped and concatenated into the statement;
		 * failures are logged, and the state in memory stays as it is.
		 */
		public void persistPreviousState(String type, Object tripEvent)
		{
			String json = null;
			long time = 0;
			
			try {
				
				if(tripEvent instanceof MajorOperationalEventState)
				{
					ObjectMapper objectMapper = new ObjectMapper();
					MajorOperationalEventState obj = (MajorOperationalEventState)tripEvent;
					json = objectMapper.writeValueAsString(obj);
					time = obj.getEventTime();
				}
				else if(tripEvent instanceof StandStateInfo)
				{
					StandStateInfo obj = (StandStateInfo)tripEvent;
					json = obj.toString();
					time = obj.yhTime;
				}
				
				if(time != 0 && json != null)
				{
					StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);
					SQL.append(" VALUES('").append(escapeCql(this.rigID)).append("', '").append(escapeCql(type)).append("', ").append(time)
											.append(", '").append(escapeCql(json)).append("')");
					
					
					// The session is fetched lazily, so a connection that was null at construction
					// is retried on each write.
					if(con == null) {
						con = CassandraDBManager.getConnection();
					}
					
					con.execute(SQL.toString());
				}
				
			} catch (Exception e) {
				_log.error("TripDetectorP -persistPreviousState() -Message" + e.getMessage());
			}
		}
		
		/**
		 * Deletes persisted rows for one key. A time of 0 removes all of them; any other time
		 * removes only the row stamped with exactly that time, as validateEventProbablity does for
		 * a single dropped candidate.
		 */
		public void removePersistData(String type, long time)
		{
			try
			{
				StringBuffer SQL = new StringBuffer(this.SQL_FOR_REMOVE_PERSIST_DATA);
				
				if(time == 0)
				{
					SQL.append(escapeCql(this.rigID)).append("' AND key = '").append(escapeCql(type)).append("'");
				}
				else
				{
					SQL.append(escapeCql(this.rigID)).append("' AND key = '").append(escapeCql(type)).append("' AND yhtime = ").append(time);
				}
				
				if(con == null) {
					con = CassandraDBManager.getConnection();
				}
				
				con.execute(SQL.toString());
			}
			catch(Exception e)
			{
				_log.error("TripDetectorP -removePersistData() -Message" + e.getMessage());
			}
		}
		
		/**
		 * Like removePersistData, but a non-zero time removes every row at or before it.
		 * standStateCalculate uses it to discard stand snapshots taken before a trip-in started.
		 */
		public void removePreviousPersistData(String type, long time)
		{
			try
			{
				StringBuffer SQL = new StringBuffer(this.SQL_FOR_REMOVE_PERSIST_DATA);
				
				if(time == 0)
				{
					SQL.append(escapeCql(this.rigID)).append("' AND key = '").append(escapeCql(type)).append("'");
				}
				else
				{
					SQL.append(escapeCql(this.rigID)).append("' AND key = '").append(escapeCql(type)).append("' AND yhtime <= ").append(time);
				}
				
				if(con == null) {
					con = CassandraDBManager.getConnection();
				}
				
				con.execute(SQL.toString());
			}
			catch(Exception e)
			{
				_log.error("TripDetectorP -removePreviousPersistData() -Message" + e.getMessage());
			}
		}
		
		/**
		 * Compares by getState, so any constant sharing the state value of BC_Undefined or
		 * BC_Unknown is treated as unknown too.
		 */
		private boolean isUnKnownOrUnDefine(OperationalEvents event) {
			
			if(event.getState() == OperationalEvents.BC_Undefined.getState() ||
				event.getState() == OperationalEvents.BC_Unknown.getState()) {
					return true;
			}
			return false;
		}
		
		/**
		 * Clears the stand counters once the bit is back within N_STAND of zero, for example bit
		 * 150 with N_STAND 180, provided casing or trip-in stands were being counted. Their
		 * persisted rows are deleted with them.
		 */
		private void standInfoReset(OperationalEvents event, long yhTime, double bitDepth, double holeDepth, 
				int bitDepthState, int holeDepthState) {
			
			if((stand.casingStandCount !=0 || stand.tripInStandCount !=0) && bitDepth <= N_STAND) {
				stand.reset();
				this.removePersistData("StandStateInfo", 0);
			}
		}
		
		/**
		 * Classifies each slip entry by the bit depth gained since the previous one; tryProcess
		 * calls it only when the event changes to in-slips, so each call is one connection. With
		 * the defaults, an increment of 30 counts as a single, 40 as a casing joint, 37 as both,
		 * and 80 as a trip-in stand once 21 casing joints exist. If an exception is logged, the
		 * remembered depth is not updated.
		 */
		private void standStateCalculate(OperationalEvents event, long yhTime, double currentInSlipBitDepth, double holeDepth, 
				                         int bitDepthState, int holeDepthState) {
					
			try {
				// The first slip entry, or one following a depth of 0 or less, only records its
				// depth, because there is no earlier connection to measure from.
				if(stand.prevConnectionInSlipBitDepth > 0) {
					
					//This must be on every frame of Inslip
					stand.yhTime = yhTime;
					
					//Every frame
					if(currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth  <= stand._30ftTripInThresholdTo && 
						currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth  >= stand._30ftTripInThresholdFrom) {
						
						//to track singles 
						stand._30ftTripInCount = stand._30ftTripInCount + 1;
						stand.accumulated_30ftString = stand.accumulated_30ftString + currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth;
					}
				
					if(currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth < stand.casingThresholdTo &&
					   currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth >= stand.casingThresholdFrom) {
								
						//First entry of i inslip
						if( stand.casingStandCount == 0)
							stand.casingEvent = new MajorOperationalEventState(yhTime, StateType.PROBABLE, TrippingEvents.CasingStart, currentInSlipBitDepth, holeDepth);
						
						//Two disconnecton from tripin point comparison
						if( stand.tripInStandCount > 0) {
							
							// A casing-sized increment discards any trip-in stands counted so far,
							// so trip-in counting restarts from the next long increment.
							stand.tripInEvent = null;
							stand.tripInStandCount = 0;
						}
						
						stand.casingStandCount = stand.casingStandCount +1;				
						stand.accumulatedCasingString = stand.accumulatedCasingString + currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth;
						
						//persist stand count value
						this.persistPreviousState("StandStateInfo", stand);
						
						// When casing is not yet confirmed and the count sits in the recheck
						// window (18 to 21 with the default 22), stands counted before a trip-in
						// began are subtracted. If no trip-in is known, all counters are cleared
						// instead.
						if(!this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) && 
							!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) &&
							stand.casingStandCount < CASING_CONFIRM_COUNT && 
							stand.casingStandCount >= CASING_CONFIRM_COUNT * 85/100) {
							
							// initialTime becomes the earlier of the current trip-in's time and
							// the confirmed trip-in's time, or otherwise the time of a pending
							// trip-in candidate. A value of 0 means no trip-in reference exists.
							long initialTime = 0;
							//Check other event logs to reset the count
							if(this.currentMOE != null && this.currentMOE.equals(MajorOperationalEventState.trippingInEvent)) {
								
								initialTime =this.currentMOE.getEventTime();
								if(this.confirmEventStack.contains(MajorOperationalEventState.trippingInEvent)) {
									long tempTime =this.confirmEventStack.get(this.confirmEventStack.indexOf(MajorOperationalEventState.trippingInEvent)).getEventTime();
									
									if(initialTime > tempTime) {
										initialTime = tempTime;
									}
								}
								
							}
							else if(this.probableEventStack.contains(MajorOperationalEventState.trippingInEvent)) {
								initialTime = this.probableEventStack.get(this.probableEventStack.indexOf(MajorOperationalEventState.trippingInEvent)).getEventTime();
							
							}
							
							if(initialTime != 0)
							{
								int earlyCasingCount = 0;
								double earlyaccumulatedCasingString = 0.0;
								long momentTime = 0;
								
								// Persisted stand snapshots are scanned in the map's iteration
								// order, skipping a zero key and stopping at the first casing
								// snapshot after initialTime. The last casing snapshot before that
								// point sets the counts to subtract, so 20 joints now and a
								// snapshot of 5 taken before the trip-in leave 15.
								Map<Long, Map<String,Object>> tripState = payloadDao.getPreStateData(rigID, "StandStateInfo", false);
								for(Map.Entry<Long, Map<String,Object>> x:tripState.entrySet()) {
									
									if(x.getKey() == 0) {
										continue;
									}
									if (x.getValue().containsKey("casingStandCount")) {
										if(x.getKey() > initialTime) {
											break;
										}
										
										earlyCasingCount = Integer.parseInt(x.getValue().get("casingStandCount").toString());
										if(x.getValue().containsKey("accumulatedCasingString")) {
											earlyaccumulatedCasingString = Double.parseDouble(x.getValue().get("accumulatedCasingString").toString());
										}
										momentTime = x.getKey();
									}
								}
								
								if(earlyCasingCount > 0) {
									stand.casingStandCount = stand.casingStandCount - earlyCasingCount;
								}
								if(earlyaccumulatedCasingString > 0) {
									stand.accumulatedCasingString = stand.accumulatedCasingString - earlyaccumulatedCasingString;
								}
								// Snapshots up to the chosen moment are deleted, so a later
								// recheck no longer reads them.
								if(momentTime != 0) {
									this.removePreviousPersistData("StandStateInfo", momentTime);
								}
							}
							else {
								stand.reset();
								this.removePersistData("StandStateInfo", 0);
							}
						}
					}
					
					//faster check for trip in start
					if(currentInSlipBitDepth - stand.prevConnectionInSlipBitDepth > stand._90ftTripInThresholdFrom && stand.casingStandCount >= (CASING_CONFIRM_COUNT - 1)) {

						// The first qualifying long increment stores the TripInStart candidate at
						// this slip depth. Later ones only raise the count that isTripEvent
						// compares with LINER_CONFIRM_COUNT.
						if( stand.tripInStandCount == 0) {
							stand.tripInEvent = new MajorOperationalEventState(yhTime, StateType.PROBABLE, 
							TrippingEvents.TripInStart, currentInSlipBitDepth, holeDepth);
						}
						stand.tripInStandCount = stand.tripInStandCount + 1;
						this.persistPreviousState("StandStateInfo", stand);
					}
				}
				
				// The depth is always remembered, matched or not, so the next increment is
				// measured from this connection.
				stand.prevConnectionInSlipBitDepth = currentInSlipBitDepth;
		}
		catch(Exception e) {
			_log.error("TripDetectorP -standStateCalculate() -Message : " + e.getMessage());	
		}
	}
	
	/**
	 * Confirms out of hole when the raw bit depth is under the cutoff, out of hole is not already
	 * current, and either the event is BC_OutOfHole or an out-of-hole candidate is pending. The
	 * candidate is added and removed within the same call, so confirmation is immediate. Both
	 * stacks, their persisted rows and the ream counters are then cleared, while delayed events
	 * are kept.
	 */
	private boolean isAtSurfaceEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
            						  int bitDepthState, int holeDepthState) {

		if(this.bitDepthRaw < this.bitDepthCutOffLevel && (this.currentMOE == null || !this.currentMOE.equals(MajorOperationalEventState.outOfHoleEvent)) && 
			(event.getState() ==  OperationalEvents.BC_OutOfHole.getState() || this.probableEventStack.contains(MajorOperationalEventState.outOfHoleEvent))) {
			
			MajorOperationalEventState atSurfaceEvent = new MajorOperationalEventState(eventTime, StateType.CONFIRM, 
					TrippingEvents.OutOfHole, bitDepth, holeDepth);
			
			if(!this.probableEventStack.contains(MajorOperationalEventState.outOfHoleEvent)) {
				this.probableEventStack.add(atSurfaceEvent);
				this.persistPreviousState("probableEventStack", atSurfaceEvent);
			}
			
			int index = this.probableEventStack.indexOf(MajorOperationalEventState.outOfHoleEvent);
			if(index >= 0) {
				
				try {
					if(this.currentMOE !=null) {
						this.previousMOE = this.currentMOE.clone();
					}
				} catch (CloneNotSupportedException e) {
					if(_log.isDebugEnabled()) {
						_log.error("TripDetectorP -isAtSurfaceEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
			    	}
			    	else {
			    		_log.error("TripDetectorP -isAtSurfaceEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
			    	}
				}
				
				this.currentMOE = this.probableEventStack.remove(index);
				this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
				this.conditioningMOE.reset();
				this.probableEventStack.clear();
				this.confirmEventStack.clear();
				
				//remove persist data
				this.removePersistData("probableEventStack", 0);
				this.removePersistData("confirmEventStack", 0);
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops candidates the bit has moved away from while the current event is outside their class.
	 * Drilling and trip-in candidates go when the bit rises past their delta, trip-out candidates
	 * when it goes deeper, and stationary and conditioning candidates when it moves either way.
	 * For example, a TripOutStart candidate at 2000 goes once the bit reaches 2046 outside a
	 * trip-out event. Each removal also deletes that candidate's row by its event time.
	 */
	private void validateEventProbablity(OperationalEvents event, long yhTime, double bitDepth, double holeDepth, 
											int bitDepthState, int holeDepthState) {

			// Walking from the top down keeps the unvisited positions valid when an entry is
			// removed.
			for (int position = this.probableEventStack.size() - 1; position >= 0; position --) {
				switch (this.probableEventStack.get(position).getTripingEvent()) {
					case DrillingStart:
						if(!isEventBelongsToMOE(event, MOEtype.DrillingEVT) && 
							bitDepth < this.probableEventStack.get(position).getBitDepth() &&
							(this.probableEventStack.get(position).getBitDepth() - bitDepth) > this.DRILLING_DEPTH_DELTA )
						{
							this.removePersistData("probableEventStack",this.probableEventStack.get(position).getEventTime());
							this.probableEventStack.remove(position);
						}
						break;
					case StationaryStart:
						if(!isEventBelongsToMOE(event, MOEtype.StationaryEvt) && 
							Math.abs(bitDepth - this.probableEventStack.get(position).getBitDepth()) >  this.STATIONARY_DEPTH_DELTA) 
						{
							this.removePersistData("probableEventStack",this.probableEventStack.get(position).getEventTime());
							this.probableEventStack.remove(position);
						}
						break;
					case TripOutStart:
						if(!isEventBelongsToMOE(event, MOEtype.TrippingOutEvt) &&
							bitDepth > this.probableEventStack.get(position).getBitDepth() &&
							(bitDepth - this.probableEventStack.get(position).getBitDepth()) > this.TRIP_OUT_DEPTH_DELTA) 
						{
							this.removePersistData("probableEventStack",this.probableEventStack.get(position).getEventTime());
							this.probableEventStack.remove(position);
						}
						break;
					case TripInStart:
						if(!isEventBelongsToMOE(event, MOEtype.TrippingInEvt) &&
							bitDepth < this.probableEventStack.get(position).getBitDepth() &&
							(this.probableEventStack.get(position).getBitDepth() - bitDepth) > this.TRIP_IN_DEPTH_DELTA) 
						{
							this.removePersistData("probableEventStack",this.probableEventStack.get(position).getEventTime());
							this.probableEventStack.remove(position);
						}
						break;
					// Dropping a conditioning candidate also resets the ream counters, so a new
					// conditioning sequence starts from zero.
					case Conditioning:
						if(!isEventBelongsToMOE(event, MOEtype.ConditioningEvt) &&
							Math.abs(this.probableEventStack.get(position).getBitDepth() - bitDepth) > this.CONDITIONONG_DEPTH_DELTA) 
						{
							this.removePersistData("probableEventStack",this.probableEventStack.get(position).getEventTime());
							this.probableEventStack.remove(position);
							this.conditioningMOE.reset();
						}
						break;
					default:
						break;
				}
			}
		}
		
		private double getBitDepthDelta() {
			//TODO: get average stand count and return
			return N_STAND;
		}
		
		/**
		 * True when the bit has dropped since the last event change by at least the accumulated
		 * casing string times ACCEPTABLE_ACCURACY. A string of 2000 needs a drop of 1700 with
		 * 0.85, and a zero string never qualifies.
		 */
		private boolean isBitDepthAdjust(double bitDepth){
			
			if(this.stand.accumulatedCasingString != 0 &&
				(this.previousBitDepth - bitDepth)  >= (this.stand.accumulatedCasingString * this.ACCEPTABLE_ACCURACY))
			{
				return true;
			}
			return false;
		}
		
		private boolean isBitDepthAdjust() {
			
			if(this.stand.accumulatedBitDepthAdjust >= (this.stand.accumulatedCasingString * this.ACCEPTABLE_ACCURACY)) {
				return true;
			}
			return false;
		}
		
		/**
		 * Handles trip-related transitions in a fixed order: tubing detection, liner run, casing
		 * confirmation, trip-in candidates and confirmation, the end of a casing or liner run, and
		 * trip-out candidates with rerun detection. Several branches emit entries directly and may
		 * continue. A branch that returns true leaves its entry in targetTimeEntry for tryProcess.
		 */
		private boolean isTripEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
								int bitDepthState, int holeDepthState) {
				
				// Bit jumps larger than N_STAND between event changes are accumulated in the stand
				// info: a drop adds and a rise subtracts. Going from 3000 to 2700 with N_STAND 180
				// adds 300.
				if(bitDepth >= 0 && this.previousBitDepth >= 0) {
					if((bitDepth - previousBitDepth) > getBitDepthDelta()) {
						this.stand.accumulatedBitDepthAdjust = this.stand.accumulatedBitDepthAdjust - (bitDepth - previousBitDepth);
					}
					else if((previousBitDepth - bitDepth) > getBitDepthDelta()) {
						this.stand.accumulatedBitDepthAdjust = this.stand.accumulatedBitDepthAdjust + (previousBitDepth - bitDepth);
					}
				}
				
				// Tubing is declared when casing is confirmed, a previous liner longer than
				// N_STAND was recorded, and casing plus liner cover ACCEPTABLE_TUBING_ACCURACY of
				// the hole, for example (6000 + 3500) / 10000 = 0.95. Each casing entry is emitted
				// as TubbingStart and both stacks are cleared; the checks below still run
				// afterwards.
				if(this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) && stand.confimedPreviousLinerLength > N_STAND &&
					(stand.accumulatedCasingString + stand.confimedPreviousLinerLength)/ holeDepth >= ACCEPTABLE_TUBING_ACCURACY) {
					
					this.confirmEventStack.forEach(evt -> {
						if(evt.equals(MajorOperationalEventState.casingEvent)) {
							this.targetTimeEntry = this.tripDataWriter.write(evt, TrippingEvents.TubbingStart);
							tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
						}
						
					});
					this.confirmEventStack.clear();
					this.probableEventStack.clear();
					
					this.removePersistData("confirmEventStack", 0);
					this.removePersistData("probableEventStack", 0);
				}
				
				// A liner run is declared after LINER_CONFIRM_COUNT trip-in stands following a
				// confirmed casing, while nothing or the casing is current. The casing entry is
				// rewritten as a probable LinerRunStart, emitted at once and re-persisted. The
				// trip-in candidate stored by the stand counters then becomes the confirmed
				// current event.
				if(stand.tripInStandCount >= LINER_CONFIRM_COUNT && this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) 
					&& (this.currentMOE == null || this.currentMOE.equals(MajorOperationalEventState.casingEvent)) ) {
					
					// check bitDepth Adjust with disconnect count
					int index = this.confirmEventStack.indexOf(MajorOperationalEventState.casingEvent);
					
					//liner event 
					if(index >= 0) {
						this.isTripInFinish = false;
						MajorOperationalEventState casingEvent = this.confirmEventStack.get(index);
					
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Liner-->" + casingEvent.getEventTime());
						}
						
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (CloneNotSupportedException e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isTripEvent() -Error:" + e.getMessage(), e);
							}
							else {
								_log.error("TripDetectorP -isTripEvent() -Error:" + e.getMessage());
							}
						}
						
						this.confirmEventStack.forEach(stackEvent ->{
							if(MajorOperationalEventState.casingEvent.equals(stackEvent)) {
								this.currentMOE = stackEvent;
								this.currentMOE.setState(StateType.PROBABLE);
								
								this.targetTimeEntry = this.tripDataWriter.write(stackEvent, TrippingEvents.LinerRunStart);
								// Drilling is switched off in the Jet DrillingEnabled map under
								// the asset's key.
								Main.JET_CONTAINER.getMap("DrillingEnabled").put(assetId + "_DrillingEnabled", false);
								tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
								
								this.currentMOE.setTripingEvent(TrippingEvents.LinerRunStart);
								this.persistPreviousState("confirmEventStack", this.currentMOE);
								
						}});
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::TripIn-->" + stand.tripInEvent.getEventTime());
						}
						
						//liner start event
						stand.tripInEvent.setState(StateType.CONFIRM);
						
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (CloneNotSupportedException e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
					    	}
					    	else {
					    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
					    	}
						}
						
						// The liner entry has already been emitted above; this trip-in entry
						// replaces it in targetTimeEntry for tryProcess to emit.
						this.currentMOE = stand.tripInEvent;
						
						this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
						
						//Start depth when tripin moe started
						this.tripInStartDepth = this.currentMOE.getBitDepth();

						return true;
					}
				}
				//casing confirm tripin event
				if(currentMOE !=null && this.currentMOE.equals(MajorOperationalEventState.trippingInEvent) && 
						stand.casingStandCount >= CASING_CONFIRM_COUNT && 
							this.confirmEventStack.contains(MajorOperationalEventState.trippingInEvent)) {
					
					// Casing is confirmed during a current trip-in once CASING_CONFIRM_COUNT
					// joints are counted. The confirmed trip-in entry is written with a
					// CasingStart override and then relabelled CasingStart in place, so it stays
					// in the confirm stack as the casing record.
					for(int index =0; index < this.confirmEventStack.size(); index++) {
						if(MajorOperationalEventState.trippingInEvent.equals(this.confirmEventStack.get(index)) && index >= 0) {
							
							this.isTripInFinish = false;
							MajorOperationalEventState casingEvent = this.confirmEventStack.get(index);
							
							if(_log.isDebugEnabled()) {
								_log.debug("TripDetectionP::::Casing-->" + casingEvent.getEventTime());
							}
							try {
								this.previousMOE = this.currentMOE.clone();
							} catch (CloneNotSupportedException e) {
								if(_log.isDebugEnabled()) {
									_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
						    	}
						    	else {
						    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
						    	}
							}
							this.currentMOE = this.confirmEventStack.get(index);
							
							casingEvent.setTripingEvent(TrippingEvents.TripInStart);
							casingEvent.setState(StateType.PROBABLE);
							
							this.targetTimeEntry = this.tripDataWriter.write(casingEvent, TrippingEvents.CasingStart);
							casingEvent.setTripingEvent(TrippingEvents.CasingStart);
							Main.JET_CONTAINER.getMap("DrillingEnabled").put(assetId + "_DrillingEnabled", false);
							
							// Every match except one in the last stack position is emitted here;
							// the last one is left in targetTimeEntry for tryProcess.
							if(this.confirmEventStack.size() - 1 > index) {
								tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
							}
						}
					}
					
					this.probableEventStack.clear();
					this.removePersistData("probableEventStack", 0);
					return true;
				}				
				
				// Trip-in handling applies while a trip-in candidate is pending or the event
				// itself is a trip-in class code: trip in, pump in, rotating in or reaming.
				if(this.probableEventStack.contains(MajorOperationalEventState.trippingInEvent) || isEventBelongsToMOE(event, MOEtype.TrippingInEvt)) {
					
					//TODO: check current moe is drilling we can commit drilling event and check it is satisfy open hole tripin
					//Auto Tripin detection & Confirmation: To confirm the open hole tripin event successive 3 inslips after cased tripin.
					//Successive 3 inslip is independent stack check
					
					//TODO: double check with config for tubing
					if((this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) ^ 
							this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) && 
							(holeDepth - bitDepth ) <= 500 ) {
						// With exactly one of liner or casing confirmed, reaching within 500 of
						// bottom (for example hole 8000 and bit 7600) marks the run as finished,
						// so the drop test below can close it.
						this.isTripInFinish = true;
						//need confirmation from depth adjustment where condition depth adjustment and (holeDepth - bitDepth) < 450
						//Tripin finish validation for open hole -- if accumulatedCasingString > threshold(168f)(15stand(5D) or 20stand(5.5D))
						//for casing when liner exit in confirm stack check it is running
					}
					
					// New trip-in candidates and trip-in confirmation apply only when neither a
					// trip-in nor a casing run is already current.
					if(this.currentMOE == null || 
						( !this.currentMOE.equals(MajorOperationalEventState.trippingInEvent) && 
						  !this.currentMOE.equals(MajorOperationalEventState.casingEvent) ) ) {
						
						MajorOperationalEventState tripInEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
								TrippingEvents.TripInStart, bitDepth, holeDepth);
						
						if(!this.probableEventStack.contains(MajorOperationalEventState.trippingInEvent)) {
							this.probableEventStack.add(tripInEvent);
							this.persistPreviousState("probableEventStack", tripInEvent);
						}
						
						int index = this.probableEventStack.indexOf(MajorOperationalEventState.trippingInEvent);
						if(index >= 0) {
							MajorOperationalEventState evt = this.probableEventStack.get(index);
							// Confirms once the bit has gone N_STAND deeper than the candidate,
							// for example a candidate at 1000 and the bit at 1180 with N_STAND
							// 180.
							if(bitDepth - evt.getBitDepth() >= N_STAND) {
							
								if(_log.isDebugEnabled()) {
									_log.debug("TripDetectionP::::TripIn-->" + evt.getEventTime());
								}
								
								// && binds before ||, so drilling is enabled when neither liner
								// nor casing is confirmed, or whenever cementing is confirmed.
								if(!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) && 
									!this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)||
									this.confirmEventStack.contains(MajorOperationalEventState.cementingEvent)) {
									Main.JET_CONTAINER.getMap("DrillingEnabled").put(assetId + "_DrillingEnabled", true);
								}
								
								try {
									if(this.currentMOE !=null) {
										this.previousMOE = this.currentMOE.clone();
									}
								} catch (CloneNotSupportedException e) {
									if(_log.isDebugEnabled()) {
										_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
							    	}
							    	else {
							    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
							    	}
								}
								
								// A stationary period near the surface before this trip-in is
								// reported as out of hole first.
								if(this.previousMOE != null && this.previousMOE.equals(MajorOperationalEventState.stationaryEvent) &&
										this.previousMOE.getBitDepth() < this.bitDepthCutOffLevel){
									
									this.targetTimeEntry = this.tripDataWriter.write(this.previousMOE, TrippingEvents.OutOfHole);
									tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
								}
								
								this.currentMOE = this.probableEventStack.remove(index);
								this.currentMOE.setState(StateType.CONFIRM);
								
								// Outside a casing or liner run, the confirm stack is reset to
								// hold only this trip-in.
								if( !this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) &&
									!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent)) {
									
									this.confirmEventStack.clear();
									this.removePersistData("confirmEventStack", 0);
									this.confirmEventStack.add(this.currentMOE);
									this.persistPreviousState("confirmEventStack", this.currentMOE);
								}
								
								//Tripin confirmed event
								this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
								this.conditioningMOE.reset();
								this.probableEventStack.clear();
								this.removePersistData("probableEventStack", 0);
								return true;
							}
							else if(isEventBelongsToMOE(event, MOEtype.TrippingInEvt) && 
										eventTime > evt.getEventTime() &&
										Math.abs(evt.getBitDepth() - bitDepth) < 2) {
								
								//Recalculate TripIn hole, bit depth -- TODO:Add into handleExpectedGap with index position
								//TODO: Bit depth should be ascending by 1 from trip in start time
								evt.setEventTime(eventTime);
								// Together with the time update above, when the bit is still
								// within 2 of the candidate on a later frame, the candidate is
								// restamped. The N_STAND travel is then measured from the last
								// point where the bit was still at the candidate depth.
								evt.setBitDepth(bitDepth);
								evt.setHoleDepth(holeDepth);
							}
						}
					}
				}
				
				//confirm mode to probable
				if((this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) ^ 
					this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) && this.isTripInFinish) {
					
					//Once tripout finish and tripin start Both in confirm stack check for Auto Tripin detection & Confirmation.
					//After first bitdepth adjustment in confirm stack and again tripin start event in probable stack when event is satisfy condition move from probable to confirm stack
					if(isBitDepthAdjust(bitDepth)) {
						// to avoid mulitple bitdepth adjust we need have same condition in adjust event

						if(_log.isDebugEnabled()) {
							_log.debug(" BitDepth Adjust :: " +  (this.previousBitDepth - bitDepth));
							_log.debug(" Accumulated casing :: " + stand.accumulatedCasingString);
						}
							
						// A finished single run ends when the bit drops by the accumulated string
						// times ACCEPTABLE_ACCURACY. Drilling is re-enabled, and all stacks, stand
						// counters and their persisted rows are cleared.
						Main.JET_CONTAINER.getMap("DrillingEnabled").put(assetId + "_DrillingEnabled", true);
						
						if(this.confirmEventStack.contains(MajorOperationalEventState.linerEvent)) {
							// The liner length is taken from the accumulated string before the
							// stand reset below, and the tubing test at the top of this method
							// reads it.
							stand.confimedPreviousLinerLength = stand.accumulatedCasingString;
						}
						
						this.confirmEventStack.clear();
						this.probableEventStack.clear();
						this.stand.reset();
						this.removePersistData("confirmEventStack", 0);
						this.removePersistData("probableEventStack", 0);
						this.removePersistData("StandStateInfo", 0);
					}
				}
				
				if(this.probableEventStack.contains(MajorOperationalEventState.trippingOutEvent) || isEventBelongsToMOE(event, MOEtype.TrippingOutEvt)) {
					
					// Auto Tripin detection & Confirmation
					if( (this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) ^ 
						 this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) && this.isTripInFinish) {
					
						if(this.currentMOE != null) {
							// A trip-out during a finished run reruns it when the bit is shallower
							// than the accumulated string times ACCEPTABLE_ACCURACY, or when the
							// current trip-out started within N_STAND of bottom. Liner and casing
							// entries are emitted as TripInStart and cementing as StationaryStart,
							// and then the confirm stack and stand counters are cleared.
							if(this.currentMOE.equals(MajorOperationalEventState.trippingOutEvent) &&  
								(bitDepth < (this.stand.accumulatedCasingString * ACCEPTABLE_ACCURACY) ||
								 (Math.abs(this.currentMOE.getBitDepth() - this.currentMOE.getHoleDepth()) <= N_STAND) ) ) {
									
								// for casing only - tripInProbable to confirm rerun liner after fresh pickup joint on surface by manual or auto
								this.confirmEventStack.forEach(evt -> {

									if(evt.equals(MajorOperationalEventState.linerEvent) || evt.equals(MajorOperationalEventState.casingEvent)) {
										this.targetTimeEntry = this.tripDataWriter.write(evt, TrippingEvents.TripInStart);
										tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
									}
									//cementing for liner running complted
									else if(evt.equals(MajorOperationalEventState.cementingEvent)) {
										this.targetTimeEntry = this.tripDataWriter.write(evt, TrippingEvents.StationaryStart);
										tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
									}
								});
								
								//casing failure we have to handle tubing event 
								this.confirmEventStack.clear();
								this.removePersistData("confirmEventStack", 0);
								
								//For re-check at every cased tripin 
								this.stand.reset();
								this.removePersistData("StandStateInfo", 0);
								// Returning false ends tryProcess's chain without another emit,
								// since the entries were already emitted in the loop.
								return false;
							}
						}
					}
					
					// A trip-out candidate starts when a trip-out class event arrives (trip out,
					// pump out, rotating out or back reaming) while trip-out is not current.
					if((this.currentMOE == null || !this.currentMOE.equals(MajorOperationalEventState.trippingOutEvent)) && 
							isEventBelongsToMOE(event, MOEtype.TrippingOutEvt)) {
						
						MajorOperationalEventState tripOutEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
				    			TrippingEvents.TripOutStart, bitDepth, holeDepth);
						
						if(!this.probableEventStack.contains(MajorOperationalEventState.trippingOutEvent)) {
							this.probableEventStack.add(tripOutEvent);
							this.persistPreviousState("probableEventStack", tripOutEvent);
						}

						int index = this.probableEventStack.indexOf(MajorOperationalEventState.trippingOutEvent);
						if(index >= 0) {
							MajorOperationalEventState evt = this.probableEventStack.get(index);
							// Confirms once the bit has risen N_STAND above the candidate, for
							// example a candidate at 5000 and the bit at 4820 with N_STAND 180.
							if(evt.getBitDepth() -bitDepth >= N_STAND) {
								
								if(_log.isDebugEnabled()) {
									_log.debug("TripDetectionP::::TripOut-->" + evt.getEventTime());
								}
								
								try {
									if(this.currentMOE !=null) {
										this.previousMOE = this.currentMOE.clone();
									}
								} catch (CloneNotSupportedException e) {
									if(_log.isDebugEnabled()) {
										_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
							    	}
							    	else {
							    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
							    	}
								}
								
								this.currentMOE = this.probableEventStack.remove(index);
								this.currentMOE.setState(StateType.CONFIRM);
								
								this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
								this.conditioningMOE.reset();
								this.probableEventStack.clear();
								
								this.removePersistData("probableEventStack", 0);
								return true;
							}
							else if(isEventBelongsToMOE(event, MOEtype.TrippingOutEvt) && 
									eventTime > evt.getEventTime() && Math.abs(evt.getBitDepth() - bitDepth) < 2) {
								
								//Recalculate TripOut hole, bit depth -- TODO:Add into handleExpectedGap with index position
								//TODO: bit depth should be ascending by 1 from trip out start time
								evt.setEventTime(eventTime);
								evt.setBitDepth(bitDepth);
								evt.setHoleDepth(holeDepth);
							}
						}
					}
				}
		
				return false;
		}
		
		
		/**
		 * Cementing needs exactly one of liner or casing confirmed, a pending cementing candidate
		 * or a stationary class event, the bit within 45 of bottom, and neither cementing nor
		 * stationary current. Confirmation waits CEMENTING_CONFIRM_TIME from the candidate's
		 * start. It also marks the run as finished and adds cementing to the confirm stack.
		 */
		private boolean isCementingEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
										int bitDepthState, int holeDepthState) {			
			
			if((this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) ^ 
					this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) &&
					(this.probableEventStack.contains(MajorOperationalEventState.cementingEvent)  
							|| isEventBelongsToMOE(event, MOEtype.StationaryEvt)) &&
					(holeDepth-bitDepth ) <= (_45_PIPE) &&(this.currentMOE == null || 
						(!this.currentMOE.equals(MajorOperationalEventState.cementingEvent) && 
						 !this.currentMOE.equals(MajorOperationalEventState.stationaryEvent) ) ) 
					) {
				
				MajorOperationalEventState stationaryEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
						TrippingEvents.CementingStart, bitDepth, holeDepth);
			
				if(!this.probableEventStack.contains(MajorOperationalEventState.cementingEvent)) {
					this.probableEventStack.add(stationaryEvent);
					this.persistPreviousState("probableEventStack", stationaryEvent);
				}
				
				int index  = this.probableEventStack.indexOf(MajorOperationalEventState.cementingEvent);
				if(index >=0) {
					
					MajorOperationalEventState evt = this.probableEventStack.get(index);
					
					// With the 600000 ms config default, a candidate started at time 0 confirms at
					// the first qualifying event change at or after 600000.
					if(eventTime - evt.getEventTime() >= CEMENTING_CONFIRM_TIME) {
					
						this.isTripInFinish = true;
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Cementing-->" + evt.getEventTime());
						}
						
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (CloneNotSupportedException e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
					    	}
					    	else {
					    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
					    	}
						}
						
						this.currentMOE = this.probableEventStack.remove(index);
						this.currentMOE.setState(StateType.CONFIRM);
						
						if(this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) ^ 
							this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) {
							this.confirmEventStack.add(this.currentMOE);
							this.persistPreviousState("confirmEventStack", this.currentMOE);
						}
						
						// For a casing run, the candidate's depths become the cased depths, and a
						// cased-hole state is switched to open hole with a marker.
						if(this.confirmEventStack.contains(MajorOperationalEventState.casingEvent)) {
							
							//TODO:considering debouncing for low noise data , let 20sec data is false data, Open/cased hole event need to be checking
							this.casedbitDepth = evt.getBitDepth();
							this.casedHoleDepth = evt.getHoleDepth();
							
							if(!this.inOpenHole) {
								this.inOpenHole = true;
								TimestampedEntry<String,Map<String, DataPayload>>  openHoleTimeEntry = this.openHoleDataWriter.write(
										casedbitDepth, casedHoleDepth, eventTime, MarkerEvents.BC_OpenHole, bitDepth, holeDepth);
								tryEmit(JetEvent.jetEvent(openHoleTimeEntry.getTimestamp(), openHoleTimeEntry));
							}
						}
						
						//Cementing confirmed event
						this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
						this.conditioningMOE.reset();
						this.probableEventStack.clear();
						this.removePersistData("probableEventStack", 0);
						return true;
					}
				}
				
		}
		return false;
	}
	
	/**
	 * Stationary applies only outside casing and liner runs, to a pending stationary candidate or
	 * a stationary class event (in slips, stationary, rotating, circulating), while stationary is
	 * not current. It confirms STATIONARY_CONFIRM_TIME after the candidate, or through the
	 * longer-idle path below.
	 */
	private boolean isStationaryEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
			int bitDepthState, int holeDepthState) {
		
		if(!this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) &&
				!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent) &&
				(this.probableEventStack.contains(MajorOperationalEventState.stationaryEvent)  || isEventBelongsToMOE(event, MOEtype.StationaryEvt)) &&  
			(this.currentMOE == null || !this.currentMOE.equals(MajorOperationalEventState.stationaryEvent))) {
	
			MajorOperationalEventState stationaryEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
					TrippingEvents.StationaryStart, bitDepth, holeDepth);
			
			if(!this.probableEventStack.contains(MajorOperationalEventState.stationaryEvent)) {
				this.probableEventStack.add(stationaryEvent);
				this.persistPreviousState("probableEventStack", stationaryEvent);
			}
			
			int index  = this.probableEventStack.indexOf(MajorOperationalEventState.stationaryEvent);
			if(index >=0) {
				
				MajorOperationalEventState evt = this.probableEventStack.get(index);
				
				if(eventTime - evt.getEventTime() >= STATIONARY_CONFIRM_TIME) {
				
					if(_log.isDebugEnabled()) {
						_log.debug("TripDetectionP::::Stationary-->" + evt.getEventTime());
					}
					
					try {
						if(this.currentMOE !=null) {
							this.previousMOE = this.currentMOE.clone();
						}
					} catch (CloneNotSupportedException e) {
						if(_log.isDebugEnabled()) {
							_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
				    	}
				    	else {
				    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
				    	}
					}
					
					this.currentMOE = this.probableEventStack.remove(index);
					this.currentMOE.setState(StateType.CONFIRM);
					
					//Stationary confirmed event
					this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
					this.conditioningMOE.reset();
					this.probableEventStack.clear();
					
					this.removePersistData("probableEventStack", 0);
					return true;
				}
				else if(this.currentMOE != null && (((eventTime - this.previousEventTime >= this.STATIONARY_CONFIRM_TIME) &&
						this.previousBitDepth == bitDepth) ||
						((eventTime - this.currentMOE.getEventTime() >= Duration.ofHours(5).toMillis()) &&
						 (eventTime - this.probableEventStack.get(index).getEventTime() >= Duration.ofHours(5).toMillis()) &&
						 !this.currentMOE.equals(MajorOperationalEventState.drillingEvent))) ) {
				
					// Reached when the bit stayed at exactly the same depth for
					// STATIONARY_CONFIRM_TIME since the last event change, or when both the
					// current event and the candidate are at least five hours old and the current
					// event is not drilling. For example, a last change at 0 and a frame at
					// 3700000 ms with the same depth confirms.
					if(_log.isDebugEnabled()) {
						_log.debug("TripDetectionP::::Stationary-->" + evt.getEventTime());
					}
					
					try {
						this.previousMOE = this.currentMOE.clone();
					} catch (CloneNotSupportedException e) {
						if(_log.isDebugEnabled()) {
							_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
				    	}
				    	else {
				    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
				    	}
					}
					
					this.currentMOE = this.probableEventStack.remove(index);
					this.currentMOE.setState(StateType.CONFIRM);
					
					//Stationary for long time as confirm event
					this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
					this.conditioningMOE.reset();
					this.probableEventStack.clear();
					
					this.removePersistData("probableEventStack", 0);
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Works from the event that just ended (previousEvent), not the new one. A ream step counts
	 * when the bit moved more than 20.7 in that step's direction since the last change: deeper for
	 * reaming, shallower for back reaming. The candidate is stamped with the previous change's
	 * time and depths. Conditioning confirms once both counts reach N_BACKWARD_FORWARD_REAMING.
	 */
	private boolean isConditioningEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
											int bitDepthState, int holeDepthState) {
			
			if((this.probableEventStack.contains(MajorOperationalEventState.Conditioning) ||	
					isEventBelongsToMOE(this.previousEvent, MOEtype.ConditioningEvt)) && 
					(this.currentMOE == null ||  !this.currentMOE.equals(MajorOperationalEventState.Conditioning))) {
				
				MajorOperationalEventState conditioningEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
						TrippingEvents.Conditioning, bitDepth, holeDepth);
				
				if( (this.previousEvent.equals(OperationalEvents.BC_Reaming) && (bitDepth - this.previousBitDepth) > 20.7) ||
					(this.previousEvent.equals(OperationalEvents.BC_BackReaming) && (this.previousBitDepth - bitDepth) > 20.7) )
				{
					conditioningEvent = new MajorOperationalEventState(this.previousEventTime, StateType.PROBABLE, 
							TrippingEvents.Conditioning, this.previousBitDepth, this.previousHoleDepth);
					
					if(!this.probableEventStack.contains(MajorOperationalEventState.Conditioning)) {
						this.probableEventStack.add(conditioningEvent);
						this.persistPreviousState("probableEventStack", conditioningEvent);
					}
					
					// A forward ream counts only if the two counts stay within one of each other
					// afterwards, so the two directions must alternate. The bit must also be 0.23
					// to 1.37 times 90 (20.7 to 123.3) from the last counted ream, unless no ream
					// has been counted yet. With counts 1 and 1, the last ream at 3000 and the bit
					// at 3060, the ratio is 60 / 90 = 0.67 and the forward count becomes 2.
					if((this.previousEvent.equals(OperationalEvents.BC_Reaming) && 
							(Math.abs((this.conditioningMOE.forwardReamCount + 1) - this.conditioningMOE.backwardReamCount) <= 1) &&
							((Math.abs(this.conditioningMOE.reamDepth - bitDepth)/ _90_PIPE >= 0.23 && Math.abs(this.conditioningMOE.reamDepth - bitDepth)/ _90_PIPE <= 1.37) ||
							(this.conditioningMOE.reamDepth == 0.0)))) 
					{
					
						this.conditioningMOE.forwardReamCount = this.conditioningMOE.forwardReamCount + 1;
						this.conditioningMOE.reamDepth = bitDepth;
					}
					else if((this.previousEvent.equals(OperationalEvents.BC_BackReaming) &&
							(Math.abs(this.conditioningMOE.forwardReamCount - (this.conditioningMOE.backwardReamCount +1 )) <= 1) &&
							((Math.abs(this.conditioningMOE.reamDepth - bitDepth)/_90_PIPE >= 0.23 && Math.abs(this.conditioningMOE.reamDepth - bitDepth)/_90_PIPE <= 1.37) ||
							(this.conditioningMOE.reamDepth == 0.0))) )
					{
						this.conditioningMOE.backwardReamCount = this.conditioningMOE.backwardReamCount + 1;
						this.conditioningMOE.reamDepth = bitDepth;
					}
				}
				
				//Backward and forward reaming are greater than condition count
				if((this.conditioningMOE.backwardReamCount >= this.N_BACKWARD_FORWARD_REAMING && 
					this.conditioningMOE.forwardReamCount >= this.N_BACKWARD_FORWARD_REAMING )) 
				{
					
					int index  = this.probableEventStack.indexOf(MajorOperationalEventState.Conditioning);
					if(index >=0) {
						conditioningEvent = this.probableEventStack.get(index);
	
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Conditioning-->" + conditioningEvent.getEventTime());
						}
						
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (CloneNotSupportedException e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
					    	}
					    	else {
					    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
					    	}
						}
						
						this.currentMOE = this.probableEventStack.remove(index);
						this.currentMOE.setState(StateType.CONFIRM);
						
						//Conditioning confirmed event
						this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
						this.conditioningMOE.reset();
						this.probableEventStack.clear();
						
						this.removePersistData("probableEventStack", 0);
						return true;
					}
				}
			}
			 
			return false;
			
		}
		
		/**
		 * Drilling is confirmed on the first drilling class event (slide, rotary or slide assist)
		 * while no casing run is current: the candidate is pushed and promoted at once. A
		 * near-surface stationary event before it is first reported as out of hole.
		 */
		private boolean isDrillingEvent(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
										int bitDepthState, int holeDepthState) {
			
			if((this.probableEventStack.contains(MajorOperationalEventState.drillingEvent)  ||
				isEventBelongsToMOE(event, MOEtype.DrillingEVT)) &&
					(this.currentMOE == null ||!this.currentMOE.equals(MajorOperationalEventState.casingEvent))) {
				
				if(this.currentMOE == null || !this.currentMOE.equals(MajorOperationalEventState.drillingEvent)) {
				
					MajorOperationalEventState drillingEvent = new MajorOperationalEventState(eventTime, StateType.PROBABLE, 
							TrippingEvents.DrillingStart, bitDepth, holeDepth);
					
					if(!this.probableEventStack.contains(MajorOperationalEventState.drillingEvent)) {
						this.probableEventStack.add(drillingEvent);
						this.persistPreviousState("probableEventStack", drillingEvent);
					}
				
					int index  = this.probableEventStack.indexOf(MajorOperationalEventState.drillingEvent);
				
					if(index >= 0) {
						
						drillingEvent = this.probableEventStack.get(index);
						
						if(_log.isDebugEnabled()) {
							_log.debug("TripDetectionP::::Drilling-->" + drillingEvent.getEventTime());
						}
						
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (CloneNotSupportedException e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
					    	}
					    	else {
					    		_log.error("TripDetectorP -isTripEvent() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
					    	}
						}
						
						if(this.previousMOE != null && this.previousMOE.equals(MajorOperationalEventState.stationaryEvent) &&
								this.previousMOE.getBitDepth() < this.bitDepthCutOffLevel){
							
							this.targetTimeEntry = this.tripDataWriter.write(this.previousMOE, TrippingEvents.OutOfHole);
							tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
						}
						
						this.currentMOE = this.probableEventStack.remove(index);
						this.currentMOE.setState(StateType.CONFIRM);
						
						//drilling confirmed event
						this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
						this.conditioningMOE.reset();
						this.probableEventStack.clear();
						
						this.removePersistData("probableEventStack", 0);
						return true;
					}
				}
				else if(this.currentMOE != null && this.currentMOE.equals(MajorOperationalEventState.drillingEvent)) {
					// While drilling continues, other candidates are discarded on each drilling
					// event change and false is returned, so the later detectors in tryProcess
					// still run.
					this.conditioningMOE.reset();
					this.probableEventStack.clear();
					
					this.removePersistData("probableEventStack", 0);
				}
			}
			
			return false;
			
		}
		
		/**
		 * Runs in three phases. Leaving a depth correction restores the event that preceded it and
		 * shifts candidate depths. Delayed events are released once no older candidate remains. A
		 * new BC_DepthCorrection event makes a depth adjustment current, possibly after emitting a
		 * long-pending cementing.
		 */
		private boolean isDepthAdjustment(OperationalEvents event, long eventTime, double bitDepth, double holeDepth, 
				int bitDepthState, int holeDepthState) {
			
			// Phase one applies when the adjustment is current, the event before it was something
			// else, and the new code is not another correction.
			if(this.currentMOE != null && this.previousMOE != null && this.currentMOE.equals(MajorOperationalEventState.depthAdjustment) && 
				!this.previousMOE.equals(MajorOperationalEventState.depthAdjustment) && 
				event.getState() != OperationalEvents.BC_DepthCorrection.getState() ) {
				
				try
				{
					MajorOperationalEventState temp = this.currentMOE;
					this.currentMOE = this.previousMOE;
					this.previousMOE = temp;
					
					// Candidates are shifted by the raw change since the correction began: a raw
					// depth of 5000 at the start and 5030 now moves a candidate at 4000 to 4030.
					// If either shifted depth would be negative, that candidate is left unchanged.
					if(previousEvent.getState() == OperationalEvents.BC_DepthCorrection.getState()) {
			         
			         double diffBitdepth = this.bitDepthRaw - this.lastBitDepthAdjustment;
			         double diffHoledepth = this.holeDepthRaw - this.lastHoleDepthAdjustment;
					
					
					 this.probableEventStack.forEach(evt ->{
						 
						 double deltaBitdepth = evt.getBitDepth() + diffBitdepth;
						 double deltaHoledepth = evt.getHoleDepth() + diffHoledepth;
						 
						 if(deltaBitdepth >= 0 && deltaHoledepth >= 0) {
							 evt.setBitDepth(deltaBitdepth);
							 evt.setHoleDepth(deltaHoledepth);
						 }
					 });
		            }
					
					//Depth correction cross check
		            if(!confirmEventStack.isEmpty())
		            {
		            	double deltaBitDepth = 0;
		            	if(confirmEventStack.indexOf(MajorOperationalEventState.casingEvent) >= 0)
		            	{
		            		deltaBitDepth = confirmEventStack.get(confirmEventStack.indexOf(MajorOperationalEventState.casingEvent)).getBitDepth();
				            
		            		// With a casing run confirmed, a correction within 500 of the casing
		            		// start depth, or with the raw bit depth under 500, re-marks the
		            		// events since the casing start through handleCementingAccurancy and
		            		// ends the run.
		            		if ((Math.abs(deltaBitDepth - this.bitDepthRaw)) < 500 || this.bitDepthRaw < 500)
				            {
				            	handleCementingAccurancy(confirmEventStack.get(confirmEventStack.indexOf(MajorOperationalEventState.casingEvent)), eventTime);
				            	
				            	confirmEventStack.clear();
				            	this.removePersistData("confirmEventStack", 0);
				            	
				            	this.stand.reset();
				            	this.removePersistData("StandStateInfo", 0);
				            	return false;
				            }
		            	}
		            	else if(confirmEventStack.indexOf(MajorOperationalEventState.linerEvent) >= 0)
		            	{
		            		deltaBitDepth = this.tripInStartDepth;
		            	
		            		// For a liner run, the trip-in start depth is compared with the size
		            		// of the raw correction.
		            		if ((Math.abs(deltaBitDepth - Math.abs(this.lastBitDepthAdjustment - this.bitDepthRaw))) < 500 )
				            {
				            	handleCementingAccurancy(confirmEventStack.get(confirmEventStack.indexOf(MajorOperationalEventState.linerEvent)), eventTime);
				            	
				            	confirmEventStack.clear();
				            	this.removePersistData("confirmEventStack", 0);
				            	
				            	this.stand.reset();
				            	this.removePersistData("StandStateInfo", 0);
				            	return false;
				            }
		            	}
		            }
		            
				} catch (Exception e) {
					if(_log.isDebugEnabled()) {
						_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
			    	}
			    	else {
			    		_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
			    	}
				}
				// The restored event takes this frame's time as its new start.
				this.currentMOE.setEventTime(eventTime);
			
				//Tripin estimated from dept adjustment event gap
				if(this.delayConfirmEventStack.isEmpty()) {
					// Without delayed events, a restored trip-in or casing returns to the confirm
					// stack unless a liner is confirmed, and is written for emission; otherwise it
					// joins the delayed events.
					if((this.currentMOE.equals(MajorOperationalEventState.trippingInEvent) ||
							this.currentMOE.equals(MajorOperationalEventState.casingEvent)) &&
							!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent)) {
						
						this.confirmEventStack.add(this.currentMOE);
						this.persistPreviousState("confirmEventStack", this.currentMOE);
					}
					
					this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
					return true;
				}
				else {
					this.delayConfirmEventStack.add(this.currentMOE);
					this.persistPreviousState("delayConfirmEventStack", this.currentMOE);
				}
			}
			
			//depth adjustment delay confirm
			if(!this.delayConfirmEventStack.isEmpty() && (probableEventStack.isEmpty() || 
					probableEventStack.get(0).getEventTime() > delayConfirmEventStack.get(0).getEventTime())) {
					
				//need to compare current MOE before the stack entry
				if(this.previousMOE != null && 
					(this.currentMOE == null || this.currentMOE.getEventTime() < this.delayConfirmEventStack.get(0).getEventTime())) {
					
					// Phase two releases delayed events when no candidate is pending or the oldest
					// candidate is newer than the oldest delayed event, and only if the current
					// event predates them. Each delayed event becomes current in turn, and all but
					// the last are emitted here.
					for(int index =0; index < this.delayConfirmEventStack.size(); index++) {
						
						// This holds the previous event as it stood before this step, so each
						// non-adjustment entry takes its tripping type from two events back in the
						// chain of current events.
						MajorOperationalEventState beforePreviousMOE = this.previousMOE;
						try {
							if(this.currentMOE !=null) {
								this.previousMOE = this.currentMOE.clone();
							}
						} catch (Exception e) {
							if(_log.isDebugEnabled()) {
								_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
					    	}
					    	else {
					    		_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
					    	}
						}
						this.currentMOE = this.delayConfirmEventStack.get(index);
						
						//Depth Adjustment to confirm event immediate
						//Rollback to current event from depth adjustment event
						//avoid depth adjustment event as current state event
						if(!this.currentMOE.equals(MajorOperationalEventState.depthAdjustment)) {
							this.currentMOE.setTripingEvent(beforePreviousMOE.getTripingEvent());
						
							//Tripin estimated from dept adjustment event gap
							if((this.currentMOE.equals(MajorOperationalEventState.trippingInEvent) ||
									this.currentMOE.equals(MajorOperationalEventState.casingEvent)) &&
									!this.confirmEventStack.contains(MajorOperationalEventState.linerEvent)) {
								this.confirmEventStack.add(this.currentMOE);
								this.persistPreviousState("confirmEventStack", this.currentMOE);
							}
						}
						this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
						
						if(this.delayConfirmEventStack.size() - 1 > index) {
							tryEmit(JetEvent.jetEvent(this.targetTimeEntry.getTimestamp(), this.targetTimeEntry));
						}
					}
					this.delayConfirmEventStack.clear();
					this.removePersistData("delayConfirmEventStack", 0);
					return true;
				}
				// Otherwise the delayed events are discarded without being emitted.
				this.delayConfirmEventStack.clear();
				this.removePersistData("delayConfirmEventStack", 0);
				return false;
			}
			
			// Phase three applies when a correction starts while no adjustment is current.
			if(event.getState() == OperationalEvents.BC_DepthCorrection.getState() && 
				(this.currentMOE == null || !this.currentMOE.equals(MajorOperationalEventState.depthAdjustment))) {
				
				MajorOperationalEventState depthAdjustment = new MajorOperationalEventState(eventTime, StateType.CONFIRM, 
						TrippingEvents.DepthAdjustment, bitDepth, holeDepth);
				
				try
				{
					if(this.currentMOE !=null) {
						this.previousMOE = this.currentMOE.clone();
					}
					
					//Stationary depth is close to previous depth
					if(!this.confirmEventStack.isEmpty() && this.probableEventStack.contains(MajorOperationalEventState.cementingEvent) && 
					(this.previousMOE == null || !this.previousMOE.equals(MajorOperationalEventState.cementingEvent)) &&
					( this.confirmEventStack.contains(MajorOperationalEventState.casingEvent) || 
					  this.confirmEventStack.contains(MajorOperationalEventState.linerEvent)) ) {
						
						// If a cementing candidate has waited CEMENTING_CONFIRM_TIME during a
						// casing or liner run, it is emitted now with its own time, the run is
						// marked finished, and the candidates are cleared.
						MajorOperationalEventState  evt = this.probableEventStack.get(this.probableEventStack.indexOf(MajorOperationalEventState.cementingEvent));
						
						if(eventTime - evt.getEventTime() >= CEMENTING_CONFIRM_TIME) {
							
							//This may lead to wrong log because of Bitdepth and holedepth may be String and not in variation
							//Current Depth and previous depth comparison to avoid movement of bit for long time
							
							//when Adjustment Event comes after confirm it should check cementing event variation or cementing verified
							//It should check drilling or not for close casing if casing close with some depth cementing active and in confirm stack its current moe in log. 
							this.isTripInFinish = true;//TODO: may be check from log what is tripout finish condition 
							tryEmit(JetEvent.jetEvent(evt.getEventTime(), this.tripDataWriter.write(evt, null)));
						
							this.conditioningMOE.reset();
							this.probableEventStack.clear();
							this.removePersistData("probableEventStack", 0);
						}
					}
					
				} catch (Exception e) {
					if(_log.isDebugEnabled()) {
						_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage(), e);
			    	}
			    	else {
			    		_log.error("TripDetectorP -isDepthAdjustment() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Error:" + e.getMessage());
			    	}
				}
				
				this.currentMOE = depthAdjustment;
				
				//Reset previous adjustment
				this.lastBitDepthAdjustment =this.bitDepthRaw;
				// The raw depths at this moment are the baseline for the shift applied when the
				// correction ends.
				this.lastHoleDepthAdjustment =this.holeDepthRaw;
				
				// With candidates pending, the adjustment is held in the delayed stack instead of
				// being written.
				if(!this.probableEventStack.isEmpty()) {
					this.delayConfirmEventStack.add(this.currentMOE);
					persistPreviousState("delayConfirmEventStack", this.currentMOE);
					return true;
				}
	
				this.targetTimeEntry = this.tripDataWriter.write(this.currentMOE, null);
				return true;
			}
			
			//To avoid depth adjust on double trip in/out condition
			return false;
	}

	/**
	 * Re-marks what happened between the run's start and now as cementing. A delayed depth
	 * adjustment is emitted first. Then each stored major event in that range other than casing,
	 * liner, depth adjustment or cementing is emitted as CementingStart. Delayed and candidate
	 * stacks are cleared afterwards; a failure skips the clearing and is logged.
	 */
	private void handleCementingAccurancy(MajorOperationalEventState majorOperationalEventState, long eventTime) {
		
		try {
			MajorOperationalEventState preMajorEvent =  null; 

			//depth adjustment replace with stationary
			if(!this.delayConfirmEventStack.isEmpty() && 
				this.delayConfirmEventStack.contains(MajorOperationalEventState.depthAdjustment)) {
				
				MajorOperationalEventState preMOE = this.delayConfirmEventStack.get(this.delayConfirmEventStack.indexOf(MajorOperationalEventState.depthAdjustment));
				tryEmit(JetEvent.jetEvent(preMOE.getEventTime(), this.tripDataWriter.write(preMOE, null)));
			}
		
			//cementing failure mark tripin as cementing
			List<MajorOperationalEventState> majorOperationalEvent = this.payloadDao.getMajorOperationalEvent(this.rigID, majorOperationalEventState.getEventTime(), eventTime);
			
			for(MajorOperationalEventState evt : majorOperationalEvent) {
				if((!evt.equals(MajorOperationalEventState.casingEvent) && !evt.equals(MajorOperationalEventState.linerEvent)) &&
					(!evt.equals(MajorOperationalEventState.depthAdjustment) && !evt.equals(MajorOperationalEventState.cementingEvent))) {
					
					// preMajorEvent tracks the last event not re-marked, so only a trip-in
					// directly after a liner is skipped, and a second trip-in after that one is
					// re-marked.
					if(preMajorEvent != null && evt.equals(MajorOperationalEventState.trippingInEvent) && preMajorEvent.equals(MajorOperationalEventState.linerEvent) ) {
						//do nothing due to at very close could be occure getting tripin as multiple recrds similuatniously
						preMajorEvent = evt;
					}
					else {
						tryEmit(JetEvent.jetEvent(evt.getEventTime(), this.tripDataWriter.write(evt, TrippingEvents.CementingStart)));
					}
				}
				else {
					preMajorEvent = evt;
				}
			}
			
			this.delayConfirmEventStack.clear();
			this.probableEventStack.clear();
			this.removePersistData("delayConfirmEventStack", 0);
			this.removePersistData("probableEventStack", 0);
			
		}
		catch(Exception e) {
			_log.error("TripDetectorP -handleCementingAccurancy() -Message:" + e.getMessage());
		}
	}

	/**
	 * Maps an event code to a class by getState. Reaming belongs to both conditioning and trip-in,
	 * and back reaming to both conditioning and trip-out, so one event can feed several detectors;
	 * in slips counts as stationary.
	 */
	private boolean isEventBelongsToMOE(OperationalEvents event, MOEtype caller) {
		
		switch(caller) {
			case DrillingEVT: {
				if( OperationalEvents.BC_SlideDrilling.getState() == event.getState() || 
					OperationalEvents.BC_RotaryDrilling.getState() == event.getState() ||
					OperationalEvents.BC_SlideAssist.getState() == event.getState() ) {
							return true;
				}
				break;
			}
			case ConditioningEvt: {
				if( OperationalEvents.BC_Reaming.getState() == event.getState() || 
						OperationalEvents.BC_BackReaming.getState() == event.getState() ) {
					return true;
				}
				break;
			}
			case StationaryEvt: {
				if( OperationalEvents.BC_Inslips.getState() == event.getState() || 
						OperationalEvents.BC_Stationary.getState() == event.getState() ||
						OperationalEvents.BC_Rotating.getState() == event.getState() || 
						OperationalEvents.BC_Circulate.getState() == event.getState() ||
						OperationalEvents.BC_RotateAndCirculate.getState() == event.getState() ) {
						return true;
					}
				break;
			}
			case TrippingOutEvt: {
				if( OperationalEvents.BC_TripOut.getState() == event.getState() || 
						OperationalEvents.BC_PumpOut.getState() == event.getState() ||
						OperationalEvents.BC_RotatingOut.getState() == event.getState() || 
						OperationalEvents.BC_BackReaming.getState() == event.getState()) {
						return true;
					}
				break;
			}
			case TrippingInEvt: {
				if( OperationalEvents.BC_TripIn.getState() == event.getState() || 
						OperationalEvents.BC_PumpIn.getState() == event.getState() ||
						OperationalEvents.BC_RotatingIn.getState() == event.getState() ||
						OperationalEvents.BC_Reaming.getState() == event.getState()) {
							return true;
				}
				break;
			}
			// TrippingEvt is the union of the trip-out and trip-in codes.
			case TrippingEvt: {
				if( OperationalEvents.BC_TripOut.getState() == event.getState() || 
						OperationalEvents.BC_PumpOut.getState() == event.getState() ||
						OperationalEvents.BC_RotatingOut.getState() == event.getState() ||
						OperationalEvents.BC_BackReaming.getState() == event.getState() ||
						OperationalEvents.BC_TripIn.getState() == event.getState() ||
						OperationalEvents.BC_PumpIn.getState() == event.getState() ||
						OperationalEvents.BC_RotatingIn.getState() == event.getState() ||
						OperationalEvents.BC_Reaming.getState() == event.getState()) {
					return true;
					}
				break;
			}
			default: {
				return false;
			}
		}						
		return false;
	}

	@Override
	public void close() throws IOException {
		//need to be clean
	}
	
}
