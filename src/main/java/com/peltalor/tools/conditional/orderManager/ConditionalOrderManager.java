package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.Exchange;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.conditional.OrderAudit;
import com.peltalor.tools.conditional.bracket.StandardBracketType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Works the conditional (client side) order types: it offers them on every exchange that can
 * carry them, registers itself with the session's order manager as their handler, and places,
 * amends and cancels their orders. The sub orders a conditional order places at the exchange go
 * through the session's order manager like any other order.
 */
public class ConditionalOrderManager implements SyntheticOrderManager
{
    private static Logger logger = Logger.getLogger(ConditionalOrderManager.class);

    /**
     * Each type here is offered on every exchange and registered with the session's order manager.
     */
    private final BracketOrderType[] orderTypes = { new StandardBracketType() };

    public ConditionalOrderManager()
    {
        Session session = SessionContext.getSessionContext().getSession();
        // With no session at construction nothing is registered, and this class never tries again.
        if (session != null) {
            registerExchanges(session);
        }
    }

    /**
     * Offers each conditional type on the session's exchanges that can carry it, and takes the
     * orders of the type from the session's order manager.
     */
    private void registerExchanges(Session session)
    {
        final ListModel exchanges = session.getDataSource().getExchanges();
        for (BracketOrderType orderType : orderTypes) {
            for (int i = 0; i < exchanges.getSize(); i++) {
                orderType.registerExchange((Exchange) exchanges.getElementAt(i));
            }
            // Registered once per type, after the type has been offered on the exchanges already
            // loaded.
            session.getOrderManager().registerSyntheticOrderManager(orderType, this);
        }
        // exchanges the session loads later are offered the types as they arrive
        exchanges.addListDataListener(new ListDataListener()
        {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                // Both indices are inclusive. Example: two exchanges added at 5 and 6 arrive as
                // 5..6.
                for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
                    for (BracketOrderType orderType : orderTypes) {
                        orderType.registerExchange((Exchange) exchanges.getElementAt(i));
                    }
                }
            }

            // An exchange that is removed keeps the types it was offered.
            @Override
            public void intervalRemoved(ListDataEvent e)
            {
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
            }
        });
    }

    private OrderManager getSessionOrderManager()
    {
        // The session is read again on each call, so sub orders go through whichever session is
        // current.
        return SessionContext.getSessionContext().getSession().getOrderManager();
    }

    @Override
    public Order placeOrder(OrderSpecification orderSpec) throws OrderException
    {
        OrderType type = orderSpec.getOrderType();
        // A specification of any other type is refused before any order is created.
        if (!(type instanceof BracketOrderType)) {
            throw new OrderException("Order type " + type + " is not a conditional order type");
        }
        ConditionalOrder order = ((BracketOrderType) type).createOrder(orderSpec, this);
        // If submit throws, nothing is audited and the order is not returned.
        order.submit();
        OrderAudit.auditAction(order, null, OrderAudit.PLACE);
        return order;
    }

    @Override
    public List<Order> placeOrder(List<OrderSpecification> orderSpecs) throws OrderException
    {
        List<Order> placed = new ArrayList<Order>();
        // The first failing specification ends the loop. Orders placed before it stay placed, and
        // the list is not returned.
        for (OrderSpecification spec : orderSpecs) {
            placed.add(placeOrder(spec));
        }
        return placed;
    }

    @Override
    public void amend(Order order, OrderAmendment orderAmendment) throws OrderException
    {
        getConditionalOrder(order).amend(orderAmendment);
    }

    @Override
    public void amend(List<Order> orderList, OrderAmendment orderAmendment) throws OrderException
    {
        // As with placing, amendments made before a failure stay in force.
        for (Order order : orderList) {
            amend(order, orderAmendment);
        }
    }

    @Override
    public void cancel(Order order) throws OrderException
    {
        getConditionalOrder(order).cancel();
    }

    @Override
    public void cancel(List<Order> orderList) throws OrderException
    {
        for (Order order : orderList) {
            cancel(order);
        }
    }

    @Override
    public void stop(Order order) throws OrderException
    {
        throw new OrderException("Conditional orders cannot be stopped");
    }

    @Override
    public void stop(List<Order> orderList) throws OrderException
    {
        throw new OrderException("Conditional orders cannot be stopped");
    }

    @Override
    public Order placeChildOrder(OrderSpecification orderSpec, Order parentOrder, boolean isActive, int lots)
        throws OrderException
    {
        throw new OrderException("Conditional orders take no child orders");
    }

    @Override
    public Order setOrderActive(Order order, boolean isActive) throws OrderException
    {
        throw new OrderException("Conditional orders cannot be activated or deactivated");
    }

    private ConditionalOrder getConditionalOrder(Order order) throws OrderException
    {
        // A null order fails this test too and gets an OrderException, not a NullPointerException.
        if (!(order instanceof ConditionalOrder)) {
            throw new OrderException("Order " + order + " is not a conditional order");
        }
        return (ConditionalOrder) order;
    }

    /**
     * Amends a sub order at the exchange.
     *
     * @param cancelReplace true amends the sub order itself instead of handing the amendment back
     *            to the conditional order that placed it
     */
    public void amendOrderChecked(Order order, OrderAmendment amendment, boolean cancelReplace)
        throws OrderException
    {
        getSessionOrderManager().amendOrderChecked(order, amendment, cancelReplace);
    }

    /**
     * Pulls a sub order (locked = true) with the given MiFID II record: the sub order itself is
     * cancelled (cancel-replace), not handed back to the conditional order that placed it.
     */
    public void setOrderLockedWithReason(Order order, boolean locked, MiFID2Record reason) throws OrderException
    {
        // Unlocking (locked = false) does nothing.
        if (locked) {
            OrderAudit.audit("pulling sub order " + order.getOrderInfo().getPATSId());
            getSessionOrderManager().cancelOrder(order, true, reason);
        }
    }

    /**
     * Sends a conditional order to market: its sub orders are pulled and the unfilled rest is
     * placed again as a market order (the exchange's order type 1).
     */
    public void resetOrder(ConditionalOrder order) throws OrderException
    {
        OrderInfo info = order.getOrderInfo();
        OrderType marketType = order.getTradable().getExchange().getOrderType(1);
        if (marketType == null) {
            throw new OrderException("The exchange has no market order type");
        }
        // Worked out before the cancel, from the info as it stands. Example: 10 lots with 4 filled
        // places 6 at market.
        int lots = info.getLots() - info.getFilledLots();
        // The cancel comes first, so the sub orders are pulled before the market order goes. If it
        // throws, nothing is placed.
        order.cancel();
        OrderAudit.auditCancel(order, "sent to market");
        // A fully filled order is still cancelled, but no market order is placed.
        if (lots > 0) {
            // No prices are given. Account, open/close and reference carry over from the current
            // info.
            getSessionOrderManager().placeOrder(new OrderSpecification(order.getBuySell(), order.getTradable(),
                info.getTraderAccount(), marketType, null, null, lots, false, info.getOpenClose(), null,
                info.getReference()));
        }
    }
}
