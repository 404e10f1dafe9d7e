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
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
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

/**
 * Spectrum of the input channels: the CSV samples of each channel are collected in batches of 16
 * and each batch's FFT magnitudes are published as "<channel>_FFT".
 */
public class FFTOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private JobConfiguration jobConfiguration = new JobConfiguration();
	public Job hazelcastJob = null;
	private static final Logger _log = Logger.getLogger(FFTOperator.class);

	/**
	 * Parsing, pipeline building and submission happen here, and only with a valid license.
	 * Failures are caught and logged, and the config file then goes to invalidConfig.
	 */
	public FFTOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		if (LicenseKeyValidator.validate()) {
			String configFileName = (String) operatorConfig.get("ConfigFileName");
			String configFilePath = (String) operatorConfig.get("ConfigFilePath");
			try {
				jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
				jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

				String operatorName = "";
				String outputPath = "";
				String sourceType = "csv";
				String sinkType = "";
				long fixedLag = 1000L;
				Map<String, Object> yhconfig = new HashMap<>();
				Map<String, Object> CSVDataSourceConfig = new HashMap<>();
				if ((operatorConfig.containsKey("yhconfig")) && (operatorConfig.get("yhconfig") != null)) {
					yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
				}
				if ((operatorConfig.containsKey("CSVDataSourceConfig")) && (operatorConfig.get("CSVDataSourceConfig") != null)) {
					CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
				}
				if ((operatorConfig.containsKey("operatorName")) && (operatorConfig.get("operatorName") != null) && (!operatorConfig.get("operatorName").toString().isEmpty()))
					operatorName = operatorConfig.get("operatorName").toString();

				if ((operatorConfig.containsKey("outputPath")) && (operatorConfig.get("outputPath") != null) && (!operatorConfig.get("outputPath").toString().isEmpty()))
					outputPath = operatorConfig.get("outputPath").toString();

				if ((operatorConfig.containsKey("sourceType")) && (operatorConfig.get("sourceType") != null) && (!operatorConfig.get("sourceType").toString().isEmpty()))
					sourceType = operatorConfig.get("sourceType").toString();

				if ((operatorConfig.containsKey("sinkType")) && (operatorConfig.get("sinkType") != null) && (!operatorConfig.get("sinkType").toString().isEmpty()))
					sinkType = operatorConfig.get("sinkType").toString();

				if ((operatorConfig.containsKey("fixedLag")) && (operatorConfig.get("fixedLag") != null) && (!operatorConfig.get("fixedLag").toString().isEmpty()))
					fixedLag = Long.valueOf(operatorConfig.get("fixedLag").toString());

				String rigId = "_RIG";
				String preFix = (yhconfig.get("rigId") != null) ? yhconfig.get("rigId").toString() : rigId;
				String logName = "";
				if (yhconfig.containsKey("deviceName")) {
					logName = yhconfig.get("deviceName").toString();
				}
				// The name RESTServer.getJobName gives this operator, e.g. "R1_BC_FFT_DataQuality".
				String jobName = preFix + "_" + logName + "_DataQuality";
				jobConfiguration.getJobInfo().setJobName(jobName);

				Map<String, String> inputChannels = parseInputChannels(operatorConfig);
				Map<String, Map<String, Object>> inputDataStreams = DataQualityOperator.parseInputDataStreams(operatorConfig);
				Map<String, Map<String, Object>> outputDataStreams = DataQualityOperator.parseOutputDataStreams(operatorConfig);

				if (outputPath.isEmpty()) {
					outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
				}
				String rootDir = CommonUtils.createDir(outputPath, preFix);
				jobConfiguration.setRootDir(rootDir);

				if (sourceType.equalsIgnoreCase("csv")) {
					Pipeline pipeline = Pipeline.create();
					YhChannelConfig yhChannelConfig = new YhChannelConfig();
					List<File> csvFileList = new ArrayList<>();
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
						CSVDQBatchDataReaderP csvDataReader = new CSVDQBatchDataReaderP(yhconfig, CSVDataSourceConfig,
								inputChannels, getChannelUoMBasedFactor(inputDataStreams), jobConfiguration);
						csvDataReader.setFilePath(sourceFile.getAbsolutePath());

						FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVDQBatchDataReaderP.FileReader(
								csvDataReader);

						// Payloads are grouped per stream key per timestamp unit, in time order,
						// then queued per channel until 16 samples are ready for the FFT.
						StreamStage<Object> fftStage = pipeline
								.readFrom(BCSources._CSVDQBatchDataReaderP(csvDataReader, csvContext))
								.withTimestamps(DataPayload::getTs, fixedLag)
								.window(WindowDefinition.tumbling(1))
								.aggregate(AggregateOperations.groupingBy(DataPayload::getKey, AggregateOperations.mapping(
										DataPayload::getDataPayload, AggregateOperations.toList())))
								.customTransform("fft-collect-operation", BCSources._FFTCollectOperationP(jobConfiguration,
										operatorConfig, rootDir, operatorName, inputChannels))
								.setLocalParallelism(1)
								.customTransform("fft-operation", BCSources._FFTOperationP(jobConfiguration,
										operatorConfig, rootDir, operatorName, inputChannels))
								.setLocalParallelism(1);

						if (!sinkType.isEmpty() && sinkType.equalsIgnoreCase("websocket")) {
							if ((yhconfig.containsKey("rigId")) && (yhconfig.containsKey("yhHost"))
									&& (yhconfig.containsKey("yhPort"))) {
								fftStage.writeTo(Sinks.fromProcessor("sinks",
										ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig, outputDataStreams,
												BCSources.getTimeStampEntryParseF(), jobConfiguration,
												new ArrayList<>(), yhChannelConfig))))
										.setLocalParallelism(1);
							} else {
								_log.info("No yellowhammer server configuration found for sink processor.");
							}
						} else {
							fftStage.setLocalParallelism(1).writeTo(Sinks.noop());
						}
					}

					if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
						Main.CONFIG_FILE_LIST.remove(configFileName);
					}
					if (!jobConfiguration.isJobExist(jobName)) {
						this.hazelcastJob = Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
						configFileName = this.hazelcastJob.getIdString() + "_" + configFileName;
						if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "validConfig", true);
					} else {
						_log.info("Job already exist with this name :" + jobName);
						if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
							CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);
					}
				} else {
					_log.info("----------- No Source Found. ----------");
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
					_log.error("FFTOperator -Message: Failed to start operator job. -Error: " + e.getMessage(), e);
				else
					_log.error("FFTOperator -Message: Failed to start operator job. -Error: " + e.getMessage());
				if (!configFilePath.trim().isEmpty() && new File(configFilePath).exists())
					CommonUtils.moveFile(Main.BASEPATH, Paths.get(configFilePath), configFileName, "invalidConfig", true);

				if (Main.CONFIG_FILE_LIST.contains(configFileName)) {
					Main.CONFIG_FILE_LIST.remove(configFileName);
				}
				_log.info("No valid configuration file found, services have been stopped.");
			}
		} else {
			_log.info("FFTOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Returns trimmed mnemonic to stream key for every input stream with a mnemonic; the first
	 * stream wins on a duplicate mnemonic. Throws if inputDataStreams is absent or not a map.
	 */
	private Map<String, String> parseInputChannels(Map<String, Object> operatorConfig) {
		if (!(operatorConfig.get("inputDataStreams") instanceof Map)) {
			_log.error("FFTOperator -parseInputChannels() -Message: " + "inputDataStreams".toUpperCase()
					+ " configuration not found within FFT Operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within FFT Operator configuration.");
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
	 * Returns mnemonic to multiplier, the from-unit's B/C divided by the to-unit's B/C. No entry
	 * is made when either unit is UNITLESS (the default) or when either B/C is 0.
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
			if (("UNITLESS").equalsIgnoreCase(fromUOM) || ("UNITLESS").equalsIgnoreCase(toUom)) {
				continue;
			}

			double fromFarcor = uomDictionary.getBoverC(fromUOM);
			double toFarcor = uomDictionary.getBoverC(toUom);
			if (fromFarcor == 0 || toFarcor == 0) {
				continue;
			}
			channelValMulFactorMap.put(channelConfig.getKey(), fromFarcor / toFarcor);
		}

		return channelValMulFactorMap;
	}
}
