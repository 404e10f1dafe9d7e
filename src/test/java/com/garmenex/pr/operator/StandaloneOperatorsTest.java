/*
 * Builds the jobs of the standalone operators as their constructors join them and runs each one on
 * the shared Jet member: rig-state detectors from one map to another, publishing a map to MQTT,
 * MSE from a CSV into a CSV, the CSV source's handling of fractional seconds, and a windowed YH
 * sink. Each test feeds input through maps or files and polls for output, using waitFor, which
 * fails after 30 s, or its own bounded loop. Jobs and clients are closed in finally blocks, so a
 * failed assertion still cancels the job.
 */
package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.DBManager.CassandraBaseDAO;
import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.mse.MSEAggreatePayload;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.function.SupplierEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.DAG;
import com.hazelcast.jet.core.Edge;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.SlidingWindowPolicy;
import com.hazelcast.jet.core.Vertex;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.hazelcast.map.IMap;

import stubs.yh.YhServer;

/**
 * The jobs the standalone operator mains submit, built behind the licence check as
 * their constructors join them, on the test's Jet member.
 */
class StandaloneOperatorsTest {

	/** Rig states over a List of DataPayload put into the raw-data map. */
	@Test
	void rigStatesFromRawData() throws Exception {
		JetInstance jet = TestSupport.jet();
		Map<String, Object> config = new HashMap<>();
		config.put("sourcename", "raw-data-s1");
		config.put("sinkname", "process-data-s1");
		// The job reads the map of its own member, not a remote cluster's.
		config.put("remoteCacheEnable", "false");
		// Only these channels pass filterChannels to the detectors.
		List<String> channels = Arrays.asList("totalFlowIn", "totalSPM", "pumpSpm1", "pumpSpm2", "pumpSpm3", "rotaryRPM",
				"bitDepth", "blockHeight", "hookLoad", "holeDepth");
		// CirculateOperator and DrillingRotaryOperator
		Job circulate = jet.newJob(rigStateDag(config, channels, BCSources._CirculateP("BC_PumpOn", "BC_RotaryRpm",
				"BC_BitDepthStationary", "BC_Circulate", false, false)));
		// Both jobs read raw-data-s1 and write process-data-s1, so the outputs of the two
		// detectors land in one map, keyed by state name.
		Job drilling = jet.newJob(rigStateDag(config, channels, BCSources._DrillingRotaryP("BC_PumpOn", "BC_RotaryRpm",
				"BC_BitDepthIncreasing", "BC_HoleDepthIncreasing", "BC_RotaryDrilling", false, false)));
		try {
			IMap<String, Object> rawData = jet.getMap("raw-data-s1");
			IMap<String, DataPayload> processData = jet.getMap("process-data-s1");
			waitFor(() -> circulate.getStatus().name().equals("RUNNING") && drilling.getStatus().name().equals("RUNNING"));
			Thread.sleep(500);
			// pump on, rotating, bit and hole depth rising (the static tests read the slopes, M-14)
			rawData.set("rig-s1", rows("totalFlowIn", "500", "rotaryRPM", "120", "bitDepth", "0.5", "holeDepth", "0.5"));
			// The first snapshot has rotation, so drilling must be 1 and circulating 0; the second
			// flips both.
			waitFor(() -> "1".equals(val(processData, "BC_RotaryDrilling")) && "0".equals(val(processData, "BC_Circulate")));
			// pump on, no rotation, bit depth still: circulating
			rawData.set("rig-s1", rows("totalFlowIn", "500", "rotaryRPM", "0", "bitDepth", "0", "holeDepth", "0"));
			waitFor(() -> "1".equals(val(processData, "BC_Circulate")) && "0".equals(val(processData, "BC_RotaryDrilling")));
			// The name stored in the BC_RotaryDrilling payload must resolve back to that state
			// through OperationalEvents.
			assertEquals(OperationalEvents.BC_RotaryDrilling.getState(),
					OperationalEvents.getStateByName(processData.get("BC_RotaryDrilling").getNm()));
		} finally {
			circulate.cancel();
			drilling.cancel();
		}
	}

