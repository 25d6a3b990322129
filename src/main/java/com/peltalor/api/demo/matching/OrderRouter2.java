/*
 * Chooses the handler for an order by its numeric order type id: 1 goes to the market handler, 2
 * and 207 to the shared limit handler. Any other id yields null, which MatchingMarket.addOrder
 * treats as neither matched nor rested. Every level created here is a FIFO level at the order's
 * price.
 */
package com.peltalor.api.demo.matching;

import com.peltalor.api.demo.DemoOrder;

import java.util.HashMap;
import java.util.Map;

public class OrderRouter2
{
	private static OrderHandler2 market = new MarketOrderHandler();
	private static OrderHandler2 limit = new LimitOrderHandler();
	private static Map<Integer, OrderHandler2> map = new HashMap<Integer, OrderHandler2>();
	
	static
	{
		map.put(1, market);
		map.put(2, limit);
		map.put(207, limit);
	}
	
	public static PriceLevel createPriceLevel(DemoOrder order)
	{
		return new FifoPriceLevel(order.getOrderInfo().getPrice());
	}
	
	public static OrderHandler2 getHandler(DemoOrder order)
	{
		return map.get(order.getOrderType().getOrderTypeId());
	}
	
	public static boolean isSupportedOrderType(int orderType)
	{
		return map.get(orderType) != null;
	}
}
