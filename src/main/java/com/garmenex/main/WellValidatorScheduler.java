/*
 * Timer task that checks each running Jet job against the well its data source reports as active,
 * and cancels or replaces jobs whose well has changed. For each job it reads the stored operator
 * config, asks for the active asset using the job's yhconfig connection settings, and branches on
 * job type. A LIVE job is cached in the static jobIpMap on first sight; when its asset later
 * changes it is cancelled, its socket source is torn down, and a replacement job is started for
 * the new asset unless a cached job already covers it. A non-LIVE job is cancelled when the active
 * asset differs from its own, and its record is stored as FINISHED.
 */
package com.garmenex.main;

import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.operator.MainOperator;
import com.garmenex.pr.processor.oes.YhWSocketStreamSourceP;
import com.garmenex.pr.utils.AppProperties;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.collections.map.HashedMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WellValidatorScheduler extends TimerTask {

	private static final Logger _log = LogManager.getLogger(Main.class);
	/**
	 * Keyed by Jet job id; each value holds the rig, assetId, subassetId and operator recorded
	 * when a LIVE job was first seen.
	 */
	public static HashMap<Long, HashMap<String, String>> jobIpMap = new HashMap<>();
	public static HashMap<String, String> jobDAG = new HashMap<>();
	public static HashMap<String, HashMap<Long, Long>> jobCount = new HashMap<>();

	/**
	 * Parsed once per instance, defaulting to 3; a non-numeric setting throws
	 * NumberFormatException when the scheduler is constructed.
	 */
	public long reconnectMultiplier = Long.valueOf(AppProperties.getInstance().getConfig()
			.getProperty("iot.application.bluecardinal.reconnect.multiplier", "3"));

	@SuppressWarnings("unchecked")
	@Override
	public void run() {

		try {

			// Only jobs whose status is RUNNING at this moment are checked.
			Iterator<Job> jobList = Main.JET_CONTAINER.getJobs().stream()
					.filter(x -> x.getStatus().equals(JobStatus.RUNNING)).iterator();
			JobListDAO jobListDAO = new JobListDAO();
			while (jobList.hasNext()) {
				Job job = jobList.next();
				String jobName = job.getName();

				JobInformation jobInfo = IMapManger.getJobInfo(jobName);
				// Without job info o stays an empty map, and without a yhconfig entry it becomes
				// null; either way the size check below skips the job.
				Map<String, Object> o = new HashedMap();
				if (jobInfo != null) {
					o = (Map<String, Object>) jobInfo.getOperatorConfig().get("yhconfig");
				}

				String operator = jobInfo != null ? (String) jobInfo.getOperatorConfig().get("operatorNameGlobal")
						: null;
				String rig = "";
				if (o != null && o.containsKey("rigId")) {
					rig = (String) o.get("rigId");
				}

				if (o != null && o.size() > 0) {
					String host = "";
					String port = "";
					String clientId = "";
					String apikey = "";
					boolean secure = false;

					if (o.containsKey("yhHost")) {
						host = (String) o.get("yhHost");
					}
					if (o.containsKey("yhPort")) {
						port = (String) o.get("yhPort");
					}
					if (o.containsKey("clientid")) {
						clientId = (String) o.get("clientid");
					}
					if (o.containsKey("apikey")) {
						apikey = (String) o.get("apikey");
					}
					if (o.containsKey("secureConnection")) {
						// Boolean.valueOf accepts only "true", ignoring case, so any other value
						// means an insecure connection.
						secure = Boolean.valueOf(o.get("secureConnection").toString()).booleanValue();
					}

					int portNumber;
					try {
						// An empty or non-numeric yhPort skips only this job, not the rest of the
						// run.
						portNumber = Integer.valueOf(port).intValue();
					} catch (NumberFormatException e) {
						_log.error("WellValidatorScheduler invalid yhPort for job {}", jobName);
						continue;
					}
					Map<String, Object> activeWellboreInfo = YhWSocketStreamSourceP.getActiveAsset(host,
							portNumber, clientId, apikey, secure, rig);
					// jobInfo is non-null here, because o can be non-empty only when job info was
					// found.
					if ((activeWellboreInfo != null) && jobInfo.getType().equalsIgnoreCase("LIVE")) {

						String activeAssetId = ((activeWellboreInfo.get("wellID") != null)
								? (String) activeWellboreInfo.get("wellID")
								: "");
						String activeSubAssetId = ((activeWellboreInfo.get("name") != null)
								? (String) activeWellboreInfo.get("name")
								: "");

						_log.debug("WellValidatorScheduler started for activeAssetId:{} activeSubAssetId:{}",
								activeAssetId, activeSubAssetId);

						// A blank asset or sub-asset skips the job and leaves its cache entry as
						// it was.
						if ((activeAssetId == null) || activeAssetId.trim().isEmpty() || (activeSubAssetId == null)
								|| activeSubAssetId.trim().isEmpty()) {
							continue;

						}

						// A job seen for the first time only goes to the cache below; asset
						// changes are detected on later runs.
						if (jobIpMap.containsKey(job.getId())) {
							HashMap<String, String> config = jobIpMap.get(job.getId());
							_log.debug("WellValidatorScheduler started for jobIpMap{} ",
									jobIpMap.get(job.getId()));
							String oldAsset = config.get("assetId");

							// The active well changed: restart the job unless one already runs for the new well
							if (!oldAsset.trim().equalsIgnoreCase(activeAssetId.trim())
									&& job.getStatus().equals(JobStatus.RUNNING)) {

								// The 30-second sleep runs on the timer thread, so the rest of
								// this run and any later tasks on that timer wait for it.
								job.cancel();
								// The LIVE source key is rig and operator joined by "_", e.g. rig
								// "R1" and operator "op" give "R1_op".
								SocketFactory.removeSubscriber(rig + "_" + operator);
								SocketFactory.sourceSocket("source-destroy", rig + "_" + operator);
								jobIpMap.remove(job.getId());
								Thread.sleep(30000);
								_log.debug("WellValidatorScheduler started for job has been cancel job {} ", job);
								boolean isThere = false;

								// The cancelled job's entry is already removed, so isThere is true
								// only if another cached job has the same asset, operator and rig,
								// compared ignoring case.
								for (Map.Entry<Long, HashMap<String, String>> jobIpMapEntry : jobIpMap.entrySet()) {
									HashMap<String, String> rigConfig = jobIpMapEntry.getValue();
									String assetJob = rigConfig.get("assetId");
									String operatorJob = rigConfig.get("operator");
									String rigJob = rigConfig.get("rig");

									if (assetJob.equalsIgnoreCase(activeAssetId)
											&& operatorJob.equalsIgnoreCase(operator) && rigJob.equalsIgnoreCase(rig)) {
										isThere = true;

									}

								}

								if (!isThere) {

									_log.debug(
											"WellValidatorScheduler started for new  job with sampe parameter has been started  job {} ",
											job);
									String fileName = (String) jobInfo.getOperatorConfig().get("fileName");

									// The new config copies this job's operator config with the
									// yhconfig well fields set to the new asset.
									startAnotherJob(getNewObjectConfigMap(jobInfo.getOperatorConfig(), operator, activeAssetId),
											fileName);

								}

								continue;
							}

						}

						else {
							HashMap<String, String> rigConfig = new HashMap<>();
							rigConfig.put("rig", rig);
							rigConfig.put("assetId", activeAssetId);
							rigConfig.put("subassetId", activeSubAssetId);
							rigConfig.put("operator", (String) jobInfo.getOperatorConfig().get("operatorNameGlobal"));
							jobIpMap.put(job.getId(), rigConfig);

							_log.debug("WellValidatorScheduler job cache fill{} ",
									jobIpMap.get(job.getId()));
						}

					}

					else if (activeWellboreInfo != null) {

						_log.debug("WellValidatorScheduler job process historical job");
						String activeAssetId = ((activeWellboreInfo.get("wellID") != null)
								? (String) activeWellboreInfo.get("wellID")
								: "");
						Map<String, Object> yhconfig = ((Map<String, Object>) jobInfo.getOperatorConfig()
								.get("yhconfig"));
						// The well the job runs on: assetId, or wellId (WellOperational, TLA) when
						// there is none.
						String jobAsset = (String) (yhconfig.containsKey("assetId") ? yhconfig.get("assetId") : yhconfig.get("wellId"));

						// equalsIgnoreCase(null) returns false, so a job with neither assetId nor
						// wellId is cancelled whenever an active well is reported.
						if (!activeAssetId.equalsIgnoreCase(jobAsset)) {
							job.cancel();
							// A HISTORICAL job's source is registered under its own key, apart from the live one.
							SocketFactory.removeSubscriber(rig + "_" + operator + "_" + jobInfo.getJobId());
							SocketFactory.sourceSocket("source-destroy", rig + "_" + operator + "_" + jobInfo.getJobId());
							BackfillProcess.currentActiveJob--;
							String operatorName = "";
							operatorName = (String) yhconfig.get("operatorName");
							// Stores the job as FINISHED with the well it was running on and the
							// reason for stopping.
							JobListVO jobListVO = new JobListVO(job.getId(), job.getName(),
									CommonUtils.getNewObjectConfigMap(jobInfo.getOperatorConfig(), (String) jobInfo.getOperatorConfig().get("operatorNameGlobal")),
									"FINISHED", job.getSubmissionTime(), jobInfo.getType(),
									"Well change backfill stopped", jobAsset,
									(String) jobInfo.getOperatorConfig().get("operatorNameGlobal"), operatorName,
									jobInfo.getRigId());

							jobListDAO.updateJob(jobListVO);
						}

					}

				}

				
			}

		} catch (Exception e) {
			// Any exception ends the whole run, including jobs not yet checked; only the message
			// is logged, at debug or error level.
			if (_log.isDebugEnabled()) {
				_log.debug("WellValidatorScheduler Error{}", e.getMessage());
			} else {
				_log.error("WellValidatorScheduler Error{}", e.getMessage());
			}

		}

	}

	
	/**
	 * Shallow-copies the config without null keys and wraps it under operatorKey, so ({"a":1},
	 * "op") gives {"op":{"a":1}}. The yhconfig is copied too, its wellId and assetId set to asset.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getNewObjectConfigMap(Map<String, Object> operator, String operatorKey, String asset) {
		Map<String, Object> mapRefrence = new HashMap<>();
		for (Map.Entry<String, Object> itr : operator.entrySet()) {
			if (itr.getKey() != null) {

				mapRefrence.put(itr.getKey(), itr.getValue());

			}

		}
		// Copying keeps the job's stored yhconfig unchanged; only keys already present are
		// overwritten, and neither key is added.
		Map<String, Object> yhconfig = new HashMap<>((Map<String, Object>) operator.get("yhconfig"));
		for (String key : new String[] { "wellId", "assetId" }) {
			if (yhconfig.containsKey(key)) {
				yhconfig.put(key, asset);
			}
		}
		mapRefrence.put("yhconfig", yhconfig);

		Map<String, Object> finalMapRefrence = new HashMap<>();
		finalMapRefrence.put(operatorKey, mapRefrence);

		return finalMapRefrence;
	}

	public void startAnotherJob(Map<String, Object> object, String fileName) {

		MainOperator mainOperator = new MainOperator();

		try {
			// When initExtended returns false no job is started and nothing is logged.
			boolean initialized = mainOperator.initExtended(object, fileName, "");
			if (initialized) {
				// The operator starts on its own thread so the timer run does not wait for it;
				// only SecurityException and IllegalArgumentException are caught there.
				Thread thread = new Thread(() -> {
					try {
						mainOperator.start();
					} catch (SecurityException | IllegalArgumentException e) {
						if (_log.isDebugEnabled()) {
							_log.error("Main -Message: Failed to start operator. -Error: " + e.getMessage(), e);

						} else {
							_log.error("Main -Message: Failed to start operator. -Error: " + e.getMessage());
						}

					}
				});
				thread.start();
			}

		} catch (IOException e1) {
			// An IOException from initExtended is printed to standard error and no job is started.
			e1.printStackTrace();
		}

	}

}
