package com.peltalor.api.exchange.translator;

/**
 * The <code>IdentityMaturityTranslator</code> class does nothing but return instrumentSymbol as a String.
 * 
 *
 */
class IdentityMaturityTranslator implements MaturityTranslator {

	private static final IdentityMaturityTranslator INSTANCE = new IdentityMaturityTranslator();
	
	/**
	 * Protected so that MonthCodeMaturityTranslator can extend this class.
	 */
	protected IdentityMaturityTranslator() {
	}
	
	/**
	 * Answer a reference to the single instance of this class
	 * @return the shared instance
	 */
	public static MaturityTranslator getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Return the symbol unchanged.
	 * @param instrumentSymbol
	 */
	@Override
	public String translate(final String instrumentSymbol) {
		return instrumentSymbol;
	}
	
	
}
