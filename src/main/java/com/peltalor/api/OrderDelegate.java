package com.peltalor.api;

/**
 * Order callback API: a parent order that handles its child orders' amend, cancel and
 * gotoMarket, as an OrderAmender does.
 *
 */
public interface OrderDelegate extends OrderAmender {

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

	/**
	 * A cancel with its MiFID II details is a cancel of the order.
	 */
	public default void handleEvent(Order order, MiFID2Record record) throws OrderException {
		cancel(order);
	}

	/**
	 * Sending a child order to the market again is its gotoMarket.
	 */
	public default void reset(Order order) throws OrderException {
		gotoMarket(order);
	}
}
