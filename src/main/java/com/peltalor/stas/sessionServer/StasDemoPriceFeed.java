/*
 * Relays price subscriptions over a StasConnection and feeds the prices that come back into the
 * session's subscription managers. subscribe stores each manager under its first subscription
 * name, of the form "exchange/code/codeDesc", and sends a SubscriptionMessage. Incoming
 * PriceUpdate messages rebuild that key to find the manager and write depth levels, indicative
 * prices and last trade into it. connect must be called first, because subscribe, unsubscribe and
 * getStatus all use the connection it stores. When the connection closes, every manager is
 * flushed; when it connects again, every stored manager is resubscribed.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.ConnectionManager;
import com.peltalor.api.Exchange;
import com.peltalor.api.Market;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.PriceServerDetails;
import com.peltalor.api.PriceSubscriptionManager;
import com.peltalor.api.Priceable;
import com.peltalor.api.Commodity;
import com.peltalor.api.SubscriptionManager;
import com.peltalor.stas.ConnectionListener;
import com.peltalor.stas.ConnectionState;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.PriceUpdate;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.SubscriptionMessage;
import com.peltalor.util.EnvironmentType;
import com.peltalor.util.PropertyNotifier;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class StasDemoPriceFeed extends PropertyNotifier implements PriceFeed
{
	private static Logger logger = Logger.getLogger(StasDemoPriceFeed.class);
	private StasConnection connection;
	/**
	 * Keyed by the manager's first subscription name. PriceListener rebuilds the same three-part
	 * string from exchange, counterparty and contract date, so both sides must use that format.
	 */
	private HashMap<String,SubscriptionManager> subscriptions = new HashMap<String, SubscriptionManager>();

	/**
	 * Setup, environment, attach and stop do nothing; the feed gets its connection only through
	 * connect.
	 */
	@Override
	public void setupConnection(PriceServerDetails[] servers) throws IOException {
	}

	@Override
	public void setEnvironment(EnvironmentType envType) {
	}

	@Override
	public void attach(ConnectionManager prefid) {
	}

	@Override
	public void stop() {
	}

	@Override
	public int getStatus()
	{
		// Returns 4 when the connection is CLOSED and 3 in every other state.
		if ( connection.getState() == ConnectionState.CLOSED )
		{
			return 4;
		}
		return 3;
	}

	@Override
	public void subscribe(SubscriptionManager m) {
		SubscriptionMessage message = new SubscriptionMessage();
		String subscriptionName = m.getSubscriptionName(0);
		// The manager is stored before the request is sent, so returning prices can find it.
		// Subscribing the same name again replaces the earlier manager.
		subscriptions.put(subscriptionName, m);
		// The name needs at least three "/" parts; for example, "X/Y/Z" gives exchange X, code Y
		// and description Z. A name with fewer parts throws ArrayIndexOutOfBoundsException before
		// anything is sent.
		String[] parts = subscriptionName.split("/");
		message.setExchange(parts[0]);
		message.setCode(parts[1]);
		message.setCodeDesc(parts[2]);
		message.setSubscribed(true);
		connection.send(message);
	}

	@Override
	public void addListener(Market market) {
	}

	@Override
	public void unsubscribe(SubscriptionManager m) {
		SubscriptionMessage message = new SubscriptionMessage();
		String subscriptionName = m.getSubscriptionName(0);
		// An unsubscribe message goes out only for a name still stored, so a repeated unsubscribe
		// sends nothing.
		if ( subscriptions.remove(subscriptionName) != null )
		{
			String[] parts = subscriptionName.split("/");
			message.setExchange(parts[0]);
			message.setCode(parts[1]);
			message.setCodeDesc(parts[2]);
			message.setSubscribed(false);
			connection.send(message);
		}
	}

	@Override
	public void removeListener(Market market) {
	}

	public void connect(StasConnection connection)
	{
		// The price listener goes on the shared static PriceUpdate handler, and the state listener
		// goes on this particular connection.
		PriceUpdate.MESSAGE_HANDLER.addListener(new PriceListener());
		this.connection = connection;
		connection.addListener(new PriceConnectionListener());
	}

	private class PriceListener implements ObjectListener<PriceUpdate>
	{

		@Override
		public void newObject(PriceUpdate priceData, StasConnection connection)
		{
			// Built in the same order as the key in subscribe; an update for any other key is
			// logged and dropped.
			String subscriptionName = priceData.getExchange() + "/" + priceData.getCounterparty() + "/" + priceData.getContractDate();
			SubscriptionManager mgr = subscriptions.get(subscriptionName);
			if ( mgr == null )
			{
				logger.warn("could not update price for " + subscriptionName);
				return;
			}
			// Populate bid side
			for ( int i=0; i<20; i++ )
			{
				String bid = priceData.getBid(i);
				int bidVolume = 0;
				if( bid==null ) {
					mgr.addSubscription( "0.0", 0, 30 + i, new Date() );
                    if (i== 0) {
                        mgr.addSubscription( "0.0", 0, 0, new Date() );
                    }
					continue;
				}

                bidVolume = priceData.getBidVolume(i);
				mgr.addSubscription( bid, bidVolume, 30 + i, new Date() );
				if ( i == 0 )
				{
					mgr.addSubscription( bid, bidVolume, 0, new Date() );
				}
			}
			// Populate ask side
			for ( int i=0; i<20; i++ )
			{
				String offer = priceData.getOffer(i);

				if( offer==null )
				{
					mgr.addSubscription( "0.0", 0, 50 + i, new Date() );
					if ( i== 0) {
						mgr.addSubscription( "0.0", 0, 1, new Date() );
					}
					continue;
				}
                int offerVolume = priceData.getOfferVolume(i);
				mgr.addSubscription( offer, offerVolume, 50 + i, new Date() );
				if ( i == 0 )
				{
					mgr.addSubscription( offer, offerVolume, 1, new Date() );
				}
			}
			// Populate indicative bid
			String indicativeBid = priceData.getIndicativeBid();
			// Unlike the depth levels, a missing indicative or last-traded value is simply not
			// written, so slots 2, 3 and 5 keep their previous contents.
			if ( indicativeBid != null )
			{
				mgr.addSubscription( indicativeBid, priceData.getIndicativeBidVolume(), 2, new Date() );
			}
			// Populate indicative offer
			String indicativeOffer = priceData.getIndicativeOffer();
			if ( indicativeOffer != null )
			{
				mgr.addSubscription( indicativeOffer, priceData.getIndicativeOfferVolume(), 3, new Date() );
			}
			// Populate last traded
			String lastTraded = priceData.getLastTradedPrice();
			if ( lastTraded != null )
			{
				mgr.addSubscription( lastTraded, priceData.getLastTradedVolume(), 5, new Date() );
			}

		}

	}

	/**
	 * Flushes every manager but keeps the map entries, so resubscribeAll can use them after a
	 * reconnect.
	 */
	private void clearPrices()
	{
		for ( Iterator<SubscriptionManager> it = subscriptions.values().iterator(); it.hasNext();)
		{
			SubscriptionManager mgr = it.next();
			mgr.flush();
		}
	}

	/**
	 * subscribe puts the same manager back under its existing key. That is not a structural change
	 * to the HashMap, so this iteration does not fail.
	 */
	private void resubscribeAll()
	{
		for ( Iterator<SubscriptionManager> it = subscriptions.values().iterator(); it.hasNext();)
		{
			SubscriptionManager mgr = it.next();
			subscribe( mgr );
		}
	}

	private class PriceConnectionListener implements ConnectionListener
	{

		@Override
		public void messagesReceived(int nrMessages) {
		}

		@Override
		public void stasConnectionStateChanged(ConnectionState oldState, ConnectionState newState)
		{
			if ( newState == ConnectionState.CLOSED )
			{
				clearPrices();
			}
			else if ( newState == ConnectionState.CONNECTED && oldState != newState )
			{
				resubscribeAll();
			}

		}

	}

	public String toString() {
		return "STAS";
	}

	@Override
	public void setLogFile(OutputStream out) {
	}

	@Override
	public String[] getSourceNames() {
		// A single source name, so getCurrentAddressIndex always reports index 0.
		return new String[] {"Prices From STAS"};
	}

	@Override
	public int getCurrentAddressIndex() {
		return 0;
	}

	/*
	 * This feed subscribes tradables by their subscription managers only (subscribe above); the
	 * Priceable, depth, market and broadcast subscriptions and price blanking have no STAS message.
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
	public void subscribeExchange(Exchange exchange) {
	}

	@Override
	public void unsubscribeExchange(Exchange exchange) {
	}

}
