package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

public abstract class AbstractOrderChainFilter extends AbstractChainFilter
{
	public AbstractOrderChainFilter(final String description)
	{
		super(description);
	}

	/**
	 * Matches the object.
	 * @param object The object.
	 * @return True if matches.
	 */
	@Override
	public boolean matches(Object object)
	{
		// Objects that are not orders never match, so matchesOrder can assume an Order.
		if (OrderFilter.isOrder(object))
		{
			return matchesOrder((Order)object);
		}

		return false;
	}

	/**
	 * Matches the order.
	 * @param order The order.
	 * @return True if matches.
	 */
	public abstract boolean matchesOrder(Order order);
}
