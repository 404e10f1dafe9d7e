/*
 * Holds fourteen FTEventConfig objects, one per friction-test event kind, and fills them from a
 * nested configuration map. processConfigs looks up each kind's inner map by its string key and
 * passes it to that object's processConfig. The getters hand out those same objects, so a caller
 * holding one sees whatever processConfigs later loads into it. Each kind is parsed in its own try
 * block, so one bad entry is logged and the rest still load.
 */
package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;

import java.util.Map;

public class FTConfigs {
	/**
	 * All fourteen configs are created at construction, so a getter never returns null, even if
	 * processConfigs is never called or fails for that kind.
	 */
	private FTEventConfig stationarySlideConfig = new FTEventConfig();
	private FTEventConfig stationaryRotaryConfig = new FTEventConfig();
	private FTEventConfig tripStationarySlideConfig = new FTEventConfig();
	private FTEventConfig tripStationaryRotaryConfig = new FTEventConfig();
	private FTEventConfig rotaryDrillingConfig = new FTEventConfig();
	private FTEventConfig slideDrillingConfig = new FTEventConfig();
	private FTEventConfig pickupSlideConfig = new FTEventConfig();
	private FTEventConfig slackoffSlideConfig = new FTEventConfig();
	private FTEventConfig pickupRotaryConfig = new FTEventConfig();
	private FTEventConfig slackoffRotaryConfig = new FTEventConfig();
	private FTEventConfig tripPickupSlideConfig = new FTEventConfig();
	private FTEventConfig tripSlackoffSlideConfig = new FTEventConfig();
	private FTEventConfig tripPickupRotaryConfig = new FTEventConfig();
	private FTEventConfig tripSlackoffRotaryConfig = new FTEventConfig();

	/**
	 * Static, so shared by all instances; used here only to report per-kind parse failures.
	 */
	private static final Logger _log = Logger.getLogger(FTConfigs.class);

	/**
	 * Returns the live instance, which is the object processConfigs mutates.
	 */
	public FTEventConfig getStationarySlideConfig(){
		return stationarySlideConfig;
	}

	public FTEventConfig getStationaryRotaryConfig(){
		return stationaryRotaryConfig;
	}

	public FTEventConfig getTripStationarySlideConfig(){
		return tripStationarySlideConfig;
	}

	public FTEventConfig getTripStationaryRotaryConfig(){
		return tripStationaryRotaryConfig;
	}

	public FTEventConfig getRotaryDrillingConfig(){
		return rotaryDrillingConfig;
	}

	public FTEventConfig getSlideDrillingConfig(){
		return slideDrillingConfig;
	}

	public FTEventConfig getPickupSlideConfig(){
		return pickupSlideConfig;
	}

	public FTEventConfig getSlackoffSlideConfig(){
		return slackoffSlideConfig;
	}

	public FTEventConfig getPickupRotaryConfig(){
		return pickupRotaryConfig;
	}

	public FTEventConfig getSlackoffRotaryConfig(){
		return slackoffRotaryConfig;
	}

	public FTEventConfig getTripPickupSlideConfig(){
		return tripPickupSlideConfig;
	}

	public FTEventConfig getTripSlackoffSlideConfig(){
		return tripSlackoffSlideConfig;
	}

	public FTEventConfig getTripPickupRotaryConfig(){
		return tripPickupRotaryConfig;
	}

	public FTEventConfig getTripSlackoffRotaryConfig(){
		return tripSlackoffRotaryConfig;
	}

	/**
	 * Except for the drilling kinds, keys put the motion word before the event word
	 * (slideStationaryConfig, rotaryPickupConfig, tripSlideSlackoffConfig), while the fields put
	 * it after, so a new kind needs a matching key and field. A key absent from the map yields
	 * null for that entry, which goes to processConfig as is. Any exception, including one from a
	 * null frictionTestConfig, is caught and logged within its own block.
	 */
	public void processConfigs(Map<String, Map<String, Object>> frictionTestConfig){
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("slideStationaryConfig");
			stationarySlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			// Both branches log at error level; the stack trace is attached only when debug
			// logging is enabled, which keeps the normal log to one line per failed kind.
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for stationary slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for stationary slide." +
						" Error:" +  e.getMessage());;
			}
		}

		// The blocks run in a fixed order but share no state, so reordering them does not change
		// the result.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("rotaryStationaryConfig");
			stationaryRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for stationary rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for stationary rotary." +
						" Error:" +  e.getMessage());;
			}
		}

		// The trip stationary kinds read keys separate from the non-trip ones, so each can be
		// configured independently.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripSlideStationaryConfig");
			tripStationarySlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip stationary slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip stationary slide." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripRotaryStationaryConfig");
			tripStationaryRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip stationary rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip stationary rotary." +
						" Error:" +  e.getMessage());;
			}
		}

		// Here the key and field name match. A failure leaves rotaryDrillingConfig as
		// processConfig left it when the exception was raised, and the getter still returns that
		// object.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("rotaryDrillingConfig");
			rotaryDrillingConfig.processConfig(eventConfig);;
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for rotary drilling." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for rotary drilling." +
						" Error:" +  e.getMessage());;
			}
		}

		// The drilling kinds have no trip counterpart among these keys.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("slideDrillingConfig");
			slideDrillingConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slide drilling." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slide drilling." +
						" Error:" +  e.getMessage());;
			}
		}

		// The pickup and slackoff kinds follow, first for non-trip slide and rotary, then for trip
		// slide and rotary, all with the swapped word order in their keys.
		try{
			Map<String, Object> eventConfig = frictionTestConfig.get("slidePickupConfig");
			pickupSlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for pickup slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for pickup slide." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("slideSlackoffConfig");
			slackoffSlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slackoff slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slackoff slide." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("rotaryPickupConfig");
			pickupRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for pickup rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for pickup rotary." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("rotarySlackoffConfig");
			slackoffRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slackoff rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for slackoff rotary." +
						" Error:" +  e.getMessage());;
			}
		}

		// Trip pickup slide reads tripSlidePickupConfig; the log text names the kind in the
		// field's word order.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripSlidePickupConfig");
			tripPickupSlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip pickup slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip pickup slide." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripSlideSlackoffConfig");
			tripSlackoffSlideConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip slackoff slide." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip slackoff slide." +
						" Error:" +  e.getMessage());;
			}
		}

		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripRotaryPickupConfig");
			tripPickupRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip pickup rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip pickup rotary." +
						" Error:" +  e.getMessage());;
			}
		}

		// Last of the fourteen blocks. Each kind follows the same pattern: a field, a getter, a
		// key lookup and its own try block with matching log text.
		try {
			Map<String, Object> eventConfig = frictionTestConfig.get("tripRotarySlackoffConfig");
			tripSlackoffRotaryConfig.processConfig(eventConfig);
		} catch (Exception e) {
			if(_log.isDebugEnabled()){
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip slackoff rotary." +
						" Error:" +  e.getMessage(),e);;
			} else {
				_log.error("FTConfigs -processConfigs() -" +
						"Message: Not able to parse config for trip slackoff rotary." +
						" Error:" +  e.getMessage());;
			}
		}
	}
}
