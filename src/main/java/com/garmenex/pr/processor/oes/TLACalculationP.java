/*
 * Turns windowed rig channel readings into torque-and-drag hookload results. Each result is
 * emitted as a timestamped event and appended as a row to a per-asset CSV file. Each incoming
 * window is reduced to one sample of hookload, torque, RPM, bit depth and flow. The current
 * operational state, read from a shared Hazelcast map or carried over from the last item, picks a
 * measurement type for that sample. Samples of one type are buffered as a segment; when the type
 * changes, the segment is filtered and summarised into AVG and MAX results, while ACT results go
 * out per sample near the falling hookload peak. Results wait in a queue that is drained into the
 * outbox in order by both tryProcess methods and complete.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.map.IMap;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCRawData;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class TLACalculationP extends AbstractProcessor implements Closeable, Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stand number written into every result as TD_StandNo and into the CSV stand column; both
	 * come from this field at the callers.
	 */
	private int standCount;
	
	private BufferedWriter ftBrw = null;
	private File ftSrcFile = null;
	/**
	 * Only the keys matter: init writes them, in the TreeMap's sorted order, as the CSV header,
	 * and emitTorqueAndDrag writes its columns in that same order.
	 */
	private TreeMap<String, String> frictionTestValues = new TreeMap<>();
	/**
	 * Key of every emitted TimestampedEntry, so all results share one key.
	 */
	private final String CONSTANT_KEY = "ALL";

	private JobConfiguration jobConfiguration = null;
	/**
	 * Measurement type of the open segment; empty means no segment is open, and non-empty means
	 * bcRawDatas holds at least one sample, since both are set in the same block.
	 */
	private String prevFTEvents = "";

	/**
	 * Sample count and running torque and RPM sums over the open segment, divided at segment close
	 * to give its averages.
	 */
	private double dataCount = 0;
	private double TorqueValues = 0;
	private double RPMValues = 0;

	private boolean isInsideCase = false;
	/**
	 * Samples of the open segment in arrival order; cleared once its AVG and MAX results are
	 * emitted.
	 */
	private List<BCRawData> bcRawDatas = new ArrayList<>();

	/**
	 * Filtered average hookload of the last AVG result, compared with the next average to grow
	 * mudWeight.
	 */
	private double lastHookload = 0;
	/**
	 * Offset subtracted from AVG and MAX hookloads; cleared when drilling or pump-out states are
	 * seen while it is positive.
	 */
	private double mudWeight = 0;
	private boolean isMudWeight = false; 
	private boolean isTripInStand = false;

	/**
	 * Running hookload sum and count over samples in the three rotating types.
	 */
	private double hookloadRotatingValues = 0;
	private double hookloadRotatingCount = 0;
	private double torqueValues = 0;
	private double torqueCount = 0;

	/**
	 * Peak hookload tracked for ACT results; the segment-close code uses a local of the same name
	 * for MAX.
	 */
	private Double maxHooklaod  = 0.00;
	/**
	 * Previous sample's hookload and depth; zeroed at segment close, so a new segment's first
	 * positive hookload starts a rise.
	 */
	private double prevACTHookload = 0;
	private double prevACTbitdepth = 0;
	/**
	 * Set once the hookload stops rising in a segment; stays set until segment close, so later
	 * rises don't move the peak.
	 */
	private boolean isHookloadProcessed = false;

	/**
	 * Last state used, reused when the shared map has no current entry.
	 */
	private OperationalEvents prevEvents = null;

	/**
	 * Results not yet accepted by the outbox, kept in emit order.
	 */
	private final ArrayDeque<Object> pendingEmits = new ArrayDeque<>();
	
	private static final Logger _log = Logger.getLogger(TLACalculationP.class);

	public TLACalculationP(JobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		try {
			// Values stay empty; only the sorted keys are used, to build the header.
			this.frictionTestValues.put("TD_MeasurementType", "");
			this.frictionTestValues.put("TD_HKLD", "");
			this.frictionTestValues.put("TD_Torque",  "");
			this.frictionTestValues.put("TD_StandNo", "");
			this.frictionTestValues.put("TD_Depth", "");
			this.frictionTestValues.put("TD_rpm", "");
			this.frictionTestValues.put("TD_isInsideCase", "");
			this.frictionTestValues.put("TD_Startime", "");
			this.frictionTestValues.put("TD_EndTime",  "");
			this.frictionTestValues.put("TD_StatisticType", "");

			StringBuilder ftBuilder = new StringBuilder();
			for (Map.Entry<String, String> channel : this.frictionTestValues.entrySet()) {
				ftBuilder.append(channel.getKey()+",");
			}

			// File name is the asset id plus an underscore when the id is non-empty, then the
			// fixed suffix, placed in the job root directory.
			String ftStandCountFileName = this.jobConfiguration.getJobInfo().getAssetId();
			if(!ftStandCountFileName.isEmpty()) {
				ftStandCountFileName =ftStandCountFileName +"_";
			}
			ftStandCountFileName =ftStandCountFileName+"friction_test_stand_count.csv";
			this.ftSrcFile = new File(this.jobConfiguration.getRootDir() + File.separator + ftStandCountFileName);
			this.ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.ftSrcFile, true)));
			// The stream is opened in append mode so earlier rows are kept; the header goes in
			// only when the file is still empty.
			if (this.ftSrcFile.length() <= 0) 
				this.ftBrw.write(ftBuilder.toString() + "\n");
			this.ftBrw.flush();
			super.init(context);
		} catch (Exception e) {
			_log.error("TLACalculationP -init() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Message: Facing issues in initilize BasicEventP "
					+ " -Error: " + e.getMessage());
			// Rethrown so a failed setup fails the processor's init.
			throw e;
		} finally {
			// The writer is closed here and again after each emit, so every write reopens the
			// file.
			if (this.ftBrw != null)
				try {
					this.ftBrw.close();
				} catch (Exception e) {
					_log.error("TLACalculationP -init() -JobName: " + this.jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer "
							+ " -Error: " + e.getMessage());
				}
		}
	}

	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// Queued results go out first; returning false leaves the item in the inbox, and Jet
		// offers it again once the outbox has room.
		if (!flushPendingEmits()) {
			return false;
		}
		try {
			// Each item must be a JetEvent holding a window result that maps channel names to
			// aggregated channels; any other shape throws and is logged below.
			WindowResult<HashMap<String, Set<AggregatedChannel>>> dataTuplePayload = (WindowResult<HashMap<String, Set<AggregatedChannel>>>) ((JetEvent< ?>) item).payload();			
			HashMap<String, Set<AggregatedChannel>> map = (HashMap<String, Set<AggregatedChannel>>) dataTuplePayload.result();

			Iterator<Map.Entry<String, Set<AggregatedChannel>>> iter = map.entrySet().iterator();
			long payloadTimeStamp = 0;
			List<Payload> payloadList = null;	
			Map<String, String> outputResult = new HashMap<>();

			while (iter.hasNext()) {
				Map.Entry<String, Set<AggregatedChannel>> exteryResult = iter.next();
				Set<AggregatedChannel> aggChannelList = exteryResult.getValue();
				// Only the first aggregated channel of each set is read, and payloadTimeStamp ends
				// up as the window of the last map entry iterated.
				AggregatedChannel aggChannel = aggChannelList.iterator().next();
				payloadTimeStamp = aggChannel.getWindow();
				payloadList = aggChannel.getPayloads();

				List<DataPayload> rawPayloadInfo =  new Vector<>();
				for(Payload payload:  payloadList) {
					// Keeps only readings stamped at the window time; if several match, the last
					// one's value wins in outputResult under the channel name plus _raw.
					if(payloadTimeStamp != payload.getTimestamp())
						continue;								
					rawPayloadInfo.add(new DataPayload(payload.getTimestamp(), payload.getChannelId(), payload.getValueString(), "", "", 0.1, true,  false));
					outputResult.put(aggChannel.getChannel()+"_raw", payload.getValueString());
				}	
			}	

			OperationalEvents events =	null;
			// State is read from the per-asset map named asset id plus BC_WELL_OE; without it or a
			// previous state, nothing is done for this item.
			IMap<String, OperationalEvents> currentOperationEvent = Main.JET_CONTAINER.getMap(jobConfiguration.getJobInfo().getAssetId()+ "BC_WELL_OE");

			if(currentOperationEvent.get("BC_Current_WELL_OE") != null ){
				events =	(OperationalEvents) currentOperationEvent.get("BC_Current_WELL_OE");					
			}else {
				events = prevEvents;
			}

			if(events != null) {
				Double TD_HKLD = 0.00;
				Double TD_Torque = 0.00;
				Double TD_rpm = 0.00;
				String FTEvents = "";

				// Maps the state to a measurement type; unlisted states leave it empty, which
				// closes any open segment and buffers nothing.
				if(events.getState() ==  OperationalEvents.BC_Stationary.getState() || events.getState() ==OperationalEvents.BC_Circulate.getState()) {
					FTEvents = "Stationary" ;

				}else if(events.getState() == OperationalEvents.BC_Rotating.getState() 
						|| events.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {
					FTEvents = "Rotating" ;

				}else if(events.getState() == OperationalEvents.BC_RotatingOut.getState()
						|| events.getState() == OperationalEvents.BC_BackReaming.getState()) {
					FTEvents = "PU_Rotating" ;

				}else if(events.getState() == OperationalEvents.BC_RotatingIn.getState()
						|| events.getState() == OperationalEvents.BC_Reaming.getState()) {
					FTEvents = "SO_Rotating" ;

				}else if(events.getState() == OperationalEvents.BC_PumpIn.getState()
						|| events.getState() == OperationalEvents.BC_TripIn.getState()) {
					FTEvents = "SO" ;

				}else if(events.getState() ==OperationalEvents.BC_PumpOut.getState() 
						|| events.getState() == OperationalEvents.BC_TripOut.getState()) {
					FTEvents = "PU" ;
				}				

				BCRawData bcRawData = new BCRawData(payloadTimeStamp);

				// Channels are parsed only when a type is set; a non-numeric value throws
				// NumberFormatException, caught below, and the item is dropped.
				if(!FTEvents.isEmpty()) {       				
					if(_log.isDebugEnabled()) {
						_log.debug("FTEvents:: "+FTEvents);
					}
					if(outputResult.containsKey("hookLoad_raw") && !outputResult.get("hookLoad_raw").isEmpty()) {
						bcRawData.setHookload(Double.valueOf(outputResult.get("hookLoad_raw")));
					}
					if(outputResult.containsKey("rotaryTorque_raw") && !outputResult.get("rotaryTorque_raw").isEmpty()) {
						bcRawData.setTorque(Double.valueOf(outputResult.get("rotaryTorque_raw")));
					}
					if(outputResult.containsKey("rotaryRPM_raw") && !outputResult.get("rotaryRPM_raw").isEmpty()) {
						bcRawData.setRpm(Double.valueOf(outputResult.get("rotaryRPM_raw")));
					}
					if(outputResult.containsKey("bitDepth_raw") && !outputResult.get("bitDepth_raw").isEmpty()) {
						bcRawData.setBitdepth(Double.valueOf(outputResult.get("bitDepth_raw")));
					}
					if(outputResult.containsKey("totalFlowIn_raw") && !outputResult.get("totalFlowIn_raw").isEmpty()) {
						bcRawData.setFlowIn(Double.valueOf(outputResult.get("totalFlowIn_raw")));
					}
				}
				if(FTEvents.equalsIgnoreCase("Rotating") 
						|| FTEvents.equalsIgnoreCase("PU_Rotating")
						|| FTEvents.equalsIgnoreCase("SO_Rotating")) {
					hookloadRotatingValues = hookloadRotatingValues + bcRawData.getHookload();
					hookloadRotatingCount = hookloadRotatingCount+1;
				}
				// Bit depth and flow are read for every state; this bit depth is what the
				// segment-close filter compares buffered samples against.
				Double currentRawBitDepth = 0.00;
				if(outputResult.containsKey("bitDepth_raw") && !outputResult.get("bitDepth_raw").isEmpty()) {
					currentRawBitDepth =  Double.valueOf(outputResult.get("bitDepth_raw"));
				}
				Double flowIn = 0.00;
				if(outputResult.containsKey("totalFlowIn_raw") && !outputResult.get("totalFlowIn_raw").isEmpty()) {
					flowIn = Double.valueOf(outputResult.get("totalFlowIn_raw"));
				}

				if(!isMudWeight && FTEvents.isEmpty() 
						&& (events.getState() == OperationalEvents.BC_Inslips.getState() 
						|| events.getState() == OperationalEvents.BC_Circulate.getState())) {
					if(flowIn > 40 && isTripInStand) {
					}
				}else if(mudWeight >0 && (events.getState() == OperationalEvents.BC_SlideDrilling.getState() 
						|| events.getState() == OperationalEvents.BC_RotaryDrilling.getState()
						|| events.getState() == OperationalEvents.BC_PumpOut.getState())) {
					// Reached only when the first condition fails; a positive offset is cleared in
					// slide drilling, rotary drilling or pump-out.
					isMudWeight = false;		
					mudWeight = 0;
				}
				// A change of type, including to no type, closes the segment; the sample causing
				// it is buffered afterwards into the new segment, not summarised here.
				if(!prevFTEvents.equals(FTEvents) && !prevFTEvents.isEmpty()) {
					if(_log.isDebugEnabled()) {
						_log.debug("FTEvents Emition Started:: "+prevFTEvents);
					}
					double hookloadValues = 0;
					double bitDepthValues = 0;
					double avgDepth = 0;
					long totalHookloadCount = 0;
					long totalSDHookloadCount = 0;
					
					Double maxHooklaod  = 0.00;
					double maxBitdepth = 0;
					List<BCRawData> actualHooklaod = new ArrayList<>();
					List<BCRawData> bcrawDatafilterFirst = new ArrayList<>();	
					List<BCRawData> bcrawDatafilterBOTForPickUP = new ArrayList<>();		
					// For PU and SO, samples are skipped until the hookload first drops below the
					// previous one; other types count samples from the start.
					boolean isHookloadincreased = true;
					if(prevFTEvents.equalsIgnoreCase("PU")
							|| prevFTEvents.equalsIgnoreCase("SO") ) {
						isHookloadincreased = false;
					}

					double prevHookload = 0;
					double prevbitdepth = 0;
					for(BCRawData bcData : bcRawDatas) {      						
						double rawDepth = bcData.getBitdepth();
						double rawHookload = bcData.getHookload();
						
						if(!isHookloadincreased && prevHookload != 0 && rawHookload < prevHookload 
								&& ( prevFTEvents.equalsIgnoreCase("PU")
										|| prevFTEvents.equalsIgnoreCase("SO") )) {
							isHookloadincreased = true;
						}
						// Counting stops, for SO, at a buffered depth greater than or equal to the
						// current depth, or, for PU, less than or equal to it; this runs after the
						// drop check, so it wins within one sample.
						if((prevFTEvents.equalsIgnoreCase("SO") &&   currentRawBitDepth <= rawDepth)
								|| (prevFTEvents.equalsIgnoreCase("PU") &&  currentRawBitDepth >= rawDepth)) {
							isHookloadincreased = false;
						}

						if(_log.isDebugEnabled()) {
							_log.debug("FTEvents Emition Started Check hookload jumps :: "+bcData);
						}
						// drop the last accepted sample when the hookload jumps while the depth changes
						if((prevFTEvents.equalsIgnoreCase("SO") || prevFTEvents.equalsIgnoreCase("PU"))
								&& prevHookload!=0 && Math.abs(rawHookload - prevHookload) > 30 && bcrawDatafilterFirst.size()>0 ) {

							// Example: a previous 200 at depth 1000 then 240 at depth 1001 removes
							// the last accepted sample; the same jump at an unchanged depth
							// removes nothing.
							if( prevbitdepth != rawDepth) {
								bcrawDatafilterFirst.remove(bcrawDatafilterFirst.size()-1);
							}
						}
						if(_log.isDebugEnabled()) {
							_log.debug("FTEvents Emition Started Check hookload jumps End :: "+bcrawDatafilterFirst);
						}
						if(isHookloadincreased ) {  
							// Only positive hookloads count toward the mean and MAX; with strict
							// comparison, the MAX depth is that of the first sample reaching the
							// peak.
							if(rawHookload > 0) {
								hookloadValues = hookloadValues+rawHookload;
								totalHookloadCount = totalHookloadCount+1;
								bcrawDatafilterFirst.add(bcData);
								if(maxHooklaod < rawHookload) {
									maxHooklaod = rawHookload;
									maxBitdepth = rawDepth;
								}
							}                         			
						}                     	
						prevbitdepth = rawDepth;
						prevHookload = rawHookload;
					}

					// With no counted samples this is 0/0, NaN, and the empty list makes the
					// filtered mean NaN too, so no AVG or MAX is emitted.
					TD_HKLD = hookloadValues/totalHookloadCount;                       
					double standardDeviation = 0;
					_log.debug("FTEvents standard deviation:: "+TD_HKLD);

					standardDeviation = calculateSD(TD_HKLD, bcrawDatafilterFirst);
					// Keeps samples within 1.5 standard deviations. Example: 100, 100, 100, 140
					// give mean 110 and deviation sqrt(1200/4) = 17.32, a band of 84.0 to 136.0,
					// so 140 is dropped and the filtered mean is 100.
					double minSDHookload =  TD_HKLD - (1.5*standardDeviation);
					double maxSDHooklaod =  TD_HKLD + (1.5*standardDeviation);
					double hookloadSDValues = 0;
					if(bcrawDatafilterFirst.size() >0) {

						for(BCRawData bcData : bcrawDatafilterFirst) {      					
							double rawDepth = bcData.getBitdepth();
							double rawHookload = bcData.getHookload();
							if(rawHookload < minSDHookload || rawHookload > maxSDHooklaod) {
								continue;
							}
							hookloadSDValues = hookloadSDValues+rawHookload;
							bitDepthValues = bitDepthValues+rawDepth;
							totalSDHookloadCount = totalSDHookloadCount+1;
							actualHooklaod.add(bcData);
						}
					}

					if(actualHooklaod.size()>0) {

						Collections.sort(actualHooklaod);
					}		
					
					TD_HKLD = hookloadSDValues/totalSDHookloadCount; 
					avgDepth = bitDepthValues/totalSDHookloadCount;    	
					// Torque and RPM averages are unfiltered, taken over every buffered sample of
					// the segment.
					TD_Torque = TorqueValues/dataCount;
					TD_rpm = RPMValues/dataCount;	

					_log.debug("FTEvents Emit:: "+prevFTEvents);

					// Mud weight grows by any rise over the previous AVG. Example: previous 150,
					// now 160, offset 0 becomes 10 and the AVG result carries 150.
					if(!(TD_HKLD.isNaN()) && TD_HKLD!=0) {
						if(isMudWeight && lastHookload < TD_HKLD) {
							mudWeight = mudWeight + (TD_HKLD - lastHookload);
							isMudWeight = false;														
						}

						emitTorqueAndDrag(payloadTimeStamp, (TD_HKLD - mudWeight) , TD_Torque, TD_rpm,							
								bcRawDatas.get(0).getTimestamp(), bcRawDatas.get(bcRawDatas.size()-1).getTimestamp(),
								standCount, avgDepth , prevFTEvents, isInsideCase, "AVG");

						lastHookload = TD_HKLD;						 
					}
					// MAX goes out only alongside a valid AVG, using the first-pass peak and its
					// depth.
					if(!(maxHooklaod.isNaN()) && maxHooklaod!=0  && !(TD_HKLD.isNaN()) && TD_HKLD!=0) {

						emitTorqueAndDrag(payloadTimeStamp, (maxHooklaod - mudWeight) , TD_Torque, TD_rpm,							
								bcRawDatas.get(0).getTimestamp(), bcRawDatas.get(bcRawDatas.size()-1).getTimestamp(),
								standCount, maxBitdepth , prevFTEvents, isInsideCase, "MAX");
					}
					_log.debug("FTEvents Emit success:: "+prevFTEvents);
					// Resets all segment-scoped state, including ACT peak tracking, so the next
					// sample starts a fresh segment.
					hookloadValues = 0;
					totalHookloadCount = 0;
					bitDepthValues = 0;   
					bcRawDatas.clear();
					dataCount = 0;
					TorqueValues = 0;
					RPMValues = 0;  
					prevFTEvents ="";
					this.maxHooklaod  = 0.00;
					isHookloadProcessed = false;
					prevACTHookload = 0;
					prevACTbitdepth = 0;
				}

				// Starts or extends the segment under the current type.
				if(!FTEvents.isEmpty()) {
					bcRawDatas.add(bcRawData);
					dataCount = dataCount+1;
					TorqueValues = TorqueValues+ bcRawData.getTorque();
					RPMValues = RPMValues + bcRawData.getRpm(); 
					prevFTEvents = FTEvents;
				}

				if(!FTEvents.isEmpty()) {
					_log.debug("FTEvents Emition Started:: "+prevFTEvents);
					double rawDepth = bcRawData.getBitdepth();
					double rawHookload = bcRawData.getHookload();

					// track the peak while the hookload rises; once it falls, emit samples within 50 below the peak
					if(!isHookloadProcessed && prevACTHookload < rawHookload) {
						maxHooklaod = rawHookload;
					}else {
						isHookloadProcessed = true;
					}

					// Example: after a rise to 200, a later 180 is emitted but 140 is not, being
					// below 150; a sample equal to or above the peak is not emitted.
					if(isHookloadProcessed && rawHookload > (maxHooklaod -50) && maxHooklaod > rawHookload) {

						emitTorqueAndDrag(payloadTimeStamp, rawHookload , bcRawData.getTorque(), bcRawData.getRpm(),							
								bcRawData.getTimestamp(), bcRawData.getTimestamp(),
								standCount, rawDepth , FTEvents, isInsideCase, "ACT");
					}	                            	
					prevACTHookload = rawHookload;      	
				}
				// Kept as the fallback for items that arrive while the shared map has no entry.
				prevEvents = events;
			}
		}catch(Exception e) {
			// Any failure is logged, with the stack trace only at debug level, and the item is
			// still consumed by returning true.
			if(_log.isDebugEnabled()) {
				_log.error("TLACalculationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload."
						+" -Error:" + e.getMessage(),e);
			}else {
				_log.error("TLACalculationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to process data payload."
						+" -Error:" + e.getMessage());
			}			
		}       		        
		// The result is ignored: events that don't fit stay queued and go out at the start of a
		// later call.
		flushPendingEmits();
		return true;
	}

	/**
	 * Population standard deviation around the given mean over samples with positive hookload; 0
	 * for an empty list, NaN as 0/0 for a non-empty list with none positive.
	 */
	public double calculateSD(double tD_HKLD, List<BCRawData> bcRawDatas) {
		double standardDeviation = 0;
		double SDValues = 0;
		long dataCount = 0;
		if(bcRawDatas.size() > 0) {
			for(BCRawData bcRawData: bcRawDatas) {
				double rawHookload = bcRawData.getHookload();
				if(rawHookload > 0) {
					double differance = Math.abs(tD_HKLD - rawHookload);
					SDValues = SDValues+differance*differance;
					dataCount = dataCount+1;
				}
			}
			standardDeviation = Math.sqrt(SDValues/dataCount);
		}
		return standardDeviation;
	}

	/**
	 * Queues one result of ten named channels and appends the same values as a CSV row; errors are
	 * logged, not rethrown, so a failure opening the file loses the result.
	 */
	private void emitTorqueAndDrag(long timestamp, double tD_HKLD, double tD_Torque, double tD_rpm, long tD_Startime,
			long tD_Endtime, int stand, double currentBitDepth, String prevFTEvents, boolean isInsideCase, String TD_StatisticType) {
		try {
			this.ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.ftSrcFile, true)));
			Map<String, DataPayload> statePayloads = new HashMap<>();
			statePayloads.put("TD_MeasurementType", new DataPayload(timestamp, "TD_MeasurementType",
					String.valueOf(prevFTEvents), "A", "UNITLESS", (double) 1, true, true));
			// Stand number is read from the field, while the CSV row uses the stand parameter.
			statePayloads.put("TD_StandNo", new DataPayload(timestamp, "TD_StandNo", String.valueOf(this.standCount), "A",
					"UNITLESS", (double) 1, true, true));
			statePayloads.put("TD_HKLD", new DataPayload(timestamp, "TD_HKLD", String.valueOf(tD_HKLD), "A", "UNITLESS",
					(double) 1, true, true));
			statePayloads.put("TD_Torque", new DataPayload(timestamp, "TD_Torque", String.valueOf(tD_Torque), "A", "UNITLESS",
					(double) 1, true, true));
			statePayloads.put("TD_rpm", new DataPayload(timestamp, "TD_rpm", String.valueOf(tD_rpm), "A", "UNITLESS",
					(double) 1, true, true));
			statePayloads.put("TD_Startime", new DataPayload(timestamp, "TD_Startime", String.valueOf(tD_Startime), "A",
					"UNITLESS", (double)1, true, true));
			statePayloads.put("TD_EndTime", new DataPayload(timestamp, "TD_EndTime", String.valueOf(tD_Endtime), "A",
					"UNITLESS", (double) 1, true, true));
			statePayloads.put("TD_Depth", new DataPayload(timestamp, "TD_Depth", String.valueOf(currentBitDepth), "A",
					"UNITLESS", (double) 1, true, true));
			statePayloads.put("TD_isInsideCase", new DataPayload(timestamp, "TD_isInsideCase", String.valueOf(isInsideCase), "A",
					"UNITLESS", (double) 1, true, true));	 
			statePayloads.put("TD_StatisticType", new DataPayload(timestamp, "TD_StatisticType", TD_StatisticType, "A",
					"UNITLESS", (double) 1, true, true));					
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(timestamp,
					CONSTANT_KEY, statePayloads);

			// The event is queued and sent as the outbox takes it; the CSV row below is written
			// at once.
			pendingEmits.add(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
			if (this.ftBrw != null) {
				// Column order matches init's sorted header: depth, end time, hookload, type,
				// stand, start time, statistic type, torque, inside-case flag, rpm, with times
				// formatted in UTC.
				StringBuilder builder = new StringBuilder();
				builder.append(currentBitDepth + ",");
				builder.append(DateFormatUtils.formatUTC(tD_Endtime, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(tD_HKLD + ",");
				builder.append(prevFTEvents + ",");
				builder.append(stand + ",");
				builder.append(DateFormatUtils.formatUTC(tD_Startime, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(TD_StatisticType + ",");
				builder.append(tD_Torque + ",");
				builder.append(isInsideCase + ",");
				builder.append(tD_rpm + ",");
				this.ftBrw.write(builder.toString() + "\n");
				this.ftBrw.flush();
			}
		} catch (Exception e) {
			if(_log.isDebugEnabled()) {
				_log.error("TLACalculationP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to Insert FTEvent."
						+" -Error:" + e.getMessage(),e);
			}else {
				_log.error("TLACalculationP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to Insert FTEvent."
						+" -Error:" + e.getMessage());
			}
			
		} finally {
			// Closed after each row so nothing stays buffered between calls.
			if (this.ftBrw != null)
				try {
					this.ftBrw.close();
				} catch (Exception e) {
					_log.error("TLACalculationP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer "
							+ " -Error: " + e.getMessage());
				}
		}
	}

	/**
	 * Removes an event only after the outbox accepts it; returns false at the first refusal,
	 * leaving it and later events queued.
	 */
	private boolean flushPendingEmits() {
		while (!pendingEmits.isEmpty()) {
			if (!tryEmit(pendingEmits.peek())) {
				return false;
			}
			pendingEmits.poll();
		}
		return true;
	}

	@Override
	public boolean tryProcess() {
		return flushPendingEmits();
	}

	@Override
	public boolean complete() {
		return flushPendingEmits();
	}

	@Override
	public void close() throws IOException {
		if (_log.isInfoEnabled())
			if (this.ftBrw != null)
				this.ftBrw.close();
	}
}
