package com.peltalor.util.logging;

import org.apache.log4j.Logger;

/**
 * Static shortcuts for logging from any object: each message goes to the log4j logger of the
 * class of the object given (or of Debug when no object is given).
 */
public class Debug {

	private Debug() {
	}

	private static Logger loggerFor(Object source) {
		if (source == null)
			return Logger.getLogger(Debug.class);
		// A Class given as source names the logger itself, so static code can pass Foo.class; any
		// other object logs under its runtime class, a subclass under its own name.
		return Logger.getLogger(source instanceof Class ? (Class) source : source.getClass());
	}

	public static void log(String message, Object source) {
		loggerFor(source).info(message);
	}

	public static void log(String message, Throwable t) {
		// Picked over log(String, Object) whenever the second argument's static type is Throwable;
		// it logs at error level under Debug's own logger.
		loggerFor(null).error(message, t);
	}

	/**
	 * Logs at debug level; the level given is a verbosity the log4j level replaces.
	 */
	public static void log(String message, int level) {
		loggerFor(null).debug(message);
	}

	public static void debug(String message, Object source) {
		loggerFor(source).debug(message);
	}

	public static void trace(String message, Object source) {
		loggerFor(source).trace(message);
	}

	public static void warn(String message, Object source) {
		loggerFor(source).warn(message);
	}

	public static void logWarning(String message, Object source) {
		loggerFor(source).warn(message);
	}

	public static void logError(String message, Object source) {
		loggerFor(source).error(message);
	}

	public static void logError(String message, Throwable t, Object source) {
		loggerFor(source).error(message, t);
	}

	public static void debug(String message, int level) {
		log(message, level);
	}

	public static void info(String message, Object source) {
		loggerFor(source).info(message);
	}
}
