/*
 * Deploys a WellOperational config in three ways and checks that each ends refused: at start-up
 * from config/ through initializeConfiguration, from deploy/ through AutoDeployWorker, and by POST
 * to /api/deploy-config on RESTServer. The three tests share one base folder, one Jet member and
 * one HTTP port set up once. _log is set through reflection because these entry points use it
 * without Main.call() having run. The POST test also shows that a job already running under the
 * name a config maps to is reported as existing and is not deployed again.
 */
package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.logger.log4j.Logger;
import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.test.TestSources;

/**
 * A WellOperational config deployed from config/, dropped into deploy/ and posted to
 * /api/deploy-config. The licence refuses on this machine, so each ends in its refusal.
 */
class DeployRefusalTest {

	private static Path base;
	private static JetInstance jet;
	private static int port;

	/**
	 * Only wellId varies, so each call maps to its own job name, R8J_<well>_OperationalEvent.
	 */
	private static String config(String wellId) {
		return "{\"WellOperationalOperator\":{\"status\":\"Enable\",\"operatorName\":\"OP1\",\"sourceType\":\"csv\","
				+ "\"windowLength\":\"9000\",\"slideBy\":\"1000\",\"fixedLag\":\"1000\","
				+ "\"CSVDataSourceConfig\":{\"filePath\":\"data/well1.csv\",\"rigId\":\"R8J\"},"
				+ "\"yhconfig\":{\"rigId\":\"R8J\",\"wellId\":\"" + wellId + "\",\"datePattern\":\"yyyy-MM-dd HH:mm:ss\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"},\"bitDepth\":{\"mnemonic\":\"Bit Position\"}},"
				+ "\"outputDataStreams\":{\"BC_WELL_OE\":{\"status\":\"Enable\",\"uom\":\"UNITLESS\",\"nullvalue\":\"-999.25\"}},"
				+ "\"inputErrorValues\":{},\"frictionTestConfig\":{},\"velocityConfig\":{}}}";
	}

	@BeforeAll
	static void setUp() throws Exception {
		port = TestSupport.freePort();
		// The HTTP port is written into the config so that RESTServer listens where post sends.
		base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false",
				"iot.application.bluecardinal.http.server.port", String.valueOf(port)));
		jet = TestSupport.jet();
		// Main.call() sets its logger before it deploys anything.
		Field log = Main.class.getDeclaredField("_log");
		log.setAccessible(true);
		log.set(null, Logger.getLogger(Main.class));
	}

	@Test
	void configFolderFileIsRefusedIntoInvalidConfig() throws Exception {
		TestSupport.file(base, "config/startup.config", config("W8J"));
		// CONFIGFILES names the files in config/ that initializeConfiguration deploys.
		Main.CONFIGFILES = "startup.config";
		new Main().initializeConfiguration();

		assertFalse(Files.exists(base.resolve("config/startup.config")));
		assertTrue(Files.exists(base.resolve("invalidConfig/startup.config")));
	}

	@Test
	void droppedFileIsRefusedIntoInvalidConfig() throws Exception {
		TestSupport.file(base, "deploy/dropped.config", config("W8J"));
		// A .json config, as the config folder hands on, is taken up too.
		TestSupport.file(base, "deploy/dropped.json", config("W8J"));
		Main main = new Main();
		// run is called directly, making one pass over the folder on this thread.
		main.new AutoDeployWorker(base.resolve("deploy").toString()).run();

		assertFalse(Files.exists(base.resolve("deploy/dropped.config")));
		assertTrue(Files.exists(base.resolve("invalidConfig/dropped.config")));
		assertTrue(Files.exists(base.resolve("invalidConfig/dropped.json")));
		// A refused file is not kept in the list of deployed configs.
		assertFalse(Main.CONFIG_FILE_LIST.contains("dropped.config"));
	}

	@SuppressWarnings("unchecked")
	@Test
	void postedConfigIsRefusedUnlessItsJobRuns() throws Exception {
		// startServer builds the static RESTServer.server; its run blocks, so it goes on a daemon
		// thread that does not hold the JVM open after the tests.
		new RESTServer(jet).startServer();
		Thread server = new Thread(RESTServer.server::run);
		server.setDaemon(true);
		server.start();

		Map<String, Object> refused = post(config("W8K"));
		assertEquals("ERROR", refused.get("operation"));
		assertEquals("Unable to initalize job", refused.get("displayMsgs"));
		// String.valueOf guards against jobs that have no name.
		assertTrue(jet.getJobs().stream().noneMatch(job -> String.valueOf(job.getName()).startsWith("R8J_W8K")));

		// A job already running under the name WellOperational gives it (from yhconfig.wellId)
		// with the same config is reported, not deployed again.
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(TestSources.itemStream(1)).withoutTimestamps().writeTo(Sinks.noop());
		// This is the name that posting config("W8J") maps to, so that post finds this job.
		Job running = jet.newJob(pipeline, new JobConfig().setName("R8J_W8J_OperationalEvent"));
		JobInformation info = new JobInformation();
		info.setJobName("R8J_W8J_OperationalEvent");
		// The job info holds the same operator block the post sends, so the two configs compare
		// equal.
		info.setOperatorConfig(new HashMap<>((Map<String, Object>) new Gson().fromJson(config("W8J"), Map.class).get("WellOperationalOperator")));
		IMapManger.setJobInfo(info);

		Map<String, Object> existing = post(config("W8J"));
		assertEquals("success", existing.get("operation"));
		assertEquals("Job allready exists", existing.get("displayMsgs"));
		// Cancelled so that the running job does not stay in the shared Jet member.
		running.cancel();

		// A running job of that name without job info, as CSV jobs run, is reported too
		Job csvJob = jet.newJob(pipeline, new JobConfig().setName("R8J_W8L_OperationalEvent"));
		// With no job info for W8L, the running job's name alone is enough for the post to be
		// reported.
		assertEquals("Job allready exists", post(config("W8L")).get("displayMsgs"));
		csvJob.cancel();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String body) throws Exception {
		HttpClient client = HttpClient.newHttpClient();
		// The fileName header gives the name the posted config is deployed under.
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/api/deploy-config"))
				.header("fileName", "posted.config").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		// The server thread may not be listening yet, so a refused connection is retried every 100
		// ms, 51 attempts in all, about 5 s, before it is rethrown.
		for (int i = 0; ; i++) {
			try {
				return new Gson().fromJson(client.send(request, HttpResponse.BodyHandlers.ofString()).body(), Map.class);
			} catch (java.net.ConnectException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
