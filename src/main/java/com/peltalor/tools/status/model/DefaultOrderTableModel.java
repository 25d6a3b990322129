/*
 * Backs a Swing table in which each row is a trading order and each column is one of the index
 * constants below, positioned to match COLUMN_INFOS. getValueAt builds every cell on demand from
 * the Order, its OrderInfo and its Tradable, while setValueAt sends only reference and
 * big-reference edits back as amendments through the OrderHandler. onObjectAdded and
 * onObjectRemoved keep a per-tradable count of working orders, so each tradable gets one price
 * listener and one property listener whatever the number of its orders. That price listener raises
 * a volatile flag that callers poll with isPriceUpdated and reset with setPriceUpdated.
 * contentsChanged reorders existing row entries by order id instead of rebuilding them, and it
 * shares this object's lock with propertyChange.
 */
package com.peltalor.tools.status.model;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.FixAlgoUtil;
import com.peltalor.api.ExchangeField;
import com.peltalor.api.OrderException;
import com.peltalor.api.Fill;
import com.peltalor.api.MarketDepth;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.Position;
import com.peltalor.api.Side;
import com.peltalor.core.common.OtherTradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.shared.PriceUtils;
import com.peltalor.util.FilteredSortedListModel;
import com.peltalor.util.Utils;
import com.peltalor.util.Disposable;
import com.peltalor.util.Filter;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import java.beans.PropertyChangeEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;

import org.apache.log4j.Logger;

public class DefaultOrderTableModel extends AbstractTradingTableModel implements Disposable
{
	private static final ResourceBundle bundle =
        ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
    private static final ResourceBundle api_bundle =
        ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");
    private static final ResourceBundle ui_bundle =
        ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
    private static final Logger logger = Logger.getLogger(DefaultOrderTableModel.class);
    
    /**
     * Equals the number of BROKER_DESK_FIELD columns (ONE to FIVE), each of which reads one slot
     * of the order's extra order fields.
     */
    public static final int NUMBER_OF_EXTRA_ORDER_FIELDS = 5;
    
    /**
     * Shared by every instance and used only for the GOOD_TILL_DATE cell; the static block below
     * sets its time zone before any instance exists.
     */
    protected static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
    
    //
    // Column indexes into COLUMN_INFOS; index zero is the order ID column.
    //
    public static final int STATUS = 1;
    public static final int CHECKED = 2;
    public static final int EXPORTED = 3;
    public static final int EXCHANGE = 4;
    public static final int COMMODITY = 5;
    public static final int DATE = 6;
    public static final int BUY_SELL = 7;
    public static final int TYPE = 8;
    public static final int LOTS = 9;
    public static final int PRICE = 10;
    public static final int PRICE2 = 11;
    public static final int LASTTRADED = 12;
    public static final int FILLED_LOTS = 13;
    public static final int WORKING_LOTS = 14;
    public static final int NUM_FILLS = 15;
    public static final int AVG_PRICE = 16;
    public static final int CANCEL = 17;
    public static final int ACCOUNT = 18;
    public static final int USER_ID = 19;
    public static final int EXPIRY_DATE = 20;
    public static final int DISTANCE = 21;
    public static final int POSITION = 22;
    public static final int GOTO_MARKET = 23;
    
    public static final int SHORT_ORDER_ID = 25;
    public static final int REFERENCE = 26;
    public static final int SEQUENCE = 27;
    
    public static final int TIME_ENTERED = 28;
    
    public static final int INC_PRICE = 29;
    public static final int DEC_PRICE = 30;
    
    public static final int BROKER_DESK_FIELD_ONE = 31;
    public static final int BROKER_DESK_FIELD_TWO = 32;
    public static final int BROKER_DESK_FIELD_THREE = 33;
    public static final int BROKER_DESK_FIELD_FOUR = 34;
    public static final int BROKER_DESK_FIELD_FIVE = 35;
    public static final int SYOMS_PRIORITY = 36;
    public static final int SYOMS_TRIGGER_DATE = 37;
    public static final int SYOMS_TRIGGER_TIME = 38;
    
    public static final int ACCOUNT_REF_ONE = 39;
    public static final int ACCOUNT_REF_TWO = 40;
    
    public static final int EXCHANGE_ORDER_ID = 41;
    public static final int BROKER_INTERVENTION_SUBMIT_ID = 42;
    public static final int BROKER_INTERVENTION_BTN_ID = 43;
    public static final int REASON = 44;
    public static final int FILLED_TIME = 45;
    public static final int OPEN_CLOSE = 46;
    public static final int EXTERNALLY_PLACED = 47;
    public static final int FILLED_VALUE = 48;
    public static final int ORDER_ROUTE = 49;
    public static final int START_TIME = 50;
    public static final int END_TIME = 51;   
    
    public static final int PEG_OFFSET_OVERRIDE = 52;
    public static final int THRESHOLD_TYPE = 53;
    public static final int THRESHOLD_VALUE = 54;
    
    public static final int CONVERT_SLICE_TO_MARKET = 55;
    public static final int SLICE_TIME_TO_MARKET = 56;
    
    public static final int SPECULATIVE_HEDGE = 57;
    public static final int EXECUTION_ID = 58;
    public static final int GOOD_TILL_DATE = 59;
    public static final int AMOUNT = 60;
    public static final int ESA_REF = 61;
    public static final int APIM_CODE = 62;
    public static final int BIG_REFERENCE = 63;
    
    /**
     * Both sort keys lie far above the highest column index (63), so a sort key can never be
     * mistaken for a column index.
     */
    public static final int SORT_LAST_ENTERED = 888;
    public static final int SORT_NEAREST_TO_MARKET = 999;
    
