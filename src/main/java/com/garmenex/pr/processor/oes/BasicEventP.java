/*
 * Turns each windowed batch of aggregated drilling channels into operational events, velocity
 * values, corrected complex events and friction-test set points inside a Hazelcast Jet processor.
 * tryProcess flattens the window into per-channel statistics, asks BCWellOperationalEventsUtils
 * for the event, emits velocity values, inserts an aggregated_data row into Cassandra and passes
 * the result to BCWellOECorrectionNew. processCorrectedEvent adds connection sub-events, emits
 * each corrected entry, appends a CSV row and updates set points that persist in fields across
 * items. Every emit goes through emitOrQueue, whose queue is drained before new work. init must
 * run first to fix each CSV path and header.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.BoundStatement;
import com.datastax.driver.core.CodecRegistry;
import com.datastax.driver.core.ColumnDefinitions;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TypeCodec;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.datamodel.Tuple3;
import com.hazelcast.jet.datamodel.WindowResult;
import com.hazelcast.jet.impl.JetEvent;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.AggregatedChannel;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.ConfigBean;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCConnectionSubEventManager;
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
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * All state lives in this one instance. Set points, event history, the friction-test event and the
 * pending-emit queue carry over from item to item, so results depend on the order in which windows
 * arrive.
 */
public class BasicEventP extends AbstractProcessor implements Closeable, Serializable {

    private static final long serialVersionUID = 1L;
    private String operatorName = "";
    private String assetId = "";
    /**
     * Sampling frequency from ConfigBean. It is passed to the operational-event, velocity and
     * correction helpers and stamped on friction-test payloads.
     */
    private double freq = 1;
    private long preservedValueInterval = 0;
    private long emitPreservedValueLastTime = 0;
    /**
     * Set once a friction test has been computed for the current operational event, so later
     * samples of that event reuse the last calculated values. It is cleared whenever a new payload
     * manager is started for a changed event.
     */
    private boolean isEventStream = false;
    /**
     * Holds the most recent RotaryDrilling, SlideAssist or SlideDrilling event that
     * getFrictionTestValues has seen.
     */
    private OperationalEvents drillingEvent = OperationalEvents.BC_SlideDrilling;
    /**
     * The friction-test event last reported in the BC_FT_Event fields. getFrictionTestValues
     * compares against it to decide between reporting a new test and closing the previous one.
     */
    private FTEvents prevFTEvent = null;
    private FTEvents prevEmitFTEvent = null;
    /**
     * Created on the first getFrictionTestValues call and replaced through
     * FTEventPayloadManager.updatePayload each time the operational event changes.
     */
    private FTEventPayloadManager eventManager = null;
    private VelocityPayloadManager velocityManager = null;
    private FTAggregationManager frictionManager = new FTAggregationManager();

    private Map<String, DataPayload> preservedFTValues = new ConcurrentHashMap<>();
    private Map<String, Object> inputDataStreamsConfig = new ConcurrentHashMap<String, Object>();
    private Map<String, Object> eventsCorrectionConfigs = new ConcurrentHashMap<String, Object>();
    private Map<String, Double> errorValues = new HashMap<>();
    private FTConfigs frictionTestConfig = new FTConfigs();
    private Map<String, Map<String, Object>> velocityConfig = new ConcurrentHashMap<>();
    private BCWellOperationalEventsUtils wellOEUtils = null;
    private BCWellOECorrectionNew wellOECorrect = null;
    private BCConnectionSubEventManager subEventManager = null;

    private BufferedWriter velocityBrw = null;
    private File velocitySrcFile = null;
    /**
     * Column model for the velocity CSV. Being a TreeMap, it gives the header in init and every
     * row in writeVelocityCSV the same sorted mnemonic order; writeVelocityCSV resets each value
     * to empty before filling a row.
     */
    private TreeMap<String, String> velocityValues = new TreeMap<String, String>();

    private BufferedWriter ftBrw = null;
    private File ftSrcFile = null;
    /**
     * Column model for the friction-test CSV, sorted the same way as the velocity columns and
     * reset to empty for each row written by writeFTCSV.
     */
    private TreeMap<String, String> frictionTestValues = new TreeMap<String, String>();

    private BufferedWriter ftCommonBrw = null;
    private File ftCommonSrcFile = null;
    /**
     * FIFO of outputs the outbox refused. emitOrQueue adds at the tail and emitPending removes
     * from the head, so outputs leave in the order they were produced even across several items.
     */
    private transient ArrayDeque<Object> pendingEmits = new ArrayDeque<>();
    /**
     * Only its sorted keys are used by emitFrictionSetupPoints: they define the set-point CSV
     * header, and that method appends its values in the same order by hand.
     */
    private TreeMap<String, String> frictionTestCommonValues = new TreeMap<String, String>();

    // Complex Event writer
    private TreeMap<String, String> complexEventValues = new TreeMap<String, String>();
    /**
     * Writer and file for the complex-event CSV. init fixes the file, and writeCSV opens a new
     * append-mode writer on it for each row.
     */
    private BufferedWriter brw = null;
    private File srcFile1 = null;

    /**
     * Key of every TimestampedEntry emitted here except the EDR_Corrected_WOB entries, which use
     * TS_ENTRYKEY_SINK. emitFrictionSetupPoints writes the same "ALL" as a literal.
     */
    private final String CONSTANT_KEY = "ALL";
    // Friction Test Common Values
    private double SP_HKLD = 0d;
    /**
     * Set points captured by calculateSetupPoints near bottom and away from drilling. They persist
     * across items, and a value of 0 means not captured yet, which suppresses the matching WOB or
     * delta output.
     */
    private double SP_Torque = 0d;
    private double SP_StandPipePressure = 0d;
    private double SP_RPM = 0d;
    private double SP_FlowRate = 0d;
    private double SP_Rotary_HKLD = 0d;
    private double SP_Rotary_Torque = 0d;
    private double SP_Rotary_StandPipePressure = 0d;
    /**
     * Stationary hookload reference, refreshed on every Stationary, Circulate or
     * RotateAndCirculate sample and used as the base of BC_WOB.
     */
    private double SPS_HKLD = 0d;

    /**
     * Rotating hookload reference, refreshed on Rotating and RotateAndCirculate samples and used
     * for the rotary share of BC_WOB during RotaryDrilling.
     */
    private double SPS_Rotary_HKLD = 0d;
    /**
     * lastEvent is the most recent distinct event handled by calculateSetupPoints and prevEvent
     * the one before it. Both start as BC_Unknown, so drilling history only begins to block
     * set-point capture after the first transitions.
     */
    private OperationalEvents prevEvent = OperationalEvents.BC_Unknown;
    private OperationalEvents lastEvent = OperationalEvents.BC_Unknown;
    private JobConfiguration jobConfiguration = null;
    /**
     * Highest group timestamp calculateSetupPoints has processed. Groups at or below it are
     * skipped, so set points only move forward in time.
     */
    private long prevtimestamp = 0L;
    private static final Logger _log = Logger.getLogger(ComplexEventP.class);
    /**
     * Cassandra session, taken from CassandraDBManager on the first insert and reused for every
     * later one.
     */
    private Session con = null;
    /**
     * Prepared on the first insert and cached. Being transient, it is null after Java
     * deserialization, and the null check in insertDataInCassandra prepares it again.
     */
    private transient PreparedStatement insertStatement = null;
    /**
     * Bound as the rig_name column of every aggregated_data row; String.valueOf turns a null rig
     * id into the text "null".
     */
    private String  rigID = null;

