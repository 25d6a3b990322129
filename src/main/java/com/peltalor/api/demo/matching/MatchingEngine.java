package com.peltalor.api.demo.matching;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.demo.DemoOrder;
import com.peltalor.api.japi.JTradable;
import com.peltalor.api.prism.ClientPrismStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Demo matching engine keeping one MatchingMarket per tradable.
 */
public class MatchingEngine
{
	/**
	 * Plain HashMap with no locking, so it is not safe to call from several threads at once.
	 */
	Map<Tradable, MatchingMarket> markets = new HashMap<Tradable, MatchingMarket>();
	
	public void submitOrder(DemoOrder order)
	{
		MatchingMarket market = markets.get(order.getTradable());
		
		// ClientPrismStrategy tradables are ignored before a market is created, so they never get
		// one.
		if( order.getTradable() instanceof ClientPrismStrategy){
			return;
		}
		
		if (market == null)
		{
			// Every other tradable must be a JTradable, or this cast throws ClassCastException.
			market = new MatchingMarket((JTradable)order.getTradable());
			markets.put(order.getTradable(), market);
		}
		
		market.addOrder(order);
	}

	/**
	 * Method called to handle an order amendment in this market.
	 */
	public void amendOrder(DemoOrder order) throws OrderException
	{
		MatchingMarket market = markets.get(order.getTradable());
		
		if (market == null)
		{
			// Amending an order on a tradable with no market yet throws OrderException, not
			// IllegalArgumentException.
			throw new OrderException("Unknown order: " + order);
		}
		
		market.amendOrder(order);
	}

	/**
	 * Method called to take a cancelled order out of this market.
	 */
	public void cancelOrder(DemoOrder order) throws OrderException
	{
		MatchingMarket market = markets.get(order.getTradable());
		
		if (market == null)
		{
			throw new OrderException("Unknown order: " + order);
		}
		
		market.cancelOrder(order);
	}
	
	/**
	 * (Shortcut) Places an order directly into the simulated matching engine's
	 * order book, where it may match or rest.
	 */
	public void placeOrder(Tradable tradable, Price price, int lots, Side side)
	{
		MatchingMarket market = markets.get(tradable);

		if (market == null)
		{
			// The first order on a new tradable creates its market. Zero or negative lots are
			// ignored.
			if (lots > 0)
			{
				submitOrder(DemoOrder.create(tradable, price, lots, side));
			}
		}
		else
		{
			market.placeOrder(price, lots, side);
		}
	}

	/**
	 * (Shortcut) Method called to force the top levels of an order book to be published
	 */
	public void publishDepth(Tradable tradable)
	{
		MatchingMarket market = markets.get(tradable);
		
		if (market != null)
		{
			market.publishDepth();
		}
	}
}
