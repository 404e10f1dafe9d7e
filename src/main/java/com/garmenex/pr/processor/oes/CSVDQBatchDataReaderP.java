/*
 * Turns a comma-separated file into a timed stream of DataPayload items for a Hazelcast Jet
 * source. The outer class takes operator and data-source config maps that set the file path, date
 * pattern, rate and start time, and it holds the column-to-channel and multiplier maps. Its nested
 * FileReader opens the file and keeps the line position, and readCSV is called repeatedly with
 * that reader and a TimestampedSourceBuffer, each call emitting up to BATCH_SIZE rows. For each
 * row, findTimestamp first locates and emits the column mapped to "yhtime", then each other
 * mapped, non-empty column is emitted with that row's timestamp.
 */
package com.garmenex.pr.processor.oes;

import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class CSVDQBatchDataReaderP implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Keys are trimmed CSV header names and values are channel ids; the column whose id is
	 * "yhtime" holds the row timestamp.
	 */
	private Map<String, String> inputChannels = new HashMap<String, String>();
	/**
	 * Per-header multipliers applied to numeric values before emission; headers absent from it
	 * pass through unchanged.
	 */
	private Map<String, Double> channelValMulFactorMap = null;
	private boolean useActualTime = true;
	private boolean isSleepUse = true;
	/**
	 * Rows per second; it sets pollInterval and the FileReader timestamp step, and it is copied
	 * into each payload.
	 */
	private double freq = 1.0d;
	private String filePath = "";
	private int SOURCE_FREQUENCY_HZ = 300;
	private int BATCH_SIZE = 1024;
	private long pollInterval = 1;
	private long speedUpFactor = 1l;
	private boolean loopingEnable = false;
	/**
	 * Milliseconds since the epoch, defaulting to construction time; FileReader uses it as the
	 * first value of nextTimestampMs.
	 */
	private long startTime = new Date().getTime();
	private String datePattern = "yyyy-MM-dd HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat yhtimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private String tsChannelName = "DateTime";
	private long rawCounter = 1;

	private JobConfiguration jobConfiguration = new JobConfiguration();
	private static final Logger _log = Logger.getLogger(CSVDataReaderP.class);

	/**
	 * Each setting is read only when its key is present, so absent keys keep the field defaults;
	 * values go through toString, so strings and numbers both work.
	 */
	public CSVDQBatchDataReaderP(Map<String, Object> operatorConfig, Map<String, Object> CSVDataSourceConfig,
			Map<String, String> inputChannels, Map<String, Double> channelValMulFactorMap,
			JobConfiguration jobConfiguration) {
		this.channelValMulFactorMap = channelValMulFactorMap;
		this.inputChannels = inputChannels;
		this.jobConfiguration = jobConfiguration;

		if (CSVDataSourceConfig.containsKey("filePath")) {
			filePath = CSVDataSourceConfig.get("filePath").toString();
		}

		if (operatorConfig.containsKey("datePattern")) {
			datePattern = operatorConfig.get("datePattern").toString();
			sdf = new SimpleDateFormat(datePattern);

			// Only this exact pattern, case ignored, is parsed as UTC; any other pattern uses the
			// JVM default zone.
			if ("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			}
		}

		if (operatorConfig.containsKey("tsChannelName")) {
			tsChannelName = operatorConfig.get("tsChannelName").toString();
		}

		if (operatorConfig.containsKey("startTime")) {
			// Parsed through Double, so a value like "1.5E12" is accepted; longValue drops any
			// fraction, as it does for speedUpFactor below.
			startTime = Double.valueOf(operatorConfig.get("startTime").toString()).longValue();
		}

		if (operatorConfig.containsKey("loopingEnable")) {
			loopingEnable = Boolean.valueOf(operatorConfig.get("loopingEnable").toString());
		}

		if (operatorConfig.containsKey("freq")) {
			freq = Double.valueOf(operatorConfig.get("freq").toString());
		}

		if (operatorConfig.containsKey("useActualTime")) {
			useActualTime = Boolean.valueOf(operatorConfig.get("useActualTime").toString());
		}

		if (operatorConfig.containsKey("isSleepUse")) {
			isSleepUse = Boolean.valueOf(operatorConfig.get("isSleepUse").toString());
		}

		if (operatorConfig.containsKey("speedUpFactor")) {
			speedUpFactor = Double.valueOf(operatorConfig.get("speedUpFactor").toString()).longValue();
		}

		// Milliseconds between rows: freq 1.0 gives 1000, and freq 300 gives 3.33, truncated to 3.
		pollInterval = (long) ((1 / freq) * 1000);
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * A failure in one field is logged and loses only that field; the rest of the row and the
	 * batch carry on.
	 */
	public void readCSV(FileReader reader, SourceBuilder.TimestampedSourceBuffer<DataPayload> buffer) throws InterruptedException {
		int remainingBatchSize = BATCH_SIZE;
		List<String> channels = reader.getFileHeaders();
		while (reader.hasNext()) {
			String line = reader.nextLine();
			// Limit -1 keeps trailing empty fields, so "1,,3," yields four values whose indexes
			// match header positions; the empty ones are skipped below.
			String[] values = line.split(",", -1);
			// Taken once per row; findTimestamp returns this fallback when no time column parses.
			Date date = new Date();
			long ts = 0l;
			for (int i = 0; i < values.length; i++) {
				try {
					String val = values[i].trim();
					// A row with more fields than headers throws here; the catch below logs it and
					// moves on to the next field.
					String nm = channels.get(i).trim();
					if (!val.isEmpty()) {
						String channelid = inputChannels.get(nm);
						// The timestamp is looked up once per row, at its first non-empty value.
						// If no column maps to "yhtime" or it does not parse, the row gets the
						// current time.
						if (ts == 0l) {
							ts = findTimestamp(channels, values, date, buffer);
						}
						// Unmapped columns are dropped, and the time column is skipped because
						// findTimestamp has already emitted it.
						if (inputChannels.containsKey(nm) && !"yhtime".equalsIgnoreCase(channelid)) {

							if (channelValMulFactorMap.containsKey(nm)) {
								String newVal = val;
								try {
									double mulFactor = channelValMulFactorMap.get(nm);
									double retDouble = Double.valueOf(val) * mulFactor;
									// Rounds to seven significant digits: "4.5" with factor 2
									// gives 9.0 and the string "9". For a non-numeric value the
									// catch leaves newVal as the raw text.
									newVal = new BigDecimal(retDouble).round(MathContext.DECIMAL32).toPlainString();
								} catch (Exception e) {
									// With debug enabled the stack trace is logged as well;
									// otherwise only the message is.
									if (_log.isDebugEnabled()) {
										_log.error(
												"CSVBatchDataReaderP -Message: Unable to convert value based on uom factor. -JobName: "
														+ jobConfiguration.getJobInfo().getJobName() + " -ERROR:"
														+ e.getMessage(),
												e);
									} else {
										_log.error(
												"CSVBatchDataReaderP -Message: Unable to convert value based on uom factor.-JobName: "
														+ jobConfiguration.getJobInfo().getJobName() + " -ERROR:"
														+ e.getMessage());
									}
								}
								DataPayload payload = new DataPayload(ts, channelid, newVal, "A", "UNITLESS",
										freq, true, false);
								buffer.add(payload, ts);
							} else {
								DataPayload payload = new DataPayload(ts, channelid, val, "A", "UNITLESS",
										freq, true, false);
								buffer.add(payload, ts);
							}

						}

					}

				} catch (Exception e) {
					if (_log.isDebugEnabled()) {
						_log.error("CSVBatchDataReaderP -readCSV() -JobName: "
								+ jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read data from CSV file. -Error: " + e.getMessage(), e);
					} else {
						_log.error("CSVBatchDataReaderP -readCSV() -JobName: "
								+ jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read data from CSV file. -Error: " + e.getMessage());
					}
				}
			}

			// Pre-decrement, so with BATCH_SIZE 1024 a call returns after the 1024th line; the
			// reader keeps its position and the next call resumes there.
			if (--remainingBatchSize == 0) {
				return;
			}
		}

		// Reached once the reader is exhausted; later calls find hasNext false at once and log
		// this line again.
		_log.info("---------- we have reached the end of the file --------------");

	}

	/**
	 * Scans the whole row, not only from the current column, and returns at the first column that
	 * maps to "yhtime" and parses.
	 */
	private long findTimestamp(List<String> channels, String[] values, Date date,
			SourceBuilder.TimestampedSourceBuffer<DataPayload> buffer) {
		long ts = 0l;
		for (int i = 0; i < values.length; i++) {
			try {
				String val = values[i].trim();
				String nm = channels.get(i).trim();

				if (!val.isEmpty() && !nm.isEmpty()) {
					String channelid = inputChannels.get(nm);

					if ("yhtime".equalsIgnoreCase(channelid)) {
						// Parse errors are caught below and the scan moves on to later columns, so
						// a bad timestamp leaves the row with the current time.
						if ("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
							// keep only three fractional digits (milliseconds), padding fewer with zeros
							String datetime = (val + "000").substring(0, val.indexOf(".") + 4);
							date = sdf.parse(datetime);
						} else {
							date = sdf.parse(val);
						}
						ts = date.getTime();
						// The time column is emitted with its raw text as the value, not the
						// parsed number.
						DataPayload payload = new DataPayload(ts, channelid, val, "A", "UNITLESS", freq, true, false);
						// Like the channel payloads, this add carries the parsed time as its event
						// timestamp.
						buffer.add(payload, ts);

						return ts;
					}

				}

			} catch (Exception e) {
				if (_log.isDebugEnabled()) {
					_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage(), e);
				} else {
					_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage());
				}
			}
		}

		// date still holds the row's fallback value here, because a failed parse throws before
		// date is reassigned.
		return date.getTime();
	}

	/**
	 * Holds an open line stream over the file and the position within it across readCSV calls; the
	 * headers are read once, on construction.
	 */
	public static class FileReader implements Serializable {

		private static final long serialVersionUID = 1L;
		private final Iterator<String> lineIterator;
		private transient Stream<String> lines;
		private final long intervalNanos;
		private List<String> headers;
		private long nextTimestampNanos;

		public FileReader(CSVDQBatchDataReaderP csvDataReader) {
			try {
				// The header is the first line of the stream, so data reading starts after it. An
				// empty file throws NoSuchElementException here, which this catch does not wrap.
				lines = Files.lines(Paths.get(csvDataReader.filePath));
				lineIterator = lines.iterator();
				headers = Arrays.asList(lineIterator.next().split(",", -1));
				// Nanoseconds between rows: freq 300 gives 3,333,333.
				intervalNanos = (long) (TimeUnit.SECONDS.toNanos(1) / csvDataReader.freq);
				nextTimestampNanos = TimeUnit.MILLISECONDS.toNanos(csvDataReader.startTime);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Has the shape of a Jet create function taking a Processor.Context and returns this same,
		 * already opened reader.
		 */
		public FileReader fileReader(Processor.Context context) {
			return this;
		}

		public List<String> getFileHeaders() {
			return headers;
		}

		public String nextLine() {
			return lineIterator.next();
		}

		/**
		 * Closes the stream the first time the iterator runs dry; lines then stays null, so every
		 * later call returns false without touching the closed stream.
		 */
		public boolean hasNext() {
			if (lines == null) {
				return false;
			}
			if (lineIterator.hasNext()) {
				return true;
			}
			lines.close();
			lines = null;
			return false;
		}

		/**
		 * Returns the current value and then advances it: startTime 1000 ms with freq 300 yields
		 * 1000, 1003, 1006, since each step adds 3,333,333 ns and conversion to milliseconds
		 * truncates.
		 */
		public long nextTimestampMs() {
			long timestamp = nextTimestampNanos;
			nextTimestampNanos += intervalNanos;
			return TimeUnit.NANOSECONDS.toMillis(timestamp);
		}
	}

	/**
	 * Post-increment, so the first call returns 1 and the next returns 2.
	 */
	private long getRawSequenceId() {
		return rawCounter++;
	}

}
