/*
 * Serves an HTTP administration API on a port taken from application properties, and each route
 * turns request headers or a JSON body into a JSON string reply. The routes manage Hazelcast Jet
 * jobs: they list and summarise them, submit operator configs as jobs, and resume, suspend,
 * restart, cancel or delete them. They also report cluster metrics and connection status, and read
 * log files and the log level or change it. Job lookups go through the static Jet instance set by
 * the constructor, and per-job rig and operator details come from WellValidatorScheduler.jobIpMap.
 * Socket subscribers are removed through SocketFactory under keys of the form rig_operator. Nearly
 * every method catches its own exceptions and answers with an "operation" field of success or
 * error, so a failure comes back as a reply and does not reach the HTTP server.
 */
package com.garmenex.main;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hazelcast.cluster.Member;
import com.hazelcast.config.RestApiConfig;
import com.hazelcast.config.RestEndpointGroup;
import com.hazelcast.instance.impl.HazelcastInstanceImpl;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.Job;
import com.hazelcast.jet.core.JobStatus;
import com.hazelcast.jet.core.metrics.JobMetrics;
import com.hazelcast.jet.core.metrics.Measurement;
import com.hazelcast.jet.impl.JetService;
import com.hazelcast.jet.impl.JobResult;
import com.garmenex.bc.jobs.JobInformation;
import com.garmenex.bc.websocketFactory.SocketFactory;
import com.garmenex.httpserver.HttpRequest;
import com.garmenex.httpserver.HttpResponse;
import com.garmenex.httpserver.HttpServer;
import com.garmenex.httpserver.Route;
import com.garmenex.pr.common.BCOperators;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.operator.MainOperator;
import com.garmenex.pr.operator.oes.PyBridgeOperator;
import com.garmenex.pr.utils.AppProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sf.json.JSONObject;

import org.apache.commons.collections.map.HashedMap;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;

public class RESTServer {

	/**
	 * Static and overwritten by each constructor call, so every instance uses the Jet instance
	 * passed to the most recent constructor; several handlers use Main.JET_CONTAINER instead of
	 * this field.
	 */
	private static JetInstance JET_CONTAINER = null;
	/**
	 * Replaced by a new HttpServer on every startServer call; the routes below are registered on
	 * that new server.
	 */
	static HttpServer server;
	/**
	 * Counts restarts made through updateJob on this instance only, and is used only for the log
	 * line.
	 */
	private  long restartCount = 0;
	
	private static final Logger _log = LogManager.getLogger(Main.class);

	public RESTServer(JetInstance jetInstance) {
		JET_CONTAINER = jetInstance;
	}

