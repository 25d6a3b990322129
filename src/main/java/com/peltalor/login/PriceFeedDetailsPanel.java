/*
 * Shows a Swing panel where the user picks a price feed type, keeps a list of host and port
 * servers for it, and sets the handshake interval and timeout, all read from and written back to
 * java.util.prefs nodes. The constructor resolves the preference nodes; initLayout builds the feed
 * combo box and calls buildPanel, which creates the table, the add and remove actions and the
 * spinners, then loadServers fills the rows. One userServers list is shared by the panel, the
 * table model and both actions, and each edit, add or remove changes it in place; saveSettings
 * writes it back. Changing the combo selection rebuilds the panel for the new factory, and
 * "eventProperty" bus messages either install startup servers or reload everything from
 * preferences.
 */
package com.peltalor.login;

import com.peltalor.api.PriceFeedFactory;
import com.peltalor.api.PriceFeed;
import com.peltalor.api.ConnectionSettings;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.Utils;
import com.peltalor.util.config.Config;
import com.peltalor.util.demo.DemoContext;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.interconnect.Bus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * A panel for displaying detail relating to the Price Data Feed.
 */
class PriceFeedDetailsPanel extends JPanel implements HelpAware, ActionListener {

    private static final long serialVersionUID = -1980926717042974032L;
    public static final String ENABLE_ACTIONS = "ENABLE_PRICE_ACTIONS";
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    /**
     * Replaces the shared static bundle; only labels and actions created after this call pick up
     * the new strings.
     */
    public static void reloadBundle() {bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");}
    /**
     * Evaluated once when the class loads; buildPanel uses it to pick a viewport width of 400
     * instead of 150.
     */
    public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
    /**
     * Child node name used under both the system and the user login nodes; the price servers then
     * sit under its "price" child.
     */
    public static final String SERVER_NAMES_NODE = "servers";
    /**
     * The caller's list is used as is: initLayout may insert a FakeFactory at index 0 of it.
     */
    private List<PriceFeedFactory> factories;
    protected LoginHandler loginHandler;
    protected Preferences loginSystemNode;
    protected Preferences systemServersNode;
    protected Preferences loginNode;
    protected Preferences serversNode;
    protected JComboBox feedComboBox;
    protected JTable serverTable;
    private JPanel contentPanel = new JPanel(new BorderLayout());
    protected PriceServerTableModel serverTableModel;
    protected AddServerAction addServerAction;
    protected boolean enabled = true;
    private RemoveServerAction removeServerAction;
    /**
     * The one server list behind the table: the model holds this same reference, so rows are its
     * elements in order and row index equals list index.
     */
    private List<ConnectionSettings> userServers = new ArrayList<ConnectionSettings>();

    private static final boolean DEFAULT_SSL = false;
    /**
     * Preference keys under loginNode; the two handshake keys also serve as Branding property
     * names for the defaults.
     */
    private static final String SSL = "pddSsl";
    private static final String HANDSHAKE_INTERVAL_PROPERTY = "pddHandshakeInterval";
    private static final String HANDSHAKE_TIMEOUT_PROPERTY = "pddHandshakeTimeout";
    private JSpinner handshakeIntervalSpinner;
    private JSpinner handshakeTimeoutSpinner;

    /**
     * The preference nodes must be set before initLayout, because initLayout reads
     * "priceFeedSelected" from serversNode and buildPanel goes on to read the servers and
     * handshake values from them.
     */
    PriceFeedDetailsPanel(LoginHandler lh, List<PriceFeedFactory> priceFeedFactories) {
        super();
        loginHandler = lh;
        loginSystemNode = Config.getSystemNode().node("login");
        systemServersNode = loginSystemNode.node(SERVER_NAMES_NODE).node("price");
        loginNode = Config.getLoginNode();

        factories = priceFeedFactories;
        serversNode = loginNode.node(SERVER_NAMES_NODE).node("price");

        initLayout();
        // Demo mode is applied after layout because the table and the actions exist only once
        // buildPanel has run.
        if (DemoContext.INSTANCE.isDemo()) {
            serverTable.setEnabled(false);
            addServerAction.setEnableState(false);
            removeServerAction.setEnableState(false);
        }
    }

    protected JTable getServerTable() {
        return serverTable;
    }

    /**
     * Get the servers which have a valid port, the selected server first.
     * @return The valid servers.
     */
    public List<ConnectionSettings> getValidServers() {
        // Row count is only a capacity hint; the list grows as needed.
        List<ConnectionSettings> validServers = new ArrayList<ConnectionSettings>(serverTableModel.getRowCount());

        // Get the selected server first.
        ConnectionSettings selectedServer = getSelectedServer();
        // The selected server goes first so a caller trying servers in order tries the user's
        // choice before the rest.
        if (selectedServer != null && isValidServer(selectedServer)) {
            validServers.add(selectedServer);
        }
        for (int i = 0; i < userServers.size(); i++) {
            ConnectionSettings candidateServer = userServers.get(i);
            // Reference comparison: it skips only the object already added above.
            if (candidateServer != selectedServer && isValidServer(candidateServer)) {
                validServers.add(candidateServer);
            }
        }
        return validServers;
    }

    /**
     * Determine whether the specified server has a non-empty, numeric port.
     * Every server is valid in demo mode.
     * @param serverData The server to check.
     * @return Whether the specified server is valid.
     */
    private boolean isValidServer(ConnectionSettings serverData) {
        // In demo mode the placeholder entry counts as valid even though its port is not numeric.
        if (DemoContext.INSTANCE.isDemo())
            return true;

        // Check the port, which is typically an integer.
        String portString = serverData.getPort();
        // Each character must be a digit: "8080" passes, "80a" fails at 'a', and "" passes the
        // loop but fails the length check below.
        for (int i = 0, length = portString.length(); i < length; i++) {
            if (!Character.isDigit(portString.charAt(i)))
                return false;
        }
        return portString.length() > 0;
    }

    /**
     * May be the FakeFactory entry; null when the combo has no selection.
     */
    public PriceFeedFactory getSelectedFactory() {
        return (PriceFeedFactory) feedComboBox.getSelectedItem();
    }

    private void initTable()
    {
        // The table and its model are built once and reused by every later buildPanel call, so the
        // JTable keeps its listeners and settings across rebuilds.
        if (serverTable == null) {
            serverTableModel = new PriceServerTableModel();
            serverTableModel.setUserServers(userServers);
            serverTable = new JTable(serverTableModel) {
                // After an edit is committed, the add button state is recomputed, since it depends
                // on whether the last row now has a host.
                public void editingStopped(final ChangeEvent changeevent) {
                    super.editingStopped(changeevent);
                    refreshActionStates();
                }
            };
            TableColumnModel tableColumnModel = serverTable.getColumnModel();
            tableColumnModel.getColumn(0).setPreferredWidth(100);
            tableColumnModel.getColumn(1).setPreferredWidth(50);
        }
    }

    /**
     * Rebuilds contentPanel from scratch each call; with no selected factory it is just emptied.
     * New actions and spinners are created each time, so the fields always point at the latest
     * ones, and spinner values come from preferences, not from the old spinners.
     */
    private JPanel buildPanel()
    {
        initTable();
        PriceFeedFactory factory = getSelectedFactory();
        contentPanel.removeAll();
        if (factory != null) {
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Servers")));

            JPanel buttonPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_END;
            gbc.weightx = 1.0;
            gbc.gridx = 0;
            gbc.weighty = 0;
            GuiUtils.setNoMargin(buttonPanel);

            // Add the add button.
            addServerAction = new AddServerAction();
            addServerAction.addTo(buttonPanel, gbc);

            // Add the Delete row button.
            removeServerAction = new RemoveServerAction();
            gbc.gridy = 1;
            removeServerAction.addTo(buttonPanel, gbc);

            // Absorb space.
            JLabel spacer = new JLabel();
            gbc.gridy = 2;
            gbc.weighty = 1.0;
            buttonPanel.add(spacer, gbc);

            if (Utils.getAllowsBoldFonts()) {
                serverTable.setFont(serverTable.getFont().deriveFont(Font.BOLD));
            }
            serverTable.getTableHeader().setFont(serverTable.getFont());
            // Rows are made as tall as the header, so the bold font chosen above fits.
            serverTable.setRowHeight((int) serverTable.getTableHeader().getPreferredSize().getHeight());
            serverTable.getTableHeader().setResizingAllowed(false);
            serverTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            serverTable.setCellSelectionEnabled(false);
            serverTable.setColumnSelectionAllowed(false);
            serverTable.setRowSelectionAllowed(true);
            serverTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Determine the preferred size of the viewport.
            int height = serverTable.getTableHeader().getPreferredSize().height;
            int width = IS_4K_DISPLAY ? 400 : 150;
            // The viewport shows the header plus two rows; further rows scroll.
            serverTable.setPreferredScrollableViewportSize(new Dimension(width, 2 * serverTable.getRowHeight() + height));
            ListSelectionModel rowSM = serverTable.getSelectionModel();
            rowSM.addListSelectionListener(new PriceFeedListSelectionListener());
            KeyStroke enterPressed = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false);
            // Enter, pressed or released while the table has focus, is sent to actionPerformed,
            // which commits any open cell edit.
            serverTable.registerKeyboardAction(this,
                                       enterPressed,
                                       JComponent.WHEN_FOCUSED);
            KeyStroke enterReleased = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
            serverTable.registerKeyboardAction(this,
                                       enterReleased,
                                       JComponent.WHEN_FOCUSED);
            JScrollPane scrollPane = new JScrollPane(serverTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            panel.add(scrollPane, BorderLayout.WEST);
            panel.add(buttonPanel, BorderLayout.CENTER);

            JPanel priceSettingsPanel = new JPanel(new GridBagLayout());
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.LINE_START;
            gbc.gridx = 0;
            gbc.gridy = GridBagConstraints.RELATIVE;
            gbc.weighty = 0;
            gbc.insets = new Insets(0, 4, 0, 4);
            priceSettingsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("SettingsTitle")));
            gbc.fill = GridBagConstraints.NONE;


            handshakeIntervalSpinner = new JSpinner();
            // The value comes from the stored user preference, else the branding property, else 5;
            // the model allows 0 up to Integer.MAX_VALUE in steps of 1.
            int handshakeIntervalValue = loginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY, Branding.getIntProperty(HANDSHAKE_INTERVAL_PROPERTY, 5));
            SpinnerNumberModel handshakeSpinnerModel = new SpinnerNumberModel(handshakeIntervalValue, 0, Integer.MAX_VALUE, 1);
            // Only the width is fixed at 80; the spinner's own preferred height is kept.
            handshakeIntervalSpinner.setPreferredSize(new Dimension(80, handshakeIntervalSpinner.getPreferredSize().height));
            handshakeIntervalSpinner.setModel(handshakeSpinnerModel);
            JLabel handshakeIntervalLabel = new JLabel(bundle.getString("HandshakeInterval"));
            gbc.weightx = 1.0; gbc.gridx = 0; priceSettingsPanel.add(handshakeIntervalLabel, gbc);
            gbc.weightx = 0.0; gbc.gridx = 1; priceSettingsPanel.add(handshakeIntervalSpinner, gbc);


