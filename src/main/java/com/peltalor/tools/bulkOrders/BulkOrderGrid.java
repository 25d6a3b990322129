/*
 * Describes the bulk order table for the ProMarkGrid base class and builds it over a
 * BulkOrderTableModel. A static array of GridColumn definitions is wrapped in a CellStyle that
 * also names BulkOrderRowColorizer as the row colorizer, and both exist before any instance
 * because they are static. The constructor hands that style and the model to ProMarkGrid, then
 * swaps in CheckCellRenderer for four columns. It finds each of those columns by its
 * BulkOrderColumn.BULK_ORDER_COLUMN ordinal, so the array order and the enum order have to stay in
 * step.
 */
package com.peltalor.tools.bulkOrders;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.bulkOrders.filter.actions.AccountBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.BuySellBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.CommodityBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.ExchangeBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.OrderTypeBulkOrderColAction;
import com.peltalor.tools.bulkOrders.filter.actions.TradableBulkOrderColAction;
import com.peltalor.tools.bulkOrders.model.BulkOrderTableModel;
import com.peltalor.tools.bulkOrders.renderer.CheckCellRenderer;

import java.awt.Color;

public class BulkOrderGrid extends ProMarkGrid {

	private static final long serialVersionUID = -7405807074561865044L;

	final public static String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";

	/**
	 * Passed to every column definition below, so all columns start at the same width and changing
	 * this value resizes them all together.
	 */
	public static final int PREFERRED_WIDTH = 10;

	/**
	 * Every entry passes its BulkOrderColumn name three times, PREFERRED_WIDTH, 2, 2 and white on
	 * black. The price columns name PriceTableCellRenderer by full class name as a string, PRICE2
	 * and PRICE3 add a yellow and black pair, and PRICE1 has its first flag true. SEND, FILE and
	 * LOAD_TIME end with false where the rest end with true. Six columns carry an action object:
	 * buy/sell, order type, exchange, commodity, contract date (TradableBulkOrderColAction) and
	 * trader account (AccountBulkOrderColAction). Because the constructor reaches columns by enum
	 * ordinal, each position here must equal that column's ordinal.
	 */
	private static final GridColumn[] columnDefinitions = {

	new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.BUY_SELL_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2,
					2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true, new BuySellBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.CHECK_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.LOTS_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.ORDER_TYPE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2,
					2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true, new OrderTypeBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE1_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
					null, null, null, true, true, true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE2_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, Color.YELLOW, Color.BLACK, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
					null, null, null, false, true, true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRICE3_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, Color.YELLOW, Color.BLACK, "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
					null, null, null, false, true, true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.EXCHANGE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					true, new ExchangeBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					true, new CommodityBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.CONTRACT_DATE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH,
					2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true, new TradableBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.TRADER_ACCOUNT_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH,
					2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true, new AccountBulkOrderColAction()),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					false),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.GOOD_TILL_DATE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH,
					2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.REFERENCE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2,
					2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.TRIGGER_TIME_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH,
					2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.PRIORITY_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2,
					2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false,
					true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.INVESTMENT_DECISION_CODE_COLUMN.getColumnName(),
					BulkOrderGrid.PREFERRED_WIDTH, 2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true,
					true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE_COLUMN.getColumnName(),
					BulkOrderGrid.PREFERRED_WIDTH, 2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null,
					false, true, true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.ANCILLARY_TRADING_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.ANCILLARY_TRADING_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.ANCILLARY_TRADING_COLUMN.getColumnName(),
					BulkOrderGrid.PREFERRED_WIDTH, 2, 2, Color.WHITE, Color.BLACK, null, null, null, null, null, null,
					false, true, true, true, false, true, true),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.FILE_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					false),

			new GridColumn(BulkOrderColumn.BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(),
					BulkOrderColumn.BULK_ORDER_COLUMN.LOAD_TIME_COLUMN.getColumnName(), BulkOrderGrid.PREFERRED_WIDTH, 2, 2,
					Color.WHITE, Color.BLACK, null, null, null, null, null, null, false, true, true, true, false, true,
					false)};

	/**
	 * Static fields initialise in the order written, so columnDefinitions is already built when
	 * this line runs. Moving this field above the array would hand null to CellStyle, even though
	 * the qualified reference still compiles. The row colorizer is given as the string name of
	 * BulkOrderRowColorizer, so renaming or moving that class only fails when the grid loads it at
	 * run time, not at compile time. The PriceTableCellRenderer names in the column array work the
	 * same way.
	 */
	private static final CellStyle gridDefinition = new CellStyle("Bulk Order Grid", Color.WHITE, Color.BLACK, null, null,
			0, null, null, false, false, false, false, true, true, 0, 0, 1, null, null,
			"com.peltalor.tools.bulkOrders.BulkOrderRowColorizer", BulkOrderGrid.columnDefinitions);

	/**
	 * The model goes straight to ProMarkGrid together with the shared static style, so every
	 * BulkOrderGrid instance gets the same columns and colors.
	 */
	public BulkOrderGrid(BulkOrderTableModel model) {
		// The renderer changes below rely on the column model this call fills from gridDefinition.
		super(gridDefinition, model);

		// getColumn takes a view index, so the ordinal picks the right column only while the view
		// order still matches the definition array.
		getColumnModel().getColumn(BulkOrderColumn.BULK_ORDER_COLUMN.CHECK_COLUMN.ordinal()).setCellRenderer(new CheckCellRenderer());

		// The send column gets the same check renderer as the check column, each with its own
		// renderer instance.
		getColumnModel().getColumn(BulkOrderColumn.BULK_ORDER_COLUMN.SEND_COLUMN.ordinal()).setCellRenderer(new CheckCellRenderer());

		// The commodity derivative and ancillary trading columns also show their values through
		// the check renderer; their definitions above carry no action object.
		getColumnModel().getColumn(BulkOrderColumn.BULK_ORDER_COLUMN.COMMODITY_DERIVATIVE_COLUMN.ordinal()).setCellRenderer(
				new CheckCellRenderer());

		getColumnModel().getColumn(BulkOrderColumn.BULK_ORDER_COLUMN.ANCILLARY_TRADING_COLUMN.ordinal()).setCellRenderer(
				new CheckCellRenderer());

	}
}
