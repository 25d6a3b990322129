/*
 * An XReply that carries an error code, a message, and an optional timestamp and stack trace,
 * which ProMarkServlet fills in before writing the reply as XML.
 */
package com.peltalor.tools.ws.webserver;

public class ErrorReply extends XReply
{

  public static final int ERROR_UNKNOWN = 0;
  public static final int NOT_CONNECTED = 1;
  public static final int LOGIN_FAILED = 2;
  public static final int INVALID_XML = 3;


	public String timestamp;
	/**
	 * The one-argument constructor leaves the code at ERROR_UNKNOWN.
	 */
	public int errorCode = ERROR_UNKNOWN;
	public String message;
  public String stackTrace;

  public ErrorReply(String message)
  {
  	this.message = message;
  }

	public ErrorReply(String message, int errorCode)
  {
  	this.message = message;
		this.errorCode = errorCode;
  }

}
