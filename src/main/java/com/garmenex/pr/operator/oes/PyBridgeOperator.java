package com.garmenex.pr.operator.oes;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.main.Main;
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
 * Operational events from the Python model: every payload goes, without windowing, through
 * MLEventP, which runs the model over the last samples of holeDepth, bitDepth, blockHeight,
 * hookLoad, totalFlowIn, rotaryRPM, ROP and yhtime and emits BC_WELL_OE on each change.
 */
public class PyBridgeOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Trimmed input mnemonic mapped to the stream key it came from.
	 */
	private Map<String, String> inputChannels = new HashMap<String, String>();
	/**
	 * Trimmed input mnemonic mapped to its full stream config.
	 */
	private Map<String, Map<String, Object>> inputChannelsConfig = new HashMap<String, Map<String, Object>>();
	/**
	 * Enabled output stream name mapped to its config.
	 */
	private Map<String, Map<String, Object>> outputChannelsConfig = new HashMap<String, Map<String, Object>>();
	public Job hazelcastJob = null;
	private static final Logger _log = Logger.getLogger(PyBridgeOperator.class);

	/**
	 * Parses the config, creates the result folder MLEventP writes into, builds the pipeline
	 * (CSV or YH websocket source, MLEventP, YH sink, CSV sink or noop) and submits it, only with
	 * a valid license.
	 */
	public PyBridgeOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		if (LicenseKeyValidator.validate()) {
			String configFileName = (String) operatorConfig.get("ConfigFileName");
			String configFilePath = (String) operatorConfig.get("ConfigFilePath");
			try {
				jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
				jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

				String operatorName = "", outputPath = null, sourceType = "csv", sinkType = "";
				String MLconfigFilePath = "", MLmoduleFilePath = "";
				int hookloadDelta = 45;
				Long fixedLag = 1000L;
				Map<String, Object> yhconfig = new HashMap<String, Object>();
				Map<String, Object> CSVDataSourceConfig = new HashMap<String, Object>();
				if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
					yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
				}
				if (operatorConfig.containsKey("CSVDataSourceConfig") && operatorConfig.get("CSVDataSourceConfig") != null) {
					CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
				}
				if (operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName") != null && !operatorConfig.get("operatorName").toString().isEmpty()) {
					operatorName = operatorConfig.get("operatorName").toString();
				}
				if (operatorConfig.containsKey("outputPath") && operatorConfig.get("outputPath") != null && !operatorConfig.get("outputPath").toString().isEmpty()) {
					outputPath = operatorConfig.get("outputPath").toString();
				}
				if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null && !operatorConfig.get("fixedLag").toString().isEmpty()) {
					fixedLag = Long.valueOf(operatorConfig.get("fixedLag").toString());
				}
				// The top-level sourceType is read as in the other operators; yhconfig.sourceType,
				// which RESTServer.getJobName reads, is taken when the top level has none.
				if (operatorConfig.containsKey("sourceType") && operatorConfig.get("sourceType") != null && !operatorConfig.get("sourceType").toString().isEmpty()) {
					sourceType = operatorConfig.get("sourceType").toString().trim();
				} else if (yhconfig.containsKey("sourceType") && yhconfig.get("sourceType") != null && !yhconfig.get("sourceType").toString().isEmpty()) {
					sourceType = yhconfig.get("sourceType").toString().trim();
				}
				if (operatorConfig.containsKey("sinkType") && operatorConfig.get("sinkType") != null && !operatorConfig.get("sinkType").toString().isEmpty()) {
					sinkType = operatorConfig.get("sinkType").toString();
				}
				if (operatorConfig.containsKey("MLconfigFilePath") && operatorConfig.get("MLconfigFilePath") != null) {
					MLconfigFilePath = operatorConfig.get("MLconfigFilePath").toString();
				}
				if (operatorConfig.containsKey("MLmoduleFilePath") && operatorConfig.get("MLmoduleFilePath") != null) {
					MLmoduleFilePath = operatorConfig.get("MLmoduleFilePath").toString();
				}
				// Read through Double so that both "45" and 45 (a Double after Gson) work.
				if (operatorConfig.containsKey("hookloadDelta") && operatorConfig.get("hookloadDelta") != null && !operatorConfig.get("hookloadDelta").toString().isEmpty()) {
					hookloadDelta = Double.valueOf(operatorConfig.get("hookloadDelta").toString()).intValue();
				}

				String rigId = "_RIG";
				String preFix = (yhconfig.get("rigId") != null) ? yhconfig.get("rigId").toString() : rigId;
				String assetId = "";
				if (yhconfig.containsKey("assetId")) {
					assetId = yhconfig.get("assetId").toString();
				}
				// The names RESTServer.getJobName gives this operator: for example
				// "R1_W1_com.garmenex.pr.operator.oes.PyBridgeOperatorML1" for websocket and
				// "R1_W1_MLOperationalEvent" otherwise.
				String jobName = preFix + "_" + assetId + "_MLOperationalEvent";
				if (sourceType.equalsIgnoreCase("websocket")) {
					jobName = preFix + "_" + assetId + "_" + PyBridgeOperator.class.getName() + operatorName;
				}
				jobConfiguration.getJobInfo().setJobName(jobName);

				parseConfig(operatorConfig);

				String operatorNameGlobal = (String) operatorConfig.get("operatorNameGlobal");
				YhChannelConfig yhChannelConfig = new YhChannelConfig();
				Pipeline pipeline = Pipeline.create();
				if (outputPath == null || outputPath.isEmpty()) {
					outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
				}
				boolean isLive = false;

				if (sourceType.equalsIgnoreCase("csv")) {
					jobConfiguration.getJobInfo().setType("HISTORICAL");
					if (CSVDataSourceConfig.containsKey("rigId")) {
						jobConfiguration.getJobInfo().setRigId("csv_" + CSVDataSourceConfig.get("rigId").toString());
					}
					List<File> csvFileList = new ArrayList<File>();
					File folder = new File((String) CSVDataSourceConfig.get("filePath"));
					// filePath names one file, or a directory whose direct ".csv" children are
					// taken.
					if (folder.isFile()) {
						csvFileList.add(folder);
					} else {
						for (File file : folder.listFiles()) {
							if (file.isFile() && file.getName().endsWith(".csv")) {
								csvFileList.add(file);
							}
						}
					}
					// MLEventP opens <rootDir>/output_data.csv, so the folder must exist before the
					// job starts. Example: "well1.csv" gives "<outputPath>/..._well1_HISTORICAL".
					String rootDir = CommonUtils.createDir(outputPath, folder.getName().replace(".csv", "") + "_" + jobConfiguration.getJobInfo().getType());
					jobConfiguration.setRootDir(rootDir);

					// Every CSV file adds its own chain to the one pipeline, submitted once below.
					for (File sourceFile : csvFileList) {
						CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels, getChannelUoMBasedFactor(inputChannelsConfig), jobConfiguration);
						csvDataReader.setFilePath(sourceFile.getAbsolutePath());
						FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader);

						addMLEventStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)), fixedLag,
								hookloadDelta, MLconfigFilePath, MLmoduleFilePath, sinkType, yhconfig, yhChannelConfig);
					}
				} else if (sourceType.equalsIgnoreCase("websocket")) {
					// The source is registered under rigId + "_" + operatorNameGlobal, the key
					// SocketSubscribe.SocketReader looks it up by.
					if (SocketFactory.checkJobExist(preFix + "_" + operatorNameGlobal)) {
						_log.info("Job already exist with this source :" + preFix + "_" + operatorNameGlobal);
						return;
					}
					isLive = true;
					jobConfiguration.getJobInfo().setType("LIVE");
					jobConfiguration.getJobInfo().setRigId(preFix);
					String rootDir = CommonUtils.createDir(outputPath, preFix + "_" + jobConfiguration.getJobInfo().getType());
					jobConfiguration.setRootDir(rootDir);
					IMapManger.setJobInfo(jobConfiguration.getJobInfo());

					SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, jobConfiguration.getJobInfo().getRigId() + "_" + operatorNameGlobal);
					SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
					FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader> & Serializable) sctx -> subscribe.new SocketReader(jobConfiguration);

					addMLEventStage(pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext)), fixedLag,
							hookloadDelta, MLconfigFilePath, MLmoduleFilePath, sinkType, yhconfig, yhChannelConfig);
				} else {
					_log.info("----------- No Source Found. ----------");
					return;
				}

				if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
					Main.CONFIG_FILE_LIST.remove(configFileName);
				}
				if (!jobConfiguration.isJobExist(jobName)) {
					hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
					if (isLive) {
						JobListDAO jobListDAO = new JobListDAO();
						JobListVO jobListVO = new JobListVO(Long.valueOf(hazelcastJob.getId()), hazelcastJob.getName(),
								CommonUtils.getNewObjectConfigMap(operatorConfig, operatorNameGlobal),
								hazelcastJob.getStatus().name(), hazelcastJob.getSubmissionTime(), "LIVE", "", assetId,
								operatorNameGlobal, operatorName, (String) yhconfig.get("rigId"));
						jobListDAO.insertJobList(jobListVO);
					}
					configFileName = hazelcastJob.getIdString() + "_" + configFileName;
					if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
						CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig", true);
				} else {
					_log.info("Job already exist with this name :" + jobName);
					if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
						CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
				}

				List<Job> jobs = instance.getJobs();
				for (Job job : jobs) {
					if (!jobConfiguration.getHazelcastJobInfo().containsKey(String.valueOf(jobConfiguration.getJobInfo().getJobId()))) {
						jobConfiguration.getHazelcastJobInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), job);
						jobConfiguration.getJobStatusInfo().put(String.valueOf(jobConfiguration.getJobInfo().getJobId()), jobConfiguration.getJobInfo());
					}
				}
			} catch (Exception e) {
				if (_log.isDebugEnabled())
					_log.error("PyBridgeOperator -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
				else
					_log.error("PyBridgeOperator -Message: Failed to start operator job. -Error: " + e.getMessage());
				if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
					CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
				if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
					Main.CONFIG_FILE_LIST.remove(configFileName);
				}
				_log.info("No valid configuration file found, services have been stopped.");
			}
		} else {
			_log.info("PyBridgeOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Payloads get event time from their own timestamp with fixedLag as allowed lateness and go,
	 * one by one and without a window (MLEventP casts each item to JetEvent<Payload>), to a single
	 * MLEventP. Its BC_WELL_OE entries go to the YH sink ("websocket"), to
	 * <rootDir>/[<asset>_]pyOutput.csv ("csv") or to noop.
	 */
	private <T> void addMLEventStage(StreamSourceStage<Payload> source, long fixedLag, int hookloadDelta,
			String MLconfigFilePath, String MLmoduleFilePath, String sinkType, Map<String, Object> yhconfig,
			YhChannelConfig yhChannelConfig) {
		StreamStage<Object> mlStage = source
				.withTimestamps(Payload::getTimestamp, fixedLag)
				.customTransform("ml-event", BCSources._MLEventP(jobConfiguration, hookloadDelta, MLconfigFilePath, MLmoduleFilePath))
				.setLocalParallelism(1);

		FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
		if (sinkType.equalsIgnoreCase("websocket")) {
			if (yhconfig.containsKey("rigId") && yhconfig.containsKey("yhHost") && yhconfig.containsKey("yhPort")) {
				mlStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig,
						outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig))))
						.setLocalParallelism(1);
			} else {
				_log.info("No yellowhammer server configuration found for sink processor.");
			}
		} else if (sinkType.equalsIgnoreCase("csv")) {
			mlStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._CSVSinkP(yhconfig,
					outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig))))
					.setLocalParallelism(1);
		} else {
			mlStage.setLocalParallelism(1).writeTo(Sinks.noop());
		}
	}

	/**
	 * Fills inputChannels (trimmed mnemonic to stream key), inputChannelsConfig (trimmed mnemonic
	 * to config) and outputChannelsConfig (enabled output streams). The first stream wins on a
	 * duplicate mnemonic. A missing or non-map inputDataStreams or outputDataStreams throws.
	 */
	public void parseConfig(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("PyBridgeOperator -parseConfig() -Message: " + "inputDataStreams".toUpperCase() + " configuration not found within PyBridge operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within PyBridge operator configuration.");
		}
		if (!(operatorConfig.get("outputDataStreams") instanceof Map)) {
			_log.error("PyBridgeOperator -parseConfig() -Message: " + "outputDataStreams".toUpperCase() + " configuration not found within PyBridge operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found within PyBridge operator configuration.");
		}
		Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
		for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
			if (dataStream.getValue() instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if (config.containsKey("mnemonic") && !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
					inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
					inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
				}
			}
		}
		Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig.get("outputDataStreams");
		for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {
			if (dataStream.getValue() instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if (config.containsKey("status") && config.get("status") != null && "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim()) && !outputChannelsConfig.containsKey(dataStream.getKey().trim())) {
					outputChannelsConfig.put(dataStream.getKey().trim(), config);
				}
			}
		}
	}

	/**
	 * Returns mnemonic to multiplier, the from-unit's B/C divided by the to-unit's B/C. No entry
	 * is made when either unit is UNITLESS (the default) or when either B/C is 0.
	 */
	public Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig) {
		List<UnitOfMeasurement> uoms = UnitOfMeasurementReader.loadChannels();
		UOMDictionary uomDictionary = new UOMDictionary();
		uomDictionary.init(uoms);
		Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<String, Double>();
		for (Map.Entry<String, Map<String, Object>> channelConfig : inputChannelsConfig.entrySet()) {
			String toUom = "UNITLESS", fromUOM = "UNITLESS";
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
					channelValMulFactorMap.put(channelConfig.getKey(), fromFarcor / toFarcor);
				}
			}
		}
		return channelValMulFactorMap;
	}
}
