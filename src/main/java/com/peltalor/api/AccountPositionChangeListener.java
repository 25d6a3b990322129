package com.peltalor.api;

import java.util.EventListener;

/**
 * The listener interface for receiving accountPositionChange events in order to update the position on the desktop.
 *
 */
public interface AccountPositionChangeListener extends EventListener {

    /**
     * Account position changed.
     *
     * @param e the e
     */
    public void accountPositionChanged(AccountPositionChangeEvent e);
}
