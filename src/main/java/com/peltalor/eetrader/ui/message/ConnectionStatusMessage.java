package com.peltalor.eetrader.ui.message;

import com.peltalor.api.ConnectionStateEvent;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.Session;
import com.peltalor.api.SessionListener;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.util.MessageCenter;
import com.peltalor.util.StatefulMessage;

import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The message telling the user that the connection to the host or to the price feed is not up.
 * One stands at a time: it is posted when a connection drops, follows the connection state until
 * the user acknowledges it, and only then can a new one be posted.
 */
public class ConnectionStatusMessage extends StatefulMessage implements SessionListener {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.eetrader.ui.message.messages");

	private static ConnectionStatusMessage current;

	private final Session session;

	/**
	 * Posts a connection status message unless one is still waiting to be acknowledged.
	 */
	public static synchronized void register() {
		// A new message is made only when none exists yet or the last one has reached NOT_ACTIVE;
		// while one is active, further calls leave it tracking the connection.
		if (current != null && current.getState() != MessageState.NOT_ACTIVE) {
			return;
		}
		final Session session = SessionContext.getSessionContext().getSession();
		final ConnectionStatusMessage message = new ConnectionStatusMessage(session);
		// current is set inside the synchronized method before the post is queued, so a second
		// call sees it even though posting happens later on the event thread.
		current = message;
		session.addOrderListener(message);
		// The message center is fed on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MessageCenter.getInstance().post(message);
			}
		});
	}

	private ConnectionStatusMessage(Session session) {
		super(MessageSeverity.ALERT, MessageType.API.toString(), describe(session));
		this.session = session;
	}

	/**
	 * The state of the host connection and, when there is one, of the price feed.
	 */
	static String describe(Session session) {
		// The host part always comes first; the price feed part is appended after a space only
		// when the session has a price feed.
		String text = bundle.getString(session.getState() == Session.STATE_CONNECTED ? "ConnectionHostUp" : "ConnectionHostDown");
		PriceFeed priceFeed = session.getPriceFeed();
		if (priceFeed != null) {
			text += " " + bundle.getString(priceFeed.getLinkState() == Session.STATE_CONNECTED ? "ConnectionPriceFeedUp" : "ConnectionPriceFeedDown");
		}
		return text;
	}

	public void stateChanged(ConnectionStateEvent event) {
		// The text is rebuilt from the session on each event, and old and new text are both passed
		// so listeners can redraw.
		String old = text;
		text = describe(session);
		firePropertyChange("text", old, text);
	}

	public void forcedLogout(String reason) {
	}

	@Override
	public void acknowledge() {
		// The listener is removed before acknowledging, so an acknowledged message no longer
		// follows the connection state.
		session.removeOrderListener(this);
		super.acknowledge();
	}
}
