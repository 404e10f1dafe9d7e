package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.DBManager.CassandraBaseDAO;
import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSinks;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;
import com.hazelcast.jet.core.ProcessorMetaSupplier;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamStage;

import stubs.yh.YhServer;

/**
 * The CSV source, the time-accumulate window and AggregateP, joined as the constructor joins
 * them, into a list and, as for sinkType websocket, the YH sink (the replacement YH server,
 * Cassandra on as configured).
 */
class TimeAccumulateOperatorTest {

	@Test
	void accumulatesTimesOfTheCsv(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of());
		// The sink's tables, as Main.startCassandra makes them at start.
		CassandraBaseDAO.createBaseTable();
		int port = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, port, "R_TA", "W_TA");
		// 1 s rows: bit off bottom for 4 s then on bottom; pump 1 on for 5 s, one null value, then
		// off; torque over the default threshold (100) for 3 s; pressure over its own (2000) for 6 s.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 16; i++) {
			rows.add("100," + (i < 4 ? 90 : 100) + "," + (i < 5 ? "80" : i == 5 ? "-999.25" : "0") + ","
					+ (i < 3 ? 150 : 50) + "," + (i < 6 ? 2500 : 100));
		}
		File csv = OperatorJobs.csv(dir, "Hole Depth,Bit Position,Strks - Pump 1,Top Drive Torque,Standpipe Pressure 1", rows);
		Map<String, Map<String, Object>> dataStreams = new HashMap<>();
		dataStreams.put("yhtime", Map.of("mnemonic", "DateTime"));
		dataStreams.put("holeDepth", Map.of("mnemonic", "Hole Depth"));
		dataStreams.put("bitDepth", Map.of("mnemonic", "Bit Position"));
		dataStreams.put("pumpSpm1", Map.of("mnemonic", "Strks - Pump 1", "nullValues", "-999.25"));
		dataStreams.put("rotaryTorque", Map.of("mnemonic", "Top Drive Torque"));
		dataStreams.put("pumpPressure", Map.of("mnemonic", "Standpipe Pressure 1", "threasholdValue", "2000"));
		Map<String, String> inputChannels = TimeAccumulateOperator.parseInputChannels(Map.of("dataStreams", dataStreams));
		Map<String, String> streams = new HashMap<>();
		inputChannels.values().forEach(key -> streams.put(key, key));
		List<String> outputs = List.of("BC_Bit_Depth_Decrease_Accm_Time", "BC_Bit_Depth_Increase_Accm_Time", "BC_Pump1_On_Accm_Time",
				"BC_Pump1_Status", "BC_Rotary_Torque_Accm", "BC_Pump_Pressure_Accm", "BC_Timestamp", "BC_Well_Drilling_Eff");

		Map<String, Map<String, Object>> outputStreams = new HashMap<>();
		outputs.forEach(name -> outputStreams.put(name, Map.of("status", "Enable")));
		// The job information the constructor gives for a CSV with CSVDataSourceConfig.rigId "R_TA".
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setOperatorConfig(Map.of("operatorNameGlobal", "TimeAccumulateOperator"));
		DataAnalyserOperator.csvJobInfo(jobConfiguration, Map.of("rigId", "R_TA"));

		Pipeline pipeline = Pipeline.create();
		StreamStage<Object> stage = TimeAccumulateOperator.timeAccumulateStage(OperatorJobs.csvSource(pipeline, csv, inputChannels,
				jobConfiguration), 1000, 2000, BCSources._TimeAccumulateP(OperatorJobs.T0 - 9000, 1.0, streams, outputs, dataStreams));
		stage.writeTo(Sinks.list("time-accumulate-test"));
		stage.writeTo(Sinks.fromProcessor("sinks", ProcessorMetaSupplier.of(BCSinks._YhWSocketSinkP(YhJobsSupport.sinkConfig(port, "BC_TA"),
				outputStreams, BCSources.getTimeStampEntryParseF(), jobConfiguration, new ArrayList<>(), new YhChannelConfig()))));
		List<Object> out = TestSupport.jet().getList("time-accumulate-test");
		// the window [10 s, 12 s) closes once the 13 s row is read, long before the sink is configured
		assertTrue(OperatorJobs.runUntil(pipeline, "time-accumulate-test", () -> out.stream()
				.anyMatch(e -> ((TimestampedEntry<?, ?>) e).getTimestamp() == OperatorJobs.T0 + 11000) && published(dir) != null, 90),
				"no window up to 11 s published to YH");
		SocketFactory.sinkSocket("sink-forceDestroy", "csv_R_TA_TimeAccumulateOperator");
		server.stop();

		Map<String, String> totals = new HashMap<>();
		out.stream().map(e -> (TimestampedEntry<String, Map<String, DataPayload>>) e).filter(e -> e.getTimestamp() == OperatorJobs.T0 + 11000)
				.findFirst().get().getValue().forEach((name, payload) -> totals.put(name, payload.getVal()));
		// 1 s per sample after the first: bit below hole at 1-3 s, not below at 4-11 s; pump 1 on at
		// 1-4 s (5 s is its null value); torque over 100 at 1-2 s; pressure over 2000 at 1-5 s.
		assertEquals(Map.of("BC_Bit_Depth_Decrease_Accm_Time", "3000", "BC_Bit_Depth_Increase_Accm_Time", "8000",
				"BC_Pump1_On_Accm_Time", "4000", "BC_Pump1_Status", "0", "BC_Rotary_Torque_Accm", "2000",
				"BC_Pump_Pressure_Accm", "5000", "BC_Timestamp", String.valueOf(OperatorJobs.T0 + 11000),
				// 100 * (20 s since spud - 3 s decreasing) / 20 s
				"BC_Well_Drilling_Eff", "85.0"), totals);
		// YH got them all on the window's line, under the channels' mnemonics
		totals.forEach((name, value) -> assertTrue(published(dir).contains("," + name + ":=" + value + ","), published(dir)));
	}

	/** The line the replacement YH server got from device BC_TA for the window up to 11 s, or null. */
	private static String published(Path dir) {
		try {
			return Files.readAllLines(dir.resolve("out.csv")).stream()
					.filter(line -> line.startsWith("BC_TA,") && line.endsWith("," + (OperatorJobs.T0 + 11000))).findFirst().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}
}
