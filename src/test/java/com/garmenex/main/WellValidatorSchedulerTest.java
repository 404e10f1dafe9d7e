package com.garmenex.main;

import static com.garmenex.YhJobsSupport.OPERATOR;
import static com.garmenex.YhJobsSupport.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.YhJobsSupport.LogCapture;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.pr.common.CommonUtils;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

import stubs.yh.YhServer;

/** Well validator over running Jet jobs, the replacement YH server's active well changing between ticks. */
@SuppressWarnings("unchecked")
class WellValidatorSchedulerTest {

	private static final String REFUSED = "MainOperator -init() Operators initialized failed. Invalid License Key!";

	@TempDir
	Path dir;

	/** Job information in the IMap, as the operator leaves it, for a running job of that name. */
	private static Job job(Map<String, Object> config, String type, String name) throws InterruptedException {
		JobInformation info = new JobInformation();
		info.setOperatorConfig(config);
		info.setType(type);
		info.setJobName(name);
		Job job = YhJobsSupport.runningJob(name);
		IMapManger.setJobInfo(info);
		return job;
	}

	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void wellChangeStopsTheOldWellsJobsAndTheLiveRestartStopsAtTheLicence() throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.startDBJobs.start", "true",
				"iot.application.bluecardinal.cassandra.start", "false", "iot.application.bluecardinal.assetCounterInterval", "100"));
		int port = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, port, "R_J19", "W_A");
		Map<String, Object> config = YhJobsSupport.config("R_J19", "W_A", port);
		long activeBackfills = BackfillProcess.currentActiveJob;
		// The live job reads its YH source as WellOperationalOperator joins it
		Pipeline pipeline = Pipeline.create();
		pipeline.readFrom(YhJobsSupport.liveSource(config, "R_J19_W_A_OperationalEvent")).withoutTimestamps().writeTo(Sinks.noop());
		Job live = TestSupport.jet().newJob(pipeline, new JobConfig().setName("R_J19_W_A_OperationalEvent"));
		// A back-processing job of the same well (yhconfig wellId, no assetId) with its job-list row
		Map<String, Object> replayConfig = new HashMap<>(config);
		replayConfig.put("yhconfig", new HashMap<>((Map<String, Object>) config.get("yhconfig")));
		((Map<String, Object>) replayConfig.get("yhconfig")).put("subscriptionType", "1");
		Job replay = job(replayConfig, "HISTORICAL", "R_J19_W_A_OperationalEvent1");
		new JobListDAO().insertJobList(new JobListVO(replay.getId(), replay.getName(), CommonUtils.getNewObjectConfigMap(replayConfig, OPERATOR),
				"RUNNING", replay.getSubmissionTime(), "HISTORICAL", "", "W_A", OPERATOR, "OP1", "R_J19"));
		// and one of an earlier well, W_OLD
		Map<String, Object> staleConfig = new HashMap<>(replayConfig);
		staleConfig.put("yhconfig", new HashMap<>((Map<String, Object>) replayConfig.get("yhconfig")));
		((Map<String, Object>) staleConfig.get("yhconfig")).put("wellId", "W_OLD");
		Job stale = job(staleConfig, "HISTORICAL", "R_J19_W_OLD_OperationalEvent2");
		WellValidatorScheduler scheduler = new WellValidatorScheduler();
		try (LogCapture log = new LogCapture();
				Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/rtv", "rtv", "rtv")) {
			while (live.getStatus() != JobStatus.RUNNING) {
				Thread.sleep(100);
			}
			scheduler.run();
			// First tick: the live job's well is recorded; the back-processing job is on the active well
			assertEquals("W_A", WellValidatorScheduler.jobIpMap.get(live.getId()).get("assetId"));
			assertEquals(JobStatus.RUNNING, replay.getStatus());
			// The earlier well's back-processing job is stopped, and with it only its own source
			assertThrows(CancellationException.class, stale::join);
			assertTrue(SocketFactory.checkJobExist("R_J19_" + OPERATOR));

			// The rig's active well becomes W_B: both jobs of W_A are stopped (the tick holds 30 s after the live one)
			server.stop();
			server = YhJobsSupport.yh(dir, port, "R_J19", "W_B");
			scheduler.run();
			assertThrows(CancellationException.class, live::join);
			assertThrows(CancellationException.class, replay::join);
			assertFalse(WellValidatorScheduler.jobIpMap.containsKey(live.getId()));
			assertFalse(SocketFactory.checkJobExist("R_J19_" + OPERATOR));
			// The live job is restarted for W_B through initExtended, which refuses
			assertEquals("W_B", ((Map<String, Object>) ((Map<String, Object>) scheduler.getNewObjectConfigMap(config, OPERATOR, "W_B")
					.get(OPERATOR)).get("yhconfig")).get("wellId"));
			assertEquals(1, count(log.text(), REFUSED), log.text());
			// The back-processing job's row: FINISHED, with the reason as failure
			try (PreparedStatement select = db.prepareStatement("SELECT job_status, failure FROM bluecardinal_joblist WHERE job_name = ?")) {
				select.setString(1, replay.getName());
				ResultSet row = select.executeQuery();
				row.next();
				assertEquals("FINISHED", row.getString(1));
				assertEquals("Well change backfill stopped", row.getString(2));
			}
		} finally {
			try (Connection db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/rtv", "rtv", "rtv");
					PreparedStatement delete = db.prepareStatement("DELETE FROM bluecardinal_joblist WHERE job_name = ?")) {
				delete.setString(1, replay.getName());
				delete.executeUpdate();
			}
			for (Job job : new Job[] { live, replay, stale }) {
				if (!job.getFuture().isDone()) {
					job.cancel();
				}
			}
			BackfillProcess.currentActiveJob = activeBackfills;
			SocketFactory.sourceSocket("source-forceDestroy", "R_J19_" + OPERATOR);
			server.stop();
		}
	}

	@Test
	void jobOfARigUnknownToYhIsLeftAlone() throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		int port = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, port, "R_J19U", "W_U");
		Job job = job(YhJobsSupport.config("R_UNKNOWN", "W_U", port), "LIVE", "R_UNKNOWN_W_U_OperationalEvent");
		try {
			new WellValidatorScheduler().run();
			assertEquals(JobStatus.RUNNING, job.getStatus());
			assertFalse(WellValidatorScheduler.jobIpMap.containsKey(job.getId()));
		} finally {
			job.cancel();
			server.stop();
		}
	}
}
