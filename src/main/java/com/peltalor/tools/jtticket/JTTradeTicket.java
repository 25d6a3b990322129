/*
 * Builds a Swing ticket for entering buy, sell, cross, block, OCO, basis and against-actual
 * orders, and for amending them, and submits them through the TradeTicketModel. initTicket sets
 * the side and exchange behaviour, builds a main JTTradePanel and a bottom button area whose shape
 * depends on that behaviour (NORMAL/LME versus FX/IFX), binds the model, and restores a window
 * state shared by all free-standing tickets. The special modes add or remove a second JTTradePanel
 * at the east of mainPanel and relabel the buttons; enabling OCO switches the other modes off,
 * while enabling cross or block removes the other side panels. Button presses, Enter/Escape key
 * actions and deferred RESIZE/CLOSE commands all end in actionPerformed, which dispatches on
 * OrderActionType and then calls updateFrame to recompute button enablement. Ticket state is
 * written to and read from Preferences by saveContent and loadContent, which must agree on key
 * names.
 */
package com.peltalor.tools.jtticket;

import com.peltalor.api.CommodityTradable;
import com.peltalor.api.Exchange;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.branding.Branding;
import com.peltalor.generalgui.layout.FlowAlignLayout;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.tools.common.AccountsPanel;
import com.peltalor.tools.ticket.ReusableTicketModel;
import com.peltalor.tools.ticket.StaticTicketModel;
import com.peltalor.tools.ticket.TicketTabListener;
import com.peltalor.tools.ticket.TicketTool;
import com.peltalor.tools.ticket.TicketUtil;
import com.peltalor.tools.ticket.TradeTicketModel;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.Utils;
import com.peltalor.util.font.DisplayScaling;
import com.peltalor.util.font.FontFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Ticket for buying and selling contracts. Also for amending orders.
 */
public class JTTradeTicket extends JTAbstractTradeTicket implements PreferencesStateful, ActionListener {
	
	protected static List<String> disallowedExchanges = new ArrayList<String>();
	
	static
	{
		disallowedExchanges.add("CME");
		disallowedExchanges.add("NYMEXOA");
		disallowedExchanges.add("NYMXOA");
		disallowedExchanges.add("SFE");
		disallowedExchanges.add("SGX");		
	}

    private static final Logger LOGGER = Logger.getLogger(JTTradeTicket.class);

    /**
     * Key passed to TicketUtil.parseBoolean in createComponents; when it parses as true the Create
     * Inactive checkbox is hidden, and when it is absent the default false keeps the checkbox
     * visible.
     */
    private static final String DISABLE_INACTIVE = "disable-inactive";

    protected String specValue = bundle.getString("SpecValue");
    protected static final String EXCHANGE_SELECTION = bundle.getString("ExchangeSelection");
    protected static final String COMMODITY_SELECTION = bundle.getString("CommoditySelection");
    protected static final String CONTRACTDATE_SELECTION = bundle.getString("ContractDateSelection");
    protected static final String GTD_SELECTION = bundle.getString("GTDSelection");
    protected static final String ACCOUNT_SELECTION = bundle.getString("AccountSelection");
    protected static final String ORDER_ROUTE_SELECTION = bundle.getString("OrderRouteSelection");

    /**
     * Colours are read once per ticket, so colour settings changed later are not seen by an open
     * ticket. applySide paints the main panel with the bid pair on the buy side and the offer pair
     * on the sell side, and paints the cross, block and reference panels with the opposite pair.
     */
    private final Color bidBackground = TicketTool.COLOR_TRADE_BID_BG.getColor();
    private final Color bidForeground = TicketTool.COLOR_TRADE_BID_FG.getColor();
    private final Color offerBackground = TicketTool.COLOR_TRADE_OFFER_BG.getColor();
    private final Color offerForeground = TicketTool.COLOR_TRADE_OFFER_FG.getColor();
    private final Color fxBackground = TicketTool.COLOR_TRADE_FX_BG.getColor();
    private final Color fxForeground = TicketTool.COLOR_TRADE_FX_FG.getColor();
    private final Color changeToBuyForeground = TicketTool.COLOR_TRADE_CHANGE_TO_BUY_FG.getColor();
    private final Color changeToSellForeground = TicketTool.COLOR_TRADE_CHANGE_TO_SELL_FG.getColor();

    /**
     * Maps a "remoteinactive" event from the StaticTicketModel singleton to REMOTE_INACTIVE or
     * LOCAL_INACTIVE on this ticket's model. dispose removes it again so the singleton no longer
     * holds a reference to this ticket.
     */
    private PropertyChangeListener remoteInactiveListener;

    protected boolean ready = false;

    // *** Components *** //
    protected JPanel mainPanel;
    protected JPanel centerButtonPanel;
    protected JPanel buttonPanel;
    protected JPanel actionPanel;
    protected JPanel cancelPanel;
    protected JPanel westGridPanel;
    protected JPanel westPanel;
    protected JTTradePanel mainTradePanel;
    /**
     * ocoPanel, crossPanel and blockPanel are created lazily by setOco, setCross and setBlock, and
     * set back to null when their mode is switched off. Elsewhere in the class a null panel is
     * therefore treated as "mode off".
     */
    protected JTTradePanel ocoPanel;
    protected JTTradePanel crossPanel;
    protected JTTradePanel blockPanel;
    // *** Buttons *** //
    protected JButton changeButton;
    protected JButton cancelButton;

    protected JButton allocateButton;

    /**
     * buySellButton and changeButton are laid out only for NORMAL and LME exchanges, and buyButton
     * and sellButton only for FX and IFX; configureBottomButtons decides which set is shown and
     * wired.
     */
    protected JButton buySellButton;
    protected JButton buyButton;
    protected JButton sellButton;
    protected JButton rfqButton;
    protected JCheckBox inactiveCheckBox;
    protected JCheckBox closeAfterCheckBox;
    protected JCheckBox splitVolumeCheckBox;

    /**
     * Holds one of only NORMAL, FX, IFX or LME, as reduced by classifyBehaviour. It must be set
     * before buildLayout, because createComponents and configureBottomButtons choose the layout
     * from it and do not rebuild when it changes later.
     */
    protected Exchange.ExchangeBehaviour exchangeBehaviour = Exchange.ExchangeBehaviour.NORMAL;
    /**
     * Captured once at construction; configureBottomButtons asks it for a feature flag to decide
     * whether the Allocate button exists.
     */
    protected Session session = SessionContext.getSessionContext().getSession();

    public static final String RESIZE = "RESIZE";
    public static final String CLOSE = "CLOSE";
    /**
     * On a 4K display the change and cancel buttons are exactly double size (270x50 instead of
     * 135x25), and the buy/sell button also grows.
     */
    public static final Dimension CHANGE_OR_CANCEL_BUTTON_SIZE = IS_4K_DISPLAY ? new Dimension(270, 50) : new Dimension(135, 25);
    public static final Dimension BUY_OR_SELL_BUTTON_SIZE = IS_4K_DISPLAY ? new Dimension(400, 105) : new Dimension(270, 55);
    protected static final boolean IS_4K_DISPALY = DisplayScaling.is4KDisplay();
    /**
     * Fast-market and normal-market fonts are bold, and larger on 4K displays (38 and 48 points
     * instead of 28 and 36).
     */
    protected static final Font FAST_MKT_FONT = FontFactory.createFont(Font.BOLD, IS_4K_DISPALY ? 38 : 28);
    protected static final Font NORMAL_MKT_FONT = FontFactory.createFont(Font.BOLD, IS_4K_DISPALY ? 48 : 36);
    /**
     * A list of component's by their tabbing order.
     */
    protected TreeMap<Integer, Component> componentsByTabOrder = new TreeMap<Integer, Component>();
    protected Integer selectedIndex;
    /**
     * Current trading side. Only applySide assigns it; the CHANGE action flips it between BUY and
     * SELL, and labels, colours and Enter-key submission all read it.
     */
    protected Side side;

    // *** Orders *** //
    protected Order selectedOrder;
    /**
     * Created in initTicket for the model; setParentComponent and removeTabListener move it
     * between parents so that only the current tabbable parent notifies it.
     */
    TabbableComponent.TabEventListener tabListener;

