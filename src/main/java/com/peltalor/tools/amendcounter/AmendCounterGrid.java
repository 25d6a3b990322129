/*
 * Defines the grid for the amend counter window: five columns (exchange, place, amend, cancel,
 * fill) whose ids come from AmendCounterTableModel.COL_NAMES. Each column uses a single bundle key
 * for both its short and full header. The columns feed COL_DEFS, which feeds one static CellStyle
 * that each grid passes to its superclass together with the table model it is given.
 */
package com.peltalor.tools.amendcounter;

import com.peltalor.generalgui.ui.comp.ProMarkGrid;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridColumn;
import com.peltalor.tools.amendcounter.ui.AmendCounterTableModel;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

public class AmendCounterGrid extends ProMarkGrid {
    public static final String COPYRIGHT = "Copyright (c) Example Software Corp 2000-2005";
    private static Logger logger = Logger.getLogger(AmendCounterGrid.class);
    
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * All five columns share the same width value and left alignment; only the id and the header
     * key differ. Ids are taken from COL_NAMES by position, so indexes 0 to 4 must stay in this
     * order.
     */
    protected static GridColumn exchangeColumnDef = new GridColumn(AmendCounterTableModel.COL_NAMES[0], bundle.getString("AmendCounterExchange"), bundle.getString("AmendCounterExchange"), 10, SwingConstants.LEFT, SwingConstants.LEFT);
    protected static GridColumn placeColumnDef = new GridColumn(AmendCounterTableModel.COL_NAMES[1], bundle.getString("AmendCounterPlace"), bundle.getString("AmendCounterPlace"), 10, SwingConstants.LEFT, SwingConstants.LEFT);    
    protected static GridColumn amendColumnDef = new GridColumn(AmendCounterTableModel.COL_NAMES[2], bundle.getString("AmendCounterAmend"), bundle.getString("AmendCounterAmend"), 10, SwingConstants.LEFT, SwingConstants.LEFT);
    protected static GridColumn cancelColumnDef = new GridColumn(AmendCounterTableModel.COL_NAMES[3], bundle.getString("AmendCounterCancel"), bundle.getString("AmendCounterCancel"), 10, SwingConstants.LEFT, SwingConstants.LEFT);
    protected static GridColumn fillColumnDef = new GridColumn(AmendCounterTableModel.COL_NAMES[4], bundle.getString("AmendCounterFill"), bundle.getString("AmendCounterFill"), 10, SwingConstants.LEFT, SwingConstants.LEFT);
    
    /**
     * The array order is the displayed column order and matches the COL_NAMES indexes used above.
     */
    private static final GridColumn[] COL_DEFS = new GridColumn[] {
        exchangeColumnDef,
        placeColumnDef,
        amendColumnDef,
        cancelColumnDef,
        fillColumnDef
    };    
    
    /**
     * Built once for the class and shared by every instance, so changing it affects all amend
     * counter grids.
     */
    private static final CellStyle GRID_DEFINITION = new CellStyle("AmendCounter", Color.WHITE, 
            Color.BLACK, null, null, TitledBorder.DEFAULT_JUSTIFICATION, null, null, false, 
            false, false, false, true, false, 0, 0, 1, Color.BLACK, 
            null, null, COL_DEFS);    
    
    
    public AmendCounterGrid(AmendCounterTableModel model)
    {
        super(GRID_DEFINITION, model);
        // Sets a fixed component name, the same for every instance.
        setName("AmendCounterGrid");
    }

}
