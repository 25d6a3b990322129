package com.peltalor.api.common;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.Side;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * A utility for tracking active orders against a Position.
 */
public class OrderPositionTracker implements OrderEntryModel, PropertyChangeListener {

    /**
     * The tracker only reads the position's priceable account and calls back into the position to
     * recalculate and fire change events.
     */
    private AbstractTraderPosition position;
    private Price referencePrice;

    /**
     * Created lazily by the first addOrder, so getListModel, containsOrder and the count getters
     * see null or zeros until then.
     */
    private DefaultListModel orders;
    private int buyWorkingLots;
    private int buyFilledLots;
    private int sellWorkingLots;
    private int sellFilledLots;
    private int stopSellLots;
    private int stopBuyLots;
    private int activeStopSellLots;
    private int activeStopBuyLots;

    private int activeBuyLots;
    private int activeSellLots;

    private AbstractTradable2 account;

    /**
     * Constructs a tracking object with the given details
     * 
     * @param position
     *            The trader position containing the given price to calculate
     *            against.
     * @param priceToTrack
     *            the price to track
     */
    OrderPositionTracker(AbstractTraderPosition position, Price priceToTrack) {
        this.position = position;
        this.referencePrice = priceToTrack;
        this.account = position.getPriceable();
    }

    /**
     * Gets the price that is being tracked.
     * 
     * @return the tracked price
     */
    public Price getPrice() {
        return referencePrice;
    }

    /**
     * Returns the total buy working lots at the given price.
     * 
     * @return the number of buy lots working at the given price.
     */
    @Override
    public int getSize() {
        return buyWorkingLots;
    }

    /**
     * Returns a running total of all lots that have been filled on buy orders
     * at this price.
     * 
     * @return a total number of filled lots
     */
    public int getBuyFilledLots() {
        return buyFilledLots;
    }

    /**
     * Returns the total sell working lots at the given price.
     * 
     * @return the number of sell lots working at the given price.
     */
    @Override
    public int getMinimum() {
        return sellWorkingLots;
    }

    /**
     * Returns a running total of all lots that have been filled on sell orders
     * at this price.
     * 
     * @return a total number of filled lots
     */
    public int getSellFilledLots() {
        return sellFilledLots;
    }

    /**
     * Returns the working lots of buy stop orders at this price, active or not.
     */
    public int getMaximum() {
        return stopBuyLots;
    }

    /**
     * Returns the working lots of sell stop orders at this price, active or not.
     */
    public int getIncrement() {
        return stopSellLots;
    }

    @Override
    public ListModel getListModel() {
        return orders;
    }

    public int getActiveStopSellLots() {
        return activeStopSellLots;
    }

    public int getActiveStopBuyLots() {
        return activeStopBuyLots;
    }

    public void addOrder(Order order) {
        // Only the lazy creation of the list is guarded by this; the contains check and the
        // listener registration run outside any lock.
        synchronized (this) {
            if (orders == null)
                orders = new DefaultListModel();
        }
        if (!orders.contains(order)) {
            order.addPropertyChangeListener("orderInfo", this);
            order.addPropertyChangeListener("filledLots", this);
            synchronized (orders) {
                orders.addElement(order);
                // The position is recalculated before this tracker, while this tracker's totals
                // still hold their previous values.
                position.recalculate();
                recalculate();
            }
        }
    }

