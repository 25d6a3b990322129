/*
 * Mirrors a grid's row selection onto the set of orders held by an OrderHandler, so the selection
 * follows orders rather than row positions. Mutating calls turn row indices into orders through
 * the table model, update a LinkedHashSet, and write the whole set back to the handler. A listener
 * on the handler's "selectedOrders" property reloads the set, recomputes the min/max rows and
 * fires a ListSelectionEvent. A table-model listener widens those bounds on inserts and drops
 * orders that their filter no longer accepts. dispose detaches both listeners.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Order;
import com.peltalor.api.OrderManager2;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.status.model.ExternallySortedDefaultTableModel;
import com.peltalor.util.Disposable;
import com.peltalor.util.compound.CompoundObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListSelectionModel;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class OrderHandlerSelectionModel implements Disposable, ListSelectionModel
{

	private ExternallySortedDefaultTableModel tableModel;
	private AbstractStatusOrderGrid grid;
	private OrderHandler orderHandler;
	/**
	 * Anchor and lead start at -1 for "none"; only the setters change the lead, and only the
	 * setter and selectRange change the anchor.
	 */
	private int anchorIndex = -1;

	private int leadIndex = -1;
	private EventListenerList listenerList = new EventListenerList();
	private OrderHandlerListener handlerListener;
	private OrderTableModelListener tableListener;
	private boolean valueIsAdjusting;
	/**
	 * minIndex starts at MAX and maxIndex at MIN as empty-selection sentinels, so the first real
	 * row replaces them in Math.min/Math.max; getMinSelectionIndex maps MAX back to -1, while
	 * maxIndex is already -1 when empty.
	 */
	private static final int MIN = -1;
	private static final int MAX = Integer.MAX_VALUE;
	private int minIndex = MAX;
	private int maxIndex = MIN;

	private StatusUtilHandler utilHandler;

	/**
	 * Insertion order is kept, so storeSelectedOrders passes orders to the handler in the order
	 * they were selected; a repeated add collapses to one entry.
	 */
	private Set<Order> selectedOrders = new LinkedHashSet<Order>();

	public OrderHandlerSelectionModel(AbstractStatusOrderGrid grid, StatusUtilHandler handler)
	{
		this.grid = grid;
		utilHandler = handler;
		// The grid's model must be an ExternallySortedDefaultTableModel, or this cast throws
		// ClassCastException.
		tableModel = (ExternallySortedDefaultTableModel) grid.getModel();
		orderHandler = grid.getOrderHandler();
		// Both listener constructors register themselves, so tableModel and orderHandler must be
		// assigned before these lines.
		handlerListener = new OrderHandlerListener();
		tableListener = new OrderTableModelListener();
		// Only the order set is loaded here; min/max keep their sentinels until a handler property
		// change or a table insert.
		loadSelectedOrders();
	}

	@Override
	public void dispose()
	{
		handlerListener.dispose();
		tableListener.dispose();
	}

	private class OrderHandlerListener implements PropertyChangeListener
	{

		OrderHandlerListener()
		{
			orderHandler.addPropertyChangeListener("selectedOrders", this);
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Old bounds are captured before reloading so the fired range covers rows that lost
			// selection as well as rows that gained it. The field is read, not getMinSelectionIndex,
			// so an empty selection (MAX) does not pull the range down to -1.
			int minIndex = OrderHandlerSelectionModel.this.minIndex;
			int maxIndex = getMaxSelectionIndex();

			loadSelectedOrders();

			updateMinMaxSelection();

			// Example: old selection on rows 3..5 and new selection on rows 7..8 fire the range
			// 3..8, so rows that were deselected and rows that were newly selected are both
			// repainted.
			minIndex = Math.min(minIndex, OrderHandlerSelectionModel.this.minIndex);
			maxIndex = Math.max(maxIndex, getMaxSelectionIndex());

			fireSelectionChanged(minIndex, maxIndex, false);
		}

		/**
		 * Looks up each selected order's row with indexOfOrder and skips orders with a negative
		 * index, i.e. orders not in the table; with no hits the sentinels stay in place.
		 */
		private void updateMinMaxSelection()
		{
			maxIndex = MIN;
			minIndex = MAX;
			for(Order order:selectedOrders)
			{
				int rowIndex = tableModel.indexOfOrder(order);
				Integer index = rowIndex >= 0 ? rowIndex : null;
				if(index != null)
				{
					maxIndex = Math.max(index, maxIndex);
					minIndex = Math.min(index, minIndex);
				}
			}
		}

		public void dispose()
		{
			orderHandler.removePropertyChangeListener("selectedOrders", this);
		}
	}

	private class OrderTableModelListener implements TableModelListener
	{

		OrderTableModelListener()
		{
			tableModel.addTableModelListener(this);
		}

		/**
		 * If rows get inserted/added, then we need to ensure the selected orders
		 * get their selection ranges updated.
		 * 
		 * Selected orders that are no longer accepted by the matching filter
		 * are removed from the selection.
		 * 
		 */
		@Override
		public void tableChanged(TableModelEvent e)
		{
			if(e.getType() == TableModelEvent.INSERT)
			{
				// Scans from the first inserted row to the end of the table, because every row
				// after the insert has shifted; bounds only widen here and are kept in view rows.
				for(int inx = e.getFirstRow(); inx < tableModel.getRowCount(); inx++)
				{
					Order order = tableModel.getOrder(inx);
					int view = grid.modelRowToViewRow(inx);
					if(selectedOrders.contains(order))
					{
						if(minIndex > view)
							minIndex = view;
						if(maxIndex < view)
							maxIndex = view;
					}
				}
			}

			// Runs for every event type. An order that the order manager reports as cancellable is
			// checked against the working filter, a completed order against the completed filter,
			// and any other order against the secondary filter; with no order manager, the
			// cancellable branch is skipped.
			List<Order> removedOrders = new ArrayList<Order>();
			OrderManager2 orderManager = SessionContext.getSessionContext().getSession().getSettings();
			for (Order order : selectedOrders)
			{
				if(orderManager != null && orderManager.isCancellable(order))
				{
					if(!utilHandler.getWorkingFilter().accepts(order))
					{
						removedOrders.add(order);
					}
				}
				else if (order.getOrderInfo().isCompleted())
				{
					if(!utilHandler.getCompletedFilter().accepts(order))
					{
						removedOrders.add(order);
					}				}
				else
				{
					if(!utilHandler.getSecondaryFilter().accepts(order))
					{
						removedOrders.add(order);
					}
				}
			}
			if(removedOrders.size() > 0)
			{
				selectedOrders.removeAll(removedOrders);
				storeSelectedOrders();
			}
			
			// A non-empty selection is written back to the handler after every table event,
			// whether or not an order was removed.
			if(!selectedOrders.isEmpty())
				storeSelectedOrders();
		}

		public void dispose()
		{
			tableModel.removeTableModelListener(this);

		}

	}

	/**
	 * Replaces the whole set with the handler's array; a null array leaves the selection empty.
	 */
	private void loadSelectedOrders()
	{
		selectedOrders.clear();
		if(orderHandler.getSelectedOrders() != null)
			selectedOrders.addAll(Arrays.asList(orderHandler.getSelectedOrders()));
	}

	/**
	 * Copies the set into an array in iteration order and hands it to the handler as the complete
	 * selection.
	 */
	private void storeSelectedOrders()
	{
		int i = 0;
		Order[] s_orders = new Order[selectedOrders.size()];
		for (Order order : selectedOrders)
		{
			s_orders[i++] = order;
		}
		orderHandler.setSelectedOrders(s_orders);

	}

	@Override
	public void addSelectionInterval(int index0, int index1)
	{
		// Adds to the current selection rather than replacing it.
		selectRange(index0, index1);
		storeSelectedOrders();
	}

	/**
	 * The bounds may come in either order, so (5, 2) selects rows 2..5, and index0 becomes the
	 * anchor. Selecting a row removes its parent and its direct sub-orders from the set, so this
	 * path never leaves an order selected together with its parent or direct child.
	 */
	private void selectRange(int index0, int index1)
	{
		anchorIndex = index0;
		for (int inx = Math.min(index0, index1); inx <= Math.max(index0, index1); inx++)
		{
			Order order = tableModel.getOrder(inx);
			Order parent = order.getParentOrder();
			if(parent != null)
			{
				if(selectedOrders.contains(parent))
				{
					selectedOrders.remove(parent);
				}
			}
			List<Order> subOrders = order.getSubObjects();
			if(subOrders != null)
			{
				for (Order sub : subOrders)
				{
					selectedOrders.remove(sub);
				}
			}
			selectedOrders.add(order);
		}
	}

	@Override
	public void removeSelectionInterval(int index0, int index1)
	{
		boolean removedOrders = false;
		// The interval is walked as given, so with index0 > index1 nothing is removed; the handler
		// is written only if at least one order actually left the set.
		for (int inx = index0; inx <= index1; inx++)
		{
			Order order = tableModel.getOrder(inx);
			if(selectedOrders.remove(order))
				removedOrders = true;
		}
		if(removedOrders)
			storeSelectedOrders();
	}

	@Override
	public int getMinSelectionIndex()
	{
		return minIndex == MAX ? MIN : minIndex;
	}

	@Override
	public int getMaxSelectionIndex()
	{
		return maxIndex;
	}

	@Override
	public boolean isSelectedIndex(int index)
	{
		// The index goes straight to tableModel.getOrder without any view-to-model conversion.
		Order order = tableModel.getOrder(index);
		return selectedOrders.contains(order);
	}

	@Override
	public int getAnchorSelectionIndex()
	{
		return anchorIndex;
	}

	@Override
	public void setAnchorSelectionIndex(int index)
	{
		anchorIndex = index;
	}

	@Override
	public int getLeadSelectionIndex()
	{
		return leadIndex;
	}

	@Override
	public void setLeadSelectionIndex(int index)
	{
		leadIndex = index;
	}

	@Override
	public void clearSelection()
	{
		selectedOrders.clear();
		storeSelectedOrders();
	}

	@Override
	public boolean isSelectionEmpty()
	{
		return selectedOrders.isEmpty();
	}

	/**
	 * Left empty: because the selection is held as orders, rows moving does not change which
	 * orders are selected.
	 */
	@Override
	public void insertIndexInterval(int index, int length, boolean before)
	{

	}

	@Override
	public void removeIndexInterval(int index0, int index1)
	{

	}

	@Override
	public void setValueIsAdjusting(boolean valueIsAdjusting)
	{
		// Only stored; fireSelectionChanged is always called here with isAdjusting false.
		this.valueIsAdjusting = valueIsAdjusting;
	}

	@Override
	public boolean getValueIsAdjusting()
	{
		return valueIsAdjusting;
	}

	/**
	 * Ignored; the mode is always reported as MULTIPLE_INTERVAL_SELECTION.
	 */
	@Override
	public void setSelectionMode(int selectionMode)
	{

	}

	@Override
	public int getSelectionMode()
	{
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	@Override
	public void addListSelectionListener(ListSelectionListener x)
	{
		listenerList.add(ListSelectionListener.class, x);
	}

	@Override
	public void removeListSelectionListener(ListSelectionListener x)
	{
		listenerList.remove(ListSelectionListener.class, x);
	}

	protected void fireSelectionChanged(int firstIndex, int lastIndex, boolean isAdjusting)
	{
		// EventListenerList stores (class, listener) pairs, so the loop steps back by two and
		// notifies the most recently added listener first; the event is created once, only if a
		// listener exists.
		Object[] listeners = listenerList.getListenerList();
		ListSelectionEvent e = null;
		for(int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if(listeners[i] == ListSelectionListener.class)
			{
				if(e == null)
					e = new ListSelectionEvent(this, firstIndex, lastIndex, isAdjusting);
				((ListSelectionListener) listeners[i + 1]).valueChanged(e);
			}
		}
	}

	@Override
	public void setSelectionInterval(int index0, int index1)
	{
		// Clearing first makes this a replace, unlike addSelectionInterval.
		selectedOrders.clear();
		selectRange(index0, index1);
		storeSelectedOrders();
	}

}
