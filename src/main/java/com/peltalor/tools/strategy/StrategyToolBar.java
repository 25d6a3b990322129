/*
 * Builds the strategy window's top toolbar and hands its widgets to StrategyWindow through
 * getters. Button presses do no work here: each inner BasicAction passes its fixed action ID to
 * every registered StrategyToolbarListener, in the order they were registered. The account choice
 * and the implieds check box go straight into the shared OrderHandler. loadState and saveState
 * persist both under fixed preference keys, and also the settings action's own state when that
 * action is PreferencesStateful. The constructor builds all widgets, so the getters work as soon
 * as it returns.
 */
package com.peltalor.tools.strategy;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.PopupToggleButton;
import javax.swing.DefaultButtonModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.PreferencesStateful;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
class StrategyToolBar extends JPanel implements PreferencesStateful {

    /**
     * bundle supplies labels and the pull texts; compBundle supplies the remove, up and down icons
     * and tooltips.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");

    /**
     * Keys under the node given to loadState and saveState; EMBED_ACTION_NODE_KEY names a child
     * node rather than a value.
     */
    private static final String SELECTED_ACCOUNT_NODE_KEY = "selectedAccount";
    private static final String IMPLIEDS_CHECKED_NODE_KEY = "impliedChecked";
    private static final String EMBED_ACTION_NODE_KEY = "embedAction";

    /**
     * Listeners switch on these values, so renumbering them means changing the listener's cases
     * too. The actions in this file only send IDs 1 to 4; CLEAR and ADD are never raised here.
     */
    static final int DELETE_ACTION_ID = 1;
    static final int FONT_ACTION_ID = 2;
    static final int DOWN_ACTION_ID = 3;
    static final int UP_ACTION_ID = 4;
    static final int CLEAR_ACTION_ID = 5;
    static final int ADD_ACTION_ID = 6;

    /**
     * init reads this handler without a null check (getImpliedPrices, the lots spinner, the pull
     * actions), so construction needs a non-null handler.
     */
    private OrderHandler orderHandler;
    private ActionToolBar actionToolBar;
    private StrategyWindow strategyWindow;

    /**
     * Assigned only by createSettingsMenu, and only when ToolBarModel has at least one menu item;
     * otherwise it stays null and callers of getSettingsAction must allow for that.
     */
    private Action settingsAction;
    private ArrayList<StrategyToolbarListener> toolBarListeners;
    /**
     * Registered as the selector button's tradables listener, so tradables chosen there reach this
     * component.
     */
    private ComponentWhichCanHaveItsTradablesUpdated tradableUpdater;

    /**
     * The fields must be set before buildLayout, because the inner ActionToolBar reads
     * orderHandler, tradableUpdater and strategyWindow while it is being built.
     */
    public StrategyToolBar(OrderHandler orderHandler, ComponentWhichCanHaveItsTradablesUpdated tradableUpdater, StrategyWindow strategyWindow) {
        this.orderHandler = orderHandler;
        this.strategyWindow = strategyWindow;
        this.tradableUpdater = tradableUpdater;
        setName("StrategyToolbar");

        toolBarListeners = new ArrayList<StrategyToolbarListener>();
        buildLayout();
    }

    /**
     * The constructor always creates actionToolBar, so after construction this returns the widget
     * rather than null.
     */
    public AccountSelectionWidget getAccountSelectionWidget() {
        AccountSelectionWidget asw = null;

        if (actionToolBar != null) {
            asw = actionToolBar.accountSelectionWidget;
        }
        return asw;
    }

    /**
     * The given model becomes the selector button's only row source, replacing any sources set
     * before.
     */
    public void bindTradableModel(AbstractTradableTableModel abstractTradableTableModel) {
        if (actionToolBar != null) {
            actionToolBar.selectorButton.setRowEntrySources(new TableRowEntrySource[] { abstractTradableTableModel });
        }
    }

