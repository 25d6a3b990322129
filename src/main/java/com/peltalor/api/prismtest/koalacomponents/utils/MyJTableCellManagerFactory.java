package com.peltalor.api.prismtest.koalacomponents.utils;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.myjtable.core.MyJTable;
import org.myjtable.renderers.DoubleCellRenderer;
import org.myjtable.renderers.EnumerationCellRenderer;
import org.myjtable.renderers.HeaderCellRenderer;

/**
 * A utility class that sets up the editors and renderers of MyJTable columns
 */
public final class MyJTableCellManagerFactory {

    /**
     * Only used through its static interface
     */
    private MyJTableCellManagerFactory() {
    }

    /**
     * Changes the editor of a column to be a plain text editor
     *
     * @param table the table to change
     * @param col   the column index
     */
    public static void setTextEditor(MyJTable table, int col) {
        // A fresh text field per call, so columns never share an editor component.
        DefaultCellEditor myTextEditor = new DefaultCellEditor(new JTextField());
        table.setColumnEditorForColumn(col, myTextEditor);
    }

    /**
     * Converts the editor and renderer for a column to an enumeration editor
     *
     */
    public static void setEnumerationEditor(MyJTable table, int col, String[] eValues) {
        /* Set Renderer */
        table.setColumnRendererForColumn(col, new EnumerationCellRenderer(eValues));

        /* Set Editor */
        JComboBox mjCombo = new JComboBox(eValues);
        DefaultCellEditor myComboBoxEditor = new DefaultCellEditor(mjCombo);
        // The combo opens only on a double click, so a single click on the cell selects it without
        // starting an edit.
        myComboBoxEditor.setClickCountToStart(2);
        table.setColumnEditorForColumn(col, myComboBoxEditor);
    }

    /**
     * Sets a text editor and a double renderer with the given decimal places
     * and limits; with no decimal places the column is treated as an integer
     * column
     *
     */
    public static void setDoubleColumn(MyJTable table, int col,
                                       int decPlaces, int min, int max) {
        // With no decimal places the column goes through the integer-checking renderer rather than
        // a plain double renderer.
        if (decPlaces == 0) {
            setLimitedDoubleColumn(table, col, min, max);
        } else {
            DefaultCellEditor myTextEditor = new DefaultCellEditor(new JTextField());
            table.setColumnEditorForColumn(col, myTextEditor);
            DoubleCellRenderer doubleCellRenderer = new DoubleCellRenderer(decPlaces);
            doubleCellRenderer.setLimits(min, max);
            table.setColumnRendererForColumn(col, doubleCellRenderer);
        }
    }

    /**
     * Sets a text editor and a renderer without decimal places that marks
     * values which are not integers
     *
     */
    public static void setLimitedDoubleColumn(MyJTable table, int col, int min, int max) {
        DefaultCellEditor myTextEditor = new DefaultCellEditor(new JTextField());
        table.setColumnEditorForColumn(col, myTextEditor);
        DoubleCellRenderer doubleCellRenderer = new DoubleCellRenderer(0) {

            @Override
            public JLabel render(String value) {
                JLabel ret = super.render(value);

                // Empty cells are left as the parent renders them; any other text that does not
                // parse as an integer after trimming is masked.
                if (!("".equals(value))) {
                    try {
                        // Parsed only to test the format; the value is never used. "12.5" or "abc"
                        // fails and is masked, " 12 " passes.
                        Integer x = new Integer(value.trim());
                    } catch (NumberFormatException e) {
                        ret.setText("##############");
                    }
                }
                return ret;
            }

        };
        // Limits are set after the override is built, so they apply to the integer-checking
        // renderer as well.
        doubleCellRenderer.setLimits(min, max);

        table.setColumnRendererForColumn(col, doubleCellRenderer);
    }

    /**
     * Header columns are rendered differently from other columns, they do not
     * have any editing capabilities
     *
     */
    public static void setHeaderColumn(MyJTable table, int col) {
        // Header columns get their own renderer and are made read-only; no editor is set.
        table.setColumnRendererForColumn(col, new HeaderCellRenderer());
        table.setEditableColumn(col, false);
    }

}
