/*
 * A placeholder price displayed as "#####". It is built on a zero-decimal format with a zero
 * value, and its rank is fixed at 999 whatever the base class stores.
 */
package com.peltalor.api.common.prices;

public class RestrictedPrice extends BasePrice {
	
	private static final DecimalPriceFormat RESTRICTED_PRICE_FORMAT=new DecimalPriceFormat(0, 0);
	
	public static final String RESTRICTED_CAPTION = "#####";

	public RestrictedPrice() {
		
		super(RESTRICTED_PRICE_FORMAT, 0, 0, 0);
	}
	
	@Override
	public int getRank() {
		return 999;
	}
	
	
	@Override
    public String toString(){ return RESTRICTED_CAPTION; }

}
