/*
 * Defines what a Swing order ticket needs from its order logic. An implementation keeps the
 * ticket's current state, such as the selected tradable, orders and accounts, lots, prices,
 * references, trigger time and order type. It turns that state into exchange calls through
 * createOrderSpecification, the newOrder overloads, the amend, cancel, activate and deactivate
 * methods. Changes reach listeners as property change events named by the String constants here.
 * Components fetch shared BasicAction objects by the action-name constants through getAction, as
 * PullButtonBar does for its pull buttons.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.Tradable;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.MiFID2Data;
import com.peltalor.api.Side;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.PreferencesStateful;
import com.peltalor.util.PropertyChangeSource;
import com.peltalor.util.autocomplete.AutoSource;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Every field below is implicitly public static final and every nested enum implicitly static, so
 * all implementations share the same constants, enums and logger.
 */
public interface OrderHandler extends PreferencesStateful, PropertyChangeSource, Cloneable {

    /**
     * Order type codes in the sequence callers receive them, not sorted; this array is shared by
     * all implementations, while getSupportedOrderTypes takes an Exchange argument.
     */
    public static final int[] supportedOrderTypes = { 1, 3, 2, 4, 5 };

    /**
     * Number of price slots an order can carry; PtsOrderAmendmentModel reads slot 1 as the order's
     * price and slot 2 as price2, and setPrice, getPrice and isPriceTrackingEnabled all take an
     * index into these slots.
     */
    static public final int MAX_PRICES = 2;

    /**
     * Property names for change events; listeners added with the String overload of
     * addPropertyChangeListener pass these exact strings, so changing a value leaves listeners
     * registered under the old string without events.
     */
    public static final String PRICE_CHANGE = "price";
    public static final String CHECK_ENABLED = "CHECK_ENABLED";
    public static final String ORDER_TYPE_CHANGE = "orderType";
    public static final String GTD = "gtd";
    public static final String SPECULATIVE_HEDGE_TYPE = "speculativeHedgeType";
    public static final String ICEBERG_TYPE = "icebergType";
    public static final String OPEN_CLOSE_CHANGED = "OPEN_CLOSE_CHANGED";
    public static final String TICKET_MODE_CHANGE = "ticketMode";
    public static final String ORDER_TRADABLE = "orderTradable";
    public static final String PROTECT_ORDER_TICK_TYPE = "protectOrderTickType";
    public static final String PROTECT_ORDER_TICK = "protectOrderTick";
    /**
     * A single log4j logger under the OrderHandler category, used by every implementation because
     * interface fields are static.
     */
    public static final Logger logger = Logger.getLogger(OrderHandler.class);

    public enum WholeSaleAndOCO {OCO,BASIS,CROSS,BLOCK,AA};

    public enum TicketMode {
        BUY_OR_SELL, BUY,SELL,AMEND, BROKER_INTERVENTION
    };

    public static enum IcebergType {FIXED,RANDOM};


    public enum ProtectOrderTickType {
        POTT_TICK,POTT_PRICE;
        /**
         * Maps an ordinal back to a constant and falls back to POTT_TICK for anything outside 0 to
         * values().length - 1: 1 gives POTT_PRICE, while 2 or -1 give POTT_TICK, so a bad stored
         * number never throws.
         */
        public static ProtectOrderTickType fromInteger(int x) {
          return (x >= 0 && x < values().length) ?
              values()[x] : POTT_TICK;
        }
    }

