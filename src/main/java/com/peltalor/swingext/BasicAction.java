package com.peltalor.swingext;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Action that builds its own buttons and menu items, keeps them in step through property changes
 * and routes their events through an optional ActionProxy.
 */
public abstract class BasicAction extends AbstractAction implements ItemListener, ChangeListener  
{  
  // Defines if proxy is enabled for this action
  private boolean proxyEnabled = true;    
  /**
   * Set while the boolean state is being copied between button and action, so the itemStateChanged
   * and BOOLEAN_VALUE property change pair does not bounce back and forth.
   */
  private boolean valueIsAdjusting;
  static private ActionProxy globalActionProxy = new ActionStatusProxy();
  
   // MNEMONIC_KEY is already a key in the Action class, use its value
  static public final String ACTION_PROXY              = "ActionProxy";                
  static public final String STATUS_MESSAGE_KEY        = "StatusMessageKey";           
  static public final String BOOLEAN_VALUE             = "BooleanValue";  
  static public final String ROLLOVER_ICON_KEY         = "RollOverIconKey";            
  /**
   * These keys are this class's own strings, separate from the Action keys of the same names, so
   * the standard Swing action wiring does not read them.
   */
  static public final String ACCELERATOR_KEY           = "AcceleratorKey";             
  static public final String MNEMONIC_KEY              = "MnemonicKey";  
  
  static public final String DISPLAY_ACTION_ICON_PROPERTY   = "DisplayActionIconProperty";
  static public final String DISPLAY_ACTION_TEXT_PROPERTY   = "DisplayActionTextProperty";
  static public final String DISPLAY_ACTION_BORDER_PROPERTY  = "DisplayActionBorderProperty";
  static public final String DISPLAY_ROLLOVER_BORDER_PROPERTY  = "DisplayRolloverBorderProperty";
  static public final String BUTTON_MARGIN_PROPERTY              = "ButtonMarginProperty";
 
  /**
   * All constructors funnel into the seven-argument one; a zero mnemonic means none is stored.
   */
  public BasicAction(  ) {
	this("", null, null, null, null, null, 0);
    }

  public BasicAction(String name) {
	this(name, null, null, null, null, null, 0);
    }

  public BasicAction(String name, String message) {
	this(name, message, null, null, null, null, 0);
    }

  public BasicAction(String name, String message, Icon icon) {
	this(name, message, icon, null, null, null, 0);
    }

  public BasicAction(String name, String message,
			Icon icon, Icon rolloverIcon) {
	this(name, message, icon, rolloverIcon, null, null, 0);
    }

  public BasicAction(String name, String message, Icon icon, String toolTip) {
	this(name, message, icon, null, toolTip, null, 0);
    }
  
  public BasicAction(String name, String message, Icon icon, 
         KeyStroke keyStroke, int mnemonic) {
	this(name, message, icon, null, null, keyStroke, mnemonic);
    }
  
  public BasicAction(String name, String message, Icon icon, Icon rolloverIcon, String toolTip, 
         KeyStroke keyStroke, int mnemonic) {
	super(name, icon);
    putValue(ROLLOVER_ICON_KEY, rolloverIcon);
	putValue(STATUS_MESSAGE_KEY, message);
	putValue(SHORT_DESCRIPTION, toolTip);
	putValue(ACCELERATOR_KEY, keyStroke);
	// Zero is skipped so an action built without a mnemonic has no MNEMONIC_KEY value at all.
	if(mnemonic != 0)
	    putValue(MNEMONIC_KEY, new Integer(mnemonic));
    }
  
  /**
   * Returns the proxy shared by every action that has no ACTION_PROXY value of its own.
   */
  public static ActionProxy getGlobalActionProxy() {
	return globalActionProxy;
  }
  
  /**
   * Swaps the proxy for all actions without their own; a null here means such actions call
   * actionPerformed directly.
   */
  public static void setGlobalActionProxy(ActionProxy proxy) {
	globalActionProxy = proxy;
  } 
  
  public void setActionProxy(ActionProxy proxy) {
	putValue(ACTION_PROXY, proxy);
  } 
  
