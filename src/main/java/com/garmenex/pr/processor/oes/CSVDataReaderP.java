/*
 * Streams rows from CSV files as timestamped batches of channel payloads into a Hazelcast Jet
 * pipeline. The constructor reads the source settings and per-channel unit factors, and init
 * starts an inner worker thread. The worker reads files row by row, builds one payload list per
 * row and adds it to a queue it shares with the processor. complete(), called repeatedly by Jet,
 * takes entries from that queue and emits them, holding back any entry the outbox refuses. The
 * worker paces output by sleeping after each row, and close() interrupts it.
 */
package com.garmenex.pr.processor.oes;

import com.aol.simple.react.async.Queue;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.utils.UOMDictionary;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class CSVDataReaderP extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;

	private Map<String, Map<String, Object>> inputChannelsConfig = null;
	private List<UnitOfMeasurement> uoms = null;
	private UOMDictionary uomDictionary = null;

	private CSVDataReaderWorker dataReaderWorker = null;
	
	private double freq = 1.0d;
	private long pollInterval = 1l;
	private long speedUpFactor = 1l;
	private boolean loopingEnable = false;
	private long startTime = (new Date()).getTime();
	private boolean useActualTime = true;
	private boolean isSleepUse = true;
	private String filePath = "";
	private String tsChannelName = "";
	private String datePattern = "yyyy-MM-d HH:mm:ss";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-d HH:mm:ss");
	/**
	 * Maps a channel name to the multiplier for its values; channels absent here pass through
	 * unchanged. The constructor writes it and the worker thread reads it.
	 */
	private Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<String, Double>();

	/**
	 * Entry taken from the queue but not yet accepted by the outbox.
	 */
	private TimestampedEntry<Long, List<DataPayload>> pendingItem = null;

	private static final Logger _log = Logger.getLogger(CSVDataReaderP.class);

	public CSVDataReaderP(Map<String, Object> contextConfig, Map<String, Map<String, Object>> inputChannelsConfig,
			List<UnitOfMeasurement> uoms) {

		this.inputChannelsConfig = inputChannelsConfig;
		this.uoms = uoms;
		this.uomDictionary = new UOMDictionary();
		this.uomDictionary.init(this.uoms);

		// Set the uom factor for the streaming data
		for (Map.Entry<String, Map<String, Object>> channelConfig : this.inputChannelsConfig.entrySet()) {
			String toUom = "UNITLESS";
			String fromUOM = "UNITLESS";
			if (channelConfig.getValue().containsKey("fromUom"))
				fromUOM = channelConfig.getValue().get("fromUom").toString();
			if (channelConfig.getValue().containsKey("uom"))
				toUom = channelConfig.getValue().get("uom").toString();
			// A factor is stored only when both units are named and neither is UNITLESS in any
			// case, and only when both dictionary values are non-zero. Example: values 2.0 and 0.5
			// give a factor of 4.0, so a reading of 12.5 is emitted as 50.
			if (!"UNITLESS".equalsIgnoreCase(fromUOM) && !"UNITLESS".equalsIgnoreCase(toUom)) {
				double fromFarcor = this.uomDictionary.getBoverC(fromUOM);
				double toFarcor = this.uomDictionary.getBoverC(toUom);
				if (fromFarcor != 0.0d && toFarcor != 0.0d)
					channelValMulFactorMap.put(channelConfig.getKey(), (fromFarcor / toFarcor));
			}
		}

		// Every source setting comes from the nested "yhconfig" map; absent keys keep the field
		// defaults above.
		Map<String, Object> sourceConfig = (Map<String, Object>) contextConfig.get("yhconfig");
		
		if (sourceConfig.containsKey("freq"))
			this.freq = Double.valueOf(sourceConfig.get("freq").toString());
		
		if (sourceConfig.containsKey("filePath"))
			this.filePath = sourceConfig.get("filePath").toString();
		
		if (sourceConfig.containsKey("datePattern")) {
			this.datePattern = sourceConfig.get("datePattern").toString();
			this.sdf = new SimpleDateFormat(this.datePattern);
			// Only this exact pattern, compared ignoring case, gets a UTC zone; every other
			// pattern parses in the JVM default zone.
			if("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(this.datePattern))
				this.sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}

		if (sourceConfig.containsKey("tsChannelName"))
			this.tsChannelName = sourceConfig.get("tsChannelName").toString();
		
		if (sourceConfig.containsKey("loopingEnable"))
			this.loopingEnable = Boolean.valueOf(sourceConfig.get("loopingEnable").toString());
		if (sourceConfig.containsKey("startTime"))
			this.startTime = Double.valueOf(sourceConfig.get("startTime").toString()).longValue();
		if (sourceConfig.containsKey("useActualTime"))
			this.useActualTime = Boolean.valueOf(sourceConfig.get("useActualTime").toString());
		if (sourceConfig.containsKey("isSleepUse"))
			this.isSleepUse = Boolean.valueOf(sourceConfig.get("isSleepUse").toString());
		if (sourceConfig.containsKey("speedUpFactor"))
			this.speedUpFactor = Double.valueOf(sourceConfig.get("speedUpFactor").toString()).longValue();
		

		// Milliseconds between rows: freq 1.0 gives 1000, freq 4 gives 250, and freq 0.3 gives
		// 3333 after truncation.
		this.pollInterval = (long) (((1.0d / this.freq) * 1000l));

	}

	@Override
	protected void init(@Nonnull Processor.Context ctx) throws Exception {
		// The worker runs on its own thread from here on; complete() depends on it existing, so
		// init must run first.
		dataReaderWorker = new CSVDataReaderWorker();
		dataReaderWorker.start();
	}

	public boolean complete() {
		try {
			boolean emited = false;
			Queue<TimestampedEntry<Long, List<DataPayload>>> messageQueueIn = dataReaderWorker.startStreming();
			// New entries are taken only when nothing is pending, so a refused entry is retried
			// before any later one and order is kept. The poll waits at most 50 ms.
			if (pendingItem == null && messageQueueIn.size() > 0)
				pendingItem = messageQueueIn.poll(50, TimeUnit.MILLISECONDS);
			
			if (pendingItem != null) {
				emited = tryEmit(pendingItem);
				// A copy of the formatter, since the worker thread parses rows with sdf.
				_log.info("CSVDataReaderP -complete() -EndTime: "
						+ ((SimpleDateFormat) sdf.clone()).format(new Date(pendingItem.getTimestamp())) + " Emit: " + emited);
			}
			// Cleared only after the outbox accepted the entry; otherwise the same entry is
			// offered again on the next call.
			if (emited)
				pendingItem = null;
		} catch (Exception exp) {
			
			// Errors are logged and swallowed, so the next call simply tries again.
			if (_log.isDebugEnabled())
				_log.error("CSVDataReaderP -complete() -Message: Unable to process message streaming. -Error: "
						+ exp.getMessage(),exp);
			else
				_log.error("CSVDataReaderP -complete() -Message: Unable to process message streaming. -Error: "
						+ exp.getMessage());
		}

		// Returning false tells Jet the processor is not done, so Jet keeps calling complete() and
		// the source never finishes on its own.
		return false;
	}

	@Override
	public boolean isCooperative() {
		// Non-cooperative because complete() can block in the timed poll; Jet then runs the
		// processor on its own thread.
		return false;
	}

	/**
	 * Reads the resolved CSV files in sorted order, one row per loop pass, and adds one entry per
	 * row to messageQueueIn, which complete() drains from the processor thread.
	 */
	class CSVDataReaderWorker extends Thread {

		/**
		 * Position in csvFilesInDirectory of the file being read.
		 */
		private int fileIndex = 0;
		private long runcount = 0l;
		private final String _CSV_EXTENSION = ".csv";
		private File[] csvFilesInDirectory = null;
		/**
		 * Header names of the current file, by column position; replaced each time a new file is
		 * opened.
		 */
		private List<String> channels = new ArrayList<>();
		private Queue<TimestampedEntry<Long, List<DataPayload>>> messageQueueIn = new Queue<>();

		@SuppressWarnings({ "resource", "static-access" })
		@Override
		public void run() {
			BufferedReader br = null;
			String line;
			try {
				File srcFile = new File(filePath);
				if (srcFile.exists()) {
					if (srcFile.isDirectory()) {
						// Directory case: all files whose names end in .csv, in any case. In the
						// single-file case below, the one-slot array keeps a null slot unless the
						// name ends in .csv.
						csvFilesInDirectory = new File(filePath).listFiles(new FilenameFilter() {
							@Override
							public boolean accept(File dir, String name) {
								return name.toLowerCase().endsWith(_CSV_EXTENSION);
							}
						});
					} else {
						csvFilesInDirectory = new File[1];
						if (srcFile.getName().toLowerCase().endsWith(_CSV_EXTENSION))
							csvFilesInDirectory[0] = srcFile;
					}
				}

				if (csvFilesInDirectory != null && csvFilesInDirectory.length > 0) {
					// Files sort by path name, so they are read in lexicographic order, e.g. a.csv
					// before b.csv.
					Arrays.sort(csvFilesInDirectory);

					File file = csvFilesInDirectory[fileIndex];
					if (file != null && file.exists()) {
						br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
						String header = br.readLine();
						channels.clear();
						// Header names are kept untrimmed here and trimmed where they are used. An
						// empty file has no header, and the reader goes on to the next file.
						if (header != null)
							channels.addAll(Arrays.asList(header.split(",")));
					}
				}
				// close() interrupts the worker: the loop ends, or a sleep throws to the catch.
				while (!isInterrupted()) {
					if (csvFilesInDirectory != null && csvFilesInDirectory.length > 0) {
						
						if (br != null) {
							if ((line = br.readLine()) != null) {
								// Limit -1 keeps trailing empty fields, so "1,2," yields three
								// values. A row with fewer values than header names throws on the
								// missing index, which is caught and logged for that column.
								String[] values = line.split(",", -1);
								Date date = new Date();
								List<DataPayload> payloads = new ArrayList<>();
								// The first pass finds the timestamp column and parses it. If none
								// is found or parsing fails, date keeps the time the row was read.
								for (int i = 0; i < channels.size(); i++) {
									try {
										String val = values[i].trim();
										String nm = channels.get(i).trim();
										
										if (!val.isEmpty() && !nm.isEmpty() && tsChannelName.equalsIgnoreCase(nm)) {
											if("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
												
												// Keeps three fraction digits: "12:00:00.1234567"
												// becomes "12:00:00.123", and "12:00:00.5" is padded
												// to "12:00:00.500". Without a dot the cut
												// yields three characters, parse throws, and the
												// date stays at now.
												String datetime = (val + "000").substring(0, val.indexOf(".")+4);
												date = sdf.parse(datetime);
											}
											else
												date = sdf.parse(val);
										}
									} catch (Exception exp) {
										
										if(_log.isDebugEnabled())
											_log.error("CSVDataReaderWorker -run() -Error: "
												+ exp.getMessage(), exp);
										else
											_log.error("CSVDataReaderWorker -run() -Error: "
													+ exp.getMessage());
									}
								}
								
								// With useActualTime the row's own time is used; otherwise each
								// row is stamped pollInterval after the previous one. Example:
								// startTime 1000 and pollInterval 250 give 1250, 1500 and 1750 for
								// successive rows, since startTime is set to ts after each queued
								// row.
								long ts = startTime;
								if (useActualTime)
									ts = date.getTime();
								else
									ts = (startTime + pollInterval);
								
								if(_log.isDebugEnabled())
									_log.debug("CSVDataReaderWorker -Message: Payload generate completed. Time:"+String.valueOf(ts));
								
								// The second pass makes one payload per non-empty, non-timestamp
								// column, all stamped with the same ts.
								for (int i = 0; i < channels.size(); i++) {
									try {
										String val = values[i].trim();
										String nm = channels.get(i).trim();
										if (!val.isEmpty() && !nm.isEmpty()) {
											if (!tsChannelName.equalsIgnoreCase(nm)) {
												if (channelValMulFactorMap.containsKey(nm)) {
													String newVal = val;
													try {
														double mulFactor = channelValMulFactorMap.get(nm);
														double retDouble = Double.valueOf(val) * mulFactor;
														// Rounded to seven significant digits: 0.1 times 3
														// is 0.30000000000000004 as a double and becomes
														// "0.3000000". If val is not a number, the original
														// text is kept.
														newVal = (new BigDecimal(retDouble))
																.round(MathContext.DECIMAL32).toPlainString();
													} catch (Exception e) {
														
														if (_log.isDebugEnabled())
															_log.error(
																	"CSVDataReaderWorker -Message: Unable to convert value based on uom factor. -ERROR:"
																			+ e.getMessage(),
																	e);
														else
															_log.error(
																	"CSVDataReaderWorker -Message: Unable to convert value based on uom factor. -ERROR:"
																			+ e.getMessage());
													}
													payloads.add(new DataPayload(ts, nm, newVal, "A", "UNITLESS", freq,
															true, false));
												} else {
													payloads.add(new DataPayload(ts, nm, val, "A", "UNITLESS", freq,
															true, false));
												}
												
											}
										}
									} catch (Exception exp) {
										
										if (_log.isDebugEnabled())
											_log.error("CSVDataReaderWorker -run() -Error: "
												+ exp.getMessage(), exp);
										else
											_log.error("CSVDataReaderWorker -run() -Error: "
													+ exp.getMessage());
									}
								}

								// A row with no usable values queues nothing. Otherwise a "yhtime"
								// payload carrying ts as text is appended.
								if (!payloads.isEmpty()) {
									payloads.add(new DataPayload(ts, "yhtime", String.valueOf(ts), "A", "UNITLESS",
											freq, true, false));
									if (messageQueueIn.isOpen()) {
										
										messageQueueIn.add(new TimestampedEntry<Long, List<DataPayload>>(ts, ts, payloads));
										
										// Pacing example: pollInterval 1000 with speedUpFactor 4
										// sleeps 250 ms per row. Factors of 0 or 1 sleep the full
										// interval, and with sleeping off a 1 ms pause remains.
										if (isSleepUse) {
											if (speedUpFactor > 1l)
												Thread.sleep(pollInterval / speedUpFactor);
											else
												Thread.sleep(pollInterval);
										}
										else
											Thread.sleep(1l);
										
										// Updated only after a row is queued, so a skipped row
										// does not advance the synthetic clock.
										startTime = ts;
									}
								}
							} else {
							
								// End of the current file: the next file is opened with its own
								// header. With looping on, the reader instead wraps to the first
								// file and counts the pass in runcount.
								_log.info("CSVDataReaderWorker -Message: CSV file read completed. File:" + csvFilesInDirectory[fileIndex].getName());
								fileIndex++;
								if (fileIndex < csvFilesInDirectory.length) {
									br.close();
									File file = csvFilesInDirectory[fileIndex];
									if (file != null && file.exists()) {
										br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
										String header = br.readLine();
										channels.clear();
										if (header != null)
											channels.addAll(Arrays.asList(header.split(",")));
									}
								} else {
									if (loopingEnable) {
										br.close();
										if (fileIndex >= csvFilesInDirectory.length) {
											fileIndex = 0;
											runcount++;
											_log.info(
													"CSVDataReaderWorker -Message: CSV files reader is finished. Start CSV reader from first file. RunCount:"
															+ runcount);
										}
										File file = csvFilesInDirectory[fileIndex];
										if (file != null && file.exists()) {
											br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
											String header = br.readLine();
											channels.clear();
											if (header != null)
												channels.addAll(Arrays.asList(header.split(",")));
										}
									} else {
										if (fileIndex >= csvFilesInDirectory.length)
											_log.info(
													"CSVDataReaderWorker -Message: CSV files reader is finished.");
									}
								}
							}
						}
					} else {
						_log.info("CSVDataReaderWorker -Message: CSV files not found.");
					}
				}
				if (br != null)
					br.close();
			} catch (Exception e) {
				
				// Any exception reaching here ends the worker; the reader is closed and the queue
				// receives no more entries.
				_log.error(
						"CSVDataReaderP.CSVDataReaderWorker -run() -Message: Unable to parse csv line. -Error: "
								+ e.getMessage());
				try {
					if (br != null)
						br.close();
				} catch (IOException e1) {
					
				}
			}
		}

		/**
		 * Returns the same queue on every call; the worker adds to it and complete() polls it.
		 */
		public Queue<TimestampedEntry<Long, List<DataPayload>>> startStreming() {
			return messageQueueIn;
		}
	}

	/**
	 * Stops the worker, which closes its reader.
	 */
	@Override
	public void close() throws IOException {
		if (dataReaderWorker != null)
			dataReaderWorker.interrupt();
	}
}
