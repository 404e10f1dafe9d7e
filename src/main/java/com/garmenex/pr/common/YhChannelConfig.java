/*
 * Holds per-instance lookup tables keyed by channel id, mnemonic, device name and log name,
 * together with two class-wide tables and a large set of string keys that name raw and derived
 * mnemonics. Every map is a ConcurrentHashMap, so threads can read and write entries without extra
 * locking, but none of them accepts a null key or value. The two static maps are shared by every
 * instance and, being static, are left out when an instance is serialized. The static block at the
 * end fills the unit table once, when the class is initialized.
 */
package com.garmenex.pr.common;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Channel lookup maps and mnemonic constants.
 */
public class YhChannelConfig implements Serializable  {
    /**
     * Deserialization compares this with the value recorded in the stream and rejects a mismatch.
     * Because the value is fixed, a stream written before a field was added still passes the
     * check, and the added field then reads as null, since field initializers do not run when an
     * object is deserialized.
     */
    private static final long serialVersionUID = 6171202113221346920L;
    /**
     * The maps are public and not final, so any holder of an instance can replace a whole map as
     * well as its entries; a replacement need not be concurrent.
     */
    public Map<String, String> channelIdUriMap = new ConcurrentHashMap<>();
    /**
     * This map and the next one are filled separately. The map keyed by mnemonic keeps one channel
     * id per mnemonic, so a second put for the same mnemonic replaces the first, while the map
     * keyed by channel id can still hold both.
     */
    public Map<String, String> channelIdMnemonicMap = new ConcurrentHashMap<>();
    public Map<String, String> mnemonicChannelIdMap = new ConcurrentHashMap<>();
    /**
     * Device names and log names sit in separate maps, so the same text used as both a device name
     * and a log name keeps two independent feed ids.
     */
    public Map<String, String> deviceNameFeedIdMap = new ConcurrentHashMap<>();
    public Map<String, String> logNameFeedIdMap = new ConcurrentHashMap<>();
    /**
     * Static, so one map serves every instance loaded by the same class loader and is not written
     * with an instance. get returns null for a mnemonic without an entry, such as BC_Undefined.
     */
    public static Map<String, String> mnemonicUoMMap = new ConcurrentHashMap<>();
    /**
     * Values are boxed Doubles; because null cannot be stored, an unknown frequency appears as an
     * absent key and never as a null value.
     */
    public Map<String, Double> channelIdFreqMap = new ConcurrentHashMap<>();
    /**
     * Values are typed Object, so readers must cast them. Like mnemonicUoMMap, this map is shared
     * across instances and is not part of the serialized state.
     */
    public static Map<String, Object> rigInfo = new ConcurrentHashMap<>();
    /**
     * This is the unit stored for 30 of the 31 entries that the static block puts into
     * mnemonicUoMMap.
     */
    public static final String UNITLESS = "UNITLESS";

    // non standard generic constants /////////////////////////////////////////////////////////

    public static final String yhtime = "yhtime";
    /**
     * Every String constant from here on is a compile-time constant, so javac copies its value
     * into each class that uses it, and a changed value takes effect there only after that class
     * is recompiled. The value here contains a space, so it must be matched exactly as "Date
     * Time".
     */
    public static final String DateTime = "Date Time";
    public static final String datacount = "datacount";
    public static final String totalChannelASWI = "totalChannelASWI";
    public static final String wellASWI = "wellASWI";
    public static final String staleValueMonitoring = "staleValueMonitoring";
    public static final String rules = "rules";
    public static final String correlation = "correlation";
    public static final String contextual = "contextual";


    // standard generic constants /////////////////////////////////////////////////////////////

    public static final String FTHookLoadState = "FTHookLoadState";

    public static final String totalFlowIn = "totalFlowIn";
    public static final String totalSPM = "totalSPM";
    public static final String pumpSpm1 = "pumpSpm1";
    public static final String pumpSpm2 = "pumpSpm2";
    public static final String pumpSpm3 = "pumpSpm3";
    public static final String rotaryRPM = "rotaryRPM";
    public static final String blockHeight = "blockHeight";
    public static final String bitDepth = "bitDepth";
    public static final String holeDepth = "holeDepth";
    public static final String hookLoad = "hookLoad";
    /**
     * The value is "Bit_Velocity", with different case and an underscore, so lookups must use the
     * constant and not a string spelled like its name.
     */
    public static final String bitVelocity = "Bit_Velocity";
    public static final String wob = "wob";
    public static final String VA_DHO_BIT_SPEED = "VA_DHO_BIT_SPEED";
    public static final String VA_SPEED_MEASURED = "VA_SPEED_MEASURED";
    public static final String SS_Indicator = "SS_Indicator";
    public static final String pumpPressure = "pumpPressure";
    public static final String rotaryTorque = "rotaryTorque";
    public static final String tension = "tension";
    public static final String tensionSurfaceSub = "tensionSurfaceSub";
    public static final String torqueSurfaceSub = "torqueSurfaceSub";
    public static final String bitWeight = "bitWeight";
    public static final String blockSpeed = "blockSpeed";
    public static final String ROP = "ROP";
    public static final String ROTATIONAL_VELOCITYRPM = "ROTATIONAL_VELOCITYRPM";
    public static final String rigState = "rigState";

