package com.peltalor.generalgui.ui.orders;

import com.peltalor.swingext.TimerPanel;

/**
 * A TradeActionExtension is an extension that adds and removes functionality
 * and consequently visual parts to a TimerPanel.
 */

public interface TradeActionExtension extends TradeAction {

    /**
     * Adds this action's functionality and visual parts to the given panel.
     */
    public void attachTo(TimerPanel panel);

    /**
     * Removes what attachTo added to the same panel.
     */
    public void detachFrom(TimerPanel panel);
}
