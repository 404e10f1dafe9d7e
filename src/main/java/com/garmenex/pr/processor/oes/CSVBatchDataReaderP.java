/*
 * Reads a CSV file line by line into timestamped Payload records for a Jet source buffer and, when
 * Cassandra is enabled, also writes each row to the raw_data table. The constructor takes its
 * settings from the operator and data-source config maps. FileReader opens the file and holds the
 * header row and a line iterator. Each readCSV call pulls up to BATCH_SIZE lines through
 * readDataFromLine, which asks findTimestamp for the row time and then builds one Payload per
 * mapped numeric column. The found time column index is kept across rows, and the Cassandra
 * session and channel list are static, so every instance shares them.
 */
package com.garmenex.pr.processor.oes;

import com.datastax.driver.core.Session;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.garmenex.DBManager.CassandraDBManager;
import com.garmenex.DBManager.CsDataCleanUpCaseWise;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.operator.BatchSimulation;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class CSVBatchDataReaderP implements Serializable, Closeable {
	private static final long serialVersionUID = 1L;

	private Map<String, String> inputChannels = new HashMap<String, String>(); // user operator inputs list
	private Map<String, Double> channelValMulFactorMap = null; // contains input channels to multiplier factor value
	private boolean useActualTime = true;
	private boolean enableCSVSourceDebug = false; // print the csv debug messages

	private double freq = 1.0; // freq/sec , 1/1 = 1 sec
	private String filePath = "";
	/**
	 * Only used to derive sleepTime, and only when csvSourceFreq is configured; with the default
	 * 300 and no such key, sleepTime stays 0 and lines are not paced.
	 */
	private int SOURCE_FREQUENCY_HZ = 300;
	private int BATCH_SIZE = 10;
	/**
	 * Milliseconds between lines within one batch, from integer division, so 300 Hz gives 3 ms and
	 * any rate above 1000 Hz gives 0, which disables the sleep.
	 */
	private long sleepTime = 0;
	private long pollInterval = 1;
	private long speedUpFactor = 1;
	private boolean loopingEnable = false;
	private long startTime = new Date().getTime(); // initial timestamp used by the file reader
	private String datePattern = "yyyy-MM-dd HH:mm:ss"; // pattern of the timestamp column in the file
	/**
	 * The default pattern keeps the JVM default zone; only a configured datePattern gets a GMT
	 * formatter.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat yhtimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private String tsChannelName = "DateTime";
	private long rawCounter = 1;

	private JobConfiguration jobConfiguration = new JobConfiguration();
	/**
	 * Column index of the time channel, found by the first row that has one and reused for later
	 * rows.
	 */
	private int timeIndex = -1;

	/**
	 * Static, so the session set by the latest constructor is used by every instance.
	 */
	static Session con = null;
	private static final Logger _log = Logger.getLogger(CSVBatchDataReaderP.class);

	private String rigID = null;
	
	/**
	 * Set on the first insert so the clean-up check runs once per instance.
	 */
	private boolean isDataVerified = false;
	/**
	 * Static column list for the insert statement, replaced by each constructor.
	 */
	static HashMap<String, String> bc_Channels = new HashMap<String, String>();

	private String operatorName = null;
	/**
	 * Read once per instance at construction time; when false, no session is fetched and
	 * readDataFromLine never inserts.
	 */
	private boolean useCassandra = Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty(
			"iot.application.bluecardinal.cassandra.start", "true"));

	public CSVBatchDataReaderP(final Map<String, Object> operatorConfig, final Map<String, Object> csvDataSourceConfig,
			final Map<String, String> inputChannels, Map<String, Double> channelValMulFactorMap,
			JobConfiguration jobConfiguration) {
		this.channelValMulFactorMap = channelValMulFactorMap;
		this.inputChannels = inputChannels;
		this.jobConfiguration = jobConfiguration;
		if (csvDataSourceConfig.containsKey("filePath")) {
			this.filePath = csvDataSourceConfig.get("filePath").toString();
		}

		if (operatorConfig.containsKey("datePattern")) {
			this.datePattern = operatorConfig.get("datePattern").toString();
			this.sdf = new SimpleDateFormat(datePattern);
			this.sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		}

		if (operatorConfig.containsKey("tsChannelName")) {
			this.tsChannelName = operatorConfig.get("tsChannelName").toString();
		}

		if (operatorConfig.containsKey("startTime")) {
			// Parsed as a double and truncated, so "1500.9" becomes 1500 ms.
			this.startTime = Double.valueOf(operatorConfig.get("startTime").toString()).longValue();
		}

		if (operatorConfig.containsKey("loopingEnable")) {
			this.loopingEnable = Boolean.valueOf(operatorConfig.get("loopingEnable").toString());
		}

		if (operatorConfig.containsKey("freq")) {
			this.freq = Double.valueOf(operatorConfig.get("freq").toString());
		}

		if (operatorConfig.containsKey("useActualTime")) {
			this.useActualTime = Boolean.valueOf(operatorConfig.get("useActualTime").toString());
		}

		if (csvDataSourceConfig.containsKey("csvSourceFreq")) {
			SOURCE_FREQUENCY_HZ = Integer.parseInt(csvDataSourceConfig.get("csvSourceFreq").toString());
			sleepTime = 1000 / SOURCE_FREQUENCY_HZ;
		}

		if (operatorConfig.containsKey("csvSourceBatch")) {
			BATCH_SIZE = Integer.parseInt(operatorConfig.get("csvSourceBatch").toString());
			// A zero or negative batch falls back to 10; without this readCSV's countdown would
			// never reach zero and the call would run to end of file.
			if (BATCH_SIZE <= 0)
				BATCH_SIZE = 10;
		}

		if (operatorConfig.containsKey("enableCSVSourceDebug")) {
			enableCSVSourceDebug = Boolean.valueOf(operatorConfig.get("enableCSVSourceDebug").toString());
		}

		if (operatorConfig.containsKey("speedUpFactor")) {
			// Truncated like startTime, so 2.5 becomes 2.
			speedUpFactor = Double.valueOf(operatorConfig.get("speedUpFactor").toString()).longValue();
		}

		rigID = jobConfiguration.getJobInfo().getRigId();
		// Operators that set no rig for CSV input get the one WellOperational, DataAnalyser and
		// PyBridge set: csv_<CSVDataSourceConfig.rigId>.
		if (rigID.isEmpty() && csvDataSourceConfig.containsKey("rigId"))
			rigID = "csv_" + csvDataSourceConfig.get("rigId");
		// Period in milliseconds for the configured rate, e.g. freq 2.0 gives 500 and the default
		// 1.0 gives 1000.
		pollInterval = (long) ((1.0 / this.freq) * 1000);
		
		if(useCassandra)
			con=CassandraDBManager.getConnection();
		bc_Channels = BatchSimulation.getBCHeaders();
		operatorName = (String) jobConfiguration.getJobInfo().getOperatorConfig().get("operatorNameGlobal");
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * Emits at most BATCH_SIZE lines per call, then returns so the caller can call again. The
	 * counter is local and restarts at BATCH_SIZE each call. Once the reader is exhausted, every
	 * later call skips the loop, logs end of file and sleeps three seconds.
	 */
	public void readCSV(FileReader reader, SourceBuilder.TimestampedSourceBuffer<Payload> buffer) throws InterruptedException {
		int remainingBatchSize = BATCH_SIZE;

		List<String> channels = reader.getFileHeaders();

		while (reader.hasNext()) {
		String line = reader.nextLine();
		// The limit -1 keeps trailing empty fields, so a row ending in commas still lines up with
		// the header columns.
		String[] values = line.split(",", -1);

		List<Payload> e = readDataFromLine(channels, values);
		e.forEach(buffer::add);
		// The counter is decremented before it is tested, so one call emits BATCH_SIZE lines
		// before returning; with the default 10, that is ten lines.
		if (--remainingBatchSize == 0) {
	            return;
	        }
		// Sleep comes after the batch check, so there is no pause after the last line of a batch.
		if (sleepTime > 0) {
            Thread.sleep(sleepTime);
        }
	}
	
	_log.info("RigId : " +rigID+" -Message : ---------- we have reached the end of the file --------------");
    Thread.sleep(3000);
	}

	/**
	 * Returns the row's yhtime Payload first, then one Payload per column whose header maps to a
	 * channel other than yhtime. Each of these carries the row timestamp. The loop starts at index
	 * 0, and split always yields at least one field, so the time lookup always runs. A failing
	 * column, such as a non-numeric value or a row longer than the header, is logged and skipped
	 * without dropping the rest of the row.
	 */
	private List<Payload> readDataFromLine(List<String> channels, final String[] values) {
		List<Payload> listPayLoad = new LinkedList<Payload>();
		Payload timePayload = null;
		HashMap<String,Object> cassandraPayload = new HashMap<String,Object>();
		for (int i = 0; i < values.length; i++) {
			try {

				String val = values[i].trim();
				String nm = channels.get(i).trim();
				if (timePayload == null) {
					// findTimestamp scans the whole row, so this runs once per row, not once per
					// column.
					timePayload = findTimestamp(channels, values); // by this value i will get timestamp
					listPayLoad.add(timePayload);
					cassandraPayload.put("timestamp", timePayload.getTimestamp());
				}
				String channelid = inputChannels.get(nm);
				// Here the yhtime test is case-sensitive, unlike the case-insensitive test in
				// findTimestamp.
				if ((timePayload != null) && inputChannels.containsKey(nm) && (channelid.equals("yhtime") == false)) {
					// check for all required channels except yhtime
					
					// convert the value by using uom factor
					if (!val.isEmpty()) {

						if (channelValMulFactorMap.containsKey(nm)) {
							String newVal = val;
							try {
								double mulFactor = channelValMulFactorMap.get(nm);
								double retDouble = Double.valueOf(val) * mulFactor;
								// Rounds to 7 significant digits, e.g. "12.3456789" with factor
								// 2.0 gives 24.6913578, which becomes "24.69136".
								newVal = BigDecimal.valueOf(retDouble).round(MathContext.DECIMAL32).toPlainString();
							} catch (Exception e) {
								if (_log.isDebugEnabled()) {
									_log.error("CSVBatchDataReaderP -Message: Unable to convert value based on uom factor. "
											+ "-JobName: "+jobConfiguration.getJobInfo().getJobName()+" -ERROR:" + e.getMessage(), e);
								} else {
									_log.error("CSVBatchDataReaderP -Message: Unable to convert value based on uom factor."
											+"-JobName: "+jobConfiguration.getJobInfo().getJobName()+" -ERROR:" + e.getMessage());
								}
							}
							// If conversion failed, newVal is still the raw text, and parsing it
							// here throws again into the outer catch, so the column is skipped.
							double value = Double.parseDouble(newVal);
							Payload payload = new Payload(timePayload.getTimestamp(), channelid, value);
							cassandraPayload.put(channelid, value);
							listPayLoad.add(payload);
						} else {
							double value = Double.parseDouble(val);
							Payload payload = new Payload(timePayload.getTimestamp(), channelid, value);
							cassandraPayload.put(channelid, value);
							listPayLoad.add(payload);
						}
					} else {
						if (enableCSVSourceDebug) {
							_log.warn("CSVBatchDataReaderP -Message: Value is empty for nm " + nm + ". Timestamp "
									+ timePayload.getTimestamp()+". -JobName: "+jobConfiguration.getJobInfo().getJobName());
						}
					}

				}
			} catch (Exception e) {
				if (_log.isDebugEnabled()) {
					_log.error("CSVBatchDataReaderP -readCSV() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+ "-Message: Failed to read data from CSV file. -Error: " + e.getMessage(), e);
				} else {
					_log.error("CSVBatchDataReaderP -readCSV() -JobName: "+jobConfiguration.getJobInfo().getJobName()
							+ "-Message: Failed to read data from CSV file. -Error: " + e.getMessage());
				}
			}
		}
		
		if (useCassandra) {
			// For the well operational operator, a row lacking holeDepth or bitDepth is neither
			// stored nor emitted: the list, including its yhtime Payload, is cleared.
			if(operatorName!=null && operatorName.equalsIgnoreCase("WellOperationalOperator") ) {
				if((cassandraPayload.containsKey("timestamp") && cassandraPayload.containsKey("holeDepth") && cassandraPayload.containsKey("bitDepth"))) {
					insertDataInCassandra(cassandraPayload);
				}else {
					if (listPayLoad != null && !listPayLoad.isEmpty()) {
						listPayLoad.clear();
					}	
				}
			}else {
				insertDataInCassandra(cassandraPayload);
			}
		}
		return listPayLoad;
	}
	
	/**
	 * Builds one INSERT with rig_name bound as a parameter, yhtime from the row timestamp, and one
	 * column per bc_Channels value. Channels absent from the row are written as 0. For example,
	 * channels yhtime, holeDepth and bitDepth, with only holeDepth 5.0 at timestamp 1000, give
	 * "INSERT INTO raw_data (rig_name, yhtime, holeDepth, bitDepth) VALUES (?, 1000, 5.0, 0)". Any
	 * failure is logged by message only.
	 */
	private void insertDataInCassandra(final HashMap<String,Object> dataPayload) {
		if (dataPayload!=null) {
			try {
    		StringBuffer INSERT_SQL = new StringBuffer("INSERT INTO raw_data (rig_name, yhtime");
			StringBuffer secQuery = new StringBuffer();
			if(!isDataVerified) {
				// The flag is set before the clean-up call, so a failing clean-up is not retried
				// on later rows.
				isDataVerified = true;
				CsDataCleanUpCaseWise cleanUp = new CsDataCleanUpCaseWise(rigID);
				cleanUp.verifyDataBaseOnFP(Long.parseLong(dataPayload.get("timestamp").toString()));
			}
					for (String mnemonicName : bc_Channels.values()) {
						if(mnemonicName.equalsIgnoreCase("yhtime")) {
							continue;
						}
						INSERT_SQL.append(", ").append(mnemonicName);
						// Column names and values are appended in the same pass over the map, so
						// they stay aligned whatever order the map iterates in.
						secQuery.append(", ").append(String.valueOf(dataPayload.getOrDefault(mnemonicName, "0")));
						}
			
					// rig name is bound as a parameter rather than concatenated into the query
					INSERT_SQL.append(") VALUES (?, "+dataPayload.get("timestamp")).append(secQuery).append(")");
					con.execute(INSERT_SQL.toString(), String.valueOf(rigID));
			}catch (Exception e) {
				_log.error("CSVBatchDataReaderP -insertPayload() -Message:" + e.getMessage());
			}
			}
	}
	
	/**
	 * Returns a Payload whose timestamp and value are both the row time in epoch milliseconds
	 * under the channel yhtime.
	 */
	private Payload findTimestamp(List<String> channels, String[] values) {
		long ts = 0;
		// Once a row has located the yhtime column, later rows read only that index. An empty cell
		// there, or a parse failure, falls through to the current time.
		if (timeIndex != -1 && values.length > timeIndex) {
			String val = values[timeIndex].trim(); // by this value i will get timestamp
			if (!val.isEmpty()) {
				try {
					if ("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
						// Keeps the text up to the dot plus three digits, so any further fraction
						// digits or a trailing zone letter are dropped before parsing; fewer digits are
						// padded with zeros.
						String datetime = (val + "000").substring(0, val.indexOf(".") + 4);
						ts = sdf.parse(datetime).getTime();
					} else {
						ts = sdf.parse(val).getTime();
					}
					return new Payload(ts, "yhtime", ts);
				} catch (ParseException e) {
					if (_log.isDebugEnabled()) {
						_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "+jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage(), e);
					} else {
						_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "+jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage());
					}
				}
			}
		} else {
			// Runs for the first rows and for any row too short to reach the stored index. Only
			// columns whose header maps to yhtime, ignoring case, are tried.
			for (int i = 0; i < values.length; i++) {
				try {
					String val = values[i].trim(); // by this value i will get timestamp
					String nm = channels.get(i).trim();// by this value i will get mnemonic
					// skip empty values or headers
					if (val.isEmpty() || nm.isEmpty()) {
						continue;
					}

					String channelId = inputChannels.get(nm);
					
					if (!"yhtime".equalsIgnoreCase(channelId)) {
						continue;
					}
					// The index is stored before parsing, so a row whose time fails to parse still
					// fixes the column for later rows.
					timeIndex = i;

					if ("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
						String datetime = (val + "000").substring(0, val.indexOf(".") + 4);
						ts = sdf.parse(datetime).getTime();
					} else {
						ts = sdf.parse(val).getTime();
					}
					return new Payload(ts, "yhtime", ts);
				} catch (Exception e) {
					if (_log.isDebugEnabled()) {
						_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "+jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage(), e);
					} else {
						_log.error("CSVBatchDataReaderP -findTimestamp() -JobName: "+jobConfiguration.getJobInfo().getJobName()
								+ "-Message: Failed to read timestamp from CSV file. -Error: " + e.getMessage());
					}
				}
			}
		}

		// no timestamp found in the line, use the current time
		Date date = new Date();
		ts = date.getTime();

		return new Payload(ts, "yhtime", ts);
	}

	public static class FileReader implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * A held line iterator over the injected file.
		 */
		private final transient Iterator<String> lineIterator;
		private transient Stream<String> lines;
		private final long intervalNanos;
		private List<String> headers;

		private long nextTimestampNanos;

		/**
		 * The first stream is closed after taking the header. The second is kept open past
		 * construction and is closed by hasNext at end of file. An IOException from either open is
		 * rethrown unchecked.
		 */
		public FileReader(CSVBatchDataReaderP csvDataReader) {
			// read the header row, then open the file again skipping it
			try {
				try (Stream<String> headerLines = Files.lines(Paths.get(csvDataReader.filePath))) {
					this.headers = Arrays.asList(headerLines.iterator().next().split(",", -1));
				}
				this.lines = Files.lines(Paths.get(csvDataReader.filePath));
				this.lineIterator = this.lines.skip(1).iterator();
				// E.g. freq 2.0 gives 500,000,000 ns between timestamps.
				this.intervalNanos = (long) (TimeUnit.SECONDS.toNanos(1) / csvDataReader.freq);
				this.nextTimestampNanos = TimeUnit.MILLISECONDS.toNanos(csvDataReader.startTime);

			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Returns this reader as the context object.
		 */
		public FileReader fileReader(Processor.Context context) {
			return this;
		}

		/**
		 * Returns the column names from the header row of the file.
		 */
		public List<String> getFileHeaders() {
			return this.headers;
		}

		/**
		 * Returns the the next line from the file.
		 */
		public String nextLine() {
			return lineIterator.next();
		}

		/**
		 * Returns whether or not the file has another line.
		 */
		public boolean hasNext() {
			// The transient fields are not serialized, so a deserialized copy has null lines and
			// reports no more lines.
			if (lines == null) {
				return false;
			}
			if (lineIterator.hasNext()) {
				return true;
			}
			// Closing here and nulling lines means the stream is closed once and later calls
			// return false without touching the finished iterator.
			lines.close();
			lines = null;
			return false;
		}

		/**
		 * Return the timesstamp based on the time set by the user in the loader.
		 */
		public long nextTimestampMs() {
			long timestamp = nextTimestampNanos;
			nextTimestampNanos += intervalNanos;
			return TimeUnit.NANOSECONDS.toMillis(timestamp);
		}
	}

	/**
	 * Post-increment, so the first call returns 1, then 2, and so on.
	 */
	private long getRawSequenceId() {
		return this.rawCounter++;
	}

	/**
	 * Releases nothing here; the file stream is closed by FileReader.hasNext once the last line
	 * has been read.
	 */
	@Override
	public void close() throws IOException {

	}
}
