/*
 * Runs the FFT chain end to end: twenty CSV rows of a sine at 1 s steps pass through FFTOperator's
 * CSV reader and fftStage, then go both to the YH websocket sink, which talks to a YhServer on a
 * free port, and to a Jet list. The test polls until the list holds 16 items and the server's
 * published file shows the BC_FFT configuration. It then cancels the job, releases the sink socket
 * and stops the server before asserting, so the checks read only what was already captured.
 */
package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.garmenex.DBManager.CassandraBaseDAO;
import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;
import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamStage;

import stubs.yh.YhServer;

/**
 * The FFT job's chain (CSV source, 1 ms windows, FFTCollectOperationP, FFTOperationP) on a
 * sine sampled 16 times per batch, into the operator's YH sink (the replacement YH server, Cassandra
 * on as configured) and a list.
 */
class FFTOperatorTest {

	@SuppressWarnings("unchecked")
	@Test
	void sineOfTwoCyclesPerBatchGivesItsMagnitudeAtBinTwo() throws Exception {
		// No property overrides are given, so Cassandra starts as configured, and the sink then
		// needs the tables created on the next line.
		Path base = TestSupport.base(Map.of());
		// The sink's tables, as Main.startCassandra makes them at start.
		CassandraBaseDAO.createBaseTable();
		JetInstance jet = TestSupport.jet();
		// The free port is written both into the server and into yhconfig's yhPort, so the sink
		// connects to this server.
		int port = TestSupport.freePort();
		// The rig and credentials here (R_FFT, c, k) match the yhconfig below, so the server
		// accepts the sink's device.
		TestSupport.file(base, "rigs.json", "{\"clientid\":\"c\",\"apikey\":\"k\",\"rigs\":[{\"rigId\":\"R_FFT\",\"rigID\":7}]}");
		YhServer server = new YhServer(port, base.resolve("rigs.json"), base.resolve("published.csv"));
		server.start();
		// 100 + 10 sin(2 pi 2 n / 16): bin 0 holds 16 * 100, bins 2 and 14 hold 10 * 16 / 2. Rows
		// 16-19 only move the watermark past the first 16.
		StringBuilder csv = new StringBuilder("DateTime,Hook Load\n");
		// Worked rows: n = 2 gives 100 + 10 sin(pi/2) = 110, n = 4 gives 100 + 10 sin(pi) = 100,
		// and seconds 00 to 19 keep the rows 1 s apart.
		for (int n = 0; n < 20; n++) {
			csv.append(String.format("2024-01-01 00:00:%02d,%.9f%n", n, 100 + 10 * Math.sin(2 * Math.PI * 2 * n / 16)));
		}
		File file = TestSupport.file(base, "data/fft.csv", csv.toString());
		// The output stream hookLoad_FFT is the channel the sink publishes and also the key each
		// payload in the list carries.
		Map<String, Object> config = new Gson().fromJson("{\"status\":\"Enable\",\"operatorName\":\"FFT1\",\"sinkType\":\"websocket\","
				+ "\"fixedLag\":\"1000\",\"operatorNameGlobal\":\"FFTOperator\",\"ConfigFilePath\":\"\","
				+ "\"CSVDataSourceConfig\":{\"filePath\":\"" + file.getAbsolutePath() + "\",\"rigId\":\"R_FFT\"},"
				+ "\"yhconfig\":{\"rigId\":\"R_FFT\",\"deviceName\":\"BC_FFT\",\"yhHost\":\"127.0.0.1\",\"yhPort\":\"" + port + "\","
				+ "\"clientid\":\"c\",\"apikey\":\"k\",\"secureConnection\":\"false\",\"timeout\":\"60000\",\"maxMessageSize\":\"1048576\",\"reconnectInterval\":\"1000\","
				+ "\"datePattern\":\"yyyy-MM-dd HH:mm:ss\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"},\"hookLoad\":{\"mnemonic\":\"Hook Load\"}},"
				+ "\"outputDataStreams\":{\"hookLoad_FFT\":{\"status\":\"Enable\"}}}", Map.class);
		Map<String, Object> yhconfig = (Map<String, Object>) config.get("yhconfig");

		// The constructor checks the licence first and, refused on this machine, submits nothing.
		assertNull(new FFTOperator(jet, config).hazelcastJob);
		assertNull(jet.getJob("R_FFT_BC_FFT_DataQuality"));

		// Behind the check: the constructor's job info, source, chain and YH sink, and a list.
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setOperatorConfig(config);
		DataAnalyserOperator.csvJobInfo(jobConfiguration, (Map<String, Object>) config.get("CSVDataSourceConfig"));
		Map<String, String> inputChannels = DataAnalyserOperator.parseInputChannels(config);
		Pipeline pipeline = Pipeline.create();
		// The 1000 passed here matches the config's fixedLag.
		StreamStage<Object> fft = FFTOperator.fftStage(FFTOperator.readCSV(pipeline, file, yhconfig,
				(Map<String, Object>) config.get("CSVDataSourceConfig"), inputChannels,
				DataQualityOperator.parseInputDataStreams(config), jobConfiguration), 1000, jobConfiguration, config,
				base.toString(), "FFT1", inputChannels);
		DataAnalyserOperator.writeToYhSink(fft, "websocket", yhconfig, DataQualityOperator.parseOutputDataStreams(config),
				jobConfiguration, new YhChannelConfig());
		// The one fft stage feeds both the YH sink and the list, so the list shows what the sink
		// was given.
		fft.writeTo(Sinks.list("fft-out"));
		Job job = jet.newJob(pipeline, new JobConfig().setName("fft-test"));
		List<Object> out = jet.getList("fft-out");
		Path published = base.resolve("published.csv");
		// The loop ends early only when both hold, 16 outputs and the device config line, or else
		// after 90 s; the asserts below then report what was missing.
		for (long end = System.currentTimeMillis() + 90000; (out.size() < 16 || !read(published).contains("#config,BC_FFT,"))
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(200);
		}
		job.cancel();
		SocketFactory.sinkSocket("sink-forceDestroy", "csv_R_FFT_FFTOperator");
		server.stop();

		// The YH device BC_FFT is configured with the output channel (its Cassandra rows keyed by the rig).
		assertTrue(read(published).contains("\"mnemonic\":\"hookLoad_FFT\""), read(published));
		TreeMap<Long, Double> spectrum = new TreeMap<>();
		for (Object item : out) {
			// The list items are keyed by timestamp into a TreeMap, so the values come back in
			// timestamp order and are read as bins 0 to 15.
			DataPayload fftValue = ((TimestampedEntry<String, Map<String, DataPayload>>) item).getValue().get("hookLoad_FFT");
			spectrum.put(fftValue.getTs(), fftValue.getValue());
		}
		// Sixteen distinct timestamps are needed; two items with the same timestamp would
		// overwrite each other and shrink the map.
		assertEquals(16, spectrum.size());
		Double[] magnitudes = spectrum.values().toArray(new Double[0]);
		assertEquals(1600, magnitudes[0], 1e-3);
		assertEquals(80, magnitudes[2], 1e-3);
		assertEquals(80, magnitudes[14], 1e-3);
		// The sine has a whole number of cycles in the 16 samples, so every bin other than 0, 2
		// and 14 should be near zero.
		for (int i : new int[] { 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15 }) {
			assertTrue(magnitudes[i] < 1e-3, "bin " + i + " = " + magnitudes[i]);
		}
	}

	/**
	 * A missing file reads as "", so the wait loop can poll before the server has written
	 * anything.
	 */
	private static String read(Path file) throws Exception {
		return Files.exists(file) ? Files.readString(file) : "";
	}
}