    /**
     * Copies settings from ConfigBean and builds the helpers that hold per-job state. No file or
     * connection is opened here: init creates the CSV files and the first insert opens the
     * session.
     */
    public BasicEventP(@Nonnull ConfigBean configBean) {
        // intialBlockLoad is read as a string (default "0") and parsed as a double.
        double initalBloackLoad = Double.parseDouble((String)configBean.getJobConfiguration().getJobInfo().getOperatorConfig().getOrDefault("intialBlockLoad","0"));
        // String.valueOf lets a Boolean or String config value through. Boolean.parseBoolean
        // yields true only for "true" in any case, so any other text disables automatic block
        // load.
        boolean isAutoBlockLoadEnabled = Boolean.parseBoolean(String.valueOf(configBean.getJobConfiguration().getJobInfo().getOperatorConfig().getOrDefault("isAutoBlockLoadEnabled","true")));

        operatorName = configBean.getOperatorName();
        freq = configBean.getFreq();
        preservedValueInterval = configBean.getPreservedValueInterval();
        velocityConfig = configBean.velocityConfig;
        frictionTestConfig.processConfigs(configBean.frictionTestConfig);
        errorValues = configBean.inputErrorValues;
        inputDataStreamsConfig = configBean.inputDataStreamsConfig;
        eventsCorrectionConfigs = configBean.eventsCorrectionConfigs;
        wellOEUtils = new BCWellOperationalEventsUtils(freq, errorValues, initalBloackLoad, isAutoBlockLoadEnabled, "BasicEventP");
        velocityManager = new VelocityPayloadManager(configBean.getFreq(), configBean.velocityConfig);
        wellOECorrect = new BCWellOECorrectionNew(configBean.getFreq(),
        configBean.getIgnoreStationaryTimeInterval(), configBean.getNoDataAvailableGapInterval(), errorValues, inputDataStreamsConfig,
        eventsCorrectionConfigs, configBean.getJobConfiguration(), configBean.smallEventsCorrectionConfigs, configBean.isDetectOnBottomConnection());
        subEventManager = new BCConnectionSubEventManager(configBean.getTorqueSubEventThresold(), configBean.getBlockPositionSubEventThresold());
        jobConfiguration = configBean.getJobConfiguration();
        assetId = configBean.getAssetId();
        rigID = jobConfiguration.getJobInfo().getRigId();
    }

