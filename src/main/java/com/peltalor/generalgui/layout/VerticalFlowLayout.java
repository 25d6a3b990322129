package com.peltalor.generalgui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

/**
 * Aligns components vertically.
 * VerticalFlowLayout does a simple flow layout.
 * Components are laid out vertically until reaching
 * the edge of the container, the preferred size of
 * the container, or a specified maximum hight, at
 * which point they are wrapped to the next column.
 * Supports horizontal alignment (left, center,
 * right) and vertical alignment (top, center,
 * bottom, spread).
 *
 * @see FlowAlignLayout
  */
 public class VerticalFlowLayout  implements LayoutManager
 {
   public static final int LEFT = 0;
   public static final int RIGHT = 2;
   public static final int CENTER = 1;
   public static final int TOP = 3;
   public static final int BOTTOM = 4;
   public static final int SPREAD = 5;

   protected int hGap = 2;
   protected int vGap = 2;
   protected int hSpacing = 2;
   protected int vSpacing = 2;
   protected int hAlign = LEFT;
   protected int vAlign = SPREAD;
   protected int prefHeight = 0;

   /**
    * If true, the widths of all components on the current column will be
    * equal.
    */
     protected boolean equalWidths = false;

   public VerticalFlowLayout(){
     this(2,2,2,2,0,5);
   }

   public VerticalFlowLayout(int hGap,int vGap,int hSpacing,int vSpacing) {
     this(hGap,vGap,hSpacing,vSpacing,0,5);
   }

   public VerticalFlowLayout(int hGap,int vGap,
       int hSpacing,int vSpacing,int hAlign,int vAlign) {
     this.hGap = hGap;
     this.vGap = vGap;
     this.hSpacing = hSpacing;
     this.vSpacing = vSpacing;
     this.hAlign = hAlign;
     this.vAlign = vAlign;
   }

   @Override
   public void addLayoutComponent(String name, Component c)
   {
   }

   @Override
   public void removeLayoutComponent(Component c)
   {
   }

   @Override
   public void layoutContainer(Container target)
   {
     Dimension dim = target.getSize();
     Insets in = target.getInsets();
     int top = in.top + vSpacing;
     int x,y = top;
     // mx is the lowest y a component may reach before moving to a new column.
     int mx = dim.height - in.bottom - this.vSpacing;
     x = dim.width - in.right - hSpacing;
     int col = 0;
     List v = getVisibleComponents(target);
     int i,j,last,numComps = v.size();
     Dimension[] pref = new Dimension[numComps];
     int[] column = new int[numComps];
     int nColumns = 0, mh;

     // Compute the column of each component.
     last = 0;
     for (i=0; i<numComps; i++)
     {
       pref[i] = ((Component)v.get(i)).getPreferredSize();
       if (equalWidths)
	 pref[i].width = x - hSpacing;
       // A column wraps only when it already holds a component, so one tall component still gets a
       // column.
       if ((i > last) && ((y + pref[i].height) > mx)) {
	 last = i;
	 nColumns++;
	 y = top;
       }
       y += pref[i].height + vGap;
       column[i] = nColumns;
     }
     int[] maxWidth = new int[nColumns + 1];

     // find the maximum width for each column
     for (i=0; i<numComps; i++)
       maxWidth[column[i]] = Math.max(maxWidth[column[i]],pref[i].width);

     // layout column components
     col = 0; mh = 0;
     x = in.left + hSpacing;
     j = 0; last = 0;
     // Only used for the free-height share; reset to top for each column.
     double rely = y;
     // The extra pass at i == numComps places the last column.
     for (i = 0; i <= numComps; i++)
     {
       if ((i == numComps) || (column[i] != col))
       {
	 int r = i - last;
	 rely = top;
	 double inc = vGap;
	 // compute the initial and increment y position
	 if (vAlign == SPREAD)
	 {
	   // SPREAD splits the free height into r+1 equal gaps, e.g. 90 free for 2 components gives 30
	   // each.
	   inc = ((double)(mx - top - mh)) / ((double)(r + 1));
	   rely += inc;
	 }
	 else if (vAlign == BOTTOM)
	   rely = mx - (mh + vGap * (r - 1));
	 else if (vAlign == CENTER)
	   rely += (mx - top - (mh + vGap * (r - 1))) / 2;

	 for (j = last; j < i; j += 1)
	 {
	   int swkx = x;
	   if (hAlign == RIGHT)
	     swkx += maxWidth[col] - pref[j].width;
	   else if (hAlign == CENTER)
	     swkx += (maxWidth[col] - pref[j].width) / 2;
	   ((Component) v.get(j)).setBounds(swkx,(int)rely,
			       pref[j].width, pref[j].height);
	   // Uses inc, so BOTTOM and CENTER step by vGap while SPREAD steps by its share.
	   rely += inc + pref[j].height;
	 }
	 if (i == numComps) break;

	 last = i;
	 mh = 0;
	 x += maxWidth[col] + hGap;
	 col += 1;
       }
       // mh sums the heights of the column being built and is reset when a column is placed.
       mh += pref[i].height;
     }
   }

   /**
    * Build a list of non-invisible components
    */
   protected List getVisibleComponents(Container target)  {
     Component[] m = target.getComponents();
     List v = new ArrayList(m.length);
     for (int i = 0; i < m.length; i++) {
       if (m[i].isVisible()) {
	 v.add(m[i]);
       }
     }
     return(v);
   }


  @Override
 public Dimension minimumLayoutSize(Container target)
  {
    Insets in = target.getInsets();
    // Build a list of components
    List v = getVisibleComponents(target);
    Dimension pref;
    Dimension dim = new Dimension(0, vSpacing * 2);
    int i,
      mw = 0, // Max width of column
      h = vSpacing * 2, // Total column height
      n = v.size();
    boolean firstTime = true;

    for (i=0; i<n; i++) {
    pref = ((Component)v.get(i)).getPreferredSize();
    // Wraps only when prefHeight is set and the column already has a component.
    if (!firstTime
        && prefHeight != 0 && h + pref.height > prefHeight) {
      // ONLY if current h > prefHeight
      dim.height = Math.max(dim.height, h);
      dim.width += mw + hGap;

      firstTime = true;
      mw = 0;
      // The new column starts with its spacing and the component that caused the wrap.
      h = vSpacing*2 + pref.height;
    } else {
      h += pref.height + (firstTime ? 0 : vGap);
      firstTime = false;
    }
    mw = Math.max(pref.width, mw);
    }

    if (n > 0) {
      dim.height = Math.max(dim.height, h);
      dim.width += mw;
    }

    dim.width += hSpacing*2;
    dim.width += in.left + in.right;
    dim.height +=  in.top + in.bottom;
    return new Dimension(dim.width,dim.height);
  }

  @Override
  public Dimension preferredLayoutSize(Container target) {
    return minimumLayoutSize(target);
  }
 }
