package com.peltalor.api.prism.audit;

import com.peltalor.util.audit.AuditLog;

/**
 * logs messages to the audit log.
 *
 */
public class Audit {

	/**
	 * Public, static and mutable, so any caller can switch auditing on or off for the whole JVM at
	 * runtime; it starts off.
	 */
	public static boolean PRISM_AUDITING_ENABLED = false;

	/**
	 * logs a single message to the audit log
	 * @param message	the message to be logged
	 */
	public static void logMessage(String message) {

		// When auditing is off the message is dropped, so AuditLog is never touched.
		if( isAuditingEnabled() ) {

			AuditLog.log(message);
		}

	}


	/**
	 * logs multiple parts of a message to the audit
	 * @param messages	the message parts to be logged
	 */
	public static void logMessages( String ... messages ) {

		if( isAuditingEnabled() ) {

			AuditLog.logFields(messages);
		}

	}


	/**
	 * returns whether or not auditing is currently enabled
	 * @return	boolean flag indicating whether or not auditing is enabled
	 */
	public static boolean isAuditingEnabled() {
		return PRISM_AUDITING_ENABLED;
	}
}
