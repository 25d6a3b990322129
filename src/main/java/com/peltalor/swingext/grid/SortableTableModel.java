package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/**
 *  An interface that must be implemented by a TableModel to indicate that is supports sorting of it's data.
 */
public interface SortableTableModel extends TableModel {

   /**
    * Constant to indicate that the rows are not sorted
    */
   public final static int NO_SORTING = 0;

   /**
    * Constant to indicate that the rows are sorted in ascending order
    */
   public final static int ASCENDING_SORT = 1;

   /**
    * Constant to indicate that the rows are sorted in decending order
    */
   public final static int DECENDING_SORT = 2;

   /**
    * Returns the current sort order of the specified column
    * @param column The column you want to know the sort order of
    * @return An int value indicating that the column is NO_SORTING, ASCENDING_SORT, or DECENDING_SORT
    */
   int getSortOrder( int column );

   /**
    * Sets the new sort order for the specified column
    * @param column The column to sort
    * @param newSort The new sort order which can be NO_SORTING, ASCENDING_SORT, or DECENDING_SORT
    */
   void setSortOrder( int column, int newSort );

   /**
    * Clears all sorting in the entire table
    */
   void clearSorting();
}
