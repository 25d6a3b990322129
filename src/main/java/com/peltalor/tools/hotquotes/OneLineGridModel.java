/*
 * Extends the quotes table model with account-specific columns: an order-state summary, the net
 * position, and the best working buy and sell orders at each drill-down level. It subscribes
 * itself to each row tradable's book for the order handler's selected account. Those subscriptions
 * move when the handler, the selected account or the row set changes. Book updates arrive in
 * positionChanged, which repaints the matching rows so that getValueAt recomputes them from the
 * latest Position.
 */
package com.peltalor.tools.hotquotes;

import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.OrderType;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.hotquotes.table.HotQuotesTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TreeSet;

import javax.swing.ListModel;

public class OneLineGridModel extends HotQuotesTableModel implements PropertyChangeListener, PositionEventListener {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public OneLineGridModel(ListModel provider) {
		super(provider);
	}
	
	public void setOrderHandler(OrderHandler handler) {
		// Subscriptions under the old handler's account are dropped before the new handler is
		// stored. When the handler is set to null, the old subscriptions are left in place.
		if (this.orderHandler != handler) {
			if (handler != null)  
				onModelClear();
			
			this.orderHandler = handler;
			
			if (orderHandler != null) { 
				orderHandler.addPropertyChangeListener("selectedAccount", this);
			}
		}
	}

	@Override
	public void onModelRefresh() {
		// Subscribes every non-null row tradable to the selected account's book, and does nothing
		// while no handler or account is chosen.
		if (orderHandler != null && orderHandler.getSelectedAccount() != null) {
			for (int i = 0; i < getRowCount(); i++) {
				Tradable tradable = getTradableAt(i);
				if (tradable != null)
					tradable.addBookSubscriber(orderHandler.getSelectedAccount(), this);
			}
		}
	}
	
