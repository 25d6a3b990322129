/*
 * Shows per-exchange order counters in a five-column table, fed by the session's OrderStats. The
 * constructor registers this model as a property listener on OrderStats. Each event names an
 * exchange and carries a map of counter values, which propertyChange merges into the matching
 * AmendCounterRow, adding it at the top if new, before firing a row update. Rows live in a
 * DefaultListModel handed to the ListModelTableModel base, and dispose unregisters the listener.
 */
package com.peltalor.tools.amendcounter.ui;

import com.peltalor.api.OrderStats;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.tools.amendcounter.model.AmendCounterRow;
import com.peltalor.util.Disposable;
import com.peltalor.util.ListModelTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.DefaultListModel;

import org.apache.log4j.Logger;

public class AmendCounterTableModel extends ListModelTableModel implements Disposable, PropertyChangeListener {
	
	public static final String COPYRIGHT = "Copyright (c) Example Trading Software 2000-2005";
    private static Logger logger = Logger.getLogger(AmendCounterTableModel.class); 
	
	public static final int EXCHANGE_COLUMN = 0;
	public static final int PLACE_COLUMN = 1;
	public static final int AMEND_COLUMN = 2;
	public static final int CANCEL_COLUMN = 3;
	public static final int FILL_COLUMN = 4;
		
	public static final int MAX_SIZE = 200;

	public static final String[] COL_NAMES = { "Exchange", "Place", "Amend", "Cancel", "Fill" };
	public static final Class[] COL_CLASSES = { String.class, Integer.class, Integer.class, Integer.class, Integer.class };

	private final DefaultListModel rows;
	private OrderStats stats;
	
	public AmendCounterTableModel() {
        rows = new DefaultListModel();
        super.setModel(rows);
		// Needs an active session when the model is built; the stats object is kept so dispose can
		// remove the same listener.
		stats = SessionContext.getSessionContext().getSession().getOrderManager().getOrderStats();
		stats.addPropertyChangeListener(this);
	}
	
	public int getColumnCount() {
		return COL_NAMES.length;
	}
	
	public String getColumnName(int index) {
		return COL_NAMES[index];
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		AmendCounterRow row = (AmendCounterRow)rows.get(rowIndex);
		switch (columnIndex) {
			case EXCHANGE_COLUMN : {
				return row.getDisplayName();
			}
			case PLACE_COLUMN : {
				return row.getPlaceCount();
			}
			case AMEND_COLUMN : {
				return row.getAmendCount();
			}
			case CANCEL_COLUMN : {
				return row.getCancelCount();
			}
			case FILL_COLUMN : {
				return row.getFillCount();
			}
		}
		// Column indices outside 0 to 4 give null; counter cells are also null until an event has
		// carried that counter.
		return null;
	}

	public void dispose() {
		stats.removePropertyChangeListener(this);
	}
	

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		AmendCounterRow row = new AmendCounterRow(name);
		// Rows compare by name alone, so a fresh row holding only the name matches an existing
		// one.
		if(!rows.contains(row)) {
			// Insert a new row
			rows.add(0,row);
		}
		// Update the values.
		for(int i=0; i<rows.size(); i++) {
			AmendCounterRow r = (AmendCounterRow)rows.get(i);
			// A newly inserted row sits at index 0, so the loop finds it at once; only the first
			// matching row is updated and reported.
			if(r.equals(row)) {
				r.updateCounters((Map)evt.getNewValue());
				fireTableRowsUpdated(i,i);
				return;
			}
		}
	}
}
