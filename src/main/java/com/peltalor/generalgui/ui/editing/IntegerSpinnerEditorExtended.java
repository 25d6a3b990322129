/*
 * Adds two things to the integer spinner editor: its text field rejects invalid input as it is
 * typed, and editing stops when the field loses focus, so clicking away commits the value.
 */
package com.peltalor.generalgui.ui.editing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.text.DefaultFormatter;

/**
 * Extended version of IntegerSpinnerEditor that fires editingStopped() on focus lost.
 */
public class IntegerSpinnerEditorExtended extends IntegerSpinnerEditor {

	public IntegerSpinnerEditorExtended() {
    	this(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    }
    
	public IntegerSpinnerEditorExtended(int minValue, int maxValue, int stepSize) {
		super(minValue, maxValue, stepSize);

		// With allowsInvalid false, the formatter refuses any edit that would leave text it cannot
		// parse.
		JFormattedTextField textField = ((DefaultEditor) ((JSpinner) component).getEditor()).getTextField();
		((DefaultFormatter) textField.getFormatter()).setAllowsInvalid(false);
		textField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				// Goes through the same path as Enter: the table reads getCellEditorValue and
				// stores the result.
				fireEditingStopped();
			}
		});
	}
}
