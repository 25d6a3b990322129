/*
 * Builds a strip of order controls bound to one OrderHandler. On the west side are an account
 * selector card, a lots spinner and a flatten button card; on the east side is an implied-prices
 * check box. The account selector and the check box write straight into the handler. The handler's
 * "IMPLIEDS" events flow back through propertyChange to keep the check box in step. The flatten
 * button reaches flattenPosition through actionPerformed, which sets the handler's lot count from
 * the selected tradable's position for the selected account.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Position;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.AccountSelectionWidget;
import com.peltalor.generalgui.ui.comp.MagnifyingLotsSpinner;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.util.Disposable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class OrderControlPanel extends JPanel implements Disposable, ActionListener , PropertyChangeListener {
	
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

	private Logger log = Logger.getLogger(OrderControlPanel.class);
	
	private MagnifyingLotsSpinner lotsSpinner;
	private AccountSelectionWidget accountWidget;
	private OrderHandler orderHandler;
	/**
	 * Each card panel gets two cards keyed SHOW and HIDE, where HIDE is an empty panel that can
	 * stand in for the real control.
	 */
	private CardLayout accountLayout = new CardLayout();
	private JPanel accountPanel = new JPanel(accountLayout); 
	private CardLayout flattenLayout = new CardLayout();
	private JPanel flattenPanel = new JPanel(flattenLayout); 
	public static final String SHOW = "show";
	public static final String HIDE = "hide";

	/**
	 * bundle is static, so it is initialised when the class loads, before any instance field
	 * initialiser runs, even though it is declared further down.
	 */
	JCheckBox impliedsBox = new JCheckBox(bundle.getString("Implieds"));
	
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	ActionListener listener;

	/**
	 * Re-exports the resource keys RightClickMenu uses for its hold check box labels.
	 */
	public static final String C_ORDERS_ON_HOLD = RightClickMenu.C_ORDERS_ON_HOLD;

	public static final String C_LOTS_ON_HOLD = RightClickMenu.C_LOTS_ON_HOLD;


	/**
	 * Action command given to the flatten button; actionPerformed matches it to run
	 * flattenPosition.
	 */
	private static final String C_FLATTEN = "C_FLATTEN";
	
	
	
	/**
	 * Delegates with an empty title for the account widget.
	 */
	public OrderControlPanel(OrderHandler h_orderHandler, ActionListener l_actionListener) {
		this(h_orderHandler, l_actionListener, "");
	}

	public OrderControlPanel(OrderHandler h_orderHandler, ActionListener l_actionListener, String title) {
		listener = l_actionListener;
		setLayout(new BorderLayout());
		FlowLayout westFlowLayout = new FlowLayout();
		westFlowLayout.setAlignment(FlowLayout.LEFT);
		JPanel westPanel = new JPanel(westFlowLayout);
		westPanel.setOpaque(false);
		
		FlowLayout eastFlowLayout = new FlowLayout();
		eastFlowLayout.setAlignment(FlowLayout.LEFT);
		JPanel eastPanel = new JPanel(eastFlowLayout);
		eastPanel.setOpaque(false);
		
		add(westPanel, BorderLayout.WEST);
		add(eastPanel, BorderLayout.EAST);
		
		orderHandler = h_orderHandler;
		
		// Registers for the handler's "IMPLIEDS" events; dispose must be called to remove this
		// registration.
		orderHandler.addPropertyChangeListener(this);		
		lotsSpinner = new MagnifyingLotsSpinner(h_orderHandler);
		lotsSpinner.setPreferredSize(new Dimension(50, 25));


		accountWidget = new AccountSelectionWidget(title, orderHandler);
		// Every action from the account widget copies its current selection into the handler.
		accountWidget.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				orderHandler.setSelectedAccount(accountWidget.getSelectedAccount());
			}
		});
		if (orderHandler != null) accountWidget.setSelectedAccount(orderHandler.getSelectedAccount());
		accountPanel.add(accountWidget, SHOW);
		accountPanel.add(new JPanel(),HIDE);
		
		westPanel.add(accountPanel);
		westPanel.add(lotsSpinner);
		
		
		JButton flattenButton = new JButton(bundle.getString("Flatten_short"));
		flattenButton.setActionCommand(C_FLATTEN);
		flattenButton.addActionListener(this);
		flattenButton.setMargin(new Insets(1, 1, 1, 1));
		
		flattenPanel.add(flattenButton, SHOW);
		flattenPanel.add(new JPanel(), HIDE);
		westPanel.add(flattenPanel);
		
		//Implied prices check box
		eastPanel.add(impliedsBox);
		impliedsBox.setOpaque(false);
		// Seeds the box from the handler; setSelected fires no ActionEvent, so this does not write
		// the value back.
		impliedsBox.setSelected(orderHandler.getImpliedPrices());
		impliedsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				orderHandler.setImpliedPrices(impliedsBox.isSelected());
			}
		});

	}

	/**
	 * Sets the implied prices check box and the order handler to match the passed value.
	 * 
	 * @param impliedPrices true if implieds are on, false otherwise
	 */
	public void setImpliedPrices(boolean impliedPrices) {
		// Updates both sides; a resulting "IMPLIEDS" event then finds the box already matching and
		// leaves it alone.
		impliedsBox.setSelected(impliedPrices);
		orderHandler.setImpliedPrices(impliedPrices);
	}
	
	private void flattenPosition() {
		Tradable tradable = orderHandler.getSelectedTradable();
		AbstractTradable2 owner = orderHandler.getSelectedAccount();
		// With no selected tradable, or no position for the account, the lot count is left
		// unchanged.
		if (tradable != null) {
			Position mp = tradable.getBookView(owner);
			if (mp != null) {
				// The absolute difference of buy and open counts, so 7 and 3 or 3 and 7 both give
				// 4 lots.
				int flipSize = Math.abs(mp.getBuyCount() - mp.getOpenCount());
				orderHandler.setLots(flipSize);
			}
		}
	}
	
	public void actionPerformed(ActionEvent aev) {
		
		String command = aev.getActionCommand();
		if (C_FLATTEN.equals(command)) {
			flattenPosition();
		} else {
			// Commands other than C_FLATTEN are only logged.
			log.info("Unknown action command: " + command);
		}
	}
	
	/** release resources when finished with this panel */
	public void dispose() {
		orderHandler.removePropertyChangeListener(this);
	}
	
	/**
	 * Maintain responsiveness of the impliedsBox relative to the state of the Orderhandler
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals("IMPLIEDS")) {
			Boolean s = (Boolean)pce.getNewValue();
			// Expects the new value to be a non-null Boolean; the box is only touched when it
			// differs.
			if (s.booleanValue() != impliedsBox.isSelected()) {
				impliedsBox.setSelected(s.booleanValue());
			}
		}
	}

}
