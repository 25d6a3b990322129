package com.peltalor.api.mockup;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.FormattedAlgoValue;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is an order that consists entirely of a group or orders all being
 * worked in tandem.  It acts as an order in all ways, but when you ask
 * it what orders are in it it will give you a list of the underlying orders.
 */
public class MockupOrderGroup extends MockOrder implements PropertyChangeListener {
	/**
	 * The child orders of this group.
	 */
	private ArrayList<Order> orders = new ArrayList<>();
	
	private boolean autoClose;

	/**
	 * autoClose stays false until refresh cancels the group.
	 */
	MockupOrderGroup(String sideStrategy, EESession session,
			OrderSpecification orderSpec, OrderValidator listener) {
		super(sideStrategy, session, orderSpec, listener);
	}

	@Override
	void refresh() {
		autoClose = true;
		super.refresh();
		// cancel every child order
		for(Order order : orders) {
			try {
				session.getOrderManager().cancelOrderWithReason(order, new MiFID2Record());
			} catch (OrderException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Builds child orders from the algo values of the amendment and places
	 * them through the order manager.
	 */
	@Override
	public void amend(OrderAmendment orderAmendment) 
			throws OrderException {		
		int bulkSize=0, count=0, indexValue=-1;
		Price buyLevel=null, price2 = null;
		OrderType orderType = null;
		
		// This local list shadows the field, which receives only the placed orders in addOrder.
		List orders = new ArrayList<>();		
		
		// Algo values are read in order; each index tag after the first closes the previous order
		// using the type, prices and volume seen so far.
		for(AlgoValue algoValue : orderAmendment.getAlgoValues() ) {
			if (algoValue.getTag().equals(EEOrderType.COUNT_TAG) ) {
				count = (Integer) algoValue.getValue();
			}
			
			if( algoValue.getTag().equals(EEOrderType.INDEX_TAG)) {
				int oldIndexValue = indexValue;
				indexValue = ((Integer) algoValue.getValue()).intValue();
				// The first index only records a value and builds nothing.
				if (oldIndexValue == -1) 
					// not ready to build an order yet
					continue;
				
				// now we'll actually build an order
				OrderInfo oldOrderInfo = getCurrentState();
				AmendableOrder order = new AmendableOrder(
						this, 
						getBuySell(),
						getContract(), 
						oldOrderInfo.getTraderAccount(),
						orderType, 
						buyLevel, 
						price2, 
						bulkSize, 
						oldOrderInfo.getOpenClose(), 
						null, 
						getReference());
				// 65535 is passed as an all-bits mask of amendable fields; child orders built here
				// are then marked as not amendable.
				order.setAmendableFields(65535);
				order.setAmendable(false);
				
				orders.add(order);
			}
				
			if( algoValue.getTag().equals(EEOrderType.PRICE_TAG)) 
				buyLevel = ((FormattedAlgoValue) algoValue).getValue();
			// there will typically be two prices for spreads
			if (algoValue.getTag().equals(EEOrderType.PRICE2_TAG))
				price2 = ((FormattedAlgoValue) algoValue).getValue();
			if( algoValue.getTag().equals(EEOrderType.VOLUME_TAG) )
				bulkSize = (Integer) algoValue.getValue();
			if( algoValue.getTag().equals(EEOrderType.ORDER_TYPE_TAG) ) {
				String typeName = (String) algoValue.getValue();
				orderType = getContract().getExchange()
						.getOrderType(typeName);
			}
		}
		
		// the last order takes the values left after the final index
		OrderInfo oldOrderInfo = getCurrentState();
		
		// The final order always gets built, so n index tags give n orders in all; with no index
		// tags a single order is built.
		AmendableOrder order = new AmendableOrder(
				this, 
				getBuySell(),
				getContract(), 
				oldOrderInfo.getTraderAccount(),
				orderType, 
				buyLevel, 
				price2, 
				bulkSize, 
				oldOrderInfo.getOpenClose(), 
				null, 
				getReference());
		orders.add(order);
		// This last order is not marked as not amendable, unlike those built inside the loop.
		order.setAmendableFields(65535);		

		for(Iterator iterator = session.getOrderManager().placeOrders(orders).iterator(); iterator.hasNext(); ) {
			Order orderUpdated = (Order) iterator.next();
			addOrder(orderUpdated);
		}
	}

	/**
	 * The listener is registered before adding so that later changes to the child recompute the
	 * group state.
	 */
	private void addOrder(Order orderUpdated) throws OrderException {
		// have to fire on it and calculate from there
		orderUpdated.addPropertyChangeListener("orderInfo", this);
		orders.add(orderUpdated);
		updateOrderInfo();
		
		Tradable traded = orderUpdated.getTradable();
		if( traded instanceof EEInstrument )
			((EEInstrument) traded).addOrder(orderUpdated);
		
		
	}


	@Override
	public int getSubObjectCount() {
		return orders.size();
	}


	@Override
	public ArrayList<Order> getChildOrders() {
		return orders;
	}

	// recomputes filled lots and order state from the child orders
	private void updateOrderInfo() {
		int lots=0, filledLots=0, workingLots=0;
		// Lots, filled lots and working lots are summed over all children.
		for (Order eachOrder : orders) {
			OrderInfo perInstrument = eachOrder.getOrderInfo();
			lots += perInstrument.getLots();
			filledLots += perInstrument.getFilledLots();
			workingLots += perInstrument.getWorkingLots();
		}
		
		// now lets set the state accordingly
		int orderState;
		// State 8 needs no working lots and filled lots equal to the group's own lot count;
		// otherwise, once cancelled, 6 if anything filled, else 5; while working 7 or 3.
		if( workingLots == 0 
				&& filledLots == getCurrentState().getLots() )
			orderState = 8;
		else
			if( autoClose )
				orderState = filledLots == 0 ? 5 : 6;
			else
				if( filledLots > 0 )
					orderState = 7;
				else
					orderState = 3;

		// The current state is cloned so the change goes through onStateChanged instead of editing
		// the live state.
		EEOrderInfo newState = (EEOrderInfo) getCurrentState().clone();
		newState.setFilledLots(filledLots);
		newState.setState(orderState);
		onStateChanged(newState);
	}

	/**
	 * We generate new order information based on what just happened.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateOrderInfo();
	}

	
	@Override
	public AbstractList getSubObjects() {
		return getChildOrders();
	}
}
