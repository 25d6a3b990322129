/*
 * Simulates an order's exchange-side life locally on top of JOrder. fill records lots and value as
 * pending and, for non-wholesale orders, registers a DemoFill with the session. syncWorkingLots
 * later folds the pending amounts into a new DemoOrder2 state and applies it, followed by a second
 * state carrying the note if one was set. Both methods are synchronized on the order, since they
 * share the pending fields. Wholesale orders, marked by the direct flag, replace their info and
 * history outright instead of going through the base class.
 */
package com.peltalor.api.demo;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.japi.JOrder;
import com.peltalor.api.japi.JOrderInfo;
import com.peltalor.api.japi.JSession;

import java.util.AbstractList;

public class DemoOrder extends JOrder {

    private int pendingLots;
    private double pendingValue;
    private String pendingNote;
    private boolean direct;

    public DemoOrder(JSession session, OrderSpecification spec, boolean direct) {
        super(session, spec, spec.getEnforcedOrderId());
        // Demo orders run synchronously (AbstractOrder fires its changes on the caller's thread),
        // and the order starts in state 2.
        this.direct = direct;
        DemoOrder2 order2 = new DemoOrder2(spec);
        order2.setOrderState(2);
        this.applyOrderInfo(order2);
    }

    @Override
    public boolean isTerminal() {
        return false;
    }

    @Override
    public boolean isManual() {
        return false;
    }

    @Override
    public boolean canCancel3() {
        OrderInfo info = getOrderInfo();
        // Cancellable only when the order has info with a trader account.
        return info != null && info.getTraderAccount() != null;
    }

    @Override
    public int getSubObjectCount() {
        return 0;
    }

    @Override
    public AbstractList<Order> getSubObjects() {
        return null;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    @Override
    public void applyOrderInfo(OrderInfo orderInfo) {
        // The demo router's echo of this order (copied on the Swing thread when the order was
        // listed) is older than the fills applied since, so it is not applied.
        if (orderInfo instanceof JOrderInfo) {
            return;
        }
        // Wholesale orders keep only the latest info: history is cleared and restarted with it.
        if (isWholeSaleOrder()) {
            this.orderInfo = orderInfo;
            clearHistory();
            addToHistory(orderInfo);
        } else {
            super.applyOrderInfo(orderInfo);
        }
    }

    public synchronized void fill(int lots, Price fillPrice) {
        OrderInfo orderInfo = getOrderInfo();
        // For a 10-lot order with 4 filled and 3 pending, a further fill of 4 makes 11 and throws,
        // leaving the pending values unchanged.
        if (pendingLots + lots + orderInfo.getFilledLots() > orderInfo.getLots())
            throw new IllegalArgumentException("Order overfilled: " + this.toString());
        if (!isWholeSaleOrder()) {
            DemoFill fill = new DemoFill(this, lots, fillPrice);
            // Wholesale orders skip this step, which matters for orders from create, since they
            // are built with no session.
            session.addMainListener(fill);
        }
        pendingLots += lots;
        pendingValue += lots * fillPrice.getValue();
    }

    public int getRemainingLots() {
        OrderInfo info = getOrderInfo();
        // Counts pending lots as used, so lots that are filled but not yet synced are not offered
        // again.
        return info.getLots() - info.getFilledLots() - pendingLots;
    }

    // Applies the pending fills as a new order state, then a pending note if one was set.
    public synchronized void syncWorkingLots() {

        OrderInfo orderInfo = getOrderInfo();
        DemoOrder2 order2 = new DemoOrder2(orderInfo);
        // In state 9 the order is cut down to its filled lots and ends in state 6 if anything
        // filled, 5 otherwise; pending amounts are discarded.
        if (orderInfo.getOrderState() == 9) {
            order2.setLots(orderInfo.getFilledLots());
            order2.setActualLots(orderInfo.getFilledLots());
            order2.setOrderState(order2.getLots() > 0 ? 6 : 5);
        } else {
            order2.setActualLots(orderInfo.getLots());
            // With 4 lots filled at an average of 100 and 2 pending at 103, pendingValue is 206
            // and the new average is (400 + 206) / 6 = 101.
            int fillLots = pendingLots + orderInfo.getFilledLots();
            order2.setFilledLots(fillLots);
            if (pendingLots > 0) {
                // the average over the fills so far and the pending ones
                order2.setAveragePrice((orderInfo.getAveragePrice(false) * orderInfo.getFilledLots() + pendingValue) / fillLots);
            }
            // No fills gives state 3 and a partial fill gives state 7. A complete fill gives state
            // 8, or 6 when some lots were cancelled.
            if (fillLots == 0) {
                order2.setOrderState(3);
            } else if (fillLots == orderInfo.getLots()) {
                if (orderInfo.getCancelledLots() > 0) {
                    order2.setOrderState(6);
                } else {
                    order2.setOrderState(8);
                }
            } else if (fillLots < orderInfo.getLots()) {
                order2.setOrderState(7);
            }
        }
        // Cleared before the new state is applied, so pending lots are never added to the filled
        // count twice.
        pendingLots = 0;
        pendingValue = 0;
        this.applyOrderInfo(order2);
        if (pendingNote != null) {
            DemoOrder2 order3 = new DemoOrder2(order2);
            // The note state shrinks the order to its filled lots and ends in state 6 if anything
            // filled, 4 otherwise. The note is then cleared so it is applied only once.
            order3.setActualLots(order3.getFilledLots());
            order3.setLots(order3.getFilledLots());
            order3.setReason(pendingNote);
            order3.setOrderState(order3.getLots() > 0 ? 6 : 4);
            this.applyOrderInfo(order3);
            pendingNote = null;
        }
    }

    public void setPendingNote(String pendingNote) {
        this.pendingNote = pendingNote;
    }

    public boolean isWholeSaleOrder() {
        return direct;
    }

    public static DemoOrder create(Tradable tradable, Price price, int lots, Side side) {
        // Builds a limit order with no session and with direct set, so the result is a wholesale
        // order.
        OrderType order2 = tradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);
        OrderSpecification spec = new OrderSpecification(side, tradable, null, order2, price, null, lots, false, 0, null, null);
        return new DemoOrder(null, spec, true);
    }

	@Override
	public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
	}
}
