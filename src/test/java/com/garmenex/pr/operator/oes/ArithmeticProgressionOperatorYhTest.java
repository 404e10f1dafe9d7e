/*
 * Runs the live path end to end against an in-process YH server. start writes a rig CSV and
 * rigs.json into the temp dir, launches the server and returns the operator config. source then
 * registers the live socket source the way the constructor does and wraps it as a Jet source. Each
 * test builds a pipeline on that source, submits a job and polls either a Jet list or the server's
 * published.csv. source fills the jobConfiguration, yhChannelConfig and inputChannels fields that
 * the pipeline's processors and sink read, so it must run before the pipeline is submitted. After
 * each test, stop cancels the job and force-destroys the sockets.
 */
package com.garmenex.pr.operator.oes;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.YhChannelConfig;
import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSource;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;

import stubs.yh.YhServer;

/**
 * Live: the chain ArithmeticProgressionOperator's constructor joins behind its licence check,
 * reading rig data from the replacement YH server (/subscribe) and publishing to it (/publish).
 */
@SuppressWarnings("unchecked")
class ArithmeticProgressionOperatorYhTest {

	/**
	 * Part of the key the source and sink sockets are registered and destroyed under; rig "R_O9"
	 * gives "R_O9_ArithmeticProgressionOperator".
	 */
	private static final String KEY_SUFFIX = "_" + ArithmeticProgressionOperator.class.getSimpleName();

	@TempDir
	Path dir;
	private JetInstance jet;
	private YhServer server;
	private String rigId;
	/**
	 * Stays null until a test submits a pipeline; stop checks for that.
	 */
	private Job job;
	private final JobConfiguration jobConfiguration = new JobConfiguration();
	private final YhChannelConfig yhChannelConfig = new YhChannelConfig();
	/**
	 * Mnemonic to stream key, e.g. "Hook Load" to "hookLoad"; filled by source and handed to the
	 * moving-average processor.
	 */
	private final Map<String, String> inputChannels = new HashMap<>();

	/** The arithmetic-progression config for the rig, with the YH server on loopback, as MainOperator hands it on. */
	private static Map<String, Object> operatorConfig(String rigId, int port, String payloadType) {
		// Every value in the JSON is quoted, so numbers such as windowLength and yhPort arrive as
		// strings; the casts below rely on nested objects coming back as maps.
		Map<String, Object> config = new Gson().fromJson("{\"ArithmeticProgressionOperator\":{\"status\":\"Enable\","
				+ "\"operatorName\":\"AP1\",\"sourceType\":\"websocket\",\"windowLength\":\"10000\",\"slideBy\":\"10000\",\"fixedLag\":\"3000\","
				+ "\"yhconfig\":{\"rigId\":\"" + rigId + "\",\"assetId\":\"W_" + rigId + "\",\"yhHost\":\"127.0.0.1\",\"yhPort\":\"" + port
				+ "\",\"clientid\":\"c\",\"apikey\":\"k\",\"secureConnection\":\"false\",\"deviceName\":\"BLUECARDINAL\","
				+ "\"payloadType\":\"" + payloadType + "\",\"dataType\":\"PROCESSED\",\"dataFlowMode\":\"0\",\"keepDataHistory\":\"false\","
				+ "\"maxMessageSize\":\"1048576\",\"timeout\":\"60000\",\"reconnectInterval\":\"1000\",\"speedupfactor\":\"20\",\"loopingenable\":\"true\",\"fidelityhint\":\"10\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"Date Time\"},\"hookLoad\":{\"mnemonic\":\"Hook Load\",\"maxVal\":\"1000\"}},"
				+ "\"outputDataStreams\":{\"hookLoad_avg\":{\"status\":\"Enable\"},\"hookLoad_min\":{\"status\":\"Enable\"},"
				+ "\"hookLoad_max\":{\"status\":\"Enable\"}},\"inputErrorValues\":{},\"frictionTestConfig\":{},\"velocityConfig\":{}}}",
				HashMap.class);
		Map<String, Object> operatorConfig = (Map<String, Object>) config.get("ArithmeticProgressionOperator");
		// Both keys are added to the inner map that is returned, next to the parsed ones.
		operatorConfig.put("operatorNameGlobal", "ArithmeticProgressionOperator");
		operatorConfig.put("ConfigFilePath", "");
		return operatorConfig;
	}

