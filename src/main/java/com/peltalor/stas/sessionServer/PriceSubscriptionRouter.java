/*
 * Keeps, for each tradable, the client connections that asked for its prices, and pushes a
 * PriceUpdate to each of them when that tradable changes. Subscription messages come in through
 * newObject and are matched to a tradable by exchange code, commodity code and contract symbol;
 * they then add or remove the connection. The first subscriber makes this router a state and quote
 * listener on the tradable, and the last one leaving removes it again. Price events then flow into
 * publishTradable, which builds one snapshot that every subscriber of that tradable receives.
 */
package com.peltalor.stas.sessionServer;

import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.Market;
import com.peltalor.stas.StasConnection;
import com.peltalor.stas.StasObject;
import com.peltalor.stas.ObjectListener;
import com.peltalor.stas.PriceUpdate;
import com.peltalor.stas.SubscriptionMessage;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ListModel;

public class PriceSubscriptionRouter implements PriceChangeListener,ObjectListener
{
    /**
     * Subscribers per tradable. A key is present only while its list has entries, and that
     * presence matches whether this router is registered as a listener on the tradable.
     */
    private HashMap<Tradable,ArrayList<StasConnection>> tradableSubscribers = new HashMap<Tradable,ArrayList<StasConnection>>();
    private StasSessionServer server;
    

    public PriceSubscriptionRouter(StasSessionServer server)
    {
        this.server = server;
        SubscriptionMessage.MESSAGE_HANDLER.addListener(this);
    }

    @Override
    public void priceChange(PriceEvent evt)
    {
        publishTradable(evt.getTradable());
    }

    /**
     * Builds the update from the tradable's current levels rather than from the event, so every
     * event sends a full snapshot; it is built even when nobody is subscribed, and then nothing is
     * sent.
     */
    private void publishTradable(Tradable t)
    {
        PriceUpdate update = new PriceUpdate();
        
        // With no top bid book entry the update is told to clear its bids, so a client drops stale
        // levels; the same check follows for offers.
        if(t.getBookEntry(Tradable.BID_PRICE, false) == null)
            update.clearBids();
        if(t.getBookEntry(Tradable.OFFER_PRICE, false) == null)
            update.clearOffers();
        
        // Copies up to 20 bid depth levels and stops at the first missing one: if levels 0 to 4
        // exist and level 5 is null, indices 0 to 4 are set and nothing past the gap is read.
        for (int i = 0; i < 20; i++)
        {
            Price price = t.getLevel(Tradable.DOM_BID_PRICE + i);
            if(price == null)
                break;
            String priceString = price.getDisplayString();
            int quantity = price.getVolume();
            update.setBid(i, priceString);
            update.setBidVolume(i, quantity);
        }

        for (int i = 0; i < 20; i++)
        {
            Price price = t.getLevel(Tradable.DOM_OFFER_PRICE + i);
            if(price == null)
                break;
            String priceString = price.getDisplayString();
            int quantity = price.getVolume();
            update.setOffer(i, priceString);
            update.setOfferVolume(i, quantity);
        }

        // Implied bid, implied offer and last trade are optional, and each is set only when the
        // tradable has that level.
        Price indicativeBid = t.getLevel(Tradable.IMPLIED_BID_PRICE);
        if(indicativeBid != null)
        {
            String priceString = indicativeBid.getDisplayString();
            int quantity = indicativeBid.getVolume();
            update.setIndicativeBid(priceString);
            update.setIndicativeBidVolume(quantity);
        }
        
        Price indicativeOffer = t.getLevel(Tradable.IMPLIED_OFFER_PRICE);
        if(indicativeOffer != null)
        {
            String priceString = indicativeOffer.getDisplayString();
            int quantity = indicativeOffer.getVolume();
            update.setIndicativeOffer(priceString);
            update.setIndicativeOfferVolume(quantity);
        }

        Price lastTraded = t.getLevel(Tradable.LAST_PRICE);
        if(lastTraded != null)
        {
            String priceString = lastTraded.getDisplayString();
            int quantity = lastTraded.getVolume();
            update.setLastTradedPrice(priceString);
            update.setLastTradedVolume(quantity);
        }
        
        update.setExchange(t.getExchange().getName());
        update.setCounterparty(t.getCommodity2().getName());
        update.setContractDate(t.getSymbol2());
        
        ArrayList<StasConnection> subs = tradableSubscribers.get(t);
        if(subs == null)
            return;
        for (StasConnection c : subs)
        {
            c.send(update);
        }
    }

    public void handleSubscribe(SubscriptionMessage msg,StasConnection origin)
    {
        // An unknown exchange, commodity or contract ends the request silently, with no reply to
        // the client.
        Tradable t = findTradable(msg.getExchange(),msg.getCode(),msg.getCodeDesc());
        if(t == null)
            return;

        ArrayList<StasConnection> subs = tradableSubscribers.get(t);
        if(msg.isSubscribed())
        {
            // The first subscriber creates the list and registers this router on the tradable
            // once, so later subscribers reuse that registration.
            if(subs == null)
            {
                subs = new ArrayList<StasConnection>();
                tradableSubscribers.put(t, subs);
                t.addStateListener(this);
                t.addQuoteListener(this);
            }
            // A connection that subscribes twice is kept once, so it gets one copy of each update.
            if(subs.indexOf(origin) == -1)
                subs.add(origin);
        }
        else
        {
            // Unsubscribing a connection that is not on the list changes nothing. When the list
            // empties, the entry is dropped and both listeners are removed, so the next subscribe
            // registers them again.
            if(subs != null)
            {
                subs.remove(origin);
                if(subs.isEmpty())
                {
                    tradableSubscribers.remove(t);
                    t.removeStateListener(this);
                    t.removeQuoteListener(this);
                }
            }
        }
    }
    
    /**
     * Looks up the exchange by code in the session's data source, then the commodity, then scans
     * its tradables in model order and returns the first whose contract symbol equals desc; a null
     * at either lookup, or no match, gives null.
     */
    public Tradable findTradable(String exchangeCode,String commodityCode,String desc)
    {
        Exchange exchange = server.getSession().getDataSource().getExchange(exchangeCode);
        if(exchange == null)
            return null;
        
        Market commodity = exchange.getCommodity(commodityCode);
        if(commodity == null)
            return null;
        
        ListModel tradables = commodity.getTradablesModel();
        
        for (int i = 0; i < tradables.getSize(); i++)
        {
            Tradable t = (Tradable) tradables.getElementAt(i);
            if(t.getSymbol2().equals(desc))
                return t;
        }
        return null;
    }

    @Override
    public void newObject(StasObject obj,StasConnection origin)
    {
        handleSubscribe((SubscriptionMessage)obj,origin);
    }

}
