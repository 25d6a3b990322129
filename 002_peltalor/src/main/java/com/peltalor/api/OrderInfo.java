package com.peltalor.api;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Details of an order.
 */
public abstract class OrderInfo implements IndexedField, Cloneable {
	
	private static final Logger logger = Logger.getLogger(OrderInfo.class);
	
	/** The base index of price identifiers */
	public static final int ORDER_PRICE_BASE = 0x8000;
	
	/** The price */
	public static final int ORDER_PRICE = ORDER_PRICE_BASE;

	/** The secondary price */
	public static final int ORDER_PRICE2 = ORDER_PRICE_BASE+1;
	
	/** The average price of the order. */
	public static final int ORDER_AVERAGE_PRICE = ORDER_PRICE_BASE+2;
	
	public static final int ORDER_STATE_UNKNOWN = -1;
	
	/** The order has been queued for sending. */
	public static final int ORDER_STATE_QUEUED = 1;
	
	/** The order has been sent to the market */
	public static final int ORDER_STATE_SENT = 2;
	
	/** The order is working at the exchange. */
	public static final int ORDER_STATE_WORKING = 3;
	
	/** The order has been rejected. */
	public static final int ORDER_STATE_REJECTED = 4;
	
	/** The order has been fully cancelled. */
	public static final int ORDER_STATE_CANCELLED = 5;
	
	/** The order has been fully cancelled due to a balance fill decrement. */
	public static final int ORDER_STATE_BALANCE_CANCELLED = 6;
	
	/** The order has been partially filled at the market. */
	public static final int ORDER_STATE_PART_FILLED = 7;
	
	/** The order has been fully filled */
	public static final int ORDER_STATE_FILLED = 8;
	
	/** Order cancellation pending */
	public static final int ORDER_STATE_CANCEL_PENDING = 9;
	
	/** Order amendment pending */
	public static final int ORDER_STATE_AMEND_PENDING = 10;
	
	public static final int ORDER_STATE_UNCONFIRMED_FILLED = 11;
	public static final int ORDER_STATE_UNCONFIRMED_PART_FILLED = 12;
	
	public static final int ORDER_STATE_HELD = 13;
	public static final int ORDER_STATE_CANCELLED_HELD = 14;
	public static final int ORDER_STATE_INACTIVE = 15;
	public static final int ORDER_STATE_CANCELLED_INACTIVE = 16;
	public static final int ORDER_STATE_PART_REJECTED = 17;
	public static final int ORDER_STATE_PARKED = 18;
	public static final int ORDER_STATE_CANCELLED_PARKED = 19;
	public static final int ORDER_STATE_AWAITING_CONFIRMATION = 20;
	public static final int ORDER_STATE_STOPPED = 21;
	public static final int ORDER_STATE_ERROR = 23;
	
	public static final int ORDER_STATE_EXTERNAL_CANCELLED = 24;
	public static final int ORDER_STATE_REMOTE_INACTIVE = 25;
	public static final int ORDER_STATE_RFQ_ACCEPTED = 26;
	
	/** The total number of defined order states. */
	public static final int TOTAL_ORDER_STATES = 26;
	
	public static final int TOTAL_SUB_ORDER_STATES = 16;
	
	/** The order has been sent to syoms which is holding it pending a trigger condition. */
	public static final int SYOMS_PENDING = 1;
	
	/** The order has been sent to syoms which has triggered the order but has not sent it yet. */
	public static final int SYOMS_TRIGGERED = 2;
	
	/** The order has been sent to syoms and the order is working. */
	public static final int SYOMS_WORKING = 4;
	
	/** The order has not been sent to SYOMS. */
	public static final int NOT_A_SYOMS_ORDER = 0;
	
	private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

	/**
	 * Replaces the bundle used by later lookups in the default locale and by the open/close and
	 * spec/hedge labels.
	 */
	public static void reloadBundle() {
		resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
	}
	
	/**
	 * These values are bit flags to be combined with |; new flags need an unused power of two.
	 */
	public static final int ORDER_AMEND_NONE = 0;
	public static final int ORDER_AMEND_ACCOUNT = 1;
	public static final int ORDER_AMEND_OPEN_CLOSE = 2;
	public static final int ORDER_AMEND_LOTS = 4;
	public static final int ORDER_AMEND_PRICE = 8;
	public static final int ORDER_AMEND_PRICE2 = 16;
	public static final int ORDER_AMEND_REFERENCE = 32;
	/** The same as {@link #ORDER_AMEND_REFERENCE}. */
	public static final int ORDER_AMEND_BIG_REFERENCE = 32;	
	public static final int ORDER_AMEND_CLIP_SIZE = 64;	
	/**
	 * All bits set, so every ORDER_AMEND_ flag tests as present.
	 */
	public static final int ORDER_AMEND_ALL = -1;
	
	/** The same as {@link #ORDER_AMEND_CLIP_SIZE}. */
	public static final int ORDER_AMEND_TIME = 64;	
	public static final int ORDER_AMEND_PRIORITY = 128;
	public static final int ORDER_AMEND_ORDER_TYPE = 256;
	
	public static final int OPEN_CLOSE_OPEN = 0;
	public static final int OPEN_CLOSE_CLOSE = 1;
	/** Close yesterday trades only */
	public static final int OPEN_CLOSE_CLOSE_YEST = 7;
	
	public static final int OPEN_CLOSE_UNDEFINED = 2;
	public static final int OPEN_SPECULATIVE = 3;
	public static final int OPEN_HEDGE = 4;
	public static final int CLOSE_SPECULATIVE = 5;
	public static final int CLOSE_HEDGE = 6;
	
	/** Used to store description strings for order states in the current locale. */
	private static String[] stateDescriptions;
	private static String[] shortStateDescriptions;
	private static String[] shortSubStateDescriptions;
	
