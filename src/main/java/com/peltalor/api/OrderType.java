/*
 * Describes an order kind by a name, an exchange and a numeric id, and the id drives the
 * classification methods, which switch on it against the ORDER_TYPE constants. Constructors chain
 * from the two-argument form upward, and each layer sets more of the input counts and flags that
 * callers read back through getters such as getNumPricesReqd. Display text is looked up lazily in
 * a resource bundle keyed by the id, falls back to the raw type string, and is what toString
 * returns. Algo queries are forwarded to an optional delegate, or answered with null when there is
 * none.
 */
package com.peltalor.api;

import com.peltalor.util.DisplayNamed;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This abstract class is used as the base class to all order types handled by ATS, like market orders, limit orders and synthetic orders.
 */ 

public abstract class OrderType implements DisplayNamed, Expirable, Algo{
    
    /**
     * Loaded as each instance is created, before any constructor body runs;
     * ResourceBundle.getBundle throws MissingResourceException when the bundle cannot be found, so
     * construction fails at that point.
     */
    private ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    
    /**
     * Filled by the first successful getFullDisplayName call and kept afterwards, so a later
     * setOrderTypeId does not change the name already shown.
     */
    private String displayName;

    /**
     * Ids are compared with == in the switch methods below. Every value in this list is distinct,
     * but the list is neither contiguous nor sorted (152 sits between 75 and 78), so check
     * existing values before adding a new one.
     */
    public static final int ORDER_TYPE_OCO = 0;
    public static final int ORDER_TYPE_MARKET = 1;
    public static final int ORDER_TYPE_LIMIT = 2;
    public static final int ORDER_TYPE_LIMIT_FAK = 3;
    public static final int ORDER_TYPE_LIMIT_FOK = 4;
    public static final int ORDER_TYPE_STOP = 5;
    public static final int ORDER_TYPE_SYNTHETIC_STOP = 6;
    public static final int ORDER_TYPE_SYNTHETIC_STOP_LIMIT = 7;
    public static final int ORDER_TYPE_MIT = 8;
    public static final int ORDER_TYPE_SYNTHETIC_MIT = 9;
    public static final int ORDER_TYPE_MARKET_FOK = 10;
    public static final int ORDER_TYPE_MOO = 11;
    public static final int ORDER_TYPE_IOC = 12;
    public static final int ORDER_TYPE_STOP_RISE = 13;
    public static final int ORDER_TYPE_STOP_FALL = 14;
    public static final int ORDER_TYPE_RFQ = 15;
    public static final int ORDER_TYPE_STOP_LIMIT = 16;
    public static final int ORDER_TYPE_LIMIT_AT_OPEN = 17;
    public static final int ORDER_TYPE_MLM = 18;
    public static final int ORDER_TYPE_SYNTHETIC_MLM = 19;
    public static final int ORDER_TYPE_GOOD_IN_SESSION = 20;
    public static final int ORDER_TYPE_GOOD_NUMBERED_SESSIONS = 21;
    public static final int ORDER_TYPE_STRATEGY_PATS = 22;
    public static final int ORDER_TYPE_STRATEGY_CREATEOR = 23;
    public static final int ORDER_TYPE_FX_RFQ = 24;
    public static final int ORDER_TYPE_CUSTOMER_REQUEST = 26;
    public static final int ORDER_TYPE_SYOMS_STOP = 27;
    public static final int ORDER_TYPE_SYOMS_STOP_LIMIT = 28;
    public static final int ORDER_TYPE_SYOMS_MIT = 29;
    public static final int ORDER_TYPE_FUNARI = 33;
    public static final int ORDER_TYPE_GOOD_IN_AM = 40;
    public static final int ORDER_TYPE_GOOD_IN_PM = 41;
    public static final int ORDER_TYPE_CROSSING = 42;
    public static final int ORDER_TYPE_BASIS = 43;
    public static final int ORDER_TYPE_BLOCK = 44;
    public static final int ORDER_TYPE_AGAINST_ACTUAL = 45;
    public static final int ORDER_TYPE_EFS = 46;
    public static final int ORDER_TYPE_RFQI = 47;
    public static final int ORDER_TYPE_RFQT = 48;
    public static final int ORDER_TYPE_ASSET_ALLOCATION = 49;
    public static final int ORDER_TYPE_GTC_STOP_LIMIT = 50;
    public static final int ORDER_TYPE_GTC_LIMIT = 51;
    public static final int ORDER_TYPE_GTC_STOP = 52;
    public static final int ORDER_TYPE_GTD_STOP_LIMIT = 53;
    public static final int ORDER_TYPE_GTD_LIMIT = 54;
    public static final int ORDER_TYPE_GTD_STOP = 55;
    public static final int ORDER_TYPE_SYOMS_GTC_STOP = 70;
    public static final int ORDER_TYPE_SYOMS_GTD_STOP = 71;
    public static final int ORDER_TYPE_SYOMS_GTC_STOP_LIMIT = 72;
    public static final int ORDER_TYPE_SYOMS_GTD_STOP_LIMIT = 73;
    public static final int ORDER_TYPE_SYOMS_TIMED = 74;
    public static final int ORDER_TYPE_SYOMS_TIMED_LIMIT = 75;
    public static final int ORDER_TYPE_SYOMS_TIMED_SLICE = 152;
    public static final int ORDER_TYPE_SYOMS_TIMED_STOP = 78;
    public static final int ORDER_TYPE_SYOMS_TIMED_STOP_LIMIT = 79;
    public static final int ORDER_TYPE_SYOMS_GTC_LIMIT = 80;
    public static final int ORDER_TYPE_TRG_LE_STP = 88;
    public static final int ORDER_TYPE_TRG_GE_STP = 89;
    public static final int ORDER_TYPE_LIMIT_ON_OPEN = 106;
    public static final int ORDER_TYPE_LIMIT_ON_CLOSE = 107;
    public static final int ORDER_TYPE_MARKET_FAK = 101;
    public static final int ORDER_TYPE_STOP_LIMIT_FAK = 102;
    public static final int ORDER_TYPE_MOC = 104;
    public static final int ORDER_TYPE_STOP_LIMIT_ALL_OR_NONE = 111;
    public static final int ORDER_TYPE_STOP_LIMIT_ON_OPEN = 112;
    public static final int ORDER_TYPE_STOP_LIMIT_ON_CLOSE = 113;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT = 121;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_FOK = 123;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_FAK = 124;
    public static final int ORDER_TYPE_MARKET_TO_LIMIT_MOO = 125;
    public static final int ORDER_TYPE_STOP_FOK = 128;
    public static final int ORDER_TYPE_STOP_FAK = 129;
    public static final int ORDER_TYPE_ICEBERG = 130;
    public static final int ORDER_TYPE_GHOST = 131;
    public static final int ORDER_TYPE_SYOMS_TRAILING_STOP = 133;
    public static final int ORDER_TYPE_SYOMS_PROTECTION = 134;
    public static final int ORDER_TYPE_SYOMS_WITH_A_TICK = 151;
    public static final int ORDER_TYPE_LIMIT_FAS = 140;
    public static final int ORDER_TYPE_RESERVED_QTY = 149;
    public static final int ORDER_TYPE_SSO_OPEN = 160;
    public static final int ORDER_TYPE_SSO_CLOSE = 161;
    public static final int ORDER_TYPE_GTC_RESERVED_QTY = 171;
    public static final int ORDER_TYPE_GTD_RESERVED_QTY = 172;
    public static final int ORDER_TYPE_MARKET_AT_BEST_FOK = 180;
    public static final int ORDER_TYPE_MARKET_AT_BEST_FAK = 181;
    public static final int ORDER_TYPE_STOP_MARKET_TO_LIMIT = 183;
    public static final int ORDER_TYPE_STOP_MARKET_AT_BEST = 184;
    public static final int ORDER_TYPE_GTC_STOP_MARKET_AT_BEST = 185;
    public static final int ORDER_TYPE_GTD_STOP_MARKET_AT_BEST = 186;
    public static final int ORDER_TYPE_STOP_LIMIT_ICEBERG = 187;
    public static final int ORDER_TYPE_ON_CLOSE = 188;
    public static final int ORDER_TYPE_MARKET_IN_FIX = 189;
    public static final int ORDER_TYPE_LIMIT_IN_FIX = 190;
    public static final int ORDER_TYPE_STOP_MARKET = 191;
    public static final int ORDER_TYPE_GTC_STOP_XTUR = 192;
    public static final int ORDER_TYPE_GTD_STOP_XTUR = 193;
    public static final int ORDER_TYPE_EUREX_BLOCK = 200;
    public static final int ORDER_TYPE_OCO_LIMIT_STOP = 201;
    public static final int ORDER_TYPE_BROKER_INT_LIMIT = 202;
    public static final int ORDER_TYPE_MARKET_FAS = 216;
    public static final int ORDER_TYPE_GTC_MARKET = 217;
    public static final int ORDER_TYPE_GTD_MARKET = 218;
    public static final int ORDER_TYPE_STOP_LIMIT_FOK = 219;
    /**
     * These eight ids, 500 to 507, are exactly the set that isFixAlgo accepts.
     */
    public static final int ORDER_TYPE_VWAP_AGGRESIVE = 500;
    public static final int ORDER_TYPE_VWAP_NORMAL = 501;
    public static final int ORDER_TYPE_VWAP_SLIDING_PEG = 502;
    public static final int ORDER_TYPE_VWAP_PATIENT = 503;
    public static final int ORDER_TYPE_TWAP_AGGRESIVE = 504;
    public static final int ORDER_TYPE_TWAP_NORMAL = 505;
    public static final int ORDER_TYPE_TWAP_SLIDING_PEG = 506;
    public static final int ORDER_TYPE_TWAP_PATIENT = 507;
    /**
     * Ids from 10000 upward are separate from the lower exchange-style codes. BRACKET, BEP_LIMIT
     * and BEP_MARKET in this range are among the ids that isAPIAlgoOrder accepts.
     */
    public static final int ORDER_TYPE_MEL = 10000;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_LIMIT = 10001;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_STOP = 10002;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_STOP_LIMIT = 10003;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_SYNTHETIC_STOP = 10004;
    public static final int ORDER_TYPE_OCO_LIMIT_VS_SYNTHETIC_STOP_LIMIT = 10005; 
    public static final int ORDER_TYPE_TRAILING_STOP = 10006;
    public static final int ORDER_TYPE_TRAILING_STOP_LIMIT = 10007;
    public static final int ORDER_TYPE_PRISM = 207;
    
