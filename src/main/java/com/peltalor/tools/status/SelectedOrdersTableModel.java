/*
 * Presents a list of StatusOrder sort fields as a two-column table: the field name, and its
 * direction shown as localised ascending or descending text. Each cell is read from the element at
 * that row of the underlying list model. Only the direction column is editable. An edit compares
 * the chosen text with the ascending string, updates the StatusOrder's flag in place and stores
 * the element back at the same row.
 */
package com.peltalor.tools.status;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

import com.peltalor.util.ListModelTableModel;

/**
 * Table model for "Selected" columns table
 */
public class SelectedOrdersTableModel extends ListModelTableModel
{
	private final static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.generalgui.ui.ui_resources");

	/**
	 * Looked up once when the class loads; getValueAt returns these, and setValueAt compares
	 * against ASCENDING_STRING, so an editor must offer exactly these texts.
	 */
	private static final String ASCENDING_STRING = bundle.getString("Ascending");
	private static final String DESCENDING_STRING = bundle.getString("Descending");

	/**
	 * The length of this array sets the column count; the header names are fixed, not read from
	 * the bundle.
	 */
	private static final String[] columnNames = {"Name", "Order"};

	private static final Class[] columnClasses =
			{
				String.class,
				String.class
			};

	public SelectedOrdersTableModel() {}

	public SelectedOrdersTableModel(DefaultListModel model) {super(model);}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {return columnNames.length;}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column) {return columnNames[column];}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int column) {return columnClasses[column];}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int,int)
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (column == 1)
			return true;
		else
			return false;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int,int)
	 */
	public Object getValueAt(int row, int column)
	{
		// Every list element must be a StatusOrder, or this cast throws ClassCastException.
		StatusOrder tso = (StatusOrder)getModel().getElementAt(row);
		switch(column)
		{
			case 0:
				return tso.getName();
			case 1:
				if (tso.isAscending())
					return ASCENDING_STRING;
				else
					return DESCENDING_STRING;
			default:
				throw new IllegalArgumentException("Illegal column index: " + column);
		}
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(Object,int,int)
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		String newValue = (String)aValue;

		// Writing uses DefaultListModel.setElementAt, so this cast fails for any other list model
		// type.
		DefaultListModel model = (DefaultListModel)getModel();
		StatusOrder tso = (StatusOrder)model.getElementAt(row);
		switch(column)
		{
			case 1:
				// Any text other than the ascending string sets descending; for example, choosing
				// the descending text sets ascending to false. A null value throws
				// NullPointerException here.
				if (newValue.equals(ASCENDING_STRING))
				{
					tso.setAscending(true);
					model.setElementAt(tso,row);
				}
				else
				{
					tso.setAscending(false);
					model.setElementAt(tso,row);
				}
				break;
		}
		// Storing the same object again makes DefaultListModel fire a contents-changed event for
		// the row, which is how listeners learn of the in-place change to the flag.
		model.setElementAt(tso,row);
	}
}
