package com.peltalor.generalgui.ui;

import com.peltalor.api.ConnectionSettings;
import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceFeedSource;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.api.demo.DemoSessionFactory;
import com.peltalor.api.pdd.PDDFactory;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logs in once on the demo session, as the program does in demo mode, and makes it the session
 * of the shared session context that the windows read.
 */
public final class DemoSessionSupport {

	private static Session session;

	private DemoSessionSupport() {
	}

	public static synchronized Session loggedInSession() throws Exception {
		if (session != null) {
			return session;
		}
		try {
			// Another test of this run already set up the shared context.
			session = SessionContext.getSessionContext().getSession();
			return session;
		} catch (IllegalStateException notSetYet) {
			// set up below
		}
		File settings = Files.createTempDirectory("demo-settings").toFile();
		System.setProperty("peltalor.api.demo", "true");
		System.setProperty("settings-dir", settings.getAbsolutePath());
		Config.initTest(null, null, null, null);
		Branding.load2(); // as Main.initialize, before the windows read the branding
		DemoContext.INSTANCE.copyDemoFiles();

		final Session demo = new DemoSessionFactory().createSession();
		final CountDownLatch connected = new CountDownLatch(1);
		demo.addOrderListener(new SessionListener() {
			@Override
			public void stateChanged(ConnectionStateEvent event) {
				if (demo.getState() == 3) {
					connected.countDown();
				}
			}

			@Override
			public void forcedLogout(String reason) {
			}
		});
		// The price feed LoginHandler attaches before logging in: the chosen factory's feed,
		// connected to the demo entry of the price feed panel's server list.
		PriceFeed feed = new PDDFactory().getPriceFeed();
		((PriceFeedSource) feed).connect(new ConnectionSettings[] { new ConnectionSettings("DEMO", "DEMO") });
		demo.setPriceFeed(feed);
		LoginParams params = new LoginParams();
		params.username = "demo";
		params.password = DemoContext.INSTANCE.getDemoPassword();
		params.productType = ProductType.PTA;
		params.addresses = new java.util.ArrayList<String>(); // the demo connects to no server, as LoginHandler's empty server list
		demo.sendOrderRequest(params, null); // the Session member LoginHandler logs in with
		if (!connected.await(30, TimeUnit.SECONDS)) {
			throw new IllegalStateException("demo session did not connect");
		}
		SessionContext.setSession(demo);
		session = demo;
		return session;
	}
}
