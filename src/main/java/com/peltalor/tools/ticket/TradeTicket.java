/*
 * Builds an order-entry window pane whose contents are driven by a TradeTicketModel. The
 * constructor assembles the header, lots, order, broker-desk, static and action panels, subscribes
 * to the model and to the shared StaticTicketModel, and wires Enter/Escape bindings, tradable
 * drag-and-drop and edge resizing. Model events for order type, tradable, mode and selected orders
 * lead to rebuildLayout, which recreates the centre panels and re-requests focus; trade and order
 * callbacks from other tools push orders, prices and lots into the model, which fires those events
 * back. Free-standing tickets share one static map of window state, written on deactivation or
 * termination and reapplied at construction, and focus moves by a two-tier custom traversal
 * policy.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.FontUnchangeableComponent;
import com.peltalor.generalgui.ui.comp.LotsPanel;
import com.peltalor.generalgui.ui.comp.OverLayedIcon;
import com.peltalor.generalgui.ui.comp.PanelMouseListener;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeActionExtension;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.selector.TradableListTransferable;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.settings.GUITradingSettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;
import com.peltalor.generalgui.ui.shared.dock.TradingDockable;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.TimerPanel;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.swingext.desktop.WindowUtils;
import com.peltalor.swingext.layoutmanagers.CollapsingTicketLayout;
import com.peltalor.tools.ticket.TradeTicketModel.TicketContextMode;
import com.peltalor.util.Disposable;
import com.peltalor.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The main ticket class for order entry, backed by a {@link TradeTicketModel}.
 */
