/*
 * Runs a local Jet job that replays a CSV export of well channels as a timestamped stream and logs
 * each value. main builds the pipeline around the source from readCsv, where each processor opens
 * its own FileReader holding the header row and a lazy iterator over the data rows. fillBufferFn
 * turns each non-empty cell whose header appears in getBCHeaders into a Payload under the mapped
 * channel id, stamped with the row's DateTime value, and destroyFn closes the file. parseConfig
 * separately loads nested operator settings into instance maps and the static inputChannelsConfig,
 * throwing when a required section is absent.
 */
package com.garmenex.bc.operator;

import com.hazelcast.function.BiConsumerEx;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.SourceBuilder;
import com.hazelcast.jet.pipeline.StreamSource;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCComplexEventStateVariables;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.utils.UOMDictionary;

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

public class BatchSimulation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row rate handed to FileReader to space its generated timestamps; at 300 Hz the step is
	 * 1,000,000,000 / 300 = 3,333,333 ns.
	 */
	public static final int SOURCE_FREQUENCY_HZ = 300;


	/**
	 * Row budget per fillBufferFn call; because the counter is post-decremented before the test,
	 * one call consumes up to 1025 rows.
	 */
	public static final int BATCH_SIZE = 1024;

	/**
	 * Pattern for the DateTime column; when parsing, the single 'd' also accepts two-digit days,
	 * and since it differs from the fractional-second pattern tested in fillBufferFn, DateTime
	 * values are parsed as they are.
	 */
	private static String datePattern = "yyyy-MM-d HH:mm:ss";
	/**
	 * Built once from datePattern at class initialisation, so reassigning datePattern later does
	 * not change this formatter.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(datePattern);

	/**
	 * The quoted 'Z' is matched as a literal character, so the time zone is set to UTC below.
	 */
	static SimpleDateFormat yhtimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	static {
		yhtimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Header matched case-insensitively; its cell sets the timestamp used for payloads from the
	 * columns after it in the same row.
	 */
	private static String tsChannelName = "DateTime";

	public static final String AGGREGATED_DATA_MAP = "aggregated-data";

	/**
	 * CSV header to channel id, filled lazily by getBCHeaders; fillBufferFn reads it directly only
	 * after getBCHeaders has matched the header in the same condition.
	 */
	static HashMap<String, String> bc_Channels = new HashMap<String, String>();

	/**
	 * Filled lazily by getChannelsStateMap with state keys mapped to state variable names.
	 */
	static HashMap<String, String> bc_ChannelsWithState = new HashMap<String, String>();

	/** The config context. */
	private static Map<String, Object> configContext = new HashMap<>();


	/** The input channels. */
	private Map<String, String> inputChannels = new HashMap<>();

	/** The channel Config details. */
	private static Map<String, Map<String, Object>> inputChannelsConfig = new HashMap<>();

	/** The output channels. */
	private Map<String, Map<String, Object>> outputChannelsConfig = new HashMap<>();

	/** The input error values. */
	private Map<String, Double> inputErrorValues = new HashMap<>();

	/**
	 * Friction test section name to its settings, kept only for the fourteen accepted section
	 * names whose settings carry backupWindowTime or typeOfAggregation.
	 */
	private Map<String, Map<String, Object>> frictionTestConfig = new HashMap<>();

	/**
	 * Velocity entry name to its settings, for entries whose status is enable.
	 */
	private Map<String, Map<String, Object>> velocityConfig = new HashMap<>();

	/**
	 * Per-header multiplier consulted in fillBufferFn; values under a header found here are scaled
	 * and rounded to seven significant digits.
	 */
	private static Map<String, Double> channelValMulFactorMap = new HashMap<String, Double>();

	/** List of Predefined uoms. */
	private List<UnitOfMeasurement> uoms = null;

	/** The uom dictionary. */
	private UOMDictionary uomDictionary = null;

	private static final Logger _log = Logger.getLogger(BatchSimulation.class);


	/**
	 * Starts an embedded Jet member, runs the CSV replay job until it ends and shuts the member
	 * down in every case, printing a job failure instead of rethrowing it.
	 */
	public static void main(String[] args) throws IOException {

		JetConfig config = new JetConfig();
        JetInstance jet = Jet.newJetInstance(config);
        
        // Epoch milliseconds given to FileReader as the origin of its generated timestamps.
        long initalTime = 1545925475000L;

		String path = "D:\\data\\welldata\\sample_well_exported.csv";

		try{
			Pipeline px=Pipeline.create();
			// withNativeTimestamps(0) takes the timestamps passed to buffer.add as event times
			// with no allowed lag, so the watermark follows the largest timestamp seen.
			px.readFrom(readCsv(path, initalTime, SOURCE_FREQUENCY_HZ, BATCH_SIZE)).withNativeTimestamps(0)
					.writeTo(Sinks.logger());

			Job job = jet.newJob(px);
			// Blocks until the job ends. The member is shut down however join returns.
			job.join();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			jet.shutdown();
		}

	}

	/**
	 * Each processor creates its own FileReader over the same path; initialTimestamp and
	 * frequencyHz only configure that reader, while payloads take their timestamps from parsed
	 * cells.
	 */
	private static StreamSource<Payload> readCsv(String path, long initialTimestamp, int frequencyHz, int batchSize) {
		return SourceBuilder
				.timestampedStream("csv", (FunctionEx<Processor.Context, FileReader> & Serializable) ctx ->
						new FileReader(path, initialTimestamp, frequencyHz))
				.fillBufferFn((BiConsumerEx<FileReader, SourceBuilder.TimestampedSourceBuffer<Payload>> & Serializable)
						(reader, buffer) -> {
							// Reset on every call, so each call reads a fresh budget of rows and
							// resumes the iterator where the previous call stopped.
							int remainingBatchSize = batchSize;
							List<String> channels = reader.getFileHeaders();
							while (reader.hasNext()) {
								String line = reader.nextLine();
								// Limit -1 keeps trailing empty fields so positions stay aligned
								// with the header list; e.g. "a,b," gives three values, the last
								// empty and skipped below.
								String values[] = line.split(",", -1);

								if (validateLine(values)) {

									// ts starts at 0 for each row, so cells left of the DateTime
									// column, or all cells of a row with an empty DateTime cell,
									// are emitted with timestamp 0.
									Date date = new Date();
									long ts = 0;

									// Each cell is paired with the header at the same index; a
									// failure in one cell, including a row longer than the header,
									// is printed and the loop goes on to the next cell.
									for (int i = 0; i < values.length; i++) {
										try{
											String val = values[i].trim();
											String nm = channels.get(i).trim();

											if (!val.isEmpty()) {

												if (tsChannelName.equalsIgnoreCase(nm)) {
													if (tsChannelName.equalsIgnoreCase(nm)) {

														// With the current datePattern this test is false,
														// so the else branch parses the cell directly.
														if ("yyyy-MM-dd'T'HH:mm:ss.SSS".equalsIgnoreCase(datePattern)) {
															// Keeps three digits after the first '.', e.g.
															// "…35.123456" becomes "…35.123", and "…35.5" is
															// padded to "…35.500". With no '.',
															// indexOf is -1, so only the first 3 characters
															// remain.
															String datetime = (val + "000").substring(0, val.indexOf(".") + 4);
															date = sdf.parse(datetime);
														} else {
															date = sdf.parse(val);
														}

														// Epoch milliseconds read in the JVM default time
														// zone, since sdf has no zone set.
														ts = date.getTime();
													}
												}
												else if(getBCHeaders().containsKey(nm)){
													// The yhtimestamp cell is emitted on its own, with
													// both event time and value equal to the parsed
													// epoch milliseconds in UTC.
													if("yhtimestamp".equalsIgnoreCase(nm)){

														date = yhtimeFormat.parse(val);

														Payload payload = new Payload(date.getTime(), bc_Channels.get(nm), (double) date.getTime());
														buffer.add(payload, date.getTime());

													}else if(channelValMulFactorMap.containsKey(nm)){
														// Falls back to the raw text when scaling fails, so
														// the cell is still parsed below.
														String newVal = val;
														try {
															double mulFactor = channelValMulFactorMap.get(nm).doubleValue();
															double retDouble = Double.valueOf(val) * mulFactor;
															BigDecimal b = new BigDecimal(retDouble);
															// DECIMAL32 keeps seven significant digits; e.g.
															// 12.3456789 with factor 1.0 becomes "12.34568".
															newVal =b.round(MathContext.DECIMAL32).toPlainString();
														} catch (Exception e) {
															_log.error("CSVDataReaderWorker -Message: Unable to convert value based on uom factor. -ERROR:" + e.getMessage(), e);
														}

														// Non-numeric text throws here and is reported by
														// the enclosing catch, so no payload is added for
														// the cell.
														double value = Double.parseDouble(newVal);

														Payload payload = new Payload(ts, bc_Channels.get(nm), value);
														buffer.add(payload, ts);
													}else{

														// Uses the untrimmed cell, which works because
														// Double.parseDouble ignores leading and trailing
														// whitespace.
														double value = Double.parseDouble(values[i]);

														Payload payload = new Payload(ts, bc_Channels.get(nm), value);
														buffer.add(payload, ts);
													}



										}
											
											
											}
										}catch(Exception e){
											e.printStackTrace();
										}
									}

									// Post-decrement: starting at 1024 the test first holds after
									// the 1025th row, returning so Jet can drain the buffer before
									// calling again.
									if (remainingBatchSize-- == 0) {
										return;
									}
								}
							}
							// we've reached the end of the file
							System.out.println("---------- we have reached the end of the file --------------");
							// Closing the buffer ends the stream, so the job can complete after
							// the last row.
							buffer.close();
						})
				.destroyFn(FileReader::close)
				.build();
	}

	/**
	 * Accepts every row.
	 */
	private static boolean validateLine(String[] values) {
		return true;
	}

	/**
	 * One processor's position in the CSV: the header row plus an open line iterator kept across
	 * fillBufferFn calls until destroyFn closes it.
	 */
	private static class FileReader implements Serializable {

		private static final long serialVersionUID = 1L;
		private final Stream<String> lines;
		private final Iterator<String> lineIterator;
		private final long intervalNanos;
		private List<String> headers;
		private long nextTimestampNanos;

		public FileReader(String path, long initialTimestampMs, int frequencyHz) {

			try {

				// Opens the file once only for the first line, closed by try-with-resources; an
				// empty file makes next() throw NoSuchElementException, which is not caught here.
				try (Stream<String> headerLines = Files.lines(Paths.get(path))) {
					this.headers =  Arrays.asList(headerLines
							.iterator().next().split(",", -1));
				}

				// A second, independent stream skips the header and stays open until close(), so
				// rows are read lazily as fillBufferFn asks for them.
				this.lines = Files.lines(Paths.get(path))
						.skip(1); // we contract not to read the header line
				this.lineIterator = this.lines.iterator();

				// Integer division, e.g. 1,000,000,000 / 300 = 3,333,333 ns; a frequencyHz of 0
				// throws ArithmeticException.
				this.intervalNanos = TimeUnit.SECONDS.toNanos(1) / frequencyHz;
				this.nextTimestampNanos = TimeUnit.MILLISECONDS.toNanos(initialTimestampMs);

			} catch (IOException e) {
				// Rethrown unchecked so the create lambda can propagate it.
				throw new RuntimeException(e);
			}
		}

		public List<String> getFileHeaders(){
			return headers;
		}

		public String nextLine() {
			return this.lineIterator.next();
		}

		public boolean hasNext() {
			return this.lineIterator.hasNext();
		}

		/**
		 * Invoked through destroyFn when the processor is torn down, releasing the file handle
		 * held by lines.
		 */
		private void close() {
			this.lines.close();
		}

		/**
		 * Returns the current value then advances one interval, keeping nanosecond remainders
		 * between calls; from 1545925475000 ms at 300 Hz the calls give ...000, ...003, ...006,
		 * ...009, ...013.
		 */
		public long nextTimestampMs() {
			long timestamp = nextTimestampNanos;
			nextTimestampNanos += intervalNanos;
			return TimeUnit.NANOSECONDS.toMillis(timestamp);
		}
	}

	/**
	 * Fills the static map only while it is empty and returns that same instance to every caller;
	 * header names must match these keys exactly, as containsKey is case-sensitive.
	 */
	public static HashMap<String, String> getBCHeaders() {
		if (bc_Channels.isEmpty()) {
			bc_Channels.put("FlowIn", "totalFlowIn");
			bc_Channels.put("RPM", "rotaryRPM");
			bc_Channels.put("Bit_Depth", "bitDepth");
			bc_Channels.put("Hole_depth", "holeDepth");
			bc_Channels.put("Block_height", "blockHeight");
			bc_Channels.put("Hookload", "hookLoad");
			bc_Channels.put("Stand_pipe_pressure", "pumpPressure");
			bc_Channels.put("Torque", "rotaryTorque");

			bc_Channels.put("yhtimestamp", "yhtime");
		}
		return bc_Channels;
	}

	/**
	 * Same lazy fill as getBCHeaders, mapping lower-case state keys to the names of the state
	 * variables.
	 */
	public static HashMap<String, String> getChannelsStateMap() {
		if (bc_ChannelsWithState.isEmpty()) {
			bc_ChannelsWithState.put("pumpon_state", BCComplexEventStateVariables.BC_PumpOnState.getName());
			bc_ChannelsWithState.put("rotaryrpm_state", BCComplexEventStateVariables.BC_RotaryRpmState.getName());
			bc_ChannelsWithState.put("bitdepth_state", BCComplexEventStateVariables.BC_BitDepthState.getName());
			bc_ChannelsWithState.put("holedepth_state", BCComplexEventStateVariables.BC_HoleDepthState.getName());
			bc_ChannelsWithState.put("blockheight_state", BCComplexEventStateVariables.BC_BlockHeightState.getName());
			bc_ChannelsWithState.put("hookload_state", BCComplexEventStateVariables.BC_HookLoadState.getName());
			bc_ChannelsWithState.put("outoffhole_state", BCComplexEventStateVariables.BC_OutOffHoleState.getName());
			bc_ChannelsWithState.put("offbottom_state", BCComplexEventStateVariables.BC_OffBottomState.getName());
			bc_ChannelsWithState.put("unknown_state", BCComplexEventStateVariables.BC_UnknownState.getName());
		}
		return bc_ChannelsWithState;
	}

	/**
	 * Each section must be present and a Map, checked in order inputDataStreams,
	 * outputDataStreams, inputErrorValues, frictionTestConfig, velocityConfig; otherwise an error
	 * is logged and a RuntimeException thrown, and maps filled by earlier sections keep their
	 * entries.
	 */
	public void parseConfig(Map<String, Object> operatorConfig) {

		if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
				&& operatorConfig.get("inputDataStreams") instanceof Map) {

			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");

			// Seeded before mnemonics are read, so a stream whose mnemonic is yhtime cannot
			// replace this entry; for every key the first mnemonic seen wins.
			inputChannels.put("yhtime", "yhtime");

			for (Map.Entry<String, Object> dataStream : channels.entrySet()) {

				// Only these fifteen stream names add mnemonic-to-name entries to inputChannels.
				if (dataStream.getKey().equals("bitDepth")
						|| dataStream.getKey().equals("blockHeight")
						|| dataStream.getKey().equals("holeDepth")
						|| dataStream.getKey().equals("hookLoad")
						|| dataStream.getKey().equals("rotaryRPM")
						|| dataStream.getKey().equals("totalSPM")
						|| dataStream.getKey().equals("totalFlowIn")
						|| dataStream.getKey().equals("pumpSpm1")
						|| dataStream.getKey().equals("pumpSpm2")
						|| dataStream.getKey().equals("pumpSpm3")
						|| dataStream.getKey().equals("pumpPressure")
						|| dataStream.getKey().equals("torqueSurfaceSub")
						|| dataStream.getKey().equals("tension")
						|| dataStream.getKey().equals("tensionSurfaceSub")
						|| dataStream.getKey().equals("rotaryTorque")) {

					if (dataStream.getValue() instanceof Map) {
						Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
						if (config.containsKey("mnemonic")
								&& !inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
							inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
						}
					}

				}
			}


			//BC channels

			if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
					&& operatorConfig.get("inputDataStreams") instanceof Map) {

				Map<String, Object> inputDataStreams = (Map<String, Object>) operatorConfig
						.get("inputDataStreams");

				// Every stream with a mnemonic, not just the listed ones, goes into the static
				// inputChannelsConfig shared by all instances, so the first instance to register a
				// mnemonic keeps its config.
				for (Map.Entry<String, Object> dataStream : inputDataStreams.entrySet()) {

					if (dataStream.getValue() instanceof Map) {
						if (dataStream.getValue() instanceof Map) {
							Map<String, Object> config = (Map<String, Object>) dataStream.getValue();

							if (config.containsKey("mnemonic")
									&& !inputChannelsConfig.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
								inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
							}

						}

					}
				}

				//Output datastreams

				if (operatorConfig.containsKey("outputDataStreams")
						&& operatorConfig.get("outputDataStreams") != null
						&& operatorConfig.get("outputDataStreams") instanceof Map) {

					Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig
							.get("outputDataStreams");

					for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet()) {

						if (dataStream.getValue() instanceof Map) {
							Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
							// Only outputs whose status trims to enable, ignoring case, are kept,
							// and the first entry for a trimmed name wins.
							if (config.containsKey("status") && config.get("status") != null
									&& "enable".equalsIgnoreCase(String.valueOf(config.get("status")).trim())
									&& !outputChannelsConfig.containsKey(dataStream.getKey().trim())) {
								outputChannelsConfig.put(dataStream.getKey().trim(), config);
							}
						}
					}

					if (operatorConfig.containsKey("inputErrorValues") && operatorConfig.get("inputErrorValues") != null
							&& operatorConfig.get("inputErrorValues") instanceof Map) {

						Map<String, Object> inputErrorValuesConfig = (Map<String, Object>) operatorConfig
								.get("inputErrorValues");


						for (Map.Entry<String, Object> errorValues : inputErrorValuesConfig.entrySet()) {
							if (errorValues.getValue() != null) {
								try {
									// Formatted with BCConstants.decimal and parsed back, so
									// stored values carry that format's rounding; null or
									// unparseable entries are skipped.
									inputErrorValues.put(errorValues.getKey(), Double.valueOf(BCConstants.decimal
											.format(Double.valueOf(String.valueOf(errorValues.getValue())))));

								} catch (Exception e) {
									//don't do anything
								}
							}
						}

						if (operatorConfig.containsKey("frictionTestConfig")
								&& operatorConfig.get("frictionTestConfig") != null
								&& operatorConfig.get("frictionTestConfig") instanceof Map) {

							Map<String, Object> ftConfig = (Map<String, Object>) operatorConfig
									.get("frictionTestConfig");

							for (Map.Entry<String, Object> config : ftConfig.entrySet()) {

								if ((config.getKey().equals("slideStationaryConfig")
										|| config.getKey().equals("rotaryStationaryConfig")
										|| config.getKey().equals("slidePickupConfig")
										|| config.getKey().equals("rotaryPickupConfig")
										|| config.getKey().equals("slideSlackoffConfig")
										|| config.getKey().equals("rotarySlackoffConfig")
										|| config.getKey().equals("slideDrillingConfig")
										|| config.getKey().equals("rotaryDrillingConfig")
										|| config.getKey().equals("tripSlideStationaryConfig")
										|| config.getKey().equals("tripRotaryStationaryConfig")
										|| config.getKey().equals("tripSlidePickupConfig")
										|| config.getKey().equals("tripRotaryPickupConfig")
										|| config.getKey().equals("tripSlideSlackoffConfig")
										|| config.getKey().equals("tripRotarySlackoffConfig"))
										&& config.getValue() instanceof Map) {

									Map<String, Object> variableConfig = (Map<String, Object>) config.getValue();

									// Sections with neither backupWindowTime nor typeOfAggregation
									// are ignored.
									if ((variableConfig.containsKey("backupWindowTime")
											|| variableConfig.containsKey("typeOfAggregation"))
											&& !frictionTestConfig.containsKey(String.valueOf(config.getKey()).trim())) {

										frictionTestConfig.put(String.valueOf(config.getKey()).trim(), variableConfig);
									}

								}
							}

							if (operatorConfig.containsKey("velocityConfig")
									&& operatorConfig.get("velocityConfig") != null
									&& operatorConfig.get("velocityConfig") instanceof Map) {

								Map<String, Object> inputVelocityConfig = (Map<String, Object>) operatorConfig
										.get("velocityConfig");

								for (Map.Entry<String, Object> config : inputVelocityConfig.entrySet()) {

									if (config.getValue() instanceof Map) {
										Map<String, Object> variableConfig = (Map<String, Object>) config.getValue();
										if (variableConfig.containsKey("status") && variableConfig.get("status") != null
												&& "enable".equalsIgnoreCase(String.valueOf(variableConfig.get("status"))
												.trim())
												&& !velocityConfig
												.containsKey(String.valueOf(config.getKey()).trim())) {
											velocityConfig.put(String.valueOf(config.getKey()).trim(), variableConfig);
										}
									}
								}

							} else {
								_log.error("WellOperationalOperator -parseVelocityConfig() -Message: "
										+ "velocityConfig".toUpperCase() + " configuration not found within well "
										+ "opeartional operator configuration.");

								throw new RuntimeException("velocityConfig".toUpperCase()
										+ " configuration not found " + "within well opeartional operator configuration.");
							}

						} else {
							_log.error("WellOperationalOperator -parseFrictionTestConfig() -Message: "
									+ "frictionTestConfig".toUpperCase() + " configuration not found within well "
									+ "opeartional operator configuration.");

							throw new RuntimeException("frictionTestConfig".toUpperCase()
									+ " configuration not found " + "within well opeartional operator configuration.");
						}

					} else {
						_log.error("WellOperationalOperator -parseInputErrorValues() -Message: "
								+ "inputErrorValues".toUpperCase() + " configuration not found within well "
								+ "opeartional operator configuration.");

						throw new RuntimeException("inputErrorValues".toUpperCase()
								+ " configuration not found " + "within well opeartional operator configuration.");
					}

				} else {
					_log.error("WellOperationalOperator -parseOutputDataStreams() -Message: "
							+ "outputDataStreams".toUpperCase() + " configuration not found within well "
							+ "opeartional operator configuration.");

					throw new RuntimeException("outputDataStreams".toUpperCase() + " configuration not found "
							+ "within well opeartional operator configuration.");
				}

			} else {
				_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "
						+ "inputDataStreams".toUpperCase() + " configuration not found within well "
						+ "opeartional operator configuration.");

				throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found "
						+ "within well opeartional operator configuration.");
			}

		} else {
			// Reached when inputDataStreams is missing, null or not a Map, before any map is
			// filled.
			_log.error("WellOperationalOperator -parseInputDataStreams() -Message: "
					+ "inputDataStreams".toUpperCase() + " configuration not found within well "
					+ "opeartional operator configuration.");

			throw new RuntimeException("inputDataStreams".toUpperCase() + " configuration not found "
					+ "within well opeartional operator configuration.");
		}
	}

}
