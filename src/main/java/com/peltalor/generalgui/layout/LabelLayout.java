package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * LabelLayout layout manager.
 * LabelLayout lays out pairs of components (typically
 * a label and its field), stacked top to bottom. When
 * the available height runs out, the pairs continue in
 * a new column to the right. The whole block can be
 * aligned horizontally (left, center, right).
 */

public final class LabelLayout implements LayoutManager {

  public static final int LEFT = 0;
  public static final int RIGHT = 2;
  public static final int CENTER = 1;
  /**
   * TOP and RIGHT share the value 2, so only the hAlign or vAlign context tells them apart.
   */
  public static final int TOP = 2;
  public static final int BOTTOM = 3;
  public static final int SPREAD = 4;

  protected int hGap = 2;
  protected int vGap = 2;
  protected int hSpacing = 2;
  protected int vSpacing = 2;
  protected int hAlign = 0;
  protected int vAlign = 4;

  public LabelLayout(){
    this(2,2,2,2,0,4);
  }

  public LabelLayout(int hGap,int vGap) {
    this(hGap,vGap,2,2,0,4);
  }

  public LabelLayout(int hGap,int vGap,
      int hSpacing,int vSpacing) {
    this(hGap,vGap,hSpacing,vSpacing,0,4);
  }

  public LabelLayout(int hGap,int vGap,
      int hSpacing,int vSpacing,int hAlign,int vAlign) {
    this.hGap = hGap;
    this.vGap = vGap;
    this.hSpacing = hSpacing;
    this.vSpacing = vSpacing;
    this.hAlign = hAlign;
    this.vAlign = vAlign;
  }


  @Override
  public void addLayoutComponent(String name, Component c) {
  }


  @Override
  public void removeLayoutComponent(Component c) {
  }

  public void setHAlign (int align) { hAlign = align; }

  @Override
  public void layoutContainer(Container target) {
    Dimension dim = target.getSize();
    Insets in = target.getInsets();
    int top = in.top + vSpacing;
    int x,y;
    int mx = dim.height - in.bottom - vSpacing;

    // 1. Collect the visible components
    List v = getVisibleComponents(target);
    int i,last,numComps;

    // Ignore any trailing orphan Component
    numComps = (v.size() / 2) * 2;
    if (numComps<2) return;

    // 2. Copy into list of left, right components and Dimensions
    Dimension[] pref = new Dimension[numComps];
    int[] ph = new int[numComps];
    for (int h=0; h<numComps; h+=1) {
      pref[h] = ((Component)v.get(h)).getPreferredSize();
    }

    // 3. Compute per-pair max height (ph) and assign each pair to a column
    y = top;
    last = 0;
    int r;
    int n = numComps/2;
    int[] row = new int[n];

    int row0 = 0;
    for (i=0; i<numComps-1; i+=2) {
      ph[i] = Math.max(pref[i].height, pref[i+1].height);
      // A pair starts a new column only once the column already has a pair and the pair would pass
      // the bottom limit mx.
      if ((i > last) && ((y + ph[i]) > mx)) {
        row0++;
        y = top;
      }
      row[i/2] = row0;
      y += ph[i] + vGap;
    }
    int nRows = row0+1;

    int[] maxFirst = new int[nRows];
    int[] maxSecond = new int[nRows];
    int[] rowHeight = new int[nRows];
    int[] rowRows = new int[nRows];
    for (r = 0; r < nRows; r++) maxFirst[r] = maxSecond[r] = rowHeight[r] = rowRows[r] = 0;
    for (i=0; i<numComps-1; i+=2) {
      r = row[i/2];
      maxFirst[r] = Math.max(maxFirst[r],pref[i].width);
      maxSecond[r] = Math.max(maxSecond[r],pref[i+1].width);
      rowRows[r]++;
      rowHeight[r] += ph[i];
      // Gaps are added only when vAlign is not SPREAD, since SPREAD shares out the free height
      // itself.
      if (i > 0 && vAlign != SPREAD) rowHeight[r] += vGap;
    }

    // Total block width, used for centering and right alignment; it allows two gaps between
    // columns.
    int h = 2*(nRows-1)*hGap;
    for (r = 0; r < nRows; r++) h += maxFirst[r]+hGap+maxSecond[r];

    // compute the initial x position
    x = 0;
    switch (hAlign) {
      case LEFT: x = in.left + hSpacing; break;
      case CENTER: x = (dim.width - h) / 2; break;
      case RIGHT: x = dim.width - in.right - hSpacing - h; break;
    }

    // successive pairs
    int vSlop = vGap;
    last = -1;
    for (i=0; i<numComps-1; i++) {
      r = row[i/2];
      if (r != last) {
        last = r;
        // Each later column starts past the previous column's widest label and field plus three
        // gaps.
        if (r > 0) x = x + maxFirst[r-1] + maxSecond[r - 1] + 3*hGap;
        switch (vAlign) {
          case TOP: y = top; break;
          // BOTTOM places the column so that its last pair ends at the bottom limit.
          case BOTTOM: y = mx - rowHeight[r];
            break;
          case CENTER:
            y = top + (mx-top-rowHeight[r])/2;
            break;
          case SPREAD:
            // Free height is split into rowRows+1 equal slots, e.g. 100 free for 3 pairs gives 25
            // above, between and below.
            vSlop = (mx - top - rowHeight[r]) / (rowRows[r]+1);
            y = top + vSlop;
            break;
        }
      }
      // layout the left and right hand components
      h = ph[i]; // Height of the pair
      int dmy = y + (h - pref[i].height) / 2; // Vertical centering
      ((Component)v.get(i)).setBounds(
          x + maxFirst[r] - pref[i].width,
          dmy,pref[i].width, pref[i].height);
      // Moves to the second component of the pair; the loop increment then moves to the next pair.
      i++;
      dmy = y + (h - pref[i].height) / 2;
      ((Component)v.get(i)).setBounds(
          x + maxFirst[r] + hGap,
          dmy,pref[i].width, pref[i].height);
      y += h+vSlop; // New y-coord of next pair
    }
  }

  /** Build a list of visible Components */
  protected List getVisibleComponents(Container target) {
    Component[] m = target.getComponents();
    List v = new ArrayList(m.length);
    for (int i = 0; i < m.length; i++)
      if (m[i].isVisible())
        v.add(m[i]);
    return(v);
  }

  @Override
  public Dimension minimumLayoutSize(Container target) {
    Insets in = target.getInsets();
    // Build a list of left and right components
    List v = getVisibleComponents(target);
    Dimension pref;
    Dimension dim = new Dimension(0, 0);
    int i,j,
    mw1 = 0, // Max width of left column
    mw2 = 0, // Max width of right column
    mh = 0, // Total column height
    n = v.size() / 2;

    for (i=0; i<n*2; ) {
      pref = ((Component)v.get(i++)).getPreferredSize();
      mw1 = Math.max(pref.width, mw1);
      j = pref.height;
      pref = ((Component)v.get(i++)).getPreferredSize();
      mw2 = Math.max(pref.width, mw2);
      j = Math.max(j, pref.height);
      mh += j; // Total height
    }
    dim.width = hSpacing*2 + mw1 + hGap + mw2;
    dim.width += in.left + in.right;
    // Add vSpacing*2 for the margins at the top and bottom
    dim.height = vSpacing*2 + mh + vGap*(n-1);
    dim.height += in.top + in.bottom;
    return dim;
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    return minimumLayoutSize(target);
  }
}
