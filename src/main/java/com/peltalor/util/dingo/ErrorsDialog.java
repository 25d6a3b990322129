package com.peltalor.util.dingo;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * Shows the entries of a ListModel as a sequence and failure reason table, owned by the window
 * that contains the given component.
 */
class ErrorsDialog extends JDialog {
    private JTable errorTable;

    ErrorsDialog(ListModel model, Component component, String text) {
        super(SwingUtilities.getWindowAncestor(component) );
        errorTable = new JTable(new ErrorTableModel(model));
        // The preferred size is set on the scroll pane holding the table, so rows past the
        // 100 pixel height can be scrolled to.
        JScrollPane scrollPane = new JScrollPane(errorTable);
        scrollPane.setPreferredSize(new Dimension(300, 100));
        getContentPane().add(scrollPane);
        setTitle("Errors " + text);
        pack();
    }
}
