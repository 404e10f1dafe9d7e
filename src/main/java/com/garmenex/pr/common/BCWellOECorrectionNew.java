/*
 * Corrects the operational-event state carried under "BC_WELL_OE" in a stream of per-timestamp
 * payloads. It holds payloads back while a newly detected event is not yet confirmed, then reads
 * the stored rows from the last emitted time up to the current one through PayloadDAO and labels
 * each row. Each label is written back to the event_data table, and the labelled batch passes
 * through unknown-event correction, small-event correction and duplicate-timestamp filtering.
 * Progress lives in three places: the in-memory flags and anchor depths,
 * lastOECorrectionEmittedTime (mirrored in general_data) and pending confirm states (mirrored in
 * event_data as 'Confirm_Corrected_OE'). Callers feed payloads in time order to process, call
 * clearData to set the confirmed event, flush with getRemainingDlPl and finally call close.
 */
package com.garmenex.pr.common;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.hazelcast.jet.datamodel.Tuple3;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.PayloadDAO;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.processor.oes.UnknownEventCorrectionP;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements Closeable so that closing it also closes the unknown-event and small-event correction
 * stages it creates.
 */
public class BCWellOECorrectionNew implements Closeable {

    /**
     * Last correction stage; it receives the output of unknownEventCorrectionP on every emitted
     * batch.
     */
    private BCSmallOECorrectionNew smallOECorrect = null;
    /**
     * Middle stage; it rewrites unknown states in batches built by correctOperationalEvents or
     * getRemainingDlPl.
     */
    private UnknownEventCorrectionP unknownEventCorrectionP = null;
    private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> prevPayload = null;
    /**
     * True while payloads are being held back instead of emitted. Many branches set it, and only
     * clearData resets it to false.
     */
    private Boolean isDelayedPayloads = false;
    /**
     * Pending confirm states keyed by timestamp. Sorted, so firstEntry is the oldest. Filled by
     * the leave-drilling branch and by loading stored 'Confirm_Corrected_OE' rows, and consumed by
     * verifyBOE when it meets an entry with exactly that timestamp.
     */
    private TreeMap<Long, Integer> confirmDelayedPayloads = new TreeMap<Long, Integer>();

    /**
     * Entry carried between calls of handleDuplicateTimeStamp; it is only emitted once a later
     * entry shows it was not a duplicate.
     */
    private TimestampedEntry<String, Map<String, DataPayload>> prevTimeStampPayload = null;
    /**
     * Last payload that carried a BC_WELL_OE value. The leave-drilling branch reads its hole depth
     * and emits up to its time, and getRemainingDlPl flushes up to it.
     */
    private TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> previousPayload = null;
    /**
     * Block height captured when a drilling payload first looked like an on-bottom connection; 0.0
     * means nothing has been captured.
     */
    private double drillingBlockHeight = 0.0;
    /**
     * True while drilling payloads are held after a connection was recorded. It is released once
     * the block moves more than 5 from drillingBlockHeight.
     */
    private boolean isDelayedDrillingPayloads = false;
    /**
     * Event of the previous processed payload, after any rewrite made by the classification
     * branches.
     */
    private OperationalEvents prevEvent = OperationalEvents.BC_Undefined;
    /**
     * Confirmed event. Only clearData assigns it, so until a caller confirms an event it stays
     * BC_Undefined.
     */
    private OperationalEvents prevConfirmEvent = OperationalEvents.BC_Undefined;
    /**
     * Event of the payload being processed. Branches may overwrite it, and addDelayedPLtoResult
     * and verifyBOE label rows with it.
     */
    private OperationalEvents curEvent = OperationalEvents.BC_Undefined;
    /**
     * Anchor values: the block height or bit depth recorded the first time an event is held. Each
     * branch emits once the reading moves past its threshold from the anchor. 0.0 means unset, so
     * a real reading of exactly 0.0 cannot serve as an anchor. clearData resets them all.
     */
    private double inslipBlockHeight = 0.0;
    private double tripInDepth = 0.0;
    private double tripoutDepth = 0.0;

    private double rotatingInDepth = 0.0;
    private double rotatingoutDepth = 0.0;

    private double pumpInDepth = 0.0;
    private double pumpoutDepth = 0.0;
    private double reamingDepth = 0.0;
    private double backreamingDepth = 0.0;
    private long prevEventTimestamp = 0;
    private double prevDepthCorrection = 0;
    /**
     * Threshold overrides keyed by name. They are parsed again from their string form on every
     * processed payload.
     */
    private Map<String, Object> eventsCorrectionConfigs = null;
    private boolean detectOnBottomConnection;
    private Map<String, Double> errorValues = new HashMap<String, Double>();
    JobConfiguration jobConfiguration = null;
    /**
     * Sampling frequency, stamped on every DataPayload that persistEvent writes.
     */
    private double freq = 1.0;
    private String rigID = null;
    /**
     * Start of the next read window. It is 0 until the first payload seeds it; after that it moves
     * to the newest labelled entry each time a batch is emitted.
     */
    private long lastOECorrectionEmittedTime = 0;
    private Session con = null;
    /**
     * Statement prefixes. Each is completed with VALUES or WHERE parts, with the rig ID bound as
     * the first parameter.
     */
    private String SQL_FOR_UPDATE_LASTEMITTIME = "INSERT INTO general_data (rig_name, key, yhtime)";
    private String SQL_FOR_INSERT_CONFIRMEVENT = "INSERT INTO event_data (rig_name, event_type, yhtime, value)";
    private String SQL_FOR_INSERT_EVENT = "INSERT INTO event_data (rig_name, event_type, yhtime, value)";
    private String SQL_FOR_REMOVE_CONFIRMEVENT = "DELETE FROM event_data WHERE rig_name =";
    private PayloadDAO payloadDao = null;
    /**
     * Largest gap, in the payload timestamp unit, allowed between neighbouring rows before
     * verifyBOE labels the earlier one BC_NoDataAvailable. The constructor always overwrites it.
     */
    private long noDataAvailableGapInterval = 30000L;
    /**
     * Newest labelled entry. It is added at the front of every batch, so verifyBOE can compare the
     * first new row against it and then drop it as a repeat.
     */
    private TimestampedEntry<String, Map<String, DataPayload>> lastPayload = null;
    /**
     * Largest bit-depth or hole-depth jump allowed between neighbouring rows before verifyBOE
     * labels the earlier one BC_DepthCorrection. It is refreshed from config on each payload.
     */
    private double depthCorrectionThreshold = 30.0;
    /**
     * Shared output buffer. correctOperationalEvents returns this same list, so its contents
     * change on the next call or on clearData.
     */
    ArrayList<TimestampedEntry<String, Map<String, DataPayload>>> resultPayload = new ArrayList<>();
    /**
     * Span held back when emitting rows for an already confirmed event. It is 0 unless the
     * operator config has "windowLength".
     */
    private long windowLength = 0;
    private BCTimeCorrection eventMoment = null;
    /**
     * Starts true so the first emit loads stored confirm rows. It is set again whenever a confirm
     * row is written.
     */
    public boolean isConfirmBOEDelay = true;

