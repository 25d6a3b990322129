/*
 * Edits a table cell as plain text in a single reused text field limited by a fixed-input
 * document, and returns the typed text as the cell value.
 */
package com.peltalor.tools.status;

import com.peltalor.generalgui.ui.comp.FixedInputPlainDocument;
import com.peltalor.generalgui.ui.editing.BasicCellEditor;
import com.peltalor.util.Disposable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.JTextField;

public class TextCellEditor extends BasicCellEditor implements Disposable, ActionListener
{
	
	JTextField editorField = new JTextField();
	
	public TextCellEditor()
	{
		super();
		editorField.setDocument(new FixedInputPlainDocument(25));

	}

	@Override
	public Object getCellEditorValue()
	{
		return editorField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{

	}

	public void dispose()
	{
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Casts the cell value to String, so cells must hold strings or null.
		editorField.setText((String)value);
		return editorField;
	}

}
