/*
 * Records open-hole marker events two ways: as a CSV row in a per-asset file, and as a timestamped
 * map of payloads returned to the caller. init must run before write, because it fixes the column
 * set in the shared sorted map, builds the file path from the job's asset id and root directory,
 * and writes the header when the file is new or empty. Each write call reopens that file in append
 * mode, refills the shared map, appends one row and closes the file again, so no file handle is
 * held between calls.
 */
package com.garmenex.pr.processor.oes;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.MarkerEvents;
import com.garmenex.pr.common.TimestampedEntry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.time.DateFormatUtils;

class OpenHoleDataWriter  {

	/**
	 * Shared map from column to value. As a TreeMap it orders keys case-sensitively, with
	 * uppercase before lowercase, so the header and every row line up as BC_OpenHoleEvent,
	 * BC_OpenHoleEventTimestamp, CasedBitDepth, CasedHoleDepth, bitDepth, holeDepth.
	 */
	private TreeMap<String, String>  OpenHoleOutputValues  =  new TreeMap<String, String>();
	private BufferedWriter OpenHoleBrw=null; 
	private  File  srcFile  =  null;
	/**
	 * Key under which write returns every entry.
	 */
	private  final String CONSTANT_KEY="ALL";
	private static final Logger _log = Logger.getLogger(OpenHoleDataWriter.class);


	protected OpenHoleDataWriter(){
	}


	protected void init(final JobConfiguration jobConfiguration){
		OpenHoleOutputValues.put("BC_OpenHoleEvent", "");
		OpenHoleOutputValues.put("CasedBitDepth","");
		OpenHoleOutputValues.put("CasedHoleDepth","");
		OpenHoleOutputValues.put("BC_OpenHoleEventTimestamp", "");
		OpenHoleOutputValues.put("bitDepth", "");
		OpenHoleOutputValues.put("holeDepth", "");

		StringBuilder  trippingBuilder  =  new StringBuilder();

		// For asset id "W1" the name becomes "W1_marker_data.csv"; an empty id gives just
		// "marker_data.csv".
		String  trippingDataFileName  =  jobConfiguration.getJobInfo().getAssetId();

		if (!trippingDataFileName.isEmpty())
			trippingDataFileName += "_";

		trippingDataFileName +=  "marker_data.csv";	

		srcFile  =  new  File(jobConfiguration.getRootDir()  +  File.separator  +  trippingDataFileName);

		try {

			// Append mode keeps earlier rows across restarts, and the file is created if missing,
			// so the length check below sees 0 only for a new or empty file.
			OpenHoleBrw = new BufferedWriter(new FileWriter(srcFile, true));

			if (srcFile.length()  <=  0)
			{
				for  (Map.Entry<String, String> channel : OpenHoleOutputValues.entrySet()) {

					// Every column name gets a trailing comma, so the header and each data row end
					// with a comma before the newline.
					trippingBuilder.append(channel.getKey()  +  ",");
				}

				OpenHoleBrw.write(trippingBuilder.toString()  +  "\n");
			}

			OpenHoleBrw.flush();
		}catch (IOException e) {

			if(_log.isDebugEnabled())
				_log.error("OpenHoleDataWriter -init() -Error:"+e.getMessage(), e);
			else
				_log.error("OpenHoleDataWriter -init() -Error:"+e.getMessage());

		}finally {
			if(OpenHoleBrw != null){
				try {
					OpenHoleBrw.close();
				} catch (Exception e) {
					_log.error("OpenHoleDataWriter -init() -JobName: "+jobConfiguration.getJobInfo().getJobName()+" -Message: Unable to close buffer "
							+ " -Error: "+e.getMessage());
				}
			}
		}
	}


