/*
 * Decides, for each order in the status orders list, whether it stays visible, by testing it
 * against optional criteria that are all held as mutable fields on one instance. accepts first
 * applies the remote-inactive rule and the single trader account, then, only when hasActiveFilters
 * reports some criterion set, runs the remaining checks in a fixed order and stops narrowing at
 * the first mismatch. Most setters, toggles and clear methods end by calling refresh, which
 * enables or disables the action built by getAction, so getAction must have run before any of
 * them. saveState writes many criteria to a Preferences node as a count key plus indexed item
 * keys, and loadState reads them back, resolving exchanges, commodities, tradables and accounts
 * through the session's data source.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.eetrader.ui.toolbar.ToolBarModel;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.swingext.BasicAction;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Filter;
import com.peltalor.util.PreferencesStateful;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.ListModel;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * The <code>StatusFilter</code> class implements filter capabilities for the status orders window. This class is used in
 * conjunction with the <code>FilteredSortedListModel</code> class as the filter to use in the model. The list model will
 * call <code>accepts</code> for each object in the list. If the object is accepted, then it will appear on the list
 * otherwise it will be filtered out.
 */
public class StatusFilter implements PreferencesStateful, Filter {

	/**
	 * Default passed to node.get when a desk filter or reference key is missing; loadState skips
	 * account and order reference entries equal to it.
	 */
	private static final String EMPTY_FILTER_VALUE = "";
	/**
	 * Supplies the localised order state names, the Synthetic order type label and the buy and
	 * sell texts that setSideFromText compares against.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	/**
	 * Filled once by getOrderTypeNames from the first exchange list it receives; later calls
	 * return this same cached set.
	 */
	private TreeSet<String> orderTypeNames;
	/**
	 * Shared cache for getCompletedOrderStates and getWorkingOrderStates: whichever runs first
	 * fills it, and the other then returns that same set.
	 */
	private TreeSet<String> orderStates;
	private String tradingSessionName;
	/**
	 * Checked by accepts before hasActiveFilters is consulted, so it narrows the list even when no
	 * other criterion is set; hasActiveFilters does not look at it.
	 */
	private AbstractTradable2 traderAccount;
	/**
	 * Open/close values an order must have; an empty set turns the criterion off, since accepts
	 * and hasActiveFilters test size rather than null.
	 */
	private Set<String> openCloseValues = new HashSet<>();
	private Set<String> specHedgeValues = new HashSet<>();
	private Set<String> orderRoutes = new HashSet<>();
	/**
	 * An order passes only if its trader account is one of these; an empty set turns the criterion
	 * off.
	 */
	private Set<AbstractTradable2> traderAccounts = new HashSet<>();
	/**
	 * Null turns the criterion off; toggleReason resets it to null when its last entry is removed.
	 */
	private List<String> reasons = null;
	/**
	 * When non-null, matchesExchange compares exchange objects from this set and ignores
	 * exchangeNames.
	 */
	private Set<Exchange> exchanges;
	/**
	 * Patterns tested by matchesPattern; null turns the criterion off, while a non-null empty list
	 * rejects every order.
	 */
	private List<String> references = null;
	private List<String> bigReferences = null;
	/**
	 * When non-null, matchesCommodity compares against this list and ignores commodityNames.
	 */
	private List<Market> commodities;
	/**
	 * When non-null, matchesTradable compares against this list and ignores tradableNames.
	 */
	private List<Tradable> tradables;
	/**
	 * Highest index of the CompletedOrderState_ bundle keys; the inclusive loop in
	 * getCompletedOrderStates reads indexes 0 through 6, seven keys.
	 */
	private static final int COMPLETED_ORDER_STATES = 6;
	/**
	 * Highest index of the WorkingOrderState_ bundle keys; the inclusive loop in
	 * getWorkingOrderStates reads indexes 0 through 10, eleven keys.
	 */
	private static final int WORKING_ORDER_STATES = 10;
	/**
	 * Order type short display names; when this set holds the localised Synthetic label, orders
	 * whose type reports isRealSynthetic also pass.
	 */
	private HashSet orderTypeSet;
	/**
	 * State descriptions compared case-sensitively with orderInfo.getStateDescription.
	 */
	private HashSet orderStateSet;
	/**
	 * Null lets both buy and sell orders through.
	 */
	private Side side = null;
	/**
	 * When non-null it is compared with the text form of order.isExternallyPlaced, so only the
	 * strings "true" and "false" can ever match.
	 */
	private String excelText;
	/**
	 * Size of orderTypeNames, recorded every time getOrderTypeNames runs.
	 */
	private int orderTypeCount = 0;
	/**
	 * Inclusive lower lot bound; zero turns it off, so a bound of zero itself cannot be expressed.
	 */
	private int minLots = 0;
	/**
	 * Inclusive upper lot bound; zero turns it off.
	 */
	private int maxLots = 0;
	/**
	 * Compared with getSyomsPriority; loadState restores only values above zero.
	 */
	private Set<Integer> priorities = new HashSet<>();
	/**
	 * Held as text in the df pattern, so an order's trigger time matches by calendar day whatever
	 * its time of day.
	 */
	private Set<String> triggerDates = new HashSet<>();
	/**
	 * Created lazily by getAction; refresh sets its enabled flag from hasActiveFilters.
	 */
	private BasicAction filterAction;
	/**
	 * Preference keys. Each key ending in COUNT holds a number of entries n, and the items are
	 * stored under the item key with index suffixes 0 to n-1, for example exchangeCount = 2 with
	 * exchange0 and exchange1.
	 */
	private static final String ORDER_ID_KEY = "orderId";
	private static final String ACCOUNT_KEY = "account";
	private static final String EXCHANGE_KEY = "exchange";
	private static final String EXCHANGE_COUNT_KEY = "exchangeCount";
	private static final String EXCHANGE_STRING_KEY = "exchangestring";
	private static final String EXCHANGE_STRING_COUNT_KEY = "exchangeStringCount";
	
	private static final String COMMODITY_KEY = "commodity";
	private static final String COMMODITY_COUNT_KEY = "commodityCount";
	private static final String COMMODITY_STRING_KEY = "commoditystring";
	private static final String COMMODITY_STRING_COUNT_KEY = "commodityStringCount";
	
	private static final String SPECHEDGE_STRING_COUNT_KEY = "specHedgeStringCount";
    private static final String SPECHEDGE_STRING_KEY = "specHedgeString";
    
	private static final String OPENCLOSE_STRING_COUNT_KEY = "openCloseStringCount";
    private static final String OPENCLOSE_STRING_KEY = "openCloseString";
	
	private static final String TRADABLE_KEY = "tradable";
	private static final String TRADABLE_COUNT_KEY = "tradableCount";
	private static final String TRADABLE_STRING_KEY = "tradablestring";
	private static final String TRADABLE_STRING_COUNT_KEY = "tradableStringCount";
	private static final String BUY_SELL_KEY = "buySell";
	private static final String EXCEL_KEY = "excel";
	private static final String MIN_LOTS_KEY = "minLots";
	private static final String MAX_LOTS_KEY = "maxLots";
	private static final String ORDER_TYPE_KEY = "orderType";
	private static final String ORDER_STATE_KEY = "orderState";
	private static final String FILTERED_TYPE_COUNT_KEY = "orderTypeCount";
	private static final String FILTERED_STATE_COUNT_KEY = "orderStateCount";
	private static final String FILTERED_USER_NAME_REGEX = "userNameRegex";
	private static final String FILTERED_USER_NAME_EMPTY_ALLOWED = "userNameEmptyAllowed";
	private static final String FILTERED_TRADER_ACCOUNT_NAME_COUNT = "FILTERED_TRADER_ACCOUNT_NAME_COUNT";
	private static final String FILTERED_TRADER_ACCOUNT_NAME_KEY = "FILTERED_TRADER_ACCOUNT_NAME_KEY";
	private static final String FILTERED_ORDER_ROUTE_NAME_COUNT = "FILTERED_ORDER_ROUTE_NAME_COUNT";
	private static final String FILTERED_ORDER_ROUTE_NAME_KEY = "FILTERED_ORDER_ROUTE_NAME_KEY";
	private static final String FILTERED_BROKER_DESK_FIELD_ONE_COUNT = "brokerDeskOneFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_ONE_KEY = "brokerDeskOneFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_TWO_COUNT = "brokerDeskTwoFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_TWO_KEY = "brokerDeskTwoFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_THREE_COUNT = "brokerDeskThreeFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_THREE_KEY = "brokerDeskThreeFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_FOUR_COUNT = "brokerDeskFourFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_FOUR_KEY = "brokerDeskFourFilterKey_";
	private static final String FILTERED_BROKER_DESK_FIELD_FIVE_COUNT = "brokerDeskFiveFilterCount";
	private static final String FILTERED_BROKER_DESK_FIELD_FIVE_KEY = "brokerDeskFiveFilterKey_";
	private static final String ACCOUNT_REF_ONE_COUNT = "accountRefOneFilterCount";
	private static final String ACCOUNT_REF_ONE_KEY = "accountRefOneFilterKey_";
	private static final String ACCOUNT_REF_TWO_COUNT = "accountRefTwoFilterCount";
	private static final String ACCOUNT_REF_TWO_KEY = "accountRefTwoFilterKey_";
	/**
	 * The priority count is stored under the bare key and item i under the key plus i, so item
	 * keys always end in a digit and never overwrite the count.
	 */
	private static final String PRIORITY_KEY = "syomsPriorityKey";
	private static final String TRIGGER_DATE_KEY = "syomsTriggerDateKey";
	private static final String FILTERED_REFERENCE_COUNT = "referenceCount";
	private static final String FILTERED_REFERENCE_KEY = "reference";
	private static final String FILTERED_SECOND_REFERENCE_COUNT = "2ndReferenceCount";
	private static final String FILTERED_SECOND_REFERENCE_KEY = "2ndReference";
	/**
	 * Indexes into deskFilters and into the order's extra field list; matchesDeskFilter pairs desk
	 * filter i with extra field i.
	 */
	private static final int BROKER_DESK_FIELD_ONE = 0;
	private static final int BROKER_DESK_FIELD_TWO = 1;
	private static final int BROKER_DESK_FIELD_THREE = 2;
	private static final int BROKER_DESK_FIELD_FOUR = 3;
	private static final int BROKER_DESK_FIELD_FIVE = 4;
	/**
	 * Day, month and four-digit year digits with no separators, giving the eight-character strings
	 * used to match and store trigger dates.
	 */
	private static DateFormat df = new SimpleDateFormat("ddMMyyyy");
	/**
	 * Filled only by loadState and returned by getAccountName; accepts does not read it.
	 */
	private String accountName;
	/**
	 * Applied with String.matches, which must match the whole user name: pattern "ab" rejects user
	 * "abc", while "ab.*" accepts it.
	 */
	private String userNameRegex;
	/**
	 * Fallback consulted by matchesExchange only while exchanges is null, for example after
	 * loadState restored names without any exchange objects.
	 */
	private List<String> exchangeNames;
	private List<String> tradableNames;
	private List<String> commodityNames;
	/**
	 * Fixed at construction; chooses between the completed and working order state lists.
	 */
	boolean completed = true;
	/**
	 * Five value sets, one per broker desk field, created by initDeskFilters on the first
	 * getDeskFilter call; an empty set turns that field's check off.
	 */
	private Set<String>[] deskFilters = new HashSet[5];
	private boolean deskFiltersLoaded = false;
	/**
	 * Account reference one values compared exactly; null turns the criterion off.
	 */
	private List<String> accountRefOneValues;
	private List<String> accountRefTwoValues;
	/**
	 * Free text interpreted by matchesOrderId as a range, a comma list or a prefix.
	 */
	private String orderId;
	private Integer exactLots;
	private Double price;
	/**
	 * Compared with the tradable's price decimals inside the price check in accepts.
	 */
	private Integer tradableId;
	private Integer filledLots;
	private Double averagePrice;
	private Integer workingLots;
	private boolean enabled;
	/**
	 * Builds the clear-filter and column funnel actions for this filter.
	 */
	private StatusUtilHandler utilHandler;
	private static final Logger logger = Logger.getLogger(StatusFilter.class);