	public void startServer() {

		// The port defaults to 9090 when the property is absent; a non-numeric value throws
		// NumberFormatException out of startServer before any route is registered.
		int jrestPort = Integer.valueOf(AppProperties.getInstance()
				.getConfig().getProperty("iot.application.bluecardinal.http.server.port", "9090"));
		server = new HttpServer(jrestPort);
		server.get(new Route("/") {
			public void handle(HttpRequest request, HttpResponse response) {
				response.setBody("Bluecardinal");
			}
		});

		// Replies with the JSON from getBluecardinalStatus: Hazelcast lifecycle state plus the
		// version text.
		server.get(new Route("/api/connection-status") {
			public void handle(HttpRequest request, HttpResponse response) {

				response.setBody(getBluecardinalStatus());
			}
		});

		server.post(new Route("/api/updateJobs") {
			public void handle(HttpRequest request, HttpResponse response) {
				// The parameters are read from request headers, not from the request body, despite
				// the variable name.
				Map<String, String> bodyParam = request.getHeaders();

				String job_id = bodyParam.get("job_id");
				String job_action = bodyParam.get("job_action");

				response.setBody(updateJob(job_id, job_action));
			}
		});

		server.post(new Route("/api/updateConnection") {
			public void handle(HttpRequest request, HttpResponse response) {
				Map<String, String> bodyParam = request.getHeaders();

				// The rig id is taken from the "job_id" header, and the operator from the
				// "operator" header.
				String rig_id = bodyParam.get("job_id");
				String operator_name = bodyParam.get("operator");

				response.setBody(updateConnection(rig_id, operator_name));
			}
		});

		server.post(new Route("/api/read-logs") {
			public void handle(HttpRequest request, HttpResponse response) {
				try {
					// With no noOfLines header, 100 lines are returned; a non-numeric header makes
					// Integer.valueOf throw, which produces the plain text reply below instead of
					// JSON.
					int noOfLines = 100;
					Map<String, String> bodyParam = request.getHeaders();
					if (bodyParam.get("noOfLines") != null) {
						noOfLines = Integer
								.valueOf(bodyParam.get("noOfLines"));
					}

					response.setBody(getLogs(noOfLines));
				} catch (Exception e) {
					response.setBody("Invalid request");
				}
			}
		});

		server.post(new Route("/api/updateLogLevel") {
			public void handle(HttpRequest request, HttpResponse response) {
				String level = request.getHeaders().get("logLevel");
				response.setBody(updateLoggerLevel(level));
			}
		});

		server.post(new Route("/api/deploy-config") {
			public void handle(HttpRequest request, HttpResponse response) {
				// The raw body is the JSON operator config, and the fileName header is passed on
				// to MainOperator.initExtended.
				String requestedBody = request.getRequestBody().toString();
				String fileName = request.getHeaders().get("fileName");
				response.setBody(
						getDetailsSubmittedJobDetails(requestedBody, fileName));
			}
		});

		server.get(new Route("/api/jobs") {
			public void handle(HttpRequest request, HttpResponse response) {
				response.setBody(getListJobs());
			}
		});

		server.get(new Route("/api/clusters/") {
			public void handle(HttpRequest request, HttpResponse response) {
				response.setBody(getCluster());
			}
		});

		// Unlike updateJobs, this route reads a JSON body and looks the job up by the "jobName"
		// field, cancelling it if found.
		server.post(new Route("/api/deleteJob/") {
			public void handle(HttpRequest request, HttpResponse response) {
				JsonObject object = new JsonObject();
				try {
					Gson gson = new Gson();
					String body = request.getRequestBody();
					// Malformed JSON throws here and gives "unparsable request"; a body without
					// jobName gives "no job found".
					Map<String, Object> bodyMap = gson.fromJson(body, Map.class);
					Job job = bodyMap.get("jobName") != null ? Main.JET_CONTAINER.getJob((String) bodyMap.get("jobName")) : null;
					if (job != null) {
						job.cancel();
						object.addProperty("operation", "success");
					} else {
						object.addProperty("message", "no job found");
						object.addProperty("operation", "error");
					}
				}
				catch (Exception e) {
					object.addProperty("operation", "error");
					object.addProperty("error", "unparsable request");
				}
				response.setBody(object.toString());
			}
		});
		
		server.post(new Route("/api/ListLogs") {
			public void handle(HttpRequest request, HttpResponse response) {
				// Defaults to BASEPATH/logs with extension "*", which lists every file; either
				// value can be replaced by the LogFolderPath and extension headers.
				String path = Main.BASEPATH + File.separator + "logs";
				String extension = "*";
				if (request.getHeaders().containsKey("LogFolderPath")) {
					path = request.getHeaders().get("LogFolderPath");
				}

				if (request.getHeaders().containsKey("extension")) {
					extension = request.getHeaders().get("extension");
				}

				// A path outside BASEPATH gets the same error reply as a missing folder, so the
				// reply does not show which case happened.
				if (!isUnderBasePath(path)) {
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("MESSAGE", "no file found path:" + path);
					jsonObject.addProperty("operation", "error");
					response.setBody(jsonObject.toString());
					return;
				}

				response.setBody(getFileList(path, extension));
			}
		});

		
		// The file is sent only if it exists, is a regular file and lies under BASEPATH; otherwise
		// the handler sets no body at all.
		server.post(new Route("/api/downloadFile") {
			public void handle(HttpRequest request, HttpResponse response) {
				String path = "";
				if (request.getHeaders().containsKey("filePath")) {
					path = request.getHeaders().get("filePath");
				}

				File file = new File(path);
				if (file != null && file.exists() && file.isFile() && isUnderBasePath(path)) {
					response.setMimeType("multipart/form-data");
					response.setHeader("Content-Disposition", "attachment; filename=" + file.getName());
					try {
						// The bytes are decoded with the platform default charset, so a binary
						// file may not arrive byte for byte.
						response.setBody(new String(Files.readAllBytes(file.toPath())));
					} catch (IOException e) {
						response.setBody("ERROR");
					}
				}
			}
		});

		
		// The GET route reads the current level of the "app-logger" logger, while the POST route
		// of the same path changes it.
		server.get(new Route("/api/updateLogLevel") {
			public void handle(HttpRequest request, HttpResponse response) {
				final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
				Level level = ctx.getLogger("app-logger").getLevel();
				
				JsonObject object = new  JsonObject();
				object.addProperty("operation", "success");
				if(level!=null) {
				object.addProperty("logLevel", level.name());
				}else {
					object.addProperty("logLevel", "Not found");
				}
				response.setBody(object.toString());
			}
		});
		
		// Returns the DAG text stored for the jobId header in WellValidatorScheduler.jobDAG.
		// Without the header the reply is "{}", and an unknown id gives a null "dag" with
		// operation success.
		server.get(new Route("/api/getJobDAG") {
			public void handle(HttpRequest request, HttpResponse response) {
				
				JsonObject jsonObject = new JsonObject();
				try {
					if(request.getHeaders().containsKey("jobId")) {
						String jobID = request.getHeaders().get("jobId");
						
						String dag = WellValidatorScheduler.jobDAG.get(jobID);
			
						jsonObject.add("dag", new Gson().toJsonTree(dag));
						jsonObject.addProperty("operation", "success");
					}
				}catch(Exception e) {
					response.setBody("ERROR");
				}
				// This runs after the catch as well, so the JSON object replaces the "ERROR" body
				// set there.
				response.setBody(jsonObject.toString());
			}
		});
		
		// jobId must be a numeric Jet job id. A non-numeric value throws NumberFormatException, so
		// the reply is {"operation":"error"} because the final setBody overwrites "ERROR".
		server.get(new Route("/api/jobResult") {
			public void handle(HttpRequest request, HttpResponse response) {
				
				JsonObject jsonObject = new JsonObject();
				try {
					if(request.getHeaders().containsKey("jobId")) {
						long jobID = Long.valueOf(request.getHeaders().get("jobId"));
						Job job = Main.JET_CONTAINER.getJob(jobID);
						HazelcastInstanceImpl instance = (HazelcastInstanceImpl) JET_CONTAINER
								.getHazelcastInstance();
						// Reaches the JetService through Hazelcast's internal node engine by its
						// service name, and from it the JetInstance whose results map getJobResult
						// reads.
						JetService service = instance.node.nodeEngine
								.getService("hz:impl:jetService");
						jsonObject.addProperty("reason", getJobResult(job,service.getJetInstance()));
						jsonObject.addProperty("operation", "success");
					}
				}catch(Exception e) {
					jsonObject.addProperty("operation", "error");
					response.setBody("ERROR");
				}
				response.setBody(jsonObject.toString());
			}
		});
		
	}
	
