package com.peltalor.api.prismtest.koalacomponents;

/**
 * A KoalaComponentException is a Java Exception thrown by Koala Components when
 * execution of Koala Script fails. For example if the failure is at runtime due
 * to an invalid order reference for that session it is possible to throw this
 * exception to indicate the problem.
 */
public class KoalaComponentException extends Exception {
  static final long serialVersionUID = 1l;

  /**
   * A bare exception with no message; prefer a constructor that says what failed in the script.
   */
  public KoalaComponentException() {
    super();
  }

  /**
   * Construct a KoalaComponentException with a descriptive message.
   * 
   * @param msg
   *          A descriptive message explaining the reason for the failure
   */
  public KoalaComponentException(final String msg) {
    super(msg);
  }

  /**
   * Keeps the underlying cause chained so the original stack trace survives when a lower-level
   * failure is rethrown.
   */
  public KoalaComponentException(final String msg, final Throwable t) {
    super(msg, t);
  }

  public KoalaComponentException(final Throwable t) {
    super(t);
  }
}