            handshakeTimeoutSpinner = new JSpinner();
            // Same lookup order as the interval, with a fallback of 15.
            int handshakeTimeoutValue = loginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY, Branding.getIntProperty(HANDSHAKE_TIMEOUT_PROPERTY, 15));
            SpinnerNumberModel handshakeTimeoutSpinnerModel = new SpinnerNumberModel(handshakeTimeoutValue, 0, Integer.MAX_VALUE, 1);
            handshakeTimeoutSpinner.setPreferredSize(new Dimension(80, handshakeTimeoutSpinner.getPreferredSize().height));
            handshakeTimeoutSpinner.setModel(handshakeTimeoutSpinnerModel);
            JLabel handshakeTimeoutLabel = new JLabel(bundle.getString("HandshakeTimeout"));
            gbc.weightx = 1.0; gbc.gridx = 0; priceSettingsPanel.add(handshakeTimeoutLabel, gbc);
            gbc.weightx = 0.0; gbc.gridx = 1; priceSettingsPanel.add(handshakeTimeoutSpinner, gbc);

            contentPanel.add(panel, BorderLayout.CENTER);
            contentPanel.add(priceSettingsPanel, BorderLayout.SOUTH);
            // Servers are loaded only after the table and both actions exist, since loading
            // selects a row and fires selection events.
            loadServers();
            // Under a system configuration the server list can't be changed, so both actions start
            // disabled.
            addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        }

        // Register for event property updates.
        Bus.getInstance().addListener("eventProperty", busListener);
        return contentPanel;
    }

    public int getHandshakeTimeout() {
        // The cast holds because the SpinnerNumberModel was built from int values, so it holds
        // Integers.
        return (Integer) handshakeTimeoutSpinner.getValue();
    }

    public int getHandshakeInterval() {
        return (Integer) handshakeIntervalSpinner.getValue();
    }

    /**
     * A null payload means no startup parameters: the panel reloads from preferences and both
     * actions enable; otherwise the supplied servers replace the list and both actions are
     * disabled.
     */
    private Bus.Listener busListener = new Bus.Listener() {
        public void grab(Object label, Object obj)
        {
            applyStartupParams((LoginHandler.StartupParamsContainer) obj);
            boolean enableActions = obj == null;
            addServerAction.setEnableState(enableActions);
            removeServerAction.setEnableState(enableActions);
        }
    };

    /**
     * Rebuilds the panel for the current factory, then sets both spinners again from preferences.
     */
    void reloadSettings()
    {
        buildPanel();
        handshakeIntervalSpinner.setValue(loginNode.getInt(HANDSHAKE_INTERVAL_PROPERTY, Branding.getIntProperty(HANDSHAKE_INTERVAL_PROPERTY, 5)));
        handshakeTimeoutSpinner.setValue(loginNode.getInt(HANDSHAKE_TIMEOUT_PROPERTY, Branding.getIntProperty(HANDSHAKE_TIMEOUT_PROPERTY, 15)));
    }

    /**
     * Preferences under the factory's node hold priceFeedCount, children "0" to count-1 with
     * priceFeedIP and priceFeedPort, and selectedServer. The list is cleared in place so the model
     * keeps seeing the same object.
     */
    public void loadServers()
    {
        userServers.clear();
        int selected = -1;
        PriceFeedFactory factory = getSelectedFactory();
        if (DemoContext.INSTANCE.isDemo()) {
            userServers.add(new ConnectionSettings("DEMO", "DEMO"));
        } else if (factory != null) {
            Preferences node = serversNode.node(factory.getSettingNodeName());
            int count = node.getInt("priceFeedCount", 0);

            for (int z = 0; z < count; z++) {
                Preferences innerNode = node.node(Integer.toString(z));
                String host = innerNode.get("priceFeedIP", "");
                // Entries with no host are skipped, so rows can number fewer than the stored
                // count: with count 3 and child "1" empty, only two rows load.
                if (host.equals(""))
                    continue;
                String port = innerNode.get("priceFeedPort", null);

                ConnectionSettings server = new ConnectionSettings(host, port);
                // Duplicates by equals are dropped, which can also shift later rows relative to
                // their stored indices.
                if (!userServers.contains(server)) {
                    userServers.add(server);
                }
            }

            selected = node.getInt("selectedServer", -1);
        }
        serverTableModel.setUserServers(userServers);

        // With no stored selection the first row is chosen; a stored index past the last row
        // leaves nothing selected (stored 2 with two rows selects none).
        int rowCount = serverTable.getRowCount();
        if (selected < 0 && rowCount > 0) {
            selected = 0;
        }
        if (selected >= 0 && rowCount > selected) {
            serverTable.setRowSelectionInterval(selected, selected);
        }
    }

    protected void initLayout()
    {
        setLayout(new BorderLayout());
        Border emptyBorder = BorderFactory.createEmptyBorder(8, 4, 4, 4);                   //top left bottom right

        JPanel north = new JPanel(new BorderLayout());
        north.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // PRICE TYPE //
        north.add(new JLabel(bundle.getString("PriceType")), BorderLayout.LINE_START);

        // Combo Box.
        FakeFactory fakeFactory = new FakeFactory();
        // The "No Price Feed" entry is offered only when the session does not require a feed; it
        // shifts every real factory up by one index in the combo.
        if (!SessionContext.getSessionContext().getSession().isPriceFeedRequired()) {
            factories.add(0, fakeFactory);
        }
        feedComboBox = new JComboBox(factories.toArray());
        feedComboBox.setForeground(Color.black);
        feedComboBox.setBorder(BorderFactory.createEmptyBorder(3, 16, 3, 3));

        // Reselect the user's last selected selection.
        int selectedRow = serversNode.getInt("priceFeedSelected", 0);
        if (selectedRow >= feedComboBox.getItemCount()) {
            selectedRow = 0;
        }
        feedComboBox.setSelectedIndex(selectedRow);
        // The listener is added after the initial selection, so restoring it does not trigger a
        // rebuild; buildPanel is called directly below instead.
        PriceFeed_ActionAdapter action = new PriceFeed_ActionAdapter();
        feedComboBox.addActionListener(action);
        north.add(feedComboBox, BorderLayout.CENTER);

        add(north, BorderLayout.NORTH);
        // TABLE & BUTTONS //
        add(buildPanel(), BorderLayout.CENTER);

    }

    /**
     * Under a system configuration only the count and the selected row are written and the
     * per-server children are left as they were. Children numbered at or above the new count stay
     * in the node, but loadServers stops at the count.
     */
    public void saveSettings() {
        serversNode.put("priceFeedSelected", Integer.toString(feedComboBox.getSelectedIndex()));
        PriceFeedFactory factory = getSelectedFactory();
        if (factory != null) {
            Preferences innerNode = serversNode.node(factory.getSettingNodeName());
            innerNode.put("priceFeedCount", Integer.toString(userServers.size()));

            ConnectionSettings selectedServer = getSelectedServer(); // Get the currently selected host.
            int selectedRow = serverTable.getSelectedRow();      // Get the selected row.
            if (!loginHandler.isSystemConfiguration()) {
               for (int z = 0; z < userServers.size(); z++) {
                   ConnectionSettings server = userServers.get(z);
                   Preferences preferences = innerNode.node(Integer.toString(z));
                   preferences.put("priceFeedIP", server.getHost());
                   preferences.put("priceFeedPort", server.getPort());
               }
            }
            // The selected row is -1 when nothing is selected; loadServers then falls back to the
            // first row.
            innerNode.put("selectedServer", Integer.toString(selectedRow));
            // The handshake values are saved only when a factory is selected.
            loginNode.putInt(HANDSHAKE_INTERVAL_PROPERTY, getHandshakeInterval());
            loginNode.putInt(HANDSHAKE_TIMEOUT_PROPERTY, getHandshakeTimeout());
        }
    }

    /**
     * Handles the Enter keystrokes registered on the table; any other source is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        // Enter pressed or released on the table.
        if (e.getSource() == serverTable) {
            if (serverTable.isEditing()) {
                serverTable.getCellEditor().stopCellEditing();
            }
        }
    }

    /** Update the action states based on the selected server. */
    protected void refreshActionStates()
    {
        // Shares its logic with the selection listener: add depends on the last row, remove on
        // having a selection, and the login handler recomputes its own action state.
        addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());
        loginHandler.updateLoginActionState();
    }

    /**
     * Get the server at the selected row.
     * @return The currently selected server, or null if none is selected.
     */
    private ConnectionSettings getSelectedServer()
    {
        // The row index is used directly as a list index, which relies on the model showing
        // userServers unsorted and in order.
        int selectedRow = serverTable.getSelectedRow();
        ConnectionSettings server = null;
        if (selectedRow > -1 && userServers.size() >= selectedRow) {
            server = userServers.get(selectedRow);
        }
        return server;
    }

    /**
     * Non-null parameters replace the list with their non-null price feeds and select the first
     * row; demo mode puts in its placeholder instead. Null parameters rebuild everything from
     * preferences.
     */
    public void applyStartupParams(LoginHandler.StartupParamsContainer params)
    {
        if (params != null) {
            userServers.clear();
            // Update the user servers.
            if (DemoContext.INSTANCE.isDemo()){
                userServers.add(new ConnectionSettings("DEMO", "DEMO"));
            }else{
                for (ConnectionSettings feed : params.priceFeeds) {
                    if (feed != null) {
                        userServers.add(feed);
                    }
                }
            }
            serverTableModel.setUserServers(userServers);
            if (serverTableModel.getRowCount()>0){
                serverTable.setRowSelectionInterval(0,0);
            }
        } else {
             reloadSettings();
        }
    }

    /**
     * Stop editing on the server table.
     */
    public void stopCellEditing()
    {
        // Commits the edit in progress, if any, so its value reaches userServers before it is
        // read.
        if (serverTable.getCellEditor() != null)
            serverTable.getCellEditor().stopCellEditing();
    }

    /**
     * Enable/Disable the fields.
     * @param enabled True will enable the fields and buttons. False disables them.
     */
    public void setFieldsEnabled(boolean enabled)
    {
        // The actions apply their own extra rules, so passing true may still leave add or remove
        // disabled.
        feedComboBox.setEnabled(enabled);
        serverTable.setEnabled(enabled);
        addServerAction.setEnableState(enabled);
        removeServerAction.setEnableState(enabled);
        handshakeIntervalSpinner.setEnabled(enabled);
        handshakeTimeoutSpinner.setEnabled(enabled);
    }

    /**
     * @see com.peltalor.util.help.HelpAware#getHelpId()
     */
    public String getHelpId()
    {
        // Key the help system uses to find this panel's topic.
        return "Login.PriceFeedPanel";
    }

    /**
     * Action that adds a server.
     */
    protected class AddServerAction extends BasicAction
    {

        protected AddServerAction()
        {
            // No accelerator is passed; the icon comes from the bundle's image entry.
            super(bundle.getString("AddServer"), null);
            putValue(SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "InsertAfterRow_image"));
        }

        /**
         * Sets the enabled state for this action.
         */
        public void setEnableState(boolean enabled)
        {
            // A new row is allowed only when the table is empty or its last row has a non-blank
            // host. Example: a last host of "  " trims to "" and disables the action, so at most
            // one blank row is pending.
            if (enabled) {
                if (serverTableModel != null) {
                    int rowCount = serverTableModel.getRowCount();
                    if (rowCount > 0) {
                        String value = (String) serverTableModel.getValueAt(rowCount - 1, 0);
                        enabled = (value != null && !value.trim().equals(""));
                    }
                }
            }
            setEnabled(enabled);
        }

        public void actionPerformed(ActionEvent e)
        {
            // The blank entry goes straight into the shared list; the model reads it, so only the
            // insert event is needed to show the new last row.
            userServers.add(new ConnectionSettings("", ""));
            int rowIndex = serverTableModel.getRowCount() - 1;
            serverTableModel.fireTableRowsInserted(rowIndex, rowIndex);
            serverTable.setRowSelectionInterval(rowIndex, rowIndex);
            serverTable.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            serverTable.requestFocus();
            // Editing opens on the host cell of the new row, and focus is requested first so
            // typing goes into it.
            serverTable.editCellAt(rowIndex, 0);
            setEnabled(!loginHandler.isSystemConfiguration());
        }
    }

    /**
     * Action that removes a server.
     */
    protected class RemoveServerAction extends BasicAction
    {

        /**
         * Constructor.
         */
        protected RemoveServerAction()
        {
            super(bundle.getString("RemoveServer"), null);
            putValue(SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "DeleteRow_image"));
        }

        public void setEnableState(boolean enabled)
        {
            // Remove is possible only while a row is selected.
            int row = serverTable.getSelectedRow();
            setEnabled(enabled && row!=-1);
        }

        public void actionPerformed(ActionEvent e)
        {
            // If running a system configuration, prevent removal of
            // any server.
            if (loginHandler.isSystemConfiguration())
                return;

            // Stop cell editing to ensure the cell being edited is
            // committed.
            if (serverTable.getCellEditor() != null)
                serverTable.getCellEditor().stopCellEditing();

            int idx = serverTable.getSelectedRow();

            if (idx <= userServers.size()) {
                userServers.remove(idx);

                // After the removal the previous row is selected, or the new first row when row 0
                // was removed. Example: removing row 2 of 3 selects row 1.
                serverTableModel.fireTableRowsDeleted(idx, idx);
                if (idx > 0) {
                    serverTable.setRowSelectionInterval(idx - 1, idx - 1);
                } else {
                    if (serverTable.getRowCount() > 0) {
                        serverTable.setRowSelectionInterval(0, 0);
                    }
                }
                // Removing the last row can change whether the new last row is blank, so the add
                // state is recomputed.
                addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            }
        }
    }

    /**
     * Switching feed type rebuilds the panel, and loadServers replaces any unsaved edits with the
     * new factory's stored servers; revalidate lays out the new components.
     */
    class PriceFeed_ActionAdapter implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            buildPanel();
            revalidate();
        }
    }

    /**
     * The "No Price Feed" combo entry: the combo shows its toString, and it returns null for the
     * feed and for every field name.
     */
    public class FakeFactory extends PriceFeedFactory {
        public PriceFeed getPriceFeed() {
            return null;
        }
        public String toString() {
            return "No Price Feed";
        }
        public String getServerAddressName() {
            return null;
        }
        public String getUserNameName() {return null;}
        public String getPasswordName() {return null;}
        public String getPortNumberName() {return null;}
    }
    /**
     * Fires on each row selection change, so the remove action follows the selection and login can
     * re-check the chosen server.
     */
    private class PriceFeedListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            addServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            removeServerAction.setEnableState(!loginHandler.isSystemConfiguration());
            loginHandler.updateLoginActionState();
        }
    }

    /**
     * Two-column view over the list it was given; it reads and replaces entries in that list
     * directly.
     */
    private class PriceServerTableModel extends AbstractTableModel
    {

        /**
         * Column indices used by getValueAt and setValueAt; column 0 is the host and column 1 the
         * port.
         */
        public static final int ADDRESS = 0;
        public static final int PORT = 1;

        private List<ConnectionSettings> userServers;
        String[] columnNames = {bundle.getString("IPAddress"), bundle.getString("Port")};


        /**
         * Needs setUserServers to have been called first; initTable does so right after creating
         * the model.
         */
        public int getRowCount() {
            return userServers.size();
        }

        public void setUserServers(List<ConnectionSettings> servers)
        {
            this.userServers = servers;
            fireTableDataChanged();
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ConnectionSettings server = getPriceFeedServer(rowIndex);
            if (server != null) {
                switch (columnIndex) {
                    case ADDRESS: return server.getHost();
                    case PORT: return server.getPort();

                }
            }
            return null;
        }

        /**
         * Every cell is editable unless the login is a system configuration.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return !loginHandler.isSystemConfiguration();
        }

        /**
         * An edit builds a new entry with one field changed and puts it in place of the old one,
         * unless an equal entry already exists. Example: with (a,1) and (b,1), changing the second
         * host to "a" is refused and the repaint shows "b" again. Values that are not strings are
         * ignored.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            ConnectionSettings origServer = getPriceFeedServer(rowIndex);
            if (origServer != null) {
                if (aValue instanceof String) {
                    String value = (String) aValue;
                    ConnectionSettings newServer = null;
                    switch (columnIndex) {
                        case ADDRESS:
                            newServer = new ConnectionSettings(value, origServer.getPort());
                            break;
                        case PORT:
                            newServer = new ConnectionSettings(origServer.getHost(), value);
                            break;
                    }
                    if (newServer != null && !userServers.contains(newServer)) {
                        int idx = userServers.indexOf(origServer);
                        userServers.set(idx, newServer);
                    }
                }
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
         * Columns past the known names get an empty header.
         */
        public String getColumnName(int column)
        {
           if (column < columnNames.length) {
               return columnNames[column];
           } else {
               return "";
           }
        }

        /**
         * Both -1 (no selection) and indices past the end give null, so getValueAt shows an empty
         * cell rather than throwing.
         */
        private ConnectionSettings getPriceFeedServer(int rowIndex)
        {
            if (rowIndex == -1) {
                return null;
            } else {
                if (rowIndex < userServers.size()) {
                    return userServers.get(rowIndex);
                } else {
                    return null;
                }
            }
        }
    }
}
