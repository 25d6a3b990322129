package com.peltalor.swingext;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Extension to the regular split pane that handles setting the divider location correctly
 * even if you set that location before the component has ever been displayed.
 */
public class DeferredDividerSplitPane extends JSplitPane
{
    private boolean locationPending;
    private double pendingRatio;
    private boolean sized;

    /**
     * Constructor. Creates a default Split Pane
     */
    public DeferredDividerSplitPane()
    {
    }

    /**
     * Constructor. Creates a default Split Pane
     * @param newOrientation the orientation to use.
     */
    public DeferredDividerSplitPane(int newOrientation)
    {
        super(newOrientation);
    }

    /**
     * Constructor. Creates a default Split Pane
     * @param newOrientation the orientation to use.
     * @param newContinuousLayout
     */
    public DeferredDividerSplitPane(int newOrientation, boolean newContinuousLayout)
    {
        super(newOrientation, newContinuousLayout);
    }

    /**
     * Constructor. Creates a default Split Pane
     *
     * @param newOrientation the orientation to use.
     * @param newLeftComponent the left component
     * @param newRightComponent the right component.
     */
    public DeferredDividerSplitPane(int newOrientation, Component newLeftComponent, Component newRightComponent)
    {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    /**
     * Constructor. Creates a default Split Pane
     *
     * @param newOrientation the orientation to use.
     * @param newContinuousLayout
     * @param newLeftComponent the left component
     * @param newRightComponent the right component.
     */
    public DeferredDividerSplitPane(int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent)
    {
        super(newOrientation, newContinuousLayout, newLeftComponent, newRightComponent);
    }

	@Override
	public void setDividerLocation(double proportionalLocation)
	{
	    // Always passed through; when unsized the superclass uses a zero size, so the ratio is
	    // kept and reapplied once there is a real size.
	    super.setDividerLocation(proportionalLocation);
	    // Save pending location if my size is still zero.
	    if (!sized)
	    {
	        locationPending = true;
	        pendingRatio = proportionalLocation;
	    }
	}

	@Override
	public void setBounds(int x, int y, int width, int height)
	{
	    super.setBounds(x, y, width, height);
	    // Track that I'm now sized.
	    if (width > 0 && height > 0)
	        sized = true;
	    // Set the divider location if it occurred while the control was unsized.
	    if (locationPending && sized)
	    {
	        locationPending = false;
	        super.setDividerLocation(pendingRatio);
	    }
	}
}
