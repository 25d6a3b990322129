/*
 * Answers order subscribe queries: finds the calling client by the query's session id, reuses or
 * creates that client's order subscription for the query's subscription id, passes the query on,
 * and acknowledges with an empty reply. Order data reaches the client later through the
 * subscription's delta replies.
 */
package com.peltalor.tools.ws.services.ordersubscription;

import com.peltalor.api.Session;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.services.client.ProMarkSubscription;
import com.peltalor.tools.ws.services.dataobjects.BrokerDeskField;
import com.peltalor.tools.ws.services.dataobjects.OrderData;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import org.apache.log4j.Logger;

/**
 * <p>Title: OrderSubscribeSolver</p>
 * <p>Description: Handles order subscribe queries, creating the client's
 * order subscription when it does not exist yet.</p>
 */
public class OrderSubscribeSolver extends XSolver {
	public static final String COPYRIGHT =
		"Copyright (c) Acme Trading Co 2000-2005";
	private static Logger logger =
		Logger.getLogger(OrderSubscribeSolver.class);
	private Session session;

	public OrderSubscribeSolver(Session session) {
		this.session = session;

	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#execute(com.peltalor.tools.ws.webserver.XQuery)
	 */
	public XReply execute(XQuery q) throws RuntimeException {
		OrderSubscribeQuery orderSubscribeQuery = (OrderSubscribeQuery)q;
		ProMarkClient client =
			ProMarkServer.getInstance().getClient(q.sessionId);
		// With no client registered for this session, nothing is created and null is returned.
		if (client == null)
			return null;
		ProMarkSubscription sub =
			client.getSubscription(
				orderSubscribeQuery.subscriptionId);
		// A repeated query with an existing subscription id reuses that subscription, so
		// dealWithQuery adds another filter listener to it.
		if (sub == null) { //New Subscription Order Subscribe
			sub =
				new OrderSubscription(
					session,
					orderSubscribeQuery.sessionId,
					orderSubscribeQuery.subscriptionId);
			client.addSubscription(sub);
		}
		// This registers a filter listener, which queues the matching current orders as new for
		// the next delta reply.
		sub.dealWithQuery(q);
		return new OrderSubscribeReply();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledQueryClass()
	 */
	public Class getHandledQueryClass() {
		return OrderSubscribeQuery.class;
	}
	/* (non-Javadoc)
	 * @see com.peltalor.tools.ws.webserver.XSolver#getHandledReplyClasses()
	 */
	public Class[] getHandledReplyClasses() {
		// Lists the acknowledgement plus the update type and data objects that the subscription's
		// delta replies carry.
		return new Class[] { OrderSubscribeReply.class, OrderData.class,
		        BrokerDeskField.class, OrderSubscribeUpdate.class };
	}

}
