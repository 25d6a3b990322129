/*
 * Stand-in for the MyJTable library's number renderer (org.myjtable.renderers.DoubleCellRenderer):
 * accepts numbers within the limits with at most the given decimal places.
 */
package org.myjtable.renderers;

import java.math.BigDecimal;

public class DoubleCellRenderer extends ValidatingCellRenderer {

	private static final long serialVersionUID = 1L;

	private final int decimalPlaces;
	private double min = -Double.MAX_VALUE;
	private double max = Double.MAX_VALUE;

	public DoubleCellRenderer(int decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public void setLimits(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean isValid(String value) {
		try {
			BigDecimal number = new BigDecimal(value.trim());
			return number.scale() <= decimalPlaces && number.doubleValue() >= min && number.doubleValue() <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
