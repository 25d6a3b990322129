/*
 * Handles a price subscription query by finding the caller's client through the session id,
 * reusing or creating and registering a PriceSubscription under the query's subscription id, and
 * handing the query to it so it adds its tradables. The reply only acknowledges the request.
 */
package com.peltalor.tools.ws.services.pricesubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

public class PriceSubscribeSolver extends XSolver {

  private static Logger logger = Logger.getLogger(PriceSubscribeSolver.class);
  
  Session session;
  
  public PriceSubscribeSolver(Session session) {
    this.session = session;
  }

  @Override
  public XReply execute(XQuery q) throws RuntimeException {
    PriceSubscribeQuery query = (PriceSubscribeQuery) q;
    
    ProMarkClient client = ProMarkServer.getInstance().getClient(q.sessionId);
    // An unknown session id is logged and answered with null, not with an error reply.
    if (client == null) { 
      logger.warn("External price subscription session id is invalid - " + q.sessionId);
      return null; // that should exit us
    }
    ProMarkSubscription clientSubscription = client.getSubscription(query.subscriptionId);
    // A new subscription receives this solver's session, which it uses to look up tradables by
    // name.
    if (clientSubscription == null) {
      clientSubscription = new PriceSubscription(session, query.subscriptionId); 
      client.addSubscription(clientSubscription);
      logger.warn("External price subscription request. New subscription id - " + query.subscriptionId);
    } 

    clientSubscription.dealWithQuery(q);

    return new PriceSubscribeReply();
  }

  @Override
  public Class getHandledQueryClass() {
    return PriceSubscribeQuery.class;
  }

  @Override
  public Class[] getHandledReplyClasses() {
    return new Class[] { PriceSubscribeReply.class };
  }

}
