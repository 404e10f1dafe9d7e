/*
 * Holds shared string keys, value names, name suffixes and one number formatter for the `pr` code.
 * All members are static, so callers read them through the class name and never need an instance.
 * The only runtime logic is the static initializer, which sets the rounding mode on the shared
 * formatter. Most strings come in groups: configuration keys, the values those keys may hold, and
 * the suffixes matching each aggregation value.
 */
package com.garmenex.pr.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Every member is static and the constructor is empty, so creating an instance adds nothing to
 * what the class name already gives.
 */
public class BCConstants {

    /**
     * The field name and its string value are spelled identically, so the constant can be written
     * out or read back without a lookup table.
     */
    public static final String   TS_ENTRYKEY_SINK 				= "TS_ENTRYKEY_SINK";
	/**
	 * Prints at most eleven fractional digits and drops trailing zeros, so 2.50 prints as "2.5".
	 * It relies on the static block at the end of the class for its rounding mode; that block runs
	 * after this initializer because static initializers run in textual order.
	 */
	public static DecimalFormat decimal = new DecimalFormat("#.###########");

    /**
     * Lower-case value, unlike the upper-case "BC_..." values below, so string comparisons against
     * it must use this exact spelling.
     */
    public static final String _SLIDE = "slide";
    
    public static final String _ROTARY = "rotary";
    
    public static final String _BC_OFFBOTTOM = "BC_OFFBOTTOM";

    public static final String _BC_ONBOTTOM = "BC_ONBOTTOM";

    public static final String _UNITLESS = "UNITLESS";

    /**
     * A fixed negative double rather than a string, so callers compare it numerically and must
     * match this exact literal.
     */
    public static final double _LAS = -999.25;
    
    /**
     * Same string as `_config_key_last_known_value`, so either constant reaches the same entry in
     * a map keyed by string.
     */
    public static final String _LastKnownValues = "lastKnownValue";
    
    public static final String _DataStreams = "dataStreams";

    public static final String _DataStreamsConfig = "dataStreamsConfig";
    
    public static final String _config_key_event_correction_configs = "eventCorrectionConfigs";
    
    public static final String _config_key_friction_test_config = "frictionTestConfig";
    
    public static final String _config_key_velocity_config = "velocityConfig";
    
    public static final String _config_key_input_data_streams = "inputDataStreams";
    
    public static final String _config_key_output_data_streams = "outputDataStreams";

    /**
     * Written all in lower case, unlike the camel-case keys around it, so a case-sensitive lookup
     * needs exactly this spelling.
     */
    public static final String _config_key_output_device_streams = "outputdevices";
    
    public static final String _config_key_preserved_output_data_streams = "preservedOutputDataStreams";
    
    public static final String _config_key_input_error_values = "inputErrorValues";
    
    /**
     * The values expected under this key are `_config_val_config_status_enable` and
     * `_config_val_config_status_disabled` further down.
     */
    public static final String _config_key_config_status = "status";
    
    public static final String _config_key_mnemonic = "mnemonic";

    public static final String _tag_num = "tagNum";
    
    /**
     * Lower case, like `_config_key_null_value`, while the plural `_config_key_null_values` is
     * camel case; the two are different keys.
     */
    public static final String _config_key_default_value = "defaultvalue";

    public static final String _config_key_uom = "uom";

    public static final String _config_key_null_value = "nullvalue";

    public static final String _config_key_category = "category";

    public static final String _config_key_datatype = "datatype";

    public static final String _config_key_freq = "frequency";

    public static final String _config_key_last_known_value = "lastKnownValue";

    public static final String _config_key_null_values = "nullValues";

    public static final String _config_key_range_minimum_value = "minimum";

    public static final String _config_key_range_maximum_value = "maximum";

    public static final String _config_key_no_aggregation = "noAggregation";

    public static final String _config_key_type_of_aggregation = "typeOfAggregation";

    /**
     * The misspelling sits in both the name and the value; renaming only one of them would change
     * which key is looked up.
     */
    public static final String _config_key_threashold_value = "threasholdValue";
    
    public static final String _config_key_backup_window_time = "backupWindowTime";

    public static final String _config_key_stale_hookload_val_diff = "staleHookloadValueDiff";

    public static final String _config_key_is_hookload_based = "hookloadDependent";
    
    public static final String _config_key_is_friction_test_hookload_state_enable = "hookLoadStateFTEnable";
    
    public static final String _config_key_diffrence_time = "timeDifference";
    
    public static final String _config_key_small_event_configs = "smallEventCorrectionConfigs";
    
    public static final String _config_key_stationary_slide_config = "slideStationaryConfig";
    
    public static final String _config_key_stationary_rotary_config = "rotaryStationaryConfig";

