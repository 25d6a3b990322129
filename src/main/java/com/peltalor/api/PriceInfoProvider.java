package com.peltalor.api;

/**
 * The PriceInfoProvider indicates that it can provide minimum and maximum prices.
 *
 */
public interface PriceInfoProvider {

    /**
     * Lower bound of the price range this provider reports.
     */
    public float getMinPrice();
    /**
     * Upper bound of the price range this provider reports.
     */
    public float getMaxPrice();

}