	/**
	 * Creates a new instance of the <code>StatusFilter</code> class.
	 * 
	 * @param completed
	 *            <code>true</code> if the filter is used for completed orders, <code>false</code> for working orders.
	 * @param statusUtilHandler
	 *            helper object for creation of an action to enable and disable filters and display them in the panel.
	 */
	public StatusFilter(final boolean completed, final StatusUtilHandler statusUtilHandler) {

		// The completed flag is never changed after this, so the instance keeps serving one kind
		// of order window.
		this.completed = completed;
		this.utilHandler = statusUtilHandler;
	}

	/**
	 * Returns <code>true</code> if the specified order is accepted by this filter. This method will compare the order
	 * with the various filter options to determine if the order can be kept on the list or must be filtered out.
	 * 
	 * @param obj
	 *            the list model object to check. Expecting an <code>Order</code> instance.
	 * @return <code>true</code> if the order is accepted. Otherwise it will return <code>false</code> which indicates
	 *         the order must be removed from the list.
	 */
	@Override
	public boolean accepts(final Object obj) {

		// Each later check runs only while this is still true, so the first failing criterion
		// decides the result.
		boolean accepted = true;
		// The list model is expected to hold Order objects; any other element type throws
		// ClassCastException here.
		Order order = (Order) obj;
		OrderInfo orderInfo = order.getOrderInfo();

		//	Check if order was set as remote inactive
		try {
			// Any exception in this block, such as a failed tool lookup, is logged and leaves the
			// order accepted.
			final StatusTool tool = (StatusTool) ToolBarModel.getInstance().findTool(StatusTool.TOOL_NAME);

			// A remote-inactive order is hidden unless the tool's remote-inactive option is on or
			// the order's user equals the logged-in user, ignoring case.
			if (orderInfo.isRemoteInactive()) {

				if (!tool.isRemoteInactive()) {

					if (!SessionContext.getSessionContext().getUserContext().getUserName()
							.equalsIgnoreCase(orderInfo.getUser())) {
						accepted = false;
					}
				}
			}
		} catch (Exception e) {

			logger.error("[accepts] orderInfo.isRemoteInactive() check error: " + e);
		}

		if (accepted) {

			// This single-account check applies whether or not hasActiveFilters reports anything
			// set.
			if (getTraderAccount() != null) {
				accepted = getTraderAccount().equals(orderInfo.getTraderAccount());
			}
		}

		if (accepted) {
			// With no criteria set every order that survived the checks above passes, and none of
			// the per-order comparisons below run.
			if (hasActiveFilters()) {
				// Check the filter criteria to see if this is the order
				// we need.

				accepted = matchesExchange(order.getTradable().getExchange());

				if (accepted) {
					accepted = matchesCommodity(order.getTradable().getCommodity2());
				}

				if (accepted) {
					accepted = matchesTradable(order.getTradable());
				}

				if (accepted) {

					// If a side is selected then check it. Otherwise by default
					// we will show both sides.
					if (getSide() != null) {
						// Side values are compared by identity.
						accepted = order.getSide() == getSide();
					}
				}

				if (accepted) {
					// If a priority is selected then use it for filtering
					if ((getPriorities().isEmpty() == false)) {
						// The set holds the priorities chosen; an order passes only if its
						// priority is among them.
						accepted = getPriorities().contains(order.getOrderInfo().getSyomsPriority());
					}
				}

				if (accepted) {
					// If a Trigger Date is selected then use it for filtering
					if ((getTriggerDates().isEmpty() == false)) {
						Date triggerTime = order.getOrderInfo().getSyomsTriggerTime();
						// Once trigger dates are selected, an order without a trigger time is
						// rejected.
						if (triggerTime == null) {
							accepted = false;
						} else {
							// Formatting with the same pattern used when dates were added makes
							// any two times on the same day give the same string.
							String triggerTimeIntString = df.format(triggerTime);
							accepted = getTriggerDates().contains(triggerTimeIntString);
						}
					}
				}

				if (accepted) {

					// If an order type is selected then check it for the order
					// type.
					if (getOrderTypeSet() != null) {
						String orderTypeDesc = order.getOrderType().getShortDisplayName();
						boolean found = getOrderTypeSet().contains(orderTypeDesc);

						// Choosing the Synthetic label admits any order whose type reports
						// isRealSynthetic, even when its own short name is not in the set.
						boolean isSynthetic = getOrderTypeSet().contains(bundle.getString("Synthetic")) ? order
								.getOrderType().isRealSynthetic() : false;

						accepted = found || isSynthetic;
					}
				}

				if (accepted) {

					// If an order state is selected then check it for the order
					// state.
					if (getOrderStateSet() != null) {
						// An exact, case-sensitive match on the state description.
						String s = orderInfo.getStateDescription();
						accepted = getOrderStateSet().contains(s);
					}
				}

				if (accepted) {

					// An empty pattern is treated as no pattern, in line with hasActiveFilters.
					if (userNameRegex != null && !userNameRegex.isEmpty()) {
						accepted = orderInfo.getUser().matches(userNameRegex);
					}
				}

				// If trader accounts are selected, the order must belong to one of them.
				if (accepted) {
					if (getTraderAccounts() != null && getTraderAccounts().size() != 0) {
						final AbstractTradable2 acc = (AbstractTradable2) orderInfo.getTraderAccount();
						// With accounts selected, an order that has no trader account is rejected.
						accepted = acc != null && getTraderAccounts().contains(acc);
					}
				}
				
				//Do the same as previous filter, just with account aliases
				if(accepted) {						
					// The order's route must be one of the routes picked.
					if (orderRoutes != null && orderRoutes.size() != 0) {
						
						// With routes selected, an order that has no route is rejected.
						final String route = orderInfo.getOrderRoute();
						accepted = route != null && orderRoutes.contains(route);
					}
				}

				if (accepted) {
					
					if (references != null) {
						// The order's reference goes through nullToEmpty so matchesPattern never
						// receives null.
						String orderRef = nullToEmpty(orderInfo.getReference());
						accepted = matchesPattern(orderRef, references);
					}
				}

				if (accepted) {
					if (bigReferences != null) {
						String orderRef = nullToEmpty(orderInfo.getBigReference());
						accepted = matchesPattern(orderRef, bigReferences);
					}
				}

				if (accepted) {

						if (reasons != null) {
                            String reason = nullToEmpty(orderInfo.getReason());
                            // Reasons are matched exactly and case-sensitively, unlike references,
                            // which allow wildcards and ignore case.
                            accepted = reasons.contains(reason);
						}
				}

				if (accepted) {
					// Both bounds are inclusive: min 5 and max 10 keep orders of 5 through 10
					// lots.
					if (getMinLots() != 0) {
						accepted = orderInfo.getLots() >= getMinLots();
					}
				}

				if (accepted) {

					// If max lots has been set check against it.
					if (getMaxLots() != 0) {
						accepted = orderInfo.getLots() <= getMaxLots();
					}
				}
				
				if (accepted) {
					// filtering by broker desk values
					accepted = matchesDeskFilter(order, BROKER_DESK_FIELD_ONE);
					if (accepted){
						accepted = matchesDeskFilter(order, BROKER_DESK_FIELD_TWO);
					}
					if (accepted){
						accepted = matchesDeskFilter(order, BROKER_DESK_FIELD_THREE);
					}
					if (accepted){
						accepted = matchesDeskFilter(order, BROKER_DESK_FIELD_FOUR);
					}
					if (accepted){
						accepted = matchesDeskFilter(order, BROKER_DESK_FIELD_FIVE);
					}
				}

				// check account references
				if (accepted){
					if (accountRefOneValues != null) {
						String strRefOne = nullToEmpty(orderInfo.getAccountRefOne());
						// Account reference one is matched exactly after nullToEmpty, without
						// wildcards.
						accepted = accountRefOneValues.contains(strRefOne);
					}}
				
				// check account references
				if (accepted){
					if (accountRefTwoValues != null) {
						String strRefTwo = nullToEmpty(orderInfo.getAccountRefTwo());
						accepted = accountRefTwoValues.contains(strRefTwo);
					}}
				
				
				// check if orderId filter is set
				accepted = matchesOrderId(accepted, orderInfo);
				
				if (accepted){
					if (getExactLots()!=null){
						// Exact lot count equality, checked only when an exact value is set.
						accepted = orderInfo.getLots() == getExactLots();
					}}

				if (accepted){
					
					// check if we should filter by price
					if (getPrice() != null) {
						Tradable tradable = order.getTradable();
						Integer tId = getTradableId();
						double actualPrice = orderInfo.getPrice(32768).getValue();
						// Passing needs exact double equality on price and the tradable's price
						// decimals equal to tradableId, so while a price is set a null tradableId
						// rejects every order.
						accepted = (actualPrice == getPrice()) && tradable!=null && tId!=null && tradable.getPriceDecimals() == tId;
					}
				}

				// check if we should filter by filled lots
				if (accepted && getFilledLots()!=null){
					// Filled lots must equal the chosen value exactly.
					accepted = orderInfo.getFilledLots() == getFilledLots();					
				}

				// working lots
				if (accepted && getWorkingLots()!=null){
					// Working lots must equal the chosen value exactly.
					accepted = orderInfo.getWorkingLots() == getWorkingLots();										
				}

				// average price
				if (accepted){
					// Double.equals requires the same exact value as the order's average price.
					if (getAveragePrice()!=null)
						accepted = getAveragePrice().equals(orderInfo.getAveragePrice(true));
				}
				
				// Excel text
				if (accepted){
					if (getExcelText()!=null)
						accepted = String.valueOf(order.isExternallyPlaced()).equals(getExcelText());
				}
				//Open-Close
				if(accepted){
                    if(openCloseValues.size() > 0)
                    {
                        // The order's open/close value must be one of the selected values.
                        accepted = openCloseValues.contains(order.getOrderInfo().getOpenCloseValue());
                    }
				}
				
				//Spec Hedge
                if(accepted){
                    if(specHedgeValues.size() > 0)
                    {
                        // The order's spec hedge value must be one of the selected values.
                        accepted = specHedgeValues.contains(order.getOrderInfo().getSpecHedgeValue());
                    }
                }	
			} // if filters active

		}

		return accepted;
	}
	
