/*
 * Unchecked exception for an invalid bulk order field; it passes its message to
 * IllegalArgumentException.
 */
package com.peltalor.tools.bulkOrders.exceptions;

public class InvalidBulkOrderFieldException extends IllegalArgumentException {
    private static final long serialVersionUID = -562194381056904755L;

    public InvalidBulkOrderFieldException(String message) {
        super(message);
    }

}
