package com.garmenex.DBManager;

import com.datastax.driver.core.Session;
import com.garmenex.bc.operator.BatchSimulation;
import com.garmenex.logger.log4j.Logger;

import java.util.HashMap;

/**
 * The Base SQL code is used to create all the tables as well as the service
 * tables needed to manage the application and business logic. Tables for Raw
 * data and Aggregated data are constructed from the channel headers.
 * 
 * Raw data table columns will be: rig_name, yhtime, <mnemonics>
 * 
 * Aggregated table will be:rig_name, yhtime, <mnemonics_avg>, bitdepth_first,
 * holedepth_first,bitdepth_last, holedepth_last, blockload, previousblockload,
 * pumpon_state, rotaryrpm_state, blockheight_state, bitdepth_state,
 * holedepth_state, offbottom_state, hookload_state, outoffhole_state,
 * unknown_state, rotaryrpm_slope
 * 
 *
 */
public class CassandraBaseDAO {
	/**
	 * Filled from BatchSimulation; its values are the mnemonic names that become table columns.
	 */
	static HashMap<String, String> bc_Channels = new HashMap<String, String>();
	private static Logger _log = Logger.getLogger(CassandraDBManager.class);
	static Session con = null;
	/**
	 * These statements are complete only after appendColumnNames has appended the mnemonic columns
	 * and closing clause, and every call appends again.
	 */
	private static StringBuffer SQL_RAW_TABLE = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS raw_data ( rig_name text, yhtime timestamp");

	private static StringBuffer SQL_AGGREGATED_TABLE = new StringBuffer(
			"CREATE TABLE IF NOT EXISTS aggregated_data (rig_name text, yhtime timestamp");

	/**
	 * Cassandra writes are upserts, so a later line for the same rig and time replaces the earlier
	 * one.
	 */
	private static final String SQL_OUTPUT_TABLE = "CREATE TABLE IF NOT EXISTS output_data (rig_name text, yhtime timestamp, data_line text, PRIMARY KEY(rig_name, yhtime))";

	/**
	 * Keyed by rig and key only, so each key keeps just its latest value and time.
	 */
	private static final String SQL_GENERAL_TABLE = "CREATE TABLE IF NOT EXISTS general_data (rig_name text, key text, yhtime timestamp, value text, PRIMARY KEY(rig_name, key))";

	/**
	 * Partitioned by rig and event type and clustered by time, so one event type's history is read
	 * in time order.
	 */
	private static final String SQL_EVENT_TABLE = "CREATE TABLE IF NOT EXISTS event_data (rig_name text, event_type text, yhtime timestamp, value int, payload text, PRIMARY KEY((rig_name, event_type), yhtime))";

	private static final String SQL_PRESTATE_TABLE = "CREATE TABLE IF NOT EXISTS PreState_Data(rig_name text ,"
			+ " key text, yhtime timestamp , value text, PRIMARY KEY ((rig_name , key), yhtime))";

	/**
	 * Creates any missing tables. It stops at the first failing statement, and errors are logged,
	 * not thrown. With a null session nothing runs and nothing is logged.
	 */
	public static void createBaseTable() {

		try {
			/*
			 * append Raw/aggregate data table columns
			 */
			appendColumnNames();

			con = CassandraDBManager.getConnection();

			if (con != null) {
				con.execute(SQL_RAW_TABLE.toString());
				con.execute(SQL_AGGREGATED_TABLE.toString());
				con.execute(SQL_OUTPUT_TABLE);
				con.execute(SQL_GENERAL_TABLE);
				con.execute(SQL_EVENT_TABLE);
				con.execute(SQL_PRESTATE_TABLE);
				_log.info("CassandraBaseDAO -createBaseTable() -Message: Base table created.");
			}

		} catch (Exception e) {
			_log.error("CassandraBaseDAO -createBaseTable() -Message:" + e.getMessage());
		}
	}

	/**
	 * This method appends mnemonic names to raw data and aggregate table.
	 */
	public static void appendColumnNames() {

		try {

			bc_Channels = BatchSimulation.getBCHeaders();
			for (String mnemonicName : bc_Channels.values()) {
				// yhtime is skipped because it is already declared as the timestamp key column.
				// The match ignores case.
				if (mnemonicName.equalsIgnoreCase("yhtime"))
					continue;
				// Construct create table query
				SQL_RAW_TABLE.append(", ").append(mnemonicName).append(" decimal");
			}
			// E.g. headers {yhtime, HKLD} give "... yhtime timestamp, HKLD decimal, PRIMARY
			// KEY(rig_name, yhtime));". Unquoted names are folded to lower case by CQL.
			SQL_RAW_TABLE.append(", PRIMARY KEY(rig_name, yhtime));");

			for (String mnemonicName : bc_Channels.values()) {
				if (mnemonicName.equalsIgnoreCase("yhtime"))
					continue;
				// Same mnemonics with an _avg suffix, e.g. HKLD becomes HKLD_avg.
				SQL_AGGREGATED_TABLE.append(", ").append(mnemonicName).append("_avg").append(" decimal");
			}
			SQL_AGGREGATED_TABLE.append(
					", bitdepth_first decimal,  holedepth_first decimal, bitdepth_last decimal, "
							+ "holedepth_last decimal, blockload decimal, previousblockload decimal, "
							+ "pumpon_state tinyint, rotaryrpm_state tinyint, blockheight_state tinyint, "
							+ "bitdepth_state tinyint, holedepth_state tinyint, offbottom_state tinyint,"
							+ " hookload_state tinyint, outoffhole_state tinyint, unknown_state tinyint, "
							+ "rotaryrpm_slope decimal, PRIMARY KEY(rig_name, yhtime));");
		} catch (Exception ex) {
			_log.error("CassandraBaseDAO -appendColumnNames() -Message:" + ex.getMessage());
		}
	}
}
