/*
 * Connects a YhWSocketPublisher to a PayloadManager. initialize checks the parameters and sets up
 * the manager, then builds the channel configuration JSON from the publisher's output and
 * completes the handshake before starting the manager. After that, process forwards payloads
 * together with the publisher's channels, terminate closes the manager, and channelConfig rebuilds
 * the configuration for a given line. initialize must run first, because outputConfig reads the
 * deviceName and fidelityhint parameters that it stores.
 */
package com.garmenex.pr.yh.sink;

import com.google.gson.Gson;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceWebSocketSink {
	private static final Logger _log = Logger.getLogger(DeviceWebSocketSink.class);
	private String _context;
	private String deviceName;
	private PayloadManager messageHandler = new PayloadManager();
	private Map<String, Object> paramMap_ = new HashMap<>();
	private YhWSocketPublisher deviceSink;
	/**
	 * Highest fidelity in Hz, taken during outputConfig from the fidelityhint parameter or from
	 * the largest channel value.
	 */
	private double frequency = 0;

	public DeviceWebSocketSink(YhWSocketPublisher deviceSinkOp) {
		this.deviceSink = deviceSinkOp;
	}

	/**
	 * Returns true only on the first successful call; once _context is set, later calls skip the
	 * handshake and return false. A failed setup returns false, while a missing device name or a
	 * failed handshake is rethrown wrapped in a RuntimeException.
	 */
	public boolean initialize(Map<String, Object> paramMap_) {
		this.paramMap_ = paramMap_;
		try {
			if (!paramMap_.containsKey("deviceName")) {
				throw new RuntimeException("-JobName: " + deviceSink.getJobConfiguration().getJobInfo().getJobName()
						+ " Device name not specified into the configuration");
			}
			this.deviceName = paramMap_.get("deviceName").toString();

			if (!messageHandler.setup(paramMap_, deviceSink.getJobConfiguration().getJobInfo().getJobName(),
					deviceSink.getJobConfiguration())) {
				return false;
			}
			if (_context == null) {
				this._context = outputConfig();
				_log.info("Configuration Json: " + _context);
				if (!messageHandler.handshake(_context, paramMap_)) {
					_log.error("DeviceWebSocketSink -initialize() -JobName: "
							+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
							+ " -Message:Not able to configured device with the YellowHammer server for given configuration -Context:"
							+ _context);
					throw new RuntimeException("-JobName: "
							+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
							+ " Not able to configured device with the YellowHammer server for given configuration");
				}
				messageHandler.start();
				return true;
			}
		} catch (Exception exp) {
			_log.error("DeviceWebSocketSink -initialize() -JobName: "
					+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
					+ " -Message:Failed to initialize DeviceWebSocketSink. -Error:" + exp.getMessage(), exp);
			throw new RuntimeException("-JobName: "
					+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
					+ " Failed to initialize DeviceWebSocketSink", exp);
		}
		return false;
	}

	public void process(List<DataPayload> dataPayload) {
		messageHandler.stream(deviceSink.getChannels(), dataPayload);
	}

	public void terminate() throws InterruptedException {
		messageHandler.close(false);
	}

	/**
	 * Normalizes the publisher's configuration JSON: deviceName is replaced by this sink's name,
	 * and each channel's mnemonic is trimmed and its fidelityhint rewritten as a double followed
	 * by Hz. Any failure, including empty output or missing channels, is logged and rethrown
	 * wrapped.
	 */
	public String outputConfig() {
		String output = deviceSink.outputConfig();
		this.frequency = 0;
		try {
			if (output == null || output.isEmpty()) {
				throw new RuntimeException("-JobName: " + deviceSink.getJobConfiguration().getJobInfo().getJobName()
						+ " Device configuration is not available");
			}
			// A fidelityhint parameter overrides every channel and must lie in (0, 400]; "50" sets
			// each channel to 50.0Hz.
			if (paramMap_.containsKey("fidelityhint")) {
				String freq = paramMap_.get("fidelityhint").toString();

				if (freq != null && !freq.isEmpty()) {
					this.frequency = Double.valueOf(freq.trim());
					if (frequency <= 0 || frequency > 400) {
						throw new Exception("-JobName: "
								+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
								+ " Invalid value set for 'fidelityhint' params.");
					}
				}
			}
			Gson gson = new Gson();
			// Gson reads the JSON into a generic map, so channels arrives as a list of maps.
			Map<String, Object> configMap = gson.fromJson(output, Map.class);
			if (deviceName != null) {
				configMap.put("deviceName", deviceName);
			}
			List<Map<String, Object>> channels = (List<Map<String, Object>>) configMap.get("channels");
			if (channels != null && !channels.isEmpty()) {
				boolean isFrequncyAssigned = false;
				List<Map<String, Object>> newChannels = new ArrayList<>();
				String err = "";
				for (Map<String, Object> channel : channels) {
					Map<String, Object> newChannel = new HashMap<>();
					newChannel.putAll(channel);
					// The first channel with a blank mnemonic, a blank fidelityhint or an
					// out-of-range value stops the loop and fails the whole configuration.
					if (channel.get("mnemonic") == null || channel.get("mnemonic").toString().trim().isEmpty()) {
						err = "No 'mnemonic' found in device configuration json for channel [ channelid: "
								+ channel.get("channelid") + "].";
						break;
					} else {
						newChannel.put("mnemonic", channel.get("mnemonic").toString().trim());
						if (frequency > 0) {
							newChannel.put("fidelityhint", frequency + "Hz");
						} else {
							String fidelityhint = (String) channel.get("fidelityhint");
							if (fidelityhint == null || fidelityhint.trim().isEmpty()) {
								err = "No 'fidelityhint' value found in device configuration json for channel [ mnemonic: "
										+ channel.get("mnemonic") + "].";
								break;
							} else {
								// numeric part before the "Hz" suffix
								String fid = fidelityhint.trim().substring(0, fidelityhint.trim().indexOf('H'));
								// For "10Hz" the substring is "10", parsed to 10.0 and stored back
								// as 10.0Hz; a hint with no H makes substring throw, which is
								// caught below.
								double newFidelityhint = Double.valueOf(fid);
								if (newFidelityhint <= 0 || newFidelityhint > 400) {
									err = "Invalid 'fidelityhint' value available in device configuration json for channel [ mnemonic: "
											+ channel.get("mnemonic") + "].";
									break;
								}
								// Keeps the largest channel hint: channels at 10Hz and 25Hz leave
								// frequency at 25.
								if (!isFrequncyAssigned || newFidelityhint > frequency) {
									frequency = newFidelityhint;
									isFrequncyAssigned = true;
								}
								newChannel.put("fidelityhint", newFidelityhint + "Hz");
							}
						}
						newChannels.add(newChannel);
					}
				}
				if (!err.isEmpty()) {
					throw new RuntimeException("-JobName: "
							+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
							+ " Invalid device configuration json. " + err);
				}
				configMap.put("channels", newChannels);
				output = gson.toJson(configMap);
			} else {
				throw new RuntimeException("-JobName: "
						+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
						+ " No channels available in device configuration json.");
			}
		} catch (Exception exp) {
			_log.error("DeviceWebSocketSink -outputConfig() -JobName: "
					+ deviceSink.getJobConfiguration().getJobInfo().getJobName()
					+ " -Message:Failed to parse device configuration json -Error:" + exp.getMessage(), exp);
			throw new RuntimeException("-JobName: " + deviceSink.getJobConfiguration().getJobInfo().getJobName()
					+ " Failed to parse device configuration json.", exp);
		}
		return output;
	}

	public void channelConfig(String line) {
		// Recomputes the configuration JSON on each call, so the manager receives the current
		// channel settings together with the given line.
		this._context = outputConfig();
		messageHandler.configChannel(line, _context);
	}
}
