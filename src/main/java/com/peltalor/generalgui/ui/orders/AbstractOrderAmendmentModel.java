package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Order;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * 
 * base model class for dealing with the amendment of orders
 * 
 */
public abstract class AbstractOrderAmendmentModel implements Disposable, PropertyChangeListener
{

	public interface OrderChangedListener
	{
		public void orderChanged(Order oldOrder, Order newOrder);

	}

	// listeners
	private List changeListeners = new ArrayList();

	// listening
	private List tradableListeners = new ArrayList();

	// the order in our world
	protected Order order;

	private static Logger logger = Logger.getLogger(AbstractOrderAmendmentModel.class);

	public static final String EMPTY_STRING = " ";

	public AbstractOrderAmendmentModel()
	{
	}

	/**
	 * recipient of events
	 * 
	 * @param listener
	 */
	public void addOrderChangedListener(OrderChangedListener listener)
	{
		// A listener is registered once, but it is always called back immediately with the current
		// order, even when already present.
		if (!changeListeners.contains(listener))
			changeListeners.add(listener);
		listener.orderChanged(order, order);
	}

	/**
	 * recipient of events
	 * 
	 * @param listener
	 */
	public void removeOrderChangedListener(OrderChangedListener listener)
	{
		if (changeListeners.contains(listener))
			changeListeners.remove(listener);
	}

	/**
	 * access the order that is being edited
	 */
	public Order getOrder()
	{
		return order;
	}

	public abstract AbstractTradable2 getOrderState();

	public abstract String getOrderText();

	public abstract int getOrderCount();

	public abstract Price getOrderItem(int index);

	public abstract String getOrderLabel();

	public abstract String getOrderDescription();

	public abstract Side getOrderSide();

	public abstract int getOrderQuantity();

	public abstract int getFilledLots();

	public abstract Tradable getTradable();

	public abstract TableModel getFillsTableModel();

	public abstract int getTotalLots();

	/**
	 * start or stop listening to the tradable
	 * 
	 * @param flag
	 */
	private void setTradableListening(boolean flag)
	{
		// With no order this does nothing, including not detaching listeners from any previous
		// order.
		if (order != null)
		{
			Iterator iterator = tradableListeners.iterator();
			while (iterator.hasNext())
			{
				PriceChangeListener listener = (PriceChangeListener) iterator.next();
				// The tradable is read again for every listener; listeners are skipped when the
				// order has none.
				Tradable tradable = order.getTradable();
				if (tradable != null)
				{
					if (flag)
						tradable.addStateListener(listener);
					else
						tradable.removeStateListener(listener);
				}
			}
			if (flag)
				order.addPropertyChangeListener(this);
			else
				order.removePropertyChangeListener(this);
		}
	}

	/**
	 * tells change listeners of event
	 * 
	 * @param oldOrder
	 *            old order
	 * @param newOrder
	 *            new order
	 */
	private void fireOrderChanged(Order oldOrder, Order newOrder)
	{
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
		{
			OrderChangedListener changeListener = (OrderChangedListener) iterator.next();
			changeListener.orderChanged(oldOrder, newOrder);
		}
	}

	/**
	 * delegated to order state, if no order, then false
	 * 
	 * @return is the order still active
	 */
	public boolean isActive()
	{
		return (order == null)
				? false
				: !order.getOrderInfo().isCompleted();
	}

	/**
	 * clears order change listeners after telling them the order is gone
	 */
	private void clearListeners()
	{
		// Listeners get a final callback with null for both orders before the list is emptied, so
		// they must accept nulls.
		Iterator iterator = changeListeners.iterator();
		while (iterator.hasNext())
		{
			OrderChangedListener changeListener = (OrderChangedListener) iterator.next();
			changeListener.orderChanged(null, null);
		}
		changeListeners.clear();

	}

	/**
	 * delegated to order state, if no order, then false
	 * 
	 * @return can we amend
	 */
	public boolean canAmend2()
	{
		return (order == null)
				? false
				: order.getOrderInfo().canAmend();
	}

	/**
	 * stop listening to everything
	 */
	@Override
	public void dispose()
	{
		// Detaching from the order comes before clearing, so no property change can fire into the
		// list after the final null callback.
		setTradableListening(false);
		clearListeners();
	}

	/**
	 * receive property change from the order
	 */
	@Override
	public void propertyChange(PropertyChangeEvent ev)
	{
		//We don't really care what changed
		fireOrderChanged(order, order);

	}

}
