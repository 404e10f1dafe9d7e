/*
 * Streams values that are added to or updated in a Hazelcast map into a Jet pipeline, using either
 * a remote cluster reached through a client or the Jet instance's own map. The constructor reads
 * its settings from a config map. `init` picks the map and attaches an entry listener, which
 * pushes matching `List` or `DataPayload` values into a shared queue. `complete` drains that queue
 * one item per call, keeping any item the outbox refused and retrying it before it polls again.
 * `close` closes the queue, detaches the listener and shuts down a remote client if one was
 * created.
 */
package com.garmenex.pr.processor;

import com.aol.simple.react.async.Queue;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.EntryEvent;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.map.IMap;
import com.hazelcast.map.listener.EntryAddedListener;
import com.hazelcast.map.listener.EntryUpdatedListener;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public class JetMapReaderP extends AbstractProcessor implements Closeable, Serializable {

	private static final long serialVersionUID = 1L;
	private String groupname = "bluecardinal-dev";
	private String groupPassword = "";
	/**
	 * Used only when the remote cache is enabled; a blank configured host falls back to this
	 * default.
	 */
	private String remoteCacheHost = "localhost";
	private int remoteCachePort = 6701;
	/**
	 * Selects the remote client in `init`; when false the Jet instance's own map named
	 * `sourcename` is listened to.
	 */
	private boolean isRemoteCacheEnable = false;
	private String sourcename = "process-data";
	/**
	 * Holds an item that `tryEmit` refused, so the next `complete` call retries it before taking a
	 * new one from the queue.
	 */
	private Object pendingItem = null;
	/**
	 * Filled from listener callbacks and drained by `complete`; this is the only hand-off between
	 * the map events and the outbox.
	 */
	private Queue<Object> payloadQueueIn = new Queue<>();
	/**
	 * Empty means every key is accepted; otherwise only entries whose key equals the trimmed value
	 * are queued.
	 */
	private String payloadIdentifier = "";
	/**
	 * Transient because these are created in `init` on the executing member and released in
	 * `close`.
	 */
	private transient HazelcastInstance remoteClient;
	private transient IMap<?, ?> listenedMap;
	private transient UUID listenerId;
	private final static Logger _log = Logger.getLogger(JetMapReaderP.class);

	/**
	 * Each key overrides its default only when it is present and non-null; absent keys keep the
	 * field initialisers.
	 */
	public JetMapReaderP(Map<String, Object> operatorConfig) {

		try {
			if (operatorConfig.containsKey("sourcename") && operatorConfig.get("sourcename") != null) {
				sourcename = String.valueOf(operatorConfig.get("sourcename"));
			}
			if (operatorConfig.containsKey("groupname") && operatorConfig.get("groupname") != null) {
				groupname = String.valueOf(operatorConfig.get("groupname"));
			}
			if (operatorConfig.containsKey("groupPassword") && operatorConfig.get("groupPassword") != null) {
				groupPassword = String.valueOf(operatorConfig.get("groupPassword"));
			}
			if (operatorConfig.containsKey("remoteCacheEnable") && operatorConfig.get("remoteCacheEnable") != null) {
				// Only the text "true", in any letter case, gives true; a value such as "yes" or
				// "1" gives false.
				isRemoteCacheEnable = Boolean.valueOf(String.valueOf(operatorConfig.get("remoteCacheEnable")));
			}
			if (operatorConfig.containsKey("remoteCacheHost") && operatorConfig.get("remoteCacheHost") != null) {
				remoteCacheHost = String.valueOf(operatorConfig.get("remoteCacheHost"));
				if (remoteCacheHost.trim().isEmpty()) {
					remoteCacheHost = "localhost";
				}
			}
			if (operatorConfig.containsKey("remoteCachePort") && operatorConfig.get("remoteCachePort") != null) {
				// A non-numeric port such as "abc" throws inside this inner try and is swallowed,
				// so 6701 is kept.
				try {
					remoteCachePort = Integer.valueOf(String.valueOf(operatorConfig.get("remoteCachePort")));
				} catch (Exception exp1) {
				}
			}
			if (operatorConfig.containsKey("payloadIdentifier") && operatorConfig.get("payloadIdentifier") != null) {
				try {
					payloadIdentifier = String.valueOf(operatorConfig.get("payloadIdentifier")).trim();
				} catch (Exception exp1) {
				}
			}

		} catch (Exception exp) {
			// Any other failure stops parsing; fields set before it keep their values and the rest
			// stay at their defaults.
			if (_log.isDebugEnabled()) {
				_log.debug(
						"JetMapReaderP -() -Message: Unable to parse configuration for map reader. -Error: "
								+ exp.getMessage(), exp);
			} else {
				_log.debug(
						"JetMapReaderP -() -Message: Unable to parse configuration for map reader. -Error: "
								+ exp.getMessage());
			}
		}
	}

	/**
	 * Connects a client to host:port in the cluster named by `groupname` and keeps it in
	 * `remoteClient` so `close` can shut it down.
	 */
	private IMap<String, DataPayload> createExternalHazelcastMap() {

		ClientConfig config = new ClientConfig();
		config.getNetworkConfig().addAddress(remoteCacheHost + ":" + remoteCachePort);
		config.setClusterName(groupname);
		HazelcastInstance hzInstance = HazelcastClient.newHazelcastClient(config);
		remoteClient = hzInstance;
		IMap<String, DataPayload> sourceMap = hzInstance.getMap(sourcename);
		return sourceMap;
	}

	@Override
	protected void init(@Nonnull Context ctx) throws Exception {
		if (isRemoteCacheEnable) {
			IMap<String, DataPayload> map = createExternalHazelcastMap();
			listenedMap = map;
			// The `true` flag asks for values in events, which the listener needs; the returned id
			// is kept so `close` can remove the listener.
			listenerId = map.addEntryListener(new MapEntryListener(), true);
		} else {
			// No client is created on this path, so `remoteClient` stays null and `close` shuts
			// nothing down.
			IMap<Object, Object> localMap = ctx.jetInstance().getMap(sourcename);
			listenedMap = localMap;
			listenerId = localMap.addEntryListener(new MapEntryListener(), true);
		}
	}

	@Override
	public boolean complete() {

		try {
			// Polls only when nothing is pending and the open queue has entries; the poll may wait
			// up to 50 ms.
			if (pendingItem == null && payloadQueueIn.isOpen() && payloadQueueIn.size() > 0)
				pendingItem = payloadQueueIn.poll(50, TimeUnit.MILLISECONDS);
			// `tryEmit` returns false when the outbox is full; the item then stays pending instead
			// of being lost.
			if (pendingItem != null)
				if (tryEmit(pendingItem))
					pendingItem = null;
		} catch (Exception exp) {
			if (_log.isDebugEnabled()) {
				_log.debug("JetMapReaderP -complete() -Message: Unable to process message streaming. -Error: "
						+ exp.getMessage(), exp);
			} else {
				_log.debug("JetMapReaderP -complete() -Message: Unable to process message streaming. -Error: "
						+ exp.getMessage());
			}
		}
		// Returning false keeps Jet calling `complete`, so this source runs until the job is
		// cancelled.
		return false;
	}

	@Override
	public boolean isCooperative() {
		// Non-cooperative because the timed poll can block, so Jet gives the processor its own
		// thread.
		return false;
	}

	/**
	 * Add and update events are handled identically. A `List` value is queued as one item holding
	 * the whole list, and values of any other type are dropped.
	 */
	class MapEntryListener
			implements EntryAddedListener<String, Object>, EntryUpdatedListener<String, Object> {

		@Override
		public void entryAdded(EntryEvent<String, Object> event) {

			// With identifier "sensor-1", only events for that exact key pass; with an empty
			// identifier, every key passes.
			if (payloadIdentifier.trim().isEmpty() || event.getKey().equals(payloadIdentifier.trim())) {
				if (event.getValue() instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<DataPayload> payloads = (List<DataPayload>) event.getValue();
					payloadQueueIn.add(payloads);
					if (_log.isDebugEnabled()) {
						_log.debug("JetMapReaderP.MapEntryListener -Message: Entry Added> Name: " + event.getKey()
								+ " Val: " + payloads);
					}
				} else if (event.getValue() instanceof DataPayload) {
					DataPayload payload = (DataPayload) event.getValue();
					payloadQueueIn.add(payload);
					if (_log.isDebugEnabled()) {
						_log.debug("JetMapReaderP.MapEntryListener -Message: Entry Added> Name: " + event.getKey()
								+ " Val: " + payload);
					}
				}
			}
		}

		@Override
		public void entryUpdated(EntryEvent<String, Object> event) {

			// Same key filter as for added entries, so an update to a filtered-out key is ignored
			// as well.
			if (payloadIdentifier.trim().isEmpty() || event.getKey().equals(payloadIdentifier.trim())) {

				if (event.getValue() instanceof List<?>) {
					@SuppressWarnings("unchecked")
					List<DataPayload> payloads = (List<DataPayload>) event.getValue();
					payloadQueueIn.add(payloads);
					if (_log.isDebugEnabled()) {
						_log.debug("JetMapReaderP.MapEntryListener -Message: Entry Updated> Name: " + event.getKey()
								+ " Val: " + payloads);
					}
				} else if (event.getValue() instanceof DataPayload) {
					DataPayload payload = (DataPayload) event.getValue();
					payloadQueueIn.add(payload);
					if (_log.isDebugEnabled()) {
						_log.debug("JetMapReaderP.MapEntryListener -Message: Entry Updated> Name: " + event.getKey()
								+ " Val: " + payload);
					}
				}
			}
		}
	}

	@Override
	public void close() throws IOException {

		// Closing the queue first stops `complete` from polling further items.
		if (payloadQueueIn != null && payloadQueueIn.isOpen()) {
			payloadQueueIn.closeAndClear();
		}
		try {
			// Removal errors are only logged so that the client below is still shut down.
			if (listenedMap != null && listenerId != null) {
				listenedMap.removeEntryListener(listenerId);
			}
		} catch (Exception exp) {
			_log.debug("JetMapReaderP -close() -Message: Unable to remove map listener. -Error: " + exp.getMessage());
		}
		listenedMap = null;
		listenerId = null;
		if (remoteClient != null) {
			remoteClient.shutdown();
			remoteClient = null;
		}
	}
}