	/**
	 * Returns true as soon as one entry matches. An entry ending in '*' becomes a case-insensitive
	 * prefix: "AB*" accepts "abc" and "AB". Any other entry needs a case-insensitive full match:
	 * "AB" accepts "ab" but not "abc".
	 */
	private boolean matchesPattern(final String orderRef, final List<String> filterRefNames) {

		for (String filterRef : filterRefNames) {

			// trailing '*' characters turn the entry into a prefix match
			boolean foundWildcord = false;
			// Stars are stripped in a loop, so "AB**" behaves like "AB*".
			while (filterRef.endsWith("*")) {
				foundWildcord = true;
				filterRef = filterRef.substring(0, filterRef.length() - 1);
			}

			if (foundWildcord) {
				if (orderRef.toLowerCase().startsWith(filterRef.toLowerCase())) {
					return true;
				}
			} else if (orderRef.equalsIgnoreCase(filterRef)) {
				return true;
			}
		}
		
		// No entry matched; an empty list always ends here and rejects the order.
		return false;
	}

	public static void main(final String[] args) {

		final String commaExpression = "\\d+((,){1}(\\d+)?)*";
		final String rangeExpression = "\\d+(-)?(\\d+)?";

		final String test = "9999,";

		System.out.println("comma separated exp : " + test.matches(commaExpression));
		System.out.println("range separated exp : " + test.matches(rangeExpression));
	}

	/**
	 * Compares the entered id with getPATSId text. A dash gives an inclusive numeric range with
	 * reversed bounds swapped, so "200-100" accepts ids 100 through 200. A comma gives an exact
	 * list, so "7,9" accepts "7" and "9". Any other text is a prefix, so "12" accepts "123". When
	 * accepted is false, no id is entered or the order has no id, the input is returned unchanged.
	 */
	private boolean matchesOrderId(boolean accepted, final OrderInfo orderInfo) {

		final String enteredOrderId = getOrderId(); 
		final String patId = orderInfo.getPATSId();

		if (accepted && enteredOrderId != null && patId != null) {

			if (enteredOrderId.contains("-")) {
				
				try {
					final String[] ids = enteredOrderId.split("-");

					// Text that splits into other than two parts, such as "1-2-3" or "5-", leaves
					// accepted unchanged.
					if (ids.length == 2) {

						Long low = Long.parseLong(ids[0]);
						Long high = Long.parseLong(ids[1]);

						if (low > high) {
							final Long temp = low;
							low = high;
							high = temp;
						}

						final Long currentPATId = Long.parseLong(patId);

						accepted = currentPATId >= low && currentPATId <= high;
					}
				} catch (NumberFormatException e) {
					logger.error("Error parsing order ids");
				}

			} else if (enteredOrderId.contains(",")) {
				// Entries are not trimmed, so in "7, 9" the second entry " 9" does not equal "9".
				final List<String> ids = Arrays.asList(enteredOrderId.split(","));
				accepted = ids.contains(patId);
			} else {
				// Prefix match, case-sensitive.
				accepted = patId.startsWith(enteredOrderId);
			}
		}
		return accepted;
	}

	/**
	 * Compares the order's extra field at deskIndex with the chosen values. A non-blank field is
	 * compared as "name: value", so a field named Desk with value X1 is compared as "Desk: X1"; a
	 * blank value is compared as is and a null value as empty.
	 */
	private boolean matchesDeskFilter(final Order order, final int deskIndex) {
		
		String strDeskValue = "";
						
		Set<String> deskFilter = getDeskFilter(deskIndex);
		// No values chosen for this desk field means no restriction.
		if (deskFilter.size() == 0) {
			return true;
		}
		
		List<ExchangeField> extraFieldsList = order.getOrderInfo().getExtraOrderFields();
		
		// With values chosen, an order without extra fields is rejected.
		if (extraFieldsList == null) {
			return false;
		}
		
		if (extraFieldsList.size() > deskIndex) {
			
			ExchangeField extraField = extraFieldsList.get(deskIndex);
			if (extraField.getDisplayValue() != null && !extraField.getDisplayValue().trim().equals("")) {
				strDeskValue = extraField.getName() + ": " + extraField.getDisplayValue();
			} else {
				strDeskValue = nullToEmpty(extraField.getDisplayValue());
			}
							
			return deskFilter.contains(strDeskValue);

		}
			
		// With values chosen, an order that has fewer extra fields than deskIndex + 1 still
		// passes.
		return true;
	
	}

	/**
	 * Exchange objects take precedence; the short display name fallback serves selections restored
	 * only as names. With neither set every exchange passes.
	 */
	private boolean matchesExchange(final Exchange exchange) {

		boolean accepted = true;

		// Only bother with exchange if exchanges selected.
		if (exchanges != null) {
			accepted = exchanges.contains(exchange);
		} else if (exchangeNames != null) {
			accepted = exchangeNames.contains(exchange.getShortDisplayName());
		}

		return accepted;
	}

	/**
	 * Same precedence as matchesExchange: commodity objects first, then short display names,
	 * otherwise everything passes.
	 */
	private boolean matchesCommodity(final Market commodity) {

		boolean accepted = true;

		// Only bother with commodity if commodities selected.
		if (commodities != null) {
			accepted = commodities.contains(commodity);
		} else if (commodityNames != null) {
			accepted = commodityNames.contains(commodity.getShortDisplayName());
		}

		return accepted;
	}

	/**
	 * Same precedence as matchesExchange: tradable objects first, then short display names,
	 * otherwise everything passes.
	 */
	private boolean matchesTradable(final Tradable tradable) {

		boolean accepted = true;

		// Only bother with tradables if tradables selected.
		if (tradables != null) {
			accepted = tradables.contains(tradable);
		} else if (tradableNames != null) {
			accepted = tradableNames.contains(tradable.getShortDisplayName());
		}

		return accepted;
	}

	/**
	 * Returns a list of order states to use in the filter dropdown.
	 * 
	 * @return a TreeSet of states.
	 */
	public TreeSet<String> getOrderStates() {
		// Which list is returned depends only on the completed flag given to the constructor.
		if (completed) {
			return getCompletedOrderStates();
		} else {
			return getWorkingOrderStates();
		}
	}

	/**
	 * Returns a list of 'completed' order states.
	 * 
	 * @return a TreeSet with the completed order states in it.
	 */
	public TreeSet<String> getCompletedOrderStates() {

		// Built once; the TreeSet keeps the localised names in sorted order for the dropdown.
		if (orderStates == null) {
			orderStates = new TreeSet<>();

			for (int count = 0; count <= COMPLETED_ORDER_STATES; count++) {
				orderStates.add(bundle.getString("CompletedOrderState_" + count));
			}
		}

		return orderStates;
	}

	/**
	 * Returns a list of 'Working' order states.
	 * 
	 * @return a TreeSet with the working order states in it.
	 */
	public TreeSet<String> getWorkingOrderStates() {

		// Built once and sorted like the completed list; it shares the orderStates field with it.
		if (orderStates == null) {
			orderStates = new TreeSet<>();

			for (int count = 0; count <= WORKING_ORDER_STATES; count++) {
				orderStates.add(bundle.getString("WorkingOrderState_" + count));
			}
		}

		return orderStates;
	}

	/**
	 * Returns the number of items in the order state list.
	 * 
	 * @return the number of items.
	 */
	public int getOrderStateCount() {
		return completed ? COMPLETED_ORDER_STATES : WORKING_ORDER_STATES;
	}

	/**
	 * Returns a list of order types to use in the filter dropdown.
	 * 
	 * @return a TreeSet of order types.
	 */
	public TreeSet<String> getOrderTypeNames(final ListModel exchangeList) {

		// The set is built only on the first call, so a different exchange list passed later is
		// ignored, while the count is still set from the cached set.
		if (orderTypeNames == null) {

			orderTypeNames = new TreeSet<>();

			// Each element is cast to Exchange, and duplicate type names across exchanges collapse
			// into one entry.
			for (int count = 0; count < exchangeList.getSize(); count++) {
				Exchange exchange = (Exchange) exchangeList.getElementAt(count);
				final ListModel orderTypeList = exchange.getOrderTypes();

				for (int orderCount = 0; orderCount < orderTypeList.getSize(); orderCount++) {
					OrderType order = (OrderType) orderTypeList.getElementAt(orderCount);
					orderTypeNames.add(order.getShortDisplayName());
				}
			}
		}
		setOrderTypeCount(orderTypeNames.size());
		return orderTypeNames;
	}
	
