/*
 * Renders date cell values as text through a DateFormat, falling back to the platform default date
 * format when the configured one cannot format a value. When built with a list model, it also
 * greys out and italicises rows whose LogEntry at the same index is disabled, after
 * StyledCellRenderer has applied the column's colours.
 */
package com.peltalor.swingext.grid;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListModel;
import javax.swing.JTable;

import com.peltalor.util.dingo.LogEntry;

/**
 * The default renderer for dates, is based on the platform default
 * date formatter.
 */
public class DateCellRenderer extends StyledCellRenderer implements Serializable {
	private static final DateFormat defaultFormatter = DateFormat.getDateInstance();

	/** format used for dates */
	protected DateFormat formatter;

	/**
	 * Reused on every setValue call: cleared first, then filled by format.
	 */
	private StringBuffer buffer = new StringBuffer();
	private FieldPosition fieldPosition = new FieldPosition(0);
	private DefaultListModel model;

	public DateCellRenderer() {
		formatter = DateFormat.getDateInstance();
	}

	public DateCellRenderer(String dateFormat, DefaultListModel _model) {
		// A null pattern shares the static default formatter instead of building a new one.
		formatter = (dateFormat == null) ? defaultFormatter : new SimpleDateFormat(dateFormat);
		model = _model;
	}

	public DateCellRenderer(String dateFormat) {
		this(dateFormat, null);
	}

	@Override
	public void setValue(Object value) {
		if (value == null) {
			setText("");
		}
		else {
			try {
				DateFormat formatter = this.formatter;
				buffer.setLength(0);
				setText(formatter.format(value, buffer, fieldPosition).toString());
			}
			catch (Throwable e) {
				// fall back to the default formatter
				buffer.setLength(0);
				DateFormat formatter = defaultFormatter;
				setText(formatter.format(value, buffer, fieldPosition).toString());
			}
		}
	}

	@Override
	protected void configureCell(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
	        int column) {
			super.configureCell(table, value, isSelected, hasFocus, row, column);
			if (model != null) {
				// The table row index is used directly as the list index, and each element must be
				// a LogEntry.
				LogEntry logEntry = (LogEntry) model.getElementAt(row);
				Font f = getFont();
				if (!logEntry.isEnabled()) {
					setForeground(Color.GRAY);
					setFont(f.deriveFont(Font.ITALIC));
				} else {
					setForeground(Color.BLACK);
					setFont(f.deriveFont(Font.PLAIN));
				}
			}
	}
}
