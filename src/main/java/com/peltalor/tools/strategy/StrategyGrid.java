/*
 * Builds the strategy table view from a fixed cell style whose column specs map grid columns to
 * StrategyTableModel columns by name. Headers and full names come from the UI resource bundle. The
 * constructor hands that style and the model to AbstractTradableGrid, names the component after
 * the style label, attaches the order handler and sets a minimum row height. Saving and loading
 * preferences are left entirely to the superclass.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;

import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Table view of strategy tradables. Each column is bound to a model column by name, so a name here
 * has to match an entry in StrategyTableModel.COLUMN_INFO.
 */
public class StrategyGrid extends AbstractTradableGrid
{
    private static Logger logger = Logger.getLogger(StrategyGrid.class);

    /**
     * Loaded during class initialisation and declared before COL_DEFS, which reads from it. A
     * missing key makes getString throw MissingResourceException, and class initialisation then
     * fails.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Array order is display order: name, bid volume, bid price, offer price, offer volume, then
     * the two last-trade columns. The name column is always visible, fills on selection or focus,
     * and is fifty wide against eight for every other column. The four bid and offer columns fill
     * when active and appear in the column select dialog. Each column names its renderer class as
     * a string, one of three classes: a tradable name, volume or price renderer.
     */
    private static final GridColumn[] COL_DEFS = {
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[StrategyTableModel.NAME_COLUMN].name)
                .setTableHeaderValue(bundle.getString("TradableHeaderName"))
                .setFullColumnName(bundle.getString("TradableFullName"))
                .setPreferredWidth(50)
                .setAlignment(SwingConstants.LEFT)
                .setHeaderAlignment(SwingConstants.LEFT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.NoExpansionTradableNameRenderer")
                .setFillsWhenSelected(true)
                .setFillsWhenFocused(true)
                .setVisible(true)
                .setAlwaysVisible(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[StrategyTableModel.BID_VOLUME_COLUMN].name)
                .setTableHeaderValue(bundle.getString("TradableBidVolName"))
                .setFullColumnName(bundle.getString("TradableBidVolFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.RIGHT)
                .setHeaderAlignment(SwingConstants.RIGHT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer")
                .setFillsWhenActive(true)
                .setVisible(true)
                .setShouldShowInSelectDialog(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[StrategyTableModel.BID_PRICE_COLUMN].name)
                .setTableHeaderValue(bundle.getString("TradableBidPriceName"))
                .setFullColumnName(bundle.getString("TradableBidPriceFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.LEFT)
                .setHeaderAlignment(SwingConstants.LEFT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer")
                .setFillsWhenActive(true)
                .setVisible(true)
                .setShouldShowInSelectDialog(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[StrategyTableModel.OFFER_PRICE_COLUMN].name)
                .setTableHeaderValue(bundle.getString("TradableOfferPriceName"))
                .setFullColumnName(bundle.getString("TradableOfferPriceFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.RIGHT)
                .setHeaderAlignment(SwingConstants.RIGHT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer")
                .setFillsWhenActive(true)
                .setVisible(true)
                .setShouldShowInSelectDialog(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[StrategyTableModel.OFFER_VOLUME_COLUMN].name)
                .setTableHeaderValue(bundle.getString("TradableOfferVolName"))
                .setFullColumnName(bundle.getString("TradableOfferVolFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.LEFT)
                .setHeaderAlignment(SwingConstants.LEFT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer")
                .setFillsWhenActive(true)
                .setVisible(true)
                .setShouldShowInSelectDialog(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[5].name)
                .setTableHeaderValue(bundle.getString("TradableLastTradedPriceName"))
                .setFullColumnName(bundle.getString("TradableLastTradedPriceFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.RIGHT)
                .setHeaderAlignment(SwingConstants.RIGHT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer")
                .setFillsWhenActive(true)
                .setVisible(true),
           new GridColumn()
                .setTableModelColumnName(StrategyTableModel.COLUMN_INFO[6].name)
                .setTableHeaderValue(bundle.getString("TradableLastTradedVolName"))
                .setFullColumnName(bundle.getString("TradableLastTradedVolFullName"))
                .setPreferredWidth(8)
                .setAlignment(SwingConstants.LEFT)
                .setHeaderAlignment(SwingConstants.LEFT)
                .setCustomRenderer("com.peltalor.generalgui.ui.rendering.VolumeRenderer")
                .setVisible(true)
    };

    /**
     * Must follow COL_DEFS, since static fields initialise in declaration order and an earlier
     * reference would see null. The grid is sortable, frozen and editable on focus, and its label
     * is reused below as the component name.
     */
    private static final CellStyle GRID_DEFINITION =
        new CellStyle()
        .setLabel("StrategyTable")
        .setEditOnFocus(true)
        .setSortable(true)
        .setFrozen(true)
        .setVisible(true)
        .setSelectedForegroundColor(TEXT_COLOR)
        .setTooltip("com.peltalor.tools.strategy.a")
        .setColumnSpecs(COL_DEFS);

    /**
     * Both arguments are passed on unchanged; this class keeps no field of its own for the model
     * or the handler.
     */
    public StrategyGrid(AbstractTradableTableModel model, OrderHandler orderHandler)
    {
        super(GRID_DEFINITION, model);
        // Same string as the style label, so the component name and the grid label agree.
        setName("StrategyTable");

        setOrderHandler(orderHandler);

        // Sets a floor of 18 on each row's height.
        setGridRowMinimumHeight(18);
    }

    /**
     * Persisted state is exactly what AbstractTradableGrid reads and writes. Both overrides only
     * delegate and let BackingStoreException from the preferences store pass through.
     */
    @Override
    public void loadState(Preferences prefs) throws BackingStoreException
    {
        super.loadState(prefs);
    }

    @Override
    public void saveState(Preferences prefs) throws BackingStoreException
    {
        super.saveState(prefs);
    }

}
