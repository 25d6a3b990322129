/*
 * Places and manages prism orders as synthetic orders on one session. placeOrder rebuilds the
 * incoming specification as a PrismOrderSpecification, wraps it in a ClientPrismOrder tied to the
 * session and adds it to the trader position for its tradable and account. Amend, cancel and stop
 * accept only ClientPrismOrder instances, plus PrismHiddenOrder on cancel, and otherwise log an
 * error and throw IllegalArgumentException. Each list variant loops over the single-order call, so
 * the first exception ends the loop and leaves earlier orders already processed.
 */
package com.peltalor.api.prism;

import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.SyntheticOrderManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PrismOrderManager implements SyntheticOrderManager {

	private Session session;

	private static Logger logger = Logger.getLogger(PrismOrderManager.class);

	/**
	 * Rejects a null session up front, because every order placed here is constructed with it.
	 */
	public PrismOrderManager(final Session session) {
		if (session == null) {
			throw new IllegalArgumentException();
		}
		this.session = session;
	}

	/**
	 * Copies the specification field by field into a new PrismOrderSpecification rather than
	 * reusing it, so the order gets a prism specification whichever implementation the caller
	 * passed.
	 */
	public Order placeOrder(final OrderSpecification orderSpecification) throws OrderException {
		PrismOrderSpecification pos;
		// Only a PrismOrderSpecification carries the hot zone, cold zone, offset tick and volume
		// protection settings and the two flags below. Any other specification goes through the
		// shorter constructor, which leaves those settings at whatever it sets.
		if (orderSpecification instanceof PrismOrderSpecification) {
			final PrismOrderSpecification orderSpec = (PrismOrderSpecification) orderSpecification;
			pos = new PrismOrderSpecification(orderSpec.getBuySell(), orderSpec.getTradable(), orderSpec
					.getTraderAccount(), orderSpec.getOrderType(), orderSpec.getPrice(), orderSpec.getLots(), orderSpec
					.isInactive(), orderSpec.getOpenClose(), orderSpec.getReference(), 0, orderSpec.getHotZoneSize(),
					orderSpec.getHotZoneRecalcValues(), orderSpec.getColdZoneRecalcValues(), orderSpec
							.getOffsetTicksValues(), orderSpec.getVolumeProtectionValues(), orderSpec.isInactive());
			pos.setSuspendedWhileHung(orderSpec.isSuspendedWhileHung());
			pos.setHiddenInColdZone(orderSpec.isHiddenInColdZone());
		} else {
			pos = new PrismOrderSpecification(orderSpecification.getBuySell(), orderSpecification.getTradable(),
					orderSpecification.getTraderAccount(), orderSpecification.getOrderType(), orderSpecification
							.getPrice(), orderSpecification.getLots(), orderSpecification.isInactive(),
					orderSpecification.getOpenClose(), orderSpecification.getReference(), 0);
		}
		// These fields exist on every OrderSpecification, so both branches share this copying.
		pos.setPrincipalLegOrder(orderSpecification.isPrincipalLegOrder());
		pos.setClipSize(orderSpecification.getClipSize());
		pos.setUser(orderSpecification.getUser());
		pos.setEnforcedOrderId(orderSpecification.getEnforcedOrderId());
		pos.setBigReference(orderSpecification.getBigReference());

		// The order is added to its position only after it is built. The cast throws
		// ClassCastException if the position is not a ClientPrismTraderPosition, and in that case
		// the order is neither added nor returned.
		final Order order = new ClientPrismOrder(pos, session);
		final ClientPrismTraderPosition position = (ClientPrismTraderPosition) order.getTradable().getTraderPosition(
				order.getOrderInfo().getTraderAccount());
		position.addOrder(order);
		return order;
	}

	/**
	 * Results keep the input order. If one placement throws, the orders placed before it stay
	 * placed and registered, but the caller gets the exception instead of a list.
	 */
	public List<Order> placeOrder(final List<OrderSpecification> orderSpecifications) throws OrderException {

		final List<Order> orders = new ArrayList<Order>();
		for (final OrderSpecification orderSpecification : orderSpecifications) {
			orders.add(placeOrder(orderSpecification));
		}
		return orders;
	}

	/**
	 * The order does the amending itself; the type check only guards the cast.
	 */
	public void amend(final Order order, final OrderAmendment amendment) throws OrderException {
		if (!(order instanceof ClientPrismOrder)) {
			logger.error("The ClientPrismOrderManager has been asked to amend an order that isn't a ClientPrismOrder");
			throw new IllegalArgumentException();
		}
		((ClientPrismOrder) order).amend(amendment);
	}

	/**
	 * The same amendment object is applied to every order in turn.
	 */
	public void amend(final List<Order> orders, final OrderAmendment amendment) throws OrderException {
		for (final Order order : orders) {
			amend(order, amendment);
		}
	}

	/**
	 * Always throws, so prism orders cannot be made active or inactive through this manager.
	 */
	public Order setOrderActive(final Order order, final boolean active) throws OrderException {
		throw new OrderException("Activation/Deactivation is not supported for this type of order");
	}

	/**
	 * Hidden orders are cancelled directly and skip the state update that client prism orders get
	 * below.
	 */
	public void cancel(final Order order) throws OrderException {
		if (order instanceof PrismHiddenOrder) {
			((PrismHiddenOrder) order).cancel();
			return;
		}
		if (!(order instanceof ClientPrismOrder)) {
			logger.error("The ClientPrismOrderManager has been asked to cancel an order that isn't a ClientPrismOrder");
			throw new IllegalArgumentException();
		}
		final ClientPrismOrder prismOrder = (ClientPrismOrder) order;

		// update the order's state before cancelling it
		final ClientPrismOrderInfo info = (ClientPrismOrderInfo) order.getOrderInfo().clone();
		info.setState(9);
		prismOrder.updateOrderInfo(info);
		prismOrder.cancel(" Prism cancelled by user");
	}

	public void cancel(final List<Order> orders) throws OrderException {
		for (final Order order : orders) {
			cancel(order);
		}

	}

	/**
	 * Orders whose info reports completion are skipped without error, so stopping a finished order
	 * is not a failure.
	 */
	public void stop(final Order order) throws OrderException {
		if (!(order instanceof ClientPrismOrder)) {
			logger.error("The ClientPrismOrderManager has been asked to stop an order that isn't a ClientPrismOrder");
			throw new IllegalArgumentException();
		}
		if (!order.getOrderInfo().isCompleted()) {
			((ClientPrismOrder) order).stop("Stopped by user");
		}

	}

	public void stop(final List<Order> orders) throws OrderException {
		for (final Order order : orders) {
			stop(order);
		}
	}

	public Order placeChildOrder(final OrderSpecification orderSpecification, final Order parent,
			final boolean managed, final int amendableFields) {
		return null;
	}

}
