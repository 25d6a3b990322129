/*
 * Supplies cell values for the two-line strategies grid, where rows alternate: even rows carry the
 * name and title, and odd rows leave them blank. Column indexes depend on the split-name branding
 * flag in the same way as in the one-line model. The bid and offer logic chooses between
 * top-of-book, depth and fallback prices by drill-down state. The initiator methods give odd rows
 * volume initiators on the bid and offer columns, setTitle writes only even rows, and
 * isEditableCell limits drilled-down entries to the trade columns.
 */
package com.peltalor.tools.strategies.model;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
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

public class TwoLineStrategiesTableModel extends AbstractTwoLineContractTableModel {

	public static final int EXCHANGE = 0;
	public static final int INSTRUMENT = 1;
	public static final int TYPE = 2;
	public static final int MATURITY = 3;
	
	/**
	 * With split names BID is 4, OFFER 5, LAST 6 and INDICATIVE_OFFER 8; otherwise BID is 1 and
	 * INDICATIVE_OFFER is 5.
	 */
	public static final int TRADABLE_NAME = Branding.isSplitTradableName()?MATURITY:EXCHANGE;
	public static final int BID = TRADABLE_NAME + 1;
	public static final int OFFER = BID + 1;
	public static final int LAST = OFFER + 1;
	public static final int INDICATIVE_BID = LAST + 1;
	public static final int INDICATIVE_OFFER = INDICATIVE_BID + 1;

	/**
	 * HIT and TAKE sit one and two past the last listed column, so they have no entry in
	 * COLUMN_INFOS; getValueAt and isEditableCell treat them like BID and OFFER.
	 */
	public static final int HIT =INDICATIVE_OFFER + 1;
	public static final int TAKE = HIT + 1;

	/**
	 * Entries must follow the index constants: nine when names are split, six otherwise. Only Bid
	 * and Offer carry click initiators, the price ones; volume initiators are supplied for odd
	 * rows by getInitiatorAt and getInitiatorAtPosition.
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
		colInfos.add(new ColumnInfo<TradeInitiator>("Bid", Price.class, LeftClickBidPriceInitiator.INSTANCE, RightClickBidPriceInitiator.INSTANCE));
        colInfos.add(new ColumnInfo<TradeInitiator>("Offer", Price.class, LeftClickOfferPriceInitiator.INSTANCE, RightClickOfferPriceInitiator.INSTANCE));
        colInfos.add(new ColumnInfo<TradeInitiator>("Last", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("IndicativeBid", Price.class, null, null));
        colInfos.add(new ColumnInfo<TradeInitiator>("IndicativeOffer", Price.class, null, null));
        return colInfos.toArray(new ColumnInfo[colInfos.size()]);
    }
	
	public static final ColumnInfo<TradeInitiator>[] COLUMN_INFOS = buildColumnInfos();
	
	/**
	 * Constructor for TableModel
	 */
	public TwoLineStrategiesTableModel(ListModel source) {
		super(source, COLUMN_INFOS);
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		boolean crossedSpreadIndicator = isFlagged();
		Tradable tradable =  getTradableAt(rowIndex);
		boolean enabled = getEnabled();
		
		if (tradable == null)
            return null;
		
		int drillDownLevel = getDrillDownIndex(rowIndex);
		
		// Name columns are filled only on even rows and left blank on odd ones. A missing exchange
		// or commodity gives an empty string, but a null lot size or short name lets TYPE or
		// MATURITY fall through to the final null.
		if (Branding.isSplitTradableName()) {
			if (columnIndex == EXCHANGE) {
				if (tradable.getExchange() != null)
					return ((rowIndex & 1) == 0) ? tradable.getExchange().getFullDisplayName(): "";
				else
					return "";
			} else if (columnIndex == INSTRUMENT){
				if (tradable.getCommodity2()!= null)
					return ((rowIndex & 1) == 0) ? tradable.getCommodity2().getShortDisplayName() : "";
				else
					return "";
			} else if (columnIndex == TYPE){
				if (tradable.getLotSize() != null)
					return ((rowIndex & 1) == 0) ? getTradableTypeName(tradable) : "";
			} else if (columnIndex == MATURITY) {
				if (tradable.getShortDisplayName() != null)
					return ((rowIndex & 1) == 0) ? tradable.getShortDisplayName() : "";
			}
		} else if (columnIndex == TRADABLE_NAME){
			return ((rowIndex & 1) == 0) ? tradable.getFullDisplayName() : "";
		}
		
		// HIT is read like BID, and even and odd rows get the same value here. A drilled-down row
		// reads DOM_BID_PRICE plus its level, and a model that is not enabled falls back to
		// getPrice5 on the buy side.
		if (columnIndex == HIT || columnIndex == BID) {
			if (enabled){
				if (!isDrilledDown(rowIndex))
					return tradable.getBookEntry(Tradable.BID_PRICE, crossedSpreadIndicator);			
				return tradable.getBookEntry(Tradable.DOM_BID_PRICE + drillDownLevel, crossedSpreadIndicator);
			}
			return tradable.getPrice5(Side.BUY, drillDownLevel);	
		}
		// TAKE mirrors the bid logic on the offer side.
		if (columnIndex == TAKE || columnIndex == OFFER){
			if (enabled){
				if (!isDrilledDown(rowIndex))
					return tradable.getBookEntry(Tradable.OFFER_PRICE, crossedSpreadIndicator);
				return tradable.getBookEntry(Tradable.DOM_OFFER_PRICE + drillDownLevel, crossedSpreadIndicator);
			}
			return tradable.getPrice5(Side.SELL, drillDownLevel);	
		}
		if (columnIndex == LAST)
			return tradable.getBookEntry(Tradable.LAST_PRICE, crossedSpreadIndicator);
		else if (columnIndex == INDICATIVE_BID)
			return tradable.getBookEntry(Tradable.INDICATIVE_BID_PRICE, crossedSpreadIndicator);
		else if (columnIndex == INDICATIVE_OFFER)
			return tradable.getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, crossedSpreadIndicator);

