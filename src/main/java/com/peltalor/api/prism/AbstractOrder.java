package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.Tradable;
import com.peltalor.util.PropertyNotifier;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Order state lives in orderHistory, newest entry at index 0. Property change events are fired
 * from updateOrderInfo so listeners see the move from the previous entry to the new one.
 */
public abstract class AbstractOrder<T extends Tradable> extends PropertyNotifier implements Order {
	protected PrismAuditer audit;
	protected Side buySell;
	protected boolean checked = false;
	protected OrderType orderType;
	protected String reference;
	protected Date timeEntered;
	protected T tradable;
	private boolean externallyPlaced;
	protected final ArrayList<Order> subOrders = new ArrayList<Order>();
	protected boolean isPrincipalLegOrder;
	protected String bigReference;
	private final DefaultListModel orderHistory = new DefaultListModel();
	
	
	/**
	 * Fields are copied from the specification once at construction. The tradable cast is
	 * unchecked, so a mismatched type only fails when the tradable is later used as T.
	 */
	public AbstractOrder(OrderSpecification orderSpec, PrismAuditer audit) {
		this.audit = audit;
		if (orderSpec == null)
			throw new IllegalArgumentException("Order specification must not be null");
			
		buySell = orderSpec.getBuySell();
		orderType = orderSpec.getOrderType();
		reference = orderSpec.getReference();
		timeEntered = new Date();
		tradable = (T) orderSpec.getTradable();
		bigReference = orderSpec.getBigReference();
	}
	
