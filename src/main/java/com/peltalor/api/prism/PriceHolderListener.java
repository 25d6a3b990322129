/*
 * Callback given an array of price holders together with one separate holder.
 */
package com.peltalor.api.prism;

public interface PriceHolderListener {

	void onPricesChanged(PrismPriceHolder[] priceHolders, PrismPriceHolder priceHolder);
}
