package com.garmenex.pr.common;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by operators, processors and the server: stream-config parsing, result
 * folders, moving config files, and the formats used for data-quality output.
 */
public class CommonUtils {

	private static final Logger _log = Logger.getLogger(CommonUtils.class);

	/**
	 * Up to two decimal places, trailing zeros dropped, and always '.' as the separator so the
	 * text can be parsed back with Double.parseDouble; e.g. 12.3456 prints as "12.35".
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

	/**
	 * Keys that MainOperator.initExtended adds to every operator block. They describe where the
	 * config came from, not the job itself.
	 */
	private static final List<String> INJECTED_CONFIG_KEYS = Arrays.asList("ConfigFile", "ConfigFileName",
			"ConfigFilePath", "fileName", "operatorNameGlobal");

	private CommonUtils() {
	}

	/**
	 * False when the raw value exactly matches an entry of the comma-separated "nullValues" of the
	 * stream stored under key. A stream without config has no null markers.
	 */
	@SuppressWarnings("unchecked")
	public static boolean isValueNotNull(Map<String, Object> inputDataStreamsConfig, String key, DataPayload payload) {
		Map<String, Object> dataStreamConfig = new HashMap<>();
		if (inputDataStreamsConfig != null && inputDataStreamsConfig.get(key) instanceof Map) {
			dataStreamConfig = (Map<String, Object>) inputDataStreamsConfig.get(key);
		}
		List<String> nullValues = new ArrayList<>();
		if (dataStreamConfig.containsKey("nullValues") && dataStreamConfig.get("nullValues") != null) {
			nullValues = Arrays.asList(dataStreamConfig.get("nullValues").toString().split(","));
		}
		return !nullValues.contains(payload.getVal());
	}

	/**
	 * Maps each stream's trimmed mnemonic to its stream key, e.g. "Hole Depth" -> "holeDepth".
	 * Streams without a mnemonic, or whose value is not a map, are skipped; when two streams share
	 * a mnemonic, the first one iterated wins.
	 */
	public static Map<String, String> parseDataStreams(Map<String, Object> inputDataStreamsConfig) {
		return parseDataStreams(null, inputDataStreamsConfig);
	}

	/**
	 * Same as parseDataStreams(Map), but only for streams whose comma-separated "typeOfAggregation"
	 * lists type, e.g. "avg,slope" matches both "avg" and "slope". A null type takes every stream.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> parseDataStreams(String type, Map<String, Object> inputDataStreamsConfig) {
		Map<String, String> dataStreams = new HashMap<>();
		for (Map.Entry<String, Object> dataStream : inputDataStreamsConfig.entrySet()) {
			if (dataStream.getValue() instanceof Map) {
				Map<String, Object> config = (Map<String, Object>) dataStream.getValue();
				if (type != null && !isAggregationType(config, type)) {
					continue;
				}
				if (config.containsKey("mnemonic") && !dataStreams.containsKey(String.valueOf(config.get("mnemonic")).trim())) {
					dataStreams.put(String.valueOf(config.get("mnemonic")).trim(), dataStream.getKey());
				}
			}
		}
		return dataStreams;
	}

	private static boolean isAggregationType(Map<String, Object> config, String type) {
		if (config.get("typeOfAggregation") == null) {
			return false;
		}
		for (String aggregation : config.get("typeOfAggregation").toString().split(",")) {
			if (aggregation.trim().equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates <outputPath>/<yyyy_MM_ddTHH_mm_ss_SSS>_<name> with any missing parents and returns
	 * its absolute path. Local time to the millisecond keeps runs apart; an existing directory is
	 * reused.
	 */
	public static String createDir(String outputPath, String name) {
		File file = new File(outputPath + File.separator + getDateTime() + "_" + name);
		if (!file.exists()) {
			if (file.mkdirs()) {
				_log.info("Root Directory is created! [ " + file.getName() + " ]");
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * Same naming as createDir(outputPath, name), but the directory sits in the working directory
	 * and only its name, which is relative, is returned.
	 */
	public static String createDir(String name) {
		File file = new File(getDateTime() + "_" + name);
		if (!file.exists()) {
			if (file.mkdir()) {
				_log.info("Root Directory is created! [ " + file.getName() + " ]");
			}
		}
		return file.getName();
	}

	private static String getDateTime() {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");
		String dateTime = dtf.format(LocalDateTime.now());
		return dateTime.replace("/", "_").replace(":", "_").replace(".", "_").replace(" ", "T");
	}

	/**
	 * Moves src to <basePath>/<targetFolder>/<fileName>, creating the folder if needed. With
	 * replaceExisting a file already there is overwritten (validConfig, invalidConfig); without
	 * it the move fails and the source stays where it is, so a file already in deploy is kept.
	 * Failures are only logged.
	 */
	public static void moveFile(String basePath, Path src, String fileName, String targetFolder, boolean replaceExisting) {
		try {
			File folder = new File(basePath + File.separator + targetFolder);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			Path target = new File(folder, fileName.trim()).toPath();
			if (replaceExisting) {
				Files.move(src, target, StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.move(src, target);
			}
			_log.info("CommonUtils -moveFile() -Message: " + src + " moved to " + target);
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("CommonUtils -moveFile() -Message: Failed to move " + src + " to " + targetFolder + " -Error: " + e.getMessage(), e);
			} else {
				_log.error("CommonUtils -moveFile() -Message: Failed to move " + src + " to " + targetFolder + " -Error: " + e.getMessage());
			}
		}
	}

	/**
	 * JSON {operatorNameGlobal: operatorConfig} for the job_config column, read back by
	 * MainOperator.initExtended. Null keys and the ConfigFile entry are left out: ConfigFile is
	 * the whole file map, which holds this operator block again, so it cannot be written as JSON.
	 */
	public static String getNewObjectConfigMap(Map<String, Object> operatorConfig, String operatorNameGlobal) {
		Map<String, Object> mapRefrence = new HashMap<>();
		for (Map.Entry<String, Object> itr : operatorConfig.entrySet()) {
			if (itr.getKey() != null && !"ConfigFile".equals(itr.getKey())) {
				mapRefrence.put(itr.getKey(), itr.getValue());
			}
		}

		Map<String, Object> finalMapRefrence = new HashMap<>();
		finalMapRefrence.put(operatorNameGlobal, mapRefrence);

		return new Gson().toJson(finalMapRefrence);
	}

	/**
	 * True when both operator configs are equal once the keys initExtended adds are ignored.
	 * Those keys are removed from runningConfig, which callers pass as a copy; newConfig is left
	 * unchanged.
	 */
	public static boolean compareMapObject(HashMap<String, Object> runningConfig, Map<String, Object> newConfig, String operatorName) {
		Map<String, Object> compareConfig = new HashMap<>(newConfig);
		for (String key : INJECTED_CONFIG_KEYS) {
			runningConfig.remove(key);
			compareConfig.remove(key);
		}
		boolean isSame = runningConfig.equals(compareConfig);
		_log.debug("CommonUtils -compareMapObject() -Operator: " + operatorName + " -SameConfig: " + isSame);
		return isSame;
	}

	/**
	 * Formats a duration in seconds as "<days> days HH:mm:ss", e.g. 90061 gives "1 days 01:01:01".
	 */
	public static String getFormattedDurationByDay(long seconds) {
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		return String.format("%d days %02d:%02d:%02d", days, hours, minutes, secs);
	}
}
