/*
 * Turns a stream of timestamped rig readings into connection events for one rig, using Hazelcast
 * Jet's AbstractProcessor. tryProcess forwards each input item, then runs a state machine kept in
 * instance fields. It compares the operational-event code (BC_WELL_OE) of the current item with
 * previousEvent and previousConnection, and gates on depths, hookload and the block-height,
 * bit-depth and hole-depth state channels. Every detected phase goes through emitConnectionEvents,
 * which emits a Jet event, appends a CSV row and inserts a row into the Cassandra event_data
 * table. Output the outbox refuses waits in pendingEmits and is drained, in order, before any new
 * input. close serializes the whole processor into PreState_Data, and the first tryProcess copies
 * selected fields back from that saved copy.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.jobs.ProcessorState;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.ConnectionSubEventValues;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.ConnectionEvents;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Serializable so that close() can write the whole processor with ObjectOutputStream and a later
 * instance can read it back. Transient fields (writers, Cassandra session, emit queue, state
 * holder) are left out of that saved form.
 */
public class ConnectionDetectorP extends AbstractProcessor implements Closeable ,Serializable{
	
	private static final long serialVersionUID = 1L;
	private String operatorName="";
	/**
	 * Hookload at connection start, taken from the previous payload at slips-to-slips, and
	 * hookload at connection end. emitConnectionEvents reports their absolute difference as
	 * BC_Connection_Hkld_Delta.
	 */
	private double connStartHkldWeight;
	private double connEndHkldWeight;
	/**
	 * Timestamp of the running connection's start; zero means no connection is open, which is the
	 * condition for looking for a new candidate start.
	 */
	private long connStartTime;
	/**
	 * Timestamp of the latest transition into in-slips; zero when none is open. It is also the
	 * lower bound of the window that accepts sub-event phases.
	 */
	private long slipsToSlips;
	private long outSlip;
	/**
	 * Set only when bit depth at slips-to-slips is more than 25 beyond the connection-start bit
	 * depth. It is later emitted as a ConnectionEnd/ConnectionStart pair at that time.
	 */
	private long inSlip;
	private long connEndTime;
	/**
	 * Candidate start time, noted before slips are set and promoted to connStartTime at the next
	 * slips-to-slips.
	 */
	private long tempConnStartTime;
	/**
	 * Depths are kept as the text received from the *_avg channels and are written unchanged into
	 * payloads and CSV rows.
	 */
	private String holeDepthConnStart;
	private String bitDepthConnStart;
	private String holeDepthOutSlips;
	private String bitDepthOutSlips;
	private String holeDepthInSlips;
	private String bitDepthInSlips;
	/**
	 * Sub-event values seen while no slips-to-slips was open; adopted as the current container
	 * when a later item merges phases after slips.
	 */
	private ConnectionSubEventValues tempConnectionSubEventValues = new ConnectionSubEventValues();
	private ConnectionSubEventValues connectionSubEventValues = null;
	/**
	 * Last input that carried BC_WELL_OE, flattened to channel name to value text; supplies the
	 * previous timestamp, depths and hookload.
	 */
	private TimestampedEntry<String, Map<String, String>> previousPayload = null;
	private OperationalEvents previousEvent = OperationalEvents.BC_Undefined;
	/**
	 * Last connection phase emitted; Unknown means idle. The ordinary cycle goes SlipsToSlips,
	 * OutSlips, ConnectionEnd, with Unknown set when data is lost.
	 */
	private ConnectionEvents previousConnection = ConnectionEvents.Unknown;
	/**
	 * Writers are transient and are closed at the end of init; each write method opens its file
	 * again in append mode and closes it in its finally block.
	 */
	private transient BufferedWriter brw  = null;
	private File srcFile1 = null;
	private transient BufferedWriter trippingLenghtBrw = null;
	private File srcFile11 = null;
	private transient BufferedWriter subEventBrw  = null;
	private File srcFile3 = null;
	private transient BufferedWriter trippingSpeedBrw = null;
	private File srcFile4 = null;
	/**
	 * TreeMap so that data columns come out in sorted key order, the same order as the header
	 * written in init: BC_ConnectionEvent, BC_ConnectionEventTimestamp, BC_Connection_Hkld_Delta,
	 * BC_Connection_Hkld_End, BC_Connection_Hkld_Start, bitDepth, holeDepth.
	 */
	private TreeMap<String, String> outputValues = new TreeMap<String, String>();
	private TreeMap<String, String> subEventOutputValues = new TreeMap<String, String>();
	private TreeMap<String, String> trippingSpeedOutputValues = new TreeMap<String, String>();
	/**
	 * Items that tryEmit refused, drained FIFO by emitPending; transient, so they are not part of
	 * the saved state.
	 */
	private transient ArrayDeque<Object> pendingEmits = new ArrayDeque<>();
	/**
	 * Only used in init to build the Time,Event header row of the tripping-length file; it is
	 * cleared right after.
	 */
	private LinkedHashMap<String, String> trippingInOutLenght = new LinkedHashMap<String, String>();
	/**
	 * Key of every TimestampedEntry this processor builds itself.
	 */
	private final String CONSTANT_KEY = "ALL";
	private JobConfiguration jobConfiguration =null;
	private long drillingStart ;
	private long tempDrillingStart;
	private long drillingEnd;
	private long stationaryStart;
	private long stationaryEnd ;
	private double drillingBitdepth;
	private double tempDrillingBitdepth;
	private double stationaryBitdepth;
	private double drillingEndBitdepth;
	private double stationaryEndBitdepth;
	/**
	 * Keys are epoch-millisecond times as text and values are event text; emitTrippingCurrentStage
	 * writes them as rows and then clears the map.
	 */
	private LinkedHashMap<String,String> tripInOutStartEndInfo = new LinkedHashMap<String,String>();
	private transient ProcessorState connDetectorState = null;
	private transient ConnectionDetectorP prevConnDetectorP = null;
	/**
	 * Transient, so a deserialized copy has no session; emitConnectionEvents opens one again when
	 * it finds null.
	 */
	private transient Session con=null;
	private String rigID=null;
	private int tripInStationaryCount=0;
	private int tripOutStationaryCount=0;
    private boolean isTripStationary = false;
 	private  Long nextTripTime=null;
	private Double nextTripBitdepth=null;
	private  Boolean isStationaryTimeUpdate=false;
	private  Boolean isCasingContinue =false;	
    /**
     * Bit and hole depth at the last accepted slips-to-slips; a new slips-to-slips or candidate
     * start needs a change of more than 10 from these.
     */
    private double prevConnectionInSlipBitDepth =0.0;
    private double prevConnectionInSlipHoleDepth =0.0;
    /**
     * Guards the lazy load of the saved state so it runs once, on the first item, not in init.
     */
    private boolean initPreviosState = false;
	private static final Logger _log = Logger.getLogger(ConnectionDetectorP.class);
	/**
	 * Column prefixes; VALUES clauses are appended at the call sites.
	 */
	private String SQL_FOR_INSERT_EVENT="INSERT INTO event_data (rig_name, event_type, yhtime, value)";
	private String SQl_FOR_INSERT_STATE="INSERT INTO PreState_Data (rig_name, key, yhtime, value)";
	
