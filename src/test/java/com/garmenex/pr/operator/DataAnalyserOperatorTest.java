/*
 * Checks the DataAnalyzer chain in two ways. The first test writes a nine-row CSV, checks that the
 * licence-refused constructor submits no job, then builds the same source and analyser stages
 * through the static methods into a list sink and checks the range-check status of each window.
 * The second submits two jobs through submit and checks that trackJobs stores each under its own
 * job id.
 */
package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.TimestampedEntry;
import com.google.gson.Gson;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.test.TestSources;

/**
 * The DataAnalyzer job's chain (CSV source, yhtime filtered out, windows, DataAnalyserP) and
 * its threshold rule.
 */
class DataAnalyserOperatorTest {

	@SuppressWarnings("unchecked")
	@Test
	void rangeCheckStatusIsZeroWhenMoreThanThresholdPercentIsOutOfRange() throws Exception {
		Path base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		JetInstance jet = TestSupport.jet();
		// 3 s windows. ROP (threshold 33 %): 1 of 3 out in 00-02 s (33.3 %, above), none in 03-05 s.
		// Hook Load (threshold 50 %): none out in 00-02 s, 2 of 3 in 03-05 s (66.7 %). Rows 6-8
		// move the watermark.
		StringBuilder csv = new StringBuilder("DateTime,ROP,Hook Load\n");
		// Row n is at second n: ROP is 400 only at n = 1 (max 300), and Hook Load is 600 only at n
		// = 3 and 4 (max 500).
		for (int n = 0; n < 9; n++) {
			// %n writes the platform line separator after each row.
			csv.append(String.format("2024-01-01 00:00:%02d,%s,%s%n", n, n == 1 ? "400" : "50", n == 3 || n == 4 ? "600" : "200"));
		}
		File file = TestSupport.file(base, "data/da.csv", csv.toString());
		// ROP's limits and threshold are strings and hookLoad's are numbers, so both forms must
		// parse; window, slide and lag match the values passed to analyserStage.
		Map<String, Object> config = new Gson().fromJson("{\"status\":\"Enable\",\"sourceType\":\"csv\",\"windowLength\":\"3000\","
				+ "\"slideBy\":\"3000\",\"fixedLag\":\"1000\",\"CSVDataSourceConfig\":{\"filePath\":\"" + file.getAbsolutePath() + "\"},"
				+ "\"yhconfig\":{\"rigId\":\"R_DA\",\"assetId\":\"W1\",\"datePattern\":\"yyyy-MM-dd HH:mm:ss\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"},"
				+ "\"ROP\":{\"mnemonic\":\"ROP\",\"min\":\"0\",\"max\":\"300\",\"threshold\":\"33\"},"
				+ "\"hookLoad\":{\"mnemonic\":\"Hook Load\",\"min\":0,\"max\":500,\"threshold\":50}},"
				+ "\"outputDataStreams\":{\"ROP_range_check_status\":{\"status\":\"Enable\"}}}", Map.class);

		// The constructor checks the licence first and, refused on this machine, submits nothing.
		assertNull(new DataAnalyserOperator(jet, config).hazelcastJob);
		// Nothing is running under the name rigId_assetId_DataAnalyzer either.
		assertNull(jet.getJob("R_DA_W1_DataAnalyzer"));

		// Behind the check: the constructor's source and chain, with a list in place of the YH sink.
		JobConfiguration jobConfiguration = new JobConfiguration();
		// The config is set on the job information before the stages read jobConfiguration.
		jobConfiguration.getJobInfo().setOperatorConfig(config);
		Pipeline pipeline = Pipeline.create();
		// The window length, slide and lag given here (3000, 3000, 1000 ms) match the config's own
		// values.
		DataAnalyserOperator.analyserStage(DataAnalyserOperator.readCSV(pipeline, file, (Map<String, Object>) config.get("yhconfig"),
				(Map<String, Object>) config.get("CSVDataSourceConfig"), DataAnalyserOperator.parseInputChannels(config),
				DataQualityOperator.parseInputDataStreams(config), jobConfiguration), 3000, 3000, 1000, jobConfiguration)
				.writeTo(Sinks.list("da-out"));
		Job job = jet.newJob(pipeline, new JobConfig().setName("da-test"));
		List<Object> out = jet.getList("da-out");
		// Waits up to 30 s for two window results, then cancels the stream job.
		for (long end = System.currentTimeMillis() + 30000; out.size() < 2 && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		job.cancel();

		// Keyed by window timestamp, so first and last are the earliest and latest windows
		// whatever order they arrived in; two results with one timestamp would leave a single
		// entry.
		TreeMap<Long, Map<String, DataPayload>> windows = new TreeMap<>();
		for (Object item : out) {
			TimestampedEntry<String, Map<String, DataPayload>> entry = (TimestampedEntry<String, Map<String, DataPayload>>) item;
			windows.put(entry.getTimestamp(), entry.getValue());
		}
		assertEquals(2, windows.size());
		Map<String, DataPayload> first = windows.firstEntry().getValue();
		Map<String, DataPayload> second = windows.lastEntry().getValue();
		// Status is "0" when the out-of-range share exceeds the threshold: ROP 1 of 3 = 33.3 % >
		// 33 gives 0, then 0 % gives 1; Hook Load 0 % gives 1, then 2 of 3 = 66.7 % > 50 gives 0.
		assertEquals("0", first.get("ROP_range_check_status").getVal());
		assertEquals("1", second.get("ROP_range_check_status").getVal());
		assertEquals("1", first.get("hookLoad_range_check_status").getVal());
		assertEquals("0", second.get("hookLoad_range_check_status").getVal());
	}

	@Test
	void eachSubmittedJobIsTrackedUnderItsJobId() throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		JetInstance jet = TestSupport.jet();
		// Two jobs run on the cluster; each is tracked under its own job id, not the cluster's first.
		List<String> names = List.of("da-first", "da-second");
		List<JobConfiguration> configurations = new ArrayList<>();
		List<Job> jobs = new ArrayList<>();
		try {
			for (String name : names) {
				JobConfiguration jobConfiguration = new JobConfiguration();
				jobConfiguration.getJobInfo().setJobName(name);
				Pipeline pipeline = Pipeline.create();
				pipeline.readFrom(TestSources.itemStream(1)).withoutTimestamps().writeTo(Sinks.noop());
				// Each job is submitted with its own JobConfiguration, which trackJobs reads
				// below.
				jobs.add(DataAnalyserOperator.submit(pipeline, name, jobConfiguration, "", name + ".config"));
				configurations.add(jobConfiguration);
			}
			List<String> tracked = new ArrayList<>();
			for (JobConfiguration jobConfiguration : configurations) {
				// trackJobs stores the Jet job in getHazelcastJobInfo under the job id as a
				// string; reading it back by that key gives the tracked job's name.
				DataAnalyserOperator.trackJobs(jet, jobConfiguration);
				tracked.add(((Job) jobConfiguration.getHazelcastJobInfo().get(String.valueOf(jobConfiguration.getJobInfo().getJobId()))).getName());
			}
			// The names must match in submission order, so each configuration tracked its own job.
			assertEquals(names, tracked);
		} finally {
			// Both stream jobs run forever, so they are cancelled even when an assertion fails.
			jobs.forEach(Job::cancel);
		}
	}
}
