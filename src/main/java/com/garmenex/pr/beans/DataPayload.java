/*
 * Holds one named, timestamped reading: a time, a name, a value kept as text, a type, a unit, a
 * frequency and two flags. Instances come from the constructor, from a loosely typed map through
 * parse, or from a TimestampedEntry, and they leave as JSON or as text. parse and getValue fall
 * back to defaults instead of throwing.
 */
package com.garmenex.pr.beans;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Serializable;
import java.util.Map;

public class DataPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private long ts;
	private String nm;
	/**
	 * val is typed Object, but the constructor and setVal store only strings, and getVal returns
	 * the text "null" when it is unset.
	 */
	private Object val;
	private String typ;
	private String uom = "UNITLESS";
	private String log;
	private double freq = 100;
	private boolean datapushEnable = true;
	private boolean event = false;
	
	public DataPayload(long ts, String nm, String val, String typ, String uom, double freq, boolean datapushEnable, boolean event) {
		super();
		this.ts = ts;
		this.nm = nm;
		this.val = val;
		this.typ = typ;
		this.uom = uom;
		this.freq = freq;
		this.datapushEnable = datapushEnable;
		this.event = event;
	}

	/**
	 * Builds a payload from a record such as a JSON object read into a map. Missing or unreadable
	 * fields keep the defaults declared below. An exception in the outer block is swallowed, so
	 * the result holds whatever was assigned before the failure; a null map gives all defaults.
	 */
	public static DataPayload parse(Map<String, Object> line)
	{
		long ts = 0l;
		String val ="0.0";
		String nm = "";
		String typ = "A";
		String uom = "UNITLESS";
		double freq = 100;
		boolean datapushEnable = true;
		boolean event = false;

		try
		{
			String timeStamp = String.valueOf(line.get("ts"));

			// Only the text true or false, in any case, is taken; anything else, including a
			// missing key, gives true. The event flag below follows the same rule with a default
			// of false.
			datapushEnable = line.containsKey("datapushEnable")
					&& line.get("datapushEnable") != null
					&& ("true".equalsIgnoreCase(String.valueOf(line.get("datapushEnable"))) ||"false".equalsIgnoreCase(String.valueOf(line.get("datapushEnable"))))
					? Boolean.valueOf(String.valueOf(line.get("datapushEnable")))
					: true;

			event = line.containsKey("event")
					&& line.get("event") != null
					&& ("true".equalsIgnoreCase(String.valueOf(line.get("event"))) ||"false".equalsIgnoreCase(String.valueOf(line.get("event"))))
					? Boolean.valueOf(String.valueOf(line.get("event")))
					: false;

					// Unlike nm and uom, a missing val or typ becomes the text "null" rather than
					// keeping its default.
					val = String.valueOf(line.get("val"));
					nm = line.get("nm") != null ? String.valueOf(line.get("nm")) : "";
					typ = String.valueOf(line.get("typ"));
					uom = line.containsKey("uom") && line.get("uom") != null ? String.valueOf(line.get("uom")) : uom;

					try
					{
						// A bad freq such as "abc" is ignored and 100 is kept, without abandoning
						// the other fields.
						freq = line.containsKey("freq") && line.get("freq") != null ? Double.valueOf(String.valueOf(line.get("freq")).trim()) : freq;
					}
					catch (Exception e)
					{
						// Do nothing
					}

					// Parsed through Double, so text such as "1.7E12" or "1700000000000.0" is
					// accepted and then truncated to a long. This runs last, so a missing or bad
					// ts leaves ts at 0 while the other fields are already set.
					ts = Double.valueOf(timeStamp).longValue();
		}
		catch (Exception e)
		{
		}

		return new DataPayload(ts, nm, val, typ, uom, freq, datapushEnable, event);

	}

	/**
	 * Returns this same instance, not a copy.
	 */
	public DataPayload getDataPayload()
	{
		return this;
	}

	/**
	 * @return the time
	 */
	public long getTs() {
		return ts;
	}

	/**
	 * @param ts the time to set
	 */
	public void setTs(long ts) {
		this.ts = ts;
	}

	/**
	 * @return the key
	 */
	public String getNm() {
		return nm;
	}

	/**
	 * @param nm the key to set
	 */
	public void setNm(String nm) {
		this.nm = nm;
	}

	/**
	 * @return the value
	 */
	public String getVal() {
		return String.valueOf(val);
	}

	/**
	 * @param val the value to set
	 */
	public void setVal(String val) {
		this.val = val;
	}

	public String getTyp() {
		return typ;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getLog() {
		return log;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	/**
	 * @return unit of measurement
	 */
	public String getUom() {
		return uom;
	}

	/**
	 * @param uom unit of measurement to set
	 */
	public void setUom(String uom) {
		this.uom = uom;
	}

	/**
	 * @return the freq
	 */
	public double getFreq() {
		return freq;
	}

	/**
	 * @param freq the freq to set
	 */
	public void setFreq(double freq) {
		this.freq = freq;
	}

	public boolean isDatapushEnable()
	{
		return datapushEnable;
	}

	public void setDatapushEnable(boolean datapushEnable)
	{
		this.datapushEnable = datapushEnable;
	}

	public boolean isEvent() {
		return event;
	}

	public void setEvent(boolean event) {
		this.event = event;
	}

	/**
	 * Returns the same value as getTs; ConnectionSubEventValues reads torque times through it.
	 */
	public long getTime() {
		return ts;
	}

	public String getKey() {
		return nm;
	}

	/**
	 * Formats val with BCConstants.decimal and parses the result back to a number; any failure,
	 * such as val "null" or non-numeric text, gives 0.
	 */
	public double getValue() {
		double v = 0;
		try{
			Double value = Double.parseDouble(BCConstants.decimal.format(Double.valueOf(String.valueOf(val))));
			v=  value;
		}catch(Exception e){
		}
		return v;
	}

	@Override
	public String toString() {
		return "DataPayload [ts=" + ts + ", nm=" + nm + ", val=" + val + ", typ=" + typ + ", uom=" + uom + ", log=" + log
				+ ", freq=" + freq + ", datapushEnable=" + datapushEnable + ", event=" + event + "]";
	}

	/**
	 * Gson writes long fields such as ts as JSON strings, for example "ts":"1700000000000", and by
	 * default omits null fields such as an unset log.
	 */
	public String toJson() {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
		Gson gson = gsonBuilder.create();
		return gson.toJson(this);
	}

	/**
	 * When the entry's value is itself a TimestampedEntry, the inner key and value are used with
	 * the outer timestamp; otherwise the outer entry supplies all three. The unit is looked up by
	 * name in YhChannelConfig.mnemonicUoMMap with UNITLESS as the fallback, and typ, freq and both
	 * flags get fixed values.
	 */
	public static DataPayload fromTimestampedEntry(TimestampedEntry<String, Object> timeStampedEntry) {
		if (timeStampedEntry.getValue() instanceof TimestampedEntry) {
			TimestampedEntry<String, Double> tSEntry = (TimestampedEntry<String, Double>)timeStampedEntry.getValue();
			String uom = YhChannelConfig.mnemonicUoMMap.containsKey(tSEntry.getKey()) ? YhChannelConfig.mnemonicUoMMap.get(tSEntry.getKey()) : "UNITLESS";
			return new DataPayload(timeStampedEntry.getTimestamp(), tSEntry.getKey(), String.valueOf(tSEntry.getValue()), "A", uom, 100, true, false);
		} else { 
			String uom = YhChannelConfig.mnemonicUoMMap.containsKey(timeStampedEntry.getKey()) ? YhChannelConfig.mnemonicUoMMap.get(timeStampedEntry.getKey()) : "UNITLESS";
			return new DataPayload(timeStampedEntry.getTimestamp(), timeStampedEntry.getKey(), String.valueOf(timeStampedEntry.getValue()), "A", uom, 100, true, false);
		}
	}
	
	/**
	 * Copies every field except log, and a null argument leaves this payload unchanged.
	 */
	public void copyFrom(DataPayload payload) {
		if (payload != null) {
			this.setTs(payload.getTs());
			this.setNm(payload.getNm());
			this.setVal(payload.getVal());
			this.setTyp(payload.getTyp());
			this.setUom(payload.getUom());
			this.setFreq(payload.getFreq());
			this.setDatapushEnable(payload.isDatapushEnable());
			this.setEvent(payload.isEvent());
		}
	}
}
