package com.peltalor.generalgui.ui.shared;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.api.model.AbstractTradableTableModel;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeAction;
import com.peltalor.generalgui.ui.orders.TradeInitiator;
import com.peltalor.generalgui.ui.orders.TradingPriceTicker;
import com.peltalor.generalgui.ui.orders.TradingVolumeTicker;
import com.peltalor.generalgui.ui.selector.AbstractContextMenu;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.grid.CellStyle;
import com.peltalor.swingext.grid.GridEvent;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * A grid of tradables which trades through an order handler: a click on a price cell trades
 * through the trade initiator of the cell (the left click one, or the right click one), and
 * hovering a price cell shows a price (or volume) ticker to trade from. While a trade action (e.g.
 * a docked ticket) is set, trades go to it instead.
 */
public abstract class AbstractTradableGrid extends AbstractCompoundObjectGrid
{
	private static final Logger logger = Logger.getLogger(AbstractTradableGrid.class);

	/**
	 * The colour of the text of the grid.
	 */
	protected static final Color TEXT_COLOR = new JLabel().getForeground();

	protected OrderHandler orderHandler;

	/**
	 * The trade action (e.g. a docked ticket) trades go to, null to trade through the initiators.
	 */
	protected TradeAction tradeAction;

	/**
	 * The logical order type of the last ticker shown.
	 */
	protected int selectionMode;

	private TradingPriceTicker priceTicker;
	private TradingVolumeTicker volumeTicker;

	public AbstractTradableGrid(CellStyle gridDefinition, AbstractTradableTableModel model)
	{
		super(gridDefinition, model);
	}

	public AbstractTradableTableModel getTableModel()
	{
		return (AbstractTradableTableModel) getCompoundModel();
	}

	public AbstractTradableTableModel getTradableTableModel()
	{
		return getTableModel();
	}

	public void setOrderHandler(OrderHandler orderHandler)
	{
		this.orderHandler = orderHandler;
		hideTickers();
		priceTicker = null;
		volumeTicker = null;
	}

	public OrderHandler getOrderHandler()
	{
		return orderHandler;
	}

	/**
	 * Trades go to the action given (null to trade through the initiators of the cells).
	 * @return true, the grid takes the action.
	 */
	public boolean setTradeAction(TradeAction action)
	{
		tradeAction = action;
		hideTickers();
		return true;
	}

	/**
	 * The tradable of the first selected row, null when none is selected.
	 */
	public Tradable getSelectedTradable2()
	{
		int[] rows = getSelectedRows();
		if (rows == null || rows.length == 0)
		{
			return null;
		}
		int modelRow = rows[0]; // getSelectedRows gives model rows
		return modelRow < 0 ? null : getTableModel().getTradableAt(modelRow);
	}

	/**
	 * Selects the (first) row of the tradable; null clears the selection.
	 */
	public void setSelectedTradable2(Tradable tradable)
	{
		if (tradable == null)
		{
			clearRowSelection();
			return;
		}
		AbstractTradableTableModel model = getTableModel();
		for (int row = 0; row < model.getRowCount(); row++)
		{
			if (model.getTradableAt(row) == tradable)
			{
				setSelectedRow(row); // both take the model row
				makeCellVisible(row, 0);
				return;
			}
		}
		clearRowSelection();
	}

	/**
	 * The tradables of the selected rows.
	 */
	protected List<Tradable> getSelectedTradables()
	{
		List<Tradable> tradables = new ArrayList<Tradable>();
		int[] rows = getSelectedRows();
		if (rows != null)
		{
			for (int row : rows)
			{
				int modelRow = row; // getSelectedRows gives model rows
				Tradable tradable = modelRow < 0 ? null : getTableModel().getTradableAt(modelRow);
				if (tradable != null && !tradables.contains(tradable))
				{
					tradables.add(tradable);
				}
			}
		}
		return tradables;
	}

	/**
	 * Shows the implied prices in the price cells, or not (the model takes them from the order
	 * handler).
	 */
	public void setImpliedPricesVisible(boolean visible)
	{
		if (orderHandler != null)
		{
			orderHandler.setImpliedPrices(visible);
		}
		getTableModel().fireTableDataChanged();
	}

