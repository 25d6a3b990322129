/*
 * Supplies cell values for the one-line strategies table: each row maps to a tradable, and each
 * column index maps to a name field or a book entry. Column indexes are constants whose values
 * depend on whether the branding splits tradable names, and buildColumnInfos adds entries in the
 * same order so that index and info line up. getValueAt reads the drill-down state of a row to
 * choose between top-of-book and depth entries. The drill-down span comes from the strategies
 * tool's DOM depth.
 */
package com.peltalor.tools.strategies.model;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractContractTableModel;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.tools.strategies.StrategiesTool;
import com.peltalor.tools.strategies.initiators.LeftClickBidPriceInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickBidVolumeInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickOfferPriceInitiator;
import com.peltalor.tools.strategies.initiators.LeftClickOfferVolumeInitiator;
import com.peltalor.tools.strategies.initiators.RightClickBidPriceInitiator;
import com.peltalor.tools.strategies.initiators.RightClickBidVolumeInitiator;
import com.peltalor.tools.strategies.initiators.RightClickOfferPriceInitiator;
import com.peltalor.tools.strategies.initiators.RightClickOfferVolumeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public abstract class StrategiesTableModel extends AbstractContractTableModel {
	public static final int	EXCHANGE = 0;
	public static final int	INSTRUMENT = 1;
	public static final int	INSTRUMENT_TYPE = 2;
	public static final int	MATURITY = 3;

	/**
	 * With split names the name occupies columns 0 to 3, so TRADABLE_NAME is MATURITY (3) and
	 * BID_PRICE is 4; otherwise the name is column 0 and BID_PRICE is 1. Each later index follows
	 * by one, ending with LAST_TRADED_PRICE at 12 or 9.
	 */
	public static final int TRADABLE_NAME = Branding.isSplitTradableName()?MATURITY:EXCHANGE;
	public static final int	BID_PRICE = TRADABLE_NAME + 1;
	public static final int	BID_VOLUME = BID_PRICE + 1;
	public static final int	OFFER_PRICE = BID_VOLUME + 1;
	public static final int	OFFER_VOLUME = OFFER_PRICE + 1;
	public static final int TOTAL_TRADED_VOLUME = OFFER_VOLUME + 1;
	public static final int	HIGH_PRICE = TOTAL_TRADED_VOLUME + 1;
	public static final int	LOW_PRICE = HIGH_PRICE + 1;
	public static final int	CLOSING_PRICE = LOW_PRICE + 1;
	public static final int	LAST_TRADED_PRICE = CLOSING_PRICE + 1;

	public static final String OFFER_FIRM_ID_COLUMN_NAME = "OfferFirmID";
	public static final String BID_FIRM_ID_COLUMN_NAME = "BidFirmID";

    /**
     * Must add entries in exactly the order of the index constants above: 13 entries when names
     * are split, 10 otherwise. Only the four bid and offer columns carry click initiators; the
     * name and statistic columns pass null for both.
     */
    private static ColumnInfo<TradeInitiator>[] buildColumnInfos() {
        List<ColumnInfo<TradeInitiator>> colInfos = new ArrayList<ColumnInfo<TradeInitiator>>();

		if (Branding.isSplitTradableName()) {
			colInfos.add(new ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
			colInfos.add(new ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
			colInfos.add(new ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
			colInfos.add(new ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));
		} else {
			colInfos.add(new ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
		}
		colInfos.add(new ColumnInfo<TradeInitiator>("BidPrice", Price.class, LeftClickBidPriceInitiator.INSTANCE, RightClickBidPriceInitiator.INSTANCE, 1));
        colInfos.add(new ColumnInfo<TradeInitiator>("BidVolume", Price.class, LeftClickBidVolumeInitiator.INSTANCE, RightClickBidVolumeInitiator.INSTANCE));
        colInfos.add(new ColumnInfo<TradeInitiator>("OfferPrice", Price.class, LeftClickOfferPriceInitiator.INSTANCE, RightClickOfferPriceInitiator.INSTANCE, 1));
        colInfos.add(new ColumnInfo<TradeInitiator>("OfferVolume", Price.class, LeftClickOfferVolumeInitiator.INSTANCE, RightClickOfferVolumeInitiator.INSTANCE));
        colInfos.add(new ColumnInfo<TradeInitiator>("TotalTradedVolume", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("HighPrice", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("LowPrice", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("ClosingPrice", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("LastTradedPrice", Price.class, null, null));
        return colInfos.toArray(new ColumnInfo[colInfos.size()]);
    }

    public static final ColumnInfo<TradeInitiator>[] COLUMN_INFO = buildColumnInfos();

	public StrategiesTableModel(ListModel source) {
		super(source, COLUMN_INFO);
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The flag, the enabled state and the drill-down index are read before the null check and
		// reused by every book lookup below.
		boolean crossedSpreadIndicator = isFlagged();
		boolean enabled = getEnabled();
		int drillDownLevel = getDrillDownIndex(rowIndex);
		Tradable tradable = getTradableAt(rowIndex);
		
		if (tradable == null)
            return null;

		// When names are split, a column outside the four name columns falls through to the price
		// checks; a missing exchange, commodity or short name yields an empty string rather than
		// null.
		if (Branding.isSplitTradableName()) {
			if (columnIndex == EXCHANGE) {
				return (tradable.getExchange() != null) ? tradable.getExchange().getFullDisplayName(): "";
			} else if (columnIndex == INSTRUMENT){
				return (tradable.getCommodity2()!= null) ? tradable.getCommodity2().getShortDisplayName() : "";
			} else if (columnIndex == INSTRUMENT_TYPE){
				return getTradableTypeName(tradable);
			} else if (columnIndex == MATURITY) {
				return (tradable.getShortDisplayName() != null) ? tradable.getShortDisplayName() : "";
			}
		} else if (columnIndex == TRADABLE_NAME){
			return tradable.getFullDisplayName();
		}

		// The price and volume columns of a side return the same book entry object. When enabled,
		// a row that is not drilled down reads the best bid, and a drilled-down row reads
		// DOM_BID_PRICE plus its level, e.g. level 2 reads DOM_BID_PRICE + 2. When disabled, the
		// value comes from getPrice5 for the buy side at that level.
		if (columnIndex == BID_PRICE || columnIndex == BID_VOLUME) {
			if (enabled) {
				if (! isDrilledDown(rowIndex))
					return tradable.getBookEntry(Tradable.BID_PRICE, crossedSpreadIndicator);
				else
					return tradable.getBookEntry(Tradable.DOM_BID_PRICE + drillDownLevel, crossedSpreadIndicator);
			}
			return tradable.getPrice5(Side.BUY, drillDownLevel);
		} else if (columnIndex == OFFER_PRICE || columnIndex == OFFER_VOLUME) {
			if (enabled) {
				if (! isDrilledDown(rowIndex))
					return tradable.getBookEntry(Tradable.OFFER_PRICE, crossedSpreadIndicator);
				else
					return tradable.getBookEntry(Tradable.DOM_OFFER_PRICE + drillDownLevel, crossedSpreadIndicator);
			}
			return tradable.getPrice5(Side.SELL, drillDownLevel);
		} else if (columnIndex == LAST_TRADED_PRICE)
			return tradable.getBookEntry(Tradable.LAST_PRICE, crossedSpreadIndicator);
		else if (columnIndex == LOW_PRICE)
			return tradable.getBookEntry(Tradable.LOW_PRICE, crossedSpreadIndicator);
		else if (columnIndex == HIGH_PRICE)
			return tradable.getBookEntry(Tradable.HIGH_PRICE, crossedSpreadIndicator);
		else if (columnIndex == CLOSING_PRICE)
			return tradable.getBookEntry(Tradable.CLOSING_PRICE, crossedSpreadIndicator);
		else if (columnIndex == TOTAL_TRADED_VOLUME)
			return tradable.getBookEntry(Tradable.TOTAL_PRICE, crossedSpreadIndicator);

		// Any index outside the known columns returns null.
		return null;
	}

	/** Return true if this column is one which appears differently depending on,
	 * whether drill down is active or not.
	 */
	@Override
	protected boolean isTradeColumn(int column) {
		// These four are exactly the columns for which getValueAt switches between top-of-book and
		// depth entries.
		return (column == BID_PRICE || column == BID_VOLUME || column == OFFER_PRICE || column == OFFER_VOLUME);
	}

	@Override
	protected int getDrillDownSpan() {
		// Looks up the strategies tool through the toolbar singleton on every call, so the span
		// follows the tool's current DOM depth; the cast fails if a tool of another type is
		// registered under that name.
		return ((StrategiesTool)ToolBarModel.getInstance().findTool(StrategiesTool.NAME)).getDomDepth();
	}
}
