/*
 * Keeps the order-entry state of one trading window and turns it into calls on the session's order
 * manager. Setters store a value and fire a property change for the bound editors; those that
 * affect whether an order could be sent also call checkEnabled, which fires CHECK_ENABLED from the
 * tradable, account and lots. A new order passes the fat-finger check and an OrderConfirmation
 * dialog, then gets the OrderManager from the current SessionContext (OrderException when there is
 * none), is placed, logged, has its references remembered and fires a TradeActionEvent, which
 * resets lots when auto lots is on. Swing actions for pulling and (de)activating orders are built
 * lazily and enabled from the selected account, tradable and orders. State moves between handlers
 * through copy or clone, is persisted through Preferences, and is released by the reference count
 * in dispose.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.InactiveType;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.dingostuff.ProMarkDingoLogger;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUIContractSettings;
import com.peltalor.generalgui.ui.settings.GUISettings;
import com.peltalor.swingext.BasicAction;
import com.peltalor.swingext.DialogPane;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.autocomplete.AutoSource;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * The order handler that holds the order-entry state of a window (selected tradable, accounts,
 * lots, prices, references) and sends, amends, cancels and (de)activates orders through the
 * session's order manager, asking the user for confirmation as the settings say.
 */
public class DefaultOrderHandler extends PropertyNotifier implements OrderHandler, PropertyChangeListener {

    private static final Logger logger = Logger.getLogger( DefaultOrderHandler.class );

    /**
     * Holds the localised messages and dialog titles; ResourceBundle.getString throws
     * MissingResourceException for any key used below that the bundle lacks.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle( "com.peltalor.generalgui.ui.ui_resources" );

    /**
     * Keys of the saved state; the settings migrator writes the same keys.
     */
    private static final String SELECTED_ACCOUNT_KEY = "selectedAccount";
    private static final String SELECTED_TRADABLE_KEY = "selectedTradable";
    private static final String LOTS_KEY = "lots";
    private static final String CLIPSIZE_KEY = "clipsize";
    private static final String MIN_CLIPSIZE_KEY = "minclipsize";
    private static final String USE_DEFAULT_QUANTITY_KEY = "useDefaultQuantity";
    private static final String IMPLIEDS_KEY = "implieds";
    private static final String ORDER_SPECIFICATION_TYPE_KEY = "orderSpecificationType";
    private static final String AUTO_LOTS_KEY = "autoLots";
    private static final String LOTS_MULTIPLE_KEY = "lotsMultiple";
    private static final String POSITION_FILTER_KEY = "positionFilter";
    private static final String DOME_CONTROL_KEY = "domeControlSelected";

    /**
     * Index of the amendment confirmation in the trading settings' dialog display flags.
     */
    private static final int AMEND_DIALOG = 1;

    /**
     * Owner of dialogs when a call passes no requestor; null when the handler was built with the
     * no-argument constructor.
     */
    private Component parent;

    /**
     * While a tradable is selected this handler is registered as its property listener;
     * setSelectedTradable, clone and dispose keep that registration in step with this field.
     */
    private Tradable selectedTradable;
    /**
     * Orders picked in a list; the selected-orders actions are enabled only when this holds at
     * least one order. May be null.
     */
    private Order[] selectedOrders;
    /**
     * The account of side 0; setSelectedAccount also stores it in traderAcctMap under key 0.
     */
    private AbstractTradable2 selectedAccount;
    /**
     * Accounts by side or trader number. Key 0 is written with the selected account, other keys
     * through setSelectedAccount(int, ...), and getTraderAcctMap hands out this map object itself.
     */
    private Map<Integer, AbstractTradable2> traderAcctMap = new HashMap<Integer, AbstractTradable2>();
    private String selectedPositionFilter;

    /**
     * Quantity of the next order in the units chosen by lotsMultiple; starts at the global default
     * quantity.
     */
    private int lots;
    /**
     * True once setLots is called; resetLotsToDefault and loadState clear it. It is read when the
     * selected tradable changes to decide whether lots go back to the default.
     */
    private boolean lotsEdited;
    private boolean defaultLotsEnabled = true;
    /**
     * When true, every trade action event sends the lots back to the default quantity.
     */
    private boolean autoLots;
    /**
     * Never null: setLotsMultiple maps null to UNITS, and getMaxValue and saveState call methods
     * on it.
     */
    private LotsMultiple lotsMultiple = LotsMultiple.UNITS;
    /**
     * Lowest lots value offered to editors; setTicketMode switches it between AMEND_MIN_VALUE and
     * NORMAL_MIN_VALUE.
     */
    private int minValue = NORMAL_MIN_VALUE;

    /**
     * One of the ORDER_SPEC_TYPE_ values from getSupportedTicketTypes; the clip sizes below belong
     * to the iceberg kinds.
     */
    private int orderSpecificationType = ORDER_SPEC_TYPE_NORMAL;
    private int clipSize;
    private int minClipSize;
    private int hiddenVolume;
    private boolean impliedPrices = true;

    /**
     * Amend mode changes minValue; any other mode uses the normal minimum.
     */
    private TicketMode ticketMode = TicketMode.BUY_OR_SELL;
    /**
     * One slot per price field, indexed 0 to MAX_PRICES - 1; a null slot means no price was
     * entered, which isPriceTrackingEnabled reads as following the market.
     */
    private Price[] prices = new Price[ MAX_PRICES ];
    /**
     * May stay null; copy keeps this handler's type when the other handler has none.
     */
    private OrderType orderType;
    private int openClose;
    /**
     * Default kind of inactive order used by deactivateOrder when given null and by the deactivate
     * action.
     */
    private InactiveType inactiveType = InactiveType.LOCAL_INACTIVE;

    /**
     * Both references start empty rather than null; rememberReferences offers their values as
     * suggestions after each new order.
     */
    private String reference = "";
    private String bigReference = "";
    /**
     * When false, sent orders add nothing to the shared reference suggestions.
     */
    private boolean updateReference = true;
    private Date triggerTime;
    private int priority;
    /**
     * The MiFID II values below are stored without property events except the investment decision
     * short code.
     */
    private String investmentDecisionShortCode = "";
    private boolean commodityDerivativeIndicator;
    private boolean ancillaryTrading;

    /**
     * Has no property event; it is only saved, loaded and copied between handlers of this class.
     */
    private boolean domeControlSelected;

    /**
     * Reference count: the creator holds one reference, addRef adds one and dispose drops one; the
     * handler is released when none is left.
     */
    private int refCount = 1;

    /**
     * A HashSet, so the same listener added twice is held once and called once; the calling order
     * is not defined.
     */
    private Set<TradeActionListener> tradeActionListeners = new HashSet<TradeActionListener>();

    /**
     * Null until getActions first runs; a LinkedHashMap keeps the actions in the order they are
     * put.
     */
    private Map<String, BasicAction> actions;

    /**
     * Suggestions for the reference fields, kept for all handlers: the references used are offered
     * again.
     */
    private static final Map<Reference, AutoSource> referenceSuggestions = new HashMap<Reference, AutoSource>();

    /**
     * Without a parent, dialogs are owned by the requestor passed to each call, if any.
     */
    public DefaultOrderHandler() {
        this( null );
    }

    /**
     * @param parent the component the handler's confirmations and messages are shown over.
     */
    public DefaultOrderHandler( Component parent ) {
        super();
        this.parent = parent;
        // The global default is used because no tradable is selected yet; lotsEdited stays false
        // so the first tradable selection may replace it.
        this.lots = GUISettings.getContractSettings().getDefaultQuantity();
    }

    // ------------------------------------------------------------------------------------------
    // Selection
    // ------------------------------------------------------------------------------------------

    @Override
    public void setSelectedTradable( Tradable tradable ) {
        // Identity test: selecting the same instance again keeps prices and lots, while any other
        // instance, even of the same contract, counts as a change.
        setSelectedTradable( tradable, tradable != selectedTradable );
    }

