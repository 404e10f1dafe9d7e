/*
 * Static access to two named distributed maps on Main.JET_CONTAINER: raw job configuration, and
 * JobInformation keyed by job name.
 */
package com.garmenex.main;

import com.hazelcast.map.IMap;
import com.garmenex.bc.jobs.JobInformation;

public class IMapManger {
	
	public static String JOB_CONFIGURATION = "JOB_CONFIGURATION"; 
	public static String JOB_INFO_MAP_KEY  = "JOB_INFO_MAP_KEY";
	
	public static IMap<Object, Object> getJobConfiguration()
	{
		return Main.JET_CONTAINER.getMap(JOB_CONFIGURATION);
	}
	
	public static JobInformation getJobInfo(String jobName) {

		// A null name returns null without touching the map.
		if (jobName == null) {
			return null;
		}
		IMap<Object, Object> iMap = Main.JET_CONTAINER.getMap(JOB_INFO_MAP_KEY);
		JobInformation j = (JobInformation) iMap.get(jobName);

		return j;
	}

	public static void setJobInfo(JobInformation jobInfo) {
		
		IMap<Object, Object> iMap = Main.JET_CONTAINER.getMap(JOB_INFO_MAP_KEY);
		// Keyed by job name, so a later put for the same name replaces the earlier entry.
		iMap.put(jobInfo.getJobName(), jobInfo);
	}

}
