/*
 * Handles a position subscription query by finding the calling client through the query's session
 * id, then finding or creating that client's position subscription under the query's subscription
 * id and passing the query to it. The reply only acknowledges the request; the subscription itself
 * collects the position data for its later update replies.
 */
package com.peltalor.tools.ws.services.positionsubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.PositionData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

public class PositionSubscribeSolver extends XSolver {

  private static Logger logger = Logger.getLogger(PositionSubscribeSolver.class);
  
  private Session session;
  
  public PositionSubscribeSolver(Session session) {
    this.session = session;
  }

  @Override
  public XReply execute(XQuery q) throws RuntimeException {
    // The cast assumes the query is the type named by getHandledQueryClass; any other XQuery here
    // throws ClassCastException.
    PositionSubscribeQuery query = (PositionSubscribeQuery) q;
    
    ProMarkClient client = ProMarkServer.getInstance().getClient(q.sessionId);
    // An unknown session id is logged and answered with null rather than an error reply.
    if (client == null) { 
      logger.warn("External position subscription session id is invalid - " + q.sessionId);
      return null; // that should exit us
    }

    ProMarkSubscription clientSubscription = client.getSubscription(query.subscriptionId);
    // The first query for a subscription id creates and registers the subscription; later queries
    // with the same id reuse it, so each adds its trader account to that same subscription.
    if (clientSubscription == null) {
      clientSubscription = new PositionSubscription(session, query.subscriptionId); 
      client.addSubscription(clientSubscription);
      logger.warn("External position subscription request. New subscription id - " + query.subscriptionId);
    } 

    clientSubscription.dealWithQuery(q);

    return new PositionSubscribeReply();
  }

  @Override
  public Class getHandledQueryClass() {
    return PositionSubscribeQuery.class;
  }

  @Override
  public Class[] getHandledReplyClasses() {
    // The update type and its PositionData elements are listed next to the acknowledgement as
    // reply classes of this solver.
    return new Class[] { PositionSubscribeReply.class, PositionSubscribeUpdate.class, PositionData.class };
  }

}