	/**
	 * Starts a YH server for the rig (csv of 60 rows one second apart; row 5 holds text; with
	 * dateTime, a "Date Time" column holds each row's time as date-time text); the config for it.
	 */
	private Map<String, Object> start(String rigId, String payloadType, boolean dateTime) throws Exception {
		// Cassandra off; the source polls the active well after 100 ms instead of 30 s.
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false",
				"iot.application.bluecardinal.assetCounterInterval", "100"));
		jet = TestSupport.jet();
		this.rigId = rigId;
		// The "Date Time" header is added only when dateTime is set, matching the extra field each
		// row gets below.
		StringBuilder csv = new StringBuilder("time,Hook Load,Block Height" + (dateTime ? ",Date Time" : "") + "\n");
		for (int i = 0; i < 60; i++) {
			// Row i is stamped 1700000000000 + i * 1000 ms. Hook load is 100 + i % 10, so rows 0
			// and 10 give 100 and row 7 gives 107, except row 5, which holds "n/a". Block height
			// stays 20.
			csv.append(1700000000000L + i * 1000L).append(',').append(i == 5 ? "n/a" : String.valueOf(100 + i % 10)).append(",20")
					.append(dateTime ? "," + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(1700000000000L + i * 1000L)) : "").append('\n');
		}
		TestSupport.file(dir, rigId + ".csv", csv.toString());
		// The rig entry names the CSV just written, which is how the server finds this rig's rows.
		TestSupport.file(dir, "rigs.json", "{\"clientid\":\"c\",\"apikey\":\"k\",\"rigs\":[{\"rigId\":\"" + rigId + "\",\"rigID\":9,"
				+ "\"wellID\":\"W_" + rigId + "\",\"wellbore\":\"WB1\",\"device\":\"EDR\",\"csv\":\"" + rigId + ".csv\"}]}");
		int port = TestSupport.freePort();
		// published.csv is the file the first test reads to see what reached the server.
		server = new YhServer(port, dir.resolve("rigs.json"), dir.resolve("published.csv"));
		server.start();
		return operatorConfig(rigId, port, payloadType);
	}

	/**
	 * Job information and the registered live source (SocketFactory.initSource) as the constructor
	 * sets them; the Jet source reading it.
	 */
	private StreamSource<Payload> source(Map<String, Object> operatorConfig) {
		Map<String, Object> yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
		Map<String, Map<String, Object>> inputChannelsConfig = new HashMap<>();
		// For this config, "Date Time" maps to yhtime and "Hook Load" maps to hookLoad, both in
		// inputChannels and, with their full settings, in inputChannelsConfig.
		for (Map.Entry<String, Object> stream : ((Map<String, Object>) operatorConfig.get("inputDataStreams")).entrySet()) {
			Map<String, Object> config = (Map<String, Object>) stream.getValue();
			inputChannels.put((String) config.get("mnemonic"), stream.getKey());
			inputChannelsConfig.put((String) config.get("mnemonic"), config);
		}
		JobConfiguration jobConfiguration = this.jobConfiguration;
		jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
		// For rig R_O9 this gives "R_O9_W_R_O9_" followed by the operator's full class name and
		// "AP1". Each test reuses it as the Jet job name.
		jobConfiguration.getJobInfo().setJobName(rigId + "_W_" + rigId + "_" + ArithmeticProgressionOperator.class.getName() + "AP1");
		jobConfiguration.getJobInfo().setRigId(rigId);
		jobConfiguration.getJobInfo().setType("LIVE");
		jobConfiguration.setRootDir(dir.toString());
		IMapManger.setJobInfo(jobConfiguration.getJobInfo());
		// The source is registered under rigId + KEY_SUFFIX, the same key stop force-destroys.
		SocketFactory.initSource(yhconfig, inputChannelsConfig, new ArrayList<>(inputChannels.keySet()), jobConfiguration,
				yhChannelConfig, rigId + KEY_SUFFIX);
		SocketSubscribe subscribe = new SocketSubscribe(yhconfig, inputChannels, inputChannelsConfig, yhChannelConfig, jobConfiguration);
		// Each processor context gets its own reader, built from the one shared subscribe
		// instance.
		return BCSources._SocketStreamDataReaderPUpdated(subscribe, ctx -> subscribe.new SocketReader(jobConfiguration));
	}

	/**
	 * Polls every 500 ms for up to 60 s, then checks once more so a success right at the deadline
	 * still counts. It returns false instead of throwing, leaving the caller's assertion message
	 * to show the state. The 150 s test timeouts leave room for this.
	 */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
		}
		return condition.getAsBoolean();
	}

	/**
	 * A file that does not exist yet, or a failed read, gives "", so conditions on it simply stay
	 * false until the server writes.
	 */
	private static String read(Path file) {
		try {
			return Files.exists(file) ? Files.readString(file) : "";
		} catch (Exception e) {
			return "";
		}
	}

	@AfterEach
	void stop() throws Exception {
		if (job != null) {
			job.cancel();
		}
		// Both sockets are destroyed even in the tests that register only a source, using the same
		// key as initSource.
		SocketFactory.sourceSocket("source-forceDestroy", rigId + KEY_SUFFIX);
		SocketFactory.sinkSocket("sink-forceDestroy", rigId + KEY_SUFFIX);
		server.stop();
	}

	@Test
	@Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void liveWebsocketSourceThroughMovingAverageToYhSink() throws Exception {
		Map<String, Object> operatorConfig = start("R_O9", "csvsparse", false);
		// The constructor yields no job, so the test joins the chain itself below.
		assertNull(new ArithmeticProgressionOperator(jet, operatorConfig).getJob(), "licence refuses the operator");
		Map<String, Object> yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
		Map<String, Map<String, Object>> outputChannelsConfig = new HashMap<>(
				(Map<String, Map<String, Object>>) operatorConfig.get("outputDataStreams"));
		Pipeline pipeline = Pipeline.create();
		// Timestamps allow 3 s of lag. Each channel is then aggregated in 10 s tumbling windows:
		// min/max skips yhtime because its key function returns null, and -999.25 stands in when a
		// min or max is absent. A second 10 s window collects each channel's instances into a set
		// for the moving-average processor.
		StreamStage<Object> readDataStage = pipeline.readFrom(source(operatorConfig))
				.withTimestamps(Payload::getTimestamp, 3000)
				.groupingKey(Payload::getChannelId).window(WindowDefinition.tumbling(10000))
				.aggregate(AggregateOperations.allOf(
						AggregateOperationsBC.minMaxValue((Payload p) -> !p.getChannelId().equals("yhtime") ? p.getChannelId() : null,
								Payload::getTimestamp, Payload::getValue),
						AggregateOperations.averagingDouble(Payload::getValue), AggregateOperations.toList()))
				.map(r -> new AggregatedChannel(r.start(), r.getKey(), r.getValue().f1(),
						r.getValue().f0()[0] != null ? r.getValue().f0()[0] : -999.25,
						r.getValue().f0()[1] != null ? r.getValue().f0()[1] : -999.25, r.getValue().f2()))
				.window(WindowDefinition.tumbling(10000))
				.aggregate(AggregateOperations.groupingBy(AggregatedChannel::getChannel,
						AggregateOperations.mapping(AggregatedChannel::getInstance, AggregateOperations.toSet())))
				.customTransform("ArithmeticProgression", BCSources._StreamMovingAverageAugmentationP(jobConfiguration,
						operatorConfig, "AP1", inputChannels, outputChannelsConfig))
				.setLocalParallelism(1);
		// The sink reuses yhconfig, so its output goes to the same server the source reads from.
		readDataStage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(yhconfig,
				outputChannelsConfig, BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(),
				yhChannelConfig)))).setLocalParallelism(1);
		// Submission starts the stream; the assertions below only wait for its effects.
		job = jet.newJob(pipeline, new JobConfig().setName(jobConfiguration.getJobInfo().getJobName()));

		// The row with text is dropped, so windows keep closing and reach the YH sink.
		Path published = dir.resolve("published.csv");
		// Rows arrive about one second apart, so the first 10 s window should close and publish
		// well within await's 60 s.
		assertTrue(await(() -> read(published).contains("BLUECARDINAL,hookLoad_avg:=")), read(published));
		// CONFIG carried the yhconfig fidelityhint override
		assertTrue(read(published).contains("\"fidelityhint\":\"10.0Hz\""), read(published));
	}

	@Test
	@Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void liveJsonDataMessagesReachThePipeline() throws Exception {
		Pipeline pipeline = Pipeline.create();
		// The json payload type makes the server send DATA messages rather than text lines.
		pipeline.readFrom(source(start("R_O9J", "json", false))).withTimestamps(Payload::getTimestamp, 3000)
				.map(p -> p.getChannelId() + "=" + p.getValue()).writeTo(Sinks.list("R_O9J_payloads"));
		job = jet.newJob(pipeline, new JobConfig().setName(jobConfiguration.getJobInfo().getJobName()));

		// {"DATA":{"TIMESTAMP":..,"VALUES":[{"ID":101,"VALUE":"100"}]}} becomes a hookLoad payload
		List<Object> payloads = jet.getList("R_O9J_payloads");
		// Row 0's hook load of 100 arrives as the double 100.0 under its stream key.
		assertTrue(await(() -> payloads.contains("hookLoad=100.0")), String.valueOf(payloads));
	}

	@Test
	@Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void liveTextLinesWithDateTimeYhtimeReachThePipeline() throws Exception {
		Pipeline pipeline = Pipeline.create();
		// With dateTime set, the rows carry the "Date Time" column that is mapped to yhtime.
		pipeline.readFrom(source(start("R_O9D", "csvsparse", true))).withTimestamps(Payload::getTimestamp, 3000)
				.map(p -> p.getChannelId() + "=" + p.getValue() + "@" + p.getTimestamp()).writeTo(Sinks.list("R_O9D_payloads"));
		job = jet.newJob(pipeline, new JobConfig().setName(jobConfiguration.getJobInfo().getJobName()));

		// "101:=100,..,103:=2023-11-14T22:13:20.000,1700000000000": the date-time text gives the time
		List<Object> payloads = jet.getList("R_O9D_payloads");
		// 1700000000000 is row 0's time, so this payload shows the row's time taken from the
		// date-time text.
		assertTrue(await(() -> payloads.contains("hookLoad=100.0@1700000000000")), String.valueOf(payloads));
	}
}
