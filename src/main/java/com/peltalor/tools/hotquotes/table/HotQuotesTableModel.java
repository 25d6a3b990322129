/*
 * Serves cell values for the hot-quotes table, a Swing table model where each row is a tradable
 * and each column index picks one market figure, quote or depth level for that tradable. The
 * column layout is fixed once, when the class loads. The Branding trading-pro flag sets both the
 * index constants and the ColumnInfo list built from the same flag, so the two must be kept in
 * step. getValueAt gets the row's tradable, drill-down index and flag settings from the inherited
 * contract-table model. It then walks a chain of index tests to read a book entry, level, quote or
 * derived change. The drill-down depth comes from the registered HotQuotesTool on each call.
 */
package com.peltalor.tools.hotquotes.table;

import com.peltalor.api.BlockTradeVolume;
import com.peltalor.api.Exchange;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.common.QuoteEntry;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.hotquotes.HotQuotesTool;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickHitInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.LeftClickTakeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.hotquotes.initiators.RightClickOfferVolumeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

/**
 * Abstract, so it is only used through a subclass. This layer fixes the column set and the way
 * each cell is read from the row's tradable.
 */
public abstract class HotQuotesTableModel extends AbstractContractTableModel {

	// Column indexes
	public static final int EXCHANGE = 0;
    public static final int INSTRUMENT = 1;
    public static final int INSTRUMENT_TYPE = 2;
    public static final int MATURITY = 3;
	/**
	 * With trading-pro style, columns 0 to 3 are exchange, instrument, type and maturity, and the
	 * tradable name shares index 3 with MATURITY, so BID_PRICE is 4. Without it, one name column
	 * sits at 0 and BID_PRICE is 1.
	 */
	public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? MATURITY : 0;
	/**
	 * Each following index is the previous one plus one, so inserting a constant shifts every
	 * later index. INDICATIVE_PRICE ends at 54 with trading-pro style and at 51 without, one less
	 * than the 55 or 52 entries in COLUMN_INFO.
	 */
	public static final int BID_PRICE = TRADABLE_NAME + 1;
	public static final int ACCUM_BID_VOLUME = BID_PRICE+1;
	public static final int BID_VOLUME = ACCUM_BID_VOLUME+1;
	public static final int OFFER_PRICE = BID_VOLUME+1;
	public static final int OFFER_VOLUME = OFFER_PRICE+1;
	public static final int ACCUM_OFFER_VOLUME = OFFER_VOLUME+1;
	public static final int LAST_TRADED_PRICE = ACCUM_OFFER_VOLUME+1;
	public static final int LAST_TRADED_VOLUME = LAST_TRADED_PRICE+1;
	public static final int LOW_PRICE = LAST_TRADED_VOLUME+1;
	public static final int HIGH_PRICE = LOW_PRICE+1;
	public static final int OPENING_PRICE = HIGH_PRICE+1;
	public static final int CLOSING_PRICE = OPENING_PRICE+1;
	public static final int TOTAL_TRADED_VOLUME = CLOSING_PRICE+1;
	public static final int CHANGE_ON_DAY = TOTAL_TRADED_VOLUME+1;
	public static final int STATUS = CHANGE_ON_DAY+1;
	public static final int OUTRIGHT_BID_PRICE = STATUS+1;
	public static final int OUTRIGHT_BID_VOLUME = OUTRIGHT_BID_PRICE+1;
	public static final int OUTRIGHT_OFFER_PRICE = OUTRIGHT_BID_VOLUME+1;
	public static final int OUTRIGHT_OFFER_VOLUME = OUTRIGHT_OFFER_PRICE+1;
	public static final int ORDER_STATE = OUTRIGHT_OFFER_VOLUME+1;
	public static final int NET_POSITION = ORDER_STATE+1;
	public static final int INDICATIVE_BID_PRICE = NET_POSITION+1;
	public static final int INDICATIVE_BID_VOLUME	= INDICATIVE_BID_PRICE+1;
	public static final int INDICATIVE_OFFER_PRICE = INDICATIVE_BID_VOLUME+1;
	public static final int INDICATIVE_OFFER_VOLUME = INDICATIVE_OFFER_PRICE+1;
	public static final int TODAYS_SETTLEMENT_PRICE = INDICATIVE_OFFER_VOLUME+1;
	public static final int YESTERDAYS_SETTLEMENT_PRICE = TODAYS_SETTLEMENT_PRICE+1;
	public static final int HIT = YESTERDAYS_SETTLEMENT_PRICE+1;
	public static final int TAKE = HIT+1;
	public static final int WORKING_BUY_ORDERS = TAKE+1;
	public static final int WORKING_SELL_ORDERS = WORKING_BUY_ORDERS+1;
	public static final int EFP = WORKING_SELL_ORDERS+1;
	public static final int EFS = EFP+1;
	public static final int BLOCK_VOLUME = EFS+1;
	public static final int IMPLIED_BID_PRICE = BLOCK_VOLUME+1;
	public static final int IMPLIED_BID_VOLUME = IMPLIED_BID_PRICE+1;
	public static final int IMPLIED_OFFER_PRICE = IMPLIED_BID_VOLUME+1;
	public static final int IMPLIED_OFFER_VOLUME = IMPLIED_OFFER_PRICE+1;
	public static final int CHANGE_LAST_MINUS_CLOSE = IMPLIED_OFFER_VOLUME+1;
	public static final int REFERENCE_PRICE = CHANGE_LAST_MINUS_CLOSE+1;
	public static final int OPEN_INTEREST  = REFERENCE_PRICE+1;
	public static final int SESSION_WEIGTED_AVG_PRICE = OPEN_INTEREST+1;
	public static final int PREV_SESSION_WEIGHTED_AVG_PRICE  = SESSION_WEIGTED_AVG_PRICE+1;
	public static final int DAY_WEIGHTED_AVG_PRICE  = PREV_SESSION_WEIGHTED_AVG_PRICE+1;
	public static final int PREV_DAY_WEIGHTED_AVG_PRICE  = DAY_WEIGHTED_AVG_PRICE +1;
	public static final int OPEN_FIXING_PRICE = PREV_DAY_WEIGHTED_AVG_PRICE+1;
	public static final int LAST_TRADED_TIME =  OPEN_FIXING_PRICE+1;
	public static final int CHANGE_ON_DAY_PERCENTAGE = LAST_TRADED_TIME+1;
	public static final int BID_FIRM_ID = CHANGE_ON_DAY_PERCENTAGE+1;
	public static final int OFFER_FIRM_ID = BID_FIRM_ID+1;
	public static final int INDICATIVE_PRICE = OFFER_FIRM_ID+1;

