/*
 * Text field editor for a list of strings. It shows an array joined with ", ", splits the text
 * back into an array, and fires a "dingo" property change on every document edit, whether or not
 * an entry is bound.
 */
package com.peltalor.util.dingo;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LogTextField extends JTextField implements AnnotatedEditor, DocumentListener {
    private LogEntry logItem;

    LogTextField() {
        getDocument().addDocumentListener(this);
    }

    @Override
    public LogEntry getLogPlayItem() {
        return logItem;
    }

    @Override
    public void setDingoAnnotiation(DingoAnnotation annotations) {
        if (annotations != null)
            setEditable(!annotations.readOnly());
    }

    /**
     * An empty field gives a one element array that holds an empty string, and "a,b, c" gives a, b
     * and c.
     */
    @Override
    public Object getDisplayValue() {
        // Splitting on "," with an optional following space matches the ", " separator used for display.
        return getText().split(", ?");
    }

    @Override
    public void setDisplayValue(Object value) {
        // Values that are not string arrays are ignored.
        if (value instanceof String[]) {
            StringBuilder buf = new StringBuilder();
            for (String v : (String[])value) {
                buf.append(v);
                buf.append(", ");
            }
            // The trailing ", " is cut, so {"a", "b"} becomes "a, b". An empty array leaves the
            // old text in place.
            if (buf.length() > 0)
                super.setText(buf.substring(0, buf.length()-2));
        }
    }

    @Override
    public void setLogPlayItem(LogEntry value, String name) {
        logItem = value;
        setName(name);
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // Changing the text through setDisplayValue also runs these document callbacks, so
        // listeners hear of programmatic changes too.
        firePropertyChange("dingo", null, null);
        
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        firePropertyChange("dingo", null, null);
        
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        firePropertyChange("dingo", null, null);
    }

}