	/**
	 * Processor Constructor
	 */
	public ConnectionDetectorP(@Nonnull ConfigBean configBean) {
		// Builds the per-operator state name, reads the rig id from the job info, and gets a
		// Cassandra session eagerly. A null job configuration or job info here throws before the
		// processor exists.
		String stateName=null;
		this.operatorName = configBean.getOperatorName();
		this.jobConfiguration=configBean.getJobConfiguration();
		stateName="ConnectionDetectorP_"+operatorName;
		this.connDetectorState=new ProcessorState("ConnectionDetectorState",stateName);
		this.rigID = this.jobConfiguration.getJobInfo().getRigId();
		con = CassandraDBManager.getConnection();
 	}
	
	 
    @Override
    protected void init(Processor.Context context) throws Exception {
        // Each of the four CSV files is opened in append mode and gets a header row only when
        // empty, so restarts keep adding to the same files. Exceptions are logged, not rethrown,
        // and every writer that was opened is closed in finally.
        try {
        	// Initialize output tags
        	outputValues.put("BC_Connection_Hkld_Delta", "");
        	outputValues.put("BC_Connection_Hkld_End", "");
        	outputValues.put("BC_Connection_Hkld_Start", "");
        	outputValues.put("bitDepth","");
        	outputValues.put("BC_ConnectionEvent", "");
        	outputValues.put("BC_ConnectionEventTimestamp", "");
        	outputValues.put("holeDepth", "");
        	
         	/**********   Creating File to emit connection Events ********************/
        	StringBuilder builder = new StringBuilder();
			// File name is the asset id plus an underscore when the id is non-empty; for an asset
			// "A1" this gives "A1_connection_data.csv", for an empty id just
			// "connection_data.csv".
			String connectionDataFileName = this.jobConfiguration.getJobInfo().getAssetId();
			if(!connectionDataFileName.isEmpty())
				connectionDataFileName = connectionDataFileName+"_";
			connectionDataFileName = connectionDataFileName+"connection_data.csv";
       		srcFile1 = new File(this.jobConfiguration.getRootDir() + File.separator + connectionDataFileName);
       		brw = new BufferedWriter(new FileWriter(srcFile1, true));
       		// After FileWriter has created the file, length zero marks a new file. Header keys
       		// come from the TreeMap in sorted order, each followed by a comma, so rows end with a
       		// trailing comma.
       		if (srcFile1.length() <= 0) {
				// Write headers to the file
       			for (Entry<String, String> channel : outputValues.entrySet()) {
					builder.append(channel.getKey() + ",");
				}
				brw.write(builder.toString() + "\n");
			}
       		brw.flush();
        	_log.info("ConnectionDetectorP new Output file :: " + srcFile1);
        	/**********   Creating File to emit connection Events ********************/
        	
			/**********   Creating File to emit tripping Events ********************/
        	StringBuilder builder1 = new StringBuilder();
			String tripInoutFileName = this.jobConfiguration.getJobInfo().getAssetId();
			if(!tripInoutFileName.isEmpty())
				tripInoutFileName = tripInoutFileName+"_";
			tripInoutFileName = tripInoutFileName+"tripInOut_lenght.csv";
       		srcFile11 = new File(this.jobConfiguration.getRootDir() + File.separator + tripInoutFileName);
       		trippingLenghtBrw = new BufferedWriter(new FileWriter(srcFile11, true));
       		//Initialize output tags
       		trippingInOutLenght.put("Time","");
       		trippingInOutLenght.put("Event","");
       		if (srcFile11.length() <= 0) {
				// Write headers to the file
       			for (Entry<String, String> channel : trippingInOutLenght.entrySet()) {
       				builder1.append(channel.getKey() + ",");
				}
       			trippingLenghtBrw.write(builder1.toString() + "\n");
			}
       		trippingInOutLenght.clear();
       		trippingLenghtBrw.flush();
        	_log.info("ConnectionDetectorP new Output file :: " + srcFile11);
        	/**********   Creating File to emit tripping Events ********************/
        	
        	/**********   Creating File to emit subEvent Torque values ********************/
        	// Initialize sub events output tags
        	subEventOutputValues.put("BreakingDownTorque", "");
        	subEventOutputValues.put("MakingUpTorque", "");
        	subEventOutputValues.put("BC_ConnectionEvent", "");
        	subEventOutputValues.put("BC_ConnectionEventTimestamp", "");
        	subEventOutputValues.put("yhtime","");
        	StringBuilder subEventBuilder = new StringBuilder();
			String subEventDataFileName = this.jobConfiguration.getJobInfo().getAssetId();
			if(!subEventDataFileName.isEmpty())
				subEventDataFileName = subEventDataFileName+"_";
			subEventDataFileName = subEventDataFileName+"subevent_data.csv";
       		srcFile3 = new File(this.jobConfiguration.getRootDir() + File.separator + subEventDataFileName);
       		subEventBrw = new BufferedWriter(new FileWriter(srcFile3, true));
       		if (srcFile3.length() <= 0) {
				// Write headers to the file
       			for (Entry<String, String> channel : subEventOutputValues.entrySet()) {
       				subEventBuilder.append(channel.getKey() + ",");
				}
       			subEventBrw.write(subEventBuilder.toString() + "\n");
			}
       		subEventBrw.flush();
        	_log.info("ConnectionDetectorP new Output file :: " + srcFile3);
        	/**********   Creating File to emit sub Event torque values ********************/
        	
			/**********   Creating File to emit TripIn and TripOut speed ********************/
        	// Initialize tripping speed output tags
        	trippingSpeedOutputValues.put("BC_TrippingEventTimestamp", "");
        	trippingSpeedOutputValues.put("BC_TripInSpeed", "");
        	trippingSpeedOutputValues.put("BC_TripOutSpeed", "");
        	StringBuilder triipingSpeedBuilder = new StringBuilder();
			String tripSpeedfileName = this.jobConfiguration.getJobInfo().getAssetId();
			if(!tripSpeedfileName.isEmpty())
				tripSpeedfileName = tripSpeedfileName+"_";
			tripSpeedfileName = tripSpeedfileName+"tripping_speed_data.csv";
       		srcFile4 = new File(this.jobConfiguration.getRootDir() + File.separator + tripSpeedfileName);
       		trippingSpeedBrw = new BufferedWriter(new FileWriter(srcFile4, true));
       		if (srcFile4.length() <= 0) {
				// Write headers to the file
       			for (Entry<String, String> channel : trippingSpeedOutputValues.entrySet()) {
       				triipingSpeedBuilder.append(channel.getKey() + ",");
				}
       			trippingSpeedBrw.write(triipingSpeedBuilder.toString() + "\n");
			}
       		trippingSpeedBrw.flush();
        	_log.info("ConnectionDetectorP new Output file :: " + srcFile4);
        	/**********   Creating File to emit TripIn and TripOut speed ********************/
        	
            super.init(context);
        } catch (Exception e) {
        	_log.error("ConnectionDetectorP -init() -JobName: "+jobConfiguration.getJobInfo().getJobName()
    				+" -Message: Facing issues in initilize BasicEventP  -Error: "+e.getMessage());  
        } finally {
        	if(brw!=null)
        		brw.close();
        	if(trippingLenghtBrw!=null)
        		trippingLenghtBrw.close();
        	if(subEventBrw!=null)
        		subEventBrw.close();
        	if(trippingSpeedBrw!=null)
        		trippingSpeedBrw.close();
		} 
     }

