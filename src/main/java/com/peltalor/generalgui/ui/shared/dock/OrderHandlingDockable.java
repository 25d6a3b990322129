package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.api.Order;
import com.peltalor.api.OrderSpecification;

/**
 * A dockable window that shows an order selected in the window it is docked in (e.g. a ticket
 * docked under an order view).
 */
public interface OrderHandlingDockable extends DockableManagedWindow {

	/**
	 * The order selected in the dock area, null when none is.
	 */
	public void handleOrder(Order order);

	/**
	 * An event on the order (e.g. a resubmit) to be shown with the given specification.
	 */
	public void handleOrderEvent(Order order, OrderSpecification spec);

	/**
	 * An action asked for on the order (e.g. amend) with the given specification.
	 */
	public void handleOrderAction(Order order, OrderSpecification spec);
}
