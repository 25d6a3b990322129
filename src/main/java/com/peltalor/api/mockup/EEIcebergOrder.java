package com.peltalor.api.mockup;

import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * An iceberg order that exposes one limit child order ("clip") at a time and re-aggregates the
 * children's fills into its own order info.
 */
class EEIcebergOrder extends EEOrder implements PropertyChangeListener{

	ArrayList<Order> subOrders = new ArrayList<Order>();

	EEOrder workingClip;
	private Random random;

	/**
	 * Constructor for EEIcebergOrder
	 * @param code the code of the order
	 * @param session the session that created this order
	 * @param orderSpecification the IcebergOrderSpecification the order is created from
	 * @param orderValidator the validator for order requests, may be null
	 */
	EEIcebergOrder(String code, EESession session, IcebergOrderSpecification orderSpecification, OrderValidator orderValidator) {
		super(code, session, orderSpecification, orderValidator);
		try {
			// The first clip is placed at construction; an OrderException is only printed, leaving
			// the iceberg with no working clip.
			activateNextClip();
		} catch (OrderException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * activate next clip
	 * @throws OrderException
	 */
	private void activateNextClip() throws OrderException{

		Iterator it = subOrders.iterator();

		boolean firstInactiveOrderFound = false;

		OrderInfo orderInfo = getOrderInfo();
		int workingLots = orderInfo.getWorkingLots();

		IcebergAttributes attr = orderInfo.getIcebergAttributes();

		if(attr == null) {
			return;
		}
		int clipSize = 0;

		if(attr.getIsFixedClipSize()) {
			clipSize = attr.getFixedClipSize();
		} else {
			if(random == null) {
				random = new Random();
			}
			// Random clip size falls in [min, max), since nextInt excludes its bound; e.g. min 5,
			// max 10 gives 5 to 9. When max does not exceed min, max is used.
			int n = attr.getMaximumRandomClipSize() - attr.getMinimumRandomClipSize();
			if(n > 0) {
				clipSize = attr.getMinimumRandomClipSize() + random.nextInt(n);
			} else {
				clipSize = attr.getMaximumRandomClipSize();
			}
		}

		// A clip is never larger than the lots still working.
		if(clipSize > workingLots) {
			clipSize = workingLots;
		}

		if(workingClip != null) {
			// Stops listening to the finished clip so its later events cannot trigger another
			// clip.
			workingClip.removePropertyChangeListener(this);
		}
		Tradable tradable = getTradable();

		// order type id 2 is the limit order type
		OrderType defLimitOrder = tradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);

		ChildOrderSpecification orderSpecificationIW = new ChildOrderSpecification(this, getBuySell(), tradable, orderInfo.getTraderAccount(), defLimitOrder, orderInfo.getPrice(), null, clipSize, orderInfo.getOpenClose(), null, orderInfo.getReference());
		orderSpecificationIW.setManaged(true);
		orderSpecificationIW.setAmendableFields(0);

		// The child is placed through the order manager and becomes the new working clip; the
		// listener is attached only after placement and the "subObjects" notification.
		workingClip = (EEOrder) session.getOrderManager().placeOrder(orderSpecificationIW);

		subOrders.add(workingClip);

		firePropertyChange("subObjects", null, null);

		workingClip.addPropertyChangeListener(this);

		firstInactiveOrderFound = true;

	}

	public ArrayList getSubObjects() {
		return subOrders;
	}


	public boolean isCompound() {
		return true;
	}
	
	/**
	 * Method calcFilledLots.
	 * @return int
	 */
	private int calcFilledLots() { 
		int result = 0;
		for(Order o : subOrders) {
			result += o.getOrderInfo().getFilledLots();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pce) {

		if(workingClip != null) {


			// state 8: clip completely filled
			if(workingClip.getOrderInfo().getOrderState() == 8) {
				workingClip.removePropertyChangeListener(this);
				if(calcFilledLots() < getOrderInfo().getLots()) {
					try {
						activateNextClip();
					} catch (OrderException ex) {
						ex.printStackTrace();
					}
				}
			}

			if(pce.getPropertyName().equals("filledLots")) {

				EEOrderInfo current = (EEOrderInfo) getOrderInfo();
				EEOrderInfo newone = (EEOrderInfo) current.clone();
				// The parent's filled lots are always the sum over every clip ever placed, not an
				// increment.
				newone.setFilledLots(calcFilledLots());
				setOrderInfo(newone);
			}

			// The parent state follows total fills: all lots filled gives 8, some filled gives 7,
			// none gives 3.
			if(getOrderInfo().getFilledLots() == getOrderInfo().getLots()) {
				orderStateChange(8);
			} else if(getOrderInfo().getFilledLots() > 0) {
				orderStateChange(7);
			} else {
				orderStateChange(3);
			}
		}
	}

	/**
	 * @see com.peltalor.api.mockup.EEOrder#matchLimit(com.peltalor.api.mockup.EEOrder)
	 */
	int matchLimit(EEOrder order) {

		// Matching is delegated to the current clip, so only the visible clip size can trade per
		// match; with no clip placed nothing matches.
		int match = workingClip == null ? 0 : workingClip.matchLimit(order);

		return match;
	}


	/**
	 * @see com.peltalor.api.mockup.EEOrder#fill(int, com.peltalor.api.mockup.EEPrice)
	 */
	void fill(int matchingLots, EEPrice matchingPrice) {

		super.fill(matchingLots, matchingPrice);
	}

	/**
	 * @see com.peltalor.api.mockup.EEOrder#getTimeEntered()
	 */
	public Date getTimeEntered() {
		return null;
	}
}