	/**
	 * Returns the number of items in the filtered order type list.
	 * 
	 * @return the number of items.
	 */
	public int getOrderTypeCount() {
		return orderTypeCount;
	}

	/**
	 * Sets the number of items in the filtered order type list.
	 */
	private void setOrderTypeCount(final int orderTypeCount) {
		this.orderTypeCount = orderTypeCount;
	}
	
	/**
	 * Get the name of the current trading session.
	 * 
	 * @return the name of the current trading session.
	 */
	public String getTradingSessionName() {
		return tradingSessionName;
	}

	/**
	 * Sets trader Account to use for filtering.
	 * 
	 * @param traderAccount
	 *            trader Account.
	 */
	public void setTraderAccount(final AbstractTradable2 traderAccount) {
		// Filtering on a single account narrows the list even with no other criterion set, since
		// accepts checks it first.
		this.traderAccount = traderAccount;
		refresh();
	}

	/**
	 * Sets trader Accounts to use for filtering.
	 * 
	 * @param traderAccounts
	 *            trader Accounts.
	 */
	public void setTraderAccounts(final Set<AbstractTradable2> traderAccounts) {
		// Holds the given set itself, so later changes made by the caller to that set change
		// filtering too.
		this.traderAccounts = traderAccounts;
		refresh();
	}
	
	/**
	 * Returns the trader account used for filtering.
	 * 
	 * @return trader account.
	 */
	public AbstractTradable2 getTraderAccount() {
		return traderAccount;
	}
	
	/**
	 * Returns the trader accounts used for filtering.
	 * 
	 * @return trader accounts.
	 */
	public Set<AbstractTradable2> getTraderAccounts() {
		return traderAccounts;
	}

	/**
	 * Returns account name to use for filtering.
	 * 
	 * @return account name.
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * Returns the reg-ex pattern string filter criteria.
	 * 
	 * @return the pattern.
	 */
	public String getUserNameRegex() {
		return userNameRegex;
	}

	public List<String> getReferences() {
		return references;
	}
	
	/**
	 * Creates the list on first use. Adding does not skip duplicates, remove drops only the first
	 * equal entry, and removing the last entry resets the list to null so the criterion turns off.
	 */
	public void toggleReference(final String refTxt, final boolean remove) {
		if (references == null) {
			references = new ArrayList<>();			
		}

		if (!remove) {
			references.add(refTxt);
		} else {
			references.remove(refTxt);
			if (references.size() == 0) {
				references = null;
			}
		}
		refresh();
	}

	public void setReferences(final List<String> references) {
		this.references = references;
		refresh();
	}

	public void setBigReferences(final List<String> references) {
		this.bigReferences = references;
		refresh();
	}
	
	public List<String> getBigReferences() {
		return bigReferences;
	}
	
	/**
	 * Same lifecycle as toggleReference: created on first add and reset to null when the last
	 * entry is removed.
	 */
	public void toggleBigReference(final String refTxt, final boolean remove) {

		if (bigReferences == null) {
			bigReferences = new ArrayList<>();
		}

		if (!remove) {
			bigReferences.add(refTxt);
		} else {
			bigReferences.remove(refTxt);

			if (bigReferences.size() == 0) {
				bigReferences = null;
			}
		}

		refresh();
	}

	public Set<String> getOrderRoutes() {
		return orderRoutes;
	}
	
	public Set<String> getOpenCloseValues() {
		return openCloseValues;
	}
	
	public void setOpenCloseValues(final Set<String> openCloseValues) {
		this.openCloseValues = openCloseValues;
		refresh();
	}

	public Set<String> getSpecHedgeValues() {
		return specHedgeValues;
	}
	
	public void setSpecHedgeValues(final Set<String> specHedgeValues) {
		this.specHedgeValues = specHedgeValues;
		refresh();
	}
	
	public void setOrderRoutes(final Set<String> orderRoutes) {
		this.orderRoutes = orderRoutes;
		refresh();
	}

	public List<String> getReasons() {
		return reasons;
	}
	
	/**
	 * Same lifecycle as toggleReference: created on first add and reset to null when the last
	 * entry is removed.
	 */
	public void toggleReason(final String reason, final boolean remove) {
		if (reasons == null) {
			reasons = new ArrayList<>();
		}

		if (!remove) {
			reasons.add(reason);
		} else {
			reasons.remove(reason);
			if (reasons.size() == 0) {
				reasons = null;
			}
		}
		refresh();
	}

	public void setReasons(final List<String> r) {
		reasons = r;
		refresh();
	}

	/**
	 * Sets the set of exchanges to use on the filter.
	 * 
	 * @param exchanges
	 *            the set of exchanges to set.
	 */
	public void setExchanges(final Set<Exchange> exchanges) {
		// Replaces the set directly, without touching exchangeNames and without pruning tradables
		// or commodities on other exchanges.
		this.exchanges = exchanges;
		refresh();
	}

	/**
	 * Sets the list of exchanges to use on the filter.
	 * 
	 * @param newList
	 *            the list of exchanges to set.
	 */
	public void setExchangeSelection(final List newList) {

		// Clears both the exchange objects and the name list first, then adds each entry, so a
		// null or empty list leaves the exchange criterion off.
		clearExchangeFilters();

		if (newList != null) {
			for (Iterator i = newList.iterator(); i.hasNext();) {
				Exchange exchange = (Exchange) i.next();
				addExchange(exchange);
			}
		}
	}

	public void clearExchangeFilters() {

		// clear() empties the collection currently held, which setExchanges may have taken from a
		// caller, before the field is dropped to null.
		if (exchanges != null) {
			exchanges.clear();
			exchanges = null;
		}

		if (exchangeNames != null) {
			exchangeNames.clear();
			exchangeNames = null;
		}

		refresh();
	}

	/**
	 * Removes selected tradables and commodities whose exchange is not among the selected
	 * exchanges; nothing is pruned while no exchange is selected.
	 */
	private void pruneUnmatchedTradables() {

		if (exchanges == null || exchanges.size() == 0) {
			return;
		}

		// Items to drop are gathered first and removed afterwards, since removing from a list
		// while a for-each loop walks it throws ConcurrentModificationException.
		List<Tradable> tradablesToRemove = new LinkedList<>();

		if (tradables != null) {

			for (Tradable tradable : tradables) {
				if (!exchanges.contains(tradable.getExchange())) {
					tradablesToRemove.add(tradable);
				}
			}

			for (Tradable pruneTrad : tradablesToRemove) {
				removeTradable(pruneTrad);
			}
		}

		List<Market> commoditiesToRemove = new LinkedList<>();

		if (commodities != null) {

			for (Market commodity : commodities) {

				if (!exchanges.contains(commodity.getExchange())) {
					commoditiesToRemove.add(commodity);
				}
			}

			for (Market pruneComm : commoditiesToRemove) {
				removeCommodity(pruneComm);
			}
		}
	}

	/**
	 * Null is ignored. The object set and the name list are created together and both skip
	 * duplicates, then tradables and commodities on other exchanges are pruned.
	 */
	private void addExchange(final Exchange newVal) {

		if (newVal == null) {
			return;
		}

		if (exchanges == null) {
			exchanges = new HashSet<>();
			exchangeNames = new ArrayList<>();
		}

		if (!exchanges.contains(newVal)) {
			exchanges.add(newVal);
		}

		if (!exchangeNames.contains(newVal.getShortDisplayName())) {
			exchangeNames.add(newVal.getShortDisplayName());
		}
		
		pruneUnmatchedTradables();
		refresh();
	}
		
	/**
	 * Empties the set in place and does not call refresh; reset calls refresh at its end.
	 */
	public void clearOrderRoutes() {
		orderRoutes.clear();
	}
	
	public void clearOpenCloseValues() {
       openCloseValues.clear();
    }
	
	public void clearSpecHedgeValues() {
        specHedgeValues.clear();
    }
	
	/**
	 * Same effect as setOrderRoutes: the given set replaces the current one and refresh runs.
	 */
	public void replaceOrderRoutes(Set<String> routes) {
		orderRoutes = routes;
		refresh();
	}
	
	/**
	 * Gets the set of exchanges currently in use on the filter.
	 * 
	 * @return the set of exchanges.
	 */
	public Set<Exchange> getExchanges() {
		return exchanges;
	}

	/**
	 * Gets the list of exchange names currently in use on the filter.
	 * 
	 * @return the list of exchange names.
	 */
	public List<String> getExchangeNames() {
		return exchangeNames;
	}

	/**
	 * Null is ignored; otherwise the commodity is added or removed and refresh runs.
	 */
	public void toggleCommodity(final Market commodity, final boolean remove) {

		if (commodity == null) {
			return;
		}

		if (remove) {
			removeCommodity(commodity);
		} else {
			addCommodity(commodity);
		}
		refresh();
	}

	/**
	 * Sets or replaces the current list of commodities to filter on.
	 * 
	 * @param newList
	 *            the new list of commodities.
	 */
	public void setCommodities(final List newList) {

		// Every entry goes through addCommodity, so one whose exchange is outside the current
		// exchange selection is not added to the object list.
		if (newList == null) {
			clearCommodities();
			return;
		}

		clearCommodities();

		Iterator i = newList.iterator();
		while (i.hasNext()) {
			Market commodity = (Market) i.next();
			addCommodity(commodity);
		}
		refresh();
	}

	/**
	 * getDeskFilter creates the five sets on first use, so this works before any other desk filter
	 * call.
	 */
	public void clearDeskFilter(final int index) {
		getDeskFilter(index).clear();
		refresh();
	}

	/**
	 * Reads the array directly, so the sets must already exist from an earlier getDeskFilter call;
	 * a null values argument is ignored.
	 */
	public void addDeskFilterValues(final Set<String> values, final int index) {

		if (values == null)
			return;

		Set<String> filters = deskFilters[index];
		filters.addAll(values);
		refresh();

	}

