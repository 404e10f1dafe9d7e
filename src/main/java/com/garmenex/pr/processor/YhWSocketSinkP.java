package com.garmenex.pr.processor;

import com.garmenex.bc.jobs.JobConfiguration;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.YhChannelConfig;
import com.garmenex.pr.yh.sink.CsvSinkProcess;
import com.garmenex.pr.yh.sink.YhWSocketPublisher;
import com.hazelcast.function.FunctionEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Jet sink that publishes each item's output-stream payloads to the YellowHammer server. It shares
 * CsvSinkProcess's construction (tagNum rewrite, one YhWSocketPublisher per output device) and,
 * instead of writing CSV rows, hands every device the payloads of the streams it lists under
 * outputdevices[].channels (all streams for a device without a channel list).
 */
public class YhWSocketSinkP<T> extends CsvSinkProcess<T> {

	private static final long serialVersionUID = 1L;
	private static final Logger _log = Logger.getLogger(YhWSocketSinkP.class);

	public YhWSocketSinkP(@Nonnull Map<String, Object> context,
			@Nonnull Map<String, Map<String, Object>> outputDataStreams,
			@Nonnull FunctionEx<T, List<DataPayload>> toDataPayloadF, @Nonnull JobConfiguration jobConfiguration,
			@Nonnull List<Object> outputDevicesConfig, YhChannelConfig yhChannelConfig) throws InterruptedException {
		super(context, outputDataStreams, toDataPayloadF, jobConfiguration, outputDevicesConfig, yhChannelConfig);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			// A failing item is logged and consumed, as in CsvSinkProcess.
			List<DataPayload> dataPayload = toDataPayloadF.apply((T) item);
			for (Map.Entry<String, YhWSocketPublisher> device : deviceSinkConfig.entrySet()) {
				String deviceName = device.getKey();
				boolean hasChannelList = channelConfig.values().stream().anyMatch(d -> d.contains(deviceName));
				List<DataPayload> devicePayloads = new ArrayList<>();
				for (DataPayload payload : dataPayload) {
					if (outputDataStreams.containsKey(payload.getKey()) && (!hasChannelList
							|| (channelConfig.containsKey(payload.getKey())
									&& channelConfig.get(payload.getKey()).contains(deviceName)))) {
						devicePayloads.add(payload);
					}
				}
				device.getValue().process(devicePayloads);
				if (_log.isDebugEnabled()) {
					_log.debug("YhWSocketSinkP :: " + deviceName + " :: " + devicePayloads);
				}
			}
		} catch (Exception e) {
			_log.error("YhWSocketSinkP -tryProcess() -Message: Unable to publish data. -Error: " + e.getMessage());
		}
		return true;
	}
}
