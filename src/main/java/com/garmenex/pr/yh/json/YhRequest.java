/*
 * Builds and parses JSON request messages made of an action name, an optional message id and a
 * payload map. Parameters go into a PARAMS object in the payload, either flat or grouped under
 * named slots, with keys upper-cased. toJSON writes ACTION, then MSGID, then the payload entries
 * into one object; parse reads such text back into a new request. main shows the round trip.
 */
package com.garmenex.pr.yh.json;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.aggregator.BitDepthDecreasingOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

@SuppressWarnings("unchecked")
public class YhRequest {
  /**
   * Only the one-argument constructor keeps this default; the other two overwrite it with whatever
   * is passed, including null.
   */
  private String version = "1.0.0";
  private String action;
  private String messageId;
  /**
   * LinkedHashMap keeps payload keys in insertion order when toJSON copies them.
   */
  private Map<String, Object> payload = new LinkedHashMap<String, Object>();
  private final static Logger _log = Logger
      .getLogger(BitDepthDecreasingOperation.class);

  public YhRequest(String version, String requestName) {
    this.version = version;
    this.action = requestName;
  }

  public YhRequest(String version, String requestName, String msgId) {
    this.version = version;
    this.action = requestName;
    this.messageId = msgId;
  }

  public YhRequest(String requestName) {
    this.action = requestName;
  }

  public String getVersion() {
    return version;
  }

  public String getMessageId() {
    return messageId;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String request) {
    this.action = request;
  }

  public JSONObject getParams() {
    // Returns null when no parameter has been added yet.
    return (JSONObject) payload.get("PARAMS");
  }

  /**
   * Counts only top-level entries, so a slot with many keys counts as one.
   */
  public int getParamsSize() {
    if (payload.containsKey("PARAMS"))
      return ((JSONObject) payload.get("PARAMS")).size();
    return 0;
  }

  public Map<String, Object> getPayload() {
    return payload;
  }

  public void setPayload(Map<String, Object> params) {
    this.payload = params;
  }

  /**
   * Puts the value under PARAMS.<dataSlotName>.<key>, with slot and key upper-cased.
   */
  public void addParam(String key, Object value, String dataSlotName) {
    // For example addParam("uri", list, "channels") stores the list at PARAMS.CHANNELS.URI.
    dataSlotName = dataSlotName.toUpperCase();
    JSONObject dataSlot = (JSONObject) payload.get("PARAMS");
    if (!payload.containsKey("PARAMS")) {
      dataSlot = new JSONObject();
      payload.put("PARAMS", dataSlot);
    }

    // An existing slot is updated in place; a missing one is built first and attached below only
    // once it holds the key.
    JSONObject dataSlotDetail = (JSONObject) dataSlot.get(dataSlotName);
    if (!dataSlot.containsKey(dataSlotName)) {
      dataSlotDetail = new JSONObject();
    }
    dataSlotDetail.put(key.toUpperCase(), value);

    if (!dataSlot.containsKey(dataSlotName)) {
      dataSlot.put(dataSlotName, dataSlotDetail);
    }
  }

  /**
   * Only the key is upper-cased and the value goes straight under PARAMS, replacing any earlier
   * value for that key.
   */
  public void addParam(String key, Object value) {
    JSONObject dataSlot = (JSONObject) payload.get("PARAMS");
    if (!payload.containsKey("PARAMS")) {
      dataSlot = new JSONObject();
      payload.put("PARAMS", dataSlot);
    }
    dataSlot.put(key.toUpperCase(), value);
  }

  public void setEndpoint(String sourceId, String wellId, String wellboreId) {
    addParam("SOURCEID", sourceId);
    addParam("ASSETID", wellId);
    addParam("ASSETSUBID", wellboreId);
  }

  /**
   * action must be non-null here, or toUpperCase throws; version is not written, so parse reads it
   * back as 1.0.0.
   */
  public String toJSON() {
    JSONObject requestDetail = new JSONObject();
    requestDetail.put("ACTION", action.toUpperCase());
    if (messageId != null && !messageId.isEmpty())
      requestDetail.put("MSGID", messageId);

    // Payload entries are copied after ACTION and MSGID, so a payload key with either name
    // replaces them.
    requestDetail.putAll(payload);
    return requestDetail.toString();
  }

  public static YhRequest parse(String message) {

    // Kept when ACTION is missing or parsing fails, so callers get a request with null action and
    // version and an empty payload, not null.
    YhRequest result = new YhRequest(null, null);
    try {
      JSONObject JSONRequest = (JSONObject) JSONSerializer.toJSON(message);

      if (JSONRequest.get("ACTION") != null) {
        String requestName = JSONRequest.getString("ACTION");
        String version = (JSONRequest.get("VERSION") != null) ? JSONRequest
            .getString("VERSION") : "1.0.0";
        String MSGID = (JSONRequest.get("MSGID") != null) ? JSONRequest
            .getString("MSGID") : null;

        result = new YhRequest(version, requestName);
        result.setMessageId(MSGID);

        String dataSlotName = "";
        if (JSONRequest.get("PARAMS") != null) {
          JSONObject requestParams = (JSONObject) JSONRequest.get("PARAMS");
          // Each top-level PARAMS entry is re-added through the two-argument addParam, so
          // top-level keys are upper-cased while keys nested inside slot objects are left as they
          // are.
          for (Object jsonObject : requestParams.keySet()) {
            dataSlotName = (String) jsonObject;
            result.addParam(dataSlotName, requestParams.get(dataSlotName));
          }
        }
      }
    } catch (Exception exp) {
      // Non-JSON text or a top-level array (which fails the cast) lands here; the error is logged
      // and swallowed.
      _log.error("Invalid Json Request >>> " + exp.getMessage() + " [Request] "
          + message, exp);
    }

    return result;
  }

  public void setMessageId(String mSGID) {
    messageId = mSGID;
  }

  public static void main(String[] args) {
    // Builds a SUBSCRIBE request with endpoint and channel slot parameters, serializes it, parses
    // the text back and logs both forms for comparison.
    YhRequest jsonRequest = new YhRequest("1.0.0", "SUBSCRIBE", "0");
    jsonRequest.setEndpoint("localhost", "welid", "wellboreid");
    jsonRequest.addParam("URI",
        new ArrayList<String>(Arrays.asList(new String[] { "abc", "xyz" })),
        "channels");
    jsonRequest.addParam("ID", "23232,232,232,23", "channels");
    jsonRequest.addParam("INDEXTYPE", "2,3,3,4,5", "channels");

    _log.info("Subscribe >>>> " + jsonRequest.toJSON());
    String data = jsonRequest.toJSON();
    YhRequest json = parse(data);
    _log.info("parse Record >>>> " + json.toJSON());
  }
}