    public static final String _config_key_pickup_slide_config = "slidePickupConfig";

    public static final String _config_key_pickup_rotary_config = "rotaryPickupConfig";

    public static final String _config_key_slackoff_slide_config = "slideSlackoffConfig";
    
    public static final String _config_key_slackoff_rotary_config = "rotarySlackoffConfig";
    
    public static final String _config_key_slide_drilling_config = "slideDrillingConfig";
    
    public static final String _config_key_rotary_drilling_config = "rotaryDrillingConfig";
    
    /**
     * The trip group repeats the six stationary, pickup and slackoff keys above with a "trip"
     * prefix on each value, again one slide and one rotary variant per state.
     */
    public static final String _config_key_trip_stationary_slide_config = "tripSlideStationaryConfig";
    
    public static final String _config_key_trip_stationary_rotary_config = "tripRotaryStationaryConfig";

    public static final String _config_key_trip_pickup_slide_config = "tripSlidePickupConfig";

    public static final String _config_key_trip_pickup_rotary_config = "tripRotaryPickupConfig";

    public static final String _config_key_trip_slackoff_slide_config = "tripSlideSlackoffConfig";
    
    public static final String _config_key_trip_slackoff_rotary_config = "tripRotarySlackoffConfig";

    /**
     * These nine values name aggregation kinds; the matching suffix for each is its value with a
     * leading underscore, for example "min" pairs with "_min".
     */
    public static final String _config_val_min_aggregation = "min";

    public static final String _config_val_max_aggregation = "max";

    public static final String _config_val_sum_aggregation = "sum";

    public static final String _config_val_avg_aggregation = "avg";

    public static final String _config_val_count_aggregation = "count";

    public static final String _config_val_slope_aggregation = "slope";

    public static final String _config_val_first_aggregation = "first";

    public static final String _config_val_middle_aggregation = "middle";

    public static final String _config_val_last_aggregation = "last";

    public static final String _data_stream_sufix_avg_aggregation = "_avg";

    public static final String _data_stream_sufix_min_aggregation = "_min";

    public static final String _data_stream_sufix_max_aggregation = "_max";

    public static final String _data_stream_sufix_sum_aggregation = "_sum";

    public static final String _data_stream_sufix_count_aggregation = "_count";

    public static final String _data_stream_sufix_slope_aggregation = "_slope";

    public static final String _data_stream_sufix_first_aggregation = "_first";

    public static final String _data_stream_sufix_last_aggregation = "_last";

    /**
     * The only suffix with no aggregation value above it.
     */
    public static final String _data_stream_sufix_raw = "_raw";

    public static final String _data_stream_sufix_middle_aggregation = "_middle";

    /**
     * The enabled value is "enable" while the disabled value is "disabled", so the two are not a
     * simple word and its negation.
     */
    public static final String _config_val_config_status_enable = "enable";
    
    public static final String _config_val_config_status_disabled = "disabled";

    public static final String _wellQualityMonitor = "wellQualityMonitor";

    public static final String _deviceQualityMonitor = "deviceQualityMonitor";

    public static final String _channelQualityMonitor = "channelQualityMonitor";

    /**
     * Short state labels; the rotating variants join a base label and "Rotating" with an
     * underscore, as in "PU" and "PU_Rotating".
     */
    public static final String PU = "PU";
    
    public static final String SO = "SO";

    public static final String PU_Rotating = "PU_Rotating";
    
    public static final String SO_Rotating = "SO_Rotating";
    
    public static final String Stationary = "Stationary";
    
    public static final String Rotating = "Rotating";
    
    public static final String Drilling = "Drilling";
    
    public static final String Drilling_Rotating = "Drilling_Rotating";
    
    public static final String _AppData = "AppData";
    
    public static final String _Result = "Result";

    /**
     * Pending and completed labels differ only in the middle word, so a prefix or suffix match
     * alone cannot tell them apart.
     */
    public static final String _Backfill_Pending = "Backfill_Pending_Job";

    public static final String _Backfill_Complete = "Backfill_Completed_Job";
    
    public static final String _Cache = "Cache";
    
    public static final String _CacheHistroy = "Cache_History";
    
    /**
     * RDBMS constants
     */
    public static final String RDBMS_SQLITE 		= "SQLite"; 
    /**
     * Lower-case value, unlike "SQLite" above, so comparing the two names requires this exact
     * casing.
     */
    public static final String RDBMS_POSTGRESQL = "postgresql";

    /**
     * Kept public and empty; it sets no state because the class has none per instance.
     */
    public BCConstants() {

    }

    static {
        // CEILING rounds toward positive infinity, so 0.1234567890123 prints as 0.12345678902, and
        // -1.000000000001 prints as "-1".
        decimal.setRoundingMode(RoundingMode.CEILING);
    }
}
