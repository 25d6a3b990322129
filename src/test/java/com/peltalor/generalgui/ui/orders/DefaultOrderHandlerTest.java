/*
 * Drives DefaultOrderHandler against a stubbed Session that setUp puts into SessionContext's
 * static session field by reflection, so each test must run after setUp. The stub OrderManager
 * records every placeOrder, cancel and amend call into calls, and answers getOrdersToCancel from
 * the buy or sell list that a test fills beforehand. Each test then compares calls with the exact
 * sequence it expects. tearDown puts back the previous session and deletes the settings node, so
 * the tests leave no shared state behind.
 */
package com.peltalor.generalgui.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.peltalor.generalgui.ui.DemoSessionSupport.stub;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.generalgui.ui.context.SessionContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Sending, amending and cancelling orders through the session's order manager.
 */
public class DefaultOrderHandlerTest {

    private Preferences root;
    private Field sessionField;
    /**
     * The static value before the test; tearDown restores it so later tests see the session they
     * had.
     */
    private Object oldSession;
    /** What the order manager was asked to do, in order. */
    private final List<Object> calls = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        root = DemoSessionSupport.settingsNode("orderHandler");
        // Each recorded call adds its name and then its first argument to calls, and an amend also
        // adds its lot count, so the expected value is one flat list such as "cancel", order,
        // "amend", order, 4.
        OrderManager manager = stub(OrderManager.class, (name, args) -> {
            if (name.equals("placeOrder") || name.equals("cancel") || name.equals("amend")) {
                calls.add(name);
                calls.add(args[0]);
                if (name.equals("amend")) calls.add(Integer.valueOf(((OrderAmendment) args[1]).getLots()));
            }
            if (name.equals("getOrdersToCancel")) {
                // Side.BUY gets the buy list and any other argument gets the sell list; a fresh
                // copy is returned, so the handler never changes the test's own lists.
                return new ArrayList<Object>(args[0] == Side.BUY ? buyOrdersToCancel : sellOrdersToCancel);
            }
            return null;
        });
        // Besides the order manager, only getAccountNames gets an answer, an empty array; every
        // other call returns null.
        Session session = stub(Session.class, (name, args) -> name.equals("getOrderManager") ? manager
                : name.equals("getAccountNames") ? new String[0] : null);
        // The field is static, so get and set take null as the target.
        sessionField = SessionContext.class.getDeclaredField("session");
        sessionField.setAccessible(true);
        oldSession = sessionField.get(null);
        sessionField.set(null, session);
    }

    @After
    public void tearDown() throws Exception {
        sessionField.set(null, oldSession);
        root.removeNode();
    }

    /**
     * Tests fill these before calling the handler; the stub reads them only when it is called, so
     * they may be declared after setUp.
     */
    private final List<Order> buyOrdersToCancel = new ArrayList<Order>();
    private final List<Order> sellOrdersToCancel = new ArrayList<Order>();

    /**
     * A contract whose exchange reports the name "EX" and whose exchange code is "EX-T1"; every
     * other call returns null.
     */
    private static Tradable tradable() {
        Exchange exchange = stub(Exchange.class, (name, args) -> name.equals("getName") || name.equals("getFullDisplayName") ? "EX" : null);
        return stub(Tradable.class, (name, args) -> name.equals("getExchange") ? exchange
                : name.equals("getExchangeCode") ? "EX-T1" : null);
    }

    /**
     * An order whose only answer is an OrderInfo that reports the given number of working lots.
     */
    private static Order order(final int working) {
        // Not named workingLots: inside the subclass that name is OrderInfo's own field.
        final OrderInfo info = new OrderInfo() {
            @Override
            public int getWorkingLots() {
                return working;
            }
        };
        return stub(Order.class, (name, args) -> name.equals("getOrderInfo") ? info : null);
    }

    @Test
    public void newOrderIsPlacedThroughTheSessionAndTellsTheTradeActionListeners() throws Exception {
        DefaultOrderHandler handler = new DefaultOrderHandler();
        final List<TradeActionEvent> events = new ArrayList<TradeActionEvent>();
        handler.addTradeActionListener(events::add);
        Price price = stub(Price.class, (name, args) -> name.equals("getValue") ? Double.valueOf(100) : null);
        OrderSpecification spec = handler.createOrderSpecification(Side.BUY, tradable(), null, 2, price, null, 3,
                false, 0, null, "ref");

        handler.newOrder(spec, false, null);

        // Exactly one order manager call, placeOrder with the very specification that was built,
        // and one trade action event.
        assertEquals(Arrays.asList("placeOrder", spec), calls);
        assertEquals(1, events.size());
    }

    @Test
    public void cancelOrdersWithNoSideCancelsTheMatchingOrdersOfBothSides() throws Exception {
        Order bid = order(2);
        Order offer = order(1);
        buyOrdersToCancel.add(bid);
        sellOrdersToCancel.add(offer);

        // With no side, both lists are asked for, buy before sell, which gives the order of the
        // expected cancels.
        new DefaultOrderHandler().cancelOrders(null, tradable(), null, null, null);

        assertEquals(Arrays.asList("cancel", bid, "cancel", offer), calls);
    }

    @Test
    public void lifoAmendTakesTheLotsOffTheLastOrdersFirst() throws Exception {
        // Eight lots work in all, and amending to 4 lots takes 4 off, starting from the end of the
        // list.
        Order first = order(5);
        Order last = order(3);

        boolean done = new DefaultOrderHandler().lifoAmendOrders(Arrays.asList(first, last), 4, null);

        assertTrue(done);
        // The last order (3 lots) goes; the first one keeps 5 - 1 = 4 lots.
        assertEquals(Arrays.asList("cancel", last, "amend", first, Integer.valueOf(4)), calls);
    }
}
