/*
 * Holds an instant as a java.sql.Timestamp whose nanosecond field is built from the wall clock,
 * with the digits below a millisecond taken from System.nanoTime. An instance can be set from a
 * Date, an epoch long or a formatted string. It is read back as epoch nanoseconds, milliseconds,
 * or text with seven fraction digits. The sec field is kept by the constructor, setDate and the
 * nanosecond path of setTimeNano, but not by parse.
 */
package com.garmenex.pr.utils;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateFormatUtils;

public class BcTimestamp {

	protected static final long MilliMultiplier = 1000;
	protected static final long MicroMultiplier = 1000000;
	protected static final long NanoMuliplier = 1000000000;
	/**
	 * Read once at class loading; only differences from it are used.
	 */
	public static final long nano0 = System.nanoTime();
	private Timestamp rtnTs;
	private long nanoElapsed, sec;

	public void setDate(Date date) {
		long curTime = date.getTime();
		sec = curTime / 1000;
		// Nanoseconds elapsed since nano0, modulo 1,000,000, so always 0 to 999999; the
		// constructor fills the same digits the same way.
		nanoElapsed = (System.nanoTime() - nano0) % MicroMultiplier;
		long nanoSecMod = curTime % 1000;
		// For example, 250 ms past the second with nanoElapsed 123456 gives 250123456 ns. The
		// largest possible value, 999999999, is still valid for setNanos.
		long nanoSec = (nanoSecMod * MicroMultiplier) + nanoElapsed;
		rtnTs = new Timestamp(sec * 1000);
		rtnTs.setNanos((int) nanoSec);
	}

	public long getNanoElapsed() {
		return nanoElapsed;
	}

	public void setNanoElapsed(long nanoElapsed) {
		this.nanoElapsed = nanoElapsed;
	}

	public BcTimestamp() {
		long curTime = new Date().getTime();
		long curNano = System.nanoTime();
		sec = (curTime / 1000);
		nanoElapsed = (curNano - nano0) % MicroMultiplier;
		long milliSec = curTime % 1000;
		long nanoSec = (milliSec * MicroMultiplier) + nanoElapsed;
		rtnTs = new Timestamp(sec * 1000);
		int ns = (int) nanoSec;
		rtnTs.setNanos(ns);
	}

	public Long getTimeNano() {
		// getTime already includes the milliseconds held in the nanos field, so only the part
		// below a millisecond is added. For example, getTime 1000250 with nanos 250123456 gives
		// 1000250123456.
		BigInteger timeInNanos = new BigInteger(String.valueOf((rtnTs.getTime() * 1000000) + (rtnTs.getNanos() % 1000000)));
		return timeInNanos.longValue();
	}

	public void setTimeNano(long timeNano) {

		// A 19-digit value is read as epoch nanoseconds and a 13-digit one as epoch milliseconds;
		// any other length changes nothing.
		String tsString = String.valueOf(timeNano);

		// is the timestamp large?
		if (tsString.length() == 19) {
			sec = ((timeNano / 1000000) / 1000);
			rtnTs.setTime(sec * 1000);
			// setTime with whole seconds sets nanos to 0, so setNanos must follow it. A value
			// ending in 123456789 gets nanos 123456789, and nanoElapsed keeps its old value.
			rtnTs.setNanos((int) (timeNano % 1000000000));
		} else if (tsString.length() == 13) { // or it is in millis from epoch
			Date date = new Date(timeNano);
			// This path refills the digits below a millisecond from nanoTime, as the constructor
			// does.
			setDate(date);
		}

	}

	@Override
	public String toString() {
		String printedNano = String.valueOf(rtnTs.getNanos() % 1000000000);
		int length = printedNano.length();
		String padding = "";
		for (int i = length; i < 9; i++) {
			padding += "0";
		}
		// Nanos are left-padded to nine digits and cut to seven, which truncates to 100 ns: nanos
		// 5 print as 0000000 and 250123456 as 2501234.
		return DateFormatUtils.formatUTC(rtnTs.getTime(), "yyyy-MM-dd'T'HH:mm:ss") + "."
		+ (padding + printedNano).substring(0, 7) + "+00:00";
	}

