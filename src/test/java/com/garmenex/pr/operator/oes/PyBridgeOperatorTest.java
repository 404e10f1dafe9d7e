package com.garmenex.pr.operator.oes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;

import org.apache.commons.lang.time.DateFormatUtils;
import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.operator.DataAnalyserOperator;
import com.garmenex.pr.operator.DataQualityOperator;
import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.pipeline.Pipeline;

/**
 * The ML job's chain (CSV source, MLEventP running the Python model through jep, CSV sink)
 * with the test's own model (src/test/resources/pymodel: in slips below hookloadDelta, rotary
 * drilling above rpm_min, else stationary). Needs jep's native library on java.library.path.
 */
class PyBridgeOperatorTest {

	@SuppressWarnings("unchecked")
	@Test
	void modelCodesGiveBcWellOeOnEachChange() throws Exception {
		Path base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		JetInstance jet = TestSupport.jet();
		// Window 3: MLEventP runs the model on every 4 rows and takes the first 3 codes. Rows 0-3
		// stationary (14), 4-7 in slips (2), 8-11 rotary drilling (0).
		StringBuilder csv = new StringBuilder("DateTime,Hole Depth,Bit Position,Block Height,Hook Load,Gasto,Top Drive RPM,ROP\n");
		for (int n = 0; n < 12; n++) {
			csv.append(String.format("2024-01-01 00:00:%02d,1000,990,20,%s,500,%s,0%n", n, n >= 4 && n < 8 ? "20" : "200", n >= 8 ? "100" : "0"));
		}
		File file = TestSupport.file(base, "data/ml.csv", csv.toString());
		File entry = TestSupport.file(base, "models/entry.json", "{\"window_size\": 3, \"rpm_min\": 10}");
		String modules = new File(getClass().getResource("/pymodel").toURI()).getAbsolutePath();
		Map<String, Object> config = new Gson().fromJson("{\"status\":\"Enable\",\"operatorName\":\"ML1\",\"sourceType\":\"csv\","
				+ "\"sinkType\":\"csv\",\"fixedLag\":\"1000\",\"hookloadDelta\":\"45\",\"MLconfigFilePath\":\"" + entry.getAbsolutePath() + "\","
				+ "\"MLmoduleFilePath\":\"" + modules + "\",\"CSVDataSourceConfig\":{\"filePath\":\"" + file.getAbsolutePath() + "\",\"rigId\":\"R_ML\"},"
				+ "\"yhconfig\":{\"rigId\":\"R_ML\",\"assetId\":\"W1\",\"datePattern\":\"yyyy-MM-dd HH:mm:ss\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"},\"holeDepth\":{\"mnemonic\":\"Hole Depth\"},"
				+ "\"bitDepth\":{\"mnemonic\":\"Bit Position\"},\"blockHeight\":{\"mnemonic\":\"Block Height\"},"
				+ "\"hookLoad\":{\"mnemonic\":\"Hook Load\"},\"totalFlowIn\":{\"mnemonic\":\"Gasto\"},"
				+ "\"rotaryRPM\":{\"mnemonic\":\"Top Drive RPM\"},\"ROP\":{\"mnemonic\":\"ROP\"}},"
				+ "\"outputDataStreams\":{\"BC_WELL_OE\":{\"status\":\"Enable\",\"uom\":\"UNITLESS\",\"nullvalue\":\"-999.25\"}}}", Map.class);

		// The constructor checks the licence first and, refused on this machine, submits nothing.
		assertNull(new PyBridgeOperator(jet, config).hazelcastJob);
		assertNull(jet.getJob("R_ML_W1_MLOperationalEvent"));

		SimpleDateFormat csvTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		csvTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		long t0 = csvTime.parse("2024-01-01 00:00:00").getTime();
		List<String> expected = List.of("TIME,BC_WELL_OE,",
				DateFormatUtils.format(t0, "yyyy-MM-dd HH:mm:ss.SSS") + ",14,",
				DateFormatUtils.format(t0 + 4000, "yyyy-MM-dd HH:mm:ss.SSS") + ",2,",
				DateFormatUtils.format(t0 + 8000, "yyyy-MM-dd HH:mm:ss.SSS") + ",0,");
		// Behind the check: the constructor's source, chain and CSV sink, which writes
		// <rootDir>/<assetId>_pyOutput.csv. The second run is the job submitted again after a
		// cancel: its MLEventP gets the Jet thread whose interpreter the first one left open.
		Map<String, Object> yhconfig = (Map<String, Object>) config.get("yhconfig");
		for (int run = 1; run <= 2; run++) {
			JobConfiguration jobConfiguration = new JobConfiguration();
			jobConfiguration.getJobInfo().setOperatorConfig(config);
			String rootDir = CommonUtils.createDir(base.toString(), "ml" + run + "_HISTORICAL");
			jobConfiguration.setRootDir(rootDir);
			Pipeline pipeline = Pipeline.create();
			PyBridgeOperator.writeToSink(PyBridgeOperator.mlEventStage(DataAnalyserOperator.readCSV(pipeline, file, yhconfig,
					(Map<String, Object>) config.get("CSVDataSourceConfig"), DataAnalyserOperator.parseInputChannels(config),
					DataQualityOperator.parseInputDataStreams(config), jobConfiguration), 1000, 45, entry.getAbsolutePath(), modules,
					jobConfiguration), "csv", yhconfig, DataQualityOperator.parseOutputDataStreams(config), jobConfiguration,
					new YhChannelConfig());
			Job job = jet.newJob(pipeline, new JobConfig().setName("ml-test-" + run));
			Path pyOutput = Path.of(rootDir, "W1_pyOutput.csv");
			for (long end = System.currentTimeMillis() + 30000; lines(pyOutput).size() < 4 && System.currentTimeMillis() < end;) {
				Thread.sleep(200);
			}
			job.cancel();
			assertThrows(CancellationException.class, job::join);
			assertEquals(expected, lines(pyOutput), "run " + run);
		}
	}

	private static List<String> lines(Path file) throws Exception {
		return Files.exists(file) ? Files.readAllLines(file) : List.of();
	}
}
