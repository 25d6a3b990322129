package com.peltalor.generalgui.ui.editing;

/**
 * Editor for an integer that must be positive: entries below 1 are raised to 1.
 */
public class PositiveIntegerCellEditor extends IntegerTextEditor {

	public PositiveIntegerCellEditor() {
		// The range runs from 1 to Integer.MAX_VALUE, so zero and negatives fall outside it.
		super(1, Integer.MAX_VALUE);
	}
}
