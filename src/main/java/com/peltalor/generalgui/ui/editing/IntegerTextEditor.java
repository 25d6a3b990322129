package com.peltalor.generalgui.ui.editing;

import com.peltalor.util.Utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * This class provides an editor for an integer. The editor places a text field in the cell.
 * The editor is installed so that any integer entered as a String will be parsed to an int
 * The editor returns null if the text field is empty
 */
public class IntegerTextEditor extends DefaultCellEditor implements ActionListener {

	int minValue = Integer.MIN_VALUE;
	int maxValue = Integer.MAX_VALUE;
	
    public IntegerTextEditor() {
    	this(Integer.MIN_VALUE,Integer.MAX_VALUE);
	}
	public IntegerTextEditor(int minValue, int maxValue) {
		super(new JFormattedTextField());
		JFormattedTextField textField=(JFormattedTextField)editorComponent;
		this.minValue=minValue;
		this.maxValue=maxValue;
		textField.registerKeyboardAction(this,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
   
	public Object getCellEditorValue() {
		
		JFormattedTextField textField=(JFormattedTextField)editorComponent;
		try { 
			// A parse failure leaves the previous value in place, which is then clamped and
			// returned.
			textField.commitEdit(); 
		} catch (ParseException pe) { }

		String string=textField.getText();
		if (string==null) return null;
		if (string.equals("")) return null;
		// The value set in getTableCellEditorComponent must be an Integer, or this cast fails.
		Integer integer=(Integer)textField.getValue();
		
		// Clamped to [minValue, maxValue]: with range 1..10, 0 becomes 1 and 12 becomes 10.
		if (integer.intValue()< minValue) integer = new Integer(minValue);
		if (integer.intValue()>maxValue) integer = new Integer(maxValue);
		return integer;
		
	}
	public Component getTableCellEditorComponent(JTable table,
										 Object value,
										 boolean isSelected,
										 int row,
										 int column) {
		
		((JFormattedTextField)editorComponent).setValue((value == null) ? Utils.ZERO : value);
		return editorComponent;
	}
	
	/**
	 * Called when user has hit enter
	 */
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
	}
}
