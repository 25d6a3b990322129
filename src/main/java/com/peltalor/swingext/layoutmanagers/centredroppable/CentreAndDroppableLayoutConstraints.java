/*
 * Holds the settings one component is added with: slot chooses its region in the layout manager,
 * axis chooses the group it is placed with when space runs short and whether it counts towards the
 * minimum height, and margin insets both side edges.
 */
package com.peltalor.swingext.layoutmanagers.centredroppable;

/**
 * Constraints for the CentreAndDroppableLayoutManager
 * 
 */
public class CentreAndDroppableLayoutConstraints  {
  
  static final public String COPYRIGHT = "Copyright (c) Example Layouts Ltd 2000-2005";
  
  /**
   * Default axis 3 is the group that placeInSlots fills second, after axis 0.
   */
  public int axis = 3;
  public int slot = -1;
  public int margin = 0;
  public int spacing = 0;
  
  public CentreAndDroppableLayoutConstraints (int axisIn, int slotIn) {
    this.axis = axisIn;
    this.slot = slotIn; 
  } 
  public CentreAndDroppableLayoutConstraints (int axisIn, int slotIn, int marginIn) {
    this(axisIn, slotIn);
    this.margin = marginIn;
  }
  
  public CentreAndDroppableLayoutConstraints (int axisIn, int slotIn, int marginIn, int spacingIn) {
    this(axisIn, slotIn);
    this.margin = marginIn;
    this.spacing = spacingIn;
  }
  
  public CentreAndDroppableLayoutConstraints copy () {
    return new CentreAndDroppableLayoutConstraints (axis, slot, margin);
  }
  
  @Override
  public Object clone () throws CloneNotSupportedException {
    return copy ();
  }
}
