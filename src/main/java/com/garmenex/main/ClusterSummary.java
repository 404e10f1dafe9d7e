/*
 * Captures a one-time snapshot of cluster statistics in its constructor. It reads counts and state
 * from a JetInstance and its Hazelcast cluster, and memory, processor, tasklet and chart data from
 * a MetricCollectorGenrator. Each chart is packed as a JSON object holding the collector's start
 * time, interval and series. After construction the fields change only through the setters; the
 * constructor does not refresh them.
 */
package com.garmenex.main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hazelcast.cluster.Member;
import com.hazelcast.config.RestApiConfig;
import com.hazelcast.config.RestEndpointGroup;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.core.JobStatus;

import java.util.stream.Collectors;

public class ClusterSummary 
{
	long nodeCount;

	long processorCount;

	long jobCount;

	long taskCount;

	long nonCooperativeTaskCount;

	String heapUsage;

	String heapTotal;

	String clusterState;

	String version;

	long clusterTime;

	JsonObject heapUsageSeries;

	JsonObject cpuUsageSeries;
	
	private static final transient int CHART_DELAY = 5;
	

	boolean restEnabled;
	
	/**
	 * All fields are read here once, in the order shown; later changes to the cluster are not
	 * reflected.
	 */
	public ClusterSummary(JetInstance instance, MetricCollector.MetricCollectorGenrator metricCollector) 
	{
		// Member UUIDs are collected into a set, so the node count is the number of distinct
		// UUIDs.
		nodeCount = instance.getCluster().getMembers().stream().map(Member::getUuid).collect(Collectors.toSet()).size();
		// Only RUNNING or SUSPENDED jobs count; for example, two running, one suspended and one
		// completed job give 3.
		jobCount = instance.getJobs().stream().filter(js -> JobStatus.RUNNING.equals(js.getStatus()) || JobStatus.SUSPENDED.equals(js.getStatus())).count();
		processorCount = metricCollector.getRenderProcessors();
		heapUsage = metricCollector.getRunTimeUsedMemory();
		heapTotal = metricCollector.getRunTimeMaxMemory();
		cpuUsageSeries = getCpuSeries(metricCollector);
		heapUsageSeries = getHeapSeries(metricCollector);
		restEnabled = isRestApiEnabled(instance.getHazelcastInstance().getConfig().getNetworkConfig().getRestApiConfig());
		clusterState = instance.getHazelcastInstance().getCluster().getClusterState().name();
		clusterTime = instance.getHazelcastInstance().getCluster().getClusterTime();
		version = instance.getHazelcastInstance().getCluster().getClusterVersion().toString();
		// The collector's array is read as index 0 for non-cooperative tasklets and index 1 for
		// the total, so it must have at least two elements.
		long[] taskLetData = metricCollector.getTaskLetCount();
		nonCooperativeTaskCount = taskLetData[0];
		taskCount = taskLetData[1];
	}

	/**
	 * Builds {startTs, interval, series}, with series produced by Gson from whatever structure the
	 * collector holds.
	 */
	private JsonObject getCpuSeries(
			MetricCollector.MetricCollectorGenrator metricCollector) 
	{
		JsonObject chilObj = new JsonObject();
		
		chilObj.addProperty("startTs",metricCollector.startTime);
		
		chilObj.addProperty("interval",metricCollector.interval);
		
		Gson gson = new Gson();
		
		chilObj.add("series", gson.toJsonTree(metricCollector.cpuUsageSeries));
		return  chilObj;
	}
	
	/**
	 * Same shape as the CPU chart but built from the heap series, so both charts share one start
	 * time and interval.
	 */
	private JsonObject getHeapSeries(
			MetricCollector.MetricCollectorGenrator metricCollector) 
	{
		JsonObject chilObj = new JsonObject();
		
		chilObj.addProperty("startTs",metricCollector.startTime);
		
		chilObj.addProperty("interval",metricCollector.interval);
		
		Gson gson = new Gson();
		
		chilObj.add("series", gson.toJsonTree(metricCollector.heapUsageSeries));
		return  chilObj;
	}
	
	/**
	 * True only when a REST config exists, REST is enabled and the CLUSTER_WRITE group is enabled;
	 * REST with only other groups gives false.
	 */
	private boolean isRestApiEnabled(RestApiConfig restApiConfig) {
        return restApiConfig != null && restApiConfig.isEnabled()
                && restApiConfig.isGroupEnabled(RestEndpointGroup.CLUSTER_WRITE);
    }


	public long getNodeCount() {
		return nodeCount;
	}

	public long getProcessorCount() {
		return processorCount;
	}

	public long getJobCount() {
		return jobCount;
	}

	public long getTaskCount() {
		return taskCount;
	}

	public long getNonCooperativeTaskCount() {
		return nonCooperativeTaskCount;
	}

	public String getHeapUsage() {
		return heapUsage;
	}

	public String getHeapTotal() {
		return heapTotal;
	}

	public String getClusterState() {
		return clusterState;
	}

	public String getVersion() {
		return version;
	}

	public long getClusterTime() {
		return clusterTime;
	}

	public boolean isRestEnabled() {
		return restEnabled;
	}

	public void setNodeCount(long nodeCount) {
		this.nodeCount = nodeCount;
	}

	public void setProcessorCount(long processorCount) {
		this.processorCount = processorCount;
	}

	public void setJobCount(long jobCount) {
		this.jobCount = jobCount;
	}

	public void setTaskCount(long taskCount) {
		this.taskCount = taskCount;
	}

	public void setNonCooperativeTaskCount(long nonCooperativeTaskCount) {
		this.nonCooperativeTaskCount = nonCooperativeTaskCount;
	}

	public void setHeapUsage(String heapUsage) {
		this.heapUsage = heapUsage;
	}

	public void setHeapTotal(String heapTotal) {
		this.heapTotal = heapTotal;
	}

	public void setClusterState(String clusterState) {
		this.clusterState = clusterState;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setClusterTime(long clusterTime) {
		this.clusterTime = clusterTime;
	}

	public void setRestEnabled(boolean restEnabled) {
		this.restEnabled = restEnabled;
	}
	
}
