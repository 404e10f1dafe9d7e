/*
 * Writes two PENDING rows into a local Postgres bluecardinal_gaplist table, one for R_J8's active
 * well W_J8 and one for W_OLD, then runs BackfillProcess once. The log and the table then show
 * that only the W_J8 row reaches initExtended, which refuses it, and that neither row is changed.
 * The YH server stub is what reports W_J8 as the rig's active well. Both rows are deleted before
 * insertion and again in finally, so a rerun after a failure starts from the same table.
 */
package com.garmenex.main;

import static com.garmenex.YhJobsSupport.OPERATOR;
import static com.garmenex.YhJobsSupport.T0;
import static com.garmenex.YhJobsSupport.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.YhJobsSupport.LogCapture;
import com.garmenex.pr.common.CommonUtils;

import stubs.yh.YhServer;

/** Backfill from the Postgres gap list, against the replacement YH server, up to initExtended's licence check. */
class BackfillProcessTest {

	@TempDir
	Path dir;

	/** A PENDING gap-list row, as written from outside, for the rig's well. */
	private static void insertRow(Connection db, long backfillId, String wellId, int port) throws Exception {
		// Each row covers [T0, T0 + 30 s]; the operator block goes in as jsonb, with empty
		// metadata and feed 7.
		try (PreparedStatement insert = db.prepareStatement("INSERT INTO bluecardinal_gaplist (backfill_id, start_time, end_time, "
				+ "status, job_operator, job_config, metadata, feed_id) VALUES (?, ?, ?, 'PENDING', ?, ?::jsonb, '{}'::jsonb, 7)")) {
			insert.setLong(1, backfillId);
			insert.setLong(2, T0);
			insert.setLong(3, T0 + 30000);
			insert.setString(4, OPERATOR);
			// The config is built for rig R_J8 with the given well, so the W_OLD row names a well
			// that the server does not report as active.
			insert.setString(5, CommonUtils.getNewObjectConfigMap(YhJobsSupport.config("R_J8", wellId, port), OPERATOR));
			insert.executeUpdate();
		}
	}

	/**
	 * The row is expected to exist; if it were gone, next() would return false and getString would
	 * throw.
	 */
	private static String status(Connection db, long backfillId) throws Exception {
		try (PreparedStatement select = db.prepareStatement("SELECT status FROM bluecardinal_gaplist WHERE backfill_id = ?")) {
			select.setLong(1, backfillId);
			ResultSet row = select.executeQuery();
			row.next();
			return row.getString(1);
		}
	}

	@Test
	void onlyTheActiveWellsRowReachesTheLicenceCheckAndRowsStayPending() throws Exception {
		// These overrides go into the base folder's config before BackfillProcess reads it.
		TestSupport.base(Map.of("iot.application.bluecardinal.startDBJobs.start", "true",
				"iot.application.bluecardinal.cassandra.start", "false"));
		int port = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, port, "R_J8", "W_J8");
		long active = 8_000_000_001L;
		long otherWell = 8_000_000_002L;
		// currentActiveJob is static, so it is read before the run; a refused row must leave it
		// unchanged.
		long activeJobs = BackfillProcess.currentActiveJob;
		// The test needs a Postgres database on the local port 5432 that already holds the
		// gap-list table.
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/rtv", "rtv", "rtv");
				PreparedStatement delete = db.prepareStatement("DELETE FROM bluecardinal_gaplist WHERE backfill_id IN (?, ?)")) {
			delete.setLong(1, active);
			delete.setLong(2, otherWell);
			delete.executeUpdate();
			insertRow(db, active, "W_J8", port);
			insertRow(db, otherWell, "W_OLD", port);
			try (LogCapture log = new LogCapture()) {
				// run is called on this thread, so the assertions below see one complete pass.
				new BackfillProcess().run();
				// Only the row of the rig's active well W_J8 goes on to initExtended, which refuses
				assertEquals(1, count(log.text(), "MainOperator -init() Operators initialized failed. Invalid License Key!"), log.text());
				// Refused: neither row is completed nor counted, nor reported to YH
				assertEquals("PENDING", status(db, active));
				assertEquals("PENDING", status(db, otherWell));
				assertEquals(activeJobs, BackfillProcess.currentActiveJob);
				// This holds whether out.csv was never written or was written without a backfill
				// report.
				assertFalse(Files.exists(dir.resolve("out.csv")) && Files.readString(dir.resolve("out.csv")).contains("#backfill"));
			} finally {
				delete.executeUpdate();
			}
		} finally {
			server.stop();
		}
	}
}