    public static final int ORDER_TYPE_PRISM_STOP = 10009;
    
    public static final int ORDER_TYPE_BRACKET = 10010;
    public static final int ORDER_TYPE_POSITION_PROTECTION = 10011;
    public static final int ORDER_TYPE_ORDER_PROTECTION = 10012;
    public static final int ORDER_TYPE_BEP_LIMIT = 10013;
    public static final int ORDER_TYPE_BEP_MARKET = 10014;
    public static final int ORDER_TYPE_PRISM_ICEBERG = 208;
    public static final int ORDER_TYPE_SYOMS_GTC_STOP_GTCL = 220;

    /**
     * Ticket types are numbered apart from order type ids and start at 1, because setTicketTypeId
     * refuses 0 and negative values.
     */
    public static final int TICKET_TYPE_NORMAL = 1;
    public static final int TICKET_TYPE_ICEBERG = 2;
    public static final int TICKET_TYPE_GHOST = 3;
    public static final int TICKET_TYPE_RESERVED_QTY = 4;
    public static final int TICKET_TYPE_LIMIT_FAS = 5;

    /**
     * Lists all five ticket constants. setTicketTypeId does not consult this array, so any
     * positive value is stored even if it is not in it.
     */
    public static final int[] ALL_TICKET_TYPES = {
        TICKET_TYPE_NORMAL, 
        TICKET_TYPE_ICEBERG, 
        TICKET_TYPE_GHOST, 
        TICKET_TYPE_RESERVED_QTY, 
        TICKET_TYPE_LIMIT_FAS,
    };

    
    /**
     * Starts at NORMAL (1), and the setter only ever replaces it with a positive value.
     */
    protected int ticketTypeId = TICKET_TYPE_NORMAL;

