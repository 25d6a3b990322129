package com.peltalor.api.common;

import com.peltalor.api.Side;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderPositionEntry;
import com.peltalor.api.Price;
import com.peltalor.api.TraderAccount;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Holds the orders at one price level of a position and keeps working, part-filled and stop lot
 * totals for them.
 */
public class DefaultOrderPositionEntry implements OrderPositionEntry, PropertyChangeListener {

    private AbstractTraderPosition position;
    private Price price;
    private DefaultListModel orders;
    private int workingBuys;
    private int partFilledBuys;
    private int workingSells;
    private int partFilledSells;
    private int stopSells;
    private int stopBuys;
	private TraderAccount traderAccount;

	// Constructor
    DefaultOrderPositionEntry(AbstractTraderPosition position, Price price) {
        this.position = position;
        this.price = price;
		// An order whose account later differs from this account is removed from the entry.
		this.traderAccount = position.getPriceable();
    }

    // Get

    /**
     * Returns Price associated with the PositionEntry.
     * @return the Position Entry <CODE>Price</CODE>
     */
    @Override
    public Price getPrice() {
        return price;
    }

    /**
     * Get total working buys.
     * An order is only working for the purpose of this method if it:
     *  isn't a StopOrder
     *  isn't a SynthticOrder pending implementation.
     *  isBuy
     * @return the Position Entry number of working Buys
     */
    @Override
    public int getWorkingBuys() {
        return workingBuys;
    }

    /**
     * Get total partly filled buys.
     * An order is only partly filled for the purpose of this method if it:
     *  is not Completed (fully filled)
     *  has filledLots > 0
     *  isBuy
     * @return the Position Entry number of part-filled Buys
     */
    @Override
    public int getPartFilledBuys() {
        return partFilledBuys;
    }

    /**
     * Get total working sells.
     * Same criteria as getting working Buys except that order must be:
     *  isSell
     * @return the Position Entry number of working Sells
     */
    @Override
    public int getWorkingSells() {
        return workingSells;
    }

    /**
     * Get total partly filled sells.
     * Same criteria as partFilledBuys except that order must be isSell.
     * @return the Position Entry number of part-filled Sells
     */
    @Override
    public int getPartFilledSells() {
        return partFilledSells;
    }

    /**
     * Get total working lots of buy stop orders.
     * An order is only counted for the purpose of this method if it:
     *  isStopOrder
     *  isBuy
     * @return the Position Entry number of working buy stop Orders
     */
    @Override
    public int getStopBuys() {
        return stopBuys;
    }

    /**
     * Get total working lots of sell stop orders.
     * Same criteria as stopBuys but order must be isSell.
     * @return the Position Entry number of working sell stop Orders
     */
    @Override
    public int getStopSells() {
        return stopSells;
    }

    // Orders

    /**
     * Get the Orders that are contained in this Entry
     * @return Orders that belong to this Entry
     */
    @Override
    public ListModel getOrders() {
        return orders;
    }

    /**
     * This position entry was created because an order was
     * placed at this price level. Called by the manager when it
     * does actually issue an addOrder to the OrderPosition.
     */
    public void addOrder(Order order) {
        // The list model is created lazily, so containsOrder, getWorkingOrderQuantity and
        // getOrders handle null.
        synchronized(this) {
            if (orders == null)
                orders = new DefaultListModel();
        }

        // Duplicates are skipped so an order is not counted twice or given listeners twice.
        if(!orders.contains((order))) {
            // Listen to the Order to get changes that affect this Entry
            order.addPropertyChangeListener("orderInfo", this);
            order.addPropertyChangeListener("filledLots", this);

            // Add it to the local order list
            synchronized(orders) {
                orders.addElement(order);
                // Profit and loss is recalculated before totals and listeners are updated.
                position.recalculate();
                // Update the summary info and notify listeners
                recalculateWF();
            }
        } 
    }

    public boolean containsOrder(Order order){
        if (orders != null){
            return (orders.contains(order));
        }
        return false;
    }
    
    // PropertyChangeListener

    /**
     * Order have sent us a PropertyChange. Check we can handle it and act.
     * There are 2 situations: orderinfo changes and filledlots changes.
     */
    @Override
    public void propertyChange(PropertyChangeEvent p) {
        // Look up the Order to work out whether this entry is correct
        Object src = p.getSource();
        if (src instanceof Order) {
            String propertyName = p.getPropertyName();
            if (propertyName.equals("orderInfo")) {

                Order order = (Order)p.getSource();
                OrderInfo before = (OrderInfo)p.getOldValue();
                OrderInfo after = (OrderInfo)p.getNewValue();
				
				// check to see if the order has switched accounts, if so, we remove it
				if ( traderAccount != null && after.getTraderAccount() != traderAccount ) {
					subtractOrderInfo(before,order);
				} else {
				
                	// Check whether we've been told our price has changed on position we are listening to
					double afterPrice = 0.0d;
					double price = 0.0d;
					// A null price counts as 0.0 on either side, so two null prices count as
					// equal.
					if ( after.getPrice() != null ) 
						afterPrice = after.getPrice().getPrice();
					if ( getPrice() != null )
						price = getPrice().getPrice();
                	// When the price differs, the order leaves this entry and the position places
                	// it again using its updated info.
                	if(afterPrice != price){// Order has switched price levels. 
                    	subtractOrderInfo(before, order);
                    	// Relies on fact that order.orderinfo is updated
                    	// before anyone tells us.
                    	position.addOrder(order);
                	}
                	else{ // Order is staying at this entry so nothing special
                    	recalculateWF();
                	}
				}
            }
            // Handled separately from orderInfo, so a fill only recalculates totals and never
            // moves the order.
            if(propertyName.equals("filledLots"))
                recalculateWF();
        }
    }

