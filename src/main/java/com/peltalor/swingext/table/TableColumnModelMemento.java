package com.peltalor.swingext.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//
// a simple class used to capture and restore the column order and the column widths
// of a JTable.
//
// the columns and widths arrays hold one entry per table column.
//
public final class TableColumnModelMemento
{
    /**
     * columns[v] is the model index of the column shown at view position v.
     */
    public final int[] columns;
    /**
     * widths[v] is the width of the column shown at view position v.
     */
    public final int[] widths;

    /**
     * Arrays are kept as given, not copied, so later changes to them show in the memento.
     */
    public TableColumnModelMemento(int[] columns, int[] widths)
    {
        if (columns == null)
        {
            throw new IllegalArgumentException("null columns array");
        }
        if (widths == null)
        {
            throw new IllegalArgumentException("null widths array");
        }
        if (columns.length != widths.length)
        {
            throw new IllegalArgumentException("columns and widths have different lengths");
        }
        this.columns = columns;
        this.widths = widths;
    }
    private TableColumnModelMemento(int size)
    {
        this.columns = new int[size];
        this.widths = new int[size];
    }

    static public TableColumnModelMemento capture(JTable table)
    {
        // An empty table gives empty arrays, and restore then does nothing.
        TableColumnModelMemento memento = new TableColumnModelMemento(table.getColumnCount());
        for (int i = 0; i < memento.columns.length; i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            int modelIndex = column.getModelIndex();
            // For each view position, the model index of the column shown there.
            memento.columns[i] = modelIndex;
            memento.widths[i] = column.getWidth();
        }
        return memento;
    }

    /**
     * Expects the table to hold at least memento.columns.length columns; fewer raise an index
     * error from getColumn.
     */
    static public void restore(JTable table, TableColumnModelMemento memento)
    {
        TableColumnModel columnModel = table.getColumnModel();
        // Takes all columns before removing any, as removal shifts the indexes of the rest.
        TableColumn[] columns = new TableColumn[memento.columns.length];
        for (int i = 0; i < memento.columns.length; i++)
        {
            // Indexed by model index, as the memento names columns by model index.
            TableColumn column = columnModel.getColumn(i);
            columns[column.getModelIndex()] = column;
        }
        for (int i = 0; i < memento.columns.length; i++)
        {
            columnModel.removeColumn(columns[i]);
        }
        for (int i = 0; i < memento.columns.length; i++)
        {
            // Re-adding in memento order puts them in the captured view order.
            columnModel.addColumn(columns[memento.columns[i]]);
        }
        // first pin each column to its width, then relax the min and max widths again
        for (int i = 0; i < memento.columns.length; i++)
        {
            // With min and max both equal to the width, setWidth cannot be clamped by the old
            // limits.
            columns[memento.columns[i]].setMinWidth(memento.widths[i]);
            columns[memento.columns[i]].setWidth(memento.widths[i]);
            columns[memento.columns[i]].setMaxWidth(memento.widths[i]);
        }
        for (int i = 0; i < memento.columns.length; i++)
        {
            // The fixed bounds 10 and 500 replace whatever min and max the columns had before;
            // widths outside them are clamped now.
            columns[memento.columns[i]].setMinWidth(10);
            columns[memento.columns[i]].setWidth(memento.widths[i]);
            columns[memento.columns[i]].setMaxWidth(500);
        }
    }

    public static void main(String[] args)
    {
        final JTable table = new JTable(10, 4);
        final JTable table2 = new JTable(table.getModel());
        table2.setEnabled(false);
        table2.setBackground(Color.lightGray);
        JButton button = new JButton("Memento");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // reset the model so that table2 rebuilds its columns before they are restored
                table2.setModel(new DefaultTableModel());
                table2.setModel(table.getModel());
                TableColumnModelMemento.restore(table2,
                        TableColumnModelMemento.capture(table));
            }
        });
        javax.swing.JSplitPane pane = new javax.swing.JSplitPane(javax.swing.SwingConstants.HORIZONTAL,
                new javax.swing.JScrollPane(table), new javax.swing.JScrollPane(table2));

        javax.swing.JFrame frame = new javax.swing.JFrame("test table...");
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(pane, BorderLayout.CENTER);
        JPanel panel = new JPanel();
        panel.add(button);
        frame.getContentPane().add(panel, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        frame.setSize(500, 500);
        frame.setVisible(true);
        // Set after the frame is shown and laid out, since a proportional location needs the
        // pane's real size.
        frame.validate();
        pane.setDividerLocation(0.5);
    }
}
