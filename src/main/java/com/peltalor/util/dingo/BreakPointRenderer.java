/*
 * Draws the indicator cell of the log table from a BreakPointValue. getTableCellRendererComponent
 * stores the cell's value in this one shared component, and paint then draws from it. The order is
 * a full green or red fill for played rows, then a red dot for breakpoints, then a green arrow for
 * the current row, so later markers sit on top.
 */
package com.peltalor.util.dingo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BreakPointRenderer extends JComponent implements TableCellRenderer
/**
 * Renders the pass/fail, breakpoint and current-row markers of a Dingo log row.
 */
{
   // Sets the current value before the paint gets invoked
   private DingoTableModel.BreakPointValue currentValue;

   private void drawBreakPointMarker(Graphics g)
   {
      Graphics2D gr = (Graphics2D) g;
      gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(Color.RED);
      Rectangle r = getBounds();
      // A 10-pixel circle centred in the cell: for a 20x16 cell its box starts at (5,3).
      g.fillOval(r.width / 2 - 5, r.height / 2 - 5, 10, 10);
      g.setColor(Color.BLACK);
      g.drawOval(r.width / 2 - 5, r.height / 2 - 5, 10, 10);
   }

   public void drawCurrentMarker(Graphics g)
   /**
    * Draw an arrow pointing to the current row.
    */
   {
      Graphics2D gr = (Graphics2D) g;
      Rectangle r = getBounds();
      // The triangle runs from the top middle, to the midpoint of the right edge, to the bottom
      // middle, so it points right and is inset 3 pixels.
      Polygon poly = new Polygon(
            new int[] { r.width / 2, r.width - 3, r.width / 2 },
            new int[] { 3, r.height / 2, r.height - 3 }, 3);
      g.setColor(Color.GREEN);
      gr.fill(poly);
   }

   public void drawPassedMarker(Graphics g)
   {
      Rectangle r = getBounds();
      g.setColor(Color.GREEN);
      g.fillRect(0, 0, r.width, r.height);
   }

   public void drawFailedMarker(Graphics g)
   {
      Rectangle r = getBounds();
      g.setColor(Color.RED);
      g.fillRect(0, 0, r.width, r.height);
   }

   @Override
   public Component getTableCellRendererComponent(
         JTable table,
         Object value,
         boolean isSelected,
         boolean hasFocus,
         int row,
         int column)
   {
      // The cast requires the column value to be a BreakPointValue or null. The same component is
      // returned for every cell, so paint must run before the next cell is configured.
      this.currentValue = (DingoTableModel.BreakPointValue) value;
      return this;
   }

   @Override
   public void paint(Graphics g)
   {
      // A null value paints nothing and leaves the cell blank.
      if (currentValue == null)
      {
         return;
      }
      if (currentValue.isPast)
      {
         if (!currentValue.success)
         {
            drawFailedMarker(g);
         }
         else
         {
            drawPassedMarker(g);
         }
      }
      if (currentValue.isBreakPoint)
      {
         drawBreakPointMarker(g);
      }
      if (currentValue.isCurrent)
      {
         drawCurrentMarker(g);
      }
   }

}
