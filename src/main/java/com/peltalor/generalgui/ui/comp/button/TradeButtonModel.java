package com.peltalor.generalgui.ui.comp.button;

import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Button model with no selection, groups or mnemonics; it fires its action listeners on press or
 * on release, depending on the immediate trading setting.
 */
class TradeButtonModel implements ButtonModel {
	
    //
    // Private Properties
    //

    private boolean armed = false;
    private boolean enabled = true;
    private boolean pressed = false;

    /** 
     * Only one <code>ChangeEvent</code> is needed per button model
     * instance since the event's only state is the source property.
     * The source of events generated is always "this".
     */
    private ChangeEvent changeEvent;
    
    
    protected EventListenerList listenerList = new EventListenerList();

    

    //
    // Listener Reply Methods: items, actions, and changes
    //

    private String actionCommand;
    private Action action;

    /**
     * @param actionUp Action run on release after the action listeners have been fired. May be null.
     */
    public TradeButtonModel(Action actionUp) {
        action = actionUp;
        changeEvent = new ChangeEvent(this);
    }
    
    //
    // ButtonModel Interface Methods
    //

	@Override
	public boolean isArmed() {
		return armed;
	}

	@Override
	public boolean isSelected() {
		// we don't need the selected / unselected metaphor, therefore always return false
		return false;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isPressed() {
		return pressed;
	}

	/**
	 * Always true, so the UI always paints rollover for this model.
	 */
	@Override
	public boolean isRollover() {
		return true;
	}

	@Override
	public void setArmed(boolean b) {
		armed = b;
        fireStateChanged();
	}

	@Override
	public void setSelected(boolean b) {
		// selection is not supported
		return;
	}

	/**
	 * Disabling also clears the pressed and armed state and any pending release action.
	 */
	@Override
	public void setEnabled(boolean b) {
		if (enabled == b) {
			return;
		}
		enabled = b;
		if (!b) {
			pressed = false;
			armed = false;
			actionPending = false;
		}
		fireStateChanged();
	}

	@Override
	public void setPressed(boolean b) {
		boolean wasPressed = pressed;
		// Repeated values are ignored, and a disabled model never changes pressed state or fires.
		if ((b == pressed) || !isEnabled()) {
            return;
        }

        pressed = b;
        
        int modifiers = 0;
        // The modifiers come from the event being dispatched, so a Shift or Ctrl press is kept on
        // the action event.
        AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if (currentEvent instanceof InputEvent) {
            modifiers = ((InputEvent)currentEvent).getModifiers();
        } else if (currentEvent instanceof ActionEvent) {
            modifiers = ((ActionEvent)currentEvent).getModifiers();
        }
        final ActionEvent ae = new ActionEvent(
                    this, ActionEvent.ACTION_FIRST, this.getActionCommand(),
                    EventQueue.getMostRecentEventTime(), modifiers);
        // An unarmed model, for example when the pointer has left the button, changes pressed
        // state but fires nothing.
        if (isArmed()) {
        	// With immediate trading on, the press fires; with it off, the release fires; each
        	// gesture fires once at most.
        	final boolean pref = GUISettings.getTradingSettings().isImmediateTrading();

            // immediate trading fires on press, otherwise on release
            if (pressed && pref) {
                fireActionPerformed(ae);
            }
            if (!pressed && !pref) {
                fireActionPerformed(ae);
            }
        }
        // Reached after the fire on release in the same call, so the release action runs after the
        // listeners.
        if (!pressed && actionPending) {
        	// on release, run the release action once after the listeners have been fired
        	actionPending = false;
        	runAction(ae);
        } 
        
        if (wasPressed != pressed) {
            fireStateChanged();
        }
	}

	
	private void runAction(ActionEvent e) {
		if (action != null) {
		  action.actionPerformed(e);
		}
	}
	
	
	@Override
	public void setRollover(boolean b) {
		// Rollover maps onto armed, so rolling over arms the model.
		setArmed(b);
	}

	@Override
	public void setMnemonic(int key) {
		// mnemonics are not supported
		
	}

	@Override
	public int getMnemonic() {
		return 0;
	}

	@Override
	public void setActionCommand(String s) {
		actionCommand = s;
	}

	@Override
	public String getActionCommand() {
		return this.actionCommand;
	}

	@Override
	public void setGroup(ButtonGroup group) {
		// Throws an exception instead of ignoring the group, so adding to a ButtonGroup fails at
		// once.
		throw new IllegalArgumentException("Groups not supported for fast trade buttons");
	}

	@Override
	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	protected void fireActionPerformed(ActionEvent e) {
	  // Rollover is active while the listeners run; fireStateChanged lets the UI paint it.
	  updateRollover(true);
	    
	 	Object[] listeners = listenerList.getListenerList();
        // Walks the listener pairs from last to first, as Swing does, so the most recently added
        // listener runs first.
        for ( int i = listeners.length-2; i>=0; i-=2 ) {
            if ( listeners[i]==ActionListener.class ) {
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
      
        updateRollover(false);
        // Set after the listeners, so the release action runs only after a fire has happened.
        actionPending = true;
	}
	
	@Override
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	@Override
	public Object[] getSelectedObjects() {
		return new Object[0];
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for ( int i = listeners.length-2; i>=0; i-=2 ) {
            if ( listeners[i]==ChangeListener.class ) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }	
	
	@Override
	public void addItemListener(ItemListener l) {
		listenerList.add(ItemListener.class, l);
	}

	@Override
	public void removeItemListener(ItemListener l) {
		listenerList.remove(ItemListener.class, l);
	}
	
    /**
     * Ends a rollover that was held back; the delay is reset to the time remaining before each
     * start.
     */
    final Timer delayTimer = new  Timer(100, new  ActionListener() {
        public void  actionPerformed(ActionEvent ev) {
            updateRollover(false);
        }
    });


    boolean actionPending;
    
    
    /**
     * Example: the release comes 30 ms after activation, so the timer is set to 70 ms and clears
     * the active state then.
     */
    private void updateRollover(boolean target) {
    	// with immediate trading, the active state is kept for at least 100 ms after activation
        if (rolloverActive != target) {
            if (target) {
                activationTime = System.currentTimeMillis();
            } else if (GUISettings.getTradingSettings().isImmediateTrading()) {
              int timeDif = (int)(System.currentTimeMillis() - activationTime);
              if (timeDif < 100 && GUISettings.getTradingSettings().isImmediateTrading()) {
                  if( !delayTimer.isRunning()) {
                      delayTimer.setDelay(100 - timeDif);
                      delayTimer.start();
                  }
                  return; 
              }
            }
            
            // Stopping the timer keeps a pending delayed clear from firing after this direct
            // change.
            delayTimer.stop();
            rolloverActive = target;
            fireStateChanged();
        }
    }
    
    
    private long activationTime;
    private boolean rolloverActive;
    public boolean isRolloverActive() {
        return rolloverActive;
    }
       
}