	/**
	 * The flow goes from the source map through the channel filter and the given detector into the
	 * sink map named by config.
	 */
	private static DAG rigStateDag(Map<String, Object> config, List<String> channels, SupplierEx<Processor> detector) {
		DAG dag = new DAG();
		Vertex filterChannels = dag.newVertex("filterChannels", BCSources._FilterChannelP(channels));
		Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(config)).localParallelism(1);
		// The sink converts each map the detector emits into a DataPayload with DataPayload.parse
		// before writing it.
		FunctionEx<Map<String, Object>, DataPayload> toDataPayloadF = e -> DataPayload.parse(e);
		Vertex stateDetector = dag.newVertex("detector", detector).localParallelism(1);
		Vertex mapSink = dag.newVertex("mapSink", BCSinks._JetMapSinkP(config, toDataPayloadF)).localParallelism(1);
		// Under Jet's isolated edge, each map-source processor feeds only its own paired filter
		// processor.
		dag.edge(Edge.between(mapSource, filterChannels).isolated()).edge(Edge.between(filterChannels, stateDetector))
				.edge(Edge.between(stateDetector, mapSink));
		return dag;
	}

	/** A value written into process-data is published to the local broker. */
	@Test
	void processDataPublishedOverMqtt() throws Exception {
		JetInstance jet = TestSupport.jet();
		// The nanoTime suffix makes the topic prefix unique to this run, so the assetId/#
		// subscription matches only this test's messages.
		String assetId = "S3_" + System.nanoTime();
		Map<String, Object> mqttConfig = new HashMap<>();
		mqttConfig.put("mqttBrokerHost", "127.0.0.1");
		mqttConfig.put("mqttBrokerPort", "1883");
		mqttConfig.put("qos", "1");
		mqttConfig.put("connectionTimeout", "10000");
		mqttConfig.put("assetId", assetId);
		Map<String, Object> config = new HashMap<>();
		config.put("sourcename", "process-data-s3");
		config.put("remoteCacheEnable", "false");

		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		// The subscriber connects before the job starts and queues each message as "topic payload"
		// for the poll below.
		MqttClient subscriber = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe(assetId + "/#", 1,
				(topic, message) -> received.add(topic + " " + new String(message.getPayload(), StandardCharsets.UTF_8)));

		// as MQTTSinkOperator joins it
		FunctionEx<TimestampedEntry<String, Object>, DataPayload> toDataPayloadF = DataPayload::fromTimestampedEntry;
		DAG dag = new DAG();
		Vertex mapSource = dag.newVertex("stream-map", BCSources._JetMapSourceP(config)).localParallelism(1);
		Vertex listIterator = dag.newVertex("listIterator", BCSources._StreamMapPayloadP()).localParallelism(1);
		Vertex mqttPublisher = dag.newVertex("mqttPublisher", BCSinks._MQTTPublisherP(mqttConfig, toDataPayloadF));
		// Entries of process-data-s3 pass through StreamMapPayloadP to the MQTT publisher, which
		// uses mqttConfig's broker, QoS and assetId.
		dag.edge(Edge.between(mapSource, listIterator).isolated()).edge(Edge.between(listIterator, mqttPublisher));
		Job job = jet.newJob(dag);
		try {
			waitFor(() -> job.getStatus().name().equals("RUNNING"));
			Thread.sleep(1000);
			// The value is set as "1", yet the published JSON is expected to carry "1.0".
			jet.getMap("process-data-s3").set("BC_Circulate",
					new DataPayload(1000L, "BC_Circulate", "1", "A", "UNITLESS", 1, true, false));
			// poll returns null if nothing arrives within 15 s, which the next assert reports.
			String message = received.poll(15, TimeUnit.SECONDS);
			assertNotNull(message, "no MQTT message");
			// The topic is the assetId followed by the payload's name, then a space and the JSON
			// body.
			assertTrue(message.startsWith(assetId + "/BC_Circulate {"), message);
			assertTrue(message.contains("\"nm\":\"BC_Circulate\"") && message.contains("\"val\":\"1.0\""), message);
		} finally {
			job.cancel();
			subscriber.disconnect();
			subscriber.close();
		}
	}

	/** MSE from a CSV, written by MSEProc to a CSV under the output folder. */
	@Test
	void mseFromCsv() throws Exception {
		Path base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		JetInstance jet = TestSupport.jet();
		StringBuilder csv = new StringBuilder("DateTime,RPM,TQ,ROP,WOB\n");
		// Eight rows at 1 s, each with RPM 100, TQ 10, ROP 50 and WOB 20, so every second's MSE is
		// the same.
		for (int i = 0; i < 8; i++) {
			csv.append("2024-01-01 00:00:0" + i + ",100,10,50,20\n");
		}
		File data = TestSupport.file(base, "data/mse.csv", csv.toString());
		Map<String, Object> yhconfig = new HashMap<>();
		yhconfig.put("rigId", "S4_RIG");
		yhconfig.put("assetId", "S4_W");
		yhconfig.put("datePattern", "yyyy-MM-dd HH:mm:ss");
		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("yhconfig", yhconfig);
		operatorConfig.put("CSVDataSourceConfig", Map.of("filePath", data.getPath()));
		// what MSEOperator.parseConfig makes of inputDataStreams: mnemonic to role
		Map<String, String> inputChannels = Map.of("DateTime", "yhtime", "RPM", "rotaryRPM", "TQ", "rotaryTorque",
				"ROP", "ROP", "WOB", "wob");

		// as the MSEOperator constructor joins it
		String operatorName = "MSE";
		String rootDir = CommonUtils.createDir(base.resolve("out").toString(), operatorName);
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setJobName("S4_RIG_S4_W_MSEoperator");
		jobConfiguration.getJobInfo().setRigId("S4_RIG");
		jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
		CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, Map.of("filePath", data.getPath()),
				inputChannels, new HashMap<>(), jobConfiguration);
		FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ctx -> new CSVBatchDataReaderP.FileReader(
				csvDataReader);
		Pipeline pipeline = Pipeline.create();
		// The first 1 s tumbling window gathers each second's payloads into a list that becomes
		// one MSEAggreatePayload. A second 1 s window applies the mse aggregate, and MSEP, at
		// parallelism 1, writes the CSV.
		pipeline.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext))
				.withTimestamps(Payload::getTimestamp, 1000).groupingKey(Payload::getTimestamp)
				.window(WindowDefinition.tumbling(1000))
				.aggregate(AggregateOperations.allOf(AggregateOperationsBC.filterDataPayload(Payload::getPayload),
						AggregateOperations.groupingBy(Payload::getTimestamp,
								AggregateOperations.mapping(Payload::getPayload, AggregateOperations.toList()))))
				.map(e -> new MSEAggreatePayload(e.getValue().f1()))
				.window(WindowDefinition.tumbling(1000))
				.aggregate(AggregateOperations.allOf(AggregateOperationsBC.mse(MSEAggreatePayload::getInstance),
						AggregateOperations.groupingBy(MSEAggreatePayload::getTimestamp,
								AggregateOperations.mapping(MSEAggreatePayload::getInstance, AggregateOperations.toList()))))
				.setLocalParallelism(1).customTransform("mse", BCSources._MSEP(operatorName, rootDir, jobConfiguration))
				.setLocalParallelism(1).writeTo(Sinks.noop());

		// MSEProc writes its CSV only at INFO, as the server's logger runs
		Level level = LogManager.getLogger("app-logger").getLevel();
		// The previous level was saved just above and is restored in the finally block, so other
		// tests keep their level.
		Configurator.setLevel("app-logger", Level.INFO);
		Job job = jet.newJob(pipeline, new JobConfig().setName("S4_RIG_S4_W_MSEoperator"));
		File out = new File(rootDir, "MSE_S4_W_mse.csv");
		try {
			// At least three lines means the header plus two data rows.
			waitFor(() -> out.exists() && lines(out).size() >= 3);
		} finally {
			job.cancel();
			Configurator.setLevel("app-logger", level);
		}
		List<String> lines = lines(out);
		// The header lists the role names from inputChannels in CSV column order, followed by
		// BC_MSE.
		assertEquals("yhtime,rotaryRPM,rotaryTorque,ROP,wob,BC_MSE", lines.get(0));
		// (4*20)/(3.14*8.5^2*1000) + (480*100*10)/(8.5^2*50*1000)
		String[] row = lines.get(1).split(",");
		// Column 1 is rotaryRPM, written as a double.
		assertEquals("100.0", row[1]);
		// The two terms work out to about 0.000353 and 0.132873, which sum to the expected value
		// within 1e-6.
		assertEquals(0.1332256, Double.parseDouble(row[5]), 1e-6);
	}

	/** The operators' CSV source reads a date-time of fewer than three fraction digits as its own time. */
	@Test
	void csvSourceReadsShortFractionsAsTheRowsTime(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		// Worked times: ".5" must give T0 + 500 ms and ".25" T0 + 1250 ms, not 5 or 25 ms.
		File data = TestSupport.file(dir, "ms.csv", "DateTime,Hook Load\n2021-03-01T00:00:00.5,100\n2021-03-01T00:00:01.25,101\n");
		CSVBatchDataReaderP reader = new CSVBatchDataReaderP(new HashMap<>(Map.of("datePattern", "yyyy-MM-dd'T'HH:mm:ss.SSS")),
				Map.of("filePath", data.getPath()), Map.of("DateTime", "yhtime", "Hook Load", "hookLoad"), new HashMap<>(),
				new JobConfiguration());
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(BCSources._CSVBatchDataReaderP(reader, ctx -> new CSVBatchDataReaderP.FileReader(reader))).withoutTimestamps()
				.map(p -> p.getChannelId() + "@" + p.getTimestamp()).writeTo(Sinks.list("csv-ms"));
		List<Object> out = TestSupport.jet().getList("csv-ms");
		// Each row yields one payload per channel, including yhtime, all carrying the row's time.
		List<String> times = List.of("yhtime@" + (OperatorJobs.T0 + 500), "hookLoad@" + (OperatorJobs.T0 + 500),
				"yhtime@" + (OperatorJobs.T0 + 1250), "hookLoad@" + (OperatorJobs.T0 + 1250));
		// The list is copied before containsAll, and the order of items is not checked.
		assertTrue(OperatorJobs.runUntil(pipeline, "csv-ms-test", () -> new ArrayList<>(out).containsAll(times), 30),
				String.valueOf(new ArrayList<>(out)));
	}

	/** Values put into process-data, windowed and published to YH as the YhSinkOperator constructor joins its DAG. */
	@Test
	void processDataPublishedToYh(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of());
		// The sink's tables, as Main.startCassandra makes them at start.
		CassandraBaseDAO.createBaseTable();
		JetInstance jet = TestSupport.jet();
		int port = TestSupport.freePort();
		// The stub server for rig R_S6 and well W_S6 records what it receives under dir; the loop
		// below reads dir/out.csv.
		YhServer server = YhJobsSupport.yh(dir, port, "R_S6", "W_S6");
		Map<String, Object> yhconfig = YhJobsSupport.sinkConfig(port, "BC_S6");
		yhconfig.put("rigId", "R_S6");
		Map<String, Object> config = new HashMap<>(Map.of("sourcename", "process-data-s6", "remoteCacheEnable", "false",
				"yhconfig", yhconfig, "outputDataStreams", Map.of("BC_Circulate", Map.of("status", "Enable"))));

		// as the constructor joins it, with its windows of 10 s and lag of 1 s
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setJobName("R_S6__YhSink");
		jobConfiguration.getJobInfo().setRigId("R_S6");
		jobConfiguration.getJobInfo().setOperatorConfig(config);
		DAG dag = new DAG();
		Vertex map = dag.newVertex("stream-map", BCSources._JetMapSourceP(config)).localParallelism(1);
		Vertex filter = dag.newVertex("filterChannels", BCSources._FilterEnableDataPushPayload());
		// The watermark trails the latest timestamp by 1 s.
		Vertex watermarks = dag.newVertex("watermarks", BCSources._PayloadWatermarksP(1000)).localParallelism(1);
		// Every payload gets the key "ALL", so all channels share one 10 s tumbling window.
		Vertex window = dag.newVertex("window", BCSources._PayloadWindowP(p -> "ALL", SlidingWindowPolicy.tumblingWinPolicy(10000),
				YhSinkOperator._channelAggregateOperation(1000))).localParallelism(1);
		Vertex yhSink = dag.newVertex("yhSink", BCSinks._YhWSocketSinkP(yhconfig, YhSinkOperator.parseOutputDataStreams(config),
				BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(), new YhChannelConfig())).localParallelism(1);
		dag.edge(Edge.between(map, filter).isolated()).edge(Edge.between(filter, watermarks))
				.edge(Edge.between(watermarks, window)).edge(Edge.between(window, yhSink));
		Job job = jet.newJob(dag);
		File published = dir.resolve("out.csv").toFile();
		try {
			waitFor(() -> job.getStatus().name().equals("RUNNING"));
			Thread.sleep(1000);
			// the window [0 s, 10 s) closes with the value of 12 s; its latest value is published at its end
			jet.getMap("process-data-s6").set("BC_Circulate", new DataPayload(1000L, "BC_Circulate", "1", "A", "UNITLESS", 1, true, false));
			jet.getMap("process-data-s6").set("BC_Circulate", new DataPayload(5000L, "BC_Circulate", "2", "A", "UNITLESS", 1, true, false));
			// the two filter processors may swap values that follow at once
			Thread.sleep(500);
			// At 12 s the 1 s lag puts the watermark at 11 s, past 10 s, so the window [0 s, 10 s)
			// closes, holding 1 and 2.
			jet.getMap("process-data-s6").set("BC_Circulate", new DataPayload(12000L, "BC_Circulate", "0", "A", "UNITLESS", 1, true, false));
			// The expected line is device BC_S6, the latest value 2 and the window end 10000.
			for (long end = System.currentTimeMillis() + 90000; !lines(published).contains("BC_S6,BC_Circulate:=2,10000")
					&& System.currentTimeMillis() < end;) {
				// The job's status is checked on every poll, so a failed job stops the test at
				// once instead of after 90 s.
				assertEquals("RUNNING", job.getStatus().name());
				Thread.sleep(200);
			}
			assertTrue(lines(published).contains("BC_S6,BC_Circulate:=2,10000"), lines(published).toString());
		} finally {
			job.cancel();
			// Releases the sink socket kept under this key once the job is cancelled, before the
			// server stops.
			SocketFactory.sinkSocket("sink-forceDestroy", "R_S6_null");
			server.stop();
		}
	}

	/**
	 * The arguments are name, value pairs; an odd count throws on namesAndValues[i + 1].
	 */
	private static List<DataPayload> rows(String... namesAndValues) {
		List<DataPayload> payloads = new ArrayList<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			payloads.add(new DataPayload(System.currentTimeMillis(), namesAndValues[i], namesAndValues[i + 1], "A",
					"UNITLESS", 1, true, false));
		}
		return payloads;
	}

	/**
	 * Returns null when the key is absent, so the wait conditions can compare before a detector
	 * has written.
	 */
	private static String val(IMap<String, DataPayload> map, String key) {
		DataPayload payload = map.get(key);
		return payload == null ? null : payload.getVal();
	}

	/**
	 * Any read failure, including a file that does not exist yet, gives an empty list, so polling
	 * loops can call this early.
	 */
	private static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath());
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}

	/**
	 * The condition is checked before each 100 ms sleep, so a condition already true returns at
	 * once; after 30 s the test fails through assertTrue rather than returning.
	 */
	private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.get()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}
}
