package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.main.Main;
import com.garmenex.main.MongoDBManager;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVDQBatchDataReaderP;
import com.google.gson.Gson;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.mongodb.MongoClient;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Behind the licence: the CSV source and the quality stages DataQualityOperator joins, on a CSV
 * made here, with MongoDB (CHNL_STAT) and the YH discovery on loopback.
 */
class DataQualityOperatorTest {

	private static final long T0 = 1_600_000_000_000L;
	private static JetInstance jet;
	private static MongoServer mongo;
	private static HttpServer yh;
	private static Path base;
	private static File csv;

	@BeforeAll
	static void setUp() throws Exception {
		base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		jet = TestSupport.jet();
		// The scores' CSV files are written at INFO, the level Main's logger runs at.
		Configurator.setLevel("app-logger", Level.INFO);
		// MongoDBManager keeps the first address it is given for the JVM; MongoDBManagerTest gives it
		// MongoDB's default, 127.0.0.1:27017, so the stores here listen there too.
		mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", 27017);
		try (MongoClient client = new MongoClient("127.0.0.1", 27017)) {
			client.getDatabase("APP_EVENTS").getCollection("CHNL_STAT").insertOne(new Document("_id", 0)
					.append("501", new Document("count", 600L).append("startTime", T0 - 600_000L)));
		}
		yh = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		yh.createContext("/discovery", exchange -> {
			byte[] body = ("{\"DATA\":{\"ASSET\":[{\"subAssets\":[{\"sections\":[{\"bhaRuns\":[{\"feeds\":[{\"channels\":"
					+ "[{\"mnemonic\":\"ROP\",\"channel_id\":501}]}]}]}]}]}]}}").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		yh.start();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder rows = new StringBuilder("DateTime,ROP,Hook Load\n");
		// 1 Hz; every tenth ROP and hook load is above the bound 300.
		for (int i = 0; i < 60; i++) {
			String value = i % 10 == 0 ? "400.5" : "12.25";
			rows.append(format.format(new Date(T0 + i * 1000L))).append(',').append(value).append(',').append(value).append('\n');
		}
		csv = TestSupport.file(base, "in/dq8b.csv", rows.toString());
	}

	@AfterAll
	static void tearDown() {
		yh.stop(0);
		MongoDBManager.getInstance("127.0.0.1", "27017").closeMongoClient();
		mongo.shutdownNow();
	}

	private static Map<String, Object> config(String sourceType) {
		String stream = "\"aswiDuration\":10000,\"freq\":{\"status\":\"Enable\",\"value\":[0.5,2]},"
				+ "\"min\":{\"status\":\"Enable\",\"value\":0,\"rules\":{\"rulesStatus\":\"Disable\",\"contextual\":[]}},"
				+ "\"precision\":{\"status\":\"Enable\",\"value\":2},\"dataGapStatus\":\"Enable\",\"dataCountStatus\":\"Enable\","
				+ "\"staleValueMonitoring\":{\"status\":\"Disable\",\"windowLength\":10,\"rules\":{\"correlation\":[],\"contextual\":[]}}";
		String plainMax = "\"max\":{\"status\":\"Enable\",\"value\":300,\"rules\":{\"rulesStatus\":\"Disable\",\"contextual\":[]}}";
		// While circulating (state 12), hook load may reach 500.
		String ruledMax = "\"max\":{\"status\":\"Enable\",\"value\":300,\"rules\":{\"rulesStatus\":\"Enable\",\"contextual\":[{\"value\":12,\"newValue\":500}]}}";
		String json = "{\"status\":\"Enable\",\"operatorName\":\"DQ\"," + sourceType + "\"csvOutputEnable\":\"true\","
				+ "\"expectedAswiDuration\":\"60000\",\"deviceAswiDuration\":\"60000\",\"wellAswiDuration\":\"300000\","
				+ "\"mongodbHost\":\"127.0.0.1\",\"mongodbPort\":\"27017\","
				+ "\"CSVDataSourceConfig\":{\"filePath\":\"" + csv + "\"},"
				+ "\"yhconfig\":{\"rigId\":\"R8Q\",\"assetId\":\"W8Q\",\"deviceName\":\"BC_DQ8B\",\"yhHost\":\"127.0.0.1\",\"yhPort\":\""
				+ yh.getAddress().getPort() + "\",\"clientid\":\"c\",\"apikey\":\"k\",\"secureConnection\":\"false\","
				+ "\"reconnectInterval\":\"1000\",\"datePattern\":\"yyyy-MM-dd HH:mm:ss\",\"freq\":\"1\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"," + stream + "," + plainMax + "},"
				+ "\"ROP\":{\"mnemonic\":\"ROP\"," + stream + "," + plainMax + "},"
				+ "\"hookLoad\":{\"mnemonic\":\"Hook Load\"," + stream.replace("[0.5,2]", "[2,4]") + "," + ruledMax + "}},"
				+ "\"outputDataStreams\":{\"ROP\":{\"status\":\"Enable\",\"type\":\"channel\",\"nullvalue\":\"-999.25\",\"uom\":\"UNITLESS\","
				+ "\"aspects\":[\"_dataCountScore\",\"_maxValueBoundExpected\"]}},\"operatorNameGlobal\":\"DataQualityOperator\"}";
		return new Gson().fromJson(json, HashMap.class);
	}

	/**
	 * Joins the CSV source and the quality stages as DataQualityOperator's constructor does (its
	 * licence check refuses here), runs the job until the 60 rows are scored and returns the
	 * folder the scores were written to. The emitted payload maps go to the list "dq8b".
	 */
	@SuppressWarnings("unchecked")
	private static Path run(Map<String, Object> config, String jobName) throws Exception {
		DataQualityOperator refused = new DataQualityOperator(jet, config);
		assertNull(refused.hazelcastJob);
		Map<String, String> inputChannels = refused.parseInputChannels(config);
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setOperatorConfig(config);
		jobConfiguration.getJobInfo().setJobName(jobName);
		Map<String, Object> yhconfig = (Map<String, Object>) config.get("yhconfig");
		String rootDir = CommonUtils.createDir(Main.BASEPATH + File.separator + "AppData" + File.separator + "Result" + File.separator, "R8Q");
		CSVDQBatchDataReaderP reader = new CSVDQBatchDataReaderP(yhconfig, (Map<String, Object>) config.get("CSVDataSourceConfig"),
				inputChannels, refused.getChannelUoMBasedFactor(DataQualityOperator.parseInputDataStreams(config)), jobConfiguration);
		reader.setFilePath(csv.getAbsolutePath());
		FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> context = (FunctionEx<Processor.Context, CSVDQBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVDQBatchDataReaderP.FileReader(reader);
		Pipeline pipeline = Pipeline.create();
		jet.getList("dq8b").clear();
		DataQualityOperator.joinQualityStages(pipeline.readFrom(BCSources._CSVDQBatchDataReaderP(reader, context)).withTimestamps(DataPayload::getTs, 1000),
				jobConfiguration, config, rootDir, "DQ", inputChannels, (Map<String, Map<String, Object>>) config.get("inputDataStreams"),
				new HashMap<>(), 60000, new YhChannelConfig()).writeTo(Sinks.list("dq8b"));
		Job job = jet.newJob(pipeline, new JobConfig().setName(jobName));
		Path rop = Path.of(rootDir, "W8Q_ROP_ASWI.csv");
		for (int i = 0; i < 150 && !(Files.exists(rop) && Files.readAllLines(rop).size() == 6) && job.getStatus() != JobStatus.FAILED; i++) {
			Thread.sleep(100);
		}
		assertEquals(JobStatus.RUNNING, job.getStatus());
		job.cancel();
		return Path.of(rootDir);
	}

	private static List<String> column(Path file, int index) throws Exception {
		return Files.readAllLines(file).stream().skip(1).map(line -> line.split(",")[index]).collect(Collectors.toList());
	}

	@SuppressWarnings("unchecked")
	@Test
	void csvRowsAreScoredPerChannelWindow() throws Exception {
		jet.getMap("W8QBC_WELL_OE").put("BC_Current_WELL_OE", OperationalEvents.BC_Circulate);
		Path out = run(config("\"sourceType\":\"csv\","), "dq8b-job");

		// Windows of 10 s: the first holds 11 rows with 2 above the bound, the others 10 with 1.
		assertEquals(List.of("8.18", "9", "9", "9", "9"), column(out.resolve("W8Q_ROP_ASWI.csv"), 4));
		assertEquals(List.of("8.18", "9", "9", "9", "9"), column(out.resolve("W8Q_ROP_ASWI.csv"), 6));
		// Hook load is scored against 500 while the well circulates. It is expected at
		// 2 Hz, so 1 Hz falls short of the 1.6 Hz the permitted 20 % gap leaves.
		assertEquals(List.of("10", "10", "10", "10", "10"), column(out.resolve("W8Q_HOOKLOAD_ASWI.csv"), 4));
		assertEquals(List.of("6.88", "6.25", "6.25", "6.25", "6.25"), column(out.resolve("W8Q_HOOKLOAD_ASWI.csv"), 2));
		assertEquals(List.of("10", "10", "10", "10", "10"), column(out.resolve("W8Q_ROP_ASWI.csv"), 2));
		assertTrue(Files.exists(out.resolve("DQ_W8Q_Combine_ASWI_Summary.csv")));
		// The combined summary keeps its header and adds one row per window.
		List<String> summary = Files.readAllLines(out.resolve("DQ_W8Q_Combine_ASWI_Summary.csv"));
		assertEquals(List.of("Hook Load,_totalChannelASWI,ROP,DateTime", "74.44,83.985,93.53,"), summary.stream().limit(2).collect(Collectors.toList()));
		assertTrue(summary.size() >= 5, String.valueOf(summary));

		Map<String, String> emitted = new HashMap<>();
		for (Object item : jet.getList("dq8b")) {
			((TimestampedEntry<String, Map<String, DataPayload>>) item).getValue().forEach((k, v) -> emitted.put(k, v.getVal()));
		}
		assertEquals("300.0", emitted.get("ROP_maxValueBoundExpected"));
		assertEquals("500.0", emitted.get("hookLoad_maxValueBoundExpected"));
		// ROP's 600 points stored before the run (CHNL_STAT under the discovered channel 501)
		// count first; hook load has no stored points.
		assertTrue(Long.parseLong(emitted.get("ROP_totalDataCount")) > 600, emitted.get("ROP_totalDataCount"));
		assertTrue(Long.parseLong(emitted.get("hookLoad_totalDataCount")) <= 60, emitted.get("hookLoad_totalDataCount"));

		// A restart restores the monitors ChannelQualityP saved on close only for the same
		// sourceType: "CSV" is another, so hook load counts from zero again.
		Path state = base.resolve("AppData").resolve("Cache").resolve("__BC_DQ8B_DQ");
		for (int i = 0; i < 50 && !Files.exists(state); i++) {
			Thread.sleep(100);
		}
		assertTrue(Files.exists(state));
		run(config("\"sourceType\":\"CSV\","), "dq8b-restart");
		long restartCount = jet.getList("dq8b").stream().map(item -> ((TimestampedEntry<String, Map<String, DataPayload>>) item).getValue().get("hookLoad_totalDataCount"))
				.filter(payload -> payload != null).mapToLong(payload -> Long.parseLong(payload.getVal())).max().getAsLong();
		assertTrue(restartCount <= 60, String.valueOf(restartCount));
	}
}
