/*
 * Spinner editor for an integer log field. Once an entry is bound it fires a "dingo" property
 * change on each value change, and a readOnly annotation disables it.
 */
package com.peltalor.util.dingo;

import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LogSpinner extends JSpinner implements AnnotatedEditor, ChangeListener {
    private LogEntry logItem;
    
    public LogSpinner() {
        ((DefaultEditor)getEditor()).getTextField().setHorizontalAlignment(SwingConstants.LEFT);
        addChangeListener(this);
    }

    @Override
    public LogEntry getLogPlayItem() {
        return logItem;
    }

    @Override
    public void setDingoAnnotiation(DingoAnnotation annotations) {
        if (annotations != null) 
            setEnabled(!annotations.readOnly());
    }

    @Override
    public void setLogPlayItem(LogEntry value, String name) {
        logItem = value;
        setName(name);
    }

    @Override
    public Object getDisplayValue() {
        return getValue();
    }

    @Override
    public void setDisplayValue(Object value) {
        // Values of any other type are ignored, leaving the spinner unchanged.
        if (value instanceof Integer)
            setValue(value);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Null old and new values still reach listeners, because Component skips only equal
        // non-null values.
        if (logItem != null)
            firePropertyChange("dingo", null, null);
       
    }

}
