package com.peltalor.swingext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Action proxy that publishes a simple status message for actions and marks
 * the source component busy while the action runs.
 */
public class ActionStatusProxy implements BasicAction.ActionProxy, ActionListener
{
	/**
	 * Levels are ordered: an action message outranks an armed message and cannot be overwritten by
	 * it.
	 */
	private static int NO_MESSAGE = 0;
	private static int ARMED_MESSAGE = 1;
	private static int ACTION_MESSAGE = 2;
	
	private int                 state;
	private ActionEvent         pendingEvent;
	private BasicAction         pendingAction;
    private Component           armedComponent;
    private Timer               timer;
	
    /**
     * Constructor
     */
	public ActionStatusProxy()
	{
		// The 50 ms one-shot delay lets the busy state and status message show before the action
		// runs on the event thread.
		timer = new Timer(50, this);
		timer.setRepeats(false);
		state = NO_MESSAGE;
	}
	
	@Override
	public void handleEvent(BasicAction action, ActionEvent evt)
	{
		setStatusMessage(action, "StatusMessageKey", ACTION_MESSAGE);
		Object source = evt.getSource();
		if (source instanceof Component)
		{
			// Run the action from the timer so the busy state can be shown first.
			armedComponent = (Component)source;
		    GuiUtils.setDesktopBusy(armedComponent, true);
			pendingAction = action;
			pendingEvent = evt;
		    timer.start();
		}
		else
		{
			armedComponent = null;
			// Without a component source there is no busy state to show, so the action runs at
			// once.
			action.actionPerformed(evt);
		}
	}

	@Override
	public void actionArmed(BasicAction action)
	{
		setStatusMessage(action, "ShortDescription", ARMED_MESSAGE);
	}

	@Override
	public void actionDisarmed(BasicAction action)
	{
		clearStatusMessage(action, "ShortDescription", ARMED_MESSAGE);
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
	    try
	    {
	        pendingAction.actionPerformed(pendingEvent);
	    }
	    finally
	    {
	        // armedComponent is only set on the timer path, so cleanup runs only for actions that
	        // were deferred.
	        if (armedComponent != null)
	        {
	        	GuiUtils.setDesktopBusy(armedComponent, false);
	            clearStatusMessage(pendingAction, "StatusMessageKey", ACTION_MESSAGE);
	            armedComponent = null;
	            pendingAction = null;
	            pendingEvent = null;
	        }
	    }
	}
	
	/**
     * Predicate indicating if a long running operation is in progress.
     * @return true if a long running operation is in progress
     */
    @Override
    public boolean isBusy()
    {
        return pendingAction != null;
    }
	
	@Override
	public Object clone()
	{
		// A clone starts with fresh state and its own timer rather than sharing a pending action.
		return new ActionStatusProxy();
	}
	
	/**
     * Sets a simple status message for the given action.
     * @param action the action to use for the pending message.
     * @param key key used to get the message to use for the status message
     * @param level the level that's about to be set
     */
	protected void setStatusMessage(BasicAction action, String key, int level)
	{
		if (level >= state)
		{
        	Object valueIn = action.getValue(key);
        	if (valueIn instanceof String)
        	{
        		MessageManager.getInstance().publish("ActionTopicName", (String)valueIn);
            	state = level;
        	}
		}
	}
	
	/**
     * Clears a simple status message for the given action.
     * @param action the action to use for the pending message.
     * @param key key used to get the message to use for the status message
     * @param level the level that's about to be cleared
     */
	protected void clearStatusMessage(BasicAction action, String key, int level)
	{
		// Clears only if this level is the one showing, so disarming does not erase a higher
		// action message.
		if (level == state)
		{
			state = NO_MESSAGE;
        	Object valueIn = action.getValue(key);
        	if (valueIn instanceof String)
        		MessageManager.getInstance().publish("ActionTopicName", "");
		}
	}
}