    /**
     * The value begins with an underscore, so concatenating it after a mnemonic such as hookLoad
     * gives "hookLoad_range_check_status".
     */
    public static final String _range_check_status = "_range_check_status";

    // AutoDrill Constants ////////////////////////////////////////////////////////////////////
    public static final String BC_Undefined = "BC_Undefined";
    /**
     * BC_Undefined and BC_Unknown are different values, and neither has an entry in
     * mnemonicUoMMap.
     */
    public static final String BC_Unknown = "BC_Unknown";
    public static final String BC_DrillingRotary = "BC_DrillingRotary";
    public static final String BC_SlideDrilling = "BC_SlideDrilling";
    public static final String BC_Inslips = "BC_Inslips";
    public static final String BC_Reaming = "BC_Reaming";
    public static final String BC_PumpIn = "BC_PumpIn";
    public static final String BC_RotatingIn = "BC_RotatingIn";
    public static final String BC_TripIn = "BC_TripIn";
    public static final String BC_BackReaming = "BC_BackReaming";
    public static final String BC_PumpOut = "BC_PumpOut";
    public static final String BC_RotatingOut = "BC_RotatingOut";
    public static final String BC_TripOut = "BC_TripOut";
    public static final String BC_RotateAndCirculate = "BC_RotateAndCirculate";
    public static final String BC_Circulate = "BC_Circulate";
    public static final String BC_Rotating = "BC_Rotating";
    public static final String BC_Stationary = "BC_Stationary";
    public static final String BC_OutOfHole = "BC_OutOfHole";
    public static final String BC_NoDataAvailable = "BC_NoDataAvailable";
    /**
     * The four operational-event keys use WELL_OE in their values rather than the words in their
     * names, so the stored text is for example "BC_WELL_OE" or "BC_WELL_OE_Variable_Timestamp". Of
     * the four, only BC_Operational_Events is registered in mnemonicUoMMap.
     */
    public static final String BC_Operational_Events = "BC_WELL_OE";
    public static final String BC_Current_Operational_Events = "BC_Current_WELL_OE";
    public static final String BC_HB_RigState = "BC_HB_RigState";
    public static final String BC_DEEP_RigState = "BC_DEEP_RigState";
    public static final String BC_Rig_Activity = "BC_Rig_Activity";
    public static final String BC_Operational_Event_Variable = "BC_WELL_OE_Variable";
    public static final String BC_Operational_Event_Variable_Timestamp = "BC_WELL_OE_Variable_Timestamp";

    public static final String BC_TripOutSpeed = "BC_TripOutSpeed";
    public static final String BC_TripInSpeed = "BC_TripInSpeed";
    public static final String BC_TrippingEvent = "BC_TrippingEvent";
    public static final String BC_TrippingEventCorrection = "BC_TrippingEventCorrection";
    public static final String BC_TrippingEventTimestamp = "BC_TrippingEventTimestamp";
    public static final String BC_ConnectionEvent = "BC_ConnectionEvent";
    public static final String BC_ConnectionEventTimestamp = "BC_ConnectionEventTimestamp";
    /**
     * None of the tripping, connection or stand keys is registered in mnemonicUoMMap, so a unit
     * lookup for any of them returns null.
     */
    public static final String BC_StandCount = "BC_StandCount";
    public static final String BC_StandInsert = "BC_StandInsert";
    public static final String BC_StandRemove = "BC_StandRemove";
    public static final String BC_StandMetaData = "BC_StandMetaData";

    public static final String TD_MeasurementType = "TD_MeasurementType";
    public static final String TD_HKLD = "TD_HKLD";
    public static final String TD_Torque = "TD_Torque";
    public static final String TD_StandNo = "TD_StandNo";
    public static final String TD_Depth = "TD_Depth";
    public static final String TD_rpm = "TD_rpm";
    public static final String TD_isInsideCase = "TD_isInsideCase";
    public static final String TD_Startime = "TD_Startime";

