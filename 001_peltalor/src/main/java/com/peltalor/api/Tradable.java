/*
 * Defines the contract for an instrument that can be traded: its identity and type, its expiry and
 * tick details, prices looked up by integer code, and listener hooks for prices, status,
 * counterparty orders and trader positions. The int constants below are the codes accepted by
 * getPrice(int), and their values leave fixed gaps between blocks of related codes. Listeners are
 * added and removed in matching pairs, and several pairs are keyed by a TraderAccount, so a remove
 * call takes the same account as its add. Through the extended interfaces an implementation is
 * also comparable, compound, displayable, expirable and a source of property changes.
 */
package com.peltalor.api;

import com.peltalor.api.common.CounterpartyOrder;
import com.peltalor.api.common.PriceSignature;
import com.peltalor.util.ConfigurableDisplayableObject;
import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.compound.CompoundObject;

import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

/**
 * Tradables compare to each other through Comparable, while TradableComparator in this package
 * gives an explicit ordering by exchange, commodity, type and date.
 */
public interface Tradable extends Comparable<Tradable>, CompoundObject<Tradable>, ConfigurableDisplayableObject, Expirable, PropertyChangeSource {
    
    /**
     * EMPTY sits alongside the real instrument kinds, so code that switches on getType() has to
     * handle it as well as the others.
     */
    public enum Type {
        CASH, DAILY_PROMPTS, FUTURE, OPTION, SETTLEMENT, STOCK, STRATEGY,
        PRISM_STRATEGY, SPOT_FX, CFD, EMPTY};
    
    /**
     * Argument to hasPriceSubscribers that chooses which kind of subscriber to check for.
     */
    public enum PriceSubscriberType {ANY, PRICE_LISTENER, PRICE_MESSAGE_LISTENER};
    
	/**
	 * These negative codes lie outside the range 0 to PRICE_COUNT - 1, so they can never collide
	 * with a book or market price code.
	 */
	public static final int FREE_STANDING_PRICE				= -1;
	public static final int FREE_STANDING_BID_PRICE			= -2;
	public static final int FREE_STANDING_OFFER_PRICE		= -3;
	public static final int BID_PRICE						= 0;
	public static final int OFFER_PRICE						= 1;
	public static final int IMPLIED_BID_PRICE				= 2;
	public static final int IMPLIED_OFFER_PRICE				= 3;
	public static final int RFQ_PRICE						= 4;
	public static final int LAST_PRICE						= 5;
	public static final int USER_ENTERED_PRICE				= 6;
	public static final int TOTAL_PRICE						= 25;
	public static final int HIGH_PRICE						= 26;
	public static final int LOW_PRICE						= 27;
	public static final int OPENING_PRICE					= 28;
	public static final int CLOSING_PRICE					= 29;
	/**
	 * DOM_BID_PRICE is 30 and DOM_OFFER_PRICE is 50, a gap of 20 that equals DOM_PRICE_COUNT. The
	 * offer block, 50 + 20, ends just before LIMIT_UPPER at 70.
	 */
	public static final int DOM_BID_PRICE					= 30;
	public static final int DOM_OFFER_PRICE					= 50;
	public static final int LIMIT_UPPER						= 70;
	public static final int LIMIT_LOWER						= 71;
	public static final int EXECUTION_UP					= 72;
	public static final int EXECUTION_DOWN					= 73;
	public static final int REFERENCE_PRICE					= 74;
	public static final int STANDARD_SETTLEMENT_PRICE		= 75;
	public static final int TODAYS_SETTLEMENT_PRICE			= 76;
	public static final int YESTERDAYS_SETTLEMENT_PRICE		= 77;
	public static final int INDICATIVE_BID_PRICE			= 78;
	public static final int INDICATIVE_OFFER_PRICE			= 79;
	public static final int TGE_MARKET_BID_PRICE			= 80;
	public static final int TGE_MARKET_OFFER_PRICE			= 81;
	public static final int AT_BEST_BID_PRICE				= 82;
	public static final int AT_BEST_OFFER_PRICE				= 83;
	public static final int OVER_BID_PRICE					= 84;
	public static final int OVER_OFFER_PRICE				= 85;
	public static final int UNDER_BID_PRICE					= 86;
	public static final int UNDER_OFFER_PRICE				= 87;
	public static final int NARIYUKI_BID_PRICE				= 88;
	public static final int NARIYUKI_OFFER_PRICE			= 89;
	public static final int OPEN_INTEREST					= 90;
	public static final int SESSION_WEIGHTED_AVG_PRICE		= 91;
	public static final int PREV_SESSION_WEIGHTED_AVG_PRICE	= 92;
	public static final int DAY_WEIGHTED_AVG_PRICE			= 93;
	public static final int PREV_DAY_WEIGHTED_AVG_PRICE		= 94;
	public static final int OPEN_FIXING_PRICE				= 95;
	
	public static final int NON_AGGREGATED_DOM_BID_PRICE	= 96;
	public static final int NON_AGGREGATED_DOM_OFFER_PRICE	= 97;
	
	public static final int INDICATIVE_PRICE				= 98;
	
	public static final int RFQI_BID_PRICE					= 99;
	public static final int RFQI_OFFER_PRICE				= 100;
	public static final int RFQI_2_SIDES_PRICE				= 101;
	
	public static final int RFQT_BID_PRICE					= 102;
	public static final int RFQT_OFFER_PRICE				= 103;
	public static final int RFQT_2_SIDES_PRICE				= 104;
	public static final int RFQT_CROSS_PRICE				= 105;
	
