/*
 * Builds the column and cell-style definitions for the strategies grid, then feeds them, a
 * StrategiesTableModel wrapper, the order handler and a filter action into the shared
 * contract-table grid. Column definitions are built once, during class initialization. With
 * trading-pro branding the grid starts with four identifying columns; otherwise it starts with one
 * name column. Nine market-data columns follow in a fixed order. The static cell style is locked
 * once and shared by every instance. The context menu is built on first use. The bid, ask, hit and
 * take getters map the base grid's click columns to model indices.
 */
package com.peltalor.tools.strategies;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.contracttable.ContractTableGrid;
import com.peltalor.generalgui.ui.contracttable.ContractTableTool;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.selector.TradableContextMenu;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.util.FilteredSortedListModel;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class StrategiesGrid extends ContractTableGrid {
	/**
	 * Created by addFilterAction during construction, so it is set before any context menu can be
	 * built. The menu takes whichever item is current on its first showing.
	 */
	private JMenuItem filterMenuItem;
	private static final long serialVersionUID = 182789946164096915L;
	/**
	 * Runs before GRID_DEFINITION is built, because static initializers run in textual order and
	 * COL_DEFS is declared first. The bundle it reads must therefore be a static field that is
	 * ready by then.
	 */
	private static GridColumn[] createColumns() {

		// Raw list. The final toArray cast works only because every element added is a GridColumn.
		List columnDefs = new ArrayList();
		// Branded layout: exchange, instrument, type and maturity columns come from COLUMN_INFO
		// indices 0 to 3. The other layout uses a single column at TRADABLE_NAME.
		if (Branding.isTradingProStyleEnabled()) {
			// Uses the same bundle key for the header text and the full name, unlike the
			// non-branded name column, which has separate short and full keys.
			columnDefs.add(new GridColumn(com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[0].name, bundle
					.getString("TradableHeaderExchangeName"), bundle
					.getString("TradableHeaderExchangeName"), 10, 2, 2,
					null, null, null, null,
					"com.peltalor.generalgui.ui.rendering.TradableNameRenderer", null, null, null,
					true, true, false, true, true, true, false, null, true, true));
			columnDefs
					.add(new GridColumn(
							com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[1].name,
							bundle.getString("TradableHeaderInstrumentName"), bundle
							.getString("TradableHeaderInstrumentName"), 15, 2,
							2, null, null, null, null,
							"com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer",
							null, null, null, true, true, false, true, true, true, false, null, true,
							true));
			// The type column reuses the instrument renderer. Its argument list differs from the
			// other three branded columns only in the fifth trailing boolean.
			columnDefs.add(new GridColumn(com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[2].name, bundle
					.getString("TradableHeaderTypeName"), bundle.getString("TradableHeaderTypeName"),
					10, 2, 2, null, null, null, null,
					"com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null,
					null, true, true, false, true, false, true, false, null, true, true));
			columnDefs.add(new GridColumn(
					com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[3].name,
					bundle.getString("TradableHeaderMaturityName"), bundle
					.getString("TradableHeaderMaturityName"), 15, 2, 2,
					null, null, null, null,
					"com.peltalor.generalgui.ui.rendering.TradableInstrumentRenderer", null, null,
					null, true, true, false, true, true, true, false, null, true, true));
		} else {
			// Non-branded layout: one column indexed by TRADABLE_NAME, with a short header from
			// StrategyHeaderName and a full name from StrategyFullName.
			columnDefs.add(new GridColumn(
					com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.TRADABLE_NAME].name,
					bundle.getString("StrategyHeaderName"), bundle.getString("StrategyFullName"), 30,
					2, 2, null, null, null, null,
					"com.peltalor.generalgui.ui.rendering.TradableNameRenderer", null, null, null,
					true, true, false, true, true, true, false, null, true, true));
		}
		// Market-data columns use the shorter constructor with seven trailing booleans. Adding
		// them in this order fixes the on-screen order: bid volume, bid price, offer price, offer
		// volume, total traded, high, low, close, last traded.
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.BID_VOLUME].name,
						bundle.getString("TradableBidVolName"),
						bundle.getString("TradableBidVolFullName"), 8, 4,
						4, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null,
						false, false, true, true, false, true, false));

		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.BID_PRICE].name,
						bundle.getString("TradableBidPriceName"),
						bundle.getString("TradableBidPriceFullName"), 8, 2,
						2, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null,
						null, false, false, true, true, false, true, false));
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.OFFER_PRICE].name,
						bundle.getString("TradableOfferPriceName"),
						bundle.getString("TradableOfferPriceFullName"), 8, 4,
						4, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null,
						null, false, false, true, true, false, true, false));
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.OFFER_VOLUME].name,
						bundle.getString("TradableOfferVolName"),
						bundle.getString("TradableOfferVolFullName"), 8, 2,
						2, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null,
						false, false, true, true, false, true, false));
		// Total traded, high, low and closing have the third and fourth trailing booleans false,
		// while the bid, offer and last-traded columns have them true.
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.TOTAL_TRADED_VOLUME].name,
						bundle.getString("TradableTotalVolName"),
						bundle.getString("TradableTotalVolFullName"), 8, 4,
						4, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.VolumeRenderer", null, null, null,
						false, false, false, false, false, true, false));
		columnDefs.add(new GridColumn(
				com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.HIGH_PRICE].name,
				bundle.getString("TradableHighPriceName"),
				bundle.getString("TradableHighPriceFullName"), 8, 4,
				4, null, null, null, null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
				false, false, false, false, false, true, false));
		columnDefs.add(new GridColumn(
				com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.LOW_PRICE].name,
				bundle.getString("TradableLowPriceName"),
				bundle.getString("TradableLowPriceFullName"), 8, 4,
				4, null, null, null, null,
				"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null, null,
				false, false, false, false, false, true, false));
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.CLOSING_PRICE].name,
						bundle.getString("TradableClosingPriceName"),
						bundle.getString("TradableClosingPriceFullName"), 8, 4,
						4, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null,
						null, false, false, false, false, false, true, false));
		columnDefs
				.add(new GridColumn(
						com.peltalor.tools.strategies.model.StrategiesTableModel.COLUMN_INFO[com.peltalor.tools.strategies.model.StrategiesTableModel.LAST_TRADED_PRICE].name,
						bundle.getString("TradableLastTradedPriceName"),
						bundle.getString("TradableLastTradedPriceFullName"), 8, 4,
						4, null, null, null, null,
						"com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer", null, null,
						null, false, false, true, true, false, true, false));

		// A presized array, so toArray fills it in place instead of allocating another.
		return (GridColumn[]) columnDefs.toArray(new GridColumn[columnDefs.size()]);
	}

	/*
	 * The column definitions for this instance.
	 */
	private final static GridColumn[] COL_DEFS = createColumns();

	/*
	 * The table definition for this instance.
	 */

	private static final CellStyle GRID_DEFINITION = new CellStyle("StrategiesGrid",
			Color.white, Color.black, null, null, 0, null, null, false, false, true, false, true,
			false, 0, 0, 1, TEXT_COLOR, null,
			"com.peltalor.generalgui.ui.contracttable.ContractTableColorRule", COL_DEFS);

	static {
		// Every StrategiesGrid instance shares this style because the field is static, and it is
		// locked once when the class loads.
		GRID_DEFINITION.setLocked(true);
	}

	/**
	 * This constructor creates an instance of this class with predefined
	 * settings.
	 *
	 * @param dataModel       The underlying model for this grid.
	 * @param tool            The tool that holds this grid
	 * @param strategiesPanel The panel that holds this grid
	 * @param handler         The object for handling orders raised by this grid
	 * @param filterAction    The action raised when the Filter menu item is clicked
	 */
	public StrategiesGrid(final FilteredSortedListModel dataModel, final ContractTableTool tool,
			final StrategiesPanel strategiesPanel, final OrderHandler handler,
			final Action filterAction) {
		// The grid's data list and the compound StrategiesTableModel wrap the same dataModel. The
		// other arguments go to the base grid unchanged.
		super(dataModel, tool, strategiesPanel, handler, GRID_DEFINITION, "oneLineStr",
				new StrategiesTableModel(dataModel));
		// Builds the filter menu item only after the base grid is set up.
		addFilterAction(filterAction);
	}

	public String getName() {
		return "StrategiesGrid";
	}

	/**
	 * Set the order handler for this grid and any color rules that may have been
	 * associated with it.
	 *
	 * @param orderHandler The object for handling orders for this grid
	 */
	public void setOrderHandler(final OrderHandler orderHandler) {
		// The base grid is updated first, then the inherited colorRule, then the table model. The
		// cast assumes getCompoundModel returns the StrategiesTableModel passed to the super
		// constructor. That model drops its book subscriptions for the previous account before
		// switching handlers.
		super.setOrderHandler(orderHandler);
		colorRule.setOrderHandler(orderHandler);
		((StrategiesTableModel) getCompoundModel()).setOrderHandler(orderHandler);
	}

	/**
	 * Adds nothing to the base disposal.
	 */
	public void dispose() {
		super.dispose();
	}

	/**
	 * This method opens a pop-up menu for the currently selected items in
	 * the grid.
	 *
	 * @param e The mouse event that triggered this menu's display.
	 */
	public void showContextMenu(final MouseEvent e) {
		// The context menu is built only once.
		if (contextMenu == null) {

			// The parent window is resolved once, at the first showing, and is kept in the cached
			// menu afterwards.
			final ManagedWindow parentFrame = WindowUtils.findWindow(StrategiesGrid.this);
			contextMenu = new TradableContextMenu(getOrderHandler(), parentFrame, true);
			// The roll and filter entries are appended after the entries TradableContextMenu
			// provides itself.
			contextMenu.add(new RollAction());
			contextMenu.add(filterMenuItem);
		}

		// The base grid displays the cached menu for this event.
		super.showContextMenu(e);
	}

	/**
	 * Bid and ask map to the price columns, while hit and take below map to the volume columns of
	 * the same model.
	 */
	protected int getBidColumn() {
		return com.peltalor.tools.strategies.model.StrategiesTableModel.BID_PRICE;
	}

	protected int getAskColumn() {
		return com.peltalor.tools.strategies.model.StrategiesTableModel.OFFER_PRICE;
	}

	@Override
	protected int getHitColumn() {
		return com.peltalor.tools.strategies.model.StrategiesTableModel.BID_VOLUME;
	}

	@Override
	protected int getTakeColumn() {
		return com.peltalor.tools.strategies.model.StrategiesTableModel.OFFER_VOLUME;
	}

	/**
	 * Each call makes a fresh item. If the menu already exists, the new item never appears in it.
	 */
	public void addFilterAction(final Action filterAction) {
		filterMenuItem = new JMenuItem(bundle.getString("StrategiesFilter"));
		filterMenuItem.addActionListener(filterAction);
	}

	/**
	 * Compares against the model index LAST_TRADED_PRICE, not a view position.
	 */
	protected boolean isLastPriceColumn(int col) {
		return col == com.peltalor.tools.strategies.model.StrategiesTableModel.LAST_TRADED_PRICE;
	}
}
