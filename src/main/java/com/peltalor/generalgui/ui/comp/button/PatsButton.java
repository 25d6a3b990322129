package com.peltalor.generalgui.ui.comp.button;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

/**
 * Button that uses a <code>TradeButtonModel</code> and a <code>TradeButtonUI</code>.
 */
public class PatsButton extends JButton {

	/**
	 * @param action The action, which gets executed, when the button has been clicked.
	 * @param actionUp The action executed on release after the action has fired. May be null.
	 * @param name The text label of the button.
	 * @param color The background color of the button.
	 */
	public PatsButton(Action action, final Action actionUp, String name, Color color) {
		super();
		
		this.setModel(new TradeButtonModel(actionUp));
		this.setAction(action);
		this.setText(name);
		
		this.setUI(new TradeButtonUI(this));
		this.setBackground(color);
		this.setRolloverEnabled(true);
	}
	
	/**
	 * Installs a <code>ButtonModel</code> and UI to give the look and feel of a <code>PatsButton</code> to buttons like JToggleButtons, JCheckBoxes, etc. 
	 * @param btn Button where this styling has to be installed.
	 * @param action Action passed to the installed <code>TradeButtonModel</code>.
	 */
	public static void installTradeStyle(AbstractButton btn, Action action) {
		btn.setModel(new TradeButtonModel(action));
		btn.setUI(new TradeButtonUI(btn));
	}
	
	@Override
	public void setEnabled(boolean b) {
		if (!this.getModel().isPressed()) {
			super.setEnabled(b);
		}
	}
}
