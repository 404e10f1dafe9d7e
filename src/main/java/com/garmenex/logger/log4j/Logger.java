/*
 * Wraps log4j so that every getLogger call returns a new wrapper around the same "app-logger"
 * logger, whatever class or name is passed. init builds at run time a rolling file appender named
 * "FileInfo" under LOG_ROOT and attaches it to app-logger at INFO or DEBUG. initConsoleLog calls
 * init(true), turns the root logger off and adds stderr and stdout appenders. setLogLevel and
 * addRollingFileLogger register other named loggers on FileInfo, building a new one through
 * getRollingFileAppender if none exists.
 */
package com.garmenex.logger.log4j;

import com.garmenex.main.Main;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Thin wrapper around a log4j logger. Obtain one with {@link #getLogger(Class)}, for example:
 * <code>private static final Logger LOGGER = Logger.getLogger(MyClass.class);</code><br>
 * Every instance writes to the shared "app-logger" logger.
 */
public class Logger {

	/**
	 * Set only by a successful init; initConsoleLog reads it, so if init fails the resulting
	 * NullPointerException lands in initConsoleLog's catch.
	 */
	private static LoggerContext context=null;
	/**
	 * Directory that holds bluecardinal.log and its rolled archives.
	 */
	private static String LOG_ROOT=Main.BASEPATH+File.separator+"/logs";
	private static volatile boolean init=false;

	private org.apache.logging.log4j.Logger logger;

	private Logger(org.apache.logging.log4j.Logger logger){
		this.logger=logger; 
	}

	/**
	 * The class argument is ignored, so all classes share one logger name and level.
	 */
	public static Logger getLogger(Class<?> clazz){
		return new Logger(LogManager.getLogger("app-logger"));
	}

	public boolean isDebugEnabled(){
		return logger.isDebugEnabled();
	}

	public void error(String message, Throwable throwable){
		logger.error(message, throwable); 
	}

	/**
	 * Adds a " {}" placeholder when the message has none, so log4j substitutes detail;
	 * error("Failed", "timeout") logs "Failed timeout".
	 */
	public void error(String message, String detail){
		logger.error(message != null && message.contains("{}") ? message : message + " {}", detail); 
	}

	public void error(String message){
		// Calls toString(), so a null message throws NullPointerException.
		logger.error(message.toString()); 
	}

	public void info(Object message){
		logger.info(message.toString()); 
	}
	public void debug(Object message){
		logger.debug(message.toString()); 
	}

	/**
	 * The name is ignored just as in getLogger(Class).
	 */
	public static Logger getLogger(String name){
		return new Logger(LogManager.getLogger("app-logger"));
	}


	public void debug(String message,Throwable throwable){
		logger.debug(message.toString(),throwable); 
	}
	public void info(String message,Throwable throwable){
		logger.info(message.toString(),throwable); 
	}
	public void warn(String message){
		logger.warn(message.toString()); 
	}

	public boolean isInfoEnabled(){
		return logger.isInfoEnabled();
	}

	public void warn(String message,Throwable throwable){
		logger.warn(message.toString(),throwable); 
	}
	/**
	 * Synchronized so concurrent calls don't interleave edits to the shared log4j configuration;
	 * it changes the current context in place instead of loading a config file.
	 */
	public synchronized static void init(boolean isDebugEnable){

		try{
			LoggerContext ctx = (LoggerContext)LogManager.getContext(false);

			Configuration config = ctx.getConfiguration();
			Layout layout = 
					PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss}:%p %t %c - %m%n").withConfiguration(config).withRegexReplacement(null).withCharset(null).withAlwaysWriteExceptions(true).withNoConsoleNoAnsi(false).withHeader(null).withFooter(null).build();

			// ACCEPT on both match and mismatch lets every event through, so filtering comes only
			// from the logger level.
			Filter fileInfoFilter = ThresholdFilter.createFilter(Level.ERROR, Filter.Result.ACCEPT, Filter.Result.ACCEPT);

			// Appends with buffered IO and immediate flush, rolls bluecardinal.log at 50MB into
			// dated gzip files and keeps up to 30 of them.
			Appender fileInfoAppender = RollingFileAppender.createAppender(LOG_ROOT+File.separator+"bluecardinal.log",LOG_ROOT+File.separator+"bluecardinal.log.%d{yyyy-MM-dd}.gz",
					"true", "FileInfo", "true", "4000", "true", SizeBasedTriggeringPolicy.createPolicy("50MB"), DefaultRolloverStrategy.createStrategy("30", "1", null, "-1", null, false, config), layout, fileInfoFilter, "false",
					null,null, config);
			config.addAppender(fileInfoAppender);
			fileInfoAppender.start();

			AppenderRef fileInfoRef = AppenderRef.createAppenderRef("FileInfo", null, fileInfoFilter);

			AppenderRef refs[] = new AppenderRef[] { fileInfoRef };
			Level logLevel = isDebugEnable ? Level.DEBUG :Level.INFO; 
			// Additivity is "true", so app-logger events also pass up to the parent logger.
			LoggerConfig loggerConfig = LoggerConfig.createLogger("false", logLevel, "app-logger", "true", refs, null, config,null);
			loggerConfig.addAppender(fileInfoAppender, logLevel, null);
			config.addLogger("app-logger", loggerConfig);
			ctx.updateLoggers();
			context=ctx;
			Configurator.setLevel("app-logger", logLevel);
			// Root and app-logger end at the same level: DEBUG when isDebugEnable is true, INFO
			// otherwise.
			Configurator.setRootLevel(logLevel);
			init=true;
			System.out.println("Logging initialized at - "+LOG_ROOT);

		}catch(Exception exp){
			// Failure is only printed, leaving log4j as it was and init false.
			System.out.println("Failed to initialized console loggging"); 
			exp.printStackTrace();
		}

	}


	/**
	 * Depends on init(true) having set context, which also turns on DEBUG file logging.
	 */
	public static void initConsoleLog(){
		try{
			Logger.init(true);
			Configuration config = context.getConfiguration();
			LoggerConfig rootLoggerConfig=config.getLoggerConfig("");
			// Root is turned off so the console appenders added below on app-logger decide what
			// reaches the console.
			rootLoggerConfig.setLevel(Level.OFF);
			context.updateLoggers();

			Layout layout = 
					PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss}:%p %t %c - %m%n").withConfiguration(config).withRegexReplacement(null).withCharset(null).withAlwaysWriteExceptions(true).withNoConsoleNoAnsi(false).withHeader(null).withFooter(null).build();

			config.getLoggerConfig("app-logger").setLevel(Level.DEBUG);
			// stderr appender, attached below at ERROR.
			Appender consoleErrorAppender = ConsoleAppender.createAppender(layout, null, "SYSTEM_ERR", "ConsoleError", "false", "false");
			config.addAppender(consoleErrorAppender);
			consoleErrorAppender.start();

			// keeps ERROR events off stdout; they go to the stderr appender
			Filter consoleWarnFilter = ThresholdFilter.createFilter(Level.ERROR, Filter.Result.DENY, Filter.Result.NEUTRAL);

			Appender consoleWarnAppender=ConsoleAppender.createAppender(layout, consoleWarnFilter, "SYSTEM_OUT", "ConsoleWarn", "false", "false");
			config.addAppender(consoleWarnAppender);
			consoleWarnAppender.start();
			
			AppenderRef consoleWarnAppenderRef = AppenderRef.createAppenderRef("ConsoleWarn", Level.WARN, consoleWarnFilter);
			AppenderRef consoleErrorAppenderRef = AppenderRef.createAppenderRef("ConsoleError", Level.ERROR, null);

			AppenderRef refs[] = new AppenderRef[] { consoleErrorAppenderRef,consoleWarnAppenderRef };

			LoggerConfig loggerConfig=config.getLoggerConfig("app-logger");

			config.addLogger("app-logger", loggerConfig);
			loggerConfig.addAppender(consoleErrorAppender, Level.ERROR, null);
			// With the filter on stdout, a DEBUG or WARN event goes to stdout, while an ERROR
			// event is denied there and goes only to stderr.
			loggerConfig.addAppender(consoleWarnAppender, Level.DEBUG, null);
			context.updateLoggers();
			System.out.println("Console logging initialized"); 
		}catch(Exception exp){
			System.out.println("Failed to initialized console loggging"); 
			exp.printStackTrace();
		}
	}

	/**
	 * Changes a logger's level by removing its configuration and recreating it through
	 * addRollingFileLogger at the new level.
	 */
	public static org.apache.logging.log4j.core.Logger setLogLevel(final String name, final Level level) {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		config.removeLogger(name);
		addRollingFileLogger(name,level);
		return ctx.getLogger(name);
	}

	/**
	 * Reuses the FileInfo appender from init when present; additivity "false" keeps this logger's
	 * events in the file only, not in parent loggers.
	 */
	public static org.apache.logging.log4j.core.Logger addRollingFileLogger(final String name, final Level level) {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		RollingFileAppender appender=config.getAppender("FileInfo");
		if (appender == null) {
			appender=getRollingFileAppender();
			config.addAppender(appender);
		}
		AppenderRef ref = AppenderRef.createAppenderRef("FileInfo",level,null);
		AppenderRef[] refs = new AppenderRef[] {ref};
		LoggerConfig loggerConfig = LoggerConfig.createLogger(String.valueOf("false"),level,name,String.valueOf("true"), refs, null, config,
				null);
		loggerConfig.addAppender(appender,level,null);
		config.addLogger(name, loggerConfig);
		ctx.updateLoggers();
		return ctx.getLogger(name);
	}

	/**
	 * Same file, pattern and retention as init, but rolls at 10MB and has no filter; it is started
	 * here, and the caller adds it to the configuration.
	 */
	public static RollingFileAppender getRollingFileAppender() {
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		Layout layout = 
				PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss}:%p %t %c - %m%n").withConfiguration(config).withRegexReplacement(null).withCharset(null).withAlwaysWriteExceptions(true).withNoConsoleNoAnsi(false).withHeader(null).withFooter(null).build();

		RollingFileAppender appender = RollingFileAppender.createAppender(
				LOG_ROOT+File.separator+"bluecardinal.log", 
				LOG_ROOT+File.separator+"bluecardinal.log.%d{yyyy-MM-dd}.gz", "true", "FileInfo", 
				"true", "4000", "true",  
				SizeBasedTriggeringPolicy.createPolicy("10MB"), DefaultRolloverStrategy.createStrategy("30", "1", null, "-1", null, false, config), 
				layout, (Filter) null, "false", null, null, config);
		appender.start();
		return appender;
	}
}