	/** States the allowed amendable fields. */
	protected int amendableFields = -1;
	
	/** The route this order will be sent to by default. This is a free text field. */
	protected String orderRoute;
	
	protected int orderState;

	/** The previous state of the order. */
	protected int previousOrderState;
	
	/** The time the order entry/update was sent from the workstation. */
	protected Date timeSent;
	
	/** The time the order entry/update was received by the host program. */
	protected Date timeHostReceived;
	
	/** The time the order entry/update was received at the exchange/market. */
	protected Date timeExchangeReceived;
	
	/** The time the order entry/update was ACK'd by the exchange/market. */
	protected Date timeExchangeAck;
	
	/** The account being traded in. */
	protected AbstractTradable2 traderAccount;
	
	protected int index;
	protected int lots;
	protected int actualLots;
	
	/** The amount requested, before any filters were applied. */
	protected int amountRequested;
	
	protected int cancelledLots;
	protected int filledLots;
	
	/** The number of lots working on the market for this order. */
	protected int workingLots = -1;
	
	protected String patsId;
	protected String reason;
	protected Price price;
	protected Price price2;
	protected boolean averagePriceValid = true;
	protected Double averagePrice;
	protected int openClose;
	protected long sequence;
	protected Date gtd;
	protected String user;
	protected Price ticksOffMarket;
	protected Date startTime;
	protected String reference;
	
    protected Date syomsTriggerTime;
	protected String exchangeOrderId;
	protected String executionID;
	protected String esaReference;
	protected int substate;
	protected int syomsPriority = -1;
	protected Order2 orderType;
	protected ClipSizeSettings icebergAttributes;
	
	/** Whether the order has been triggered. */
	protected boolean triggered;
	
	protected String accountRefOne;
	protected String accountRefTwo;
	protected int updateAction;
	protected List<ExchangeField> extraOrderFields;
	
	/**
	 * Stored in subOrderIdentifier until a value is assigned. This is an instance field, not
	 * static, although its value is the same on every instance.
	 */
	public final char SUB_ORDER_IDENTIFIER_NOT_SET = (char) 0xFFFF;
	/**
	 * Orders of all types (parent orders and auto-created orders) can be tracked with a numeric string value to group orders from the same parent order together.
	 * This is for display purposes only and has no effect on the underlying order. 
	 */
	protected char subOrderIdentifier = SUB_ORDER_IDENTIFIER_NOT_SET;
	
	/** The position in the order history. */
	protected int orderHistoryPos = -1;
	
	/** The API index of the order. */
	protected int apiIndex;

	/** The key for the extra order fields. */
	public static final String EXCHANGE_FIELDS = "exchangeFields";
	
	public static final String BACK_OFFICE_ID = "backOfficeID";
	
	/** The key for the badge number value. */
	public static final String BADGE_NUMBER = "badgeNumber";
	
	/** Set to true during amend operations for any fields which are being updated. */
	private boolean updateDuringAmend = false;

	/** Algo transmission values. */
	protected List<AlgoValue> algoValues;

	/** Asset allocation information. */
	protected FixTags assetAllocationInfo;
	
	protected String bigReference;
	
	/*
	 * MiFID 2 fields.
	 */
	
	private String         clientOrderId;
	private String         timeInForce;
	private String         clientIdShortCode;
	private Character      clientIdType;
	private Character      commodityDerInd;
	private Character      dea;
	private String         executionDecision;
	private Character      executionDecisionType;
	private String         investmentDecision;
	private Character      investmentDecisionType;
	private Character      liquidityProvider;
	private Character      shortSelling;
	private Character      tradingCapacity;
	private String         waiverFlag;
	private Character      ancillaryTrading;
	private Timestamp requestInTimeStamp;
	private Timestamp requestOutTimeStamp;
	private Timestamp responseInTimeStamp;
	private Timestamp responseOutTimeStamp;
	private String extendedTxt;
	
	public static String getStateDescription(final int state) {
		return OrderInfo.getStateDescription(state, Locale.getDefault());
	}
	
	/**
	 * A locale other than the default is looked up directly in a bundle on every call and never
	 * cached; the default locale uses a lazily built array.
	 */
	public static String getStateDescription(final int state, Locale locale) {
		if (!Locale.getDefault().equals(locale)) {
			final ResourceBundle aResourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
			if (aResourceBundle.containsKey("OrderState_" + state)) {
				return aResourceBundle.getString("OrderState_" + state);
			}
			else {
				// Unknown states in a non-default locale give the same text as out-of-range states
				// in the default locale.
				return "(Illegal order state - " + state + ")";
			}			
		}
		else if (OrderInfo.stateDescriptions == null) {
			// The array is sized TOTAL_ORDER_STATES+1 so the highest state value can be used
			// directly as an index. States 22 and 0 have no named constant but still get an entry.
			OrderInfo.stateDescriptions = new String[OrderInfo.TOTAL_ORDER_STATES+1];
			for (int i = 0; i <= OrderInfo.TOTAL_ORDER_STATES; i++) {
				if (OrderInfo.resourceBundle.containsKey("OrderState_" + i)) {
					OrderInfo.stateDescriptions[i] = OrderInfo.resourceBundle.getString("OrderState_" + i);
				}
				else {
					// A missing bundle key shows as the state number followed by '?', for example
					// "22?", instead of failing.
					OrderInfo.stateDescriptions[i] = i + "?";
				}
			}
		}
		
		// Negative states, including ORDER_STATE_UNKNOWN (-1), fall outside the array and get the
		// illegal state text.
		if (state >= 0 && state < OrderInfo.stateDescriptions.length) {
			return OrderInfo.stateDescriptions[state];
		}
		else {
			return "(Illegal order state - " + state + ")";
		}
	}
	