    /**
     * When the tradable changed, the prices are cleared and the lots go back to the tradable's
     * default quantity (unless the user edited them and default lots are off).
     */
    @Override
    public void setSelectedTradable( Tradable tradable, boolean selectedTradableChanged ) {
        // The listener moves from the old tradable to the new one, so propertyChange only hears
        // the current selection and the old tradable no longer refers to this handler.
        Tradable old = selectedTradable;
        if ( old != null ) {
            old.removePropertyChangeListener( this );
        }
        selectedTradable = tradable;
        if ( tradable != null ) {
            tradable.addPropertyChangeListener( this );
        }
        if ( selectedTradableChanged ) {
            // Each slot is cleared through setPrice, so one PRICE_CHANGE event fires per slot
            // carrying its old price.
            for ( int i = 0; i < prices.length; i++ ) {
                setPrice( i, null );
            }
            // The test passes when default lots are on or lots were never edited, but
            // resetLotsToDefault returns at once when default lots are off, so the reset takes
            // effect only with default lots on.
            if ( defaultLotsEnabled || !lotsEdited ) {
                resetLotsToDefault();
            }
        }
        // Fired after the listener swap and the reset, so listeners see the new prices and lots;
        // the order-context and enabled events follow.
        firePropertyChange( SELECTED_TRADABLE_PROPERTY, old, tradable );
        fireOrderContext();
        checkEnabled();
    }

    @Override
    public Tradable getSelectedTradable() {
        return selectedTradable;
    }

    @Override
    public void setSelectedOrders( Order[] orders ) {
        // updateActionStates re-evaluates the selected-orders actions against the new array.
        Order[] old = selectedOrders;
        selectedOrders = orders;
        firePropertyChange( SELECTED_ORDERS_PROPERTY, old, orders );
        updateActionStates();
    }

    @Override
    public Order[] getSelectedOrders() {
        return selectedOrders;
    }

    @Override
    public void setSelectedAccount( AbstractTradable2 account ) {
        AbstractTradable2 old = selectedAccount;
        selectedAccount = account;
        // Key 0 is set to the same account so getSelectedAccount(0) returns it right after this
        // call.
        traderAcctMap.put( Integer.valueOf( 0 ), account );
        firePropertyChange( SELECTED_ACCOUNT_PROPERTY, old, account );
        fireOrderContext();
        updateActionStates();
    }

    @Override
    public void setSelectedAccount( int id, AbstractTradable2 account ) {
        // Id 0 goes through the main setter so the order context and action states are updated
        // too; any other id only changes the map and fires the account property with that id's
        // previous account as old value.
        if ( id == 0 ) {
            setSelectedAccount( account );
        }
        else {
            AbstractTradable2 old = traderAcctMap.put( Integer.valueOf( id ), account );
            firePropertyChange( SELECTED_ACCOUNT_PROPERTY, old, account );
        }
    }

    @Override
    public AbstractTradable2 getSelectedAccount() {
        return selectedAccount;
    }

    /**
     * The account of the given side (or trader number); side 0 is the selected account, and a side
     * with no account of its own falls back to it.
     */
    @Override
    public AbstractTradable2 getSelectedAccount( int side ) {
        // Example: with the map {0: A, 2: B}, side 2 gives B and side 1 has no entry, so it gives
        // the selected account.
        AbstractTradable2 account = traderAcctMap.get( Integer.valueOf( side ) );
        return account != null ? account : selectedAccount;
    }

    @Override
    public Map<Integer, AbstractTradable2> getTraderAcctMap() {
        // The live map, not a copy: a caller that changes it changes this handler's accounts
        // without any event.
        return traderAcctMap;
    }

    @Override
    public void setSelectedPositionFilter( String filter ) {
        String old = selectedPositionFilter;
        selectedPositionFilter = filter;
        firePropertyChange( SELECTED_POSITION_FILTER_PROPERTY, old, filter );
    }

    @Override
    public String getSelectedPositionFilter() {
        return selectedPositionFilter;
    }

    /**
     * An order can be placed once a tradable and an account are selected.
     */
    @Override
    public boolean hasValidOrderContext() {
        return selectedTradable != null && selectedAccount != null;
    }

    private void fireOrderContext() {
        // Fired on every selection change with the current Boolean as the new value and no old
        // value.
        firePropertyChange( HAS_ORDER_CONTEXT_PROPERTY, null, Boolean.valueOf( hasValidOrderContext() ) );
    }

