/*
 * Runs on a timer and, on each pass, builds one JobListVO per Jet job known to the cluster and
 * hands the whole list to JobListDAO.updateJobList in a single call. Only jobs with
 * JobInformation, an operator config and an entry in WellValidatorScheduler.jobIpMap are included.
 * Jobs already reported as COMPLETED or FAILED are recorded by name in a static map and skipped on
 * later passes. Failure text comes from Jet's results map.
 */
package com.garmenex.main;

import com.hazelcast.instance.impl.HazelcastInstanceImpl;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.impl.JetService;
import com.hazelcast.jet.impl.JobResult;
import com.hazelcast.map.IMap;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.pr.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JobListUpdate extends TimerTask {

	private static final Logger _log = LogManager.getLogger(Main.class);
	/**
	 * Maps job name to final status name; it is static, shared across passes, and only added to in
	 * this class.
	 */
	public static HashMap<String, String> canceledCompletedJob = new HashMap();

	@Override
	public void run() {

		try {
			HazelcastInstanceImpl instance = (HazelcastInstanceImpl) Main.JET_CONTAINER.getHazelcastInstance();

			// The JetService is fetched through the node engine only to obtain the JetInstance
			// passed to getJobResult.
			JetService service = instance.node.nodeEngine.getService("hz:impl:jetService");

			JobListDAO jobListDAO = new JobListDAO();

			Iterator<Job> jobList = Main.JET_CONTAINER.getJobs().stream().iterator();
			List<JobListVO> JobListVO1 = new ArrayList<JobListVO>();
			while (jobList.hasNext()) {

				Job job = jobList.next();
				// Finished jobs that were already recorded are not reported again
				if (canceledCompletedJob.containsKey(job.getName()) && (job.getStatus().equals(JobStatus.COMPLETED)
						|| job.getStatus().equals(JobStatus.FAILED))) {
					continue;
				}

				JobInformation jobInfo = IMapManger.getJobInfo(job.getName());
				// Jobs with no job info (CSV jobs, Dysfunction, TLA, MSE) or no well entry from
				// WellValidatorScheduler are left out of the update.
				HashMap<String, String> jobWellMap = WellValidatorScheduler.jobIpMap.get(job.getId());
				// Stays empty when the operator config has no "yhconfig".
				String operatorName = "";

				if (jobInfo != null && jobInfo.getOperatorConfig() != null && jobWellMap != null) {

					if (jobInfo.getOperatorConfig().get("yhconfig") != null) {
						// The value must be a HashMap; any other Map type throws
						// ClassCastException, and the whole pass ends without an update.
						HashMap<String, Object> yhconfig = (HashMap<String, Object>) jobInfo.getOperatorConfig()
								.get("yhconfig");
						operatorName = (String) yhconfig.get("operatorName");
					}

					JobListVO jobListVO1 = new JobListVO(job.getId(), job.getName(),
							CommonUtils.getNewObjectConfigMap(jobInfo.getOperatorConfig(),
									(String) jobInfo.getOperatorConfig().get("operatorNameGlobal")),
							job.getStatus().name(), job.getSubmissionTime(), jobInfo.getType(),
							getJobResult(job, service.getJetInstance()), jobWellMap.get("assetId"),
							jobWellMap.get("operator"), operatorName, jobWellMap.get("rig"));
					JobListVO1.add(jobListVO1);

					// A job is recorded after it has been added, so it is reported once with its
					// final status before it is skipped.
					if (job.getStatus().equals(JobStatus.COMPLETED) || job.getStatus().equals(JobStatus.FAILED)) {
						canceledCompletedJob.put(job.getName(), job.getStatus().name());
					}

				}

			}
			// Called even when the list is empty.
			jobListDAO.updateJobList(JobListVO1);

		} catch (Exception e) {
			// Logs at debug level when debug is enabled, otherwise at error level.
			if (_log.isDebugEnabled()) {
				_log.debug("JobListUpdate Error{}", e.getMessage());
			} else {
				_log.error("JobListUpdate Error{}", e.getMessage());
			}
		}
	}

	/**
	 * Looks up the job's JobResult by id in Jet's "__jet.results" map and returns its failure
	 * text, or "Cannot Find Reason" when no result is stored.
	 */
	public String getJobResult(Job job, JetInstance instance) {
		IMap<Long, JobResult> jobResultsMap = instance.getMap("__jet.results");

		JobResult jobResult = jobResultsMap.get(job.getId());
		String reason = "Cannot Find Reason";
		if (jobResult != null) {
			reason = jobResult.getFailureText();
		}
		return reason;
	}

}
