/*
 * Works out how an order's lot counts changed between two info snapshots. A null before snapshot
 * counts as all zeros, so the deltas then equal the after values. The working-lot change goes to
 * either the limit counter or the stop counter, chosen by order type id. Filled lots count as
 * part-filled only while the state is 7. The after snapshot must not be null.
 */
package com.peltalor.api.common;

import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;

class OrderDelta {
    private int workingLotsDelta;
    private int pendingLotsDelta;
    private int stopLotsDelta;
    private int partFilledDelta;

    public OrderDelta(Order order, OrderInfo before, OrderInfo after) {
        if (before != null) {
            setWorkingLots(order, after.getWorkingLots() - before.getWorkingLots());
        } else {
            setWorkingLots(order, after.getWorkingLots());
        }

        int partFilledBefore = 0;
        // Example: before in state 7 with 3 filled and after in state 7 with 5 filled gives a
        // delta of 2. If after has left state 7, the delta becomes -3.
        if (before != null && before.getOrderState() == 7) {
            partFilledBefore = before.getFilledLots();
        }

        int partFilledAfter = 0;
        if (after.getOrderState() == 7) {
            partFilledAfter = after.getFilledLots();
        }

        partFilledDelta = partFilledAfter - partFilledBefore;

        if (before != null) {
            pendingLotsDelta = after.getPendingLots() - before.getPendingLots();
        } else {
            pendingLotsDelta = after.getPendingLots();
        }
    }

    private boolean isStop(Order order) {
        return order.getOrderType().getOrderTypeId() == 5
                || order.getOrderType().getOrderTypeId() == 27;
    }

    private boolean isLimit(Order order) {
        return order.getOrderType().getOrderTypeId() == 2;
    }

    private void setWorkingLots(Order order, int lots) {
        // Type ids other than 2, 5 and 27 leave both counters at 0.
        if (isLimit(order)) {
            workingLotsDelta = lots;
        } else if (isStop(order)) {
            stopLotsDelta = lots;
        }
    }

    public int getPartFilledDelta() {
        return partFilledDelta;
    }

    public int getWorkingLotsDelta() {
        return workingLotsDelta;
    }

    public int getStopLotsDelta() {
        return stopLotsDelta;
    }

    public int getPendingLotsDelta() {
        return pendingLotsDelta;
    }
}