	/**
	 * PRICE_COUNT is one more than the highest code, RFQT_CROSS_PRICE at 105, so it can size an
	 * array indexed by codes 0 to 105. A new code above 105 needs this value raised to match.
	 */
	public static final int PRICE_COUNT						= 106;
	/**
	 * At 999, RESTRICTED_PRICE is far above PRICE_COUNT, so it falls outside the indexed code
	 * range.
	 */
	public static final int RESTRICTED_PRICE				= 999;
	public static final int LAST_PRICE_COUNT				= 20;
	public static final int DOM_PRICE_COUNT                 = 20;
	public static final int MAX_COUNTER_PARTY_ORDER_COUNT	= 10;
	/**
	 * These two are String values rather than int codes, so they cannot be passed to
	 * getPrice(int).
	 */
	public static final String AT_BEST_OFFER_PRICES_CHANGED = "AtBestOffer";
	public static final String AT_BEST_BID_PRICES_CHANGED   = "AtBestBid";
    /**
     * Both constants are null with a declared type, so callers compare against them with ==; any
     * method call on them throws NullPointerException.
     */
    public static final ListModel NO_FUTURE                 = null;
    public static final Commodity NO_COMMODITY              = null;

    public static final int DEFAULT_TRADABLE_SUBTYPE		= 0;

	public String getName();
	public String getDate();
	public Tradable.Type getType();
	/**
	 * TradableComparator reads a DAILY_PROMPTS subtype of 1 as a rolling prompt, so subtype values
	 * change how tradables are ordered.
	 */
	public int getSubtype();
	public CounterpartyOrder getCounterpartyOrder(BuySell buySell, int level);
	public void addCounterpartyOrderListener(CounterpartyOrderListener l);
	public void removeCounterpartyOrderListener(CounterpartyOrderListener l);

	@Override
	public String getTypeDescription();

	public Date getExpiryDate();

	public Date getLastTradeDate();

	public int getTicksPerPoint();
	public double getTickSize();
	public Exchange getExchange();
	public String getCFICode();

	@Override
	public Commodity getCommodity();

	@Override
	public boolean hasCommodity();

    public boolean hasPriceSubscribers(final PriceSubscriberType priceSubscriberType);

    public boolean hasTotalVolumeChanged();

	public void addPriceListener(PriceListener priceListener);

	public void removePriceListener(PriceListener priceListener);

	public void addMarketPriceListener(PriceListener priceListener);

	public void removeMarketPriceListener(PriceListener priceListener);

	public void addDOMPriceListener(PriceListener priceListener);

	public void removeDOMPriceListener(PriceListener priceListener);

	public void addStatusListener(StatusListener statusListener);

	public void removeStatusListener(StatusListener statusListener);

	/**
	 * priceCode is one of the int constants declared above, for example BID_PRICE (0) or a DOM
	 * code from 30 upward.
	 */
	public Price getPrice(int priceCode);
	
	public BlockTradeVolume getBlockTrade(BlockTradeVolume.Type type);

	public Price getPrice(int orderBookIndex, boolean checkAtBest);

	public Price getPriceSigned(PriceSignature sig, int signatureCodeObfuscator);

	public Price[] getPrices();

	@Deprecated
	public Price getPriceFor(double price);

	@Deprecated
	public Price getPriceFor(double price, boolean orderBookOnly);

	@Deprecated
	public Price getPriceFor(String tag);

	public String getMarketStatus();

	public int getMarketStatusCode();

	public Date getMarketStatusTimeStamp();

	public ListModel getPositionAdjustments(TraderAccount account);

	public TraderPosition getTraderPosition(TraderAccount account);

	/**
	 * Position listeners are registered per TraderAccount, so undoing a registration needs the
	 * same account and listener pair passed to the matching remove method.
	 */
	public void addTraderPositionListener(TraderAccount account, TraderPositionListener positionListener);

	public void addTotalPositionListener(TraderAccount account, TotalPositionListener totalPositionListener);

	public void removeTraderPositionListener(TraderAccount account, TraderPositionListener positionListener);

	public void removeTotalPositionListener(TraderAccount account, TotalPositionListener totalPositionListener);

	/**
	 * The margin depends on both a price and a quantity and may fail with OrderException, which
	 * callers must catch or declare.
	 */
	public double getMarginForTrade(TraderAccount traderAccount, Price price, int quantity) throws OrderException;

	public double getOnePoint();
	
	public String getCode();

	public ListModel getLastTradedPrices();

    /**
     * Adds a settlement price listener.
     *
     * @param priceListener the listener to add
     */
	public void addSettlementPriceListener(PriceListener priceListener);

	public void removeSettlementPriceListener(PriceListener priceListener);

	public PriceFormat getPriceFormat();
    public java.util.List<AtBest> getAtBestBids();
    public java.util.List<AtBest> getAtBestOffers();

    public String getAtBestLastBuyer();
    public String getAtBestLastSeller();

    /**
	 * Returns the exchange maturity code.
	 */
	public String getExternalMaturityCode();
	public int getLastRFQVolume(RFQ.Type type, RFQ.Side side);
    public Date getLastTradedDateTime();

    /**
     * Set the nativeGateway code for this tradable.
     * 
     * @param ngHandler the handler code
     */
    public void setNGHandler(String ngHandler);


    /**
     * Gets the nativeGateway code for this tradable.
     *
     * @return the code or null if nativegateway code is not set
     */
    public String getNGHandler();


    
    
    /**
     * Price message listeners are registered separately from PriceListener, and
     * PriceSubscriberType has a value for each of the two kinds, which hasPriceSubscribers checks.
     */
    public void addPriceMessageListener(final PriceMessageListener listener);
    public void removePriceMessageListener(final PriceMessageListener listener);

}
