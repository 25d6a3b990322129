package com.peltalor.tools.ws.webserver;

/**
 * Answers the queries of one class; the servlet dispatches each query to the solver registered for its class.
 */
public abstract class XSolver
{
  public abstract XReply execute(XQuery query) throws Exception;

  public abstract Class getHandledQueryClass();

  /**
   * Every class listed here, and the classes its fields hold, gets an XML alias at servlet init.
   */
  public abstract Class[] getHandledReplyClasses();
}
