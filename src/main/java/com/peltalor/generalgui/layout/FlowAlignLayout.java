package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Aligns components horizontally.
 * Flow align layout does a simple flow layout.
 * Components are laid out horizontally in a single line.
 * When computing the preferred size, components are
 * wrapped to the next line once a specified maximum
 * width is exceeded.
 * Supports horizontal alignment (left, center,
 * right) and vertical alignment (top, center,
 * bottom).

 * @see VerticalFlowLayout
 */

public class FlowAlignLayout  implements LayoutManager
{
  public static final int LEFT = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  public static final int TOP = 3;
  public static final int BOTTOM = 4;

  protected int hAlign = CENTER;
  protected int vAlign = CENTER;
  protected int  hgap = 5;
  protected int  vgap = 5;
  protected int prefWidth = 0;


  /**
   * If true, the heights of all components on the current line will be
   * equal.
   */
  protected boolean equalHeights = false;

  /**
   * Constructs a new FlowAlignLayout with center alignment and a
   * default 5-unit horizontal and vertical gap.
   */
  public FlowAlignLayout()
  {
    this(CENTER,CENTER,5,5,false);
  }

  /**
   * Constructs a new FlowAlignLayout with the specified horizontal
   * alignment and a default 5-unit horizontal and vertical gap.
   */
  public FlowAlignLayout(int hAlign)
  {
    this(hAlign,CENTER,5,5,false);
  }

  /**
   * Constructs a new FlowAlignLayout with the specified horizontal alignment
   * and equal heights option, and a default 5-unit horizontal and vertical
   * gap.
   */
  public FlowAlignLayout(int hAlign, boolean equalHeights)
  {
    this(hAlign,CENTER,5,5,equalHeights);
  }

  /**
   * Constructs a new FlowAlignLayout with the specified horizontal and
   * vertical gap, and a centered horizontal and vertical alignment.
   */
  public FlowAlignLayout(int hgap, int vgap)
  {
    this(CENTER,CENTER,hgap,vgap,false);
  }

    /**
     * Constructs a new FlowAlignLayout with the specified horizontal
     * alignment, horizontal and vertical gap, and centered vertical
     * alignment.
     */
  public FlowAlignLayout(int hAlign, int hgap, int vgap)
  {
      this(hAlign,CENTER,hgap,vgap,false);
  }

    /**
     * Constructs a new FlowAlignLayout with the specified horizontal and
     * vertical alignment, and horizontal and vertical gap.
     */
    public FlowAlignLayout(int hAlign, int vAlign, int hgap, int vgap)
  {
      this(hAlign,vAlign,hgap,vgap,false);
  }

    /**
     * Constructs a new FlowAlignLayout with the specified horizontal and
     * vertical alignment, horizontal and vertical gap, and equal heights
     * option.
     */
  public FlowAlignLayout(int hAlign, int vAlign,
    int hgap, int vgap, boolean equalHeights)
  {
    this.hAlign = hAlign;
    this.vAlign = vAlign;
    this.hgap = hgap;
    this.vgap = vgap;
    this.equalHeights = equalHeights;
  }

  @Override
  public void addLayoutComponent(String name, Component c){}
  @Override
  public void removeLayoutComponent(Component c){}

