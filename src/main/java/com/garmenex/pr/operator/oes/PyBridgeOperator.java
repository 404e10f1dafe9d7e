package com.garmenex.pr.operator.oes;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.IMapManger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.operator.DataAnalyserOperator;
import com.garmenex.pr.operator.DataQualityOperator;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Operational events from the Python model: every payload goes, without windowing, through
 * MLEventP, which runs the model over the last samples of holeDepth, bitDepth, blockHeight,
 * hookLoad, totalFlowIn, rotaryRPM, ROP and yhtime and emits BC_WELL_OE on each change.
 */
public class PyBridgeOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	private JobConfiguration jobConfiguration = new JobConfiguration();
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
					fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();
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

				// Trimmed mnemonic to stream key, trimmed mnemonic to stream config, and the enabled
				// output streams.
				Map<String, String> inputChannels = DataAnalyserOperator.parseInputChannels(operatorConfig);
				Map<String, Map<String, Object>> inputChannelsConfig = DataQualityOperator.parseInputDataStreams(operatorConfig);
				Map<String, Map<String, Object>> outputChannelsConfig = DataQualityOperator.parseOutputDataStreams(operatorConfig);

				String operatorNameGlobal = (String) operatorConfig.get("operatorNameGlobal");
				YhChannelConfig yhChannelConfig = new YhChannelConfig();
				Pipeline pipeline = Pipeline.create();
				if (outputPath == null || outputPath.isEmpty()) {
					outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
				}
				boolean isLive = false;

				if (sourceType.equalsIgnoreCase("csv")) {
					DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
					// MLEventP opens <rootDir>/output_data.csv, so the folder must exist before the
					// job starts. Example: "well1.csv" gives "<outputPath>/..._well1_HISTORICAL".
					String rootDir = CommonUtils.createDir(outputPath, new File((String) CSVDataSourceConfig.get("filePath")).getName().replace(".csv", "") + "_" + jobConfiguration.getJobInfo().getType());
					jobConfiguration.setRootDir(rootDir);

					// Every CSV file adds its own chain to the one pipeline, submitted once below.
					for (File sourceFile : DataAnalyserOperator.csvFiles(CSVDataSourceConfig)) {
						writeToSink(mlEventStage(DataAnalyserOperator.readCSV(pipeline, sourceFile, yhconfig, CSVDataSourceConfig,
								inputChannels, inputChannelsConfig, jobConfiguration), fixedLag, hookloadDelta, MLconfigFilePath,
								MLmoduleFilePath, jobConfiguration), sinkType, yhconfig, outputChannelsConfig, jobConfiguration, yhChannelConfig);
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

					writeToSink(mlEventStage(DataAnalyserOperator.readSocket(pipeline, yhconfig, inputChannels, inputChannelsConfig,
							jobConfiguration, yhChannelConfig, preFix + "_" + operatorNameGlobal), fixedLag, hookloadDelta,
							MLconfigFilePath, MLmoduleFilePath, jobConfiguration), sinkType, yhconfig, outputChannelsConfig,
							jobConfiguration, yhChannelConfig);
				} else {
					_log.info("----------- No Source Found. ----------");
					return;
				}

				hazelcastJob = DataAnalyserOperator.submit(pipeline, jobName, jobConfiguration, configFilePath, configFileName);
				if (isLive && hazelcastJob != null) {
					DataAnalyserOperator.insertLiveJob(hazelcastJob, operatorConfig, operatorNameGlobal, operatorName, assetId,
							(String) yhconfig.get("rigId"));
				}
				if (hazelcastJob != null) {
					DataAnalyserOperator.trackJobs(instance, jobConfiguration);
				}
			} catch (Exception e) {
				DataAnalyserOperator.startFailed(_log, "PyBridgeOperator", e, configFilePath, configFileName);
			}
		} else {
			_log.info("PyBridgeOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Payloads get event time from their own timestamp with fixedLag as allowed lateness and go,
	 * one by one and without a window (MLEventP casts each item to JetEvent<Payload>), to a single
	 * MLEventP, which emits BC_WELL_OE on each change of the model's code.
	 */
	public static StreamStage<Object> mlEventStage(StreamSourceStage<Payload> source, long fixedLag, int hookloadDelta,
			String MLconfigFilePath, String MLmoduleFilePath, JobConfiguration jobConfiguration) {
		return source
				.withTimestamps(Payload::getTimestamp, fixedLag)
				.customTransform("ml-event", BCSources._MLEventP(jobConfiguration, hookloadDelta, MLconfigFilePath, MLmoduleFilePath))
				.setLocalParallelism(1);
	}

	/**
	 * BC_WELL_OE entries go to <rootDir>/[<asset>_]pyOutput.csv with sinkType "csv", otherwise as
	 * the other operators send theirs (YH sink with "websocket", or noop).
	 */
	public static <T> void writeToSink(StreamStage<Object> mlStage, String sinkType, Map<String, Object> yhconfig,
			Map<String, Map<String, Object>> outputChannelsConfig, JobConfiguration jobConfiguration,
			YhChannelConfig yhChannelConfig) {
		if (sinkType.equalsIgnoreCase("csv")) {
			FunctionEx<T, List<DataPayload>> toDataPayloadF = BCSources.getTimeStampEntryParseF();
			mlStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._CSVSinkP(yhconfig,
					outputChannelsConfig, toDataPayloadF, jobConfiguration, new ArrayList<>(), yhChannelConfig))))
					.setLocalParallelism(1);
		} else {
			DataAnalyserOperator.writeToYhSink(mlStage, sinkType, yhconfig, outputChannelsConfig, jobConfiguration, yhChannelConfig);
		}
	}
}
