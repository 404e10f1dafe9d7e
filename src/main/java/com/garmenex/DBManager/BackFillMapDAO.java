/*
 * Stores and reads backfill gap records in the bluecardinal_gaplist table of the relational
 * database, using the connection and transaction handling inherited from BaseDAO. updateJobList
 * inserts a list of BackFillMapVO objects in batches. getBackfillList reads back up to five rows
 * whose status is PENDING, and updateBackListStatusByID marks one record COMPLETED by its backfill
 * id. Each method gets a connection, runs its statement, then passes an error flag to
 * releaseConnection, which commits on success and rolls back on failure unless the DAO was built
 * around a caller's connection.
 */
package com.garmenex.DBManager;

import com.google.gson.Gson;
import com.garmenex.logger.log4j.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.postgresql.util.PSQLException;

public class BackFillMapDAO extends BaseDAO {

	private static Logger _log = Logger.getLogger(BackFillMapDAO.class);
	/**
	 * The twelve placeholders follow the column list in order, and the job_config and metadata
	 * values are cast to jsonb. A row whose backfill_id already exists is skipped and the stored
	 * row stays unchanged.
	 */
	private final String _SQL_UPDATE_JOBLIST_BY_JOB_ID = "INSERT INTO bluecardinal_gaplist (start_time,end_time,start_depth,end_depth,loss_count,backfilled_count,status,job_operator,job_config,metadata,feed_id,backfill_id) VALUES(?,?,?,?,?,?,?,?,?::jsonb,?::jsonb,?,?) ON CONFLICT (backfill_id) DO NOTHING";
	/**
	 * Incomplete on its own: updateBackListStatusByID appends the parenthesised value list at call
	 * time.
	 */
	private final String _SQL_UPDATE_STATUS_JOBLIST_BY_JOB_ID = "UPDATE bluecardinal_gaplist SET status = 'COMPLETED' where backfill_id IN";

	public BackFillMapDAO() {

	}

	/**
	 * A non-null connection makes every method reuse it and leaves commit, rollback and close to
	 * the caller.
	 */
	public BackFillMapDAO(Connection sqlConnection) {
		super(sqlConnection);

	}

	/**
	 * This is method is used to update the job configuration data into DB to
	 * running job.
	 * 
	 * @param backFillMapVOs
	 * @throws PSQLException
	 */
	public String updateJobList(List<BackFillMapVO> backFillMapVOs) throws PSQLException {
		// Returns an empty string when all batches ran, or the SQLException message when one
		// failed, in which case the whole insert is rolled back. Returns null when no connection
		// was obtained.
		boolean _SQL_EXC = false;
		String msgDisp = null;
		int count = 0;
		int batchSize = 500;
		Connection connection = null;
		try {
			connection = getConnection();
		  } 
		catch (Exception e ) {
			_log.error("BackFillMapDAO -updateJobList() -Message" + e.getMessage());
		  }
		if (connection != null) {
			PreparedStatement statement = null;
			ResultSet rs = null;
			try {
				final String _SQL_WITH_PROFILE = _SQL_UPDATE_JOBLIST_BY_JOB_ID;
				statement = connection.prepareStatement(_SQL_WITH_PROFILE);
				Gson gson = new Gson();
				for (BackFillMapVO backFillMapVO : backFillMapVOs) {
					statement.setLong(1, backFillMapVO.getStarttime());
					statement.setLong(2, backFillMapVO.getEndtime());
					// Depths are held as strings in the value object and parsed here. A null or
					// non-numeric depth throws a RuntimeException, which is rolled back and
					// rethrown below.
					statement.setDouble(3, Double.valueOf(backFillMapVO.getStartDepth()));
					statement.setDouble(4, Double.valueOf(backFillMapVO.getEndDepth()));
					statement.setLong(5, backFillMapVO.getLossCount());
					statement.setLong(6, backFillMapVO.getBackfilledCount());
					statement.setString(7, backFillMapVO.getStatus());
					statement.setString(8, backFillMapVO.getJobOperator());
					// Gson writes each map as JSON text, which the ?::jsonb casts in the statement
					// accept.
					String json = gson.toJson(backFillMapVO.getJobConfig());
					statement.setString(9, json);
					statement.setString(10, gson.toJson(backFillMapVO.getMetaData()));
					statement.setLong(11, backFillMapVO.getFeedId());
					statement.setLong(12, backFillMapVO.get_id());
					statement.addBatch();
					count++;
					// Caps a batch at 500 rows. For 1200 items executeBatch runs after the 500th
					// and 1000th rows, and the final call after the loop sends the remaining 200.
					if (count % batchSize == 0) {
						statement.executeBatch();
					}
				}
				 // Sends the rows left after the last full batch. When the count is an exact
				 // multiple of 500, this batch is empty.
				 statement.executeBatch();
				 msgDisp = "";
			} catch (SQLException e) {

				_SQL_EXC = true;
				msgDisp = e.getMessage();

			} catch (RuntimeException e) {
				_SQL_EXC = true;
				// The flag is set before rethrowing so that the finally block rolls the
				// transaction back.
				throw e;
			} finally {
				releaseConnection(rs, statement, connection, _SQL_EXC);
			}
		}
		return msgDisp;
	}

