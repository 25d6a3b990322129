package com.peltalor.swingext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A JCheckBox that has three state selection types
 */
public class TriStateCheckBox extends JCheckBox
{
    /**
     * Selection type constants
     */
    public static final int FULL_SELECTION_TYPE = 0;
    public static final int PARTIAL_SELECTION_TYPE = 1;

    /**
     * One stateless-per-component icon instance is shared by every box; it reads the box's model
     * and selection type at paint time.
     */
    private final static Icon icon  = new TriStateCheckBoxIcon();
    private int selectionType;

    /**
     * Creates an initially unselected check box button with no text, no icon.
     */
    public TriStateCheckBox()
    {
        this(null, false, FULL_SELECTION_TYPE);
    }

    /**
     * Creates an initially unselected check box with text.
     *
     * @param text the text of the check box.
     */
    public TriStateCheckBox(String text)
    {
    	this(text, false, FULL_SELECTION_TYPE);
    }
    
    /**
     * Create an initially unselected check box with a specified selection type and text. 
     * 
     * @param text The text of the check box
     * @param selectionType The selection type
     */
    public TriStateCheckBox(String text, int selectionType)
    {
    	this(text, false, selectionType);
    }
    
    /**
     * Creates a check box with text and specifies whether or not it
     * is initially selected.
     *
     * @param text the text of the check box.
     * @param selected a boolean value indicating the initial selection
     * state. If <code>true</code> the check box is selected.
     */
    public TriStateCheckBox(String text, boolean selected)
    {
    	this(text, selected, FULL_SELECTION_TYPE);
    }
    
    /**
     * Creates a check box with text, a specified the initial selection state and selection type.
     * 
     * @param text The text of the check box
     * @param selected a boolean value indicating the initial selection
     * state. If <code>true</code> the check box is selected.
     * @param selectionType The selection type
     */
    public TriStateCheckBox(String text, boolean selected, int selectionType)
    {
    	super(text, null, selected);
    	this.selectionType = selectionType;
    	// Goes through super because this class's own setIcon always throws; the default icon is
    	// fixed to the tri-state painter.
    	super.setIcon(icon);
    }
    
    /**
     * Changes the selection type of this tri state check box
     * 
     * @param selectionType The new selection type. 
     */ 
    public void setSelectionType(int selectionType)
    {
    	// Repaint only on a real change; any int is accepted, and only PARTIAL_SELECTION_TYPE
    	// changes the painting.
    	if (selectionType != this.selectionType)
    	{
    		this.selectionType = selectionType;
    		repaint();
    	}
    }
    
    /**
     * Accessor for the selection type.
     * 
     * @return The selection type of this tri state check box
     */ 
    public int getSelectionType()
    {
    	return selectionType;
    }
    
	@Override
	public void setDisabledIcon(Icon disabledIcon)
	{
		throw new IllegalStateException("Disabled icon cannot be set for TriStateCheckBox");
	}

	@Override
	public void setDisabledSelectedIcon(Icon disabledIcon)
	{
		throw new IllegalStateException("Disabled selected icon cannot be set for TriStateCheckBox");
	}

	/**
	 * Every icon setter throws so the shared painter is never replaced, including for disabled,
	 * pressed and rollover states.
	 */
	@Override
	public void setIcon(Icon defaultIcon)
	{
		throw new IllegalStateException("Default icon cannot be set for TriStateCheckBox");
	}

	@Override
	public void setPressedIcon(Icon pressedIcon)
	{
		throw new IllegalStateException("Pressed icon cannot be set for TriStateCheckBox");
	}

	@Override
	public void setRolloverIcon(Icon rolloverIcon)
	{
		throw new IllegalStateException("Rollover icon cannot be set for TriStateCheckBox");
	}

	@Override
	public void setRolloverSelectedIcon(Icon rolloverSelectedIcon)
	{
		throw new IllegalStateException("Rollover selected icon cannot be set for TriStateCheckBox");
	}

	@Override
	public void setSelectedIcon(Icon disabledIcon)
	{
		throw new IllegalStateException("Selected icon cannot be set for TriStateCheckBox");
	}


	/**
     * Class that actually draws this check box icon
     */
    private static class TriStateCheckBoxIcon implements Icon
    {
        private int size = 13;
        
        @Override
        public int getIconHeight()
        {
            return size;
        }

        @Override
        public int getIconWidth()
        {
            return size;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
        	// The cast means this icon may only be painted for a TriStateCheckBox; any other
        	// component gives a ClassCastException.
        	TriStateCheckBox box = (TriStateCheckBox)c;
            ButtonModel model = box.getModel();
            model.isSelected();
            // Partial selection paints with the shadow colour even when enabled, so a partially
            // selected check looks greyed.
            ColorUIResource color = model.isEnabled() && box.getSelectionType()!=PARTIAL_SELECTION_TYPE
            						? MetalLookAndFeel.getControlInfo()
            						: MetalLookAndFeel.getControlShadow();
            // A non-null border colour makes drawFlush3DBorder draw a single flat rectangle
            // instead of the 3D highlight lines.
            ColorUIResource borderColor = box.getSelectionType()==PARTIAL_SELECTION_TYPE ? MetalLookAndFeel.getControlShadow() : null;
            g.setColor(color);
            if (model.isEnabled())
            {
                // The pressed look needs both pressed and armed, so dragging off the box while
                // holding the mouse shows the normal border.
                if (model.isPressed() && model.isArmed())
                {
                    g.fillRect(x, y, size - 1, size - 1);
                    drawPressed3DBorder(g, x, y, size, size);
                }
                else
                {
                    drawFlush3DBorder(borderColor, g, x, y, size, size);
                }
            }
            else
            {
                g.drawRect(x, y, size - 1, size - 1);
            }
            
            if (model.isSelected())
            {
                g.setColor(color);
                drawCheck(g, x, y);
            }
        }

        private void drawCheck(Graphics g, int x, int y)
        {
            // With size 13 the short stroke is a 2x5 block at (3,5); the two lines run from (9,3)
            // to (5,7) and (9,4) to (5,8).
            g.fillRect(x + 3, y + 5, 2, size - 8);
            g.drawLine(x + (size - 4), y + 3, x + 5, y + (size - 6));
            g.drawLine(x + (size - 4), y + 4, x + 5, y + (size - 5));
        }
        
        /**
         * Pressed border always uses the 3D style, adding a shadow inset line along the top and
         * left edges.
         */
        private void drawPressed3DBorder(Graphics g, int x, int y, int w, int h)
        {
            g.translate(x, y);
            drawFlush3DBorder(null, g, 0, 0, w, h);
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawLine(1, 1, 1, h - 2);
            g.drawLine(1, 1, w - 2, 1);
            g.translate(-x, -y);
        }
        
        private void drawFlush3DBorder(Color color, Graphics g, int x, int y, int w, int h)
        {
            // Translates so drawing is at local origin; the matching negative translate at the end
            // restores the Graphics for the caller.
            g.translate(x, y);
            g.setColor(color != null ? color : MetalLookAndFeel.getControlDarkShadow());
            g.drawRect(0, 0, w - 2, h - 2);
            if (color == null)
            {
	            g.setColor(color != null ? color : MetalLookAndFeel.getControlHighlight());
	            g.drawRect(1, 1, w - 2, h - 2);
	            g.setColor(color != null ? color : MetalLookAndFeel.getControl());
	            g.drawLine(0, h - 1, 1, h - 2);
	            g.drawLine(w - 1, 0, w - 2, 1);
            }
            g.translate(-x, -y);
        }
    }
}
