/*
 * Defines the two-line hot quotes grid: the set of columns it offers, a shared cell style holding
 * them, and which model columns count as the sell, buy and last-price columns. The column list is
 * built once, when the class loads, and branches on whether the trading-pro branding style is on.
 * The result is wrapped in a single locked style definition that every instance passes to its
 * superclass, either with a table model the caller supplies or with a HotQuotesTableModel2 built
 * over a contract list.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.contracttable.TwoLineContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel2;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class TwoLineHotQuotesGrid extends TwoLineContractTableGrid {

    /**
     * Builds the column definitions in display order: one or more contract identity columns first,
     * then hit, bid side, offer side, take, and finally last and indicative prices.
     */
    private static GridColumn[] selectRowForSelectedTradable() {
        List list = new ArrayList();
        // With the trading-pro style on, the contract is shown as four separate columns (exchange,
        // instrument, type, maturity), taken from HotQuotesTableModel.COLUMN_INFO entries 0 to 3
        // rather than from HotQuotesTableModel2.
        if (Branding.isTradingProStyleEnabled()) {
            list.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[0].name, bundle.getString("TradableHeaderExchangeName"), bundle.getString("TradableHeaderExchangeName"), 10, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[1].name, bundle.getString("TradableHeaderInstrumentName"), bundle.getString("TradableHeaderInstrumentName"), 15, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[2].name, bundle.getString("TradableHeaderTypeName"), bundle.getString("TradableHeaderTypeName"), 10, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
            list.add(new GridColumn(HotQuotesTableModel.COLUMN_INFO[3].name, bundle.getString("TradableHeaderMaturityName"), bundle.getString("TradableHeaderMaturityName"), 15, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null, null, true, true, false, true, true, true, false, null, true, true));
        } else {
            // Otherwise a single name column from HotQuotesTableModel2 covers the contract, with a
            // full-name tooltip string and the two-line name renderer.
            list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[AbstractTwoLineContractTableModel.TRADABLE_NAME].name, bundle.getString("TradableHeaderName"), bundle.getString("TradableFullName"), 30, 2, 2, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer", null, null, null, true, true, false, true, true, true, false, null, true, false));
        }
        // The hit column uses the shorter GridColumn constructor and its own renderer from the
        // contract table rendering package.
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.HIT].name,
                                bundle.getString("HitColumnName"),
                                bundle.getString("HitColumnFullName"),
                                8,
                                0,
                                0,
                                null,
                                null,
                                null,
                                null,
                                "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineHitColumnRenderer",
                                null,
                                null,
                                null,
                                false,
                                false,
                                true,
                                false,
                                false,
                                true,
                                false));

        // The bid side runs accumulated bid volume, then bid price; the offer side mirrors it as
        // offer price, then accumulated offer volume, so the two prices sit next to each other in
        // the middle.
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.ACCUM_BID_VOLUME].name, bundle.getString("TradableBidAccumVolName"), bundle.getString("TradableBidAccumVolFullName"), 12, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineAccumVolumeRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.BID].name, bundle.getString("TradableBidPriceName"), bundle.getString("TwoLineBidFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.OFFER].name, bundle.getString("TradableOfferPriceName"), bundle.getString("TwoLineOfferFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.ACCUM_OFFER_VOLUME].name, bundle.getString("TradableOfferAccumVolName"), bundle.getString("TradableOfferAccumVolFullName"), 12, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLineAccumVolumeRenderer", null, null, null, false, false, true, false, false, true, false));
        // The take column follows the offer side and matches the hit column in constructor form
        // and its sizes and flags, with its own renderer.
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.TAKE].name,
                bundle.getString("TakeColumnName"),
                bundle.getString("TakeColumnFullName"),
                8,
                0,
                0,
                null,
                null,
                null,
                null,
                "com.peltalor.generalgui.ui.contracttable.rendering.TwoLineTakeColumnRenderer",
                null,
                null,
                null,
                false,
                false,
                true,
                false,
                false,
                true,
                false));
        // Last traded and the two indicative prices share the two-line price renderer; the
        // indicative pair differs from last and the bid and offer columns in only one boolean
        // argument.
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.LAST].name, bundle.getString("TradableLastTradedPriceName"), bundle.getString("TwoLineLastTradedFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, true, false, true, false));
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.INDICATIVE_BID].name, bundle.getString("TradableIndicativeBidPriceName"), bundle.getString("TwoLineIndicativeBidFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false));
        list.add(new GridColumn(HotQuotesTableModel2.COLUMN_INFOS[HotQuotesTableModel2.INDICATIVE_OFFER].name, bundle.getString("TradableIndicativeOfferPriceName"), bundle.getString("TwoLineIndicativeOfferFullName"), 8, 4, 4, null, null, null, null, "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer", null, null, null, false, false, true, false, false, true, false));
        // Copies the list into a typed array, since the raw List returns Object[] otherwise.
        return (GridColumn[]) list.toArray(new GridColumn[list.size()]);
    }

    /**
     * Must be declared before GRID_DEFINITION: static fields initialise in source order, so
     * swapping them would build the style with a null column array. Because this runs once, a
     * branding change after class loading does not alter the columns.
     */
    private final static GridColumn[] COL_DEFS = selectRowForSelectedTradable();
    /**
     * One style instance, named "TwoLineHotQuotesGrid", holds every column definition and the
     * colour rule class; all grids of this type share it.
     */
    private final static CellStyle GRID_DEFINITION = new CellStyle("TwoLineHotQuotesGrid", Color.white, Color.black, null, null, 0, null, null, false, false, true, false, true, false, 0, 0, 1, TEXT_COLOR, null, "com.peltalor.generalgui.ui.contracttable.ContractTableColorRule", COL_DEFS);

    static {
        // Locked once during class initialisation, before any constructor can use it.
        GRID_DEFINITION.setLocked(true);
    }

    /**
     * Wraps a model the caller supplies, with no contract list, panel or tool.
     */
    public TwoLineHotQuotesGrid(final AbstractTwoLineContractTableModel model) {
        super(GRID_DEFINITION, model, "TwoLineHQ");
    }

    /**
     * Builds its own HotQuotesTableModel2 over the given contract list; both constructors use the
     * "TwoLineHQ" identifier.
     */
    public TwoLineHotQuotesGrid(ListModel contracts, final ContractTablePanel cp, final ContractTableTool tool) {
        super(GRID_DEFINITION, contracts, cp, tool, "TwoLineHQ", new HotQuotesTableModel2(contracts));
    }

    @Override
    public String getName() {
        return "TwoLineHotQuotesGrid";
    }

    /**
     * Maps a sell to the bid column and a buy to the offer column, since a sell trades against the
     * bid and a buy against the offer.
     */
    @Override
    protected int getSellColumn() {
        return HotQuotesTableModel2.BID;
    }

    @Override
    protected int getBuyColumn() {
        return HotQuotesTableModel2.OFFER;
    }

    /**
     * Compares a model column index, not a view index, so a caller must convert any view position
     * first.
     */
    protected boolean isLastPriceColumn(int modelColumn) {
        return modelColumn == HotQuotesTableModel2.LAST;
    }

}
