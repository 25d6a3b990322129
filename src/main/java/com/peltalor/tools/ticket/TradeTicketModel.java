/*
 * Backs an order ticket: on top of the order handler it extends, it keeps the ticket's order type,
 * two prices, lots, flags and algo values, and turns them into order specifications or amendments
 * sent through the inherited newOrder and amendOrder calls. Selecting an order (setSelectedOrder)
 * or a tradable (onTradableChanged) re-derives the order type, behaviours, prices and extra
 * exchange fields, and a selected order is re-applied whenever its orderInfo changes. In
 * broker-intervention mode a parent order is split into queued child specifications, and the lots
 * of each child are capped by what is left of the parent. A cross order can wait on a price
 * listener until the book shows no better price. Investment decision codes live in static state
 * shared by every ticket and are written to and read from Preferences.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AlgoTag;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.DateAlgoValue;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.FormattedAlgoValue;
import com.peltalor.api.InactiveType;
import com.peltalor.api.LiffeAgainstActualsOrderSpecification;
import com.peltalor.api.LiffeBasisOrderSpecification;
import com.peltalor.api.LiffeBlockOrderSpecification;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.OptionAlgoValue;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.ProtectionOrderSpecification;
import com.peltalor.api.ServiceException;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.SpeculativeHedgeType;
import com.peltalor.api.Strategy;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.message.MessagePoster;
import com.peltalor.eetrader.ui.message.MessageType;
import com.peltalor.eetrader.ui.toolbar.AbstractTradingTool;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.comp.AmendableComponent;
import com.peltalor.generalgui.ui.comp.SpinnerWithBigButtons;
import com.peltalor.generalgui.ui.comp.TrackingPrice;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.SlaveOrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionEvent;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;
import com.peltalor.tools.common.IndicatorConverter;
import com.peltalor.tools.ticket.algo.AlgoFieldSource;
import com.peltalor.tools.ticket.algo.FixAlgoValidator;
import com.peltalor.tools.ticket.algo.PriceDistanceValidator;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * The master handler passed to super is replaced in applyTradingContext, or set by the amend
 * constructor. Listeners of this model receive the property names declared as constants below,
 * plus literal names such as "orderType", "ticketMode", "price0" and "price1".
 */
public class TradeTicketModel extends SlaveOrderHandler {
    /**
     * Fired with null values by fireTerminate, which performTrade calls when closeAfterTrade is
     * set.
     */
    public static final String TERMINATE = "terminate";
    /**
     * Fired by setMaxLots with the old and new cap, but only when the cap actually changes.
     */
    public static final String MAX_LOTS = "maxLots";

    /**
     * Shared by all tickets; CrossPriceListener reads the "CrossNotificationMessage" pattern from
     * it.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );
    /**
     * Follows the "orderInfo" property of the selected order, so that any change on the order is
     * loaded back into the ticket.
     */
    private final OrderListener orderListener = new OrderListener();
    /**
     * Holds OrderSpecification entries queued during broker intervention. Their lots count against
     * the broker order in calculateRemainingLots, and submitQueuedOrders sends them all in a
     * single split request.
     */
    private final DefaultListModel pendingOrderList = new DefaultListModel();
    public static final String ORDER = "order";
    public static final String TICKET_CONTEXT_MODE = "ticketContext";
    public static final String CLOSE_AFTER_TRADE_EVENT = "closeAfterTrade";
    public static final String INACTIVE_ENABLED = "inactiveEnabled";
    public static final String INACTIVE = "inactive";
    public static final String INACTIVE_TYPE = "inactiveType";
    public static final String ERROR_MESSAGE = "error";
    public static final String EXTRA_ORDER_FIELDS = "extraOrderFields";
    public static final String RFQ_REQUEST = "RFQRequest";
    /**
     * Fired with null values after a selected order has been loaded, and when the ticket leaves
     * AMEND mode.
     */
    public static final String PARAMETER_PROPERTIES_CHANGE = "PARAM_CHANGE";
    /**
     * Fired by setHasAmendments; the firePropertyChange override skips refreshIfAmend for this
     * name.
     */
    public static final String HAS_AMENDMENTS = "HAS_AMENDMENTS";
    /**
     * Fired by setPriceFromTracking when index 0 is set with clearTracking true, just before
     * tracking is set to NONE.
     */
    public static final String CLEAR_TRACKING = "CLEAR_TRACKING";
    public static final String FOCUSSABLE_COMPONENT_CHANGE = "FOCUSSABLE_COMPONENT_CHANGE";
    public static final String CLEAR_INACTIVE = "CLEAR_INACTIVE";
    public static final String CLEAR_SPECULATIVE_HEDGE = "CLEAR_SPECULATIVE_HEDGE";
    public static final String MIFID2_FIELDS = "mifid2Fields";

    /**
     * Index 0 is the first price and index 1 the second; getOrderPrice maps them to getPrice and
     * getPrice2 of an order.
     */
    protected final Price[] prices = new Price[2];
    /**
     * setAlgoValuesPending sets every flag to true. setPrice clears the flag at its own index and,
     * outside AMEND mode, copies its price into each later index still flagged. Example: both
     * flags true, setPrice(0, p) sets flag 0 false, and index 1 (still flagged) also receives p.
     */
    protected final boolean[] pricesTracked = new boolean[2];
    private final AbstractTradingTool tradingTool;
    private TradingContext tradingContext;
    /**
     * Null when no tradable is selected. setOrderType rebuilds the behaviours and algo values from
     * it; chooseOrderType with a null tradable clears it directly, without events.
     */
    private OrderType orderType;
    private List<OrderType> amendableOrderTypes;
    /**
     * Stays null until the first non-null order type is set. getFields, canBuy, canSell and
     * needsAmend all treat null or empty as "nothing available".
     */
    private List<OrderBehaviour> behaviours;
    /**
     * Only sent on a new order when the order type requires at least one date (see
     * getGoodTillDateFor).
     */
    private Date goodTillDate = null;


    /**
     * An OCO or wholesale setting that can select a wholesale or OCO specification even when the
     * order type itself is not wholesale.
     */
    private WholeSaleAndOCO wholeSaleAndOco;
    private final PrismSpecifics prismSpecifics = new PrismSpecifics(this);

    private final ProtectionAttributes protectionAttributes = new ProtectionAttributes();
    /**
     * The ticket mode that resetState restores after a trade. setCloseAfterTrade(false) sets it to
     * the current mode.
     */
    private TicketMode afterAction;
    private boolean closeAfterTrade = true;
    private boolean hasAmendments;
    /**
     * While this is NONE and the ticket is not amending, a tradable change fills the prices from
     * the tradable (setPriceTrackingFromTradable).
     */
    private TrackingPrice trackingPrice = TrackingPrice.NONE;

    private static Logger logger = Logger.getLogger(TradeTicketModel.class);