	/**
	 * Method will initialize values from previous state if available.
	 */
	private void InitPreviosState() {
		// Loads the processor saved by close() for this rig and copies only the fields listed
		// below. Others, such as previousEvent, previousConnection, inSlip and the
		// prevConnectionInSlip depths, keep their initial values. A missing row or any failure
		// also leaves the defaults.
		try {
			// getting pre state of this processor from pre_state table
			prevConnDetectorP = (ConnectionDetectorP) (new PayloadDAO()).getPreStateobject(this.rigID,"ConnectionDetectorP",true);
    		if(prevConnDetectorP!=null) {
				drillingStart = prevConnDetectorP.drillingStart;
	    		tempDrillingStart = prevConnDetectorP.tempDrillingStart;
	    		drillingEnd = prevConnDetectorP.drillingEnd;
	    		stationaryStart = prevConnDetectorP.stationaryStart;
	    		stationaryEnd = prevConnDetectorP.stationaryEnd;
	    		drillingBitdepth = prevConnDetectorP.drillingBitdepth;
	    		tempDrillingBitdepth = prevConnDetectorP.tempDrillingBitdepth;
	    		stationaryBitdepth = prevConnDetectorP.stationaryBitdepth;
	    		drillingEndBitdepth = prevConnDetectorP.drillingEndBitdepth;
	    		stationaryEndBitdepth = prevConnDetectorP.stationaryEndBitdepth;
	    		// The map reference is taken over from the loaded copy, not duplicated.
	    		tripInOutStartEndInfo = prevConnDetectorP.tripInOutStartEndInfo;
	    		this.operatorName = prevConnDetectorP.operatorName;
	    		this.connStartHkldWeight=prevConnDetectorP.connStartHkldWeight;
	    		this.connEndHkldWeight=prevConnDetectorP.connEndHkldWeight;
	    		this.connStartTime=prevConnDetectorP.connStartTime;
	    		this.slipsToSlips=prevConnDetectorP.slipsToSlips;
	    		this.outSlip=prevConnDetectorP.outSlip;
	    		this.connEndTime=prevConnDetectorP.connEndTime;
	    		this.tempConnStartTime=prevConnDetectorP.tempConnStartTime;
	    		this.holeDepthConnStart=prevConnDetectorP.holeDepthConnStart;
	    		this.bitDepthConnStart=prevConnDetectorP.bitDepthConnStart;
	    		this.holeDepthOutSlips=prevConnDetectorP.holeDepthOutSlips;
	    		this.bitDepthOutSlips=prevConnDetectorP.bitDepthOutSlips;
	    		this.previousPayload=prevConnDetectorP.previousPayload;
	    		this.isTripStationary = prevConnDetectorP.isTripStationary;
				this.nextTripTime = prevConnDetectorP.nextTripTime;
				this.nextTripBitdepth = prevConnDetectorP.nextTripBitdepth;
				this.tripInStationaryCount = prevConnDetectorP.tripInStationaryCount;
				this.tripOutStationaryCount = prevConnDetectorP.tripOutStationaryCount;
				this.isStationaryTimeUpdate = prevConnDetectorP.isStationaryTimeUpdate;
				this.isCasingContinue = prevConnDetectorP.isCasingContinue;
    		}
		}catch (Exception e) {
			_log.error("ConnectionDetectorP -InitPreviosState() -JobName: "+jobConfiguration.getJobInfo().getJobName()
    				+" -Message: Facing issues in initilize ConnectionDetectorP  -Error: "+e.getMessage());
		}
	}