    /**
     * Selects the default trader account of the session when no account is selected yet.
     */
    @Override
    public void checkDefaultTraderAccount() {
        // Only the data source's default account is tried; with no session, no data source or no
        // default account the selection stays null.
        if ( selectedAccount == null ) {
            // getAccountNames gives the price servers (as the about box shows), not accounts.
            ExchangeList exchangeList = getSession() == null ? null : getSession().getDataSource();
            AbstractTradable2 account = exchangeList == null ? null : exchangeList.getDefaultAccount();
            if ( account != null ) {
                setSelectedAccount( account );
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Lots
    // ------------------------------------------------------------------------------------------

    @Override
    public int getLots() {
        return lots;
    }

    @Override
    public void setLots( int newLots ) {
        int old = lots;
        lots = newLots;
        // Marks the lots as the user's own; there is no range check, and 0 or a negative value is
        // stored and makes checkEnabled report false.
        lotsEdited = true;
        firePropertyChange( LOTS_PROPERTY, old, newLots );
        checkEnabled();
    }

    @Override
    public boolean isLotsEdited() {
        return lotsEdited;
    }

    @Override
    public void enableDefaultLots( boolean enable ) {
        // Only stores the flag; lots are not reset now. resetLotsToDefault and setSelectedTradable
        // read it.
        defaultLotsEnabled = enable;
    }

    @Override
    public boolean isDefaultLotsEnabled() {
        return defaultLotsEnabled;
    }

    /**
     * Puts the lots back to the default quantity of the selected tradable (or the global default)
     * when default lots are enabled.
     */
    @Override
    public void resetLotsToDefault() {
        if ( !defaultLotsEnabled ) {
            return;
        }
        GUIContractSettings settings = GUISettings.getContractSettings();
        // getDefaultQuantity is asked for the tradable's own value when one is selected, else for
        // the global value.
        int defaultLots = selectedTradable != null ? settings.getDefaultQuantity( selectedTradable )
                                                   : settings.getDefaultQuantity();
        int old = lots;
        lots = defaultLots;
        // Cleared because the value now comes from settings rather than from the user.
        lotsEdited = false;
        firePropertyChange( LOTS_PROPERTY, old, defaultLots );
        checkEnabled();
    }

    @Override
    public boolean isDefaultLotsSetForTradable() {
        // A stored quantity of 0 or less counts as no default set for this tradable.
        return selectedTradable != null
               && GUISettings.getContractSettings().getStoredDefaultQuantity( selectedTradable, false ) > 0;
    }

    @Override
    public void setAutoLots( boolean autoLots ) {
        setAutoLots( autoLots, true );
    }

    @Override
    public void setAutoLots( boolean newAutoLots, boolean saveFlag ) {
        boolean old = autoLots;
        autoLots = newAutoLots;
        firePropertyChange( AUTO_LOTS_PROPERTY, old, newAutoLots );
    }

    @Override
    public boolean getAutoLots() {
        return autoLots;
    }

    @Override
    public LotsMultiple getLotsMultiple() {
        return lotsMultiple;
    }

    @Override
    public void setLotsMultiple( LotsMultiple newLotsMultiple ) {
        LotsMultiple old = lotsMultiple;
        // Example: setLotsMultiple(null) stores UNITS, so isInFxMode then returns false.
        lotsMultiple = newLotsMultiple == null ? LotsMultiple.UNITS : newLotsMultiple;
        firePropertyChange( LOTS_MULTIPLIER_PROPERTY, old, lotsMultiple );
    }

    /**
     * FX mode is on when the lots are entered in thousands or millions.
     */
    @Override
    public boolean isInFxMode() {
        return lotsMultiple != LotsMultiple.UNITS;
    }

    @Override
    public int getMaxValue() {
        // Largest lots value whose product with the multiplier still fits in an int. Example: a
        // multiplier of 1000 gives 2147483647 / 1000 = 2147483.
        return Integer.MAX_VALUE / lotsMultiple.getMultiplier();
    }

    @Override
    public int getMinValue() {
        return minValue;
    }

    @Override
    public void setMinValue( int minValue ) {
        // Stored without an event; editors read it through getMinValue.
        this.minValue = minValue;
    }

    // ------------------------------------------------------------------------------------------
    // Order details
    // ------------------------------------------------------------------------------------------

    @Override
    public void setOrderSpecificationType( int type ) {
        int old = orderSpecificationType;
        orderSpecificationType = type;
        // Fired under ICEBERG_TYPE, so listeners of that property hear every switch between
        // normal, iceberg and randomized iceberg tickets.
        firePropertyChange( ICEBERG_TYPE, old, type );
    }

    @Override
    public int getOrderSpecificationType() {
        return orderSpecificationType;
    }

    @Override
    public void setClipSize( int size ) {
        int old = clipSize;
        clipSize = size;
        firePropertyChange( CLIPSIZE_PROPERTY, old, size );
    }

    @Override
    public int getClipSize() {
        return clipSize;
    }

    @Override
    public void setMinClipSize( int size ) {
        int old = minClipSize;
        minClipSize = size;
        firePropertyChange( MIN_CLIPSIZE_PROPERTY, old, size );
    }

    @Override
    public int getMinClipSize() {
        return minClipSize;
    }

    @Override
    public int getHiddenVolume() {
        return hiddenVolume;
    }

    @Override
    public void setHiddenVolume( int hiddenVol ) {
        // Stored without a property event, unlike the clip sizes.
        hiddenVolume = hiddenVol;
    }

    @Override
    public void setImpliedPrices( boolean implied ) {
        boolean old = impliedPrices;
        impliedPrices = implied;
        firePropertyChange( IMPLIED_PRICES_PROPERTY, old, implied );
    }

    @Override
    public boolean getImpliedPrices() {
        return impliedPrices;
    }

    @Override
    public TicketMode getTicketMode() {
        return ticketMode;
    }

    /**
     * The ticket-mode event fires before minValue changes, so a listener that reads getMinValue
     * during that event still sees the old minimum.
     */
    public void setTicketMode( TicketMode mode ) {
        TicketMode old = ticketMode;
        ticketMode = mode;
        firePropertyChange( TICKET_MODE_CHANGE, old, mode );
        setMinValue( mode == TicketMode.AMEND ? AMEND_MIN_VALUE : NORMAL_MIN_VALUE );
    }

    @Override
    public void setPrice( int orderNum, Price price ) {
        // orderNum must lie in 0 to MAX_PRICES - 1, else ArrayIndexOutOfBoundsException; storing
        // null turns tracking back on for that slot.
        Price old = prices[ orderNum ];
        prices[ orderNum ] = price;
        firePropertyChange( PRICE_CHANGE, old, price );
        checkEnabled();
    }

    @Override
    public Price getPrice( int orderNum ) {
        return prices[ orderNum ];
    }

    /**
     * Prices are tracked (moved with the market) only when none has been entered.
     */
    @Override
    public boolean isPriceTrackingEnabled( int orderPriceIndex ) {
        return prices[ orderPriceIndex ] == null;
    }

    @Override
    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType( OrderType type ) {
        OrderType old = orderType;
        orderType = type;
        firePropertyChange( ORDER_TYPE_CHANGE, old, type );
        checkEnabled();
    }

    /**
     * The order types of the exchange this handler offers: the supported ones the exchange knows.
     */
    @Override
    public int[] getSupportedOrderTypes( Exchange exchange ) {
        // Without an exchange the full supported list is returned as it stands.
        if ( exchange == null ) {
            return supportedOrderTypes;
        }
        List<Integer> ids = new ArrayList<Integer>();
        // Keeps the order of supportedOrderTypes and drops ids the exchange has no type for.
        // Example: supported {1, 2, 5} with an exchange that knows only 1 and 5 gives {1, 5}.
        for ( int id : supportedOrderTypes ) {
            if ( exchange.getOrderType( id ) != null ) {
                ids.add( Integer.valueOf( id ) );
            }
        }
        // Unboxed into an array of exactly the kept size, so an exchange that knows none of the
        // ids gives an empty array.
        int[] result = new int[ ids.size() ];
        for ( int i = 0; i < result.length; i++ ) {
            result[ i ] = ids.get( i ).intValue();
        }
        return result;
    }

    @Override
    public int[] getSupportedTicketTypes() {
        // A new array on each call, so callers may change it freely.
        return new int[] { ORDER_SPEC_TYPE_NORMAL, ORDER_SPEC_TYPE_ICEBERG, ORDER_SPEC_TYPE_RANDOMIZED_ICEBERG };
    }

    @Override
    public int getOpenClose() {
        return openClose;
    }

    @Override
    public void setOpenClose( int newOpenClose ) {
        int old = openClose;
        openClose = newOpenClose;
        firePropertyChange( OPEN_CLOSE_CHANGED, old, newOpenClose );
    }

    @Override
    public void setInactiveType( InactiveType ias ) {
        // No event fires; the value is read when an order is deactivated.
        inactiveType = ias;
    }

    @Override
    public InactiveType getInactiveType() {
        return inactiveType;
    }

    /**
     * Tells listeners whether an order could be sent now (context, lots and price set).
     */
    @Override
    public void checkEnabled() {
        // Example: with a tradable and an account selected, lots 5 gives true and lots 0 gives
        // false; without an account it is false whatever the lots.
        boolean enabled = hasValidOrderContext() && lots > 0;
        firePropertyChange( CHECK_ENABLED, null, Boolean.valueOf( enabled ) );
    }

    // ------------------------------------------------------------------------------------------
    // References
    // ------------------------------------------------------------------------------------------

    @Override
    public void setReference( String newReference ) {
        String old = reference;
        reference = newReference;
        firePropertyChange( REFERENCE_PROPERTY, old, newReference );
    }

    @Override
    public String getReference() {
        return reference;
    }

    @Override
    public void setBigReference( String newReference ) {
        String old = bigReference;
        bigReference = newReference;
        firePropertyChange( BIG_REFERENCE_PROPERTY, old, newReference );
    }

    @Override
    public String getBigReference() {
        return bigReference;
    }

    @Override
    public String getInvestmentDecisionShortCode() {
        return investmentDecisionShortCode;
    }

    @Override
    public void setInvestmentDecisionShortCode( String code ) {
        String old = investmentDecisionShortCode;
        investmentDecisionShortCode = code;
        firePropertyChange( INVESTMENT_DECISION_PROPERTY, old, code );
    }

    @Override
    public void setUpdateReference( boolean update ) {
        // Read by rememberReferences; when false, sent orders add no suggestions.
        updateReference = update;
    }

    @Override
    public AutoSource getReferenceSuggestions( Reference type ) {
        // Synchronised on the static map because handlers of all windows create and read
        // suggestion sources through it; each Reference type gets one AutoSource, created on its
        // first request and then reused.
        synchronized ( referenceSuggestions ) {
            AutoSource source = referenceSuggestions.get( type );
            if ( source == null ) {
                // REFERENCE and BIG_REFERENCE use their fixed context names; any other type, such
                // as INVESTMENT_DECISION, uses its enum name as context.
                source = new AutoSource( type == Reference.BIG_REFERENCE ? BIG_REFERNCE_AUTOSOURCE_CONTEXT
                                         : type == Reference.REFERENCE ? REFERNCE_AUTOSOURCE_CONTEXT : type.name() );
                referenceSuggestions.put( type, source );
            }
            return source;
        }
    }

    /**
     * Remembers the references of a sent order as suggestions for the next ones.
     */
    private void rememberReferences() {
        if ( !updateReference ) {
            return;
        }
        // Each value goes to the suggestion source of its own type; a source that does not exist
        // yet is created here.
        getReferenceSuggestions( Reference.REFERENCE ).addValue( reference );
        getReferenceSuggestions( Reference.BIG_REFERENCE ).addValue( bigReference );
        getReferenceSuggestions( Reference.INVESTMENT_DECISION ).addValue( investmentDecisionShortCode );
    }

    @Override
    public Date getTriggerTime() {
        return triggerTime;
    }

    @Override
    public void setTriggerTime( Date time ) {
        Date old = triggerTime;
        triggerTime = time;
        firePropertyChange( SYOMS_TRIGGER_TIME_PROPERTY, old, time );
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority( int newPriority ) {
        int old = priority;
        priority = newPriority;
        firePropertyChange( SYOMS_PRIORITY, old, newPriority );
    }

    @Override
    public boolean isCommodityDerivativeIndicator() {
        return commodityDerivativeIndicator;
    }

    @Override
    public void setCommodityDerivativeIndicator( boolean indicator ) {
        commodityDerivativeIndicator = indicator;
    }

    @Override
    public boolean isAncillaryTrading() {
        return ancillaryTrading;
    }

    @Override
    public void setAncillaryTrading( boolean ancillary ) {
        ancillaryTrading = ancillary;
    }

    public boolean isDomeControlSelected() {
        return domeControlSelected;
    }

    public void setDomeControlSelected( boolean selected ) {
        domeControlSelected = selected;
    }

    // ------------------------------------------------------------------------------------------
    // Orders
    // ------------------------------------------------------------------------------------------

    protected Session getSession() {
        // Read from the current SessionContext on every call, so the handler follows session
        // changes; null when there is no context or no session.
        SessionContext context = SessionContext.getSessionContext();
        return context == null ? null : context.getSession();
    }

    protected OrderManager getOrderManager() throws OrderException {
        Session session = getSession();
        // A missing session and a session without an order manager both give the OrderNoSession
        // error, so callers only handle OrderException.
        if ( session == null || session.getOrderManager() == null ) {
            throw new OrderException( bundle.getString( "OrderNoSession" ) );
        }
        return session.getOrderManager();
    }

    /**
     * Whether the handler can trade the tradable at the price for the initiator: an account is
     * selected, the tradable is active and the price is there.
     */
    @Override
    public boolean canTrade( Tradable tradable, Price price, TradeInitiator tradeInitiator ) {
        // The initiator is not read, which lets the other overload pass null; the account tested
        // is the side-0 account.
        return tradable != null && tradable.isActive() && getSelectedAccount() != null && price != null;
    }

    /**
     * As canTrade above, and the volume at the price must allow the lots.
     */
    @Override
    public boolean canTrade( Tradable tradable, Price price, int maxAllowedOnPrice ) {
        // A maxAllowedOnPrice of 0 or less means no volume limit. Example: lots 10 with 8 allowed
        // gives false; with 0 allowed it gives true when the other conditions hold.
        return canTrade( tradable, price, (TradeInitiator)null ) && ( maxAllowedOnPrice <= 0 || lots <= maxAllowedOnPrice );
    }

    /**
     * Builds the specification of a new order; the order type is looked up on the tradable's
     * exchange by its id.
     */
    @Override
    public OrderSpecification createOrderSpecification( Side side, Tradable tradable, AbstractTradable2 account,
            int orderTypeId, Price price1, Price price2, int lotsToTrade, boolean inactive, int openClose,
            Date gtd, String orderReference ) {
        // A null tradable gives a null order type, and the specification is built anyway.
        OrderType type = tradable == null ? null : tradable.getExchange().getOrderType( orderTypeId );
        OrderSpecification spec = new OrderSpecification( side, tradable, account, type, price1, price2,
                lotsToTrade, inactive, openClose, gtd, orderReference );
        // Takes the handler's current big reference, so it must be set before the specification is
        // built.
        spec.setBigReference( bigReference );
        return spec;
    }

    /**
     * Sends a new order: the lots are checked against the fat-finger limits and the user confirms
     * (or only the price bounds are checked when no confirmation is asked for). Returns null when
     * the order is not sent.
     */
    @Override
    public Order newOrder( OrderSpecification spec, boolean checkInstantFill, Component requestor ) throws OrderException {
        // A single order is the two-specification path with no second specification.
        return newOrder( spec, null, checkInstantFill, requestor );
    }

    @Override
    public Order newOrder( OrderSpecification spec1, OrderSpecification spec2, boolean checkInstantFill,
            Component requestor ) throws OrderException {
        // Dialogs belong to the requesting component, or to the handler's parent when none is
        // given.
        Component owner = requestor != null ? requestor : getParent();
        // The fat-finger check runs before the order confirmation; either refusal returns null
        // with nothing sent and no event fired.
        if ( !verifyFatFingerLimits( true, spec1, spec2, owner ) ) {
            return null;
        }
        if ( !OrderConfirmation.confirmOrder( spec1, spec2, owner, checkInstantFill ) ) {
            return null;
        }
        // Looked up only after both dialogs, so a missing session is reported as OrderException
        // only once the user has agreed to send.
        OrderManager manager = getOrderManager();
        Order order;
        // Two specifications go to the manager in one list; only the first order returned is given
        // back, or null when the manager returns none.
        if ( spec2 == null ) {
            order = manager.placeOrder( spec1 );
        }
        else {
            List<OrderSpecification> specs = new ArrayList<OrderSpecification>();
            specs.add( spec1 );
            specs.add( spec2 );
            List<Order> orders = manager.placeOrder( specs );
            order = orders == null || orders.isEmpty() ? null : orders.get( 0 );
        }
        // Logging, remembering references and the trade event run only after placeOrder returns;
        // when it throws, none of them happens.
        ProMarkDingoLogger.logPlaceOrder( spec1 );
        if ( spec2 != null ) {
            ProMarkDingoLogger.logPlaceOrder( spec2 );
        }
        rememberReferences();
        // The event type follows the first specification's side: BUY gives TRADE_BOUGHT, any other
        // side TRADE_SOLD. The event also resets lots when auto lots is on.
        fireTradeActionEvent( new TradeActionEvent( this, spec1.getBuySell() == Side.BUY
                ? TradeActionEvent.TradeActionEventType.TRADE_BOUGHT
                : TradeActionEvent.TradeActionEventType.TRADE_SOLD ) );
        return order;
    }

    /**
     * Sends a buy and a sell order together, each confirmed as a new order.
     */
    @Override
    public List<Order> newBuySellOrders( OrderSpecification spec1, OrderSpecification spec2, boolean checkInstantFill,
            Component requestor ) throws OrderException {
        Component owner = requestor != null ? requestor : getParent();
        if ( !verifyFatFingerLimits( true, spec1, spec2, owner ) ) {
            return null;
        }
        // Unlike newOrder this confirms through confirmNewOrder; a refusal returns null with
        // nothing sent.
        if ( !OrderConfirmation.confirmNewOrder( spec1, spec2, owner, true, checkInstantFill ) ) {
            return null;
        }
        List<OrderSpecification> specs = new ArrayList<OrderSpecification>();
        specs.add( spec1 );
        specs.add( spec2 );
        // Both specifications are placed in one call, and the manager's whole list is returned.
        List<Order> orders = getOrderManager().placeOrder( specs );
        ProMarkDingoLogger.logPlaceOrder( spec1 );
        ProMarkDingoLogger.logPlaceOrder( spec2 );
        rememberReferences();
        // This path always fires TRADE_BOUGHT, whichever sides the two specifications have.
        fireTradeActionEvent( new TradeActionEvent( this, TradeActionEvent.TradeActionEventType.TRADE_BOUGHT ) );
        return orders;
    }

    /**
     * Cancels the orders of the account on the tradable, on the side and at the price given (a
     * null side or price matches all).
     */
    @Override
    public void cancelOrders( Side side, Tradable tradable, Price price, AbstractTradable2 account, Component requestor )
            throws OrderException {
        // A null side expands to BUY and SELL, and the manager is asked for each side separately.
        OrderManager manager = getOrderManager();
        List<Side> sides = new ArrayList<Side>();
        if ( side == null ) {
            sides.add( Side.BUY );
            sides.add( Side.SELL );
        }
        else {
            sides.add( side );
        }
        List<Order> toCancel = new ArrayList<Order>();
        for ( Side s : sides ) {
            // The manager's list is untyped, so each element is cast to Order; a null list counts
            // as no matching orders.
            List matching = manager.getOrdersToCancel( s, tradable, price, account );
            if ( matching != null ) {
                for ( Object o : matching ) {
                    toCancel.add( (Order)o );
                }
            }
        }
        // All matches are gathered first and cancelled afterwards, with no confirmation dialog; an
        // OrderException on one cancel stops the rest.
        for ( Order order : toCancel ) {
            manager.cancel( order );
        }
    }

    /**
     * Cancels the order after the user confirms it.
     */
    @Override
    public void cancelOrder( Order order, Component requestor ) throws OrderException {
        // A null order returns quietly, before any dialog or session lookup.
        if ( order == null ) {
            return;
        }
        if ( OrderConfirmation.confirmCancel( order, requestor != null ? requestor : getParent() ) ) {
            getOrderManager().cancel( order );
        }
    }

    @Override
    public boolean amendOrder( Order order, OrderAmendment amendment, Component requestor ) throws OrderException {
        return amendOrder( order, amendment, requestor, false );
    }

    /**
     * Amends the order after the user confirms it. Returns false when the user declines.
     */
    @Override
    public boolean amendOrder( Order order, OrderAmendment amendment, Component requestor, boolean splitOrder )
            throws OrderException {
        // Whether the amend dialog is wanted is read from the trading settings at index
        // AMEND_DIALOG and passed to confirmAmendment.
        if ( !OrderConfirmation.confirmAmendment( order, amendment, requestor != null ? requestor : getParent(),
                GUISettings.getTradingSettings().getDialogDisplay( AMEND_DIALOG ) ) ) {
            return false;
        }
        // The trade event fires only after the amend returns; an OrderException from the manager
        // propagates and no event is sent.
        getOrderManager().amend( order, amendment );
        fireTradeActionEvent( new TradeActionEvent( this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED ) );
        return true;
    }

    /**
     * Amends every order of the list with the same amendment, after one confirmation.
     */
    @Override
    public boolean amendOrders( ArrayList orders, OrderAmendment amendment, Component requestor ) throws OrderException {
        // A null or empty list returns false before any dialog.
        if ( orders == null || orders.isEmpty() ) {
            return false;
        }
        if ( !OrderConfirmation.confirmAmendments( orders, amendment, requestor != null ? requestor : getParent(), true ) ) {
            return false;
        }
        List<Order> toAmend = new ArrayList<Order>();
        // The raw list is copied into a typed one; an element that is not an Order throws
        // ClassCastException here, before anything is sent.
        for ( Object order : orders ) {
            toAmend.add( (Order)order );
        }
        // One amend call covers all orders with the same amendment.
        getOrderManager().amend( toAmend, amendment );
        fireTradeActionEvent( new TradeActionEvent( this, TradeActionEvent.TradeActionEventType.TRADE_AMENDED ) );
        return true;
    }

    /**
     * Takes the lots to remove off the orders, last placed first: each order is amended down (or
     * cancelled when all its lots go) until the volume is gone.
     * @param prsNo the lots to take off
     */
    @Override
    public boolean lifoAmendOrders( List<Order> orders, int prsNo, Component requestor ) throws OrderException {
        // Walks from the end of the list, so the caller's list order decides which orders count as
        // placed last. Example: working lots [5, 3, 4] with 6 to remove cancels the 4 (2 left),
        // amends the 3 down to 1 and leaves the 5 alone.
        OrderManager manager = getOrderManager();
        int remaining = prsNo;
        for ( int i = orders.size() - 1; i >= 0 && remaining > 0; i-- ) {
            Order order = orders.get( i );
            int orderLots = order.getOrderInfo().getWorkingLots();
            // An order holding exactly the remaining lots is cancelled rather than amended to
            // zero.
            if ( orderLots <= remaining ) {
                manager.cancel( order );
                remaining -= orderLots;
            }
            else {
                manager.amend( order, new OrderAmendment( orderLots - remaining ) );
                remaining = 0;
            }
        }
        // False when the orders held fewer working lots than asked, after all of them were
        // cancelled; prsNo 0 sends nothing and returns true, and a negative prsNo sends nothing
        // and returns false.
        return remaining == 0;
    }

    /**
     * Shares the lots to remove across the orders: each is amended down by its part (the first
     * ones taking the rest of the division), and cancelled when all its lots go.
     */
    @Override
    public boolean splitAmendOrders( List<Order> orders, int prsNo, Component requestor ) throws OrderException {
        // An empty list returns false before the division below, which would otherwise divide by
        // zero.
        if ( orders.isEmpty() ) {
            return false;
        }
        OrderManager manager = getOrderManager();
        // Example: 7 lots over 3 orders gives share 2 and rest 1, so the orders take 3, 2 and 2.
        int share = prsNo / orders.size();
        int rest = prsNo % orders.size();
        for ( int i = 0; i < orders.size(); i++ ) {
            Order order = orders.get( i );
            int take = share + ( i < rest ? 1 : 0 );
            int orderLots = order.getOrderInfo().getWorkingLots();
            // With fewer lots than orders the later orders take 0 and are skipped.
            if ( take <= 0 ) {
                continue;
            }
            // A take as large as or larger than the working lots cancels the order; the excess is
            // not moved to other orders and the method still returns true.
            if ( take >= orderLots ) {
                manager.cancel( order );
            }
            else {
                manager.amend( order, new OrderAmendment( orderLots - take ) );
            }
        }
        return true;
    }

    /**
     * Sends an inactive order to the market after the user confirms it. Returns null when the
     * user declines.
     */
    @Override
    public Order activateOrder( Order pendingOrder ) throws OrderException {
        // The dialog owner is always the handler's parent, as this method has no requestor.
        if ( !OrderConfirmation.confirmActivation( true, pendingOrder, getParent() ) ) {
            return null;
        }
        // Returns the manager's result; an exception from the manager propagates to the caller.
        return getOrderManager().activateOrder( pendingOrder );
    }

    /**
     * As activateOrder(Order); the MiFID II details of the order stay as they are.
     */
    @Override
    public Order activateOrder( Order pendingOrder, MiFID2Data miFID2Data ) throws OrderException {
        return activateOrder( pendingOrder );
    }

    /**
     * Takes a working order off the market, keeping it as an inactive order of the given kind
     * (the handler's inactive type when none is given). Returns null when the user declines.
     */
    @Override
    public Order deactivateOrder( Order order, InactiveType ias, MiFID2Data miFID2Data ) throws OrderException {
        if ( !OrderConfirmation.confirmActivation( false, order, getParent() ) ) {
            return null;
        }
        // A null kind falls back to the handler's inactiveType, which is LOCAL_INACTIVE unless it
        // was set.
        return getOrderManager().deactivateOrder( order, ias == null ? inactiveType : ias );
    }

    /**
     * Sends the order to the market at its price, after the user confirms it.
     */
    @Override
    public void gotoMarket( Order order, Component requestor ) throws OrderException {
        if ( OrderConfirmation.confirmGotoMarket( order, requestor != null ? requestor : getParent(), true ) ) {
            getOrderManager().gotoMarket( order );
        }
    }

    /**
     * Has the order manager check the order (only check it, or check it and send it again).
     */
    @Override
    public void checkOrder( Order order, boolean respawn ) throws OrderException {
        // The manager's flag is the inverse of respawn: respawn true passes false, respawn false
        // passes true.
        getOrderManager().checkOrder( order, !respawn );
    }

    /**
     * Tells the user when the order is still pending at the exchange after the interval (in
     * seconds).
     */
    @Override
    public void setOrderQueuedTimer( final Order order, int interval ) throws OrderException {
        // No timer is started without an order or with an interval of zero or less.
        if ( order == null || interval <= 0 ) {
            return;
        }
        // Seconds become milliseconds, so 5 gives 5000 ms; an interval above 2147483 seconds
        // overflows int. The Swing timer fires on the event dispatch thread, where the dialog can
        // be shown.
        Timer timer = new Timer( interval * 1000, new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                // Pending is checked only when the timer fires; an order that has left the pending
                // state by then gives no message.
                if ( order.getOrderInfo().isPending() ) {
                    DialogPane.showMessageDialog( getParent(),
                            MessageFormat.format( bundle.getString( "OrderQueuedMessage" ), order.getOrderInfo().getShortId() ),
                            bundle.getString( "OrderErrorTitle" ), JOptionPane.WARNING_MESSAGE );
                }
            }
        } );
        // One-shot: without setRepeats(false) the warning would come back each interval while the
        // order stayed pending.
        timer.setRepeats( false );
        timer.start();
    }

    /**
     * Sends a request for quote for the selected tradable.
     */
    @Override
    public void rfq() throws OrderException {
        // A plain request is on the buy side, not whole-deal, and uses the account of side 0.
        sendRfq( Side.BUY, false, 0 );
    }

    @Override
    public void rfqCMECross() throws OrderException {
        // The cross variant sets wholeDeal, which sends 0 lots instead of the handler's lots.
        sendRfq( Side.BUY, true, 0 );
    }

    @Override
    public void rfqCME( Side side, boolean wholeDeal, int side2 ) throws OrderException {
        // side2 is used as the account group passed on to getSelectedAccount.
        sendRfq( side, wholeDeal, side2 );
    }

    private void sendRfq( Side side, boolean wholeDeal, int group ) throws OrderException {
        // Needs a selected tradable whose exchange has an order type named RFQ; either lack gives
        // an OrderException with a localised message.
        if ( selectedTradable == null ) {
            throw new OrderException( bundle.getString( "OrderNoTradable" ) );
        }
        OrderType rfqType = selectedTradable.getExchange().getOrderType( "RFQ" );
        if ( rfqType == null ) {
            throw new OrderException( bundle.getString( "OrderNoRfq" ) );
        }
        // No prices; 0 lots for a whole-deal request, else the current lots, with the handler's
        // openClose and reference. It is placed without confirmation or fat-finger check, and no
        // trade event fires.
        OrderSpecification spec = new OrderSpecification( side, selectedTradable, getSelectedAccount( group ), rfqType,
                null, null, wholeDeal ? 0 : lots, false, openClose, null, reference );
        getOrderManager().placeOrder( spec );
    }

    // ------------------------------------------------------------------------------------------
    // Checks
    // ------------------------------------------------------------------------------------------

    /**
     * Checks the lots of the specifications against the fat-finger limits of their tradable: over
     * the high limit the order is refused, over the medium or low limit the user must confirm it.
     * A limit of 0 is no limit.
     * @return true when the order may go.
     */
    public boolean verifyFatFingerLimits( boolean showDialog, OrderSpecification spec1, OrderSpecification spec2,
            Component requestor ) {
        // Short-circuits: when the first specification is refused, the second is not checked and
        // no second dialog shows; a null second specification passes.
        return verifyFatFingerLimit( showDialog, spec1, requestor ) && verifyFatFingerLimit( showDialog, spec2, requestor );
    }

    private boolean verifyFatFingerLimit( boolean showDialog, OrderSpecification spec, Component requestor ) {
        // A missing specification or tradable passes, as there are no limits to look up.
        if ( spec == null || spec.getTradable() == null ) {
            return true;
        }
        GUIContractSettings settings = GUISettings.getContractSettings();
        Tradable tradable = spec.getTradable();
        int orderLots = spec.getLots();
        // The high limit is tested first and refuses outright. Example: high 100 and an order of
        // 150 lots shows the error when dialogs are allowed and returns false.
        int high = settings.getHighFatFingerLimit( tradable, true );
        if ( high > 0 && orderLots > high ) {
            if ( showDialog ) {
                DialogPane.showMessageDialog( requestor,
                        MessageFormat.format( bundle.getString( "FatFingerHighMessage" ), Integer.valueOf( orderLots ), Integer.valueOf( high ) ),
                        bundle.getString( "FatFingerTitle" ), JOptionPane.ERROR_MESSAGE );
            }
            return false;
        }
        int medium = settings.getMediumFatFingerLimit( tradable, true );
        int low = settings.getLowFatFingerLimit( tradable, true );
        // Takes the medium limit when it is exceeded, else the low limit when that is exceeded,
        // else 0 for no warning. Example: low 10 and medium 50 give limit 10 for 30 lots and 50
        // for 60 lots.
        int limit = ( medium > 0 && orderLots > medium ) ? medium : ( low > 0 && orderLots > low ) ? low : 0;
        if ( limit > 0 ) {
            // Without dialogs a warning-level breach cannot be confirmed, so it is refused.
            if ( !showDialog ) {
                return false;
            }
            // Only OK lets the order go; any other answer returns false.
            return DialogPane.showConfirmDialog( requestor,
                    MessageFormat.format( bundle.getString( "FatFingerMessage" ), Integer.valueOf( orderLots ), Integer.valueOf( limit ) ),
                    bundle.getString( "FatFingerTitle" ), JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION;
        }
        return true;
    }

    /**
     * Checks an order before it is sent from a trade action: the lots must be set and the price
     * must be there for an order type that needs one.
     * @return true when the order may go; false after telling the user why not.
     */
    public static boolean verifyOrderPrice( OrderSpecification order, Component requestor ) {
        // Static, so it reads no handler state; a null specification fails without any dialog.
        if ( order == null ) {
            return false;
        }
        OrderType type = order.getOrderType();
        // A null order type needs no price. Example: a type needing two prices with price2 null
        // passes the first check and fails the second with the same OrderNoPrice message.
        int pricesNeeded = type == null ? 0 : type.getNumPricesReqd();
        if ( pricesNeeded > 0 && order.getPrice() == null ) {
            DialogPane.showMessageDialog( requestor, bundle.getString( "OrderNoPrice" ),
                    bundle.getString( "OrderPriceTitle" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        if ( pricesNeeded > 1 && order.getPrice2() == null ) {
            DialogPane.showMessageDialog( requestor, bundle.getString( "OrderNoPrice" ),
                    bundle.getString( "OrderPriceTitle" ), JOptionPane.ERROR_MESSAGE );
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------------------------------------

    @Override
    public BasicAction getAction( String actionName ) {
        // Builds the actions on first use; an unknown name gives null.
        return getActions().get( actionName );
    }

    /**
     * The pull (cancel) actions, in the order they are shown in the pull menus.
     */
    @Override
    public BasicAction[] getPullActions() {
        Map<String, BasicAction> all = getActions();
        // A fixed order of the four pull actions; the selected-orders actions are left out.
        return new BasicAction[] { all.get( PULL_ALL_ACCOUNT_ORDERS_ACTION ), all.get( PULL_CONTRACT_ALL_ACTION ),
                all.get( PULL_CONTRACT_BIDS_ACTION ), all.get( PULL_CONTRACT_OFFERS_ACTION ) };
    }

    private Map<String, BasicAction> getActions() {
        // Built only when first asked for; clone sets the field back to null so each copy builds
        // its own actions bound to itself.
        if ( actions == null ) {
            actions = new LinkedHashMap<String, BasicAction>();
            actions.put( PULL_ALL_ACCOUNT_ORDERS_ACTION, new PullAction( "PullAllAccountOrders", null, false ) );
            actions.put( PULL_CONTRACT_ALL_ACTION, new PullAction( "PullAllContract", null, true ) );
            actions.put( PULL_CONTRACT_BIDS_ACTION, new PullAction( "PullAllBuys", Side.BUY, true ) );
            actions.put( PULL_CONTRACT_OFFERS_ACTION, new PullAction( "PullAllSells", Side.SELL, true ) );
            actions.put( PULL_SELECTED_ORDERS_ACTION, new SelectedOrdersAction( "PullSelectedOrders", SelectedOrdersAction.PULL ) );
            actions.put( ACTIVATE_SELECTED_ORDERS_ACTION, new SelectedOrdersAction( "ActivateSelectedOrders", SelectedOrdersAction.ACTIVATE ) );
            actions.put( DEACTIVATE_SELECTED_ORDERS_ACTION, new SelectedOrdersAction( "DeactivateSelectedOrders", SelectedOrdersAction.DEACTIVATE ) );
            // Sets the initial enabled states right after building, as no selection change may
            // follow.
            updateActionStates();
        }
        return actions;
    }

    private void updateActionStates() {
        // Before getActions has run there is nothing to update, but the UPDATE_ACTION_STATES event
        // still fires.
        if ( actions != null ) {
            for ( BasicAction action : actions.values() ) {
                action.update();
            }
        }
        firePropertyChange( UPDATE_ACTION_STATES, null, Boolean.TRUE );
    }

    /**
     * Cancels the orders of the selected account: all of them, or those on the selected tradable
     * (on one side, or both).
     */
    private class PullAction extends BasicAction {
        private final Side side;
        private final boolean contractOnly;

        /**
         * key is the bundle key of the action's name.
         */
        PullAction( String key, Side side, boolean contractOnly ) {
            super( bundle.getString( key ) );
            this.side = side;
            this.contractOnly = contractOnly;
        }

        @Override
        public void update() {
            // Contract pulls also need a selected tradable; the all-account pull needs only an
            // account.
            setEnabled( getSelectedAccount() != null && ( !contractOnly || getSelectedTradable() != null ) );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            try {
                // A contract pull passes the selected tradable, otherwise null; the price is
                // always null. The account and tradable are read when the action runs, not when it
                // was built.
                cancelOrders( side, contractOnly ? getSelectedTradable() : null, null, getSelectedAccount(), getParent() );
            }
            catch ( OrderException ex ) {
                // Errors are logged and shown rather than thrown, as actionPerformed cannot throw
                // the checked OrderException.
                logger.error( "Pull failed", ex );
                DialogPane.showMessageDialog( getParent(), ex.getLocalizedMessage(), bundle.getString( "PullTitle" ),
                        JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    /**
     * Pulls, activates or deactivates the selected orders.
     */
    private class SelectedOrdersAction extends BasicAction {
        /**
         * Kinds of SelectedOrdersAction; any kind other than PULL and ACTIVATE deactivates.
         */
        static final int PULL = 0;
        static final int ACTIVATE = 1;
        static final int DEACTIVATE = 2;
        private final int kind;

        SelectedOrdersAction( String key, int kind ) {
            super( bundle.getString( key ) );
            this.kind = kind;
        }

        @Override
        public void update() {
            // Reads selectedOrders at update time, so setSelectedOrders must be followed by an
            // update, which it does through updateActionStates.
            setEnabled( selectedOrders != null && selectedOrders.length > 0 );
        }

        @Override
        public void actionPerformed( ActionEvent e ) {
            // Reads the field when the action runs; null returns quietly.
            if ( selectedOrders == null ) {
                return;
            }
            try {
                // Each order gets its own confirmation; an OrderException on one stops the loop,
                // and later orders are left as they are.
                for ( Order order : selectedOrders ) {
                    switch ( kind ) {
                        case PULL:
                            cancelOrder( order, getParent() );
                            break;
                        case ACTIVATE:
                            activateOrder( order );
                            break;
                        default:
                            // Deactivates with the handler's inactive type and a fresh MiFID2Data.
                            deactivateOrder( order, inactiveType, new MiFID2Data() );
                    }
                }
            }
            catch ( OrderException ex ) {
                logger.error( "Order action failed", ex );
                DialogPane.showMessageDialog( getParent(), ex.getLocalizedMessage(), bundle.getString( "OrderErrorTitle" ),
                        JOptionPane.ERROR_MESSAGE );
            }
        }
    }

    @Override
    public void setShortKeys( JComponent component ) {
        // Only actions with a KeyStroke accelerator are bound, on the map used while the
        // component's window has focus; the action object itself serves as the action-map key.
        for ( BasicAction action : getActions().values() ) {
            Object key = action.getValue( javax.swing.Action.ACCELERATOR_KEY );
            if ( key instanceof javax.swing.KeyStroke ) {
                component.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( (javax.swing.KeyStroke) key, action );
                component.getActionMap().put( action, action );
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------------------------------

    /**
     * Tells the trade action listeners; after a trade the lots go back to their default when auto
     * lots is on.
     */
    @Override
    public void fireTradeActionEvent( TradeActionEvent event ) {
        // Iterates over a copy, so a listener may add or remove listeners during the call without
        // a ConcurrentModificationException.
        for ( TradeActionListener listener : new ArrayList<TradeActionListener>( tradeActionListeners ) ) {
            listener.tradeActionPerformed( event );
        }
        // The reset runs after all listeners, so they still see the traded lots; it does nothing
        // when default lots are off.
        if ( autoLots ) {
            resetLotsToDefault();
        }
    }

    @Override
    public void addTradeActionListener( TradeActionListener listener ) {
        // Adding a listener that is already held has no effect.
        tradeActionListeners.add( listener );
    }

    @Override
    public void removeTradeActionListener( TradeActionListener listener ) {
        tradeActionListeners.remove( listener );
    }

    /**
     * Listens to the selected tradable: when it is purged or expires it is no longer selected.
     */
    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // Only an ExpiryStatus change of the current tradable counts, and only once it is
        // inactive; the source check ignores events from a tradable that was replaced.
        if ( evt.getSource() == selectedTradable && "ExpiryStatus".equals( evt.getPropertyName() )
             && !selectedTradable.isActive() ) {
            // Null differs from the old tradable, so this clears the prices, may reset lots and
            // removes the listener.
            setSelectedTradable( null );
        }
    }

    // ------------------------------------------------------------------------------------------
    // Copies and life cycle
    // ------------------------------------------------------------------------------------------

    @Override
    public OrderHandler getCopy() {
        // The copy shares the parent; copy then takes over the state.
        DefaultOrderHandler copy = new DefaultOrderHandler( parent );
        copy.copy( this );
        return copy;
    }

    /**
     * Takes over the order-entry state of the other handler (not its listeners).
     */
    @Override
    public void copy( OrderHandler other ) {
        // Null or a self-copy returns at once.
        if ( other == null || other == this ) {
            return;
        }
        // false keeps the copied prices and lots from being reset by the tradable change; this
        // handler becomes the tradable's listener.
        setSelectedTradable( other.getSelectedTradable(), false );
        // The account setter writes key 0 into the current map, and the map is then replaced by a
        // copy of the other's map, so key 0 ends up as in the other handler's map.
        setSelectedAccount( other.getSelectedAccount() );
        Map<Integer, AbstractTradable2> accounts = other.getTraderAcctMap();
        if ( accounts != null ) {
            traderAcctMap = new HashMap<Integer, AbstractTradable2>( accounts );
        }
        setSelectedPositionFilter( other.getSelectedPositionFilter() );
        // From here fields are assigned directly, without events; one LOTS event and checkEnabled
        // at the end tell listeners.
        lots = other.getLots();
        lotsEdited = other.isLotsEdited();
        defaultLotsEnabled = other.isDefaultLotsEnabled();
        autoLots = other.getAutoLots();
        lotsMultiple = other.getLotsMultiple();
        orderSpecificationType = other.getOrderSpecificationType();
        clipSize = other.getClipSize();
        minClipSize = other.getMinClipSize();
        hiddenVolume = other.getHiddenVolume();
        impliedPrices = other.getImpliedPrices();
        // Reads each index up to MAX_PRICES - 1 from the other handler.
        for ( int i = 0; i < MAX_PRICES; i++ ) {
            prices[ i ] = other.getPrice( i );
        }
        // A null order type in the other handler keeps this handler's own.
        if ( other.getOrderType() != null ) {
            orderType = other.getOrderType();
        }
        openClose = other.getOpenClose();
        inactiveType = other.getInactiveType();
        reference = other.getReference();
        bigReference = other.getBigReference();
        triggerTime = other.getTriggerTime();
        priority = other.getPriority();
        investmentDecisionShortCode = other.getInvestmentDecisionShortCode();
        commodityDerivativeIndicator = other.isCommodityDerivativeIndicator();
        ancillaryTrading = other.isAncillaryTrading();
        // Only another DefaultOrderHandler has this field to copy from.
        if ( other instanceof DefaultOrderHandler ) {
            domeControlSelected = ((DefaultOrderHandler)other).domeControlSelected;
        }
        firePropertyChange( LOTS_PROPERTY, null, Integer.valueOf( lots ) );
        checkEnabled();
    }

    /**
     * A copy with the same state and its own listeners.
     */
    @Override
    public DefaultOrderHandler clone() {
        try {
            // The fields below are replaced so the copy has its own listener set, account map,
            // prices and actions instead of sharing the original's.
            DefaultOrderHandler handler = (DefaultOrderHandler)super.clone();
            // The copy starts without the original's property listeners.
            handler.removeAllPropertyChangeListeners();
            handler.tradeActionListeners = new HashSet<TradeActionListener>();
            handler.traderAcctMap = new HashMap<Integer, AbstractTradable2>( traderAcctMap );
            handler.prices = prices.clone();
            handler.actions = null;
            // The copy starts with its own single reference.
            handler.refCount = 1;
            // Registers the copy on the tradable as well, so both handlers react to its expiry.
            if ( selectedTradable != null ) {
                selectedTradable.addPropertyChangeListener( handler );
            }
            return handler;
        }
        catch ( CloneNotSupportedException e ) {
            // Rethrown unchecked, since this clone declares no checked exception.
            throw new Error( e );
        }
    }

    @Override
    public void addRef() {
        // Each addRef needs a matching dispose before the handler is released.
        refCount++;
    }

    /**
     * Drops a reference; the last one releases the selected tradable and the listeners.
     */
    @Override
    public void dispose() {
        // A count below zero still counts as released, so extra dispose calls repeat the clean-up.
        refCount--;
        if ( refCount <= 0 ) {
            if ( selectedTradable != null ) {
                selectedTradable.removePropertyChangeListener( this );
            }
            // Only listeners are dropped; the selection and order-entry values stay in the fields.
            tradeActionListeners.clear();
            removeAllPropertyChangeListeners();
        }
    }

    @Override
    public Component getParent() {
        return parent;
    }

    public void setParent( Component parent ) {
        this.parent = parent;
    }

    @Override
    public void saveState( Preferences prefs ) throws BackingStoreException {
        if ( selectedAccount != null ) {
            // Accounts are saved by name and tradables by exchange code; loadState looks them up
            // again in the session's data source.
            prefs.put( SELECTED_ACCOUNT_KEY, selectedAccount.getName() );
        }
        else {
            // The keys of absent values are removed so an older value is not restored later.
            prefs.remove( SELECTED_ACCOUNT_KEY );
        }
        if ( selectedTradable != null ) {
            prefs.put( SELECTED_TRADABLE_KEY, selectedTradable.getExchangeCode() );
        }
        else {
            prefs.remove( SELECTED_TRADABLE_KEY );
        }
        // Prices, order type and references are not written.
        prefs.putInt( LOTS_KEY, lots );
        prefs.putInt( CLIPSIZE_KEY, clipSize );
        prefs.putInt( MIN_CLIPSIZE_KEY, minClipSize );
        prefs.putBoolean( USE_DEFAULT_QUANTITY_KEY, defaultLotsEnabled );
        prefs.putBoolean( IMPLIEDS_KEY, impliedPrices );
        prefs.putInt( ORDER_SPECIFICATION_TYPE_KEY, orderSpecificationType );
        prefs.putBoolean( AUTO_LOTS_KEY, autoLots );
        // Stored by enum name; loadState maps it back with valueOf.
        prefs.put( LOTS_MULTIPLE_KEY, lotsMultiple.name() );
        prefs.putBoolean( DOME_CONTROL_KEY, domeControlSelected );
        if ( selectedPositionFilter != null ) {
            prefs.put( POSITION_FILTER_KEY, selectedPositionFilter );
        }
        else {
            prefs.remove( POSITION_FILTER_KEY );
        }
    }

    @Override
    public void loadState( Preferences prefs ) throws BackingStoreException {
        // Without a session the saved tradable cannot be looked up and is skipped.
        Session session = getSession();
        ExchangeList exchangeList = session == null ? null : session.getDataSource();
        String accountName = prefs.get( SELECTED_ACCOUNT_KEY, null );
        // An account or tradable that can no longer be found is skipped and the current selection
        // kept.
        if ( accountName != null ) {
            AbstractTradable2 account = findAccount( accountName );
            if ( account != null ) {
                setSelectedAccount( account );
            }
        }
        String tradableKey = prefs.get( SELECTED_TRADABLE_KEY, null );
        if ( tradableKey != null && exchangeList != null ) {
            Tradable tradable = exchangeList.getTradable( tradableKey );
            if ( tradable != null ) {
                // Selecting the tradable may reset lots to its default; the saved lots are applied
                // last so they win.
                setSelectedTradable( tradable );
            }
        }
        // Loaded after the tradable is selected, so the reset on selection uses the flag held
        // before loading.
        defaultLotsEnabled = prefs.getBoolean( USE_DEFAULT_QUANTITY_KEY, defaultLotsEnabled );
        // Each value defaults to the current field when its key is missing, so an absent key
        // leaves the value unchanged.
        setClipSize( prefs.getInt( CLIPSIZE_KEY, clipSize ) );
        setMinClipSize( prefs.getInt( MIN_CLIPSIZE_KEY, minClipSize ) );
        setImpliedPrices( prefs.getBoolean( IMPLIEDS_KEY, impliedPrices ) );
        setOrderSpecificationType( prefs.getInt( ORDER_SPECIFICATION_TYPE_KEY, orderSpecificationType ) );
        // Auto lots is restored with saveFlag false.
        setAutoLots( prefs.getBoolean( AUTO_LOTS_KEY, autoLots ), false );
        // An unknown stored name makes valueOf throw IllegalArgumentException; it is logged and
        // the current multiple is kept.
        try {
            setLotsMultiple( LotsMultiple.valueOf( prefs.get( LOTS_MULTIPLE_KEY, lotsMultiple.name() ) ) );
        }
        catch ( IllegalArgumentException e ) {
            logger.warn( "Unknown lots multiple in preferences", e );
        }
        domeControlSelected = prefs.getBoolean( DOME_CONTROL_KEY, domeControlSelected );
        setSelectedPositionFilter( prefs.get( POSITION_FILTER_KEY, selectedPositionFilter ) );
        // Saved lots of 0 or less are ignored, leaving the value from the tradable selection.
        int savedLots = prefs.getInt( LOTS_KEY, lots );
        if ( savedLots > 0 ) {
            setLots( savedLots );
            // setLots marks the lots as edited; the flag is cleared so restored lots count as not
            // the user's and a later tradable change may reset them.
            lotsEdited = false;
        }
    }

    /**
     * Null when there is no session or data source; otherwise the data source's getAccount gives
     * the result.
     */
    private AbstractTradable2 findAccount( String name ) {
        Session session = getSession();
        ExchangeList exchangeList = session == null ? null : session.getDataSource();
        return exchangeList == null ? null : exchangeList.getAccount( name );
    }
}
