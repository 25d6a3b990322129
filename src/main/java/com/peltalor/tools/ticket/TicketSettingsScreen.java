/*
 * Builds the general settings page of the ticket tool. It is a grid of titled sub-panels, each a
 * SettingsPanel with load, commit, abort and resetToDefaults. Each panel fills its controls from
 * the shared StaticTicketModel singleton in load and writes them back in commit. Some also mirror
 * a value into GUISettings display or trading settings so other views follow it. The constructor
 * creates the panels and hands them to layoutPanels, which places them in a two-column grid and
 * registers each placed panel with addPanel. Every panel except the tab-order one undoes edits on
 * abort by calling load again.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.settings.SettingsPanel;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.tools.ticket.TicketTool.ConfirmationMode;
import com.peltalor.tools.ticket.TicketTool.EmbeddedTicketPosition;
import com.peltalor.tools.ticket.TicketTool.TabValues;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class TicketSettingsScreen extends SettingsScreen {

    /**
     * Loaded once when the class is initialised; the close-yesterday panel reads its checkbox
     * label and border title from it by key, and a missing bundle fails class initialisation.
     */
    private static final ResourceBundle    ticketBundle = ResourceBundle
                                                                .getBundle("com.peltalor.tools.ticket.ticket");

    private TicketTool                     ticketTool;

    public TicketSettingsScreen(TicketTool ticketTool) {
        super(new BorderLayout());
        this.ticketTool = ticketTool;

        // Every panel is built here before layout, except the clear-inactive, price-defaults,
        // multiple-account and protect panels, which layoutPanels creates itself.
        TabOrderPanel tabOrderPanel = new TabOrderPanel(TicketUtil.TAB_ORDER);
        TradeConfirmationSettings tradeConfirmationSettings = new TradeConfirmationSettings();
        AmendConfirmationSettings amendConfirmationSettings = new AmendConfirmationSettings();
        SharedTicketSettingsPanel sharedTicketSettingsPanel = new SharedTicketSettingsPanel();
        TradeOnEnterTicketSettingsPanel tradeOnEnterSettingsPanel = new TradeOnEnterTicketSettingsPanel();
        EmbedPosition embedPos = new EmbedPosition();
        InactivePanel inactivePanel = new InactivePanel();
        CloseYesterdayPanel closeYesterdayPanel = new CloseYesterdayPanel();
        // The inactive-order panel is always constructed, but the boolean from the session feature
        // check decides whether layoutPanels places and registers it; when false it is simply
        // dropped.
        layoutPanels(tabOrderPanel, tradeConfirmationSettings, amendConfirmationSettings, sharedTicketSettingsPanel,
                tradeOnEnterSettingsPanel, embedPos, inactivePanel, SessionContext.getSessionContext().getSession()
                        .hasFeature(16), closeYesterdayPanel);

        setName("General");
    }

    /**
     * All building and layout is done in the constructor, so this override has nothing to do.
     */
    @Override
    public void init() {
    }

    /**
     * Panels fill a two-column grid row by row. Column 0 takes a new row (gridy++) and column 1
     * reuses the current row. After the first three fixed rows, every later placement depends on
     * addInactive or on the cell the previous panel took, so each panel lands in the next free cell.
     */
    private void layoutPanels(TabOrderPanel tabOrderPanel, TradeConfirmationSettings tradeConfirmationSettings,
            AmendConfirmationSettings amendConfirmationSettings,
            SharedTicketSettingsPanel sharedTicketSettingsPanel,
            TradeOnEnterTicketSettingsPanel tradeOnEnterSettingsPanel, EmbedPosition embedPos,
            SettingsPanel inactivePanel, boolean addInactive, CloseYesterdayPanel closeYesterdayPanel) {
        // Worked example for a session with the inactive feature and a JTrader session: rows 0 to
        // 2 hold the six fixed panels, row 3 holds inactive (0) and clear-inactive (1), row 4
        // price defaults (0) and multiple account (1), row 5 protect (0) and close-yesterday (1).
        // Without either option, clear-inactive goes to (0,3), multiple account to (1,3), protect
        // to (0,4) and close-yesterday to (1,4).
        JPanel layoutPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // BOTH fill with weightx 1.0 makes each panel stretch over its whole cell and lets the two
        // columns share any spare width equally.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        layoutPanel.add(tabOrderPanel, gbc);

        gbc.gridx = 1;
        layoutPanel.add(tradeConfirmationSettings, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        layoutPanel.add(sharedTicketSettingsPanel, gbc);

        gbc.gridx = 1;
        layoutPanel.add(amendConfirmationSettings, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        layoutPanel.add(embedPos, gbc);

        gbc.gridx = 1;
        layoutPanel.add(tradeOnEnterSettingsPanel, gbc);

        // The inactive panel is registered with addPanel only here, so without the feature its
        // load and commit are never part of the screen.
        if (addInactive) {
            gbc.gridx = 0;
            gbc.gridy++;
            layoutPanel.add(inactivePanel, gbc);
            addPanel(inactivePanel);
        }

        ClearInactivePanel clearInactivePanel = new ClearInactivePanel();

        // Clear-inactive pairs with the inactive panel in column 1 when that panel exists;
        // otherwise it starts a new row in column 0 so no gap is left.
        if (addInactive) {
            gbc.gridx = 1;
        } else {
            gbc.gridx = 0;
            gbc.gridy++;
        }

        layoutPanel.add(clearInactivePanel, gbc);

        // Only JTrader sessions get the price-defaults panel; its column is the opposite of
        // clear-inactive's, taking (0, next row) with the inactive panel or (1, same row) without
        // it.
        if (SessionContext.getSessionContext().isJTrader()) {
            PriceDefaultsPanel priceDefaultsPanel = new PriceDefaultsPanel();

            if (addInactive) {
                gbc.gridx = 0;
                gbc.gridy++;
            } else {
                gbc.gridx = 1;
            }

            layoutPanel.add(priceDefaultsPanel, gbc);
            addPanel(priceDefaultsPanel);
        }

        // If the previous panel sat in column 0 this one fills column 1 of the same row; if it sat
        // in column 1 this one opens a new row. For example, without the inactive feature and
        // JTrader, clear-inactive is at (0,3), so this panel lands at (1,3).
        MultipleAccountPanel multiAccountPanel = new MultipleAccountPanel();

        // The column follows from the cell the previous panel took, whether or not the price
        // defaults panel was placed.
        if (gbc.gridx == 0) {
            gbc.gridx = 1;
        } else {
            gbc.gridx = 0;
            gbc.gridy++;
        }

        layoutPanel.add(multiAccountPanel, gbc);

        ProtectTickModePanel protectTickModePanel = new ProtectTickModePanel();

        // Same alternation as the previous step, written with the test reversed: after column 1 it
        // wraps to a new row, after column 0 it takes column 1.
        if (gbc.gridx == 1) {
            gbc.gridx = 0;
            gbc.gridy++;
        } else {
            gbc.gridx = 1;
        }

        layoutPanel.add(protectTickModePanel, gbc);

        // Alternates once more, so close-yesterday always takes the next free cell after the
        // protect panel.
        if (gbc.gridx == 0) {
            gbc.gridx = 1;
        } else {
            gbc.gridx = 0;
            gbc.gridy++;
        }

        layoutPanel.add(closeYesterdayPanel, gbc);

        // Registration order here does not follow grid order; the inactive and price-defaults
        // panels were registered above, only when they were placed.
        addPanel(multiAccountPanel);
        addPanel(clearInactivePanel);
        addPanel(protectTickModePanel);
        addPanel(tabOrderPanel);
        addPanel(tradeConfirmationSettings);
        addPanel(sharedTicketSettingsPanel);
        addPanel(amendConfirmationSettings);
        addPanel(embedPos);
        addPanel(tradeOnEnterSettingsPanel);
        addPanel(closeYesterdayPanel);

        // Placing the grid in NORTH of the BorderLayout keeps it at its preferred height instead
        // of stretching the rows to fill a taller window.
        add(layoutPanel, BorderLayout.NORTH);
    }

    /**
     * Lets the user reorder the price, lots and account tabs of the ticket; the order of items in
     * the list model is the order that is saved.
     */
    private class TabOrderPanel extends SettingsPanel {

        /**
         * The list model is the only state the panel keeps; load, commit and the arrow buttons all
         * read or rewrite it.
         */
        private final DefaultListModel tabOrderModel = new DefaultListModel();

        private final JList            tabOrderList  = new JList(tabOrderModel);

        /**
         * The three enum values are held in fields so load and resetToDefaults add the same
         * instances that commit compares by identity.
         */
        private TabValues              priceTabItem  = TabValues.PRICE_TAB_VALUE;
        private TabValues              lotsTabItem   = TabValues.LOTS_TAB_VALUE;
        private TabValues              accountTabItem= TabValues.ACCOUNT_TAB_VALUE;

        public TabOrderPanel(String title) {
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
            buildGUI();
        }

        /**
         * Fills the list with the default order price, lots, account, then puts the list in a
         * scroll pane with up and down arrow buttons beside it.
         */
        private void buildGUI() {
            setLayout(new BorderLayout());

            tabOrderModel.addElement(priceTabItem);
            tabOrderModel.addElement(lotsTabItem);
            tabOrderModel.addElement(accountTabItem);

            JScrollPane scroll = new JScrollPane();
            scroll.setViewportView(tabOrderList);
            // Three visible rows match the three items, so the whole order shows without
            // scrolling.
            tabOrderList.setVisibleRowCount(3);

            JButton up = new JButton("");
            JButton down = new JButton("");
            // One listener serves both buttons; any source other than the up button is treated as
            // down.
            ActionListener actionListener = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // getSelectedIndex returns -1 when nothing is selected, and both branches
                    // ignore that case.
                    int selectedIndex = tabOrderList.getSelectedIndex();
                    if (e.getSource() == up) {
                        // Up only works from index 1 or lower in the list. Example: with [PRICE,
                        // LOTS, ACCOUNT] and index 2 selected, ACCOUNT is removed and re-inserted
                        // at 1, giving [PRICE, ACCOUNT, LOTS], and the selection follows it to 1.
                        if (selectedIndex >= 1) {
                            TabValues t = (TabValues) tabOrderModel.getElementAt(selectedIndex);
                            tabOrderModel.removeElementAt(selectedIndex);
                            tabOrderModel.add(selectedIndex - 1, t);
                            tabOrderList.setSelectedIndex(selectedIndex - 1);
                        }
                    } else {
                        // Down needs a selection that is not already last; with three items only
                        // indices 0 and 1 move.
                        if (selectedIndex >= 0 && selectedIndex < tabOrderModel.getSize() - 1) {
                            TabValues t = (TabValues) tabOrderModel.getElementAt(selectedIndex);
                            tabOrderModel.removeElementAt(selectedIndex);
                            tabOrderModel.add(selectedIndex + 1, t);
                            tabOrderList.setSelectedIndex(selectedIndex + 1);
                        }
                    }
                }
            };

            up.setMargin(new Insets(1, 1, 1, 1));
            // The arrow icons are looked up by key in the bundle named through
            // TicketSettingsScreen, not in ticketBundle.
            up.setIcon(ImageLoader.loadImageFromBundle(TicketSettingsScreen.bundle, "DOMEUp_image"));
            up.addActionListener(actionListener);
            down.setMargin(new Insets(1, 1, 1, 1));
            down.setIcon(ImageLoader.loadImageFromBundle(TicketSettingsScreen.bundle, "DOMEDown_image"));
            down.addActionListener(actionListener);

            JPanel buttons = new JPanel(new GridLayout(2, 1));
            buttons.add(up);
            buttons.add(down);

            add(scroll, BorderLayout.CENTER);
            add(buttons, BorderLayout.EAST);
        }

        @Override
        public void abort() {
        }

        @Override
        public void commit() {
            TabValues item;
            // Positions are saved 1-based: the item at list index 0 gets tab order 1. With [PRICE,
            // ACCOUNT, LOTS] this stores price 1, account 2, lots 3.
            for (int x = 0; x < tabOrderList.getModel().getSize(); x++) {
                item = (TabValues) tabOrderList.getModel().getElementAt(x);

                if (item == TabValues.PRICE_TAB_VALUE)
                    StaticTicketModel.getInstance().setPriceTabOrder(x + 1);
                else if (item == TabValues.ACCOUNT_TAB_VALUE)
                    StaticTicketModel.getInstance().setAccountTabOrder(x + 1);
                else if (item == TabValues.LOTS_TAB_VALUE)
                    StaticTicketModel.getInstance().setLotsTabOrder(x + 1);
            }
        }

        @Override
        public void load() {
            // Rebuilds the list from the stored 1-based orders, one slot at a time, testing
            // account, then lots, then price for each slot.
            tabOrderModel.clear();
            // If no stored order equals a slot, nothing is added for it, and if two items share an
            // order only the first in that test order is added, so the list can hold fewer than
            // three items.
            for (int x = 0; x < 3; x++) {
                if (StaticTicketModel.getInstance().getAccountTabOrder() == x + 1)
                    tabOrderModel.addElement(accountTabItem);
                else if (StaticTicketModel.getInstance().getLotsTabOrder() == x + 1)
                    tabOrderModel.addElement(lotsTabItem);
                else if (StaticTicketModel.getInstance().getPriceTabOrder() == x + 1)
                    tabOrderModel.addElement(priceTabItem);
            }
        }

        @Override
        public void resetToDefaults(boolean global) {
            // Only the list is reset; the stored orders change when commit runs.
            tabOrderModel.clear();
            tabOrderModel.addElement(priceTabItem);
            tabOrderModel.addElement(lotsTabItem);
            tabOrderModel.addElement(accountTabItem);
        }
    }

    /**
     * Trade confirmation mode and the strategy-detail option. The checkbox state is mirrored into
     * the display settings through setShowStrategyLegsOnNew.
     */
    private class TradeConfirmationSettings extends SettingsPanel {

        /**
         * Holds the ConfirmationMode values in declaration order; commit casts the selection back
         * to ConfirmationMode.
         */
        JComboBox              confirmationSettings;
        JCheckBox              showStrategyDetailSettings;
        GUIDisplaySettings     displaySettings;

        /**
         * The display settings object is fetched once and kept, so later mirror calls go to that
         * same instance.
         */
        public TradeConfirmationSettings() {

            super();

            displaySettings = GUISettings.getDisplaySettings();
            confirmationSettings = new JComboBox();
            confirmationSettings.setModel(new DefaultComboBoxModel(ConfirmationMode.values()));
            showStrategyDetailSettings = new JCheckBox(TicketUtil.SHOW_STRATEGY_DETAIL);
            // Pushes the stored show-details flag into the display settings as soon as the panel
            // is built, before load has run.
            displaySettings
                    .setShowStrategyLegsOnNew(StaticTicketModel.getInstance().isShowDetailsForTradeConfirm());

            buildGUI();

        }

        private void buildGUI() {

            setLayout(new BorderLayout());

            JPanel tempPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(5, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            tempPanel.add(confirmationSettings, gbc);
            gbc.gridy++;
            tempPanel.add(showStrategyDetailSettings, gbc);

            String buttonName = TicketUtil.CONFIRM_TRADES;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buttonName));

            // BEFORE_LINE_BEGINS places the controls at the leading edge at their preferred width
            // instead of stretching them across the panel.
            add(tempPanel, BorderLayout.BEFORE_LINE_BEGINS);

        }

        @Override
        public void load() {
            // Restores the widgets from the model and then copies the checkbox into the display
            // settings, so the display always matches what is shown after a load or abort.
            confirmationSettings
                    .setSelectedItem(StaticTicketModel.getInstance().getTradeConfirmationMode());
            showStrategyDetailSettings.setSelected(StaticTicketModel.getInstance()
                    .isShowDetailsForTradeConfirm());
            displaySettings.setShowStrategyLegsOnNew(showStrategyDetailSettings.isSelected());
        }

        @Override
        public void commit() {
            // Writes the model first, then mirrors the same checkbox value into the display
            // settings for new orders.
            StaticTicketModel.getInstance().setTradeConfirmationMode(
                    (ConfirmationMode) confirmationSettings.getSelectedItem());
            StaticTicketModel.getInstance().setShowDetailsForTradeConfirm(
                    showStrategyDetailSettings.isSelected());
            displaySettings.setShowStrategyLegsOnNew(showStrategyDetailSettings.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        /**
         * Reset changes the display settings right away, while the confirmation mode and the model
         * flag stay as they are until commit.
         */
        @Override
        public void resetToDefaults(boolean global) {
            confirmationSettings.setSelectedItem(ConfirmationMode.CONFIRM_TRADES_YES);
            showStrategyDetailSettings.setSelected(false);
            displaySettings.setShowStrategyLegsOnNew(false);
        }
    }

    /**
     * Same pattern as TradeConfirmationSettings, but for amends, mirrored through setShowStrategyLegsOnAmend.
     */
    private class AmendConfirmationSettings extends SettingsPanel {

        JComboBox              confirmationSettings;
        JCheckBox              showStrategyDetailSettings;
        GUIDisplaySettings     displaySettings;

        /**
         * Builds the same controls as the trade panel but reads and writes the amend fields of the
         * model.
         */
        public AmendConfirmationSettings() {

            super();

            displaySettings = GUISettings.getDisplaySettings();
            confirmationSettings = new JComboBox();
            confirmationSettings.setModel(new DefaultComboBoxModel(ConfirmationMode.values()));
            showStrategyDetailSettings = new JCheckBox(TicketUtil.SHOW_STRATEGY_DETAIL);
            // Mirrors the stored amend flag into the display settings at construction, before any
            // load.
            displaySettings.setShowStrategyLegsOnAmend(StaticTicketModel.getInstance().isShowDetailsForAmendConfirm());

            buildGUI();

        }

        private void buildGUI() {

            setLayout(new BorderLayout());

            JPanel tempPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(5, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            tempPanel.add(confirmationSettings, gbc);
            gbc.gridy++;
            tempPanel.add(showStrategyDetailSettings, gbc);

            String buttonName = TicketUtil.CONFIRM_AMENDS;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buttonName));

            add(tempPanel, BorderLayout.BEFORE_LINE_BEGINS);

        }

        @Override
        public void load() {
            confirmationSettings
                    .setSelectedItem(StaticTicketModel.getInstance().getAmendConfirmationMode());
            showStrategyDetailSettings.setSelected(StaticTicketModel.getInstance()
                    .isShowDetailsForAmendConfirm());
            displaySettings.setShowStrategyLegsOnAmend(showStrategyDetailSettings.isSelected());
        }

        @Override
        public void commit() {
            StaticTicketModel.getInstance().setAmendConfirmationMode(
                    (ConfirmationMode) confirmationSettings.getSelectedItem());
            StaticTicketModel.getInstance().setShowDetailsForAmendConfirm(
                    showStrategyDetailSettings.isSelected());
            displaySettings.setShowStrategyLegsOnAmend(showStrategyDetailSettings.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            // The amend reset selects the same CONFIRM_TRADES_YES value that the trade panel uses.
            confirmationSettings.setSelectedItem(ConfirmationMode.CONFIRM_TRADES_YES);
            showStrategyDetailSettings.setSelected(false);
            displaySettings.setShowStrategyLegsOnAmend(false);
        }
    }

    /**
     * Single-ticket option, stored both in the ticket model and in the GUI trading settings.
     */
    private class SharedTicketSettingsPanel extends SettingsPanel {

        /**
         * Fetched when the panel is created and reused by commit and resetToDefaults.
         */
        GUITradingSettings tradingSettings  = GUISettings.getTradingSettings();
        JCheckBox          sharedTicketCheckBox;

        public SharedTicketSettingsPanel() {

            super();

            sharedTicketCheckBox = new JCheckBox(TicketUtil.USE_SINGLE_TICKET);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String buttonName = TicketUtil.TICKET_SHARING;

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buttonName));

            add(sharedTicketCheckBox);

        }

        @Override
        public void load() {
            // Load reads only the ticket model; the trading settings value is not consulted.
            sharedTicketCheckBox.setSelected(StaticTicketModel.getInstance().isSingleTicket());
        }

        /**
         * Commit keeps the two stores in step by writing the same checkbox value to both.
         */
        @Override
        public void commit() {
            StaticTicketModel.getInstance().setSingleTicket(sharedTicketCheckBox.isSelected());
            tradingSettings.setSharedTicket(sharedTicketCheckBox.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        /**
         * Unlike most panels here, reset writes false to both stores at once, so it takes effect
         * without a commit.
         */
        @Override
        public void resetToDefaults(boolean global) {
            StaticTicketModel.getInstance().setSingleTicket(false);
            tradingSettings.setSharedTicket(false);
            sharedTicketCheckBox.setSelected(false);
        }
    }

    /**
     * Single option for whether the Enter key places an order, kept in the ticket model.
     */
    private class TradeOnEnterTicketSettingsPanel extends SettingsPanel {

        private JCheckBox enterKeyCheckBox;

        public TradeOnEnterTicketSettingsPanel() {

            super();

            enterKeyCheckBox = new JCheckBox(TicketUtil.ENTER_KEY_PLACES_ORDER);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String buttonName = TicketUtil.TRADING_SHORTCUTS;

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buttonName));
            add(enterKeyCheckBox);

        }

        @Override
        public void load() {
            enterKeyCheckBox.setSelected(StaticTicketModel.getInstance().isTradeOnEnterKey());
        }

        @Override
        public void commit() {
            StaticTicketModel.getInstance().setTradeOnEnterKey(enterKeyCheckBox.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            // Only the checkbox changes; the model keeps its value until commit.
            enterKeyCheckBox.setSelected(false);
        }
    }

    /**
     * Chooses whether inactive orders are held remotely or locally; the two radio buttons form one
     * group, so exactly one stays selected.
     */
    private class InactivePanel extends SettingsPanel {

        JRadioButton remoteRadioButton;
        JRadioButton localRadioButton;

        public InactivePanel() {

            super();

            // Remote starts selected, so the panel shows a choice even before load runs.
            remoteRadioButton = new JRadioButton(TicketUtil.INACTIVE_ORDER_REMOTE, true);
            localRadioButton = new JRadioButton(TicketUtil.INACTIVE_ORDER_LOCAL);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String title = TicketUtil.INACTIVE_ORDER_TITLE;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

            ButtonGroup group = new ButtonGroup();
            group.add(remoteRadioButton);
            group.add(localRadioButton);

            add(remoteRadioButton);
            add(localRadioButton);

        }

        /**
         * Load treats the trading settings as the source and copies their value into the ticket
         * model, so calling load (and therefore abort) also writes the model.
         */
        @Override
        public void load() {
            boolean remoteInactive = GUISettings.getTradingSettings().isRemoteInactive();
            StaticTicketModel.getInstance().setRemoteInactive(remoteInactive);

            remoteRadioButton.setSelected(remoteInactive);
            localRadioButton.setSelected(!remoteInactive);
        }

        @Override
        public void commit() {
            // Commit writes the remote choice to both the trading settings and the ticket model;
            // local is stored as remote false.
            GUISettings.getTradingSettings().setRemoteInactive(remoteRadioButton.isSelected());
            StaticTicketModel.getInstance().setRemoteInactive(remoteRadioButton.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        /**
         * Reset only moves the radio selection back to remote; neither store changes until commit.
         */
        @Override
        public void resetToDefaults(boolean global) {
            remoteRadioButton.setSelected(true);
            localRadioButton.setSelected(false);
        }
    }

    /**
     * Whether remote inactive orders are cleared after a trade, kept in the ticket model.
     */
    private class ClearInactivePanel extends SettingsPanel {

        JCheckBox clearInactiveBox;

        public ClearInactivePanel() {

            super();

            // The checkbox starts checked, but resetToDefaults clears it, so the reset value
            // differs from the initial widget state.
            clearInactiveBox = new JCheckBox(TicketUtil.CLEAR_REMOTE_INACTIVE_CHECKBOX, true);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String title = TicketUtil.CLEAR_REMOTE_INACTIVE_TITLE;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

            add(clearInactiveBox);

        }

        @Override
        public void load() {

            StaticTicketModel settings = StaticTicketModel.getInstance();

            clearInactiveBox.setSelected(settings.isClearInactiveAfterTrade());
        }

        @Override
        public void commit() {

            StaticTicketModel.getInstance().setClearInactiveAfterTrade(clearInactiveBox.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            clearInactiveBox.setSelected(false);
        }
    }

    /**
     * Protect order selection between doing orders on price or tick type.
     */
    private class ProtectTickModePanel extends SettingsPanel {

        /**
         * The stored setting is the combo index itself: index 0 is the STEPS entry and 1 the
         * PRICES entry, so changing the order of these two adds would change the meaning of stored
         * values.
         */
        @SuppressWarnings("serial")
        JComboBox<String> tickModeComboBox = new JComboBox<>(new Vector<String>() {

            {
                add(TicketUtil.STEPS);
                add(TicketUtil.PRICES);
            }
        });

        public ProtectTickModePanel() {
            super();

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String title = TicketUtil.PROTECT_ORDER_SETTINGS;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

            add(tickModeComboBox);

        }

        @Override
        public void load() {

            StaticTicketModel settings = StaticTicketModel.getInstance();

            // The stored tick type is passed straight to setSelectedIndex; JComboBox accepts only
            // -1 (no selection) to size minus one, and throws IllegalArgumentException for
            // anything else.
            tickModeComboBox.setSelectedIndex(settings.getProtectOrderTickType());
        }

        @Override
        public void commit() {

            // When nothing is selected getSelectedIndex returns -1, and that value is what gets
            // stored.
            StaticTicketModel.getInstance().setProtectOrderTickType(tickModeComboBox.getSelectedIndex());
        }

        @Override
        public void abort() {
            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            // Reset selects index 0, the STEPS entry.
            tickModeComboBox.setSelectedIndex(0);
        }

    }

    /**
     * Panel for default Account Mode .
     */
    private class MultipleAccountPanel extends SettingsPanel {

        /**
         * Whether tickets default to multiple accounts, kept in the ticket model.
         */
        JCheckBox chkBoxMultiAcct;

        public MultipleAccountPanel() {

            super();

            // The same text serves as both checkbox label and border title; the box starts
            // checked, while reset clears it.
            chkBoxMultiAcct = new JCheckBox(TicketUtil.MULTIPLE_ACCOUNT_CHECKBOX, true);

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            String title = TicketUtil.MULTIPLE_ACCOUNT_CHECKBOX;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

            add(chkBoxMultiAcct);

        }

        @Override
        public void load() {

            chkBoxMultiAcct.setSelected(StaticTicketModel.getInstance().isMultipleAccounts());
        }

        @Override
        public void commit() {

            StaticTicketModel.getInstance().setMultipleAccounts(chkBoxMultiAcct.isSelected());
        }

        @Override
        public void abort() {
            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            chkBoxMultiAcct.setSelected(false);
        }

    }

    /**
     * Chooses which market price a new buy ticket and a new sell ticket start from: offer, bid or
     * last, each side being a separate radio group.
     */
    private class PriceDefaultsPanel extends SettingsPanel {

        JRadioButton  buyDefaultToOffer;
        JRadioButton  buyDefaultToBid;
        JRadioButton  buyDefaultToLast;
        JRadioButton  sellDefaultToOffer;
        JRadioButton  sellDefaultToBid;
        JRadioButton  sellDefaultToLast;

        JPanel        pnlBuyDefaults;
        JPanel        pnlSellDefaults;

        ButtonGroup   buyDefaultsGroup;
        ButtonGroup   sellDefaultsGroup;

        public PriceDefaultsPanel() {

            super();

            // Every button starts selected; ButtonGroup.add keeps only the first selected button
            // added to a group and deselects the rest, so offer is the initial choice on both
            // sides until load runs.
            buyDefaultToOffer = new JRadioButton(TicketUtil.DEFAULT_OFFER, true);
            buyDefaultToBid = new JRadioButton(TicketUtil.DEFAULT_BID, true);
            buyDefaultToLast = new JRadioButton(TicketUtil.DEFAULT_LAST, true);
            sellDefaultToOffer = new JRadioButton(TicketUtil.DEFAULT_OFFER, true);
            sellDefaultToBid = new JRadioButton(TicketUtil.DEFAULT_BID, true);
            sellDefaultToLast = new JRadioButton(TicketUtil.DEFAULT_LAST, true);

            pnlBuyDefaults = new JPanel();
            pnlSellDefaults = new JPanel(new BoxLayout(this, BoxLayout.Y_AXIS));

            buyDefaultsGroup = new ButtonGroup();
            sellDefaultsGroup = new ButtonGroup();

            // Two columns with a 5 pixel gap put the buy and sell groups side by side.
            setLayout(new GridLayout(0, 2, 5, 5));
            pnlBuyDefaults.setLayout(new BoxLayout(pnlBuyDefaults, BoxLayout.Y_AXIS));
            pnlSellDefaults.setLayout(new BoxLayout(pnlSellDefaults, BoxLayout.Y_AXIS));

            String title = TicketUtil.JT_TICKET_DEFAULTS;
            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));

            String buyTitle = TicketUtil.BUY_TICKET_DEFAULTS;
            pnlBuyDefaults.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buyTitle));

            String sellTitle = TicketUtil.SELL_TICKET_DEFAULTS;
            pnlSellDefaults.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), sellTitle));

            // Grouping runs before the buttons are added to their panels; the group is what limits
            // each side to one selection.
            addButtonsToGroup();
            addButtons();

            add(pnlBuyDefaults);
            add(pnlSellDefaults);
        }

        private void addButtons() {

            pnlBuyDefaults.add(buyDefaultToOffer);
            pnlBuyDefaults.add(buyDefaultToBid);
            pnlBuyDefaults.add(buyDefaultToLast);

            pnlSellDefaults.add(sellDefaultToOffer);
            pnlSellDefaults.add(sellDefaultToBid);
            pnlSellDefaults.add(sellDefaultToLast);

        }

        private void addButtonsToGroup() {

            buyDefaultsGroup.add(buyDefaultToOffer);
            buyDefaultsGroup.add(buyDefaultToBid);
            buyDefaultsGroup.add(buyDefaultToLast);

            sellDefaultsGroup.add(sellDefaultToOffer);
            sellDefaultsGroup.add(sellDefaultToBid);
            sellDefaultsGroup.add(sellDefaultToLast);

        }

        @Override
        public void load() {

            StaticTicketModel settings = StaticTicketModel.getInstance();

            StaticTicketModel.TicketPriceDefaults defaults = settings.getBuyTicketDefaults();
            StaticTicketModel.TicketPriceDefaults defaults2 = settings.getSellTicketDefaults();

            // Offer and bid select their own buttons, and every other value selects last, so the
            // buy side always ends with one choice shown.
            switch (defaults) {
            case DEFAULT_TO_OFFER:
                buyDefaultToOffer.setSelected(true);
                break;
            case DEFAULT_TO_BID:
                buyDefaultToBid.setSelected(true);
                break;
            default:
                buyDefaultToLast.setSelected(true);
                break;
            }

            // Same mapping for the sell side, with the same fall-through to last.
            switch (defaults2) {
            case DEFAULT_TO_OFFER:
                sellDefaultToOffer.setSelected(true);
                break;
            case DEFAULT_TO_BID:
                sellDefaultToBid.setSelected(true);
                break;
            default:
                sellDefaultToLast.setSelected(true);
                break;
            }
        }

        @Override
        public void commit() {

            StaticTicketModel settings = StaticTicketModel.getInstance();

            // Starts from last and switches only when offer or bid is selected, so last is stored
            // whenever neither of those two is chosen.
            StaticTicketModel.TicketPriceDefaults buyDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_LAST;

            if (buyDefaultToOffer.isSelected()) {
                buyDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_OFFER;
            } else if (buyDefaultToBid.isSelected()) {
                buyDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_BID;
            }

            settings.setBuyTicketDefaults(buyDefault);

            StaticTicketModel.TicketPriceDefaults sellDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_LAST;

            if (sellDefaultToOffer.isSelected()) {
                sellDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_OFFER;
            } else if (sellDefaultToBid.isSelected()) {
                sellDefault = StaticTicketModel.TicketPriceDefaults.DEFAULT_TO_BID;
            }

            settings.setSellTicketDefaults(sellDefault);
        }

        @Override
        public void abort() {

            load();
        }

        @Override
        public void resetToDefaults(boolean global) {
            // Reset selects last on both sides; the model changes only on commit.
            buyDefaultToLast.setSelected(true);
            sellDefaultToLast.setSelected(true);
        }
    }

    /**
     * Where an embedded ticket is placed, top or bottom, as two radio buttons in one group.
     */
    private class EmbedPosition extends SettingsPanel {

        protected JRadioButton above;
        protected JRadioButton below;

        protected ButtonGroup  buttonGroup;

        /**
         * Neither button is selected after construction; the first load or reset selects one.
         */
        public EmbedPosition() {

            super();

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    TicketUtil.EMBED_POSITION));
            buildGUI();
        }

        private void buildGUI() {

            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            buttonGroup = new ButtonGroup();
            above = new JRadioButton(EmbeddedTicketPosition.EMBED_TOP.toString());
            add(above);
            buttonGroup.add(above);
            below = new JRadioButton(EmbeddedTicketPosition.EMBED_BOTTOM.toString());
            add(below);
            buttonGroup.add(below);
        }

        @Override
        public void load() {
            // Only an exact EMBED_TOP selects the top button; every other stored value shows
            // bottom.
            if (StaticTicketModel.getInstance().getEmbeddedTicketPosition() == EmbeddedTicketPosition.EMBED_TOP) {
                above.setSelected(true);
            } else {
                below.setSelected(true);
            }
        }

        @Override
        public void commit() {
            // Stores top only when that button is selected; otherwise, including when neither is
            // selected, bottom is stored.
            if (above.isSelected()) {
                StaticTicketModel.getInstance().setEmbeddedTicketPosition(EmbeddedTicketPosition.EMBED_TOP);
            } else {
                StaticTicketModel.getInstance().setEmbeddedTicketPosition(EmbeddedTicketPosition.EMBED_BOTTOM);
            }
        }

        @Override
        public void abort() {
            load();
        }

        /**
         * Reset writes EMBED_BOTTOM to the model immediately as well as selecting the button, so
         * it applies without a commit.
         */
        @Override
        public void resetToDefaults(boolean global) {
            StaticTicketModel.getInstance().setEmbeddedTicketPosition(EmbeddedTicketPosition.EMBED_BOTTOM);
            below.setSelected(true);
        }
    }

    /**
     * Close-yesterday option, with its display state mirrored through setShowSubPosition.
     */
    private class CloseYesterdayPanel extends SettingsPanel {

        /**
         * Fixed serial version id for this Swing component subclass.
         */
        private static final long serialVersionUID = 7897320751785499210L;

        JCheckBox                 closeYesterday;

        public CloseYesterdayPanel() {

            super();

            closeYesterday = new JCheckBox(ticketBundle.getString("CLOSE_YESTERDAY_PROP_NAME"));
            // Mirrors the stored close-yesterday flag into the display settings at construction,
            // through the displaySettings reference visible here.
            displaySettings.setShowSubPosition(StaticTicketModel.getInstance().isEnableCloseYest());

            buildGUI();

        }

        private void buildGUI() {

            setLayout(new BorderLayout());

            JPanel tempPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets(5, 0, 5, 5);
            gbc.gridx = 0;
            gbc.gridy = 0;
            tempPanel.add(closeYesterday, gbc);

            setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    ticketBundle.getString("CLOSE_YESTERDAY_TITLE")));

            add(tempPanel, BorderLayout.BEFORE_LINE_BEGINS);
        }

        @Override
        public void load() {
            // Both the checkbox and the sub-position display follow the stored flag, so an abort
            // also resets the display.
            closeYesterday.setSelected(StaticTicketModel.getInstance().isEnableCloseYest());
            displaySettings.setShowSubPosition(StaticTicketModel.getInstance().isEnableCloseYest());
        }

        @Override
        public void commit() {
            // Commit compares the stored value with the checkbox and writes the model and the
            // display settings only when they differ; if the user left it unchanged, neither store
            // is touched.
            final boolean original = StaticTicketModel.getInstance().isEnableCloseYest();
            final boolean changed = closeYesterday.isSelected();
            if (original != changed) {
                StaticTicketModel.getInstance().setEnableCloseYest(changed);
                displaySettings.setShowSubPosition(changed);
            }
        }

        @Override
        public void abort() {
            load();
        }

        /**
         * Reset unchecks the box and turns the sub-position display off at once, while the model
         * flag stays unchanged until commit.
         */
        @Override
        public void resetToDefaults(boolean global) {
            closeYesterday.setSelected(false);
            displaySettings.setShowSubPosition(false);
        }
    }
}
