/*
 * Builds an undocked, non-closeable pane of mutually exclusive toggle buttons, one for each order
 * type the exchange lists, with no filtering. The constructor stores the exchange, the current
 * order type and the listener before calling updateFrame, which reads them to build the grid. Each
 * click reaches the listener with the order type's text as action command.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;

import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

public class OrderTypePopup extends HelpEnabledWindowPane
{
	private Exchange exchange;
	private OrderType orderType;
	private ActionListener actionListener;

	public OrderTypePopup(Exchange exchange1, OrderType order1, ActionListener actionlistener)
	{
	        exchange = exchange1;
		orderType = order1;
		actionListener = actionlistener;
		setDocked(false);
                updateFrame();
	}

        @Override
        public boolean isCloseable()
        {
            return false;
        }

	protected void updateFrame()
	{
		ListModel listmodel = exchange.getOrderTypes();
		if(listmodel == null)
			return;

		int columns = listmodel.getSize();
		// The column count depends only on the parity of the list size, so 4 types give two
		// columns while 1 or 5 types give three.
		if(columns % 2 == 0)
			columns = 2;
		else
			columns = 3;

		JPanel jpanel = new JPanel(new GridLayout(0, columns));
		ButtonGroup buttongroup = new ButtonGroup();
		JToggleButton jtogglebutton = null;
		JToggleButton jtogglebutton1 = null;
		JToggleButton jtogglebutton2 = null;

		for(int i = 0; i < listmodel.getSize(); i++)
		{
			OrderType order1 = (OrderType)listmodel.getElementAt(i);
			String s = order1.toString();
			JToggleButton jtogglebutton3 = new JToggleButton(s);
			buttongroup.add(jtogglebutton3);

			if(order1.equals(orderType))
			{
				jtogglebutton3.setSelected(true);
			}
			jtogglebutton3.setActionCommand(s);
			jtogglebutton3.addActionListener(actionListener);
			jtogglebutton3.setFocusable(false);
			jpanel.add(jtogglebutton3);
		}

		add(jpanel, "Center");
	}

	@Override
	protected void init()
	{
	}
}