    public void setTicketTypeId(int tt) {
        // For example, setTicketTypeId(0) or setTicketTypeId(-3) leaves the current value
        // unchanged, while setTicketTypeId(2) stores ICEBERG.
        if (tt > 0) { ticketTypeId = tt; }
    }
    
    public int getTicketTypeId() {
        return ticketTypeId;
    }

    /**
     * Target for getAlgoTags and getAlgoConstants; while it is null, both of those methods return
     * null.
     */
    protected Algo algoDelegate = null;
    
    /**
     * Changed through the protected setMutliDayOrder, so only subclasses and same-package code can
     * set it through that method.
     */
    protected boolean isMultiDayOrder = false;
    
    protected String orderType; 
    
    protected String exchangeName;  
    
    /**
     * Read by every id-based check in this class. The two-argument constructor leaves it at 0,
     * which is the value of ORDER_TYPE_OCO, so isOCO reports true until setOrderTypeId is called.
     */
    protected int orderTypeId;  
    
    /**
     * Volume, date and time counts tell callers how many inputs of each kind an order of this type
     * needs; they are set by the longer constructors or by their setters.
     */
    protected int numVolumesReqd;
    
    protected int numDatesReqd;
    
    protected int numTimesReqd; 
    
    protected boolean timeTriggered;
    
