/*
 * Supplies a Swing table model for an options chain: each row holds an Option from the list model,
 * and its columns show book entries, RFQ counts and net positions read from two series linked to
 * that option, with the strike in a centre column. Only a window of list indices is shown. The
 * inner DisplayRange keeps how many entries lie below and above a strike and turns a last price
 * into low, strike and high indices. updateRange swaps the visible rows whenever that window
 * changes. Purges arriving through per-row ExpiryStatus listeners or a Bus listener empty the
 * table or drop references to purged contracts, and the visible row count is saved to and restored
 * from Preferences.
 */
package com.peltalor.tools.options;

import com.peltalor.api.Position;
import com.peltalor.api.Contract;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.options.initiators.ClickTradeInitiators;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.interconnect.Bus;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;

import org.apache.log4j.Logger;

/** 
 * The model used to display Options Tables
 */
public class OptionsTableModel extends AbstractTradableTableModel {
    /**
     * Shared by this model and its inner classes.
     */
    private final static Logger logger = Logger.getLogger(OptionsTableModel.class);
    /**
     * Created once per model; the constructor registers it on the Bus and dispose removes it.
     */
    private final ExpiryDelegateListener expiryListener = new ExpiryDelegateListener();
    /**
     * Supplies the implied-prices setting and the selected account that getValueAt passes to every
     * lookup, and has its selection cleared when an option is purged.
     */
    private OrderHandler orderHandler;

    /** CALL_BID_VOLUME field id */
    public static final int CALL_BID_VOLUME = 0;
    /** CALL_BID_PRICE field id */
    public static final int CALL_BID_PRICE = 1;
    /** CALL_OFFER_PRICE field id */
    public static final int CALL_OFFER_PRICE = 2;
    /** CALL_OFFER_VOLUME field id */
    public static final int CALL_OFFER_VOLUME = 3;
    /** CALL_INDICATIVE_BID_PRICE field id */
    public static final int CALL_INDICATIVE_BID_PRICE = 4;
    /** CALL_INDICATIVE_BID_SIZE field id */
    public static final int CALL_INDICATIVE_BID_SIZE = 5;
    /** CALL_INDICATIVE_OFFER_PRICE field id */
    public static final int CALL_INDICATIVE_OFFER_PRICE = 6;
    /** CALL_INDICATIVE_OFFER_SIZE field id */
    public static final int CALL_INDICATIVE_OFFER_SIZE = 7;
    /** CALL_LAST_PRICE field id */
    public static final int CALL_LAST_PRICE = 8;
    /** CALL_LAST_SIZE field id */
    public static final int CALL_LAST_SIZE = 9;
    /** CALL_TOTAL_SIZE field id */
    public static final int CALL_TOTAL_SIZE = 10;
    /** CALL_HIGH_PRICE field id */
    public static final int CALL_HIGH_PRICE = 11;
    /** CALL_LOW_PRICE field id */
    public static final int CALL_LOW_PRICE = 12;
    /** CALL_OPEN field id */
    public static final int CALL_OPEN = 13;
    /** CALL_SETTLEMENT_PRICE field id */
    public static final int CALL_SETTLEMENT_PRICE = 14;
    /** CALL_YDSP field id */
    public static final int CALL_YDSP = 15;
    /** CALL_NET_POSITION field id */
    public static final int CALL_NET_POSITION = 16;
    /** STRIKE_PRICE field id */
    public static final int STRIKE_PRICE = 17;
    /** CALL_RFQI_BID_VOLUME field id */
    public static final int CALL_RFQI_BID_VOLUME = 18;
    /** CALL_RFQI_OFFER_VOLUME field id */
    public static final int CALL_RFQI_OFFER_VOLUME = 19;
    /** CALL_RFQI_2_SIDES_VOLUME field id */
    public static final int CALL_RFQI_2_SIDES_VOLUME = 20;
    /** CALL_RFQT_BID_VOLUME field id */
    public static final int CALL_RFQT_BID_VOLUME = 21;
    /** CALL_RFQT_OFFER_VOLUME field id */
    public static final int CALL_RFQT_OFFER_VOLUME = 22;
    /** CALL_RFQT_2_SIDES_VOLUME field id */
    public static final int CALL_RFQT_2_SIDES_VOLUME = 23;
    /** CALL_RFQT_CROSS_VOLUME field id */
    public static final int CALL_RFQT_CROSS_VOLUME = 24;

    /** PUT_BID_VOLUME field id */
    public static final int PUT_BID_VOLUME = 25;
    /** PUT_BID_PRICE field id */
    public static final int PUT_BID_PRICE = 26;
    /** PUT_OFFER_PRICE field id */
    public static final int PUT_OFFER_PRICE = 27;
    /** PUT_OFFER_VOLUME field id */
    public static final int PUT_OFFER_VOLUME = 28;
    /** PUT_INDICATIVE_BID_PRICE field id */
    public static final int PUT_INDICATIVE_BID_PRICE = 29;
    /** PUT_INDICATIVE_BID_SIZE field id */
    public static final int PUT_INDICATIVE_BID_SIZE = 30;
    /** PUT_INDICATIVE_OFFER_PRICE field id */
    public static final int PUT_INDICATIVE_OFFER_PRICE = 31;
    /** PUT_INDICATIVE_OFFER_SIZE field id */
    public static final int PUT_INDICATIVE_OFFER_SIZE = 32;
    /** PUT_LAST_PRICE field id */
    public static final int PUT_LAST_PRICE = 33;
    /** PUT_LAST_SIZE field id */
    public static final int PUT_LAST_SIZE = 34;
    /** PUT_TOTAL_SIZE field id */
    public static final int PUT_TOTAL_SIZE = 35;
    /** PUT_HIGH_PRICE field id */
    public static final int PUT_HIGH_PRICE = 36;
    /** PUT_LOW_PRICE field id */
    public static final int PUT_LOW_PRICE = 37;
    /** PUT_OPEN field id */
    public static final int PUT_OPEN = 38;
    /** PUT_SETTLEMENT_PRICE field id */
    public static final int PUT_SETTLEMENT_PRICE = 39;
    /** PUT_YDSP field id */
    public static final int PUT_YDSP = 40;
    /** PUT_NET_POSITION field id */
    public static final int PUT_NET_POSITION = 41;

