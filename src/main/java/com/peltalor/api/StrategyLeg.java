/*
 * Read access to one strategy leg: tradable, side, volume and price ratios, delta, raw price.
 */
package com.peltalor.api;

/**
 * Interface for accessing strategy legs
 */
public interface StrategyLeg
{

  String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2006";

	Tradable getTradable();

	int getVolumeRatio();

	double getPriceRatio();

	Side getBuySell();

	int getDelta();

	String getRawPrice();
}
