package com.peltalor.generalgui.ui.comp;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button that pulls all orders of the selected account through the order handler's
 * "PullAllAccountOrders" action.
 */
public class PullAllButton extends JButton {

	public PullAllButton(Action pullAllAction) {
		super(pullAllAction);
		// The button draws no focus rectangle when it has focus.
		setFocusPainted(false);
	}
}
