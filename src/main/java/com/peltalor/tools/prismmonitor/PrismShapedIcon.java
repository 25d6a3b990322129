/*
 * Paints a 16 by 16 prism outline filled with the host component's background colour. A label
 * showing it therefore takes on whatever background its owner sets. All coordinates come from
 * getIconWidth and getIconHeight.
 */
package com.peltalor.tools.prismmonitor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.Icon;

/****************************************************************************
 * Paints the prism-shaped order icon.
 ****************************************************************************/
public class PrismShapedIcon implements Icon
{
  // Size details:
  @Override
  public int getIconWidth()
  {
    return 16;
  }

  @Override
  public int getIconHeight()
  {
    return 16;
  }

  // The colour is taken from the painted component's background.
  @Override
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    g.setColor(c.getBackground());

    int width = getIconWidth();
    int height = getIconHeight();

    // Draw the three-dimensional Prism shape:
    Polygon poly = new Polygon();
    // With width and height 16, the corners are (x, y+11), (x+7, y), (x+16, y+9) and (x+9, y+16).
    poly.addPoint(x, y + height / 2 + 3);
    poly.addPoint(x + width / 2 - 1, y);
    poly.addPoint(x + width, y + height / 2 + 1);
    poly.addPoint(x + width / 2 + 1, y + height);
    g.fillPolygon(poly);
    // Edges are drawn in the fill colour darkened twice.
    g.setColor(c.getBackground().darker().darker());
    g.drawPolygon(poly);
    // The inner ridges run from (x+7, y) to (x+9, y+16), and from (x, y+11) to (x+8, y+7) to
    // (x+16, y+9).
    g.drawLine(x + width / 2 - 1, y, x + width / 2 + 1, y + height);
    g.drawLine(x, y + height / 2 + 3, x + width / 2, y + height / 2 - 1);
    g.drawLine(x + width / 2, y + height / 2 - 1, x + width, y + height / 2 + 1);
  }
}