	public static String getShortDescription(final int state) {
		return getShortDescription(state, Locale.getDefault());
	}
	
	/**
	 * Same lookup rules as getStateDescription, but with the ShortOrderState_ keys and their own
	 * cached array.
	 */
	public static String getShortDescription(final int state, Locale locale) {
		if (!Locale.getDefault().equals(locale)) {
			final ResourceBundle aResourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
			if (aResourceBundle.containsKey("ShortOrderState_" + state)) {
				return aResourceBundle.getString("ShortOrderState_" + state);
			}
			else {
				return "(Illegal order state - " + state + ")";
			}			
		}
		else if (OrderInfo.shortStateDescriptions == null) {
			OrderInfo.shortStateDescriptions = new String[OrderInfo.TOTAL_ORDER_STATES+1];
			for (int i = 0; i <= OrderInfo.TOTAL_ORDER_STATES; i++) {
				if (OrderInfo.resourceBundle.containsKey("ShortOrderState_" + i)) {
					OrderInfo.shortStateDescriptions[i] = OrderInfo.resourceBundle.getString("ShortOrderState_" + i);
				}
				else {
					OrderInfo.shortStateDescriptions[i] = i + "?";
				}
			}
		}
		
		if (state >= 0 && state < OrderInfo.shortStateDescriptions.length) {
			return OrderInfo.shortStateDescriptions[state];
		}
		else {
			return "(Illegal order state - " + state + ")";
		}
	}
	
	public static String getShortSubOrderStateDescription(final int subState) {
		return getShortSubOrderStateDescription(subState, Locale.getDefault());
	}
	
	/**
	 * Unlike the state descriptions, missing sub-state keys leave a null entry and unknown values
	 * give an empty string.
	 */
	public static String getShortSubOrderStateDescription(final int subState, Locale locale) {
		if (!Locale.getDefault().equals(locale)) {
			final ResourceBundle aResourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources", locale);
			if (aResourceBundle.containsKey("ShortSubOrderState_" + subState)) {
				return aResourceBundle.getString("ShortSubOrderState_" + subState);
			}
			else {
				return "";
			}			
		}
		else if (OrderInfo.shortSubStateDescriptions == null) {
			// Sized TOTAL_SUB_ORDER_STATES+1 so the highest sub-state value can be used directly
			// as an index.
			OrderInfo.shortSubStateDescriptions = new String[OrderInfo.TOTAL_SUB_ORDER_STATES+1];
			for (int i = 0; i <= OrderInfo.TOTAL_SUB_ORDER_STATES; i++) {
				if (OrderInfo.resourceBundle.containsKey("ShortSubOrderState_" + i)) {
					OrderInfo.shortSubStateDescriptions[i] = OrderInfo.resourceBundle.getString("ShortSubOrderState_" + i);
				}
			}
		}
		
		// Only the upper bound is checked here, so a negative subState would raise
		// ArrayIndexOutOfBoundsException.
		if (subState < OrderInfo.shortSubStateDescriptions.length) {
			return OrderInfo.shortSubStateDescriptions[subState];
		}
		else {
			return "";
		}
	}
	
	public String getOrderRoute() {
		return this.orderRoute;
	}

	public void setOrderRoute(String orderRoute) {
		this.orderRoute = orderRoute;
	}

	public int getOrderState() {
		return this.orderState;
	}
	
	public int getPreviousOrderState() {
		return this.previousOrderState;
	}
	
	public Date getTime() {
		return getTimeHostReceived();
	}
	
	public Date getTimeSent() {
		return this.timeSent;
	}
	
	public Date getTimeHostReceived() {
		return this.timeHostReceived;
	}
	
	public Date getTimeExchangeReceived() {
		return this.timeExchangeReceived;
	}
	
	public Date getTimeExchangeAck() {
		return this.timeExchangeAck;
	}
	
	/**
	 * @return The account this order is being traded in.
	 */
	public AbstractTradable2 getTraderAccount() {
		return this.traderAccount;
	}
	
	public int getLots() {
		return this.lots;
	}
	
	public int getActualLots() {
		return this.actualLots;
	}
	
	public int getAmountRequested() {
		return this.amountRequested;
	}
	
	public int getCancelledLots() {
		return this.cancelledLots;
	}
	
	public int getFilledLots() {
		return this.filledLots;
	}
	
	/**
	 * @return The number of lots working on the exchange.
	 */
	public int getWorkingLots() {
		// Recalculates first, so the returned value follows the current state rather than the last
		// stored value.
		calculateWorkingLots();		
		return this.workingLots;
	}
	
	/**
	 * Sets the number of working lots.
	 * @param newWorkingLots
	 */
	public void setWorkingLots(int newWorkingLots) {
		this.workingLots = newWorkingLots;
	}
	
	/**
	 * Calculates {@link #workingLots} based on the order's state.
	 */
	protected void calculateWorkingLots() {
		// Working lots are recomputed from the current state on every call to getWorkingLots, so
		// any value stored through setWorkingLots is overwritten unless this method returns early.
		final int orderState = getOrderState();

		//The following does not apply if this order is a broker intervention order.
		if (getOrderType() != null && getOrderType().isBrokerIntervention()) {
			return;
		}
		
		// States not listed here, such as part filled or amend pending, fall to the default case.
		// Example: 10 lots with 4 filled gives 6 working lots.
		switch (orderState) {
			// State 0 has no named constant but is treated as having nothing on the market.
			case 0:
			case OrderInfo.ORDER_STATE_QUEUED:
			case OrderInfo.ORDER_STATE_SENT:
			case OrderInfo.ORDER_STATE_REJECTED:
			case OrderInfo.ORDER_STATE_CANCELLED:
			case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
			case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
			case OrderInfo.ORDER_STATE_FILLED:
			case OrderInfo.ORDER_STATE_CANCEL_PENDING:
			case OrderInfo.ORDER_STATE_CANCELLED_HELD:
			case OrderInfo.ORDER_STATE_INACTIVE:
			case OrderInfo.ORDER_STATE_CANCELLED_INACTIVE:
			case OrderInfo.ORDER_STATE_PART_REJECTED:
			case OrderInfo.ORDER_STATE_PARKED:
			case OrderInfo.ORDER_STATE_CANCELLED_PARKED:
				this.workingLots = 0;
				break;
	
			// A working order counts all its lots, whatever filledLots holds.
			case OrderInfo.ORDER_STATE_WORKING:
				this.workingLots = getLots();
				break;
	
			default:
				// Any other state requires working lots to be calculated from number of lots and number of filled lots (eg, L/F)
				this.workingLots = getLots() - getFilledLots();
				break;
		}
	}

