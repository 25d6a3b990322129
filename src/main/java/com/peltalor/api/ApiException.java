/*
 * Unchecked exception for API failures, with or without a cause.
 */
package com.peltalor.api;

public class ApiException extends RuntimeException {
	public ApiException(String message) {
		super(message);
	}
	public ApiException(String message,Throwable cause) {
		super(message,cause);
	}
	
}
