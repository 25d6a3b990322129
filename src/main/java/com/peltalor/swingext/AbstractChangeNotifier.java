package com.peltalor.swingext;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Abstract class for objects that fire ChangeEvents.
 */
public abstract class AbstractChangeNotifier implements ValueConverter
{
    protected EventListenerList listenerList = new EventListenerList();
    protected ChangeEvent changeEvent;
    protected boolean state;

    /**
     * Notifies all registered change listeners, creating the shared
     * ChangeEvent on first use.
     */
    protected void fireStateChanged()
    {
        // The event is created lazily and reused for every listener and every later call, since
        // its only content is the source.
        EventListener[] listeners = listenerList.getListeners(ChangeListener.class);
        for(int i = 0; i < listeners.length; i++)
        {
            if(changeEvent == null)
                changeEvent = new ChangeEvent(this);
            ((ChangeListener) listeners[i]).stateChanged(changeEvent);
        }
    }
    
    /**
     * Accessor for the state attribute.
     * @return the current state value.
     */
    public boolean isState()
    {
    	return state;
    }
}
