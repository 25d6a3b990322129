/*
 * Defines the columns and click handling of the hung-lots grid. The column definitions are
 * collected into one CellStyle when the class is first loaded, and the default font is applied to
 * it in a static block. The constructor passes that style and a PrismMonitorHungTableModel to the
 * superclass. Cell clicks are then forwarded to that model's performColumnAction.
 */
package com.peltalor.tools.prismmonitor;

import com.peltalor.generalgui.ui.shared.AbstractCompoundObjectGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.swingext.grid.GridEvent;

import java.util.ResourceBundle;

/****************************************************************************
 * Grid component for PrismMonitorHungPanel
 ****************************************************************************/
public class PrismMonitorHungGrid extends AbstractCompoundObjectGrid
{
    /**
     * Every column header and full name is read from this bundle, so a missing key throws while
     * the class initialises and no grid can then be built.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Names the renderer class for the go-to-market column as a string; being protected, it is
     * visible to subclasses and the package.
     */
    protected static final String GOTOMARKET_RENDERER =
        "com.peltalor.generalgui.ui.rendering.GotoMarketRenderer";

    /**
     * Each column takes its key from the name of the matching PrismMonitorHungTableModel column,
     * so grid columns and model columns must stay in step.
     */
    private static final GridColumn ORDER_ID_COLUMN =
       new GridColumn(PrismMonitorHungTableModel.ORDER_ID_COLUMN.getName(),
           BUNDLE.getString("OrderShortOrderIDName"),
           BUNDLE.getString("OrderShortOrderIDFullName"),
           8,
           2,
           2).setVisible(true).setAlwaysVisible(true);

    private static final GridColumn TRADABLE_NAME_COLUMN =
       new GridColumn(PrismMonitorHungTableModel.TRADABLE_NAME_COLUMN.getName(),
           BUNDLE.getString("TradableHeaderName"),
           BUNDLE.getString("TradableFullName"),
           20,
           2,
           2).setVisible(true).setAlwaysVisible(true);

    /**
     * Unlike the order id, tradable, hung lots and both price columns, this one calls
     * setAlwaysVisible(false).
     */
    private static GridColumn BUY_SELL_COLUMN =
       new GridColumn(PrismMonitorHungTableModel.BUY_SELL_COLUMN.getName(),
           BUNDLE.getString("OrderBuySellName"),
           BUNDLE.getString("OrderBuySellFullName"),
           8,
           2,
           2).setVisible(true).setAlwaysVisible(false);

    private static final GridColumn HUNG_LOTS_COLUMN =
       new GridColumn(PrismMonitorHungTableModel.HUNG_LOTS_COLUMN.getName(),
           BUNDLE.getString("HungLotsShortName"),
           BUNDLE.getString("HungLotsFullName"),
           10,
           2,
           4).setVisible(true).setAlwaysVisible(true);

    /**
     * Both price columns name PriceTableCellRenderer as a class string for their cells.
     */
    private static final GridColumn HUNG_PRICE_COLUMN =
      new GridColumn(PrismMonitorHungTableModel.HUNG_PRICE_COLUMN.getName(),
          BUNDLE.getString("HungPriceShortName"),
          BUNDLE.getString("HungPriceFullName"),
          8,
          2,
          2).setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer").setVisible(true).setAlwaysVisible(true);

    private static final GridColumn BEST_PRICE_COLUMN =
      new GridColumn(PrismMonitorHungTableModel.BEST_PRICE_COLUMN.getName(),
          BUNDLE.getString("BestPriceShortName"),
          BUNDLE.getString("BestPriceFullName"),
          10,
          2,
          2).setCustomRenderer("com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer").setVisible(true).setAlwaysVisible(true);

    /**
     * This column calls neither setVisible nor setAlwaysVisible, so it keeps whatever GridColumn
     * gives by default.
     */
    private static final GridColumn GOTO_MARKET_COLUMN =
        new GridColumn(PrismMonitorHungTableModel.GOTO_MARKET_COLMN.getName(),
            BUNDLE.getString("SendToMarketShortName"),
            BUNDLE.getString("SendToMarketFullName"),
            6, 0,
            0).setCustomRenderer(GOTOMARKET_RENDERER);
    /**
     * The array order is the column order: order id, tradable, buy/sell, hung lots, hung price,
     * best price, go to market.
     */
    private static final GridColumn[] COLUMN_DEFINITIONS =
    {
        ORDER_ID_COLUMN,
        TRADABLE_NAME_COLUMN,
        BUY_SELL_COLUMN,
        HUNG_LOTS_COLUMN,
        HUNG_PRICE_COLUMN,
        BEST_PRICE_COLUMN,
        GOTO_MARKET_COLUMN

    };

    /**
     * A single static CellStyle is passed to every PrismMonitorHungGrid, so changes to it reach
     * all instances.
     */
    private static final CellStyle GRID_DEFINITION = new CellStyle()
    .setLabel("PrismMonitorHungTableGrid")
    .setColumnSpecs(COLUMN_DEFINITIONS)
    .setVisible(true)
    .setTooltip("com.peltalor.tools.prismmonitor.PriceColorTableRenderer");
    static {
        // The font is set once, after the builder chain has run.
        GRID_DEFINITION.setFont(com.peltalor.util.font.FontFactory.getDefaultFont());
    }

    public PrismMonitorHungGrid(PrismMonitorHungTableModel model)
    {
        // The superclass keeps this model and returns it from getCompoundModel, and
        // handleCellClick casts it back, so it must be a PrismMonitorHungTableModel.
        super(GRID_DEFINITION, model);
        this.setName("PrismMonitorHungTableGrid");
        this.setRowSelectionAllowed(true);
        this.setGridLinesPainted(false, false);

       }

    /************************************************************************
     * Handle a grid cell click event.
     *
     * @param   ev                  The related grid event
     ***********************************************************************/
    @Override
    protected void handleCellClick(GridEvent ev)
    {
      // The superclass handles the click first. The model then gets the row, the column, a click
      // count and this grid; the count is 2 for LEFT_DOUBLE_CLICK and 1 for any other event type,
      // so a plain click on row 3 calls performColumnAction(3, column, 1, this).
      super.handleCellClick(ev);
      
      ((PrismMonitorHungTableModel)this.getCompoundModel()).performColumnAction(
          ev.getRow(), ev.getColumn(), ev.getType() == GridEvent.LEFT_DOUBLE_CLICK ? 2 : 1, this);
    }


    
}
