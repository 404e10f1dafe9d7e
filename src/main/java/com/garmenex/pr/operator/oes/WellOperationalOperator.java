/*
 * Turns one operator configuration map into a Hazelcast Jet streaming job. The constructor checks
 * the license, derives the job's time range, type (LIVE or HISTORICAL) and name, then attaches a
 * CSV-file source or a websocket source to one Pipeline. Either source then runs through
 * createStreamStageFromStreanPayloadStage: sliding per-channel aggregation, one map per slide
 * step, then a fixed chain of event processors ending in a websocket or no-op sink. A job is
 * submitted only when no job of that name exists, and the config file then moves to validConfig or
 * invalidConfig. The JobConfiguration built here is handed to readers, sinks and the socket
 * registry alike.
 */
package com.garmenex.pr.operator.oes;

import com.google.gson.Gson;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.datamodel.KeyedWindowResult;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.main.Main;
import com.garmenex.main.WellValidatorScheduler;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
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

/**
 * Serializable matters because the websocket reader lambda in the constructor reads the
 * jobConfiguration field, which makes it capture this operator instance, and Jet has to serialize
 * that lambda with the pipeline when the job is submitted. The CSV reader lambda captures only a
 * local reader, and the windowing lambdas capture nothing from the instance. All the work happens
 * inside the constructor; afterwards an instance only exposes the submitted Job, the
 * JobConfiguration and the unit-factor helper.
 */
