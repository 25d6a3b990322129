/*
 * Implements the API price feed on top of a ClientPriceFeed held in feed. The usual order starts
 * with setupConnection, which converts the server details and goes through connect to the
 * protected setupConnection. That method builds the feed and its MDSListener, and setEnvironment
 * or start then runs it on a new thread. Subscriptions by subscription manager, exchange or market
 * are translated into exchange, commodity and contract names on the feed. Most operations that
 * touch feed check it for null first, either ignoring the call or throwing IllegalStateException.
 */
package com.peltalor.api.pdd;

import com.peltalor.api.Commodity;
import com.peltalor.api.ConnectionManager;
import com.peltalor.api.ConnectionSettings;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.PriceSubscriptionManager;
import com.peltalor.api.Priceable;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.api.common.ConnectivityStatusMgr;
import com.peltalor.msghandler.ClientPriceFeed;
import com.peltalor.msghandler.MessageFactory;
import com.peltalor.msghandler.ReconnectingConnector;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.HostEndpoint;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PDDFeed extends PddConnector implements com.peltalor.api.PriceFeed, ConnectivityStatusMgr {
	// Subclasses may assign feed to control which type of ClientPriceFeed is used,
	// eg LogPriceFeed uses a LogPriceFeedConnection
	protected ClientPriceFeed feed;
	private boolean priceFeedEnabled;

	@Override
	protected void setupConnection(List<HostEndpoint> endpoints, boolean isSSL) {
		// Handshake settings are static on MessageFactory and are set before the feed is built.
		// The feed receives whatever logger logTo has created so far, or null.
		MessageFactory.setHandshakeInterval(ConnectionSettings.getHandshakeInterval());
		MessageFactory.setHandshakeTimeout(ConnectionSettings.getHandshakeTimeout());
		feed = new PriceFeed(endpoints, isSSL,  getLogger());
		feed.addListener(new MDSListener());
	}

	/**
	 * Starts the feed thread; setupConnection must have been called first.
	 */
	@Override
	public void setEnvironment(EnvironmentType session) throws IllegalStateException, IOException {
		if (feed == null) {
			throw new IllegalStateException("Must first call setupConnection");
		}

		feed.setSession(session);
        feed.setExtendedSubscriptions(priceFeedEnabled);

		// Each call starts a new thread running feed; start does the same.
		new Thread(feed, "PriceFeed").start();
	}

	@Override
	public void attach(ConnectionManager connectionManager)	throws IllegalStateException {
		if (feed == null) {
			throw new IllegalStateException("Must first call setupConnection");
		}

		// Only sets the session; unlike setEnvironment, it starts no thread.
		feed.setSession(connectionManager);

	}

	@Override
	public void subscribe(SubscriptionManager subscriptionManager) {
		if (feed != null) {
			// Only the first subscription name is used, and it must have the form
			// exchange/commodity/contract. "EX/COM/C1" gives firstSlash 2, secondSlash 6 and the
			// parts "EX", "COM" and "C1". A key with fewer than two slashes makes substring throw
			// StringIndexOutOfBoundsException.
			String key = subscriptionManager.getSubscriptionName(0);
			int firstSlash = key.indexOf("/", 0);
			int secondSlash = key.indexOf("/", firstSlash + 1);
			String ex = key.substring(0, firstSlash);
			String commod = key.substring(firstSlash + 1, secondSlash);
			String cont = key.substring(secondSlash + 1, key.length());

			feed.subscribe(ex, commod, cont);
		}
	}

	@Override
	public void unsubscribe(SubscriptionManager subscriptionManager) {
		if (feed != null) {
			// Parses the key exactly as subscribe does, so the same format rule applies.
			String key = subscriptionManager.getSubscriptionName(0);
			int firstSlash = key.indexOf("/", 0);
			int secondSlash = key.indexOf("/", firstSlash + 1);
			String ex = key.substring(0, firstSlash);
			String commod = key.substring(firstSlash + 1, secondSlash);
			String cont = key.substring(secondSlash + 1, key.length());

			feed.unsubscribe(ex, commod, cont);
		}
	}

    @Override
    public void addConnectivityListener(String host, ConnectivityStatusListener listener) {
        // Listeners added before setupConnection are dropped, not queued.
        if (feed != null) {
            feed.getStatusManager().addConnectivityListener(host,listener);
        }
    }

    @Override
    public void removeConnectivityListener(ConnectivityStatusListener listener) {
        if (feed != null) {
            feed.getStatusManager().removeConnectivityListener(listener);
        }
    }

    @Override
    public void subscribeExchange(Exchange exchange) {
		if (feed != null) {
            // Exchange requests send only the exchange name, with null commodity and contract. The
            // market requests below add the market name and leave the contract null.
            feed.subscribe(exchange.getName(), null, null);

    	}
	}

	@Override
	public void unsubscribeExchange(Exchange exchange) {
		if (feed != null) {
			feed.unsubscribe(exchange.getName(), null, null);
		}
	}

	@Override
	public void addListener(Market instrument) {
		if (feed != null) {
			feed.subscribe(instrument.getExchange().getName(), instrument.getName(), null);
		}
	}

	@Override
	public void removeListener(Market instrument) {
		if (feed != null) {
			feed.unsubscribe(instrument.getExchange().getName(), instrument.getName(), null);
		}
	}

    @Override
    public String toString() {
		return feed != null ? feed.getAddressDescription() : "";
	}

    @Override
    public String getFeedName() {
		return "priceFeed";
	}

	@Override
	public void setupConnection(PriceServerDetails[] serverDetails) throws IOException {
		// Each PriceServerDetails becomes a ConnectionSettings in the same order. connect then
		// resolves them to endpoints and calls the protected setupConnection.
		ConnectionSettings[] servers = new ConnectionSettings[serverDetails.length];
		for (int i = 0; i < serverDetails.length; i++)
			servers[i] = new ConnectionSettings(serverDetails[i].getAddress(), serverDetails[i].getPort());
		connect(servers);
	}

	@Override
	public void setLogFile(OutputStream out) {
		logTo(out);
	}

	@Override
	public int getCurrentAddressIndex() {
		// Returns the delegate feed's current server index, or 0 when feed is not set.
		return getConnectionCount();
	}

	/*
	 * This feed subscribes by subscription managers, exchanges and markets (above); the Priceable,
	 * depth, market and broadcast subscriptions and price blanking have no PDD message.
	 */

	@Override
	public void setPriceSubscriptionManager(PriceSubscriptionManager priceSubscriptionManager) {
	}

	@Override
	public void subscribe(Priceable pf) {
	}

	@Override
	public void subscribeDepth(Priceable pf) {
	}

	@Override
	public void subscribeMarket(Priceable pf) {
	}

	@Override
	public void subscribeMarket(Commodity c) {
	}

	@Override
	public void subscribeToBroadcasts(Exchange pf) {
	}

	@Override
	public void unsubscribeFromBroadcasts(Exchange pf) {
	}

	@Override
	public void unsubscribe(Priceable pf) {
	}

	@Override
	public void unsubscribeDepth(Priceable pf) {
	}

	@Override
	public void unsubscribeMarket(Priceable pf) {
	}

	@Override
	public void unsubscribeMarket(Commodity c) {
	}

	@Override
	public void setPriceBlankingFlag(boolean blanking) {
	}

	@Override
	public void start() {
		if (feed == null) {
			throw new IllegalStateException("Must first call setupConnection");
		}
		new Thread(feed, "PriceFeed").start();
	}

	@Override
	public ReconnectingConnector getDelegateFeed() {
		// PddConnector's stop, getSourceNames and getConnectionCount work through this method, so
		// they see null until setupConnection has run.
		return feed;
	}
}
