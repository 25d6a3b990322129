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
