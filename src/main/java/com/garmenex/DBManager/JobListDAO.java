/*
 * Reads and writes rows of bluecardinal_joblist over JDBC connections obtained from BaseDAO. Each
 * method takes its own connection, runs one statement or batch, and in finally passes result set,
 * statement, connection and an error flag to releaseConnection. Write methods return an empty
 * string on success and the SQL error message on failure; getJobList returns an empty list when no
 * connection is available or the query fails.
 */
package com.garmenex.DBManager;

import com.garmenex.logger.log4j.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JobListDAO extends BaseDAO {

	private static Logger _log = Logger.getLogger(JobListDAO.class);
	private final String _SQL_UPDATE_JOBLIST_BY_JOB_ID = "UPDATE bluecardinal_joblist SET \tfailure = ? ,job_status=? ,job_start_time=? ,job_config=?::jsonb WHERE job_id=?";
	

	public JobListDAO() {
		super();
		
	}
	
	public JobListDAO(Connection connection) {
		super(connection);
	}
	
	@SuppressWarnings("unchecked")
	public List<JobListVO> getJobList () {
		
		List<JobListVO> jobListVOs = new ArrayList();
		
		Long jobId;
		String status;
		String name;
		String config;
		Long startTime;
		String job_type; 
		String asset_id; 
        String operator; 
        String operator_name; 
        String rig_id; 
        String failure; 
		
		boolean _SQL_EXC = false;
		Connection _connection = null;
		try {
			// A failed connection attempt is logged and leaves _connection null, so the query is
			// skipped and the empty list is returned.
			_connection = getConnection();
		}catch(Exception e) {
			_log.error("JobListDAO -getJobList() -Message"+e.getMessage());
		}
		if (_connection != null) {
			String _SQL_WITH_PROFILE;
			PreparedStatement _statement = null;
			_SQL_WITH_PROFILE = "select * from bluecardinal_joblist where job_status = 'RUNNING' and job_type = 'LIVE'";
			ResultSet _res = null;
			try {
				_statement = _connection.prepareStatement(_SQL_WITH_PROFILE);
				_res = _statement.executeQuery();
				while (_res.next()) {
					jobId = _res.getLong("job_id");
					status = _res.getString("job_status");
					name = _res.getString("job_name");
					config = _res.getString("job_config");
					// getLong yields 0 for a SQL NULL, so a missing start time becomes 0.
					startTime = _res.getLong("job_start_time");
					job_type = _res.getString("job_type");
					failure = _res.getString("failure");
					asset_id = _res.getString("asset_id");
					operator = _res.getString("operator");
					operator_name = _res.getString("operator_name");
					rig_id = _res.getString("rig_id");
					JobListVO jobVO = new JobListVO(jobId,name,config,status,startTime,job_type,failure,asset_id,operator,operator_name,rig_id);
					jobListVOs.add(jobVO);
				}
			} catch (SQLException e) {
				_SQL_EXC = true;
				if (_log.isDebugEnabled()) {
					_log.error("AdaptorDAO -addAdaptorData() : Query "+_SQL_WITH_PROFILE+" -Message"+e.getMessage(),e); 
				} else {
					_log.error("AdaptorDAO -addAdaptorData() : Query "+_SQL_WITH_PROFILE+" -Message"+e.getMessage());
				}
			} finally	{
				// _SQL_EXC tells releaseConnection whether a SQL error occurred.
				releaseConnection(_res, _statement, _connection, _SQL_EXC);
			}
		}
		
		return jobListVOs;
	}
	
	
	/**
	 * The statement text comes from JobListVO.insertQuery with every value inlined, so nothing is
	 * bound here. Returns "No connection availabel" when no connection was obtained.
	 */
	public String insertJobList(JobListVO jobListVO) {
		boolean _SQL_EXC = false;
		Connection _connection = null;
		try {
			_connection = getConnection();
		}catch(Exception e) {
			_log.error("JobListDAO -insertJobList() -Message"+e.getMessage());
		}
		String msgDisp = null;
		if (_connection != null) {
			String _SQL_WITH_PROFILE;
			PreparedStatement _statement = null;
			ResultSet rs = null;
			_SQL_WITH_PROFILE = jobListVO.insertQuery();
			try {
				_statement = _connection.prepareStatement(_SQL_WITH_PROFILE);
				_statement.executeUpdate();
				msgDisp="";
			} catch (SQLException e) {
				_SQL_EXC = true;
				msgDisp = e.getMessage();
				if (_log.isDebugEnabled()) {
					_log.error("AdaptorDAO -addAdaptorData() : Query "+_SQL_WITH_PROFILE+" -Message"+e.getMessage(),e); 
				} else {
					_log.error("AdaptorDAO -addAdaptorData() : Query "+_SQL_WITH_PROFILE+" -Message"+e.getMessage());
				}
			} finally	{
				releaseConnection(rs, _statement, _connection, _SQL_EXC);
			}
		}else {
			msgDisp = "No connection availabel";
		}
		return msgDisp;
	}

	/**
	 * Sends updates in batches of 500: for 1200 jobs, batches go out at counts 500 and 1000 and
	 * the final call sends the last 200. Returns null when no connection was obtained.
	 */
	public String updateJobList(List<JobListVO> jobListVO) {
		boolean _SQL_EXC = false;
		Connection _connection = null;
		try {
			_connection = getConnection();
		}catch(Exception e) {
			_log.error("JobListDAO -updateJobList() -Message"+e.getMessage());
		}
		String msgDisp = null;
		int batchSize = 500;
		int count=0;
		if (_connection != null) {
			String _SQL_WITH_PROFILE;
			PreparedStatement _statement = null;
			ResultSet rs = null;
			try {
				// The ::jsonb cast has PostgreSQL parse the bound config text as JSON; the job id
				// is bound as a string.
				_SQL_WITH_PROFILE = "UPDATE bluecardinal_joblist SET 	failure = ? ,job_status=? ,job_start_time=? ,job_config=?::jsonb WHERE job_id=?";
				_statement = _connection.prepareStatement(_SQL_WITH_PROFILE);
				for(JobListVO jobVO:jobListVO) {
					_statement.setString(1, jobVO.getFailure());
					_statement.setString(2, jobVO.getStatus());
					_statement.setLong(3, jobVO.getStartTime());
					_statement.setObject(4, jobVO.getJobConfig());
					_statement.setString(5, String.valueOf(jobVO.getJobId()));
					_statement.addBatch();
					count++;
					if (count % batchSize == 0) {
						_statement.executeBatch();
	                }
				}
				// Flushes the remainder; for an exact multiple of 500 or an empty list this batch
				// holds nothing.
				_statement.executeBatch();		
				msgDisp="";
			} catch (SQLException e) {
				_SQL_EXC = true;
				// Errors here are returned but not logged.
				msgDisp = e.getMessage();
			} finally	{
				releaseConnection(rs, _statement, _connection, _SQL_EXC);
			}
		}
		return msgDisp;
	}

	/**
	 * Same update as updateJobList for one job; returns "" on success, the SQL message on error,
	 * or null when no connection was obtained.
	 */
	public String updateJob(JobListVO jobVO) {
		
		boolean _SQL_EXC = false;
		Connection _connection = null;
		try {
			_connection = getConnection();
		}catch(Exception e) {
			_log.error("JobListDAO -updateJob() -Message"+e.getMessage());
		}
		String msgDisp = null;
		if (_connection != null) {
			String _SQL_WITH_PROFILE;
			PreparedStatement _statement = null;
			ResultSet rs = null;
			try {
				_SQL_WITH_PROFILE = "UPDATE bluecardinal_joblist SET 	failure = ? ,job_status=? ,job_start_time=? ,job_config=?::jsonb WHERE job_id=?";
				_statement = _connection.prepareStatement(_SQL_WITH_PROFILE);
				
				_statement.setString(1, jobVO.getFailure());
				_statement.setString(2, jobVO.getStatus());
				_statement.setLong(3, jobVO.getStartTime());
				_statement.setObject(4, jobVO.getJobConfig());
				_statement.setString(5, String.valueOf(jobVO.getJobId()));
				_statement.executeUpdate();
				msgDisp="";
			} catch (SQLException e) {
				_SQL_EXC = true;
				msgDisp = e.getMessage();
			} finally	{
				releaseConnection(rs, _statement, _connection, _SQL_EXC);
			}
		}
		return msgDisp;
	}
}
