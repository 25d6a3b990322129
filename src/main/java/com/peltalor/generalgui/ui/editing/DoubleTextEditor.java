package com.peltalor.generalgui.ui.editing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This class provides an editor for a double. The editor places a text field in the cell.
 * The editor is installed so that any double entered as a String will be parsed to a double.
 * If the string cannot be parsed getCellEditorValue() will return the defaultValue.
 *
 */
public class DoubleTextEditor extends DefaultCellEditor implements ActionListener {
	private final Double defaultValue;
	private double maxValue=Double.MAX_VALUE;
	private double minValue=Double.MIN_VALUE;
	
    public DoubleTextEditor() {
    	// The lower bound is -Double.MAX_VALUE because Double.MIN_VALUE is the smallest positive
    	// double, not the most negative one.
    	this(-Double.MAX_VALUE,Double.MAX_VALUE,-1);
	}
	public DoubleTextEditor(double minValue,double maxValue, double defaultValue) {
		super(new JTextField());
		JTextField textField=(JTextField)editorComponent;
		this.minValue=minValue;
		this.maxValue=maxValue;
		this.defaultValue=new Double(defaultValue);
		// Enter commits the edit even while focus is on a child of the field.
		textField.registerKeyboardAction(this,KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}
   
	public Object getCellEditorValue() {
		String val=((JTextField)editorComponent).getText();
		// An empty field yields null, not the default, so the cell can be cleared.
		if (val.equals("")) return null;
		Double d;
		try	{
			d=new Double(val);
		}
		catch(NumberFormatException e) { // is badly formatted, use default
			return defaultValue;
		} 
		
		// Out-of-range input is clamped, not rejected: with min 0 and max 100, "150" returns 100.0
		// and "-3" returns 0.0.
		if (d< minValue) d=new Double(minValue);
		if (d>maxValue) d=new Double(maxValue);
		return d;
		
	}
	public Component getTableCellEditorComponent(JTable table,
										 Object value,
										 boolean isSelected,
										 int row,
										 int column) {
  
		// if value passed into the editor is null set the
		// the text field to init with a zero.
		// This is for the 'blank' row of the table
		if (value==null) {
			((JTextField)editorComponent).setText("0.0");
		}
		else {
			double doubleVal=((Double)value).doubleValue();
			// Values within 0.0001 of zero show as "0.0", so 0.00005 opens as "0.0" instead of
			// "5.0E-5".
			if (doubleVal > -0.0001 && doubleVal < 0.0001)  {
				((JTextField)editorComponent).setText("0.0");
			}
			else {
				((JTextField)editorComponent).setText(value+"");
			}
		}
		return editorComponent;
	}
	
	/**
	 * Called when user has hit enter
	 */
	public void actionPerformed(ActionEvent e) {
		fireEditingStopped();
	}
	
	
	/**
	 * Testing for this class
	 */
	public static void main(String[]args) throws Exception {
		
		JFrame frame=new JFrame("Testing DoubleTextEditor");
		frame.getContentPane().setLayout(new BorderLayout());
		JTable table=new JTable(4,4);
		table.setDefaultEditor(Object.class,new DoubleTextEditor());
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(table));
		frame.setSize(500,500);
		frame.setVisible(true);
		
	}
}
