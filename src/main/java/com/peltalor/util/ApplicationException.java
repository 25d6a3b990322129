/*
 * Unchecked exception carrying a message and optional cause; callers need no throws clause.
 */
package com.peltalor.util;

public class ApplicationException extends RuntimeException {

    public ApplicationException(String msg) {
        super(msg);
    }

    public ApplicationException(String msg, Throwable t) {
        super(msg, t);
    }
}
