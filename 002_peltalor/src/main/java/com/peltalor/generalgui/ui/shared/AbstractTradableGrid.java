package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.grid.CellStyle;

/**
 * A grid of tradables which trades through an order handler when its price cells are clicked.
 */
public abstract class AbstractTradableGrid extends AbstractCompoundObjectGrid
{
	protected OrderHandler orderHandler;

	public AbstractTradableGrid(CellStyle gridDefinition, AbstractTradableTableModel model)
	{
		super(gridDefinition, model);
	}

	public void setOrderHandler(OrderHandler orderHandler)
	{
		this.orderHandler = orderHandler;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}
}
