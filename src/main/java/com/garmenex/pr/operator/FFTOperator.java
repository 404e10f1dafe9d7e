/*
 * Builds and submits one Jet job that runs an FFT over channels read from CSV files. The
 * constructor reads optional settings from the operator config, keeping a default for each one
 * that is absent or empty. It reuses DataAnalyserOperator and DataQualityOperator to parse the
 * channels and to handle submission, tracking and failure. One pipeline gets a readCSV → fftStage
 * → sink chain for each CSV file and is submitted once. The single jobConfiguration instance is
 * handed to every source, stage and sink, so any job info set on it must be set before the stages
 * are built.
 */
package com.garmenex.pr.operator;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.StreamSourceStage;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVDQBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Spectrum of the input channels: the CSV samples of each channel are collected in batches of 16
 * and each batch's FFT magnitudes are published as "<channel>_FFT".
 */
public class FFTOperator implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every stage and processor of this operator's pipeline, and carries its job name,
	 * rig, type and root directory.
	 */
	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Stays null when the source type is not CSV, when a job with the same name already exists, or
	 * when the start fails.
	 */
	public Job hazelcastJob = null;
	private static final Logger _log = Logger.getLogger(FFTOperator.class);

	/**
	 * Parsing, pipeline building and submission happen here, and only with a valid license.
	 * Failures are caught and logged, and the config file then goes to invalidConfig.
	 */
	public FFTOperator(JetInstance instance, Map<String, Object> operatorConfig) {

		// Without a valid license only a log line is written: no job is built and the config file
		// is not moved.
		if (LicenseKeyValidator.validate()) {
			String configFileName = (String) operatorConfig.get("ConfigFileName");
			String configFilePath = (String) operatorConfig.get("ConfigFilePath");
			try {
				// The status and the operator config are stored before any stage is built, because
				// the stages receive this job info.
				jobConfiguration.getJobInfo().setStatus(JobStatus.STARTING);
				jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);

				String operatorName = "";
				String outputPath = "";
				String sourceType = "csv";
				String sinkType = "";
				// Default allowed lateness, in the units of DataPayload timestamps.
				long fixedLag = 1000L;
				Map<String, Object> yhconfig = new HashMap<>();
				Map<String, Object> CSVDataSourceConfig = new HashMap<>();
				if ((operatorConfig.containsKey("yhconfig")) && (operatorConfig.get("yhconfig") != null)) {
					yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
				}
				if ((operatorConfig.containsKey("CSVDataSourceConfig")) && (operatorConfig.get("CSVDataSourceConfig") != null)) {
					CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
				}
				// Each optional key counts only when it is present, non-null and non-empty as a
				// string; otherwise its default stays.
				if ((operatorConfig.containsKey("operatorName")) && (operatorConfig.get("operatorName") != null) && (!operatorConfig.get("operatorName").toString().isEmpty()))
					operatorName = operatorConfig.get("operatorName").toString();

				if ((operatorConfig.containsKey("outputPath")) && (operatorConfig.get("outputPath") != null) && (!operatorConfig.get("outputPath").toString().isEmpty()))
					outputPath = operatorConfig.get("outputPath").toString();

				if ((operatorConfig.containsKey("sourceType")) && (operatorConfig.get("sourceType") != null) && (!operatorConfig.get("sourceType").toString().isEmpty()))
					sourceType = operatorConfig.get("sourceType").toString();

				if ((operatorConfig.containsKey("sinkType")) && (operatorConfig.get("sinkType") != null) && (!operatorConfig.get("sinkType").toString().isEmpty()))
					sinkType = operatorConfig.get("sinkType").toString();

				// Parsed through Double so that both 1500 and "1500.0" give 1500; a fraction is
				// cut off, so 2.9 gives 2.
				if ((operatorConfig.containsKey("fixedLag")) && (operatorConfig.get("fixedLag") != null) && (!operatorConfig.get("fixedLag").toString().isEmpty()))
					fixedLag = Double.valueOf(operatorConfig.get("fixedLag").toString()).longValue();

				String rigId = "_RIG";
				// With no rigId the prefix is "_RIG". With deviceName "D" as well, the job name
				// becomes "_RIG_D_DataQuality".
				String preFix = (yhconfig.get("rigId") != null) ? yhconfig.get("rigId").toString() : rigId;
				String logName = "";
				if (yhconfig.containsKey("deviceName")) {
					logName = yhconfig.get("deviceName").toString();
				}
				// The name RESTServer.getJobName gives this operator, e.g. "R1_BC_FFT_DataQuality".
				String jobName = preFix + "_" + logName + "_DataQuality";
				jobConfiguration.getJobInfo().setJobName(jobName);

				// Throws when inputDataStreams is missing or not a map; the catch below then moves
				// the config file to invalidConfig.
				Map<String, String> inputChannels = DataAnalyserOperator.parseInputChannels(operatorConfig);
				Map<String, Map<String, Object>> inputDataStreams = DataQualityOperator.parseInputDataStreams(operatorConfig);
				Map<String, Map<String, Object>> outputDataStreams = DataQualityOperator.parseOutputDataStreams(operatorConfig);

				// Default results directory is <BASEPATH>/AppData/Result/.
				if (outputPath.isEmpty()) {
					outputPath = Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator;
				}
				// The rig's directory under outputPath becomes the root directory that both FFT
				// processors receive.
				String rootDir = CommonUtils.createDir(outputPath, preFix);
				jobConfiguration.setRootDir(rootDir);

				// Only a "csv" source, in any letter case, is handled. For other types the job and
				// the config file are left untouched, and no tracking happens.
				if (sourceType.equalsIgnoreCase("csv")) {
					// The YH sink keys its Cassandra rows by the job's rig, which must not be empty.
					DataAnalyserOperator.csvJobInfo(jobConfiguration, CSVDataSourceConfig);
					Pipeline pipeline = Pipeline.create();
					YhChannelConfig yhChannelConfig = new YhChannelConfig();
					// Every CSV file adds its own chain to the one pipeline, submitted once below.
					for (File sourceFile : DataAnalyserOperator.csvFiles(CSVDataSourceConfig)) {
						DataAnalyserOperator.writeToYhSink(fftStage(readCSV(pipeline, sourceFile, yhconfig, CSVDataSourceConfig,
								inputChannels, inputDataStreams, jobConfiguration), fixedLag, jobConfiguration, operatorConfig, rootDir,
								operatorName, inputChannels), sinkType, yhconfig, outputDataStreams, jobConfiguration, yhChannelConfig);
					}
					// Returns null when the job name is taken, so trackJobs below is skipped.
					hazelcastJob = DataAnalyserOperator.submit(pipeline, jobName, jobConfiguration, configFilePath, configFileName);
				} else {
					_log.info("----------- No Source Found. ----------");
				}
				if (hazelcastJob != null) {
					DataAnalyserOperator.trackJobs(instance, jobConfiguration);
				}
			} catch (Exception e) {
				// Covers failures in parsing, in pipeline building and in submission alike.
				DataAnalyserOperator.startFailed(_log, "FFTOperator", e, configFilePath, configFileName);
			}
		} else {
			_log.info("FFTOperator :: Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * One CSV file as a source of DataPayloads, one per mapped column and row, the row's "yhtime"
	 * included.
	 */
	public static StreamSourceStage<DataPayload> readCSV(Pipeline pipeline, File sourceFile, Map<String, Object> yhconfig,
			Map<String, Object> CSVDataSourceConfig, Map<String, String> inputChannels,
			Map<String, Map<String, Object>> inputDataStreams, JobConfiguration jobConfiguration) {
		// The reader scales each column by the factor that
		// DataQualityOperator.getChannelUoMBasedFactor derives from the stream configs.
		CSVDQBatchDataReaderP csvDataReader = new CSVDQBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels,
				DataQualityOperator.getChannelUoMBasedFactor(inputDataStreams), jobConfiguration);
		csvDataReader.setFilePath(sourceFile.getAbsolutePath());
		// The lambda is cast to Serializable so that Jet can ship it. Each call builds a new
		// FileReader over the same configured csvDataReader.
		FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> csvContext = (FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVDQBatchDataReaderP.FileReader(csvDataReader);
		return pipeline.readFrom(BCSources._CSVDQBatchDataReaderP(csvDataReader, csvContext));
	}

	/**
	 * Payloads are grouped per stream key per timestamp unit, in time order, then queued per
	 * channel until 16 samples are ready; each batch's FFT magnitudes come out as "<channel>_FFT",
	 * one entry per sample timestamp.
	 */
	public static StreamStage<Object> fftStage(StreamSourceStage<DataPayload> source, long fixedLag,
			JobConfiguration jobConfiguration, Map<String, Object> operatorConfig, String rootDir, String operatorName,
			Map<String, String> inputChannels) {
		// A tumbling window of length 1 gathers all payloads that share one timestamp, mapped per
		// key to their inner payloads. Both transforms run at local parallelism 1, so one
		// processor per member receives every channel's samples in window order.
		return source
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
	}
}
