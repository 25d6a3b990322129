package com.peltalor.swingext.grid;

import javax.swing.table.TableModel;

/**
 * A TableModel that can manage the resizing of rows by itself rather than letting the JTable handle it. Rows can
 * be marked as resizable or not and the model decides whether the resize should be applied at full or half speed.
 */
public interface ResizableRowTableModel extends TableModel {

    /**
     * Returns true if the specified row can be resized
     * @param row The row to test for resize abilities
     * @return true if the row can be resized, false otherwise
     */
    boolean isRowResizable( int row );

    /**
     * Returns true if rows must be resized at half the speed they are physically moved by the mouse
     * @return true for half speed resize, false for full speed resize
     */
    boolean isHalfSpeedResize();

    /**
     * Sets the height of the specified row
     * @param row The row to set the height for
     * @param height The height in pixels for the row
     */
    void setRowHeight( int row, int height );

    /**
     * Gets the height of the specified row
     * @param row The row to get the height for
     * @return The height of the row in pixels
     */
    int getRowHeight( int row );
}
