/*
 * Jet sink that turns each item into payloads and records the latest value of every key configured
 * in outputDataStreams. For each matching item it appends one CSV row to a file under the job root
 * directory. The constructor first rewrites each stream's tagNum by type, then indexes channels
 * per device and creates one YhWSocketPublisher per distinct device name; close terminates those
 * publishers. The header and every row take their columns from the iteration order of
 * outputDataStreams, and values persist across items, so a column absent from the current item
 * repeats its last seen value.
 */
package com.garmenex.pr.yh.sink;

import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.time.DateFormatUtils;

public class CsvSinkProcess<T> extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private Map<String, Object> context;
	protected FunctionEx<T, List<DataPayload>> toDataPayloadF;
	protected Map<String, Map<String, Object>> outputDataStreams;
	private Map<String, String> mapStreams = new HashMap<>();
	private List<Object> outputDevicesConfig;
	protected Map<String, YhWSocketPublisher> deviceSinkConfig = new HashMap<>();
	protected Map<String, List<Object>> channelConfig = new HashMap<>();
	private Map<String, List<DataPayload>> devicePayloadData = new HashMap<>();
	/**
	 * Set only when no device list is given; otherwise it stays empty and shows blank in the debug
	 * log.
	 */
	private String deviceName = "";
	private JobConfiguration jobConfiguration = new JobConfiguration();
	private static final Logger _log = Logger.getLogger(CsvSinkProcess.class);
	private YhChannelConfig yhChannelConfig;
	/**
	 * Resolved on the first writeData call and reused by every later call.
	 */
	private File standMataData = null;
	private BufferedWriter brw = null;
	/**
	 * Formats with up to ten fraction digits and no trailing zeros: 2.50 prints as 2.5 and 1.0 as
	 * 1.
	 */
	public static final DecimalFormat decimalFormat = new DecimalFormat("#.##########");

	public CsvSinkProcess(@Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF, @Nonnull JobConfiguration jobConfiguration,
			@Nonnull List<Object> outputDevicesConfig, YhChannelConfig yhChannelConfig) throws InterruptedException {
		this.context = context;
		this.toDataPayloadF = toDataPayloadF;
		this.outputDataStreams = outputDataStreams;
		this.outputDevicesConfig = outputDevicesConfig;
		this.jobConfiguration = jobConfiguration;
		this.yhChannelConfig = yhChannelConfig;
		// tagNum rewriting runs before the publishers are built, so they receive the already
		// rewritten outputDataStreams.
		addTagNum();
		addOutChannelDetails();
		if (!outputDevicesConfig.isEmpty()) {
			Map<String, List<Object>> devicesConfiguration = new HashMap<>();
			for (Object outputConfig : outputDevicesConfig) {
				Map<String, Object> deviceConfig = (Map<String, Object>) outputConfig;
				String deviceName = deviceConfig.get("deviceName").toString();
				List<Object> channels = (List<Object>) deviceConfig.get("channels");
				// Entries with the same device name merge, and channels from later entries are
				// appended only when not already present by equals: [a,b] then [b,c] becomes
				// [a,b,c]. The merged list is the first entry's own list object, so the caller's
				// configuration list grows in place.
				if (devicesConfiguration.containsKey(deviceName)) {
					List<Object> existingChannels = devicesConfiguration.get(deviceName);
					for (Object object : channels) {
						if (!existingChannels.contains(object)) {
							existingChannels.add(object);
						}
					}
					devicesConfiguration.put(deviceName, existingChannels);
				} else {
					devicesConfiguration.put(deviceName, channels);
				}
			}
			for (Map.Entry<String, List<Object>> outputConfig : devicesConfiguration.entrySet()) {
				String deviceName = outputConfig.getKey();
				// The shared context map is overwritten for each device before its publisher is
				// created, so after the loop it holds the last device's name.
				context.put("deviceName", deviceName);
				YhWSocketPublisher deviceSink = new YhWSocketPublisher(context, this.outputDataStreams,
						jobConfiguration, outputConfig.getValue());
				deviceSinkConfig.put(outputConfig.getKey(), deviceSink);
				// Waits five seconds after each publisher, so construction takes about five
				// seconds per distinct device and can be interrupted.
				Thread.sleep(5000);
			}
		} else if (context.containsKey("deviceName")) {
			this.deviceName = context.get("deviceName").toString();
			YhWSocketPublisher deviceSink = new YhWSocketPublisher(context, this.outputDataStreams, jobConfiguration,
					new ArrayList<>());
			deviceSinkConfig.put(deviceName, deviceSink);
		}
	}

	@Override
	protected void init(@Nonnull Context ctx) throws Exception {
		super.init(ctx);
	}

	@Override
	public boolean complete() {
		// Returning false reports the processor as unfinished after input ends, so Jet keeps
		// calling complete.
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			List<DataPayload> dataPayload = toDataPayloadF.apply((T) item);
			long ts = 0;
			boolean matched = false;
			// Only payloads whose key is a configured stream are recorded; ts ends as the
			// timestamp of the last matching payload in the list.
			if (!outputDataStreams.isEmpty()) {
				for (DataPayload payload : dataPayload) {
					if (outputDataStreams.containsKey(payload.getKey())) {
						mapStreams.put(payload.getKey(), payload.getVal());
						ts = payload.getTs();
						matched = true;
					}
				}

			}
			// A row is written only when this item matched at least one stream, so items without
			// configured keys add nothing to the file.
			if (matched && mapStreams.size() > 0) {
				String data = "";
				for (Map.Entry<String, Map<String, Object>> dataPayloads : outputDataStreams.entrySet()) {
					String value = "";
					// A TimeStamp column is copied as text. Every other present value must parse
					// as a double, otherwise the NumberFormatException reaches the catch below and
					// the whole row is dropped. Absent values print as a dash.
					if (dataPayloads.getKey().equalsIgnoreCase("TimeStamp")) {
						value = mapStreams.containsKey(dataPayloads.getKey()) ? mapStreams.get(dataPayloads.getKey())
								: "-";
					}
					else if (mapStreams.containsKey(dataPayloads.getKey())) {
						value = decimalFormat.format(Double.valueOf(mapStreams.get(dataPayloads.getKey())));
					} else {
						value = "-";
					}
					// Each value is followed by a comma, so every row ends with a trailing comma,
					// matching the header.
					data = data + value + ",";
				}
				if (!data.isEmpty()) {
					writeData(ts, data);
				}
			}
			if (_log.isDebugEnabled()) {
				_log.debug("YhWSocketSinkP :: " + deviceName + " :: " + outputDataStreams);
			}
		} catch (Exception e) {
			_log.error("unable to write data", e.getMessage());
		}
		// Returns true even after an exception, so the item is always consumed and never retried.
		return true;
	}

	/**
	 * Builds channelConfig as a map from channel name to the device names that list it; a device
	 * that lists the same channel in two entries appears twice.
	 */
	private void addOutChannelDetails() {
		if (!outputDevicesConfig.isEmpty()) {
			for (Object config : outputDevicesConfig) {
				Map<String, Object> deviceConfig = (Map<String, Object>) config;
				String deviceName = deviceConfig.get("deviceName").toString();
				List<Object> channels = (List<Object>) deviceConfig.get("channels");
				for (Object channel : channels) {
					if (!channelConfig.containsKey(channel.toString())) {
						channelConfig.put(channel.toString(), new ArrayList<>());
					}
					channelConfig.get(channel.toString()).add(deviceName);
				}
			}
		}
	}

	/**
	 * Rewrites each stream's tagNum by its type. "channel" maps the mnemonic through
	 * mnemonicChannelIdMap to channel_<id>, "device" maps through deviceNameFeedIdMap to
	 * device_<id>, and "well" uses the rig ID. Streams with no matching type keep their tagNum,
	 * and a missing lookup key yields the text null after the prefix.
	 */
	private void addTagNum() {
		for (Map.Entry<String, Map<String, Object>> outChannel : outputDataStreams.entrySet()) {
			try {
				Map<String, Object> outChannelConfig = outChannel.getValue();
				String outChannelKey = outChannel.getKey();
				if ((outChannelConfig.containsKey("type"))
						&& (outChannelConfig.get("type").toString() != null
								&& !outChannelConfig.get("type").toString().isEmpty()
								&& (outChannelConfig.get("type").toString().equalsIgnoreCase("channel")))) {
					// Only the inner stream map is changed, not the keys of outputDataStreams, so
					// iterating its entry set stays valid.
					outputDataStreams.get(outChannelKey).put("tagNum", "channel_"
							+ this.yhChannelConfig.mnemonicChannelIdMap.get(outChannelConfig.get("tagNum")));
				} else if ((outChannelConfig.containsKey("type"))
						&& (outChannelConfig.get("type").toString() != null
								&& !outChannelConfig.get("type").toString().isEmpty()
								&& (outChannelConfig.get("type").toString().equalsIgnoreCase("device")))) {
					outputDataStreams.get(outChannelKey).put("tagNum", "device_"
							+ this.yhChannelConfig.deviceNameFeedIdMap.get(outChannelConfig.get("tagNum")));
				} else if ((outChannelConfig.containsKey("type"))
						&& outChannelConfig.get("type").toString() != null
								&& !outChannelConfig.get("type").toString().isEmpty()
								&& (outChannelConfig.get("type").toString().equalsIgnoreCase("well"))) {
					outputDataStreams.get(outChannelKey).put("tagNum", "well_"
							+ new DecimalFormat("#").format(Double.parseDouble(String.valueOf(YhChannelConfig.rigInfo
									.getOrDefault("rigID", "0")))));
				}
			} catch (Exception e) {
				// Failures are logged per stream and the loop continues; the exception with its
				// stack trace is attached only when debug logging is on.
				if (_log.isDebugEnabled()) {
					_log.error("YhWSocketSinkP -addTagNum() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Exception occured while adding tagNum. \noutputDataStreams::\n"
							+ outputDataStreams + "\n-Error:" + e.getMessage(), e);
				} else {
					_log.error("YhWSocketSinkP -addTagNum() -JobName: "
							+ jobConfiguration.getJobInfo().getJobName()
							+ " -Message: Exception occured while adding tagNum. \noutputDataStreams::\n"
							+ outputDataStreams + "\n-Error:" + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean isCooperative() {
		// Non-cooperative, so Jet runs it on its own thread and the blocking file writes do not
		// stall other processors.
		return false;
	}

	@Override
	public void close() throws IOException {
		// Each publisher is terminated separately; an interrupt while stopping one is printed, and
		// the remaining publishers are still terminated.
		for (Map.Entry<String, YhWSocketPublisher> sinkConfig : deviceSinkConfig.entrySet()) {
			try {
				sinkConfig.getValue().terminate();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends one line made of the timestamp, formatted in the default time zone, followed by the
	 * encoded columns. The file is named from the job's asset ID: asset A7 gives A7_pyOutput.csv,
	 * and an empty ID gives pyOutput.csv.
	 */
	public void writeData(long timestamp, String encode) {
		try {
			if (standMataData == null) {
				String OutputFileName = jobConfiguration.getJobInfo().getAssetId();
				if (!OutputFileName.isEmpty()) {
					OutputFileName = OutputFileName + "_";
				}
				OutputFileName = OutputFileName + "pyOutput.csv";
				standMataData = new File(jobConfiguration.getRootDir() + File.separator + OutputFileName);

				// The header is written only when the file did not exist at the first call; an
				// existing file from an earlier run is appended to without a new header.
				if (!standMataData.isFile()) {
					standMataData.createNewFile();

					brw = new BufferedWriter(new FileWriter(standMataData, true));
					if (brw != null) {
						StringBuilder builder = new StringBuilder();
						builder.append("TIME" + ",");
						for (Map.Entry<String, Map<String, Object>> entry : outputDataStreams.entrySet()) {
							builder.append(entry.getKey() + ",");
						}
						brw.write(builder.toString() + "\n");
						brw.flush();
						brw.close();
					}
				}
			}

			// The writer is reopened in append mode and then flushed and closed for every row.
			brw = new BufferedWriter(new FileWriter(standMataData, true));
			if (brw != null) {
				StringBuilder builder = new StringBuilder();
				builder.append(DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss.SSS") + ",");
				builder.append(encode);
				brw.write(builder.toString() + "\n");
				brw.flush();
				brw.close();
			}
		} catch (Exception e) {
			_log.error("StandCalculation writeStandMetaData()", e.getMessage());
		} finally {
			if (brw != null) {
				try {
					brw.close();
				} catch (IOException closeEx) {
					_log.error("StandCalculation writeStandMetaData()", closeEx.getMessage());
				}
			}
		}
	}
}
