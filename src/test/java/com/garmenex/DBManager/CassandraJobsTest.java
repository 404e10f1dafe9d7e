/*
 * The tests share one static driver session, opened once after the base tables are made, and go
 * through it both to seed rows and to read yhtime values back. raw inserts rows with only a hook
 * load, and times returns a rig's times sorted so whole lists can be compared. Each test empties
 * its rigs with cleanAllData before or after use, so rows left by one test do not affect another.
 * The quoted rig names check that the cleanup code copes with a single quote.
 */
package com.garmenex.DBManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TableMetadata;
import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.common.BCRawData;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.operator.OperatorJobs;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.processor.oes.UnknownEventCorrectionP;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

/** The Cassandra side: the tables the server creates, raw rows of a CSV job, retention and the stale-rig wipe. */
class CassandraJobsTest {

	private static final long HOUR = 3_600_000L;
	/**
	 * Shared by the helpers and all tests; set once in the BeforeAll method.
	 */
	private static Session con;

	@BeforeAll
	static void tables() throws IOException {
		TestSupport.base(Map.of());
		// as Main.startCassandra at start, once per JVM (it appends the columns on each call)
		CassandraBaseDAO.createBaseTable();
		con = CassandraDBManager.getConnection();
	}

	/**
	 * One raw_data row per time, each with hook load 1 and no other measurement.
	 */
	private static void raw(String rig, long... times) {
		for (long t : times) {
			con.execute("INSERT INTO raw_data (rig_name, yhtime, hookload) VALUES (?, ?, ?)", rig, new Date(t), BigDecimal.ONE);
		}
	}

	/**
	 * Returns epoch milliseconds in ascending order, so assertions can compare whole lists.
	 */
	private static List<Long> times(String table, String rig) {
		return con.execute("SELECT yhtime FROM " + table + " WHERE rig_name = ? ALLOW FILTERING", rig).all().stream()
				.map(r -> r.getTimestamp("yhtime").getTime()).sorted().collect(Collectors.toList());
	}

	@Test
	void createBaseTableMakesTheSixTables() {
		KeyspaceMetadata keyspace = CassandraDBManager.getMetadata();
		for (String table : List.of("raw_data", "aggregated_data", "output_data", "general_data", "event_data", "prestate_data")) {
			assertNotNull(keyspace.getTable(table), table);
		}
		TableMetadata raw = keyspace.getTable("raw_data");
		for (String column : List.of("totalflowin", "rotaryrpm", "bitdepth", "holedepth", "blockheight", "hookload", "pumppressure", "rotarytorque")) {
			assertNotNull(raw.getColumn(column), column);
			assertNotNull(keyspace.getTable("aggregated_data").getColumn(column + "_avg"), column);
		}
		// prestate_data and event_data each have two partition key columns.
		assertEquals(2, keyspace.getTable("prestate_data").getPartitionKey().size());
		assertEquals(2, keyspace.getTable("event_data").getPartitionKey().size());
	}

	@Test
	void csvReaderOfAnOperatorWithoutRigWritesRawRowsUnderCsvRig(@TempDir Path dir) throws Exception {
		String rig = "csv_J_RAW";
		// Emptied first so rows left by an earlier run do not count toward the five.
		new CsDataCleanUpUtils().cleanAllData(rig);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			// Rows "100,50" to "104,50": hook loads 100 to 104 with bit position 50.
			rows.add((100 + i) + ",50");
		}
		File csv = OperatorJobs.csv(dir, "Hook Load,Bit Position", rows);
		// as the CSV operators build it: the job info carries no rig, CSVDataSourceConfig names it
		CSVBatchDataReaderP reader = new CSVBatchDataReaderP(new HashMap<>(Map.of("datePattern", "yyyy-MM-dd HH:mm:ss")),
				new HashMap<>(Map.of("filePath", csv.getPath(), "rigId", "J_RAW")),
				new HashMap<>(Map.of("DateTime", "yhtime", "Hook Load", "hookLoad", "Bit Position", "bitDepth")), new HashMap<>(), new JobConfiguration());
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(BCSources._CSVBatchDataReaderP(reader, ctx -> new CSVBatchDataReaderP.FileReader(reader))).withoutTimestamps()
				.writeTo(Sinks.noop());
		// Polls until five raw rows exist under "csv_J_RAW", with 30 as the limit.
		assertTrue(OperatorJobs.runUntil(pipeline, "csv-raw-rows-test", () -> times("raw_data", rig).size() == 5, 30), "no raw rows for " + rig);

