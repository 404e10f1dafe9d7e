/*
 * Holds back or passes on each timestamped payload that carries an operational state (BC_WELL_OE),
 * and detects slide assist during rotary drilling by counting RPM swings whose spread exceeds a
 * threshold inside a time window. While a window is open, items are not emitted live. When it
 * closes, emitSlideAssistEvent or emitEvent reads the span back from PayloadDAO in batches and
 * emits it, either relabelled as BC_SlideAssist or unchanged, adding CSV rows and Cassandra event
 * rows. Every output goes through emitOrQueue so order survives back-pressure. Saved state is
 * loaded on the first item and is serialized and stored again by close().
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.EventPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class DelayedDecisionP extends AbstractProcessor implements Closeable,Serializable{

	

	private static final long serialVersionUID = 1L;
	private transient BufferedWriter brw = null;
	private transient File srcFile1=null;
	/**
	 * Maps each CSV column name to its value. As a TreeMap it iterates in sorted key order, so the
	 * header built in init and every row built in writeCSV list the columns in the same order.
	 */
	private TreeMap<String, String> outputValues =new TreeMap<String, String>();
	/**
	 * Last state seen or emitted; it is compared with the current state to detect entry into and
	 * exit from rotary drilling.
	 */
	private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
	/**
	 * State of the last row written by writeCSV; with change capture on, a row is written only
	 * when the state differs from this one.
	 */
	private OperationalEvents prevConfirmEvent = OperationalEvents.BC_Undefined;
	private double prevAtSurfaceBitDepth = BCConstants._LAS;
	private double prevBitDepth = 0.00;
	
	/**
	 * Slope of the latest payload, plus flags that record whether a rising and a falling slope
	 * have been seen since the last counted oscillation.
	 */
	private double currentRpmSlope;
	private boolean isPositiveRpmChange;
	private boolean isNegativeRpmChange;
	/**
	 * Batch buffer reused by emitSlideAssistEvent and emptied together with the rest of the window
	 * state.
	 */
	private List<TimestampedEntry<String, Map<String, DataPayload>>> slideAssistProbablePayloadList = new ArrayList<TimestampedEntry<String, Map<String, DataPayload>>>();
	/**
	 * Start of the open slide-assist window, in payload timestamp units. A value of 0 means no
	 * window is open, and only then does tryProcess emit items live.
	 */
	private long slideAssistInitTime = 0;
	private int oscillationCount;
	/**
	 * True once slide assist has been reported in the current rotary-drilling run, so a window
	 * that times out or ends is replayed as slide assist again rather than with its original
	 * states.
	 */
	private boolean isPrevSlideAssist;
	private final static Logger _log = Logger.getLogger(DelayedDecisionP.class);
	private boolean isSlideAssistDetect;
	private Long slideAssistWindowTime;
	private int slideAssistOscillationCount;
	/**
	 * RPM at the last rising and the last falling slope; their difference is tested against
	 * slideAsistsRPMMomentThresold.
	 */
	private double maxOscillationValue;
	private double minOscillationValue;
	private transient EventPayload eventPayload;
	private ConfigBean configBean;

	private String rigID = null;
	private transient Session con = null;
	private transient PayloadDAO payloadDao = null;

	private OperationalEvents currentEvent = null;
	/**
	 * Outputs that tryEmit refused, drained in FIFO order before anything new is emitted. The
	 * field is transient, so init must recreate it.
	 */
	private transient ArrayDeque<Object> pendingEmits;
	
	/**
	 * CQL prefixes; each call site appends the VALUES part.
	 */
	private String SQL_FOR_INSERT_EVENT = "INSERT INTO event_data (rig_name, event_type, yhtime, value)";
	private String SQl_FOR_INSERT_STATE = "INSERT INTO prestate_data (rig_name, key, yhtime, value)";
	/**
	 * Minimum RPM spread for one oscillation; the default is 5 and eventsCorrectionConfigs can
	 * override it in init.
	 */
	private double slideAsistsRPMMomentThresold = 5d;
	private double initialAtSurfaceBitDepth = 0.0;
	private Map<String, Object> eventsCorrectionConfigs = null;
	/**
	 * Guards the one-time restore, which runs on the first item rather than in init.
	 */
	private boolean initPreviosState = false;
	private transient DelayedDecisionP prevDelayedDecisionP = null;
	public DelayedDecisionP(ConfigBean configBean) {
		 
		 // Takes the rig id, the correction configs and a Cassandra session from the config;
		 // insertEventData reopens the session if it is null.
		 this.configBean = configBean;
		 rigID = this.configBean.getJobConfiguration().getJobInfo().getRigId();
		 this.payloadDao = new PayloadDAO();
		 this.eventsCorrectionConfigs = configBean.eventsCorrectionConfigs;
		 con = CassandraDBManager.getConnection();
	}
	
	@Override
	protected void init(Processor.Context context) throws Exception {
		 // Created before the try, so emitOrQueue works even if the file setup below fails.
		 pendingEmits = new ArrayDeque<Object>();
		 
		 try {
			
			 super.init(context);
			isSlideAssistDetect = configBean.isSlideAssistDetect();
			slideAssistWindowTime = configBean.getSlideAssistWindowTime();
			slideAssistOscillationCount = configBean.getSlideAssistOscillationCount();
			 
			 // The value is read through toString, so either a number or a numeric string parses.
			 // A non-numeric value throws, the rest of init is skipped and the error is only
			 // logged.
			 if(eventsCorrectionConfigs.containsKey("slideAsistsRPMMomentThresold"))
				 this.slideAsistsRPMMomentThresold = Double.parseDouble(
						 eventsCorrectionConfigs.get("slideAsistsRPMMomentThresold").toString());
			 
		    // Seeds the ten CSV columns with empty values; writeCSV copies only these keys from
		    // payloads.
		    outputValues.put("BC_WELL_OE", "");
		    outputValues.put("bitDepth_avg", "");
			outputValues.put("blockHeight_avg", "");
			outputValues.put("holeDepth_avg", "");
			outputValues.put("hookLoad_avg", "");
			outputValues.put("rotaryRPM_avg", "");
			outputValues.put("totalFlowIn_avg", "");
			outputValues.put("BlockLoad", "");
			outputValues.put("PreviousBlockLoad", "");
			outputValues.put("yhtime", "");
			
			StringBuilder builder = new StringBuilder();
			
			// Each key is followed by a comma, so the header ends with a trailing comma just as
			// the data rows do.
			for (Map.Entry<String, String> channel : outputValues.entrySet()) {
				builder.append(channel.getKey() + ",");
			}
		  
		
			// With assetId A1 the file is A1_output_data.csv; with an empty assetId it is
			// output_data.csv. Either way it sits under the job root directory.
			String outputDataFileName = this.configBean.getAssetId();
			if(!outputDataFileName.isEmpty())
				outputDataFileName +="_";
			outputDataFileName += "output_data.csv";

			 srcFile1 = new File(this.configBean.getJobConfiguration().getRootDir() + File.separator + outputDataFileName);
			 // Opened in append mode so a restart extends the existing file. The length check
			 // below then skips the header when rows already exist.
			 brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1, true)));
			 
			 // header row only for a new or empty file
			 if(srcFile1.length()<=0)
				 brw.write(builder.toString() + "\n");
			 brw.flush();
		 }
		 catch(Exception e)
		 {
			 _log.error("DelayedDecisionP -init() -Message: Facing issues in initilize DelayedDecisionP "
				 		+ " -Error: " + e.getMessage());		 }
		 finally{
			 // The writer is closed once the header is flushed; writeCSV opens a fresh writer for
			 // every row.
			 if(brw!=null)
			 {
				 brw.close();
			 }
		 }
		
		
	}
	
	private void InitPreviosState()
	{
		try
		{
			 // Fetches the snapshot stored for this rig under DelayedDecisionP, the key close()
			 // writes. Only the detection and state fields are copied, while configBean,
			 // outputValues and the transient members keep the values set up in this instance.
			 this.prevDelayedDecisionP = (DelayedDecisionP) this.payloadDao.getPreStateobject(this.rigID,"DelayedDecisionP",true);
			 if(this.prevDelayedDecisionP != null)
			 {				   
			    this.prevEvent= this.prevDelayedDecisionP.prevEvent;
			    this.prevConfirmEvent =this.prevDelayedDecisionP.prevConfirmEvent;
			    this.prevAtSurfaceBitDepth=this.prevDelayedDecisionP.prevAtSurfaceBitDepth;
			    this.prevBitDepth= this.prevDelayedDecisionP.prevBitDepth;
			    this.currentRpmSlope= this.prevDelayedDecisionP.currentRpmSlope;
			    this.isPositiveRpmChange= this.prevDelayedDecisionP.isPositiveRpmChange;
			    this.isNegativeRpmChange= this.prevDelayedDecisionP.isNegativeRpmChange;
			    this.slideAssistInitTime= this.prevDelayedDecisionP.slideAssistInitTime;
			    this.oscillationCount= this.prevDelayedDecisionP.oscillationCount;
			    this.isPrevSlideAssist= this.prevDelayedDecisionP.isPrevSlideAssist;
			    this.maxOscillationValue=this.prevDelayedDecisionP.maxOscillationValue;
			    this.minOscillationValue = this.prevDelayedDecisionP.minOscillationValue;
			    this.initialAtSurfaceBitDepth = this.prevDelayedDecisionP.initialAtSurfaceBitDepth; 
			 }
		}
		catch (Exception e) {
			// On any failure the field initializer defaults stay in effect and processing
			// continues.
			_log.error("DelayedDecisionP -InitPreviosState()"
					+ " -JobName: "+ this.configBean.getJobConfiguration().getJobInfo().getJobName()
					+ " -Message: Facing issues in initilize BasicEventP "
			 		+ " -Error: " + e.getMessage());	
		}
	}

	
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {				
		
		try 
		{	 
			// Queued outputs go first. Returning false makes Jet offer the same item again later,
			// before any of it has been processed.
			if(!emitPending())
				return false;
			if(!this.initPreviosState)
			{
				InitPreviosState();
				this.initPreviosState=true;
			}
				 
				// Items must be a JetEvent wrapping a TimestampedEntry of channel maps. Any other
				// shape throws, is logged below, and the item is still consumed.
				TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent<?>) item).payload();
				Map<String, DataPayload> currentPayload = payloads.getValue();		
				
				if(_log.isDebugEnabled())
					_log.debug(this.configBean.getJobConfiguration().getJobInfo().getJobName()+" - DelayDecision Input Data-->::::: "+ payloads);
				
				if(currentPayload.containsKey("BC_WELL_OE"))
				{
					Map<String, String> currentEventPayload = new ConcurrentHashMap<String, String>();

					// getVal is parsed as an integer state code; a non-numeric value throws and
					// the item is dropped after logging.
					currentEvent = OperationalEvents
							.canContainState(Integer.valueOf(currentPayload.get("BC_WELL_OE").getVal()));
					
					double bitDepthRaw = 0.0;
					
					
					if(currentPayload.containsKey("bitDepth_raw")){
						bitDepthRaw = currentPayload.get("bitDepth_raw").getValue();
					}					

					//Below code we used for slide assist
					if(isSlideAssistDetect) {
						// Entering rotary drilling from another state resets the window, so a new
						// run starts with zero oscillations.
						if(currentEvent.getState()==OperationalEvents.BC_RotaryDrilling.getState()) {
							if(prevEvent.getState()!=OperationalEvents.BC_RotaryDrilling.getState()) {
								clearSlideAssistTempData();	
								isPrevSlideAssist=false;
							}
							// rotaryRPM_slope must be present during rotary drilling; if it is
							// missing, get returns null and the exception path drops the item.
							currentRpmSlope = payloads.getValue().get("rotaryRPM_slope").getValue();
							long currentTimeStamp = payloads.getTimestamp();
							// The first rotary-drilling item opens the window, and from then on
							// this item and later ones are withheld from live emission.
							if(slideAssistInitTime == 0) {
								slideAssistInitTime = currentTimeStamp;								
							}					
							
							eventPayload = new EventPayload(currentEventPayload,payloads);
							
							//check oscillation, rpm moment threshold, oscillation count
							if(currentRpmSlope!=0) {
								double currentRpmValue = payloads.getValue().get("rotaryRPM_raw").getValue();
								// A rising slope records the RPM as the high point and a falling
								// slope records it as the low point. With a threshold of 5, a rise
								// at 60 and a fall at 52 give a spread of 8, so one oscillation is
								// counted and the flags and extremes reset. A spread of 4 counts
								// nothing and the extremes keep updating.
								if(currentRpmSlope>0) {
									isPositiveRpmChange = true;
									this.maxOscillationValue = currentRpmValue;
								}								
								else if(currentRpmSlope<0) {
									isNegativeRpmChange = true;
									this.minOscillationValue = currentRpmValue;
								}
								if(isPositiveRpmChange && isNegativeRpmChange && (Math.abs(this.maxOscillationValue - this.minOscillationValue)>slideAsistsRPMMomentThresold )) {
									oscillationCount++;
									isPositiveRpmChange = false;
									isNegativeRpmChange = false;
									this.maxOscillationValue = 0d;
									this.minOscillationValue = 0d;
								}
								// Once enough oscillations are counted, the window is replayed as
								// slide assist and a new window opens at this timestamp with
								// isPrevSlideAssist set, so the run keeps being relabelled while
								// it continues.
								if(oscillationCount>=slideAssistOscillationCount) {
									emitSlideAssistEvent(payloads);
									clearSlideAssistTempData();
									slideAssistInitTime = currentTimeStamp;
									isPrevSlideAssist = true;									
								}
								
							}
							//if sliding timer hit count
							if((currentTimeStamp - slideAssistInitTime)>slideAssistWindowTime ) {
								if(isPrevSlideAssist) {
									emitSlideAssistEvent(payloads);
									isPrevSlideAssist = false;
								}else {
									emitEvent(payloads,slideAssistInitTime);
								}									
								clearSlideAssistTempData();
							}																		
						}else if(currentEvent.getState()!=OperationalEvents.BC_RotaryDrilling.getState() && prevEvent.getState()==OperationalEvents.BC_RotaryDrilling.getState() && isPrevSlideAssist) {
							emitSlideAssistEvent(payloads);	
							clearSlideAssistTempData();	
							isPrevSlideAssist=false;
						}else if(slideAssistInitTime!=0 && currentEvent.getState()!=OperationalEvents.BC_RotaryDrilling.getState()) {
							emitEvent(payloads,slideAssistInitTime);
							clearSlideAssistTempData();	
							isPrevSlideAssist=false;
						}
					}
					
					
										
					// Live path. Withheld items are not emitted here; their span is emitted by the
					// replays above, from PayloadDAO data.
					if (slideAssistInitTime == 0) {
						if (this.configBean.isCapturedChangeEvent()) {
							// With change capture on, a CSV row is written only when the state
							// differs from the last written one; the item is emitted either way.
							if (currentEvent.getState() != prevConfirmEvent.getState()) {
								writeCSV(payloads.getTimestamp(), currentPayload);
							}
						} else
							writeCSV(payloads.getTimestamp(), currentPayload);
							
						emitOrQueue(JetEvent.jetEvent(payloads.getTimestamp(), payloads));
					}
					
					// Overwrites the BC_SlideAssist that a replay may have set, so the next
					// transition check compares raw states.
					prevEvent = currentEvent;
		            prevBitDepth = bitDepthRaw;	            
				}
				 else{
					// Items without a state channel skip detection and the CSV and are forwarded
					// at once.
					emitOrQueue(JetEvent.jetEvent(payloads.getTimestamp(), payloads));							
				}
		} 
		catch (Exception e) 
		{
			if(_log.isDebugEnabled())
				_log.error(
					"DelayedDecisionP -tryProcess() -JobName: " + this.configBean.getJobConfiguration().getJobInfo().getJobName()
					+ "-Message: Unable to process data payload. -Error:" + e.getMessage(),e);
			else
				_log.error(
					"DelayedDecisionP -tryProcess() -JobName: " + this.configBean.getJobConfiguration().getJobInfo().getJobName()
					+ "-Message: Unable to process data payload. -Error:" + e.getMessage());
		}

		// Returns true even after an exception, so a failing item is consumed rather than retried.
		return true;
	}
	
	
	
	/**
	 * Reads stored payloads from slideAssistInitTime up to the current timestamp in batches,
	 * relabels each one that has a state channel as BC_SlideAssist, and emits it. Later batches
	 * are fetched from the advanced cursor with the last flag false, and the loop ends when the
	 * DAO returns null or an empty list. Because writeCSV records the relabelled state in
	 * prevConfirmEvent, only the first relabelled row of a run reaches the CSV.
	 */
	private void emitSlideAssistEvent(TimestampedEntry<String, Map<String, DataPayload>> payloads) {
		try {
			slideAssistProbablePayloadList = payloadDao.createPayload(rigID, slideAssistInitTime, payloads.getTimestamp(),
					true, true, true);
			while (slideAssistProbablePayloadList != null && !slideAssistProbablePayloadList.isEmpty()) {
				for (TimestampedEntry<String, Map<String, DataPayload>> payload : slideAssistProbablePayloadList) {
					if (payload.getValue().containsKey("BC_WELL_OE")) {
						payload.getValue().get("BC_WELL_OE").setVal(String.valueOf(OperationalEvents.BC_SlideAssist.getState()));
						if (prevConfirmEvent.getState() != OperationalEvents.BC_SlideAssist.getState()) {
							writeCSV(payload.getTimestamp(), payload.getValue());
						}
						emitOrQueue(JetEvent.jetEvent(payload.getTimestamp(), payload));
						prevEvent = OperationalEvents.BC_SlideAssist;
						insertEventData(rigID, payload.getTimestamp(), OperationalEvents.BC_SlideAssist.getState());
						if(_log.isDebugEnabled())
							_log.debug(this.configBean.getJobConfiguration().getJobInfo().getJobName()+" - SlideAssistPayLoad Output Data-->::: "+payload.getValue());
					}
					// Advanced for every entry, with or without a state channel, so the next fetch
					// starts from the last entry of this batch.
					slideAssistInitTime = payload.getTimestamp();
				}
				slideAssistProbablePayloadList.clear();
				slideAssistProbablePayloadList = payloadDao.createPayload(rigID, slideAssistInitTime, payloads.getTimestamp(),
						true, true, false);
			}
		}catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.error("DelayedDecisionP -emitSlideAssistEvent() -Error: " + e.getMessage(),e);
			else
				_log.error("DelayedDecisionP -emitSlideAssistEvent() -Error: " + e.getMessage());
		}
	}
	
	/**
	 * Same batched replay as emitSlideAssistEvent, but each entry keeps its stored state. The
	 * cursor is a local variable that advances only on entries carrying BC_WELL_OE, and
	 * slideAssistInitTime is left for the caller to clear.
	 */
	private void emitEvent(TimestampedEntry<String, Map<String, DataPayload>> payloads,long startTime) {
		long time =startTime;
		try {
			List<TimestampedEntry<String, Map<String, DataPayload>>> probablePayloadList = payloadDao.createPayload(rigID, time , payloads.getTimestamp(), true, true, true);
			while (probablePayloadList != null && !probablePayloadList.isEmpty()) {
				for (TimestampedEntry<String, Map<String, DataPayload>> entry : probablePayloadList) {
					if (entry.getValue().containsKey("BC_WELL_OE")) {
						OperationalEvents currentEvent = OperationalEvents.canContainState(Integer.valueOf(entry.getValue().get("BC_WELL_OE").getVal()));
						if (this.configBean.isCapturedChangeEvent()) {
							if (currentEvent.getState() != prevConfirmEvent.getState()) {
								writeCSV(entry.getTimestamp(), entry.getValue());
							}
						}else
							writeCSV(entry.getTimestamp(), entry.getValue());
						time=entry.getTimestamp();
						emitOrQueue(JetEvent.jetEvent(time, entry));
						prevEvent = currentEvent;
						insertEventData(rigID, time, currentEvent.getState());
					}}
				probablePayloadList.clear();
				probablePayloadList = payloadDao.createPayload(rigID, time , payloads.getTimestamp(), true, true, false);
			}
		}catch (Exception e) {
			if(_log.isDebugEnabled())
				_log.error("DelayedDecisionP -emitEvent() -Error: " + e.getMessage(),e);
			else
				_log.error("DelayedDecisionP -emitEvent() -Error: " + e.getMessage());
		}
	}
	
	

	
	
	/**
	 * Writes one BC_WELL_OE row to event_data. The timestamp and state are inlined as numbers and
	 * only the rig id is bound, so yhtime 1700 and value 7 end the statement with VALUES (?,
	 * 'BC_WELL_OE', 1700, 7);. Failures are only logged, and the emit that came before the call
	 * stands.
	 */
	private void insertEventData(String rigID, long yhtime, int value) {
		try {
			if (con == null)
				con = CassandraDBManager.getConnection();

			StringBuffer sqlForOEUpdate = new StringBuffer(SQL_FOR_INSERT_EVENT);
			sqlForOEUpdate.append(" VALUES (?, 'BC_WELL_OE', ").append(yhtime).append(", ")
					.append(value).append(");");

			con.execute(sqlForOEUpdate.toString(), rigID);	

		} catch (Exception e) {
			_log.error("DelayedDecisionP -insertEventData()" + " -Error: " + e.getMessage());
		}
	}
	
	/**
	 * Closes the window: slideAssistInitTime 0 re-enables live emission, and the oscillation count
	 * and extremes restart from zero. isPrevSlideAssist is left for the callers to set.
	 */
	private void clearSlideAssistTempData() {
		slideAssistProbablePayloadList.clear();
		slideAssistInitTime = 0;
		oscillationCount = 0;
		isPositiveRpmChange = false;
		isNegativeRpmChange = false;
		maxOscillationValue = 0d;
		minOscillationValue = 0d;
	}
	
	/**
	 * Emits directly only when the queue is already empty and otherwise appends, so a new item
	 * never overtakes one that was refused earlier.
	 */
	private void emitOrQueue(Object outItem) {
		if (!emitPending() || !tryEmit(outItem))
			pendingEmits.add(outItem);
	}
	
	/**
	 * Peeks before polling so a refused item stays at the head; the method returns true only when
	 * the queue is empty.
	 */
	private boolean emitPending() {
		while (!pendingEmits.isEmpty()) {
			if (!tryEmit(pendingEmits.peek()))
				return false;
			pendingEmits.poll();
		}
		return true;
	}
	
	/**
	 * Jet calls this when no input is waiting, which lets the queue drain between items.
	 */
	@Override
	public boolean tryProcess() {
		return emitPending();
	}
	
	/**
	 * Returning false while items remain keeps the processor from completing until the queue is
	 * empty.
	 */
	@Override
	public boolean complete() {
		return emitPending();
	}
	
	

	
	/**
	 * Appends one row for the payload, reopening the file each time. Every column is blanked first
	 * so values from the previous row never carry over, and then only keys present in outputValues
	 * are copied. The yhtime column becomes the timestamp argument, formatted in the JVM default
	 * time zone, when the payload has a non-empty yhtime, and stays blank otherwise.
	 */
	public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) 
	{
		try
		{
			brw = new BufferedWriter(new OutputStreamWriter (new FileOutputStream(srcFile1, true)));
			 
			for (Map.Entry<String, String> data : outputValues.entrySet()) {
				data.setValue("");
			}
			
			// Only channels that have an output column are taken over.
			for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {
				if (outputValues.containsKey(resultPayload.getKey())) {
					outputValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
				}
			}

			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> data : outputValues.entrySet()) {
				if ("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue() != null
						&& !data.getValue().isEmpty()) {
					builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				} else {
					builder.append(data.getValue() + ",");
				}
			}
			// Write data
			brw.write(builder.toString() + "\n");
			brw.flush();
			
				// If the payload lacks BC_WELL_OE, the row has already been written by this point
				// and the resulting exception is only logged.
				this.prevConfirmEvent = OperationalEvents
						.canContainState(Integer.valueOf(resultPayloads.get("BC_WELL_OE").getVal()));
			}
			catch (Exception e) {
				if(_log.isDebugEnabled())
					_log.error(
					"DelayedDecisionP -writeCSV() -JobName: " + this.configBean.getJobConfiguration().getJobInfo().getJobName()
					+ "-Message: Failed to write Operational event data into CSV. -Error: " + e.getMessage(), e);
				else
					_log.error(
					"DelayedDecisionP -writeCSV() -JobName: " + this.configBean.getJobConfiguration().getJobInfo().getJobName()
					+ "-Message: Failed to write Operational event data into CSV. -Error: " + e.getMessage());
			}
			finally
			{
				if(brw!=null)
				{
					try {
						brw.close();
					} catch (Exception e) {
						_log.error("ConnectionDetectorP -emitConnectionEvents() -Message: Unable to close buffer "
						 		+ " -Error: " + e.getMessage());
						}
				}
			}
		}
		  
		
	
	/**
	 * Serializes every non-transient field, including configBean and outputValues, as Base64 into
	 * prestate_data under the key 'DelayedDecisionP' with the current epoch milliseconds. InitPreviosState
	 * reads this back. If serialization fails, the failure is logged and no snapshot is stored.
	 */
	@Override
	public void close() throws IOException
	{
		if(this!=null)
		{
			try
			{
				// Use ByteArrayOutputStream and ObjectOutputStream
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(bos)) {
					// Serialize the object
					oos.writeObject(this);

					// Get the serialized object as a byte array
					byte[] nextMsgPartitionObject = bos.toByteArray();

					// Encode the byte array as a Base64 string
					String serializedObject = Base64.getEncoder().encodeToString(nextMsgPartitionObject);

					// Base64 output contains no single quotes, so it fits inside the quoted CQL
					// literal. The yhtime stored is the save time, not a payload time.
					StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);
					SQL.append(" VALUES(?, 'DelayedDecisionP', ")
							.append(System.currentTimeMillis())
							.append(", '").append(serializedObject).append("')");
					con.execute(SQL.toString(), this.rigID);
				}

				
			}
			catch (Exception e) {
				_log.error("DelayedDecisionP -close()",e);
			}
		}

		if (_log.isInfoEnabled()) {
			if (brw != null)
				brw.close();
		}	       
	}
}
