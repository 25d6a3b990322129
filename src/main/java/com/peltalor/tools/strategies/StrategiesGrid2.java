/*
 * Defines the fixed column layout and cell style for the two-line strategies grid and hands them,
 * with a table model, to the shared two-line contract grid base. Columns are built once at class
 * load from the branding's split-name setting. They are then wrapped in a single locked CellStyle
 * that every instance shares. The constructors either take a ready two-line model or wrap a list
 * model in a new TwoLineStrategiesTableModel, and the overrides tell the base which model columns
 * hold the sell, buy and last prices.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTablePanel;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.contracttable.TwoLineContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.model.AbstractTwoLineContractTableModel;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.strategies.model.StrategiesTableModel;
import com.peltalor.tools.strategies.model.TwoLineStrategiesTableModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;

public class StrategiesGrid2 extends TwoLineContractTableGrid {
	/**
	 * Builds the grid columns in the order of the model's column indexes, since each column is
	 * tied to a model column by the name passed first. With split names this yields seven columns
	 * (exchange, instrument, type, maturity, bid, offer, last); without, four (tradable name, bid,
	 * offer, last). The model's indicative bid and offer columns get no grid column.
	 */
	private static GridColumn[] buildColumns() {
        List<GridColumn> cols = new ArrayList<GridColumn>();

        // The branding flag is read once here, so the column set stays fixed for the life of the
        // class; the model's index constants read the same flag, which keeps the two aligned.
        if (Branding.isSplitTradableName()) {
            // These four columns take their names from StrategiesTableModel, whose names for them
            // are the same strings as in the two-line model, and use one resource key for both
            // header texts.
            cols.add(new GridColumn(
                    StrategiesTableModel.COLUMN_INFO[StrategiesTableModel.EXCHANGE].name,
                    bundle.getString("TradableHeaderExchangeName"),
                    bundle.getString("TradableHeaderExchangeName"),
                    10, 2, 2,
                    null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer",
                    null, null, null, true, true, false, true, true, true, false,
                    null, true,true));

            cols.add(new GridColumn(
                    StrategiesTableModel.COLUMN_INFO[StrategiesTableModel.INSTRUMENT].name,
                    bundle.getString("TradableHeaderInstrumentName"),
                    bundle.getString("TradableHeaderInstrumentName"),
                    15, 2, 2,
                    null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    null, null, null, true, true, false, true, true, true, false,
                    null, true,true));

            cols.add(new GridColumn(
                    StrategiesTableModel.COLUMN_INFO[StrategiesTableModel.INSTRUMENT_TYPE].name,
                    bundle.getString("TradableHeaderTypeName"),
                    bundle.getString("TradableHeaderTypeName"),
                    10, 2, 2,
                    null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    null, null, null, true, true, false, true, true, true, false,
                    null, true,true));

            cols.add(new GridColumn(
                    StrategiesTableModel.COLUMN_INFO[StrategiesTableModel.MATURITY].name,
                    bundle.getString("TradableHeaderMaturityName"),
                    bundle.getString("TradableHeaderMaturityName"),
                    15, 2, 2,
                    null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
                    null, null, null, true, true, false, true, true, true, false,
                    null, true,true));
        } else { // full name
            // A single column shows the full tradable name, with separate short and full header
            // keys, unlike the split columns.
            cols.add(new GridColumn(
                    TwoLineStrategiesTableModel.COLUMN_INFOS[TwoLineStrategiesTableModel.TRADABLE_NAME].name,
                    bundle.getString("StrategyHeaderName"),
                    bundle.getString("StrategyFullName"),
                    30,
                    2, 2,
                    null, null, null, null,
                    "com.peltalor.generalgui.ui.rendering.TwoLineTradableNameRenderer",
                    null,null,null,true,true,false,true,true,true,false,null,
                    true,false));
        }

        // Bid, offer and last use the two-line price renderer and take their names from
        // TwoLineStrategiesTableModel.
        cols.add(new GridColumn(
                TwoLineStrategiesTableModel.COLUMN_INFOS[TwoLineStrategiesTableModel.BID].name,
                bundle.getString("TradableBidPriceName"),
                bundle.getString("TwoLineBidFullName"),
                8, 4, 4,
                null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer",
                null, null, null, false,
                false,true,true,false,true,false));
        cols.add(new GridColumn(
                TwoLineStrategiesTableModel.COLUMN_INFOS[TwoLineStrategiesTableModel.OFFER].name,
                bundle.getString("TradableOfferPriceName"),
                bundle.getString("TwoLineOfferFullName"),
                8, 4, 4,
                null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer",
                null, null, null, false,
                false,true,true,false,true,false));
        cols.add(new GridColumn(
                TwoLineStrategiesTableModel.COLUMN_INFOS[TwoLineStrategiesTableModel.LAST].name,
                bundle.getString("TradableLastTradedPriceName"),
                bundle.getString("TwoLineLastTradedFullName"),
                8, 4, 4,
                null, null, null, null,
                "com.peltalor.generalgui.ui.rendering.TwoLinePriceTableCellRenderer",
                null, null, null, false,
                false,true,true,false,true,false));

        return cols.toArray(new GridColumn[cols.size()]);
	}
	
	/**
	 * COL_DEFS must stay declared before GRID_DEFINITION: static fields initialise in textual
	 * order, and the style would otherwise receive null columns.
	 */
	private static final GridColumn[] COL_DEFS = buildColumns();
	private static final CellStyle GRID_DEFINITION =
		new CellStyle("TwoLineHotQuotesGrid", Color.white, Color.black,
			null, null, 0, null, null, false, false, true, false, true, false, 0, 0,
			1, TEXT_COLOR, null,
			"com.peltalor.generalgui.ui.contracttable.ContractTableColorRule", COL_DEFS);
	
	static {
		// Locked once during class initialisation, before any grid instance can use the shared
		// definition.
		GRID_DEFINITION.setLocked(true);
	}

	public StrategiesGrid2(AbstractTwoLineContractTableModel model) {
		super(GRID_DEFINITION, model, "TwoLineStr");
	}

	/**
	 * Builds its own TwoLineStrategiesTableModel over the same list model that is passed to the
	 * base.
	 */
	public StrategiesGrid2(ListModel model, ContractTablePanel panel, ContractTableTool tool) {
		super(GRID_DEFINITION, model, panel, tool, "TwoLineStr", new TwoLineStrategiesTableModel(model));
	}
	
	@Override
	public String getName() {
		return "TwoLineStrategiesGrid"; 
	}

	/**
	 * The sell column is the bid and the buy column the offer; both indexes shift with the
	 * split-name setting, e.g. BID is 4 when names are split and 1 when not.
	 */
	@Override
	protected int getSellColumn() {
		return TwoLineStrategiesTableModel.BID;
	}

	@Override
	protected int getBuyColumn() {
		return TwoLineStrategiesTableModel.OFFER;
	}

	protected boolean isLastPriceColumn(int column) {
		return column == TwoLineStrategiesTableModel.LAST;
	}
}