    /**
     * lots multiplier
     */
    public static enum LotsMultiple {
        /**
         * Each format only groups digits and appends its quoted suffix; it does not divide, so
         * MILLIONS prints 5 as "5m" and 1500 as "1,500m", and the value must already be in the
         * constant's unit, with getMultiplier giving the factor back to units, 5 × 1000000 =
         * 5,000,000.
         */
        MILLIONS(new DecimalFormat("#,###'m'"),1000000),
        THOUSANDS(new DecimalFormat("#,###,###'k'"),1000),
        UNITS(new DecimalFormat("#,###,###,###"),1);
        private DecimalFormat decimalFormat;
        private int multiplier;
        LotsMultiple(DecimalFormat decimalFormat, int multiplier) {
            this.decimalFormat = decimalFormat;
            this.multiplier = multiplier;
        }
        public DecimalFormat getDecimalFormat() {
            return decimalFormat;
        }
        public int getMultiplier() {
            return multiplier;
        }
    }
    /**
     * Property names for the selection and ticket fields; REFERENCE_PROPERTY and
     * BIG_REFERENCE_PROPERTY carry the same strings as the two autosource context names below.
     */
    public static final String HAS_ORDER_CONTEXT_PROPERTY = "hasOrderContext";
    public static final String SELECTED_TRADABLE_PROPERTY = "selectedTradable";
    public static final String SELECTED_ORDERS_PROPERTY = "selectedOrders";
    public static final String AUTO_LOTS_PROPERTY = "autoLots";
    public static final String LOTS_PROPERTY = "lots";
    public static final String LOTS_MULTIPLIER_PROPERTY = "lotsMultipler";
    public static final String CLIPSIZE_PROPERTY = "clipsize";
    public static final String MIN_CLIPSIZE_PROPERTY = "minclipsize";
    public static final String REFERENCE_PROPERTY = "reference";
    public static final String BIG_REFERENCE_PROPERTY = "bigReference";
    public static final String INVESTMENT_DECISION_PROPERTY = "InvestmentDecisionShortCode";
    public static final String SYOMS_TRIGGER_TIME_PROPERTY = "syomsTriggerTime";
    public static final String SYOMS_PRIORITY = "syomsPriority";
    public static final String SELECTED_ACCOUNT_PROPERTY = "selectedAccount";
    public static final String SELECTED_POSITION_FILTER_PROPERTY = "selectedPositionFilter";

    /**
     * Keys for getAction; lookup goes by the string value, not the constant name, so callers
     * should always pass the constant rather than a literal.
     */
    public static final String PULL_ALL_ACCOUNT_ORDERS_ACTION = "PullAllAccountOrders";
    public static final String PULL_CONTRACT_ALL_ACTION = "PullContractAll";
    public static final String PULL_CONTRACT_BIDS_ACTION = "PullContractBids";
    public static final String PULL_BIDS_CALL_ACTION = "PullBidsForSelectedCall";
    public static final String PULL_OFFERS_CALL_ACTION = "PullOffersForSelectedCall";
    public static final String PULL_ORDERS_CALL_ACTION = "PullOrdersForSelectedCall";
    public static final String PULL_BIDS_PUT_ACTION = "PullBidsForSelectedPut";
    public static final String PULL_OFFERS_PUT_ACTION = "PullOffersForSelectedPut";
    public static final String PULL_ORDERS_PUT_ACTION = "PullOrdersForSelectedPut";
    public static final String UNDERLYING_TRADE_ACTION =   "UnderlyingTrade";
    public static final String CALL_TRADE_ACTION = "CallTrade";
    public static final String PUT_TRADE_ACTION = "PutTrade";
    public static final String UNDERLYING_REFLECTOR_ACTION =   "UnderlyingReflector";
    public static final String CALL_REFLECTOR_ACTION = "CallReflector";
    public static final String PUT_REFLECTOR_ACTION = "PutReflector";
    public static final String UPDATE_ACTION_STATES = "updateActionStates";

    public static final String PLACE_BID_MARKET_ACTION = "BidMarket";
    public static final String PLACE_OFFER_MARKET_ACTION = "OfferMarket";

    public static final String PULL_CONTRACT_OFFERS_ACTION = "PullContractOffers";
    public static final String PULL_CONTRACT_ORDERS_ACTION = "PullContractOrders";

    public static final String PULL_SELECTED_ORDERS_ACTION = "PullSelectedOrders";
    public static final String ACTIVATE_SELECTED_ORDERS_ACTION = "ActivateSelectedOrders";
    public static final String DEACTIVATE_SELECTED_ORDERS_ACTION = "DeactivatedSelectedOrders";
    public static final String TRANSFER_SELECTED_ORDERS_ACTION = "TransferSelectedOrders";
    public static final String STATUS_TRADE_ACTION = "StatusTrade";
    public static final String DOME_ACTION = "Dome";
    public static final String BUY_AT_OFFER_ACTION = "BuyAtOfferAction";
    public static final String SELL_AT_OFFER_ACTION = "SellAtOfferAction";
    public static final String BUY_AT_BID_ACTION = "BuyAtBidAction";
    public static final String SELL_AT_BID_ACTION = "SellAtBidAction";
    public static final String HIT_ACTION = "HitAction";
    public static final String TAKE_ACTION = "TakeAction";
    public static final String USE_TRAILING_STOPS = "UseTrailingstops";

