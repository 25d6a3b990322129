package com.peltalor.eetrader.ui.toolbar;

import com.peltalor.generalgui.ui.orders.TradeInitiator;

import java.util.ArrayList;

/**
 * A tool that builds items from payloads and may start trades.
 */
public interface TradingTool extends ToolDescriptor
{
    Object[] getPayloads();

    Object[] buildItems(ArrayList list);

    /**
     * Indicates whether this tool supports multiple objects
     * @return true if it does, false if not.
     */
    boolean supportsMultiple();

    /**
     *
     * @return an array of trade initiators.
     */
    TradeInitiator[] getInitiators();

    /**
     * @return true if this tool has trade initiator settings to configure.
     */
    boolean isConfigurable();
    
    String getKey();
    
    boolean isSingleton();
}
