package com.peltalor.tools.reflector;

import javax.swing.JTable;

/**
 * The ReflectorTableListener interface is used to listen changes to the ladder data.
 */
public interface ReflectorTableListener
{
	/**
	 * Fields declared in an interface are implicitly public, static and final, so this constant is
	 * visible to every implementing class.
	 */
	static final String COPYRIGHT = "Copyright (c) Example Corp 2000-2005";	

    /**
     * Called when the data in the rows specified by the range
     * <code>[firstRow, lastRow]</code> change.
     *
     * @param table the table that trigerred the event
     * @param firstRow the index of the first row in the range
     * @param lastRow the index of the last row in the range
     */
	void onRowsChanged(
		JTable table,
		int firstRow,
		int lastRow);

    /**
     * Called when the rows data specified by the range
     * <code>[firstRow, lastRow]</code> is removed.
     *
     * @param table the table that trigerred the event
     * @param firstRow the index of the first row in the range
     * @param lastRow the index of the last row in the range
     */
	void onRowsRemoved(
		JTable table,
		int firstRow,
		int lastRow);

    /**
     * Called when a cell is clicked and returns the row, column and selected table.
     *
     * @param row the the row number of the cell clicked
     * @param column the the column number of the cell clicked
     * @param table the table that trigerred the event
     */
	void onCellClicked(
		int row,
		int column,
		JTable table);

    /**
     * Called when the column size is resized.
     *
     * @param table the table that that contains the column resized
     * @param firstColumn the start index of the first column in the range
     * @param lastColumn the index of the last column in the range
     * @param sizeOfFirstTable The size of the first table column/s
     * @param sizeOfSecondTable The size of the second table column/s
     * @param sizeOfThirdTable The size of the third table column/s
     * @param sizeOfFourthTable The size of the fourth table column/s
     */
	void onColumnsResized(
		JTable table,
		int firstColumn,
		int lastColumn,
		int sizeOfFirstTable,
		int sizeOfSecondTable,
		int sizeOfThirdTable,
		int sizeOfFourthTable);

    /**
     * Called when the table is loaded.
     *
     * @param table the table that was loaded
     * @param sizeOfFirstTable The size of the first table column/s
     * @param sizeOfSecondTable The size of the second table column/s
     * @param sizeOfThirdTable The size of the third table column/s
     * @param sizeOfFourthTable The size of the fourth table column/s
     */
	void onTableLoaded(
		RflrTable table,
		int sizeOfFirstTable,
		int sizeOfSecondTable,
		int sizeOfThirdTable,
		int sizeOfFourthTable);

    /**
     * Called when a spread row is selected and returns the row, column and selected
     * table as arguments.
     *
     * @param table the table that triggered the event
     * @param row the the row number of the cell clicked
     * @param column the the column number of the cell clicked
     */
	void onRowSelected(
		JTable table,
		int row,
		int column);
}