  public ActionProxy getActionProxy() {
	Object prox = getValue(ACTION_PROXY);
	// Any non-ActionProxy value stored under ACTION_PROXY reads back as null.
	return(prox instanceof ActionProxy) ? (ActionProxy)prox : null;
  }
  
  public void setProxyEnabled(boolean cond) {
	proxyEnabled = cond;
  }
  
  public boolean isProxyEnabled() {
	return(proxyEnabled);
  }
  
  public AbstractButton addTo(Container comp) {
	return addTo(comp, false, null, null, -1);
  }
  
  public AbstractButton addTo(Container comp, ButtonGroup bGroup) {
	return addTo(comp, false, bGroup, null, -1);
   }

  public AbstractButton addTo(Container comp, Object constraints) {
	return addTo(comp, false, null, constraints, -1);
  }
   
  public AbstractButton addTo(Container comp, ButtonGroup bGroup, Object constraints) 
  {
	return addTo(comp, false, bGroup, constraints, -1);
  }

  public AbstractButton addTo(Container comp, Object constraints, int index) 
  {
	return addTo(comp, false, null, constraints, index);
  }

  public AbstractButton addTo(Container comp, ButtonGroup bGroup, Object constraints, int index) 
  {
	return addTo(comp, false, bGroup, constraints, index);
  }
  
  public AbstractButton addTo(Container comp, boolean choice)
  {
	return addTo(comp, choice, null, null, -1);
  }
  
  public AbstractButton addTo(Container comp, boolean choice, Object constraints) 
  {
	return addTo(comp, choice, null, constraints, -1);
  }

