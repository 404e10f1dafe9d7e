/*
 * Starts one Jet member, the metric store updater and the REST server for the whole class, then
 * each test calls one route over HTTP/1.1 and checks the JSON it answers. Route parameters travel
 * as request headers passed in name/value pairs, except deleteJob, which takes a JSON body. The
 * static port, Jet instance and log file path are shared by all tests, and each test uses job
 * names of its own so their jobs do not collide on the shared member. waitFor bounds every wait
 * for a job status or a metric change.
 */
package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SourceWebSocket;
import com.garmenex.logger.log4j.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.hazelcast.jet.pipeline.test.TestSources;

import stubs.yh.YhServer;

/**
 * The REST routes started as Main starts them after the licence check, on the real Jet
 * member, real jobs, the Logger's file and the metric collector.
 */
class RESTServerTest {

	/**
	 * Shared by every test; the protocol is pinned to HTTP/1.1.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	private static int port;
	private static JetInstance jet;
	private static Path logFile;

	@BeforeAll
	static void start() throws Exception {
		// The free port goes into the config, so the server listens where call() sends requests.
		port = TestSupport.freePort();
		TestSupport.base(Map.of("iot.application.bluecardinal.http.server.port", String.valueOf(port),
				"iot.application.bluecardinal.assetCounterInterval", "100"));
		Logger.init(false);
		// The Logger fixes its folder from Main.BASEPATH when first loaded; an earlier test of this
		// JVM may have loaded it, so the log routes are pointed at the base it writes under.
		// A test that set the level of "app-logger" before init leaves it without the file: rebuilt
		// on the rolling file as the log-level route does.
		for (int i = 0; i < 2 && logFile == null; i++) {
			// The second pass runs only when the first found no RollingFileAppender on
			// "app-logger"; resetting the level rebuilds the logger on the rolling file.
			if (i > 0) {
				Logger.setLogLevel("app-logger", Level.INFO);
			}
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			for (Object appender : ctx.getConfiguration().getLoggerConfig("app-logger").getAppenders().values()) {
				if (appender instanceof RollingFileAppender) {
					// Kept absolute and normalized, because the download test passes this exact
					// path and compares the file's content.
					logFile = Paths.get(((RollingFileAppender) appender).getFileName()).toAbsolutePath().normalize();
				}
			}
		}
		// The base is two levels above the log file, e.g. /tmp/b/logs/bluecardinal.log gives
		// /tmp/b; if no file was found, logFile is null and setup fails here.
		Main.BASEPATH = logFile.getParent().getParent().toString();

		jet = TestSupport.jet();
		new Main().startMetricStoreUpdater();
		new RESTServer(jet).startServer();
		// Run on a daemon thread so the server does not keep the JVM alive after the tests.
		Thread server = new Thread(RESTServer.server::run);
		server.setDaemon(true);
		server.start();
		// Exceptions such as a refused connection while the server starts count as not ready yet.
		waitFor(() -> {
			try {
				return "Bluecardinal".equals(call("GET", "/", null));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * headers alternate name and value, so their count must be even; a null body is sent as no
	 * body.
	 */
	private static String call(String method, String path, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
		// With no headers the call is skipped, leaving the builder without any.
		if (headers.length > 0) {
			request.headers(headers);
		}
		return CLIENT.send(request.build(), BodyHandlers.ofString()).body();
	}

	private static JsonObject json(String method, String path, String body, String... headers) throws Exception {
		return JsonParser.parseString(call(method, path, body, headers)).getAsJsonObject();
	}

	/**
	 * Up to 100 × 100 ms, about 10 s, then one more check inside assertTrue so a timeout fails the
	 * test.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** A running stream job of 10 items a second. */
	private static Job streamJob(String name) throws InterruptedException {
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(TestSources.itemStream(10)).withoutTimestamps().writeTo(Sinks.noop());
		Job job = jet.newJob(pipeline, new JobConfig().setName(name));
		waitFor(() -> job.getStatus() == JobStatus.RUNNING);
		return job;
	}

	/** A finished batch job of three items, from vertex "stream-source" into vertex "sinks". */
	private static Pipeline batchPipeline() {
		Pipeline pipeline = Pipeline.create();
		// The state int[1] counts emitted items: values 0, 1 and 2 are added, and at s[0] == 3 the
		// buffer is closed, which ends the batch job after three items.
		pipeline.readFrom(SourceBuilder.batch("stream-source", c -> new int[1]).<Integer>fillBufferFn((s, buf) -> {
			if (s[0] < 3) {
				buf.add(s[0]++);
			} else {
				buf.close();
			}
		}).build()).writeTo(Sinks.noop()).setName("sinks");
		return pipeline;
	}