    public static final String SP_HKLD = "SP_HKLD";
    public static final String SPS_HKLD = "SPS_HKLD";
    public static final String SP_Torque = "SP_Torque";
    public static final String SP_StandPipePressure = "SP_StandPipePressure";
    public static final String SP_RPM = "SP_RPM";
    public static final String SP_FlowRate = "SP_FlowRate";
    public static final String rotary_WOB = "rotary_WOB";
    public static final String slide_WOB = "slide_WOB";
    public static final String BC_WOB = "BC_WOB";
    /**
     * The three downward WOB keys have an upper-case D in their values, as in "BC_Downward_WOB".
     * String comparison and map lookup are case-sensitive, so text that follows the lower-case
     * spelling of the names would not match.
     */
    public static final String BC_downward_rotary_WOB = "BC_Downward_rotary_WOB";
    public static final String BC_downward_slide_WOB = "BC_Downward_slide_WOB";
    public static final String BC_downward_WOB = "BC_Downward_WOB";
    public static final String SP_Rotary_HKLD = "SP_Rotary_HKLD";
    public static final String SP_Rotary_Torque = "SP_Rotary_Torque";
    public static final String SP_Rotary_StandPipePressure = "SP_Rotary_StandPipePressure";
    public static final String delta_torque = "delta_torque";
    public static final String delta_StandPipePressure = "delta_StandPipePressure";
    public static final String delta_FlowRate = "delta_FlowRate";
    public static final String delta_RPM = "delta_RPM";
    public static final String EDR_Corrected_WOB = "EDR_Corrected_WOB";

    public static final String BC_PumpOn = "BC_PumpOn";

    public static final String BC_RotaryRpm = "BC_RotaryRpm";

    public static final String BC_BlockSpeedDecreasing = "BC_BlockSpeedDecreasing";
    public static final String BC_BlockSpeedIncreasing = "BC_BlockSpeedIncreasing";
    public static final String BC_BlockHeightDecreasing = "BC_BlockHeightDecreasing";
    public static final String BC_BlockHeightIncreasing = "BC_BlockHeightIncreasing";
    public static final String BC_BitDepthDecreasing = "BC_BitDepthDecreasing";
    public static final String BC_BitDepthIncreasing = "BC_BitDepthIncreasing";
    public static final String BC_HoleDepthIncreasing = "BC_HoleDepthIncreasing";
    /**
     * BC_OffBottom is registered as UNITLESS, but the four block speed and block height keys just
     * above are not.
     */
    public static final String BC_OffBottom = "BC_OffBottom";
    // AutoDrill Constants end ////////////////////////////////////////////////////////////////

    public static final String BC_BlockSpeedStationary = "BC_BlockSpeedStationary";
    /**
     * BC_BitDepthStationary, BC_HoleDepthStationary and BC_HookLoadStationary are registered in
     * mnemonicUoMMap, while BC_BlockSpeedStationary, BC_BlockHeightStationary and
     * BC_HookLoadIncreasing are not.
     */
    public static final String BC_BlockHeightStationary = "BC_BlockHeightStationary";
    public static final String BC_BitDepthStationary = "BC_BitDepthStationary";
    public static final String BC_HoleDepthStationary = "BC_HoleDepthStationary";
    public static final String BC_HookLoadStationary = "BC_HookLoadStationary";
    public static final String BC_HookLoadIncreasing = "BC_HookLoadIncreasing";
    /**
     * The words in the value are in the reverse order of the name, "BC_OffBitDepth", and that
     * value is the key registered in mnemonicUoMMap.
     */
    public static final String BC_BitDepthOff = "BC_OffBitDepth";
    public static final String BC_BitDepthGreaterThanEqualHoleDepth = "BC_BitDepthGreaterThanEqualHoleDepth";

    public static final String BC_MSE = "BC_MSE";
    /**
     * BC_RPM is the only key given a physical unit in the static block. BC_RotaryRpm and BC_X1_RPM
     * are separate keys with different values, so a lookup under one says nothing about the
     * others.
     */
    public static final String BC_RPM = "BC_RPM";

    public static final String BC_X1_Acceleration_X = "BC_X1_Acceleration_X";
    public static final String BC_X1_Acceleration_Y = "BC_X1_Acceleration_Y";
    public static final String BC_X1_Acceleration_Z = "BC_X1_Acceleration_Z";
    public static final String BC_X1_RPM = "BC_X1_RPM";

