package com.peltalor.api.prismtest;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A commodity of the PRISM test session keeps the names it is given in the session's reference data.
 */
public class TestCommodityTest {

	@Test
	public void fullNameIsStoredAsTheFullNameAndLeavesTheShortName() {
		TestSession session = new TestSession();
		TestRefDataManager refData = (TestRefDataManager) session.getDataSource();
		TestCommodity bund = (TestCommodity) refData.getExchange("XEUREX").getCommodity("Bund");
		bund.setShortDisplayName("FGBL");

		bund.setFullDisplayName("Euro Bund");

		assertEquals("Euro Bund", refData.getFullName("Bund"));
		assertEquals("FGBL", refData.getShortName("Bund"));
	}
}
