/*
 * Shows a transparent label that reads "HO " when the model reports order prices locked and "HP "
 * when it reports lots prices locked. The constructor subscribes to property changes on both the
 * model and the order handler. The label is rebuilt whenever the selected tradable or either lock
 * changes. dispose removes both subscriptions.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class HoldStatusPanel extends JPanel implements Disposable, PropertyChangeListener {
	
	public HoldStatusPanel(OrderHandler h, RflrModel mdl) {
		orderHandler = h;
		model = mdl;
		
		model.addPropertyChangeListener(this);
		orderHandler.addPropertyChangeListener(this);

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		panel.setOpaque(false);
		
		add(panel);

		holdLabel = new JLabel("");
		holdLabel.setOpaque(false);
		panel.add(holdLabel);
		
		panel.setOpaque(false);
		add(panel);
		setOpaque(false);

		setFont(com.peltalor.util.font.FontFactory.getDefaultFont());
		holdLabel.setFont(com.peltalor.util.font.FontFactory.getDefaultFont());

		// Sets the label from the current lock state, because until a matching event arrives
		// nothing else would fill it.
		updateHoldLabel();
	}

	public void dispose() {
		orderHandler.removePropertyChangeListener(this);
		model.removePropertyChangeListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// The event carries no lock values itself, so any of these three names causes the label to
		// be re-read from the model.
		if (evt.getPropertyName().equals("selectedTradable") ||
			evt.getPropertyName().equals("ORDERPRICE_LOCK") ||
			evt.getPropertyName().equals("LOTSPRICE_LOCK")) {
			updateHoldLabel();
		}
	}

	private void updateHoldLabel() {

		boolean isOrderLocked = model.isOrderPriceLocked();
		boolean isLotsLocked = model.isLotsPriceLocked();
	 
		// Both locked yields "HO HP ", only the order lock yields "HO ", and neither yields no
		// text at all.
		String result = (isOrderLocked ? "HO " : "") + (isLotsLocked ? "HP " : ""); 
		holdLabel.setText(result);
	}
	
	private OrderHandler orderHandler;
	private JLabel holdLabel;
	private RflrModel model;
}
