/*
 * Swing panel that shows a grid table of tradables with a toolbar, trading controls and four side
 * areas where other windows can be docked. The constructor settles the order handler, then
 * buildLayout creates the model, the table and the toolbar, which read each other's state and so
 * must be built in that order. The order handler's "selectedTradable" changes enable the trade
 * button, and property changes from the tool re-apply the table font. Docked windows go into the
 * north, south, east or west panel, and a docked TradeAction takes the table over through
 * handleTrade. dispose detaches the listeners and disposes the model, the account selector and the
 * order handler.
 */
package com.peltalor.tools.spreadgrid;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.jwt.JWTWindowPane;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.spreadgrid.model.GrdModel;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class GrdPanel extends TimerPanel implements DockAreaOwner, TabbableComponent.TabEventListener, TabbableComponentAccountListener, TradingTabComponentHolder, HelpAware, ActionListener, PropertyChangeListener {


    /**
     * Both bundles are loaded once per class, when the class is initialised, and supply all label,
     * icon and tooltip text used below.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final ResourceBundle compBundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    private GrdModel model;
    private GrdTable table;
    private GrdTool tool;
    private GrdRowPicker rowPicker;
    private JCheckBox impliedCheckBox;
    private OrderHandler orderHandler;
    private MagnifyingLotsSpinner lotsSpinner;
    private AccountSelectionWidget accountSelector;
    private JPopupMenu popupMenu;
    private JPanel southPanel;
    private JPanel eastPanel;
    private JPanel westPanel;
    private JPanel northPanel;
    private JLabel lotsLabel;
    private JLabel accountLabel;
    private ToolButton toolButton;
    private JButton actionButton;
    private JButton addTradableButton;
    /**
     * Kept apart from the component's own listener list; fireStateChange notifies only the
     * listeners registered here.
     */
    private PropertyChangeSupport changeSupport;
    /**
     * The window passed in. It owns a default order handler and is the key for the account group
     * lookup in componentActivated.
     */
    private Component window;

    public GrdPanel(JWTWindowPane grdWindow, GrdTool tool, OrderHandler orderHandler) {
       // The side panels, tool button and change support are created before buildLayout, which
       // adds them to the layout and registers listeners through them.
       southPanel = new JPanel(new BorderLayout());
        eastPanel = new JPanel(new BorderLayout());
        westPanel = new JPanel(new BorderLayout());
        northPanel = new JPanel(new BorderLayout());
        toolButton = new ToolButton(this);
        changeSupport = new PropertyChangeSupport(this);
        this.window = grdWindow;
        this.tool = tool;
        // A null handler is replaced by a DefaultOrderHandler bound to this window, so the rest of
        // the class can assume orderHandler is never null.
        this.orderHandler = (orderHandler == null ? new DefaultOrderHandler(window) : orderHandler);


        // In JTrader sessions the handler starts on the data source's default account. Other
        // sessions take the account from the account group when the panel is activated.
        if (SessionContext.getSessionContext().isJTrader()) {
            this.orderHandler.setSelectedAccount(SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount());
        }

        // Built before buildLayout, because the JTrader branch there places it in the bottom bar.
        addTradableButton = new JButton(new AddTradableAction(ImageLoader.loadImage(SelectorButton.class, compBundle.getString("Add_image")), compBundle.getString("AddSelectorButton")));
        addTradableButton.setMargin(new Insets(0, 5, 0, 5));
        buildLayout();
    }

    private void buildLayout() {

        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        // The model and table must exist before createToolBar runs, since the toolbar reads
        // model.isImpliedPrices and asks the table for its actions.
        model = new GrdModel(tool, orderHandler);
        model.setParentComponent(this);
        table = new GrdTable(model, orderHandler, GrdTable.createGridDefinition(model));
        // Drives propertyChange, which enables the trade button only while a tradable is selected.
        orderHandler.addPropertyChangeListener("selectedTradable", this);
        setLayout(new BorderLayout());
        lotsLabel = new JLabel(bundle.getString("Lots"));
        lotsSpinner = new MagnifyingLotsSpinner(orderHandler);
        accountSelector = new AccountSelectionWidget(bundle.getString("AccountsTabTitle"), orderHandler);
        // Registered through the override below, so the selector also receives the
        // "DeactivatedSelectedOrders" event that componentActivated fires through changeSupport.
        addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);
        accountSelector.addActionListener(new AccountListener());
        accountLabel = new JLabel(bundle.getString("AccountText"));

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(northPanel, BorderLayout.NORTH);
        topPanel.add(createToolBar(), BorderLayout.SOUTH);
        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(table, BorderLayout.CENTER);

        // JTrader sessions put add, pull-all, lots and trade controls in a bottom bar. Other
        // sessions put lots and pull-all in the toolbar instead, so the single lotsLabel and
        // lotsSpinner instances are placed only once.
        if (SessionContext.getSessionContext().isJTrader()) {
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            buttonPanel.add(addTradableButton);
            bottomPanel.add(buttonPanel, BorderLayout.WEST);
            PullAllButton pullAllButton = createPullAllButton();
            EventLogger.getInstance().register(pullAllButton);
            buttonPanel.add(pullAllButton);
            JPanel lotsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));
            lotsPanel.add(lotsLabel);
            lotsPanel.add(lotsSpinner);
            bottomPanel.add(lotsPanel, BorderLayout.CENTER);
            actionButton = toolButton.createTradeButton();
            // Starts disabled; propertyChange enables it once the handler has a selected tradable.
            actionButton.setEnabled(false);
            bottomPanel.add(actionButton, BorderLayout.EAST);
        }
        mainPanel.add(bottomPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
        add(southPanel, BorderLayout.SOUTH);
        add(eastPanel, BorderLayout.EAST);
        add(westPanel, BorderLayout.WEST);
        // Registered last, once the table exists, since any tool property change re-applies the
        // table font.
        tool.addPropertyChangeListener(this);
    }

    /**
     * Applies the standard toolbar button style to a button.
     */
    private void applyToolButtonStyle(AbstractButton button) {
        ButtonUtils.withToolBarIcon(button, button.getIcon());
    }

    /**
     * Construct the tool bar including the tools menu, the table action
     * buttons, the implied prices check box, the account input and, depending
     * on the session, the lots input and the pull-all button.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);

        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.setOpaque(false);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.setOpaque(false);
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setOpaque(false);

        // set up the tools menu.
        popupMenu = new JPopupMenu();
        // Empty-text toggle that opens popupMenu; addMenuAction and setActions fill that menu.
        PopupToggleButton ptb = new PopupToggleButton("", null, popupMenu);
        ptb.setIcon(new TriangleIcon(5.0, 1));
        applyToolButtonStyle(ptb);
        JPanel toolsPanel = new JPanel(new GridLayout(1, 5));
        toolsPanel.setOpaque(false);
        toolsPanel.add(ptb);
        BasicAction action = table.getAction("SetFontAction");
        toolsPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
        applyToolButtonStyle(action.addTo(toolsPanel));
        // The no-argument constructor gives an icon-only action, unlike the text-and-icon action
        // on the bottom-bar button.
        applyToolButtonStyle(new AddTradableAction().addTo(toolsPanel));
        applyToolButtonStyle(table.getAction("REMOVE").addTo(toolsPanel));
        applyToolButtonStyle(table.getAction("BLANK").addTo(toolsPanel));
        applyToolButtonStyle(table.getAction("UP").addTo(toolsPanel));
        applyToolButtonStyle(table.getAction("DOWN").addTo(toolsPanel));
        // The purge button is offered only when the session is secure.
        if (SessionContext.getSessionContext().getSession().isSecure()) {
            toolsPanel.add(ButtonUtils.createToolBarButton(new PurgeAction()));
        }

        p.add(toolsPanel);

        // implied prices.
        impliedCheckBox = new JCheckBox(bundle.getString("Implieds"));
        // Initialised from the model; loadState resyncs it after restoring the model's flag.
        impliedCheckBox.setSelected(model.isImpliedPrices());
        // The "IMPLIED" command is what actionPerformed checks before updating the model.
        impliedCheckBox.setActionCommand("IMPLIED");
        impliedCheckBox.addActionListener(this);
        impliedCheckBox.setOpaque(false);

        p.add(impliedCheckBox);

        if (!SessionContext.getSessionContext().isJTrader()) {
            centerPanel.add(lotsLabel);
            centerPanel.add(lotsSpinner);
        }
        centerPanel.add(accountLabel);
        centerPanel.add(accountSelector);
        if (!SessionContext.getSessionContext().isJTrader()) {
            PullAllButton pullAllButton = createPullAllButton();
            EventLogger.getInstance().register(pullAllButton);
            buttonPanel.add(pullAllButton);
        }
        this.orderHandler.setShortKeys(this);
        toolBar.add(p);
        toolBar.add(centerPanel);
        toolBar.add(buttonPanel);
        return toolBar;
    }

    /**
     * Each call makes a new button. Only one branch calls it, depending on the session type, and
     * both branches register the result with the event logger.
     */
    private PullAllButton createPullAllButton() {
        PullAllButton button;
        button = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        button.setMargin(new Insets(0, 5, 0, 5));
        button.setName("Grid.PullAll");
        return button;
    }

    @Override
    public void dispose() {
        // rowPicker exists only after the add-tradable action has run once. The handler is
        // disposed here even when the caller supplied it.
        if (rowPicker != null) {
            rowPicker.setListening(false);
            rowPicker.setActive(false);
        }
        if (tool != null) {
            tool.removePropertyChangeListener(this);
        }
        if (accountSelector != null) {
            accountSelector.dispose();
        }
        if (model != null) {
            model.dispose();
        }
        if (orderHandler != null) {
            orderHandler.dispose();
        }
    }

    @Override
    public void reset() {
        // reset and flush turn the model's price listening on and off; flush also repaints after
        // stopping.
        model.startPriceListening();
    }

    @Override
    public void flush() {
        model.stopPriceListening();
        repaint();
    }

    public GrdTable getTable() {
        return table;
    }

    public void addMenuAction(BasicAction action) {
        // A null action stands for a menu separator.
        if (action == null) {
            popupMenu.addSeparator();
        } else {
            popupMenu.add(new JMenuItem(action));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the implied-prices checkbox uses this listener, so the source is cast to JCheckBox.
        if (e.getActionCommand().equals("IMPLIED")) {
            JCheckBox cb = ((JCheckBox) e.getSource());
            model.setImpliedPrices(cb.isSelected());
        }
    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
        // The listener goes into both lists, so it hears fireStateChange events as well as the
        // component's own property changes. Removal mirrors this.
        changeSupport.addPropertyChangeListener(name, listener);
        super.addPropertyChangeListener(name, listener);
    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(name, listener);
        super.removePropertyChangeListener(name, listener);
    }

    /**
     * PropertyChangeSupport skips events whose old and new values are equal and non-null. On
     * deactivation componentActivated passes false and true, so the event is always delivered.
     */
    public void fireStateChange(String name, Object oldValue, Object newValue) {
        changeSupport.firePropertyChange(name, oldValue, newValue);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The name check ignores case. Every other property, including those from the tool, falls
        // to the font branch.
        if ("selectedTradable".equalsIgnoreCase(evt.getPropertyName())) {
            // actionButton is built only in JTrader sessions, hence the null check.
            if (actionButton != null) {
                actionButton.setEnabled(orderHandler.getSelectedTradable() != null);
            }
        } else {
            // Setting the current font again makes the table re-apply it after a tool change.
            table.setFont(table.getFont());
        }
    }

    @Override
    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    @Override
    public JComponent getContentComponent() {
        return this;
    }

    @Override
    public void setActions(Action actions[]) {
        // Only JTrader sessions add the actions to the tools menu. Each element must be a
        // BasicAction, and a null element becomes a separator.
        if (SessionContext.getSessionContext().isJTrader()) {
            for (Action action : actions) {
                addMenuAction((BasicAction) action);
            }
        }
    }

    @Override
    public TabbableComponent.TabEventListener getTabEventListener() {
        return this;
    }

    @Override
    public boolean handleTrade(TradeAction tradeOwner) {
        // One TradeAction at a time may own the table. For example, if A owns it, handleTrade(B)
        // returns false, while handleTrade(A) or handleTrade(null) succeeds.
        if (table.getTradeAction() != null && tradeOwner != null && table.getTradeAction() != tradeOwner) {
            return false;
        }
        table.setTradeAction(tradeOwner);
        // While an action owns the table the lots and account inputs are hidden; a null owner
        // shows them again.
        lotsLabel.setVisible(tradeOwner == null);
        lotsSpinner.setVisible(tradeOwner == null);
        accountLabel.setVisible(tradeOwner == null);
        accountSelector.setVisible(tradeOwner == null);
        return true;
    }

    @Override
    public void onAccountChanged() {
        // Looks up the enclosing tab. A missing tab or a null account leaves the selector
        // unchanged.
        TabbableComponent panel = TabbableComponent.findTabbableComponent((JPanel) this);
        if (panel != null) {
            AbstractTradable2 account = panel.getAccount();
            if (account != null) {
                accountSelector.setSelectedAccount(account);
            }
        }
    }

    @Override
    public void componentActivated(JComponent component, boolean active) {
        // On activation of this panel, non-JTrader sessions take the account from the window's
        // account group and JTrader sessions from the order handler. Deactivation fires the event
        // whichever component is passed.
        if (active) {
            if (component == this) {
                AbstractTradable2 account = null;
                String accGroup = null;
                if (!SessionContext.getSessionContext().isJTrader()) {
                    account = SessionContext.getSessionContext().getAccountGroupContext(window).getSelectedAccount();
                } else {
                    account = orderHandler.getSelectedAccount();
                }
                if (account != null) {
                    accountSelector.setSelectedAccount(account);
                }
            }
        } else {
            fireStateChange("DeactivatedSelectedOrders", active, !active);
        }
    }

    @Override
    public void saveState(Preferences prefs) throws BackingStoreException {
        // loadState reads the same "model" and "orderHandler" node names, so the two methods must
        // stay in step.
        Preferences modelPrefs = prefs.node("model");
        model.saveState(modelPrefs);
        Preferences orderPrefs = prefs.node("orderHandler");
        orderHandler.saveState(orderPrefs);
    }

    @Override
    public void loadState(Preferences preference) throws BackingStoreException {
        Preferences node = preference.node("model");
        model.loadState(node);
        node = preference.node("orderHandler");
        orderHandler.loadState(node);
        // The restored model may have a different implied flag, so the checkbox is resynced.
        impliedCheckBox.setSelected(model.isImpliedPrices());
    }

    @Override
    public boolean addDockable(String name, DockType dockType, DockableManagedWindow component) {
        // Only Component dockables are placed, and DockType values other than the four sides are
        // ignored. A TradeAction still claims the table even when it is not placed.
        if (component instanceof Component) {
            Component c = (Component) component;
            if (dockType == DockType.BOTTOM) {
                southPanel.add(c);
            } else if (dockType == DockType.TOP) {
                northPanel.add(c);
            } else if (dockType == DockType.LEFT) {
                westPanel.add(c);
            } else if (dockType == DockType.RIGHT) {
                eastPanel.add(c);
            }
        }
        if (component instanceof TradeAction) {
            // The result of handleTrade is ignored, and this method returns true in every case.
            handleTrade((TradeAction) component);
        }


        revalidate();
        stopTimer();
        return true;
    }

    /**
     * Hides the lots spinner popup if it is showing.
     */
    private void stopTimer() {
        // Hides the lots popup so it is not left open over a layout that has just changed.
        if (lotsSpinner != null && lotsSpinner.isPopupShowing()) {

            lotsSpinner.hideSpinnerPopup();
        }
    }

    @Override
    public void placeWindow(String name, DockableManagedWindow component, boolean remove) {
        // The component is removed from all four panels, since the side it was docked on is not
        // recorded.
        if (component instanceof Component) {
            Component c = (Component) component;
            northPanel.remove(c);
            southPanel.remove(c);
            eastPanel.remove(c);
            westPanel.remove(c);
            revalidate();
        }
        // Trade ownership is released only on a real removal, and handleTrade(null) clears it
        // whichever action held it.
        if (remove && (component instanceof TradeAction)) {
            handleTrade(null);
        }
        stopTimer();
    }

    @Override
    public TradingContext getTradingContext(String name, boolean makeActive) {
        // The context bundles the enclosing tab, the order handler and its currently selected
        // tradable.
        return new TradingContext(TabbableComponent.findTabbableComponent((JPanel) this), orderHandler, orderHandler.getSelectedTradable(), makeActive);
    }

    /**
     * Returns whether the grid model contains the given tradable.
     */
    @Override
    public boolean supportsTradable(Tradable tradable) {
        return model.containsTradable(tradable);
    }

    /**
     * Updates the table's columns from the state of the source toggle button.
     */
    class OnSerials implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ae) {
            Object source = ae.getSource();
            if (source instanceof JToggleButton) {
                if (((JToggleButton) source).isSelected()) {
                    table.removeNonVisibleColumns();
                } else {
                    table.removeHiddenColumns();
                }
            }
        }
    }

    private class AddTradableAction extends BasicAction {
        AddTradableAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "Add_image"), compBundle.getString("tt_add"));
            setProxyEnabled(false);
        }

        AddTradableAction(Icon icon, String text) {
            super(text, null, icon, compBundle.getString("tt_add"));
            setProxyEnabled(false);
        }


        @Override
        public void actionPerformed(ActionEvent evt) {
            // The picker is created on first use and then reused, with updateFrame refreshing it.
            // It is added to the active desktop each time it is shown.
            if (rowPicker == null) {
                rowPicker = new GrdRowPicker(model, table);
            } else {
                rowPicker.updateFrame();
            }
            rowPicker.setVisible(true);
            DesktopController.getInstance().getActiveDesktop().addWindow(rowPicker);
        }
    }

    private class AccountListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the widget's choice into the order handler, which trades and saves state with
            // that account.
            orderHandler.setSelectedAccount(accountSelector.getSelectedAccount());
        }
    }

    /**
     * Gets the help id.
     *
     * @return the help id
     */
    @Override
    public String getHelpId() {
        return "Grid";
    }


}
