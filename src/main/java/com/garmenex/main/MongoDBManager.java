/*
 * Holds one process-wide MongoDB client and runs equality queries through it. getInstance builds
 * the singleton once with double-checked locking, so host and port passed on later calls are
 * ignored. getConnection opens the client lazily on first use, falling back to localhost:27017
 * when host or port are null or empty, and findWhere uses it to collect every document matching
 * all key-value pairs of a filter map. closeMongoClient drops the client so the next getConnection
 * opens a new one.
 */
package com.garmenex.main;

import com.mongodb.Block;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.garmenex.logger.log4j.Logger;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.conversions.Bson;

public class MongoDBManager {

	private MongoClient mongoClient;
	/**
	 * volatile makes a thread that sees a non-null instance also see its host and port fields set.
	 */
	private static volatile MongoDBManager instance;

	private String host;
	private String port;

	private static final transient Logger _log = Logger.getLogger(MongoDBManager.class);

	private MongoDBManager() {
	}

	private MongoDBManager(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public static MongoDBManager getInstance(String host, String port) {
		// Copying into a local keeps the fast path to a single volatile read.
		MongoDBManager localInstance = instance;
		if (localInstance == null) {
			synchronized (MongoDBManager.class) {
				localInstance = instance;
				if (localInstance == null) {
					// Only the first successful caller's host and port are kept.
					instance = localInstance = new MongoDBManager(host, port);
				}
			}
		}
		return localInstance;
	}

	public void closeMongoClient() {
		if (mongoClient != null) {
			mongoClient.close();
			// Clearing the field is what makes the next getConnection build a fresh client.
			mongoClient = null;
		}
	}

	public synchronized MongoDatabase getConnection(String databaseName) {
		if (mongoClient == null) {
			MongoClientOptions.Builder options = MongoClientOptions.builder();
			// Caps the client's pool at 100 connections per server.
			options.connectionsPerHost(100);

			String hostName = ((host == null) || host.isEmpty()) ? "localhost" : host;
			// A non-numeric port throws NumberFormatException here; findWhere catches it and
			// returns an empty list.
			int portNumber = (port != null && !port.isEmpty()) ? Integer.parseInt(port) : 27017;

			mongoClient = new MongoClient(new ServerAddress(new InetSocketAddress(hostName, portNumber)),
					options.build());
		}
		MongoDatabase database = mongoClient.getDatabase(databaseName);
		return database;
	}

	/**
	 * Returns an empty list when filters is null or any error occurs; the error is only logged.
	 */
	public List<Object> findWhere(String collectionName, Map<String, Object> filters, String databaseName) {
		List<Object> results = new ArrayList<Object>();
		try {
			if (filters != null) {
				getConnection(databaseName).getCollection(collectionName).find(Filters.and(getFilterFromMap(filters)))
						.forEach(new Block<Document>() {
							@Override
							public void apply(final Document t) {
								results.add(t);
							}
						});
			}
		} catch (Exception e) {
			// The stack trace is logged only when debug is enabled.
			if (_log.isDebugEnabled())
				_log.error("MongoDBManager :: findWhere() - ERROR::" + e.getMessage(), e);
			else
				_log.error("MongoDBManager :: findWhere() - ERROR::" + e.getMessage());
		}
		return results;
	}

	protected List<Bson> getFilterFromMap(Map<String, Object> filters) {
		List<Bson> filterBson = new ArrayList<Bson>();
		for (Map.Entry<String, Object> entry : filters.entrySet()) {
			// Each entry becomes an equality condition and findWhere joins them with and, so
			// {"_id":0} matches documents whose _id equals 0.
			filterBson.add(Filters.eq(entry.getKey(), entry.getValue()));
		}
		return filterBson;
	}

	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		try {
			Map<String, Object> rec = new HashMap<String, Object>();
			rec.put("_id", (Long) 1570732200000897011l);
			rec.put("depth", (Object) 6765d);
			rec.put("col_24214", (Object) "0");
			rec.put("col_24215", (Object) "219");
			rec.put("col_24226", (Object) "2019-10-11 00:00:00");
			rec.put("col_yhtime", (Long) 1570732200000l);
			rec.put("timestamp", (Long) 1570732200001l);

			Map<String, Object> filter = new HashMap<String, Object>();
			filter.put("_id", 0);

			// Queries CHNL_STAT in APP_EVENTS on a local server for _id 0 and prints each match.
			List<Object> o8 = MongoDBManager.getInstance("127.0.0.1", "27017").findWhere("CHNL_STAT", filter,
					"APP_EVENTS");
			Map<String, Object> x;
			for (Object object : o8) {
				// The cast holds because org.bson.Document implements Map<String, Object>.
				x = (Map<String, Object>) object;
				System.out.println(x);
			}

		} catch (Exception e) {
			_log.error("MongoDBManager :: findWhere() - ERROR::" + e.getMessage());
		}
	}

}
