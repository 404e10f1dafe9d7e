/*
 * Provides Jet sink processors that write `DataPayload` values into a Hazelcast map under each
 * payload's `getKey()`. The outer class holds connection and map settings parsed from a config
 * map. Its two inner processors read those settings and assign the outer instance's `jetMap` and
 * `hzClient` fields in their `init`. `JetMapPayloadWriter` converts each item to one payload,
 * while `JetMapPayloadsWriter` converts each item to a list and writes every element. In both, a
 * map config with one backup is registered under `sinkname` before the map is fetched.
 */
package com.garmenex.pr.processor;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.function.FunctionEx;
import com.hazelcast.jet.core.AbstractProcessor;
import com.hazelcast.map.IMap;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.beans.DataPayload;

import java.io.Closeable;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public class JetMapWriterP implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupname = "bluecardinal-dev";
	private String groupPassword = "";
	private String remoteCacheHost = "localhost";
	private int remoteCachePort = 6701;
	private boolean isRemoteCacheEnable = false;
	/**
	 * Name of the target map, used both for the registered map config and for `getMap`.
	 */
	private String sinkname = "process-data";
	/**
	 * Shared by both inner processor types and assigned in their `init`; it is only usable after
	 * `init` has run.
	 */
	private IMap<String, DataPayload> jetMap;
	/**
	 * Set only when the remote cache is enabled; otherwise it stays null and `close` does nothing.
	 */
	private transient HazelcastInstance hzClient;
	private final static Logger _log = Logger.getLogger(JetMapWriterP.class);

	public JetMapWriterP(Map<String, Object> operatorConfig) {

		initialize(operatorConfig);
	}

	/**
	 * Applies the same rules as the reader: a key overrides its default only when present and
	 * non-null, and a blank host becomes localhost.
	 */
	private void initialize(Map<String, Object> operatorConfig) {

		if (operatorConfig.containsKey("sinkname") && operatorConfig.get("sinkname") != null) {
			sinkname = String.valueOf(operatorConfig.get("sinkname"));
		}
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
			if (remoteCacheHost.trim().isEmpty()) {
				remoteCacheHost = "localhost";
			}
		}
		if (operatorConfig.containsKey("remoteCachePort") && operatorConfig.get("remoteCachePort") != null) {
			try {
				// An unparsable port is swallowed, leaving 6701.
				remoteCachePort = Integer.valueOf(String.valueOf(operatorConfig.get("remoteCachePort")));
			} catch (Exception exp1) {
			}
		}
	}

	/**
	 * Registers a map config with backup count 1 on the client's config before the map is
	 * obtained, then returns the map named `sinkname`.
	 */
	private IMap<String, DataPayload> createExternalHazelcastMap() {

		ClientConfig config = new ClientConfig();
		config.getNetworkConfig().addAddress(remoteCacheHost + ":" + remoteCachePort);
		config.setClusterName(groupname);
		HazelcastInstance hzInstance = HazelcastClient.newHazelcastClient(config);
		hzClient = hzInstance;
		MapConfig mapConfig = new MapConfig(sinkname).setBackupCount(1);
		hzInstance.getConfig().addMapConfig(mapConfig);
		IMap<String, DataPayload> sinkMap = hzInstance.getMap(sinkname);
		return sinkMap;
	}

	/**
	 * Non-static inner class, so it must be created from an outer instance, whose settings and
	 * shared fields it uses.
	 */
	public class JetMapPayloadWriter<T> extends AbstractProcessor implements Closeable, Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Maps each incoming item to the single payload that is written.
		 */
		private FunctionEx<T, DataPayload> toDataPayloadF;

		public JetMapPayloadWriter(FunctionEx<T, DataPayload> toDataPayloadF) {
			this.toDataPayloadF = toDataPayloadF;
		}

		@Override
		protected void init(@Nonnull Context ctx) throws Exception {

			super.init(ctx);
			if (isRemoteCacheEnable) {
				jetMap = createExternalHazelcastMap();
			} else {
				// In local mode the map config is added to the Jet instance's Hazelcast config
				// before the map is fetched.
				MapConfig mapConfig = new MapConfig(sinkname).setBackupCount(1);
				ctx.jetInstance().getConfig().getHazelcastConfig().addMapConfig(mapConfig);
				jetMap = ctx.jetInstance().getMap(sinkname);
			}
		}

		@Override
		public boolean complete() {
			// Returning false keeps Jet calling `complete` after the input ends, so the processor
			// never finishes on its own.
			return false;
		}

		@Override
		protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

			// A null payload fails at `getKey()` with a NullPointerException. `set` overwrites an
			// existing entry, so a later item with the same key replaces an earlier one.
			DataPayload payload = toDataPayloadF.apply((T) item);
			jetMap.set(payload.getKey(), payload);
			// Returning true marks the item as consumed so it is removed from the inbox.
			return true;
		}

		@Override
		public boolean isCooperative() {
			return false;
		}

		@Override
		public void close() throws IOException {
			// The field is cleared after shutdown, so a repeated `close` is a no-op.
			if (hzClient != null) {
				hzClient.shutdown();
				hzClient = null;
			}
		}
	}

	/**
	 * List variant: each item yields zero or more payloads, each written under its own key.
	 */
	public class JetMapPayloadsWriter<T> extends AbstractProcessor implements Closeable, Serializable {

		private static final long serialVersionUID = 1L;
		private FunctionEx<T, List<DataPayload>> toDataPayloadF;

		public JetMapPayloadsWriter(FunctionEx<T, List<DataPayload>> toDataPayloadF) {
			this.toDataPayloadF = toDataPayloadF;
		}

		@Override
		protected void init(@Nonnull Context ctx) throws Exception {

			super.init(ctx);
			if (isRemoteCacheEnable) {
				jetMap = createExternalHazelcastMap();
			} else {
				MapConfig mapConfig = new MapConfig(sinkname).setBackupCount(1);
				ctx.jetInstance().getConfig().getHazelcastConfig().addMapConfig(mapConfig);
				jetMap = ctx.jetInstance().getMap(sinkname);
			}
		}

		@Override
		public boolean complete() {
			return false;
		}

		@Override
		protected boolean tryProcess(int ordinal, @Nonnull Object item) throws Exception {

			List<DataPayload> payloads = toDataPayloadF.apply((T) item);
			// An empty list writes nothing. Within one list, a later payload with a duplicate key
			// overwrites the earlier one.
			for (DataPayload payload : payloads) {
				jetMap.set(payload.getKey(), payload);
			}
			return true;
		}

		@Override
		public boolean isCooperative() {
			return false;
		}

		@Override
		public void close() throws IOException {
			if (hzClient != null) {
				hzClient.shutdown();
				hzClient = null;
			}
		}
	}
}