    protected boolean realSynthetic;
    
    /**
     * Stored as passed, and the getter returns the same array reference, so changes made by a
     * caller to the array are visible here.
     */
    protected String [] amendableOrderTypes;
    
     // if the order type is created and only supported by ATS / PATS
    protected boolean patsOrderType = true;
    
    // if the order type is created by ATS / PATS 
    protected boolean autoCreated; 
    /**
     * Holds one entry per price input. Its length gives getNumPricesReqd, except for wholesale
     * types, and getPriceType indexes straight into it.
     */
    protected OrderPriceType [] priceTypes; 
  
    /**
     * Sets only the name and exchange, so the id stays 0 and priceTypes stays null, which makes
     * getNumPricesReqd return 0.
     */
    protected OrderType(String orderType, String exchangeName) {
        super();
        this.orderType    = orderType;
        this.exchangeName = exchangeName;
    }
    
    protected OrderType(String orderType, String exchangeName, int orderTypeId){
        super();
        this.orderType    = orderType;
        this.exchangeName = exchangeName;
        this.orderTypeId  = orderTypeId;
    }
    
    /**
     * Chains to the two-argument form, then sets the ticket type to NORMAL along with the id,
     * price types and volume count.
     */
    protected OrderType(String orderType,String exchangeName,int orderTypeId,OrderPriceType[] priceTypes,int numVolumesReqd){
        this(orderType,exchangeName);
        this.ticketTypeId   = TICKET_TYPE_NORMAL;
        this.orderTypeId    = orderTypeId;
        this.priceTypes     = priceTypes; 
        this.numVolumesReqd = numVolumesReqd; 
    }

    /**
     * Passes false for patsOrderType, which overrides the field's default of true, so types built
     * this way report isPatsOrderType false unless setPatsOrderType is called later.
     */
    protected OrderType(String orderType,String exchangeName,int orderTypeId,OrderPriceType[] priceTypes,int numVolumesReqd,int numDatesReqd
                                                    ,int numTimesReqd,boolean autoCreated,boolean timeTriggered,boolean realSynthetic){
        this(orderType,exchangeName,orderTypeId,priceTypes,numVolumesReqd,numDatesReqd,numTimesReqd,autoCreated,timeTriggered,realSynthetic,false);
    }
    
    
    /**
     * Runs the five-argument constructor first, so that name, exchange, id, price types, volume
     * count and ticket type are in place before the remaining counts and flags are assigned.
     */
    protected OrderType(String orderType,String exchangeName,int orderTypeId,OrderPriceType[] priceTypes,int numVolumesReqd,int numDatesReqd
                                                    ,int numTimesReqd,boolean autoCreated,boolean timeTriggered,boolean realSynthetic,boolean patsOrderType){
        this(orderType,exchangeName,orderTypeId,priceTypes,numVolumesReqd); 
        this.numDatesReqd   = numDatesReqd;
        this.numTimesReqd   = numTimesReqd;
        this.autoCreated    = autoCreated;
        this.timeTriggered  = timeTriggered;
        this.realSynthetic  = realSynthetic;
        this.patsOrderType  = patsOrderType;
    }
    
     
    public String getOrderType(){
        return orderType;
    }
    
