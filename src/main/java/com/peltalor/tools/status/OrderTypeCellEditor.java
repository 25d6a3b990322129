/*
 * Lets a user change an order's type from a table cell. When editing starts,
 * getTableCellEditorComponent finds the row's order. It builds a popup widget offering the current
 * type and the types the order may be amended to, and shows that widget over the cell. Picking a
 * different type fires the widget listener, which sends an amendment through the order handler and
 * then either ends editing or shows an error. The order, its handler and its starting type are
 * kept in fields between those two steps, so the listener depends on an editor component having
 * been built first.
 */
package com.peltalor.tools.status;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderException;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.comp.AbstractWidget;
import com.peltalor.generalgui.ui.comp.OrderTypeSelectionWidget;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.swingext.DialogPane;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.table.FilteredSortedTableModel;
import com.peltalor.tools.status.model.DefaultOrderTableModel;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Cell editor that will display a popup window when a cell is selected, which shows the available order types.
 *
 */
public class OrderTypeCellEditor extends BasicCellEditor implements Disposable
{
	private static Logger logger = Logger.getLogger(OrderTypeCellEditor.class);
	
	private void showAmendError(Exception e)
	{
		DialogPane.showMessageDialog(
			GuiUtils.getWindowAncestor((Component) getComponent()),
			e.getMessage());
	}

	/**
	 * Current popup widget, or null when no row is being edited or the row offered no amendable
	 * types.
	 */
	private OrderTypeSelectionWidget orderTypeWidget;

	@Override
	public OrderTypeSelectionWidget getComponent()
	{
		return orderTypeWidget;
	}

	/**
	 * Swaps in a new widget. The old one is detached from the listener, disposed, hidden and made
	 * invisible first, so it can no longer trigger amendments through this editor.
	 */
	@Override
	public void setComponent(JComponent component)
	{
		if (orderTypeWidget != null)
		{
			orderTypeWidget.removeActionListener(widgetListener);
			orderTypeWidget.dispose();

			orderTypeWidget.setPopupVisible4(null, null, false);
			orderTypeWidget.setVisible(false);
		}

		orderTypeWidget = (OrderTypeSelectionWidget) component;

		if (orderTypeWidget != null)
			orderTypeWidget.addActionListener(widgetListener);
	}

	private OrderType orderType;
	private ActionListener widgetListener =
		new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				OrderTypeSelectionWidget widget = getComponent();
				if (widget != null)
				{
					if (evt.getActionCommand().equals("ORDERTYPE_SELECTION_ACTION"))
					{
						// if the order type selection is different
						// => ask the Order Handler to amend the order
						OrderType newOrderType = widget.getOrderType();
						// Compares ids, so reselecting the order's current type sends nothing and
						// leaves editing open.
						if (newOrderType.getOrderTypeId() != orderType.getOrderTypeId())
						{
							OrderAmendment amendment = new OrderAmendment(null,null,null,-1,-1);
							amendment.setOrderType(newOrderType);

							// Types that need a date get the order's existing good-till date, or
							// the current time if the order has none.
							if (newOrderType.getNumDatesReqd() > 0)
							{
								Date gtd = orderRow.getOrderInfo().getGTD();
								if (gtd ==null)
									gtd = Calendar.getInstance().getTime();
								amendment.setGoodTillDate(gtd);
							}
							
							try{
								// Editing stops only when the amendment is accepted; on
								// OrderException the error is logged, its message is shown and the
								// popup stays open.
								orderHandler.amendOrder(orderRow, amendment, widget);
								stopCellEditing();
							}
							catch(OrderException e)
							{
								logger.error("Exception when amending order type", e);
								
								showAmendError(e);
							}
						}
					}
				}
			}
	};
	
  	public OrderType getCurrentOrderType()
	{
		return (getComponent()==null)?null:getComponent().getOrderType();
	}

  	@Override
	public boolean isCellEditable(EventObject e)
	{
		/* Never begin editing on the right button click */
		if ((e instanceof MouseEvent) && (((MouseEvent) e).getButton() == MouseEvent.BUTTON3))
			return false;
		return super.isCellEditable(e);
	}

  	private OrderHandler orderHandler;
	private Order orderRow;

  	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// remove and dispose of the previous widget.
		setComponent((JComponent)null);
		
  		// Any other model type leaves the editor with no widget, so null is returned.
  		if (table.getModel() instanceof FilteredSortedTableModel)
  		{
  	  		FilteredSortedTableModel myModel = (FilteredSortedTableModel) table.getModel();
  	  		DefaultOrderTableModel orderModel = (DefaultOrderTableModel) myModel.getModel();
  	  		
  	  		// Converts the sorted and filtered view row to the model row before fetching the
  	  		// order.
  	  		int realRow = myModel.mappedRowToRealRow(row);
  	  		
  	  		orderHandler = orderModel.getOrderHandler();
			orderRow = orderModel.getOrder(realRow);
		 
			Exchange exchange = orderRow.getTradable().getExchange();
		  	orderType = orderRow.getOrderType();
		  	
		  	
		  	String[] orderTypes = orderType.getAmendableOrderTypes();
			if (orderTypes != null && orderTypes.length > 0)
			{
				// Slot 0 holds the current type and slot i+1 the i-th amendable type, so two
				// amendable names give three ids. A name the exchange cannot resolve leaves its
				// slot at 0.
				int[] orderTypeIds = new int[orderTypes.length + 1];
				orderTypeIds[0] = orderType.getOrderTypeId();
				
				for (int i = 0; i < orderTypes.length; i++)
				{
					OrderType orderType = exchange.getOrderType(orderTypes[i]);
					
					if (orderType != null)
						orderTypeIds[i+1] = orderType.getOrderTypeId();
				}
				
				// The orderType passed here is the field (the order's current type), because the
				// loop variable of the same name is out of scope.
				OrderTypeSelectionWidget widget = new OrderTypeSelectionWidget(
						orderHandler,
						exchange,
						orderType,
						"Amend Order Type:",
						OrderType.ALL_TICKET_TYPES,
						orderTypeIds,
						AbstractWidget.TradeTicketType.PROMARK);
				setComponent(widget);
				
				widget.setPopupVisible4(
					SwingUtilities.getWindowAncestor(table), 
					getEditorLocation(table, row, column),
					true);
			}
			
  		}
		
		return getComponent();
	}
	
	@Override
	public void dispose()
	{
		if (getComponent() != null)
		{
			getComponent().removeActionListener(widgetListener);
			getComponent().dispose();
		}
	}

	
	/**
	 * Adds the table's screen position to the cell rectangle. A cell at (40, 20) in a table whose
	 * top-left sits on screen at (100, 200) gives (140, 220). The table must be showing, or
	 * getLocationOnScreen throws.
	 */
	private Point getEditorLocation(JTable table, int row, int column)
	{
		// Return something right under the cell
		Rectangle r = table.getCellRect(row, column, true);
		r.translate(
			table.getLocationOnScreen().x,
			table.getLocationOnScreen().y);
		
		
		return r.getLocation();
		
	}


	@Override
	public Object getCellEditorValue()
	{
		return getCurrentOrderType();
	}
	

}