	@Test
	void listJobs() throws Exception {
		// Metrics are stored after completion so recordIn and recordOut can still be read once
		// join() returns.
		Job job = jet.newJob(batchPipeline(), new JobConfig().setName("rest-list").setStoreMetricsAfterJobCompletion(true));
		job.join();

		JsonObject answer = json("GET", "/api/jobs", null);
		assertEquals("success", answer.get("operation").getAsString());
		JsonObject listed = null;
		// Keeps the last entry with this name; if none matches, listed stays null and the next
		// line fails.
		for (JsonElement listedJob : answer.getAsJsonArray("data")) {
			if ("rest-list".equals(listedJob.getAsJsonObject().get("name").getAsString())) {
				listed = listedJob.getAsJsonObject();
			}
		}
		assertEquals(job.getId(), listed.get("JobID").getAsLong());
		assertEquals("COMPLETED", listed.get("status").getAsString());
		// Three in and three out, from the three items of batchPipeline.
		assertEquals(3, listed.get("recordIn").getAsLong());
		assertEquals(3, listed.get("recordOut").getAsLong());
	}

	/** A live job reading its rig's YH source: suspend, resume and cancel leave no subscription behind. */
	@Test
	void updateJobs(@TempDir Path dir) throws Exception {
		int yhPort = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, yhPort, "R_J10", "W1");
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(YhJobsSupport.liveSource(YhJobsSupport.config("R_J10", "W1", yhPort), "rest-update")).withoutTimestamps()
				.writeTo(Sinks.noop());
		Job job = jet.newJob(pipeline, new JobConfig().setName("rest-update"));
		// Gives the route the rig and operator for this job id, from which the subscription key
		// rig_operator is formed.
		WellValidatorScheduler.jobIpMap.put(job.getId(), new HashMap<>(Map.of("rig", "R_J10", "operator", YhJobsSupport.OPERATOR)));
		String source = "R_J10_" + YhJobsSupport.OPERATOR;
		// Live map of subscriber counts per source key, read directly while the routes change it.
		Map<String, Integer> subscribers = SourceWebSocket.get().sourceCount;
		waitFor(() -> subscribers.getOrDefault(source, 0) == 1);
		String[] suspend = { "job_id", "rest-update", "job_action", "suspend" };
		assertEquals("success", json("POST", "/api/updateJobs", null, suspend).get("operation").getAsString());
		waitFor(() -> job.getStatus() == JobStatus.SUSPENDED);
		// Suspending leaves the source entry in place with zero subscribers; cancelling removes it
		// entirely, as checked below.
		assertEquals(0, subscribers.get(source));
		json("POST", "/api/updateJobs", null, "job_id", "rest-update", "job_action", "resume");
		waitFor(() -> job.getStatus() == JobStatus.RUNNING && subscribers.get(source) == 1);
		json("POST", "/api/updateJobs", null, "job_id", "rest-update", "job_action", "cancel");
		waitFor(() -> job.getStatus().isTerminal());
		assertFalse(SocketFactory.checkJobExist(source));
		WellValidatorScheduler.jobIpMap.remove(job.getId());
		server.stop();

