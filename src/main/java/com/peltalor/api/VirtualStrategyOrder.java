package com.peltalor.api;

import java.util.ArrayList;

/**
 * A <code>VirtualStrategyOrder</code> is an abstract
 * representation of the entire strategy order, aggregating all orders.
 * It has a list of children that represent the shadow or pseudo orders for the
 * individual legs of the strategy and the actual order sent to the server.
 * For virtual orders of the type limit, the "shadow orders" will be limit orders
 * as well, while the principal will be a stop prior to triggering or a market
 * order afterwards.
 * 
 *
 */
public interface VirtualStrategyOrder extends CompositeSpec {
	
	/**
	 * Gets the Order actually being worked on the server. This
	 * may be a formal strategy order, it may be a formal Options order, or
	 * it may be an Futures order -- depending on how a server is 
	 * configured.
	 * 
	 */
	public Order getPrincipalOrder();
	
	/**
	 * Gets a list of "pseudo" or "shadow"
	 * orders representing the Opt or Fut legs of a strategy.
	 */
	public ArrayList <? extends VirtualStrategyShadowOrder> getShadowOrders();

	/**
	 * As a CompositeSpec, the principal order is the parent spec.
	 */
	public default Order getParentSpec() {
		return getPrincipalOrder();
	}

	/**
	 * As a CompositeSpec, the shadow orders are the legs.
	 */
	public default ArrayList<? extends LegSpec> getLegs() {
		return getShadowOrders();
	}

}
