/*
 * Shows working orders in a five-column grid sorted outside the grid. Each column is a static
 * GridColumn definition, and COL_DEFS puts them in display order: cancel, short order ID, price,
 * lots, buy/sell. createGridDef wraps that array in a CellStyle, and the constructor passes the
 * style and the table model to the superclass. Both change hooks are left empty.
 */
package com.peltalor.tools.reflector;

import com.peltalor.api.Session;
import com.peltalor.api.model.DefaultOrderTableModel;
import com.peltalor.generalgui.externallysortedgrid.AbstractExternallySortedGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.table.ExternallySortedDefaultTableModel;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public final class WorkingOrdersGrid extends AbstractExternallySortedGrid
{
    /**
     * Loaded once when the class initializes; a missing bundle, or a missing key in any of the
     * getString calls below, throws MissingResourceException at that point.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Read from a new JLabel when the class loads, so the grid text takes the label foreground of
     * the look and feel active at that moment.
     */
    private static final Color TEXT_COLOR = new JLabel().getForeground();

    /**
     * The renderer is named by its class name as a string, not referenced as a type.
     */
    protected static final String CANCEL_RENDERER = "com.peltalor.generalgui.ui.rendering.CancelRenderer";

// * Protected Fields

    protected static GridColumn cancelColumnDef = new GridColumn(
        DefaultOrderTableModel.COLUMN_INFOS[15].name,
        ImageLoader.loadImageFromBundle(bundle, "Cancel_image"),
        bundle.getString("OrderCancelFullName"),
        1,
        0,
        0,
        null,
        null,
        null,
        null,
        CANCEL_RENDERER,
        null, null, null,
        true,
        false,
        false,
        true,
        false,
        true,
        false);

    /**
     * This call passes three more trailing arguments than the other column definitions, so it uses
     * a different GridColumn constructor.
     */
    protected static GridColumn shortOrderIDColumnDef = new GridColumn(
        DefaultOrderTableModel.COLUMN_INFOS[21].name,
        bundle.getString("OrderShortOrderIDName"),
        bundle.getString("OrderShortOrderIDFullName"),
        9,
        2,
        2,
        null,
        null,
        null,
        null,
        "com.peltalor.swingext.grid.StyledCellRenderer",
        null, null, null,
        true,
        true,
        false,
        true,
        true,
        true,
        false,
        null,
        false,
        false);

    /**
     * Price cells are drawn by PriceTableCellRenderer, which is also named by its class name.
     */
    protected static GridColumn priceColumnDef = new GridColumn(
        DefaultOrderTableModel.COLUMN_INFOS[9].name,
        bundle.getString("OrderPriceName"),
        bundle.getString("OrderPriceFullName"),
        8,
        4,
        4,
        null,
        null,
        null,
        null,
        "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer",
        null,
        null,
        null,
        true,
        false,
        false,
        true,
        false,
        true,
        false);

    /**
     * The renderer argument is null here and in the lots column, unlike the other three columns.
     */
    protected static GridColumn buySellColumnDef = new GridColumn(
        DefaultOrderTableModel.COLUMN_INFOS[6].name,
        bundle.getString("ReflectorBuyOrSell"),
        bundle.getString("OrderBuySellFullName"),
        7,
        2,
        2,
        null,
        null,
        null,
        null,
        null,
        null, null, null,
        true,
        false,
        false,
        true,
        false,
        true,
        false);

    protected static GridColumn lotsColumnDef = new GridColumn(
        DefaultOrderTableModel.COLUMN_INFOS[8].name,
        bundle.getString("OrderLotsName"),
        bundle.getString("OrderLotsFullName"),
        5,
        4,
        4,
        null,
        null,
        null,
        null,
        null,
        null, null, null,
        true,
        false,
        false,
        true,
        false,
        true,
        false);

     //The right order of columns:
    private static final GridColumn[] COL_DEFS = {
        cancelColumnDef,
        shortOrderIDColumnDef,
        priceColumnDef,
        lotsColumnDef,
        buySellColumnDef
    };

    
    /**
     * Must be static because the constructor calls it inside the super(...) argument, before the
     * instance exists.
     */
    private static CellStyle createGridDef(Session session)
    {
        return new CellStyle(
        	"WorkingGrid", 
            Color.white,
            Color.black,
            null,
            null, 0,
            null, 
            null, 
            true,
            true,
            false,
            false,
            true,
            true,
            0,
            0,
            1,
            TEXT_COLOR,
            null,
            null,
            COL_DEFS);
    }


    // * Public Constructors

    public WorkingOrdersGrid(ExternallySortedDefaultTableModel model)
    {
    	// The session is looked up from the global SessionContext on every construction.
    	super(createGridDef(SessionContext.getSessionContext().getSession()), model);
        this.setName("WorkingOrders");
        
        // 21 is the same COLUMN_INFOS index that the short order ID column is built from.
        setIdColumn(21);
    }


    // * Public Methods

    @Override
    public void beforeGridChange()
    {
    }

    
    /**
     * No work is done after rows are updated; the superclass handles the update.
     */
    @Override
    public void afterRowsUpdated()
    {
    }
}