	/**
	 * The trade initiator of a left click on the cell (view row and column).
	 */
	protected TradeInitiator getPrimaryInitiator(int row, int column)
	{
		return getTableModel().getInitiatorAt(viewRowToModelRow(row), viewColumnToModelColumn(column));
	}

	/**
	 * The trade initiator of a right click on the cell (view row and column).
	 */
	protected TradeInitiator getSecondaryInitiator(int row, int column)
	{
		return getTableModel().getInitiatorAtPosition(viewRowToModelRow(row), viewColumnToModelColumn(column));
	}

	/**
	 * Whether the cell only selects its row's tradable when clicked, instead of trading.
	 */
	protected boolean isRowHeaderCell(int row, int column)
	{
		return getPrimaryInitiator(row, column) == null && getSecondaryInitiator(row, column) == null;
	}

	/**
	 * The price a click on the cell trades at: the cell's value when it is a price.
	 */
	protected Price getCellPrice(int row, int column)
	{
		Object value = getCompoundModel().getValueAt(viewRowToModelRow(row), viewColumnToModelColumn(column));
		return value instanceof Price ? (Price) value : null;
	}

	/**
	 * The kind of price ticker shown over the cell when it is hovered, null for none: cells
	 * which trade at a price, while no trade action is set.
	 */
	protected PriceTicker.TickerType getTickerType(int row, int column)
	{
		if (tradeAction != null || orderHandler == null)
		{
			return null;
		}
		TradeInitiator initiator = getPrimaryInitiator(row, column);
		if (initiator == null || !initiator.isModifiable() || getCellPrice(row, column) == null)
		{
			return null;
		}
		return initiator.resolveBuySell(orderHandler) == com.peltalor.api.Side.SELL
				? PriceTicker.TickerType.SELL_TICKER : PriceTicker.TickerType.BUY_TICKER;
	}

	/**
	 * Whether a volume ticker (to pick the lots) is shown over the cell when it is hovered.
	 */
	protected boolean isTickerCell(int row, int column)
	{
		return false;
	}

