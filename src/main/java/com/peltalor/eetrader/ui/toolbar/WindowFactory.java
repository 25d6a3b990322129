/*
 * Declares one method that builds a managed window from an order handler and an existing context
 * window.
 */
package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.desktop.ManagedWindow;

public interface WindowFactory
{
	public ManagedWindow create(OrderHandler handler, ManagedWindow context);
}
