package com.peltalor.util.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import com.peltalor.util.config.Config;

/**
 * Knows where the logs go: a log folder in the application directory holding one folder a day
 * (named yyyy-MM-dd), in which the log4j appenders, the message loggers and the audit write their
 * files. Rolled over files are archived beside them under a timestamped name.
 */
public class LogManager {

	private static final Logger logger = Logger.getLogger(LogManager.class);

	private static final String LOG_FOLDER_NAME = "logs";

	private static LogManager instance;

	private final File logFolder;
	private final File logDirectory;
	private String logName;

	private LogManager() {
		logFolder = new File(Config.getApplicationDirectoryPath(), LOG_FOLDER_NAME);
		// The day folder is fixed when the instance is built, so a process running past midnight
		// keeps writing into the folder of the day it started.
		logDirectory = new File(logFolder, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		// Made at once so paths handed out by pathFor point into an existing folder; an existing
		// folder is left as it is.
		logDirectory.mkdirs();
	}

	/**
	 * Synchronized so two threads asking first cannot build two instances, each with its own day
	 * folder.
	 */
	public static synchronized LogManager getInstance() {
		if (instance == null)
			instance = new LogManager();
		return instance;
	}

	/**
	 * @return the folder holding the folders of each day's logs
	 */
	public String getLogFolder() {
		return logFolder.getAbsolutePath();
	}

	/**
	 * @return the folder of today's logs
	 */
	public String getLogDirectory() {
		return logDirectory.getAbsolutePath();
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogName() {
		return logName;
	}

	/**
	 * @return the path of the file of that name in today's log folder
	 */
	public String pathFor(String fileName) {
		return new File(logDirectory, fileName).getAbsolutePath();
	}

	public String getLogFilePath(String fileName) {
		return pathFor(fileName);
	}

	/**
	 * @return an absolute path as it stands, a relative one placed in today's log folder
	 */
	public String resolvePath(String filePath) {
		if (filePath == null || new File(filePath).isAbsolute())
			return filePath;
		return pathFor(filePath);
	}

	/**
	 * Renames the files of today's log folder whose name is the base name given (with any
	 * extension) to that name with the time now added, so a new file can take their name.
	 */
	public void archive(String baseName) {
		File[] files = logDirectory.listFiles();
		// listFiles gives null when the folder is missing or unreadable; nothing is archived then.
		if (files == null)
			return;
		// One stamp for the whole call: "trade" and "trade.log" archived at 14:03:07 become
		// "trade-140307" and "trade-140307.log". A second archive within the same second meets a
		// name already taken.
		String stamp = new SimpleDateFormat("HHmmss").format(new Date());
		for (File file : files) {
			String name = file.getName();
			String extension;
			// Only one extension counts: for the base name "trade", "trade.log" matches,
			// "trade.log.1" and "trades.log" do not.
			if (name.equals(baseName))
				extension = "";
			else if (name.startsWith(baseName + ".") && name.indexOf('.', baseName.length() + 1) < 0)
				extension = name.substring(baseName.length());
			else
				continue;
			File archived = new File(logDirectory, baseName + "-" + stamp + extension);
			// A rename that fails is only logged; the file keeps its name and the loop goes on.
			if (!file.renameTo(archived))
				logger.warn("Could not archive " + file + " to " + archived);
		}
	}

	/**
	 * Flushes and closes every log4j appender.
	 */
	public void shutdown() {
		org.apache.log4j.LogManager.shutdown();
	}
}
