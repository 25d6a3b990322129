/*
 * Declares the contract for one tradable instrument: numeric price codes for reading levels, a
 * type enum, listener registration for state, book, quote and account changes, book subscriptions
 * keyed by an AbstractTradable2 subscriber, and descriptive data such as expiry, currency and tick
 * size. Several accessors come as default pairs whose bodies call each other, so an implementing
 * class must override at least one member of every pair or a call to either recurses until a
 * StackOverflowError. Other defaults forward to an abstract method and so always reach
 * implementation code.
 */
package com.peltalor.api;

import java.util.Date;
import java.util.List;

import javax.swing.ListModel;

import com.peltalor.api.common.DigestFactory;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.util.MutableDisplayName;
import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.compound.CompoundObject;

/**
 * Represents a single tradable contract, such as a future, an option or a
 * stock.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public interface Tradable extends Expirable, PropertyChangeSource, CompoundObject<Tradable>, MutableDisplayName, Comparable<Tradable> {

	// The free-standing codes are negative, which keeps them apart from the codes 0 through 105
	// that PRICE_COUNT bounds.
	public static final int FREE_STANDING_PRICE        = -1;
	public static final int FREE_STANDING_BID_PRICE    = -2;
	public static final int FREE_STANDING_OFFER_PRICE  = -3;

	public static final int BID_PRICE                  = 0;

	public static final int OFFER_PRICE                = 1;

	public static final int IMPLIED_BID_PRICE          = 2;

	public static final int IMPLIED_OFFER_PRICE        = 3;

	public static final int RFQ_PRICE                  = 4;

	public static final int LAST_PRICE                 = 5;

	public static final int USER_ENTERED_PRICE         = 6;

	// TOTAL_PRICE equals LAST_PRICE plus LAST_PRICE_COUNT, 5 + 20 = 25, so the codes 7 through 24
	// have no name of their own here.
	public static final int TOTAL_PRICE                = 25;

	public static final int HIGH_PRICE                 = 26;

	public static final int LOW_PRICE                  = 27;

	public static final int OPENING_PRICE              = 28;

	public static final int CLOSING_PRICE              = 29;

	// DOM_OFFER_PRICE sits DOM_PRICE_COUNT above this code, 30 + 20 = 50, and LIMIT_UPPER sits the
	// same distance above that, 50 + 20 = 70.
	public static final int DOM_BID_PRICE              = 30;

	public static final int DOM_OFFER_PRICE            = 50;

	public static final int LIMIT_UPPER                = 70;

	public static final int LIMIT_LOWER                = 71;

	public static final int EXECUTION_UP               = 72;

	public static final int EXECUTION_DOWN             = 73;

	public static final int REFERENCE_PRICE            = 74;

	public static final int STANDARD_SETTLEMENT_PRICE  = 75;

	public static final int TODAYS_SETTLEMENT_PRICE    = 76;

	public static final int YESTERDAYS_SETTLEMENT_PRICE    = 77;

	public static final int INDICATIVE_BID_PRICE          = 78;

	public static final int INDICATIVE_OFFER_PRICE        = 79;

	public static final int TGE_MARKET_BID_PRICE          = 80;

	public static final int TGE_MARKET_OFFER_PRICE        = 81;

	public static final int AT_BEST_BID_PRICE             = 82;

	public static final int AT_BEST_OFFER_PRICE           = 83;

	public static final int OVER_BID_PRICE                = 84;

	public static final int OVER_OFFER_PRICE              = 85;

	public static final int UNDER_BID_PRICE               = 86;

	public static final int UNDER_OFFER_PRICE             = 87;

	public static final int NARIYUKI_BID_PRICE            = 88;

	public static final int NARIYUKI_OFFER_PRICE          = 89;

	public static final int OPEN_INTEREST                 = 90;

	public static final int SESSION_WEIGHTED_AVG_PRICE    = 91;

	public static final int PREV_SESSION_WEIGHTED_AVG_PRICE    = 92;

	public static final int DAY_WEIGHTED_AVG_PRICE        = 93;

	public static final int PREV_DAY_WEIGHTED_AVG_PRICE   = 94;

	public static final int OPEN_FIXING_PRICE             = 95;

	public static final int NON_AGGREGATED_DOM_BID_PRICE       = 96;

	public static final int NON_AGGREGATED_DOM_OFFER_PRICE     = 97;

	public static final int INDICATIVE_PRICE              = 98;

	public static final int RFQI_BID_PRICE                = 99;

	public static final int RFQI_OFFER_PRICE              = 100;

	public static final int RFQI_2_SIDES_PRICE            = 101;

	public static final int RFQT_BID_PRICE                = 102;

	public static final int RFQT_OFFER_PRICE              = 103;

	public static final int RFQT_2_SIDES_PRICE            = 104;

	public static final int RFQT_CROSS_PRICE              = 105;

	// One above the highest named code, RFQT_CROSS_PRICE at 105, so every code from 0 to 105 is
	// below it; the negative free-standing codes and RESTRICTED_PRICE at 999 fall outside that
	// range.
	public static final int PRICE_COUNT                = 106;

	public static final int RESTRICTED_PRICE           = 999;

	public static final int LAST_PRICE_COUNT             = 20;

	public static final int DOM_PRICE_COUNT           = 20;

	public static final int MAX_COUNTER_PARTY_ORDER_COUNT = 10;

	public static enum Type { CASH, DAILY_PROMPTS, FUTURE, OPTION, SETTLEMENT, STOCK, STRATEGY, PRISM_STRATEGY, SPOT_FX, CFD, EMPTY };

	public static enum PriceSubscriberType { ANY, PRICE_LISTENER, PRICE_MESSAGE_LISTENER };

	public static final String AT_BEST_OFFER_PRICES_CHANGED = "AtBestOffer";

	public static final String AT_BEST_BID_PRICES_CHANGED = "AtBestBid";

	// Both constants are null, so comparing a value against either is a plain null test.
	public static final ListModel NO_FUTURE = null;

	public static final Market NO_COMMODITY = null;

	public static final int DEFAULT_TRADABLE_SUBTYPE = 0;

	public String getName();

	public default String getSymbol2() {
		// Calls getDate, whose default calls straight back here; an implementation that overrides
		// neither recurses without end.
		return getDate();
	}

	/**
	 * The same as getSymbol2; an implementation gives one of the two.
	 */
	public default String getDate() {
		return getSymbol2();
	}

	public Type getTradableType();

	/**
	 * The same as getTradableType.
	 */
	public default Type getType() {
		// Forwards to the abstract getTradableType, so unlike the paired defaults this call always
		// reaches implementation code.
		return getTradableType();
	}

	public int getSubtype();


	public QuoteEntry getPrice5(Side side, int pricenum);

	public void addDepthListener( StatusListener l);

	public void removeDepthListener( StatusListener l);

	public String getLotSize();

	/**
	 * Adds a state listener.
	 *
	 * @param l the listener to be added
	 */
	public void addStateListener( PriceChangeListener l);

	/**
	 * Removes a state listener.
	 * @param l the listener to be removed
	 */
	public void removeStateListener( PriceChangeListener l);

	public void addBookListener( BookListener l);

	public void removeBookListener( BookListener l);

	public void addQuoteListener( PriceChangeListener l);

	public void removeQuoteListener( PriceChangeListener l);

	public void addAccountListener( PriceChangeListener l);

	public void removeAccountListener( PriceChangeListener l);

	public Price getLevel(int levelNo);

	/**
	 * The price of a level; the same as getLevel.
	 */
	public default Price getPrice(int priceCode) {
		// The code is handed unchanged to getLevel, so overriding getLevel is enough for both
		// methods to answer.
		return getLevel(priceCode);
	}

	public BlockTradeVolume getBlockTradeVolume(BlockTradeVolume.Type volType);

	public default Price getBookEntry( int bookLevel, boolean includingUserOrders) {
		// Forwards to getPrice(int, boolean), whose default forwards back here; the flag arrives
		// there as checkAtBest, renamed but with the same value, and one of the two must be
		// overridden.
		return getPrice(bookLevel, includingUserOrders);
	}

	/**
	 * The same as getBookEntry; an implementation gives one of the two.
	 */
	public default Price getPrice(int orderBookIndex, boolean checkAtBest) {
		return getBookEntry(orderBookIndex, checkAtBest);
	}

	public Price getBookEntryByType(DigestFactory factory, int bookLevel);

	public Price[] getBookEntries();

	@Deprecated
	public default Price getBookEntryByPrice( double price) {
		return getPriceFor(price);
	}

	/**
	 * The same as getBookEntryByPrice; an implementation gives one of the two.
	 */
	public default Price getPriceFor(double price) {
		return getBookEntryByPrice(price);
	}

	@Deprecated
	public Price getBookEntryByName( String name);

	public String getStrikes();

	public int getSubscriptionCount();

	public ListModel getBookModel( AbstractTradable2 subscriber);

	public Position getBookView( AbstractTradable2 subscriber);

	/**
	 * Returns the position the given trader account holds in this tradable.
	 */
	public Position getTraderPosition(TraderAccount account);

	public void addBookSubscriber(AbstractTradable2 subscriber, PositionEventListener bl);

	public void addBookRequestListener(AbstractTradable2 subscriber, PositionUpdateListener bl);

	public void removeBookSubscriber(AbstractTradable2 subscriber, PositionEventListener bl);

	public void removeBookRequestListener(AbstractTradable2 subscriber, PositionUpdateListener bl);

	public double computeBookValue(AbstractTradable2 subscriber, Price futures, int volume) throws OrderException;

	public double getTheoreticalValue();

	public default String getExchangeCode() {
		// Paired with getCode, which forwards back here; overriding neither makes both recurse
		// without end.
		return getCode();
	}

	/**
	 * The same as getExchangeCode; an implementation gives one of the two.
	 */
	public default String getCode() {
		return getExchangeCode();
	}

	public ListModel getOrderModel();

	public void addAccountListener2(PriceChangeListener l);

	public void removeAccountListener2(PriceChangeListener l);


	public boolean isActive();

	public default PriceFormat getStatus() {
		// Paired with getPriceFormat, which forwards back here; at least one of the two must be
		// overridden.
		return getPriceFormat();
	}

	/**
	 * The price format of this tradable; the same as getStatus. An implementation gives one of
	 * the two.
	 */
	public default PriceFormat getPriceFormat() {
		return getStatus();
	}


	public int getRfqPriceCode( RFQ.Type rfq, RFQ.Side side);


	/**
	 *
	 * @return the list of {@link NamedCode} objects
	 */
	public List<NamedCode> getUnderlyings();

	/**
	 *
	 * @return the list of {@link NamedCode} objects
	 */
	public List<NamedCode> getDependents();

	public String getCurrency();

	public String getUnit();

	public String getTickSizeText();

	public Date getSettlementDate();

	public String getIdentifier();

	public Date getExpiryDate();

	public default Date getExpiries() {
		// Paired with getLastTradeDate, which forwards back here; overriding neither makes both
		// recurse without end.
		return getLastTradeDate();
	}

	/**
	 * The same as getExpiries; an implementation gives one of the two.
	 */
	public default Date getLastTradeDate() {
		return getExpiries();
	}

	public int getPriceDecimals();

	/**
	 * The ticks per point of the price; the same as getPriceDecimals.
	 */
	public default int getTicksPerPoint() {
		// Follows getPriceDecimals unless overridden itself; overriding this one leaves
		// getPriceDecimals unchanged.
		return getPriceDecimals();
	}

	public double getCommodity();

	/**
	 * The tick size of the price; the same as getCommodity.
	 */
	public default double getTickSize() {
		// Returns whatever getCommodity gives, so overriding getCommodity changes the tick size
		// too, but not the other way round.
		return getCommodity();
	}

	public Exchange getExchange();

	// Distinct from getCommodity, which returns the double that getTickSize reports; this one
	// returns a Market.
	public Market getCommodity2();

}
