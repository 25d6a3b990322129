/*
 * Edits an integer table cell with a JSpinner, whose SpinnerNumberModel takes its bounds and step
 * from the constructor, and hands the spinner to BasicCellEditor as its component. The table loads
 * the cell value through getTableCellEditorComponent, and Enter stops editing through
 * actionPerformed. The table then reads getCellEditorValue, which commits the typed text before
 * reading the model.
 */
package com.peltalor.generalgui.ui.editing;

import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

/**
 * This class provides an editor for an integer. The editor
 * places a JSpinner with a SpinnerNumberModel in the cell.
 */
public class IntegerSpinnerEditor extends BasicCellEditor implements ActionListener {

	public IntegerSpinnerEditor() {
    	// Covers the whole int range with step 1.
    	this(Integer.MIN_VALUE, Integer.MAX_VALUE, 1);
    }
    
	public IntegerSpinnerEditor(int minValue, int maxValue, int stepSize) {
		// The model starts at 0, so minValue must be at most 0 and maxValue at least 0, or the
		// SpinnerNumberModel constructor throws IllegalArgumentException.
		super(new JSpinner(new SpinnerNumberModel(0, minValue, maxValue, stepSize)));
		((JSpinner) component).registerKeyboardAction(this, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
	
	public Object getCellEditorValue() {
		JSpinner spinner = ((JSpinner) component);
		try { 
			// commitEdit moves the typed text into the model; if it fails to parse, the exception
			// is dropped and the model keeps its previous value.
			spinner.commitEdit(); 
		} catch (ParseException pe) { }

		// Empty text returns null rather than the model value, so a cleared cell is reported as no
		// value.
		String string = ((DefaultEditor) spinner.getEditor()).getTextField().getText();
		if (string == null || string.equals("")) {
			return null;
		}
		return ((JSpinner) component).getValue();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		((JSpinner) component).setValue((value == null) ? Utils.ZERO : value);
		return component;
	}

	/**
	 * Called when user has hit enter
	 */
	public void actionPerformed(ActionEvent evt) {
		// Makes the table fetch getCellEditorValue and store it in the cell.
		fireEditingStopped();
	}
}