    /**
     * Entry positions must stay aligned with the index constants above. There are 64 entries, 0 to
     * 63, and inserting one shifts every later column. Entries 0 (OrderID) and 24 (BackendStatus)
     * have no constant, and getValueAt returns an empty string for them.
     */
    public static final ColumnInfo<?>[] COLUMN_INFOS = 
    { 
    	
    	new ColumnInfo<String>("OrderID", String.class, null, null),
        new ColumnInfo<String>("Status", String.class, null, null),
        new ColumnInfo<Boolean>("Checked", Boolean.class, null, null),
        new ColumnInfo<Boolean>("Exported", Boolean.class, null, null),
        new ColumnInfo<String>("Exchange", String.class, null, null),
        new ColumnInfo<String>("Commodity", String.class, null, null),
        new ColumnInfo<String>("Date", String.class, null, null),
        new ColumnInfo<String>("BuySell", String.class, null, null),
        new ColumnInfo<String>("Type", String.class, null, null),
        new ColumnInfo<Integer>("Lots", Integer.class, null, null),
        new ColumnInfo<Price>("Price", Price.class, null, null),
        new ColumnInfo<Price>("Price2", Price.class, null, null),
        new ColumnInfo<Tradable>("LastTraded", Tradable.class, null, null),
        new ColumnInfo<Integer>("FilledLots", Integer.class, null, null),
        new ColumnInfo<Integer>("WorkingLots", Integer.class, null, null),
        new ColumnInfo<Integer>("NumFills", Integer.class, null, null),
        new ColumnInfo<String>("AvgPrice", String.class, null, null),
        new ColumnInfo<String>("Cancel", String.class, null, null),
        new ColumnInfo<String>("Account", String.class, null, null),
        new ColumnInfo<String>("UserID", String.class, null, null),
        new ColumnInfo<Date>("ExpiryDate", Date.class, null, null),
        new ColumnInfo<Double>("Distance", Double.class, null, null),
        new ColumnInfo<String>("Position", String.class, null, null),
        new ColumnInfo<String>("GotoMarket", String.class, null, null),
        new ColumnInfo<String>("BackendStatus", String.class, null, null),
        new ColumnInfo<String>("ShortOrderID", String.class, null, null),
        new ColumnInfo<String>("Reference", String.class, null, null),
        new ColumnInfo<String>("Sequence", String.class, null, null),
        new ColumnInfo<Date>("TimeEntered", Date.class, null, null),
        new ColumnInfo<Price>("IncPrice", Price.class, null, null),
        new ColumnInfo<Price>("DecPrice", Price.class, null, null),
        new ColumnInfo<String>("BrokerDeskFieldOne", String.class, null, null),
        new ColumnInfo<String>("BrokerDeskFieldTwo", String.class, null, null),
        new ColumnInfo<String>("BrokerDeskFieldThree", String.class, null, null),
        new ColumnInfo<String>("BrokerDeskFieldFour", String.class, null, null),
        new ColumnInfo<String>("BrokerDeskFieldFive", String.class, null, null),
        new ColumnInfo<Integer>("Priority", Integer.class, null, null),
        new ColumnInfo<Date>("TriggerDate", Date.class, null, null),
        new ColumnInfo<Date>("TriggerTime", Date.class, null, null),
        new ColumnInfo<String>("AccountRefOne", String.class, null, null),
        new ColumnInfo<String>("AccountRefTwo", String.class, null, null),
        new ColumnInfo<String>("ExchangeOrderID", String.class, null, null),
        new ColumnInfo<Boolean>("BrokerInterventionSubmit", Boolean.class, null, null),
        new ColumnInfo<Boolean>("BIBtnName", Boolean.class, null, null),
        new ColumnInfo<String>("Reason", String.class, null, null),
        new ColumnInfo<Date>("FilledTime", Date.class, null, null),
        new ColumnInfo<String>("OpenClose", String.class, null, null),
        new ColumnInfo<Boolean>("Excel", Boolean.class, null, null),
        new ColumnInfo<Price>("FilledValue", Price.class, null, null),
        new ColumnInfo<String>("OrderRoute", String.class, null, null),
        new ColumnInfo<Date>("StartTime", Date.class, null, null),
        new ColumnInfo<Date>("EndTime", Date.class, null, null),
        new ColumnInfo<Integer>("PegOffsetOverride", Integer.class, null, null), 
        new ColumnInfo<String>("ThresholdType", String.class, null, null), 
        new ColumnInfo<Integer>("ThresholdValue", Integer.class, null, null),
        new ColumnInfo<String>("SliceToMarketOption", String.class, null, null),
        new ColumnInfo<Integer>("SliceTimeToMarket", Integer.class, null, null),
        new ColumnInfo<String>("SpeculativeHedge", String.class, null, null),
        new ColumnInfo<String>("ExecutionID", String.class, null, null),
        new ColumnInfo<String>("GoodTillDate", String.class, null, null),
        new ColumnInfo<String>("Amount", String.class, null, null),
        new ColumnInfo<String>("ESARef", String.class, null, null),
        new ColumnInfo<String>("APIMCode", String.class, null, null),
        new ColumnInfo<String>("BigReference", String.class, null, null)
    };

