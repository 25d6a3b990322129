package com.peltalor.tools.status.renderers;

import com.peltalor.swingext.grid.StyledCellRenderer;

/**
 * This renders as blank a value of "0" or any negative value.
 */
public class NonZeroValueCell extends StyledCellRenderer {

  protected void setText(String s)
  {
    // Null, a trimmed "0" and anything starting with a minus sign all render as empty.
    if (s == null || s.trim().equals("0") || s.trim().startsWith("-")) {
      s = "";
    }
    text = s;
  }
}