	/**
	 * Empties and drops both the commodity objects and their names.
	 */
	public void clearCommodities() {

		if (commodities != null) {
			commodities.clear();
			commodities = null;
		}

		if (commodityNames != null) {
			commodityNames.clear();
			commodityNames = null;
		}
		refresh();
	}

	/**
	 * Empties the set in place without calling refresh.
	 */
	public void clearTraderAccounts() {
	    traderAccounts.clear();
	}

	/**
	 * An object is added only when no exchange is selected or its exchange is selected. A name is
	 * added only when no exchange names are held or that list contains the exchange's getName.
	 * Duplicates are skipped in both lists.
	 */
	private void addCommodity(final Market newVal) {

		if (newVal == null) {
			return;
		}

		if (commodities == null) {
			commodities = new ArrayList<>();
			commodityNames = new ArrayList<>();
		}

		if (commodities.contains(newVal) == false) {

			Exchange exchange = newVal.getExchange();
			if ((exchanges == null) || (exchanges.contains(exchange))) {
				commodities.add(newVal);
			}
		}

		String commodName = newVal.getShortDisplayName();
		if (commodityNames.contains(commodName) == false) {
			String exchangeName = newVal.getExchange().getName();
			if ((exchangeNames == null) || (exchangeNames.contains(exchangeName))) {
				commodityNames.add(commodName);
			}
		}
	}

	/**
	 * When the last commodity object is removed, both lists are dropped to null so the criterion
	 * turns off.
	 */
	private void removeCommodity(final Market newVal) {

		if ((commodities == null) || (commodityNames == null) || (newVal == null)) {
			return;
		}

		commodities.remove(newVal);
		commodityNames.remove(newVal.getShortDisplayName());

		if (commodities.size() <= 0) {
			commodities = null;
			commodityNames = null;
		}
	}

	/**
	 * Gets the list of commodities currently in use on the filter.
	 * 
	 * @return the list of commodities.
	 */
	public List<Market> getCommodities() {
		return commodities;
	}

	/**
	 * Gets the list of commodity name currently in use on the filter.
	 * 
	 * @return the list of commodity names.
	 */
	public List<String> getCommodityNames() {
		return commodityNames;
	}

	public List<String> getAccountRefOneValues() {
		return accountRefOneValues;
	}
	
	public void toggleAccountRefOne(final String refTxt, final boolean remove) {
		if (accountRefOneValues == null) {
			accountRefOneValues = new ArrayList<>();
		}

		if (!remove) {
			accountRefOneValues.add(refTxt);
		} else {
			accountRefOneValues.remove(refTxt);
			if (accountRefOneValues.size() == 0) {
				accountRefOneValues = null;
			}
		}
		refresh();
	}

	public void setAccountRefOneValues(final List<String> values) {
		accountRefOneValues = values;
		refresh();
	}
	
	public List<String> getAccountRefTwoValues() {
		return accountRefTwoValues;
	}
	
	public void toggleAccountRefTwo(final String refTxt, final boolean remove) {
		
		if (accountRefTwoValues == null) {
			accountRefTwoValues = new ArrayList<>();
		}

		if (!remove) {
			accountRefTwoValues.add(refTxt);
		} else {
			accountRefTwoValues.remove(refTxt);
			if (accountRefTwoValues.size() == 0) {
				accountRefTwoValues = null;
			}
		}
		refresh();
	}

	public void setAccountRefTwoValues(final List<String> values) {
		this.accountRefTwoValues = values;
		refresh();
	}

	/**
	 * Indexes 0 to 4 are valid; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public Set<String> getDeskFilter(final int index) {

		if (deskFiltersLoaded == false) {
			initDeskFilters();
			deskFiltersLoaded = true;
		}

		return deskFilters[index];
	}

	private void initDeskFilters() {
		for (int index = 0; index < deskFilters.length; index++)
			deskFilters[index] = new HashSet<>();
	}

	/**
	 * Null is ignored. Adding calls refresh through addTradable; removing does not call refresh.
	 */
	public void toggleTradable(final Tradable tradable, final boolean remove) {

		if (tradable == null) {
			return;
		}

		if (remove) {
			removeTradable(tradable);
		} else {
			addTradable(tradable);
		}
	}

	/**
	 * Sets or replaces the current list of tradables to filter on.
	 * 
	 * @param newList
	 *            the new list of tradables.
	 */
	public void setTradables(final List<Tradable> newList) {

		// Clears both tradable lists first, then adds each entry; null entries are skipped by
		// addTradable.
		if (newList == null) {
			clearTradables();
			return;
		}

		clearTradables();

		for (Tradable tradable : newList) {
			addTradable(tradable);
		}
	}

	public void setUserNameRegex(final String userNameRegex) {
		this.userNameRegex = userNameRegex;
		refresh();
	}

	public void clearTradables() {

		if (tradables != null) {
			tradables.clear();
			tradables = null;
		}

		if (tradableNames != null) {
			tradableNames.clear();
			tradableNames = null;
		}

		refresh();
	}

	/**
	 * Unlike addCommodity, no exchange check is made; objects and names each skip duplicates.
	 */
	private void addTradable(final Tradable newVal) {

		if (newVal == null) {
			return;
		}

		if (tradables == null) {
			tradables = new ArrayList<>();
			tradableNames = new ArrayList<>();
		}

		if (tradables.contains(newVal) == false) {
			tradables.add(newVal);
		}

		if (tradableNames.contains(newVal.getShortDisplayName()) == false) {
			tradableNames.add(newVal.getShortDisplayName());
		}

		refresh();
	}

	/**
	 * When the last tradable object is removed, both lists are dropped to null so the criterion
	 * turns off.
	 */
	private void removeTradable(final Tradable newVal) {

		if ((tradables == null) || (tradableNames == null) || (newVal == null)) {
			return;
		}

		tradables.remove(newVal);
		tradableNames.remove(newVal.getShortDisplayName());

		if (tradables.size() <= 0) {
			tradables = null;
			tradableNames = null;
		}
	}

	/**
	 * Gets the list of tradables currently in use on the filter.
	 * 
	 * @return the list of tradables.
	 */
	public List<Tradable> getTradables() {
		return tradables;
	}

	/**
	 * Gets the list of tradable name currently in use on the filter.
	 * 
	 * @return the list of tradable names.
	 */
	public List<String> getTradableNames() {
		return tradableNames;
	}

	/**
	 * sets the current side to use for the filter. The side is set to the side provided by the text parameter passed in.
	 * 
	 * @param text
	 *            the description that will be used to identify the Side.
	 */
	public void setSideFromText(final String text) {

		// Null clears the side; text that matches neither the buy nor the sell bundle text leaves
		// the current side unchanged.
		if (text == null) {
			side = null;
		} else if (text.equals(bundle.getString("BuyText"))) {
			side = Side.BUY;
		} else if (text.equals(bundle.getString("SellText"))) {
			side = Side.SELL;
		}

		refresh();
	}

	/**
	 * Gets the currently set side use on the filter.
	 * 
	 * @return a Side instance - may be null if no side is set.
	 */
	public Side getSide() {
		return side;
	}

	/**
	 * Gets the currently set Excel string used on the filter.
	 * 
	 * @return a string - may be null if no excel text set.
	 */
	public String getExcelText() {
		return excelText;
	}

	/**
	 * sets the Excel text.
	 * 
	 * @param text
	 *            the excel text.
	 */
	public void setExcelText(final String text) {
		excelText = text;
		refresh();
	}

	/**
	 * Gets a text description of the currently selected side. Returns and empty string in the filter is not currently
	 * filtering buy or sell.
	 * 
	 * @return the Side description determined by the current Side set against the filter.
	 */
	public String getSideText() {

		// Returns the side's toString form, which saveState stores and loadState passes back to
		// setSideFromText.
		if (side == null) {
			return "";
		}
		return side.toString();
	}

	/**
	 * Sets the order type set to be used for dropdown filtering.
     *
	 * @param set
	 *            the order type set.
	 */
	public void setOrderTypeSet(final HashSet set) {
		// Stored as given; a null set turns the order type check off.
		orderTypeSet = set;
        refresh();
	}

	/**
	 * Gets the order type set used for dropdown filtering.
     *
	 * @return set of order types.
	 */
	public HashSet getOrderTypeSet() {
		return orderTypeSet;
	}

	/**
	 * Sets the order state set to be used for dropdown filtering.
     *
	 * @param set
	 *            set of order states.
	 */
	public void setOrderStateSet(final HashSet set) {
		// Stored as given; a null set turns the order state check off.
		orderStateSet = set;
        refresh();
	}

	/**
	 * Gets the currently set order state set used for dropdown filtering.
     *
	 * @return set of order states.
	 */
	public HashSet getOrderStateSet() {
		return orderStateSet;
	}

	/**
	 * Sets the minimum number of lots to filter on.
	 * 
	 * @param minLots
	 *            the minimum lots.
	 */
	public void setMinLots(final int minLots) {
		// Zero turns the lower bound off.
		this.minLots = minLots;
		refresh();
	}

	/**
	 * Gets the minimum number of lots currently set against the filter.
	 * 
	 * @return the minimum number of lots.
	 */
	public int getMinLots() {
		return minLots;
	}

	/**
	 * Sets the maximum number of lots to filter on.
	 * 
	 * @param maxLots
	 *            the maximum lots.
	 */
	public void setMaxLots(final int maxLots) {
		// Zero turns the upper bound off.
		this.maxLots = maxLots;
		refresh();
	}

	/**
	 * Gets the maximum number of lots currently set against the filter.
	 * 
	 * @return the maximum number of lots.
	 */
	public int getMaxLots() {
		return maxLots;
	}

	/**
	 * Adds without calling refresh.
	 */
	public void addPriority(final int priority) {
		priorities.add(priority);
	}
	
	public Set<Integer> getPriorities() {
		return priorities;
	}

	public void removePriority(final int priority) {
		priorities.remove(priority);
	}

	public void clearPriorities() {
		priorities.clear();
	}
	
	public Set<String> getTriggerDates() {
		return triggerDates;
	}

	public void addTriggerDate(final Date triggerDate) {
		// Stored as formatted text, so adding two times from the same day keeps a single entry.
		triggerDates.add(df.format(triggerDate));
	}
	
