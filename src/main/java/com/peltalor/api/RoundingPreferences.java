package com.peltalor.api;

/**
 * Indicates the way that a price should be rounded in order to bring it within
 * the allowable ticks.
 */

public enum RoundingPreferences {
    ROUND_UP,
    ROUND_DOWN,
    ROUND_NEAREST;

    /**
     * Checks run in order and the round-up check runs last, so 50, which falls in both ranges,
     * rounds up. Any type not listed rounds to nearest.
     */
    public static RoundingPreferences forPriceType(int priceType) {
        RoundingPreferences rounding = RoundingPreferences.ROUND_NEAREST;

        if (priceType == 0 ||
                priceType == -2 ||
                (priceType >= 30 && priceType <= 50)) {
            rounding = RoundingPreferences.ROUND_DOWN;
        }
        if (priceType == 1 ||
                priceType == -3 ||
                (priceType >= 50 && priceType <= 70)) {
            rounding = RoundingPreferences.ROUND_UP;
        }
        return rounding;
    }
}
