package com.peltalor.tools.ticket;

import com.peltalor.api.Order;
import com.peltalor.generalgui.ui.settings.GUIColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel which displays information about the current open order. This includes
 * order id, the representation of side which is a coloured block, and the order
 * type.
 */
public class OrderHeaderPanel extends JPanel implements PropertyChangeListener {

	private JLabel idLabel = new JLabel();
	private TradeTicketModel model;
	private JLabel sideLabel = new JLabel();
	private OrderTypePanel orderTypePanel;

	OrderHeaderPanel(final TradeTicketModel model) {
		this.model = model;

		// Caps the type panel's preferred height at 15 so it fits the lower header row.
		orderTypePanel = new OrderTypePanel(model) {
			@Override
			public Dimension getPreferredSize() {
				final Dimension d = super.getPreferredSize();
				d.height = 15;
				return d;
			}
		};
		setOpaque(false);

		layoutHeader();
		refreshHeader();
		// Every property change on the model triggers a full refresh, not only order changes.
		model.addPropertyChangeListener(this);

		getPreferredSize();

	}

	/**
	 * refresh the header based on the model state
	 */
	private void refreshHeader() {
		// With no selected order the whole header is hidden rather than cleared.
		Order currOrder = model.getSelectedOrder();

		if (currOrder == null) {
			setVisible(false);
		} else {
			setVisible(true);
			// set up ui components for properties of the order
			idLabel.setText("id:" + currOrder.getOrderInfo().getPATSId());
			sideLabel.setText(currOrder.getBuySell().toString());
			// Buy is blue on white text and sell red on black, swapped when alternative side
			// colours are on.
			if (currOrder.getBuySell() == com.peltalor.api.Side.BUY) {
				sideLabel.setBackground(GUIColors.isAlternativeSideColors() == false ? Color.BLUE : Color.RED);
				sideLabel.setForeground(GUIColors.isAlternativeSideColors() == false ? Color.WHITE : Color.BLACK);
			} else {
				sideLabel.setBackground(GUIColors.isAlternativeSideColors() == false ? Color.RED : Color.BLUE);
				sideLabel.setForeground(GUIColors.isAlternativeSideColors() == false ? Color.BLACK : Color.WHITE);
			}
			// Only initialises the type when the model has none, so an existing choice is not
			// overwritten.
			if (model.getOrderType() == null) {
				// no order type on the model yet
				model.setOrderType(currOrder.getOrderType());
			}
			orderTypePanel.updateEnableState();
		}
	}

	/**
	 * Layout the header
	 */
	private void layoutHeader() {

		idLabel.setBackground(Color.PINK);

		setOpaque(false);
		sideLabel.setOpaque(true);
		// Grid of 2 rows by 1 column: the id label on top and the side and type row below.
		setLayout(new GridLayout(2, 1));
		idLabel.setOpaque(false);
		add(idLabel);

		JPanel lowerPanel = new JPanel();
		lowerPanel.setOpaque(false);
		lowerPanel.setLayout(new BoxLayout(lowerPanel, BoxLayout.X_AXIS));
		add(lowerPanel);
		// sideLabel is re-added to lowerPanel below, and a component has only one parent, so it
		// ends up in lowerPanel.
		add(sideLabel);

		lowerPanel.setOpaque(false);
		lowerPanel.add(sideLabel);
		lowerPanel.add(orderTypePanel);

		idLabel.setFont(TradeTicketHeader.SMALL_FONT);
		orderTypePanel.setFont(TradeTicketHeader.SMALL_FONT);
		sideLabel.setFont(TradeTicketHeader.SMALL_FONT);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		refreshHeader();
	}

}
