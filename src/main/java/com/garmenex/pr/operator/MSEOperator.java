/*
 * Builds and submits a Hazelcast Jet streaming job that computes an MSE value from
 * drilling-channel data read through a CSV batch reader. The constructor first checks the license.
 * It then reads the window, lag, naming and output settings from the operator config map and fills
 * the instance channel maps through parseConfig. From those maps it derives per-channel unit
 * factors and wires the CSV source through a tumbling per-timestamp window and a sliding window
 * into a custom "mse" stage. The job is submitted only when isJobExist reports no job with the
 * same name. eval is a small recursive-descent arithmetic parser, which mseOperation uses to
 * evaluate a formula string built from channel values.
 */
package com.garmenex.pr.operator;

import com.hazelcast.config.Config;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.aggregate.AggregateOperation;
import com.hazelcast.jet.aggregate.AggregateOperation1;
import com.hazelcast.jet.aggregate.AggregateOperations;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.config.JobConfig;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.jet.impl.aggregate.AggregateOperation1Impl;
import com.hazelcast.jet.pipeline.Pipeline;
import com.hazelcast.jet.pipeline.Sinks;
import com.hazelcast.jet.pipeline.StreamStage;
import com.hazelcast.jet.pipeline.WindowDefinition;
import com.garmenex.bc.aggregate.AggregateOperationsBC;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.bc.mse.MSEAggreatePayload;
import com.garmenex.bc.operator.Payload;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.main.Main;
import com.garmenex.pr.beans.UnitOfMeasurement;
import com.garmenex.pr.common.BCConstants;
import com.garmenex.pr.common.BCSources;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.processor.oes.CSVBatchDataReaderP;
import com.garmenex.pr.utils.LicenseKeyValidator;
import com.garmenex.pr.utils.UOMDictionary;
import com.garmenex.pr.utils.UnitOfMeasurementReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSEOperator implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Maps each trimmed mnemonic to its stream role (rotaryRPM, rotaryTorque, yhtime, wob or ROP);
	 * parseConfig fills it and the CSV reader receives it.
	 */
	private Map<String, String> inputChannels = new HashMap<>();
	/**
	 * Maps each trimmed mnemonic to the whole config map of its input stream;
	 * getChannelUoMBasedFactor reads the fromUom and uom entries from these maps.
	 */
	private Map<String, Map<String, Object>> inputChannelsConfig = new HashMap<>();
	/**
	 * Holds the output streams whose status is "enable" (ignoring case and surrounding spaces),
	 * keyed by trimmed stream name.
	 */
	private Map<String, Map<String, Object>> outputChannelsConfig = new HashMap<>();
	private Map<String, Double> inputErrorValues = new HashMap<>();
	/**
	 * Carries the job name, rig id and operator config into the CSV reader and the "mse" stage, so
	 * the constructor sets them before either is created.
	 */
	private JobConfiguration jobConfiguration = new JobConfiguration();
	private final static Logger _log = Logger.getLogger(MSEOperator.class);

	/**
	 * The deduct step uses removeAll, which drops every equal element, so duplicates are removed
	 * as well. Export and finish both hand back the accumulator list itself.
	 */
	private static <T> AggregateOperation1<T, List<T>, List<T>> combineToListOperation()
	{
		return AggregateOperation.<List<T>>withCreate(ArrayList::new)
				.<T>andAccumulate((a, i) -> a.add(i)).andCombine((a1, a2) -> a1.addAll(a2))
				.andDeduct((a1, a2) -> a1.removeAll(a2)).andExportFinish(l -> l);
	}

	/**
	 * Keeps the latest value per channel key, so a later entry with the same key overwrites an
	 * earlier one. The channels map must hold all four keys that parseChannels checks, because a
	 * missing key makes toString throw NullPointerException in the finish step.
	 */
	private static AggregateOperation1<TimestampedEntry<String, Double>, Map<String, Double>, TimestampedEntry<String, Double>> mseOperation(
			Map<String, Object> channels)
	{
		return new AggregateOperation1Impl<TimestampedEntry<String, Double>, Map<String, Double>, TimestampedEntry<String, Double>>(
				HashMap::new,
				(a, i) -> a.put(i.getKey(), i.getValue()),
				(a1, a2) -> a1.putAll(a2),
				(a1, a2) -> {
					// Removes each key that is present in a2, whatever value a1 holds for it.
					for (Map.Entry<String, Double> entry : a2.entrySet())
					{
						a1.remove(entry.getKey());
					}
				},
				a ->
				{
					Map<String, Double> temp = (Map<String, Double>) a;

					String ROTATIONAL_VELOCITYRPM = channels.get("ROTATIONAL_VELOCITYRPM").toString();
					String rotaryTorque = channels.get("rotaryTorque").toString();
					String ROP = channels.get("ROP").toString();
					String bitWeight = channels.get("bitWeight").toString();

					// Any channel with no reading in the window defaults to 1.0, so the formula
					// text always contains four numbers.
					Double rpm = temp.containsKey(ROTATIONAL_VELOCITYRPM) ? (Double) temp.get(ROTATIONAL_VELOCITYRPM)
							: Double.valueOf(1.0);
					Double tqx = temp.containsKey(rotaryTorque) ? (Double) temp.get(rotaryTorque) : Double.valueOf(1.0);
					Double rop = temp.containsKey(ROP) ? (Double) temp.get(ROP) : Double.valueOf(1.0);
					Double woba = temp.containsKey(bitWeight) ? (Double) temp.get(bitWeight) : Double.valueOf(1.0);
					_log.info(a + " rpm:" + rpm + " tqx:" + tqx + " rop:" + rop + " woba:" + woba);
					// Values are joined through Double.toString. eval reads only digits and dots
					// in a number, so a value printed in exponent form, such as 1.0E-4, makes eval
					// throw at the 'E'. Example with woba=10, rpm=100, tqx=5, rop=50:
					// 40/(3.14*72.25*1000) plus 240000/(72.25*50*1000) gives about 0.000176 +
					// 0.066436 = 0.066613.
					String mseFormula = "(4*" + woba + ")" + "/(" + " " + "3.14" + " " + "*"
							+ "((8.5))^(2)*1000)+(480*" + rpm + "*" + tqx + ")/((" + "(8.5)" + ")^(" + "2" + ")*" + rop
							+ "*1000)";
					// eval applies ^ inside parseFactor to the factor just before it, so
					// "((8.5))^(2)" becomes 72.25 before any multiplication.
					double d = eval(mseFormula);
					try
					{
						// Rounds by round-tripping through the text of BCConstants.decimal; if
						// formatting or parsing throws, d keeps the unrounded result.
						Double value = Double.valueOf(BCConstants.decimal.format(d));
						d = value;
					} catch (Exception e)
					{
					}
					// The key is the fixed string "BC_MSE", and the timestamp is the wall clock
					// when finish runs, not an event time.
					TimestampedEntry<String, Double> returnVal = new TimestampedEntry<>(System.currentTimeMillis(),
							"BC_MSE", d);
					return returnVal;
				}, null);
	}

	/**
	 * The job is built and submitted as a side effect of construction. If the license check fails,
	 * nothing is built and only an error line is printed.
	 */
	public MSEOperator(JetInstance instance, Map<String, Object> operatorConfig)
	{
		if (LicenseKeyValidator.validate())
		{
			boolean emitDecisions = false;
			int windowLength = 10000;
			int slideBy = 1000;
			int fixedLag = 1000;
			String operatorName = "MSE";
			String outputPath = null;
			String rootDir = null;
			// Each setting replaces its default only when it is present, non-null and non-empty as
			// text. Non-numeric window values make Integer.valueOf throw NumberFormatException,
			// which aborts construction. Boolean.valueOf gives false for any text other than
			// "true", ignoring case.
			if (operatorConfig.containsKey("operatorName") && operatorConfig.get("operatorName") != null
					&& !operatorConfig.get("operatorName").toString().isEmpty())
			{
				operatorName = operatorConfig.get("operatorName").toString();
			}
			if (operatorConfig.containsKey("windowLength") && operatorConfig.get("windowLength") != null
					&& !operatorConfig.get("windowLength").toString().isEmpty())
			{
				windowLength = Integer.valueOf(operatorConfig.get("windowLength").toString());
			}
			if (operatorConfig.containsKey("slideBy") && operatorConfig.get("slideBy") != null
					&& !operatorConfig.get("slideBy").toString().isEmpty())
			{
				slideBy = Integer.valueOf(operatorConfig.get("slideBy").toString());
			}
			if (operatorConfig.containsKey("fixedLag") && operatorConfig.get("fixedLag") != null
					&& !operatorConfig.get("fixedLag").toString().isEmpty())
			{
				fixedLag = Integer.valueOf(operatorConfig.get("fixedLag").toString());
			}
			if (operatorConfig.containsKey("emitDecisions") && operatorConfig.get("emitDecisions") != null
					&& !operatorConfig.get("emitDecisions").toString().isEmpty())
			{
				emitDecisions = Boolean.valueOf(operatorConfig.get("emitDecisions").toString());
			}
			Map<String, Object> yhconfig = new HashMap<>();
			Map<String, Object> CSVDataSourceConfig = new HashMap<>();
			if (operatorConfig.containsKey("yhconfig") && operatorConfig.get("yhconfig") != null)
			{
				// A non-Map value here fails with ClassCastException.
				yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
			}
			if (operatorConfig.containsKey("CSVDataSourceConfig") && operatorConfig.get("CSVDataSourceConfig") != null)
			{
				CSVDataSourceConfig = (Map<String, Object>) operatorConfig.get("CSVDataSourceConfig");
			}
			if (operatorConfig.containsKey("outputPath") && operatorConfig.get("outputPath") != null
					&& !operatorConfig.get("outputPath").toString().isEmpty())
			{
				outputPath = operatorConfig.get("outputPath").toString();
			}
			if (outputPath != null && !outputPath.isEmpty())
			{
				rootDir = CommonUtils.createDir(outputPath, operatorName);
			} else
			{
				rootDir = CommonUtils.createDir(operatorName);
			}
			String rigId = "_RIG";
			// Example: rigId "R1" and assetId "A7" give the job name "R1_A7_MSEoperator", while an
			// empty yhconfig gives "_RIG__MSEoperator". An assetId key present with a null value
			// throws NullPointerException.
			String preFix = yhconfig.get("rigId") != null ? yhconfig.get("rigId").toString() : rigId;
			String assetId = "";
			if (yhconfig.containsKey("assetId"))
			{
				assetId = yhconfig.get("assetId").toString();
			}
			String jobName = preFix + "_" + assetId + "_MSEoperator";
			jobConfiguration.getJobInfo().setJobName(jobName);
			// The CSV reader takes the rig id and the operator config from the job info.
			jobConfiguration.getJobInfo().setRigId(preFix);
			jobConfiguration.getJobInfo().setOperatorConfig(operatorConfig);
			// parseConfig must run before the reader is built, because the reader takes
			// inputChannels and the factors derived from inputChannelsConfig. Its exceptions for
			// missing input or output streams stop construction before any job is created.
			parseConfig(operatorConfig);
			CSVBatchDataReaderP csvDataReader = new CSVBatchDataReaderP(yhconfig, CSVDataSourceConfig, inputChannels,
					getChannelUoMBasedFactor(inputChannelsConfig), jobConfiguration);
			// Each processor instance gets its own FileReader wrapped around the one shared
			// csvDataReader.
			FunctionEx<Processor.Context, CSVBatchDataReaderP.FileReader> csvContext = ctx ->
			{
				return new CSVBatchDataReaderP.FileReader(csvDataReader);
			};
			Pipeline pipeline = Pipeline.create();
			// Events are stamped with their payload timestamp, allowing fixedLag of lateness, then
			// grouped by that timestamp into tumbling windows of slideBy. allOf pairs the
			// filterDataPayload result (f0) with a timestamp-to-payload-list map (f1). Only f1 is
			// passed on to MSEAggreatePayload.
			StreamStage<MSEAggreatePayload> startStage = pipeline
					.readFrom(BCSources._CSVBatchDataReaderP(csvDataReader, csvContext))
					.withTimestamps(Payload::getTimestamp, fixedLag).groupingKey(Payload::getTimestamp)
					.window(WindowDefinition.tumbling(slideBy)).aggregate(AggregateOperations.allOf(
							AggregateOperationsBC.filterDataPayload(Payload::getPayload),
							AggregateOperations.groupingBy(Payload::getTimestamp,
									AggregateOperations.mapping(Payload::getPayload, AggregateOperations.toList()))))
					.map(e ->
					{
						return new MSEAggreatePayload(e.getValue().f1());
					});

			// The second window spans windowLength ms of per-timestamp payloads and advances by
			// slideBy. The custom "mse" stage runs with local parallelism 1.
			StreamStage<Object> logging = startStage.window(WindowDefinition.sliding(windowLength, slideBy))
					.aggregate(AggregateOperations.allOf(
							AggregateOperationsBC.mse(MSEAggreatePayload::getInstance),
							AggregateOperations.groupingBy(MSEAggreatePayload::getTimestamp, AggregateOperations
									.mapping(MSEAggreatePayload::getInstance, AggregateOperations.toList()))))
					.setLocalParallelism(1).customTransform("mse", BCSources._MSEP(operatorName, rootDir, jobConfiguration));
			// Sinks.noop discards every item the "mse" stage emits.
			logging.setLocalParallelism(1);
			logging.writeTo(Sinks.noop());

			// Constructing the operator again with the same rig and asset ids only logs and
			// submits nothing. The job goes to Main.JET_CONTAINER.
			if (!jobConfiguration.isJobExist(jobName))
			{
				Main.JET_CONTAINER.newJob(pipeline, new JobConfig().setName(jobName));
			} else
			{
				_log.info("Job already exist with this name :" + jobName);
			}
		} else
		{
			System.err.println("Operator job submit failed. Invalid License Key!");
		}
	}

	/**
	 * Returns the channels map unchanged when it is a Map holding all four keys ROP, bitWeight,
	 * rotaryTorque and ROTATIONAL_VELOCITYRPM. Their values are not checked for null. Otherwise it
	 * logs the problem and throws a RuntimeException.
	 */
	public static Map<String, Object> parseChannels(Map<String, Object> operatorConfig)
	{
		if (operatorConfig.containsKey("channels") && operatorConfig.get("channels") != null && operatorConfig.get("channels") instanceof Map)
		{
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("channels");
			if (channels.containsKey("ROP") && channels.containsKey("bitWeight") && channels.containsKey("rotaryTorque") && channels.containsKey("ROTATIONAL_VELOCITYRPM")) 
			{
				return channels;
			}else
			{
				_log.error("MSEOperator -parseChannels() -Message: Required channels mapping not available within MSE operator configuration.");
				throw new RuntimeException("Required channels mapping not available within MSE operator configuration.");
			}
		}else
		{
			_log.error("MSEOperator -parseChannels() -Message: Channels configuration not found within MSE operator configuration.");
			throw new RuntimeException("Channels configuration not found within MSE operator configuration.");
		}
		
		
	}
	/**
	 * Reloads the unit table on each call. For every input channel whose fromUom and uom are both
	 * set and neither is UNITLESS (ignoring case), it stores fromFactor/toFactor under the
	 * mnemonic. Example: getBoverC values 2.0 and 0.5 give 4.0. Channels lacking either unit, or
	 * with a factor of 0, get no entry.
	 */
	public Map<String, Double> getChannelUoMBasedFactor(Map<String, Map<String, Object>> inputChannelsConfig)
	{
		List<UnitOfMeasurement> uoms = UnitOfMeasurementReader.loadChannels();
		UOMDictionary uomDictionary = new UOMDictionary();
		uomDictionary.init(uoms);
		Map<String, Double> channelValMulFactorMap = new ConcurrentHashMap<>();
		for (Map.Entry<String, Map<String, Object>> channelConfig : inputChannelsConfig.entrySet())
		{
			String toUom = "UNITLESS", fromUOM = "UNITLESS";
			if (channelConfig.getValue().containsKey("fromUom"))
			{
				fromUOM = channelConfig.getValue().get("fromUom").toString();
			}
			if (channelConfig.getValue().containsKey("uom"))
			{
				toUom = channelConfig.getValue().get("uom").toString();
			}
			if (!("UNITLESS".equalsIgnoreCase(fromUOM) || "UNITLESS".equalsIgnoreCase(toUom)))
			{
				double fromFarcor = uomDictionary.getBoverC(fromUOM);
				double toFarcor = uomDictionary.getBoverC(toUom);
				if (!(fromFarcor == 0 || toFarcor == 0))
				{
					channelValMulFactorMap.put(channelConfig.getKey(), (fromFarcor / toFarcor));
				}
			}
		}
		return channelValMulFactorMap;
	}

	/**
	 * Makes three passes. The first maps mnemonic to role for the five role keys only. The second
	 * maps mnemonic to config for every input stream that has a mnemonic. The third keeps the
	 * enabled output streams. Because of the containsKey checks, the first entry seen for a
	 * mnemonic wins, and HashMap iteration order decides which entry that is. Repeated calls keep
	 * the earlier entries.
	 */
	public void parseConfig(Map<String, Object> operatorConfig)
	{
		if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
				&& operatorConfig.get("inputDataStreams") instanceof Map)
		{
			Map<String, Object> channels = (Map<String, Object>) operatorConfig.get("inputDataStreams");
			for (Map.Entry<String, Object> dataStream : channels.entrySet())
			{
				if (dataStream.getKey().equals("rotaryRPM") || dataStream.getKey().equals("rotaryTorque")
						|| dataStream.getKey().equals("yhtime") || dataStream.getKey().equals("wob")
						|| dataStream.getKey().equals("ROP"))
				{
					if (dataStream.getValue() instanceof Map)
					{
						Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
						if (config.containsKey("mnemonic"))
						{
							// String.valueOf turns a null mnemonic into the key "null" rather than
							// throwing.
							if (!inputChannels.containsKey(String.valueOf(config.get("mnemonic")).trim()))
							{
								inputChannels.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
							}
						}
					}
				}
			}
			if (operatorConfig.containsKey("inputDataStreams") && operatorConfig.get("inputDataStreams") != null
					&& operatorConfig.get("inputDataStreams") instanceof Map)
			{
				Map<String, Object> inputDataStreams = (Map<String, Object>) operatorConfig.get("inputDataStreams");
				for (Map.Entry<String, Object> dataStream : inputDataStreams.entrySet())
				{
					if (dataStream.getValue() instanceof Map)
					{
						if (dataStream.getValue() instanceof Map)
						{
							Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
							if (config.containsKey("mnemonic"))
							{
								if (!inputChannelsConfig.containsKey(String.valueOf(config.get("mnemonic")).trim()))
								{
									inputChannelsConfig.put(String.valueOf(config.get("mnemonic")).trim(), config);
								}
							}
						}
					}
				}
				if (operatorConfig.containsKey("outputDataStreams") && operatorConfig.get("outputDataStreams") != null
						&& operatorConfig.get("outputDataStreams") instanceof Map)
				{
					Map<String, Object> outputDataStreams = (Map<String, Object>) operatorConfig
							.get("outputDataStreams");
					for (Map.Entry<String, Object> dataStream : outputDataStreams.entrySet())
					{
						if (dataStream.getValue() instanceof Map)
						{
							Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
							// Status values "Enable" and " ENABLE " pass the check, while
							// "disabled" does not.
							if (config.containsKey("status") && config.get("status") != null && "enable"
									.equalsIgnoreCase(String.valueOf(config.get("status")).trim()))
							{
								if (!outputChannelsConfig.containsKey(dataStream.getKey().trim()))
								{
									outputChannelsConfig.put(dataStream.getKey().trim(), config);
								}
							}
						}
					}
				} else
				{
					_log.error("MSEOperator -parseOutputDataStreams() -Message: "
							+ "outputDataStreams".toUpperCase()
							+ " configuration not found within well opeartional operator configuration.");
					throw new RuntimeException("outputDataStreams".toUpperCase()
							+ " configuration not found within well opeartional operator configuration.");
				}
			} else
			{
				_log.error("MSEOperator -parseInputDataStreams() -Message: "
						+ "inputDataStreams".toUpperCase()
						+ " configuration not found within well opeartional operator configuration.");
				throw new RuntimeException("inputDataStreams".toUpperCase()
						+ " configuration not found within well opeartional operator configuration.");
			}
		} else
		{
			_log.error("MSEOperator -parseInputDataStreams() -Message: "
					+ "inputDataStreams".toUpperCase()
					+ " configuration not found within well opeartional operator configuration.");
			throw new RuntimeException("inputDataStreams".toUpperCase()
					+ " configuration not found within well opeartional operator configuration.");
		}
	}

	/**
	 * Runs the operator locally with a sample config. The same channel strings serve as the
	 * input-stream mnemonics, so parseConfig and the four channel lookups in mseOperation refer to
	 * one set of names.
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, Object> channels = new HashMap<>();
		channels.put("ROP", "01_Global.Pason_Surface.ROP");
		channels.put("ROTATIONAL_VELOCITYRPM", "01_Global.NOV_StringSense.ROTATIONAL_VELOCITY(RPM)");
		channels.put("bitWeight", "01_Global.Pason_Surface.bitWeight");
		channels.put("rotaryTorque", "01_Global.Pason_Surface.rotaryTorque");

		Map<String, Object> operatorConfig = new HashMap<>();
		operatorConfig.put("groupname", "bluecardinal-dev");
		operatorConfig.put("groupPassword", "");
		operatorConfig.put("sourcename", "raw-data");
		operatorConfig.put("sinkname", "process-data");
		operatorConfig.put("remoteCacheEnable", "true");
		operatorConfig.put("remoteCacheHost", "localhost");
		operatorConfig.put("remoteCachePort", "5701");
		operatorConfig.put("windowLength", "10000");
		operatorConfig.put("slideBy", "1000");
		operatorConfig.put("fixedLag", "1000");
		operatorConfig.put("emitDecisions", "false");
		operatorConfig.put("channels", channels);
		// parseConfig reads the roles rotaryRPM, rotaryTorque, wob, ROP and yhtime from here.
		Map<String, Object> inputDataStreams = new HashMap<>();
		inputDataStreams.put("yhtime", Collections.singletonMap("mnemonic", "DateTime"));
		inputDataStreams.put("ROP", Collections.singletonMap("mnemonic", channels.get("ROP")));
		inputDataStreams.put("rotaryRPM", Collections.singletonMap("mnemonic", channels.get("ROTATIONAL_VELOCITYRPM")));
		inputDataStreams.put("wob", Collections.singletonMap("mnemonic", channels.get("bitWeight")));
		inputDataStreams.put("rotaryTorque", Collections.singletonMap("mnemonic", channels.get("rotaryTorque")));
		operatorConfig.put("inputDataStreams", inputDataStreams);
		// "Enable" passes the case-insensitive status check in parseConfig, so BC_MSE lands in
		// outputChannelsConfig.
		operatorConfig.put("outputDataStreams", Collections.singletonMap("BC_MSE", Collections.singletonMap("status", "Enable")));

		JetConfig config = new JetConfig();
		Config jetconfig = new Config();
		jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(54326);
		config.setHazelcastConfig(jetconfig);
		config.getInstanceConfig().setCooperativeThreadCount(1);

		// With multicast disabled, this member does not discover others through multicast.
		config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		JetInstance instance = Jet.newJetInstance(config);

		for (int i = 0; i < 0; i++)
		{
			Jet.newJetInstance();
		}
		new MSEOperator(instance, operatorConfig);
	}

	/**
	 * Recursive descent over a cursor (pos, ch). An expression is terms joined by + or -, a term
	 * is factors joined by * or /, and a factor is a signed factor, a parenthesised expression, a
	 * number, or a function followed by its factor, optionally raised by ^. Because the exponent
	 * is itself parsed as a factor, "2^3^2" gives 2^9 = 512 and "-2^2" gives -4.
	 */
	public static double eval(final String str)
	{
		return new Object()
		{
			int pos = -1, ch;

			void nextChar()
			{
				// Past the end, ch becomes -1, so no character test matches and the parse loops
				// end.
				ch = (++pos < str.length()) ? str.charAt(pos) : -1;
			}

			boolean eat(int charToEat)
			{
				// Skips only spaces, and only before a character is tested; tabs stop parsing.
				while (ch == ' ')
				{
					nextChar();
				}
				if (ch == charToEat)
				{
					nextChar();
					return true;
				}
				return false;
			}

			double parse()
			{
				nextChar();
				double x = parseExpression();
				// Text left after a full expression throws. For example, "1)" stops at ')' and
				// reports it.
				if (pos < str.length())
				{
					throw new RuntimeException("Unexpected: " + (char) ch);
				}
				return x;
			}

			double parseExpression()
			{
				double x = parseTerm();
				for (;;)
				{
					if (eat('+'))
					{
						x += parseTerm(); // addition
					} else if (eat('-'))
					{
						x -= parseTerm(); // subtraction
					} else
					{
						return x;
					}
				}
			}

			double parseTerm()
			{
				double x = parseFactor();
				for (;;)
				{
					if (eat('*'))
					{
						x *= parseFactor(); // multiplication
					} else if (eat('/'))
					{
						x /= parseFactor(); // division
					} else
					{
						return x;
					}
				}
			}

			double parseFactor()
			{
				if (eat('+'))
				{
					return parseFactor(); // unary plus
				}
				if (eat('-'))
				{
					return -parseFactor(); // unary minus
				}
				double x;
				int startPos = this.pos;
				if (eat('('))
				{ // parentheses
					x = parseExpression();
					// A missing ')' is tolerated because eat simply returns false, so "(1+2"
					// evaluates to 3.
					eat(')');
				} else if ((ch >= '0' && ch <= '9') || ch == '.')
				{ // numbers
					// Digits and dots are taken greedily, so "1.2.3" reaches Double.parseDouble,
					// which throws NumberFormatException.
					while ((ch >= '0' && ch <= '9') || ch == '.')
					{
						nextChar();
					}
					x = Double.parseDouble(str.substring(startPos, this.pos));
				} else if (ch >= 'a' && ch <= 'z')
				{ // functions
					while (ch >= 'a' && ch <= 'z')
					{
						nextChar();
					}
					// Function names are runs of lowercase letters. The trig functions take
					// degrees, so "sin(90)" gives 1.0. An unknown name throws only after its
					// argument has been parsed.
					String func = str.substring(startPos, this.pos);
					x = parseFactor();
					if (func.equals("sqrt"))
					{
						x = Math.sqrt(x);
					} else if (func.equals("sin"))
					{
						x = Math.sin(Math.toRadians(x));
					} else if (func.equals("cos"))
					{
						x = Math.cos(Math.toRadians(x));
					} else if (func.equals("tan"))
					{
						x = Math.tan(Math.toRadians(x));
					} else
					{
						throw new RuntimeException("Unknown function: " + func);
					}
				} else
				{
					throw new RuntimeException("Unexpected: " + (char) ch);
				}
				if (eat('^'))
				{
					x = Math.pow(x, parseFactor()); // exponentiation
				}
				return x;
			}
		}.parse();
	}
}
