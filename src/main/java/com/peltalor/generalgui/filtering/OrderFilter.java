package com.peltalor.generalgui.filtering;

import com.peltalor.api.Order;

/**
 * Accepts any Order instance, then passes it down the rest of the chain.
 */
public class OrderFilter extends AbstractChainFilter
{
	/**
	 * Filter that lets only orders through.
	 */
	public OrderFilter()
	{
		super("none required");
	}

	/**
	 * Matches if the object is an order.
	 * @param object The object to match.
	 * @return True if an order.
	 */
	@Override
	public boolean matches(Object object)
	{
		if (object instanceof Order)
		{
			return true;
		}
		return false;
	}

	public static boolean isOrder(Object object)
	{
		if (object instanceof Order)
		{
			return true;
		}
		return false;
	}

	/**
	 * The indent is ignored.
	 */
	public String describe(String indent)
	{
		return describe();
	}

	@Override
	public String toString()
	{
		return describe("");
	}
}
