/*
 * Declares the order operations a synthetic order manager provides: placing, amending, cancelling
 * and stopping orders, each in a single-order and a list form, plus placing a child order under a
 * parent and switching an order's active flag, with every operation reporting failure by throwing
 * OrderException.
 */
package com.peltalor.api;

import java.util.List;

public abstract interface SyntheticOrderManager {
	public abstract Order placeOrder(OrderSpecification orderSpec)
			throws OrderException;

	public abstract List<Order> placeOrder(List<OrderSpecification> orderSpecs)
			throws OrderException;

	public abstract void amend(Order order, OrderAmendment orderAmendment)
			throws OrderException;

	public abstract void amend(List<Order> orders, OrderAmendment orderAmendment)
			throws OrderException;

	public abstract void cancel(Order order) throws OrderException;

	public abstract void cancel(List<Order> orders) throws OrderException;

	public abstract void stop(Order order) throws OrderException;

	public abstract void stop(List<Order> orders) throws OrderException;

	public abstract Order placeChildOrder(OrderSpecification orderSpec,
			Order parentOrder, boolean isActive, int lots)
			throws OrderException;

	public abstract Order setOrderActive(Order order, boolean isActive)
			throws OrderException;
}
