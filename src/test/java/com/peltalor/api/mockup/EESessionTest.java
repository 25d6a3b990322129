/*
 * Builds mockup sessions by naming EESessionFactory in the session factory system property, then
 * drives them through reference-data lookups and orders placed through the order manager. One test
 * checks the Eurex Bund listing and a partial cross between two accounts. One runs an iceberg
 * against three sells, and one cancels an order group. Each test creates its own session, and the
 * checks that depend on order events first pump the Swing event queue with empty invokeAndWait
 * calls.
 */
package com.peltalor.api.mockup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.AlgoValue;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.FormattedAlgoValue;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.Market;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Session;
import com.peltalor.api.SessionFactory;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The mockup session lists its reference data and matches crossing orders.
 */
public class EESessionTest {

	@Test
	public void sessionListsContractsAndMatchesOrders() throws Exception {
		// The property is set before createFactory so that the factory it returns is the mockup
		// one; the property stays set in the JVM afterwards.
		System.setProperty(SessionFactory.SESSION_FACTORY, EESessionFactory.class.getName());
		Session session = SessionFactory.createFactory().createSession();
		ExchangeList refData = session.getDataSource();

		Exchange eurex = refData.getExchange("Eurex");
		assertNotNull(eurex);
		Market bund = eurex.getCommodity("Bund");
		ListModel futures = bund.getFuturesModel();
		// The later lookups take futures by index, so this listing of 24 futures and some options
		// is what they rely on.
		assertEquals(24, futures.getSize());
		assertTrue(bund.getOptionCount() > 0);
		// 21 strikes, a call and a put each, listed once under the first future's month
		EEDeliveryMonth month = ((EECommodity) bund).getGroupFor((Tradable) futures.getElementAt(0));
		assertEquals(42, month.getContractMonths().getSize());

		Tradable future = (Tradable) futures.getElementAt(0);
		OrderType limit = future.getExchange().getOrderType(2);
		Price price = future.getStatus().getPriceFor(118.0);
		AbstractTradable2 buyer = refData.getDefaultAccount();
		// Index 1 of the accounts model supplies the selling account, so at least two accounts
		// must be listed.
		AbstractTradable2 seller = (AbstractTradable2) refData.getAccounts().getElementAt(1);

		Order buy = session.getOrderManager().placeOrder(
				new OrderSpecification(Side.BUY, future, buyer, limit, new Price[] { price }, 5, false, 0, null));
		Order sell = session.getOrderManager().placeOrder(
				new OrderSpecification(Side.SELL, future, seller, limit, new Price[] { price }, 3, false, 0, null));

		// Worked numbers: the buy of 5 rests at 118.0, and the sell of 3 at the same price crosses
		// it, leaving the buy 3 filled and 2 working, the sell filled, one fill record and a buyer
		// position of 3 bought. No event pump runs before these reads.
		assertEquals(3, buy.getOrderInfo().getFilledLots());
		assertEquals(2, buy.getOrderInfo().getWorkingLots());
		assertTrue(sell.getOrderInfo().isFilled());
		assertEquals(1, buy.getFills().getSize());
		assertEquals(3, future.getTraderPosition(buyer).getBuyCount());
	}

	/**
	 * An iceberg of 10 lots in clips of 5: each filled clip counts towards the iceberg's filled lots,
	 * and once both clips are filled no further clip is placed.
	 */
	@Test
	public void icebergStopsPlacingClipsWhenFilled() throws Exception {
		System.setProperty(SessionFactory.SESSION_FACTORY, EESessionFactory.class.getName());
		Session session = SessionFactory.createFactory().createSession();
		ExchangeList refData = session.getDataSource();
		Tradable future = (Tradable) refData.getExchange("Eurex").getCommodity("Bund").getFuturesModel().getElementAt(1);
		OrderType limit = future.getExchange().getOrderType(2);
		Price price = future.getStatus().getPriceFor(117.5);
		AbstractTradable2 buyer = refData.getDefaultAccount();
		AbstractTradable2 seller = (AbstractTradable2) refData.getAccounts().getElementAt(1);

		// The iceberg is for 10 lots; as the test description says, it works them in clips of 5,
		// so two filled clips complete it.
		Order iceberg = session.getOrderManager().placeOrder(new IcebergOrderSpecification(
				Side.BUY, future, buyer, limit, price, null, 10, false, 0, null, null, 5, 5, false));
		Order[] sells = new Order[3];
		// Three sells of 5 at the iceberg price: the first two meet the two clips, and the third
		// comes after the iceberg is complete. Several empty round trips rather than one let
		// event-thread work queued by earlier work also run before the next sell.
		for (int i = 0; i < sells.length; i++) {
			sells[i] = session.getOrderManager().placeOrder(
					new OrderSpecification(Side.SELL, future, seller, limit, new Price[] { price }, 5, false, 0, null));
			// the order events reach the iceberg on the event thread
			for (int j = 0; j < 5; j++)
				SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		}

		// Worked count: sells[0] and sells[1] each fill a 5-lot clip, giving the iceberg 10 filled
		// lots, while sells[2] keeps 0 filled and only 2 child orders exist.
		assertEquals(5, sells[1].getOrderInfo().getFilledLots());
		assertEquals(10, iceberg.getOrderInfo().getFilledLots());
		assertEquals(0, sells[2].getOrderInfo().getFilledLots());
		assertEquals(2, ((IcebergOrder) iceberg).getChildOrders().size());
	}

	@Test
	public void cancelledOrderGroupStaysCancelled() throws Exception {
		System.setProperty(SessionFactory.SESSION_FACTORY, EESessionFactory.class.getName());
		Session session = SessionFactory.createFactory().createSession();
		ExchangeList refData = session.getDataSource();
		Tradable future = (Tradable) refData.getExchange("Eurex").getCommodity("Bund").getFuturesModel().getElementAt(0);
		Price price = future.getStatus().getPriceFor(118.0);

		// a broker intervention group (type 202) working one limit child of 4 lots
		MockupOrderGroup group = (MockupOrderGroup) session.getOrderManager().placeOrder(new OrderSpecification(Side.BUY, future,
				refData.getDefaultAccount(), future.getExchange().getOrderType(202), new Price[] { price }, 4, false, 0, null));
		// The group gets its child through an amendment of algo values for volume, price and order
		// type; applying it creates one 4-lot limit child at the group's price.
		OrderAmendment children = new OrderAmendment();
		children.addAlgoValue(new AlgoValue<Integer>(EEOrderType.VOLUME_TAG, 4));
		children.addAlgoValue(new FormattedAlgoValue(EEOrderType.PRICE_TAG, price, future.getPriceFormat()));
		children.addAlgoValue(new AlgoValue<String>(EEOrderType.ORDER_TYPE_TAG, "Limit"));
		group.amend(children);
		assertEquals(1, group.getChildOrders().size());

		session.getOrderManager().cancel(group);
		// the group hears its children's cancels on the event thread
		SwingUtilities.invokeAndWait(() -> { });
		// After the pump the group must report the cancelled state.
		assertEquals(OrderInfo.ORDER_STATE_CANCELLED, group.getOrderInfo().getOrderState());
	}
}
