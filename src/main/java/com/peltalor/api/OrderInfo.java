package com.peltalor.api;

import java.sql.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Holds information about an order which can be changed (or amended). <p>
 *
 * Note: working lots are recalculated by the getWorkingLots() method. This means
 * merely calling getWorkingLots() will update the value used when calculating
 * data for a monitor.
 */
public abstract class OrderInfo extends MiFID2Data2 implements OrderHistoryRecord, Cloneable {

    private static final Logger logger = Logger.getLogger(OrderInfo.class);

    /**
     * Order price types.
     */
    public static final int ORDER_PRICE_BASE   = 32768;
    /**
     * Price type codes start at ORDER_PRICE_BASE, so they sit well above the ORDER_STATE and
     * ORDER_AMEND values and are not confused with them; getPrice(int) accepts only ORDER_PRICE
     * and ORDER_PRICE2.
     */
    public static final int ORDER_PRICE        = ORDER_PRICE_BASE;
    public static final int ORDER_PRICE2       = ORDER_PRICE_BASE+1;
    public static final int ORDER_AVERAGE_PRICE= ORDER_PRICE_BASE+2;

    /**
     * Possible order states.
     */
    public static final int ORDER_STATE_UNKNOWN                = -1;
    public static final int ORDER_STATE_QUEUED                 =  1;
    public static final int ORDER_STATE_SENT                   =  2;
    public static final int ORDER_STATE_WORKING                =  3;
    public static final int ORDER_STATE_REJECTED               =  4;
    public static final int ORDER_STATE_CANCELLED              =  5;
    public static final int ORDER_STATE_BALANCE_CANCELLED      =  6;
    public static final int ORDER_STATE_PART_FILLED            =  7;
    public static final int ORDER_STATE_FILLED                 =  8;
    public static final int ORDER_STATE_CANCEL_PENDING         =  9;
    public static final int ORDER_STATE_AMEND_PENDING          = 10;
    public static final int ORDER_STATE_UNCONFIRMED_FILLED     = 11; // filled but cant estimate price
    public static final int ORDER_STATE_UNCONFIRMED_PART_FILLED= 12; // part filled but cant estimate price
    public static final int ORDER_STATE_HELD                   = 13;
    public static final int ORDER_STATE_CANCELLED_HELD         = 14;
    public static final int ORDER_STATE_INACTIVE               = 15;
    public static final int ORDER_STATE_CANCELLED_INACTIVE     = 16;
    public static final int ORDER_STATE_PART_REJECTED          = 17;
    public static final int ORDER_STATE_PARKED                 = 18;
    public static final int ORDER_STATE_CANCELLED_PARKED       = 19;
    public static final int ORDER_STATE_AWAITING_CONFIRMATION  = 20;
    public static final int ORDER_STATE_STOPPED                = 21;
    public static final int ORDER_STATE_ERROR                  = 23;
    public static final int ORDER_STATE_EXTERNAL_CANCELLED     = 24;
    public static final int ORDER_STATE_REMOTE_INACTIVE        = 25;
    public static final int ORDER_STATE_RFQ_ACCEPTED           = 26;
    /**
     * TOTAL_ORDER_STATES is the highest state code, not a count; the description arrays are sized
     * TOTAL_ORDER_STATES + 1 so that index 26 is valid. Code 22 has no constant and code 0 means
     * not yet sent, so both get the "n?" placeholder when the bundle has no key for them.
     */
    public static final int TOTAL_ORDER_STATES                 = 26;
    /**
     * Sub-state descriptions are looked up from 0 to TOTAL_SUB_ORDER_STATES inclusive, so a larger
     * sub-state yields an empty string.
     */
    public static final int TOTAL_SUB_ORDER_STATES             = 16;

    /**
     * SYOMS values are powers of two, so they can also be combined as bits; NOT_A_SYOMS_ORDER is
     * the zero value.
     */
    public static final int SYOMS_PENDING     = 1;
    public static final int SYOMS_TRIGGERED   = 2;
    public static final int SYOMS_WORKING     = 4;
    public static final int NOT_A_SYOMS_ORDER = 0;

    /**
     * Order amendable field flags.
     */
    public static final int ORDER_AMEND_NONE       = 0;
    public static final int ORDER_AMEND_ACCOUNT    = 0x0001;
    public static final int ORDER_AMEND_OPEN_CLOSE = 0x0002;
    public static final int ORDER_AMEND_LOTS       = 0x0004;
    public static final int ORDER_AMEND_PRICE      = 0x0008;
    public static final int ORDER_AMEND_PRICE2     = 0x0010;
    public static final int ORDER_AMEND_REFERENCE  = 0x0020;
    /**
     * ORDER_AMEND_BIG_REFERENCE has the same bit as ORDER_AMEND_REFERENCE, so the two flags cannot
     * be told apart in a mask.
     */
    public static final int ORDER_AMEND_BIG_REFERENCE  = 0x0020;
    public static final int ORDER_AMEND_CLIP_SIZE  = 0x0040;
    /**
     * -1 has every bit set, so ORDER_AMEND_ALL passes every flag test; getAmendableFields also
     * compares against it by equality to mean "no restriction given".
     */
    public static final int ORDER_AMEND_ALL        = -1;
    /**
     * ORDER_AMEND_TIME shares bit 0x0040 with ORDER_AMEND_CLIP_SIZE, so a mask with that bit set
     * allows both.
     */
    public static final int ORDER_AMEND_TIME       = 0x0040;
    public static final int ORDER_AMEND_PRIORITY   = 0x0080;
    public static final int ORDER_AMEND_ORDER_TYPE = 0x0100;