    public static final String NOVOS_Status = "NOVOS_Status";
    public static final String NOVOS_Activity = "NOVOS_Activity";
    public static final String BC_FrictionTestActivity = "BC_FrictionTestActivity";
    public static final String BC_MD = "BC_MD";
    public static final String BC_PickUpTorque = "BC_PickUpTorque";
    public static final String BC_PickUpWeight = "BC_PickUpWeight";
    public static final String BC_SlackOffTorque = "BC_SlackOffTorque";
    public static final String BC_SlackOffWeight = "BC_SlackOffWeight";
    public static final String BC_RotationTorque = "BC_RotationTorque";
    public static final String BC_RotationWeight = "BC_RotationWeight";
    public static final String BC_FrictionTestStart = "BC_FrictionTestStart";
    public static final String BC_FrictionTestEnd = "BC_FrictionTestEnd";
    public static final String BC_PickUpStart = "BC_PickUpStart";
    public static final String BC_SlackOffStart = "BC_SlackOffStart";
    public static final String BC_RotationStart = "BC_RotationStart";
    public static final String BC_Bit_Depth_Increase_Accm_Time = "BC_Bit_Depth_Increase_Accm_Time";
    public static final String BC_Bit_Depth_Decrease_Accm_Time = "BC_Bit_Depth_Decrease_Accm_Time";
    public static final String BC_Pump1_On_Accm_Time = "BC_Pump1_On_Accm_Time";
    public static final String BC_Pump2_On_Accm_Time = "BC_Pump2_On_Accm_Time";
    public static final String BC_Pump1_Status = "BC_Pump1_Status";
    public static final String BC_Pump2_Status = "BC_Pump2_Status";
    public static final String BC_Rotary_Torque_Accm = "BC_Rotary_Torque_Accm";
    public static final String BC_Pump_Pressure_Accm = "BC_Pump_Pressure_Accm";
    public static final String BC_Well_Drilling_Eff = "BC_Well_Drilling_Eff";
    public static final String BC_Timestamp = "BC_Timestamp";
    public static final String BC_Stand_Detected = "BC_Stand_Detected";
    public static final String BC_Connection_Hkld_Delta = "BC_Connection_Hkld_Delta";
    public static final String BC_Connection_Hkld_Start = "BC_Connection_Hkld_Start";
    public static final String BC_Connection_Hkld_End = "BC_Connection_Hkld_End";
    public static final String BC_AboutToTagBottom = "BC_AboutToTagBottom";

    public static final String BreakingDownTorque = "BreakingDownTorque";
    public static final String BreakingDownStartHoleDepth = "BreakingDownStartHoleDepth";
    public static final String BreakingDownStartBitDepth = "BreakingDownStartBitDepth";
    public static final String BreakingDownEndHoleDepth = "BreakingDownEndHoleDepth";
    public static final String BreakingDownEndBitDepth = "BreakingDownEndBitDepth";
    public static final String MakingUpTorque = "MakingUpTorque";
    public static final String MakingUpStartHoleDepth = "MakingUpStartHoleDepth";
    public static final String MakingUpStartBitDepth = "MakingUpStartBitDepth";
    public static final String MakingUpEndHoleDepth = "MakingUpEndHoleDepth";
    public static final String MakingUpEndBitDepth = "MakingUpEndBitDepth";
    public static final String PickingUpStartHoleDepth = "PickingUpStartHoleDepth";
    public static final String PickingUpStartBitDepth = "PickingUpStartBitDepth";
    public static final String PickingUpEndHoleDepth = "PickingUpEndHoleDepth";
    public static final String PickingUpEndBitDepth = "PickingUpEndBitDepth";


    /**
     * The value is all lower case, "rawsequenceid", unlike the camel-cased name.
     */
    public static final String RawSequenceId = "rawsequenceid";

    public static final String CONSTANT_KEY = "ALL";
    public static final String BlockLoad = "BlockLoad";
    public static final String PreviousBlockLoad = "PreviousBlockLoad";
    /**
     * Both values start with an underscore, so appending one to a mnemonic such as hookLoad yields
     * "hookLoad_dysfunction" or "hookLoad_FFT".
     */
    public static final String postfix_dysfuntion = "_dysfunction";
    public static final String postfix_FFT = "_FFT";

    // assumption thresholds
    public static final String bitDepthThreshold = "bitDepthThreshold";
    /**
     * These constants, and the threshold constants further down, hold only the text of a
     * threshold's name; no threshold number is defined in this class.
     */
    public static final String blockHeightThreshold = "blockHeightThreshold";
    public static final String flowInThreshold = "flowInThreshold";
    public static final String RPMThreshold = "RPMThreshold";
    public static final String depthCorrectionThreshold = "depthCorrectionThreshold";

