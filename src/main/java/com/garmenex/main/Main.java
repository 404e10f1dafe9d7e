/*
 * Starts a Hazelcast Jet node from the command line and then launches operators described by
 * .config or .json files under the base directory. call() runs the steps in a fixed order: load
 * properties and logging, check the license, create the Jet instance once, prepare Cassandra,
 * start operators from BASEPATH/config, start the 5-second deploy-folder poller, start the REST
 * server, then the optional timers, the metric collector and the stored-job restart. Config names
 * pass between methods through the static CONFIGFILES string, and files that fail to initialize
 * are moved aside with CommonUtils.moveFile. Each operator started here gets its own new thread,
 * and the deploy poller records started file names in the static CONFIG_FILE_LIST so later scans
 * skip them.
 */
package com.garmenex.main;

import com.google.gson.Gson;
import com.hazelcast.config.Config;
import com.hazelcast.instance.impl.HazelcastInstanceImpl;
import com.hazelcast.instance.impl.Node;
import com.hazelcast.jet.Jet;
import com.hazelcast.jet.JetInstance;
import com.hazelcast.jet.config.JetClientConfig;
import com.hazelcast.jet.config.JetConfig;
import com.hazelcast.jet.core.JobStatus;
import com.garmenex.DBManager.CassandraBaseDAO;
import com.garmenex.DBManager.CsDataCleanUpScheduler;
import com.garmenex.DBManager.JobListDAO;
import com.garmenex.DBManager.JobListVO;
import com.garmenex.logger.log4j.Logger;
import com.garmenex.pr.common.CommonUtils;
import com.garmenex.pr.operator.MainOperator;
import com.garmenex.pr.utils.AppProperties;
import com.garmenex.pr.utils.LicenseKeyValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.IVersionProvider;
import picocli.CommandLine.Option;

/**
 * picocli takes the -v output from PropertiesVersionProvider below.
 */
@Command(versionProvider = Main.PropertiesVersionProvider.class)
public class Main implements Callable<Integer> {

	/**
	 * Static so the nested classes and getConfigFiles can build config and deploy paths from it;
	 * call returns 1 unless it names an existing directory.
	 */
	@Option(names = { "-b", "--basePath" }, required = true, description = "Absolute path of base directory.")
	public static String BASEPATH;

	/**
	 * Comma-separated names resolved against BASEPATH/config; when it is null or blank,
	 * getConfigFiles fills it from the directory listing.
	 */
	@Option(names = { "-c", "--configFiles" }, description = "Configuration files name.")
	public static String CONFIGFILES;

	@Option(names = { "-hzc",
			"--blueCardinalClient" }, hidden = true, description = "Enable BlueCardinal client.")
	public boolean jetBootstrapClientEnable = false;
	public boolean debugEnable = true;

	/**
	 * When false, call disables Hazelcast logging and initLogger switches the java.util.logging
	 * root logger and its handlers off.
	 */
	@Option(names = { "-hzd",
			"--blueCardinalEngineDebug" }, hidden = true, description = "Enable BlueCardinal engine output logs.")
	public boolean blueCardinalEngineDebugEnable = false;

	/**
	 * Chooses Logger.initConsoleLog over Logger.init(false) in initLogger.
	 */
	@Option(names = { "-dc",
			"--debugConsole" }, hidden = true, description = "Enable system output console logs.")
	public boolean debugConsoleEnable = false;

	/**
	 * Passed to the Jet instance config as its cooperative thread count when the node is created.
	 */
	@Option(names = {
			"--cooperativeThreadCount" }, hidden = true, description = "Cooperative thread count for for instance.")
	public int cooperativeThreadCount = 4;

	@Option(names = { "-h", "--help" }, usageHelp = true, description = "Show help and exit.")
	public boolean helpRequested;

	@Option(names = { "-v", "--version" }, versionHelp = true, description = "Show version information and exit")
	boolean versionRequested;

	/**
	 * Used as the Hazelcast cluster name; when non-empty it also causes the whole Hazelcast config
	 * to be replaced in call.
	 */
	@Option(names = { "-groupid", "--groupId" }, description = "Group name.")
	public String groupId = "jet";

