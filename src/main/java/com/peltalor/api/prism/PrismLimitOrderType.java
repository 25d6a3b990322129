package com.peltalor.api.prism;

import com.peltalor.api.OrderPriceType;

/**
 * Prism Limit Order type
 * Adds a limit price to a prism order
 */

public class PrismLimitOrderType extends PrismOrderType{	
	public PrismLimitOrderType() {
		// Type id 208 with a limit price.
		super(208, OrderPriceType.LIMIT_PRICE);
	}
	
	@Override
	public String getShortDisplayName() {
		return super.getShortDisplayName();
	}

}
