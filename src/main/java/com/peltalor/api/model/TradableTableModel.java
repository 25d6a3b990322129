/*
 * Renders a window of a tradable's price book as a table, where each row maps to book entry
 * rowOffset plus the row index. The columns are a subclass-supplied description, the Price and its
 * volume. The model registers itself as a state listener on the current tradable and refreshes the
 * whole table on each relevant price event. Switching tradables through setTradable keeps that
 * listener registration balanced.
 */
package com.peltalor.api.model;

import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;

import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * A base class for table models which display Tradables.
 * Computes the price value according to the model rowOffset and the
 * table row being requested.
 */
public abstract class TradableTableModel extends AbstractTableModel implements PriceChangeListener {
	public static final int DESCRIPTION_COLUMN = 0;
	protected static final int PRICE_COLUMN = 1;
	protected static final int VOLUME_COLUMN = 2;

	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.model.model_resources");
	private static final String PRICE_HEADING = bundle.getString("PriceHeading");
	private static final String VOLUME_HEADING = bundle.getString("VolumeHeading");

	/**
	 * rowOffset is the book index of the first row. rowCount is fixed and does not depend on how
	 * many entries the book holds.
	 */
	protected int rowOffset;
	protected int rowCount;

	protected Tradable tradable;

	public TradableTableModel(int rowOffset, int rowCount) {
		this(null, rowOffset, rowCount);
	}

	public TradableTableModel(Tradable t, int rowOffset, int rowCount) {
		this.rowOffset = rowOffset;
		this.rowCount = rowCount;
		setTradable(t);
	}

	public void setTradable(Tradable tradable) {
		// The comparison is by identity, so passing the current tradable neither re-registers nor
		// fires a change. This includes null from the two-argument constructor.
		if (tradable != this.tradable) {
			if (this.tradable != null) {
				this.tradable.removeStateListener(this);
			}

			this.tradable = tradable;

			if (tradable != null) {
				tradable.addStateListener(this);
			}

			fireTableDataChanged();
		}
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case DESCRIPTION_COLUMN:
				return String.class;
			case PRICE_COLUMN:
				return Price.class;
			case VOLUME_COLUMN:
				return java.lang.Integer.class;
			default:
				throw new IllegalArgumentException("Illegal column index: " + column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case DESCRIPTION_COLUMN:
				return "";
			case PRICE_COLUMN:
				return PRICE_HEADING;
			case VOLUME_COLUMN:
				return VOLUME_HEADING;
			default:
				throw new IllegalArgumentException("Illegal column index: " + column);
		}
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
			case DESCRIPTION_COLUMN:
				return getRowDescription(rowIndex);
			case PRICE_COLUMN:
				// With rowOffset 5, row 2 reads book entry 7.
				return (tradable == null) ? null : tradable.getBookEntry(rowOffset + rowIndex, false);
			case VOLUME_COLUMN:
				if (tradable == null) return null;
				Price price = tradable.getBookEntry(rowOffset + rowIndex, false);
				// With no tradable, or no entry at this index, the volume cell is empty instead of
				// throwing.
				if (price == null) return null;
				return new Integer(price.getVolume());
			default:
				throw new IllegalArgumentException("Illegal column index: " + columnIndex);
		}
	}

	/**
	 * Returns the description shown in the first column of the given row.
	 */
	protected abstract String getRowDescription(int rowIndex);

	/**
	 * The default treats every event as relevant; subclasses can override this to skip refreshes
	 * for events they do not show.
	 */
	protected boolean isRelevantChange(PriceEvent evt) {
		return true;
	}

	// From PriceChangeListener
	@Override
	public void priceChange(PriceEvent evt) {
		if (isRelevantChange(evt)) {
			fireTableDataChanged();
		}
	}

}
