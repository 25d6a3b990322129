package com.peltalor.api;

import javax.swing.ListModel;

/**
 * The working orders of one price level of a position, with the lots they hold.
 */
public interface OrderEntryModel {

	/**
	 * @return the orders at this price level
	 */
	public ListModel getListModel();

	/**
	 * @return the price of this level
	 */
	public Price getPrice();

	/**
	 * @return the buy stop lots working at this price level
	 */
	public int getMaximum();

	/**
	 * @return the sell stop lots working at this price level
	 */
	public int getIncrement();

	/**
	 * @return the buy lots working at this price level
	 */
	public int getSize();

	/**
	 * @return the sell lots working at this price level
	 */
	public int getMinimum();

	/**
	 * @param isBuy true for the buy side, false for the sell side
	 * @return the active lots of the given side at this price level
	 */
	public int getIndex(boolean isBuy);
}
