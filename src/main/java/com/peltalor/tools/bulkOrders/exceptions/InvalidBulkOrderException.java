/*
 * Unchecked exception for an invalid bulk order; it passes its message to
 * IllegalArgumentException.
 */
package com.peltalor.tools.bulkOrders.exceptions;

public class InvalidBulkOrderException extends IllegalArgumentException {
	private static final long serialVersionUID = 1025895798559361928L;
	
	public InvalidBulkOrderException(String message) {
		super(message);
	}

}