public class WellOperationalOperator implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the Job returned by newJob. It stays null when the license check fails, when a job
	 * with the same name already exists, when the websocket source key is already taken, or when
	 * an exception is thrown before submission. getJob returns it unchanged, so callers must
	 * expect null.
	 */
	public Job hazelcastJob = null;
	public static Map<String, Object> hazelcastJobInfo = new ConcurrentHashMap<>();
	public static Map<String, Object> JobStatusInfo= new ConcurrentHashMap<>();
	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Raw subscriptionType text copied from yhconfig. It keeps "0" when yhconfig has no such key,
	 * even if sourceType later makes the job HISTORICAL; the local type variable, not this field,
	 * decides LIVE versus HISTORICAL and whether a database record is written.
	 */
	public String subscriptionType = "0";
	public boolean isBackFillJobComplete = false;
	
	/**
	 * Set to configBean.getPreFix() in the constructor. It becomes part of the websocket source
	 * key and is stored as the JobInfo rig id for websocket sources, while CSV sources store
	 * "csv_" plus the CSV rigId instead.
	 */
	public String rigID = "";
	
	private static final Logger _log = Logger.getLogger(WellOperationalOperator.class);

	/**
	 * Builds nothing: no pipeline, no job and only the default JobConfiguration, so getJob returns
	 * null on such an instance.
	 */
	public WellOperationalOperator() {
	}
	
	/**
	 * The type parameter T only types the conversion functions returned by
	 * BCSources.getTimeStampEntryParseF and handed to the sinks; callers never name it.
	 * Configuration parsing, pipeline building, job submission and config-file bookkeeping all run
	 * inside this constructor, in that order. Steps before the try block can still throw out of
	 * the constructor; from pipeline building onward, exceptions are logged and the config file is
	 * moved to invalidConfig, so a caller learns the outcome from getJob and from the folder the
	 * file ends up in.
	 */
	public <T> WellOperationalOperator(JetInstance instance, Map<String, Object> operatorConfig) {
		// Nothing below runs without a valid license: no JobInfo status, no DrillingEnabled flag,
		// no pipeline and no file moves; only the message in the else branch at the end is logged.
		if(LicenseKeyValidator.validate()) {
			// Status and operatorConfig are stored on the shared JobInfo first, so the object
			// already carries them when it is later passed to readers, sinks, IMapManger and the
			// job record.
			jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
			// Both names are read once here. On a successful submission configFileName is
			// rewritten with the Jet job id in front, which is why the list cleanup further down
			// re-reads the original key from operatorConfig.
			String configFileName = (String)operatorConfig.get("ConfigFileName");
			String configFilePath = (String)operatorConfig.get("ConfigFilePath");
		
			ConfigBean configBean = new ConfigBean(operatorConfig);
			// Written to the cluster map before any source is checked, keyed by asset id plus
			// "_DrillingEnabled", so the flag is true even for configs that later fail, are
			// rejected as duplicates or have their source key already taken.
			Main.JET_CONTAINER.getMap("DrillingEnabled").put(configBean.getAssetId()+"_DrillingEnabled", true);
		
			if(configBean.getYhconfig().containsKey("timeslots")) {
				// Only the first timeslot is used; any further slots in the list are ignored. An
				// empty list makes get(0) throw, and because this runs before the try block, that
				// exception leaves the constructor. In the sample config the first slot spans
				// 1457140285000 to 1457140483000.
				Map<String, Object> timeslots = ((List<Map<String, Object>>)configBean.getYhconfig().get("timeslots")).get(0);
				// Passing the value through String.valueOf lets the parse accept whatever object
				// the map holds, as long as its text is a plain integer; the sample config stores
				// the times as quoted strings, which meet that rule.
				Long startTime = Long.parseLong(String.valueOf(timeslots.get("starttime")));
				
				// Resume from the last analysed payload when it is later than the configured start.
				try {
					// Worked case: with starttime 1457140285000 and lastPayloadAnalysed
					// 1457140400000 the start moves to 1457140400000 and is also written back into
					// the timeslot map; an equal or earlier value leaves both untouched. A value
					// that fails to parse ends in the empty catch, so the configured start stays
					// in force.
					if(operatorConfig.containsKey("lastPayloadAnalysed") && operatorConfig.get("lastPayloadAnalysed") != null) {
						boolean compare = Long.parseLong(String.valueOf(operatorConfig.get("lastPayloadAnalysed"))) > startTime;
						if(compare) {
							startTime = Long.parseLong(String.valueOf(operatorConfig.get("lastPayloadAnalysed")));
							// This mutates the first timeslot map reached through
							// configBean.getYhconfig(), so any later reader of that timeslot
							// through configBean sees the resumed start rather than the configured
							// one.
							timeslots.put("starttime", startTime);
						}
					}
				}catch(Exception e) {
				}
				
				// Start and end reach the JobInfo only when timeslots exist; without them the
				// JobInfo keeps whatever values JobConfiguration gave it. The end time is never
				// adjusted, so the resumed start from above can move closer to it.
				jobConfiguration.getJobInfo().setStartTime(startTime);
				jobConfiguration.getJobInfo().setEndTime(Long.parseLong(String.valueOf(timeslots.get("endtime"))));
			}		
			// The base name is prefix_assetId_OperationalEvent; for example prefix R1 and asset W1
			// give R1_W1_OperationalEvent. LIVE jobs keep exactly this name, so a second LIVE
			// config with the same prefix and asset produces the same name for the isJobExist
			// check further down.
			String jobName=configBean.getPreFix()+"_"+configBean.getAssetId()+"_OperationalEvent";	
			
			// Defaults to LIVE. When neither subscriptionType nor sourceType is present, setType
			// is never called, yet this default still decides the LIVE database insert further
			// down.
			String type = "LIVE";
			rigID = configBean.getPreFix();
			// subscriptionType in yhconfig takes precedence over sourceType: "0" means LIVE and
			// any other value means HISTORICAL. A HISTORICAL name gets the JobInfo job id
			// appended, for example R1_W1_OperationalEvent followed by that id, so its name
			// differs from the live job's name for the same prefix and asset.
			if(configBean.getYhconfig().containsKey("subscriptionType")) {
				type  = configBean.getYhconfig().get("subscriptionType").toString();
				subscriptionType = type;
				
				if(type.equals("0")){
					type = "LIVE";
				}else {
					type = "HISTORICAL";
					jobName = jobName+jobConfiguration.getJobInfo().getJobId();
				}
				
				jobConfiguration.getJobInfo().setType(type);
			}else if(operatorConfig.containsKey("sourceType")) {
				if(configBean.getSourceType().equalsIgnoreCase("csv")) {
					type = "HISTORICAL";
					jobName = jobName+jobConfiguration.getJobInfo().getJobId()+configBean.getCsvDataSourceConfig().get("rigId").toString();
				}
				else if(configBean.getSourceType().equalsIgnoreCase("wsocket")||configBean.getSourceType().equalsIgnoreCase("websocket")) {
					type = "LIVE";
				}else {
					type = "";
				}
				jobConfiguration.getJobInfo().setType(type);
			}
			
			
			// When enableIndex is true, an extra output channel named by indexName (default TIME)
			// is registered before any sink exists, because the sinks are given
			// outputChannelsConfig when they are created below. Boolean.valueOf accepts only the
			// text "true" in any letter case; every other value, including "1" or "yes", leaves
			// the channel out.
			if(configBean.getYhconfig().containsKey("enableIndex")) {
				boolean enableTimeStamp = Boolean.valueOf(String.valueOf(configBean.getYhconfig().get("enableIndex")));
				String channelName = "TIME";
				if(configBean.getYhconfig().containsKey("indexName")) {
					channelName = (String)configBean.getYhconfig().get("indexName");
				}
				if(enableTimeStamp) {
					HashMap<String, Object> timeChannelMap= new HashMap<>();
		  			// The entry tells the sinks how to treat the index channel: null marker
		  			// -999.25, unit DateTime, status Enable and long values. An existing output
		  			// channel with the same name is replaced by this map.
		  			timeChannelMap.put("nullvalue", "-999.25");	
					timeChannelMap.put("uom", "DateTime");
		  			timeChannelMap.put("status", "Enable");
		  			timeChannelMap.put("datatype", "long");
		  			configBean.outputChannelsConfig.put(channelName, timeChannelMap);
				}
			}
			
			jobConfiguration.getJobInfo().setJobName(jobName);	
			// An outputPath in operatorConfig replaces ConfigBean's own path only when it is
			// non-null and non-empty. When the path is still null or empty, the per-source code
			// below falls back to BASEPATH/AppData/Result.
			if(operatorConfig.containsKey("outputPath")&&operatorConfig.get("outputPath")!=null&&!operatorConfig.get("outputPath").toString().isEmpty()) {
				configBean.setOutputPath(operatorConfig.get("outputPath").toString());	
			}
			
			try {
				// One Pipeline gathers every source branch. With CSV input each file adds its own
				// independent branch, and the whole pipeline is later submitted as a single job
				// under one name.
				Pipeline pipeline = Pipeline.create();	
				StreamSourceStage<Payload> payloadStream = null;
				// CSV path. The comparison ignores case, so CSV and Csv qualify too. Reader,
				// output directory and JobInfo rig id are prepared separately for every selected
				// file.
				if(configBean.getSourceType().equalsIgnoreCase("csv")) {	 						
					List<File> csvFileList = new ArrayList<>();
					
					// filePath may name a single file or a directory. A directory contributes each
					// regular file directly inside it whose name ends in .csv; subdirectories are
					// not searched and the suffix test is case-sensitive, so DATA.CSV is skipped.
					String directoryPath = (String)configBean.getCsvDataSourceConfig().get("filePath");			
					File folder = new File(directoryPath);
					
					if(folder.isFile()) {
						csvFileList.add(folder);
					}else {
					    // For a path that is neither a file nor a readable directory, listFiles
					    // returns null and the loop throws; the catch at the end of the
					    // constructor then moves the config file to invalidConfig.
					    File[] listOfFiles = folder.listFiles();
						
					    for (File file :listOfFiles) {
							if (file.isFile() && file.getName().endsWith(".csv")) {
								csvFileList.add(file);
							}
						}
				    }
					

					// The rigId test is repeated for every file. When rigId is missing, each file
					// only logs the message below, and no stages are added for any of them.
					for (File sourceFile : csvFileList) {
						if(configBean.getCsvDataSourceConfig().containsKey("rigId")) {

							// The rig id is csv_ plus the configured rigId; for example rigId R7
							// gives csv_R7. It is set again on every pass but always with the same
							// value.
							jobConfiguration.getJobInfo().setRigId("csv_"+configBean.getCsvDataSourceConfig().get("rigId").toString());
							// Unit factors come from getChannelUoMBasedFactor, which reloads the
							// unit list on each call, so once per file. Every file's reader
							// receives the same jobConfiguration object, not a copy made here.
							CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(configBean.getYhconfig(),configBean.getCsvDataSourceConfig(), configBean.inputChannels, getChannelUoMBasedFactor(configBean.inputChannelsConfig), jobConfiguration);
							csvDataReader.setFilePath(sourceFile.getAbsolutePath());
							
							// The intersection cast with Serializable makes the lambda
							// serializable so Jet can ship it with the job. It captures only this
							// file's csvDataReader and builds a FileReader from it for each
							// processor instance Jet creates.
							FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ((FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) 
									ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader));
							
							// The output folder name is the file name with .csv removed plus the
							// job type; for example run1.csv in a HISTORICAL job gives
							// run1_HISTORICAL. replace removes every occurrence of .csv, not only
							// the suffix.
							String fname = sourceFile.getName().replace(".csv", "")+"_"+jobConfiguration.getJobInfo().getType();
							if(configBean.getOutputPath()==null||configBean.getOutputPath().isEmpty()) {
								// The fallback is written into configBean, so once set it stays in
								// place for every later file and for the websocket branch.
								configBean.setOutputPath(Main.BASEPATH+File.separator+"AppData"+File.separator+"Result"+File.separator);	
							}

							// The directory returned by createDir is stored on the shared
							// jobConfiguration, replacing the one from the previous file.
							// configBean then receives that jobConfiguration before the processors
							// that take configBean are created.
							String rootDir=CommonUtils.createDir(configBean.getOutputPath(), fname);
							jobConfiguration.setRootDir(rootDir);
							
							configBean.setJobConfiguration(jobConfiguration);
							
							// Conversion from stream items to DataPayload lists, of the kind the
							// websocket sink receives.
							FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();

							// Debug variant. Payloads go into tumbling windows of slideBy (1000 ms
							// in the sample, so timestamps 0 to 999 share a window) without the
							// sliding aggregation; each window becomes a map from channel id to
							// DataPayload list, which only the stream simulator and trip detector
							// receive. Their output goes to a no-op sink, so anything this branch
							// produces comes from inside those two processors.
							if(configBean.isMoeDebug()) {
								pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext))
								.withTimestamps(Payload::getTimestamp,configBean.getFixedLag())
								.window(WindowDefinition.tumbling(configBean.getSlideBy()))
								.aggregate(
										AggregateOperations.groupingBy(Payload::getChannelId, 
												AggregateOperations.mapping(
														(FunctionEx<Payload, DataPayload>& Serializable)
														payload -> {
															// Each Payload becomes a DataPayload whose value is
															// converted to text with String.valueOf; timestamp,
															// channel id, type, unit, frequency and the push and
															// event flags are kept as they are.
															Payload p = (Payload)payload;
															return new DataPayload(p.getTimestamp(), p.getChannelId(), String.valueOf(p.getValue()), p.getType(), p.getUom(), p.getFreq(), p.isDatapushEnable(), p.isEvent());
														}, 
														AggregateOperations.toList()
												)
										)
									)
								.customTransform("stream-simulator", BCSources._StreamSimulatorP(configBean.getOperatorName(), jobConfiguration)).setLocalParallelism(1)
								.customTransform("trip-detector", BCSources.TripDetectorP(configBean)).setLocalParallelism(1)
								.setLocalParallelism(1).writeTo(Sinks.noop());
								
							}else {
								// A fresh YhChannelConfig is created for every file and given only
								// to that file's sink.
								YhChannelConfig yhChannelConfig = new YhChannelConfig();
								payloadStream = pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext));
								
								// Normal path: the shared sliding-window aggregation and event
								// chain built by createStreamStageFromStreanPayloadStage, the same
								// chain the websocket source uses.
								StreamStage<Object> splitStage = createStreamStageFromStreanPayloadStage(payloadStream, configBean);
								
								// Results reach the websocket sink only when sinkType is websocket
								// in any case and yhconfig has rigId, yhHost and yhPort. With a
								// websocket sinkType but any of those keys missing, the branch
								// gets no sink and only a message is logged; any other sinkType
								// sends results to a no-op sink.
								if(!configBean.getSinkType().isEmpty() && configBean.getSinkType().equalsIgnoreCase("websocket")) {
									if (configBean.getYhconfig().containsKey("rigId") && 
											configBean.getYhconfig().containsKey("yhHost") && 
											configBean.getYhconfig().containsKey("yhPort")) {								
										
										splitStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(configBean.getYhconfig(), configBean.outputChannelsConfig, toDataPayloadF, jobConfiguration, configBean.outputDevicesConfig, yhChannelConfig)))).setLocalParallelism(1);
									} else {
										_log.info("No yellowhammer server configuration found for sink processor.");
									}
								}else {
									splitStage.setLocalParallelism(1).writeTo(Sinks.noop());
								}
								
								
							}
						}else {
							// Logged once per selected file when the CSV configuration has no
							// rigId.
							_log.info("WellOperationalOperator -Message : rigId not found in configuration file");
						}
					}		
					
				}
				
				// This check covers only the websocket source. When checkJobExist reports the
				// source key as taken, nothing below runs: no config file is moved and nothing is
				// logged. The key is the one initSource registers further down and
				// SocketSubscribe.SocketReader looks up: rigID plus "_WellOperationalOperator", and
				// for a HISTORICAL job its job id as well, so a live job does not hold it back.
				String sourceKey = SocketSubscribe.sourceKey(rigID, "WellOperationalOperator", jobConfiguration.getJobInfo());
				if(!("wsocket".equalsIgnoreCase(configBean.getSourceType())||"websocket".equalsIgnoreCase(configBean.getSourceType())) || !SocketFactory.checkJobExist(sourceKey)) {
					// The inner test repeats the source-type check. CSV and every other
					// non-websocket type reach the else branch, so its message is logged for CSV
					// too, even though the CSV stages were attached above.
					if("wsocket".equalsIgnoreCase(configBean.getSourceType())||"websocket".equalsIgnoreCase(configBean.getSourceType())) {
						// The folder name is prefix plus type, for example R1_LIVE for a live job
						// on prefix R1, under the same BASEPATH/AppData/Result fallback as the CSV
						// path.
						String fname = configBean.getPreFix()+"_"+jobConfiguration.getJobInfo().getType();
						if(configBean.getOutputPath()==null||configBean.getOutputPath().isEmpty()) {
							configBean.setOutputPath(Main.BASEPATH+File.separator+"AppData"+File.separator+"Result"+File.separator);	
						}

						String rootDir=CommonUtils.createDir(configBean.getOutputPath(), fname);
						jobConfiguration.setRootDir(rootDir);
						// Unlike CSV, the rig id stored on JobInfo is the bare prefix held in
						// rigID.
						jobConfiguration.getJobInfo().setRigId(rigID);
						configBean.setJobConfiguration(jobConfiguration);		
						
						// JobInfo is stored through IMapManger before the source is registered and
						// before submission, so at this point it carries the name, type, time
						// range and rig id set above but nothing from the Jet job.
						IMapManger.setJobInfo(jobConfiguration.getJobInfo());
						
						YhChannelConfig yhChannelConfig = new YhChannelConfig();
						// initSource takes a list of the input channel names, copied from the keys
						// of inputChannels.
						List<String> inputChannels = new ArrayList<>(configBean.inputChannels.keySet());
						
						 // Registers the source under the key tested at the top of this block.
						 SocketFactory.initSource(configBean.getYhconfig(), configBean.inputChannelsConfig, inputChannels, jobConfiguration, yhChannelConfig, sourceKey);
						 // SocketSubscribe receives the same yhChannelConfig instance as the sink
						 // below, so source and sink work from one object.
						 SocketSubscribe subscribe = new SocketSubscribe(configBean.getYhconfig(), configBean.inputChannels, configBean.inputChannelsConfig, yhChannelConfig, jobConfiguration);
						 
						 FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
						 
						 // The lambda reads the jobConfiguration field and therefore captures this
						 // operator; that is why the class is Serializable. A SocketReader is
						 // created from the subscribe object for each processor instance.
						 FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader>& Serializable)
									ctx -> 	subscribe.new SocketReader(jobConfiguration);
								
						payloadStream = pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext));	
						StreamStage<Object> splitStage = createStreamStageFromStreanPayloadStage(payloadStream, configBean);	
							
						// Unlike the CSV path, this sink is attached without checking yhconfig for
						// yhHost, yhPort or rigId, and sinkType is not consulted.
						splitStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(configBean.getYhconfig(), configBean.outputChannelsConfig, toDataPayloadF, jobConfiguration, configBean.outputDevicesConfig, yhChannelConfig)))).setLocalParallelism(1);
					}else {
						// Reached for every non-websocket source, CSV included.
						_log.info("----------- No Source Found. ----------");
					}
					
					// Submission is skipped when isJobExist reports the name. Since LIVE names
					// carry no job id, a second LIVE config for the same prefix and asset lands in
					// the else branch.
					if(!jobConfiguration.isJobExist(jobName)) {
						// The job goes to Main.JET_CONTAINER; the instance argument is used only
						// for the job lookup further down.
						hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName)); 
						// The pipeline's text form is kept in WellValidatorScheduler.jobDAG under
						// the Jet job name.
						WellValidatorScheduler.jobDAG.put(hazelcastJob.getName(), pipeline.toString());
						
						// Only LIVE jobs are recorded through JobListDAO; HISTORICAL jobs and
						// those with an empty type are not. The record takes Jet's numeric id,
						// name, status and submission time, the config map rebuilt by
						// getNewObjectConfigMap, the type, the asset id, both operator names and
						// the yhconfig rigId; its seventh argument is an empty string.
						if(type.equalsIgnoreCase("LIVE")) {				
							JobListDAO jobListDAO = new JobListDAO();
							JobListVO jobListVO = new JobListVO(
									Long.valueOf(hazelcastJob.getId()),
									hazelcastJob.getName(),
										CommonUtils.getNewObjectConfigMap(operatorConfig,(String) operatorConfig.get("operatorNameGlobal")),
										hazelcastJob.getStatus().name(), 
										hazelcastJob.getSubmissionTime(), 
										type, 
										"",
										configBean.getAssetId(), 
										(String) operatorConfig.get("operatorNameGlobal"), 
										configBean.getOperatorName(), 
										(String) configBean.getYhconfig().get("rigId")
								);
								
							jobListDAO.insertJobList(jobListVO);
						}
						// After submission the file name gets the Jet job id string in front; for
						// example well.json becomes the id string followed by _well.json, and the
						// file is moved to validConfig under that name.
						configFileName = hazelcastJob.getIdString()+"_"+configFileName;
							
						// The move happens only when the path is non-blank and the file still
						// exists.
						if(!configFilePath.trim().isEmpty() && new File(configFilePath).exists()) {
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig", true);
						}
						
						// The list is cleaned with the original name from operatorConfig, because
						// configFileName has just been rewritten with the job id.
						if(Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName"))) {
							Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
						}

					}else {
						// Duplicate name: nothing is submitted, hazelcastJob stays null, and the
						// file goes to invalidConfig under its original name.
						_log.info("Job already exist with this name :"+jobName); 
						if(!configFilePath.trim().isEmpty() && new File(configFilePath).exists() ) {
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
						}
						
						// configFileName was not rewritten on this branch, so it still holds the
						// original name.
						if(Main.CONFIG_FILE_LIST.contains(configFileName)) {
							Main.CONFIG_FILE_LIST.remove(configFileName);
						}
					}							
					
					// Links the submitted job to this operator's JobConfiguration: the Job is
					// stored under the JobInfo job id, not Jet's id, together with the JobInfo,
					// and only when that id has no entry yet. When nothing was submitted,
					// hazelcastJob is null and the loop stores nothing.
					List<Job> jobs = instance.getJobs();
					for (Job job : jobs) {
						String id = String.valueOf(jobConfiguration.getJobInfo().getJobId());

						if (hazelcastJob != null && job.getId() == hazelcastJob.getId() && !jobConfiguration.getHazelcastJobInfo().containsKey(id)) {
							jobConfiguration.getHazelcastJobInfo().put(id, job);
							jobConfiguration.getJobStatusInfo().put(id, jobConfiguration.getJobInfo());
						}
					}
				}
				
			}catch (Exception e) {
				// With debug logging enabled the stack trace is logged too; otherwise only the
				// message. Both cases log at error level.
				if(_log.isDebugEnabled())
					_log.error("WellOperationalPipeline -Message: Failed to start operator job. -Error: "+ e.getMessage(), e );
				else {
					_log.error("WellOperationalPipeline -Message: Failed to start operator job. -Error: "+ e.getMessage());
				}
				
					// After any failure above, the file goes to invalidConfig. Whether its
					// name carries the job id depends on whether submission had already finished
					// when the exception was thrown.
					if(!configFilePath.trim().isEmpty() && new File(configFilePath).exists()) {
						CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
					}
					
					// The cleanup uses the original name from operatorConfig, since configFileName
					// may already carry the job id.
					if(Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName"))) {
						Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
					}
					
					// Logged for every exception caught here, whatever its cause.
					_log.info("No valid configuration file found, services have been stopped.");
						
			}
		}else {
			_log.info("Operator job submit failed. Invalid License Key!");
		}
	}
	
	/**
	 * Per-channel statistics first, then one map per slide step. Timestamps come from Payload with
	 * fixedLag as the allowed lag, so a payload further behind than that is late. Payloads are
	 * keyed by channel id and aggregated over sliding windows of windowLength that move by
	 * slideBy; with 9000 and 1000, each payload counts in 9 windows and each channel yields one
	 * result per second. Each result holds the average, the slope from AggregateOperationsBC.slope
	 * over timestamp and value, and the full payload list.
	 */
	StreamStage<Object> createStreamStageFromStreanPayloadStage(StreamSourceStage<Payload> payloadStream, ConfigBean configBean){
		return payloadStream.withTimestamps(Payload::getTimestamp,configBean.getFixedLag())
		.groupingKey(Payload::getChannelId)
		.window(WindowDefinition.sliding(configBean.getWindowLength(),configBean.getSlideBy()))
		
		.aggregate(AggregateOperations.allOf(
				AggregateOperations.averagingDouble(Payload::getValue), 
				AggregateOperationsBC.slope(Payload::getTimestamp, Payload::getValue),
				AggregateOperations.toList()
				)
				)
		
		.map((FunctionEx<KeyedWindowResult<String, Tuple3<Double, Double, List<Payload>>>, AggregatedChannel> & Serializable)
				kwr-> {
					// Each keyed window result becomes an AggregatedChannel with the window start
					// (not its end), the channel id, then the average, slope and payload list from
					// Tuple3 fields f0, f1 and f2.
					KeyedWindowResult<String, Tuple3<Double, Double, List<Payload>>> result = (KeyedWindowResult<String, Tuple3<Double, Double, List<Payload>>>) kwr;
					return new AggregatedChannel(result.start(), result.getKey(), result.getValue().f0(), result.getValue().f1(), result.getValue().f2());
				}
			)
		.window(WindowDefinition.tumbling(configBean.getSlideBy()))
		.aggregate(AggregateOperations.groupingBy(
				AggregatedChannel::getChannel,
				AggregateOperations.mapping(
								AggregatedChannel::getInstance ,										
								AggregateOperations.toSet()
								)
						)
				)				
		.customTransform("basicEvent",BCSources._BasicEventP(configBean)).setLocalParallelism(1)
		.customTransform("delay-decision-processing",BCSources._DelayedDecisionP(configBean)).setLocalParallelism(1)
		.customTransform("connection-detector",BCSources._ConnectionDetectorP(configBean)).setLocalParallelism(1)
		.customTransform("trip-detector", BCSources.TripDetectorP(configBean)).setLocalParallelism(1)
		.customTransform("stand-calculation", BCSources._StandCalculationP(configBean)).setLocalParallelism(1)
		.customTransform("event-cleaner", BCSources._EventCleaner(configBean)).setLocalParallelism(1);
		
	}
	
	/**
	 * Returns the JobConfiguration shared with the pipeline's readers and sinks; by now the
	 * constructor has filled its JobInfo, root directory and job maps.
	 */
	public JobConfiguration getJobConfiguration() {
		return jobConfiguration;
	}
	
	public void setJobConfiguration(JobConfiguration jobConfiguration) {
		this.jobConfiguration = jobConfiguration;
	}
	
	/**
	 * Builds a multiplier per input channel: factor = getBoverC(fromUom) / getBoverC(uom). A
	 * channel is left out when either unit is missing or UNITLESS in any case, or when either
	 * lookup returns 0.0. Example: if getBoverC gives 2.0 for the source unit and 0.5 for the
	 * target, the factor is 4.0; a channel whose two units match gets 1.0 whenever its lookup is
	 * nonzero.
	 */
	public Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig) {
		  // The unit list is loaded and the dictionary rebuilt on every call; with CSV input that
		  // happens once per file.
		  List<UnitOfMeasurement> uoms = UnitOfMeasurementReader.loadChannels(); 
		  UOMDictionary uomDictionary = new UOMDictionary(); 
		  uomDictionary.init(uoms);
		  Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<>(); 

		  for(Map.Entry<String, Map<String, Object>> channelConfig : inputChannelsConfig.entrySet() ) {
			  // Both units default to UNITLESS, which is how a channel lacking fromUom or uom
			  // drops out; in the sample config yhtime has neither and gets no factor.
			  String toUom = "UNITLESS"; 
			  String fromUOM = "UNITLESS"; 
			  if(channelConfig.getValue().containsKey("fromUom")) {
				  fromUOM = channelConfig.getValue().get("fromUom").toString(); 
			  }
			  
			  if(channelConfig.getValue().containsKey("uom")) {
				  toUom = channelConfig.getValue().get("uom").toString();
			  }
			  
			  if("UNITLESS".equalsIgnoreCase(fromUOM)||"UNITLESS".equalsIgnoreCase(toUom)) {
					 continue;
			  }
			
			 double fromFarcor = uomDictionary.getBoverC(fromUOM); 
			  double toFarcor = uomDictionary.getBoverC(toUom); 
			  	  
			  // A zero on either side is excluded, which keeps 0/x = 0 and x/0 = infinity out of
			  // the map.
			  if(fromFarcor != 0.0 &&  toFarcor != 0.0) {
				  channelValMulFactorMap.put(channelConfig.getKey(), (fromFarcor/toFarcor)); 
			  } 
		  } 
		  
		  return channelValMulFactorMap; 
	}


	
	public Job getJob() {
		return hazelcastJob;
	}
	
	/**
	 * Local harness: starts a Jet member and builds two operators from inline JSON, the first on a
	 * separate thread and the second on the calling thread, so the two constructors can run at the
	 * same time.
	 */
	public static void main(String[] args) throws Exception {
		
		
		
		// Sample config: top-level window and stand settings (windowLength 9000, slideBy 1000,
		// fixedLag 1000), a yhconfig block whose subscriptionType "0" makes the job LIVE and whose
		// first of three timeslots is the one used, input channels with fromUom and uom, the
		// output channel list, friction test and velocity settings, and error values. Every value
		// is a quoted JSON string, which fits the String.valueOf and parse pattern in the
		// constructor.
		String jsonconfig = "{\"groupname\": \"bc-node-2\",\"groupPassword\": \"<GROUP_PASSWORD>\",\"operatorName\": \"OP1\",\"actualStand\": \"90\",\"minStand\": \"80\",\"maxStand\": \"110\",\"tripOutFt\": \"10.0\",\"tripInFt\": \"10.0\",\"isDelayedDecision\": \"true\",\"delayedTime\": \"1800000\",\"unknownTimeDuration\": \"20000\",\"noDataAvailableGapInterval\": \"30000\",\"ignoreStationaryTimeInterval\": \"3000\",\"preservedValueInterval\": \"1000\",\"stationaryFTHookloadAcceptedDelta\": \"9\",\"windowLength\": \"9000\",\"slideBy\": \"1000\",\"fixedLag\": \"1000\",\"status\": \"Enable\",\"yhconfig\": {\n"
				+ "  \"rigId\": \"B_RIG\",\n"
				+ "  \"yhHost\": \"203.0.113.10\",\n"
				+ "  \"yhPort\": \"8095\",\n"
				+ "  \"clientid\": \"SuperAdmin\",\n"
				+ "  \"apikey\": \"<API_KEY>\",\n"
				+ "  \"maxMessageSize\": \"1048576\",\n"
				+ "  \"timeout\": \"3000000\",\n"
				+ "  \"secureConnection\": \"false\",\n"
				+ "  \"certPassword\": \"<CERT_PASSWORD>\",\n"
				+ "  \"payloadType\": \"csvsparse\",\n"
				+ "  \"deviceName\": \"BLUECARDINAL\",\n"
				+ "  \"dataType\": \"PROCESSED\",\n"
				+ "  \"dataFlowMode\": \"0\",\n"
				+ "  \"autoReconnect\": \"true\",\n"
				+ "  \"datePattern\": \"yyyy-MM-dd HH:mm:ss\",\n"
				+ "  \"reconnectInterval\": \"60000\",\n"
				+ "  \"keepDataHistory\": \"false\",\n"
				+ "  \"subscriptionType\": \"0\",\n"
				+ "  \"assetId\": \"B_WELL\",\n"
				+ "  \"timeslots\": [{\n"
				+ "  \"starttime\": \"1457140285000\",\n"
				+ "  \"endtime\": \"1457140483000\"},{\n"
				+ "  \"starttime\": \"1557140484000\",\n"
				+ "  \"endtime\": \"1557140583000\"},"
				+ "	{\n"
				+ "  \"starttime\": \"1557140684000\",\n"
				+ "  \"endtime\": \"1557140783000\"}"
				+ "	\t  ],"
				+ "  \"desiredfrequency\": \"100\",\n"
				+ "  \"speedupfactor\": \"100\",\n"
				+ "  \"loopingenable\": \"false\"\n"
				+ "},\n"
				+ "\n"
				+ "\"inputDataStreams\": {\n"
				+ "  \"totalFlowIn\": {"
				+ "\"mnemonic\": \"Gasto\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"gal[US]/min\",\"uom\": \"gal[US]/min\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"rotaryRPM\": {"
				+ "\"mnemonic\": \"Top Drive RPM\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"rpm\",\"uom\": \"rpm\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"bitDepth\": {"
				+ "\"mnemonic\": \"Bit Position\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"holeDepth\": {"
				+ "\"mnemonic\": \"Hole Depth\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"blockHeight\": {"
				+ "\"mnemonic\": \"Block Height\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"hookLoad\": {"
				+ "\"mnemonic\": \"Hook Load\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"klbf\",\"uom\": \"kkgf\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"pumpPressure\": {"
				+ "\"mnemonic\": \"Standpipe Pressure 1\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"psi\",\"uom\": \"kPa\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"rotaryTorque\": {"
				+ "\"mnemonic\": \"Top Drive Torque\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"klbf\",\"uom\": \"kN.m\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"yhtime\": {"
				+ "\"mnemonic\": \"Date Time\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"outputDataStreams\": {\n"
				+ "  \"totalFlowIn_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"gal[US]/min\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"totalFlowIn_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"rotaryRPM_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"rotaryRPM_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"blockHeight_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"blockHeight_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"hookLoad_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"hookLoad_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_RotaryRpmState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_PumpOnState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_OutOffHoleState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_BitDepthState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_BlockHeightState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_HoleDepthState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_HookLoadState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_OffBottomState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_ConnectionEvent\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_ConnectionEventTimestamp\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_TrippingEvent\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"				
				+ "  \"BC_TrippingEventTimestamp\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_StandCount\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_WELL_OE\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"datacount\": {"                                                    
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""     
				+ "  },\n"
				+ "\"yhtime\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"HL_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Tq_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TqSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PURDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PURDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PURDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PURDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PURDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PURDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SORDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SORDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SORDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SORDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SORDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SORDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"HL_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"					
				+ "\"Tn_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"		
				+ "\"TnSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"					
				+ "\"TqSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"	
				+ "\"Tq_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"					
				+ "\"SPP_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"					
				+ "\"RPM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"					
				+ "\"DBTM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"					
				+ "\"DVER_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PUSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SOSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SOSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SOSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"HL_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"HL_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"BC_FT_Drilling_Event\": {"       
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"BC_FT_Drilling_Event_Code\": {"                                             
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BC_FT_Event\": {"       
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"BC_FT_Event_Code\": {"                                             
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BC_FT_Timestamp\": {"                                                     
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"" 
				+ "  },\n"	
				+ "\"PO_Timestamp\": {"                                                
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"PI_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"FR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"Slide_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"Rotary_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"RD_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"SD_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_PO_Timestamp\": {"                                                
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"TRIP_PI_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_BR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_FR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_Slide_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_Rotary_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"HL_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Tq_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TqSS_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PUDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"PURPM\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"PUDBTM\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUDVER\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"SODrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SODrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SODrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SODeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SODeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SODeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SORPM\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"SODBTM\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"SODVER\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"HL_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PU_HL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PU_Tn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PU_TnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PU_TqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PU_Tq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PU_SPP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SO_HL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SO_Tn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_TnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_TqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SO_Tq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SO_SPP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"PU_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Reference_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Drilling_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Bit_Velocity\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft/s\",\"status\": \"Enable\"},"				
				+ "\"BC_Stand_Detected\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"m\",\"category\": \"EVENT\",\"status\": \"Enable\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"frictionTestConfig\": {\n"
				+ "  \"slideStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotaryStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slidePickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotaryPickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slideSlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotarySlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slideDrillingConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"false\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"first\""
				+ "  },\n"
				+ "  \"rotaryDrillingConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"false\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"first\""
				+ "  },\n"
				+ "  \"tripSlideStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotaryStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripSlidePickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotaryPickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripSlideSlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotarySlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"velocityConfig\": {\n"
				+ "  \"bitDepth\": {"
				+ "\"mnemonic\": \"Bit_Velocity\",\"backupWindowTime\": \"9000\",\"timeDifference\": \"3000\",\"status\": \"Enable\",\"uom\": \"ft/s\""
				+ "  }\n"
				+ "},\r\n"				 
				+ "\"inputErrorValues\": {\r\n"
				+ "  \"BC_OffBottomState\": \"0\",\r\n"
				+ "  \"BC_OutOffHoleState\": \"100\",\r\n"
				+ "  \"BC_RotaryRpmState\": \"1\",\r\n"
				+ "  \"BC_RotaryTorqueState\": \"0.01\",\r\n"
				+ "  \"BC_BlockHeightState\": \"0\",\r\n"
				+ "  \"BC_BitDepthState\": \"0\",\r\n"
				+ "  \"BC_HoleDepthState\": \"0\",\r\n"
				+ "  \"BC_HookLoadState\": \"0\"\r\n"
				+ "}"
				+ "}";
	
	// Gson turns the JSON into a HashMap whose nested objects are Gson's own Map implementation
	// and whose leaf values here are all Strings.
	Map<String, Object> operatorConfig = new Gson().fromJson(jsonconfig, HashMap.class);		    
	// Reading yhconfig and putting the same object back under the same key leaves operatorConfig
	// unchanged; the cast only gives the nested map a Map type.
	Map<String, Object> yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");  	
	operatorConfig.put("yhconfig", yhconfig); 
		    
	// Four cooperative threads, and multicast join disabled, so this member does not look for
	// other members over multicast.
	JetConfig config = new JetConfig(); 		 
	config.getInstanceConfig().setCooperativeThreadCount(4);		    
	config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);		    
	// This instance serves only the constructor's getJobs lookup; submission and the
	// DrillingEnabled map go through Main.JET_CONTAINER.
	JetInstance instance = Jet.newJetInstance(config);
	// The first operator is built on its own thread and the object is not kept; once submitted,
	// its job is reached through the Jet cluster.
	Thread t = new Thread(new Runnable() {
		
		@Override
		public void run() {
			new WellOperationalOperator(instance,operatorConfig);
		}
	});
	t.start();
	
	// Second sample: the same structure and yhconfig as the first, with operatorName OP2.
	String jsonconfig1 = "{\"groupname\": \"bc-node-2\",\"groupPassword\": \"<GROUP_PASSWORD>\",\"operatorName\": \"OP2\",\"actualStand\": \"90\",\"minStand\": \"80\",\"maxStand\": \"110\",\"tripOutFt\": \"10.0\",\"tripInFt\": \"10.0\",\"isDelayedDecision\": \"true\",\"delayedTime\": \"1800000\",\"unknownTimeDuration\": \"20000\",\"noDataAvailableGapInterval\": \"30000\",\"ignoreStationaryTimeInterval\": \"3000\",\"preservedValueInterval\": \"1000\",\"stationaryFTHookloadAcceptedDelta\": \"9\",\"windowLength\": \"9000\",\"slideBy\": \"1000\",\"fixedLag\": \"1000\",\"status\": \"Enable\",\"yhconfig\": {\n"
				+ "  \"rigId\": \"B_RIG\",\n"
				+ "  \"yhHost\": \"203.0.113.10\",\n"
				+ "  \"yhPort\": \"8095\",\n"
				+ "  \"clientid\": \"SuperAdmin\",\n"
				+ "  \"apikey\": \"<API_KEY>\",\n"
				+ "  \"maxMessageSize\": \"1048576\",\n"
				+ "  \"timeout\": \"3000000\",\n"
				+ "  \"secureConnection\": \"false\",\n"
				+ "  \"certPassword\": \"<CERT_PASSWORD>\",\n"
				+ "  \"payloadType\": \"csvsparse\",\n"
				+ "  \"deviceName\": \"BLUECARDINAL\",\n"
				+ "  \"dataType\": \"PROCESSED\",\n"
				+ "  \"dataFlowMode\": \"0\",\n"
				+ "  \"autoReconnect\": \"true\",\n"
				+ "  \"datePattern\": \"yyyy-MM-dd HH:mm:ss\",\n"
				+ "  \"reconnectInterval\": \"60000\",\n"
				+ "  \"keepDataHistory\": \"false\",\n"
				+ "  \"subscriptionType\": \"0\",\n"
				+ "  \"assetId\": \"B_WELL\",\n"
				+ "  \"timeslots\": [{\n"
				+ "  \"starttime\": \"1457140285000\",\n"
				+ "  \"endtime\": \"1457140483000\"},{\n"
				+ "  \"starttime\": \"1557140484000\",\n"
				+ "  \"endtime\": \"1557140583000\"},"
				+ "	{\n"
				+ "  \"starttime\": \"1557140684000\",\n"
				+ "  \"endtime\": \"1557140783000\"}"
				+ "	\t  ],"
				+ "  \"desiredfrequency\": \"100\",\n"
				+ "  \"speedupfactor\": \"100\",\n"
				+ "  \"loopingenable\": \"false\"\n"
				+ "},\n"
				+ "\n"
				+ "\"inputDataStreams\": {\n"
				+ "  \"totalFlowIn\": {"
				+ "\"mnemonic\": \"Gasto\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"gal[US]/min\",\"uom\": \"gal[US]/min\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"rotaryRPM\": {"
				+ "\"mnemonic\": \"Top Drive RPM\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"rpm\",\"uom\": \"rpm\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"bitDepth\": {"
				+ "\"mnemonic\": \"Bit Position\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"holeDepth\": {"
				+ "\"mnemonic\": \"Hole Depth\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"blockHeight\": {"
				+ "\"mnemonic\": \"Block Height\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"m\",\"uom\": \"ft\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"hookLoad\": {"
				+ "\"mnemonic\": \"Hook Load\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"klbf\",\"uom\": \"kkgf\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"pumpPressure\": {"
				+ "\"mnemonic\": \"Standpipe Pressure 1\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"psi\",\"uom\": \"kPa\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"rotaryTorque\": {"
				+ "\"mnemonic\": \"Top Drive Torque\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"fromUom\": \"klbf\",\"uom\": \"kN.m\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg,slope\""
				+ "  },\n"
				+ "  \"yhtime\": {"
				+ "\"mnemonic\": \"Date Time\",\"lastKnownValue\": \"true\",\"defaultvalue\": \"0\",\"nullValues\": \"-999.25\",\"typeOfAggregation\": \"avg\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"outputDataStreams\": {\n"
				+ "  \"totalFlowIn_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"gal[US]/min\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"totalFlowIn_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"rotaryRPM_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"rotaryRPM_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"blockHeight_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"blockHeight_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"hookLoad_slope\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"hookLoad_avg\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_RotaryRpmState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_PumpOnState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_OutOffHoleState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_BitDepthState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_BlockHeightState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_HoleDepthState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_HookLoadState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_OffBottomState\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_ConnectionEvent\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_ConnectionEventTimestamp\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"bitDepth\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"holeDepth\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_TrippingEvent\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"				
				+ "  \"BC_TrippingEventTimestamp\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_StandCount\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"BC_WELL_OE\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""
				+ "  },\n"
				+ "  \"datacount\": {"                                                    
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""     
				+ "  },\n"
				+ "\"yhtime\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"HL_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Tq_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TqSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PURDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PURDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PURDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PURDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PURDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PURDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SORDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SORDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SORDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SORDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SORDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SORDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"HL_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"DVER_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DBTM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"RPM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"HL_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"					
				+ "\"Tn_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"		
				+ "\"TnSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"					
				+ "\"TqSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"	
				+ "\"Tq_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"					
				+ "\"SPP_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"					
				+ "\"RPM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"					
				+ "\"DBTM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"					
				+ "\"DVER_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PUSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SOSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SOSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SOSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SOSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"HL_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_FR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"HL_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SOwoR_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_BR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_FR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_SwR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PURDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SORDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_PO\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_PI\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_HL_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tn_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TnSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_TqSS_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_Tq_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SPP_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_RPM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"TRIP_DBTM_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_DVER_SwoR\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_PUSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TRIP_SOSDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"BC_FT_Drilling_Event\": {"       
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"BC_FT_Drilling_Event_Code\": {"                                             
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BC_FT_Event\": {"       
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"BC_FT_Event_Code\": {"                                             
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BC_FT_Timestamp\": {"                                                     
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"" 
				+ "  },\n"	
				+ "\"PO_Timestamp\": {"                                                
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"PI_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"BR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"FR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"Slide_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"Rotary_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"RD_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"SD_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_PO_Timestamp\": {"                                                
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""  
				+ "  },\n"
				+ "\"TRIP_PI_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_BR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_FR_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_Slide_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"TRIP_Rotary_Reference_Timestamp\": {"                                                         
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\""   
				+ "  },\n"
				+ "\"HL_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Tq_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"TqSS_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_RV\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUDrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PUDrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUDrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PUDeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUDeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PUDeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"PURPM\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"PUDBTM\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PUDVER\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"SODrHL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SODrTn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SODrTnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SODeltaTqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SODeltaTq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SODeltaP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SORPM\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"SODBTM\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"SODVER\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"HL_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"Tn_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TnSS_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"TqSS_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"Tq_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SPP_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"RPM_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"rpm\",\"status\": \"Enable\"},"
				+ "\"DBTM_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"DVER_SO_OnB\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft\",\"status\": \"Enable\"},"
				+ "\"PU_HL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"PU_Tn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PU_TnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"PU_TqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PU_Tq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"PU_SPP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"SO_HL\": {\"nullvalue\": \"-999.25\",\"uom\": \"kkgf\",\"status\": \"Enable\"},"
				+ "\"SO_Tn\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_TnSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_TqSS\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SO_Tq\": {\"nullvalue\": \"-999.25\",\"uom\": \"kN.m\",\"status\": \"Enable\"},"
				+ "\"SO_SPP\": {\"nullvalue\": \"-999.25\",\"uom\": \"kPa\",\"status\": \"Enable\"},"
				+ "\"PU_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"SO_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Reference_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Drilling_Timestamp\": {\"nullvalue\": \"-999.25\",\"uom\": \"UNITLESS\",\"status\": \"Enable\"},"
				+ "\"Bit_Velocity\": {\"nullvalue\": \"-999.25\",\"uom\": \"ft/s\",\"status\": \"Enable\"},"				
				+ "\"BC_Stand_Detected\": {"
				+ "\"nullvalue\": \"-999.25\",\"uom\": \"m\",\"category\": \"EVENT\",\"status\": \"Enable\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"frictionTestConfig\": {\n"
				+ "  \"slideStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotaryStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slidePickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotaryPickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slideSlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"rotarySlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"slideDrillingConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"false\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"first\""
				+ "  },\n"
				+ "  \"rotaryDrillingConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"false\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"first\""
				+ "  },\n"
				+ "  \"tripSlideStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotaryStationaryConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripSlidePickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotaryPickupConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripSlideSlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  },\n"
				+ "  \"tripRotarySlackoffConfig\": {"
				+ "\"backupWindowTime\": \"10000\",\"staleHookloadValueDiff\": \"0.1\",\"hookloadDependent\": \"true\",\"hookLoadStateFTEnable\": \"false\",\"typeOfAggregation\": \"avg\""
				+ "  }\n"
				+ "},\n"
				+ "\n"
				+ "\"velocityConfig\": {\n"
				+ "  \"bitDepth\": {"
				+ "\"mnemonic\": \"Bit_Velocity\",\"backupWindowTime\": \"9000\",\"timeDifference\": \"3000\",\"status\": \"Enable\",\"uom\": \"ft/s\""
				+ "  }\n"
				+ "},\r\n"				 
				+ "\"inputErrorValues\": {\r\n"
				+ "  \"BC_OffBottomState\": \"0\",\r\n"
				+ "  \"BC_OutOffHoleState\": \"100\",\r\n"
				+ "  \"BC_RotaryRpmState\": \"1\",\r\n"
				+ "  \"BC_RotaryTorqueState\": \"0.01\",\r\n"
				+ "  \"BC_BlockHeightState\": \"0\",\r\n"
				+ "  \"BC_BitDepthState\": \"0\",\r\n"
				+ "  \"BC_HoleDepthState\": \"0\",\r\n"
				+ "  \"BC_HookLoadState\": \"0\"\r\n"
				+ "}"
				+ "}";
	
	// Parsed the same way as the first sample; the yhconfig get and put again leave the map as it
	// was.
	Map<String, Object> operatorConfig1 = new Gson().fromJson(jsonconfig1, HashMap.class);		    
	Map<String, Object> yhConfig1 = (Map<String, Object>) operatorConfig1.get("yhconfig");  	
	operatorConfig1.put("yhconfig", yhConfig1); 
	
	
	
	// Built on the main thread while the first constructor may still be running. Its yhconfig
	// matches the first operator's, so anything ConfigBean derives from yhconfig comes out the
	// same for both.
	new WellOperationalOperator(instance,operatorConfig1);
	
		
	}
}
