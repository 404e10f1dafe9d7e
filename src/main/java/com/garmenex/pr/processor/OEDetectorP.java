/*
 * Turns each windowed map of stream values into one output map, tagged with the key "ALL", and
 * adds a single state value taken from the most recent decision stream that reads "1". The
 * constructor reads its settings from a config map. init can start a Hazelcast client on a remote
 * map and register a listener whose callbacks fill extraPayload. tryProcess merges those cached
 * payloads into every output, and close shuts the client down. extraPayload is the only state
 * shared between the listener's callbacks and tryProcess.
 */
package com.garmenex.pr.processor;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.jet.core.Processor;
import com.hazelcast.map.IMap;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;
import com.garmenex.pr.common.OperationalEvents;
import com.garmenex.pr.common.TimestampedEntry;
import com.garmenex.pr.common.YhChannelConfig;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

public class OEDetectorP<T, K> extends AbstractProcessor implements Closeable, Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Cluster name for the remote client. It and the host, port and enable flag below are defaults
	 * that the constructor's config map may override.
	 */
	private String groupname            		= "bluecardinal-dev";
	private String groupPassword        		= "";
	private String remoteCacheHost              = "localhost";
	private int    remoteCachePort              = 6701;
	private boolean isRemoteCacheEnable         = false;
	
	/**
	 * Name of the remote map that gets a one-backup MapConfig and the entry listener.
	 */
	private String sourcename           		= "raw-data";
	private int fixedLag                		= 1000;
	
	/**
	 * Decision-stream keys. They decide the output state, are re-emitted when emitDecisions is
	 * set, and are the only keys the listener caches.
	 */
	private List<String> dataStreams;
	/**
	 * Keys whose values are only appended to a text builder. These are tested first in tryProcess,
	 * so a key listed here and in dataStreams is never treated as a decision stream.
	 */
	private List<String> extraDataStreams;
	private String outputDataStreamName;
	private boolean emitDecisions;
	private boolean datapushEnable;
	private boolean event;
	/**
	 * Latest remote payload per key, written by listener callbacks on Hazelcast event threads and
	 * read by tryProcess, hence a ConcurrentHashMap. A later event for the same key replaces the
	 * earlier payload.
	 */
	private Map<String, DataPayload> extraPayload = new ConcurrentHashMap<>();
	
	/**
	 * Transient, so it is not serialized with the processor: each instance starts its own client
	 * in init and releases it in close.
	 */
	private transient HazelcastInstance hzInstance;
	
	/**
	 * Every emitted entry carries this same key, whatever key the input had.
	 */
	private final String CONSTANT_KEY = "ALL";
	
	private static final Logger _log       = Logger.getLogger(OEDetectorP.class);
	
	/**
	 * Keys that are absent or null keep the field defaults. remoteCacheEnable becomes true only
	 * for the text "true" in any letter case, and a blank remoteCacheHost falls back to localhost.
	 */
	public OEDetectorP(@Nonnull Map<String, Object> configParams,
            @Nonnull boolean emitDecisions,
            @Nonnull boolean datapushEnable,
            @Nonnull boolean event,
            @Nonnull String outputDataStreamName , 
            @Nonnull List<String> dataStreams,
            @Nonnull List<String> extraDataStreams) {
		
		this.emitDecisions = emitDecisions;
		this.datapushEnable = datapushEnable;
		this.event = event;
		this.outputDataStreamName = outputDataStreamName;
		this.dataStreams = dataStreams;
		this.extraDataStreams = extraDataStreams;
		
		// fixedLag must parse as an integer or a NumberFormatException escapes the constructor. It
		// must not be 0, because the rate is 1000.0 / fixedLag: 1000 gives 1, 300 gives about
		// 3.33, and 4000 gives 0.25.
		if (configParams.containsKey("fixedLag") && configParams.get("fixedLag") != null && !configParams.get("fixedLag").toString().isEmpty()) {
			fixedLag = Integer.valueOf(configParams.get("fixedLag").toString());
		}
		if (configParams.containsKey("sourcename") && configParams.get("sourcename") != null) {
			sourcename = String.valueOf(configParams.get("sourcename"));
		}
		if (configParams.containsKey("groupname") && configParams.get("groupname") != null) {
			groupname = String.valueOf(configParams.get("groupname"));
		}
		if(configParams.containsKey("groupPassword") && configParams.get("groupPassword") != null) {
			groupPassword = String.valueOf(configParams.get("groupPassword"));
		}
		if (configParams.containsKey("remoteCacheEnable") && configParams.get("remoteCacheEnable") != null) {
			isRemoteCacheEnable = Boolean.valueOf(String.valueOf(configParams.get("remoteCacheEnable")));
		}
		if(configParams.containsKey("remoteCacheHost") && configParams.get("remoteCacheHost") != null) {
			remoteCacheHost = String.valueOf(configParams.get("remoteCacheHost"));
			if(remoteCacheHost.trim().isEmpty()) {
				remoteCacheHost = "localhost";
			}
		}
		if(configParams.containsKey("remoteCachePort") && configParams.get("remoteCachePort") != null) {
			try {
				remoteCachePort = Integer.valueOf(String.valueOf(configParams.get("remoteCachePort")));
			}catch (Exception e) {
				// Invalid port: keep the default
			}
		}
	}
	
	/**
	 * Connects a client to host:port in cluster groupname, stores it in hzInstance so close can
	 * shut it down, registers a one-backup MapConfig under sourcename and returns that map. It is
	 * called only from init, and only when the remote cache is enabled.
	 */
	private IMap<String, DataPayload> createExternalHazelcastMap() {
		ClientConfig config = new ClientConfig();
		config.getNetworkConfig().addAddress(remoteCacheHost + ":" + remoteCachePort);
		config.setClusterName(groupname);
		hzInstance = HazelcastClient.newHazelcastClient(config);
		// Setup cache Map begin
		MapConfig mapConfig = new MapConfig(sourcename).setBackupCount(1);
		hzInstance.getConfig().addMapConfig(mapConfig);
		IMap<String, DataPayload> sourceMap = hzInstance.getMap(sourcename);
		return sourceMap;
	}
	
	// Listens on the remote cache map to collect extra payloads
    @Override
    protected void init(@Nonnull Processor.Context ctx) throws Exception {
        super.init(ctx);
        if(isRemoteCacheEnable) {
        	IMap<String, DataPayload> map = createExternalHazelcastMap();
            // Passing true includes values in the events, which the listener needs in order to
            // read payloads.
            map.addEntryListener(new MapEntryListener(), true);
        }
    }


	@SuppressWarnings("unchecked")
	@Override
	protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

		// The item must be a TimestampedEntry whose value maps stream key to payload. This cast
		// sits outside the try, so any other item type throws ClassCastException out of
		// tryProcess.
		Map<String, DataPayload> inputMap = ((TimestampedEntry<K, Map<String, DataPayload>>) item).getValue();
		Map<String, DataPayload> outputDatalines = new ConcurrentHashMap<>();

		// An empty window emits nothing and is still consumed.
		if (inputMap.size() > 0) {
			try {
				DataPayload latestPayload = null;
				long currentTime = System.currentTimeMillis();
				
				StringBuilder operatorOutputBuilder = new StringBuilder();
				StringBuilder aggregatorBuilder = new StringBuilder();

				// Following code exhibits packaging prediction result in DataPayload.
				for(Map.Entry<String, DataPayload> entry : inputMap.entrySet()) {
					String key = entry.getKey();
					DataPayload value = entry.getValue();
					if(extraDataStreams.contains(key)) {
						aggregatorBuilder.append(key + " ::" + ("1".equals(value.getVal()) ? "true ": "false "));
					} else if(dataStreams.contains(entry.getKey())){
						if("1".equals(value.getVal())) {
							operatorOutputBuilder.append(key + " ::::>>>>> ");
							// Keeps the "1" payload with the greatest ts, and on equal ts the
							// first one iterated stays. Example: A=1 at ts 100 and B=1 at ts 200
							// selects B.
							if(latestPayload == null || latestPayload.getTs() < value.getTs()) {
								latestPayload = value;
							}
						}
						// Re-emits each decision stream whatever its value, stamped with
						// currentTime rather than its own ts. The unit is looked up by the
						// payload's name and falls back to UNITLESS.
						if(emitDecisions) {
							outputDatalines.put(key, new DataPayload(currentTime, key, value.getVal(), 
									"A",
									YhChannelConfig.mnemonicUoMMap.containsKey(value.getNm()) ? YhChannelConfig.mnemonicUoMMap.get(value.getNm()) : "UNITLESS", 
											1000.0 / fixedLag,
											datapushEnable,
											event));
						}
					}
				}

				// Storing the States to be available for all the operations that doesn't trigger normally at source data freq.
				outputDatalines.putAll(extraPayload);

				// Cached remote payloads were merged just above, so they replace same-key decision
				// lines. This line's value is the state OperationalEvents gives for the chosen
				// payload's name, or -1 when no decision stream read "1".
				outputDatalines.put(outputDataStreamName, new DataPayload(currentTime, outputDataStreamName,
						String.valueOf((latestPayload != null ? OperationalEvents.getStateByName(latestPayload.getNm()) : -1)), "A",
						YhChannelConfig.mnemonicUoMMap.containsKey(outputDataStreamName) ? YhChannelConfig.mnemonicUoMMap.get(outputDataStreamName) : "UNITLESS",
								1000.0 / fixedLag,
								datapushEnable,
								event));

				// A full outbox returns false and Jet calls again with the same item. The whole
				// map is then rebuilt with a new currentTime.
				if (!tryEmit(new TimestampedEntry<K, Map<String, DataPayload>>(currentTime, (K) CONSTANT_KEY, outputDatalines))) {
					return false;
				}

			} catch (Exception e) {
				// Failures are logged and the window is skipped
				_log.error("OEDetectorP -tryProcess() -Message: Unable to process data payload. -Error:" + e.getMessage(), e);
			}
		}

		return true;
	}

	@Override
	public void close() throws IOException {
		// Release the remote cache client, if one was started
		if (hzInstance != null) {
			hzInstance.shutdown();
			hzInstance = null;
		}
	}
	
	/**
	 * Caches remote map values whose keys are decision streams (dataStreams, not extraDataStreams)
	 * into extraPayload, and handles added and updated events alike. A value may be a List of
	 * DataPayload, with each element checked on its own, or one DataPayload. Any other value type
	 * is ignored.
	 */
	class MapEntryListener implements EntryAddedListener<String, Object>, EntryUpdatedListener<String, Object> {

		@SuppressWarnings("unchecked")
		@Override
		public void entryAdded(EntryEvent<String, Object> event) {
			if (event.getValue() instanceof List) {
				List<DataPayload> payloads = (List<DataPayload>) event.getValue();
				for (DataPayload payload : payloads) {
					if (dataStreams.contains(payload.getKey())) {
						extraPayload.put(payload.getKey(), payload);
						if(_log.isDebugEnabled()) {
							_log.debug("OEDetectorP.MapEntryListener -Message: Entry Added> Name: " + payload.getNm() + " Val: " + payload.getVal());
						}
					}
				}
			} else if(event.getValue() instanceof DataPayload) {
				DataPayload payload = (DataPayload)event.getValue();
				if (dataStreams.contains(payload.getKey())) {
					extraPayload.put(payload.getKey(), payload);
					if(_log.isDebugEnabled()) {
						_log.debug("OEDetectorP.MapEntryListener -Message: Entry Added> Name: " + payload.getNm() + " Val: " + payload.getVal());
					}
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void entryUpdated(EntryEvent<String, Object> event) {
			if (event.getValue() instanceof List) {
				List<DataPayload> payloads = (List<DataPayload>) event.getValue();
				for (DataPayload payload : payloads) {
					if (dataStreams.contains(payload.getKey())) {
						extraPayload.put(payload.getKey(), payload);
						if(_log.isDebugEnabled()) {
							_log.debug("OEDetectorP.MapEntryListener -Message: Entry Updated> Name: " + payload.getNm() + " Val: " + payload.getVal());
						}
					}
				}
			} else if(event.getValue() instanceof DataPayload) {
				DataPayload payload = (DataPayload)event.getValue();
				if (dataStreams.contains(payload.getKey())) {
					extraPayload.put(payload.getKey(), payload);
					if(_log.isDebugEnabled()) {
						_log.debug("OEDetectorP.MapEntryListener -Message: Entry Updated> Name: " + payload.getNm() + " Val: " + payload.getVal());
					}
				}
			}
		}
	}
}
