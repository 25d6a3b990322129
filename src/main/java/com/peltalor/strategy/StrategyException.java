/*
 * Checked exception the registry throws when its schema, definition list or index file cannot be
 * loaded or read.
 */
package com.peltalor.strategy;

/**
 * Strategy related Exception.
 */
public class StrategyException extends Exception {

	public StrategyException() {
		super();
	}

	public StrategyException(String message) {
		super(message);
	}

	public StrategyException(Throwable cause) {
		super(cause);
	}

	public StrategyException(String message, Throwable cause) {
		super(message, cause);
	}

}
