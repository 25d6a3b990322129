package com.peltalor.api.prism;

import com.peltalor.api.OrderException;
import com.peltalor.api.VirtualStrategyShadowOrder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.log4j.Logger;

/**
 * Triggers the shadow orders whenever the principal order's filled lots change.
 */
public class OrderStateDrivenShadower extends OrderShadower implements PropertyChangeListener {
	private static final Logger logger = Logger.getLogger(OrderStateDrivenShadower.class);

	/**
	 * @param order
	 * @param algorithm
	 */
	public OrderStateDrivenShadower(ClientVSOrder order, PrismExecutionAlgorithm algorithm) {
		super(order, algorithm);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.OrderShadower#registerListeners()
	 */
	@Override
	protected void registerListeners() {
		// A principal order must already exist when the shadower is built, since this runs from
		// the base constructor.
		vsOrder.getPrincipalOrder().addPropertyChangeListener("filledLots", this);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.OrderShadower#deregisterListeners()
	 */
	@Override
	protected void deregisterListeners() {
		vsOrder.getPrincipalOrder().removePropertyChangeListener("filledLots", this);
	}

	/* (non-Javadoc)
	 * @see com.peltalor.api.prism.OrderShadower#getName()
	 */
	@Override
	public String getName() {
		return "Of orderstate";
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The total filled so far is passed, not the change, so each shadow is told the cumulative
		// lots it should have triggered.
		triggerShadows(vsOrder.getPrincipalOrder().getOrderInfo().getFilledLots());
	}

	
	/**
	 * tells the shadows to supply the relevant number of lots on the shadow leg, taking 
	 * account of total filledLots so far.
	 * @param totalPrincipalLots
	 */
	private void triggerShadows(int totalPrincipalLots){
		// While suspended, fills are ignored rather than queued; nothing is replayed when the
		// shadower is resumed.
		if (!suspended){
			for (VirtualStrategyShadowOrder s : vsOrder.getShadowOrders()) {
				ClientVSShadowOrder shadowOrder = (ClientVSShadowOrder)s;
				int lotsToTrigger = convertPrincipalToShadowLots(totalPrincipalLots, shadowOrder.getLeg());
				try {
					shadowOrder.triggerNextOrder(lotsToTrigger, null);
				}
				catch (OrderException e) {
					shadowOrder.audit("Error     ", e.getLocalizedMessage());
				}
			}
		}
	}

}
