/*
 * Contract for database-specific factories that supply a JDBC DataSource.
 */
package com.garmenex.DBManager;

import java.sql.SQLException;

import javax.sql.DataSource;

public interface DBManagerInterFace {
	
 	public DataSource getDataSource() throws SQLException;
 
}
