/*
 * Mutable price level holding a price and a lot count; clone returns a separate copy.
 */
package com.peltalor.api.prismtest;

class PriceItem
{
    double price;
    int lots;
    
    PriceItem(double price, int lots)
    {
        this.price = price;
        this.lots = lots;
    }
    
    public PriceItem clone()
    {
        return new PriceItem(price, lots);
    }
}
