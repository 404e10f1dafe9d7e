/*
 * Turns a per-rig stream of timestamped channel maps into stand counts, stand metadata, an
 * about-to-tag-bottom flag and torque-and-drag averages, running as a Hazelcast Jet processor.
 * Each input is passed downstream before anything else happens. tryProcess then reads depths, the
 * operational event code and the connection event, updates counters held in fields, and calls
 * emitStand, emitTorqueAndDrag and detectAboutToTagBottom to build new items. Every new item goes
 * through emitOrQueue, which keeps output order by queueing in pendingEmits whenever the outbox
 * refuses. Counters are restored on the first item from a serialized copy that close writes to the
 * prestate table, and results are also appended to CSV files under the job root and to a Cassandra
 * event table.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.google.gson.JsonObject;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.BCRawData;
import com.garmenex.pr.common.ConnectionEvents;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.utils.AppProperties;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Serializable so that close can write the whole instance, minus its transient writers, session
 * and buffers, as one state blob. Closeable so that the same close also releases any open writers.
 */
public class StandCalculationP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private String operatorName = "";
	private double freq = 1.0d;

	/**
	 * standCount is the running stand number. prevStandCount holds the count at the last
	 * BC_Stand_Detected emission, so the depth-triggered detection fires at most once per count.
	 * lastStandCount lets the torque-and-drag section notice a new stand and reset its per-stand
	 * values.
	 */
	private int standCount, lastStandCount = 0, prevStandCount;
	/**
	 * Bounds, in bit-depth units, that a depth step must fall within to be booked as exactly one
	 * stand.
	 */
	private int minStandLength, maxStandLength;
	/**
	 * Depth gain that counts as real progress. It is used both by the BC_Stand_Detected trigger
	 * and by the stand booking on connection starts.
	 */
	private int standInProgressThreshold;
	/**
	 * Chooses when emitStand re-arms standEventEnable: "Drilling", "Tripping" or any other value
	 * (see the end of emitStand).
	 */
	private String standType = "ALL";
	/**
	 * Gate for the depth-triggered BC_Stand_Detected event. It is cleared after each detection and
	 * set again only by emitStand.
	 */
	private boolean standEventEnable = true;
	/**
	 * Divisor used to estimate the stand count from absolute bit depth. With 93, a bit depth of
	 * 950 gives (int)(950 / 93) = 10.
	 */
	private int actualStandLength;
	/**
	 * previousBitDepth is the bit depth of the last booked stand. tempRestBitDepth holds a step
	 * too short to book, so that the next connection can combine or split it.
	 */
	private double previousBitDepth, previousHoleDepth, tempRestBitDepth;
	/**
	 * Connection times paired with previousBitDepth and tempRestBitDepth. A held time not later
	 * than previousTime marks the held step as outdated.
	 */
	private long tempConnectionTime, previousTime;

	/**
	 * Transient, so it is not serialized. It is reopened in append mode for every friction-test
	 * write and closed afterwards.
	 */
	private transient BufferedWriter ftBrw = null;
	private File ftSrcFile = null;
	/**
	 * A TreeMap, so the init header lists the keys in sorted order. emitTorqueAndDrag appends its
	 * CSV fields in that same order.
	 */
	private TreeMap<String, String> frictionTestValues = new TreeMap<>();
	private transient BufferedWriter ftCommonBrw = null;
	/**
	 * Its key set decides which payload keys writeFTCommonCSV writes. It starts empty.
	 */
	private TreeMap<String, String> frictionTestCommonValues = new TreeMap<>();

	/**
	 * brw serves the stand CSV and the stand metadata CSV. detectedBrw serves the stand-detected
	 * CSV. Both are opened per write and closed in finally blocks.
	 */
	private transient BufferedWriter brw = null;
	private transient BufferedWriter detectedBrw = null;
	/**
	 * The File objects are built from the asset id on first use and then reused.
	 */
	private File srcFile1 = null;
	private File srcFile2 = null;
	private File standMataData = null;
	/**
	 * Key given to every TimestampedEntry this processor creates.
	 */
	private final String CONSTANT_KEY = "ALL";

	private JobConfiguration jobConfiguration = null;

	/**
	 * Defaults for the about-to-tag-bottom check. The constructor replaces both from ConfigBean.
	 */
	private Double tripInTagBottomDelta = 50d;
	private Double vadarInitiateDepth = 1000d;
	/**
	 * A latch set by detectIntoHole on inward events. It is cleared on outward events or once
	 * BC_AboutToTagBottom has been emitted.
	 */
	private boolean inToHole;

	/**
	 * Bit depth at the last drilling sample. The negative-stand branch uses it to book a stand at
	 * the last drilling position.
	 */
	private double previousDrillingBitDepth;
	/**
	 * When enabled, a BC_Stand_Detected event goes out whenever more than simulationTimeInterval
	 * ms of item time have passed since prevStandSimulationTime, whatever the depths are.
	 */
	private boolean standEventSimulationEnable = true;
	private long prevStandSimulationTime = 0L;
	private long simulationTimeInterval = 0L;

	/**
	 * Each detection adds 90 and 1 to these. With simulation off, they are overwritten by the real
	 * bit depth and stand count before use.
	 */
	private double simulationDepth = 90;
	private long simulationCount = 1;
	/**
	 * Friction-test category of the sampling window now open. An empty string means no window is
	 * open.
	 */
	private String prevFTEvents = "";

	/**
	 * dataCount and RPMValues sum the samples of the open window, so TD_rpm = RPMValues /
	 * dataCount. TorqueValues is only reset and restored here.
	 */
	private double dataCount = 0d, TorqueValues = 0d, RPMValues = 0d;
	/**
	 * True unless the latest non-empty BC_OpenHoleEvent was "1".
	 */
	private boolean isInsideCase = false;

	/**
	 * Page buffer for raw samples fetched from the DAO while a window is evaluated. clearTDData
	 * empties it.
	 */
	private transient List<BCRawData> bcRawDatas = new ArrayList<>();

	/**
	 * Start time (yhtime) of the open window, where 0 means none. While the window is evaluated it
	 * moves forward to each fetched sample's timestamp, so the next page starts there.
	 */
	private long initialTime = 0l;
	/**
	 * mudWeight is subtracted from every emitted hookload. Drilling or pump-out resets it,
	 * together with isMudWeight and tripInCount. tripInCount counts Insert stands at unchanged
	 * hole depth, and isTripInStand is set once it reaches 5.
	 */
	private double lastHookload = 0d;
	private double mudWeight = 0d;
	private boolean isMudWeight = false, isTripInStand = false;
	private long tripInCount = 0l;

	/**
	 * prevEvent is the event of the last item that carried BC_WELL_OE. drillingEvent is the last
	 * drilling event, reported as eventState in the stand metadata.
	 */
	private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
	private OperationalEvents drillingEvent = OperationalEvents.BC_Undefined;
	/**
	 * Metadata of the last drilling stand. The next stand takes its starttime and depthStart from
	 * it. It is transient, so it is empty again after a restore.
	 */
	private transient JsonObject preStandMetaData = null;
	/**
	 * drillingStartTime is the first drilling sample since the last Insert stand.
	 * drillingEventStartTime is the start of the current drilling run, and
	 * nonDrillingEventStartTime the start of the pause that followed. A value of 0 means not
	 * started.
	 */
	private long drillingStartTime = 0, drillingEventStartTime = 0, nonDrillingEventStartTime = 0;
	/**
	 * onbottomDrillingTime adds up drilling-run lengths. offbottomTime holds pause time and feeds
	 * tmOther and tmDrill in the metadata.
	 */
	private long onbottomDrillingTime = 0, offbottomTime = 0;
	/**
	 * Sums and counts behind the hookloadRotating and drillingTorque averages in the stand
	 * metadata. They are reset after each Insert stand.
	 */
	private double hookloadRotatingValues = 0d, hookloadRotatingCount = 0d;
	private double torqueValues = 0d, torqueCount = 0d;
	/**
	 * Reset by clearTDData. The hookload evaluation in tryProcess works on a local variable of the
	 * same name.
	 */
	private Double maxHooklaod = 0d;

	/**
	 * References for the TD deltas: the last accepted Stationary and Rotating hookloads, and the
	 * last SO_Rotating torque. All three return to 0 when the stand count changes.
	 */
	private double lastRotatingHookload = 0d;
	private double lastStationaryHookload = 0d;
	private double lastTorqueValue = 0d;
	/**
	 * tDHookload keeps the last accepted value per category, and per "MAX_" + category for peaks,
	 * for the consistency gate. isTDValuePresent marks categories already emitted for the current
	 * stand, so each is emitted at most once per stand.
	 */
	public Map<String, Double> tDHookload = new HashMap<>();
	public Map<String, Double> isTDValuePresent = new HashMap<>();

	/**
	 * Shortest window, in ms, that is evaluated. A window closed sooner (default 10 s) is
	 * discarded.
	 */
	private long tDSmallOEAvoid = Duration.ofSeconds(10).toMillis();
	/**
	 * Percent tolerance of the consistency gate, default 10. Replaced when the configuration has
	 * torqueAndDragDelta.
	 */
	private Double tDPointDelta = 10d;
	/**
	 * FIFO of output items the outbox refused, drained before anything new is emitted.
	 */
	private transient ArrayDeque<Object> pendingEmits = new ArrayDeque<>();

	/**
	 * rigID keys every Cassandra row written here. The two SQL strings are prefixes that later get
	 * a VALUES clause appended.
	 */
	private String rigID = null;
	private transient Session con = null;
	private String SQL_FOR_INSERT_EVENT = "INSERT INTO event_data (rig_name, event_type, yhtime, value, payload)";
	private String SQl_FOR_INSERT_STATE = "INSERT INTO prestate_data (rig_name, key, yhtime, value)";

	/**
	 * The restore runs lazily on the first item instead of in init, and this flag keeps it to one
	 * run.
	 */
	private boolean initPreviosState = false;
	private transient StandCalculationP prevStandCalculationP = null;

	/**
	 * Drilling reference for the negative-stand branch. BC_DepthCorrection sets the pair to
	 * BCConstants._LAS and 0, which disables that branch until drilling is seen again.
	 */
	private double previousDrillingHoleDepth = 0d;
	private long previousDrillingTime = 0;

	private transient PayloadDAO payloadDao = null;

	private long threshold = 200l;
	/**
	 * staleHoleDepth is the highest non-zero hole depth since the last Insert stand, and
	 * staleDetectedTime the item time at which it was reached. That time is reported as staleTime.
	 */
	private long staleDetectedTime = 0l;
	private double staleHoleDepth = 0d;
	/**
	 * Read from application properties when the object is built, with "true" as the default. It
	 * decides whether stand metadata is also appended to a CSV.
	 */
	private boolean writeStandMetaData = Boolean.valueOf(
			AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.write.stand.metadata",
					"true"));
	private static final Logger _log = Logger.getLogger(StandCalculationP.class);

	/**
	 * Copies thresholds and job settings from the config and opens the Cassandra session and DAO.
	 * Both are transient, so they are not part of the serialized state.
	 */
	public StandCalculationP(@Nonnull ConfigBean configBean) {

		this.standInProgressThreshold = configBean.getStandInProgressThreshold();
		this.standType = configBean.getStandType();
		this.operatorName = configBean.getOperatorName();
		this.freq = configBean.getFreq();

		this.actualStandLength = configBean.getActualStand();
		this.minStandLength = configBean.getMinStand();
		this.maxStandLength = configBean.getMaxStand();
		this.tripInTagBottomDelta = configBean.getTripInTagBottomDelta();
		this.vadarInitiateDepth = configBean.getVadarInitiateDepth();
		this.jobConfiguration = configBean.getJobConfiguration();
		this.simulationTimeInterval = configBean.getSimulationTimeInterval();
		this.standEventSimulationEnable = configBean.isStandEventSimulationEnable();
		this.rigID = jobConfiguration.getJobInfo().getRigId();
		this.con = CassandraDBManager.getConnection();
		this.payloadDao = new PayloadDAO();
	}

	/**
	 * Writes CSV headers and parses the operator config. Any exception is logged and swallowed.
	 * One thrown by the file steps also skips super.init and parseConfig, which leaves the default
	 * torque-and-drag settings in place.
	 */
	@Override
	protected void init(Processor.Context context) throws Exception {
		try {
			// ===========Build stand csv==============
			standBuilder();
			standDetectedBuilder();
			// ===========Build stand csv==============
			// for now we are set with data channels
			frictionTestValues.put("TD_MeasurementType", "");
			// These keys become the friction-test header. Sorted, they read TD_Depth, TD_EndTime,
			// TD_HKLD, TD_HookLoadDelta, TD_MeasurementType, TD_StandNo, TD_Startime,
			// TD_StatisticType, TD_Torque, TD_TorqueDelta, TD_isInsideCase, TD_rpm.
			frictionTestValues.put("TD_HKLD", "");
			frictionTestValues.put("TD_Torque", "");
			frictionTestValues.put("TD_StandNo", "");
			frictionTestValues.put("TD_Depth", "");
			frictionTestValues.put("TD_rpm", "");
			frictionTestValues.put("TD_isInsideCase", "");
			frictionTestValues.put("TD_Startime", "");
			frictionTestValues.put("TD_EndTime", "");
			frictionTestValues.put("TD_StatisticType", "");
			frictionTestValues.put("TD_HookLoadDelta", "");
			frictionTestValues.put("TD_TorqueDelta", "");

			// Each key is followed by a comma, so the header line ends in a comma just like the
			// data rows.
			StringBuilder ftBuilder = new StringBuilder();
			for (Entry<String, String> channel : frictionTestValues.entrySet()) {
				ftBuilder.append(channel.getKey() + ",");
			}

			// An asset id of "A1" gives "A1_friction_test_stand_count.csv". An empty id gives the
			// bare name with no underscore.
			String ftStandCountFileName = jobConfiguration.getJobInfo().getAssetId();
			if (!ftStandCountFileName.isEmpty()) {
				ftStandCountFileName += "_";
			}
			ftStandCountFileName += "friction_test_stand_count.csv";
			ftSrcFile = new File(jobConfiguration.getRootDir() + File.separator + ftStandCountFileName);
			// Append mode keeps rows from earlier runs. The header goes in only while the file is
			// still empty.
			ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));

			if (ftSrcFile.length() <= 0) {
				ftBrw.write(ftBuilder.toString() + "\n");
			}
			ftBrw.flush();

			super.init(context);
			Map<String, Object> operatorConfig = jobConfiguration.getJobInfo().getOperatorConfig();
			parseConfig(operatorConfig);
		} catch (Exception e) {
			_log.error("StandCalculationP -init() -JobName: " + jobConfiguration.getJobInfo().getJobName()
					+ " -Message: Unable to process data. -Error:" + e.getMessage());
		} finally {
			// emitTorqueAndDrag reopens the file for every row, so the writer is closed here.
			if (ftBrw != null) {
				ftBrw.close();
			}
		}
	}

	/**
	 * Loads the serialized copy stored under this rig and name through the DAO and copies the
	 * listed counters into this instance. Fields not copied, such as standEventEnable, inToHole,
	 * isInsideCase, prevStandSimulationTime and lastTorqueValue, keep their constructor values. A
	 * null result or an exception leaves all defaults in place.
	 */
	private void InitPreviosState() {
		try {
			prevStandCalculationP = (StandCalculationP) this.payloadDao.getPreStateobject(this.rigID,
					"StandCalculationP", true);
			if (prevStandCalculationP != null) {
				this.standCount = prevStandCalculationP.standCount;
				this.lastStandCount = prevStandCalculationP.lastStandCount;
				this.prevStandCount = prevStandCalculationP.prevStandCount;
				this.previousBitDepth = prevStandCalculationP.previousBitDepth;
				this.previousHoleDepth = prevStandCalculationP.previousHoleDepth;
				this.tempRestBitDepth = prevStandCalculationP.tempRestBitDepth;
				this.tempConnectionTime = prevStandCalculationP.tempConnectionTime;
				this.previousTime = prevStandCalculationP.previousTime;
				this.previousDrillingBitDepth = prevStandCalculationP.previousDrillingBitDepth;
				this.simulationDepth = prevStandCalculationP.simulationDepth;
				this.simulationCount = prevStandCalculationP.simulationCount;
				this.prevFTEvents = prevStandCalculationP.prevFTEvents;
				this.dataCount = prevStandCalculationP.dataCount;
				this.TorqueValues = prevStandCalculationP.TorqueValues;
				this.torqueValues = prevStandCalculationP.torqueValues;
				this.RPMValues = prevStandCalculationP.RPMValues;
				this.lastHookload = prevStandCalculationP.lastHookload;
				this.mudWeight = prevStandCalculationP.mudWeight;
				this.tripInCount = prevStandCalculationP.tripInCount;
				this.prevEvent = prevStandCalculationP.prevEvent;
				this.drillingEvent = prevStandCalculationP.drillingEvent;
				this.drillingStartTime = prevStandCalculationP.drillingStartTime;
				this.drillingEventStartTime = prevStandCalculationP.drillingEventStartTime;
				this.nonDrillingEventStartTime = prevStandCalculationP.nonDrillingEventStartTime;
				this.offbottomTime = prevStandCalculationP.offbottomTime;
				this.hookloadRotatingValues = prevStandCalculationP.hookloadRotatingValues;
				this.hookloadRotatingCount = prevStandCalculationP.hookloadRotatingCount;
				this.torqueCount = prevStandCalculationP.torqueCount;
				this.lastRotatingHookload = prevStandCalculationP.lastRotatingHookload;
				this.lastStationaryHookload = prevStandCalculationP.lastStationaryHookload;
				// The two maps are taken by reference from the deserialized object, not copied
				// entry by entry.
				this.tDHookload = prevStandCalculationP.tDHookload;
				this.isTDValuePresent = prevStandCalculationP.isTDValuePresent;
				this.staleDetectedTime = prevStandCalculationP.staleDetectedTime;
				this.staleHoleDepth = prevStandCalculationP.staleHoleDepth;
				this.initialTime = prevStandCalculationP.initialTime;
			}
		} catch (Exception e) {
			_log.error("StandCalculationP -InitPreviosState() -JobName: " + jobConfiguration.getJobInfo().getJobName()
					+ " -Message: Facing issues in initilize BasicEventP  -Error: " + e.getMessage());
		}
	}

	/**
	 * Both keys fall back to 10000 ms and 10 percent when absent. String.valueOf lets numbers and
	 * strings parse alike. A non-numeric value throws, and init catches and logs it.
	 */
	private void parseConfig(Map<String, Object> operatorConfig) {
		if (operatorConfig.containsKey("torqueAndDragDelta")) {
			Map<String, Object> torqueAndDragValue = (Map<String, Object>) operatorConfig.get("torqueAndDragDelta");
			this.tDSmallOEAvoid = Long.parseLong(
					String.valueOf(torqueAndDragValue.getOrDefault("TDSmallOEAvoid", "10000")));
			this.tDPointDelta = Double
					.parseDouble(String.valueOf(torqueAndDragValue.getOrDefault("TDPointDelta", "10")));
		}
	}

	/**
	 * Returning false while queued output cannot be flushed makes Jet offer the same item again,
	 * so nothing from it is used until the queue is empty. Past that point it returns true even
	 * after an exception, and the item counts as consumed.
	 */
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		if (!emitPending()) {
			return false;
		}
		try {
			if (!initPreviosState) {
				InitPreviosState();
				initPreviosState = true;
			}
			// The item must be a JetEvent wrapping a TimestampedEntry of channel maps. Any other
			// type throws, and the catch below drops the item.
			TimestampedEntry<String, Map<String, DataPayload>> payloads = (TimestampedEntry<String, Map<String, DataPayload>>) ((JetEvent) item)
					.payload();

			// The input is queued before the items derived from it, so downstream always receives
			// it first.
			emitOrQueue(JetEvent.jetEvent(payloads.getTimestamp(), payloads));

			Map<String, String> outputResult = new HashMap<>();
			if (_log.isDebugEnabled())
				_log.debug(jobConfiguration.getJobInfo().getJobName() + " - StandCalculationP Input Data-->::: "
						+ payloads);
			double currentBitDepth = 0.0;
			double currentHoleDepth = 0.0;

			// Flattens the payload into channel name → string value. The instanceof test fails
			// only for null values, which are left out.
			for (Entry<String, DataPayload> payload : payloads.getValue().entrySet()) {
				if (payload.getValue() instanceof DataPayload) {
					outputResult.put(payload.getKey(), payload.getValue().getVal());
				}
			}

			// The raw channel takes priority and the _avg channel is the fallback. When both are
			// absent or empty the depth stays 0.
			if (outputResult.containsKey("holeDepth") && !outputResult.get("holeDepth").isEmpty()) {
				currentHoleDepth = Double.parseDouble(outputResult.get("holeDepth"));
			} else {
				if (outputResult.containsKey("holeDepth_avg") && !outputResult.get("holeDepth_avg").isEmpty()) {
					currentHoleDepth = Double.parseDouble(outputResult.get("holeDepth_avg"));
				}
			}
			if (outputResult.containsKey("bitDepth") && !outputResult.get("bitDepth").isEmpty()) {
				currentBitDepth = Double.parseDouble(outputResult.get("bitDepth"));
			} else {
				if (outputResult.containsKey("bitDepth_avg") && !outputResult.get("bitDepth_avg").isEmpty()) {
					currentBitDepth = Double.parseDouble(outputResult.get("bitDepth_avg"));
				}
			}

			if (currentHoleDepth != 0) {

				// Follows the running maximum hole depth. For hole depths 100, 105, 105 the time
				// recorded is that of the first 105.
				if (staleHoleDepth < currentHoleDepth) {

					staleHoleDepth = currentHoleDepth;
					staleDetectedTime = payloads.getTimestamp();
				}
			}

			// yhtime stays 0 when absent. It becomes the timestamp of the BCRawData built below.
			long yhtime = 0l;
			if (outputResult.containsKey("yhtime") && !outputResult.get("yhtime").isEmpty()) {
				yhtime = Long.valueOf(outputResult.get("yhtime"));
			}

			if (outputResult.containsKey("BC_OpenHoleEvent") && !outputResult.get("BC_OpenHoleEvent").isEmpty()) {
				// "1" means the bit is in open hole, so isInsideCase becomes false. Any other
				// non-empty value sets it true.
				isInsideCase = !(String.valueOf(outputResult.get("BC_OpenHoleEvent")).equals("1") ? true : false);
			}

			if (outputResult.containsKey("BC_WELL_OE")) {
				// BC_WELL_OE is parsed with no emptiness check. A non-integer value throws, and
				// the catch ends processing of this item.
				OperationalEvents event = OperationalEvents.canContainState(Integer.valueOf(outputResult.get("BC_WELL_OE")));
				detectIntoHole(event);
			}
			// Two ways to trigger: a real rise of more than standInProgressThreshold since the
			// last booked stand while the count differs from the last detection and the gate is
			// armed, or a simulation interval running out. Example: previousBitDepth 1000,
			// threshold 60, current 1070 gives 70 > 60.
			if ((previousBitDepth != 0 && (currentBitDepth - previousBitDepth) > standInProgressThreshold
					&& prevStandCount != standCount && standEventEnable)
					|| (standEventSimulationEnable
							&& payloads.getTimestamp() - prevStandSimulationTime > simulationTimeInterval)) {
				String dataValue = "";

				simulationDepth += 90;
				simulationCount += 1;
				if (!standEventSimulationEnable) {
					simulationDepth = currentBitDepth;
					simulationCount = standCount;

				}
				// The value is "count#flag#depth", where flag is 0 when hole depth moved since the
				// last stand and 1 when it did not. Example: "5#0#540.0".
				if (previousHoleDepth != currentHoleDepth) {
					dataValue = simulationCount + "#" + 0 + "#" + String.valueOf(simulationDepth);
				} else {
					dataValue = simulationCount + "#" + 1 + "#" + String.valueOf(simulationDepth);
				}

				Map<String, DataPayload> standEventPayloads = new HashMap<>();
				standEventPayloads.put("BC_Stand_Detected", new DataPayload(payloads.getTimestamp(), "BC_Stand_Detected",
						dataValue, "A", "ft", 1.0, true, true));

				TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(
						payloads.getTimestamp(), CONSTANT_KEY, standEventPayloads);

				emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));

				// Same file name rule as standDetectedBuilder, in case init failed before setting
				// it.
				if (srcFile2 == null) {

					String standOutputFileName = jobConfiguration.getJobInfo().getAssetId();
					if (!standOutputFileName.isEmpty()) {
						standOutputFileName += "_";
					}
					standOutputFileName += "stand_detected_output_data.csv";
					srcFile2 = new File(jobConfiguration.getRootDir() + File.separator + standOutputFileName);
				}

				// Opened in append mode for this row. The finally at the end of tryProcess closes
				// it.
				detectedBrw = new BufferedWriter(new FileWriter(srcFile2, true));

				if (detectedBrw != null) {
					StringBuilder builder = new StringBuilder();
					// Columns follow the standDetectedBuilder header: time, bit depth, previous
					// bit depth, their difference, hole depth, stand count.
					builder.append(DateFormatUtils.format(payloads.getTimestamp(), "yyyy-MM-dd HH:mm:ss.SSS") + ",");
					builder.append(currentBitDepth + ",");
					builder.append(previousBitDepth + ",");
					builder.append(currentBitDepth - previousBitDepth + ",");
					builder.append(currentHoleDepth + ",");
					builder.append(standCount + ",");
					detectedBrw.write(builder.toString() + "\n");
					detectedBrw.flush();
				}

				// Recording the count blocks the real trigger until emitStand changes standCount
				// and re-arms the gate. The simulation timer restarts from this item's time.
				prevStandCount = standCount;
				standEventEnable = false;
				prevStandSimulationTime = payloads.getTimestamp();
			}

			OperationalEvents events = null;
			if (outputResult.containsKey("BC_WELL_OE")) {
				events = OperationalEvents.canContainState(Integer.valueOf(outputResult.get("BC_WELL_OE")));
			}
			if (events != null) {
				// Drops the drilling reference, so the negative-stand branch cannot book a stand
				// from a position that was taken before the depth correction.
				if (events.getState() == OperationalEvents.BC_DepthCorrection.getState()) {
					previousDrillingHoleDepth = BCConstants._LAS;
					previousDrillingTime = 0l;

				}
			}
			if (events != null && (events.getState() == OperationalEvents.BC_RotaryDrilling.getState()
					|| events.getState() == OperationalEvents.BC_SlideDrilling.getState())) {
				// Marks the first drilling sample since the last Insert stand. emitStand measures
				// tmStand from it and then clears it.
				if (drillingStartTime == 0l) {
					drillingStartTime = payloads.getTimestamp();
				}
				if (outputResult.containsKey("rotaryTorque_raw") && !outputResult.get("rotaryTorque_raw").isEmpty()) {

					torqueValues += Double.valueOf(outputResult.get("rotaryTorque_raw"));
					torqueCount += 1;
				}
				// When drilling resumes after a pause, offbottomTime is overwritten with that
				// pause's length. Example: pause opened at 1000, drilling at 61000, so
				// offbottomTime is 60000.
				if (drillingStartTime != 0l && drillingEventStartTime == 0l && nonDrillingEventStartTime != 0l) {

					offbottomTime = payloads.getTimestamp() - nonDrillingEventStartTime;
					nonDrillingEventStartTime = 0l;
				}
				if (drillingEventStartTime == 0l) {
					drillingEventStartTime = payloads.getTimestamp();
				}

				// Remembers where drilling last was, for the negative-stand branch.
				previousDrillingBitDepth = currentBitDepth;
				previousDrillingHoleDepth = currentHoleDepth;
				previousDrillingTime = payloads.getTimestamp();
				drillingEvent = events;
			} else if (events != null && (events.getState() != OperationalEvents.BC_RotaryDrilling.getState()
					&& events.getState() != OperationalEvents.BC_SlideDrilling.getState())) {

				// A step from drilling to a non-drilling event closes the run and opens a pause.
				// Example: a run from 5000 to 65000 adds 60000 to onbottomDrillingTime.
				if (prevEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState()
						|| prevEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()) {

					onbottomDrillingTime += Math.abs(payloads.getTimestamp() - drillingEventStartTime);
					drillingEventStartTime = 0l;
					nonDrillingEventStartTime = payloads.getTimestamp();
				}
			}

			if (outputResult.containsKey("BC_ConnectionEvent")) {
				// Stand booking happens only on ConnectionStart items that carry a positive bit
				// depth and a positive BC_ConnectionEventTimestamp. This value is also parsed
				// without an emptiness check.
				int connectionState = Integer.parseInt(outputResult.get("BC_ConnectionEvent"));
				if (ConnectionEvents.ConnectionStart.getState() == connectionState) {
					double standLength = 0;
					long connectionStartTime = 0;
					if (outputResult.containsKey("BC_ConnectionEventTimestamp")) {

						connectionStartTime = Long.parseLong(outputResult.get("BC_ConnectionEventTimestamp"));
					}

					if ((currentBitDepth > 0) && (connectionStartTime > 0)) {
						// A held step whose time is not later than the last booked stand is
						// outdated and gets discarded. This includes the cleared state, where both
						// times are 0.
						if (tempConnectionTime <= previousTime) {
							tempRestBitDepth = 0;
							tempConnectionTime = 0;
						}
						/*
						 * initial round: no previous bit depth recorded yet
						 */
						if (previousBitDepth == 0) {

							// The first connection books one stand when the depth itself is one
							// stand long. Otherwise it estimates from depth. With min 80, max 100,
							// actual 93, a depth of 950 gives 10. A depth of 40 gives 0, books
							// nothing and leaves previousBitDepth at 0, so the next connection
							// tries again.
							if ((currentBitDepth >= minStandLength) && (currentBitDepth <= maxStandLength)) {
								standCount = 1;
								previousBitDepth = currentBitDepth;
								previousTime = connectionStartTime;
								previousHoleDepth = currentHoleDepth;
								emitStand(connectionStartTime, currentHoleDepth, currentBitDepth, currentBitDepth,
										standCount, "Insert");

							} else {
								standCount = (int) (currentBitDepth / actualStandLength);

								if (standCount != 0) {
									previousBitDepth = currentBitDepth;
									previousTime = connectionStartTime;
									previousHoleDepth = currentHoleDepth;

									emitStand(connectionStartTime, currentHoleDepth, currentBitDepth, currentBitDepth,
											standCount, "Insert");
								}
							}

						} else {

							// The step is measured from the last booked stand, not from the last
							// connection, so held short steps add up.
							standLength = (currentBitDepth - previousBitDepth);
							if (standLength > 0) {
								// Unchanged hole depth and a step of at least the threshold is
								// treated as one more stand. Throughout this block the count
								// becomes the larger of the depth estimate and count + 1. Example:
								// count 10, depth 1210, actual 93 gives 13.
								if ((previousHoleDepth == currentHoleDepth) && (standLength >= standInProgressThreshold)) {
									int newStandCount = (int) (currentBitDepth / actualStandLength);
									if (newStandCount > standCount) {
										standCount = newStandCount;
									} else {
										standCount += 1;
									}
									previousBitDepth = currentBitDepth;
									previousTime = connectionStartTime;
									tempRestBitDepth = 0;
									tempConnectionTime = 0;
									emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
											standCount, "Insert");

								} else if (standLength < minStandLength) {

									tempRestBitDepth = currentBitDepth;
									tempConnectionTime = connectionStartTime;

								} else if (standLength > minStandLength) {

									// A step strictly between min and max, or equal to max, is
									// booked as one stand at the current depth.
									if ((standLength >= minStandLength) && (standLength <= maxStandLength)) {

										int newStandCount = (int) (currentBitDepth / actualStandLength);
										if (newStandCount > standCount) {
											standCount = newStandCount;
										} else {
											standCount += 1;
										}
										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;
										tempRestBitDepth = 0;
										tempConnectionTime = 0;

										emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
												standCount, "Insert");
										previousHoleDepth = currentHoleDepth;
									} else if (tempRestBitDepth != 0) {

										standLength = (tempRestBitDepth - previousBitDepth);

										if ((standLength >= minStandLength) && (standLength <= maxStandLength)) {
											standCount += 1;
											// The first part is booked with the held connection
											// time, so the stand is dated when it was actually
											// reached.
											emitStand(tempConnectionTime, currentHoleDepth, standLength, tempRestBitDepth,
													standCount, "Insert");
											previousBitDepth = tempRestBitDepth;
											previousTime = tempConnectionTime;
											standLength = (currentBitDepth - tempRestBitDepth);
											previousHoleDepth = currentHoleDepth;
											if ((standLength >= minStandLength) && (standLength <= maxStandLength)) {
												standCount += 1;
												previousBitDepth = currentBitDepth;
												previousTime = connectionStartTime;
												tempRestBitDepth = 0;
												tempConnectionTime = 0;

												emitStand(connectionStartTime, currentHoleDepth, standLength,
														currentBitDepth, standCount, "Insert");
											} else if (standLength < minStandLength) {
												// The remainder is too short, so it becomes the new
												// held step.
												tempRestBitDepth = currentBitDepth;
												tempConnectionTime = connectionStartTime;

											} else {

												// The remainder is too long, so it is still booked
												// as one stand at the current depth.
												int newStandCount = (int) currentBitDepth / actualStandLength;
												if (newStandCount > standCount) {
													standCount = newStandCount;
												} else {
													standCount += 1;
												}
												previousBitDepth = currentBitDepth;
												previousTime = connectionStartTime;
												tempRestBitDepth = 0;
												tempConnectionTime = 0;

												emitStand(connectionStartTime, currentHoleDepth, standLength,
														currentBitDepth, standCount, "Insert");
												previousHoleDepth = currentHoleDepth;
											}

										}

										else if (standLength < minStandLength) {

											// The held part is shorter than the minimum. The full
											// step from the last stand, which is over the maximum
											// here, is measured again.
											standLength = (currentBitDepth - previousBitDepth);
											if ((standLength > maxStandLength) && (tempRestBitDepth > 0)
													&& (tempConnectionTime > 0)) {
												// A held part that reached the threshold is booked
												// as its own stand before the remainder is judged.
												// Otherwise the whole long step is booked once at
												// the current depth.
												if ((tempRestBitDepth - previousBitDepth) >= standInProgressThreshold) {

													standLength = (tempRestBitDepth - previousBitDepth);
													standCount += 1;
													emitStand(tempConnectionTime, currentHoleDepth, standLength,
															tempRestBitDepth, standCount, "Insert");
													previousBitDepth = tempRestBitDepth;
													previousTime = tempConnectionTime;

													previousHoleDepth = currentHoleDepth;
													standLength = (currentBitDepth - tempRestBitDepth);

													if ((standLength >= minStandLength)
															&& (standLength <= maxStandLength)) {
														standCount += 1;
														previousBitDepth = currentBitDepth;
														previousTime = connectionStartTime;
														tempRestBitDepth = 0;
														tempConnectionTime = 0;

														emitStand(connectionStartTime, currentHoleDepth, standLength,
																currentBitDepth, standCount, "Insert");
													} else {

														// A remainder outside the bounds is held for the
														// next connection.
														tempRestBitDepth = currentBitDepth;
														tempConnectionTime = connectionStartTime;
													}

												} else {
													int newStandCount = (int) currentBitDepth / actualStandLength;
													if (newStandCount > standCount) {
														standCount = newStandCount;
													} else {
														standCount += 1;
													}
													previousBitDepth = currentBitDepth;
													previousTime = connectionStartTime;
													tempRestBitDepth = 0;
													tempConnectionTime = 0;

													emitStand(connectionStartTime, currentHoleDepth, standLength,
															currentBitDepth, standCount, "Insert");
													// The held step has been used up, so it is cleared
													// after booking.
													tempRestBitDepth = 0;
													previousHoleDepth = currentHoleDepth;
													tempConnectionTime = 0;
												}
											} else {
												// The held depth or time is not positive, so the
												// whole step is booked as one stand.
												int newStandCount = (int) currentBitDepth / actualStandLength;
												if (newStandCount > standCount) {
													standCount = newStandCount;
												} else {
													standCount += 1;
												}
												previousBitDepth = currentBitDepth;
												previousTime = connectionStartTime;
												tempRestBitDepth = 0;
												tempConnectionTime = 0;

												emitStand(connectionStartTime, currentHoleDepth, standLength,
														currentBitDepth, standCount, "Insert");
												previousHoleDepth = currentHoleDepth;
											}

										} else {
											// The held part alone is over the maximum. A stand is
											// booked at the held depth and time, and the current
											// depth becomes the new held step.
											int newStandCount = (int) tempRestBitDepth / actualStandLength;
											if (newStandCount > standCount) {
												standCount = newStandCount;
											} else {
												standCount += 1;
											}
											previousBitDepth = tempRestBitDepth;
											previousTime = tempConnectionTime;

											emitStand(tempConnectionTime, currentHoleDepth, standLength, tempRestBitDepth,
													standCount, "Insert");

											previousHoleDepth = currentHoleDepth;

											tempRestBitDepth = currentBitDepth;
											tempConnectionTime = connectionStartTime;

										}
									} else {
										// No held step exists, so a step over the maximum is still
										// booked as one stand at the current depth.
										int newStandCount = (int) currentBitDepth / actualStandLength;
										if (newStandCount > standCount) {
											standCount = newStandCount;
										} else {
											standCount += 1;
										}
										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;
										tempRestBitDepth = 0;
										tempConnectionTime = 0;

										emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
												standCount, "Insert");
										previousHoleDepth = currentHoleDepth;

									}
								} else {

									// Reached only when the step equals minStandLength exactly
									// with hole depth changed. The count restarts at 1 if the
									// current depth is itself one stand long.
									if ((standCount != 1) && (currentBitDepth >= minStandLength)
											&& (currentBitDepth <= maxStandLength)) {
										standCount = 1;
										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;
										tempRestBitDepth = 0;
										tempConnectionTime = 0;

										emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
												standCount, "Insert");
										previousHoleDepth = currentHoleDepth;
									}
								}
							} else { // negative stand case

								// The bit is moving up. The drilling reference is valid and the
								// hole was drilled at least the threshold and at most one maximum
								// stand past the last stand, so that drilled stand is booked first
								// at the last drilling position. Example: hole 2000 → 2090 with
								// threshold 60 and max 100 books 90.
								if (previousDrillingHoleDepth != BCConstants._LAS && previousDrillingTime != 0l
										&& previousDrillingBitDepth != 0l) {
									if ((Math.abs((previousDrillingHoleDepth
											- previousHoleDepth)) >= standInProgressThreshold)
											&& (Math.abs((previousDrillingHoleDepth - previousHoleDepth)) <= maxStandLength)) {

										int newStandCount = (int) (previousDrillingBitDepth / actualStandLength);
										if (newStandCount > standCount) {
											standCount = newStandCount;
										} else {
											standCount += 1;
										}

										standLength = Math.abs((previousDrillingHoleDepth - previousHoleDepth));
										previousBitDepth = previousDrillingBitDepth;
										previousTime = previousDrillingTime;

										tempRestBitDepth = 0;
										tempConnectionTime = 0;

										previousHoleDepth = previousDrillingHoleDepth;
										emitStand(previousDrillingTime, previousDrillingHoleDepth, standLength,
												previousDrillingBitDepth, standCount, "Insert");

									}

								}

								// The upward move is then measured from previousBitDepth, which
								// the step above may have just changed.
								standLength = Math.abs((currentBitDepth - previousBitDepth));
								// A move back shorter than the minimum is held, just as short
								// downward steps are.
								if (standLength < minStandLength) {

									tempRestBitDepth = currentBitDepth;
									tempConnectionTime = connectionStartTime;

								} else if ((standLength > maxStandLength) && (tempRestBitDepth > 0)
										&& (tempConnectionTime > 0)
										&& (Math.abs((tempRestBitDepth - previousBitDepth)) >= standInProgressThreshold)) {
									// A long pull-out with a held step of at least the threshold
									// books a "Remove" at the held depth first. The count is then
									// derived from absolute depth.
									standLength = Math.abs((tempRestBitDepth - previousBitDepth));

									int tempStand = standCount;
									standCount = (int) (tempRestBitDepth / actualStandLength);
									double diffRestbitDepth = tempRestBitDepth % actualStandLength;

									// When the depth estimate changes the count, one is added if
									// the remainder lies within the stand bounds or exceeds 10.
									// Example: held 950, actual 93, count 12 gives 10 with
									// remainder 20, so 11.
									if (tempStand != standCount) {
										if (((diffRestbitDepth >= minStandLength)
												&& (diffRestbitDepth <= maxStandLength))
												|| (diffRestbitDepth > 10)) {
											standCount += 1;
										}
									}

									previousBitDepth = tempRestBitDepth;
									previousTime = tempConnectionTime;

									emitStand(tempConnectionTime, currentHoleDepth, standLength, tempRestBitDepth,
											standCount, "Remove");

									standLength = Math.abs((tempRestBitDepth - currentBitDepth));

									// A remainder of one stand's length is booked as a second
									// "Remove". Any other remainder is held.
									if ((standLength >= minStandLength) && (standLength <= maxStandLength)) {
										tempStand = standCount;
										standCount = (int) (currentBitDepth / actualStandLength);
										diffRestbitDepth = currentBitDepth % actualStandLength;
										if (tempStand != standCount) {
											if (((diffRestbitDepth >= minStandLength)
													&& (diffRestbitDepth <= maxStandLength))
													|| (diffRestbitDepth > 10)) {
												standCount += 1;
											}
										}

										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;

										emitStand(connectionStartTime, currentHoleDepth, standLength,
												currentBitDepth, standCount, "Remove");
									} else {
										tempRestBitDepth = currentBitDepth;
										tempConnectionTime = connectionStartTime;
									}
								} else if (standLength >= minStandLength) {
									tempRestBitDepth = 0;
									tempConnectionTime = 0;

									if (currentBitDepth > actualStandLength) {

										int tempStand = standCount;
										standCount = (int) (currentBitDepth / actualStandLength);
										double diffRestbitDepth = currentBitDepth % actualStandLength;

										if (tempStand != standCount) {
											if (((diffRestbitDepth >= minStandLength)
													&& (diffRestbitDepth <= maxStandLength))
													|| (diffRestbitDepth > 10)) {
												standCount += 1;
											}
										}

										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;
										emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
												standCount, "Remove");

									} else {
										standCount = 1;
										previousBitDepth = currentBitDepth;
										previousTime = connectionStartTime;
										emitStand(connectionStartTime, currentHoleDepth, standLength, currentBitDepth,
												standCount, "Remove");

									}

								}
							}
						}
					}
				}
			}

			// Torque-and-drag works in windows. Each event maps to a category, and when the
			// category changes the closed window's raw samples are fetched and averaged. Events
			// with no mapping leave FTEvents empty.
			if (events != null) {
				Double TD_HKLD = 0.0d;
				Double TD_Torque = 0.0d;
				Double TD_rpm = 0.0d;

				String FTEvents = "";

				if (events.getState() == OperationalEvents.BC_Stationary.getState()
						|| events.getState() == OperationalEvents.BC_Circulate.getState()) {

					FTEvents = "Stationary";

				} else if (events.getState() == OperationalEvents.BC_Rotating.getState()
						|| events.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {

					FTEvents = "Rotating";

				} else if (events.getState() == OperationalEvents.BC_RotatingOut.getState()
						|| events.getState() == OperationalEvents.BC_BackReaming.getState()) {

					FTEvents = "PU_Rotating";

				} else if (events.getState() == OperationalEvents.BC_RotatingIn.getState()
						|| events.getState() == OperationalEvents.BC_Reaming.getState()) {

					FTEvents = "SO_Rotating";

				} else if (events.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {
					FTEvents = "Drilling_Rotating";

				} else if (events.getState() == OperationalEvents.BC_SlideDrilling.getState()
						|| events.getState() == OperationalEvents.BC_SlideAssist.getState()) {

					FTEvents = "Drilling";

				} else if (events.getState() == OperationalEvents.BC_PumpIn.getState()
						|| events.getState() == OperationalEvents.BC_TripIn.getState()) {

					FTEvents = "SO";

				} else if (events.getState() == OperationalEvents.BC_PumpOut.getState()
						|| events.getState() == OperationalEvents.BC_TripOut.getState()) {

					FTEvents = "PU";
				}

				// Built on every item that has an event, but filled only for mapped categories.
				// Its timestamp is yhtime.
				BCRawData bcRawData = new BCRawData(yhtime);

				if (!FTEvents.isEmpty()) {

					if (_log.isDebugEnabled())
						_log.debug("FTEvents:: " + FTEvents);

					if (outputResult.containsKey("hookLoad_raw") && !outputResult.get("hookLoad_raw").isEmpty()) {

						bcRawData.setHookload(Double.valueOf(outputResult.get("hookLoad_raw")));

					}
					if (outputResult.containsKey("rotaryTorque_raw")
							&& !outputResult.get("rotaryTorque_raw").isEmpty()) {

						bcRawData.setTorque(Double.valueOf(outputResult.get("rotaryTorque_raw")));
					}
					if (outputResult.containsKey("rotaryRPM_raw") && !outputResult.get("rotaryRPM_raw").isEmpty()) {
						bcRawData.setRpm(Double.valueOf(outputResult.get("rotaryRPM_raw")));
					}
					if (outputResult.containsKey("bitDepth_raw") && !outputResult.get("bitDepth_raw").isEmpty()) {
						bcRawData.setBitdepth(Double.valueOf(outputResult.get("bitDepth_raw")));
					}

					if (outputResult.containsKey("totalFlowIn_raw") && !outputResult.get("totalFlowIn_raw").isEmpty()) {
						bcRawData.setFlowIn(Double.valueOf(outputResult.get("totalFlowIn_raw")));
					}

					// Rotating hookloads are summed for hookloadRotating in the next stand's
					// metadata.
					if ((FTEvents.equalsIgnoreCase("Rotating") || FTEvents.equalsIgnoreCase("PU_Rotating")
							|| FTEvents.equalsIgnoreCase("SO_Rotating")) && bcRawData.getHookload() != null) {

						hookloadRotatingValues += bcRawData.getHookload();
						hookloadRotatingCount += 1;

					}

				}

				Double currentRawBitDepth = 0d;
				if (outputResult.containsKey("bitDepth_raw") && !outputResult.get("bitDepth_raw").isEmpty()) {
					currentRawBitDepth = Double.valueOf(outputResult.get("bitDepth_raw"));
				}
				Double flowIn = 0d;
				if (outputResult.containsKey("totalFlowIn_raw") && !outputResult.get("totalFlowIn_raw").isEmpty()) {
					flowIn = Double.valueOf(outputResult.get("totalFlowIn_raw"));
				}

				if (!isMudWeight && FTEvents.isEmpty()) {

					if (events.getState() == OperationalEvents.BC_Inslips.getState()
							|| events.getState() == OperationalEvents.BC_Circulate.getState()) {

						if (flowIn > 40 && isTripInStand) {
						}
					}
				} else if ((mudWeight > 0d) && (events.getState() == OperationalEvents.BC_SlideDrilling.getState()
						|| events.getState() == OperationalEvents.BC_RotaryDrilling.getState()
						|| events.getState() == OperationalEvents.BC_PumpOut.getState())) {
					// resetting mud weight upon drilling Detection
					isMudWeight = false;
					mudWeight = 0d;
					tripInCount = 0l;

				}

				// A new stand clears the once-per-stand flags and the delta references, so each
				// category may be emitted again.
				if (lastStandCount != standCount) {

					lastStandCount = standCount;

					this.isTDValuePresent.clear();
					lastStationaryHookload = 0d;
					lastRotatingHookload = 0d;
					lastTorqueValue = 0d;

				}
				// The open window closes when the category changes, with a stand already counted,
				// or when an Inslips event arrives. Example: a PU window followed by Stationary
				// evaluates PU.
				if (((standCount > 0 && !prevFTEvents.isEmpty() && !FTEvents.isEmpty() && !prevFTEvents.equals(FTEvents))
						|| (initialTime != 0l && events.getState() == OperationalEvents.BC_Inslips.getState()))) {

					// The window must have lasted tDSmallOEAvoid ms. Example: 100000 to 106000 is
					// 6000 ms under the 10000 default, so clearTDData discards it. A category
					// already emitted for this stand is discarded too.
					if ((Math.abs(initialTime - bcRawData.getTimestamp()) >= tDSmallOEAvoid)
							&& !isTDValuePresent.containsKey(prevFTEvents)) {
						// Drilling categories average only raw samples with positive torque. The
						// local torqueValues hides the field of the same name.
						if ((prevFTEvents.equals("Drilling") || prevFTEvents.equals("Drilling_Rotating"))) {

							double torqueValues = 0d;
							long totalTorqueCount = 0l;
							double bitDepthValues = 0d;
							double avgDepth = 0d;
							long startTime = 0l, endTime = 0l;

							// Pages through the DAO. The first call uses flag true and later calls
							// use false. Each page starts at initialTime, the last sample seen,
							// and an empty page ends the loop. endTime follows the last sample of
							// each non-empty page.
							bcRawDatas.addAll(this.payloadDao.getTDRawData(this.rigID, initialTime,
									bcRawData.getTimestamp(), true));
							if (bcRawDatas != null && !bcRawDatas.isEmpty()) {

								startTime = bcRawDatas.get(0).getTimestamp();
								endTime = bcRawDatas.get(bcRawDatas.size() - 1).getTimestamp();

								while (true) {
									if (bcRawDatas != null && !bcRawDatas.isEmpty()) {
										for (BCRawData bcData : bcRawDatas) {

											initialTime = bcData.getTimestamp();

											if (bcData.getBitdepth() != null && bcData.getTorque() != null) {

												double rawDepth = bcData.getBitdepth();
												double torque = bcData.getTorque();
												if (torque > 0) {

													torqueValues += torque;
													bitDepthValues += rawDepth;
													totalTorqueCount += 1;
												}
											}

										}

										bcRawDatas.clear();
										bcRawDatas.addAll(this.payloadDao.getTDRawData(this.rigID, initialTime,
												bcRawData.getTimestamp(), false));
										if (bcRawDatas != null && !bcRawDatas.isEmpty()) {

											endTime = bcRawDatas.get(bcRawDatas.size() - 1).getTimestamp();
										}

									} else {
										break;
									}

								}

							}

							// With no usable samples both averages are 0/0 = NaN, and the isNaN
							// check below stops the emission.
							avgDepth = bitDepthValues / totalTorqueCount;

							TD_Torque = torqueValues / totalTorqueCount;

							if (!TD_Torque.isNaN()) {

								// Hookload is left empty. TD_TorqueDelta is measured against the
								// last SO_Rotating torque, so 12.5 against 10.0 gives "2.5".
								emitTorqueAndDrag(payloads.getTimestamp(), "", String.valueOf(TD_Torque), TD_rpm,
										startTime, endTime, standCount, avgDepth, prevFTEvents, isInsideCase, "AVG", "",
										String.valueOf(TD_Torque - lastTorqueValue));
								isTDValuePresent.put(prevFTEvents, TD_Torque);
							}

							// The window closes whether or not anything was emitted.
							clearTDData();

						} else {
							if (_log.isDebugEnabled())
								_log.debug("FTEvents Emition Started:: " + prevFTEvents);
							double hookloadValues = 0d;
							double bitDepthValues = 0d;
							double avgDepth = 0d;
							long totalHookloadCount = 0l;
							long totalSDHookloadCount = 0l;
							Double maxHooklaod = 0d;
							double maxBitdepth = 0d;
							List<BCRawData> bcrawDatafilterFirst = new ArrayList<>();
							List<BCRawData> bcrawDatafilterSecond = new ArrayList<>();

							// PU, SO and their rotating forms start with sampling off. Sampling
							// turns on at the first drop in hookload and off again once a sample's
							// depth reaches the current bit depth in the direction of travel.
							// Stationary and Rotating sample from the first point.
							boolean isHookloadincreased = true;
							if ((prevFTEvents.equalsIgnoreCase("PU") || prevFTEvents.equalsIgnoreCase("SO")
									|| prevFTEvents.equalsIgnoreCase("PU_Rotating")
									|| prevFTEvents.equalsIgnoreCase("SO_Rotating"))) {

								isHookloadincreased = false;
							}
							double prevHookload = 0d;
							double prevbitdepth = 0d;
							long startTime = 0l, endTime = 0l;
							bcRawDatas.addAll(this.payloadDao.getTDRawData(this.rigID, initialTime,
									bcRawData.getTimestamp(), true));
							if (bcRawDatas != null && !bcRawDatas.isEmpty()) {
								startTime = bcRawDatas.get(0).getTimestamp();

								endTime = bcRawDatas.get(bcRawDatas.size() - 1).getTimestamp();

								while (true) {
									if (bcRawDatas != null && !bcRawDatas.isEmpty()) {
										for (BCRawData bcData : bcRawDatas) {

											initialTime = bcData.getTimestamp();

											if (bcData.getBitdepth() != null && bcData.getHookload() != null) {

												double rawDepth = bcData.getBitdepth();
												double rawHookload = bcData.getHookload();

												if (!isHookloadincreased && prevHookload != 0
														&& (rawHookload < prevHookload)
														&& (prevFTEvents.equalsIgnoreCase("PU")
																|| prevFTEvents.equalsIgnoreCase("SO")
																|| prevFTEvents.equalsIgnoreCase("PU_Rotating")
																|| prevFTEvents.equalsIgnoreCase("SO_Rotating"))) {

													isHookloadincreased = true;
												}

												// && binds tighter than ||, so this reads as SO-type
												// with sample depth at or beyond the current depth,
												// or PU-type with sample depth at or above it.
												if ((prevFTEvents.equalsIgnoreCase("SO")
														|| prevFTEvents.equalsIgnoreCase("SO_Rotating"))
														&& (currentRawBitDepth <= rawDepth)
														|| ((prevFTEvents.equalsIgnoreCase("PU")
																|| prevFTEvents.equalsIgnoreCase("PU_Rotating"))
																&& (currentRawBitDepth >= rawDepth))) {

													isHookloadincreased = false;
												}

												// removing peak hookload after higheast point
												if ((prevFTEvents.equalsIgnoreCase("SO")
														|| prevFTEvents.equalsIgnoreCase("PU")) && (prevHookload != 0)
														&& Math.abs(rawHookload - prevHookload) > (30)
														&& bcrawDatafilterFirst.size() > 0
														&& (prevbitdepth != rawDepth)) {

													// For PU and SO only, a jump of more than 30 between
													// consecutive samples at different depths removes
													// the sample kept just before it.
													bcrawDatafilterFirst.remove(bcrawDatafilterFirst.size() - 1);
												}

												if (isHookloadincreased && rawHookload > 0) {

													hookloadValues += rawHookload;

													totalHookloadCount += 1;
													bcrawDatafilterFirst.add(bcData);
												}

												prevbitdepth = rawDepth;
												prevHookload = rawHookload;
											} else {
												_log.error("StandCalculationP -tryProcess() " + bcRawData.getBitdepth()
														+ bcRawData.getHookload());
											}

										}

										bcRawDatas.clear();
										bcRawDatas.addAll(this.payloadDao.getTDRawData(this.rigID, initialTime,
												bcRawData.getTimestamp(), false));
										if (bcRawDatas != null && !bcRawDatas.isEmpty()) {

											endTime = bcRawDatas.get(bcRawDatas.size() - 1).getTimestamp();

										}

									} else {
										break;
									}

								}

							}

							// First mean over the kept samples. An empty list makes it NaN and
							// calculateSD returns 0, so the band below is NaN and no sample
							// passes.
							TD_HKLD = hookloadValues / totalHookloadCount;
							if (_log.isDebugEnabled())
								_log.debug("FTEvents standard deviation:: " + TD_HKLD);
							double standardDeviation = calculateSD(TD_HKLD, bcrawDatafilterFirst);
							double minSDHookload = TD_HKLD - (standardDeviation * 2);
							double maxSDHooklaod = TD_HKLD + (standardDeviation * 2);

							double hookloadSDValues = 0d;
							double torqueSDValues = 0d;
							for (BCRawData bcData : bcrawDatafilterFirst) {

								double rawDepth = bcData.getBitdepth();
								double rawHookload = bcData.getHookload();
								// The bounds are inclusive. If every kept sample is identical, the
								// SD is 0 and every sample passes. Example: nine samples of 100 and one
								// of 200 give mean 110 and SD 30, so the band is 50..170. The 200
								// is dropped and the average becomes 100.
								if (rawHookload > 0 && rawHookload >= minSDHookload && rawHookload <= maxSDHooklaod) {

									if (bcData.getTorque() != null) {

										torqueSDValues += bcData.getTorque();
									}

									hookloadSDValues += rawHookload;
									// bitDepthValues starts at 0 in this branch, so avgDepth
									// averages only the samples that passed the band.
									bitDepthValues += rawDepth;
									totalSDHookloadCount += 1;

									// The peak is taken among samples that passed the band,
									// together with the depth at which it occurred.
									if (maxHooklaod < rawHookload) {
										maxHooklaod = rawHookload;
										maxBitdepth = rawDepth;

									}

								}

							}
							TD_HKLD = hookloadSDValues / totalSDHookloadCount;
							avgDepth = bitDepthValues / totalSDHookloadCount;
							TD_Torque = torqueSDValues / totalSDHookloadCount;
							// RPM comes from the live items counted while the window was open, not
							// from the fetched raw samples.
							TD_rpm = RPMValues / dataCount;
							if (_log.isDebugEnabled())
								_log.debug("FTEvents Emit:: " + prevFTEvents);
							if (!TD_HKLD.isNaN() && TD_HKLD != 0.0) {

								if (isMudWeight && (lastHookload < TD_HKLD)) {

									// The mud weight grows by however much this average exceeds
									// the last emitted hookload, and only while isMudWeight is
									// set.
									mudWeight += (TD_HKLD - lastHookload);
									isMudWeight = false;
								}

								double mudHookload = TD_HKLD - mudWeight;

								// Consistency gate. With a stored 200 and a 10 percent delta, the
								// tolerance is 20. A new 225 differs by 25, so the stored value is
								// removed and nothing is emitted. The next window has no stored
								// value and passes.
								if ((tDHookload.containsKey(prevFTEvents) && !(Math.abs(
										tDHookload.get(prevFTEvents) - mudHookload) < (tDHookload.get(prevFTEvents)
												* tDPointDelta / 100)))) {

									tDHookload.remove(prevFTEvents);

								} else if (prevFTEvents.equals("Rotating")) {

									// Rotating is emitted without a delta. It becomes the
									// reference for PU_Rotating and SO_Rotating deltas.
									emitTorqueAndDrag(payloads.getTimestamp(), String.valueOf(mudHookload), "", TD_rpm,
											startTime, endTime, standCount, avgDepth, prevFTEvents, isInsideCase, "AVG",
											"", "");
									lastHookload = mudHookload;
									lastRotatingHookload = mudHookload;
									isTDValuePresent.put(prevFTEvents, mudHookload);
									tDHookload.put(prevFTEvents, mudHookload);

								} else if (prevFTEvents.equals("Stationary")) {

									// Stationary is emitted without a delta. It becomes the
									// reference for PU and SO deltas.
									emitTorqueAndDrag(payloads.getTimestamp(), String.valueOf(mudHookload), "", TD_rpm,
											startTime, endTime, standCount, avgDepth, prevFTEvents, isInsideCase, "AVG",
											"", "");
									lastHookload = mudHookload;
									lastStationaryHookload = mudHookload;
									isTDValuePresent.put(prevFTEvents, mudHookload);
									tDHookload.put(prevFTEvents, mudHookload);

								} else {
									Double deltaHookLoad = null;
									if (lastStationaryHookload != 0
											&& (prevFTEvents.equals("PU") || prevFTEvents.equals("SO"))) {

										// Delta = reference minus this value. Example: stationary
										// 180 and PU 200 give -20. When the reference is 0 the
										// delta is left empty.
										deltaHookLoad = lastStationaryHookload - mudHookload;

									} else if (lastRotatingHookload != 0
											&& (prevFTEvents.equals("PU_Rotating") || prevFTEvents.equals("SO_Rotating"))) {

										deltaHookLoad = lastRotatingHookload - mudHookload;

									}

									if (prevFTEvents.equals("SO_Rotating")) {
										// Saved for the TD_TorqueDelta of the next drilling
										// window.
										lastTorqueValue = TD_Torque;

									}
									emitTorqueAndDrag(payloads.getTimestamp(), String.valueOf(mudHookload), "", TD_rpm,
											startTime, endTime, standCount, avgDepth, prevFTEvents, isInsideCase, "AVG",
											(deltaHookLoad != null ? String.valueOf(deltaHookLoad) : ""), "");

									lastHookload = mudHookload;

									isTDValuePresent.put(prevFTEvents, mudHookload);
									tDHookload.put(prevFTEvents, mudHookload);
								}

							}
							// The peak has its own gate under "MAX_" + category and is reported at
							// the depth of the peak. It does not depend on whether the average
							// passed its gate.
							if (!maxHooklaod.isNaN() && maxHooklaod != 0.0) {
								double maxMudHookload = maxHooklaod - mudWeight;

								if (tDHookload.containsKey("MAX_" + prevFTEvents)
										&& !(Math.abs(tDHookload.get("MAX_" + prevFTEvents) - maxMudHookload) < (tDHookload
												.get("MAX_" + prevFTEvents) * tDPointDelta / 100))) {
									tDHookload.remove("MAX_" + prevFTEvents);
								} else {
									emitTorqueAndDrag(payloads.getTimestamp(), String.valueOf(maxMudHookload), "",
											TD_rpm, startTime, endTime, standCount, maxBitdepth, prevFTEvents,
											isInsideCase, "MAX", "", "");

									tDHookload.put("MAX_" + prevFTEvents, maxMudHookload);

								}

							}
							if (_log.isDebugEnabled())
								_log.debug("FTEvents Emit success:: " + prevFTEvents);
							clearTDData();
						}

					} else {

						clearTDData();
					}

				}

				// This block runs after the evaluation above, so the closed window is judged
				// before prevFTEvents moves to the new category. The first sample fixes
				// initialTime, and later samples add to the RPM sum and count.
				if (!FTEvents.isEmpty()) {

					if (!isTDValuePresent.containsKey(FTEvents)) {

						if (initialTime == 0l) {

							initialTime = bcRawData.getTimestamp();
						}

						dataCount += 1;

						if (bcRawData.getRpm() != null) {
							RPMValues += bcRawData.getRpm();
						}

						prevFTEvents = FTEvents;

					}
				}

			}

			// Runs for every item, whatever the event.
			detectAboutToTagBottom(outputResult, payloads);

			if (events != null) {
				// Updated last, so the drilling-run check above compares against the previous
				// item's event. An exception before this line leaves it unchanged.
				prevEvent = events;
			}
		} catch (Exception e) {

			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -tryProcess() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage());
		} finally {

			// Closes the writer opened for a stand-detected row. A second close of a
			// BufferedWriter has no effect.
			if (detectedBrw != null) {
				detectedBrw.close();
			}
		}
		return true;
	}

	/**
	 * Closes the sampling window. isTDValuePresent and tDHookload stay, because they apply per
	 * stand and per category.
	 */
	public void clearTDData() {

		bcRawDatas.clear();
		initialTime = 0l;
		dataCount = 0d;
		RPMValues = TorqueValues = 0d;
		prevFTEvents = "";
		maxHooklaod = 0d;

	}

	/**
	 * A two-state latch. Inward events set it while clear, outward events clear it while set, and
	 * all other events leave it unchanged.
	 */
	public void detectIntoHole(OperationalEvents event) {

		if (!inToHole) {
			if (event.getState() == OperationalEvents.BC_PumpIn.getState()
					|| event.getState() == OperationalEvents.BC_Reaming.getState()
					|| event.getState() == OperationalEvents.BC_RotatingIn.getState()
					|| event.getState() == OperationalEvents.BC_TripIn.getState()) {

				inToHole = true;

			}
		} else {
			if (event.getState() == OperationalEvents.BC_PumpOut.getState()
					|| event.getState() == OperationalEvents.BC_BackReaming.getState()
					|| event.getState() == OperationalEvents.BC_RotatingOut.getState()
					|| event.getState() == OperationalEvents.BC_TripOut.getState()) {

				inToHole = false;
			}

		}
	}

	/**
	 * Population standard deviation of the positive hookloads around the given mean. An empty list
	 * gives 0. Example: samples 90 and 110 around 100 give sqrt((100 + 100) / 2) = 10.
	 */
	public double calculateSD(double tD_HKLD, List<BCRawData> bcRawDatas) {
		double standardDeviation = 0d;
		double SDValues = 0d;
		long dataCount = 0l;
		if (bcRawDatas.size() > 0) {
			for (BCRawData bcRawData : bcRawDatas) {

				double rawHookload = bcRawData.getHookload();
				if (rawHookload > 0) {

					double differance = Math.pow((rawHookload - tD_HKLD), 2);
					SDValues += differance;
					dataCount++;
				}

			}

			standardDeviation = (Math.sqrt(SDValues / dataCount));
		}
		return standardDeviation;

	}

	/**
	 * Fires once per trip in: when hole depth is at least vadarInitiateDepth and the bit is within
	 * tripInTagBottomDelta of it. Example (1000, 50): hole 3000 with bit 2960 leaves 40, so "1" is
	 * emitted and the latch clears.
	 */
	public void detectAboutToTagBottom(Map<String, String> sourcePayloads,
			TimestampedEntry<String, Map<String, DataPayload>> payloads) {

		if (inToHole) {

			double bitDepthFirst = 0d;
			double bitDepthLast = 0d;
			double holeDepth = 0d;

			// Missing keys stay 0, so no event is possible without holeDepth_first while
			// vadarInitiateDepth is positive. A present but non-numeric value throws to
			// tryProcess's catch.
			if (sourcePayloads.containsKey("bitDepth_first")) {
				bitDepthFirst = Double.parseDouble(sourcePayloads.get("bitDepth_first"));
			}

			if (sourcePayloads.containsKey("bitDepth_last")) {
				bitDepthLast = Double.parseDouble(sourcePayloads.get("bitDepth_last"));
			}

			if (sourcePayloads.containsKey("holeDepth_first")) {
				holeDepth = Double.parseDouble(sourcePayloads.get("holeDepth_first"));
			}

			if ((holeDepth >= vadarInitiateDepth) && ((holeDepth - bitDepthFirst) <= tripInTagBottomDelta)) {
				inToHole = false;
				Map<String, DataPayload> statePayloads = new HashMap<>();
				statePayloads.put("BC_AboutToTagBottom", new DataPayload(payloads.getTimestamp(),
						"BC_AboutToTagBottom", "1", "A", "UNITLESS", 1.0, true, true));

				TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(
						payloads.getTimestamp(), CONSTANT_KEY, statePayloads);

				emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));

			}

		}

	}

	/**
	 * Emits one item of twelve TD_ channels and appends the same values as a CSV row. TD_StandNo
	 * reads the standCount field while the CSV uses the stand argument, and every call here passes
	 * standCount.
	 */
	private void emitTorqueAndDrag(long timestamp, String tD_HKLD, String tD_Torque, double tD_rpm, long tD_Startime,
			long tD_Endtime, int stand, double currentBitDepth, String prevFTEvents, boolean isInsideCase,
			String TD_StatisticType, String TD_HookLoadDelta, String TD_TorqueDelta) {

		try {

			// Reopened in append mode for each row and closed in the finally below.
			ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));

			Map<String, DataPayload> statePayloads = new HashMap<>();
			statePayloads.put("TD_MeasurementType", new DataPayload(timestamp, "TD_MeasurementType",
					String.valueOf(prevFTEvents), "A", "UNITLESS", 1.0, true, true));
			statePayloads.put("TD_StandNo", new DataPayload(timestamp, "TD_StandNo", String.valueOf(standCount), "A",
					"UNITLESS", 1.0, true, true));

			statePayloads
					.put("TD_HKLD", new DataPayload(timestamp, "TD_HKLD", tD_HKLD, "A", "UNITLESS", 1.0, true, true));
			statePayloads.put("TD_Torque",
					new DataPayload(timestamp, "TD_Torque", tD_Torque, "A", "UNITLESS", 1.0, true, true));
			statePayloads.put("TD_rpm",
					new DataPayload(timestamp, "TD_rpm", String.valueOf(tD_rpm), "A", "UNITLESS", 1.0, true, true));

			statePayloads.put("TD_Startime", new DataPayload(timestamp, "TD_Startime", String.valueOf(tD_Startime), "A",
					"UNITLESS", 1.0, true, true));
			statePayloads.put("TD_EndTime", new DataPayload(timestamp, "TD_EndTime", String.valueOf(tD_Endtime), "A",
					"UNITLESS", 1.0, true, true));

			statePayloads.put("TD_Depth", new DataPayload(timestamp, "TD_Depth", String.valueOf(currentBitDepth), "A",
					"UNITLESS", 1.0, true, true));

			statePayloads.put("TD_isInsideCase", new DataPayload(timestamp, "TD_isInsideCase",
					String.valueOf(isInsideCase), "A", "UNITLESS", 1.0, true, true));

			statePayloads.put("TD_StatisticType", new DataPayload(timestamp, "TD_StatisticType", TD_StatisticType, "A",
					"UNITLESS", 1.0, true, true));
			statePayloads.put("TD_HookLoadDelta", new DataPayload(timestamp, "TD_HookLoadDelta", TD_HookLoadDelta, "A",
					"UNITLESS", 1.0, true, true));
			statePayloads.put("TD_TorqueDelta",
					new DataPayload(timestamp, "TD_TorqueDelta", TD_TorqueDelta, "A", "UNITLESS", 1.0, true, true));

			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(timestamp,
					CONSTANT_KEY, statePayloads);

			emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));

			if (ftBrw != null) {

				StringBuilder builder = new StringBuilder();
				// The fields follow the sorted header written in init, from TD_Depth to TD_rpm,
				// with both times formatted as dates.
				builder.append(currentBitDepth + ",");
				builder.append(DateFormatUtils.format(tD_Endtime, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(tD_HKLD + ",");
				builder.append(TD_HookLoadDelta + ",");
				builder.append(prevFTEvents + ",");
				builder.append(stand + ",");
				builder.append(DateFormatUtils.format(tD_Startime, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(TD_StatisticType + ",");
				builder.append(tD_Torque + ",");
				builder.append(TD_TorqueDelta + ",");
				builder.append(isInsideCase + ",");
				builder.append(tD_rpm + ",");
				ftBrw.write(builder.toString() + "\n");
				ftBrw.flush();
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to Insert FTEvent. -Error:" + e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to Insert FTEvent. -Error:" + e.getMessage());
		} finally {

			if (ftBrw != null) {
				try {
					ftBrw.close();
				} catch (Exception e1) {
					_log.error(
							"StandCalculationP -emitTorqueAndDrag() -JobName: "
									+ jobConfiguration.getJobInfo().getJobName()
									+ " -Message: Unable to close buffer -Error: " + e1.getMessage());
				}
			}
		}

	}

	/**
	 * Emits BC_StandCount for every action. For "Insert" it also builds and emits stand metadata.
	 * Every call then appends a CSV row, writes a Cassandra event row and re-arms the detection
	 * gate according to standType.
	 */
	public void emitStand(long timestamp, double holeDepth, double standLength, double bitDepth, int stand,
			String action) {

		try {
			Map<String, DataPayload> statePayloads = new HashMap<>();
			statePayloads.put("BC_StandCount", new DataPayload(timestamp, "BC_StandCount", String.valueOf(stand), "A",
					"UNITLESS", 1.0, true, true));

			TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<>(timestamp,
					CONSTANT_KEY, statePayloads);

			emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
			if (action.equalsIgnoreCase("Insert")) {
				JsonObject standMetaData = new JsonObject();
				boolean isDrillingStand = true;
				// Each stand starts at the previous drilling stand's end time and depth. A hole
				// depth below that end marks this one as a non-drilling stand: the stored stand's
				// endtime is pushed to now, and this metadata is neither kept nor emitted.
				if (preStandMetaData != null) {

					double preDepthEnd = preStandMetaData.get("depthEnd").getAsDouble();
					standMetaData.addProperty("starttime", preStandMetaData.get("endtime").getAsLong());
					standMetaData.addProperty("depthStart", preDepthEnd);

					if (holeDepth < preDepthEnd) {
						isDrillingStand = false;
						_log.debug("BC_StandMetaData :: Insert :: previous endtime "
								+ preStandMetaData.get("endtime").getAsLong());
						_log.debug("BC_StandMetaData :: Insert :: new endtime " + timestamp);
						preStandMetaData.addProperty("endtime", timestamp);

					}

				} else {
					// With no previous stand, starttime is drillingStartTime and depthStart is
					// absent, so the check below holds this metadata back while keeping it as the
					// chain start.
					standMetaData.addProperty("starttime", drillingStartTime);
				}
				standMetaData.addProperty("endtime", timestamp);

				standMetaData.addProperty("depthEnd", holeDepth);
				// Milliseconds → hours: 5,400,000 ms is 1.5. When no drilling was seen since the
				// last Insert, drillingStartTime is 0 and tmStand is the whole timestamp in hours.
				long tmStand = timestamp - drillingStartTime;
				standMetaData.addProperty("tmStand", (tmStand) / (3600.0 * 1000));

				// A pause still open at stand time is counted as off-bottom time. tmDrill is
				// tmStand minus that time.
				if (nonDrillingEventStartTime != 0l) {
					offbottomTime += timestamp - nonDrillingEventStartTime;
				}
				standMetaData.addProperty("tmOther", offbottomTime / (3600.0 * 1000));
				standMetaData.addProperty("tmDrill", (tmStand - offbottomTime) / (3600.0 * 1000));

				if (hookloadRotatingValues != 0d && hookloadRotatingCount != 0d) {
					Double hookloadRotating = hookloadRotatingValues / hookloadRotatingCount;
					standMetaData.addProperty("hookloadRotating", hookloadRotating);

				} else {
					standMetaData.addProperty("hookloadRotating", 0);
				}

				if (torqueValues != 0d && torqueCount != 0d) {
					Double drillingTorque = torqueValues / torqueCount;
					standMetaData.addProperty("drillingTorque", drillingTorque);

				} else {
					standMetaData.addProperty("drillingTorque", 0);
				}
				standMetaData.addProperty("eventState", drillingEvent.getState());
				standMetaData.addProperty("staleTime", staleDetectedTime);

				// Per-stand accumulators are reset only after the metadata has read them.
				onbottomDrillingTime = 0l;
				offbottomTime = 0l;
				nonDrillingEventStartTime = 0l;
				hookloadRotatingValues = 0d;
				hookloadRotatingCount = 0d;
				torqueValues = 0d;
				torqueCount = 0;
				staleDetectedTime = 0l;
				staleHoleDepth = 0d;
				Map<String, DataPayload> standMetadataPayloads = new HashMap<>();

				// The JSON text, as bytes in the platform default charset, is Base64-encoded into
				// a single string channel value.
				String encoded = new String(Base64.getEncoder().encode(standMetaData.toString().getBytes()));
				standMetadataPayloads.put("BC_StandMetaData", new DataPayload(timestamp, "BC_StandMetaData", encoded,
						"A", "UNITLESS", 1.0, true, true));

				if (isDrillingStand) {
					preStandMetaData = standMetaData;
				}

				drillingStartTime = 0l;

				if (isDrillingStand) {
					// Metadata is emitted only when hole depth changed since previousHoleDepth.
					// Callers that set previousHoleDepth before calling (the first stand and the
					// drilling-position stand) therefore get no emission.
					if (previousHoleDepth != holeDepth
							&& (standMetaData.has("starttime") && standMetaData.has("depthStart")
									&& standMetaData.has("tmDrill"))) {
						TimestampedEntry<String, Map<String, DataPayload>> standMetadataTimeEntry = new TimestampedEntry<>(
								timestamp, CONSTANT_KEY, standMetadataPayloads);
						emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), standMetadataTimeEntry));

						if (writeStandMetaData) {
							writeStandMetaData(timestamp, encoded);
						}
						_log.debug("BC_StandMetaData :: " + standMetadataPayloads);
					}
				}
			}
			// Same naming rule as standBuilder, used when init did not set the file.
			if (srcFile1 == null) {

				String standOutputFileName = jobConfiguration.getJobInfo().getAssetId();
				if (!standOutputFileName.isEmpty()) {
					standOutputFileName += "_";
				}
				standOutputFileName += "stand_output_data.csv";
				srcFile1 = new File(jobConfiguration.getRootDir() + File.separator + standOutputFileName);
			}

			brw = new BufferedWriter(new FileWriter(srcFile1, true));

			if (brw != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(bitDepth + ",");
				builder.append(holeDepth + ",");
				builder.append(standLength + ",");
				builder.append(stand + ",");
				builder.append(action + ",");
				brw.write(builder.toString() + "\n");
				brw.flush();
			}

			// Insert Stand
			String payload = "{\"holeDepth\":" + holeDepth + ", \"standLength\":" + standLength + ", \"bitDepth\":"
					+ bitDepth + "}";

			// The CQL text is assembled by concatenation. The stand number goes in as value and
			// the JSON payload sits inside single quotes. The session executes it synchronously.
			StringBuffer sqlForOEInsert = new StringBuffer(SQL_FOR_INSERT_EVENT);
			sqlForOEInsert.append(" VALUES ('").append(this.rigID).append("','BC_StandCount', ").append(timestamp)
					.append(", ").append(stand).append(", '").append(payload).append("');");

			con.execute(sqlForOEInsert.toString());

			// Insert stands at unchanged hole depth count as trip-in stands, and from the fifth
			// one on isTripInStand is set.
			if (previousHoleDepth == holeDepth && action.equalsIgnoreCase("Insert")) {

				tripInCount += 1;
				if (tripInCount >= 5) {

					isTripInStand = true;
				}

			}

			// Re-arms the gate for the next BC_Stand_Detected. "Drilling" re-arms only after an
			// Insert with changed hole depth. "Tripping" re-arms only after an Insert at unchanged
			// depth. Any other type re-arms after every call, Remove included.
			if (standType.equalsIgnoreCase("Drilling")) {

				if (previousHoleDepth != holeDepth && action.equalsIgnoreCase("Insert")) {
					standEventEnable = true;
				} else {

					standEventEnable = false;
				}
			} else if (standType.equalsIgnoreCase("Tripping")) {

				if (previousHoleDepth == holeDepth && action.equalsIgnoreCase("Insert")) {

					standEventEnable = true;
				} else {

					standEventEnable = false;
				}

			}

			else {

				standEventEnable = true;
			}

		} catch (Exception e) {
			// Items already queued stay queued. An exception before the gate block leaves
			// standEventEnable as it was.
			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -emitStand() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to Insert stand. -Error:" + e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -emitStand() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to Insert stand. -Error:" + e.getMessage());
		} finally {
			if (brw != null) {
				try {
					brw.close();
				} catch (Exception e) {
					_log.error("StandCalculationP -emitStand() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to close buffer -Error: " + e.getMessage());
				}
			}
		}

	}

	/**
	 * On first use in this run, creates the metadata CSV with a header if no file exists. It then
	 * appends the formatted time and the Base64 text. It shares the brw field with emitStand and
	 * closes it before emitStand reopens it for the stand CSV.
	 */
	public void writeStandMetaData(long timestamp, String encode) {

		try {
			if (this.standMataData == null) {

				String standMetaDataOutputFileName = jobConfiguration.getJobInfo().getAssetId();
				if (!standMetaDataOutputFileName.isEmpty()) {
					standMetaDataOutputFileName += "_";
				}
				standMetaDataOutputFileName += "stand_metadata_output_data.csv";
				standMataData = new File(jobConfiguration.getRootDir() + File.separator + standMetaDataOutputFileName);

				if (!standMataData.isFile()) {
					standMataData.createNewFile();

					brw = new BufferedWriter(new FileWriter(standMataData, true));
					if (brw != null) {
						StringBuilder builder = new StringBuilder();
						builder.append("timestamp" + ",");
						builder.append("standMetaData" + ",");
						brw.write(builder.toString() + "\n");
						brw.flush();
						brw.close();
					}
				}
			}
			brw = new BufferedWriter(new FileWriter(standMataData, true));

			if (brw != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(encode + ",");

				brw.write(builder.toString() + "\n");
				brw.flush();
			}
		} catch (Exception e) {
			_log.error("StandCalculation writeStandMetaData()", e.getMessage());
		} finally {
			if (brw != null) {
				try {
					brw.close();
				} catch (Exception e) {
					_log.error("StandCalculationP -writeStandMetaData() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to close buffer -Error: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Blanks every friction-test column, fills the columns whose key matches a payload key, and
	 * writes the values in sorted key order, skipping a "yhtime" key. A formatted yhtime goes last
	 * when one is given.
	 */
	public void writeFTCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

		try {

			ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));

			for (Map.Entry<String, String> data : frictionTestValues.entrySet()) {
				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

				if (frictionTestValues.containsKey(resultPayload.getKey())) {

					frictionTestValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
				}
			}

			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> data : frictionTestValues.entrySet()) {
				if (!"yhtime".equalsIgnoreCase(data.getKey())) {

					builder.append(data.getValue() + ",");
				}
			}

			if (yhtime != null && !yhtime.isEmpty())
				builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
			ftBrw.write(builder.toString() + "\n");
			ftBrw.flush();
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -writeFTCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Failed to write friction test event data into CSV. -Error: "
								+ e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -writeFTCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Failed to write friction test event data into CSV. -Error: "
								+ e.getMessage());
		} finally {
			if (ftBrw != null) {
				try {
					ftBrw.close();
				} catch (Exception e) {
					_log.error("StandCalculationP -writeFTCSV() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to close buffer -Error: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Same layout as writeFTCSV over frictionTestCommonValues. It writes through ftCommonBrw,
	 * which this method neither opens nor closes, and a null writer raises an exception that the
	 * catch logs.
	 */
	public void writeFTCommonCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

		try {

			for (Map.Entry<String, String> data : frictionTestCommonValues.entrySet()) {
				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {
				if (frictionTestCommonValues.containsKey(resultPayload.getKey())) {
					frictionTestCommonValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
				}
			}

			StringBuilder builder = new StringBuilder();
			for (Map.Entry<String, String> data : frictionTestCommonValues.entrySet()) {
				if (!"yhtime".equalsIgnoreCase(data.getKey())) {
					builder.append(data.getValue() + ",");
				}
			}

			if (yhtime != null && !yhtime.isEmpty())
				builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
			ftCommonBrw.write(builder.toString() + "\n");
			ftCommonBrw.flush();
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error("StandCalculationP -writeFTCommonCSV() -JobName: "
						+ jobConfiguration.getJobInfo().getJobName()
						+ " -Message: Failed to write friction test common event data into CSV. -Error: "
						+ e.getMessage(), e);
			else
				_log.error(
						"StandCalculationP -writeFTCommonCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Failed to write friction test common event data into CSV. -Error: "
								+ e.getMessage());
		}
	}

	/**
	 * Writes the stand CSV header only when the file is empty, so appended runs keep a single
	 * header. The columns match the rows that emitStand writes.
	 */
	public void standBuilder() {

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("Timestamp" + ",");
			builder.append("bitDepth" + ",");
			builder.append("holeDepth" + ",");
			builder.append("StandLength" + ",");
			builder.append("StandCount" + ",");
			builder.append("Action" + ",");

			if (this.srcFile1 == null) {
				String standOutputFileName = jobConfiguration.getJobInfo().getAssetId();
				if (!standOutputFileName.isEmpty()) {
					standOutputFileName += "_";
				}
				standOutputFileName += "stand_output_data.csv";
				srcFile1 = new File(jobConfiguration.getRootDir() + File.separator + standOutputFileName);
			}

			brw = new BufferedWriter(new FileWriter(this.srcFile1, true));
			if (this.srcFile1.length() <= 0) {

				brw.write(builder.toString() + "\n");
			}

			brw.flush();
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -StandBuilder() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -StandBuilder() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage());
		} finally {
			if (brw != null) {
				try {
					brw.close();
				} catch (Exception e) {
					_log.error("StandCalculationP -standBuilder() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to close buffer -Error: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Same pattern for the stand-detected CSV. The columns match the rows written in tryProcess.
	 */
	public void standDetectedBuilder() {

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("Timestamp" + ",");
			builder.append("bitDepth" + ",");
			builder.append("Previous bitDepth" + ",");
			builder.append("bitDepth Difference" + ",");
			builder.append("holeDepth" + ",");
			builder.append("StandCount" + ",");

			if (this.srcFile2 == null) {
				String standOutputFileName = jobConfiguration.getJobInfo().getAssetId();
				if (!standOutputFileName.isEmpty()) {
					standOutputFileName += "_";
				}
				standOutputFileName += "stand_detected_output_data.csv";
				srcFile2 = new File(jobConfiguration.getRootDir() + File.separator + standOutputFileName);
			}

			detectedBrw = new BufferedWriter(new FileWriter(this.srcFile2, true));
			if (this.srcFile2.length() <= 0) {

				detectedBrw.write(builder.toString() + "\n");
			}

			detectedBrw.flush();
		} catch (Exception e) {
			if (_log.isDebugEnabled())
				_log.error(
						"StandCalculationP -StandBuilder() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage(),
						e);
			else
				_log.error(
						"StandCalculationP -StandBuilder() -JobName: " + jobConfiguration.getJobInfo().getJobName()
								+ " -Message: Unable to process data payload. -Error:" + e.getMessage());
		} finally {
			if (detectedBrw != null) {
				try {
					detectedBrw.close();
				} catch (Exception e) {
					_log.error("StandCalculationP -standDetectedBuilder() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Unable to close buffer -Error: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * An item is queued behind any backlog that cannot be flushed, or when the outbox refuses it,
	 * so a new item never overtakes queued ones.
	 */
	private void emitOrQueue(Object outItem) {
		if (!emitPending() || !tryEmit(outItem)) {
			pendingEmits.add(outItem);
		}
	}

	/**
	 * The head is peeked and removed only after a successful tryEmit, so a refused item keeps its
	 * place at the front.
	 */
	private boolean emitPending() {
		while (!pendingEmits.isEmpty()) {
			if (!tryEmit(pendingEmits.peek())) {
				return false;
			}
			pendingEmits.poll();
		}
		return true;
	}

	/**
	 * Jet calls this when no input is waiting, which lets the backlog drain between items.
	 */
	@Override
	public boolean tryProcess() {
		return emitPending();
	}

	/**
	 * Returning false until the queue is empty keeps the processor running until all queued output
	 * is emitted.
	 */
	@Override
	public boolean complete() {
		return emitPending();
	}

	/**
	 * Serializes the whole instance, transient fields excluded, and stores it as Base64 under this
	 * rig and the name "StandCalculationP". InitPreviosState asks the DAO for the same rig and
	 * name. A failure is logged, and the writers are closed anyway.
	 */
	@Override
	public void close() throws IOException {

		// code for persisting the state variables.
		if (this != null) {
			try {
				try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
						ObjectOutputStream oos = new ObjectOutputStream(bos)) {
					oos.writeObject(this);
					String serializedObject = Base64.getEncoder().encodeToString(bos.toByteArray());

					StringBuffer SQL = new StringBuffer(SQl_FOR_INSERT_STATE);

					// The row time is the current epoch milliseconds, as CQL reads a timestamp.
					SQL.append(" VALUES('").append(this.rigID).append("', 'StandCalculationP', ")
							.append(System.currentTimeMillis()).append(", '")
							.append(serializedObject).append("');");

					// Executed on the same session used for stand rows, before the writers are
					// closed.
					this.con.execute(SQL.toString());
				}
			} catch (Exception e) {
				_log.error("StandCalculationP -close()", e);
			}
		}

		// Each writer is usually closed already by its own finally block. Closing a closed
		// BufferedWriter again has no effect.
		if (brw != null) {
			brw.close();
		}
		if (ftBrw != null) {
			ftBrw.close();
		}
		if (detectedBrw != null) {
			detectedBrw.close();
		}
	}
}
