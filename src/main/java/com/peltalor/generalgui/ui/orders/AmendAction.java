/*
 * Amend command: execute runs on a desktop and may throw OrderException; amend takes an order and
 * component.
 */
package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.swingext.desktop.BaseDesktop;

import java.awt.Component;

public interface AmendAction
{
	void execute(BaseDesktop desktop)
			throws OrderException;

	void amend(Order order, Component component);
}
