/*
 * Loads a JSON configuration, keeps the enabled entries whose keys BCOperators accepts, and starts
 * each one by building its operator class through reflection. init or initExtended must run first:
 * they fill startupOperators and the initialized flag, and check each config's rig through
 * RestClient. start then walks the registered configs in submitJobToJet. For configs with
 * BackprocessingJobEnable, it also finds the active well and the last stored timestamp, schedules
 * a JobsScheduler timer, replays pending JobInfo_ files from AppData as backfill jobs, and
 * launches a back processing job on its own thread. Connection settings, asset ids and the start
 * time live in instance fields that each config overwrites.
 */
package com.garmenex.pr.operator;

import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.core.JobStatus;
import com.garmenex.bc.backprocess.BackProcessingJob;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.jobs.JobsScheduler;
import com.garmenex.bc.rest.RestClient;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.common.BCOperators;
import com.garmenex.pr.common.YHURI;
import com.garmenex.pr.processor.oes.YhWSocketStreamSourceP;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public class MainOperator {
	/**
	 * Set by initExtended when an enabled config is registered, and cleared when a rig check
	 * fails; start() does nothing while it is false. It belongs to the instance, not to one call,
	 * so an init call that registers nothing still returns true after an earlier success.
	 */
	private boolean initialized = false;
    /**
     * Maps an operator name to its enabled config maps; filled by initExtended and read by
     * submitJobToJet. Each list holds at most one config, because a map has one value per key and
     * putAll replaces a list left by an earlier init call.
     */
    public Map<String, List<Map<String, Object>>> startupOperators = new HashMap<>();
    
    /**
     * Reset for each config in submitJobToJet and read right after, so after start it shows the
     * setting of the last config handled.
     */
    private boolean isBackprocessingJobEnable = false;
	/**
	 * Accumulator that showFileAndDirectory appends to and returns; preparePendingJobs clears it
	 * when done, so each scan starts empty.
	 */
	private List<File> fileList = new ArrayList<>();
	/**
	 * Set by getActiveWEllInfo from the wellID and name in the active asset reply, then used to
	 * build the channel URI in submitJobToJet.
	 */
	private String assetId = "";
	private String subAssetId = "";
	/**
	 * The connection fields that follow are copied from a config's yhconfig in initExtended and
	 * again in submitJobToJet; each config overwrites them, so they hold the values read last.
	 * port is text that both paths bring to a whole number such as "8095".
	 */
	private boolean secureConnection = false;
	private String host = "";
	private String port = "";
	private String clientId = "";
	private String apikey = "";
	private String rigId = "";
	/**
	 * Last stored timestamp of the channel, set by submitJobToJet before the back processing job
	 * starts and passed to it as its start time.
	 */
	private long starttime = 0L;
	/**
	 * Name of the last accepted key with a map value in initExtended, whether or not that operator
	 * is enabled.
	 */
	private String operator = "";
	/**
	 * Starts true and turns false once getRigList reports no rig for any config; in this class
	 * only setRigPresent sets it back.
	 */
	private boolean isRigPresent = true;
	
    public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	private static final Logger _log = Logger.getLogger(MainOperator.class);

    /**
     * Reads the configuration file and registers the enabled operators found in it.
     * @param configFile Configuration file
     * @return If the initialization was fine return true.
     * @throws IOException
     */
    public boolean init(File configFile) throws IOException {
        // readAllBytes is outside the try, so a missing or unreadable file throws IOException to
        // the caller, while parse and setup errors are logged and give false. Gson's untyped parse
        // turns nested objects into maps and numbers into Double, which is why ports and intervals
        // are later read through Double.valueOf.
        byte[] fileContents = Files.readAllBytes(configFile.toPath());
        boolean status = false;
        try {
            Gson gson = new Gson();
            Map<String, Object> configuration = gson.fromJson(new String(fileContents), HashMap.class);
            status = initExtended(configuration, configFile.getName(), configFile.getAbsolutePath());
        } catch (Exception e) {
            if (_log.isDebugEnabled())
                _log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: " + configFile.getName() + " -Error: " + e.getMessage(), e);
            else
                _log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: " + configFile.getName() + " -Error: " + e.getMessage());
        }
        return status;
    }

    /**
     * Registers each enabled operator of an already parsed configuration and returns the
     * initialized field. init calls it, and it can also be called directly with a map built in
     * code. Nothing is registered unless the license key validates.
     */
    public boolean initExtended(Map<String, Object> configuration, String fileName, String filePath) throws IOException{
        if(LicenseKeyValidator.validate()) {
            // Collected locally and merged only if initialized is still true after the loop. A
            // failed rig check clears the flag, and only a later enabled entry sets it again, so
            // the entry order of the configuration map decides the outcome.
            Map<String, List<Map<String, Object>>> startupOperator = new HashMap<>();
            try {
        		Map<String, Object> yhconfig = new HashMap<>();
                for (Map.Entry<String, Object> configJson : configuration.entrySet()) {
                    String operatorName = configJson.getKey();
                    // Keys that BCOperators does not accept are skipped without a log.
                    if (BCOperators.canNameContains(operatorName)) {
                        try {
                            if (configJson.getValue() instanceof Map) {
                            	
                            	// Set before the status check, so operator ends up naming the last
                            	// accepted map entry, enabled or not.
                            	operator = operatorName;
                            	
                                Map<String, Object> operatorConfig = (Map<String, Object>) configJson.getValue();
                                // The whole configuration, the file name and the path are added
                                // even to disabled entries, which changes the caller's map in
                                // place.
                                operatorConfig.put("ConfigFile", configuration);
                                operatorConfig.put("ConfigFileName", fileName);
                                operatorConfig.put("ConfigFilePath", filePath);
                                // Enabled only when the status text equals "Enable" ignoring case,
                                // e.g. "enable" or "ENABLE"; a missing status, "Disabled" or a
                                // Boolean true (text "true") does not count.
                                if (operatorConfig != null && !operatorConfig.isEmpty() && operatorConfig.containsKey("status") && "Enable".equalsIgnoreCase(String.valueOf(operatorConfig.get("status")))) {
                                    if (!startupOperator.containsKey(operatorName)) {
                                        startupOperator.put(operatorName, new ArrayList<>());
                                    }
                                    // The list holds this same map, so the keys added just below
                                    // are also seen by submitJobToJet.
                                    startupOperator.get(operatorName).add(operatorConfig);
                                    initialized = true;
                                    operatorConfig.put("fileName", fileName);
                                    operatorConfig.put("operatorNameGlobal", operatorName);
                                    
                                    // Connection details are read only for enabled entries, and
                                    // only to run the rig check below.
                                    if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
                                    	
                                    	yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
                                		
                                    	if(yhconfig.containsKey("yhHost")) {
                                            host = yhconfig.get("yhHost").toString();
                                        }
                                    	
                                        if(yhconfig.containsKey("yhPort")) {
                                        	try {
                                        		// The port goes through Double and then int: "8095"
                                        		// gives 8095.0 and then "8095"; the Double 8095.0
                                        		// from Gson gives "8095"; "8095.7" gives "8095".
                                        		// Text such as "abc" is logged, and port keeps its
                                        		// earlier value, which is "" at first.
                                        		port = String.valueOf(Double.valueOf(yhconfig.get("yhPort").toString()).intValue());
                                        	}catch (NumberFormatException e) {
                                        		_log.info("BackProcessingJob -setup() -Message: Can't parse yhPort parameter, using default value 443");
                                        	}
                                        }else {
                                        	_log.info("BackProcessingJob -setup() -Message: Parameter yhPort has not been specified, using default value 443");
                                        }
                                        
                                        if(yhconfig.containsKey("clientid")) {
                                        	clientId = yhconfig.get("clientid").toString();
                                        }
                                        
                                        if(yhconfig.containsKey("apikey")) {
                                        	apikey = yhconfig.get("apikey").toString();
                                        }
                                        
                                        if(yhconfig.containsKey("rigId")) {
                                        	rigId = yhconfig.get("rigId").toString();
                                        }
                                        
                                        if(yhconfig.containsKey("secureConnection")) {
                                        	// Boolean.valueOf gives true only for "true" in any
                                        	// case; any other text, e.g. "yes", gives false.
                                        	secureConnection = Boolean.valueOf(yhconfig.get("secureConnection").toString());
                                        }
                                        
                                        try {
        	                                // Asks the server whether rigId exists for this client
        	                                // and key. If yhPort was missing, port still holds an
        	                                // earlier value, "" at first.
        	                                boolean isRig = RestClient.get(secureConnection, host, String.valueOf(port)).getRigList(clientId, apikey, rigId);
        	                                // On a negative answer the config is taken back out,
        	                                // the name is dropped once its list is empty, and both
        	                                // flags are cleared, so start() skips it.
        	                                if(!isRig) {
        	                                	startupOperator.get(operatorName).remove(operatorConfig);
        	                                	if(startupOperator.get(operatorName).isEmpty()) {
        	                                		startupOperator.remove(operatorName);
        	                                	}
        	                                	initialized = false;
        	                                	isRigPresent = false;
        	                                }
                            			}catch (Exception exp) {
                                    		// A rig check that throws is only logged; the config
                                    		// stays registered and initialized stays true.
                                    		if(_log.isDebugEnabled())
                                    		_log.error("YhWSocketStreamSourceP -getActiveAsset() "+"-Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port["+port+"] -"+"Error:"+exp.getMessage(),exp);
                                    		else
                                    		_log.error("YhWSocketStreamSourceP -getActiveAsset() "+"-Message: Exception occured while getActiveAsset request to YellowHammer server . -Host["+host+"] -Port["+port+"] -"+"Error:"+exp.getMessage());
                                    	}
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An error in one operator's section is logged, and the loop goes on
                            // to the next key.
                            if (_log.isDebugEnabled())
                                _log.error("MainOperator -init() -Message: Unable to parse operator configuration. -Operator: " + operatorName + " -Error: " + e.getMessage(), e);
                            else
                                _log.error("MainOperator -init() -Message: Unable to parse operator configuration. -Operator: " + operatorName + " -Error: " + e.getMessage());
                        }
                    }

                }
                // putAll replaces any list that an earlier init call registered under the same
                // name.
                if (initialized)
                    startupOperators.putAll(startupOperator);
            } catch (Exception e) {
                if (_log.isDebugEnabled())
                    _log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: " + fileName + " -Error: " + e.getMessage(), e);
                else
                    _log.error("MainOperator -init() -Message: Unable to parse configuration. -ConfigFileName: " + fileName + " -Error: " + e.getMessage());
            }
        }else{
            // With an invalid key nothing is registered, and the earlier initialized value is
            // returned.
            _log.info("MainOperator -init() Operators initialized failed. Invalid License Key!");
        }
        return initialized;
    }

    public boolean isRigPresent() {
		return isRigPresent;
	}

	public void setRigPresent(boolean isRigPresent) {
		this.isRigPresent = isRigPresent;
	}

	/**
     * Start operators
     * @throws SecurityException
     * @throws IllegalArgumentException
     */
    public void start() throws SecurityException, IllegalArgumentException {
        // init or initExtended must have registered something before start; otherwise only an info
        // line is logged.
        if (!initialized) {
            _log.info("Services have not been initialized properly.");
            return;
        }
        if (!startupOperators.isEmpty()) {
            // The license is checked again here, separately from the check in initExtended.
            if(LicenseKeyValidator.validate()){
                // Runs on the caller's thread and returns only after every config has been
                // handled, including all sleeps and backfill jobs.
                submitJobToJet();
            }else{
                _log.info("Operators start failed. Invalid License Key!");
            }
        }else {
            _log.info("No valid configuration found, services have been stopped.");
        }
    }
    
    /**
     * For each registered config this optionally prepares back processing, submits the live job,
     * then sleeps. With defaults and back processing on, one config takes at least 1 s (park in
     * submitLiveJob) + 5 s (liveJobInterval) + the backfill jobs + 60 s (startDelayInterval),
     * about 66 s plus the network calls.
     */
    private void submitJobToJet() {
    	for (Map.Entry<String, List<Map<String, Object>>> configJsons : startupOperators.entrySet()) {
    		String operatorName = configJsons.getKey();
    		// All values are milliseconds, used by Thread.sleep and the Timer: 5000 is 5 s,
    		// 3000000 is 50 minutes and 60000 is 1 minute.
    		long liveJobInterval = 5000L;
            long transferInertval = 3000000L;
            long startDelayInterval = 60000L;
            // The try wraps the whole config loop, so an exception ends the rest of this
            // operator's configs, while the outer loop goes on to the next operator name.
            try {
            	for(Map<String, Object> configJson : configJsons.getValue()) {
            		// A config without yhconfig keeps back processing off, since the flag can only
            		// be set from yhconfig.
            		Map<String, Object> yhconfig = new HashMap<>();
            		isBackprocessingJobEnable = false;
        			if(configJson.containsKey("yhconfig") && configJson.get("yhconfig") != null) {
        				
        				
        				yhconfig = (Map<String, Object>) configJson.get("yhconfig");
        				
        				if(yhconfig.containsKey("BackprocessingJobEnable")) {
                			// This is a field and is reset per config, so a config without
                			// BackprocessingJobEnable runs no back processing.
                			isBackprocessingJobEnable = Boolean.valueOf(yhconfig.get("BackprocessingJobEnable").toString());
                		}
        				if(yhconfig.containsKey("inisiate-liveJob-interval")) {
                			// Intervals are parsed as a double from toString and truncated, so
                			// integer text such as "60000" and the "60000.0" text of a Double
                			// from an untyped Gson parse are both accepted.
                			liveJobInterval = Double.valueOf(yhconfig.get("inisiate-liveJob-interval").toString()).longValue();
                		}
        				// timeout becomes the JobsScheduler period; 0 or a negative value turns
        				// the timer off.
        				if(yhconfig.containsKey("timeout")) {
                			transferInertval = Double.valueOf(yhconfig.get("timeout").toString()).longValue();
                		}
        			}
        			
        			// Read from the operator config itself, not from yhconfig.
        			if(configJson.containsKey("startDelayInterval")) {
                		startDelayInterval = Double.valueOf(configJson.get("startDelayInterval").toString()).longValue();
                	}
        			if(isBackprocessingJobEnable) {
        				// Read again from this config, because after initExtended the fields may
        				// hold another config's values.
        				if(yhconfig.containsKey("yhHost")) {
                            host = yhconfig.get("yhHost").toString();
                        }
            			
                        if(yhconfig.containsKey("yhPort")) {
                        	try {
                        		// Here port keeps the raw text, e.g. "8095.0"; getActiveWEllInfo
                        		// normalizes it to "8095" before use.
                        		port = yhconfig.get("yhPort").toString();
                        	}catch (NumberFormatException e) {
                        		_log.info("BackProcessingJob -setup() -Message: Can't parse yhPort parameter, using default value 443");
                        	}
                        }else {
                        	_log.info("BackProcessingJob -setup() -Message: Parameter yhPort has not been specified, using default value 443");
                        }
                        
                        if(yhconfig.containsKey("clientid")) {
                        	clientId = yhconfig.get("clientid").toString();
                        }
                        
                        if(yhconfig.containsKey("apikey")) {
                        	apikey = yhconfig.get("apikey").toString();
                        }
                        
                        if(yhconfig.containsKey("rigId")) {
                        	rigId = yhconfig.get("rigId").toString();
                        }
                        
                        if(yhconfig.containsKey("secureConnection")) {
                        	secureConnection = Boolean.valueOf(yhconfig.get("secureConnection").toString());
                        }
                        
                        // Needs port as numeric text; an empty port falls back to 443. Other
                        // text throws, and that exception ends this operator's loop.
                        getActiveWEllInfo();
                        
                        String deviceName = "BLUECARDINAL";
                        if(yhconfig.containsKey("deviceName")) {
                        	deviceName = yhconfig.get("deviceName").toString();
                        }
                        
                        // Uses the ids found by getActiveWEllInfo; if no active asset was found,
                        // the ids from an earlier lookup or "" are used.
                        YHURI channelUri = new YHURI(assetId, subAssetId, deviceName, "yhtime");
                        _log.info("Channel URI : " + channelUri);
                        
                        List<String> uriLists = new ArrayList<>();
                		uriLists.add(channelUri.toString());
                		// The request body serializes as
                		// {"PARAMS":{"TSCHANNEL_NAME":"timestamp","SORT_ORDER":true,"CHANNELS":{"URI":["<channel
                		// uri>"]}}}; HashMap key order in the output may differ.
                		Map<String, Object> params = new HashMap<>();
                		Map<String, Object> urisInfo = new HashMap<>();
                		urisInfo.put("URI", uriLists);
                		params.put("TSCHANNEL_NAME", "timestamp");
                		params.put("SORT_ORDER", true);
                		params.put("CHANNELS", urisInfo);
                		Map<String, Object> channels = new HashMap<>();
                		channels.put("PARAMS", params);
                		
                		Gson gson = new Gson();
        				String jsonString = gson.toJson(channels);
                    	
                		Map<String, Object> firstPayloadInfo = RestClient.get(secureConnection, host, String.valueOf(port)).getLastTimestamp(clientId, apikey, jsonString);
                		
                		if(firstPayloadInfo != null && firstPayloadInfo.containsKey("TIMESTAMP")) {
                			// The value is parsed as a double and truncated, so 1234.9 becomes
                			// 1234. Without TIMESTAMP, starttime is 0, as for the first config.
                			starttime = Double.valueOf(String.valueOf(firstPayloadInfo.get("TIMESTAMP"))).longValue();
                		} else {
                			starttime = 0L;
                		}
                		
                		_log.info("START TIME :" + starttime);
        			}
                	// The live job is submitted for every config, with or without back processing;
                	// when back processing is on, it comes after the asset and timestamp lookups.
                	submitLiveJob(operatorName, Main.JET_CONTAINER, configJson);
                	if(isBackprocessingJobEnable) {
                		// Waits liveJobInterval on this thread before the timer and the backfill
                		// start.
                		Thread.sleep(liveJobInterval);
                		if (transferInertval > 0) {
                        	// Timer.schedule needs a positive period, so the check above also
                        	// avoids its IllegalArgumentException. The first run is immediate
                        	// (delay 0), and each config gets its own Timer thread, which is not a
                        	// daemon.
                        	Timer timer = new Timer();
                        	JobsScheduler intruptedJobScheduler = new JobsScheduler(this, operatorName);
                            timer.schedule(intruptedJobScheduler, 0, transferInertval);
                        }
                		List<JobInformation> pendingJobs = new ArrayList<>();
                	        // Pending job files are read from
                	        // BASEPATH/AppData/Backfill_Pending_Job.
                	        String backfillJobsParent = Main.BASEPATH + File.separator + "AppData" + File.separator + "Backfill_Pending_Job" + File.separator;
                		// Moves every JobInfo_ file of AppData/Backfill_Pending_Job into
                		// Current_JobRunning_Files, so the same files are not picked up on the
                		// next start.
                		preparePendingJobs(backfillJobsParent, pendingJobs);
                		// Blocks until every pending job's task has ended; only then does the back
                		// processing thread start, with the starttime found above.
                		executeBackfillingJob(operatorName, pendingJobs, configJson);
                		executeBackProcessJob(operatorName, starttime, configJson);
                	}
                	// Sleeps after every config, the last one included, so start returns only
                	// after the final delay.
                	Thread.sleep(startDelayInterval);
                }
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.error("Failed start to Operator. " + e.getMessage(), e);
                } else {
                    _log.error("Failed start to Operator. " + e.getMessage());
                }
            }
    	}
    }
    /**
     * Returns at once; the work runs on a new thread named BackProcessing-Thread. starttime is the
     * value found by submitJobToJet (0 when none). Errors are logged on that thread and not
     * reported to the caller.
     */
    public void executeBackProcessJob(String operatorName, long starttime, Map<String, Object> configJson) {
        Thread backProcessingThread = new Thread(() -> {
            try{
                BackProcessingJob backProcessingJob = new BackProcessingJob();
                // Starts from the live job's config, as initExtended completed it, behind the
                // licence check that reading the config files had.
                if (LicenseKeyValidator.validate()) backProcessingJob.getBackProcessConfig().putAll(configJson);
                backProcessingJob.setStartTime(starttime);
                // init runs before the submit, and the submit then waits for the lock of any other
                // submitLiveJob call in progress.
                backProcessingJob.init();
                submitLiveJob(operatorName, Main.JET_CONTAINER, backProcessingJob.getBackProcessConfig());
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.error("Failed start to BackProcessJob. " + e.getMessage(), e);
                } else {
                    _log.error("Failed start to BackProcessJob. " + e.getMessage());
                }
            }
        }, "BackProcessing-Thread");
        backProcessingThread.start();
    }

    /**
     * Runs one BackProcessingJob per pending job and waits for each before starting the next, so
     * jobs run one at a time in list order while the caller's thread blocks. An empty list does
     * nothing; otherwise the caller's list is emptied at the end.
     */
    public void executeBackfillingJob(String operatorName, List<JobInformation> pendingJobs, Map<String, Object> configJson) {
        if (!pendingJobs.isEmpty()) {
                for (JobInformation jobInformation : pendingJobs) {
                    ExecutorService service = Executors.newFixedThreadPool(pendingJobs.size());
                    service.execute(() -> {
                            try {
                            BackProcessingJob backProcessingJob = new BackProcessingJob();
                            if (LicenseKeyValidator.validate()) backProcessingJob.getBackProcessConfig().putAll(configJson);
                            // Each task builds its own BackProcessingJob, with the pending job's
                            // information set on top of the copied config.
                            backProcessingJob.setPendingJob(jobInformation);
                            backProcessingJob.init();
                            submitLiveJob(operatorName, Main.JET_CONTAINER, backProcessingJob.getBackProcessConfig());
                      }catch (Exception e) {
                          if (_log.isDebugEnabled()) {
                              _log.error("Failed start to Operator. " + e.getMessage(), e);
                          } else {
                              _log.error("Failed start to Operator. " + e.getMessage());
                          }
                      }
                    });
                    // shutdown lets the one submitted task finish, and awaitTermination with
                    // Integer.MAX_VALUE days waits with no practical limit. An interrupt is logged
                    // and the loop moves on to the next job.
                    service.shutdown();
                    try {
                      service.awaitTermination(Integer.MAX_VALUE, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                      if (_log.isDebugEnabled()) {
                          _log.error("Failed start to Operator. " + e.getMessage(), e);
                      } else {
                          _log.error("Failed start to Operator. " + e.getMessage());
                      }
                    }
                }
                pendingJobs.clear();
        }
        
    }
    /**
     * Instantiates the operator class registered in BCOperators with the shared Jet instance and the given configuration
     * @param operatorName short operator name, found within BCOperators
     **/
    public synchronized void submitLiveJob(String operatorName, JetInstance instance, Map<String, Object> configJson) {
        // synchronized on this MainOperator, so live, backfill and back processing submissions
        // never overlap. The class comes from BCOperators, is loaded again through Main's class
        // loader by its canonical name, and its (JetInstance, Map) constructor gets
        // Main.JET_CONTAINER and the config. The new object is not kept. A missing constructor
        // throws NoSuchMethodException, which the outer catch logs.
        try {
            try {
                Class<?> clazz = BCOperators.getElementByName(operatorName).getOperatorClazz();
                ClassLoader classLoader = Main.class.getClassLoader();
                Class<?> jobClazz = classLoader.loadClass(clazz.getCanonicalName());
                Constructor<?> constructor = jobClazz.getConstructor(JetInstance.class, Map.class);
                constructor.newInstance(Main.JET_CONTAINER, configJson);
            } catch (InstantiationException e) {
                if (_log.isDebugEnabled()) {
                    _log.error("Operator " + operatorName + " has no constructor with jet instance and map. Exception: " + e.getMessage(), e);
                } else {
                    _log.error("Operator " + operatorName + " has no constructor with jet instance and map. Exception: " + e.getMessage());
                }
            }

            // Runs only when construction succeeds or throws InstantiationException; other
            // failures skip it. Because the lock is held, successful submissions are at least 1 s
            // apart.
            LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("MainOperator -start() -Message: Unexpected exception occurred while build new operator. -Operator: " + operatorName + " -Error: " + e.getMessage(), e);
            } else {
                _log.error("MainOperator -start() -Message: Unexpected exception occurred while build new operator. -Operator: " + operatorName + " -Error: " + e.getMessage());
            }
        }
    }
    
    /**
     * Lists the regular files directly in filePath (no subdirectories) and reads only the first
     * line of each JobInfo_ file as a JobInformation JSON. A job is kept when its status is
     * RUNNING, or STARTING with type HISTORICAL; a COMPLETED job, or STARTING with another type,
     * is not added.
     */
    public  void  preparePendingJobs(String filePath, List<JobInformation> pendingJobs) {
    		// This is fileList itself, which the clear at the end empties, so files must not be
    		// used after this method.
    		List<File> files = showFileAndDirectory(new File(filePath), 0);
    		if(!files.isEmpty())
    		for(File file : files) {
    			// The match uses contains, so a name such as "old_JobInfo_3.json" also counts.
    			if(file.getName().contains("JobInfo_")) {
    				String line = null;
    				try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
    				    line = reader.readLine();
    				} 	catch (Exception e) {
        				if (_log.isDebugEnabled()) {
                            _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage(), e);
                        } else {
                            _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage());
                        }
        			}
    				if(line != null) {
    				  try {
    				    Gson gson = new Gson();
    				    JobInformation pendingJob = gson.fromJson(line, JobInformation.class);
    				    // A null status or type throws, which is caught and logged below, and the
    				    // file is still moved. Statuses are compared with Jet's JobStatus names,
    				    // e.g. "RUNNING".
    				    if((pendingJob.getStatus().equals(JobStatus.RUNNING.name())) || (pendingJob.getStatus().equals(JobStatus.STARTING.name()) && (pendingJob.getType().equals("HISTORICAL")))) {
    				    	pendingJobs.add(pendingJob);
    				    }
    				  } catch (Exception e) {
    					if (_log.isDebugEnabled()) {
                            _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage(), e);
                        } else {
                            _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage());
                        }
    				  }
    				}
    				// The prefix turns the pattern's slashes, colons and dot into underscores and
    				// the space into T, so a file becomes yyyy_MM_ddTHH_mm_ss_SSS_JobInfo_7.json.
    				// The move happens even when reading or parsing failed or the job was not
    				// kept.
    				DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
    			    LocalDateTime now = LocalDateTime.now();
    			    String dateTime = dtf.format(now);
    			    dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");
    				File f = new File(Main.BASEPATH + File.separator + "AppData" + File.separator + "Current_JobRunning_Files");
    				// mkdir creates only the last folder and its result is ignored; if AppData is
    				// missing, the move below fails and is logged.
    				if(!f.exists()) {
    					f.mkdir();
    				}
    				String newname = f.getAbsolutePath() + File.separator + dateTime + "_" + file.getName();
					try {
						Files.move(file.toPath(), new File(newname).toPath(), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException e) {
						if (_log.isDebugEnabled()) {
		                     _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage(), e);
		                    } else {
		                        _log.error("MainOperator -preparePendingJobs() Message :" + e.getMessage());
		                    }
					}
    			}
    		}
    		fileList.clear();
    	}
    	
    /**
     * Logs the directory name and each file with indentation (depth 0 for the directory, 2 for its
     * files) and adds the regular files directly inside it to fileList. listFiles returns null for
     * a missing directory or an I/O error, and then nothing is added.
     */
    private  List<File> showFileAndDirectory(File dirPath, int intend) {
    		String dirIntend = getTextIntend(intend);
    		_log.info(dirIntend + dirPath.getName() + "/");
    		  
    		File[] files = dirPath.listFiles();
    		if(files != null)
    		for(File file : files) {
    		    if(file.isFile()) {
    		      	String fileIntend = getTextIntend(intend + 2);
    		      	_log.info(fileIntend + file.getName());
    		      	fileList.add(file);
    		    }
    		}
    		return fileList;
    	}

    /**
     * Repeats " |--" once per level: 2 gives " |-- |--", and 0 or a negative value gives "".
     */
    private String getTextIntend(int intend) {
        StringBuilder  builder = new StringBuilder();
        for(int i = 0; i < intend; i++) {
          builder.append( " |--");
        }
        return builder.toString();
      }

	public static void main (String[] args) throws Exception{
    	Map<String, Object> yhConfig = new HashMap<>();
    	
    	yhConfig.put("assetId", "GARMENEX");
    	yhConfig.put("subAssetId", "");
		yhConfig.put("yhHost", "192.168.1.165");
    	yhConfig.put("yhPort", "8095");
    	yhConfig.put("clientid", "YOUR_CLIENT_ID");
    	yhConfig.put("apikey", "YOUR_API_KEY");
    	yhConfig.put("deviceName","3PS_VALIDATE107");
    	yhConfig.put("dataType","RAW");
    	yhConfig.put("dataFlowMode","0");
    	yhConfig.put("maxMessageSize","1048576");
    	yhConfig.put("timeout","60000");
    	yhConfig.put("secureConnection","false");
    	yhConfig.put("keystorepath","");
    	yhConfig.put("autoReconnect","true");
    	yhConfig.put("reconnectInterval","60000");
    	yhConfig.put("payloadType", "csvsparse");
    	
    	yhConfig.put("keepDataHistory", "false");
    	
    	Map<String, Object> dataStreams = new HashMap<>();
    	
    	
    	Map<String, Object> rop = new HashMap<>();
		rop.put("mnemonic", "ROP");
		dataStreams.put("ROP", rop);
		
		Map<String, Object> bitWeight = new HashMap<>();
		bitWeight.put("mnemonic", "[0116]Weight-on-Bit (surf,avg)");
		bitWeight.put("min", "-24");
		bitWeight.put("max", "-1");
		bitWeight.put("lastKnownValue", "true");
		bitWeight.put("nullValues","-999.25");
		bitWeight.put("typeOfAggregation","avg");
		dataStreams.put("bitWeight", bitWeight);
		
		Map<String, Object> rotaryTorque = new HashMap<>();
		rotaryTorque.put("mnemonic", "NOV_RS_LOG_[0118]Rotary Torque (surf,avg)");
		dataStreams.put("rotaryTorque", rotaryTorque);
		
		Map<String, Object> acromag_rpm = new HashMap<>();
		acromag_rpm.put("mnemonic", "01_Global_HNP_DL_acromag_rpm");
		dataStreams.put("ROTATIONAL_VELOCITYRPM", acromag_rpm);
		
		Map<String, Object> hookLoad = new HashMap<>();
		hookLoad.put("mnemonic", "NOV_RS_LOG_[0114]Hookload (avg)");
		dataStreams.put("hookLoad", hookLoad);
		
		Map<String, Object> holeDepth = new HashMap<>();
		holeDepth.put("mnemonic", "NOV_RS_LOG_[0711]Depth Hole (meas)");
		dataStreams.put("holeDepth", holeDepth);
		
		Map<String, Object> blockHeight = new HashMap<>();
		blockHeight.put("mnemonic", "NOV_RS_LOG_[0112]Block Position");
		dataStreams.put("blockHeight", blockHeight);
		
		Map<String, Object> rotaryRPM = new HashMap<>();
		rotaryRPM.put("mnemonic", "NOV_RS_LOG_[0120]Rotary Speed (surf,avg)");
		dataStreams.put("rotaryRPM", rotaryRPM);
		
		Map<String, Object> pumpSpm3 = new HashMap<>();
		pumpSpm3.put("mnemonic", "NOV_RS_LOG_[0123]Pump Stroke Rate #3");
		dataStreams.put("pumpSpm3", pumpSpm3);
		
		Map<String, Object> pumpSpm2 = new HashMap<>();
		pumpSpm2.put("mnemonic", "NOV_RS_LOG_[0124]Pump Stroke Rate #2");
		dataStreams.put("pumpSpm2", pumpSpm2);
		
		Map<String, Object> pumpSpm1 = new HashMap<>();
		pumpSpm1.put("mnemonic", "NOV_RS_LOG_[0123]Pump Stroke Rate #1");
		dataStreams.put("pumpSpm1", pumpSpm1);
		
		Map<String, Object> totalSPM = new HashMap<>();
		totalSPM.put("mnemonic", "NOV_RS_LOG_[0123]Pump Stroke Rate #1");
		dataStreams.put("totalSPM", totalSPM);
		
		Map<String, Object> totalFlowIn = new HashMap<>();
		totalFlowIn.put("mnemonic", "NOV_RS_LOG_[0130]Mud Flow In (avg)");
		dataStreams.put("totalFlowIn", totalFlowIn);
		
    	Map<String, Object> operatorConfig = new HashMap<>();
		//general info
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("sinkname", "raw-data");
		operatorConfig.put("groupPassword","");
		operatorConfig.put("remoteCacheEnable","true");
		operatorConfig.put("remoteCacheHost","localhost");
		operatorConfig.put("remoteCachePort","5701");
		//yh server info
		operatorConfig.put("yhconfig", yhConfig);
		// live stream nmemonics
		operatorConfig.put("dataStreams", dataStreams);
		// Operator realted info
		
		operatorConfig.put("payloadIdentifier", "data");
    
    }
	/**
	 * Reads the host, port, clientId, apikey, secureConnection and rigId fields, so the caller
	 * must set them first. It writes the normalized port back, e.g. "8095.0" becomes "8095", and
	 * the later getLastTimestamp call uses that value.
	 */
	public void getActiveWEllInfo() {
		
		// assetId and subAssetId change only when the reply has both wellID and name. Otherwise
		// the previous values stay, which are "" at first.
		// An empty port falls back to 443, the default named in the yhPort log messages.
		port = port.isEmpty() ? "443" : String.valueOf(Double.valueOf(port).intValue());
		Map<String, Object> activeWellboreInfo = YhWSocketStreamSourceP.getActiveAsset(host, Integer.valueOf(port), clientId, apikey, secureConnection, rigId);
		
		if(activeWellboreInfo != null && activeWellboreInfo.containsKey("wellID") && activeWellboreInfo.containsKey("name")) {
			
			assetId = String.valueOf(activeWellboreInfo.get("wellID"));
			subAssetId = String.valueOf(activeWellboreInfo.get("name"));	
			
		}
	}
}
