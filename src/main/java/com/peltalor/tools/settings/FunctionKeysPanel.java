/*
 * Builds a settings table that lists each hotkey-bound function beside its keystroke, lets the
 * user change a keystroke by double-clicking the key cell, and writes the results back on commit.
 * load() rebuilds the rows from a fixed set of general settings, from extra rows gated on Config
 * and on session features, and from the toolbar model's tools, then sorts them by label. Edits go
 * through one shared keystroke entry field whose validator rejects reserved keys and keys already
 * in the table, and the model's setValueAt copies that field's keystroke into the row's KeyType.
 * commit() then pushes each row either to its toolbar tool or to generalSettings and refreshes the
 * hotkey controller.
 */
package com.peltalor.tools.settings;

import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.jwt.JWTKeystrokeEntryField;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.HotkeyController;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.util.config.Config;
import com.peltalor.util.font.FontFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

class FunctionKeysPanel extends SettingsPanel {
    private static final long serialVersionUID = 7791320686346410998L;

    private static final int COL_FUNCTION = 0;
    private static final int COL_KEY = 1;
    /**
     * When IS_4K_DISPLAY is set, the column widths and the viewport size are doubled: for example,
     * the function column is 500 instead of 250.
     */
    private static final int FUNCTION_COL_WIDTH = IS_4K_DISPLAY ? 500 : 250;
    private static final int KEY_COL_WIDTH = IS_4K_DISPLAY ? 300 : 150;
    private static final Dimension TABLE_SIZE = IS_4K_DISPLAY ? new Dimension(800, 700) : new Dimension(400, 350);

