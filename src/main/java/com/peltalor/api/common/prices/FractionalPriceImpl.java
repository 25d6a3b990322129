package com.peltalor.api.common.prices;

import com.peltalor.api.FractionalPrice;

/**
 * Fractional price - Whole numbers, numerator and denominator.
 */
public class FractionalPriceImpl extends AbstractPrice implements FractionalPrice
{
    /**
     * Kept separately from the parent's format so the fractional accessors can call the fraction
     * methods without casting.
     */
    FractionalPriceFormat format;


    /**
     * Construct a new AbstractPrice Instance.
     * @param ff the format associated with the price.
     * @param price  the price value (as a double)
     * @param priceType  the type of the price (bid/offer)
     */
    FractionalPriceImpl(FractionalPriceFormat ff, double price, int volume, int priceType)
    {
        // The price value read by the accessors below is whatever the parent stores; each
        // component is derived from it on every call.
        super(ff, price, volume, priceType);

        format = ff;
    }


    /**
     * Gets the whole number component of the price.
     */
    public int getWholeNumber()
    {
        return format.getWholeNumber(price);
    }


    /**
     * Gets the numerator component of the price.
     */
    public int getNumerator()
    {
        return format.getNumerator(price);
    }


    /**
     * Gets the denominator component of the price.
     */
    public int getDenominator() {
        return format.getDenominator(price);
    }


    @Override
    public int getLCDNumerator() {
        return format.getLCDNumerator(price);
    }


    @Override
    public int getLCDDenominator() {
        return format.getLCDDenominator(price);
    }


    /**
     * Returns a formatted string representation of the price, using the formatting rules for the asset
     * (or the pattern defined in the case of Otc trades).
     * @param fraction if true then display the price using fractional fomatting rules.
     * @param lcd if true then display using the lowest common denominator for the fraction.
     * @return a string representation of the price component.
     */
    public String getStringValue(boolean fraction, boolean lcd) {
        return format.format(this, fraction, lcd);
    }


    /**
     * Returns a formatted string representation of the price, using the formatting rules for the asset
     * (or the pattern defined in the case of Otc trades).
     * @return a string representation of the price component.
     */
    @Override
    public String getStringValue() {
        // Defaults to decimal display with no fraction reduction.
        return getStringValue(false, false);
    }
}
