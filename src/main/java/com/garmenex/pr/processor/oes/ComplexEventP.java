/*
 * Turns each windowed batch of drilling channel data into operational-event, velocity and
 * friction-test outputs for a Hazelcast Jet pipeline, and writes each emitted map as a row in one
 * of four CSV files. tryProcess flattens the input and asks wellOEUtils for the current
 * operational event. It then feeds the raw channel lists to the velocity manager and to
 * getFrictionTestValues, and passes the event output through wellOECorrect and subEventManager.
 * Every output goes through emitOrQueue, which keeps a FIFO of outputs the outbox refused and runs
 * each CSV write only after its output is accepted. init must run before processing because it
 * opens the writers and fixes each file's columns; close releases them.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.impl.JetEvent;
import com.hazelcast.jet.impl.util.Util;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.BCConnectionSubEventManager;
import com.garmenex.pr.common.BCFrictionTestCommonMappingVariables;
import com.garmenex.pr.common.BCFrictionTestCommonVariables;
import com.garmenex.pr.common.BCFrictionTestEvents;
import com.garmenex.pr.common.BCFrictionTestRotaryVariables;
import com.garmenex.pr.common.BCFrictionTestSlideVariables;
import com.garmenex.pr.common.BCFrictionTestTripRotaryVariables;
import com.garmenex.pr.common.BCFrictionTestTripSlideVariables;
import com.garmenex.pr.common.BCWellOECorrectionNew;
import com.garmenex.pr.common.BCWellOperationalEventsUtils;
import com.garmenex.pr.common.FTAggregationManager;
import com.garmenex.pr.common.FTConfigs;
import com.garmenex.pr.common.FTEventConfig;
import com.garmenex.pr.common.FTEventPayloadManager;
import com.garmenex.pr.common.FTEvents;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.VelocityPayloadManager;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Closeable lets the four CSV writers opened in init be released through close.
 */