    /**
     * Prepares the four CSV files: complex event, velocity, friction test and friction-test set
     * point. Each header comes from its TreeMap keys and is written only when the file is empty,
     * so a restarted job appends to the existing file without a second header.
     */
    @Override
    protected void init(Context context) throws Exception {
        try {
            // These keys only fix the columns and their order. The TreeMap sorts uppercase before
            // lowercase, giving the header
            // BC_WELL_OE,bitDepth_avg,blockHeight_avg,holeDepth_avg,hookLoad_avg,rotaryRPM_avg,rotaryTorque_avg,totalFlowIn_avg,yhtime,
            // with a trailing comma.
            complexEventValues.put("BC_WELL_OE", "");
            complexEventValues.put("bitDepth_avg", "");
            complexEventValues.put("blockHeight_avg", "");
            complexEventValues.put("holeDepth_avg", "");
            complexEventValues.put("hookLoad_avg", "");
            complexEventValues.put("rotaryRPM_avg", "");
            complexEventValues.put("totalFlowIn_avg", "");
            complexEventValues.put("rotaryTorque_avg", "");
            complexEventValues.put("yhtime", "");

            StringBuilder builder = new StringBuilder();

            for (Map.Entry<String, String> channel : complexEventValues.entrySet()) {
                builder.append(channel.getKey() + ",");
            }

           // The asset id prefixes the file name with an underscore. Asset A1 gives
           // A1_complex_event.csv in the job root directory, and an empty asset id gives plain
           // complex_event.csv.
           String complexEventFileName = jobConfiguration.getJobInfo().getAssetId();
            if (!complexEventFileName.isEmpty()) {
                complexEventFileName = complexEventFileName + "_";
            }

            complexEventFileName = complexEventFileName + "complex_event.csv";
            srcFile1 = new File(jobConfiguration.getRootDir() + File.separator + complexEventFileName);
            // The stream is opened in append mode, which creates a missing file. Its length is
            // checked afterwards, so a newly created file reads 0 and receives the header.
            brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1, true)));
            if (srcFile1.length() <= 0) {
                brw.write(builder.toString() + "\n");
            }
            brw.flush();

            for (Map.Entry<String, Map<String, Object>> velocityConfigEntry : velocityConfig.entrySet()) {
                // A velocity column is named by its config mnemonic when that is set and not blank
                // (trimmed), and by the config key otherwise. Two configs with the same mnemonic
                // share one column.
                String mnemonic = velocityConfigEntry.getValue().get("mnemonic") != null && !String.valueOf(velocityConfigEntry.getValue().get("mnemonic")).trim().isEmpty() ? String.valueOf(velocityConfigEntry.getValue().get("mnemonic")).trim() : velocityConfigEntry.getKey();
                velocityValues.put(mnemonic, "");
            }
            StringBuilder velocityBuilder = new StringBuilder();
            for (Map.Entry<String, String> channel : velocityValues.entrySet()) {
                velocityBuilder.append(channel.getKey() + ",");
            }
            // yhtime is appended after the sorted mnemonics instead of being put in the TreeMap.
            // This matches writeVelocityCSV, which writes the formatted time after all mnemonic
            // values.
            velocityBuilder.append("yhtime");
            String velocityFileName = jobConfiguration.getJobInfo().getAssetId();
            if (!velocityFileName.isEmpty()) {
                velocityFileName = velocityFileName + "_";
            }
            velocityFileName = velocityFileName + "velocity_data.csv";
            velocitySrcFile = new File(jobConfiguration.getRootDir() + File.separator + velocityFileName);
            velocityBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(velocitySrcFile, true)));
            if (velocitySrcFile.length() <= 0) {
                velocityBrw.write(velocityBuilder.toString() + "\n");
            }
            velocityBrw.flush();

            // The columns are the names of every slide, rotary, trip-slide and trip-rotary
            // variable, plus the three BC_FT_* event fields. A name that appears in several enums
            // collapses into one column.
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
            for (Map.Entry<String, String> channel : frictionTestValues.entrySet()) {
                ftBuilder.append(channel.getKey() + ",");
            }
            ftBuilder.append("yhtime");
            String frictionTestFileName = jobConfiguration.getJobInfo().getAssetId();
            if (!frictionTestFileName.isEmpty()) {
                frictionTestFileName = frictionTestFileName + "_";
            }
            frictionTestFileName = frictionTestFileName + "friction_test.csv";
            ftSrcFile = new File(jobConfiguration.getRootDir() + File.separator + frictionTestFileName);
            ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));

            if (ftSrcFile.length() <= 0) {
                ftBrw.write(ftBuilder.toString() + "\n");
            }

            ftBrw.flush();

            // These twenty keys, sorted, form the set-point CSV header. emitFrictionSetupPoints
            // appends its values in the same sorted order by hand, so a key added here needs a
            // matching append there.
            frictionTestCommonValues.put("BC_Timestamp", "");
            frictionTestCommonValues.put("BC_WOB", "");
            frictionTestCommonValues.put("SP_HKLD", "");
            frictionTestCommonValues.put("SP_Torque", "");
            frictionTestCommonValues.put("SP_RPM", "");
            frictionTestCommonValues.put("SP_FlowRate", "");
            frictionTestCommonValues.put("SP_StandPipePressure", "");
            frictionTestCommonValues.put("rotary_WOB", "");
            frictionTestCommonValues.put("slide_WOB", "");
            frictionTestCommonValues.put("delta_FlowRate", "");
            frictionTestCommonValues.put("delta_StandPipePressure", "");
            frictionTestCommonValues.put("delta_RPM", "");
            frictionTestCommonValues.put("delta_torque", "");
            frictionTestCommonValues.put("SP_Rotary_HKLD", "");
            frictionTestCommonValues.put("SP_Rotary_StandPipePressure", "");
            frictionTestCommonValues.put("SP_Rotary_Torque", "");
            frictionTestCommonValues.put("BC_Downward_rotary_WOB", "");
            frictionTestCommonValues.put("BC_Downward_slide_WOB", "");
            frictionTestCommonValues.put("BC_Downward_WOB", "");
            frictionTestCommonValues.put("SPS_HKLD", "");

            StringBuilder ftCommonBuilder = new StringBuilder();
            for (Map.Entry<String, String> channel : frictionTestCommonValues.entrySet()) {
                ftCommonBuilder.append(channel.getKey() + ",");
            }
            String ftCommonStantCountFileName = jobConfiguration.getJobInfo().getAssetId();
            if (!ftCommonStantCountFileName.isEmpty()) {
                ftCommonStantCountFileName = ftCommonStantCountFileName + "_";
            }
            ftCommonStantCountFileName = ftCommonStantCountFileName + "friction_test_set_point.csv";
            ftCommonSrcFile = new File(jobConfiguration.getRootDir() + File.separator + ftCommonStantCountFileName);
            ftCommonBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftCommonSrcFile, true)));

            if (ftCommonSrcFile.length() <= 0) {
                ftCommonBrw.write(ftCommonBuilder.toString() + "\n");
            }

            ftCommonBrw.flush();
            // super.init is reached only when every file step succeeded. Any exception is logged
            // and init returns normally, and the write methods then run with whichever file fields
            // were set.
            super.init(context);
        } catch (Exception e) {
            _log.error("BasicEventP -init() -JobName: " +jobConfiguration.getJobInfo().getJobName() + " -Message: Facing issues in initilize BasicEventP  -Error: " + e.getMessage());
        }finally {
            // The writers are closed once the headers are flushed. Each write method opens its own
            // append-mode writer for a row and closes it again, so no CSV stays open between
            // items.
            if(brw != null) {
                brw.close();
            }
            if(velocityBrw != null) {
                velocityBrw.close();
            }
            if(ftBrw != null) {
                ftBrw.close();
            }
            if(ftCommonBrw != null) {
                ftCommonBrw.close();
            }
        }
    }

    /**
     * Returning false leaves this item in the inbox while earlier refused outputs are still
     * queued, and Jet offers the same item again later. Otherwise the whole window is processed
     * within one call.
     */
    @Override
    protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
        if (!emitPending()) {
            return false;
        }
        try {
            // The item must be a JetEvent whose payload is a WindowResult mapping keys to sets of
            // AggregatedChannel. Any other shape throws inside the try, is logged, and the item is
            // consumed without output.
            Map<String, Set<AggregatedChannel>> aggregatedMap = ((WindowResult<Map<String, Set<AggregatedChannel>>>) ((JetEvent) item).payload()).result();
            long payloadTimeStamp = 0L;
            Map<String, DataPayload> sourcePayloads = new HashMap<>();
            Map<String, List<DataPayload>> payloadInfo = new HashMap<>();
            List<Payload> payloadList = null;

            // payloadTimeStamp is overwritten for each entry, so after the loop it holds the
            // window of the last entry iterated. Only the first AggregatedChannel of each set is
            // read.
            for (Map.Entry<String, Set<AggregatedChannel>> entry : aggregatedMap.entrySet()) {
                Set<AggregatedChannel> aggChannelList = entry.getValue();
                AggregatedChannel aggChannel = aggChannelList.iterator().next();
                payloadTimeStamp = aggChannel.getWindow();

                // The yhtime channel yields one entry named yhtime. Every other channel yields
                // five string statistics; for example, hookLoad gives hookLoad_avg,
                // hookLoad_slope, hookLoad_first, hookLoad_last and hookLoad_middle.
                if (aggChannel.getChannel().equals("yhtime")) {
                    sourcePayloads.put(aggChannel.getChannel(), new DataPayload(aggChannel.getWindow(), aggChannel.getChannel(), String.valueOf(aggChannel.getWindow()), "", "", 0.1, true, false));
                } else {
                    sourcePayloads.put(aggChannel.getChannel() + "_avg", new DataPayload(aggChannel.getWindow(), aggChannel.getChannel() + "_avg", String.valueOf(aggChannel.getAverage()), "", "", 0.1, true, false));
                    sourcePayloads.put(aggChannel.getChannel() + "_slope", new DataPayload(aggChannel.getWindow(), aggChannel.getChannel() + "_slope", String.valueOf(aggChannel.getSlope()), "", "", 0.1, true, false));
                    sourcePayloads.put(aggChannel.getChannel() + "_first", new DataPayload(aggChannel.getWindow(), aggChannel.getChannel() + "_first", String.valueOf(aggChannel.getFirstValue()), "", "", 0.1, true, false));
                    sourcePayloads.put(aggChannel.getChannel() + "_last", new DataPayload(aggChannel.getWindow(), aggChannel.getChannel() + "_last", String.valueOf(aggChannel.getLastValue()), "", "", 0.1, true, false));
                    sourcePayloads.put(aggChannel.getChannel() + "_middle", new DataPayload(aggChannel.getWindow(), aggChannel.getChannel() + "_middle", String.valueOf(aggChannel.getMiddleValue()), "", "", 0.1, true, false));
                }

                payloadList = aggChannel.getPayloads();
                List<DataPayload> dataPayloadList = new LinkedList<>();
                //Adding another variable to get actual input data for calculations
                DataPayload rawPayloadInfo = null;
                // The _raw entry keeps the sample whose timestamp equals the current window. With
                // several such samples the last one wins, and with none the _raw key maps to null.
                // payloadInfo keeps every sample of each channel for the velocity and correction
                // steps.
                for (Payload payload : payloadList) {
                    if(payloadTimeStamp == payload.getTimestamp()) {
                        rawPayloadInfo = new DataPayload(payload.getTimestamp(), payload.getChannelId(), payload.getValueString(), "", "", 0.1, true, false);
                    }
                    dataPayloadList.add(new DataPayload(payload.getTimestamp(), payload.getChannelId(), payload.getValueString(), "", "", 0.1, true, false));
                }
                payloadInfo.put(aggChannel.getChannel(), dataPayloadList);
                sourcePayloads.put(aggChannel.getChannel() + "_raw", rawPayloadInfo);
            }
            // Wellsite OE
            if (!sourcePayloads.isEmpty()) {
                // This step runs only when the window produced at least one entry. outputWellOE
                // carries BC_WELL_OE and state values such as BC_BlockHeightState, which
                // insertDataInCassandra also reads.
                Map<String, DataPayload> outputWellOE = wellOEUtils.getOperationalEvents(payloadTimeStamp,
                        sourcePayloads, assetId);
                DataPayload operationalEvent = outputWellOE.get("BC_WELL_OE");
                if (operationalEvent != null) {
                    // BC_WELL_OE must hold an integer string. Otherwise Integer.valueOf throws,
                    // the catch logs it, and the insert and correction steps are skipped for this
                    // item.
                    OperationalEvents event = OperationalEvents.canContainState(Integer.valueOf(operationalEvent.getVal()));
                    // Velocity Data
                    Map<String, DataPayload> outputResultVelocity = getVelocityValues(payloadTimeStamp, event, payloadInfo);
                    // Velocity output is emitted and written only when the helper returned values;
                    // the emitted entry and the CSV row share payloadTimeStamp.
                    if (outputResultVelocity != null && !outputResultVelocity.isEmpty()) {
                        TimestampedEntry<String, Map<String, DataPayload>> outputFTPayloadV = new TimestampedEntry<String, Map<String, DataPayload>>(payloadTimeStamp,
                        CONSTANT_KEY, outputResultVelocity);
                        // An entry the outbox refuses waits in pendingEmits, so the file mirrors
                        // the emitted velocity entries.
                        emitOrQueue(JetEvent.jetEvent(outputFTPayloadV.getTimestamp(), outputFTPayloadV));
                        // write output in CSV
                        writeVelocityCSV(String.valueOf(payloadTimeStamp),
                                outputResultVelocity);
                    }
                }
                // The insert runs even when BC_WELL_OE is missing. Its own errors are logged
                // inside it and don't stop the correction step that follows.
                insertDataInCassandra(sourcePayloads, outputWellOE, payloadTimeStamp);
                Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>> dataTuple = Tuple3.tuple3(
                    sourcePayloads, payloadInfo, outputWellOE);
                TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> outputOEPayload = new TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>>(
                        payloadTimeStamp, CONSTANT_KEY, dataTuple);
                // The corrector receives the statistics, the raw sample lists and the event output
                // as one tuple keyed ALL. A null or empty result means nothing is emitted for this
                // item.
                List<TimestampedEntry<String, Map<String, DataPayload>>> wellOECorrectedPayloads = wellOECorrect.process(outputOEPayload);
                if (wellOECorrectedPayloads != null && !wellOECorrectedPayloads.isEmpty()) {
                    processCorrectedEvent(wellOECorrectedPayloads);
                }
            }
        } catch (Exception e) {
            _log.error("BasicEventP -tryProcess() -Message:" +e.getMessage());
        }
        // True once earlier refused entries are out, even when an exception was logged, so Jet
        // never redelivers this item.
        return true;
    }
    
    /**
     * Works through batches until the corrector has no entries left. Each batch is sorted by
     * timestamp so emits, CSV rows and set points advance in time order. The list is then cleared
     * and the next batch is taken from getRemainingDlPl.
     */
    public void processCorrectedEvent(List<TimestampedEntry<String, Map<String, DataPayload>>> wellOECorrectedPayloads) {
        try {
            while (wellOECorrectedPayloads != null && !wellOECorrectedPayloads.isEmpty()) {
                wellOECorrectedPayloads.sort(Comparator.comparing(TimestampedEntry::getTimestamp));

                for (TimestampedEntry<String, Map<String, DataPayload>> wellOEResult : wellOECorrectedPayloads) {
                    // The sub-event manager receives the corrected values and a copy of them, and
                    // the map it returns is what gets emitted and written. calculateSetupPoints is
                    // given wellOEResult.getValue() rather than that output.
                    Map<String, DataPayload> targetPayload = new ConcurrentHashMap<>();
                    targetPayload.putAll(wellOEResult.getValue());
                    targetPayload = subEventManager.process(wellOEResult.getValue(), targetPayload);
                    TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(
                            wellOEResult.getTimestamp(), CONSTANT_KEY, targetPayload);
                    // An entry the outbox refuses waits in pendingEmits; its complex-event CSV row
                    // is written at once, and set points are computed for every entry.
                    emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
                    // Complex Event
                    writeCSV(targetTimeEntry.getTimestamp(), targetPayload);
                    //Calculate Friction Test Setup points
                    calculateSetupPoints(wellOEResult.getValue());

                }
                wellOECorrectedPayloads.clear();
                wellOECorrectedPayloads = wellOECorrect.getRemainingDlPl();
            }
        } catch (Exception e) {
            _log.error("BasicEventP -processCorrectedEvent() -Message:" +e.getMessage());
        }
    }

    /**
     * Writes one aggregated_data row per window: the rig id, the window timestamp, thirteen
     * channel statistics, nine state values and two block-load values, 26 bound columns in all.
     * Nothing is written when either map is null.
     */
    private void insertDataInCassandra(Map<String, DataPayload> sourcePayloads, Map<String, DataPayload> outputWellOE, long timestamp) {
        if (sourcePayloads != null && outputWellOE != null) {
            try {
                // A missing state or statistic is sent as "0". A key that is present but maps to a
                // null payload throws, and the row is skipped with a log entry.
                String blockHeightState = outputWellOE.containsKey("BC_BlockHeightState") ? outputWellOE.get("BC_BlockHeightState").getVal() : "0";
                String holeDepthState = outputWellOE.containsKey("BC_HoleDepthState") ? outputWellOE.get("BC_HoleDepthState").getVal() : "0";
                String bitDepthState = outputWellOE.containsKey("BC_BitDepthState") ? outputWellOE.get("BC_BitDepthState").getVal() : "0";
                String hookloadState = outputWellOE.containsKey("BC_HookLoadState") ? outputWellOE.get("BC_HookLoadState").getVal() : "0";
                String offBottomState = outputWellOE.containsKey("BC_OffBottomState") ? outputWellOE.get("BC_OffBottomState").getVal() : "0";
                String OutOffHoleState = outputWellOE.containsKey("BC_OutOffHoleState") ? outputWellOE.get("BC_OutOffHoleState").getVal() : "0";
                String pumpOnState = outputWellOE.containsKey("BC_PumpOnState") ? outputWellOE.get("BC_PumpOnState").getVal() : "0";
                String rotaryRPMState = outputWellOE.containsKey("BC_RotaryRpmState") ? outputWellOE.get("BC_RotaryRpmState").getVal() : "0";
                String unknownState = outputWellOE.containsKey("BC_UnknownState") ? outputWellOE.get("BC_UnknownState").getVal() : "0";

                String rotaryTorque_avg = sourcePayloads.containsKey("rotaryTorque_avg") ? sourcePayloads.get("rotaryTorque_avg").getVal() : "0";
                String totalFlowIn_avg = sourcePayloads.containsKey("totalFlowIn_avg") ? sourcePayloads.get("totalFlowIn_avg").getVal() : "0";
                String pumpPressure_avg = sourcePayloads.containsKey("pumpPressure_avg") ? sourcePayloads.get("pumpPressure_avg").getVal() : "0";
                String rotaryRPM_avg = sourcePayloads.containsKey("rotaryRPM_avg") ? sourcePayloads.get("rotaryRPM_avg").getVal() : "0";
                String hookLoad_avg = sourcePayloads.containsKey("hookLoad_avg") ? sourcePayloads.get("hookLoad_avg").getVal() : "0";
                String holeDepth_last = sourcePayloads.containsKey("holeDepth_last") ? sourcePayloads.get("holeDepth_last").getVal() : "0";
                String bitDepth_avg = sourcePayloads.containsKey("bitDepth_avg") ? sourcePayloads.get("bitDepth_avg").getVal() : "0";
                String blockHeight_avg = sourcePayloads.containsKey("blockHeight_avg") ? sourcePayloads.get("blockHeight_avg").getVal() : "0";

                String bitDepth_first = sourcePayloads.containsKey("bitDepth_first") ? sourcePayloads.get("bitDepth_first").getVal() : "0";
                String bitDepth_last = sourcePayloads.containsKey("bitDepth_last") ? sourcePayloads.get("bitDepth_last").getVal() : "0";
                String holeDepth_avg = sourcePayloads.containsKey("holeDepth_avg") ? sourcePayloads.get("holeDepth_avg").getVal() : "0";
                String holeDepth_first = sourcePayloads.containsKey("holeDepth_first") ? sourcePayloads.get("holeDepth_first").getVal() : "0";

                String blockLoad = outputWellOE.containsKey("BlockLoad") ? outputWellOE.get("BlockLoad").getVal() : "0";
                String previousBlockLoad = outputWellOE.containsKey("PreviousBlockLoad") ? outputWellOE.get("PreviousBlockLoad").getVal() : "0";
                String rotaryRPM_slope = sourcePayloads.containsKey("rotaryRPM_slope") ? sourcePayloads.get("rotaryRPM_slope").getVal() : "0";

                // All values are bound as parameters rather than concatenated into the statement
                StringBuffer INSERT_SQL = new StringBuffer("INSERT INTO aggregated_data (rig_name, yhtime, bitdepth_avg, bitdepth_first, bitdepth_last, ")
                        .append("blockheight_avg, holedepth_avg, holedepth_first, holedepth_last, hookload_avg, ")
                        .append("rotaryrpm_avg, rotarytorque_avg, totalflowin_avg, pumppressure_avg,")
                        .append("holedepth_state, unknown_state, rotaryrpm_state, blockheight_state, bitdepth_state, ")
                        .append("hookload_state, offbottom_state, outoffhole_state, pumpon_state, blockload, previousblockload, rotaryrpm_slope ")
                        .append(") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
                // values[k] binds to placeholder k+1, because rig_name takes placeholder 0. So
                // values[0], the timestamp, fills yhtime and values[24] fills rotaryrpm_slope.
                // Keep the column list and this array in the same order when adding a column.
                String[] values = { String.valueOf(timestamp), bitDepth_avg, bitDepth_first, bitDepth_last, blockHeight_avg,
                        holeDepth_avg, holeDepth_first, holeDepth_last, hookLoad_avg, rotaryRPM_avg,
                        rotaryTorque_avg, totalFlowIn_avg, pumpPressure_avg,
                        holeDepthState, unknownState, rotaryRPMState, blockHeightState, bitDepthState,
                        hookloadState, offBottomState, OutOffHoleState, pumpOnState, blockLoad, previousBlockLoad, rotaryRPM_slope };
                // The session is fetched once and kept, and the statement is prepared once on it.
                // Both are reused for every later window of this instance.
                if(con == null){
                    con = CassandraDBManager.getConnection();
                }
                if (insertStatement == null) {
                    insertStatement = con.prepare(INSERT_SQL.toString());
                }
                BoundStatement boundInsert = insertStatement.bind();
                boundInsert.setString(0, String.valueOf(rigID));
                ColumnDefinitions variables = insertStatement.getVariables();
                CodecRegistry codecRegistry = con.getCluster().getConfiguration().getCodecRegistry();
                // Each string is parsed by the codec for its column's declared CQL type; for
                // example, "12.5" becomes 12.5 for a double column. A string that codec can't
                // parse throws, and the whole row is skipped.
                for (int i = 0; i < values.length; i++) {
                    TypeCodec<Object> codec = codecRegistry.codecFor(variables.getType(i + 1));
                    boundInsert.set(i + 1, codec.parse(values[i]), codec);
                }
                con.execute(boundInsert);
            } catch (Exception e) {
                _log.error("BasicEventP -insertPayload() -Message:" +e.getMessage());
            }
        }
    }

    /**
     * Tracks friction-test reference values across calls. Near bottom and away from drilling it
     * records hookload, torque, RPM, flow and pressure. During drilling it emits weight-on-bit and
     * delta values measured against those references, and outside drilling it emits the
     * EDR_Corrected_WOB entry.
     */
    public void calculateSetupPoints(Map<String,DataPayload> map) {
        try {
            // The numeric value of BC_WELL_OE is truncated to int to look up the event. Without
            // that key the call throws and is logged, leaving every set point unchanged.
            OperationalEvents events = OperationalEvents.canContainState((int)map.get("BC_WELL_OE").getValue());
                    
            // Group the payload values by timestamp
            TreeMap<Long, Map<String, String>> result = new TreeMap<>();
                // Payloads are grouped by their own timestamp and keyed by name, so one map can
                // yield several ascending groups, all judged against the same event.
                map.values().stream().forEach(x -> {
                    result.computeIfAbsent(x.getTs(), k -> new HashMap<>()).put(x.getNm(), x.getVal());
                });

            for (Map.Entry<Long, Map<String, String>> rawPayload : result.entrySet()) {
                Map<String, String> outputResult = new HashMap<String, String>();;
                outputResult = rawPayload.getValue();
                long timestamp = rawPayload.getKey();
                // Only strictly increasing timestamps pass. With prevtimestamp 2000, a group at
                // 2000 or 1500 is skipped, while one at 2500 is processed and becomes the new
                // bound, so a replayed timestamp never moves the set points twice.
                if (prevtimestamp < timestamp) {
                    prevtimestamp = timestamp;
                    double hookload = 0;
                    double Torque = 0;
                    double StandPipePressure = 0;
                    double Rotary_hookload = 0;
                    double Rotary_Torque = 0;
                    double Rotary_StandPipePressure = 0;
                    double RPM = 0;
                    double FlowRate = 0;
                    double BC_downword_rotary_WOB = 0;
                    double BC_downword_slide_WOB = 0;
                    double BC_downword_WOB = 0;
                    double delta_torque = 0;
                    double delta_StandPipePressure = 0;
                    double delta_RPM = 0;
                    double delta_FlowRate = 0;
                    double currentBitDepth = 0;
                    double currentHoleDepth = 0;
                    double BC_rotary_WOB = 0;
                    double BC_slide_WOB = 0;
                    double BC_WOB = 0;

                    // A missing or empty raw value stays 0. If it is captured, that 0 then counts
                    // as no set point and suppresses its output. StandPipePressure is read from
                    // the pumpSpm1_raw value.
                    if(outputResult.containsKey("bitDepth_raw") && !outputResult.get("bitDepth_raw").isEmpty()) {
                        currentBitDepth = Double.parseDouble(outputResult.get("bitDepth_raw")); 
                    }

                    if(outputResult.containsKey("holeDepth_raw") && !outputResult.get("holeDepth_raw").isEmpty()) {
                        currentHoleDepth = Double.parseDouble(outputResult.get("holeDepth_raw")); 
                    }
                    
                    if (outputResult.containsKey("hookLoad_raw") && !outputResult.get("hookLoad_raw").isEmpty()) {
                        hookload = Double.parseDouble(outputResult.get("hookLoad_raw"));
                    }

                    if (outputResult.containsKey("rotaryTorque_raw") && !outputResult.get("rotaryTorque_raw").isEmpty()) {
                        Torque = Double.parseDouble(outputResult.get("rotaryTorque_raw"));
                    }

                    if (outputResult.containsKey("rotaryRPM_raw") && !outputResult.get("rotaryRPM_raw").isEmpty()) {
                        RPM = Double.parseDouble(outputResult.get("rotaryRPM_raw"));
                    }

                    if (outputResult.containsKey("totalFlowIn_raw") && !outputResult.get("totalFlowIn_raw").isEmpty()) {
                        FlowRate = Double.parseDouble(outputResult.get("totalFlowIn_raw"));
                    }

                    if (outputResult.containsKey("pumpSpm1_raw") && !outputResult.get("pumpSpm1_raw").isEmpty()) {
                        StandPipePressure = Double.parseDouble(outputResult.get("pumpSpm1_raw"));
                    }

                    // Capture needs all of these: an event that is not drilling, NoDataAvailable
                    // or Unknown; a prevEvent that is not drilling; and the bit within 3 depth
                    // units of hole depth. For example, bit 9998.5 and hole 10000 differ by 1.5,
                    // which qualifies.
                    if( events != null && events.getState() != OperationalEvents.BC_RotaryDrilling.getState() && events.getState() != OperationalEvents. BC_SlideDrilling.getState() && events.getState() != OperationalEvents. BC_SlideAssist.getState() && (Math.abs(currentBitDepth-currentHoleDepth) < 3)
                      && (prevEvent.getState() != OperationalEvents.BC_RotaryDrilling.getState() && prevEvent.getState() != OperationalEvents. BC_SlideDrilling.getState() && prevEvent.getState() != OperationalEvents. BC_SlideAssist.getState())
                     && events.getState() != OperationalEvents.BC_NoDataAvailable.getState() && events.getState() != OperationalEvents.BC_Unknown.getState()
                    )
                    {
                        SP_HKLD             = hookload;
                        SP_Torque           = Torque;
                        SP_RPM              = RPM;
                        SP_FlowRate         = FlowRate;
                        SP_StandPipePressure= StandPipePressure;

                        // Rotary references are refreshed only during RotatingIn, RotatingOut,
                        // Reaming or BackReaming, so they can be older than the general ones
                        // captured alongside them.
                        if(events.getState() == OperationalEvents.BC_RotatingIn.getState() || 
                           events.getState() == OperationalEvents.BC_RotatingOut.getState() ||
                           events.getState() == OperationalEvents.BC_Reaming.getState()   ||
                           events.getState() == OperationalEvents.BC_BackReaming.getState()) {
                                SP_Rotary_HKLD      = hookload;
                                SP_Rotary_Torque    = Torque;
                                SP_Rotary_StandPipePressure = StandPipePressure;
                        }
                    }

                    // The stationary reference needs none of the depth or history conditions
                    // above; any Stationary, Circulate or RotateAndCirculate sample replaces it.
                    if( events != null && 
                        (events.getState() == OperationalEvents.BC_Stationary.getState() || 
                         events.getState() == OperationalEvents.BC_Circulate.getState() || 
                         events.getState() == OperationalEvents.BC_RotateAndCirculate.getState()
                        ) && 
                         events.getState() != OperationalEvents.BC_NoDataAvailable.getState() && 
                         events.getState() != OperationalEvents.BC_Unknown.getState()){
                        SPS_HKLD = hookload;
                    }

                    if(events.getState() == OperationalEvents.BC_Rotating.getState()
                    || events.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {
                        SPS_Rotary_HKLD = hookload;
                    }

                    // Outputs come only during RotaryDrilling, SlideDrilling or SlideAssist. With
                    // SP_HKLD 250, SP_Rotary_HKLD 240 and hookload 230 in RotaryDrilling, rotary
                    // downward WOB is 10 and BC_downword_WOB is 20. A hookload of 260 clamps the
                    // total to 0, but the rotary share stays at -20.
                    if( events != null && 
                        (events.getState() == OperationalEvents.BC_RotaryDrilling.getState() || 
                         events.getState() == OperationalEvents.BC_SlideDrilling.getState() || 
                         events.getState() == OperationalEvents.BC_SlideAssist.getState()
                        ))
                    {
                        if(SP_HKLD != 0d) {
                            if(events.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {
                                if(SP_Rotary_HKLD != 0d) { BC_downword_rotary_WOB = SP_Rotary_HKLD - hookload; }
                            } else if(events.getState() == OperationalEvents.BC_SlideDrilling.getState() ||
                                     events.getState() == OperationalEvents.BC_SlideAssist.getState() ) {
                                BC_downword_slide_WOB = SP_HKLD - hookload;
                            }
                            BC_downword_WOB = SP_HKLD - hookload;

                            if(BC_downword_WOB < 0) { BC_downword_WOB = 0; }
                        }

                        // BC_WOB uses the stationary set point instead, e.g. SPS_HKLD 200 and
                        // hookload 185 give 15. Its rotary split subtracts from SPS_Rotary_HKLD,
                        // which stays 0, and the split uncomputed, until a Rotating or
                        // RotateAndCirculate sample has been seen.
                        if(SPS_HKLD != 0d) {

                            if(events.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {
                                if(SPS_Rotary_HKLD != 0d) { BC_rotary_WOB = SPS_Rotary_HKLD - hookload; }
                            } else if(events.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
                                BC_slide_WOB = SPS_HKLD - hookload;
                            }
                            BC_WOB = SPS_HKLD - hookload;

                            if(BC_WOB < 0) { BC_WOB = 0; }                        
                        }

                        // Each delta compares the current reading with its set point; for example,
                        // Torque 12 against SP_Torque 10 gives delta_torque 2. A set point still
                        // at 0 leaves its delta at 0.
                        if(SP_Torque != 0d) {
                            delta_torque = Torque - SP_Torque;
                        }

                        if(SP_StandPipePressure != 0d) {
                            delta_StandPipePressure = StandPipePressure - SP_StandPipePressure;
                        }

                        if(SP_FlowRate != 0d) {
                            delta_FlowRate = FlowRate - SP_FlowRate;
                        }

                        if(SP_RPM != 0d) {
                            delta_RPM = RPM - SP_RPM;
                        }

                        if(SP_Rotary_HKLD != 0d) {
                            Rotary_hookload = SP_Rotary_HKLD;
                        }

                        if(SP_Rotary_Torque != 0d) {
                            Rotary_Torque = SP_Rotary_Torque;
                        }

                        if(SP_Rotary_StandPipePressure != 0d) {
                            Rotary_StandPipePressure = SP_Rotary_StandPipePressure;
                        }

                        // The arguments must follow the parameter order of emitFrictionSetupPoints
                        // exactly. Its many adjacent double parameters accept a swapped pair
                        // without any compile error.
                        emitFrictionSetupPoints(timestamp,
                                SP_HKLD, 
                                SP_Torque, 
                                SP_RPM, 
                                SP_FlowRate, 
                                SP_StandPipePressure, 
                                BC_downword_rotary_WOB,
                                BC_downword_slide_WOB,
                                delta_torque, 
                                delta_StandPipePressure, 
                                delta_FlowRate, 
                                delta_RPM, 
                                Rotary_hookload, 
                                Rotary_Torque, 
                                Rotary_StandPipePressure,
                                BC_downword_WOB,
                                BC_rotary_WOB, 
                                BC_slide_WOB,
                                BC_WOB, 
                                SPS_HKLD);
                        
                    } else {
                        // Outside drilling, a lone EDR_Corrected_WOB entry holding the text "null"
                        // is emitted under key TS_ENTRYKEY_SINK. It waits in pendingEmits while the
                        // outbox is full.
                        Map<String, DataPayload> statePayloads = new HashMap<>();
                        statePayloads.put("EDR_Corrected_WOB", new DataPayload(timestamp, "EDR_Corrected_WOB", String.valueOf("null"), "A", "UNITLESS", 1.0d, true, true));
                        TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(timestamp, "TS_ENTRYKEY_SINK", statePayloads); 
                        emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry)); 
                    }
                    
                    // The history moves only on a change of event. With Unknown, then
                    // RotaryDrilling, then Circulate, the first Circulate sample is checked
                    // against prevEvent Unknown and may capture. The update then sets prevEvent to
                    // RotaryDrilling, so later Circulate samples capture nothing until the event
                    // changes again.
                    if(events.getState() != lastEvent.getState()) {
                        prevEvent = lastEvent;
                        lastEvent = events;
                    }
                }
            }
        } catch (Exception e) {
            _log.error("BasicEventP -calculateSetupPoints() -Message:" +e.getMessage());
        }
    }

    /**
     * Emits every reference and derived value as one entry keyed ALL and appends the same numbers
     * as a row of the set-point CSV.
     */
    private void emitFrictionSetupPoints(long timestamp, 
                    double SP_HKLD, 
                    double SP_Torque, 
                    double  SP_RPM, 
                    double  SP_FlowRate, 
                    double  SP_StandPipePressure, 
                    double  BC_downword_rotary_WOB,
                    double  BC_downword_slide_WOB,
                    double  delta_torque, 
                    double  delta_StandPipePressure, 
                    double  delta_FlowRate, 
                    double  delta_RPM, 
                    double  rotary_hookload,
                    double  rotary_Torque,
                    double  rotary_StandPipePressure,
                    double  BC_downword_WOB,
                    double  bC_rotary_WOB,
                    double  bC_slide_WOB,
                    double  bC_WOB, 
                    double  SPS_HKLD) {
        try {
            Map<String, DataPayload> statePayloads = new HashMap<>();
            // Every payload here shares quality "A", unit "UNITLESS", frequency 1.0 and the group
            // timestamp.
            statePayloads.put("SP_HKLD", new DataPayload(timestamp, "SP_HKLD", String.valueOf(SP_HKLD), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_Torque", new DataPayload(timestamp, "SP_Torque", String.valueOf(SP_Torque), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_RPM", new DataPayload(timestamp, "SP_RPM", String.valueOf(SP_RPM), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_FlowRate", new DataPayload(timestamp, "SP_FlowRate", String.valueOf(SP_FlowRate), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_StandPipePressure", new DataPayload(timestamp, "SP_StandPipePressure", String.valueOf(SP_StandPipePressure), "A", "UNITLESS", 1.0d, true, true));
            // Several keys carry a different payload name. BC_Downward_rotary_WOB is named
            // rotary_WOB and BC_Downward_slide_WOB is named slide_WOB, while BC_Downward_WOB,
            // slide_WOB, rotary_WOB and BC_WOB are all named BC_WOB. A consumer reading names
            // rather than keys sees those labels.
            statePayloads.put("BC_Downward_rotary_WOB", new DataPayload(timestamp, "rotary_WOB", String.valueOf(BC_downword_rotary_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("BC_Downward_slide_WOB", new DataPayload(timestamp, "slide_WOB", String.valueOf(BC_downword_slide_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("delta_FlowRate", new DataPayload(timestamp, "delta_FlowRate", String.valueOf(delta_FlowRate), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("delta_StandPipePressure", new DataPayload(timestamp, "delta_StandPipePressure", String.valueOf(delta_StandPipePressure), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("delta_RPM", new DataPayload(timestamp, "delta_RPM", String.valueOf(delta_RPM), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("delta_torque", new DataPayload(timestamp, "delta_torque", String.valueOf(delta_torque), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_Rotary_HKLD", new DataPayload(timestamp, "SP_Rotary_HKLD", String.valueOf(rotary_hookload), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_Rotary_Torque", new DataPayload(timestamp, "SP_Rotary_Torque", String.valueOf(rotary_Torque), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SP_Rotary_StandPipePressure", new DataPayload(timestamp, "SP_Rotary_StandPipePressure", String.valueOf(rotary_StandPipePressure), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("BC_Downward_WOB", new DataPayload(timestamp, "BC_WOB", String.valueOf(BC_downword_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("slide_WOB", new DataPayload(timestamp, "BC_WOB", String.valueOf(bC_slide_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("rotary_WOB", new DataPayload(timestamp, "BC_WOB", String.valueOf(bC_rotary_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("BC_WOB", new DataPayload(timestamp, "BC_WOB", String.valueOf(bC_WOB), "A", "UNITLESS", 1.0d, true, true));
            statePayloads.put("SPS_HKLD", new DataPayload(timestamp, "SPS_HKLD", String.valueOf(SPS_HKLD), "A", "UNITLESS", 1.0d, true, true));
            
            TimestampedEntry<String, Map<String, DataPayload>> targetTimeEntry = new TimestampedEntry<String, Map<String, DataPayload>>(timestamp, "ALL", statePayloads);

            // The CSV row is appended at once; the entry waits in pendingEmits while the
            // outbox is full.
            emitOrQueue(JetEvent.jetEvent(targetTimeEntry.getTimestamp(), targetTimeEntry));
            // A fresh append-mode writer is opened for each row and closed in finally, so the file
            // is not held open between calls.
            ftCommonBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftCommonSrcFile, true)));

            StringBuilder builder = new StringBuilder();
            // Values follow the sorted header built in init. The uppercase keys come first
            // (BC_Downward_WOB, BC_Downward_rotary_WOB, BC_Downward_slide_WOB, BC_Timestamp,
            // BC_WOB, SPS_HKLD, then the SP_ columns), followed by the lowercase delta_ and WOB
            // columns. That is why rotary_hookload lands in the SP_Rotary_HKLD column.
            builder.append((BC_downword_WOB + ","));

            builder.append((BC_downword_rotary_WOB + ","));
            builder.append((BC_downword_slide_WOB + ","));

            
            // The BC_Timestamp column is the group timestamp, formatted by DateFormatUtils in the
            // JVM default time zone.
            builder.append((DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ","));

            builder.append((bC_WOB + ","));
            
            builder.append((SPS_HKLD + ","));
            builder.append((SP_FlowRate + ","));
            builder.append((SP_HKLD + ","));
            builder.append((SP_RPM + ","));
            builder.append((rotary_hookload + ","));
            builder.append((rotary_StandPipePressure + ","));
            builder.append((rotary_Torque + ","));
            builder.append((SP_StandPipePressure + ","));
            builder.append((SP_Torque + ","));
            builder.append((delta_FlowRate + ","));
            builder.append((delta_RPM + ","));
            builder.append((delta_StandPipePressure + ","));
            builder.append((delta_torque + ","));
            builder.append((bC_rotary_WOB + ","));
            builder.append((bC_slide_WOB + ","));
            ftCommonBrw.write(builder.toString() + "\n");

            ftCommonBrw.flush();
        } catch (Exception e) {
            // Debug logging adds the stack trace; otherwise only the message is logged. Either way
            // the entry may already have been emitted or queued, while the row is lost.
            if (_log.isDebugEnabled()) {
                _log.error("BasicEventP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to Insert FTEvent. -Error:" + e.getMessage(), e);
            } else {
                _log.error("BasicEventP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to Insert FTEvent. -Error:" + e.getMessage());
            }
        }finally {
            if (ftCommonBrw != null) {
                try {
                    ftCommonBrw.close();
                } catch (Exception e) {
                    _log.error("BasicEventP -emitTorqueAndDrag() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer -Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Appends one velocity row. Every column is reset to empty, filled from result entries whose
     * key is a known mnemonic, and written in sorted order, followed by the formatted yhtime. Keys
     * that are not in the header are dropped, so a row never gains columns.
     */
    private void writeVelocityCSV(String yhtime, Map<String, DataPayload> resultPayloads) {
        try {
            velocityBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(velocitySrcFile, true)));

            for (Map.Entry<String, String> data : velocityValues.entrySet()) {

                data.setValue("");
            }

            for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

                if (velocityValues.containsKey(resultPayload.getKey())) {

                    velocityValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> data : velocityValues.entrySet()) {

                // A mnemonic named yhtime in any case is skipped, so the time is not written
                // twice. An empty yhtime leaves the row ending in a comma.
                if (!("yhtime").equalsIgnoreCase(data.getKey())) {
                    builder.append((data.getValue() + ","));
                }
            }
            if (yhtime != null && !yhtime.isEmpty()) {
                // yhtime must be epoch milliseconds as a decimal string. Anything else makes
                // Long.valueOf throw, and the row is logged and lost.
                builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
            }
            velocityBrw.write(builder.toString() + "\n");

            velocityBrw.flush();
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("BasicEventP -start() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Failed to write velocity data into CSV. -Error: " + e.getMessage(), e);
            } else {
                _log.error("BasicEventP -start() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Failed to write velocity data into CSV. -Error: " + e.getMessage());
            }
        }finally {
            if (velocityBrw != null) {
                try {
                    velocityBrw.close();
                } catch (Exception e) {
                    _log.error("BasicEventP -writeVelocityCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer -Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns an empty map for NoDataAvailable or Unknown, so tryProcess emits and writes no
     * velocity output then. Otherwise it returns whatever VelocityPayloadManager computes from the
     * per-channel sample lists.
     */
    private Map<String, DataPayload> getVelocityValues(long timestamp, OperationalEvents event, Map<String, List<DataPayload>> payload) {
        Map<String, DataPayload> resultPayloads = new ConcurrentHashMap<>();
        if (event.getState() != OperationalEvents.BC_NoDataAvailable.getState() && event.getState() != OperationalEvents.BC_Unknown.getState()) {
            resultPayloads = velocityManager.process(payload);
        }
        return resultPayloads;
    }

    /**
     * Picks a friction-test event and config from the operational event and feeds the raw samples
     * to a payload manager scoped to that event. It returns the calculated friction values, plus
     * BC_FT_Event, BC_FT_Event_Code and BC_FT_Timestamp whenever the reported test starts or ends.
     */
    private Map<String, DataPayload> getFrictionTestValues(long timestamp, boolean isOffBottom, OperationalEvents event, Map<String, List<DataPayload>> payload) {
        Map<String, DataPayload> resultPayloads = new HashMap<>();

        if (event.getState() != OperationalEvents.BC_NoDataAvailable.getState() && event.getState() != OperationalEvents.BC_Unknown.getState()) {
            FTEvents ftEvent = prevFTEvent != null ? prevFTEvent : FTEvents.FT_NOTEST;
            FTEventConfig config = null;

            // Stationary-type events count as tests only off bottom. Off bottom, Circulate,
            // RotateAndCirculate, Stationary and Rotating map to the stationary slide, stationary
            // rotary, trip slide and trip rotary configs. On bottom they become NOTEST, with the
            // event treated as Unknown.
            if (event.getState() == OperationalEvents.BC_Circulate.getState() || event.getState() == OperationalEvents.BC_RotateAndCirculate.getState() || event.getState() == OperationalEvents.BC_Stationary.getState() || event.getState() == OperationalEvents.BC_Rotating.getState()) {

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
            } else if (event.getState() == OperationalEvents.BC_RotaryDrilling.getState() || event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_PumpOut.getState() || event.getState() == OperationalEvents.BC_PumpIn.getState() || event.getState() == OperationalEvents.BC_BackReaming.getState() || event.getState() == OperationalEvents.BC_Reaming.getState() || event.getState() == OperationalEvents.BC_RotatingOut.getState() || event.getState() == OperationalEvents.BC_RotatingIn.getState() || event.getState() == OperationalEvents.BC_TripOut.getState() || event.getState() == OperationalEvents.BC_TripIn.getState() || event.getState() == OperationalEvents.BC_SlideAssist.getState()) {

                // Each moving event maps to one config and one START code. RotaryDrilling and
                // SlideAssist share the rotary-drilling config and FT_SO_RD_START, and together
                // with SlideDrilling they are recorded in drillingEvent.
                if (event.getState() == OperationalEvents.BC_RotaryDrilling.getState() || event.getState() == OperationalEvents.BC_SlideAssist.getState()) {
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
            } else if (event.getState() == OperationalEvents.BC_Inslips.getState() || event.getState() == OperationalEvents.BC_OutOfHole.getState()) {
                // Inslips, OutOfHole and every other unlisted event become NOTEST with the event
                // forced to Unknown, so the payload manager sees them all as one event.
                ftEvent = FTEvents.FT_NOTEST;
                event = OperationalEvents.BC_Unknown;
            } else {
                ftEvent = FTEvents.FT_NOTEST;
                event = OperationalEvents.BC_Unknown;
            }

            try {
                boolean isOEChanged = false;
                Map<String, DataPayload> currentProcessedPayload = null;
                /**
                 * Calling Event Manager to manage Payload
                 */
                if (eventManager == null || eventManager.isEventChange(event)) {
                    isOEChanged = true;
                    isEventStream = false;
                    eventManager = FTEventPayloadManager.updatePayload(eventManager, event, config);
                }

                currentProcessedPayload = eventManager.process(payload);

                if (currentProcessedPayload != null && !currentProcessedPayload.isEmpty()) {

                    // During drilling, the processed hookLoad is passed to setMaxHookLoad on every
                    // sample, before the decision whether to compute a test.
                    if ((event.getState() == OperationalEvents.BC_SlideDrilling.getState() || event.getState() == OperationalEvents.BC_RotaryDrilling.getState() || event.getState() == OperationalEvents.BC_SlideAssist.getState()) && currentProcessedPayload.containsKey("hookLoad")) {
                        frictionManager.setMaxHookLoad(currentProcessedPayload.get("hookLoad").getValue());
                    }

                    // Within one event, the first processed sample with a real test event runs
                    // frictionManager.process and sets isEventStream. Every later sample, and
                    // every NOTEST sample, returns the last calculated values instead.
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

                // A new test name is reported with its name, code and timestamp; for example,
                // FT_NOTEST followed by FT_PU_SWOR_START reports the start. prevFTEvent then holds
                // the new test.
                if (prevFTEvent == null || !prevFTEvent.getName().equals(ftEvent.getName())) {
                    resultPayloads.put(BCFrictionTestEvents.BC_FT_Event.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event.getName(), String.valueOf(ftEvent.getName()), "A", "UNITLESS", freq, true, true));
                    resultPayloads.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event_Code.getName(), String.valueOf(ftEvent.getCode()), "A", "UNITLESS", freq, true, true));
                    resultPayloads.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Timestamp.getName(), String.valueOf(timestamp), "A", "UNITLESS", freq, true, true));
                    prevFTEvent = ftEvent;
                } else if (isOEChanged && prevFTEvent != null) {

                    if (prevFTEvent.getCode() != FTEvents.FT_ST_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_ST_SWR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_PU_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_PU_SWR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_SO_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_SO_SWR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_SO_RD_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_SO_SD_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_ST_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_ST_SWR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_PU_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_PU_SWR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_SO_SWOR_END.getCode() || prevFTEvent.getCode() != FTEvents.FT_TRIP_SO_SWR_END.getCode()) {
                        // Each START code is replaced by its END counterpart, so
                        // FT_TRIP_PU_SWR_START becomes FT_TRIP_PU_SWR_END and that end event is
                        // reported. A prevFTEvent with no START match, such as FT_NOTEST, leaves
                        // ftEvent unchanged, and that same event is reported again.
                        if (prevFTEvent.getCode() == FTEvents.FT_ST_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_ST_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_ST_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_ST_SWR_END;
                        }

                        if (prevFTEvent.getCode() == FTEvents.FT_PU_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_PU_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_PU_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_PU_SWR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_SO_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_SO_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_SO_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_SO_SWR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_SO_RD_START.getCode()) {
                            ftEvent = FTEvents.FT_SO_RD_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_SO_SD_START.getCode()) {
                            ftEvent = FTEvents.FT_SO_SD_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_ST_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_ST_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_ST_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_ST_SWR_END;
                        }

                        if (prevFTEvent.getCode() == FTEvents.FT_TRIP_PU_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_PU_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_PU_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_PU_SWR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_SO_SWOR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_SO_SWOR_END;
                        } else if (prevFTEvent.getCode() == FTEvents.FT_TRIP_SO_SWR_START.getCode()) {
                            ftEvent = FTEvents.FT_TRIP_SO_SWR_END;
                        }
                        resultPayloads.put(BCFrictionTestEvents.BC_FT_Event.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event.getName(), String.valueOf(ftEvent.getName()), "A", "UNITLESS", freq, true, true));
                        resultPayloads.put(BCFrictionTestEvents.BC_FT_Event_Code.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Event_Code.getName(), String.valueOf(ftEvent.getCode()), "A", "UNITLESS", freq, true, true));
                        resultPayloads.put(BCFrictionTestEvents.BC_FT_Timestamp.getName(), new DataPayload(timestamp, BCFrictionTestEvents.BC_FT_Timestamp.getName(), String.valueOf(timestamp), "A", "UNITLESS", freq, true, true));
                        prevFTEvent = ftEvent;
                    }
                }
            } catch (Exception e) {
                if (_log.isDebugEnabled()) {
                    _log.error("BasicEventP -getFrictionTestValues() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to process friction test. -Error:" + e.getMessage(), e);
                } else {
                    _log.error("BasicEventP -getFrictionTestValues() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to process friction test. -Error:" + e.getMessage());
                }
            }
        } else {
            // NoDataAvailable and Unknown skip all test logic and return the last calculated
            // values without any event fields.
            resultPayloads.putAll(frictionManager.getLastFTCalculatedValues(timestamp, freq));
        }

        return resultPayloads;
    }

    /**
     * Appends one complex-event row in the sorted header order. Keys outside the header are
     * ignored, and columns missing from the payload are written empty.
     */
    public void writeCSV(long timestamp, Map<String, DataPayload> resultPayloads) {
        try {
            brw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(srcFile1, true)));
            for (Map.Entry<String, String> data : complexEventValues.entrySet()) {
                data.setValue("");
            }
            for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

                if (complexEventValues.containsKey(resultPayload.getKey())) {
                    complexEventValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> data : complexEventValues.entrySet()) {
                // The yhtime column gets the entry timestamp formatted in the JVM default time
                // zone, but only when the payload has a non-empty yhtime value; otherwise it stays
                // empty. Every value, including the last, is followed by a comma, as in the
                // header.
                if (("yhtime").equalsIgnoreCase(data.getKey()) && data.getValue() != null && !data.getValue().isEmpty()) {
                    builder.append((DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ","));
                } else {
                    builder.append((data.getValue() + ","));
                }
            }
            brw.write(builder.toString() + "\n");
            brw.flush();
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write complext events into CSV. -Error:" + e.getMessage(), e);
            } else {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write complext events into CSV. -Error:" + e.getMessage());
            }
        }finally {
            if (brw != null) {
                try {
                    brw.close();
                } catch (Exception e) {
                    _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer -Error: " + e.getMessage());
                }
            }
        }
    }
    
    /**
     * Follows the same reset, fill and write cycle as writeVelocityCSV, but for the friction-test
     * columns. The yhtime argument must be epoch milliseconds as a decimal string, or the row is
     * logged and lost.
     */
    public void writeFTCSV(String yhtime, Map<String, DataPayload> resultPayloads) {
        try {
            ftBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftSrcFile, true)));
            for (Map.Entry<String, String> data : frictionTestValues.entrySet()) {
                data.setValue("");
            }
            for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {
                if (frictionTestValues.containsKey(resultPayload.getKey())) {
                    frictionTestValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> data : frictionTestValues.entrySet()) {
                if (!("yhtime").equalsIgnoreCase(data.getKey())) {
                    builder.append((data.getValue() + ","));
                }
            }
            if (yhtime != null && !yhtime.isEmpty()) {
                builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
            }
            ftBrw.write(builder.toString() + "\n");
            ftBrw.flush();
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write frictionTest events into CSV. -Error:" + e.getMessage(), e);
            } else {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write frictionTest events into CSV. -Error:" + e.getMessage());
            }
        }finally {
            if (ftBrw != null) {
                try {
                    ftBrw.close();
                } catch (Exception e) {
                    _log.error("BasicEventP -writeFTCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer -Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Fills the set-point columns from payloads keyed by column name and appends the formatted
     * yhtime after them. emitFrictionSetupPoints writes its own rows to the same file directly.
     */
    public void writeFTCommonCSV(String yhtime, Map<String, DataPayload> resultPayloads) {

        try {
            ftCommonBrw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ftCommonSrcFile, true)));

            for (Map.Entry<String, String> data : frictionTestCommonValues.entrySet()) {

                data.setValue("");
            }

            for (Map.Entry<String, DataPayload> resultPayload : resultPayloads.entrySet()) {

                if (frictionTestCommonValues.containsKey(resultPayload.getKey())) {

                    frictionTestCommonValues.put(resultPayload.getKey(), resultPayload.getValue().getVal());
                }
            }
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> data : frictionTestCommonValues.entrySet()) {

                if (!("yhtime").equalsIgnoreCase(data.getKey())) {
                    builder.append((data.getValue() + ","));
                }
            }
            if (yhtime != null && !yhtime.isEmpty()) {

                builder.append(DateFormatUtils.format(Long.valueOf(yhtime), "yyyy-MM-dd HH:mm:ss.SSS"));
            }

            ftCommonBrw.write(builder.toString() + "\n");

            ftCommonBrw.flush();
        } catch (Exception e) {
            if (_log.isDebugEnabled()) {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write frictionTest common events into CSV. -Error:" + e.getMessage(), e);
            } else {
                _log.error("BasicEventP -writeCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + "-Message: Unable to Write frictionTest common events into CSV. -Error:" + e.getMessage());
            }
        }finally {
            if (ftCommonBrw != null) {
                try {
                    ftCommonBrw.close();
                } catch (Exception e) {
                    _log.error("BasicEventP -writeFTCommonCSV() -JobName: " + jobConfiguration.getJobInfo().getJobName() + " -Message: Unable to close buffer -Error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Keeps output in order: a new item is tried only after every queued item is out. With A
     * queued and the outbox full, A stays and B is added behind it, giving A then B.
     */
    private void emitOrQueue(Object outItem) {
        if (!emitPending() || !tryEmit(outItem)) {
            pendingEmits.add(outItem);
        }
    }

    /**
     * The head is only peeked, and it is removed after a successful emit, so a refused item stays
     * first and is retried first. Returns true only once the queue is empty.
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
     * Jet calls this when there is no input item to process, so queued outputs can drain while the
     * inbox is idle.
     */
    @Override
    public boolean tryProcess() {
        return emitPending();
    }

    /**
     * Returning false makes Jet call complete again, so the processor finishes only after every
     * queued output has been emitted.
     */
    @Override
    public boolean complete() {
        return emitPending();
    }

    /**
     * Closes the four CSV writers, which the write methods may already have closed, since closing
     * an already closed BufferedWriter has no effect. Then closes the correction helper.
     */
    @Override
    public void close() throws IOException {
        if (brw != null) {
            brw.close();
        }
        if( ftBrw != null) {
            ftBrw.close();
        }
        if( ftCommonBrw != null) {
            ftCommonBrw.close();
        }
        if (velocityBrw != null) {
            velocityBrw.close();
        }
        if(wellOECorrect != null) {
            wellOECorrect.close();
        }
    }
}
