/*
 * Integer spinner whose text field accepts up to five digits and whose value is clamped between
 * minValue and maxValue. Ticks read the current value, add or subtract 1 or 10, and write it back
 * through setValue, so every tick result is clamped.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.generalgui.jwt.docs.DigitDocument;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class IntSpinner extends SpinnerWithBigButtons {
	public static final String COPYRIGHT = "Copyright (c) Sample Trading Software 2000-2005";	
	
	private JTextField textField;
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;
	
	public IntSpinner(String name) {
		super(name, SpinnerWithBigButtons.DEFAULT_FONT, true);
	}
	
	public JTextComponent getTextComponent() {
		if(textField==null) {
			textField = new JTextField();
			DigitDocument dd = new DigitDocument(5); // up to 5 digits!
			textField.setDocument(dd);
			textField.setHorizontalAlignment(SwingUtilities.CENTER);
			textField.setFont(SpinnerWithBigButtons.DEFAULT_FONT);
		}
		return textField;
	}
	
	public void setValue(int newValue) {
		// For example, with minValue 0, setValue(-3) shows "0".
		int trueValue = Math.max(Math.min(newValue, maxValue), minValue);
		textField.setText("" + trueValue);
	}
	
	public int getValue() {
		try {
			// Empty or unparsable text counts as zero before clamping, so with minValue 5 it reads
			// as 5.
			int val = Integer.parseInt(textField.getText());
			return Math.max(Math.min(val, maxValue), minValue);
		}
		catch(NumberFormatException nfe) {
			return Math.max(Math.min(0, maxValue), minValue);
		}
	}
	
	/**
	 * Does not rewrite the text already shown; the new minimum applies on the next getValue or
	 * setValue.
	 */
	public void setMinValue(int v) {
		minValue = v;
	}
	
	// Nothing to do here; values are clamped in setValue() and getValue().
	protected void handleEditingCompleted() {
	}
	
	protected void reset() {
		setValue(0);
	}
	
	protected void tickDown() {
		setValue( getValue() - 1);
	}

	protected void tickDownFast() {
		setValue( getValue() - 10);
	}

	protected void tickUp() {
		setValue( getValue() + 1);
	}

	protected void tickUpFast() {
		setValue( getValue() + 10);
	}


}
