/*
 * Synthetic exchange of the PRISM kind, named through PrismConstants; a lookup of type code 2 is
 * remapped to 207 before the base class search.
 */
package com.peltalor.api.exchange;

import com.peltalor.api.Market;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismConstants;

import java.util.List;

import javax.swing.ListModel;

public class PrismExchange extends SyntheticExchange {

	/**
	 * Constructor for PrismExchange
	 */
	public PrismExchange() {
		super();
	}

	@Override
	public OrderType getOrderType(int typecode) {
		// Remap the limit type code (2) to the PRISM equivalent
		if (typecode == 2) {
			typecode = 207;
		}
		return super.getOrderType(typecode);
	}

	@Override
	public String getName() {
		return PrismConstants.getPrismExchangeName();
	}

	/**
	 * Left empty, so the order type model starts empty and code lookups return null until types
	 * are added through getOrderTypeModel.
	 */
	@Override
	protected void initOrderTypes() {

	}

	@Override
	public SyntheticExchangeType getExchangeType() {
		return SyntheticExchangeType.PRISM;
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
