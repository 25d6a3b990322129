package com.peltalor.api.mockup;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AtBest;
import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.BookListener;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.BuyingPower;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Market;
import com.peltalor.api.NamedCode;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.PriceMessageListener;
import com.peltalor.api.Priceable;
import com.peltalor.api.StatusChangeEvent;
import com.peltalor.api.StatusEvent;
import com.peltalor.api.StatusListener;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.common.AbstractBlockTradeVolume;
import com.peltalor.api.common.LastTradedPriceBuffer;
import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

/**
 * Mockup tradable that delegates orders to a simple in-memory implementation.
 */

abstract class EETradable extends EEFinancialObject implements Tradable, Priceable, PropertyChangeListener
{
    LinkedList<MarketPrice> askDom = new LinkedList<MarketPrice>();
    LinkedList<MarketPrice> bidDom = new LinkedList<MarketPrice>();

    LastTradedPriceBuffer lastPrices = new LastTradedPriceBuffer(this);

    private String status = "Op";
    private String name;
    private Exchange exchange;
    private EECommodity commodity;
    private HashMap<BlockTradeVolume.Type, BlockTradeVolume> blockTradeVolumes = new HashMap<BlockTradeVolume.Type, BlockTradeVolume>();

    /** bitmap of change in block trade **/
    private int changeInBlockTrade = 0;

    protected Price[] prices = new Price[106];

    /** price events holding list **/
    static HashSet<EETradable> priceUpdates = new HashSet<EETradable>();

    private Date lastTradedDateTime;

    /**
     * PriceIdIndex to bit-mask value
     */
    private static final int[] priceMaskMap = new int[]{
        1, 2, 4, 8, 16, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32, 32,
        32, 32, 64, 128, 256, 512, 1024, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048,
        2048, 2048, 2048, 2048, 2048, 2048, 2048, 2048, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096,
        4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096, 4096
      };

