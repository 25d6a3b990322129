package com.peltalor.generalgui.ui.models;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.util.compound.AbstractCompoundObjectTableModel;

import javax.swing.ListModel;

/**
 * A compound object table model of trading objects (orders, fills, tradables): its columns can
 * trade through trade initiators on left and right clicks, and it trades through the order
 * handler of the window showing it.
 */
public abstract class AbstractTradingTableModel extends AbstractCompoundObjectTableModel<TradeInitiator>
{
	/**
	 * The order handler the rows are traded (and their orders handled) through.
	 */
	protected OrderHandler orderHandler;

	/**
	 * A column whose clicks trade through the trade initiators given.
	 */
	public static class TradeInitiatorColumnInfo extends ColumnInfo<TradeInitiator>
	{
		/**
		 * The left and right click initiators are handed to the superclass column as they are;
		 * either may be null.
		 */
		public TradeInitiatorColumnInfo(String name, Class type, TradeInitiator leftClick, TradeInitiator rightClick)
		{
			super(name, type, leftClick, rightClick);
		}
	}

	/**
	 * The twoLine flag is kept by the superclass, and isTwoLine reads it back from there.
	 */
	public AbstractTradingTableModel(ListModel listModel, ColumnInfo[] columnInfos, boolean twoLine)
	{
		super(listModel, columnInfos, twoLine);
	}

	/**
	 * Whether each object takes two lines of the table.
	 */
	public boolean isTwoLine()
	{
		return twoLineMode;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}

	/**
	 * No event is fired; the handler starts as null until the window showing the table sets it.
	 */
	public void setOrderHandler(OrderHandler orderHandler)
	{
		this.orderHandler = orderHandler;
	}
}