    /**
     * Order open/close types
     */
    public static final int OPEN_CLOSE_OPEN            = 0;
    public static final int OPEN_CLOSE_CLOSE           = 1;
    /**
     * OPEN_CLOSE_CLOSE_YEST (7) is not folded into plain open or close by getOpenClose(false); it
     * is returned unchanged.
     */
    public static final int OPEN_CLOSE_CLOSE_YEST      = 7;
    public static final int OPEN_CLOSE_UNDEFINED       = 2;
    public static final int OPEN_SPECULATIVE             = 3;
    public static final int OPEN_HEDGE                    = 4;
    public static final int CLOSE_SPECULATIVE           = 5;
    public static final int CLOSE_HEDGE                  = 6;



    /**
     * Holds the text descriptions corresponding to each state. <p>
     * The description is stored against its ORDER_STATE_xxx constant, which allows
     * the descriptions to be specified in any order.
     */
    private static ResourceBundle resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * This should be called if the default Locale is changed
     */
    public static void reloadBundle() {
    	// Only the bundle is replaced here. Description arrays that have already been built stay
    	// cached, so texts for the default locale do not change after they are first used.
    	resourceBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");
    }

    /**
     * Built lazily on first use for the default locale and never rebuilt. Building them is not
     * synchronized, so two threads may each build the array; the contents are the same either way.
     */
    private static String[] stateDescriptions;
    private static String[] shortStateDescriptions;
    private static String[] shortSubStateDescriptions;

    /**
     * Defaults to every field being amendable unless a constructor supplies a narrower mask.
     */
    protected int amendableFields = ORDER_AMEND_ALL;
    protected String orderRoute;
    protected int orderState;
    protected int previousOrderState;

    protected Date timeSent;
    protected Date timeHostReceived;
    protected Date timeExchangeReceived;
    protected Date timeExchangeAck;

    protected TraderAccount traderAccount;
    protected int index;
    protected int lots;
    protected int actualLots;
    protected int amountRequested;
    protected int cancelledLots;
    protected int filledLots;
    /**
     * -1 means not yet calculated; getWorkingLots() overwrites it on every call unless the order
     * is a broker intervention.
     */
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
    /**
     * -1 means no SYOMS priority has been set.
     */
    protected int syomsPriority = -1;
    protected OrderType orderType;
    protected IcebergAttributes icebergAttributes;
    protected boolean triggered;
    protected String accountRefOne;
    protected String accountRefTwo;
    protected int updateAction;

    protected List<ExchangeField> extraOrderFields;
    /**
     * 65535 is the largest char value and is used as the "not set" marker; it is an instance
     * field, not a static one.
     */
    public final char SUB_ORDER_IDENTIFIER_NOT_SET = (char)65535;
    protected char subOrderIdentifier = SUB_ORDER_IDENTIFIER_NOT_SET;
    protected int orderHistoryPos = -1;
    protected int apiIndex;

    public static final String EXCHANGE_FIELDS = "exchangeFields";
    public static final String BACK_OFFICE_ID = "backOfficeID";
    public static final String BADGE_NUMBER = "badgeNumber";

    private boolean updateDuringAmend = false;

    protected List<AlgoValue> algoValues;
    protected AssetAllocationInfo assetAllocationInfo;
    protected String bigReference;

    private String clientOrderId;
    private String timeInForce;

    /**
     * Gets a long description for the specified state in the default locale.
     */
    public static String getStateDescription(int state) {
    	return getStateDescription(state, Locale.getDefault());
    }

    /**
     * For a non-default locale the bundle is fetched on every call and the result is not cached.
     * For the default locale, the cached array is used.
     */
    public static String getStateDescription(int state, Locale locale) {
       	if(!Locale.getDefault().equals(locale)) {
    		ResourceBundle defaultBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources",locale);
    		// A key missing from the bundle is reported as an illegal state, even for a state that
    		// exists; the default-locale path shows "n?" in that case instead.
    		if(defaultBundle.containsKey("OrderState_"+state)) {
    			return defaultBundle.getString("OrderState_"+state);
    		} else {
    			return "(Illegal order state - " + state + ")";
    		}
    	} else {
	        if (stateDescriptions == null) {
	            stateDescriptions = new String[TOTAL_ORDER_STATES + 1];
	            for(int i=0;i<=TOTAL_ORDER_STATES;i++) {
	            	if(resourceBundle.containsKey("OrderState_"+i)) {
	            		stateDescriptions[i] = resourceBundle.getString("OrderState_"+i);
	            	} else {
	            		stateDescriptions[i] = i+"?";
	            	}
	            }
	        }
	        // Negative states, including ORDER_STATE_UNKNOWN (-1), and states above 26 fall
	        // outside the array and get the illegal-state text.
	        if (state >= 0 && state < stateDescriptions.length) {
	            return stateDescriptions[state];
	        } else {
	            return "(Illegal order state - " + state + ")";
	        }
    	}
    }

