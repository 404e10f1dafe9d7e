package com.garmenex.DBManager;

import com.garmenex.pr.utils.AppProperties;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

public class PostgresDBManager implements DBManagerInterFace {
    public static final String dbTpe = "postgresql";

    @Override
    public DataSource getDataSource() throws SQLException {
        String poolSize = AppProperties.getInstance().getConfig().getProperty("iot.db.connection.pool.size",
                "25");
        String host = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.host",
                "192.168.2.111");
        String port = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.port",
                "5432");
        String username = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.username",
                "rtv");
        String password = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.password",
                "CHANGE_ME");
        String maxActive = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.maxActive",
                "10");
        // Parsed at once, so a non-numeric minIdle value throws NumberFormatException before any
        // pool exists; poolSize and maxActive are parsed only after the data source is built.
        int minIdleConnection = Integer.valueOf(
                AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.minIdle",
                        "5"));
        String database = AppProperties.getInstance().getConfig().getProperty("iot.db.postgres.database",
                "rtv");
        String connectionString = AppProperties.getInstance().getConfig().getProperty("iot.data.postgres.connection.string",
                "");
        String connectionURL = "jdbc:" + dbTpe + "://" + host + ":" + port + "/" + database;
        if (!connectionString.isEmpty()) {
            connectionURL += "?" + connectionString;
        }
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName("org.postgresql.Driver");
        dataSource.setUrl(connectionURL);
        // Username and password are set only when no connection string is given, so with a query
        // string the pool is given no separate credentials; a null or empty password is set as an
        // empty string.
        if(connectionString.isEmpty()) {
            dataSource.setUsername(username);
            if(password != null && !password.isEmpty()) {
                dataSource.setPassword(password);
            } else {
                dataSource.setPassword("");
            }
        }
        // The separate pool-size key sets the initial connection count, maxActive sets the total
        // cap and minIdle the idle floor.
        dataSource.setInitialSize(Integer.valueOf(poolSize));
        dataSource.setMaxTotal(Integer.valueOf(maxActive));
        dataSource.setMinIdle(minIdleConnection);


        return dataSource;
    }
}
