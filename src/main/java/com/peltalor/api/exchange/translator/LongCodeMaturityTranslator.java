/*
 * Shared translator that trims maturity codes of six or more characters to their first four;
 * shorter codes and null are returned as given.
 */
package com.peltalor.api.exchange.translator;

final class LongCodeMaturityTranslator extends DefaultMaturityTranslator {
    private static final LongCodeMaturityTranslator translator = new LongCodeMaturityTranslator();

    private LongCodeMaturityTranslator() {
    }

    public static IMaturityTranslator getTranslator() {
        return translator;
    }

    @Override
    public String translateMaturity(String rawMaturity) {
        // For example "201905" becomes "2019", while "K9" is shorter than six characters and is
        // left unchanged.
        if (rawMaturity != null && rawMaturity.length() >= 6) {
            rawMaturity = rawMaturity.substring(0, 4); // keeps only the first four characters
        }
        return rawMaturity;
    }
}