    /**
     * Gets a short description for the specified state in the default locale.
     *
     * @param   state   A state described by an ORDER_STATE_xxx constant
     *
     * @return  a short description of this state
     */
    public static String getShortDescription(int state) {
    	return getShortDescription(state, Locale.getDefault());
    }

    /**
     * Same lookup pattern as getStateDescription(int, Locale), but it reads the ShortOrderState_
     * keys and uses its own cache.
     */
    public static String getShortDescription(int state, Locale locale) {
    	if(!Locale.getDefault().equals(locale)) {
    		ResourceBundle defaultBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources",locale);
    		if(defaultBundle.containsKey("ShortOrderState_"+state)) {
    			return defaultBundle.getString("ShortOrderState_"+state);
    		} else {
    			return "(Illegal order state - " + state + ")";
    		}
    	} else {
	        if (shortStateDescriptions == null) {
	            shortStateDescriptions = new String[TOTAL_ORDER_STATES + 1];
	            for(int i=0;i<=TOTAL_ORDER_STATES;i++) {
	            	if(resourceBundle.containsKey("ShortOrderState_"+i)) {
	            		shortStateDescriptions[i] = resourceBundle.getString("ShortOrderState_"+i);
	            	} else {
	            		shortStateDescriptions[i] = i+"?";
	            	}
	            }
	        }
	        if (state >= 0 && state < shortStateDescriptions.length) {
	            return shortStateDescriptions[state];
	        } else {
	            return "(Illegal order state - " + state + ")";
	        }
    	}
    }

    /**
	 * Gets the short description for a sub order state. */
	public static String getShortSubOrderStateDescription(int subState) {
	    	return getShortSubOrderStateDescription(subState, Locale.getDefault());
	}

	/**
	 * Unlike the order state lookups, a missing sub-state gives an empty string or null, never
	 * placeholder text.
	 */
	public static String getShortSubOrderStateDescription(int subState, Locale locale) {
	    	if(!Locale.getDefault().equals(locale)) {
	    		ResourceBundle defaultBundle = ResourceBundle.getBundle("com.peltalor.api.api_resources",locale);
				if(defaultBundle.containsKey("ShortSubOrderState_"+subState)) {
					return defaultBundle.getString("ShortSubOrderState_"+subState);
				} else {
					return "";
				}
	    	} else {
				if (shortSubStateDescriptions == null) {
		            shortSubStateDescriptions = new String[TOTAL_SUB_ORDER_STATES + 1];
		            for(int i=0;i<=TOTAL_SUB_ORDER_STATES;i++) {
		            	if(resourceBundle.containsKey("ShortSubOrderState_"+i)) {
		            		// A missing key leaves the slot null, so for a sub-state inside the
		            		// range this method can return null. Callers such as
		            		// getShortDescription(Locale) check for this.
		            		shortSubStateDescriptions[i] = resourceBundle.getString("ShortSubOrderState_"+i);
		            	}
		            }
		        }
		        // There is no lower bound check, so a negative subState throws
		        // ArrayIndexOutOfBoundsException.
		        if (subState < shortSubStateDescriptions.length) {
		            return shortSubStateDescriptions[subState];
		        }  else {
		            return "";
		        }
	    	}
	}

    /**
     * Gets the order route used to process this order
     *
     * @return the order route
     */
    public String getOrderRoute() {
        return orderRoute;
    }

    /**
     * Sets the order route used to process this order
     *
     */
    public void setOrderRoute(String orderRoute) {
        this.orderRoute = orderRoute;
    }

    public int getOrderState() {
        return orderState;
    }

    public int getPreviousOrderState() {
        return previousOrderState;
    }

    /**
     * Gets the time the order was received on the host
     *
     * @return the time the order was received on the host
     */
    public Date getTime() {
        return getTimeHostReceived();
    }

    /**
     * Gets the time the order was sent.
     */
    public Date getTimeSent() {
        return timeSent;
    }

    /**
     * Gets the time the order was received on the host
     *
     * @return the time the order was received on the host
     */
    public Date getTimeHostReceived() {
        return timeHostReceived;
    }

    /**
     * Gets the time the order was received by the exchange
     *
     * @return the time the order was received by the exchange
     */
    public Date getTimeExchangeReceived() {
        return timeExchangeReceived;
    }

	/**
	* Gets the time the order was acknowledged by the exchange
	*
	* @return the time the order was acknowledged by the exchange
	*/
	public Date getTimeExchangeAck() {
	    return timeExchangeAck;
	}