	/**
	 * Resolves both paths to absolute, normalized form, and to real paths when both exist so
	 * symbolic links are followed, then accepts the target only if it starts with the base. For
	 * example, BASEPATH/logs/../logs/a.log normalizes under the base and passes, while
	 * BASEPATH/../x does not. Any exception, such as an invalid path string, returns false.
	 */
	private boolean isUnderBasePath(String path) {
		try {
			Path base = Paths.get(Main.BASEPATH).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			// toRealPath throws for a missing file, so it is applied only when both paths exist;
			// otherwise the comparison uses the normalized paths alone.
			if (Files.exists(base) && Files.exists(target)) {
				base = base.toRealPath();
				target = target.toRealPath();
			}
			// Path.startsWith compares whole name elements, so a base of /data does not match
			// /database.
			return target.startsWith(base);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the job's entry in Jet's "__jet.results" map keyed by job id, and returns its failure
	 * text or "Cannot Find Reason" when there is no entry. A null job throws NullPointerException
	 * to the caller.
	 */
	public String getJobResult(Job job,JetInstance instance) {
		JobResult jobResult = (JobResult) instance.getMap("__jet.results").get(job.getId());
    	String reason="Cannot Find Reason";
    	if(jobResult!=null){
    		reason = jobResult.getFailureText();
    	}
		return reason;
	}

	/**
	 * Returns the text after the last dot, or "*" when the dot is absent or at index 0. For
	 * example, "/logs/app.log" gives "log" and ".bashrc" gives "*"; the dot is searched in the
	 * whole path, so a dot in a folder name also counts.
	 */
	public String fileExtension(String path) {
		int index = path.lastIndexOf('.');
		String extension = "*";
		if (index > 0)
			extension = path.substring(index + 1);
		return extension;
	}

	/**
	 * Files.walk with depth 1 yields the start folder and its direct children; subfolders are
	 * handled by recursion, so the whole tree under path ends up flattened into jsonArray.
	 */
	public boolean addFilesArray(JsonArray jsonArray, String path, String extension) {
		boolean isValidItreation = true;
		Stream<Path> walk = null;

		String parentPath = Paths.get(path).toAbsolutePath().toString();
		try {
			walk = Files.walk(Paths.get(path), 1);
			Iterator<Path> itr = walk.iterator();
			while (itr.hasNext()) {
				Path pathTemp = itr.next();
				// The walk always yields the start folder first, so it is skipped to avoid listing
				// it or recursing into it forever.
				if (pathTemp.toAbsolutePath().toString().equalsIgnoreCase(parentPath))
					continue;

				// An empty, blank, null or "*" extension means no filter; any other value is a
				// suffix match on the whole path, so "log" also matches "backlog" or "x.catalog".
				if (extension != null && !extension.trim().isEmpty() && !"*".equalsIgnoreCase(extension)) {
					// NOFOLLOW_LINKS makes a symlink to a folder count as a non-directory, so it
					// is listed as an entry rather than walked into.
					if (!Files.isDirectory(pathTemp, LinkOption.NOFOLLOW_LINKS) && pathTemp.toString().endsWith(extension)) {
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("name", pathTemp.getFileName().toString());
						jsonObject.addProperty("fullPath", pathTemp.toAbsolutePath().toString());
						jsonObject.addProperty("extension", fileExtension(pathTemp.toAbsolutePath().toString()));
						jsonArray.add(jsonObject);
					} else if (Files.isDirectory(pathTemp, LinkOption.NOFOLLOW_LINKS)) {
						addFilesArray(jsonArray, pathTemp.toAbsolutePath().toString(), extension);
					}
				} else {
					if (!Files.isDirectory(pathTemp, LinkOption.NOFOLLOW_LINKS)) {
						JsonObject jsonObject = new JsonObject();
						jsonObject.addProperty("name", pathTemp.getFileName().toString());
						jsonObject.addProperty("fullPath", pathTemp.toAbsolutePath().toString());
						jsonObject.addProperty("extension", fileExtension(pathTemp.toAbsolutePath().toString()));
						jsonArray.add(jsonObject);
					} else if (Files.isDirectory(pathTemp, LinkOption.NOFOLLOW_LINKS)) {
						addFilesArray(jsonArray, pathTemp.toAbsolutePath().toString(), extension);
					}
				}
			}
		} catch (IOException e) {
			// Only a failure walking the top folder makes the result false; the return values of
			// recursive calls are ignored, so a subfolder that cannot be read just leaves its
			// files out.
			isValidItreation = false;
		} finally {
			if (walk != null) {
				walk.close();
			}
		}
		return isValidItreation;
	}

	public String getFileList(String path, String extension) {
		JsonObject jsonObject = new JsonObject();
		try {
			JsonArray jsonArray = new JsonArray();
			boolean isValid = addFilesArray(jsonArray, path, extension);
			
			if(isValid) {
			// An empty listing is sent as an empty JSON object under "logs" instead of an empty
			// array, so clients must handle both shapes.
			jsonObject.add("logs", jsonArray.size() > 0 ? new Gson().toJsonTree(jsonArray) : new JsonObject());
			jsonObject.addProperty("operation", "success");
			}else {
				jsonObject.addProperty("MESSAGE", "no file found path:" + path);
				jsonObject.addProperty("operation", "error");
			}
		} catch (Exception e) {
			jsonObject.addProperty("MESSAGE", "no file found path:" + path);
			jsonObject.addProperty("operation", "error");
		}
		return jsonObject.toString();
	}

	/**
	 * Looks up the job by name, not by numeric id. Both arguments must be non-blank; otherwise the
	 * reply is "invalid request".
	 */
	public String updateJob(String jobId, String jobAction) {

		JsonObject jsonObject = new JsonObject();
		try {

			if (jobAction != null && jobId != null && !jobAction.trim().isEmpty() && !jobId.trim().isEmpty()) {
				Job job = Main.JET_CONTAINER.getJob(jobId);
				if (job != null) {
					// Success is set before the action runs; an action name not in the switch
					// leaves the job unchanged and still reports success, and an exception thrown
					// by the action switches the reply to error in the catch.
					jsonObject.addProperty("operation", "success");
					HashMap<String, String> jobInfo = WellValidatorScheduler.jobIpMap.get(job.getId());
					// jobIpMap has an entry only for LIVE jobs the well validator has seen.
					String operator = jobInfo != null ? jobInfo.get("operator") : null;
					// Suspend, restart and cancel drop the rig_operator socket subscriber when
					// jobIpMap has an entry; cancel also sends "source-destroy" to the source
					// socket under the same key, while resume touches no sockets.
					switch (jobAction) {
					case "resume":
						job.resume();
						break;
					case "suspend":
						job.suspend();
						if (jobInfo != null)
							SocketFactory.removeSubscriber(jobInfo.get("rig")+"_"+operator);
						break;
					case "restart":
						job.restart();
						if (jobInfo != null)
							SocketFactory.removeSubscriber(jobInfo.get("rig")+"_"+operator);
						// The pre-increment means the first restart logs 1.
						_log.info("RESTServer -Restart Count -->"+ ++restartCount);
						break;
					case "cancel":
						job.cancel();
						if (jobInfo != null) {
							SocketFactory.removeSubscriber(jobInfo.get("rig")+"_"+operator);
							SocketFactory.sourceSocket("source-destroy", jobInfo.get("rig")+"_"+operator);
						}
						break;
					}
				} else {
					jsonObject.addProperty("operation", "error");
					jsonObject.addProperty("MESSAGE", "no job found");
				}
			} else {
				jsonObject.addProperty("operation", "error");
				jsonObject.addProperty("MESSAGE", "invalid request");
			}
		} catch (Exception e) {
			jsonObject.addProperty("operation", "error");
			jsonObject.addProperty("MESSAGE", "unable to perform specified action");
		}

		return jsonObject.toString();
	}

	/**
	 * Any exception while collecting cluster data, including from the metric collector, turns the
	 * whole reply into an ERROR object without partial data.
	 */
	public String getCluster() {
		JsonObject jsonObject = new JsonObject();
		try {
			MetricCollector.MetricCollectorGenrator metricCollector = Main.metricCollector.getMetricCollectorGenrator();
			JsonObject clusterSummary = getClusterData(metricCollector);
			jsonObject.addProperty("operation", "success");
			jsonObject.add("data",new Gson().toJsonTree(clusterSummary));
		}catch (Exception e) {
			jsonObject.addProperty("operation","ERROR");
			jsonObject.addProperty("MESSAGE","Unable to Fetch cluster");
		}
		return jsonObject.toString();
	}
	
	/**
	 * Both series objects share the collector's start timestamp and interval, so element i of the
	 * series stands for startTs plus i intervals.
	 */
	private JsonObject getCpuSeries(MetricCollector.MetricCollectorGenrator metricCollector) {
		JsonObject chilObj = new JsonObject();
		chilObj.addProperty("startTs", metricCollector.startTime);
		chilObj.addProperty("interval", metricCollector.interval);
		Gson gson = new Gson();
		chilObj.add("series", gson.toJsonTree(metricCollector.cpuUsageSeries));
		return chilObj;
	}

	private JsonObject getHeapSeries(MetricCollector.MetricCollectorGenrator metricCollector) {
		JsonObject chilObj = new JsonObject();
		chilObj.addProperty("startTs", metricCollector.startTime);
		chilObj.addProperty("interval", metricCollector.interval);
		Gson gson = new Gson();
		chilObj.add("series", gson.toJsonTree(metricCollector.heapUsageSeries));
		return chilObj;
	}

	public JsonObject getClusterData(MetricCollector.MetricCollectorGenrator metricCollector) {
		JsonObject data = new JsonObject();
		// Counts distinct member UUIDs, which here is the number of cluster members.
		data.addProperty("nodeCount",JET_CONTAINER.getCluster().getMembers().stream().map(Member::getUuid).collect(Collectors.toSet()).size());
		// Only jobs that are RUNNING or SUSPENDED are counted; completed, failed and starting jobs
		// are left out.
		data.addProperty("jobCount",JET_CONTAINER.getJobs().stream().filter(js -> JobStatus.RUNNING.equals(js.getStatus()) || JobStatus.SUSPENDED.equals(js.getStatus())).count());
		data.addProperty("processorCount",metricCollector.getRenderProcessors());
		data.addProperty("heapUsage",metricCollector.getRunTimeUsedMemory());
		data.addProperty("heapTotal",metricCollector.getRunTimeMaxMemory());
		data.add("cpuUsageSeries", new Gson().toJsonTree(getCpuSeries(metricCollector)));
		data.add("heapUsageSeries", new Gson().toJsonTree(getHeapSeries(metricCollector)));
		data.addProperty("restEnabled",isRestApiEnabled(JET_CONTAINER.getHazelcastInstance().getConfig().getNetworkConfig().getRestApiConfig()));
		data.addProperty("clusterState",JET_CONTAINER.getHazelcastInstance().getCluster().getClusterState().name());
		data.addProperty("clusterTime",JET_CONTAINER.getHazelcastInstance().getCluster().getClusterTime());
		data.addProperty("version",JET_CONTAINER.getHazelcastInstance().getCluster().getClusterVersion().toString());
		// The array must have at least two elements: index 0 is reported as the non-cooperative
		// count and index 1 as the total task count.
		long[] taskLetData = metricCollector.getTaskLetCount();
		data.addProperty("nonCooperativeTaskCount",taskLetData[0]);
		data.addProperty("taskCount",taskLetData[1]);

		// clusterRecordMap always fills both keys, with zeros on failure, so these lookups never
		// return null.
		HashMap<String, Long> recordCollection = clusterRecordMap();
		
		data.addProperty("totalIn", recordCollection.get("recordIn"));
		data.addProperty("totalOut", recordCollection.get("recordOut"));
		
		return data;
	}

	private boolean isRestApiEnabled(RestApiConfig restApiConfig) {
		return restApiConfig != null && restApiConfig.isEnabled() && restApiConfig.isGroupEnabled(RestEndpointGroup.CLUSTER_WRITE);
	}


	/**
	 * Sums records in and out over all jobs, in any status. A job whose metrics cannot be read is
	 * skipped and the total of the others is kept; if the job list itself fails, both totals are
	 * 0.
	 */
	public HashMap<String, Long> clusterRecordMap() {
		HashMap<String, Long> recordMap = new HashMap<>();
		try {
			List<Job> jobList = JET_CONTAINER.getJobs();

			long recordIn = 0;
			long recordOut = 0;
			for (Job job : jobList) {
				try {
					JobMetrics jobMetrics = job.getMetrics();
					// "Records in" is what the "stream-source" vertex emitted, and "records out"
					// is what the "sinks" vertex received; the variable names are swapped relative
					// to the metric names.
					Map<String, Long> receivedCounts = mergeByVertex(jobMetrics.get("emittedCount"), "stream-source");
					Map<String, Long> emittedCounts = mergeByVertex(jobMetrics.get("receivedCount"), "sinks");
					recordIn += receivedCounts.values().stream().collect(Collectors.summingLong(Long::longValue));
					recordOut += emittedCounts.values().stream().collect(Collectors.summingLong(Long::longValue));

				} catch (Exception e1) {

				}
			}
			recordMap.put("recordIn", recordIn);
			recordMap.put("recordOut", recordOut);
		} catch (Exception e1) {
			recordMap.put("recordIn", 0l);
			recordMap.put("recordOut", 0l);
		}
		return recordMap;
	}

	/**
	 * Builds one entry per job name. A first pass picks a job for each name, and a second pass
	 * emits only that job, with its start time, record counts, failure text, rig details and
	 * stored job type.
	 */
	public String getListJobs() {
		JsonObject jsonObjectG = new JsonObject();
		try {
			jsonObjectG.addProperty("operation", "success");
			List<Job> jobList = JET_CONTAINER.getJobs();
			List<JSONObject> jsonObjectList = new ArrayList<>();
			HashMap<String, Job> jobMapGroupBy = new HashMap<>();
			// The first job seen for a name is kept, but any later RUNNING job with that name
			// replaces it. For example, A(id 1, FAILED) then A(id 2, RUNNING) keeps id 2; two
			// RUNNING jobs keep the later one in list order.
			for (Job job : jobList) {
				if (jobMapGroupBy.containsKey(job.getName())) {
					if (job.getStatus().equals(JobStatus.RUNNING)) {
						jobMapGroupBy.put(job.getName(), job);
					}
				} else {
					jobMapGroupBy.put(job.getName(), job);
				}
			}

			HazelcastInstanceImpl instance = (HazelcastInstanceImpl) JET_CONTAINER
					.getHazelcastInstance();

			JetService service = instance.node.nodeEngine
					.getService("hz:impl:jetService");

			for (Job job : jobList) {
				// An exception for one job drops only that job from the list; the reply is still a
				// success with the other jobs.
				try {
					if (jobMapGroupBy.containsKey(job.getName())
							&& jobMapGroupBy.get(job.getName()).getId() == job.getId()) {

						JSONObject jsonObject = new JSONObject();
						jsonObject.put("JobID", job.getId());
						jsonObject.put("name", job.getName());
						jsonObject.put("status", job.getStatus());						
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MMM-dd HH:mm:ss");
						simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						SimpleDateFormat localDateFormat = new SimpleDateFormat(
								"yyyy-MMM-dd HH:mm:ss"); 
						// The submission time is formatted as a UTC wall-clock text, then parsed
						// back in the JVM's default zone, and the seconds-precision result is
						// stored. For example, 12:00 UTC on a JVM at UTC+2 is stored as the
						// instant 10:00 UTC, while on a UTC JVM the value is unchanged apart from
						// dropping milliseconds.
						jsonObject.put("startDate", localDateFormat.parse( simpleDateFormat.format(new Date( job.getSubmissionTime()))).getTime());
						
						
						JobMetrics jobMetrics = job.getMetrics();
						Map<String, Long> receivedCounts = mergeByVertex(jobMetrics.get("emittedCount"), "stream-source");
						Map<String, Long> emittedCounts = mergeByVertex(jobMetrics.get("receivedCount"), "sinks");
						jsonObject.put("recordIn",
								receivedCounts.values().stream()
										.collect(Collectors.summingLong(Long::longValue))
										);
						jsonObject.put("recordOut",
								emittedCounts.values().stream()
										.collect(Collectors.summingLong(Long::longValue))
										);

						// Rig, asset and operator fields appear only for jobs present in jobIpMap,
						// and type and operatorName only when IMapManger has stored JobInformation
						// for the name.
						HashMap<String, String> jobInfo = WellValidatorScheduler.jobIpMap.get(job.getId());
						jsonObject.put("failure", getJobResult(job,service.getJetInstance()));
						if (jobInfo != null) {
							jsonObject.put("rigId", jobInfo.get("rig"));
							jsonObject.put("assetId", jobInfo.get("assetId"));
							jsonObject.put("operator", jobInfo.get("operator"));
						}
						
						JobInformation  jobInformation = IMapManger.getJobInfo(job.getName());
						if(jobInformation!=null) {
						jsonObject.put("type",jobInformation.getType());
						jsonObject.put("operatorName",jobInformation.getOperatorConfig().get("operatorName"));
						}
						jsonObjectList.add(jsonObject);
					}
				} catch (Exception e1) {
				}
			}
			jsonObjectG.add("data", new Gson().toJsonTree(jsonObjectList));
		} catch (Exception e1) {
			jsonObjectG.addProperty("operation", "ERROR");
			jsonObjectG.addProperty("MESSAGE", "Unable to Fetch JobList");
		}

		return jsonObjectG.toString();
	}

	/**
	 * Sums the values of measurements whose "vertex" tag equals tag_filter, ignoring case, keyed
	 * by the tag as written. For example, values 5 and 7 tagged "sinks" give {sinks=12}. A null
	 * list or other failure is logged and returns what was summed so far, usually an empty map, so
	 * callers add 0.
	 */
	private Map<String, Long> mergeByVertex(List<Measurement> measurements, String tag_filter) {
		Map<String, Long> map = new HashedMap();
		try {
			for (Measurement measurement : measurements) {
				String tag = measurement.tag("vertex");				
				if(tag_filter.equalsIgnoreCase(tag)) {					
					long val = measurement.value();
					// Differently cased tags such as "Sinks" and "sinks" both pass the filter but
					// become separate keys; callers sum all values, so the totals are the same.
					if (map.containsKey(tag)) {
						val += map.get(tag);
					}
					map.put(tag, val);
				}
			}
		} catch (Exception e) {
			// When debug logging is on, the exception is logged at debug level; otherwise at error
			// level, and both include the stack trace.
			if (_log.isDebugEnabled()) {
				_log.debug("RESTServer mergeByVertex()", e);
			} else {
				_log.error("RESTServer mergeByVertex()", e);
			}
		}
		return map;
	}

	/**
	 * Derives the Jet job name from the operator type and its yhconfig map. The prefix is rigId,
	 * or "_RIG" when it is absent, and an unknown operator name gives "". For example,
	 * DataQualityOperator with rigId R1, assetId A2 and deviceName D3 gives
	 * "R1_A2_D3_DataQuality". A null operatorName throws NullPointerException from the switch.
	 */
	public static String getJobName(String operatorName, Map<String, Object> yhconfig, String operatorNameT) {

		String jobName = "";
		String logName = "";
		String assetId = "";
		if (yhconfig.containsKey("assetId"))
			assetId = yhconfig.get("assetId").toString();

		final String rigId = "_RIG";
		String preFix = yhconfig.get("rigId") != null ? (String) yhconfig.get("rigId").toString() : rigId;

		if (yhconfig.containsKey("deviceName"))
			logName = yhconfig.get("deviceName").toString();
		switch (operatorName) {
		case "WellOperationalOperator":
			jobName = preFix + "_" + yhconfig.getOrDefault("wellId", "") + "_OperationalEvent";
			break;
		case "DataQualityOperator":
			jobName = preFix + "_" + assetId + "_" + logName + "_DataQuality";
			break;
		case "FFTOperator":
			jobName = preFix + "_" + logName + "_DataQuality";
			break;
		case "SSIndicatorOperator":
			jobName = preFix + "_" + assetId + "_SSIndicator";
			break;
		case "DataAnalyzerOperator":
			jobName = preFix + "_" + assetId + "_DataAnalyzer";
			break;
		case "TimeAccumulateOperator":
			jobName = preFix + "_" + assetId + "_TimeAccumulate";
			break;
		case "DysfunctionOperator":
			jobName = preFix + "_" + assetId + "_Dysfunction";
			break;
		case "PyBridgeOperator":
			// Only a websocket source includes the PyBridgeOperator class name and the
			// operatorNameT suffix in the name; any other source type uses the fixed
			// "MLOperationalEvent" suffix.
			if (yhconfig.containsKey("sourceType")
					&& "websocket".equalsIgnoreCase(yhconfig.get("sourceType").toString().trim())) {
				jobName = preFix + "_" + assetId + "_" + PyBridgeOperator.class.getName() + operatorNameT;
			} else {
				jobName = preFix + "_" + assetId + "_" + "MLOperationalEvent";
			}
			break;
		case "TLAOperator":
			jobName = preFix + "_" + yhconfig.getOrDefault("wellId", "") + "_" + "TLA";
			break;
		}
		return jobName;
	}

	/**
	 * Parses the submitted config, skips submission when an identical job already runs, and
	 * otherwise initialises the operator and starts it in the background. The reply holds the
	 * derived job name.
	 */
	public String getDetailsSubmittedJobDetails(String body, String fileName) {
		JsonObject jsonObject = new JsonObject();
		MainOperator mainOperator = new MainOperator();
		try {
			Map<String, Object> object = new Gson().fromJson(body, Map.class);
			// Returns true only when a matching non-failed job exists and its stored config still
			// matches; a changed config has its old job cancelled first, so the flow below submits
			// it again.
			boolean isJobExits = validateAlreadySubmittedJob(object);

			if (!isJobExits) {
				// The third argument is always an empty string here; initExtended must succeed
				// before getOperator and isRigPresent give meaningful values.
				boolean initialized = mainOperator.initExtended(object, fileName, "");
				if (initialized) {
					jsonObject.addProperty("operation", "success");
					// The config is read under the operator key that initExtended chose, and its
					// "yhconfig" and "operatorName" entries give the name reported back, which
					// matches the name used in the duplicate check.
					Map<String, Object> mapconfig = (Map<String, Object>) object.get(mainOperator.getOperator());
					jsonObject.addProperty("jobName", getJobName(mainOperator.getOperator(),
							(Map<String, Object>) mapconfig.get("yhconfig"), (String) mapconfig.get("operatorName")));

					// start runs on a separate thread so the HTTP reply returns at once; only
					// SecurityException and IllegalArgumentException are caught and logged, and
					// the client is not told about a later failure.
					Thread thread = new Thread(() -> {
						try {
							mainOperator.start();
						} catch (SecurityException | IllegalArgumentException e1) {
							if (_log.isDebugEnabled()) {
								_log.error("Main -Message: Failed to start operator. -Error: " + e1.getMessage(), e1);
							} else {
								_log.error("Main -Message: Failed to start operator. -Error: " + e1.getMessage());
							}
						}

					});
					thread.start();
				} else {
					jsonObject.addProperty("operation", "ERROR");
					
					if (!mainOperator.isRigPresent()) {
						jsonObject.addProperty("displayMsgs", "Invalid Rig present");
					} else {
					jsonObject.addProperty("displayMsgs", "Unable to initalize job");
					}
				}
			} else {
				// An unchanged running job is reported as success, so clients cannot tell a
				// resubmission from a new submission by the operation field alone.
				jsonObject.addProperty("operation", "success");
				jsonObject.addProperty("displayMsgs", "Job allready exists");
			}

		} catch (Exception e) {
			jsonObject.addProperty("operation", "ERROR");
			jsonObject.addProperty("displayMsgs", "Unable to initalize job");
		}
		return jsonObject.toString();
	}

	/**
	 * Only the first key accepted by BCOperators.canNameContains is checked, because the loop
	 * breaks after it whether or not a job matched. Jobs with FAILED status are ignored, and names
	 * are compared trimmed and ignoring case.
	 */
	public boolean validateAlreadySubmittedJob(Map<String, Object> object) {
		boolean isExits = false;
		for (Map.Entry<String, Object> configJson : object.entrySet()) {
			String operatorName = configJson.getKey();
			if (!BCOperators.canNameContains(operatorName)) {
				continue;
			}
			Map<String, Object> mapconfig = (Map<String, Object>) object.get(operatorName);
			String jobName = getJobName(operatorName, (Map<String, Object>) mapconfig.get("yhconfig"),
					(String) mapconfig.get("operatorName"));
			boolean contain = JET_CONTAINER.getJobs().stream()
					.filter(x -> !x.getStatus().equals(JobStatus.FAILED))
					.anyMatch(i -> i.getName().trim().equalsIgnoreCase(jobName));

			if (contain) {
				isExits = true;
				JobInformation jobInfo = IMapManger.getJobInfo(jobName);
				// With no stored JobInformation, the existing job is treated as identical and
				// kept.
				if (jobInfo == null) {
					break;
				}
				// The comparison runs on a shallow copy of the stored operator config; the cast
				// requires the stored config to be a HashMap, or a ClassCastException reaches the
				// caller.
				HashMap<String, Object> clonedMap = (HashMap<String, Object>) ((HashMap<String, Object>) jobInfo.getOperatorConfig()).clone();
				if (!CommonUtils.compareMapObject(clonedMap, (Map<String, Object>) object.get(operatorName),
						operatorName)) {
					// getJob is called with the generated name exactly; the match above ignores
					// case and surrounding spaces, so a name differing only in those ways returns
					// null here and throws NullPointerException.
					JET_CONTAINER.getJob(jobName).cancel();
					isExits = false;
				}
			}
			break;
		}
		return isExits;
	}

	/**
	 * The connection status defaults to false and the version to a placeholder; if either lookup
	 * throws, the reply keeps these defaults and sets operation to "Error".
	 */
	public String getBluecardinalStatus() {
		JsonObject jsonObject = new JsonObject();
		boolean status = false;
		String version = "UNAVAILABEL";
		jsonObject.addProperty("operation", "success");
		try {
			status = JET_CONTAINER.getHazelcastInstance().getLifecycleService().isRunning();
			Main.PropertiesVersionProvider versionProvider = new Main.PropertiesVersionProvider();
			version = versionProvider.getBlucardinalVersion();
		} catch (Exception e) {
			jsonObject.addProperty("operation", "Error");
		}
		jsonObject.addProperty("connectionStatus", status);
		jsonObject.addProperty("version", version);
		return jsonObject.toString();
	}

	/**
	 * Always reads BASEPATH/logs/bluecardinal.log; a missing file gives an ERROR reply, while a
	 * read failure inside getLastNLogLines still reports success with whatever text was read.
	 */
	public String getLogs(int noOfLines) {
		JsonObject jsonObject = new JsonObject();
		final String loggerPath = Main.BASEPATH + File.separator + "logs" + File.separator + "bluecardinal.log";
		File file = new File(loggerPath);
		String data = "";

		if (file.exists()) {
			data = getLastNLogLines(file, noOfLines);
			jsonObject.addProperty("operation", "success");
			jsonObject.addProperty("logs", data);
		} else {
			jsonObject.addProperty("operation", "ERROR");
			jsonObject.addProperty("displayMsgs", "Unable to Read Logger File");
		}

		return jsonObject.toString();
	}

	/**
	 * Takes at most nLines lines from a ReverseLineInputStream over the file, each ended with a
	 * newline, in the order the stream yields them. A count of 0 or less returns an empty string.
	 */
	public String getLastNLogLines(File file, int nLines) {
		StringBuilder s = new StringBuilder();
		BufferedReader br = null;
		InputStreamReader stream = null;
		ReverseLineInputStream revStream = null;
		try {
			revStream = new ReverseLineInputStream(file);
			stream = new InputStreamReader(revStream);
			br = new BufferedReader(stream);
			String line = null;
			// An IOException ends reading quietly and returns the lines collected so far.
			while ((line = br.readLine()) != null) {
				if (nLines <= 0)
					break;
				s.append(line + '\n');
				nLines--;
			}
		} catch (IOException e) {
		} finally {
			// Closing the BufferedReader closes the readers beneath it; the later close calls on
			// the same objects are kept and each logs its own failure.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					_log.error("RestServer -getLastNLogLines() -Message" + e.getMessage());
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					_log.error("RestServer -getLastNLogLines() -Message" + e.getMessage());
				}
			}
			if (revStream != null) {
				try {
					revStream.close();
				} catch (IOException e) {
					_log.error("RestServer -getLastNLogLines() -Message" + e.getMessage());
				}
			}
		}
		return s.toString();
	}

