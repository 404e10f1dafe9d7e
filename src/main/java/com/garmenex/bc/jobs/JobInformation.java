package com.garmenex.bc.jobs;

import com.hazelcast.jet.core.JobStatus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * State of one operator job: name, status, type, rig and asset, the operator configuration and the
 * time range of a historical run. Stored in the IMap JOB_INFO_MAP_KEY under the job name and
 * carried inside JobConfiguration, so it must stay serializable.
 */
public class JobInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Seeded with the start time, so ids keep growing across restarts and do not repeat those of
	 * JobInfo_<jobId> files written by an earlier run.
	 */
	private static final AtomicLong JOB_ID_SEQUENCE = new AtomicLong(System.currentTimeMillis());

	private long jobId;
	private String jobName = "";
	/** The name of a JobStatus, compared by callers with JobStatus.X.name(). */
	private String status = "";
	private String type = "";
	private String rigId = "";
	private String assetId = "";
	private String subAssetId = "";
	private Map<String, Object> operatorConfig = new HashMap<>();
	private long startTime;
	private long endTime;
	/** Timestamp of the first data message the live source received; 0 until then. */
	private long yhFirstTimestamp;

	public JobInformation() {
		this.jobId = JOB_ID_SEQUENCE.incrementAndGet();
	}

	public long getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status.name();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRigId() {
		return rigId;
	}

	public void setRigId(String rigId) {
		this.rigId = rigId;
	}

	public String getAssetId() {
		return assetId;
	}

	public String getSubAssetId() {
		return subAssetId;
	}

	public Map<String, Object> getOperatorConfig() {
		return operatorConfig;
	}

	/**
	 * Also takes the asset from yhconfig: assetId, or wellId when assetId is absent, and
	 * subAssetId. Values that are missing leave the previous ones in place.
	 */
	@SuppressWarnings("unchecked")
	public void setOperatorConfig(Map<String, Object> operatorConfig) {
		this.operatorConfig = operatorConfig;
		if (operatorConfig.get("yhconfig") instanceof Map) {
			Map<String, Object> yhconfig = (Map<String, Object>) operatorConfig.get("yhconfig");
			if (yhconfig.get("assetId") != null) {
				this.assetId = yhconfig.get("assetId").toString();
			} else if (yhconfig.get("wellId") != null) {
				this.assetId = yhconfig.get("wellId").toString();
			}
			if (yhconfig.get("subAssetId") != null) {
				this.subAssetId = yhconfig.get("subAssetId").toString();
			}
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getYhFirstTimestamp() {
		return yhFirstTimestamp;
	}

	public void setYhFirstTimestamp(long yhFirstTimestamp) {
		this.yhFirstTimestamp = yhFirstTimestamp;
	}
}