    private static Logger _log = Logger.getLogger(BCWellOECorrectionNew.class);

    /**
     * Builds both correction stages, takes the rig ID from the job info and opens the database
     * session. The windowLength value must parse as a whole number, or Long.parseLong throws out
     * of the constructor.
     */
    public BCWellOECorrectionNew(Double freq, long ignoreStationaryTimeInterval,
            long noDataAvailableGapInterval,
            Map<String, Double> errorValues, Map<String, Object> inputDataStreamsConfig,
            Map<String, Object> eventsCorrectionConfigs, JobConfiguration jobConfiguration,
            Map<String, Object> smallEventsCorrectionConfigs, boolean detectOnBottomConnection) {

        this.smallOECorrect = new BCSmallOECorrectionNew(freq, errorValues, inputDataStreamsConfig, smallEventsCorrectionConfigs, jobConfiguration);
        this.noDataAvailableGapInterval = noDataAvailableGapInterval;
        this.unknownEventCorrectionP = new UnknownEventCorrectionP(jobConfiguration);
        this.eventsCorrectionConfigs = eventsCorrectionConfigs;
        this.detectOnBottomConnection = detectOnBottomConnection;
        this.errorValues = errorValues;
        this.jobConfiguration = jobConfiguration;
        this.freq = freq;
        // The rig ID is the bound parameter of every statement this class runs.
        this.rigID = jobConfiguration.getJobInfo().getRigId();

        // Taken once here. The insert, read and update helpers fetch a new one if it is null.
        con = CassandraDBManager.getConnection();
        payloadDao = new PayloadDAO(freq);
        eventMoment = new BCTimeCorrection(eventsCorrectionConfigs);
        if (jobConfiguration.getJobInfo().getOperatorConfig().containsKey("windowLength")) {
            windowLength = Long.parseLong(jobConfiguration.getJobInfo().getOperatorConfig().get("windowLength").toString());
        }
    }

    /**
     * Runs the correction stages in a fixed order: event correction, then unknown-event
     * correction, then small-event correction, then duplicate removal. Because duplicate removal
     * keeps one entry back, the last row of a batch appears in the result of a later call.
     */
    public List<TimestampedEntry<String, Map<String, DataPayload>>> process(
            TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload) {

        List<TimestampedEntry<String, Map<String, DataPayload>>> processedPayloads = correctOperationalEvents(payload);
        List<TimestampedEntry<String, Map<String, DataPayload>>> processedUnknownEventCorrectPayloads = this.unknownEventCorrectionP.correctUnknownEvent(processedPayloads);
        List<TimestampedEntry<String, Map<String, DataPayload>>> smallEvents = this.smallOECorrect.process(processedUnknownEventCorrectPayloads);
        return handleDuplicateTimeStamp(smallEvents);

    }

