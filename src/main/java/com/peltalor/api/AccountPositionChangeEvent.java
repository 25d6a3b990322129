package com.peltalor.api;

import java.util.EventObject;

/**
 * The event object which is sent whenever the position changes on the account.
 *
 */
public class AccountPositionChangeEvent extends EventObject {

    /**
     * Makes a new one.
     *
     * @param source the source of the event.
     */
    public AccountPositionChangeEvent(TraderAccount source) {
        // EventObject rejects a null source, so an account is required.
        super(source);
    }

    /**
     * Returns the account on which the position changed.
     *
     * @return returns the account.
     */
    @Override
    public TraderAccount getSource() {
        // The cast cannot fail because the constructor only accepts a TraderAccount.
        return (TraderAccount)super.getSource();
    }
}
