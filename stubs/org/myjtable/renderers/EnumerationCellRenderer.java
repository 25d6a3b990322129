/*
 * Stand-in for the MyJTable library's enumeration renderer (org.myjtable.renderers.EnumerationCellRenderer):
 * accepts only the listed values.
 */
package org.myjtable.renderers;

import java.util.Arrays;

public class EnumerationCellRenderer extends ValidatingCellRenderer {

	private static final long serialVersionUID = 1L;

	private final String[] values;

	public EnumerationCellRenderer(String[] values) {
		this.values = values.clone();
	}

	@Override
	public boolean isValid(String value) {
		return Arrays.asList(values).contains(value.trim());
	}
}
