/*
 * Holds one stale-value configuration, made of a window length, a status string and a nested Rules
 * object, built from a generic map through Gson. fromMap writes the map as JSON text and
 * getFromJson parses that text back as this class, so map keys must match the serialized names.
 */
package com.garmenex.bc.dataquality.beans;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class StaleValueConfig implements Serializable{

	private static final long serialVersionUID = 4563625718689227723L;
	
	@SerializedName("windowLength")
	@Expose
	private Integer windowLength;
	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("rules")
	@Expose
	private Rules rules;

	public Integer getWindowLength() {
		return windowLength;
	}

	public void setWindowLength(Integer windowLength) {
		this.windowLength = windowLength;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Rules getRules() {
		return rules;
	}

	public void setRules(Rules rules) {
		this.rules = rules;
	}

	/**
	 * Create Object From the Map
	 * @param map
	 * @return
	 */
	public static StaleValueConfig fromMap(Map<String, Object> map) {

		// A nested map under "rules" becomes a JSON object here, which lets Gson rebuild it as
		// Rules in the next step.
		String jsonString = new Gson().toJson(map);
		return getFromJson(jsonString);

	}

	/**
	 * Gets the value of StaleValueConfig obejct.
	 * @param jsonString
	 * @return
	 */
	private static StaleValueConfig getFromJson(String jsonString) {
	
		// Keys with no matching field are ignored, and absent keys leave fields null, so
		// windowLength may be null rather than zero.
		StaleValueConfig svconf = new Gson().fromJson(jsonString, StaleValueConfig.class);
		return svconf;
	}

	@Override
	public String toString() {
		
		return "StaleValueConfig [windowLength=" + windowLength + ", status=" + status + ", rules=" + rules + "]";
	}

}
