/*
 * Watches timestamped batches of payloads for a friction test and, when one completes, emits a
 * single map of twelve result payloads. tryProcess keeps only payloads whose names appear in
 * dataStreams, keys them by their mapped names such as holeDepth or rotaryTorque, and passes them
 * with the batch timestamp to performFrictionTest. That method runs a timed state machine in the
 * instance fields: a NOVOS trigger opens a window 10 seconds ahead, then pick-up, slack-off,
 * rotation and end values are captured at fixed offsets, and emitFrictionTestEvents publishes
 * them. A result the outbox refuses is held and sent before the next item is read. With debug
 * logging on at init, each result is also written as a CSV row.
 */
package com.garmenex.pr.processor;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.CommonUtils;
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
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class FrictionTestDetectorP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	
	private int minPickUp, minSlackOff;
	private long tempPickUpStart, tempSlackOffStart;
	private int frictionTestActive;
	private long pickUpEnd, slackOffEnd, rotationEnd;
	/**
	 * Maps incoming payload names to the keys that performFrictionTest looks up; tryProcess drops
	 * any payload whose name is not in this map.
	 */
	private Map<String, String> dataStreams;
	
	private long frictionTestStart;
	private long frictionTestEnd;
	private double measuredDepth;
	
	/**
	 * Start times of the three phases, in the batch timestamp's units; 0 means the phase has not
	 * been reached, and each phase is only checked once the phase before it has a start.
	 */
	private long pickUpStart;
	private long slackOffStart;
	private long rotationStart;
	
	private double rotationTorque;
	private double rotationWeight;
	private double slackOffTorque;
	private double slackOffWeight;
	private double pickUpTorque;
	private double pickUpWeight;
	/**
	 * 0 means no test is awaited; otherwise it holds the trigger batch time plus 10000, the moment
	 * from which every phase offset is measured.
	 */
	private long expectingFrictionTest = 0;
	
	/**
	 * Stays null unless debug logging was on when init ran.
	 */
	private BufferedWriter frictionTestBrw = null;
	
	/**
	 * Holds at most one result that tryEmit refused; it is transient, so it is not carried along
	 * when the processor is serialized.
	 */
	private transient Object pendingEntry = null;
	
	/**
	 * A TreeMap keeps the keys sorted, so the header written in init and each row written later
	 * list the columns in the same order.
	 */
	private TreeMap<String, String> frictionOutputValues = new TreeMap<>();
	
	private static final Logger _log = Logger.getLogger(FrictionTestDetectorP.class);
	
	public FrictionTestDetectorP(Map<String, Object> inputDataStreamsConfig) {
		// The name-to-key map is built once here from the supplied configuration and never changes
		// afterwards.
		dataStreams = CommonUtils.parseDataStreams(inputDataStreamsConfig);
	}
	
	@Override
	protected void init(Processor.Context context) throws Exception {
		if(_log.isDebugEnabled()) {
			// All 13 column keys are registered here, including BC_FrictionTestEnd, which appears
			// only in the CSV; emitFrictionTestEvents fills only keys already present, so a key
			// left out here never shows up in a row.
			frictionOutputValues.put("BC_MD", "");
			frictionOutputValues.put("BC_FrictionTestActivity","");
			frictionOutputValues.put("BC_FrictionTestStart", "");
			frictionOutputValues.put("BC_FrictionTestEnd","");
			frictionOutputValues.put("BC_PickUpTorque", "");
			frictionOutputValues.put("BC_PickUpWeight","");
			frictionOutputValues.put("BC_SlackOffTorque","");
			frictionOutputValues.put("BC_SlackOffWeight","");
			frictionOutputValues.put("BC_RotationTorque","");
			frictionOutputValues.put("BC_RotationWeight","");
			frictionOutputValues.put("BC_PickUpStart","");
         	frictionOutputValues.put("BC_SlackOffStart","");
         	frictionOutputValues.put("BC_RotationStart","");
			
			StringBuilder frictionTestBuilder = new StringBuilder();
			for (Map.Entry<String, String> channel : frictionOutputValues.entrySet()) {
				frictionTestBuilder.append(channel.getKey()+",");
			}
			// The path is relative to the working directory, and FileOutputStream without append
			// replaces any earlier file of that name.
			File frictionTestFile = new File("frictionaltest_data.csv");
			frictionTestBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(frictionTestFile)));
			frictionTestBrw.write(frictionTestBuilder.toString() + "\n");
			frictionTestBrw.flush();
		}
		super.init(context);
	}
	
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		// A held result must go out first; returning false makes Jet offer this same item again
		// later, so no new input is read while the outbox is still full.
		if(!emitPending()) {
			return false;
		}
		try {
			// The unchecked cast expects a TimestampedEntry whose value is the batch of payloads;
			// anything else throws and is only logged below.
			TimestampedEntry<Long, List<DataPayload>> payloads = (TimestampedEntry<Long, List<DataPayload>>) item;
			if(_log.isDebugEnabled()) {
				_log.debug("FrictionTestDetectorP::::Input Data-->"+payloads);
			}
			Map<String, DataPayload> sourcePayloads = new HashMap<>();
			for(DataPayload dtPayload : payloads.getValue()) {
				if(dataStreams.containsKey(dtPayload.getNm())) {
					String inputDataStream = dataStreams.get(dtPayload.getNm());
					// If two payloads map to the same key, the later one in the list replaces the
					// earlier.
					sourcePayloads.put(inputDataStream, dtPayload);
				}
			}
			// The state machine advances only on batches that carry at least one configured
			// stream.
			if(!sourcePayloads.isEmpty()) {
				performFrictionTest(sourcePayloads, payloads.getTimestamp());
			}
		} catch(Exception e) {
			if(_log.isDebugEnabled()) {
				_log.error("FrictionTestDetectorP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage(), e);
			} else {
				_log.error("FrictionTestDetectorP -tryProcess() -Message: Unable to process data payload. -Error:"+e.getMessage());
			}
		}
		// Once processing starts this returns true, so an item that throws is logged and consumed, not retried.
		return true;
	}
	
	@Override
	public boolean complete() {
		// At end of input only a held result is flushed; a test still in progress is neither
		// emitted nor reported.
		return emitPending();
	}
	
	private boolean emitPending() {
		// If the held entry is refused again it stays held and false is returned, so no new result
		// can overwrite it.
		if(pendingEntry != null && !tryEmit(pendingEntry)) {
			return false;
		}
		pendingEntry = null;
		return true;
	}
	
	public void performFrictionTest(Map<String, DataPayload> sourcePayloads, long yhTime) {
		
		double holeDepth = 0.0;
		double bitDepth = 0.0;
		// Missing NOVOS values default to -1, which never matches the trigger pair of activity 2
		// and status 3.
		double novosStatus = -1;
		double novosActivity = -1;
		
		//1) Before detecting potential friction test need to check holeDepth and bitDepth availability
		if(sourcePayloads.containsKey("holeDepth")) {
			holeDepth = sourcePayloads.get("holeDepth").getValue();
		}
		if(sourcePayloads.containsKey("bitDepth")) {
			bitDepth = sourcePayloads.get("bitDepth").getValue();
		}
		if(sourcePayloads.containsKey("NOVOS_Status")) {
			novosStatus = sourcePayloads.get("NOVOS_Status").getValue();
		}
		if(sourcePayloads.containsKey("NOVOS_Activity")) {
			novosActivity = sourcePayloads.get("NOVOS_Activity").getValue();
		}
		//2) Once Friction Test trigger from Novos, expect its processing to start up to 10 seconds later
		if(novosActivity == 2.0 && novosStatus ==3.0){
			// Every batch carrying the trigger pushes the window forward again, so while the
			// trigger repeats timeDiff stays at -10000 and no phase starts; the test clock begins
			// 10 seconds after the last trigger batch.
			expectingFrictionTest = yhTime+10*1000;
		}
		//3) holeDepth, bitDepth, and time are all needed to start testing in the time window triggered from Novos
		if(expectingFrictionTest>0 && bitDepth!=BCConstants._LAS && holeDepth!=BCConstants._LAS) {
			double rotaryTorque = 0.0;
			double bitWeight = 0.0;
			if(sourcePayloads.containsKey("rotaryTorque")) {
				rotaryTorque = sourcePayloads.get("rotaryTorque").getValue();
			}
			if(sourcePayloads.containsKey("bitWeight")) {
				bitWeight = sourcePayloads.get("bitWeight").getValue();
			}
			long timeDiff = 0;
			if(expectingFrictionTest>0) {
				timeDiff = yhTime-expectingFrictionTest;
			}
			
			// If time difference is >0, then all needed to start friction testing
			if(timeDiff > 0) {
				
				//4) Start pickUp in pattern and log when pickup in pattern actually starts
				if(pickUpStart == 0) {
					System.out.println("pickUpStart>>>>>>>>>>"+yhTime);
					frictionTestStart = yhTime;
					pickUpStart = yhTime;
					// Example: bitDepth 10000 gives 3048.0, rotaryTorque 2.5 gives 3400.0 and
					// bitWeight 20 gives 89000.0; each phase uses the same factors.
					measuredDepth = (bitDepth*0.3048);
					pickUpTorque = (rotaryTorque*1360);
					pickUpWeight = (bitWeight*4450);
					
				} 
				//5) Start slack off in pattern and log when slack off starts
				if(pickUpStart != 0) {
					// Offsets are measured from the window start, not from the previous phase, so
					// one late batch can pass several checks in a single call; at timeDiff 155000
					// with nothing captured yet, all three phases take identical values and the
					// test ends and emits at once.
					long slackOffTimeDiff = timeDiff-1*60*1000;
					if(slackOffStart == 0 && slackOffTimeDiff>=0) {
						System.out.println("slackOffStart>>>>>>>>>>"+yhTime);
						slackOffStart = yhTime;
						slackOffTorque = (rotaryTorque*1360);
						slackOffWeight = (bitWeight*4450);
					}
				}
				//6) Start rotation in pattern and log when rotation in pattern starts
				if(slackOffStart != 0) {
					long rotationTimeDiff = timeDiff-2*60*1000;
					if(rotationStart == 0 && rotationTimeDiff>=0) {
						System.out.println("rotationStart>>>>>>>>>>"+yhTime);
						rotationStart = yhTime;
						rotationTorque = (rotaryTorque*1360);
						rotationWeight = (bitWeight*4450);
					}
				}
	
				//7) End friction test by logging pickUp, slackOff an rotation start+values and by logging the end of the friction test
				if(rotationStart != 0) {
					long frictionTimeDiff = timeDiff-150*1000;
					// The reset after emitting also sets expectingFrictionTest to 0, so later
					// batches skip the state machine until a new trigger arrives.
					if(frictionTestEnd == 0 &&  frictionTimeDiff>=0) {
						System.out.println("frictionTestEnd>>>>>>>>>>"+yhTime);
						frictionTestEnd = yhTime;
						
						//8) Publish friction test events
						emitFrictionTestEvents(measuredDepth, frictionTestStart, frictionTestEnd, pickUpStart, slackOffStart, rotationStart, pickUpTorque, pickUpWeight,  
								slackOffTorque, slackOffWeight, rotationTorque, rotationWeight);
						
						//9) once friction test is complete, need to clean up all variables
						measuredDepth = 0.0;
						frictionTestStart = 0;
						frictionTestEnd = 0;
						pickUpStart= 0;
						slackOffStart= 0;
						rotationStart= 0;
						pickUpTorque= 0.0;
						pickUpWeight= 0.0;
						slackOffTorque= 0.0;
						slackOffWeight= 0.0;
						rotationTorque= 0.0;
						rotationWeight= 0.0;
						expectingFrictionTest = 0;
					}
				}
				//10) if 3 minutes (60x3=180 seconds) elapsed since the expected start of the test
				if(timeDiff > 3*60*1000) {
					System.out.println("frictionTestCancel>>>>>>>>>>"+yhTime);
					//11) cancel the friction test and clean up all variables
					measuredDepth = 0.0;
					frictionTestStart = 0;
					frictionTestEnd = 0;
					pickUpStart= 0;
					slackOffStart= 0;
					rotationStart= 0;
					pickUpTorque= 0.0;
					pickUpWeight= 0.0;
					slackOffTorque= 0.0;
					slackOffWeight= 0.0;
					rotationTorque= 0.0;
					rotationWeight= 0.0;
					expectingFrictionTest = 0;
					
					//Note don't send any events in case failure or cancellation test
				}
			}
		}
	}
	
	public void emitFrictionTestEvents(double measuredDepth, long frictionTestStart, long frictionTestEnd, long pickUpStart, long slackOffStart, long rotationStart, 
			double pickUpTorque, double pickUpWeight, double slackOffTorque, double slackOffWeight, double rotationTorque, double rotationWeight) {
		// Example: a pick-up rotaryTorque of 0.0005 stores 0.68, and a bitDepth of 3 gives 0.9144;
		// either drops the result without emitting, while the caller still resets all state.
		if(pickUpTorque<1.0 || measuredDepth<1.0) {
			return;
		}
		// Status 6 marks a test where slack off or rotation torque is missing
		int activityStatus = 3;
		if(slackOffTorque<1.0 || rotationTorque<1.0) {
			activityStatus = 6;
		}
		
		//Publish Friction Test to Hazelcast
		Map<String, DataPayload> statePayloads = new ConcurrentHashMap<>();
		// Every payload is stamped with frictionTestEnd and carries its value as a string; the end
		// time itself is not among the twelve payloads and appears only as the entry's time and
		// key.
		statePayloads.put("BC_FrictionTestActivity", new DataPayload(frictionTestEnd, "BC_FrictionTestActivity", String.valueOf(activityStatus), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_MD", new DataPayload(frictionTestEnd, "BC_MD", String.valueOf(measuredDepth), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_FrictionTestStart", new DataPayload(frictionTestEnd, "BC_FrictionTestStart", String.valueOf(frictionTestStart), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_PickUpTorque", new DataPayload(frictionTestEnd, "BC_PickUpTorque", String.valueOf(pickUpTorque), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_PickUpWeight", new DataPayload(frictionTestEnd, "BC_PickUpWeight", String.valueOf(pickUpWeight), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_SlackOffTorque", new DataPayload(frictionTestEnd, "BC_SlackOffTorque", String.valueOf(slackOffTorque), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_SlackOffWeight", new DataPayload(frictionTestEnd, "BC_SlackOffWeight", String.valueOf(slackOffWeight), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_RotationTorque", new DataPayload(frictionTestEnd, "BC_RotationTorque", String.valueOf(rotationTorque), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_RotationWeight", new DataPayload(frictionTestEnd, "BC_RotationWeight", String.valueOf(rotationWeight), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_PickUpStart", new DataPayload(frictionTestEnd, "BC_PickUpStart", String.valueOf(pickUpStart), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_SlackOffStart", new DataPayload(frictionTestEnd, "BC_SlackOffStart", String.valueOf(slackOffStart), "A", "UNITLESS", 1.0, true, true));
		statePayloads.put("BC_RotationStart", new DataPayload(frictionTestEnd, "BC_RotationStart", String.valueOf(rotationStart), "A", "UNITLESS", 1.0, true, true));
		
		try {
			if(_log.isDebugEnabled()) {
				for (Map.Entry<String, String> data : frictionOutputValues.entrySet()) {
					// Values are blanked first so a key without a new value writes an empty column
					// rather than the previous row's value.
					data.setValue("");
				}
				if(frictionOutputValues.containsKey("BC_FrictionTestActivity")) {
					frictionOutputValues.put("BC_FrictionTestActivity", String.valueOf(activityStatus));
				}
				if(frictionOutputValues.containsKey("BC_MD")) {
					frictionOutputValues.put("BC_MD",  String.valueOf(measuredDepth));
				}
				if(frictionOutputValues.containsKey("BC_FrictionTestStart")) {
					// The CSV shows times as UTC text, while the emitted payloads carry them as
					// raw numbers.
					frictionOutputValues.put("BC_FrictionTestStart", DateFormatUtils.formatUTC(frictionTestStart, "yyyy-MM-dd HH:mm:ss"));
				}
				if(frictionOutputValues.containsKey("BC_FrictionTestEnd")) {
					frictionOutputValues.put("BC_FrictionTestEnd", DateFormatUtils.formatUTC(frictionTestEnd, "yyyy-MM-dd HH:mm:ss"));
				}
				if(frictionOutputValues.containsKey("BC_PickUpTorque")) {
					frictionOutputValues.put("BC_PickUpTorque", String.valueOf(pickUpTorque));
				}
				if(frictionOutputValues.containsKey("BC_PickUpWeight")) {
					frictionOutputValues.put("BC_PickUpWeight", String.valueOf(pickUpWeight));
				}
				if(frictionOutputValues.containsKey("BC_SlackOffTorque")) {
					frictionOutputValues.put("BC_SlackOffTorque", String.valueOf(slackOffTorque));
				}
				if(frictionOutputValues.containsKey("BC_SlackOffWeight")) {
					frictionOutputValues.put("BC_SlackOffWeight", String.valueOf(slackOffWeight));
				}
				if(frictionOutputValues.containsKey("BC_RotationTorque")) {
					frictionOutputValues.put("BC_RotationTorque", String.valueOf(rotationTorque));
				}
				if(frictionOutputValues.containsKey("BC_RotationWeight")) {
					frictionOutputValues.put("BC_RotationWeight", String.valueOf(rotationWeight));
				}
				if(frictionOutputValues.containsKey("BC_PickUpStart")) {
					frictionOutputValues.put("BC_PickUpStart", DateFormatUtils.formatUTC(pickUpStart, "yyyy-MM-dd HH:mm:ss"));
				}
				if(frictionOutputValues.containsKey("BC_SlackOffStart")) {
					frictionOutputValues.put("BC_SlackOffStart", DateFormatUtils.formatUTC(slackOffStart, "yyyy-MM-dd HH:mm:ss"));
				}
				if(frictionOutputValues.containsKey("BC_RotationStart")) {
					frictionOutputValues.put("BC_RotationStart", DateFormatUtils.formatUTC(rotationStart, "yyyy-MM-dd HH:mm:ss"));
				}
				StringBuilder builder = new StringBuilder();
				for(Map.Entry<String, String> data : frictionOutputValues.entrySet()) {
					if("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue()!=null&&!data.getValue().isEmpty()) {
						builder.append(DateFormatUtils.formatUTC(Long.valueOf(data.getValue()), "yyyy-MM-dd HH:mm:ss") +",");
					} else {
						builder.append(data.getValue() +",");
					}
				}
				// Any exception while building or writing the row is swallowed, so the result is
				// still emitted below.
				frictionTestBrw.write(builder.toString() + "\n");
				frictionTestBrw.flush();
			}
		} catch(Exception er) {
			
		}
		Object entry = new TimestampedEntry<>(frictionTestEnd, String.valueOf(frictionTestEnd), statePayloads);
		// A refused entry waits in pendingEntry; a single slot is enough because tryProcess reads
		// no new item until the held entry is gone.
		if(!tryEmit(entry)) {
			pendingEntry = entry;
		}
	}
	
	/**
	 * Closes resources used by the processor
	 *
	 * @throws IOException if one occurs when closing resources by this processor
	 */
	@Override
	public void close() throws IOException {
		// The writer exists only if debug logging was on at init, so it is closed only when it
		// was created.
		if(frictionTestBrw != null) {
			frictionTestBrw.close();
		}
	}
}
