/*
 * Tests utility classes and the jobs their mains start: unit lookup and conversion, timestamp
 * parsing and printing with nanoseconds, the socket analyzer's averaging over Hazelcast maps, and
 * break-out detection in the connection sub-event manager. Inputs come from the private helpers
 * unit, inSlips and payload, which fill the rest of each bean with fixed values. The analyzer test
 * reaches the member that the main started in this JVM, so it must shut all instances down before
 * other tests run.
 */
package com.garmenex.pr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.BCConnectionSubEventManager;
import com.garmenex.pr.common.ConnectionEvents;
import com.garmenex.pr.common.OperationalEvents;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

/** What the utility mains compute. */
class StandaloneUtilsTest {

	/** SI derived units, leaving out the UNITLESS ones. */
	@Test
	void uomQueryBySiAndCategory() {
		UOMDictionary dictionary = new UOMDictionary();
		dictionary.init(List.of(unit("ft", "feet", "Y"), unit("ft/s", "feet per second", "Y"),
				unit("rpm", UOMDictionary.UNITLESS, "N"), unit("N", UOMDictionary.UNITLESS, "Y")));
		// N is SI and derived but named UNITLESS, so only its name keeps it out; rpm is also
		// excluded because its SI flag is N.
		List<UnitOfMeasurement> units = dictionary.getUnitOfMeasurementByIsSIAndCategory("Y", "derived");
		assertEquals(new TreeSet<>(List.of("ft", "ft/s")),
				units.stream().map(UnitOfMeasurement::getSymbol).collect(Collectors.toCollection(TreeSet::new)));
	}

	/** The shipped units convert with their factors; 60 rpm is 2 pi rad/s. */
	@Test
	void uomConversionByShippedFactors() {
		UOMDictionary dictionary = new UOMDictionary();
		dictionary.init(UnitOfMeasurementReader.loadChannels());
		// The check is on the exact decimal string (60 × 2π / 60), so any change in factor
		// precision or number formatting fails it.
		assertEquals("6.283185307179586", dictionary.getUOMConvertedValue("rpm", "rad/s", "60"));
	}

	private static UnitOfMeasurement unit(String symbol, String name, String isSi) {
		UnitOfMeasurement uom = new UnitOfMeasurement();
		uom.setSymbol(symbol);
		uom.setName(name);
		uom.setIs_si(isSi);
		uom.setCategory("derived");
		return uom;
	}

	/** A -09:00 timestamp parsed, carried as nanoseconds and printed back. */
	@Test
	void timestampRoundTrip() {
		BcTimestamp time = new BcTimestamp();
		time.parse("2018-01-10T05:20:00.0008267-09:00", "-09:00");
		// 05:20 at -09:00 is 14:20 UTC, and getTime returns epoch milliseconds.
		assertEquals(Instant.parse("2018-01-10T14:20:00Z").toEpochMilli(), time.getTime());
		// The epoch millis 1515594000000 × 1,000,000 plus 826700 ns from the fraction .0008267 s.
		assertEquals(1515594000000826700L, (long) time.getTimeNano());
		BcTimestamp reverse = new BcTimestamp();
		reverse.setTimeNano(time.getTimeNano());
		assertEquals("2018-01-10T05:20:00.0008267-09:00", reverse.toString("-09:00"));
		// The UTC form reads back to the same time
		BcTimestamp utc = new BcTimestamp();
		// toString without an offset prints the UTC form, which must parse back to the same
		// nanoseconds.
		utc.parse(reverse.toString());
		assertEquals(time.getTimeNano(), utc.getTimeNano());
	}

	/** The main's job averages what raw-data receives over the last 10 s into process-data. */
	@Test
	void socketAnalyzerAveragesRawData() throws Exception {
		DataStreamSocketAnalyzer.main(new String[0]);
		HazelcastInstance member = Hazelcast.getAllHazelcastInstances().iterator().next();
		try {
			IMap<String, Object> raw = member.getMap("raw-data");
			IMap<String, DataPayload> processed = member.getMap("process-data");
			long end = System.currentTimeMillis() + 30000;
			// Each pass writes a sample stamped with the current time, so the 10 s window always
			// holds data; it gives up after 30 s.
			while (!processed.containsKey("ch") && System.currentTimeMillis() < end) {
				raw.set("rig", payload(System.currentTimeMillis(), "ch", "136"));
				Thread.sleep(200);
			}
			// Every sample is 136, so the average is exactly 136.0 whatever the number of samples
			// in the window.
			assertEquals(136.0, Double.parseDouble(processed.get("ch").getVal()));
		} finally {
			// Runs even when the assertion fails, so no member is left running for the next test.
			Hazelcast.shutdownAll();
		}
	}

	/** In slips, a torque rise of 30 or more is a break-out, reported once the block moves. */
	@Test
	void breakingDownSubEvent() {
		BCConnectionSubEventManager manager = new BCConnectionSubEventManager(30L, 30L);
		long t0 = 1182825764026L;
		inSlips(manager, t0, "0", "-0.05");
		// Torque moves from -0.05 to -34.26, a rise of 34.21, which is at least 30.
		inSlips(manager, t0 + 14000, "0", "-34.26");
		// Block height state 1 means the block moves, so the break-out is reported here with the
		// first two timestamps.
		Map<String, DataPayload> output = inSlips(manager, t0 + 28000, "1", "-1.26");
		assertEquals(String.valueOf(t0), output.get(ConnectionEvents.BreakingDownStart.getName()).getVal());
		assertEquals(String.valueOf(t0 + 14000), output.get(ConnectionEvents.BreakingDownEnd.getName()).getVal());
		assertEquals("-34.26", output.get("BreakingDownTorque").getVal());
	}

	private static Map<String, DataPayload> inSlips(BCConnectionSubEventManager manager, long ts, String blockHeightState,
			String torque) {
		Map<String, DataPayload> payloads = new HashMap<>();
		payloads.put("BC_WELL_OE", payload(ts, "BC_WELL_OE", String.valueOf(OperationalEvents.BC_Inslips.getState())));
		String state = BCComplexEventStateVariables.BC_BlockHeightState.getName();
		payloads.put(state, payload(ts, state, blockHeightState));
		payloads.put("rotaryTorque_raw", payload(ts, "rotaryTorque", torque));
		// main passes one map as both the raw data and the target
		return manager.process(payloads, payloads);
	}

	private static DataPayload payload(long ts, String name, String value) {
		return new DataPayload(ts, name, value, "A", "UNITLESS", 1, true, false);
	}
}
