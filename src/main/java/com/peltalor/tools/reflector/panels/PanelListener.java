package com.peltalor.tools.reflector.panels;

import com.peltalor.tools.reflector.model.RflrModel;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The display controls at the side of the reflector: fewer and more ladder rows, and the hold
 * toggles of the order price and the lots price. The buttons send their action commands to the
 * panel's listener; the toggles follow the lock changes the model reports.
 */
public class PanelListener extends JPanel implements PropertyChangeListener {

	private final JToggleButton orderHold;
	private final JToggleButton lotsHold;

	public PanelListener(ActionListener listener) {
		// Two rows of two cells, filled in add order: the fewer and more rows buttons on top, the
		// two hold toggles below.
		super(new GridLayout(2, 2, 1, 1));
		setOpaque(false);
		add(createButton(new JButton("-"), "C_LESS_ROWS", listener));
		add(createButton(new JButton("+"), "C_MORE_ROWS", listener));
		// The toggles are kept in fields so propertyChange can set them. Setting a selection in
		// code fires no action event, so following the model never sends a command back to the
		// listener.
		orderHold = (JToggleButton) createButton(new JToggleButton("HO"), "ORDER_ON_HOLD", listener);
		lotsHold = (JToggleButton) createButton(new JToggleButton("HP"), "LOTS_ON_HOLD", listener);
		add(orderHold);
		add(lotsHold);
	}

	private AbstractButton createButton(AbstractButton button, String command, ActionListener listener) {
		// The listener tells the controls apart only by these command strings.
		button.setActionCommand(command);
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		button.addActionListener(listener);
		return button;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (RflrModel.ORDERPRICE_LOCK.equals(evt.getPropertyName())) {
			// Any value other than Boolean.TRUE, including null, clears the toggle.
			orderHold.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
		} else if (RflrModel.LOTSPRICE_LOCK.equals(evt.getPropertyName())) {
			lotsHold.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
		}
	}
}
