/*
 * Builds and reuses trade tickets for a trading context, and lets a dock area embed one.
 * createWindowForContext picks the ticket kind. JTrader sessions get a JTTradeTicket from
 * getOrCreateJTTicket, except when the first selected order is algo or synthetic. Every other case
 * gets a free-standing TradeTicket from getOrCreateTicket. When the shared StaticTicketModel
 * reports single-ticket mode, both paths reuse one pinned ticket held in a static field, so every
 * TicketTool instance shares it. EmbedAction docks or floats its own forced ticket and persists
 * that choice through Preferences alongside the shared ticket settings.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Exchange;
import com.peltalor.api.Order;
import com.peltalor.api.exchange.SyntheticExchange;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.DockableTool;
import com.peltalor.generalgui.ui.comp.HelpEnabledWindowPane;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.AmendActionProvider;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.settings.ColorSettingsScreen;
import com.peltalor.generalgui.ui.settings.GUIColor;
import com.peltalor.generalgui.ui.settings.GUIColors;
import com.peltalor.generalgui.ui.settings.SettingsScreen;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.dock.DockAreaOwner;
import com.peltalor.generalgui.ui.shared.dock.DockType;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.ImageLoader;
import com.peltalor.swingext.ResourceIcon;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.jtticket.JTTradeTicket;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Trading tool that opens and embeds trade tickets.
 */
public class TicketTool extends AbstractTradingTool implements DockableTool, PropertyChangeSource
{
    /**
     * Buy/sell trade ticket image
     */
    protected static final ResourceIcon BUY_SELL_ICON = ImageLoader
            .loadImage(TemplateTicketTool.class, bundle.getString("TradeTicket_image"));

    /**
     * Buy trade image
     */
    protected static final ResourceIcon BUY_ICON = ImageLoader.loadImage(TemplateTicketTool.class,
            bundle.getString("BuyTrade_image"));

    /**
     * Sell trade image
     */
    protected static final ResourceIcon SELL_ICON = ImageLoader.loadImage(TemplateTicketTool.class,
            bundle.getString("SellTrade_image"));

    /**
     * Group key passed as the first argument to every trade colour below.
     */
    private static final String TRADE_COLOURS = "TradeColoursGroup";

    /**
     * the bid back ground
     */
    public static final GUIColor COLOR_TRADE_BID_BG = new GUIColor(TRADE_COLOURS, "TradeBidBgDesc",
            GUIColors.GLOBAL_BUY_LIGHT, "TradeBidBgDesc");

    /**
     * the bid fore ground
     */
    public static final GUIColor COLOR_TRADE_BID_FG = new GUIColor(TRADE_COLOURS, "TradeBidFgDesc",
            Color.BLACK, "TradeBidFgDesc");

    /**
     * the offer back ground
     */
    public static final GUIColor COLOR_TRADE_OFFER_BG = new GUIColor(TRADE_COLOURS,
            "TradeOfferBgDesc", GUIColors.GLOBAL_SELL_LIGHT, "TradeOfferBgDesc");

    /**
     * the offer fore ground
     */
    public static final GUIColor COLOR_TRADE_OFFER_FG = new GUIColor(TRADE_COLOURS,
            "TradeOfferFgDesc", Color.BLACK, "TradeOfferFgDesc");

    /**
     * the Fx back ground
     */
    public static final GUIColor COLOR_TRADE_FX_BG = new GUIColor(TRADE_COLOURS, "TradeFxBgDesc",
            GUIColors.COLOR_LIGHT_YELLOW, "TradeFxBgDesc");

    /**
     * the Fx fore ground
     */
    public static final GUIColor COLOR_TRADE_FX_FG = new GUIColor(TRADE_COLOURS, "TradeFxFgDesc",
            Color.BLACK, "TradeFxFgDesc");

    /**
     * the change to buy fore ground
     */
    public static final GUIColor COLOR_TRADE_CHANGE_TO_BUY_FG = new GUIColor(TRADE_COLOURS,
            "TradeChangeToBuyDesc", Color.BLUE, "TradeChangeToBuyDesc");

