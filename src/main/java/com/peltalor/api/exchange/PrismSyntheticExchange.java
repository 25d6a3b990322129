/*
 * Synthetic exchange for Prism that adds no order types of its own. It rewrites generic id 2 to
 * 207 before the inherited lookup, takes its name from PrismConstants and returns null for
 * commodity queries.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismConstants;

import java.util.List;

import javax.swing.ListModel;

public class PrismSyntheticExchange extends SyntheticExchange
{
	@Override
	public OrderType getOrderType(int orderType)
	{
		// map the generic order type id onto the Prism specific one
		if (orderType == 2)
		{
			orderType = 207;
		}
		
		// Other ids reach the inherited scan of orderTypes unchanged.
		return super.getOrderType(orderType);
	}

	@Override
	public String getName()
	{
		return PrismConstants.getPrismExchangeName();
	}

	@Override
	protected void initOrderTypes()
	{
		
	}

	@Override
	public SyntheticExchangeType getExchangeType()
	{
		return SyntheticExchangeType.PRISM;
	}

	@Override
	public List<Market> getCommoditiesForCode(String code)
	{
		return null;
	}

	@Override
	public ListModel getCommodities(boolean filterEmptyCommodities)
	{
		return null;
	}
}
