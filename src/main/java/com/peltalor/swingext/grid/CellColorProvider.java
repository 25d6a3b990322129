package com.peltalor.swingext.grid;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Implementers must return the foreground and background color for a table cell
 */
public interface CellColorProvider
{
	/**
	 * Index positions in the array returned by getColors.
	 */
	int FOREGROUND_INDEX = 0, BACKGROUND_INDEX = 1;

	/**
	 * Implementers must return an array of two colors representing the foreground color and background color.
	 *
	 * @param table      The JTable containing this cell
	 * @param value      The value to render/edit in the table cell
	 * @param row        The row of the cell
	 * @param column     The column of the cell
	 * @param isSelected Whether the cell is selected
	 * @param hasFocus   Whether the cell has the focus
	 *
	 * @return A Color[] with the foreground color at FOREGROUND_INDEX and the background color at BACKGROUND_INDEX.
	 */
	Color[] getColors(
			JTable table,
			Object value,
			int row,
			int column,
			boolean isSelected,
			boolean hasFocus);
}
