/*
 * Checked exception carrying a message plus an error code, detail text and help URL, all fixed at
 * construction and exposed through getters.
 */
package com.peltalor.api;

import java.net.URL;

/**
 * Exception that carries a service error code, detail and help link.
 *
 */
public class ServiceException extends Exception {
  private String errorCode;
  private String errorDetail;
  private URL helpUrl;

  /**
   * None of the three extra values is checked, so any of them may be null.
   */
  public ServiceException(String message, String errorCode, String errorDetail, URL helpUrl) {
    super(message);
    this.errorCode = errorCode;
    this.errorDetail = errorDetail;
    this.helpUrl = helpUrl;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorDetail() {
    return errorDetail;
  }

  public URL getHelpUrl() {
    return helpUrl;
  }
}
