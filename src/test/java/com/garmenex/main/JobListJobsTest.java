/*
 * Integration tests that write job-list rows into the PostgreSQL table through JobListDAO, then
 * run Main.startDBJobs or one JobListUpdate tick against them and read the result back. Each test
 * deletes any row with its job name before inserting and again in a finally block, so a rerun
 * after a failed run starts without a leftover row. The tick test also submits Jet jobs, puts
 * their job information into the IMap and WellValidatorScheduler.jobIpMap, and removes all of
 * these in its outer finally.
 */
package com.garmenex.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.pr.common.CommonUtils;
import com.google.gson.Gson;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.test.TestSources;

/** Redeploy from and the state timer over the job list in PostgreSQL, written as the LIVE operators write it (JobListVO.insertQuery). */
@SuppressWarnings("unchecked")
class JobListJobsTest {

	/**
	 * Key that each row's job_config is nested under; the tests read the stored config back as
	 * get(OPERATOR) before reaching operatorName or yhconfig.
	 */
	private static final String OPERATOR = "WellOperationalOperator";

	/** A LIVE WellOperational block as initExtended leaves it, for the row's job_config. */
	private static Map<String, Object> block(String rigId) {
		// The rig id is spliced into yhconfig, so each test's row and jobs carry a rig of their
		// own (R_J6, R_J20).
		Map<String, Object> block = new Gson().fromJson("{\"status\":\"Enable\",\"operatorName\":\"OP_J\",\"sourceType\":\"websocket\","
				+ "\"yhconfig\":{\"rigId\":\"" + rigId + "\",\"wellId\":\"W1\",\"operatorName\":\"OP_J\",\"yhHost\":\"127.0.0.1\",\"yhPort\":\"1\"}}",
				HashMap.class);
		// Added after parsing, beside the block's own operatorName "OP_J".
		block.put("operatorNameGlobal", OPERATOR);
		return block;
	}

	private static void insertRow(long jobId, String jobName, String status, String rigId) {
		// The config is wrapped by getNewObjectConfigMap under OPERATOR before insertion, and
		// anything other than an empty string from insertJobList fails the test here rather than
		// at the later read.
		assertEquals("", new JobListDAO().insertJobList(new JobListVO(jobId, jobName, CommonUtils.getNewObjectConfigMap(block(rigId), OPERATOR),
				status, 1L, "LIVE", "", "W1", OPERATOR, "OP_J", rigId)));
	}

