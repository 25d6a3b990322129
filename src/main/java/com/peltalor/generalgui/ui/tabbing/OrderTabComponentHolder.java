/*
 * Tab holder that can also say whether it accepts an order-handling dockable.
 */
package com.peltalor.generalgui.ui.tabbing;

import com.peltalor.generalgui.ui.shared.dock.OrderHandlingDockable;

public interface OrderTabComponentHolder extends TabComponentHolder {
  public boolean canHandleDockable(OrderHandlingDockable odh);
}
