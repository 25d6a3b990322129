package com.peltalor.tools.conditional.bracket;

/**
 * Where a cancel that a bracket asked for on one of its children stands: none asked, asked and
 * queued (the child is locked), or sent to the exchange.
 */
enum ActionState
{
    /**
     * No cancel is outstanding. cancelStop and cancelLimit only act from this state.
     */
    NOT_PENDING,
    QUEUED,
    SENT
}
