package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

public class OrderFilledOrderFilter extends AbstractOrderChainFilter
{
	/**
	 * Creates the filter.
	 */
	public OrderFilledOrderFilter()
	{
		super("Filled order filter");
	}

	/**
	 * Matches the order.
	 * @param order The order.
	 * @return True if accepted.
	 */
	@Override
	public boolean matchesOrder(Order order)
	{
		// order state 8 is the filled state
		if (order.getOrderInfo().getOrderState() == 8)
		{
			return true;
		}
		return false;
	}
}
