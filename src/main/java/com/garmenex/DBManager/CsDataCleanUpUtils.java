/*
 * Deletes stored rows for one rig from the Cassandra tables, either all of them or only those
 * older than a buffer before a given time. Both delete methods first call getSecondPartitionKey to
 * refill the shared eventType and preStateType lists, then add one bound delete per table or per
 * second key to a single batch and execute it. Calls on one instance should not overlap, since
 * they share those lists. Any failure is logged and swallowed, so callers never see an exception.
 */
package com.garmenex.DBManager;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class CsDataCleanUpUtils implements Closeable {

	private static Logger _log = Logger.getLogger(CsDataCleanUpUtils.class);
	
	private Session con = null;
	
	private String DELETE_RAW = "DELETE FROM raw_data WHERE rig_name = ?";
	private String DELETE_AGG = "DELETE FROM aggregated_data WHERE rig_name = ?";
	private String DELETE_EVENT = "DELETE FROM event_data WHERE rig_name = ? AND event_type = ?";
	private String DELETE_GENERAL= "DELETE FROM general_data WHERE rig_name = ?";
	private String DELETE_OUTPUT= "DELETE FROM output_data WHERE rig_name = ?";
	private String DELETE_PRESTATE= "DELETE FROM prestate_data WHERE rig_name = ? AND key = ?";

	private String SQL_GET_EVENT_DATA_KEY = "SELECT DISTINCT rig_name, event_type FROM event_data";
	private String SQL_GET_PRESTATE_DATA_KEY = "SELECT DISTINCT rig_name, key FROM prestate_data";

	/**
	 * Refilled on every delete call with the event_type and key values found for the rig; each
	 * entry becomes the second key column of one event_data or prestate_data delete.
	 */
	ArrayList<String> eventType = new ArrayList<>();
	ArrayList<String> preStateType = new ArrayList<>();
	// seconds kept before the last sent point when cleaning time based data
	private long bufferPeriod = Long.valueOf(AppProperties.getInstance().getConfig()
			.getProperty("iot.application.bluecardinal.CsDataCleanUpScheduler.scheduler.buffer.timeIntervalSec",
					"43200"));

	public CsDataCleanUpUtils() {
		con = CassandraDBManager.getConnection();
	}

	/**
	 * Removes whole partitions for the rig. Event and prestate deletes need their second key, so
	 * one statement is added per stored type; a rig with no such rows adds none of those
	 * statements.
	 */
	public void cleanAllData(String rigID) {  // Method to clean DB Complete 

		try {
			
			BatchStatement batch = new BatchStatement();
			
			batch.add(con.prepare(DELETE_RAW).bind(rigID));
			batch.add(con.prepare(DELETE_AGG).bind(rigID));
			// Must run before the loops below, because it clears and reloads the lists they
			// iterate.
			getSecondPartitionKey(rigID);
			for (String type : eventType) {
				batch.add(con.prepare(DELETE_EVENT).bind(rigID, type));
			}
			batch.add(con.prepare(DELETE_GENERAL).bind(rigID));
			batch.add(con.prepare(DELETE_OUTPUT).bind(rigID));
			for (String type : preStateType) {
				batch.add(con.prepare(DELETE_PRESTATE).bind(rigID, type));
			}
			// An exception from any step, including the key lookup, is caught below and only
			// logged.
			con.execute(batch);
		} catch (Exception e) {

			if (_log.isDebugEnabled()) {
				_log.error("CsDataCleanUpUtils -cleanAllData() -Message:" + e);
			} else {
				_log.error("CsDataCleanUpUtils -cleanAllData() -Message:" + e.getMessage());
			}
		}

	}
	
	

	/**
	 * Cutoff is time minus bufferPeriod seconds: with the default of 43200, a time of 12:00 gives
	 * a cutoff of 00:00 the same day, and rows with yhtime before that are deleted. general_data
	 * is not part of this batch.
	 */
	public void cleanTimeBaseData(Date time, String rigID) {

		try {

			Date subInstantFromtime = Date.from(time.toInstant().minusSeconds(bufferPeriod));

			// Each local copies the matching field's statement and appends the time condition, so
			// the cutoff is always the last bound value.
			StringBuffer DELETE_RAW = new StringBuffer(this.DELETE_RAW).append(" AND yhtime < ?");
			StringBuffer DELETE_AGG = new StringBuffer(this.DELETE_AGG).append(" AND yhtime < ?");
			StringBuffer DELETE_EVENT = new StringBuffer(this.DELETE_EVENT).append(" AND yhtime < ?");
			StringBuffer DELETE_OUTPUT = new StringBuffer(this.DELETE_OUTPUT).append(" AND yhtime < ?");
			StringBuffer DELETE_PRESTATE = new StringBuffer(this.DELETE_PRESTATE).append(" AND yhtime < ?");
			
			getSecondPartitionKey(rigID);
			
			BatchStatement batch = new BatchStatement();
			batch.add(con.prepare(DELETE_RAW.toString()).bind(rigID, subInstantFromtime));
			batch.add(con.prepare(DELETE_AGG.toString()).bind(rigID, subInstantFromtime));
			for (String type : eventType) {
				batch.add(con.prepare(DELETE_EVENT.toString()).bind(rigID, type, subInstantFromtime));
			}
			
			batch.add(con.prepare(DELETE_OUTPUT.toString()).bind(rigID, subInstantFromtime));
			
			for (String type : preStateType) {
				batch.add(con.prepare(DELETE_PRESTATE.toString()).bind(rigID, type, subInstantFromtime));
			}
			
			con.execute(batch);
			
		} catch (Exception e) {

			if (_log.isDebugEnabled()) {
				_log.error("CsDataCleanUpUtils -cleanTimeBaseData() -Message:" + e);
			} else {
				_log.error("CsDataCleanUpUtils -cleanTimeBaseData() -Message:" + e.getMessage());
			}
		}

	}
	
	/**
	 * Loads the event types and prestate keys stored for the given rig.
	 * @param rigID
	 */
	
	private void getSecondPartitionKey(String rigID) {

		// Clearing first keeps keys from a previously cleaned rig out of this rig's deletes.
		eventType.clear();
		preStateType.clear();

		ResultSet rawData = null;

		rawData = con.execute(SQL_GET_EVENT_DATA_KEY);

		// DISTINCT runs over the whole table and rows are filtered here, matching rig_name to
		// rigID without regard to case.
		List<Row> allData = rawData.all().stream()
				.filter(x -> (x != null && x.getString("rig_name").equalsIgnoreCase(rigID))).collect(Collectors.toList());
		allData.forEach(x -> eventType.add(x.getString("event_type")));

		rawData = con.execute(SQL_GET_PRESTATE_DATA_KEY);

		allData = rawData.all().stream().filter(x -> (x != null && x.getString("rig_name").equalsIgnoreCase(rigID)))
				.collect(Collectors.toList());
		allData.forEach(x -> preStateType.add(x.getString("key")));

	}

	/**
	 * Nothing is released here; the session from CassandraDBManager stays open.
	 */
	@Override
	public void close() throws IOException {
	}

}
