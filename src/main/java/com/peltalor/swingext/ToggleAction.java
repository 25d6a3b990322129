package com.peltalor.swingext;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Basic action class that supports a toggle button type specialization.
 */
public abstract class ToggleAction extends BasicAction implements PopupMenuListener
{
	/**
	 * Constructs a ToggleAction with just the mininum values
	 */
	public ToggleAction()
	{
		this("", null, null, null, null, null, 0);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     */
	public ToggleAction(String text, String description)
	{
		this(text, description, null, null, null, null, 0);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     * @param icon - Icon for the Action
     */
	public ToggleAction(String text, String description, Icon icon)
	{
		this(text, description, icon, null, null, null, 0);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     * @param icon - Icon for the Action
     * @param pressedIcon - Pressed (toggle on) Icon for the Action
     */
	public ToggleAction(String text, String description, Icon icon, Icon pressedIcon)
	{
		this(text, description, icon, pressedIcon, null, null, 0);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     * @param icon - Icon for the Action
     * @param actionCommand - ActionCommand for the Action
     */
	public ToggleAction(String text, String description, Icon icon, String actionCommand)
	{
		this(text, description, icon, null, actionCommand, null, 0);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     * @param icon - Icon for the Action
     * @param accelerator - Accelerator Key for the Action
     * @param options - menu options
     */
	public ToggleAction(String text, String description, Icon icon, KeyStroke accelerator, int options)
	{
		this(text, description, icon, null, null, accelerator, options);
	}
	
	/**
     * Constructs a ToggleAction
     * @param Text - Text for the Action
     * @param description - Description for the Action
     * @param icon - Icon for the Action
     * @param pressedIcon - Pressed (toggle on) Icon for the Action
     * @param actionCommand - ActionCommand for the Action
     * @param accelerator - Accelerator Key for the Action
     * @param options - menu options
     */
	public ToggleAction(String text, String description, Icon icon, Icon pressedIcon, String actionCommand, KeyStroke accelerator, int options)
	{
		super(text, description, icon, pressedIcon, actionCommand, accelerator, options);
	}
	
	/**
	 * Adds the action and registers for popup notifications when added to a menu.
	 */
	@Override
	public AbstractButton addTo(Container container, boolean asToolbar, ButtonGroup buttonGroup, Object constraints, int swingOptions)
	{
	    // Only menu containers get a listener, so toolbar buttons are never updated through popup
	    // events.
	    AbstractButton button = super.addTo(container, asToolbar, buttonGroup, constraints, swingOptions);
	    if (container instanceof JMenu)
	        ((JMenu)container).getPopupMenu().addPopupMenuListener(this);
	    else if (container instanceof JPopupMenu)
	        ((JPopupMenu)container).addPopupMenuListener(this);
	    return button;
	}
	
	/**
	 * Updates the state of the toggle buttons; called before the popup menu becomes visible.
	 */
	public abstract void update(); 

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Toggle state is refreshed each time the menu opens, so it reflects the current state
        // before the user sees it.
        update();
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }
}