public class TradeTicket extends com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane
                         implements FontUnchangeableComponent,
                                    TradeActionExtension,
                                    OrderHandlingDockable,
                                    TradingDockable,
                                    Disposable,
                                    PropertyChangeListener {

    private final static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(TradeTicket.class);

    private static final GUITradingSettings tradeSettings = GUISettings.getTradingSettings();

    private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

    /**
     * Static, so every TradeTicket in the JVM shares it. It holds string forms of the five keys
     * written by notifyManager and read by updateFrame, and both synchronize on the map itself
     * while they touch it.
     */
    private static Map<String, String> WINDOWS_SAVED_STATE = new HashMap<String, String>();

    /**
     * Listens to the shared StaticTicketModel rather than to this ticket's own model; it is added
     * in the constructor and removed in dispose.
     */
    private PropertyChangeListener modelListener;
    /**
     * Pushes lots-panel changes into the model; refreshButtons attaches it again to whichever lots
     * panel is current, because rebuildLayout replaces that panel.
     */
    private LotsPanel.OrderHandlerLotsPropertyListener lotsPropertyListener;
    private DropTargetListener dropListener;

    private TradeTicketModel model;

    private TabbableComponent parentComponent;
    private TabbableComponent.TabEventListener tabEventListener;

    private TradeTicketHeader header;
    private BrokerInterventionHeaderPanel brokerInterventionHeader;

    /**
     * Builds the order-type specific panel; rebuildLayout only clears the centre container and
     * returns while this is still null.
     */
    private TicketPanelManager orderPanelFactory;
    /**
     * Replaced and disposed on every rebuildLayout, which is why the listeners that forward to it
     * check it for null first.
     */
    private StaticPanel staticPanel;
    private TicketActionPanel actionPanel;
    private BrokerDeskPanel brokerDeskPanel;
    private LotsPanel lotsPanel;

    private TicketFocusPolicy focusPolicy;

    private JPanel ticketContainer;
    /**
     * Shown in place of the order panel when the ticket is in AMEND mode with no order selected.
     */
    private JPanel placeholderPanel = new JPanel();

    private ResizeListener resizeListener = new ResizeListener();

    /**
     * Forwards "DeactivatedSelectedOrders" events from a TimerPanel to whatever static panel is
     * current at that moment; attachTo(TimerPanel) registers it and detachFrom(TimerPanel) removes
     * it.
     */
    private final PropertyChangeListener deactivatedOrdersListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent pce) {
            if (staticPanel != null) {
                staticPanel.propertyChange(pce);
            }
        }
    };

    private PanelMouseListener panelMouseListener;

    /**
     * The panel most recently built by orderPanelFactory; updateEnabledState enables or disables
     * all of its descendants recursively.
     */
    private JComponent orderPanel;

    public TradeTicketHeader getHeader() {
        return header;
    }

    /**
     * The extended constructor for this class.
     * @param parentComponent an instance of the object implementing the <code>TabbableComponent</code> interface.
     * @param model an instance of the TradeTicketModel implementation class.
     */
    public TradeTicket(final TabbableComponent parentComponent, TradeTicketModel model) {
        super();
        this.parentComponent = parentComponent;
        this.model = model;

        // Reacts to three properties of the shared static model. It re-docks the ticket on
        // embeddedTicketPosition, maps the remoteinactive flag onto an InactiveType, and converts
        // the protectOrderTickType integer with fromInteger.
        modelListener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                switch (pce.getPropertyName()) {
                    case "embeddedTicketPosition":

                        // In a JTrader session the dock owner is looked up as the enclosing
                        // TimerPanel dockable, otherwise as the enclosing ManagedWindow; either
                        // one is used only if it implements DockAreaOwner.
                        if (SessionContext.getSessionContext().isJTrader()) {
                            TimerPanel panel = WindowUtils.findDockable(TradeTicket.this);

                            if (panel instanceof DockAreaOwner) {
                                attachToDockArea((DockAreaOwner) panel);
                            }
                        } else {
                            ManagedWindow window = WindowUtils.findManagedWindow(TradeTicket.this);

                            if (window instanceof DockAreaOwner) {
                                attachToDockArea((DockAreaOwner) window);
                            }
                        }
                        break;

                    case "remoteinactive":
                        // true maps to REMOTE_INACTIVE and false to LOCAL_INACTIVE; the new value
                        // must be a non-null Boolean for the unboxing to succeed.
                        model.setInactiveType((Boolean) pce.getNewValue() ? InactiveType.REMOTE_INACTIVE
                                                                          : InactiveType.LOCAL_INACTIVE);
                        break;

                    case "protectOrderTickType":
                        model.setProtectOrderTickType(OrderHandler.ProtectOrderTickType.fromInteger(((Integer) pce.getNewValue())
                                                                                       .intValue()));
                        break;

                    default:
                        break;

                }
            }

        };

        dropListener = new TicketDropListener();

        // Must run before the listeners below are attached, because propertyChange and the key
        // actions use the header, action panel and lots panel that it creates.
        initComponents();

        StaticTicketModel.getInstance().addPropertyChangeListener(modelListener);
        model.addPropertyChangeListener(this);
        setFrozen(true);

        setActive(true);

        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                     BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // Lets a drag of tradables onto the ticket select the first dropped tradable (see
        // TicketDropListener).
        new DropTarget(this, dropListener);

        EnterKeyListener enterKeyPress = new EnterKeyListener();
        // Enter and Escape are bound on key release in WHEN_IN_FOCUSED_WINDOW, so they fire
        // whichever child of the ticket's window has focus.
        getActionMap().put("enter", enterKeyPress);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");

        EscapeKeyListener escapeKeyListener = new EscapeKeyListener();
        getActionMap().put("escape", escapeKeyListener);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                                                           "escape");

        // One ResizeListener serves as both the mouse and the motion listener; dispose removes it
        // again through the same PanelMouseListener.
        panelMouseListener = new PanelMouseListener(resizeListener, resizeListener);
        panelMouseListener.addListeners(TradeTicket.this);

        // Queued on the event thread, so it runs after construction finishes and after the panels
        // built by initComponents have registered their focusables.
        requestInitialFocus();

        // Must exist before setParentComponent, which registers it with the parent's tab events.
        tabEventListener = new TicketTabListener(model);

        setParentComponent(parentComponent);

        // Reapplies the window state shared by free-standing tickets, if another ticket has
        // already saved it.
        updateFrame();
    }

    /**
     * Has no effect on embedded or docked tickets, and does nothing until notifyManager has stored
     * all five keys. For example, the first free-standing ticket finds the map empty and keeps its
     * default frame, while a later one opens with the bounds of the ticket most recently
     * deactivated.
     */
    private void updateFrame() {
        if (model.getTicketContextMode() == TicketContextMode.FREE_STANDING) {
            if (WINDOWS_SAVED_STATE.size() >= 5) {
                synchronized (WINDOWS_SAVED_STATE) {
                    boolean isResizable = Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("resizable"));
                    this.setResizable2(isResizable);

                    // Parses the string written by Utils.rectangleToString in notifyManager; a
                    // resizable window gets the full bounds back, and a fixed-size one gets only
                    // its position.
                    Rectangle bounds = Utils.parseRectangle(WINDOWS_SAVED_STATE.get("bounds"));
                    if (isResizable) {
                        this.setBounds3(bounds);
                    } else {
                        this.setWindowLocation(new Point(bounds.x,
                                                        bounds.y));
                    }

                    this.setVisible(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("visible")));
                    this.setLocked(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("iconified")));
                    this.setStandalone(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("standalone")));
                }
            }
        }
    }

    /**
     * Snapshots this window's bounds and flags into the shared map. It is called on deactivation
     * and on "terminate", so the free-standing ticket saved last determines how the next one
     * opens.
     */
    private void notifyManager() {
        if (model.getTicketContextMode() == TradeTicketModel.TicketContextMode.FREE_STANDING) {
            synchronized (WINDOWS_SAVED_STATE) {
                WINDOWS_SAVED_STATE.put("bounds", Utils.rectangleToString(this.getBoundsRect()));
                WINDOWS_SAVED_STATE.put("iconified", String.valueOf(this.isIconified()));
                WINDOWS_SAVED_STATE.put("visible", String.valueOf(this.isVisible()));
                WINDOWS_SAVED_STATE.put("resizable", String.valueOf(this.isResizable()));
                WINDOWS_SAVED_STATE.put("standalone", String.valueOf(this.isStandalone()));
            }
        }
    }

    /**
     * Set or change the {@link TabbableComponent} attached to this Trade Ticket.
     * @param parent the new parent component; ignored if null
     */
    public void setParentComponent(TabbableComponent parent) {
        // A null parent leaves the current parent and its listener registration unchanged;
        // otherwise the listener is removed from the old parent before being added to the new one,
        // so only one parent delivers tab events.
        TabbableComponent oldParent = this.parentComponent;
        if (parent != null) {
            detachFromComponent(oldParent);
            this.parentComponent = parent;
            this.parentComponent.addTabEventListener(this.tabEventListener);
        }
    }

    /**
     * Detach from our current <code>TabbableComponent</code>.
     * @param component the old TabbableComponent.
     */
    private void detachFromComponent(TabbableComponent component) {
        if (component != null) {
            component.removeTabEventListener(this.tabEventListener);
        }
    }

    /**
     * Places the ticket in the dock area first, and registers it as a dockable with the tool's
     * dock type only when the trading tool is a TicketTool.
     */
    private void attachToDockArea(DockAreaOwner owner) {
        final DockAreaOwner dockArea = owner;
        dockArea.placeWindow(null,
                             TradeTicket.this,
                             true);
        AbstractTradingTool tool = model.getTradingTool();

        if (tool instanceof TicketTool) {
            dockArea.addDockable(null,
                                 ((TicketTool) tool).getDockType(),
                                 TradeTicket.this);
        }
    }

    /**
     * Get a Trade Ticket from the registered ticket tool.
     * @return an instance of this ticket.
     */
    public static TradeTicket getInstance() {
        // Resolves the tool registered under "TradeTicket" on the toolbar and lets it return its
        // ticket; the cast requires that tool to be a TicketTool.
        return ((TicketTool) ToolBarModel.getInstance().findTool("TradeTicket")).getOrCreateTicket(null,
                                                                                                   false);
    }

    /**
     * Create a new trading ticket from the context supplied.
     * @param ctx a trading context class.
     */
    public TradeTicket(TradingContext ctx) {
        // Takes the parent tab component from the context and builds a fresh model bound to the
        // registered TicketTool.
        this(ctx.getParent(),
             new TradeTicketModel(ctx,
                                  ((TicketTool) ToolBarModel.getInstance().findTool("TradeTicket"))));
    }

    @Override
    public void windowDeactivated(WindowEvent evt) {
        super.windowDeactivated(evt);

        // The header is repainted whenever window activation changes; on deactivation the window
        // state is also saved into the shared map.
        header.repaint();
        notifyManager();
    }

    @Override
    public void windowActivated(WindowEvent evt) {
        super.windowActivated(evt);

        header.repaint();
    }

    /**
     * Pass a message reporting any order errors to the user.
     * @param message the error text to show
     */
    private void showOrderError(String message) {
        // Reached from propertyChange when the model fires "error"; the dialog title comes from
        // the OrderErrorTitle key of the UI resource bundle.
        DialogPane.showMessageDialog(TradeTicket.this,
                                     message,
                                     TradeTicket.bundle.getString("OrderErrorTitle"),
                                     JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Construct the ticket GUI.
     */
    private void initComponents() {
        // Makes the ticket a focus cycle root so that Tab traversal inside it is governed by
        // TicketFocusPolicy.
        setFocusCycleRoot(true);

        ticketContainer = new JPanel();

        setLayout(new BorderLayout(2,
                                   2));

        // The header, action panel and broker-desk panel are built before rebuildLayout, which
        // reads all three.
        header = new TradeTicketHeader(model);

        actionPanel = new TicketActionPanel(model);
        brokerDeskPanel = new BrokerDeskPanel(model);

        add(actionPanel,
            BorderLayout.SOUTH);

        // Stacks the broker intervention header above the ticket header in the north region.
        JPanel northPanel = new JPanel(new BorderLayout());
        brokerInterventionHeader = new BrokerInterventionHeaderPanel(model);

        northPanel.add(header,
                        BorderLayout.SOUTH);
        northPanel.add(brokerInterventionHeader,
                       BorderLayout.NORTH);

        add(northPanel,
            BorderLayout.NORTH);

        // Must be set before rebuildLayout; without it rebuildLayout only empties the container.
        orderPanelFactory = new TicketPanelManager(model);

        // Creates lotsPanel, staticPanel and orderPanel, so the lots listener and the focus policy
        // below can only be set up after this call.
        rebuildLayout();

        add(ticketContainer,
            BorderLayout.CENTER);

        setBorder(BorderFactory.createLineBorder(Color.BLACK));

        lotsPropertyListener = new LotsPanel.OrderHandlerLotsPropertyListener(model);
        lotsPanel.addPropertyChangeListener(lotsPropertyListener);

        placeholderPanel.add(new JLabel("Please select one order"));

        // Created last because its constructor subscribes to the header and broker desk and reads
        // the static and action panels.
        focusPolicy = new TicketFocusPolicy();
        setFocusTraversalPolicy(focusPolicy);
    }

    @Override
    protected void init() {
        // components are built in initComponents()
    }

    /**
     * Loads lot buttons for the selected tradable from the contract settings, then enables the
     * panel only when the volume field can be altered and the first selected order is not
     * completed. When the model has no volume field, the enabled state is left as it was.
     */
    private void refreshButtons() {
        lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(model.getSelectedTradable()));

        lotsPanel.addPropertyChangeListener(lotsPropertyListener);
        if (model.getVolumeField() != null) {
            lotsPanel.setEnabled(model.getVolumeField().canBeAltered() && !isOrderCompleted());
        }
    }

    /**
     * Only the first selected order is checked; a null model, a null array or an empty selection
     * all count as not completed.
     */
    private boolean isOrderCompleted() {
        boolean completed = false;

        if (model != null) {
            if (model.getSelectedOrders() != null) {
                if (model.getSelectedOrders().length > 0) {
                    completed = model.getSelectedOrders()[0].getOrderInfo().isCompleted();
                }
            }
        }


        return completed;
    }

    // Recursive step through the child components of the given component, and
    // switch to the given enabled state

    private void setContainerEnabled(final JComponent container,
                                     final boolean enabled) {
        // Called off the event thread, it requeues itself onto that thread. On the event thread
        // each child is switched before its own children are visited, so the recursion goes as
        // deep as the nesting of components.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    setContainerEnabled(container,
                                        enabled);
                }

            });
        } else {
            for (Component verifier: container.getComponents()) {
                verifier.setEnabled(enabled);

                if (verifier instanceof JComponent) {
                    setContainerEnabled((JComponent) verifier,
                                        enabled);
                }
            }
        }
    }

    /**
     * Buy and sell buttons follow canBuy and canSell. In AMEND mode a single selected order that
     * is filled, cancelled, balance-cancelled or rejected disables the whole order panel; for
     * example, with two selected orders of which one is filled, the panel is disabled. In every
     * other mode it is enabled.
     */
    private void updateEnabledState() {
        actionPanel.getBuyButton().setEnabled(model.canBuy());
        actionPanel.getSellButton().setEnabled(model.canSell());

        boolean enabled = true;
        // if filled, cancelled or rejected, no amendments - disable the whole order panel
        if (model.getTicketMode().equals(TicketMode.AMEND)) {
            Order[] selectedOrders = model.getSelectedOrders();
            if (selectedOrders != null) {
                for (Order order: selectedOrders) {
                    if (order.getOrderInfo().isFilled() || order.getOrderInfo().isCancelled() ||
                        order.getOrderInfo().isBalanceCancelled() || order.getOrderInfo().isRejected()) {
                        enabled = false;
                        break;
                    }
                }
            }
        }

        setContainerEnabled(orderPanel,
                            enabled);
    }

    /**
     * Receives events from the model and from each orderPanel. FOCUSSABLE_COMPONENT_CHANGE and
     * CLEAR_TRACKING return early, while CHECK_ENABLED falls through to the remaining checks,
     * which do not match it.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if (pce.getPropertyName().equals("FOCUSSABLE_COMPONENT_CHANGE")) {
            requestInitialFocus();
            updateEnabledState();

            return;
        }
        if (pce.getPropertyName().equals("CLEAR_TRACKING")) {
            if (staticPanel != null) {
                staticPanel.refreshPricePanel();
            }

            return;
        }
        if (pce.getPropertyName().equals("CHECK_ENABLED")) {
            updateEnabledState();
        }
        // Fired by the Escape action. The window state is saved first, and the ticket closes only
        // when its header is not docked.
        if (pce.getPropertyName().equals("terminate")) {
            notifyManager();

            if (!header.isDocked()) {
                tryClose(false);
            }

        } else if (pce.getPropertyName().equals("orderType")) {
            rebuildLayout();
            requestInitialFocus();

            invalidate();

        } else if (pce.getPropertyName().equals("selectedTradable") || pce.getPropertyName().equals("ticketMode") ||
                   ((pce.getPropertyName().equals("selectedOrders")) &&
                    (model.getTicketMode() == OrderHandler.TicketMode.AMEND))) {
            // rebuildLayout replaces lotsPanel and calls refreshButtons again on the new panel, so
            // the lot buttons end up matching the new tradable either way.
            refreshButtons();
            rebuildLayout();
            requestInitialFocus();
            invalidate();
        }

        if (pce.getPropertyName().equals("error")) {
            showOrderError((String) pce.getNewValue());
        }
    }

    /**
     * Open the trade ticket as a new window for the passed desktop.
     * @param desktop the desktop you wish to contain us
     * @throws com.peltalor.api.OrderException if there is an error in the content.
     */
    @Override
    public void execute(BaseDesktop desktop) throws OrderException {
        // Embedded tickets live in a dock area, so only free-standing tickets are added to the
        // desktop; both kinds are made visible.
        if (model.getTicketContextMode() != TicketContextMode.EMBEDDED) {
            desktop.addWindow(this);
        }

        setVisible(true);
    }

    /**
     * Copies the given handler into the model if it is a different one, then applies the
     * specification's lots, account, prices and order type.
     *  {@inheritDoc}
     */
    @Override
    public void applyOrderSpec(OrderHandler order, OrderSpecification spec) {
        // The comparison is by identity, so when the handler passed in is this model itself,
        // nothing is copied.
        if (model != order) {
            model.copy(order);
        }

        // Index 0 takes the first price and index 1 the second; the order type is applied last,
        // after lots, account and prices.
        model.setLots(spec.getLots());
        model.setSelectedAccount((AbstractTradable2) spec.getTraderAccount());
        model.setPrice(0,
                       spec.getPrice());
        model.setPrice(1,
                       spec.getPrice2());
        model.setOrderType(spec.getOrderType());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void trade(OrderHandler order, TradeInitiator initiator, Price price) {
        tradeWithTwoPrices(order, initiator, price, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void tradeWithTwoPrices(OrderHandler order, TradeInitiator initiator, Price price, Price price2) {
        // Resets the model into BUY_OR_SELL mode before copying the handler, so stale state from
        // an earlier order does not carry over into the new trade.
        boolean embeddedTicket = (model.getTicketContextMode() == TradeTicketModel.TicketContextMode.EMBEDDED);

        model.resetState();
        model.setTicketMode(TicketMode.BUY_OR_SELL);

        if (model != order) {
            // copy the handler's state into the model
            model.copy(order);
        }

        // Clears any selected order and reloads the lot buttons for the newly copied tradable.
        handleOrder((Order) null);

        // Embedded tickets skip the initiator's lot computation; they get the contract default
        // quantity further down instead.
        if (!embeddedTicket) {
            model.setLots(initiator.computeLots(order,
                                                price));
        }

        model.setPrice(0,
                       price);
        model.setPrice(1,
                       price2);

        // Counts the prices supplied. A second price gives 2 even when the first is null, a first
        // price alone gives 1, and neither gives 0; findOrderType receives this count.
        int ordersSide = 0;

        if (price2 != null) {
            ordersSide = 2;
        } else if (price != null) {
            ordersSide = 1;
        }

        Tradable tradable = order.getSelectedTradable();

        // With no tradable, the order type is cleared. An embedded ticket lets the model choose
        // the order type and takes the default quantity, while a free-standing one asks the
        // initiator using the tradable's exchange.
        if (tradable != null) {
            if (embeddedTicket) {
                model.chooseOrderType(tradable);
                model.setLots(GUISettings.getContractSettings().getDefaultQuantity(tradable, true));
            } else {
                OrderType orderType = initiator.findOrderType(tradable.getExchange(),
                                                              ordersSide,
                                                              order);
                model.setOrderType(orderType);
            }
        } else {
            model.setOrderType((OrderType) null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accepts(TradeActionCreator creator) {
        // Of all trade action creators, only the cancel-orders action is accepted.
        if (creator == TradeActionCreator.CANCEL_ORDERS_ACTION) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void detachFrom(ManagedWindow window) {
        super.detachFromParent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachTo(ManagedWindow window) {
        // Removes the ticket from the desktop and rebuilds it before switching the context mode to
        // EMBEDDED, so that rebuild still runs in the previous mode.
        BaseDesktop desktop = getDesktop();

        if (desktop != null) {
            desktop.removeWindow(TradeTicket.this);
        }

        rebuildLayout();

        if (window instanceof DockAreaOwner) {
            header.dock((DockAreaOwner) window);
        }

        model.setTicketContextMode(TicketContextMode.EMBEDDED);
    }

    /**
     * Based on various factors, rebuild the contents and layout of the ticket.
     */
    private void rebuildLayout() {
        // The focusable registry is cleared together with the panels, because each rebuilt panel
        // registers its own focusables; the account selector is registered again at the end.
        ticketContainer.removeAll();
        model.clearFocusable();

        if (orderPanelFactory == null) {
            return;
        }

        ticketContainer.setLayout(new CollapsingTicketLayout());
        orderPanel = orderPanelFactory.createTicketPanel(model.getOrderType());
        orderPanel.addPropertyChangeListener(this);

        // In embedded mode the action panel switches to grid mode and is added to this container.
        // In Swing, adding a component to a new parent removes it from its old one, here the SOUTH
        // region.
        boolean embeddedTicket = (model.getTicketContextMode() == TicketContextMode.EMBEDDED);

        actionPanel.setGridMode(embeddedTicket);

        // hadBrokerDesk is false only when the panel has to be created here; applyVisibility
        // receives it together with the extra-fields flag.
        boolean hadBrokerDesk = true;
        if (brokerDeskPanel == null) {
            brokerDeskPanel = new BrokerDeskPanel(model);
            hadBrokerDesk = false;
        }

        // A new lots panel is created on every rebuild, and refreshButtons attaches the lots
        // listener and sets its enabled state.
        lotsPanel = new AmendableLotsPanel(GUISettings.getContractSettings()
                                                          .getLotsButtons(model.getSelectedTradable()));
        refreshButtons();

        ticketContainer.add(lotsPanel,
                            new CollapsingTicketLayout.Constraints(lotsPanel,
                                                                   80,
                                                                   1,
                                                                   0,
                                                                   true));

        if (embeddedTicket) {
            // embedded ticket has the BUY/SELL buttons inside the layout
            ticketContainer.add(actionPanel,
                                new CollapsingTicketLayout.Constraints(this.actionPanel,
                                                                       85,
                                                                       3,
                                                                       0,
                                                                       false));
        }

        // AMEND mode with no order selected shows the placeholder label; every other case shows
        // the freshly built order panel.
        if ((model.getTicketMode() == OrderHandler.TicketMode.AMEND) && (model.getSelectedOrder() == null)) {
            ticketContainer.add(placeholderPanel,
                                new CollapsingTicketLayout.Constraints(placeholderPanel,
                                                                       230,
                                                                       4,
                                                                       1,
                                                                       false));
        } else {
            ticketContainer.add(orderPanel,
                                new CollapsingTicketLayout.Constraints(orderPanel,
                                                                       240,
                                                                       4,
                                                                       1,
                                                                       false));
        }

        brokerDeskPanel.applyVisibility(model.isExtraFieldsAllowed(),
                                        hadBrokerDesk);

        ticketContainer.add(brokerDeskPanel,
                            new CollapsingTicketLayout.Constraints(brokerDeskPanel,
                                                                   275,
                                                                   0,
                                                                   1,
                                                                   true));

        // dispose the old static panel before replacing it
        if (staticPanel != null) {
            // TicketFocusPolicy reads staticPanel only in populateComponents, so its fallback list
            // keeps the earlier open/close component until the next focusComponents event.
            staticPanel.dispose();
        }
        staticPanel = new StaticPanel(model);
        // The same width is used for both the preferred size and the layout constraint, and the
        // height keeps the panel's own preference.
        int staticWidth = IS_4K_DISPLAY ? 230 : 130;
        staticPanel.setPreferredSize(new Dimension(staticWidth,
                                                   (int) staticPanel.getPreferredSize().getHeight()));

        ticketContainer.add(staticPanel,
                            new CollapsingTicketLayout.Constraints(staticPanel,
                                                                   staticWidth,
                                                                   2,
                                                                   0,
                                                                   true));

        model.checkEnabled();

        // The account selector gets its tab order from TicketUtil.getHiddenVolumeMax and is then
        // registered as a focusable component under that order.
        header.getAccountSelector().setTabOrder(TicketUtil.getHiddenVolumeMax(model));

        model.registerFocusableComponent((JComponent) header.getAccountSelector().getContentComponent());

        // Free-standing tickets derive their title and icon from the mode; embedded tickets have
        // both cleared.
        if (model.getTicketContextMode() != TicketContextMode.EMBEDDED) {
            updateTitle();
        } else {
            setTitle((String) null);
            setIcon2((Icon) null);
        }

        revalidate();
        repaint();
    }

    @Override
    public boolean isDocked() {
        // Docked requires both a non-floating header and the EMBEDDED context mode.
        return (header.isNotFloating() && (model.getTicketContextMode() == TradeTicketModel.TicketContextMode.EMBEDDED));
    }

    @Override
    public void setDockingCallback(TimerPanel panel) {
        // Follows the same steps as attachTo(ManagedWindow), but for a TimerPanel host.
        BaseDesktop desktop = getDesktop();

        if (desktop != null) {
            desktop.removeWindow(TradeTicket.this);
        }

        rebuildLayout();

        if (panel instanceof DockAreaOwner) {
            header.dock((DockAreaOwner) panel);
        }

        model.setTicketContextMode(TicketContextMode.EMBEDDED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleOrder(Order order) {
        // A non-forced selection, so choosing the order that is already selected does not set it
        // again.
        selectOrder(order, false);
    }

    public void selectOrder(Order order, boolean force) {
        // The order is set only when it differs from the current one or force is true, but the lot
        // buttons are reloaded in every case.
        if ((order != model.getSelectedOrder()) || force) {
            model.setSelectedOrder(order);
        }

        lotsPanel.setButtons(GUISettings.getContractSettings().getLotsButtons(model.getSelectedTradable()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleOrderEvent(Order order, OrderSpecification spec) {
        // Loads only the unfilled remainder; for example, an order of 10 lots with 4 filled loads
        // 6, whereas handleOrderAction below loads the full 10.
        loadOrderForTrade(order, spec, (order.getOrderInfo().getLots() - order.getOrderInfo().getFilledLots()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleOrderAction(Order order, OrderSpecification spec) {
        loadOrderForTrade(order, spec, order.getOrderInfo().getLots());
    }

    /**
     * Load the specified order for trading, using the numbers of lots requested.
     * @param order the order to trade
     * @param spec the order specification details
     * @param lots the number of lots requested.
     */
    private void loadOrderForTrade(Order order,
                                   OrderSpecification spec,
                                   int lots) {
        // Any side other than BUY is treated as SELL.
        TicketMode newMode;

        if (order.getBuySell() == Side.BUY) {
            newMode = TicketMode.BUY;
        } else {
            newMode = TicketMode.SELL;
        }

        model.setSelectedOrder(order);
        model.setTicketMode(newMode);
        model.setInactive(spec.isInactive());

        // The after-action mode is recorded only for tickets that are not embedded.
        if (model.getTicketContextMode() != TicketContextMode.EMBEDDED) {
            model.setAfterAction(newMode);
        }

        model.setLots(lots);
        updateEnabledState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOrderHandler(OrderHandler handler) {
        model.setMaster(handler);
    }

    public TradeTicketModel getModel() {
        return model;
    }

    /**
     * The trading setting returned by getMouseButton(5) picks where the pointer goes. Case 0 is
     * the ticket's centre (a ticket at screen position 100,200 of size 400x300 gives 300,350),
     * case 1 is the centre of the buy or sell button matching the side, case 2 is the pop-out
     * button's centre, and any other value leaves the pointer alone. getLocationOnScreen needs the
     * component to be showing.
     */
    protected void positionWindow(Side side) {
        Point pt = null;

        switch (tradeSettings.getMouseButton(5)) {
        case 0:
            pt = new Point((int) getLocationOnScreen().getX() + (getWidth() / 2),
                           (int) getLocationOnScreen().getY() + (getHeight() / 2));
            break;

        case 1:
            AbstractButton tradeButton = actionPanel.getSellButton();

            if (side.equals(Side.BUY)) {
                tradeButton = actionPanel.getBuyButton();
            }

            Dimension d = tradeButton.getSize();
            Point p = tradeButton.getLocationOnScreen();

            pt = new Point(p.x + (d.width / 2),
                           p.y + (d.height / 2));

            break;

        case 2:
            Dimension dd = header.popOutButton.getSize();
            Point pp = header.popOutButton.getLocationOnScreen();

            pt = new Point(pp.x + (dd.width / 2),
                           pp.y + (dd.height / 2));

            break;

        default:
            return;
        }

        GuiUtils.moveMouseTo(pt,
                             tradeSettings.isActionOnPress());
    }

    /**
     * Unsubscribes from the static model and the parent tab component before disposing the model
     * and headers; the intervention header is nulled, so a repeated call skips it.
     */
    @Override
    public void dispose() {
        StaticTicketModel.getInstance().removePropertyChangeListener(modelListener);
        detachFromComponent(parentComponent);

        model.dispose();

        header.dispose();

        if (brokerInterventionHeader != null) {
            brokerInterventionHeader.dispose();
            brokerInterventionHeader = null;
        }

        removeMouseMotionListener(resizeListener);
        removeMouseListener(resizeListener);

        panelMouseListener.removeListeners(TradeTicket.this);
    }

    /**
     * Handles only the tradable-list flavour and uses just the first tradable in the list. The
     * selected order is cleared before the tradable is set, so the dropped tradable is not paired
     * with an earlier order; an empty or null list changes nothing, and transfer errors are only
     * logged.
     */
    private class TicketDropListener extends DropTargetAdapter {

        @Override
        public void drop(DropTargetDropEvent dtde) {
            Transferable t = dtde.getTransferable();

            if (t.isDataFlavorSupported(TradableListTransferable.PATS_TRADABLE_FLAVOUR)) {
                try {
                    List tradableList = (List) t.getTransferData(TradableListTransferable.PATS_TRADABLE_FLAVOUR);

                    if ((tradableList != null) && (tradableList.size() > 0)) {
                        model.setTicketMode(model.getTicketMode());
                        Tradable tradable = (Tradable) tradableList.get(0);
                        model.setSelectedOrder(null);
                        model.setSelectedTradable(tradable);
                    }
                } catch (UnsupportedFlavorException ufe) {
                    logger.error("Flavor not supported for drop",
                                 ufe);
                } catch (IOException ioe) {
                    logger.error("exception when dropping on ticket",
                                 ioe);
                }
            }
        }

    }

    @Override
    protected void saveContent(Preferences preferences) throws BackingStoreException {
        // loadContent reads the same "model" and "header" child nodes, so the node names in the
        // two methods must stay the same.
        model.saveState(preferences.node("model"));
        header.saveState(preferences.node("header"));

    }

    @Override
    protected void loadContent(Preferences preferences) throws BackingStoreException {
        model.loadState(preferences.node("model"));
        header.loadState(preferences.node("header"));

    }

    /**
     * The icon key is chosen as follows: in AMEND mode with an order, by that order's side; in BUY
     * or SELL mode, by the mode; otherwise it is "TradeTicket". The title is the key followed by "
     * - " and the tradable's full display name, or just "BuyTrade - " for a buy ticket with no
     * tradable.
     */
    private void updateTitle() {
        String newTitleIcon = null;

        TicketMode ticketMode = model.getTicketMode();

        Order selectedOrder = model.getSelectedOrder();

        if ((ticketMode == TicketMode.AMEND) && (selectedOrder != null)) {
            if (selectedOrder.getBuySell() == Side.BUY) {
                newTitleIcon = "BuyTrade";
            } else {
                newTitleIcon = "SellTrade";
            }
        } else if (ticketMode == TicketMode.BUY) {
            newTitleIcon = "BuyTrade";
        } else if (ticketMode == TicketMode.SELL) {
            newTitleIcon = "SellTrade";
        } else {
            newTitleIcon = "TradeTicket";
        }

        // The tool found under the key supplies the icon, and the icon is only changed when that
        // tool has an overlay icon.
        OverLayedIcon icon = ToolBarModel.getInstance().findTool(newTitleIcon).getOverlayIcon();

        if (icon != null) {
            setIcon2(icon.getBaseIcon());
        }

        String newTitle = newTitleIcon + " - ";
        Tradable selectedTradable = model.getSelectedTradable();
        if (selectedTradable != null) {
            newTitle += selectedTradable.getFullDisplayName();
        }

        setTitle(newTitle);
    }


    /**
     * Two tiers of traversal. The model's focusable map is keyed by tab order with the default at
     * key 1, and a fallback list holds the broker-desk extras, the static panel's open/close
     * component and the trade buttons. The list is rebuilt whenever the account selector or broker
     * desk fires focusComponents.
     */
    private class TicketFocusPolicy extends FocusTraversalPolicy {
        private List<Component> components = new ArrayList<>();

        public TicketFocusPolicy() {
            PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    populateComponents();
                }
            };
            header.getAccountSelector().addPropertyChangeListener("focusComponents",
                                                                  listener);
            brokerDeskPanel.addPropertyChangeListener("focusComponents",
                                                      listener);
            populateComponents();
        }

        private void populateComponents() {
            components.clear();
            components.addAll(brokerDeskPanel.getExtraComponents());
            components.add(staticPanel.getOpenCloseComponent());
            components.addAll(actionPanel.getTradeButtons());
        }

        /**
         * A component can take focus only if it is non-null, visible, displayable, enabled,
         * showing and focusable.
         */
        public boolean accept(Component component) {
            return (((component != null) && component.isVisible() && component.isDisplayable() &&
                     component.isEnabled() && component.isShowing() && component.isFocusable()));
        }

        /**
         * A mapped component moves to the next tab order; with 4 entries, order 2 moves to 3, and
         * order 4 falls through to the fallback list. Outside the map, indexOf returns -1 and the
         * step lands on list index 0, and going past the list's end wraps back to the default at
         * key 1.
         */
        @Override
        public Component getComponentAfter(Container container,
                                           Component component) {
            Component next = null;

            Map<Integer, JComponent> tabOrders = model.getFocusableComponents();

            if (tabOrders.containsValue(component)) {
                int tabOrder = getTabOrder(component);
                tabOrder++;
                if (tabOrder <= tabOrders.size()) {
                    next = tabOrders.get(tabOrder);
                }
            }

            if (next == null) {
                int index = components.indexOf(component) + 1;
                if (index < 0) {
                    index = 0;
                }

                if (index < components.size()) {
                    next = components.get(index);
                }

                if (next == null) {
                    next = getDefaultComponent(container);
                }
            }

            // Skips components that cannot take focus by recursing, but only while at least one
            // acceptable component exists in either tier.
            if ((next != null) && !accept(next) && hasFocusableComponent()) {
                next = getComponentAfter(container,
                                         next);
            }

            return next;
        }

        /**
         * Reverses getComponentAfter. Tab order 1, or a component missing from the map, falls to
         * the list; list index 0 wraps to the highest tab order in the map, and anything found in
         * neither goes to the last list component.
         */
        @Override
        public Component getComponentBefore(Container container,
                                            Component component) {
            Component comp = null;

            Map<Integer, JComponent> tabOrders = model.getFocusableComponents();

            if (tabOrders.containsValue(component)) {
                int tabOrder = getTabOrder(component);
                if (tabOrder > 1) {
                    tabOrder--;
                    comp = tabOrders.get(tabOrder);
                }
            }

            if (comp == null) {
                int index = components.indexOf(component);
                if (index == 0) {
                    comp = tabOrders.get(getHighestTabOrder());
                } else if ((index > 0) && (index < components.size())) {
                    comp = components.get(--index);
                }

                if (comp == null) {
                    comp = getLastComponent(container);
                }
            }

            if ((comp != null) && !accept(comp) && hasFocusableComponent()) {
                comp = getComponentBefore(container,
                                          comp);
            }

            return comp;
        }

        @Override
        public Component getFirstComponent(Container container) {
            return getDefaultComponent(container);
        }

        @Override
        public Component getLastComponent(Container container) {
            // Returns the last trade-related component in the fallback list; the list must not be
            // empty.
            return components.get(components.size() - 1);
        }

        @Override
        public Component getDefaultComponent(Container container) {
            // Returns null when nothing is registered under tab order 1.
            return model.getFocusableComponents().get(1);
        }

        /**
         * Returns -1 for a null or empty map, and getComponentBefore then finds no entry under
         * that key.
         */
        private int getHighestTabOrder() {
            int key = -1;
            Map<Integer, JComponent> tabOrders = model.getFocusableComponents();

            if (tabOrders != null) {
                for (Integer k: tabOrders.keySet()) {
                    if (key < k) {
                        key = k;
                    }
                }
            }

            return key;
        }

        /**
         * Only ancestors are examined, not the component itself. The nearest AmendableComponent
         * ancestor supplies the tab order, and -1 means there is none.
         */
        private int getTabOrder(Component comp) {
            if (comp != null) {
                Container parent = comp.getParent();
                while (parent != null) {
                    if (parent instanceof AmendableComponent) {
                        return ((AmendableComponent) parent).getTabOrder();
                    }
                    parent = parent.getParent();
                }
            }

            return -1;
        }

        /**
         * Checks the map first and then the list. Its result bounds the skipping recursion in both
         * traversal methods, so that recursion runs only while an acceptable target exists.
         */
        private boolean hasFocusableComponent() {
            boolean hasFocusable = false;
            for (Component comp: model.getFocusableComponents().values()) {
                if (accept(comp)) {
                    hasFocusable = true;
                    break;
                }
            }

            if (!hasFocusable) {
                for (Component comp: components) {
                    if (accept(comp)) {
                        hasFocusable = true;
                        break;
                    }
                }
            }

            return hasFocusable;
        }

    }

    @Override
    public String getName() {
        return "TradeTicket";
    }

    private void requestInitialFocus() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The model's second focusable is preferred when it exists and is enabled.
                // Otherwise focus goes to the default component, and because getFirstComponent
                // resolves to that same default, the last fallback is the component after it.
                JComponent comp = model.getSecondFocusable();

                if ((comp == null) || !comp.isEnabled()) {
                    Component defComp = focusPolicy.getDefaultComponent(TradeTicket.this);

                    if (isComponentFocusable(defComp)) {
                        defComp.requestFocusInWindow();
                    } else {
                        defComp = focusPolicy.getFirstComponent(TradeTicket.this);

                        if (!isComponentFocusable(defComp)) {
                            defComp = focusPolicy.getComponentAfter(TradeTicket.this,
                                                                    defComp);
                        }

                        if (isComponentFocusable(defComp)) {
                            defComp.requestFocusInWindow();
                        }
                    }
                } else {
                    comp.requestFocusInWindow();
                }
            }

            private boolean isComponentFocusable(Component defComp) {
                return ((defComp != null) && defComp.isEnabled());
            }

        });
    }

    private class EnterKeyListener extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Does nothing unless the shared trade-on-enter setting is on. Any focused spinner is
            // committed first, so a value typed but not yet committed is the one that gets traded.
            if ((model != null) && StaticTicketModel.getInstance().isTradeOnEnterKey()) {
                refreshOrderPanel();

                // Each mode submits only when the model allows it; BUY_OR_SELL and every other
                // mode ignore Enter.
                switch (model.getTicketMode()) {
                case BUY:

                    if (model.canBuy()) {
                        model.submitBuy((Component) TradeTicket.this);
                        model.performTrade();
                    }
                    break;

                case SELL:

                    if (model.canSell()) {
                        model.submitSell(TradeTicket.this);
                        model.performTrade();
                    }
                    break;

                case AMEND:

                    if (model.hasAmendments()) {
                        model.submitAmend(TradeTicket.this);
                        model.performTrade();
                    }
                    break;

                default:
                    // do nothing
                }
            }
        }

    }

    private class EscapeKeyListener extends BasicAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            // This ticket listens to its own model, so propertyChange receives the event, saves
            // the window state and closes the ticket unless it is docked.
            model.firePropertyChange("terminate",
                                     null,
                                     null);
        }

    }

    private void refreshOrderPanel() {
        orderPanelFactory.commitFocusedSpinner();
    }

    /**
     * The returned context captures the model, its current tradable and the pinned flag.
     */
    public Object getTradingContext(boolean pinned) {
        return new TradingContext(model,
                                  model.getSelectedTradable(),
                                  pinned);
    }

    @Override
    public String getHelpId() {
        return "TradeTicket";
    }

    /**
     * Resizes horizontally only. mouseMoved sets a resize cursor near the edges, mousePressed uses
     * that cursor to decide whether a resize starts and records the anchor, and mouseDragged
     * changes the width, never going below TICKET_MIN_WIDTH.
     */
    private class ResizeListener extends MouseAdapter implements MouseMotionListener {
        final static int TICKET_MIN_WIDTH = 350;

        private Point point = new Point();
        private boolean resizing = false;

        @Override
        public void mousePressed(MouseEvent evt) {
            // Resize mode is on when a resize cursor is shown, i.e. at the
            // left or right edge of the ticket.
            resizing = !getCursor().equals(Cursor.getDefaultCursor());
            // With the meta modifier, which AWT also reports for the right button, the anchor
            // keeps its previous position.
            if (!evt.isMetaDown()) {
                point.x = evt.getX();
                point.y = evt.getY();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (resizing) {
                Point cursorPoint = e.getPoint();
                if (getCursor().equals(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR))) {
                    // We are on right side
                    int newWidth = Math.max(getWidth() + cursorPoint.x - point.x, TICKET_MIN_WIDTH);
                    setWindowSize(newWidth,
                                 getHeight());
                    point.x = cursorPoint.x;
                } else if (getCursor().equals(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR))) {
                    // We are on left side
                    Point p = getLocation2();
                    // The window shifts by the drag distance and widens by the same amount. The
                    // anchor is not updated because the component's origin moves with the pointer,
                    // so event x stays near its starting value; for example, anchor 2 dragged to
                    // -8 moves the window 10 pixels left and adds 10 to its width.
                    p.x -= (point.x - cursorPoint.x);
                    setWindowLocation(p);
                    int newWidth = Math.max(getWidth() + point.x - cursorPoint.x, TICKET_MIN_WIDTH);
                    setWindowSize(newWidth,
                                 getHeight());
                }
            }
        }

        @Override
        public void mouseMoved(MouseEvent evt) {
            int mouseX = 0;
            // Within 5 pixels of the left or right edge the matching resize cursor is shown;
            // events coming from child components always reset the cursor to the default.
            if (evt.getComponent() == TradeTicket.this) {
                mouseX = evt.getPoint().x;
                if (mouseX < 5) {
                    // Left edge
                    setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                } else if (mouseX > (getWidth() - 5)) {
                    // Right edge
                    setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                } else if (!getCursor().equals(Cursor.getDefaultCursor())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

    }

    @Override
    public void attachTo(TimerPanel panel) {
        // Both the static-panel forwarder and the header listen for the same property; detachFrom
        // removes exactly this pair.
        panel.addPropertyChangeListener("DeactivatedSelectedOrders",
                                        deactivatedOrdersListener);
        panel.addPropertyChangeListener("DeactivatedSelectedOrders",
                                        header.propertyListener);
    }

    @Override
    public void detachFrom(TimerPanel panel) {
        panel.removePropertyChangeListener("DeactivatedSelectedOrders",
                                           deactivatedOrdersListener);
        panel.removePropertyChangeListener("DeactivatedSelectedOrders",
                                           header.propertyListener);
    }

    @Override
    protected String getDefaultName() {
        return "TradeTicket";
    }

}