    /** PUT_RFQI_BID_VOLUME field id */
    public static final int PUT_RFQI_BID_VOLUME = 42;
    /** PUT_RFQI_OFFER_VOLUME field id */
    public static final int PUT_RFQI_OFFER_VOLUME = 43;
    /** PUT_RFQI_2_SIDES_VOLUME field id */
    public static final int PUT_RFQI_2_SIDES_VOLUME = 44;
    /** PUT_RFQT_BID_VOLUME field id */
    public static final int PUT_RFQT_BID_VOLUME = 45;
    /** PUT_RFQT_OFFER_VOLUME field id */
    public static final int PUT_RFQT_OFFER_VOLUME = 46;
    /** PUT_RFQT_2_SIDES_VOLUME field id */
    public static final int PUT_RFQT_2_SIDES_VOLUME = 47;
    /** PUT_RFQT_CROSS_VOLUME field id */
    public static final int PUT_RFQT_CROSS_VOLUME = 48;
    
    /** LOW_RANGE_INDEX field id */
    public static final int LOW_RANGE_INDEX = 0;
    /** STRIKE_INDEX field id */
    public static final int STRIKE_INDEX = 1;
    /** HIGH_RANGE_INDEX field id */
    public static final int HIGH_RANGE_INDEX = 2;

