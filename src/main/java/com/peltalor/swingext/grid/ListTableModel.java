/*
 * Supplies a table of fixed size, ten rows by sixteen columns, whose cells are generated from
 * their coordinates rather than read from the wrapped ListModel. The ListModel serves only as an
 * event source: each list change is relayed as the matching table row event with the same index
 * range. setModel moves the listener from the old list to the new one and announces a structure
 * change.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

class ListTableModel extends AbstractTableModel implements ListDataListener
{
	/**
	 * Indexes into columnNames: 1 is "Bid" and 3 is "Offer".
	 */
	public static final int BID_PRICE_COLUMN = 1, OFFER_PRICE_COLUMN = 3;

	/**
	 * Used in place of a null list so that model is never null.
	 */
	private static final ListModel emptyModel = new DefaultListModel();
	private ListModel model;

	private static final String[] columnNames = {"Contract",
	                                             "Bid",
	                                             "Bid Vol",
	                                             "Offer",
	                                             "Offer Vol",
	                                             "Last",
	                                             "Open",
	                                             "High",
	                                             "Low",
	                                             "Settle",
	                                             "Close",
	                                             "Prev Close",
	                                             "Open Interest",
	                                             "Theoretical",
	                                             "Change on Day",
	                                             "Crap"};

	public ListTableModel()
	{
		this(null);
	}

	public ListTableModel(ListModel model)
	{
		setModel(model);
	}

	public void setModel(ListModel m)
	{
		if (this.model != null)
		{
			this.model.removeListDataListener(this);
		}
		this.model = (m == null) ? emptyModel : m;
		// Tests m rather than this.model, so the shared empty model is never given this listener.
		if (m != null)
		{
			m.addListDataListener(this);
		}
		fireTableStructureChanged();
	}

	public Class getColumnClass(int col)
	{
		return String.class;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	public int getRowCount()
	{
		// Fixed at 10 whatever the list holds.
		return 10;
	}

	private static final Color[] colors = {Color.white, Color.yellow, Color.pink, Color.green};

	public Object getValueAt(int row, int col)
	{
		if (col == 15)
		{
			// Column 15 cycles through four colors by row, e.g. row 5 gives colors[1], yellow,
			// even though getColumnClass reports String.
			return colors[row % 4];
		}

		// Other cells show their coordinates, e.g. row 2, column 7 gives "2/7".
		return String.valueOf(row + "/" + col);
	}

	public void setValueAt(Object value, int row, int col)
	{
	}

	public void contentsChanged(ListDataEvent evt)
	{
		// List indexes are passed through unchanged as table row indexes.
		fireTableRowsUpdated(evt.getIndex0(), evt.getIndex1());
	}

	public void intervalAdded(ListDataEvent evt)
	{
		fireTableRowsInserted(evt.getIndex0(), evt.getIndex1());
	}

	public void intervalRemoved(ListDataEvent evt)
	{
		fireTableRowsDeleted(evt.getIndex0(), evt.getIndex1());
	}
}
