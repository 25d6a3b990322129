/*
 * Turns an instrument symbol into a maturity string, possibly unchanged.
 */
package com.peltalor.api.exchange.translator;

public interface MaturityTranslator {

	public String translate(final String instrumentSymbol);
}
