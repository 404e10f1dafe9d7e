/*
 * Holds one backfill gap record with one field per bluecardinal_gaplist column, as BackFillMapDAO
 * writes and reads it. Values come in through the constructor and can be replaced through setters.
 */
package com.garmenex.DBManager;

import java.util.Map;

public class BackFillMapVO {
	private static final transient long serialVersionUID = -7334159833734746507L; 
	private long lossCount;
	private long backfilledCount;
	private long endtime;
	/**
	 * Kept as text. BackFillMapDAO parses it to a double when inserting and reads the column back
	 * as a string.
	 */
	private String startDepth;
	/**
	 * Value of the backfill_id column, the key on which a repeated insert is skipped.
	 */
	private long _id;
	private long starttime;
	private String endDepth;
	private String status;
	private String jobOperator;
	/**
	 * Written as JSON into the jsonb job_config column and rebuilt by Gson into a plain Map, so
	 * numbers in it come back as doubles.
	 */
	private Map<String, Object> jobConfig;
	private Map<String, Object> metaData;
	private long feedId;
	
	
	
	/**
	 * The maps are assigned as given, not copied, so later changes by the caller show through the
	 * getters.
	 */
	public BackFillMapVO(long lossCount, long backfilledCount, long endtime, String startDepth, long _id,
			long starttime, String endDepth, String status, String jobOperator, Map<String, Object> jobConfig,
			Map<String, Object> metaData, long feedId) {
		super();
		this.lossCount = lossCount;
		this.backfilledCount = backfilledCount;
		this.endtime = endtime;
		this.startDepth = startDepth;
		this._id = _id;
		this.starttime = starttime;
		this.endDepth = endDepth;
		this.status = status;
		this.jobOperator = jobOperator;
		this.jobConfig = jobConfig;
		this.metaData = metaData;
		this.feedId = feedId;
	}
	
	public long getFeedId() {
		return feedId;
	}
	public void setFeedId(long feedId) {
		this.feedId = feedId;
	}
	
	public long getLossCount() {
		return lossCount;
	}
	public void setLossCount(long lossCount) {
		this.lossCount = lossCount;
	}
	public long getBackfilledCount() {
		return backfilledCount;
	}
	public void setBackfilledCount(long backfilledCount) {
		this.backfilledCount = backfilledCount;
	}
	public long getEndtime() {
		return endtime;
	}
	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}
	public String getStartDepth() {
		return startDepth;
	}
	public void setStartDepth(String startDepth) {
		this.startDepth = startDepth;
	}
	/**
	 * The same id the DAO sends as backfill_id.
	 */
	public long get_id() {
		return _id;
	}
	public void set_id(long _id) {
		this._id = _id;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public String getEndDepth() {
		return endDepth;
	}
	public void setEndDepth(String endDepth) {
		this.endDepth = endDepth;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getJobOperator() {
		return jobOperator;
	}
	public void setJobOperator(String jobOperator) {
		this.jobOperator = jobOperator;
	}
	public Map<String, Object> getJobConfig() {
		return jobConfig;
	}
	public void setJobConfig(Map<String, Object> jobConfig) {
		this.jobConfig = jobConfig;
	}
	public Map<String, Object> getMetaData() {
		return metaData;
	}
	public void setMetaData(Map<String, Object> metaData) {
		this.metaData = metaData;
	}

}
