/*
 * Adds a focus listener to a JTable so that an edit in progress is stopped when focus leaves the
 * table for anything other than the cell's editor. When focus passes into the editor, a one-shot
 * listener on the editor stops the edit once focus leaves it too. main shows a decorated table
 * beside a text area that focus can move to.
 */
package com.peltalor.swingext.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTable;

// decorates a JTable so that an active cell edit is stopped when the focus leaves the table,
// or, when the focus moves into the cell editor, when the focus later leaves that editor.
public final class StrongCellEditingGenerator
{
    private StrongCellEditingGenerator() { }

    /**
     * Rejects null before any listener is added.
     */
    public static void decorate(final JTable table) throws IllegalArgumentException
    {
        if (table == null)
        {
            // paranoia check
            throw new IllegalArgumentException("attempt to decorate a 'null' JTable");
        }
        table.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (table.getCellEditor() == null) { return; }
                // Focus went somewhere other than the editor, so the edit is ended here;
                // stopCellEditing may still keep editing if the editor refuses the value.
                if (e.getOppositeComponent() != table.getEditorComponent())
                {
                    table.getCellEditor().stopCellEditing();
                    return;
                }
                int rowIndex = table.getEditingRow();
                int columnIndex = table.getEditingColumn();
                final Component comp = table.getCellEditor().getTableCellEditorComponent(
                        table, table.getValueAt(rowIndex, columnIndex), false, rowIndex, columnIndex);
                comp.addFocusListener(new FocusAdapter()
                {
                    public void focusLost(FocusEvent e)
                    {
                        // The listener is removed first so it fires only once; a later edit that
                        // takes focus adds a new one.
                        comp.removeFocusListener(this);
                        // The edit may already have ended while the editor held focus.
                        if (table.getCellEditor() != null)
                        {
                            table.getCellEditor().stopCellEditing();
                        }
                    }
                });
            }
        });
    }

    public static void main(String[] args)
    {
        JTable table = new JTable(3, 10);
        StrongCellEditingGenerator.decorate(table);
        javax.swing.JFrame frame = new javax.swing.JFrame("test table...");
        frame.getContentPane().setLayout(new BorderLayout());
        javax.swing.JSplitPane pane = new javax.swing.JSplitPane(
                javax.swing.SwingConstants.HORIZONTAL,
                new javax.swing.JScrollPane(new javax.swing.JTextArea("text area")),
                new javax.swing.JScrollPane(table));
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(500, 500);
        frame.setVisible(true);
    }
}