    /**
     * Removes the order from this entry and recalculates the
     * summary information.
     */
    private void subtractOrderInfo(OrderInfo orderinfo, Order order) {
        // Remove the Order to limit processing done
        removeOrderFromPositionEntry(order);

        // Update the summary info and notify listeners
        recalculateWF();
    }

    /**
     * Recalculates the working, part-filled and stop totals from the
     * orders at this entry and then notifies the position listeners.
     */
    private void recalculateWF() {
        // Callers must have added at least one order first, since orders is read without a null
        // check.
        int i; Order order; OrderInfo orderinfo;

        // Initialise all summary values
        stopBuys = 0;
        stopSells = 0;
        partFilledBuys = 0;
        workingBuys = 0;
        partFilledSells = 0;
        workingSells = 0;

        for (i = 0; i < orders.getSize(); i++) {
            order = (Order)orders.getElementAt(i);
            orderinfo = order.getOrderInfo();

            // Process OrderInfo
            if(isStopOrder(order)) {
                if (order.getBuySell() == Side.BUY) {
                    stopBuys += orderinfo.getWorkingLots();
                }else{
                    stopSells += orderinfo.getWorkingLots();
                }
            }else{ // not a stop
               if(order.getBuySell() == Side.BUY){ // is a Buy
                    // Filled lots count as part-filled only while the order is not completed.
                    if(!orderinfo.isCompleted()){
                        partFilledBuys += orderinfo.getFilledLots();
                    }
            		// A synthetic order only adds working lots once triggered.
            		if(!order.getOrderType().isRealSynthetic() || orderinfo.isTriggered()){
                		workingBuys += orderinfo.getWorkingLots();
            	}
            }else{ // is a Sell
                if(!orderinfo.isCompleted()){
                    // Sells work the same as buys
                    partFilledSells += orderinfo.getFilledLots();
                }
                if(!order.getOrderType().isRealSynthetic() || orderinfo.isTriggered()){
                    // Sells work the same as buys
                    workingSells += orderinfo.getWorkingLots();
                }
            }
		}
        }
        
        // Notify listeners of Entry change. Always do this here or notifys can be lost.
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                position.fireChanged();
                // The price level is sent with a fixed flag value to the trader position
                // listeners.
                position.firePositionChanged(price, 65535L);
            }
        }
        );
    }

    /**
     * Remove Order from PositionEntry. We have been told to remove an order
     * from the PositionEntry, either by Manager because it belongs else where,
     * or by Order due to expiry.
     */
    public void removeOrderFromPositionEntry(Order order) {
        orders.removeElement(order);
        // Remove ourselves as listener from Order
		order.removePropertyChangeListener(this);
		order.removePropertyChangeListener("orderInfo", this);
		order.removePropertyChangeListener("filledLots", this);
        // recalculates summary information and notifies listeners
        recalculateWF();
    }
    
    /** remove property listeners*/
    public void dispose(){
        Order order;
        // Only detaches listeners; the orders stay in the list.
        for (int i= 0; i < orders.getSize(); i++){
            order = (Order)orders.getElementAt(i);
            order.removePropertyChangeListener("orderInfo", this);
            order.removePropertyChangeListener("filledLots", this);
        }
    }

    @Override
    public int getWorkingOrderQuantity(boolean bid) {
        Order order;
        OrderInfo orderinfo;
        int workingLots = 0;

        if (orders == null)
            return 0; // no orders

        for(int i=0; i < orders.getSize(); i++) {
            order = (Order)orders.getElementAt(i);
            orderinfo = order.getOrderInfo();
            if (bid) {
                // Unlike the summary totals, inactive orders are excluded here.
                if(!orderinfo.isInactive() && !isStopOrder(order) &&
                    (!order.getOrderType().isRealSynthetic() || orderinfo.isTriggered()) &&
                        order.getBuySell() == Side.BUY) {
                    workingLots += orderinfo.getWorkingLots();
                }
            } else {
                if(!orderinfo.isInactive() && !isStopOrder(order) &&
                   (!order.getOrderType().isRealSynthetic() || orderinfo.isTriggered()) &&
                   order.getBuySell() == Side.SELL) {
                    workingLots += orderinfo.getWorkingLots();
                }
            }
        }
        return workingLots;
    }
    
    private boolean isStopOrder(Order order){
        boolean isStop = false;
        // The type from the order info takes precedence over the order's own type; with neither
        // set the order is not a stop.
        if (order.getOrderInfo().getOrderType() != null){
            isStop = order.getOrderInfo().getOrderType().isStop();        
        }else if (order.getOrderType() != null){
            isStop = order.getOrderType().isStop();
        }
        return isStop;
    }
}
