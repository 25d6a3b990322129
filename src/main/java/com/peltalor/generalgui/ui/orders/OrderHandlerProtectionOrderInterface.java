package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.ProtectionSettings;

/**
 * This optional interface can be implemented by OrderHandler classes to return the protection order.
 */
public interface OrderHandlerProtectionOrderInterface {

    /**
     * Kept as a constant so the notice is present in the compiled class.
     */
    static final String COPYRIGHT = "Copyright (c) Example Software Co 2000-2005";
	
    /**
     * Returns the protection settings to attach to the order being built.
     */
    public ProtectionSettings getProtectionOrder();
}
