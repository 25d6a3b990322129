package com.peltalor.api;

/**
 * The Interface AccountTotalPositionListener.
 */
public interface AccountTotalPositionListener {

    /**
     * Account total position changed.
     * @param event the event
     */
    public void accountTotalPositionChanged(AccountTotalPositionEvent event);
}
