/*
 * Settings screen that shows the exchange/time zone table from the TimeZoneConverter singleton and
 * lets the user add, rename, re-zone and remove rows, saving them only on commit. Each load
 * rebuilds the table, its model and one shared CellEditor. That editor serves every column and
 * picks a text field or a zone combo box by the cell's value type. Cells equal to STAS cannot be
 * edited, render blue with a tooltip, and block removal of their row. The editor's stopCellEditing
 * rolls back or drops a row whose exchange name is already used. Messages go to the nearest
 * enclosing JWTWindowPane.
 */
package com.peltalor.tools.settings;

import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.TimeZoneConverter;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.TimeZone;

import javax.swing.AbstractCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TimeZoneSettingsScreen extends SettingsScreen {

    /**
     * Fetched again on every load; read by commit and resetToDefaults.
     */
    private TimeZoneConverter exchangeStore;

    /**
     * Created by the panel constructor; load fills its horizontal and vertical groups.
     */
    private GroupLayout layout;

    private JTable table;
    private DefaultTableModel tableModel;

    /**
     * Replaced on each load; the add and remove actions and commit/abort all act on this one
     * instance.
     */
    private CellEditor cellEditor;

    private final static Dimension TIMEZONE_TABLE_SIZE = new Dimension(300, 300);

    /**
     * Marker value: any cell equal to it is read-only, drawn blue and keeps its row from being
     * removed.
     */
    private static final String STAS = "STAS";

    public TimeZoneSettingsScreen() {
        super(new BorderLayout());
    }

    /**
     * Registers the single panel through addPanel as well as adding it to the layout.
     */
    public void init() {
        TimeZoneSettingsPanel panel = new TimeZoneSettingsPanel();
        add(panel, BorderLayout.CENTER);
        addPanel(panel);
    }

    class TimeZoneSettingsPanel extends SettingsPanel {

        private TimeZoneSettingsPanel() {
            layout = new GroupLayout(this);
            setLayout(layout);
            layout.setAutoCreateGaps(true);
        }

        /**
         * removeAll first, so a second load, for example from resetToDefaults, replaces the old
         * table and buttons instead of stacking new ones.
         */
        public void load() {
            removeAll();

            exchangeStore = TimeZoneConverter.getInstance();

            // Editability is decided per cell by its current value, not by column.
            table = new JTable() {
                public boolean isCellEditable(int rowIndex, int vColIndex) {
                    return !table.getValueAt(rowIndex, vColIndex).equals(STAS);
                }
            };

            tableModel = exchangeStore.createTableModel();

            table.setModel(tableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // For example, a font height of 14 gives 24-pixel rows.
            table.setRowHeight(FontFactory.getFontHeight() + 10);
            cellEditor = new CellEditor();
            CellRenderer renderer = new CellRenderer();
            // Every column gets the same editor and renderer; both branch on whether the cell
            // holds a String or a TimeZone.
            for (int i=0; i<table.getColumnModel().getColumnCount(); i++) {
                table.getColumnModel().getColumn(i).setCellEditor(cellEditor);
                table.getColumnModel().getColumn(i).setCellRenderer(renderer);
            }
            
            JScrollPane pane = new JScrollPane(table);

            pane.setPreferredSize(TIMEZONE_TABLE_SIZE);

            JButton button = new JButton(new addAction());
            button.setToolTipText(bundle.getString("addTip"));
            JButton button1 = new JButton(new removeAction());
            button1.setToolTipText(bundle.getString("removeTip"));

            // Table on top, with the two buttons side by side and centred beneath it.
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER, true)
                          .addComponent(pane)
                          .addGroup(layout.createSequentialGroup()
                                        .addComponent(button)
                                        .addComponent(button1))
            );
            layout.setVerticalGroup(layout.createSequentialGroup()
                          .addComponent(pane)
                          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, true)
                                        .addComponent(button)
                                        .addComponent(button1))
            );

            validate();
            setVisible(true);
        }

        public void commit() {
            // Stopping the edit first writes any unconfirmed text into the model and runs the
            // duplicate check before the model is saved.
            cellEditor.stopCellEditing();
            exchangeStore.saveTimeZones(table.getModel());
        }

        public void abort() {
            // Only discards the open edit; the converter is written solely in commit, so nothing
            // else needs undoing.
            cellEditor.cancelCellEditing();
        }

        public void resetToDefaults(boolean globalReset) {
            // Resets the stored zones, then load rebuilds the table from them; globalReset is not
            // used.
            exchangeStore.resetTimeZones();
            load();
        }

        private class addAction extends BasicAction {
            addAction() {
                super(bundle.getString("add"), null, ImageLoader.loadImageFromBundle(bundle, "Add_image"));
            }

            public void actionPerformed(ActionEvent e) {
                // A row added a moment ago is still in edit, so stopping here writes its name back
                // uppercased.
                cellEditor.stopCellEditing();
                // Names are stored uppercased by getCellEditorValue, so an unrenamed placeholder
                // row shows up as the uppercased placeholder and a second one is refused.
                if (tableModel.getValueAt(tableModel.getRowCount()-1, 0).equals(bundle.getString("newExchange").toUpperCase())) {
                    showMessage(bundle.getString("duplicateExchangeName") + ": " +
                            bundle.getString("newExchange"));
                    return;
                }
                // A new row starts with the placeholder name and the UTC zone.
                tableModel.addRow(new Object[]{bundle.getString("newExchange"),
                        TimeZone.getTimeZone("UTC")});
                int i = table.getRowCount()-1;

                // Scroll to the new row, select only it, open its name cell and focus the text
                // field so typing replaces the placeholder.
                Rectangle cellRect = table.getCellRect(i, 0, true);
                table.scrollRectToVisible(cellRect);
                table.clearSelection();
                table.changeSelection(i, 0, true, false);
                table.editCellAt(i, 0);
                cellEditor.grabFocus();
            }
        }

        private class removeAction extends BasicAction {
            removeAction() {
                super(bundle.getString("remove"), null, ImageLoader.loadImageFromBundle(bundle, "Remove_image"));
            }

            public void actionPerformed(ActionEvent e) {
                if (table.getSelectedRow()>-1) {
                    // The open edit is cancelled, not stopped, so its value is never written into
                    // a row that may be removed.
                    cellEditor.cancelCellEditing();
                    // A row is protected if either its first or its second column holds STAS.
                    if (table.getValueAt(table.getSelectedRow(),0).equals(STAS) ||
                        table.getValueAt(table.getSelectedRow(),1).equals(STAS)) {
                        showMessage(bundle.getString("stasTip"));
                        return;
                    }   
                    tableModel.removeRow(table.getSelectedRow());
                }
            }
        }

    }

    private class CellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The background follows selection; the foreground falls back to the table colour
            // unless the cell is STAS.
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            Color color = table.getForeground();
            if (table.getValueAt(row, column) instanceof String) {
                String valueAt = (String) table.getValueAt(row, column);
                setText(valueAt);
                if (valueAt.equals(STAS)) {
                    color = Color.BLUE;
                }
            } else {
                // Any non-String cell is cast to TimeZone and shown by its ID; a value of another
                // type would throw ClassCastException.
                setText(((TimeZone) table.getValueAt(row, column)).getID());
            }
            setForeground(color);

            String tip = null;
            if (value.equals(STAS)) {
                tip = bundle.getString("stasTip");
            }
            setToolTipText(tip);
            return this;
        }
    }

    /**
     * Remembers the cell being edited and its value before the edit, so stopCellEditing can
     * restore or remove it.
     */
    private class CellEditor extends AbstractCellEditor implements TableCellEditor {
        JTextField textField = new JTextField();
        JComboBox comboBox = new JComboBox();
        /**
         * Tells getCellEditorValue whether to read the text field or the combo box.
         */
        boolean editingExchange = false;
        Object rollBack = null;
        /**
         * Both stay -1 until the first edit starts.
         */
        int editRow = -1;
        int editCol = -1;

        CellEditor() {
            // The combo box offers every zone ID the JVM knows, sorted alphabetically.
            String[] avail = TimeZone.getAvailableIDs();
            Arrays.sort(avail);
            for (int i=0; i<avail.length; i++) {
                comboBox.addItem(avail[i]);
            }
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            editRow = row;
            editCol = column;
            // Only a String rollBack is ever cast back, because the duplicate check runs only for
            // name edits.
            rollBack = value;
            if (table.getValueAt(row, column) instanceof String) {
                textField.setText((String) table.getValueAt(row, column));
                editingExchange = true;
                return textField;
            } else {
                comboBox.setSelectedItem(((TimeZone) table.getValueAt(row, column)).getID());
                editingExchange = false;
                return comboBox;
            }   
        }

        public Object getCellEditorValue() {
            // Names come back uppercased, for example "lse" becomes "LSE"; a zone ID is turned
            // back into a TimeZone.
            return editingExchange ? textField.getText().toUpperCase() :
                   TimeZone.getTimeZone((String)comboBox.getSelectedItem());
        }

        public void grabFocus() {
            // Deferred to the event queue so it runs after editCellAt has put the text field into
            // the table.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    textField.selectAll();
                    textField.grabFocus();
                }
            });
        }

        public boolean stopCellEditing() {
            boolean b = true;
            // Skips the work when nothing is being edited or the edited row has already been
            // removed.
            if (table.isEditing() && editRow < tableModel.getRowCount()) {  // edit open and row still exists
                // The superclass fires editingStopped, and JTable then writes getCellEditorValue
                // into the model before the scan below.
                b = super.stopCellEditing();
                // a duplicate exchange name is rolled back, or its new row dropped
                for (int i=0; i<table.getRowCount(); i++) {
                    // The value is read again from the editor components, which still hold the
                    // edited text.
                    Object cellEditorValue = cellEditor.getCellEditorValue();
                    if ((cellEditorValue instanceof String) &&
                            (i != editRow) &&
                            (cellEditorValue.equals(table.getValueAt(i, 0)) ||
                             cellEditorValue.equals(table.getValueAt(i, 1)))) {
                    
                        showMessage(bundle.getString("duplicateExchangeName") + ": " + cellEditorValue);
                        // If the placeholder is involved, as the new name or as the old one, the
                        // row is dropped; otherwise the old value comes back. For example,
                        // renaming "LSE" to an existing "NYSE" restores "LSE".
                        if (((String)cellEditorValue).equalsIgnoreCase(bundle.getString("newExchange")) ||
                            ((String)rollBack).equalsIgnoreCase(bundle.getString("newExchange"))) {
                            tableModel.removeRow(editRow);
                        } else {
                            table.setValueAt(rollBack, editRow, editCol);
                        }
                    }
                }
            }
            
            return b;
        }
    }

    /**
     * Walks up the parent chain to the first JWTWindowPane and posts the message there; if there
     * is none, nothing is shown.
     */
    private void showMessage(String message) {
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof JWTWindowPane) {
                ((JWTWindowPane)parent).postUserInputMessage(message, 3);
                break;
            }
            parent = parent.getParent();
        }
    }

}