    public SelectorButton getSelectorButton() {
        SelectorButton sb = null;

        if (actionToolBar != null) {
            sb = actionToolBar.selectorButton;
        }

        return sb;
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice per press.
     */
    public void addToolbarListener(StrategyToolbarListener toolBarListener) {
        toolBarListeners.add(toolBarListener);
    }

    public void loadState(Preferences node) throws BackingStoreException {
        // recover the selected account from the user preferences
        ExchangeList exchangeList = (SessionContext.getSessionContext().getSession().getDataSource());
        AbstractTradable2 account;

        // A missing key gives "", which skips the lookup. An unknown name returns no account and
        // also leaves the current selection alone.
        String accountName = node.get(SELECTED_ACCOUNT_NODE_KEY, "");

        if (accountName.length() > 0) {
            account = exchangeList.getAccount(accountName);

            if (account != null) {
                actionToolBar.accountSelectionWidget.setSelectedAccount(account);
            }
        }

        // An absent key means unchecked. setSelected fires the check box's change listener only if
        // the state actually changes, so the explicit call below keeps the handler in step even
        // when the stored value equals the current one.
        actionToolBar.implieds.setSelected(node.getBoolean(IMPLIEDS_CHECKED_NODE_KEY, false));
        if (orderHandler != null) {
            orderHandler.setImpliedPrices(actionToolBar.implieds.isSelected());
        }

        // A null action fails instanceof, so nothing is loaded when no settings action was
        // created.
        Action action = getSettingsAction();
        if (action instanceof PreferencesStateful) {
            PreferencesStateful ps = (PreferencesStateful)action;
            ps.loadState(node.node(EMBED_ACTION_NODE_KEY));
        }
    }

    public void saveState(Preferences node) throws BackingStoreException {
        // The widget must have a selected account here, because its name is read without a null
        // check.
        node.put(SELECTED_ACCOUNT_NODE_KEY, actionToolBar.accountSelectionWidget.getSelectedAccount().getName());
        node.putBoolean(IMPLIEDS_CHECKED_NODE_KEY, actionToolBar.implieds.isSelected());

        Action action = getSettingsAction();
        if (action instanceof PreferencesStateful) {
            PreferencesStateful ps = (PreferencesStateful)action;
            ps.saveState(node.node(EMBED_ACTION_NODE_KEY));
        }

        // flush forces the writes to the backing store; a BackingStoreException from it propagates
        // to the caller.
        node.flush();
    }

    private void buildLayout() {
        init();
        setLayout(new BorderLayout());
        add(actionToolBar, BorderLayout.NORTH);
    }

    private void init() {
        actionToolBar = new ActionToolBar();
    }

    public Action getSettingsAction() {
        return settingsAction;
    }

    /**
     * This calls ActionToolBar's setVisible override, which hides only the account and lots
     * controls, not the bar itself.
     */
    public void setToolbarVisible(boolean visible) {
        if (actionToolBar != null) {
            actionToolBar.setVisible(visible);
        }
    }

    /**
     * In JTrader sessions the spinner is never created, so this returns null.
     */
    public MagnifyingLotsSpinner getMagnifyingLotsSpinner() {
        return actionToolBar.magnifyingLotsSpinner;
    }

    /**
     * The inner toolbar builds every widget and writes the outer settingsAction field while the
     * outer constructor is still running.
     */
    @SuppressWarnings("serial")
    private class ActionToolBar extends JToolBar {

        private PopupToggleButton settings;
        private JLabel accountLabel;
        private JLabel lotsLabel;
        private AccountSelectionWidget accountSelectionWidget;
        private JCheckBox implieds;
        private MagnifyingLotsSpinner magnifyingLotsSpinner;

        private AbstractButton fontButton;
        private AbstractButton removeButton;
        private AbstractButton upButton;
        private AbstractButton downButton;
        private SelectorButton selectorButton;
        private PullAllButton pullAllButton;
        private PopupToggleButton pullMenuButton;

        /**
         * init must run first, because buildToolbar adds the widgets that init creates.
         */
        public ActionToolBar() {
            init();
            buildToolbar();
        }

        /**
         * Adds the widgets left to right: settings, font, the grid-button group, the account
         * group, then glue so the pull buttons sit at the right end.
         */
        private void buildToolbar() {
            boolean isJTrader = SessionContext.getSessionContext().isJTrader();

            add(settings);
            add(fontButton);

            // A left-aligned FlowLayout with 1-pixel gaps packs the selector, remove, up, down and
            // implieds controls tightly.
            JPanel gridDockToolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
            gridDockToolbar.setOpaque(false);

            gridDockToolbar.add(selectorButton);
            gridDockToolbar.add(removeButton);
            gridDockToolbar.add(upButton);
            gridDockToolbar.add(downButton);
            gridDockToolbar.add(implieds);

            add(gridDockToolbar);
            addSeparator();

            JPanel accountPanel = new JPanel(new GridBagLayout());
            accountPanel.setOpaque(false);
            // Columns start at 1. With the lots controls, the lots label goes in column 1, the
            // spinner in 2, the account label in 3 and the widget in 4. In JTrader sessions gridx
            // is stepped twice, so the account label and widget keep columns 3 and 4.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridy = 1;
            gbc.gridx = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;

            gbc.insets = new Insets(0, 2, 0, 0);

            if (isJTrader == false) {
                accountPanel.add(lotsLabel, gbc);
                gbc.gridx++;
                gbc.insets = new Insets(0, 0, 0, 0);

                accountPanel.add(magnifyingLotsSpinner, gbc);
                gbc.gridx++;
            }
            else {
                gbc.gridx++;
                gbc.gridx++;
            }

            // 5-pixel gap before the account label; the widget then gets a 2-pixel right inset.
            gbc.insets = new Insets(0, 5, 0, 0);

            accountPanel.add(accountLabel, gbc);
            gbc.gridx++;

            gbc.insets = new Insets(0, 0, 0, 2);
            accountPanel.add(accountSelectionWidget, gbc);

            add(accountPanel);
            addSeparator();

            add(Box.createHorizontalGlue());
            if (isJTrader == false) {
                add(pullMenuButton);
                add(pullAllButton);
            }
        }

        private void init() {
            setFloatable(false);

            // The settings button is the first widget created, and creating it may also set the
            // outer settingsAction.
            settings = createSettingsMenu();

            fontButton = ButtonUtils.createToolBarButton(new SetFontAction());
            selectorButton = new SelectorButton(false);
            selectorButton.setSelectorType(3);
            selectorButton.addTradablesListener(tradableUpdater);
            removeButton = ButtonUtils.createToolBarButton(new RemoveTradableAction());
            upButton = ButtonUtils.createToolBarButton(new UpAction());
            // The up and down buttons have their models replaced with a plain DefaultButtonModel
            // after ButtonUtils has built them.
            upButton.setModel(new DefaultButtonModel());
            downButton = ButtonUtils.createToolBarButton(new DownAction());
            downButton.setOpaque(false);
            downButton.setModel(new DefaultButtonModel());

            implieds = new JCheckBox(bundle.getString("Implieds"));
            implieds.setOpaque(false);
            // Every state change, including the initial setSelected just below, is forwarded to
            // the order handler.
            implieds.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    orderHandler.setImpliedPrices(implieds.isSelected());
                }
            } );

