package com.peltalor.api.exchange.translator;

/**
 * Turns an engine's maturity code into the standard year-and-month form.
 */
public interface IMaturityTranslator {

    /**
     * @param maturity whatever the engine sends (eg.: "K9")
     * @return the standardised maturity (eg.: "201905")
     */
    String translateMaturity(String maturity);
}
