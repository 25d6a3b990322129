package com.peltalor.api.model;

import com.peltalor.api.Expirable;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.Price;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.generalgui.ui.models.AbstractTradingTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.Utils;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;
import com.peltalor.util.compound.CompoundObject;
import com.peltalor.util.interconnect.Bus;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ListModel;

/** Tablemodel to display the Orders. */
public class DefaultOrderTableModel extends AbstractTradingTableModel
{
	private static final ResourceBundle bundle=
		ResourceBundle.getBundle("com.peltalor.api.model.model_resources");

	public DefaultOrderTableModel(
		ListModel listModel,
		OrderHandler inOrderHandler)
	{
		super(listModel, COLUMN_INFOS, false);
		orderHandler = inOrderHandler;
	}
    /**
     * Entry order must match the column constants below; getValueAt switches on those indices.
     */
    public final static com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo[]
        COLUMN_INFOS=
    {
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "OrderID", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Status", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Checked", Boolean.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Exchange", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Commodity", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Date", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BuySell", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Type", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Lots", Integer.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Price", Price.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Price2", Price.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "FillWork", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Filled", Integer.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "NumFills", Integer.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "AvgPrice", Price.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Cancel", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Account", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "UserID", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Sequence", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "GTD", Date.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BackendStatus", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "ShortOrderID", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Reference", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BrokerDeskFieldOne", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BrokerDeskFieldTwo", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BrokerDeskFieldThree", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BrokerDeskFieldFour", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BrokerDeskFieldFive", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "Priority", String.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "TriggerDate", Date.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "TriggerTime", Date.class, null, null),
        new com.peltalor.util.compound.AbstractCompoundObjectTableModel.ColumnInfo(
            "BigReference", String.class, null, null)
    };

	private OrderHandler orderHandler;

    /**
     * Leaves orderHandler null.
     */
    public DefaultOrderTableModel(ListModel listModel)
    {
        super(listModel, COLUMN_INFOS, false);
    }

	public String getStateKey(Object o)
	{
		return String.valueOf(o);
	}

	public Order getOrder(int row)
	{
		return (Order) getObjectAt(row);
	}

    protected void onObjectAdded(Object object)
    {
    }

    protected void onEntryAdded(AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry entry)
    {
    }

    protected void onEntryRemoved(AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry entry)
    {
    }

    protected void onObjectRemoved(Object object)
    {
    }