	/**
	 * Trades the cell: its row's tradable becomes the order handler's selection and the trade
	 * initiator of the click trades at the cell's price (through the trade action when one is
	 * set).
	 * @param secondary true for the right click initiator, false for the left click one.
	 */
	protected void placeOrderFromCell(int row, int column, boolean secondary)
	{
		TradeInitiator initiator = secondary ? getSecondaryInitiator(row, column) : getPrimaryInitiator(row, column);
		if (initiator == null || orderHandler == null)
		{
			return;
		}
		int modelRow = viewRowToModelRow(row);
		Tradable tradable = getTableModel().getTradableAtPosition(modelRow, viewColumnToModelColumn(column));
		if (tradable == null)
		{
			return;
		}
		Tradable old = orderHandler.getSelectedTradable();
		orderHandler.setSelectedTradable(tradable, false);
		if (old != tradable)
		{
			orderHandler.checkDefaultTraderAccount();
		}
		Price price = getCellPrice(row, column);
		try
		{
			if (tradeAction != null)
			{
				tradeAction.trade(orderHandler, initiator, price);
				tradeAction.execute(DesktopController.getInstance().getActiveDesktop());
			}
			else
			{
				TradeAction action = initiator.executeAtPrice(orderHandler, price);
				if (action != null)
				{
					action.execute(DesktopController.getInstance().getActiveDesktop());
				}
			}
		}
		catch (OrderException e)
		{
			logger.warn("Order from grid cell refused: " + e.getLocalizedMessage());
			showErrorMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Whether a drag gesture is to be left alone (no drag of tradables is started): while a
	 * trade action is set, or when the gesture was not made with the left button.
	 */
	protected boolean canStartDrag(DragGestureEvent dge)
	{
		if (tradeAction != null)
		{
			return true;
		}
		InputEvent trigger = dge.getTriggerEvent();
		return trigger instanceof MouseEvent && ((MouseEvent) trigger).getButton() != MouseEvent.BUTTON1
				&& ((MouseEvent) trigger).getButton() != MouseEvent.NOBUTTON;
	}

	/**
	 * Left and right clicks on price cells trade; clicks on the other cells select the row's
	 * tradable (a right click there shows the context menu).
	 */
	@Override
	protected void handleCellClick(GridEvent ev)
	{
		int row = ev.getRow();
		int column = ev.getColumn();
		if (row < 0 || column < 0)
		{
			return;
		}
		boolean right = ev.getType() == GridEvent.RIGHT_CLICK || ev.getType() == GridEvent.RIGHT_DOUBLE_CLICK;
		if (column == getExpandColumn() || isRowHeaderCell(row, column))
		{
			int modelRow = viewRowToModelRow(row);
			Tradable tradable = modelRow < 0 ? null : getTableModel().getTradableAt(modelRow);
			if (tradable != null && orderHandler != null && !right)
			{
				orderHandler.setSelectedTradable(tradable);
			}
			super.handleCellClick(ev);
			return;
		}
		hideTickers();
		placeOrderFromCell(row, column, right);
	}

	/**
	 * The selected row's tradable becomes the order handler's selection.
	 */
	@Override
	protected void onRowSelectionChanged(GridEvent ev)
	{
		super.onRowSelectionChanged(ev);
		Tradable tradable = getSelectedTradable2();
		if (tradable != null && orderHandler != null && tradable != orderHandler.getSelectedTradable())
		{
			orderHandler.setSelectedTradable(tradable);
		}
	}

	/**
	 * The context menu works on the tradables of the selected rows.
	 */
	@Override
	protected void showContextMenu(MouseEvent e)
	{
		if (contextMenu instanceof AbstractContextMenu)
		{
			((AbstractContextMenu) contextMenu).setSelection(getSelectedTradables());
		}
		super.showContextMenu(e);
	}

	/**
	 * Hovering a price cell shows its ticker, when selection follows the mouse.
	 */
	@Override
	public void gridActiveCellChanged(GridEvent event)
	{
		super.gridActiveCellChanged(event);
		if (!getSelectionFollowsMouse())
		{
			return;
		}
		showTicker(event.getRow(), event.getColumn());
	}

	private void showTicker(int row, int column)
	{
		hideTickers();
		if (row < 0 || column < 0 || orderHandler == null)
		{
			return;
		}
		int modelRow = viewRowToModelRow(row);
		Tradable tradable = modelRow < 0 ? null : getTableModel().getTradableAtPosition(modelRow, viewColumnToModelColumn(column));
		if (tradable == null)
		{
			return;
		}
		Rectangle cell = getCellRect(row, column, false);
		TradeInitiator primary = getPrimaryInitiator(row, column);
		TradeInitiator secondary = getSecondaryInitiator(row, column);
		if (primary == null)
		{
			return;
		}
		if (getTickerType(row, column) != null)
		{
			selectionMode = primary.getOrderType6();
			if (priceTicker == null)
			{
				priceTicker = new GridPriceTicker(orderHandler);
			}
			priceTicker.displayTicker(this, cell, tradable, getCellPrice(row, column), primary, secondary);
		}
		else if (isTickerCell(row, column))
		{
			if (volumeTicker == null)
			{
				volumeTicker = new GridVolumeTicker(orderHandler);
			}
			volumeTicker.setPrice(getCellPrice(row, column));
			volumeTicker.displayTicker(this, cell, tradable, primary, secondary);
		}
	}

	private void hideTickers()
	{
		if (priceTicker != null)
		{
			priceTicker.hide();
		}
		if (volumeTicker != null)
		{
			volumeTicker.hide();
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (priceTicker != null)
		{
			priceTicker.dispose();
			priceTicker = null;
		}
		if (volumeTicker != null)
		{
			volumeTicker.dispose();
			volumeTicker = null;
		}
	}

	private class GridPriceTicker extends TradingPriceTicker
	{
		GridPriceTicker(OrderHandler handler)
		{
			super(handler);
		}

		@Override
		protected void handleOrderException(OrderException e)
		{
			showErrorMessage(e.getLocalizedMessage());
		}
	}

	private class GridVolumeTicker extends TradingVolumeTicker
	{
		GridVolumeTicker(OrderHandler handler)
		{
			super(handler);
		}

		@Override
		protected void handleOrderException(OrderException e)
		{
			showErrorMessage(e.getLocalizedMessage());
		}
	}
}
