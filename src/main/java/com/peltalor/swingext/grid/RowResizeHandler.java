/*
 * Lets the user drag the border between two grid rows to change a row's height. findResizableRow
 * decides which row border, if any, is under the pointer. mouseMoved uses it to switch the grid
 * cursor, and mousePressed uses it to record the row, its mapped index and the top of its cell.
 * mouseDragged turns the distance from that top into a height, halved for half-speed models, and
 * passes it to the grid when it lies within the limits. mouseReleased clears this state.
 */
package com.peltalor.swingext.grid;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

class RowResizeHandler extends MouseInputAdapter {
   
   private final static Cursor RESIZE_CURSOR = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
   private final static int DEFAULT_ACCURACY = 3;
   private final static int DEFAULT_MAX_SCALING_FACTOR = 3;
   
   private final Grid grid;
   private int margin;  // in pixels
   private int minHeight;
   private int maxHeight;
   private int resizeRow;
   private int mappedRow;
   private int column;
   private double startY;
   /**
    * Holds whichever cursor is not shown at the moment; it starts as the resize cursor, so the
    * first swap shows that cursor and keeps the grid's earlier cursor here.
    */
   private Cursor savedCursor;
   private boolean slowResize;
   
   
   public RowResizeHandler(Grid grid, int minimumHeight) {
      this.grid = grid;
      this.margin = DEFAULT_ACCURACY; 
      this.minHeight = minimumHeight;
      // A drag may make a row at most three times the minimum height: a minimum of 20 allows
      // heights from 20 to 60.
      this.maxHeight = minHeight * DEFAULT_MAX_SCALING_FACTOR;
      this.resizeRow = -1;
      this.mappedRow = -1;
      this.column = -1;
      savedCursor = RESIZE_CURSOR;
   }
   
   
   public int getMargin() {
      return margin;
   }
   
   public int getMaxHeight() {
      return maxHeight;
   }
   
   public boolean isResizing() {
      return resizeRow >= 0;
   }
   
   public int getResizeRow() {
      return resizeRow;
   }
   
   @Override
   public void mouseExited(MouseEvent e) {
      if( grid.getCursor() == RESIZE_CURSOR ) {
         swapCursor();
      }
   }
   
   @Override
   public void mouseMoved(MouseEvent e) {
      // Swaps only when the shown cursor disagrees with whether a resizable border is under the
      // pointer, so repeated moves over the same area leave the cursor alone.
      if( (grid.getCursor() == RESIZE_CURSOR) != (findResizableRow(e) >= 0) ) {
         swapCursor();
      }
   }
   
   @Override
   public void mousePressed(MouseEvent e) {
      resizeRow = findResizableRow(e);
      if( isResizing() ) {
         // see if this is a slow resize
         if( grid.getModel() instanceof ResizableRowTableModel ) {
            ResizableRowTableModel rrtm = (ResizableRowTableModel)grid.getModel();
            slowResize = rrtm.isHalfSpeedResize();
         }
         
         // get the column and starting y position
         Point p = e.getPoint();
         column = grid.columnAtPoint(p);
         mappedRow = grid.getMappedTableModel().realRowToMappedRow(resizeRow);
         Rectangle bounds = grid.getCellRect(resizeRow, column, false);
         // startY is the top of the row's cell in the event source's coordinates, the same space
         // as later drag points, so a drag point's y minus startY gives the new height.
         startY = SwingUtilities.convertRectangle(grid, bounds, (JComponent)e.getSource()).getY();
      }
   }
   
   @Override
   public void mouseReleased(MouseEvent e) {
      // slowResize is cleared as well, because mousePressed sets it only when the model is a
      // ResizableRowTableModel.
      resizeRow = -1;
      column = -1;
      startY = 0;
      slowResize = false;
   }
   
   @Override
   public void mouseDragged(MouseEvent e) {
      if( isResizing() ) {
         Point p = e.getPoint();
         // Example: startY 100 and a drag to y 150 give 50, or 25 at half speed; with limits 20 to
         // 60 either is applied, while a drag to y 110 gives 10 and is ignored.
         int modifiedHeight = (int)(p.getY() - startY);
         if( slowResize ) modifiedHeight /= 2;
         if( modifiedHeight >= minHeight ) {
            if( modifiedHeight <= getMaxHeight() ) {
               if( grid.getModel() instanceof ResizableRowTableModel ) {
                  grid.setGridRowHeight(mappedRow, modifiedHeight);
               }
            }
         }
      }
   }
   
   
   
   // Returns the resizable row whose border lies under the mouse, or -1 if there is none
   private int findResizableRow(MouseEvent e) {
      int row = -1;
      if( grid.isCellHeightResizingEnabled() ) {
         Point p = e.getPoint();
         row = grid.rowAtPoint(p);
         if( row >= 0 ) {
            int column = grid.columnAtPoint(p);
            if( column >= 0 ) {
               GridColumn2 resizeColumn = (GridColumn2)grid.getColumnModel().getColumn(column);
               if( resizeColumn.getDefinition().isCellHeightResizable() ) {
                  
                  Rectangle r = grid.getCellRect(row, column, true);
                  r = SwingUtilities.convertRectangle(grid, r, (JComponent)e.getSource());
                  // Shrinking the cell at top and bottom leaves a margin-wide band at each edge: a
                  // cell at y 40 with height 20 keeps 43 to 56, so y 41 or y 58 counts as being on
                  // a border.
                  r.grow(0, -getMargin());
                  
                  if( r.contains(p) == false ) {
                     boolean found = false;
                     double cy = r.getCenterY();
                     // A point in the upper band lies on the border shared with the row above, so
                     // that row is the one resized: in the example, y 41 picks the previous row
                     // and y 58 keeps this one.
                     if( p.getY() < cy ) row--;
                     if( row >= 0 ) {
                        if( grid.getModel() instanceof ResizableRowTableModel ) {
                           ResizableRowTableModel rrtm = (ResizableRowTableModel)grid.getModel();
                           if( rrtm.isRowResizable(grid.getMappedTableModel().realRowToMappedRow(row)) ) {
                              found = true;
                              // For half-speed models the chosen row moves up once more, after
                              // isRowResizable was checked for the row it replaces.
                              if( rrtm.isHalfSpeedResize() ) {
                                 row--;
                              }
                           }
                        } else {
                           found = true;
                        }
                     }
                     
                     if( found == false ) {
                        row = -1;
                     }
                     
                  } else {
                     row = -1;
                  }
               } else {
                  row = -1;
               }
            } else {
               row = -1;
            }
         }
      }
      return row;
   }
   
   /**
    * Exchanges the grid's cursor with savedCursor, so each call toggles between the resize cursor
    * and the cursor that was shown before it.
    */
   private void swapCursor() {
      Cursor temp = grid.getCursor();
      grid.setCursor(savedCursor);
      savedCursor = temp;
   }
   
}