    /**
     * Chooses fixed or random clip sizes, which decide the specification type and the amendment
     * form used for iceberg tickets.
     */
    private IcebergType icebergType = IcebergType.FIXED;
    /**
     * Algo tags bound to the lots, first-price and second-price fields. They are bound only by
     * rebuildAlgoValues when no order is selected. setLots and setPrice use them to copy ticket
     * values into algoValues.
     */
    private AlgoTag lotsAlgoTag;
    private AlgoTag price1AlgoTag;
    private AlgoTag price2AlgoTag;
    /**
     * Passed to fireTradeActionEvent after a successful buy, sell, amend or queued split.
     */
    private final TradeActionEvent boughtEvent = new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_BOUGHT);
    private final TradeActionEvent soldEvent = new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_SOLD);
    private final TradeActionEvent amendedEvent = new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED);
    private final TradeActionEvent tradedEvent = new TradeActionEvent(this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED);
    /**
     * Non-null only in broker intervention, set by setBrokerOrder. Its side builds queued
     * specifications, and its lots bound the remaining lots.
     */
    private Order brokerOrder;
    /**
     * setLots clamps every value to this cap; Integer.MAX_VALUE means no cap. applyBrokerPrices
     * sets it to the remaining lots of the broker order.
     */
    private int maxLots = Integer.MAX_VALUE;
    /**
     * Bounds on the first price, applied in setPrice only to single-price order types;
     * applyBrokerPrices sets them from the broker order's side.
     */
    private Price priceFloor = null;
    private Price priceCeiling = null;
    /**
     * The book entry found by the last failed isPriceCompetitive check; getBetterPrice exposes it.
     */
    private Price betterPrice;
    /**
     * Waits for a competitive market after the user chose to be notified; replaced or disposed
     * when a new wait starts or the tradable changes.
     */
    private CrossPriceListener crossListener;
    /**
     * Created lazily by getCrossTicket. It supplies the counterparty account, prices, references
     * and flags for cross, block, basis, against-actuals and OCO specifications.
     */
    private ReusableTicketModel crossTicketModel;
    /**
     * True while a cross waits for a competitive price. canBuy and canSell return false during
     * that time, and an OCO specification adds its second leg only while it is true.
     */
    private boolean crossPending = false;
    /**
     * Set by sendOrders to whether at least one order was created; performTrade reads it to decide
     * on CLEAR_INACTIVE.
     */
    private boolean submitted = false;
    /**
     * Static, so all tickets share one sorted, duplicate-free set of numeric codes, filled from
     * the saved preferences and from each recorded trade.
     */
    private static TreeSet< String > investmentDecisionShortCodeSet = new TreeSet< String >();
    /**
     * Static list, newest code first because recordInvestmentDecision inserts at index 0. It may
     * repeat a code; saveInvestmentDecisions writes each code once.
     */
    protected static List< String > investmentDecisionPrefrences = new ArrayList< String >();
    private static final String InvestmentDecisionNodeName = "InvestmentDecisionCodes";
    private static final String InvestmentDecisionChildNodeName = "InvestmentDecisions";
    /**
     * compareAndSet lets only the first loadState that finds the preferences node load the codes,
     * across all ticket instances.
     */
    private static final AtomicBoolean investmentDecisionloaded = new AtomicBoolean( false );
    /**
     * Used with String.matches, so the whole string must be digits: "123" passes, while "12a" and
     * "" fail.
     */
    public static final String NUMBER_ONLY_PATTERN = "\\d+";
    public static final int MAX_COUNT_INVEST_DESCISSION_CODE = 200;
    public static final int INVEST_DECISION_CODE_LENGTH = 20;
    public static final String CROSS_READY_PROPERTY = "crossReady";
    public static final String CROSS_NOTIFY_STATE_PROPERTY = "crossNotifyState";
    /**
     * Current mode; set through setTicketMode, except in the amend constructor, which assigns it
     * directly without an event.
     */
    private TicketMode ticketMode = TicketMode.BUY_OR_SELL;
    private ProtectOrderTickType protectOrderTickType = ProtectOrderTickType.POTT_TICK;
    private TicketContextMode ticketContextMode = TicketContextMode.FREE_STANDING;
    private boolean inactiveEnabled = false;
    private boolean inactive = false;
    private boolean lotSplit = false;
    private InactiveType inactiveType = InactiveType.LOCAL_INACTIVE;
    /**
     * Combined with openClose by resolveOpenClose to produce the codes sent to CTP exchanges.
     */
    private SpeculativeHedgeType speculativeHedgeType = SpeculativeHedgeType.SPECULATIVE;
    /**
     * The raw open/close value chosen on the ticket; resolveOpenClose may map it to another code
     * before sending.
     */
    private int openClose = 0;
    /**
     * The order being amended, or the broker or cross parent in intervention. setSelectedOrder
     * keeps it and the order listener in step.
     */
    private Order selectedOrder;



    /**
     * Creates an action that performs the trade when triggered.
     */
    public Action createSubmitAction() {

        // The action only runs performTrade, which restores and closes or re-arms the ticket; the
        // orders themselves go out through submitBuy, submitSell or submitAmend.
        return new BasicAction() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                performTrade();
            }
        };
    }

    /**
     * Post-trade reset. The ticket mode is restored first, then the clear events are fired, and
     * then the ticket either closes or stays open with default lots and refreshed amendable types.
     */
    public void performTrade() {
        // Restores afterAction as the ticket mode, so a ticket left open returns to the mode
        // chosen for after trades.
        resetState();
        // CLEAR_INACTIVE goes out only when the shared setting asks for it and the last sendOrders
        // actually created an order.
        if ( StaticTicketModel.getInstance().isClearInactiveAfterTrade() && submitted ) {
            firePropertyChange( CLEAR_INACTIVE, true, false );
        }
        // Tells listeners to return the speculative/hedge choice to SPECULATIVE; the field itself
        // is not changed here.
        firePropertyChange( CLEAR_SPECULATIVE_HEDGE, speculativeHedgeType.toString(),
                            SpeculativeHedgeType.SPECULATIVE );

        // With closeAfterTrade, listeners receive TERMINATE and the window is expected to close;
        // otherwise the ticket is prepared for the next order.
        if ( closeAfterTrade ) {
            fireTerminate();
        }
        else {
            // Still open so reset default lots value after trade
            resetLotsToDefault();
            refreshAmendableOrderTypes();
        }
    }

    /**
     * Builds a ticket from a trading context. The super call gets no handler, because
     * applyTradingContext installs the master.
     */
    public TradeTicketModel( TradingContext ctx, AbstractTradingTool tool ) {
        super( null );
        // These fields must be set before applyTradingContext: it reaches setOrderType, whose
        // rebuildAlgoValues clears algoValues, and resetExtraOrderFields, so a null map would
        // throw NullPointerException there.
        extraOrderFields = EMPTY_EXTRA_ORDER_FIELDS;
        focusableComponents = new HashMap< Integer, JComponent >();
        algoValues = new HashMap< AlgoTag, AlgoValue >();
        tradingTool = tool;
        tradingContext = ctx;
        // Sets the mode, master, tradable and order type; a non-amend purpose also clears any
        // selected order through setSelectedOrder(null).
        applyTradingContext( ctx );
        // The first selected order of the context's handler is assigned to the field directly, so
        // none of setSelectedOrder's side effects run: no listener is registered, and neither the
        // mode nor the prices change.
        if ( ( ctx != null ) && ( ctx.getOrderHandler() != null ) ) {
            parentComponent = ctx.getOrderHandler().getParent();
            if ( ctx.getOrderHandler().getSelectedOrders() != null ) {
                if ( ctx.getOrderHandler().getSelectedOrders().length > 0 ) {
                    selectedOrder = ctx.getOrderHandler().getSelectedOrders()[ 0 ];
                }
            }
        }
    }

    /**
     * build an amendable order
     *
     * @param order
     */
    public TradeTicketModel( Order order, TicketTool newTool ) {
        // Builds an amend ticket for one order, using a handler created by the tool as master.
        super( newTool.createOrderHandler() );
        extraOrderFields = EMPTY_EXTRA_ORDER_FIELDS;
        focusableComponents = new HashMap< Integer, JComponent >();
        algoValues = new HashMap< AlgoTag, AlgoValue >();
        tradingTool = newTool;
        // Both the current mode and the after-trade mode are AMEND, set without a ticketMode
        // event. performTrade therefore keeps the ticket amending.
        afterAction = ticketMode = TicketMode.AMEND;
        setSynchronous( true );
        // Loads the order into the ticket and registers the order listener; this needs the maps
        // set above.
        setSelectedOrder( order );
    }

    public TicketContextMode getTicketContextMode() {
        return ticketContextMode;
    }

    /**
     * Fires TICKET_CONTEXT_MODE only on a real change; the embedded mode changes how
     * needsConfirmation and submitAmend decide on confirmation.
     */
    public void setTicketContextMode( TicketContextMode ticketContextMode ) {
        if ( this.ticketContextMode != ticketContextMode ) {
            TicketContextMode oldMode = this.ticketContextMode;
            this.ticketContextMode = ticketContextMode;
            firePropertyChange( TICKET_CONTEXT_MODE, oldMode, ticketContextMode );
        }
    }

    public AbstractTradingTool getTradingTool() {
        return tradingTool;
    }

    /**
     * Applies a context in a fixed order. Mode comes first, because a non-amend mode clears the
     * selected order. Then come the master handler, the default account, the tradable (which
     * triggers onTradableChanged), synchronous mode, the order type unless amending, and finally
     * the extra fields.
     */
    public void applyTradingContext( TradingContext context ) {
        if ( context != null ) {
            // AMEND and BROKER_INTERVENTION keep any selected order. Every other purpose starts a
            // plain buy/sell ticket with no selected order.
            switch ( context.getPurpose() ) {
                case AMEND: {
                    afterAction = TicketMode.AMEND;
                    break;
                }
                case BROKER_INTERVENTION: {
                    afterAction = TicketMode.BROKER_INTERVENTION;
                    break;
                }
                default: {
                    afterAction = TicketMode.BUY_OR_SELL;
                    setSelectedOrder( null );
                }
            }
            setTicketMode( afterAction );
        }
        else {
            setTicketMode( TicketMode.BUY_OR_SELL );
        }
        // A pinned tool uses the context's handler itself; an unpinned tool works on a clone of
        // it. Without a context handler, the tool creates a new one.
        if ( ( context != null ) && ( context.getOrderHandler() != null ) ) {
            setMaster( tradingTool.isPinned() ? context.getOrderHandler()
                                                    : context.getOrderHandler().clone() );
        }
        else {
            setMaster( tradingTool.createOrderHandler() );
        }
        // Without an account no order is sent: the session's default account, as the grids take it.
        checkDefaultTraderAccount();

        if ( ( context != null ) && ( context.getTradable() != null ) ) {
            setSelectedTradable( context.getTradable() );
        }

        setSynchronous( true );

        // An amend context keeps the order type taken from the order; every other context picks
        // one for the tradable.
        if ( ( context == null ) || ( context.getPurpose() != TradingContext.Purpose.AMEND ) ) {
            chooseOrderType( getSelectedTradable() );
        }

        // Runs last, so the extra fields come from the selected order if there is one, or else
        // from the tradable's exchange.
        resetExtraOrderFields();
    }

    /**
     * The handler state goes to the "orderhandler" subnode; prism and protection settings go to
     * their own subnodes. Enums are stored as ordinals, so reordering TicketContextMode or
     * TicketMode constants changes what saved values mean when loadState reads them.
     */
    @Override
    public void saveState( Preferences rootNode )
            throws BackingStoreException {
        // loadState reads this subnode first, so the tradable is known before the order type id is
        // resolved.
        super.saveState( rootNode.node( "orderhandler" ) );

        if ( orderType == null ) {
            rootNode.remove( "orderType" );
        }
        else {
            rootNode.putInt( "orderType", orderType.getOrderTypeId() );
        }
        // ordinal() values are read back through values()[n] in loadState.
        rootNode.putInt( "ticketcontext", getTicketContextMode().ordinal() );
        rootNode.putInt( "ticketmode", getTicketMode().ordinal() );
        if ( afterAction != null ) {
            rootNode.putInt( "afteraction", afterAction.ordinal() );
        }
        else {
            rootNode.remove( "afteraction" );
        }
        rootNode.putBoolean( "closeAfterTrade", closeAfterTrade );
        rootNode.putBoolean( INACTIVE_ENABLED, inactiveEnabled );
        rootNode.putBoolean( INACTIVE, inactive );

        rootNode.put( INACTIVE_TYPE, inactiveType.toString() );
        rootNode.put( "speculativeHedgeType", speculativeHedgeType.toString() );
        rootNode.putInt( "openclose", openClose );
        rootNode.putInt( "trackingPrice", trackingPrice.getValue() );

        saveInvestmentDecisions( rootNode );
        prismSpecifics.saveState( rootNode.node( "prism" ) );

        protectionAttributes.saveState( rootNode.node( "protection" ) );
    }

    /**
     * This writes the remembered investment decision codes as one comma-separated string. Each
     * code is written once, because remove() succeeds only on the first time it is seen in a copy
     * of the shared set.
     */
    private void saveInvestmentDecisions( Preferences rootNode ) {
        // The codes go to a child node as a single string, read back by loadInvestmentDecisions,
        // which splits it on commas.
        Preferences investmentDecisionNode = rootNode.node( InvestmentDecisionNodeName );
        StringBuilder investmentDecision = new StringBuilder();
        // Saved codes are removed from a copy, so the shared set keeps every code for the next
        // save and for the code lists shown.
        TreeSet< String > unwritten = new TreeSet< String >( investmentDecisionShortCodeSet );
        // Walks the list newest first. Example: list ["12","34","12"] with set {12,34} writes
        // "12", then "12,34", and the second "12" is skipped because it is no longer in the copy.
        for ( int i = 0; i < investmentDecisionPrefrences.size(); i++ ) {
            String value = investmentDecisionPrefrences.get( i );
            if ( value != null && !value.isEmpty() && unwritten.remove( value ) ) {
                if ( i != 0 ) {
                    investmentDecision.append( "," );
                }
                investmentDecision.append( value.trim() );
            }
        }
        investmentDecisionNode.put( InvestmentDecisionChildNodeName,
                                                              investmentDecision.toString() );

    }

    @Override
    public void loadState( Preferences rootNode ) throws BackingStoreException {
        // Restores the handler first, so that getSelectedTradable below sees the saved tradable.
        super.loadState( rootNode.node( "orderhandler" ) );
        Tradable selectedTradable = getSelectedTradable();
        if ( selectedTradable != null ) {
            // The saved id is resolved on the tradable's own exchange and defaults to id 2.
            // Without a tradable, the order type is left unchanged.
            setOrderType( selectedTradable.getExchange().getOrderType( rootNode.getInt( "orderType", 2 ) ) );
        }
        // Ticket and after-trade modes are rebuilt from saved ordinals; the BUY_OR_SELL and
        // FREE_STANDING ordinals are the defaults.
        int parameter = rootNode.getInt( "ticketcontext", TicketContextMode.FREE_STANDING.ordinal() );
        setTicketContextMode( TicketContextMode.values()[ parameter ] );
        parameter = rootNode.getInt( "ticketmode", TicketMode.BUY_OR_SELL.ordinal() );
        setTicketMode( TicketMode.values()[ parameter ] );
        // The tick type comes from the shared static ticket model, not from this node.
        setProtectOrderTickType( ProtectOrderTickType.fromInteger( StaticTicketModel.getInstance().getProtectOrderTickType() ) );
        parameter = rootNode.getInt( "afteraction", TicketMode.BUY_OR_SELL.ordinal() );
        afterAction = TicketMode.values()[ parameter ];
        // Assigned directly rather than through setCloseAfterTrade, so afterAction is not
        // overwritten, and the event is fired only when the value differs.
        boolean oldCloseAfterTrade = this.closeAfterTrade;
        this.closeAfterTrade = rootNode.getBoolean( "closeAfterTrade", true );

        if ( oldCloseAfterTrade != this.closeAfterTrade ) {
            firePropertyChange( CLOSE_AFTER_TRADE_EVENT, oldCloseAfterTrade, this.closeAfterTrade );
        }
        setInactiveEnabled( rootNode.getBoolean( INACTIVE_ENABLED, inactiveEnabled ) );
        setInactive( rootNode.getBoolean( INACTIVE, false ) );

        // Matches the saved name against the enum's toString values. An unknown name leaves the
        // current type unchanged.
        InactiveType[] invs = InactiveType.values();
        String inactiveTypeStr = rootNode.get( INACTIVE_TYPE, inactiveType.toString() );
        for ( InactiveType inv : invs ) {
            if ( inv.toString()
                    .equals( inactiveTypeStr ) ) {
                // A saved remote type falls back to local when the session lacks feature 16.
                if ( inv == InactiveType.REMOTE_INACTIVE && !SessionContext.getSessionContext()
                        .getSession()
                        .hasFeature( 16 ) ) {
                    setInactiveType( InactiveType.LOCAL_INACTIVE );
                }
                else {
                    setInactiveType( inv );
                }
                break;
            }
        }
        String speculativeHedgeTypeStr = rootNode.get( "speculativeHedgeType", speculativeHedgeType.toString() );

        // "HEDGE" and "SPECULATIVE" map to those types; any other saved string becomes NONE.
        setSpec( speculativeHedgeTypeStr.equals( SpeculativeHedgeType.HEDGE.toString() ) ? SpeculativeHedgeType.HEDGE
                 : speculativeHedgeTypeStr.equals( SpeculativeHedgeType.SPECULATIVE.toString() ) ? SpeculativeHedgeType.SPECULATIVE
                   : SpeculativeHedgeType.NONE );

        setOpenClose( rootNode.getInt( "openclose", 0 ) );
        // Looks the tracking choice up by its stored value; an unknown value leaves the current
        // tracking unchanged.
        int trackingPriceId = rootNode.getInt( "trackingPrice", TrackingPrice.NONE.getValue() );
        for ( TrackingPrice tp : TrackingPrice.values() ) {
            if ( tp.getValue() == trackingPriceId ) {
                setTrackingPrice( tp );
                break;
            }
        }
        // The prism subnode is read only if it exists, so an older or empty save keeps the current
        // prism settings.
        if ( rootNode.nodeExists( "prism" ) ) {
            prismSpecifics.loadState( rootNode.node( "prism" ) );
        }

        if ( rootNode.nodeExists( "prism" ) ) {
            prismSpecifics.loadState( rootNode.node( "prism" ) );
        }

        loadInvestmentDecisions( rootNode );
    }

    /**
     * Loads the saved codes into the static set and list once, then fires MIFID2_FIELDS so that
     * listeners refresh their code lists.
     */
    private void loadInvestmentDecisions( Preferences rootNode ) throws BackingStoreException {
        // nodeExists is checked before the flag is flipped, so a ticket whose preferences lack the
        // node does not stop a later one from loading.
        if ( rootNode.nodeExists( InvestmentDecisionNodeName )
                && investmentDecisionloaded.compareAndSet( false, true ) ) {
            String[] values = rootNode.node( InvestmentDecisionNodeName )
                    .get( InvestmentDecisionChildNodeName, "" )
                    .split( "," );
            // Only all-digit entries are kept. Example: "12,ab,34" adds 12 and 34. An empty saved
            // string splits to a single "", which fails the pattern, so nothing is added.
            for ( String deciscion : values ) {
                if ( deciscion.matches( NUMBER_ONLY_PATTERN ) ) {
                    investmentDecisionShortCodeSet.add( deciscion );
                    investmentDecisionPrefrences.add( deciscion );
                }
            }
            firePropertyChange( MIFID2_FIELDS, null, null );
        }
    }

    @Override
    public void dispose() {
        // Stops following the selected order, so the order no longer calls back into this model.
        super.dispose();
        orderListener.deregister();
        if ( prismSpecifics != null ) {
            prismSpecifics.dispose();
        }
    }

    /**
     * Deactivates an order, passing along the ticket's MiFID II data.
     *
     * @param order The order to deactivate.
     * @throws OrderException if the order cannot be deactivated
     */
    public void deactivateOrderWithMifid( Order order ) throws OrderException {
        // The deactivation type is chosen from the session feature, not from this ticket's
        // inactiveType field.
        InactiveType inactiveType = SessionContext.getSessionContext()
                .getSession()
                .hasFeature( 16 ) ? InactiveType.REMOTE_INACTIVE : InactiveType.LOCAL_INACTIVE;
        MiFID2Data mifid2Data = new MiFID2Data();
        mifid2Data.setPTATradeTicketMiFID2Data( getInvestmentDecisionShortCode(),
                                                                              IndicatorConverter.toIndicator( isCommodityDerivativeIndicator() ),
                                                                              IndicatorConverter.toIndicator( isAncillaryTrading() ) );
        deactivateOrder( order, inactiveType, mifid2Data );
    }

    /**
     * Re-activates an order, passing along the ticket's MiFID II data.
     *
     * @param order The order to activate.
     * @return The activated order.
     * @throws OrderException if the order cannot be activated
     */
    @Override
    public Order activateOrder( Order order ) throws OrderException {
        // Sends the same MiFID II fields that new orders and amendments carry.
        MiFID2Data mifid2Data = new MiFID2Data();
        mifid2Data.setPTATradeTicketMiFID2Data( getInvestmentDecisionShortCode(),
                                                                              IndicatorConverter.toIndicator( isCommodityDerivativeIndicator() ),
                                                                              IndicatorConverter.toIndicator( isAncillaryTrading() ) );
        return activateOrder( order, mifid2Data );
    }

    /**
     * Returns true only when the session has settings, the session has feature 26, the order is
     * non-null, and the order's type id is 202; every other case returns false.
     */
    public static boolean isCrossOrder( Order order ) {
        Session session = SessionContext.getSessionContext().getSession();
        if ( session.getSettings() == null ) {
            return false;
        }
        else if ( !session.hasFeature( 26 ) ) {
            return false;
        }
        else if ( order == null ) {
            return false;
        }
        else if ( order.getOrderType()
                         .getOrderTypeId() == 202 ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The order must be non-null; the FIX algo test is made on its order type id.
     */
    public static boolean isFixAlgoOrder( Order order ) {
        return OrderType.isFixAlgo( order.getOrderType().getOrderTypeId() );
    }

    /**
     * Removes the queued order at the given index and loads it into the ticket.
     *
     * @param index
     */
    public void loadQueuedOrder( int index ) {
        // An index at or past the list size is ignored.
        if ( index < pendingOrderList.getSize() ) {
            OrderSpecification spec = (OrderSpecification)pendingOrderList.remove( index );
            if ( spec != null ) {
                // The entry has already been removed from the list, so the remaining lots no
                // longer count it, and maxLots rises before setLots clamps. Example: broker 100
                // lots with entries of 30 and 20 queued gives 50 remaining; removing the 30 entry
                // gives 80, and setLots(30) is not cut.
                applyBrokerPrices();
                setLots( spec.getLots() );
                setPrice( 0, spec.getPrice() );
                setPrice( 1, spec.getPrice2() );
                setReference( spec.getReference() );
                setOrderType( spec.getOrderType() );
            }
        }
    }

    /**
     * Refreshes the lot cap and price bounds from the broker order. Only the bound matching the
     * broker order's side is non-null; the other is reset to null.
     */
    private void applyBrokerPrices() {
        setMaxLots( getRemainingLots() );
        setPriceFloor( getBrokerBuyPrice() );
        setPriceCeiling( getBrokerSellPrice() );
    }

    /**
     * Set the floor applied to the first price of single-price order types.
     *
     * @param price The price to set as a floor (or null to reset).
     */
    public void setPriceFloor( Price price ) {
        priceFloor = price;
    }

    /**
     * Set the ceiling applied to the first price of single-price order types.
     *
     * @param price The price to set as a ceiling (or null to reset).
     */
    public void setPriceCeiling( Price price ) {
        this.priceCeiling = price;
    }

    /**
     * get the available lots, either max lots of the broker order, or the size of the order being amended
     *
     * @return
     */
    public int getAvailableLots() {
        // For an order whose parent is a cross order, the limit is the parent's remaining lots
        // plus this order's own working lots, because those are already counted among the parent's
        // sub-orders. Example: parent 100, sub-orders using 60 (this one working 20) gives 40 + 20
        // = 60. Otherwise the cap is maxLots.
        if ( selectedOrder != null ) {
            if ( isCrossOrder( selectedOrder.getParentOrder() ) ) {
                return calculateRemainingLots( selectedOrder.getParentOrder() ) + selectedOrder.getOrderInfo().getWorkingLots();
            }
        }
        return maxLots;
    }

    public void addTemplateTool( OrderTicketTemplate template, boolean canConfirm, boolean openInTicket,
                                 KeyStroke keyStroke ) {
        TemplateTicketTool templateTool = new TemplateTicketTool( template, canConfirm, openInTicket, keyStroke );
        // The template tool is added to the shared toolbar model, so it appears for all tickets,
        // not only this one.
        ToolBarModel.getInstance().addElement( templateTool );
    }

    public static enum TicketContextMode {
        FREE_STANDING, EMBEDDED,
    }

    /**
     * Special cases where the ticket may need extra functionality on a per exchange basis
     */
    public static enum SpecialExchangeRequirements {
        LME_PROMPT_SELECTOR,
        PRISM_POPUP_DETAILS,
        NONE,
    }

    public void setTrackingPrice( TrackingPrice trackingPrice ) {
        this.trackingPrice = trackingPrice;
    }

    public TrackingPrice getTrackingPrice() {
        return trackingPrice;
    }

    /**
     * No tradable gives NONE. An LME exchange gives the prompt selector even when order type 207
     * is selected.
     */
    public SpecialExchangeRequirements getSpecialExchangeRequirements() {
        Tradable tradable = getSelectedTradable();
        if ( tradable == null ) {
            return SpecialExchangeRequirements.NONE;
        }
        if ( tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.LME ) {
            return SpecialExchangeRequirements.LME_PROMPT_SELECTOR;
        }
        else if ( ( getOrderType() != null )
                         && ( getOrderType().getOrderTypeId() == 207 ) ) {
            return SpecialExchangeRequirements.PRISM_POPUP_DETAILS;
        }
        else {
            return SpecialExchangeRequirements.NONE;
        }
    }

    public IcebergType getIcebergType() {
        return icebergType;
    }

    /**
     * Loads an order into the ticket. A null order resets the lot cap and selection. A
     * cross-amendable order becomes a broker order. Any other order switches to AMEND and copies
     * its type, iceberg settings, account, references, lots, prices, dates, open/close and MiFID
     * fields. Each call refreshes the amendable types, algo values and hasAmendments.
     */
    public void setSelectedOrder( Order order ) {
        // register does nothing if the order is already followed, so repeated calls from the
        // listener do not re-register.
        orderListener.register( order );

        Order oldOrder = this.selectedOrder;
        this.selectedOrder = order;

        // Clearing the order leaves the current ticket mode unchanged; only the cap, selection and
        // broker order are reset.
        if ( order == null ) {
            resetMaxLots();
            setSelectedOrders( null );
            brokerOrder = null;
        }
        else if ( isCrossAmendable( order ) ) {
            // Orders with type id 202, under session feature 26, go to broker intervention instead
            // of a plain amend.
            setBrokerOrder( order );
        }
        else {
            // The mode is switched before the order type is set, so setTicketMode does not clear
            // the order that was just stored.
            brokerOrder = null;

            setTicketMode( TicketMode.AMEND );
            OrderInfo orderInfo = order.getOrderInfo();

            // For an OCO order, the ticket shows the type of its first sub-order, which must
            // therefore exist.
            if ( order.getOrderType().isOCO() ) {
                setOrderType( order.getSubObjects().get( 0 ).getOrderType() );
            }
            else {
                setOrderType( order.getOrderType() );
            }
            // A fixed iceberg restores its clip. A non-fixed iceberg flagged as limit FAS reuses
            // the max clip as lots and the min clip as hidden volume. Any other non-fixed iceberg
            // becomes random, with min and max clips.
            IcebergAttributes icebergAttributes = orderInfo.getIcebergAttributes();
            if ( icebergAttributes != null ) {
                if ( icebergAttributes.getIsFixedClipSize() ) {
                    setIcebergType( IcebergType.FIXED );
                    setClipSize( icebergAttributes.getFixedClipSize() );
                }
                else {
                    if ( icebergAttributes.isLimitFAS() ) {
                        setLots( icebergAttributes.getMaximumRandomClipSize() );
                        setHiddenVolume( icebergAttributes.getMinimumRandomClipSize() );
                    }
                    else {
                        setIcebergType( IcebergType.RANDOM );
                        setMinClipSize( icebergAttributes.getMinimumRandomClipSize() );
                        setClipSize( icebergAttributes.getMaximumRandomClipSize() );
                    }
                }
            }

            setSelectedAccount( (AbstractTradable2)orderInfo.getTraderAccount() );
            setReference( orderInfo.getReference() );
            setBigReference( orderInfo.getBigReference() );
            // Orders of the strategy-lots-only type keep the ticket's lots; needsAmend ignores
            // lots for them too.
            if ( !isStrategyLotsOnly() ) {
                setLots( orderInfo.getLots() );
            }
            setSelectedAccount( (AbstractTradable2)orderInfo.getTraderAccount() );

            setSelectedOrders( new Order[] { order } );
            // Passing false skips syncing the selected tradables. onTradableChanged still runs,
            // but in AMEND mode it neither picks an order type nor tracks prices.
            setSelectedTradable( order.getTradable(), false );
            setPriority( orderInfo.getSyomsPriority() );
            resetExtraOrderFields();

            // Only indices 0 and 1 are used, matching the two-element prices array; the null
            // branch is never reached with this bound.
            for ( int i = 0; i < 2; i++ ) {
                if ( i == 0 ) {
                    setPrice( i, orderInfo.getPrice() );
                }
                else if ( i == 1 ) {
                    setPrice( i, orderInfo.getPrice2() );
                }
                else {
                    setPrice( i, null );
                }
            }

            if ( order.getTradable() instanceof PrismStrategy ) {
                getPrismSpecifics().applyOrder( order );
            }

            // Trigger time and GTD are copied only when the order has them, so values set earlier
            // on the ticket remain otherwise.
            if ( orderInfo.getSyomsTriggerTime() != null ) {
                setTriggerTime( orderInfo.getSyomsTriggerTime() );
            }
            if ( orderInfo.getGTD() != null ) {
                setGtd( orderInfo.getGTD() );
            }

            // The raw value is stored, and the speculative/hedge choice is derived from the
            // order's code: 3 or 5 give SPECULATIVE, 4 or 6 give HEDGE, anything else gives NONE.
            setOpenClose( order.getOrderInfo().getOpenClose( false ) );
            setSpeculativeFromOpenClose( order.getOrderInfo().getOpenClose() );
            setInvestmentDecisionShortCode( order.getOrderInfo().getInvestmentDecision() );
            setCommodityDerivativeIndicator( ( order.getOrderInfo().getCommodityDerInd() != null )
                    && IndicatorConverter.fromIndicator( order.getOrderInfo().getCommodityDerInd() ) );
            setAncillaryTrading( ( order.getOrderInfo().getCommodityDerInd() != null )
                    && IndicatorConverter.fromIndicator( order.getOrderInfo().getAncillaryTrading() ) );

            firePropertyChange( PARAMETER_PROPERTIES_CHANGE, null, null );
        }

        // Runs for all three paths, so the list of target types follows the current order type.
        refreshAmendableOrderTypes();
        // This "orderType" event compares the two orders' types and fires whenever the order
        // object changes, even though setOrderType may already have fired its own.
        if ( order != oldOrder ) {
            OrderType newValue = ( order != null ) ? order.getOrderType() : null;
            OrderType oldValue = ( oldOrder != null ) ? oldOrder.getOrderType() : null;
            firePropertyChange( "orderType", oldValue, newValue );
        }

        // setOrderType does nothing when the type is unchanged, so this rebuild ensures the
        // order's algo values are loaded even then. Errors are logged, and the remaining steps
        // still run.
        if ( order != null ) {
            if ( ( order.getOrderType() != null ) && order.getOrderType().isAlgo() ) {
                if ( order.getOrderInfo().getAlgoValues() != null ) {
                    try {
                        rebuildAlgoValues();
                    } catch ( ServiceException e ) {
                        logger.error( "Could not set algo parameters for order", e );
                    }
                }
            }
        }

        // Fired after all fields are loaded, so listeners that read the ticket see the order's
        // values.
        firePropertyChange( ORDER, oldOrder, order );

        // Computed last, once every field has been copied from the order.
        setHasAmendments( needsAmend() );
    }

    /**
     * Lifts the cap without firing MAX_LOTS, unlike setMaxLots.
     */
    private void resetMaxLots() {
        this.maxLots = Integer.MAX_VALUE;
    }

    /**
     * Switches to broker intervention and copies prices, account and reference from the broker
     * order. The order type becomes the exchange's type for the broker type's recommended
     * sub-order type.
     */
    private void setBrokerOrder( Order brokerOrder ) {
        this.brokerOrder = brokerOrder;

        setTicketMode( TicketMode.BROKER_INTERVENTION );
        setPrice( 0, brokerOrder.getOrderInfo().getPrice() );
        setPrice( 1, brokerOrder.getOrderInfo().getPrice2() );
        setSelectedAccount( (AbstractTradable2)brokerOrder.getOrderInfo().getTraderAccount() );
        setReference( brokerOrder.getOrderInfo().getReference() );
        setOrderType( brokerOrder.getTradable()
                              .getExchange()
                              .getOrderType( brokerOrder.getOrderType().getRecommendedSubOrderType() ) );
        // Runs after the prices are set, so the cap reflects the remaining lots and the side's
        // price bound.
        applyBrokerPrices();
    }

    /**
     * The order must be non-null; the test matches isCrossOrder without that method's settings and
     * null checks.
     */
    private boolean isCrossAmendable( Order order ) {
        return SessionContext.getSessionContext().getSession().hasFeature( 26 ) &&
                       ( order.getOrderType().getOrderTypeId() == 202 );
    }

    /**
     * Returns the order currently selected in the ticket, or null.
     */
    public Order getSelectedOrder() {
        return selectedOrder;
    }

    /**
     * Reacts to a tradable change. An order on another tradable is dropped, the order type is
     * re-chosen unless amending, extra fields are reset when the exchange changes, cross waiting
     * and tracking are reset, and prices may be filled from the tradable.
     */
    private void onTradableChanged( Tradable newSelectedTradable, Tradable oldSelectedTradable ) {

        // The selected order is kept only while it belongs to the new tradable. Re-applying the
        // same mode fires ticketMode again, and outside AMEND it clears the order once more.
        if ( selectedOrder != null ) {
            if ( selectedOrder.getTradable() != newSelectedTradable ) {
                setSelectedOrder( null );
                setTicketMode( getTicketMode() );
            }
        }
        // In AMEND mode the order type stays as loaded from the order.
        if ( getTicketMode() != TicketMode.AMEND ) {
            chooseOrderType( newSelectedTradable );
        }
        // Extra fields reset when there was no earlier tradable, or when the exchange changes.
        // Moving from a tradable to null keeps them.
        if ( ( oldSelectedTradable == null )
                     || ( ( newSelectedTradable != null )
                                  && ( oldSelectedTradable.getExchange() != newSelectedTradable.getExchange() ) ) ) {
            resetExtraOrderFields();
        }

        // Marks both price slots as tracked again before the prices are filled below.
        setAlgoValuesPending();
        setPriceTrackingDefaults();

        // Prices are filled only for a new, non-amend tradable whose tracking choice is NONE.
        if ( ( ticketMode != TicketMode.AMEND ) && ( newSelectedTradable != null )
                     && ( getTrackingPrice() == TrackingPrice.NONE ) ) {
            setPriceTrackingFromTradable();
        }

        firePropertyChange( "orderTradable", oldSelectedTradable, newSelectedTradable );
    }

    @Override
    public void setSelectedTradable( Tradable selectedTradable, boolean syncSelectedTradables ) {
        Tradable oldValue = getSelectedTradable();
        super.setSelectedTradable( selectedTradable, syncSelectedTradables );
        onTradableChanged( getSelectedTradable(), oldValue );
    }

    @Override
    public void setSelectedTradable( Tradable selectedTradable ) {

        Tradable oldValue = getSelectedTradable();
        super.setSelectedTradable( selectedTradable );
        onTradableChanged( getSelectedTradable(), oldValue );
    }

    private void refreshIfAmend() {
        if ( ticketMode == TicketMode.AMEND ) {
            setHasAmendments( needsAmend() );
        }
    }

    /**
     * Picks in this order: the contract's configured type; the type with the current id on the new
     * exchange; id 2; id 140 on BTEC exchanges; the first non-null entry in the exchange's list.
     * If none is found, null is set.
     */
    public void chooseOrderType( Tradable tradable ) {

        if ( tradable == null ) {
            orderType = null;
            return;
        }

        // A contract setting wins even when the current type exists on the new exchange.
        OrderType candidateOrderType = GUISettings.getContractSettings().getOrderType( tradable );

        // Example: moving from one exchange to another with no contract setting keeps the same
        // order type id when the new exchange offers it.
        if ( ( candidateOrderType == null ) && ( orderType != null ) ) {
            // no contract default - try to match current order type id in new exchange
            candidateOrderType = tradable.getExchange().getOrderType( orderType.getOrderTypeId() );
        }

        // Reached when no contract setting exists and either no type was set or the current id is
        // missing on the new exchange.
        if ( candidateOrderType == null ) {
            candidateOrderType = tradable.getExchange().getOrderType( 2 );
            if ( ( candidateOrderType == null ) &&
                         ( tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC ) ) {
                candidateOrderType = tradable.getExchange().getOrderType( 140 );
            }

            // An empty exchange list leaves the candidate null, so setOrderType(null) runs.
            if ( candidateOrderType == null ) {
                // fall back to the first order type the exchange offers
                ListModel list = tradable.getExchange().getOrderTypes();
                for ( int i = 0; i < list.getSize(); i++ ) {
                    candidateOrderType = (OrderType)list.getElementAt( i );
                    if ( candidateOrderType != null ) {
                        break;
                    }
                }
            }
        }

        setOrderType( candidateOrderType );
    }

    /**
     * Any mode other than BROKER_INTERVENTION and AMEND drops the selected order. Every branch
     * resets the minimum value to 0. The ticketMode event is fired on each call, and
     * PARAMETER_PROPERTIES_CHANGE only when the ticket leaves AMEND.
     */
    public void setTicketMode( TicketMode newMode ) {
        TicketMode oldTicketMode = getTicketMode();

        this.ticketMode = newMode;

        // Broker intervention keeps the selected order, which is the broker order being split.
        if ( newMode == TicketMode.BROKER_INTERVENTION ) {
            setMinValue( 0 );
        }
        else if ( newMode != TicketMode.AMEND ) {
            setSelectedOrder( null );
            setMinValue( 0 );
        }
        else {
            setMinValue( 0 );
        }

        firePropertyChange( "ticketMode", oldTicketMode, this.ticketMode );

        // Listeners rebuild their parameter views when AMEND ends, because amend-only fields
        // disappear.
        if ( ( oldTicketMode != newMode ) && ( oldTicketMode == TicketMode.AMEND ) ) {
            firePropertyChange( PARAMETER_PROPERTIES_CHANGE, null, null );
        }
    }

    /**
     * Fires "protectOrderTickType" only on a change; equals is called on the old value, which
     * starts as POTT_TICK.
     */
    public void setProtectOrderTickType( ProtectOrderTickType tickType ) {
        ProtectOrderTickType oldProtectOrderTickType = protectOrderTickType;

        if ( !oldProtectOrderTickType.equals( tickType ) ) {
            protectOrderTickType = tickType;
            firePropertyChange( "protectOrderTickType", oldProtectOrderTickType, tickType );
        }
    }

    public boolean isInactiveEnabled() {
        return inactiveEnabled;
    }

    public void setInactiveEnabled( boolean inactiveEnabled ) {
        this.inactiveEnabled = inactiveEnabled;
    }

    public boolean isLotSplit() {
        return lotSplit;
    }

    public void setLotSplit( boolean lotSplit ) {
        this.lotSplit = lotSplit;
    }

    /**
     * Orders go out inactive only when the option is enabled and the flag is set;
     * buildSpecificationFor and the amend paths use this test.
     */
    public boolean isInactiveNow() {
        return inactiveEnabled && inactive;
    }

    /**
     * Fires INACTIVE only on a change; the old value is the negation of the new one.
     */
    public void setInactive( boolean inactive ) {
        if ( this.inactive != inactive ) {
            this.inactive = inactive;
            firePropertyChange( INACTIVE, !inactive, inactive );
        }
    }

    @Override
    public void setInactiveType( InactiveType inactiveType ) {
        InactiveType oldInactiveType = this.inactiveType;
        if ( this.inactiveType != inactiveType ) {
            this.inactiveType = inactiveType;
            firePropertyChange( INACTIVE_TYPE, oldInactiveType, inactiveType );
        }
    }

    @Override
    public InactiveType getInactiveType() {
        return this.inactiveType;
    }

    @Override
    public void setSpecWithFlag( SpeculativeHedgeType speculativeHedgeType, boolean fireProp ) {
        SpeculativeHedgeType wasType = this.speculativeHedgeType;
        if ( this.speculativeHedgeType != speculativeHedgeType ) {
            this.speculativeHedgeType = speculativeHedgeType;
            if ( fireProp ) {
                firePropertyChange( "speculativeHedgeType", wasType, speculativeHedgeType );
            }
        }
    }

    @Override
    public void setSpec( SpeculativeHedgeType speculativeHedgeType ) {
        setSpecWithFlag( speculativeHedgeType, true );
    }

    /**
     * The inverse of resolveOpenClose's CTP mapping: 3 and 5 give SPECULATIVE, 4 and 6 give HEDGE,
     * and any other code gives NONE.
     */
    public void setSpeculativeFromOpenClose( int openClose ) {
        switch ( openClose ) {
            case 3:
            case 5:
                setSpec( SpeculativeHedgeType.SPECULATIVE );
                break;
            case 4:
            case 6:
                setSpec( SpeculativeHedgeType.HEDGE );
                break;
            default:
                setSpec( SpeculativeHedgeType.NONE );
        }
    }

    @Override
    public SpeculativeHedgeType getSpec() {
        return this.speculativeHedgeType;
    }

    @Override
    public TicketMode getTicketMode() {
        return ticketMode;
    }

    @Override
    public ProtectOrderTickType getProtectOrderTickType() {
        return protectOrderTickType;
    }

    @Override
    public OrderType getOrderType() {
        return orderType;
    }

    @Override
    public int[] getSupportedTicketTypes() {
        return supportedOrderTypes;
    }

    /**
     * Returns null outside broker intervention or without an exchange.
     */
    @Override
    public int[] getSupportedOrderTypes( Exchange exchange ) {
        int[] orderTypes = null;
        if ( getTicketMode() == TicketMode.BROKER_INTERVENTION ) {
            if ( exchange != null ) {
                ListModel o2list = exchange.getOrderTypes();
                // The array has one slot per exchange type, and real synthetic types leave their
                // slot at 0. Example: three types where the middle one is real synthetic gives [a,
                // 0, c].
                orderTypes = new int[ o2list.getSize() ];
                for ( int i = 0; i < o2list.getSize(); i++ ) {
                    OrderType o2 = (OrderType)o2list.getElementAt( i );
                    if ( !o2.isRealSynthetic() ) {
                        orderTypes[ i ] = o2.getOrderTypeId();
                    }
                }
            }
        }

        return orderTypes;
    }

    @Override
    public void setWholeSaleAndOco( WholeSaleAndOCO wholeSaleAndOCO ) {
        this.wholeSaleAndOco = wholeSaleAndOCO;
    }

    @Override
    public WholeSaleAndOCO getWholeSaleAndOco() {
        return wholeSaleAndOco;
    }

    /**
     * Enabling sets OCO. Disabling clears the setting only when it is OCO, so a block or cross
     * choice survives.
     */
    public void setOcoEnabled( boolean ocoEnabled ) {
        if ( ocoEnabled ) {
            setWholeSaleAndOco( WholeSaleAndOCO.OCO );
        }
        else if ( wholeSaleAndOco == WholeSaleAndOCO.OCO ) {
            setWholeSaleAndOco( null );
        }
    }

    /**
     * Types are compared by identity. On a change the behaviours, tracking flags, amend state and
     * algo values are rebuilt, and the "orderType" event is fired last, after all derived state.
     */
    @Override
    public void setOrderType( OrderType orderType ) {
        if ( this.orderType != orderType ) {
            OrderType oldOrderType = this.orderType;
            this.orderType = orderType;
            // Must run before needsAmend, which asks the new behaviours whether the order differs.
            rebuildBehaviours();
            setAlgoValuesPending();
            setHasAmendments( needsAmend() );
            try {
                rebuildAlgoValues();
            } catch ( ServiceException e ) {
                logger.error( "Invalid Algo", e );
            }
            firePropertyChange( "orderType", oldOrderType, this.orderType );
        }
    }

    /**
     * Rebuilds algoValues and the field-bound tags. With a selected order, values come from the
     * order, with defaults for missing FIX tags. Without one, each tag of the type gets a default
     * and PATS-bound tags are recorded.
     */
    private void rebuildAlgoValues() throws ServiceException {
        algoValues.clear();
        lotsAlgoTag = null;
        price1AlgoTag = null;
        price2AlgoTag = null;

        // Non-algo types and null types end with an empty map and no bound tags.
        if ( ( orderType != null ) && orderType.isAlgo() ) {
            if ( orderType.getAlgoTags() != null ) {
                // In this path the lots and price tags are not bound, so setLots and setPrice do
                // not copy ticket values into algoValues while amending.
                if ( selectedOrder != null ) {
                    List<AlgoValue> currentAlgoValues = selectedOrder.getOrderInfo().getAlgoValues();
                    List<AlgoTag> unpopulatedTags = new ArrayList<AlgoTag>();
                    // Only FIX algo types are checked for tags the order lacks; other algo types
                    // keep just the order's values.
                    if ( OrderType.isFixAlgo( orderType.getOrderTypeId() ) ) {
                        for ( AlgoTag tag : orderType.getAlgoTags() ) {
                            unpopulatedTags.add( tag );
                        }
                    }

                    // Each value is copied through setAlgoValue, which may also move lots and
                    // prices. Its tag is then crossed off the missing list by AlgoTag equality.
                    if ( currentAlgoValues != null ) {
                        for ( AlgoValue value : currentAlgoValues ) {
                            setAlgoValue( value );
                            unpopulatedTags.remove( value.getTag() );
                        }
                    }

                    // Missing tags get defaults by tag id: possible value at index 2 for the
                    // convert-slice option, index 0 for threshold type, and 0 for slice time,
                    // threshold value and peg offset override. Any other missing tag stays unset.
                    for ( AlgoTag tag : unpopulatedTags ) {
                        if ( tag.getTag()
                                .equals( FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID() ) ) {
                            setAlgoValue( new AlgoValue( tag, tag.getPossibleValues()
                                    .get( 2 ) ) );
                        }
                        else if ( tag.getTag().equals( FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID() ) ) {
                            setAlgoValue( new AlgoValue( tag, tag.getPossibleValues()
                                    .get( 0 ) ) );
                        }
                        else if ( tag.getTag().equals( FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID() ) ) {
                            setAlgoValue( new AlgoValue( tag, 0 ) );
                        }
                        else if ( tag.getTag().equals( FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID() ) ) {
                            setAlgoValue( new AlgoValue( tag, 0 ) );
                        }
                        else if ( tag.getTag().equals( FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID() ) ) {
                            setAlgoValue( new AlgoValue( tag, 0 ) );
                        }
                    }
                }
                else {
                    // Defaults are put straight into the map, without events or mirroring: the
                    // first possible value for ENUM, 0 for NUMBER, the tradable's level-5 price
                    // for PRICE, and the current time for DATE_AND_TIME.
                    for ( AlgoTag tag : orderType.getAlgoTags() ) {
                        switch ( tag.getType() ) {
                            case ENUM: {
                                algoValues.put( tag, new OptionAlgoValue( tag, tag.getPossibleValues()
                                        .get( 0 ) ) );
                                break;
                            }
                            case NUMBER: {
                                algoValues.put( tag, new AlgoValue( tag, 0 ) );
                                break;
                            }
                            // Without a tradable, a price tag gets no value, but it can still be
                            // bound below.
                            case PRICE: {
                                Tradable tradable = getSelectedTradable();
                                if ( tradable == null ) {
                                    break;
                                }
                                algoValues.put( tag, new FormattedAlgoValue( tag, tradable.getLevel( 5 ), tradable.getStatus() ) );
                                break;
                            }
                            // The last case has no break, so control simply leaves the switch.
                            case DATE_AND_TIME: {
                                algoValues.put( tag, new DateAlgoValue( tag, new Date() ) );
                            }
                        }

                        // Remembers which tag mirrors lots, price 1 and price 2; tags bound to
                        // other fields are not recorded.
                        switch ( tag.getPatsField() ) {
                            case LOTS_FIELD: {
                                lotsAlgoTag = tag;
                                break;
                            }
                            case PRICE1_FIELD: {
                                price1AlgoTag = tag;
                                break;
                            }
                            case PRICE2_FIELD: {
                                price2AlgoTag = tag;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for order type id 140. Lots are then neither loaded from an order nor compared in
     * needsAmend.
     */
    private boolean isStrategyLotsOnly() {
        boolean isStrategyLotsOnly = false;
        if ( ( orderType != null ) && ( orderType.getOrderTypeId() == 140 ) ) {
            isStrategyLotsOnly = true;
        }
        return isStrategyLotsOnly;
    }

    /**
     * Chooses one primary behaviour by the first matching test, then adds extras: an iceberg clip
     * for ticket type 2, time triggering for real synthetic time-triggered types, and a price
     * check for protection orders. Example: a two-price stop type with ticket type 2 gets the
     * stop-limit behaviour plus the iceberg clip.
     */
    private void rebuildBehaviours() {
        // A null type keeps the previous list, so the fields and checks of the old type stay in
        // force.
        if ( orderType == null ) {
            return;
        }

        behaviours = new ArrayList<OrderBehaviour>();

        // The stop-limit test comes first, so a two-price stop type never reaches the id tests
        // below.
        if ( orderType.isStop() && ( orderType.getNumPricesReqd() == 2 ) ) {
            behaviours.add( new StopLimitOrderTypeBehaviour( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_BRACKET ) {
            behaviours.add( new LimitStopOrderTypeBehaviour( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG ) {
            behaviours.add( new ClipOrderBehaviour( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_STOP_LIMIT_ICEBERG ) {
            behaviours.add( new StopLimitIcebergOrderTypeBehaviour( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT_FAS ) {
            behaviours.add( new VolumeOrderTypeBehaviour( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_RFQ ) {
            behaviours.add( new BasicOrderTypeBehaviour( orderType ) );
        }
        else
        if ( orderType.getTicketTypeId() == 4 ) {
            behaviours.add( new IcebergOrderTypeBehaviour( orderType ) );
        }
        else if ( OrderType.isFixAlgo( orderType.getOrderTypeId() ) ) {
            behaviours.add( new FixAlgoValidator( orderType ) );
        }
        else if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_WITH_A_TICK ) {
            behaviours.add( new PriceDistanceValidator( orderType ) );
        }
        else if ( isAlgoOrderType( orderType ) ) {
            behaviours.add( new AlgoFieldSource( orderType ) );
        }
        else {
            behaviours.add( new GenericOrderTypeBehaviour( orderType ) );
        }

        // Added after the primary behaviour, so getFields lists its parameters after the primary
        // ones.
        if ( orderType.getTicketTypeId() == 2 ) {
            behaviours.add( new IcebergClipBehaviour( orderType ) );
        }

        if ( isTimeTriggered() ) {
            behaviours.add( new TimeTriggeredOrderBehaviour() );
        }

        if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_PROTECTION ) {
            behaviours.add( new PriceCheckedOrderTypeBehaviour() );
        }
    }

    /**
     * get the order types which may be amended to from the current order type
     */
    public List getAmendableOrderTypes() {
        // Returns the live list when one exists; a fresh empty list is returned only before the
        // first refresh.
        return amendableOrderTypes == null ? new ArrayList<OrderType>() : amendableOrderTypes;
    }

    /**
     * Resolves the type names the current type may be amended to on the tradable's exchange and
     * skips unknown names. With a null order type, the previous list is kept.
     */
    private void refreshAmendableOrderTypes() {
        if ( orderType != null ) {
            amendableOrderTypes = new ArrayList<OrderType>();
            String[] toOrderTypes = orderType.getAmendableOrderTypes();
            if ( toOrderTypes != null ) {
                for ( String orderTypeStr : toOrderTypes ) {
                    if ( getSelectedTradable() != null ) {
                        OrderType newOrderType = getSelectedTradable().getExchange()
                                .getOrderType( orderTypeStr );
                        if ( newOrderType != null ) {
                            amendableOrderTypes.add( newOrderType );
                        }
                    }
                }
            }
        }
    }

    private boolean isAlgoOrderType( OrderType orderType ) {
        return orderType.isAlgo();
    }

    public void fireTerminate() {
        firePropertyChange( TERMINATE, null, null );
    }

    /**
     * set a price and possibly clear tracking mode
     *
     * @param priceIndex
     * @param price
     * @param clearTracking
     */
    public void setPriceFromTracking( int priceIndex, Price price, boolean clearTracking ) {
        // Only price index 0 clears tracking; other indices set the price and leave tracking as it
        // is.
        if ( ( priceIndex == 0 ) && clearTracking ) {
            firePropertyChange( CLEAR_TRACKING, null, null );
            setTrackingPrice( TrackingPrice.NONE );
        }
        setPrice( priceIndex, price );
    }

    /**
     * Stores a copy of the price and fires "price0" or "price1". Outside AMEND, it propagates the
     * price to later tracked slots, mirrors it into the bound algo tag, and recomputes
     * hasAmendments.
     */
    @Override
    public void setPrice( int index, Price price ) {
        // don't set a new price if same value as present price
        if ( ( prices[ index ] == price )
                     || ( ( prices[ index ] != null ) && prices[ index ].equals( price ) ) ) {
            return;
        }

        // Bounds apply only to index 0 of single-price types. If the compareTo2 test against the
        // floor or ceiling fails, a copy of that bound replaces the price.
        if ( ( index == 0 ) && ( price != null ) && ( orderType != null ) && ( orderType.getNumPricesReqd() == 1 ) ) {
            if ( ( priceFloor != null ) && ( priceFloor.compareTo2( price ) < 0 ) ) {
                price = priceFloor.copy();
            }
            if ( ( priceCeiling != null ) && ( priceCeiling.compareTo2( price ) > 0 ) ) {
                price = priceCeiling.copy();
            }
        }

        // don't set a new price if same value as present price
        if ( ( prices[ index ] == price )
                     || ( ( prices[ index ] != null ) && prices[ index ].equals( price ) ) ) {
            return;
        }

        // The second equality check above runs after the bounds, since a bounded price can equal
        // the stored one. Setting a price stops tracking at this index.
        pricesTracked[ index ] = false;
        Price oldPrice = prices[ index ];
        if ( ( price != null ) && !price.equals( prices[ index ] ) ) {
            // A copy is stored, so later changes to the caller's object do not reach the ticket;
            // null clears the slot.
            prices[ index ] = price.copy();
            firePropertyChange( "price" + index, oldPrice, price );
        }
        else {
            if ( ( price == null ) && ( null != prices[ index ] ) ) {
                prices[ index ] = price;
                firePropertyChange( "price" + index, oldPrice, price );
            }
        }

        // Example: index 0 set while slot 1 is still tracked copies the same price into slot 1 and
        // fires "price1"; slot 1's tracking flag stays set.
        if ( ticketMode != TicketMode.AMEND ) {
            for ( int otherLevel = index; otherLevel < pricesTracked.length; otherLevel++ ) {
                if ( pricesTracked[ otherLevel ] ) {
                    Price oldValue = prices[ otherLevel ];
                    prices[ otherLevel ] = price;

                    if ( ( otherLevel == 1 ) && ( price2AlgoTag != null ) ) {
                        setAlgoValue( new FormattedAlgoValue( price2AlgoTag, prices[ index ], getSelectedTradable()
                                .getStatus() ) );
                    }

                    firePropertyChange( "price" + otherLevel, oldValue, price );
                }
            }
        }

        // Keeps the algo value bound to this price field equal to the ticket price. setAlgoValue
        // returns early when the value is unchanged, which stops the two calls from recursing.
        if ( ( price1AlgoTag != null ) && ( index == 0 ) && ( getSelectedTradable() != null ) ) {
            setAlgoValue( new FormattedAlgoValue( price1AlgoTag, prices[ index ], getSelectedTradable().getStatus() ) );
        }
        else if ( ( price2AlgoTag != null ) && ( index == 1 ) && ( getSelectedTradable() != null ) ) {
            setAlgoValue( new FormattedAlgoValue( price2AlgoTag, prices[ index ], getSelectedTradable().getStatus() ) );
        }

        // Every change, including the slots filled by tracking, recomputes the amend state.
        setHasAmendments( needsAmend() );
    }

    @Override
    public Price getPrice( int index ) {
        return prices[ index ];
    }

    /**
     * Builds for account index 0 and adds the big reference; used by the broker-intervention
     * queue.
     */
    OrderSpecification buildSpecification( Side direction ) {
        OrderSpecification spec = buildSpecificationFor( 0, direction );
        spec.setBigReference( getBigReference() );

        return spec;
    }

    /**
     * build a stand-alone order specification
     *
     * @param accountIdx
     * @param direction
     * @return
     */
    OrderSpecification buildSpecificationFor( int accountIdx, Side direction ) {
        // Needs a non-null order type. Protection orders, prism strategies, wholesale or OCO
        // orders, and all others each get their own specification form.
        Tradable tradable = getSelectedTradable();

        // Sets the specification type from the ticket type: 2 gives 1 (fixed) or 2 (random), 4
        // gives 3, 5 gives 4, and all others give 0.
        if ( orderType.getTicketTypeId() == 2 ) {
            setOrderSpecificationType( icebergType == IcebergType.FIXED
                                               ? 1
                                               : 2 );
        }
        else if ( orderType.getTicketTypeId() == 4 ) {
            setOrderSpecificationType( 3 );
        }
        else if ( orderType.getTicketTypeId() == 5 ) {
            setOrderSpecificationType( 4 );
        }
        else {
            setOrderSpecificationType( 0 );
        }

        // Protection orders use their own specification, with stop type and loss limit from
        // protectionAttributes.
        if ( orderType.getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_PROTECTION ) {
            ProtectionOrderSpecification spec = new ProtectionOrderSpecification(
                    direction, getSelectedTradable(), getSelectedAccount( accountIdx ), getOrderType(),
                    getPrice( 0 ), getLots(), isInactiveNow(), resolveOpenClose( true ), getReference(),
                    protectionAttributes.getStopType(), protectionAttributes.getLossLimit()
            );
            if ( isInactiveNow() ) {
                spec.setInactiveType( getInactiveType() );
            }

            // Targets 1, 2 and 3 fill the stop, limit and trailing levels in turn. Example: two
            // profit targets set the stop and limit levels only.
            if ( protectionAttributes.getNumbOfProfitTargets() > 0 ) {
                spec.setStopLevels( protectionAttributes.getProtectionTarget( 1 ) );
            }
            if ( protectionAttributes.getNumbOfProfitTargets() > 1 ) {
                spec.setLimitLevels( protectionAttributes.getProtectionTarget( 2 ) );
            }
            if ( protectionAttributes.getNumbOfProfitTargets() > 2 ) {
                spec.setTrailingLevels( protectionAttributes.getProtectionTarget( 3 ) );
            }
            spec.setTrailingOffset( protectionAttributes.getFrequency() );
            // The profit limit carries the ordinal of the protect tick type.
            spec.setProfitLimit( getProtectOrderTickType().ordinal() );

            if ( ( extraOrderFields != EMPTY_EXTRA_ORDER_FIELDS ) && isExtraFieldsAllowed() ) {
                spec.setExtraOrderFields( extraOrderFields );
            }
            return spec;
        }
        else if ( tradable instanceof PrismStrategy ) {
            // Prism strategies use prism settings; extra fields, trigger time and MiFID data are
            // not added here.
            return buildPrismSpecification( accountIdx, direction );
        }
        else if ( ( orderType != null && orderType.isWholeSale() )
                          || getWholeSaleAndOco() != null ) {
            return buildWholeSaleSpecification( accountIdx, direction );
        }
        else {
            // Plain orders: the open/close code passes through the CTP mapping, and GTD is
            // included only when the type needs dates.
            OrderSpecification orderSpecification = createOrderSpecification( direction, tradable,
                                                                              getSelectedAccount( accountIdx ), getOrderType().getOrderTypeId(),
                                                                              getPrice( 0 ), getPrice( 1 ), getLots(),
                                                                              isInactiveNow(), resolveOpenClose( true ), getGoodTillDateFor( getOrderType() ),
                                                                              getReference() );
            AbstractTradable2 traderAccount = getSelectedAccount( accountIdx );
            if ( traderAccount != null ) {
                orderSpecification.setAccountCode( traderAccount.getCode() );
            }

            if ( ( extraOrderFields != EMPTY_EXTRA_ORDER_FIELDS ) && isExtraFieldsAllowed() ) {
                orderSpecification.setExtraOrderFields( extraOrderFields );
            }

            // A trigger time and priority are sent only for time-triggered real synthetic types.
            if ( getTriggerTime() != null && isTimeTriggered() ) {
                orderSpecification.setSyomsTriggerTime( getTriggerTime() );
                orderSpecification.setSyomsPriority( getPriority() );
            }

            if ( isInactiveNow() ) {
                orderSpecification.setInactiveType( inactiveType );
            }

            // Sets GTD again from the same rule, so types without dates send null.
            orderSpecification.setGoodTillDate( getGoodTillDateFor( getOrderType() ) );

            // Every current algo value is attached, including defaults that were never edited.
            if ( isAlgoOrderType( orderType ) ) {
                for ( AlgoValue value : algoValues.values() ) {
                    orderSpecification.addAlgoValue( value );
                }
            }

            // Codes come from the ticket, and both flags are converted by IndicatorConverter
            // before sending.
            orderSpecification.setPTATradeTicketMiFID2Data( getInvestmentDecisionShortCode(),
                                                                                              IndicatorConverter.toIndicator( isCommodityDerivativeIndicator() ),
                                                                                              IndicatorConverter.toIndicator( isAncillaryTrading() ) );
            return orderSpecification;
        }

    }

    /**
     * Example: a type with zero required dates sends no GTD even when the ticket holds one.
     */
    private Date getGoodTillDateFor( OrderType orderType ) {
        return ( orderType.getNumDatesReqd() > 0 )
                       ? goodTillDate
                       : null;
    }

    /**
     * Builds a prism specification from the ticket's price 0, lots and account, plus the hot zone
     * and recalculation maps from PrismSpecifics.
     */
    private OrderSpecification buildPrismSpecification( int accountIdx, Side direction ) {
        PrismSpecifics specifics = getPrismSpecifics();
        PrismOrderSpecification spec = new PrismOrderSpecification( direction, getSelectedTradable(), getSelectedAccount( accountIdx ),
                                                                                   getOrderType(), getPrice( 0 ), getLots(), isInactiveNow(),
                                                                                   resolveOpenClose( true ), getReference(), 0,
                                                                                   specifics.getHotZone(), specifics.getDetails().hotZoneRecalcMap(),
                                                                                   specifics.getDetails().coldZoneRecalcMap(), specifics.getDetails().offsetTicksMap(),
                                                                                   specifics.getDetails().volumeProtectionMap(), specifics.isHidden() );
        spec.setSuspendedWhileHung( specifics.isSuspendedWhileHung() );
        spec.setInactiveType( getInactiveType() );
        spec.setClipSize( getClipSize() );
        return spec;
    }

    /**
     * Dispatches by order type id or by the wholesale setting: 45 or AA gives against actuals, 44
     * or BLOCK gives block, 42 or CROSS gives cross, 43 or BASIS gives basis, and OCO types or OCO
     * give an OCO pair. Other cases return null, which sendOrders skips.
     */
    protected OrderSpecification buildWholeSaleSpecification( int accountIdx, Side direction ) {

        OrderSpecification osParent = null;
        Tradable tradable = getSelectedTradable();
        Tradable.Type tradableType = tradable.getTradableType();

        WholeSaleAndOCO wholeSaleAndOco = getWholeSaleAndOco();
        // The cross ticket is created on first use by getCrossTicket, and supplies the
        // counterparty side of each form.
        if ( ( orderType.getOrderTypeId() == 45 ) || ( wholeSaleAndOco == WholeSaleAndOCO.AA ) ) {
            return buildAgainstActualsSpecification( accountIdx, direction );
        }
        else if ( ( orderType.getOrderTypeId() == 44 )
                          || ( wholeSaleAndOco == WholeSaleAndOCO.BLOCK ) ) {
            // Block and cross specifications exist only for FUTURE, OPTION and STRATEGY tradables.
            // Strategies also pass the cross ticket's prices; any other type leaves the result
            // null.
            if ( ( tradableType == Tradable.Type.FUTURE ) || ( tradableType == Tradable.Type.OPTION ) ) {
                osParent = new LiffeBlockOrderSpecification( direction, tradable,
                                                                                      getSelectedAccount( accountIdx ),
                                                                                      getCrossTicket().getSelectedAccount( accountIdx ),
                                                                                      getPrice( 0 ),
                                                                                      getLots(), getOpenClose(),
                                                                                      getCrossTicket()
                                                                                              .getOpenClose(),
                                                                                      getReference(), getCrossTicket()
                                                                                              .getReference() );

            }
            else if ( tradableType == Tradable.Type.STRATEGY ) {
                osParent = new LiffeBlockOrderSpecification( direction, (Strategy)tradable,
                                                                                      getSelectedAccount( accountIdx ),
                                                                                      getCrossTicket().getSelectedAccount( accountIdx ),
                                                                                      getPrice( 0 ),
                                                                                      getCrossTicket().getPrices(),
                                                                                      getLots(), getOpenClose(),
                                                                                      getCrossTicket()
                                                                                              .getOpenClose(),
                                                                                      getReference(), getCrossTicket()
                                                                                              .getReference() );

            }

        }
        else if ( ( orderType.getOrderTypeId() == 42 )
                          || ( wholeSaleAndOco == WholeSaleAndOCO.CROSS ) ) {
            if ( ( tradableType == Tradable.Type.FUTURE ) || ( tradableType == Tradable.Type.OPTION ) ) {
                osParent = new CrossOrderSpecification( direction, tradable,
                                                                                     getSelectedAccount( accountIdx ),
                                                                                     getCrossTicket().getSelectedAccount( accountIdx ),
                                                                                     getPrice( 0 ), getLots(),
                                                                                     getOpenClose(),
                                                                                     getCrossTicket().getOpenClose(),
                                                                                     getReference(),
                                                                                     getCrossTicket().getReference() );

            }
            else if ( tradableType == Tradable.Type.STRATEGY ) {
                osParent = new CrossOrderSpecification( direction, (Strategy)tradable,
                                                                                     getSelectedAccount( accountIdx ),
                                                                                     getCrossTicket().getSelectedAccount( accountIdx ),
                                                                                     getPrice( 0 ),
                                                                                     getCrossTicket().getPrices(),
                                                                                     getLots(), getOpenClose(),
                                                                                     getCrossTicket()
                                                                                             .getOpenClose(),
                                                                                     getReference(),
                                                                                     getCrossTicket().getReference() );
            }
            // The cross ticket's pending flag travels with the specification, and submitBuy and
            // submitSell check the same flag.
            if ( osParent != null ) {
                ( (CrossOrderSpecification)osParent ).setCrossPendingFlag( getCrossTicket().isCrossPendingFlag() );
            }
        }
        else if ( ( orderType.getOrderTypeId() == 43 )
                          || ( wholeSaleAndOco == WholeSaleAndOCO.BASIS ) ) {
            osParent = new LiffeBasisOrderSpecification( direction, getSelectedTradable(),
                                                         getSelectedAccount( accountIdx ),
                                                         LiffeBasisOrderSpecification
                                                                 .getBasisOrderType( getSelectedTradable() ), getPrice( 0 ),
                                                         getLots(), getOpenClose(), getReference(),
                                                         getCrossTicket().getLabel(),
                                                         getCrossTicket().getCode(),
                                                         getCrossTicket().getMemo(),
                                                         getCrossTicket().getSummary() );

        }
        else if ( orderType.isOCO() || ( wholeSaleAndOco == WholeSaleAndOCO.OCO ) ) {
            // With lot split on, the lots are divided between the two legs and the first leg is
            // held; otherwise each leg gets the full lots.
            int[] slicedLots = new int[ 2 ];
            if ( isLotSplit() ) {
                slicedLots = splitLots( getLots() );
            }

            // first order in pair
            osParent = createOrderSpecification( direction, tradable, getSelectedAccount( accountIdx ),
                                                                          getOrderType().getOrderTypeId(),
                                                                          getPrice( 0 ), getPrice( 1 ), isLotSplit() ? slicedLots[ 0 ] : getLots(),
                                                                          isInactiveNow(),
                                                                          getOpenClose(),
                                                                          goodTillDate,
                                                                          getReference() );
            // held is true only for split pairs.
            osParent.setHeld( isLotSplit() );

            // The second leg is added only while crossPending is true; otherwise the OCO
            // specification has a single leg.
            if ( crossPending ) {
                // second order in pair
                ReusableTicketModel reusableTicketModel = getCrossTicket();
                OrderSpecification osChild = createOrderSpecification( direction,
                                                                                            reusableTicketModel.getSelectedTradable(),
                                                                                            reusableTicketModel.getSelectedAccount( accountIdx ),
                                                                                            reusableTicketModel.getOrderType().getOrderTypeId(),
                                                                                            reusableTicketModel.getPrice( 0 ),
                                                                                            reusableTicketModel.getPrice( 1 ),
                                                                                            isLotSplit() ? slicedLots[ 1 ] : getLots(),
                                                                                            isInactiveNow(),
                                                                                            reusableTicketModel
                                                                                                    .getOpenClose(),
                                                                                            reusableTicketModel
                                                                                                    .getGtd(),
                                                                                            reusableTicketModel
                                                                                                    .getReference() );
                // Unsplit pairs mark the second leg as sharing volume with the first.
                if ( !isLotSplit() ) {
                    osChild.setSplitVolume( true );
                }
                osParent.setOcoOppOrderSpecification( osChild );
            }
        }

        return osParent;
    }

    /**
     * An odd count puts the extra lot in the first leg: 7 gives 4 and 3, 8 gives 4 and 4.
     */
    private int[] splitLots( int lots ) {
        int[] slicedLots = new int[ 2 ];
        if ( lots % 2 == 0 ) {
            slicedLots[ 0 ] = ( lots / 2 );
            slicedLots[ 1 ] = ( lots / 2 );
        }
        else {
            slicedLots[ 0 ] = ( lots / 2 ) + 1;
            slicedLots[ 1 ] = ( lots / 2 );
        }
        return slicedLots;
    }

    /**
     * The bid and offer users come from the cross ticket.
     */
    protected OrderSpecification buildAgainstActualsSpecification( int accountIdx, Side direction ) {
        Tradable tradable = getSelectedTradable();
        return new LiffeAgainstActualsOrderSpecification( direction, tradable, getSelectedAccount( accountIdx ),
                                                                                           getPrice( 0 ),
                                                                                           getLots(), getOpenClose(),
                                                                                           getReference(),
                                                                                           getCrossTicket().getBidUser(),
                                                                                           getCrossTicket()
                                                                                                   .getOfferUser()
        );
    }

    /**
     * @param owner parent component for any dialogs shown while submitting
     * @return any order created
     */
    public Map< Integer, Order > submitBuy( Component owner ) {

        // Orders are keyed by account index; the map is empty when nothing was created or an error
        // occurred.
        Map< Integer, Order > orders = new HashMap<>();
        // Id 42 with the cross ticket's pending flag sends an RFQ instead of an order.
        if ( orderType.getOrderTypeId() == 42 &&
                     getCrossTicket().isCrossPendingFlag() ) {
            sendRfq();
        }
        else {
            try {
                sendOrders( owner, orders, boughtEvent, Side.BUY );
            } catch ( OrderException e ) {
                logOrderError( e );
            }
        }

        return orders;
    }

    /**
     * Builds and sends one specification per non-null account. A successful run fires the trade
     * event, resets the extra fields and records the investment decision.
     */
    private void sendOrders( Component owner, Map< Integer, Order > orders, TradeActionEvent event, Side side )
            throws OrderException {
        // Automatic lots are turned off while the specifications are built, so lots stay fixed
        // across accounts; the setting is restored after the loop.
        boolean autoLots = getAutoLots();
        setAutoLots( false );
        Map< Integer, AbstractTradable2 > accountMap = getTraderAcctMap();

        // Example: accounts {0: A, 1: null, 2: B} give a count of 2. The first account visited
        // gets setUpdateReference(false) and the last gets true.
        int count = countSelectedAccounts( accountMap );
        int counter = 0;
        for ( Integer idx : accountMap.keySet() ) {
           if ( null != accountMap.get( idx ) ) {
                setUpdateReference( ( ++counter == count ) );

                OrderSpecification orderSpecification = buildSpecificationFor( idx, side );
                // A null specification, such as a wholesale form for an unsupported tradable type,
                // is skipped without error.
                if ( orderSpecification != null ) {
                    orderSpecification.setBigReference( getBigReference() );
                    Order order = newOrder( orderSpecification, needsConfirmation(), owner );
                    if ( order != null ) {
                        orders.put( idx, order );
                    }
                }
            }
        }
        setAutoLots( autoLots );

        // submitted is set on every run, so a run that creates nothing clears an earlier success.
        submitted = orders.size() > 0;
        if ( submitted ) {
            fireTradeActionEvent( event );
            refreshAfterOrder();
            recordInvestmentDecision();
        }
    }

    /**
     * Caches the ticket's investment decision code if it is all digits. The code is added to the
     * shared set and to the front of the shared list, so the list may hold repeats.
     */
    public void recordInvestmentDecision() {
        // cache investment decision shortCode
        String investmentDecisionShortCode = getInvestmentDecisionShortCode();
        if ( investmentDecisionShortCode != null && !investmentDecisionShortCode.isEmpty() &&
                     investmentDecisionShortCode.matches( NUMBER_ONLY_PATTERN ) ) {
            investmentDecisionShortCodeSet.add( getInvestmentDecisionShortCode() );
            investmentDecisionPrefrences.add(0, getInvestmentDecisionShortCode() );
        }
        // Fired even when the code was not cached, so listeners refresh after every successful
        // send.
        firePropertyChange( MIFID2_FIELDS, null, null );

    }

    /**
     * Counts the accounts that are actually set, so sendOrders can tell which account is the last.
     */
    private int countSelectedAccounts( Map< Integer, AbstractTradable2 > accountMap ) {
        int result = 0;
        for ( Object o : accountMap.keySet() ) {
            if ( null != accountMap.get( o ) ) {
                result++;
            }
        }
        return result;
    }

    /**
     * CME exchanges use the cross RFQ; other exchanges use a plain RFQ.
     */
    private void sendRfq() {
        try {
            Tradable tradable = getSelectedTradable();
            if ( ( tradable != null ) &&
                         ( tradable.getExchange().getExchangeBehaviour() == Exchange.ExchangeBehaviour.CME ) ) {
                rfqCMECross();
            }
            else {
                rfq();
            }
            // RFQ_REQUEST is fired only when the request did not throw; a failure is logged with
            // the tradable and lots.
            firePropertyChange( RFQ_REQUEST, null, null );
        } catch ( OrderException e ) {
            logger.error( "Error sending rfq. " + getSelectedTradable() + " lots = " +
                                  getLots(), e );
        }
    }

    private void refreshAfterOrder() {
        resetExtraOrderFields();
    }

    /**
     * adds the current ticket as a specification to the pending orders
     *
     * @return
     */
    public boolean queueOrder( int index ) {
        // Needs a broker order, whose side is used. The queued entry is built from account index
        // 0.
        pendingOrderList.add( index, buildSpecification( brokerOrder.getBuySell() ) );
        // Lots reset to 0 and the cap is recomputed. Example: with 50 remaining, queuing 20 leaves
        // a cap of 30.
        setLots( 0 );
        applyBrokerPrices();
        return true;
    }

    /**
     * Fires MAX_LOTS only on a change; setLots then clamps to the new cap.
     */
    private void setMaxLots( int newMax ) {
        if ( this.maxLots != newMax ) {
            int oldMax = this.maxLots;
            this.maxLots = newMax;
            firePropertyChange( MAX_LOTS, oldMax, this.maxLots );
        }
    }

    /**
     * Sends the current ticket plus every queued entry as one split of the selected order. The
     * current entry is inserted at the given index.
     */
    public boolean submitQueuedOrders( int index ) {
        try {
            OrderSpecification bookEntrySpecification = buildSpecification( brokerOrder.getBuySell() );
            // add current order to the queue
            pendingOrderList.add( index, bookEntrySpecification );

            OrderManager2 manager = SessionContext.getSessionContext().getSession().getSettings();

            List<OrderSpecification> specs = new LinkedList<OrderSpecification>();
            for ( int ii = 0; ii < pendingOrderList.getSize(); ii++ ) {
                specs.add( (OrderSpecification)pendingOrderList.getElementAt( ii ) );
            }

            // The selected order is the broker order being split, and the specifications are sent
            // in list order.
            manager.splitOrder( selectedOrder, specs );
            // After success the queue is emptied and the broker order re-applied, so the cap and
            // price bounds reflect the new sub-orders.
            pendingOrderList.clear();
            setBrokerOrder( brokerOrder );
            fireTradeActionEvent( tradedEvent );
            return true;

        } catch ( OrderException e ) {
            logOrderError( e );
        }
        return false;
    }

    /**
     * Amend tickets use the amend confirmation mode and all others the trade mode. YES always
     * confirms, NO never does, and any other mode confirms only on an embedded ticket.
     */
    private boolean needsConfirmation() {
        TicketTool.ConfirmationMode confMode = ( ticketMode == TicketMode.AMEND )
                                            ? StaticTicketModel.getInstance().getAmendConfirmationMode()
                                            : StaticTicketModel.getInstance().getTradeConfirmationMode();
        boolean confirm = ( confMode == TicketTool.ConfirmationMode.CONFIRM_TRADES_YES ) ||
                                  ( confMode != TicketTool.ConfirmationMode.CONFIRM_TRADES_NO && getTicketContextMode() == TicketContextMode.EMBEDDED );
        return confirm;
    }

    /**
     * @param owner parent component for any dialogs shown while submitting
     * @return any order created
     */
    public Map< Integer, Order > submitSell( Component owner ) {

        // Mirrors submitBuy with the sell side and event.
        Map< Integer, Order > orders = new HashMap<>();
        if ( orderType.getOrderTypeId() == 42 &&
                     getCrossTicket().isCrossPendingFlag() ) {
            sendRfq();
        }
        else {
            try {
                sendOrders( owner, orders, soldEvent, Side.SELL );
            } catch ( OrderException e ) {
                logOrderError( e );
            }
        }

        return orders;
    }

    /**
     * Builds an amendment holding only the fields that differ from the selected order. Example: an
     * order of 10 lots at 100 and a ticket of 10 at 101 give lots -1 and price 101. A null
     * selected order returns null.
     */
    private OrderAmendment buildAmendOrder() {
        OrderAmendment amend = null;
        if ( selectedOrder != null ) {

            // An OCO order amended with OCO enabled sends the first leg from this ticket and the
            // second leg from the cross ticket, both with the same lots and the raw open/close.
            if ( selectedOrder.getOrderType().isOCO() &&
                         ( getWholeSaleAndOco() == WholeSaleAndOCO.OCO ) ) {
                amend = new OrderAmendment( getSelectedAccount(), getPrice( 0 ), null,
                                                                getLots(), openClose, null, getReference() );
                amend.setOcoOrder2Amendment( new OrderAmendment( getCrossTicket().getSelectedAccount(),
                                                                                                 getCrossTicket().getPrice( 0 ),
                                                                                                 getCrossTicket().getPrice( 1 ),
                                                                                                 getLots(), openClose,
                                                                                                 null,
                                                                                                 getCrossTicket()
                                                                                                         .getReference() ) );

                amend.setPTATradeTicketMiFID2Data( getInvestmentDecisionShortCode(),
                                                                                 IndicatorConverter.toIndicator( isCommodityDerivativeIndicator() ),
                                                                                 IndicatorConverter.toIndicator( isAncillaryTrading() ) );

                return amend;
            }

            OrderInfo info = selectedOrder.getOrderInfo();

            // -1 marks lots as unchanged.
            int lots = -1;

            if ( getLots() != info.getLots() ) {
                lots = getLots();
            }

            // A price is amended only when both the ticket and the order have one and they differ;
            // clearing a price is never sent.
            Price priceAmend = null;
            if ( ( getPrice( 0 ) != null ) && ( info.getPrice() != null ) ) {
                if ( !info.getPrice().equals( getPrice( 0 ) ) ) {
                    priceAmend = getPrice( 0 );
                }
            }
            Price price2Amend = null;
            if ( ( getPrice( 1 ) != null ) && ( info.getPrice2() != null ) ) {
                if ( !info.getPrice2().equals( getPrice( 1 ) ) ) {
                    price2Amend = getPrice( 1 );
                }
            }

            // A null ticket reference keeps the order's reference.
            String reference = info.getReference();
            if ( ( getReference() != null ) && !getReference().equals( reference ) ) {
                reference = getReference();
            }


            // Identical accounts are sent as null, meaning no change.
            AbstractTradable2 account = getSelectedAccount();
            if ( account == info.getTraderAccount() ) {
                account = null;
            }

            // -1 marks open/close as unchanged after the CTP mapping.
            int myOpenClose = resolveOpenClose( true ) == info.getOpenClose() ? -1 : resolveOpenClose( true );

            // Iceberg tickets (ticket types 2 and 4) with a fixed clip that differs from the
            // order's clip use the clip form, which carries no second price or open/close. These
            // orders must carry iceberg attributes.
            boolean isIcebergOrderType = orderType.getTicketTypeId() == 2 ||
                                                 orderType.getTicketTypeId() == 4;

            if ( ( isIcebergOrderType ) && ( getIcebergType() == IcebergType.FIXED ) &&
                         ( getClipSize() != selectedOrder.getOrderInfo().getIcebergAttributes().getFixedClipSize() ) ) {
                amend = new OrderAmendment( account, priceAmend, lots,
                                                                getClipSize(), reference );
            }
            else if ( orderType.getTicketTypeId() == 5 ) {
                // Ticket type 5 sends the ticket's full lots and hidden volume along with the
                // changed-lots value.
                amend = new OrderAmendment( account, priceAmend, lots,
                                                                getLots(), getHiddenVolume(),
                                                                myOpenClose, reference );

            }
            else {
                // Every other type sends both prices, lots and open/close.
                amend = new OrderAmendment( account, priceAmend, price2Amend, lots,
                                                                myOpenClose, null, reference );
            }
            // A trigger time is sent only when the order already has one; otherwise null is set.
            Date triggerTime = null;
            if ( getTriggerTime() != null ) {
                if ( info.getSyomsTriggerTime() != null ) {
                    triggerTime = getTriggerTime();
                }
            }

            // Extra fields are sent only when they differ from the order's.
            if ( isExtraFieldsChanged( info ) ) {
                amend.setExtraOrderFields( extraOrderFields );
            }
            amend.setSyomsTriggerTime( triggerTime );
            amend.setSyomsPriority( getPriority() );
            amend.setOrderType( getOrderType() );

            amend.setGoodTillDate( getGtd() );

            // Only the algo values that differ from the order's values for the same tag are sent.
            if ( orderType.isAlgo() ) {
                for ( AlgoValue value : algoValues.values() ) {
                    List<AlgoValue> currentValues = selectedOrder.getOrderInfo().getAlgoValues();
                    boolean sameAsOrder = false;
                    for ( AlgoValue current : currentValues ) {
                        if ( value.getTag().equals( current.getTag() ) ) {
                            if ( value.getValue().equals( current.getValue() ) ) {
                                sameAsOrder = true;
                            }
                        }
                    }
                    if ( sameAsOrder ) {
                        continue;
                    }
                    amend.addAlgoValue( value );
                }
            }
        }

        // MiFID data is attached to every non-null amendment built by the plain path.
        if ( amend != null ) {
            amend.setPTATradeTicketMiFID2Data( getInvestmentDecisionShortCode(),
                                                                             IndicatorConverter.toIndicator( isCommodityDerivativeIndicator() ),
                                                                             IndicatorConverter.toIndicator( isAncillaryTrading() ) );
        }

        return amend;
    }

    /**
     * @param owner parent component for any dialogs shown while submitting
     */
    public boolean submitAmend( Component owner ) {
        // Returns true only when amendOrder succeeded. Errors, including a missing selected order,
        // are logged and fired as ERROR_MESSAGE.
        boolean success = false;
        try {
            OrderAmendment amend = buildAmendOrder();
            if ( amend != null ) {
                amend.setBigReference( getBigReference() );
                boolean confirm = true;
                // EMBEDDED_ONLY confirms only on embedded tickets; the other modes fix the answer.
                switch ( StaticTicketModel.getInstance().getAmendConfirmationMode() ) {
                    case CONFIRM_TRADES_EMBEDDED_ONLY:
                        confirm = ( getTicketContextMode() == TicketContextMode.EMBEDDED );
                        break;
                    case CONFIRM_TRADES_NO:
                        confirm = false;
                        break;
                    case CONFIRM_TRADES_YES:
                        confirm = true;
                        break;
                }
                // The amended-trade event is fired only on success.
                success = amendOrder( selectedOrder, amend, owner, confirm );
                if ( success ) {
                    fireTradeActionEvent( amendedEvent );
                }
            }
            else {
                // Thrown when no order is selected, so the failure goes through logOrderError like
                // order errors.
                throw new OrderException( "Not enough information to amend order" );
            }
        } catch ( OrderException e ) {
            logOrderError( e );
        }
        return success;
    }

    /**
     * True only when a tradable is selected and its exchange has CTP behaviour.
     */
    public boolean isCtpExchange() {
        Tradable tradable = getSelectedTradable();

        if ( ( tradable != null ) &&
                     ( tradable.getExchange().getExchangeBehaviour() ==
                               com.peltalor.api.Exchange.ExchangeBehaviour.CTP ) ) {
            return true;
        }

        return false;
    }

    @Override
    public int getOpenClose() {
        // Returns the raw value without the CTP mapping.
        return resolveOpenClose( false );
    }

    /**
     * @param applySpecFlag true to map open/close to the CTP speculative/hedge variants
     * @return
     */
    @Override
    public int resolveOpenClose( boolean applySpecFlag ) {
        // On CTP exchanges, open/close is combined with the speculative/hedge type: 0 gives 3 or
        // 4, and 1 gives 5 or 6 for SPECULATIVE or HEDGE. A NONE type, a non-CTP exchange, or any
        // other value returns openClose unchanged.
        if ( applySpecFlag ) {
            if ( openClose == 0 ) {
                if ( isCtpExchange() ) {
                    if ( speculativeHedgeType == SpeculativeHedgeType.SPECULATIVE ) {
                        return 3;
                    }
                    else if ( speculativeHedgeType == SpeculativeHedgeType.HEDGE ) {
                        return 4;
                    }
                }
            }

            else if ( ( openClose == 1 ) && isCtpExchange() ) {
                if ( speculativeHedgeType == SpeculativeHedgeType.SPECULATIVE ) {
                    return 5;
                }
                else if ( speculativeHedgeType == SpeculativeHedgeType.HEDGE ) {
                    return 6;
                }
            }
        }

        return openClose;
    }


    @Override
    public void setOpenClose( int openClose ) {
        // Compared against the raw value, so the "OPEN_CLOSE_CHANGED" event reflects the ticket's
        // choice rather than the mapped code.
        int wasOpenClose = getOpenClose();

        this.openClose = openClose;

        if ( openClose != wasOpenClose ) {
            firePropertyChange( "OPEN_CLOSE_CHANGED", wasOpenClose, openClose );
        }

        // Only amend tickets recompute the amend state here.
        if ( ticketMode == TicketMode.AMEND ) {
            setHasAmendments( needsAmend() );
        }
    }

    /**
     * Logs the error and sends its localized message to listeners as ERROR_MESSAGE.
     */
    private void logOrderError( OrderException e ) {
        logger.error( e );
        firePropertyChange( ERROR_MESSAGE, null, e.getLocalizedMessage() );
    }

    @Override
    public void setIcebergType( IcebergType icebergType ) {
        if ( icebergType != getIcebergType() ) {
            IcebergType oldIcebergType = getIcebergType();
            this.icebergType = icebergType;
            firePropertyChange( "icebergType", oldIcebergType, this.icebergType );
        }
    }

    /**
     * get a list of parameters that need to be shown on the ticket
     *
     * @return
     */
    public List< TicketParameter > getFields() {
        // Returns null before any order type was set. Otherwise a new list holds every behaviour's
        // parameters, in behaviour order, each updated from this model first.
        if ( behaviours == null ) {
            return null;
        }

        List< TicketParameter > fields = new ArrayList<>();
        for ( OrderBehaviour behaviour : behaviours ) {
            // update runs on every call, so each field shows the ticket's current values.
            for ( TicketParameter field : behaviour.getParameters( this ) ) {
                field.update( this );
                fields.add( field );
            }
        }

        return fields;
    }

    /**
     * Returns the first field named VOLUME, or null.
     */
    public TicketParameter getVolumeField() {
        List< TicketParameter > fields = getFields();
        if ( fields != null ) {
            for ( TicketParameter field : fields ) {
                if ( field.getName()
                        .equals( TicketUtil.VOLUME ) ) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first PRICE_SPINNER field, or null.
     */
    public TicketParameter getPriceSpinnerField() {
        List< TicketParameter > fields = getFields();
        if ( fields != null ) {
            for ( TicketParameter field : fields ) {
                if ( field.getType() == ParameterType.PRICE_SPINNER ) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * Created on first use from a handler copied from this one, with the current tradable and pin
     * state. The cross ticket listens to this model's property changes.
     */
    public ReusableTicketModel getCrossTicket() {
        if ( crossTicketModel == null ) {
            OrderHandler handler = tradingTool.createOrderHandler();
            handler.copy( this );
            TradingContext context = new TradingContext( handler, getSelectedTradable(),
                                                                                     tradingTool.isPinned() );
            crossTicketModel = new ReusableTicketModel( context, tradingTool );
            addPropertyChangeListener( crossTicketModel );
            // Mode and tradable are copied once at creation; later changes reach the cross ticket
            // only through the listener.
            crossTicketModel.setTicketMode( getTicketMode() );
            if ( getSelectedTradable() != null ) {
                crossTicketModel.setSelectedTradable( getSelectedTradable() );
            }
        }
        return crossTicketModel;
    }

    public void setCrossTicket( ReusableTicketModel ticket ) {
        // Only a null argument disposes the current cross ticket; a new ticket simply replaces the
        // field.
        if ( ( ticket == null ) && ( this.crossTicketModel != null ) ) {
            this.crossTicketModel.dispose();
        }
        this.crossTicketModel = ticket;
    }

    /**
     * True only for time-triggered types that are also real synthetic; this adds the time-trigger
     * behaviour and trigger fields.
     */
    private boolean isTimeTriggered() {
        return ( ( orderType != null ) && orderType.isTimeTriggered() && orderType.isRealSynthetic() );
    }

    /**
     * Restores afterAction, re-applies prism settings for a prism strategy, and clears keyboard
     * focus.
     */
    public void resetState() {
        if ( afterAction != null ) {
            setTicketMode( afterAction );
        }

        Tradable tradable = getSelectedTradable();
        if ( ( tradable != null ) && ( tradable instanceof PrismStrategy ) ) {
            getPrismSpecifics().applySelectedTradable( (PrismStrategy)tradable );
        }

        GuiUtils.clearFocus();
    }

    public void setAfterAction( TicketMode afterAction ) {
        this.afterAction = afterAction;
    }

    /**
     * Fires CLOSE_AFTER_TRADE_EVENT on a change; the old value is the negation of the new one.
     */
    public void setCloseAfterTrade( boolean closeAfterTrade ) {
        if ( closeAfterTrade != this.closeAfterTrade ) {
            this.closeAfterTrade = closeAfterTrade;
            firePropertyChange( CLOSE_AFTER_TRADE_EVENT, !this.closeAfterTrade, this.closeAfterTrade );
        }
        // A ticket that stays open remembers its current mode, so resetState after a trade keeps
        // it.
        if ( !this.closeAfterTrade ) {
            afterAction = getTicketMode();
        }
    }

    public boolean isCloseAfterTrade() {
        return closeAfterTrade;
    }

    /**
     * Shared empty list that marks "no extra fields". Callers compare against it by identity
     * before attaching fields.
     */
    private static final List< ExchangeField > EMPTY_EXTRA_ORDER_FIELDS = new ArrayList<>();
    /**
     * Taken from the selected order, the tradable's exchange, or the empty marker;
     * updateExtraField replaces entries in place.
     */
    private List< ExchangeField > extraOrderFields;
    /**
     * Maps tab order to the component registered for it; key 1 is returned as the second focusable
     * component.
     */
    private final Map< Integer, JComponent > focusableComponents;
    /**
     * Holds one value per algo tag for the current order type, filled by rebuildAlgoValues and
     * setAlgoValue and sent with new orders and amendments.
     */
    private final HashMap< AlgoTag, AlgoValue > algoValues;

    public List< ExchangeField > getExtraOrderFields() {
        return extraOrderFields;
    }

    /**
     * Replaces the named field with field.getFieldFor(value) at the same position, so order is
     * kept. Returns true only when a field of that name was replaced; amend tickets then recompute
     * hasAmendments.
     */
    public boolean updateExtraField( String name, String value ) {
        for ( int i = 0; i < extraOrderFields.size(); i++ ) {
            ExchangeField field = extraOrderFields.get( i );
            if ( field.getName()
                    .equals( name ) ) {
                String orginalValue = field.getValue();
                if ( orginalValue == value ) {
                    return false;
                }
                extraOrderFields.remove( i );
                extraOrderFields.add( i, field.getFieldFor( value ) );

                if ( ticketMode == TicketMode.AMEND ) {
                    setHasAmendments( needsAmend() );
                }

                return true;
            }
        }

        return false;
    }

    /**
     * The source is the selected order's fields, then the exchange's fields for the tradable, then
     * the empty marker. EXTRA_ORDER_FIELDS is fired in each case.
     */
    private void resetExtraOrderFields() {
        if ( selectedOrder != null ) {
            extraOrderFields = selectedOrder.getOrderInfo().getExtraOrderFields();
        }
        else {
            if ( getSelectedTradable() != null ) {
                extraOrderFields = getSelectedTradable().getExchange().getExtraOrderFields();
            }
            else {
                extraOrderFields = EMPTY_EXTRA_ORDER_FIELDS;
            }
        }
        firePropertyChange( EXTRA_ORDER_FIELDS, null, null );
    }

    /**
     * Wholesale types never carry extra fields; other types carry them only with session feature
     * 21.
     */
    public boolean isExtraFieldsAllowed() {
        if ( ( orderType != null ) && orderType.isWholeSale() ) {
            return false;
        }

        return SessionContext.getSessionContext()
                .getSession()
                .hasFeature( 21 );
    }

    @Override
    public void setGtd( Date goodTillDate ) {
        // Null-safe equality: setting the same date, or null twice, does nothing.
        if ( ( ( goodTillDate == null ) && ( this.goodTillDate == null ) )
                     || ( ( goodTillDate != null ) && goodTillDate.equals( this.goodTillDate ) ) ) {
            return;
        }

        Date oldGoodTillDate = this.goodTillDate;
        this.goodTillDate = goodTillDate;

        // The amend state is updated before the "gtd" event, so listeners see both.
        setHasAmendments( needsAmend() );
        firePropertyChange( "gtd", oldGoodTillDate, this.goodTillDate );

    }

    @Override
    public Date getGtd() {
        return goodTillDate;
    }

    public PrismSpecifics getPrismSpecifics() {
        return prismSpecifics;
    }

    public ProtectionAttributes getProtectionAttributes() {
        return protectionAttributes;
    }

    /**
     * Buying requires session feature 0, at least one behaviour, no pending cross, and each
     * behaviour's isAvailable.
     */
    public boolean canBuy() {
        if ( !( SessionContext.getSessionContext().getSession().hasFeature( 0 ) ) ) {
            return false;
        }

        if ( ( behaviours == null ) || ( behaviours.size() == 0 ) ) {
            return false;
        }

        if ( crossPending ) {
            return false;
        }

        for ( OrderBehaviour behaviour : behaviours ) {
            if ( !behaviour.isAvailable( this ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same gates as canBuy, except the final loop uses each behaviour's isEditable.
     */
    public boolean canSell() {
        if ( !( SessionContext.getSessionContext().getSession().hasFeature( 0 ) ) ) {
            return false;
        }

        if ( ( behaviours == null ) || ( behaviours.size() == 0 ) ) {
            return false;
        }
        if ( crossPending ) {
            return false;
        }

        for ( OrderBehaviour behaviour : behaviours ) {
            if ( !behaviour.isEditable( this ) ) {
                return false;
            }
        }

        return true;
    }

    /**
     * An amend can be submitted only with changes, positive lots and a selected order whose side
     * can trade, or whose parent is a cross order, and only if the order is not a FIX algo.
     */
    public boolean canSubmit() {
        return hasAmendments()
                       && ( getLots() > 0 )
                       && ( selectedOrder != null )
                       && ( ( ( selectedOrder.getBuySell() == Side.BUY ) && canBuy() )
                                    || ( ( selectedOrder.getBuySell() == Side.SELL ) && canSell() ) || isCrossOrder(
                selectedOrder.getParentOrder() ) ) &&
                       !isFixAlgoOrder( selectedOrder )
                ;
    }

    public boolean hasAmendments() {
        return hasAmendments;
    }

    @Override
    public Order newOrder( OrderSpecification orderSpec, boolean confirm, Component comp )
            throws OrderException {
        // Routes an OCO pair with both legs, a type 42 through submitCross, types 43 to 45 with
        // their opposing specification, and everything else as a single order.
        if ( orderSpec.getOcoOppOrderSpecification() != null ) {
            return super.newOrder( orderSpec, orderSpec.getOcoOppOrderSpecification(), confirm, comp );
        }
        else if ( orderSpec.getOrderType().getOrderTypeId() == 42 ) {
            return submitCross( (CrossOrderSpecification)orderSpec, confirm, comp );
        }
        else if ( ( orderSpec.getOrderType().getOrderTypeId() == 44 )
                          || ( orderSpec.getOrderType().getOrderTypeId() == 45 )
                          || ( orderSpec.getOrderType().getOrderTypeId() == 43 ) ) {
            return super.newOrder( orderSpec, orderSpec.getOpposingOrderSpecification(), confirm, comp );
        }
        else {
            return super.newOrder( orderSpec, confirm, comp );
        }
    }

    /**
     * Confirms first, then loops while the market shows a better price. A null return means no
     * order was placed: the user cancelled, or chose to wait for a competitive price.
     */
    private Order submitCross( CrossOrderSpecification spec, boolean confirm, Component owner )
            throws OrderException {
        OrderManager mgr = SessionContext.getSessionContext().getSession().getOrderManager();
        // A declined confirmation returns null before any price check.
        if ( !OrderConfirmation.confirmOrder( spec, spec.getOpposingOrderSpecification(), owner, confirm ) ) {
            return null;
        }
        while ( !isPriceCompetitive( spec.getPrice() ) ) {

            // The dialog is owned by the frame of the active desktop window when there is one,
            // otherwise by null.
            Frame owningFrame = null;
            ManagedWindow activeWindow = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            if ( activeWindow != null ) {
                Component topOwner = GuiUtils.getWindowAncestor( (Component)activeWindow );
                if ( topOwner instanceof Frame ) {
                    owningFrame = (Frame)topOwner;
                }
            }
            // 0 = send anyway, 1 = check again, 3 = notify when competitive, anything else cancels
            int resp = CrossCheckDialog.showCrossCheck( owningFrame, this );

            // Response 1 falls through to the loop test, which checks the price again.
            if ( resp == 0 ) {
                break; // break out of loop
            }
            else if ( resp == 3 ) {
                // Only one wait at a time: an earlier listener is removed before the new one is
                // created.
                if ( crossListener != null ) {
                    crossListener.dispose();
                }
                firePropertyChange( CROSS_NOTIFY_STATE_PROPERTY, false, true );
                crossPending = true;
                // The listener holds the specification's tradable and price and fires CROSS_READY
                // when the market allows the cross.
                crossListener = new CrossPriceListener( spec.getTradable(), spec.getPrice() );
                return null;
            }
            else if ( resp != 1 ) {
                return null;
            }
        }
        // The timeout comes from trading settings and is applied to the placed order.
        Order order = mgr.placeOrder( spec );
        int timeout = GUISettings.getTradingSettings().getFailureNotificationQueued();
        setOrderQueuedTimer( order, timeout );
        return order;
    }

    /**
     * Watches one tradable for price changes until the held price becomes competitive, then
     * notifies and removes itself.
     */
    private class CrossPriceListener implements PriceChangeListener {
        private final Tradable tradable;
        private final Price price;

        public CrossPriceListener( Tradable tradable, Price price ) {
            this.tradable = tradable;
            this.price = price;
            // The listener is attached on construction; dispose removes it.
            tradable.addStateListener( this );
        }

        @Override
        public void priceChange( PriceEvent evt ) {
            // The message uses the ticket's current tradable, lots and price 0, not the values
            // held at construction.
            if ( isPriceCompetitive( price ) ) {
                String message = MessageFormat.format( bundle.getString( "CrossNotificationMessage" ),
                                                         new Object[] {
                                                                 getSelectedTradable().getFullDisplayName(),
                                                                 new Integer( getLots() ),
                                                                 getPrice( 0 ).format(
                                                                         GUISettings.getDisplaySettings().isDisplayFractionalPrices(),
                                                                         GUISettings.getDisplaySettings()
                                                                                 .isDisplayLcdPrices() )
                                                         } );
                // Clearing crossPending re-enables canBuy and canSell.
                firePropertyChange( CROSS_READY_PROPERTY, false, true );
                crossPending = false;
                MessagePoster.postMessage( message, MessageType.USER_INPUT, 3 );
                // Unregisters after the first notification, so later price changes are ignored.
                dispose();
            }
        }

        public void dispose() {
            tradable.removeStateListener( this );
        }
    }

    /**
     * Without a tradable the price counts as competitive. In a locked book only the exact bid or
     * offer is competitive. Otherwise a bid with volume at or above the price, or an offer with
     * volume at or below it, is better. Example: bid 99, offer 101 and test 100 is competitive,
     * while test 99 records the bid.
     */
    private boolean isPriceCompetitive( Price toTest ) {
        Tradable tradable = getSelectedTradable();
        if ( tradable != null ) {
            Price bid = tradable.getBookEntry( 0, true );
            Price offer = tradable.getBookEntry( 1, true );
            // Example: if bid plus one tick equals the offer, a test at either price passes and
            // any other price fails.
            if ( ( bid != null ) && ( offer != null ) && isBidOfferLocked( tradable ) ) {
                return ( bid.equals( toTest ) ) || ( offer.equals( toTest ) );
            }
            if ( ( bid != null ) && ( bid.getVolume() > 0 ) && bid.getValue() >= toTest.getValue() ) {
                // The book price, not a copy (of type -1): the dialog names the side by its type.
                betterPrice = bid;
                if ( logger.isDebugEnabled() ) {
                    logger.debug( "Better bid in market @ " + betterPrice.getDisplayString() );
                }
                return false;
            }
            // Only reached when the bid check passed, so betterPrice names whichever side failed
            // first.
            if ( ( offer != null ) && ( offer.getVolume() > 0 ) && offer.getValue() <= toTest.getValue() ) {
                betterPrice = offer;
                if ( logger.isDebugEnabled() ) {
                    logger.debug( "Better offer in market @ " + betterPrice.getDisplayString() );
                }
                return false;
            }
        }
        return true;
    }

    /**
     * The book is locked when both sides exist and the bid plus one tick equals the offer.
     */
    private boolean isBidOfferLocked( Tradable tradable ) {
        Price bid = tradable.getBookEntry( 0, true );
        Price offer = tradable.getBookEntry( 1, true );
        return ( bid != null ) && ( offer != null ) && ( bid.addTicks( 1 )
                                                                 .equals( offer ) );
    }

    public Price getBetterPrice() {
        return betterPrice;
    }

    /**
     * Records whether the ticket differs from the selected order and notifies listeners via
     * the HAS_AMENDMENTS property.
     */
    protected void setHasAmendments( boolean available ) {
        // The event carries the old and new values; the firePropertyChange override does not
        // recompute on this name.
        boolean old = this.hasAmendments;
        this.hasAmendments = available;
        firePropertyChange( HAS_AMENDMENTS, old, this.hasAmendments );
    }

    /**
     * Registers the spinner's text component under its tab order.
     *
     * @param ia
     */
    public void registerFocusable( SpinnerWithBigButtons ia ) {
        // Only spinners that are AmendableComponents with a tab order other than -1 are
        // registered.
        if ( ia instanceof AmendableComponent ) {
            int tabOrder = ( (AmendableComponent)ia ).getTabOrder();
            if ( tabOrder != -1 ) {
                // put returns the previous component, so FOCUSSABLE_COMPONENT_CHANGE fires only
                // when a different component takes that tab slot.
                if ( ia.getTextComponent() != focusableComponents.put( tabOrder, ia.getTextComponent() ) ) {
                    firePropertyChange( FOCUSSABLE_COMPONENT_CHANGE, null, null );
                }
            }
        }
    }

    public void registerFocusableComponent( JComponent component ) {
        // The tab order comes from the nearest AmendableComponent ancestor. A component with none,
        // or with tab order -1, is ignored.
        AmendableComponent orderNoAmendableComponent = findAmendableParent( component );
        if ( orderNoAmendableComponent != null ) {
            int tabOrder = ( orderNoAmendableComponent ).getTabOrder();
            if ( tabOrder != -1 ) {
                if ( component != focusableComponents.put( tabOrder, component ) ) {
                    firePropertyChange( FOCUSSABLE_COMPONENT_CHANGE, null, null );
                }
            }
        }
    }

    public void clearFocusable() {
        focusableComponents.clear();
    }

    /**
     * Looks up the component registered under tab order 1.
     */
    public JComponent getSecondFocusable() {
        return focusableComponents.get( 1 );
    }

    public Map< Integer, JComponent > getFocusableComponents() {
        return focusableComponents;
    }

    @Override
    public void checkEnabled() {
        firePropertyChange( "CHECK_ENABLED", false, true );
    }


    @Override
    public void firePropertyChange( PropertyChangeEvent event ) {
        super.firePropertyChange( event );
        // If a HAS_AMENDMENTS event re-entered refreshIfAmend, setHasAmendments would fire again
        // without end; the name check stops that for events passing through this method.
        if ( !event.getPropertyName()
                .equals( HAS_AMENDMENTS ) ) {
            refreshIfAmend();
        }
    }


    /**
     * Reloads the whole selected order into the ticket whenever the order's info changes, so edits
     * made on the ticket are replaced by the order's values.
     */
    private class OrderListener implements PropertyChangeListener {
        private Order order;

        public void register( Order o ) {
            // Re-registering the same order is a no-op; a different order first detaches from the
            // old one.
            if ( order != o ) {
                deregister();
                order = o;
                if ( o != null ) {
                    o.addPropertyChangeListener( "orderInfo", this );
                }
            }
        }

        public void deregister() {
            if ( order != null ) {
                order.removePropertyChangeListener( "orderInfo", this );
                order = null;
            }
        }

        @Override
        public void propertyChange( java.beans.PropertyChangeEvent evt ) {
            // Runs setSelectedOrder with the same order, which re-registers nothing and reloads
            // every field.
            setSelectedOrder( order );
        }
    }

    /**
     * Reports whether the ticket differs from the selected order, checking prices, lots,
     * references, account, type, open/close, behaviours, extra fields, algo values and GTD in that
     * order. It returns at the first difference; no order, or an order that cannot be amended,
     * gives false.
     */
    protected boolean needsAmend() {
        if ( selectedOrder == null ) {
            return false;
        }

        if ( !selectedOrder.getOrderInfo().canAmend() ) {
            return false;
        }

        // Only the prices the order's type needs are compared, and a slot that is null on either
        // side is skipped.
        for ( int priceIdx = 0, pricesReqd = selectedOrder.getOrderType().getNumPricesReqd(); priceIdx < pricesReqd; priceIdx++ ) {
            Price price = getPrice( priceIdx );
            Price orderPrice = getOrderPrice( selectedOrder, priceIdx );

            if ( ( price != null ) && ( orderPrice != null ) ) {

                if ( !orderPrice.equals( price ) ) {
                    return true;
                }
            }
        }

        // Lots are ignored for the strategy-lots-only type.
        if ( !isStrategyLotsOnly() ) {
            if ( getLots() != selectedOrder.getOrderInfo().getLots() ) {
                return true;
            }
        }

        String reference = getReference();
        String originalReference = selectedOrder.getOrderInfo().getReference();

        // Null and blank references count as equal. Example: order null and ticket "  " is no
        // change, while order null and ticket "A" is a change.
        if ( ( ( reference == null ) &&
                       ( originalReference != null ) &&
                       ( originalReference.trim().length() > 0 ) )
                     || ( ( originalReference == null ) &&
                                  ( reference != null ) &&
                                  ( reference.trim()
                                          .length() > 0 ) ) ) {
            return true;
        }
        else {
            if ( ( reference != null ) && ( originalReference != null ) ) {
                if ( !reference.equals( originalReference ) ) {
                    return true;
                }
            }
        }

        String bigReference = getBigReference();
        String originalBigReference = selectedOrder.getOrderInfo().getBigReference();

        if ( ( ( bigReference == null ) &&
                       ( originalBigReference != null ) &&
                       ( originalBigReference.trim().length() > 0 ) )
                     || ( ( originalBigReference == null ) &&
                                  ( bigReference != null ) &&
                                  ( bigReference.trim()
                                          .length() > 0 ) ) ) {
            return true;
        }
        else {
            if ( ( bigReference != null ) && ( originalBigReference != null ) ) {
                if ( !bigReference.equals( originalBigReference ) ) {
                    return true;
                }
            }
        }

        // Accounts and order types are compared by identity.
        if ( getSelectedAccount() != selectedOrder.getOrderInfo().getTraderAccount() ) {
            return true;
        }

        if ( ( selectedOrder.getOrderInfo().getOrderType() != null ) && ( getOrderType() != null ) ) {
            if ( getOrderType() != selectedOrder.getOrderInfo().getOrderType() ) {
                return true;
            }
        }

        OrderInfo info = selectedOrder.getOrderInfo();
        // Compared after the CTP mapping, since the order stores the mapped code.
        if(resolveOpenClose( true )!= info.getOpenClose()){
            return true;
        }
        // Without behaviours the check stops here, so extra fields, algo values and GTD are not
        // compared.
        if ( ( behaviours == null ) || ( behaviours.size() == 0 ) ) {
            return false;
        }

        // Any behaviour reporting a difference for its own fields counts as an amendment.
        for ( OrderBehaviour behaviour : behaviours ) {
            if ( behaviour.isAvailableFor( info, this ) ) {
                return true;
            }
        }

        if ( isExtraFieldsChanged( info ) ) {
            return true;
        }

        if ( algoValuesChanged( info ) ) {
            return true;
        }

        // GTD is compared only when the ticket has one; clearing it is not a difference.
        if ( goodTillDate != null ) {
            if ( !this.goodTillDate.equals( info.getGTD() ) ) {
                return true;
            }
        }

        return false;
    }

    /**
     * navigate up the tree until we find an amendable component
     *
     * @param component
     * @return
     */
    private AmendableComponent findAmendableParent( JComponent component ) {
        // Starts from the component's parent, not the component itself, and returns null at the
        // top of the tree.
        Component parent = component.getParent();
        while ( ( parent != null ) && ! ( parent instanceof AmendableComponent ) ) {
            parent = parent.getParent();
        }
        return (AmendableComponent)parent;
    }

    /**
     * return true if the order has changed current algo values
     *
     * @param info
     * @return
     */
    private boolean algoValuesChanged( OrderInfo info ) {
        // Values are matched by tag string. Tags the order lacks, and pairs where either value is
        // null, do not count as changes.
        for ( AlgoTag tag : algoValues.keySet() ) {
            AlgoValue value = algoValues.get( tag );
            if ( info.getAlgoValues() != null ) {
                for ( AlgoValue currentValue : info.getAlgoValues() ) {
                    if ( value.getTag().getTag().equals( currentValue.getTag().getTag() ) ) {
                        Object orderValue = value.getValue();
                        Object localValue = currentValue.getValue();
                        if ( ( orderValue != null ) && ( localValue != null ) ) {
                            if ( !orderValue.equals( localValue ) ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * return true if order has changed current exchange fields
     *
     * @param info
     * @return
     */
    private boolean isExtraFieldsChanged( OrderInfo info ) {
        // Nothing counts when extra fields are not allowed, when the ticket has none, or when the
        // order carries no extra field list.
        if ( isExtraFieldsAllowed() && extraOrderFields != null ) {
            for ( ExchangeField field : extraOrderFields ) {
                ExchangeField orderField = null;
                if ( info.getExtraOrderFields() != null ) {
                    for ( ExchangeField otherField : info.getExtraOrderFields() ) {
                        if ( field.getName().equals( otherField.getName() ) ) {
                            orderField = otherField;
                            break;
                        }
                    }
                    // A ticket field missing from the order counts as a change.
                    if ( orderField == null ) {
                        return true;
                    }
                    String nameField = field.getValue();
                    String orderFieldValue = orderField.getValue();

                    // Null against a value, in either direction, or two unequal values count as
                    // changes; two nulls do not.
                    if ( ( ( orderFieldValue == null ) && ( nameField != null ) ) ||
                                 ( ( orderFieldValue != null ) && ( nameField == null ) )
                                 ||
                                 ( ( nameField != null ) && !nameField.equals( orderFieldValue ) ) ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Index 0 gives the order's first price, 1 its second, and any other index null.
     */
    private Price getOrderPrice( Order order, int idx ) {
        switch ( idx ) {
            case 0:
                return order.getOrderInfo().getPrice();
            case 1:
                return order.getOrderInfo().getPrice2();
            default:
                return null;
        }
    }

    /**
     * Marks every price slot as tracked, so the next setPrice propagates to later slots.
     */
    private void setAlgoValuesPending() {

        for ( int i = 0; i < pricesTracked.length; i++ ) {
            pricesTracked[ i ] = true;
        }
    }

    /**
     * Ends any cross wait: the flag is cleared and the price listener detached, although the field
     * still refers to it.
     */
    private void setPriceTrackingDefaults() {
        crossPending = false;
        if ( crossListener != null ) {
            crossListener.dispose();
        }
    }

    /**
     * Stores the value under its tag and fires an event named by the tag string. It copies lots
     * and prices into the ticket for PATS-bound tags and recomputes amendments when amending. A
     * null value is ignored.
     */
    public void setAlgoValue( AlgoValue value ) {
        if ( value == null ) {
            return;
        }

        // The map is updated before the equality check, so an equal value still replaces the
        // stored object.
        AlgoValue originalAlgoValue = algoValues.put( value.getTag(), value );

        // Stops here when the value is unchanged; this breaks the loop between setLots or setPrice
        // and this method.
        if ( ( originalAlgoValue != null ) && originalAlgoValue.equals( value ) ) {
            return;
        }
        firePropertyChange( value.getTag().getTag(), originalAlgoValue, value );

        // Example: a LOTS_FIELD value of 20 on a ticket with 10 lots calls setLots(20), which
        // maxLots may clamp.
        switch ( value.getTag().getPatsField() ) {
            case LOTS_FIELD: {
                Integer algoValue = (Integer)value.getValue();
                if ( algoValue != getLots() ) {
                    setLots( algoValue );
                }
                break;
            }
            case PRICE1_FIELD: {
                if ( getPrice( 0 ) == null || !getPrice( 0 ).equals( value.getValue() ) ) {
                    setPrice( 0, (Price)value.getValue() );
                }
                break;
            }
            case PRICE2_FIELD: {
                if ( getPrice( 1 ) == null || !getPrice( 1 ).equals( value.getValue() ) ) {
                    setPrice( 1, (Price)value.getValue() );
                }
                break;
            }
        }

        if ( value.getTag().getType() == AlgoTag.Type.DATE_AND_TIME ) {
            Date date = (Date)value.getValue();
            Calendar cal = Calendar.getInstance();
            cal.setTime( date );
        }

        // A change of tag type for the same key is logged, and the new value still stays stored.
        if ( ( originalAlgoValue != null ) && ( originalAlgoValue.getTag().getType() != value.getTag().getType() ) ) {
            logger.error( "algo value type changed" );
        }

        if ( ticketMode == TicketMode.AMEND ) {
            setHasAmendments( needsAmend() );
        }
    }

    /**
     * Returns the stored value. If none exists, it builds an unstored default for lots or price
     * fields, and returns null for other tags. A stored value whose tag or type does not match the
     * request is removed and null returned.
     */
    public AlgoValue getAlgoValue( AlgoTag algoTag ) {
        AlgoValue algoValue = algoValues.get( algoTag );
        if ( algoValue == null ) {
            // create a default algo value

            PriceFormat status = null;
            if ( getSelectedTradable() != null ) {
                status = getSelectedTradable().getStatus();
            }
            // Defaults follow the ticket: lots, price 0 or price 1, formatted with the tradable's
            // status when there is a tradable.
            switch ( algoTag.getPatsField() ) {
                case LOTS_FIELD: {
                    algoValue = new AlgoValue( algoTag, getLots() );
                    break;
                }
                case PRICE1_FIELD: {
                    algoValue = new FormattedAlgoValue( algoTag, getPrice( 0 ), status );
                    break;
                }
                case PRICE2_FIELD: {
                    algoValue = new FormattedAlgoValue( algoTag, getPrice( 1 ), status );
                    break;
                }
            }
        }

        // A mismatch is logged and the entry dropped, so the next call builds a fresh default.
        if ( ( algoValue != null ) && ( !algoValue.getTag().equals( algoTag )
                                                || ( algoValue.getTag()
                                                .getType() != algoTag.getType() ) ) ) {
            logger.error( "incorrect algo values, tag: " + algoValue.getTag().getTag() );
            algoValues.remove( algoValue.getTag() );
            return null;
        }

        return algoValue;
    }

    @Override
    public void setLots( int lots ) {
        // Example: maxLots 50 and setLots(80) stores 50.
        if ( lots > maxLots ) {
            lots = maxLots;
        }

        // An unchanged count returns before the super call, so no event fires and no algo value is
        // copied.
        if ( getLots() == lots ) {
            return;
        }

        super.setLots( lots );
        // The lots-bound tag gets the clamped value, so the algo field matches the ticket.
        if ( lotsAlgoTag != null ) {
            setAlgoValue( new AlgoValue( lotsAlgoTag, lots ) );
        }
    }

    /**
     * A "selectedTradable" event runs the same tradable handling as the setSelectedTradable
     * overrides.
     */
    @Override
    protected void propertyChanged( PropertyChangeEvent evt ) {
        if ( evt.getPropertyName()
                .equals( "selectedTradable" ) ) {
            onTradableChanged( (Tradable)evt.getNewValue(), (Tradable)evt.getOldValue() );
        }
    }

    /**
     * Fills each price the order type needs (two when no type is set) from the tradable's level-5
     * price, without clearing tracking.
     */
    private void setPriceTrackingFromTradable() {
        Tradable tradable = getSelectedTradable();
        if ( tradable != null ) {
            int numPrices = 2;
            if ( orderType != null ) {
                numPrices = orderType.getNumPricesReqd();
            }
            for ( int i = 0; i < numPrices; i++ ) {
                setPriceFromTracking( i, tradable.getLevel( 5 ), false );
            }
        }
    }

    /**
     * Gives the user a list of the current potential orders
     *
     * @return
     */
    public ListModel getPendingOrdersModel() {
        return pendingOrderList;
    }

    /**
     * remaining lots in the broker order less any that are potentially working or already filled
     *
     * @return
     */
    public int getRemainingLots() {
        // Returns 0 when there is no broker order.
        return calculateRemainingLots( brokerOrder );
    }

    /**
     * Remaining = broker lots minus, for each sub-order, its lots if inactive or its working plus
     * filled lots otherwise, minus every queued entry's lots. Example: broker 100, an inactive 10,
     * a sub-order working 20 with 5 filled, and 15 queued give 50.
     */
    private int calculateRemainingLots( Order brokerOrder ) {
        int tempLots = 0;
        if ( brokerOrder == null ) {
            return 0;
        }
        if ( brokerOrder.getSubObjectCount() > 0 ) {
            for ( Order order : brokerOrder.getSubObjects() ) {

                OrderInfo info = order.getOrderInfo();
                if ( info.isInactive() ) {
                    tempLots += info.getLots();
                }
                else {
                    tempLots += info.getWorkingLots() + info.getFilledLots();
                }

            }
        }

        for ( int idx = 0; idx < pendingOrderList.getSize(); idx++ ) {
            OrderSpecification spec = (OrderSpecification)pendingOrderList.getElementAt( idx );
            tempLots += spec.getLots();
        }
        return brokerOrder.getOrderInfo().getLots() - tempLots;
    }

    /**
     * total of all orders in current workingOrder and all the pending orders
     *
     * @return
     */
    public int getTotalLots() {
        // Ticket lots plus all queued lots, or 0 without a broker order. Example: ticket 10 with
        // 20 and 5 queued gives 35.
        int tempLots = getLots();
        if ( brokerOrder == null ) {
            return 0;
        }

        for ( int idx = 0; idx < pendingOrderList.getSize(); idx++ ) {
            OrderSpecification spec = (OrderSpecification)pendingOrderList.getElementAt( idx );
            tempLots += spec.getLots();
        }
        return tempLots;
    }

    /**
     * Uses the broker order, or else the cross parent of the selected order. A price is returned
     * only when that order buys, so at most one of the buy and sell prices is non-null.
     */
    public Price getBrokerBuyPrice() {
        Order result = this.brokerOrder;
        Price price = null;

        if ( ( result == null ) && ( selectedOrder != null ) && isCrossOrder( selectedOrder.getParentOrder() ) ) {
            result = selectedOrder.getParentOrder();
        }

        if ( ( result != null ) && ( result.getBuySell() == Side.BUY ) ) {
            price = result.getOrderInfo().getPrice();
        }

        return price;
    }

    /**
     * Mirrors getBrokerBuyPrice for the sell side.
     */
    public Price getBrokerSellPrice() {
        Order result = this.brokerOrder;
        Price price = null;

        if ( ( result == null ) && ( selectedOrder != null ) && isCrossOrder( selectedOrder.getParentOrder() ) ) {
            result = selectedOrder.getParentOrder();
        }

        if ( ( result != null ) && ( result.getBuySell() == Side.SELL ) ) {
            price = result.getOrderInfo().getPrice();
        }

        return price;
    }

    /**
     * Ready only with a broker order, positive ticket lots within the available lots, and no
     * queued entry with zero lots.
     */
    public boolean isReadyToSubmit() {
        if ( brokerOrder == null ) {
            return false;
        }
        if ( getLots() == 0 ) {
            return false;
        }
        if ( getLots() > getAvailableLots() ) {
            return false;
        }

        for ( int idx = 0; idx < pendingOrderList.getSize(); idx++ ) {
            OrderSpecification spec = (OrderSpecification)pendingOrderList.getElementAt( idx );
            if ( spec.getLots() == 0 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Out-of-range indices report false instead of reading past the two flags.
     */
    @Override
    public boolean isPriceTrackingEnabled( int idx ) {
        return idx < pricesTracked.length ? pricesTracked[ idx ] : false;
    }

    /**
     * Returns the shared static set itself, so every ticket sees the same codes.
     */
    public TreeSet< String > getInvestmentDecisionCodes() {
        return investmentDecisionShortCodeSet;
    }

}