    /**
     * Gets the trader account which owns this order.
     */
    public TraderAccount getTraderAccount() {
        return traderAccount;
    }

    /**
     * Gets the number of lots in this order
     *
     * @return the number of lots in this order
     */
    public int getLots() {
        return lots;
    }

    /**
     * Gets the number of lots in this order - used to determine how many
     * lots were actually sent to exchange (depends on iceberg attributes)
     *
     * @return the number of lots in this order
     */
    public int getActualLots() {
        return actualLots;
    }

    /**
     * Returns the amount requested.
     *
     * @return the amount requested
     */
    public int getAmountRequested() {
    	return amountRequested;
    }

    public int getCancelledLots() {
        return cancelledLots;
    }

    public int getFilledLots() {
        return filledLots;
    }

    /**
     * Calculates and returns the number of lots still to be filled.
     *
     * @return the number of lots not Filled/Cancelled etc. for this order
     */
    public int getWorkingLots() {
    	calculateWorkingLots();
        return workingLots;
    }

    public void setWorkingLots(int newWorkingLots) {
        workingLots = newWorkingLots;
    }

    /**
     * Calculates the number of lots currently working from the order state.
     */
    protected void calculateWorkingLots() {
	    final int status = getOrderState();

	    // Can't create anything from a broker intervention
	    if(getOrderType() != null &&
	    		getOrderType().isBrokerIntervention()) {
	    	return;
	    }

        switch (status) {
            // State 0 has no constant; it is the default int value before any state has been
            // assigned.
            case 0: // no state - not sent
            case OrderInfo.ORDER_STATE_PARKED:
            case OrderInfo.ORDER_STATE_QUEUED:
            case OrderInfo.ORDER_STATE_SENT:
            case OrderInfo.ORDER_STATE_REJECTED:
            case OrderInfo.ORDER_STATE_CANCELLED:
            case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
            // Pending cancels and unsent orders count as not working, but AMEND_PENDING falls
            // through to the default case.
            case OrderInfo.ORDER_STATE_CANCEL_PENDING:
            case OrderInfo.ORDER_STATE_FILLED:
            case OrderInfo.ORDER_STATE_INACTIVE:
            case OrderInfo.ORDER_STATE_CANCELLED_HELD:
            case OrderInfo.ORDER_STATE_CANCELLED_INACTIVE:
            case OrderInfo.ORDER_STATE_PART_REJECTED:
            case OrderInfo.ORDER_STATE_CANCELLED_PARKED:
            case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
                workingLots = 0;
                break;

            case OrderInfo.ORDER_STATE_WORKING:
                // A plain working order counts all its lots, even if filledLots is non-zero.
                workingLots = getLots();
                break;

            default:
                // Covers part-filled, held, amend-pending, unknown and other states. For example,
                // lots 10 and filledLots 4 give 6; if filledLots is larger than lots the result is
                // negative.
                workingLots = getLots() - getFilledLots();
                // can also be negative
                break;
        }
    }

    /**
     * @return the number of lots that are pending in this order.
     */
    public int getPendingLots(){
        final int status = getOrderState();
        switch(status) {
            case OrderInfo.ORDER_STATE_AMEND_PENDING:
            case OrderInfo.ORDER_STATE_CANCEL_PENDING:
            case OrderInfo.ORDER_STATE_QUEUED:
            case OrderInfo.ORDER_STATE_SENT:
                return getLots();
            default:
                return 0;
        }
    }

    /**
     * Gets the PATS id of this order.
     *
     * @return the PATS id
     */
    public String getPATSId() {
    	return patsId;
    }


    /**
     * Gets the cause of a rejection or cancellation
     *
     * @return the cause of a rejection or cancellation
     */
    public String getReason() {
        return reason;
    }

    /**
     * Gets the price requested.
     */
    public Price getPrice() {
        return price;
    }

    public Price getPrice2() {
        return price2;
    }


    public Price getTicksOffMarket() {
   		return ticksOffMarket;
    }

    /**
     * Returns the average price for this order.
     * <p>
     * Asking for the average price if it is not valid and onlyIfValid is set returns null
     *
     * @param onlyIfValid Set to true if you want a null result if the value is not valid
     * @return the average price for this order or null.
     */
    public Double getAveragePrice(boolean onlyIfValid) {
    	if(onlyIfValid && !averagePriceValid) {
    		return null;
    	}
        return averagePrice;
    }

    /**
     * Gets the ID of the user who submitted this order.
     *
     * @return the ID of the user who submitted this order
     */
    public String getUser() {
        return user;
    }

    /**
     * @return the sequence number for this order
     */
    public long getSequence() {
        return sequence;
    }

    /**
     * @return last valid day for a Good-Till-Date order
     */
    public Date getGTD() {
        return gtd;
    }