		// All five rows lie between T0 and T0 + 5000 ms.
		List<BCRawData> read = new PayloadDAO().getTDRawData(rig, OperatorJobs.T0, OperatorJobs.T0 + 5000, true);
		assertEquals(List.of(100.0, 101.0, 102.0, 103.0, 104.0), read.stream().map(BCRawData::getHookload).collect(Collectors.toList()));
		assertEquals(50.0, read.get(4).getBitdepth());
		// The CSV has no torque column, yet the read returns 0.0 for it.
		assertEquals(0.0, read.get(4).getTorque());
		new CsDataCleanUpUtils().cleanAllData(rig);
	}

	@Test
	void deletesRowsOlderThanCutoffLessBufferAndKeepsRestartState() throws Exception {
		long now = System.currentTimeMillis();
		// 43 200 000 ms is 12 hours.
		long buffer = 43200_000L;
		// a quote in the rig name is doubled by the scheduler's queries
		String csvRig = "csv_J21_O'HARA", liveRig = "J21_LIVE", noTripRig = "J21_NO_TRIP";
		for (String rig : List.of(csvRig, liveRig, noTripRig)) {
			new CsDataCleanUpUtils().cleanAllData(rig);
		}
		for (String rig : List.of(csvRig, liveRig)) {
			con.execute("INSERT INTO event_data (rig_name, event_type, yhtime, value) VALUES (?, 'BC_TrippingEvent', ?, 1)", rig, new Date(now));
		}
		for (String rig : List.of(liveRig, noTripRig)) {
			con.execute("INSERT INTO general_data (rig_name, key, yhtime) VALUES (?, 'IsSentToYh', ?)", rig, new Date(now - 2 * HOUR));
		}
		// csv rig: cutoff is the last trip; live rig: the earlier of last trip and last sent point
		long csvCut = now - buffer, liveCut = now - 2 * HOUR - buffer;
		// One row a second before the cutoff and one a second after; only the later one should
		// remain.
		raw(csvRig, csvCut - 1000, csvCut + 1000);
		con.execute("INSERT INTO output_data (rig_name, yhtime, data_line) VALUES (?, ?, 'x')", csvRig, new Date(csvCut - 1000));
		raw(liveRig, liveCut - 1000, liveCut + 1000);
		// This rig has no trip event, so its row 100 hours old must be kept.
		raw(noTripRig, now - 100 * HOUR);
		JobConfiguration job = new JobConfiguration();
		job.getJobInfo().setRigId(csvRig);
		// the processor's state as Jet's close stores it (in ms, not 1970)
		new UnknownEventCorrectionP(job).close();

		new CsDataCleanUpScheduler().run();

		assertEquals(List.of(csvCut + 1000), times("raw_data", csvRig));
		assertEquals(List.of(), times("output_data", csvRig));
		// The trip event itself is kept although raw rows before the cutoff are removed.
		assertEquals(List.of(now), times("event_data", csvRig));
		// The processor state stored by close must still be there after the cleanup.
		assertNotNull(new PayloadDAO().getPreStateobject(csvRig, "UnknownEventCorrectionP", true));
		assertEquals(List.of(liveCut + 1000), times("raw_data", liveRig));
		assertEquals(List.of(now - 100 * HOUR), times("raw_data", noTripRig));
		for (String rig : List.of(csvRig, liveRig, noTripRig)) {
			new CsDataCleanUpUtils().cleanAllData(rig);
		}
	}

	@Test
	void wipesARigWhoseLastPointIsLaterOrBeyondTheGap() {
		long first = OperatorJobs.T0;
		String later = "csv_J22_LATER'S", far = "J22_FAR", near = "J22_NEAR";
		// This rig's last raw point lies two minutes after first, and its general_data row must go
		// as well.
		raw(later, first + 120_000);
		con.execute("INSERT INTO general_data (rig_name, key, yhtime) VALUES (?, 'IsSentToYh', ?)", later, new Date(first));
		raw(far, first - 120_000);
		// Thirty seconds before first is within the gap, so near keeps its row; two minutes before
		// is beyond it, so far is wiped.
		raw(near, first - 30_000);

		for (String rig : List.of(later, far, near)) {
			new CsDataCleanUpCaseWise(rig).verifyDataBaseOnFP(first);
		}

		assertEquals(List.of(), times("raw_data", later));
		assertEquals(List.of(), times("general_data", later));
		assertEquals(List.of(), times("raw_data", far));
		assertEquals(List.of(first - 30_000), times("raw_data", near));
		// Only near still has rows; the other two rigs were emptied by the wipe.
		new CsDataCleanUpUtils().cleanAllData(near);
	}
}
