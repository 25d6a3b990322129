package com.peltalor.api.prism;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.Side;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public abstract class CompoundOrder<T extends Tradable> extends PropertyNotifier implements Order {

	protected PrismOrderLogger listener;
    protected Side instrument;			/* The side of the order */
    protected boolean dirty = false;
    protected OrderType orderType;         /* Type of order */
    protected String reference;

    protected Date createdDate;			/* Date when the order was created locally */
    protected T tradable;
    private boolean complete;
    private boolean principalLegOrder;

    /**
     * Describes the order components that need to be tracked by this order<BR>
     */
    protected final ArrayList<Order>subObjects =  new ArrayList<Order>();
    protected String bigReference;

    private final DefaultListModel infoList = new DefaultListModel();

    /**
     * Creates a compound order from the given specification
     * @param spec the order specification, must not be null
     * @param listener logger for state changes, may be null
     */
    public CompoundOrder(OrderSpecification spec, PrismOrderLogger listener) {
    	this.listener = listener;
    	// The listener is assigned before the null check, so it is set even on a call that then
    	// throws.
    	if( spec == null ) {
    		throw new IllegalArgumentException("Order specification must not be null");
    	}
    	this.instrument = spec.getSide();
    	this.orderType = spec.getOrderType();
        reference = spec.getReference();
        createdDate = new Date();
        // Unchecked cast; a tradable of the wrong type surfaces only later, where T is used.
        tradable = (T) spec.getTradable();
        bigReference = spec.getBigReference();
        principalLegOrder = spec.isPrincipalLegOrder();
    }

    /**
     * @return the side of this order
     */
    @Override
    public Side getBuySell() {
        return instrument;
    }

    /**
     * @return the orderType
     */
    @Override
    public OrderType getOrderType() {
        return orderType;
    }

    @Override
	public int getSubObjectCount() {
		return subObjects.size();
	}

    @Override
	public AbstractList<Order> getSubObjects() {
		return subObjects;
	}

    /**
     * @return The Date when this order object was created
     */
    @Override
    public Date getTimeEntered() {
        return createdDate;
    }

    /**
     * @return the dirty flag
     */
    @Override
    public boolean isChecked() {
        return dirty;
    }

    /**
     * @return always true for a compound order
     */
    @Override
    public boolean isCompound() {
        return true;
    }

    /**
     * @return true if this order has a parent order
     */
    @Override
    public boolean isManaged() {
        return getParentOrder() != null;
    }


    /**
     * @return the complete flag
     */
    @Override
	public boolean isExternallyPlaced() {

        return complete;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isPrincipalLegOrder() {
        return principalLegOrder;
    }

    /**
     * @return always true
     */
    @Override
    public boolean shouldBeAddedToPosition() {
        return true;
    }

    /**
     * Method returns the Tradable object.<BR>
     * @return The Tradable object
     */
    @Override
    public T getTradable() {
        return tradable;
    }

    @Override
    public ListModel getOrderHistory() {
        return infoList;
    }
    
    public PrismOrder2 getLimits() {
        // Locks on the same list as pushInfo so the size check and the read at index 0 see one
        // consistent list.
        synchronized (infoList) {
            if (infoList.getSize() == 0) {
                return null;
            }
            return (PrismOrder2) infoList.getElementAt(0);
        }
    }

    protected void setOrderInfo(PrismOrder2 info) {
        if (info == null) {
            throw new IllegalArgumentException("cannot set order info to null");
        }
        // The previous head of the info list is read before pushing, so it can act both as the
        // basis for the state pin and as the "old" value in the change events below.
        PrismOrder2 existing = getLimits();
        /* if the current order is finished, and the new info is neither completed, finished nor in state 9,
         * pin the new info to state 21
         */
        if (existing != null && existing.isFinished() && !info.isCompleted() && !info.isFinished() && info.getOrderState()!=9) {
            // Once the current info is finished, a later update that is not completed, not
            // finished and not state 9 is forced to state 21 instead of keeping its own state.
            info.setOrderState(21);
        }
        pushInfo(info);
        // Per-field change events fire only when earlier info exists; the very first info raises
        // just the "orderInfo" event.
        if (existing != null) {
            firePropertyChange("state", existing.getOrderState(), info.getOrderState());
            firePropertyChange("filledLots", existing.getFilledLots(), info.getFilledLots());
            firePropertyChange("lots", existing.getLots(), info.getLots());
            firePropertyChange("prices", existing.getPrice(), info.getPrice());
            firePropertyChange("traderAccount", existing.getTraderAccount(), info
                    .getTraderAccount());
        }
        firePropertyChange("orderInfo", existing, info);
    }
    
    /**
     * add the order info at the head of the info list and log the state change
     * @param info the new order info
     */
    protected void pushInfo(PrismOrder2 info) {
        synchronized (infoList) {
            // Newest info goes to index 0, so getLimits always returns the latest entry and older
            // entries remain as history.
            infoList.add(0, info);
        }
        if( listener != null ) {
        	listener.logStateChange(info, getDescription());
        }
    }
    
    /**
     * get the description of the order as per the subclasses
     * @return the one-line description
     */
    public abstract String getDescription();
    
    /**
     * @return always VALID
     */
    @Override
    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }

    /**
     * extract the fields from the amendment specification for all legs if requested by the user
     * @param amendment contains updated field values to be applied for all legs
     * @param clearTraderAccount true to clear trader account on suborders
     * @param dealer manager used to amend each sub-order
     * @throws OrderException 
     */
    protected void propagate(OrderAmendment amendment, boolean clearTraderAccount, OrderManager dealer) throws OrderException {
        // An order with no sub-orders has nothing to amend, so it returns before any amendment
        // fields are read.
        if (this.subObjects.size() == 0) {
            return;
        }
        // When the amendment carries none of the fields passed to sub-orders, no inner amendment
        // is built and no sub-order is touched.
        if (amendment.getTraderAccount() == null &&
            amendment.getOpenClose() == -1 &&
            amendment.getReference() == null &&
            amendment.getBigReference() == null &&
            amendment.getUser() == null) {
            return; // save on creating new objects
        }
        // Only trader account, open/close, reference, big reference and user are passed down;
        // price, lots and the other fields stay null or -1 for each sub-order.
        OrderAmendment inner = new OrderAmendment(
                clearTraderAccount ? null : amendment.getTraderAccount(),
                null, null, -1, amendment.getOpenClose(), null, amendment.getReference());
        inner.setBigReference(amendment.getBigReference());
        inner.setUser(amendment.getUser());
        for (Order order : subObjects) {
            // A BTEC sub-order whose info is already completed is skipped; every other sub-order
            // is amended.
            if(!isBtecOrder(order) || !order.getOrderInfo().isCompleted()){
            	/*
            	 * check order is btec order and complete. If so don't issue amendment
            	 * Otherwise issue amendment
            	 */
            	dealer.amendOrderChecked(order, inner, true);
            }
        }
    }

    private boolean isBtecOrder(Order order) {
		boolean btec = false;
		// Each step is null-checked, so a sub-order without a tradable or exchange counts as
		// non-BTEC.
		if(order.getTradable() != null && order.getTradable().getExchange() != null
				&& order.getTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC){
			btec = true;
		}
		return btec;
	}

	@Override
	public char getApim() {
		// The zero char is returned as this order's separator.
		return (char) 0;
	}

	@Override
	public OrderInfo getOrderInfo() {
		// The order info is the newest entry of the info list, or null before any info is pushed.
		return getLimits();
	}
}
