package com.peltalor.swingext.grid;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.HashMap;

import javax.swing.SwingConstants;

/**
 * A number renderer.
 */
public class NumberCellRenderer extends StyledCellRenderer implements Serializable {
	/**
	 * Shared by all instances and keyed by pattern, null included; it is never cleared, and a
	 * cached formatter is shared by every renderer using that pattern.
	 */
	private static final HashMap formatterMap = new HashMap();

	/** format used for numbers */
	protected DecimalFormat formatter;

	/** current decimal format pattern */
	protected String pattern;

	/** string buffer used in setValue */
	protected StringBuffer buffer = new StringBuffer();

	/** field position used in setValue */
	protected FieldPosition fieldPosition = new FieldPosition(0);

	/**
	 * Creates a cell renderer that shows no fraction digits.
	 */
	public NumberCellRenderer() {
		this(0);
	}

	/**
	 * Creates a cell renderer that shows exactly the given number of fraction digits.
	 * 
	 * @param decimals
	 *            the number of fraction digits
	 */
	public NumberCellRenderer(int decimals) {
		// Each instance gets its own formatter here, unlike setPattern, which may hand out a
		// shared one.
		formatter = new DecimalFormat();
		formatter.setMaximumFractionDigits(decimals);
		formatter.setMinimumFractionDigits(decimals);
	}

	/**
	 * Creates a cell renderer that uses the given pattern to
	 * format the display.
	 * 
	 * @param pattern
	 *            the decimal format pattern, i.e. "#,##0.##"
	 */
	public NumberCellRenderer(String pattern) {
		setPattern(pattern);
	}

	/**
	 * Sets the decimal format pattern used to format the display.
	 * 
	 * @param pattern
	 *            the decimal format pattern, i.e. "#,##0.##"
	 */
	public void setPattern(String pattern) {
		DecimalFormat formatter = (DecimalFormat) formatterMap.get(pattern);
		if (formatter == null) {
			// A null pattern gives the locale default format, which is cached under the null key.
			formatter = (pattern == null) ? new DecimalFormat() : new DecimalFormat(pattern);
			formatterMap.put(pattern, formatter);
		}
		this.formatter = formatter;
		this.pattern = pattern;
	}

	@Override
	public void setValue(Object value) {
		DecimalFormat formatter = this.formatter;
		// Anything that is not a Number, null included, renders as an empty cell instead of
		// failing.
		if (!(value instanceof Number)) {
			setText("");
		}
		else {
			buffer.setLength(0);
			setText(formatter.format(value, buffer, fieldPosition).toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.peltalor.swingext.grid.IconTextCellRenderer#getDefaultAlignment()
	 */
	@Override
	protected int getDefaultAlignment() {
		return SwingConstants.RIGHT;
	}
}
