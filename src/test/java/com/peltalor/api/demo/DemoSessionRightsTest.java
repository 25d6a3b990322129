package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.generalgui.ui.DemoSessionSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the demo login reports: its permission flags read as the features of the same name, and
 * its algo order type with the fields of its algo file.
 */
public class DemoSessionRightsTest {

	/**
	 * One login, shared by both tests, so neither test may change the session.
	 */
	private static Session session;

	@BeforeClass
	public static void logIn() throws Exception {
		session = DemoSessionSupport.loggedInSession();
	}

	@Test
	public void theBulkOrderFlagGrantsBulkOrdersAndTradingStays() {
		assertTrue(session.hasFeature(Session.FEATURE_TRADE));
		// Granting bulk orders (BOI) must leave FEATURE_TRADE on, and must not turn on the other
		// features checked below.
		assertTrue(session.hasFeature(Session.FEATURE_BOI));
		assertFalse(session.hasFeature(Session.FEATURE_BROKER_INTERVENTION));
		assertFalse(session.hasFeature(Session.FEATURE_PRISM));
		assertFalse(session.hasFeature(Session.FEATURE_BEP));
	}

	@Test
	public void theAlgoOrderTypeHasTheFieldsOfItsAlgoFile() throws Exception {
		// The algo order type is looked up on CME by its name.
		OrderType algo = session.getDataSource().getExchange("CME").getOrderType("WithATick");
		assertTrue(algo.isAlgo());
		List<AlgoTag> tags = algo.getAlgoTags();
		// The tags keep the order of the algo file: first the Ticks field, then a date-and-time
		// field.
		assertEquals(2, tags.size());
		assertEquals("Ticks", tags.get(0).getDisplayName());
		assertEquals(AlgoTag.Type.DATE_AND_TIME, tags.get(1).getType());
	}
}
