package com.peltalor.api;

/**
 * Prices and ratios come from each leg; getDelta being non-zero changes how StrategyUtils.copy
 * treats volume and price.
 */
public interface StrategyLeg {
	public static final String COPYRIGHT = "Copyright (c) Example Vendor 2000-2006";

	public Price getPrice();

	public Tradable getTradable();

	public int getVolumeRatio();

	public double getPriceRatio();

	public BuySell getBuySell();

	public int getDelta();

	// Gets the raw unformatted price (if there is one) in the form of a String.
	public String getRawPrice();

}
