/*
 * Hands subclasses a JDBC connection with auto-commit off and, after use, closes the result set
 * and statement, then commits or rolls back and closes the connection. Subclasses call
 * getConnection before their work and releaseConnection in a finally block, with a flag telling
 * whether the work failed. When built around a caller's connection, it reuses that connection and
 * leaves the end of the transaction and the close to the caller.
 */
package com.garmenex.DBManager;

import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.utils.AppProperties;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BaseDAO {

	private static Logger _log = Logger.getLogger(DBManager.class);

	/**
	 * Shared by all getConnection calls on one instance. Each call without a caller's connection
	 * replaces it with a fresh connection from the data source.
	 */
	protected Connection sqlConnection;

	/**
	 * True only when a non-null connection was passed in. getConnection then reuses it, and
	 * releaseConnection skips commit, rollback and close, which are left to the caller.
	 */
	protected boolean isSQLBatchTrn = false;

	/**
	 * Read once per instance and defaults to false. While false, getConnection opens nothing and
	 * returns the current field, which is null for a DAO built without a connection.
	 */
	private boolean isPostgresStart = Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty(
			"iot.application.bluecardinal.startDBJobs.start", "false"));
	protected static Connection getDBConnection() throws SQLException {
		Connection connection = null;
		connection = DBManager.getDataSource().getConnection();
		// With auto-commit off, all statements until endTransaction form a single transaction.
		connection.setAutoCommit(false);
		return connection;
	}

	/**
	 * On an SQLException the error is logged and the field is returned unchanged, which is null if
	 * no connection was opened before.
	 */
	protected Connection getConnection() {
		try {
			if (!isSQLBatchTrn() && isPostgresStart) {
				sqlConnection = getDBConnection();
			}

		} catch (SQLException e) {
			if (_log.isDebugEnabled())
			{
				_log.error("BaseDAO -getConnection() -Message" + e.getMessage(), e);
			}else
			{
				_log.error("BaseDAO -getConnection() -Message" + e.getMessage());
			}
		}

		return sqlConnection;
	}
	
	public BaseDAO(){
		  
	  }
	
	  public BaseDAO(Connection sqlConnection) {
		  	if(sqlConnection != null)
		  	{
				this.sqlConnection = sqlConnection;
				isSQLBatchTrn = true;
		  	}
		}

	protected void releaseConnection(ResultSet resultSet,
			Statement statement,
			Connection connection,
			boolean sql_exc) {

		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (Exception e) {

				if (_log.isDebugEnabled())
				{
					_log.error("BaseDAO -releaseConnection() -Message" + e.getMessage(), e);
				}else
				{
				  _log.error("BaseDAO -releaseConnection() -Message" + e.getMessage());
				}
			}
		}

		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
				if (_log.isDebugEnabled())
				{
					_log.error("BaseDAO -releaseConnection() -Message" + e.getMessage(), e);
				}else
				{
				  _log.error("BaseDAO -releaseConnection() -Message" + e.getMessage());
				}
			}
		}

		// Commit or rollback runs before close, so the outcome is settled explicitly rather than
		// left to the driver's close behaviour.
		if (!isSQLBatchTrn()) {
			endTransaction(connection, sql_exc);
		}

		if (connection != null && !isSQLBatchTrn()) {
			try {
				connection.close();
			} catch (SQLException e) {
				_log.error("BaseDAO -releaseConnection() -Message" + e.getMessage());
			}
		}

	}

	public boolean isSQLBatchTrn() {
		return isSQLBatchTrn;
	}

	/**
	 * Commits when isRollBack is false and rolls back when it is true. A null connection is
	 * ignored, and SQL errors are only logged.
	 */
	public static void  endTransaction(Connection connection, boolean isRollBack) {

		if (connection != null) {
			try {
				if (!isRollBack) {
					connection.commit();
				} else {
					connection.rollback();
				}
			} catch (SQLException e) {
				if (_log.isDebugEnabled())
				{
					_log.error("BaseDAO -endTransaction() -Message" + e.getMessage(), e);
				}else
				{
				 _log.error("BaseDAO -endTransaction() -Message" + e.getMessage());
				}
			}
		}
	}

}
