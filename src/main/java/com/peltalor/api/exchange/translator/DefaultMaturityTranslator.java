/*
 * Pass-through translator shared as one instance; it returns the maturity exactly as received, and
 * the other translators extend it.
 */
package com.peltalor.api.exchange.translator;

class DefaultMaturityTranslator implements IMaturityTranslator {

    private static final DefaultMaturityTranslator INSTANCE = new DefaultMaturityTranslator();

    /**
     * Protected so the translators in this package can subclass it.
     */
    protected DefaultMaturityTranslator() {}

    public static IMaturityTranslator getInstance() {
        return INSTANCE;
    }

    @Override
    public String translateMaturity(String rawMaturity) {
        return rawMaturity;
    }
}
