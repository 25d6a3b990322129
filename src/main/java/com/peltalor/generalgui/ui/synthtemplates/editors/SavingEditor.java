package com.peltalor.generalgui.ui.synthtemplates.editors;

import com.peltalor.generalgui.ui.synthtemplates.AbstractStrategyTableModel;
import com.peltalor.swingext.ResourceIcon;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import org.apache.log4j.Logger;

/**
 * Button editor of the commit column of a strategy template table: a click saves the template of
 * the edited row. The Boolean cell value tells whether the template has changes to save.
 */
public class SavingEditor extends AbstractCellEditor implements TableCellEditor {
    private static final Logger logger = Logger.getLogger(SavingEditor.class);

    private final JButton button;
    private final Icon saveIcon;
    /**
     * This stays null when no icon is given. It is read only when saveIcon is non-null.
     */
    private Icon disabledIcon;
    private Boolean value;
    private JTable table;
    private int row;

    public SavingEditor(ResourceIcon icon) {
        saveIcon = icon;
        // Without an icon the button falls back to a "Save" label.
        if (icon == null) {
            logger.error("Save Icon is null");
            button = new JButton("Save");
        } else {
            // The greyed copy of the icon marks rows that have nothing to save.
            Image image = GrayFilter.createDisabledImage(icon.getIconImage());
            disabledIcon = new ImageIcon(image);
            button = new JButton(icon);
        }
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null cell value counts as false. On true, the row is a view index and is
                // converted because the table may be sorted or filtered. The table's model must be
                // an AbstractStrategyTableModel.
                if (Boolean.TRUE.equals(value)) {
                    // Editing stops first, so the save does not write back over the cell.
                    fireEditingStopped();
                    ((AbstractStrategyTableModel) table.getModel()).saveTemplate(table.convertRowIndexToModel(row));
                } else {
                    // Without changes, a click only ends editing and nothing is saved.
                    fireEditingStopped();
                }
            }
        });
    }

    public Object getCellEditorValue() {
        return value;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        // The cell value must be a Boolean or null. Any other type fails this cast.
        this.value = (Boolean) value;
        this.table = table;
        this.row = row;
        boolean enabled = Boolean.TRUE.equals(this.value);
        if (saveIcon != null) {
            button.setIcon(enabled ? saveIcon : disabledIcon);
        }
        // Rows without changes get a disabled button, so Swing delivers no click for them.
        button.setEnabled(enabled);
        return button;
    }
}
