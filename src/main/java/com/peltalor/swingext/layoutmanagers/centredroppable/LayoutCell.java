/*
 * Pairs a component with its own copy of its constraints and holds the bounds and active flag that
 * the layout manager writes on each pass. NOT_SET marks bounds that have not yet been computed.
 */
package com.peltalor.swingext.layoutmanagers.centredroppable;

import java.awt.Component;

/**
 * Class for Centre and Droppable Layout.
 * 
 */
public class LayoutCell {
  
  static final public String COPYRIGHT = "Copyright (c) Example Layouts Ltd 2000-2005";
  
  static public int NOT_SET = -1;
  public LayoutCell (Component compIn, CentreAndDroppableLayoutConstraints constrIn) {
    this.component   = compIn;
    this.constraints = constrIn.copy ();
  }
  
  public Component component;
  public CentreAndDroppableLayoutConstraints constraints;
  
  public boolean active = false;
  public int x = NOT_SET;
  public int y = NOT_SET;
  public int width = NOT_SET;
  public int height = NOT_SET;
  public boolean fixed = false;
}
