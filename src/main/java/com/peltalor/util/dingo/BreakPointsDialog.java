/*
 * Dialog that lists the break points of a DingoTableModel and lets the user jump to one. Selecting
 * a break point row looks up its log row and selects and scrolls to it in the log table passed in.
 * A button below the list clears all break points through the wrapped model.
 */
package com.peltalor.util.dingo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BreakPointsDialog extends JDialog {
    
    private BreakPointTableModel model;
    private JTable objectTable;
    private JTable breakTable;

    BreakPointsDialog(DingoTableModel model, JTable table, Window window) {
        super(window);
        setTitle("Break points");
        this.model = new BreakPointTableModel(model);
        this.objectTable = table;
        breakTable = new JTable(this.model);
        breakTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int n = BreakPointsDialog.this.model.rowNumberAt(breakTable.getSelectedRow());
                // Row numbers outside this range, such as -1 for no selection, are ignored, so
                // setRowSelectionInterval only gets rows the log table has.
                if (n > 0 && n < table.getModel().getRowCount()) {
                    table.setRowSelectionInterval(n, n);
                    // getCellRect gives the rectangle of the row's first cell, including spacing,
                    // which scrollRectToVisible brings into view.
                    table.scrollRectToVisible(table.getCellRect(n, 0, true));
                }
                
            }
            
        });
        buildLayout();
        pack();
    }

    private void buildLayout() {
        JScrollPane sp = new JScrollPane();
        sp.setViewportView(breakTable);
        sp.setPreferredSize(new Dimension(300, 150));
        // BreakPointTableModel does not override getColumnName, so without this loop the headers
        // would be the default A, B and C.
        for (int i=0; i<model.getColumnCount(); i++) 
            breakTable.getColumnModel().getColumn(i).setHeaderValue(model.columnTitle(i));
        getContentPane().add(sp, BorderLayout.CENTER);
        JButton b = new JButton("remove all");
        b.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.clearBreakPoints();
                
            }
            
        });
        getContentPane().add(b, BorderLayout.SOUTH);
    }
}
