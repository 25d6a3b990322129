/*
 * Renders a Price as its display string followed by its volume in brackets, with a red triangle
 * icon for type 2 and a blue one otherwise. For example, display string 101.5 with volume 300
 * shows "101.5 (300)". Values that are not a Price show empty text.
 */
package com.peltalor.tools.status.renderers;

import com.peltalor.api.Price;
import com.peltalor.swingext.TriangleIcon2;
import com.peltalor.swingext.tree.BaseTreeCellRenderer;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class StatusIconLabel extends BaseTreeCellRenderer {
  private Icon blueIcon = new TriangleIcon2(Color.BLUE, 3.0, 1);
  private Icon redIcon  = new TriangleIcon2(Color.RED,  3.0, 5);

  protected void setValue(Object value) {
    String v = "";
    if (null != value && value instanceof Price) {
      Price price = (Price) value;
      v = price.getDisplayString() + " (" + price.getVolume() + ")";
      if (price.getType() == 2) {
        setIcon(redIcon);
      }
      else {
        setIcon(blueIcon);
      }
    }
    setText(v);
    invalidate();
    repaint();
  }

  protected int getDefaultAlignment() {
    return SwingConstants.TRAILING;
  }
}
