/*
 * Keeps one Cassandra cluster and session in static fields for the whole process, built lazily
 * from application properties. getInstance reads the hosts, port, keyspace and pool settings once.
 * getConnection then opens the session on first need and returns that same session to every
 * caller. close drops the session, so the next getConnection builds a new cluster and session;
 * getMetadata reads the keyspace description through the current cluster.
 */
package com.garmenex.DBManager;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.PoolingOptions;
import com.datastax.driver.core.Session;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

import java.util.Arrays;

/**
 * This class provides the shared Cassandra cluster and session.
 *
 */
public class CassandraDBManager {

	private static Logger _log = Logger.getLogger(CassandraDBManager.class);

	private static CassandraDBManager instance = null;
	/**
	 * Each time connect runs, the old cluster is closed and this field is replaced.
	 */
	static Cluster cluster;
	/**
	 * Null until connect succeeds, and null again after close. getConnection treats null as the
	 * signal to reconnect.
	 */
	static Session session;
	/**
	 * Contact points split from a comma-separated property: for example, "h1,h2" gives two hosts.
	 */
	static String[] hosts;
	static int port;
	static String keySpace;
	static PoolingOptions poolingOptions = null;

	/**
	 * This method returns instance of CassandraDBManager.
	 * 
	 */
	public static synchronized CassandraDBManager getInstance() {

		// Settings are read once, on the first call that succeeds. A missing property throws
		// NullPointerException from split or NumberFormatException from parseInt to the caller.
		if (instance == null) {
			
			hosts = AppProperties.getInstance().getConfig()
					.getProperty("iot.application.bluecardinal.cassandra.hostname").split(",");

			port = Integer.parseInt(AppProperties.getInstance().getConfig()
					.getProperty("iot.application.bluecardinal.cassandra.portnumber"));
			keySpace = AppProperties.getInstance().getConfig()
					.getProperty("iot.application.bluecardinal.cassandra.databasename");

			poolingOptions = new PoolingOptions();
			int minConLocal = Integer
					.parseInt(AppProperties.getInstance().getConfig()
							.getProperty("iot.application.bluecardinal.cassandra.min.conn.local"));
			int maxConLocal = Integer
					.parseInt(AppProperties.getInstance().getConfig()
							.getProperty("iot.application.bluecardinal.cassandra.max.conn.local"));
			int minConRemote = Integer
					.parseInt(AppProperties.getInstance().getConfig()
							.getProperty("iot.application.bluecardinal.cassandra.min.conn.remote"));
			int maxConRemote = Integer
					.parseInt(AppProperties.getInstance().getConfig()
							.getProperty("iot.application.bluecardinal.cassandra.max.conn.remote"));
			int maxRequestLocal = Integer
					.parseInt(AppProperties.getInstance().getConfig()
							.getProperty("iot.application.bluecardinal.cassandra.max.conn.local.request"));
			int maxRequestRemote = Integer
					.parseInt(AppProperties.getInstance().getConfig().getProperty(
							"iot.application.bluecardinal.cassandra.max.conn.remote.request"));
			int interval = Integer.parseInt(AppProperties.getInstance().getConfig()
					.getProperty("iot.application.bluecardinal.cassandra.heartbeat.interval.seconds"));
			// LOCAL and REMOTE hosts get separate connection ranges and per-connection request
			// limits, all taken from the properties just parsed.
			poolingOptions.setConnectionsPerHost(HostDistance.LOCAL, minConLocal, maxConLocal)
					.setConnectionsPerHost(HostDistance.REMOTE, minConRemote, maxConRemote)
					.setMaxRequestsPerConnection(HostDistance.LOCAL, maxRequestLocal)
					.setMaxRequestsPerConnection(HostDistance.REMOTE, maxRequestRemote)
					.setHeartbeatIntervalSeconds(interval);
			// Assigned last, so a call that throws while reading settings leaves instance null and
			// the next call reads them again.
			instance = new CassandraDBManager();
		}
		return instance;
	}

	/**
	 * Failures are logged, not thrown. The session then stays null, while cluster may already be
	 * set if only the keyspace connect failed.
	 */
	private static void connect() {
		try {
			if (cluster != null) {
				cluster.close();
			}
			cluster = Cluster.builder().addContactPoints(hosts).withPort(port).withPoolingOptions(poolingOptions)
					.build();
			_log.info("Cassandra Connect() : " + Arrays.toString(hosts) + ":" + port + " Database [" + keySpace + "]");
			session = cluster.connect(keySpace);
		} catch (Exception ex) {
			_log.error("CassandraDBManager -connect() -Message:" + ex.getMessage());
		}
	}

	/**
	 * Shares its lock with getInstance, so only one thread builds the session at a time. Returns
	 * null when connecting failed, and the next call tries again.
	 */
	public static synchronized Session getConnection() {
		getInstance();
		try {
			if (session != null) {
				return session;
			} else {
				connect();
			}
		} catch (Exception e) {
			_log.error(e.getMessage(), e);
		}

		return session;
	}

	/**
	 * Calls getConnection first so the cluster exists if it can be built. Returns null when no
	 * cluster was ever built.
	 */
	public static KeyspaceMetadata getMetadata() {
		getConnection();
		if (cluster != null) {
			return cluster.getMetadata().getKeyspace(keySpace);
		}
		return null;
	}

	/**
	 * Only the session is closed; the cluster stays open until the next connect closes and
	 * replaces it.
	 */
	public void close() {
		if (session != null) {
			session.close();
		}
		session = null;
	}

}
