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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.operator.OperatorJobs;
import com.garmenex.pr.processor.oes.EventCleanerP;
import com.garmenex.pr.processor.oes.TLACalculationP;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

/**
 * The CSV source, the TLA windows and TLACalculationP, joined as the constructor joins them,
 * reading the well state that the WellOperational chain's EventCleanerP settles.
 */
class TLAOperatorTest {

	private static JobConfiguration jobConfiguration(String wellId, Path rootDir) {
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setOperatorConfig(Map.of("yhconfig", Map.of("rigId", "R1", "wellId", wellId)));
		jobConfiguration.setRootDir(rootDir.toString());
		return jobConfiguration;
	}

	/** The end of the WellOperational chain settling the well state, as EventCleanerP does. */
	private static Runnable settle(String wellId, OperationalEvents state) {
		return () -> {
			try {
				ConfigBean configBean = new ConfigBean(Map.of("inputDataStreams", Map.of(), "outputDataStreams", Map.of(),
						"inputErrorValues", Map.of(), "frictionTestConfig", Map.of(), "velocityConfig", Map.of()));
				configBean.setJobConfiguration(jobConfiguration(wellId, Path.of(".")));
				Map<String, DataPayload> payloads = new HashMap<>(Map.of("BC_WELL_OE",
						new DataPayload(OperatorJobs.T0, "BC_WELL_OE", String.valueOf(state.getState()), "A", "UNITLESS", 1.0, true, true)));
				OperatorJobs.process(new EventCleanerP(configBean),
						JetEvent.jetEvent(OperatorJobs.T0, new TimestampedEntry<>(OperatorJobs.T0, "ALL", payloads)));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		};
	}

	private static List<String> rows(Path rootDir, String wellId) throws IOException {
		File file = rootDir.resolve(wellId + "_friction_test_stand_count.csv").toFile();
		return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
	}

	@Test
	void writesPickUpHookloadsOfTheCsv(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		settle("TLA-W1", OperationalEvents.BC_TripOut).run();
		// pulling out: hook load climbs to 150 and falls back; the bit rises 1 ft a second
		int[] hookloads = { 100, 110, 120, 130, 140, 150, 140, 130, 120, 110, 100, 90, 90, 90 };
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < hookloads.length; i++) {
			rows.add(hookloads[i] + ",5,0," + (1000 - i) + ",0");
		}
		File csv = OperatorJobs.csv(dir, "Hook Load,Top Drive Torque,Top Drive RPM,Bit Position,Gasto", rows);
		Map<String, String> channels = Map.of("DateTime", "yhtime", "Hook Load", "hookLoad", "Top Drive Torque", "rotaryTorque",
				"Top Drive RPM", "rotaryRPM", "Bit Position", "bitDepth", "Gasto", "totalFlowIn");
		JobConfiguration jobConfiguration = jobConfiguration("TLA-W1", dir);

		Pipeline pipeline = Pipeline.create();
		TLAOperator.tlaStage(OperatorJobs.csvSource(pipeline, csv, channels, jobConfiguration), 1000, 1000, 1000,
				BCSources._TLAP(jobConfiguration)).writeTo(Sinks.noop());
		// under pick-up, every reading within 50 below the peak once the hook load falls
		List<String> expected = List.of(
				"994.0,2021-03-01 00:00:06.000,140.0,PU,0,2021-03-01 00:00:06.000,ACT,5.0,false,0.0,",
				"993.0,2021-03-01 00:00:07.000,130.0,PU,0,2021-03-01 00:00:07.000,ACT,5.0,false,0.0,",
				"992.0,2021-03-01 00:00:08.000,120.0,PU,0,2021-03-01 00:00:08.000,ACT,5.0,false,0.0,",
				"991.0,2021-03-01 00:00:09.000,110.0,PU,0,2021-03-01 00:00:09.000,ACT,5.0,false,0.0,");
		assertTrue(OperatorJobs.runUntil(pipeline, "tla-test", () -> {
			try {
				return rows(dir, "TLA-W1").size() > expected.size();
			} catch (IOException e) {
				return false;
			}
		}, 30), "rows: " + rows(dir, "TLA-W1"));
		assertEquals("TD_Depth,TD_EndTime,TD_HKLD,TD_MeasurementType,TD_StandNo,TD_Startime,TD_StatisticType,TD_Torque,TD_isInsideCase,TD_rpm,",
				rows(dir, "TLA-W1").get(0));
		assertEquals(expected, rows(dir, "TLA-W1").subList(1, expected.size() + 1));
	}

	private static Object reading(int second, double hookload, double bitDepth) {
		long ts = OperatorJobs.T0 + second * 1000L;
		HashMap<String, Set<AggregatedChannel>> channels = new HashMap<>();
		Map.of("hookLoad", hookload, "bitDepth", bitDepth, "rotaryTorque", 4.0, "rotaryRPM", 0.0).forEach((channel, value) -> channels
				.put(channel, new HashSet<>(Set.of(new AggregatedChannel(ts, channel, value, 0d, List.of(new Payload(ts, channel, value)))))));
		return JetEvent.jetEvent(ts, new WindowResult<>(ts, ts + 1000, channels));
	}

	/**
	 * A pick-up test ends when the well state changes: its readings count from the first hook load
	 * drop, a jump over 30 at a new depth replaces the reading before, and the mean (AVG) and the
	 * peak (MAX) hook load are written with their depths; torque and rpm average every reading.
	 */
	@Test
	void pickUpTestEndsWithStateChange(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of());
		OperatorJobs.process(new TLACalculationP(jobConfiguration("TLA-W2", dir)), settle("TLA-W2", OperationalEvents.BC_TripOut),
				reading(0, 100, 1000), reading(1, 130, 990), reading(2, 120, 980), reading(3, 125, 970), reading(4, 160, 960),
				settle("TLA-W2", OperationalEvents.BC_Stationary), reading(5, 50, 950));
		List<String> rows = rows(dir, "TLA-W2");
		// 100 and 130 come before the first drop; 160 jumps from 125, so 125 is dropped: mean of 120 and 160
		assertEquals(List.of("970.0,2021-03-01 00:00:04.000,140.0,PU,0,2021-03-01 00:00:00.000,AVG,4.0,false,0.0,",
				"960.0,2021-03-01 00:00:04.000,160.0,PU,0,2021-03-01 00:00:00.000,MAX,4.0,false,0.0,"),
				rows.subList(rows.size() - 2, rows.size()));
	}
}
