package com.peltalor.tools.position;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.position.model.TraderPositionTableModel;
import com.peltalor.util.font.FontFactory;
import com.peltalor.util.font.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Position grid whose columns and overall style are fixed in static tables at class load. Every
 * instance shares the same locked CellStyle and differs only in the model it is given.
 */
public class PositionGrid extends ProMarkGrid
{
    /**
     * Must stay declared above COL_DEFS. Static fields are initialised in textual order, so if
     * this moved below, the bundle would still be null when the column labels are built and class
     * loading would fail.
     */
    private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources"); //NON-NLS
    /**
     * Widths are in the grid's own width units, not pixels. Price and P&L columns get 8 and
     * count-style columns get 6; the currency column hard-codes 8.
     */
    private static final int PRICE_WIDTH = 8;
    private static final int PNL_WIDTH = 8;
    private static final int PCT_WIDTH = 6;

    // DO NOT EXTERNALIZE THIS
    private static final String TWO_DECIMALS = "0.##"; //NON-NLS

    /**
     * Read once from a throwaway JLabel when the class loads. It reflects the look and feel active
     * at that moment and does not follow a later look-and-feel change.
     */
    private static final Color TEXT_COLOR = new JLabel().getForeground();

    // Renderer classes are referred to by name
    private static final String NAME_RENDERER = "com.peltalor.tools.position.f"; //NON-NLS
    /**
     * Renderers are given as fully qualified class name strings rather than class references.
     * Renaming or moving class f or PriceTableCellRenderer therefore breaks rendering, and the
     * compiler will not report it. The same applies to the "com.peltalor.tools.position.PositionGridColorProvider" name
     * in GRID_DEFINITION.
     */
    private static final String PRICE_RENDERER = "com.peltalor.generalgui.ui.rendering.PriceTableCellRenderer"; //NON-NLS

