package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

public class OrderCancelledOrderFilter extends AbstractOrderChainFilter
{
	/**
	 * Creates the filter.
	 */
	public OrderCancelledOrderFilter()
	{
		super("Cancelled order filter");
	}

	/**
	 * Matches the order.
	 * @param order The order.
	 * @return True if accepted.
	 */
	@Override
	public boolean matchesOrder(Order order)
	{
		// This matches every completed order, which includes but is not limited to cancelled ones.
		if (order.getOrderInfo().isCompleted())
		{
			return true;
		}
		return false;
	}
}
