/*
 * Table model over a list of tradables: each row is one tradable and each column is one of seven
 * fixed entries, the name or a bid, offer or last book entry. Values are fetched on demand from
 * the tradable using the order handler's implied-price setting. The bid and offer columns carry
 * the click initiators that start trades.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class StrategyTableModel extends AbstractTradableTableModel
{
    private static final String CONTRACT = "contract_code";
    private static final String CONTRACT_COUNT = "contract_count";

    /**
     * These indices are positions in COLUMN_INFO and the case labels in getValueAt, so a change to
     * one must be matched in the other.
     */
    public static final int NAME_COLUMN = 0;
    public static final int BID_VOLUME_COLUMN = 1;
    public static final int BID_PRICE_COLUMN = 2;
    public static final int OFFER_VOLUME_COLUMN = 3;
    public static final int OFFER_PRICE_COLUMN = 4;
    public static final int LAST_VOLUME_COLUMN = 5;
    public static final int LAST_PRICE_COLUMN = 6;

    private static Logger logger = Logger.getLogger(StrategyTableModel.class);

    /**
     * Package-private so StrategyGrid can read column names from it. Each side's volume and price
     * columns carry the matching StrategyClickInitiator as their left-click action.
     */
    static AbstractCompoundObjectTableModel.ColumnInfo[] COLUMN_INFO = {
        new AbstractCompoundObjectTableModel.ColumnInfo<>("Name").setClass(String.class),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("BidVol").setClass(Price.class).setLeftClick(StrategyClickInitiator.LCLICK_BID_VOL),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("BidPrice").setClass(Price.class).setLeftClick(StrategyClickInitiator.LCLICK_BID),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("OfferVol").setClass(Price.class).setLeftClick(StrategyClickInitiator.LCLICK_OFFER_VOL),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("OfferPrice").setClass(Price.class).setLeftClick(StrategyClickInitiator.LCLICK_OFFER),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("LastVol").setClass(Price.class),
        new AbstractCompoundObjectTableModel.ColumnInfo<>("LastPrice").setClass(Price.class)
    };

    private OrderHandler orderHandler;

    public StrategyTableModel(ListModel listModel, OrderHandler orderHandler)
    {
        super(listModel, COLUMN_INFO, false);

        this.orderHandler = orderHandler;
    }

    /**
     * Returns null for every object, so no row has a state key.
     */
    @Override
    public String getStateKey(Object o)
    {
        return null;
    }

    @Override
    public TradeInitiator getInitiatorAt(int col, int row)
    {
        return getColumnInfo(row).leftClick;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The tradable at this row must be non-null, or every case below throws
        // NullPointerException.
        Tradable tradable = getTradableAt(rowIndex);

        // Volume and price columns of one side share the same book entry
        switch(columnIndex) {
        case NAME_COLUMN: return tradable.getFullDisplayName();
        // Falls through: a volume column and its price column return the same book entry. For
        // example, columns 1 and 2 both yield the bid entry. The implied-price flag is read on
        // every call, so a change applies the next time a value is fetched.
        case BID_VOLUME_COLUMN:
        case BID_PRICE_COLUMN: return tradable.getBookEntry(Tradable.BID_PRICE, orderHandler.getImpliedPrices());
        case OFFER_VOLUME_COLUMN:
        case OFFER_PRICE_COLUMN: return tradable.getBookEntry(Tradable.OFFER_PRICE, orderHandler.getImpliedPrices());
        case LAST_VOLUME_COLUMN:
        case LAST_PRICE_COLUMN: return tradable.getBookEntry(Tradable.LAST_PRICE, orderHandler.getImpliedPrices());
        }

        // Any column index outside 0 to 6 returns null instead of throwing.
        return null;
    }

    @Override
    public boolean isEditableCell(int x, int y)
    {
        return true;
    }

    /**
     * Returns null for every position.
     */
    @Override
    public TradeInitiator getInitiatorAtPosition(int col, int row)
    {
        return null;
    }

    @Override
    protected int drillDown(int widestColumn)
    {
        return 0;
    }

    /**
     * Standard Swing cell editing is off for every cell.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

}
