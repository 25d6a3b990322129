package com.peltalor.api;

/**
 * Checked failure of a request to the host (for example a logon that cannot be built), which the
 * caller must handle.
 */
public class ApiException2 extends Exception {
	/**
	 * Takes a message only, with no constructor for a cause.
	 */
	public ApiException2(String message) {
		super(message);
	}
}
