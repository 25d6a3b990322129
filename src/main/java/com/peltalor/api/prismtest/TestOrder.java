/*
 * Simulates an order's life cycle in a test session. It keeps a list model of order-info snapshots
 * with the newest at index 0, which is the one getOrderInfo reads. Each transition (changeState,
 * applyAmendment, fill, onOrderUpdate) puts a snapshot at the front and fires property changes
 * such as "state", "filledLots" and "orderInfo". Orders with a BEPOrder parent move through states
 * by tasks posted to the Swing event thread. Amendments to active orders are applied from a
 * separate thread after a short delay. Fills go both into this order's fill list and into the
 * order manager's groups and models.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.FillType;
import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.core.bep.BEPOrder;
import com.peltalor.util.Utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * This class represents an order for a security placed via an order manager.
 */
public class TestOrder extends TestFinancialObject implements Order {

	/**
	 * Cleared by onOrderUpdate; while it is false, applyAmendment recomputes the state from the
	 * lot counts.
	 */
	public void setReported(boolean reported) {
		this.reported = reported;
	}

	private Tradable tradable;
	private Order parent = null;
	private OrderType orderType;
	private Side side;
	/**
	 * Holds the snapshots newest first; each constructor adds the first element, so getOrderInfo
	 * can read index 0.
	 */
	private DefaultListModel orderStates = new DefaultListModel();
	private DefaultListModel fills = new DefaultListModel();
	private boolean reported = false;
	private String reference; // user reference
	private boolean checked;
	/**
	 * The sleep runs on whichever thread runs the task, and for invokeLater tasks that is the
	 * Swing event thread.
	 */
	private static final long STATE_CHANGE_DELAY = 10; // delay in ms for hidden state changes

	@Override
	public OrderType getOrderType() {
		return orderType;
	}

	@Override
	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public OrderInfo getOrderInfo() {
		return (OrderInfo) orderStates.getElementAt(0);
	}

	@Override
	public Side getSide() {
		return side;
	}

	@Override
	public ListModel getOrderHistory() {
		return orderStates;
	}

	@Override
	public ListModel getFills() {
		return fills;
	}

	@Override
	public boolean isCompound() {
		return false;
	}

	@Override
	public int getSubObjectCount() {
		return 0;
	}

	/**
	 * Returns null, and getSubObjects passes that null on.
	 */
	public ArrayList buildSubObjects() {
		return null;
	}

	/**
	 * Create an order from an order specification.
	 */
	TestOrder(String name, TestSession session, OrderSpecification orderSpecification) {
		super(name, session);
		TestOrderInfo order = new TestOrderInfo(orderSpecification);
		orderStates.addElement(order);
		side = orderSpecification.getSide();
		tradable = orderSpecification.getTradable();
		orderType = orderSpecification.getOrderType();
		reference = orderSpecification.getReference();
		// An inactive specification overrides the WORKING state that a new snapshot starts in.
		if (orderSpecification.isInactive()) {
			order.setOrderState(OrderInfo.ORDER_STATE_INACTIVE);
		}
	}

