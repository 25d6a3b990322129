package com.peltalor.tools.ws.webserver;

/**
 * An answer written back as XML, carrying the id of the query it answers.
 */
public abstract class XReply
{
  /**
   * The servlet sets this from the query id after the solver returns.
   */
  public String id;
}