    /**
	 * Returns the expiry date of this order. For GTC orders this is the earlier of
	 * the tradable's last trade date and expiry date, where known.
	 *
     * @return the expiry date of this order
     */
    public Date getOrderExpiryDate(Tradable tradeable) {
        if (getOrderType()!=null && getOrderType().isGTCOrder()) {
            final Date tradableLTD = tradeable.getLastTradeDate();
            final Date tradableExpiry = tradeable.getExpiryDate();
            // When both dates are known, the earlier one is returned. For example, an expiry on
            // the 10th and a last trade date on the 12th give the 10th.
            if (tradableLTD != null && tradableExpiry!= null){
            	// take the smaller one of both
            	return tradableExpiry.before(tradableLTD) ? tradableExpiry : tradableLTD;
            } else if (tradableLTD!= null || tradableExpiry!= null) {
            	return tradableExpiry!= null ? tradableExpiry : tradableLTD;
            }
        }
        // For non-GTC orders, and for GTC orders where neither tradable date is known, the GTD
        // date is used; it may be null.
        return getGTD();
    }

    /**
     * Gets the price to be changed if this order is amended. Can only
     * be either PRICE or PRICE2. Attempting to retrieve any other price
     * results in an IllegalArgumentException.
     *
     * @param type If ORDER_PRICE then price else price2
     *
     * @return eiter price or price2 depending on parameter
     *
     * @throws IllegalArgumentException thrown for any type which is not ORDER_PRICE or ORDER_PRICE2
     */
    public Price getPrice(int type) {
        switch (type) {
            case ORDER_PRICE:  return price;
            case ORDER_PRICE2: return price2;
            default: throw new IllegalArgumentException("getPrice - invalid price type: " + type);
        }
    }

    /**
     * Gets the open/close type of this order, including speculative/hedge values.
     *
     * @return one of the OPEN_xxx / CLOSE_xxx constants
     */
    public int getOpenClose() {
    	return getOpenClose(true);
    }

	/**
	 * Gets the open/close type of this order.
	 * @param specHedgeRequired if false, speculative/hedge values are reduced to plain open or close
	 * @return one of the OPEN_xxx / CLOSE_xxx constants
	 */
	public int getOpenClose(boolean specHedgeRequired) {
		// Speculative and hedge values are folded into plain open or close. Any other value,
		// including CLOSE_YEST and UNDEFINED, is returned as stored.
		if(specHedgeRequired == false) {
			if(openClose == OPEN_CLOSE_OPEN || openClose == OPEN_SPECULATIVE || openClose == OPEN_HEDGE) {
				return OPEN_CLOSE_OPEN;
			} else if(openClose == OPEN_CLOSE_CLOSE || openClose == CLOSE_SPECULATIVE || openClose == CLOSE_HEDGE) {
				return OPEN_CLOSE_CLOSE;
			}
		}
		return openClose;
	}

	/**
	 * Gets the speculative/hedge text for this order.
	 * @return the speculative or hedge text, or an empty string
	 */
	public String getSpecHedgeValue() {
		int specHedge = getOpenClose();
		String specHedgeValue = "";
		// getResourceString throws MissingResourceException if the key is absent from the bundle;
		// the same holds for getOpenCloseValue.
		if(specHedge == OPEN_SPECULATIVE || specHedge == CLOSE_SPECULATIVE){
			specHedgeValue = resourceBundle.getString("StatusOrderSpeculative");
		} else if(specHedge == OPEN_HEDGE || specHedge == CLOSE_HEDGE) {
			specHedgeValue = resourceBundle.getString("StatusOrderHedge");
		}
		return specHedgeValue;
	}

	/**
	 * Gets the open/close text for this order.
	 * @return the open, close or close-yesterday text, or an empty string
	 */
	public String getOpenCloseValue() {
		String openClose = "";
		// The reduced form is used, so speculative and hedge orders still show the open or close
		// text.
		int opCl = getOpenClose(false);
		if(OPEN_CLOSE_OPEN == opCl) {
			openClose = resourceBundle.getString("StatusOrderPositionOpen");
		} else if(OPEN_CLOSE_CLOSE ==  opCl) {
			openClose = resourceBundle.getString("StatusOrderPositionClose");
		} else if (OPEN_CLOSE_CLOSE_YEST == opCl) {
			openClose = resourceBundle.getString("StatusOrderPositionCloseYest");
		}

		return openClose;
	}

    /**
     * Template method to get description for this order. <p>
     *
     * @return a long description of this state
     */
    public String getStateDescription() {
        return getStateDescription(Locale.getDefault());
    }

    public String getStateDescription(Locale locale) {
        return getStateDescription(getOrderState(), locale);
    }

    /**
     * Template method to get a short description for this order. <p>
	 * The sub state is only added if the order is not inactive.
     *
     * @return a short description of this state
     */
    public String getShortDescription() {
    	return getShortDescription(Locale.getDefault());
    }

