/*
 * Handles an order amendment query: it finds the order, validates the requested changes into an
 * OrderAmendment, and schedules the amendment on the Swing event thread. The order is looked up
 * first by its order id in the order manager. If that fails, it is looked up by a temporary id
 * held by the client for the query's session. Validation errors leave execute as a thrown
 * OrderException, while a failure of the scheduled amend is only logged.
 */
package com.peltalor.tools.ws.services.orderamend;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.tools.ws.WsUtil;
import com.peltalor.tools.ws.services.client.ProMarkClient;
import com.peltalor.tools.ws.webserver.ErrorReply;
import com.peltalor.tools.ws.webserver.ProMarkServer;
import com.peltalor.tools.ws.webserver.XQuery;
import com.peltalor.tools.ws.webserver.XReply;
import com.peltalor.tools.ws.webserver.XSolver;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * @description
 *  Order amend solver class
 */

public class OrderAmendSolver extends XSolver {
    private Session session;
    private static final Logger logger = Logger.getLogger(OrderAmendSolver.class);

    public OrderAmendSolver(Session session) {
        this.session = session;
    }

    @Override
    public XReply execute(XQuery query) throws Exception {
        // The client is resolved for every query but is only used when the temporary-id fallback
        // is needed.
        ProMarkClient client = ProMarkServer.getInstance().getClient(query.sessionId);
        final OrderAmendQuery q = (OrderAmendQuery) query;

        Order finalOrder = null;
        if (q.orderId != null && q.orderId.length() > 0) {
            finalOrder = WsUtil.findOrder(q.orderId.trim(), session.getOrderManager());
        }

        if (finalOrder == null && q.tempOrderId != null && q.tempOrderId.length() > 0) {
            finalOrder = client.getOrder(q.tempOrderId.trim());
        }

        if (finalOrder == null) {
            String str = "No order found for " + q.orderId;
            logger.warn(str);
            return new ErrorReply(str);
        }

        final Order order = finalOrder;

        OrderAmendReply reply = new OrderAmendReply();
        final OrderInfo orderInfo = order.getOrderInfo();
        // The amendment is built and validated before canAmend is checked, so invalid input throws
        // even for an order that cannot be amended.
        final OrderAmendment orderAmendment = getOrderAmendment(q);

        // When the order cannot be amended, orderAmended is not set and the reply is still
        // returned normally.
        if (orderAmendment != null && orderInfo.canAmend()) {
            // amendOrder runs later on the event thread, so orderAmended only means the request
            // was queued; the outcome of the amend does not reach this reply.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        session.getOrderManager().amendOrder(order, orderAmendment);
                    } catch (OrderException e) {
                        logger.warn("Order amend request failed. " + e.getMessage());
                    }
                }
            });

            reply.orderAmended = true;
        }

        logger.warn("Order amend request.  Order Id - " + order.getOrderInfo().getPATSId());

        return reply;
    }

    @Override
    public Class getHandledQueryClass() {
        return OrderAmendQuery.class;
    }

    @Override
    public Class[] getHandledReplyClasses() {
        return new Class[] {OrderAmendReply.class};
    }

    /**
     * Resolves the contract and the account, then turns the textual price, price2, lots and
     * reference into typed values, throwing OrderException at the first invalid one.
     */
    private OrderAmendment getOrderAmendment(OrderAmendQuery q) throws OrderException {
        OrderAmendment orderAmendment = null;

        Tradable tradable = session.getDataSource().getTradable(q.tradableId);
        AbstractTradable2 account = WsUtil.findInstrument(q.traderAccount);

        if (tradable == null) {
            throw new OrderException("No contract found for " + q.tradableId +
                    ". Drag and drop contract to ensure contract name is correct.");
        }
        if (account == null) {
            throw new OrderException("No trader account found for " + q.traderAccount);
        }

        Price price1 = null;
        // Any non-null price must resolve through the tradable's status, whereas price2 is also
        // skipped when it is empty.
        if (q.price != null) {
            if (WsUtil.isPrice(q.price)) {
                price1 = tradable.getStatus().getPriceFor(q.price);
            }
            if (price1 == null) {
                throw new OrderException("Invalid price '" + q.price + "'");
            }
        }

        Price price2 = null;
        if (q.price2 != null && !q.price2.isEmpty()) {
            if (WsUtil.isPrice(q.price2)) {
                price2 = tradable.getStatus().getPriceFor(q.price2);
            }
            if (price2 == null) {
                throw new OrderException("Invalid price '" + q.price2 + "'");
            }
        }

        // -1 marks lots as not supplied; text that is empty or fails isLots leaves it at -1
        // instead of raising an error.
        int lots = -1;
        if (q.lots != null && !q.lots.isEmpty() && WsUtil.isLots(q.lots)) {
            lots = Integer.parseInt(q.lots);
        }

        // A parsed value of 0 or below is rejected, so '0' gives lots 0 and throws.
        if (lots != -1 && lots <= 0) {
            throw new OrderException("Invalid lots '" + q.lots + "'");
        }

        String ref = q.reference;
        // A reference of exactly 25 characters passes; 26 or more throws.
        if (ref != null && !ref.isEmpty() && ref.length() > 25) {
            throw new OrderException("Reference cannot be more than 25 chars '" + ref + "'");
        }

        orderAmendment = new OrderAmendment(account, price1, price2, lots, -1, null, ref);
        return orderAmendment;
    }
}