    /**
     * May be null; setValueAt then makes no amendment.
     */
    private OrderHandler orderHandler;
    /**
     * Per instance and in the default locale; the AMOUNT cell resets its fraction digits each time
     * it formats, so no other setting carries over between calls.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    
    /**
     * Created lazily by registerTradable, and one instance serves every tradable. dispose uses a
     * null value to skip listener removal.
     */
    private LastTradePriceListener lastTradePriceListener;
    /**
     * Number of counted working orders per tradable. Both listeners are attached when a count goes
     * from nothing or 0 to 1 and are detached when it falls back to 0.
     */
    private Map<Tradable, Integer> tradableCounts;
    // The orders counted in tradableCounts, so only these are taken off again
    private Set<Order> countedOrders;
    
    // Set when the last traded price of a registered tradable changes
    private volatile boolean priceUpdated = false;

    /**
     * Takes the default time zone from a new GregorianCalendar and gives it to the shared
     * short-date format, so GOOD_TILL_DATE dates show in the local zone.
     */
    static
    {
    	 GregorianCalendar gc = new GregorianCalendar();
         TimeZone tz = gc.getTimeZone();
         df.setTimeZone(tz);
    }
    
    /**
     * The false flag is passed unchanged to the superclass along with the column table.
     */
    public DefaultOrderTableModel(ListModel model, OrderHandler orderHandler)
    {
        super(model, COLUMN_INFOS, false);
        this.orderHandler = orderHandler;
    }
    
    /**
     * Uses the value's string form as the key, so a null value yields the key "null".
     */
    @Override
    public String getStateKey(Object value)
    {
    	return String.valueOf(value);
    }
    
    /**
     * Casts the row object directly, so a row holding anything other than an Order would throw
     * ClassCastException.
     */
    public Order getOrder(int row)
    {
        return (Order)getObjectAt(row);
    }

    @Override
    protected void onEntryAdded(TableRowEntry rowEntry) 
    {
    	// No implementation
    }

    @Override
    protected void onEntryRemoved(TableRowEntry rowEntry) 
    {
    	// No implementation
    }

    /**
     * A reorder fast path applies when the event source is an ArrayList of orders that is no
     * longer than the current rows and the table is not empty. Existing TableRowEntry objects are
     * reused by PATS id, and only orders without one get new entries. Any other event goes to the
     * superclass.
     */
    @Override
    public void contentsChanged(ListDataEvent e)
    {
        // Snapshot of the current rows; the lookup map below is built from it before the row list
        // is replaced.
        ArrayList<TableRowEntry> items = getRowsCopy();

        HashMap<String, TableRowEntry> temp = new HashMap<String, TableRowEntry>();
        if (e.getSource() instanceof ArrayList)
        {
            ArrayList<?> index = (ArrayList<?>)e.getSource();
            int length = items.size();
            // More orders than rows, or no rows at all, takes the full superclass path. For
            // example, 3 rows and a list of 4 orders is handled by super.contentsChanged.
            if (length < index.size() || items.size() < 1)
            {
                super.contentsChanged(e);
            }
            else
            {
                // Sized to the old row count, but only the first index.size() slots are filled.
                // With 3 rows and 2 orders, rows[2] stays null and is never added to items.
                TableRowEntry[] rows = new AbstractCompoundObjectTableModel.TableRowEntry[length];
                Order[] orders = new Order[index.size()];

                for (int i = 0; i < length; i++)
                {
                    TableRowEntry item = items.get(i);
                    // If two rows share a PATS id, the later row replaces the earlier one in the
                    // map.
                    temp.put(((Order)item.getObject()).getOrderInfo().getPATSId(), item);
                }

                for (int i = 0; i < index.size(); i++)
                {
                    Order order = (Order)index.get(i);

                    orders[i] = order;
                }

                // The new row order follows the event's list, not the old table order.
                items = new ArrayList<TableRowEntry>();
                for (int i = 0; i < index.size(); i++)
                {
                    String key = orders[i].getOrderInfo().getPATSId();
                    if (temp.containsKey(key))
                    {
                        rows[i] = temp.get(key);
                    }
                    else
                    {
                        // Values for an order with no existing row: specialViewType 6 and
                        // expandState 0, or 0 and 1 when the order is compound.
                        int specialViewType = 6;
                        int expandState = 0;

                        if (orders[i].isCompound())
                        {
                            specialViewType = 0;
                            expandState = 1;
                        }

                        rows[i] = new TableRowEntry(orders[i], i, -1, expandState, specialViewType, orders[i].isCompound(), false);
                    }

                    items.add(rows[i]);
                }

                // Same lock as the synchronized propertyChange, so a property update never runs
                // while the row list is being swapped.
                synchronized (this)
                {
                    setRows(items);
                }
                
                // Covers rows 0 to the old row count, even when the new list is shorter.
                fireTableRowsUpdated(0, length);
            }
        }
        else
        {
            super.contentsChanged(e);
        }
    }

    @Override
    protected void onObjectAdded(Object object)
	{
    	// Completed orders and non-orders are ignored, so only working orders keep a tradable's
    	// listeners alive.
    	registerTradable(object);
	}

	/**
	 * For example, two working orders on one tradable give it a count of 2 with each listener
	 * added once, and removing one order leaves a count of 1 with the listeners still attached.
	 */
	private void registerTradable(Object object)
	{
		if(!(object instanceof Order))
		{
			return;
		}
		Order order = (Order) object;
		// Completed orders are not counted, and onObjectRemoved relies on their absence from
		// countedOrders to leave the count alone.
		if(order.getOrderInfo().isCompleted())
		{
			return;
		}
    	if(lastTradePriceListener == null)
    	{
    		lastTradePriceListener = new LastTradePriceListener();
    	}
    	// Both collections are created together, so a non-null tradableCounts implies a non-null
    	// countedOrders.
    	if(tradableCounts == null)
    	{
    		tradableCounts = new HashMap<Tradable, Integer>();
    		countedOrders = new HashSet<Order>();
    	}
    	Tradable tradable = order.getTradable();
		if(tradable != null)
    	{
    		// Recorded before the count changes, so onObjectRemoved decrements only for orders
    		// that were counted here.
    		countedOrders.add(order);
    		Integer count = tradableCounts.get(tradable);
    		// the listener is already registered for this tradable
    		if(count != null && count.intValue() > 0)
    		{
    			Integer newCount = count.intValue() + 1;
    			tradableCounts.put(tradable, newCount);
    		}
    		// else register the listener
    		else
    		{
    			tradableCounts.put(tradable, 1);
    			tradable.addStateListener(lastTradePriceListener);
    			tradable.addPropertyChangeListener(this);
    		}
    	}
	}

