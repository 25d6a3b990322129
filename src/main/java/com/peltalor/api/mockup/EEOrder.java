package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.api.common.ExpiryDelegate;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Internal Class
 */

class EEOrder extends EEFinancialObject implements Order {

	public ExpiryDelegate.Zombie zombie;
	@Override public void setZombie(ExpiryDelegate.Zombie z) { zombie = z; }

	private EETradable tradable;
	private Order parentOrder = null;
	private OrderType orderType;
	private Side buySell;
	
	private DefaultListModel orderHistory = new DefaultListModel();
	private DefaultListModel fills = new DefaultListModel();
	
	private String reference;

	private boolean checked;
	private boolean isManaged = false;
	private int amendableFields;
	
	private OrderValidator orderValidator;

/**
* Constructor for EEOrder
*/
EEOrder(String code, EESession session, OrderSpecification orderSpecification, OrderValidator orderValidator) {
	super(code, session, ExpiryStatus.VALID);
	
	this.orderValidator = orderValidator;
	
	EEOrderInfo orderInfo = new EEOrderInfo(orderSpecification);

	buySell = orderSpecification.getBuySell();
	tradable = (EETradable)orderSpecification.getTradable();
	orderType = orderSpecification.getOrderType();
	reference = orderSpecification.getReference();
	
	// Inactive specifications start in state 15.
	if(orderSpecification.isInactive()) {
		orderInfo.setState(15);
	}

	// Orders on the account named "Market" skip validation; a validation message rejects the order
	// with state 4 and keeps the message as the reason.
	if(orderValidator != null && !orderSpecification.getTraderAccount().getName().equals("Market")) {
		
		String errormessage = orderValidator.validateNewOrderRequest(orderSpecification);
		if (errormessage != null) {
			orderInfo.setState(4);
			orderInfo.setReason(errormessage);
		}
	}
	
	setOrderInfo(orderInfo);
}
/**
* Constructor for EEOrder
*/
EEOrder(String code, EESession session, OrderSpecification orderSpecification, Order parentOrder, boolean isManaged, int amendableFields, OrderValidator orderValidator) {
	super(code, session, ExpiryStatus.VALID);
	
	this.orderValidator = orderValidator;
	
	this.parentOrder = parentOrder;
	this.isManaged = isManaged;
	this.amendableFields = amendableFields;
	
	EEOrderInfo orderInfo = new EEOrderInfo(orderSpecification);
	// Unlike the other constructor, the info is put in history before the inactive and validation
	// changes, which mutate that same stored object and fire no events.
	setOrderInfo(orderInfo);

	buySell = orderSpecification.getBuySell();
	tradable = (EETradable)orderSpecification.getTradable();
	orderType = orderSpecification.getOrderType();
	reference = orderSpecification.getReference();
	
	if(orderSpecification.isInactive()) {
		orderInfo.setState(15);
	}

	if(orderValidator != null && !orderSpecification.getTraderAccount().getName().equals("Market")) {
		
		String errormessage = orderValidator.validateNewOrderRequest(orderSpecification);
		if (errormessage != null) {
			orderInfo.setState(4);
			orderInfo.setReason(errormessage);
		}
	}
}
/**
* Method getOrderType.
* @return OrderType
*/
public OrderType getOrderType() {
	return orderType;
}
/**
 * Returns the underlying tradable
 * @return Tradable the underlying tradable of this Order
 * @see Tradable
 */
public Tradable getTradable() {
	return tradable;
}
/**
* Method getOrderInfo.
* @return OrderInfo
*/
public OrderInfo getOrderInfo() {
	// The newest order info is always kept at index 0 of the history.
	if (orderHistory == null) {
		return null;
	}
	if (orderHistory.getSize() == 0) {
		return null;
	}
	return (OrderInfo)orderHistory.getElementAt(0);
}
/**
 * Returns the buy/sell indicator
 * @return BuySell the buy/sell indicator of this Order
 * @see BuySell
 */
public Side getBuySell() {
	return buySell;
}
/**
* Method getOrderHistory.
* @return ListModel
*/
public ListModel getOrderHistory() {
	return orderHistory;
}
/**
* Method getFills.
* @return ListModel
*/
public ListModel getFills() {
	DefaultListModel temp = new DefaultListModel();
	return fills;
}
/**
 * Returns boolean indicating that this object is a compound object (a strategy).
 *
 * @return boolean
 */
public boolean isCompound() {
	return false;
}
/**
 * Returns number of subobjects
 *
 * @return int
 */
public int getSubObjectCount() {
	return 0;
}
/**
 * Returns array of subobjects
 *
 * @return list of subobjects or null in case of no subobjects
 */
public ArrayList<Order> getSubObjects() {
	return null;
}
/**
 * Set the reason for an order state change
 *
 * @param reason  String
 * 
 */
public void setReason(String reason) {
	// Mutates the current info in place and pushes the same object again, so the history holds it
	// twice and old and new values in the events are equal.
	EEOrderInfo orderInfo = (EEOrderInfo)getOrderInfo();
	orderInfo.setReason(reason);
	setOrderInfo(orderInfo);
}
/**
 * Returns the parent order if this order is a child order, or null if it's not
 *
 * @return the parent order or null
 */
public Order getParentOrder() {
	return parentOrder;
}
/**
 * Set the OrderState of an order
 *
 * @param orderState the new state
 */
void orderStateChange(int orderState) {

	int oldState = getOrderInfo().getOrderState();
	OrderInfo oldOI = getOrderInfo();

	EEOrderInfo newOI = (EEOrderInfo)((EEOrderInfo)getOrderInfo()).clone();
	newOI.setState(orderState);

	setOrderInfo(newOI);

	EEOrderManager orderManager = (EEOrderManager)session.getOrderManager();
	orderManager.assignToList(this);
}
/**
	 * Method modelContainsFill.
	 * @param model DefaultListModel
	 * @param fill Fill
	 * @return boolean
	 */
	protected boolean modelContainsFill(DefaultListModel model, Fill fill) {
		
		Enumeration e = model.elements();
		
		while (e.hasMoreElements()) {
			Fill element = (Fill)e.nextElement();
			if (fill.getId().equals(element.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Method modelContainsOrderInfo.
	 * @param model DefaultListModel
	 * @param oi OrderInfo
	 * @return boolean
	 */
	protected boolean modelContainsOrderInfo(DefaultListModel model, OrderInfo oi) {
		Enumeration e = model.elements();
		while (e.hasMoreElements()) {
			OrderInfo element = (OrderInfo)e.nextElement();
			if (element.equals(oi)) {
				return true;
			}
		}
		return false;
	}
/**
 * Is this object drillable on Logical fill aggregation in Position, Orders and Fills screens
 *
 * @return boolean
 * @see #getLogicalFills
 */
public boolean isDrillable() {
	return false;
}

/**
* Method setCancelled.
*/
void setCancelled() {

	tradable.removeOrder(this);

	OrderInfo oi = getOrderInfo();
	// Cancelling with some fills gives state 6, with none state 5; the order is first removed from
	// its tradable.
	if ((oi != null) && (oi.getFilledLots() > 0)) {
		orderStateChange(6);
	} else {
		orderStateChange(5);
	}
}
/**
 * Amends an order with a specified OrderAmendment.
 *
 * To just amend the price of an order, create an OrderAmendment and only set the price field.
 *
 * @param amendment OrderAmendment specifying the values to be changed.
 * @throws OrderException
 */
public void amend(OrderAmendment amendment) throws OrderException {
	
	EEOrderInfo old = (EEOrderInfo)getOrderInfo();
	EEOrderInfo newOrderInfo = (EEOrderInfo)old.clone();
	
	newOrderInfo.setReason("");

	if(orderValidator != null) {
		
		// A rejected amendment only records the reason in a new history entry and leaves the order
		// on its tradable unchanged.
		String error = orderValidator.validateAmendRequest(this, this.getOrderInfo(), amendment);
		
		if(error != null) {
			newOrderInfo.setReason(error);
			setOrderInfo(newOrderInfo);
			return;
		}
	}

	// The order is taken off the tradable while its info changes and added back afterwards, so the
	// tradable sees it with the amended values.
	tradable.removeOrder(this);

	if (amendment.getPrice() != null) {
		newOrderInfo.setPrice(amendment.getPrice());
	}
	if (amendment.getPrice2() != null) {
		newOrderInfo.setPrice2(amendment.getPrice2());
	}
	// -1 marks the lots as not amended
	if (amendment.getLots() != -1) {
		newOrderInfo.setLots(amendment.getLots());
	}
	if (amendment.getReference() != null) {
		newOrderInfo.setReference(amendment.getReference());
	}
	
	setOrderInfo(newOrderInfo);

	tradable.addOrder(this);
}
/**
 * Matches this order against a market order
 * @param order
 * @return
 */
int matchMarket(EEOrder order) {
	
	// Tradable lots are the smaller remaining quantity of the two orders; zero means nothing to
	// fill.
	int matchingLots = getOrderInfo().getLots() - getOrderInfo().getFilledLots();

	if (order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots() < matchingLots)
		matchingLots = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();

	if (matchingLots == 0) {
		return 0;
	}

	EEPrice p = (EEPrice)getOrderInfo().getPrice();
	
	if (getBuySell() == Side.BUY && p.getPrice() > getOrderInfo().getPrice().getPrice()) {
		p = (EEPrice)getOrderInfo().getPrice();
	} else if(p.getPrice() < getOrderInfo().getPrice().getPrice()){
		p = (EEPrice)getOrderInfo().getPrice();
	}
	

	// The incoming order is filled before this one.
	order.fill(matchingLots, p);

	fill(matchingLots, p);

	return matchingLots;
}
/**
 * Matches this order against a limit order
 * @param order
 * @return
 */
int matchLimit(EEOrder order) {
	
	int matchingLots = getOrderInfo().getLots() - getOrderInfo().getFilledLots();

	if (order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots() < matchingLots)
		matchingLots = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();

	if (matchingLots == 0) {
		return 0;
	}

	// Prices are compared with small tolerances, 0.000001 for buys and 0.00001 for sells, to
	// absorb floating point error. The fill uses this resting order's price.
	if ((getBuySell() == Side.BUY && order.getOrderInfo().getPrice().getPrice() - 0.000001 <= getOrderInfo().getPrice().getPrice()) ||
			(getBuySell() == Side.SELL && order.getOrderInfo().getPrice().getPrice() + 0.00001 >= getOrderInfo().getPrice().getPrice() )) {

		Price fillPrice = getOrderInfo().getPrice();

		order.fill(matchingLots, (EEPrice)fillPrice);

		fill(matchingLots, (EEPrice)fillPrice);

		return matchingLots;
	} else {
		return 0;
	}
}
/**
 * Fills this order with the given lots at the given price
 * @param matchingLots
 * @param matchingPrice
 */
void fill(int matchingLots, EEPrice matchingPrice) {

	EEOrderInfo newOrderInfo = (EEOrderInfo)((EEOrderInfo)getOrderInfo()).clone();
	EEOrderInfo old = (EEOrderInfo)newOrderInfo.clone();

	int newState;
	// Filling all remaining lots gives state 8, less gives partial state 7.
	if (matchingLots < getOrderInfo().getLots() - getOrderInfo().getFilledLots()) {
		newState = 7;
	} else {
		newState = 8;
	}

	newOrderInfo.setState(newState);

	newOrderInfo.setFilledLots(old.getFilledLots() + matchingLots);
	
	EEFill fill = new EEFill(this, getBuySell(), FillType.NORMAL, matchingLots, (EETradable)getTradable(), (EETraderAccount)getOrderInfo().getTraderAccount(), matchingPrice);

	EEOrderManager orderManager = (EEOrderManager)session.getOrderManager();
	
	EETraderPosition position = orderManager.getPosition((EETraderAccount)getOrderInfo().getTraderAccount(), (EETradable)getTradable());	
	
	// Fills on the "Market" account do not change a position and are not passed to the validator.
	if(!getOrderInfo().getTraderAccount().getName().equals("Market")) {
		position.addFill(fill);
	}
	
	// Send fill notification to exchange
	
	if(getOrderInfo().getTraderAccount() != ((EERefDataManager)session.getDataSource()).getMarketAccount()) {
		orderManager.notifyOrderFill(fill);
	}
					
	fills.addElement(fill);
	
	if(orderValidator != null && !fill.getTraderAccount().getName().equals("Market")) {
		orderValidator.fillReceived(fill);
	}

	setOrderInfo(newOrderInfo);
	
	orderManager.addPosition(getOrderInfo().getTraderAccount(), getTradable());
	
	// Only buy-side fills set the last traded price, so a match between two orders updates it
	// once.
	if (getBuySell() == Side.BUY) {
		EEPrice lastTradedPrice = (EEPrice)matchingPrice.getClone();
		lastTradedPrice.setVolume(matchingLots);
		((EETradable)getTradable()).setLastTradedPrice(lastTradedPrice);
	}
}

/**
 * Matches this order against another order
 * @param order
 * @return
 */
int match(EEOrder order) {

	// Completed orders and two orders on the same side never match.
	if (getOrderInfo().isCompleted() || order.getOrderInfo().isCompleted()) {
		return 0;
	}

	if (getBuySell() == order.getBuySell()) {
		return 0;
	}

	// order type id 2 is limit, 1 is market
	if ((getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT) && (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT)) {

		return matchLimit(order);

	} else if (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET) {

		return matchMarket(order);

	}

	return 0;
}
/**
 * Returns the reference
 *
 * @return String
 */
public String getReference() {
	return reference;
}
/**
 * Returns the checked state of the order
 *
 * @return boolean
 */
public boolean isChecked() {
	return checked;
}
/**
 * Sets the checked state of the order
 *
 * @param checked boolean
 */
public void setChecked(boolean checked) {
	// A property change fires only when the value actually changes.
	if(this.checked != checked) {
		boolean oldChecked = this.checked;
		this.checked = checked;
		firePropertyChange("checked", oldChecked, checked);
	}
}
/**
 * Internal Method.
 * @param managed boolean
 */
void setIsManaged(boolean managed) {
	isManaged = managed;
}
/**
 * Returns whether this order needs management, e.g is a child order of a compound order or a Virtual Strategy AHL order etc.
 *
 * @return
 */
public boolean isManaged() {
	return isManaged;
}
/**
 * Is this order Hidden (e.g. auto-manaaged, child orders etc.) , this might not be applicable for external trading Apis
 *
 * @return boolean
 */
public boolean isHidden() {
	return false;
}
/**
 * Should this order's fills be added to the position
 *
 * @return boolean
 */
public boolean shouldBeAddedToPosition() {
	return true;
}
/**
 * Method getTimeEntered.
 * @return Date
 */
public Date getTimeEntered() {
	return null;
}
/**
 * Method getApim.
 * @return char
 */
public char getApim() {
	return 0;
}
/**
 * Method getLogicalFills.
 * @return ListModel
 */
public ListModel getLogicalFills() {
	return getFills();
}
/**
 * Going to market is allowed for order type ids 2, 51 and 54 without a parent order
 * or with a VirtualStrategyShadowOrder parent.
 */
public boolean isGotoMarketAllowed() {
	if(getOrderType() == null) {
		return false;
	}
	int orderTypeId = getOrderType().getOrderTypeId();
	
	switch (orderTypeId) {
	case 2: 
	case 51: 
	case 54: 
		Order parentOrder = getParentOrder();
	
		if(parentOrder != null) {
			if(!(parentOrder instanceof VirtualStrategyShadowOrder)) {
				return false;
			}
		}
		
		return true;
		
	default:
		return false;
	}
}

/**
 * Is this order externally and originally placed, and so should be prevented from modification or cancel via the API.
 *
 * @return boolean
 */
public boolean isExternallyPlaced() {
	return false;
}

@Override
public void dispose() {
	super.dispose();
	
	// Needs the order info and trader position to still exist, since both are used without null
	// checks.
	EETraderPosition pos = (EETraderPosition)tradable.getTraderPosition(getOrderInfo().getTraderAccount());
	
	pos.removeOrder(this);
	
	fills.clear();
}
/**
 * @see com.peltalor.api.mockup.EEFinancialObject#doPurge()
 */
@Override
protected boolean doPurge() {
	return true;
}

@Override
protected ArrayList<ExpiryDelegate> getExpiredObjects() {
	return null;
}

protected void setOrderInfo(OrderInfo orderInfo) {
	
	OrderInfo old = getOrderInfo();
	
	// Each new info is pushed to the front, so history is newest first and never trimmed.
	orderHistory.add(0, orderInfo);
	
	if(old != null) {
		
		firePropertyChange("state", old.getOrderState(), orderInfo.getOrderState());
		
		firePropertyChange("lots", old.getLots(), orderInfo.getLots());
		firePropertyChange("filledLots", old.getFilledLots(), orderInfo.getFilledLots());
		
		firePropertyChange("traderAccount", old.getTraderAccount(), orderInfo.getTraderAccount());
		
		firePropertyChange("times", old.getTime(), orderInfo.getTime());
		
		// "prices" fires only when a new non-null price differs from the old one.
		if(orderInfo.getPrice() != null && (old.getPrice() == null || !old.getPrice().equals(orderInfo.getPrice()))) {
			firePropertyChange("prices", old.getPrice(), orderInfo.getPrice());
		}
		
	}
	
	// "orderInfo" fires even for the first info, while the field events fire only once a previous
	// info exists.
	firePropertyChange("orderInfo", old, orderInfo);
	
	if(orderValidator != null && !orderInfo.getTraderAccount().getName().equals("Market")) {
	}
}
/**
 * Is this order the principal leg order created as a result of a strategy order request through the API
 *
 * @return boolean
 */
public boolean isPrincipalLegOrder() {
	return false;
}
}
