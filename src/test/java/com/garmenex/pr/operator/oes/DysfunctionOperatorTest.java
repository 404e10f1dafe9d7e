/*
 * Tests the dysfunction calculation in two ways: as a Jet pipeline reading a generated CSV, and by
 * running the processor directly over hand-built window results. Both tests read back the CSV that
 * the processor writes, then check its header and rows. The rows helper returns an empty list
 * until that file exists, so polling can start before any output appears.
 */
package com.garmenex.pr.operator.oes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.bc.dysfunction.DysFunctionP;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.operator.OperatorJobs;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

/** The CSV source, the Dysfunction windows and DysFunctionP, joined as the constructor joins them. */
class DysfunctionOperatorTest {

	/**
	 * Maps CSV column headers to channel names; the pipeline test hands the same map to both the
	 * source and the processor.
	 */
	private static final Map<String, String> CHANNELS = Map.of("DateTime", "yhtime", "Hook Load", "hookLoad", "Top Drive Torque", "rotaryTorque");

	@BeforeAll
	static void infoLog() {
		// DysFunctionP writes its CSV only at INFO, the level Main's logger runs at
		Configurator.setLevel("app-logger", Level.INFO);
	}

	private static JobConfiguration jobConfiguration() {
		JobConfiguration jobConfiguration = new JobConfiguration();
		// The assetId W1 ends up in the output file name that rows reads, together with the
		// operator name DYS1.
		jobConfiguration.getJobInfo().setOperatorConfig(Map.of("yhconfig", Map.of("rigId", "R1", "assetId", "W1")));
		return jobConfiguration;
	}

	private static List<String> rows(Path dir) throws IOException {
		File file = dir.resolve("DYS1_W1_dysfunction.csv").toFile();
		// Returning an empty list instead of throwing lets the polling predicate and the failure
		// message call this before the first row is written.
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	@Test
	void writesDysfunctionOfTheCsv(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		// hook load stays 10; torque is 1, 2, 3, ... a second
		List<String> rows = new ArrayList<>();
		// Twelve rows give twelve seconds of readings, so the windows well past the first one can
		// fill.
		for (int i = 0; i < 12; i++) {
			rows.add("10," + (i + 1));
		}
		File csv = OperatorJobs.csv(dir, "Hook Load,Top Drive Torque", rows);
		Path out = Files.createDirectories(dir.resolve("out"));

		Pipeline pipeline = Pipeline.create();
		// The stage ends in a no-op sink because the assertions read the processor's CSV file
		// instead of the stage output.
		DysfunctionOperator.dysfunctionStage(OperatorJobs.csvSource(pipeline, csv, CHANNELS, jobConfiguration()), 3000, 1000, 1000,
				BCSources._DysFunctionP("DYS1", out.toString(), CHANNELS, jobConfiguration())).writeTo(Sinks.noop());
		// window [2 s, 5 s): torque 3, 4, 5 (max 5, mean 4) after the 1 of the first window: 5 - 1/2 * 4;
		// hook load 10 - 10/2 * 10
		String row = "-40.0,3.0,2021-03-01 00:00:02.000,";
		// An IOException counts as false, so a read that fails now is simply retried on the next
		// poll.
		assertTrue(OperatorJobs.runUntil(pipeline, "dysfunction-test", () -> {
			try {
				return rows(out).contains(row);
			} catch (IOException e) {
				return false;
			}
		}, 30), "no row for 2 s: " + rows(out));
		assertEquals("hookLoad_dysfunction,rotaryTorque_dysfunction,yhtime,", rows(out).get(0));
	}

	private static Object window(long start, double min, double max, double average) {
		HashMap<String, Set<AggregatedChannel>> channels = new HashMap<>();
		// The AggregatedChannel arguments run start, name, average, min, max; yhtime gets -999.25
		// extremes and the time column is expected to show the window start.
		channels.put("hookLoad", new HashSet<>(Set.of(new AggregatedChannel(start, "hookLoad", average, min, max, List.of()))));
		channels.put("yhtime", new HashSet<>(Set.of(new AggregatedChannel(start, "yhtime", 0d, -999.25, -999.25, List.of()))));
		return JetEvent.jetEvent(start, new WindowResult<>(start, start + 1000, channels));
	}

	/**
	 * dysfunction = max - min / 2 * mean of the window, with min and max the running extremes of all
	 * windows so far; a window without readings (-999.25) gives an empty cell and leaves them as they are.
	 */
	@Test
	void dysfunctionUsesRunningExtremes(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of());
		OperatorJobs.process(new DysFunctionP("DYS1", dir.toString(), Map.of("Hook Load", "hookLoad", "DateTime", "yhtime"), jobConfiguration()),
				window(OperatorJobs.T0, 2, 10, 4), window(OperatorJobs.T0 + 1000, 3, 12, 5),
				window(OperatorJobs.T0 + 2000, -999.25, -999.25, 0), window(OperatorJobs.T0 + 3000, 1, 8, 2));
		// Worked through: 10 - 2/2*4 = 6; max rises to 12, so 12 - 2/2*5 = 7; the empty window is
		// skipped; min falls to 1, so 12 - 1/2*2 = 11.
		assertEquals(List.of("hookLoad_dysfunction,yhtime,", "6.0,2021-03-01 00:00:00.000,", "7.0,2021-03-01 00:00:01.000,",
				",2021-03-01 00:00:02.000,", "11.0,2021-03-01 00:00:03.000,"), rows(dir));
	}
}