		// An unknown name answers under the key "MESSAGE", while deleteJob uses "message".
		JsonObject unknown = json("POST", "/api/updateJobs", null, "job_id", "rest-no-such-job", "job_action", "cancel");
		assertEquals("no job found", unknown.get("MESSAGE").getAsString());
	}

	@Test
	void updateConnection() throws Exception {
		// The job name starts with the rig id that the route receives as job_id, together with the
		// operator; the route is expected to end that job.
		Job job = streamJob("RESTRIG11_W1_OperationalEvent");
		JsonObject answer = json("POST", "/api/updateConnection", null, "job_id", "RESTRIG11", "operator",
				"WellOperationalOperator");
		assertEquals("success", answer.get("operation").getAsString());
		waitFor(() -> job.getStatus().isTerminal());
	}

	@Test
	void deleteJob() throws Exception {
		Job job = streamJob("rest-delete");
		assertEquals("success", json("POST", "/api/deleteJob/", "{\"jobName\":\"rest-delete\"}").get("operation").getAsString());
		waitFor(() -> job.getStatus().isTerminal());

		JsonObject unknown = json("POST", "/api/deleteJob/", "{\"jobName\":\"rest-no-such-job\"}");
		assertEquals("no job found", unknown.get("message").getAsString());
	}

	@Test
	void jobDag() throws Exception {
		Pipeline pipeline = batchPipeline();
		Job job = jet.newJob(pipeline, new JobConfig().setName("rest-dag"));
		// As WellOperationalOperator records the pipeline it submits.
		WellValidatorScheduler.jobDAG.put(job.getName(), pipeline.toString());

		JsonObject answer = json("GET", "/api/getJobDAG", null, "jobId", "rest-dag");
		assertEquals(pipeline.toString(), answer.get("dag").getAsString());
	}

	@Test
	void jobResult() throws Exception {
		Pipeline pipeline = Pipeline.create();
		// TestSources.items(1) yields the single item 1, and the map throws on it, so the job
		// fails with a message containing "item 1".
		pipeline.readFrom(TestSources.items(1)).map(i -> {
			throw new IllegalStateException("rest-result broken item " + i);
		}).writeTo(Sinks.noop());
		Job job = jet.newJob(pipeline, new JobConfig().setName("rest-result"));
		waitFor(() -> job.getStatus() == JobStatus.FAILED);

		// jobResult takes the numeric Jet id as a string, not the job name.
		JsonObject answer = json("GET", "/api/jobResult", null, "jobId", String.valueOf(job.getId()));
		assertTrue(answer.get("reason").getAsString().contains("rest-result broken item 1"), answer.toString());
	}

	@Test
	void health() throws Exception {
		assertEquals("Bluecardinal", call("GET", "/", null));
		JsonObject status = json("GET", "/api/connection-status", null);
		assertTrue(status.get("connectionStatus").getAsBoolean());
		assertEquals("1.1.0-b1", status.get("version").getAsString());
	}

	@Test
	void clusterSummary() throws Exception {
		Job job = streamJob("rest-summary");
		JsonObject answer = json("GET", "/api/clusters/", null);
		// Cancelled before asserting, so a failed assertion does not leave the stream job running.
		job.cancel();

		assertEquals("success", answer.get("operation").getAsString(), answer.toString());
		JsonObject data = answer.getAsJsonObject("data");
		// Node and task counts are compared with the live member and its cooperative thread count,
		// not with fixed numbers.
		assertEquals(jet.getCluster().getMembers().size(), data.get("nodeCount").getAsInt());
		assertTrue(data.get("jobCount").getAsLong() >= 1);
		assertEquals(jet.getConfig().getInstanceConfig().getCooperativeThreadCount(), data.get("taskCount").getAsInt());
		assertEquals("ACTIVE", data.get("clusterState").getAsString());
		assertNotNull(data.get("totalIn"));
	}

	@Test
	void logs() throws Exception {
		Logger log = Logger.getLogger(RESTServerTest.class);
		log.info("rest-logs first");
		log.info("rest-logs second");

		// noOfLines 2 returns the two newest lines, newest first, so "second" comes before
		// "first".
		String[] lines = json("POST", "/api/read-logs", null, "noOfLines", "2").get("logs").getAsString().split("\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].endsWith("rest-logs second") && lines[1].endsWith("rest-logs first"));

		JsonArray logs = json("POST", "/api/ListLogs", null).getAsJsonArray("logs");
		assertTrue(logs.toString().contains("\"name\":\"bluecardinal.log\""), logs.toString());
		// A LogFolderPath of "/" is answered with an error operation.
		assertEquals("error", json("POST", "/api/ListLogs", null, "LogFolderPath", "/").get("operation").getAsString());

		// The download body must equal the whole log file as read from disk.
		assertEquals(Files.readString(logFile), call("POST", "/api/downloadFile", null, "filePath", logFile.toString()));
	}

	@Test
	void logLevel() throws Exception {
		assertEquals("success", json("POST", "/api/updateLogLevel", null, "logLevel", "WARN").get("operation").getAsString());
		assertEquals("WARN", json("GET", "/api/updateLogLevel", null).get("logLevel").getAsString());
		assertEquals("Logger level missing",
				json("POST", "/api/updateLogLevel", null, "logLevel", "").get("displayMsgs").getAsString());
		// INFO is restored, so later info messages, such as those the logs test reads back, are
		// still written.
		json("POST", "/api/updateLogLevel", null, "logLevel", "INFO");
		assertEquals("INFO", json("GET", "/api/updateLogLevel", null).get("logLevel").getAsString());
	}

	@Test
	void metricCollector() throws Exception {
		// Series length is taken before polling; both the CPU and heap series must grow before the
		// wait ends.
		int before = json("GET", "/api/clusters/", null).getAsJsonObject("data").getAsJsonObject("cpuUsageSeries")
				.getAsJsonArray("series").size();
		waitFor(() -> {
			try {
				JsonObject data = json("GET", "/api/clusters/", null).getAsJsonObject("data");
				return data.getAsJsonObject("cpuUsageSeries").getAsJsonArray("series").size() > before
						&& data.getAsJsonObject("heapUsageSeries").getAsJsonArray("series").size() > before;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
