/*
 * Checks the factory's maturity translators: the "cme" translator turns a month letter plus one
 * year digit into year and month, while the other codes shown, and LIFFE's, pass through
 * unchanged.
 */
package com.peltalor.api.exchange.translator;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class MaturityTranslatorFactoryTest {

	@Test
	public void monthCodeExchangesTranslateToTheNextYearAndMonth() {
		// The expectation is computed from the clock, so it follows whatever year the test runs
		// in.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		MaturityTranslator cme = MaturityTranslatorFactory.getInstance().translatorFor("cme");
		assertEquals(nextYear + "03", cme.translate("H" + (nextYear % 10)));
		assertEquals("A5", cme.translate("A5"));
		assertEquals("H25", cme.translate("H25"));
		assertEquals("H5", MaturityTranslatorFactory.getInstance().translatorFor("LIFFE").translate("H5"));
	}
}
