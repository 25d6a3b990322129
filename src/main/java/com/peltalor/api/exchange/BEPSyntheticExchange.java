/*
 * Synthetic exchange for BEP orders that holds the session and builds a limit order type and a
 * market order type from it. Generic order-type ids are redirected onto those BEP ids before the
 * inherited lookup by id. Its name comes from BEPUtils, and the commodity queries return null.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Market;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.core.bep.BEPOrderType;
import com.peltalor.core.bep.BEPUtils;

import java.util.List;

import javax.swing.ListModel;

public class BEPSyntheticExchange extends SyntheticExchange
{
	/**
	 * Needed to construct each BEPOrderType; it is assigned before initOrderTypes runs in the
	 * constructor.
	 */
	Session session;
	
	public BEPSyntheticExchange(Session s)
	{
		session = s;
		// Called after session is assigned, so the null guard in initOrderTypes does not stop this
		// call from adding both order types.
		initOrderTypes();
	}

	@Override
	public OrderType getOrderType(int orderType)
	{
		// map the generic order type ids onto the BEP specific ones
		if (orderType == 2)
		{
			orderType = OrderType.ORDER_TYPE_BEP_LIMIT;
		}
		else if (orderType == 1)
		{
			orderType = OrderType.ORDER_TYPE_BEP_MARKET;
		}
		
		// Ids other than 1 and 2 pass through unchanged; a lookup with id 2 finds the limit type
		// added in initOrderTypes.
		return super.getOrderType(orderType);
	}

	@Override
	public String getName()
	{
		return BEPUtils.getExchangeName();
	}

	@Override
	protected void initOrderTypes()
	{
		// the superclass constructor calls this before the session is set
		if (session == null)
		{
			return;
		}
		BEPOrderType limitType = new BEPOrderType(OrderType.ORDER_TYPE_BEP_LIMIT, OrderPriceType.LIMIT_PRICE, session);
		BEPOrderType marketType = new BEPOrderType(OrderType.ORDER_TYPE_BEP_MARKET, OrderPriceType.STOP_PRICE, session);
		orderTypes.addElement(limitType);
		orderTypes.addElement(marketType);
	}

	@Override
	public SyntheticExchangeType getExchangeType()
	{
		return SyntheticExchangeType.BEP;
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
