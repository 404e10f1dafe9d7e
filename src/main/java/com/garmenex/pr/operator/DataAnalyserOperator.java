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
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;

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
					windowLength = Double.valueOf(operatorConfig.get("windowLength").toString()).longValue();
				}
				if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null && !operatorConfig.get("fixedLag").toString().isEmpty()) {
					fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();
				}
				if (operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null && !operatorConfig.get("slideBy").toString().isEmpty()) {
					slideBy = Double.valueOf(operatorConfig.get("slideBy").toString()).longValue();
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

				// Trimmed mnemonic to stream key, trimmed mnemonic to stream config, and the enabled
				// output streams.
				Map<String, String> inputChannels = parseInputChannels(operatorConfig);
				Map<String, Map<String, Object>> inputChannelsConfig = DataQualityOperator.parseInputDataStreams(operatorConfig);
				Map<String, Map<String, Object>> outputChannelsConfig = DataQualityOperator.parseOutputDataStreams(operatorConfig);

				String operatorNameGlobal = (String) operatorConfig.get("operatorNameGlobal");
				YhChannelConfig yhChannelConfig = new YhChannelConfig();
				Pipeline pipeline = Pipeline.create();
				boolean isLive = false;

				if (sourceType.equalsIgnoreCase("csv")) {
					csvJobInfo(jobConfiguration, CSVDataSourceConfig);
					// Every CSV file adds its own chain to the one pipeline, submitted once below.
					for (File sourceFile : csvFiles(CSVDataSourceConfig)) {
						writeToYhSink(analyserStage(readCSV(pipeline, sourceFile, yhconfig, CSVDataSourceConfig, inputChannels,
								inputChannelsConfig, jobConfiguration), windowLength, slideBy, fixedLag, jobConfiguration),
								sinkType, yhconfig, outputChannelsConfig, jobConfiguration, yhChannelConfig);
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

					writeToYhSink(analyserStage(readSocket(pipeline, yhconfig, inputChannels, inputChannelsConfig, jobConfiguration,
							yhChannelConfig, preFix + "_" + operatorNameGlobal), windowLength, slideBy, fixedLag, jobConfiguration),
							sinkType, yhconfig, outputChannelsConfig, jobConfiguration, yhChannelConfig);
				} else {
					_log.info("----------- No Source Found. ----------");
					return;
				}

				hazelcastJob = submit(pipeline, jobName, jobConfiguration, configFilePath, configFileName);
				if (isLive && hazelcastJob != null) {
					insertLiveJob(hazelcastJob, operatorConfig, operatorNameGlobal, (String) operatorConfig.get("operatorName"), assetId,
							(String) yhconfig.get("rigId"));
				}
				if (hazelcastJob != null) {
					trackJobs(instance, jobConfiguration);
				}
			} catch (Exception e) {
				startFailed(_log, "DataAnalyserOperator", e, configFilePath, configFileName);
			}
		} else {
			_log.info("DataAnalyserOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Payloads get event time from their own timestamp with fixedLag as allowed lateness; every
	 * sliding window of windowLength, advancing by slideBy, is collected into one list for
	 * DataAnalyserP, which emits the status payloads. The sources add a "yhtime" payload per row;
	 * it carries no min, max or threshold, and DataAnalyserP would drop the whole window on it, so
	 * it is filtered out first.
	 */
	public static StreamStage<Object> analyserStage(StreamSourceStage<Payload> source, long windowLength, long slideBy,
			long fixedLag, JobConfiguration jobConfiguration) {
		return source
				.withTimestamps(Payload::getTimestamp, fixedLag)
				.filter((PredicateEx<Payload> & Serializable) payload -> !"yhtime".equals(payload.getChannelId()))
				.window(WindowDefinition.sliding(windowLength, slideBy))
				.aggregate(AggregateOperations.toList())
				.customTransform("data-analyzer", BCSources._DataAnalyzerP(jobConfiguration))
				.setLocalParallelism(1);
	}

	/**
	 * The operators' sink: with sinkType "websocket" the YH sink, which needs rigId, yhHost and
	 * yhPort in yhconfig (without them only a log line is written and the stage has no sink);
	 * otherwise noop.
	 */
	public static <T> void writeToYhSink(StreamStage<Object> stage, String sinkType, Map<String, Object> yhconfig,
			Map<String, Map<String, Object>> outputDataStreams, JobConfiguration jobConfiguration,
			YhChannelConfig yhChannelConfig) {
		if (!sinkType.isEmpty() && sinkType.equalsIgnoreCase("websocket")) {
			if (yhconfig.containsKey("rigId") && yhconfig.containsKey("yhHost") && yhconfig.containsKey("yhPort")) {
				FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
				stage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig,
						outputDataStreams, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig))))
						.setLocalParallelism(1);
			} else {
				_log.info("No yellowhammer server configuration found for sink processor.");
			}
		} else {
			stage.setLocalParallelism(1).writeTo(Sinks.noop());
		}
	}

	/**
	 * A CSV job is HISTORICAL, and its rig is csv_<CSVDataSourceConfig.rigId>: the key of its rows
	 * in Cassandra, which the CSV reader and the YH sink use.
	 */
	public static void csvJobInfo(JobConfiguration jobConfiguration, Map<String, Object> CSVDataSourceConfig) {
		jobConfiguration.getJobInfo().setType("HISTORICAL");
		if (CSVDataSourceConfig.containsKey("rigId")) {
			jobConfiguration.getJobInfo().setRigId("csv_" + CSVDataSourceConfig.get("rigId").toString());
		}
	}

	/**
	 * CSVDataSourceConfig.filePath names one file, or a directory whose direct ".csv" children are
	 * taken.
	 */
	public static List<File> csvFiles(Map<String, Object> CSVDataSourceConfig) {
		List<File> csvFileList = new ArrayList<File>();
		File folder = new File((String) CSVDataSourceConfig.get("filePath"));
		if (folder.isFile()) {
			csvFileList.add(folder);
		} else {
			for (File file : folder.listFiles()) {
				if (file.isFile() && file.getName().endsWith(".csv")) {
					csvFileList.add(file);
				}
			}
		}
		return csvFileList;
	}

	/**
	 * One CSV file as a source of Payloads, one per mapped column and row plus the row's "yhtime".
	 */
	public static StreamSourceStage<Payload> readCSV(Pipeline pipeline, File sourceFile, Map<String, Object> yhconfig,
			Map<String, Object> CSVDataSourceConfig, Map<String, String> inputChannels,
			Map<String, Map<String, Object>> inputChannelsConfig, JobConfiguration jobConfiguration) {
		CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels,
				DataQualityOperator.getChannelUoMBasedFactor(inputChannelsConfig), jobConfiguration);
		csvDataReader.setFilePath(sourceFile.getAbsolutePath());
		FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVBatchDataReaderP.FileReader(csvDataReader);
		return pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext));
	}

	/**
	 * The YH subscription as a source of Payloads, registered in SocketFactory under sourceKey.
	 */
	public static StreamSourceStage<Payload> readSocket(Pipeline pipeline, Map<String, Object> yhconfig,
			Map<String, String> inputChannels, Map<String, Map<String, Object>> inputChannelsConfig,
			JobConfiguration jobConfiguration, YhChannelConfig yhChannelConfig, String sourceKey) {
		SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<>(inputChannels.keySet()), jobConfiguration, yhChannelConfig, sourceKey);
		SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
		FunctionEx<Processor.Context, SocketSubscribe.SocketReader> socketContext = (FunctionEx<Processor.Context, SocketSubscribe.SocketReader> & Serializable) sctx -> subscribe.new SocketReader(jobConfiguration);
		return pipeline.readFrom(BCSources._SocketStreamDataReaderPUpdated(subscribe, socketContext));
	}

	/**
	 * Returns trimmed mnemonic to stream key for every input stream with a mnemonic; the first
	 * stream wins on a duplicate mnemonic. Throws if inputDataStreams is absent or not a map.
	 */
	public static Map<String, String> parseInputChannels(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("parseInputChannels() -Message: " + "inputDataStreams".toUpperCase()
					+ " configuration not found within operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within operator configuration.");
		}
		Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
		Map<String, String> inputChannels = new ConcurrentHashMap<String, String>();
		for (Map.Entry<String, Object> dataStream : channels.entrySet()) {
			if (dataStream.getValue() instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if (config.containsKey("mnemonic") && !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
					inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
				}
			}
		}
		return inputChannels;
	}

	/**
	 * Submits the pipeline under jobName unless a job of that name exists (any state but FAILED),
	 * and moves the config file to validConfig/<jobId>_<name> or invalidConfig/<name>. Returns
	 * the job, or null when one existed.
	 */
	public static Job submit(Pipeline pipeline, String jobName, JobConfiguration jobConfiguration, String configFilePath,
			String configFileName) {
		Job job = null;
		if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
			Main.CONFIG_FILE_LIST.remove(configFileName);
		}
		if (!jobConfiguration.isJobExist(jobName)) {
			job = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
			if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
				CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), job.getIdString() + "_" + configFileName, "validConfig", true);
		} else {
			_log.info("Job already exist with this name :" + jobName);
			if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
				CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
		}
		return job;
	}

	/**
	 * Records a LIVE job in the Postgres job list.
	 */
	public static void insertLiveJob(Job job, Map<String, Object> operatorConfig, String operatorNameGlobal,
			String operatorName, String assetId, String rigId) {
		JobListDAO jobListDAO = new JobListDAO();
		JobListVO jobListVO = new JobListVO(Long.valueOf(job.getId()), job.getName(),
				CommonUtils.getNewObjectConfigMap(operatorConfig, operatorNameGlobal),
				job.getStatus().name(), job.getSubmissionTime(), "LIVE", "", assetId,
				operatorNameGlobal, operatorName, rigId);
		jobListDAO.insertJobList(jobListVO);
	}

	/**
	 * Puts the active or last submitted job of the instance named as this operator's job, with
	 * this operator's job info, into the job maps under this operator's job id, when that id has
	 * no entry yet.
	 */
	public static void trackJobs(JetInstance instance, JobConfiguration jobConfiguration) {
		String jobId = String.valueOf(jobConfiguration.getJobInfo().getJobId());
		Job job = instance.getJob(jobConfiguration.getJobInfo().getJobName());
		if (job != null && !jobConfiguration.getHazelcastJobInfo().containsKey(jobId)) {
			jobConfiguration.getHazelcastJobInfo().put(jobId, job);
			jobConfiguration.getJobStatusInfo().put(jobId, jobConfiguration.getJobInfo());
		}
	}

	/**
	 * A failed start: logged, the config file moved to invalidConfig and its name dropped from
	 * Main.CONFIG_FILE_LIST.
	 */
	public static void startFailed(Logger log, String operator, Exception e, String configFilePath, String configFileName) {
		if (log.isDebugEnabled())
			log.error(operator + " -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
		else
			log.error(operator + " -Message: Failed to start operator job. -Error: " + e.getMessage());
		if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
			CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
		if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
			Main.CONFIG_FILE_LIST.remove(configFileName);
		}
		log.info("No valid configuration file found, services have been stopped.");
	}
}