  /**
   * Builds a component for this action and adds it to comp; index -1 appends. The container's
   * client properties then decide icon, text, border and margin, and are copied onto the button so
   * later property changes follow the same choices.
   */
  public AbstractButton addTo(Container comp, boolean choice, ButtonGroup bGroup, Object constraints, int index) {
	
	final AbstractButton button;
	
	// Custom toolbar pass in settings - toolbars don't use text
	Boolean displayAction = Boolean.TRUE;
	Boolean displayIcon = Boolean.TRUE;
	Boolean displayRolloverBorder = Boolean.FALSE;
	Boolean displayActionBorder = Boolean.TRUE;
	Insets margin = null;
	
	boolean isPopup = (comp instanceof JPopupMenu);
	
	// IF it's in a toolbar AND its not toggle
	if (comp instanceof JToolBar && choice == false )
	{
	  // The toolbar already wires the button to this action, so its listener is swapped for the
	  // handler below; otherwise the proxy would be bypassed and the action could fire twice.
	  button = ((JToolBar)comp).add(this);
	  // Add Proxy listener
	  button.addActionListener(getActionListener());
	  // Rid of the default toolbar event, replace with our action listeners handling the event
	  button.removeActionListener(this);
	  
	  //  Config from props and add listener
	  configureFromAttributes(button, false);
	  // This listener keeps a reference to the button for as long as the action lives.
	  addPropertyChangeListener(
		  new PropertyChangeListener() {
		  public void propertyChange(PropertyChangeEvent e) {
			processPropertyChange(button, e);
		  }
	  });
	}
	else
	{
	  // Not a plain toolbar button: a toggle button, a menu item or a button for another container
	  boolean isMenu = (comp instanceof JMenu) || isPopup;
	  // Use the make button component
	  button = createButton(choice, isMenu, isPopup, bGroup);
	  
	  // tie in to add method of Menu is there
	  if(isMenu == true)
	  {
		// Menu items are inserted at the index only when one is given; non-item components are
		// always appended.
		if (index == -1 || !(button instanceof JMenuItem)) {
			comp.add(button); // this calls Menu.add(JMenuItem) or Popup.add(JMenuItem)
		} else {
			if(comp instanceof JMenu)
				((JMenu)comp).insert((JMenuItem)button, index);
			else
				((JPopupMenu)comp).insert((JMenuItem)button, index);
		}
	  }
	  else
	  {
		// Other containers get the constraints and index
		comp.add(button, constraints, index);
	  }   
	  // Remove the margin if it's a toolbar and is toggle
	  if(comp instanceof JToolBar && choice == true)
		button.setMargin(NO_MARGIN);    
	}
	// Get the settings from the parent's client properties
	// We can set the action\rollover icon and text display

	// Extract Client Properties from the container AFTER
	if (comp instanceof JComponent )
	{
      // This is the read properties from Container
	  JComponent parent = (JComponent)comp;
	
	    // Toolbars don't display text unless the property says otherwise
	  if ( parent instanceof JToolBar)
	    displayAction = Boolean.FALSE;
	  
      // Do we display Action Icon?
      Object source = parent.getClientProperty(DISPLAY_ACTION_ICON_PROPERTY);
      // Only Boolean client properties override the defaults; anything else is ignored.
      if (source instanceof Boolean )
        displayIcon = (Boolean)source;
       
      // Do we display Action Text?
      source = parent.getClientProperty(DISPLAY_ACTION_TEXT_PROPERTY);
      if (source instanceof Boolean)
        displayAction = (Boolean)source;
	  
      // Do we display Action Border?
      source = parent.getClientProperty(DISPLAY_ACTION_BORDER_PROPERTY);
      if (source instanceof Boolean)
        displayActionBorder = (Boolean)source;
	  
	  // Do we display Action Rollover Border?
      source = parent.getClientProperty(DISPLAY_ROLLOVER_BORDER_PROPERTY);
      if (source instanceof Boolean)
        displayRolloverBorder = (Boolean)source;
	  
      // Do we have a Button Margin Property
      source = parent.getClientProperty(BUTTON_MARGIN_PROPERTY);
      if (source instanceof Insets )
        margin = (Insets)source;
	}
	
	// Set the icon to null if we don't display it
	if (displayIcon == Boolean.FALSE )
	   button.setIcon(null);
	
	// Clear the text if we don't display it
	if (displayAction == Boolean.FALSE )
	{
	   // A text-less JButton or JToggleButton showing an icon gets a zero margin, and any margin
	   // property is dropped so it cannot undo this.
	   button.setText(null);
	   
	   // If we're displaying an icon and it's a button with no action message, set the margin 
       if ( button.getIcon() != null && 
          (button instanceof JButton || button instanceof JToggleButton ))
            {
                 button.setMargin(NO_MARGIN);
                 margin = null;
            }
	}
	// Check last of all the margin properties since they would be overwritten otherwise
	if ( margin != null) {
		// Applied last so the margin property wins over earlier margin changes, except where
		// cleared above.
		button.setMargin(margin);
      }
	
	// Check if we need to display a border
	if ( displayRolloverBorder == Boolean.TRUE)
    {
      // Install the Rollover Border - This is L and F independent
      RolloverBorder.installRolloverBorder(button);
    }
	// Otherwise drop the border if action borders are disabled
    else
    if (displayActionBorder == Boolean.FALSE )
      button.setBorder(BorderFactory.createEmptyBorder());
      
	
	// Set the client Properties in final button
	// Do we display Action Icon?
    button.putClientProperty(DISPLAY_ACTION_ICON_PROPERTY, displayIcon);
  
    // Do we display Action Text?
    button.putClientProperty(DISPLAY_ACTION_TEXT_PROPERTY, displayAction);

    // Do we display Action Border?
    button.putClientProperty(DISPLAY_ACTION_BORDER_PROPERTY, displayActionBorder);

	// Do we display Action Rollover Border?
    button.putClientProperty(DISPLAY_ROLLOVER_BORDER_PROPERTY, displayRolloverBorder);
  
    // Do we have a Button Margin Property
    button.putClientProperty(BUTTON_MARGIN_PROPERTY, margin);
	
	// Observe the armed state so that the action proxy is notified
	button.getModel().addChangeListener(this);
	// The model change listener lets stateChanged tell the proxy when the button is armed or
	// disarmed.
	return(button);
  }
  
  // Action state methods
  
  /*
   * Return the boolean state value.
   * If is not a boolean value, 'false' is returned.
   * For example, menu items and buttons with a boolean state
   * value will highlight it's display
   */
  /**
   * Brings the state of the action (e.g. whether it is enabled) up to date; actions whose state
   * follows something else override it. Does nothing here.
   */
  public void update() {
  }

