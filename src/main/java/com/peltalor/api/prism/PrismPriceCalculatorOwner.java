package com.peltalor.api.prism;

/**
 * This interface is used together with the price calculator to give the owner
 * of the calculator notifications of new recalculations. It's needed since the
 * recalculation are threaded.
 */
public interface PrismPriceCalculatorOwner {

	/**
	 * Called from the price thread after every recalculation, not from the caller's thread.
	 */
	void onNewPriceCalculation(PrismPriceHolder[] legPrices, PrismPriceHolder prismPrices);

	void reportError(String message, Exception e);
}