            implieds.setSelected(orderHandler.getImpliedPrices());

            // The lots label and spinner exist only outside JTrader sessions. buildToolbar and
            // setVisible test the same flag so they never touch the null fields.
            if (SessionContext.getSessionContext().isJTrader() == false) {
                lotsLabel = new JLabel(bundle.getString("Lots"));
                magnifyingLotsSpinner = new MagnifyingLotsSpinner(orderHandler);
            }

            accountSelectionWidget = new AccountSelectionWidget(bundle.getString("AccountText"), orderHandler);
            // Each action event from the widget pushes the newly selected account into the order
            // handler.
            accountSelectionWidget.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (orderHandler != null) {
                        orderHandler.setSelectedAccount(accountSelectionWidget.getSelectedAccount());
                    }
                }
            });

            accountSelectionWidget.setOpaque(false);

            // The label shows the widget's title, which was built from the "AccountText" string.
            accountLabel = new JLabel(accountSelectionWidget.getTitle());

            // The session's currently selected account, if any, is preselected.
            AbstractTradable2 account = SessionContext.getSessionContext().getAccountGroupContext().getSelectedAccount();
            if (account != null) {
                accountSelectionWidget.setSelectedAccount(account);
            }

            // The pull buttons exist only outside JTrader sessions, matching the check in
            // buildToolbar, and each is registered with the EventLogger.
            if (SessionContext.getSessionContext().isJTrader() == false) {
                createPullMenuButton(createPullButtonMenu());
                EventLogger.getInstance().register(pullMenuButton);

                createPullAllButton();
                EventLogger.getInstance().register(pullAllButton);
            }
        }

        private void createPullAllButton() {
            // Wraps the handler's "PullAllAccountOrders" action, then overrides the button text
            // with the bundle string.
            pullAllButton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
            pullAllButton.setText(bundle.getString("PullAllAccountOrders"));
            pullAllButton.setName("Strategy.PullAll");
        }

        private void createPullMenuButton(JPopupMenu pullPopupMenu) {
            pullMenuButton = new PopupToggleButton(bundle.getString("PullTrades"), null, pullPopupMenu);
            pullMenuButton.setAlignment(SwingConstants.TOP);
            pullMenuButton.setAdjustOnResize(true);
            pullMenuButton.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popup_image"));
            pullMenuButton.setName("Strategy.Pull");
        }

        private JPopupMenu createPullButtonMenu() {
            JPopupMenu pullMenu = new JPopupMenu();

            // Each pull action adds itself to the menu, in the order the handler returns them.
            BasicAction[] pullActions = orderHandler.getPullActions();
            for (BasicAction action : pullActions) {
                action.addTo(pullMenu);
            }

            return pullMenu;
        }

        /**
         * Only the first ToolBarModel menu item is used, cast to DockableTool. Its dock action for
         * this window becomes settingsAction and the menu's only entry. An empty list leaves the
         * menu empty and settingsAction null.
         */
        private PopupToggleButton createSettingsMenu() {
            JPopupMenu settingsMenu = new JPopupMenu();
            PopupToggleButton button = new PopupToggleButton("", ImageLoader.loadImage(this.getClass(), "Up_arrow_image"), settingsMenu);

            List toolBarModelItems = com.peltalor.eetrader.ui.toolbar.ToolBarModel.getInstance().getMenuItems();
            if (toolBarModelItems.isEmpty() == false) {
                com.peltalor.eetrader.ui.toolbar.DockableTool dockableTool = (com.peltalor.eetrader.ui.toolbar.DockableTool) toolBarModelItems.get(0);
                settingsAction = dockableTool.createDockAction(strategyWindow);
                settingsMenu.add(settingsAction);
            }

            ButtonUtils.withToolBarIcon(button, new TriangleIcon(5.0, 1));

            return button;
        }

        /**
         * Does not call super, so the toolbar itself stays shown; only the account and lots
         * controls change visibility.
         */
        public void setVisible(boolean visible) {
            accountSelectionWidget.setVisible(visible);
            accountLabel.setVisible(visible);

            if (SessionContext.getSessionContext().isJTrader() == false) {
                lotsLabel.setVisible(visible);
                magnifyingLotsSpinner.setVisible(visible);
            }
        }
    }

    private class RemoveTradableAction extends BasicAction {

        RemoveTradableAction() {
            super(null,
                  null,
                  ImageLoader.loadImageFromBundle(compBundle, "Remove_image"),
                  compBundle.getString("tt_remove"));
            setProxyEnabled(false);
        }

        /**
         * Each registered listener receives DELETE_ACTION_ID with the original event, in
         * registration order.
         */
        public void actionPerformed(ActionEvent evt) {
            for (StrategyToolbarListener listener : toolBarListeners) {
                listener.toolbarActionPerfomed(DELETE_ACTION_ID, evt);
            }
        }
    }

    /**
     * Label, message and tooltip come from bundle; the icon is GUIGrid's font icon.
     */
    class SetFontAction extends BasicAction {
        SetFontAction() {
            super(bundle.getString("FontsActionLabel"),
                  bundle.getString("FontsMessage"),
                  GUIGrid.FONT_ACTION_ICON,
                  bundle.getString("FontsToolTip"));
        }

        /**
         * Sends FONT_ACTION_ID to each listener in registration order.
         */
        public void actionPerformed(ActionEvent evt) {
            for (StrategyToolbarListener listener : toolBarListeners) {
                listener.toolbarActionPerfomed(FONT_ACTION_ID, evt);
            }
        }
    }

    private class UpAction extends BasicAction {
        UpAction() {
            super(null,
                  null,
                  ImageLoader.loadImageFromBundle(compBundle, "Up_image"),
                  compBundle.getString("tt_up"));
            setProxyEnabled(false);
        }

        /**
         * Sends UP_ACTION_ID to each listener in registration order.
         */
        public void actionPerformed(ActionEvent evt) {
            for (StrategyToolbarListener listener : toolBarListeners) {
                listener.toolbarActionPerfomed(UP_ACTION_ID, evt);
            }
        }
    }

    private class DownAction extends BasicAction {
        DownAction() {
            super(null,
                  null,
                  ImageLoader.loadImageFromBundle(compBundle, "Down_image"),
                  compBundle.getString("tt_down"));
            setProxyEnabled(false);
        }

        /**
         * Sends DOWN_ACTION_ID to each listener in registration order.
         */
        public void actionPerformed(ActionEvent evt) {
            for (StrategyToolbarListener listener : toolBarListeners) {
                listener.toolbarActionPerfomed(DOWN_ACTION_ID, evt);
            }
        }
    }
}