  public boolean getBooleanValue() {
	Object value = getValue(BOOLEAN_VALUE);
	return(value instanceof Boolean) ? ((Boolean)value).booleanValue() : false;
   }
  
  /**
   * Sets the boolean state value; the buttons of this action
   * are updated through the property change.
  */
  public void setBooleanValue(boolean state) {
	 // Stored as a Boolean, so later buttons from createButton become check boxes, radio buttons
	 // or toggles.
	 putValue(BOOLEAN_VALUE, (state == true) ? Boolean.TRUE : Boolean.FALSE);
  }

  // Item Listener interface and related methods
  public void itemStateChanged(ItemEvent iEvent) {
	Object value = getValue(BOOLEAN_VALUE);

	if(value instanceof Boolean) {
	    AbstractButton button = (AbstractButton)iEvent.getSource();
	    // Only a real difference is written back, and never while a copy is already under way.
	    if(!valueIsAdjusting && button.isSelected() != ((Boolean)value).booleanValue()) {
		putValue(BOOLEAN_VALUE, new Boolean(button.isSelected()));
	    }
	}
  }
  
  /**
   * Picks the component type: with a Boolean BOOLEAN_VALUE, menus get a check box item, or a radio
   * item when a group is given; other containers get a toggle button when isToggle, a radio button
   * with a group, otherwise a check box. Without a Boolean it is a plain item or button.
   */
  protected AbstractButton createButton(boolean isToggle, boolean isMenuItem, boolean isPopup, ButtonGroup bGroup) {
		
		AbstractButton button;
		boolean isBoolean = (getValue(BOOLEAN_VALUE) instanceof Boolean);
		
		if(isMenuItem) {
			if(isBoolean) {
	    		if(bGroup == null) {
					button = new ActionJCheckBoxMenuItem();
	    		} else {
					button = new ActionJRadioButtonMenuItem();
					bGroup.add(button);
	    		}
			} else
	    		button = new ActionJMenuItem();
		} else {
			if(isBoolean) {
	    		if(isToggle) {
					button = new ActionJToggleButton();
					if(bGroup != null)
		    			bGroup.add(button);
				} else if(bGroup != null) {
					button = new ActionJRadioButton();
					bGroup.add(button);
	    		} else
					button = new ActionJCheckBox();
			} else
	    		button = new ActionJButton();
		}

		configureFromAttributes(button, isPopup);
		// The Action* subclasses below all implement PropertyChangeListener, so this cast holds
		// for every branch.
		addPropertyChangeListener((PropertyChangeListener)button);
		
		// Add Proxy listener
		button.addActionListener(getActionListener());
		if(isBoolean)
	    	button.addItemListener(this);

		return button;
  }

  /*
   * Configure the button - this is called after construction to
   * read the values set in the Action and configure the relavant
   * button settings
   */
  protected void configureFromAttributes(AbstractButton button, boolean isPopup) {
		Object value = getValue(NAME);
		
		if(value instanceof String) {
	    	button.setText((String)value);
	    	button.setName((String)value);
		}

		value = getValue(SMALL_ICON);
		if(value instanceof Icon) {
			Icon icon = (Icon)value;
			// Only rebuild the disabled icon if the icon changed or none is set yet
			if(button.getIcon() != icon || button.getDisabledIcon() == null) {
				// Don't call ImageLoader if icon is null 
				button.setDisabledIcon((icon == null) ? null : ImageLoader.createDisabledIcon(icon));
			}
			
			button.setIcon(icon);
		}

		// Rollover icon set when the Action is made
		value = getValue(ROLLOVER_ICON_KEY);
		if(value instanceof Icon)
			button.setRolloverIcon((Icon)value);

		value = getValue(SHORT_DESCRIPTION);
		if(value instanceof String)
			button.setToolTipText((String)value);

		if(!isPopup) {
	    	value = getValue(ACCELERATOR_KEY);

	    	if(value instanceof KeyStroke) {
				if(button instanceof JMenuItem) {
		    		((JMenuItem)button).setAccelerator((KeyStroke)value);
				} else {
		    		// Buttons that are not menu items respond to the keystroke anywhere in their
		    		// focused window through the proxy-aware handler.
		    		button.registerKeyboardAction(getActionListener(), (KeyStroke)value, JComponent.WHEN_IN_FOCUSED_WINDOW);
				}
	    	}

	    	value = getValue(MNEMONIC_KEY);
	    	if(value instanceof Integer) {
				button.setMnemonic(((Integer)value).intValue());
	    	} else if(value instanceof String) {
				String s = (String)value;
				// A String mnemonic uses its first character; an empty string leaves the mnemonic
				// unchanged.
				if(s.length() >= 1)
		    		button.setMnemonic(s.charAt(0));
	    	}
		}
		// Set boolean state
		value = getValue(BOOLEAN_VALUE);
		if(value instanceof Boolean)
	    	button.setSelected(((Boolean)value).booleanValue());

		button.setEnabled(isEnabled());
  }
  
