package com.garmenex.bc.operator;

import com.google.gson.Gson;
import com.garmenex.logger.log4j.Logger;

import java.io.Serializable;
import java.util.Map;

/**
 * A single timestamped channel value.
 */
public class Payload implements Serializable {
	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(Payload.class);
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	/** The timestamp. */
	private long timestamp;
	
	/** The channel id. */
	private String channelId;
	/** The value. */
	private Object value;
	/** The uom. */
	private String uom = "UNITLESS";

	/** The freq. */
	private double freq = 100;
	/** The datapush enable. */
	private boolean datapushEnable = true;
	/** The event. */
	private boolean event = false;	
	/** The output data stream type. */
	private String type;

	
	/**
	 * Instantiates a new payload.
	 */
	public Payload() {
		super();
	}

	/**
	 * Instantiates a new payload.
	 *
	 * @param timestamp            the timestamp
	 * @param channelId            the channel id
	 * @param value            the value
	 */
	public Payload(long timestamp, String channelId, double value) {
		super();
		this.timestamp = timestamp;
		this.channelId = channelId;
		this.value = value;
	}

	/**
	 * Instantiates a new payload.
	 *
	 * @param timestamp the timestamp
	 * @param channelId the channel id
	 * @param value the value
	 * @param dataType the data type
	 * @param uom the uom
	 * @param freq the freq
	 * @param dataPushenable the data push flag
	 * @param isEvent the is event
	 */
	public Payload(long timestamp, String channelId, Object value, String dataType, String uom,
		double freq, boolean dataPushenable, boolean isEvent) {
		super();
		this.timestamp = timestamp;
		this.channelId = channelId;
		this.value = value;
		this.type = dataType;
		this.uom = uom;
		this.freq = freq;
		this.datapushEnable = dataPushenable;
		this.event = isEvent;
	}
	
	/**
	 * Gets the timestamp.
	 *
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	/**
	 * Gets the channel id.
	 *
	 * @return the channel id
	 */
	public String getChannelId() {
		return channelId;
	}
	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	public double getValue() {
		// Converts through the string form. A null or non-numeric value throws
		// NumberFormatException.
		return Double.valueOf(String.valueOf(value));
	}
	
	/**
	 * Gets the value string.
	 *
	 * @return the value string
	 */
	public String getValueString() {
		return String.valueOf(value);
	}
	/**
	 * Sets the timestamp.
	 *
	 * @param timestamp            the new timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	/**
	 * Sets the channel id.
	 *
	 * @param channelId            the new channel id
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	/**
	 * Sets the value.
	 *
	 * @param value            the new value
	 */
	public void setValue(Object value) {
		this.value = value;
	}
	
	

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public double getFreq() {
		return freq;
	}

	public void setFreq(double freq) {
		this.freq = freq;
	}

	public boolean isDatapushEnable() {
		return datapushEnable;
	}

	public void setDatapushEnable(boolean datapushEnable) {
		this.datapushEnable = datapushEnable;
	}

	public boolean isEvent() {
		return event;
	}

	public void setEvent(boolean event) {
		this.event = event;
	}
	
	

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the payload.
	 *
	 * @return the payload
	 */
	public Payload getPayload() {
		return this;
	}
	
	/**
	 * Parses a payload from a map of raw values.
	 *
	 * @param line the line
	 * @return the payload
	 */
	public static Payload parse(Map<String, Object> line) {
		

		long time = 0;
		String value = "0.0";
		String mnemonic = "";
		String type = "A";
		String uom = "UNITLESS";
		double freq = 100;
		boolean datapushEnable = true;
		boolean event = false;
		
		try {				
			String timestamp = String.valueOf(line.get("ts"));
			// Only the literal "true" or "false", ignoring case, is accepted. Anything else falls
			// back to true.
			datapushEnable = line.containsKey("datapushEnable") && line.get("datapushEnable") != null
					&& ("true".equalsIgnoreCase(String.valueOf(line.get("datapushEnable")))
						|| "false".equalsIgnoreCase(String.valueOf(line.get("datapushEnable")))) ? Boolean.valueOf(String.valueOf(line.get("datapushEnable"))) : true;
				
				event = line.containsKey("event") && line.get("event") != null
						&& ("true".equalsIgnoreCase(String.valueOf(line.get("event")))
							|| "false".equalsIgnoreCase(String.valueOf(line.get("event")))) ? Boolean.valueOf(String.valueOf(line.get("event"))) : false;
						
				value = String.valueOf(line.get("val"));
				mnemonic = line.get("nm") != null ? String.valueOf(line.get("nm")) : "";
				// A missing "typ" yields the string "null", not null.
				type = String.valueOf(line.get("typ"));

				uom = line.containsKey("uom") && line.get("uom") != null ? String.valueOf(line.get("uom")) : uom;
				
				try {
					// On a bad freq the default of 100 stays, and parsing continues.
					freq = line.containsKey("freq") && line.get("freq") != null ? Double.parseDouble(String.valueOf(line.get("freq")).trim()) : freq;                
				} catch (Exception e) {
					// Logs at debug level when debug is enabled, otherwise at error level.
					if (_log.isDebugEnabled()) {
	                    _log.debug("Payload -parse() -Message: Unable to parse Payload. " + "frequency -:" + line.get("freq"));
					} else {
	                    _log.error("Payload -parse() -Message: Unable to parse Payload. " + "frequency -:" + line.get("freq"));
	                }
				}

				time = Long.parseLong(timestamp);
			} catch (Exception exp) {
				if (_log.isDebugEnabled()) {
                    _log.debug("Payload -parse() -Message: Unable to parse Payload. -ERROR:" + exp.getMessage(), exp);
				} else {
                    _log.error("Payload -parse() -Message: Unable to parse Payload. -ERROR:" + exp.getMessage());
                }
			}

		// This parse is outside the try. A missing or non-numeric "val" ("null") throws
		// NumberFormatException to the caller.
		return new Payload(time, mnemonic, Double.valueOf(Double.parseDouble(value)), type, uom, freq, datapushEnable, event);
	}
	
	/**
	 * To json.
	 *
	 * @return the string
	 */
	public String toJson() {
		// Gson serializes the instance fields; the static logger and serialVersionUID are
		// excluded.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return "Payload [timestamp=" + timestamp + ", channelId=" + channelId + ", value=" + value + ", uom=" + uom
				+ ", freq=" + freq + ", datapushEnable=" + datapushEnable + ", event=" + event + ", type=" + type
				+ "]";
	}
}