    /**
     * the change to sell fore ground
     */
    public static final GUIColor COLOR_TRADE_CHANGE_TO_SELL_FG = new GUIColor(TRADE_COLOURS,
            "TradeChangeToSellDesc", Color.RED, "TradeChangeToSellDesc");

    // The standard width of a window on 4k displays.
    public static final int WINDOW_WIDTH = 1600;

    private static Logger logger = Logger.getLogger(TicketTool.class);

    /**
     * Tab order choices carrying the ints 1 to 3, with localized display labels.
     */
    public enum TabValues
    {
        LOTS_TAB_VALUE(1), PRICE_TAB_VALUE(2), ACCOUNT_TAB_VALUE(3);

        private final int value;

        private TabValues(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return this.value;
        }

        @Override
        public String toString()
        {
            // Matches on the int value; any value other than 1 or 2 falls through to the account
            // label.
            if (this.value == LOTS_TAB_VALUE.value)
            {
                return bundle.getString("LotsTabOrder");
            }
            else if (this.value == PRICE_TAB_VALUE.value)
            {
                return bundle.getString("PriceTabOrder");
            }
            else
            // ACCOUNT_TAB_VALUE
            {
                return bundle.getString("AccountTabOrder");
            }

        }
    }

    public enum ConfirmationMode
    {
        CONFIRM_TRADES_NO, CONFIRM_TRADES_YES, CONFIRM_TRADES_EMBEDDED_ONLY;

        /**
         * the String representation of a confirmation mode
         *
         * @return String representation of a confirmation mode
         */
        @Override
        public String toString()
        {
            // The display text comes from TicketUtil rather than from the constant name.
            return TicketUtil.confirmationModeKey(this);
        }
    }

    public enum EmbeddedTicketPosition
    {
        EMBED_TOP, EMBED_BOTTOM;

        @Override
        public String toString()
        {
            return TicketUtil.embeddedPositionKey(this);
        }
    }

    /**
     * Palette returned by getColorPalette; the array itself is handed out, so callers share this
     * one instance.
     */
    static GUIColor[] colors = new GUIColor[]
    {
            COLOR_TRADE_BID_BG,
            COLOR_TRADE_BID_FG,
            COLOR_TRADE_OFFER_BG,
            COLOR_TRADE_OFFER_FG,
            COLOR_TRADE_FX_BG,
            COLOR_TRADE_FX_FG,
            COLOR_TRADE_CHANGE_TO_BUY_FG,
            COLOR_TRADE_CHANGE_TO_SELL_FG
    };
    /**
     * Also returned as the window title.
     */
    public static final String TOOL_NAME = "TradeTicket";
    /**
     * Built lazily on the first getSettingsScreens call and reused afterwards.
     */
    private List<SettingsScreen> settingsScreens;

    public TicketTool()
    {
        this(true, true);
    }