    public String getExchangeName(){
        return exchangeName;
    }
    
    public int getOrderTypeId(){
        return orderTypeId;
    }
    
    public String[] getAmendableOrderTypes(){
        return amendableOrderTypes;
    }
    
    public void setAmendableOrderTypes(String[] amendableOrderTypes){
        this.amendableOrderTypes = amendableOrderTypes;
    }    
    
    /**
     * Returns 0 when no price types are set. Wholesale ids need a single price whatever the array
     * holds, so a BLOCK type (44) with two price types returns 1, while a non-wholesale type with
     * two returns 2.
     */
    public int getNumPricesReqd(){
        if (priceTypes == null) return 0; 
        return isWholeSale() ? 1 : priceTypes.length;
    }
    
    public int getNumVolumesReqd(){
        return numVolumesReqd;
    }
    
    public int getNumDatesReqd(){
        return numDatesReqd;
    }
    
    public int getNumTimesReqd(){
        return numTimesReqd;
    }

    /**
     * Only OCO_LIMIT_VS_LIMIT (10001) needs two tradables; the other OCO variants, 10002 to 10005,
     * return 1.
     */
    public int getNumbOfTradablesReqd() {
        if ( orderTypeId == OrderType.ORDER_TYPE_OCO_LIMIT_VS_LIMIT ) return 2;
        return 1;
    }
    
    /**
     * Decided by the id alone and independent of the realSynthetic flag. PRISM (207) counts as
     * synthetic here, but the SYOMS stop ids do not.
     */
    public boolean isSynthetic(){
        switch (orderTypeId){
            case ORDER_TYPE_SYNTHETIC_STOP:
            case ORDER_TYPE_SYNTHETIC_STOP_LIMIT:
            case ORDER_TYPE_SYNTHETIC_MIT:
            case ORDER_TYPE_PRISM:
                return true;
        }
        return false;
    }
    
    public boolean isMultiDayOrder() {
        return isMultiDayOrder;
    }
    
    protected void setMutliDayOrder(boolean value) {
        isMultiDayOrder = value;
    }
    
    /**
     * Delegates to the static form, so callers that hold only an id get the same answer as callers
     * that hold an instance.
     */
    public boolean isStop() {
        return isStop(this.orderTypeId);
    }
    
    /**
     * Ten GTC ids, both exchange and SYOMS variants, are accepted. GTD ids are not, so GTD_LIMIT
     * (54) returns false.
     */
    public boolean isGTCOrder() {
        switch (orderTypeId) {
            case OrderType.ORDER_TYPE_GTC_LIMIT:
            case OrderType.ORDER_TYPE_GTC_STOP:
            case OrderType.ORDER_TYPE_GTC_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_GTC_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP_GTCL:
            case OrderType.ORDER_TYPE_GTC_RESERVED_QTY:
            case OrderType.ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_GTC_STOP_XTUR:
                return true;
        }        return false;
    } 

