/*
 * Sizes table columns to fit their content by asking the header renderer and each cell's renderer
 * for a preferred width and setting the column to the widest, capped at the column's maximum
 * width. packColumns walks every column of a column model, while packColumn does the same for one
 * column whose view index the caller supplies. getAverageCharWidth measures fonts and keeps the
 * results in a static cache shared by all callers, and findColumnIndex looks up a column by name
 * in a table model.
 */
package com.peltalor.swingext.table;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

//
// helpers for measuring fonts and sizing table columns to fit their header and cell contents.
//
public class ColumnSizer
{
    /**
     * Used only to obtain FontMetrics; it is never added to a container.
     */
    static private final JComponent component = new JComponent () { };
    static private final HashMap fontMap = new HashMap ();
    static private final HashMap dataMaps = new HashMap ();

    static public float getAverageCharWidth (Font font)
    {
        // A font that was already measured is answered from fontMap without measuring it again.
        Float f = (Float)fontMap.get (font);
        if (f != null)
        {
            return f.floatValue();
        }
        int[] widths = component.getFontMetrics (font).getWidths ();
        // average over the non-zero widths of the font's first 256 characters
        int sum = 0, count = 0;
        for (int i = 0; i < widths.length; i++)
        {
            // Characters with zero width are left out so they do not pull the average down.
            if (widths[i] != 0)
            {
                sum += widths[i];
                count++;
            }
        }
        float floatValue = (float)sum / count;
        fontMap.put (font, new Float (floatValue));
        return floatValue;
    }

    static public int findColumnIndex (TableModel tableModel, String columnName)
    {
        int index = -1;

        if (tableModel != null)
        {
            int columns = tableModel.getColumnCount ();

            for (int i = 0; i < columns; i++)
            {
                // The first match wins, so duplicate names resolve to the lowest index; -1 means
                // no match or a null model.
                if (columnName.equals(tableModel.getColumnName (i)))
                {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    static public void packColumns (JTable table, boolean packSmaller)
    {
        /*
         * Pack the columns of the given table. */
        packColumns (table, table.getColumnModel(), packSmaller);
    }

    /**
     * A null column model falls back to the table's own; the loop index is also used as the
     * table's view column when fetching renderers and values.
     */
    static public void packColumns (JTable table, TableColumnModel columns, boolean packSmaller)
    {
        if (columns == null)
        {
            columns = table.getColumnModel();
        }
        int colunms = columns.getColumnCount ();

        for (int columnPointer = 0; columnPointer < colunms; columnPointer++)
        {
            TableColumn tableColumn = columns.getColumn (columnPointer);

            // Counts and reads cells by view row through the table, so a sorted or filtered view
            // is measured on its visible rows.
            int rowCount = table.getRowCount ();
            // With packSmaller the search starts from the minimum width, so the column can shrink
            // to its content; otherwise the current preferred width is a floor and the column only
            // grows.
            int maxWidth = packSmaller ? tableColumn.getMinWidth () : tableColumn.getPreferredWidth();
            TableCellRenderer defaultRenderer = tableColumn.getHeaderRenderer ();

            if (defaultRenderer == null)
            {
                defaultRenderer = table.getTableHeader ().getDefaultRenderer ();
            }
            if (defaultRenderer != null)
            {
                // Row -1 tells the renderer that it is drawing the header cell.
                int width = defaultRenderer.getTableCellRendererComponent (table,
                        tableColumn.getHeaderValue(), false, false, -1, columnPointer
                    ).getPreferredSize ().width;
                if (width > maxWidth)
                {
                    maxWidth = width;
                }
            }

            for (int rowPointer = 0; rowPointer < rowCount; rowPointer++)
            {
                int width = table.getCellRenderer (rowPointer, columnPointer).
                    getTableCellRendererComponent (table, table.getValueAt(rowPointer, columnPointer),
                        false, false, rowPointer, columnPointer).getPreferredSize ().width;
                if (width > maxWidth)
                {
                    maxWidth = width;
                }
            }
            int maxAllowedWidth = tableColumn.getMaxWidth ();

            // Example: min 15, header 40, widest cell 70 and max 60 give a final width of 60.
            if (maxWidth > maxAllowedWidth)
            {
                maxWidth = maxAllowedWidth;
            }
            tableColumn.setPreferredWidth (maxWidth);
            // setWidth changes the current width as well as the preferred width that the layout
            // works from.
            tableColumn.setWidth (maxWidth);
        }
    }

    /**
     * columnPointer must be the view index of tableColumn in table, because renderers and values
     * are fetched by that index; the sizing steps are the same as in packColumns.
     */
    static public void packColumn (JTable table, TableColumn tableColumn, int columnPointer, boolean packSmaller)
    {
        int rowCount = table.getRowCount ();
        int maxWidth = packSmaller ? tableColumn.getMinWidth () : tableColumn.getPreferredWidth();
        TableCellRenderer defaultRenderer = tableColumn.getHeaderRenderer ();

        if (defaultRenderer == null)
        {
            defaultRenderer = table.getTableHeader ().getDefaultRenderer ();
        }
        if (defaultRenderer != null)
        {
            int width = defaultRenderer.getTableCellRendererComponent (table,
                tableColumn.getHeaderValue(), false, false, -1, columnPointer
                ).getPreferredSize ().width;
            if (width > maxWidth)
            {
                maxWidth = width;
            }
        }

        for (int rowPointer = 0; rowPointer < rowCount; rowPointer++)
        {
            int width = table.getCellRenderer (rowPointer, columnPointer).
                getTableCellRendererComponent (table, table.getValueAt(rowPointer, columnPointer),
                    false, false, rowPointer, columnPointer).getPreferredSize ().width;
            if (width > maxWidth)
            {
                maxWidth = width;
            }
        }
        int maxAllowedWidth = tableColumn.getMaxWidth ();
        if (maxWidth > maxAllowedWidth)
        {
            maxWidth = maxAllowedWidth;
        }
        tableColumn.setPreferredWidth (maxWidth);
        tableColumn.setWidth (maxWidth);
    }
}