	@Override
	public void onModelClear() {
		if (orderHandler != null && orderHandler.getSelectedAccount() != null) { 
			for (int i = 0; i < getRowCount(); i++) {
				Tradable tradable = getTradableAt(i);
				if (tradable != null)
					tradable.removeBookSubscriber(orderHandler.getSelectedAccount(), this);
			}
		}
	}
	
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getPropertyName().equals("selectedAccount")) {
        	// Switching to no account leaves the existing subscriptions as they are and also skips
        	// the superclass handling.
        	if (e.getNewValue() == null) { 
        		return;
        	}
        	
        	for (int i = 0; i < getRowCount(); i++) {
				Tradable tradable = getTradableAt(i);
				if (tradable != null) { 
		           	// Each row moves its subscription from the old account to the new one.
		           	tradable.removeBookSubscriber((AbstractTradable2)e.getOldValue(), this);
		           	tradable.addBookSubscriber((AbstractTradable2)e.getNewValue(), this);
				}
        	}    
        }
        super.propertyChange(e);
    }	
	
	@Override
	public Object getValueAt(int row, int column) {
		Tradable tradable = getTradableAt(row); 
		// Rows that are empty, or whose tradable is not allowed, show blank cells in every column.
		if (tradable != null && isAllowedTradable(tradable)) {
			if (column == ORDER_STATE) {
				AbstractTradable2 acc = orderHandler.getSelectedAccount();
				if (acc == null) { 
					return bundle.getString("WorkingAndFilled"); 
				} 
				Position pos = tradable.getBookView(acc);
				   if (pos == null) { 
					return bundle.getString("WorkingAndFilled"); 
				}
				// The working figure is the active count minus the closed count; for example, 5
				// active and 2 closed shows 3 working.
				int filled = pos.getBuyCount()-pos.getOpenCount();
				int active = pos.getActiveCount() - pos.getClosedCount();
				return new StringBuffer().append(bundle.getString("Working")).append(active).append(bundle.getString("Filled")).append(filled).toString();
			} else if (column == NET_POSITION) {
				AbstractTradable2 acc = orderHandler.getSelectedAccount();
				if (acc != null && tradable != null) { 
					Position pos = tradable.getBookView(acc);
					if (pos == null) {
						return null;
					} 				
					int netPos = pos.getBuyCount()-pos.getOpenCount();
					// Positive positions get an explicit plus sign, so 4 shows as +4, while -2 and
					// 0 show as -2 and 0.
					if (netPos > 0)
						return "+"+ netPos;
					else
						return Integer.toString(netPos);
				}
				return null;
			} else if (column == WORKING_BUY_ORDERS) {
				// The row's drill-down index picks which working order to show, with 0 being the
				// best one.
				return findWorkingOrder(orderHandler.getSelectedAccount(), tradable, getDrillDownIndex(row), true);
			} else if (column == WORKING_SELL_ORDERS) {
				return findWorkingOrder(orderHandler.getSelectedAccount(), tradable, getDrillDownIndex(row), false);
			}
			return super.getValueAt(row, column);
		} else {
			return null;
		}
	}
	
	public class OrderComparator<T extends Order> implements Comparator<T> {
		@Override
		public int compare(T o1, T o2) {
			OrderInfo info1 = o1.getDetails();
			OrderInfo info2 = o2.getDetails();
					
			// Orders sort by ascending price, flipped for buys so the highest bid comes first.
			// Equal prices fall back to ascending sequence, which keeps same-priced orders as
			// separate TreeSet entries.
			int result = (info1.getPrice().compareTo(info2.getPrice()));
			if (result == 0) {
				result = (info1.getSequence() > info2.getSequence()) ? 1 : -1;
			}
			else if (o1.getSide() == Side.BUY) {
				result *= -1;
			}
			return result;
		}
	}
	
	/**
	 * Reused across calls and cleared at the start of findWorkingOrder, so it only holds the
	 * result of the latest search.
	 */
	private TreeSet<Order> sortedOrders = new TreeSet<Order>(new OrderComparator());
	
	private Order findWorkingOrder(AbstractTradable2 acc, Tradable tradable, int level, boolean isBuy) {

		sortedOrders.clear();
		
	    if (acc != null && tradable != null) { 
	    	Position pos = tradable.getBookView(acc);
		    if (pos == null) {
		    	return null;
		    }
		    
			final Iterator iter = pos.getSubPosition().getLegIterator();
			while (iter.hasNext()) { 
				final OrderEntryModel leg = (OrderEntryModel)iter.next();
	            // Buy searches skip legs with zero size, and sell searches skip legs with zero
	            // minimum.
	            if (( isBuy && leg.getSize() == 0) || (!isBuy && leg.getMinimum() == 0)) { 
	                continue;
	            }
	                
				final ListModel legPos = leg.getListModel();
				final int size = legPos.getSize();
				for (int i = 0; i < size; i++) {
					Order order = (Order)legPos.getElementAt(i);
					
					OrderInfo info = order.getDetails();
					OrderType orderType = info.getOrderType();
					// When the details carry no type, the order's own type is used instead, and an
					// order with no type at all is ignored.
					if (orderType == null)  { 
						orderType = order.getOrderType(); 
					}
					
					// Only orders with working lots count. Stop orders are excluded, and
					// real-synthetic orders count only once they are triggered.
					if (orderType != null && info.getWorkingLots() > 0 && !orderType.isStop() && (!orderType.isRealSynthetic() || order.getDetails().isTriggered())) {
						if ((isBuy && order.getSide() == Side.BUY) || (!isBuy && order.getSide() == Side.SELL)) {
							sortedOrders.add(order);
						}
					}
				}
			}
		}
 
		Order found = null;
	    // Walks level steps into the sorted set. For example, with three orders and level 1 the
	    // first is skipped and the second is returned, while level 3 or more returns null.
	    if (sortedOrders.size() > level) { 
		    for (Iterator iter = sortedOrders.iterator(); iter.hasNext(); ) {
		    	if (level <= 0) { 
		    		found = (Order) iter.next();
		    		break;
		    	}
			    iter.next();	
			    level--;
		    }
	    }
	    return found;
	}
	
	@Override
	public void positionChanged(PositionChangeEvent evt) {
		Tradable tradable = evt.getTradable();
		
		for (int i = 0, N = rows.size(); i < N; i += 1) {
			// Rows are matched by identity, and every matching row is repainted.
			if ((rows.get(i)).getObject() == tradable) {
				fireTableRowsUpdated(i, i);
			}
		}
	}

    @Override
    public void onRowDataChanged(Object data) {
        super.onRowDataChanged(data);
        // A newly loaded row tradable is subscribed to the selected account's book, matching the
        // subscriptions made in onModelRefresh.
        if (data instanceof Tradable && orderHandler != null) { 
        	AbstractTradable2 acc = orderHandler.getSelectedAccount();
        	if (acc != null) { 
        		((Tradable)data).addBookSubscriber(acc, this);
        	}
        }
    }

    @Override
    protected void onObjectRemoved(Object data) {
        super.onObjectRemoved(data);
        // The removed tradable is unsubscribed from the selected account's book.
        if (data instanceof Tradable && orderHandler != null) { 
            ((Tradable)data).removeBookSubscriber(orderHandler.getSelectedAccount(), this);
        }
    }
	
}
