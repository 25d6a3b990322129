/*
 * Watches the "state" property of an order and, once that order completes, puts its replacement
 * into effect. In broker intervention mode it places the stored market specification once as a
 * part of the parent order. In replacement mode it sizes the replacement to the unfilled lots: it
 * cancels the replacement when nothing is left, amends it when the size differs, and otherwise
 * activates it. After that it detaches its listeners with dispose. Both constructors check
 * straight away, in case the order has already completed.
 */
package com.peltalor.api.common;

import com.peltalor.api.BrokerInterventionManager;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class OrderReplacement implements Disposable, PropertyChangeListener {

    private static Logger logger = Logger.getLogger(OrderReplacement.class);

    private OrderManager orderManager;
    private BrokerInterventionManager biManager;
    private boolean isBrokerIntervention;
    private boolean isReplaced;
    private OrderSpecification marketOrderSpec;

    private Order order;
    private Order replacement;

    //Intervention bit
    public OrderReplacement(OrderManager oMgr, BrokerInterventionManager biMgr, Order order, OrderSpecification marketOrderSpec) {
        this.isReplaced = false;
        this.isBrokerIntervention = false;
        orderManager = oMgr;
        biManager = biMgr;

        this.order = order;
        this.marketOrderSpec = marketOrderSpec;
        // This is the value that checkStates sees, so this constructor always runs the
        // intervention branch.
        this.isBrokerIntervention = true;

        // Only the original order is watched here. replacement stays null, and dispose allows for
        // that.
        order.addPropertyChangeListener("state", this);
        checkStates();
    }

    public OrderReplacement(OrderManager orderMgr, Order order, Order replacement) {
        this.isReplaced = false;
        this.isBrokerIntervention = false;

        this.orderManager = orderMgr;
        this.order = order;
        this.replacement = replacement;

        order.addPropertyChangeListener("state", this);
        replacement.addPropertyChangeListener("state", this);

        checkStates();
    }

    private void checkStates() {
        if (isBrokerIntervention) {
            // dispose is never called in this branch, so isReplaced is what stops later state
            // changes from placing the market order again.
            if (isReplaced == false && order.getOrderInfo().isCompleted()) {
                try {
                    List<OrderSpecification> specifications = new ArrayList<>();
                    specifications.add(marketOrderSpec);

                    biManager.placePart(order.getParentOrder(), specifications);
                    // This is set only after placePart succeeds, so a failed attempt is retried on
                    // the next state change.
                    isReplaced = true;
                } catch (Exception e) {
                    logger.error("Goto Market: Could not replace broker intervention market order", e);
                }
            }
        } else {
            if (!replacement.getOrderInfo().isLocalInactive()) {
                // This detaches the listeners once the replacement is no longer locally inactive.
                // The rest of this call still runs.
                dispose();
            }
            if (order.getOrderInfo().isCompleted()) {
                // Example: 10 lots with 4 filled leaves 6. A replacement for 6 is activated as it
                // is, one for 8 is amended to 6 first, and 10 filled out of 10 gives 0, which
                // cancels it.
                int lots = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();
                if (lots <= 0) {
                    cancelReplacement();
                    return; /******* EARLY EXIT ***************************************/
                } else if (lots != replacement.getOrderInfo().getLots()) {
                    if (amendReplacement(lots) == false) {
                        // amendReplacement has already disposed on failure, so the replacement is
                        // not activated.
                        return;
                    }
                }
                activateReplacement();
            }
        }
    }

    private void activateReplacement() {
        try {
            // Only the intervention constructor sets biManager, so replacement mode always goes
            // through orderManager.
            if (biManager != null) {
                biManager.activateOrder(replacement);
            } else {
                orderManager.activateOrder(replacement);
            }
            // Listeners are removed only when activation succeeds. After an OrderException they
            // stay attached, and a later state change tries again.
            dispose();
        } catch (OrderException e) {
            logger.error("Goto Market: Could not activate the replacement order", e);
        }
    }

    private boolean amendReplacement(int lots) {
        try {
            orderManager.amend(replacement, new OrderAmendment(lots));
            return true;
        } catch (OrderException e) {
            logger.error("Goto Market: Could not amend the replacement order", e);
            dispose();
            return false;
        }
    }

    private void cancelReplacement() {
        try {
            orderManager.cancel(replacement);
        } catch (OrderException e) {
            logger.error("Goto Market: Could not cancel the replacement order", e);
        }
        // This disposes whether or not the cancel succeeded.
        dispose();
    }

    public void dispose() {
        order.removePropertyChangeListener("state", this);
        // broker intervention replacements have no replacement order
        if (replacement != null) {
            replacement.removePropertyChangeListener("state", this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any "state" change on either watched order runs the whole check again.
        checkStates();
    }
}