	/**
	 * Created at most once per JVM in call; startMetricStoreUpdater and the REST server read it,
	 * so they must run after it is set.
	 */
	public static JetInstance JET_CONTAINER = null;
	public static MetricCollector metricCollector = null;
	/**
	 * Names of deploy-folder files whose operator was initialized; read and written only from the
	 * auto-deploy timer's thread in this class.
	 */
	public static List<String> CONFIG_FILE_LIST = new ArrayList<String>();
	/**
	 * Each Timer owns one background thread; new Timer() makes it a non-daemon thread, so these
	 * keep the JVM alive after call returns 0.
	 */
	private Timer autoDeployTimer = new Timer();
	private Timer wellValidatorDeployTimer = new Timer();
	private Timer backfillProcessorTimer = new Timer();
	private Timer JobListUpdate = new Timer();
	private Timer CsDataCleanUp = new Timer();

	/**
	 * Set once getConfigFiles has scanned the config directory; it limits the fallback in
	 * initializeConfiguration to a single rescan and recursion.
	 */
	private boolean isConfigDirectoryProcess = false;
	private static Logger _log;

	/**
	 * A status of 0 returns normally and the JVM stays up on the Jet and timer threads; 1, 2 and
	 * the 10 returned for help or version all exit with 1.
	 */
	public static void main(String... args) {
		Integer statusCode = CommandLine.call(new Main(), args);
		if (_log != null) {
			_log.info("Main -main() -statusCode " + statusCode);
		}

		// picocli answers -h, -v and a bad command line itself and returns null.
		if (statusCode == null || statusCode > 0) {
			System.exit(1);
		}
	}

