/*
 * Answers an unsubscribe query. It looks up the caller's client in the ProMarkServer registry by
 * session id, removes the named subscription if that client holds it, and returns an
 * UnsubscribeReply.
 */
package com.peltalor.tools.ws.services.unsubscribe;

import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;
import com.peltalor.tools.ws.webserver.ProMarkServer;

import org.apache.log4j.Logger;

public class UnsubscribeSolver extends XSolver
{

  public static final String COPYRIGHT = "Copyright (c) Northwind Software 2000-2005";
  private static Logger logger = Logger.getLogger(UnsubscribeSolver.class);

  public XReply execute(XQuery query) throws RuntimeException
  {
    // ProMarkServlet looks up solvers by the query's exact runtime class, so this solver only
    // receives UnsubscribeQuery objects and the cast matches.
    UnsubscribeQuery q = (UnsubscribeQuery) query;

    ProMarkClient client = ProMarkServer.getInstance().getClient(query.sessionId);
    // If no client is registered for the session, the result is null, not an ErrorReply.
    if (client == null) {
      return null;
    }

    ProMarkSubscription subscription = client.getSubscription(q.subscriptionId);
    // An unknown subscription id is not treated as an error; the same reply is returned whether or
    // not anything was removed.
    if (subscription != null) {
      client.removeSubscription(subscription);
    }

    return new UnsubscribeReply();
  }

  public Class getHandledQueryClass()
  {
    return UnsubscribeQuery.class;
  }

  public Class[] getHandledReplyClasses()
  {
    return new Class[]{UnsubscribeReply.class};
  }

}
