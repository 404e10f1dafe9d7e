package com.garmenex;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.Payload;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.YhChannelConfig;
import com.google.gson.Gson;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamSource;
import com.hazelcast.jet.pipeline.test.TestSources;

import stubs.yh.YhServer;

/**
 * Set-up of the back-processing, backfill and well-validator tests: the replacement YH
 * server with one rig, the WellOperationalOperator block as MainOperator.initExtended hands it on,
 * its live YH source, and the lines the program logs.
 */
@SuppressWarnings("unchecked")
public final class YhJobsSupport {

	/** Time of the first csv row; the rows are one second apart. */
	public static final long T0 = 1700000000000L;
	public static final String OPERATOR = "WellOperationalOperator";

	private YhJobsSupport() {
	}

	/** A YH server on the port whose rig's active well is wellId (wellbore WB1), device EDR holding 60 rows of Hook Load. */
	public static YhServer yh(Path dir, int port, String rigId, String wellId) throws Exception {
		StringBuilder csv = new StringBuilder("time,Hook Load\n");
		for (int i = 0; i < 60; i++) {
			csv.append(T0 + i * 1000L).append(',').append(100 + i).append('\n');
		}
		TestSupport.file(dir, rigId + ".csv", csv.toString());
		TestSupport.file(dir, wellId + ".json", "{\"clientid\":\"c\",\"apikey\":\"k\",\"rigs\":[{\"rigId\":\"" + rigId
				+ "\",\"rigID\":5,\"wellID\":\"" + wellId + "\",\"wellbore\":\"WB1\",\"device\":\"EDR\",\"csv\":\"" + rigId + ".csv\"}]}");
		YhServer server = new YhServer(port, dir.resolve(wellId + ".json"), dir.resolve("out.csv"));
		server.start();
		return server;
	}

	/** The yhconfig of a YH sink publishing to the YH server on the port as device deviceName. */
	public static Map<String, Object> sinkConfig(int port, String deviceName) {
		return new HashMap<>(Map.of("deviceName", deviceName, "yhHost", "127.0.0.1", "yhPort", String.valueOf(port), "clientid", "c",
				"apikey", "k", "secureConnection", "false", "timeout", "60000", "maxMessageSize", "1048576", "reconnectInterval", "1000",
				"datePattern", "yyyy-MM-dd HH:mm:ss"));
	}

	/** The live WellOperationalOperator block of a config file, with the entries initExtended adds. */
	public static Map<String, Object> config(String rigId, String wellId, int port) {
		Map<String, Object> file = new Gson().fromJson("{\"" + OPERATOR + "\":{\"status\":\"Enable\",\"operatorName\":\"OP1\","
				+ "\"sourceType\":\"websocket\",\"yhconfig\":{\"rigId\":\"" + rigId + "\",\"wellId\":\"" + wellId + "\",\"subAssetId\":\"WB1\","
				+ "\"yhHost\":\"127.0.0.1\",\"yhPort\":\"" + port + "\",\"clientid\":\"c\",\"apikey\":\"k\",\"secureConnection\":\"false\","
				+ "\"deviceName\":\"EDR\",\"payloadType\":\"csvsparse\",\"subscriptionType\":\"0\",\"BackprocessingJobEnable\":\"true\","
				+ "\"timeout\":\"60000\"},\"inputDataStreams\":{\"hookLoad\":{\"mnemonic\":\"Hook Load\"}}}}", HashMap.class);
		Map<String, Object> block = (Map<String, Object>) file.get(OPERATOR);
		// ConfigFile is the file map, which holds this block again
		block.put("ConfigFile", file);
		block.put("ConfigFileName", rigId + ".config");
		block.put("ConfigFilePath", "");
		block.put("fileName", rigId + ".config");
		block.put("operatorNameGlobal", OPERATOR);
		return block;
	}

	/**
	 * The live source as WellOperationalOperator's websocket branch registers it: job information in
	 * the IMap, the YH subscription under <rig>_WellOperationalOperator; the Jet source reading it.
	 */
	public static StreamSource<Payload> liveSource(Map<String, Object> config, String jobName) {
		TestSupport.jet();
		Map<String, Object> yhconfig = (Map<String, Object>) config.get("yhconfig");
		JobConfiguration live = new JobConfiguration();
		live.getJobInfo().setStatus(JobStatus.STARTING);
		live.getJobInfo().setOperatorConfig(config);
		live.getJobInfo().setJobName(jobName);
		live.getJobInfo().setType("LIVE");
		live.getJobInfo().setRigId((String) yhconfig.get("rigId"));
		IMapManger.setJobInfo(live.getJobInfo());
		Map<String, Map<String, Object>> streams = new HashMap<>();
		streams.put("Hook Load", (Map<String, Object>) ((Map<String, Object>) config.get("inputDataStreams")).get("hookLoad"));
		YhChannelConfig yhChannelConfig = new YhChannelConfig();
		SocketFactory.initSource(yhconfig, streams, new ArrayList<>(streams.keySet()), live, yhChannelConfig,
				yhconfig.get("rigId") + "_" + OPERATOR);
		SocketSubscribe subscribe = new SocketSubscribe(yhconfig, Map.of("Hook Load", "hookLoad"), streams, yhChannelConfig, live);
		return BCSources._SocketStreamDataReaderPUpdated(subscribe, ctx -> subscribe.new SocketReader(live));
	}

	/** A running Jet job of that name, reading a never-ending item stream: what the timers see of an operator's job. */
	public static Job runningJob(String name) throws InterruptedException {
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(TestSources.itemStream(1)).withoutTimestamps().writeTo(Sinks.noop());
		Job job = TestSupport.jet().newJob(pipeline, new JobConfig().setName(name));
		long deadline = System.currentTimeMillis() + 30000;
		while (job.getStatus() != JobStatus.RUNNING && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		return job;
	}

	public static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** The messages the program logs through its "app-logger" while open. */
	public static final class LogCapture implements AutoCloseable {
		private final StringWriter out = new StringWriter();
		private final LoggerContext context = (LoggerContext) LogManager.getContext(false);
		private final WriterAppender appender = WriterAppender.newBuilder().setName("capture").setTarget(out)
				.setLayout(PatternLayout.newBuilder().withPattern("%m%n").build()).build();
		private final boolean added;

		public LogCapture() {
			Configuration config = context.getConfiguration();
			LoggerConfig logger = config.getLoggerConfig("app-logger");
			added = !logger.getName().equals("app-logger");
			if (added) {
				logger = new LoggerConfig("app-logger", Level.INFO, false);
				config.addLogger("app-logger", logger);
			} else if (!logger.getLevel().isLessSpecificThan(Level.INFO)) {
				logger.setLevel(Level.INFO);
			}
			appender.start();
			logger.addAppender(appender, Level.INFO, null);
			context.updateLoggers();
		}

		public String text() {
			return out.toString();
		}

		@Override
		public void close() {
			Configuration config = context.getConfiguration();
			config.getLoggerConfig("app-logger").removeAppender("capture");
			if (added) {
				config.removeLogger("app-logger");
			}
			context.updateLoggers();
			appender.stop();
		}
	}
}