    /**
     * Covers plain, GTC, GTD, SYOMS, timed, trailing and PRISM stop ids. MIT (8) is not listed
     * here, although isStopMarket accepts it.
     */
    public static boolean isStop(int _oType) {
        switch(_oType) {
            case OrderType.ORDER_TYPE_STOP:
            case OrderType.ORDER_TYPE_SYNTHETIC_STOP:
            case OrderType.ORDER_TYPE_SYNTHETIC_STOP_LIMIT:
            case OrderType.ORDER_TYPE_STOP_RISE:
            case OrderType.ORDER_TYPE_STOP_FALL:
            case OrderType.ORDER_TYPE_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_STOP:
            case OrderType.ORDER_TYPE_SYOMS_STOP_LIMIT:
            case OrderType.ORDER_TYPE_STOP_LIMIT_FAK:
            case OrderType.ORDER_TYPE_GTC_STOP_LIMIT:
            case OrderType.ORDER_TYPE_GTC_STOP:
            case OrderType.ORDER_TYPE_GTD_STOP_LIMIT:
            case OrderType.ORDER_TYPE_GTD_STOP:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP:
            case OrderType.ORDER_TYPE_SYOMS_GTD_STOP:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_GTD_STOP_LIMIT:
            case OrderType.ORDER_TYPE_SYOMS_TIMED_STOP:
            case OrderType.ORDER_TYPE_SYOMS_TIMED_STOP_LIMIT:
            case OrderType.ORDER_TYPE_STOP_LIMIT_ON_OPEN:
            case OrderType.ORDER_TYPE_STOP_LIMIT_ON_CLOSE:
            case OrderType.ORDER_TYPE_STOP_FOK:
            case OrderType.ORDER_TYPE_STOP_FAK:
            case OrderType.ORDER_TYPE_SYOMS_TRAILING_STOP:
            case OrderType.ORDER_TYPE_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_GTD_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_STOP_LIMIT_ICEBERG:
            case OrderType.ORDER_TYPE_STOP_MARKET:
            case OrderType.ORDER_TYPE_GTC_STOP_XTUR:
            case OrderType.ORDER_TYPE_GTD_STOP_XTUR:
            case OrderType.ORDER_TYPE_STOP_LIMIT_FOK:
            case OrderType.ORDER_TYPE_TRAILING_STOP:
            case OrderType.ORDER_TYPE_TRAILING_STOP_LIMIT:
            case OrderType.ORDER_TYPE_PRISM_STOP:
            case OrderType.ORDER_TYPE_SYOMS_GTC_STOP_GTCL:
            return true;
        }
        return false;
    }
    public boolean isStopMarket() {
        return isStopMarket(this.orderTypeId); 
    }
    
    /**
     * Includes SYOMS_TIMED (74) and the GTC and GTD market ids, but no stop-market ids; those are
     * answered by isStopMarket.
     */
    public boolean isMarket() {
        switch (orderTypeId) {
            case ORDER_TYPE_MARKET:
            case ORDER_TYPE_MARKET_FOK:
            case ORDER_TYPE_MOO:
            case ORDER_TYPE_MOC:
            case ORDER_TYPE_MARKET_FAK:
            case ORDER_TYPE_SYOMS_TIMED:
            case ORDER_TYPE_MARKET_TO_LIMIT:
            case ORDER_TYPE_MARKET_TO_LIMIT_FOK:
            case ORDER_TYPE_MARKET_TO_LIMIT_FAK:
            case ORDER_TYPE_GTC_MARKET:
            case ORDER_TYPE_GTD_MARKET:
                return true;
            default:
                return false;
        }
    }
   
    /**
     * Accepts MIT (8) and BRACKET (10010) as well as the stop-market ids. Plain STOP (5) is not
     * listed, so for id 5 isStop returns true while isStopMarket returns false.
     */
    public static boolean isStopMarket(int _oType) {
        switch (_oType) {
            case OrderType.ORDER_TYPE_GTC_STOP:
            case OrderType.ORDER_TYPE_GTC_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_GTC_STOP_XTUR:
            case OrderType.ORDER_TYPE_GTD_STOP:
            case OrderType.ORDER_TYPE_GTD_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_GTD_STOP_XTUR:
            case OrderType.ORDER_TYPE_MIT:
            case OrderType.ORDER_TYPE_STOP_MARKET_AT_BEST:
            case OrderType.ORDER_TYPE_STOP_MARKET:
            case OrderType.ORDER_TYPE_BRACKET:
                return true;
            default:
                return false;
        }
    }
    
    public boolean isTimeTriggered() {
        return timeTriggered;
    }
    
    public boolean isRealSynthetic() {
        return realSynthetic;
    }

    public boolean isPatsOrderType() {
        return patsOrderType;
    }

    public boolean isAutoCreated() {
        return autoCreated;
    }