 //Used to define the Autosource context
 public static final String REFERNCE_AUTOSOURCE_CONTEXT = "reference";
 /**
  * Both context strings equal the matching reference property names, so a context and a property
  * for the same field compare equal; the Reference enum has three values but only two context
  * strings exist here.
  */
 public static final String BIG_REFERNCE_AUTOSOURCE_CONTEXT = "bigReference";


/**
 * Two overloads: this one takes an explicit flag telling the handler whether the selection
 * changed.
 */
public void setSelectedTradable(Tradable tradable, boolean selectedTradableChanged);

public void setSelectedTradable(Tradable tradable);

public Tradable getSelectedTradable();

public void setSelectedOrders(Order[] orders);

public void setSelectedAccount(AbstractTradable2 acct);

/**
 * Accounts can also be held per integer key, the same key type as getTraderAcctMap, next to the
 * single account from the no-argument getter.
 */
public void setSelectedAccount(int id,AbstractTradable2 acct);

public void setSelectedPositionFilter(String filter);

public Order[] getSelectedOrders();

public AbstractTradable2 getSelectedAccount();

public AbstractTradable2 getSelectedAccount(int side);

public Map<Integer,AbstractTradable2> getTraderAcctMap();

public String getSelectedPositionFilter();

public int getLots();

public void setLots(int i);

/**
 * Takes one of the ORDER_SPEC_TYPE_ codes declared at the end of this interface.
 */
public void setOrderSpecificationType(int orderSpecificationType);

public int getOrderSpecificationType();

public void setClipSize(int i);

public void setMinClipSize(int i);

public int getHiddenVolume();

public void setHiddenVolume(int hiddenVol);

public int getClipSize();

public int getMinClipSize();

public boolean hasValidOrderContext();

public void setImpliedPrices(boolean impliedPrices);

public boolean getImpliedPrices();

/**
 * Two checks: one driven by a TradeInitiator, the other by a cap on how much is allowed at the
 * given price.
 */
public boolean canTrade(Tradable tradable, Price price, TradeInitiator tradeInitiator);

public boolean canTrade(Tradable tradable, Price price, int maxAllowedOnPrice);

/**
 * Its result is what the newOrder overloads and newBuySellOrders take; newPrice2 fills the second
 * of the MAX_PRICES slots.
 */
public OrderSpecification createOrderSpecification(Side orderSide, Tradable newTradable, AbstractTradable2 traderAccount, int lotsToTrade, Price newPrice1, Price newPrice2, int strategyNo, boolean switchFlag, int countryOfTrade, Date autoOrderDueTime, String newOrderRef);

public Order newOrder(OrderSpecification orderSpecification, boolean checkInstantFill, Component requestor) throws OrderException;

/**
 * This overload takes two specifications but returns one Order, while newBuySellOrders below
 * returns a List<Order>.
 */
public Order newOrder(OrderSpecification orderSpec1, OrderSpecification orderSpec2, boolean checkInstantFill, Component requestor) throws OrderException;

public List<Order> newBuySellOrders(OrderSpecification spec1, OrderSpecification spec2,
                                                boolean checkInstantFill, Component requestor) throws OrderException;


/**
 * Selects orders by side, tradable, price and sub-account together; cancelOrder below targets a
 * single Order.
 */
public void cancelOrders(Side side, Tradable tradable, Price price, AbstractTradable2 traderSubAccount, Component requestor) throws OrderException;
public void cancelOrder(Order order, Component requestor) throws OrderException;

public boolean amendOrder(Order order, OrderAmendment orderAmendment, Component requestor) throws OrderException;

public boolean amendOrder(Order order, OrderAmendment orderAmendment, Component requestor, boolean splitOrder) throws OrderException;

/**
 * Takes a raw ArrayList, so the element type isn't checked at compile time, unlike the List<Order>
 * parameters of lifoAmendOrders and splitAmendOrders.
 */
public boolean amendOrders(ArrayList orders, OrderAmendment orderAmendment, Component requestor) throws OrderException;

public Order activateOrder(Order pendingOrder) throws OrderException;

/**
 * The overloads with MiFID2Data pass regulatory data along with the state change; deactivateOrder
 * also takes the InactiveType to apply.
 */
public Order activateOrder(Order pendingOrder,MiFID2Data miFID2Data) throws OrderException;

public Order deactivateOrder(Order pendingOrder,InactiveType ias,MiFID2Data miFID2Data) throws OrderException;

/**
 * Takes one of the action-name constants above; getPullActions returns the set PullButtonBar puts
 * in its popup menu.
 */
public BasicAction getAction(String actionName);

public BasicAction[] getPullActions();

public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener);

/**
 * The String argument is a property name such as PRICE_CHANGE or LOTS_PROPERTY.
 */
public void addPropertyChangeListener(String s,PropertyChangeListener propertyChangeListener);

public void removePropertyChangeListener(PropertyChangeListener listener);