	public void parse(String timestamp) {
		try {
			// The fraction runs from '.' to '+' and is read as a decimal fraction of the second, as
			// toString prints it, so ".0008267" sets 826700 ns. Any exception is swallowed. If it
			// happens after rtnTs is replaced, only whole seconds remain.
			String datetime = timestamp.substring(0, timestamp.indexOf("."));
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			Date time = formatter.parse(datetime);
			// Only rtnTs is replaced; sec and nanoElapsed keep their earlier values.
			rtnTs = new Timestamp(time.getTime());
			String nanoTime = timestamp.substring(timestamp.indexOf(".") + 1,
					timestamp.indexOf("+"));
			// A fraction longer than nine digits is cut to nine.
			rtnTs.setNanos(Integer.valueOf((nanoTime + "000000000").substring(0, 9)));
		} catch (Exception ex) {
		}
	}

	public void parse(String timestamp, String standardOffset) {
		try {
			String datetime = timestamp.substring(0, timestamp.indexOf("."));
			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss");
			// The clock fields are read in the zone given by standardOffset; an offset written in
			// the string itself is not used for that.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT" + standardOffset));
			Date time = formatter.parse(datetime);
			rtnTs = new Timestamp(time.getTime());
			// The fraction runs from '.' to the offset's sign, '+' or '-', and is read as a decimal
			// fraction of the second, so ".0008267" sets 826700 ns.
			String nanoTime = timestamp.substring(timestamp.indexOf(".") + 1).split("[+-]")[0];
			rtnTs.setNanos(Integer.valueOf((nanoTime + "000000000").substring(0, 9)));
		} catch (Exception ex) {
		}
	}

	public static void main(String[] args) {
		BcTimestamp time = new BcTimestamp();
		time.setDate(new Date());
		// Prints a fresh time and a parsed one in the -09:00 offset, then copies the parsed value
		// into another instance through getTimeNano and setTimeNano.
		System.out.println(time.toString("-09:00"));

		time.parse("2018-01-10T05:20:00.0008267-09:00", "-09:00");
		System.out.println(time.toString("-09:00"));
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		BcTimestamp timereverse = new BcTimestamp();
		timereverse.setTimeNano(time.getTimeNano());
		System.err.println("Output: " + time.toString());
		System.err.println("Output: " + time.getTimeNano());
		System.err.println("Output: " + time.getTime());

	}

	public long getSec() {
		return sec;
	}

	public void setSec(long sec) {
		this.sec = sec;
	}

	public long getTime() {
		return rtnTs.getTime();
	}

	public Date getDate() {
		return new Date(getTime());
	}

	public Map<String, String> getServerTimeZone() {
		Map<String, String> serverDetails = new HashMap<>();
		Calendar calendar = Calendar.getInstance();
		TimeZone serverTimezone = calendar.getTimeZone();
		boolean dstEnable = false;
		if (serverTimezone.useDaylightTime()) {
			// True only when the default zone observes daylight saving and the current moment
			// falls inside it.
			dstEnable = serverTimezone.inDaylightTime(new Date());
		}
		serverDetails.put("timezone", serverTimezone.getID());
		serverDetails.put("dstEnable", String.valueOf(dstEnable));
		return serverDetails;
	}

	/**
	 * An unrecognized offset makes TimeZone.getTimeZone fall back to GMT, while the offset text is
	 * still appended as given.
	 */
	public String toString(String standardOffset) {
		String printedNano = String.valueOf( (rtnTs.getNanos() % 1000000000) );
		int length = printedNano.length();
		String padding = "";
		for (int i = length; i < 9; i++) {
			padding += "0";
		}
		// The date and time fields are given in the zone of the appended offset.
		return DateFormatUtils.format(rtnTs.getTime(), "yyyy-MM-dd'T'HH:mm:ss", TimeZone.getTimeZone("GMT" + standardOffset)) + "."
		+ (padding + printedNano).substring(0, 7)
		+ standardOffset;
	}
}