public class ComplexEventP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private String operatorName = "";
	/**
	 * Frequency given to every DataPayload this class builds and to the helper managers it
	 * constructs.
	 */
	private double freq = 1d;
	/**
	 * Minimum gap, in event-timestamp units, between two emissions of preservedFTValues; the gap
	 * must be strictly greater than this value.
	 */
	private long preservedValueInterval = 0l;
	/**
	 * Timestamp of the last preserved friction-test emission; 0 means none yet, which lets the
	 * first non-empty batch emit at once.
	 */
	private long emitPreservedValueLastTime = 0l;
	/**
	 * True once frictionManager.process has run for the current operational event. It is cleared
	 * whenever eventManager is replaced, so each event segment computes friction values once and
	 * afterwards repeats the last ones.
	 */
	private boolean isEventStream = false;
	/**
	 * Last drilling event seen, either rotary or slide drilling, starting as slide drilling; it
	 * decides whether slide or rotary source names feed the common friction-test map.
	 */
	private OperationalEvents drillingEvent = OperationalEvents.BC_SlideDrilling;
	/**
	 * Marker last written into BC_FT_Event; comparing it with the new marker decides whether a
	 * START, an END or no marker is emitted.
	 */
	private FTEvents prevFTEvent = null;
	/**
	 * Marker that last triggered a friction calculation in getFrictionTestValues.
	 */
	private FTEvents prevEmitFTEvent = null;
	/**
	 * Null until the first friction call, then replaced through
	 * FTEventPayloadManager.updatePayload each time the operational event changes.
	 */
	private FTEventPayloadManager eventManager = null;
	private VelocityPayloadManager velocityManager = null;
	/**
	 * Holds the friction-test results; its last calculated values are returned whenever no new
	 * calculation runs.
	 */
	private FTAggregationManager frictionManager = new FTAggregationManager();
	/**
	 * Latest friction-test payload per key, merged across batches and never cleared, so each
	 * preserved emission carries every key seen so far.
	 */
	private Map<String, DataPayload> preservedFTValues = new ConcurrentHashMap<String, DataPayload>();
	private Map<String, Object> inputDataStreamsConfig = new ConcurrentHashMap<String, Object>();
	private Map<String, Object> eventsCorrectionConfigs = new ConcurrentHashMap<String, Object>();
	/**
	 * Shared with wellOEUtils and wellOECorrect by the constructor.
	 */
	private Map<String, Double> errorValues = new HashMap<>();
	/**
	 * Filled from the raw per-test map in the constructor; getFrictionTestValues reads one
	 * sub-config per test type.
	 */
	private FTConfigs frictionTestConfig = new FTConfigs();
	private Map<String, Map<String, Object>> velocityConfig = new ConcurrentHashMap<>();
	private BCWellOperationalEventsUtils wellOEUtils = null;
	private BCWellOECorrectionNew wellOECorrect = null;
	private BCConnectionSubEventManager subEventManager = null;
	private BufferedWriter velocityBrw = null;
	/**
	 * Column name to cell value for velocity_data.csv. Keys are fixed in init, and TreeMap order
	 * gives the header and every row the same column order.
	 */
	private TreeMap<String, String> velocityValues = new TreeMap<String, String>();
	private BufferedWriter ftBrw = null;
	/**
	 * Column name to cell value for friction_test.csv, ordered and fixed in the same way as
	 * velocityValues.
	 */
	private TreeMap<String, String> frictionTestValues = new TreeMap<String, String>();
	private BufferedWriter ftCommonBrw = null;
	/**
	 * Column name to cell value for friction_test_common.csv, ordered and fixed in the same way.
	 */
	private TreeMap<String, String> frictionTestCommonValues = new TreeMap<String, String>();
	/**
	 * Column name to cell value for complex_event.csv, seeded in init and reused for every row
	 * written by writeCSV.
	 */
	private TreeMap<String, String> complexEventValues = new TreeMap<String, String>();
	private BufferedWriter brw = null;
	/**
	 * Key given to every entry this processor emits, so all outputs share one key.
	 */
	private final String CONSTANT_KEY = "ALL";
	/**
	 * Outputs waiting for the outbox, in emission order, each with the CSV write to run once
	 * accepted.
	 */
	private final ArrayDeque<Entry<TimestampedEntry<String, Map<String, DataPayload>>, Runnable>> pendingOutputs = new ArrayDeque<>();

	/**
	 * Supplies the asset id that prefixes each CSV file name and the operator config read in the
	 * constructor.
	 */
	private JobConfiguration jobConfiguration = null;
	private static final Logger _log = Logger.getLogger(ComplexEventP.class);

	public ComplexEventP(@Nonnull String operatorName, @Nonnull Double frequency,
			@Nonnull Long ignoreStationaryTimeInterval, @Nonnull Long noDataAvailableGapInterval,
			@Nonnull Long preservedValueInterval, @Nonnull Map<String, Map<String, Object>> frictionTestConfig,
			@Nonnull Map<String, Map<String, Object>> velocityConfig, @Nonnull Map<String, Double> inputErrorValues,
			@Nonnull Map<String, Object> dataStreamsConfig, @Nonnull Map<String, Object> eventsCorrectionConfigs,
			@Nonnull Long torqueSubEventThresold, @Nonnull Long blockPositionSubEventThresold,
			@Nonnull JobConfiguration jobConfiguration, @Nonnull Map<String, Object> smallEventsCorrectionConfigs,
			@Nonnull boolean detectOnBottomConnection) {
		super();

		// intialBlockLoad is cast to String and parsed as a double, defaulting to 0 when the key
		// is absent.
		double initalBloackLoad = Double
				.parseDouble((String) jobConfiguration.getJobInfo().getOperatorConfig().getOrDefault("intialBlockLoad", "0"));
		// String.valueOf accepts a Boolean or a String config value; a missing key means true, and
		// anything other than a case-insensitive "true" parses to false.
		boolean isAutoBlockLoadEnabled = Boolean.parseBoolean(String
				.valueOf(jobConfiguration.getJobInfo().getOperatorConfig().getOrDefault("isAutoBlockLoadEnabled", "true")));

		this.jobConfiguration = jobConfiguration;
		this.operatorName = operatorName;
		this.freq = frequency;
		this.preservedValueInterval = preservedValueInterval;
		this.velocityConfig = velocityConfig;
		this.frictionTestConfig.processConfigs(frictionTestConfig);
		this.errorValues = inputErrorValues;
		this.inputDataStreamsConfig = dataStreamsConfig;
		this.eventsCorrectionConfigs = eventsCorrectionConfigs;
		// wellOEUtils receives freq and the error values together with the block-load settings
		// read above.
		this.wellOEUtils = new BCWellOperationalEventsUtils(freq, errorValues, initalBloackLoad, isAutoBlockLoadEnabled,"");
		this.velocityManager = new VelocityPayloadManager(frequency, velocityConfig);
		// The correction stage gets the stationary and no-data intervals, both config maps and the
		// on-bottom connection flag; tryProcess later hands it every batch that has source values.
		this.wellOECorrect = new BCWellOECorrectionNew(freq, ignoreStationaryTimeInterval, noDataAvailableGapInterval,
				errorValues, inputDataStreamsConfig, eventsCorrectionConfigs, jobConfiguration,
				smallEventsCorrectionConfigs, detectOnBottomConnection);
		this.subEventManager = new BCConnectionSubEventManager(torqueSubEventThresold, blockPositionSubEventThresold);

	}

	@Override
	protected void init(Context context) throws Exception {

		// Seeds the complex-event columns. Only these keys ever appear in complex_event.csv,
		// because writeCSV fills keys already present and ignores all others.
		complexEventValues.put(BCComplexEventStateVariables.BC_BitDepthState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_BlockHeightState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_HoleDepthState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_HookLoadState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_OffBottomState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_OutOffHoleState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_PumpOnState.getName(), "");
		complexEventValues.put(BCComplexEventStateVariables.BC_RotaryRpmState.getName(), "");
		complexEventValues.put("BC_WELL_OE", "");
		complexEventValues.put("bitDepth_avg", "");
		complexEventValues.put("bitDepth_slope", "");
		complexEventValues.put("blockHeight_avg", "");
		complexEventValues.put("blockHeight_slope", "");
		complexEventValues.put("datacount", "");
		complexEventValues.put("holeDepth_avg", "");
		complexEventValues.put("holeDepth_slope", "");
		complexEventValues.put("hookLoad_avg", "");
		complexEventValues.put("hookLoad_slope", "");
		complexEventValues.put("rotaryRPM_avg", "");
		complexEventValues.put("rotaryRPM_slope", "");
		complexEventValues.put("totalFlowIn_avg", "");
		complexEventValues.put("totalFlowIn_slope", "");
		complexEventValues.put("rotaryTorque_avg", "");
		complexEventValues.put("rotaryTorque_slope", "");
		complexEventValues.put("yhtime", "");

		// Header cells follow TreeMap order and each ends with a comma, matching writeCSV rows,
		// which also end every cell with a comma.
		StringBuilder builder = new StringBuilder();
		for (Entry<String, String> channel : complexEventValues.entrySet()) {
			builder.append(channel.getKey() + ",");
		}
		// Example: asset id W7 gives W7_complex_event.csv, while an empty id gives
		// complex_event.csv; the other three files follow the same rule.
		String complexEventFileName = this.jobConfiguration.getJobInfo().getAssetId();
		if(!complexEventFileName.isEmpty()) complexEventFileName = complexEventFileName + "_";
		complexEventFileName = complexEventFileName + "complex_event.csv";
		File srcFile1 = new File(complexEventFileName);
		// Opened in append mode so a restart continues the same file; the header is written only
		// while the file is still empty, so it never appears twice.
		brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1, true)));
		if (srcFile1.length() <= 0) {
			brw.write(builder.toString() + "\n");
		}
		brw.flush();
		
		for (Entry<String, Map<String, Object>> velocityConfigEntry : velocityConfig.entrySet()) {

			// The column name is the trimmed mnemonic, or the config key when mnemonic is null or
			// blank; two configs with the same name share one column.
			String mnemonic = (velocityConfigEntry.getValue().get("mnemonic") == null
					|| String.valueOf(velocityConfigEntry.getValue().get("mnemonic")).trim().isEmpty()) ? velocityConfigEntry.getKey()
							: String.valueOf(velocityConfigEntry.getValue().get("mnemonic")).trim();
			velocityValues.put(mnemonic, "");

		}

		StringBuilder velocityBuilder = new StringBuilder();
		for (Entry<String, String> channel : velocityValues.entrySet()) {
			velocityBuilder.append(channel.getKey() + ",");
		}
		// yhtime is added to the header only, as the last column without a trailing comma;
		// writeVelocityCSV appends the formatted timestamp in that position.
		velocityBuilder.append("yhtime");
		
		String velocityFileName = this.jobConfiguration.getJobInfo().getAssetId();
		if(!velocityFileName.isEmpty()) velocityFileName = velocityFileName + "_";
		velocityFileName =velocityFileName + "velocity_data.csv";
		
		File velocitySrcFile = new File(velocityFileName);
		velocityBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(velocitySrcFile, true)));
		if (velocitySrcFile.length() <= 0) {
			velocityBrw.write(velocityBuilder.toString() + "\n");
		}
		velocityBrw.flush();

		// Friction-test columns are the union of the four variable enums plus the three event
		// marker names; a name shared by two enums becomes a single column.
		for (BCFrictionTestSlideVariables calculatedVariable : BCFrictionTestSlideVariables.values()) {

			frictionTestValues.put(calculatedVariable.getName(), "");
		}

		for (BCFrictionTestRotaryVariables calculatedVariable : BCFrictionTestRotaryVariables.values()) {

			frictionTestValues.put(calculatedVariable.getName(), "");
		}

		for (BCFrictionTestTripSlideVariables calculatedVariable : BCFrictionTestTripSlideVariables.values()) {

			frictionTestValues.put(calculatedVariable.getName(), "");
		}

		for (BCFrictionTestTripRotaryVariables calculatedVariable : BCFrictionTestTripRotaryVariables.values()) {

			frictionTestValues.put(calculatedVariable.getName(), "");
		}
		
		frictionTestValues.put(BCFrictionTestEvents.BC_FT_Event.getName(), "");
		frictionTestValues.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(), "");
		frictionTestValues.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(), "");

		StringBuilder ftBuilder = new StringBuilder();
		for (Entry<String, String> channel : frictionTestValues.entrySet()) {
			ftBuilder.append(channel.getKey() + ",");
		}
		ftBuilder.append("yhtime");

		String frictionTestFileName = this.jobConfiguration.getJobInfo().getAssetId();
		if(!frictionTestFileName.isEmpty()) frictionTestFileName = frictionTestFileName + "_";
		frictionTestFileName =frictionTestFileName + "friction_test.csv";
		
		File ftSrcFile = new File(frictionTestFileName);
		ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));
		if (ftSrcFile.length() <= 0) {
			ftBrw.write(ftBuilder.toString() + "\n");
		}
		ftBrw.flush();
		
		// Common columns are the common variable names plus the drilling event name and code
		// markers added in tryProcess.
		for (BCFrictionTestCommonVariables testVariable : BCFrictionTestCommonVariables.values()) {

			frictionTestCommonValues.put(testVariable.getName(), "");
		}
		
		frictionTestCommonValues.put(BCFrictionTestEvents.BC_FT_Drilling_Event.getName(), "");
		frictionTestCommonValues.put(BCFrictionTestEvents.BC_FT_Drilling_Event_Code.getName(), "");

		StringBuilder ftCommonBuilder = new StringBuilder();
		for (Entry<String, String> channel : frictionTestCommonValues.entrySet()) {
			ftCommonBuilder.append(channel.getKey() + ",");
		}
		ftCommonBuilder.append("yhtime");

		String frictionTestCommonFileName = this.jobConfiguration.getJobInfo().getAssetId();
		if(!frictionTestCommonFileName.isEmpty()) frictionTestCommonFileName = frictionTestCommonFileName + "_";
		frictionTestCommonFileName = frictionTestCommonFileName + "friction_test_common.csv";
		
		File ftCommonSrcFile = new File(frictionTestCommonFileName);
		ftCommonBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftCommonSrcFile, true)));
		if (ftCommonSrcFile.length() <= 0) {
			ftCommonBrw.write(ftCommonBuilder.toString() + "\n");
		}
		ftCommonBrw.flush();

		// super.init runs only after all four files are open and their headers written.
		super.init(context);
	}

	/**
	 * Expects a JetEvent whose payload is a TimestampedEntry of a Tuple3. f0 holds the per-channel
	 * payload lists passed to the velocity and friction-test managers, and f1 and f2 are flattened
	 * into sourcePayloads. The method returns false only while earlier outputs still wait for the
	 * outbox; otherwise the item is consumed. An output the outbox refuses is queued and offered
	 * again in order, and its CSV row is written once it is accepted.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		// Drains first: while older outputs are still refused, returning false makes Jet offer
		// this same item again later, so outputs keep their order.
		if (!drainPending())
			return false;

		try {
			// Any other item shape makes these casts throw ClassCastException, which the catch
			// below logs before the item is consumed.
			TimestampedEntry<String, Tuple3<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>>> dataTuplePayload = (TimestampedEntry<String, Tuple3<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>>>) ((JetEvent) item)
					.payload();

			Tuple3<Map<String, List<DataPayload>>, Map<String, List<DataPayload>>, Map<String, List<DataPayload>>> dataTuple3 = dataTuplePayload
					.getValue();
			
			_log.info("ComplexEventP::::Input Data-->"+Util.toLocalTime(dataTuplePayload.getTimestamp()));

			// Keyed by each payload's own key; a key in f2 overwrites the same key from f1, and a
			// later entry in a list overwrites an earlier one.
			Map<String, DataPayload> sourcePayloads = new HashMap<String, DataPayload>();
			
			for (Entry<String, List<DataPayload>> entryPayload : dataTuple3.f1().entrySet()) {

				for (DataPayload dtPayload : entryPayload.getValue()) {

					sourcePayloads.put(dtPayload.getKey(), dtPayload);
				}

			}

			for (Entry<String, List<DataPayload>> entryPayload : dataTuple3.f2().entrySet()) {

				for (DataPayload dtPayload : entryPayload.getValue()) {

					sourcePayloads.put(dtPayload.getKey(), dtPayload);
					
				}

			}

			// An item with no f1 or f2 payloads produces no output at all.
			if (!sourcePayloads.isEmpty()) {

				Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(dataTuplePayload.getTimestamp(),
						sourcePayloads, null);

				// Without a BC_WELL_OE value the velocity and friction-test outputs are skipped,
				// but the correction path below still runs.
				DataPayload operationalEvent = outputWellOE.get("BC_WELL_OE");
				if (operationalEvent != null) {

					// The event code is carried as a string and parsed with Integer.valueOf;
					// canContainState turns the code into an OperationalEvents constant.
					OperationalEvents event = OperationalEvents.canContainState(Integer.valueOf(operationalEvent.getVal()));

					Map<String, DataPayload> velocityPayloads = getVelocityValues(dataTuplePayload.getTimestamp(), event,
							dataTuple3.f0());

					if (velocityPayloads != null && !velocityPayloads.isEmpty()) {

						TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
								dataTuplePayload.getTimestamp(), CONSTANT_KEY, velocityPayloads);

						// The lambda captures velocityPayloads, so the CSV row shows exactly what
						// was emitted even when the write runs during a later call.
						emitOrQueue(targetTimeEntry,
								() -> writeVelocityCSV(String.valueOf(dataTuplePayload.getTimestamp()), velocityPayloads));

					}

					DataPayload offBottomState = outputWellOE
							.get(BCComplexEventStateVariables.BC_OffBottomState.getName());

					// A missing off-bottom state counts as off bottom; otherwise only a value of
					// exactly 1 does.
					Map<String, DataPayload> frictionTestPayloads = getFrictionTestValues(dataTuplePayload.getTimestamp(),
							((offBottomState == null || offBottomState.getValue() == 1d) ? true : false), event,
							dataTuple3.f0());

					// New friction values overwrite older ones by key, while keys absent from this
					// batch keep their earlier values.
					for (Entry<String, DataPayload> frictionTestEntry : frictionTestPayloads.entrySet()) {

						preservedFTValues.put(frictionTestEntry.getKey(), frictionTestEntry.getValue());
					}

					// Example: interval 5000 and last emission at 10000. An item at 15000 gives a
					// gap of 5000, not greater, so nothing is emitted; an item at 15001 emits and
					// moves the mark to 15001.
					if (!preservedFTValues.isEmpty() && (((emitPreservedValueLastTime == 0l)
							|| ((dataTuplePayload.getTimestamp() - emitPreservedValueLastTime) > preservedValueInterval)))) {

						emitPreservedValueLastTime = dataTuplePayload.getTimestamp();
						// A copy, so the queued output and its CSV write are unaffected by later
						// merges into preservedFTValues.
						Map<String, DataPayload> frictionPayloads = new HashMap<String, DataPayload>();
						frictionPayloads.putAll(preservedFTValues);

						TimestampedEntry<String, Map<String, DataPayload>> frictionTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
								dataTuplePayload.getTimestamp(), CONSTANT_KEY, frictionPayloads);

						emitOrQueue(frictionTimeEntry,
								() -> writeFTCSV(String.valueOf(dataTuplePayload.getTimestamp()), frictionPayloads));

						Map<String, DataPayload> eventBasedFTPayloads = new HashMap<String, DataPayload>();
						// Each mapping renames the slide or rotary result, chosen by the last
						// drilling event, to its common name; mappings whose source key is missing
						// are skipped.
						for (BCFrictionTestCommonMappingVariables ftEvent : BCFrictionTestCommonMappingVariables.values()) {

							if (drillingEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()) {

								if (frictionPayloads.containsKey(ftEvent.getSlideName().getName())) {

									DataPayload ftPayload = frictionPayloads.get(ftEvent.getSlideName().getName());

									eventBasedFTPayloads.put(ftEvent.getCommonName().getName(),
											new DataPayload(ftPayload.getTime(), ftEvent.getCommonName().getName(),
													ftPayload.getVal(), ftPayload.getTyp(), ftPayload.getUom(),
													ftPayload.getFreq(), ftPayload.isDatapushEnable(),
													ftPayload.isEvent()));
								}

							} else {

								if (frictionPayloads.containsKey(ftEvent.getRotaryName().getName())) {

									DataPayload ftPayload = frictionPayloads.get(ftEvent.getRotaryName().getName());

									eventBasedFTPayloads.put(ftEvent.getCommonName().getName(),
											new DataPayload(ftPayload.getTime(), ftEvent.getCommonName().getName(),
													ftPayload.getVal(), ftPayload.getTyp(), ftPayload.getUom(),
													ftPayload.getFreq(), ftPayload.isDatapushEnable(),
													ftPayload.isEvent()));

								}

							}

						}

						// Drilling markers are added only when at least one mapped value exists,
						// so a map holding only markers is never emitted.
						if (!eventBasedFTPayloads.isEmpty()) {

							eventBasedFTPayloads.put(BCFrictionTestEvents.BC_FT_Drilling_Event.getName(),
									new DataPayload(dataTuplePayload.getTimestamp(),
											BCFrictionTestEvents.BC_FT_Drilling_Event.getName(),
											String.valueOf(drillingEvent.getName()), "A", "UNITLESS", freq, true,
											true));

							eventBasedFTPayloads.put(BCFrictionTestEvents.BC_FT_Drilling_Event_Code.getName(),
									new DataPayload(dataTuplePayload.getTimestamp(),
											BCFrictionTestEvents.BC_FT_Drilling_Event_Code.getName(),
											String.valueOf(drillingEvent.getState()), "A", "UNITLESS", freq, true,
											true));

							TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
									dataTuplePayload.getTimestamp(), CONSTANT_KEY, eventBasedFTPayloads);
							
							emitOrQueue(targetTimeEntry,
									() -> writeFTCommonCSV(String.valueOf(dataTuplePayload.getTimestamp()), eventBasedFTPayloads));
						}

					}

				}

				// The corrector receives the flattened source values, the raw per-channel lists
				// and the raw event output, under the input's own key.
				Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>> dataTuple = Tuple3
						.tuple3(sourcePayloads, dataTuple3.f0(), outputWellOE);

				TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> outputOEPayload = new TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>(
						dataTuplePayload.getTimestamp(), String.valueOf(dataTuplePayload.getKey()), dataTuple);

				// The corrector may return null or several entries, each with its own timestamp,
				// which need not equal the input timestamp.
				List<TimestampedEntry<String, Map<String, DataPayload>>> resultPayloads = wellOECorrect
						.process(outputOEPayload);

				if (resultPayloads != null) {

					for (TimestampedEntry<String, Map<String, DataPayload>> wellOEResult : resultPayloads) {

						// A copy of the corrected values goes to subEventManager along with the
						// original map; its return value replaces the copy as the emitted payload.
						Map<String, DataPayload> targetPayload = new ConcurrentHashMap<String, DataPayload>();
						targetPayload.putAll(wellOEResult.getValue());
						targetPayload = subEventManager.process(wellOEResult.getValue(), targetPayload);
						TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
								wellOEResult.getTimestamp(), CONSTANT_KEY, targetPayload);
						
						// The CSV row reads targetTimeEntry's value, the map subEventManager
						// returned, with that entry's own timestamp.
						emitOrQueue(targetTimeEntry,
								() -> writeCSV(targetTimeEntry.getTimestamp(), targetTimeEntry.getValue()));

					}
				}
			}
		} catch (Exception e) {

			// The stack trace is logged only at debug level; outputs queued before the failure
			// stay queued and the item still counts as consumed.
			if (_log.isDebugEnabled()) {
				_log.error("ComplexEventP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage(), e);
			} else {
				_log.error("ComplexEventP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage());
			}
		}

		return true;
	}

	/**
	 * Called by Jet when it has no item to offer, giving refused outputs another chance to drain.
	 */
	@Override
	public boolean tryProcess() {
		return drainPending();
	}

	/**
	 * Returns true only once every queued output has been emitted, so the processor never
	 * completes with outputs outstanding.
	 */
	@Override
	public boolean complete() {
		return drainPending();
	}

	/**
	 * Always queues first, even onto an empty queue, so immediate and deferred emission share one
	 * path and keep their order.
	 */
	private void emitOrQueue(TimestampedEntry<String, Map<String, DataPayload>> entry, Runnable csvWrite) {
		pendingOutputs.add(new AbstractMap.SimpleEntry<>(entry, csvWrite));
		drainPending();
	}

	/**
	 * Peeks rather than polls, so a refused entry stays at the head; the CSV write runs only after
	 * tryEmit accepts the entry. Returns true when the queue is empty.
	 */
	private boolean drainPending() {
		while (!pendingOutputs.isEmpty()) {
			Entry<TimestampedEntry<String, Map<String, DataPayload>>, Runnable> next = pendingOutputs.peek();
			if (!tryEmit(next.getKey()))
				return false;
			pendingOutputs.poll();
			next.getValue().run();
		}
		return true;
	}

	/**
	 * NoDataAvailable and Unknown give an empty map, which the caller treats as nothing to emit;
	 * any other event delegates to velocityManager.
	 */
	private Map<String, DataPayload> getVelocityValues(long timestamp, OperationalEvents event,
			Map<String, List<DataPayload>> payload) {

		Map<String, DataPayload> resultPayloads = new ConcurrentHashMap<String, DataPayload>();

		if (event.getState() == OperationalEvents.BC_NoDataAvailable.getState()
				|| event.getState() == OperationalEvents.BC_Unknown.getState()) {

		} else {
			resultPayloads = velocityManager.process(payload);
		}

		return resultPayloads;
	}

	/**
	 * Maps the operational event to a friction-test config and START marker, runs or reuses the
	 * friction calculation, and adds the BC_FT_Event, code and timestamp markers when the marker
	 * changes. NoDataAvailable and Unknown only return the last calculated values and leave the
	 * markers and eventManager as they are.
	 */
	private Map<String, DataPayload> getFrictionTestValues(long timestamp, boolean isOffBottom, OperationalEvents event,
			Map<String, List<DataPayload>> payload) {

		Map<String, DataPayload> resultPayloads = new HashMap<String, DataPayload>();

		if (event.getState() == OperationalEvents.BC_NoDataAvailable.getState()
				|| event.getState() == OperationalEvents.BC_Unknown.getState()) {

			resultPayloads.putAll(frictionManager.getLastFTCalculatedValues(timestamp, freq));

		} else {

			// Starts from the previous marker, or NOTEST before any marker exists; each branch
			// below then assigns its own value.
			FTEvents ftEvent = (prevFTEvent != null ? prevFTEvent : FTEvents.FT_NOTEST);
			FTEventConfig config = null;

			// These four tests need isOffBottom; on bottom the event is forced to Unknown with
			// NOTEST and a null config. Example: BC_Rotating off bottom selects the trip
			// stationary rotary config and FT_TRIP_ST_SWR_START.
			if (event.getState() == OperationalEvents.BC_Circulate.getState()
					|| event.getState() == OperationalEvents.BC_RotateAndCirculate.getState()
					|| event.getState() == OperationalEvents.BC_Stationary.getState()
					|| event.getState() == OperationalEvents.BC_Rotating.getState()) {

				if (isOffBottom) {

					if (event.getState() == OperationalEvents.BC_Circulate.getState()) {

						config = frictionTestConfig.getStationarySlideConfig();
						ftEvent = FTEvents.FT_ST_SWOR_START;
					}

					if (event.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {

						config = frictionTestConfig.getStationaryRotaryConfig();
						ftEvent = FTEvents.FT_ST_SWR_START;
					}

					if (event.getState() == OperationalEvents.BC_Stationary.getState()) {

						config = frictionTestConfig.getTripStationarySlideConfig();
						ftEvent = FTEvents.FT_TRIP_ST_SWOR_START;
					}

					if (event.getState() == OperationalEvents.BC_Rotating.getState()) {

						config = frictionTestConfig.getTripStationaryRotaryConfig();
						ftEvent = FTEvents.FT_TRIP_ST_SWR_START;
					}

				} else {

					ftEvent = FTEvents.FT_NOTEST;
					event = OperationalEvents.BC_Unknown;
				}
				
				

			} else if (event.getState() == OperationalEvents.BC_RotaryDrilling.getState()
					|| event.getState() == OperationalEvents.BC_SlideDrilling.getState()
					|| event.getState() == OperationalEvents.BC_PumpOut.getState()
					|| event.getState() == OperationalEvents.BC_PumpIn.getState()
					|| event.getState() == OperationalEvents.BC_BackReaming.getState()
					|| event.getState() == OperationalEvents.BC_Reaming.getState()
					|| event.getState() == OperationalEvents.BC_RotatingOut.getState()
					|| event.getState() == OperationalEvents.BC_RotatingIn.getState()
					|| event.getState() == OperationalEvents.BC_TripOut.getState()
					|| event.getState() == OperationalEvents.BC_TripIn.getState()) {

				// Only the two drilling events update drillingEvent, which tryProcess later uses
				// to pick slide or rotary names for the common map.
				if (event.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {
					drillingEvent = event;
					config = frictionTestConfig.getRotaryDrillingConfig();
					ftEvent = FTEvents.FT_SO_RD_START;

				}

				if (event.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
					drillingEvent = event;
					config = frictionTestConfig.getSlideDrillingConfig();
					ftEvent = FTEvents.FT_SO_SD_START;
				}

				if (event.getState() == OperationalEvents.BC_PumpOut.getState()) {

					config = frictionTestConfig.getPickupSlideConfig();
					ftEvent = FTEvents.FT_PU_SWOR_START;
				}

				if (event.getState() == OperationalEvents.BC_PumpIn.getState()) {

					config = frictionTestConfig.getSlackoffSlideConfig();
					ftEvent = FTEvents.FT_SO_SWOR_START;
				}

				if (event.getState() == OperationalEvents.BC_BackReaming.getState()) {

					config = frictionTestConfig.getPickupRotaryConfig();
					ftEvent = FTEvents.FT_PU_SWR_START;
				}

				if (event.getState() == OperationalEvents.BC_Reaming.getState()) {
					config = frictionTestConfig.getSlackoffRotaryConfig();
					ftEvent = FTEvents.FT_SO_SWR_START;
				}

				if (event.getState() == OperationalEvents.BC_RotatingOut.getState()) {
					config = frictionTestConfig.getTripPickupRotaryConfig();
					ftEvent = FTEvents.FT_TRIP_PU_SWR_START;
				}

				if (event.getState() == OperationalEvents.BC_RotatingIn.getState()) {
					config = frictionTestConfig.getTripSlackoffRotaryConfig();
					ftEvent = FTEvents.FT_TRIP_SO_SWR_START;
				}

				if (event.getState() == OperationalEvents.BC_TripOut.getState()) {
					config = frictionTestConfig.getTripPickupSlideConfig();
					ftEvent = FTEvents.FT_TRIP_PU_SWOR_START;
				}

				if (event.getState() == OperationalEvents.BC_TripIn.getState()) {
					config = frictionTestConfig.getTripSlackoffSlideConfig();
					ftEvent = FTEvents.FT_TRIP_SO_SWOR_START;
				}

			} else {

				// Every other event, in-slips and out-of-hole included, becomes Unknown with
				// NOTEST and a null config.
				if (event.getState() == OperationalEvents.BC_Inslips.getState()
						|| event.getState() == OperationalEvents.BC_OutOfHole.getState()) {

					ftEvent = FTEvents.FT_NOTEST;
					event = OperationalEvents.BC_Unknown;
				} else {

					ftEvent = FTEvents.FT_NOTEST;
					event = OperationalEvents.BC_Unknown;
				}

			}

			try {

				boolean isOEChanged = false;
				Map<String, DataPayload> currentProcessedPayload = null;
				// A new payload manager is obtained on the first call or when isEventChange
				// reports a different event, and isEventStream is cleared so the next non-empty
				// payload starts a fresh calculation.
				if (eventManager == null || eventManager.isEventChange(event)) {

					isOEChanged = true;
					isEventStream = false;
					eventManager = FTEventPayloadManager.updatePayload(eventManager, event, config);
				}

				// process receives the raw per-channel lists; a null or empty result falls back to
				// the last calculated values.
				currentProcessedPayload = eventManager.process(payload);

				if (currentProcessedPayload != null && !currentProcessedPayload.isEmpty()) {

					// During drilling, the hookLoad value of each processed payload is passed to
					// setMaxHookLoad.
					if (event.getState() == OperationalEvents.BC_SlideDrilling.getState()
							|| event.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {

						if (currentProcessedPayload.containsKey("hookLoad"))
							frictionManager.setMaxHookLoad(currentProcessedPayload.get("hookLoad").getValue());
					}

					// The calculation runs once per event segment and only for a real test marker;
					// NOTEST, or a segment already computed, returns the last calculated values.
					if (!isEventStream) {

						if (ftEvent.getCode() != FTEvents.FT_NOTEST.getCode()) {

							resultPayloads.putAll(frictionManager.process(timestamp, freq, event, currentProcessedPayload));

							isEventStream = true;
							prevEmitFTEvent = ftEvent;
						} else {

							resultPayloads.putAll(frictionManager.getLastFTCalculatedValues(timestamp, freq));
						}

					} else {

						resultPayloads.putAll(frictionManager.getLastFTCalculatedValues(timestamp, freq));
					}

				} else {

					resultPayloads.putAll(frictionManager.getLastFTCalculatedValues(timestamp, freq));
				}

				// Same marker name as last time: markers are emitted only if the event changed,
				// and a START is then swapped for its END. A different name, or no previous
				// marker, emits the new marker as it is.
				if (prevFTEvent != null && prevFTEvent.getName().equals(ftEvent.getName())) {

					if (isOEChanged) {

						if ((prevFTEvent.getCode() != FTEvents.FT_ST_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_ST_SWR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_PU_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_PU_SWR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_SO_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_SO_SWR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_SO_RD_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_SO_SD_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_ST_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_ST_SWR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_PU_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_PU_SWR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_SO_SWOR_END.getCode()
								|| prevFTEvent.getCode() != FTEvents.FT_TRIP_SO_SWR_END.getCode())) {

							// Example: prevFTEvent FT_PU_SWOR_START with the event changed gives
							// FT_PU_SWOR_END, which becomes prevFTEvent, so the next PumpOut batch
							// differs in name and emits a fresh START. A previous NOTEST matches
							// none of these, so NOTEST is emitted again.
							if (prevFTEvent.getCode() == FTEvents.FT_ST_SWOR_START.getCode()) {

								ftEvent = FTEvents.FT_ST_SWOR_END;

							} else if (prevFTEvent.getCode() == FTEvents.FT_ST_SWR_START.getCode()) {

								ftEvent = FTEvents.FT_ST_SWR_END;
							}

							if (prevFTEvent.getCode() == FTEvents.FT_PU_SWOR_START.getCode()) {

								ftEvent = FTEvents.FT_PU_SWOR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_PU_SWR_START.getCode()) {
								ftEvent = FTEvents.FT_PU_SWR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_SO_SWOR_START.getCode()) {
								ftEvent = FTEvents.FT_SO_SWOR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_SO_SWR_START.getCode()) {
								ftEvent = FTEvents.FT_SO_SWR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_SO_RD_START.getCode()) {

								ftEvent = FTEvents.FT_SO_RD_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_SO_SD_START.getCode()) {
								ftEvent = FTEvents.FT_SO_SD_END;
							} else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_ST_SWOR_START.getCode()) {

								ftEvent = FTEvents.FT_TRIP_ST_SWOR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_ST_SWR_START.getCode()) {
								ftEvent = FTEvents.FT_TRIP_ST_SWR_END;
							}

							if (prevFTEvent.getCode() == FTEvents.FT_TRIP_PU_SWOR_START.getCode()) {

								ftEvent = FTEvents.FT_TRIP_PU_SWOR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_PU_SWR_START.getCode()) {
								ftEvent = FTEvents.FT_TRIP_PU_SWR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_SO_SWOR_START.getCode()) {
								ftEvent = FTEvents.FT_TRIP_SO_SWOR_END;
							}

							else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_SO_SWR_START.getCode()) {
								ftEvent = FTEvents.FT_TRIP_SO_SWR_END;
							}

							// All three markers carry the batch timestamp, and BC_FT_Timestamp
							// also holds it as its string value.
							resultPayloads.put(BCFrictionTestEvents.BC_FT_Event.getName(),
									new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event.getName(),
											String.valueOf(ftEvent.getName()), "A", "UNITLESS", freq, true, true));

							resultPayloads.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(),
									new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event_Code.getName(),
											String.valueOf(ftEvent.getCode()), "A", "UNITLESS", freq, true, true));

							resultPayloads.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(),
									new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Timestamp.getName(),
											String.valueOf(timestamp), "A", "UNITLESS", freq, true, true));
							prevFTEvent = ftEvent;
						}
					}

				} else {

					// First marker, or a marker whose name differs from the last one: emitted
					// unchanged and recorded as prevFTEvent.
					resultPayloads.put(BCFrictionTestEvents.BC_FT_Event.getName(),
							new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event.getName(),
									String.valueOf(ftEvent.getName()), "A", "UNITLESS", freq, true, true));

					resultPayloads.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(),
							new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event_Code.getName(),
									String.valueOf(ftEvent.getCode()), "A", "UNITLESS", freq, true, true));

					resultPayloads.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(),
							new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Timestamp.getName(),
									String.valueOf(timestamp), "A", "UNITLESS", freq, true, true));
					prevFTEvent = ftEvent;

				}

			} catch (Exception e) {

				// The error is logged and whatever resultPayloads already holds is returned, so
				// partial values can still be merged into preservedFTValues.
				if (_log.isDebugEnabled()) {
					_log.error("ComplexEventP -getFrictionTestValues() -Message: Unable to process friction test. -Error:"
							+ e.getMessage(), e);
				} else {
					_log.error("ComplexEventP -getFrictionTestValues() -Message: Unable to process friction test. -Error:"
							+ e.getMessage());
				}

			}
		}

		return resultPayloads;

	}

	/**
	 * Every cell is blanked first so values from the previous row never carry over, and payload
	 * keys that are not columns are ignored. The yhtime cell shows the formatted timestamp only
	 * when the payload supplied a non-empty yhtime value; otherwise it stays blank.
	 */
	public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) {

		// Any exception is caught and ignored, so a failed row never stops the drain loop that
		// called this method; the other three writers behave the same.
		try {

			for (Entry<String, String> data : complexEventValues.entrySet()) {

				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

				if (complexEventValues.containsKey(resultPayload.getKey()))
					complexEventValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());

			}

			StringBuilder builder = new StringBuilder();
			for (Entry<String, String> data : complexEventValues.entrySet()) {

				if ("yhtime".equalsIgnoreCase(data.getKey()) && data.getValue() != null
						&& !data.getValue().isEmpty()) {

					// DateFormatUtils formats the epoch-millisecond timestamp in the JVM's default
					// time zone.
					builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");

				} else
					builder.append(data.getValue() + ",");
			}
			// Flushed after every row, so each accepted output reaches the file before the next
			// one is processed.
			brw.write(builder.toString() + "\n");
			brw.flush();
		} catch (Exception e) {

		}
	}

	/**
	 * Same fill pattern as writeCSV, but any yhtime column is skipped and the yhtime string,
	 * parsed as epoch milliseconds and formatted, is appended as the last cell without a trailing
	 * comma, matching the header.
	 */
	public void writeFTCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

		try {

			for (Entry<String, String> data : frictionTestValues.entrySet()) {

				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

				if (frictionTestValues.containsKey(resultPayload.getKey()))
					frictionTestValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());

			}

			StringBuilder builder = new StringBuilder();
			for (Entry<String, String> data : frictionTestValues.entrySet()) {

				if (!"yhtime".equalsIgnoreCase(data.getKey())) {
					builder.append(data.getValue() + ",");
				}
			}

			// A null or empty yhtime leaves the row ending with a comma and no timestamp; a
			// non-numeric one throws and the row is dropped.
			if (yhtime != null && !yhtime.isEmpty())
				builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
			ftBrw.write(builder.toString() + "\n");
			ftBrw.flush();
		} catch (Exception e) {

		}

	}

	/**
	 * Writes one friction_test_common.csv row from the common-name map built in tryProcess, using
	 * the same fill and timestamp rules as writeFTCSV.
	 */
	public void writeFTCommonCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

		try {

			for (Entry<String, String> data : frictionTestCommonValues.entrySet()) {

				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

				if (frictionTestCommonValues.containsKey(resultPayload.getKey()))
					frictionTestCommonValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());

			}

			StringBuilder builder = new StringBuilder();
			for (Entry<String, String> data : frictionTestCommonValues.entrySet()) {

				if (!"yhtime".equalsIgnoreCase(data.getKey())) {
					builder.append(data.getValue() + ",");
				}
			}

			if (yhtime != null && !yhtime.isEmpty())
				builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
			ftCommonBrw.write(builder.toString() + "\n");
			ftCommonBrw.flush();
		} catch (Exception e) {

		}

	}

	/**
	 * Writes one velocity_data.csv row, keyed by the mnemonic columns set in init, using the same
	 * fill and timestamp rules as writeFTCSV.
	 */
	public void writeVelocityCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

		try {

			for (Entry<String, String> data : velocityValues.entrySet()) {

				data.setValue("");
			}

			for (Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

				if (velocityValues.containsKey(resultPayload.getKey()))
					velocityValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());

			}

			StringBuilder builder = new StringBuilder();
			for (Entry<String, String> data : velocityValues.entrySet()) {

				if (!"yhtime".equalsIgnoreCase(data.getKey())) {
					builder.append(data.getValue() + ",");
				}
			}

			if (yhtime != null && !yhtime.isEmpty())
				builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
			velocityBrw.write(builder.toString() + "\n");
			velocityBrw.flush();

		} catch (Exception e) {

		}

	}

	/**
	 * Returns the same map it receives, without changes.
	 */
	public ConcurrentHashMap<String, DataPayload> detectSubEvents(ConcurrentHashMap<String, DataPayload> resultPayloads) {

		return resultPayloads;
	}

	/**
	 * Closes each writer that init opened; a writer is still null if init never reached it.
	 */
	@Override
	public void close() throws IOException {

		if (brw != null)
			brw.close();
		if (ftBrw != null)
			ftBrw.close();
		if (ftCommonBrw != null)
			ftCommonBrw.close();
		if (velocityBrw != null)
			velocityBrw.close();

	}

}