  /**
   * Applies one action property change to one button; text and icon updates honour the display
   * flags copied onto the button, a missing flag counting as true.
   */
  protected void processPropertyChange(AbstractButton button, PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		Object newValue = evt.getNewValue();
		boolean sizeChanged = false;

        if (propertyName.equals(NAME)) {
            // Do we display Action Text?
            Object source = button.getClientProperty(DISPLAY_ACTION_TEXT_PROPERTY);
            if ( source == null || source == Boolean.TRUE ) {
	        	// A non-String name shows as empty text rather than stale text.
	        	String text = (newValue instanceof String) ? (String)newValue : "";
	        	button.setText(text);
	        	sizeChanged = true;
            }
		} else if (propertyName.equals(SMALL_ICON)) {
		    if (newValue instanceof Icon)
		    {
			// Check to see if we display Icon first
            Object source = button.getClientProperty(DISPLAY_ACTION_ICON_PROPERTY);
            if ( source == null || source == Boolean.TRUE ) {			
			    Icon icon = (newValue instanceof Icon) ? (Icon)newValue : null;
			    button.setIcon(icon);
			    sizeChanged = true;
		        }
		    }
	   } else if (propertyName.equals(ROLLOVER_ICON_KEY)) {
		  if (newValue instanceof Icon)
		  {
            // Check to see if we display Icon first
			Object source = button.getClientProperty(DISPLAY_ACTION_ICON_PROPERTY);
			if ( source == null || source == Boolean.TRUE ) {			
			  Icon icon = (newValue instanceof Icon) ? (Icon)newValue : null;
			  button.setRolloverIcon(icon);
			  sizeChanged = true;
			}
	      }
		}
	    else if (propertyName.equals(SHORT_DESCRIPTION)) {
	        if(newValue instanceof String)
	        	button.setToolTipText((String)newValue);
		} else if (propertyName.equals(ACCELERATOR_KEY)) {
	       // The new keystroke is registered before the old one is removed.
	       if(newValue instanceof KeyStroke)
	          button.registerKeyboardAction(getActionListener(), (KeyStroke)newValue, JComponent.WHEN_IN_FOCUSED_WINDOW);

	        Object oldValue = evt.getOldValue();
	        if (oldValue instanceof KeyStroke)
	          button.unregisterKeyboardAction((KeyStroke)oldValue);
		} else if (propertyName.equals(MNEMONIC_KEY)) {
		   // A non-Integer mnemonic, including null, clears it to 0.
		   int key = (newValue instanceof Integer) ? ((Integer)newValue).intValue() : 0;
		   button.setMnemonic(key);
		   sizeChanged = true;
		} else if (propertyName.equals(BOOLEAN_VALUE)) {
		   // The flag stops the setSelected below from writing back through itemStateChanged.
		   if(!valueIsAdjusting && newValue instanceof Boolean) {
			   valueIsAdjusting = true;
			   button.setSelected(((Boolean)newValue).booleanValue());
			   sizeChanged = true;
			   valueIsAdjusting = false;
		   }
		} else if (propertyName.equals("enabled") && newValue instanceof Boolean) {
	        button.setEnabled(((Boolean)newValue).booleanValue());
	        sizeChanged = true;
		}
	   	if (sizeChanged)
		  button.repaint();
   }
  