		return null;
	}
	
	
   @Override
   public String getTitle(int row) {
        // Odd rows report an empty title, so each title appears only on the even row.
        return ((row & 1) == 0) ? (super.getTitle(row)) : "";
    }
	
	@Override
	public void setTitle(int row, String newVal) {
		if ((row & 1) == 0) // Only set the value in the title row
			super.setTitle(row, newVal);
	}
	
	@Override
	public boolean isEditableCell(int rowIndex, int columnIndex){

		// Out-of-range rows, including -1, and columns past the last are never editable.
		if (rowIndex == -1 || rowIndex >= getRowCount()
			|| columnIndex >= getColumnCount())
			return false;
		
		// A drilled-down entry (index above 0) is editable only in the bid, offer, hit and take
		// columns; every column of a top-level entry is editable.
		if (getEntry(rowIndex).getDrilldownIndex() > 0)
			if (columnIndex == BID || columnIndex == OFFER ||
					columnIndex == HIT || columnIndex == TAKE)
			return true;
		else
			return false;
		else
			return true;
	}
	
	@Override
	public TradeInitiator getInitiatorAt(int row, int column){
		// Even rows use the column's own left-click initiator. Odd rows use the bid or offer
		// volume initiator and have none on other columns, so a click on the odd line of BID acts
		// on volume.
		if ((row % 2) == 0){
			return columnInfos[column].leftClick;	
		}
		else{
			if (column == BID){
				return LeftClickBidVolumeInitiator.INSTANCE;
			}
			else if (column == OFFER){
				return LeftClickOfferVolumeInitiator.INSTANCE;
			}
			else
				return null;
		}		
	}
	
	@Override
	public TradeInitiator getInitiatorAtPosition(int row, int column){
		// Follows the same row rule as getInitiatorAt, using the right-click initiators.
		if ((row % 2) == 0){
			return columnInfos[column].rightClick;
		}
		else{
			if (column == BID){
				return RightClickBidVolumeInitiator.INSTANCE;
			}
			else if (column == OFFER){
				return RightClickOfferVolumeInitiator.INSTANCE;
			}
			else
				return null;
		}		
	}

	@Override
	protected int getDrillDownSpan() {
		// Re-reads the strategies tool's DOM depth on each call through the toolbar singleton.
		return ((StrategiesTool)ToolBarModel.getInstance().findTool(StrategiesTool.NAME)).getDomDepth();
	}
}
