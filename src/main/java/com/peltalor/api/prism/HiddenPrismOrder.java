/*
 * Stands in as an Order for a Prism order's state before anything is placed on a book. The
 * constructor builds one PrismOrder2 labelled "Hidden" with state code 15 and puts it at index 0
 * of a list model. That model is both the order history and the source of getOrderInfo.
 * markCancelled changes that same object in place and fires a "state" event to registered
 * listeners. The order reports empty fills, no children, no entry time, and is always hidden and
 * managed.
 */
package com.peltalor.api.prism;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.StrategySpec2;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * This stores Prism State prior to an order being placed on a book
 */
public class HiddenPrismOrder extends PropertyNotifier implements Order { 
	
	/**
	 * Returned as the parent order and otherwise used only to supply the user name; it may be
	 * null.
	 */
	private StrategySpec2 owner; 
	private Side side;
	private Tradable tradable;
	private OrderType orderType;
	/**
	 * The same empty model backs both getFills and getLogicalFills, and nothing here adds to it.
	 */
	private DefaultListModel emptyModel = new DefaultListModel(); 
	private DefaultListModel orderModel = new DefaultListModel(); 
	private boolean suspended = false;
	private boolean principalLegOrder;
	
	/**
	 * Create a HiddenPrism order
	 * @param spec
	 * @param owner
	 */
	HiddenPrismOrder(OrderSpecification spec, StrategySpec2 owner) {
		this.owner = owner;
		this.side = spec.getSide();
		this.tradable = spec.getTradable();
		this.orderType = spec.getOrderType();
		this.principalLegOrder = spec.isPrincipalLegOrder();
		
		// The user stays empty unless both the owner and its order info exist.
		String user = "";
		
		if (owner != null && owner.getOrderInfo() != null)
			user = owner.getOrderInfo().getUser();
		
		PrismOrder2 hiddenOrderInfo = new PrismOrder2(spec, "Hidden", user);
		hiddenOrderInfo.setOrderState(15);
		// Index 0 is what getOrderInfo reads. Nothing else in this class inserts into the model,
		// so the history holds this single element.
		orderModel.insertElementAt(hiddenOrderInfo, 0);
	}

	/**
	 * Mark the order as cancelled
	 */
	void markCancelled() {
		// The existing state object is changed rather than a new history entry added, so the
		// history still has one element, now with state 5. The previous code goes out as the
		// event's old value.
		PrismOrder2 latestState = (PrismOrder2) getOrderInfo();
		int oldState = latestState.getOrderState();
		latestState.setOrderState(5);
		super.firePropertyChange("state", oldState, 5);
	}
	
	@Override
	public OrderType getOrderType() {
		return orderType;
	}

	@Override
	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public Order getParentOrder() {
		return owner;
	}

	@Override
	public OrderInfo getOrderInfo() {
		// Safe to read index 0 because the constructor always inserts an element and nothing in
		// this class removes it.
		return (OrderInfo) orderModel.getElementAt(0);
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public ListModel getOrderHistory() {
		return orderModel;
	}

	@Override
	public ListModel getFills() {
		return emptyModel;
	}

	@Override
	public boolean isChecked() {
		return suspended;
	}

	@Override
	public boolean isManaged() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return true;
	}

	@Override
	public Date getTimeEntered() {
		return null;
	}

	@Override
	public char getApim() { 
		return (char)0;
	}

	@Override
	public ListModel getLogicalFills() {
		return getFills();
	}

	@Override
	public boolean isGotoMarketAllowed() {
		return false;
	}

	@Override
	public boolean isExternallyPlaced() {
		return false;
	}

	@Override
	public boolean isCompound() {
		return false;
	}

	@Override
	public int getSubObjectCount() {
		return 0;
	}

	public ArrayList<Order> getChildOrders() {
		return null;
	}

	@Override
	public boolean shouldBeAddedToPosition() {
		return true;
	}

	@Override
	public boolean isPrincipalLegOrder() {
		return principalLegOrder;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}

	@Override
	public AbstractList getSubObjects() {
		// Delegates to getChildOrders, so this returns null as well.
		return getChildOrders();
	}
	
}
