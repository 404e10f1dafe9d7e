/*
 * Tests the stick-slip indicator in two ways. The first test runs a generated CSV through
 * OperatorJobs.csvSource, ssIndicatorStage and SSIndicatorP in a real Jet job and reads the window
 * that starts at 2 s. The second test skips windowing: it hands hand-built WindowResult events
 * straight to SSIndicatorP through OperatorJobs.process to pin down the formula, including the
 * case of a missing channel.
 */
package com.garmenex.pr.operator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.garmenex.TestSupport;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedSSChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.processor.SSIndicatorP;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

/** The CSV source, the stick-slip windows and SSIndicatorP, joined as the constructor joins them. */
class SSIndicatorOperatorTest {

	/**
	 * STREAMS maps roles to CSV mnemonics; parseInputChannels derives the channel map from it, and
	 * the same map is passed to SSIndicatorP.
	 */
	private static final Map<String, Map<String, Object>> STREAMS = Map.of("yhtime", Map.of("mnemonic", "DateTime"),
			"VA_DHO_BIT_SPEED", Map.of("mnemonic", "Bit Speed"), "VA_SPEED_MEASURED", Map.of("mnemonic", "Surface Speed"));

	@Test
	void indicatesStickSlipOfTheCsv(@TempDir Path dir) throws Exception {
		TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		// bit speed climbs 10 a second; surface speed repeats 40,60,40,60,50, so any 5 s averages 50
		List<String> rows = new ArrayList<>();
		// Row i is second i: the bit speed is 100 + 10 i, so the window from 2 s holds 120, 130,
		// 140, 150, 160, and the surface speeds there are 40, 60, 50, 40, 60, with a mean of 50.
		for (int i = 0; i < 14; i++) {
			rows.add((100 + 10 * i) + "," + new int[] { 40, 60, 40, 60, 50 }[i % 5]);
		}
		File csv = OperatorJobs.csv(dir, "Bit Speed,Surface Speed", rows);
		Map<String, Object> config = new HashMap<>(Map.of("inputDataStreams", STREAMS));
		Map<String, String> inputChannels = SSIndicatorOperator.parseInputChannels(config);

		Pipeline pipeline = Pipeline.create();
		// 5000 is the window length, matching the asserted window [2 s, 7 s); rows up to 13 s
		// carry the watermark past that window's end.
		SSIndicatorOperator.ssIndicatorStage(OperatorJobs.csvSource(pipeline, csv, inputChannels, new JobConfiguration()), 5000, 1000, 1000,
				inputChannels, BCSources._SSIndicatorP(config, inputChannels, STREAMS, new JobConfiguration()))
				.writeTo(Sinks.list("ss-indicator-test"));
		List<Object> out = TestSupport.jet().getList("ss-indicator-test");
		// An output's timestamp is its window start, so the test waits up to 30 s for the entry
		// stamped T0 + 2 s.
		assertTrue(OperatorJobs.runUntil(pipeline, "ss-indicator-test", () -> out.stream()
				.anyMatch(e -> ((TimestampedEntry<?, ?>) e).getTimestamp() == OperatorJobs.T0 + 2000), 30), "no window from 2 s: " + out);

		DataPayload indicator = out.stream().map(e -> (TimestampedEntry<String, Map<String, DataPayload>>) e)
				.filter(e -> e.getTimestamp() == OperatorJobs.T0 + 2000).findFirst().get().getValue().get("SS_Indicator");
		// window [2 s, 7 s): (160 - 120) / (2 * 50)
		assertEquals("0.4", indicator.getVal());
	}

	/** (bit speed max - min) / (2 |surface speed mean| + 1e-6), one decimal; a missing channel counts 0. */
	@Test
	void indicatorFormula() throws Exception {
		// The bit speed has a mean of 100 with values 120 and 80, so its spread is 40.
		AggregatedSSChannel bit = new AggregatedSSChannel(OperatorJobs.T0, "Bit Speed", 100, new Payload(OperatorJobs.T0, "Bit Speed", 120),
				new Payload(OperatorJobs.T0, "Bit Speed", 80));
		// The surface mean is negative, and the formula uses its absolute value, 100, giving 40 /
		// (200 + 1e-6) = 0.2 after rounding.
		AggregatedSSChannel surface = new AggregatedSSChannel(OperatorJobs.T0, "Surface Speed", -100,
				new Payload(OperatorJobs.T0, "Surface Speed", -90), new Payload(OperatorJobs.T0, "Surface Speed", -110));
		HashMap<String, Set<AggregatedSSChannel>> both = new HashMap<>(Map.of("Bit Speed", Set.of(bit), "Surface Speed", Set.of(surface)));
		// Without Surface Speed the mean counts as 0, so 40 / (0 + 1e-6) = 40000000.
		HashMap<String, Set<AggregatedSSChannel>> bitOnly = new HashMap<>(Map.of("Bit Speed", Set.of(bit)));

		// Each JetEvent is given to the processor on its own, so the outputs come back in input
		// order: the case with both channels first, then the bit-only case.
		List<Object> out = OperatorJobs.process(new SSIndicatorP(Map.of(), Map.of(), STREAMS, new JobConfiguration()),
				JetEvent.jetEvent(OperatorJobs.T0, new WindowResult<>(OperatorJobs.T0, OperatorJobs.T0 + 1000, both)),
				JetEvent.jetEvent(OperatorJobs.T0, new WindowResult<>(OperatorJobs.T0, OperatorJobs.T0 + 1000, bitOnly)));
		List<String> values = new ArrayList<>();
		out.forEach(e -> values.add(((TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent<?>) e).payload()).getValue()
				.get("SS_Indicator").getVal()));
		assertEquals(List.of("0.2", "40000000"), values);
	}
}
