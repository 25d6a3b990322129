package com.peltalor.generalgui.profile;

/**
 * Thrown when the profile cannot be written to the export file.
 */
public class ExportFailedException extends Exception {

	/**
	 * Keeps the underlying cause so the write failure stays in the stack trace.
	 */
	public ExportFailedException( String message, Throwable cause ) {
		super( message, cause );
	}
}
