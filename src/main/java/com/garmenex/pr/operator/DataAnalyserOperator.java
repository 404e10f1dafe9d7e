package com.garmenex.pr.operator;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.PredicateEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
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
 * Range check of the input channels: per window, every configured channel gets
 * "<key>_range_check_status", "0" when more than threshold percent of its samples lie outside
 * [min, max], otherwise "1".
 */
public class DataAnalyserOperator implements Serializable {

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
	private static final Logger _log = Logger.getLogger(DataAnalyserOperator.class);

	/**
	 * Parses the config, builds the pipeline (CSV or YH websocket source, window, DataAnalyserP,
	 * YH sink or noop) and submits it, only with a valid license.
	 */
	public DataAnalyserOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		if (LicenseKeyValidator.validate()) {
			String configFileName = (String) operatorConfig.get("ConfigFileName");
			String configFilePath = (String) operatorConfig.get("ConfigFilePath");
			try {
				// DataAnalyserP reads inputDataStreams from the job info's operator config.
				jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
				jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

				Long windowLength = 10000L, fixedLag = 1000L, slideBy = 1000L;
				String sourceType = "csv", sinkType = "";
				Map<String, Object> yhconfig = new HashMap<String, Object>();
				Map<String, Object> CSVDataSourceConfig = new HashMap<String, Object>();
				if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null) {
					yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
				}
				if (operatorConfig.containsKey("CSVDataSourceConfig") && operatorConfig.get("CSVDataSourceConfig") != null) {
					CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
				}
				if (operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null && !operatorConfig.get("windowLength").toString().isEmpty()) {
					windowLength = Long.valueOf(operatorConfig.get("windowLength").toString());
				}
				if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null && !operatorConfig.get("fixedLag").toString().isEmpty()) {
					fixedLag = Long.valueOf(operatorConfig.get("fixedLag").toString());
				}
				if (operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null && !operatorConfig.get("slideBy").toString().isEmpty()) {
					slideBy = Long.valueOf(operatorConfig.get("slideBy").toString());
				}
				if (operatorConfig.containsKey("sourceType") && operatorConfig.get("sourceType") != null && !operatorConfig.get("sourceType").toString().isEmpty()) {
					sourceType = operatorConfig.get("sourceType").toString();
				}
				if (operatorConfig.containsKey("sinkType") && operatorConfig.get("sinkType") != null && !operatorConfig.get("sinkType").toString().isEmpty()) {
					sinkType = operatorConfig.get("sinkType").toString();
				}

				String rigId = "_RIG";
				String preFix = (yhconfig.get("rigId") != null) ? yhconfig.get("rigId").toString() : rigId;
				String assetId = "";
				if (yhconfig.containsKey("assetId")) {
					assetId = yhconfig.get("assetId").toString();
				}
				// For example rigId "R1" and assetId "W1" give "R1_W1_DataAnalyzer".
				String jobName = preFix + "_" + assetId + "_DataAnalyzer";
				jobConfiguration.getJobInfo().setJobName(jobName);

				parseConfig(operatorConfig);

				String operatorNameGlobal = (String) operatorConfig.get("operatorNameGlobal");
				YhChannelConfig yhChannelConfig = new YhChannelConfig();
				Pipeline pipeline = Pipeline.create();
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
					// Every CSV file adds its own chain to the one pipeline, submitted once below.
					for (File sourceFile : csvFileList) {
						CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels, getChannelUoMBasedFactor(inputChannelsConfig), jobConfiguration);
						csvDataReader.setFilePath(sourceFile.getAbsolutePath());
						FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader);

						addAnalyserStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext)),
								windowLength, slideBy, fixedLag, sinkType, yhconfig, yhChannelConfig);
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
					IMapManger.setJobInfo(jobConfiguration.getJobInfo());

					SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, jobConfiguration.getJobInfo().getRigId() + "_" + operatorNameGlobal);
					SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
					FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader> & Serializable) sctx -> subscribe.new SocketReader(jobConfiguration);

					addAnalyserStage(pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext)),
							windowLength, slideBy, fixedLag, sinkType, yhconfig, yhChannelConfig);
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
								operatorNameGlobal, (String) operatorConfig.get("operatorName"), (String) yhconfig.get("rigId"));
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
					_log.error("DataAnalyserOperator -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
				else
					_log.error("DataAnalyserOperator -Message: Failed to start operator job. -Error: " + e.getMessage());
				if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
					CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
				if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
					Main.CONFIG_FILE_LIST.remove(configFileName);
				}
				_log.info("No valid configuration file found, services have been stopped.");
			}
		} else {
			_log.info("DataAnalyserOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Payloads get event time from their own timestamp with fixedLag as allowed lateness; every
	 * sliding window of windowLength, advancing by slideBy, is collected into one list for
	 * DataAnalyserP, whose status payloads go to the YH sink or to noop. The sources add a
	 * "yhtime" payload per row; it carries no min, max or threshold, and DataAnalyserP would drop
	 * the whole window on it, so it is filtered out first.
	 */
	private <T> void addAnalyserStage(StreamSourceStage<Payload> source, long windowLength, long slideBy, long fixedLag,
			String sinkType, Map<String, Object> yhconfig, YhChannelConfig yhChannelConfig) {
		StreamStage<Object> analyserStage = source
				.withTimestamps(Payload::getTimestamp, fixedLag)
				.filter((PredicateEx<Payload> & Serializable) payload -> !"yhtime".equals(payload.getChannelId()))
				.window(WindowDefinition.sliding(windowLength, slideBy))
				.aggregate(AggregateOperations.toList())
				.customTransform("data-analyzer", BCSources._DataAnalyzerP(jobConfiguration))
				.setLocalParallelism(1);

		if (!sinkType.isEmpty() && sinkType.equalsIgnoreCase("websocket")) {
			if (yhconfig.containsKey("rigId") && yhconfig.containsKey("yhHost") && yhconfig.containsKey("yhPort")) {
				FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
				analyserStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig,
						outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig))))
						.setLocalParallelism(1);
			} else {
				_log.info("No yellowhammer server configuration found for sink processor.");
			}
		} else {
			analyserStage.setLocalParallelism(1).writeTo(Sinks.noop());
		}
	}

	/**
	 * Fills inputChannels (trimmed mnemonic to stream key), inputChannelsConfig (trimmed mnemonic
	 * to config) and outputChannelsConfig (enabled output streams). The first stream wins on a
	 * duplicate mnemonic. A missing or non-map inputDataStreams or outputDataStreams throws.
	 */
	public void parseConfig(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("DataAnalyserOperator -parseConfig() -Message: " + "inputDataStreams".toUpperCase() + " configuration not found within data analyzer operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found within data analyzer operator configuration.");
		}
		if (!(operatorConfig.get("outputDataStreams") instanceof Map)) {
			_log.error("DataAnalyserOperator -parseConfig() -Message: " + "outputDataStreams".toUpperCase() + " configuration not found within data analyzer operator configuration.");
			throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found within data analyzer operator configuration.");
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
