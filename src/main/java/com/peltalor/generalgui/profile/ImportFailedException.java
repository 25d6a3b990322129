package com.peltalor.generalgui.profile;

/**
 * Thrown when a profile file cannot be imported.
 */
public class ImportFailedException extends Exception {

	/**
	 * Used when there is no underlying exception to chain.
	 */
	public ImportFailedException( String message ) {
		super( message );
	}

	/**
	 * Chains the exception that stopped the import to this one.
	 */
	public ImportFailedException( String message, Throwable cause ) {
		super( message, cause );
	}
}
