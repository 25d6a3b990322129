/*
 * Defines the grid behind the hot quotes view, a ContractTableGrid subclass that gets its column
 * layout and cell style from static definitions built once at class load. Those definitions come
 * from the model's COLUMN_INFO identifiers and the inherited resource bundle, in one of two
 * layouts chosen by branding. At run time the grid converts view coordinates to model columns. It
 * handles clicks in the two working-order columns itself by amending or cancelling the order in
 * the cell, and passes every other click to the base class. The constructor wraps the list model
 * in a OneLineGridModel, and setOrderHandler later pushes a new handler into that wrapper and into
 * the color rule.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.OrderException;
import com.peltalor.api.Order;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Contract table grid used by the hot quotes view.
 */
public class HotQuotesGrid extends ContractTableGrid {
    /**
     * Width in characters, following createColumnDef's numChars parameter, shared by most
     * single-value price, volume and status columns.
     */
    private final static int STATUS_WIDTH = 8;
    /**
     * Wider character width used only by the two working-order columns, whose cells hold Order
     * objects rather than a single number; protected so subclasses can reuse it.
     */
    protected final static int ORDER_WIDTH = 25;
    /**
     * Read once during static initialization and fixed for the life of the loaded class. It must
     * stay declared above COL_DEFS, because static fields initialize in textual order. If it were
     * moved below, createColumns would run first and read the default false for the
     * weighted-average and open-fixing columns.
     */
    private static boolean globalTrading = SessionContext.getSessionContext()
                                                         .getSession().isGlobalTrading();

    /**
     * Builds one of the 24-argument columns used by the split tradable-name layout. The column
     * identifier is COLUMN_INFO[index].name, and key1 and key2 are looked up in the bundle for the
     * two header texts. Only numChars, the renderer class name and the visible flag vary between
     * calls; every other argument is fixed.
     */
    private static GridColumn createColumnDef(int index, String key1, String key2,
        int numChars, String rendererClass, boolean visible) {
        return new GridColumn(HotQuotesTableModel.COLUMN_INFO[index].name,
            bundle.getString(key1), bundle.getString(key2), numChars,
            2, 2, null, null, null,
            null, rendererClass, null, null, null, true, true, false, true,
            visible, true, false, null, true, true);
    }

