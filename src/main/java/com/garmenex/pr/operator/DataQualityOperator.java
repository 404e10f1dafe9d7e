/*
 * Builds and submits a Hazelcast Jet data-quality job from an operator configuration map, reading
 * either CSV files in batch or a live socket subscription. The constructor does all the work:
 * after a license check it parses the input and output data streams, adds aspect output channels,
 * checks the ordering of the aswi durations, then sends each source through joinQualityStages and
 * ends it in a websocket or no-op sink. The origDataStreamConfigs field is filled as a side effect
 * of parseInputChannels and passed into every stage, so parsing must run before the pipeline is
 * built. Submission is skipped when a job with the same name already exists, and the config file
 * is moved to a validConfig or invalidConfig folder to match.
 */
package com.garmenex.pr.operator;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.main.Main;
import com.garmenex.main.WellValidatorScheduler;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCDataQualityAspect;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVDQBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;
import com.garmenex.pr.utils.UOMDictionary;
import com.garmenex.pr.utils.UnitOfMeasurementReader;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class DataQualityOperator implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Filled by parseInputChannels and parseOutputChannels, keyed by the trimmed data stream key,
	 * and then handed to every quality stage; it must be filled before joinQualityStages runs.
	 */
	private Map<String, Map<String, Object>> origDataStreamConfigs = new ConcurrentHashMap<>();
	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Largest aswiDuration across all input streams; it must be strictly below deviceAswiDuration
	 * or the constructor throws.
	 */
	private double maxChannelAswiDuration = 0;
	/**
	 * Directory returned by CommonUtils.createDir for the rig; each stage receives it as its
	 * output root.
	 */
	private String rootDir = "";
	/**
	 * Prepended to every aspect channel mnemonic built in addAspectChannels; it stays empty unless
	 * the config supplies it.
	 */
	private String commonPrefix="";
	/**
	 * Maps an aspect name to the suffix used in aspect channel keys and mnemonics; an aspect
	 * missing from this map is used as its own suffix.
	 */
	public Map<String, String> aspectPostFixMap = new HashMap<>();
	/**
	 * Set only after a successful submit; it stays null when the license check fails, the job name
	 * already exists or setup throws.
	 */
	public Job hazelcastJob = null;
	private boolean yhDQAnalysis=false;
	private static final Logger _log = Logger.getLogger(DataQualityOperator.class);

	/**
	 * Any Exception during setup is caught here, logged, and the config file is moved to
	 * invalidConfig, so the caller never sees it. Success leaves hazelcastJob set and registered
	 * in jobConfiguration.
	 */
	public DataQualityOperator(  JetInstance instance, Map<String, Object> operatorConfig ) {

		if(LicenseKeyValidator.validate()) {
			String configFileName = (String) operatorConfig.get("ConfigFileName");
			String configFilePath = (String) operatorConfig.get("ConfigFilePath");
			try {
				jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
				jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

				String operatorName = "";
				String outputPath = "";
				String sourceType = "csv";
				String sinkType = "";
				Map<String, Object> yhconfig = new HashMap<>();
				Map<String, Object> CSVDataSourceConfig = new HashMap<>();
				if ( (operatorConfig.containsKey("yhconfig")) && (operatorConfig.get("yhconfig") != null)) {
					yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");			
				}
				
				// String.valueOf makes a Boolean true and the string "TRUE" both pass, while "yes"
				// or 1 do not.
				if ( (yhconfig.containsKey("yhDQAnalysis")) && (yhconfig.get("yhDQAnalysis") != null) && (String.valueOf(yhconfig.get("yhDQAnalysis")).equalsIgnoreCase("true"))) {
					yhDQAnalysis = true;			
				}
				
				if ((operatorConfig.containsKey("CSVDataSourceConfig"))
						&& (operatorConfig.get("CSVDataSourceConfig") != null)) {
					CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
				}
				
								
				if ((operatorConfig.containsKey("aspectPostFixMap")) && (operatorConfig.get("aspectPostFixMap") != null))
					aspectPostFixMap = (Map<String, String>) operatorConfig.get("aspectPostFixMap");

				if ((operatorConfig.containsKey("commonPrefix")) && (operatorConfig.get("commonPrefix") != null))
					commonPrefix = (String) operatorConfig.get("commonPrefix");
				
				// An empty value counts as absent, so the defaults hold, for example sourceType
				// stays "csv".
				if ( (operatorConfig.containsKey("operatorName")) && (operatorConfig.get("operatorName") != null) && (!operatorConfig.get("operatorName").toString().isEmpty()))
					operatorName = operatorConfig.get("operatorName").toString();
				
				if ( (operatorConfig.containsKey("outputPath")) && (operatorConfig.get("outputPath") != null) && (!operatorConfig.get("outputPath").toString().isEmpty()))
					outputPath = operatorConfig.get("outputPath").toString();
				
				if ( (operatorConfig.containsKey("sourceType")) && (operatorConfig.get("sourceType") != null) && (!operatorConfig.get("sourceType").toString().isEmpty()))
					sourceType = operatorConfig.get("sourceType").toString();
				
				if ( (operatorConfig.containsKey("sinkType")) && (operatorConfig.get("sinkType") != null) && (!operatorConfig.get("sinkType").toString().isEmpty()))
					sinkType = operatorConfig.get("sinkType").toString();
								
				String rigId = "_RIG";
				String preFix = (yhconfig.get("rigId") != null) ? yhconfig.get("rigId").toString() : rigId;
				String logName = "";
				if (yhconfig.containsKey("deviceName")) {
					logName = yhconfig.get("deviceName").toString();
				} 
				String assetId = "";
				if (yhconfig.containsKey("assetId")) {
					assetId = yhconfig.get("assetId").toString();
				} 				
				// With rigId "R1", assetId "A7" and deviceName "D2" this gives
				// "R1_A7_D2_DataQuality"; with no rigId and no assetId or deviceName it gives
				// "_RIG___DataQuality". The name is also the key for the duplicate-job check.
				String jobName = preFix + "_" + assetId+"_"+logName + "_DataQuality";
				jobConfiguration.getJobInfo().setJobName(jobName);

				// inputChannels maps mnemonic to stream key, inputDataStreams maps mnemonic to
				// config, and outputDataStreams maps stream key to config for enabled outputs
				// only.
				Map<String, String> inputChannels = parseInputChannels(operatorConfig);
				Map<String, Map<String, Object>> inputDataStreams = parseInputDataStreams(operatorConfig);
				Map<String, Map<String, Object>> outputDataStreams = parseOutputDataStreams(operatorConfig);
				// prepare output channels map
				addAspectChannels(inputChannels, inputDataStreams, outputDataStreams, operatorConfig);
				//if time-stamp will enable the then add TIME channel into output connection objects
				if ( (yhconfig.containsKey("enableIndex"))) {
					// Boolean.valueOf is true only for "true" in any case, so any other value
					// leaves the time channel out even when enableIndex is present.
					boolean enableTimeStamp = Boolean.valueOf(String.valueOf((yhconfig.get("enableIndex"))));					
					String channelName = yhconfig.containsKey("indexName")?(String) yhconfig.get("indexName"):"TIME";
					if (enableTimeStamp) 
					{
						HashMap<String, Object> timeChannelMap = new HashMap<>();
						timeChannelMap.put("nullvalue", "-999.25");
						timeChannelMap.put("uom", "DateTime");
						timeChannelMap.put("status", "Enable");
				
						outputDataStreams.put(channelName, timeChannelMap);
					}
				}

				double expectedAswiDuration = 0.0,deviceAswiDuration=0.0,wellAswiDuration=0.0;;

				// Every input stream needs an aswiDuration value that parses as a double. With no
				// input streams the max is empty, get() throws NoSuchElementException, and the
				// constructor's catch handles it.
				maxChannelAswiDuration = inputDataStreams.entrySet().parallelStream()
				.map(e1 -> Double.parseDouble(e1.getValue().get("aswiDuration").toString())).max(Double::compare).get();

					 // When these keys are absent the defaults are 60000, 300000 and 60000.
					 deviceAswiDuration = Double.valueOf(operatorConfig.getOrDefault("deviceAswiDuration", 60*1000).toString());
					 wellAswiDuration = Double.valueOf(operatorConfig.getOrDefault("wellAswiDuration", 5*60*1000).toString());
					 expectedAswiDuration = Double.valueOf(operatorConfig.getOrDefault("expectedAswiDuration", 60*1000).toString());
				

				// The order is strict: a channel maximum of 30000 passes against the defaults
				// 60000 and 300000, but a maximum of 60000 fails because it is not below 60000.
				if (!(maxChannelAswiDuration < deviceAswiDuration) || !(deviceAswiDuration < wellAswiDuration)) {
					_log.info(
							"Aswi duration Must be in following order : channelAswiDuration < deviceAswiDuration < wellAswiDuration");
					throw new RuntimeException("Aswi duration order is not valid for job :" + jobName);
				}
				if (outputPath == null || outputPath.isEmpty()) {
					outputPath = Main.BASEPATH + File.separator+"AppData"+File.separator + "Result" + File.separator ;
				}
				// Reads rigId directly from the yhconfig in operatorConfig rather than using
				// preFix, so rigId has to be present at this point for the directory to be
				// created.
				rootDir = CommonUtils.createDir(outputPath, ((Map<String, Object>) operatorConfig.get("yhconfig")).get("rigId").toString());

				Pipeline pipeline = Pipeline.create();
				YhChannelConfig yhChannelConfig = new YhChannelConfig();
				// sourceType is compared ignoring case; any value other than "csv" takes the live
				// socket branch below.
				if (sourceType.equalsIgnoreCase("csv")) {
					DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
					List<File> csvFileList = new ArrayList<>();
					String directoryPath = (String) CSVDataSourceConfig.get("filePath");
					File folder = new File(directoryPath);

					// A file path is used as the single input. For a directory only its direct
					// files whose names end in lowercase ".csv" are taken, and subdirectories are
					// not searched.
					if (folder.isFile()) {
						csvFileList.add(folder);
					} else {
						File[] listOfFiles = folder.listFiles();

						for (File file : listOfFiles) {
							if (file.isFile() && file.getName().endsWith(".csv")) {
								csvFileList.add(file);
							}
						}
					}

					// Every CSV file adds its own source and stage chain to the one shared
					// pipeline, which is submitted once after the loop.
					for (File sourceFile : csvFileList) {
						// Each file gets its own reader built from the same config, and
						// getChannelUoMBasedFactor reloads the unit table on each pass.
						CSVDQBatchDataReaderP csvDataReader = new CSVDQBatchDataReaderP(yhconfig, CSVDataSourceConfig,
								inputChannels, getChannelUoMBasedFactor(inputDataStreams), jobConfiguration);
						csvDataReader.setFilePath(sourceFile.getAbsolutePath());

						// The intersection cast makes the lambda Serializable so Jet can ship it
						// to members, where it wraps this file's reader in a FileReader for each
						// processor.
						FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVDQBatchDataReaderP.FileReader(
								csvDataReader);

						// Timestamps allow a lag of 1000 units, so a window is emitted only after
						// later events advance the watermark past it.
						StreamStage<Object> merged = joinQualityStages(pipeline
								.readFrom(BCSources._CSVDQBatchDataReaderP(csvDataReader, csvContext))
								.withTimestamps(DataPayload::getTs, 1000), jobConfiguration, operatorConfig, rootDir,
								operatorName, inputChannels, origDataStreamConfigs, aspectPostFixMap, expectedAswiDuration,
								yhChannelConfig);

						// The websocket sink needs rigId, yhHost and yhPort in yhconfig; if any is
						// missing the branch is only logged and gets no sink. Any sinkType other
						// than websocket writes to Sinks.noop, which discards every item.
						if (!sinkType.isEmpty() && sinkType.equalsIgnoreCase("websocket")) {
							if ((yhconfig.containsKey("rigId")) && (yhconfig.containsKey("yhHost"))
									&& (yhconfig.containsKey("yhPort"))) {
								merged.writeTo(Sinks.fromProcessor("sinks",
										ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputDataStreams,
												BCSources.getTimeStampEntryParseF(), jobConfiguration,
												new ArrayList<>(), yhChannelConfig))))
										.setLocalParallelism(1);
							} else {
								_log.info("No yellowhammer server configuration found for sink processor.");
							}
						} else {
							merged.setLocalParallelism(1).writeTo(Sinks.noop());
						}
					}

					// All files share one job. The config name is removed from CONFIG_FILE_LIST
					// before it is prefixed with the job id, so the original name is the one
					// removed.
					if (!jobConfiguration.isJobExist(jobName)) {
						this.hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
						Main.CONFIG_FILE_LIST.remove(configFileName);
						configFileName = this.hazelcastJob.getIdString() + "_" + configFileName;
						if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig",true);
					} else {
						_log.info("Job already exist with this name :" + jobName);
						if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig",true);
						Main.CONFIG_FILE_LIST.remove(configFileName);
					}
				} else {
					// The live source is the YH subscription registered for this rig and operator;
					// SocketReader finds it under the job's rigId and operatorNameGlobal.
					jobConfiguration.getJobInfo().setRigId(preFix);
					// Job info is published with the rig id set before the socket source is
					// initialised under the same rig prefix.
					IMapManger.setJobInfo(jobConfiguration.getJobInfo());
					double channelAswiDuration= Math.round(maxChannelAswiDuration);	
					SocketFactory.initSource(yhconfig, inputDataStreams, new ArrayList<>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, preFix + "_" + operatorConfig.get("operatorNameGlobal"));
					SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputDataStreams, yhChannelConfig, jobConfiguration);
					FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader> & Serializable) ctx -> subscribe.new SocketReader(jobConfiguration);
					// Each socket Payload is turned into a DataPayload that keeps its timestamp,
					// channel id, value string, uom, frequency and push and event flags, so the
					// same stage chain serves both sources.
					StreamStage<DataPayload> payloads = pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext))
							.withTimestamps(Payload::getTimestamp, 1000)
							.map(p -> new DataPayload(p.getTimestamp(), p.getChannelId(), p.getValueString(), "A", p.getUom(), p.getFreq(), p.isDatapushEnable(), p.isEvent()));

					StreamStage<Object> merged = joinQualityStages(payloads, jobConfiguration, operatorConfig, rootDir,
							operatorName, inputChannels, origDataStreamConfigs, aspectPostFixMap, expectedAswiDuration,
							yhChannelConfig);
					merged.writeTo(Sinks.fromProcessor("yhSink",ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputDataStreams,BCSources.getTimeStampEntryParseF(), jobConfiguration,new ArrayList<>(), yhChannelConfig)))).setLocalParallelism(1);
					
							if (!jobConfiguration.isJobExist(jobName)) {
								
								this.hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
								// Records the pipeline's DOT graph under the job name.
								WellValidatorScheduler.jobDAG.put(this.hazelcastJob.getName(), pipeline.toDotString());
								JobListDAO jobListDAO = new JobListDAO();
						    	// Persists one row per submitted live job with its id, name,
						    	// status and submission time taken just after submit, the mode
						    	// "LIVE", and the asset and rig identifiers.
						    	JobListVO jobListVO = new JobListVO(Long.valueOf(this.hazelcastJob.getId()), this.hazelcastJob.getName(), CommonUtils.getNewObjectConfigMap(operatorConfig,(String) operatorConfig.get("operatorNameGlobal")), this.hazelcastJob.getStatus().name(), this.hazelcastJob.getSubmissionTime(), "LIVE","",assetId, (String) operatorConfig.get("operatorNameGlobal"),operatorName,(String) yhconfig.get("rigId"));
						    	
						    	jobListDAO.insertJobList(jobListVO);
						    	
						    	configFileName = this.hazelcastJob.getIdString() + "_" + configFileName;
								
								if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
									CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig",true);
							
								// Uses the original ConfigFileName, because the local
								// configFileName now carries the job id prefix.
								if (Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName")))
							    {
									Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
							    	
							    }
								
							} else {
								_log.info("Job already exist with this name :" + jobName);
								if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
									CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig",true);
							
								if (Main.CONFIG_FILE_LIST.contains(configFileName))
							    {
									Main.CONFIG_FILE_LIST.remove(configFileName);
							    	
							    }
							}
					}				// List all jobs in the cluster
			        // After either branch, the submitted job is found among the cluster's jobs and
			        // its handle and JobInfo are stored in jobConfiguration under the JobInfo's
			        // jobId.
			        List<Job> jobs = instance.getJobs();

			        // Iterate through the list of jobs
			        for (Job job : jobs) {
			        	
			        	// Matches only when a job was submitted in this call; the containsKey
			        	// guard keeps an existing entry for that jobId from being replaced.
			        	if(this.hazelcastJob != null && job.getId() == this.hazelcastJob.getId() && !jobConfiguration.getHazelcastJobInfo().containsKey(String.valueOf(jobConfiguration.getJobInfo().getJobId()))) {
			        		jobConfiguration.getHazelcastJobInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()),job);
			        		jobConfiguration.getJobStatusInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()),jobConfiguration.getJobInfo());
			        	}
			        }
				} catch (Exception e) {
				// The stack trace is logged only when debug is enabled; otherwise only the message
				// is logged.
				if (_log.isDebugEnabled())
					_log.error("DataQualityOperator -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
				else
					_log.error("DataQualityOperator -Message: Failed to start operator job. -Error: " + e.getMessage());
				// Also runs when the failure comes after submission, in which case configFileName
				// may already carry the job id prefix.
				if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
					CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig",true);
				 
				if (Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName")))
			    {
					Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
			    	
			    }
					_log.info("No valid configuration file found, services have been stopped.");
			}
		} else {
			_log.info("DataQualityOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Joins the quality stages to a timestamped stream of data payloads. The tumbling window of
	 * size 1 groups payloads per key per timestamp unit (two payloads with key k at ts 5 become
	 * k -> [p1, p2]) before StreamAugmentationP. The channel, device and well stages then run in
	 * that order, each with one processor instance per member, and the expected-quality stage
	 * branches from the same augmented stream and runs beside them until the merge. The caller
	 * ends the returned merged stage in a sink.
	 */
	static StreamStage<Object> joinQualityStages(StreamStage<DataPayload> payloads, JobConfiguration jobConfiguration,
			Map<String, Object> operatorConfig, String rootDir, String operatorName, Map<String, String> inputChannels,
			Map<String, Map<String, Object>> origDataStreamConfigs, Map<String, String> aspectPostFixMap,
			double expectedAswiDuration, YhChannelConfig yhChannelConfig) {
		// The window result holds a map from key to list of payload data and is fed to a single
		// augmentation processor per member.
		StreamStage<Object> splitStage = payloads
				.window(WindowDefinition.tumbling(1))
				.aggregate(AggregateOperations.groupingBy(DataPayload::getKey, AggregateOperations.mapping(
						DataPayload::getDataPayload, AggregateOperations.toList())))
				.customTransform("stream-augmentation-operation",BCSources._StreamAugmentationP(jobConfiguration,
								operatorConfig, rootDir, operatorName, inputChannels,
								origDataStreamConfigs))
				.setLocalParallelism(1);

		StreamStage<Object> dqStage = splitStage
				.customTransform("channelDQ-stream-operation",
						BCSources._ChannelQualityP(jobConfiguration,
								operatorConfig, rootDir, operatorName, inputChannels,
								origDataStreamConfigs, aspectPostFixMap, yhChannelConfig))
				.setLocalParallelism(1)
				.customTransform("deviceDQ-stream-operation",
						BCSources._DeviceQualityP(jobConfiguration,
								operatorConfig, rootDir, operatorName, inputChannels,
								origDataStreamConfigs, aspectPostFixMap))
				.setLocalParallelism(1)
				.customTransform("wellDQ-stream-operation",
						BCSources._WellQualityP(jobConfiguration,
								operatorConfig, rootDir, operatorName, inputChannels,
								origDataStreamConfigs, aspectPostFixMap))
				.setLocalParallelism(1);
		// Branching from splitStage sends every augmented item both into the channel chain and
		// into the expected-quality stage.
		StreamStage<Object> expectedStage = splitStage
				.customTransform("expected-stream-operation",
						BCSources._ExpectedDataQualityP(expectedAswiDuration,
								operatorConfig, rootDir, operatorName, inputChannels,
								origDataStreamConfigs, jobConfiguration, aspectPostFixMap))
				.setLocalParallelism(1);
		// The merged stage interleaves items from both branches in no set order, so one sink
		// receives both kinds of output.
		return dqStage.merge(expectedStage);
	}

	/**
	 * Adds one output entry for each recognised aspect of each enabled output stream, so the sink
	 * publishes them next to the base channels. It must run before the TIME channel is added, and
	 * it needs inputChannels and inputDataStreams from the parse methods.
	 */
	private void addAspectChannels(Map<String, String> inputChannels, Map<String, Map<String, Object>> inputDataStreams,Map<String, Map<String, Object>> outputDataStreams,Map<String, Object> operatorConfig) {
		 // Inverts mnemonic to stream key into stream key to mnemonic, so a channel-type output
		 // key can find the input stream with the same key.
		 Map<String, String> inputChannelsInvert = inputChannels.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
		// Re-parses the config, so its inner maps are the same objects held by outputDataStreams
		// and by operatorConfig.
		for(Map.Entry<String, Map<String, Object>> outChannel : parseOutputDataStreams(operatorConfig).entrySet()) {
			Map<String, Object> outChannelConfig = outChannel.getValue();
			String outChannelKey=outChannel.getKey();
			List<String> aspects=(List<String>) outChannelConfig.get("aspects");
			if(null!=aspects && !aspects.isEmpty()) {				
				for(String aspect: aspects) {
					// Aspects not recognised by BCDataQualityAspect are skipped without notice.
					if(BCDataQualityAspect.contain(aspect)) {
						Map<String, Object> tempOutputChannels= new HashMap<>();
						String tagNum="";
						// For type channel the output key must equal an input stream key, because
						// the inverse lookup and then inputDataStreams give the tag. A type other
						// than channel, device or well leaves the type unset and the tag empty.
						if(outChannelConfig.containsKey("type") && (null!=outChannelConfig.get("type").toString()) && !outChannelConfig.get("type").toString().isEmpty() && outChannelConfig.get("type").toString().equalsIgnoreCase("channel")) {
							tempOutputChannels.put("type", "channel");
							tagNum = inputDataStreams.get(inputChannelsInvert.get(outChannelKey)).get("mnemonic").toString();
						}else if( outChannelConfig.containsKey("type") && (null!=outChannelConfig.get("type").toString()) && !outChannelConfig.get("type").toString().isEmpty() &&  outChannelConfig.get("type").toString().equalsIgnoreCase("device")) {
							tempOutputChannels.put("type", "device");
							tagNum = outChannelKey;
						}else if(outChannelConfig.containsKey("type") && (null!=outChannelConfig.get("type").toString()) && !outChannelConfig.get("type").toString().isEmpty() && outChannelConfig.get("type").toString().equalsIgnoreCase("well")) {
							tempOutputChannels.put("type", "well");
							tagNum = "asset";
						}
						// nullvalue, uom and status must be present on any output that lists
						// aspects, because each is read with toString.
						tempOutputChannels.put("nullvalue", outChannelConfig.get("nullvalue").toString());
						tempOutputChannels.put("uom", outChannelConfig.get("uom").toString());
						tempOutputChannels.put("status", outChannelConfig.get("status").toString());
						tempOutputChannels.put("datatype", "float");
						tempOutputChannels.put("tagNum", tagNum);
						tempOutputChannels.put("mnemonic", commonPrefix+outChannelKey+aspectPostFixMap.getOrDefault(aspect, aspect));
						// Writes tagNum into the shared inner map, so the change also shows in
						// operatorConfig's outputDataStreams.
						outputDataStreams.get(outChannelKey).put("tagNum", tagNum);
						// With key "SPP", aspect "aspectA", suffix map {aspectA: "_QA"} and
						// commonPrefix "DQ_", this adds entry "SPP_QA" with mnemonic "DQ_SPP_QA".
						// Two aspects with the same suffix overwrite each other.
						outputDataStreams.put(outChannelKey+aspectPostFixMap.getOrDefault(aspect, aspect),tempOutputChannels);						
					}
				}
			}
		}		

	}
	/**
	 * Returns a map from trimmed mnemonic to stream key and records each accepted stream config in
	 * origDataStreamConfigs; it throws when inputDataStreams is missing or not a map.
	 */
	public Map<String, String> parseInputChannels(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.containsKey("inputDataStreams")) || operatorConfig.get("inputDataStreams") == null
				|| !(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("DataQualityOperator -parseInputChannels() -Message: " + "inputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
		}
		Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
		Map<String, String> inputChannels = new ConcurrentHashMap<String, String>();
		// Seeds a yhtime entry so it stays in the result unless a stream keyed yhtime replaces it
		// or no other channel is found.
		inputChannels.put("yhtime", "yhtime");
		for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
			if ((dataStream.getValue() instanceof Map))
				if ((dataStream.getValue() instanceof Map)) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					// Entries without a mnemonic, or whose value is not a map, are skipped. On a
					// duplicate mnemonic the first in iteration order wins: " SPP " under s1 and
					// "SPP" under s2 give SPP mapped to s1.
					if (config.containsKey("mnemonic")
							&& !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						if ( (dataStream.getKey().equals("yhtime")) && (inputChannels.containsKey("yhtime"))) {
							inputChannels.remove("yhtime");
						} 
						inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						origDataStreamConfigs.put(dataStream.getKey().trim(), config);
					}
				}
		}
		// When only the seed is left, the result is empty rather than holding yhtime alone.
		if ((inputChannels.size() == 1) && (inputChannels.containsKey("yhtime"))) {
			inputChannels.remove("yhtime");
		} 
		return inputChannels;
	}

	/**
	 * Works the same way as parseInputChannels over outputDataStreams, and it also writes into
	 * origDataStreamConfigs under the output stream keys.
	 */
	public Map<String, String> parseOutputChannels(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.containsKey("outputDataStreams")) || operatorConfig.get("outputDataStreams") == null
				|| !(operatorConfig.get("outputDataStreams") instanceof Map)) {
			_log.error("DataQualityOperator -parseOutputChannels() -Message: " + "outputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
		}
		Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("outputDataStreams");
		Map<String, String> outputChannels = new ConcurrentHashMap<String, String>();
		outputChannels.put("yhtime", "yhtime");
		for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
			if ((dataStream.getValue() instanceof Map))
				if ((dataStream.getValue() instanceof Map)) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					if (config.containsKey("mnemonic")
							&& !outputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
						if ( (dataStream.getKey().equals("yhtime")) && (outputChannels.containsKey("yhtime"))) {
							outputChannels.remove("yhtime");
						} 
						outputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						origDataStreamConfigs.put(dataStream.getKey().trim(), config);
					}
				}
		}
		if ((outputChannels.size() == 1) && (outputChannels.containsKey("yhtime"))) {
			outputChannels.remove("yhtime");
		} 
		return outputChannels;
	}

	/**
	 * Keys each input config by its trimmed mnemonic; the first occurrence wins, and entries
	 * without a mnemonic are dropped. Unlike parseInputChannels it has no yhtime seed and does not
	 * touch origDataStreamConfigs.
	 */
	public static Map<String, Map<String, Object>> parseInputDataStreams(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.containsKey("inputDataStreams")) || operatorConfig.get("inputDataStreams") == null
				|| !(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("DataQualityOperator -parseInputDataStreams() -Message: " + "inputDataStreams".toUpperCase()
					+ " configuration not found within data quality operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within data quality operator configuration.");
		}
		Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
		Map<String, Map<String, Object>> outputStreams = new ConcurrentHashMap<>();
		for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
			if (((dataStream.getValue() instanceof Map))
					&& (dataStream.getValue() instanceof Map)) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if (config.containsKey("mnemonic")
						&& !outputStreams.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
					outputStreams.put(String.valueOf(config.get("mnemonic")).trim(), config);
				}
			}
		}
		return outputStreams;
	}

	/**
	 * Keeps only outputs whose status, after trimming, equals "enable" in any case, keyed by the
	 * trimmed stream key; entries with any other status are left out of every later step.
	 */
	public static Map<String, Map<String, Object>> parseOutputDataStreams(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.containsKey("outputDataStreams")) || operatorConfig.get("outputDataStreams") == null 
				|| !(operatorConfig.get("outputDataStreams") instanceof Map)) {
			_log.error("DataQualityOperator -parseOutputDataStreams() -Message: " + "outputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase()
					+ " configuration not found within DataQuality Operator configuration.");
		}
		Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
		Map<String, Map<String, Object>> outputStreams = new ConcurrentHashMap<>();
		for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
			if ((dataStream.getValue() instanceof Map)) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if ( (config.containsKey("status")) && (config.get("status") != null)
						&& "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())
						&& (!outputStreams.containsKey(dataStream.getKey().trim()))) {
					// Stores the config map itself rather than a copy, so later puts into it
					// change operatorConfig too.
					outputStreams.put(dataStream.getKey().trim(), config);
				}
			}
		}
		return outputStreams;
	}

	/**
	 * Returns a factor for each input stream, keyed like the given map (by mnemonic here), equal
	 * to getBoverC(fromUom) divided by getBoverC(uom); with values 2.0 and 0.5 the factor is 4.0.
	 * The unit table is reloaded on each call.
	 */
	public static Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig) {
		List<UnitOfMeasurement> uoms = UnitOfMeasurementReader.loadChannels();
		UOMDictionary uomDictionary = new UOMDictionary();
		uomDictionary.init(uoms);
		Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<>();

		for (Map.Entry<String, Map<String, Object>> channelConfig : inputChannelsConfig.entrySet()) {
			String toUom = "UNITLESS";
			String fromUOM = "UNITLESS";

			if (channelConfig.getValue().containsKey("fromUom")) {
				fromUOM = channelConfig.getValue().get("fromUom").toString();
			}
			if (channelConfig.getValue().containsKey("uom")) {
				toUom = channelConfig.getValue().get("uom").toString();
			}
			// A missing fromUom or uom defaults to UNITLESS, and UNITLESS on either side leaves
			// the channel without a factor.
			if (("UNITLESS").equalsIgnoreCase(fromUOM) || ("UNITLESS").equalsIgnoreCase(toUom)) {
				continue;
			}

			double fromFarcor = uomDictionary.getBoverC(fromUOM);
			double toFarcor = uomDictionary.getBoverC(toUom);
			// A unit that gives 0 is skipped, which also keeps the division below from dividing by
			// zero.
			if (fromFarcor == 0 || toFarcor == 0) {
				continue;
			}
			channelValMulFactorMap.put(channelConfig.getKey(), fromFarcor / toFarcor);
		}

		return channelValMulFactorMap;
	}
}
