/*
 * A grid that takes its default font and its font size limits from the display settings in
 * GUISettings. With the trading "action on press" setting on, it runs a single-click action when
 * the mouse is pressed rather than when it is released. It can also copy another grid's font
 * range, font name and style, visible column order, column widths, alignment and auto-resize mode
 * onto its own columns. Columns are matched by their table-model column name.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.guigrid.GUIGrid;

import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

public class ProMarkGrid extends GUIGrid implements FontComparablePanel, FontManaged {

    public ProMarkGrid() {
        this(null, null, null);
    }


    public ProMarkGrid(CellStyle gridDefinition, TableModel model) {
        this(gridDefinition, model, null);
    }


    public ProMarkGrid(CellStyle gridDefinition, TableModel model, Font defaultFont) {
        super(gridDefinition, model, defaultFont);
        // The font is only replaced when none was passed in. It is applied after the superclass
        // constructor has run.
        if (defaultFont == null) {
            setFont(getDefaultFont());
        }
    }

    public String getDefaultGridDefinitionsSettions(String resourcetype) {
        return GUISettings.getSystemSettings().getGridDefinitions(resourcetype);
    }

    protected int getMinimumFontSizeFromSettings() {
        return GUISettings.getDisplaySettings().getMinimumFontSize();
    }

    protected int getMaximumFontSizeFromSettings() {
        return GUISettings.getDisplaySettings().getMaximumFontSize();
    }

    public Font getDefaultFont() {
        return GUISettings.getDisplaySettings().getDefaultFont();
    }

    public Font getGridFont() {
        return GUISettings.getGeneralSettings().getFont();
    }


    public int getDefaultMaximumFontSize() {
        return GUISettings.getDisplaySettings().getMaximumFontSize();
    }


    public int getDefaultMinimumFontSize() {
        return GUISettings.getDisplaySettings().getMinimumFontSize();
    }


    public void mousePressed(MouseEvent e) {
        super.mousePressed(e);

        // When the trading setting is on, single clicks are handled on press.
        if ((e.getClickCount() <= 1) && GUISettings.getTradingSettings().isActionOnPress()) {
            // The press event is passed on as a click. Its ID is MOUSE_PRESSED, which lets it
            // through the guard in mouseClicked. The real click event that follows with a count of
            // 1 is then dropped, so the action runs once.
            mouseClicked(e);
        }
    }

    public void mouseClicked(MouseEvent e) {
        // Single clicks were already handled on press, so ignore them here
        if (e.getClickCount() == 1
                && e.getID() != MouseEvent.MOUSE_PRESSED
                && GUISettings.getTradingSettings().isActionOnPress()) {
            // A double click (count 2) still reaches the superclass, because the press path only
            // forwards counts of 1 or less.
            return;
        }
        super.mouseClicked(e);
    }

    /**
     * Copies the fonts and the visible column layout of the given grid
     * into this grid.
     */
    public void copyLayoutFrom(ProMarkGrid grid) {
        // Set fonts ..
        setFontSizes(grid.getMinimumFontSize(), grid.getMaximumFontSize());
        setFontNameAndStyle(grid.getFont());

        // Set columns
        List myCols = getColumns();
        // Maps each table-model column name to this grid's column. If two columns share a name,
        // the later one overwrites the earlier entry.
        Map colNameLookup = new HashMap();
        for (Iterator iter = myCols.iterator(); iter.hasNext();) {
            GridColumn2 col = (GridColumn2) iter.next();
            colNameLookup.put(col.getDefinition().getTableModelColumnName(), col);
        }
        // Create visible column list.
        List gridCols = grid.getVisibleColumns();
        List newCols = new ArrayList();
        for (Iterator iter = gridCols.iterator(); iter.hasNext();) {
            GridColumn2 gridCol = (GridColumn2) iter.next();
            // Source columns with no matching name here are skipped. The new visible list follows
            // the source grid's order, so a source showing Bid then Ask gives Bid then Ask here,
            // whatever the local order was.
            GridColumn2 myCol = (GridColumn2) colNameLookup.get(gridCol.getDefinition().getTableModelColumnName());
            if (myCol != null) {
                myCol.setMinWidth(gridCol.getMinWidth());
                myCol.setMaxWidth(gridCol.getMaxWidth());
                myCol.setPreferredWidth(gridCol.getPreferredWidth());
                myCol.setWidth(gridCol.getWidth());
                myCol.setAlignment(gridCol.getAlignment());
                newCols.add(myCol);
            }
        }
        // Only the matched columns, with widths and alignment already copied, are passed on as the
        // visible set.
        setVisibleColumns(newCols, true);
        setAutoResizeMode(grid.getAutoResizeMode());
    }
}