    /**
     * Builds the full column list in display order, starting with one or four name columns
     * depending on branding, then 46 market and order columns. That gives 47 columns in the
     * default layout and 50 in the trading-pro layout. Every GridColumn receives a localized short
     * name and full name from the bundle, so a missing key fails during class initialization.
     */
    private static GridColumn[] createColumns() {
        List l = new ArrayList();

        // With the trading-pro style, the single name column is replaced by four columns at
        // COLUMN_INFO indices 0 to 3, which are addressed by literal index rather than by a named
        // constant.
        if (Branding.isTradingProStyleEnabled()) {
            //  Split Tradable Name column.
            l.add(createColumnDef(0,
                    "TradableHeaderExchangeName", "TradableHeaderExchangeName",
                    10, "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
                    true));

            l.add(createColumnDef(1,
                    "TradableHeaderInstrumentName",
                    "TradableHeaderInstrumentName", 15,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    true));

            // Only this third name column passes visible as false, so it starts hidden while the
            // other three show.
            l.add(createColumnDef(2,
                    "TradableHeaderTypeName", "TradableHeaderTypeName", 15,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    false));

            l.add(createColumnDef(3,
                    "TradableHeaderMaturityName",
                    "TradableHeaderMaturityName", 15,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    true));
        } else {
            // Default layout: one 30-character column keyed by TRADABLE_NAME, built with the same
            // 24-argument form as createColumnDef but passing true in the visible position.
            l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.TRADABLE_NAME].name,
                    bundle.getString("TradableHeaderName"),
                    bundle.getString("TradableFullName"), 30, 2,
                    2, null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TradableNameRenderer",
                    null, null, null, true, true, false, true, true, true,
                    false, null, true, true));
        }


        // Every remaining column uses the 21-argument GridColumn form; they differ mainly in
        // width, the two numeric arguments after it, the renderer class name and the trailing
        // flags.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.HIT].name,
                bundle.getString("HitColumnName"),
                bundle.getString("HitColumnFullName"), STATUS_WIDTH,
                0, 0, null, null,
                null, null,
                "com.peltalor.generalgui.ui.contracttable.rendering.HitColumnRenderer",
                null, null, null, false, false, true, false, false, true, false));
        // Bid-side columns follow the hit column in this order: accumulated volume, volume, firm
        // ID, price.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.ACCUM_BID_VOLUME].name,
                bundle.getString("TradableBidAccumVolName"),
                bundle.getString("TradableBidAccumVolFullName"), 12,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.AccumVolumeRenderer",
                null, null, null, false, false, true, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.BID_VOLUME].name,
                bundle.getString("TradableBidVolName"),
                bundle.getString("TradableBidVolFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, true, true, false, true, false));
        // Firm ID columns get a 15-character width and no renderer class name; isColumnEnabled
        // disables them for trading users.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.BID_FIRM_ID].name,
                bundle.getString("TradableBidFirmIDName"),
                bundle.getString("TradableBidFirmIDFullName"), 15,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, true,
                false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.BID_PRICE].name,
                bundle.getString("TradableBidPriceName"),
                bundle.getString("TradableBidPriceFullName"), STATUS_WIDTH,
                2, 2, null, null,
                null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, true, true, false, true, false));
        // Offer-side columns follow: price, volume, accumulated volume, firm ID, then the take
        // column.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OFFER_PRICE].name,
                bundle.getString("TradableOfferPriceName"),
                bundle.getString("TradableOfferPriceFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, true, true, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OFFER_VOLUME].name,
                bundle.getString("TradableOfferVolName"),
                bundle.getString("TradableOfferVolFullName"), STATUS_WIDTH,
                2, 2, null, null,
                null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, true, true, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.ACCUM_OFFER_VOLUME].name,
                bundle.getString("TradableOfferAccumVolName"),
                bundle.getString("TradableOfferAccumVolFullName"), 12,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.AccumVolumeRenderer",
                null, null, null, false, false, true, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OFFER_FIRM_ID].name,
                bundle.getString("TradableOfferFirmIDName"),
                bundle.getString("TradableOfferFirmIDFullName"), 15,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, true,
                false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.TAKE].name,
                bundle.getString("TakeColumnName"),
                bundle.getString("TakeColumnFullName"), 8,
                0, 0, null, null,
                null, null,
                "com.peltalor.generalgui.ui.contracttable.rendering.TakeColumnRenderer",
                null, null, null, false, false, true, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.LAST_TRADED_PRICE].name,
                bundle.getString("TradableLastTradedPriceName"),
                bundle.getString("TradableLastTradedPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, true, true, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.LAST_TRADED_VOLUME].name,
                bundle.getString("TradableLastTradedVolName"),
                bundle.getString("TradableLastTradedVolFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, true, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.LOW_PRICE].name,
                bundle.getString("TradableLowPriceName"),
                bundle.getString("TradableLowPriceFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.HIGH_PRICE].name,
                bundle.getString("TradableHighPriceName"),
                bundle.getString("TradableHighPriceFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OPENING_PRICE].name,
                bundle.getString("TradableOpeningPriceName"),
                bundle.getString("TradableOpeningPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.CLOSING_PRICE].name,
                bundle.getString("TradableClosingPriceName"),
                bundle.getString("TradableClosingPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.TOTAL_TRADED_VOLUME].name,
                bundle.getString("TradableTotalVolName"),
                bundle.getString("TradableTotalVolFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.CHANGE_ON_DAY].name,
                bundle.getString("TradableChangeName"),
                bundle.getString("TradableChangeFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.CHANGE_ON_DAY_PERCENTAGE].name,
                bundle.getString("TradableChangePercentageName"),
                bundle.getString("TradableChangePercentageFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PercentageTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.CHANGE_LAST_MINUS_CLOSE].name,
                bundle.getString("TradableChangeClosingName"),
                bundle.getString("TradableChangeClosingFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        // Status and net position columns pass a null renderer class, like the firm ID, EFP, EFS
        // and block volume columns.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.STATUS].name,
                bundle.getString("TradableStatusName"),
                bundle.getString("TradableStatusFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, false,
                true, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.NET_POSITION].name,
                bundle.getString("NetPosition"),
                bundle.getString("NetPositionFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, false,
                true, false, true, false));

        // The two working-order columns use OrderRenderer and ORDER_WIDTH; placeOrderFromCell
        // treats clicks on exactly these two model columns differently from all others.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.WORKING_BUY_ORDERS].name,
                bundle.getString("TradableWorkingBuyOrdersName"),
                bundle.getString("TradableWorkingBuyOrdersFullName"),
                ORDER_WIDTH, 2, 2,
                null, null, null, null,
                "com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer",
                null, null, null, false, false, true, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.WORKING_SELL_ORDERS].name,
                bundle.getString("TradableWorkingSellOrdersName"),
                bundle.getString("TradableWorkingSellOrdersFullName"),
                ORDER_WIDTH, 2, 2,
                null, null, null, null,
                "com.peltalor.generalgui.ui.contracttable.rendering.OrderRenderer",
                null, null, null, false, false, true, false, false, true, false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.REFERENCE_PRICE].name,
                bundle.getString("TradableReferencePriceName"),
                bundle.getString("TradableReferencePriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true, false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.IMPLIED_BID_PRICE].name,
                bundle.getString("TradableImpliedBidPriceName"),
                bundle.getString("TradableImpliedBidPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.IMPLIED_BID_VOLUME].name,
                bundle.getString("TradableImpliedBidVolName"),
                bundle.getString("TradableImpliedBidVolFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.IMPLIED_OFFER_PRICE].name,
                bundle.getString("TradableImpliedOfferPriceName"),
                bundle.getString("TradableImpliedOfferPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.IMPLIED_OFFER_VOLUME].name,
                bundle.getString("TradableImpliedOfferVolName"),
                bundle.getString("TradableImpliedOfferVolFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.INDICATIVE_BID_PRICE].name,
                bundle.getString("TradableIndicativeBidPriceName"),
                bundle.getString("TradableIndicativeBidPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.INDICATIVE_BID_VOLUME].name,
                bundle.getString("TradableIndicativeBidVolumeName"),
                bundle.getString("TradableIndicativeBidVolumeFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.INDICATIVE_OFFER_PRICE].name,
                bundle.getString("TradableIndicativeOfferPriceName"),
                bundle.getString("TradableIndicativeOfferPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.INDICATIVE_OFFER_VOLUME].name,
                bundle.getString("TradableIndicativeOfferVolumeName"),
                bundle.getString("TradableIndicativeOfferVolumeFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.YESTERDAYS_SETTLEMENT_PRICE].name,
                bundle.getString("TradableYesterdaysSettlementPriceName"),
                bundle.getString("TradableYesterdaysSettlementPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.TODAYS_SETTLEMENT_PRICE].name,
                bundle.getString("TradableTodaysSettlementPriceName"),
                bundle.getString("TradableTodaysSettlementPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.EFP].name,
                bundle.getString("TradableEFPName"),
                bundle.getString("TradableEFPFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, false,
                false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.EFS].name,
                bundle.getString("TradableEFSName"),
                bundle.getString("TradableEFSFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, false,
                false, false, true, false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.BLOCK_VOLUME].name,
                bundle.getString("TradableBLOCKName"),
                bundle.getString("TradableBLOCKFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null, null, null, null, null, false, false, false,
                false, false, true, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OPEN_INTEREST].name,
                bundle.getString("TradableOpenInterestName"),
                bundle.getString("TradableOpenInterestFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.VolumeRenderer", null,
                null, null, false, false, false, false, false, true, false));

        // This column and the next four pass globalTrading in the position where the other
        // 21-argument columns pass true, so this flag follows the session's global trading
        // setting.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.SESSION_WEIGTED_AVG_PRICE].name,
                bundle.getString("TradableSessionWAPName"),
                bundle.getString("TradableSessionWAPFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false,
                globalTrading, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.PREV_SESSION_WEIGHTED_AVG_PRICE].name,
                bundle.getString("TradablePrevSessionWAPName"),
                bundle.getString("TradablePrevSessionWAPFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false,
                globalTrading, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.DAY_WEIGHTED_AVG_PRICE].name,
                bundle.getString("TradableDayWAPName"),
                bundle.getString("TradableDayWAPFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false,
                globalTrading, false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.PREV_DAY_WEIGHTED_AVG_PRICE].name,
                bundle.getString("TradablePrevDayWAPName"),
                bundle.getString("TradablePrevDayWAPFullName"), STATUS_WIDTH,
                4, 4, null,
                null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false,
                globalTrading, false));

        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.OPEN_FIXING_PRICE].name,
                bundle.getString("TradableOpenFixingPriceName"),
                bundle.getString("TradableOpenFixingPriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false,
                globalTrading, false));

        // The last-traded time is drawn with a date renderer, unlike the price and volume
        // renderers used elsewhere.
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.LAST_TRADED_TIME].name,
                bundle.getString("TradableLastTradedTimeName"),
                bundle.getString("TradableLastTradedTimeFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.MediumDateTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));
        l.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[HotQuotesTableModel.INDICATIVE_PRICE].name,
                bundle.getString("TradableIndicativePrice"),
                bundle.getString("TradableIndicativePriceFullName"),
                STATUS_WIDTH, 4,
                4, null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
                null, null, null, false, false, false, false, false, true,
                false));

        // The typed array keeps the list order, which becomes the column order stored in the grid
        // definition.
        return (GridColumn[]) l.toArray(new GridColumn[l.size()]);
    }

    /**
     * Built after globalTrading and before GRID_DEFINITION, which embeds this array.
     */
    private static final GridColumn[] COL_DEFS = createColumns();
    /**
     * One static style object named "HotQuotesGrid" carries the colors, the color rule class name
     * and COL_DEFS; every grid instance passes this same object to the base constructor.
     * TEXT_COLOR is inherited.
     */
    private static final CellStyle GRID_DEFINITION = new CellStyle(
            "HotQuotesGrid", Color.white, Color.black, null, null, 0, null,
            null, false, false, true, false, true, false, 0, 0, 1, TEXT_COLOR,
            null, "com.peltalor.generalgui.ui.contracttable.ContractTableColorRule",
            COL_DEFS);
    static {
        // Locked once, right after construction and before any instance can exist, so every
        // constructor call receives the definition already locked.
        GRID_DEFINITION.setLocked(true);
    }

    /**
     * Passes the shared definition, the fixed "oneLineHQ" key and a new OneLineGridModel wrapping
     * the list model. setOrderHandler casts getCompoundModel() to OneLineGridModel and
     * placeOrderFromCell casts it to AbstractTradableTableModel, so both casts rely on this
     * wrapper being the compound model.
     */
    public HotQuotesGrid(FilteredSortedListModel model, ContractTableTool toolBar,
        LiveQuotesPanel panel, OrderHandler orderHandler) {
        super(model, toolBar, panel, orderHandler, GRID_DEFINITION,
            "oneLineHQ", new OneLineGridModel(model));
    }

    /**
     * Compares the argument directly with a model constant and does no view-to-model conversion,
     * so callers must pass a model column index.
     */
    protected boolean isLastPriceColumn(int column) {
        return (column == HotQuotesTableModel.LAST_TRADED_PRICE);
    }

    @Override
    protected boolean isRowHeaderCell(int row, int col) {
        // A working-order cell has no trade initiator, but a click on it amends or cancels its order.
        int modelCol = viewColumnToModelColumn(col);
        // Model column, not view column, is tested, so the result holds after the user reorders
        // columns: a working-buy cell at any view position yields false even when the base class
        // would say true.
        return super.isRowHeaderCell(row, col) && modelCol != HotQuotesTableModel.WORKING_BUY_ORDERS
                && modelCol != HotQuotesTableModel.WORKING_SELL_ORDERS;
    }

    /**
     * Order cells in the two working-order columns are amended when amend is true and cancelled
     * otherwise. A cell holding null is ignored with no message.
     */
    @Override
    protected void placeOrderFromCell(int row, int col, boolean amend) {
        AbstractTradableTableModel model = (AbstractTradableTableModel) getCompoundModel();

        // Only the two working-order columns are handled here; every other column falls through to
        // the base class, which deals with price and volume clicks.
        // Row and column are view indices; the model constants name model columns.
        int modelCol = viewColumnToModelColumn(col);
        if (modelCol == HotQuotesTableModel.WORKING_BUY_ORDERS || modelCol == HotQuotesTableModel.WORKING_SELL_ORDERS) {

            // The row is also converted to a model row; the cell value is cast to Order, so these
            // columns must hold an Order or null.
            Order order = (Order) getCompoundModel().getValueAt(viewRowToModelRow(row), modelCol);

            if (order != null) {
                // Window ancestor is used as the parent for the cancel call, while the error
                // dialog below is attached to the grid's direct container from getParent().
                Component parent = GuiUtils.getWindowAncestor((Component) this);

                if (amend) {
                    // Starts from the base class's active cell row, which is then adjusted before
                    // selection.
                    int selectRow = super.getActiveCellRow();

                    // step back over drilled-down rows of entry type 2
                    while (((AbstractTradableTableModel) getCompoundModel()).getEntry(selectRow)
                              .getEntryType() == 2) {
                        // Walks upward through entry-type-2 rows while their drilldown index is
                        // positive. For example, if rows 7, 6 and 5 are type 2 with drilldown
                        // indices 2, 1 and 0, the loop steps 7 to 6 to 5 and stops at row 5, where
                        // the index is 0. A row of another type ends the loop at once.
                        if (((AbstractTradableTableModel) getCompoundModel()).getEntry(selectRow)
                              .getDrilldownIndex() > 0) {
                            selectRow--;
                        } else {
                            break;
                        }
                    }

                    // Selection moves to the row found above before the amend dialog or dockable
                    // takes over.
                    setSelectedRow(selectRow);

                    // find root order
                    while (order.getParentOrder() != null) {
                        // Climbs parents only while the parent has the same sub-order identifier
                        // as the current order. With C whose parent B matches and whose
                        // grandparent A does not, the walk ends at B; a null parent ends it too.
                        if (order.getParentOrder().getOrderInfo().getSubOrderIdentifier() == order.getOrderInfo().getSubOrderIdentifier()) {
                            order = order.getParentOrder();
                        } else {
                            break;
                        }
                    }

                    // tradeAction is inherited; when it is an OrderHandlingDockable it receives
                    // the root order directly, otherwise the shared amend action from
                    // AmendActionProvider amends it with this grid as the component.
                    if (tradeAction instanceof OrderHandlingDockable) {
                        ((OrderHandlingDockable) tradeAction).handleOrder(order);
                    } else {
                        AmendActionProvider.getAmendAction().amend(order, this);
                    }
                } else {
                    // A failed cancel is reported in an error dialog built from two lines, a fixed
                    // message and the exception's localized text, and does not propagate.
                    try {
                        // Uses the inherited orderHandler, the one setOrderHandler replaces, to
                        // cancel the order found in the cell, not its root.
                        orderHandler.cancelOrder(order, parent);
                    } catch (OrderException ex) {
                        DialogPane.showMessageDialog(getParent(),
                            new String[] {
                                bundle.getString("CancelErrorMessage"),
                                ex.getLocalizedMessage()
                            }, bundle.getString("ErrorTitle"),
                            DialogPane.ERROR_MESSAGE);
                    }
                }
            }

        } else {
            // All other model columns, including bid, offer, hit and take, keep the base class
            // behaviour.
            super.placeOrderFromCell(row, col, amend);
        }
    }

    /**
     * The four column getters return model indices, not view indices, for the base class to
     * compare against.
     */
    @Override
    protected int getBidColumn() {
        return HotQuotesTableModel.BID_PRICE;
    }

    @Override
    protected int getAskColumn() {
        return HotQuotesTableModel.OFFER_PRICE;
    }

    /**
     * The hit action maps to the bid volume column and the take action to the offer volume column,
     * not to the HIT and TAKE columns defined above.
     */
    @Override
    protected int getHitColumn() {
        return HotQuotesTableModel.BID_VOLUME;
    }

    @Override
    protected int getTakeColumn() {
        return HotQuotesTableModel.OFFER_VOLUME;
    }

    @Override
    public String getName() {
        // Fixed name, identical to the name given to GRID_DEFINITION.
        return "HotQuotesGrid";
    }

    /**
     * Determines if the specified column is enabled or not.
     *
     * @return true if the column is enabled; false otherwise.
     */
    @Override
    public boolean isColumnEnabled(Object identifier) {
        // Any identifier other than the two firm ID names, null included, is enabled because the
        // equals calls are made on the literals.
        boolean enabled = true;

        if ("BidFirmID".equals(identifier) ||
                "OfferFirmID".equals(identifier)) {
            // The inherited panel is cast to LiveQuotesPanel, matching the constructor's parameter
            // type; firm ID columns are enabled only for non-trading users.
            enabled = (!((LiveQuotesPanel) panel).isTradingUser());
        }

        return enabled;
    }

    @Override
    public void setOrderHandler(OrderHandler orderHandler) {
        // The base class is updated first, then the inherited color rule and the wrapped one-line
        // model, so all three use the same handler.
        super.setOrderHandler(orderHandler);

        // The cast assumes the compound model is the OneLineGridModel created in the constructor;
        // any other model throws ClassCastException here.
        colorRule.setOrderHandler(orderHandler);
        ((OneLineGridModel) getCompoundModel()).setOrderHandler(orderHandler);
    }

    @Override
    public void dispose() {
        // No cleanup of its own; disposal is entirely the base class's.
        super.dispose();
    }
}
