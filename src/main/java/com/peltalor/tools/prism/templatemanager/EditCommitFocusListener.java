package com.peltalor.tools.prism.templatemanager;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTable;

/**
 * When the table loses focus while editing, this focus listener cancels the
 * edit as soon as the cell editor component loses focus too.
 */
public final class EditCommitFocusListener implements FocusListener {
    public static final String	COPYRIGHT = "Copyright (c) Example Corp 2000-2005";

    public void focusGained(FocusEvent e) {
    }

    /**
     * Arms a one-shot listener on the editor component, so the edit is cancelled, not committed,
     * once that component loses focus as well.
     */
    public void focusLost(FocusEvent e) {
        final JTable table = (JTable)e.getSource();
        if (!table.isEditing()) {
            return;
        }

        // Fetches the current editor component only to attach the listener; what it shows is
        // left untouched.
        final Component edc = table.getEditorComponent();

        edc.addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                table.editingCanceled(null);
                // Removed after firing so repeated table focus losses do not stack listeners.
                edc.removeFocusListener(this);
            }
        });
    }
}
