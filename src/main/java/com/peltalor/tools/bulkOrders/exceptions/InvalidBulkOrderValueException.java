/*
 * Unchecked exception for an invalid bulk order value; it passes its message to
 * IllegalArgumentException.
 */
package com.peltalor.tools.bulkOrders.exceptions;

public class InvalidBulkOrderValueException extends IllegalArgumentException {
    private static final long serialVersionUID = 6355404201688093349L;

    public InvalidBulkOrderValueException(String message) {
        super(message);
    }

}