	/**
	 * Decrements the count added by registerTradable and detaches both listeners when it reaches
	 * zero. Only orders registerTradable counted are decremented, so removing an order that was
	 * completed when added leaves the listeners of the working orders on its tradable in place.
	 */
	@Override
	protected void onObjectRemoved(Object object)
	{
		if(!(object instanceof Order))
		{
			return;
		}
		
		Tradable tradable = ((Order) object).getTradable();
		// Only an order that was counted is decremented, so an uncounted one (completed when added)
		// does not take away the count of another order on the same tradable.
		if(tradable != null && countedOrders != null && countedOrders.remove(object))
		{
			// The entry exists because the order was counted against this same tradable in
			// registerTradable.
			Integer count = tradableCounts.get(tradable).intValue();
			count--;
			tradableCounts.put(tradable, count);
			// if the count falls back to zero then remove the price listener
			if(count.intValue() == 0)
			{
				tradable.removeStateListener(lastTradePriceListener);
				tradable.removePropertyChangeListener(this);
			}
		}
	}

    /**
     * Every cell reports itself editable, but setValueAt acts only on REFERENCE and BIG_REFERENCE.
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    /**
     * No cell value is stored locally. The cell shows the new text only once the amended OrderInfo
     * reports it. An OrderException is logged and not rethrown, so a failed amendment leaves the
     * old value displayed.
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
    	Order order = getOrder(row);
        String oldReferenceValue = order.getOrderInfo().getReference();
        String oldBigReferenceValue = order.getOrderInfo().getBigReference();
        boolean isReference = (column == REFERENCE);
        
        // Sends only a real change. An old null with a new "" is skipped, an old "A" with a new ""
        // is sent as a clear, and an unchanged "A" is skipped.
        if (column == REFERENCE && orderHandler != null && value instanceof String &&
        		!value.equals(oldReferenceValue) && (!value.equals("") || oldReferenceValue != null))
        {
            try
			{
        		orderHandler.amendOrder(order, new OrderAmendment((String) value), null);
			}
			catch (OrderException e)
			{
				logger.error("Error amending reference field.", e);
			}
        }
        
        if (column == BIG_REFERENCE && orderHandler != null && value instanceof String &&
        		!value.equals(oldBigReferenceValue) && (!value.equals("") || oldBigReferenceValue != null))
        {
            try
			{
        		// isReference is false in this branch because the column is BIG_REFERENCE, so this
        		// two-argument amendment is built with false.
        		orderHandler.amendOrder(order, new OrderAmendment((String) value, isReference), null);
			}
			catch (OrderException e)
			{
				logger.error("Error amending big reference field.", e);
			}
        }
    }
    
    public OrderHandler getOrderHandler() {
    	return orderHandler;
    }

	@Override
	protected int drillDown(int row)
	{
		return 0;
	}
	
	/**
	 * Returns null for a missing order. The value type per column mostly follows COLUMN_INFOS, and
	 * columns not handled below, such as NUM_FILLS, index 0 and index 24, fall to the default
	 * empty string.
	 */
	@Override
	public Object getValueAt(int row, int column)
    {
		Order order = getOrder(row);
        if(order == null)
        {
        	return null;
        }
        OrderInfo info = order.getOrderInfo();
        Tradable tradable = order.getTradable();
        
        // Other tradables
        if (tradable != null && (tradable instanceof OtherTradable))
        {
        	// Orders on an OtherTradable show only the tradable's name in the short-id column, and
        	// the Prism text in the exchange column when the order type id is 207; every other
        	// column is null.
        	switch (column)
            {
        	case SHORT_ORDER_ID:
        	// Don't show ID for "Other" orders 
        		return tradable.getName();
            case EXCHANGE:
            	if (order.getOrderType().getOrderTypeId() == 207)
            		return api_bundle.getString("Prism");
            	else
            		return null;
            default:
            	return null;
            }
        }
        
        switch (column)
        {
            case FILLED_VALUE:
                    // Fill value = filled lots × theoretical value × average price, e.g. 3 × 10 ×
                    // 95.5 = 2865, formatted by the tradable's status. Without a tradable or an
                    // average price (no fills yet) the cell is blank, as the average price's is.
                    if (info.getAveragePrice(true) == null || tradable == null)
                        return "";
                    double fillvalue = info.getFilledLots() * tradable.getTheoreticalValue() * info.getAveragePrice(true);
                    return order.getTradable().getStatus().getPriceFor(fillvalue).getDisplayString();
 
            // getOpenClose(false) codes 0, 1 and 7 map to the open, close and close-yesterday
            // texts; any other code gives an empty cell.
            case OPEN_CLOSE:
            	String nameDescription = "";
            	int opCl = info.getOpenClose(false);
		if (0 == opCl)
			nameDescription = ui_bundle.getString("StatusOrderPositionOpen");
		else if (1 == opCl)
			nameDescription = ui_bundle.getString("StatusOrderPositionClose");
		else if (7 == opCl)
			nameDescription = ui_bundle.getString("StatusOrderPositionCloseYest");
		
		return nameDescription;

            // Reads getOpenClose(true): codes 3 or 5 show the speculative text, 4 or 6 the hedge
            // text, and anything else an empty string.
            case SPECULATIVE_HEDGE:
            	String speculative_hedge = "";
            	int spCl = info.getOpenClose(true);

            	if (3 == spCl || 5 == spCl)
            		speculative_hedge = ui_bundle.getString("StatusOrderSpeculative");
            	else if (4 == spCl || 6 == spCl)
            		speculative_hedge = ui_bundle.getString("StatusOrderHedge");
            	return speculative_hedge;

            // Only completed orders with at least one fill show a time, taken from the last
            // element of the fills list.
            case FILLED_TIME:
                    if (info.isCompleted())
                    {
                        ListModel fills = order.getFills();
                        if (fills != null && fills.getSize() > 0)
                        {
                            Fill lastFill = (Fill)fills.getElementAt(fills.getSize()-1);
                            return lastFill.getTimeFilled();
                        }
                        else
                            return null;
                    }
                    else
                        return null;

            case REASON:
            	return info.getReason();
            case BROKER_INTERVENTION_SUBMIT_ID:
                return isHandledBySession(order);
            // True when part of the quantity is neither working nor filled and the order type is a
            // broker-intervention type. For example, lots 10, working 4 and filled 3 gives 7 < 10,
            // so true.
            case BROKER_INTERVENTION_BTN_ID:
            	if ((order.getOrderInfo().getWorkingLots() + order.getOrderInfo().getFilledLots() < order.getOrderInfo().getLots())	&& order.getOrderType().isBrokerIntervention())
            	{
            		return true;
            	} else {
            		return false;
            	}                

            case EXCHANGE_ORDER_ID:
                return info.getExchangeOrderId();
                
            case SYOMS_PRIORITY:
                return info.getSyomsPriority();
            
            case SYOMS_TRIGGER_DATE:
            case SYOMS_TRIGGER_TIME:
                return info.getSyomsTriggerTime();

            // The status text is blanked for an order of type id 134 that has sub-objects.
            case STATUS:
                String text = info.getShortDescription();
                OrderType orderType = info.getOrderType();
                if (orderType != null && orderType.getOrderTypeId() == 134 && order.getSubObjectCount() > 0)
                {
                	text = "";
                }
                return text;
            case CHECKED:
            {
                return order.isChecked();
            }
            case EXPORTED:
            {
                // Checked against the session's export context on every call, so the cell follows
                // the export set without this model storing anything.
                return SessionContext.getSessionContext().getOrderExportContext().containsOrder(order);
            }
            case EXPIRY_DATE:
                return info.getOrderExpiryDate(order.getTradable());
            case LOTS:
                // The three lot columns go through Utils.getCachedInteger rather than being
                // returned as raw ints.
                return Utils.getCachedInteger(info.getLots());
            case FILLED_LOTS:
                return Utils.getCachedInteger(info.getFilledLots());
            case WORKING_LOTS:
                return Utils.getCachedInteger(info.getWorkingLots());
            // A child of a type-134 parent is prefixed with its sub-order identifier when that is
            // '1' to '3' (for example "+2 123"), or with "S " when it is 'S'. Top-level orders of
            // type ids 42 to 45 are prefixed with their order type text.
            case SHORT_ORDER_ID:
            {
            	String shortId = "" + info.getShortId();
            	if(order.getParentOrder() != null && order.getParentOrder().getOrderType().getOrderTypeId() == 134)
            	{
            		char suborder = order.getOrderInfo().getSubOrderIdentifier();
            		if(suborder < '4' && suborder > '0')
            		{
            			shortId = "+" + order.getOrderInfo().getSubOrderIdentifier() + " " + shortId;
            		}
            		else if(suborder == 'S')
            		{
            			shortId = "S " + shortId;
            		}
            	}
                OrderType ot = order.getOrderType();
                if (ot != null && order.getParentOrder() == null)
                {
                	int orderTypeId = ot.getOrderTypeId();
                	if (orderTypeId == 43 || 
                	    	orderTypeId == 45 || 
                	    	orderTypeId == 44 ||
                	    	orderTypeId == 42)
                		shortId = ot.getOrderType() + " " + shortId;
                }
                return shortId;
            }
            // A price column is shown only when the order type needs at least that many prices:
            // one for PRICE, two for PRICE2.
            case PRICE:
            {
                boolean canUsePrice = order.getOrderType().getNumPricesReqd() >= 1;
                if (canUsePrice)
                    return info.getPrice();
                else
                    return null;
            }
            case PRICE2:
            {
                boolean canUsePrice = order.getOrderType().getNumPricesReqd() >= 2;
                if (canUsePrice)
                    return info.getPrice2();
                else
                    return null;
            }
            case LASTTRADED:
            {
                // Reads book entry index 5 without the second flag. That is the same index
                // calculateDistance falls back to through getLevel(5).
                return order.getTradable() != null ? order.getTradable().getBookEntry(5, false) : null;
            }
            case COMMODITY:
            {
                // OCO orders combine the first two sub-orders through getOcoDisplayName; other
                // orders show the commodity only while the tradable is active.
                if (order.getOrderType().isOCO())
                {
                    return getOcoDisplayName(order, COMMODITY);
                }
                else if (tradable != null)
                {
                    return tradable.isActive() ? tradable.getCommodity2().getShortDisplayName() : null;
                }

                return null;
            }
            case EXCHANGE:
            {
                if (order.getOrderType().isOCO())
                {
                    return getOcoDisplayName(order, EXCHANGE);
                }
                else
                {
                    return order.getTradable() != null ? order.getTradable().getExchange().getFullDisplayName() : "";
                }
            }
            case DATE:
            {
            	Tradable orderTradable = order.getTradable();
            	if(orderTradable != null) {
            		// Spot FX tradables show their second symbol; all others show their short
            		// display name.
            		if(orderTradable.getTradableType() == Tradable.Type.SPOT_FX) {
            			return orderTradable.getSymbol2();
            		} else { 
            			return orderTradable.getShortDisplayName();
            		}
            	} else {
            		return "";
            	}
            }
            case USER_ID:
                return info.getUser();
            case POSITION:
                return getWorkingAndFilled(order);
            // Rounds the average to the tradable's tick for the order's side. A MarketDepth result
            // is returned as is; otherwise the unrounded average is formatted to a string. No
            // average or no tradable gives an empty string.
            case AVG_PRICE:
            {
                if (info.getAveragePrice(true) != null && tradable != null)
                {
                    Price averagePrice = PriceUtils.roundToTick(info.getAveragePrice(true), tradable, order.getSide());
                    if (averagePrice instanceof MarketDepth)
                               return averagePrice;
                    else
                        return PriceUtils.formatPrice(info.getAveragePrice(true).doubleValue(), tradable, order.getSide());
                }
                else
                    return "";
            }
            case ACCOUNT:
                return info.getTraderAccount();
            case REFERENCE:
            	return info.getReference();
            case BIG_REFERENCE:
            	return info.getBigReference();
            case ESA_REF:
            	return info.getESAReference();
            case APIM_CODE:
            	// The order's apim character becomes a one-character string.
            	return Character.toString(order.getApim());
            case SEQUENCE:
                return info.getSequence();
            case CANCEL:
                // Orders whose parent is an iceberg order are never shown as cancellable.
                return (order.getParentOrder() != null && order.getParentOrder().getOrderType() != null && 
                		order.getParentOrder().getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_ICEBERG) ? false : info.canCancel();
        	case TYPE:
        	{
        		if(order.getOrderType()==null)
        		{
        			return "";
        		}
        		return order.getOrderType().getShortDisplayName();
        	}
        	case BUY_SELL:
        		return order.getSide() == null ? "-" : order.getSide().toString();
                
            case DISTANCE:
            	return calculateDistance(order);
            case TIME_ENTERED:
            	return order.getTimeEntered();
            // Returns the Order itself rather than a text, so the column's renderer or editor
            // receives the whole order.
            case GOTO_MARKET:
            	return order;
            	
        	// Both columns show the current price only when the type needs a price and bit value 8
        	// is set in the amendable-fields mask. For example, a mask of 12 gives 12 & 8 = 8, so
        	// the price shows; a mask of 4 gives null.
        	case INC_PRICE:
            case DEC_PRICE:
        	{
        		boolean canUsePrice = order.getOrderType().getNumPricesReqd() >= 1;
        		boolean isAmendable = (info.getAmendableFields() & 8) != 0;
        		return canUsePrice && isAmendable ? info.getPrice() : null;
        	}
        	
        	// Each BROKER_DESK_FIELD column reads one slot (0 to 4) of the extra order fields and
        	// shows "name: value" with the value trimmed. For example, name "Desk" with value " X
        	// " gives "Desk: X"; a short list or a blank value gives "".
        	case BROKER_DESK_FIELD_ONE:
        		List<ExchangeField> extraFields = order.getOrderInfo().getExtraOrderFields();
        		if (extraFields != null && extraFields.size() > 0)
        		{
        			ExchangeField field = extraFields.get(0);
        			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals(""))
        				return field.getName() + ": " + field.getDisplayValue().trim();
        		}
        		return "";
        	
        	case BROKER_DESK_FIELD_TWO:
        		extraFields = order.getOrderInfo().getExtraOrderFields();
        		if (extraFields != null && extraFields.size() > 1)
        		{
        			ExchangeField field = extraFields.get(1);
        			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals(""))
        				return field.getName() + ": " + field.getDisplayValue().trim();
        		}
        		return "";
        	