	/**
	 * @return The number of pending lots: all lots while the order is in a pending state, otherwise 0.
	 */
	public int getPendingLots() {
		int pendingLots = 0;
		
		// Pending states count every lot; all other states, including working, count none.
		switch (getOrderState()) {
			case OrderInfo.ORDER_STATE_SENT:
			case OrderInfo.ORDER_STATE_CANCEL_PENDING:
			case OrderInfo.ORDER_STATE_QUEUED:
			case OrderInfo.ORDER_STATE_AMEND_PENDING:
				pendingLots = getLots();
				break;
			default:
		}

		return pendingLots;
	}
	
	public String getPATSId() {
		return this.patsId;
	}
	
	public String getReason() {
		return this.reason;
	}
	
	public Price getPrice() {
		return this.price;
	}

	public Price getPrice2() {
		return this.price2;
	}
	
	public Price getTicksOffMarket() {
		return this.ticksOffMarket;
	}
	
	/**
	 * @param nullOrValidPrice
	 * 			if true, null is returned when the average price is not valid.
	 * @return The average price of the order.
	 */
	public Double getAveragePrice(boolean nullOrValidPrice) {
		// With nullOrValidPrice false the stored average is returned even when it is marked
		// invalid.
		if (!nullOrValidPrice || this.averagePriceValid) {
			return this.averagePrice;
		}
		else {
			return null;
		}
	}
	
	public String getUser() {
		return this.user;
	}
	
	public long getSequence() {
		return this.sequence;
	}
	
	public Date getGTD() {
		return this.gtd;		
	}
	
	/**
	 * @return - The final expiry date for the order.
	 */
	public Date getOrderExpiryDate(Tradable tradable) {
		// Only GTC orders take their expiry from the tradable; all others, and GTC orders where
		// the tradable gives no dates, fall back to the GTD date, which may be null.
		final Order2 orderType = getOrderType();
		if (orderType != null && orderType.isGTCOrder()) {
			// The tradable must not be null for a GTC order, since both dates are read from it.
			final Date maxExpiry = tradable.getExpiries();
			final Date minExpiry = tradable.getExpiryDate();
			
			if (maxExpiry != null && minExpiry != null) {
				// With both dates present the earlier one wins; with only one present that one is
				// used.
				return minExpiry.before(maxExpiry) ? minExpiry : maxExpiry;
			}
			else if (maxExpiry != null || minExpiry != null) {
				return minExpiry != null ? minExpiry : maxExpiry;
			}
		}
		
		return getGTD();
	}
	
	/**
	 * @param type The type of the price, {@link OrderInfo#ORDER_PRICE} or {@link OrderInfo#ORDER_PRICE2}.
	 * @return The price.
	 */
	public Price getPrice(int type) {
		// Only the two price identifiers are accepted; ORDER_AVERAGE_PRICE and any other value
		// raise IllegalArgumentException.
		switch (type) {
			case OrderInfo.ORDER_PRICE:
				return this.price;
				
			case OrderInfo.ORDER_PRICE2:
				return this.price2;
				
			default:
				throw new IllegalArgumentException("getPrice - invalid price type: " + type);
		}
	}
	
	public int getOpenClose() {
		return getOpenClose(true);
	}
	
	/**
	 * @param specHedgeRequired Is the distinction between speculative and hedge positions required
	 * @return The order's open close status.
	 */
	public int getOpenClose(boolean specHedgeRequired) {
		int retVal =  this.openClose;
		if (!specHedgeRequired) {
			if ((this.openClose == OPEN_CLOSE_OPEN) || (this.openClose == OPEN_SPECULATIVE) || (this.openClose == OPEN_HEDGE)) {
				retVal = OPEN_CLOSE_OPEN;
			}
			else if ((this.openClose == OPEN_CLOSE_CLOSE) || (this.openClose == CLOSE_SPECULATIVE) || (this.openClose == CLOSE_HEDGE)) {
				retVal = OPEN_CLOSE_CLOSE;
			}
		}

		return retVal;
	}
	
	/**
	 * @return The localised speculative or hedge label, or an empty string
	 */
	public String getSpecHedgeValue() {
		String retVal = "";
		// Reads with the spec/hedge distinction kept, so plain open and close orders fall to the
		// default case and give an empty string.
		final int theOpenClose = this.getOpenClose();
		
		switch ( theOpenClose ) {
		case OrderInfo.CLOSE_HEDGE:
		case OrderInfo.OPEN_HEDGE:
			retVal = resourceBundle.getString("StatusOrderHedge");
			break;
			
		case OrderInfo.CLOSE_SPECULATIVE:
		case OrderInfo.OPEN_SPECULATIVE:
			retVal = resourceBundle.getString("StatusOrderSpeculative");
			break;
			
			default:
				// Order is not spec or hedge - return empty string
				break;

		}
		
		return retVal;		
	}
	
	
	/**
	 * @return "Open", "Close" or "Close yesterday" depending on the open/ close state
	 */
	public String getOpenCloseValue() {
		String retVal = "";
		// Spec/hedge variants are collapsed first, so an open hedge order reports the open label.
		// Undefined orders give an empty string.
		final int theOpenClose = this.getOpenClose(false);
		
		if ( OPEN_CLOSE_OPEN == theOpenClose ) {
			retVal = resourceBundle.getString("StatusOrderPositionOpen");
		}
		else if ( OPEN_CLOSE_CLOSE == theOpenClose ) {
			retVal = resourceBundle.getString("StatusOrderPositionClose");
		}
		else if ( OPEN_CLOSE_CLOSE_YEST == theOpenClose ) {
			retVal = resourceBundle.getString("StatusOrderPositionCloseYest");
		}
		return retVal;
	}
	
