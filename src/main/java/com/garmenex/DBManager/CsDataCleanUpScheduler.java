package com.garmenex.DBManager;

import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.garmenex.logger.log4j.Logger;

import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

/**
 * Timer task that trims stored data per rig, keeping data newer than the rig's last sent point
 * minus a buffer period. A single try covers all rigs, so one exception stops the rest of that
 * run.
 */
public class CsDataCleanUpScheduler extends TimerTask {

		private static Logger _log = Logger.getLogger(CsDataCleanUpScheduler.class);

		private Session con = null;
		private CsDataCleanUpUtils dataCleanUp = new CsDataCleanUpUtils();

		private String SQL_GET_RIG_NAME = "SELECT DISTINCT rig_name FROM raw_data";
		private String SQL_GET_LAST_SENT_POINT = "SELECT yhtime FROM General_Data WHERE rig_name = ";
		private String SQL_GET_LAST_TRIP_SENT_POINT = "SELECT yhtime FROM Event_Data WHERE rig_name = ";

		public CsDataCleanUpScheduler() {
			con = CassandraDBManager.getConnection();
		}

		@Override
		public void run() {
			try {
				ResultSet rawData = con.execute(SQL_GET_RIG_NAME);

				// Rows with a null rig_name are dropped so getString and startsWith below never
				// see null.
				List<Row> allData = rawData.all().stream().filter(x -> x != null && !x.isNull("rig_name"))
						.collect(Collectors.toList());
				allData.forEach(x -> {
					String rigID = x.getString("rig_name");
					// quotes are doubled so the rig name stays a single CQL literal
					String quotedRigID = rigID.replace("'", "''");
					Date time = null;
					Date lastTripTime = null;
					StringBuffer SQL = null;
					StringBuffer LAST_TRIP_SQL = null;

					// For csv_ rigs, the cleanup point is the time of the last BC_TrippingEvent
					// only.
					if (rigID.startsWith("csv_")) {  //csv file

						SQL = new StringBuffer(SQL_GET_LAST_TRIP_SENT_POINT).append("'").append(quotedRigID).append("'").append(" AND event_type = 'BC_TrippingEvent' ").append("ORDER BY yhtime DESC LIMIT 1");					
					}
					else{  // live data
						
						// check if last trip time is sent or not

						LAST_TRIP_SQL = new StringBuffer(SQL_GET_LAST_TRIP_SENT_POINT).append("'").append(quotedRigID).append("'").append(" AND event_type = 'BC_TrippingEvent' ").append("ORDER BY yhtime DESC LIMIT 1");					
						// This must run before the IsSentToYh query, because its result caps the
						// cleanup point below.
						Row row = con.execute(LAST_TRIP_SQL.toString()).one();

						if (row != null && !row.isNull("yhtime"))
							lastTripTime = row.getTimestamp("yhtime");
						
						SQL = new StringBuffer(SQL_GET_LAST_SENT_POINT).append("'").append(quotedRigID).append("'").append(" AND Key = 'IsSentToYh'"); //gets last data sent to yh
					}

					Row row = con.execute(SQL.toString()).one();

					// Nothing is cleaned for a rig that has no sent point.
					if (row != null && !row.isNull("yhtime")) {
						time = row.getTimestamp("yhtime");

						// Example: with a trip at 10:00 and a sent point at 11:00, cleaning stops
						// at 10:00 minus the buffer.
						if (lastTripTime != null && lastTripTime.before(time))
						time = lastTripTime; // take the minimum of both times

						if (time != null)
						if(rigID.startsWith("csv_") || lastTripTime != null) //cleaning only if its csv data or last trip sent data is present
						{ // we cleanDB only if last point is found
							dataCleanUp.cleanTimeBaseData(time, rigID);
						}
					}

				});
			} catch (Exception e) {

				if (_log.isDebugEnabled()) {
					_log.error("CsDataCleanUpScheduler run{}", e);
				} else {
					_log.error("CsDataCleanUpScheduler run{}", e.getMessage());
				}

			}
		}

}
