/*
 * Keeps one shared Properties loaded from the base location's config/config.properties. A private
 * method can schedule a FileChangeTimer task on the config folder every second that reloads on add
 * or modify actions.
 */
package com.garmenex.pr.utils;

import com.garmenex.logger.log4j.Logger;

import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class AppProperties {
	private static final Logger _log = Logger.getLogger(AppProperties.class);
	private static AppProperties instance;
	private boolean isAutoConfigLoadStarted = false;
	private Properties configuration = new Properties();
	public String contextPath = ".";

	public static AppProperties getInstance() {
		if (instance == null) {
			instance = new AppProperties();
		}
		return instance;
	}

	private void startFileChangeListener() {
		// The flag stops repeated calls from scheduling a second timer.
		if (!isAutoConfigLoadStarted) {
			isAutoConfigLoadStarted = true;
			String agentConfigPath = this.contextPath + File.separator + "config";
			TimerTask task = new FileChangeTimer(agentConfigPath, "properties") {
				@Override
				protected void onChange(File file, String action) {
					System.out.println("File " + file.getName() + " action: " + action);
					// Any other action string leaves the loaded values untouched.
					switch (action) {
					case "add":
						AppProperties.this.loadAppConfig(AppProperties.this.contextPath);
						break;
					case "modify":
						AppProperties.this.loadAppConfig(AppProperties.this.contextPath);
						break;
					}
				}

			};

			Timer timer = new Timer();
			// The first run is immediate, then one follows every 1000 ms; new Timer() runs on a
			// non-daemon thread.
			timer.schedule(task, new Date(), 1000);
		}
	}

	private AppProperties() {
	}

	public void loadAppConfig(String baseLocation) {
		try {
			this.contextPath = baseLocation;
			// Because the clear comes first, a missing or unreadable file leaves the configuration
			// empty rather than stale, and contextPath is updated even then.
			this.configuration.clear();
			try (FileReader reader = new FileReader(
					baseLocation + File.separator + "config" + File.separator + "config.properties")) {
				this.configuration.load(reader);
			}
			
		} catch (Exception ex) {
			if (_log.isDebugEnabled()) {
				_log.error("AppProperties loadAppConfig() -Message: Failed to load config.properties -Error:"
						+ ex.getMessage(), ex);
			} else {
				_log.error("AppProperties loadAppConfig() -Message: Failed to load config.properties -Error:"
						+ ex.getMessage());
			}
		}
	}

	/**
	 * Returns the live instance, so holders see each reload, including the clear that starts it.
	 */
	public Properties getConfig() {
		return this.configuration;
	}

}