    /**
     * Template method to get a short description for this order.
     * 
     * @return a short description of this state in the specified locale.
     */
    public String getShortDescription(Locale locale) {
        String result = getShortDescription(getOrderState(), locale);
        if(!isInactive()) {
        	if(substate != 0) {
	            // The sub-state text is always looked up in the default locale, even when a
	            // different locale is passed in.
	            final String subState = getShortSubOrderStateDescription(substate);
	            result += subState == null ? "" : subState;
	        }
        }
        return result;
    }

    /**
     * Template method to get description for this order. <p>
     *
     * @return a description of this state for the backend
     */
    public String getBackendDescription() {
        return getShortDescription();
    }

    /**
     * Method to check if order was cancelled.
     *
     * @return true if order was cancelled
     */
    public boolean isCancelled() {
        switch (orderState) {
        	case OrderInfo.ORDER_STATE_CANCELLED:
        	case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
        	case OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED:
        	case OrderInfo.ORDER_STATE_CANCELLED_HELD:
        	case OrderInfo.ORDER_STATE_CANCELLED_INACTIVE:
        	case OrderInfo.ORDER_STATE_CANCELLED_PARKED:
            	return true;
        	default:
            	return false;
        }
    }

    /**
     * Method to check if order is still being worked in the market.
     *
     * @return true if order is being worked in the market
     */
    public boolean isWorking() {
        // Held, inactive, parked, stopped and error states count as working here, while
        // PART_FILLED does not.
        switch (orderState) {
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
     * Method to check if order was part filled
     *
     * @return true if order was part filled, else false
     */
    public boolean isPartFilled() {
        switch (orderState) {
            case OrderInfo.ORDER_STATE_PART_FILLED:
            case OrderInfo.ORDER_STATE_UNCONFIRMED_PART_FILLED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Method to check if order is pending.
     *
     * @return true if order is pending.
     */
    public boolean isPending() {
        switch (orderState) {
            case OrderInfo.ORDER_STATE_QUEUED:
            case OrderInfo.ORDER_STATE_SENT:
            case OrderInfo.ORDER_STATE_AMEND_PENDING:
            case OrderInfo.ORDER_STATE_CANCEL_PENDING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Method to check if order was filed, rejected or cancelled.
     *
     * @return true if order was filled, rejected or cancelled (and no further processing of order updates will occur)
     */
    public boolean isCompleted() {
        return isCompleted(orderState);
    }

    /**
     * Method to check if order was filed, rejected or cancelled.
     *
     * @param orderState the order is to be checked
     * @return true if order was filled, rejected or cancelled (and no further processing of order updates will occur)
     */
    public static boolean isCompleted(int orderState) {
    	 // These are terminal states. UNCONFIRMED_FILLED is not in the list, so an order in that
    	 // state is still not completed.
    	 switch (orderState) {
             case OrderInfo.ORDER_STATE_FILLED:
             case OrderInfo.ORDER_STATE_CANCELLED:
             case OrderInfo.ORDER_STATE_BALANCE_CANCELLED:
             case OrderInfo.ORDER_STATE_REJECTED:
             case OrderInfo.ORDER_STATE_PART_REJECTED:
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
     * Method to check if order was filled
     *
     * @return true if order was filled
     */
    public boolean isFilled() {
        return orderState == OrderInfo.ORDER_STATE_FILLED;
    }

    /**
     * Method to check if order was rejected
     *
     * @return true if order was rejected
     */
    public boolean isRejected() {
        return (orderState == OrderInfo.ORDER_STATE_REJECTED ||
        		orderState == OrderInfo.ORDER_STATE_PART_REJECTED);
    }

    /**
     * Method to check if order was "balance cancelled"
     *
     * @return true if order was "balance cancelled"
     */
    public boolean isBalanceCancelled() {
        return orderState == OrderInfo.ORDER_STATE_BALANCE_CANCELLED;
    }

    /**
     * Method to check if any field of this order can be amended.
     *
     * @return true if at least one field can be amended
     */
    public boolean canAmend() {
        final int amendableFields = getAmendableFields();
        return amendableFields != 0;
    }

    /**
     * Gets the fields of this order that can be amended.
     *
     * @return int combination of ORDER_XXX constants
     */
    public int getAmendableFields() {
        // For a held order that can be cancelled, only account and price can be amended, whatever
        // the stored mask says. Otherwise the full mask applies only if the order can be cancelled
        // and is not UNCONFIRMED_PART_FILLED.
        if (isCompleted() == false) {
            if((canCancel() == true) &&
            		(orderState == OrderInfo.ORDER_STATE_HELD)) {
            	return OrderInfo.ORDER_AMEND_ACCOUNT |
            			OrderInfo.ORDER_AMEND_PRICE;
            }
            // amendableFields here is the local copy, which is the same as the field.
            return (canCancel() == true && orderState != OrderInfo.ORDER_STATE_UNCONFIRMED_PART_FILLED) == false ? 0 : amendableFields;
        } else if (orderState == OrderInfo.ORDER_STATE_FILLED ||
                orderState == OrderInfo.ORDER_STATE_BALANCE_CANCELLED ||
                orderState == OrderInfo.ORDER_STATE_EXTERNAL_CANCELLED) {
            // When no restriction was given, completed filled or cancelled orders allow account,
            // open/close and reference to be amended.
            if (amendableFields == ORDER_AMEND_ALL) {
                return ORDER_AMEND_ACCOUNT | ORDER_AMEND_OPEN_CLOSE | ORDER_AMEND_REFERENCE;
            } else {
                int fields = 0;
                // The account can be amended only if some lots were filled.
                if (filledLots > 0 && 0 != (amendableFields & ORDER_AMEND_ACCOUNT)) {
                    fields |= ORDER_AMEND_ACCOUNT;
                }
                if (0 != (amendableFields & ORDER_AMEND_OPEN_CLOSE)) {
                    fields |= ORDER_AMEND_OPEN_CLOSE;
                }
                if (0 != (amendableFields & ORDER_AMEND_REFERENCE)) {
                    fields |= ORDER_AMEND_REFERENCE;
                }
                return fields;
            }
        }
        // Rejected, plain-cancelled and other completed states allow no amendments.
        return 0;
    }

    /**
     * Method to check if this order can be cancelled.
     *
     * @return true if a cancellation can be attempted.
     */
    public boolean canCancel() {
        final int state = orderState;
        switch (state) {
            case OrderInfo.ORDER_STATE_WORKING:
            case OrderInfo.ORDER_STATE_INACTIVE:
            case OrderInfo.ORDER_STATE_HELD:
            case OrderInfo.ORDER_STATE_PART_FILLED:
            case OrderInfo.ORDER_STATE_UNCONFIRMED_PART_FILLED:
            case OrderInfo.ORDER_STATE_PARKED:
            case OrderInfo.ORDER_STATE_AMEND_PENDING:
            case OrderInfo.ORDER_STATE_STOPPED:
            case OrderInfo.ORDER_STATE_ERROR:
            case OrderInfo.ORDER_STATE_REMOTE_INACTIVE:
                // Even in a cancellable state, an order without an order type or one that was
                // auto-created cannot be cancelled.
                final OrderType ot = getOrderType();
                return ot != null && !ot.isAutoCreated();
            default:
                return false;
        }
    }

    /**
     * Method to check if order is inactive
     *
     * @return true if order is inactive
     */
    public boolean isLocalInactive() {
        return orderState == OrderInfo.ORDER_STATE_INACTIVE;
    }

    /**
     * Method to check if order is remote inactive
     *
     * @return true if order is inactive
     */
    public boolean isRemoteInactive() {
        return orderState == OrderInfo.ORDER_STATE_REMOTE_INACTIVE;
    }

    /**
     * Method to check if order is local or remote inactive
     *
     * @return true if order is inactive
     */
    public boolean isInactive() {
        return isLocalInactive() || isRemoteInactive();
    }

    /**
     * Method to check if order can be activated.
     *
     * @return true if order can be activated (or false if already active)
     */
    public boolean canActivate() {
        return isInactive();
    }
    /**
     * Method to check if order can be deactivated.
     *
     * @return true if order can be deactivated (or false if already inactive or some other "invalid" order state)
     */
    public boolean canDeactivate(InactiveType type) {
        // The type argument does not affect the result.
        final OrderType ot = getOrderType();
        // auto-created orders and order type id 140 cannot be deactivated
        return !isCompleted() &&
                !isInactive() &&
                ot != null &&
                !ot.isAutoCreated() &&
                ot.getOrderTypeId() != 140;
    }

    /**
     * Method to check if this order can be transfered.
     *
     * @return true if a transfer can take place.
     */
    public boolean canTransfer(String toUserId) {
        // A transfer is allowed only to the order's own user and only for non-PATS order types.
        return (!isCompleted() &&
                !isPending() ) &&
                user != null &&
                user.equals(toUserId) &&
                orderType != null &&
                !orderType.isPatsOrderType();
    }

    /**
     * Method to get the execution ID of this order.
     *
     * @return the executionID
     */
    public String getExecutionID(){
    	return executionID;
    }

    /**
     * Method to get the ESAReference of this order.
     *
     * @return the ESAReference
     */
    public String getESAReference(){
    	return esaReference;
    }

    /**
     * Method to clone order info.
     */
    public Object clone() {
        try {
            // This is a shallow copy: Dates, Prices, lists and other references are shared with
            // the original.
            return super.clone();
        } catch(CloneNotSupportedException cnse) {
            logger.error("Could not clone order info", cnse);
            // If cloning is not supported, the same instance is returned rather than a copy, so
            // callers must not assume they got a separate object.
            return this;
        }
    }

	  public OrderInfo() {
	  }

	  public OrderInfo(int amendableFields) {
	      this.amendableFields = amendableFields;
	  }

	/**
	 * Method to get short id: Currently returns patsId
	 * @return patsId
	 */
	public String getShortId() {
		return getPATSId();
	}

	/**
	 * Method to get the starttime of the order
	 * @return the start time
	 */
	public Date getStartTime(){
		return startTime;
	}

	/**
	 * Method to get the reference of the order
	 * @return the reference
	 */
	public String getReference(){
		return reference;
	}

    /**
     * Method to get exchange order id of this order.
     *
     * @return the exchangeOrderId
     */
    public String getExchangeOrderId(){
    	return exchangeOrderId;
    }

	/**
	 * Method to get the SyomsSubstate of this order
	 * @return the sub state
	 */
	public int getSyomsOrderSubState(){
		return substate;
	}

	/**
	 * Method to get unique index to return with orders.
	 *
	 * @return index
	 */
	public int getIndex() {
		return index;
	}

    /**
     * Method to get the order type.
     *
     * @return the order type
     */
    public OrderType getOrderType(){
    	return orderType;
    }

    /**
     * Method to check whether this order has been triggered.
     *
     * @return whether this order has been triggered.
     */
    public boolean isTriggered(){
    	return triggered;
    }

	/**
	 * Method to get x-ref ID 1
	 */
	public String getAccountRefOne() {
		return accountRefOne;
	}

	/**
	 * Method to get x-ref ID 2
	 */
	public String getAccountRefTwo() {
		return accountRefTwo;
	}

	public IcebergAttributes getIcebergAttributes() {
		return icebergAttributes;
	}

	public List<ExchangeField> getExtraOrderFields() {
		// Returns a new list each time, so changes made by the caller do not affect the order,
		// although the elements themselves are shared.
		return (extraOrderFields == null ? null : new ArrayList<ExchangeField>(extraOrderFields));
	}

	/**
	 * fieldNumber is 1-based. 0, negative values and values past the end of the list return null.
	 * Each call copies the list.
	 */
	public ExchangeField getExtraOrderFieldByFieldNumber(int fieldNumber) {
		List<ExchangeField> eofl = getExtraOrderFields();
		if(fieldNumber > 0 && eofl!=null && fieldNumber <= eofl.size()) {
			return eofl.get(fieldNumber - 1);
		} else {
			return null;
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Calling getWorkingLots() here recalculates and stores workingLots, so logging an order
		// changes its state.
		sb.append("[F/W:").append(filledLots).append("/").append(getWorkingLots());
		sb.append(", sequence:").append(sequence);
		sb.append(", state:").append(getShortDescription());
		sb.append(", type:").append(orderType);
		sb.append(", id:").append(patsId).append("]");
		return sb.toString();
	}

	public void setUpdateDuringAmend(boolean b) {
		updateDuringAmend = b;
	}

	public boolean isUpdateDuringAmend() {
		return updateDuringAmend;
	}

	public int getSyomsPriority(){
		return syomsPriority;
	}

	public Date getSyomsTriggerTime(){
		return syomsTriggerTime;
	}

	public char getSubOrderIdentifier() {
		return subOrderIdentifier;
	}

	public void setSubOrderIdentifier(char newSubOrderIdentifier) {
		// 'N' is stored as '0'; every other character is stored as given.
		subOrderIdentifier = (newSubOrderIdentifier == 'N') ? '0' : newSubOrderIdentifier;
	}

	public List<AlgoValue> getAlgoValues() {
		return algoValues;
	}

	public AssetAllocationInfo getAssetAllocationInfo() {
		return assetAllocationInfo;
	}

	/**
	 * Method to get the internal unique index to return with orders.
	 * @return index
	 */
	public int apiIndex() {
		return apiIndex;
	}

	public void setApiIndex(int newApiIndex) {
		apiIndex = newApiIndex;
	}

	/**
	 * Method to get the STAS index to return with orders.
	 * @return index
	 */
	public int stasIndex() {
		// Returns orderHistoryPos, which is -1 until it is set.
		return orderHistoryPos;
	}

	public int getUpdateAction() {
		return updateAction;
	}

	public void setUpdateAction(int updateAction) {
		this.updateAction = updateAction;
	}

	public boolean isSplitVolume() {
		return false;
	}

	public String getBigReference() {
		return bigReference;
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

	// MiFID II details of the order
	private Timestamp requestInTimeStamp;
	private Timestamp requestOutTimeStamp;
	private Timestamp responseInTimeStamp;
	private Timestamp responseOutTimeStamp;
	private String extendedTxt;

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
	 * Also copies the four timestamps and the extended text, but not clientOrderId or timeInForce.
	 * A null source does nothing.
	 */
	public void populateMiFID2Data(OrderInfo orderInfo) {
		if (orderInfo != null) {
			populateMiFID2Data((MiFID2Data2) orderInfo);
			this.setRequestInTimeStamp(orderInfo.getRequestInTimeStamp());
			this.setRequestOutTimeStamp(orderInfo.getRequestOutTimeStamp());
			this.setResponseInTimeStamp(orderInfo.getResponseInTimeStamp());
			this.setResponseOutTimeStamp(orderInfo.getResponseOutTimeStamp());
			this.setExtendedTxt(orderInfo.getExtendedTxt());
		}
	}
}
