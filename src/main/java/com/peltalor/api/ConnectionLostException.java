/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.peltalor.api;

public class ConnectionLostException extends RuntimeException {
  public ConnectionLostException(final String msg) {
    super(msg);
  }
 
  public ConnectionLostException(final String msg, final Throwable t) {
    super(msg, t);
  }
}
