/*
 * Keeps a lazily created list of change listeners for a filtering panel, and lets subclasses
 * notify all of them through fireStateChanged.
 */
package com.peltalor.generalgui.ui.comp;

import java.util.EventListener;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class AbstractFilteringComponent extends JPanel implements FilteringComponent{
    private EventListenerList listeners;
    @Override
    public void addChangeListener(ChangeListener cl) {
        // The list is created on the first add, so a panel that nobody listens to holds no list.
        if(listeners == null){
            listeners = new EventListenerList();
        }
        listeners.add(ChangeListener.class,cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        if(listeners != null){
            listeners.remove(ChangeListener.class, cl);
        }
    }

    protected void fireStateChanged(){
        if(listeners != null){
            // One event, with this panel as its source, is shared by every listener in a call; if
            // no listener was ever added, nothing is built.
            ChangeEvent ce = new ChangeEvent(this);
            EventListener[] allListeners = listeners.getListeners(ChangeListener.class);
            for (int i = 0; i < allListeners.length; i++) {
                ((ChangeListener)allListeners[i]).stateChanged(ce);
            }
        }
    }
}
