/*
 * A popup titled "Hold" with check boxes that toggle the model's order-price and lots-price locks,
 * followed by a separator and whatever the model's inside-market style action adds. Clicking a box
 * hides the popup and writes its selection into the model. The model's "ORDERPRICE_LOCK" and
 * "LOTSPRICE_LOCK" events flow back through propertyChange and reselect the boxes from the model,
 * so they follow locks changed elsewhere. Listeners on the model and order handler are added in
 * the constructor and removed by dispose.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPopupMenu;

public class RightClickMenu extends JPopupMenu implements Disposable, PropertyChangeListener {

	public RightClickMenu(OrderHandler h, RflrModel m) {
		super("Hold");
		model = m;
		orderHandler = h;

		model.addPropertyChangeListener(this);
		orderHandler.addPropertyChangeListener(this);

		buildItems();
	}

	private void buildItems() {
		
		// The label text is looked up in the bundle by key, and the HOLD_PRICES type routes clicks
		// to onLotsHoldToggled.
		lotsOnHoldBox = new RightClickMenuCheckBox(bundle.getString(C_LOTS_ON_HOLD), RightClickMenuCheckBox.HOLD_PRICES);
		lotsOnHoldBox.setSelected( model.isLotsPriceLocked() );

		ordersOnHoldBox = new RightClickMenuCheckBox(bundle.getString(C_ORDERS_ON_HOLD), RightClickMenuCheckBox.HOLD_ORDERS);
		ordersOnHoldBox.setSelected( model.isOrderPriceLocked() );

		add(ordersOnHoldBox);
		add(lotsOnHoldBox);
		addSeparator();

		model.getInsideMarketStyleAction().addTo(this);
	}
	
	public void dispose() {
		orderHandler.removePropertyChangeListener(this);
		model.removePropertyChangeListener(this);
	}

	void onOrdersHoldToggled(ActionEvent evt, RightClickMenuCheckBox box) {
		// The box argument is the same object as ordersOnHoldBox; the field is read instead.
		model.setOrderPriceLocked(ordersOnHoldBox.isSelected());
	}

	void onLotsHoldToggled(ActionEvent evt, RightClickMenuCheckBox box) {
		model.setLotsPriceLocked(lotsOnHoldBox.isSelected());
	}


	private OrderHandler orderHandler;
	private RflrModel model;
	
	private JCheckBox lotsOnHoldBox;
	private JCheckBox ordersOnHoldBox;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");
	
	public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

	/**
	 * Property key for toggle orders on hold
	 */
	public static final String C_ORDERS_ON_HOLD = "ORDER_ON_HOLD";

	/**
	 * Property key for toggle lots on hold
	 */
	public static final String C_LOTS_ON_HOLD = "LOTS_ON_HOLD";

	/**
	 * Utility class for check box items that display in the popup
	 */
	class RightClickMenuCheckBox extends JCheckBox implements Disposable, ActionListener {

		/**
		 * Check box for enabling/disabling the order hold
		 */
		final static int HOLD_ORDERS = 1;

		/**
		 * Check box for enabling/disabling price hold
		 */
		final static int HOLD_PRICES = 2;

		/**
		 * Check box for enabling/disabling use of protection lots
		 */
		final static int USE_PROTECTION = 3;

		/**
		 * typeOf picks the handler; USE_PROTECTION and other values have none, so clicking such a
		 * box only hides the menu.
		 */
		RightClickMenuCheckBox(String label, int type_of) {
			super(label);

			addActionListener(this);
			typeOf = type_of;
		}

		public void actionPerformed(ActionEvent anEvent) {
			// Hides the popup first, then applies the toggle.
			RightClickMenu.this.setVisible(false);
			if (typeOf == HOLD_ORDERS) 
				onOrdersHoldToggled(anEvent, this);
			
			else if (typeOf == HOLD_PRICES) 
				onLotsHoldToggled(anEvent, this);

		}

		/**
		 * Removes only the box's own listener; RightClickMenu.dispose does not call this.
		 */
		public void dispose() {
			removeActionListener(this);
		}

		private int typeOf = HOLD_ORDERS;
		public static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";
	}

	/**
	 * Keeps the hold check boxes in step with the model's lock state
	 */
	public void propertyChange(java.beans.PropertyChangeEvent pce) {
		// Reads the lock state from the model rather than from the event's new value.
		if (pce.getPropertyName().equals("ORDERPRICE_LOCK")) {
			ordersOnHoldBox.setSelected(model.isOrderPriceLocked() ? true : false);
		} else 		if (pce.getPropertyName().equals("LOTSPRICE_LOCK")) {
			lotsOnHoldBox.setSelected(model.isLotsPriceLocked() ? true : false);

		}
	} 

}