  /*
   * Routes action events through the active proxy when proxies are enabled,
   * otherwise straight to the action itself
   */
  protected class ActionHandler implements ActionListener {
	/**
	 * A proxy, when present, takes the whole event and actionPerformed is not called here.
	 */
	public void actionPerformed(ActionEvent aEvent) {
	    if(isProxyEnabled()) {			
		  ActionProxy proxy = getActiveActionProxy(true);
		  if(proxy != null) {
		   proxy.handleEvent(BasicAction.this, aEvent);
		   return;
		  }
	  }
	  
	  BasicAction.this.actionPerformed(aEvent);
	}
  }

  /*
   * Returns the ActionListener to be used by the various action components. This defaults to an
   * ActionHandler so that all actions will pass the action event to the handler which
   * then processes the event accordingly.
   */
  protected ActionListener getActionListener() {
	// Created lazily and reused, so all buttons share one handler.
	if(actionHandler == null) {
	    actionHandler = new ActionHandler();
	}
	
	return(actionHandler);
  }
  
  /*
   * Returns the current action proxy to be used for this action. This will first look
   * for the action's own proxy property; if not set, the global action proxy is used.
   * If the value is an ActionProxy it is returned, otherwise null is returned.
   * 
   * @param mutable if 'true' then a busy proxy is cloned for the caller
   */
   protected ActionProxy getActiveActionProxy(boolean mutable) {
	Object value = getValue(ACTION_PROXY);
	
	// Only a missing value falls back to the global proxy; a non-proxy value yields null.
	if(value == null) 
	{
		value = globalActionProxy;
	}
	if(value instanceof ActionProxy) 
	{
	    ActionProxy proxy = (ActionProxy)value;
		
	    // If we're getting the mutable proxy and it's being used(e.g. in a worker thread)
	    // then clone it for the caller
	    if(mutable && proxy.isBusy()) 
	    {
			// A busy proxy is cloned so a second event does not disturb the one in progress.
			proxy = (ActionProxy)proxy.clone();
	    }
	    return(proxy);
	}
	return(null);
  }

  /*
   * This ChangeListener method observes the button models of the
   * action and tells the active proxy when a button is armed or disarmed.
   */
  public void stateChanged(ChangeEvent cEvent) {
	ButtonModel model = (ButtonModel)cEvent.getSource();
	// No clone is asked for here; arming only reports to the proxy.
	ActionProxy proxy = getActiveActionProxy(false);
	
	if(proxy != null) {
	    if(model.isArmed()) 
	    {
			proxy.actionArmed(this);
	    } else 
	    {
			proxy.actionDisarmed(this);
	    }
	}
  }
 
  	/**
  	 * Receives this action's events and arm state; isBusy and clone let the handler get a separate
  	 * copy while one is in use.
  	 */
  	public interface ActionProxy extends Cloneable {  

	   	public abstract void handleEvent(BasicAction action, ActionEvent aEvent);	
	   	  
	   	public abstract void actionArmed(BasicAction action);
	  
	   	public abstract void actionDisarmed(BasicAction action);
	  
	   	public abstract boolean isBusy();

	   	public abstract Object clone();
   }

	protected class ActionJButton extends JButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	
	protected class ActionJToggleButton extends JToggleButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	   
	protected class ActionJCheckBox extends JCheckBox implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	
	protected class ActionJRadioButton extends JRadioButton implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	
	protected class ActionJMenuItem extends JMenuItem implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	
	protected class ActionJCheckBoxMenuItem extends JCheckBoxMenuItem implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		 }			
	}
	
	protected class ActionJRadioButtonMenuItem extends JRadioButtonMenuItem implements PropertyChangeListener {
	    public void propertyChange(PropertyChangeEvent e) {
		   processPropertyChange(this, e);
		}			
	}
	
	// OutSide Instance Listeners
	private ActionHandler actionHandler;
	private final static Insets NO_MARGIN = new Insets(0,0,0,0);
}
