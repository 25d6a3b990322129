/*
 * Presents a Swing ListModel of AbstractTradable2 elements as a four-column table: display name,
 * code, a localized tradable label, and the same tradable state as a Boolean. Cells are not
 * cached, so each getValueAt call reads the element at that row from the list model.
 */
package com.peltalor.api.model;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.util.ListModelTableModel;

import java.util.ResourceBundle;

import javax.swing.ListModel;

public class InstrumentTableModel extends ListModelTableModel {
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");

	private static final String TRADABLE_STRING = bundle.getString("Tradable");
	private static final String NOT_TRADABLE_STRING = bundle.getString("NotTradable");

	/**
	 * The order here must match columnClasses and the cases in getValueAt. These headings are
	 * fixed strings; only the tradable labels come from the bundle.
	 */
	private static final String[] columnNames = { "Name", "BackOfficeID", "Tradable", "TradableBoolean"};
	public static final Class[] columnClasses = { String.class, String.class, String.class, Boolean.class };

	public InstrumentTableModel() {}

	public InstrumentTableModel(ListModel model) {
		super(model);
	}

	public AbstractTradable2 getInstrumentAt(int rowIndex) {
		return (AbstractTradable2) getModel().getElementAt(rowIndex);
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return columnClasses[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AbstractTradable2 instrument = (AbstractTradable2) getModel().getElementAt(rowIndex);
		switch (columnIndex) {
			case 0:
				return instrument.getFullDisplayName();
			case 1:
				return instrument.getCode();
			case 2:
				// Columns 2 and 3 both come from isHidden: a hidden instrument gives the
				// NotTradable label and FALSE, and a visible one gives the Tradable label and
				// TRUE.
				return instrument.isHidden() ? NOT_TRADABLE_STRING : TRADABLE_STRING;
			case 3:
				return instrument.isHidden() ? Boolean.FALSE : Boolean.TRUE;
		}
		throw new IllegalArgumentException("Illegal column index: " + columnIndex);
	}
}
