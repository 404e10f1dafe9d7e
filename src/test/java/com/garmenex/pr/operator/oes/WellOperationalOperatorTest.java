package com.garmenex.pr.operator.oes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.Serializable;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.garmenex.TestSupport;
import com.garmenex.DBManager.CassandraBaseDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.BCWellOperationalEventsUtils;
import com.garmenex.pr.common.ConnectionEvents;
import com.garmenex.pr.common.FTAggregationManager;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TrippingEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.processor.oes.DelayedDecisionP;
import com.garmenex.pr.processor.oes.EventCleanerP;
import com.garmenex.pr.processor.oes.StandCalculationP;
import com.garmenex.pr.processor.oes.TripDetectorP;
import com.google.gson.Gson;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.core.test.TestInbox;
import com.hazelcast.jet.core.test.TestOutbox;
import com.hazelcast.jet.core.test.TestProcessorContext;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;

/**
 * WellOperationalOperator: the CSV job behind the licence, then the rules its chain rests on.
 */
class WellOperationalOperatorTest {

	private static Path base;
	private static JetInstance jet;

	@BeforeAll
	static void setUp() throws Exception {
		base = TestSupport.base(Map.of("iot.application.bluecardinal.cassandra.start", "false"));
		jet = TestSupport.jet();
	}

	/** A WellOperational config for well W8B of rig R8B reading the given CSV. */
	static Map<String, Object> config(String csv) {
		String json = "{\"status\":\"Enable\",\"operatorName\":\"OP1\",\"sourceType\":\"csv\",\"windowLength\":\"9000\",\"slideBy\":\"1000\",\"fixedLag\":\"1000\","
				+ "\"CSVDataSourceConfig\":{\"filePath\":\"" + csv + "\",\"rigId\":\"R8B\"},"
				+ "\"yhconfig\":{\"rigId\":\"R8B\",\"wellId\":\"W8B\",\"datePattern\":\"yyyy-MM-dd HH:mm:ss\"},"
				+ "\"inputDataStreams\":{\"yhtime\":{\"mnemonic\":\"DateTime\"},\"holeDepth\":{\"mnemonic\":\"Hole Depth\"},"
				+ "\"bitDepth\":{\"mnemonic\":\"Bit Position\"},\"blockHeight\":{\"mnemonic\":\"Block Height\"},"
				+ "\"hookLoad\":{\"mnemonic\":\"Hook Load\"},\"rotaryRPM\":{\"mnemonic\":\"Top Drive RPM\"},"
				+ "\"totalFlowIn\":{\"mnemonic\":\"Gasto\"},\"rotaryTorque\":{\"mnemonic\":\"Top Drive Torque\"},"
				+ "\"pumpPressure\":{\"mnemonic\":\"Standpipe Pressure 1\"}},"
				+ "\"outputDataStreams\":{\"BC_WELL_OE\":{\"status\":\"Enable\",\"uom\":\"UNITLESS\",\"nullvalue\":\"-999.25\"}},"
				+ "\"inputErrorValues\":{},\"frictionTestConfig\":{},\"velocityConfig\":{},\"operatorNameGlobal\":\"WellOperationalOperator\"}";
		return new Gson().fromJson(json, HashMap.class);
	}

	/**
	 * The bean WellOperationalOperator builds, with its job configuration writing into rootDir
	 * and keeping its Cassandra state under rigId.
	 */
	static ConfigBean bean(Map<String, Object> config, Path rootDir, String rigId) throws Exception {
		ConfigBean bean = new ConfigBean(config);
		JobConfiguration jobConfiguration = new JobConfiguration();
		jobConfiguration.getJobInfo().setOperatorConfig(config);
		jobConfiguration.getJobInfo().setRigId(rigId);
		Files.createDirectories(rootDir);
		jobConfiguration.setRootDir(rootDir.toString());
		bean.setJobConfiguration(jobConfiguration);
		return bean;
	}

