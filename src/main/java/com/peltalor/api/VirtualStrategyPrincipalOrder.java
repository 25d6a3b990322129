package com.peltalor.api;

import java.util.List;

/**
 * Unlike VirtualStrategyOrder, this type exposes the order currently in play, which changes as the
 * order moves forward.
 */
public interface VirtualStrategyPrincipalOrder extends StrategySpec2 {
	/**
     * Fetch the current order that is in play at this point (it
     * may be the Principal, or one of its sub-orders).
     */
    public Order getCurrentPrincipal ();
    
    /**
     * Gets a list of orders, which may be Mon, Strategy and legs, or a single
     * order that represents one part of the full order.
     * 
     * NOTE: The list begins with the strategy order first, then Mon, then the legs.
     */
    public List<Order> getSubOrders();
}
