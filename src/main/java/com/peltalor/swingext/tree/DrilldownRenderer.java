/*
 * Renders table cells of compound rows, drawing open or closed node icons that are indented by
 * level. configureCell stores the table, row, column and row entry for the current cell, and
 * setValue reads those fields. setValue takes its alignment from a GridColumn2 column. For a
 * string in a compound row it picks the icon and text by entry type; any other value goes to the
 * superclass. getIconBounds gives the icon's rectangle.
 */
package com.peltalor.swingext.tree;

import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A table cell renderer for compound rows.
 * This class can draw the OPEN and CLOSE node icons.
 */

public class DrilldownRenderer extends BaseTreeCellRenderer {
    /**
     * The bundle and both icons load once, when the class loads.
     */
    private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.swingext.swingext_resources");
    /**
     * Open node image
     **/
    public static final Icon OPEN_ICON = ImageLoader.loadImageFromBundle(bundle, "OpenNode_image");
    /**
     * Closed node image
     **/
    public static final Icon CLOSE_ICON = ImageLoader.loadImageFromBundle(bundle, "CloseNode_image");

    /**
     * Overwritten for each cell by configureCell; null when the model is not compound.
     */
    protected AbstractCompoundObjectTableModel.TableRowEntry rowEntry;
    protected int row2;
    protected JTable table2;
    protected int column;


    protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.configureCell(table, value, isSelected, hasFocus, row, column);
        table2 = table;
        this.column = column;
        this.row2 = row;
        rowEntry = getRowEntry( table, row);
    }


    protected void setValue( Object value ) {
        int textAlignment = SwingConstants.LEADING;

        // LEADING is kept when no table has been configured or the column is not a GridColumn2.
        if ( table2 != null ) {

            TableColumn tableColumn = table2.getColumnModel().getColumn( column );
            if ( tableColumn != null && tableColumn instanceof GridColumn2 ) {
                textAlignment = ((GridColumn2)tableColumn).getAlignment();
            }
        }

        setHorizontalAlignment(textAlignment);  // set cell alignment
        setTextPosition(textAlignment);

        // Type 1 gets the close icon when expanded and the open icon otherwise, indented by its
        // level. Type 2 is right-aligned. Type 3 shows no text.
        if ( rowEntry != null && value instanceof String) {

            if ( rowEntry.getDrilldownIndex() != 0 ) {
                // is drilldown column?
                value = "";
            }

            String textValue = (String) value;
            Icon iconValue = null;
            int indent = 0;

            switch (rowEntry.getEntryType()) {
                case 1:
                    iconValue = rowEntry.isExpanded() ? CLOSE_ICON : OPEN_ICON;
                    indent = rowEntry.getCompoundEntryLevel();
                    break;
                case 2:
                    setHorizontalAlignment(SwingConstants.TRAILING);

                    break;
                case 3:
                    textValue = null;
                    break;
                default:
                    break;

            }
            // Indent in pixels is level times icon width, so level 2 with a 16-pixel icon gives
            // 32. Types other than 1 pass a null icon and no indent.
            setIcon(iconValue, indent * CLOSE_ICON.getIconWidth());
            setText(textValue);
        } else {
            super.setValue(value);
        }
    }


    /**
     * x moves right one icon width per level: getLastX 4, level 2 and width 16 give 36. y centres
     * the icon within the row value, so 20 with a 16-pixel icon gives 2.
     */
    public Rectangle getIconBounds(int row, int level){
        int x = getLastX() + (level * CLOSE_ICON.getIconWidth());
        int y = ( row - CLOSE_ICON.getIconHeight() ) / 2;

        return new Rectangle( x, y, CLOSE_ICON.getIconWidth(), CLOSE_ICON.getIconHeight() );
    }
}
