package com.peltalor.api;

import java.util.Locale;

/**
 * Represents a price.
 *
 *
 */
public interface Price extends Comparable
{
    /**
     * These are the values returned by getTrend().
     */
    public static final int NONE = 0;
    public static final int UP   = 1;
    public static final int DOWN = 2;

    /**
     * Returns the number of decimal places this price is represented with.
     *
     * @return the number of decimal places this price is represented with.
     */
    public int getScale();

    /**
     * Returns the numeric value of this Price.
     *
     * @return the numeric value of this Price
     */
    public double getValue();

    public int getTrend();

    public boolean isFirm();

    public boolean isZero();

    public int getPrecision();

    public long getTimestamp();

    public boolean isNegative();

    public String getDisplayString();

    public String getRawString();

    public String format(Locale locale);

    /**
     * Both flags are passed through unchanged, matching PriceFormatter.formatPriceFlags.
     */
    public String formatFlags(boolean forceDecimals, boolean pipsPadded);

    /**
     *
     * @param addend the price to add
     * @return the sum
     */
    public Price add(Price addend);

    /**
     * Returns 0 if equal
     *
     * @param p the second Price for comparison
     * @return the negative of an integer, zero, or a positive integer 
     * 	       as this Price is numerically less than, equal to, or greater 
     *	       than the specified Price.
     */
    public int compareTo2(Price p);

    /**
     * Returns a new price rounding to decimalPlaces decimal places
     *
     * @param ints the number of decimal places the Price should be rounded to.
     * @return the modified Price
     */
    public Price roundTo(int ints);
    
    
    
    /**
     * Return a copy of this adjusted
     * 
     * @param precision price precision
     * @param value the adjustment value
     * @return the adjusted copy
     */
    public Price adjust(int precision, double value);

    /**
     * Returns a copy of this price
     *
     * @return a copy of this price
     */
    public Price copy();

    /**
     * return true if this price is tradeable
     * 
     * @return true if this price is tradeable
     */
    public boolean isTradable();

    /**
     * return true if not known
     * 
     * @return true if not known
     */
    public boolean isEmpty();
}
