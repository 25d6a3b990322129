package com.peltalor.tools.ws.webserver;

/**
 * A request posted to the servlet as XML: the session it belongs to and the id that the reply carries back.
 */
public abstract class XQuery
{
  public String id;
  /**
   * Required for every query except LoginQuery, and checked against the live clients.
   */
  public String sessionId;
}
