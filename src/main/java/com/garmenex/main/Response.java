package com.garmenex.main;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Class Response is a java pojo for ajax response.
 */

public class Response implements Serializable {

	private static final long serialVersionUID = 5402444239923381561L;

	private String status = "success";

	private List<String> displayMsgs = new ArrayList<String>();

	/**
	 * A TreeMap keeps data keys sorted in the JSON output and rejects null keys.
	 */
	private Map<String, Object> data = new TreeMap<String, Object>();

	private boolean hasfileContent = false;

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the data
	 */
	public Map<String, Object> getData() {
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(Map<String, Object> data) {
		this.data = data;
	}

	/**
	 * @param key
	 *            the attribute key
	 * @param value
	 *            the attribute value
	 */
	public void setAttribute(String key, Object value) {
		this.data.put(key, value);
	}

	/**
	 * @return the displayMsgs
	 */
	public List<String> getDisplayMsgs() {
		return displayMsgs;
	}

	/**
	 * @param msg
	 *            the message to add
	 */
	public void addDisplayMsgs(String msg) {
		this.displayMsgs.add(msg);
	}

	/**
	 * @param displayMsgs
	 *            the displayMsgs to set
	 */
	public void setDisplayMsgs(List<String> displayMsgs) {
		this.displayMsgs = displayMsgs;
	}

	/**
	 * @return the json data.
	 */
	public String toJson() {
		// Static fields such as serialVersionUID are left out, as are protected ones. Private
		// fields are serialized.
		Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
		return gson.toJson(this);
	}

	public boolean isHasfileContent() {
		return hasfileContent;
	}

	public void setHasfileContent(boolean hasfileContent) {
		this.hasfileContent = hasfileContent;
	}

	/**
	 * @param jsonStr
	 *            the json to read this response from
	 */
	public void convertJsonToWebResponse(Object jsonStr) {

		// A null or malformed input is caught here. It leaves the current fields as they were and
		// adds Result=ERROR plus the message to data.
		try {
			Gson gson = new Gson();
			Response webResponse = gson.fromJson(jsonStr.toString(), Response.class);
			// If the JSON sets "data" to null, data becomes null and a later setAttribute will
			// fail.
			this.setData(webResponse.getData());
			this.setDisplayMsgs(webResponse.getDisplayMsgs());
			this.setHasfileContent(webResponse.isHasfileContent());
			this.setStatus(webResponse.getStatus());
		} catch (Exception e) {
			this.setAttribute("Result", "ERROR");
			this.setAttribute("Message", e.getMessage());
		}
	}
}
