package com.peltalor.generalgui.ui.editing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The table of the DoubleTextEditor main: typing a number into a cell and pressing Enter stores
 * it as a Double; text that is not a number stores the editor's default value.
 */
public class DoubleTextEditorTest {

    @Test
    public void enterStoresTheTypedNumberAndBadTextStoresTheDefault() {
        JTable table = new JTable(4, 4);
        // The default model reports Object for every column, so this editor serves all cells.
        table.setDefaultEditor(Object.class, new DoubleTextEditor());

        // The editor component exists only while a cell is being edited, so editing starts first.
        assertTrue(table.editCellAt(1, 2));
        JTextField field = (JTextField) table.getEditorComponent();
        // An empty cell opens as zero.
        assertEquals("0.0", field.getText());
        field.setText("2.5");
        // The editor's Enter key action.
        ((DoubleTextEditor) table.getCellEditor()).actionPerformed(null);
        // The typed text is stored as a Double, not as a String.
        assertEquals(Double.valueOf(2.5), table.getValueAt(1, 2));

        assertTrue(table.editCellAt(1, 2));
        assertEquals("2.5", ((JTextField) table.getEditorComponent()).getText());
        ((JTextField) table.getEditorComponent()).setText("abc");
        ((DoubleTextEditor) table.getCellEditor()).actionPerformed(null);
        // Text that is not a number stores -1, the editor's default.
        assertEquals(Double.valueOf(-1), table.getValueAt(1, 2));
    }
}
