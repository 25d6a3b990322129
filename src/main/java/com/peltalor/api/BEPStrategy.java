package com.peltalor.api;

import java.awt.Color;

/**
 * <p>BEPStrategy is the interface that allow to create BEP Strategy.
 * </p>
 * <p>A BEPStrategy is a strategy which is defined by the user and consists of a set of 
 * market orders.
 * </p>
 * <p>In order to get the information relative to the BEPStrategy, use methods defined in {@link Strategy}
 * </p>
 * 
 *
 */
public interface BEPStrategy extends Strategy
{
	
	/**
	 * Get the specification of the strategy.
	 * @return BEP specifications.
	 */
	public BEPSpec getSpec();
	
	/**
	 * Queries the strategy to see if the full depth is used.
	 * 
	 * @return true if the full depth is used
	 */
	public boolean usesFullDepth();
	
	/**
	 * Sets whether or not the full depth is used.
	 * 
	 * @param usesDepth a boolean which sets the full depth flag
	 */
	public void setUsesFullDepth(boolean usesDepth);
	
	/**
	 * Adds an order to the strategy.
	 * 
	 * @param order an order that is to be added to the strategy
	 */
	public void addOrder(Order order);
	
	/**
	 * Queries the strategy to see if orders have been added to the strategy.
	 * 
	 * @return true if orders have been added to the strategy
	 */
	public boolean hasOrders();
	
	/**
	 * 
	 * @param color Set the new color of the BEP Strategy.  
	 */
	public void setColor(Color color);
	
	/**
	 * Set the BEP Strategy Depth.
	 * @param depth The new depth.
	 */
	public void setDepth(int depth);
}
