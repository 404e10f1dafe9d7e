package com.garmenex.bc.jobs;

import static com.garmenex.YhJobsSupport.OPERATOR;
import static com.garmenex.YhJobsSupport.T0;
import static com.garmenex.YhJobsSupport.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.YhJobsSupport;
import com.garmenex.YhJobsSupport.LogCapture;
import com.garmenex.bc.backprocess.BackProcessingJob;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.bc.websocketFactory.SocketSubscribe;
import com.garmenex.main.IMapManger;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.operator.MainOperator;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;

import stubs.yh.YhServer;

/**
 * Back-processing after a live job, against the replacement YH server, up to the licence-gated
 * operator constructor: MainOperator's back-processing and pending-job runs and the JobsScheduler
 * timer.
 */
@SuppressWarnings("unchecked")
class JobsSchedulerTest {

	private static final String REFUSED = "Operator job submit failed. Invalid License Key!";

	@TempDir
	Path dir;

	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		return condition.getAsBoolean();
	}

	@Test
	@Timeout(value = 90, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void backProcessingFillsTheGapBeforeTheLiveDataAndStopsAtTheLicence() throws Exception {
		Path base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false",
				"iot.application.bluecardinal.assetCounterInterval", "100"));
		int port = TestSupport.freePort();
		YhServer server = YhJobsSupport.yh(dir, port, "R_J7", "W_J7");
		Map<String, Object> config = YhJobsSupport.config("R_J7", "W_J7", port);
		Map<String, Object> yhconfig = (Map<String, Object>) config.get("yhconfig");
		JobInformation backProcess = new JobInformation();
		Job job = null;
		try (LogCapture log = new LogCapture()) {
			// The live job's source records the time of its first YH data message
			YhJobsSupport.liveSource(config, "R_J7_W_J7_OperationalEvent");
			assertTrue(await(() -> IMapManger.getJobInfo("R_J7_W_J7_OperationalEvent").getYhFirstTimestamp() == T0));

			// Back-processing from the live config, as executeBackProcessJob goes on behind the
			// licence check: [start, first live time], after ~10 s
			BackProcessingJob gap = new BackProcessingJob();
			gap.getBackProcessConfig().putAll(config);
			gap.setStartTime(T0 - 60000);
			gap.init();
			assertTrue(log.text().contains("START TIME :" + (T0 - 60000) + ", ENDTIME :" + T0), log.text());
			MainOperator main = new MainOperator();
			main.executeBackProcessJob(OPERATOR, T0 - 60000, config);
			// A back-processing job's YH source is its own, not the live job's
			JobConfiguration historical = new JobConfiguration();
			historical.getJobInfo().setOperatorConfig(gap.getBackProcessConfig());
			historical.getJobInfo().setType("HISTORICAL");
			historical.getJobInfo().setRigId("R_J7");
			assertNull(new SocketSubscribe(yhconfig, Map.of(), Map.of(), new YhChannelConfig(), historical).new SocketReader(historical).getSource());

			// A running back-processing job as the operator leaves it in the status map
			backProcess.setStatus(JobStatus.STARTING);
			backProcess.setOperatorConfig(config);
			backProcess.setType("HISTORICAL");
			backProcess.setJobName("R_J7_W_J7_OperationalEvent" + backProcess.getJobId());
			backProcess.setStartTime(T0 + 10000);
			backProcess.setEndTime(T0 + 120000);
			job = YhJobsSupport.runningJob(backProcess.getJobName());
			new JobConfiguration().getJobStatusInfo().put(String.valueOf(backProcess.getJobId()), backProcess);
			Job running = job;

			// The timer takes RUNNING from Jet into the pending-job file, which the next start resumes
			JobsScheduler scheduler = new JobsScheduler(main, OPERATOR);
			scheduler.run();
			Path pendingFile = base.resolve("AppData").resolve("Backfill_Pending_Job").resolve("JobInfo_" + backProcess.getJobId());
			assertTrue(Files.readString(pendingFile).contains("\"status\":\"RUNNING\""));
			List<JobInformation> pending = new ArrayList<>();
			main.preparePendingJobs(pendingFile.getParent() + File.separator, pending);
			assertEquals("W_J7", pending.get(0).getAssetId());
			assertFalse(Files.exists(pendingFile));
			// The pending job's resubmission stops at the licence check
			main.executeBackfillingJob(OPERATOR, pending, config);
			assertTrue(await(() -> count(log.text(), REFUSED) == 2), log.text());

			// The job fails: the timer resubmits it once, resumed after the last time the server
			// holds in its range: [T0+59 s, end - 1]
			job.cancel();
			assertTrue(await(() -> running.getStatus() == JobStatus.FAILED));
			scheduler.run();
			scheduler.run();
			assertEquals(JobStatus.FAILED.name(), backProcess.getStatus());
			assertEquals(1, count(log.text(), "START TIME :" + (T0 + 59000) + ", ENDTIME :" + (T0 + 119999)), log.text());
			assertTrue(await(() -> count(log.text(), REFUSED) == 3), log.text());
			// The live job's yhconfig is left as it was
			assertEquals("0", yhconfig.get("subscriptionType"));
			assertFalse(yhconfig.containsKey("timeslots"));
		} finally {
			new JobConfiguration().getJobStatusInfo().remove(String.valueOf(backProcess.getJobId()));
			if (job != null && !job.getFuture().isDone()) {
				job.cancel();
			}
			SocketFactory.sourceSocket("source-forceDestroy", "R_J7_" + OPERATOR);
			server.stop();
		}
	}
}