	/**
	 * Fixed local database; these tests need it running and reachable with these credentials.
	 */
	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/rtv", "rtv", "rtv");
	}

	/**
	 * The update count is ignored, so deleting a name with no row is not an error; this lets the
	 * same call clear leftovers before insertion and clean up afterwards.
	 */
	private static void deleteRow(Connection db, String jobName) throws Exception {
		try (PreparedStatement delete = db.prepareStatement("DELETE FROM bluecardinal_joblist WHERE job_name = ?")) {
			delete.setString(1, jobName);
			delete.executeUpdate();
		}
	}

	@Test
	void runningLiveRowIsReadAndRefusedAtTheLicenceCheck() throws Exception {
		// startDBJobs is switched on and Cassandra off; the returned base folder is where the
		// licence request file is looked for.
		Path base = TestSupport.base(Map.of("iot.application.bluecardinal.startDBJobs.start", "true",
				"iot.application.bluecardinal.cassandra.start", "false"));
		String jobName = "R_J6_W1_OperationalEvent";
		try (Connection db = db()) {
			deleteRow(db, jobName);
			// 6_000_000_001 is above Integer.MAX_VALUE (2_147_483_647), so the next assertion also
			// checks that the id is stored and read back as a long.
			insertRow(6_000_000_001L, jobName, "RUNNING", "R_J6");
			try {
				// getJobList returns every row; get() throws if the inserted row is not found,
				// failing the test before startDBJobs runs.
				JobListVO row = new JobListDAO().getJobList().stream().filter(r -> jobName.equals(r.getJobName())).findFirst().get();
				assertEquals(6_000_000_001L, row.getJobId());
				assertEquals("OP_J", ((Map<String, Map<String, Object>>) new Gson().fromJson(row.getJobConfig(), Map.class)).get(OPERATOR).get("operatorName"));
				// Precondition: without this, the file's presence after startDBJobs would not show
				// that the licence check ran.
				assertFalse(Files.exists(base.resolve("config/licenseKey.txt")));

				new Main().startDBJobs();

				// initExtended refused: the licence check wrote its request file and no job was started
				assertTrue(Files.exists(base.resolve("config/licenseKey.txt")));
				// No Jet job exists under the row's name, so nothing was submitted.
				assertNull(TestSupport.jet().getJob(jobName));
			} finally {
				// Runs even when an assertion fails, so the row never outlives the test.
				deleteRow(db, jobName);
			}
		}
	}

	@Test
	void tickWritesTheStateOfJobsWithJobInfoAndWell() throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.startDBJobs.start", "true",
				"iot.application.bluecardinal.cassandra.start", "false"));
		String jobName = "R_J20_W1_OperationalEvent";
		Pipeline pipeline = Pipeline.create();
		// itemStream(1) emits one item a second without end, so both jobs stay RUNNING until
		// cancelled.
		pipeline.readFrom(TestSources.itemStream(1)).withoutTimestamps().writeTo(Sinks.noop());
		Job job = TestSupport.jet().newJob(pipeline, new JobConfig().setName(jobName));
		// a job without IMap job info, as every CSV job
		Job bare = TestSupport.jet().newJob(pipeline, new JobConfig().setName("R_J20_csv_job"));
		JobInformation info = new JobInformation();
		info.setJobName(jobName);
		info.setType("LIVE");
		info.setOperatorConfig(block("R_J20"));
		// Stored under the job name, which is the key the outer finally removes from the
		// JOB_INFO_MAP_KEY map.
		IMapManger.setJobInfo(info);
		// Keyed by the Jet job id; supplies the asset, operator and rig the tick reads for this
		// job.
		WellValidatorScheduler.jobIpMap.put(job.getId(), new HashMap<>(Map.of("assetId", "W1", "operator", OPERATOR, "rig", "R_J20")));
		try (Connection db = db()) {
			deleteRow(db, jobName);
			// The row gets the real Jet id and the status STARTING, so the RUNNING read afterwards
			// can only come from the tick.
			insertRow(job.getId(), jobName, "STARTING", "R_J20");
			try {
				// Polls up to 100 × 100 ms, about 10 s; on timeout it stops silently and the
				// status assertion below fails instead.
				for (int i = 0; i < 100 && (job.getStatus() != JobStatus.RUNNING || bare.getStatus() != JobStatus.RUNNING); i++) {
					Thread.sleep(100);
				}

				// One tick, run synchronously on the test thread.
				new JobListUpdate().run();

				try (PreparedStatement select = db.prepareStatement(
						"SELECT job_status, failure, job_start_time, job_config FROM bluecardinal_joblist WHERE job_name = ?")) {
					select.setString(1, jobName);
					ResultSet row = select.executeQuery();
					assertTrue(row.next());
					assertEquals("RUNNING", row.getString("job_status"));
					assertEquals("Cannot Find Reason", row.getString("failure"));
					// The tick writes the Jet submission time as the start time, replacing the 1L
					// given at insertion.
					assertEquals(job.getSubmissionTime(), row.getLong("job_start_time"));
					assertEquals("R_J20", ((Map<String, Map<String, Map<String, Object>>>) new Gson().fromJson(row.getString("job_config"), Map.class))
							.get(OPERATOR).get("yhconfig").get("rigId"));
				}
			} finally {
				deleteRow(db, jobName);
			}
		} finally {
			// Cleanup in reverse of setup: map entries first, then both jobs are cancelled.
			WellValidatorScheduler.jobIpMap.remove(job.getId());
			Main.JET_CONTAINER.getMap(IMapManger.JOB_INFO_MAP_KEY).remove(jobName);
			job.cancel();
			bare.cancel();
		}
	}
}
