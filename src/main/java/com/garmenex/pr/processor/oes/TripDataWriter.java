/*
 * Records tripping events three ways: as rows in a per-asset CSV file, as records in the
 * Event_Data table through a Cassandra session, and as a timestamped payload map returned to the
 * caller. The constructor takes the rig id and the session. init must run before write, because it
 * fixes the columns and file path and writes the header for a new or empty file. Each write
 * appends one row, reopening and closing the file, and then inserts one record. previousMOE keeps
 * the last written event, so a following event with the same time becomes a correction of it.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.MajorOperationalEventState;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.TrippingEvents;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.time.DateFormatUtils;

class TripDataWriter  implements  Closeable{
	/**
	 * TreeMap order fixes the columns as BC_TrippingEvent, BC_TrippingEventCorrection,
	 * BC_TrippingEventTimestamp, bitDepth: a shared prefix sorts shortest first, 'C' precedes 'T',
	 * and uppercase precedes lowercase.
	 */
	private TreeMap<String, String>  trippingOutputValues  =  new TreeMap<String, String>();
	private  BufferedWriter  trippingBrw=null;
	private  File  srcFile  =  null;
	private final String CONSTANT_KEY="ALL";
	/**
	 * Last event written; set at the end of each write pass, even when the file or database write
	 * failed.
	 */
	MajorOperationalEventState previousMOE = null;
	public String rigID=null;
	private Session con = null; 
	/**
	 * Column list only; write appends the VALUES clause for each event.
	 */
	private String SQl_FOR_INSERT_TRIP = "INSERT INTO Event_Data (rig_name, event_type, yhtime, value)";
	private static final Logger _log = Logger.getLogger(TripDataWriter.class);


	protected TripDataWriter(final JobConfiguration jobConfiguration){
		rigID = jobConfiguration.getJobInfo().getRigId();
		con=CassandraDBManager.getConnection();
	}
	


	protected void init(final JobConfiguration jobConfiguration){
		trippingOutputValues.put("BC_TrippingEventCorrection", "");
		trippingOutputValues.put("bitDepth", "");
		trippingOutputValues.put("BC_TrippingEvent", "");
		trippingOutputValues.put("BC_TrippingEventTimestamp", "");		

		StringBuilder  trippingBuilder  =  new StringBuilder();

		String  trippingDataFileName  =  jobConfiguration.getJobInfo().getAssetId();

		if (!trippingDataFileName.isEmpty())
			trippingDataFileName += "_";

		// Asset "W1" gives "W1_tripping_data.csv"; an empty id gives "tripping_data.csv".
		trippingDataFileName +=  "tripping_data.csv";	

		srcFile  =  new  File(jobConfiguration.getRootDir()  +  File.separator  +  trippingDataFileName);

		try {

			trippingBrw = new BufferedWriter(new FileWriter(srcFile, true));

			if (srcFile.length()  <=  0)
			{
				for  (Map.Entry<String, String> channel : trippingOutputValues.entrySet()) {

					trippingBuilder.append(channel.getKey()  +  ",");
				}

				trippingBrw.write(trippingBuilder.toString()  +  "\n");
			}

			trippingBrw.flush();
		}catch (IOException e) {

			if(_log.isDebugEnabled())
				_log.error("TripDataWriter -init() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Error:"+e.getMessage(), e);
			else
				_log.error("TripDataWriter -init() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Error:"+e.getMessage());

		}finally {
			if(trippingBrw != null){
				try {
					trippingBrw.close();
				} catch (Exception e) {
					_log.error("TripDataWriter -init() -Message: Unable to close buffer "
							+ " -Error: "+e.getMessage());
				}
			}
		}

	}

	protected TimestampedEntry<String, Map<String, DataPayload>> write(@NotNull MajorOperationalEventState  currentMOE,  TrippingEvents  correctState){

		// same event time as the last one: rewrite the previous event with the current state as its correction
		if(correctState==null && previousMOE!=null && previousMOE.getEventTime()==currentMOE.getEventTime()) {
			// The recursive call passes a non-null correction, so it goes straight to the else
			// branch and recursion stops after one level. It writes the earlier event's state,
			// time and bit depth with the current state as correction. previousMOE stays the
			// earlier event, so a third event at the same time corrects it again.
			return write(previousMOE, currentMOE.getTripingEvent());
		}else {

			TrippingEvents tripEvent=currentMOE.getTripingEvent();



			long detectedTs=currentMOE.getEventTime();

			double bitDepth=currentMOE.getBitDepth();
			// Without a correction, the correction column and payload carry an empty string.
			String updateState=correctState==null?"":String.valueOf(correctState.getState());


			Map<String, DataPayload>  statePayloads  =  new HashMap<>();

			statePayloads.put("BC_TrippingEvent", new  DataPayload(detectedTs,  "BC_TrippingEvent",String.valueOf(tripEvent.getState()), "A", "UNITLESS", 1.0,
					true,true));
			statePayloads.put("BC_TrippingEventCorrection", new  DataPayload(detectedTs,  "BC_TrippingEventCorrection", updateState, "A", "UNITLESS", 1.0, true,true));
			// The returned payload keeps the raw epoch millis as text, while the CSV column gets
			// the formatted date.
			statePayloads.put("BC_TrippingEventTimestamp", new  DataPayload(detectedTs,  "BC_TrippingEventTimestamp", String.valueOf(detectedTs), "A", "UNITLESS", 1.0, true, true));
			statePayloads.put("bitDepth", new  DataPayload(detectedTs, "bitDepth", String.valueOf(bitDepth), "A", "UNITLESS", 1.0, true,true));

			try {

				for  (Map.Entry<String, String> data : trippingOutputValues.entrySet()) {	
					data.setValue("");
				}

				if (trippingOutputValues.containsKey("BC_TrippingEvent")) {	
					trippingOutputValues.put("BC_TrippingEvent", String.valueOf(tripEvent.getState()));
				}

				if (trippingOutputValues.containsKey("BC_TrippingEventCorrection")) {	
					trippingOutputValues.put("BC_TrippingEventCorrection", updateState);
				}

				if (trippingOutputValues.containsKey("bitDepth")) {	
					trippingOutputValues.put("bitDepth", String.valueOf(bitDepth));
				}

				if (trippingOutputValues.containsKey("BC_TrippingEventTimestamp")) {	
					trippingOutputValues.put("BC_TrippingEventTimestamp", DateFormatUtils.format(detectedTs, "yyyy-MM-dd HH:mm:ss.SSS"));
				}

				trippingBrw = new BufferedWriter(new FileWriter(srcFile, true));

				StringBuilder  builder  =  new StringBuilder();

				for  (Map.Entry<String,  String> data : trippingOutputValues.entrySet()) {

					if ("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue()!=null && !data.getValue().isEmpty())
						builder.append(DateFormatUtils.format(Long.valueOf(data.getValue()), "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					else
						builder.append(data.getValue()  +  ",");
				}


				trippingBrw.write(builder.toString()  +  "\n");
				trippingBrw.flush();

				StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_TRIP);			
				// Single quotes in the rig id are doubled so it stays one SQL string literal. The
				// stored value is the correction's state when one is given, otherwise the event's
				// own state.
				SQL.append(" VALUES('"+ String.valueOf(rigID).replace("'", "''") + "', 'BC_TrippingEvent', "+ detectedTs + "," + (correctState!=null ? correctState.getState() : (tripEvent.getState())) +")");
				// The file write and the insert share one try, so a failed file write also skips
				// the insert, while a failed insert leaves the CSV row already written; either way
				// the error is only logged and the entry is still returned.
				con.execute(SQL.toString());

			} catch (Exception e) {

				if(_log.isDebugEnabled())
					_log.error("TripDataWriter -write() -Message: Unable to write tripping events. -Error:"+e.getMessage(), e);
				else
					_log.error("TripDataWriter -write() -Message: Unable to write tripping events. -Error:"+e.getMessage());

			}finally {
				if(trippingBrw != null){
					try {
						trippingBrw.close();
					} catch (Exception e) {
						_log.error("TripDataWriter -init() -Message: Unable to close buffer "
								+ " -Error: "+e.getMessage());
					}
				}
			}
			previousMOE = currentMOE;
			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(currentMOE.getEventTime(), CONSTANT_KEY, statePayloads);

			return targetTimeEntry;

		}
	}


	@Override 
	public void close() throws IOException{

	}

}