        	case BROKER_DESK_FIELD_THREE:
        		extraFields = order.getOrderInfo().getExtraOrderFields();
        		if (extraFields != null && extraFields.size() > 2)
        		{
        			ExchangeField field = extraFields.get(2);
        			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals(""))
        				return field.getName() + ": " + field.getDisplayValue().trim();
        		}
        		return "";
        	
        	case BROKER_DESK_FIELD_FOUR:
        		extraFields = order.getOrderInfo().getExtraOrderFields();
        		if (extraFields != null && extraFields.size() > 3)
        		{
        			ExchangeField field = extraFields.get(3);
        			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals(""))
        				return field.getName() + ": " + field.getDisplayValue().trim();
        		}
        		return "";
        	
        	case BROKER_DESK_FIELD_FIVE:
        		extraFields = order.getOrderInfo().getExtraOrderFields();
        		if (extraFields != null && extraFields.size() > 4)
        		{
        			ExchangeField field = extraFields.get(4);
        			if (field.getDisplayValue() != null && !field.getDisplayValue().trim().equals(""))
        				return field.getName() + ": " + field.getDisplayValue().trim();
        		}
        		return "";
        		
        	case ACCOUNT_REF_ONE:
        		return info.getAccountRefOne();
        		
        	case ACCOUNT_REF_TWO:
        		return info.getAccountRefTwo();
            case EXTERNALLY_PLACED:
                    return order.isExternallyPlaced();
        	case ORDER_ROUTE:
        		return info.getOrderRoute();
            // START_TIME and END_TIME come from the algo values only for FIX algo order types; the
            // other algo columns below each accept their own fixed order type ids.
            case START_TIME:
            	if ( OrderType.isFixAlgo(order.getOrderType().getOrderTypeId()) )
            	{
            		return getAlgoValue(order, column);
            	} else {
            		return null;
            	}
            case END_TIME:
            	if ( OrderType.isFixAlgo(order.getOrderType().getOrderTypeId()) )
            	{
            		return getAlgoValue(order, column);
            	} else {
            		return null;
            	}
    		case PEG_OFFSET_OVERRIDE:
    			if (order.getOrderType().getOrderTypeId() != 505 &&
    				order.getOrderType().getOrderTypeId() != 501)
    			{
    				return null;
    			}
    			return getAlgoValue(order, column);
	    	case THRESHOLD_TYPE:
    			if (order.getOrderType().getOrderTypeId() != 506 &&
    				order.getOrderType().getOrderTypeId() != 502)
	    			return null;
    			return getAlgoValue(order, column);
	    	case THRESHOLD_VALUE:
    			if (order.getOrderType().getOrderTypeId() != 506 &&
    				order.getOrderType().getOrderTypeId() != 502)
	    			return null;
    			return getAlgoValue(order, column);
    		case CONVERT_SLICE_TO_MARKET:
    			if (order.getOrderType().getOrderTypeId() != 506 &&
    			    order.getOrderType().getOrderTypeId() != 502)
	    			return null;				
    			return getAlgoValue(order, column);
	    	case SLICE_TIME_TO_MARKET:
	    		if (order.getOrderType().getOrderTypeId() != 507 &&
	    			order.getOrderType().getOrderTypeId() != 503 &&
    				order.getOrderType().getOrderTypeId() != 506 &&
    				order.getOrderType().getOrderTypeId() != 502)
	    			return null;
	    		return getAlgoValue(order, column);
	    	case EXECUTION_ID:
	    		return info.getExecutionID();
	    	// Formatted with the shared short-date format in the local time zone; no GTD gives an
	    	// empty string.
	    	case GOOD_TILL_DATE:
	    		if (info.getGTD() != null) {
	    			return df.format(info.getGTD());
	    		} else {
	    			return "";
	    		}
	    	// Lots are shown in millions with up to six decimals and an "m" suffix in the default
	    	// locale. For example, 2,500,000 gives "2.5m", 1 gives "0.000001m" and 0 gives "0m".
	    	case AMOUNT:
	    		numberFormat.setMaximumFractionDigits(6);
	    		numberFormat.setMinimumFractionDigits(0);
	    		double amt = (double) info.getLots() / 1000000;
	    		return numberFormat.format(amt) + "m"; 
        	default:
            {
            	return "";
            }
        }
    }
	
	/**
	 * Maps the column to its FIX tag and returns the value of the first algo value carrying that
	 * tag. A column without a tag, a null list or no matching tag gives null.
	 */
	private Object getAlgoValue(Order order, int column)
	{
		List<AlgoValue> algoValues = order.getOrderInfo().getAlgoValues();
		String fixTag = null;
		
	  	switch (column)
		{
    		case START_TIME:
    			fixTag = FixAlgoUtil.FixTagID.START_TIME.tagID();
    			break;  					
    		case END_TIME:
    			fixTag = FixAlgoUtil.FixTagID.END_TIME.tagID();
    			break;
    		case PEG_OFFSET_OVERRIDE:
    			fixTag = FixAlgoUtil.FixTagID.PEG_OFFSET_OVERRIDE.tagID();
    			break;
    		case THRESHOLD_TYPE:
    			fixTag = FixAlgoUtil.FixTagID.THRESHOLD_TYPE.tagID();
    			break;
    		case THRESHOLD_VALUE:
    			fixTag = FixAlgoUtil.FixTagID.THRESHOLD_VALUE.tagID();
    			break;
    		case CONVERT_SLICE_TO_MARKET:
    			fixTag = FixAlgoUtil.FixTagID.CONVERT_SLICE_TIME_TO_MARKET_OPTION.tagID();
    			break;
    		case SLICE_TIME_TO_MARKET:
    			fixTag = FixAlgoUtil.FixTagID.SLICE_TIME_TO_MARKET.tagID();
    			break;
		}
	  	
		if ( algoValues != null && fixTag != null )
		{
			for (AlgoValue algoValue : algoValues)
			{
				if ( algoValue.getTag().equals(fixTag) )
				{
					Object algoObj = algoValue.getValue();
					
					// For these fields a value that is not a positive integer is treated as null.
					if((column == THRESHOLD_VALUE || column == SLICE_TIME_TO_MARKET || column == PEG_OFFSET_OVERRIDE) && (!(algoObj instanceof Integer) || ((Integer)algoObj).intValue() <= 0)) {
						return null;
					}
					return algoValue.getValue();
				}
				
			}
		}
		
		return null;
	}
	
	/**
	 * False when the session has no settings; otherwise the settings decide whether this order is
	 * supported.
	 */
	private boolean isHandledBySession(Order order)
	{	    
	    Session session = SessionContext.getSessionContext().getSession();
	    if (session.getSettings() == null)
	    {
	        return false;
	    }
	    else
	    {
	        return session.getSettings().isSupported(order);
	    }
	}
	
	/**
	 * Distance in ticks between the order's price and a market price. For example, order price
	 * 100.50, compare price 100.25 and tick 0.25 give 1.0. A missing tradable, order price or
	 * compare price gives null, and a zero tick size makes the double division give Infinity, or
	 * NaN when the two prices are equal.
	 */
	public Object calculateDistance(Order order)
	{
		Tradable orderTradable = order.getTradable();
		if(orderTradable == null)
		{
			return null;
		}
		
		double tickSize = orderTradable.getTickSize();
		// Any side other than BUY, including null, is handled as a sell.
		boolean isBuySide = true;
		
		if (order.getSide() == Side.BUY)
		{
			isBuySide = true;
		}
		else
		{
			isBuySide = false;
		}

		Price limitPrice = order.getOrderInfo().getPrice();
		Price toCompare = order.getTradable().getLevel(5);
		
		boolean isMarketOrder = (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_MARKET);
		
		// Non-market orders compare against book entry 1 for buys and 0 for sells when that entry
		// exists; market orders and missing entries keep the level-5 price.
		if( !isMarketOrder ) {
			Price bookPrice = order.getTradable().getBookEntry(isBuySide ? 1 : 0, false);
			if(bookPrice != null) {
				toCompare = bookPrice;
			}
		}
		
		if (limitPrice != null && toCompare != null)
		{
			double distance = Math.abs(limitPrice.getValue() - toCompare.getValue()) / tickSize;
			return distance;
		}
		
		return null;
	}
	
    protected Object getWorkingAndFilled(Order order)
    {
        TraderAccount account = order.getOrderInfo().getTraderAccount();

        if (account == null || order.getTradable() == null)
            return bundle.getString("WorkingAndFilled");

        // The book view is looked up with the trader account as the key; a null result falls back
        // to the WorkingAndFilled text.
        Position position = order.getTradable().getBookView((com.peltalor.api.AbstractTradable2) account);

        if (position == null)
            return bundle.getString("WorkingAndFilled");

        // Shown with a sign, e.g. 5 buys and 2 open gives "+3". A missing account, tradable or
        // position shows the WorkingAndFilled text instead.
        int filledOrWorking = position.getBuyCount() - position.getOpenCount();

        // Only positive values get an explicit plus. Zero shows as "0" and a negative value keeps
        // its own minus, as in "-2".
        if (filledOrWorking > 0)
            return "+" + filledOrWorking;
        else
            return "" + filledOrWorking;
    }
    
    /**
     * Reads sub-objects 0 and 1, so an OCO order must have at least two sub-orders with tradables.
     * Equal texts collapse to one; for example, A and B give "A&B", while A and A give "A".
     */
    private String getOcoDisplayName(Order order, int columnType)
    {
        switch (columnType)
        {
            case COMMODITY:
            {
                String code1 = order.getSubObjects().get(0)
                                           .getTradable().getCommodity2().getShortDisplayName();
                String code2 = order.getSubObjects().get(1)
                                           .getTradable().getCommodity2().getShortDisplayName();

                return (code1.equals(code2)) ? code1 : code1 + "&" + code2;
            }
            case EXCHANGE:
            {
                String code1 = order.getSubObjects().get(0)
                                           .getTradable().getExchange().getFullDisplayName();
                String code2 = order.getSubObjects().get(1)
                                           .getTradable().getExchange().getFullDisplayName();

                return (code1.equals(code2)) ? code1 : code1 + "&" + code2;
            }
            default:
            {
                return "";
            }
        }
    }
    
    /**
     * Returns the filter only when the list model is a FilteredSortedListModel; any other model
     * gives null.
     */
    public Filter getSource()
    {
        ListModel model = getListModel();
        Filter filter = null;
        if (model instanceof FilteredSortedListModel)
        {
            filter = ((FilteredSortedListModel) model).getFilter();
        }
        return filter;
    }

    /**
     * Listener removal runs only when registerTradable ever created the price listener. It then
     * walks the current rows and removes both tradable listeners, plus this model's order
     * listener, for each working order that has a tradable; tradableCounts and countedOrders are
     * left as they are.
     */
    @Override
    public void dispose()
    {
    	super.dispose();
    	if(lastTradePriceListener != null)
    	{
    		for (int index=0; index<this.getRowCount(); index++)
    		{
    			Order order = getOrder(index);
    			if (order != null && !order.getOrderInfo().isCompleted())
    			{
    				Tradable orderTradable = order.getTradable();
    				if(orderTradable != null)
    				{
    					orderTradable.removeStateListener(lastTradePriceListener);
    					orderTradable.removePropertyChangeListener(this);
    					order.removePropertyChangeListener(this);
    				}
    			}
    		}
    		
    	}
    } 


    /**
     * Sets the shared flag when bit value 32 is present in a price event's change mask. It never
     * clears the flag; the poller does that through setPriceUpdated(false).
     */
    private class LastTradePriceListener implements PriceChangeListener
	{
		@Override
		public void priceChange(PriceEvent evt) {
				// Any event whose mask lacks bit value 32 leaves the flag unchanged.
				if((evt.getChanges() & 32L) > 0) {
					priceUpdated = true;
				}
			}
	}
    
    @Override
    public ListModel getListModel() {
    	 
    	 return super.getListModel(); 
     } 
    
    // Delegates to the superclass while holding this model's lock
    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) 
    {
    	 super.propertyChange(evt); 
    }
    
    /**
     * The flag is volatile, so a value set on the price-event thread is visible to the thread that
     * polls it here.
     */
    public boolean isPriceUpdated() {
		return priceUpdated;
	}

	public void setPriceUpdated(boolean priceUpdated) {
		this.priceUpdated = priceUpdated;
	}  
}
