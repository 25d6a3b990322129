/*
 * Trade action that ignores everything: trade calls and applyOrderSpec keep nothing, execute sends
 * no order and never throws, and accepts rejects every creator. It fits wherever a TradeAction is
 * required but no order should result.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.BaseDesktop;

/**
 * Null action - does nothing at all.
 *
 */
public class NoAction
	implements TradeAction
{
	public NoAction()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#execute(com.peltalor.swingext.desktop.BaseDesktop)
	 */
	@Override
	public void execute(BaseDesktop desktop)
		throws OrderException
	{
		// do nothing		
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#applyOrderSpec(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.api.OrderSpecification)
	 */
	@Override
	public void applyOrderSpec(OrderHandler handler, OrderSpecification order)
	{
	}
	/**
	 * The price is dropped, so a later execute still has nothing to send.
	 */
	@Override
	public void trade(OrderHandler handler, TradeInitiator initiator, Price order)
	{
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#tradeWithTwoPrices(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.generalgui.ui.orders.TradeInitiator, com.peltalor.api.Price, com.peltalor.api.Price)
	 */
	@Override
	public void tradeWithTwoPrices(OrderHandler handler, TradeInitiator initiator, Price order1, Price order2)
	{
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#accepts(com.peltalor.generalgui.ui.orders.TradeActionCreator)
	 */
	@Override
	public boolean accepts(TradeActionCreator creator)
	{
		// No creator is accepted, so this action never claims one.
		return false;
	}
}