	/**
	 * @return
	 * @throws PSQLException
	 */
	public List<BackFillMapVO> getBackfillList() throws PSQLException {
		// The returned list is empty, never null, when there is no connection, no PENDING row, or
		// the query fails.
		List<BackFillMapVO> _bList = new ArrayList<BackFillMapVO>();
		boolean _SQL_EXC = false;
		String msgDisp = null;
		Connection connection = null;
		try {
			connection = getConnection();
		  } 
		catch (Exception e ) {
			_log.error("BackFillMapDAO -getBackfillList() -Message" + e.getMessage());
		  }
		if (connection != null) {
			PreparedStatement statement = null;
			// At most five pending rows per call, in whatever order the database returns them.
			String _SQL_WITH_PROFILE = "select * from bluecardinal_gaplist where status = 'PENDING' LIMIT(5)";
			ResultSet res = null;
			try {
				statement = connection.prepareStatement(_SQL_WITH_PROFILE);
				res = statement.executeQuery();
				Gson gson = new Gson();
				while (res.next()) {

					// getLong returns 0 for a SQL NULL, so missing numeric columns appear as 0 in
					// the value object.
					Long lossCount = res.getLong("loss_count");
					Long backfilledCount = res.getLong("backfilled_count");
					Long endtime = res.getLong("end_time");
					String startDepth = res.getString("start_depth");
					Long _id = res.getLong("backfill_id");
					Long starttime = res.getLong("start_time");
					String endDepth = res.getString("end_depth");
					String status = res.getString("status");
					String jobOperator = res.getString("job_operator");
					String jobConfig = res.getString("job_config");
					String metaData = res.getString("metadata");
					long feed_id = res.getLong("feed_id");
					// The jsonb columns come back as JSON text and are rebuilt into maps with
					// Gson.
					BackFillMapVO backFillMapVO = new BackFillMapVO(lossCount, backfilledCount, endtime, startDepth,
							_id, starttime, endDepth, status, jobOperator, gson.fromJson(jobConfig, Map.class),
							gson.fromJson(metaData, Map.class), feed_id);
					_bList.add(backFillMapVO);

				}

			} catch (SQLException e) {
				_SQL_EXC = true;
				msgDisp = e.getMessage();

				if (_log.isDebugEnabled()) {
					_log.error(
							"AdaptorDAO -addAdaptorData() : Query " + _SQL_WITH_PROFILE + " -Message" + e.getMessage(),
							e);
				} else {
					_log.error(
							"AdaptorDAO -addAdaptorData() : Query " + _SQL_WITH_PROFILE + " -Message" + e.getMessage());
				}
			} finally {
				releaseConnection(res, statement, connection, _SQL_EXC);
			}
		} else {
			msgDisp = "No connection availabel";
		}
		return _bList;
	}

	/**
	 * Returns an empty string after the update ran, even if no row matched. Returns the
	 * SQLException message if it failed, or null when there is no connection.
	 */
	public String updateBackListStatusByID(Long ids) {
		boolean _SQL_EXC = false;
		String msgDisp = null;
		Connection connection = null;
		try {
			connection = getConnection();
		  } 
		catch (Exception e ) {
			_log.error("BackFillMapDAO -updateBackListStatusByID() -Message" + e.getMessage());
		  }
		if (connection != null) {
			PreparedStatement statement = null;
			ResultSet rs = null;
			try {
				// The id is embedded as a quoted literal: for example, 42 produces "... IN('42')".
				final String _SQL_WITH_PROFILE = _SQL_UPDATE_STATUS_JOBLIST_BY_JOB_ID.concat("('" + ids + "')");
				statement = connection.prepareStatement(_SQL_WITH_PROFILE);

				statement.executeUpdate();
				msgDisp = "";
			} catch (SQLException e) {

				_SQL_EXC = true;
				msgDisp = e.getMessage();

			} finally {
				releaseConnection(rs, statement, connection, _SQL_EXC);
			}
		}
		return msgDisp;
	}
}
