package com.peltalor.api.common.prices;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;

public class MarketPrice extends AbstractPrice
{
    Tradable tradable;

    public MarketPrice (int priceType, int volume, Tradable t)
    {
        // No format and a zero value; the real price is always looked up from the tradable when
        // ticks are applied.
        super(null, 0.0, volume, priceType);
        this.tradable = t;
    }

    @Override
    public String getStringValue() {
        return "Mkt";
    }

    @Override
    public String toString() {
        return "Mkt";
    }

    /**
     * Returns a formatted string representation of the price, using the formatting rules for the asset
     * (or the pattern defined in the case of Otc trades).
     * @param fraction if true then display the price using fractional formatting rules.
     * @param lcd if true then display using the lowest common denominator for the fraction.
     * @return a string representation of the price component.
     */
    @Override
    public String getStringValue(boolean fraction, boolean lcd) {
        return getStringValue();
    }

    @Override
    public Price addTicks (int ticks)
    {
        Price price = tradable.getPrice(priceType);

        // A zero tick move stays at market instead of resolving to the current best price.
        if ( price == null || ticks == 0 )
        {
            return this; //the market price hasn't been set, so simply return us
        }
        else
        {
            // Type 0 moves from market by one step less in the negative direction, since stepping
            // once back from market lands on the best price itself; type 1 does the same in the
            // positive direction. Other types stay at market.
            if (priceType == 0)
            {
                //the first step back from market is the best price itself
                return price.addTicks(ticks > 0 ? ticks : ticks + 1);
            }
            else if ( priceType == 1)
            {
                //the first step back from market is the best price itself
                return price.addTicks(ticks < 0 ? ticks : ticks - 1);
            }
        }

        return this;
    }

    @Override
    public Price addTicks (int ticks, double tickSize)
    {
        Price price = tradable.getPrice(priceType);

        // Unlike addTicks(int), a zero tick move here resolves to the best price with one tick
        // applied away from it.
        if ( price == null )
        {
            return this; //the market price hasn't been set, so simply return us
        }
        else
        {
            if (priceType == 0)
            {
                //the first step back from market is the best price itself
                return price.addTicks(ticks > 0 ? ticks : ticks + 1, tickSize);
            }
            else if ( priceType == 1)
            {
                //the first step back from market is the best price itself
                return price.addTicks(ticks < 0 ? ticks : ticks - 1, tickSize);
            }
        }

        return this;
    }

    @Override
    public boolean isNonNumberPrice()
    {
        return true;
    }

    /**
     * Returns the number of ticks between this price and the parameter price. The resulting number
     * is zero if this price and the parameter price are equal. The result is negative if this price
     * has a higher value than the parameter price. The result is positive if this price has a
     * lower value than the parameter price.
     * @param price the price to compare against this price.
     * @return the number of ticks between this price and the parameter price.
     */
    @Override
    public int getPriceOffset (Price price)
    {
        // Type 0 ranks above every numeric price and other types below; two non-number prices are
        // equal.
        if ( ! price.isNonNumberPrice() )
        {
            //we are better than anything except another market price
            return priceType == 0 ? 1 : -1;
        }

        return 0;
    }

    /**
     * Returns the number of ticks between this price and the parameter price. The resulting number
     * is zero if this price and the parameter price are equal. The result is negative if this price
     * has a higher value than the parameter price. The result is positive if this price has a
     * lower value than the parameter price.
     *
     * @param price the price to compare against this price.
     * @param tickSize the external formatting tick size, regardless of the actual tick size for the asset.
     * @return the number of ticks between this price and the parameter price.
     */
    @Override
    public int getPriceOffset (Price price, double tickSize)
    {
        if ( ! price.isNonNumberPrice() )
        {
            //we are better than anything except another market price
            return priceType == 0 ? 1 : -1;
        }

        return 0;
    }

    /**
     * Overloads rather than overrides equals(Object), so hash collections do not use it. It
     * matches any price whose display text is "Mkt".
     */
    public boolean equals(Price obj) {
        return (obj != null && obj.getStringValue().equals( getStringValue() ) );
    }
    
    public Price getClone() {
        return new MarketPrice(priceType, volume, tradable);
    }

}