    /**
     * Name assigned to the column that corresponds to the offer firm Unique ID.
     */
    public static final String OFFER_FIRM_ID_COLUMN_NAME = "OfferFirmID";

    /**
     * Name assigned to the column that corresponds to the bid firm Unique ID.
     */
    public static final String BID_FIRM_ID_COLUMN_NAME = "BidFirmID";
    
    // Column Definitions
    private static final ColumnInfo<TradeInitiator>[]
            buildColumnInfo() {
        // An entry's position in this list is the column index the table uses for it. Adding,
        // removing or moving an entry shifts every later column, so the int constants above need
        // the same change.
        final List<ColumnInfo<TradeInitiator>> il =
                new ArrayList<ColumnInfo<TradeInitiator>>();
        
        // Must branch on the same flag as TRADABLE_NAME. Otherwise BID_PRICE would no longer point
        // at the "BidPrice" entry.
        if (Branding.isTradingProStyleEnabled()) {
		    il.add(new ColumnInfo<TradeInitiator>(
		            "Exchange", String.class, null, null));
		    il.add(new ColumnInfo<TradeInitiator>(
		            "Instrument", String.class, null, null));
		    il.add(new ColumnInfo<TradeInitiator>(
		            "InstrumentType", String.class, null, null));
		    il.add(new ColumnInfo<TradeInitiator>(
		            "Maturity", String.class, null, null));
        } else {
            il.add(new ColumnInfo<TradeInitiator>(
                    "TradableName", String.class, null, null));
        }
        // Only the bid/offer price and volume columns get both a left-click and a right-click
        // initiator. Every other column passes null for the initiators it lacks.
        il.add(new ColumnInfo<TradeInitiator>(
                "BidPrice", Price.class,
                LeftClickBidPriceInitiator.INSTANCE,
                RightClickBidPriceInitiator.INSTANCE, 1));
        il.add(new ColumnInfo<TradeInitiator>(
                "AccumBidVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "BidVolume", Price.class,
                LeftClickBidVolumeInitiator.INSTANCE,
                RightClickBidVolumeInitiator.INSTANCE));
        il.add(new ColumnInfo<TradeInitiator>(
                "OfferPrice", Price.class,
                LeftClickOfferPriceInitiator.INSTANCE,
                RightClickOfferPriceInitiator.INSTANCE, 1));
        il.add(new ColumnInfo<TradeInitiator>(
                "OfferVolume", Price.class,
                LeftClickOfferVolumeInitiator.INSTANCE,
                RightClickOfferVolumeInitiator.INSTANCE));
        il.add(new ColumnInfo<TradeInitiator>(
                "AccumOfferVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "LastTradedPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "LastTradedVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "LowPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "HighPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OpeningPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ClosingPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "TotalTradedVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ChangeOnDay", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "Status", String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OutrightBidPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OutrightBidVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OutrightOfferPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OutrightOfferVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OrderState", String.class, null, null));        
        il.add(new ColumnInfo<TradeInitiator>(
                "Net", String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "IndicativeBidPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "IndicativeBidVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "IndicativeOfferPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "IndicativeOfferVolume", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "TodaysSettlementPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "YesterdaysSettlementPrice", Price.class, null, null));
        // Hit and Take get only a left-click initiator; their right-click slot is null.
        il.add(new ColumnInfo<TradeInitiator>(
                "Hit", Price.class, LeftClickHitInitiator.INSTANCE, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "Take", Price.class, LeftClickTakeInitiator.INSTANCE, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "WorkingBuyOrders", Order.class, null, null));        
        il.add(new ColumnInfo<TradeInitiator>(
                "WorkingSellOrders", Order.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "EFP", Object.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "EFS", Object.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "BlockVolume", Object.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ImpliedBidPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ImplieBidVolume", Price.class, null, null));        
        il.add(new ColumnInfo<TradeInitiator>(
                "ImplieOfferPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ImplieOfferVolume", Price.class, null, null));        
        il.add(new ColumnInfo<TradeInitiator>(
                "ChangeClosing", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ReferencePrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "OpenInterest", String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "SessionWAP", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "PrevSessionWAP", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "DayWAP", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "PrevDayWAP", Price.class, null, null));   
        il.add(new ColumnInfo<TradeInitiator>(
                "OpenFixingPrice", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "LastTradedTime", String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "ChangePercentage", Price.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                OFFER_FIRM_ID_COLUMN_NAME, String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                BID_FIRM_ID_COLUMN_NAME, String.class, null, null));
        il.add(new ColumnInfo<TradeInitiator>(
                "IndicativePrice", String.class, null, null));   
                
        // The typed array is created through the raw ColumnInfo type because Java cannot create an
        // array of a generic type.
        return il.toArray(new ColumnInfo[il.size()]);
    }

    /**
     * Built once during static initialisation. A Branding change after class load alters neither
     * this array nor the index constants.
     */
    public static final ColumnInfo<TradeInitiator>[] COLUMN_INFO = buildColumnInfo();
	
	public HotQuotesTableModel(ListModel listModel) {
		// Every instance shares the same static column definitions. The list model supplies the
		// rows the base class turns into tradables.
		super(listModel, COLUMN_INFO);
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// Read once per call. flagged is passed to the getBookEntry lookups below, except the
		// reference price and the percentage change, which pass false. drillDownMode switches the
		// depth columns between Price book entries and getPrice5 quotes.
		boolean flagged = isFlagged();
		boolean drillDownMode = getEnabled();
		// The depth level for this row. The bid, offer, accumulated and firm-id columns use it.
		final int drillDownIndex = getDrillDownIndex(row);
		Tradable t = getTradableAt(row);
		
		// A missing tradable, or one rejected by isAllowedTradable, leaves every cell of the row
		// null.
		if ((t != null) && isAllowedTradable(t)) {
			// The four identity columns are tested only inside this branch. Without trading-pro
			// style their indexes 0 to 3 belong to the name and bid columns, for example BID_PRICE
			// is 1 and BID_VOLUME is 3. In trading-pro style an index not matched here falls
			// through to the market-data chain below.
			if (Branding.isTradingProStyleEnabled()) {
				if (col == EXCHANGE) {
					if (t.getExchange() != null) {
                        return t.getExchange().getFullDisplayName();
                    } else {
                        return "";
                    }
				} else if (col == INSTRUMENT) {
					if (t.getCommodity2() != null) {
						return t.getCommodity2().getShortDisplayName();
					}
					else {
						return "";
					}
				} else if (col == INSTRUMENT_TYPE) {
					return getTradableTypeName(t);
				} else if (col == MATURITY) {
					if (t.getShortDisplayName() != null) {
                        return t.getShortDisplayName();
                    } else {
                        return "";
                    }
				}
			} else if (col == TRADABLE_NAME) {
				// Without trading-pro style, column 0 shows the full display name and nothing else
				// identifies the tradable.
				return t.getFullDisplayName();
			}
			
			// The price, volume and hit cells of a row all get the same object. In drill-down mode
			// it is a Price entry: the top bid for a row that is not drilled down, or
			// DOM_BID_PRICE plus the row's index for a drilled row (index 2 reads
			// DOM_BID_PRICE+2). Outside drill-down mode it is the getPrice5 quote at that index.
			if ((col == BID_PRICE) || (col == BID_VOLUME) || (col == HIT)) {
				if (drillDownMode) {
					if (!isDrilledDown(row)) {
						return t.getBookEntry(Tradable.BID_PRICE, flagged);
					} else {
						return t.getBookEntry(Tradable.DOM_BID_PRICE+drillDownIndex, flagged);
					}
				} else {
					return t.getPrice5(Side.BUY, drillDownIndex);
				}
			} else if (col == ACCUM_BID_VOLUME) {
				// Collects DOM bid levels 0 through drillDownIndex whatever the mode. For example,
				// index 2 gives a three-element array holding DOM_BID_PRICE, +1 and +2, and index
				// 0 gives a one-element array.
				Price[] bidVolumeArray = new Price[drillDownIndex+1];
				for (int i = 0; i <= drillDownIndex; i++) {
					bidVolumeArray[i] = t.getBookEntry(Tradable.DOM_BID_PRICE+i, flagged);
				}
				return bidVolumeArray;
			} else if (col == BID_FIRM_ID) {
				// Firm ids come from getPrice5 quotes, which are used only outside drill-down
				// mode. In drill-down mode this cell is null.
				if (!drillDownMode) {
					return getFirmId(t, drillDownIndex, Side.BUY);
				} 
				return null;
			} else if ((col == OFFER_PRICE) || 
					   (col == OFFER_VOLUME) ||
					   (col == TAKE)) {
				// Mirror of the bid branch: same object for the price, volume and take cells, read
				// from the offer side of the book or from the SELL quote.
				if (drillDownMode) {
					if (!isDrilledDown(row)) {
						return t.getBookEntry(Tradable.OFFER_PRICE, flagged);
					} else {
						return t.getBookEntry(Tradable.DOM_OFFER_PRICE+drillDownIndex, flagged);
					}
				} else {
					return t.getPrice5(Side.SELL, drillDownIndex);
				}
			} else if (col == ACCUM_OFFER_VOLUME) {
				// Offer counterpart of the accumulated bid array. Index 1 yields DOM_OFFER_PRICE
				// and DOM_OFFER_PRICE+1.
				Price[] accumOfferVolumeArray = new Price[drillDownIndex + 1];
				for (int i = 0; i <= drillDownIndex; i++) {
					accumOfferVolumeArray[i] = t.getBookEntry(Tradable.DOM_OFFER_PRICE+i, flagged);
				}
				return accumOfferVolumeArray;
			} else if (col == OFFER_FIRM_ID) {
				if (!drillDownMode) {
					// Mirror of the bid firm id: the quote label on the SELL side at this row's
					// index.
					return getFirmId(t, drillDownIndex, Side.SELL);
				} 
				return null;
			} else if ((col == LAST_TRADED_PRICE) || (col == LAST_TRADED_VOLUME)) {
				// Price and volume cells share the LAST_PRICE entry.
				return t.getBookEntry(Tradable.LAST_PRICE, flagged);
			} else if (col == LOW_PRICE) {
				return t.getBookEntry(Tradable.LOW_PRICE, flagged);
			} else if (col == HIGH_PRICE) {
				return t.getBookEntry(Tradable.HIGH_PRICE, flagged);
			} else if (col == OPENING_PRICE) {
				return t.getBookEntry(Tradable.OPENING_PRICE, flagged);
			} else if (col == CLOSING_PRICE) {
				return t.getBookEntry(Tradable.CLOSING_PRICE, flagged);
			} else if (col == TOTAL_TRADED_VOLUME) {
				return t.getBookEntry(Tradable.TOTAL_PRICE, flagged);
			} else if (col == CHANGE_ON_DAY) {
				// The change is measured against yesterday's settlement level, not the closing
				// price. For example, last 101.5 and settlement 100 give 1.5, which the tradable's
				// status turns back into a Price. If either value is missing the cell is null.
				Price lastTradedPrice = t.getBookEntry(Tradable.LAST_PRICE, flagged);
				Price tradableClosePrice = t.getLevel(Tradable.YESTERDAYS_SETTLEMENT_PRICE);
				if ((lastTradedPrice != null) && (tradableClosePrice != null)){
					double chgOnDay = lastTradedPrice.getValue() - tradableClosePrice.getValue();
					return t.getStatus().getPriceFor(chgOnDay);
				}
				return null;
            } else if (col == CHANGE_ON_DAY_PERCENTAGE) {
                // Computed from the unflagged last price, whatever the current flagged setting.
                return getChangePercentage(t);
			} else if (col == STATUS) {
				return t.getStrikes();
			} else if (col == OUTRIGHT_BID_PRICE) {
				
			} else if (col == OUTRIGHT_BID_VOLUME) {
				
			} else if (col == OUTRIGHT_OFFER_PRICE) {
				
			} else if (col == OUTRIGHT_OFFER_VOLUME) {
				
			} else if ((col == INDICATIVE_BID_PRICE) || (col == INDICATIVE_BID_VOLUME)) {
				// As with the top-of-book columns, the price and volume cells share one indicative
				// book entry.
				return t.getBookEntry(Tradable.INDICATIVE_BID_PRICE, flagged);
			} else if ((col == INDICATIVE_OFFER_PRICE) || (col == INDICATIVE_OFFER_VOLUME)) {
				return t.getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, flagged);
			} else if (col == YESTERDAYS_SETTLEMENT_PRICE) {
				return t.getLevel(Tradable.YESTERDAYS_SETTLEMENT_PRICE);
			} else if (col == TODAYS_SETTLEMENT_PRICE) {
				return t.getLevel(Tradable.TODAYS_SETTLEMENT_PRICE);
			} else if (col == EFP) {
				// The three block columns differ only in the BlockTradeVolume type passed.
				return t.getBlockTradeVolume(BlockTradeVolume.Type.EFP);
			} else if (col == EFS) {
				return t.getBlockTradeVolume(BlockTradeVolume.Type.EFS);
			} else if (col == BLOCK_VOLUME) {
				return t.getBlockTradeVolume(BlockTradeVolume.Type.BLOCK_TRADE);
			} else if ((col == IMPLIED_BID_PRICE) || (col == IMPLIED_BID_VOLUME)) {
				// getBestPrice comes from the base model. true is passed for both implied bid
				// columns and false for both implied offer columns.
				return getBestPrice(t, true);
			} else if ((col == IMPLIED_OFFER_PRICE) || (col == IMPLIED_OFFER_VOLUME)) {
				return getBestPrice(t, false);
			} else if (col == REFERENCE_PRICE) {
                // Always read with false for flagged, unlike most book entries here.
                return t.getBookEntry(Tradable.REFERENCE_PRICE, false);
			} else if (col == CHANGE_LAST_MINUS_CLOSE) {
                // Same arithmetic as CHANGE_ON_DAY but against the CLOSING_PRICE level. For
                // example, last 99 and close 100 give -1.0. A missing value gives null.
                Price lastTradedPrice = t.getBookEntry(Tradable.LAST_PRICE, flagged);
                Price tradableClosePrice = t.getLevel(Tradable.CLOSING_PRICE);
                if ((lastTradedPrice != null) && (tradableClosePrice != null)){
                    double chgOnDay = lastTradedPrice.getValue() - tradableClosePrice.getValue();
                    return t.getStatus().getPriceFor(chgOnDay);
                }
                return null;
			} else if (col == OPEN_INTEREST) {
				return t.getLevel(Tradable.OPEN_INTEREST);
			} else if (col == SESSION_WEIGTED_AVG_PRICE) {
				return t.getLevel(Tradable.SESSION_WEIGHTED_AVG_PRICE);
			} else if (col == PREV_SESSION_WEIGHTED_AVG_PRICE) {
				return t.getLevel(Tradable.PREV_SESSION_WEIGHTED_AVG_PRICE);
			} else if (col == DAY_WEIGHTED_AVG_PRICE) {
				return t.getLevel(Tradable.DAY_WEIGHTED_AVG_PRICE);
			} else if (col == PREV_DAY_WEIGHTED_AVG_PRICE) {
				return t.getLevel(Tradable.PREV_DAY_WEIGHTED_AVG_PRICE);
			} else if (col == OPEN_FIXING_PRICE) {
				return t.getLevel(Tradable.OPEN_FIXING_PRICE);
			} else if (col == LAST_TRADED_TIME) {
				return t.getSettlementDate();
			} else if (col == INDICATIVE_PRICE) {
				return t.getLevel(Tradable.INDICATIVE_PRICE);
			}
 		}
		// Column indexes with no branch above, and rows without an allowed tradable, get null
		// here.
		return null;
	}
    
    /**
     * Outside drill-down mode only tradables of MATBA exchanges (or without
     * an exchange) are shown.
     */
    protected boolean isAllowedTradable(Tradable t) {
        // Example: with getEnabled() false, a tradable whose exchange behaviour is not MATBA is
        // hidden. With getEnabled() true the same tradable is shown. A null exchange is allowed in
        // both modes.
        boolean tradableAllowed = true;
        if (!getEnabled() && t.getExchange() != null &&
                t.getExchange().getExchangeBehaviour() != 
                    Exchange.ExchangeBehaviour.MATBA) {
            tradableAllowed = false;
        }
        return tradableAllowed;
    }
    
    /**
	 * Tells whether the given column shows market depth, order or firm data.
	 */
	@Override
	protected boolean isTradeColumn(int col) {
		// The set is written out by index, not derived from COLUMN_INFO, so a new depth or order
		// column has to be added here by hand.
		return ((col == BID_PRICE) || (col == BID_VOLUME) || 
				(col == ACCUM_BID_VOLUME) ||
				(col == OFFER_PRICE) || (col == OFFER_VOLUME) || 
				(col == ACCUM_OFFER_VOLUME) || (col == WORKING_BUY_ORDERS) || 
				(col == WORKING_SELL_ORDERS) || (col == HIT) || (col == TAKE) || 
                (col == BID_FIRM_ID) || (col ==  OFFER_FIRM_ID));
	}

	@Override
	protected int getDrillDownSpan() {
		// Looked up on every call, so a change to the tool's DOM depth applies at once. This needs
		// a tool registered under HotQuotesTool.NAME that is a HotQuotesTool: another type fails
		// the cast, and a null result fails on getDomDepth.
		return ((HotQuotesTool)ToolBarModel.getInstance().findTool(HotQuotesTool.NAME)).getDomDepth();
	}
	
    /**
     * Extracts the Firm Id from the price of the given tradable.
     * @param tradable Tradable whose price is read.
     * @param drillDownIndex Depth index of the price.
     * @param side Side of the price.
     * @return String with the Unique Id of the Firm that sent the price.
     */
    private Object getFirmId(final Tradable tradable, final int drillDownIndex,
    		final Side side) {
    	String firmId = null;
        // Reads the same quote that the price columns show outside drill-down mode, so the firm id
        // lines up with the visible bid or offer at this depth.
        QuoteEntry twoWayPrice = tradable.getPrice5(side, drillDownIndex);
        if (twoWayPrice != null) {
    	    // The quote's label is used as the firm id. When there is no quote at that depth the
    	    // result stays null.
    	    firmId = twoWayPrice.getLabel();
        }
        return firmId;
    }
    
    /**
     * Calculates the relative change against the previous close for the given tradable.
     * @param tradable Tradable whose change is desired.
     * @return The change for the given tradable.
     */
    private static Double getChangePercentage(Tradable tradable) {
        // Reads with false for flagged, so the percentage can differ from CHANGE_ON_DAY when
        // flagged entries are in use.
        final Price lastTradedPrice = tradable.getBookEntry(Tradable.LAST_PRICE, false);
        final Price tradableClosePrice = tradable.getLevel(Tradable.YESTERDAYS_SETTLEMENT_PRICE);
        if ((lastTradedPrice != null) && (tradableClosePrice != null)){
            double tradableClosePriceAsDouble = tradableClosePrice.getValue();
            double chgOnDay = lastTradedPrice.getValue() - 
                    tradableClosePriceAsDouble;
            // Returns a fraction, not a value times 100. For example, last 102 against settlement
            // 100 gives 0.02. With a zero settlement, double division gives Infinity, or NaN if
            // the last price is also zero.
            return chgOnDay / tradableClosePriceAsDouble;
        } else if (tradableClosePrice != null) {
            // A settlement level with no last trade counts as no change, 0.0. With no settlement
            // level the result is null, even if a last price exists.
            return 0.0;
        } 
        return null;
    }

}
