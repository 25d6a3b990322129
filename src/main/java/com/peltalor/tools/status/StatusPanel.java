/*
 * Builds the order book panel: an optional broker-intervention grid, a working-orders grid and a
 * completed-orders grid stacked in vertical split panes, with order action buttons above and a
 * button row, fill and average-price summary and dock areas below. One DefaultOrderHandler holds
 * the order selection, and one StatusUtilHandler supplies filters, sorting and utility actions;
 * all three grids are built with both. The panel listens to both handlers, and propertyChange
 * enables the amend, ticket and trade buttons for the current selection. A docked
 * OrderHandlingDockable takes the selected order until placeWindow releases it. loadState and
 * saveState persist the account and handler settings, and dispose unhooks listeners and drops the
 * grids.
 */
package com.peltalor.tools.status;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Order;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.prism.PrismOrderType;
import com.peltalor.core.bep.BEPOrder2;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GridBagUtils;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.TradingContext.Purpose;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.tabbing.OrderTabComponentHolder;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent.TabEventListener;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DeferredDividerSplitPane;
import com.peltalor.swingext.GradientPanel;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.help.HelpAware;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class StatusPanel extends TimerPanel implements PopupHost, DockAreaOwner, OrderTabComponentHolder, TabEventListener, TabbableComponentAccountListener,
        PreferencesStateful, HelpAware, Disposable, ActionListener, PropertyChangeListener {


    /**
     * Amend action behind ListeningButton, created disabled. When isJTrader, it opens the
     * "TradeTicket" tool on the active desktop with an AMEND context built from the current
     * selection. It then fires "SwingSelectedKey" going from the opposite of amendToggle's
     * selected state to that state. Because the old and new values always differ, the event is
     * never dropped as a no-op change.
     */
    private class EmbedButtonAction extends BasicAction {

        public EmbedButtonAction() {
            super(bundle.getString("AmendOrder"));
            setEnabled(false);
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            BaseDesktop activeDesktop = DesktopController.getInstance().getActiveDesktop();
            if (SessionContext.getSessionContext().isJTrader()) {
                TradingToolDescriptor tradeTicket = (TradingToolDescriptor) ToolBarModel.getInstance().findTool("TradeTicket");
                // The ticket's pinned flag is passed as the external flag of the trading context,
                // and the tradable comes from the first selected order.
                activeDesktop.addWindow(tradeTicket.createWindowForContext(buildTradingContext(tradeTicket.isPinned(), Purpose.AMEND)));
            }

            firePropertyChange("SwingSelectedKey", !amendToggle.isSelected(), amendToggle.isSelected());
        }
    }

    /**
     * Supplies only the label for the near-orders button. In the constructor the button's model is
     * replaced by workingGrid's NearOrdersSortToggle, which holds the toggle state.
     */
    private class NearButtonAction extends BasicAction {
        public NearButtonAction() {
            super(bundle.getString("NearOrdersButtonText"));
        }

        /*
         * (non-Javadoc)
         *
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Push-button form of the amend control, used when isJTrader. It owns its own
     * EmbedButtonAction and reflects "SwingSelectedKey" events as its selected state.
     */
    private class ListeningButton extends JButton implements PropertyChangeListener {
        public ListeningButton() {
            setAction(new EmbedButtonAction());
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.AbstractButton#setText(java.lang.String)
         */
        public void setText(String text) {
            // Ignores the text it is given and always shows the AmendOrder bundle string, so no
            // action assigned to the button can change its label.
            super.setText(bundle.getString("AmendOrder"));
        }

        /*
         * (non-Javadoc)
         *
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Only "SwingSelectedKey" events matter here, and their new value is expected to be a
            // Boolean.
            if (evt.getPropertyName().equals("SwingSelectedKey")) {
                setSelected((Boolean) evt.getNewValue());
            }
        }
    }

    /**
     * Toggle form of the amend control, used when isJTrader is false. addMenuAction assigns the
     * ticket action to it and registers it as that action's listener. Its text is pinned to
     * AmendOrder, and its tooltip and icon setters do nothing, so the assigned action cannot
     * change how it looks.
     */
    private class ListeningJToggleButton extends JToggleButton implements PropertyChangeListener {
        /*
         * (non-Javadoc)
         *
         * @see javax.swing.AbstractButton#setText(java.lang.String)
         */
        public void setText(String text) {
            super.setText(bundle.getString("AmendOrder"));
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.JComponent#setToolTipText(java.lang.String)
         */
        public void setToolTipText(String text) {

        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.AbstractButton#setIcon(javax.swing.Icon)
         */
        public void setIcon(Icon icon) {
        }

        /*
         * (non-Javadoc)
         *
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // Mirrors the selected state carried by the "SwingSelectedKey" event onto this toggle.
            if (evt.getPropertyName().equals("SwingSelectedKey")) {
                setSelected(((Boolean) evt.getNewValue()).booleanValue());
            }
        }
    }

    private static final Logger logger = Logger.getLogger(StatusPanel.class);

    /**
     * Shared by the panel and its inner classes for every label and menu text.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Name of the Preferences child node that holds utilHandler state. loadState reads it only
     * when the node already exists.
     */
    private static final String STATUS_UTIL_NODE_NAME = "statusUtil";

    private StatusGridPanel workingGrid;
    private StatusGridPanel completedGrid;
    /**
     * Stays null when the session has no settings. Every use of it is therefore null-checked.
     */
    private StatusGridPanel brokerInterventionGrid;

    private OrderHandler orderHandler;
    private StatusUtilHandler utilHandler;
    /**
     * Holds a ListeningButton or a ListeningJToggleButton depending on isJTrader. propertyChange
     * enables it from the selection.
     */
    private AbstractButton amendToggle;
    /**
     * Created only when isJTrader is false, so it is null otherwise, and every use checks for
     * null.
     */
    private JButton amendTicketButton;
    /**
     * The tool button is bound to this panel. toolBarButton is its trade button, which is shown
     * only for isJTrader and enabled through canTradeOrder.
     */
    private ToolButton toolButton = new ToolButton(this);
    private JButton toolBarButton = toolButton.createTradeButton();

    private AccountSelectionWidget accountSelector = null;

    private static final String C_AMEND = "C_AMEND";
    /**
     * The outer split pane. getPopupBounds returns its bounds.
     */
    private Component splitter;
    /**
     * The docked order-handling window, or null. While it is set, the selected order goes to it
     * instead of the amend controls.
     */
    private OrderHandlingDockable dockable;
    /**
     * Filled by addMenuAction. The drop-down button stays hidden until the first non-null action
     * arrives.
     */
    private JPopupMenu popupMenu;
    private PopupToggleButton dropDownButton;
    /**
     * Dock targets chosen by getDockPanel. topPanel sits under the top button bar and bottomPanel
     * inside the bottom area.
     */
    private JPanel topPanel = new JPanel(new BorderLayout());
    private JPanel bottomPanel = new JPanel(new BorderLayout());
    private JPanel leftPanel = new JPanel(new BorderLayout());
    private JPanel rightPanel = new JPanel(new BorderLayout());

    /**
     * Sentinel written to prefs when no account is selected. It lets loadState tell an explicit
     * "no account" apart from a missing entry.
     */
    private static final String NULL_ACCOUNT = "NULL_ACCOUNT_WHICH_HAS_NOT_BEEN_SET";
    private Component parentComponent;

    public StatusPanel() {
        // Delegates with no parent; the parent is passed on to DefaultOrderHandler.
        this(null);
    }

    public StatusPanel(Component parent) {
        super();
        parentComponent = parent;
        // The status tool is looked up only to listen for "showRemoteActive". dispose removes the
        // same listener.
        StatusTool tool = (StatusTool) ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME);

        Session session = SessionContext.getSessionContext().getSession();
        ListModel workingOrders = session.getOrderManager().getWorkingOrders();
        ListModel completed = session.getOrderManager().getCompletedOrders();
        // The broker-intervention list comes only from session settings. If it is absent, or
        // getOrderModel returns null, no broker-intervention grid is built.
        ListModel brokerInterventionOrders = null;
        if (session.getSettings() != null) {
            brokerInterventionOrders = session.getSettings().getOrderModel();
        }

        tool.addPropertyChangeListener("showRemoteActive", this);

        setLayout(new BorderLayout());
        setName("Status");

        //create the grids and panels
        orderHandler = new DefaultOrderHandler(parent);
        // The panel listens to every orderHandler change; propertyChange acts on "selectedOrders".
        orderHandler.addPropertyChangeListener(this);
        utilHandler = new StatusUtilHandler(TabbableComponent.findTabbableComponent(this), orderHandler);

        // All three filters are taken from utilHandler, and applyTradableFilter and
        // applyAccountFilter fetch them from it again later.
        StatusFilter brokerInterventionFilter = utilHandler.getSecondaryFilter();
        StatusFilter workingFilter = utilHandler.getWorkingFilter();
        StatusFilter completedFilter = utilHandler.getCompletedFilter();

        // utilHandler changes also reach propertyChange, which dispose later unregisters.
        utilHandler.addPropertyChangeListener(this);

        if (brokerInterventionOrders != null) {
            // Each factory builds its grid type and gives it an OrderHandlerSelectionModel tied to
            // utilHandler, which carries row selection into the shared handlers.
            GridFactory factory = new GridFactory() {
                public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                    BrokerInterventionGrid grid = new BrokerInterventionGrid(model);
                    grid.setSelectionModel(new OrderHandlerSelectionModel(grid, utilHandler));
                    return grid;
                }
            };
            // The three trailing strings are bundle keys for the grid's title, its filtered title
            // and its filter-funnel label.
            brokerInterventionGrid = new StatusGridPanel(factory, orderHandler, utilHandler, brokerInterventionFilter, brokerInterventionOrders,
                    "StatusBrokerInterventionLabel", "StatusBrokerInterventionFilteredLabel", "StatusBrokerInterventionFilterFunnelLabel");
        }

        GridFactory factory = new GridFactory() {
            public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                WorkingOrderGrid grid = new WorkingOrderGrid(model);
                grid.setSelectionModel(new OrderHandlerSelectionModel(grid, utilHandler));
                return grid;
            }
        };
        workingGrid = new StatusGridPanel(factory, orderHandler, utilHandler, workingFilter, workingOrders, "StatusWorkingLabel", "StatusWorkingFilteredLabel",
                "StatusWorkingFilterFunnelLabel");

        factory = new GridFactory() {
            public AbstractStatusOrderGrid createGrid(ExternallySortedDefaultTableModel model) {
                CompletedOrderGrid grid = new CompletedOrderGrid(model);
                grid.setSelectionModel(new OrderHandlerSelectionModel(grid, utilHandler));
                return grid;
            }
        };
        completedGrid = new StatusGridPanel(factory, orderHandler, utilHandler, completedFilter, completed, "StatusCompletedLabel", "StatusCompletedFilteredLabel",
                "StatusCompletedFilterFunnelLabel");

        // The handler starts with no account selected. This happens before the account widget is
        // built on top of the handler.
        orderHandler.setSelectedAccount(null);

        accountSelector = new AccountSelectionWidget(bundle.getString("AccountText"), bundle.getString("StatusAll"), orderHandler);
        // The widget receives the "DeactivatedSelectedOrders" events that componentActivated fires
        // when the tab is deactivated.
        addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);

        // The widget also starts with no account, and its action events come back to
        // actionPerformed.
        accountSelector.setSelectedAccount((AbstractTradable2) null);
        accountSelector.addActionListener(this);

        // Both sorts are reset once the handler exists and before any saved state is loaded.
        utilHandler.resetCompletedSort();
        utilHandler.resetWorkingSort();

        JPanel filterbuttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        filterbuttonsPanel.setOpaque(false);
        GuiUtils.setSmallMargin(filterbuttonsPanel);

        // The drop-down starts hidden; addMenuAction reveals it once the first real action is
        // added.
        popupMenu = new JPopupMenu();
        dropDownButton = new PopupToggleButton("", null, popupMenu);
        dropDownButton.setVisible(false);
        dropDownButton.setAlignment(1);

        ButtonUtils.withToolBarIcon(dropDownButton, new TriangleIcon(5.0, 1));
        filterbuttonsPanel.add(dropDownButton);

        // The purge button exists only in secure sessions.
        if (session.isSecure()) {
            filterbuttonsPanel.add(ButtonUtils.createToolBarButton(new PurgeAction()));
        }
        // The pull, activate and deactivate buttons come from orderHandler actions, so their
        // enabled state follows that handler. The pull button is named and registered with
        // EventLogger for event logging.
        AbstractButton pullButton = orderHandler.getAction("PullSelectedOrders").addTo(filterbuttonsPanel);
        pullButton.setFocusPainted(false);

        pullButton.setName("OrderBook.PullOrders");
        EventLogger.getInstance().register(pullButton);
        AbstractButton swingButton = orderHandler.getAction("ActivateSelectedOrders").addTo(filterbuttonsPanel);
        swingButton.setFocusPainted(false);


        swingButton = orderHandler.getAction("DeactivatedSelectedOrders").addTo(filterbuttonsPanel);
        swingButton.setFocusPainted(false);

        // For isJTrader, the near-orders button's model is workingGrid's NearOrdersSortToggle, and
        // it starts unselected.
        if (SessionContext.getSessionContext().isJTrader()) {
            swingButton = new NearButtonAction().addTo(filterbuttonsPanel);
            swingButton.setModel(workingGrid.new NearOrdersSortToggle());
            swingButton.setSelected(false);
        }

        if (false) {
            AbstractButton transferButton = orderHandler.getAction("TransferSelectedOrders").addTo(filterbuttonsPanel);
        }


        JPanel accountPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 1, 1));

        JLabel label = new JLabel(accountSelector.getTitle(), SwingConstants.TRAILING);


        accountPanel.add(label);
        accountPanel.add(accountSelector);

        // The font button comes from workingGrid's SetFontAction. The other grids follow
        // workingGrid's font through propertyChange.
        JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        fontPanel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);
        AbstractButton fontButton = workingGrid.getAction("SetFontAction").addTo(fontPanel);
        ButtonUtils.withToolBarIcon(fontButton, fontButton.getIcon());

        // Font-size changes on workingGrid's grid reach propertyChange, which copies the size
        // range to the completed grid.
        workingGrid.getGrid().addPropertyChangeListener("fontSizes", this);
        workingGrid.getGrid().addPropertyChangeListener("FILTER_POPUP", this);


        // The top bar holds the filter buttons on the left, the account selector in the centre and
        // the font button on the right, with the top dock panel underneath.
        JPanel buttonPanelTop = new JPanel(new BorderLayout());
        buttonPanelTop.add(filterbuttonsPanel, BorderLayout.WEST);
        buttonPanelTop.add(accountPanel, BorderLayout.CENTER);
        buttonPanelTop.add(fontPanel, BorderLayout.EAST);
        buttonPanelTop.add(topPanel, BorderLayout.SOUTH);

        JPanel panel = new JPanel();
        panel.setOpaque(false);
        GradientPanel headingLeft = new GradientPanel(new GridLayout(1, 1));
        headingLeft.add(panel);

        final DeferredDividerSplitPane splitter = createSplitter("SPLITTER");

        // With a broker-intervention grid, an inner split holds it above the working grid, and the
        // outer split holds that pair above the completed grid. Without it, the working grid sits
        // directly above the completed grid.
        if (brokerInterventionGrid != null) {
            // Broker intervention grid sits above the working grid.
            DeferredDividerSplitPane splitter2 = createSplitter("SPLITTER_BI");
            splitter2.setTopComponent(brokerInterventionGrid);
            splitter2.setBottomComponent(workingGrid);
            splitter.setTopComponent(splitter2);
        } else {
            splitter.setTopComponent(workingGrid);
        }
        splitter.setBottomComponent(completedGrid);

        if (brokerInterventionGrid != null) {
            // With three grids, the top pair gets 0.666 of the height and splits it 0.5/0.5 in the
            // inner pane. Each grid then gets about a third: 0.333, 0.333 and 0.334.
            splitter.setDividerLocation(0.666);
        }

        // The split pane is kept in a field for getPopupBounds.
        this.splitter = splitter;

        // The split pane is wrapped twice in GridBag panels, with zero insets and then with
        // 2-pixel insets on every side.
        JPanel splitPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = GridBagUtils.createConstraints(new Insets(0, 0, 0, 0));
        splitPanel.add(splitter, c);

        JPanel southPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c2 = GridBagUtils.createConstraints(new Insets(2, 2, 2, 2));
        southPanel.add(splitPanel, c2);


        // Building the bottom area also installs the order handler's short keys on this panel.
        JPanel bottomArea = createBottomArea();


        JPanel header = new JPanel(new BorderLayout());
        header.add(buttonPanelTop, BorderLayout.NORTH);
        header.add(southPanel, BorderLayout.CENTER);
        header.add(bottomArea, BorderLayout.SOUTH);
        // Replaces the BorderLayout set earlier. header is the only child added to the panel
        // itself.
        setLayout(new GridBagLayout());
        GridBagConstraints cc;

        // The header's top inset is 0 when the session context is enabled and 10 otherwise.
        if (SessionContext.getSessionContext().isEnabled() == true) {
            cc = GridBagUtils.createConstraints(new Insets(0, 0, 0, 0));
        } else {
            cc = GridBagUtils.createConstraints(new Insets(10, 0, 0, 0));
        }


        add(header, cc);
    }

    /**
     * Builds a vertical split pane with one-touch expansion and the divider at half the height.
     * The name identifies which split it is.
     */
    private DeferredDividerSplitPane createSplitter(String name) {
        final DeferredDividerSplitPane splitter = new DeferredDividerSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        splitter.setOneTouchExpandable(true);
        splitter.setDividerLocation(0.5);
        splitter.setName(name);
        return splitter;
    }


    public void setDesktopLayout(BaseDesktop desktop) {
        // Forwards the desktop to utilHandler, which uses it for the windows its actions open.
        utilHandler.setDesktopWindow(desktop);
    }

    /**
     * Stacks the bottom dock panel above a strip with the action buttons on the left, the fill and
     * price summary in the centre, and, for isJTrader only, the trade button on the right.
     */
    private JPanel createBottomArea() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel innerPanel = new JPanel(new BorderLayout());
        innerPanel.add(bottomPanel);

        panel.add(innerPanel, BorderLayout.CENTER);

        JPanel wrapPanel = new JPanel(new BorderLayout());
        GuiUtils.setSmallMargin(wrapPanel);

        wrapPanel.add(createButtonPanel(), BorderLayout.WEST);
        wrapPanel.add(createSummaryPanel(), BorderLayout.CENTER);
        JPanel toolBarButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 1));
        if (SessionContext.getSessionContext().isJTrader() == true) {
            toolBarButtonPanel.add(toolBarButton);
        }

        wrapPanel.add(toolBarButtonPanel, BorderLayout.EAST);
        panel.add(wrapPanel, BorderLayout.SOUTH);

        orderHandler.setShortKeys(this);

        return panel;
    }

    /**
     * Creates the bottom action buttons and adds most of them to a SpringLayout panel. amendToggle
     * and the resubmit button are left to layoutButtons, which adds them only in one case.
     */
    private JPanel createButtonPanel() {
        final SpringLayout layout = new SpringLayout();
        JPanel buttonPanel = new JPanel(layout);

        //Pull All
        PullAllButton pullAllButton = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        // Named and registered with EventLogger, like the pull button at the top.
        pullAllButton.setName("OrderBook.PullAll");
        pullAllButton.setMargin(new Insets(1, 1, 1, 1));
        EventLogger.getInstance().register(pullAllButton);
        buttonPanel.add(pullAllButton);

        // The amend ticket button exists only when isJTrader is false. It starts disabled and is
        // handled by this panel's actionPerformed through C_AMEND.
        if (SessionContext.getSessionContext().isJTrader() == false) {
            // Amend Ticket
            amendTicketButton = new JButton(bundle.getString("AmendTicket"));
            amendTicketButton.setMargin(new Insets(1, 1, 1, 1));
            amendTicketButton.setFocusPainted(false);
            amendTicketButton.setActionCommand(C_AMEND);
            amendTicketButton.addActionListener(this);
            amendTicketButton.setEnabled(false);
            buttonPanel.add(amendTicketButton);
        }
        // Detail
        AbstractButton detailButton = utilHandler.getAction("Detail").addTo(buttonPanel);
        detailButton.setMargin(new Insets(1, 1, 1, 1));
        detailButton.setFocusPainted(false);

        // Recap
        AbstractButton recapButton = utilHandler.getAction("Recap").addTo(buttonPanel);
        recapButton.setMargin(new Insets(1, 1, 1, 1));
        recapButton.setFocusPainted(false);

        // Print
        AbstractButton printButton = utilHandler.getAction("PrintSelectedOrder").addTo(buttonPanel);
        printButton.setMargin(new Insets(1, 1, 1, 1));
        printButton.setFocusPainted(false);

        // Export
        AbstractButton exportButton = null;
        // When the default locale's language is English, a single Export action is used. Otherwise
        // the export button is a drop-down offering English and local export.
        if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            exportButton = utilHandler.getAction("Export").addTo(buttonPanel);
        } else {
            exportButton = createExportButton();
            buttonPanel.add(exportButton);
        }
        exportButton.setMargin(new Insets(1, 1, 1, 1));
        exportButton.setFocusPainted(false);

        // Amend
        if (SessionContext.getSessionContext().isJTrader()) {
            // isJTrader gets a push button driven by EmbedButtonAction. Otherwise a toggle waits
            // for addMenuAction to bind the ticket action to it.
            amendToggle = new ListeningButton();
        } else {
            amendToggle = new ListeningJToggleButton();
        }
        amendToggle.setMargin(new Insets(1, 1, 1, 1));
        amendToggle.setFocusPainted(false);
        // Resubmit
        PopupToggleButton resubmitButton = createResubmitButton();
        resubmitButton.setAlignment(1);
        resubmitButton.setMargin(new Insets(1, 1, 1, 1));

        // The panel's east and south edges are pinned 2 pixels beyond exportButton, which is last
        // in the row in every layout. This gives the panel a preferred size that covers all the
        // buttons.
        layout.putConstraint(SpringLayout.EAST, buttonPanel, 2, SpringLayout.EAST, exportButton);
        layout.putConstraint(SpringLayout.SOUTH, buttonPanel, 2, SpringLayout.SOUTH, exportButton);

        layoutButtons(layout, buttonPanel, pullAllButton, detailButton, recapButton, printButton, exportButton, resubmitButton);
        return buttonPanel;
    }

    /**
     * Chains the buttons left to right with SpringLayout. When the session flag is not set the
     * order is pull-all, amend, [ticket], detail, recap, resubmit, print, export. When it is set
     * it is pull-all, [ticket], detail, recap, print, export, and amend and resubmit are never
     * added. The ticket button appears only when isJTrader is false.
     */
    private void layoutButtons(SpringLayout layout, JPanel buttonPanel, PullAllButton pullAllButton, AbstractButton detailButton, AbstractButton recapButton,
            AbstractButton printButton, AbstractButton exportButton, PopupToggleButton resubmitButton) {
        int jTrader = 0;
        if (SessionContext.getSessionContext().isJTrader()) {
            jTrader = 1;
        }

        if (!isSessionFlagSet()) {
            buttonPanel.add(amendToggle);
            buttonPanel.add(resubmitButton);
            layout.putConstraint(SpringLayout.WEST, pullAllButton, 2, SpringLayout.WEST, buttonPanel);
            layout.putConstraint(SpringLayout.WEST, amendToggle, 1, SpringLayout.EAST, pullAllButton);
            if (jTrader != 0) {
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, amendToggle);

            } else {
                layout.putConstraint(SpringLayout.WEST, amendTicketButton, 1, SpringLayout.EAST, amendToggle);
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, amendTicketButton);
            }
            layout.putConstraint(SpringLayout.WEST, recapButton, 1, SpringLayout.EAST, detailButton);
            layout.putConstraint(SpringLayout.WEST, resubmitButton, 1, SpringLayout.EAST, recapButton);
            layout.putConstraint(SpringLayout.WEST, printButton, 1, SpringLayout.EAST, resubmitButton);
            layout.putConstraint(SpringLayout.WEST, exportButton, 1, SpringLayout.EAST, printButton);
        } else {
            layout.putConstraint(SpringLayout.WEST, pullAllButton, 2, SpringLayout.WEST, buttonPanel);
            if (jTrader != 0) {
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, pullAllButton);
            } else {
                layout.putConstraint(SpringLayout.WEST, amendTicketButton, 2, SpringLayout.EAST, pullAllButton);
                layout.putConstraint(SpringLayout.WEST, detailButton, 1, SpringLayout.EAST, amendTicketButton);
            }
            layout.putConstraint(SpringLayout.WEST, recapButton, 1, SpringLayout.EAST, detailButton);
            layout.putConstraint(SpringLayout.WEST, printButton, 1, SpringLayout.EAST, recapButton);
            layout.putConstraint(SpringLayout.WEST, exportButton, 1, SpringLayout.EAST, printButton);
        }
    }

    /**
     * Places the filled-lots panel and the average-price panel side by side, left-aligned behind
     * an empty spacer.
     */
    private JPanel createSummaryPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        JPanel inner = new JPanel(new BorderLayout());
        inner.add(new JPanel(), BorderLayout.WEST);
        inner.add(createFilledLotsPanel(), BorderLayout.CENTER);
        inner.add(createAvgPricePanel(), BorderLayout.EAST);
        panel.add(inner, BorderLayout.WEST);
        return panel;
    }

    /**
     * On each "selectedOrders" change, adds up getFilledLots over the selection. For example,
     * orders with 3 and 0 filled lots show "3". A total of 0, or no selection, hides both labels.
     */
    private JPanel createFilledLotsPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel inner = new JPanel();
        final JLabel label = new JLabel(bundle.getString("StatusFilledLotsLabel"));
        final JLabel labelValue = new JLabel("");
        inner.add(label);
        inner.add(labelValue);
        panel.add(new JPanel());
        panel.add(inner);
        panel.add(new JPanel());

        label.setVisible(false);
        labelValue.setVisible(false);

        orderHandler.addPropertyChangeListener("selectedOrders", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                int filledLots = 0;
                Order[] selectedOrders = orderHandler.getSelectedOrders();
                if (selectedOrders != null) {
                    for (Order order : selectedOrders) {
                        filledLots += order.getOrderInfo().getFilledLots();
                    }
                }

                if (filledLots > 0) {
                    labelValue.setText(String.valueOf(filledLots));
                    label.setVisible(true);
                    labelValue.setVisible(true);
                } else {
                    label.setVisible(false);
                    labelValue.setVisible(false);
                }
            }
        });
        return panel;
    }

    /**
     * On each "selectedOrders" change, schedules a recap of the average price on the event thread.
     * The recap reads the selection when it runs, not when the event fired. Both labels are hidden
     * first and shown again only if the text is not blank.
     */
    private JPanel createAvgPricePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        JPanel inner = new JPanel();
        final JLabel label = new JLabel(bundle.getString("StatusAvgPriceLabel"));
        final JLabel labelValue = new JLabel("");
        inner.add(label);
        inner.add(labelValue);
        panel.add(new JPanel());
        panel.add(inner);
        panel.add(new JPanel());

        label.setVisible(false);
        labelValue.setVisible(false);

        orderHandler.addPropertyChangeListener("selectedOrders", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        String text = RecapUtil.recapAveragePrice(orderHandler.getSelectedOrders());
                        label.setVisible(false);
                        labelValue.setVisible(false);
                        if (text.trim().length() > 0) {
                            labelValue.setText(text);
                            label.setVisible(true);
                            labelValue.setVisible(true);
                        }
                    }
                });
            }
        });
        return panel;
    }

    /**
     * Builds a drop-down button whose menu holds four resubmit variants from utilHandler: balance,
     * total, and the inactive form of each.
     */
    protected PopupToggleButton createResubmitButton() {
        JPopupMenu popupMenu = new JPopupMenu();
        PopupToggleButton resubmitButton = new PopupToggleButton(bundle.getString("StatusResubmit"), null, popupMenu);
        resubmitButton.setAlignment(1);
        BasicAction resubmitBalance = utilHandler.getAction("ResubmitBalance");
        popupMenu.add(new JMenuItem(resubmitBalance));

        BasicAction resubmitTotal = utilHandler.getAction("ResubmitTotal");
        popupMenu.add(new JMenuItem(resubmitTotal));

        BasicAction resubmitBalanceInactive = utilHandler.getAction("ResubmitBalanceInactive");
        popupMenu.add(new JMenuItem(resubmitBalanceInactive));

        BasicAction resubmitTotalInactive = utilHandler.getAction("ResubmitTotalInactive");
        popupMenu.add(new JMenuItem(resubmitTotalInactive));
        return resubmitButton;
    }

    /**
     * Used only outside English locales. It offers export in English or in the local language,
     * both from utilHandler.
     */
    protected PopupToggleButton createExportButton() {
        JPopupMenu popupMenu = new JPopupMenu();
        PopupToggleButton exportButton = new PopupToggleButton(bundle.getString("Export"), ImageLoader.loadImageFromBundle(bundle, "Save_image"), popupMenu);
        exportButton.setAlignment(1);
        BasicAction export = utilHandler.getAction("ExportEnglish");
        popupMenu.add(new JMenuItem(export));
        export = utilHandler.getAction("ExportLocal");
        popupMenu.add(new JMenuItem(export));
        return exportButton;
    }

    /**
     * Reads session feature 26. layoutButtons uses it to decide whether amend and resubmit are
     * shown.
     */
    private boolean isSessionFlagSet() {
        Session session = SessionContext.getSessionContext().getSession();
        return session.hasFeature(26);
    }

    /**
     * Unregisters this panel, releases the account widget and utilHandler, and disposes each grid.
     * The grid and utilHandler fields are set to null, so any later call that uses them would
     * fail.
     */
    public void dispose() {
        if (accountSelector != null) {
            accountSelector.removePropertyChangeListener(this);
            accountSelector.dispose();
        }

        if (utilHandler != null) {
            utilHandler.release();
            utilHandler.removePropertyChangeListener(this);
            utilHandler = null;
        }

        if (brokerInterventionGrid != null) {
            brokerInterventionGrid.dispose();
            brokerInterventionGrid = null;
        }

        if (workingGrid != null) {
            workingGrid.dispose();
            workingGrid = null;
        }

        if (completedGrid != null) {
            completedGrid.dispose();
            completedGrid = null;
        }

        ((StatusTool) ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME)).removePropertyChangeListener("showRemoteActive", this);

    }

    /**
     * Hands the docked window the single selected order, or null when several are selected. It
     * then records the dockable in utilHandler and in this panel. The ticket button is enabled
     * only for exactly one selection with nothing docked. A null dockable undocks. For example,
     * with two orders selected and a dockable present, the dockable gets null and the ticket
     * button is disabled.
     */
    public boolean canHandleDockable(OrderHandlingDockable dockable) {
        Order[] selectedOrders = getOrderHandler().getSelectedOrders();
        if (dockable != null && selectedOrders != null && selectedOrders.length > 0) {
            dockable.handleOrder(selectedOrders.length == 1 ? selectedOrders[0] : null);
        }

        utilHandler.setOrderDockable(dockable);
        this.dockable = dockable;

        if (amendTicketButton != null) {
            amendTicketButton.setEnabled(selectedOrders != null && selectedOrders.length == 1 && this.dockable == null);
        }

        setGridsActive(this.dockable != null);

        return true;
    }

    /**
     * Help topic id for this panel.
     */
    public String getHelpId() {
        return "OrderBook";
    }

    /**
     * Copies the tab's account into the selector only when both the tab account and the selector's
     * current account are non-null, so a selector showing no account keeps showing none.
     */
    public void onAccountChanged() {
        TabbableComponent tabbable = TabbableComponent.findTabbableComponent(this);

        if (tabbable != null) {
            AbstractTradable2 tradedAccount = tabbable.getAccount();
            if (tradedAccount != null && accountSelector.getSelectedAccount() != null) {
                accountSelector.setSelectedAccount(tradedAccount);
            }
        }
    }

    /**
     * Passing true, as happens while a dockable is set, suppresses order selection in the working
     * and completed grids. The broker-intervention grid is not affected.
     */
    private void setGridsActive(boolean active) {
        workingGrid.setSuppressOrderSelection(active);
        completedGrid.setSuppressOrderSelection(active);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.peltalor.generalgui.ui.shared.dock.DockAreaOwner#addDockable(java.lang.String,
     *      com.peltalor.generalgui.ui.shared.dock.DockType,
     *      com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow)
     */
    public boolean addDockable(String dockId, DockType position, DockableManagedWindow dockable) {
        // position must be TOP, BOTTOM, LEFT or RIGHT, since getDockPanel returns null for
        // anything else. An order-handling window is wired in through canHandleDockable.
        getDockPanel(position).add((Component) dockable);
        if (dockable instanceof OrderHandlingDockable) {
            canHandleDockable((OrderHandlingDockable) dockable);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.peltalor.generalgui.ui.shared.dock.DockAreaOwner#placeWindow(java.lang.String,
     *      com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow, boolean)
     */
    public void placeWindow(String dockId, DockableManagedWindow dockableWindow, boolean active) {
        // The window is removed from all four dock panels because the caller does not say which
        // one holds it. Removing a component from a container it is not in has no effect.
        bottomPanel.remove((Component) dockableWindow);
        topPanel.remove((Component) dockableWindow);
        leftPanel.remove((Component) dockableWindow);
        rightPanel.remove((Component) dockableWindow);

        // Only an active order-handling window releases the dock, which restores grid selection
        // and the ticket button.
        if (dockableWindow instanceof OrderHandlingDockable && active) {
            canHandleDockable(null);
        }

        revalidate();
    }

    public TradingContext getTradingContext(String identifier, boolean external) {
        // A trading context is offered only for isJTrader; other sessions get null.
        if (SessionContext.getSessionContext().isJTrader() == true) {
            return buildTradingContext(external, Purpose.TRADE);
        }

        return null;
    }

    /**
     * Wraps the order handler, the first selected order's tradable (null when nothing is
     * selected), the external flag and the purpose.
     */
    private TradingContext buildTradingContext(boolean external, Purpose context) {
        OrderHandler handler = getOrderHandler();
        Order[] selectedOrders = handler.getSelectedOrders();
        Tradable tradable = null;
        if (selectedOrders != null && selectedOrders.length > 0) {
            tradable = selectedOrders[0].getTradable();
        }

        return new TradingContext(handler, tradable, external, context);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.peltalor.generalgui.ui.shared.PopupHost#getPopupBounds()
     */
    public Rectangle getPopupBounds() {
        // Popups are bounded by the outer split pane, not by the whole panel.
        return splitter.getBounds();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize() {
        // Tying the minimum size to the preferred size keeps layouts from shrinking the panel
        // below what its buttons need.
        return getPreferredSize();
    }

    private JPanel getDockPanel(DockType position) {
        if (position == DockType.BOTTOM) {
            return bottomPanel;
        }

        if (position == DockType.TOP) {
            return topPanel;
        }

        if (position == DockType.RIGHT) {
            return rightPanel;
        }

        if (position == DockType.LEFT) {
            return leftPanel;
        }

        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent evt) {
        // Account selector events get no handling here. An amend ticket click amends only when at
        // least one order is selected.
        if (evt.getActionCommand().equals(accountSelector.getActionCommand())) {

        } else if (evt.getSource() == amendTicketButton) {
            Order[] selectedOrders = orderHandler.getSelectedOrders();
            if (selectedOrders != null && selectedOrders.length > 0) {
                StatusUtilHandler.amendOrder(orderHandler, this);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.peltalor.util.PreferencesStateful#loadState(java.util.prefs.Preferences)
     */
    public void loadState(Preferences prefs) throws BackingStoreException {
        try {
            // A missing "account" entry gives null, which fails the instanceof test, so the
            // selector is left as it is.
            String sel = prefs.get("account", null);
            ExchangeList list = SessionContext.getSessionContext().getSession().getDataSource();


            if (sel instanceof String) {
                AbstractTradable2 account = null;
                if (sel.equals(NULL_ACCOUNT)) {
                    account = null;
                } else {
                    // Looks the account up by the string saveState stored with toString.
                    account = list.getAccount(sel);
                }
                accountSelector.setSelectedAccount(account);
            }

            // utilHandler state is applied only when its node exists. Every grid's sort is then
            // reset so the loaded settings take effect.
            if (prefs.nodeExists(STATUS_UTIL_NODE_NAME)) {
                Preferences node = prefs.node(STATUS_UTIL_NODE_NAME);
                utilHandler.loadState(node);
                workingGrid.resetSort();
                completedGrid.resetSort();

                if (brokerInterventionGrid != null) {
                    brokerInterventionGrid.resetSort();
                }
            }
        } catch (Exception e) {
            logger.error("Error loading orderbook state", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.peltalor.util.PreferencesStateful#saveState(java.util.prefs.Preferences)
     */
    public void saveState(Preferences prefs) throws BackingStoreException {
        try {
            AbstractTradable2 account = accountSelector.getSelectedAccount();
            if (account != null) {
                // Stores the account's string form, which loadState resolves back through
                // getAccount, or NULL_ACCOUNT when nothing is selected.
                prefs.put("account", account.toString());
            } else {
                prefs.put("account", NULL_ACCOUNT);
            }

            // Skipped after dispose, because dispose sets utilHandler to null.
            if (utilHandler != null) {
                Preferences node = prefs.node(STATUS_UTIL_NODE_NAME);
                utilHandler.saveState(node);
            }

        } catch (Exception e) {
            logger.error("Error saving order book state.", e);
        }
    }

    /**
     * Refreshes every existing grid when the tool's "showRemoteActive" setting changes.
     */
    private void refreshGridsOnRemoteChange() {
        workingGrid.refresh();
        completedGrid.refresh();

        if (brokerInterventionGrid != null) {
            brokerInterventionGrid.refresh();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */

    public void propertyChange(PropertyChangeEvent evt) {
        // Handles events from the status tool, the order handler, utilHandler and workingGrid's
        // grid.
        String propertyName = evt.getPropertyName();
        Object source = evt.getSource();

        if (propertyName.equals("showRemoteActive")) {
            refreshGridsOnRemoteChange();
        }

        // workingGrid's font is pushed to the completed grid and, if present, the
        // broker-intervention grid.
        if (propertyName.equals("font") && source == workingGrid.getGrid()) {
            Font font = workingGrid.getGrid().getFont();
            completedGrid.getGrid().setFont(font, true);

            if (brokerInterventionGrid != null) {
                brokerInterventionGrid.getGrid().setFont(font);
            }
        } else if (propertyName.equals("fontSizes")) {

            // Copies workingGrid's minimum and maximum font sizes to the completed grid, then its
            // font name and style.
            completedGrid.getGrid().setFontSizes(workingGrid.getGrid().getMinimumFontSize(), workingGrid.getGrid().getMaximumFontSize());
            completedGrid.getGrid().setFontNameAndStyle(workingGrid.getGrid().getFont());

        } else if (evt.getPropertyName().equals("selectedOrders")) {
            // While docked, amendToggle is enabled on any selection change, before the selection
            // is checked.
            if (dockable != null) {
                amendToggle.setEnabled(true);
            }

            Order[] selectedOrders = orderHandler.getSelectedOrders();
            // With exactly one order selected, the trade button gets its tradable. If docked, the
            // order goes to the dockable and the ticket button is disabled. Otherwise both amend
            // controls follow canAmend.
            if (selectedOrders != null && selectedOrders.length == 1) {
                Order order = selectedOrders[0];
                toolButton.setSelectedTradable(order.getTradable());
                if (dockable != null) {
                    // update the orders
                    dockable.handleOrder(order);
                    if (amendTicketButton != null) {
                        amendTicketButton.setEnabled(false);
                    }
                } else {
                    amendToggle.setEnabled(order.getOrderInfo().canAmend());
                    if (amendTicketButton != null) {
                        amendTicketButton.setEnabled(order.getOrderInfo().canAmend());
                    }

                }

                // The trade button is enabled only when undocked and the order is not
                // synthetic-exchange, prism or BEP.
                toolBarButton.setEnabled(canTradeOrder(order));
            } else {
                // With zero or several orders selected, the ticket button is disabled. The
                // dockable gets null if present; otherwise amendToggle is disabled.
                if (amendTicketButton != null) {
                    amendTicketButton.setEnabled(false);
                }
                if (dockable != null) {
                    dockable.handleOrder(null);
                } else {
                    amendToggle.setEnabled(false);
                }
            }
        }
    }

    /**
     * Test to see if the order can be traded.
     */
    private boolean canTradeOrder(Order order) {
        // not while docked, nor for synthetic exchanges, prism or BEP orders
        return dockable == null && !(order.getTradable().getExchange() instanceof SyntheticExchange) && !(order.getOrderType() instanceof PrismOrderType) && !(order.getOrderType() instanceof BEPOrder2);
    }

    /**
     * Sets the exchange selection on the working and completed filters only, then refreshes every
     * grid.
     */
    protected void applyTradableFilter(List exchanges) {
        StatusFilter workingFilter = utilHandler.getWorkingFilter();
        StatusFilter completedFilter = utilHandler.getCompletedFilter();

        workingFilter.setExchangeSelection(exchanges);
        completedFilter.setExchangeSelection(exchanges);
        refreshAllGrids();
    }

    /**
     * Each filter's commodities are first set to null and then to the new account list, before
     * every grid is refreshed.
     */
    protected void applyAccountFilter(List accounts) {
        StatusFilter workingFilter = utilHandler.getWorkingFilter();
        StatusFilter completedFilter = utilHandler.getCompletedFilter();
        workingFilter.setCommodities((List) null);
        workingFilter.setCommodities(accounts);
        completedFilter.setCommodities((List) null);
        completedFilter.setCommodities(accounts);
        refreshAllGrids();
    }

    /**
     * Refreshes the working and completed grids, and the broker-intervention grid when it exists.
     */
    protected void refreshAllGrids() {
        workingGrid.refresh();
        completedGrid.refresh();
        if (brokerInterventionGrid != null) {
            brokerInterventionGrid.refresh();
        }
    }

    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    public JComponent getContentComponent() {
        return this;
    }

    /**
     * For isJTrader, every non-null action passed in is disabled; for other sessions the actions
     * are left untouched.
     */
    public void setActions(Action[] actions) {
        if (SessionContext.getSessionContext().isJTrader()) {
            // For JTrader we will want to disable all of these actions
            for (Action action : actions) {
                if (action != null) {
                    action.setEnabled(false);
                }
            }
        }
    }

    public TabEventListener getTabEventListener() {
        return this;
    }

    /**
     * When this panel is activated while docked, the working grid's first selected order is sent
     * to the dockable.
     */
    public void componentActivated(JComponent parent, boolean active) {
        if (dockable != null && parent == this && active) {
            // a handler is being used - make sure selection and order show
            // check the working grid
            dockable.handleOrder(workingGrid.getFirstSelectedOrder());
        }

        if (active) {
            if (parent == this) {
                // The handler's account is copied into the selector only when isJTrader is false
                // and the handler has an account.
                if (orderHandler.getSelectedAccount() != null) {
                    AbstractTradable2 selectedAccount = null;
                    if (!(SessionContext.getSessionContext().isJTrader())) {
                        selectedAccount = getOrderHandler().getSelectedAccount();
                    }
                    if (selectedAccount != null) {
                        accountSelector.setSelectedAccount(selectedAccount);
                    }
                }
            }
        } else {
            // Deactivation fires "DeactivatedSelectedOrders" from false to true. The account
            // selector registered in the constructor receives it.
            firePropertyChange("DeactivatedSelectedOrders", active, !active);
        }
    }

    /**
     * Add an action to the popup menu. if it is null, add a separator
     */
    public void addMenuAction(BasicAction action) {
        // A null action adds a separator. Any other action becomes a menu item and makes the
        // drop-down visible.
        if (action == null) {
            popupMenu.addSeparator();
        } else {
            popupMenu.add(new JMenuItem(action));

            if (dropDownButton.isVisible() == false) {
                dropDownButton.setVisible(true);
            }

            // The ticket action, identified by its action command, drives the amend toggle when
            // isJTrader is false. The action starts disabled until a selection enables it.
            if (action.getValue(Action.ACTION_COMMAND_KEY) != null && action.getValue(Action.ACTION_COMMAND_KEY).equals("TICKET_ACTION_COMMAND_KEY")) {

                if (amendToggle != null && SessionContext.getSessionContext().isJTrader() == false) {
                    amendToggle.setAction(action);
                    action.addPropertyChangeListener((ListeningJToggleButton) amendToggle);
                }
                action.setEnabled(false);
            }
        }
    }

    /**
     * Copies grid setup from another panel's matching grids. The broker-intervention grid is
     * copied only when this panel has one.
     */
    public void copyGridsFrom(StatusPanel source) {
        workingGrid.copyGridFrom(source.workingGrid);
        completedGrid.copyGridFrom(source.completedGrid);

        if (brokerInterventionGrid != null) {
            brokerInterventionGrid.copyGridFrom(source.brokerInterventionGrid);
        }
    }

    /**
     * Applies the tradable selection directly to each grid, including the broker-intervention grid
     * when present.
     */
    public void setTradableFilter(List<Tradable> selection) {
        workingGrid.applyTradableFilter(selection);
        completedGrid.applyTradableFilter(selection);
        if (brokerInterventionGrid != null) {
            brokerInterventionGrid.applyTradableFilter(selection);
        }
    }

    public AbstractButton getAmendButton() {
        // Returns whichever amend control was built: the push button for isJTrader, the toggle
        // otherwise.
        return amendToggle;
    }
}
