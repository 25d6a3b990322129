package com.peltalor.swingext;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Border that paints the component's previous border only when the button is selected, or enabled
 * and armed; one shared instance serves all components.
 */
public class RolloverBorder implements Border {
	private final static String ROLLOVER_OLD_BORDER_NAME = "RolloverOldBorder";
	private static RolloverBorder rolloverBorder;
	private final static Insets EMPTY_INSETS = new Insets(0,0,0,0);
	
  
  // Add the border
  public static void installRolloverBorder(JComponent comp) {
	Border border = comp.getBorder();
	// ensure that RolloverBorder can only be added once
	if(!(border instanceof RolloverBorder)) {
	    comp.putClientProperty(ROLLOVER_OLD_BORDER_NAME, border);
	    comp.setBorder(getRolloverBorder());
	}	
  }
  
 public Insets getBorderInsets(Component comp) {
	// Check to see if we have any other border at all
	Object oldBorder = ((JComponent)comp).getClientProperty(ROLLOVER_OLD_BORDER_NAME);
	// Insets follow the saved border even when nothing is painted, so the size does not change on
	// rollover.
	return (oldBorder instanceof Border) ? ((Border)oldBorder).getBorderInsets(comp) : EMPTY_INSETS;
  }
  
  public boolean isBorderOpaque() {
	return false;
  }
  
  public void paintBorder(Component comp, Graphics g, int x, int y, int width, int height) {
    if(comp instanceof JComponent) {
	   JComponent jComp = (JComponent)comp;
	   Object border = jComp.getClientProperty(ROLLOVER_OLD_BORDER_NAME);
	    if(border instanceof Border) {
	      if(jComp instanceof AbstractButton) {
		    // Should only paint the border if it's selected or if it's an
		    // enabled button and it's armed (mouse over)
  	        ButtonModel model = ((AbstractButton)jComp).getModel();
		    // A disabled button shows its border only while selected.
		    if(!model.isSelected() && (!jComp.isEnabled() || !model.isArmed())) {
			  return;
		    }
		  }

		  // Paint the original border
	      ((Border)border).paintBorder(comp, g, x, y, width, height);
	    }
	}
 }
 
  private RolloverBorder() {
  }
  
  // Get the instance
  private static RolloverBorder getRolloverBorder() {
	if(rolloverBorder == null) {
	    rolloverBorder = new RolloverBorder();
	}
	return(rolloverBorder);
  }
}