	/**
	 * @return The localised string describing the order state.
	 */
	public String getStateDescription() {
		return getStateDescription(Locale.getDefault());
	}
	
	public String getStateDescription(Locale locale) {
		return getStateDescription(getOrderState(), locale);
	}
	
	/**
	 * @return The localised string describing the order's short description.
	 */
	public String getShortDescription() {
		return getShortDescription(Locale.getDefault());
	}

	public String getShortDescription(Locale locale) {
		String shortDescription = getShortDescription(getOrderState(), locale);
		// The sub-state suffix is skipped for inactive orders and when no sub-state is set. The
		// suffix always uses the default locale, whatever locale is passed.
		if (!isInactive() && substate != 0) {			
			final String shortSubStateDescription = getShortSubOrderStateDescription(substate);
			// A null entry from the sub-state table is treated as no suffix.
			shortDescription += shortSubStateDescription == null ? "" : shortSubStateDescription;
		}

		return shortDescription;
	}

	/**
	 * @return The order's backend description.
	 */
	public String getBackendDescription() {
		return getShortDescription();
	}
	
	/**
	 * @return Is this a cancelled order?
	 */
	public boolean isCancelled() {
		switch (this.orderState) {
			case OrderInfo.ORDER_STATE_CANCELLED:
			case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
			case OrderInfo.ORDER_STATE_CANCELLED_HELD:
			case OrderInfo.ORDER_STATE_CANCELLED_INACTIVE:
			case OrderInfo.ORDER_STATE_CANCELLED_PARKED:
			case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
				return true;
				
			default:
				return false;				
		}
	}
	
	/**
	 * @return Is this a working order?
	 */
	public boolean isWorking() {
		switch (this.orderState) {
			case OrderInfo.ORDER_STATE_WORKING:
			case OrderInfo.ORDER_STATE_HELD:
			case OrderInfo.ORDER_STATE_INACTIVE:
			case OrderInfo.ORDER_STATE_PARKED:
			case OrderInfo.ORDER_STATE_STOPPED:
			case OrderInfo.ORDER_STATE_ERROR:
			case OrderInfo.ORDER_STATE_REMOTE_INACTIVE:
				return true;

			default:
				return false;
		}
	}
	
	/**
	 * @return Is this a partially filled order? This also includes unconfirmed part filled orders.
	 */
	public boolean isPartFilled() {
		switch (this.orderState) {
			case OrderInfo.ORDER_STATE_PART_FILLED:
			case OrderInfo.ORDER_STATE_UNCONFIRMED_PART_FILLED:
				return true;

			default:
				return false;
		}
	}
	
	/**
	 * @return  Has an action not yet completed mutating the order, such as sending it to the market?
	 */
	public boolean isPending() {
		switch (this.orderState) {
			case OrderInfo.ORDER_STATE_AMEND_PENDING:
			case OrderInfo.ORDER_STATE_CANCEL_PENDING:
			case OrderInfo.ORDER_STATE_QUEUED:
			case OrderInfo.ORDER_STATE_SENT:
				return true;
				
			default:
				return false;
		}		
	}
	
	/**
	 * @return Is this order in a completed state? An order is completed when no further action will be performed on it.
	 */
	public boolean isCompleted() {
		return isCompleted(orderState);
	}
	
	public static boolean isCompleted(int orderState) {
		switch (orderState) {
			case OrderInfo.ORDER_STATE_CANCELLED:
			case OrderInfo.ORDER_STATE_FILLED:
			case OrderInfo.ORDER_STATE_REJECTED:
			case OrderInfo.ORDER_STATE_PART_REJECTED:
			case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
			case OrderInfo.ORDER_STATE_CANCELLED_HELD:
			case OrderInfo.ORDER_STATE_CANCELLED_INACTIVE:
			case OrderInfo.ORDER_STATE_CANCELLED_PARKED:
			case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
			case OrderInfo.ORDER_STATE_RFQ_ACCEPTED:
				return true;
							
			default:
				return false;				
		}
	}
		
	/**
	 * @return Is this order in a filled state?
	 */
	public boolean isFilled() {
		return (this.orderState == OrderInfo.ORDER_STATE_FILLED);
	}
	
	/**
	 * @return Is this order in a rejected state?
	 */
	public boolean isRejected() {
		return (this.orderState == OrderInfo.ORDER_STATE_REJECTED) || (this.orderState == OrderInfo.ORDER_STATE_PART_REJECTED);
	}

