/*
 * Mirrors the demo session's orders and fills out as STAS messages. The constructor registers the
 * router as list listener on the order manager's full order list and on the session's Stas quote
 * model, so additions to either list reach intervalAdded. There each new non-algo order is routed
 * once per PATS id, and each fill not made by the random order generator is routed, with the built
 * message queued on the message source. Changes and removals in those lists are ignored, and the
 * installed session server hands out sequence numbers from a counter starting at 1,000,000.
 */
package com.peltalor.api.demo;

import com.peltalor.api.Fill;
import com.peltalor.api.Session;
import com.peltalor.api.Order;
import com.peltalor.api.japi.JOrderManager;
import com.peltalor.stas.StasFill;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.sessionServer.OrderRouter;
import com.peltalor.stas.sessionServer.StasSessionServer;

import java.util.HashSet;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DemoOrderRouter extends OrderRouter implements ListDataListener {

    /**
     * PATS ids already sent; an order is routed only the first time its id is seen, so later
     * additions with the same id are dropped.
     */
    private Set<String> routedPatsIds = new HashSet<String>();
    private DemoMessageSource orderSink;

    private int sequenceCounter = 1000000;

    public DemoOrderRouter(Session session, DemoMessageSource orderSink) {
        this.session = session;
        this.orderSink = orderSink;

        // handle all order manager's orders
        ((JOrderManager) session.getOrderManager()).getAllOrders().addListDataListener(this);
        // handle only STAS fills
        session.getQuoteModel("Stas").addListDataListener(this);

        sessionServer = new StasSessionServer() {

            @Override
            public int getNextSequenceNumber() {
                // Read, then incremented, so the first number given out is 1000000, the next
                // 1000001.
                return sequenceCounter++;
            }

        };

    }

    @Override
    public void intervalAdded(ListDataEvent e) {

        ListModel model = (ListModel) e.getSource();
        int idx0 = e.getIndex0();
        int idx1 = e.getIndex1();
        // The event's index range is inclusive at both ends, hence <=.
        for (int i = idx0; i <= idx1; i++) {
            Object obj = model.getElementAt(i);
            if (obj instanceof Order) {
                Order order = (Order) obj;
                if (!isAlgoOrder(order)) {
                    String patsId = order.getOrderInfo().getPATSId();
                    if (!findOrder(patsId)) {
                        markRouted(patsId);
                        routeOrder(order);
                    }
                }
            } else if (obj instanceof Fill) {
                // ignore the fake orders' fills brought from the
                // RandomOrderGenerator
                if (!RandomOrderGenerator.ORDER_GENERATOR.equals(((Fill) obj).getUserName())) {
                    routeFill((Fill) obj);
                }
            }
        }

    }

    @Override
    public void contentsChanged(ListDataEvent event) {

    }

    @Override
    public void intervalRemoved(ListDataEvent e) {

    }

    private boolean findOrder(String patsId) {
        return routedPatsIds.contains(patsId);
    }

    private void markRouted(String patsId) {
        routedPatsIds.add(patsId);
    }

    private void routeOrder(Order order) {
        StasOrderInfo m = buildOrderInfo(order, order.getOrderInfo(), true);
        orderSink.enqueue(m.getStasMessage());
    }

    private void routeFill(Fill fill) {
        StasFill m = buildFill(fill);
        orderSink.enqueue(m.getStasMessage());
    }

}
