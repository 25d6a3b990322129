package com.peltalor.tools.reflector;

import com.peltalor.tools.reflector.model.OrderGroup;
import com.peltalor.tools.reflector.model.RflrModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * The small window beside an order-state cell of the ladder which shows the working lots of the
 * order group there and takes lots off it. How the lots are taken off the group's orders is the
 * tool's volume-amend setting (see {@link RflrModel#amendOrders}).
 */
class VolumeAmender extends JWindow implements ActionListener {

	/**
	 * Each step becomes a "-n" button whose action command is n, which actionPerformed parses back
	 * into the number of lots to take off.
	 */
	private static final int[] STEPS = { 1, 5, 10 };

	final JLabel valueLabel = new JLabel("", SwingConstants.CENTER);
	private final JPanel panel = new JPanel(new BorderLayout());
	private final RflrModel model;
	private final Component parent;
	private OrderGroup orderGroup;

	VolumeAmender(RflrModel model, Component parent) {
		this.model = model;
		this.parent = parent;
		JPanel buttons = new JPanel(new GridLayout(1, STEPS.length));
		buttons.setOpaque(false);
		for (int step : STEPS) {
			JButton b = new JButton("-" + step);
			b.setMargin(new Insets(0, 2, 0, 2));
			// Clicking a button does not move the keyboard focus into this window.
			b.setFocusable(false);
			b.setActionCommand(String.valueOf(step));
			b.addActionListener(this);
			buttons.add(b);
		}
		panel.add(valueLabel, BorderLayout.NORTH);
		panel.add(buttons, BorderLayout.CENTER);
		setContentPane(panel);
	}

	void setOrderGroup(OrderGroup og) {
		orderGroup = og;
		// Shows the group's quantity when it is positive, otherwise its total lots.
		valueLabel.setText(String.valueOf(og.getQuantity() > 0 ? og.getQuantity() : og.getTotalLots()));
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		// The override may be called from the superclass constructor before panel is assigned, so
		// panel can still be null here.
		if (panel != null) {
			panel.setBackground(c);
		}
	}

	@Override
	public void setForeground(Color c) {
		super.setForeground(c);
		if (panel != null) {
			panel.setForeground(c);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (orderGroup != null) {
			model.amendOrders(Integer.parseInt(e.getActionCommand()), orderGroup.getOpenOrders(), parent);
		}
		// The window hides after every click, even when there is no order group to amend.
		setVisible(false);
	}
}
