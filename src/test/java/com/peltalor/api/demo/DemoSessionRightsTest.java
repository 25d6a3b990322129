package com.peltalor.api.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.OrderType;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the demo login reports: its permission flags read as the features of the same name, and
 * its algo order type with the fields of its algo file.
 */
public class DemoSessionRightsTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static Session session;

	@BeforeClass
	public static void logIn() throws Exception {
		System.setProperty("peltalor.api.demo", "true");
		System.setProperty("settings-dir", folder.getRoot().getAbsolutePath());
		Config.initTest(null, null, null, null);
		DemoContext.INSTANCE.copyDemoFiles();
		session = new DemoSessionFactory().createSession();
		final CountDownLatch connected = new CountDownLatch(1);
		session.addOrderListener(new SessionListener() {
			@Override
			public void stateChanged(ConnectionStateEvent event) {
				if (session.getState() == 3) {
					connected.countDown();
				}
			}

			@Override
			public void forcedLogout(String reason) {
			}
		});
		LoginParams params = new LoginParams();
		params.username = "demo";
		params.password = DemoContext.INSTANCE.getDemoPassword();
		params.productType = ProductType.PTA;
		session.sendOrderRequest(params, null);
		assertTrue("demo session did not connect", connected.await(30, TimeUnit.SECONDS));
	}

	@Test
	public void theBulkOrderFlagGrantsBulkOrdersAndTradingStays() {
		assertTrue(session.hasFeature(Session.FEATURE_TRADE));
		assertTrue(session.hasFeature(Session.FEATURE_BOI));
		assertFalse(session.hasFeature(Session.FEATURE_BROKER_INTERVENTION));
		assertFalse(session.hasFeature(Session.FEATURE_PRISM));
		assertFalse(session.hasFeature(Session.FEATURE_BEP));
	}

	@Test
	public void theAlgoOrderTypeHasTheFieldsOfItsAlgoFile() throws Exception {
		OrderType algo = session.getDataSource().getExchange("CME").getOrderType("WithATick");
		assertTrue(algo.isAlgo());
		List<AlgoTag> tags = algo.getAlgoTags();
		assertEquals(2, tags.size());
		assertEquals("Ticks", tags.get(0).getDisplayName());
		assertEquals(AlgoTag.Type.DATE_AND_TIME, tags.get(1).getType());
	}
}
