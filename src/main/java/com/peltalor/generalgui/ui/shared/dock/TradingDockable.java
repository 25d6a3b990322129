package com.peltalor.generalgui.ui.shared.dock;

import com.peltalor.generalgui.ui.orders.OrderHandler;

/**
 * A dockable window which trades through the order handler of the window it is docked in.
 */
public interface TradingDockable extends DockableManagedWindow {

	/**
	 * Receives the handler of the window it is docked in, and trades through it.
	 */
	public void setOrderHandler(OrderHandler orderHandler);
}
