/*
 * Single shared factory that picks a maturity translator from an exchange name. Names in its fixed
 * list, matched after upper-casing, get the short-code translator, and every other name gets the
 * default pass-through translator.
 */
package com.peltalor.api.exchange.translator;

import com.peltalor.util.ObjectCreationFailed;

public final class MaturityTranslatorFactory {

    private static final MaturityTranslatorFactory factory = new MaturityTranslatorFactory(new InnerMaturityTranslatorFactory());

    /**
     * Requires a token of the private inner class, which only this class can create; a null token
     * throws ObjectCreationFailed.
     */
    private MaturityTranslatorFactory(InnerMaturityTranslatorFactory instance) {
        if (instance == null) {
            throw new ObjectCreationFailed("Unable to create MaturityTranslatorFactory, constructor called from outside of the class");
        }
    }

    public static MaturityTranslatorFactory getFactory() {
        return factory;
    }

    public IMaturityTranslator getMaturityTranslator(String exchangeName) {
        // Upper-cases the name before matching, so "cme" and "CME" select the same translator; a
        // null name throws NullPointerException.
        switch (exchangeName.toUpperCase()) {
            case "BMD":
            case "CME BMF":
            case "CME":
            case "CME_CBT":
            case "CME_E$":
            case "MOCK":
            case "SFE":
            case "USFE":
                return ShortCodeMaturityTranslator.getInstance();
            default:
                return DefaultMaturityTranslator.getInstance();
        }
    }

    private static class InnerMaturityTranslatorFactory {

    }
}