	/**
	 * @return Are the lots on this order in a balance cancelled state?
	 */
	public boolean isBalanceCancelled() {
		return (this.orderState == OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
	}

	/**
	 * @return Is an order able to be amended? This is true if any field can be amended.
	 */
	public boolean canAmend () {
		return this.getAmendableFields() != 0;
	}

	/**
	 * @return A bitmask of the fields that can be amended.
	 */
	public int getAmendableFields() {
		// Incomplete orders only expose amendable fields while they can be cancelled; an
		// unconfirmed part filled order never exposes any, even though it can be cancelled.
		if (!isCompleted()) {
			// The held check must come before the general branch, otherwise a held order would
			// return the full amendableFields mask.
			if (canCancel() && this.orderState == ORDER_STATE_HELD) {
				// A held order only allows the account and price to be amended.
				return ORDER_AMEND_ACCOUNT | ORDER_AMEND_PRICE;
			}
			else if (canCancel() && this.orderState != ORDER_STATE_UNCONFIRMED_PART_FILLED) {
				// Returns -1 (every bit set) when no mask was given in the constructor.
				return this.amendableFields;
			}
		}
		else {
			// Order is considered completed, so check the current state.
			if (this.orderState == ORDER_STATE_FILLED || this.orderState == ORDER_STATE_BALANCE_CANCELLED || this.orderState == ORDER_STATE_EXTERNAL_CANCELLED) {
				// Order has either been filled, balance cancelled or cancelled externally.
				// In all other states, just return 0.
				if (this.amendableFields == -1) {
					// If the amendable fields haven't been set, then apply a default.
					return ORDER_AMEND_ACCOUNT | ORDER_AMEND_OPEN_CLOSE | ORDER_AMEND_REFERENCE;
				}
				else {
					// Otherwise, keep only the fields that may still be amended.
					int amendable = 0;
					// The account can only be moved on a completed order that actually has filled
					// lots. Example: mask 0x63 with 5 filled lots keeps account, open/close and
					// reference, giving 0x23.
					if (this.filledLots > 0 && (this.amendableFields & ORDER_AMEND_ACCOUNT) != 0)
						amendable |= ORDER_AMEND_ACCOUNT;
					if ((this.amendableFields & ORDER_AMEND_OPEN_CLOSE) != 0)
						amendable |= ORDER_AMEND_OPEN_CLOSE;
					if ((this.amendableFields & ORDER_AMEND_REFERENCE) != 0)
						amendable |= ORDER_AMEND_REFERENCE;
					
					return amendable;
				}
			}
		}

		// Reached for completed orders in other states and for incomplete orders that cannot be
		// cancelled.
		return 0;
	}
	
	/** 
	 * @return Can an order be cancelled?
	 */
	public boolean canCancel() {
		switch (orderState) {
			case OrderInfo.ORDER_STATE_WORKING:
			case OrderInfo.ORDER_STATE_HELD:
			case OrderInfo.ORDER_STATE_INACTIVE:
			case OrderInfo.ORDER_STATE_PARKED:
			case OrderInfo.ORDER_STATE_STOPPED:
			case OrderInfo.ORDER_STATE_ERROR:
			case OrderInfo.ORDER_STATE_REMOTE_INACTIVE:
			case OrderInfo.ORDER_STATE_PART_FILLED:
			case OrderInfo.ORDER_STATE_UNCONFIRMED_PART_FILLED:
			case OrderInfo.ORDER_STATE_AMEND_PENDING:
				// Only manually entered orders can be cancelled; auto-created orders and orders
				// with no type return false in every state.
				Order2 orderType = getOrderType();
				if (orderType != null && !orderType.isAutoCreated()) {
					return true;
				}
				else {
					return false;
				}
				
			default:
				return false;
		}
	}
	
	public boolean isLocalInactive() {
		return this.orderState == OrderInfo.ORDER_STATE_INACTIVE;
	}
	
	public boolean isRemoteInactive() {
		return this.orderState == OrderInfo.ORDER_STATE_REMOTE_INACTIVE;
	}
	
	public boolean isInactive() {
		return this.isLocalInactive() || this.isRemoteInactive();
	}
	
	public boolean canActivate() {
		return this.isInactive();
	}
	
	/**
	 * Checks if an order can be deactivated.
	 * 
	 * @param type
	 *            The type of deactivation to perform.
	 * 
	 * @return (boolean) Is the order eligible to deactivate?
	 * 
	 * @see InactiveStatus
	 */
	public boolean canDeactivate(InactiveType type) {
		final Order2 orderType = getOrderType();
		
		// Each check short-circuits the next, so the type null check must stay before the calls on
		// orderType. The type argument is not read.
		boolean orderCanDeactivate = !isCompleted();
		orderCanDeactivate = orderCanDeactivate && !isInactive();
		orderCanDeactivate = orderCanDeactivate && orderType != null;
		orderCanDeactivate = orderCanDeactivate && !orderType.isAutoCreated();
		orderCanDeactivate = orderCanDeactivate && (orderType.getOrderTypeId() != 140);
		
		return orderCanDeactivate;
	}
	
	public boolean canTransfer(final String userId) {
		// Transfer needs a live, non-pending order owned by userId whose type is not a PATS order
		// type.
		return !isCompleted() && !isPending() && this.user != null && this.user.equals(userId) && this.orderType != null && !this.orderType.isPatsOrderType();
	}

    public String getExecutionID() {
        return executionID;
    }

	public String getESAReference() {
		return this.esaReference;
	}
	
	@Override
	public Object clone() {
		try {
			// OrderInfo implements Cloneable, so super.clone() gives a shallow copy; fields such
			// as dates, prices and lists are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			logger.error("Could not clone order info", e);
			// If cloning ever fails, the same instance is returned rather than a copy, so callers
			// must not assume they got a separate object.
			return this;
		}
	}
	
	public OrderInfo() {
		
	}
	
	public OrderInfo(final int amendableFields) {
		this.amendableFields = amendableFields;		
	}
	
	/**
	 * @return ID to display in order UI.
	 */
	public String getShortId() {
		return getPATSId();
	}
	
	public Date getStartTime() {
		return this.startTime;
	}
	
	public String getReference() {
		return this.reference;
	}
	
  	public String getExchangeOrderId() {
  		return this.exchangeOrderId;
  	}
  		
    /**
     * @return Obtains the substate of the order. For a dispatched SYOMS order it will be one of:
     * {@link #SYOMS_PENDING}, {@link #SYOMS_TRIGGERED}, {@link #SYOMS_WORKING}.
     */
    public int getSyomsOrderSubState() {
        return this.substate;
    }
  	
  	/**
  	 * @return The index of the order.
  	 */
  	public int getIndex() {
  		return this.index;
  	}
  	
  	public Order2 getOrderType() {
  		return this.orderType;
  	}
  	
  	public boolean isTriggered() {
  		return this.triggered;
  	}
  	
	public String getAccountRefOne() {
		return this.accountRefOne;
	}
	
	public String getAccountRefTwo() {
		return this.accountRefTwo;
	}
  	
    /**
	 * @return The iceberg attributes for this order.
	 */
	public ClipSizeSettings getIcebergAttributes() {
		return this.icebergAttributes;
	}

  	
  	public List<ExchangeField> getExtraOrderFields() {
		// Returns a new list each call, so changing it does not change the order's fields; the
		// ExchangeField elements themselves are shared.
		return this.extraOrderFields ==  null ? null : new ArrayList<ExchangeField>(this.extraOrderFields);
	}
  	
  	public ExchangeField getExtraOrderFieldByFieldNumber(int fieldNumber) {
		// Goes through the copying getter, so each lookup copies the whole list.
		final List<ExchangeField> extraOrderFields = this.getExtraOrderFields();
		// Field numbers are 1-based: field 1 is list element 0. Zero, negatives and numbers past
		// the list size give null.
		if (fieldNumber > 0 && extraOrderFields != null && fieldNumber <= extraOrderFields.size()) {
			return extraOrderFields.get(fieldNumber-1);
		}
		return null;
	}
	
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("[");
		// Calls getWorkingLots, so toString recalculates and stores workingLots as a side effect.
		builder.append("F/W:").append(this.filledLots).append("/").append(this.getWorkingLots());
		builder.append(", sequence:").append(this.sequence);
		builder.append(", state:").append(this.getShortDescription());

		builder.append(", type:").append(this.orderType);
		builder.append(", id:").append(this.patsId);
		
		builder.append("]");
		
		return builder.toString();
	}
	
	
    /**
     * Marks whether the order is being updated during an amend.
     * 
     * @param updateDuringAmend <code>true</code> while the order is being updated during an amend.
     * 
     * @see #isUpdateDuringAmend()
     */
    public void setUpdateDuringAmend(final boolean updateDuringAmend) {
    	this.updateDuringAmend = updateDuringAmend;
    }
    