	public void addTriggerDateValue(final Date triggerDate) {
		triggerDates.add(df.format(triggerDate));
	}

	public void removeTriggerDate(final Date triggerDate) {
		// Removes the entry for the whole day of the given time.
		triggerDates.remove(df.format(triggerDate));
	}
		
	public void clearTriggerDates(){
		triggerDates.clear();
	}

	/**
	 * Determines if any filters are currently in use.
	 * 
	 * @return <code>true</code> if any filters are currently active.
	 */
	public boolean hasActiveFilters() {

		// Order type and state sets count as active only when non-null and non-empty.
		boolean hasOrderTypes = (getOrderTypeSet() != null) && (getOrderTypeSet().isEmpty() == false);
		boolean hasOrderStates = (getOrderStateSet() != null) && (getOrderStateSet().isEmpty() == false);

		// True when any listed criterion is set: nullable fields by non-null, set-based ones by
		// non-empty and lot bounds by non-zero. It also creates the desk filter sets through
		// getDeskFilter, and it leaves out the single traderAccount.
		return ((getExchanges() != null) || (getExchangeNames() != null) || (getCommodities() != null)
				|| (getCommodityNames() != null) || (getTradables() != null) || (getTradableNames() != null)
				|| (getSide() != null) || hasOrderTypes || hasOrderStates || (getMinLots() != 0) || (getMaxLots() != 0)
				|| ((getUserNameRegex() != null) && (getUserNameRegex().equals("") == false) || (getTraderAccounts().size() != 0))
				|| (getReferences() != null) || (getBigReferences() != null) || (getDeskFilter(BROKER_DESK_FIELD_ONE).size() != 0)
				|| (getDeskFilter(BROKER_DESK_FIELD_TWO).size() != 0) || (getDeskFilter(BROKER_DESK_FIELD_THREE).size() != 0)
				|| (getDeskFilter(BROKER_DESK_FIELD_FOUR).size() != 0) || (getDeskFilter(BROKER_DESK_FIELD_FIVE).size() != 0)
				|| priorities.isEmpty() == false || triggerDates.isEmpty() == false
				|| getAccountRefOneValues() != null || getAccountRefTwoValues() != null || getOrderId() != null
				|| getExactLots() != null || getPrice() != null || getFilledLots() != null || getWorkingLots() != null
				|| getAveragePrice() != null || getReasons() != null || getExcelText() != null 
				|| (getOrderRoutes().size() != 0) || getSpecHedgeValues().size() != 0 || getOpenCloseValues().size() != 0);
	}

	/**
	 * Persists the filters to the provided preferences node.
	 * 
	 * @param node
	 *            the preferences node to store the state into.
	 * @throws BackingStoreException
	 *             if the properties cannot be stored.
	 */
	@Override
	public void saveState(final Preferences node) throws BackingStoreException {

		// Clearing first drops keys left from a larger earlier save: with three exchanges saved
		// before and one now, exchange1 and exchange2 would otherwise remain.
		node.clear();

		if (getOrderId() != null) {
			node.put(ORDER_ID_KEY, getOrderId());
		}

		if (getTraderAccount() != null) {
			// Saved by name; loadState reads it back only into accountName.
			node.put(ACCOUNT_KEY, getTraderAccount().getName());
		}

		if (getExchanges() != null) {

			// Count first, then items under exchange0, exchange1 and so on, in the set's iteration
			// order.
			node.put(EXCHANGE_COUNT_KEY, String.valueOf(exchanges.size()));

			int count = 0;
			Iterator exchanges = getExchanges().iterator();

			while (exchanges.hasNext()) {
				Exchange exchange = (Exchange) exchanges.next();
				node.put(EXCHANGE_KEY + count, exchange.getName());
				count++;
			}
		}

		if (getExchangeNames() != null) {

			node.put(EXCHANGE_STRING_COUNT_KEY, String.valueOf(exchangeNames.size()));

			int count = 0;
			for (Iterator i = getExchangeNames().iterator(); i.hasNext(); ++count) {
				String exchName = (String) i.next();
				node.put(EXCHANGE_STRING_KEY + count, exchName);
			}
		}

		if (getCommodities() != null) {

			node.put(COMMODITY_COUNT_KEY, String.valueOf(commodities.size()));

			int count = 0;
			for (Iterator i = getCommodities().iterator(); i.hasNext(); ++count) {
				Market commodity = ((Market) i.next());
				// Stored as exchange name, '/', commodity name; loadState splits on '/' to find
				// the exchange and then the commodity.
				node.put(COMMODITY_KEY + count, commodity.getExchange().getName() + "/" + commodity.getName());

			}
		}

		if (getCommodityNames() != null) {

			node.put(COMMODITY_STRING_COUNT_KEY, String.valueOf(commodityNames.size()));

			int count = 0;
			for (Iterator i = getCommodityNames().iterator(); i.hasNext(); ++count) {
				String commodityName = (String) i.next();
				node.put(COMMODITY_STRING_KEY + count, commodityName);
			}
		}

		if (getSpecHedgeValues() != null) {

		    node.put(SPECHEDGE_STRING_COUNT_KEY, String.valueOf(specHedgeValues.size()));

            int count = 0;
            for (Iterator<String> i = getSpecHedgeValues().iterator(); i.hasNext(); ++count) {
                String specHedge = i.next();
                node.put(SPECHEDGE_STRING_KEY + count, specHedge);
            }
        }
		
		if (getOpenCloseValues() != null) {

            node.put(OPENCLOSE_STRING_COUNT_KEY, String.valueOf(openCloseValues.size()));

            int count = 0;
            for (Iterator<String> i = getOpenCloseValues().iterator(); i.hasNext(); ++count) {
                String openClose = i.next();
                node.put(OPENCLOSE_STRING_KEY + count, openClose);
            }
        }

		if (getTradables() != null) {

			node.put(TRADABLE_COUNT_KEY, String.valueOf(tradables.size()));

			int count = 0;
			for (Iterator i = getTradables().iterator(); i.hasNext(); ++count) {
				Tradable trad = ((Tradable) i.next());
				// Tradables are saved by exchange code and resolved with getTradable on load.
				node.put(TRADABLE_KEY + count, trad.getExchangeCode());
			}
		}

		if (getTradableNames() != null) {

			node.put(TRADABLE_STRING_COUNT_KEY, String.valueOf(tradableNames.size()));

			int count = 0;
			for (Iterator i = getTradableNames().iterator(); i.hasNext(); ++count) {
				String tradName = (String) i.next();
				node.put(TRADABLE_STRING_KEY + count, tradName);
			}
		}

		if ((getSide() != null) && (getSideText() != null)) {
			node.put(BUY_SELL_KEY, getSideText());
		}

		if (getExcelText() != null) {
			node.put(EXCEL_KEY, getExcelText());
		}

		// A zero bound is not written; loadState then falls back to 0, which also means no bound.
		if (getMinLots() != 0) {
			node.putInt(MIN_LOTS_KEY, getMinLots());
		}

		if (getMaxLots() != 0) {
			node.putInt(MAX_LOTS_KEY, getMaxLots());
		}

		if (getOrderTypeSet() != null) {
			// The count is written with putInt and read back with getInt.
			node.putInt(FILTERED_TYPE_COUNT_KEY, getOrderTypeSet().size());  
			int index = 0;
			for (Iterator i = getOrderTypeSet().iterator(); i.hasNext(); ++index) {
				node.put(ORDER_TYPE_KEY + index, i.next().toString());
			}
		}

		if (getOrderStateSet() != null) {
			node.putInt(FILTERED_STATE_COUNT_KEY, getOrderStateSet().size());
			int index = 0;
			for (Iterator i = getOrderStateSet().iterator(); i.hasNext(); ++index) {
				node.put(ORDER_STATE_KEY + index, i.next().toString());
			}
		}

		// Written even when empty; loadState defaults to an empty pattern when the key is missing.
		if (getUserNameRegex() != null) {
			node.put(FILTERED_USER_NAME_REGEX, getUserNameRegex());
		}

		if (getTraderAccounts().size() != 0) {
		    node.putInt(FILTERED_TRADER_ACCOUNT_NAME_COUNT, getTraderAccounts().size());
	      	int index = 0;
            for (Iterator<AbstractTradable2> i = getTraderAccounts().iterator(); i.hasNext(); ++index) {
                final AbstractTradable2 account = i.next();
                // Accounts are saved by name and looked up by name on load.
                node.put(FILTERED_TRADER_ACCOUNT_NAME_KEY + index, account.getName());
            }
		}

		if (getOrderRoutes().size() != 0) {
			node.putInt(FILTERED_ORDER_ROUTE_NAME_COUNT, getOrderRoutes().size());
			int index = 0;
			
			for (Iterator i = getOrderRoutes().iterator(); i.hasNext(); ++index) {
				final String orderRoute = (String) i.next();				
				node.put(FILTERED_ORDER_ROUTE_NAME_KEY + index, orderRoute);
			}
		}
		
		// The same count-plus-indexed-keys layout is repeated for each of the five desk fields,
		// and a field with no values writes nothing.
		Set<String> filter = getDeskFilter(BROKER_DESK_FIELD_ONE);
		if (filter.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_ONE_COUNT, filter.size());
			int index = 0;
			for (Iterator<String> i = filter.iterator(); i.hasNext(); ++index) {
				node.put(FILTERED_BROKER_DESK_FIELD_ONE_KEY + index, i.next().toString());
			}
		}