  @Override
  public void layoutContainer(Container parent)
  {
    Component[] m = parent.getComponents();
    Insets insets = parent.getInsets();
    // The preferred size sets the row width, so prefWidth wrapping is not applied when placing;
    // all components go on one line.
    Dimension pd = preferredLayoutSize(parent);
    Dimension ps = new Dimension(pd.width, parent.getHeight());
    ps.width -= insets.left + insets.right;
    ps.height -= insets.top + insets.bottom;

    // Although named y, this is the left edge of the row; CENTER ignores the insets when
    // centering.
    int y = insets.left;
    if (hAlign == CENTER)
      y = (parent.getWidth() - ps.width)/2;
    else if (hAlign == RIGHT)
      y = parent.getWidth() - insets.right - ps.width;

    // h ends as the tallest visible preferred height, used for every component when equalHeights
    // is set.
    int h = 0;
    Dimension[] sizes = new Dimension[m.length];
    for (int i=0; i<m.length; i++) {
      Component c = m[i];
      if (c.isVisible()) {
        sizes[i] = c.getPreferredSize();
        h = Math.max(h, sizes[i].height);
      }
    }
    // The first component starts one hgap in from the row's left edge, matching the hgap*2 counted
    // in the preferred width.
    int x = y+hgap;

    for (int i=0, c=m.length; i<c; i++) {
      Component comp = m[i];
      if (comp.isVisible()) {
        Dimension d = sizes[i];
        if (! equalHeights)
          h = d.height;
        int cy = insets.top+vgap;
        if (vAlign == BOTTOM)
          cy = (ps.height - vgap - h) + insets.top;
        else if (vAlign == CENTER)
          cy = ((ps.height - h)/2) + insets.top;
        comp.setBounds(x, cy, d.width, h);
        x += d.width+hgap;
      }
    }
  }

  @Override
  public Dimension minimumLayoutSize(Container c)
  {
    Dimension d = new Dimension(hgap*2,0);
    Component[] m = c.getComponents();
    for (int i=0, n=m.length, dx=0; i<n; i++) {
      Component comp = m[i];
      if (comp.isVisible()) {
        Dimension sd = comp.getMinimumSize();
        // dx counts visible components so the gap is added only between them, e.g. widths 30 and
        // 40 with hgap 5 give 10+30+5+40 = 85.
        d.width += sd.width+(dx++ != 0 ? hgap : 0);
        d.height = Math.max(d.height, sd.height);
      }
    }

    Insets insets = c.getInsets();
    d.width += insets.left + insets.right;
    d.height += vgap*2 + insets.top + insets.bottom;
    return d;
  }

  @Override
  public Dimension preferredLayoutSize(Container c)
  {
    Dimension d = new Dimension(hgap*2,0);
    Component[] m = c.getComponents();
    int dx = 0;             // non-zero once the current line has a component
    int x = hgap*2;         // width of the current line
    int lineHeight = 0;     // height of the current line
    int count = 0;          // number of visible components

    for (int i=0, n=m.length; i<n; i++) {
      Component comp = m[i];
      if (comp.isVisible()) {
        count++;
        Dimension sd = comp.getPreferredSize();

        // Wrap to next line if the current preferredWidth exceeded the max.
        if (dx != 0 && prefWidth != 0 && x + sd.width > prefWidth) {
            d.width = Math.max(d.width, x);
            // Closes the finished line; lineHeight is reset, and the current component's height is
            // added to the new line just after.
            d.height += lineHeight + vgap;
            dx = 0;
            // dx stays 0 after a wrap, so the next component on the new line gets no leading gap.
            x = hgap*2 + sd.width;
            lineHeight = 0;
        }
        else {
          x += sd.width+(dx != 0 ? hgap : 0);
          dx = 1;
        }

        lineHeight = Math.max(lineHeight, sd.height);
      }
    }

    // With no visible components only the gaps and insets count, e.g. hgap 5 and vgap 5 give 10 by
    // 10 plus insets.
    if (count > 0) {
      d.width = Math.max(d.width, x);
      d.height += lineHeight;
    }

    Insets insets = c.getInsets();
    d.width += insets.left + insets.right;
    d.height += vgap*2 + insets.top + insets.bottom;
    return d;
  }

  @Override
  public String toString()
  {
    return "FlowAlignLayout: hAlign=" + hAlign + ", vAlign=" + vAlign +
    ", hgap=" + hgap + ", vgap=" + vgap + ", prefWidth=" + prefWidth +
    ", equalHeights=" + equalHeights;
  }

}