    /**
     * @return <code>true</code> if the order is being updated during an amend.
     */
    public boolean isUpdateDuringAmend() {
    	return this.updateDuringAmend;
    }
    
   	/**
  	 * @return The user-assigned priority for syoms dispatched orders.
  	 */
  	public int getSyomsPriority() {
  		return this.syomsPriority;
  	}
  	
	/**
	 * @return The time that a syoms dispatched order has triggered.
	 */
    public Date getSyomsTriggerTime() {
    	return this.syomsTriggerTime;
    }
    
	/**
	 * Orders of all types (parent orders and auto-created orders) can be tracked with a numeric string value to group orders from the same parent order together.
	 * This is for display purposes only and has no effect on the behaviour of the underlying order.
	 *  
	 * @return The order's sub-order identifier character.
	 */
    public char getSubOrderIdentifier() {
    	return this.subOrderIdentifier;
    }
    
    /**
     * Sets the sub-order identifier; 'N' is stored as '0'.
     * 
     * @param newSubOrderIdentifier The value to assign to the order's sub-order identifier character.
     */
    public void setSubOrderIdentifier(final char newSubOrderIdentifier) {
    	// 'N' is stored as the character '0' (0x0030); every other character, including the
    	// not-set value 0xFFFF, is stored as given.
    	this.subOrderIdentifier = (newSubOrderIdentifier == 'N' ? (char) 0x0030 : newSubOrderIdentifier);
    }

    public List<AlgoValue> getAlgoValues() {
		return this.algoValues;
	}

	public FixTags getAssetAllocationInfo() {
		return this.assetAllocationInfo;
	}
	
	
	/**
	 * @return apiIndex - The API index of the order.
	 */
	@Override
	public int apiIndex() {
		return this.apiIndex;
	}
	
	public void setApiIndex(int newApiIndex) {
		this.apiIndex = newApiIndex;
	}
	
	/**
	 * @return stasIndex - The position in the order history.
	 */
	@Override
	public int stasIndex() {
		return this.orderHistoryPos;
	}

	/**
	 * @return The update action for the order.
	 */
	public int getUpdateAction() {
		return this.updateAction;
	}

	public void setUpdateAction(final int updateAction) {
		this.updateAction = updateAction;
	}
	
	/**
	 * Always false here.
	 */
	public boolean isSplitVolume() {
		return false;
	}

