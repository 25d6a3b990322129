package com.peltalor.api.common;

import com.peltalor.api.RoundingMode;

import java.math.BigDecimal;

/**
 * Price rounding helpers.
 */
public class PriceMath
{
    /**
     * Tolerance used so quotients that are whole numbers apart from floating error are not rounded
     * the wrong way.
     */
    public static final double EPSILON = 1e-7;

    public static final double ALMOST_ONE = 0.9999999;

    /**
     * Divides the dividend by the divisor, rounds the quotient to a whole
     * number using the given mode and returns it multiplied by the divisor.
     * 
     * @param dividend
     *                undivided exchange tick value
     * @param divisor
     *                number representing a tick increment
     * @param unscaledRoundingMode
     *                unscaled rounding mode
     */
    public static double roundQuotient(double dividend, double divisor, RoundingMode unscaledRoundingMode)
    {                     
        // The quotient is computed to 10 decimal places to damp binary floating error before
        // rounding to a whole number.
        double quotient = new BigDecimal(dividend).divide(new BigDecimal(divisor),
            10, BigDecimal.ROUND_HALF_EVEN).doubleValue();

        long quotientLong;
        if (unscaledRoundingMode == RoundingMode.ROUND_UP) {
            quotientLong = roundUpLong(quotient);
        }
        else if (unscaledRoundingMode == RoundingMode.ROUND_DOWN) {
            quotientLong = roundDownLong(quotient);
        }
        else {
            // Any other mode rounds half away from zero, e.g. 2.5 gives 3 and -2.5 gives -3.
            quotientLong = (quotient > 0 ? (long)(quotient + 0.5) : (long)(quotient - 0.5));
        }
        
        // Scaling back to 10 decimals trims floating noise, e.g. 3 times 0.1 gives 0.3 rather than
        // 0.30000000000000004.
        double result = new BigDecimal(quotientLong*divisor).setScale(10,
            BigDecimal.ROUND_HALF_EVEN).doubleValue();

        return result;
    }

    /**
     * Converts an exchange price given as handle and ticks into a rounded
     * price.
     * 
     * @param handle
     *                component of exchange price
     * @param ticks
     *                component of exchange price
     * @param unscaledRoundingMode
     *                unscaled rounding mode
     */
    public static double toPrice(int handle, double ticks, double exch2x, double syncDivisor, int decimals,
        RoundingMode unscaledRoundingMode)
    {
        // A divisor below one is applied to the tick part scaled by 10 to the power of decimals;
        // otherwise the whole price is rounded.
        if (syncDivisor < 1.0)
        {
            return handle
                    + (roundQuotient(ticks, syncDivisor * Math.pow(10.0, decimals), unscaledRoundingMode) / exch2x);
        }
        return roundQuotient(handle + (ticks / exch2x), syncDivisor, unscaledRoundingMode);
    }

    public static double toTickPrice(double price, int exch2x, double syncDivisor, int decimals,
        RoundingMode unscaledRoundingMode)
    {
        if (syncDivisor > 1.0)
        {
            return roundQuotient(price, syncDivisor, unscaledRoundingMode);
        }

        int handle = (int)price;

        // The tick part is truncated to a whole tick count before rounding.
        return toPrice(handle, (int)((price - handle) * exch2x + Math.copySign(EPSILON, price - handle)), exch2x,
            syncDivisor, decimals, unscaledRoundingMode);
    }

    private static long roundUpLong(double value)
    {
        // Above one million a coarser tolerance of 0.001 is used, since 1e-7 is lost to double
        // precision at that size.
        if (value > 1e6)
        {
            if (value >= 0)
                return (long)(value + 0.999);
            return (long)(value - 0.001);
        }
        else
        {
            if (value >= 0)
                return (long)(value + ALMOST_ONE);
            return (long)(value - EPSILON);
        }
    }

    private static long roundDownLong(double value)
    {
        if (value > 1e6)
        {
            if (value >= 0)
                return (long)(value + 0.001);
            return (long)(value - 0.999);
        }
        else
        {
            // Adds a small tolerance so 2.99999999 counts as 3 rather than truncating to 2.
            if (value >= 0)
                return (long)(value + EPSILON);
            return (long)(value - ALMOST_ONE);
        }
    }
}
