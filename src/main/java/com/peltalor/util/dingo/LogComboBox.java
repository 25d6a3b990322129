/*
 * Combo box editor for an enum log field. It is filled with the given items, shows the bound
 * entry's object as the selection, and passes each selection to the subclass through
 * selectionSetTo.
 */
package com.peltalor.util.dingo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;

public abstract class LogComboBox<ENUM extends Enum> extends JComboBox implements AnnotatedEditor {
    protected LogEntry logItem;

    protected LogComboBox(Object[] items) {
        // Items are added before the action listener is registered and while logItem is null, so
        // filling the list never calls selectionSetTo.
        for (Object item : items)
            addItem((ENUM)item);
        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // No entry is bound yet while logItem is null, so selections made then are not
                // passed on.
                if (logItem != null)
                    selectionSetTo(getSelectedItem());
            }
        });
    }
    
    abstract protected void selectionSetTo(Object item);
    
    @Override
    public void setLogPlayItem(LogEntry value, String name) {
        // logItem is assigned before setSelectedItem, so the action event that JComboBox fires
        // from setSelectedItem reaches selectionSetTo for the new entry as well.
        logItem = value;
        setSelectedItem(value.getObject());
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // These listeners are kept by the component itself.
        super.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
      super.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public Object getDisplayValue() {
        return getSelectedItem();
    }

    @Override
    public void setDisplayValue(Object value) {
        setSelectedItem(value);
    }

    @Override
    public LogEntry getLogPlayItem() {
        return logItem;
    }

    /**
     * Annotations are ignored, so a readOnly annotation leaves this editor enabled.
     */
    @Override
    public void setDingoAnnotiation(DingoAnnotation annotations) {
        
    }
    

}
