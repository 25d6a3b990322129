/*
 * Shows a user-edited list of tradables in a grid that switches between a one-line and a two-line
 * layout, with toolbar controls to add, remove, reorder, filter and trade them. The
 * DefaultListModel contracts is the one source of rows: updateTradables, insertTradables, drops,
 * blank lines and the move actions all edit it. The ListDataListener callbacks copy it into
 * listenedTradables so expiry listeners can be attached and detached. While the active-market
 * filter or the tree filter hides rows, ungroupedContracts keeps the full ordered list so
 * restoreUngroupedContracts can put the hidden rows back. A subclass must assign oneLineGrid and
 * twoLineGrid and then call initGrids, which builds the toolbar, bottom bar, drop targets and key
 * bindings. loadState and saveState persist the rows, line mode, implieds flag and grid layouts in
 * Preferences, and dispose unregisters the shared listeners.
 */
package com.peltalor.generalgui.ui.contracttable;

import com.peltalor.api.DisplayTreeNode;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.api.Market;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.filtering.TreeFilter;
import com.peltalor.generalgui.listener.TableRowEntrySource;
import com.peltalor.generalgui.ui.ButtonUtils;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.comp.PullAllButton;
import com.peltalor.generalgui.ui.comp.button.SelectorButton;
import com.peltalor.generalgui.ui.comp.button.ToolButton;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.icons.ToolBarIcon;
import com.peltalor.generalgui.ui.icons.TriangleIcon;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.rendering.TradableNameRenderer;
import com.peltalor.generalgui.ui.selector.SelectorTreeModel;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.AbstractTradableGrid;
import com.peltalor.generalgui.ui.shared.ComponentWhichCanHaveItsTradablesUpdated;
import com.peltalor.generalgui.ui.shared.PopupHost;
import com.peltalor.generalgui.ui.shared.PurgeAction;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.shared.dock.DockableManagedWindow;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TabbableComponentAccountListener;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;
import com.peltalor.generalgui.util.EventLogger;
import com.peltalor.swingext.RepeatButtonModel;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.FontDialogPane;
import com.peltalor.swingext.PopupToggleButton;
import com.peltalor.swingext.grid.Grid;
import com.peltalor.swingext.grid.LineControllingTableUI;
import com.peltalor.swingext.grid.GridColumn2;
import com.peltalor.swingext.grid.GridEvent;
import com.peltalor.swingext.grid.GridListener;
import com.peltalor.swingext.guigrid.GUIGrid;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Message;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.help.HelpAware;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