public void removePropertyChangeListener(String propertyName,PropertyChangeListener listener);
public void dispose();
public boolean isLotsEdited();
public void enableDefaultLots(boolean enableDefaultLots);
public boolean isDefaultLotsEnabled();
public void gotoMarket(Order order, Component requestor) throws OrderException;

public void setShortKeys(JComponent component);

public void setReference(String reference);

public String getReference();

public void setBigReference(String reference);

public String getBigReference();

public Date getTriggerTime();

public void setTriggerTime(Date time);

public int getPriority();

public void setPriority(int priority);

public boolean lifoAmendOrders(List<Order> orders,int prsNo, Component requestor) throws OrderException;

public TicketMode getTicketMode();

/**
 * orderNum selects a price slot, bounded by MAX_PRICES.
 */
public void setPrice(int orderNum,Price price);

public Price getPrice(int orderNum);

public void checkEnabled();

public OrderType getOrderType();

/**
 * Takes an Exchange, unlike the shared supportedOrderTypes array.
 */
public int[] getSupportedOrderTypes(Exchange trader);

public int[] getSupportedTicketTypes();

public int getOpenClose();

public void setOpenClose(int openClose);

/**
 * Chooses which list getReferenceSuggestions returns.
 */
public enum Reference {REFERENCE,BIG_REFERENCE,INVESTMENT_DECISION};

public boolean splitAmendOrders(List<Order> orders, int prsNo, Component requestor) throws OrderException;

public void rfq() throws OrderException;

public void rfqCMECross() throws OrderException;

public void rfqCME(Side side, boolean wholeDeal, int side2) throws OrderException;

public OrderHandler getCopy();

public void copy(OrderHandler orderHandler);

public void checkOrder(Order order, boolean respawn) throws OrderException;

public void checkDefaultTraderAccount();

public void addRef();
/**
 * The two-argument overload adds a saveFlag that the one-argument form does not expose.
 */
public void setAutoLots(boolean autoLots);
public void setAutoLots(boolean autoLots, boolean saveFlag);
public boolean getAutoLots();

public AutoSource getReferenceSuggestions(Reference reference);

public void resetLotsToDefault();

public void setUpdateReference(boolean update);

public void fireTradeActionEvent(TradeActionEvent event);
public void addTradeActionListener(TradeActionListener listener);
public void removeTradeActionListener(TradeActionListener listener);

public void setOrderQueuedTimer(Order order, int newRank) throws OrderException;

public LotsMultiple getLotsMultiple();

public void setLotsMultiple(LotsMultiple lotsMultiple);

public boolean isInFxMode();

public int getMaxValue();

public int getMinValue();

public void setMinValue(int minValue);

public void setInactiveType(InactiveType ias);

public InactiveType getInactiveType();

public boolean isDefaultLotsSetForTradable();

/**
 * clone is redeclared public with an OrderHandler return type, so callers need no cast and each
 * implementation must make Object.clone public; getCopy and copy(OrderHandler) are separate
 * duplication methods.
 */
public OrderHandler clone();

public Component getParent();

public boolean isPriceTrackingEnabled(int orderPriceIndex);

public String getInvestmentDecisionShortCode();
public void setInvestmentDecisionShortCode(String investmentDecisionShortCode);

public boolean isCommodityDerivativeIndicator();
public void setCommodityDerivativeIndicator(boolean commodityDerivativeIndicator);
public boolean isAncillaryTrading();
public void setAncillaryTrading(boolean ancillaryTrading);





  /**
   * Codes for setOrderSpecificationType and getOrderSpecificationType; since they are plain ints,
   * the type system won't reject a value outside 0 to 4.
   */
  public static final int ORDER_SPEC_TYPE_NORMAL = 0;

  public static final int ORDER_SPEC_TYPE_ICEBERG = 1;

  public static final int ORDER_SPEC_TYPE_RANDOMIZED_ICEBERG = 2;


  public static final int ORDER_SPEC_TYPE_RESERVED_QTY = 3;
  public static final int ORDER_SPEC_TYPE_LIMIT_FAS = 4;

  public static final String SPECULATIVE_HEDGE_CHANGE = "SPECULATIVE_HEDGE_CHANGE";
  public static final String FX_MODE_PROPERTY = "FX_MODE";

  /**
   * Minimum values named per mode; both are 0.
   */
  public static final int NORMAL_MIN_VALUE = 0;
  public static final int AMEND_MIN_VALUE = 0;

  public static final String IMPLIED_PRICES_PROPERTY = "IMPLIEDS";

}