    /**
     * The table and the model are created once in initTable. load() later refills the same model
     * in place.
     */
    private JTable table;
    private FunctionKeyTableModel tableModel;

    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    FunctionKeysPanel() {
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
                        BorderFactory.createEtchedBorder(), bundle.getString("FunctionKeysBorderTitle")),
                BorderFactory.createEmptyBorder(0, 0, 0, 0)));

        initTable();
        initLayout();

        // Refresh the key bindings when the toolbar model changes
        ToolBarModel.getInstance().addListDataListener(new ListDataListener() {
            // Every kind of toolbar list change triggers a full reload, because load() clears and
            // rebuilds all rows rather than patching the affected interval.
            public void intervalAdded(ListDataEvent e) {
                load();
            }

            public void intervalRemoved(ListDataEvent e) {
                load();
            }

            public void contentsChanged(ListDataEvent e) {
                load();
            }
        });
    }

    private void initTable() {
        this.tableModel = new FunctionKeyTableModel();
        table = new JTable(tableModel);

        table.getColumnModel().getColumn(COL_FUNCTION).setPreferredWidth(FUNCTION_COL_WIDTH);
        table.getColumnModel().getColumn(COL_KEY).setPreferredWidth(KEY_COL_WIDTH);

        // Row height comes from the height of FontFactory's default font, not from the table's own
        // font.
        table.setRowHeight(table.getFontMetrics(FontFactory.getDefaultFont()).getHeight());

        table.setPreferredScrollableViewportSize(TABLE_SIZE);

        // Create and associate a key entry cell editor with key cells
        initKeyValidator();
    }

    private void initLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = GridBagUtils.createConstraints(new Insets(0, 0, 0, 0));
        add(new JScrollPane(table), gbc);
    }

    /**
     * Wires the key column's editor: a keystroke entry field with a duplicate and reserved-key
     * check, wrapped in the key cell editor.
     */
    private void initKeyValidator() {
        JWTKeystrokeEntryField.KeyValidator validator = new JWTKeystrokeEntryField.KeyValidator() {
            public boolean isValidKey(KeyStroke key) {
                // Keys the GlobalHotkeyManager reserves are refused before the table is scanned.
                if (GlobalHotkeyManager.getInstance().isReservedKey(key)) {
                    return false;
                }

                // Only key code and modifiers are compared, and every row is scanned, including
                // the row being edited, so re-entering a row's current key is refused. For
                // example, ctrl+F4 is refused if any row holds ctrl+F4, while shift+F4 does not
                // match that row.
                int rows = tableModel.getRowCount();
                for (int i = 0; i < rows; i++) {
                    KeyType type = tableModel.getRow(i).getKey();
                    if ((type != null) && (type.getKeyStroke() != null) &&
                            (type.getKeyStroke().getKeyCode() == key.getKeyCode()) &&
                            (type.getKeyStroke().getModifiers() == key.getModifiers())) {
                        return false;
                    }
                }

                return true;
            }
        };

        JWTKeystrokeEntryField f = new JWTKeystrokeEntryField(table);
        f.setKeyValidator(validator);

        // The editor is registered for the KeyType class, which getColumnClass returns only for
        // the key column, so function cells never use it.
        table.setDefaultEditor(KeyType.class, new JasonsAmazingCellEditor(f));
    }

    /**
     * Loads the panel with data
     * Overrides load in base class
     */
    public void load() {
        // clear() fires a data-changed event, so the table drops the old rows before they are
        // rebuilt.
        tableModel.clear();

        // Add general keys
        generalSettings.setHotKeyFallback("showToolbar", KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        generalSettings.setHotKeyFallback("hideToolbar", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));

        // The F4 and F5 fallbacks are registered before addSettingsRow reads getHotKey for these
        // two settings.
        addSettingsRow(bundle.getString("ShortcutShowToolbar"), "showToolbar");
        addSettingsRow(bundle.getString("ShortcutHideToolbar"), "hideToolbar");

        addSettingsRow(bundle.getString("PullAllAccount"), "PULL_ALL_ACCOUNT");
        addSettingsRow(bundle.getString("PullAllContract"), "PULL_ALL_CONTRACT");
        addSettingsRow(bundle.getString("PullAllBuys"), "PULL_ALL_BUYS");
        addSettingsRow(bundle.getString("PullAllSells"), "PULL_ALL_SELLS");
        addSettingsRow(bundle.getString("Hit"), "HIT");
        addSettingsRow(bundle.getString("Take"), "TAKE");

        // Window rows are added only when Config.isJTrader() is true, and three of them also
        // depend on hasFeature checks against the current session.
        if (Config.isJTrader()) {
            addSettingsRow(bundle.getString("HotQuotesJT.title"), "NW_HOTQUOTES");
            addSettingsRow(bundle.getString("StatusJTTabTitle"), "NW_STATUS");
            addSettingsRow(bundle.getString("PositionTabTitle"), "NW_POSITIONS");
            addSettingsRow(bundle.getString("AccountsTabTitle"), "NW_ACCOUNTS");
            addSettingsRow(bundle.getString("StrategiesTabTitle"), "NW_STRATEGIES");

            if (SessionContext.getSessionContext().getSession().hasFeature(37)) {
                addSettingsRow(bundle.getString("MatrixTabTitle"), "NW_MATRIX");
            }

            if (SessionContext.getSessionContext().getSession().hasFeature(38)) {
                addSettingsRow(bundle.getString("ReportsTabTitle"), "NW_REPORTS");
            }

            if (SessionContext.getSessionContext().getSession().hasFeature(30)) {
                addSettingsRow(bundle.getString("OptionsTabTitle"), "NW_OPTIONS");
            }
        }


        // Add all the toolbar icon elements
        for (int i = 0; i < ToolBarModel.getInstance().getSize(); i++) {
            TradingToolDescriptor tool = (TradingToolDescriptor) ToolBarModel.getInstance().getElementAt(i);

            // Trade tools are matched by window title, ignoring case.
            boolean buySell = ("SellTrade".equalsIgnoreCase(tool.getWindowTitle())) ||
                    ("BuyTrade".equalsIgnoreCase(tool.getWindowTitle()));

            boolean ticket = ("TradeTicket".equalsIgnoreCase(tool.getWindowTitle()));

            // Tools titled BuyTrade or SellTrade are always listed. Any other tool is listed only
            // if it is available, is maximizable and is not TradeTicket. Of the tools that fail
            // that test, only AmendSelectedOrder is still listed. For example, an unavailable
            // AmendSelectedOrder gets a row, while an unavailable tool with any other title is
            // skipped.
            if (!buySell) {
                if (!(tool.isAvailable() && tool.isMaximizable()) || ticket) {
                    if ("AmendSelectedOrder".equals(tool.getWindowTitle())) {
                        addToolbarRow(tool);
                    }

                    continue;
                }
            } // if

            addToolbarRow(tool);
        } // for

        // Sorting runs after all adds, so general rows and toolbar rows interleave by label.
        // sort() fires no model event of its own.
        tableModel.sort();
    }

    /**
     * Tell the tool component to commit all changes made to settings on the
     * panel to the system
     * Overrides commit in SettingsPanel
     */
    public void commit() {
        // Stopping an active edit first sends the editor's keystroke through setValueAt, so the
        // row's KeyType holds it before the rows are committed below.
        if (table.isEditing()) {
            // Emulate the user clicking the mouse to commit the changes
            table.editingStopped(null);
        }

        // Each row writes either to its toolbar tool or to generalSettings; DataRow.commit decides
        // which.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            tableModel.getRow(i).commit();
        }

        // Tell the hotkey controller to refresh
        HotkeyController.getInstance().refresh();
    }

    /**
     * Take whatever action is appropriate when the user aborts the dialog
     * Overrides abort in SettingsPanel
     */
    public void abort() {
        // Stopping the edit here also writes the edited keystroke into its row through setValueAt.
        // No row commit runs, so nothing reaches the settings.
        TableCellEditor te = table.getCellEditor();
        if (te != null) {
            // Emulate the user clicking the mouse to commit the changes
            te.stopCellEditing();
        }
    }

    /**
     * Reset all keys to their default values
     */
    public void resetToDefaults(boolean isGlobalDefault) {
        // Commit the change to the cell editor
        TableCellEditor te = table.getCellEditor();
        // The pending edit is flushed before the reset, so the editor's value is written first and
        // cannot overwrite the default afterwards.
        if (te != null) {
            // Emulate the user clicking the mouse to commit the changes
            te.stopCellEditing();
        }

        // Each row's KeyType falls back to the default it captured when the row was built. The
        // isGlobalDefault argument is not consulted.
        int rows = tableModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            DataRow row = tableModel.getRow(i);
            row.getKey().resetToDefaults();
        }
        // A single data-changed event makes the table repaint every key cell with its new text.
        tableModel.fireTableDataChanged();
    }

    /**
     * Create a row in the list from a toolbar tool descriptor
     */
    private void addToolbarRow(TradingToolDescriptor tool) {
        tableModel.addRow(new DataRow(tool));
    }

    /**
     * Create a row in the list from a generic setting
     */
    private void addSettingsRow(String function, String settingsKey) {
        // The current hotkey fills the cell. The stored hotkey becomes the value that
        // resetToDefaults restores.
        KeyStroke key = generalSettings.getHotKey(settingsKey);
        KeyStroke defaultKey = generalSettings.getStoredHotKey(settingsKey);
        tableModel.addRow(new DataRow(function, settingsKey, new KeyType(key, defaultKey)));
    }

    /**
     * Table model backed by a list of DataRow objects. addRow fires no event, while clear fires a
     * data-changed event itself.
     */
    class FunctionKeyTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 6237651344125420895L;

        private String[] colNames =
                {bundle.getString("FunctionColHeading"), bundle.getString("HotkeyColHeading")};
        /**
         * List of DataRow
         */
        private ArrayList<DataRow> data = new ArrayList<DataRow>();

        public FunctionKeyTableModel() {
        }

        public void clear() {
            data.clear();
            fireTableDataChanged();
        }

        public void addRow(DataRow row) {
            data.add(row);
        }

        public DataRow getRow(int row) {
            return data.get(row);
        }

        public Class getColumnClass(int column) {
            Class clazz = null;

            switch (column) {
                case COL_FUNCTION:
                    clazz = String.class;
                    break;

                case COL_KEY:
                    clazz = KeyType.class;
                    break;
            } // sw

            return clazz;
        }

        /**
         * The function column is never editable. The key column follows each row's flag, which is
         * true for every row that load() creates, since both DataRow constructors it reaches pass
         * true.
         */
        public boolean isCellEditable(int row, int column) {
            boolean isEditable = false;

            switch (column) {
                case COL_FUNCTION:
                    isEditable = false;
                    break;

                case COL_KEY:
                    isEditable = data.get(row).isEditable();
                    break;
            }

            return isEditable;
        }

        public String getColumnName(int column) {
            return colNames[column];
        }

        /**
         * For the key column, the value v is ignored. The keystroke is read from the active cell
         * editor's field, so this relies on table.getCellEditor() being the key editor while
         * editing.
         */
        public void setValueAt(Object v, int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case COL_KEY:
                    DataRow row = data.get(rowIndex);
                    KeyType key = row.getKey();
                    JasonsAmazingCellEditor editor = (JasonsAmazingCellEditor) table.getCellEditor();
                    JWTKeystrokeEntryField component = (JWTKeystrokeEntryField) editor
                            .getComponent();
                    key.setKeyStroke(component.getKeyStroke());

                    // If no keystroke save (0,0) so we know an empty value was intended
                    if (component.getKeyStroke() == null) {
                        // VK_UNDEFINED has key code 0, which DataRow.commit later turns back into
                        // null.
                        generalSettings.setHotKey(row.getSettingsKey(),
                                KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0));
                    }
                    // Clears the shared field. getTableCellEditorComponent reloads it from the
                    // next edited row's KeyType.
                    component.setKeyStroke(null);
                    break;

                default:
                    super.setValueAt(v, rowIndex, columnIndex);
            } // sw
        }

        public int getRowCount() {
            return data.size();
        }

        public int getColumnCount() {
            return colNames.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Object rc = null;
            DataRow row = data.get(rowIndex);

            switch (columnIndex) {
                case COL_FUNCTION:
                    rc = row.getFunction();
                    break;

                case COL_KEY:
                    rc = row.getKey();
                    break;
            } // sw

            return rc;
        }

        /**
         * Rows are ordered by label with String.compareTo, which is case-sensitive: "Zoom" sorts
         * before "amend".
         */
        public void sort() {
            Collections.sort(data, new Comparator<DataRow>() {
                public int compare(DataRow a, DataRow b) {
                    return a.getFunction().compareTo(b.getFunction());
                } // compare
            });
        } // sort
    }

    /**
     * Cell editor that edits key cells with a keystroke entry field.
     */
    class JasonsAmazingCellEditor extends DefaultCellEditor {
        private static final long serialVersionUID = -527135088100781308L;

        public JasonsAmazingCellEditor(JTextField tf) {
            super(tf);
        }

        /**
         * One field serves every row, so it is pre-filled with the edited row's current keystroke
         * each time an edit starts.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                     int row, int column) {
            if (value instanceof KeyType) {
                KeyType key = (KeyType) value;
                ((JWTKeystrokeEntryField) getComponent()).setKeyStroke(key.getKeyStroke());
            }

            return getComponent();
        }

        /**
         * Only editable on double-click
         */
        public boolean isCellEditable(EventObject evt) {
            // Keyboard-started edits arrive as non-mouse events, and single clicks have a count of
            // 1, so both are refused.
            if (evt instanceof MouseEvent &&
                    ((MouseEvent) evt).getClickCount() == 2) {
                return true;
            }

            return false;
        }
    }

    /**
     * One table row. tool stays null for general settings rows, and that decides where commit
     * writes the key.
     */
    public class DataRow {
        private String function;
        private String settingsKey;
        private KeyType key;
        private boolean editable = true;
        private TradingToolDescriptor tool = null;

        public DataRow(String function, String settingsKey, KeyType key) {
            this(function, settingsKey, key, true);
        }

        public DataRow(String function, String settingsKey, KeyType key, boolean editable) {
            this.function = function;
            this.settingsKey = settingsKey;
            this.key = key;
            this.editable = editable;
        }

        /**
         * Toolbar rows use the tool's toString() as their label and its window title as their
         * settings key.
         */
        public DataRow(TradingToolDescriptor tool) {
            this(tool.toString(), tool.getWindowTitle(),
                    new KeyType(tool.getShortcut(),
                            tool.getDefaultShortcut()));
            this.tool = tool;
        }

        public String getFunction() {
            return this.function;
        }

        public String getSettingsKey() {
            return this.settingsKey;
        }

        public KeyType getKey() {
            return this.key;
        }

        public boolean isEditable() {
            return this.editable;
        }

        /**
         * A null keystroke, or one with key code 0 (the VK_UNDEFINED marker written in
         * setValueAt), is committed as null, which clears the binding.
         */
        public void commit() {
            KeyStroke committedKey = null;

            if ((key.getKeyStroke() != null) && (key.getKeyStroke().getKeyCode() != 0)) {
                committedKey = key.getKeyStroke();
            }

            if (tool != null) {
                // Commit toolbar keys
                tool.setShortcut(committedKey);
            } else {
                // Others are global settings
                generalSettings.setHotKey(settingsKey, committedKey);
            }
        }
    }

    /**
     * KeyType contains the keystroke and default keystroke
     */
    class KeyType {
        /**
         * Holds the keystroke shown in a key cell. Because no renderer is registered for KeyType,
         * the table displays toString(), which returns the cached text.
         */
        private KeyStroke keyStroke = null;
        private KeyStroke defaultKeyStroke = null;
        private String text = "";

        public KeyType(KeyStroke keyStroke, KeyStroke defaultKeyStroke) {
            setKeyStroke(keyStroke);
            this.defaultKeyStroke = defaultKeyStroke;
        }

        public KeyStroke getKeyStroke() {
            return this.keyStroke;
        }

        /**
         * The text is recomputed on every change, so the displayed text always matches the
         * keystroke.
         */
        public void setKeyStroke(KeyStroke keyStroke) {
            this.keyStroke = keyStroke;
            setText(JWTKeystrokeEntryField.getKeyStrokeText(keyStroke));
        }

        private void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return this.text;
        }

        public String toString() {
            return text;
        }

        /**
         * Restores the default captured at construction: the stored hotkey for settings rows and
         * the tool's default shortcut for toolbar rows.
         */
        public void resetToDefaults() {
            setKeyStroke(defaultKeyStroke);
        }
    }
}
