/*
 * Base panel for widgets that keeps two listener registries, one of action listeners and one of
 * property change listeners grouped by property name, and fires events to them under the widget's
 * lock. It also records once, when the class loads, whether the display is 4K.
 */
package com.peltalor.generalgui.ui.comp;

import com.peltalor.util.font.DisplayScaling;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public abstract class AbstractWidget extends JPanel{

    public static final String EXCHANGE_SELECTION_CHANGE = "EXCHANGE_SELECTION_CHANGE";
    public static final String COMMODITY_CHANGED = "COMMODITYCHANGED";

    public enum TradeTicketType {

       PROMARK, JTRADER

    };

    public static final boolean IS_4K_DISPLAY;


    protected static List supportedGuiList;


    /**
     * Listeners are grouped by property name, and a listener hears only the name it was added for.
     */
    private Map<String,List<PropertyChangeListener>> propertyListeners;
    private java.util.List actionListeners;

/**
* Returns the content component of the widget
*/
    public abstract Component getContentComponent();

    public AbstractWidget() {

        actionListeners = new LinkedList();
        propertyListeners = new HashMap<String,List<PropertyChangeListener>>();
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per change; a removal drops
     * one copy.
     */
    public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener l){
        List<PropertyChangeListener> listeners = propertyListeners.get(propertyName);
        if(listeners == null){
            listeners = new ArrayList<PropertyChangeListener>();
            propertyListeners.put(propertyName,listeners);
        }
        listeners.add(l);
    }

    public synchronized void removeNamedPropertyChangeListener(String propertyName, PropertyChangeListener l){
        List<PropertyChangeListener> listeners = propertyListeners.get(propertyName);
        if(listeners == null){
            return;
        }
        listeners.remove(l);
    }


    public synchronized void addActionListener(ActionListener l) {
        // Null listeners are ignored here and in removeActionListener, so firing never reaches a
        // null entry from this list.
        if(l==null)
          return;

        actionListeners.add(l);
    }
    public synchronized void removeActionListener(ActionListener l) {
        if(l==null)
          return;

        actionListeners.remove(l);
    }
    protected synchronized void fireActionEvent(String actionCommand) {

        ActionEvent dma = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
        // Listeners run while this widget's lock is held, in the order they were added.
        for (Iterator it = actionListeners.iterator(); it.hasNext();)
            ((ActionListener)it.next()).actionPerformed(dma);

    }


    static {
        IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
    }



    protected synchronized void firePropertyChange2(String propertyName, Object oldValue, Object newValue) {
      // Only the same reference, or two nulls, is skipped; values that are equal but distinct
      // objects still fire.
      if (oldValue == newValue)
        return;

      List<PropertyChangeListener> listeners = propertyListeners.get(propertyName);
      PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
      // A name with no registered listeners fires nothing, although the event is still built.
      if (listeners !=null)
        for (PropertyChangeListener l: listeners)
          l.propertyChange(evt);


  }

}
