/*
 * Rounds prices to whole multiples of a tick size. Decimal prices are divided by the tick in
 * BigDecimal to 10 places, rounded to a whole tick count up, down or to nearest, then multiplied
 * back and rescaled to 10 places. Fractional prices are split into a whole part and a numerator
 * over a denominator, and the numerator is rounded on its own when the tick is below one.
 */
package com.peltalor.api.common;

import com.peltalor.api.RoundingMode;

import java.math.BigDecimal;

public class PriceRounding {
    public static final double EPSILON = 0.0000001;
    public static final double ALMOST_ONE = 0.9999999;


    public static double roundDecimalPrice(double price, double tickSize, RoundingMode roundingPreference) {
        final BigDecimal bdPrice = new BigDecimal(price);
        final BigDecimal bdTickSize = new BigDecimal(tickSize);
        // new BigDecimal(double) takes the exact binary value, and the division keeps 10 digits,
        // rounding half-even.
        final double priceInTicks = bdPrice.divide(bdTickSize, 10, BigDecimal.ROUND_HALF_EVEN).doubleValue();


        long numberOfTicks;
        if (roundingPreference == RoundingMode.ROUND_UP) {
            numberOfTicks = roundUp(priceInTicks);
        } else if (roundingPreference == RoundingMode.ROUND_DOWN) {
            numberOfTicks = roundDown(priceInTicks);
        } else {
            // Nearest rounds halves away from zero: 2.5 ticks gives 3 and -2.5 gives -3. Example:
            // 10.07 with tick 0.05 is 201.4 ticks, which gives 201 ticks, or 10.05.
            if (priceInTicks > 0) {
                numberOfTicks = (long) (priceInTicks + .5f);
            } else {
                numberOfTicks = (long) (priceInTicks - .5f);
            }
        }

        return new BigDecimal(numberOfTicks * tickSize).setScale(10, BigDecimal.ROUND_HALF_EVEN).doubleValue();
    }

    public static double roundFractionalPrice(int whole, double numerator, double denominator, double tickSize, int numberOfDecimals, RoundingMode prefs) {
        if (tickSize < 1) { // @TODO Are we sure the <1 will not break the general processing? Should it be <= ?
            // The tick is scaled by 10^numberOfDecimals for the numerator. Example: tick 0.5 with
            // 1 decimal rounds a numerator of 16 to 15, giving 99 + 15/32.
            double roundedNumerator = roundDecimalPrice(numerator, tickSize * Math.pow(10.0f, numberOfDecimals), prefs);
            return whole + roundedNumerator / denominator;
        } else {
            return roundDecimalPrice(whole + numerator / denominator, tickSize, prefs);
        }
    }

    public static double roundFractionalPrice(double price, int tpp, double tickSize, int numberOfDecimals, RoundingMode prefs) {
        if (tickSize > 1) {
            return roundDecimalPrice(price, tickSize, prefs);
        } else {
            // The int cast truncates toward zero, so a negative price keeps a negative fraction.
            int whole = (int) price;
            double fraction = price - whole;
            // Rounds to whole fraction units in the direction asked, e.g. 0.5 with tpp 32 gives 16.
            int numerator = (int) roundDecimalPrice(fraction * tpp, 1, prefs);

            return roundFractionalPrice(whole, numerator, tpp, tickSize, numberOfDecimals, prefs);
        }
    }

    /**
     * Adding just under one and truncating rounds up, while a count within 1e-7 of a whole number
     * stays put. For example, 201.4 gives 202 and 201.00000001 gives 201. Above 1,000,000 the
     * tolerance widens to 0.001.
     */
    private static long roundUp(double d) {
        if (d > 1000000) {
            return (long) (d >= 0.0f ? d + 0.999 : d - 0.001);
        } else {
            return (long) (d >= 0.0f ? d + ALMOST_ONE : d - EPSILON);
        }
    }

    /**
     * The small nudge makes 200.99999999 truncate to 201 rather than 200. Negative counts go down,
     * so -201.4 gives -202.
     */
    private static long roundDown(double d) {
        if (d > 1000000) {
            return (long) (d >= 0.0f ? d + 0.001 : d - 0.999);
        } else {
            return (long) (d >= 0.0f ? d + EPSILON : d - ALMOST_ONE);
        }
    }
}