	private static boolean cassandraUp() {
		try (Socket socket = new Socket("127.0.0.1", 9042)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The CSV source and the event chain WellOperationalOperator's constructor joins (its licence
	 * check refuses here). The chain keeps its windows in Cassandra and labels them from there, so
	 * the job needs Cassandra with the tables Main creates at start.
	 */
	@Test
	void csvWellRunWritesOperationalEvents() throws Exception {
		assumeTrue(cassandraUp(), "Cassandra on 127.0.0.1:9042");
		// cassandra.start as shipped: Main creates the tables, and the reader stores the raw rows
		// and first clears what an earlier run left for this rig.
		TestSupport.base(Map.of());
		CassandraBaseDAO.createBaseTable();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		StringBuilder rows = new StringBuilder("DateTime,Hole Depth,Bit Position,Block Height,Hook Load,Top Drive RPM,Gasto,Top Drive Torque,Standpipe Pressure 1\n");
		double hole = 3000, bit = 3000, block = 100;
		// 30 s rotary drilling at 1 ft/s; a connection: 10 s picking up off bottom, 20 s in slips
		// while the block goes down; then a trip out of three 90 ft stands, each 15 s pulled at
		// hook load 160 and 15 s in slips at 40.
		for (int i = 0; i < 150; i++) {
			double rpm = 0, flow = 0, hookLoad = 160;
			int stand = (i - 60) % 30;
			if (i < 30) {
				hole += 1; bit += 1; block -= 1; rpm = 100; flow = 500; hookLoad = 150;
			} else if (i < 40) {
				bit -= 2; block += 2;
			} else if (i < 60 || stand >= 15) {
				block -= i < 60 ? 4 : 6; hookLoad = 40;
			} else {
				bit -= 6; block += 6;
			}
			rows.append(format.format(new Date(1_600_000_000_000L + i * 1000L))).append(',').append(hole).append(',').append(bit).append(',')
					.append(block).append(',').append(hookLoad).append(',').append(rpm).append(',').append(flow).append(",5,1000\n");
		}
		File csv = TestSupport.file(base, "in/well8b.csv", rows.toString());
		Map<String, Object> config = config(csv.getAbsolutePath());
		// Without eventAccuracyValue, BCTimeCorrection's deltas stay -999.99 and every change out of
		// drilling into a trip or slips is held back (BCWellOECorrectionNew.verifyBOE); RPM and flow
		// here take the corrector's own thresholds of 5.
		config.put("eventCorrectionConfigs", new Gson().fromJson("{\"eventAccuracyValue\":{\"BC_BitDepth\":\"0.5\",\"BC_RotaryRPM\":\"5\",\"BC_FlowIn\":\"5\"}}", HashMap.class));
		Path rootDir = base.resolve("AppData/Result/well8b_HISTORICAL");
		ConfigBean bean = bean(config, rootDir, "csv_R8B");
		WellOperationalOperator operator = new WellOperationalOperator();
		CSVBatchDataReaderP reader = new CSVBatchDataReaderP(bean.getYhconfig(), bean.getCsvDataSourceConfig(), bean.inputChannels,
				operator.getChannelUoMBasedFactor(bean.inputChannelsConfig), bean.getJobConfiguration());
		reader.setFilePath(csv.getAbsolutePath());
		FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> context = (FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> & Serializable) ctx -> new CSVBatchDataReaderP.FileReader(reader);
		Pipeline pipeline = Pipeline.create();
		operator.createStreamStageFromStreanPayloadStage(pipeline.readFrom(BCSources._CSVBatchDataReaderP(reader, context)), bean).writeTo(Sinks.noop());
		jet.getMap("W8BBC_WELL_OE").clear();
		Job job = jet.newJob(pipeline, new JobConfig().setName("R8B_W8B_OperationalEvent8b"));
		Path trips = rootDir.resolve("W8B_tripping_data.csv");
		for (int i = 0; i < 600 && !(Files.exists(trips) && Files.readAllLines(trips).size() > 2); i++) {
			Thread.sleep(100);
		}
		job.cancel();

		// The windows come back from Cassandra labelled, one row a second, drilling with rising bit depth.
		List<String[]> events = Files.readAllLines(rootDir.resolve("W8B_complex_event.csv")).stream().skip(1).map(row -> row.split(","))
				.collect(Collectors.toList());
		String drilling = String.valueOf(OperationalEvents.BC_RotaryDrilling.getState());
		assertTrue(events.stream().limit(10).allMatch(row -> row[0].equals(drilling)));
		assertTrue(Double.parseDouble(events.get(9)[1]) > Double.parseDouble(events.get(0)[1]));
		// DelayedDecisionP writes each change once, drilling first; the events after it reach the
		// connection, trip and stand stages.
		assertEquals(drilling, Files.readAllLines(rootDir.resolve("W8B_output_data.csv")).get(1).split(",")[0]);
		assertTrue(column(rootDir.resolve("W8B_connection_data.csv"), 0).contains(String.valueOf(ConnectionEvents.ConnectionStart.getState())));
		assertTrue(column(trips, 0).contains(String.valueOf(TrippingEvents.TripOutStart.getState())), Files.readAllLines(trips).toString());
		assertTrue(column(rootDir.resolve("W8B_stand_output_data.csv"), 5).contains("Remove"));
		// EventCleanerP shares the settled event, no longer drilling.
		assertNotEquals(OperationalEvents.BC_RotaryDrilling, jet.getMap("W8BBC_WELL_OE").get("BC_Current_WELL_OE"));
	}

	private static DataPayload payload(String name, double value) {
		return new DataPayload(0, name, String.valueOf(value), "", "", 0.1, true, false);
	}

	/** One window's channel aggregates as BasicEventP hands them to the event rules. */
	private static Map<String, DataPayload> window(double bitDepth, double bitSlope, double blockSlope, double rpm, double flow,
			double hookLoad) {
		Map<String, DataPayload> window = new HashMap<>();
		window.put("bitDepth_raw", payload("bitDepth_raw", bitDepth));
		window.put("bitDepth_slope", payload("bitDepth_slope", bitSlope));
		window.put("holeDepth_raw", payload("holeDepth_raw", 3000));
		window.put("holeDepth_middle", payload("holeDepth_middle", 3000));
		window.put("holeDepth_slope", payload("holeDepth_slope", 0));
		window.put("blockHeight_avg", payload("blockHeight_avg", 40));
		window.put("blockHeight_slope", payload("blockHeight_slope", blockSlope));
		window.put("rotaryRPM_avg", payload("rotaryRPM_avg", rpm));
		window.put("rotaryRPM_slope", payload("rotaryRPM_slope", 0));
		window.put("totalFlowIn_avg", payload("totalFlowIn_avg", flow));
		window.put("hookLoad_avg", payload("hookLoad_avg", hookLoad));
		return window;
	}

	/** The event the rules give for the last of the windows, seen in order by one instance. */
	@SafeVarargs
	private static OperationalEvents event(double blockLoad, Map<String, DataPayload>... windows) {
		BCWellOperationalEventsUtils rules = new BCWellOperationalEventsUtils(1.0, new HashMap<>(), blockLoad, true, "test");
		String state = null;
		for (Map<String, DataPayload> window : windows) {
			state = rules.getOperationalEvents(1000, window, "W8B").get("BC_WELL_OE").getVal();
		}
		return OperationalEvents.canContainState(Integer.valueOf(state));
	}

	@Test
	void eventRulesNameTheMotion() {
		// On bottom, hole and bit deepening: drilling, rotary or slide by the RPM. The first window
		// only sets the depths: a hole depth jump over 90 (from 0) rules drilling out.
		Map<String, DataPayload> drilling = window(3000, 1, -1, 120, 500, 150);
		drilling.put("holeDepth_slope", payload("holeDepth_slope", 1));
		drilling.put("holeDepth_middle", payload("holeDepth_middle", 3001));
		assertEquals(OperationalEvents.BC_Reaming, event(0, drilling));
		assertEquals(OperationalEvents.BC_RotaryDrilling, event(0, window(3000, 0, 0, 120, 500, 150), drilling));
		drilling.put("rotaryRPM_avg", payload("rotaryRPM_avg", 0));
		assertEquals(OperationalEvents.BC_SlideDrilling, event(0, window(3000, 0, 0, 0, 500, 150), drilling));
		// Off bottom: still bit with a moving block, or hook load under the block load, is in slips.
		assertEquals(OperationalEvents.BC_Inslips, event(0, window(2000, 0, 1, 0, 0, 150)));
		assertEquals(OperationalEvents.BC_Inslips, event(40, window(900, 0, 0, 0, 0, 50)));
		// The bit goes deeper while the block goes down, and the reverse.
		assertEquals(OperationalEvents.BC_Reaming, event(0, window(2000, 1, -1, 120, 500, 150)));
		assertEquals(OperationalEvents.BC_BackReaming, event(0, window(2000, -1, 1, 120, 500, 150)));
		assertEquals(OperationalEvents.BC_RotateAndCirculate, event(0, window(2000, 0, 0, 120, 500, 150)));
		assertEquals(OperationalEvents.BC_PumpIn, event(0, window(2000, 1, -1, 0, 500, 150)));
		assertEquals(OperationalEvents.BC_PumpOut, event(0, window(2000, -1, 1, 0, 500, 150)));
		assertEquals(OperationalEvents.BC_Circulate, event(0, window(2000, 0, 0, 0, 500, 150)));
		assertEquals(OperationalEvents.BC_RotatingIn, event(0, window(2000, 1, -1, 120, 0, 150)));
		assertEquals(OperationalEvents.BC_RotatingOut, event(0, window(2000, -1, 1, 120, 0, 150)));
		assertEquals(OperationalEvents.BC_Rotating, event(0, window(2000, 0, 0, 120, 0, 150)));
		assertEquals(OperationalEvents.BC_TripIn, event(0, window(2000, 1, -1, 0, 0, 150)));
		assertEquals(OperationalEvents.BC_TripOut, event(0, window(2000, -1, 1, 0, 0, 150)));
		assertEquals(OperationalEvents.BC_Stationary, event(0, window(2000, 0, 0, 0, 0, 150)));
		// Bit and block moving the same way match no motion.
		assertEquals(OperationalEvents.BC_Unknown, event(0, window(2000, 1, 1, 0, 0, 150)));
		assertEquals(OperationalEvents.BC_NoDataAvailable, event(0, window(-999.25, 0, 0, 0, 0, 150)));
	}

	@Test
	void frictionTestKeepsHoleAndBitDepthApart() {
		// Back reaming off bottom: the friction test's hole depth is the hole's, not the bit's.
		Map<String, DataPayload> sample = Map.of("holeDepth", payload("holeDepth", 3000), "bitDepth", payload("bitDepth", 2950),
				"hookLoad", payload("hookLoad", 150));
		Map<String, DataPayload> ft = new FTAggregationManager().process(1000, 1, OperationalEvents.BC_BackReaming, sample);
		assertEquals(List.of("3000.0", "2950.0"), List.of(ft.get("DVER_BR").getVal(), ft.get("DBTM_BR").getVal()));
	}

	private static JetEvent<TimestampedEntry<String, Map<String, DataPayload>>> entry(long ts, OperationalEvents event) {
		return entry(ts, Map.of("BC_WELL_OE", String.valueOf(event.getState()), "bitDepth_avg", "2000.0"));
	}

	private static JetEvent<TimestampedEntry<String, Map<String, DataPayload>>> entry(long ts, Map<String, String> channels) {
		Map<String, DataPayload> values = new HashMap<>();
		channels.forEach((name, value) -> values.put(name, new DataPayload(ts, name, value, "A", "UNITLESS", 1, true, false)));
		return JetEvent.jetEvent(ts, new TimestampedEntry<>(ts, "ALL", values));
	}

	/** A window of the given event, with bit and hole depth. */
	private static Object at(long ts, OperationalEvents event, double bitDepth, double holeDepth) {
		return entry(ts, Map.of("BC_WELL_OE", String.valueOf(event.getState()), "bitDepth_avg", String.valueOf(bitDepth),
				"bitDepth_raw", String.valueOf(bitDepth), "holeDepth_avg", String.valueOf(holeDepth)));
	}

	/** A connection starting at ts with the bit at the given depth. */
	private static Object connection(long ts, double bitDepth, double holeDepth) {
		return entry(ts, Map.of("BC_ConnectionEvent", "1", "BC_ConnectionEventTimestamp", String.valueOf(ts),
				"bitDepth_avg", String.valueOf(bitDepth), "holeDepth_avg", String.valueOf(holeDepth)));
	}

	private static List<String> column(Path file, int index) throws Exception {
		return Files.readAllLines(file).stream().skip(1).map(row -> row.split(",")[index]).collect(Collectors.toList());
	}

	@Test
	void standsAndTripsAreDetected() throws Exception {
		// Processor state is kept per rig in Cassandra when it is up: a rig of its own per run.
		String rig = "csv_R8B_" + System.currentTimeMillis();
		Path rootDir = base.resolve("AppData/Result/stands_HISTORICAL");
		ConfigBean bean = bean(config("unused.csv"), rootDir, rig);

		// Stands of 80 to 110 ft between connections count; a shorter move waits for the next one.
		process(new StandCalculationP(bean), List.of(connection(1000, 90, 90), connection(2000, 180, 180),
				connection(3000, 200, 200), connection(4000, 270, 270)));
		Path stands = rootDir.resolve("W8B_stand_output_data.csv");
		assertEquals(List.of("1", "2", "3"), column(stands, 4));
		assertEquals(List.of("90.0", "90.0", "90.0"), column(stands, 3));

		// A trip out starts where the bit began going up, once it is 180 ft (two stands) higher.
		process(new TripDetectorP(bean), List.of(at(1000, OperationalEvents.BC_TripOut, 3000, 3000),
				at(2000, OperationalEvents.BC_Inslips, 2910, 3000), at(3000, OperationalEvents.BC_TripOut, 2900, 3000),
				at(4000, OperationalEvents.BC_Inslips, 2810, 3000), at(5000, OperationalEvents.BC_TripOut, 2800, 3000)));
		List<String> trips = Files.readAllLines(rootDir.resolve("W8B_tripping_data.csv"));
		assertEquals(2, trips.size(), trips.toString());
		assertEquals(List.of(String.valueOf(TrippingEvents.TripOutStart.getState()), "3000.0"),
				List.of(trips.get(1).split(",")[0], trips.get(1).split(",")[3]));
	}

	/** Runs the items through one processor instance and returns what it emitted. */
	private static List<Object> process(AbstractProcessor processor, List<Object> items) throws Exception {
		TestOutbox outbox = new TestOutbox(1000);
		processor.init(outbox, new TestProcessorContext().setJetInstance(jet));
		TestInbox inbox = new TestInbox(items);
		processor.process(0, inbox);
		List<Object> out = new ArrayList<>();
		outbox.drainQueueAndReset(0, out, false);
		processor.close();
		return out;
	}

	@SuppressWarnings("unchecked")
	@Test
	void settledEventsAreWrittenAndSharedOncePerChange() throws Exception {
		Path rootDir = base.resolve("AppData/Result/rules_HISTORICAL");
		ConfigBean bean = bean(config("unused.csv"), rootDir, "csv_R8B_rules");
		List<Object> events = List.of(entry(1000, OperationalEvents.BC_RotaryDrilling), entry(2000, OperationalEvents.BC_RotaryDrilling),
				entry(3000, OperationalEvents.BC_TripOut));

		// DelayedDecisionP passes every window on and writes a row only when the event changes.
		assertEquals(3, process(new DelayedDecisionP(bean), events).size());
		List<String> rows = Files.readAllLines(rootDir.resolve("W8B_output_data.csv"));
		assertEquals(3, rows.size());
		assertEquals(List.of("0", "10"), List.of(rows.get(1).split(",")[0], rows.get(2).split(",")[0]));

		// EventCleanerP keeps BC_WELL_OE only on a change and shares the latest under <well>BC_WELL_OE.
		List<Object> cleaned = process(new EventCleanerP(bean), events);
		List<Boolean> kept = new ArrayList<>();
		for (Object item : cleaned) {
			kept.add(((JetEvent<TimestampedEntry<String, Map<String, DataPayload>>>) item).payload().getValue().containsKey("BC_WELL_OE"));
		}
		assertEquals(List.of(true, false, true), kept);
		assertEquals(OperationalEvents.BC_TripOut, jet.getMap("W8BBC_WELL_OE").get("BC_Current_WELL_OE"));
	}
}