    public boolean containsOrder(Order order) {
        if (orders != null)
            return orders.contains(order);
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() instanceof Order) {
            String propertyName = event.getPropertyName();
            if (propertyName.equals("orderInfo")) {
                Order order = (Order) event.getSource();
                OrderInfo oldOrder = (OrderInfo) event.getOldValue();
                OrderInfo newOrder = (OrderInfo) event.getNewValue();
                // An order moved to another trader account is dropped from this tracker and not
                // handed back to the position.
                if ((account != null) && (newOrder.getTraderAccount() != account)) {
                    replaceOrder(oldOrder, order);
                }
                else {
                    // if the order's price no longer matches the tracked price,
                    // hand the order back to the position
                    double oldPrice = 0;
                    // A null price on either side counts as 0, so a priceless order on a priceless
                    // tracker stays here.
                    double trackerPrice = 0;
                    if (newOrder.getPrice() != null) {
                        oldPrice = newOrder.getPrice().getValue();
                    }
                    if (getPrice() != null) {
                        trackerPrice = getPrice().getValue();
                    }
                    // Exact double comparison; a price that differs only by rounding still moves
                    // the order to the position.
                    if (oldPrice != trackerPrice) {
                        replaceOrder(oldOrder, order);
                        // Removing first stops this tracker listening before the position re-adds
                        // the order, perhaps to another tracker.
                        position.addOrder(order);
                    }
                    else {
                        recalculate();
                    }
                }
            }
            else if (propertyName.equals("filledLots")) {
                recalculate();
            }
        }
    }

    private void replaceOrder(OrderInfo oldOrderInfo, Order order) {
        removeOrder(order);
        recalculate();
    }

    /**
     * Rebuilds every total from scratch over the whole list, so adds, removals and fills never
     * leave stale counts behind.
     */
    private void recalculate() {
        stopBuyLots = 0;
        stopSellLots = 0;
        buyFilledLots = 0;
        buyWorkingLots = 0;
        sellFilledLots = 0;
        sellWorkingLots = 0;
        activeStopSellLots = 0;
        activeStopBuyLots = 0;
        activeBuyLots = 0;
        activeSellLots = 0;
        // Assumes addOrder has created the list; a call before then throws a NullPointerException.
        for (int i = 0; i < orders.getSize(); i++) {
            Order order = (Order) orders.getElementAt(i);
            OrderInfo orderInfo = order.getOrderInfo();
            if (isStopOrder(order)) {
                if (order.getSide() == Side.BUY) {
                    stopBuyLots += orderInfo.getWorkingLots();
                    // Inactive stops still count in the stop totals but not in the active totals.
                    if (!orderInfo.isInactive()) {
                        activeStopBuyLots += orderInfo.getWorkingLots();
                    }
                }
                else {
                    stopSellLots += orderInfo.getWorkingLots();
                    if (!orderInfo.isInactive()) {
                        activeStopSellLots += orderInfo.getWorkingLots();
                    }
                }
            }
            else {
                if (order.getSide() == Side.BUY) {
                    // Filled lots are summed only for orders not yet completed, so a completed
                    // order drops its fills from the running total.
                    if (!orderInfo.isCompleted())
                        buyFilledLots += orderInfo.getFilledLots();
                    // A real synthetic order adds its working lots only once it has triggered;
                    // before that it counts toward fills only.
                    if (!order.getOrderType().isRealSynthetic() || orderInfo.isTriggered()) {
                        buyWorkingLots += orderInfo.getWorkingLots();
                        if (!orderInfo.isInactive()) {
                            activeBuyLots += orderInfo.getWorkingLots();
                        }
                    }
                }
                else {
                    if (!orderInfo.isCompleted())
                        sellFilledLots += orderInfo.getFilledLots();
                    if (!order.getOrderType().isRealSynthetic() || orderInfo.isTriggered()) {
                        sellWorkingLots += orderInfo.getWorkingLots();
                        if (!orderInfo.isInactive()) {
                            activeSellLots += orderInfo.getWorkingLots();
                        }
                    }
                }
            }
        }
        // Listeners are notified later on the Swing event thread, so they may see totals from a
        // newer recalculation.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                position.fireChanged();
                position.firePositionChanged(referencePrice, 65535L);
            }
        });
    }

    /**
     * Removes the given order from the list of orders
     * 
     * @param order
     *            the order to remove
     */
    public void removeOrder(Order order) {
        orders.removeElement(order);
        // Clears a listener added for all properties as well as the two named ones registered by
        // addOrder.
        order.removePropertyChangeListener(this);
        order.removePropertyChangeListener("orderInfo", this);
        order.removePropertyChangeListener("filledLots", this);
        recalculate();
    }

    /**
     * Deregister what this tracker has registered for on an order
     */
    public void detachListeners() {
        // Leaves the orders in the list and does not recalculate, so the totals keep their last
        // values.
        for (int i = 0; i < orders.getSize(); i++) {
            Order order = (Order) orders.getElementAt(i);
            order.removePropertyChangeListener("orderInfo", this);
            order.removePropertyChangeListener("filledLots", this);
        }
    }

    /**
     * Counts only non-stop orders that are active, with real synthetic ones counted only once
     * triggered.
     */
    @Override
    public int getIndex(boolean isBuy) {
        return (isBuy ? activeBuyLots : activeSellLots);
    }

    private boolean isStopOrder(Order order) {
        boolean isStop = false;
        // The live order type wins; the specification is consulted only when the info carries no
        // type, and neither gives false.
        if (order.getOrderInfo().getOrderType() != null) {
            isStop = order.getOrderInfo().getOrderType().isStop();
        }
        else if (order.getOrderType() != null) {
            isStop = order.getOrderType().isStop();
        }
        return isStop;
    }
}
