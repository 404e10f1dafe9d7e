package com.garmenex.bc.jobs;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serializable job settings. The two status maps are static, so all instances in one JVM share
 * them and Java serialization does not carry them.
 */
public class JobConfiguration implements Serializable {

	/**
	 *  This class helps to create the HazelCast jet job parameters.
	 */
	private static final long serialVersionUID = 1L;
	private static Map<String, Object> hazelcastJobInfo = new ConcurrentHashMap<String, Object>();
	private static Map<String, Object> jobStatusInfo = new ConcurrentHashMap<String, Object>();
	private JobInformation jobInfo;
	private String rootDir;

	private static final Logger _log = Logger.getLogger(JobConfiguration.class);

	public JobConfiguration() {
		this.jobInfo = new JobInformation();
		// The root directory is "Default" until setRootDir is called.
		this.rootDir = "Default";
	}

	public JobInformation getJobInfo() {
		return jobInfo;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}

	public Map<String, Object> getHazelcastJobInfo() {
		return hazelcastJobInfo;
	}

	public Map<String, Object> getJobStatusInfo() {
		return jobStatusInfo;
	}


	/**
	 * Check whether the job is present or not in Hazelcast Environment.
	 * @param jobName
	 * @return
	 */
	public boolean isJobExist(String jobName) {

		boolean isJobExist = false;
		// Names are compared ignoring case. A job counts as existing in any state except FAILED,
		// so completed or cancelled jobs with the same name still count.
		List<Job> jobs = Main.JET_CONTAINER.getJobs();

		for (Job job : jobs) {
            		if (job.getName().equalsIgnoreCase(jobName) && !job.getStatus().name().equalsIgnoreCase("FAILED")) {
				isJobExist = true;
				break;
			 }
		}

		return isJobExist;
	}

	/**
	 * Update the job status file
	 * @param jobInformation JobInformation Object
	 */
	public static void logStatus(JobInformation jobInformation) {

		// isDirectory creates AppData and Backfill_Pending_Job. The completed folder below relies
		// on AppData already existing.
		String pendingBackfill = Main.BASEPATH + File.separator + "AppData" + File.separator + "Backfill_Pending_Job" + File.separator;
		isDirectory(pendingBackfill);
		String fileName = "JobInfo_" + jobInformation.getJobId();
		pendingBackfill = pendingBackfill + fileName;
		// The operator config is left out of the file: its ConfigFile entry holds the config again,
		// which Gson cannot write, and a resumed job is handed the live config.
		Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
			public boolean shouldSkipField(FieldAttributes f) {
				return f.getName().equals("operatorConfig");
			}

			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		}).create();

		/**
		 * Move the job file to the completed folder if job is completed
		 */
		if (jobInformation.getStatus().equals(JobStatus.COMPLETED.name())) {

			_log.info("Backfill job is completed successfully." + fileName);
			File sourceFile = new File(pendingBackfill);

			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
			LocalDateTime now = LocalDateTime.now();

			String dateTime = dtf.format(now);
			// Gives the form yyyy_MM_ddTHH_mm_ss_SSS in local time. The name has no slashes,
			// colons or spaces and sorts by time.
			dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");

			String completedBackfill = Main.BASEPATH + File.separator + "AppData" + File.separator + "Backfill_Completed_Job" + File.separator;
			File f = new File(completedBackfill);
			if (!f.exists()) {
				// mkdir creates only the last level, which works because AppData was made above.
				f.mkdir();
			}

			// renameTo returns false if no pending file was ever written for this job id. That
			// case is only logged.
			if (!sourceFile.renameTo(new File(f.getAbsolutePath() + File.separator + dateTime + "_" + fileName))) {
				_log.error("JobConfiguration -fileDataWriter() :: Problem Occured While Creating The File");
			}
		} else {
			String jsonStr = gson.toJson(jobInformation);
			fileDataWriter(pendingBackfill, jsonStr);
		}
	}

	/**
	 * Check the directory and create it if not there
	 *
	 * @param filePath - Directory Path
	 */
	private static void isDirectory(String filePath) {

		Path dirPathObj = Paths.get(filePath);
		//Create the Directory If Not Exists
		boolean dirExists = Files.exists(dirPathObj);
		if (!dirExists) {
			try {
				// A failure here is only logged. The later file write then fails and logs its own
				// error.
				Files.createDirectories(dirPathObj);
			} catch (IOException ioExceptionObj) {
				if (_log.isDebugEnabled()) {
					_log.error("JobConfiguration -isDirectory() :: Problem Occured While Creating The Directory Structure= " + ioExceptionObj.getMessage(), ioExceptionObj);
				}else {
					_log.error("JobConfiguration -isDirectory() :: Problem Occured While Creating The Directory Structure= " + ioExceptionObj.getMessage());
				}
			}
		}
	}

	/**
	 * Creates / Update The / Files logs
	 *
	 * @param filePath - Directory Path + File Name
	 * @param jsonStr - Data to be added
	 */
	private static void fileDataWriter(String filePath, String jsonStr) {

		try {
			File file = new File(filePath);
			// createNewFile returns false only if the file appeared in between, which is only
			// logged before writing.
			if (!file.exists() && !file.createNewFile()) {
				_log.error("JobConfiguration -fileDataWriter() :: Problem Occured While Creating The File");
			}
			// append=false truncates, so the file always holds a single JSON line.
			try (FileWriter fileWriter = new FileWriter(file, false)) {
				fileWriter.write(jsonStr + "\n");
				fileWriter.flush();
			}
		} catch (IOException e) {
			if (_log.isDebugEnabled()) {
				_log.error("JobConfiguration -fileDataWriter() :: Problem Occured While Creating The File" + e.getMessage(), e);
			}else {
				_log.error("JobConfiguration -fileDataWriter() :: Problem Occured While Creating The File" + e.getMessage());
			}
		}
	}
}
