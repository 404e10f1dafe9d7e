/*
 * A Jet processor that turns each windowed group of raw channel payloads into one list of output
 * payloads and emits that list under a configurable key. The constructor reads the connection
 * settings and keeps the seed maps. init binds three distributed maps, on a separate Hazelcast
 * client cluster or on the Jet instance, and copies the seeds into them. For each item,
 * getOutputDataStreams maps raw names to output names, drops readings that are infinite,
 * configured as null or out of range, and aggregates the rest or takes the latest. tryProcess then
 * stamps one time on the results, adds cached last known values and updates that cache.
 */
package com.garmenex.pr.processor;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.map.IMap;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.BCAggregations;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class DataStreamOperationP extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the value set by the most recently built instance is shared by every instance in
	 * the JVM; it becomes the cluster name of the remote client.
	 */
	private static String groupname = "bluecardinal-dev";
	private String groupPassword = "";
		
	private String remoteCacheHost = "localhost";
	private int remoteCachePort = 6701;
	/**
	 * When true, init connects a Hazelcast client to remoteCacheHost:remoteCachePort instead of
	 * using the Jet instance's own maps.
	 */
	private boolean isRemoteCacheEnable = false;
	
	/**
	 * Key of the entry emitted for each processed item.
	 */
	private String payloadIdentifier = "datastreams";
	
	/**
	 * Raw channel names checked for a last known value fallback on every item.
	 */
	private List<String> channelFilter;
	private boolean datapushEnable = false;
	
	/**
	 * Output name to last emitted value, written only for streams whose config sets lastKnownValue
	 * to true.
	 */
	private IMap<String, String> lastKnownValues;
	/**
	 * Raw channel name to output name; raw names with no entry produce no output.
	 */
	private IMap<String, String> dataStreams;
	/**
	 * Output name to its settings: lastKnownValue, nullValues, noAggregation, minimum, maximum and
	 * typeOfAggregation.
	 */
	private IMap<String, Map<String, Object>> dataStreamsConfig;
	
	private transient HazelcastInstance hzClient;
	
	private double freq=100;
	
	/**
	 * Seed data held from construction until init copies it into the distributed maps.
	 */
	private Map<String, String> origDataStreamsTemp;
	private Map<String, String> lastKnownValueMapTemp;
	private Map<String, Map<String, Object>> origDataStreamConfigsTemp;
	
	/** The Constant _log. */
	private static final Logger _log = Logger.getLogger(DataStreamOperationP.class);
	
	/**
	 * Only keys present with a non-null value change the defaults; each value is turned to text
	 * first, so remoteCacheEnable is true only for the text "true" in any letter case.
	 */
	public DataStreamOperationP(Map<String, String> lastKnownValueMap, Map<String, String> origDataStreams,
		Map<String, Map<String, Object>> origDataStreamConfigs,		
		Map<String, Object> operatorConfig, List<String> channelFilter, double freq, boolean datapushEnable) {
		
		this.lastKnownValueMapTemp = lastKnownValueMap;
		this.origDataStreamsTemp = origDataStreams;
		this.origDataStreamConfigsTemp = origDataStreamConfigs;
		this.freq = freq;		
		this.datapushEnable = datapushEnable;	
		this.channelFilter = channelFilter;
		
		if (operatorConfig.containsKey("groupname") && operatorConfig.get("groupname") != null) {
			groupname = String.valueOf(operatorConfig.get("groupname"));
		}
		if (operatorConfig.containsKey("groupPassword") && operatorConfig.get("groupPassword") != null) {
			groupPassword = String.valueOf(operatorConfig.get("groupPassword"));
		}
		if (operatorConfig.containsKey("remoteCacheEnable") && operatorConfig.get("remoteCacheEnable") != null) {
			isRemoteCacheEnable = Boolean.valueOf(String.valueOf(operatorConfig.get("remoteCacheEnable")));
		}
		if (operatorConfig.containsKey("remoteCacheHost") && operatorConfig.get("remoteCacheHost") != null) {
			remoteCacheHost = String.valueOf(operatorConfig.get("remoteCacheHost"));
			// A blank host falls back to localhost.
			if(remoteCacheHost.trim().isEmpty()) {
				remoteCacheHost = "localhost";
			}
		}
		
		if (operatorConfig.containsKey("remoteCachePort") && operatorConfig.get("remoteCachePort") != null) {
			// A value that does not parse as an integer, such as "abc", leaves 6701 in place.
			try {
				remoteCachePort = Integer.valueOf(String.valueOf(operatorConfig.get("remoteCachePort")));
			} catch(Exception ex) {}
		}
		
		if (operatorConfig.containsKey("payloadIdentifier") && operatorConfig.get("payloadIdentifier") != null) {
			try {
				payloadIdentifier = String.valueOf(operatorConfig.get("payloadIdentifier")).trim();
			} catch(Exception ex) {}
		}

	}

	@Override
	protected void init(Processor.Context context) throws Exception {
		super.init(context);
		
		if(isRemoteCacheEnable) {
			ClientConfig config = new ClientConfig();
			// Host and port are joined as "host:port", for example "localhost:6701" with the
			// defaults.
			config.getNetworkConfig().addAddress(new String[] { remoteCacheHost + ":" + remoteCachePort });
			config.setClusterName(groupname);

			HazelcastInstance hzInstance = HazelcastClient.newHazelcastClient(config);
			hzClient = hzInstance;
								
			lastKnownValues = hzInstance.getMap("lastKnownValue");
			dataStreams = hzInstance.getMap("dataStreams");
			dataStreamsConfig = hzInstance.getMap("dataStreamsConfig");
		} else {
			JetInstance jetInstance = context.jetInstance();
			
			lastKnownValues = jetInstance.getMap("lastKnownValue");
			dataStreams = jetInstance.getMap("dataStreams");
			dataStreamsConfig = jetInstance.getMap("dataStreamsConfig");
		}
		
		// putAll replaces existing entries under the same keys, so each processor instance
		// rewrites the seeds when it starts.
		lastKnownValues.putAll(this.lastKnownValueMapTemp);
		dataStreams.putAll(this.origDataStreamsTemp);
		dataStreamsConfig.putAll(this.origDataStreamConfigsTemp);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {
		try {
			// The item's value must map raw channel names to payload lists; any other type throws
			// here and is logged below.
			TimestampedEntry<String, Map<String, List<DataPayload>>> dtPayloadTimeentry = (TimestampedEntry<String, Map<String, List<DataPayload>>>) item;
			Map<String, List<DataPayload>> payloads = dtPayloadTimeentry.getValue();
			if (payloads == null || payloads.isEmpty()) {
				return true;
			}
		
			_log.info("DataStreamOperationP::::Input Data-->" + dtPayloadTimeentry);
			List<DataPayload> targetPayloads = getOutputDataStreams(payloads, freq, datapushEnable);
			_log.info("DataStreamOperationP::::Output Data-->" + targetPayloads);
			
			// One wall clock time is given to every payload in the emitted list, fillers and
			// results alike.
			long ts = System.currentTimeMillis();
			List<DataPayload> dtPayloads = new ArrayList<>();
			// Fill in the last known value for filtered streams that produced no output
			for(String dataStream: this.channelFilter) {
				String finalNm = this.dataStreams.get(dataStream);
				
				// With a null output name nothing matches, and the check below then skips the
				// stream.
				DataPayload data = targetPayloads.stream().filter(payload -> payload.getNm().equals(finalNm)).findFirst().orElse(null);
				
				boolean lastKnownValue = false; 
				Map<String, Object> dataStreamConfig = new HashMap<>();
				if(finalNm != null && dataStreamsConfig.containsKey(finalNm)) {
					dataStreamConfig = dataStreamsConfig.get(finalNm);
				}
				if(dataStreamConfig.containsKey("lastKnownValue") && dataStreamConfig.get("lastKnownValue") != null) {
					lastKnownValue = Boolean.valueOf(dataStreamConfig.get("lastKnownValue").toString());
				}
				
				// A filler is added only when the config enables lastKnownValue, the raw name is
				// mapped, no result exists and the cache holds a value; its unit comes from the
				// raw name's entry in mnemonicUoMMap, else UNITLESS.
				if(lastKnownValue &&  (finalNm != null) && (data == null) && (lastKnownValues.containsKey(finalNm))) {
					dtPayloads.add(new DataPayload(ts, finalNm, String.valueOf(lastKnownValues.get(finalNm)), "A",(YhChannelConfig.mnemonicUoMMap.containsKey(dataStream) ? YhChannelConfig.mnemonicUoMMap.get(dataStream) : "UNITLESS"), freq, datapushEnable, false));
				}
			}
			// Fillers come first in the list, then the real results.
			for(DataPayload payload: targetPayloads) {
				payload.setTs(ts);
				
				boolean lastKnownValue = false; 
				Map<String, Object> dataStreamConfig = new HashMap<>();
				if(dataStreamsConfig.containsKey(payload.getNm())) {
					dataStreamConfig = dataStreamsConfig.get(payload.getNm());
				}
				if(dataStreamConfig.containsKey("lastKnownValue") && dataStreamConfig.get("lastKnownValue") != null) {
					lastKnownValue = Boolean.valueOf(dataStreamConfig.get("lastKnownValue").toString());
				}
				
				// Only streams that opt in refresh the cache, which later windows fall back on.
				if(lastKnownValue) {					
					lastKnownValues.set(payload.getNm(), payload.getVal());
				}
				
				dtPayloads.add(payload);
			}

			// Returning false makes Jet offer the same item again, which reruns every step above.
			if (!tryEmit(new AbstractMap.SimpleEntry<>(this.payloadIdentifier, dtPayloads))) {
				return false;
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("DataStreamOperationP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage(), e);
			} else {
				_log.error("DataStreamOperationP -tryProcess() -Message: Unable to process data payload. -Error:"
						+ e.getMessage());
			}
		}
		return true;
	}
		
	
	/**
	 * Builds the result payloads for each raw channel, in the iteration order of the input map.
	 */
	private List<DataPayload> getOutputDataStreams(Map<String, List<DataPayload>> payloads, double freq, boolean datapushEnable) {
		List<DataPayload> dtPayloads = new ArrayList<>();
		for (Map.Entry<String, List<DataPayload>> entry : payloads.entrySet()) {
			List<DataPayload> map = entry.getValue();
			if (map == null || map.size() <= 0)
				continue;
			
			String typ = "A";
			String name = entry.getKey();
			boolean noAggregation = false;
			String uom = "UNITLESS";
			
			long ts = System.currentTimeMillis();
			// With no dataStreams map the name becomes empty text and is not skipped.
			String finalNm = this.dataStreams != null ? this.dataStreams.get(name) : "";
			if (finalNm == null)
				continue;
						
			Map<String, Object> dataStreamConfig = new HashMap<>();
			if(dataStreamsConfig != null && dataStreamsConfig.containsKey(finalNm)) {
				dataStreamConfig = dataStreamsConfig.get(finalNm);
			}
			
			List<String> nullValues = new ArrayList<String>();
			if(dataStreamConfig.containsKey("nullValues") && dataStreamConfig.get("nullValues") != null) {
				// Entries are split on commas without trimming and compared with the text form of
				// each double, so "-999.0" matches -999 but "-999" does not.
				nullValues = Arrays.asList(dataStreamConfig.get("nullValues").toString().split(","));
			}
			if(dataStreamConfig.containsKey("noAggregation") && dataStreamConfig.get("noAggregation") != null) {
				noAggregation = Boolean.valueOf(dataStreamConfig.get("noAggregation").toString().trim());
			}
			
			DataPayload latestPayload = null;
			List<DataPayload> values = new ArrayList<>();
			for (DataPayload dataPayload : map) {
				name = dataPayload.getNm();
				// Unit and type end as those of the last payload in the list, whether or not it
				// passes the filters below.
				uom = dataPayload.getUom();
				typ = dataPayload.getTyp();
				
				// The latest payload is chosen before filtering, so noAggregation can emit a
				// reading the range or null checks would drop; equal times keep the earlier
				// payload.
				if(latestPayload == null || dataPayload.getTs() > latestPayload.getTs()) {
					latestPayload = dataPayload;
				}
				
				// Infinite readings are found by comparing text forms, "Infinity" and "-Infinity";
				// NaN passes this check.
				if (Double.toString(Double.NEGATIVE_INFINITY).equals(Double.valueOf(dataPayload.getValue()).toString())
						|| Double.toString(Double.POSITIVE_INFINITY)
								.equals(Double.valueOf(dataPayload.getValue()).toString())
						|| nullValues.contains(String.valueOf(dataPayload.getValue()))) {
					continue;
				}
				
				Double mininum = null;
				Double maximum = null;
				DataPayload val = dataPayload;
				if(dataStreamConfig.containsKey("maximum") && dataStreamConfig.get("maximum") != null && !dataStreamConfig.get("maximum").toString().trim().isEmpty()) {
					maximum = Double.valueOf(dataStreamConfig.get("maximum").toString().trim());
				}
				if(dataStreamConfig.containsKey("minimum") && dataStreamConfig.get("minimum") != null && !dataStreamConfig.get("minimum").toString().trim().isEmpty()) {
					mininum = Double.valueOf(dataStreamConfig.get("minimum").toString().trim());
				}
				
				// Bounds are exclusive: with minimum 0 and maximum 100, readings of 0 and 100 are
				// dropped and 50 is kept; when maximum is not above minimum every reading is
				// dropped.
				if(mininum != null && maximum != null) {
					if(maximum > mininum) {
						if(dataPayload.getValue() > mininum && dataPayload.getValue() < maximum) {
							val = dataPayload;
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else if(mininum != null) { 
					if(dataPayload.getValue() > mininum) {
						val = dataPayload;
					} else {
						continue;
					}
				
				} else if(maximum != null) {
					if(dataPayload.getValue() < maximum) {
						val = dataPayload;
					} else {
						continue;
					}
				} 
					
				values.add(val);
			}

			// latestPayload is set because the list was checked to be non-empty above.
			if(noAggregation) {
                DataPayload payload = new DataPayload(ts, finalNm, latestPayload.getVal(), typ, uom, freq, datapushEnable, false);
                dtPayloads.add(payload);
			} else {
				
				// Defaults to average; the surviving readings, possibly none, go to BCAggregations
				// with the output name.
				String typeOfAggregation = "avg";
				if(dataStreamConfig.containsKey("typeOfAggregation") && dataStreamConfig.get("typeOfAggregation") != null && !dataStreamConfig.get("typeOfAggregation").toString().trim().isEmpty()) {
					typeOfAggregation = dataStreamConfig.get("typeOfAggregation").toString().trim();
				}
				dtPayloads.addAll(BCAggregations.aggregateByType(typeOfAggregation, finalNm, values));
			}
			
		}

		return dtPayloads;
	}

	@Override
	public void close() throws IOException {		
		if (hzClient != null) {
			// Only a remote client is shut down, and clearing the field makes a second close do
			// nothing.
			hzClient.shutdown();
			hzClient = null;
		}
	}

}