    private List<TimestampedEntry<String, Map<String, DataPayload>>> correctOperationalEvents(
            TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload) {
        try {
            // Emptied first so the returned list holds only rows emitted during this call.
            resultPayload.clear();
            if (payload != null) {
                // A payload without BC_WELL_OE in its third map is ignored completely: no flag,
                // anchor, prevEvent or previousPayload changes.
                DataPayload processedPayload = payload.getValue().f2().get("BC_WELL_OE");
                if (processedPayload != null) {
                    // The state arrives as a string. A non-numeric value throws, and the catch
                    // below logs it and returns the empty buffer.
                    curEvent = OperationalEvents.canContainState(Integer.valueOf(processedPayload.getVal()));
                    // Raw channels that are missing read as 0.0. For example, a payload without
                    // blockHeight_raw has a block height of 0.0 for every test below.
                    double rpmAvg = 0.0;
                    if (payload.getValue().f0().containsKey("rotaryRPM_raw")) {
                        rpmAvg = payload.getValue().f0().get("rotaryRPM_raw").getValue();
                    }
                    double flowInAvg = 0.0;
                    if (payload.getValue().f0().containsKey("totalFlowIn_raw")) {
                        flowInAvg = payload.getValue().f0().get("totalFlowIn_raw").getValue();
                    }
                    double currentBitDepth = 0.0;
                    if (payload.getValue().f0().containsKey("bitDepth_raw")) {
                        currentBitDepth = payload.getValue().f0().get("bitDepth_raw").getValue();
                    }
                    double currentBlockHeight = 0.0;
                    if (payload.getValue().f0().containsKey("blockHeight_raw")) {
                        currentBlockHeight = payload.getValue().f0().get("blockHeight_raw").getValue();
                    }
                    // The hook-load threshold is PreviousBlockLoad times this multiplier. With a
                    // block load of 100, a bit depth of 800 gives 1.3 and a threshold of 130,
                    // while 1200 gives 1.5 and a threshold of 150.
                    double hkldThrslMultiplier = 1.5;
                    double prevBlockload = 0.0;
                    double hookLoad = 0.0;
                    if (currentBitDepth < 1000) {
                        hkldThrslMultiplier = 1.3;
                    }
                    // Defaults that apply when eventsCorrectionConfigs lacks the matching key.
                    double inslipBlockHeightThreshold = 2.0d;
                    double bitDepthThreshold = 2.0d;
                    double flowInThreshold = 5.0d;
                    double RPMThreshold = 5.0d;
                    int holedepthState = 0;
                    int bitDepthState = 0;
                    int blockHeightState = 0;
                    double BCRPMThreshold = 1.0d;
                    if (this.eventsCorrectionConfigs.containsKey("blockHeightThreshold")) {
                        inslipBlockHeightThreshold = Double.parseDouble(this.eventsCorrectionConfigs.get("blockHeightThreshold").toString());
                    }
                    if (this.eventsCorrectionConfigs.containsKey("bitDepthThreshold")) {
                        bitDepthThreshold = Double.parseDouble(this.eventsCorrectionConfigs.get("bitDepthThreshold").toString());
                    }
                    if (this.eventsCorrectionConfigs.containsKey("RPMThreshold")) {
                        RPMThreshold = Double.parseDouble(this.eventsCorrectionConfigs.get("RPMThreshold").toString());
                    }
                    // The slide-drilling RPM limit comes from errorValues under the rotary-RPM
                    // state name, not from eventsCorrectionConfigs.
                    if (this.errorValues.containsKey(BCComplexEventStateVariables.BC_RotaryRpmState.getName())) {
                        BCRPMThreshold = this.errorValues.get(BCComplexEventStateVariables.BC_RotaryRpmState.getName());
                    }

                    if (this.eventsCorrectionConfigs.containsKey("flowInThreshold")) {
                        flowInThreshold = Double.parseDouble(this.eventsCorrectionConfigs.get("flowInThreshold").toString());
                    }
                    if (this.eventsCorrectionConfigs.containsKey("depthCorrectionThreshold")) {
                        depthCorrectionThreshold = Double.parseDouble(this.eventsCorrectionConfigs.get("depthCorrectionThreshold").toString());
                    }
                    if (payload.getValue().f0().containsKey("hookLoad_raw")) {
                        hookLoad = payload.getValue().f0().get("hookLoad_raw").getValue();
                    }
                    // When PreviousBlockLoad is missing it stays 0.0, which disables every
                    // hook-load test that requires a positive block load.
                    if (payload.getValue().f2().containsKey("PreviousBlockLoad")) {
                        prevBlockload = payload.getValue().f2().get("PreviousBlockLoad").getValue();
                    }
                    // Hole depth, bit depth and block height states default to 0 when absent; 0 is
                    // the value the hold and release conditions test for.
                    if (payload.getValue().f2().containsKey(BCComplexEventStateVariables.BC_HoleDepthState.getName())) {
                        holedepthState = Integer.parseInt(payload.getValue().f2().get(BCComplexEventStateVariables.BC_HoleDepthState.getName()).getVal());
                    }
                    if (payload.getValue().f2().containsKey(BCComplexEventStateVariables.BC_BitDepthState.getName())) {
                        bitDepthState = Integer.parseInt(payload.getValue().f2().get(BCComplexEventStateVariables.BC_BitDepthState.getName()).getVal());
                    }
                    if (payload.getValue().f2().containsKey(BCComplexEventStateVariables.BC_BlockHeightState.getName())) {
                        blockHeightState = Integer.parseInt(payload.getValue().f2().get(BCComplexEventStateVariables.BC_BlockHeightState.getName()).getVal());
                    }

                    // On the first payload the start time is seeded with that payload's timestamp
                    // and then replaced by the stored value if one exists. With no stored row,
                    // rows before the first payload are never read.
                    if (lastOECorrectionEmittedTime == 0) {
                        lastOECorrectionEmittedTime = payload.getTimestamp();
                        getValueFromDB("lastEmitedTime");
                    }
                    // Taken only when the event equals the confirmed one, nothing is held and
                    // on-bottom connection detection is on. With detection off, a confirmed event
                    // goes through the branch chain below.
                    if (this.prevConfirmEvent.getState() == this.curEvent.getState() && !isDelayedPayloads
                            && detectOnBottomConnection) {
                        if (curEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState() || curEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
                            // Hook load below the threshold while drilling, with both depth states
                            // at 0, is recorded as an Inslips confirm row at this time. Drilling
                            // rows are then held, and the block height is captured on the first
                            // such payload only.
                            if (prevBlockload > 0 && (prevBlockload * hkldThrslMultiplier > hookLoad) && holedepthState == 0 && bitDepthState == 0) {
                                insertDataIntoCassandra("insertConfirmBOE", payload.getTimestamp(), OperationalEvents.BC_Inslips.getState());
                                isDelayedDrillingPayloads = true;
                                isConfirmBOEDelay = true;
                                if (drillingBlockHeight == 0) {
                                    drillingBlockHeight = currentBlockHeight;
                                }
                            } else {
                                // Confirmed event with no connection sign: emit, which for a
                                // confirmed event stops windowLength short of this payload.
                                addDelayedPLtoResult(payload);
                            }
                        } else {
                            addDelayedPLtoResult(payload);
                        }
                    } else {

                        // Releases held drilling rows once the block has moved more than 5 from
                        // the captured height: captured 20.0 and now 26.0 gives 6.0, so emit. This
                        // does not end the method; the branch chains below still run for this
                        // payload.
                        if (isDelayedDrillingPayloads && Math.abs(drillingBlockHeight - currentBlockHeight) > 5.0
                                && holedepthState == 0) {
                            addDelayedPLtoResult(payload);
                            isDelayedDrillingPayloads = false;
                            drillingBlockHeight = 0.0;
                        }

                        // Inslips is held while hook load is above the threshold. It is emitted
                        // once the block has moved more than inslipBlockHeightThreshold from its
                        // anchor: anchor 10.0, current 12.5 and threshold 2.0 give 2.5, so emit.
                        if (curEvent.getState() == OperationalEvents.BC_Inslips.getState()) {
                            if (prevBlockload > 0 && hookLoad > (prevBlockload * hkldThrslMultiplier)) {
                                if (isDelayedPayloads
                                        && Math.abs(inslipBlockHeight - currentBlockHeight) > inslipBlockHeightThreshold
                                        && inslipBlockHeight != 0) {
                                    addDelayedPLtoResult(payload);
                                } else {
                                    isDelayedPayloads = true;
                                    if (inslipBlockHeight == 0) {
                                        inslipBlockHeight = currentBlockHeight;
                                    }
                                }
                            } else {
                                // Hook load not above the threshold, including the case where no
                                // block load is known, emits at once.
                                addDelayedPLtoResult(payload);
                            }
                        } else if (this.prevEvent.getState() == OperationalEvents.BC_Inslips.getState() && this.prevConfirmEvent.getState() != OperationalEvents.BC_Inslips.getState()
                                || curEvent.getState() == OperationalEvents.BC_Stationary.getState()) {
                            if (isDelayedPayloads) {
                                // Emits as Stationary only when hook load is above the threshold,
                                // bit depth and block height states are 0, and RPM and flow are
                                // within their limits. Otherwise the payload is held.
                                if (hookLoad > (prevBlockload * hkldThrslMultiplier) && bitDepthState == 0 && blockHeightState == 0
                                        && rpmAvg <= RPMThreshold && flowInAvg <= flowInThreshold) {
                                    // Rewritten before emitting so that verifyBOE labels the span
                                    // as Stationary.
                                    curEvent = OperationalEvents.BC_Stationary;
                                    addDelayedPLtoResult(payload);
                                } else {
                                    isDelayedPayloads = true;
                                }
                            } else {
                                isDelayedPayloads = true;
                            }
                        }
                        // This is a separate chain from the Inslips one above. It fires on the
                        // first payload whose event differs from a drilling event while rows are
                        // held, as long as the new event is not Unknown and not itself a drilling
                        // event.
                        if (previousPayload != null
                                && (curEvent.getState() != OperationalEvents.BC_Unknown.getState()
                                && curEvent != prevEvent && isDelayedPayloads && isEventBelongsToGroup(prevEvent, OperationalEvents.OEGroupType.DrillingEVT)
                                && !isEventBelongsToGroup(curEvent, OperationalEvents.OEGroupType.DrillingEVT))) {
                            // Leaving drilling: classify the delayed span by averaging the stored raw data
                            long time;
                            // Only stored rows at or past the previous payload's hole depth are
                            // averaged. With a previous hole depth of 1500.0, a row at 1499.5 is
                            // skipped. A hole depth of 0.0 disables the filter.
                            double currHoleDepth = 0.0, partialRpmAvg = 0.0, partialFlowInAvg = 0.0, partialHookLoad = 0.0;
                            if (previousPayload.getValue().f0().containsKey("holeDepth_raw")) {
                                currHoleDepth = previousPayload.getValue().f0().get("holeDepth_raw").getValue();
                            }
                            time = payload.getTimestamp();
                            // Records the newly detected state at this timestamp. A later
                            // verifyBOE labels the stored row with exactly this time with that
                            // state and deletes the pending record.
                            confirmDelayedPayloads.put(time, curEvent.getState());
                            int count;
                            ArrayList<TimestampedEntry<String, Map<String, DataPayload>>> partialPayload = new ArrayList<TimestampedEntry<String, Map<String, DataPayload>>>();
                            // Reads every stored row from the last emitted time up to the previous
                            // payload, the same range that the emit below covers.
                            partialPayload.addAll(payloadDao.createPayload(rigID, lastOECorrectionEmittedTime, previousPayload.getTimestamp(), false, false, false));
                            count = 0;
                            for (TimestampedEntry<String, Map<String, DataPayload>> evt : partialPayload) {
                                double partialHoleDepth = 0.0;
                                if (evt.getValue().containsKey("holeDepth_raw")) {
                                    partialHoleDepth = evt.getValue().get("holeDepth_raw").getValue();
                                }
                                if (currHoleDepth != 0.0 && (partialHoleDepth < currHoleDepth)) {
                                    continue;
                                }
                                // Each counted row must carry rotaryRPM_raw, totalFlowIn_raw and
                                // hookLoad_raw. A row without one of them ends the method through
                                // the catch.
                                partialRpmAvg = partialRpmAvg + evt.getValue().get("rotaryRPM_raw").getValue();
                                partialFlowInAvg = partialFlowInAvg + evt.getValue().get("totalFlowIn_raw").getValue();
                                partialHookLoad = partialHookLoad + evt.getValue().get("hookLoad_raw").getValue();
                                count++;
                            }

                            // If every row was filtered out, count is 0 and the averages are NaN.
                            // Every comparison below is then false, so the span is labelled
                            // Stationary.
                            partialRpmAvg = partialRpmAvg / count;
                            partialFlowInAvg = partialFlowInAvg / count;
                            partialHookLoad = partialHookLoad / count;

                            // Tests run in order, so RPM and flow both above their thresholds win.
                            // For example, average RPM 60 and flow 300 against thresholds of 5
                            // give RotateAndCirculate. Each outcome emits only up to the previous
                            // payload, not the current one.
                            if (partialRpmAvg > RPMThreshold && partialFlowInAvg > flowInThreshold) {
                                curEvent = OperationalEvents.BC_RotateAndCirculate;
                                addDelayedPLtoResult(previousPayload);
                            } else if (partialRpmAvg > RPMThreshold) {
                                curEvent = OperationalEvents.BC_Rotating;
                                addDelayedPLtoResult(previousPayload);
                            } else if (partialFlowInAvg > flowInThreshold) {
                                curEvent = OperationalEvents.BC_Circulate;
                                addDelayedPLtoResult(previousPayload);
                            } else if (partialHookLoad < (prevBlockload * hkldThrslMultiplier)) {
                                curEvent = OperationalEvents.BC_Inslips;
                                addDelayedPLtoResult(previousPayload);
                            } else {
                                curEvent = OperationalEvents.BC_Stationary;
                                addDelayedPLtoResult(previousPayload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_TripIn.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads && (Math.abs(tripInDepth - currentBitDepth) > bitDepthThreshold)) {
                                    if (tripInDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (tripInDepth == 0.0) {
                                            tripInDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (tripInDepth == 0.0) {
                                        tripInDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_TripOut.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads && (Math.abs(tripoutDepth - currentBitDepth) > bitDepthThreshold)) {
                                    if (tripoutDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (tripoutDepth == 0.0) {
                                            tripoutDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (tripoutDepth == 0.0) {
                                        tripoutDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_RotaryDrilling.getState()) {
                            if (prevBlockload > 0 && (prevBlockload * hkldThrslMultiplier > hookLoad) && holedepthState == 0 && detectOnBottomConnection) {
                                insertDataIntoCassandra("insertConfirmBOE", payload.getTimestamp(), OperationalEvents.BC_Inslips.getState());
                                isDelayedDrillingPayloads = true;
                                isConfirmBOEDelay = true;
                                if (drillingBlockHeight == 0) {
                                    drillingBlockHeight = currentBlockHeight;
                                }
                            } else {
                                if (rpmAvg > RPMThreshold && holedepthState > 0) {
                                    addDelayedPLtoResult(payload);
                                } else {
                                    isDelayedPayloads = true;
                                }
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_SlideDrilling.getState()) {
                            if (prevBlockload > 0 && (prevBlockload * hkldThrslMultiplier > hookLoad) && holedepthState == 0 && detectOnBottomConnection) {
                                insertDataIntoCassandra("insertConfirmBOE", payload.getTimestamp(), OperationalEvents.BC_Inslips.getState());
                                isDelayedDrillingPayloads = true;
                                isConfirmBOEDelay = true;
                                if (drillingBlockHeight == 0) {
                                    drillingBlockHeight = currentBlockHeight;
                                }
                            } else {
                                if (rpmAvg <= 0.0 && holedepthState > 0) {
                                    addDelayedPLtoResult(payload);
                                } else if (rpmAvg <= BCRPMThreshold && holedepthState > 0) {
                                    addDelayedPLtoResult(payload);
                                } else {
                                    isDelayedPayloads = true;
                                }
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_Rotating.getState()) {
                            if ((rpmAvg > RPMThreshold) || (this.prevConfirmEvent.getState() == this.curEvent.getState())) {
                                addDelayedPLtoResult(payload);
                            } else {
                                isDelayedPayloads = true;
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_RotatingIn.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads && ((rpmAvg > RPMThreshold)
                                        && (Math.abs(rotatingInDepth - currentBitDepth) > bitDepthThreshold))) {
                                    if (rotatingInDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (rotatingInDepth == 0.0) {
                                            rotatingInDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (rotatingInDepth == 0.0) {
                                        rotatingInDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_RotatingOut.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads && ((rpmAvg > RPMThreshold)
                                        && (Math.abs(rotatingoutDepth - currentBitDepth) > bitDepthThreshold))) {
                                    if (rotatingoutDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (rotatingoutDepth == 0.0) {
                                            rotatingoutDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (rotatingoutDepth == 0.0) {
                                        rotatingoutDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_Circulate.getState()) {
                            if ((flowInAvg > flowInThreshold) || (this.prevConfirmEvent.getState() == this.curEvent.getState())) {
                                addDelayedPLtoResult(payload);
                            } else {
                                isDelayedPayloads = true;
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_PumpIn.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads && ((flowInAvg > flowInThreshold)
                                        && (Math.abs(pumpInDepth - currentBitDepth) > bitDepthThreshold))) {
                                    if (pumpInDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (pumpInDepth == 0.0) {
                                            pumpInDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (pumpInDepth == 0.0) {
                                        pumpInDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_PumpOut.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads
                                        && ((flowInAvg > flowInThreshold)
                                        && (Math.abs(pumpoutDepth - currentBitDepth) > bitDepthThreshold))) {
                                    if (pumpoutDepth != 0.0) {
                                        addDelayedPLtoResult(payload);
                                    } else {
                                        isDelayedPayloads = true;
                                        if (pumpoutDepth == 0.0) {
                                            pumpoutDepth = currentBitDepth;
                                        }
                                    }
                                } else {
                                    isDelayedPayloads = true;
                                    if (pumpoutDepth == 0.0) {
                                        pumpoutDepth = currentBitDepth;
                                    }
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_RotateAndCirculate.getState()) {
                            if (((rpmAvg > RPMThreshold) && (flowInAvg > flowInThreshold))
                                    || (this.prevConfirmEvent.getState() == this.curEvent.getState())) {
                                addDelayedPLtoResult(payload);
                            } else {
                                isDelayedPayloads = true;
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_Reaming.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads
                                        && ((flowInAvg > flowInThreshold) && (rpmAvg > RPMThreshold)
                                        && (Math.abs(reamingDepth - currentBitDepth) > bitDepthThreshold))
                                        && reamingDepth != 0.0 && holedepthState == 0) {

                                    addDelayedPLtoResult(payload);

                                } else {
                                    if (reamingDepth == 0.0) {
                                        reamingDepth = currentBitDepth;
                                    }
                                    isDelayedPayloads = true;
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_BackReaming.getState()) {
                            if (this.prevConfirmEvent.getState() != this.curEvent.getState()) {
                                if (isDelayedPayloads
                                        && ((rpmAvg > RPMThreshold) && (flowInAvg > flowInThreshold)
                                        && (Math.abs(backreamingDepth - currentBitDepth) > bitDepthThreshold))
                                        && (backreamingDepth != 0.0)) {
                                    addDelayedPLtoResult(payload);
                                } else {
                                    if (backreamingDepth == 0.0) {
                                        backreamingDepth = currentBitDepth;
                                    }
                                    isDelayedPayloads = true;
                                }
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        } else if (curEvent.getState() == OperationalEvents.BC_OutOfHole.getState()) {
                            if (isDelayedPayloads) {
                                insertDataIntoCassandra("insertConfirmBOE", payload.getTimestamp(), OperationalEvents.BC_OutOfHole.getState());
                                isConfirmBOEDelay = true;
                            } else {
                                addDelayedPLtoResult(payload);
                            }
                        }
                    }
                    // Stores the event after any rewrite, so the next payload compares against,
                    // for example, Stationary rather than the detected state.
                    this.prevEvent = this.curEvent;
                    previousPayload = payload;
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the buffer is returned as filled so far.
            _log.error("BCWellOECorrectionNew -process() -Message:" + e.getMessage());
        }

        return this.resultPayload;
    }

    /**
     * The caller confirms an event through this method. It resets all anchors and flags and
     * empties the shared buffer, so a list returned earlier by process steps is emptied too.
     */
    public void clearData(OperationalEvents event) {
        this.prevConfirmEvent = event;
        this.inslipBlockHeight = 0.0;
        this.tripInDepth = 0.0;
        this.tripoutDepth = 0.0;
        this.rotatingInDepth = 0.0;
        this.rotatingoutDepth = 0.0;
        this.pumpInDepth = 0.0;
        this.pumpoutDepth = 0.0;
        this.reamingDepth = 0.0;
        this.backreamingDepth = 0.0;
        isDelayedPayloads = false;
        isDelayedDrillingPayloads = false;
        isConfirmBOEDelay = false;
        resultPayload.clear();
        // Pending confirm states older than the last emitted time can no longer be matched. When
        // the oldest one is: for example, pending 1000 and last emitted 5000, all are dropped in
        // memory and every stored confirm row for the rig is deleted.
        if (!confirmDelayedPayloads.isEmpty()
                && confirmDelayedPayloads.firstEntry().getKey() < lastOECorrectionEmittedTime) {
            confirmDelayedPayloads.clear();
            updateOrRemoveValue("removeConfirmBOE", 0);
        }
    }

    /**
     * Keeps one entry back across calls. An entry is emitted only when the next one has a
     * different timestamp and a different yhtime string. For input timestamps 1, 1, 2, 3 it
     * returns the second 1 and the 2, and holds 3. Empty input returns an empty list.
     */
    public List<TimestampedEntry<String, Map<String, DataPayload>>> handleDuplicateTimeStamp(List<TimestampedEntry<String, Map<String, DataPayload>>> processedPayloads) {

        List<TimestampedEntry<String, Map<String, DataPayload>>> remaining = new ArrayList<>();
        try {
            for (TimestampedEntry<String, Map<String, DataPayload>> timestampedEntryPayload : processedPayloads) {
                if (prevTimeStampPayload == null) {
                    prevTimeStampPayload = timestampedEntryPayload;
                } else {
                    // Of several entries with the same timestamp, only the last one survives.
                    if (timestampedEntryPayload.getTimestamp() == prevTimeStampPayload.getTimestamp()) {
                        prevTimeStampPayload = timestampedEntryPayload;
                    } else {
                        boolean isMatchFound = false;
                        String prevYhTime = null, curYhTime = null;
                        if (prevTimeStampPayload.getValue().containsKey("yhtime")) {
                            prevYhTime = prevTimeStampPayload.getValue().get("yhtime").getVal();
                        }
                        if (timestampedEntryPayload.getValue().containsKey("yhtime")) {
                            curYhTime = timestampedEntryPayload.getValue().get("yhtime").getVal();
                        }
                        // The entries are treated as duplicates only when both carry yhtime with
                        // equal text; if either is missing, the earlier entry is kept.
                        if (prevYhTime != null && curYhTime != null) {
                            if (prevYhTime.equals(curYhTime)) {
                                isMatchFound = true;
                            }
                        }
                        if (!isMatchFound) {
                            remaining.add(prevTimeStampPayload);
                        }
                        prevTimeStampPayload = timestampedEntryPayload;
                    }
                }
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -handleDuplicateTimeStamp() -Message:" + e.getMessage());
        }
        return remaining;
    }

    /**
     * Flushes held rows up to previousPayload through the same correction stages. When nothing is
     * produced, including when no payload has been seen, the current event becomes the confirmed
     * one and null is returned. A failure also returns null.
     */
    public List<TimestampedEntry<String, Map<String, DataPayload>>> getRemainingDlPl() {
        try {
            resultPayload.clear();
            addDelayedPLtoResult(previousPayload);
            if (resultPayload.isEmpty()) {
                clearData(curEvent);
                return null;
            }
            List<TimestampedEntry<String, Map<String, DataPayload>>> processedUnknownEventCorrectPayloads = this.unknownEventCorrectionP.correctUnknownEvent(resultPayload);
            List<TimestampedEntry<String, Map<String, DataPayload>>> smallEvents = this.smallOECorrect.process(processedUnknownEventCorrectPayloads);
            return handleDuplicateTimeStamp(smallEvents);
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -getRemainingDlPl() -Message:" + e.getMessage());
        }
        return null;
    }

    /**
     * Builds the batch in resultPayload: it skips when needed, reloads confirm rows, prepends
     * lastPayload, reads the stored range, labels it through verifyBOE and records the new start
     * time in memory and in the store. A null payload does nothing.
     */
    private void addDelayedPLtoResult(TimestampedEntry<String, Tuple3<Map<String, DataPayload>, Map<String, List<DataPayload>>, Map<String, DataPayload>>> payload) {
        long time;
        try {
            if (payload != null) {
                time = payload.getTimestamp();
                // A confirmed event within windowLength of the last emit adds nothing. With a
                // window of 60000, last emit 100000 and payload 150000, the difference is 50000,
                // so the method returns. With a window of 0 only the same timestamp is skipped.
                if (curEvent == prevConfirmEvent && Math.abs(lastOECorrectionEmittedTime - time) <= windowLength) {
                    return;
                }
                // Merges the stored confirm rows into the pending map once after each confirm
                // write.
                if (isConfirmBOEDelay) {
                    getValueFromDB("getConfirmBOE");
                    isConfirmBOEDelay = false;
                }
                // Loaded from the store only once, on the first emit after a start time exists;
                // later batches reuse the entry that verifyBOE set.
                if (lastPayload == null && lastOECorrectionEmittedTime != 0) {
                    lastPayload = payloadDao.createSpecificTimePayload(rigID, lastOECorrectionEmittedTime, false);
                }
                if (lastPayload != null) {
                    resultPayload.add(lastPayload);
                }
                // A new event reads up to the payload. A confirmed one stops windowLength earlier,
                // keeping the latest window for a later emit.
                if (curEvent != prevConfirmEvent) {
                    resultPayload.addAll(payloadDao.createPayload(rigID, lastOECorrectionEmittedTime, time, false, true, false));
                } else {
                    resultPayload.addAll(payloadDao.createPayload(rigID, lastOECorrectionEmittedTime, time - windowLength, false, true, false));
                }
                verifyBOE();
                // In memory, the last emitted time becomes the newest labelled entry's timestamp.
                // The store row gets the same timestamp.
                if (!resultPayload.isEmpty() && lastPayload != null) {
                    lastOECorrectionEmittedTime = lastPayload.getTimestamp();
                    StringBuffer sql = new StringBuffer(this.SQL_FOR_UPDATE_LASTEMITTIME);
                    sql.append(" VALUES (?, 'lastOECorrectionEmitedTime', " + lastOECorrectionEmittedTime + ")");
                    // Written under the same key that getValueFromDB reads back when the first
                    // payload arrives.
                    con.execute(sql.toString(), rigID);
                }
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -addDelayedPLtoResult() -Message:" + e.getMessage());
        }
    }

    /**
     * Labels every row of resultPayload and persists each label. The newest row takes the current
     * event and becomes lastPayload; each earlier row is compared with the row after it.
     */
    private void verifyBOE() {
        long time;
        try {
            if (resultPayload == null || resultPayload.isEmpty()) {
                return;
            }
            long momentTime = 0;
            // On an event change, eventMoment returns the time the change should start. If that is
            // the newest row's time, the whole batch is dropped: nothing is labelled and the start
            // time stays.
            if (prevConfirmEvent != curEvent && resultPayload.size() > 1) {
                momentTime = eventMoment.handleEarlyDetection(resultPayload, prevConfirmEvent, curEvent);
                if (momentTime == resultPayload.get(resultPayload.size() - 1).getTimestamp()) {
                    resultPayload.clear();
                    return;
                }
            }
            if (resultPayload != null && resultPayload.size() > 0) {
                // Walk backwards so each entry can be compared with the one after it
                for (int index = resultPayload.size() - 1; index >= 0; index--) {
                    TimestampedEntry<String, Map<String, DataPayload>> timestampedEntry = resultPayload.get(index);
                    time = timestampedEntry.getTimestamp();
                    // The newest row is labelled with the current event. If its time is the last
                    // emitted time, it is only the prepended repeat, and the front row is removed
                    // instead.
                    if (resultPayload.size() - 1 <= index) {
                        if (time != lastOECorrectionEmittedTime) {
                            lastPayload = timestampedEntry;
                            persistEvent(timestampedEntry.getTimestamp(), curEvent.getState(), timestampedEntry);
                        } else {
                            resultPayload.remove(0);
                        }
                        continue;
                    }
                    TimestampedEntry<String, Map<String, DataPayload>> upEntry = resultPayload.get(index + 1);
                    // Every row except the newest must carry bitDepth_raw and holeDepth_raw for
                    // these comparisons.
                    double upBitDepth = upEntry.getValue().get("bitDepth_raw").getValue();
                    double upHoleDepth = upEntry.getValue().get("holeDepth_raw").getValue();
                    double currBitDepth = timestampedEntry.getValue().get("bitDepth_raw").getValue();
                    double currHoleDepth = timestampedEntry.getValue().get("holeDepth_raw").getValue();
                    // Gaps are checked first. Rows at 1000 and 40000 are 39000 apart, which with
                    // the default 30000 marks the earlier row BC_NoDataAvailable.
                    if (Math.abs(upEntry.getTimestamp() - time) > noDataAvailableGapInterval) {
                        persistEvent(time, OperationalEvents.BC_NoDataAvailable.getState(), timestampedEntry);
                    } else if (Math.abs(upBitDepth - currBitDepth) > depthCorrectionThreshold
                            || Math.abs(upHoleDepth - currHoleDepth) > depthCorrectionThreshold) {
                        persistEvent(time, OperationalEvents.BC_DepthCorrection.getState(), timestampedEntry);
                    } else if (!confirmDelayedPayloads.isEmpty() && confirmDelayedPayloads.containsKey(timestampedEntry.getTimestamp())) {
                        persistEvent(time, confirmDelayedPayloads.get(timestampedEntry.getTimestamp()), timestampedEntry);
                        confirmDelayedPayloads.remove(time);
                        updateOrRemoveValue("removeConfirmBOE", time);
                    } else if (time == lastOECorrectionEmittedTime) {
                        resultPayload.remove(0);
                    } else if (momentTime != 0 && momentTime > time) {
                        persistEvent(time, prevConfirmEvent.getState(), timestampedEntry);
                    } else {
                        persistEvent(time, curEvent.getState(), timestampedEntry);
                    }
                }
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -verifyBOE() -Message:" + e.getMessage());
        }
    }

    /**
     * Overwrites BC_WELL_OE in the entry's own map, so the returned rows carry the label, and
     * inserts the same state into event_data at that time.
     */
    public void persistEvent(long time, int state, TimestampedEntry<String, Map<String, DataPayload>> timestampedEntry) {
        try {
            timestampedEntry.getValue().put("BC_WELL_OE", new DataPayload(time, "BC_WELL_OE", String.valueOf(state), "A", "UNITLESS", freq, true, true));
            StringBuffer SQL = new StringBuffer(this.SQL_FOR_INSERT_EVENT);
            SQL.append(" VALUES(?, 'BC_WELL_OE', ")
                    .append(time).append(", ").append(state).append(")");
            con.execute(SQL.toString(), rigID);
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -persistEvent() -Message:" + e.getMessage());
        }
    }

    /**
     * Absolute change between the first and last values of the list. It returns 0.0 for null, and
     * an empty list throws.
     */
    private double getValueDelta(List<DataPayload> rawPayload) {

        if (rawPayload != null) {
            double firstValue = rawPayload.get(0).getValue();
            double lastValue = rawPayload.get(rawPayload.size() - 1).getValue();
            return Math.abs(lastValue - firstValue);
        }
        return 0.0;
    }

    /**
     * Membership is decided by comparing state numbers, so an event can belong to several groups:
     * Reaming is in TrippingEvt, TrippingInEvt and ConditioningEvt. Groups not handled here return
     * false.
     */
    private boolean isEventBelongsToGroup(OperationalEvents event, OperationalEvents.OEGroupType caller) {
        switch (caller) {
            case DrillingEVT:
                if (OperationalEvents.BC_SlideDrilling.getState() == event.getState() || OperationalEvents.BC_RotaryDrilling.getState() == event.getState() || OperationalEvents.BC_SlideAssist.getState() == event.getState()) {
                    return true;
                }
                break;
            case TrippingEvt:
                if (OperationalEvents.BC_TripOut.getState() == event.getState() || OperationalEvents.BC_PumpOut.getState() == event.getState() || OperationalEvents.BC_RotatingOut.getState() == event.getState() || OperationalEvents.BC_BackReaming.getState() == event.getState() || OperationalEvents.BC_TripIn.getState() == event.getState() || OperationalEvents.BC_PumpIn.getState() == event.getState() || OperationalEvents.BC_RotatingIn.getState() == event.getState() || OperationalEvents.BC_Reaming.getState() == event.getState()) {
                    return true;
                }
                break;
            case TrippingInEvt:
                if (OperationalEvents.BC_TripIn.getState() == event.getState() || OperationalEvents.BC_PumpIn.getState() == event.getState() || OperationalEvents.BC_RotatingIn.getState() == event.getState() || OperationalEvents.BC_Reaming.getState() == event.getState()) {
                    return true;
                }
                break;
            case TrippingOutEvt:
                if (OperationalEvents.BC_TripOut.getState() == event.getState() || OperationalEvents.BC_PumpOut.getState() == event.getState() || OperationalEvents.BC_RotatingOut.getState() == event.getState() || OperationalEvents.BC_BackReaming.getState() == event.getState()) {
                    return true;
                }
                break;
            case StationaryEvt:
                if (OperationalEvents.BC_Inslips.getState() == event.getState() || OperationalEvents.BC_Stationary.getState() == event.getState() || OperationalEvents.BC_Rotating.getState() == event.getState() || OperationalEvents.BC_Circulate.getState() == event.getState() || OperationalEvents.BC_RotateAndCirculate.getState() == event.getState()) {
                    return true;
                }
                break;
            case ConditioningEvt:
                if (OperationalEvents.BC_Reaming.getState() == event.getState() || OperationalEvents.BC_BackReaming.getState() == event.getState()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Only the type "insertConfirmBOE", matched case-insensitively, does anything. It writes a
     * 'Confirm_Corrected_OE' row that getConfirmBOE reads back and removeConfirmBOE deletes.
     */
    private void insertDataIntoCassandra(String type, long time, int state) {
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }
            if (type.equalsIgnoreCase("insertConfirmBOE")) {
                StringBuffer sql = new StringBuffer(this.SQL_FOR_INSERT_CONFIRMEVENT);
                sql.append(" VALUES (?, 'Confirm_Corrected_OE', ")
                        .append(time).append(",").append(state).append(")");
                con.execute(sql.toString(), rigID);
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -insertDataIntoCassandra() -Message:" + e.getMessage());
        }
    }

    /**
     * "getConfirmBOE" merges every stored confirm row into the pending map, overwriting equal
     * timestamps. "lastEmitedTime" replaces the seeded start time with the stored one; with no row
     * or a null yhtime it keeps the seed.
     */
    private void getValueFromDB(String type) {
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }
            if (type.equalsIgnoreCase("getConfirmBOE")) {
                String SQL_FOR_GET_CONFIRMEVENT = "SELECT yhtime, value FROM event_data WHERE rig_name = ? AND event_type = 'Confirm_Corrected_OE'";
                ResultSet confirmOE = con.execute(SQL_FOR_GET_CONFIRMEVENT, rigID);
                for (Row row : confirmOE) {
                    // Timestamp.getTime gives epoch milliseconds, so these keys match entry
                    // timestamps only if those use the same unit.
                    confirmDelayedPayloads.put(row.getTimestamp("yhtime").getTime(), row.getInt("value"));
                }
            } else if (type.equalsIgnoreCase("lastEmitedTime")) {
                String SQL_SELECT_LASTEMITEDTIME = "SELECT yhtime FROM general_data WHERE rig_name = ? AND key = 'lastOECorrectionEmitedTime'";
                ResultSet result = con.execute(SQL_SELECT_LASTEMITEDTIME, rigID);
                Row data = result.one();
                if (data != null) {
                    if (!data.isNull("yhtime")) {
                        lastOECorrectionEmittedTime = data.getTimestamp("yhtime").getTime();
                    }
                }
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -getValueFromDB() -Message:" + e.getMessage());
        }
    }

    /**
     * With time 0, every confirm row for the rig is deleted; any other time deletes only the row
     * at that yhtime.
     */
    private void updateOrRemoveValue(String type, long time) {
        try {
            if (con == null) {
                con = CassandraDBManager.getConnection();
            }
            if (type.equalsIgnoreCase("removeConfirmBOE")) {
                StringBuilder sql = new StringBuilder(this.SQL_FOR_REMOVE_CONFIRMEVENT);
                sql.append(" ? AND event_type = 'Confirm_Corrected_OE'");
                if (time != 0) {
                    sql.append(" AND yhtime = ").append(time);
                }
                con.execute(sql.toString(), rigID);
            }
        } catch (Exception e) {
            _log.error("BCWellOECorrectionNew -getValueFromDB() -Message:" + e.getMessage());
        }
    }

    /**
     * Closes both correction stages created in the constructor, skipping either one that is null.
     */
    @Override
    public void close() throws IOException {
        if (this.unknownEventCorrectionP != null) {
            this.unknownEventCorrectionP.close();
        }
        if (this.smallOECorrect != null) {
            this.smallOECorrect.close();
        }
    }

}
