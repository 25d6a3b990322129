/*
 * Shows the account's position and its last change as two stacked labels, keeping the last shown
 * position in a field. It listens to both the reflector model and the order handler. When a
 * position event arrives, or a different tradable or account is selected, it re-reads the model's
 * position and updates the labels only if the value differs. dispose removes both listeners again.
 */
package com.peltalor.tools.reflector.panels;

import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.tools.reflector.model.RflrModel;
import com.peltalor.util.Disposable;

import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The position of the reflector's account in its tradable, with the last change of it below.
 * Fires "POSITION_CHANGED" with the old and new position text when the position changes.
 */
public class PositionPanel extends JPanel implements Disposable, PropertyChangeListener {

	private final OrderHandler orderHandler;
	private final RflrModel model;
	private final JLabel positionLabel = new JLabel("0", SwingConstants.CENTER);
	private final JLabel changeLabel = new JLabel(" ", SwingConstants.CENTER);
	/**
	 * The value last shown; updatePosition computes the change against it.
	 */
	private int position;

	public PositionPanel(OrderHandler h, RflrModel mdl) {
		super(new GridLayout(2, 1));
		orderHandler = h;
		model = mdl;
		setOpaque(false);
		positionLabel.setFont(com.peltalor.util.font.FontFactory.getDefaultFont());
		changeLabel.setFont(com.peltalor.util.font.FontFactory.getDefaultFont());
		add(positionLabel);
		add(changeLabel);
		model.addPropertyChangeListener(this);
		orderHandler.addPropertyChangeListener(this);
		// The starting value is shown without any change text, so the first change displayed is
		// measured from the position at construction.
		position = model.getPositionQuantity();
		positionLabel.setText(String.valueOf(position));
	}

	public void setChangeVisible(boolean visible) {
		changeLabel.setVisible(visible);
	}

	public FontMetrics getPositionFontMetrics() {
		return positionLabel.getFontMetrics(positionLabel.getFont());
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if (RflrModel.TOTAL_POSITION_CHANGE.equals(name) || RflrModel.TRADER_POSITION_CHANGE.equals(name)
				|| "selectedTradable".equals(name) || "selectedAccount".equals(name)) {
			updatePosition();
		}
	}

	private void updatePosition() {
		int newPosition = model.getPositionQuantity();
		// An unchanged reading does nothing, so repeated events do not clear or rewrite the change
		// label.
		if (newPosition != position) {
			int change = newPosition - position;
			String old = String.valueOf(position);
			position = newPosition;
			positionLabel.setText(String.valueOf(position));
			// Going from 3 to 5 shows "+2", from 5 to 3 shows "-2"; negative values already carry
			// their sign.
			changeLabel.setText(change > 0 ? "+" + change : String.valueOf(change));
			// Fired through this panel's own property support, so only listeners of the panel
			// receive it.
			firePropertyChange("POSITION_CHANGED", old, String.valueOf(position));
		}
	}

	/**
	 * Until this is called, the model and the order handler keep references to the panel.
	 */
	public void dispose() {
		model.removePropertyChangeListener(this);
		orderHandler.removePropertyChangeListener(this);
	}
}