	/**
	 * Create an order with a parent from an order specification.
	 */
	TestOrder(String name, TestSession session, OrderSpecification orderSpecification, Order parent, boolean sellOrder) {
		super(name, session);
		this.parent = parent;
		// The sellOrder flag is stored as reversed, and isManaged reports it.
		reversed = sellOrder;
		TestOrderInfo order = new TestOrderInfo(orderSpecification);
		orderStates.addElement(order);
		side = orderSpecification.getSide();
		tradable = (TestTradable) orderSpecification.getTradable();
		orderType = orderSpecification.getOrderType();
		reference = orderSpecification.getReference();
		if (orderSpecification.isInactive()) {
			order.setOrderState(OrderInfo.ORDER_STATE_INACTIVE);
		} else if (parent instanceof BEPOrder) {
			order.setOrderState(OrderInfo.ORDER_STATE_QUEUED);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(STATE_CHANGE_DELAY); // wait for a while
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					changeState(OrderInfo.ORDER_STATE_SENT);
				}
			});
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(STATE_CHANGE_DELAY); // wait for a while
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					changeState(OrderInfo.ORDER_STATE_WORKING);
				}
			});
		}
	}
	
	/**
	 * Same as the previous constructor, but the order starts in state 4.
	 */
	TestOrder(String name, TestSession session, OrderSpecification orderSpecification, Order parent, boolean sellOrder, int qualifier) {
		super(name, session);
		this.parent = parent;
		reversed = sellOrder;
		TestOrderInfo order = new TestOrderInfo(orderSpecification);
		orderStates.addElement(order);
		side = orderSpecification.getSide();
		tradable = (TestTradable) orderSpecification.getTradable();
		orderType = orderSpecification.getOrderType();
		reference = orderSpecification.getReference();
		// The snapshot is set to REJECTED whether or not the specification is inactive, and no
		// delayed transitions are scheduled.
		order.setOrderState(OrderInfo.ORDER_STATE_REJECTED);
	}
	
	@Override
	public Order getParentOrder() {
		return parent;
	}

	/**
	 * Change state from that shown to new one specified.
	 */
	void changeState(int newState) {
		// Sets the new state on a clone of the current snapshot and pushes the clone to the front.
		// It then fires "state" with cached Integers and then "orderInfo", and finally refreshes
		// the manager's order lists. Listeners therefore already find the new snapshot at index 0.
		int from = getOrderInfo().getOrderState();
		OrderInfo oldInfo = getOrderInfo();
		TestOrderInfo orderInfo = (TestOrderInfo) oldInfo.clone();
		orderInfo.setOrderState(newState);
		orderStates.add(0, orderInfo);
		firePropertyChange("state", Utils.getCachedInteger(from), Utils.getCachedInteger(newState));
		firePropertyChange("orderInfo", oldInfo, orderInfo);
		TestOrderManager orderManager = (TestOrderManager) session.getOrderManager();
		orderManager.updateOrderLists(this);
	}

	/**
	 * Returns at once if the order is already completed. Under a BEP limit or BEP market parent,
	 * the order goes to CANCEL_PENDING and a delayed Swing task settles it later. Any other order
	 * settles immediately, and an unfilled inactive order becomes CANCELLED_INACTIVE.
	 */
	void checkFillState() {
		if (getOrderInfo().isCompleted()) {
			return; // already completed
		}
		Order parent = getParentOrder();
		int parentType = -1;
		if (parent != null) {
			parentType = parent.getOrderType().getOrderTypeId();
		}
		if (parentType == OrderType.ORDER_TYPE_BEP_LIMIT || parentType == OrderType.ORDER_TYPE_BEP_MARKET) {
			changeState(OrderInfo.ORDER_STATE_CANCEL_PENDING);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(STATE_CHANGE_DELAY); // wait for a while
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Filled lots are read when the task runs, so a fill made during the delay
					// leads to BALANCE_CANCELLED.
					if (getOrderInfo().getFilledLots() == 0) {
						changeState(OrderInfo.ORDER_STATE_CANCELLED);
					} else {
						changeState(OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
					}
				}
			});
		} else {
			if (getOrderInfo().getFilledLots() == 0) {
				if (getOrderInfo().getOrderState() == OrderInfo.ORDER_STATE_INACTIVE) {
					changeState(OrderInfo.ORDER_STATE_CANCELLED_INACTIVE);
				} else {
					changeState(OrderInfo.ORDER_STATE_CANCELLED);
				}
			} else {
				changeState(OrderInfo.ORDER_STATE_BALANCE_CANCELLED);
			}
		}

	}

	public void amend(OrderAmendment ammend) {
		Order parent = getParentOrder();
		int parentType = -1;
		if (parent != null) {
			parentType = parent.getOrderType().getOrderTypeId();
		}
		// AMEND_PENDING is recorded first. A locally inactive order takes the amendment on the
		// calling thread. Any other order gets it on a new thread after STATE_CHANGE_DELAY, off
		// the Swing event thread and after amend returns.
		changeState(OrderInfo.ORDER_STATE_AMEND_PENDING);
		if (getOrderInfo().isLocalInactive()) {
			applyAmendment(ammend);
		} else {
			new Thread("TestOrderManager:amend thread") {
				@Override
				public void run() {
					try {
						Thread.sleep(STATE_CHANGE_DELAY); // wait for a while
						applyAmendment(ammend);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Apply an amendment to the current order line.
	 */
	void applyAmendment(OrderAmendment amend) {
		// Copies onto a clone only what the amendment sets: a price unless the order is completed,
		// a second price, the lots when they are not -1 and differ, and a reference.
		TestOrderInfo oldInfo = (TestOrderInfo) getOrderInfo();
		TestOrderInfo newInfo = (TestOrderInfo) oldInfo.clone();
		if (amend.getPrice() != null && !newInfo.isCompleted()) {
			newInfo.setPrice(amend.getPrice());
		}
		if (amend.getPrice2() != null) {
			newInfo.setPrice2(amend.getPrice2());
		}
		// setLots keeps lots at or above the filled count, so amending to 2 lots with 5 filled
		// stores 5.
		if (amend.getLots() != -1 && newInfo.getLots() != amend.getLots()) {
			int from = newInfo.getLots();
			newInfo.setLots(amend.getLots());
			firePropertyChange("lots", from, amend.getLots());
		}
		if (amend.getReference() != null) {
			newInfo.setReference(amend.getReference());
		}
		TestOrderManager orderManager = (TestOrderManager) session.getOrderManager();

		// fill pushes its own snapshot, so the filled count is read back from that newer head and
		// copied into newInfo before newInfo goes on top.
		if (orderManager.isFillOnAmend()) {
			fill(1, (TestPrice) newInfo.getPrice());
			newInfo.setFilledLots(getOrderInfo().getFilledLots());
		}
		// updateState(true) gives WORKING with no fills, FILLED when filled lots reach lots, and
		// PART_FILLED otherwise.
		if (!reported) {
			newInfo.updateState(true);
		}
		orderStates.add(0, newInfo);
		orderStates.add(0, newInfo);
		// The reported transition is from 10 to the state newInfo actually holds.
		firePropertyChange("state", new Integer(10), new Integer(newInfo.getOrderState()));
		firePropertyChange("orderInfo", oldInfo, newInfo);
	}

	/**
	 * Pushes the supplied snapshot unchanged and fires an event for each field that differs from
	 * the previous head, then fires "orderInfo" in every case.
	 */
	public void onOrderUpdate(TestOrderInfo info) {
		setReported(false);

		// The old snapshot must carry a price, because the price difference is taken from it.
		TestOrderInfo oldInfo = (TestOrderInfo) orderStates.get(0);
		orderStates.add(0, info);
		// The "prices" event fires when old and new differ by at least 0.000001 either way.
		if (Math.abs(oldInfo.getPrice().getPriceDifference(info.getPrice()).getValue()) >= 0.000001) {
			firePropertyChange("prices", oldInfo.getPrice(), info.getPrice());
		}
		if (oldInfo.getLots() != info.getLots()) {
			firePropertyChange("lots", oldInfo.getLots(), info.getLots());
		}
		// Either reference may be null, as when the order was placed without one.
		if (!Objects.equals(oldInfo.getReference(), info.getReference())) {
			firePropertyChange("user_reference", oldInfo.getReference(), info.getReference());
		}
		if (!Objects.equals(oldInfo.getBigReference(), info.getBigReference())) {
			firePropertyChange("big_user_reference", oldInfo.getBigReference(), info.getBigReference());
		}
		if (oldInfo.getFilledLots() != info.getFilledLots()) {
			firePropertyChange("filledLots", new Integer(oldInfo.getFilledLots()), new Integer(info.getFilledLots()));
		}
		if (oldInfo.getOrderState() != info.getOrderState()) {
			firePropertyChange("state", new Integer(oldInfo.getOrderState()), new Integer(info.getOrderState()));
		}
		firePropertyChange("orderInfo", oldInfo, info);
	}

	/**
	 * Make a trade on this order. This records the fill and updates the order state.
	 */
	public void fill(int lots, TestPrice price) {
		// Builds a snapshot with a fresh sequence number and the filled count raised by lots, for
		// example 3 already filled plus 2 gives 5. setFilledLots raises lots if the fill goes past
		// them.
		TestOrderInfo oldInfo = (TestOrderInfo) getOrderInfo();
		TestOrderInfo newInfo = (TestOrderInfo) oldInfo.clone();
		newInfo.updateSequence();
		// This reads the state before the fill, used as the old value of the later "state" event.
		int orderStateFrom = getOrderInfo().getOrderState();

		newInfo.setFilledLots(getOrderInfo().getFilledLots() + lots);
		// A reported order that is amend pending keeps AMEND_PENDING through the fill, and every
		// other case has its state recomputed.
		if (newInfo.getOrderState() != OrderInfo.ORDER_STATE_AMEND_PENDING || !reported) {
			newInfo.updateState(true);
		}

		TestFill fillObject = new TestFill(this, getSide(), FillType.NORMAL, lots, (TestTradable) getTradable(),
				(TestPosition) getOrderInfo().getTraderAccount(), price);
		//
		// Add the fill. Create the necessary group if not already in existence.
		//
		TestOrderManager orderManager = (TestOrderManager) session.getOrderManager();
		// The fill joins the manager's group for this account and tradable, and that group is
		// created on first use. Fills on the market account stay out of the manager's other
		// models.
		orderManager.getOrCreateGroup((TestPosition) getOrderInfo().getTraderAccount(), (TestTradable) getTradable()).addFill(
				fillObject);
		if (getOrderInfo().getTraderAccount() != ((TestRefDataManager) session.getDataSource()).getMarketAccount()) {
			orderManager.addToAllModels(fillObject);
		}
		// The snapshot is pushed before the events fire, so listeners calling getOrderInfo see the
		// state after the fill.
		orderStates.add(0, newInfo);
		fills.addElement(fillObject);
		firePropertyChange("filledLots", oldInfo.getFilledLots(), newInfo.getFilledLots());
		firePropertyChange("state", orderStateFrom, newInfo.getOrderState());
		firePropertyChange("orderInfo", oldInfo, newInfo);
		orderManager.addTradableToModel((TestPosition) getOrderInfo().getTraderAccount(), getTradable());

		//
		// Add the price to the market
		//
		if (getSide() == Side.BUY) {
			// Only buy fills add a price to the tradable, and that price is a copy carrying the
			// filled lot count.
			TestPrice tp = (TestPrice) price.copy();
			tp.setLots(lots);
			((TestTradable) getTradable()).addPrice(tp);
		}

		orderManager.updateOrderLists(this);
	}

	@Override
	public char getApim() {
		return (char) 0;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Fires "checked" only when the value actually changes.
		if (this.checked != checked) {
			boolean oldChecked = this.checked;
			this.checked = checked;
			firePropertyChange("checked", oldChecked, checked);
		}

	}

	@Override
	public ListModel getLogicalFills() {
		return getFills();
	}


	void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	private boolean reversed = false;

	/**
	 * True if this order is reversed.
	 */
	@Override
	public boolean isManaged() {
		return reversed;
	}

	@Override
	public boolean shouldBeAddedToPosition() {
		return true;
	}

	@Override
	public Date getTimeEntered() {
		return null;
	}

	@Override
	public boolean isGotoMarketAllowed() {
		if (getOrderType() == null) {
			return false;
		} else {
			// Only limit, GTC limit and GTD limit orders qualify, and only when they have no
			// parent or their parent is a LegSpec.
			switch (getOrderType().getOrderTypeId()) {
			case OrderType.ORDER_TYPE_LIMIT:
			case OrderType.ORDER_TYPE_GTC_LIMIT:
			case OrderType.ORDER_TYPE_GTD_LIMIT:
				Order parent = getParentOrder();
				return parent == null || parent instanceof LegSpec;
			default:
				return false;
			}
		}
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isExternallyPlaced() {
		return false;
	}

	@Override
	public boolean isPrincipalLegOrder() {
		return false;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return null;
	}

	@Override
	public AbstractList getSubObjects() {
		return buildSubObjects();
	}

}