	protected TimestampedEntry<String, Map<String, DataPayload>> write(@NotNull double casedbitDepth,@NotNull double casedHoleDepth,@NotNull long casedTime,
			@NotNull MarkerEvents  InOpenHole, @NotNull double currentBitDepth, @NotNull double currentHoleDepth){

		// Only the event state and the two cased depths go into the returned map, all stamped with
		// casedTime; the formatted timestamp and the current depths appear only in the CSV row.
		Map<String, DataPayload>  statePayloads  =  new HashMap<>();

		statePayloads.put("BC_OpenHoleEvent", new  DataPayload(casedTime,  "BC_OpenHoleEvent",String.valueOf(InOpenHole.getState()), "A", "UNITLESS", 1.0,
				true,true));
		statePayloads.put("CasedBitDepth", new  DataPayload(casedTime,  "CasedBitDepth", String.valueOf(casedbitDepth), "A", "UNITLESS", 1.0, true,true));
		statePayloads.put("CasedHoleDepth", new  DataPayload(casedTime,  "CasedHoleDepth", String.valueOf(casedHoleDepth), "A", "UNITLESS", 1.0, true,true));

		try {

			// Clearing first means a column left unset by the branches below is written empty
			// rather than keeping the previous row's value.
			for  (Map.Entry<String, String> data : OpenHoleOutputValues.entrySet()) {	
				data.setValue("");
			}

			// The containsKey guards mean only columns registered by init receive a value.
			if (OpenHoleOutputValues.containsKey("BC_OpenHoleEvent")) {	
				OpenHoleOutputValues.put("BC_OpenHoleEvent", String.valueOf(InOpenHole.getState()));
			}

			if (OpenHoleOutputValues.containsKey("CasedBitDepth")) {	
				// String.valueOf prints doubles in Java form, so 1500.0 becomes "1500.0" and
				// 12000000.0 becomes "1.2E7".
				OpenHoleOutputValues.put("CasedBitDepth", String.valueOf(casedbitDepth));
			}

			if (OpenHoleOutputValues.containsKey("CasedHoleDepth")) {	
				OpenHoleOutputValues.put("CasedHoleDepth", String.valueOf(casedHoleDepth));
			}

			if (OpenHoleOutputValues.containsKey("BC_OpenHoleEventTimestamp")) {	
				// Formatted in the JVM default time zone, so casedTime 0 reads "1970-01-01
				// 00:00:00.000" only when that zone is UTC.
				OpenHoleOutputValues.put("BC_OpenHoleEventTimestamp", DateFormatUtils.format(casedTime, "yyyy-MM-dd HH:mm:ss.SSS"));
			}

			if (OpenHoleOutputValues.containsKey("bitDepth")) {	
				OpenHoleOutputValues.put("bitDepth", String.valueOf(currentBitDepth));
			}

			if (OpenHoleOutputValues.containsKey("holeDepth")) {	
				OpenHoleOutputValues.put("holeDepth", String.valueOf(currentHoleDepth));
			}

			OpenHoleBrw = new BufferedWriter(new FileWriter(srcFile, true));

			StringBuilder  builder  =  new StringBuilder();

			for  (Map.Entry<String,  String> data : OpenHoleOutputValues.entrySet()) {

				if ("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue()!=null && !data.getValue().isEmpty())
					builder.append(DateFormatUtils.format(Long.valueOf(data.getValue()), "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				else
					builder.append(data.getValue()  +  ",");
			}


			OpenHoleBrw.write(builder.toString()  +  "\n");
			OpenHoleBrw.flush();

		} catch (Exception e) {

			if(_log.isDebugEnabled())
				_log.error("OpenHoleDataWriter -write() -Message: Unable to write OpenHole events. -Error:"+e.getMessage(), e);
			else
				_log.error("OpenHoleDataWriter -write() -Message: Unable to write OpenHole events. -Error:"+e.getMessage());

		}finally {
			if(OpenHoleBrw != null){
				try {
					OpenHoleBrw.close();
				} catch (Exception e) {
					_log.error("OpenHoleDataWriter -write() -Message: Unable to close buffer "
							+ " -Error: "+e.getMessage());
				}
			}
		}

		// Built after the try, so the entry is returned even when the CSV row could not be written
		// and the error was only logged.
		TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(casedTime, CONSTANT_KEY, statePayloads);

		return targetTimeEntry;
	}

}