    public static final String TD_EndTime = "TD_EndTime";
    public static final String TD_StatisticType = "TD_StatisticType";
    public static final String TD_HookLoadDelta = "TD_HookLoadDelta";
    public static final String TD_TorqueDelta = "TD_TorqueDelta";

    /**
     * The values begin with capitals, "CasedBitDepth" and "CasedHoleDepth", while the names begin
     * with a lower-case letter, so matching text must follow the values.
     */
    public static final String casedbitDepth = "CasedBitDepth";
    public static final String casedholeDepth = "CasedHoleDepth";

    // operational events and thresholds
    public static final String BC_OpenHoleEventTimestamp = "BC_OpenHoleEventTimestamp";
    public static final String BC_OpenHoleEvent = "BC_OpenHoleEvent";

    /**
     * These keys carry "Threshold" or "Thresold" in their values exactly as written, and any
     * lookup has to use the same spelling to match.
     */
    public static final String atSurfaceMomentThreshold = "atSurfaceMomentThreshold";
    public static final String atSurfaceDurationThreshold = "atSurfaceDurationThreshold";
    public static final String slideAsistsRPMMomentThresold = "slideAsistsRPMMomentThresold";

    // units of measure for the derived mnemonics
    static {
        // Runs once at class initialization. Static initializers run in source order, so the map
        // created at its declaration already exists here. The 31 puts use 31 distinct keys, so the
        // map starts with 31 entries, and any later put under one of these keys replaces the unit
        // for all instances.
        mnemonicUoMMap.put(BC_PumpOn, UNITLESS);
        mnemonicUoMMap.put(BC_RotaryRpm, UNITLESS);

        mnemonicUoMMap.put(BC_BitDepthDecreasing, UNITLESS);

        mnemonicUoMMap.put(BC_OffBottom, UNITLESS);
        mnemonicUoMMap.put(BC_BitDepthOff, UNITLESS);
        mnemonicUoMMap.put(BC_BitDepthGreaterThanEqualHoleDepth, UNITLESS);

        mnemonicUoMMap.put(BC_BitDepthStationary, UNITLESS);
        mnemonicUoMMap.put(BC_HookLoadStationary, UNITLESS);
        mnemonicUoMMap.put(BC_HoleDepthStationary, UNITLESS);

        mnemonicUoMMap.put(BC_BitDepthIncreasing, UNITLESS);
        mnemonicUoMMap.put(BC_HoleDepthIncreasing, UNITLESS);
        mnemonicUoMMap.put(BC_BackReaming, UNITLESS);
        mnemonicUoMMap.put(BC_Circulate, UNITLESS);
        mnemonicUoMMap.put(BC_DrillingRotary, UNITLESS);
        mnemonicUoMMap.put(BC_Inslips, UNITLESS);
        mnemonicUoMMap.put(BC_PumpIn, UNITLESS);
        mnemonicUoMMap.put(BC_PumpOut, UNITLESS);
        mnemonicUoMMap.put(BC_Reaming, UNITLESS);
        mnemonicUoMMap.put(BC_RotateAndCirculate, UNITLESS);
        mnemonicUoMMap.put(BC_RotatingIn, UNITLESS);
        mnemonicUoMMap.put(BC_Rotating, UNITLESS);
        mnemonicUoMMap.put(BC_RotatingOut, UNITLESS);
        mnemonicUoMMap.put(BC_SlideDrilling, UNITLESS);
        mnemonicUoMMap.put(BC_Stationary, UNITLESS);
        mnemonicUoMMap.put(BC_TripIn, UNITLESS);
        mnemonicUoMMap.put(BC_TripOut, UNITLESS);
        // The entry is stored under the value "BC_WELL_OE", so a lookup with the text of the
        // constant's name finds nothing.
        mnemonicUoMMap.put(BC_Operational_Events, UNITLESS);
        mnemonicUoMMap.put(BC_NoDataAvailable, UNITLESS);
        mnemonicUoMMap.put(BC_OutOfHole, UNITLESS);
        mnemonicUoMMap.put(BC_MSE, UNITLESS);
        // This is the only entry with a unit other than UNITLESS; BC_RotaryRpm, registered
        // earlier, is a distinct key mapped to UNITLESS.
        mnemonicUoMMap.put(BC_RPM, "rpm");
    }
}
