/*
 * Matches an order as working unless its state is 5 or 8 or its filled lots equal its lots; as a
 * chain link, a match then passes the order to the next filter.
 */
package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

public class OrderWorkingOrderFilter extends AbstractOrderChainFilter
{
	public OrderWorkingOrderFilter()
	{
		super("Working order filter");
	}

	@Override
	public boolean matchesOrder(Order order)
	{
		int orderState = order.getOrderInfo().getOrderState();

		// orders in state 5 or 8 are never working
		if (orderState == 5 || orderState == 8)
		{
			return false;
		}

		if (order.getOrderInfo().getLots() == order.getOrderInfo().getFilledLots())
		{
			return false;
		}
		return true;
	}
}