	/**
	 * Applies a new level to the "app-logger" logger and then refreshes the log4j context. A blank
	 * or null name gives "Logger level missing", and any exception while parsing or applying the
	 * level gives the generic error reply.
	 */
	public String updateLoggerLevel(String loggerLevel) {
		JsonObject jsonObject = new JsonObject();
		try {
			if (loggerLevel != null && !loggerLevel.trim().isEmpty()) {
				final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
				Configuration config = ctx.getConfiguration();
				Level newLevel = Level.valueOf(loggerLevel);
				com.garmenex.logger.log4j.Logger.setLogLevel("app-logger", newLevel);
				// updateLoggers makes existing loggers pick up the changed configuration; without
				// it the new level may not take effect on loggers already in use.
				ctx.updateLoggers(config);
				
				jsonObject.addProperty("operation", "success");
			} else {
				jsonObject.addProperty("operation", "ERROR");
				jsonObject.addProperty("displayMsgs", "Logger level missing");
			}
		} catch (Exception e) {
			jsonObject.addProperty("operation", "ERROR");
			jsonObject.addProperty("displayMsgs", "Unable to update logger level");
		}
		return jsonObject.toString();
	}

	/**
	 * Cancels every non-terminal OperationalEvent job of the rig, then tears down both source and
	 * sink sockets under the key rigId_operatorName, for example "R7_op" for rig R7 and operator
	 * op. Blank or null arguments give "invalid parameter".
	 */
	public String updateConnection(String rigId, String operatorName) {
		JsonObject jsonObject = new JsonObject();
		try {
			if (rigId != null && operatorName != null && !rigId.trim().isEmpty() && !operatorName.trim().isEmpty()) {

				// Live OperationalEvent jobs are named <rig>_<wellId>_OperationalEvent.
				for (Job job : Main.JET_CONTAINER.getJobs()) {
					if (job.getName() != null && job.getName().startsWith(rigId + "_")
							&& job.getName().endsWith("_OperationalEvent") && !job.getStatus().isTerminal()) {
						job.cancel();
					}
				}

				// The subscriber is removed before the force-destroy message, and the same order
				// is used for the sink sockets below.
				SocketFactory.removeSubscriber(rigId + "_" + operatorName);
				SocketFactory.sourceSocket("source-forceDestroy", rigId + "_" + operatorName);

				SocketFactory.removeSubscriberSink(rigId + "_" + operatorName);
				SocketFactory.sinkSocket("sink-forceDestroy", rigId + "_" + operatorName);

				jsonObject.addProperty("operation", "success");
			} else {
				jsonObject.addProperty("operation", "error");
				jsonObject.addProperty("MESSAGE", "invalid parameter");
			}
		} catch (Exception e) {
			jsonObject.addProperty("operation", "error");
			jsonObject.addProperty("MESSAGE", "unable to perform specified action");
		}
		return jsonObject.toString();
	}

}