	public Side getBuySell() {
		return buySell;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public String getReference() {
		return reference;
	}
	
	public String getBigReference() {
		return this.bigReference;
	}
	
	public int getSubObjectCount() {
		return subOrders.size();
	}
	public AbstractList<Order> getSubObjects() {
		return subOrders;
	}

	public Date getTimeEntered() {
		return timeEntered;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isCompound() {
		return true;
	}

	public boolean isDrillable() {
		return false;
	}

	public boolean isManaged() {
		// An order counts as managed only when it has a parent order.
		return getParentOrder() != null;
	}
	
	public boolean isHidden() {
		return false;
	}

	public boolean isExternallyPlaced() {
		return externallyPlaced;
	}

	/**
	 * @param extPlaced The externallyPlaced to set.
	 */
	public void setExternallyPlaced(boolean extPlaced) {
		this.externallyPlaced = extPlaced;
	}
	
	
	public boolean shouldBeAddedToPosition() {
		return true;
	}

	public T getTradable() {
		return tradable;
	}
	
	public ListModel getOrderHistory() {
		return orderHistory;
	}
	
	/**
	 * Returns the newest entry, or null before any info has been set. It locks orderHistory, the
	 * same lock setOrderInfo takes to insert.
	 */
	public PrismOrderInfo getOrderInfo() {
		synchronized (orderHistory) {
			if (orderHistory.getSize() == 0)
				return null;
			return (PrismOrderInfo)orderHistory.getElementAt(0);
		}
	}
	
	/**
	 * If the previous info was stopped, an update that is not completed, not stopped and not state
	 * 9 is forced to state 21, so the stop survives the update.
	 */
	protected void updateOrderInfo(ClientPrismOrderInfo newOrderInfo) {
		if (newOrderInfo == null)
			throw new IllegalArgumentException("cannot set order info to null");
		
		ClientPrismOrderInfo oldOrderInfo = (ClientPrismOrderInfo)getOrderInfo();
		
		if (oldOrderInfo != null && 
		   (oldOrderInfo.isStopped() &&
		   !newOrderInfo.isCompleted() &&
		   !newOrderInfo.isStopped() &&
		   newOrderInfo.getOrderState() != 9)) {
		   // The previous info was stopped and the update is neither completed,
		   // stopped nor state 9, so keep the order marked as stopped (state 21).
		   newOrderInfo.setState(21);
		}
		
		// The new info must be stored before events fire, so listeners calling getOrderInfo
		// already see the new state.
		setOrderInfo(newOrderInfo);
		
		// Field level events fire only when there is a previous info. The first update fires only
		// "orderInfo", with an old value of null.
		if (oldOrderInfo != null) {
			firePropertyChange("state", oldOrderInfo.getOrderState(), newOrderInfo.getOrderState());
			firePropertyChange("filledLots", oldOrderInfo.getFilledLots(), newOrderInfo.getFilledLots());
			firePropertyChange("lots", oldOrderInfo.getLots(), newOrderInfo.getLots());
			Price old = oldOrderInfo.getPrice(),
				  new2 = newOrderInfo.getPrice();
			firePropertyChange("prices", old, new2);
			firePropertyChange("traderAccount", oldOrderInfo.getTraderAccount(), newOrderInfo.getTraderAccount());
		}	
		firePropertyChange("orderInfo", oldOrderInfo, newOrderInfo);
	}
	
	/**
	 * Every call adds an entry, so the history grows without bound, and duplicate infos are kept
	 * as separate entries.
	 */
	protected void setOrderInfo(PrismOrderInfo newOrderInfo) {
		// entries on the list should be newer on top
		synchronized (orderHistory) {
			orderHistory.add(0, newOrderInfo);
		}
		// Auditing is optional and is skipped when no auditer was supplied.
		if (audit != null) {
			audit.auditOrderInfo(newOrderInfo, getRoleName());
		}
	}
	
	public abstract String getRoleName();
	
	public ExpiryStatus getExpiryStatus() {
		return ExpiryStatus.VALID;
	}
	
	/**
	 * Will call amend on all sub orders with an amendment carrying
	 * traderAccount, openClose, reference, bigReference and user.  Will
	 * not call amend on sub orders that are BTEC and already completed.
	 * 
	 * @param amendment At least one of traderAccount, openClose, bigReference, reference or user should
	 * be set.  If none is, does nothing
	 * @param excludeTraderAccount if true traderAccount on amendment will not be set.  this
	 * should be set to true if its already been taken care of by someone else
	 * @param om OrderManager
	 * @throws OrderException
	 */
	protected void amendOtherFieldsOnAllSubOrders(OrderAmendment amendment, boolean excludeTraderAccount, OrderManager om) throws OrderException {
		// With no sub orders, or with none of the five fields set (openClose of -1 means unset),
		// nothing is amended.
		if (subOrders.size() == 0)
			return;
		
		if (amendment.getTraderAccount() == null && 
		   amendment.getOpenClose() == -1 && 
		   amendment.getReference() == null &&
		   amendment.getBigReference() == null && 
		   amendment.getUser() == null) {
			return;
		}
		// Only traderAccount, openClose and reference go through the constructor. Price and lot
		// positions are passed as null or -1, so sub order prices and volumes are left alone.
		OrderAmendment subAmendment = new OrderAmendment(excludeTraderAccount?null:amendment.getTraderAccount(), 
														null, null, -1,	amendment.getOpenClose(), null, amendment.getReference());
		subAmendment.setBigReference(amendment.getBigReference());
		subAmendment.setUser(amendment.getUser());
		Iterator<Order> iterator = subOrders.iterator();
		while (iterator.hasNext()) {
			Order o = iterator.next();
			// do not change orders that are btec and completed
			if (isBTEC(o) && o.getOrderInfo().isCompleted())
				continue;
			// Amends go through the OrderManager one at a time, so an OrderException partway
			// through leaves earlier sub orders amended and later ones untouched.
			om.amend(o, subAmendment, true);
		}
	}
	
	/**
	 * @return true if the order is a BTEC order, false otherwise, or if the 
	 * tradable or its exchange is null
	 */
	private boolean isBTEC(Order order) {
		boolean isBTEC = false;
		if (order.getTradable() != null && order.getTradable().getExchange() != null)
			if (order.getTradable().getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC)
				isBTEC = true;
		return isBTEC;
	}
	
	public boolean isPrincipalLegOrder() {
		return isPrincipalLegOrder ;
	}

	public void setPrincipalLegOrder(boolean principalLegOrder) {
		this.isPrincipalLegOrder = principalLegOrder;
	}
	
	public char getApim() {
		return '\0';
	}
}
