/*
 * Builds and submits a Hazelcast Jet streaming job that reads channel values from a websocket
 * source, then filters, windows and aggregates them per channel and writes the results to a
 * websocket sink. The constructor checks the licence and reads window, lag and path settings from
 * the operator config, falling back to defaults. It then calls parseConfig to fill the input,
 * filter and output channel maps that the pipeline lambdas and the source and sink factories
 * capture. After the job is submitted, the job is recorded through JobListDAO and the config file
 * is moved to validConfig; if it is not submitted, the file is moved to invalidConfig.
 */
package com.garmenex.pr.operator.oes;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.PredicateEx;
import com.hazelcast.function.ToDoubleFunctionEx;
import com.hazelcast.function.ToLongFunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.datamodel.KeyedWindowResult;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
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
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.utils.LicenseKeyValidator;
import com.garmenex.pr.utils.UOMDictionary;
import com.garmenex.pr.utils.UnitOfMeasurementReader;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArithmeticProgressionOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps each trimmed mnemonic to its inputDataStreams key, filled by parseConfig; when two
	 * streams share a mnemonic, the first one kept wins.
	 */
	private Map<String, String> inputChannels = new HashMap<String, String>();
	/**
	 * Maps each trimmed mnemonic to that stream's full config map; the key set drives the list of
	 * channels passed to SocketFactory.initSource.
	 */
	private Map<String, Map<String, Object>> inputChannelsConfig = new HashMap<String, Map<String, Object>>();
	/**
	 * Keyed by the inputDataStreams key, not the mnemonic, and looked up by the payload's channel
	 * id in the pipeline filter.
	 */
	private Map<String, Map<String, Object>> filterinputChannelsConfig = new HashMap<String, Map<String, Object>>();
	/**
	 * Holds only output streams whose status is "enable", keyed by the trimmed stream key; passed
	 * to both the custom transform and the sink.
	 */
	private Map<String, Map<String, Object>> outputChannelsConfig = new HashMap<String, Map<String, Object>>();
	/**
	 * Set only when a new job is submitted, so it stays null when the licence check fails, no
	 * source is found or the job name already exists.
	 */
	public Job hazelcastJob = null;
	private List<Object> outputDevicesConfig = new ArrayList<>();
	public static Map<String, Object> hazelcastJobInfo = new ConcurrentHashMap<String, Object>();
	public static Map<String, Object> JobStatusInfo = new ConcurrentHashMap<String, Object>();
	private JobConfiguration jobConfiguration = new JobConfiguration();
	public String subscriptionType = "0";
	public boolean isBackFillJobComplete = false;
	/**
	 * Replaced by the config's arithmeticProgression value when that value is present and
	 * non-null.
	 */
	public String arithmeticProgression = "Average";
	/**
	 * Sizes the second tumbling window; 1000 ms unless the config gives slideBy.
	 */
	private Long slideBy = 1000L;
	/**
	 * Taken from ConfigBean's prefix; it keys the socket job check and initSource, while the job
	 * name uses the separate preFix from yhconfig.
	 */
	public String rigID = "";

	private static final Logger _log = Logger.getLogger(ArithmeticProgressionOperator.class);

	/**
	 * Builds nothing and submits no job, so getJob returns null on an instance made this way.
	 */
	public ArithmeticProgressionOperator() {

	}

	public <T> ArithmeticProgressionOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		String configFileName = (String) operatorConfig.get("ConfigFileName");
		String configFilePath = (String) operatorConfig.get("ConfigFilePath");

		// When the licence is invalid, the constructor only logs and returns; no config is parsed
		// and no file is moved.
		if (LicenseKeyValidator.validate()) {
			jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
			jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

			ConfigBean configBean = new ConfigBean(operatorConfig);
			rigID = configBean.getPreFix();
			String operatorName = "";
			// Defaults in milliseconds: a 10 s tumbling window and 3 s of allowed event-time lag.
			Long windowLength = 10000l;
			Long fixedLag = 3000l;
			String sourceType = "websocket";
			String outputPath = null;
			Map<String, Object> yhconfig = new HashMap<String, Object>();

			if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
				yhconfig = (Map) operatorConfig.get("yhconfig");
			}

			if (operatorConfig.containsKey("arithmeticProgression")
					&& operatorConfig.get("arithmeticProgression") != null) {
				arithmeticProgression = (String) operatorConfig.get("arithmeticProgression");
			}

			List<Map<String, Object>> processStages = new ArrayList<Map<String, Object>>();

			if (operatorConfig.containsKey("processStages") && operatorConfig.get("processStages") != null) {
				processStages = (List<Map<String, Object>>) operatorConfig.get("processStages");
			}

			if (operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName") != null
					&& !operatorConfig.get("operatorName").toString().isEmpty()) {
				operatorName = operatorConfig.get("operatorName").toString();
			}

			if (operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null
					&& !operatorConfig.get("windowLength").toString().isEmpty()) {
				// The value is parsed as a double and then truncated, so "2500.9" gives 2500 and
				// "1e4" gives 10000; text that is not a number throws here, before the try block,
				// so the exception leaves the constructor.
				windowLength = Double.valueOf(operatorConfig.get("windowLength").toString()).longValue();
			}

			if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null
					&& !operatorConfig.get("fixedLag").toString().isEmpty()) {
				fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();
			}

			if (operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null
					&& !operatorConfig.get("slideBy").toString().isEmpty()) {
				slideBy = Double.valueOf(operatorConfig.get("slideBy").toString()).longValue();
			}

			if (operatorConfig.containsKey("sourceType") && operatorConfig.get("sourceType") != null
					&& !operatorConfig.get("sourceType").toString().isEmpty()) {
				sourceType = operatorConfig.get("sourceType").toString();
			}

			if (operatorConfig.containsKey("outputPath") && operatorConfig.get("outputPath") != null
					&& !operatorConfig.get("outputPath").toString().isEmpty()) {
				outputPath = operatorConfig.get("outputPath").toString();
			}

			// When present, the outputdevices list replaces the empty default and is handed to the
			// sink.
			if (yhconfig.containsKey("outputdevices")) {
				outputDevicesConfig = (List<Object>) yhconfig.get("outputdevices");
			}

			String rigId = "_RIG";
			// Falls back to "_RIG" when yhconfig has no rigId, so the job name then starts with
			// "_RIG_".
			String preFix = yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : rigId;
			String assetId = "";
			if (yhconfig.containsKey("assetId")) {
				assetId = yhconfig.get("assetId").toString();
			}

			// Must run before the pipeline is built, because the filter lambda and initSource read
			// the maps it fills; its RuntimeException for missing streams is thrown outside the
			// try, so the config file is not moved in that case.
			parseConfig(operatorConfig);

			try {

				// With preFix "R1", assetId "A7" and operatorName "op" the name is
				// "R1_A7_com.garmenex.pr.operator.oes.ArithmeticProgressionOperatorop", since
				// no separator goes between the class name and operatorName. An empty assetId
				// leaves a double underscore.
				String jobName = preFix + "_" + assetId + "_" + ArithmeticProgressionOperator.class.getName()
						+ operatorName;
				// A job is built only for the websocket source type and only when SocketFactory
				// reports no existing job under "<rigID>_ArithmeticProgressionOperator"; otherwise
				// only "No Source Found" is logged.
				if (sourceType.equalsIgnoreCase("websocket")
						&& !SocketFactory
								.checkJobExist(rigID + "_" + ArithmeticProgressionOperator.class.getSimpleName())) {

					jobConfiguration.getJobInfo().setJobName(jobName);
					jobConfiguration.getJobInfo().setRigId(rigID);
					jobConfiguration.getJobInfo().setType("LIVE");
					// Publishes the job info, already marked LIVE, before the pipeline exists or
					// the job is submitted.
					IMapManger.setJobInfo(jobConfiguration.getJobInfo());
					jobName = preFix + "_" + assetId + "_" + ArithmeticProgressionOperator.class.getName() + operatorName;

					YhChannelConfig yhChannelConfig = new YhChannelConfig();
					List<String> inputChannelsKey = new ArrayList<>(inputChannels.keySet());
					SocketFactory.initSource(yhconfig, inputChannelsConfig, inputChannelsKey, jobConfiguration, yhChannelConfig,jobConfiguration.getJobInfo().getRigId()+"_"+ArithmeticProgressionOperator.class.getSimpleName());
					SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig,
							yhChannelConfig, jobConfiguration);
					FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
					// Each processor gets its own SocketReader, built as an inner instance of the
					// one shared subscribe object, which the lambda captures and so is serialized
					// with the job.
					FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader> & Serializable) sctx -> {
						SocketSubscribe.SocketReader tw = subscribe.new SocketReader(jobConfiguration);
						return tw;
					 };

					// With an outputPath, the root dir is stored as an absolute path; without one,
					// createDir returns only the folder name under BASEPATH/AppData, so consumers
					// of getRootDir see different forms.
					if (outputPath != null && !outputPath.isEmpty()) {
						String rootDir = createAbsoluteDir(outputPath, preFix);
						jobConfiguration.setRootDir(rootDir);
					} else {
						String rootDir = createDir(preFix);
						jobConfiguration.setRootDir(rootDir);
					}

					Pipeline pipeline = Pipeline.create();
					StreamStage<Object> readDataStage = pipeline
							.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext))
							.withTimestamps(Payload::getTimestamp, fixedLag)
							// Applies the first configured maxVal, minVal or nullVal check of the channel
							.filter((PredicateEx<Payload> & Serializable) x -> {
								// Checks only one bound per channel, in the order maxVal, minVal,
								// nullVal: with maxVal "100" and minVal "10", a value of 5 passes
								// because minVal is never read. maxVal and minVal go through
								// Long.valueOf, so "100.5" throws at runtime, and a value exactly
								// equal to nullVal is dropped. Channels with no config entry pass.
								return filterinputChannelsConfig != null
										? filterinputChannelsConfig.get(x.getChannelId()) != null
												? filterinputChannelsConfig.get(x.getChannelId()).containsKey("maxVal")
														? (Long.valueOf(
																(String) filterinputChannelsConfig.get(x.getChannelId())
																		.get("maxVal")) >= x.getValue())
														: filterinputChannelsConfig.get(x.getChannelId())
																.containsKey("minVal")
																		? (Long.valueOf(
																				(String) filterinputChannelsConfig
																						.get(x.getChannelId())
																						.get("minVal")) <= x
																								.getValue())
																		: filterinputChannelsConfig.get(x.getChannelId())
																				.containsKey("nullVal")
																						? (Double.valueOf((String) filterinputChannelsConfig
																								.get(x.getChannelId())
																								.get("nullVal")) != x
																										.getValue())
																						: true
												: true
										: true;
							})
							.groupingKey(Payload::getChannelId).window(WindowDefinition.tumbling(windowLength)).aggregate(
									AggregateOperations.allOf(AggregateOperationsBC
											.minMaxValue((FunctionEx<Payload, String> & Serializable) (Payload payload) -> {
												// For the "yhtime" channel, minMaxValue gets a null
												// channel name. allOf yields a Tuple3 of the min/max
												// array (f0), the average (f1) and the window's
												// payload list (f2); the map step then builds an
												// AggregatedChannel and puts BCConstants._LAS in
												// place of a null min or max.
												String channel = !payload.getChannelId().equals("yhtime")
														? payload.getChannelId()
														: null;
												return channel;
											}, (ToLongFunctionEx<Payload> & Serializable) (Payload payload) -> {
												long timeStamp = payload.getTimestamp();
												return timeStamp;
											}, (ToDoubleFunctionEx<Payload> & Serializable) (Payload payload) -> {
												double value = payload.getValue();
												return value;
											}),
											AggregateOperations.averagingDouble(
													(ToDoubleFunctionEx<Payload> & Serializable) (
															Payload x) -> x.getValue()),
											AggregateOperations.toList()))
							.map((FunctionEx<? super KeyedWindowResult<String, Tuple3<Double[], Double, List<Payload>>>, AggregatedChannel>& Serializable) windowResult -> new AggregatedChannel(windowResult.start(),
											windowResult.getKey(), windowResult.getValue().f1(),
											windowResult.getValue().f0()[0] != null ? windowResult.getValue().f0()[0]: BCConstants._LAS,
											windowResult.getValue().f0()[1] != null ? windowResult.getValue().f0()[1]: BCConstants._LAS,
											windowResult.getValue().f2()))
							.window(WindowDefinition.tumbling(slideBy)).aggregate(AggregateOperations.groupingBy(
									(FunctionEx<? super AggregatedChannel, ?> & Serializable) aggregatePayload -> {
										// Event timestamps of the first window's results are the
										// window ends, so per-channel results that share an end
										// land in the same slideBy window. They are regrouped into
										// a map of channel to a set of AggregatedChannel
										// instances, and the single-parallelism custom transform
										// receives them together.
										return ((AggregatedChannel) aggregatePayload).getChannel();
									},
									AggregateOperations.mapping(AggregatedChannel::getInstance,
											AggregateOperations.toSet())))
							.customTransform("ArithmeticProgression",
									BCSources._StreamMovingAverageAugmentationP(jobConfiguration, operatorConfig,
											operatorName,inputChannels,outputChannelsConfig))
							.setLocalParallelism(1);
					// The sink also runs with local parallelism 1 and gets toDataPayloadF, the
					// output channel config, the output devices and the same yhChannelConfig that
					// initSource filled.
					readDataStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier
							.of(BCSinks._YhWSocketSinkP(yhconfig, outputChannelsConfig,
									toDataPayloadF, jobConfiguration, outputDevicesConfig,yhChannelConfig))))
							.setLocalParallelism(1);

					// A new job is submitted only when no job with this name exists. The config
					// file is then renamed with the job id prefix, so with id string "X" and file
					// "cfg.json" it becomes "X_-_cfg.json", and moved to validConfig.
					if (!jobConfiguration.isJobExist(jobName)) {
						hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
						jobConfiguration.getJobInfo().setJobName(jobName);

						JobListDAO jobListDAO = new JobListDAO();
						JobListVO jobListVO = new JobListVO(Long.valueOf(hazelcastJob.getId()),
								hazelcastJob.getName(),
								CommonUtils.getNewObjectConfigMap(operatorConfig,
										(String) operatorConfig.get("operatorNameGlobal")),
								hazelcastJob.getStatus().name(), hazelcastJob.getSubmissionTime(), "LIVE",
								"", assetId, (String) operatorConfig.get("operatorNameGlobal"),
								operatorName, (String) yhconfig.get("rigId"));
						jobListDAO.insertJobList(jobListVO);
						configFileName = hazelcastJob.getIdString() + "_-_" + configFileName;
						CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig",
								true);
						// The removal uses the original file name from operatorConfig, because
						// configFileName was rewritten with the job id prefix just above.
						if (Main.CONFIG_FILE_LIST.contains(operatorConfig.get("ConfigFileName"))) {
							Main.CONFIG_FILE_LIST.remove(operatorConfig.get("ConfigFileName"));
						}

					} else {
						// A duplicate name leaves hazelcastJob null and moves the config file to
						// invalidConfig, unless its path is blank.
						_log.info("Job already exist with this name :" + jobName);
						if (!configFilePath.trim().isEmpty())
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig",
									true);
						if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
							Main.CONFIG_FILE_LIST.remove(configFileName);
						}

					}
				} else {
					_log.info("----------- No Source Found. ----------");
				}

				// Searches the passed instance's jobs for the one just submitted through
				// Main.JET_CONTAINER and registers it and its JobInfo under the JobInfo job id, at
				// most once; nothing is registered when hazelcastJob is null.
				List<Job> jobs = instance.getJobs();
				for (Job job : jobs) {
					if (hazelcastJob != null && job.getId() == hazelcastJob.getId()
							&& !jobConfiguration.getHazelcastJobInfo().containsKey(String.valueOf(jobConfiguration.getJobInfo().getJobId()))) {
						jobConfiguration.getHazelcastJobInfo()
								.put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), job);
						jobConfiguration.getJobStatusInfo()
								.put(String.valueOf(jobConfiguration.getJobInfo().getJobId()),
										jobConfiguration.getJobInfo());
					}
				}
			} catch (Exception e) {
				// Exceptions are not rethrown: the stack trace is logged only at debug level, and
				// the config file goes to invalidConfig even if a job was submitted before the
				// failure.
				if (_log.isDebugEnabled()) {
					_log.debug("WellOperationalPipeline -Message: Failed to start operator job. -Error: "
							+ e.getMessage(), e);
				} else {
					_log.error("WellOperationalPipeline -Message: Failed to start operator job. -Error: "
							+ e.getMessage());
				}
				if (!configFilePath.trim().isEmpty())
					CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig",
							true);
				if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
					Main.CONFIG_FILE_LIST.remove(configFileName);
				}
			}
		} else {

			_log.info("Operator job submit failed. Invalid License Key!");

		}
	}

	/**
	 * Matches upper-case names exactly: "AVERAGE" averages, "COUNT" counts, "MIN" returns null and
	 * any other name, such as "avg", sums the values; a null name throws from the string switch.
	 */
	public AggregateOperation1<Payload, ?, ?> getAggregateOperations(String operation) {

		AggregateOperation1<Payload, ?, ?> operator = null;
		switch (operation) {
		case "SUM":
			operator = AggregateOperations.summingDouble(Payload::getValue);
			break;
		case "AVERAGE":
			operator = AggregateOperations.averagingDouble(Payload::getValue);

			break;
		case "COUNT":
			operator = AggregateOperations.counting();

			break;
		case "MIN":

			break;
		default:
			operator = AggregateOperations.summingDouble(Payload::getValue);
			break;
		}

		return operator;
	}

	/**
	 * Builds "<stamp>_<prefix>_<type>" under the given path, with the stamp in the form
	 * yyyy_MM_ddTHH_mm_ss_SSS, so prefix "R1" and type "LIVE" give "<stamp>_R1_LIVE". mkdirs
	 * creates missing parents; if it returns false, nothing is logged and the absolute path is
	 * still returned.
	 */
	private String createAbsoluteDir(String path, String prefix) {

		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		String dateTime = dtf.format(now);
		dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");

		File file = new File(path + File.separator + dateTime + "_" + prefix + "_"
				+ jobConfiguration.getJobInfo().getType());
		if (!file.exists()) {
			if (file.mkdirs()) {
				_log.info("Root Directory is created! [ " + file.getName() + " ]");
			}
		}

		return file.getAbsolutePath();
	}

	/**
	 * Uses mkdir, which creates only the last level, so BASEPATH/AppData must already exist; it
	 * returns just the folder name, not its full path.
	 */
	private String createDir(String prefix) {

		String path = Main.BASEPATH + File.separator + "AppData";

		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
		LocalDateTime now = LocalDateTime.now();
		String dateTime = dtf.format(now);
		dateTime = dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");

		File file = new File(path + File.separator + dateTime + "_" + prefix + "_"
				+ jobConfiguration.getJobInfo().getType());
		if (!file.exists()) {
			if (file.mkdir()) {
				_log.info("Root Directory is created! [ " + file.getName() + " ]");
			}
		}

		return file.getName();
	}

	/**
	 * For each mnemonic whose fromUom and uom are both set to something other than UNITLESS
	 * (compared ignoring case), it stores fromFactor / toFactor from getBoverC. For example,
	 * factors 1000 and 1 give 1000.0. Channels with a zero factor or a unitless side get no entry.
	 */
	public Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig) {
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

			if (!"UNITLESS".equalsIgnoreCase(fromUOM) && !"UNITLESS".equalsIgnoreCase(toUom)) {

				double fromFarcor = uomDictionary.getBoverC(fromUOM);
				double toFarcor = uomDictionary.getBoverC(toUom);
				if (fromFarcor != 0 && toFarcor != 0) {
					channelValMulFactorMap.put(channelConfig.getKey(), (fromFarcor / toFarcor));
				}

			}
		}

		return channelValMulFactorMap;
	}

	/**
	 * Fills the three input maps from inputDataStreams and the output map from outputDataStreams,
	 * skipping entries that are not maps or lack a mnemonic. It throws a RuntimeException when
	 * either section is missing, null or not a map, and entries already present are kept when it
	 * is called again.
	 */
	public void parseConfig(Map<String, Object> operatorConfig) {
		if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
				&& operatorConfig.get("inputDataStreams") instanceof Map) {
			Map<String, Object> channels = (Map) operatorConfig.get("inputDataStreams");
			for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
				if (dataStream.getValue() instanceof Map) {
					Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
					if (config.containsKey("mnemonic"))
						if (!inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim()))
							inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());

				}
			}

			if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
					&& operatorConfig.get("inputDataStreams") instanceof Map) {
				Map<String, Object> inputDataStreams = (Map) operatorConfig.get("inputDataStreams");
				for (Map.Entry<String, Object> dataStream : inputDataStreams.entrySet()) {
					if (dataStream.getValue() instanceof Map && dataStream
							.getValue() instanceof Map) {
						Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
						if (config.containsKey("mnemonic"))
							if (!inputChannelsConfig
									.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
								inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
								// Stream-keyed while inputChannelsConfig is mnemonic-keyed; a
								// stream whose mnemonic was already taken is added to neither map.
								filterinputChannelsConfig.put(dataStream.getKey(), config);
							}
					}
				}
				if (operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null
						&& operatorConfig.get("outputDataStreams") instanceof Map) {
					Map<String, Object> outputDataStreams = (Map) operatorConfig.get("outputDataStreams");
					for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
						if (dataStream.getValue() instanceof Map) {
							Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
							if (config.containsKey("status") &&
									config.get("status") != null && "enable".equalsIgnoreCase(String.valueOf(
									config.get("status")).trim())) {

								if (!outputChannelsConfig.containsKey(dataStream.getKey().trim()))
									outputChannelsConfig.put(dataStream.getKey().trim(), config);
							}
						}
					}

				} else {
					_log.error("WellOperationalOperator -parseOutputDataStreams() -Message: "
							+ "outputDataStreams".toUpperCase()
							+ " configuration not found within well opeartional operator configuration.");
					throw new RuntimeException("outputDataStreams".toUpperCase()
							+ " configuration not found within well opeartional operator configuration.");
				}
			} else {
				_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "
						+ "inputDataStreams".toUpperCase()
						+ " configuration not found within well opeartional operator configuration.");
				throw new RuntimeException("inputDataStreams".toUpperCase()
						+ " configuration not found within well opeartional operator configuration.");
			}
		} else {
			_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "
					+ "inputDataStreams".toUpperCase()
					+ " configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within well opeartional operator configuration.");
		}

	}

	/**
	 * Returns null unless this instance submitted a new job.
	 */
	public Job getJob() {
		return this.hazelcastJob;
	}
}
