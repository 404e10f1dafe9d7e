/*
 * Turns an operator configuration map into one or more Hazelcast Jet jobs that window per-channel
 * payloads and pass the grouped results to the processor supplied by BCSources._DysFunctionP. The
 * constructor reads scalar settings and calls parseConfig to fill the mnemonic maps. It then takes
 * either a CSV branch, with one pipeline and job per file, or a websocket branch, with one
 * pipeline and job, and creates a timestamped output directory before building each pipeline
 * through dysfunctionStage. A single jobConfiguration is shared by every reader, processor
 * supplier and directory helper of an instance, and its root directory is overwritten for each
 * file. main runs the constructor on two sample configurations.
 */
package com.garmenex.pr.operator.oes;

import com.google.gson.Gson;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.function.ToLongFunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.KeyedWindowResult;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;
import com.garmenex.pr.utils.UOMDictionary;
import com.garmenex.pr.utils.UnitOfMeasurementReader;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DysfunctionOperator implements Serializable {
	/**
	 * Pinned because instances of this class get serialized: the websocket context lambda in the
	 * constructor reads the jobConfiguration field, which makes that serializable lambda capture
	 * the whole operator, so Jet has to serialize this object together with the pipeline.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps each trimmed input mnemonic to its stream name, for the whitelisted stream names in
	 * parseConfig only; when two streams share a mnemonic, the first one seen keeps it. The map is
	 * passed by reference to the CSV reader, the socket subscriber and each DysFunctionP supplier,
	 * so parseConfig must have filled it before the constructor builds any of them.
	 */
	private Map<String, String> inputChannels =  new HashMap<String, String>();
	/**
	 * Maps the trimmed mnemonic of every inputDataStreams entry that has one to that entry's own
	 * config map. getChannelUoMBasedFactor reads fromUom and uom from these maps, and the
	 * websocket branch hands the whole map to SocketFactory.initSource and SocketSubscribe.
	 */
	private Map<String, Map<String, Object>> inputChannelsConfig =  new HashMap<String, Map<String, Object>>();
	/**
	 * Holds only the outputDataStreams entries whose status is enable, keyed by the trimmed output
	 * stream name and filled by parseConfig; the first entry wins for names that are equal after
	 * trimming.
	 */
	private Map<String, Map<String, Object>> outputChannelsConfig =  new HashMap<String, Map<String, Object>>();
	/**
	 * Assigned only in the CSV branch and overwritten on each successful submission, so it ends
	 * holding the last CSV job actually submitted; getJob returns it.
	 */
	public Job hazelcastJob = null;
	public static Map<String, Object> hazelcastJobInfo = new ConcurrentHashMap<String, Object>();
	public static Map<String, Object> JobStatusInfo = new ConcurrentHashMap<String, Object>();
	/**
	 * Per-instance job state shared with every reader and processor supplier this instance
	 * creates: the JobInformation the constructor fills (status, operator config, name, type,
	 * rigId), the current output root directory, the job-existence check and the maps the
	 * submitted job is recorded in.
	 */
	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Holds the raw subscriptionType text from yhconfig, not the LIVE or HISTORICAL label derived
	 * from it; it stays "0" when yhconfig has no such key or the constructor never gets past the
	 * license check.
	 */
	public String subscriptionType = "0";
	public boolean isBackFillJobComplete = false;

	private static final Logger _log = Logger.getLogger(DysfunctionOperator.class);

	/**
	 * Leaves all three channel maps empty and submits nothing, so hazelcastJob stays null and
	 * getJob returns null for an instance made this way.
	 */
	public DysfunctionOperator()
	{

	}

	/**
	 * Reads defaults and overrides from operatorConfig, parses the streams, then builds and
	 * submits one job per CSV file. For websocket it sets up the output directory and submits
	 * the same chain, read from the YH subscribe websocket, under the same job name. operatorConfig must be non-null; yhconfig and CSVDataSourceConfig
	 * fall back to empty maps when absent or null.
	 */
	public <T> DysfunctionOperator(JetInstance instance, Map<String, Object> operatorConfig)
	{
		// Every later step is gated on the license check, including config parsing, directory
		// creation and job submission. When it fails, only the error at the end is logged, and the
		// instance keeps its field defaults with empty maps and a null job.
		if (LicenseKeyValidator.validate()) {
			// The local jobInfo is immediately replaced by a fresh JobInformation, so the setters
			// called on it below touch a separate object. Each setting is repeated on
			// jobConfiguration.getJobInfo(), which is the object later stored in the job status
			// map and read by the directory helpers.
			JobInformation jobInfo = jobConfiguration.getJobInfo();
			jobInfo = new JobInformation();
			jobInfo.setStatus(JobStatus.STARTING);
			jobInfo.setOperatorConfig(operatorConfig);
			// STARTING is the status that ends up stored with the job in getJobStatusInfo at the
			// end of the constructor, because no later line here changes the status.
			jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
			// Stores the complete operator config on the shared JobInformation, so code that gets
			// jobConfiguration can see sections this class does not read itself.
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

			// The name stays empty when the key is missing, null or blank, and it is passed
			// unchanged to each DysFunctionP supplier.
			String operatorName = "";
			// These three defaults apply when the keys are absent: a 10000 window that slides by
			// 1000, with a lag of 1000, all in the unit of Payload.getTimestamp(). The Long values
			// are auto-unboxed when passed to dysfunctionStage, and none of them can be null
			// because the parsing below only replaces them with non-null results.
			Long windowLength = 10000L;
			Long fixedLag = 1000L;
			Long slideBy = 1000L;
			// csv is the default, so a config without sourceType still takes the CSV branch below.
			// However, without a sourceType key the later type mapping does not run, and the label
			// then comes only from subscriptionType, if present.
			String sourceType = "csv";
			// null means no outputPath was given. Directories are then created relative to the
			// working directory through createDir instead of createAbsoluteDir.
			String outputPath = null;
			// Starting both sections as empty maps means a config that omits them leads to null
			// lookups below rather than exceptions at this point.
			Map<String, Object> CSVDataSourceConfig = new HashMap<String, Object>();
			Map<String, Object> yhconfig = new HashMap<String, Object>();

			// The cast to Map is checked at run time, so a non-object value under yhconfig throws
			// ClassCastException here. That happens outside the try block, so the exception leaves
			// the constructor.
			if(operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null)
			{
				yhconfig = (Map<String, Object>)operatorConfig.get("yhconfig");
			}

			// Same presence rule as yhconfig. This map is only handed to the CSV reader, so a
			// websocket source does not need it.
			if(operatorConfig.containsKey("CSVDataSourceConfig") && operatorConfig.get("CSVDataSourceConfig") != null)
			{
				CSVDataSourceConfig = (Map<String, Object>)operatorConfig.get("CSVDataSourceConfig");
			}

			// toString is used rather than a cast, so a non-string value still yields a name.
			// Blank text is treated like a missing key and keeps the empty default.
			if(operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName") != null && !operatorConfig.get("operatorName").toString().isEmpty())
			{
				operatorName = operatorConfig.get("operatorName").toString();
			}

			// BigDecimal accepts integer text such as "9000" as well as "9000.0", the toString of
			// the Double that Gson gives for an unquoted JSON number. longValueExact still rejects
			// a fractional part. This parsing runs before the try block, so an invalid value
			// leaves the constructor. The same applies to fixedLag and slideBy.
			if(operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null && !operatorConfig.get("windowLength").toString().isEmpty())
			{
				windowLength = new BigDecimal(operatorConfig.get("windowLength").toString()).longValueExact();
			}

			if(operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null && !operatorConfig.get("fixedLag").toString().isEmpty())
			{
				fixedLag = new BigDecimal(operatorConfig.get("fixedLag").toString()).longValueExact();
			}

			if(operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null && !operatorConfig.get("slideBy").toString().isEmpty())
			{
				// Jet's sliding window needs windowLength to be a whole multiple of slideBy. With
				// the defaults, 10000 and 1000, each payload falls into ten windows. An unsuitable
				// pair only fails when dysfunctionStage builds the window, which happens inside
				// the try, so it is logged and not thrown.
				slideBy = new BigDecimal(operatorConfig.get("slideBy").toString()).longValueExact();
			}

			// Matched case-insensitively later. csv and websocket select a branch, and for the
			// type label wsocket is accepted as well.
			if(operatorConfig.containsKey("sourceType") && operatorConfig.get("sourceType") != null && !operatorConfig.get("sourceType").toString().isEmpty())
			{
				sourceType = operatorConfig.get("sourceType").toString();
			}

			String rigId = "_RIG";
			// preFix falls back to _RIG when yhconfig has no rigId or maps it to null. It names
			// the job, the websocket output directory and the rigId stored for the websocket
			// source. Example: rigId B_RIG gives preFix B_RIG.
			String preFix = yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : rigId;

			String assetId = "";
			// A missing key leaves assetId empty. A present key whose value is null would make
			// toString throw outside the try block.
			if(yhconfig.containsKey("assetId"))
			{
				assetId = yhconfig.get("assetId").toString();
			}

			// Example: rigId B_RIG and assetId B_WELL give B_RIG_B_WELL_Dysfunction; with neither
			// key the result is _RIG__Dysfunction. The websocket job uses this name as is, and in
			// the CSV branch it is the name of the first file's job.
			String jobName = preFix + "_"+assetId+"_Dysfunction";
			// Set before any directory, reader or pipeline is built, so every object handed
			// jobConfiguration sees the final name.
			jobConfiguration.getJobInfo().setJobName(jobName);

			String type = "LIVE";
			// subscriptionType takes precedence over sourceType in choosing the LIVE or HISTORICAL
			// label, even when sourceType is also set.
			if(yhconfig.containsKey("subscriptionType"))
			{
				// A key present with a null value would throw on toString here, before the try
				// block.
				type = yhconfig.get("subscriptionType").toString();
				subscriptionType = type;
				// Only the exact text 0 means LIVE. Any other value, for example 1, becomes
				// HISTORICAL, and so does text such as " 0" with a space, because nothing trims
				// it.
				if(type.equals("0")) {
					type = "LIVE";
				} else {
					type = "HISTORICAL";
				}
				// The label is the last part of every output directory name, so a LIVE run writes
				// to a directory ending in _LIVE.
				jobInfo.setType(type);
				jobConfiguration.getJobInfo().setType(type);
			}
			else if(operatorConfig.containsKey("sourceType"))
			{
				// Reached only when yhconfig has no subscriptionType. csv maps to HISTORICAL and
				// wsocket or websocket to LIVE. Anything else sets an empty type, which leaves the
				// directory names ending in "_". If neither key is present, no type is set at all.
				if(sourceType.equalsIgnoreCase("csv")) {
					type = "HISTORICAL";
				} else if(sourceType.equalsIgnoreCase("wsocket") || sourceType.equalsIgnoreCase("websocket")) {
					type = "LIVE";
				} else {
					type = "";
				}
				jobInfo.setType(type);
				jobConfiguration.getJobInfo().setType(type);
			}

			// Same presence rule as the other string settings: a missing, null or empty value
			// keeps outputPath null.
			if(operatorConfig.containsKey("outputPath") && operatorConfig.get("outputPath") != null && !operatorConfig.get("outputPath").toString().isEmpty())
			{
				outputPath = operatorConfig.get("outputPath").toString();
			}

			// Runs before the try block, so a missing inputDataStreams or outputDataStreams
			// section throws out of the constructor instead of being logged. It has to come before
			// both branches because the readers, the subscriber and the DysFunctionP suppliers all
			// receive the channel maps it fills.
			parseConfig(operatorConfig);

			// From here on any exception is caught below and only logged, for example a null
			// filePath, an unreadable folder, a bad window pair or a failed submission. Jobs
			// already submitted for earlier CSV files stay submitted.
			try {

				// rootDir is reassigned for each CSV file. The value current when dysfunctionStage
				// is called is the one passed into that pipeline's DysFunctionP supplier.
				String rootDir = "";
				// Tracks the most recent successful submission. It stays null when every name
				// already exists, when the list of files is empty or when no source matched.
				Job submittedJob = null;

				if(sourceType.equalsIgnoreCase("csv"))
				{
					List<File> csvFileList = new ArrayList<File>();
					// filePath may name a single file or a directory. A null filePath makes new
					// File throw NullPointerException, which the catch below logs.
					String directoryPath = (String)yhconfig.get("filePath");
					File folder = new File(directoryPath);
					// A path that names a regular file is taken whatever its extension; the .csv
					// filter applies only when listing a directory.
					if(folder.isFile())
					{
						csvFileList.add(folder);
					}
					else
					{
						// listFiles returns null when the path is not a readable directory, and
						// the loop then throws NullPointerException into the catch. The listing
						// order is not specified, and it matters below because the first file in
						// the list gets the bare job name.
						File[] listOfFiles = folder.listFiles();
						for (File file1 : listOfFiles) {
							// endsWith is case-sensitive, so data.CSV is skipped. Subdirectories
							// are not searched.
							if (file1.isFile() && file1.getName().endsWith(".csv")) {
								csvFileList.add(file1);
							}
						}
					}

					// Each file gets its own independent pipeline, reader, directory and job. An
					// empty list submits nothing and leaves hazelcastJob null.
					for (File sourceFile : csvFileList) {
						Pipeline pipeline = Pipeline.create();

						// getChannelUoMBasedFactor runs once per file and reloads the unit list
						// each time. The reader receives the mnemonic-to-factor map, the
						// mnemonic-to-stream map and the shared jobConfiguration.
						CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig,CSVDataSourceConfig,this.inputChannels, getChannelUoMBasedFactor(inputChannelsConfig),jobConfiguration);
						// Each reader object is bound to one absolute file path, so readers never
						// share a file.
						csvDataReader.setFilePath(sourceFile.getAbsolutePath());

						// A serializable lambda that captures only this file's reader. Every call
						// creates a new FileReader around the same csvDataReader object.
						FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ((FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) (ctx) -> new CSVBatchDataReaderP.FileReader(csvDataReader));

						// With outputPath the directory goes under it; without it, under the
						// working directory. The label is the file name with .csv removed, so
						// well1.csv gives well1. replace removes every occurrence, so a.csv.csv
						// gives a.
						if(outputPath != null && !outputPath.isEmpty())
						{
							// setRootDir runs once per file, so after the loop jobConfiguration
							// holds the last file's directory. Each pipeline has already received
							// its own rootDir string through the DysFunctionP arguments.
							rootDir = createAbsoluteDir(outputPath, sourceFile.getName().replace(".csv", ""));
							jobConfiguration.setRootDir(rootDir);
						}
						else
						{
							// createDir returns only the directory name, which is a relative path,
							// whereas createAbsoluteDir returns an absolute one. Consumers of
							// rootDir get whichever form applied.
							rootDir = createDir(sourceFile.getName().replace(".csv", ""));
							jobConfiguration.setRootDir(rootDir);
						}

						// Sinks.noop discards every item the DysFunctionP stage emits, so nothing
						// reaches a Jet sink. The pipeline's only results are what that stage does
						// with its own arguments, such as rootDir.
						dysfunctionStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)), windowLength, slideBy, fixedLag,
								BCSources._DysFunctionP(operatorName, rootDir, this.inputChannels, jobConfiguration)).writeTo(Sinks.noop());

						
						// Jet refuses a second active job with the same name, so an existing name
						// is only logged and skipped. The first file uses jobName; every later
						// file adds its own name to it, so each file gets a distinct job name.
						String fileJobName = sourceFile == csvFileList.get(0) ? jobName : jobName + "_" + sourceFile.getName().replace(".csv", "");
						// The existence check runs after the directory has been created, so a
						// skipped file still leaves an empty output directory behind.
						if(jobConfiguration.isJobExist(fileJobName) == false) {
							// Jobs go to Main.JET_CONTAINER, not to the instance passed in.
							// hazelcastJob ends up holding the last CSV job actually submitted.
							hazelcastJob = submittedJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(fileJobName));
						} else {
							// A skip is only logged at info level, and the loop continues with the
							// next file.
							_log.info("Job already exist with this name :"+fileJobName);
						}

					}
				}
				else if(sourceType.equalsIgnoreCase("websocket"))
				{
					// Unlike the CSV branch, one pipeline carries every channel of the
					// subscription, and at most one job is submitted.
					Pipeline pipeline = Pipeline.create();
					// A fresh YhChannelConfig is passed both to initSource and to the
					// SocketSubscribe built after it, so both receive the same object.
					YhChannelConfig yhChannelConfig = new YhChannelConfig();
					BCSources.getTimeStampEntryParseF();

					// The directory label is preFix, so with rigId B_RIG and type LIVE the name
					// has the form <stamp>_B_RIG_LIVE.
					if(outputPath != null && !outputPath.isEmpty())
					{
						rootDir = createAbsoluteDir(outputPath, preFix);
						jobConfiguration.setRootDir(rootDir);
					}
					else
					{
						rootDir = createDir(preFix);
						jobConfiguration.setRootDir(rootDir);
					}

					// The YH source is registered under <rigId>_<operatorNameGlobal> (a HISTORICAL job's
					// with _<jobId> added), the key SocketSubscribe.SocketReader looks it up by; the chain
					// is the CSV branch's.
					jobConfiguration.getJobInfo().setRigId(preFix);
					// setRigId runs first because the registration call receives the same
					// JobInformation. initSource runs before SocketSubscribe is created and gets
					// the mnemonic keys of inputChannels as a new list, so later changes to
					// inputChannels do not change that list.
					SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<String>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, SocketSubscribe.sourceKey(preFix, operatorConfig.get("operatorNameGlobal"), jobConfiguration.getJobInfo()));
					SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
					// Because this lambda reads the jobConfiguration field, it captures this
					// operator, and Jet serializes the whole instance with it. Every call creates
					// a new SocketReader inner instance of the captured subscribe.
					FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = sctx -> subscribe.new SocketReader(jobConfiguration);
					// Same windowing chain and the same DysFunctionP arguments as the CSV branch;
					// only the source stage differs.
					dysfunctionStage(pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext)), windowLength, slideBy, fixedLag,
							BCSources._DysFunctionP(operatorName, rootDir, this.inputChannels, jobConfiguration)).writeTo(Sinks.noop());

					// The websocket submission sets submittedJob but not hazelcastJob, so getJob
					// returns null for this source type even after a successful submission.
					if(jobConfiguration.isJobExist(jobName) == false) {
						submittedJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
					} else {
						_log.info("Job already exist with this name :"+jobName);
					}
				}
				else
				{
					// Reached for any sourceType other than csv or websocket, including wsocket,
					// which the type mapping above labels LIVE. Nothing is submitted and no
					// directory is created.
					_log.error("----------- No Source Found. ----------");
				}

				// Stores a Jet job and the JobInformation in jobConfiguration's maps, keyed by
				// this operator's own job id from JobInformation, not by a Jet job id. The loop
				// walks only the last job this constructor submitted, if any.
				List<Job> jobs = new ArrayList<Job>();
				// Guards against adding a null job when nothing was submitted, in which case the
				// loop below does nothing.
				if (submittedJob != null) {
					jobs.add(submittedJob);
				}
				for (Job job : jobs) {
					// The containsKey guard keeps the first record for a job id, so a later run
					// whose JobInformation yields the same id does not overwrite it.
					if(!jobConfiguration.getHazelcastJobInfo().containsKey(String.valueOf(jobConfiguration.getJobInfo().getJobId()))) {
						jobConfiguration.getHazelcastJobInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), job);
						jobConfiguration.getJobStatusInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), jobConfiguration.getJobInfo());
					}
				}

			} catch (Exception e) {
				// Only the exception message is logged, not the stack trace. The constructor then
				// returns normally, so a caller can tell failure from success only through getJob
				// and the job maps.
				_log.error("jobName: "+jobName + " Pipeline executation failed :"+e.getMessage());
			}
		} else {
			// Without a valid license nothing else happens: no directory, pipeline or job is
			// created, and the channel maps stay empty.
			_log.error("Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * The chain from a payload source to the DysFunctionP transform, shared by the CSV branch (one
	 * pipeline per file) and the websocket branch of the constructor.
	 */
	public static StreamStage<Object> dysfunctionStage(StreamSourceStage<Payload> source, long windowLength, long slideBy, long fixedLag, SupplierEx<Processor> dysFunctionP)
	{
		// Payloads carry their own timestamps, and
		// events more than fixedLag behind the highest timestamp seen are late and
		// dropped by Jet. Windows are keyed by channel id, so windowLength,
		// slideBy and fixedLag must be in the same unit as Payload.getTimestamp().
		// With the sample values 9000/1000, each payload falls into nine
		// overlapping windows, and every channel gets one result per 1000 step.
		// The allOf result is a Tuple3: f0 holds the minMaxValue array, f1 the
		// average, and f2 every payload in the window. The second, tumbling window
		// has size slideBy. Jet stamps each sliding result with its window end,
		// and those ends are multiples of slideBy, so each tumbling window gathers
		// exactly one result per channel that had data. groupingBy then gives one
		// map per step, from channel to the set of AggregatedChannel instances.
		// toSet collapses equal instances. If slideBy changes here, it must stay
		// equal in both windows, or a step will hold zero or several results per
		// channel.
		return source
		.withTimestamps(Payload::getTimestamp, fixedLag)
		.groupingKey(Payload::getChannelId)
		.window(WindowDefinition.sliding(windowLength, slideBy))
		.aggregate(AggregateOperations.allOf(
				AggregateOperationsBC.minMaxValue(
						((FunctionEx<Payload,String> & Serializable) (payload) -> payload.getChannelId().equals("yhtime") ? null : payload.getChannelId()),
						((ToLongFunctionEx<Payload> & Serializable) (payload) -> payload.getTimestamp()),
						((ToDoubleFunctionEx<Payload> &Serializable) (payload) -> payload.getValue())
						),
				AggregateOperations.averagingDouble(((ToDoubleFunctionEx<Payload> &Serializable) Payload::getValue)),
				AggregateOperations.toList()
				)
				)
		.map((FunctionEx<? super KeyedWindowResult<String, Tuple3<Double[], Double, List<Payload>>>, AggregatedChannel>  &Serializable)(windowResult) -> {
			// The minMaxValue array must have at least two slots. Either slot may
			// be null, for example for the yhtime channel, whose key function
			// yields null. A null slot becomes BCConstants._LAS, the same value the
			// configuration uses for nullValues and nullvalue.
			return new AggregatedChannel(windowResult.start(),
					(String)windowResult.getKey(),
					windowResult.getValue().f1(),
					windowResult.getValue().f0()[0] != null ? windowResult.getValue().f0()[0].doubleValue() : BCConstants._LAS,
							windowResult.getValue().f0()[1] != null ? windowResult.getValue().f0()[1].doubleValue() : BCConstants._LAS,
							windowResult.getValue().f2());
		})
		.window(WindowDefinition.tumbling(slideBy))
		.aggregate(AggregateOperations.groupingBy(
				((FunctionEx<? super AggregatedChannel, Object> &Serializable) (aggregatePayload) -> aggregatePayload.getChannel()),
				AggregateOperations.mapping(AggregatedChannel::getInstance, AggregateOperations.toSet())
				)
				)
		.<Object>customTransform("DysFunction-calculation", dysFunctionP)
		.setLocalParallelism(1);
	}

	/**
	 * Builds <path>/<stamp>_<label>_<type>. The stamp is the local time formatted as yyyy/MM/dd
	 * HH:mm:ss.SSS, then turned into the form yyyy_MM_ddTHH_mm_ss_SSS, so the name contains no
	 * slash or colon. mkdirs also creates missing parents of path. An existing directory is reused
	 * silently, a failed mkdirs is not reported, and the absolute path is returned in every case.
	 */
	private String createAbsoluteDir(String path, String label)
	{
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		String dateTime = dtf.format(now);
		// Slashes, colons and the dot become underscores and the space becomes T. For example,
		// label well1 with type LIVE gives <stamp>_well1_LIVE, and two calls with the same label
		// in the same millisecond share one directory.
		dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");
		// getType is joined as text, so its value at this moment decides the suffix. A null type
		// would appear as the word null through string concatenation.
		File file = new File(path + File.separator + String.valueOf(dateTime) +"_"+ label+"_"+jobConfiguration.getJobInfo().getType());
		if (!file.exists()) {
			if (file.mkdirs()) {
				_log.info("Root Directory is created! [ "+file.getName()+" ]");
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Same naming scheme as createAbsoluteDir, but relative to the process working directory and
	 * made with mkdir, which creates a single level only. It returns the bare name rather than an
	 * absolute path, so whoever uses the result resolves it against the working directory.
	 */
	private String createDir(String label)
	{
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		String dateTime = dtf.format(now);
		dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");
		File file = new File(String.valueOf(dateTime) + "_" + label+"_"+jobConfiguration.getJobInfo().getType());
		if (!file.exists()) {
			// A failed mkdir is not reported, and the name is still returned as if the directory
			// existed.
			if (file.mkdir()) {
				_log.info("Root Directory is created! [ "+file.getName()+" ]");
			}
		}
		return file.getName();
	}

	/**
	 * Builds a map from mnemonic to a conversion factor for each input channel whose fromUom and
	 * uom are both real units known to the dictionary. Channels without a usable pair are left out
	 * entirely rather than mapped to 1.0.
	 */
	public Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig)
	{
		//load UOM Channel file
		List<UnitOfMeasurement> uoms = UnitOfMeasurementReader.loadChannels();
		UOMDictionary uomDictionary = new UOMDictionary();
		uomDictionary.init(uoms);
		// ConcurrentHashMap rejects null keys and values. Here the keys come from the config map's
		// non-null mnemonic keys and the values are computed doubles, so neither is ever null.
		Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<String, Double>();

		for(Map.Entry<String, Map<String, Object>> channelConfig : inputChannelsConfig.entrySet())
		{
			// Both units default to UNITLESS, so a channel missing either key is skipped. yhtime
			// in the samples is one such channel.
			String toUom = "UNITLESS";
			String fromUOM = "UNITLESS";

			// A key that is present with a null value makes toString throw; only a missing key
			// falls back to the default.
			if(channelConfig.getValue().containsKey("fromUom"))
			{
				fromUOM = channelConfig.getValue().get("fromUom").toString();
			}

			if(channelConfig.getValue().containsKey("uom"))
			{
				toUom = channelConfig.getValue().get("uom").toString();
			}

			// Compared ignoring case, so unitless or Unitless also skip the channel.
			if("UNITLESS".equalsIgnoreCase(fromUOM) || "UNITLESS".equalsIgnoreCase(toUom))
			{
				continue;
			}

			// A result of 0.0 from getBoverC is taken as an unknown unit and the channel is
			// skipped. This also keeps the division below from dividing by zero.
			double fromFarcor = uomDictionary.getBoverC(fromUOM);
			double toFarcor = uomDictionary.getBoverC(toUom);
			if(fromFarcor == 0.0 || toFarcor == 0.0)
			{
				continue;
			}
			// The factor is source over target. Example: if getBoverC gave 2.0 for the source unit
			// and 0.5 for the target, the stored factor is 4.0. Equal non-zero units, such as rpm
			// to rpm, give 1.0.
			channelValMulFactorMap.put(channelConfig.getKey(), (fromFarcor/toFarcor));
		}

		// Keys are trimmed mnemonics, the same keys as inputChannelsConfig, and the map is built
		// fresh on each call.
		return channelValMulFactorMap;
	}

	/**
	 * Fills the three channel maps from operatorConfig. It logs and throws RuntimeException when
	 * inputDataStreams or outputDataStreams is missing, null or not a map. It only ever adds
	 * entries, so repeated calls keep the first mapping for each key.
	 */
	public void parseConfig(Map<String, Object> operatorConfig) {

		//parse input channels
		if(operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null && operatorConfig.get("inputDataStreams") instanceof Map)
		{
			// Each entry's key is the stream name and its value that stream's own config map.
			Map<String, Object> channels = (Map<String, Object>)operatorConfig.get("inputDataStreams");

			for (Map.Entry<String, Object> dataStream : channels.entrySet()) {

				// Only these seventeen stream names feed inputChannels. Any other stream still
				// reaches inputChannelsConfig below, but the readers and the processor will not
				// find it in inputChannels.
				if(dataStream.getKey().equals("bitDepth")||
						dataStream.getKey().equals("blockHeight")||
						dataStream.getKey().equals("holeDepth")||
						dataStream.getKey().equals("hookLoad")||
						dataStream.getKey().equals("rotaryRPM")||
						dataStream.getKey().equals("totalSPM")||
						dataStream.getKey().equals("totalFlowIn")||
						dataStream.getKey().equals("pumpSpm1") ||
						dataStream.getKey().equals("pumpSpm2") ||
						dataStream.getKey().equals("pumpSpm3") ||
						dataStream.getKey().equals("pumpPressure") ||
						dataStream.getKey().equals("torqueSurfaceSub") ||
						dataStream.getKey().equals("tension") ||
						dataStream.getKey().equals("tensionSurfaceSub") ||
						dataStream.getKey().equals("rotaryTorque") ||
						dataStream.getKey().equals("yhtime") ||
						dataStream.getKey().equals("rawsequenceid")) {
					// Non-map values are skipped silently, in this loop and in the two loops
					// below.
					if(dataStream.getValue() instanceof Map)
					{
						Map<String, Object> config = (Map<String, Object>)dataStream.getValue();
						// A stream without a mnemonic is skipped, and a null mnemonic becomes the
						// key null through String.valueOf. When two streams share a trimmed
						// mnemonic, the one iterated first keeps it, in the iteration order of the
						// given map.
						if(config.containsKey("mnemonic") && !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim()))
						{
							// The mapping runs from mnemonic to stream name. In the samples, Top
							// Drive RPM maps to rotaryRPM and Bit Position to bitDepth.
							inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						}
					}
				}
			}

			if(operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null && operatorConfig.get("inputDataStreams") instanceof Map)
			{
				Map<String, Object> inputDataStreams = (Map<String, Object>)operatorConfig.get("inputDataStreams");

				// Unlike the loop above, every stream with a mnemonic is taken here, not only the
				// seventeen names.
				for (Map.Entry<String, Object> dataStream : inputDataStreams.entrySet()) {
					if(dataStream.getValue() instanceof Map) {
						if(dataStream.getValue() instanceof Map)
						{
							Map<String, Object> config = (Map<String, Object>)dataStream.getValue();
							if(config.containsKey("mnemonic") && !inputChannelsConfig.containsKey(String.valueOf(config.get("mnemonic")).trim()))
							{
								// The stream's own config map is stored under its mnemonic, so
								// later lookups of fromUom and uom read from it. Example: Bit
								// Position maps to the bitDepth entry, whose units are m and ft.
								inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
							}
						}
					}
				}
			}
			else {
				_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "+ "inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
				throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
			}

			if(operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null && operatorConfig.get("outputDataStreams") instanceof Map)
			{
				Map<String, Object> outputDataStreams = (Map<String, Object>)operatorConfig.get("outputDataStreams");

				// Here the key is the output stream name, trimmed, not a mnemonic as in the input
				// maps.
				for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
					if(dataStream.getValue() instanceof Map) {
						if(dataStream.getValue() instanceof Map)
						{
							Map<String, Object> config = (Map<String, Object>)dataStream.getValue();
							// status must be present and equal enable, ignoring case and
							// surrounding spaces. Enable in the samples qualifies, while a
							// missing, null or other status drops the stream.
							if(config.containsKey("status") && config.get("status") != null && "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim()))
							{
								// The first entry wins for stream names that are equal after
								// trimming.
								if(!outputChannelsConfig.containsKey(dataStream.getKey().trim()))
								{
									outputChannelsConfig.put(dataStream.getKey().trim(), config);
								}
							}
						}
					}
				}
			}
			else {
				// Thrown after both input maps are already filled, so this instance is left partly
				// configured. The constructor lets the exception escape because parseConfig runs
				// before its try block.
				_log.error("WellOperationalOperator -parseOutputDataStreams() -Message: "+ "outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
				throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
			}
		}
		else {
			// Reached when inputDataStreams itself is missing, null or not a map, before any map
			// is touched.
			_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "+ "inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within well opeartional operator configuration.");
		}
	}

	/**
	 * Returns the last CSV job submitted by the constructor. It is null for a websocket source,
	 * when no CSV job was submitted, and after the no-argument constructor.
	 */
	public Job getJob()
	{
		return this.hazelcastJob;
	}

	/**
	 * Starts a local Jet member and runs the constructor on two sample configurations. The first
	 * runs on a separate thread and the second on the main thread, so both operators are built
	 * concurrently. Neither sample sets sourceType, so both take the default CSV branch, and
	 * because both carry the same rigId and assetId they derive the same job name. They differ in
	 * operatorName, OP1 against OP2.
	 */
	public static void main(String[] args) throws Exception {

		// Sample config in which every scalar is a quoted string. windowLength 9000, slideBy 1000
		// and fixedLag 1000 override the constructor defaults, subscriptionType 0 selects LIVE,
		// and rigId with assetId give B_RIG_B_WELL_Dysfunction. Of the keys present, this class
		// reads operatorName, the three window settings, yhconfig, inputDataStreams and
		// outputDataStreams. The others reach the rest of the program only through the full config
		// stored on JobInformation.
		String jsonconfig="{"+
				"\"groupname\": \"bc-node-2\","+
				"\"groupPassword\": \"<GROUP_PASSWORD>\","+
				"\"operatorName\": \"OP1\","+
				"\"actualStand\": \"90\","+
				"\"minStand\": \"80\","+
				"\"maxStand\": \"110\","+
				"\"tripOutFt\": \"10.0\","+
				"\"tripInFt\": \"10.0\","+
				"\"isDelayedDecision\": \"true\","+
				"\"delayedTime\": \"1800000\","+
				"\"unknownTimeDuration\": \"20000\","+
				"\"noDataAvailableGapInterval\": \"30000\","+
				"\"ignoreStationaryTimeInterval\": \"3000\","+
				"\"preservedValueInterval\": \"1000\","+
				"\"stationaryFTHookloadAcceptedDelta\": \"9\","+
				"\"windowLength\": \"9000\","+
				"\"slideBy\": \"1000\","+
				"\"fixedLag\": \"1000\","+
				"\"status\": \"Enable\","+
				"\"yhconfig\": {"+
				"  \"rigId\": \"B_RIG\","+
				"  \"yhHost\": \"192.168.1.126\","+
				"  \"yhPort\": \"8095\","+
				"  \"clientid\": \"SuperAdmin\","+
				"  \"apikey\": \"<API_KEY>\","+
				"  \"maxMessageSize\": \"1048576\","+
				"  \"timeout\": \"3000000\","+
				"  \"secureConnection\": \"false\","+
				"  \"certPassword\": \"changeit\","+
				"  \"payloadType\": \"csvsparse\","+
				"  \"deviceName\": \"BLUECARDINAL\","+
				"  \"dataType\": \"PROCESSED\","+
				"  \"dataFlowMode\": \"0\","+
				"  \"autoReconnect\": \"true\","+
				"  \"datePattern\": \"yyyy-MM-dd HH:mm:ss\","+
				"  \"reconnectInterval\": \"60000\","+
				"  \"keepDataHistory\": \"false\","+
				"  \"subscriptionType\": \"0\","+
				"  \"assetId\": \"B_WELL\","+
				"  \"timeslots\": ["+
				"{"+
				"  \"starttime\": \"1457140285000\","+
				"  \"endtime\": \"1457140483000\""+
				"},"+
				"{"+
				"  \"starttime\": \"1557140484000\","+
				"  \"endtime\": \"1557140583000\""+
				"},"+ 
				"\t{"+
				"  \"starttime\": \"1557140684000\","+
				"  \"endtime\": \"1557140783000\""+
				"}"+
				"\t\t  ],"+
				"  \"desiredfrequency\": \"100\","+
				"  \"speedupfactor\": \"100\","+
				"  \"loopingenable\": \"false\""+
				"},"+
				"\"inputDataStreams\": {"+
				"  \"totalFlowIn\": {"+
				"\"mnemonic\": \"Gasto\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"gal[US]/min\","+
				"\"uom\": \"gal[US]/min\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"rotaryRPM\": {"+
				"\"mnemonic\": \"Top Drive RPM\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"rpm\","+
				"\"uom\": \"rpm\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"bitDepth\": {"+
				"\"mnemonic\": \"Bit Position\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"holeDepth\": {"+
				"\"mnemonic\": \"Hole Depth\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"blockHeight\": {"+
				"\"mnemonic\": \"Block Height\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"hookLoad\": {"+
				"\"mnemonic\": \"Hook Load\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"klbf\","+
				"\"uom\": \"kkgf\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"pumpPressure\": {"+
				"\"mnemonic\": \"Standpipe Pressure 1\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"psi\","+
				"\"uom\": \"kPa\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"rotaryTorque\": {"+
				"\"mnemonic\": \"Top Drive Torque\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"klbf\","+
				"\"uom\": \"kN.m\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"yhtime\": {"+
				"\"mnemonic\": \"Date Time\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg\""+
				"  }"+
				"},"+
				"\"outputDataStreams\": {"+
				"  \"totalFlowIn_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"gal[US]/min\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"totalFlowIn_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"rotaryRPM_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"rotaryRPM_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"blockHeight_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"blockHeight_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"hookLoad_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"hookLoad_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_RotaryRpmState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_PumpOnState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_OutOffHoleState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_BitDepthState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_BlockHeightState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_HoleDepthState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_HookLoadState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_OffBottomState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_ConnectionEvent\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_ConnectionEventTimestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_TrippingEvent\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_TrippingEventTimestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_StandCount\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_WELL_OE\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"datacount\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"yhtime\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Drilling_Event\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Drilling_Event_Code\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Event\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Event_Code\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PI_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"FR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Slide_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Rotary_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RD_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SD_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PI_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_BR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_FR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Slide_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Rotary_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURPM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDBTM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDVER\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORPM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODBTM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODVER\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_HL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Tn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_TnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_TqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Tq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_SPP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_HL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Tn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_TnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_TqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Tq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_SPP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Drilling_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Bit_Velocity\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft/s\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_Stand_Detected\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"m\","+
				"\"category\": \"EVENT\","+
				"\"status\": \"Enable\""+
				"  }"+
				"},"+
				"\"frictionTestConfig\": {"+
				"  \"slideStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotaryStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slidePickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotaryPickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slideSlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotarySlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slideDrillingConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"false\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"first\""+
				"  },"+
				"  \"rotaryDrillingConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"false\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"first\""+
				"  },"+
				"  \"tripSlideStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotaryStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripSlidePickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotaryPickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripSlideSlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotarySlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  }"+
				"},"+
				"\"velocityConfig\": {"+
				"  \"bitDepth\": {"+
				"\"mnemonic\": \"Bit_Velocity\","+
				"\"backupWindowTime\": \"9000\","+
				"\"timeDifference\": \"3000\","+
				"\"status\": \"Enable\","+
				"\"uom\": \"ft/s\""+
				"  }"+
				"},"+
				"\"inputErrorValues\": {"+
				"  \"BC_OffBottomState\": \"0\","+
				"  \"BC_OutOffHoleState\": \"100\","+
				"  \"BC_RotaryRpmState\": \"1\","+
				"  \"BC_RotaryTorqueState\": \"0.01\","+
				"  \"BC_BlockHeightState\": \"0\","+
				"  \"BC_BitDepthState\": \"0\","+
				"  \"BC_HoleDepthState\": \"0\","+
				"  \"BC_HookLoadState\": \"0\""+
				"}"+
				"}";
		// Untyped Gson parsing turns each JSON object into a Map. Every scalar here is quoted, so
		// each arrives as a String, a form the number parsing in the constructor accepts.
		Map<String, Object> operatorConfig = (Map<String, Object>)(new Gson()).fromJson(jsonconfig, HashMap.class);
		// The cast is checked at run time, so a yhconfig value that was not a JSON object would
		// fail here rather than inside the constructor.
		Map<String, Object> yhConfig = (Map<String, Object>)operatorConfig.get("yhconfig");
		// Stores the same object back under the same key, so the map's contents end as they
		// started.
		operatorConfig.put("yhconfig", yhConfig);


		JetConfig config = new JetConfig();
		// Gives the embedded member four cooperative worker threads, which is the thread pool its
		// non-blocking processors share.
		config.getInstanceConfig().setCooperativeThreadCount(4);
		// Multicast discovery is turned off, so this member does not look for other members
		// through multicast and runs on its own unless other join settings apply.
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		// Starts an embedded member in this JVM; the same instance is passed to both constructors.
		JetInstance instance = Jet.newJetInstance(config);

		// The anonymous Runnable captures instance and operatorConfig, which are effectively final
		// locals, so it can use them after main moves on.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run()
			{
				// The operator object is discarded once constructed. Whatever it submitted stays
				// with the Jet container it was submitted to.
				new DysfunctionOperator(instance, operatorConfig);
			}
		});
		// start, not run, so main goes straight on to the second sample while the first is still
		// being built. Nothing ever joins this thread.
		t.start();

		// Second sample, identical in structure to the first but with operatorName OP2. It yields
		// the same job name, so its CSV submission is also subject to the isJobExist check.
		String jsonconfig1="{"+
				"\"groupname\": \"bc-node-2\","+
				"\"groupPassword\": \"<GROUP_PASSWORD>\","+
				"\"operatorName\": \"OP2\","+
				"\"actualStand\": \"90\","+
				"\"minStand\": \"80\","+
				"\"maxStand\": \"110\","+
				"\"tripOutFt\": \"10.0\","+
				"\"tripInFt\": \"10.0\","+
				"\"isDelayedDecision\": \"true\","+
				"\"delayedTime\": \"1800000\","+
				"\"unknownTimeDuration\": \"20000\","+
				"\"noDataAvailableGapInterval\": \"30000\","+
				"\"ignoreStationaryTimeInterval\": \"3000\","+
				"\"preservedValueInterval\": \"1000\","+
				"\"stationaryFTHookloadAcceptedDelta\": \"9\","+
				"\"windowLength\": \"9000\","+
				"\"slideBy\": \"1000\","+
				"\"fixedLag\": \"1000\","+
				"\"status\": \"Enable\","+
				"\"yhconfig\": {"+
				"  \"rigId\": \"B_RIG\","+
				"  \"yhHost\": \"192.168.1.126\","+
				"  \"yhPort\": \"8095\","+
				"  \"clientid\": \"SuperAdmin\","+
				"  \"apikey\": \"<API_KEY>\","+
				"  \"maxMessageSize\": \"1048576\","+
				"  \"timeout\": \"3000000\","+
				"  \"secureConnection\": \"false\","+
				"  \"certPassword\": \"changeit\","+
				"  \"payloadType\": \"csvsparse\","+
				"  \"deviceName\": \"BLUECARDINAL\","+
				"  \"dataType\": \"PROCESSED\","+
				"  \"dataFlowMode\": \"0\","+
				"  \"autoReconnect\": \"true\","+
				"  \"datePattern\": \"yyyy-MM-dd HH:mm:ss\","+
				"  \"reconnectInterval\": \"60000\","+
				"  \"keepDataHistory\": \"false\","+
				"  \"subscriptionType\": \"0\","+
				"  \"assetId\": \"B_WELL\","+
				"  \"timeslots\": ["+
				"{"+
				"  \"starttime\": \"1457140285000\","+
				"  \"endtime\": \"1457140483000\""+
				"},"+
				"{"+
				"  \"starttime\": \"1557140484000\","+
				"  \"endtime\": \"1557140583000\""+
				"},"+
				"\t{"+
				"  \"starttime\": \"1557140684000\","+
				"  \"endtime\": \"1557140783000\""+
				"}"+
				"\t\t  ],"+
				"  \"desiredfrequency\": \"100\","+
				"  \"speedupfactor\": \"100\","+
				"  \"loopingenable\": \"false\""+
				"},"+
				"\"inputDataStreams\": {"+
				"  \"totalFlowIn\": {"+
				"\"mnemonic\": \"Gasto\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"gal[US]/min\","+
				"\"uom\": \"gal[US]/min\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"rotaryRPM\": {"+
				"\"mnemonic\": \"Top Drive RPM\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"rpm\","+
				"\"uom\": \"rpm\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"bitDepth\": {"+
				"\"mnemonic\": \"Bit Position\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"holeDepth\": {"+
				"\"mnemonic\": \"Hole Depth\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"blockHeight\": {"+
				"\"mnemonic\": \"Block Height\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"m\","+
				"\"uom\": \"ft\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"hookLoad\": {"+
				"\"mnemonic\": \"Hook Load\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"klbf\","+
				"\"uom\": \"kkgf\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"pumpPressure\": {"+
				"\"mnemonic\": \"Standpipe Pressure 1\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"psi\","+
				"\"uom\": \"kPa\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"rotaryTorque\": {"+
				"\"mnemonic\": \"Top Drive Torque\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"fromUom\": \"klbf\","+
				"\"uom\": \"kN.m\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg,slope\""+
				"  },"+
				"  \"yhtime\": {"+
				"\"mnemonic\": \"Date Time\","+
				"\"lastKnownValue\": \"true\","+
				"\"defaultvalue\": \"0\","+
				"\"nullValues\": \"-999.25\","+
				"\"typeOfAggregation\": \"avg\""+
				"  }"+
				"},"+
				"\"outputDataStreams\": {"+
				"  \"totalFlowIn_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"gal[US]/min\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"totalFlowIn_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"rotaryRPM_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"rotaryRPM_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"blockHeight_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"blockHeight_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"hookLoad_slope\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"hookLoad_avg\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_RotaryRpmState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_PumpOnState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_OutOffHoleState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_BitDepthState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_BlockHeightState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_HoleDepthState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_HookLoadState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_OffBottomState\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_ConnectionEvent\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_ConnectionEventTimestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"bitDepth\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"holeDepth\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_TrippingEvent\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_TrippingEventTimestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_StandCount\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_WELL_OE\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"datacount\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"yhtime\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SOSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_FR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SOwoR_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_BR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_FR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_SwR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PURDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SORDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_PO\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_PI\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_HL_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tn_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TnSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_TqSS_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Tq_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SPP_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_RPM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DBTM_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_DVER_SwoR\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PUSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_SOSDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Drilling_Event\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Drilling_Event_Code\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Event\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Event_Code\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_FT_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PI_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"FR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Slide_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Rotary_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RD_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SD_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_PI_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_BR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_FR_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Slide_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TRIP_Rotary_Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_RV\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PURPM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDBTM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PUDVER\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrHL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrTn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODrTnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaTqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaTq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODeltaP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SORPM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODBTM\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SODVER\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"HL_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tn_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TnSS_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"TqSS_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Tq_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SPP_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"RPM_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"rpm\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DBTM_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"DVER_SO_OnB\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_HL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Tn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_TnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_TqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Tq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_SPP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_HL\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kkgf\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Tn\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_TnSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_TqSS\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Tq\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kN.m\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_SPP\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"kPa\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"PU_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"SO_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Reference_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Drilling_Timestamp\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"UNITLESS\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"Bit_Velocity\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"ft/s\","+
				"\"status\": \"Enable\""+
				"  },"+
				"  \"BC_Stand_Detected\": {"+
				"\"nullvalue\": \"-999.25\","+
				"\"uom\": \"m\","+
				"\"category\": \"EVENT\","+
				"\"status\": \"Enable\""+
				"  }"+
				"},"+
				"\"frictionTestConfig\": {"+
				"  \"slideStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotaryStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slidePickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotaryPickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slideSlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"rotarySlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"slideDrillingConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"false\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"first\""+
				"  },"+
				"  \"rotaryDrillingConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"false\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"first\""+
				"  },"+
				"  \"tripSlideStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotaryStationaryConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripSlidePickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotaryPickupConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripSlideSlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  },"+
				"  \"tripRotarySlackoffConfig\": {"+
				"\"backupWindowTime\": \"10000\","+
				"\"staleHookloadValueDiff\": \"0.1\","+
				"\"hookloadDependent\": \"true\","+
				"\"hookLoadStateFTEnable\": \"false\","+
				"\"typeOfAggregation\": \"avg\""+
				"  }"+
				"},"+
				"\"velocityConfig\": {"+
				"  \"bitDepth\": {"+
				"\"mnemonic\": \"Bit_Velocity\","+
				"\"backupWindowTime\": \"9000\","+
				"\"timeDifference\": \"3000\","+
				"\"status\": \"Enable\","+
				"\"uom\": \"ft/s\""+
				"  }"+
				"},"+
				"\"inputErrorValues\": {"+
				"  \"BC_OffBottomState\": \"0\","+
				"  \"BC_OutOffHoleState\": \"100\","+
				"  \"BC_RotaryRpmState\": \"1\","+
				"  \"BC_RotaryTorqueState\": \"0.01\","+
				"  \"BC_BlockHeightState\": \"0\","+
				"  \"BC_BitDepthState\": \"0\","+
				"  \"BC_HoleDepthState\": \"0\","+
				"  \"BC_HookLoadState\": \"0\""+
				"}"+
				"}";

		// Same untyped Gson parse as for the first sample: nested objects come back as maps and
		// every quoted scalar as a string.
		Map<String, Object> operatorConfig1 = (Map<String, Object>)(new Gson()).fromJson(jsonconfig1, HashMap.class);
		Map<String, Object> yhConfig1 = (Map<String, Object>)operatorConfig1.get("yhconfig");
		// Stores the same map back under yhconfig, leaving the config unchanged, as for the first
		// sample.
		operatorConfig1.put("yhconfig", yhConfig1);
		// Runs on the main thread, possibly while the first operator is still in its constructor
		// on the other thread; each instance has its own jobConfiguration, so only the job name
		// and the Jet container are shared.
		new DysfunctionOperator(instance, operatorConfig1);

	}
}