	/**
	 * Method used to compare previous and present data beans values
	 * @return false if the previous state is missing or its configuration differs from the current one
	 */
	private boolean isValidate() {

		// pre states not available
		if(prevConnDetectorP==null || prevConnDetectorP.jobConfiguration==null )
			return false;


		// data received from different source type
		String preSourceType = (String)prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().get("sourceType");
		String sourceType = (String)this.jobConfiguration.getJobInfo().getOperatorConfig().get("sourceType");

		if(!sourceType.equals(preSourceType))
			return true;
		else {

			// Same source type: the saved operator name must equal the current one.
			String preOperatorName  = (String)prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().get("operatorName");
			if(!this.operatorName.equals(preOperatorName))
				return false;

			Map<String, Object> preYHConfig = null;
			Map<String, Object> yhConfig =null;

			// For websocket sources, host, port and rigId are compared as text, and only when the
			// saved configuration has a non-null yhconfig. Other sources compare wellId, and only
			// when the current yhconfig has that key.
			if(sourceType.equalsIgnoreCase("websocket")) {
				if(prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().containsKey("yhconfig")
						&& prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig")!=null) {
					preYHConfig = (Map<String, Object>) prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
					yhConfig = (Map<String, Object>) this.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");

					if(!yhConfig.get("yhHost").toString().equals(preYHConfig.get("yhHost").toString())) {
						return false;
					}else if(!yhConfig.get("yhPort").toString().equals(preYHConfig.get("yhPort").toString())) {
						return false;
					}else if(!yhConfig.get("rigId").toString().equals(preYHConfig.get("rigId").toString())) {
						return false;
					}
				}
			}else {
				preYHConfig = (Map<String, Object>) prevConnDetectorP.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
				yhConfig = (Map<String, Object>) this.jobConfiguration.getJobInfo().getOperatorConfig().get("yhconfig");
				if((yhConfig!=null && yhConfig.containsKey("wellId") ) && !yhConfig.get("wellId").toString().equals(preYHConfig.get("wellId").toString()))
					return false;
			}
		}
		return true;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// Queued output from earlier calls must go first; returning false tells Jet the item was
		// not consumed, so the same item is offered again later.
		if(!emitPending())
			return false;
		try {
			/*
			 * Initialize previous state if availalbe 
			 */
			if(!initPreviosState){
				InitPreviosState();
				initPreviosState=true;
			}

			// Stays BC_Undefined when the item has no BC_WELL_OE, which skips the whole detection
			// block below.
			OperationalEvents previousOE = OperationalEvents.BC_Undefined;
			
			// The item must be a JetEvent wrapping a TimestampedEntry of channel name to
			// DataPayload; any other shape throws into the outer catch.
			TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent<Object>) item).payload();
			// The input is passed downstream first, so derived events follow it in the outbox or
			// queue.
			emitOrQueue(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
			Map<String, String> outputResult = new HashMap<>();
			for (Entry<String, DataPayload> payload : payloads.getValue().entrySet()) {
				outputResult.put(payload.getKey(), payload.getValue().getVal());
			}
			if(_log.isDebugEnabled())
				_log.debug(jobConfiguration.getJobInfo().getJobName()+" - "+"ConnectionDetectorP"+"::::Input Data-->"+payloads);
			ConnectionSubEventValues newConnectionSubEventValues = null;
			// Any sub-event start channel makes ConnectionSubEventValues parse the payload. The
			// new phases are then merged or held depending on whether slips-to-slips is open.
			if (payloads.getValue().containsKey(ConnectionEvents.BreakingDownStart.getName())
					|| payloads.getValue().containsKey(ConnectionEvents.PickingUpStandStart.getName())
					|| payloads.getValue().containsKey(ConnectionEvents.MakingUpStart.getName())) {
				newConnectionSubEventValues = new ConnectionSubEventValues();
				newConnectionSubEventValues.process(payloads,this);
				// With slips open, only phases whose start time is at or after slipsToSlips are
				// copied. For example, with slipsToSlips=1000 a breaking-down start of 1200 is
				// merged and a picking-up start of 900 is not.
				if(slipsToSlips>0){
					if ((newConnectionSubEventValues.getBreakingDownStartTime() > 0
							|| newConnectionSubEventValues.getPickingUpStartTime() > 0
							|| newConnectionSubEventValues.getMakingUpStartTime() > 0)
							&& (slipsToSlips <= newConnectionSubEventValues.getBreakingDownStartTime()
									|| slipsToSlips <= newConnectionSubEventValues.getPickingUpStartTime()
									|| slipsToSlips <= newConnectionSubEventValues.getMakingUpStartTime())) {
						if (connectionSubEventValues != null) {
							if (slipsToSlips <= newConnectionSubEventValues.getBreakingDownStartTime())
								connectionSubEventValues.copyBreakingDownFrom(newConnectionSubEventValues);
							if (slipsToSlips <= newConnectionSubEventValues.getPickingUpStartTime())
								connectionSubEventValues.copyPickingUpFrom(newConnectionSubEventValues);
							if (slipsToSlips <= newConnectionSubEventValues.getMakingUpStartTime())
								connectionSubEventValues.copyMakingUpFrom(newConnectionSubEventValues);
						} else if (tempConnectionSubEventValues != null) {
							connectionSubEventValues = tempConnectionSubEventValues;
							if (slipsToSlips <= newConnectionSubEventValues.getBreakingDownStartTime())
								connectionSubEventValues.copyBreakingDownFrom(newConnectionSubEventValues);
							if (slipsToSlips <= newConnectionSubEventValues.getPickingUpStartTime())
								connectionSubEventValues.copyPickingUpFrom(newConnectionSubEventValues);
							if (slipsToSlips <= newConnectionSubEventValues.getMakingUpStartTime())
								connectionSubEventValues.copyMakingUpFrom(newConnectionSubEventValues);
						} else {
							connectionSubEventValues = newConnectionSubEventValues;
						}
					}
				}
				else {
					connectionSubEventValues = null;
					tempConnectionSubEventValues = newConnectionSubEventValues;
				}
			}
			if (payloads.getValue().containsKey("BC_WELL_OE")) {
				// The code is parsed with Integer.valueOf; a non-integer value throws into the
				// outer catch, and the item still counts as consumed.
				previousOE = OperationalEvents.canContainState(Integer.valueOf(outputResult.get("BC_WELL_OE")));
			}
			if (previousOE.getState() != OperationalEvents.BC_Undefined.getState()) {
				String holeDepthAvg = "";
				String bitDepthAvg = "";
				double holeDepth = 0.0;
				double bitDepth = 0.0;
				// Event time defaults to the entry timestamp; a yhtime channel overrides it,
				// parsed as a double and truncated, so "1234.7" gives 1234.
				long yhTime = payloads.getTimestamp(); 

				if (outputResult.containsKey("holeDepth_avg")) {
					holeDepthAvg = outputResult.get("holeDepth_avg");
				}
				if (outputResult.containsKey("bitDepth_avg")) {
					bitDepthAvg = outputResult.get("bitDepth_avg");
				}
				if(outputResult.containsKey("yhtime")) {
					yhTime = Double.valueOf(outputResult.get("yhtime")).longValue(); 
				}

				// Empty or unparsable depth text leaves 0.0. Parse errors are logged only when
				// debug logging is on.
				try {
					if(!holeDepthAvg.isEmpty())
						holeDepth = Double.parseDouble(holeDepthAvg);
				}catch(Exception e) {
					if(_log.isDebugEnabled())
						_log.error("ConnectionDetectorP :: parsing -JobName: "+jobConfiguration.getJobInfo().getJobName()+" ERROR :: "+e.getMessage(),e);
				}

				try {
					if(!bitDepthAvg.isEmpty())
						bitDepth = Double.parseDouble(bitDepthAvg);
				}catch(Exception e) {
					if(_log.isDebugEnabled())
						_log.error("ConnectionDetectorP :: parsing -JobName: "+jobConfiguration.getJobInfo().getJobName()+" ERROR :: "+e.getMessage(),e);
				}

				// Previous time comes from the previous payload's yhtime channel, then from its
				// entry timestamp, and from the current entry when there is no previous payload.
				long prevYhTime = previousPayload != null ? previousPayload.getTimestamp()
						: payloads.getTimestamp();
				String prevHoleDepthAvg = "";
				String prevBitDepthAvg = "";
				String prevHookloadAvg= "";
				double prvhookload = 0.0;

				if (previousPayload != null) {
					if (previousPayload.getValue().containsKey("holeDepth_avg")) {
						prevHoleDepthAvg = previousPayload.getValue().get("holeDepth_avg");
					}
					if (previousPayload.getValue().containsKey("bitDepth_avg")) {
						prevBitDepthAvg = previousPayload.getValue().get("bitDepth_avg");
					}					
					if(previousPayload.getValue().containsKey("yhtime")) {
						prevYhTime = Double.valueOf(previousPayload.getValue().get("yhtime")).longValue(); 
					}
					// Previous hookload becomes connStartHkldWeight at the next slips-to-slips.
					if (previousPayload.getValue().containsKey("hookLoad_avg")) {
						prevHookloadAvg = previousPayload.getValue().get("hookLoad_avg");
					}
					try {
						if(!prevHookloadAvg.isEmpty())
							prvhookload = Double.parseDouble(prevHookloadAvg);
					}catch(Exception e) {
						if(_log.isDebugEnabled())
							_log.error("ConnectionDetectorP :: parsing -JobName: "+jobConfiguration.getJobInfo().getJobName()+" ERROR :: "+e.getMessage(),e);
					}
				}

				double hookload = 0.0;
				double blockHeight = 0.0;
				String hookloadAvg = "";
				String blockHeightAvg = "";
				if (outputResult.containsKey("hookLoad_avg")) {
					hookloadAvg = outputResult.get("hookLoad_avg");
				}
				if (outputResult.containsKey("blockHeight_last")) {
					blockHeightAvg = outputResult.get("blockHeight_last");
				}
				if(outputResult.containsKey("yhtime")) {
					yhTime = Double.valueOf(outputResult.get("yhtime")).longValue(); 
				}
				// State channels default to 0 when absent; unparsable values throw into the outer
				// catch.
				int blockHeightState =0;
				if(outputResult.containsKey(BCComplexEventStateVariables.BC_BlockHeightState.getName())) {
					blockHeightState = Integer.valueOf(outputResult.get(BCComplexEventStateVariables.BC_BlockHeightState.getName()));
				}
				int bitDepthState =0;
				if(outputResult.containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
					bitDepthState = Integer.valueOf(outputResult.get(BCComplexEventStateVariables.BC_BitDepthState.getName()));
				}
				int holeDepthState =0;
				if(outputResult.containsKey(BCComplexEventStateVariables.BC_HoleDepthState.getName())) {
					holeDepthState = Integer.valueOf(outputResult.get(BCComplexEventStateVariables.BC_HoleDepthState.getName()));
				}
				try {
					if(!hookloadAvg.isEmpty())
						hookload = Double.parseDouble(hookloadAvg);
				}catch(Exception e) {
					if(_log.isDebugEnabled())
						_log.error("ConnectionDetectorP :: parsing -JobName: "+jobConfiguration.getJobInfo().getJobName()+" ERROR :: "+e.getMessage(),e);
				}

				try {
					if(!blockHeightAvg.isEmpty())
						blockHeight = Double.parseDouble(blockHeightAvg);
				}catch(Exception e) {
					if(_log.isDebugEnabled())
						_log.error("ConnectionDetectorP :: parsing -JobName: "+jobConfiguration.getJobInfo().getJobName()+" ERROR :: "+e.getMessage(),e);
				}
					// A candidate start is noted only while no connection is open and no candidate
					// exists. It needs either the state pattern hole 0, bit -1, block 1, or a
					// BC_TripOut event. Hole depth must also be non-zero and differ by more than
					// 10 from the last slips-to-slips hole depth; with 2000 stored, 2005 is
					// rejected and 2015 accepted.
					if (connStartTime == 0) {
						if (tempConnStartTime == 0
								&& ((holeDepthState == 0 && bitDepthState == -1 && blockHeightState == 1)
										|| OperationalEvents.BC_TripOut.getState() == previousOE.getState())
								&& holeDepth != 0.0 &&(Math.abs(prevConnectionInSlipHoleDepth - holeDepth)) > 10.0) {
							tempConnStartTime = yhTime;
							holeDepthConnStart = holeDepthAvg;
							bitDepthConnStart = bitDepthAvg;
						}
						// Drilling, out-of-hole or no-data events discard the candidate before any
						// slips are seen.
						if (tempConnStartTime > 0
								&& (OperationalEvents.BC_SlideDrilling.getState() == previousOE.getState()
										|| OperationalEvents.BC_SlideAssist.getState() == previousOE.getState()
										|| OperationalEvents.BC_RotaryDrilling.getState() == previousOE.getState()
										|| OperationalEvents.BC_OutOfHole.getState() == previousOE.getState()
										|| OperationalEvents.BC_NoDataAvailable.getState() == previousOE.getState())) {
							tempConnStartTime = 0;
							holeDepthConnStart = "";
							bitDepthConnStart = "";
						}
					}
				// Slip to Slip
				if (previousEvent.getState() != OperationalEvents.BC_Inslips.getState()
						&& previousOE.getState() == OperationalEvents.BC_Inslips.getState()) {
					// Bit depth must have moved more than 10 since the last accepted
					// slips-to-slips. Otherwise the transition is ignored and any candidate start
					// is dropped, so no event is emitted.
					if (Math.abs(prevConnectionInSlipBitDepth - bitDepth) > 10.0) {
						prevConnectionInSlipBitDepth = 0.0;
						connStartTime = tempConnStartTime;
						slipsToSlips = yhTime;
						// With no candidate, an earlier out-of-slips time ends the previous
						// connection at that time, and a new one starts now. With no out-of-slips
						// either, the connection starts at this slips time.
						if (connStartTime == 0) {
							if (outSlip > 0) {
								connEndHkldWeight = hookload;
								Map<String,Object> values = new ConcurrentHashMap<String,Object>();
								values.put("beforeConnectionHkld",connStartHkldWeight);
								values.put("afterConnectionHkld",connEndHkldWeight);
								emitConnectionEvents(ConnectionEvents.ConnectionEnd, outSlip, bitDepthOutSlips, holeDepthOutSlips,values);
								connStartTime = yhTime;
								holeDepthConnStart = holeDepthAvg.isEmpty()?holeDepthOutSlips:holeDepthAvg;
								bitDepthConnStart = bitDepthAvg.isEmpty()?bitDepthOutSlips:bitDepthAvg;
							}else {
								connStartTime = slipsToSlips;
								holeDepthConnStart = holeDepthAvg;
								bitDepthConnStart = bitDepthAvg;
							}
						}
						connEndTime = 0;
						// When the start is this slips time, empty current depths fall back to the
						// start depths. Otherwise a bit depth more than 25 beyond the start
						// records an in-slip point: start "1000" and now 1030 gives 30. Empty
						// start depth text makes parseDouble throw into the outer catch.
						if(connStartTime==slipsToSlips) {
							bitDepthAvg = bitDepthAvg.isEmpty()?bitDepthConnStart:bitDepthAvg;
							holeDepthAvg = holeDepthAvg.isEmpty()?holeDepthConnStart:holeDepthAvg;
						}
						else {
							if ((bitDepth - Double.parseDouble(bitDepthConnStart)) > 25.0) {
								inSlip = yhTime;
								bitDepthInSlips = bitDepthAvg;
								holeDepthInSlips = holeDepthAvg;
							}
						}
						// The same empty map goes to ConnectionStart, SlipsToSlips and the
						// sub-events; without hookload entries no delta is computed for them.
						Map<String,Object> values = new ConcurrentHashMap<String,Object>();
						emitConnectionEvents(ConnectionEvents.ConnectionStart, connStartTime, bitDepthConnStart,
								holeDepthConnStart,values);
						connStartHkldWeight = prvhookload;
						emitConnectionEvents(ConnectionEvents.SlipsToSlips, slipsToSlips, bitDepthAvg, holeDepthAvg,values);
						// Depths of this slips-to-slips become the gates for the next candidate
						// start and the next slips-to-slips.
						prevConnectionInSlipBitDepth = bitDepth;
						prevConnectionInSlipHoleDepth = holeDepth;
						// Here the window's upper bound equals slipsToSlips, so only phases
						// timestamped exactly at this instant pass. The container is cleared
						// afterwards either way.
						emitConnectionSubEvents(slipsToSlips, connectionSubEventValues, values);
						
						previousConnection = ConnectionEvents.SlipsToSlips;
					} else {
						tempConnStartTime = 0;
						holeDepthConnStart = "";
						bitDepthConnStart = "";
					}
				}

				// Connection started
				if (previousConnection.getState() != ConnectionEvents.Unknown.getState()) {
					// On the edge into no-data the open connection is closed at the previous
					// payload's time with its depths. From SlipsToSlips this emits sub-events,
					// OutSlips and ConnectionEnd; from OutSlips it emits ConnectionEnd only. State
					// then resets, the current item becomes the new candidate start, and Unknown
					// is emitted.
					if (previousEvent.getState() != OperationalEvents.BC_NoDataAvailable.getState()
							&& previousOE.getState() == OperationalEvents.BC_NoDataAvailable.getState()) {
						if (previousConnection.getState() == ConnectionEvents.SlipsToSlips.getState()) {
							long timestamp = previousPayload != null ? prevYhTime : yhTime;
							Map<String,Object> values = new ConcurrentHashMap<String,Object>();
							emitConnectionSubEvents(timestamp, connectionSubEventValues, values);
							emitConnectionEvents(ConnectionEvents.OutSlips, timestamp, prevBitDepthAvg,
									prevHoleDepthAvg,values);
							connEndHkldWeight = hookload;
							values.put("beforeConnectionHkld",connStartHkldWeight);
							values.put("afterConnectionHkld",connEndHkldWeight);
							emitConnectionEvents(ConnectionEvents.ConnectionEnd, timestamp, prevBitDepthAvg, prevHoleDepthAvg,values);
						} else if (previousConnection.getState() == ConnectionEvents.OutSlips.getState()) {
							connEndHkldWeight = hookload;
							Map<String,Object> values = new ConcurrentHashMap<String,Object>();
							values.put("beforeConnectionHkld",connStartHkldWeight);
							values.put("afterConnectionHkld",connEndHkldWeight);
							emitConnectionEvents(ConnectionEvents.ConnectionEnd, previousPayload != null ? prevYhTime : yhTime, prevBitDepthAvg,
									prevHoleDepthAvg,values);
						}
						connStartTime = 0;
						slipsToSlips = 0;
						outSlip = 0;
						connEndTime = 0;
						tempConnStartTime = yhTime;
						holeDepthConnStart = holeDepthAvg;
						bitDepthConnStart = bitDepthAvg;
						connectionSubEventValues = null;
						Map<String,Object> values = new ConcurrentHashMap<String,Object>();
						emitConnectionEvents(ConnectionEvents.Unknown, yhTime, bitDepthAvg, holeDepthAvg,values);
						previousConnection = ConnectionEvents.Unknown;
					} else if (previousConnection.getState() == ConnectionEvents.SlipsToSlips.getState()
							&& previousConnection.getState() != ConnectionEvents.OutSlips.getState()
							&& previousEvent.getState() == OperationalEvents.BC_Inslips.getState()
							&& previousEvent.getState() != previousOE.getState()) {
						outSlip = yhTime;
						holeDepthOutSlips = holeDepthAvg;
						bitDepthOutSlips = bitDepthAvg;
						Map<String,Object> values = new ConcurrentHashMap<String,Object>();
						emitConnectionSubEvents(outSlip, connectionSubEventValues, values);
						emitConnectionEvents(ConnectionEvents.OutSlips, outSlip, bitDepthOutSlips, holeDepthOutSlips,values);
						previousConnection = ConnectionEvents.OutSlips;
						// Clears the candidate so the next slips-to-slips must see a fresh
						// candidate or fall back to the out-of-slips path.
						tempConnStartTime = 0;
					}
				}

				// Connection End
				if ((previousConnection.getState() == ConnectionEvents.SlipsToSlips.getState()
						|| previousConnection.getState() == ConnectionEvents.OutSlips.getState())
						&& previousOE.getState() == OperationalEvents.BC_OutOfHole.getState()) {
					if (previousConnection.getState() == ConnectionEvents.SlipsToSlips.getState()) {
						Map<String,Object> values = new ConcurrentHashMap<String,Object>();
						emitConnectionSubEvents(yhTime, connectionSubEventValues, values);
						emitConnectionEvents(ConnectionEvents.OutSlips, yhTime, bitDepthAvg, holeDepthAvg,values);
						previousConnection = ConnectionEvents.OutSlips;
					}
					if (previousConnection.getState() == ConnectionEvents.OutSlips.getState()) {
						connEndHkldWeight = hookload;
						Map<String,Object> values = new ConcurrentHashMap<String,Object>();
						values.put("beforeConnectionHkld",connStartHkldWeight);
						values.put("afterConnectionHkld",connEndHkldWeight);
						emitConnectionEvents(ConnectionEvents.ConnectionEnd, yhTime, bitDepthAvg, holeDepthAvg,values);
						previousConnection = ConnectionEvents.ConnectionEnd;
					}
					connStartTime = 0;
					slipsToSlips = 0;
					outSlip = 0;
					connEndTime = yhTime;
					tempConnStartTime = 0;
					holeDepthConnStart = "";
					bitDepthConnStart = "";
					connectionSubEventValues = null;
				}

				// After OutSlips, drilling or out-of-hole ends the connection. A recorded in-slip
				// point first yields End and Start at that time, using the last stored end
				// hookload. The map is then overwritten with the current hookload for the final
				// ConnectionEnd at the current time.
				if (previousConnection.getState() == ConnectionEvents.OutSlips.getState()
						&& (OperationalEvents.BC_SlideDrilling.getState() == previousOE.getState()
								|| OperationalEvents.BC_RotaryDrilling.getState() == previousOE.getState()
								|| OperationalEvents.BC_OutOfHole.getState() == previousOE.getState()
								|| OperationalEvents.BC_SlideAssist.getState() == previousOE.getState())) {
					Map<String,Object> values = new ConcurrentHashMap<String,Object>();
					values.put("beforeConnectionHkld",connStartHkldWeight);
					values.put("afterConnectionHkld",connEndHkldWeight);
					if (inSlip > 0) {
						emitConnectionEvents(ConnectionEvents.ConnectionEnd, inSlip, bitDepthInSlips, holeDepthInSlips,values);
						emitConnectionEvents(ConnectionEvents.ConnectionStart, inSlip, bitDepthInSlips, holeDepthInSlips,values);
						inSlip = 0;
						bitDepthInSlips = "";
						holeDepthInSlips = "";
					}
					connStartTime = 0;
					slipsToSlips = 0;
					outSlip = 0;
					connEndTime = yhTime;
					tempConnStartTime = 0;
					holeDepthConnStart = "";
					bitDepthConnStart = "";
					connectionSubEventValues = null;
					connEndHkldWeight = hookload;
					values.put("beforeConnectionHkld",connStartHkldWeight);
					values.put("afterConnectionHkld",connEndHkldWeight);
					emitConnectionEvents(ConnectionEvents.ConnectionEnd, connEndTime, bitDepthAvg, holeDepthAvg,values);
					previousConnection = ConnectionEvents.ConnectionEnd;
				}
				// Previous event and payload advance only on items that carry BC_WELL_OE, so items
				// without it do not affect edge detection.
				if (payloads.getValue().containsKey("BC_WELL_OE")) {
					previousEvent = previousOE;
					previousPayload = new TimestampedEntry<>(payloads.getTimestamp(), payloads.getKey(), outputResult);
				}
			}
			if (payloads.getValue().containsKey("BC_WELL_OE")) {
				previousEvent = previousOE;
				previousPayload = new TimestampedEntry<>(payloads.getTimestamp(), payloads.getKey(), outputResult);
			}
		} catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.error("ConnectionDetectorP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()
					+" -Message: Unable to process data payload. -Error:"+e.getMessage(),e);
			else
				_log.error("ConnectionDetectorP -tryProcess() -JobName: "+jobConfiguration.getJobInfo().getJobName()
				+" -Message: Unable to process data payload. -Error:"+e.getMessage());
		}
		return true;
	}
	
	
	/**
	 * Writes each stored tripping entry as "formatted time,value," and then clears the map. An
	 * entry with empty value writes a blank line. A non-numeric key throws before the clear, so
	 * the map keeps its entries; the file is closed in finally.
	 */
	public void emitTrippingCurrentStage() {
		try {
			/**********   Creating File to emit tripping Events ********************/
			trippingLenghtBrw = new BufferedWriter(new FileWriter(srcFile11, true));
			for (Entry<String,String> data : tripInOutStartEndInfo.entrySet()) {
				StringBuilder builder = new StringBuilder();
				if(data.getValue()!=null && !data.getValue().isEmpty())
				{
					// DateFormatUtils.format uses the JVM default time zone.
					builder.append(DateFormatUtils.format(Long.valueOf(data.getKey()), "yyyy-MM-dd HH:mm:ss.SSS")+",");
					builder.append(data.getValue()+",");
				}
				trippingLenghtBrw.write(builder.toString() + "\n");
				trippingLenghtBrw.flush();
			} 
			tripInOutStartEndInfo.clear();
		} catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.error("ConnectionDetectorP -emitTrippingStartEndTime() -JobName: "+jobConfiguration.getJobInfo().getJobName()
					+" -Message: Unable to write tripping events. -Error:"+e.getMessage(),e);
			else
				_log.error("ConnectionDetectorP -emitTrippingStartEndTime() -JobName: "+jobConfiguration.getJobInfo().getJobName()
				+" -Message: Unable to write tripping events. -Error:"+e.getMessage());
		} finally {
			if (trippingLenghtBrw != null) {
				try {
					trippingLenghtBrw.close();
				} catch (Exception e1) {
					_log.error("ConnectionDetectorP -emitTrippingCurrentStage() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+" -Message: Unable to close buffer  -Error: "+e1.getMessage());
				}
			}
		}
	}
	
	
	/**
	 * Builds a payload only for BC_TripInSpeed or BC_TripOutSpeed; any other name emits an entry
	 * with an empty map. The CSV row has all columns reset, so only the given speed and time
	 * appear: for example, BC_TripInSpeed 12.5 gives "12.5,,<time>,".
	 */
	public void emitTrippingSpeedEvents(String channelName,long time,double tripSpeed) {
		Map<String, DataPayload> statePayloads = new HashMap<>();
		if("BC_TripInSpeed".equals(channelName)) {
			statePayloads.put(channelName, new DataPayload(time, "BC_TripInSpeed", String.valueOf(tripSpeed), "A", "UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		}
		else if("BC_TripOutSpeed".equals(channelName)) {
			statePayloads.put(channelName, new DataPayload(time, "BC_TripOutSpeed", String.valueOf(tripSpeed), "A", "UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		}
		try {
			for (Entry<String, String> data : trippingSpeedOutputValues.entrySet()) {
				data.setValue("");
			}
			if(channelName.equalsIgnoreCase("BC_TripInSpeed"))
				trippingSpeedOutputValues.put("BC_TripInSpeed", String.valueOf(tripSpeed));
			if(channelName.equalsIgnoreCase("BC_TripOutSpeed"))
				trippingSpeedOutputValues.put("BC_TripOutSpeed", String.valueOf(tripSpeed));
			if(trippingSpeedOutputValues.containsKey("BC_TrippingEventTimestamp")) {
				 trippingSpeedOutputValues.put("BC_TrippingEventTimestamp", DateFormatUtils.format(time, "yyyy-MM-dd HH:mm:ss.SSS"));
			 }
			trippingSpeedBrw = new BufferedWriter(new FileWriter(srcFile4, true));
			StringBuilder builder = new StringBuilder();
	    	for (Entry<String,String> data : trippingSpeedOutputValues.entrySet()) {
	    		if(("yhtime").equalsIgnoreCase(data.getKey()) && data.getValue()!=null && !data.getValue().isEmpty()) {
	    			builder.append(DateFormatUtils.format(Long.valueOf(data.getValue()), "yyyy-MM-dd HH:mm:ss.SSS")+",");
	    		}
	    		else {
	    			builder.append(data.getValue()+",");
	    		}
			} 
			trippingSpeedBrw.write(builder.toString() + "\n");
			trippingSpeedBrw.flush();
		} catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.error("ConnectionDetectorP -emitTrippingEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
					+" -Message: Unable to write tripping events. -Error:"+e.getMessage(),e);
			else
				_log.error("ConnectionDetectorP -emitTrippingEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
				+" -Message: Unable to write tripping events. -Error:"+e.getMessage());
		} finally {
			if (trippingSpeedBrw != null) {
				try {
					trippingSpeedBrw.close();
				} catch (Exception e1) {
					_log.error("ConnectionDetectorP -emitTrippingSpeedEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+" -Message: Unable to close buffer  -Error: "+e1.getMessage());
				}
			}
		}
		// The Jet event is emitted after the file block, even when writing the row failed.
		TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(time, CONSTANT_KEY, statePayloads);
		emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
	}
	
	
	/**
	 * This method for emit connection events
	 * */
	public void emitConnectionEvents(ConnectionEvents state, long detectedTs, String bitDepth, String holeDepth,Map<String,Object>values) {
		// Builds event code, event time, bit depth and hole depth payloads. A null depth string
		// becomes the text "null" through String.valueOf.
		Map<String, DataPayload> statePayloads = new HashMap<>();
		statePayloads.put("BC_ConnectionEvent", new DataPayload(detectedTs, "BC_ConnectionEvent",
				String.valueOf(state.getState()), "A", "UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		statePayloads.put("BC_ConnectionEventTimestamp", new DataPayload(detectedTs, "BC_ConnectionEventTimestamp", String.valueOf(detectedTs),
				"A", "UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		statePayloads.put("bitDepth", new DataPayload(detectedTs, "bitDepth", String.valueOf(bitDepth), "A",
				"UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		statePayloads.put("holeDepth", new DataPayload(detectedTs, "holeDepth", String.valueOf(holeDepth), "A",
				"UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
		
		double beforeConnHkldValue = 0.0;
		double afterConnHkldValue = 0.0;
		double connHookLoadDelta = 0.0;
		// Only ConnectionEnd with both hookload entries gets a delta; before 250.0 and after 230.5
		// give |250.0 - 230.5| = 19.5. The entries are unboxed as Double.
		if(state.getName().equals(ConnectionEvents.ConnectionEnd.getName())) {

			if(values!=null && !values.isEmpty() && values.containsKey("beforeConnectionHkld")
			   && values.containsKey("afterConnectionHkld")) {
				beforeConnHkldValue = (double) values.get("beforeConnectionHkld");
				afterConnHkldValue = (double) values.get("afterConnectionHkld");

				connHookLoadDelta = Math.abs(beforeConnHkldValue - afterConnHkldValue);
				statePayloads.put("BC_Connection_Hkld_Delta", new DataPayload(detectedTs,
						"BC_Connection_Hkld_Delta", String.valueOf(connHookLoadDelta), "A", "UNITLESS", 1f, Boolean.TRUE, Boolean.TRUE));
				 

			}
		}
		
		// Row order follows the header: event code, time, delta, end hookload, start hookload, bit
		// depth, holeDepth. Hookload columns stay blank for every state except ConnectionEnd.
		try {
			for (Entry<String, String> data : outputValues.entrySet()) {
				data.setValue("");
			}

			if(state.getName().equals(ConnectionEvents.ConnectionEnd.getName())) {
				
				if(outputValues.containsKey("BC_Connection_Hkld_Delta")) {
					 outputValues.put("BC_Connection_Hkld_Delta", String.valueOf(connHookLoadDelta));
				 }
				if(outputValues.containsKey("BC_Connection_Hkld_End")) {
					 outputValues.put("BC_Connection_Hkld_End", String.valueOf(afterConnHkldValue));
				 }
				if(outputValues.containsKey("BC_Connection_Hkld_Start")) {
					 outputValues.put("BC_Connection_Hkld_Start", String.valueOf(beforeConnHkldValue));
				 }

			}else{
				 if(outputValues.containsKey("BC_Connection_Hkld_Delta")) {
					 outputValues.put("BC_Connection_Hkld_Delta", String.valueOf(""));
				 }
				if(outputValues.containsKey("BC_Connection_Hkld_End")) {
					 outputValues.put("BC_Connection_Hkld_End", String.valueOf(""));
				 }
				if(outputValues.containsKey("BC_Connection_Hkld_Start")) {
					 outputValues.put("BC_Connection_Hkld_Start", String.valueOf(""));
				 }
			}
			if(outputValues.containsKey("BC_ConnectionEvent")) {
				 outputValues.put("BC_ConnectionEvent", String.valueOf(state.getState()));
			 }
			if(outputValues.containsKey("bitDepth")) {
				 outputValues.put("bitDepth", bitDepth);
			 }
			if(outputValues.containsKey("holeDepth")) {
				 outputValues.put("holeDepth", holeDepth);
			 }
			if(outputValues.containsKey("BC_ConnectionEventTimestamp")) {
				 outputValues.put("BC_ConnectionEventTimestamp", DateFormatUtils.format(detectedTs, "yyyy-MM-dd HH:mm:ss.SSS"));
			 }
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(detectedTs, CONSTANT_KEY, statePayloads);
			StringBuilder builder = new StringBuilder();
			brw = new BufferedWriter(new FileWriter(srcFile1, true));
	    	for (Entry<String,String> data : outputValues.entrySet()) {
	    		
	    		if(("yhtime").equalsIgnoreCase(data.getKey()) && data.getValue()!=null && !data.getValue().isEmpty()) {
	    			builder.append(DateFormatUtils.format(Long.valueOf(data.getValue()), "yyyy-MM-dd HH:mm:ss.SSS")+",");
	    		}
	    		else {
	    			builder.append(data.getValue()+",");
	    		}
			} 
			brw.write(builder.toString() + "\n");
			brw.flush();
			// The Jet event is emitted after the CSV row, and the Cassandra insert follows. A
			// failed file write skips both, while a failed insert happens after the event is
			// already out.
			emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
					
				if(con==null)
					con = CassandraDBManager.getConnection();
				// Inserts the rig id, the fixed type BC_ConnectionEvent, the event time and the
				// numeric state code.
				StringBuffer sqlForOEInsert =new StringBuffer(SQL_FOR_INSERT_EVENT);
				// single quotes are doubled so the rig id cannot break out of the CQL literal
				sqlForOEInsert.append(" VALUES ('").append(String.valueOf(rigID).replace("'", "''")).append("', '").append(
			    		"BC_ConnectionEvent")
						.append("', ").append(detectedTs).append(", ").append(state.getState()).append(");");
				con.execute(sqlForOEInsert.toString());
				
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("ConnectionDetectorP -emitConnectionEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
						+" -Message: Unable to write connection events. -Error:"+e.getMessage(),e);
			else
				_log.error("ConnectionDetectorP -emitConnectionEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
				+" -Message: Unable to write connection events. -Error:"+e.getMessage());
		} finally {
			if (brw != null) {
				try {
					brw.close();
				} catch (Exception e1) {
					_log.error("ConnectionDetectorP -emitConnectionEvents() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+" -Message: Unable to close buffer  -Error: "+e1.getMessage());
				}
			}
		}
	}

	/**
	 * Resets every column, then fills the torques. A null state leaves the event code and
	 * timestamp columns blank. The yhtime column is always formatted from the yhtime argument.
	 */
	public void writeSubEvent(String brakingTorque, String makingUpTorque, ConnectionEvents state, long detectedTs,long yhtime) {
		try {
			for (Entry<String, String> data : subEventOutputValues.entrySet()) {
				data.setValue("");
			}
			if(subEventOutputValues.containsKey("BreakingDownTorque")) {
				 subEventOutputValues.put("BreakingDownTorque", brakingTorque);
			 }
			if(subEventOutputValues.containsKey("MakingUpTorque")) {
				 subEventOutputValues.put("MakingUpTorque", makingUpTorque);
			 }
			if(subEventOutputValues.containsKey("BC_ConnectionEvent") && state!=null) {
				 subEventOutputValues.put("BC_ConnectionEvent", String.valueOf(state.getState()));
				 subEventOutputValues.put("BC_ConnectionEventTimestamp", DateFormatUtils.format(detectedTs, "yyyy-MM-dd HH:mm:ss.SSS"));
			 }
			StringBuilder builder = new StringBuilder();
			subEventBrw = new BufferedWriter(new FileWriter(srcFile3, true));
	    	for (Entry<String,String> data : subEventOutputValues.entrySet()) {
	    		
	    		if(("yhtime").equalsIgnoreCase(data.getKey())) {
	    			
	    				 builder.append(DateFormatUtils.format(yhtime, "yyyy-MM-dd HH:mm:ss.SSS")+",");
	    		}
	    		else {
	    			builder.append(data.getValue()+",");
	    		}
			} 
			subEventBrw.write(builder.toString() + "\n");
			subEventBrw.flush();
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("ConnectionDetectorP -writeSubEvent() -JobName: "+jobConfiguration.getJobInfo().getJobName()
						+" -Message: Unable to write connection events. -Error:"+e.getMessage(),e);
			else
				_log.error("ConnectionDetectorP -writeSubEvent() -JobName: "+jobConfiguration.getJobInfo().getJobName()
				+" -Message: Unable to write connection events. -Error:"+e.getMessage());
		} finally {
			if (subEventBrw != null) {
				try {
					subEventBrw.close();
				} catch (Exception e1) {
					_log.error("ConnectionDetectorP -writeSubEvent() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+" -Message: Unable to close buffer  -Error: "+e1.getMessage());
				}
			}
		}
	}
	
	/**
	 * emitPending runs first so earlier queued items keep their order. When the queue cannot be
	 * emptied, tryEmit is not attempted and the item is queued behind them.
	 */
	private void emitOrQueue(Object outItem) {
		if(!emitPending() || !tryEmit(outItem))
			pendingEmits.add(outItem);
	}
	
	/**
	 * peek then poll keeps a refused item at the head, so the next call retries it first.
	 */
	private boolean emitPending() {
		while(!pendingEmits.isEmpty()) {
			if(!tryEmit(pendingEmits.peek()))
				return false;
			pendingEmits.poll();
		}
		return true;
	}
	
	/**
	 * Called by Jet when no input is waiting; only drains the queue.
	 */
	@Override
	public boolean tryProcess() {
		return emitPending();
	}
	
	@Override
	public boolean complete() {
		// Returning false until the queue is empty keeps the processor alive until all derived
		// events have been emitted.
		return emitPending();
	}
	
	public void close() throws IOException {
		/*Saving the current state into Database*/
		if (this != null) {
			try {
				// Serializes the whole processor without its transient fields, Base64-encodes the
				// bytes and stores them as text. Any failure, including a missing session, is
				// logged and the writers are still closed below.
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream();) {
					try (ObjectOutputStream oos = new ObjectOutputStream(bos);) {
						oos.writeObject(this);
						String serializedObject = Base64.getEncoder().encodeToString(bos.toByteArray());
						
						 
						// The row is keyed by rig id and "ConnectionDetectorP", the same keys
						// InitPreviosState reads back, with the time in epoch milliseconds.
						StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);
						SQL.append(" VALUES('").append(String.valueOf(rigID).replace("'", "''")).append("', '")
								.append("ConnectionDetectorP").append("', ")
								.append(System.currentTimeMillis()).append(", '")
								.append(serializedObject).append("')");
						con.execute(SQL.toString());
					}
				}
			} catch (Exception e) {
				_log.error("ConnectionDetectorP -close()",e);
			}
		}
		
		if(brw != null)
			brw.close();
		if(subEventBrw != null)
			subEventBrw.close();
		if(trippingSpeedBrw != null)
			trippingSpeedBrw.close();
	}

	
	/**
	 * Adopts the argument only when no current container is set. Each phase is emitted only when
	 * its start and end are both positive and inside slipsToSlips to outSlipsTimestamp. With
	 * window 1000–2000, breaking down 1100–1300 passes and a start of 900 fails.
	 */
	public void emitConnectionSubEvents(long outSlipsTimestamp, ConnectionSubEventValues newConnectionSubEventValues,Map<String,Object>values) {
		if (connectionSubEventValues == null)
			connectionSubEventValues = newConnectionSubEventValues;
		if (connectionSubEventValues != null && connectionSubEventValues.getBreakingDownEndTime() > 0
				&& connectionSubEventValues.getBreakingDownStartTime() > 0
				&& connectionSubEventValues.getBreakingDownEndTime() >= slipsToSlips
				&& connectionSubEventValues.getBreakingDownStartTime() >= slipsToSlips
				&& connectionSubEventValues.getBreakingDownEndTime() <= outSlipsTimestamp
				&& connectionSubEventValues.getBreakingDownStartTime() <= outSlipsTimestamp) {
			emitConnectionEvents(ConnectionEvents.BreakingDownStart,
					connectionSubEventValues.getBreakingDownStartTime(),
					connectionSubEventValues.getBreakingDownStartBitDepth().getVal(),
					connectionSubEventValues.getBreakingDownStartHoleDepth().getVal(),values);
			// The torque payload carries the torque reading's own timestamp and unit and is
			// emitted between the start and end events of that phase.
			Map<String, DataPayload> statePayloads = new HashMap<>();
			statePayloads.put("BreakingDownTorque", new DataPayload(connectionSubEventValues.getBreakingDownTorque().getTs(),
					"BreakingDownTorque", connectionSubEventValues.getBreakingDownTorque().getVal(), "A",
					connectionSubEventValues.getBreakingDownTorque().getUom(), 1f, Boolean.TRUE, Boolean.TRUE));
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(
					connectionSubEventValues.getBreakingDownTorque().getTs(), CONSTANT_KEY, statePayloads);
			emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
			emitConnectionEvents(ConnectionEvents.BreakingDownEnd, connectionSubEventValues.getBreakingDownEndTime(),
					connectionSubEventValues.getBreakingDownEndBitDepth().getVal(),
					connectionSubEventValues.getBreakingDownEndHoleDepth().getVal(),values);
		}
		if (connectionSubEventValues != null && connectionSubEventValues.getPickingUpEndTime() > 0
				&& connectionSubEventValues.getPickingUpStartTime() > 0
				&& connectionSubEventValues.getPickingUpEndTime() >= slipsToSlips
				&& connectionSubEventValues.getPickingUpStartTime() >= slipsToSlips
				&& connectionSubEventValues.getPickingUpEndTime() <= outSlipsTimestamp
				&& connectionSubEventValues.getPickingUpStartTime() <= outSlipsTimestamp) {
			// Picking up has no torque payload, only its start and end events.
			emitConnectionEvents(ConnectionEvents.PickingUpStandStart,
					connectionSubEventValues.getPickingUpStartTime(),
					connectionSubEventValues.getPickingUpStartBitDepth().getVal(),
					connectionSubEventValues.getPickingUpStartHoleDepth().getVal(),values);
			emitConnectionEvents(ConnectionEvents.PickingUpStandEnd, connectionSubEventValues.getPickingUpEndTime(),
					connectionSubEventValues.getPickingUpEndBitDepth().getVal(),
					connectionSubEventValues.getPickingUpEndHoleDepth().getVal(),values);
		}
		if (connectionSubEventValues != null && connectionSubEventValues.getMakingUpEndTime() > 0
				&& connectionSubEventValues.getMakingUpStartTime() > 0
				&& connectionSubEventValues.getMakingUpEndTime() >= slipsToSlips
				&& connectionSubEventValues.getMakingUpStartTime() >= slipsToSlips
				&& connectionSubEventValues.getMakingUpEndTime() <= outSlipsTimestamp
				&& connectionSubEventValues.getMakingUpStartTime() <= outSlipsTimestamp) {
			emitConnectionEvents(ConnectionEvents.MakingUpStart, connectionSubEventValues.getMakingUpStartTime(),
					connectionSubEventValues.getMakingUpStartBitDepth().getVal(),
					connectionSubEventValues.getMakingUpStartHoleDepth().getVal(),values);
			Map<String, DataPayload> statePayloads = new HashMap<>();
			statePayloads.put("MakingUpTorque", new DataPayload(connectionSubEventValues.getMakingUpTorque().getTs(),
					"MakingUpTorque", connectionSubEventValues.getMakingUpTorque().getVal(), "A",
					connectionSubEventValues.getMakingUpTorque().getUom(), 1f, Boolean.TRUE, Boolean.TRUE));
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(
					connectionSubEventValues.getMakingUpTorque().getTs(), CONSTANT_KEY, statePayloads);
			emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));	
			emitConnectionEvents(ConnectionEvents.MakingUpEnd, connectionSubEventValues.getMakingUpEndTime(),
					connectionSubEventValues.getMakingUpEndBitDepth().getVal(),
					connectionSubEventValues.getMakingUpEndHoleDepth().getVal(),values);
		}
		// Cleared after every call, so a later call without a new container emits no sub-events.
		connectionSubEventValues = null;
	}
}
