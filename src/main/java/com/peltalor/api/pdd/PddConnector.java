/*
 * Shared base for the PDD price feeds. It resolves ConnectionSettings into host endpoints for the
 * subclass's setupConnection and keeps an optional MessageLogger and an integer link state. It
 * forwards stop, server names and server index to the connector returned by getDelegateFeed. Link
 * state changes arrive through MDSListener, which maps connection states to link states and
 * publishes them as LINKSTATE property change events.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.ConnectionSettings;
import com.peltalor.api.PriceFeedSource;
import com.peltalor.msghandler.ConnectionStateListener;
import com.peltalor.msghandler.ReconnectingConnector;
import com.peltalor.util.HostEndpoint;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.dingo.MessageLogger;

import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

abstract class PddConnector extends PropertyChangeSupport implements PriceFeedSource {
	private static Logger logger = Logger.getLogger(PddConnector.class);
	private MessageLogger messageLogger;
	private int linkState;

	public PddConnector() {
		// a separate source object for the property change events
		super(new Object());
	}

	public void stop() {
		if (getDelegateFeed() != null) {
			getDelegateFeed().stop();
			getDelegateFeed().clearConnecting();
		}
	}

	public String[] getSourceNames() {
		// Stays null when no delegate feed exists yet.
		String[] serverNames = null;
		if (getDelegateFeed() != null) {
			serverNames = getDelegateFeed().getServerNames();
		}
		return serverNames;
	}

	public String[] getSymbols() {
		return getSourceNames();
	}

	@Override
	public int getConnectionCount() {
		int serverIndex = 0;
		if (getDelegateFeed() != null) {
			serverIndex = getDelegateFeed().getServerIndex();
		}
		return serverIndex;
	}

	public int getStatus() {
		return linkState;
	}

	public int getState() {
		return linkState;
	}

	protected void setLinkState(int newState) {
		int oldState = linkState;
		linkState = newState;
		// PropertyChangeSupport skips events whose old and new ints are equal, so setting the same
		// state twice notifies listeners once.
		firePropertyChange("LINKSTATE", oldState, newState);
	}

	@Override
	public void logTo(OutputStream out) {
		// A null stream keeps any earlier logger. Call this before connect, because PDDFeed's
		// setupConnection reads the logger once when it builds the feed.
		if (out != null) {
			messageLogger = new MessageLogger(out, getFeedName());
        }
	}

	@Override
	public void connect(ConnectionSettings[] servers) throws IOException {
		List<HostEndpoint> serverList = new ArrayList<HostEndpoint>();

		// Demo mode ignores servers and uses one fixed endpoint with port 0.
		if (DemoContext.INSTANCE.isDemo()) {
			serverList.add(new HostEndpoint(InetAddress.getByName("203.0.113.4"), 0));
		} else {
			// Outside demo mode, servers must not be null. An unresolvable host or non-numeric
			// port is logged and skipped, so setupConnection may receive an empty list.
			for (ConnectionSettings server : servers) {
				try {
					InetAddress address = InetAddress.getByName(server.getHost());
					int port = Integer.parseInt(server.getPort());
					serverList.add(new HostEndpoint(address, port));
				} catch (UnknownHostException e) {
					logger.error("Unknown STAS IP Address " + server.getHost(), e);
				} catch (NumberFormatException e) {
					logger.error("Unknown STAS Port " + server.getPort(), e);
				}
			}
		}
		setupConnection(serverList, ConnectionSettings.isSsl());
	}

	protected abstract void setupConnection(List<HostEndpoint> endpoints, boolean isSSL) throws IOException;

	public abstract ReconnectingConnector getDelegateFeed();

	protected abstract String getFeedName();

	protected MessageLogger getLogger() {
		return messageLogger;
	}

	// Translates connection state changes into link state property changes.
	public class MDSListener implements ConnectionStateListener {
		@Override
		public void connectionStateChanged(int newState) {
			setLinkState(translateState(newState));
		}

		/**
		 * Maps connection state 0 to link state 3, 1 to 4, 2 to 2, and any other value to 6; for
		 * example, a connection state of 5 yields 6.
		 */
		public int translateState(int newState) {
			int connectionState;
			switch (newState) {
				case 0:
					connectionState = 3;
					break;
				case 1:
					connectionState = 4;
					break;
				case 2:
					connectionState = 2;
					break;
				default:
					connectionState = 6;
			}
			return connectionState;
		}
	}
}
