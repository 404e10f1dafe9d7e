/*
 * Holds one job row and renders it as an upsert statement. JobListDAO builds instances through the
 * full constructor when reading and calls insertQuery when inserting, where every value is written
 * into the SQL text through literal rather than bound. parseResultSet reads a different set of
 * column names from those the DAO uses.
 */
package com.garmenex.DBManager;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JobListVO {

	private static final transient long serialVersionUID = -7334159833734746507L;

	private long jobId;
	private String jobName;
	private String jobConfig;
	private String status;
	private long startTime;
	private String jobType; 
	private String failure; 
	private String asset_id; 
	private String operator; 
	private String operatorName; 
	private String rigId;

	public String getFailure() {
		return failure;
	}
	public void setFailure(String failure) {
		this.failure = failure;
	}
	public String getAsset_id() {
		return asset_id;
	}
	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getOperatorName() {
		return operatorName;
	}
	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}
	public String getRigId() {
		return rigId;
	}
	public void setRigId(String rigId) {
		this.rigId = rigId;
	}
	public long getJobId() {
		return jobId;
	}
	public void setJobId(long jobId) {
		this.jobId = jobId;
	}
	public String getJobName() {
		return jobName;
	}
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	public String getJobConfig() {
		return jobConfig;
	}
	public void setJobConfig(String jobConfig) {
		this.jobConfig = jobConfig;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getJobType() {
		return jobType;
	}
	public void setJobType(String jobType) {
		this.jobType = jobType;
	}
	/**
	 * The id is unboxed into a primitive, so a null id throws NullPointerException.
	 */
	public JobListVO( Long id,String name,String config,String status,long date_time,String jobType, String failure, String asset_id,
			 String operator, String operator_name, String rig_id) {
		super();
		this.jobId = id;
		this.jobName = name;
		this.jobConfig = config;
		this.status = status;
		this.startTime = date_time;
		this.jobType = jobType;
		this.failure = failure;
		this.asset_id = asset_id;			
		this.operator = operator;
		this.operatorName = operator_name;
		this.rigId = rig_id;
	}
	
	public JobListVO() {
		super();
	}
	/**
	 * Sets only six fields, leaving failure, asset_id, operator, operatorName and rigId untouched.
	 */
	public void parseResultSet (ResultSet rs) throws SQLException {
		setJobId(rs.getLong("id"));
		setJobName(rs.getString("name"));
		setJobConfig(rs.getString("config"));
		setStatus(rs.getString("status"));
		setStartTime(rs.getLong("start_date"));
		setJobType(rs.getString("job_type"));
	}
	// doubles single quotes so a value stays inside its SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	// quoted, escaped literal, or SQL NULL when the value is null
	private static String literal(String value) {
		return value == null ? "NULL" : "'" + escape(value) + "'";
	}
	/**
	 * Values are appended in the same order as the column list. Strings pass through literal, so
	 * null becomes NULL and O'Brien becomes 'O''Brien'; jobId and startTime are quoted numbers,
	 * e.g. 42 becomes '42'. On a job_name conflict only config, status, id and start time are
	 * replaced, and the other columns keep their stored values.
	 */
	public String insertQuery() {
		StringBuilder builder = new StringBuilder("INSERT INTO public.bluecardinal_joblist"+
	"(job_name, job_config, job_status, job_id, job_start_time,failure,asset_id,operator,operator_name,rig_id,job_type)"+
	" VALUES("); 
		builder.append(literal(getJobName())).append(",");
		builder.append(literal(getJobConfig())).append(",");
		builder.append(literal(getStatus())).append(",");
		builder.append("'").append(getJobId()).append("',");
		builder.append("'").append(getStartTime()).append("',");
		builder.append(literal(getFailure())).append(",");
		builder.append(literal(getAsset_id())).append(",");
		builder.append(literal(getOperator())).append(",");
		builder.append(literal(getOperatorName())).append(",");
		builder.append(literal(getRigId())).append(",");
		builder.append(literal(getJobType())).append(")");
		builder.append("ON CONFLICT (job_name)"+
    " DO UPDATE SET "+
    "job_config = excluded.job_config,"+
    "job_status = excluded.job_status,"+
    "job_id = excluded.job_id,"+
    "job_start_time = excluded.job_start_time");
		return builder.toString();
	}
}
