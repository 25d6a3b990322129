package com.peltalor.api;

import java.util.Iterator;

import javax.swing.ListModel;

/**
 * Interface that defines the data that must be returned from a position
 * object.
 *
 */
public interface Position extends Expirable {

	/**
	 * Return the tradable for this position
	 */
	public Tradable getTradable();

	/**
	 * return a priceable
	 */
	public AbstractTradable2 getPriceable();

	/**
	 * Get the total open count.
	 */
	public int getOpenCount();

	/**
	 * Get the total filled order count.
	 */
	public int getFillCount();

	/**
	 * Get the total order count.
	 */
	public int getOrderCount();

	/**
	 * Get the total buy position count
	 */
	public int getBuyCount();

	/**
	 * Get the total sell position count
	 */
	public int getSellCount();

	/**
	 * Get the total pending count
	 */
	public int getPendingCount();

	/**
	 * Get the total active count
	 */
	public int getActiveCount();

	/**
	 * Get the total closed count
	 */
	public int getClosedCount();

	/**
	 * return net position quantity
	 */
	public double getNetQuantity();

	/**
	 * return the sum of all buy quantities
	 */
	public double getBuyQuantity();

	/**
	 * return the sum of all sell quantities
	 */
	public double getSellQuantity();

	/**
	 * return the average position price
	 */
	public double getAveragePrice();

	/**
	 * Get the realized p&l of the position
	 */
	public double getRealizedPnl();

	/**
	 * Get the unrealized p&l of the position
	 */
	public double getUnrealizedPnl();

	/**
	 * Get the market value of the position
	 */
	public double getMarketValue();

	/**
	 * Get the cost basis of the position
	 */
	public double getCostBasis();

	/**
	 * Get the total value of the position
	 */
	public double getTotalValue();

	/**
	 * Get the max exposure of the position
	 */
	public double getMaxExposure();

	/**
	 * Get the min exposure of the position
	 */
	public double getMinExposure();

	/**
	 * Get the last price of the position
	 */
	public double getLastPrice();

	/**
	 * Return the open p&l
	 */
	public double getOpenPnl();

	/**
	 * Return the closed p&l
	 */
	public double getClosedPnl();

	/**
	 * Return the position high
	 */
	public double getHighPrice();

	/**
	 * Return the position low
	 */
	public double getLowPrice();

	/**
	 * return the settlement price
	 */
	public double getSettlementPrice();

	/**
	 * return the current best bid price.
	 */
	public double getBidPrice();

	/**
	* Get the current best ask price.
	*/
	public double getAskPrice();

	/**
	 * Return the position mid price.
	 */
	public double getMidPrice();

	/**
	 * return the order model for the given leg.
	 */
	public OrderEntryModel getLeg(Price leg);

	/**
	 * return leg iterator
	 */
	public Iterator<OrderEntryModel> getLegIterator();

	/**
	 * return leg model
	 */
	public ListModel getLegModel();

	/**
	 * tests if this position has any fills
	 */
	public boolean hasFills();

	/**
	 * Revision number of this position.
	 */
	public int getRevision();

	/**
	 * register for position events
	 */
	public void addPositionListener(PositionEventListener l);

	/**
	 * unregister for position events
	 */
	public boolean removePositionListener(PositionEventListener l);

	/**
	 * Nested position within this position.
	 */
	public Position getSubPosition();


	/**
	 * Total profit and loss of the position.
	 */
	public double getTotalPnl();
}
