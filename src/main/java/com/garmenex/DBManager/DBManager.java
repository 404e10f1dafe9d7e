/*
 * Builds one shared JDBC DataSource on first request and returns it afterwards. The
 * iot.rdbms.datasource.name property (default "postgresql") picks the factory in getDBManager, and
 * getDataSource guards creation with double-checked locking on the volatile field so the factory
 * runs once.
 */
package com.garmenex.DBManager;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

import java.sql.SQLException;

import javax.sql.DataSource;

public class DBManager {

	private volatile static DataSource dataSource = null;

	static private final String database = AppProperties.getInstance().getConfig()
			.getProperty("iot.rdbms.datasource.name", "postgresql");

	private static Logger _log = Logger.getLogger(DBManager.class);

	// Preventing object creation
	private DBManager() {
	}

	public static DataSource getDataSource() throws SQLException {

		// Reads the volatile field once on the fast path, avoiding the lock after creation.
		DataSource localDataSource = dataSource;

		if (localDataSource == null) {
			synchronized (DBManager.class) {
				localDataSource = dataSource;
				if (localDataSource == null) {
					localDataSource = dataSource = getDBManager().getDataSource();
				}
			}
		}
		return localDataSource;
	}

	/**
	 * Only "postgresql", in any case, yields a factory; any other value logs an error and returns
	 * null, and getDataSource would then fail with a NullPointerException.
	 */
	private static DBManagerInterFace getDBManager() {

		DBManagerInterFace jdbcConnector = null;
		try {
			
		    if (database.equalsIgnoreCase("postgresql"))
			    jdbcConnector = new PostgresDBManager();
		} catch (Exception e) {

			if (_log.isDebugEnabled()) {
				_log.debug("DBManagerFactory -getDBManager() -Message: {} -ERROR:Failed to find DBManager name.", e);
			} else {
				_log.error("DBManagerFactory -getDBManager() -Message: {} -ERROR: {} Failed to find DBManager name.",
						e.getMessage());
			}
		}

		if (jdbcConnector == null) {
			_log.error(
					"DBManagerFactory -getDBManager() -Message: {} . -DATABASE: {}  -SOLUTION: Check value for this (iot.rdbms.datasource.name) property.Failed to find DBManager name.",
					database);
		}
		return jdbcConnector;
	}

	public static String getDatabase() {
		return database;
	}

}