    /**
     * Returns null for an absent order, for CHECKED, and for columns with no case such as
     * NUM_FILLS.
     */
    public Object getValueAt(int row, int column)
	{
		Order order = getOrder(row);
		if (order == null)
		{
			return null;
		}
		OrderInfo details = order.getOrderInfo();
		switch (column)
		{
			case ORDER_ID :
				return details.getPATSId();
			case STATUS :
				return (details.getShortDescription());
			case TYPE :
				return order.getOrderType().getShortDisplayName();
			case COMMODITY :
				Tradable tradable = order.getTradable();
				if (tradable != null)
				{
					// An inactive tradable shows an empty commodity cell.
					return tradable.isActive() ? tradable.getCommodity2().getShortDisplayName() : null;
				}
				else {
					return null;
				}
			case BUY_SELL :
				return order.getBuySell().toString();
			case EXCHANGE :
				if (order.getTradable() != null)
					return order.getTradable().getExchange().getFullDisplayName();
				return "";
			case CHECKED :
				return null;
			case DATE :
				// Unlike EXCHANGE and COMMODITY, this does not check for a missing tradable.
				return order.getTradable().getShortDisplayName();
			case PRICE :
				return details.getPrice();
			case LOTS :
				return Utils.getCachedInteger(details.getLots());
			case SEQUENCE :
				return new Long(details.getSequence());
				
			case GTD :	
			    return details.getGTD();
			
			case PRICE2 :
				return details.getPrice2();
			case FILL_WORK :
				// Filled over remaining lots; 10 lots with 3 filled shows "3/7".
				return details.getFilledLots()
				+ "/" + (details.getLots()-details.getFilledLots());
			case FILLED :
				return Utils.getCachedInteger(details.getFilledLots());
			case AVG_PRICE :
				return details.getAveragePrice(true);
			case CANCEL :
				return new Boolean(details.canCancel());
			case ACCOUNT :
				return details.getTraderAccount();
			case USER_ID :
				return details.getUser();
			case BACKEND_STATUS :
				return details.getBackendDescription();
			case SHORT_ORDER_ID :
				return details.getShortId();
			case REFERENCE :
				return details.getReference();
			case BIG_REFERENCE :
				return details.getBigReference();
			case PRIORITY :
				return details.getSyomsPriority();
			case TRIGGER_DATE :
				// TRIGGER_DATE and TRIGGER_TIME return the same value; the renderer for each
				// column's Date type decides what is shown.
				return details.getSyomsTriggerTime();
			case TRIGGER_TIME :
				return details.getSyomsTriggerTime();

			default :
				return null;
		}
	}
	public final static int ORDER_ID = 0;
	public final static int STATUS = 1;
	public final static int CHECKED = 2;
	public final static int EXCHANGE = 3;
	public final static int COMMODITY = 4;
	public final static int DATE = 5;
	public final static int BUY_SELL = 6;
	public final static int TYPE = 7;
	public final static int LOTS = 8;
	public final static int PRICE = 9;
	public final static int PRICE2 = 10;
	public final static int FILL_WORK = 11;
	public final static int FILLED = 12;
	public final static int NUM_FILLS = 13;
	public final static int AVG_PRICE = 14;
	public final static int CANCEL = 15;
	public final static int ACCOUNT = 16;
	public final static int USER_ID = 17;
	public final static int SEQUENCE = 18;
	public final static int GTD = 19;
	public final static int BACKEND_STATUS = 20;
	public final static int SHORT_ORDER_ID = 21;
	public final static int REFERENCE = 22;
	public final static int PRIORITY = 28;
	public final static int TRIGGER_DATE = 29;
	public final static int TRIGGER_TIME = 30;
	public final static int BIG_REFERENCE = 31;


	/**
	 * This constant lies outside COLUMN_INFOS, so it is only reachable through callers that pass
	 * it directly.
	 */
	public final static int EXCHANGE_ORDER_ID = 41;
	protected int drillDown(int row)
	{
		return 0;
	}
	/**
	 * Only rows whose object has been purged keep saved state.
	 */
	protected boolean shouldSaveState(CompoundObject object){
	    
	    return object instanceof Expirable && ((Expirable)object).getExpiryStatus() == ExpiryStatus.PURGED; 
	    
	}
	
	/**
	 * Static, so listeners from every instance share this list and dispose removes all of them
	 * from the bus.
	 */
	public static final List<TableRowEntryExpirationListener> listeners = new ArrayList<>();
	
	
	/**
	 * Each new row registers a bus listener that clears the row when an expiry notice names its
	 * object.
	 */
	protected void beforeChildAdded(final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry newEntry){
        TableRowEntryExpirationListener listener = new TableRowEntryExpirationListener(newEntry);
        listeners.add(listener);
		Bus.getInstance().addListener(ExpiryDelegate.class, listener);
	}

	public void dispose()
	{
	    // Entries are removed from the bus but stay in the list.
	    for (Iterator<TableRowEntryExpirationListener> iterator = listeners.iterator(); iterator.hasNext();)
        {
            TableRowEntryExpirationListener listener = iterator.next();
            Bus.getInstance().removeListener(listener);
        }
	    
		super.dispose();

	}
	
    private static class TableRowEntryExpirationListener implements Bus.Listener{
        private final AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry newEntry;

        public TableRowEntryExpirationListener(AbstractCompoundObjectTableModel<TradeInitiator>.TableRowEntry newEntry){
            this.newEntry = newEntry;
        }
		
        public void grab(Object key, Object value)
		{
            // Matches by identity with the bus value; other expiries are ignored.
            if(newEntry.getObject() == value){
                newEntry.clear();
            }
		}
    }

}
