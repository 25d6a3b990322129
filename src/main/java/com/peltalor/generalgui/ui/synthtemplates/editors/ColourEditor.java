package com.peltalor.generalgui.ui.synthtemplates.editors;

import com.peltalor.swingext.GuiUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell whose value is a colour: the cell shows the colour as a button, and clicking
 * it opens a modal colour chooser.
 */
public class ColourEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private Color colour;
    private final JButton button;
    private final JColorChooser colorChooser;
    private final JDialog colorDialog;

    public ColourEditor() {
        button = new JButton();
        button.addActionListener(this);
        button.setBorderPainted(false);

        colorChooser = new JColorChooser();
        // An empty panel replaces the chooser's default preview, so the dialog shows no preview
        // area.
        colorChooser.setPreviewPanel(new JPanel());

        // This editor is the dialog's OK listener, so actionPerformed gets both the button click
        // and the OK of the dialog.
        colorDialog = JColorChooser.createDialog(button, bundle.getString("ColourEditorTitle"), true, colorChooser, this, null);
        GuiUtils.addRepaintListener(colorDialog);
    }

    public void actionPerformed(ActionEvent ae) {
        if (button == ae.getSource()) {
            // The dialog is modal, so the chosen colour is stored by the time it returns.
            colorDialog.setVisible(true);
            // Editing stops after both OK and Cancel. On Cancel the value returned is still the
            // colour the cell started with.
            fireEditingStopped();
        } else {
            // Only the dialog's OK reaches this branch, because the dialog was given no Cancel
            // listener.
            colour = colorChooser.getColor();
        }
    }

    public Object getCellEditorValue() {
        return colour;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        // The cell value must be a Color or null. Any other type fails this cast.
        colour = (Color) value;
        button.setBackground(colour);
        colorChooser.setColor(colour);
        return button;
    }
}
