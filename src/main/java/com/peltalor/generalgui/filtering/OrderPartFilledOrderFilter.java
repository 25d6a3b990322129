package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

public class OrderPartFilledOrderFilter extends AbstractOrderChainFilter
{
	/**
	 * Creates the filter.
	 */
	public OrderPartFilledOrderFilter()
	{
		super("PartFilled order filter");
	}

	/**
	 * Matches the order.
	 * @param order The order.
	 * @return True if accepted.
	 */
	@Override
	public boolean matchesOrder(Order order)
	{
		// An order with no fills and a fully filled order are both rejected. For example, 3 of 10
		// lots filled matches, but 0 of 10 and 10 of 10 do not.
		if (order.getOrderInfo().getFilledLots() == 0)
		{
			return false;
		}

		if (order.getOrderInfo().getFilledLots() < order.getOrderInfo().getLots())
		{
			return true;
		}
		return false;
	}
}
