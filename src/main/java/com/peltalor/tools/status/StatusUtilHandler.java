/*
 * Backs a status tool's order grids with a map of named Swing actions (detail, recap, resubmit,
 * print, export, and the filter and sort dialogs) and with the completed and working filters and
 * sort settings the grids read. The handler listens to its order handler. Every property change
 * recomputes which actions are enabled, and a change of selected orders moves an "orderInfo"
 * listener from the old selection to the new one. The filter and sort dialogs share one static
 * tabbed pane that buildTabs creates lazily, so all instances use it. Confirming a dialog copies
 * the panel values into the filter or sort and fires the matching property. Filters and sorts are
 * created by their getters and are persisted under their own preference nodes, together with the
 * recap window position and the last export directory.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.core.common.OtherTradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendAction;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.status.filter.FunnelFilterDialog;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.PreferencesStateful;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Handles the order actions, filters and sorts of a status tool.
 */
public class StatusUtilHandler implements PreferencesStateful, ActionListener, PropertyChangeListener {
    /**
     * Supplies every action name, icon, dialog title and error text used here;
     * ResourceBundle.getString throws MissingResourceException for a key the bundle lacks, so each
     * key passed below must exist.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    private static final Icon filterIcon = ImageLoader.loadImageFromBundle(bundle, "Filter_image");
    /**
     * Greyed variant that FunnelFilterAction swaps in while it is disabled.
     */
    private static final Icon filterIconInactive = ImageLoader.createDisabledIcon(filterIcon);

    private static final Icon clearFilterIcon = ImageLoader.loadImageFromBundle(bundle, "ClearFilter_image");
    /**
     * Greyed variant that ClearFilterAction shows while no filter is active.
     */
    private static final Icon clearFilterIconInactive = ImageLoader.createDisabledIcon(clearFilterIcon);

    private static final Logger logger = Logger.getLogger(StatusUtilHandler.class);

    /** Property name fired when selected orders change. */
    public static final String SELECTED_ORDERS_PROPERTY = "selectedOrders";
    /** Property name fired when completed sort changes, */
    public static final String COMPLETED_SORT_PROPERTY = "completedSort";
    /** Property name fired when the completed (functional, real) filter changes. */
    public static final String COMPLETED_FILTER_PROPERTY = "completedFilter";
    /** Property name fired when working sort changes. */
    public static final String WORKING_SORT_PROPERTY = "workingSort";
    /** Property name fired when the working (functional, real) filter changes. */
    public static final String WORKING_FILTER_PROPERTY = "workingFilter";
    /** Property name fired when the completed GUI contents is cleared. */
    public static final String CLEAR_COMPLETED_PROPERTY = "clearCompleted";
    /** Property name fired when the working GUI contents is cleared. */
    public static final String CLEAR_WORKING_PROPERTY = "clearWorking";

    /** Action name for the printing of selected order. */
    public static final String PRINT_SELECTED_ORDER_ACTION = "PrintSelectedOrder";
    /** Action name for launching the detail screen. */
    public static final String DETAIL_ACTION = "Detail";
    /** Action name for the performing the order recapitulation. */
    public static final String RECAP_ACTION = "Recap";
    /** Action name for resubmitting the buy/sell balance of orders. */
    public static final String RESUBMIT_BALANCE_ACTION = "ResubmitBalance";
    /** Action name for resubmitting the buy/sell balance of inactive orders. */
    public static final String RESUBMIT_BALANCE_INACTIVE_ACTION = "ResubmitBalanceInactive";
    /** Action name for resubmitting the full buy/sell size of orders. */
    public static final String RESUBMIT_TOTAL_ACTION = "ResubmitTotal";
    /** Action name for resubmitting the full buy/sell size of inactive orders. */
    public static final String RESUBMIT_TOTAL_INACTIVE_ACTION = "ResubmitTotalInactive";
    /** Action name for launching of the export screen. */
    public static final String EXPORT_ACTION = "Export";
    /** Action name for menu item translated to English language. */
    public static final String EXPORT_ACTION_ENGLISH_LANGUAGE = "ExportEnglish";
    /** Action name for menu item translated to the local language. */
    public static final String EXPORT_ACTION_LOCAL_LANGUAGE = "ExportLocal";
    /** Action name for enabling of the Near Orders filter */
    public static final String NEAR_ORDERS_ACTION = "NearOrders";
    /** Action name for querying the order on the exchange. */
    public static final String QUERY_ACTION = "Query";
    /** Action name for launching the working order screen. */
    public static final String WORKING_ACTION = "Working";
    /** Action name for launching the completed orders screen. */
    public static final String COMPLETED_ACTION = "Completed";
    /** Constant value for the completed orders filter node name in preferences. */
    public static final String COMPLETED_FILTER_NODE_NAME = "completedFilter";
    /** Constant value for the working orders filter node name in preferences. */
    public static final String WORKING_FILTER_NODE_NAME = "workingFilter";
    /** Constant value for the completed orders sort node name in preferences. */
    public static final String COMPLETED_SORT_NODE_NAME = "completedSort";
    /** Constant value for the working orders sort node name in preferences. */
    public static final String WORKING_SORT_NODE_NAME = "workingSort";
    
    /* Export file directory node name */
    private static final String EXPORT_FILE_DIR_NODE_NAME = "exportFileDirectory";

    private ComboBoxModel comboBoxModel;

    /**
     * Created on the first addPropertyChangeListener call; firePropertyChange does nothing while
     * it is null, and release sets it back to null, which drops every registered listener at once.
     */
    private PropertyChangeSupport propertyChangeSupport;

    /** Map with the StatusAction objects registered. */
    private HashMap<String, StatusAction> actions;

    /**
     * Source of the current selection for every action; the constructor registers this handler on
     * it, so its property changes reach propertyChange.
     */
    private OrderHandler orderHandler;

    /**
     * Passed into the TradingContext when resubmitOrders opens a fresh trade ticket window.
     */
    private TabbableComponent parentComponent;

    /**
     * Window ancestor of the last action's event source; each action overwrites it before showing
     * a dialog, and StatusAction's error dialog reuses whatever value it holds at that moment.
     */
    private Component dialogParent;

    /**
     * Created already enabled by getSecondaryFilter; saveState does not persist it, unlike the
     * working and completed filters.
     */
    private StatusFilter secondaryFilter;

    /**
     * Stays null until getWorkingFilter runs, either from the working dialog or from loadState;
     * the print dialog offers its filter option only when this or completedFilter exists.
     */
    private StatusFilter workingFilter;

    /**
     * Created lazily by getCompletedFilter and filled from the dialog panel only in
     * applyCompletedFilter after the user confirms.
     */
    private StatusFilter completedFilter;

    /**
     * Stays null until getWorkingSort; while null, the working dialog lets the sort panel load its
     * default orders.
     */
    private TableSortSettings workingSort;

    /**
     * Stays null until getCompletedSort; saveState skips it while null, so no preference node is
     * written for it.
     */
    private TableSortSettings completedSort;

    /* Local cache of the order selection panel. */
    private static OrderSelectionPanel sortPanel;

    /* Local cache of the order filter panel. */
    private static StatusFilterPanel filterPanel;

    /* Local cache of the window with filter and sort panels. */
    private static JTabbedPane jTab;

    /* True for completed, false for working mode */
    private boolean completedMode = true;

    /* Main desktop window */
    private BaseDesktop desktopWindow = null;

    /* Order dockable */
    private OrderHandlingDockable orderDockable;

    /**
     * List of active order grids.
     */
    private List<AbstractStatusOrderGrid> orderGrids = new ArrayList<AbstractStatusOrderGrid>();

    /* Control key */
    private static boolean isControlDown = false;

