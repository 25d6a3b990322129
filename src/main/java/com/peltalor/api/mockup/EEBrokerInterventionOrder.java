/*
 * Runs a parent order that places child orders from the algo values of an amendment and derives
 * its own fill state from them. amend turns the values into one or more child specifications,
 * places them in one call and registers each resulting child. Each child's "orderInfo" change
 * calls propertyChange, which rebuilds the parent's order info from the children's totals.
 * Cancelling sets a flag before cancelling every child, so later rebuilds see the cancel request.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AlgoPrice;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class EEBrokerInterventionOrder extends EEOrder implements PropertyChangeListener {
	private ArrayList<Order> subOrders = new ArrayList<Order>();
	/**
	 * Read by createOrderInfoFromSubOrders to choose the cancel states; once set it stays set.
	 */
	private boolean cancelRequested;

	EEBrokerInterventionOrder(String objectId, EESession session, OrderSpecification orderSpecification, OrderValidator orderValidator) {
		super(objectId, session, orderSpecification, orderValidator);
	}

	EEBrokerInterventionOrder(String objectId, EESession session, OrderSpecification orderSpecification, Order parent, boolean isManaged,
			int amendableFields, OrderValidator orderValidator) {

		super(objectId, session, orderSpecification, parent, isManaged, amendableFields, orderValidator);
	}

	void setCancelled() {
		// Set before the children are cancelled, so that the order info events they send already
		// rebuild the state with the flag. A failed child cancel is printed and the loop moves on
		// to the next child.
		cancelRequested = true;
		super.setCancelled();
		for (Order order : subOrders) {
			try {
				session.getOrderManager().cancel(order);
			} catch (OrderException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the values in order; price, second price, type and volume carry over because they are
	 * never reset. Each index tag after the first closes a child spec from the values seen so far,
	 * and a final spec is always added after the loop. Example: INDEX, PRICE a, VOLUME 5, INDEX,
	 * PRICE b yields two specs, (a, 5) and (b, 5).
	 */
	public void amend(OrderAmendment amendment) throws OrderException {
		Price price = null;
		Price price2 = null;
		OrderType type = null;
		int count = 0;
		int index = -1;
		int vol = 0;
		List<OrderSpecification> specs = new ArrayList<OrderSpecification>();
		for (AlgoValue val : amendment.getAlgoValues()) {
			if (val.getTag().equals(EEOrderType.COUNT_TAG)) {
				count = ((Integer) val.getValue()).intValue();
			}
			if (val.getTag().equals(EEOrderType.INDEX_TAG)) {
				int oldIndex = index;
				index = ((Integer) val.getValue()).intValue();
				// The first index tag only opens a child; there is nothing yet to close.
				if (oldIndex == -1)
					continue;

				OrderInfo oi = getOrderInfo();
				ChildOrderSpecification spec = new ChildOrderSpecification(this, getBuySell(), getTradable(), oi.getTraderAccount(), type, price, price2, vol, oi.getOpenClose(), null,
						getReference());
				spec.setAmendableFields(65535);
				spec.setManaged(false);
				specs.add(spec);
			}

			if (val.getTag().equals(EEOrderType.PRICE_TAG)) {
				price = ((AlgoPrice) val).getValue();
			}
			if (val.getTag().equals(EEOrderType.PRICE2_TAG)) {
				price2 = ((AlgoPrice) val).getValue();
			}
			if (val.getTag().equals(EEOrderType.VOLUME_TAG)) {
				Integer val1 = (Integer) val.getValue();
				vol = val1;
			}
			if (val.getTag().equals(EEOrderType.ORDER_TYPE_TAG)) {
				String orderTypeName = (String) val.getValue();
				type = getTradable().getExchange().getOrderType(orderTypeName);
			}
		}
		OrderInfo oi = getOrderInfo();
		ChildOrderSpecification spec = new ChildOrderSpecification(this, getBuySell(), getTradable(), oi.getTraderAccount(), type, price, price2, vol, oi.getOpenClose(), null,
				getReference());

		specs.add(spec);
		spec.setAmendableFields(65535);
		// All specs go to the order manager in one call, and every order it returns becomes a
		// child.
		List<Order> orders = session.getOrderManager().placeOrder(specs);
		for (Order order : orders) {
			addSubOrder(order);
		}
		return;
	}

	private void addSubOrder(Order order) throws OrderException {
		// The listener is attached before the order joins the list, then the state is rebuilt at
		// once so the new child's lots count immediately.
		order.addPropertyChangeListener("orderInfo", this);
		subOrders.add(order);
		createOrderInfoFromSubOrders();
		Tradable t = order.getTradable();
		if (t instanceof EETradable) {
			((EETradable) t).addOrder(order);
		}
	}

	public int getSubObjectCount() {
		return subOrders.size();
	}

	public ArrayList<Order> getSubObjects() {
		return subOrders;
	}

	/**
	 * Sums filled and working lots over all children and picks a state code by first match: 8 when
	 * nothing is working and the filled total equals this order's lots, then 5 or 6 if a cancel
	 * was requested (5 when nothing filled), then 7 if anything filled, else 3. Example: 10 lots,
	 * children with 4 filled and 6 working, no cancel, gives 7.
	 */
	private void createOrderInfoFromSubOrders() {
		int vol = 0;
		int filledVol = 0;
		int workingLots = 0;
		for (Order sub : subOrders) {
			OrderInfo oi = sub.getOrderInfo();
			vol += oi.getLots();
			filledVol += oi.getFilledLots();
			workingLots += oi.getWorkingLots();
		}

		int orderState;
		if (workingLots == 0 && filledVol == getOrderInfo().getLots()) {
			orderState = 8;
		} else if (cancelRequested) {
			orderState = filledVol == 0 ? 5 : 6;
		} else if (filledVol > 0) {
			orderState = 7;
		} else {
			orderState = 3;
		}

		// Works on a clone of the current info, which is then passed to setOrderInfo.
		EEOrderInfo result = (EEOrderInfo) getOrderInfo().clone();
		result.setFilledLots(filledVol);
		result.setState(orderState);

		setOrderInfo(result);
	}

	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		createOrderInfoFromSubOrders();
	}
}
