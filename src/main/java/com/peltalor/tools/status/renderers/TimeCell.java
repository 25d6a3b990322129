/*
 * Cell renderer that hands DateCellRenderer the pattern "HH:mm:ss" for its cells.
 */
package com.peltalor.tools.status.renderers;

import com.peltalor.swingext.grid.DateCellRenderer;

import org.apache.log4j.Logger;

public class TimeCell extends DateCellRenderer {

  public static final String COPYRIGHT = "Copyright (c) Acme Trading Software 2000-2005";
  private static Logger logger = Logger.getLogger(TimeCell.class);
  
  public TimeCell() {
    super("HH:mm:ss");
  }

}
