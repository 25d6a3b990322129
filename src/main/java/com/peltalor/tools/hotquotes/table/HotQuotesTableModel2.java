/*
 * Table model over a Swing ListModel for the hot quotes view, in which each tradable takes two
 * consecutive rows. Even rows carry the name cells, row labels and each column's own click
 * initiators. Odd rows leave those blank and get volume initiators on Bid and Offer.
 * Branding.isTradingProStyleEnabled() picks either four descriptive name columns or a single
 * tradable-name column, and the index constants shift to match. getValueAt reads prices from the
 * tradable at the row's drill-down depth, whose span comes from the registered HotQuotesTool.
 */
package com.peltalor.tools.hotquotes.table;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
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
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class HotQuotesTableModel2 extends AbstractTwoLineContractTableModel {

    /**
     * These indices are valid only in trading-pro style. Otherwise they overlap the price columns,
     * which is why getValueAt compares them only inside its pro-style branch.
     */
    public static final int EXCHANGE = 0;
    public static final int INSTRUMENT = 1;
    public static final int TYPE = 2;
    public static final int MATURITY = 3;
    
    /**
     * Example: pro style gives TRADABLE_NAME 3, BID 5, OFFER 6, HIT 11 and TAKE 12; otherwise
     * these are 0, 2, 3, 8 and 9. In pro style index 3 is also MATURITY, which getValueAt tests
     * first.
     */
    public static final int TRADABLE_NAME = Branding.isTradingProStyleEnabled() ? 3 : 0;
    public static final int ACCUM_BID_VOLUME = TRADABLE_NAME + 1;
    public static final int BID = ACCUM_BID_VOLUME + 1;
    public static final int OFFER = BID + 1;
    
    
    public static final int ACCUM_OFFER_VOLUME = OFFER + 1;
    public static final int LAST = ACCUM_OFFER_VOLUME + 1;
    public static final int INDICATIVE_BID = LAST + 1;
    public static final int INDICATIVE_OFFER = INDICATIVE_BID + 1;
    public static final int HIT = INDICATIVE_OFFER + 1;
    public static final int TAKE = HIT + 1;
    
    
    /**
     * Runs once, when COLUMN_INFOS is initialised, so the branding style read here stays fixed for
     * the life of the class, like the index constants.
     */
    @SuppressWarnings("unchecked")
	private static AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[] createColumnInfos() {
    	// Columns are appended in the same order as the index constants above, so adding or moving
    	// a column means changing both. The last two arguments are the left- and right-click
    	// initiators, null for columns without one.
    	List<AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>> ci = new ArrayList<ColumnInfo<TradeInitiator>>();
    	if (Branding.isTradingProStyleEnabled()) {
    		ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Exchange", String.class, null, null));
    		ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Instrument", String.class, null, null));
    		ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("InstrumentType", String.class, null, null));
    		ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Maturity", String.class, null, null));
    	} else {
    		ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("TradableName", String.class, null, null));
    	}
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("BidAccumVolume", Price.class, null, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Bid", Price.class, LeftClickBidPriceInitiator.INSTANCE, RightClickBidPriceInitiator.INSTANCE));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Offer", Price.class, LeftClickOfferPriceInitiator.INSTANCE, RightClickOfferPriceInitiator.INSTANCE));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("OfferAccumVolume", Price.class, null, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Last", Price.class, null, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("IndicativeBid", Price.class, null, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("IndicativeOffer", Price.class, null, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Hit", Price.class, LeftClickHitInitiator.INSTANCE, null));
    	ci.add(new AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>("Take", Price.class, LeftClickTakeInitiator.INSTANCE, null));
    	// The unchecked cast is needed because Java cannot create a generic array directly, so
    	// toArray fills a raw ColumnInfo array.
    	return (AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[]) ci.toArray(new ColumnInfo[] {});
    }
    
    public static final AbstractCompoundObjectTableModel.ColumnInfo<TradeInitiator>[] COLUMN_INFOS = createColumnInfos();


    public HotQuotesTableModel2(ListModel listModel) {
        super(listModel, COLUMN_INFOS);
    }


    @Override
    protected int getDrillDownSpan() {
        // The cast assumes that the tool registered under HotQuotesTool.NAME is a HotQuotesTool,
        // and its getDomDepth value becomes the drill-down span.
        return ((HotQuotesTool) ToolBarModel.getInstance().findTool(HotQuotesTool.NAME)).getDomDepth();
    }


    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        boolean flag = isFlagged();
        Tradable tradable = getTradableAt(rowIndex);
        boolean useStyleColour = getEnabled();

        // A row without a tradable renders empty in every column.
        if (tradable == null) {
            return null;
        }

        // This depth level is read by the price and accumulated-volume branches below.
        int drilldownIndex = getDrillDownIndex(rowIndex);
        if (Branding.isTradingProStyleEnabled()) {
        	if (columnIndex == EXCHANGE) {
        		if (tradable.getExchange() != null) {
        			// Name cells appear only on the even row of each pair; the odd row shows an
        			// empty string, as does a missing exchange.
        			return (rowIndex&1) == 0? tradable.getExchange().getFullDisplayName() : "";
        		} else {
        			return "";
        		}
        	} else if (columnIndex == INSTRUMENT) {
        		if (tradable.getCommodity2() != null) {
        			return (rowIndex&1) == 0? tradable.getCommodity2().getShortDisplayName() : "";
        		} else {
        			return "";
        		}
        	} else if (columnIndex == TYPE) {
        		return (rowIndex&1) == 0? getTradableTypeName(tradable) : "";
        	} else if (columnIndex == MATURITY) {
        		if (tradable.getShortDisplayName() != null) {
        			return (rowIndex&1) == 0? tradable.getShortDisplayName() : "";
        		} else {
        			return "";
        		}
        	}
        } else {
        	if (columnIndex == TRADABLE_NAME)
        		return (rowIndex&1) == 0? tradable.getFullDisplayName() : "";
        }
        
        // general cell values
        if (columnIndex == HIT || columnIndex == BID) {
            // Hit shares Bid's value and Take shares Offer's value. With styling enabled,
            // getBookEntry gives the top bid for a row that is not drilled down, or DOM_BID_PRICE
            // plus the depth index for a drilled row. Without styling, getPrice5 gives the
            // buy-side price at that depth.
            if (useStyleColour) {
                if (!isDrilledDown(rowIndex)) {
                    return tradable.getBookEntry(Tradable.BID_PRICE, flag);
                }
                else {
                    return tradable.getBookEntry(Tradable.DOM_BID_PRICE + drilldownIndex, flag);
                }
            }
            return tradable.getPrice5(Side.BUY, drilldownIndex);
        }
        if (columnIndex == TAKE || columnIndex == OFFER) {
            // Same choice as the bid branch, using the offer entries and the sell side.
            if (useStyleColour) {
                if (!isDrilledDown(rowIndex)) {
                    return tradable.getBookEntry(Tradable.OFFER_PRICE, flag);
                }
                else {
                    return tradable.getBookEntry(Tradable.DOM_OFFER_PRICE + drilldownIndex, flag);
                }
            }
            return tradable.getPrice5(Side.SELL, drilldownIndex);
        }
        // Last and indicative prices come from getBookEntry whatever the row's depth.
        if (columnIndex == LAST)
            return tradable.getBookEntry(Tradable.LAST_PRICE, flag);
        if (columnIndex == INDICATIVE_BID)
            return tradable.getBookEntry(Tradable.INDICATIVE_BID_PRICE, flag);
        if (columnIndex == INDICATIVE_OFFER)
            return tradable.getBookEntry(Tradable.INDICATIVE_OFFER_PRICE, flag);
        if (columnIndex == ACCUM_BID_VOLUME) {
            // bidAccumVolume
            Price res[] = new Price[drilldownIndex + 1];
            // Example: drill-down index 2 returns three entries, DOM_BID_PRICE+0 through +2, one
            // for each level from the first down to this row's depth.
            for (int k = 0; k <= drilldownIndex; k++) {
                res[k] = tradable.getBookEntry(Tradable.DOM_BID_PRICE + k, flag);
            }
            return res;
        }
        if (columnIndex == ACCUM_OFFER_VOLUME) {
            // accumVolume
            Price res[] = new Price[drilldownIndex + 1];
            // Offer counterpart of the loop above, reading the DOM_OFFER_PRICE levels.
            for (int k = 0; k <= drilldownIndex; k++) {
                res[k] = tradable.getBookEntry(Tradable.DOM_OFFER_PRICE + k, flag);
            }
            return res;
        }
        // Reached only for a column index beyond the defined layout.
        return null;

    }
    
    @Override
    public String getRowLabel(int row) {
        // Like name cells, labels show only on the even row of each pair, and setRowLabel below
        // ignores odd rows, so each pair keeps one label.
        return (row&1) == 0? super.getRowLabel(row) : "";
    }
    
    @Override
    public void setRowLabel(int row, String newLabel) {
        if ((row&1) == 0)
            super.setRowLabel(row, newLabel);
    }
    
    @Override
    public boolean isEditableCell(int rowIndex, int columnIndex) {
      boolean result = false;
      // Row -1 and out-of-range indices are never editable.
      if (rowIndex != -1 && rowIndex < getRowCount() && columnIndex < getColumnCount() ) {
          // A row whose drill-down index is above 0 allows edits only in the price, hit, take and
          // accumulated-volume columns; other rows allow every column. Example: in pro style,
          // column 0 (EXCHANGE) on a depth row is not editable.
          if (getEntry(rowIndex).getDrilldownIndex()>0) 
            result = (columnIndex == BID || columnIndex == OFFER || 
            		  columnIndex == HIT || columnIndex == TAKE || 
              	  columnIndex == ACCUM_BID_VOLUME || columnIndex == ACCUM_OFFER_VOLUME);    		  
          else result = true;
      }
      return result;
    }
    
    @Override
    public TradeInitiator getInitiatorAt(int row, int col) {
        // Even rows use the column's configured left-click initiator, which may be null, and on
        // odd rows only Bid and Offer respond, with the volume initiators. Example: row 3 in
        // column BID gives LeftClickBidVolumeInitiator.INSTANCE, while row 3 in column HIT gives
        // null.
        if ((row&1) == 0)
            return columnInfos[col].leftClick;
        
        if (col == BID) {
            return LeftClickBidVolumeInitiator.INSTANCE;
        }
        else if (col == OFFER) {
            return LeftClickOfferVolumeInitiator.INSTANCE;
        }
        else
            return null;
    }
    
    @Override
    public TradeInitiator getInitiatorAtPosition(int row, int col) {
        // Right-click lookup follows the same pattern. Even rows of Hit and Take return null
        // because their column infos have no right-click initiator.
        if ((row&1) == 0)
            return columnInfos[col].rightClick;
        if (col == BID) {
            return RightClickBidVolumeInitiator.INSTANCE;
        }
        if (col == OFFER) {
            return RightClickOfferVolumeInitiator.INSTANCE;
        }
        return null;
    }
    
}
