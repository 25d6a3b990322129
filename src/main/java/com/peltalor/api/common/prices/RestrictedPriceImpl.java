package com.peltalor.api.common.prices;

/**
 * Special price used to indicate the market price information is restricted.
 */
public class RestrictedPriceImpl extends DecimalPriceImpl
{
    /**
     * Zero ticks and tick size; only used to give restricted prices a format, not to display
     * numbers.
     */
    private static final DecimalPriceFormat RESTRICTED_PRICE_FORMAT = new DecimalPriceFormat(0, 0);

    public static final String RESTRICTED_CAPTION = "#####";

    public RestrictedPriceImpl()
    {
        super(RESTRICTED_PRICE_FORMAT, 0, 0, 0);
    }

    @Override
    public int getType() {
        // Identifies restricted prices so callers can show the caption instead of a value.
        return 999;     //bespoke type for restricted prices
    }

    @Override
    public String toString() {
        return RESTRICTED_CAPTION;
    }
}
