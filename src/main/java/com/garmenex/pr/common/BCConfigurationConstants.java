/*
 * Holds the key strings for settings: trip-detector and stand configuration, event thresholds,
 * casing and trip thresholds, confirm counts, accuracies, depth deltas, confirm times,
 * torque-and-drag and TD settings. Only the string values are matched where settings are looked
 * up, so changing a value changes which key is read while the constant name stays the same.
 */
package com.garmenex.pr.common;

public class BCConfigurationConstants {
	public static final String TRIP_DETECTOR_P_CONFIG = "tripDetectorPconfig";
	public static final String STAND_CONFIG = "standConfig";
	
	public static final String MACRO_EVENT_THRESHOLD = "macroEventThreshold";
	public static final String MACRO_EVENT_VOID_DELTA = "macroEventVoidDelta";
	public static final String CASING_THRESHOLD_TO = "casingThresholdTo";
	public static final String CASING_THRESHOLD_FROM = "casingThresholdFrom";
	
	/**
	 * The constant names say TRIP_ON while their values say TripIn; callers use the name and get
	 * the value text.
	 */
	public static final String _30FT_TRIP_ON_THRESHOLD_TO = "_30ftTripInThresholdTo";
	public static final String _30FT_TRIP_ON_THRESHOLD_FROM = "_30ftTripInThresholdFrom";
	public static final String _90FT_TRIP_ON_THRESHOLD_FROM = "_90ftTripInThresholdFrom";
	
	public static final String LINER_CONFIRM_COUNT = "linerConfirmCount";
	public static final String CASING_CONFIRM_COUNT = "casingConfirmCount";
	
	public static final String ACCEPTABLE_ACCURACY = "acceptableAccuracy";
	public static final String ACCEPTABLE_TUBING_ACCURACY = "acceptableTubingAccuracy";
	
	public static final String STATIONARY_DEPTH_DELTA = "stationaryDepthDelta";
	public static final String DRILLING_DEPTH_DELTA = "drillingDepthDelta";
	public static final String TRIP_OUT_DEPTH_DELTA = "tripOutDepthDelta";
	public static final String TRIP_IN_DEPTH_DELTA = "tripInDepthDelta";

	public static final String N_STAND = "nStand";
	public static final String N_BACKWARD_FORWARD_REAMING = "nBackwardForwardReaming";
	public static final String CONDITIONING_DEPTH_DELTA = "conditioningDepthDelta";
	public static final String DRILLING_CONFIRM_DEPTH = "drillingConfirmDepth";
	
	public static final String DRILLING_CONFIRM_TIME = "drillingConfirmTime";
	public static final String STATIONARY_CONFIRM_TIME = "stationaryConfirmTime";
	public static final String CEMENTING_CONFIRM_TIME = "cementingConfirmTime";

	/**
	 * The value is torqueAndDragDelta even though the constant name ends in CONFIG.
	 */
	public static final String TORQUE_AND_DRAG_CONFIG = "torqueAndDragDelta";
	
	public static final String TD_SMALL_OE_AVOID = "TDSmallOEAvoid";
	public static final String TD_POINT_DELTA = "TDPointDelta";
	public static final String EVENT_ACCURACY_VALUE = "eventAccuracyValue";
}