    /**
     * Two instances are equal when id, type string and exchange all match. equals is called on
     * this instance's orderType and exchangeName, so both must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OrderType)) return false;
        OrderType ot = (OrderType)o;
        return ot.orderTypeId == orderTypeId
            && orderType.equals(ot.orderType)
            && exchangeName.equals(ot.exchangeName);
    }
    /**
     * Built only from the three fields that equals compares, so instances that are equal get equal
     * hash codes.
     */
    @Override
    public int hashCode() {
        return exchangeName.hashCode() << 8 +
               orderType.hashCode() << 8 +
               orderTypeId; 
    }
    
    @Override
    public String toString() {
        // Resolves through getShortDisplayName to getFullDisplayName, so the string form is the
        // bundle name or, failing that, the raw type string.
        return getShortDisplayName();
    } 
    
    // getShortDisplayName returns the full display name as well
    public String getShortDisplayName() {
        return getFullDisplayName();
    }
    
    @Override
    public String getFullDisplayName() {
        // For id 2 the key looked up is "OrderType_2". If the key is missing, the raw orderType is
        // used instead. If that fallback is itself null, nothing is cached and the next call
        // repeats the lookup.
        if (displayName == null) {
            try {
                displayName = bundle.getString("OrderType_" + getOrderTypeId());
            }
            catch(MissingResourceException ex) {
                displayName = orderType;
            }
        }
        return displayName;
    }
    
    /**
     * Has no bounds or null check: a null array or an index outside 0 to length-1 throws a runtime
     * exception. For wholesale types, getNumPricesReqd counts only index 0.
     */
    public OrderPriceType getPriceType(int priceLocationIndex) {
        return priceTypes[priceLocationIndex];
    } 
    
    /**
     * Package-private and returns 1 for every id, whereas getNumbOfTradablesReqd returns 2 for
     * 10001.
     */
    int getNumbOfTradablesReq() {
        return 1;
    }
    
