package com.garmenex.bc.jobs;

import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.garmenex.bc.backprocess.BackProcessingJob;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.operator.MainOperator;

import java.util.Map;
import java.util.TimerTask;

/**
 * Timer task. Each run scans JobConfiguration's job status map, takes each status from the Jet job
 * of that name, and resubmits a job whose status has just become FAILED as a backfill job.
 */
public class JobsScheduler extends TimerTask {

	/**
	 *   This class is for Schedule job. This class checks whether the job has failed.
	 *   In that situation one backfill will be schedule based on job individual information.
	 */
	private MainOperator main;
	private String operatorName;
	
	//////////////////////////////////////////////////////////////////
	//  LOGGER
    ///////////////////////////////////////////////////////////////////
	private static final Logger _log = Logger.getLogger(JobsScheduler.class);

	/**
	 * Constructor
	 * @param main MainOperator
	 * @param operatorName Name of operator
	 */
	public JobsScheduler(MainOperator main, String operatorName) {
		 this.main = main;
		 this.operatorName = operatorName;
	}
	
	/**
	 * Check the state of the jet jobs, if failed again the job will be started
	 */
	@Override
	public void run() {
		
		//Check all the job status.
		for(Map.Entry<String, Object> jobInfo :new JobConfiguration().getJobStatusInfo().entrySet()) {
			JobInformation job = (JobInformation)jobInfo.getValue();
			// The operators store STARTING only; the status is refreshed from the Jet job, and a
			// back-processing (HISTORICAL) job's pending-job file follows each change.
			Job jetJob = Main.JET_CONTAINER.getJob(job.getJobName());
			if(jetJob == null || jetJob.getStatus().name().equals(job.getStatus())) {
				continue;
			}
			job.setStatus(jetJob.getStatus());
			if("HISTORICAL".equals(job.getType())) {
				JobConfiguration.logStatus(job);
			}
			//Checking the job status, if failed then again start the job
			if(job.getStatus().equals(JobStatus.FAILED.name())) {
				//Re initialize the backup job if it fails.
				BackProcessingJob backProcessingJob = new BackProcessingJob();
				// The failed job's operator config and the job itself are set on the new
				// BackProcessingJob before init() runs.
				backProcessingJob.getBackProcessConfig().putAll(job.getOperatorConfig());
				backProcessingJob.setPendingJob(job);
				
				try {
					backProcessingJob.init();
				}catch(Exception e) {
					if(_log.isDebugEnabled()) {
						_log.error("JobsScheduler -run() :: "+e.getMessage(), e);
					}else {
						_log.error("JobsScheduler -run() :: "+e.getMessage());
					}
					continue;
				}
				
				//restart the backup job.
				main.submitLiveJob(operatorName, Main.JET_CONTAINER, backProcessingJob.getBackProcessConfig());
			}
		} 
	   
		
	}

}