    /**
     * Mode flags that are changed through setCross, setOco, setBlock, setBasis and
     * setAgainstActual; each of these returns without doing anything when the flag already has the
     * requested value.
     */
    protected boolean crossEnabled;
    protected boolean ocoEnabled = false;
    protected boolean blockEnabled;
    protected boolean basisEnabled;
    protected boolean againstActualEnabled;
    protected boolean updating = false;
    protected boolean remoteInactive = false;
    protected boolean restoring = false;
    protected MouseListener mouseListener = new PriceLabelMouseHandler(this);
    /**
     * Persisted under "monitorcrossdom"; setMonitorCross locks most of the cross panel while it is
     * true.
     */
    protected boolean monitorCross;
    /**
     * Set by matchCrossPrice: true when the match came from the bid, false when it came from the
     * offer.
     */
    protected boolean bidSide;
    /** set by the main panel once the first price order type has been chosen for the OCO leg */
    protected boolean pendingChange;
    /** whether the panels show the RFQ panel */
    protected boolean hasAmendments;
    /** whether the main panel shows the leg (fast market) panel */
    protected boolean fastMarketPanel;
    /**
     * Saved and restored together with monitorCross; loadContent reads it only when monitoring was
     * on.
     */
    protected long monitorCrossPrice;
    /**
     * matchedPrice and matchedQuantity hold the book entry that matchCrossPrice last found
     * crossing the given price.
     */
    protected long matchedPrice;
    protected int matchedQuantity;
    /**
     * Rebuilt together with the tab map in bindModel and notifyManager; applyButtonStates asks it
     * to reorder when the second price field joins the tab order.
     */
    protected TicketFocusTraversalPolicy focusPolicy;
    /**
     * Catches Throwable so that a failure in handleKeyEvent is logged rather than thrown out of
     * the key listener on the event dispatch thread.
     */
    protected KeyListener keyReleaseListener = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent keyEvent) {
            try {
                handleKeyEvent(keyEvent);
            } catch (Throwable t) {
                LOGGER.error(t);
            }
        }
    };
    /**
     * Saved window state, reused by new windows.
     */
    private static Map<String, String> WINDOWS_SAVED_STATE = new HashMap<String, String>();

    /**
     * Delegates to initTicket so that loadContent can run the same setup again for FX tickets.
     */
    public JTTradeTicket(TabbableComponent parentComp, final TradeTicketModel model) {
        initTicket(parentComp, model);
    }

    /**
     * The order of steps matters: side and exchangeBehaviour are set before buildLayout reads
     * them; the remote-inactive listener is fired by hand only after buildLayout, once the panel
     * buttons exist; bindModel then queues deferred work; and restoreWindowState runs last, on a
     * fully built ticket.
     */
    private void initTicket(TabbableComponent parentComp, final TradeTicketModel model) {
        ticketModel = model;
        side = Side.BUY;
        setLayout(new BorderLayout());
        tabListener = new TicketTabListener(model);
        setParentComponent(parentComp);
        if (model.getSelectedTradable() != null) {
            // With no selected tradable the behaviour stays at its NORMAL default.
            exchangeBehaviour = classifyBehaviour(model.getSelectedTradable().getExchange());
        }

        addKeyListener(keyReleaseListener);

        remoteInactiveListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                switch (evt.getPropertyName()) {
                    case "remoteinactive":
                        // The new value is unboxed as a boolean: true selects REMOTE_INACTIVE,
                        // false selects LOCAL_INACTIVE.
                        model.setInactiveType((boolean) evt.getNewValue() ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE);
                        break;
                    default:
                        break;
                }
            }
        };

        buildLayout();
        StaticTicketModel.getInstance().addPropertyChangeListener(remoteInactiveListener);
        // Now that tradepanel's buttons are instantiated...
        boolean inactiveDefault = GUISettings.getTradingSettings().isRemoteInactive();
        // The old value is the negation of the new one, so the event always carries a change. It
        // is handed straight to the listener rather than fired through the singleton, so only this
        // ticket's model is updated; for example, a setting of true puts the model into
        // REMOTE_INACTIVE.
        remoteInactiveListener.propertyChange(new PropertyChangeEvent(StaticTicketModel.getInstance(), "remoteinactive", !inactiveDefault, inactiveDefault));
        // Registers this ticket for the model's property changes; dispose removes the
        // registration.
        model.addPropertyChangeListener(this);
        bindModel(model);
		restoreWindowState();
	}
	
    /**
     * Restores the window state saved by a previous free-standing ticket.
     */
    private void restoreWindowState()
    { 
    	// Only free-standing tickets read or write the static map, which every ticket instance
    	// shares.
    	if (ticketModel.getTicketContextMode() == TradeTicketModel.TicketContextMode.FREE_STANDING)
    	{
	    	// saveWindowState writes exactly five keys (bounds, iconified, visible, resizable,
	    	// standalone), so a size below five means no ticket has saved yet and the restore is
	    	// skipped.
	    	if (WINDOWS_SAVED_STATE.size() >= 5)
	    	{
		        // The map is static and shared, and the HashMap does no locking of its own, so
		        // both reading and writing hold its monitor.
		        synchronized (WINDOWS_SAVED_STATE) 
		        {
	            	
	            	// BUILD WINDOW
	            	boolean resizable = Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("resizable")); 
	                setResizable2(resizable);
	                Rectangle bounds = Utils
	                        .parseRectangle(WINDOWS_SAVED_STATE.get("bounds")); 
	                // A resizable window gets the full saved bounds; a fixed-size window takes
	                // only the saved x and y, so it keeps its own packed size.
	                if (resizable) 
	                    setBounds3(bounds);
	                else 
	                {
	                	setWindowLocation(new Point(bounds.x, bounds.y));
	                }
	                
	                setVisible(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("visible")));
	                setLocked(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("iconified"))); 
	                setStandalone(Boolean.parseBoolean(WINDOWS_SAVED_STATE.get("standalone")));
		        }	    		
	    	}
    	}
    }

    /**
     * Called from windowDeactivated, so the map always holds the state of the free-standing ticket
     * that most recently lost focus, and the next new free-standing ticket restores that state.
     */
    private void saveWindowState() {
    	if (ticketModel.getTicketContextMode() == TradeTicketModel.TicketContextMode.FREE_STANDING)
    	{
	    	synchronized (WINDOWS_SAVED_STATE) 
	    	{ 
	        	WINDOWS_SAVED_STATE.put("bounds", Utils.rectangleToString(getBoundsRect()));
	        	WINDOWS_SAVED_STATE.put("iconified", String.valueOf(isSelected2()));
				WINDOWS_SAVED_STATE.put("visible", String.valueOf(isVisible()));
				WINDOWS_SAVED_STATE.put("resizable", String.valueOf(isResizable()));
	            WINDOWS_SAVED_STATE.put("standalone", String.valueOf(isStandalone()));
	    	}
    	}
    }
    
    /**
     * Labels, checkboxes and radio buttons are tested first and recoloured. Because these are
     * Containers as well, the first test stops recursion into them; any other container is
     * descended into, so nested panels are reached at any depth.
     */
    private void setLabelForeground(Container container, Color fg) {
        for (Component component : container.getComponents()) {
            if (component instanceof JLabel || component instanceof JCheckBox || component instanceof JRadioButton) {
                component.setForeground(fg);
            } else if (component instanceof Container) {
                setLabelForeground((Container) component, fg);
            }
        }
    }

    /**
     * A null parent leaves the current parent and its listener in place. Otherwise the listener is
     * removed from the old parent and added to the new one, so passing the same parent again
     * removes it and then re-adds it once.
     */
    public void setParentComponent(TabbableComponent parentComp) {
        TabbableComponent original = tabbable;
        if (parentComp != null) {
            removeTabListener(original);
            tabbable = parentComp;
            tabbable.addTabEventListener(tabListener);
        }
    }

    private void removeTabListener(TabbableComponent original) {
        if (original != null) {
            original.removeTabEventListener(tabListener);
        }
    }

    /**
     * setBlock and setCross ignore a request equal to the current state, so a mode that is already
     * on is switched off first, which drops its side panel, and then switched on again, which
     * builds a fresh panel. Any other request is ignored.
     */
    public void applyOrderMode(OrderHandler.WholeSaleAndOCO request) {
        if (request == OrderHandler.WholeSaleAndOCO.BLOCK) {
            if (blockEnabled) {
                setBlock(false);
            }
            setBlock(true);
        } else if (request == OrderHandler.WholeSaleAndOCO.CROSS) {
            if (crossEnabled) {
                setCross(false);
            }
            setCross(true);
        }
    }

    /**
     * Sets the window properties, queues a RESIZE, and builds the tab map and focus policy.
     * Setting the lots, focusing the price field and loading the first selected order are deferred
     * with invokeLater so that they run after the current event has finished.
     */
    private void bindModel(final TradeTicketModel model) {
        setTitle(bundle.getString("JTTradeTicketTitle"));
        setModal(true);
        setDocked(true);
        setResizable2(false);
        setIcon2(Branding.getIconImage());
        // Despite the method's name, this only posts the RESIZE command; actionPerformed later
        // turns it into doLayout and requestPack.
        showOrderError(OrderActionType.RESIZE.toString());
        setFocusCycleRoot(true);
        mapFocusComponents();
        focusPolicy = new TicketFocusTraversalPolicy(this);
        setFocusTraversalPolicy(focusPolicy);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The model's lots value is cast to long; setLots ignores -1, so a model reporting
                // -1 leaves the spinner unchanged.
                setLots((long) model.getLots());
                focusPriceField();
            }
        });
        bindKeyActions();
        final Order[] selectedOrders = model.getSelectedOrders();

        if (selectedOrders != null && selectedOrders.length > 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Order order = selectedOrders[0];
                    // When a new ticket (not an amend) is opened from an OCO order, only its first
                    // sub-order is loaded, as a plain order. In AMEND mode the whole OCO goes to
                    // handleOrder, which rebuilds both legs.
                    if (order != null && order.getOrderType().isOCO() && model.getTicketMode() != OrderHandler.TicketMode.AMEND) {
                        order = order.getSubObjects().get(0);
                    }
                    handleOrder(order);
                }
            });
        }
    }

    /**
     * Call this after panels or accounts change, so that tab order and focus traversal follow the
     * new components.
     */
    public void notifyManager() {
        mapFocusComponents();
        focusPolicy = new TicketFocusTraversalPolicy(this);
        setFocusTraversalPolicy(focusPolicy);
    }

    private void bindKeyActions() {
        EnterKeyListener enterKeyListener = new EnterKeyListener();
        getActionMap().put("enter", enterKeyListener);
        // Bound on key release (the true argument) with WHEN_IN_FOCUSED_WINDOW, so Enter and
        // Escape act wherever focus is inside the ticket window.
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "enter");

        EscapeKeyListener escapeKeyListener = new EscapeKeyListener();
        getActionMap().put("escape", escapeKeyListener);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "escape");
    }

    /**
     * Puts the lots editor's text field and the price field at the tab positions configured in
     * StaticTicketModel. For a new order with multiple accounts, the amount selector inserts its
     * own components from the account position onward; otherwise the single account selector takes
     * that position. Entries are only put, never cleared, so keys set earlier remain.
     */
    public void mapFocusComponents() {
        StaticTicketModel staticModel = StaticTicketModel.getInstance();
        JSpinner.NumberEditor lotsEditor = (JSpinner.NumberEditor) mainTradePanel.lotsSpinner.getEditor();
        componentsByTabOrder.put(staticModel.getLotsTabOrder(), lotsEditor.getTextField());
        componentsByTabOrder.put(staticModel.getPriceTabOrder(), mainTradePanel.priceField);
        if (selectedOrder == null && staticModel.isMultipleAccounts()) {
            mainTradePanel.amountSelector.addComponentTo(componentsByTabOrder, staticModel.getAccountTabOrder(), 0);
        } else {
            componentsByTabOrder.put(staticModel.getAccountTabOrder(), mainTradePanel.accountSelector.getContentComponent());
        }
    }

    /**
     * Walks up the parent chain and returns the nearest enclosing JTTradePanel, or null when the
     * component is not inside one.
     */
    protected JTTradePanel findTradePanel(Component component) {
        while (component != null) {
            if (component instanceof JTTradePanel) {
                return (JTTradePanel) component;
            }
            component = component.getParent();
        }

        return null;
    }

    /**
     * The passed container is made non-opaque only when transparent is true, but the recursive
     * call always passes true, so nested panels, checkboxes and radio buttons always become
     * non-opaque. buildLayout uses false on mainPanel so that mainPanel keeps painting the side
     * colour while its children let that colour show through.
     */
    private void makeTransparent(JComponent container, boolean transparent) {
        if (transparent) {
            container.setOpaque(false);
        }

        for (Component component : container.getComponents()) {
            if (component instanceof JPanel || component instanceof JCheckBox || component instanceof JRadioButton) {
                makeTransparent((JComponent) component, true);
            }
        }
    }

    public static JTTradeTicket getInstance() {
        // Looks up the tool registered as "TradeTicket" and returns the ticket that it creates or
        // reuses, passing null and false.
        return ((TicketTool) ToolBarModel.getInstance().findTool("TradeTicket")).getOrCreateJTTicket(null, false);
    }

    /**
     * mainPanel must exist before createComponents, because that method adds mainTradePanel to it.
     * An exception is printed and swallowed, so a partly built layout is left in place.
     */
    public void buildLayout() {
        try {
            mainTradePanel = new JTTradePanel(this, false, false, false, ticketModel);
            mainTradePanel.setFocusable(true);
            makeTransparent(mainTradePanel, true);

            mainPanel = new JPanel(new BorderLayout());
            centerButtonPanel = new JPanel();
            createComponents();
            configureBottomButtons();

            // Add to overall panel
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            add(mainPanel, BorderLayout.CENTER);
            // FX tickets put the lots text field at tab position 1, which focusPriceField reads,
            // and use the FX colours instead of side colours.
            if (isFxBehaviour()) {
                JSpinner.NumberEditor lotsEditor = (JSpinner.NumberEditor) mainTradePanel.lotsSpinner.getEditor();
                componentsByTabOrder.put(1, lotsEditor.getTextField());
                applyFxBackground();
            } else {
                Side defaultSide = Side.BUY;
                // initTicket sets side to BUY before this point; the check keeps any BUY or SELL
                // already set and otherwise falls back to BUY.
                if (side == Side.BUY || side == Side.SELL) {
                    defaultSide = side;
                }
                selectSide(defaultSide);
            }

            makeTransparent(mainPanel, false);
            setFocusable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until mainPanel exists, since applySide may call it before the layout is built.
     */
    private void applyFxBackground() {
        if (mainPanel != null) {
            mainPanel.setBackground(fxBackground);
            mainPanel.setForeground(fxForeground);
            setLabelForeground(mainPanel, fxForeground);
        }
    }

    /**
     * IFX and FX share the FX layout, colours and button rules.
     */
    public boolean isFxBehaviour() {
        return (exchangeBehaviour == Exchange.ExchangeBehaviour.IFX || exchangeBehaviour == Exchange.ExchangeBehaviour.FX);
    }

    /**
     * Builds one of two layouts. For NORMAL and LME: a top row of checkboxes (plus an optional
     * Allocate button), a centre holding RFQ, the large buy/sell button and stacked change/cancel
     * buttons, and a west grid at the bottom. For FX and IFX: a single column of Buy, Sell, RFQ
     * and Cancel, all starting disabled until applyButtonStates enables them.
     */
    private void configureBottomButtons() {
        cancelButton.setBackground(SystemColor.control);
        cancelButton.setForeground(SystemColor.controlText);
        cancelButton.setIcon(CANCEL_ICON);
        cancelButton.addActionListener(this);
        if (exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL || exchangeBehaviour == Exchange.ExchangeBehaviour.LME) {

            buttonPanel.setLayout(new BorderLayout());
            actionPanel.setLayout(new FlowAlignLayout(2, 5, 2));
            actionPanel.add(inactiveCheckBox);
            // Close-after-trade starts ticked; finishOrder disposes the ticket after a trade while
            // it stays ticked.
            closeAfterCheckBox.setSelected(true);
            closeAfterCheckBox.addActionListener(this);
            inactiveCheckBox.addActionListener(this);
            actionPanel.add(closeAfterCheckBox);
            splitVolumeCheckBox = new JCheckBox(bundle.getString("SplitVolume"));
            splitVolumeCheckBox.setActionCommand(OrderActionType.OCOSPLITVOLUME.toString());
            splitVolumeCheckBox.addActionListener(this);
            // Starts disabled; handleOrder sets it from a loaded OCO order and keeps it disabled.
            splitVolumeCheckBox.setEnabled(false);
            actionPanel.add(splitVolumeCheckBox);
            // The Allocate button is created only when the session reports feature 31; otherwise
            // allocateButton stays null, and applyButtonStates checks for that.
            if (session.hasFeature(31)) {
                allocateButton = new JButton(bundle.getString("Allocate"));
                allocateButton.setBackground(SystemColor.control);
                allocateButton.setPreferredSize(new Dimension(120, 25));
                allocateButton.addActionListener(this);
                actionPanel.add(allocateButton);
            }
            buttonPanel.add(actionPanel, BorderLayout.NORTH);

            // Make and add centre button panel:
            centerButtonPanel.setLayout(new FlowAlignLayout(2, 4, 5, 5));
            // Set buttons' values
            buySellButton.setFont(NORMAL_MKT_FONT);
            buySellButton.setBackground(SystemColor.control);
            final Dimension buttonSize = buySellButton.getPreferredSize();
            buySellButton.setPreferredSize(new Dimension(buttonSize.width * 3, buttonSize.height));
            buySellButton.addActionListener(this);

            rfqButton.setFont(FontFactory.createFont(Font.BOLD, 20));
            rfqButton.setText(bundle.getString("SendRFQ"));
            // The RFQ button is visible only in cross mode; setCross toggles it.
            rfqButton.setVisible(crossEnabled);

            // The RFQ button keeps its own width but takes the buy/sell button's height as
            // measured before the fixed BUY_OR_SELL_BUTTON_SIZE is applied below.
            final Dimension rfqButtonSize = rfqButton.getPreferredSize();
            rfqButton.setPreferredSize(new Dimension(rfqButtonSize.width, buttonSize.height));
            centerButtonPanel.add(rfqButton);
            buySellButton.setPreferredSize(BUY_OR_SELL_BUTTON_SIZE);
            centerButtonPanel.add(buySellButton);
            cancelPanel.setLayout(new BorderLayout(0, 2));

            changeButton.setBackground(SystemColor.control);
            changeButton.setPreferredSize(CHANGE_OR_CANCEL_BUTTON_SIZE);
            changeButton.addActionListener(this);
            cancelPanel.add(changeButton, BorderLayout.NORTH);
            cancelButton.setPreferredSize(CHANGE_OR_CANCEL_BUTTON_SIZE);
            cancelPanel.add(cancelButton, BorderLayout.SOUTH);
            centerButtonPanel.add(cancelPanel);

            // Now add the buttonpanel:
            buttonPanel.add(centerButtonPanel, BorderLayout.CENTER);
            westGridPanel = new JPanel();
            // Zero rows with three columns lets the grid add as many rows as its contents need.
            westGridPanel.setLayout(new GridLayout(0, 3, 5, 5));
            // Add to the west panel
            westPanel = new JPanel();
            westPanel.setLayout(new BorderLayout());
            westPanel.add(westGridPanel, BorderLayout.WEST);
            buttonPanel.add(westPanel, BorderLayout.SOUTH);
        } else {
            // Four rows by one column stacks Buy, Sell, RFQ and Cancel vertically.
            actionPanel.setLayout(new GridLayout(4, 1, 3, 3));
            buyButton.setFont(NORMAL_MKT_FONT);
            buyButton.setBackground(SystemColor.control);
            buyButton.setForeground(Color.blue);
            buyButton.setEnabled(false);
            final Dimension buttonSize = buyButton.getPreferredSize();
            buyButton.setPreferredSize(new Dimension(buttonSize.width * 3, buttonSize.height));
            buyButton.addActionListener(this);
            sellButton.setFont(NORMAL_MKT_FONT);
            sellButton.setBackground(SystemColor.control);
            sellButton.setForeground(Color.red);
            sellButton.setEnabled(false);
            sellButton.addActionListener(this);
            cancelButton.setFont(NORMAL_MKT_FONT);
            cancelButton.setEnabled(false);
            rfqButton.setFont(NORMAL_MKT_FONT);
            // IFX starts with RFQ disabled; applyButtonStates disables RFQ on every update for any
            // FX-behaviour ticket.
            if (exchangeBehaviour == Exchange.ExchangeBehaviour.IFX) {
                rfqButton.setEnabled(false);
            }
            actionPanel.add(buyButton);
            actionPanel.add(sellButton);
            actionPanel.add(rfqButton);
            actionPanel.add(cancelButton);
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            buttonPanel.add(actionPanel);
        }
    }

    /**
     * Basic gui properties for all panels
     */
    private void createComponents() {
        // Each button's action command is an OrderActionType name that actionPerformed parses
        // back. Only the RFQ button is wired here; configureBottomButtons adds the other
        // listeners, for the layout in use only.
        inactiveCheckBox = new JCheckBox(bundle.getString("CreateInactive"));
        inactiveCheckBox.setActionCommand(OrderActionType.INACTIVE.toString());
        inactiveCheckBox.setVisible(!TicketUtil.parseBoolean(DISABLE_INACTIVE, false));

        closeAfterCheckBox = new JCheckBox(bundle.getString("CloseAfterTrade"));
        closeAfterCheckBox.setActionCommand(OrderActionType.CLOSEAFTER.toString());

        // When the model fires CLEAR_INACTIVE, the checkbox is unticked and both inactive flags in
        // the model are reset, so the box and the model stay in agreement.
        ticketModel.addPropertyChangeListener("CLEAR_INACTIVE", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                inactiveCheckBox.setSelected(false);
                ticketModel.setInactiveEnabled(false);
                ticketModel.setInactive(false);
            }
        });
        actionPanel = new JPanel();
        buySellButton = new JButton(TicketUtil.getBuyActionName(ticketModel));
        buySellButton.setActionCommand(OrderActionType.BUYSELL.toString());
        buySellButton.setBackground(bidBackground);
        buttonPanel = new JPanel();
        cancelPanel = new JPanel();
        changeButton = new JButton(bundle.getString("ChangeToSell"));
        changeButton.setActionCommand(OrderActionType.CHANGE.toString());
        cancelButton = new JButton(bundle.getString("Cancel"));
        cancelButton.setActionCommand(OrderActionType.CANCEL.toString());
        ready = false;
        buyButton = new JButton(bundle.getString("BuyText"));
        buyButton.setActionCommand(OrderActionType.BUY.toString());
        sellButton = new JButton(bundle.getString("SellText"));
        sellButton.setActionCommand(OrderActionType.SELL.toString());
        rfqButton = new JButton(bundle.getString("RFQ"));
        rfqButton.setActionCommand(OrderActionType.RFQ.toString());
        rfqButton.setBackground(SystemColor.control);
        rfqButton.addActionListener(this);
        // Main panel's content:
        setLayout(new BorderLayout());
        // NORMAL anchors the main panel to the west, leaving the east free for OCO, cross and
        // block panels; the other behaviours add it without a constraint, which places it in the
        // BorderLayout centre.
        if (exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL) {
            mainPanel.add(mainTradePanel, BorderLayout.WEST);
        } else {
            mainPanel.add(mainTradePanel);
        }
    }

    /**
     * In the price fields, Up and Down step the price by one increment in that direction through
     * PriceUtils.scaleBy, parsing and formatting through the tradable's status. For example, Up
     * gives direction 1 and Down gives -1; any other key leaves the price unchanged and skips
     * updateFrame.
     */
    public void handleKeyEvent(KeyEvent e) {
        Object struckObject = e.getSource();
        if (struckObject == mainTradePanel.priceField || struckObject == mainTradePanel.price2Field || (ocoPanel != null && struckObject == ocoPanel.priceField)) {
            // Work out the contract of the tab:
            JTTradePanel panel = findTradePanel((Component) struckObject);
            Tradable tradable = panel.getSelectedTradableValue();
            if (tradable != null) {
                // Do the price shift:
                int direction = 0;
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_UP:
                        direction = 1;
                        break;
                    case KeyEvent.VK_DOWN:
                        direction = -1;
                        break;
                }
                if (direction != 0) {
                    JTextField priceField = (JTextField) struckObject;
                    // Get the price, do the scale up or down
                    Price price = tradable.getStatus().parsePrice(priceField.getText());
                    price = PriceUtils.scaleBy(direction, price, tradable);
                    // When scaleBy gives no price, the field keeps its text, but updateFrame still
                    // runs.
                    if (price != null) {
                        // Push back to display
                        double value = price.getValue();
                        priceField.setText(tradable.getStatus().getPriceFor(value).toString());
                    }
                    updateFrame();
                }
            }

            if (exchangeBehaviour == Exchange.ExchangeBehaviour.LME) {
                if (struckObject == mainTradePanel.priceField) {
                    if (TicketUtil.isLmeStrategy(mainTradePanel.selectedTradable) && (e.getKeyChar() == '-')) {
                        e.consume();
                    }
                }
            }
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                // Enter submits only when the trade-on-Enter setting is on and the key did not
                // come from one of the three action buttons. This path takes the mode from the
                // model, and AMEND does nothing here.
                if (StaticTicketModel.getInstance().isTradeOnEnterKey() && !(struckObject == buySellButton || struckObject == changeButton || struckObject == cancelButton)) {
                    OrderHandler.TicketMode ticketMode = ticketModel.getTicketMode();
                    // Submission needs the buy/sell button to be enabled and not focused.
                    boolean canSubmit = (buySellButton.isEnabled() && !buySellButton.hasFocus());
                    switch (ticketMode) {
                        case AMEND:
                            break;
                        case BUY:
                            if (canSubmit) {
                                ticketModel.submitBuy(this);
                                finishOrder();
                                e.consume();
                            }
                            break;
                        case SELL:
                            if (canSubmit) {
                                ticketModel.submitSell(this);
                                finishOrder();
                                e.consume();
                            }
                            break;
                    }
                }
                break;
            case KeyEvent.VK_ESCAPE:
                // Escape posts a deferred CLOSE, which actionPerformed turns into dispose.
                showOrderError(OrderActionType.CLOSE.toString());
                break;
        }
    }

    /**
     * Trade action.
     */
    private class EnterKeyListener extends BasicAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The mode is derived here rather than taken from the model alone: pending amendments
            // force AMEND; otherwise BUY or SELL follows the current side, and the model's mode is
            // kept only if side is neither. Each branch also needs the model's own canBuy, canSell
            // or amendment check, and finishOrder runs only after a submit call.
            if (ticketModel != null && StaticTicketModel.getInstance().isTradeOnEnterKey()) {
                boolean finish = false;
                // False when the button has not been built yet, so Enter cannot submit before the
                // layout exists.
                boolean canSubmit = (buySellButton != null ? buySellButton.isEnabled() : false);
                OrderHandler.TicketMode ticketMode = ticketModel.getTicketMode();
                if (ticketModel.hasAmendments()) {
                    ticketMode = OrderHandler.TicketMode.AMEND;
                } else {
                    if (side == Side.BUY) {
                        ticketMode = OrderHandler.TicketMode.BUY;
                    } else if (side == Side.SELL) {
                        ticketMode = OrderHandler.TicketMode.SELL;
                    }
                }
                switch (ticketMode) {
                    case AMEND:
                        if (ticketModel.hasAmendments() && canSubmit) {
                            ticketModel.submitAmend(JTTradeTicket.this);
                            finish = true;
                        }
                        break;
                    case BUY:
                        if (ticketModel.canBuy() && canSubmit) {
                            ticketModel.submitBuy(JTTradeTicket.this);
                            finish = true;
                        }
                        break;
                    case SELL:
                        if (ticketModel.canSell() && canSubmit) {
                            ticketModel.submitSell(JTTradeTicket.this);
                            finish = true;
                        }
                        break;
                }
                if (finish) {
                    finishOrder();
                }
            }
        }
    }

    /**
     * Escape action.
     */
    private class EscapeKeyListener extends BasicAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes the ticket directly, without the deferred CLOSE command.
            dispose();
        }
    }

    /**
     * Reduces any exchange to four cases: FX, IFX and LME map to themselves, and a null exchange
     * or any other behaviour gives NORMAL.
     */
    public Exchange.ExchangeBehaviour classifyBehaviour(Exchange exchange) {
        Exchange.ExchangeBehaviour result = Exchange.ExchangeBehaviour.NORMAL;
        if (exchange != null) {
            if (exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.FX) {
                result = Exchange.ExchangeBehaviour.FX;
            } else if (exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.IFX) {
                result = Exchange.ExchangeBehaviour.IFX;
            } else if (exchange.getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME) {
                result = Exchange.ExchangeBehaviour.LME;
            }
        }
        return result;
    }

    public void setExchange(Exchange exchange) {
        // Only the field changes; a layout that is already built is not rebuilt to match.
        exchangeBehaviour = classifyBehaviour(exchange);
    }

    /* ===============================SPECIAL MODES STUFF===========================================*/
    protected void setAgainstActual(boolean enable) {
        // Enabling sets the model to AA; takes the reference, block, cross and OCO panels out of
        // mainPanel without changing their flags; shows the bid and offer user fields; and locks
        // the order type selector and the inactive box. Disabling reapplies the side so that the
        // labels revert.
        if (againstActualEnabled != enable) {
            againstActualEnabled = enable;
            if (againstActualEnabled) {
                ticketModel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.AA);
            }
            if (againstActualEnabled) {
                if (mainTradePanel.referencePanel != null) {
                    mainPanel.remove(mainTradePanel.referencePanel); // if it is currently part of a basis trade, remove it
                }
                removeBlockPanel();
                removeCrossPanel();
                removeOcoPanel();
                mainTradePanel.refreshTradable(true);
                buySellButton.setText(bundle.getString("TradeAA"));
            } else {
                selectSide(side);
            }
            setExtraComponentsVisible(againstActualEnabled);
            mainTradePanel.orderTypeSelector.setEnabled(!againstActualEnabled);
            mainTradePanel.updateCarryButton();
            inactiveCheckBox.setEnabled(!againstActualEnabled);
            if (!againstActualEnabled) {
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds((int[]) null);
            }
            // Each mode change ends by posting a RESIZE so that the window repacks around the
            // panels that were added or removed.
            showOrderError(OrderActionType.RESIZE.toString());
        }
    }

    private void setExtraComponentsVisible(boolean visible) {
        mainTradePanel.bidUserLabel.setVisible(visible);
        mainTradePanel.bidUserField.setVisible(visible);
        mainTradePanel.offerUserLabel.setVisible(visible);
        mainTradePanel.offerUserField.setVisible(visible);
    }

    /**
     * Wraps the command in an ActionEvent and delivers it to actionPerformed later on the event
     * dispatch thread; it is used for RESIZE and CLOSE. Several calls in one event each queue
     * their own command, and they run in order.
     */
    protected void showOrderError(final String toSend) {
        final ActionEvent resize = new ActionEvent(this, 0, toSend);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                actionPerformed(resize);
            }
        });
    }

    protected void setBasis(boolean enable) {
        // Enabling sets the model to BASIS, drops the block, cross and OCO panels, and adds the
        // reference panel at the south of mainTradePanel, labelling the button BuyBasis or
        // SellBasis by side. Disabling removes the reference panel again and reapplies the side.
        if (basisEnabled != enable) {
            basisEnabled = enable;
            if (basisEnabled) {
                ticketModel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.BASIS);
            }
            if (basisEnabled) {
                removeBlockPanel();
                removeCrossPanel();
                removeOcoPanel();
                mainTradePanel.refreshTradable(true);
                mainTradePanel.add(mainTradePanel.referencePanel, BorderLayout.SOUTH);
                if (side == Side.BUY) {
                    buySellButton.setText(bundle.getString("BuyBasis"));
                } else {
                    buySellButton.setText(bundle.getString("SellBasis"));
                }
            } else {
                mainTradePanel.remove(mainTradePanel.referencePanel);
                selectSide(side);
            }
            mainTradePanel.orderTypeSelector.setEnabled(!basisEnabled);
            mainTradePanel.updateCarryButton();
            inactiveCheckBox.setEnabled(!basisEnabled);
            if (!basisEnabled) {
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds((int[]) null);
            }
            showOrderError(OrderActionType.RESIZE.toString());
        }
    }

    protected void setBlock(boolean enable) {
        // Enabling sets the model to BLOCK, removes the cross panel, and places the block panel at
        // the east, coloured for the opposite side, with its amount selector linked to the main
        // one. Disabling restores the plain labels, hides the panel and drops it, so the next
        // enable builds a new panel.
        if (blockEnabled != enable) {
            blockEnabled = enable;
            if (blockEnabled) {
                ticketModel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.BLOCK);
            }
            if (blockPanel == null) {
                // Don't persist it anywhere:
                ticketModel.setCrossTicket(null);
                blockPanel = new JTTradePanel(this, false, false, true, ticketModel.getCrossTicket());
                makeTransparent(blockPanel, false);
            }

            if (blockEnabled) {
                removeCrossPanel();
                addSidePanel(blockPanel);
                activateSidePanel(bundle.getString("SendBlock"), blockPanel);
                mainTradePanel.amountSelector.setLinkedPanel(blockPanel.amountSelector);
            } else {
                resetButtonTexts();
            }
            showSidePanel(blockEnabled, blockPanel);
            if (!blockEnabled) {
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds((int[]) null);
                blockPanel = null; // so it doesn't persist across
            }
            showOrderError(OrderActionType.RESIZE.toString());
        }
    }

    protected void setCross(boolean enable) {
        // Same pattern as setBlock, using the CROSS mode. It also shows or hides the RFQ volume,
        // value, timer and countdown labels and the RFQ button, and resets the countdown when
        // cross mode is switched off.
        if (crossEnabled != enable) {
            crossEnabled = enable;
            if (crossEnabled) {
                ticketModel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.CROSS);
            }
            if (crossPanel == null) {
                // Don't persist it anywhere:
                ticketModel.setCrossTicket(null);
                crossPanel = new JTTradePanel(this, false, true, false, ticketModel.getCrossTicket());
                makeTransparent(crossPanel, false);
            }

            if (crossEnabled) {
                removeBlockPanel();
                addSidePanel(crossPanel);
                activateSidePanel(bundle.getString("SendCross"), crossPanel);
                mainTradePanel.amountSelector.setLinkedPanel(crossPanel.amountSelector);
            } else {
                resetButtonTexts();
            }
            mainTradePanel.rfqVolumeLabel.setVisible(crossEnabled);
            mainTradePanel.rfqValueLabel.setVisible(crossEnabled);
            mainTradePanel.rfqTimerLabel.setVisible(crossEnabled);
            mainTradePanel.countdownLabel.setVisible(crossEnabled);
            if (!crossEnabled) {
                mainTradePanel.countdownLabel.reset();
            }
            showSidePanel(crossEnabled, crossPanel);
            rfqButton.setVisible(crossEnabled);

            if (!crossEnabled) {
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds((int[]) null);
                crossPanel = null; // so it doesn't persist across
            }
            showOrderError(OrderActionType.RESIZE.toString());
        }
    }

    /**
     * These remove helpers take a panel out of mainPanel only. Cross and block removal also clears
     * the main panel's leg fields, and none of them change the mode flag or null the field.
     */
    private void removeOcoPanel() {
        if (ocoPanel != null) {
            mainPanel.remove(ocoPanel);
        }
    }

    private void removeCrossPanel() {
        if (crossPanel != null) {
            mainPanel.remove(crossPanel);
            mainTradePanel.clearLegFields();
        }
    }

    private void removeBlockPanel() {
        if (blockPanel != null) {
            mainPanel.remove(blockPanel);
            mainTradePanel.clearLegFields();
        }
    }

    /**
     * Copies the tradable, account, amount accounts, both references and the supported order types
     * from the main panel to the new panel before placing it at the east. The reference and OCO
     * panels are removed first so that only one extra panel remains.
     */
    private void addSidePanel(JTTradePanel extraPanel) {
        if (mainTradePanel.referencePanel != null) {
            mainPanel.remove(mainTradePanel.referencePanel);
        }

        removeOcoPanel();
        mainTradePanel.refreshTradable(true);

        extraPanel.setTradableSelection(mainTradePanel.getSelectedTradableValue());
        extraPanel.accountSelector.setSelectedAccount(mainTradePanel.accountSelector.getSelectedAccount());
        extraPanel.amountSelector.copyAccountsFrom(mainTradePanel.amountSelector);
        extraPanel.amountSelector.setAccount(0, mainTradePanel.accountSelector.getSelectedAccount());
        extraPanel.referenceField.setText(mainTradePanel.referenceField.getText());
        extraPanel.bigReferenceField.setText(mainTradePanel.bigReferenceField.getText());
        extraPanel.orderTypeSelector.setSupportedOrderTypeIds(mainTradePanel.orderTypeSelector.getSupportedOrderTypeIds());

        mainPanel.add(extraPanel, BorderLayout.EAST);
    }

    /**
     * While a side panel is shown, the main order type selector, the side panel's amount selector
     * and the inactive box are disabled; hiding the panel enables them again.
     */
    private void showSidePanel(boolean show, JTTradePanel sidePanel) {
        mainTradePanel.orderTypeSelector.setEnabled(!show);
        mainTradePanel.updateCarryButton();
        sidePanel.setVisible(show);
        sidePanel.amountSelector.setEnabled(!show);
        inactiveCheckBox.setEnabled(!show);
    }

    /**
     * Unlinks the amount selectors, relabels the buttons from side (any side other than BUY gets
     * the sell labels) and clears the leg fields.
     */
    private void resetButtonTexts() {
        mainTradePanel.amountSelector.setLinkedPanel((AccountsPanel) null);
        if (side == Side.BUY) {
            changeButton.setText(bundle.getString("ChangeToSell"));
            buySellButton.setText(bundle.getString("Buy"));
        } else {
            changeButton.setText(bundle.getString("ChangeToBuy"));
            buySellButton.setText(bundle.getString("Sell"));
        }
        mainTradePanel.clearLegFields();
    }

    /**
     * The side panel takes the colours of the opposite side: a buy ticket gets the offer colours
     * and a SellFirst change button, and the main button shows the given leg label.
     */
    private void activateSidePanel(String legButtonLabel, JTTradePanel extraPanel) {
        if (side == Side.BUY) {
            changeButton.setText(bundle.getString("SellFirst"));
            extraPanel.setBackground(offerBackground);
            extraPanel.setForeground(offerForeground);
            setLabelForeground(extraPanel, offerForeground);
        } else {
            changeButton.setText(bundle.getString("BuyFirst"));
            extraPanel.setBackground(bidBackground);
            extraPanel.setForeground(bidForeground);
            setLabelForeground(extraPanel, bidForeground);
        }
        buySellButton.setText(legButtonLabel);
    }

    protected void setOco(boolean enableOco) {
        // The model is told about OCO in both directions, but the model's wholesale mode is set
        // only when OCO is enabled.
        if (ocoEnabled != enableOco) {
            ocoEnabled = enableOco;
            ticketModel.setOcoEnabled(ocoEnabled);
            if (ocoEnabled) {
                ticketModel.setWholeSaleAndOco(OrderHandler.WholeSaleAndOCO.OCO);
            }
            if (ocoPanel == null) {
                // Don't persist it anywhere:
                ticketModel.setCrossTicket(null);
                ocoPanel = new JTTradePanel(this, true, false, false, ticketModel.getCrossTicket());
                mainTradePanel.amountSelector.setLinkedPanel(ocoPanel.amountSelector);
                makeTransparent(ocoPanel, true);
                ocoPanel.setVisible(false);
            }

            if (ocoEnabled) {
                // The price text and tradable are read before the other modes are torn down and
                // written back afterwards, so the main leg keeps what the user entered.
                String price = mainTradePanel.priceField.getText();
                Tradable tradable = mainTradePanel.getSelectedTradableValue();
                if (mainTradePanel.referencePanel != null) {
                    mainTradePanel.remove(mainTradePanel.referencePanel); // if it is currently part of a basis trade, remove it
                    // Basis is switched off only when a reference panel exists.
                    setBasis(false);
                }

                setAgainstActual(false);
                if (crossPanel != null) {
                    mainPanel.remove(crossPanel);
                    setCross(false);
                    mainTradePanel.clearLegFields();
                }

                if (blockPanel != null) {
                    mainPanel.remove(blockPanel);
                    setBlock(false);
                    mainTradePanel.clearLegFields();
                }

                mainTradePanel.setTradableSelection(tradable);
                mainTradePanel.setPriceText(price);
                mainTradePanel.buildToggleButtons(tradable);
                mainTradePanel.updateOrderTypeFromExchange(tradable);
                mainPanel.add(ocoPanel, BorderLayout.EAST);
                ocoPanel.setVisible(true);
                // The OCO leg starts with the main leg's exchange, commodity, tradable, account
                // and amount accounts.
                ocoPanel.setExchangeSelection(mainTradePanel.getSelectedExchange());
                ocoPanel.setCommodity(mainTradePanel.getSelectedCommodityContract());
                ocoPanel.setTradableSelection(mainTradePanel.getSelectedTradableValue());
                ocoPanel.setAccount(mainTradePanel.getSelectedAccount());
                ocoPanel.amountSelector.copyAccountsFrom(mainTradePanel.amountSelector);
                ocoPanel.buildToggleButtons(ocoPanel.getSelectedTradableValue());
            } else {
                // reset everything!
                mainTradePanel.amountSelector.setLinkedPanel((AccountsPanel) null);
                String price = mainTradePanel.priceField.getText();
                Tradable tradable = mainTradePanel.getSelectedTradableValue();
                mainTradePanel.setTradableSelection(tradable);
                mainTradePanel.setPriceText(price);
                mainTradePanel.buildToggleButtons(tradable);
                ocoPanel.setVisible(false);
                restoring = false;
            }
            ocoPanel.amountSelector.setEnabled(!ocoEnabled);
            mainTradePanel.refreshClipSize();
            mainTradePanel.updateCarryButton();
            inactiveCheckBox.setEnabled(!ocoEnabled);
            if (!ocoEnabled) {
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds((int[]) null);
                ocoPanel = null; // so it doesn't persist across
            }
            showOrderError(OrderActionType.RESIZE.toString());
        }
    }

    /**
     * Clears the ticket fields.
     */
    public void clearTicket() {
        // Empties the good-till date, disables its selector when there is one, clears the order
        // type and sets lots to 0; 0 is used because setLots ignores -1.
        mainTradePanel.setGoodTillDateText("");
        if (mainTradePanel.goodTillDateSelector != null) {
            mainTradePanel.goodTillDateSelector.setEnabled(false);
        }
        mainTradePanel.orderTypeSelector.setOrderType2((OrderType) null);
        setLots(0);
    }

    @Override
    protected void updateFrame() {
        // Button state is applied directly on the event dispatch thread and queued there from any
        // other thread, so components are touched only on that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            applyButtonStates();
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    applyButtonStates();
                }
            });
        }
    }

    private void applyButtonStates() {
        if (mainTradePanel != null) {
            // Submission is enabled when the main panel can submit and, in OCO mode, the OCO leg
            // can submit as well.
            boolean enabled = mainTradePanel.canSubmitOrder() && (!ocoEnabled || (ocoPanel != null && ocoPanel.canSubmitOrder()));
            if (buySellButton != null) {
                buySellButton.setEnabled(enabled);
            }

            if (isFxBehaviour()) {
                Order[] selectedOrders = ticketModel.getSelectedOrders();
                // For FX, a selected order limits the buttons to its own side: for a SELL order,
                // Buy is disabled and Sell follows enabled. With no order, both follow enabled.
                Order order = (selectedOrders != null && selectedOrders.length > 0) ? selectedOrders[0] : selectedOrder;

                boolean buy = true;
                boolean sell = true;
                if (order != null) {
                    Side side = order.getBuySell();
                    buy = (Side.BUY == side);
                    sell = (Side.SELL == side);
                }

                buyButton.setEnabled(enabled && buy);
                sellButton.setEnabled(enabled && sell);
                cancelButton.setEnabled(enabled);

                rfqButton.setEnabled(false);
            }
            if (allocateButton != null) {
                allocateButton.setEnabled(buySellButton.isEnabled());
            }
            // While the second price field is enabled, it is placed one tab position after the
            // price field, and the previous occupant moves one position further. For example, with
            // price at 2, position 3 gets price2Field and its former component goes to 4,
            // replacing whatever was there. When price2Field is already at 3, nothing moves.
            if (mainTradePanel.price2Field.isEnabled()) {
                int index = StaticTicketModel.getInstance().getPriceTabOrder() + 1;
                Component oldComponent = componentsByTabOrder.get(index);
                componentsByTabOrder.put(index, mainTradePanel.price2Field);
                if (oldComponent != mainTradePanel.price2Field) {
                    componentsByTabOrder.put(index + 1, oldComponent);
                }
                if (focusPolicy != null) {
                    focusPolicy.reorder();
                }
            }
        }
    }

    /**
     * -1 means "no value" and leaves the spinner unchanged.
     */
    public void setLots(long lots) {
        if (lots != -1) {
            mainTradePanel.setLots(lots);
        }
    }

    /**
     * Applies the side's colours and then its labels. For a new order (no selected order) it also
     * resets the time fields of the main panel and of the OCO leg.
     */
    public void selectSide(Side side) {
        applySide(side);
        updateLabels();
        if (selectedOrder == null) {
            mainTradePanel.resetTimeFields(mainTradePanel.selectedTradable);
            if (ocoPanel != null) {
                ocoPanel.resetTimeFields(ocoPanel.selectedTradable);
            }
        }
    }

    /**
     * Sets the button labels for the buy side.
     */
    private void updateBuyLabels() {
        // In cross or block mode only the change button is relabelled, because activateSidePanel
        // set the main button's text. LME strategies use borrow/lend wording instead of buy/sell.
        if (!crossEnabled && !blockEnabled) {
            if (exchangeBehaviour == Exchange.ExchangeBehaviour.LME && TicketUtil.isLmeStrategy(mainTradePanel.selectedTradable)) {
                changeButton.setText(bundle.getString("ChangeToLend"));
                buySellButton.setText(bundle.getString("Borrow"));
            } else {
                changeButton.setText(bundle.getString("ChangeToSell"));
                if (basisEnabled) {
                    buySellButton.setText(bundle.getString("BuyBasis"));
                } else if (againstActualEnabled) {
                    buySellButton.setText(bundle.getString("TradeAA"));
                } else {
                    buySellButton.setText(bundle.getString("Buy"));
                }
            }
            changeButton.repaint();
            buySellButton.repaint();
        } else {
            changeButton.setText(bundle.getString("SellFirst"));
        }
    }

    /**
     * Sets the button labels for the sell side.
     */
    private void updateSellLabels() {
        // Mirror of updateBuyLabels for the sell side.
        if (!crossEnabled && !blockEnabled) {
            if (exchangeBehaviour == Exchange.ExchangeBehaviour.LME && TicketUtil.isLmeStrategy(mainTradePanel.selectedTradable)) {
                changeButton.setText(bundle.getString("ChangeToBorrow"));
                buySellButton.setText(bundle.getString("Lend"));
            } else {
                changeButton.setText(bundle.getString("ChangeToBuy"));
                if (basisEnabled) {
                    buySellButton.setText(bundle.getString("SellBasis"));
                } else {
                    buySellButton.setText(bundle.getString("Sell"));
                }
            }
            changeButton.repaint();
            buySellButton.repaint();
        } else {
            changeButton.setText(bundle.getString("BuyFirst"));
        }
    }

    private void updateLabels() {
        if (side == Side.BUY) {
            updateBuyLabels();
        } else {
            updateSellLabels();
        }
    }

    /**
     * Sets the side and colours only, not the labels; selectSide does both. FX tickets use the FX
     * colours whatever the side. Buy normally shows a blue main button and sell a red one, and
     * inverted colours swap them, along with the change button's colours.
     */
    public void applySide(Side side) {
        this.side = side;

        if (isFxBehaviour()) {
            applyFxBackground();
        } else if (this.side == Side.BUY) {
            mainPanel.setBackground(bidBackground);
            mainPanel.setForeground(bidForeground);
            setLabelForeground(mainPanel, bidForeground);

            if (ocoPanel != null) {
                setLabelForeground(ocoPanel, bidForeground);
            }

            if (crossPanel != null) {
                crossPanel.setBackground(offerBackground);
                crossPanel.setForeground(offerForeground);
                setLabelForeground(crossPanel, offerForeground);
            }

            if (blockPanel != null) {
                blockPanel.setBackground(offerBackground);
                blockPanel.setForeground(offerForeground);
                setLabelForeground(blockPanel, offerForeground);
            }

            if (mainTradePanel.referencePanel != null) {
                mainTradePanel.referencePanel.setBackground(offerBackground);
                mainTradePanel.referencePanel.setForeground(offerForeground);
                setLabelForeground(mainTradePanel.referencePanel, offerForeground);
            }

            if (GUIColors.isInvertedColors()) {
                changeButton.setForeground(changeToBuyForeground);
            } else {
                changeButton.setForeground(changeToSellForeground);
            }
            if (GUIColors.isInvertedColors()) {
                buySellButton.setForeground(Color.red);
            } else {
                buySellButton.setForeground(Color.blue);
            }
        } else {
            mainPanel.setBackground(offerBackground);
            mainPanel.setForeground(offerForeground);
            setLabelForeground(mainPanel, offerForeground);

            if (ocoPanel != null) {
                setLabelForeground(ocoPanel, offerForeground);
            }

            if (crossPanel != null) {
                crossPanel.setBackground(bidBackground);
                crossPanel.setForeground(bidForeground);
                setLabelForeground(crossPanel, bidForeground);
            }

            if (blockPanel != null) {
                blockPanel.setBackground(bidBackground);
                blockPanel.setForeground(bidForeground);
                setLabelForeground(blockPanel, bidForeground);
            }

            if (mainTradePanel.referencePanel != null) {
                mainTradePanel.referencePanel.setBackground(bidBackground);
                mainTradePanel.referencePanel.setForeground(bidForeground);
                setLabelForeground(mainTradePanel.referencePanel, bidForeground);
            }

            if (GUIColors.isInvertedColors()) {
                changeButton.setForeground(changeToSellForeground);
            } else {
                changeButton.setForeground(changeToBuyForeground);
            }
            if (GUIColors.isInvertedColors()) {
                buySellButton.setForeground(Color.blue);
            } else {
                buySellButton.setForeground(Color.red);
            }
        }
    }

    /**
     * Refreshes each existing panel from its own current order.
     */
    protected void refreshSides() {
        mainTradePanel.refreshCommonDisplays(mainTradePanel.currentOrder);
        if (ocoPanel != null) {
            ocoPanel.refreshCommonDisplays(ocoPanel.currentOrder);
        }
        if (crossPanel != null) {
            crossPanel.refreshCommonDisplays(crossPanel.currentOrder);
        }
        if (blockPanel != null) {
            blockPanel.refreshCommonDisplays(blockPanel.currentOrder);
        }
    }

    @Override
    public void dispose() {
        // Every listener registered in initTicket (tab, key, model and static model) is detached
        // after the window is disposed.
        super.dispose();
        // Remove listeners
        removeTabListener(tabbable);
        removeKeyListener(keyReleaseListener);
        ticketModel.removePropertyChangeListener(this);
        StaticTicketModel.getInstance().removePropertyChangeListener(remoteInactiveListener);
    }

    @Override
    public void saveContent(Preferences prefs) throws BackingStoreException {
        // The mode flags are always written, but a side panel's own preferences are saved only
        // while its mode is on, so it can be restored by loadContent.
        ticketModel.saveState(prefs.node("panelModel"));
        if (ocoEnabled) {
            ocoPanel.savePreferences("oco", prefs);
        }
        prefs.putBoolean("oco", ocoEnabled);

        if (blockEnabled) {
            blockPanel.savePreferences("block", prefs);
        }

        if (crossEnabled) {
            crossPanel.savePreferences("cross", prefs);
        }

        prefs.putBoolean("againstactual", againstActualEnabled);
        prefs.putBoolean("basis", basisEnabled);
        prefs.putBoolean("block", blockEnabled);
        prefs.putBoolean("cross", crossEnabled);
        prefs.putBoolean("monitorcrossdom", monitorCross);
        prefs.putLong("monitorcrossprice", monitorCrossPrice);
        mainTradePanel.savePreferences("normal", prefs);
        prefs.putBoolean("inactive", inactiveCheckBox.isSelected());
        prefs.putBoolean("closeafter", closeAfterCheckBox.isSelected());
        prefs.put("buysell", String.valueOf(side));
    }

    @Override
    public void loadContent(Preferences prefs) throws BackingStoreException {
        // The model state is restored first, because the exchange behaviour is classified from its
        // selected tradable.
        ticketModel.loadState(prefs.node("panelModel"));

        Tradable currentTradable = ticketModel.getSelectedTradable();
        if (currentTradable != null) {
            exchangeBehaviour = classifyBehaviour(currentTradable.getExchange());
        }

        // FX tickets are rebuilt from scratch and return early, so their modes and side are not
        // restored. The tradable is cleared and then reselected, so the selection goes through a
        // change rather than being set to the same value.
        if (isFxBehaviour()) {
            initTicket(TabbableComponent.findTabbableComponent(this), ticketModel);
            ticketModel.setSelectedTradable(null);
            ticketModel.setSelectedTradable(currentTradable);
            return;
        }
        boolean againstActual = prefs.getBoolean("againstactual", false);
        if (againstActual) {
            setAgainstActual(againstActual);
        }
        boolean basis = prefs.getBoolean("basis", false);
        if (basis) {
            setBasis(basis);
        }
        boolean block = prefs.getBoolean("block", false);
        if (block) {
            // Each mode is enabled before its panel's preferences are loaded, because the set
            // method is what creates the panel.
            setBlock(block);
            blockPanel.loadPreferences("block", prefs);
        }

        boolean cross = prefs.getBoolean("cross", false);
        if (cross) {
            setCross(true);
            crossPanel.loadPreferences("cross", prefs);
        }

        // The main panel is loaded before OCO is enabled, because setOco copies tradable, price
        // and accounts from the main panel.
        mainTradePanel.loadPreferences("normal", prefs);
        inactiveCheckBox.setSelected(prefs.getBoolean("inactive", false));
        closeAfterCheckBox.setSelected(prefs.getBoolean("closeafter", false));

        boolean oco = prefs.getBoolean("oco", false);
        if (oco) {
            setOco(oco);
            ocoPanel.loadPreferences("oco", prefs);
        }
        if (exchangeBehaviour == Exchange.ExchangeBehaviour.NORMAL || exchangeBehaviour == Exchange.ExchangeBehaviour.LME) {
            // With no saved value the default, String.valueOf(SELL), does not match BUY's display
            // name, so the ticket starts on SELL.
            selectSide(prefs.get("buysell", String.valueOf(Side.SELL)).equalsIgnoreCase(Side.BUY.getDisplayName()) ? Side.BUY : Side.SELL);
        }

        resetPanels();
        boolean monitor = prefs.getBoolean("monitorcrossdom", false);
        if (monitor) {
            // setMonitorCross reads crossPanel fields, so it is applied after cross mode has been
            // restored.
            setMonitorCross(monitor);
            monitorCrossPrice = prefs.getLong("monitorcrossprice", 0l);
        }
    }

    protected void setMonitorCross(boolean monitorCross) {
        // Turning monitoring on locks the cross panel's inputs and the submit controls; turning it
        // off unlocks them and moves focus to the buy/sell button. In both cases the order type
        // selector, second price, good-till date, buy/sell buttons, big reference and inactive box
        // are disabled.
        this.monitorCross = monitorCross;
        if (!this.monitorCross) {
            requestFocus();
            buySellButton.requestFocus();
        }
        crossPanel.accountSelector.setEnabled(!this.monitorCross);
        crossPanel.amountSelector.setEnabled(!this.monitorCross);
        crossPanel.referenceField.setEnabled(!this.monitorCross);
        crossPanel.bigReferenceField.setEnabled(!this.monitorCross);
        crossPanel.openRadioButton.setEnabled(!this.monitorCross);
        crossPanel.tradeCloseRadioButton.setEnabled(!this.monitorCross);
        buySellButton.setEnabled(!this.monitorCross);
        rfqButton.setEnabled(!this.monitorCross);
        changeButton.setEnabled(!this.monitorCross);
        inactiveCheckBox.setEnabled(!this.monitorCross);
        closeAfterCheckBox.setEnabled(!this.monitorCross);
        mainTradePanel.orderTypeSelector.setEnabled(false);
        mainTradePanel.price2Field.setEnabled(false);
        mainTradePanel.goodTillDateSelector.setEnabled(false);
        sellButton.setEnabled(false);
        buyButton.setEnabled(false);
        mainTradePanel.bigRef.setEnabled(false);
        inactiveCheckBox.setEnabled(false);
        repaint();
    }

    public void resetPanels() {
        // Like selectSide, time fields are reset only for a new order; focus then moves to tab
        // position 1.
        if (selectedOrder == null) {
            mainTradePanel.resetTimeFields(mainTradePanel.selectedTradable);
            if (ocoPanel != null) {
                ocoPanel.resetTimeFields(ocoPanel.selectedTradable);
            }
        }
        focusPriceField();
    }

    public void focusPriceField() {
        // Position 1 is the lots field on FX tickets; otherwise it is whatever StaticTicketModel
        // assigned to position 1.
        Component component = componentsByTabOrder.get(1);
        if (component.isEnabled()) {
            component.requestFocusInWindow();
        }
    }

    public TradeTicketModel getModel() {
        return ticketModel;
    }

    public boolean hasSpecialMode() {
        return (ocoEnabled || basisEnabled || crossEnabled || blockEnabled || againstActualEnabled);
    }

    private void copyBasisFields() {
        // Only in basis mode with every reference field filled are four reference-panel fields
        // copied into the cross ticket, ahead of each dispatched action.
        if (basisEnabled && mainTradePanel != null && mainTradePanel.hasAllReferences()) {
            ReusableTicketModel crossTicket = ticketModel.getCrossTicket();
            crossTicket.setLabel(mainTradePanel.isinField.getText());
            crossTicket.setCode(mainTradePanel.cashPriceField.getText());
            crossTicket.setMemo(mainTradePanel.methodologyField.getText());
            crossTicket.setSummary(mainTradePanel.referenceNoField.getText());
        }
    }

    private void saveSelectedAccounts() {
        // Writes account i of the panel's list into model slot i, in list order, only for a single
        // ticket with multiple accounts.
        if (mainTradePanel != null && StaticTicketModel.getInstance().isSingleTicket()
                && StaticTicketModel.getInstance().isMultipleAccounts()) {
            List<AbstractTradable2> accountList = mainTradePanel.getAccountList();
            for (int i = 0; i < accountList.size(); i++) {
                ticketModel.setSelectedAccount(i, accountList.get(i));
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        event.getSource();
        // Reference text, basis fields and accounts are pushed to the model before every command,
        // including RESIZE, so submissions see the latest input.
        syncReferences();

        copyBasisFields();
        saveSelectedAccounts();
        OrderHandler.TicketMode ticketMode = ticketModel.getTicketMode();
        // An amend on an FX ticket submits straight away when buy or sell is pressed.
        if (isFxBehaviour() && ticketMode == OrderHandler.TicketMode.AMEND
                && (OrderActionType.parse(event.getActionCommand()) == OrderActionType.BUY
                || OrderActionType.parse(event.getActionCommand()) == OrderActionType.SELL)) {
            ticketModel.submitAmend(this);
            return;
        }
        switch (OrderActionType.parse(event.getActionCommand())) {
            case RESIZE:
                doLayout();
                requestPack();
                break;
            case CLOSE:
                dispose();
                break;
            case BUY:
                ticketModel.submitBuy(this);
                finishOrder();
                break;
            case SELL:
                ticketModel.submitSell(this);
                finishOrder();
                break;
            case RFQ:
                try {
                    if (crossEnabled) {
                        // In cross mode the RFQ reference is set to "Cross", replacing the text
                        // that syncReferences copied in.
                        ticketModel.setReference("Cross");
                    }
                    ticketModel.rfq();
                    finishOrder();
                } catch (OrderException e) {
                    LOGGER.error(e);
                }
                break;
            case CANCEL:
                dispose();
                break;
            case BUYSELL:
                final TradeTicketModel model = ticketModel;
                boolean finish = false;
                if (ticketMode != OrderHandler.TicketMode.AMEND) {
                    // For against-actual the user fields go to the cross ticket before submission.
                    if (model.getWholeSaleAndOco() == OrderHandler.WholeSaleAndOCO.AA) {
                        model.getCrossTicket().setOfferUser(mainTradePanel.offerUserField.getText());
                        model.getCrossTicket().setBidUser(mainTradePanel.bidUserField.getText());
                    }
                    Map success = null;
                    if (side == Side.BUY) {
                        success = model.submitBuy(this);
                    } else if (side == Side.SELL) {
                        success = model.submitSell(this);
                    }
                    // The ticket finishes only when the returned map has an entry under key 0; a
                    // null map, or one without that entry, keeps the ticket open. Amends finish
                    // when submitAmend returns true.
                    finish = (success != null && success.get(0) != null);
                } else {
                    finish = model.submitAmend(this);
                }
                if (finish) {
                    finishOrder();
                }
                mainTradePanel.disposePopup();
                break;
            case CHANGE:
                // Flips the side, then refreshes every panel's displays to match.
                selectSide(side == Side.BUY ? Side.SELL : Side.BUY);
                refreshSides();
                repaint();
                break;
            case INACTIVE:
                ticketModel.setInactiveEnabled(inactiveCheckBox.isSelected());
                ticketModel.setInactive(inactiveCheckBox.isSelected());
                break;
            case CLOSEAFTER:
                ticketModel.setCloseAfterTrade(closeAfterCheckBox.isSelected());
                break;
            case OCOSPLITVOLUME:
                ticketModel.setLotSplit(splitVolumeCheckBox.isSelected());
                break;
            default:
                LOGGER.error("Command not recognised: " + OrderActionType.parse(event.getActionCommand()));
                break;
        }
        // Every command that reaches the switch ends by recomputing button enablement.
        updateFrame();
    }

    private void syncReferences() {
        // Propagate text into model
        if (mainTradePanel != null) {
            ticketModel.setReference(mainTradePanel.referenceField.getText());
            ticketModel.setBigReference(mainTradePanel.bigReferenceField.getText());
        }
        // Block-panel references go to the cross ticket only while the model is in BLOCK mode.
        if (blockPanel != null && ticketModel.getWholeSaleAndOco() == OrderHandler.WholeSaleAndOCO.BLOCK) {
            ticketModel.getCrossTicket().setReference(blockPanel.referenceField.getText());
            ticketModel.getCrossTicket().setBigReference(blockPanel.bigReferenceField.getText());
        }
    }

    private void finishOrder() {
        // The trade is recorded through the model first; the ticket closes only while
        // close-after-trade is ticked.
        ticketModel.performTrade();
        if (closeAfterCheckBox.isSelected()) {
            dispose();
        }
    }

    /**
     * Returns false when a match is made.
     */
    public boolean matchCrossPrice(CommodityTradable context, long crossPrice) {
        // The model's implied-prices flag is passed to both lookups; index 0 is read as the bid
        // and 1 as the offer.
        boolean implied = ticketModel.getImpliedPrices();
        Price bid = context.getBookEntry(0, implied);
        Price offer = context.getBookEntry(1, implied);
        boolean success = true;
        // A bid with positive size at or above the cross price is checked first, then an offer at
        // or below it. For example, with a cross price of 100 and a bid of 101 for 5, matchedPrice
        // becomes 101, matchedQuantity 5, bidSide true, and the method returns false. Prices are
        // cast to long, which drops any fractional part.
        if (bid != null && bid.getSize() > 0 && bid.getValue() >= crossPrice) {
            matchedPrice = (long) bid.getValue();
            matchedQuantity = bid.getSize();
            bidSide = true;
            success = false;
        } else if (offer != null && offer.getSize() > 0 && offer.getValue() <= crossPrice) {
            matchedPrice = (long) offer.getValue();
            matchedQuantity = offer.getSize();
            bidSide = false;
            success = false;
        }
        return success;
    }

    @Override
    public void handleOrder(Order order) {
    	// An OCO loads its first leg into the main panel and the model's order type, limits the
    	// main selector to orderTypeIdsBlock, builds the OCO panel through setOco(true), and loads
    	// the second leg there. In AMEND mode the order is registered with the model; otherwise
    	// selectedOrder is cleared, so the ticket acts as a new order. Other orders go to
    	// loadOrder, and a null order goes to showOrder, which clears the panels.
    	this.selectedOrder = order;
        if (this.selectedOrder != null) {
            // This is an OCO:
            if (this.selectedOrder.getOrderType().isOCO()) {
                ticketModel.setOrderType(this.selectedOrder.getSubObjects().get(0).getOrderType());
                mainTradePanel.setCurrentOrder(this.selectedOrder.getSubObjects().get(0));
                mainTradePanel.orderTypeSelector.setSupportedOrderTypeIds(mainTradePanel.orderTypeIdsBlock);
                mainTradePanel.orderTypeSelector.setEnabled(false);
                setOco(true);
                setLots(this.selectedOrder.getOrderInfo().getLots());
                ocoPanel.setCurrentOrder(this.selectedOrder.getSubObjects().get(1));
                ocoPanel.referenceField.setEnabled(false);
                ocoPanel.bigReferenceField.setEnabled(false);
                splitVolumeCheckBox.setSelected(this.selectedOrder.getOrderInfo().isSplitVolume());
                ticketModel.setLotSplit(this.selectedOrder.getOrderInfo().isSplitVolume());
                splitVolumeCheckBox.setEnabled(false);
                if (ticketModel.getTicketMode() == OrderHandler.TicketMode.AMEND) {
                    ticketModel.setSelectedOrder(this.selectedOrder);
                } else {
                    this.selectedOrder = null;
                }
                if (!order.getOrderInfo().isCompleted()) {
                    mainTradePanel.updateEnablement(45);
                }
            } else {
                loadOrder(this.selectedOrder);
            }
        } else {
            showOrder(this.selectedOrder);
        }

        // The inactive box is enabled only when no order is selected.
        inactiveCheckBox.setEnabled(this.selectedOrder == null);
        mainTradePanel.amountSelector.setOrder(mainTradePanel.currentOrder);
        mainTradePanel.refreshCommonDisplays(mainTradePanel.currentOrder);
    }

    @Override
    public String getHelpId() {
        return "TradeTicket";
    }

    /**
     * Loads the order into the panels and leaves any special mode.
     */
    private void showOrder(final Order order) {
        // The order is also given to whichever side panel is active, and then every special mode
        // is switched off.
        mainTradePanel.setCurrentOrder(order);
        if (ocoEnabled) {
            ocoPanel.setCurrentOrder(order);
        } else if (blockEnabled) {
            blockPanel.setCurrentOrder(order);
        } else if (crossEnabled) {
            crossPanel.setCurrentOrder(order);
        }
        cancelSpecialModes();
    }

    /**
     * Locks the lots, volume and reference fields of an order that belongs to an OCO.
     */
    private void checkOcoOrder(Order order) {
        // Only a child of an OCO parent has its lots, lots panel and reference fields locked;
        // special modes are cancelled in every case.
        if (order.getParentOrder() != null && order.getParentOrder().getOrderType().isOCO()) {
            mainTradePanel.lotsSpinner.setEnabled(false);
            mainTradePanel.lotsPanel.setEnabled(false);
            mainTradePanel.referenceField.setEnabled(false);
            mainTradePanel.bigReferenceField.setEnabled(false);
        }
        cancelSpecialModes();
    }

    private void cancelSpecialModes() {
        // Each mode is switched off through its own setter, so panels are dropped and labels
        // restored; the order is OCO, basis, against-actual, cross, block.
        if (ocoEnabled) {
            setOco(false);
        }
        if (basisEnabled) {
            setBasis(false);
        }
        if (againstActualEnabled) {
            setAgainstActual(false);
        }
        if (crossEnabled) {
            setCross(false);
        }
        if (blockEnabled) {
            setBlock(false);
        }
    }

    private void loadOrder(Order currentOrder) {
        // Dispatches on the order type id. Ids 42 and 44 carry two sub-orders: the first goes to
        // the main panel and the second to the cross or block panel, which must be created by
        // setCross or setBlock before it is loaded, and the side comes from the parent order. Ids
        // 43 and 45 load whole into the main panel with basis or against-actual switched on.
        int orderTypeId = currentOrder.getOrderType().getOrderTypeId();
        if (orderTypeId == 43) {
            mainTradePanel.setCurrentOrder(currentOrder);
            setBasis(true);
        } else if (orderTypeId == 45) {
            mainTradePanel.setCurrentOrder(currentOrder);
            setAgainstActual(true);
        } else if (orderTypeId == 42) {
            mainTradePanel.setCurrentOrder(currentOrder.getSubObjects().get(0));
            setCross(true);
            crossPanel.setCurrentOrder(currentOrder.getSubObjects().get(1));
            selectSide(currentOrder.getBuySell());
        } else if (orderTypeId == 44) {
            mainTradePanel.setCurrentOrder(currentOrder.getSubObjects().get(0));
            setBlock(true);
            blockPanel.setCurrentOrder(currentOrder.getSubObjects().get(1));
            selectSide(currentOrder.getBuySell());
        } else {
            mainTradePanel.setCurrentOrder(currentOrder);
            checkOcoOrder(currentOrder);
        }
    }

    @Override
    protected String getDefaultName() {
        return "TradeTicket";
    }
    
    @Override
    public void windowDeactivated(WindowEvent evt) {
        super.windowDeactivated(evt);
        // Saving on deactivation keeps the shared map current for the next free-standing ticket.
        saveWindowState();
    }
}
