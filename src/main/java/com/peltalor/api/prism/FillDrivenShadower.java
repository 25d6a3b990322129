/*
 * Triggers a single shadow leg from principal fills. Each fill added to the principal's logical
 * fill list turns the principal's total filled lots into a cumulative shadow target. The fill
 * price becomes a shadow price that keeps the prism price, and both are passed to
 * triggerNextOrder.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Side;
import com.peltalor.api.Fill;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.RoundingMode;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class FillDrivenShadower extends OrderShadower implements
		ListDataListener {
	private static final Logger logger = Logger
			.getLogger(FillDrivenShadower.class);
	private ListModel fillList;

	private ClientVSShadowOrder shadowOrder;

	public FillDrivenShadower(ClientVSOrder order,
			PrismExecutionAlgorithm algorithm) {
		super(order, algorithm);
		// Exactly one shadow order is accepted, so only two-leg strategies qualify.
		if (order.getShadowOrders().size() != 1) {
			throw new IllegalArgumentException(
					"Can not use shadow on fill for more than 2 legs");
		}
		fillList = vsOrder.getPrincipalOrder().getLogicalFills();
		shadowOrder = vsOrder.getShadowOrders().get(0);
	}

	protected void registerListeners() {
		vsOrder.getPrincipalOrder().getLogicalFills().addListDataListener(this);

	}

	protected void deregisterListeners() {
		fillList.removeListDataListener(this);

	}

	public String getName() {
		return "Of Fills";
	}

	/**
	 * Fills are read from the list captured at construction, by the event's index range.
	 */
	public void intervalAdded(ListDataEvent e) {
		// We trigger orders based on the current fill, so we can
		// pick up fill information from the fills list.
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
			Fill f = (Fill) fillList.getElementAt(i);
            triggerShadow(f);
		}
	}

    /**
     * Ignores fills while suspended. The target uses the principal's total filled lots, so
     * triggerNextOrder places only new volume. Order errors are audited, not thrown.
     */
    private void triggerShadow(Fill f) {
        if (!suspended) {

			int principalLots = vsOrder.getPrincipalOrder()
					.getFilledLotsFromFills();
  
			double principalPrice = f.getPrice().getPrice();

			int lots = convertPrincipalToShadowLots(principalLots, 
					shadowOrder.getLeg());
			try
			{
			shadowOrder.triggerNextOrder(lots,
					convertPrincipalToShadowPrice(principalPrice));
			}
			catch (OrderException e)
			{
				shadowOrder.audit("Error     ", e.getLocalizedMessage());
			}
		}
    }

    /**
     * Buys round down and sells round up.
     */
    private RoundingMode getConservativePriceRounding(Side buySell) {
		if (buySell == Side.BUY) {
			return RoundingMode.ROUND_DOWN;
		} else
			return RoundingMode.ROUND_UP;
	}

	/**
	 * Solves the prism price for the shadow price from side-signed ratios. Example: prism 5,
	 * principal same side as prism with ratio 1 filled at 100, and shadow on the opposite side
	 * with ratio 1 give (5 - 100) / -1 = 95, then rounded.
	 */
	protected Price convertPrincipalToShadowPrice(double principalPrice) {
		ClientPrismOrder prismOrder = vsOrder
				.getParentOrder();
        PrismStrategyLeg shadow = shadowOrder.getLeg();
		double prismPrice = prismOrder.getOrderInfo().getPrice()
				.getPrice();
        double sr = getSign(shadowOrder.getBuySell()) * shadow.getPriceRatio();
		double pr = getSign(vsOrder.getPrincipalOrder()
				.getBuySell())
				* principalLeg.getPriceRatio();
		double shadowPrice = getSign(prismOrder.getBuySell())
				* (prismPrice - pr * principalPrice) / sr;

		RoundingMode round = getConservativePriceRounding(shadowOrder
					.getBuySell());
		return shadow.getTradable().getPriceFormat()
				.getPriceFor(shadowPrice, round);
	}

    /**
     * Returns +1 for the prism order's side and -1 otherwise.
     */
    private int getSign(Side buySell) {
		if (buySell == vsOrder.getParentOrder().getBuySell())
			return 1;
		else
			return -1;
	}

	public void intervalRemoved(ListDataEvent e) {
	}

	public void contentsChanged(ListDataEvent e) {
	}

}
