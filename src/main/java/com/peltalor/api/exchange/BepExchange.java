package com.peltalor.api.exchange;

import com.peltalor.api.Market;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.core.bep.BEPOrder2;
import com.peltalor.core.bep.BEPUtils;

import java.util.List;

import javax.swing.ListModel;

public class BepExchange extends SyntheticExchange {

	Session session;

	/**
	 * Constructor for BepExchange
	 */
	public BepExchange(Session session) {
		super();
		this.session = session;
		initOrderTypes();
	}

	@Override
	public OrderType getOrderType(int typecode) {
		// Remap the limit (2) and market (1) type codes to the BEP equivalents
		if (typecode == 2) {
			typecode = OrderType.ORDER_TYPE_BEP_LIMIT;
		} else if (typecode == 1) {
			typecode = OrderType.ORDER_TYPE_BEP_MARKET;
		}
		return super.getOrderType(typecode);
	}

	@Override
	public String getName() {
		return BEPUtils.getExchangeName();
	}

	@Override
	protected void initOrderTypes() {
		// the superclass constructor calls this before the session is set
		if (session == null) {
			return;
		}
		// make sure we always have the order types BEP understands
		BEPOrder2 limitOrder = new BEPOrder2(OrderType.ORDER_TYPE_BEP_LIMIT, OrderPriceType.LIMIT_PRICE, session);
		BEPOrder2 marketOrder = new BEPOrder2(OrderType.ORDER_TYPE_BEP_MARKET, OrderPriceType.STOP_PRICE, session);
		orderTypes.addElement(limitOrder);
		orderTypes.addElement(marketOrder);
	}

	@Override
	public SyntheticExchangeType getExchangeType() {
		return SyntheticExchangeType.BEP;
	}

	@Override
	public List<Market> getCommoditiesForCode(String s) {
		return null;
	}

	@Override
	public ListModel getCommodities(boolean b) {
		return null;
	}
}
