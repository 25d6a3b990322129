/*
 * Cancels an order on request: it looks the order up among the session's open orders by the PATSId
 * in the query, and falls back to the calling client's orders keyed by temp id. The cancel itself
 * is queued to the Swing event thread. The reply is built before that runs, so orderCancelled=true
 * means the cancel was queued, not that it succeeded.
 */
package com.peltalor.tools.ws.services.ordercancel;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.Session;
import com.peltalor.api.Order;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class OrderCancelSolver extends XSolver {

	private static final Logger logger = Logger.getLogger(OrderCancelSolver.class);
	private Session session;
	
	public OrderCancelSolver(Session session) {
		this.session = session;
	}

	
	@Override
	public XReply execute(XQuery q) throws RuntimeException{
		OrderCancelReply reply = new OrderCancelReply();
		
		OrderCancelQuery query = (OrderCancelQuery)q;
		
		OrderManager om = session.getOrderManager();
		
		Order order = null;
		// A null or empty orderId skips this scan. The id is trimmed and then compared exactly
		// against each open order's PATSId, and the loop stops at the first match.
		if (query.orderId != null && query.orderId.length() > 0) {
			String s = query.orderId.trim();
			ListModel model = om.getOpenOrders();
			for (int i = 0; i < model.getSize() && order == null; i++) {
				Order o = (Order)model.getElementAt(i);
				if (o.getDetails().getPATSId().equals(s)) {
					order = o;
				}
			}
		}
		
		// The temp-id lookup runs only when the open-order scan found nothing. If no client is
		// registered for the session id, order stays null and the error reply is returned.
		if (order == null && query.tempOrderId != null && query.tempOrderId.length() > 0) {
			ProMarkClient client = ProMarkServer.getInstance().getClient(query.sessionId);
			if (client != null) {
				order = client.getOrder(query.tempOrderId.trim());
			}
		}
		
		if (order != null) {
			final Order toCancel = order;
			logger.warn("Excel Order cancel request. Order ID - " + order.getDetails().getPATSId());
			// om.cancelOrder runs later on the event thread. An OrderException there is only
			// logged and never reaches the caller, who has already been told the cancel succeeded.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						om.cancelOrder(toCancel);
					} catch (OrderException e) {
						logger.warn("Excel Order cancel request failed. " +e.getMessage());
					}
				}
			});
			reply.orderCancelled = true;
		} else {
			// The error text shows orderId whenever it is non-null, even if empty. Otherwise it
			// shows tempOrderId, and the literal "null" when both are missing.
			String s = "null";
			if (query.orderId != null)
				s = query.orderId;
			else if (query.tempOrderId != null)
				s = query.tempOrderId;
			String msg = "Excel: Order cancel request. No order found for ID: " + s;
			logger.warn(msg);
			return new ErrorReply(msg);
		}
		
		return reply;
	}
	
	
	
	@Override
	public Class getHandledQueryClass() {
		return OrderCancelQuery.class;
	}

	@Override
	public Class[] getHandledReplyClasses() {
		return new Class[] { OrderCancelReply.class };
	}

}