    static {
        // Runs once per class load: a toolkit-wide listener records whether Ctrl was held during
        // the most recent mouse event anywhere in the application, in a static flag shared by all
        // handlers.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                // MOUSE_EVENT_MASK limits delivery to mouse events, so the cast to MouseEvent
                // holds for every event this listener receives.
                isControlDown = ((MouseEvent) event).isControlDown();
            }
        }, AWTEvent.MOUSE_EVENT_MASK);
    }

    /* Cache of orders selected in the grid. */
    private Order[] selectedOrders;

    /** Cached instance of the recap panel. */
    private RecapPanel recapPanel;
    
    /** Recap location key */
    private static String RECAP_LAST_X_LOCATION = "recap-x-loc";
    /**
     * Preference keys for the recap window position; saveState writes x and y only when a cached
     * recap panel exists, and loadState reads both with 0 as the default.
     */
    private static String RECAP_LAST_y_LOCATION = "recap-Y-loc";

    /**
     * Set by loadState to (0,0) when no position was saved; RecapAction applies it only once, when
     * it first creates the shared recap panel.
     */
    private Point recapLocation;

    /**
     * Creates an instance.
     * 
     * @param parentComponent component containing the status tool
     * @param orderHandler orderHandler
     */
    public StatusUtilHandler(TabbableComponent parentComponent, OrderHandler orderHandler) {
        // Fields must be set before initActionStates, which reads the order handler's selection.
        this.parentComponent = parentComponent;
        this.orderHandler = orderHandler;
        // From here on, every change the handler fires re-runs updateActionStates through
        // propertyChange; release removes this registration.
        this.orderHandler.addPropertyChangeListener(this);

        // The map must be filled before initActionStates looks actions up by name; an override of
        // registerActions that leaves out any name used there makes getAction return null and the
        // call fail.
        actions = new HashMap<String, StatusAction>();
        registerActions(actions);
        initActionStates();
    }

    /**
     * Returns the named action.
     * 
     * @param name the action name.
     * @return BasicAction action
     */
    public BasicAction getAction(String name) {
        // Returns null for a name registerActions did not put in the map.
        return actions.get(name);
    }

    /**
     * Sets the desktop window.
     * 
     * @param desktopWindow window
     */
    public void setDesktopWindow(BaseDesktop desktopWindow) {
        this.desktopWindow = desktopWindow;
    }
    
    /**
     * Adds a property change listener.
     * 
     * @param listener listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Lazy creation keeps the handler silent until the first listener arrives.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener.
     * 
     * @param listener listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // Does nothing when no listener was ever added or after release has cleared the support
        // object.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * Detaches the handler from the order handler and from the selected orders. The panel and tab
     * caches are static, so clearing them also forces every other handler to rebuild the dialog on
     * its next use.
     */
    public void release() {
        if (orderHandler != null) {
            orderHandler.removePropertyChangeListener(this);
        }
        comboBoxModel = null;
        propertyChangeSupport = null;

        jTab = null;
        sortPanel = null;
        completedFilter = null;
        completedSort = null;
        filterPanel = null;
        workingFilter = null;
        workingSort = null;

        // The array is non-null only after a selected-orders change has run updateOrderListeners,
        // so nothing is detached if the selection never changed.
        if (selectedOrders != null) {
            for (Order ord : selectedOrders) {
                ord.removePropertyChangeListener(this);
            }
        }
    }

    /**
     * Overridable hook that binds one action to each public action-name constant; the two
     * ExportActionMenu entries differ only in the locale they export with and the label that
     * locale earns.
     */
    protected void registerActions(HashMap<String, StatusAction> actions) {
        actions.put(PRINT_SELECTED_ORDER_ACTION, new PrintSelectedOrderAction());
        actions.put(EXPORT_ACTION, new ExportAction());
        // Locale.ROOT normally differs from the default locale, so this entry takes the English
        // menu label in ExportActionMenu's constructor.
        actions.put(EXPORT_ACTION_ENGLISH_LANGUAGE, new ExportActionMenu(Locale.ROOT));
        actions.put(EXPORT_ACTION_LOCAL_LANGUAGE, new ExportActionMenu(Locale.getDefault()));
        actions.put(WORKING_ACTION, new WorkingAction());
        actions.put(COMPLETED_ACTION, new CompletedAction());
        actions.put(DETAIL_ACTION, new DetailAction());
        actions.put(RECAP_ACTION, new RecapAction());
        actions.put(RESUBMIT_BALANCE_ACTION, new ResubmitBalanceAction());
        actions.put(RESUBMIT_TOTAL_ACTION, new ResubmitTotalAction());
        actions.put(RESUBMIT_BALANCE_INACTIVE_ACTION, new ResubmitBalanceInactiveAction());
        actions.put(RESUBMIT_TOTAL_INACTIVE_ACTION, new ResubmitTotalInactiveAction());
        actions.put(QUERY_ACTION, new QueryAction());
        actions.put(NEAR_ORDERS_ACTION, new NearOrdersAction());
    }

    /**
     * Sets the starting enablement before any property change arrives. With a selection present,
     * the resubmit actions are switched on without checking each order; updateActionStates applies
     * the per-order rules on the first change.
     */
    protected void initActionStates() {
        getAction(PRINT_SELECTED_ORDER_ACTION).setEnabled(true);
        getAction(EXPORT_ACTION).setEnabled(true);
        getAction(EXPORT_ACTION_ENGLISH_LANGUAGE).setEnabled(true);
        getAction(EXPORT_ACTION_LOCAL_LANGUAGE).setEnabled(true);
        getAction(WORKING_ACTION).setEnabled(true);
        getAction(COMPLETED_ACTION).setEnabled(true);
        getAction(NEAR_ORDERS_ACTION).setEnabled(true);
        // Only null counts as no selection here, so an empty array enables the order actions too.
        if (orderHandler.getSelectedOrders() != null) {
            getAction(DETAIL_ACTION).setEnabled(true);
            getAction(RECAP_ACTION).setEnabled(true);
            getAction(QUERY_ACTION).setEnabled(true);
            getAction(RESUBMIT_BALANCE_ACTION).setEnabled(true);
            getAction(RESUBMIT_TOTAL_ACTION).setEnabled(true);
            getAction(RESUBMIT_BALANCE_INACTIVE_ACTION).setEnabled(true);
            getAction(RESUBMIT_TOTAL_INACTIVE_ACTION).setEnabled(true);
        } else {
            getAction(DETAIL_ACTION).setEnabled(false);
            getAction(RECAP_ACTION).setEnabled(false);
            getAction(QUERY_ACTION).setEnabled(false);
        }
    }

    /**
     * Recomputes enablement from the session's order lists and the handler's current selection. It
     * runs on every property change, after a filter or sort dialog is confirmed, and at the end of
     * loadState. The flags start false, so any condition that is not met leaves its action
     * disabled.
     */
    protected void updateActionStates() {
        boolean enableCompletedWorking = false;
        boolean enableExports = false;
        boolean enableDetail = false;
        boolean enableRecap = false;
        boolean enableQuery = false;
        boolean enableResubmit = false;

        // Reads the session from the global session context; a missing session at this point would
        // fail at the next line.
        Session session = SessionContext.getSessionContext().getSession();
        // Print and the two export menu entries need only one of the two order lists to exist.
        if ((session.getOrderManager().getCompletedOrders() != null) || (session.getOrderManager().getWorkingOrders() != null)) {
            enableCompletedWorking = true;
            enableExports = true;
        }
        if (orderHandler.getSelectedOrders() != null) {
            GUITradingSettings settings = GUISettings.getTradingSettings();
            // for detail only one order should be selected
            if (orderHandler.getSelectedOrders().length == 1) {
                enableQuery = true;
                enableDetail = true;
            }
            // for recap, only one or more selected
            if (orderHandler.getSelectedOrders().length >= 1) {
                enableRecap = true;
                Order[] selectedOrders = orderHandler.getSelectedOrders();
                
                // multiple orders cannot be resubmitted in shared ticket mode
                enableResubmit = true;
                if (selectedOrders.length != 0) {
                    if (selectedOrders.length <= 1 || !settings.isSharedTicket()) {
                        for (int i = 0; i < selectedOrders.length; i++) {
                            if (!isResubmittable(selectedOrders[i])) {
                                enableResubmit = false;
                                break;
                            }
                        }
                    } else {
                        enableResubmit = false;
                    }
                }
            }
        }
        // EXPORT_ACTION and the working and completed dialog actions are not set here, so they
        // keep the state initActionStates gave them.
        getAction(PRINT_SELECTED_ORDER_ACTION).setEnabled(enableCompletedWorking);
        getAction(DETAIL_ACTION).setEnabled(enableDetail);
        getAction(RECAP_ACTION).setEnabled(enableRecap);
        getAction(RESUBMIT_BALANCE_ACTION).setEnabled(enableResubmit);
        getAction(RESUBMIT_TOTAL_ACTION).setEnabled(enableResubmit);
        getAction(RESUBMIT_BALANCE_INACTIVE_ACTION).setEnabled(enableResubmit);
        getAction(RESUBMIT_TOTAL_INACTIVE_ACTION).setEnabled(enableResubmit);
        getAction(QUERY_ACTION).setEnabled(enableQuery);
        getAction(EXPORT_ACTION_ENGLISH_LANGUAGE).setEnabled(enableExports);
        getAction(EXPORT_ACTION_LOCAL_LANGUAGE).setEnabled(enableExports);
        getAction(NEAR_ORDERS_ACTION).setEnabled(true);
    }

    /**
     * Fires a property change.
     * 
     * @param propertyName name of the property
     * @param oldValue previous value
     * @param newValue new value
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Both values are null, and PropertyChangeSupport suppresses an event only when old and
        // new are non-null and equal, so each call with null values reaches every listener.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Returns true when the order can be resubmitted.
     * 
     * @param order order
     * @return boolean true when the order is resubmittable
     */
    public static boolean isResubmittable(Order order) {
        // Only the order state code decides the result: the FIX-algo branch returns early for code
        // 4, and otherwise the order is resubmittable when its code is in the fixed list below.
        // The order and its order info must be non-null. updateActionStates and resubmitOrders
        // both call this, so a change to the list changes both enablement and what is actually
        // resubmitted.
        if (OrderType.isFixAlgo(order.getOrderType().getOrderTypeId()) && (order.getOrderInfo().getOrderState() == 4)) {
            return true;
        }
        // Non-short-circuit | evaluates every comparison; the result is true when the state equals
        // any listed code.
        boolean isResubmittable = (order.getOrderInfo().getOrderState() == 5)
                | (order.getOrderInfo().getOrderState() == 6)
                | (order.getOrderInfo().getOrderState() == 9)
                | (order.getOrderInfo().getOrderState() == 14)
                | (order.getOrderInfo().getOrderState() == 16)
                | (order.getOrderInfo().getOrderState() == 19)
                | (order.getOrderInfo().getOrderState() == 24)
                | (order.getOrderInfo().getOrderState() == 3)
                | (order.getOrderInfo().getOrderState() == 7) 
                | (order.getOrderInfo().getOrderState() == 8) 
                | (order.getOrderInfo().getOrderState() == 4) 
                | (order.getOrderInfo().getOrderState() == 17);
        return isResubmittable;
    }

    /**
     * Resubmits orders.
     * 
     * @param parent parent component of ticket
     * @param total true if the total order size should be resubmitted (false if only the unfilled balance should be resubmitted)
     * @param inactive true if the orders should be resubmitted as inactive
     */
    private void resubmitOrders(Component parent, boolean total, boolean inactive) {
        // Relies on a non-null selection; the resubmit actions are meant to be enabled only when
        // one exists.
        Order[] orders = orderHandler.getSelectedOrders();

        // ArrayUtils.reverse works in place, so the last selected order is handled first.
        ArrayUtils.reverse(orders); // process in reverse selection order
        for (Order order : orders) {

            // Null entries and orders whose state is not resubmittable are skipped without any
            // message.
            if (order != null && isResubmittable(order)) {
                int lots;
                // Example: an order of 10 lots with 4 filled resubmits 10 lots for total and 10 -
                // 4 = 6 lots for balance.
                if (total) {
                    lots = order.getOrderInfo().getLots();
                } else {
                    lots = order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots();
                }
                // The new specification copies side, tradable, trader account, order type, both
                // prices, open/close, GTD and reference from the original; only the lot count and
                // the inactive flag come from this call.
                OrderSpecification spec = new OrderSpecification(order.getSide(),
                        order.getTradable(), order.getOrderInfo().getTraderAccount(),
                        order.getOrderType(), order.getOrderInfo().getPrice(), order.getOrderInfo()
                                .getPrice2(), lots, inactive, order
                                .getOrderInfo().getOpenClose(), order
                                .getOrderInfo().getGTD(), order.getOrderInfo().getReference());

                // The inactive type follows the global trading setting and is set even when
                // inactive is false.
                spec.setInactiveType(GUISettings.getTradingSettings().isRemoteInactive()
                        ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE);
                // When a dockable has been set, the specification goes to it: handleOrderAction
                // for total and handleOrderEvent for balance. The method then returns, so only the
                // first order that reaches this point is handed over.
                if (orderDockable != null) {
                    if (total) {
                        orderDockable.handleOrderAction(order, spec);
                    } else {
                        orderDockable.handleOrderEvent(order, spec);
                    }

                    return; // the dockable handles the resubmit
                }
                
                OrderHandlingDockable orderTool = null;

                // Without a dockable, each order opens its own trade ticket window from the
                // toolbar tool named "TradeTicket"; the casts require that tool to be a
                // TradingToolDescriptor whose window is an OrderHandlingDockable.
                TradingToolDescriptor tool = (TradingToolDescriptor) ToolBarModel.getInstance().findTool("TradeTicket");
                // The context receives a copy of the order handler, the order's tradable and the
                // tool's pinned flag.
                ManagedWindow mw = tool.createWindowForContext(new TradingContext(parentComponent,
                        orderHandler.getCopy(), order.getTradable(), tool.isPinned()));

                orderTool = (OrderHandlingDockable) mw;
                if (total) {
                    orderTool.handleOrderAction(order, spec);
                } else {
                    orderTool.handleOrderEvent(order, spec);
                }

                // The cached desktop is filled from the parent only when none is cached and the
                // session context is disabled; the ticket itself always goes to the controller's
                // active desktop below.
                if (desktopWindow == null && !SessionContext.getSessionContext().isEnabled()) {
                    desktopWindow = findManagedWindow(parent);
                }
                // The window is made modal before it is added, so it opens modal.
                mw.setModal(true);
                DesktopController.getInstance().getActiveDesktop().addWindow(mw);
            }
        }
    }

    /**
     * @param orderDockable the orderDockable to set
     */
    public void setOrderDockable(OrderHandlingDockable orderDockable) {
        // While this is non-null, resubmitOrders routes its specification to this dockable instead
        // of opening ticket windows.
        this.orderDockable = orderDockable;
    }

    /**
     * Abstract base class for status basic actions.
     */
    protected abstract class StatusAction extends BasicAction {
        /** Name key for the error message dealing with the specific action. */
        private String msgKey;

        /**
         * Creates an instance.
         * 
         * @param nameKey action name
         * @param msgKey error message
         * @param icon image
         */
        public StatusAction(String nameKey, String msgKey, Icon icon) {
            // A null name key leaves NAME unset; ExportActionMenu then sets its own name, and the
            // dialog and filter actions show only their icons.
            if (nameKey != null) {
                putValue(NAME, bundle.getString(nameKey));
            }
            // The message key is looked up only when an OrderException reaches actionPerformed,
            // and it must exist in the bundle at that point.
            this.msgKey = msgKey;
            if (icon != null) {
                putValue(SMALL_ICON, icon);
            }
        }

        /**
         * Performs the action. Catches OrderException and shows error dialog.
         * 
         * @param event action event
         */
        @Override
        public final void actionPerformed(ActionEvent event) {
            // Marked final so every subclass gets the same handling: only OrderException is caught
            // and shown as an error dialog, and any other exception propagates to the Swing event
            // thread.
            try {
                doStatusAction(event);
            } catch (OrderException oe) {
                // Assumes the event source is a Component; the dialog lists this action's message
                // line followed by the exception's localized message.
                dialogParent = GuiUtils.getWindowAncestor(((Component) event.getSource()));
                DialogPane.showMessageDialog(dialogParent, new String[] { bundle.getString(msgKey),
                        oe.getLocalizedMessage()}, bundle.getString("StatusErrorTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Performs the action.
         * 
         * @param event event
         * @throws OrderException in case of order error
         */
        protected abstract void doStatusAction(ActionEvent event) throws OrderException;
    }

    /**
     * Shows the order detail dialog.
     */
    protected class DetailAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public DetailAction() {
            super("DetailButtonText", "DetailError", null);
        }

        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            // Every action in this class expects a Component as the event source, because it
            // derives the dialog parent and desktop from it.
            Component source = (Component) event.getSource();
            dialogParent = GuiUtils.getWindowAncestor(source);
            Order[] orders = orderHandler.getSelectedOrders();
            StatusDetailPanel sdp = null;
            if (orders != null && orders.length > 0) {
                // A panel is built only for exactly one selected order, which matches the
                // enablement rule in updateActionStates.
                if (orders.length == 1) {
                    final Order order = orders[0];
                    sdp = new StatusDetailPanel(order, dialogParent);
                    String stockName;
                    Tradable tradable = order.getTradable();
                    // The title names the tradable for an OtherTradable; for any other or missing
                    // tradable it falls back to the order info's PATSId.
                    if (tradable != null && tradable instanceof OtherTradable) {
                        stockName = tradable.getName();
                    } else {
                        stockName = order.getOrderInfo().getPATSId();
                    }
                    sdp.setDetailTitle(MessageFormat.format(bundle.getString("StatusDetailTitle"),stockName));
                    
                }
                // The desktop is resolved once from the source's enclosing ManagedWindow and then
                // cached for all later actions of this handler.
                if (desktopWindow == null) {
                    desktopWindow = findManagedWindow(source);
                }
                // The panel becomes a child of the currently selected window and is then shown on
                // the same desktop.
                desktopWindow.getSelectedWindow().addChild(sdp);
                desktopWindow.addWindow(sdp);
            }
        }
    }

    /**
     * Shows the order recapitulation dialog.
     */

    protected class RecapAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public RecapAction() {
            super("RecapButtonText", "RecapError", null);
        }

        /**
         * Creates and shows the recap panel.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            dialogParent = GuiUtils.getWindowAncestor(source);
            Order[] orders = orderHandler.getSelectedOrders();
            RecapPanel rp = null;
            if (orders != null && orders.length > 0) {
                // Compound orders are replaced by their filled sub-orders and unfilled orders are
                // dropped; if nothing has fills, no panel is shown.
                Order[] nonEmptyOrders = getNonEmptyOrders(orders);
                if (nonEmptyOrders != null && nonEmptyOrders.length > 0) {

                    // The status tool is found by its registered name; the cast requires that
                    // registration to be a StatusTool.
                    StatusTool tool = (StatusTool) ToolBarModel.getInstance().findTool(
                            StatusTool.TOOL_NAME);

                    // In multi-recap mode each click opens a new panel; otherwise one panel is
                    // kept per handler, given the new orders on each click, and placed at the
                    // saved position only when it is first created.
                    if (tool.isMultiRecap()) {
                        rp = new RecapPanel(nonEmptyOrders);
                    } else {
                        if (recapPanel == null) {
                            recapPanel = new RecapPanel(nonEmptyOrders);
                            
                            if (recapLocation != null) {
                                recapPanel.setWindowLocation(recapLocation);
                            }
                        } else {
                            recapPanel.setOrders(nonEmptyOrders);
                        }
                        rp = recapPanel;
                    }

                    if (desktopWindow == null) {
                        desktopWindow = findManagedWindow(source);
                    }
                    // As with the detail panel, the recap panel becomes a child of the selected
                    // window before the desktop shows it.
                    ManagedWindow mw = desktopWindow.getSelectedWindow();
                    mw.addChild(rp);
                    desktopWindow.addWindow(rp);
                }
            }
        }
    }

    /**
     * Converts orders to selected orders, for compound orders leaves only the part that needs to be recapitulated.
     * 
     * @param orders input array with orders
     * @return array with orders
     */
    public static Order[] getNonEmptyOrders(Order[] orders) {
        // Example: for [C, X], where compound C has sub-orders S1 with 2 fills and S2 with none,
        // and plain X has 1 fill, S1 is added, S2 is skipped, C is not added because the list is
        // no longer empty, and X is added, giving [S1, X]. The emptiness check covers the whole
        // result so far, not just C's sub-orders. Compound orders need a non-null sub-object list.
        List<Order> nonEmptyOrders = new ArrayList<Order>(orders.length);
        List<Order> recappedOrders = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.isCompound()) {
                List<Order> subOrders = order.getSubObjects();
                for (Order subOrder : subOrders) {
                    if (subOrder.getFills().getSize() > 0) {
                        nonEmptyOrders.add(subOrder);
                        recappedOrders.add(subOrder);
                    }
                }
                if (nonEmptyOrders.isEmpty() && order.getFills().getSize() > 0) {
                    nonEmptyOrders.add(order);
                }
            } else {
                // A plain order that was already added as the sub-order of an earlier compound is
                // not added a second time.
                if ((order.getFills().getSize() > 0) && !recappedOrders.contains(order)) {
                    nonEmptyOrders.add(order);
                }
            }
        }

        // Sizing the array to the list keeps the selection order in the result.
        return nonEmptyOrders.toArray(new Order[nonEmptyOrders.size()]);
    }

    /**
     * Resubmits the unfilled balance of an order.
     */

    private class ResubmitBalanceAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public ResubmitBalanceAction() {
            super("ResubmitBalanceText", "ResubmitBalanceError", null);
        }

        /**
         * Resubmits the balance part of the order.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            // false, false: resubmits the unfilled balance as an active order.
            resubmitOrders(source, false, false);
        }
    }

    /**
     * Resubmits the total size of the order.
     */

    private class ResubmitTotalAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public ResubmitTotalAction() {
            super("ResubmitTotalText", "ResubmitTotalError", null);
        }

        /**
         * Resubmits the total part of the order.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            // true, false: resubmits the full original lot count as an active order.
            resubmitOrders(source, true, false);
        }
    }

    /**
     * Resubmits the unfilled balance of an order as inactive.
     */
    private class ResubmitBalanceInactiveAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public ResubmitBalanceInactiveAction() {
            super("ResubmitBalanceInactiveText", "ResubmitBalanceInactiveError", null);
        }

        /**
         * Resubmits the balance part of the order.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            // false, true: resubmits the unfilled balance as an inactive order.
            resubmitOrders(source, false, true);
        }
    }

    /**
     * Resubmits the total size of the order as inactive.
     */

    private class ResubmitTotalInactiveAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public ResubmitTotalInactiveAction() {
            super("ResubmitTotalInactiveText", "ResubmitTotalInactiveError", null);
        }

        /**
         * Resubmits the total part of the order.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            // true, true: resubmits the full lot count as an inactive order.
            resubmitOrders(source, true, true);
        }
    }

    /**
     * Looks up the desktop of the enclosing managed window.
     * 
     * @param component root component to find out the parent
     * @return BaseDesktop window
     */
    static BaseDesktop findManagedWindow(Component component) {
        // The search starts at the component's parent, so the component itself is never matched.
        // It returns null when no ManagedWindow encloses it, and callers that cache the result
        // then fail on their next use of the desktop.
        Component parent = component.getParent();
        while (parent != null && !(parent instanceof ManagedWindow)) {
            parent = parent.getParent();
        }
        return parent != null ? ((ManagedWindow) parent).getDesktop() : null;
    }

    /**
     * Queries the order(s) on the exchanges.
     */
    protected class QueryAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public QueryAction() {
            super("QueryButtonText", "QueryError", null);
        }

        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
        }
    }

    /**
     * Shows dialog for order export.
     */
    protected class ExportAction extends StatusAction {
        /**
         * Creates an instance.
         */
        public ExportAction() {
            super("ExportButtonText", "ExportOrdersError", ImageLoader.loadImageFromBundle(bundle, "Save_image"));
        }

        /**
         * Shows the export options panel.
         * 
         * @param event action event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            dialogParent = GuiUtils.getWindowAncestor((Component) event.getSource());
            // The "selected orders" option is offered only when the handler reports a selection.
            boolean enableSelectedOrders = orderHandler.getSelectedOrders() != null;

            ExportOptionsPanel epp = new ExportOptionsPanel(enableSelectedOrders);
            int response = DialogPane.showConfirmDialog(dialogParent, epp, bundle.getString("Export"),
                    JOptionPane.OK_CANCEL_OPTION, -1);
            if (response == JOptionPane.OK_OPTION) {
                // Export-all joins the completed list and then the working list through unfiltered
                // FilteredSortedListModel wrappers, so the current filters do not narrow it; the
                // result is copied into an array before export.
                if (epp.getOptions().exportAll) {
                    FilteredSortedListModel completedModel = new FilteredSortedListModel(SessionContext
                            .getSessionContext().getSession().getOrderManager().getCompletedOrders());
                    FilteredSortedListModel workingModel = new FilteredSortedListModel(SessionContext
                            .getSessionContext().getSession().getOrderManager().getWorkingOrders());

                    ListModel[] listModels = { completedModel, workingModel };
                    CompositeListModel completedAndWorkingModel = new CompositeListModel(listModels);

                    Order[] resultOrders = toOrders(completedAndWorkingModel);

                    // This action always exports with the default locale; ExportActionMenu passes
                    // its own stored locale instead.
                    exportOrdersList(dialogParent, resultOrders, Locale.getDefault(), epp.getOptions().includeExported);
                } else if (epp.getOptions().exportSelected) {
                    exportOrders(dialogParent, Locale.getDefault(), epp.getOptions().includeExported);
                }
            }
        }
    }

    /**
     * Shows dialog for order export. Fills language part of the menu per cached locale.
     */
    protected class ExportActionMenu extends StatusAction {

        private Locale locale;

        /**
         * Creates an instance. Application should register one or two actions corresponding to the local language and US English.
         * 
         * @param cachedLocale locale
         */
        public ExportActionMenu(Locale cachedLocale) {
            // The name key is null, so the label is chosen below: the local-language text when the
            // cached locale equals the default, and the English text otherwise.
            super(null, "ExportOrdersError", null);
            this.locale = cachedLocale;
            if (Locale.getDefault().equals(cachedLocale)) {
                putValue(NAME, bundle.getString("ExportMenuLocalLanguageText"));
            } else {
                putValue(NAME, bundle.getString("ExportMenuEnglishText"));
            }
        }

        /**
         * Shows the export options panel.
         * 
         * @param event action event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            dialogParent = GuiUtils.getWindowAncestor((Component) event.getSource());
            boolean enableSelectedOrders = orderHandler.getSelectedOrders() != null;

            ExportOptionsPanel epp = new ExportOptionsPanel(enableSelectedOrders);

            int response = DialogPane.showConfirmDialog(dialogParent, epp, bundle.getString("Export"),
                    JOptionPane.OK_CANCEL_OPTION, -1);
            if (response == JOptionPane.OK_OPTION) {
                // Same flow as ExportAction; only the locale handed to the export differs.
                if (epp.getOptions().exportAll) {
                    FilteredSortedListModel completedModel = new FilteredSortedListModel(SessionContext
                            .getSessionContext().getSession().getOrderManager().getCompletedOrders());
                    FilteredSortedListModel workingModel = new FilteredSortedListModel(SessionContext
                            .getSessionContext().getSession().getOrderManager().getWorkingOrders());

                    ListModel[] listModels = { completedModel, workingModel };
                    CompositeListModel completedAndWorkingModel = new CompositeListModel(listModels);

                    Order[] resultOrders = toOrders(completedAndWorkingModel);

                    exportOrdersList(dialogParent, resultOrders, locale, epp.getOptions().includeExported);
                } else if (epp.getOptions().exportSelected) {
                    exportOrders(dialogParent, locale, epp.getOptions().includeExported);
                }
            }
        }
    }

    /**
     * Applies the nearest orders sort to the working orders.
     */
    protected class NearOrdersAction extends StatusAction {

        /**
         * Creates an instance.
         */
        public NearOrdersAction() {
            super("NearOrdersButtonText", "NearOrdersError", null);
        }

        /**
         * Sorts working orders by nearest.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            applyNearOrdersWorkingSort();
        }
    }

    /**
     * Prints orders.
     */
    protected class PrintSelectedOrderAction extends StatusAction {
        /**
         * Creates an instance.
         */
        public PrintSelectedOrderAction() {
            super("PrintButtonText", "PrintOrdersError", ImageLoader.loadImageFromBundle(bundle, "Print_image"));
        }

        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            dialogParent = GuiUtils.getWindowAncestor((Component) event.getSource());
            // Each print choice is offered only when its source exists, and the filter choice only
            // when at least one filter has been created.
            boolean enableCompletedOrders = (SessionContext.getSessionContext().getSession().getOrderManager().getCompletedOrders() != null);
            boolean enableWorkingOrders = (SessionContext.getSessionContext().getSession().getOrderManager().getWorkingOrders() != null);
            boolean enableSelectedOrders = orderHandler.getSelectedOrders() != null;
            boolean enableFilter = completedFilter != null || workingFilter != null;

            // The last four flags come from the checks above; the rest are fixed for this dialog.
            PrintOptionsPanel ppp = new PrintOptionsPanel(dialogParent, new ReportOptions(true, false, false,
                    false, false, false, false, false, enableCompletedOrders, enableWorkingOrders,
                    enableSelectedOrders, enableFilter));
            int response = DialogPane.showConfirmDialog(dialogParent, ppp, bundle.getString("StatusPrintTitle"),
                    JOptionPane.OK_CANCEL_OPTION, -1);
            if (response == JOptionPane.OK_OPTION) {
                boolean printCompleted = false;
                boolean printExecutions = ppp.getOptions().printFills;
                boolean printCancellations = ppp.getOptions().printHistory;
                // printCompleted here records the "use filters" choice, not the completed-orders
                // choice; the branches below use it to pick filtered or raw lists.
                if (ppp.getOptions().useFilters) {
                    printCompleted = true;
                }
                if (ppp.getOptions().printAll) {
                    // With filters, each list is wrapped and given the current filter object; a
                    // filter that is still null is passed on as it stands. Each branch also passes
                    // its own mode number to StatusPrint.
                    if (printCompleted) {
                        FilteredSortedListModel completedModel = new FilteredSortedListModel(SessionContext
                                .getSessionContext().getSession().getOrderManager().getCompletedOrders());
                        FilteredSortedListModel workingModel = new FilteredSortedListModel(SessionContext
                                .getSessionContext().getSession().getOrderManager().getWorkingOrders());
                        completedModel.setFilter(completedFilter);
                        workingModel.setFilter(workingFilter);
                        ListModel[] listModels = { completedModel, workingModel };
                        CompositeListModel completedAndWorkingModel = new CompositeListModel(listModels);
                        new StatusPrint(dialogParent, completedAndWorkingModel, 5, printExecutions, printCancellations);
                    } else {
                        ListModel completedModel = SessionContext.getSessionContext().getSession()
                                .getOrderManager().getCompletedOrders();
                        ListModel workingModel = SessionContext.getSessionContext().getSession().getOrderManager()
                                .getWorkingOrders();
                        ListModel[] listModels = { completedModel, workingModel };
                        CompositeListModel completedAndWorkingModel = new CompositeListModel(listModels);
                        new StatusPrint(dialogParent, completedAndWorkingModel, 1, printExecutions, printCancellations);
                    }
                } else if (ppp.getOptions().printCompleted) {
                    ListModel completedModel = SessionContext.getSessionContext().getSession().getOrderManager()
                            .getCompletedOrders();
                    if (printCompleted == false) {
                        new StatusPrint(dialogParent, completedModel, 3, printExecutions, printCancellations);
                    } else {
                        FilteredSortedListModel completedSortedModel = new FilteredSortedListModel(completedModel);
                        completedSortedModel.setFilter(completedFilter);
                        new StatusPrint(dialogParent, completedSortedModel, 7, printExecutions, printCancellations);
                    }
                } else if (ppp.getOptions().printWorking) {
                    ListModel workingModel = SessionContext.getSessionContext().getSession().getOrderManager()
                            .getWorkingOrders();
                    if (printCompleted == false) {
                        new StatusPrint(dialogParent, workingModel, 2, printExecutions, printCancellations);
                    } else {
                        FilteredSortedListModel workingSortedModel = new FilteredSortedListModel(workingModel);
                        workingSortedModel.setFilter(workingFilter);
                        new StatusPrint(dialogParent, workingSortedModel, 6, printExecutions, printCancellations);
                    }
                } else if (ppp.getOptions().printSelected) {
                    // Copies the selection in order into a fresh list model; with no selection the
                    // model stays empty and an empty report is printed.
                    DefaultListModel selectedOrdersModel = new DefaultListModel();
                    if (orderHandler.getSelectedOrders() != null) {
                        for (int i = 0; i < orderHandler.getSelectedOrders().length; i++) {
                            selectedOrdersModel.add(i, orderHandler.getSelectedOrders()[i]);
                        }
                    }
                    new StatusPrint(dialogParent, selectedOrdersModel, 4, printExecutions, printCancellations);
                }
            }
        }
    }

    /**
     * Launches the completed orders filter and sort dialog.
     */
    protected class CompletedAction extends StatusAction {
         /**
          * Null until setOrderTableModel is called; it is passed on to the shared filter panel as
          * it stands each time the dialog opens.
          */
         private DefaultOrderTableModel completeOrderTableModel = null;
                
         /**
         * Creates an instance.
         */
        public CompletedAction() {
            super(null, "CompletedError", ImageLoader.loadImageFromBundle(bundle, "Filter_image"));
        }
        
        /**
         * Sets the Order Table Model for the Status Tool
         */
        
        public void setOrderTableModel(DefaultOrderTableModel oTM) {
            completeOrderTableModel = oTM;
        }

        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            dialogParent = GuiUtils.getWindowAncestor((Component) event.getSource());

            // getCompletedFilter also creates the filter if needed and sets completed mode;
            // buildTabs then points the shared filter panel at this filter.
            buildTabs(getCompletedFilter());

            filterPanel.setOrderTableModel(completeOrderTableModel);
            
            // The panel is pre-filled only when the filter has active criteria or an account name.
            // Each list shows only its first entry, and names are preferred over objects.
            if ((completedFilter != null) && (completedFilter.hasActiveFilters() || completedFilter.getAccountName() != null)) {
                filterPanel.setBuySell(completedFilter.getSideText());
                if (completedFilter.getExchangeNames() != null) { // only the first name from the list
                    filterPanel.setExchangeByName(completedFilter.getExchangeNames().get(0));
                } else if (completedFilter.getExchanges() != null) { // only the first exchange from the list
                    Iterator iterator = completedFilter.getExchanges().iterator();
                    if (iterator.hasNext()) {
                        filterPanel.setExchangeByName(((Exchange) iterator.next()).getName());
                    }
                }

                if (completedFilter.getCommodityNames() != null) { // only the first commodity name from the list
                    // Commodity entries are shown through the panel's account fields.
                    filterPanel.setAccountByName(completedFilter.getCommodityNames().get(0));
                } else if (completedFilter.getCommodities() != null) { // only the first commodity from the list
                    filterPanel.setAccount(completedFilter.getCommodities().get(0));
                }

                if (completedFilter.getTradableNames() != null) { // only the first tradable names from the list
                    filterPanel.setTradableByName(completedFilter.getTradableNames().get(0));
                } else if (completedFilter.getTradables() != null) { // only the first tradable from the list
                    filterPanel.setTradable(completedFilter.getTradables().get(0));
                }
                filterPanel.setExcludedStatuses(completedFilter.getOrderStateSet());
                filterPanel.setExcludedOrderTypes(completedFilter.getOrderTypeSet());
                filterPanel.setLotsFrom(completedFilter.getMinLots());
                filterPanel.setLotsTo(completedFilter.getMaxLots());
            }

            // A saved sort restores both field lists and the three mode flags; without one, the
            // panel loads its default orders.
            if (completedSort != null) {
                sortPanel.setAvailableOrders(completedSort.getLeftSortFields());
                sortPanel.setSelectedOrders(completedSort.getRightSortFields());
                sortPanel.setSortMode(0, completedSort.isSortLastChanged());
                sortPanel.setSortMode(2, completedSort.isSortByColumns());
                sortPanel.setSortMode(1, completedSort.isSortNearest());
            } else {
                sortPanel.loadOrders();
            }
            sortPanel.setNearestVisible(0);

            // The shared tab pane is shown in a modal confirm dialog. Only OK copies the panel
            // values into the filter and then the sort, fires their properties and refreshes
            // enablement; Cancel leaves the filter and sort unchanged.
            int response = DialogPane.showConfirmDialog(dialogParent, jTab, bundle
                    .getString("CompletedFilterSortTitle"), JOptionPane.OK_CANCEL_OPTION, -1);
            if (response == JOptionPane.OK_OPTION) {
                applyCompletedFilter();
                applyCompletedSort();
                updateActionStates();
            }
        }
    }

    /**
     * Launches the working orders filter and sort dialog.
     */
    protected class WorkingAction extends StatusAction {
        /**
         * Null until setOrderTableModel is called; it is handed to the shared filter panel on
         * every opening.
         */
        private DefaultOrderTableModel workingOrderTableModel = null;

        /**
         * Creates an instance.
         */
        public WorkingAction() {
            super(null, "WorkingError", ImageLoader.loadImageFromBundle(bundle, "Filter_image"));
        }
        
        public void setOrderTableModel(DefaultOrderTableModel oTM) {
            workingOrderTableModel = oTM;
        }
        
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            dialogParent = GuiUtils.getWindowAncestor((Component) event.getSource());

            // Switches to working mode, creates the working filter if it is missing, and retargets
            // the shared filter panel to it.
            buildTabs(getWorkingFilter());
            
            filterPanel.setOrderTableModel(workingOrderTableModel);

            // Same pre-fill rules as the completed dialog: only active criteria or an account name
            // trigger it, and only the first item of each list is shown.
            if ((workingFilter != null) && (workingFilter.hasActiveFilters() || workingFilter.getAccountName() != null)) {
                filterPanel.setBuySell(workingFilter.getSideText());
                if (workingFilter.getExchangeNames() != null) { // only the first name from the list
                    filterPanel.setExchangeByName(workingFilter.getExchangeNames().get(0));
                } else if (workingFilter.getExchanges() != null) { // only the first exchange from the list
                    Iterator iterator = workingFilter.getExchanges().iterator();
                    if (iterator.hasNext()) {
                        filterPanel.setExchangeByName(((Exchange) iterator.next()).getName());
                    }
                }

                if (workingFilter.getCommodityNames() != null) { // only the first commodity name from the list
                    filterPanel.setAccountByName(workingFilter.getCommodityNames().get(0));
                } else if (workingFilter.getCommodities() != null) { // only the first commodity from the list
                    filterPanel.setAccount(workingFilter.getCommodities().get(0));
                }

                if (workingFilter.getTradableNames() != null) { // only the first tradable names from the list
                    filterPanel.setTradableByName(workingFilter.getTradableNames().get(0));
                } else if (workingFilter.getTradables() != null) { // only the first tradable from the list
                    filterPanel.setTradable(workingFilter.getTradables().get(0));
                }
                filterPanel.setExcludedStatuses(workingFilter.getOrderStateSet());
                filterPanel.setExcludedOrderTypes(workingFilter.getOrderTypeSet());
                filterPanel.setLotsTo(workingFilter.getMaxLots());
                filterPanel.setLotsFrom(workingFilter.getMinLots());
            }

            // The same panel instance serves both dialogs, so it is refilled from this sort or
            // reset to its defaults on every opening.
            if (workingSort != null) {
                sortPanel.setAvailableOrders(workingSort.getLeftSortFields());
                sortPanel.setSelectedOrders(workingSort.getRightSortFields());
                sortPanel.setSortMode(0, workingSort.isSortLastChanged());
                sortPanel.setSortMode(1, workingSort.isSortNearest());
                sortPanel.setSortMode(2, workingSort.isSortByColumns());
            } else {
                sortPanel.loadOrders();
            }
            sortPanel.setNearestVisible(1);

            // OK applies filter, then sort, then enablement; the apply methods reset the shared
            // panels afterwards.
            int response = DialogPane.showConfirmDialog(dialogParent, jTab, bundle
                    .getString("WorkingFilterSortTitle"), JOptionPane.OK_CANCEL_OPTION, -1);
            if (response == JOptionPane.OK_OPTION) {
                applyWorkingFilter();
                applyWorkingSort();
                updateActionStates();
            }
        }
    }

    /**
     * Clears the existing filterset and reloads the data
     */

    private class ClearFilterAction extends StatusAction {

        private StatusFilter filter;

        private FilteredSortedListModel listModel;

        public ClearFilterAction(StatusFilter filter, FilteredSortedListModel listModel) {
            // The error key names the completed list but is shared by every clear action,
            // including one bound to a working filter.
            super(null, "ClearCompletedError", clearFilterIcon);
            putValue(Action.LARGE_ICON_KEY, clearFilterIcon);
            putValue(Action.SMALL_ICON, clearFilterIcon);

            this.filter = filter;
            this.listModel = listModel;
            // Goes through the override below, which uses only the static icons, so it is safe to
            // call during construction; the action starts enabled only when the filter has active
            // criteria.
            setEnabled(filter.hasActiveFilters());
        }

        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            // The filter object is reset in place and handed back to the list model, and the
            // window is repainted so the grid shows the unfiltered rows.
            filter.reset();
            listModel.setFilter(filter);
            Component source = (Component) event.getSource();
            Component parent = GuiUtils.getWindowAncestor(source);
            if (parent != null) {
                parent.repaint();
            }
        }

        @Override
        public void setEnabled(boolean b) {
            // The icons are swapped before the enabled state changes, so both icon keys match the
            // new state whenever listeners see it.
            putValue(Action.LARGE_ICON_KEY, b ? clearFilterIcon : clearFilterIconInactive);
            putValue(Action.SMALL_ICON, b ? clearFilterIcon : clearFilterIconInactive);
            super.setEnabled(b);
        }
    }

    /**
     * Pops up a dialog to configure a simple funnel filter
     */

    private class FunnelFilterAction extends StatusAction {
        private StatusFilter filter;

        private TableModel tableModel;

        private AbstractStatusOrderGrid orderGrid;

        private String filterFunnelLabel;

        /**
         * Creates an instance.
         * 
         * @param filter status filter
         * @param tableModel table model
         * @param orderGrid order grid
         * @param filterFunnelLabel label of the filter dialog
         */
        public FunnelFilterAction(StatusFilter filter, TableModel tableModel, AbstractStatusOrderGrid orderGrid, String filterFunnelLabel) {
            super(null, "ClearCompletedError", filterIcon);
            putValue(Action.LARGE_ICON_KEY, filterIcon);
            // The small icon starts greyed, but the setEnabled(true) call below replaces both keys
            // with the active icon.
            putValue(Action.SMALL_ICON, filterIconInactive);

            this.filter = filter;
            this.tableModel = tableModel;
            this.orderGrid = orderGrid;
            this.filterFunnelLabel = filterFunnelLabel;

            setEnabled(true);
        }

        /**
         * Shows the additional filter pop up.
         * 
         * @param event event
         */
        @Override
        protected void doStatusAction(ActionEvent event) throws OrderException {
            Component source = (Component) event.getSource();
            Component parent = GuiUtils.getWindowAncestor(source);
            
            // this action will be enabled upon the acknowledgement of the filter
            setEnabled(false);

            FunnelFilterDialog f = new FunnelFilterDialog(tableModel, orderGrid, filter, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    setEnabled(true);
                }
            }, (Frame)parent);
            f.showDialog(filterFunnelLabel);
        }

        @Override
        public void setEnabled(boolean b) {
            putValue(Action.LARGE_ICON_KEY, b ? filterIcon : filterIconInactive);
            putValue(Action.SMALL_ICON, b ? filterIcon : filterIconInactive);
            super.setEnabled(b);
        }
    }

    /**
     * Exports selected orders
     */

    private void exportOrders(Component parent, Locale nonDefaultLocale, boolean exportHistory) {

        // Used only for the selected-orders export option, which the options panel offers only
        // when a selection exists.
        Order[] exportOrders = orderHandler.getSelectedOrders();
        new StatusExport(parent, exportOrders, nonDefaultLocale, exportHistory);

    }

    private void exportOrdersList(Component parent, Order[] orders, Locale nonDefaultLocale, boolean exportHistory) {
        new StatusExport(parent, orders, nonDefaultLocale, exportHistory);
    }

    /**
     * Copies the list model in index order; every element must be an Order or the cast fails.
     */
    private Order[] toOrders(ListModel model) {
        ArrayList<Order> orders = new ArrayList<Order>();
        for (int i = 0; i < model.getSize(); i++) {
            orders.add((Order) model.getElementAt(i));
        }
        return orders.toArray(new Order[orders.size()]);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    private void applyCompletedFilter() {
        // Ensures the filter exists; the call also sets completed mode.
        getCompletedFilter();

        // Fields are copied one by one, so an exception part-way leaves the earlier fields
        // changed, skips the panel reset and the property event, and is only logged.
        try {
            completedFilter.toggleCommodity(filterPanel.getAccount(), false);
            completedFilter.toggleTradable(filterPanel.getTradable(), false);
            completedFilter.setSideFromText(filterPanel.getBuySell());
            completedFilter.setOrderStateSet(filterPanel.getExcludedStatuses());
            completedFilter.setOrderTypeSet(filterPanel.getExcludedOrderTypes());
            completedFilter.setMinLots(filterPanel.getLotsFrom());
            completedFilter.setMaxLots(filterPanel.getLotsTo());
            filterPanel.reset();
            firePropertyChange(COMPLETED_FILTER_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating completed filter.", e);
        }
    }

    private void applyCompletedSort() {
        // Ensures the sort exists before the panel values are copied into it.
        getCompletedSort();
        // As with the filter, a failure is logged, and the sort keeps whatever fields were already
        // copied.
        try {
            completedSort.setLeftSortFields(sortPanel.getAvailableOrders());
            completedSort.setRightSortFields(sortPanel.getSelectedOrders());
            completedSort.setSortByColumns(sortPanel.isCustomSelected());
            completedSort.setSortLastChanged(sortPanel.isLastChangedSelected());
            completedSort.setSortNearest(sortPanel.isNearestSelected());
            // Clearing the shared panel after copying lets the next dialog refill it from the
            // target sort.
            sortPanel.clearOrders();
            firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating completed sort.", e);
        }
    }

    private void applyWorkingFilter() {
        // Creates the filter if needed and sets working mode.
        getWorkingFilter();
        try {
            workingFilter.toggleCommodity(filterPanel.getAccount(), false);
            workingFilter.toggleTradable(filterPanel.getTradable(), false);
            workingFilter.setSideFromText(filterPanel.getBuySell());
            workingFilter.setOrderStateSet(filterPanel.getExcludedStatuses());
            workingFilter.setOrderTypeSet(filterPanel.getExcludedOrderTypes());
            workingFilter.setMinLots(filterPanel.getLotsFrom());
            workingFilter.setMaxLots(filterPanel.getLotsTo());
            // The shared panel is reset only after every field has been copied; listeners of the
            // working filter property reload afterwards.
            filterPanel.reset();
            firePropertyChange(WORKING_FILTER_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error create working filter.", e);
        }
    }

    /**
     * Also switches to completed mode; the panel's values reach the filter only through
     * applyCompletedFilter, when the user confirms the dialog.
     */
    public StatusFilter getCompletedFilter() {
        completedMode = true;
        if (completedFilter == null) {
            // The filter is built with the true flag and this handler; the dialogs, the apply step
            // and loadState all reach it through this getter.
            completedFilter = new StatusFilter(true, this);
        }
        return completedFilter;
    }
    
    
  

    private void applyWorkingSort() {
        // Mirrors applyCompletedSort, but writes to the working sort and fires the working sort
        // property.
        getWorkingSort();

        try {
            workingSort.setLeftSortFields(sortPanel.getAvailableOrders());
            workingSort.setRightSortFields(sortPanel.getSelectedOrders());
            workingSort.setSortByColumns(sortPanel.isCustomSelected());
            workingSort.setSortLastChanged(sortPanel.isLastChangedSelected());
            workingSort.setSortNearest(sortPanel.isNearestSelected());
            sortPanel.clearOrders();
            firePropertyChange(WORKING_SORT_PROPERTY, null, null);
        } catch (Exception e) {
            logger.error("Error creating working sort.", e);
        }
    }

    /**
     * Unlike the filter getters, this getter does not change completed mode.
     */
    public TableSortSettings getCompletedSort() {
        if (completedSort == null) {
            completedSort = new TableSortSettings();
        }
        return completedSort;
    }

    public StatusFilter getWorkingFilter() {
        // Calling this after getCompletedFilter switches the handler to working mode.
        completedMode = false;
        if (workingFilter == null) {
            workingFilter = new StatusFilter(false, this);
        }
        return workingFilter;
    }

    /**
     * Also sets working mode; the filter is enabled as soon as it is created.
     */
    public StatusFilter getSecondaryFilter() {
        completedMode = false;
        if (secondaryFilter == null) {
            secondaryFilter = new StatusFilter(false, this);
            secondaryFilter.setEnabled(true);
        }
        return secondaryFilter;
    }

    /**
     * Lazily creates the working sort; the near-orders and reset actions reach it only through
     * this getter.
     */
    public TableSortSettings getWorkingSort() {
        if (workingSort == null) {
            workingSort = new TableSortSettings();
        }
        return workingSort;
    }
    
    /**
     * The first call builds the pane, a sort panel and a filter panel bound to the given filter;
     * later calls only retarget the filter panel. The caches are static, so every handler shares
     * one pane until release clears it.
     */
    private JTabbedPane buildTabs(StatusFilter filter) {
        // On the very first call the panel does not exist yet, so the filter reaches it through
        // the constructor instead.
        if (filterPanel != null) {
            filterPanel.setStatusFilter(filter);
        }
        
        if (jTab == null) {
            jTab = new JTabbedPane();
            sortPanel = new OrderSelectionPanel();
            filterPanel = new StatusFilterPanel(filter);
            jTab.add(bundle.getString("FilterTitle"), filterPanel);
            jTab.add(bundle.getString("SortTitle"), sortPanel);
        }
        return jTab;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        // Events from the order handler and "orderInfo" events from the selected orders both
        // re-evaluate enablement; only the selected-orders event moves the order listeners. The
        // property name must be non-null for the equals call.
        updateActionStates();
        if (e.getPropertyName().equals(SELECTED_ORDERS_PROPERTY))
           updateOrderListeners();
    }

    @Override
    public void saveState(Preferences state) throws BackingStoreException {
        // Only filters and sorts that already exist are written; a missing one writes no node, and
        // nodes from earlier saves are not removed.
        if (completedFilter != null) {
            Preferences node = state.node(COMPLETED_FILTER_NODE_NAME);
            completedFilter.saveState(node);
        }
        if (completedSort != null) {
            Preferences node = state.node(COMPLETED_SORT_NODE_NAME);
            completedSort.savePreferences(node);
        }
        if (workingFilter != null) {
            Preferences node = state.node(WORKING_FILTER_NODE_NAME);
            workingFilter.saveState(node);
        }
        if (workingSort != null) {
            Preferences node = state.node(WORKING_SORT_NODE_NAME);
            workingSort.savePreferences(node);
        }
        
        // Stores the last export directory, which loadState restores into the shared static
        // holder.
        state.put(EXPORT_FILE_DIR_NODE_NAME,  CacheFileLocation.previousFileDir);
        
        // The position is saved only after the shared recap panel has been created, so multi-recap
        // panels never record one.
        if (recapPanel != null) {
            Point location = recapPanel.getLocation2();
            state.putInt(RECAP_LAST_X_LOCATION, location.x);
            state.putInt(RECAP_LAST_y_LOCATION, location.y);
        }
    }

    @Override
    public void loadState(Preferences state) throws BackingStoreException {
        // Each part is loaded through its getter, which creates it first, and then its property is
        // fired so the grids reload it.
        if (state.nodeExists(COMPLETED_FILTER_NODE_NAME)) {
            Preferences node = state.node(COMPLETED_FILTER_NODE_NAME);
            // The getters create missing filters and sorts before loading into them.
            getCompletedFilter().loadState(node);
            firePropertyChange(COMPLETED_FILTER_PROPERTY, null, null);
        }
        if (state.nodeExists(COMPLETED_SORT_NODE_NAME)) {
            Preferences node = state.node(COMPLETED_SORT_NODE_NAME);
            getCompletedSort().loadPreferences(node);
            firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
        }
        if (state.nodeExists(WORKING_FILTER_NODE_NAME)) {
            Preferences node = state.node(WORKING_FILTER_NODE_NAME);
            // Running after the completed filter load, this leaves the handler in working mode
            // whenever a working filter node exists.
            getWorkingFilter().loadState(node);
            firePropertyChange(WORKING_FILTER_PROPERTY, null, null);
        }
        if (state.nodeExists(WORKING_SORT_NODE_NAME)) {
            Preferences node = state.node(WORKING_SORT_NODE_NAME);
            getWorkingSort().loadPreferences(node);
            firePropertyChange(WORKING_SORT_PROPERTY, null, null);
        }
        // Refreshes enablement once all four parts have been loaded.
        updateActionStates();
        
        // Missing keys default to 0, so recapLocation is never null after loadState, and with no
        // saved position it is (0,0).
        int recapLocX = state.getInt(RECAP_LAST_X_LOCATION, 0);
        int recapLocY = state.getInt(RECAP_LAST_y_LOCATION, 0);
        
        recapLocation = new Point(recapLocX, recapLocY);
        
        // Keeps the current directory when no value was saved.
        CacheFileLocation.previousFileDir = state.get(EXPORT_FILE_DIR_NODE_NAME, CacheFileLocation.previousFileDir);
    }

    /**
     * Sets the working orders sort to nearest orders.
     */
    private void applyNearOrdersWorkingSort() {
        // Sets only the nearest flag; the other flags and the sort fields stay as they are before
        // the working sort property is fired.
        getWorkingSort().setSortNearest(true);
        firePropertyChange(WORKING_SORT_PROPERTY, null, null);
    }

    /**
     * Restores the last changed as the default sort for completed orders.
     */
    public void resetCompletedSort() {
        // Sets only the last-changed flag; nearest and column sorting keep their values.
        getCompletedSort().setSortLastChanged(true);
        firePropertyChange(COMPLETED_SORT_PROPERTY, null, null);
    }

    /**
     * Restores the last changed as default sort for the working orders.
     */
    public void resetWorkingSort() {
        // Same as resetCompletedSort, but for the working sort.
        getWorkingSort().setSortLastChanged(true);
        firePropertyChange(WORKING_SORT_PROPERTY, null, null);
    }

    /**
     * Adds the grid to the list of active grids.
     * 
     * @param grid orderGrid
     */
    public void addOrderGrid(AbstractStatusOrderGrid grid) {
        // ArrayList accepts the same grid twice; nothing here removes grids from the list.
        orderGrids.add(grid);
    }

    /**
     * Amends the order.
     */
    public static void amendOrder(OrderHandler orderHandler, Component parent) {
        // Amends the first selected order; any failure, including a null or empty selection, is
        // caught and logged without a dialog.
        try {
            AmendAction amendAction = AmendActionProvider.getAmendAction();
            amendAction.amend(orderHandler.getSelectedOrders()[0], parent);
            BaseDesktop desktop = DesktopController.getInstance().getActiveDesktop();
            // The amend ticket opens on whatever desktop is active at that moment, not the one
            // cached by this handler.
            amendAction.execute(desktop);
        } catch (Exception e) {
            logger.error("Cannot launch amend ticket", e);
        }
    }

    /**
     * Creates the clear filter action.
     * 
     * @param statusFilter status filter
     * @param listModel list model
     * @return BasicAction action
     */

    public BasicAction createClearFilterAction(StatusFilter statusFilter, FilteredSortedListModel listModel) {
        // Each call builds a separate action bound to the given filter and model; its enabled
        // state reflects the filter at creation time.
        return new ClearFilterAction(statusFilter, listModel);
    }
    
    
    private void updateOrderListeners() {
        // Detaches from the previous snapshot before reading the new selection; an order present
        // in both is removed and re-added, so it ends with one listener.
        if (selectedOrders != null) {
            for (Order ord : selectedOrders) {
                ord.removePropertyChangeListener("orderInfo", this);
            }
        }
        
        selectedOrders = orderHandler.getSelectedOrders();
        if (selectedOrders != null) {
            for (Order ord : selectedOrders) {
                // Listening only to "orderInfo" lets a state change on a selected order re-run
                // updateActionStates, for example when it becomes resubmittable.
                ord.addPropertyChangeListener("orderInfo", this);
            }
        }
    }

    /**
     * Creates the simple funnel filter action.
     * 
     * @param statusFilter status filter
     * @param tableModel table model
     * @param orderGrid orderGrid
     * @param filterFunnelLabel label of the filter dialog
     * @return BasicAction action
     */

    public BasicAction createFunnelFilterAction(StatusFilter statusFilter, TableModel tableModel, AbstractStatusOrderGrid orderGrid, String filterFunnelLabel) {
        // Each call creates a new funnel filter action bound to the given filter, table model and
        // grid.
        return new FunnelFilterAction(statusFilter, tableModel, orderGrid, filterFunnelLabel);
    }
    
    /**
     * Static holder shared by every handler; it starts at the user's home directory and is written
     * by loadState and read by saveState.
     */
    static class CacheFileLocation {
        public static String previousFileDir = System.getProperty("user.home");
    }
    
}
