/*
 * Loads back-processing settings from a JSON file and turns them into one config map holding a
 * single time window to replay. getConfig checks the license, then keeps each enabled operator
 * entry whose name BCOperators accepts, grouped by name in startupOperator. init merges those
 * entries into backProcessConfig, reads connection settings from its "yhconfig" map, and picks
 * start and end times. With no pending job it uses the first timestamp of the matching
 * OperationalEvent job; with one it asks a REST service for the last stored timestamp. Call
 * setPendingJob or setStartTime before init, and read the result through getBackProcessConfig
 * afterwards.
 */
package com.garmenex.bc.backprocess;

import com.google.gson.Gson;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.rest.RestClient;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.BCOperators;
import com.garmenex.pr.common.YHURI;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackProcessingJob {
	private String assetId = "";
	private String subAssetId = "";
	private boolean secureConnection = false;
	private String host = "";
	private String port = "";
	private String clientId = "";
	private String apikey = "";
	private String rigId = "";
	private String deviceName = "BLUECARDINAL";
	private long discoveryResponseInterval = 2000;
	/**
	 * Smallest gap in ms between start and end that init accepts when both times are positive.
	 */
	private long backprocessTimeDelta = 4000;

	private Map<String, List<Map<String, Object>>> backProcessOperators = new HashMap<String, List<Map<String, Object>>>();
	private Map<String, Object> backProcessConfig = new HashMap<String, Object>();

	/**
	 * When set before init, init resumes this job's own window instead of looking up the
	 * OperationalEvent job.
	 */
	private JobInformation pendingJob = null;
	/**
	 * Operator name to the list of its enabled configs; a repeated name appends another entry.
	 */
	private Map<String, List<Map<String, Object>>> startupOperator = new HashMap<String, List<Map<String, Object>>>();
	private long starttime = 0;
	private long endtime = 0;
	private Logger _log = Logger.getLogger(BackProcessingJob.class);

	/**
	 * Returns false for an invalid license or an unparsable file. A bad single operator entry is
	 * logged and skipped and the result is still true. An IOException from reading the file is not
	 * caught.
	 */
	public boolean getConfig(File configFile) throws IOException {
		if (LicenseKeyValidator.validate()) {

			byte[] fileContents = Files.readAllBytes(configFile.toPath());

			try {
				Gson gson = new Gson();
				@SuppressWarnings("unchecked")
				Map<String, Object> configuration = gson.fromJson(new String(fileContents), HashMap.class);
				for (Map.Entry<String, Object> configJson : configuration.entrySet()) {

					// Get operator_name
					String operatorName = configJson.getKey();

					if (BCOperators.canNameContains(operatorName)) {

						try {

							// Get each operator object
							if (configJson.getValue() instanceof Map<?, ?>) {
								Map<String, Object> operatorConfig = (Map<String, Object>) configJson.getValue();

								if (operatorConfig != null && !operatorConfig.isEmpty()) {
									// Check status of operator
									if (operatorConfig.containsKey("status")) {
										// The status check ignores case, so "enable" also counts;
										// a null status becomes "null" and is skipped.
										if ("Enable".equalsIgnoreCase(String.valueOf(operatorConfig.get("status")))) {
											if (!startupOperator.containsKey(operatorName)) {
												startupOperator.put(operatorName, new ArrayList<>());
											}
											startupOperator.get(operatorName).add(operatorConfig);
										}
									}
								}
							}
						} catch (Exception e) {
							if (_log.isDebugEnabled()) {
								_log.error("MainOperator -init() -Message: Unable to parse operator configuration. -Operator: "
										+ operatorName + " -Error: " + e.getMessage());
							} else {
								_log.error("MainOperator -init() -Message: Unable to parse operator configuration. -Operator: "
										+ operatorName + " -Error: " + e.getMessage(), e);
							}
						}
					}
				}
				return true;
			} catch (Exception e) {
				if (_log.isDebugEnabled()) {
					_log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: "
							+ configFile.getName() + " -Error: " + e.getMessage(), e);
				} else {
					_log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: "
							+ configFile.getName() + " -Error: " + e.getMessage());
				}
				return false;
			}

		} else {
			System.err.println("Operators initialized failed. Invalid License Key!");
			return false;
		}
	}

	/**
	 * Entries are merged with putAll in HashMap order, so when two operators share a key, which
	 * value survives is not fixed.
	 */
	public void init() throws Exception {
		for (Map.Entry<String, List<Map<String, Object>>> configJsons : startupOperator.entrySet()) {
			for (Map<String, Object> configJson : configJsons.getValue()) {
				backProcessConfig.putAll(configJson);
			}
		}

		// check yhConnectivity Parameters to connect to YH
		Map<String, Object> yhconfig = new HashMap();
		// Without a non-null "yhconfig", init returns with no timeslot and throws nothing.
		if (backProcessConfig.containsKey("yhconfig") && backProcessConfig.get("yhconfig") != null) {
			// A copy, put back into backProcessConfig, so every put below is visible through
			// getBackProcessConfig and the yhconfig of the config handed in (the live job's) stays
			// as it is.
			yhconfig = new HashMap<>((Map<String, Object>) backProcessConfig.get("yhconfig"));
			backProcessConfig.put("yhconfig", yhconfig);
			yhconfig.put("subscriptionType", "1");

			if (yhconfig.containsKey("assetId")) {
				assetId = (String) yhconfig.get("assetId");
			}

			if (yhconfig.containsKey("yhHost")) {
				host = yhconfig.get("yhHost").toString();
			}

			if (yhconfig.containsKey("yhPort")) {
				try {
					port = yhconfig.get("yhPort").toString();
				} catch (NumberFormatException e) {
					_log.info("BackProcessingJob -setup() -Message: Can't parse yhPort parameter, using default value 443");
				}
			} else {
				_log.info(
						"BackProcessingJob -setup() -Message: Parameter yhPort has not been specified, using default value 443");
			}

			if (yhconfig.containsKey("clientid")) {
				clientId = yhconfig.get("clientid").toString();
			}

			if (yhconfig.containsKey("apikey")) {
				apikey = yhconfig.get("apikey").toString();
			}

			if (yhconfig.containsKey("rigId")) {
				rigId = yhconfig.get("rigId").toString();
			}

			if (yhconfig.containsKey("secureConnection")) {
				secureConnection = Boolean.valueOf(yhconfig.get("secureConnection").toString());
			}

			if (yhconfig.containsKey("deviceName")) {
				deviceName = yhconfig.get("deviceName").toString();
			}

			if (yhconfig.containsKey("backprocess-time-delta")) {
				// The value goes through Double and is truncated, so "2500.7" gives a delta of
				// 2500.
				backprocessTimeDelta = Double.valueOf(yhconfig.get("backprocess-time-delta").toString()).longValue();
			}

			yhconfig.put("backprocess", true);

			if (pendingJob == null) {
				// Get yhFirstTimeStamp
				String preFix = yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : rigId;
				if (yhconfig.containsKey("wellId")) {
					assetId = yhconfig.get("wellId").toString();
				}
				String jobName = preFix + "_" + assetId + "_OperationalEvent";
				// Waits 10 s, then polls up to 10 more times at 1 s each while the first timestamp
				// is not yet positive. The poll runs only if the first lookup found a job with a
				// positive id.
				Thread.sleep(10000);
				JobInformation jobInfo = IMapManger.getJobInfo(jobName);
				int retry = 10;
				if (jobInfo != null && jobInfo.getJobId() > 0) {
					while (jobInfo.getYhFirstTimestamp() <= 0 && retry-- > 0) {
						Thread.sleep(1000);
						JobInformation jInfo = IMapManger.getJobInfo(jobName);
						if (jInfo != null && jInfo.getJobId() > 0) {
							jobInfo = jInfo;
						}
					}
				}
				// When no usable timestamp is found, the window ends now; starttime keeps its
				// value from setStartTime, or 0.
				endtime = (jobInfo == null || jobInfo.getJobId() <= 0 || jobInfo.getYhFirstTimestamp() <= 0)
						? System.currentTimeMillis()
						: jobInfo.getYhFirstTimestamp();

			} else {

				// Get the last timestamp of the pending job over REST

				assetId = pendingJob.getAssetId();
				subAssetId = pendingJob.getSubAssetId();
				// Ends 1 ms before the pending job's end. The times are strings, so a non-numeric
				// value throws NumberFormatException out of init.
				endtime = Long.valueOf(pendingJob.getEndTime()) - 1;
				starttime = Long.valueOf(pendingJob.getStartTime());
				// Asks for the "yhtime" channel of this asset and sub-asset between starttime and
				// endtime, sorted. The returned VALUE becomes the new start.
				YHURI channelUri = new YHURI(assetId, subAssetId, deviceName, "yhtime");
				_log.info("Channel URI : " + channelUri);
				List<String> uriLists = new ArrayList<String>();
				uriLists.add(channelUri.toString());
				Map<String, Object> urisInfo = new HashMap<String, Object>();
				urisInfo.put("URI", uriLists);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("CHANNELS", urisInfo);
				params.put("TSCHANNEL_NAME", "timestamp");
				params.put("SORT_ORDER", true);
				params.put("STARTTIME", starttime);
				params.put("ENDTIME", endtime);

				Map<String, Object> restParameter = new HashMap<String, Object>();
				restParameter.put("PARAMS", params);
				Gson gson = new Gson();
				String jsonString = gson.toJson(restParameter);
				Map<String, Object> firstPayloadInfo = RestClient
						.get(secureConnection, host, String.valueOf(port)).getLastTimestamp(clientId, apikey,
								jsonString);
				_log.info("Updated Start time of intrupted Job  is :" + firstPayloadInfo);
				if (firstPayloadInfo != null && firstPayloadInfo.containsKey("VALUE")) {
					// Parsed through Double, so "12345.0" becomes 12345.
					starttime = Double.valueOf(String.valueOf(firstPayloadInfo.get("VALUE"))).longValue();

				}
			}

			// Any timeslots from the input are dropped, so only the window built below remains.
			if (yhconfig.containsKey("timeslots")) {
				yhconfig.remove("timeslots");
			}
			yhconfig.put("backprocess", false);
			yhconfig.put("isBackfillData", true);
			_log.info("START TIME :" + starttime + ", ENDTIME :" + endtime);

			long timeDelta = endtime - starttime;
			_log.info("DELTA :" + timeDelta);

			// With start 1000 and end 6000, the delta 5000 is above the default 4000 and passes;
			// end 4500 gives 3500 and throws. A start of 0 with a positive end always passes.
			if ((starttime > 0 && endtime > 0 && timeDelta > backprocessTimeDelta)
					|| (starttime == 0 && endtime > 0)) {

				Map<String, Object> timeslotInfo = new HashMap<String, Object>();
				timeslotInfo.put("starttime", starttime);
				timeslotInfo.put("endtime", endtime);
				List<Map<String, Object>> listTS = new ArrayList<Map<String, Object>>();
				listTS.add(timeslotInfo);
				yhconfig.put("timeslots", listTS);
				// Only the keys are logged; the config holds the client id and API key
				_log.info("BACKPROCESS JOB Config :" + backProcessConfig.keySet());
			} else {
				throw new Exception("Start time and end time is not available.");
			}
		}
	}

	public void setPendingJob(JobInformation job) {
		this.pendingJob = job;
	}

	public void setStartTime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * Returns the live map, including the copied yhconfig with its timeslot, not a snapshot.
	 */
	public Map<String, Object> getBackProcessConfig() {
		return backProcessConfig;
	}

	public Map<String, List<Map<String, Object>>> getBackProcessOperators() {
		return backProcessOperators;
	}

}