    /**
     * Column definitions in the order of the field ids above: position k must hold the column
     * whose id is k, since getValueAt and getTradableAtPosition switch on the same numbers. Of the
     * 49 entries, only the eight bid and offer price and volume columns for calls and puts carry a
     * click initiator. The RFQ columns declare Integer values and the rest Price. A new column
     * needs both an id and an entry at the matching position.
     */
    @SuppressWarnings("unchecked")
    public final static ColumnInfo[] COLUMN_INFOS = new ColumnInfo[] {
            new ColumnInfo<TradeInitiator>("CallBidVolume", Price.class, ClickTradeInitiators.CLICK_ON_CALL_BID_VOLUME_INITIATOR, null),
            new ColumnInfo<TradeInitiator>("CallBidPrice", Price.class, ClickTradeInitiators.CLICK_ON_CALL_BID_PRICE_INITIATOR, null),
            new ColumnInfo<TradeInitiator>("CallOfferPrice", Price.class, ClickTradeInitiators.CLICK_ON_CALL_OFFER_PRICE_INITIATOR, null),
            new ColumnInfo<TradeInitiator>("CallOfferVolume", Price.class, ClickTradeInitiators.CLICK_ON_CALL_OFFER_VOLUME_INITIATOR, null),

            new ColumnInfo<TradeInitiator>("CallIndicativeBidPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallIndicativeBidSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallIndicativeOfferPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallIndicativeOfferSize", Price.class, null, null),

            new ColumnInfo<TradeInitiator>("CallLastPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallLastSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallTotalSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallHighPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallLowPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallOpen", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallSettlementPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallYDSP", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("CallNetPosition", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("StrikePrice", Price.class, null, null),
            
            new ColumnInfo<TradeInitiator>("CallRFQIBidVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQIOfferVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQI2SidesVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQTBidVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQTOfferVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQT2SidesVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("CallRFQTCrossVolume", Integer.class, null, null),

            
            new ColumnInfo<TradeInitiator>("PutBidVolume", Price.class, ClickTradeInitiators.CLICK_ON_PUT_BID_VOLUME_INITIATOR, null),
            new ColumnInfo<TradeInitiator>("PutBidPrice", Price.class, ClickTradeInitiators.CLICK_ON_PUT_BID_PRICE_INITIATOR, null),
            new ColumnInfo<TradeInitiator>("PutOfferPrice", Price.class, ClickTradeInitiators.CLICK_ON_PUT_OFFER_PRICE_INITIATOR,
                    null),
            new ColumnInfo<TradeInitiator>("PutOfferVolume", Price.class, ClickTradeInitiators.CLICK_ON_PUT_OFFER_VOLUME_INITIATOR,
                    null),

            new ColumnInfo<TradeInitiator>("PutIndicativeBidPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutIndicativeBidSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutIndicativeOfferPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutIndicativeOfferSize", Price.class, null, null),

            new ColumnInfo<TradeInitiator>("PutLastPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutLastSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutTotalSize", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutHighPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutLowPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutOpen", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutSettlementPrice", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutYDSP", Price.class, null, null),
            new ColumnInfo<TradeInitiator>("PutNetPosition", Price.class, null, null),
            
            new ColumnInfo<TradeInitiator>("PutRFQIBidVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQIOfferVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQI2SidesVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQTBidVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQTOfferVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQT2SidesVolume", Integer.class, null, null),
            new ColumnInfo<TradeInitiator>("PutRFQTCrossVolume", Integer.class, null, null) };

    /**
     * Window of list indices currently shown; built in the constructor before populateRange, which
     * depends on it.
     */
    private DisplayRange rangeModel = null;

    /**
     * Contract whose future gives the price that centres the window and locates the at-the-money
     * row; set to null by ExpiryDelegateListener once purged.
     */
    private Contract deliveryMonth;

    /**
     * Price source for findAtmIndex when the delivery month or its future is missing; cleared by
     * ExpiryDelegateListener on purge.
     */
    private Tradable underlying;

    /**
     * Preferences key under which saveState writes the row count and loadState reads it back.
     */
    private final static String STRIKES_VISIBLE = "strikes_visible";

    /** 
     * Constructor
     * @param m the list model system
     */
    public OptionsTableModel(final ListModel m) {
        // Delegates with a null month, zero counts on both sides and no order handler, so for a
        // non-empty list the first window is the single row at the list's middle index.
        this(m, null, 0, 0, null);
    }

    /** 
     * Constructor
     * @param m the list model system
     * @param deliveryMonth Contract
     * @param numLower int
     * @param numHigher int
     * @param orderHandler OrderHandler
     */
    public OptionsTableModel(final ListModel m, Contract deliveryMonth, int numLower, int numHigher,
            OrderHandler orderHandler) {
        // DisplayRange's constructor already calls getListModel(), so it is built after the super
        // call, and populateRange in turn reads rangeModel; these steps must keep this order.
        super(m, COLUMN_INFOS, false);
        this.rangeModel = new DisplayRange(numLower, numHigher);
        this.deliveryMonth = deliveryMonth;
        this.orderHandler = orderHandler;
        // Recomputes the window from the month's future price and adds its rows.
        populateRange(deliveryMonth);
        
        // Registered last; ExpiryDelegate messages reach ExpiryDelegateListener from here until
        // dispose.
        Bus.getInstance().addListener(ExpiryDelegate.class, expiryListener);
    }

    /**
     * Read by findAtmIndex only when the delivery month has no future.
     */
    public void setUnderlying(Tradable tradable) {
    	underlying = tradable;
    }
    
    /**
     * Installs a row listener that also follows the row's partner series, stored per entry in the
     * inherited rowListeners map, then subscribes this model to the option's ExpiryStatus so
     * propertyChange can react to a purge.
     */
    @Override
    protected void onEntryAdded(final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry entry) {
        final OptionTableRowListener listener = new OptionTableRowListener(entry);
        rowListeners.put(entry, listener);
        
        // Listen for expiry status changes
        ((Option) entry.getObject()).addPropertyChangeListener("ExpiryStatus", this);
    }

    /**
     * Parent cleanup runs first, then the subscription made in onEntryAdded is undone.
     */
    @Override
    protected void onEntryRemoved(final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry entry) {
        super.onEntryRemoved(entry);

        // Stop listening for expiry status changes
        ((Option) entry.getObject()).removePropertyChangeListener("ExpiryStatus", this);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The parent handles every event; only ExpiryStatus events from an Option that has reached
        // PURGED go further.
        super.propertyChange(evt);

        // Clear the table once an option has been purged
        if (evt.getPropertyName().equals("ExpiryStatus")) {
            if ((evt.getSource() instanceof Option) && ((Option) evt.getSource()).getExpiryStatus() == ExpiryStatus.PURGED) {
                // Zeroes both counts and marks the range cleared; the following updateRange
                // removes the shown rows and, seeing isAllRemoved, adds none back. It reuses the
                // last price given to getDisplayRange.
                rangeModel.removeAll();
                updateRange(rangeModel.getLastTradedPrice());
                // Clears the order handler's selection together with the rows.
                orderHandler.setSelectedTradable(null);
            }
        }
    }

    /**
     * Returns the table row whose getVolatility value lies nearest the last price of the delivery
     * month's future, or of underlying when there is no such future. Returns -1 when neither
     * exists, no last price is set, or the price is not below any row's value. Row values must
     * ascend for the scan to hold. Rows 100, 110 and 120 with price 113 stop at row 2; |113-120| =
     * 7 exceeds |110-113| = 3, so row 1 is returned. Price 110 also stops at row 2 with distances
     * 10 and 0 and returns row 1.
     */
    public int findAtmIndex() {
    	Tradable futuresSeries = null;
    	if (deliveryMonth != null && deliveryMonth.getFuture() != null) {
    		futuresSeries = deliveryMonth.getFuture();
    	} else {
    		futuresSeries = underlying;
    	}    	
    	
        if (futuresSeries == null) return -1;
        
    	// Find the futures LTP
    	Price futuresTradingPrice = futuresSeries.getLevel(Tradable.LAST_PRICE);
    	if (futuresTradingPrice == null) return -1;
    	// Determine the ATM Strike from the Strike Price values
    	double lastStrikePrice = -1;
    	for (int i = 0; i < getRowCount(); i++) {
    	    Option strike = (Option) getTradableAt(i);
    	    // If the first row is already above the price, 0 is returned at once because
    	    // lastStrikePrice still holds the -1 sentinel. On equal distances the higher row, i,
    	    // wins.
    	    if (futuresTradingPrice.getValue() < strike.getVolatility()) {
    	        if (lastStrikePrice != -1) {
    	            double diff1 = futuresTradingPrice.getValue() - strike.getVolatility();
    	            double diff2 = lastStrikePrice - futuresTradingPrice.getValue();
    	            if (Math.abs(diff1) > Math.abs(diff2)) {
    	                return i - 1;
    	            }
    	        }
    	        return i;
    	    } else {
    	        // Rows at or below the price only update the candidate below.
    	        lastStrikePrice = strike.getVolatility();
    	    }
    	}
    	
    	// Reached when the table is empty or the price is at or above every row's value.
    	return -1;
    }
    
    /**
     * Maps a cell to the tradable it concerns. The strike column gives the row option's
     * underlying, any put column gives its next series, and call columns or any other index give
     * the row's own tradable. A null or non-Option row value is returned unchanged. If either
     * lookup throws IOException, the failure is logged and the row's tradable is returned instead.
     */
    @Override
    public Tradable getTradableAtPosition(int row, int col) {
    	Tradable t = getTradableAt(row);
    	if (t == null || !(t instanceof Option)) return t;
    	try {
	    	switch (col) {
	    	case OptionsTableModel.STRIKE_PRICE:
	    		return ((Option) t).getUnderlying();
	    	case OptionsTableModel.PUT_BID_VOLUME:
	    	case OptionsTableModel.PUT_BID_PRICE:
	    	case OptionsTableModel.PUT_OFFER_PRICE:
	    	case OptionsTableModel.PUT_OFFER_VOLUME:
	    	case OptionsTableModel.PUT_INDICATIVE_BID_PRICE:
			case OptionsTableModel.PUT_INDICATIVE_BID_SIZE:
			case OptionsTableModel.PUT_INDICATIVE_OFFER_PRICE:
			case OptionsTableModel.PUT_INDICATIVE_OFFER_SIZE:
			case OptionsTableModel.PUT_LAST_PRICE:
			case OptionsTableModel.PUT_LAST_SIZE:
			case OptionsTableModel.PUT_TOTAL_SIZE:
			case OptionsTableModel.PUT_HIGH_PRICE:
			case OptionsTableModel.PUT_LOW_PRICE:
			case OptionsTableModel.PUT_OPEN:
			case OptionsTableModel.PUT_SETTLEMENT_PRICE:
			case OptionsTableModel.PUT_YDSP:
			case OptionsTableModel.PUT_NET_POSITION:
			case OptionsTableModel.PUT_RFQI_BID_VOLUME:
			case OptionsTableModel.PUT_RFQI_OFFER_VOLUME:
			case OptionsTableModel.PUT_RFQI_2_SIDES_VOLUME:
			case OptionsTableModel.PUT_RFQT_BID_VOLUME:
			case OptionsTableModel.PUT_RFQT_OFFER_VOLUME:
			case OptionsTableModel.PUT_RFQT_2_SIDES_VOLUME:
			case OptionsTableModel.PUT_RFQT_CROSS_VOLUME:
	    	    return ((Option) t).getNextSeries();
	    	case OptionsTableModel.CALL_BID_VOLUME:
	    	case OptionsTableModel.CALL_BID_PRICE:
	    	case OptionsTableModel.CALL_OFFER_PRICE:
	    	case OptionsTableModel.CALL_OFFER_VOLUME:
	    	case OptionsTableModel.CALL_INDICATIVE_BID_PRICE:
			case OptionsTableModel.CALL_INDICATIVE_BID_SIZE:
			case OptionsTableModel.CALL_INDICATIVE_OFFER_PRICE:
			case OptionsTableModel.CALL_INDICATIVE_OFFER_SIZE:
			case OptionsTableModel.CALL_LAST_PRICE:
			case OptionsTableModel.CALL_LAST_SIZE:
			case OptionsTableModel.CALL_TOTAL_SIZE:
			case OptionsTableModel.CALL_HIGH_PRICE:
			case OptionsTableModel.CALL_LOW_PRICE:
			case OptionsTableModel.CALL_OPEN:
			case OptionsTableModel.CALL_SETTLEMENT_PRICE:
			case OptionsTableModel.CALL_YDSP:
			case OptionsTableModel.CALL_NET_POSITION:
			case OptionsTableModel.CALL_RFQI_BID_VOLUME:
			case OptionsTableModel.CALL_RFQI_OFFER_VOLUME:
			case OptionsTableModel.CALL_RFQI_2_SIDES_VOLUME:
			case OptionsTableModel.CALL_RFQT_BID_VOLUME:
			case OptionsTableModel.CALL_RFQT_OFFER_VOLUME:
			case OptionsTableModel.CALL_RFQT_2_SIDES_VOLUME:
			case OptionsTableModel.CALL_RFQT_CROSS_VOLUME:
	        // Call columns share the default branch, so the row option itself is the result.
	        default:
	    		break;
	    	}
    	} catch (IOException ioe) {
			logger.error("Failed to retrieve partner option for "+t.getFullDisplayName());
    	}
    	return t;
    }
    
    /**
     * Fills a cell from the row option's previous series for call columns, from its next strike
     * option for put columns, and from its own strike price for the strike column. Every book
     * lookup passes the order handler's implied-prices setting. Volume and size columns read the
     * same book entry keys as their price columns; for example, CALL_BID_VOLUME and CALL_BID_PRICE
     * both ask for BID_PRICE.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Option o = (Option) getTradableAt(rowIndex);
        if (o == null) return null;
        
        try {
			switch (columnIndex) {
			  case OptionsTableModel.CALL_BID_VOLUME:
			    return o.getPreviousSeries().getBookEntry(Tradable.BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_BID_PRICE:
			    return o.getPreviousSeries().getBookEntry(Tradable.BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_OFFER_PRICE:
			    return o.getPreviousSeries().getBookEntry(Tradable.OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_INDICATIVE_BID_PRICE:
			  	  return o.getPreviousSeries().getBookEntry(Tradable.INDICATIVE_BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_INDICATIVE_BID_SIZE:
			  	  return o.getPreviousSeries().getBookEntry(Tradable.INDICATIVE_BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_INDICATIVE_OFFER_PRICE:
			  	  return o.getPreviousSeries().getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_INDICATIVE_OFFER_SIZE:
			  	  return o.getPreviousSeries().getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_OFFER_VOLUME:
			    return o.getPreviousSeries().getBookEntry(Tradable.OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_LAST_PRICE:
			    return o.getPreviousSeries().getBookEntry(Tradable.LAST_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_LAST_SIZE:
			    return o.getPreviousSeries().getBookEntry(Tradable.LAST_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_HIGH_PRICE:
			    return o.getPreviousSeries().getBookEntry(Tradable.HIGH_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_LOW_PRICE:
			    return o.getPreviousSeries().getBookEntry(Tradable.LOW_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.CALL_TOTAL_SIZE:
			    return o.getPreviousSeries().getBookEntry(Tradable.TOTAL_PRICE, orderHandler.getImpliedPrices());
                case OptionsTableModel.CALL_OPEN:
                    return o.getPreviousSeries().getBookEntry(Tradable.OPENING_PRICE, orderHandler.getImpliedPrices());
            case OptionsTableModel.CALL_SETTLEMENT_PRICE:
                return o.getPreviousSeries().getBookEntry(Tradable.CLOSING_PRICE, orderHandler.getImpliedPrices());
            case OptionsTableModel.CALL_YDSP:
                return o.getPreviousSeries().getBookEntry(Tradable.YESTERDAYS_SETTLEMENT_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.STRIKE_PRICE:
			    return o.getStrikePrice();
			  case OptionsTableModel.CALL_NET_POSITION:
			    // Position held by the account selected in the order handler; without one the cell
			    // is empty.
			    Position m = o.getPreviousSeries().getBookView(orderHandler.getSelectedAccount());
                    if (m == null) return null;
			        int netPosition = (int) m.getNetQuantity();
			        // Positive quantities get an explicit sign: 3 shows as "+3", while -2 and 0
			        // show as "-2" and "0".
			        return netPosition > 0 ? "+"+netPosition : Integer.toString(netPosition);
			    // RFQ I and T volumes
			  case OptionsTableModel.CALL_RFQI_BID_VOLUME:
			    // A zero RFQ count shows as an empty cell rather than 0. count, m and netPosition
			    // are declared in earlier cases and reused by later ones, which the single switch
			    // scope allows.
			    int count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.BID); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQI_OFFER_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.OFFER); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQI_2_SIDES_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.TWOSIDED); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQT_BID_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.BID); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQT_OFFER_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.OFFER); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQT_2_SIDES_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.TWOSIDED); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.CALL_RFQT_CROSS_VOLUME:
			    count = o.getPreviousSeries().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.CROSS); 
			    return count == 0 ? null : Integer.valueOf(count);
			    
			  // PUTS
			  
			  case OptionsTableModel.PUT_BID_VOLUME:
			    // The four firm put columns test for a missing next strike option and return null.
			    // The put columns further down dereference it directly, and the
			    // NullPointerException handler gives them the same empty result.
			    if (o.getNextStrikeOption() == null) return null;
			    return o.getNextStrikeOption().getBookEntry(Tradable.BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_BID_PRICE:
			    if (o.getNextStrikeOption() == null) return null;
			    return o.getNextStrikeOption().getBookEntry(Tradable.BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_OFFER_PRICE:
			    if (o.getNextStrikeOption() == null) return null;
			    return o.getNextStrikeOption().getBookEntry(Tradable.OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_OFFER_VOLUME:
			    if (o.getNextStrikeOption() == null) return null;
			    return o.getNextStrikeOption().getBookEntry(Tradable.OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_INDICATIVE_BID_PRICE: 
			  	return o.getNextStrikeOption().getBookEntry(Tradable.INDICATIVE_BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_INDICATIVE_BID_SIZE: 
			  	return o.getNextStrikeOption().getBookEntry(Tradable.INDICATIVE_BID_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_INDICATIVE_OFFER_PRICE: 
			  	return o.getNextStrikeOption().getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_INDICATIVE_OFFER_SIZE: 
			  	return o.getNextStrikeOption().getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_LAST_PRICE:
			    return o.getNextStrikeOption().getBookEntry(Tradable.LAST_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_LAST_SIZE:
			    return o.getNextStrikeOption().getBookEntry(Tradable.LAST_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_TOTAL_SIZE:
			    return o.getNextStrikeOption().getBookEntry(Tradable.TOTAL_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_HIGH_PRICE:
			    return o.getNextStrikeOption().getBookEntry(Tradable.HIGH_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_LOW_PRICE:
			    return o.getNextStrikeOption().getBookEntry(Tradable.LOW_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_OPEN:
			      return o.getNextStrikeOption().getBookEntry(Tradable.OPENING_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_SETTLEMENT_PRICE:
			      return o.getNextStrikeOption().getBookEntry(Tradable.CLOSING_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_YDSP:
			      return o.getNextStrikeOption().getBookEntry(Tradable.YESTERDAYS_SETTLEMENT_PRICE, orderHandler.getImpliedPrices());
			  case OptionsTableModel.PUT_NET_POSITION:
			    // Same signed formatting as the call net position, reusing m and netPosition.
			    m = o.getNextStrikeOption().getBookView(orderHandler.getSelectedAccount());
                    if (m == null) return null;
			        netPosition = (int) m.getNetQuantity();
			        return netPosition > 0 ? "+"+netPosition : Integer.toString(netPosition);
			    // RFQ I and T volumes
			  case OptionsTableModel.PUT_RFQI_BID_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.BID); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQI_OFFER_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.OFFER); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQI_2_SIDES_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.INDICATIVE,RFQ.Side.TWOSIDED); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQT_BID_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.BID); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQT_OFFER_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.OFFER); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQT_2_SIDES_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.TWOSIDED); 
			    return count == 0 ? null : Integer.valueOf(count);
			  case OptionsTableModel.PUT_RFQT_CROSS_VOLUME:
			    count = o.getNextStrikeOption().getRfqPriceCode(RFQ.Type.TRADABLE,RFQ.Side.CROSS); 
                return count == 0 ? null : Integer.valueOf(count);
			}
		} catch (IOException ioe) {
			// Only logged; the cell then shows empty.
			logger.error("Failed to retrieve partner option for "+o.getFullDisplayName());
	    } catch (NullPointerException e) {
	        // a missing partner option is shown as an empty cell
	    }
        // Reached for column indices no case matches and after either caught exception.
        return null;
    }
    
    /**
     * Adds nothing here; after construction, updateRange keeps the rows in step with the window.
     */
    @Override
    protected void populate() {
        // Rows are populated by populateRange()
    }

    /**
     * Populate the model
     * 
     * @param month Contract
     */
    protected void populateRange(Contract month) {
        // Calculate the new range for the model
        if (getListModel().getSize() <= 0) return;
        // The price comes from the month's future: its last price, or its opening price when no
        // last price is set. With no future it stays null and the window centres on the middle of
        // the list.
        Price lastPrice = null;
        Tradable future = tradableFor(month);
        if (future != null) {
            lastPrice = future.getLevel(Tradable.LAST_PRICE);
        }
        if (future != null && lastPrice == null) {
            lastPrice = future.getLevel(Tradable.OPENING_PRICE);
        }
        // This also stores the new range in rangeModel, so later updateRange calls compare against
        // it.
        int[] range = rangeModel.getDisplayRange(lastPrice);
        
        // Just return if we have no range
        if (range.length == 0) {
            return;
        }

        // Add list items to the display model
        for (int i = range[LOW_RANGE_INDEX]; i <= range[HIGH_RANGE_INDEX]; i++) {
            // Every list index in the inclusive window becomes a row; a 10-item list with counts 2
            // and 2 and strike index 5 adds indices 3 to 7.
            addEntry(i, true, false);
            if (logger.isDebugEnabled()) logger.debug("Added list index to model: " + Integer.valueOf(i));
        }
        // One event covers the whole block, with the list indices used as the row bounds.
        fireTableRowsInserted(range[LOW_RANGE_INDEX], range[HIGH_RANGE_INDEX]);
    }

    /**
     * Finds the tradable whose price anchors the window for a contract: its future when set,
     * otherwise the underlying of the first option in its contract months. Returns null for a null
     * contract, an empty list or a null first element. It also returns null when any exception is
     * thrown during the lookup, after printing its stack trace to standard error.
     */
    private Tradable tradableFor(Contract month) {
        Tradable future;
        if (month == null) {
            future = null;
        } else if (month.getFuture() != null) {
            future = month.getFuture();
        } else {
            ListModel lm = month.getContractMonths();
            if (lm.getSize() > 0) {
                try {
                    Option o = (Option)lm.getElementAt(0);
                    future = o != null ? o.getUnderlying() : null;  
                } catch (Exception e) {
                    future = null;
                    e.printStackTrace();
                }
            } else {
                future = null;
            }
        }
        return future;
    }
    
    /**
     * After the parent handles the inserted list items, the window is recomputed later on the
     * Swing event thread, once the current event is done. The null price makes the strike search
     * return -1, so the window recentres on the list's middle index, and lastTradedPrice becomes
     * null for later add and remove calls.
     */
    @Override
    public void intervalAdded(ListDataEvent e) {
        super.intervalAdded(e);
        SwingUtilities.invokeLater(new Runnable() {
			public void run(){
                updateRange((Price) null);
            }
        });
    }


    /**
     * Recalculate the range for the rows to be displayed.
     * @param lastPrice Price
     */
    public void updateRange(Price lastPrice) {
        // Identify the current range
        int[] lastRange = rangeModel.getDisplayedRange();
        // Computing the new range overwrites the stored one, which is why the old range is read
        // first.
        int[] range = rangeModel.getDisplayRange(lastPrice);
        // An unchanged window causes no removals, insertions or row events.
        if (Arrays.equals(lastRange, range)) return;

        // Clear up the existing range
        if (lastRange.length > 0) {
            // Old rows are removed from the high index down to the low one, then a single deletion
            // event covers the old block.
            for (int i = lastRange[HIGH_RANGE_INDEX]; i >= lastRange[LOW_RANGE_INDEX]; i--) {
                removeEntry(i, false);
            }
            fireTableRowsDeleted(lastRange[LOW_RANGE_INDEX], lastRange[HIGH_RANGE_INDEX]);
        } else {
            // Remove item from the full list model and then remove rows
            for (int i = getListModel().getSize()-1; i >= 0; i--) {
                // With no previous window, every list index and then every row's list index is
                // removed, so the table starts empty.
                removeEntry(i, false);
            }
            for (int i = getRowCount()-1; i >= 0; i--) {
                removeEntry(getListIndexAt(i), true);
            }
        }

        // Check if we have a range to use
        if (range.length == 0 || rangeModel.isAllRemoved()) return;

        // Reached only with a non-empty range on a model not cleared by a purge; after a purge the
        // old rows are gone and none return.
        if (logger.isDebugEnabled())
            logger.debug("New range, low: " + range[LOW_RANGE_INDEX] + ", strike: " + range[STRIKE_INDEX]
                    + ", high: " + range[HIGH_RANGE_INDEX]);

        // Add the entries required
        for (int i = range[LOW_RANGE_INDEX]; i <= range[HIGH_RANGE_INDEX]; i++) {
            // A strike moving from index 5 to 6 with counts 2 and 2 replaces rows 3 to 7 with rows
            // 4 to 8.
            addEntry(i, false, false);
        }
        fireTableRowsInserted(range[LOW_RANGE_INDEX], range[HIGH_RANGE_INDEX]);
    }

    /**
     * Add a single entry below or above the range
     * @param command String
     * @return worked boolean
     */
    public boolean addEntry(String command) {
        // Commands other than ADD_LOW and ADD_HIGH change nothing and return false, yet the window
        // is still refreshed. Growth is refused when no range exists or the model was cleared by a
        // purge. The refresh searches with the last price given to getDisplayRange, and the new
        // edge is clamped to the list bounds.
        boolean worked = false;
        if (command.equals("ADD_LOW")) { // NON-NLS-1
            worked = rangeModel.addLowEntry();
        } else if (command.equals("ADD_HIGH")) { // NON-NLS-1
            worked = rangeModel.addHighEntry();
        }
        updateRange(rangeModel.getLastTradedPrice());
        return worked;
    }

    /**
     * Add items to the upper and lower level of the range
     * @return worked boolean
     */
    public boolean addEntries() {
        // Both sides are changed before the results are combined, so a refusal on one side does
        // not stop the other; true only when both grew.
        boolean worked1 = rangeModel.addLowEntry();
        boolean worked2 = rangeModel.addHighEntry();
        updateRange(rangeModel.getLastTradedPrice());
        return worked2 && worked1;
    }
    
    /**
     * Remove a single entry
     * @param command String
     * @return worked boolean
     */
    public boolean removeEntry(String command) {
        // Returns whether the chosen side still has entries after the step, not whether one was
        // removed: numHigher 1 drops to 0 and returns false. Counts never go below zero, and
        // unknown commands return false but still refresh the window.
        boolean worked = false;
        if (command.equals("REMOVE_LOW")) { // NON-NLS-1
            worked = rangeModel.removeLowEntry();
        } else if (command.equals("REMOVE_HIGH")) { // NON-NLS-1
            worked = rangeModel.removeHighEntry();
        }
        updateRange(rangeModel.getLastTradedPrice());
        return worked;
    }

    /**
     * Remove entries from lower and upper
     * @return worked boolean
     */
    public boolean removeEntries() {
        // Both sides shrink independently; the result is true only when both still have entries
        // beyond the strike.
        boolean worked1 = rangeModel.removeLowEntry();
        boolean worked2 = rangeModel.removeHighEntry();
        updateRange(rangeModel.getLastTradedPrice());
        return worked2 && worked1;
    }
    
    
    @Override
    public void dispose() {
        if (logger.isDebugEnabled()) logger.debug("Disposing OptionsTableModel");
        // Unregistered from the Bus before the parent dispose, so purge messages no longer reach
        // this model.
        Bus.getInstance().removeListener(expiryListener);
        super.dispose();
    }

    /**
     * Holds the counts of list entries shown below and above the strike, the last computed {low,
     * strike, high} index triple and the price last used. getDisplayRange recomputes and stores
     * the triple on each call. The add and remove methods only change counts, so callers follow
     * them with updateRange. An empty triple means the list was empty at the last computation.
     */
    private class DisplayRange {
        /**
         * These defaults stay only when the constructor receives a negative count.
         */
        int numLower = 2;
        int numHigher = 2;
        /**
         * Empty until a non-empty list is measured; the add and remove methods refuse while it is
         * empty.
         */
        int[] displayRange = new int[0];
        /**
         * Price passed to the latest getDisplayRange call, null included.
         */
        Price lastTradedPrice = null;

        /**
         * Set by removeAll. Nothing in this class clears it, so once set, updateRange adds no rows
         * and both add methods refuse.
         */
        boolean allRemoved = false;

        /** 
         * Constructor 
         *@param lower number of entries needed at bottom of range
         *@param higher number of entries needed at top of range
         */
        public DisplayRange(int lower, int higher) {
            // When higher is not negative, numHigher takes the larger of higher and lower: lower 3
            // and higher 1 give 3 and 3, while lower 1 and higher 4 give 1 and 4.
            if (lower >= 0) numLower = lower;
            if (higher >= 0) numHigher = (higher > lower ? higher : lower);
            // With no price yet, the first window is centred on the list's middle index.
            displayRange = getDisplayRange(null);
        }

        /**
         * Add an entry above current range
         * @return worked
         */
        boolean addHighEntry() {
            // There is no upper limit on the count; getHighIndex clamps the resulting index to the
            // list.
            if (displayRange.length == 0 || allRemoved) return false;
            numHigher++;
            return true;
        }

        /**
         * Add an entry below the current range
         * @return worked
         */
        boolean addLowEntry() {
            if (displayRange.length == 0 || allRemoved) return false;
            numLower++;
            return true;
        }

        /**
         * Remove an entry above the current range 
         * @return worked
         */
        boolean removeHighEntry() {
            if (displayRange.length == 0) return false;
            if (numHigher > 0) {
                numHigher--;
                if (logger.isDebugEnabled()) logger.debug("Entries above strike: " + numHigher);
            }
            return numHigher > 0;
        }

        /**
         * Remove all entries (used to clear the table once an option is purged)
         */
        void removeAll() {
            // Zero counts alone would still leave the strike row visible; allRemoved is what makes
            // updateRange show nothing.
            numLower = 0;
            numHigher = 0;
            allRemoved = true;
        }

        /**
         * Check if this model is removed
         * @return true if clear 
         */
        boolean isAllRemoved() {
            return allRemoved;
        }
        
        /**
         * Remove an entry below the current range 
         * @return worked
         */
        boolean removeLowEntry() {
            if (displayRange.length == 0) return false;
            if (numLower > 0) {
                numLower--;
                if (logger.isDebugEnabled()) logger.debug("Entries below strike: " + numLower);
            }
            return numLower > 0;
        }

        /**
         * The stored triple, which getDisplayRange replaces on every call.
         */
        int[] getDisplayedRange() {
            return displayRange;
        }

        Price getLastTradedPrice() {
            return lastTradedPrice;
        }

        /**
         * Calculates the correct range to be displayed for the prices listed
         * @param lastPrice the last traded price, may be null
         * @return the low, strike and high indexes, or an empty array
         */
        int[] getDisplayRange(Price lastPrice) {
            // Stored before the search so later refreshes reuse this price, even when it is null.
            lastTradedPrice = lastPrice;
            int strike,
            low,
            high;

            // When range set already try to get strike price from there
            if (displayRange.length == 0) {
                // The first search starts at index 0; later ones first test the current strike
                // index for an exact price match.
                strike = getStrikeIndex(lastPrice);
            } else {
                strike = getStrikeIndex(lastPrice, displayRange[STRIKE_INDEX]);
            }

            // Without a strike, the window is centred on size / 2: 10 items with counts 2 and 2
            // give {3, 5, 7}, and 3 items with the same counts give {0, 1, 2} after clamping. An
            // empty list stores and returns an empty array.
            if (strike == -1) {
                // centre the range on the middle entry if no strike was found
                int size = getListModel().getSize();
                int half = size / 2;
                if (size == 0) {
                    displayRange = new int[0];
                } else {
                    low = (((half - numLower) >= 0) ? (half - numLower) : 0);
                    high = (((half + numHigher) < size) ? (half + numHigher) : size - 1);
                    displayRange = new int[] { low, half, high };
                }

                return displayRange;
            }

            // Otherwise recalculate the range
            low = getLowIndex(strike);
            high = getHighIndex(strike);

            // Create corresponding range model
            displayRange = new int[] { low, strike, high };
            return displayRange;
        }

        private int getHighIndex(int strike) {
            int size = getListModel().getSize();
            return ((strike + numHigher) >= size) ? size - 1 : strike + numHigher;
        }

        private int getLowIndex(int strike) {
            return ((strike - numLower) < 0) ? 0 : strike - numLower;
        }

        /**
         * Determines the correct index of the strike price to be displayed
         * @param lastPrice the price to find the closest strike for
         * @param start the index checked first
         * @return int the index of the strike, -1 if no strike found
         */
        private int getStrikeIndex(Price lastPrice, int start) {
            // Finds the list index of the option whose getVolatility value is nearest lastPrice,
            // or -1 for an empty list or a null price. It first compares the price derived from
            // the start element's status with lastPrice and keeps start on a match. Otherwise it
            // scans from index 0 for the first value not below the price, then takes the previous
            // index when that is strictly nearer. For values 100, 110, 120 and price 113, the scan
            // stops at index 2 and index 1 wins, as 3 < 7.
            if (start < 0) start = 0;
            ListModel m = getListModel();
            if (m.getSize() <= 0) return -1;

            if (lastPrice == null) return -1;

            // Check the strike at the start index first
            Option strike = (Option) m.getElementAt(start);
            // A null element gives index 0 rather than -1, so the window is still built from the
            // start of the list; the scan below behaves the same way.
            if (strike == null) return 0;
            double n = strike.getVolatility();
            Price l = strike.getStatus().getPriceFor(n, false);
            double price = lastPrice.getValue();

            if (l.equals(lastPrice)) {
                return start;
            } else {
                // Any mismatch restarts the search from the first element.
                start = 0;
            }

            // Navigate using the first expiry list
            strike = (Option) m.getElementAt(start);
            n = strike.getVolatility();
            l = strike.getStatus().getPriceFor(n, false);
            // Assumes values ascend along the list; the scan halts at the last index even when the
            // price is above every value, and that index is then kept because the one before it is
            // farther away.
            while (n < price && start < m.getSize() - 1) {
                start++;
                strike = (Option) m.getElementAt(start);
                if (strike == null) return 0;
                n = strike.getVolatility();
                l = strike.getStatus().getPriceFor(n, false);
            }

            // Always quote the closest strike price
            if (start > 0) {
                double lowStrike = ((Option) m.getElementAt(start - 1)).getVolatility();

                if (Math.abs(lowStrike - price) < Math.abs(n - price)) {
                    start = start - 1;
                    n = lowStrike;
                }
            }

            return start;
        }

        /**
         * Finds out the correct strike to use, first time just tries to find the first strike
         * @param lastPrice the price to find the closest strike for
         * @return strike
         */
        private int getStrikeIndex(Price lastPrice) {
            // The main overload raises -1 to 0, so the first search checks index 0 for an exact
            // match before scanning.
            return getStrikeIndex(lastPrice, -1);
        }

    }

	/**
	 * Returns the leftClick initiator from the column's info; the row does not matter.
	 */
	@Override
	public TradeInitiator getInitiatorAt(int row, int column) {
		return getColumnInfo(column).leftClick;
	}
	
	/**
	 * Always null, for every cell.
	 */
	@Override
	public TradeInitiator getInitiatorAtPosition(int row, int column) {
		return null;
	}

	/**
	 * Always 0, for every column.
	 */
	@Override
	protected int drillDown(int column) {
		return 0;
	}
	
    /**
     * Row listener that adds the row option's next series, held as partner, to whatever the parent
     * listener registers and deregisters. The partner is looked up once here; if that throws
     * IOException, the error is logged and partner stays null.
     */
    @SuppressWarnings("synthetic-access")
	private class OptionTableRowListener extends TableRowListener {
		Option partner;
		
		/**
		 * @param tre AbstractCompoundObjectTableModel.TableRowEntry
		 */
		public OptionTableRowListener(final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry tre) {
			super(tre);
			// tradable is the parent's field for the row's object, cast because rows hold options.
			Option tradable = (Option) this.tradable;
			try {
				partner = tradable.getNextSeries();
				register(partner);
			} catch (IOException e) {
				logger.error("Could not find partner", e);
			}
		}

		/**
		 * @param t
		 */
		@Override
		protected void register(Tradable t) {
			// Every registration also registers partner, so the partner follows each tradable the
			// parent registers.
			super.register(t);
			super.register(partner);
		}
		
		/**
		 * @param t
		 */
		@Override
		protected void deregister(Tradable t) {
			// Every deregistration also deregisters partner.
			super.deregister(t);
			super.deregister(partner);
		}		
		
		/** 
		 * Dispose listener
		 */
		@Override
		public void dispose() {
			// Partner deregistration runs explicitly after the parent cleanup.
			super.dispose();
			deregister(partner);
		}
	}

    /**
     * Receives ExpiryDelegate messages from the Bus and drops this model's reference to a purged
     * underlying or delivery month, compared by identity. The key is ignored, and if one object is
     * both, only underlying is cleared. findAtmIndex then falls back to the other source or
     * returns -1.
     */
    private class ExpiryDelegateListener implements Bus.Listener {
        @Override
        public void grab(Object key, Object value) {
            if (value == underlying) {
                underlying = null;
                logger.debug("Purged underlying from option table model: " + value + " (" + Integer.toHexString(value.hashCode()) + ")");
            } else if (value == deliveryMonth) {
                deliveryMonth = null;
                logger.debug("Purged delivery month from option table model: " + value + " (" + Integer.toHexString(value.hashCode()) + ")");
            }
        }
    }
    
    /**
     * Every cell reports itself editable, whatever the row or column.
     */
    @Override
    public boolean isEditableCell(int row, int column) {
        return true;
    }

    /**
     * Writes the current row count so loadState can resize toward it.
     */
    @Override
    public void saveState(Preferences p) throws BackingStoreException {
        super.saveState(p);
        p.putInt(STRIKES_VISIBLE, getRowCount());
    }
    
    @Override
    public void loadState(Preferences p) throws BackingStoreException {
        super.loadState(p);
        // Four rows are assumed when nothing was saved.
        int strikesToDisplay = p.getInt(STRIKES_VISIBLE, 4);

        if (strikesToDisplay == getRowCount()) return;
        // Each removeEntries or addEntries call moves both edges, so half the difference is
        // applied, rounded down: 5 rows and a saved 9 give two addEntries calls, while 5 and 8
        // give one. Clamping at the list ends, or a model cleared by a purge, can leave the count
        // short of the saved value.
        if (strikesToDisplay < getRowCount()) {
            int difference = (getRowCount()-strikesToDisplay)/2;
            for (int i = 0; i < difference; i++) {
                removeEntries();
            }
        } else if (strikesToDisplay > getRowCount()) {
            int difference = (strikesToDisplay-getRowCount())/2;
            for (int i = 0; i < difference; i++) {
                addEntries();
            }
        }
    }
}