    /**
     * Evaluated once, during class initialisation. A session context with a session must exist
     * before PositionGrid is first touched, and a change to feature 1 afterwards is not picked up.
     * Both the profile-column flag of the burn rate, exposure and both buying power columns use
     * this value, and so does the rel flag of the cash buying power column. COL_DEFS uses
     * COLUMN_NAMES indices 0-15, 17 and 22-24, so indices 16 and 18-21 get no column. The
     * "Commission" column takes a literal id instead of a COLUMN_NAMES entry.
     */
    private static final boolean BUYING_POWER_FEATURE_SUPPORTED =
        SessionContext.getSessionContext().getSession().hasFeature(1);

// -------------------------------------------------------------------------------------------------
    private static final GridColumn[] COL_DEFS =
        {
            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[0],
                bundle.getString("PositionContractName"), // Column label
                bundle.getString("PositionContractFullName"), // Column label
                20, // Width
                2, // Justification
                2, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                NAME_RENDERER, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                true, // pop
                true, // profile column
                false, // cfg visible?
                null, // measure
                false,
                false),

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[1], // Id
                bundle.getString("PositionNetPositionName"), // Column label
                bundle.getString("PositionNetPositionFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[2], // Id
                bundle.getString("PositionBuysName"), // Column label
                bundle.getString("PositionBuysFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[3], // Id
                bundle.getString("PositionSellsName"), // Column label
                bundle.getString("PositionSellsFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[4], // Id
                bundle.getString("PositionAverageName"), // Column label
                bundle.getString("PositionAverageFullName"), // Column label
                PRICE_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                PRICE_RENDERER, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[5], // Id
                bundle.getString("PositionAveragePriceBuysName"), // Column label
                bundle.getString("PositionAveragePriceBuysFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                PRICE_RENDERER, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[6], // Id
                bundle.getString("PositionAveragePriceSellsName"), // Column label
                bundle.getString("PositionAveragePriceSellsFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                PRICE_RENDERER, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[7], // Id
                bundle.getString("PositionLastName"), // Column label
                bundle.getString("PositionLastFullName"), // Column label
                PRICE_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                PRICE_RENDERER, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[8], // Id
                bundle.getString("PositionOpenPLName"), // Column label
                bundle.getString("PositionOpenPLFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[9], // Id
                bundle.getString("PositionCumPLName"), // Column label
                bundle.getString("PositionCumPLFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                true, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[10], // Id
                bundle.getString("PositionTotPLName"), // Column label
                bundle.getString("PositionTotPLFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[11],
                bundle.getString("PositionCurrencyName"), // Column label
                bundle.getString("PositionCurrencyFullName"), // Column label
                8, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                "Commission", // Id
                bundle.getString("PositionCommissionName"), // Column label
                bundle.getString("PositionCommissionFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[12], // Id
                bundle.getString("PositionPLBurnRateName"), // Column label
                bundle.getString("PositionPLBurnRateFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                BUYING_POWER_FEATURE_SUPPORTED, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[13], // Id
                bundle.getString("PositionOpenPosExpName"), // Column label
                bundle.getString("PositionOpenPosExpFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                BUYING_POWER_FEATURE_SUPPORTED, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[14], // Id
                bundle.getString("PositionBuyingPowerRemainingName"), // Column label
                bundle.getString("PositionBuyingPowerRemainingFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                BUYING_POWER_FEATURE_SUPPORTED, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[15], // Id
                bundle.getString("PositionCashBuyingPowerRemainingName"), // Column label
                bundle.getString("PositionCashBuyingPowerRemainingFullName"), // Column label
                PNL_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                BUYING_POWER_FEATURE_SUPPORTED, // rel
                false, // pop
                BUYING_POWER_FEATURE_SUPPORTED, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[17],
                bundle.getString("PositionNetOnDayPositionName"), // Column label
                bundle.getString("PositionNetOnDayPositionFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                null, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[22], // Id
                bundle.getString("MarginPerLotName"), // Column label
                bundle.getString("MarginPerLotFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[23], // Id
                bundle.getString("MarginPaidName"), // Column label
                bundle.getString("MarginPaidFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?

            new GridColumn(
                TraderPositionTableModel.COLUMN_NAMES[24], // Id
                bundle.getString("EquityName"), // Column label
                bundle.getString("EquityFullName"), // Column label
                PCT_WIDTH, // Width
                4, // Justification
                4, // Label justification
                null, // Bg colour
                null, // Fg colour
                null, // Font
                null, // Renderer
                null, // Cell renderer
                null, // Aggregator
                null, // Underlying
                TWO_DECIMALS, // Percentage mask
                true,
                false,
                false,
                false, // rel
                false, // pop
                true, // profile column
                false), // cfg visible?
        };
// -------------------------------------------------------------------------------------------------
    private static final CellStyle GRID_DEFINITION =
        new CellStyle(
            "PositionGrid",
            Color.white,
            Color.black,
            null,
            null,
            0,
            null,
            null,
            false,
            false,
            false,
            false,
            true,
            false,
            0,
            0,
            1,
            TEXT_COLOR,
            null,
            "com.peltalor.tools.position.PositionGridColorProvider",
            COL_DEFS);

    /**
     * Runs after GRID_DEFINITION has been assigned, because it comes later in the file. Moving the
     * block above that field would make it act on null.
     */
    static
    {
        // The style is shared by every PositionGrid. Locking it here, once, applies to all
        // instances.
        GRID_DEFINITION.setLocked(true);
        // The table font is fixed at class load. A later change in FontFactory reaches only grids
        // whose style is rebuilt.
        GRID_DEFINITION.setFont(FontFactory.getDefaultFont());
    }

    /**
     * The model supplies the rows. Column layout and styling come only from the static
     * GRID_DEFINITION.
     */
    public PositionGrid(TraderPositionTableModel model)
    {
        super(GRID_DEFINITION, model);
        // Fixed component name, the same for every instance. Anything that looks grids up by name
        // will find all of them under this one name.
        setName("PositionGrid"); //NON-NLS
        // Resizing the table spreads the change over all columns instead of only the last, so the
        // fixed widths above act as proportions.
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * The default font is the grid's font, which the static block set from
     * FontUtils.getTableFont(). It is not a look-and-feel default.
     */
    @Override
    public Font getDefaultFont()
    {
        return super.getGridFont();
    }
}