		filter = getDeskFilter(BROKER_DESK_FIELD_TWO);
		if (filter.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_TWO_COUNT, filter.size());
			int index = 0;
			for (Iterator<String> i = filter.iterator(); i.hasNext(); ++index) {
				node.put(FILTERED_BROKER_DESK_FIELD_TWO_KEY + index, i.next().toString());
			}
		}

		filter = getDeskFilter(BROKER_DESK_FIELD_THREE);
		if (filter.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_THREE_COUNT, filter.size());
			int index = 0;
			for (Iterator<String> i = filter.iterator(); i.hasNext(); ++index) {
				node.put(FILTERED_BROKER_DESK_FIELD_THREE_KEY + index, i.next().toString());
			}
		}

		filter = getDeskFilter(BROKER_DESK_FIELD_FOUR);
		if (filter.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_FOUR_COUNT, filter.size());
			int index = 0;
			for (Iterator<String> i = filter.iterator(); i.hasNext(); ++index) {
				node.put(FILTERED_BROKER_DESK_FIELD_FOUR_KEY + index, i.next().toString());
			}
		}

		filter = getDeskFilter(BROKER_DESK_FIELD_FIVE);
		if (filter.size() != 0) {
			node.putInt(FILTERED_BROKER_DESK_FIELD_FIVE_COUNT, filter.size());
			int index = 0;
			for (Iterator<String> i = filter.iterator(); i.hasNext(); ++index) {
				node.put(FILTERED_BROKER_DESK_FIELD_FIVE_KEY + index, i.next().toString());
			}
		}
		
		List<String> orderRefsOne = getAccountRefOneValues();
		if (orderRefsOne != null) {
			
			node.putInt(ACCOUNT_REF_ONE_COUNT, orderRefsOne.size());
			
			for (int index = 0; index < orderRefsOne.size(); index++) {	
				String orderRef = orderRefsOne.get(index);
				node.put(ACCOUNT_REF_ONE_KEY + index, orderRef);
			}
		}
		
		List<String> orderRefsTwo = getAccountRefTwoValues();
		if (orderRefsTwo != null) {
			
			node.putInt(ACCOUNT_REF_TWO_COUNT, orderRefsTwo.size());
			
			for (int index = 0; index < orderRefsTwo.size(); index++) {	
				String orderRef = orderRefsTwo.get(index);
				node.put(ACCOUNT_REF_TWO_KEY + index, orderRef);
			}
		}
		
		int index = 0;
		// Priorities and trigger dates are always written, with a count of 0 when empty.
		node.putInt(PRIORITY_KEY,priorities.size());
		for (Integer priorityValue : priorities ) {
			// Post-increment stores the first priority under index 0.
			node.putInt(PRIORITY_KEY+ index++,priorityValue);
		}
		
		index = 0;
		node.putInt(TRIGGER_DATE_KEY,triggerDates.size());
		for (String triggerDate : triggerDates ) {
			node.put(TRIGGER_DATE_KEY+ index++,triggerDate);
		}
				
		// References are saved as typed, wildcards included, and restored through toggleReference.
		List<String> refs = getReferences();
		if (refs != null) {
			
			node.putInt(FILTERED_REFERENCE_COUNT, refs.size());
			
			for (index = 0; index < refs.size(); index++) {			
				String ref = refs.get(index);
				node.put(FILTERED_REFERENCE_KEY + index, ref);
			}
		}
		
		refs = getBigReferences();
		
		if (refs != null) {
			
			node.putInt(FILTERED_SECOND_REFERENCE_COUNT, refs.size());
			
			for (index = 0; index< refs.size(); index++) {			
				String ref = refs.get(index);					
				node.put(FILTERED_SECOND_REFERENCE_KEY + index, ref);
			}
		}
	}

	/**
	 * Loads the filter attributes from the preferences node provided.
	 * 
	 * @param node
	 *            the Preferences node containing the saved property settings
	 */
	@Override
	public void loadState(final Preferences node) {

		// Scalar values go through setters, each of which calls refresh, so getAction must have
		// produced the action before loading.
		orderId = node.get(ORDER_ID_KEY, null);
		accountName = node.get(ACCOUNT_KEY, null);
		setSideFromText(node.get(BUY_SELL_KEY, null));
		setExcelText(node.get(EXCEL_KEY, null));
		setMinLots(node.getInt(MIN_LOTS_KEY, 0));
		setMaxLots(node.getInt(MAX_LOTS_KEY, 0));
		int orderStateCount = node.getInt(FILTERED_STATE_COUNT_KEY, 0);
		int orderTypeCount = node.getInt(FILTERED_TYPE_COUNT_KEY, 0);
		int exchangeCount = node.getInt(EXCHANGE_COUNT_KEY, 0);
		int exchangeStringCount = node.getInt(EXCHANGE_STRING_COUNT_KEY, 0);
		int commodityCount = node.getInt(COMMODITY_COUNT_KEY, 0);
		int commodityStringCount = node.getInt(COMMODITY_STRING_COUNT_KEY, 0);
		int specHedgeCount = node.getInt(SPECHEDGE_STRING_COUNT_KEY, 0);
		int openCloseCount = node.getInt(OPENCLOSE_STRING_COUNT_KEY, 0);
		int tradableCount = node.getInt(TRADABLE_COUNT_KEY, 0);
		int tradableStringCount = node.getInt(TRADABLE_STRING_COUNT_KEY, 0);
		int filterTraderAccountCount = node.getInt(FILTERED_TRADER_ACCOUNT_NAME_COUNT, 0);
		int filterOrderRoutesCount = node.getInt(FILTERED_ORDER_ROUTE_NAME_COUNT, 0);
		int filterBrokerDeskFieldOne = node.getInt(FILTERED_BROKER_DESK_FIELD_ONE_COUNT, 0);
		int filterBrokerDeskFieldTwo = node.getInt(FILTERED_BROKER_DESK_FIELD_TWO_COUNT, 0);
		int filterBrokerDeskFieldThree = node.getInt(FILTERED_BROKER_DESK_FIELD_THREE_COUNT, 0);
		int filterBrokerDeskFieldFour = node.getInt(FILTERED_BROKER_DESK_FIELD_FOUR_COUNT, 0);
		int filterBrokerDeskFieldFive = node.getInt(FILTERED_BROKER_DESK_FIELD_FIVE_COUNT, 0);
		int accountRefOne = node.getInt(ACCOUNT_REF_ONE_COUNT, 0);
		int accountRefTwo = node.getInt(ACCOUNT_REF_TWO_COUNT, 0);
		int filterRefCount = node.getInt(FILTERED_REFERENCE_COUNT, 0);
		int filterSecondRefCount = node.getInt(FILTERED_SECOND_REFERENCE_COUNT, 0);
		
		// Priorities are added to the current set without clearing it first, so loading merges
		// with whatever is already selected.
		int priorityValue = node.getInt(PRIORITY_KEY,0);
		for (int i=0; i < priorityValue; i++){
			int value = node.getInt(PRIORITY_KEY+i,0);
			// Values of zero or below, including the default for a missing key, are dropped.
			if (value > 0){
				priorities.add(value);
			}
		}
		
		// Trigger dates, like priorities, are added to the current set.
		int value = node.getInt(TRIGGER_DATE_KEY,0);
		for (int i=0; i<value;i++){
			String triggerDate = node.get(TRIGGER_DATE_KEY+i,null);
			triggerDates.add(triggerDate);
		}
				
		if (exchangeCount > 0) {

			// Exchanges are looked up by saved name; names the data source no longer knows are
			// dropped.
			ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
			Set exchangeSet = new HashSet(exchangeCount);

			for (int count = 0; count < exchangeCount; ++count) {
				Exchange exchange = exchanges.getExchange(node.get(EXCHANGE_KEY + count, null));

				if (exchange != null) {
					exchangeSet.add(exchange);
				}
			}

			setExchanges(exchangeSet);
		}

		// Names are restored only when no exchange objects were saved, matching the precedence in
		// matchesExchange.
		if ((exchangeCount <= 0) && (exchangeStringCount > 0)) {

			List exchangeNames = new ArrayList(exchangeStringCount);

			for (int count = 0; count < exchangeStringCount; ++count) {
				exchangeNames.add(node.get(EXCHANGE_STRING_KEY + count, null));
			}

			this.exchangeNames = exchangeNames;
		}

		if (commodityCount > 0) {

			ExchangeList exchanges = SessionContext.getSessionContext().getSession().getDataSource();
			List commodityList = new ArrayList(commodityCount);

			for (int count = 0; count < commodityCount; ++count) {

				String commodityKey = node.get(COMMODITY_KEY + count, null);
				// The part before '/' is the exchange name and the part after it, looked up on
				// that exchange, is the commodity.
				String exchName = commodityKey.split("/")[0];
				
				if (exchName != null) {

					Exchange exchange = exchanges.getExchange(exchName);

					if (exchange != null) {

						Market commodity = exchange.getCommodity(commodityKey.split("/")[1]);

						if (commodity != null) {
							commodityList.add(commodity);
						}
					}
				}
			}

			// Exchanges are restored before this, so addCommodity's exchange check already sees
			// the loaded exchange selection.
			setCommodities(commodityList);
		}

		// Commodity names are restored only when no commodity objects were saved.
		if ((commodityCount <= 0) && (commodityStringCount > 0)) {

			List commodityNames = new ArrayList(commodityStringCount);

			for (int count = 0; count < commodityStringCount; ++count) {
				commodityNames.add(node.get(COMMODITY_STRING_KEY + count, null));
			}

			this.commodityNames = commodityNames;
		}

		if (specHedgeCount > 0) {

          Set<String> specHedgeValuesSet = new HashSet<>(specHedgeCount);

          for (int count = 0; count < specHedgeCount; ++count) {
              specHedgeValuesSet.add(node.get(SPECHEDGE_STRING_KEY + count, null));
          }

          this.specHedgeValues = specHedgeValuesSet;

        }
		
		if (openCloseCount > 0) {

          Set<String> openCloseValuesSet = new HashSet<>(openCloseCount);

          for (int count = 0; count < openCloseCount; ++count) {
                  openCloseValuesSet.add(node.get(OPENCLOSE_STRING_KEY + count, null));
          }

          this.openCloseValues = openCloseValuesSet;
        }
		
		if (tradableCount > 0) {

			ExchangeList session = SessionContext.getSessionContext().getSession().getDataSource();
			List tradableList = new ArrayList(tradableCount);

			for (int count = 0; count < tradableCount; ++count) {
				// Codes the data source cannot resolve are skipped by addTradable.
				tradableList.add(session.getTradable(node.get(TRADABLE_KEY + count, null)));
			}

			setTradables(tradableList);
		}

		// Tradable names are restored only when no tradable objects were saved.
		if ((tradableCount <= 0) && (tradableStringCount > 0)) {

			List tradableNames = new ArrayList(tradableStringCount);

			for (int count = 0; count < tradableStringCount; ++count) {
				tradableNames.add(node.get(TRADABLE_STRING_KEY + count, null));
			}

			this.tradableNames = tradableNames;
		}

		// If there is an order state list, then create an order state set based
		// on the saved settings.
		if (orderStateCount != 0) {

			HashSet set = new HashSet();
			for (int count = 0; count < orderStateCount; ++count) {
				set.add(node.get(ORDER_STATE_KEY + count, null));
			}
			setOrderStateSet(set);
		}

		if (orderTypeCount != 0) {

			HashSet set = new HashSet();
			for (int count = 0; count < orderTypeCount; ++count) {
				String orderType = node.get(ORDER_TYPE_KEY + count, null);
				set.add(orderType);
			}
			setOrderTypeSet(set);
		}

		// A missing key gives an empty pattern, which accepts and hasActiveFilters ignore.
		setUserNameRegex(node.get(FILTERED_USER_NAME_REGEX, ""));

		if (filterTraderAccountCount != 0) {
		    Set<AbstractTradable2> set = new HashSet<>();
		    for (int count = 0; count < filterTraderAccountCount; ++count) {
		        final String name = node.get(FILTERED_TRADER_ACCOUNT_NAME_KEY + count, null);
		        // Accounts are looked up by name; unknown names are dropped.
		        final AbstractTradable2 acc = SessionContext.getSessionContext().getSession().getDataSource().getAccount(name);
		        if(acc != null)  {
		           set.add(acc);
		        }
		    }
		    setTraderAccounts(set);
		}

		if (filterOrderRoutesCount != 0) {
		    final Set<String> set = new HashSet<>();
            for (int count = 0; count < filterOrderRoutesCount; ++count) {
                final String orderRoute = node.get(FILTERED_ORDER_ROUTE_NAME_KEY + count, null);
																
				// Routes are restored after trader accounts and a route is kept only if a selected
				// account lists it among its aliases, so with no accounts the loop stops and the
				// route set ends up empty.
				if (traderAccounts.isEmpty()) {
					break;
				}
				
				for (AbstractTradable2 acc : traderAccounts) {
					// Keep the saved order route only if it is in the alias list of a selected account
					if (acc.getAliases() != null && acc.getAliases().contains(orderRoute)) {
						set.add(orderRoute);						
					}
				}				
            }
            replaceOrderRoutes(set);
		}
		
		if (filterBrokerDeskFieldOne != 0) {
			for (int count = 0; count < filterBrokerDeskFieldOne; ++count) {
				// Values are added straight into the desk set, and refresh runs once after the
				// group.
				final String name = node.get(FILTERED_BROKER_DESK_FIELD_ONE_KEY + count, EMPTY_FILTER_VALUE);
				if (name != null) {
					getDeskFilter(BROKER_DESK_FIELD_ONE).add(name);
					}
					}
			refresh();
				}
		
		if (filterBrokerDeskFieldTwo != 0) {
			for (int count = 0; count < filterBrokerDeskFieldTwo; ++count) {
				final String name = node.get(FILTERED_BROKER_DESK_FIELD_TWO_KEY + count, EMPTY_FILTER_VALUE);
				if (name != null) {
					getDeskFilter(BROKER_DESK_FIELD_TWO).add(name);
					}
					}
			refresh();
				}
				
		if (filterBrokerDeskFieldThree != 0) {
			for (int count = 0; count < filterBrokerDeskFieldThree; ++count) {
				final String name = node.get(FILTERED_BROKER_DESK_FIELD_THREE_KEY + count, EMPTY_FILTER_VALUE);
				if (name != null) {
					getDeskFilter(BROKER_DESK_FIELD_THREE).add(name);
					}
					}
			refresh();
				}
				
		if (filterBrokerDeskFieldFour != 0) {
			for (int count = 0; count < filterBrokerDeskFieldFour; ++count) {
				final String name = node.get(FILTERED_BROKER_DESK_FIELD_FOUR_KEY + count, EMPTY_FILTER_VALUE);
				if (name != null) {
					getDeskFilter(BROKER_DESK_FIELD_FOUR).add(name);
					}
					}
			refresh();
				}
		
		if (filterBrokerDeskFieldFive != 0) {
			for (int count = 0; count < filterBrokerDeskFieldFive; ++count) {
				final String name = node.get(FILTERED_BROKER_DESK_FIELD_FIVE_KEY + count, EMPTY_FILTER_VALUE);
				if (name != null) {
					getDeskFilter(BROKER_DESK_FIELD_FIVE).add(name);
					}
					}
			refresh();
				}
		
		// Account reference one values are re-added through the toggle, which appends to any list
		// already held.
		for (int count = 0; count < accountRefOne; count++) {
			String orderRef = node.get(ACCOUNT_REF_ONE_KEY +count, EMPTY_FILTER_VALUE);
			if (orderRef != null && !orderRef.equals(EMPTY_FILTER_VALUE)) {
				toggleAccountRefOne(orderRef, false);
			}
		}

		for (int count = 0; count < accountRefTwo; count++) {
			String orderRef = node.get(ACCOUNT_REF_TWO_KEY +count, EMPTY_FILTER_VALUE);
			if (orderRef != null && !orderRef.equals(EMPTY_FILTER_VALUE)) {
				toggleAccountRefTwo(orderRef, false);
			}
		}
		
		// References are re-added through toggleReference, so the list is created only if at least
		// one saved entry is kept.
		for (int count = 0; count < filterRefCount; count++) {
			String orderRef = node.get(FILTERED_REFERENCE_KEY +count, EMPTY_FILTER_VALUE);
			if (orderRef != null && !orderRef.equals(EMPTY_FILTER_VALUE)) {
				toggleReference(orderRef, false);
			}
		}
		
		for (int count = 0; count < filterSecondRefCount; count++) {
			String orderRef = node.get(FILTERED_SECOND_REFERENCE_KEY +count, EMPTY_FILTER_VALUE);
			
			if (orderRef != null && !orderRef.equals(EMPTY_FILTER_VALUE)) {
				toggleBigReference(orderRef, false);
			}
		}
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Any text is stored; its form is interpreted by matchesOrderId.
	 */
	public void setOrderId(final String orderId) {
		this.orderId = orderId;
		refresh();
	}

	public Integer getExactLots() {
		return exactLots;
	}

	public void setExactLots(final Integer exactLots) {
		this.exactLots = exactLots;
		refresh();
	}
	
	public Double getPrice() {
		return price;
	}
	
	public void setPrice(final Double price) {
		this.price = price;
		refresh();
	}
	
	public Integer getTradableId() {
		return tradableId;
	}
	
	/**
	 * Stored without calling refresh; it is used only inside the price check.
	 */
	public void setTradableId(final Integer tradableId) {
		this.tradableId = tradableId;
	}
	
	public Integer getFilledLots() {
		return filledLots;
	}
	
	public void setFilledLots(final Integer filledlots) {
		this.filledLots = filledlots;
		refresh();
	}
	
	public Double getAveragePrice() {
		return averagePrice;
	}
	
	public void setAveragePrice(final Double avgPrice) {
		this.averagePrice = avgPrice;
		refresh();
	}
	
	public Integer getWorkingLots() {
		return workingLots;
	}
	
	public void setWorkingLots(final Integer workingLots) {
		this.workingLots = workingLots;
		refresh();
	}

	
	public void setEnabled(final boolean enabled) {
		// Only stored here.
		this.enabled = enabled;
	}

	/**
	 * Clears all filter criteria.
	 */
	public void reset() {		
		// Clears the criteria through the clear methods and null setters. Trader account, route
		// and spec hedge sets are emptied in place, and the single traderAccount is left as is.
		clearCommodities();
		clearExchangeFilters();
		// Indexes 0 to 4 cover the five desk fields.
		for (int i = 0;i<5; i++) {
			clearDeskFilter(i);
		}
		clearPriorities();
		clearTradables();
        clearTraderAccounts();
        clearOrderRoutes();
        clearSpecHedgeValues();
		clearTriggerDates();
		
		setUserNameRegex((String)null);
		setPrice((Double)null);
		setMinLots(0);
		setMaxLots(0);
		setExactLots((Integer)null);
		setAccountRefOneValues((List<String>)null);
		setAccountRefTwoValues(null);
		setSideFromText((String)null);
		setFilledLots((Integer)null);
		setWorkingLots((Integer)null);
		setAveragePrice((Double)null);
		setReasons((List<String>)null);
		setOrderStateSet((HashSet)null);
		setOrderId((String)null);
		setOrderTypeSet((HashSet)null);
		setMinLots(0);
		setMinLots(0);
		setReferences((List<String>)null);
		setBigReferences((List<String>)null);
		setExcelText((String)null);
		
		clearOpenCloseValues();
		
		// The final refresh also covers the clear methods above that do not call refresh
		// themselves.
		refresh();
		
	}
	
	/**
	 * Lets order values be compared with filter lists without null checks at each call site.
	 */
	public String nullToEmpty(final String value) {
		return  value != null ? value  : "";
	}

	private void refresh(){
		// Dereferences filterAction, so getAction must have run before any call that reaches here.
		filterAction.setEnabled(hasActiveFilters());
	}

	public BasicAction getAction(final FilteredSortedListModel listModel) {
		// Created once; later calls return the first action even when given a different list
		// model.
		if (filterAction == null)
			filterAction = utilHandler.createClearFilterAction(this,listModel);
		return filterAction;
	}
	
	public BasicAction createGridAction(final TableModel model, final AbstractStatusOrderGrid grid, final String columnName){
		// A new funnel action is built on every call.
		return utilHandler.createFunnelFilterAction(this,model,grid,columnName);		
	}

	/**
	 * Looks only at the exchange object set; names alone do not restrict the result.
	 */
	public boolean isExchangeAccepted(final Exchange exchange) {
		
		if (this.exchanges==null)
			return true;
		if (exchanges!=null && exchanges.contains(exchange))
			return true;
		
		return false;
	}
	
	/**
	 * Looks only at the commodity object list; with none selected every commodity is accepted.
	 */
	public boolean isCommodityAccepted(final Market commodity) {
		
		if (this.commodities==null) 
			return true;
		if (commodities.contains(commodity))
			return true;
		
		return false;
	}
}