    /**
     * One shared Swing timer serves every tradable. Price events are therefore delivered on the
     * event dispatch thread, at most about ten times a second per tradable, however often prices
     * change.
     */
    static
    {
        /**
         * Timer will be called every 100 milliseconds . It will fire all the price events **
         */
        Timer priceEventsTimer = new Timer(100, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                firePriceEvents();
            }
        });
        priceEventsTimer.start();
    }
    private EventListenerList listeners;
    private EventListenerList statusListeners;
    /**
     * Expiration date
     */
    protected Date expiryDate;
    /**
     * The tradable registers itself with the session's reference data manager while it is still
     * being constructed.
     */
    public EETradable(String id, EESession session)
    {
        super(id, session, ExpiryStatus.VALID);
        EERefDataManager refMgr = (EERefDataManager)session.getDataSource();
        refMgr.addTradable(this);
    }

    /**
     * Test whether this is a compound Tradable
     */
    public boolean isCompound()
    {
        return false;
    }
    public String getName()
    {
        return name;
    }
    /**
     * Get the internal subType indicator. Always returns 0 here.
     * @return int
     */
    public int getSubtype()
    {
        return 0;
    }

    public Date getExpiryDate()
    {
        return expiryDate;
    }

    public Exchange getExchange()
    {
        return exchange;
    }

    /**
     * Get the CFI code for the tradable.
     */
    public String getCFICode()
    {
        return null;
    }

    /**
     * Get the underlying asset
     * @return Market
     */
    public Market getCommodity2()
    {
        return commodity;
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Tradable#hasCommodity()
     */
    public boolean isActive()
    {
        return commodity != null;
    }

    /**
     * Check whether anybody is subscribed to this object
     */
    public boolean hasPriceSubscribers(Tradable.PriceSubscriberType type)
    {
        switch (type)
        {
            case ANY:
            case PRICE_LISTENER:
                return listeners != null && listeners.getListenerCount() > 0;
            default:
                return false;
        }
    }
    protected void subscribe()
    {
        session.getPriceFeed().subscribe(this);
    }
    private void unsubscribe()
    {
        session.getPriceFeed().unsubscribe(this);
    }
    /**
     * The first listener creates the list and subscribes to the price feed. A listener is removed
     * before it is added, so adding the same one twice still registers it only once.
     */
    public synchronized void addStateListener(PriceChangeListener l)
    {
        if (listeners == null)
        {
            listeners = new EventListenerList();
            int subs[] =
            {
                0, 1, 5, 5
            };
            subscribe();
            if (this.lastPrices == null)
            {
            }
        }
        listeners.remove(PriceChangeListener.class, l);
        listeners.add(PriceChangeListener.class, l);
    }

    public void removeStateListener(PriceChangeListener l)
    {
        if (listeners != null)
        {
            listeners.remove(PriceChangeListener.class, l);
            if (listeners.getListenerCount() == 1)
            {
                if (this.lastPrices != null)
                {
                    if (this.lastPrices.isLastPricesPopulatedFromApi())
                    {
                        lastPrices.stopRecording();
                    }
                }
            }
            unsubscribe();
        }
    }
    /**
     * Adds the specified market price listener to receive market price (Bid and Offer) events from this component.
     */
    public void addAccountListener(PriceChangeListener l)
    {
    }

    /**
     * Removes the specified market price listener so that it no longer receives market price (Bid and Offer) events from this component.
     */
    public void removeAccountListener(PriceChangeListener l)
    {
    }

    public void addDepthListener(StatusListener l)
    {
        if (statusListeners == null)
        {
            statusListeners = new EventListenerList();
            // The feed is subscribed only if no price listeners have already done so.
            if (listeners == null || listeners.getListenerCount() == 0)
                subscribe();
        }
        statusListeners.remove(StatusListener.class, l);
        statusListeners.add(StatusListener.class, l);
    }

    public void removeDepthListener(StatusListener l)
    {
        if (statusListeners != null)
            statusListeners.remove(StatusListener.class, l);
    }

    public void addBookListener(BookListener l)
    {
        if (statusListeners == null)
        {
            statusListeners = new EventListenerList();
            if (listeners == null || listeners.getListenerCount() == 0)
                subscribe();
        }
        statusListeners.remove(BookListener.class, l);
        statusListeners.add(BookListener.class, l);
    }

    public void removeBookListener(BookListener l)
    {
        if (statusListeners != null)
            statusListeners.remove(BookListener.class, l);
    }

    /**
     * Get the number of sub-objects
     */
    public int getSubObjectCount()
    {
        return 0;
    }
    /**
     * Get the sub-objects of this object.
     *
     * @return null if there are no sub-objects, otherwise the sub-objects.
     */
    public ArrayList<Tradable> getSubObjects()
    {
        return null;
    }
    /**
     * Depth levels are computed from the live order lists rather than stored. For example, index
     * 32 is the third-best bid and index 51 is the second-best ask. A level beyond the current
     * depth gives null.
     */
    public Price getLevel(int index)
    {
        // indexes 30-49 are bid depth levels, 50-69 are ask depth levels
        if (index >= 30 && index < 30 + 20)
        {
            if (index - 30 >= bidDom.size())
                return null;
            return (Price)bidDom.get(index - 30);
        }
        if (index >= 50 && index < 50 + 20)
        {
            if (index - 50 >= askDom.size())
                return null;
            return askDom.get(index - 50);
        }
        // Index 0 (best bid) and index 1 (best ask) prefer the top of the depth. They fall back to
        // the stored slot only when that side of the book is empty.
        if (index == 0)
        {
            Price p = getPrice(Tradable.DOM_BID_PRICE);
            if (p != null)
                return p;
        }
        else if (index == 1)
        {
            Price p = getPrice(Tradable.DOM_OFFER_PRICE);
            if (p != null)
                return p;
        }
        else if (index == 5)
        {
            // Index 5 is taken from the newest entry in the last-traded buffer, since
            // setLastTradedPrice inserts at position 0. It never reads the prices array.
            if(this.lastPrices.size() > 0)
            {
                return (Price)this.lastPrices.get(0);
            }else
            {
                return null;
            }
        }
        return prices[index];
    }
    /**
     * Get the value of a price.
     */
    public Price getPrice(int index, boolean isImplied)
    {
        // An implied price is used only if it improves on the direct one: a higher bid or a lower
        // ask. For example, an implied bid of 101 beats a direct bid of 100. Otherwise, or if no
        // implied price exists, the direct price is returned.
        if (isImplied)
        {
            if (index == 0 || index == 30)
            {
                Price implied = getPrice(Tradable.IMPLIED_BID_PRICE);
                Price price = getPrice(Tradable.BID_PRICE);
                if (implied != null &&
                    (price == null
                     || implied.getPrice() > price.getPrice()))
                {
                    return implied;
                }
            }
            else if (index == 1 || index == 50)
            {
                Price implied = getPrice(Tradable.IMPLIED_OFFER_PRICE);
                Price price = getPrice(Tradable.OFFER_PRICE);
                if (implied != null
                    && (price == null
                        || implied.getPrice() < price.getPrice()))
                {
                    return implied;
                }
            }
        }
        return getPrice(index);
    }

    /**
     * Get a price for a given signature.
     */
    public Price getBookEntryByType(DigestFactory signature, int index)
    {
        return getPrice(index);
    }
    /**
     * Set a price.
     * @param price a String representation of the price value.
     * @param volume the volume of the price, 0 if unknown.
     * @param priceType the type of price.
     */
    public void setPrice(String price, int volume, int priceType, Date time)
    {
        // The price slot is chosen by priceType and must lie within 0 to 105, or an
        // ArrayIndexOutOfBoundsException is thrown. Price text that does not parse throws
        // NumberFormatException. The tick size of 0.005 and the 1000 ticks per point are fixed
        // here and do not come from the commodity.
        prices[priceType] = new EEDecimalPrice(Double.parseDouble(price),0.005,1000, volume,priceType);
        updatePrices(prices);
    }

    /**
     * Set a price.
     * @param price a long representation of the price value.
     * @param volume the volume of the price, 0 if unknown.
     * @param priceType the type of price.
     */
    public void setPrice(long price, int volume, int priceType, Date time)
    {

    }
    /**
     * Get an array of all the prices that are managed; each type of price has a specific
     * place in the array.
     */
    public Price[] getBookEntries()
    {
        return null;
    }
    /**
     * Create a price for the specified price value.
     */
    public Price getPriceFor(double price)
    {
        // Prices created here use the commodity's tick size and ticks per point, so a commodity
        // must be set first. The volume is set to 100, and type 0 (the bid side) is used.
        return new EEDecimalPrice(price, getTickSize(), this.getTicksPerPoint(), 100, 0);
    }
    /**
         * Create a price for the specified price value on the given side.
         */
    public Price getPriceFor(double price,boolean side)
    {
      // true gives a bid-side price (type 0) and false gives an ask-side price (type 1).
      if(side)
        return new EEDecimalPrice(price,getTickSize(),this.getTicksPerPoint(),100, 0);
      else
        return new EEDecimalPrice(price,getTickSize(),this.getTicksPerPoint(),100, 1);
    }

    /**
     * Create a price for the specified textual price value.
     */
    public Price getBookEntryByName(String price)
    {
        try
        {
            double d = Double.parseDouble(price);
            return new EEDecimalPrice(d, getTickSize(), this.getTicksPerPoint(), 100, 0);
        }
        catch (NumberFormatException ex)
        {

        }
        // Price text that does not parse gives null rather than an exception.
        return null;
    }

    /**
     * Sets the market status of this tradable
     * @param statusCode the status code
     * @param statusName the statusName
     */

    public void setStatus(int statusCode, String statusName)
    {
        // The new name is compared by reference, not by text, so an equal but separate String
        // still counts as a change.
        if (statusName != status)
        {
            status = statusName;
            fireStatusEvent(new StatusEvent(this, 1));
        }
    }
    /**
     * A single event object is created lazily and shared by all status listeners. The listener
     * list alternates class and instance, so the instances sit at the odd indexes.
     */
    public void fireStatusEvent(StatusEvent statusEvent)
    {
        StatusEvent evt = null;
        if (statusListeners != null)
        {
            Object[] statusListenerList = statusListeners.getListenerList();
            // Notify each registered status listener
            int count = statusListenerList.length;
            for (int i = 0; i < count; i += 2)
            {
                if (statusListenerList[i] == BookListener.class)
                {
                    ((BookListener)statusListenerList[i + 1]).statusChange(new StatusChangeEvent(this, 1));
                    continue;
                }
                if (evt == null)
                {
                    evt = new StatusEvent(this, 1);
                }

                ((StatusListener)statusListenerList[i + 1])
                    .statusChange(evt);
            }
        }
    }

    /**
     * Get the market status of this tradable.
     * @return status. Defaults to "Op"
     */
    public String getStrikes()
    {
        return status;
    }
    /**
     * @return market status code
     */
    public int getMarketStatusCode()
    {
        return 0;
    }

    public int getSubscriptionCount()
    {
        return getMarketStatusCode();
    }
    /**
     * @return last time at which market status for this tradable was changed
     */
    public Date getMarketStatusTimeStamp()
    {
        return null;
    }
    public ListModel getBookModel(AbstractTradable2 acct)
    {
        if (acct == null)
            return null;
        // getTraderPosition returns null for a null account. That case is caught above, before it
        // is dereferenced.
        EETraderPosition position = (EETraderPosition)getTraderPosition(acct);
        return position.getLegModel();
    }

    public com.peltalor.api.Position getTraderPosition(TraderAccount traderAccount)
    {
        if(traderAccount != null)
        {
            EEOrderManager orderMgr = (EEOrderManager)session.getOrderManager();
            return orderMgr.getPosition((EETraderAccount)traderAccount,this);
        }
        return null;
    }

    public com.peltalor.api.Position getBookView(AbstractTradable2 traderAccount)
    {
        return getTraderPosition(traderAccount);
    }
    /**
     * Adds a TraderPositionListener to a tradable
     * @param traderAccount
     * @param l
     */
    public void addBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l)
    {
        // A null account gives a null position here, and then a NullPointerException.
        EETraderPosition position = (EETraderPosition)getTraderPosition(traderAccount);
        position.addPositionListener(l);
    }
    public void addBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l)
    {
        EETraderPosition position = (EETraderPosition)getTraderPosition(traderAccount);
        position.addChangeListener(l);
    }

    /**
     * Removes a TraderPositionListener from a tradable
     * @param traderAccount
     * @param l
     */
    public void removeBookSubscriber(AbstractTradable2 traderAccount, PositionEventListener l)
    {

    }
    public void removeBookRequestListener(AbstractTradable2 traderAccount, PositionUpdateListener l)
    {
    }

    public BuyingPower getBuyingPower(TraderAccount traderAccount)
    {
        return null;
    }
    public double computeBookValue(AbstractTradable2 traderAccount, Price price, int lots)
    {

        return 100;
    }
    public double getTheoreticalValue()
    {
        return 1.0;
    }

    /**
     * Get the number of increments per point
     */
    public int getPriceDecimals()
    {
        // This needs a commodity to be set, or it throws NullPointerException. The same applies to
        // getCommodity and to every price built from them.
        EECommodity comm = (EECommodity)getCommodity2();
        return comm.getTicksPerPoint();
    }
    /**
     * Get the size of an increment (the smallest value that the price can be incremented by).
     */
    public double getCommodity()
    {
        EECommodity comm = (EECommodity)getCommodity2();
        return comm.getTickSize();
    }
    /**
     * Test whether the prices are fractional or not.
     */
    public boolean isFractional()
    {
        return false;
    }

    /**
     * Adds the specified DOMPriceListener to receive DOM price events from this component.
     */
    public void addQuoteListener(PriceChangeListener l)
    {
        // A new DOM listener is sent a full change event at once, so it can draw the current book
        // without waiting for the next tick.
        addStateListener(l);
        l.priceChange(new PriceEvent(this, null, Integer.valueOf(0), 65535, 65535));
    }

    /**
     * Removes the specified DOMPriceListener so that it no longer receives DOM price events from this component.
     */
    public void removeQuoteListener(PriceChangeListener l)
    {
        removeStateListener(l);
    }
    /**
     * Adds the specified settlement price listener.
     */
    public void addAccountListener2(PriceChangeListener l)
    {
    }

    /**
     * Removes the specified settlement price listener.
     */
    public void removeAccountListener2(PriceChangeListener l)
    {
    }


    /**
     * The exchange is taken from the commodity, so commodity must not be null. The tradable is
     * then mapped under its full display name.
     */
    public void setCommodity(EECommodity commodity)
    {
        this.commodity = commodity;
        exchange = commodity.getExchange();
        EERefDataManager refMgr = (EERefDataManager)session.getDataSource();
        refMgr.mapTradableOnFullDisplayName(getFullDisplayName(), null, this);
    }

    /**
     * Takes a series of prices and updates to the internal price array. All existing prices of the same types are overwritten.
     * @param prices This array contains all the individual price values to be updated.
     */
    public void updatePrices(Price[] prices)
    {
    	// Each price is stored in the slot given by its own type, not by its place in the argument
    	// array. Null entries are skipped. A single event is queued for the whole batch.
    	int pricetypes[];
    	pricetypes=new int[prices.length];
    	for (int i=0;i<prices.length;i++)
    	{
    		if (prices[i]!=null){
    		pricetypes[i]=prices[i].getType();
    		this.prices[pricetypes[i]]=prices[i];}
    	}
    	queuePriceEvent();
    }

	public void clearAllPrices()
	{
		for (int i=0;i<prices.length;i++)
		{
			if (prices[i]!=null){
			this.prices[i]=null;}
		}
    }

    public void clearPrice(int priceType)
    {
    	int pricetypes[];
    	pricetypes=new int[prices.length];
    	for (int i=0;i<prices.length;i++)
    	{
    		if (prices[i]!=null){
    		pricetypes[i]=prices[i].getType();
    		this.prices[pricetypes[i]]=null;}
    	}
    }

    /**
     * Get a subscription ID for a specific type of subscription.
     */
    public String getSubscriptionId(int type)
    {
        return getFullDisplayName();
    }
    /**
     * A cumulative volume replaces the stored one. A non-cumulative volume is added to the stored
     * total for its type, and the sum is stored as a new cumulative volume. Only that second path
     * notifies the session's block-trade monitors.
     */
    public void setBlockTrade(BlockTradeVolume bt)
    {
        if (bt.isCumulative())
        {
            blockTradeVolumes.put(bt.getType(), bt);
            // The type's bit is set in the bitmap. The bitmap is sent with the next price event
            // and cleared once that event is built.
            changeInBlockTrade = bt.getType().addToBitmap(changeInBlockTrade);
            queuePriceEvent();
        }
        else
        {
            BlockTradeVolume btv = blockTradeVolumes.get(bt.getType());
            int cumulativeVolume = bt.getVolume();
            if (btv != null)
            {
                cumulativeVolume += btv.getVolume();
            }
            AbstractBlockTradeVolume abtv = new AbstractBlockTradeVolume(bt.getType(), cumulativeVolume, true, bt.getTime())
            {
                public Tradable getTradable()
                {
                    return EETradable.this;
                }
            };
            blockTradeVolumes.put(bt.getType(), abtv);
            changeInBlockTrade = bt.getType().addToBitmap(changeInBlockTrade);
            queuePriceEvent();
            session.addBlockTradeVolume(bt);
        }
    }
    /**
         * Get block trade
       */
    public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type btt)
    {
        return blockTradeVolumes.get(btt);
    }
