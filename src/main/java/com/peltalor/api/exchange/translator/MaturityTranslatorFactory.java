/*
 * Singleton that picks a MaturityTranslator from an exchange name; the shared instance is built
 * when the class loads, and getFactory and getMaturityTranslator only forward to getInstance and
 * translatorFor.
 */
package com.peltalor.api.exchange.translator;

import com.peltalor.util.ApplicationException;

public final class MaturityTranslatorFactory {

	private static final MaturityTranslatorFactory factory = new MaturityTranslatorFactory(new InnerMaturityTranslatorFactory());
	
	private static class InnerMaturityTranslatorFactory {
		
	}
	/**
	 * Only this class can create the private token, so the one call here always passes a non-null
	 * argument.
	 */
	private MaturityTranslatorFactory(InnerMaturityTranslatorFactory inner) {
		if (inner == null) {
			throw new ApplicationException("Unable to create MaturityTranslatorFactory, constructor called from outside of the class");
		}
	}
	
	public static MaturityTranslatorFactory getInstance() {
		return factory;
	}

	public static MaturityTranslatorFactory getFactory() {
		return getInstance();
	}

	public MaturityTranslator getMaturityTranslator(final String exchangeName) {
		return translatorFor(exchangeName);
	}
	
	public MaturityTranslator translatorFor(final String exchangeName) {
		MaturityTranslator translator;
		// Matching is case-insensitive: "cme" becomes "CME" and gets the month-code translator,
		// unlisted names get the identity one, and a null name throws NullPointerException.
		switch (exchangeName.toUpperCase()) {
			case "BMD":
			case "CME BMF":
			case "CME":
			case "CME_CBT":
			case "CME_E$":
			case "MOCK":
			case "SFE":
			case "USFE":
				translator = MonthCodeMaturityTranslator.getInstance();
				break;
			
			default:
				translator = IdentityMaturityTranslator.getInstance();
		}
		return translator;
	}
}
