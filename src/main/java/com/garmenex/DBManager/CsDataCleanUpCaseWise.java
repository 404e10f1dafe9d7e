package com.garmenex.DBManager;

import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

public class CsDataCleanUpCaseWise extends CsDataCleanUpUtils {

	private static Logger _log = Logger.getLogger(CsDataCleanUpCaseWise.class);
	private Session con = null;
	private String rigID = null;
	/**
	 * Largest allowed gap in milliseconds between the last stored point and the first incoming
	 * one; 60000 by default.
	 */
	private long firstPointBuffer = Long
			.valueOf(AppProperties.getInstance().getConfig()
					.getProperty(
							"iot.application.bluecardinal.CsDataCleanUpScheduler.firstpoint.gap.timeIntervalMili", "60000"));

	/** This query is fetching last data point */
	private static final String SQL_SELECT_LAST_DATA_POINT = "SELECT yhtime FROM raw_data where rig_name = '";

	public CsDataCleanUpCaseWise(String rigID) {
		this.rigID = rigID;
		// The session is taken once here. If it is null, execute throws and the error is only
		// logged.
		con = CassandraDBManager.getConnection();
	}

	/**
	 * This method verifies the time stamp of last data point of DB with first
	 * data point of incoming data and cleans all data of the rig when they do
	 * not match.
	 * 
	 * @param time
	 */
	public void verifyDataBaseOnFP(long time) {
		try {
			StringBuffer SQL = new StringBuffer(SQL_SELECT_LAST_DATA_POINT);
			// single quotes are doubled to keep the rig id inside the CQL literal
			SQL.append(String.valueOf(rigID).replace("'", "''")).append("' ORDER BY yhtime DESC LIMIT 1");
			Row row = con.execute(SQL.toString()).one();
			// No stored point for the rig also triggers a full clean.
			if ((row == null) || (row.isNull("yhtime"))) {
				super.cleanAllData(rigID);
			} else {
				long yhtime = row.getTimestamp("yhtime").getTime();
				// Cleans when the stored point is later than the incoming one or further than the
				// buffer away. With a 60000 buffer and the last point at 1,000,000: 1,050,000
				// keeps the data, while 1,070,000 and 990,000 both clean it.
				if ((Math.abs(time - yhtime) > firstPointBuffer) || (yhtime > time)) {
					super.cleanAllData(rigID);
				}
			}
		} catch (Exception ex) {
			_log.error("CsDataCleanUpCaseWise -verifyDataBaseOnFP() -Message:" + ex.getMessage());
		}
	}
}
