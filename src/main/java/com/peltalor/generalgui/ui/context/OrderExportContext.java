package com.peltalor.generalgui.ui.context;

import com.peltalor.api.Order;
import com.peltalor.util.PreferencesStateful;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** Keeps the short ids of exported orders. The ids are saved with the current
  * day and month and are only loaded again on the same day.
  *
  */
public class OrderExportContext implements PreferencesStateful
{
	/**
	 * Holds short ids as Strings; duplicates are kept, and removeOrder drops only the first match.
	 */
	private List orderIds = new ArrayList();
	/**
	 * Day and month only, so an id saved on the same day of another year also matches.
	 * SimpleDateFormat is not thread-safe and this instance is shared by all contexts.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("ddMM");
	private static final String ORDERS_NODE = "exportedOrders";

	/** Records the short id of an exported order.
	  * @param ps not used
	  * @param order This is the order which was exported
	  */
	public void addOrder( PrintStream ps, Order order)
	{
		orderIds.add(order.getOrderInfo().getShortId());
	}

	public void removeOrder( Order order)
	{
		orderIds.remove(order.getOrderInfo().getShortId());
	}

	public boolean containsOrder( Order order)
	{
		return orderIds.contains(order.getOrderInfo().getShortId());
	}

	/** Saves the exported order ids in the preferences node, each stamped with
	  * the current day and month
	  * @param uPrefs This is the node under which the exportContext will be saved
	  */
	public void saveState( Preferences uPrefs) throws BackingStoreException
	{
		Preferences orderPrefs = uPrefs.node(ORDERS_NODE);
		orderPrefs.clear();

		for (int i = 0; i < orderIds.size(); i++)
		{
			String orderId = (String) orderIds.get(i);
			// A stored value looks like "<shortId>_<ddMM>", e.g. id "A12" saved on 5 March gives
			// "A12_0503".
			String value = orderId+"_"+getDateStamp();
			// Keys are written by list position only; the node is cleared first, so keys left
			// from an earlier, longer save do not remain.
			orderPrefs.put("orderId-"+i,value);
		}
	}

	/** loads the order ids that were saved on the current day
	  * @param uPrefs This is the node under which the exportContext will be loaded
	  */
	public void loadState( Preferences uPrefs) throws BackingStoreException
	{
		Preferences orderPrefs = uPrefs.node(ORDERS_NODE);
		String[] orders = orderPrefs.keys();

		for (int i = 0; i < orders.length; i++)
		{
			String orderId = orderPrefs.get(orders[i],null);
			if (orderId!=null)
			{
				// Splits at the first underscore, so a short id containing "_" is cut short and
				// its stamp will not match. A value with no underscore gives index -1 and
				// substring throws.
				int index = orderId.indexOf("_");
				String id = orderId.substring(0, index);

				String datetime = orderId.substring(index+1,orderId.length());
				// Entries stamped with any other day are skipped but not deleted from the node.
				if (datetime.equals(getDateStamp()))
					orderIds.add(id);
			}

		}
	}



	/**
	 * Formats the current time in the default time zone, so the stamp changes at local midnight.
	 */
	private String getDateStamp()
	{
		return dateFormat.format(new Date());
	}
}