	@Override
	public Integer call() {
		// Used only to print the version text.
		CommandLine commandLine = new CommandLine(this);

		if (versionRequested) {
			commandLine.printVersionHelp(System.out);
			return 10;
		}

		if (helpRequested) {
			CommandLine.usage(this, System.out);
			return 10;
		}

		// Holds only with assertions enabled; an empty path still reaches the isDirectory check
		// and returns 1.
		assert (BASEPATH != null && !BASEPATH.isEmpty());
		File contextPath = new File(BASEPATH);

		// Assigned here, so a help or version run leaves _log null and main skips its status log.
		_log = Logger.getLogger(Main.class);
		if (contextPath.isDirectory() && contextPath.exists()) {
			AppProperties.getInstance().loadAppConfig(contextPath.getAbsolutePath());
			AppProperties.getInstance().getConfig().setProperty("application.base.path", BASEPATH);

			// Set before any Jet instance is created below, so Hazelcast picks it up when it
			// builds its loggers.
			if (!blueCardinalEngineDebugEnable) {
				System.setProperty("hazelcast.logging.type", "none");
			}

			initLogger();

			// A failed license check returns 2 before anything is started.
			if (LicenseKeyValidator.validate()) {

				if (JET_CONTAINER == null) {
					final JetConfig config = new JetConfig();
					// Queue size for every edge without its own setting; default 1024, and a
					// non-numeric property value throws NumberFormatException out of call.
					config.getDefaultEdgeConfig().setQueueSize(Integer.parseInt(AppProperties.getInstance().getConfig()
									.getProperty("iot.application.bluecardinal.Hazelcast.bufferlimit.max.capacity", "1024")));

					config.getInstanceConfig().setCooperativeThreadCount(cooperativeThreadCount);

					// Turned off again on the new Config below, because that Config replaces this
					// one whenever groupId is non-empty.
					config.getHazelcastConfig().getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);

					if ((groupId != null) && (!groupId.isEmpty())) {
						Config jetconfig = new Config();
						jetconfig.setClusterName(groupId);
						jetconfig.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
						config.setHazelcastConfig(jetconfig);
					}

					JET_CONTAINER = Jet.newJetInstance(config);
					_log.info("Services have been started.");
				}

				// Base tables are created before any operator or stored job is started below.
				startCassandra();

				initializeConfiguration();

				startAutoDeployer(BASEPATH);

				JetClientConfig clientConfig = new JetClientConfig();
				clientConfig.setClusterName(groupId);

				RESTServer restServer = new RESTServer(JET_CONTAINER);
				restServer.startServer();

				startWellValidatorScheduler();
				startJobListUpdate();
				startMetricStoreUpdater();
				startBackfillProcessor();
				// Boolean.valueOf treats only a case-insensitive "true" as true; any other value
				// leaves stored jobs unstarted.
				if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startDBJobs.start", "false"))) {
					startDBJobs();
				}
				if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startHTTPSERVER.start", "true"))) {
					RESTServer.server.run();
				}

			} else {
				_log.info("Initialized Failed. Invalid License Key!");
				return 2;
			}
		} else {
			_log.info("Initialized Failed. Invalid base directory path!");
			return 1;
		}

		// Reached only after every enabled start step above has returned.
		return 0;
	}

	/**
	 * Reads all stored jobs and restarts those whose status equals RUNNING, ignoring case. Each
	 * job config is JSON parsed by Gson into a Map, where numbers become Double, and handed to
	 * initExtended with two empty strings; an initialized operator starts on its own thread. Any
	 * exception for one row, including a null status, is logged and the loop moves to the next
	 * job.
	 */
	public void startDBJobs()
	{
		JobListDAO jobListDAO=new JobListDAO();
		List<JobListVO> jobListVOs=jobListDAO.getJobList();
		Gson gson=new Gson();
		for (JobListVO jobListVO : jobListVOs) {

			try {
				if(jobListVO.getStatus().equalsIgnoreCase(JobStatus.RUNNING.name())) {
					MainOperator mainOperator = new MainOperator();
					Map<String, Object> configMap=gson.fromJson(jobListVO.getJobConfig(), Map.class);
					boolean initialized=mainOperator.initExtended(configMap, "", "");
					if(initialized) {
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
					}

				}

			}catch(Exception e)
			{
				_log.error("startDBJobs error{}",e.getMessage());
			}
		}
	}
	
	/**
	 * Enabled by default; the period is in milliseconds, default 60000, and Timer rejects a period
	 * of zero or less with IllegalArgumentException.
	 */
	public void startBackfillProcessor() {
		if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startBackfillProcessor.start", "true"))) {
			long runPeriod=Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startBackfillProcessor.scheduler.timeIntervalMili","60000"));
			backfillProcessorTimer.scheduleAtFixedRate(new BackfillProcess(),0,runPeriod);
		}
	}

	/**
	 * Only a HazelcastInstanceImpl exposes its Node; for any other instance metricCollector stays
	 * null.
	 */
	public void startMetricStoreUpdater() {
		if (JET_CONTAINER.getHazelcastInstance() instanceof HazelcastInstanceImpl) {
			HazelcastInstanceImpl instance = (HazelcastInstanceImpl) JET_CONTAINER.getHazelcastInstance();
			Node node = instance.node;
			metricCollector = new MetricCollector(node);
			metricCollector.start();
		}
	}

	/**
	 * Off unless its property is "true"; runs first at once, then every period in milliseconds,
	 * default 60000.
	 */
	private void startWellValidatorScheduler() {

		if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.wellvalidator.start", "false"))) {

			long runPeriod=Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.wellvalidator.scheduler.timeIntervalMili","60000"));
			wellValidatorDeployTimer.scheduleAtFixedRate(new WellValidatorScheduler(),0,runPeriod);
		}
	}
	/**
	 * Same rules as the well validator: off by default, immediate first run, 60000 ms default
	 * period.
	 */
	private void startJobListUpdate()
	{
		if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startJobListUpdate.start", "false"))) {

			long runPeriod=Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.startJobListUpdate.scheduler.timeIntervalMili","60000"));
			JobListUpdate.scheduleAtFixedRate(new JobListUpdate(),0,runPeriod);
		}
	}
	
	/**
	 * Creates base tables when enabled (default on); the cleanup timer is off by default and its
	 * default period of 4320000 ms is 72 minutes.
	 */
	public void startCassandra() {

		if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.cassandra.start", "true"))) {
			CassandraBaseDAO.createBaseTable();
			if(Boolean.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.CsDataCleanUpScheduler.start", "false")))
			{
				long runPeriod = Long.valueOf(AppProperties.getInstance().getConfig().getProperty("iot.application.bluecardinal.CsDataCleanUpScheduler.scheduler.timeIntervalMili","4320000"));
				CsDataCleanUp.scheduleAtFixedRate(new CsDataCleanUpScheduler(),0,runPeriod);
			}
			_log.info("Main -Message: Successfully start cassandra.");
		}
	}

	/**
	 * Runs after _log is assigned in call, so a failure here can still be logged.
	 */
	private void initLogger() {
		try {
			if (!blueCardinalEngineDebugEnable) {

				java.util.logging.Logger rootLogger = LogManager.getLogManager().getLogger("");
				rootLogger.setLevel(Level.OFF);
				for (Handler h : rootLogger.getHandlers()) {
					h.setLevel(Level.OFF);
				}

			}

			if (debugConsoleEnable) {
				Logger.initConsoleLog();
			} else {
                Logger.init(false);
			}
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.error("Main -Message: Failed to initialize logger. -Error: " + e.getMessage(), e);	
			} else {
				_log.error("Main -Message: Failed to initialize logger. -Error: " + e.getMessage());
			}
		}
	}

	/**
	 * Builds CONFIGFILES from names in BASEPATH/config ending in .config or .json; callers reset
	 * it to null first so the first match starts the list. Example: [a.json, b.txt, c.config]
	 * gives "a.json," then, at the last index, "a.json,c.config"; [a.json, b.txt] leaves
	 * "a.json,", and split(",") drops that trailing empty entry.
	 */
	public void getConfigFiles() {
		if((CONFIGFILES==null) || (CONFIGFILES.trim().isEmpty())) {
			File configFile = new File(BASEPATH + File.separator + "config");
			String contents[] = configFile.list();
			// list() yields null when the config directory is missing
			if (contents != null) {
				for(int i=0;i<contents.length;i++) {
					String config = contents[i];
					if(!config.trim().isEmpty() && (config.trim().endsWith(".config")||config.trim().endsWith(".json"))) 
					{
						if(CONFIGFILES==null)
						{
							CONFIGFILES=contents[i] + ",";
						} else if(i<contents.length-1){
							CONFIGFILES=CONFIGFILES+contents[i] + ",";
						}else {
							CONFIGFILES=CONFIGFILES+contents[i];
						}
					}
				}
			}
		}
		// Set even when nothing matched, so later failures never rescan again.
		isConfigDirectoryProcess = true;
	}

	/**
	 * For each configured name, builds an operator from BASEPATH/config/name and starts it on a
	 * new thread, or moves the file to invalidConfig when it fails. A name without a .config or
	 * .json suffix skips the init block, so it is treated as a failure below.
	 */
	public void initializeConfiguration() {

		if ((CONFIGFILES != null) && (!CONFIGFILES.trim().isEmpty())) {
			// A fallback below resets CONFIGFILES and recurses, and then this loop ends.
			for (String config : CONFIGFILES.split(",")) {
				boolean initialized = false;
				MainOperator main = new MainOperator();
				Path filePath = Paths.get(BASEPATH + File.separator + "config" + File.separator + config);

				if (!config.trim().isEmpty() && (config.trim().endsWith(".config") || config.trim().endsWith(".json"))) {

					File configFile = new File(BASEPATH + File.separator + "config" + File.separator + config.trim());
					if (configFile.exists()) {
						try {
							// A false result leaves initialized unset and is handled by the else
							// branch after this block.
							if (main.init(configFile)) {
								initialized = true;
							}
						} catch (IOException e) {
							if (_log.isDebugEnabled()) {
								_log.error("Main -Message: Failed to initialize configuration. -Error: " + e.getMessage(), e);
							} else {
								_log.error("Main -Message: Failed to initialize configuration. -Error: " + e.getMessage());
							}
							CommonUtils.moveFile(BASEPATH, filePath, config, "invalidConfig", true);

							// When a file fails, the whole config directory is rescanned and
							// initialized once. That rescan covers the remaining names in this
							// loop, so they are not processed again afterwards.
							if (!isConfigDirectoryProcess) {
								CONFIGFILES = null;
								getConfigFiles();
								if ((CONFIGFILES != null) && (!CONFIGFILES.isEmpty())) {
									initializeConfiguration();
								}
								return;
							}
							// The file was already moved above, so skipping ahead avoids moving it
							// a second time below.
							continue;
						}
					} else {
						_log.info("No valid configuration file found. Path[" + configFile.getAbsolutePath() + "]");

						if (!isConfigDirectoryProcess) {
							CONFIGFILES = null;
							getConfigFiles();
							if ((CONFIGFILES != null) && (!CONFIGFILES.isEmpty())) {
								initializeConfiguration();
							}
							return;
						}
					}
				}

				if (initialized) {
					// Only SecurityException and IllegalArgumentException are caught here; any
					// other exception from start ends this thread uncaught.
					Thread thread = new Thread(() -> {
						try {
							main.start();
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
					CommonUtils.moveFile(BASEPATH, filePath, config, "invalidConfig", true);

					_log.info("No valid configuration file found, services have been stopped.");
					
					if (!isConfigDirectoryProcess) {
						CONFIGFILES = null;
						getConfigFiles();
						if ((CONFIGFILES != null) && (!CONFIGFILES.isEmpty())) {
							initializeConfiguration();
						}
						return;
					}
				}
			}

		} else {
			// With no configured names, every .config or .json file found in the config directory
			// is passed through moveFile to the deploy folder, where AutoDeployWorker starts it.
			if (!isConfigDirectoryProcess) {
				CONFIGFILES = null;
				getConfigFiles();
				if ((CONFIGFILES != null) && (!CONFIGFILES.isEmpty())) {
					for (String config : CONFIGFILES.split(",")) {
						Path filePath = Paths.get(BASEPATH + File.separator + "config" + File.separator + config);

						if ((config.trim().isEmpty())
								|| (!(config.trim().endsWith(".config") || config.trim().endsWith(".json")))) {
							continue;
						}

						File configFile = new File(
								BASEPATH + File.separator + "config" + File.separator + config.trim());
						if (configFile.exists()) {
							// Files moved into deploy are picked up by the auto-deploy poller on
							// its next scan.
							CommonUtils.moveFile(BASEPATH, filePath, config, "deploy", false);
						}
					}
				}
			}
		}

	}

	/**
	 * mkdir creates only the last directory level and its result is not checked; the scan runs at
	 * once and then every 5000 ms.
	 */
	public void startAutoDeployer(String basePath) {
		_log.info("autoDeployerStarted path:->" + basePath + "deploy");
		String defaultDeployDir = basePath + File.separator + "deploy";
		File deployPath = new File(defaultDeployDir);
		if (!deployPath.isDirectory()) {
			deployPath.mkdir();
		}

		autoDeployTimer.scheduleAtFixedRate(new AutoDeployWorker(defaultDeployDir), 0, 5000);

	}

	/**
	 * Runs on autoDeployTimer's single thread, so scans never overlap. Catching every exception
	 * matters because an exception escaping a TimerTask stops its Timer and no later scan would
	 * run.
	 */
	public class AutoDeployWorker extends TimerTask {
		private String rootPath = "/";

		public AutoDeployWorker(String rPath) {
			this.rootPath = rPath;
		}

		@Override
		public void run() {

			Path path = Paths.get(this.rootPath);
			// The glob is matched against the file name only, not the full path.
			ContextFileVisitor jarfileVisitor = new ContextFileVisitor("*.{config,json}");
			try {
				Files.walkFileTree(path, jarfileVisitor);
			} catch (Exception ex) {
				if (_log.isDebugEnabled()) {
					_log.error("AutoDeployWorker -Message: Failed to read the file from the deploy folder. -Error: " + ex.getMessage(), ex);
				} else {
					_log.error("AutoDeployWorker -Message: Failed to read the file from the deploy folder -Error: " + ex.getMessage());
				}
			}
		}
	}

	class ContextFileVisitor extends SimpleFileVisitor<Path> {
		private final PathMatcher pathMatcher;
		public static final int MODE_RUNTIME = 0;
		public static final int MODE_NORMAL = 1;

		public ContextFileVisitor(String globPattern) {
			pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + globPattern);
		}

		@Override
		public FileVisitResult visitFile(Path filePath, BasicFileAttributes basicFileAttrib) {

			String filename = filePath.getFileName().toString();
			if (pathMatcher.matches(filePath.getFileName()) && (filename.endsWith(".config") || filename.endsWith(".json"))) {
				try {

					boolean initialized = false;
					MainOperator main = new MainOperator();
					// A name already in CONFIG_FILE_LIST leaves initialized false, and the check
					// in the else branch below then leaves its file in place.
					if (!(filename.trim().isEmpty()) && (filename.trim().endsWith(".config") || filename.trim().endsWith(".json"))
							&& (!CONFIG_FILE_LIST.contains(filename))) {

						File configFile = new File(
								BASEPATH + File.separator + "deploy" + File.separator + filename.trim());
						if (configFile.exists()) {
							try {
								if (main.init(configFile)) {
									initialized = true;
								}
							} catch (IOException e) {

								if (_log.isDebugEnabled()) {
									_log.error("Main ContextFileVisitor -visitFile() -Message: Failed to initialize configuration. -Error: " + e.getMessage(), e);		
								} else {
									_log.error("Main ContextFileVisitor -visitFile() -Message: Failed to initialize configuration. -Error: " + e.getMessage());
								}

								CommonUtils.moveFile(BASEPATH, filePath, filename, "invalidConfig", true);
							}
						} else {
							_log.info("Main ContextFileVisitor -visitFile() No valid configuration file found. Path["
									+ configFile.getAbsolutePath() + "]");
						}
					}

					if (initialized) {
						// The name is recorded before the operator thread starts, so later scans
						// skip this file even if start fails. Nothing in this class removes names:
						// an operator that moves the file on removes it, so the name can come again.
						CONFIG_FILE_LIST.add(filename);
						Thread thread = new Thread(() -> {
							try {
								main.start();
							} catch (SecurityException | IllegalArgumentException e1) {
								if (_log.isDebugEnabled()) {
									_log.error("Main ContextFileVisitor -visitFile() -Message: Failed to start operator through Autodeployer. -Error: " + e1.getMessage(), e1);
								} else {
									_log.error("Main ContextFileVisitor -visitFile() -Message: Failed to start operator through Autodeployer. -Error: " + e1.getMessage());
								}
							}
						});
						thread.start();
					} else {
						if (!CONFIG_FILE_LIST.contains(filename)) {
							_log.info("Main ContextFileVisitor -visitFile() No valid configuration file found, services have been stopped.");
							CommonUtils.moveFile(BASEPATH, filePath, filename, "invalidConfig", true);
						}
					}

				} catch (Exception e) {
					if (_log.isDebugEnabled()) {
						_log.error("Main ContextFileVisitor -Message: Failed to start operator through Autodeployer. -Error: " + e.getMessage(), e);	
					} else {
						_log.error("Main ContextFileVisitor -Message: Failed to start operator through Autodeployer. -Error: " + e.getMessage());
					}	
				}
			}
			return FileVisitResult.CONTINUE;
		}

		@Override
		public FileVisitResult preVisitDirectory(Path directoryPath, BasicFileAttributes basicFileAttrib) {
			return FileVisitResult.CONTINUE;
		}

	}

	/**
	 * Reads the classpath resource /build.version and shows its last line as the build number;
	 * without the resource it returns only "01". The @|style text|@ markers are picocli's ANSI
	 * color markup.
	 */
	static class PropertiesVersionProvider implements IVersionProvider {
		public String[] getVersion() throws Exception {
			URL url = getClass().getResource("/build.version");

			String line = "01";
			if (url == null) {
				return new String[] { line };
			} else {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {

					// An empty resource leaves line at its "01" default.
					while (reader.ready()) {
						line = reader.readLine();
					}
				}
				return new String[] { "@|yellow Version: 1.1.0|@", "@|blue Build: " + line + "|@",
						"@|red Copyright(c) 2021 Northwind Labs|@" };
			}
		}

		/**
		 * Same read as getVersion, but a missing resource yields an empty string instead of "01".
		 */
		public String getBlucardinalVersion() throws IOException {
			URL url = getClass().getResource("/build.version");

			String line = "01";
			if (url == null) {
				return "";
			} else {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {

					while (reader.ready()) {
						line = reader.readLine();
					}
				}
				return line;
			}
		}
	}

}