    /**
     * Only LIMIT (2), GTC_LIMIT (51) and GTD_LIMIT (54) qualify; every other id, including the
     * stop-limit ids, returns false.
     */
    public static boolean isThisOrderTypeProtectable(int orderType) {
        if (orderType == OrderType.ORDER_TYPE_GTC_LIMIT || 
            orderType == OrderType.ORDER_TYPE_GTD_LIMIT || 
            orderType == OrderType.ORDER_TYPE_LIMIT) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * True only for GTD_LIMIT (54); the GTD stop, stop-limit and market ids return false.
     */
    public boolean isGTD() {
        return this.orderTypeId == ORDER_TYPE_GTD_LIMIT;
    }

    public void setAutoCreated(boolean autoCreated) {
        this.autoCreated = autoCreated;
    }

    public void setNumDatesReqd(int numDatesReqd) {
        this.numDatesReqd = numDatesReqd;
    }

    public void setNumTimesReqd(int numTimesReqd) {
        this.numTimesReqd = numTimesReqd;
    }

    public void setNumVolumesReqd(int numVolumesReqd) {
        this.numVolumesReqd = numVolumesReqd;
    }

    /**
     * Changing the id immediately changes every id-based check, but not a display name that has
     * already been cached.
     */
    public void setOrderTypeId(int orderTypeId) {
        this.orderTypeId = orderTypeId;
    }

    /**
     * Replaces the array reference, which changes what getNumPricesReqd and getPriceType report
     * from the next call on.
     */
    public void setPriceTypes(OrderPriceType[] priceTypes) {
        this.priceTypes = priceTypes;
    }

    public void setRealSynthetic(boolean realSynthetic) {
        this.realSynthetic = realSynthetic;
    }

    /**
     * @param patsOrderType The patsOrderType to set.
     */
    public void setPatsOrderType(boolean patsOrderType) {
        this.patsOrderType = patsOrderType;
    }

    public void setTimeTriggered(boolean timeTriggered) {
        this.timeTriggered = timeTriggered;
    }

    /* (non-Javadoc)
     * @see com.peltalor.api.Algo#getAlgoTags()
     */
    @Override
    public List<AlgoTag> getAlgoTags() throws ServiceException {
        // Any ServiceException thrown by the delegate propagates to the caller unchanged.
        if (algoDelegate != null) {
            return algoDelegate.getAlgoTags();
        } else {
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.peltalor.api.Algo#getAlgoConstants()
     */    
    @Override
    public List<AlgoValue> getAlgoConstants() throws ServiceException {
        if (algoDelegate != null) {
            return algoDelegate.getAlgoConstants();
        } else {
            return null;
        } 
    }
    
    /**
     * These three methods return fixed defaults: not an algo, inactive supported, and -1 meaning
     * no recommended sub-order type. Subclasses can override them.
     */
    public boolean isAlgo() {
        return false;
    }
    
    public boolean isInactiveSupported() {
        return true;
    }
    
    public int getRecommendedSubOrderType() {
        return -1;
    }
    
    public boolean isBrokerIntervention() {
        return isBrokerIntervention(this.orderTypeId);       
    }
    
    /**
     * Only BROKER_INT_LIMIT (202) matches.
     */
    public static boolean isBrokerIntervention(int orderType) {
        return orderType == OrderType.ORDER_TYPE_BROKER_INT_LIMIT;
    }
    
    public boolean isOCO() {
        return isOCO(this.orderTypeId);
    }
    
    /**
     * Matches only the generic OCO id 0, not the OCO_LIMIT_VS variants from 10001 to 10005 or
     * OCO_LIMIT_STOP (201).
     */
    public static boolean isOCO(int orderType) {
        return orderType == OrderType.ORDER_TYPE_OCO;
    }

    public boolean isFixAlgo() {
        return isFixAlgo(this.orderTypeId);
    }
    
    /**
     * Covers CROSSING, BASIS, BLOCK, AGAINST_ACTUAL, EFS and ASSET_ALLOCATION (42 to 46 and 49).
     * RFQI and RFQT (47 and 48) fall outside it, even though their ids sit in the same range.
     */
    public boolean isWholeSale() {
        switch(orderTypeId) {
            case ORDER_TYPE_CROSSING:
            case ORDER_TYPE_BASIS:
            case ORDER_TYPE_BLOCK:
            case ORDER_TYPE_AGAINST_ACTUAL:
            case ORDER_TYPE_EFS:
            case ORDER_TYPE_ASSET_ALLOCATION:
                return true;
            default:
                return false;
        }
    }    
    
    /**
     * True exactly for the VWAP and TWAP ids 500 to 507; any other id, including the SYOMS timed
     * ids, returns false.
     */
    public static boolean isFixAlgo(int orderType) {
        return (orderType == ORDER_TYPE_VWAP_NORMAL ) || 
                (orderType == ORDER_TYPE_VWAP_AGGRESIVE ) || 
                (orderType == ORDER_TYPE_VWAP_PATIENT ) || 
                (orderType == ORDER_TYPE_VWAP_SLIDING_PEG ) || 
                (orderType == ORDER_TYPE_TWAP_NORMAL ) || 
                (orderType == ORDER_TYPE_TWAP_AGGRESIVE ) || 
                (orderType == ORDER_TYPE_TWAP_PATIENT ) || 
                (orderType == ORDER_TYPE_TWAP_SLIDING_PEG );
    }
        
    /**
     * A null order returns false. The check reads the id from the order's type: OCO (0), PRISM
     * (207), PRISM_ICEBERG (208), BEP_LIMIT and BEP_MARKET (10013 and 10014) and BRACKET (10010)
     * qualify, while the FIX algo ids 500 to 507 do not.
     */
    public static boolean isAPIAlgoOrder(Order o) {
        if (o == null) {
            return false;
        }
        
        //Look at the order's order type id
        int type  = o.getOrderType().getOrderTypeId();
        switch (type) {
            case ORDER_TYPE_OCO:
            case ORDER_TYPE_PRISM:
            case ORDER_TYPE_PRISM_ICEBERG:
            case OrderType.ORDER_TYPE_BEP_MARKET:
            case OrderType.ORDER_TYPE_BEP_LIMIT:
            case ORDER_TYPE_BRACKET:
                return true;
            default:
                return false;
        }
    }
}
