/*
 * Table cell editor built on a text field that refuses any insert containing a character above
 * code 127, beeping instead of inserting. Each time editing starts, the field gets a fresh
 * filtering document, and the cell's value is then written into it.
 */
package com.peltalor.tools.prism.templatemanager.editors;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AsciiCellEditor extends DefaultCellEditor {
	
	public AsciiCellEditor(JTextField textField) {
		super(textField);
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		JTextField editor = (JTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
		// Swapping in a new document leaves the field empty, which is why the value is set again
		// after it.
		editor.setDocument(new PlainDocument() {
			   public void insertString( int offs, String str, AttributeSet a )
			   throws BadLocationException {
			      char[] upper = str.toCharArray();
			      for ( int i = 0; i < upper.length; i++ ) {
			    	  // A single character over 127 rejects the whole string. For example, pasting
			    	  // "abé" inserts nothing at all, not "ab".
			    	  if (upper[i] > 127) {
			    		  	Toolkit.getDefaultToolkit().beep();
			    		  	return;
			    	  }
			      }
			      super.insertString( offs, str, a );
			   }
		});
		// The text goes in through the new document, so the same filter applies to the stored
		// value.
		delegate.setValue(value);
		return editor;
	}
	
}
