/*
 * A log entry with no message body whose replay starts the application for a replay run. It
 * configures the user DINGO with emptied user preferences, installs the player's session and price
 * feed, logs the session on, fills the session context and builds a hidden main frame.
 * createCreator supplies the factory that ProMarkPlayer registers under TYPE, so entries whose
 * type text equals TYPE are rebuilt as this class with their recorded sequence.
 */
package com.peltalor.generalgui.dingostuff;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.LoginParams;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.eetrader.ui.toolbar.AppFrame;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.OrderExportContext;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.context.UserContext;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.login.LoginHandler;
import com.peltalor.util.ProductType;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.LogEntry;
import com.peltalor.util.dingo.MessageHeader;
import com.peltalor.util.dingo.MessageLogger.LogMessageTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

public class StartProMark extends ProMarkLogItem {
	public static final String TYPE = "Start ProMark";
	
	public StartProMark() {
		super(new MessageHeader(TYPE.length(), new Date(), LogMessageTag.SYSTEM), null);
	}

	public StartProMark(ProMarkPlayer player) {
		super(new MessageHeader(TYPE.length(), new Date(), LogMessageTag.SYSTEM), player);
	}

	/**
	 * Keeps the given sequence, as copy and the creator need, so the entry stays at its recorded
	 * place in the replay.
	 */
	public StartProMark(ProMarkPlayer player, long seqNo) {
		super(new MessageHeader(seqNo, TYPE.length(), new Date(), LogMessageTag.SYSTEM), player);
	}

	public StartProMark(MessageHeader hdr, ProMarkPlayer player) {
		super(hdr, player);
	}

	@Override
	public String toString() {
		return TYPE;
	}

	@Override
	public boolean play() {
		try {
			Config.init(ProductType.PROMARK, "5.0", "dingo");
			Config.setUserName("DINGO");
			Config.performProfileMigration();
			Branding.load();

			Preferences node = Config.getUserNode();
			// Clears the user node's keys and then removes each child node, so every replay starts
			// from empty user preferences.
			node.clear();
			String[] strings = node.childrenNames();
			for (String s : strings) {
				node.node(s).removeNode();
			}
			// Settings are bound and sealed only when not yet sealed, so later plays reuse them.
			if (!GUISettings.isSealed()) {
				GUISettings.setNode(node, Config.getSystemNode());
				GUISettings.seal();
			}

			// Without a player price feed the session keeps its own.
			if (player.getPriceFeed() != null)
				player.getSession().setPriceFeed(player.getPriceFeed());

			SessionContext.setSession(player.getSession());
			logOn(player.getSession());
			SessionContext.getSessionContext().setUserContext(new UserContext("DINGO", 1));
			SessionContext.getSessionContext().setOrderExportContext(new OrderExportContext());
			// Passes on the player's log writer, which load() sets, so entries logged while this
			// replay runs are recorded to the saved log; null before a load.
			SessionContext.getSessionContext().setMessageLogger(player.getMessageLogger());
			GUISettings.getGeneralSettings().setDisplayOrderFilledAlertsPopup(false);
			AppFrame frame = new AppFrame(new FakeLoginHandler());
			frame.setVisible(false);

			return true;
		} catch (Exception e) {
			// Any failure, including a log-on that times out, is printed and reported as false.
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Logs the replay's session on as the start's login does (LoginHandler): the product started,
	 * the demo password, no server (a demo session plays the demo data), and waits until it is
	 * connected. A session already connected by an earlier play stays as it is.
	 */
	private static void logOn(final Session session) throws InterruptedException {
		if (session.getState() == Session.STATE_CONNECTED)
			return;
		if (Config.isDemo())
			DemoContext.INSTANCE.copyDemoFiles();
		final CountDownLatch connected = new CountDownLatch(1);
		SessionListener listener = new SessionListener() {
			public void stateChanged(ConnectionStateEvent event) {
				// Counts down on any state change that leaves the session connected; extra counts
				// after the first have no effect on the latch.
				if (session.getState() == Session.STATE_CONNECTED)
					connected.countDown();
			}

			public void forcedLogout(String reason) {
			}
		};
		session.addOrderListener(listener);
		LoginParams params = new LoginParams();
		params.productType = ProductType.PROMARK;
		params.username = "DINGO";
		params.password = DemoContext.INSTANCE.getDemoPassword();
		params.addresses = new ArrayList<String>();
		params.locale = Locale.getDefault().toString();
		session.sendOrderRequest(params, null);
		// Waits at most 60 seconds, and the listener is removed whether or not the session
		// connected.
		boolean loggedOn = connected.await(60, TimeUnit.SECONDS);
		session.removeOrderListener(listener);
		if (!loggedOn)
			throw new IllegalStateException("The replay's session did not log on");
	}

	@Override
	public boolean match(Pattern pattern) {
		// Tests the pattern against the fixed text "promark" as a whole, so "pro.*" matches but
		// "pro" does not.
		return pattern.matcher("promark").matches();
	}

	@Override
	public Object getObject() {
		return new Object();
	}

	@Override
	public String getMessageText() {
		return "";
	}

	@Override
	public void reCreateMessage() {
	}

	@Override
	public LogEntry copy() {
		// Keeps the same player and sequence, giving a fresh header stamped now.
		return new StartProMark(player, header.getSequence());
	}

	@Override
	public void setMessage(String message, MessageHeader hdr) throws IOException {
	}

	@Override
	public String getType2() {
		return TYPE;
	}
	
	@Override
	public LogMessageTag getLogTag() {
		return LogMessageTag.SYSTEM;
	}

	public static ProMarkLogItemCreator createCreator(final ProMarkPlayer player) {
		return new ProMarkLogItemCreator() {
			@Override
			public LogEntry createReceived(long seqno) {
				return new StartProMark(player, seqno);
			}

			@Override
			public String getType() {
				return TYPE;
			}

			@Override
			public String toString() {
				return "Start Pro-Mark";
			}
		};
	}

	/**
	 * Stands in for the login dialog: it reports a login that already succeeded under DINGO, the
	 * name Config was given in play.
	 */
	private static class FakeLoginHandler extends LoginHandler {
		public FakeLoginHandler() {
			super(null, false);
			succeeded = true;
		}

		@Override
		public String getLoginName() {
			return "DINGO";
		}
	}
}
