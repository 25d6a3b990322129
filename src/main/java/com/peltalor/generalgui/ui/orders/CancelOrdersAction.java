/*
 * Cancels orders from the trading ticket in two steps: trade or tradeWithTwoPrices only stores the
 * handler, initiator and price, and execute later asks the handler to cancel orders for the
 * resolved side, the selected tradable, that price and the selected account. applyOrderSpec stores
 * nothing, so a specification alone never triggers a cancel.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.swingext.desktop.BaseDesktop;

import org.apache.log4j.Logger;

/**
 * Command to cancel orders from the trading ticket.
 */
public class CancelOrdersAction
	implements TradeAction
{
	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(CancelOrdersAction.class);
	
	public static final String COPYRIGHT = "Copyright (c) Northwind Trading Software 2000-2005";

	private OrderHandler handler;
	
	private TradeInitiator initiator;
	
	private Price order;
	
	public CancelOrdersAction()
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
		// Nothing happens until a trade call has set handler and price and an account is selected;
		// tradable and account are read now, not when trade ran.
		if ((handler != null) && (order != null) && (handler.getSelectedAccount() != null))
		{
			handler.cancelOrders( initiator.resolveBuySell( handler ), 
							      handler.getSelectedTradable(), 
							      order, 
							      handler.getSelectedAccount(), 
							      null );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#applyOrderSpec(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.api.OrderSpecification)
	 */
	@Override
	public void applyOrderSpec(OrderHandler handler, OrderSpecification order)
	{
	}

	

	@Override
	public void trade(OrderHandler handler, TradeInitiator initiator, Price order)
	{
		this.handler = handler;
		this.initiator = initiator;
		this.order = order;
	}

	
	

	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#tradeWithTwoPrices(com.peltalor.generalgui.ui.orders.OrderHandler, com.peltalor.generalgui.ui.orders.TradeInitiator, com.peltalor.api.Price, com.peltalor.api.Price)
	 */
	@Override
	public void tradeWithTwoPrices(OrderHandler handler, TradeInitiator initiator, Price price1, Price price2)
	{
		this.handler = handler;
		this.initiator = initiator;
		// Only the first price is kept; the second plays no part in cancelling.
		this.order = price1;
	}
	
	/* (non-Javadoc)
	 * @see com.peltalor.generalgui.ui.orders.TradeAction#accepts(com.peltalor.generalgui.ui.orders.TradeActionCreator)
	 */
	@Override
	public boolean accepts(TradeActionCreator creator)
	{
		// No creator is accepted by this action.
		return false;
	}

}
