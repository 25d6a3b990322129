/*
 * Fills an opaque panel with a repeating two-color gradient, then paints its children and border
 * on top. The gradient runs vertically, horizontally or diagonally, and its period is the panel
 * size divided by the cycle count, so the bands repeat that many times across the panel.
 */
package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class GradientPanel extends JPanel
{
  public static final int SHADE_VERTICAL = 1;
  public static final int SHADE_HORIZONTAL = 2;
  public static final int SHADE_DIAGONAL = 3;

  private int cycles = 3;
  private Color startColor = null;
  private Color endColor = null;
  private GradientPaint gradient;
  private int direction = SHADE_DIAGONAL;


  public GradientPanel() {
    super();
  }


  public GradientPanel(LayoutManager layoutM) {
    super(layoutM);
  }


  public void setStartColor(Color c) {
    startColor = c;
  }


  public void setEndColor(Color c) {
    endColor = c;
  }


  public void setCycles(int num) {
    // Zero is rejected because paint divides the panel size by the cycle count.
    if (num == 0)
      throw new IllegalArgumentException("Cycles must be greater than zero.");
    cycles = num;
  }


  public void setDirection(int dir) {
    if (direction != SHADE_DIAGONAL &&
        direction != SHADE_VERTICAL &&
        direction != SHADE_HORIZONTAL)
      throw new IllegalArgumentException("Illegal direction argument (" +
                                         direction + ")");
    direction = dir;
  }


  /**
   * Painting the whole component here replaces the usual paintComponent step, and a non-opaque
   * panel gets only its children and border.
   */
  public void paint(Graphics g) {
    if (isOpaque()) {
      // Unset colors fall back to white for the start and the panel background for the end.
      Color sC = (startColor == null) ? Color.white : startColor;
      Color eC = (endColor == null) ? getBackground() : endColor;
      Dimension size = getSize();
      switch (direction) {
        case SHADE_VERTICAL:
          gradient = new GradientPaint(0, 0, sC,
                                       0, size.height / cycles, eC, true);
          break;
        case SHADE_HORIZONTAL:
          gradient = new GradientPaint(0, 0, sC,
                                       size.width / cycles, 0, eC, true);
          break;
        case SHADE_DIAGONAL:
          gradient = new GradientPaint(0, 0, sC,
                                       size.width / cycles,
                                       size.height / cycles,
                                       eC, true);
          break;
        default:
          gradient = new GradientPaint(0, 0, sC,
                                       size.width / cycles,
                                       size.height / cycles,
                                       eC, true);
          break;
      }
      Graphics2D g2 = (Graphics2D) g;
      g2.setPaint(gradient);
      g2.fillRect(0, 0, size.width, size.height);
    }
    super.paintChildren(g);
    super.paintBorder(g);
  }
}
