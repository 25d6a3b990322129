/*
 * Shows a dialog, owned by a frame or another dialog, with a grid of mutually exclusive toggle
 * buttons: one for each of the exchange's order types that passes the ticket-type and order-type
 * filters. Every constructor calls initialize, which stores the exchange, the current order type,
 * the listener and the filters, then calls buildButtons. update later swaps in a new exchange and
 * rebuilds the grid. Clicks go straight to the caller's listener.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.swingext.desktop.BaseDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class OrderTypeDlg extends BaseDialog
{
	private Exchange exchange;
	private OrderType orderType;
	private ActionListener actionListener;
	private int[] ticketTypes;
	
	private int orderTypeIds[];
	private AbstractWidget.TradeTicketType tradeTicketType = AbstractWidget.TradeTicketType.PROMARK;
	private boolean isOco = false;

	public OrderTypeDlg(JDialog jdialog, Exchange exchange1, OrderType order1, ActionListener actionlistener, int[] ticketTypes)
	{
		// Defaults are no order-type id filter, the PROMARK ticket style, and OCO off, so order
		// type id 6 is hidden.
		this(jdialog, exchange1, order1, actionlistener, ticketTypes, null, AbstractWidget.TradeTicketType.PROMARK, false);
	}

	public OrderTypeDlg(JFrame jframe, Exchange exchange1, OrderType order1, ActionListener actionlistener, int[] ticketTypes)
	{
		this(jframe, exchange1, order1, actionlistener, ticketTypes, null, AbstractWidget.TradeTicketType.PROMARK, false);
	}


	public OrderTypeDlg(JFrame jframe,  Exchange exchange1, OrderType order1, ActionListener actionlistener, int[] ticketTypes, int[] orderTypeIds, AbstractWidget.TradeTicketType tradeTicketType, boolean isOco)
	{
		super(jframe);
		initialize(exchange1, order1, actionlistener, ticketTypes,orderTypeIds,tradeTicketType,isOco);
	}

	public OrderTypeDlg(JDialog jdialog,  Exchange exchange1, OrderType order1, ActionListener actionlistener, int[] ticketTypes, int[] orderTypeIds, AbstractWidget.TradeTicketType tradeTicketType, boolean isOco)
	{
		super(jdialog);
		initialize(exchange1, order1, actionlistener, ticketTypes,orderTypeIds,tradeTicketType,isOco);
	}

	/**
	 * Every filter field is set before buildButtons runs, because the matching methods read them;
	 * exchange must be non-null here since buildButtons dereferences it.
	 */
	private void initialize(Exchange exchange1, OrderType order1, ActionListener actionlistener, int[] _ticketTypes, int[] _orderTypeIds, AbstractWidget.TradeTicketType tradeTicketType1,boolean oco) {
		exchange = exchange1;
		orderType = order1;
		actionListener = actionlistener;
		setTicketTypes(_ticketTypes);
		orderTypeIds = _orderTypeIds;
		tradeTicketType = tradeTicketType1;
		isOco = oco;
		buildButtons();
	}

	private void setTicketTypes(int[] _ticketTypes)
	{
		// Cloning keeps later changes to the caller's array from altering the filter; a null array
		// throws NullPointerException here.
		ticketTypes = _ticketTypes.clone();
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}

	public void update(Exchange exchange1, OrderType order1)
	{
		// A null exchange leaves the dialog untouched; otherwise the old buttons are removed, only
		// when a previous exchange existed, before rebuilding and resizing with pack.
		Exchange exchange2 = exchange;

		if(exchange1 != null)
		{
			if(exchange2 != null)
				getContentPane().removeAll();
			exchange = exchange1;
			orderType = order1;
		} else
		{
			return;
		}
		buildButtons();
		pack();
	}

	protected void buildButtons()
	{
		Container container = getContentPane();

		ListModel listmodel = exchange.getOrderTypes();
		if(listmodel == null)
			return;

      	int count = 0;

        // The first pass only counts matches so the grid width can be chosen; a zero count returns
        // with nothing added to the content pane.
        for(int i = listmodel.getSize(); --i >= 0; )
        {
            OrderType order1 = (OrderType)listmodel.getElementAt(i);
            if ((matchesTicketType(order1)) &&
                    (matchesOrderType(order1)) &&
                    (true))
            {
               count++;
  			}
		}

		if(count == 0)
			return;

		int columns = count;
		// Up to three matches sit on one row; beyond that, even counts use two columns and odd
		// counts three, e.g. 4 gives a 2x2 grid and 7 gives 3 columns over 3 rows.
		if(columns > 3)
		{
			if(columns % 2 == 0)
				columns = 2;
			else
				columns = 3;
		}

		JPanel jpanel = new JPanel(new GridLayout(0, columns));
		ButtonGroup buttongroup = new ButtonGroup();
		JToggleButton jtogglebutton = null;
		JToggleButton button = null;
		JToggleButton jtogglebutton2 = null;
		for(int i = 0; i < listmodel.getSize(); i++)
		{
			OrderType order1 = (OrderType)listmodel.getElementAt(i);
		    if ((matchesTicketType(order1)) &&
		            (matchesOrderType(order1)))
			{
				String s = order1.toString();
				JToggleButton jtogglebutton1 = new JToggleButton(s);
				// The group makes the buttons mutually exclusive; the one equal to the current
				// order type starts selected, and if none is equal nothing is selected.
				buttongroup.add(jtogglebutton1);

				if(order1.equals(orderType))
				{
					jtogglebutton1.setSelected(true);
				}
				// The listener receives the order type's toString text as action command, the same
				// text as the label.
				jtogglebutton1.setActionCommand(s);
				jtogglebutton1.addActionListener(actionListener);
				jtogglebutton1.setFocusable(false);
				if( OrderType.isFixAlgo (order1.getOrderTypeId()))
				{
					jtogglebutton1.setForeground(Color.RED);
				}
				jpanel.add(jtogglebutton1);
			}
		}

		container.add(jpanel, "Center");
	}

	protected void init()
	{
	}
	private boolean matchesTicketType( OrderType order ) {
	    // An empty ticketTypes array matches nothing, so no buttons are built.
	    for ( int x : ticketTypes ) {
	        if ( order.getTicketTypeId() == x ) return true;
	    }
	    return false;
	}

	private boolean matchesOrderType( OrderType order ) {
	    boolean retVal = false;
	    // A null orderTypeIds accepts every id; order type id 6 is then dropped unless isOco is
	    // set.
	    if ( orderTypeIds != null ) {
	        for ( int x : orderTypeIds ) {
	            if ( order.getOrderTypeId() == x ) {
	                retVal = true;
					break;
	            }
	        }
	    } else {
	        retVal = true;
	    }
	    if (retVal && !isOco )
	    {
	    	retVal &= !(order.getOrderTypeId() == 6);
	    }
        if (tradeTicketType == AbstractWidget.TradeTicketType.JTRADER )
        {
            // jTrader tickets exclude wholesale, algo, fix algo and type 134 orders
            retVal &= !order.isWholeSale();
            retVal &= !order.isAlgo();
            retVal &= !order.isFixAlgo();
            retVal &= !(order.getOrderTypeId()== 134);
        }

	    return retVal;
	}

}