/* (non-Javadoc)
 * @see com.peltalor.api.Tradable#clearBlockTrades()
 */
    public void clearBlockTrades() {

    }

    /**
     * Bids are kept in descending price order and asks in ascending order, so the first element of
     * each list is always the best level. Prices within 0.00001 of each other count as the same
     * level.
     */
    private MarketPrice addOrderToDepth(EEOrder order)
    {
        if (order.getBuySell() == Side.BUY)
        {
            ListIterator iter = bidDom.listIterator();
            double np = order.getOrderInfo().getPrice().getPrice();
            while (iter.hasNext())
            {
                MarketPrice price = (MarketPrice)iter.next();
                double mp = price.getPrice();
                if (Math.abs(mp - np) < 0.00001)
                {
                    price.addOrder(order);
                    return price;
                }
                if (np > mp)
                {
                    price = new MarketPrice(np, getTickSize(), getTicksPerPoint(), 0);
                    price.addOrder(order);
                    // This steps back over the worse level just read, so the new level is inserted
                    // in front of it and the sort order holds.
                    iter.previous();
                    iter.add(price);
                    return price;
                }
            }
            MarketPrice price = new MarketPrice(np, getTickSize(), getTicksPerPoint(), 0);
            price.addOrder(order);
            bidDom.addLast(price);
            return price;
        }
        else
        {
            ListIterator iter = askDom.listIterator();
            double np = order.getOrderInfo().getPrice().getPrice();
            while (iter.hasNext())
            {
                MarketPrice price = (MarketPrice)iter.next();
                double mp = price.getPrice();
                if (Math.abs(mp - np) < 0.00001)
                {
                    price.addOrder(order);
                    return price;
                }
                if (np < mp)
                {
                    price = new MarketPrice(np, getTickSize(), getTicksPerPoint(), 0);
                    price.addOrder(order);
                    iter.previous();
                    iter.add(price);
                    return price;
                }
            }
            MarketPrice price = new MarketPrice(np, getTickSize(), getTicksPerPoint(), 0);
            price.addOrder(order);
            askDom.addLast(price);
            return price;
        }
    }

    /**
     * Order type 2 is matched against the opposite side and any remainder rests in the depth. Type
     * 1 is matched and any remainder is cancelled. Orders of any other type are not matched, but
     * they are still watched and still queue an event.
     */
    public synchronized void addOrder(Order order) throws OrderException
    {
        MarketPrice bid = bidDom.size() > 0 ? bidDom.getFirst() : null;
        MarketPrice offer = askDom.size() > 0 ? askDom.getFirst() : null;

        // order type id 2 rests in the depth, order type id 1 is cancelled if not fully matched
        if (order instanceof EEOrder && order.getBuySell() == Side.BUY && order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT)
        {
            matchOrder((EEOrder)order, askDom);
            if (order.getOrderInfo().getWorkingLots() > 0)
            {
                addOrderToDepth((EEOrder)order);
            }
        }
        else if (order instanceof EEOrder && order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT)
        {
            matchOrder((EEOrder)order, bidDom);
            if (order.getOrderInfo().getWorkingLots() > 0)
            {
                addOrderToDepth((EEOrder)order);
            }
        }
        else if (order instanceof EEOrder && order.getBuySell() == Side.BUY && order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET)
        {
            matchOrder((EEOrder)order, askDom);
            if (order.getOrderInfo().getWorkingLots() > 0)
            {
                session.getOrderManager().cancel(order);
            }
        }
        else if (order instanceof EEOrder && order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET)
        {
            matchOrder((EEOrder)order, bidDom);
            if (order.getOrderInfo().getWorkingLots() > 0)
            {
                session.getOrderManager().cancel(order);
            }
        }

        // From here on, any property change on the order queues a price event through
        // propertyChange.
        order.addPropertyChangeListener(this);
        queuePriceEvent();
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        if (propertyChangeEvent.getSource() instanceof EEOrder)
        {
            queuePriceEvent();
        }
    }

    /**
     * Levels are consumed from the best one onward. A level left with zero volume is dropped and
     * matching carries on at the next level. Matching stops at the first level that still has
     * volume after a match, or once the book side is empty.
     */
    private void matchOrder(EEOrder order, LinkedList dom)
    {
        while (dom.size() > 0)
        {
            MarketPrice price = (MarketPrice)dom.getFirst();
            price.getType();
            order.getOrderInfo().getWorkingLots();
            price.match(order);
            if (price.getVolume() == 0)
            {
                dom.remove(price);
            }
            else
            {
                return;
            }
        }
    }

    private void addPrice(MarketPrice price)
    {
        if (price.getType() == 0)
        {
            ListIterator iter = bidDom.listIterator();
            while (iter.hasNext())
            {
                MarketPrice mp = (MarketPrice)iter.next();
                if (Math.abs(price.getPrice() - mp.getPrice()) < 0.000001)
                {
                    mp.merge(price);
                }
                else if (price.getPrice() > mp.getPrice())
                {
                    iter.previous();
                    iter.add(price);
                    return;
                }
            }
        }
        else
        {
            ListIterator iter = bidDom.listIterator();
            while (iter.hasNext())
            {
                MarketPrice mp = (MarketPrice)iter.next();
                if (Math.abs(price.getPrice() - mp.getPrice()) < 0.000001)
                {
                    mp.merge(price);
                }
                else if (price.getPrice() > mp.getPrice())
                {
                    iter.previous();
                    iter.add(price);
                    return;
                }
            }
        }
    }

    /**
         * Gets a ListModel of the recently traded prices
         **/
    public ListModel getOrderModel()
    {
        // The buffer is created on demand, and recording starts each time the list is requested.
        if (this.lastPrices == null)
        {
            this.lastPrices = new LastTradedPriceBuffer(this);
        }
        this.lastPrices.startRecording();
        return this.lastPrices;
    }

    void removeOrder(EEOrder order)
    {
        if (order.getBuySell() == Side.BUY)
        {
            removeOrder(order, bidDom);
        }
        else
        {
            removeOrder(order, askDom);
        }
        queuePriceEvent();
    }

    /**
     * Every level on the side is checked, and any level whose volume falls to zero is removed from
     * the book.
     */
    private synchronized void removeOrder(EEOrder order, LinkedList dom)
    {
        Iterator iter = dom.iterator();
        while (iter.hasNext())
        {
            MarketPrice price = (MarketPrice)iter.next();
            price.removeOrder(order);
            if (price.getVolume() == 0)
            {
                iter.remove();
            }
            order.removePropertyChangeListener(this);
        }
    }

    /**
     * The trade is placed at the front of the buffer, so getPrice(5) returns it. Slot 25 adds up
     * traded volume, with a price of 0. Slot 26 is replaced when the trade is above the stored
     * high, and slot 27 when it is below the stored low. The first trade seeds all three slots.
     */
    public void setLastTradedPrice(EEPrice lastTradedPrice)
    {
        // slot 25 holds the accumulated volume, 26 the high and 27 the low
        this.lastPrices.add(0, lastTradedPrice);
        if (this.prices[25] == null)
        {
            prices[25] = new EEDecimalPrice(0.0, getTickSize(), getTicksPerPoint(), lastTradedPrice.getVolume(), 25);
        }
        else
        {
            EEDecimalPrice p = (EEDecimalPrice)prices[25];
            p.setVolume(p.getVolume() + lastTradedPrice.getVolume());
        }
        if (this.prices[26] == null)
        {
            prices[26] = new EEDecimalPrice(lastTradedPrice.getPrice(), getTickSize(), getTicksPerPoint(), 1, 26);
        }
        else
        {
            EEDecimalPrice high = (EEDecimalPrice)this.prices[26];
            if (high.getPriceOffset(lastTradedPrice) < 0)
            {
                this.prices[26] = new EEDecimalPrice(lastTradedPrice.getPrice(), getTickSize(), getTicksPerPoint(), 1, 26);
            }
        }
        if (this.prices[27] == null)
        {
            prices[27] = new EEDecimalPrice(lastTradedPrice.getPrice(), getTickSize(), getTicksPerPoint(), 1, 27);
        }
        else
        {
            EEDecimalPrice high = (EEDecimalPrice)this.prices[27];
            if (high.getPriceOffset(lastTradedPrice) > 0)
            {
                this.prices[27] = new EEDecimalPrice(lastTradedPrice.getPrice(), getTickSize(), getTicksPerPoint(), 1, 27);
            }
        }
    }

    /**
         * Sets a volume
         * @param volume the volume
         * @param priceType the price type
         * @param timestamp the timestamp
         **/
    public void setVolume(int volume, int priceType, Date timestamp)
    {
    }

    /**
         * Sets the price
         * @param quotedPrice the price to be set as String
         * @param priceType the price type
         * @param changeTime the date and time when the price was last changed
         **/

    public void setPrice(String quotedPrice, int priceType, Date changeTime)
    {
    }

    /**
         * Sets the price
         * @param tickPrice the price to be set as an integer (used if tick size and tick per point are known)
         * @param priceType the price type
         * @param changeTime the date and time when the price was last changed
         **/

    public void setPrice(long tickPrice, int priceType, Date changeTime)
    {
    }

    public String toString()
    {
        return getShortDisplayName();
    }

    public PriceFormat getPriceFormat()
    {
        return session.getDataSource().getPriceFormat(this);
    }

    /**
     * Price and status listeners are dropped, and the tradable is removed from its commodity, so
     * commodity must be set before a purge.
     */
    public boolean doPurge()
    {
        this.listeners = null;
        this.statusListeners = null;
        this.commodity.removeTradable(this);
        return true;
    }

	/**
	 * Orders for this tradable are purged after the base removal has run.
	 */
	public void removeExpired() {
		super.removeExpired();
		EEOrderManager orderManager = (EEOrderManager)session.getOrderManager();
		orderManager.purgeOrders(this);
	}

    /*
      * queues price update event .These events will be fired on a separate thread every 100 millisecond,
     * if a queue is not empty
     */
    public void queuePriceEvent()
    {
        // The set holds each tradable at most once. Many changes made within one 100 ms window
        // therefore produce a single price event for this tradable.
        synchronized(EETradable.priceUpdates)
        {
            priceUpdates.add(this);
        }
    }

    /*
     * Fires all price events
     */

    public static void firePriceEvents()
    {

        // This size check runs without the lock, so an update queued at the same moment may wait
        // until the next timer tick. It is never lost, because the queue is only cleared inside
        // the synchronized block.
        if(priceUpdates.size() == 0)
            return;

        HashSet<EETradable> copy;
        // here synchronize on priceUpdates, and copy the set. Then, rather than fire the events inside the
        // synchronize block, just process the copy and fire events
        synchronized(EETradable.priceUpdates)
        {

            // The pending set is cloned and cleared while the lock is held, and listeners are then
            // called outside it. This keeps queuePriceEvent from blocking while listeners run. A
            // tradable queued during delivery goes into the fresh set and fires on the next tick.
            copy = (HashSet<EETradable>)priceUpdates.clone();
            priceUpdates.clear();
        }
        EETradable tradable;
        for(Iterator<EETradable> iterator = copy.iterator();iterator.hasNext();) {

            tradable=iterator.next();

            // One event covers every change queued since the last tick. The block-trade bitmap
            // gathered by setBlockTrade travels with it, and is then reset so the next event
            // reports only newer block-trade changes.
            PriceEvent event = new PriceEvent(tradable,null,Integer.valueOf(0), 65535, tradable.changeInBlockTrade);
            // The bitmap is reset after the event has captured it, so later block-trade changes
            // start from zero.
            tradable.changeInBlockTrade = 0;
            if(tradable.listeners != null)
            {

                // getListeners returns an array, so listeners that add or remove themselves during
                // delivery do not disturb this loop.
                EventListener[] list = tradable.listeners.getListeners(PriceChangeListener.class);
                for (int i = 0; i < list.length; i++)
                {

                    ((PriceChangeListener)list[i]).priceChange(event);
                }
            }

        }


    }
    /**
 * Sets levels for At Best.
 * @param atBestBids
 * @param atBestOffers
 */

    public void setAtBest(List<AtBest> atBestBids, List<AtBest> atBestOffers)
    {

    }
    /**
     * Returns levels for At Best bids.
     */
    public List<NamedCode> getUnderlyings()
    {
    	return null;
    }
    /**
     * Returns levels for At Best offers.
     */
    public List<NamedCode> getDependents()
    {
    	return null;
    }
    /**
     * Returns At Best last buyer
     */
    public String getCurrency()
    {
    	return null;
    }
    /**
     * Returns At Best last seller
     */

    public String getUnit()
    {
    	return null;
    }
