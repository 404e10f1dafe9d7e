/*
 * Saves and restores a processor's state as a Java-serialized file under BASEPATH/AppData/Cache.
 * updateProcessorState overwrites the file named at construction with the given object.
 * initProcessorState reads it back, keeps it only if it is one of three known processor types, and
 * moves the file into Cache_History under a timestamped name so it is read once. Failures are
 * logged and yield null or no file.
 */
package com.garmenex.bc.jobs;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.processor.ChannelQualityP;
import com.garmenex.pr.processor.oes.BasicEventP;
import com.garmenex.pr.processor.oes.ConnectionDetectorP;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessorState implements Serializable {

	/**
	 * This class is for genrate and update the processor state file.
	 */
	private static final long serialVersionUID = 3796128361934472885L;
	private String name;
	/**
	 * Despite the constructor's parameter name, this is treated as a name relative to the Cache
	 * directory in every path built here.
	 */
	private String fileName;
	private Map<String, Object> processorStateInfo = new ConcurrentHashMap<String, Object>();
	/**
	 * Static, so one list is shared by every instance.
	 */
	private static List<Map<String, Object>> processorStates = new ArrayList<Map<String, Object>>();
	
	//////////////////////////////////////////////////////////////////
	//  LOGGER
    ///////////////////////////////////////////////////////////////////
	private static final Logger _log = Logger.getLogger(ProcessorState.class);

	/**
	 * Constructor
	 * @param name Processor Name
	 * @param filePath Complete Path File name
	 */
	public ProcessorState(String name, String filePath) {
		this.name = name;
		this.fileName = filePath;
	}

	/**
	 * Read the saved processor state from the cache file and move the file to the cache history.
	 * @return
	 */
	public Object initProcessorState(Class<?> clazz) {
		Object processorStateObject = null;
		
		// When the file is absent or not a regular file, the method returns null without logging.
		File file = new File(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache" + File.separator + fileName);
		if(file.isFile()) {
			try {

				try (FileInputStream inputFile = new FileInputStream(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache" + File.separator + fileName);
						ObjectInputStream in = new ObjectInputStream(inputFile)) {

				// Method for deserialization of object
				processorStateObject = in.readObject();
				
				// keep only known processor types
				processorStateObject = getProcessorReference(processorStateObject);

				in.close();
				inputFile.close();
				}

				File sourceFile = new File(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache" + File.separator + fileName);
				
				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
				LocalDateTime now = LocalDateTime.now();

				String dateTime = dtf.format(now);
				// The slashes, colons and dot from the pattern become underscores and the space
				// becomes T, giving the form yyyy_MM_ddTHH_mm_ss_SSS for the file name prefix.
				dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");

				File f = new File(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache" + File.separator + "Cache_History");
				if (!f.exists()) {
					// mkdir creates only the last directory level; AppData/Cache already exists
					// here because the file was found in it.
					f.mkdir();
				}
				
				// The file is moved even when the read object was rejected and null is returned;
				// after a read or class-lookup failure the exception skips this and the file stays
				// in place.
				sourceFile.renameTo(new File(f.getAbsolutePath() + File.separator + dateTime + "_" + fileName));
				
				return processorStateObject;

			} catch (IOException ex) {
				
				if(_log.isDebugEnabled()) {
					_log.error("ProcessorState -initProcessorState()"+ex.getMessage(),ex);
				}else {
					_log.error("ProcessorState -initProcessorState()"+ex.getMessage());
				}
				
			} catch (ClassNotFoundException e) {
				
				if(_log.isDebugEnabled()) {
					_log.error("ProcessorState -initProcessorState()"+e.getMessage(),e);
				}else {
					_log.error("ProcessorState -initProcessorState()"+e.getMessage());
				}
			}
		}
		return null;
	}
	
	private Object getProcessorReference(Object object) {
		
		// Any other type, null included, maps to null, so a state of another kind is discarded.
		if(object instanceof ConnectionDetectorP) {
			ConnectionDetectorP temp = (ConnectionDetectorP)object;
			return temp;
		} else if (object instanceof BasicEventP) {
			BasicEventP temp = (BasicEventP)object;
			return temp;
		} else if (object instanceof ChannelQualityP) {
			ChannelQualityP temp = (ChannelQualityP)object;
			return temp;
		}
		else {
			return null;
		}
	}

	/**
	 * Update the processor state information
	 */
	public void updateProcessorState(Object state) {

		try {
			//checking directory exist.
			File f = new File(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache");
			if (!f.exists()) {
				// Only Cache itself is created; if AppData is missing, mkdir fails and opening the
				// stream below throws, which the catch logs.
				f.mkdir();
			}

			// Saving of object in a file
			try (FileOutputStream file = new FileOutputStream(Main.BASEPATH + File.separator + "AppData" + File.separator + "Cache" + File.separator + fileName);
					ObjectOutputStream out = new ObjectOutputStream(file)) {
			
			// Method for serialization of object
			out.writeObject(state);

			out.close();
			file.close();
			}

		} catch (IOException ex) {
			
			if(_log.isDebugEnabled()) {
				_log.error("ProcessorState -updateProcessorState()"+ex.getMessage(),ex);
			}else {
				_log.error("ProcessorState -updateProcessorState()"+ex.getMessage());
			}
		}

	}

	public Object getProcessorState() {

		return null;
	}

	/**
	 * Get the Processor State.
	 * @return
	 */
	public List<Map<String, Object>> getProcessorStates() {
		// Returns the shared static list itself, so a caller's changes are seen through every
		// instance.
		return processorStates;
	}
}
