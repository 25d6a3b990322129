/*
 * Checks when a new order specification counts as valid, and which fields an order's state lets it
 * amend or cancel. Specifications are built on a proxy tradable and price over order types made by
 * the helper. Order states are set straight on the fields of an OrderInfo subclass.
 */
package com.peltalor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * The checks made on a new order specification and on an order before it is amended.
 */
public class OrderChecksTest {

	/**
	 * Every method called on this proxy tradable returns null.
	 */
	private static final Tradable TRADABLE = (Tradable) Proxy.newProxyInstance(Tradable.class.getClassLoader(),
			new Class<?>[] { Tradable.class }, (proxy, method, args) -> null);

	/** A specification keeps a clone of each price it is given; this price is its own clone. */
	private static final Price PRICE = (Price) Proxy.newProxyInstance(Price.class.getClassLoader(),
			new Class<?>[] { Price.class }, (proxy, method, args) -> "getClone".equals(method.getName()) ? proxy : null);

	/**
	 * Makes an order type whose id is both its type id and its name suffix, with one default price
	 * type per price asked for; the listener methods do nothing.
	 */
	private static OrderType type(int id, int prices, boolean autoCreated) {
		OrderPriceType[] priceTypes = new OrderPriceType[prices];
		java.util.Arrays.fill(priceTypes, OrderPriceType.DEFAULT_PRICE);
		return new OrderType("type" + id, "EX", id, priceTypes, 1, 0, 0, autoCreated, false, false) {
			public ExpiryStatus getExpiryStatus() {
				return null;
			}

			public void addPropertyChangeListener(PropertyChangeListener l) {
			}

			public void addPropertyChangeListener(String name, PropertyChangeListener l) {
			}

			public void removePropertyChangeListener(PropertyChangeListener l) {
			}

			public void removePropertyChangeListener(String name, PropertyChangeListener l) {
			}
		};
	}

	/**
	 * Builds a buy of the given type and prices on the proxy tradable, with no account and the
	 * reference "ref".
	 */
	private static OrderSpecification spec(OrderType type, Price price, Price price2, int lots) {
		return new OrderSpecification(Side.BUY, TRADABLE, null, type, price, price2, lots, false, 0, null, "ref");
	}

	@Test
	public void aSpecificationNeedsThePricesAndLotsItsOrderTypeAsksFor() {
		OrderType limit = type(OrderType.ORDER_TYPE_LIMIT, 1, false);
		// A limit type asks for one price: dropping it, giving zero lots or giving no type each
		// makes the specification invalid.
		assertTrue(spec(limit, PRICE, null, 5).isValid());
		assertFalse(spec(limit, null, null, 5).isValid());
		assertFalse(spec(limit, PRICE, null, 0).isValid());
		assertFalse(spec(null, PRICE, null, 5).isValid());
	}

	@Test
	public void aLimitVersusLimitOrderNeedsASecondTradable() {
		OrderType ocoLimits = type(OrderType.ORDER_TYPE_OCO_LIMIT_VS_LIMIT, 2, false);
		// With two price types, two prices alone are not enough without a second tradable.
		assertFalse(spec(ocoLimits, PRICE, PRICE, 5).isValid());
		// This constructor takes the second tradable as its third argument.
		OrderSpecification both = new OrderSpecification(Side.BUY, TRADABLE, TRADABLE, null, ocoLimits, PRICE, PRICE, 5,
				false, 0, "ref");
		assertTrue(both.isValid());
	}

	/**
	 * The instance initializer sets the state, type and filled lots directly, after the
	 * constructor has run with ORDER_AMEND_ALL.
	 */
	private static OrderInfo info(final int state, final OrderType type, final int filledLots) {
		return new OrderInfo(OrderInfo.ORDER_AMEND_ALL) {
			{
				orderState = state;
				orderType = type;
				this.filledLots = filledLots;
			}
		};
	}

	@Test
	public void whatCanBeAmendedFollowsTheStateOfTheOrder() {
		OrderType limit = type(OrderType.ORDER_TYPE_LIMIT, 1, false);
		assertEquals(OrderInfo.ORDER_AMEND_ALL, info(OrderInfo.ORDER_STATE_WORKING, limit, 0).getAmendableFields());
		// A held order may change only its account and price.
		assertEquals(OrderInfo.ORDER_AMEND_ACCOUNT | OrderInfo.ORDER_AMEND_PRICE,
				info(OrderInfo.ORDER_STATE_HELD, limit, 0).getAmendableFields());
		// A filled order (5 lots) keeps just account, open/close and reference.
		assertEquals(OrderInfo.ORDER_AMEND_ACCOUNT | OrderInfo.ORDER_AMEND_OPEN_CLOSE | OrderInfo.ORDER_AMEND_REFERENCE,
				info(OrderInfo.ORDER_STATE_FILLED, limit, 5).getAmendableFields());
		assertFalse(info(OrderInfo.ORDER_STATE_REJECTED, limit, 0).canAmend());
	}

	@Test
	public void anAutoCreatedOrderCanNeitherBeCancelledNorAmended() {
		// The order type is created with its auto-created flag set, so cancel and amend are
		// refused even while the order is working.
		OrderInfo auto = info(OrderInfo.ORDER_STATE_WORKING, type(OrderType.ORDER_TYPE_LIMIT, 1, true), 0);
		assertFalse(auto.canCancel());
		assertFalse(auto.canAmend());
	}
}