    /**
     * Each constructed tool adds its own listener to the singleton StaticTicketModel. That
     * listener re-fires every shared-setting change through this tool's change support, so
     * listeners on the tool see ticket setting changes.
     */
    protected TicketTool(boolean inMeu, boolean inToolbar)
    {
        super(inMeu, inToolbar);
        StaticTicketModel.getInstance().addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                getChangeSupport().firePropertyChange(evt.getPropertyName(), evt.getOldValue(),
                        evt.getNewValue());
            }
        });
    }

    public DockType getDockType()
    {
        // Only EMBED_BOTTOM maps to BOTTOM; EMBED_TOP and a null position both dock at TOP.
        return (StaticTicketModel.getInstance().getEmbeddedTicketPosition() == EmbeddedTicketPosition.EMBED_BOTTOM)
                ? DockType.BOTTOM
                : DockType.TOP;
    }

    private static boolean remoteInactive = false;

    /**
     * Reuses the static lastUsedTicket only when single-ticket mode is on, the caller did not
     * force a new one, and one exists. Otherwise it builds a fresh model and ticket. The reuse
     * path reapplies the context, reparents the ticket and brings its window forward.
     */
    protected TradeTicket getOrCreateTicket(TradingContext context, boolean forceNew)
    {
        TradeTicket ticket = null;
        boolean pinned = this.isPinned();
        TradeTicketModel model;
        // if the last used ticket is not null, reuse it
        if (lastUsedTicket != null && pinned && !forceNew)
        {
            model = lastUsedTicket.getModel();
            model.applyTradingContext(context);

            ticket = lastUsedTicket;
            lastUsedTicket.setParentComponent(context.getParent());
            DesktopController.getInstance().getActiveDesktop().setSelectedWindow(ticket);
        }
        else
        {
            model = createTicketModel(context);
            try
            {
                ticket = new TradeTicket(getTabbableComponent(context), model);
            }
            catch (Exception ex)
            {
                logger.error("Problem creating ticket", ex);
            }
        }
        // Both paths refresh the protect-order tick type from the shared settings, converting the
        // stored int with fromInteger.
        if (model != null)
        {
            model.setProtectOrderTickType(OrderHandler.ProtectOrderTickType
                    .fromInteger(StaticTicketModel.getInstance().getProtectOrderTickType()));
        }

        ticket.setVisible(true);
        // A zero width means the ticket has not been laid out yet, so a pack is requested.
        if (ticket.getSize().width == 0)
        {
            ticket.requestPack();
        }
        // Only a pinned, non-forced ticket is locked and remembered, so forced tickets such as
        // embedded ones never replace the pinned one.
        if (pinned && !forceNew)
        {
            ticket.setLocked2(pinned);

            setLastUsedTicket(ticket);
        }
        return ticket;
    }

    /**
     * Shared by all TicketTool instances; applyOrder acts on this ticket.
     */
    private static JTTradeTicket lastUsedJTTicket;

    /**
     * JTrader counterpart of getOrCreateTicket with the same reuse rule. On reuse it also rebuilds
     * the ticket when the FX-ness of the exchange changes. Selection updates are deferred through
     * updateSelectedOrder.
     */
    public JTTradeTicket getOrCreateJTTicket(TradingContext context, boolean forceNew)
    {
        JTTradeTicket ticket = null;
        boolean pinned = this.isPinned();
        // if the last used ticket is not null, reuse it
        if (lastUsedJTTicket != null && pinned && !forceNew)
        {
            boolean lastWasFx = false;
            if (exchange != null)
            {
                lastWasFx = isFxLike(exchange);
            }
            // Compares the new context's FX-ness with the remembered exchange. For example, a
            // remembered FX exchange and a non-FX tradable give true versus false, so the old
            // ticket is disposed and replaced. A null tradable counts as non-FX.
            if ((context.getTradable() != null && isFxLike(context.getTradable().getExchange())) != lastWasFx)
            {
                if (lastUsedJTTicket != null)
                {
                    lastUsedJTTicket.dispose();
                }
                lastUsedJTTicket = new JTTradeTicket(getTabbableComponent(context),
                        createTicketModel(context));
            }
            // Remembered for the next comparison; null when the context has no tradable.
            exchange = context.getTradable() != null ? context.getTradable().getExchange() : null;
            TradeTicketModel model = lastUsedJTTicket.getModel();

            if (model != null)
            {
                model.applyTradingContext(context);
                // apply special modes (if any) manually
                if (lastUsedJTTicket.hasSpecialMode())
                {
                    model.getCrossTicket().applyTradingContext(context);
                }
                updateSelectedOrder(model);
            }

            ticket = lastUsedJTTicket;
            lastUsedJTTicket.setParentComponent(context.getParent());
            // The reused ticket's panels are reset before it is shown again.
            ticket.resetPanels();
            DesktopController.getInstance().getActiveDesktop().setSelectedWindow(ticket);
        }
        else
        {
            // A new ticket that becomes the pinned one records its own exchange for the FX check;
            // a forced ticket leaves the remembered exchange alone.
            if (pinned && !forceNew)
            {
                exchange = (context != null && context.getTradable() != null)
                        ? context.getTradable().getExchange()
                        : null;
            }
            TradeTicketModel model = createTicketModel(context);
            try
            {
                ticket = new JTTradeTicket(getTabbableComponent(context), model);
            }
            catch (Exception ex)
            {
                logger.error("Problem creating ticket", ex);
            }
        }
        ticket.setVisible(true);
        if (ticket.getSize().width == 0)
        {
            ticket.requestPack();
        }
        if (pinned && !forceNew)
        {
            ticket.setLocked2(pinned);

            setLastUsedJTTicket(ticket);
        }
        return ticket;
    }

    /**
     * Exchange of the current pinned JT ticket; null is treated as non-FX by getOrCreateJTTicket.
     */
    private Exchange exchange = null;

    /**
     * True only for IFX or FX exchange behaviour; the exchange must be non-null.
     */
    private boolean isFxLike(Exchange exchange)
    {
        boolean result = false;

        Exchange.ExchangeBehaviour exchangeBehaviour = exchange.getExchangeBehaviour();

        if (exchangeBehaviour == Exchange.ExchangeBehaviour.IFX
                || exchangeBehaviour == Exchange.ExchangeBehaviour.FX)
        {
            result = true;
        }

        return result;
    }

    /**
     * Every ticket model gets the context and this tool.
     */
    public TradeTicketModel createTicketModel(TradingContext context)
    {
        return new TradeTicketModel(context, this);
    }

    /**
     * A null context yields no parent component.
     */
    private TabbableComponent getTabbableComponent(TradingContext context)
    {
        return context == null ? null : context.getParent();
    }

    /**
     * Runs later on the Swing event thread, after the current event finishes.
     */
    private void updateSelectedOrder(final TradeTicketModel model)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                Order[] selectedOrders = model.getSelectedOrders();
                Order order = (selectedOrders != null && selectedOrders.length > 0)
                        ? selectedOrders[0]
                        : null;

                // For an OCO order, outside amend mode, the first sub-order is applied instead of
                // the OCO parent.
                if (order != null && order.getOrderType().isOCO()
                        && model.getTicketMode() != OrderHandler.TicketMode.AMEND)
                {
                    order = order.getSubObjects().get(0);
                }

                // A null order, meaning nothing is selected, is still passed on.
                applyOrder(order);
            }
        });
    }

    /**
     * Always targets the shared pinned JT ticket, whichever ticket triggered the call.
     */
    public void applyOrder(Order order)
    {
        lastUsedJTTicket.handleOrder(order);
    }

    /**
     * Looks only at the first selected order. It is true when that order's type is algo or its
     * tradable's exchange is a SyntheticExchange. A null context, no order handler or an empty
     * selection gives false.
     */
    public boolean isAlgoOrSynthetic(TradingContext context)
    {
        boolean result = false;

        if (context != null)
        {
            Order[] orders = context.getOrderHandler() != null
                    ? context.getOrderHandler().getSelectedOrders()
                    : null;
            if (orders != null && orders.length > 0)
            {
                Order order = orders[0];

                result = order.getOrderType().isAlgo()
                        || order.getTradable().getExchange() instanceof SyntheticExchange;
            }
        }

        return result;
    }

    @Override
    public ManagedWindow createWindowForContext(TradingContext context)
    {
        HelpEnabledWindowPane pane = null;

        if (SessionContext.getSessionContext().isJTrader())
        {
            if (isAlgoOrSynthetic(context))
            {
                TradeTicket ticket = createFreeStandingTicket(context);

                // Safe to index because isAlgoOrSynthetic returned true only with a handler and at
                // least one selected order.
                ticket.getModel().setSelectedOrder(context.getOrderHandler().getSelectedOrders()[0]);
                pane = ticket;
            }
            else
            {
                // Non-forced, so the pinned JT ticket is reused when single-ticket mode is on.
                JTTradeTicket ticket = getOrCreateJTTicket(context, false);
                ticket.setVisible(true);
                pane = ticket;
            }
        }
        else
        {
            // Non-JTrader sessions always get the free-standing ticket.
            pane = createFreeStandingTicket(context);
        }

        return pane;
    }

    /**
     * May return the reused pinned ticket, switching its mode to free-standing.
     */
    private TradeTicket createFreeStandingTicket(TradingContext context)
    {
        TradeTicket ticket = getOrCreateTicket(context, false);
        ticket.getModel().setTicketContextMode(TradeTicketModel.TicketContextMode.FREE_STANDING);
        if (IS_4K_DISPLAY)
        {
            // Widens the ticket to WINDOW_WIDTH on 4K displays while keeping its preferred height.
            ticket.setPreferredSize(
                    new Dimension(WINDOW_WIDTH, (int) ticket.getPreferredSize().getHeight()));
        }
        return ticket;
    }

    @Override
    public boolean isEnabledForAccount()
    {
        return true;
    }

    @Override
    public TradeInitiator[] getTradeInitiators()
    {
        return null;
    }

    @Override
    public GUIColor[] getColorPalette()
    {
        return (colors);
    }

    @Override
    public String getWindowTitle()
    {
        return TOOL_NAME;
    }

    @Override
    public String getTooltip()
    {
        return bundle.getString("TradeTicketToolTip");
    }

    @Override
    public List<SettingsScreen> getSettingsScreens()
    {
        // The JTrader flag is read only on the first call; the resulting list is kept. JTrader
        // sessions list the colour screen first.
        if (settingsScreens == null)
        {
            settingsScreens = new ArrayList<SettingsScreen>();
            if (SessionContext.getSessionContext().isJTrader())
            {
                settingsScreens.add(new ColorSettingsScreen(this));
            }

            settingsScreens.add(new TicketSettingsScreen(this));
        }
        return settingsScreens;
    }

    /**
     * Single-ticket mode in the shared model is what drives ticket reuse in both get-or-create
     * methods.
     */
    @Override
    public boolean isPinned()
    {
        return StaticTicketModel.getInstance().isSingleTicket();
    }

    /**
     * Created per dock area owner by createDockAction. It toggles one ticket between docked and
     * floating and persists the embedded flag and the ticket state.
     */
    private class EmbedAction extends BasicAction implements PreferencesStateful
    {

        private DockAreaOwner dockArea;

        /**
         * Ticket owned by this action while it is embedded. It is cleared after floating, so the
         * next embed builds a new one.
         */
        private TradeTicket ticket;

        private String selectedText;

        private String unselectedText;

        private Icon unselectedIcon = ImageLoader.NOT_SELECTED_ICON;

        private Icon selectedIcon = ImageLoader.SELECTED_ICON;

        private boolean embedded;

        /**
         * Null unless restored in a JTrader session, where it is the preferences node name.
         */
        private String tabName;

        EmbedAction(DockAreaOwner place)
        {
            super(bundle.getString("EmbeddedTicketText"));
            putValue("shortcut", 69);
            dockArea = place;
            unselectedText = bundle.getString("EmbeddedTicketText");
            // Both states use the same label, so only the icon shows the state.
            selectedText = bundle.getString("EmbeddedTicketText");
            putValue(Action.ACTION_COMMAND_KEY, EMBED_TICKET);
            adjust();
            // Enabled by the same session feature check that isVisibleByDefault uses.
            setEnabled(SessionContext.getSessionContext().getSession().hasFeature(0));
        }

        public void adjust()
        {
            if (!embedded)
            {
                super.putValue(Action.NAME, unselectedText);
                super.putValue(Action.SHORT_DESCRIPTION, unselectedText);
                super.putValue(Action.SMALL_ICON, unselectedIcon);
            }
            else
            {
                super.putValue(Action.NAME, selectedText);
                super.putValue(Action.SHORT_DESCRIPTION, selectedText);
                super.putValue(Action.SMALL_ICON, selectedIcon);
            }
            // The old value is always the opposite of the new one, so listeners always see a
            // change.
            firePropertyChange(Action.SELECTED_KEY, !embedded, embedded);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Deferred to the Swing event thread; loadState relies on this to dock a ticket it has
            // already prepared.
            SwingUtilities.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {
                    if (ticket == null)
                    {
                        // forceNew is true, so the embedded ticket is never the pinned one and is
                        // not recorded as last used.
                        ticket = getOrCreateTicket(dockArea.getTradingContext(null, true), true);
                    }
                    // Set before branching, so a ticket being floated also passes through embedded
                    // mode.
                    ticket.getModel()
                            .setTicketContextMode(TradeTicketModel.TicketContextMode.EMBEDDED);
                    if (embedded)
                    {
                        embedded = false;
                        // Floating hands the ticket back to the dock area as a window and drops
                        // this action's reference.
                        dockArea.placeWindow(tabName, ticket, true);
                        ticket.getHeader().floatTicket();
                        ticket = null;
                    }
                    else
                    {
                        if (ticket != null)
                        {
                            embedded = true;
                            // Docks at the top or bottom according to the shared embed position
                            // setting.
                            dockArea.addDockable(tabName, getDockType(), ticket);
                        }
                    }
                    adjust();
                }
            });

        }

        @Override
        public void saveState(Preferences node) throws BackingStoreException
        {
            // Ticket state is written into the same node as the flag, only while a ticket is held.
            node.putBoolean("embedded", embedded);
            if (ticket != null)
            {
                ticket.saveState(node);
            }
        }

        @Override
        public void loadState(Preferences node) throws BackingStoreException
        {
            // A saved flag of true is reset to false so that actionPerformed flips it back to true
            // and docks the restored ticket.
            embedded = node.getBoolean("embedded", false);
            if (embedded)
            {
                embedded = false;
                tabName = SessionContext.getSessionContext().isJTrader() ? node.name() : null;
                // The ticket is built and restored before the toggle, so actionPerformed reuses it
                // instead of creating another.
                ticket = getOrCreateTicket(dockArea.getTradingContext(tabName, true), true);
                ticket.loadState(node);
                ticket.getHeader().refreshRouteSelector();
                ticket.requestPack();
                // Event id 1001 is ActionEvent.ACTION_PERFORMED.
                actionPerformed(new ActionEvent(this, 1001, "loading"));
            }
        }

        public String getName()
        {
            return "EmbedAction";
        }
    }

    @Override
    public Action createDockAction(DockAreaOwner owner)
    {
        return new EmbedAction(owner);
    }

    @Override
    public boolean isDockable()
    {
        return true;
    }

    @Override
    public void saveState(Preferences node) throws BackingStoreException
    {
        // The base state is written first, then the shared ticket settings into the same node;
        // loadState reads them in the same order.
        super.saveState(node);
        StaticTicketModel.getInstance().saveState(node);
    }

    @Override
    public void loadState(Preferences node) throws BackingStoreException
    {
        super.loadState(node);
        StaticTicketModel.getInstance().loadState(node);
    }

    @Override
    public void resetLayout()
    {
        // Installs a new TicketLauncher as the amend action; isVisibleByDefault also triggers
        // this.
        AmendActionProvider.setAmendAction(new TicketLauncher());
    }

    @Override
    public KeyStroke getDefaultShortcut()
    {
        // Named key "ADD", which KeyStroke parses as the numeric keypad plus key.
        return KeyStroke.getKeyStroke("ADD");
    }

    /**
     * Static, so this returns the same ticket for every tool instance.
     */
    public TradeTicket getLastUsedTicket()
    {
        return lastUsedTicket;
    }

    private static void setLastUsedTicket(TradeTicket lastUsedTicket)
    {
        TicketTool.lastUsedTicket = lastUsedTicket;
    }

    private static void setLastUsedJTTicket(JTTradeTicket lastUsedJTTicket)
    {
        TicketTool.lastUsedJTTicket = lastUsedJTTicket;
    }

    @Override
    public boolean isVisibleByDefault()
    {
        // Querying the default visibility also resets the layout, installing the amend action as a
        // side effect.
        resetLayout();
        return SessionContext.getSessionContext().getSession().hasFeature(0);
    }

    /**
     * Action command set on every EmbedAction.
     */
    public static final String EMBED_TICKET = "TICKET_ACTION_COMMAND_KEY";

    /**
     * Pinned free-standing ticket shared across instances; set only by non-forced, pinned
     * creation.
     */
    private static TradeTicket lastUsedTicket;
}
