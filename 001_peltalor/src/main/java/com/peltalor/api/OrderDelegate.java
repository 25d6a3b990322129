package com.peltalor.api;

/**
 * Order callback API.
 *
 */
public interface OrderDelegate {

	public static final String COPYRIGHT = "Copyright (c) Peltalor UK Limited 2000-2005";

	/**
	 * Performs an amend on the given order.
	 *
	 * @param wo
	 *            the order to be amended
	 * @param oa
	 *            the amendment to be performed
	 * @throws OrderException
	 */
	public void amend(Order wo, OrderAmendment oa) throws OrderException;

	/**
	 * Performs a cancel on the given order.
	 *
	 * @param wo
	 *            the order to be cancelled
	 * @throws OrderException
	 */
	public void cancel(Order wo) throws OrderException;

	/**
	 * Performs a gotoMarket on the given order.
	 *
	 * @param order
	 *            the order to be marketed
	 * @throws OrderException
	 */
	public void gotoMarket(Order order) throws OrderException;
}