	public String getBigReference() {
		return this.bigReference;
	}

	
	public String getClientOrderId() {
		return clientOrderId;
	}
	public void setClientOrderId(String clientOrderId) {
		this.clientOrderId = clientOrderId;
	}
	public String getTimeInForce() {
		return timeInForce;
	}
	public void setTimeInForce(String timeInForce) {
		this.timeInForce = timeInForce;
	}
	public String getClientIdShortCode() {
		return clientIdShortCode;
	}
	public void setClientIdShortCode(String clientIdShortCode) {
		this.clientIdShortCode = clientIdShortCode;
	}
	public Character getClientIdType() {
		return clientIdType;
	}
	public void setClientIdType(Character clientIdType) {
		this.clientIdType = clientIdType;
	}
	public Character getCommodityDerInd() {
		return commodityDerInd;
	}
	public void setCommodityDerInd(Character commodityDerInd) {
		this.commodityDerInd = commodityDerInd;
	}
	public Character getDEA() {
		return dea;
	}
	public void setDEA(Character dEA) {
		this.dea = dEA;
	}
	public String getExecutionDecision() {
		return executionDecision;
	}
	public void setExecutionDecision(String executionDecision) {
		this.executionDecision = executionDecision;
	}
	public Character getExecutionDecisionType() {
		return executionDecisionType;
	}
	public void setExecutionDecisionType(Character executionDecisionType) {
		this.executionDecisionType = executionDecisionType;
	}
	public String getInvestmentDecision() {
		return investmentDecision;
	}
	public void setInvestmentDecision(String investmentDecision) {
		this.investmentDecision = investmentDecision;
	}
	public Character getInvestmentDecisionType() {
		return investmentDecisionType;
	}
	public void setInvestmentDecisionType(Character investmentDecisionType) {
		this.investmentDecisionType = investmentDecisionType;
	}
	public Character getLiquidityProvider() {
		return liquidityProvider;
	}
	public void setLiquidityProvider(Character liquidityProvider) {
		this.liquidityProvider = liquidityProvider;
	}
	public Character getShortSelling() {
		return shortSelling;
	}
	public void setShortSelling(Character shortSelling) {
		this.shortSelling = shortSelling;
	}
	public Character getTradingCapacity() {
		return tradingCapacity;
	}
	public void setTradingCapacity(Character tradingCapacity) {
		this.tradingCapacity = tradingCapacity;
	}
	public String getWaiverFlag() {
		return waiverFlag;
	}
	public void setWaiverFlag(String waiverFlag) {
		this.waiverFlag = waiverFlag;
	}
	public Character getAncillaryTrading() {
		return ancillaryTrading;
	}
	public void setAncillaryTrading(Character ancillaryTrading) {
		this.ancillaryTrading = ancillaryTrading;
	}
	public Timestamp getRequestInTimeStamp() {
		return requestInTimeStamp;
	}
	public void setRequestInTimeStamp(Timestamp requestInTimeStamp) {
		this.requestInTimeStamp = requestInTimeStamp;
	}
	public Timestamp getRequestOutTimeStamp() {
		return requestOutTimeStamp;
	}
	public void setRequestOutTimeStamp(Timestamp requestOutTimeStamp) {
		this.requestOutTimeStamp = requestOutTimeStamp;
	}
	public Timestamp getResponseInTimeStamp() {
		return responseInTimeStamp;
	}
	public void setResponseInTimeStamp(Timestamp responseInTimeStamp) {
		this.responseInTimeStamp = responseInTimeStamp;
	}
	public Timestamp getResponseOutTimeStamp() {
		return responseOutTimeStamp;
	}
	public void setResponseOutTimeStamp(Timestamp responseOutTimeStamp) {
		this.responseOutTimeStamp = responseOutTimeStamp;
	}
	public String getExtendedTxt() {
		return extendedTxt;
	}
	public void setExtendedTxt(String extendedTxt) {
		this.extendedTxt = extendedTxt;
	}
	
	/**
	 * Copies only the MiFID fields held on an order specification; timestamps and extended text
	 * are left unchanged. A null argument does nothing.
	 */
	public void populateMiFID2Data(OrderSpecification orderSpec) {
		
		if (orderSpec != null) {
			this.setClientIdShortCode(orderSpec.getClientIdShortCode());
			this.setClientIdType(orderSpec.getClientIdType());
			this.setCommodityDerInd(orderSpec.getCommodityDerInd());
			this.setDEA(orderSpec.getDEA());
			this.setExecutionDecision(orderSpec.getExecutionDecision());
			this.setExecutionDecisionType(orderSpec.getExecutionDecisionType());
			this.setInvestmentDecision(orderSpec.getInvestmentDecision());
			this.setInvestmentDecisionType(orderSpec.getInvestmentDecisionType());
			this.setLiquidityProvider(orderSpec.getLiquidityProvider());
			this.setShortSelling(orderSpec.getShortSelling());
			this.setTradingCapacity(orderSpec.getTradingCapacity());
			this.setWaiverFlag(orderSpec.getWaiverFlag());
			this.setAncillaryTrading(orderSpec.getAncillaryTrading());
		}
	}
	/**
	 * Also copies the four timestamps and the extended text, but not clientOrderId or timeInForce.
	 * A null source does nothing.
	 */
	public void populateMiFID2Data(OrderInfo orderInfo) {
		if (orderInfo != null) {
			this.setClientIdShortCode(orderInfo.getClientIdShortCode());
			this.setClientIdType(orderInfo.getClientIdType());
			this.setCommodityDerInd(orderInfo.getCommodityDerInd());
			this.setDEA(orderInfo.getDEA());
			this.setExecutionDecision(orderInfo.getExecutionDecision());
			this.setExecutionDecisionType(orderInfo.getExecutionDecisionType());
			this.setInvestmentDecision(orderInfo.getInvestmentDecision());
			this.setInvestmentDecisionType(orderInfo.getInvestmentDecisionType());
			this.setLiquidityProvider(orderInfo.getLiquidityProvider());
			this.setShortSelling(orderInfo.getShortSelling());
			this.setTradingCapacity(orderInfo.getTradingCapacity());
			this.setWaiverFlag(orderInfo.getWaiverFlag());
			this.setAncillaryTrading(orderInfo.getAncillaryTrading());
			this.setRequestInTimeStamp(orderInfo.getRequestInTimeStamp());
			this.setRequestOutTimeStamp(orderInfo.getRequestOutTimeStamp());
			this.setResponseInTimeStamp(orderInfo.getResponseInTimeStamp());
			this.setResponseOutTimeStamp(orderInfo.getResponseOutTimeStamp());
			this.setExtendedTxt(orderInfo.getExtendedTxt());
		}
	}
}