public abstract class ContractTablePanel extends TimerPanel implements ComponentWhichCanHaveItsTradablesUpdated, PopupHost, DockAreaOwner, TabbableComponentAccountListener, TradingTabComponentHolder, GridListener, PreferencesStateful, HelpAware, Disposable, 
               DropTargetListener, ActionListener, PropertyChangeListener, ListDataListener {
               
    /**
     * Icons and tooltips for the toolbar actions and the active-market and resize-row buttons are
     * loaded from this bundle.
     */
    protected static final ResourceBundle compBundle =
         ResourceBundle.getBundle("com.peltalor.generalgui.ui.comp.component_resources");
    /**
     * Kept in a field so dispose can remove the same instance that initGrids registered on the
     * tool for ACTIVE_MARKETS.
     */
    private final ActiveMarketsPropertyChangeListener activeMarketsListener = new ActiveMarketsPropertyChangeListener();
    /**
     * Kept in a field for the same reason: initGrids adds it to GUISettings and dispose removes
     * it.
     */
    private final SettingsListener settingsListener= new SettingsListener();
    /**
     * Separate from the Swing listener list so that firePanelProperty reaches only named
     * listeners. The overridden add and remove methods register each listener here and with the
     * superclass.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private final static Logger logger = Logger.getLogger(ContractTablePanel.class);

    private final static ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    
    private static final String GRID_PREF_KEY = "grid";   
    /**
     * Action commands compared in actionPerformed. C_USE_IMPLIEDS is also the property name that
     * OrderHandlerListener watches on the order handler.
     */
    private static final String C_ONE_LINE_GRID = "C_ONE_LINE";
    private static final String C_TWO_LINE_GRID = "C_TWO_LINE";
    private static final String C_USE_IMPLIEDS = "IMPLIEDS";
    
    /**
     * Preference node and key names read by loadState and written by saveState. Renaming any of
     * them leaves state saved under the old names unread, so rows, line mode and settings fall
     * back to their defaults.
     */
    private static final String SELECTED_CONTRACTS_NODE = "contracts";
    private static final String UNGROUPED_CONTRACTS_NODE = "ungrouped_contracts";
    private static final String ONE_LINE_KEY = "oneLine";
    /**
     * Card names in gridCardPanel. setOneLineMode shows one or the other.
     */
    private static final String ONE_LINE_CARD = "OneLine";
    private static final String TWO_LINE_CARD = "TwoLine";
    private static final String USE_IMPLIED_PRICES_KEY = "implieds";
    public static final int TICKET_PANEL_SIZE = 330;    
    private final static String ONE_LINE_PREFKEY = "one-line";
    private final static String TWO_LINES_PREFKEY = "two-lines";    
    private static final String ORDER_HANDLER_PREFKEY = "orderHandler";
    /**
     * Joins the "blank" prefix and the label in a saved blank-line value, as in "blank#Header".
     * blankLineKey writes it and createBlankLine splits on it.
     */
    private static final String BLANK_LINE_DELIMITER = "#";

    private JLabel lotsLabel = null;
    private JLabel accountLabel =null;
    /**
     * Never null between construction and dispose, because the constructor falls back to a
     * DefaultOrderHandler. dispose sets it to null.
     */
    private OrderHandler orderHandler;

    private JPanel topPanel = new JPanel(new BorderLayout());
    private JPanel bottomPanel = new JPanel(new BorderLayout());
    private JPanel leftPanel = new JPanel(new BorderLayout());
    private JPanel rightPanel = new JPanel(new BorderLayout());
    /**
     * Created in initGrids. setOneLineMode must not run before then, since it switches cards
     * through these two fields.
     */
    private CardLayout cardLayout;
    private JPanel gridCardPanel;
    
    protected ContractTableGrid oneLineGrid;
    protected TwoLineContractTableGrid twoLineGrid;
    protected JPanel toolPanel;
    /**
     * Starts false. createToolBar's setOneLineMode(true) then first moves the rows into the
     * one-line grid. getActiveGrid and every row edit read this flag.
     */
    private boolean oneLineMode;    
    private MagnifyingLotsSpinner lotsSpinner = null;
    private AccountSelectionWidget accountSelector = null;
    private JCheckBox impliedsCheckBox = null;
    private PopupToggleButton linesButton;
    /**
     * While this button is selected the active-market filter is applied. Its state, with the tree
     * filter's, decides whether the blank-line button is enabled.
     */
    private AbstractButton activeMarketButton = ButtonUtils.createToggleToolBarButton(new ActiveMarketAction());
    /**
     * While selected, row-height resizing is turned off on both grids. createToolBar and the
     * grids' property listener keep the two in step.
     */
    private AbstractButton resizeRowButton  = ButtonUtils.createToggleToolBarButton(new ResizeRowAction());   
    private JPopupMenu lineMenu;
    private JPopupMenu pullMenu;
    protected ContractTableTool tool;
    /**
     * Rows in display order, with DisplayTreeNode entries as blank lines. Filters remove entries
     * from this model directly, and contractsView wraps it for the grids.
     */
    protected DefaultListModel contracts = new DefaultListModel();
    /**
     * Copy of contracts kept in step by intervalAdded and intervalRemoved. When a removal event
     * arrives the objects have already left contracts, so their expiry listeners are found here.
     */
    private DefaultListModel listenedTradables = new DefaultListModel();
    /**
     * Null while no filter has removed rows. Otherwise it holds the full ordered list from before
     * filtering, and additions, moves and blank lines are mirrored into it so
     * restoreUngroupedContracts can rebuild contracts.
     */
    private DefaultListModel ungroupedContracts;
    /**
     * Last tradable passed to the order handler from a row selection. gridRowSelectionChanged
     * skips the call when the selection resolves to the same object.
     */
    private Tradable lastSelectedTradable;
    private ToolButton pullToolButton = new ToolButton(this);
    /**
     * Both pull buttons are created only for trading users in initGrids. updatePullButtons returns
     * at once while neither exists.
     */
    private JButton pullTradeButton;
    private JButton pullTradeBarButton;
    /**
     * Sorted, filtered view over contracts. The tree filter is built on it, and the remove and
     * pull-button logic read rows through it.
     */
    protected FilteredSortedListModel contractsView = new FilteredSortedListModel(contracts);
    protected TreeFilter treeFilter;
    protected AbstractButton clearFilterButton;
    protected AbstractButton addBlankLineButton;
    /**
     * Number of leading model columns destroyTimer checks for a name column. It is four when the
     * trading-pro branding style is on and one otherwise.
     */
    private static final int NUM_FILTER_FIELDS_DEFAULT = 1;
    private static final int NUM_FILTER_FIELDS_TP = 4;
    /**
     * Number of listed tradables whose contract settings give a default quantity above zero. Adds,
     * inserts, removals and purges adjust it, and SettingsListener recounts it from scratch.
     */
    private int defaultLotsCount =0;
    private OrderHandlerListener orderHandlerListener = new OrderHandlerListener();

    /**
     * selectorButton sits in the toolbar. oppositeSelectorButton, created with the opposite flag,
     * goes in the trading user's bottom bar. Both feed chosen tradables back through
     * updateTradables.
     */
    private SelectorButton selectorButton;
    private SelectorButton oppositeSelectorButton;

    /**
     * No grids exist yet. A subclass must create oneLineGrid and twoLineGrid and then call
     * initGrids before the panel is shown.
     */
    public ContractTablePanel(
        OrderHandler orderHandler, 
        ContractTableTool tool,
        SelectorTreeModel.SelectorType selectorType) {
        super(1000);
        this.treeFilter = new TreeFilter(contractsView, selectorType);
        // The tree filter reports filterProperty changes here, and propertyChange re-runs the
        // filtering for them.
        this.treeFilter.addPropertyChangeListener((PropertyChangeListener) this);
        // This goes through the overridden addPropertyChangeListener, so the
        // DeactivatedSelectedOrders event from firePanelProperty reaches the tree filter when the
        // tab is deactivated.
        this.addPropertyChangeListener("DeactivatedSelectedOrders", treeFilter);
        this.orderHandler = orderHandler;
        // Listening from the start means intervalAdded attaches expiry listeners to every row,
        // including rows added later by loadState.
        contracts.addListDataListener(this);
        this.setLayout(new BorderLayout());

        // Fall back to a default order handler when none is given.
        if (null == orderHandler) {
            orderHandler = new DefaultOrderHandler();
            this.orderHandler = orderHandler;
        }

        // Short keys are registered on the handler in use, which is the fallback when none was
        // given.
        orderHandler.setShortKeys(this);
        // The tool is needed later by initGrids and createToolBar, for its active-markets flag and
        // property events.
        this.tool = tool;
    }

    /**
     * Needs both grids to be assigned already. It wires them to this panel and the order handler,
     * then builds the surrounding controls in an order that later steps depend on.
     */
    protected void initGrids() {
        oneLineGrid.setName(null);
        twoLineGrid.setName(null);
        // One-line is shown first. createToolBar then sets oneLineMode to match.
        cardLayout = new CardLayout();
        gridCardPanel = new JPanel(cardLayout);
        gridCardPanel.add(oneLineGrid, ONE_LINE_CARD);
        gridCardPanel.add(twoLineGrid, TWO_LINE_CARD);
        cardLayout.show(gridCardPanel, ONE_LINE_CARD);
        // The panel handles row selection and cell clicks through GridListener, and font and
        // font-size changes through propertyChange, for both grids.
        oneLineGrid.addGridListener(this);
        twoLineGrid.addGridListener(this);
        oneLineGrid.addPropertyChangeListener(this);
        twoLineGrid.addPropertyChangeListener(this);
        oneLineGrid.setOrderHandler(orderHandler);
        twoLineGrid.setOrderHandler(orderHandler);

        // Both selector buttons take their rows from the one-line grid's model only. Each one
        // lists the other as its linked button.
        selectorButton = new SelectorButton(getSelectorType(), false);
        selectorButton.setRowEntrySources(new TableRowEntrySource[] { (AbstractTradableTableModel)oneLineGrid.getModel() });
        selectorButton.setAlignment(3);
        selectorButton.addTradablesListener((ComponentWhichCanHaveItsTradablesUpdated) this);

        oppositeSelectorButton = new SelectorButton(getSelectorType(), true);
        oppositeSelectorButton.setRowEntrySources(new TableRowEntrySource[] { (AbstractTradableTableModel)oneLineGrid.getModel() });
        oppositeSelectorButton.addTradablesListener((ComponentWhichCanHaveItsTradablesUpdated) this);

        selectorButton.setLinkedButtons(new SelectorButton[] { oppositeSelectorButton });
        oppositeSelectorButton.setLinkedButtons(new SelectorButton[] { selectorButton });
        
        final JPanel panel = new JPanel(new BorderLayout());
        panel.putClientProperty("DisplayActionTextProperty", Boolean.FALSE);

        // Creates lotsLabel and lotsSpinner. It must run before createToolBar, which places them
        // in an account panel for non-trading users.
        this.stopTimer();
        panel.add(createToolBar(), BorderLayout.NORTH);

        panel.add(topPanel, BorderLayout.SOUTH);
        this.add(panel, BorderLayout.NORTH);
        this.add(gridCardPanel, BorderLayout.CENTER);
        final JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        // Trading users get a bottom bar with the opposite selector, the pull buttons and the
        // lots/account panel. Other users get their pull buttons in the toolbar instead.
        if (isTradingUser()) {
            final JPanel pullPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            pullPanel.add(oppositeSelectorButton);
            
            final PullAllButton pullAllButton = createPullAllButton();
            pullPanel.add(pullAllButton);
            EventLogger.getInstance().register(pullAllButton);
            final PopupToggleButton pullTradesButton = createPullTradesButton();
            pullPanel.add(pullTradesButton);
            EventLogger.getInstance().register(pullTradesButton);
            
            // Starts disabled. updatePullButtons enables it only when the selection covers exactly
            // one named tradable.
            pullTradeButton = pullToolButton.createReflectorButton();
            pullTradeButton.setEnabled(false);
            
            pullPanel.add(pullTradeButton);
            // The charts button is added only when the session reports feature 23.
            if (SessionContext.getSessionContext().getSession().hasFeature(23)) {
                pullPanel.add(pullToolButton.createChartsButton());
            }
            // The lots panel is built here only for trading users, and createToolBar builds it
            // only for the others. This keeps lotsLabel and lotsSpinner in a single parent.
            final JPanel accountPanel = createAccountPanel();
            JPanel pullBarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            pullTradeBarButton = pullToolButton.createTradeButton();
            pullBarPanel.add(pullTradeBarButton);
            
            JPanel fullBarPanel = new JPanel(new BorderLayout());
            fullBarPanel.add(pullPanel, BorderLayout.WEST);
            fullBarPanel.add(accountPanel, BorderLayout.CENTER);
            fullBarPanel.add(pullBarPanel, BorderLayout.EAST);
            p.add(fullBarPanel);
        }

        p.add(bottomPanel);
        this.add(p, BorderLayout.SOUTH);

        // Install drop targets
        new DropTarget(gridCardPanel, this);
        new DropTarget(oneLineGrid, this);
        new DropTarget(twoLineGrid, this);
        new DropTarget(this, this);
        oneLineGrid.makeDropTarget(this);
        twoLineGrid.makeDropTarget(this);

        // Delete and Insert work whenever focus is inside the panel, and run the same actions as
        // the remove and blank-line buttons.
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);        
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DEL");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "INS");
        
        ActionMap actionMap = getActionMap();
        actionMap.put("DEL", new RemoveTradableAction());
        actionMap.put("INS", new AddBlankLineAction());

        // Showing or hiding the active-market button follows the tool's ACTIVE_MARKETS property.
        // Settings changes trigger a recount of default lots.
        tool.addPropertyChangeListener("ACTIVE_MARKETS", activeMarketsListener);
        GUISettings.getSettings().addChangeListener(settingsListener);
    }

    /**
     * Passed to both selector buttons in initGrids. Subclasses can override it to narrow the
     * selector.
     */
    protected SelectorTreeModel.SelectorType getSelectorType() {
        return SelectorTreeModel.SelectorType.ALL;
    }

    /**
     * Protected factory. createToolBar skips the button when an override returns null, and it
     * listens to the button's enabled property to refilter.
     */
    protected AbstractButton createClearFilterButton() {
        return new JButton(treeFilter.getClearFilterAction(contractsView));
    }

    /**
     * Protected factory. A null return keeps the filter button out of the toolbar.
     */
    protected AbstractButton createFilterButton() {
        return new JButton(treeFilter.getStrategiesFilterAction(contractsView));
    }

    /**
     * Forwards a lots value to the order handler only while a grid exists, the input is not being
     * ignored, and keyboard focus is inside a Grid. Lots typed while focus sits elsewhere are
     * dropped.
     */
    public void applyLots(int lots) {
        if ((getActiveGrid() == null) || (getOrderHandler() == null)) {
            return;
        }

        if (shouldIgnoreLots()) {
            return;
        }

        // The focus owner can be any nested component, so its nearest Grid ancestor decides
        // whether the lots apply.
        final Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        // Check to see if any of the components were grid components.
        Component grid = SwingUtilities.getAncestorOfClass(Grid.class, comp);

        if ((grid == null)) {
            return;
        }

        getOrderHandler().setLots(lots);
    }

    /**
     * Registers with both listener lists, so Swing property events and firePanelProperty events
     * each reach the listener.
     */
    @Override
    public void addPropertyChangeListener(String propName, PropertyChangeListener propListener) {
        propertyChangeSupport.addPropertyChangeListener(propName, propListener);
        super.addPropertyChangeListener(propName, propListener);
    }

    @Override
    public void removePropertyChangeListener(String propName, PropertyChangeListener propListener) {
        propertyChangeSupport.removePropertyChangeListener(propName, propListener);
        super.removePropertyChangeListener(propName, propListener);        
    }

    /**
     * Fires only through propertyChangeSupport, so only listeners registered by name are notified.
     * Swing-wide listeners are not.
     */
    public void firePanelProperty(String propName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propName, oldValue, newValue);
    }

    /**
     * Copies the enclosing tab's account into the account selector. It does nothing when the panel
     * is not inside a tab or the tab has no account.
     */
    @Override
    public void onAccountChanged() {
        TabbableComponent tab = TabbableComponent.findTabbableComponent((JPanel) this);

        if (tab != null) {
            AbstractTradable2 account = tab.getAccount();

            if (account != null) {
                accountSelector.setSelectedAccount(account);
            }
        }
    }

    @Override
    public JComponent getContentComponent() {
        return this;
    }

    /**
     * Chooses between the two layouts: trading users get lots, account and pull controls in a
     * bottom bar, other users get them in the toolbar.
     */
    private boolean isTradingUser() {
        return SessionContext.getSessionContext().isJTrader();
    }

    /**
     * Appends the host's actions to the line-mode popup. A null entry becomes a separator, and
     * non-trading users also get a separator before the first action.
     */
    @Override
    public void setActions(final Action[] actions) {
        if (! isTradingUser()) {
            lineMenu.addSeparator();
        }

        for (Action action : actions) {
            if (action == null) {
                lineMenu.addSeparator();
            } else {
                lineMenu.add(action);
            }
        }
    }

    /**
     * A new listener is returned on every call. It fires DeactivatedSelectedOrders when the tab is
     * deactivated, and on activation pushes the current account and selected row back to the order
     * handler.
     */
    @Override
    public TabbableComponent.TabEventListener getTabEventListener() {
        return new TabbableComponent.TabEventListener() {
            @Override
            public void componentActivated(JComponent c, boolean activated) {
                // The event carries false as old value and true as new value. The tree filter and
                // the account selector are the listeners registered for it.
                if (activated == false) {
                    ContractTablePanel.this.firePanelProperty("DeactivatedSelectedOrders", activated, ! activated);
                } else {
                    // On activation this reads the active grid's first selected row and hands its
                    // tradable to the shared order handler, so the handler matches what this tab
                    // shows.
                    final AbstractTradableGrid panel = getActiveGrid();

                    if ((c == ContractTablePanel.this)) {
                        final int[] selectedRows = panel.getSelectedRows();
                        AbstractTradable2 account = null;

                        // Only non-trading users take the account from the order handler here.
                        // Trading users keep whatever the selector holds.
                        if (! isTradingUser()) {
                            account = orderHandler.getSelectedAccount();
                        }
                        
                        if (account != null) {
                            accountSelector.setSelectedAccount(account);
                        }

                        // Skipped when nothing is selected or the first index is negative.
                        if ((selectedRows != null) && (selectedRows.length > 0) && (selectedRows[0]) >= 0) {
                            final Tradable selectedTradable = ((AbstractTradableTableModel)panel.getModel()).getTradableAt(selectedRows[0]);
                            orderHandler.setSelectedTradable(selectedTradable);
                        }
                    }
                }
            }
        };
    }

    // Creates the line mode button which triggers a popup.
    private AbstractButton createLinesButton() {
        // Also stores the button in linesButton so dispose can clear it. createLinesMenuButton
        // fills lineMenu, which setActions extends later.
        linesButton = createLinesMenuButton();
        linesButton.setAlignment(1);
        ButtonUtils.withToolBarIcon(linesButton, new TriangleIcon(5.0, 1));

        return linesButton;
    }

    /**
     * Re-registers both grid models. Only the one-line model is asked to refresh, in the same way
     * that flush clears only that model.
     */
    @Override
    public void reset() {
        ((AbstractTradableTableModel)oneLineGrid.getModel()).registerAll();
        ((AbstractTradableTableModel)twoLineGrid.getModel()).registerAll();
        ((AbstractTradableTableModel)oneLineGrid.getModel()).onModelRefresh();
    }

    /**
     * Deregisters both grid models and clears the one-line model. reset undoes this.
     */
    @Override
    public void flush() {
        ((AbstractTradableTableModel)oneLineGrid.getModel()).deregisterAll();
        ((AbstractTradableTableModel)twoLineGrid.getModel()).deregisterAll();
        ((AbstractTradableTableModel)oneLineGrid.getModel()).onModelClear();
    }

    /**
     * Builds the top toolbar and creates the account selector along the way. It relies on
     * selectorButton, lotsLabel and lotsSpinner already existing, and it also sets the initial
     * one-line mode.
     */
    private JToolBar createToolBar() {
        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));
        toolPanel.setOpaque(false);
        toolPanel.add(createLinesButton());
        toolPanel.add(ButtonUtils.createToolBarButton(new SetFontAction()));
        toolPanel.add(selectorButton);
        toolPanel.add(ButtonUtils.createToolBarButton(new RemoveTradableAction()));
        toolPanel.add(addBlankLineButton = ButtonUtils.createToolBarButton(new AddBlankLineAction()));

        final AbstractButton upBtn;
        toolPanel.add(upBtn = ButtonUtils.createToolBarButton(new UpAction()));

        final AbstractButton downBtn;
        toolPanel.add(downBtn = ButtonUtils.createToolBarButton(new DownAction()));

        // The purge button is added only for secure sessions.
        if (SessionContext.getSessionContext().getSession().isSecure()) {
            toolPanel.add(ButtonUtils.createToolBarButton(new PurgeAction()));
        }

        downBtn.setOpaque(false);

        // The off icon is shown while the active-market button is selected.
        ToolBarIcon icon = new ToolBarIcon(ImageLoader.loadImageFromBundle(compBundle, "ActiveMarketOffIcon"), false, false);
        activeMarketButton.setSelectedIcon(icon);

        toolPanel.add(activeMarketButton);
        // The button is visible only while the tool's active-markets flag is set. Hiding it also
        // clears the filter.
        setActiveMarketVisible(tool.isActiveMarkets());

        icon = new ToolBarIcon(ImageLoader.loadImageFromBundle(compBundle, "ResizeRowOffIcon"), false, false);        
        resizeRowButton.setSelectedIcon(icon);        
        toolPanel.add(resizeRowButton);        
        // The button is selected when resizing is off. If the grid starts with resizing enabled,
        // resizingEnabled is false here, the button stays unselected and both grids are set to
        // true.
        boolean resizingEnabled = ! this.oneLineGrid.isCellHeightResizingEnabled();
        this.resizeRowButton.setSelected(resizingEnabled);        
        this.oneLineGrid.setCellHeightResizingEnabled(! resizingEnabled);
        this.twoLineGrid.setCellHeightResizingEnabled(! resizingEnabled);

        // Keeps the button and the other grid in step when either grid changes its
        // cellHeightResizingEnabledProperty. The new value goes to both grids and its inverse to
        // the button.
        PropertyChangeListener resizeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("cellHeightResizingEnabledProperty")) {
                    boolean resizingEnabled = (Boolean) evt.getNewValue();
                    
                    oneLineGrid.setCellHeightResizingEnabled(resizingEnabled);
                    twoLineGrid.setCellHeightResizingEnabled(resizingEnabled);
                    ContractTablePanel.this.resizeRowButton.setSelected(! resizingEnabled);
                }
            }
        };
        
        oneLineGrid.addPropertyChangeListener(resizeListener);
        twoLineGrid.addPropertyChangeListener(resizeListener);
        
        upBtn.setModel(new RepeatButtonModel());
        downBtn.setModel(new RepeatButtonModel());

        impliedsCheckBox = new JCheckBox(bundle.getString("Implieds"));
        impliedsCheckBox.setOpaque(false);
        impliedsCheckBox.setActionCommand(C_USE_IMPLIEDS);
        impliedsCheckBox.addActionListener(this);
        // The checkbox and both grids start from the order handler's implied-prices setting.
        // setImpliedPricesEnabled writes the same value back to the handler.
        impliedsCheckBox.setSelected(orderHandler.getImpliedPrices());
        setImpliedPricesEnabled(orderHandler.getImpliedPrices());
        impliedsCheckBox.setOpaque(false);        
        toolPanel.add(impliedsCheckBox);

        // A null button from an override is not added.
        AbstractButton f = createFilterButton();

        if (f != null) {
            ButtonUtils.withToolBarIcon(f, f.getIcon());
            f.setToolTipText(bundle.getString("FilterTitle"));
            toolPanel.add(f);
        }

        clearFilterButton = createClearFilterButton();

        if (clearFilterButton != null) {
            ButtonUtils.withToolBarIcon(clearFilterButton, clearFilterButton.getIcon());
            clearFilterButton.setToolTipText(bundle.getString("ClearFilter"));
            // An enabled change on this button reaches propertyChange, which re-attaches the
            // filters and re-applies filtering.
            clearFilterButton.addPropertyChangeListener(this);
            toolPanel.add(clearFilterButton);
        }

        JPanel toolBarLeft = new JPanel(new BorderLayout());
        toolBarLeft.setOpaque(false);
        toolBarLeft.add(toolPanel, BorderLayout.WEST);        
        toolBar.add(toolPanel);
        toolBar.addSeparator();
        // oneLineMode is false at this point, so the row data moves from the two-line model to the
        // one-line model and the one-line card is shown.
        setOneLineMode(true);
        // This selector drives the order handler's account. The action listener below pushes every
        // choice to the handler and repaints the active grid.
        accountSelector = new AccountSelectionWidget(bundle.getString("AccountText"), orderHandler);
        // The selector receives the DeactivatedSelectedOrders event fired when the tab is
        // deactivated.
        this.addPropertyChangeListener("DeactivatedSelectedOrders", accountSelector);        
        
        accountSelector.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (orderHandler != null) {
                        orderHandler.setSelectedAccount(accountSelector.getSelectedAccount());
                        getActiveGrid().repaint();
                    }
                }
            }
        );        
        accountSelector.setOpaque(false);
        accountLabel = new JLabel(accountSelector.getTitle());
        
        // Trading users start from the data source's default account, other users from the order
        // handler's current account. No account is set when the result is null.
        AbstractTradable2 account = null;

        if (isTradingUser()) {
            account = SessionContext.getSessionContext().getSession().getDataSource().getDefaultAccount();
        } else {
            account = orderHandler.getSelectedAccount();
        }

        if (account != null) {
            accountSelector.setSelectedAccount(account);
        }

        JPanel aPanel = new JPanel(new GridBagLayout());
        aPanel.setOpaque(false);

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridy = 1;
        constraints.gridx = 1;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;

        // Trading users get the lots panel in the bottom bar instead
        if (! isTradingUser()) {
            toolBar.add(createAccountPanel());
        }
        
        constraints.gridx++;
        constraints.insets = new Insets(0, 5, 0, 0);
        aPanel.add(accountLabel, constraints);
        constraints.gridx++;
        constraints.insets = new Insets(0, 0, 0, 2);
        aPanel.add(accountSelector, constraints);
        toolBar.add(aPanel);
        toolBar.addSeparator();
        // Lets OrderHandlerListener mirror implied-price changes made through the handler back
        // into the checkbox.
        orderHandler.addPropertyChangeListener(orderHandlerListener);        
        toolBar.add(Box.createHorizontalGlue());
        
        // Non-trading users get the pull-trades and pull-all buttons in the toolbar, and the
        // pull-all text refers to account orders.
        if (! isTradingUser()) {
            final PopupToggleButton pullTradesButton = createPullTradesButton();            
            toolBar.add(pullTradesButton);        
            EventLogger.getInstance().register(pullTradesButton);
            final PullAllButton pullAllButton = createPullAllButton();
            toolBar.add(pullAllButton);
            EventLogger.getInstance().register(pullAllButton);
            pullAllButton.setText(bundle.getString("PullAllAccountOrders"));
        }

        return toolBar;
    }

    /**
     * Puts the shared lotsLabel and lotsSpinner into a new panel. Since a Swing component has one
     * parent, a second call would move them out of the first panel.
     */
    private JPanel createAccountPanel() {
        JPanel accountPanel = new JPanel(new GridBagLayout());
        accountPanel.add(lotsLabel);
        accountPanel.add(lotsSpinner);
        accountPanel.setOpaque(false);

        return accountPanel;
    }

    /**
     * Creates the lots label and a spinner bound to the order handler. initGrids calls it before
     * any panel that holds them is built.
     */
    private void stopTimer() {
        lotsLabel = new JLabel(bundle.getString("Lots"));
        lotsSpinner = new MagnifyingLotsSpinner(orderHandler);
    }

    private PopupToggleButton createPullTradesButton() {
        // Also stores the menu in pullMenu so dispose can clear it. The menu entries come from the
        // order handler's pull actions.
        pullMenu = createPullMenu();
        PopupToggleButton b = new PopupToggleButton(bundle.getString("PullTrades"), null, pullMenu);
        b.setAlignment(1);
        b.setAdjustOnResize(true);
        b.setMargin(new Insets(0, 5, 0, 5));
        b.setIcon(ImageLoader.loadImageFromBundle(bundle, "Popup_image"));
        b.setName("LiveQuotes.Pull");

        return b;
    }

    private PullAllButton createPullAllButton() {
        // Takes its action from the order handler under the name PullAllAccountOrders.
        PullAllButton b = new PullAllButton(orderHandler.getAction("PullAllAccountOrders"));
        b.setName("LiveQuotes.PullAll");
        b.setMargin(new Insets(0, 5, 0, 5));

        return b;
    }

    /**
     * One menu entry per pull action that the order handler supplies, added by each action itself.
     */
    protected JPopupMenu createPullMenu() {
        JPopupMenu menu = new JPopupMenu();
        BasicAction[] pullActions = orderHandler.getPullActions();

        for (BasicAction pullAction : pullActions) {
            pullAction.addTo(menu);
        }

        return menu;
    }

    /**
     * The menu holds one-line and two-line entries. setActions later appends more, and the menu is
     * kept in lineMenu for that.
     */
    protected PopupToggleButton createLinesMenuButton() {
        lineMenu = new JPopupMenu();

        final JMenuItem one = new JMenuItem(new OneLineAction());
        lineMenu.add(one);

        final JMenuItem two = new JMenuItem(new TwoLinesAction());
        lineMenu.add(two);

        return new PopupToggleButton("", null, lineMenu);
    }

    private void setOneLineMode(boolean onelineMode) {
        // Does nothing when the mode is unchanged. Otherwise the current model passes its row data
        // to the other grid's model before the card switches, so the newly shown grid lists the
        // same rows.
        if (onelineMode != this.oneLineMode) {
            ((AbstractTradableTableModel)getActiveGrid().getModel()).onRowDataChanged(
            (AbstractTradableTableModel)getGrid(onelineMode).getModel());

            this.oneLineMode = onelineMode;

            cardLayout.show(gridCardPanel, oneLineMode ? ONE_LINE_CARD : TWO_LINE_CARD);

            if (onelineMode) {
                twoLineGrid.getAction("SetFontAction");
            }
        }
    }

    public void setOneLine(boolean oneLine) {
        setOneLineMode(oneLine);        
    }

    /**
     * Applies the flag to both grids' implied-price display and to the order handler, so the view
     * and the order logic agree.
     */
    private void setImpliedPricesEnabled(boolean isImpliedEnabled) {
        oneLineGrid.setImpliedPricesVisible(isImpliedEnabled);
        twoLineGrid.setImpliedPricesVisible(isImpliedEnabled);
        orderHandler.setImpliedPrices(isImpliedEnabled);
    }

    /**
     * Returns null, so no popup bounds are supplied.
     */
    @Override
    public Rectangle getPopupBounds() {
        return null;
    }

    // PreferencesStateful.
    @Override
    public void loadState(Preferences node) throws BackingStoreException {
        // Rebuilds the rows from SELECTED_CONTRACTS_NODE and the unfiltered list from
        // UNGROUPED_CONTRACTS_NODE, then restores line mode, implieds (both default true), order
        // handler, filter and grid layouts. Saved names that the data source no longer knows are
        // dropped.
        ExchangeList list = SessionContext.getSessionContext().getSession().getDataSource();
        // Preference keys come back as strings in no fixed order. Parsing them into a TreeMap puts
        // rows back in numeric order: keys "0", "1", "10", "2" give rows 0, 1, 2, 10.
        Map<Integer, String> names = new TreeMap<Integer, String>();

        if (node.nodeExists(SELECTED_CONTRACTS_NODE)) {
            final Preferences tableNode = node.node(SELECTED_CONTRACTS_NODE);

            final String[] keys = tableNode.keys();

            // A key that is not a number is logged and skipped, and the other rows still load.
            for (int i = 0; i < keys.length; ++i) {
                try {
                    // this will fail with a NumberFormatException if the row node is not a number
                    names.put(new Integer(keys[i]), tableNode.get(keys[i], null));
                } catch(NumberFormatException e) {
                    logger.error("Could not load LiveQuotes elements. Non numerical row node ( " + i + " )", e);
                }
            }

            for (String name : names.values()) {
                if (name == null) {
                    continue;
                }
                // A saved blank line becomes a DisplayTreeNode carrying its label. The name is
                // still looked up as a tradable afterwards.
                if (name.startsWith("blank")) {
                    DisplayTreeNode tn = createBlankLine(name);
                    contracts.addElement(tn);
                }
                    
                // Tradables are resolved by exchange code through the session's data source. A
                // null result adds no row.
                Tradable t = list.getTradable(name);
                GUIContractSettings settings = GUISettings.getContractSettings();

                if (t != null) {
                    contracts.addElement(t);

                    if (settings.getDefaultQuantity(t) > 0) {
                        ++defaultLotsCount;
                    }
                }
                
                updateDefaultLots();
                updatePullButtons();
            }
        }

        // Now the ungrouped contracts
        names.clear();        

        // When this node exists, the panel was saved while a filter hid rows, so the full list is
        // rebuilt. Without it, ungroupedContracts is null, meaning nothing is hidden.
        if (node.nodeExists(UNGROUPED_CONTRACTS_NODE)) {
            // Construct model again
            ungroupedContracts = new DefaultListModel();
            Preferences tableNode = node.node(UNGROUPED_CONTRACTS_NODE);
            String[] keys = tableNode.keys();
            // Ordered by parsed key for the same reason as the TreeMap above. Blank lines and
            // resolved tradables both go in.
            Map<Integer, Tradable> ungroupedMap = new TreeMap<Integer, Tradable>();

            for (String key : keys) {
                String name = tableNode.get(key, null);

                if (name != null) {
                    Tradable t = null;
                    if (name.startsWith("blank")) {
                        t = createBlankLine(name);
                    } else {
                        t = list.getTradable(name);
                    }
                    
                    if (t != null) {
                        ungroupedMap.put(Integer.parseInt(key), t);
                    }
                }
            }

            for (Tradable t : ungroupedMap.values()) {
                ungroupedContracts.addElement(t);
            }

            ungroupedMap.clear();
        } else {
            ungroupedContracts = null;
        }

        // Switching mode here moves the loaded rows into the saved grid. Without a saved value the
        // panel stays in one-line mode.
        setOneLineMode(node.getBoolean(ONE_LINE_KEY, true));
        boolean bUseImplieds = node.getBoolean(USE_IMPLIED_PRICES_KEY, true);

        setImpliedPricesEnabled(bUseImplieds);

        impliedsCheckBox.setSelected(bUseImplieds);
        orderHandler.loadState(node.node(ORDER_HANDLER_PREFKEY));
        Preferences gridPrefs = node.node(GRID_PREF_KEY);

        treeFilter.loadState(node);
        oneLineGrid.loadState(gridPrefs.node(ONE_LINE_PREFKEY));
        twoLineGrid.loadState(gridPrefs.node(TWO_LINES_PREFKEY));
    }
    
    /**
     * The label is the text after the first "#". "blank#Header" gives "Header", while "blank" or
     * "blank#" give an empty label.
     */
    private DisplayTreeNode createBlankLine(String name) {
        final DisplayTreeNode tn = new DisplayTreeNode();
        final String shortDisplayName = (name.split(BLANK_LINE_DELIMITER).length > 1) ? name.split(BLANK_LINE_DELIMITER)[1] : "";
        tn.setShortDisplayName(shortDisplayName);

        return tn;
    }
    
    @Override
    public void saveState(Preferences node) throws BackingStoreException {
        // The node is cleared first so rows removed since the last save do not survive under old
        // keys. Rows are then written as "0" to "n-1" in display order.
        final Preferences tableNode = node.node(SELECTED_CONTRACTS_NODE);
        tableNode.clear();

        for (int i = 0; i < contracts.getSize(); ++i) {
            Tradable t = (Tradable)contracts.getElementAt(i);
            // Blank lines are stored as "blank#" plus the node's exchange code, which loadState
            // reads back as the label.
            if ((t == null) || (t instanceof DisplayTreeNode)) {
                tableNode.put("" + i, blankLineKey(t));
            } else {
                Market market = t.getCommodity2();

                if (market != null) {
                    Tradable.Type type = t.getTradableType();

	                // Strategy and future rows register their market with the session context for
	                // preloading.
	                if ((type == Tradable.Type.STRATEGY) || (type == Tradable.Type.FUTURE)) {
                        SessionContext.getSessionContext().registerPreload(market, t.getTradableType());
                    } else {
	                    if ((type == Tradable.Type.OPTION) || (type == Tradable.Type.STOCK)) {
                        }
                    }	                    
                }

                // Each tradable is stored by exchange code, which loadState resolves through the
                // data source.
                tableNode.put("" + i, t.getExchangeCode());
            }
        }

        tableNode.flush();

        // The unfiltered list is written only while a filter has rows hidden.
        if (ungroupedContracts != null) {
            final Preferences pref = node.node(UNGROUPED_CONTRACTS_NODE);
            final int size = ungroupedContracts.getSize();

            for (int i = 0; i < size; ++i) {
                Tradable t = (Tradable)ungroupedContracts.getElementAt(i);
                if ((t == null) || (t instanceof DisplayTreeNode)) {
                    pref.put("" + i, blankLineKey(t));
                } else {
                    pref.put("" + i, t.getExchangeCode());
                }
            }

            pref.flush();
        }

        // Saves the current line mode and the checkbox state, which loadState reads back with true
        // as default.
        node.putBoolean(ONE_LINE_KEY, oneLineMode);
        node.putBoolean(USE_IMPLIED_PRICES_KEY, impliedsCheckBox.isSelected());
        orderHandler.saveState(node.node(ORDER_HANDLER_PREFKEY));

        final Preferences gridProperties = node.node(GRID_PREF_KEY);
        oneLineGrid.saveState(gridProperties.node(ONE_LINE_PREFKEY));
        twoLineGrid.saveState(gridProperties.node(TWO_LINES_PREFKEY));
        treeFilter.saveState(node);
    }
    
    /**
     * Builds the value that createBlankLine parses: a blank line whose exchange code is "Header"
     * is stored as "blank#Header".
     */
    private String blankLineKey(Tradable t) {
        return "blank" + BLANK_LINE_DELIMITER + t.getExchangeCode();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        // Only the implieds checkbox is wired to this listener in the shown code. Any unknown
        // command is logged.
        String cmd = evt.getActionCommand();

        if (C_USE_IMPLIEDS.equals(cmd)) {
            setImpliedPricesEnabled(impliedsCheckBox.isSelected());
        } else if (C_ONE_LINE_GRID.equals(cmd) || C_TWO_LINE_GRID.equals(cmd)) {
            // Re-applies the current mode, which setOneLineMode ignores because nothing changed.
            setOneLineMode(oneLineMode);
        } else {
            logger.error("ContractTablePanel.actionPerformed: Unknown action command (" + cmd + ")");
        }
    }

    /**
     * Keeps the fonts of the twinned grids in step, removes purged tradables
     * and reapplies the filters when they change.
     *
     * @param evt a PropertyChangeEvent object describing the event source
     *          and the property that has changed.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        Object origin = evt.getSource();

        // A font change on either grid is copied to the other. Swing does not fire a property
        // event when old and new values are equal, so the copy does not bounce back forever.
        if (origin == oneLineGrid) {
            if (propertyName.equals("font")) {
                resetLineDrawing();
                twoLineGrid.setFont(oneLineGrid.getFont());
            } else if (propertyName.equals("fontSizes")) {
                resetLineDrawing();
                twoLineGrid.setFontSizes(oneLineGrid.getMinimumFontSize(), oneLineGrid.getMaximumFontSize());
            }
            
        } else if (origin == twoLineGrid) {
            if (propertyName.equals("font")) {
                oneLineGrid.setFont(twoLineGrid.getFont());
            } else if (propertyName.equals("fontSizes")) {
                oneLineGrid.setFontSizes(twoLineGrid.getMinimumFontSize(), twoLineGrid.getMaximumFontSize());
            }

            applyFilterState();
        } else if (propertyName.equals("ExpiryStatus") && (origin instanceof Tradable)) {
            // A listed tradable that reports PURGED is removed from the rows, its default-lots
            // count is dropped, and selection and pull buttons are refreshed. Other expiry states
            // are ignored.
            Tradable t = (Tradable)origin;

            if (t.getExpiryStatus() == ExpiryStatus.PURGED) {
                GUIContractSettings settings = GUISettings.getContractSettings();

                if (settings.getDefaultQuantity(t) > 0) {
                    defaultLotsCount--;
                }

                contracts.removeElement(t);
                getActiveGrid().clearRowSelection();
                updateDefaultLots();
                updatePullButtons();
            }
        } else if (propertyName.equals("filterProperty")) {
            // Filter changes re-attach the tree filter to the name columns and refresh the
            // blank-line button, then rebuild and re-filter the rows.
            destroyTimer();
            applyFilterState();
        } else if ((origin == clearFilterButton) && (propertyName.equals("enabled"))) {
            destroyTimer();
            applyFilterState();
        }
    }

    /**
     * Attaches the tree filter to the name column in both grids for each of the first N filter
     * fields, then enables blank lines only while neither the active-market nor the tree filter is
     * on.
     */
    private void destroyTimer() {
        int N_FILTER_FIELDS_FOR_UI = Branding.isTradingProStyleEnabled()
              ? NUM_FILTER_FIELDS_TP
              : NUM_FILTER_FIELDS_DEFAULT;

        for (int i = 0; i < N_FILTER_FIELDS_FOR_UI; i++) {
            attachFilterToNameColumn(i, oneLineMode);
            attachFilterToNameColumn(i, ! oneLineMode);
        }

        // Blank lines are disabled while any filter is on, and applyFilterState treats a disabled
        // button as meaning that a filter must be applied.
        addBlankLineButton.setEnabled(! activeMarketButton.isSelected() && ! treeFilter.isActive());
    }

    /**
     * First puts every hidden row back. It then re-applies filtering only when the blank-line
     * button is disabled, passing whether the active-market button is selected.
     */
    private void applyFilterState() {
        restoreUngroupedContracts();

        if (! addBlankLineButton.isEnabled()) {
            applyActiveMarketFilter(activeMarketButton.isSelected());
        }
    }

    /**
     * Finds the column whose model index equals fieldNumber. If that column draws tradable names
     * and has no customizer yet, the tree filter becomes its customizer. Calling it again keeps
     * the existing customizer.
     */
    private void attachFilterToNameColumn(int fieldNumber, boolean oneLineGrid) {
        TableModel model = getGrid(oneLineGrid).getModel();

        GridColumn2 col = null;

        for (int i = 0; i < model.getColumnCount(); ++i) {
            col = (GridColumn2)getGrid(oneLineGrid).getTableColumn(i);

            if (fieldNumber == col.getModelIndex()) {
                break;
            }
        }

        if ((col.getCellRenderer() instanceof TradableNameRenderer) && (col.getCustomizer() == null)) {
            col.setCustomizer(treeFilter);
        }
    }

        
    // Implements ComponentWhichCanHaveItsTradablesUpdated
    @Override
    public void updateTradables(ArrayList<Tradable> tradables) {
        // Appends tradables that are not listed yet, with at most 10000 rows in the active model,
        // and selects the last one handled. Failures are posted to the user as a warning instead
        // of being thrown.
        final int MAX_CONTRACT_THRESHOLD = 10000;
        final AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();

        try {
            final RemovableRangeArrayList trimmed_tradables = new RemovableRangeArrayList(tradables);
            // With 9990 rows and 30 incoming, 20 must be trimmed. The first 10 are kept,
            // removeRange(10, 30) drops the rest, and the user is told.
            if (model.getRowCount() + trimmed_tradables.size() > MAX_CONTRACT_THRESHOLD) {
            	int total_num_trimmed = trimmed_tradables.size() + model.getRowCount() - MAX_CONTRACT_THRESHOLD;
            	int upper_limit_inx_to_keep = trimmed_tradables.size() - total_num_trimmed;
            	trimmed_tradables.removeRange(upper_limit_inx_to_keep, trimmed_tradables.size());
	            	MessagePoster.postMessage("Maximum reached.  Only the first " + upper_limit_inx_to_keep + " were added", MessageType.USER_INPUT, 5);
            }

            Iterator iter = trimmed_tradables.iterator();

            Tradable t = null;
            GUIContractSettings settings = GUISettings.getContractSettings();

            while (iter.hasNext()) {
                t = (Tradable)iter.next();

                // Duplicates are not added again, but they still count as the last handled
                // tradable for selection.
                if (! (contracts.contains(t))) {
                    contracts.addElement(t);
                    if (settings.getDefaultQuantity(t) > 0) {
                        ++defaultLotsCount;
                    }
                }

                // New rows are also appended to the unfiltered list while a filter is on, so
                // restoreUngroupedContracts keeps them.
                if ((ungroupedContracts != null) && (t != null)) {
                    if (! ungroupedContracts.contains(t)) {
                        ungroupedContracts.addElement(t);
                    }
                }
            }

            // Select the last added tradable
            if (t != null) {
                // The grid's selected tradable is set first, and then the row holding that
                // tradable's list index becomes the selected row.
                getActiveGrid().setSelectedTradable2(t);

                final int modelRowIndex = model.findRowIndex(contracts.indexOf(t));

                getActiveGrid().setSelectedRow(modelRowIndex);
            }

            updateDefaultLots();
            updatePullButtons();
        } catch(Exception e) {
            MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.WARN, this);
            logger.debug("Failed to add Tradabales", e);
        }
    }

    /**
     * Inserts dropped tradables starting at grid row location, moving any that are already listed
     * instead of duplicating them. It has the same 10000-row cap as updateTradables and reports
     * failures as an alert.
     */
    public void insertTradables(ArrayList<Tradable> tradables, int location) {
        final int MAX_CONTRACT_THRESHOLD = 10000;       
        final AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();

        try {
            final RemovableRangeArrayList trimmed_tradables = new RemovableRangeArrayList(tradables);
            if (model.getRowCount() + trimmed_tradables.size() > MAX_CONTRACT_THRESHOLD) {
            	int total_num_trimmed = trimmed_tradables.size() + model.getRowCount() - MAX_CONTRACT_THRESHOLD;
            	int upper_limit_inx_to_keep = trimmed_tradables.size() - total_num_trimmed;
            	trimmed_tradables.removeRange(upper_limit_inx_to_keep, trimmed_tradables.size());
            	MessagePoster.postComponentMessage("Maximum reached.  Only the first " + upper_limit_inx_to_keep + " were added", Message.MessageSeverity.WARN, this);
            }

            Iterator iter = trimmed_tradables.iterator();

            Tradable t = null;
            GUIContractSettings settings = GUISettings.getContractSettings();

            while (iter.hasNext()) {
	            
                t = (Tradable)iter.next();

                // An existing entry above the target slot shifts the target up by one when
                // removed. With rows A B C D and B dropped at 3, location becomes 2 before B is
                // taken out.
                if (contracts.contains(t)) {
	                
                    final int selectedRowIndex = contracts.indexOf(t);
	                    
                    if (selectedRowIndex < location) {
                        location--;
                    }

                    contracts.removeElement(t);
                    // The count is decremented on removal and incremented again on reinsertion, so
                    // moving a tradable leaves defaultLotsCount unchanged.
                    if (settings.getDefaultQuantity(t) > 0) {
                        --defaultLotsCount;
                    }
                }

                // The grid row is turned into a list index through the active model, and location
                // advances so the next tradable lands just after this one.
                final int insertIndex = ((AbstractTradableTableModel)getActiveGrid().getModel()).getListIndexAt(location++);
                contracts.add(insertIndex, t);

                if (settings.getDefaultQuantity(t) > 0) {
                    ++defaultLotsCount;
                }

                if ((ungroupedContracts != null) && (t != null)) {
                    if (! ungroupedContracts.contains(t)) {
                        ungroupedContracts.addElement(t);
                    }
                }
            }

            // Select the last inserted tradable
            if (t != null) {
	            
                getActiveGrid().setSelectedTradable2(t);
                try {
    	            // location now points past the last inserted row, so location minus one
    	            // selects it. An IllegalArgumentException from the grid leaves the selection
    	            // as it was.
    	            getActiveGrid().setSelectedRow(location-1);
                } catch (IllegalArgumentException e) {
                    // the row could not be selected; keep the current selection
                }
            }

            updateDefaultLots();
            updatePullButtons();
        } catch(Exception e) {
            MessagePoster.postComponentMessage(e.getMessage(), Message.MessageSeverity.ALERT, this);
            logger.error("Failed to add Tradabales", e);
        }
        
    }
    
    /**
     * Read from the order handler, not from the grid selection.
     */
    public Tradable getSelectedTradable3() {
        return orderHandler.getSelectedTradable();
    }

    /**
     * Detaches every listener this panel added and disposes its child components and the order
     * handler, which leaves getOrderHandler returning null.
     */
    @Override
    public void dispose() {
        if (selectorButton != null) {
            selectorButton.detachSources();
        }

        if (oppositeSelectorButton != null) {
            oppositeSelectorButton.detachSources();
        }

        if (accountSelector != null) {
            accountSelector.dispose();
        }

        if (linesButton != null) {
            linesButton.removeAll();
        }

        if (lineMenu != null) {
            lineMenu.removeAll();
        }
        
        if (oneLineGrid!= null) {
            oneLineGrid.removeGridListener(this);
            oneLineGrid.removePropertyChangeListener(this);
            oneLineGrid.dispose();
        }

        if (twoLineGrid!= null) {
            twoLineGrid.removeGridListener(this);
            twoLineGrid.removePropertyChangeListener(this);
            twoLineGrid.dispose();
        }

        if (impliedsCheckBox != null) {
            impliedsCheckBox.removeActionListener(this);
        }

        if (pullMenu != null) {
            pullMenu.removeAll();
        }

        if (lotsSpinner != null) {
            lotsSpinner.dispose();
        }

        if (orderHandler != null) {
            orderHandler.dispose();
            orderHandler = null;
        }

        if (treeFilter != null) {
            treeFilter.removePropertyChangeListener(this);
        }        
        
        // Clearing fires intervalRemoved, which removes the ExpiryStatus listener from each
        // remaining tradable through listenedTradables.
        contracts.clear();
        
        tool.removePropertyChangeListener("ACTIVE_MARKETS", activeMarketsListener);
        GUISettings.getSettings().removeChangeListener(settingsListener);
    }

    @Override
    public OrderHandler getOrderHandler() {
        return orderHandler;
    }

    /**
     * True when the tradable is listed itself or appears in the sub-objects of any listed
     * contract. Null entries are skipped.
     */
    @Override
    public boolean supportsTradable(Tradable tRef) {
        boolean exists = false;

        if (contracts.contains(tRef)) {
            exists = true;
        } else {
            for (int i = 0; i < contracts.size(); i++) {
                Tradable contract = (Tradable)contracts.get(i);
                if (contract == null) {
                    continue;
                }
                List subObjects = contract.getSubObjects();

                if (subObjects != null) {
                    if (subObjects.contains(tRef)) {
                        return true;
                    }
                }
            }
        }

        return exists;
    }

    /**
     * Menu entry in the lines popup that switches to the one-line grid.
     */
    class OneLineAction extends BasicAction {
        OneLineAction() {
            super(bundle.getString("OneLine"));
            putValue(Action.SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "OneLine_image"));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            setOneLine(true);
        }
    }

    /**
     * Menu entry that switches to the two-line grid. setOneLineMode hands the rows over.
     */
    class TwoLinesAction extends BasicAction {
        TwoLinesAction() {
            super(bundle.getString("TwoLines"));
            putValue(Action.SMALL_ICON, ImageLoader.loadImageFromBundle(bundle, "TwoLines_image"));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            setOneLine(false);
        }
    }

    /**
     * Opens the font dialog for the grid that is visible. The propertyChange font sync then copies
     * the result to the other grid.
     */
    class SetFontAction extends BasicAction {
        SetFontAction() {
            super(bundle.getString("FontsActionLabel"), bundle.getString("FontsMessage"),
                GUIGrid.FONT_ACTION_ICON, bundle.getString("FontsToolTip"));
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (oneLineMode) {
                FontDialogPane.showGridFontDialog(oneLineGrid);
            } else {
                FontDialogPane.showGridFontDialog(twoLineGrid);
            }
        }
    }

    /**
     * Shared by the toolbar remove button and the Delete key binding.
     */
    private class RemoveTradableAction extends BasicAction {
        RemoveTradableAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "Remove_image"), compBundle.getString("tt_remove"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            removeSelectedContracts();
        }
    }

    /**
     * Shared by the toolbar blank-line button and the Insert key binding.
     */
    private class AddBlankLineAction extends BasicAction {
        AddBlankLineAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "BlankLine_image"), compBundle.getString("tt_blank"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            addBlankLine();
        }
    }

    /**
     * Inserts an empty DisplayTreeNode just below the first selected row, or appends it when
     * nothing is selected.
     */
    private void addBlankLine(){        
        final int[] selectedRows = getActiveGrid().getSelectedRows();
        
        if ((selectedRows != null) && (selectedRows.length > 0)) {
            final int modelRowIndex = ((AbstractTradableTableModel)getActiveGrid().getModel()).getListIndexAt(selectedRows[0]);
            DisplayTreeNode  tn = new DisplayTreeNode();
            // The first selected grid row is mapped to its list index through the model, so the
            // blank line goes right after that entry in contracts.
            contracts.add(modelRowIndex+1, tn);
            // The unfiltered list gets the blank line after the same entry when that entry is in
            // it. If the entry is absent, only contracts changes.
            if (ungroupedContracts != null) {
                final Tradable t = (Tradable)contracts.getElementAt(modelRowIndex);
                final int index = ungroupedContracts.indexOf(t);
                if (index >= 0){
                    ungroupedContracts.add(index + 1, tn);
                }
            }
        }
        // If there is no selected row, append at the end
        else {
            contracts.addElement(new DisplayTreeNode());
        }       
    }

    /**
     * Lots and account controls are shown only while no trade action is set. The result is true
     * only if both grids accept; when the one-line grid returns false, the two-line grid is not
     * called.
     */
    @Override
    public boolean handleTrade(TradeAction action) {
        setLotsControlsVisible(action == null);
        return oneLineGrid.setTradeAction(action)
          && twoLineGrid.setTradeAction(action);
    }
    
    //returns category tree filter
    public TreeFilter getTreeFilter() {
        return this.treeFilter;
    }
  

    /**
     * Removes every selected entry, clears a matching selected tradable from the order handler,
     * updates the unfiltered list and lots count, then selects the row that took the removed
     * entry's place.
     */
    private void removeSelectedContracts() {
        final AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();
        final int[] selectedRows = getActiveGrid().getSelectedRows();

        int modelRowIndex = 0;
        int clearSelectedRow = - 1;

        if ((selectedRows != null) && (selectedRows.length > 0)) {
            // Walks the selection from last to first so earlier removals do not shift rows still
            // to be read. In two-line mode it steps back two rows, one pair per tradable.
            for (int j = selectedRows.length - 1; j >= 0; ) {                    
                modelRowIndex = model.getListIndexAt(selectedRows[j]);
                
                // Entries are read through contractsView, and the same object is then removed from
                // contracts.
                final Tradable obj = (Tradable)contractsView.getElementAt(modelRowIndex);

                if ((obj != null) && (orderHandler.getSelectedTradable() == obj)) {
                    orderHandler.setSelectedTradable(null);
                }

                if ((ungroupedContracts != null) && (obj != null)) {
                    ungroupedContracts.removeElement(obj);
                }

                GUIContractSettings settings = GUISettings.getContractSettings();

                if (settings.getDefaultQuantity(obj) > 0) {
                    --defaultLotsCount;
                }

                contracts.removeElement(obj);

                // In one-line mode just reduce selection by 1
                j = oneLineMode ? j - 1 : j - 2;
            }

            restoreLineDrawingAfterRemove();

            // If rows still exist at the last removed index, that index is selected. With five
            // rows and the last one removed, index 4 is past the end, so the new last row 3 is
            // selected instead. An empty list gives -1.
            if (modelRowIndex < contractsView.getSize()) {
                clearSelectedRow = model.findRowIndex(modelRowIndex);
            } else {
                clearSelectedRow = contractsView.getSize() > 0 ?  model.findRowIndex(contractsView.getSize() - 1) : -1;
            }
            
            getActiveGrid().setSelectedRow(clearSelectedRow);
            updateDefaultLots();
            updatePullButtons();
        }
    }

    /**
     * Swaps the first selected entry with the entry above it in contracts and in the unfiltered
     * list, keeps it selected and visible, and swaps the two rows' labels.
     */
    private void moveSelectedUp() {
        final AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();
        final boolean isTwoLineGrid = model.isTwoLine();
        final int[] selectedRows = getActiveGrid().getSelectedRows();

        if ((selectedRows != null) && (selectedRows.length > 0)) {
            int aPosition = selectedRows[0];

            // The step is two rows in a two-line grid. Grid row 1 in two-line mode gives 1 - 2 =
            // -1, so the top tradable cannot move up.
            if ((aPosition - (isTwoLineGrid ? 2 : 1)) > -1) {
                final int row = getActiveGrid().viewRowToModelRow(aPosition);
                final int rowUnder = getActiveGrid().viewRowToModelRow(aPosition - (isTwoLineGrid ? 2 : 1));
                final int modelRowIndex = model.getListIndexAt(row);
                final String rowLabel = model.getRowLabel(row);
                final String rowUnderLabel = model.getRowLabel(rowUnder);

                Object contract = contracts.getElementAt(modelRowIndex);
                Object contractUnder = contracts.getElementAt(modelRowIndex - 1);

                // Removing and re-adding one index above moves the entry. The entry that was above
                // shifts down into the vacated slot.
                contracts.remove(modelRowIndex);
                contracts.add(modelRowIndex - 1, contract);
                getActiveGrid().setSelectedRow(model.findRowIndex(modelRowIndex - 1));
                getActiveGrid().scrollToRow(model.findRowIndex(modelRowIndex - 1));
                swapUngroupedEntries(contract, contractUnder);
                resetLineDrawing();
                // Labels belong to grid rows, not entries, so they are swapped explicitly to
                // follow the moved entries.
                model.setRowLabel(row, rowUnderLabel);
                model.setRowLabel(rowUnder, rowLabel);
            }
        }
    }

    /**
     * Mirror of moveSelectedUp. It moves the first selected entry one place down, and does nothing
     * when it is already the last list entry.
     */
    private void moveSelectedDown() {
        final AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();
        final boolean isTwoLineGrid = model.isTwoLine();
        final int[] selectedRows = getActiveGrid().getSelectedRows();

        if ((selectedRows != null) && (selectedRows.length > 0)) {
            int aPosition = selectedRows[0];

            if (aPosition >= 0) {
                int row = getActiveGrid().viewRowToModelRow(aPosition);
                int rowAbove = getActiveGrid().viewRowToModelRow(aPosition + (isTwoLineGrid ? 2 : 1));
                int modelRowIndex = model.getListIndexAt(row);

                // The end check uses the list index, so a move past the final entry in contracts
                // is refused before any labels are read.
                if (modelRowIndex >= (contracts.getSize() - 1)) {
                    return;
                }

                String rowLabel = model.getRowLabel(row);
                String rowAboveLabel = model.getRowLabel(rowAbove);

                Object contract = contracts.getElementAt(modelRowIndex);
                Object contractAbove = contracts.getElementAt(modelRowIndex + 1);

                contracts.remove(modelRowIndex);
                contracts.add(modelRowIndex + 1, contract);
                getActiveGrid().setSelectedRow(model.findRowIndex(modelRowIndex + 1));
                getActiveGrid().scrollToRow(model.findRowIndex(modelRowIndex + 1));
                swapUngroupedEntries(contract, contractAbove);
                resetLineDrawing();
                model.setRowLabel(row, rowAboveLabel);
                model.setRowLabel(rowAbove, rowLabel);
            }
        }
    }

    /**
     * Swaps the two entries' positions in the unfiltered list so a later restore keeps the order
     * the user just set. It does nothing while no filter list exists.
     */
    private void swapUngroupedEntries(Object contract, Object contractAbove) {
        if (ungroupedContracts != null) {
            int indexContract = ungroupedContracts.indexOf(contract);
            int indexUnder = ungroupedContracts.indexOf(contractAbove);

            ungroupedContracts.remove(indexContract);
            ungroupedContracts.add(indexContract, contractAbove);
            ungroupedContracts.remove(indexUnder);
            ungroupedContracts.add(indexUnder, contract);
        }
    }

    /**
     * The move actions and the one-line font handler call this before rows or fonts change under
     * an open editor.
     */
    private void resetLineDrawing(){
        // Cancel any running cell edit
        ((LineControllingTableUI)getActiveGrid().getTableUI()).cancelEdit();
    }

    /**
     * Called once after a batch removal, before the new selection is set.
     */
    private void restoreLineDrawingAfterRemove(){
        ((LineControllingTableUI)getActiveGrid().getTableUI()).removeEditor();
    }

    /**
     * Used by applyLots so that lots are not applied while no tradable is selected and the grid's
     * editor holds focus.
     */
    private boolean shouldIgnoreLots() {
        final LineControllingTableUI btui = ((LineControllingTableUI)getActiveGrid().getTableUI());

        // Lots are ignored while no tradable is selected and the cell editor has the focus
        return ((getOrderHandler().getSelectedTradable() == null) && btui.hasEditorFocus());
    }

    // Implementation of the ListDataListener
    @Override
    public void intervalAdded(ListDataEvent e) {
        // Only events from contracts matter. Each new Tradable gets an ExpiryStatus listener so
        // purged entries can be removed, and the mirror list gets the same entry at the same
        // index.
        if (e.getSource() != contracts) {
            return;
        }

        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            if (contracts.get(i) instanceof Tradable) {
                ((Tradable)contracts.get(i)).addPropertyChangeListener("ExpiryStatus", this);
            }

            listenedTradables.add(i, contracts.get(i));
        }
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        // Listeners are taken off the mirrored entries, because the removed objects are no longer
        // in contracts when this event arrives.
        if (e.getSource() != contracts) {
            return;
        }

        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            Tradable t = (Tradable)listenedTradables.get(i);

            if (t instanceof Tradable) {
                t.removePropertyChangeListener("ExpiryStatus", this);
            }
        }

        // DefaultListModel.removeRange includes both ends, which matches the inclusive interval in
        // the event.
        listenedTradables.removeRange(e.getIndex0(), e.getIndex1());
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
    }
    
    /**
     * Hiding the button also restores hidden rows and unselects it, so no active-market filter is
     * left on that the user cannot turn off.
     */
    public void setActiveMarketVisible(boolean isVisible) {
        activeMarketButton.setVisible(isVisible);

        if (! isVisible) {
            restoreUngroupedContracts();
            activeMarketButton.setSelected(false);
        }

        addBlankLineButton.setEnabled(! treeFilter.isActive() && ! activeMarketButton.isSelected());
    }

    private class UpAction extends BasicAction {
        UpAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "Up_image"), compBundle.getString("tt_up"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            moveSelectedUp();
        }
    }

    private class DownAction extends BasicAction {
        DownAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "Down_image"), compBundle.getString("tt_down"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            moveSelectedDown();
        }
    }

    /**
     * Selecting applies the active-market filter and unselecting restores all rows. Blank lines
     * are then enabled only while no filter is on.
     */
    private class ActiveMarketAction extends BasicAction {
        ActiveMarketAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "ActiveMarketOnIcon"), compBundle.getString("tt_active_market"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            if (activeMarketButton.isSelected()) {
                applyActiveMarketFilter(true);
            } else {
                restoreUngroupedContracts();
            }

            addBlankLineButton.setEnabled(! treeFilter.isActive() && ! activeMarketButton.isSelected());
        }
    }
    
    /**
     * Resizing on both grids is the inverse of the button's selected state, matching the setup in
     * createToolBar.
     */
    private class ResizeRowAction extends BasicAction {       
        public ResizeRowAction() {
            super(null, null, ImageLoader.loadImageFromBundle(compBundle, "ResizeRowOnIcon"), compBundle.getString("tt_resize_row"));
            setProxyEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {            
            oneLineGrid.setCellHeightResizingEnabled(! resizeRowButton.isSelected());            
            twoLineGrid.setCellHeightResizingEnabled(! resizeRowButton.isSelected());
        }       
    }

    /**
     * True when the tradable has a Price at that level whose volume is not zero.
     */
    private boolean hasPositionAt(Tradable t, int level) {
        final Price price = t.getLevel(level);

        return (price != null) && (price.getVolume() != 0);
    }

    /**
     * Re-inserts every entry missing from contracts at its index in the unfiltered list, walking
     * in order so earlier inserts make later indexes valid, then drops the unfiltered list.
     */
    private void restoreUngroupedContracts() {
        if (ungroupedContracts != null) {
            final AbstractTradableGrid grid = oneLineMode ? oneLineGrid : twoLineGrid;
            Tradable preservedSelection = grid.getSelectedTradable2();

            for (int i = 0, len = ungroupedContracts.size(); i < len; ++i) {
                Object obj = ungroupedContracts.get(i);

                if (! (contracts.contains(obj))) {
                    contracts.add(ungroupedContracts.indexOf(obj), obj);
                }

                // When the previously selected tradable is met, the grid's current last row is
                // selected.
                if ((preservedSelection != null) && (obj != null) && preservedSelection.equals(obj)) {
                    preservedSelection = null;
                    grid.setSelectedRow(grid.getModel().getRowCount() - 1);
                }
            }

            // Null signals that nothing is hidden. The next filter pass takes a fresh snapshot of
            // contracts.
            ungroupedContracts = null;
        }
    }

    /**
     * Snapshots contracts into ungroupedContracts if no snapshot exists, then removes the entries
     * that fail the filter from contracts. When includeImplieds is true an entry must pass the
     * active-market test and any active tree filter; when false only the tree filter decides.
     */
    private void applyActiveMarketFilter(boolean includeImplieds) {
        if (ungroupedContracts == null) {
            // Construct model again
            ungroupedContracts = new DefaultListModel();

            for (int i = 0, len = contracts.size(); i < len; ++i) {
                ungroupedContracts.addElement(contracts.get(i));
            }
        }

        // The loop runs once per original entry, while index advances only past kept entries. For
        // example, after removing the entry at index 2, the next entry is also read at index 2.
        for (int i = 0, index = 0, len = contracts.size(); i < len; ++i) {
            Object obj = contracts.get(index);

            if (! (obj instanceof Tradable)) {
                // Skip entries that are not tradables
                ++index;

                continue;
            }

            Tradable t = (Tradable)obj;
            boolean visible = false;
            if (includeImplieds) {
                visible = passesActiveMarketFilter(t)
                  && (! treeFilter.isActive() || treeFilter.accepts(t));
            } else {
                visible = treeFilter.accepts(t);
            }

            if (visible) {
                ++index;

                continue;
            }

            // If removing the row loses the grid's selected tradable, the last row (one-line) or
            // the last two-row pair's first row (two-line) is selected.
            if (index < contracts.size()) {
                final AbstractTradableGrid grid = oneLineMode ? oneLineGrid : twoLineGrid;
                final Tradable preservedSelection = grid.getSelectedTradable2();

                contracts.remove(index);

                if ((preservedSelection != null) && (grid.getSelectedTradable2() == null)) {
                    if (oneLineMode) {
                        grid.setSelectedRow(grid.getModel().getRowCount() - 1);
                    } else {
                        grid.setSelectedRow(grid.getModel().getRowCount() - 2);
                    }
                }
            }
        }
    }

    /**
     * Passes when the tradable has volume at level 0, 1 or 5. Levels 2 and 3 also count, but only
     * while the implieds checkbox is selected.
     */
    private boolean passesActiveMarketFilter(Tradable t) {
        return hasPositionAt(t, 0)
              || hasPositionAt(t, 1)
              || hasPositionAt(t, 5)
              || (impliedsCheckBox.isSelected()
                  && (hasPositionAt(t, 2) || hasPositionAt(t, 3)));
    }

    /**
     * Wraps a single tradable so it gets the same dedupe, row cap, selection and lots handling as
     * updateTradables.
     */
    @Override
    public void updateTradable(Tradable tradable) {
        ArrayList<Tradable> tlist = new ArrayList<Tradable>(1);
        tlist.add(tradable);
        updateTradables(tlist);
    }

    /** Inserts the tradable at the given index if it is not listed yet. */
    public void insertTradable(final Tradable tradable, final int index) {
        // An index equal to the size appends the tradable. Unlike insertTradables, this does not
        // touch the lots count, the unfiltered list or the selection.
        if (!contracts.contains(tradable) && (index < contracts.size()+1)) {
            contracts.add(index, tradable);
        }
    }
    
    /**
     * Drag feedback is not customised. Only the final drop is handled.
     */
    @Override
    public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dropTargetDragEvent) {
    }

    @Override
    public void dragExit(DropTargetEvent dropTargetEvent) {
    }

    /**
     * Protected so subclasses can accept another flavor. canAcceptDrop and drop both read transfer
     * data with it.
     */
    protected DataFlavor getTradableFlavor() {
        return TradableListTransferable.PATS_TRADABLE_FLAVOUR;
    }

    /**
     * Rejects the drop when canAcceptDrop fails. Otherwise it copies the dropped tradables into
     * the list at the row under the pointer, or after the last row.
     */
    @Override
    public void drop(DropTargetDropEvent dropTargetDropEvent) {
        if (!canAcceptDrop(dropTargetDropEvent)) {
            dropTargetDropEvent.rejectDrop();

            return;
        }
        
        dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_COPY);

        final Transferable tr = dropTargetDropEvent.getTransferable();
        final Point point = dropTargetDropEvent.getLocation();
        // rowAtPoint returns -1 below the last row, which appends at the model's row count.
        final int index = getActiveGrid().rowAtPoint(point);
        final DataFlavor tradableFlavor = getTradableFlavor();

        // Insert at the dropped row, or append when dropped below the rows
        try {
            if (index > -1) {
                insertTradables((ArrayList<Tradable>)tr.getTransferData(tradableFlavor), index);
                            
            } else {
                insertTradables((ArrayList<Tradable>)tr.getTransferData(tradableFlavor), getActiveGrid().getModel().getRowCount());
            }
        } catch(Exception e) {
            logger.error("Failed when accepting drop: ", e);
        }

        dropTargetDropEvent.dropComplete(true);
    }

    /**
     * Rejects any transfer whose data cannot be read in the tradable flavor. Dropping more than 25
     * tradables first asks for confirmation, and anything but Yes rejects the drop.
     */
    private boolean canAcceptDrop(DropTargetDropEvent dropTargetDropEvent) {            
        try {
            ArrayList<Tradable> tradables = (ArrayList<Tradable>)dropTargetDropEvent.getTransferable().getTransferData(getTradableFlavor());
            int numContracts = tradables.size();
            
            if (numContracts > 25) {
                int result = DialogPane.showConfirmDialog(null, 
                    MessageFormat.format(bundle.getString("ContractNumberConfirmation") + " " + numContracts, getName()),
                    bundle.getString("LargeContractWarning"), JOptionPane.YES_NO_OPTION);
                  
                if (result != JOptionPane.YES_OPTION) {
                    return false;
                }
            }
        }  catch(Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Every row edit and selection query goes through this, so it follows the current line mode.
     */
    public AbstractTradableGrid getActiveGrid() {
        return getGrid(oneLineMode);
    }

    private AbstractTradableGrid getGrid(final boolean oneLineGrid) {
        if (oneLineGrid) {
            return this.oneLineGrid;
        } else {
            return this.twoLineGrid;
        }
    }

    public boolean isOneLineMode() {
        return oneLineMode;
    }

    @Override
    public void gridRowSelectionChanged(GridEvent gridEvent) {
        // Only a row selection change updates the selected tradable.
        if (gridEvent.getEventType() == GridEvent.ROW_SELECTION_CHANGED) {
            // When rows exist and one is selected, the first selected row's tradable goes to the
            // order handler, but only if it differs from the last one sent. An empty selection
            // clears the handler's tradable.
            final int[] selectedRows = getActiveGrid().getSelectedRows();

            if ((contracts.getSize() > 0) && (selectedRows.length > 0)) {
                final Tradable selectedRow = ((AbstractTradableTableModel)getActiveGrid().getModel()).getTradableAt(getActiveGrid().getSelectedRows()[0]);

                if (selectedRow != lastSelectedTradable) {
                    lastSelectedTradable = selectedRow;
                    orderHandler.setSelectedTradable(selectedRow);
                }
            } else {
                orderHandler.setSelectedTradable(null);
            }

            updatePullButtons();
        }
    }

    @Override
    public void gridFocusCellChanged(GridEvent gridEvent) {
    }

    @Override
    public void gridActiveCellChanged(GridEvent gridEvent) {
    }

    /**
     * A click selects the clicked row's tradable in the order handler only when the
     * select-on-click setting is on. The default trader account check runs either way.
     */
    @Override
    public void gridCellClicked(GridEvent gridEvent) {
        AbstractTradableTableModel model = (AbstractTradableTableModel)getActiveGrid().getModel();

        if (GUISettings.getGeneralSettings().isSelectOnClick()) {
            Tradable t = model.getTradableAt(gridEvent.getRow());
            orderHandler.setSelectedTradable(t);
        }

        orderHandler.checkDefaultTraderAccount();
    }

    @Override
    public void gridCellDoubleClicked(GridEvent gridEvent) {
    }

    // DockAreaOwner
    @Override
    public boolean addDockable(String displayName, DockType dockType, DockableManagedWindow dockableManagedWindow) {
        // Places a component-based dockable into the panel for its dock type; leftPanel and
        // rightPanel are the targets for LEFT and RIGHT. A dockable that is also a TradeAction is
        // passed to handleTrade, which hides the lots controls.
        if (dockableManagedWindow instanceof Component) {
            Component managedWindow = (Component)dockableManagedWindow;

            if (dockType == DockType.BOTTOM) {
                bottomPanel.add(managedWindow);
            } else if (dockType == DockType.TOP) {
                topPanel.add(managedWindow);
            } else if (dockType == DockType.LEFT) {
                leftPanel.add(managedWindow);
            } else if (dockType == DockType.RIGHT) {
                rightPanel.add(managedWindow);
            }
        }

        if (dockableManagedWindow instanceof TradeAction) {
            handleTrade((TradeAction)dockableManagedWindow);
        }

        revalidate();
        // Any open lots spinner popup is hidden after the layout changes.
        updateLotsSpinner();

        return true;
    }

    /**
     * Hides the spinner's popup only when one is showing.
     */
    private void updateLotsSpinner() {
        if ((lotsSpinner != null) && lotsSpinner.isPopupShowing()) {
            lotsSpinner.hideSpinnerPopup();
        }
    }

    /**
     * Removes the component from all four dock panels, whichever one holds it. When remove is true
     * and the dockable is a TradeAction, handleTrade(null) shows the lots controls again.
     */
    @Override
    public void placeWindow(String displayName, DockableManagedWindow dockableManagedWindow, boolean remove) {
        if (dockableManagedWindow instanceof Component) {
            Component managedWindow = (Component)dockableManagedWindow;

            bottomPanel.remove(managedWindow);
            topPanel.remove(managedWindow);
            rightPanel.remove(managedWindow);
            leftPanel.remove(managedWindow);
        }

        if ((dockableManagedWindow instanceof TradeAction) && remove) {
            handleTrade((TradeAction)null);
        }

        updateLotsSpinner();
    }

    /**
     * @param displayName
     * @return a TradingContext for this panel's tab, order handler and selected tradable.
     */
    @Override
    public TradingContext getTradingContext(String displayName, boolean dialogRequested) {
        // Runs the default trader account check before building a context from this panel's tab,
        // order handler and the handler's selected tradable.
        orderHandler.checkDefaultTraderAccount();

        return new TradingContext(TabbableComponent.findTabbableComponent((JPanel) this), orderHandler, getSelectedTradable3(), dialogRequested);
    }

    /**
     * Copies both grid layouts from another panel, then switches to that panel's line mode through
     * setOneLine.
     */
    public void copyFrom(ContractTablePanel src) {
        oneLineGrid.copyLayoutFrom(src.getGrid(true));
        twoLineGrid.copyLayoutFrom(src.getGrid(false));
        setOneLine(src.oneLineMode);
    }
    
    /**
     * ArrayList.removeRange is protected, so this subclass makes it public. updateTradables and
     * insertTradables use it to cut off entries beyond the row cap.
     */
    public class RemovableRangeArrayList<T> extends ArrayList<T> {
        public RemovableRangeArrayList(Collection<T> initList) {
            super(initList);
        }
        
        @Override
        public void removeRange(int fromIndex, int toIndex){
            super.removeRange(fromIndex, toIndex);
        }
    }
        
    /**
     * Mirrors the order handler's IMPLIEDS property into the checkbox. JCheckBox.setSelected does
     * not fire ActionEvents, so this does not loop back through actionPerformed.
     */
    private class OrderHandlerListener implements PropertyChangeListener {        
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals(C_USE_IMPLIEDS)) {
                Boolean newValue  = (Boolean)evt.getNewValue();
                if(newValue.booleanValue() != impliedsCheckBox.isSelected()){
                    impliedsCheckBox.setSelected(newValue);
                }    
            }            
        }
    }

    /**
     * Tells the order handler whether defaultLotsCount is zero or more.
     */
    private void updateDefaultLots() {
        if (orderHandler != null) {
            orderHandler.enableDefaultLots(defaultLotsCount >= 0);
        }
    }

    /**
     * Enables both pull buttons when the selection is one named tradable, or both rows of one
     * tradable in two-line mode. The bar button is then disabled again for tradables on a
     * SyntheticExchange.
     */
    private void updatePullButtons() {
        if ((orderHandler == null) || ((pullTradeButton == null) && (pullTradeBarButton == null))) {
            return;
        }

        boolean shouldEnable = false;
        final int[] selectedRows = getActiveGrid().getSelectedRows();

        if ((selectedRows != null) && (selectedRows.length > 0)) {
            final int row = ((AbstractTradableTableModel)getActiveGrid().getModel()).getListIndexAt(selectedRows[0]);
            final Tradable selectedRow = (Tradable)contractsView.getElementAt(row);

            // In two-line mode a tradable spans an even row and the next odd row. Selecting rows 4
            // and 5 counts as one tradable, while rows 5 and 6 do not.
            if ((selectedRows.length == 1) && hasName(selectedRow)) {
                shouldEnable = true;
            } else if ((selectedRows.length == 2) && ! oneLineMode && hasName(selectedRow) && ((selectedRows[1]
              - selectedRows[0]) == 1) && ((selectedRows[0] % 2) == 0)) {
                // Both rows of one tradable selected in two-line mode
                shouldEnable = true;
            }
        }

        pullTradeBarButton.setEnabled(shouldEnable);
        pullTradeButton.setEnabled(shouldEnable);

        if (shouldEnable) {
            final Tradable tradable = orderHandler.getSelectedTradable();

            // Modify button depending on exchange
            if ((tradable != null) && tradable.getExchange() instanceof SyntheticExchange) {
                pullTradeBarButton.setEnabled(false);
            }
        }
    }

    /**
     * A tradable counts as named when its exchange code is neither null nor empty. Blank lines are
     * expected to fail this test.
     */
    private boolean hasName(Tradable contract) {
        return ((contract != null) && (contract.getExchangeCode() != null) && ! (contract.getExchangeCode().isEmpty()));
    }

    /**
     * Always true. Subclasses may override it.
     */
    public boolean canAcceptTradables() {
        return true;
    }

    /**
     * Shows or hides the lots and account controls together, as handleTrade does when a trade
     * action is docked or removed.
     */
    public void setLotsControlsVisible(boolean value) {        
        lotsLabel.setVisible(value);
        lotsSpinner.setVisible(value);
        accountLabel.setVisible(value);
        accountSelector.setVisible(value);
    }
    
    /**
     * Any settings change may alter default quantities, so the count is rebuilt from the current
     * rows instead of being adjusted.
     */
    private class SettingsListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            GUIContractSettings settings = GUISettings.getContractSettings();
            defaultLotsCount = 0;

            for (int i = 0, len = contracts.size(); i < len; ++i) {
                if (settings.getDefaultQuantity((Tradable)contracts.get(i)) > 0) {
                    ++defaultLotsCount;
                }
            }

            updateDefaultLots();
            updatePullButtons();
        }
    }

    /**
     * Follows the tool's ACTIVE_MARKETS changes. Turning the flag off hides the button and
     * restores any rows that the filter removed.
     */
    private class ActiveMarketsPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            setActiveMarketVisible(tool.isActiveMarkets());
        }
    }
}
