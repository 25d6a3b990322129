/*
 * Watches an order's state and, once that order completes, carries out a follow-up action in one
 * of two modes. In the order-pair mode it listens to both orders, resizes a held replacement to
 * the unfilled lots and activates it by copy, or cancels it when nothing remains. In the broker
 * mode it listens only to the original and, on completion, splits the parent order with a single
 * market intervention specification. Each state change re-runs the same check, and dispose removes
 * the listeners.
 */
package com.peltalor.api.common;

import com.peltalor.api.MiFID2Data;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class monitors the state of an original order and its goto market 
 * replacement. Once the original order is completed, the replacement order
 * is activated.
 * 
 *
 */
public class GotoMarketMonitor implements Disposable, PropertyChangeListener {
    private static Logger logger = Logger.getLogger(GotoMarketMonitor.class);

    private OrderManager orderManager;
    private OrderManager2 broker;
    private boolean useBroker = false;
    /**
     * Set after a successful split so that later state events in broker mode do not split again.
     */
    private boolean replaced = false;
    private OrderSpecification marketIntervention;
    
    private Order originalOrder;
    private Order replacementOrder;

    public GotoMarketMonitor(OrderManager orderManager, Order originalOrder, Order replacementOrder) {
        this.orderManager = orderManager;
        this.originalOrder = originalOrder;
        this.replacementOrder = replacementOrder;
        originalOrder.addPropertyChangeListener("state", this);
        replacementOrder.addPropertyChangeListener("state", this);
        // Checked at once in case the original order is already completed when the monitor is
        // built.
        checkReplacement();
    }
    
    public GotoMarketMonitor(OrderManager orderManager, OrderManager2 broker, Order originalOrder, OrderSpecification marketIntervention) {
        this.orderManager = orderManager;
        this.broker = broker;
        this.originalOrder = originalOrder;
        this.marketIntervention = marketIntervention;
        this.useBroker = true;
        originalOrder.addPropertyChangeListener("state", this);
        checkReplacement();
    }

    private void checkReplacement() {
        if (useBroker) {
            if ((!replaced) && (originalOrder.getOrderInfo().isCompleted())) {
                try {
                    List<OrderSpecification> specList = new ArrayList<OrderSpecification>();
                    specList.add(marketIntervention);
                    // A failed split leaves replaced false, so the next state event of the
                    // original order tries again.
                    broker.splitOrder(originalOrder.getParentOrder(),  specList);
                    replaced = true;
                }
                catch (Exception e) {
                    logger.error("Goto Market: Could not replace broker intervention market order", e);
                }
            }
        }
        else {
            // once the replacement order is no longer locally inactive, stop listening
            if (!replacementOrder.getOrderInfo().isLocalInactive()) {
                dispose();
                return;
            }
            if (originalOrder.getOrderInfo().isCompleted()) {
                // Example: an original of 10 lots with 4 filled leaves 6. A replacement already at
                // 6 is activated as it is, and one at 10 is first amended to 6. A fully filled
                // original leaves 0, so the replacement is cancelled.
                int replacementLots = originalOrder.getOrderInfo().getLots() - originalOrder.getOrderInfo().getFilledLots();
                if (replacementLots <= 0) {
                    cancelReplacement();
                }
                else if (replacementLots != replacementOrder.getOrderInfo().getLots()) {
                    if (amendReplacement(replacementLots)) {
                        activateReplacement();
                    }
                }
                else {
                    // don't amend if the lots are the same
                    activateReplacement();
                }
            }
       }
    }

    private void activateReplacement() {
        try {
            // broker is set only by the broker-mode constructor, and this method is called only
            // from the order-pair branch, so here the replacement is activated by creating a copy
            // order.
            if (broker != null) {
                broker.cancelOrder(replacementOrder);
            }
            else {
                orderManager.createCopyOrder(replacementOrder, new MiFID2Data());
            }
            dispose();
        }
        catch (OrderException e) {
            // On failure the listeners stay attached, so a later state event can try again.
            logger.error("Goto Market: Could not activate the replacement order", e);
        }
    }

    private boolean amendReplacement(int replacementLots) {
        try {
            orderManager.amendOrder(replacementOrder, new OrderAmendment(replacementLots));
            return true;
        }
        catch (OrderException e) {
            logger.error("Goto Market: Could not amend the replacement order", e);
            // A failed amendment stops monitoring and returns false, so the replacement is not
            // activated at the wrong size.
            dispose();
            return false;
        }
    }
    
    private void cancelReplacement() {
        try {
            orderManager.cancelOrderWithReason(replacementOrder, new MiFID2Record());
        }
        catch (OrderException e) {
            logger.error("Goto Market: Could not cancel the replacement order", e);
        }
        // Monitoring ends whether or not the cancel succeeded.
        dispose();
    }

    @Override
    public void dispose() {
        originalOrder.removePropertyChangeListener("state", this);
        // replacementOrder is null in broker mode, where no listener was added to it.
        if (replacementOrder != null) {
            replacementOrder.removePropertyChangeListener("state", this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        checkReplacement();
    }
}
