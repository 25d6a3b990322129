package com.peltalor.generalgui.ui.orders;

import java.util.EventListener;

/**
 * Told by an order handler when a trade action (a buy, a sell or an amendment) was done through
 * it.
 */
public interface TradeActionListener extends EventListener {

    /**
     * Receives the event for a trade action just done through an order handler.
     */
    public void tradeActionPerformed(TradeActionEvent event);
}
