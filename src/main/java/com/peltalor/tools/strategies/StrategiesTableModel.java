package com.peltalor.tools.strategies;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionChangeEvent;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

/**
 * Table model for the strategies grid. It subscribes the tradable of each row
 * to the book of the account selected in the order handler.
 */
public class StrategiesTableModel extends
                                  com.peltalor.tools.strategies.model.StrategiesTableModel implements PropertyChangeListener, PositionEventListener {
	private OrderHandler orderHandler = null;

	public StrategiesTableModel(ListModel dataModel) {
		super(dataModel);
	}

	public void setOrderHandler(OrderHandler handler) {
		// The account is only unregistered when a new, non-null handler is set. Setting null just
		// clears the field, and the old handler keeps this model as a listener.
		if (orderHandler != handler) {
			if (handler != null) {
				onModelClear();
			}
			orderHandler = handler;
			if (handler != null) {
				orderHandler.addPropertyChangeListener("selectedAccount", this);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent e) {

		// Every row is moved from the old account's book to the new account's book. A null account
		// on either side is skipped.
		if (e.getPropertyName().equals("selectedAccount")) {
			// unregister from old account and registering with new account
			for (int i = 0; i < getRowCount(); i++) {
				Tradable Tradable = getTradableAt(i);
				if (Tradable != null) {
					if (e.getOldValue() != null) {
						Tradable.removeBookSubscriber((AbstractTradable2) e.getOldValue(), this);
					}
					if (e.getNewValue() != null) {
						Tradable.addBookSubscriber((AbstractTradable2) e.getNewValue(), this);
					}
				}
			}

		}

		// The superclass still receives every property event, including the ones handled here.
		super.propertyChange(e);
	}

	public void onModelRefresh() {
		// add tradable to book models
		if (orderHandler != null && orderHandler.getSelectedAccount() != null) {
			for (int i = 0; i < getRowCount(); i++) {
				Tradable Tradable = getTradableAt(i);
				if (Tradable != null) {
					Tradable.addBookSubscriber(orderHandler.getSelectedAccount(), this);
				}
			}
		}
	}

	public void onModelClear() {
		// remove tradable from book models
		if (orderHandler != null && orderHandler.getSelectedAccount() != null) {
			for (int i = 0; i < getRowCount(); i++) {
				Tradable Tradable = getTradableAt(i);
				if (Tradable != null) {
					Tradable.removeBookSubscriber(orderHandler.getSelectedAccount(), this);
				}
			}
		}
	}

	public void positionChanged(PositionChangeEvent evt) {
		final Tradable c = evt.getTradable();
		final int totalRows = rows.size();
		// Rows are matched by identity. Only the first row holding the tradable is refreshed.
		for (int i = 0; i < totalRows; i++) {

			if (rows.get(i).getObject() == c) {
				fireTableRowsUpdated(i, i);
				break;
			}
		}
	}

	/**
	 * A tradable added as a row is subscribed to the current account's book, if one is selected.
	 */
	public void onRowDataChanged(Object model) {
		super.onRowDataChanged(model);
		if (model instanceof Tradable && orderHandler != null) {
			final AbstractTradable2 account = orderHandler.getSelectedAccount();
			if (account != null) {
				((Tradable) model).addBookSubscriber(account, this);
			}
		}
	}

	/**
	 * The row is unsubscribed from the selected account even when that account is null.
	 */
	protected void onObjectRemoved(Object model) {
		super.onObjectRemoved(model);
		if (model instanceof Tradable && orderHandler != null) {
			((Tradable) model).removeBookSubscriber(orderHandler.getSelectedAccount(), this);
		}
	}

}