/**
     * Adds the specified Price Message listener to receive price message events from this component.
     * @param l Price Message listener
     */
    public void addPriceMessageListener(PriceMessageListener l)
    {
    }

    /**
     * Removes the specified Price Message listener so that it no longer receives Price Message events from this component.
     * @param l Price Message listener
     */
    public void removePriceMessageListener(PriceMessageListener l)
    {
    }
    /**
     * sends the Message Received event to price message listeners
     */

    public void firePriceMessageReceivedEvent(int priceMessageType)
    {

    }

    /**
     * Sets the last buyer field in at best.
      */
    public void setAtBestLastBuyer(String atBestLastBuyer)
    {
    }

    /**
     * Sets the last seller field in at best.
      */
    public void setAtBestLastSeller(String atBestLastSeller)
    {
    }


    public QuoteEntry getPrice5(Side side, int level)
    {
        return null;
    }

    public String getTickSizeText()
    {
        return null;
    }

    public boolean hasTotalVolumeChanged() {

      return true;
  }

	public void setLastTradedDateTime(Date ltDateTime) {
		lastTradedDateTime = ltDateTime;		
	}
	
    public Date getSettlementDate() {    	
    	return lastTradedDateTime;
    }    
	/**
	 * Get the NG handler of the tradable
	 * @return the NG handler of the tradable
	 */
	public String getIdentifier()
	{
		//Not implemented
		return null;
	}
	
	
	public void setNGHandler(String ngHandler){
		
	}
}
